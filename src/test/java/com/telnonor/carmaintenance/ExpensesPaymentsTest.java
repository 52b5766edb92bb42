package com.telnonor.carmaintenance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telnonor.carmaintenance.dao.Expense;
import com.telnonor.carmaintenance.dao.PaymentInfo;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ExpensesPaymentsTest extends AppTestBase {
    MainNewActivity main;
    Intent request;

    Fragment section() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    VExpenseListFragment expenseList() {
        return (VExpenseListFragment) section().getChildFragmentManager().findFragmentById(R.id.homeExpenses);
    }

    /** The screen the activity started last, started as the system would. */
    <T extends Activity> T next(Activity from, Class<T> cls) {
        request = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), request.getComponent().getClassName());
        return start(cls, request);
    }

    /** Hands the finished screen's result to main, as the system does on return. */
    void back(Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    VExpenseDetailActivity newExpense() {
        if (main == null) main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_new);
        return next(main, VExpenseDetailActivity.class);
    }

    static void text(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    void addExpense(int vehicle, String value, String note) {
        VExpenseDetailActivity form = newExpense();
        ((Spinner) form.findViewById(R.id.spinnerVehicles)).setSelection(vehicle);
        text(form, R.id.txtExpenseValue, value);
        text(form, R.id.txtExpenseNote, note);
        click(form, R.id.btnOK);
        back(form);
    }

    static void pickDate(Activity a, Calendar c) {
        click(a, R.id.btnPickDate);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The texts of each row the list shows. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<>();
            StartAppTest.visibleText(list.getAdapter().getView(i, null, list), texts);
            rows.add(String.join("|", texts));
        }
        return rows;
    }

    VExpenseDetailActivity openExpense(int row) {
        ListView list = expenseList().getListView();
        list.performItemClick(null, row, row);
        return next(main, VExpenseDetailActivity.class);
    }

    @Test
    public void expensesOfTwoVehiclesShowOnHomeWithTheirNotes() {
        addExpense(0, "40", "Oil change");
        addExpense(1, "12.5", "Car wash");
        List<String> rows = rows(expenseList().getListView());
        assertEquals(2, rows.size());
        String today = MaintenanceUtils.formatMonthDay(new java.util.Date());
        assertEquals(today + "|40.00 $|Oil change|Misc.|ford focus - LP-1234", rows.get(0));
        assertTrue(rows.get(1), rows.get(1).contains("12.50 $|Car wash|Misc.|audi a3 - LP-5678"));
    }

    @Test
    public void editedValueShowsAndReturnsItsIdToTheCaller() {
        addExpense(0, "40", "Oil change");
        VExpenseDetailActivity form = openExpense(0);
        assertEquals("40.00", ((TextView) form.findViewById(R.id.txtExpenseValue)).getText().toString());
        text(form, R.id.txtExpenseValue, "55");
        click(form, R.id.btnOK);
        Intent result = shadowOf(form).getResultIntent();
        assertEquals(10, result.getIntExtra("operation_id", -1));
        assertEquals(DbUtils.getAll(Expense.class, true).get(0).getId().longValue(), result.getLongExtra("item_id", -1));
        back(form);
        assertEquals(1, DbUtils.countExpenses());
        assertTrue(rows(expenseList().getListView()).get(0).contains("55.00 $|Oil change"));
    }

    @Test
    public void deletedExpenseIsGone() {
        addExpense(0, "40", "Oil change");
        addExpense(1, "9", "Parking");
        VExpenseDetailActivity form = openExpense(0);
        click(form, R.id.btnDelete);
        assertEquals(12, shadowOf(form).getResultIntent().getIntExtra("operation_id", -1));
        back(form);
        List<String> rows = rows(expenseList().getListView());
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).contains("Parking"));
    }

    @Test
    public void saveChecksAnswerWithTheirMessages() {
        VExpenseDetailActivity form = newExpense();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(form, tomorrow);
        text(form, R.id.txtExpenseValue, "10");
        text(form, R.id.txtExpenseNote, "Toll");
        click(form, R.id.btnOK);
        assertEquals(form.getString(R.string.expense_future), ShadowToast.getTextOfLatestToast());
        pickDate(form, Calendar.getInstance());

        text(form, R.id.txtExpenseValue, "0");
        click(form, R.id.btnOK);
        assertEquals(String.format(form.getString(R.string.negative_value_expense), 0f), ShadowToast.getTextOfLatestToast());
        text(form, R.id.txtExpenseValue, "");
        click(form, R.id.btnOK);
        assertEquals(form.getString(R.string.invalid_expense), ShadowToast.getTextOfLatestToast());

        text(form, R.id.txtExpenseValue, "10");
        text(form, R.id.txtExpenseNote, "");
        click(form, R.id.btnOK);
        assertEquals(form.getString(R.string.empty_note), ShadowToast.getTextOfLatestToast());

        text(form, R.id.txtExpenseNote, "Toll");
        click(form, R.id.rbRecurringEvent);
        click(form, R.id.btnOK);
        assertEquals(form.getString(R.string.empty_repeat_value), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals(0, DbUtils.countExpenses());
    }

    @Test
    public void freeVersionKeepsAtMostHundredExpenses() {
        main = startMain();
        for (int i = 0; i < 100; i++) {
            DbUtils.insertExpense(new Expense(null, "n" + i, new java.util.Date(), null, 0L, 0x4000, 1f,
                    DbUtils.getFirstEntity(com.telnonor.carmaintenance.dao.VehicleInfo.class).getId(), 1L, 1L, null));
        }
        VExpenseDetailActivity form = newExpense();
        text(form, R.id.txtExpenseValue, "10");
        text(form, R.id.txtExpenseNote, "One more");
        click(form, R.id.btnOK);
        assertEquals(String.format(form.getString(R.string.free_version_expenses), 100L), ShadowToast.getTextOfLatestToast());
        assertEquals(100, DbUtils.countExpenses());
    }
}
