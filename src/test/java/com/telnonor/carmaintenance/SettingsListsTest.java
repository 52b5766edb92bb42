/*
 * Opens Settings from Home's menu and exercises its preference screen and the lookup-list tabs for
 * currencies, expense categories and maintenance categories. A row tap or the New menu item starts
 * an editor activity, and its result is handed back to Settings by hand, as the system would after
 * it finishes. The tests then check effects outside Settings: Home's expense list after a currency
 * change, the payment methods page after a rename, the category report's tile colour, and refusals
 * of duplicate names and of items still in use. Home's pause and resume are called explicitly, as
 * the system would when Settings covers and uncovers it.
 */
package com.telnonor.carmaintenance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.telnonor.carmaintenance.dao.Expense;
import com.telnonor.carmaintenance.dao.Maintenance;
import com.telnonor.carmaintenance.dao.PaymentInfo;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Settings (Home menu) with its preferences and the lookup lists' tabs. */
public class SettingsListsTest extends AppTestBase {
    /**
     * Tab positions on the Settings action bar.
     */
    static final int CURRENCIES = 1, EXPENSE_CATEGORIES = 2, MAINTENANCE_CATEGORIES = 3;

    MainNewActivity main;
    UserPreferencesActivity prefs;

    /** Home's menu Settings; Home is paused while Settings is in front. */
    void openSettings() {
        main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // The intent Home started is replayed with start() to create the real Settings activity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        prefs = start(UserPreferencesActivity.class, intent);
    }

    ListView openTab(int tab) {
        prefs.getSupportActionBar().getTabAt(tab).select();
        idle();
        // Each tab shows its list inside the custom_tab_id container.
        return (ListView) prefs.findViewById(R.id.custom_tab_id).findViewById(android.R.id.list);
    }

    /** Taps a row, which opens its editor (request 11); returns the editor started. */
    <T extends Activity> T tapRow(ListView list, int position, Class<T> editor) {
        // A real row view and the adapter's id are passed so the click listener gets the same
        // arguments as a real tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        Intent intent = shadowOf(prefs).getNextStartedActivity();
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        return start(editor, intent);
    }

    /** Taps a button of the editor, and hands its result to Settings as the system would. */
    void finishEditor(Activity editor, int buttonId) {
        editor.findViewById(buttonId).performClick();
        // The editor's own intent is passed back so Settings receives the request it started the
        // editor with, together with the code and data the editor set.
        shadowOf(prefs).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
    }

    /**
     * With an empty name and the delete button this deletes the row instead.
     */
    void renameItem(ListView list, int position, String name, int button) {
        OneItemEntryActivity entry = tapRow(list, position, OneItemEntryActivity.class);
        ((TextView) entry.findViewById(R.id.edtValue)).setText(name);
        finishEditor(entry, button);
    }

    @Test
    public void currencyPreferenceSwitchedToCadReloadsHomesExpenses() {
        openSettings();
        android.preference.PreferenceFragment settings = (android.preference.PreferenceFragment)
                prefs.getFragmentManager().findFragmentById(R.id.prefs_container);
        PreferenceScreen screen = settings.getPreferenceScreen();
        // The currency entries are the currencies' names, $ and C$.
        ListPreference currency = (ListPreference) screen.findPreference("prefCurrency");
        assertEquals("[$, C$]", java.util.Arrays.toString(currency.getEntries()));
        assertEquals("1024 x 768", String.valueOf(((ListPreference) screen.findPreference("prefImageSizes")).getEntries()[2]));
        // the user taps the preference and chooses C$ in its dialog
        screen.onItemClick(null, null, 0, 0);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 1, 1);
        idle();
        long cad = DbUtils.getCurrencyId("C$");
        assertEquals(cad, DbUtils.getPreferredCurrencyId());
        assertEquals("C$", currency.getSummary().toString());

        // once Settings is left, Home shows the expenses paid in C$, not those paid in $
        List<PaymentInfo> methods = DbUtils.getAll(PaymentInfo.class, true);
        // methods.get(1) pays in C$ and methods.get(0) in $, so after the switch Home must list
        // the 12 but not the 5.
        DbUtils.insertExpense(new Expense(null, "tolls", new Date(), null, 0L, 0, 12f, 1L, 1L, methods.get(1).getId(), null));
        DbUtils.insertExpense(new Expense(null, "parking", new Date(), null, 0L, 0, 5f, 1L, 1L, methods.get(0).getId(), null));
        prefs.finish();
        // Resuming Home reloads its expenses in the new preferred currency.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        idle();
        ViewGroup home = (ViewGroup) main.findViewById(R.id.homeExpenses);
        List<String> rows = rows((ListView) home.findViewById(android.R.id.list));
        assertTrue(rows.toString(), rows.toString().contains("12.00 C$"));
        assertFalse(rows.toString(), rows.toString().contains("5.00 $"));
    }

    @Test
    public void renamedCurrencyShowsInThePaymentMethods() {
        openSettings();
        ListView list = openTab(CURRENCIES);
        assertEquals("[$, C$]", rows(list).toString());
        // Renaming C$ to CAD updates the list at once. Drawer position 1 shows the payment
        // methods, where the currency appears under its new name.
        renameItem(list, 1, "CAD", R.id.btnSaveItem);
        assertEquals("[$, CAD]", rows(list).toString());

        prefs.finish();
        ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        drawer.performItemClick(null, 1, 1);
        idle();
        List<String> shown = new ArrayList<>();
        visibleText(main.findViewById(R.id.container), shown);
        assertTrue(shown.toString(), shown.contains("CAD"));
    }

    @Test
    public void categoryColourPickedShowsInTheList() {
        openSettings();
        ListView list = openTab(EXPENSE_CATEGORIES);
        assertEquals("[Misc., Suspension]", rows(list).toString());
        // Row 1 is Suspension, and its editor opens with the name filled in.
        ExpenseTagActivity tag = tapRow(list, 1, ExpenseTagActivity.class);
        assertEquals("Suspension", ((TextView) tag.findViewById(R.id.edtTagName)).getText().toString());
        tag.findViewById(R.id.btnPickColor).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        View colours = ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        touch(colours, 182, 20);  // the hue strip, drawn 10 px in: its first pure green column (172)
        touch(colours, 265, 51);  // the shade area's top right: that green
        touch(colours, 74, 336);  // the confirm button
        // Confirming closes the picker and paints the sample green; the check allows small
        // rounding in red and green.
        assertFalse(picker.isShowing());
        int picked = ((ColorDrawable) tag.findViewById(R.id.tagColorSample).getBackground()).getColor();
        assertTrue(Integer.toHexString(picked), Color.red(picked) < 10 && Color.green(picked) > 240 && Color.blue(picked) == 0);
        finishEditor(tag, R.id.btnSaveTag);

        // The chosen colour is saved on the category and drawn on its row in the list.
        assertEquals(picked, (int) DbUtils.getExpenseCategoryByName("Suspension").getColor());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(picked, ((ColorDrawable) row.findViewById(R.id.tagColor).getBackground()).getColor());

        // the category report's letter tile takes it too
        long cash = DbUtils.getAll(PaymentInfo.class, true).get(0).getId();
        long suspension = DbUtils.getExpenseCategoryByName("Suspension").getId();
        DbUtils.insertExpense(new Expense(null, "shocks", new Date(), null, 0L, 0, 80f, 1L, suspension, cash, null));
        // The adapter is built straight from the category statistics in the preferred currency;
        // the loop finds the Suspension row, whose letter tile must be painted in the picked
        // colour, and fails if no such row exists.
        SummaryAdapter report = new SummaryAdapter(tag, DbUtils.getExpenseCategoryStats(-1L, DbUtils.getPreferredCurrencyId(), null, null));
        for (int i = 0; i < report.getCount(); i++) {
            if (report.getItem(i).label.equals("Suspension")) {
                View line = report.getView(i, null, list);
                LetterTile tile = (LetterTile) ((ImageView) line.findViewById(R.id.letterExp)).getDrawable();
                assertEquals(picked, tile.getPaint().getColor());
                return;
            }
        }
        fail("no Suspension row in " + report.getCount() + " rows");
    }

    /**
     * Only ACTION_DOWN is sent, at coordinates in the view's own pixels; the picker reacts to it
     * alone.
     */
    static void touch(View v, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void duplicateNamesAreRefused() {
        openSettings();
        ListView list = openTab(CURRENCIES);
        // Renaming C$ to the existing "$" is refused with a toast and leaves the list unchanged.
        renameItem(list, 1, "$", R.id.btnSaveItem);
        assertEquals(prefs.getString(R.string.name_exists), ShadowToast.getTextOfLatestToast());
        assertEquals("[$, C$]", rows(list).toString());

        list = openTab(EXPENSE_CATEGORIES);
        ExpenseTagActivity tag = tapRow(list, 1, ExpenseTagActivity.class);
        ((TextView) tag.findViewById(R.id.edtTagName)).setText("Misc.");
        // Resetting makes sure the toast checked next comes from this save, not from the currency
        // rename before it.
        ShadowToast.reset();
        finishEditor(tag, R.id.btnSaveTag);
        assertEquals(prefs.getString(R.string.name_exists), ShadowToast.getTextOfLatestToast());
        assertEquals("[Misc., Suspension]", rows(list).toString());
    }

    @Test
    public void categoriesAndCurrenciesAddedAndDeletedButNotOneInUse() {
        openSettings();
        // A maintenance record filed under Misc. puts that category in use.
        Maintenance m = new Maintenance(null, "oil", new Date(), null, 0, 1, 15000, 0, 0,
                DbUtils.getMaintenanceCategoryId("Misc."), 1L, null);
        DbUtils.saveMaintenance(m);
        ListView list = openTab(MAINTENANCE_CATEGORIES);
        assertEquals("[Misc., Unexpected]", rows(list).toString());

        // New opens an empty editor; the saved name is appended at the end of the list.
        prefs.onOptionsItemSelected(new RoboMenuItem(R.id.action_new));
        OneItemEntryActivity entry = start(OneItemEntryActivity.class, shadowOf(prefs).getNextStartedActivity());
        ((TextView) entry.findViewById(R.id.edtValue)).setText("Tyres");
        finishEditor(entry, R.id.btnSaveItem);
        assertEquals("[Misc., Unexpected, Tyres]", rows(list).toString());

        // Misc. is in use, so deleting it is refused; the unused Unexpected, at row 1, is deleted.
        renameItem(list, 0, "", R.id.btnDeleteItem);
        assertEquals(prefs.getString(R.string.category_in_use), ShadowToast.getTextOfLatestToast());
        renameItem(list, 1, "", R.id.btnDeleteItem);
        assertEquals("[Misc., Tyres]", rows(list).toString());

        // a currency: C$ is kept while the payment method "cash CAD" uses it, an unused one goes
        list = openTab(CURRENCIES);
        // The payment method "cash CAD" uses C$, so deleting it is refused; EUR is added at index
        // 2 and, being unused, deleted.
        renameItem(list, 1, "", R.id.btnDeleteItem);
        assertEquals(prefs.getString(R.string.currency_in_use), ShadowToast.getTextOfLatestToast());
        prefs.onOptionsItemSelected(new RoboMenuItem(R.id.action_new));
        entry = start(OneItemEntryActivity.class, shadowOf(prefs).getNextStartedActivity());
        ((TextView) entry.findViewById(R.id.edtValue)).setText("EUR");
        finishEditor(entry, R.id.btnSaveItem);
        assertEquals("[$, C$, EUR]", rows(list).toString());
        renameItem(list, 2, "", R.id.btnDeleteItem);
        assertEquals("[$, C$]", rows(list).toString());

        prefs.finish();
        ((ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView()).performItemClick(null, 1, 1);
        idle();
        List<String> methods = rows(((PaymentInfoListFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).getListView());
        assertEquals(methods.toString(), 2, methods.size());
        // Back on the payment methods page both methods remain and C$ is still shown.
        assertTrue(methods.toString(), methods.toString().contains("C$"));
    }
}
