/*
 * Lists maintenance records through the MaintenanceListFragment it hosts, lets the user narrow
 * them by vehicle, variable, category, current or past and a date period, and emails the shown
 * list as an HTML attachment. onCreate reads optional filter extras, syncs the filter rows and
 * radio buttons through simulated clicks, and builds the spinners. After that, onClick turns the
 * Select button into either applyFilter or a plain reload on the fragment. The fragment's current
 * list feeds both the display and the emailed report. Opening or adding a record starts
 * MaintenanceDetailActivity, and each return reloads the list.
 */
package com.telnonor.carmaintenance;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telnonor.carmaintenance.dao.Maintenance;
import com.telnonor.carmaintenance.dao.MaintenanceCategory;
import com.telnonor.carmaintenance.dao.VehicleInfo;
import com.telnonor.navigation.DatePeriodPickerFragment;
import com.telnonor.navigation.FragmentCallbacks;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Implementing the fragment's Callbacks is what lets MaintenanceListFragment.onAttach accept this
 * activity; PeriodSelectedListener delivers the picked dates.
 */
public class MaintenanceListActivity extends ActionBarActivity
        implements
        View.OnClickListener,
        MaintenanceListFragment.Callbacks,
        DatePeriodPickerFragment.PeriodSelectedListener,
        FragmentCallbacks {
    /**
     * Set only by onDatePeriodPicked. Both stay null until a period is picked; then the report has no
     * date range and the filter gets null bounds.
     */
    Date startDate;
    Date endDate;

    /**
     * Each wraps a spinner whose first entry is the "all" choice with id -1; their selected ids go
     * straight into applyFilter.
     */
    SpinnerFilter vehicleSpinner;
    SpinnerFilter variableSpinner;
    SpinnerFilter categorySpinner;

    Tracker tracker;
    /**
     * While true, list clicks and menu actions are ignored.
     */
    boolean busy = false;

    /**
     * When true, ad requests are built with a registered test device instead of a plain request.
     */
    private static boolean testDevice = false;
    /**
     * Read from AppConfig.plusMode; when true the ad view is hidden and no ad is requested.
     */
    private final boolean adsDisabled = AppConfig.plusMode;

    /**
     * Its checked state decides whether Select filters or only reloads, and it drives the
     * visibility of the three filter rows.
     */
    CheckBox filterCheckBox;
    View filterGroup0;
    View filterGroup1;
    View filterGroup2;


    /**
     * true shows current maintenance and false shows past; it is passed to every reload and filter
     * call.
     */
    boolean showCurrent = true;                     // EXTRA_IS_CURRENT = "isCurrent";
    /**
     * -1 means no filter. The vehicle and category ids only preselect their spinners in onCreate,
     * while stateFilter is passed unchanged into applyFilter.
     */
    long vehicleFilterId = -1;                      // EXTRA_VEHICLE_ID = "basedOn";
    long categoryFilterId = - 1;                    // EXTRA_MAINTENANCE_CATEGORY = "maintenanceCategory";
    int stateFilter = -1;                           // EXTRA_STATE = "state";

    /**
     * Extra keys a caller can use to open this screen with a preset filter; onCreate reads each
     * one only if it is present.
     */
    public static String EXTRA_IS_CURRENT = "isCurrent";
    public static String EXTRA_VEHICLE_ID = "basedOn";
    public static String EXTRA_MAINTENANCE_CATEGORY = "maintenanceCategory";
    public static String EXTRA_STATE = "state";

    /**
     * Writes the list the fragment currently holds to a fresh HTML file, then offers it as an
     * email attachment through a chooser. Nothing is sent if the file could not be written.
     */
    void emailReport() {

        List<Maintenance> maintenances = ((MaintenanceListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.maintenance_list)).getMaintenances();

        // A random name gives each report its own file in the temp directory.
        String fileName = UUID.randomUUID().toString() + ".html";

        if (writeHtmlReport(maintenances, AppConfig.tempDir, fileName)) {

            try {
                // The recipient comes from a saved preference, and the subject carries today's
                // month and day.
                String strTo = MaintenanceUtils.getPrefString(getBaseContext(), "emailAddress4Reports");
                String strSubject = String.format(getResources().getString(R.string.maint_report_title), MaintenanceUtils.formatMonthDay(new Date()));
                String strText = "";
                // The body names the picked period when both dates are set, otherwise uses the
                // current-items header when showCurrent is true, otherwise stays empty. For
                // example, past items with no period give an empty body.
                if(startDate != null && endDate != null)
                    strText = String.format(getResources().getString(R.string.maint_report_header1),
                            MaintenanceUtils.formatMonthDay(startDate), MaintenanceUtils.formatMonthDay(endDate));
                else if(showCurrent)
                    strText = getResources().getString(R.string.maint_report_header2);

                // ACTION_SEND_MULTIPLE with EXTRA_STREAM as a list carries the HTML file as an
                // attachment; message/rfc822 narrows the chooser to mail apps.
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {strTo});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, strSubject);
                emailIntent.putExtra(Intent.EXTRA_TEXT, strText);

                ArrayList<Uri> uris = new ArrayList<Uri>();
                Uri u = Uri.parse("file://" + AppConfig.tempDir + "//" + fileName);
                if (u != null)
                    uris.add(u);

                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

                // The chooser lets the user pick the mail app.
                startActivity(Intent.createChooser(emailIntent,
                        getResources().getString(R.string.sending_email)));
            } catch(Throwable ex)
            {
                // Any failure while building or starting the intent is shown as a long toast with
                // the exception text appended.
                Toast.makeText(getBaseContext(), getResources().getString(R.string.email_failed_retry) + ex.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Opens the chosen record for editing with request code 11; onActivityResult reloads the list
     * when it returns. Ignored while busy.
     */
    @Override
    public void onMaintenanceSelected(long maintenanceId) {

        if (!busy)
        {
            Intent i = new Intent(this, MaintenanceDetailActivity.class);
            i.putExtra("ID", maintenanceId);
            startActivityForResult(i, 11);
        }
    }

    /**
     * Keeps the period for the next Select or report and shows it in the period field.
     */
    @Override
    public void onDatePeriodPicked(Date start, Date end) {
        startDate = start;
        endDate = end;
        ((TextView) findViewById(R.id.txtPeriod)).setText(MaintenanceUtils.formatDateRange(start, end));
    }

    /**
     * Returns true only when the whole table was written and closed. An IOException sends an
     * analytics event, closes the writer quietly and returns false.
     */
    boolean writeHtmlReport(List<Maintenance> maintenances, final String tempDir, final String fileName) {


        tracker.send(new HitBuilders.EventBuilder().setCategory("Maintenance").setAction("createHTML").setLabel("Ok").build());

        // Any older file at the same path is removed and the directory is created if missing, so
        // FileWriter starts from an empty file.
        MaintenanceUtils.deleteFile(tempDir+"//" + fileName);
        MaintenanceUtils.ensureDirectory(tempDir);

        boolean reportWritten = false;
        FileWriter fw = null;
        File file = new File(tempDir+"//"+fileName);

        try {
            fw = new FileWriter(file);

            fw.write("<!DOCTYPE html><html><head><style>table, th, td { border: 1px solid black; border-collapse: collapse;} th, td {    padding: 5px;}</style></head><body>");

            fw.write("<TABLE BORDER=\"3\" CELLSPACING=\"1\" CELLPADDING=\"1\">");

            // write table header
            fw.write(getResources().getString(R.string.maint_table_header));
            fw.write(DbUtils.getMaintenanceTableHeader());
            // After the localized header and the column header, each record becomes one row; an
            // empty list gives a table with headers only.
            for(Maintenance m : maintenances)
            {
                fw.write(DbUtils.formatMaintenanceRow(m));
            }

            // write table closure
            fw.write("</TABLE></body></html>");
            // reportWritten is set only after flush and close succeed, so a failure there still
            // counts as not written.
            fw.flush();
            fw.close();

            reportWritten = true;
        }
        catch (IOException e) {
            tracker.send(new HitBuilders.EventBuilder().setCategory("Backup").setAction("createHTML").setLabel("exception").build());
            MaintenanceUtils.closeQuietly(fw);
            reportWritten = false;
        }

        return reportWritten;
    }

    @Override
    public void onFragmentAttached(int tag) {
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Each return from the detail screen, saved or cancelled, reloads the list for the current or
     * past choice only, so the spinner and period filters are not reapplied until Select is
     * pressed again.
     */
    @Override
    public void onActivityResult(final int requestCode,
                                 final int resultCode, final Intent returnIntent) {
        MaintenanceListFragment fragment = (MaintenanceListFragment)
                getSupportFragmentManager().findFragmentById(R.id.maintenance_list);
        fragment.reloadMaintenances(showCurrent);
        if (resultCode == RESULT_OK) {
            if (requestCode == 11 && returnIntent.hasExtra("ID")) {
             }
        }
    }

    /**
     * Routes clicks from the period field, the two radio buttons, Select and the filter checkbox.
     * A radio click only records showCurrent; nothing reloads until Select.
     */
    @Override
    public void onClick(View v) {
            if (v.getId() == R.id.txtPeriod)
            {
                DatePeriodPickerFragment newFragment = new DatePeriodPickerFragment();
                newFragment.show(getSupportFragmentManager(), "MaintenanceListActivity");
            }
            else if (v.getId() == R.id.rbCurrent)
            {
                showCurrent = true;
            }
            else if (v.getId() == R.id.rbPast)
            {
                showCurrent = false;
            }
            else if (v.getId() == R.id.btnSelect)
            {
                // With the filter checked, the spinner ids (-1 for "all"), the intent's state
                // filter and the picked dates go to applyFilter; unchecked, only the current or
                // past choice is used.
                if(filterCheckBox.isChecked())
                {

                    ((MaintenanceListFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.maintenance_list)).applyFilter(showCurrent,
                            vehicleSpinner.getSelectedId(), variableSpinner.getSelectedId(), categorySpinner.getSelectedId(),
                            stateFilter, startDate, endDate);
                }
                else
                {
                    ((MaintenanceListFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.maintenance_list)).reloadMaintenances(showCurrent);
                }
            }
            else if (v.getId() == R.id.chkIsFilter)
            {
                // All three filter rows follow the checkbox: shown when checked, gone otherwise.
                filterGroup0.setVisibility(filterCheckBox.isChecked() ? View.VISIBLE : View.GONE);
                filterGroup1.setVisibility(filterCheckBox.isChecked() ? View.VISIBLE : View.GONE);
                filterGroup2.setVisibility(filterCheckBox.isChecked() ? View.VISIBLE : View.GONE);
            }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: extras are read before the checkbox and radio clicks so those clicks
        // see the intent's values, and the spinners exist before ids are preselected.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_maintenance_list);

        App application = (App) getApplication();
        // The tracker must be set before writeHtmlReport runs, since it sends events through it.
        tracker = application.getTracker();
        tracker.setScreenName("/MaintenanceListActivity");

        ((RadioButton)findViewById(R.id.rbCurrent)).setOnClickListener(this);
        ((RadioButton)findViewById(R.id.rbPast)).setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // Absent keys fall back to the defaults: current items and -1 for every filter.
            showCurrent = extras.containsKey(EXTRA_IS_CURRENT) ? extras.getBoolean(EXTRA_IS_CURRENT, true) : true;
            vehicleFilterId = extras.containsKey(EXTRA_VEHICLE_ID) ? extras.getLong(EXTRA_VEHICLE_ID, -1) : -1;
            categoryFilterId = extras.containsKey(EXTRA_MAINTENANCE_CATEGORY) ? extras.getLong(EXTRA_MAINTENANCE_CATEGORY, -1) : -1;
            stateFilter = extras.containsKey(EXTRA_STATE) ? extras.getInt(EXTRA_STATE, -1) : -1;
        }

        filterCheckBox = (CheckBox) findViewById(R.id.chkIsFilter);
        filterCheckBox.setOnClickListener(this);

        filterGroup0 = findViewById(R.id.filter_maintenance0);
        filterGroup1 = findViewById(R.id.filter_maintenance1);
        filterGroup2 = findViewById(R.id.filter_maintenance2);

        // toggle twice so the filter rows match the checkbox state
        filterCheckBox.performClick();
        filterCheckBox.performClick();

        // Any preset filter from the intent flips the checkbox once more, and the rows follow it;
        // for example, a vehicle id of 7 with the box starting unchecked leaves it checked with
        // the rows shown.
        if(vehicleFilterId != -1 || categoryFilterId != -1 || stateFilter != -1 )
            filterCheckBox.performClick();  // to show filter tabs

        // Clicking the matching radio button checks it on screen and runs onClick, which sets
        // showCurrent to the same value.
        findViewById(showCurrent ? R.id.rbCurrent : R.id.rbPast).performClick();

        vehicleSpinner =  new SpinnerFilter(R.id.spinnerVehicles, DbUtils.getIdNamePairs(VehicleInfo.class, true));
        variableSpinner =  new SpinnerFilter(R.id.spinnerVariable, AppConfig.unitOptions);
        categorySpinner = new SpinnerFilter(R.id.spinnerMaintenanceCategory, DbUtils.getIdNamePairs(MaintenanceCategory.class, true));
        // a vehicle or category asked for by the intent is preselected, so Select applies it
        vehicleSpinner.selectId(vehicleFilterId);
        categorySpinner.selectId(categoryFilterId);

        findViewById(R.id.btnSelect).setOnClickListener(this);
        findViewById(R.id.txtPeriod).setOnClickListener(this);

        // Look up the AdView as a resource and load a request.
        AdView adView = (AdView)findViewById(R.id.adViewMaintList);
        // Ads load only outside plus mode; otherwise the view is disabled and removed from the
        // layout.
        if(!adsDisabled) {
            com.google.android.gms.ads.MobileAds.initialize(getApplicationContext(), AppConfig.admobAppId);

            AdRequest adRequest = (testDevice) ? (new AdRequest.Builder()
                    .addTestDevice("784D272F3698D752F827FA8D90081299").build()) : new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        else
        {
            adView.setEnabled(false);
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the new-item and email actions.
        getMenuInflater().inflate(R.menu.add_email_items, menu);
        return true;
    }

    /**
     * Menu actions do nothing while busy. "New" opens the detail screen with ID -1 and request
     * code 10; "email" builds and offers the report.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(busy)
            return super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.action_new:
                Intent i = new Intent(this, MaintenanceDetailActivity.class);
                i.putExtra("ID", -1L);
                startActivityForResult(i, 10);
                break;
            case R.id.action_email:
                emailReport();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Ties one spinner to a list of (id, label) pairs so a position can be turned back into an id.
     * It keeps the given list and may insert into it.
     */
    class SpinnerFilter
    {
        ArrayList<android.util.Pair<Long, String> > items;
        Spinner spinner;
        int spinnerId;

        public SpinnerFilter(int spinnerId, ArrayList<android.util.Pair<Long, String> > list)
        {
            spinner = (Spinner) MaintenanceListActivity.this.findViewById(spinnerId);
            // If the layout lacks the spinner, the object keeps no items and sets no adapter.
            if(spinner != null)
            {
                this.spinnerId = spinnerId;
                items = list;
                // An "all" entry with id -1 goes first unless the list already starts with id -1.
                // For example, [(3,A),(8,B)] becomes [(-1,All),(3,A),(8,B)].
                if(items.get(0).first != -1) {
                    items.add(0, new Pair<Long, String>(-1L, getResources().getString(R.string.all)));
                }
                setEnabledAndLoad(true);

            }
        }

        /**
         * Maps the spinner position to the id at the same index in items; with no selection it
         * returns -1, the same as "all".
         */
        public long getSelectedId() {
            int index = spinner.getSelectedItemPosition();
            return  hasSelection() ?  items.get(index).first : -1;
        }

        /**
         * Enables or disables the spinner and, when items exist, rebuilds its adapter from the
         * labels in items order, so a spinner position equals an index in items.
         */
        public <T> void setEnabledAndLoad(boolean enabled)  {
            spinner.setEnabled(enabled);
            if(items != null && !items.isEmpty())
            {
                ArrayList<String>  list = new ArrayList<>();
                for (android.util.Pair<Long, String>  p : items) {
                    list.add(p.second);
                }
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_item, list );
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(dataAdapter);
            }
        }

        /** Moves the spinner to the entry of this id; an id it does not hold leaves it as it is. */
        public void selectId(long id) {
            // With duplicate ids the last match wins; -1 selects the "all" entry at index 0.
            for (int i = 0; i < items.size(); i++)
                if (items.get(i).first == id) spinner.setSelection(i);
        }

        /**
         * False when there is no spinner or no position is selected.
         */
        public boolean hasSelection() {return (spinner == null ? false : -1 != spinner.getSelectedItemPosition()); }
    }
}
