/*
 * Drives ReportsFragment through its own views under Robolectric: each test picks a report type
 * and a period on two spinners, taps Report or Chart, then reads the list rows, the started chart
 * activity, the latest toast or the e-mail intent. The @Before method fixes the data: five
 * expenses on the 10th of the two months before the current one, placed relative to today so the
 * period choices always cover them. The expected sums and percentages all follow from these
 * figures: 75 in $ (Misc. 50, Suspension 25) and 100 in C$. Each spinner change and click is
 * followed by idle() so posted work has run before anything is read.
 */
package com.telnonor.carmaintenance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.telnonor.carmaintenance.dao.Expense;
import com.telnonor.carmaintenance.dao.PaymentInfo;
import com.telnonor.navigation.DatePeriodPickerFragment;
import com.telnonor.iab.OwnedSkus;
import com.telnonor.navigation.TupleStr2;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The reports of drawer entry 3, their chart and their e-mail. */
public class ReportsTest extends AppTestBase {
    // reportList positions and report_periods positions
    static final int EXPENSES = 0, CURRENT_MAINT = 1, BY_CATEGORY = 3, BY_CURRENCY = 5, MONTHLY = 7;
    /**
     * Positions in the period spinner; THIS_WEEK never holds an expense, because even on the 1st
     * of a month last month's 10th is more than a week back.
     */
    static final int THIS_WEEK = 0, PREVIOUS_MONTH = 2, LAST_3_MONTHS = 3, CUSTOM = 6;

    /**
     * Both are set by openReports before every test.
     */
    MainNewActivity main;
    ReportsFragment reports;

    /** Opens Reports from the drawer and enters, for the vehicle it shows, expenses in two months:
     *  two months back Misc. 20 and Suspension 15, last month Misc. 30 and Suspension 10 in $ and 100 in C$. */
    @Before
    public void openReports() {
        main = startMain();
        ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // Drawer position 3 opens Reports, which is then found under the tag "TAG03".
        drawer.performItemClick(null, 3, 3);
        idle();
        reports = (ReportsFragment) main.getSupportFragmentManager().findFragmentByTag("TAG03");
        expense(-2, "Misc.", 20, "cash USD");
        expense(-2, "Suspension", 15, "cash USD");
        expense(-1, "Misc.", 30, "cash USD");
        expense(-1, "Suspension", 10, "cash USD");
        expense(-1, "Misc.", 100, "cash CAD");
    }

    /**
     * The payment method is looked up by name and stays 0 if no method has that name. The title
     * joins category and float, so Misc. 20 becomes "Misc. 20.0", the text the list report test
     * looks for.
     */
    void expense(int monthOffset, String category, float value, String payment) {
        long paymentId = 0;
        for (PaymentInfo p : DbUtils.getAll(PaymentInfo.class, true))
            if (p.getName().equals(payment)) paymentId = p.getId();
        Expense e = new Expense(null, category + " " + value, dayOf(monthOffset, 10).getTime(), null, 0L, 0, value,
                reports.vehicleId, DbUtils.getExpenseCategoryId(category), paymentId, null);
        DbUtils.insertExpense(e);
    }

    /**
     * Midnight on the given day of the current month, shifted by monthOffset; add() after set()
     * lets the year roll, so an offset of -2 in January gives November of the year before.
     */
    static Calendar dayOf(int monthOffset, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        Calendar now = Calendar.getInstance();
        c.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), day);
        c.add(Calendar.MONTH, monthOffset);
        return c;
    }

    /**
     * idle() lets the spinner's selection listener run before the next step reads the fragment.
     */
    void select(int spinnerId, int position) {
        ((Spinner) reports.getView().findViewById(spinnerId)).setSelection(position);
        idle();
    }

    /** Chooses the report and the period, taps a button (Report or Chart). */
    void run(int type, int period, int button) {
        select(R.id.spinnerReportType, type);
        // A negative period leaves the interval spinner as it is, so the period chosen by the
        // previous run still applies.
        if (period >= 0) select(R.id.spinnerTimeInterval, period);
        reports.getView().findViewById(button).performClick();
        idle();
    }

    /** The shown rows, each as the texts of its views. */
    List<String> rows() {
        return rows((ListView) reports.getView().findViewById(R.id.listItems));
    }

    @Test
    public void listReportsShowExpensesAndMaintenanceOfThePeriod() {
        run(EXPENSES, LAST_3_MONTHS, R.id.btnReport);
        List<String> rows = rows();
        // Last 3 months holds all five expenses; the first row is the earliest $ Misc. expense and
        // the last is the C$ one.
        assertEquals(rows.toString(), 5, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("20.00 $") && rows.get(0).contains("Misc. 20.0"));
        assertTrue(rows.get(4), rows.get(4).contains("100.00 C$"));

        // The previous month holds only the three expenses entered at offset -1.
        run(EXPENSES, PREVIOUS_MONTH, R.id.btnReport);
        assertEquals(3, rows().size());

        // no maintenance record yet: the report answers that it has no lines
        run(CURRENT_MAINT, -1, R.id.btnReport);
        assertEquals(main.getString(R.string.no_lines_report), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void summaryReportsShowSumPercentageAndCount() {
        // Percentages are of the currency's total: 50 / 75 = 66.67 and 25 / 75 = 33.33, each
        // category with 2 expenses.
        run(BY_CATEGORY, LAST_3_MONTHS, R.id.btnReport);
        // only the preferred currency ($): Misc. 50 of 75, Suspension 25 of 75
        assertEquals("[Misc.|50.00|66.67|2, Suspension|25.00|33.33|2]", rows().toString());

        // Still over the last 3 months: 75 + 100 = 175, so $ is 75 / 175 = 42.86 % and C$ is 100 /
        // 175 = 57.14 %.
        run(BY_CURRENCY, -1, R.id.btnReport);
        assertEquals("[$|75.00|42.86|4, C$|100.00|57.14|1]", rows().toString());
    }

    @Test
    public void monthlyReportHasAHeaderRowPerMonthThenItsCategories() {
        // Six rows: for each of the two months a header row (first of month, total, count)
        // followed by its two categories. Two months back totals 20 + 15 = 35, Misc. 20 / 35 =
        // 57.14 %; last month totals 30 + 10 = 40 without the C$ expense, Suspension 10 / 40 = 25
        // %.
        run(MONTHLY, LAST_3_MONTHS, R.id.btnReport);
        List<String> rows = rows();
        assertEquals(rows.toString(), 6, rows.size());
        assertEquals(MaintenanceUtils.formatMediumDate(dayOf(-2, 1).getTime()) + "|35.00|2", rows.get(0));
        assertEquals("Misc.|20.00|57.14|1", rows.get(1));
        assertEquals(MaintenanceUtils.formatMediumDate(dayOf(-1, 1).getTime()) + "|40.00|2", rows.get(3));
        assertEquals("Suspension|10.00|25.00|1", rows.get(5));
    }

    /**
     * Tapping the button opens a DatePickerDialog; the date is set on it and confirmed with its
     * positive button, as a user would.
     */
    void pickDate(DatePeriodPickerFragment picker, int buttonId, Calendar day) {
        picker.getView().findViewById(buttonId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void customPeriodFromThePickerNarrowsTheReport() {
        // Choosing CUSTOM opens the period picker fragment under the tag "GenFragment". The 1st to
        // the 20th of last month covers only last month's $ expenses, Misc. 30 and Suspension 10,
        // so 75 % and 25 %.
        select(R.id.spinnerReportType, BY_CATEGORY);
        select(R.id.spinnerTimeInterval, CUSTOM);
        DatePeriodPickerFragment picker = (DatePeriodPickerFragment) main.getSupportFragmentManager().findFragmentByTag("GenFragment");
        pickDate(picker, R.id.pickDateFrom, dayOf(-1, 1));
        pickDate(picker, R.id.pickDateTo, dayOf(-1, 20));
        picker.getView().findViewById(R.id.btnDatePickOk).performClick();
        idle();
        reports.getView().findViewById(R.id.btnReport).performClick();
        idle();
        assertEquals("[Misc.|30.00|75.00|1, Suspension|10.00|25.00|1]", rows().toString());
    }

    @Test
    public void chartDrawsOneBarPerCategoryAndRefusesAnEmptyReport() {
        // The chart is its own activity started by an intent; the test starts it from that intent
        // and checks its title and bars.
        run(BY_CATEGORY, LAST_3_MONTHS, R.id.btnGraph);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SimpleChartActivity.class.getName(), intent.getComponent().getClassName());
        SimpleChartActivity chart = start(SimpleChartActivity.class, intent);
        assertEquals(main.getString(R.string.chart_exp), String.valueOf(chart.getTitle()));
        // The bar view is the only child of the ScrollView that is the second child of the content
        // root; a measured height above zero shows it was laid out.
        ViewGroup content = (ViewGroup) ((ViewGroup) chart.findViewById(android.R.id.content)).getChildAt(0);
        SimpleChartActivity.BarChartView bars = (SimpleChartActivity.BarChartView)
                ((ScrollView) content.getChildAt(1)).getChildAt(0);
        List<String> labels = new ArrayList<>();
        for (TupleStr2 row : bars.rows) labels.add(row.label + "=" + row.amount);
        assertEquals("[Misc.=50.0, Suspension=25.0]", labels.toString());
        assertTrue(bars.getMeasuredHeight() > 0);

        // No expense falls in this week, so no chart activity starts and a toast explains why.
        run(BY_CATEGORY, THIS_WEEK, R.id.btnGraph);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.no_data_4_chart), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emailAfterARotationSendsNothingBeforeAReportIsRun() {
        // Both static flags are set, and the store is told the plus purchase is owned, since the
        // recreated screen queries it again. After recreate the new fragment has run no report of
        // its own, so the e-mail action starts nothing. The finally block clears the owned
        // purchase whatever the outcome.
        AppConfig.plusMode = MainNewActivity.plusMode = true;
        run(BY_CATEGORY, LAST_3_MONTHS, R.id.btnReport);
        OwnedSkus.own("version_plus"); // the restarted screen asks the store again
        try {
            main.recreate();
            idle();
            // The recreated fragment is taken from the PlaceholderFragment.fragments list at index
            // 3, the drawer position.
            ReportsFragment rotated = (ReportsFragment) MainNewActivity.PlaceholderFragment.fragments.get(3);
            rotated.onOptionsItemSelected(new RoboMenuItem(R.id.action_email));
            assertNull(shadowOf(rotated.getActivity()).getNextStartedActivity());
        } finally {
            OwnedSkus.clear();
        }
    }

    @Test
    public void emailIsRefusedUnpaidAndWritesTheShownRowsForAPlusUser() throws Exception {
        run(BY_CATEGORY, LAST_3_MONTHS, R.id.btnReport);
        // In the free version the e-mail action is refused with a toast and starts nothing.
        shadowOf(main).clickMenuItem(R.id.action_email);
        assertEquals(main.getString(R.string.not_in_free_version), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        AppConfig.plusMode = MainNewActivity.plusMode = true;
        // With plus mode and a saved address, the action opens a chooser around an
        // ACTION_SEND_MULTIPLE intent. The address goes to EXTRA_EMAIL, and the first stream
        // points to an HTML file whose table cells repeat the shown rows and their numbers.
        MaintenanceUtils.putStringPref(main, "emailAddress4Reports", "me@example.com");
        shadowOf(main).clickMenuItem(R.id.action_email);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("me@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        File file = new File(((android.net.Uri) send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0)).getPath());
        String html = new String(Files.readAllBytes(file.toPath()));
        assertTrue(html, html.contains("<td>Misc.</td><td>50.00</td><td>66.67</td><td>2</td>"));
        assertTrue(html, html.contains("<td>Suspension</td><td>25.00</td><td>33.33</td><td>2</td>"));
    }
}
