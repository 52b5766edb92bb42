/*
 * Drives the main activity through its drawer, alert dialogs and payment screen to compare the app
 * with and without the plus purchase. A purchase is faked by OwnedSkus, which adds a SKU to
 * IabHelper's static owned set; after the PURCHASES_UPDATED broadcast the app must report
 * AppConfig.plusMode. Because that set is static, emptyTheStore clears it after each test so one
 * test's purchase does not carry over into the next. Each helper that clicks calls idle()
 * afterwards, so that queued UI work has run before anything is asserted.
 */
package com.telnonor.carmaintenance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telnonor.carmaintenance.dao.PaymentInfo;
import com.telnonor.iab.OwnedSkus;
import com.telnonor.iab.PurchaseFragment;
import com.telnonor.navigation.DrawerAdapter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The unpaid store, the plus flag that a purchase sets, Upgrade, ads, feedback and rating. */
public class UpgradeTest extends AppTestBase {
    /**
     * Set by each test from startMain and read by drawer(), prefs() and the new Intent in
     * saveNewPaymentMethod, so those helpers only work after that call.
     */
    MainNewActivity main;

    @After
    public void emptyTheStore() {
        // IabHelper.ownedSkus is static, so it outlives the activities of a single test.
        OwnedSkus.clear();
    }

    ListView drawer() {
        return (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
    }

    void choose(int entry) {
        // No row view is passed; the drawer index is used both as the position and as the id.
        drawer().performItemClick(null, entry, entry);
        idle();
    }

    static void assertAd(boolean shown, View ad) {
        // A hidden ad must be GONE, not INVISIBLE; a shown ad must read "Ad", the text the AdView
        // stub sets when loadAd gets a request without test devices.
        assertEquals(shown ? View.VISIBLE : View.GONE, ad.getVisibility());
        if (shown) assertEquals("Ad", ((TextView) ad).getText().toString());
    }

    /** A new payment method typed in and saved; answers the detail screen. */
    PaymentDetailActivity saveNewPaymentMethod(String name) {
        PaymentDetailActivity detail = start(PaymentDetailActivity.class, new Intent(main, PaymentDetailActivity.class));
        ((TextView) detail.findViewById(R.id.txtPaymentName)).setText(name);
        // Clicking OK is what saves, or refuses, the new payment method; idle then lets any toast
        // and the save finish.
        detail.findViewById(R.id.btnOK).performClick();
        idle();
        return detail;
    }

    static AlertDialog answer(int button) {
        // Only the most recent dialog is clicked, so a caller must make sure the dialog it means
        // was the last one opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        idle();
        // The clicked dialog is returned so that callers can still check its title or message
        // afterwards.
        return dialog;
    }

    SharedPreferences prefs() {
        // The app's rating due date, kept under app_date_rating, is read from and written to these
        // default preferences.
        return PreferenceManager.getDefaultSharedPreferences(main);
    }

    @Test
    public void unpaidStartShowsAdsAndKeepsTheFreeLimits() {
        main = startMain();
        assertFalse(AppConfig.plusMode);
        assertAd(true, main.findViewById(R.id.adViewMain));
        // Two payment methods come from the first-start seed, so "Visa" would be the third.
        PaymentDetailActivity detail = saveNewPaymentMethod("Visa");
        assertAd(true, detail.findViewById(R.id.adViewPayment));
        // The free limit is two, so with the two seeded methods the third is refused and a toast
        // says so.
        assertEquals("Free version is limited to 2 payment categories", ShadowToast.getTextOfLatestToast());
        // Refused means not stored: the count stays at the seeded two.
        assertEquals(2, DbUtils.countEntities(PaymentInfo.class));
    }

    @Test
    public void versionPlusOwnedInTheStoreHidesAdsLiftsLimitsAndOpensBackupRestore() {
        main = startMain();
        DrawerAdapter entries = (DrawerAdapter) drawer().getAdapter();
        // Position 4 is disabled while the app is unpaid.
        assertFalse(entries.isEnabled(4));

        OwnedSkus.own("version_plus");
        // The broadcast is how the app learns of the SKU that the line above marked as owned.
        main.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        idle();

        assertTrue(AppConfig.plusMode);
        assertAd(false, main.findViewById(R.id.adViewMain));
        // Entries 4 and 5 are enabled once plus is owned; entry 5 then leads to
        // GoogleDriveFragment, the backup and restore screen.
        assertTrue(entries.isEnabled(4) && entries.isEnabled(5));
        choose(5);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof GoogleDriveFragment);
        PaymentDetailActivity detail = saveNewPaymentMethod("Visa");
        assertAd(false, detail.findViewById(R.id.adViewPayment));
        // Without the limit the two seeded methods plus "Visa" give three.
        assertEquals(3, DbUtils.countEntities(PaymentInfo.class));
    }

    @Test
    public void upgradeListsBothProductsAndBuyEndsUnpaidWithTheStoreError() {
        main = startMain();
        // Position 7 is Upgrade, which puts a PurchaseFragment into the container.
        choose(7);
        assertEquals(main.getString(R.string.upgrade), main.getSupportActionBar().getTitle().toString());
        PurchaseFragment upgrade = (PurchaseFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        ListView list = (ListView) upgrade.getView().findViewById(R.id.listSkus);
        List<String> rows = new ArrayList<>();
        View plusRow = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built with no convertView, so its texts can be read without the list
            // having been laid out.
            View row = list.getAdapter().getView(i, null, list);
            List<String> texts = new ArrayList<>();
            visibleText(row, texts);
            // A row's visible texts are joined with "|", giving for example "Plus version|No ads,
            // no limits, report e-mail, backup and restore|$2.99|Buy".
            rows.add(String.join("|", texts));
            // The row is found by its first text, the product title, and kept so its Buy button
            // can be clicked below.
            if (texts.get(0).equals("Plus version")) plusRow = row;
        }
        assertEquals(2, rows.size());
        assertTrue(rows.toString(), rows.contains("Plus version|No ads, no limits, report e-mail, backup and restore|$2.99|Buy"));
        assertTrue(rows.toString(), rows.contains("Receipt photos|Keep a photo of each expense's receipt|$0.99|Buy"));

        plusRow.findViewById(R.id.btnBuy).performClick();
        idle();
        // Buy first opens a confirmation dialog; its positive button starts the purchase.
        answer(DialogInterface.BUTTON_POSITIVE);

        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        String message = shadowOf(error).getMessage().toString();
        // The purchase ends in a billing-unavailable error shown in a new dialog, and the app
        // stays unpaid.
        assertTrue(message, message.startsWith("Error: Error purchasing: IabResult: Billing unavailable"));
        assertFalse(AppConfig.plusMode);
        // The default is true, so this only passes if a false value was actually stored under
        // "hoolaP".
        assertFalse(MaintenanceUtils.getStoredBoolean(main, "hoolaP", true));
        assertAd(true, main.findViewById(R.id.adViewMain));
    }

    @Test
    public void ratingPromptShowsOnceItsDatePassedAndKeepsItsAnswers() {
        main = startMain();
        // The first start schedules the rating prompt more than two days ahead and shows no dialog
        // yet.
        long due = prefs().getLong("app_date_rating", 0);
        assertTrue(due > System.currentTimeMillis() + 2 * MainNewActivity.oneDayMillis);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A due date one second in the past, followed by a restart, makes the prompt appear.
        prefs().edit().putLong("app_date_rating", System.currentTimeMillis() - 1000).commit();
        destroyActivities();
        main = startMain();
        // The neutral answer postpones the prompt: the new due date is more than four days ahead.
        AlertDialog prompt = answer(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(main.getString(R.string.rate_title), shadowOf(prompt).getTitle().toString());
        due = prefs().getLong("app_date_rating", 0);
        assertTrue(due > System.currentTimeMillis() + 4 * MainNewActivity.oneDayMillis);

        prefs().edit().putLong("app_date_rating", System.currentTimeMillis() - 1000).commit();
        destroyActivities();
        main = startMain();
        // The negative answer stores -1, which marks the prompt as declined for good.
        prompt = answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(-1, prefs().getLong("app_date_rating", 0));
        destroyActivities();
        main = startMain();
        // After another restart the latest dialog is still the declined prompt, so no new prompt
        // was opened.
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void feedbackOpensThePromptAndRateLeadsToTheStore() {
        main = startMain();
        // Position 6 is Feedback, which opens the rating prompt right away.
        choose(6);
        assertEquals(main.getString(R.string.feedback), main.getSupportActionBar().getTitle().toString());
        // The positive button is the rate answer, which starts the store page.
        AlertDialog prompt = answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.blob_rating), shadowOf(prompt).getMessage().toString());
        // The rate answer opens an ACTION_VIEW intent on the market URI of the app's package.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.telnonor.carmaintenance", store.getDataString());
        // Rating also stores -1, so the automatic prompt is not scheduled again.
        assertEquals(-1, prefs().getLong("app_date_rating", 0));
    }
}
