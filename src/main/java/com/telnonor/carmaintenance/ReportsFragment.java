/*
 * Drives a reports screen where the user picks a vehicle, a date range and a report type, then
 * fills one list view with expense, maintenance or summary rows, opens a chart activity, or emails
 * the last report as an HTML file. The period spinner and the date picker set fromDate and toDate,
 * and the vehicle spinner fragment sets vehicleId. The report button sends the chosen report name
 * through runReport to one of the show methods. Each show method records reportMode and keeps its
 * rows in reportData, which sendReportEmail later casts according to that mode. Changing the
 * period, report type or vehicle clears every adapter and reportData. The selections survive
 * re-creation through onSaveInstanceState and onActivityCreated.
 */
package com.telnonor.carmaintenance;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telnonor.carmaintenance.dao.Expense;
import com.telnonor.carmaintenance.dao.Maintenance;
import com.telnonor.carmaintenance.dao.VehicleInfo;
import com.telnonor.forms.NormalSpinner;
import com.telnonor.navigation.DatePeriodPickerFragment;
import com.telnonor.navigation.GenFragment;
import com.telnonor.navigation.SpinnerFragment;
import com.telnonor.navigation.TupleStr2;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Serves as the click listener for both buttons, receives custom date ranges from the period
 * picker, and receives vehicle choices from the vehicle spinner fragment.
 */
public class ReportsFragment extends GenFragment
        implements View.OnClickListener, DatePeriodPickerFragment.PeriodSelectedListener,
        SpinnerFragment.VehicleSelectionListener
{
    // 1 = expenses, 2 = maintenance, 3 = summary; 0 until this screen runs a report
    int reportMode;

    ListView listView;
    Button reportButton, graphButton;
    Spinner reportTypeSpinner;
    NormalSpinner timeIntervalSpinner;
    /**
     * The three adapters are created once in onCreateView with empty lists and then reused: each
     * report clears and refills its own adapter, and clearLists empties all three.
     */
    ExpenseAdapter expenseAdapter;
    MaintenanceListAdapter maintenanceAdapter;
    SummaryAdapter summaryAdapter;

    /**
     * Its element type depends on reportMode: Expense for 1, Maintenance for 2 and TupleStr2 for
     * 3; the casts in sendReportEmail rely on that pairing.
     */
    List<?> reportData; // the data from last report. Needed fo eventual email
    int unitVolume = 0;
    /**
     * Position of the period spinner, saved so it can be reselected after re-creation.
     */
    int periodSelection;
    /**
     * Position in the report type spinner; it is also the index into the reportList array for the
     * HTML captions.
     */
    int reportType;
    long vehicleId = 0; // no vehicle selected yet

    VehicleInfo vehicle; // the selected vehicle

    /**
     * The report range; onClick requires both to be set and fromDate to be strictly earlier than
     * toDate before it runs a report or chart.
     */
    Date fromDate, toDate;

    /**
     * Taken from the App in onCreate and used for the chart and HTML analytics events.
     */
    Tracker tracker;


    // ----------------------------------------------------------------------------

    @Override
    public void 	onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Restoring runs only on re-creation; the views already exist at this point because
        // onCreateView runs before this callback.
        if (savedInstanceState != null) {
            this.vehicleId = savedInstanceState.getLong("truckId");
            // Asks the vehicle spinner fragment, if it is present, to show the restored vehicle.
            selectVehicle(SpinnerFragment.class, vehicleId);
            periodSelection = savedInstanceState.getInt("spinnerPeriodSelection", 0);
            // Selecting the restored position can trigger the period listener in onCreateView,
            // which recomputes fromDate and toDate for positions 0 to 5 and opens the date picker
            // for 6.
            timeIntervalSpinner.setSelection(periodSelection);

            long fromDateMillis = savedInstanceState.getLong("dateFrom");
            // A stored 0 means no date, mirroring onSaveInstanceState; a date exactly at the epoch
            // would therefore come back as null.
            fromDate = fromDateMillis!=0 ? new Date(fromDateMillis) : null;
            long toDateMillis = savedInstanceState.getLong("dateTo");
            toDate = toDateMillis!=0 ? new Date(toDateMillis) : null;

            reportType = savedInstanceState.getInt("reportType");
            reportTypeSpinner.setSelection(reportType);

            unitVolume = savedInstanceState.getInt("unitVolume");
        }
    }

    // ----------------------------------------------------------------------------

    @Override
    public void onClick(View v)  {

        // Both buttons share one validation: the range must be set and ordered before anything
        // runs. Any other view is ignored.
        if (v == reportButton  ||  v == graphButton) {
            if (fromDate != null  &&  toDate != null) {
                // Because compareTo must be below zero, equal dates are rejected with the same
                // message as a reversed range.
                if (fromDate.compareTo(toDate) < 0) {
                    // Dates are OK
                    reportType = reportTypeSpinner.getSelectedItemPosition();
                    // The position is stored just above so that the captions and saved state match
                    // what was run. The display name then picks the report or chart, so routing
                    // depends on the string resources, not on the position.
                    String reportName = reportTypeSpinner.getSelectedItem().toString();
                    if (v == reportButton)
                        runReport(reportName);
                    else
                        showChart(reportName);
                }
                else {
                    Toast.makeText(getHostContext(), R.string.from_less_than_to, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getHostContext(), R.string.select_dates, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // ----------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setTag(3);
        // Report the screen and keep the tracker
        ((App) getActivity().getApplication()).getTracker().setScreenName("/Reports");
        // Keeps the same tracker for the chart and HTML events sent later.
        tracker = ((App) getActivity().getApplication()).getTracker();

        // Without this, onCreateOptionsMenu is not called and the email item never appears.
        setHasOptionsMenu(true);

    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // A tap on the email item is handled in onOptionsItemSelected.
        inflater.inflate(R.menu.email_item, menu);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.activity_reports, container, false);

        reportButton = (Button) findView(R.id.btnReport);
        graphButton = (Button) findView(R.id.btnGraph);
        reportButton.setOnClickListener(this);
        graphButton.setOnClickListener(this);

        timeIntervalSpinner = (NormalSpinner) findView(R.id.spinnerTimeInterval);
        // Positions 0 and 1 end the range now, and positions 2 to 5 end it at the end of the
        // previous month. Position 6 keeps the current dates until the picker calls
        // onDatePeriodPicked.
        timeIntervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Earlier results no longer match the new range, so they are dropped before the
                // dates change.
                clearLists();
                periodSelection = position;
                switch (position) {
                    case 0: // current week
                        toDate = new Date();
                        fromDate = MaintenanceUtils.startOfWeek();
                        break;
                    case 1: // current month
                        toDate = new Date();
                        fromDate = MaintenanceUtils.startOfMonthOffset(0);
                        break;
                    case 2: // previous month
                        toDate = MaintenanceUtils.endOfPreviousMonth();
                        fromDate = MaintenanceUtils.startOfLastMonth();
                        break;
                    case 3: // -3 months
                        toDate = MaintenanceUtils.endOfPreviousMonth();
                        fromDate = MaintenanceUtils.startOfMonthOffset(-3);
                        break;
                    case 4: // -6 months
                        toDate = MaintenanceUtils.endOfPreviousMonth();
                        fromDate = MaintenanceUtils.startOfMonthOffset(-6);
                        break;
                    case 5: // -12 months
                        toDate = MaintenanceUtils.endOfPreviousMonth();
                        fromDate = MaintenanceUtils.startOfMonthOffset(-12);
                        break;
                    case 6: // custom
                        showDatePicker();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        listView = (ListView)findView(R.id.listItems);
        // The adapters start with empty ArrayLists, so clear and addAll can run on them before any
        // report has been shown.
        expenseAdapter = new ExpenseAdapter(getActivity(), new ArrayList<Expense>());
        expenseAdapter.notifyDataSetChanged();
        summaryAdapter = new SummaryAdapter(getActivity(), new ArrayList<TupleStr2>());
        summaryAdapter.notifyDataSetChanged();
        maintenanceAdapter = new MaintenanceListAdapter(getActivity(), new ArrayList<Maintenance>());
        maintenanceAdapter.notifyDataSetChanged();

        // The report names come from the reportList array, and showChart and runReport compare
        // their displayed text against string resources.
        ArrayAdapter<CharSequence> reportTypeSpinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.reportList, android.R.layout.simple_spinner_item); // simple_spinner_item
        reportTypeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // simple_spinner_dropdown_item
        reportTypeSpinner = (Spinner) findView(R.id.spinnerReportType);
        reportTypeSpinner.setAdapter(reportTypeSpinnerAdapter);
        reportTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Charts are offered only for positions above 2, that is, from the fourth
                // reportList entry on.
                graphButton.setEnabled(position>2);
                // Switching the report type drops the rows of the previous report.
                clearLists();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Check if the SpinnerFragment is already there...
        if (savedInstanceState == null) {
            // Runs only on first creation. After re-creation the fragment manager restores the
            // vehicle spinner fragment by itself.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            // The spinner fragment is found by its tag. If it is absent it is placed into the
            // spinnerVehicles container; otherwise it is detached and reattached so its view is
            // rebuilt.
            if (fm.findFragmentByTag("AddnamePane") == null) {
                SpinnerFragment newFragment = new SpinnerFragment();
                FragmentTransaction transaction = fm.beginTransaction();
                // Add the fragment to the activity, pushing this transaction on to the back stack.
                transaction.replace(R.id.spinnerVehicles, newFragment, "AddnamePane");
                // Because the transaction goes on the back stack, a Back press can undo it.
                transaction.addToBackStack(null);
                transaction.commit();
            } else {Fragment newFragment = fm.findFragmentByTag("AddnamePane");
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.detach(newFragment);
                transaction.attach(newFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }

        return rootView;
    }

    // ----------------------------------------------------------------------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true when the email item is handled; every other item gets the superclass
        // result.
        boolean ok = true;
        switch (item.getItemId()) {
            case R.id.action_email:
                // Emailing is limited to plus mode; otherwise only a toast is shown.
                if (AppConfig.plusMode)
                    sendReportEmail();
                else
                    Toast.makeText(getHostContext(), R.string.not_in_free_version, Toast.LENGTH_SHORT).show();
                break;
            default:
                ok = super.onOptionsItemSelected(item);
        }
        return ok;
    }

    // ----------------------------------------------------------------------------

    @Override
    public void onDatePeriodPicked(Date fromDate, Date toDate) {
        // Receives the custom range. The order is not checked here, but onClick rejects any range
        // that is not strictly increasing.
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    // ----------------------------------------------------------------------------

    @Override
    public void onSaveInstanceState(Bundle bundle) {

        super.onSaveInstanceState(bundle);

        // These keys must match the ones read in onActivityCreated.
        bundle.putLong("truckId", vehicleId);
        bundle.putInt("spinnerPeriodSelection", periodSelection);
        // Null dates are written as 0, which onActivityCreated reads back as null.
        bundle.putLong("dateFrom", fromDate != null ? fromDate.getTime() : 0);
        bundle.putLong("dateTo", toDate != null ? toDate.getTime() : 0);
        // The live spinner position is saved rather than reportType, which only changes when a
        // report or chart runs.
        bundle.putInt("reportType", reportTypeSpinner.getSelectedItemPosition());
        bundle.putInt("unitVolume", unitVolume);
    }

    // ----------------------------------------------------------------------------
    @SuppressLint("NewApi")
    void showDatePicker() {

        // The picker is shown through the activity's fragment manager, and its result comes back
        // through onDatePeriodPicked.
        DatePeriodPickerFragment newFragment = new DatePeriodPickerFragment();
        newFragment.show(getActivity().getSupportFragmentManager(), "GenFragment");
    }

    // ----------------------------------------------------------------------------

    @Override
    public void onVehicleSelected(long vehicleId) {

        this.vehicleId = vehicleId;
        // The loaded vehicle supplies the vehicle line of the email body; it is null when no row
        // matches the id.
        vehicle = DbUtils.findById(VehicleInfo.class, vehicleId);
        if (vehicle != null) {
        }
        // Rows of the previous vehicle must not stay on screen or be emailed.
        clearLists();
    }

    // ----------------------------------------------------------------------------
    // Adapters
    // ----------------------------------------------------------------------------
    void showAdapter(ArrayAdapter<?> adapter) {
        // For a null or empty adapter only a toast is shown, and the list view is not rebound.
        if (adapter == null || adapter.isEmpty())
            showToast(R.string.no_lines_report);
        else
            listView.setAdapter(adapter);
    }
    // ----------------------------------------------------------------------------
    void clearLists() {
        // Empties all three adapters and the stored report rows, so an email sent afterwards for
        // the old reportMode finds an empty list.
        expenseAdapter.clear();
        summaryAdapter.clear();
        maintenanceAdapter.clear();
        if (reportData != null) reportData.clear();
    }
    // ----------------------------------------------------------------------------
    void selectVehicle(Class<?> vehicleClass, long vehicleId) {
        // Looks up the vehicle spinner fragment by its container id and asks it to show the
        // vehicle held in the vehicleId field. Nothing happens if the fragment is not found.
        SpinnerFragment sf = (SpinnerFragment) getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.spinnerVehicles);
        if (sf != null)
            sf.selectVehicle(this.vehicleId);
    }
    // ----------------------------------------------------------------------------
    void showToast(int stringId) {
        Toast.makeText(App.getAppContext(), stringId, Toast.LENGTH_SHORT).show();
    }

    // ----------------------------------------------------------------------------
    // REPORTS
    // ----------------------------------------------------------------------------

    void runReport(String reportType)  {

        // Compares the displayed name with string resources, checking exact names first and then
        // any name containing the weekly or monthly word. Because the contains checks come last,
        // an exact match wins. A name that matches nothing shows the not-in-free-version toast.
        if (reportType.equals(getResources().getString(R.string.reportExpenses)))
            showExpenseReport();
        else if (reportType.equals(getString(R.string.reportCategoryExpenses)))
            showCategoryExpenses();
        else if (reportType.equals(getString(R.string.reportPastMaintenance)))
            showMaintenanceReport(false);
        else if (reportType.equals(getString(R.string.reportCurrentMaintenance)))
            showMaintenanceReport(true);
        else if (reportType.equals(getString(R.string.reportExpensesByPayment)))
            showExpensesByPayment();
        else if (reportType.equals(getString(R.string.reportExpensesByCurrency)))
            showExpensesByCurrency();
        else if (reportType.contains(getString(R.string.weekly)))
            showSummary(true);
        else if (reportType.contains(getString(R.string.monthly)))
            showSummary(false);
        else
            showToast(R.string.reports_not_in_free_version);

    }

    // ----------------------------------------------------------------------------

    void showMaintenanceReport(boolean isCurrent) {

        // Mode 2 tells sendReportEmail to cast reportData to Maintenance rows. isCurrent is true
        // for the current-maintenance report and false for the past one.
        reportMode = 2;

        // Clear adapter
        maintenanceAdapter.clear();
        // Run the report
        reportData = DbUtils.queryMaintenance (isCurrent,
                vehicleId, -1L, -1L, -1, fromDate, toDate);
        // Build adapter and show it
        maintenanceAdapter.addAll((List<Maintenance>) reportData);
        maintenanceAdapter.notifyDataSetChanged();

        // Shows the filled adapter, or only a toast if the query found nothing.
        showAdapter(maintenanceAdapter);

    }

    // ----------------------------------------------------------------------------

    void showCategoryExpenses( ) {

        // Category totals in the preferred currency; mode 3 tells sendReportEmail that reportData
        // holds TupleStr2 rows.
        reportMode = 3;

        // Clear adapter
        summaryAdapter.clear();
        // Run the report
        reportData = DbUtils.getExpenseCategoryStats(vehicleId,
                DbUtils.getPreferredCurrencyId(), fromDate, toDate);
        // Build adapter and show it
        summaryAdapter.setIconMode(SummaryAdapter.MODE_LETTER);
        // The icon mode is stored on the shared summary adapter, so each summary report sets its
        // own mode before filling it.
        summaryAdapter.addAll((List<TupleStr2>)reportData);
        summaryAdapter.notifyDataSetChanged();

        showAdapter(summaryAdapter);

    }

    // ----------------------------------------------------------------------------

    void showExpensesByPayment() {

        reportMode = 3;

        // Clear adapter
        summaryAdapter.clear();
        // Run the report
        reportData = DbUtils.getPaymentStats(vehicleId,
                fromDate, toDate);
        // Build adapter and show it
        summaryAdapter.setIconMode(SummaryAdapter.MODE_CARD);
        // Same flow as the category report, but with payment totals and the card icon mode.
        summaryAdapter.addAll((List<TupleStr2>)reportData);
        summaryAdapter.notifyDataSetChanged();

        showAdapter(summaryAdapter);
    }

    // ----------------------------------------------------------------------------

    void showExpensesByCurrency() {

        reportMode = 3;

        // Clear adapter
        summaryAdapter.clear();
        // Run the report
        reportData = DbUtils.getCurrencyStats(vehicleId,
                fromDate, toDate);
        // Build adapter and show it
        summaryAdapter.setIconMode(SummaryAdapter.MODE_CURRENCY);
        // Same flow again, with currency totals and the currency icon mode.
        summaryAdapter.addAll((List<TupleStr2>)reportData);
        summaryAdapter.notifyDataSetChanged();

        showAdapter(summaryAdapter);
    }

    // ----------------------------------------------------------------------------

    void showSummary(boolean weekly) {

        // Builds a listing period by period: for each week or month in the range it adds a header
        // row with the period's totals, followed by that period's category rows.
        reportMode = 3;

        // Clear adapter
        summaryAdapter.clear();
        // Run the report
        List<Pair<Date, Date>> periods = null;
        List<TupleStr2> stats;
        ArrayList<TupleStr2> all = new ArrayList<TupleStr2>();

        summaryAdapter.setIconMode(SummaryAdapter.MODE_LETTER);

        if (weekly)
            periods = MaintenanceUtils.splitIntoWeeks(fromDate, toDate);
        else
            periods = MaintenanceUtils.splitIntoMonths(fromDate, toDate);

        // A null period list leaves the summary empty, which ends in the no-lines toast.
        if (periods != null)  {

            for (Pair<Date, Date> period: periods)  {
                // Each period runs its own category query in the preferred currency, so the number
                // of queries grows with the number of weeks or months.
                stats = DbUtils.getExpenseCategoryStats(vehicleId,
                        DbUtils.getPreferredCurrencyId(),
                        period.first, period.second);
                // Periods without expenses get neither a header nor rows. For example, over three
                // months where only the first and third have expenses, the result is: header,
                // categories, header, categories.
                if (stats != null && stats.size() > 0) {
                    all.add(buildPeriodRow(weekly, stats, period.first, period.second));
                    all.addAll(stats);
                }
            }
        }

        // The combined list becomes reportData, so the email writes the same rows that are shown.
        reportData = all;
        // Build adapter and show it
        summaryAdapter.addAll((List<TupleStr2>)reportData);
        summaryAdapter.notifyDataSetChanged();

        showAdapter(summaryAdapter);
    }

    // ----------------------------------------------------------------------------

    TupleStr2 buildPeriodRow(boolean weekly, List<TupleStr2> stats, Date fromDate, Date toDate) {

        // Starts from an empty row with zero totals; the label and sums are filled in below.
        TupleStr2 periodRow = new TupleStr2("", 0.0F, 0.0F, 0, 0);
        // Weekly headers use the header_week format with the week's date range, while monthly
        // headers show only the formatted start date.
        periodRow.label = weekly ? String.format(getActivity().getResources().getString(R.string.header_week),
                MaintenanceUtils.formatDateRange(fromDate, toDate)) : MaintenanceUtils.formatMediumDate(fromDate);
        // Compute the period totals
        for (int i=0; i<stats.size(); i++) {
            // Sums amount and count over the period's categories. For example, amounts 10.5 and
            // 4.5 with counts 2 and 1 give 15.0 and 3.
            periodRow.amount = stats.get(i).amount + periodRow.amount;
            periodRow.count = stats.get(i).count + periodRow.count;
        }

        periodRow.percent = -1.0F; // tag to mark as a header

        return periodRow;
    }

    // ----------------------------------------------------------------------------

    void showExpenseReport() {

        // Mode 1 tells sendReportEmail to cast reportData to Expense rows and, in plus mode, to
        // attach their images.
        reportMode = 1;

        // Clear adapter
        expenseAdapter.clear();
        // Run the report
        reportData = DbUtils.queryExpenses(vehicleId, -1L, -1L, -1L, fromDate, toDate);
        // Build adapter and show it
        expenseAdapter.addAll((List<Expense>)reportData);
        expenseAdapter.notifyDataSetChanged();

        showAdapter(expenseAdapter);

    }

    // ----------------------------------------------------------------------------
    // Charts
    // ----------------------------------------------------------------------------

    void showChart(String chartType) {
        // reportChart stays 0 for the per-category charts and becomes 1 for the weekly and monthly
        // period charts.
        int reportChart = 0;
        String chartName = "";
        ArrayList<TupleStr2> chartData = null;

        // Each known report name selects a chart title and its data. Unknown names show a toast
        // and return before any analytics event is sent.
        if (chartType.equals(getResources().getString(R.string.reportCategoryExpenses))) {
            chartName = getActivity().getResources().getString(R.string.chart_exp);
            chartData = DbUtils.getExpenseCategoryStats(vehicleId, DbUtils.getPreferredCurrencyId(),
                    fromDate, toDate);
        } else if (chartType.equals(getResources().getString(R.string.reportPastMaintenance))) {
            chartName = getActivity().getResources().getString(R.string.chart_maint);
            chartData = DbUtils.getMaintenanceCategoryStats(vehicleId,
                    fromDate, toDate);
        } else if (chartType.equals(getResources().getString(R.string.reportExpensesByPayment))) {
            chartName = getActivity().getResources().getString(R.string.chart_exp_pay);
            chartData = DbUtils.getPaymentStats(vehicleId,
                    fromDate, toDate);
        } else if (chartType.equals(getResources().getString(R.string.reportExpensesByCurrency))) {
            chartName = getActivity().getResources().getString(R.string.chart_exp_curr);
            chartData = DbUtils.getCurrencyStats(vehicleId,
                    fromDate, toDate);
        } else if (chartType.equals(getResources().getString(R.string.reportCategoryExpensesWeekly))) {
            chartName = getActivity().getResources().getString(R.string.chart_weekly_expenses);
            // Period charts get both the header rows and the category rows, because totalsOnly is
            // false.
            chartData =  collectPeriodRows(true, false);
            reportChart = 1;
        } else if (chartType.equals(getResources().getString(R.string.reportCategoryExpensesMonthly))) {
            chartName = getActivity().getResources().getString(R.string.chart_monthly_expenses);
            chartData =  collectPeriodRows(false, false);
            reportChart = 1;
        }
        else {
            Toast.makeText(getHostContext(), R.string.no_recognized_chart, Toast.LENGTH_LONG).show();
            return;
        }

        // Sent only for recognized chart names, whether or not data is found.
        tracker.send(new HitBuilders.EventBuilder().setCategory("UX").setAction("click").setCategory("chart").setLabel(chartName).build());

        // Null or empty data opens no chart and shows the no-data toast.
        if (chartData != null && ! chartData.isEmpty()) {
            int reportGrouping = 0; // 0 = none, 1 = weekly, 2 = monthly
            // The grouping comes from the lowercased report name: a name containing the weekly
            // word gives 1, otherwise one containing the monthly word gives 2, otherwise 0.
            if (!chartType.toLowerCase().contains(getActivity().getResources().getString(R.string.weekly)))
                if (!chartType.toLowerCase().contains(getActivity().getResources().getString(R.string.monthly)))
                    reportGrouping = 0;
                else
                    reportGrouping = 2;
            else
                reportGrouping = 1;

            // The chart activity receives the title, chart kind, grouping, formatted range and
            // rows. Passing the rows with putParcelableArrayListExtra requires TupleStr2 to be
            // Parcelable.
            Intent chartIntent = new Intent(getActivity(), SimpleChartActivity.class);
            chartIntent.putExtra("report_name", chartName);
            chartIntent.putExtra("report_chart", reportChart);
            chartIntent.putExtra("report_grouping", reportGrouping);
            chartIntent.putExtra("report_period", MaintenanceUtils.formatDateRange(fromDate, toDate));

            chartIntent.putParcelableArrayListExtra("report_data", chartData);

            startActivity(chartIntent);
        } else {
            Toast.makeText(getHostContext(), R.string.no_data_4_chart, Toast.LENGTH_SHORT).show();
        }

    }

    // ----------------------------------------------------------------------------

    ArrayList<TupleStr2> collectPeriodRows(boolean weekly, boolean totalsOnly) {

        // Walks the periods the same way showSummary does, but returns the list instead of showing
        // it; with totalsOnly true, only the header rows are kept.
        List<TupleStr2> stats;
        ArrayList<TupleStr2> all = new ArrayList<TupleStr2>();
        List<Pair<Date, Date>> periods = null;
        if (weekly)
            periods = MaintenanceUtils.splitIntoWeeks(fromDate, toDate);
        else
            periods = MaintenanceUtils.splitIntoMonths(fromDate, toDate);

        if (periods != null)  {
            for (Pair<Date, Date> period: periods)  {
                stats = DbUtils.getExpenseCategoryStats(vehicleId,
                        DbUtils.getPreferredCurrencyId(),
                        period.first, period.second);
                if (stats != null && stats.size() > 0) {
                    all.add(buildPeriodRow(weekly, stats, period.first, period.second));
                    if (!totalsOnly)
                        all.addAll(stats);
                }
            }
        }

        return all;
    }

    // ----------------------------------------------------------------------------
    // EMAIL
    // ----------------------------------------------------------------------------

    void sendReportEmail() {

        // A random name keeps each email's file apart from earlier ones in the reports directory.
        String filename = UUID.randomUUID() + ".html";
        MaintenanceUtils.ensureDirectory(AppConfig.reportsDir); // nothing else creates it

        // Writes the file for the last report's mode. A write failure abandons the email, and mode
        // 0 (no report run on this screen yet) returns without sending.
        switch (reportMode) {
            case 1: // expenses
                // With null data in modes 1 and 2 no file is written, but the email below is still
                // prepared.
                if (reportData != null) {
                    if (!writeExpensesHtml((List<Expense>) reportData, AppConfig.reportsDir, filename)) {
                        logMessage("REPORT_EXPENSES : error creating html file " + filename);
                        return;
                    }
                }
                break;
            case 2: // maintenance
                if (reportData != null) {
                    if (!writeMaintenanceHtml((List<Maintenance>) reportData, AppConfig.reportsDir, filename)) {
                        logMessage("REPORT_MAINTENANCE : error creating html file " + filename);
                        return;
                    }
                }
                break;
            case 3: // summary
                if (!writeSummaryHtml((List<TupleStr2>) this.reportData, AppConfig.reportsDir, filename)) {
                    logMessage("REPORT_SUMMARY : error creating html file " + filename);
                    return;
                }
                // a file was created, we can try to send it if need to
                break;
            default:
                return;
        }

        try {
            // The recipient comes from the emailAddress4Reports preference and is passed as a
            // one-element array.
            String emailAddress = MaintenanceUtils.getPrefString(getHostContext(), "emailAddress4Reports");
            String emailSubject = String.format("Car Maintenance - %s ", MaintenanceUtils.formatDateRange(fromDate, toDate));
            String emailBody = buildEmailBody();

            ArrayList<Uri> uris = new ArrayList<Uri>();
            // ACTION_SEND_MULTIPLE with the message/rfc822 type lets the chooser offer mail apps
            // that accept several attachments.
            Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);

            logMessage("sendEmailByIntent -> before ATTACHMENTS..");

            // Built by plain concatenation, so it names the file the writer created only when
            // reportsDir ends with a path separator.
            Uri report = Uri.parse("file://" + AppConfig.reportsDir + filename);
            if (report != null)
                uris.add(report);

            // If I send attachments, I have to prepare them now
            if (AppConfig.plusMode)
                if (1 == reportMode)
                    if (reportData != null && !((List<Expense>) reportData).isEmpty()) {
                        // Expense reports in plus mode also attach each expense's image file,
                        // skipping expenses whose image path is null or empty.
                        for (Expense item : (List<Expense>) reportData) {
                            if (item.getImagePath() == null || item.getImagePath().isEmpty()) continue;
                            uris.add(Uri.fromFile(new File(item.getImagePath())));
                        }
                    }


            // All the URIs, with the report file first, are handed over as the stream extra.
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

            logMessage("sendEmailByIntent -> after ATTACHMENTS..");
            startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.sending_email)));
        }
        catch (Throwable t) {
            // Any failure, including errors, ends in a long toast showing the retry text followed
            // by the throwable's text.
            Toast.makeText(getHostContext(),
                    getResources().getString(R.string.email_failed_retry) + t.toString(), Toast.LENGTH_LONG).show();
        }
    }

    // ----------------------------------------------------------------------------

    String buildEmailBody () {
        // Builds three lines (vehicle, the report type currently selected in the spinner, and the
        // from/to dates) followed by a blank line. Each line ends with the platform line
        // separator.
        StringBuilder emailBody = new StringBuilder();

        emailBody.append(String.format("%s : %s",
                getActivity().getResources().getString(R.string.rep_vehicle), DbUtils.formatVehicleName(vehicle))).append(System.getProperty("line.separator"));
        emailBody.append(String.format("%s : %s",
                getActivity().getResources().getString(R.string.rep_type), reportTypeSpinner.getSelectedItem().toString())).append(System.getProperty("line.separator"));
        emailBody.append(String.format(getActivity().getResources().getString(R.string.rep_from_to),
                MaintenanceUtils.formatDate(fromDate), MaintenanceUtils.formatDate(toDate))).append(System.getProperty("line.separator"));
        emailBody.append(System.getProperty("line.separator"));

        return emailBody.toString();
    }

    // ----------------------------------------------------------------------------

    void logMessage(String msg) {
    }

    // ----------------------------------------------------------------------------
    // HTML
    // ----------------------------------------------------------------------------

    boolean writeExpensesHtml(List<Expense> tableData, String dir, String filename) {

        // The success event is sent before writing, so it is logged even when the write then fails
        // and the exception event follows.
        tracker.send(new HitBuilders.EventBuilder().setCategory("Reports").setAction("createHTML").setLabel("Ok").build());

        MaintenanceUtils.deleteFile(dir+filename); // make sure that the file does not exist

        FileWriter out = null;
        File outFile = new File(dir, filename);
        try {
            out = new FileWriter(outFile);
            // A minimal page whose CSS gives the table single collapsed borders and 5px cell
            // padding.
            out.write("<!DOCTYPE html><html><head>"
                    + "<style>table, th, td {"
                    + " border: 1px solid black; border-collapse: collapse;} th, td {  "
                    + "  padding: 5px;}</style></head><body>");
            // The caption that follows is the reportList entry at reportType plus the app name.
            // reportType is a position in a spinner over that same array, so the index stays in
            // range.
            out.write("<TABLE BORDER=\"3\" CELLSPACING=\"1\" CELLPADDING=\"1\">");
            // Caption
            out.write(String.format("<CAPTION>%s - %s</CAPTION>",
                    getContext().getResources().getStringArray(R.array.reportList)[reportType],
                    getContext().getResources().getString(R.string.app_name)));
            // Header row
            out.write(DbUtils.getExpenseTableHeader());

            for (Expense expense: tableData){
                // Each row carries the image's file name, which matches the name of the file
                // sendReportEmail attaches.
                out.write(DbUtils.formatExpenseRow(expense, MaintenanceUtils.fileNameOf(expense.getImagePath())));
            }

            out.write("</TABLE></body></html>");
            out.flush();
            // The close sits inside the try, so a failed write skips it and the catch closes the
            // writer quietly instead.
            out.close();

        } catch (IOException e) {
            // Failures are tracked under the Backup category and reported to the caller as false,
            // which makes sendReportEmail abandon the email.
            tracker.send(new HitBuilders.EventBuilder().setCategory("Backup").setAction("createHTML").setLabel("exception").build());
            MaintenanceUtils.closeQuietly(out);
            String ex = "EXC="+(e.getMessage()!= null ? e.getMessage() : "null");
            logMessage(ex); // string contents always have a value
            return false;
        }

        return true;
    }

    // ----------------------------------------------------------------------------

    boolean writeMaintenanceHtml(List<Maintenance> tableData, String dir, String filename) {

        // Same page layout as the expense writer, but each row is built from its Maintenance
        // record alone.
        tracker.send(new HitBuilders.EventBuilder().setCategory("Reports").setAction("createHTML").setLabel("Ok").build());

        MaintenanceUtils.deleteFile(dir+filename); // make sure that the file does not exist

        FileWriter out = null;
        File outFile = new File(dir, filename);
        try {
            out = new FileWriter(outFile);
            out.write("<!DOCTYPE html><html><head>"
                    + "<style>table, th, td {"
                    + " border: 1px solid black; border-collapse: collapse;} th, td {  "
                    + "  padding: 5px;}</style></head><body>");
            out.write("<TABLE BORDER=\"3\" CELLSPACING=\"1\" CELLPADDING=\"1\">");
            // Caption
            out.write(String.format("<CAPTION>%s - %s</CAPTION>",
                    getContext().getResources().getStringArray(R.array.reportList)[reportType],
                    getContext().getResources().getString(R.string.app_name)));
            // Header row
            out.write(DbUtils.getMaintenanceTableHeader());

            for (Maintenance repair: tableData){
                out.write(DbUtils.formatMaintenanceRow(repair));
            }

            out.write("</TABLE></body></html>");
            out.flush();
            out.close();

        } catch (IOException e) {
            tracker.send(new HitBuilders.EventBuilder().setCategory("Backup").setAction("createHTML").setLabel("exception").build());
            MaintenanceUtils.closeQuietly(out);
            String ex = "EXC="+(e.getMessage()!= null ? e.getMessage() : "null");
            logMessage(ex); // string contents always have a value
            return false;
        }

        return true;
    }

    // ----------------------------------------------------------------------------

    boolean writeSummaryHtml(List<TupleStr2> tableData, String dir, String filename) {

        // Same page layout, tracked under Reports-summary. Period header rows and category rows go
        // through the same row formatter.
        tracker.send(new HitBuilders.EventBuilder().setCategory("Reports-summary").setAction("createHTML").setLabel("Ok").build());

        MaintenanceUtils.deleteFile(dir+filename); // make sure that the file does not exist

        FileWriter out = null;
        File outFile = new File(dir, filename);
        try {
            out = new FileWriter(outFile);
            out.write("<!DOCTYPE html><html><head>"
                    + "<style>table, th, td {"
                    + " border: 1px solid black; border-collapse: collapse;} th, td {  "
                    + "  padding: 5px;}</style></head><body>");
            out.write("<TABLE BORDER=\"3\" CELLSPACING=\"1\" CELLPADDING=\"1\">");
            // Caption
            out.write(String.format("<CAPTION>%s - %s</CAPTION>",
                    getContext().getResources().getStringArray(R.array.reportList)[reportType],
                    getContext().getResources().getString(R.string.app_name)));
            // Header row
            out.write(DbUtils.getStatsTableHeader());

            for (TupleStr2 stats: tableData){
                out.write(DbUtils.formatStatsRow(stats));
            }

            out.write("</TABLE></body></html>");
            out.flush();
            out.close();

        } catch (IOException e) {
            // As in the other writers, failure closes the writer quietly and returns false, so no
            // email is sent.
            tracker.send(new HitBuilders.EventBuilder().setCategory("Backup").setAction("createHTML").setLabel("exception").build());
            MaintenanceUtils.closeQuietly(out);
            String ex = "EXC="+(e.getMessage()!= null ? e.getMessage() : "null");
            logMessage(ex); // string contents always have a value
            return false;
        }

        return true;
    }

    // ----------------------------------------------------------------------------
}
