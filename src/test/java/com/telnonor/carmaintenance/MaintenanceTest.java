/*
 * Robolectric tests of maintenance records that cover the list opened from Home's summary rows,
 * the detail form's checks and saves, the update service that moves records between states, and
 * the daily alarm that starts that service. The list field holds the current list activity.
 * newForm and openRow start detail forms from it, and back answers it with the form's own intent,
 * so openList must run before either. Records are looked up by name in the database, and the
 * seeded first vehicle has a reading of 10000.
 */
package com.telnonor.carmaintenance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.*;
import android.widget.*;

import com.telnonor.carmaintenance.dao.Maintenance;
import com.telnonor.carmaintenance.dao.Variable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

public class MaintenanceTest extends AppTestBase {
    MainNewActivity main;
    /**
     * The list activity that newForm, openRow, back, listView and shownNames all act on. Each
     * openList call replaces it.
     */
    MaintenanceListActivity list;

    /** Starts the app and taps Home's summary row of this state. */
    void openList(int state) {
        // Reuses an existing main, so a test that started main and kept its service intent goes on
        // with the same activity.
        if (main == null) main = startMain();
        ((ViewGroup) main.findViewById(R.id.homeSummary)).getChildAt(state).performClick();
        list = start(MaintenanceListActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** Menu New; vehicle 0 ford (10000 kms), 1 audi. */
    MaintenanceDetailActivity newForm(int vehicle, int basedOn) {
        // Opens a form from the list's New item, picks the vehicle in the AddnamePane spinner and
        // picks the metric by index. saveKms uses index 1 for reading-based records, and the
        // service test uses 0 for a date-based one. Idling after each selection lets the spinner
        // listeners update the form before the next step.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_new));
        var d = start(MaintenanceDetailActivity.class, shadowOf(list).getNextStartedActivity());
        ((Spinner) d.getSupportFragmentManager().findFragmentByTag("AddnamePane").getView()).setSelection(vehicle);
        idle();
        ((Spinner) d.findViewById(R.id.spinnerMetric)).setSelection(basedOn);
        idle();
        return d;
    }

    /**
     * A cycle above 0 makes the record recurring with that cycle, while 0 saves it as a one-off.
     * The saved record is read back from the database by name.
     */
    Maintenance saveKms(int vehicle, String name, long stop, long cycle) {
        var d = newForm(vehicle, 1);
        type(d, R.id.txtActivityName, name);
        type(d, R.id.txtStopValue, String.valueOf(stop));
        if (cycle > 0) {
            click(d, R.id.rbRecurringEventMaint);
            type(d, R.id.txtCycleValue, String.valueOf(cycle));
        }
        click(d, R.id.btnSaveMaintenance);
        back(d);
        return byName(name);
    }

    /**
     * Clicks list row position with id 0 and starts the detail form that the click launched.
     */
    MaintenanceDetailActivity openRow(int position) {
        listView().performItemClick(null, position, 0);
        return start(MaintenanceDetailActivity.class, shadowOf(list).getNextStartedActivity());
    }

    /**
     * The latest toast is the failure message, so a refused save reports its reason. The reply
     * uses the form's own intent with RESULT_CANCELED and no data.
     */
    void back(Activity d) {
        assertTrue(ShadowToast.getTextOfLatestToast(), d.isFinishing());
        shadowOf(list).receiveResult(d.getIntent(), Activity.RESULT_CANCELED, null);
    }

    /**
     * Presses Save and expects the given toast, with the form still open.
     */
    static void assertRefused(MaintenanceDetailActivity d, String message) {
        click(d, R.id.btnSaveMaintenance);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse(d.isFinishing());
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * The month is 0-based, as in Calendar. The date is set on the latest DatePickerDialog and
     * confirmed with its positive button.
     */
    static void pickDate(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Scans every stored record and returns the first whose name matches, or null if none does.
     * Names within a test must therefore be unique.
     */
    static Maintenance byName(String name) {
        for (Object m : DbUtils.getDaoSession().getMaintenanceDao().loadAll())
            if (((Maintenance) m).getName().equals(name)) return (Maintenance) m;
        return null;
    }

    ListView listView() {
        return ((MaintenanceListFragment) list.getSupportFragmentManager().findFragmentById(R.id.maintenance_list)).getListView();
    }

    List<String> shownNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < listView().getAdapter().getCount(); i++)
            names.add(((Maintenance) listView().getAdapter().getItem(i)).getName());
        return names;
    }

    /**
     * Overwrites the vehicle's variable 1, the reading that kms-based records compare with their
     * due value and threshold.
     */
    static void setReading(long vehicleId, long value) {
        Variable v = DbUtils.findVariable(vehicleId, 1);
        v.setValue(value);
        DbUtils.updateVariable(v);
    }

    /**
     * Turns on the hasNotifications preference. The tests set it before typing notification
     * thresholds.
     */
    void setNotifications() {
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("hasNotifications", true).commit();
    }

    /**
     * Creates the intent service and runs handleIntent on the test thread. idle then delivers any
     * local broadcasts it sent.
     */
    static void runService(Intent intent) {
        Robolectric.buildIntentService(UpdateMaintenanceService.class, intent).create().handleIntent();
        idle();
    }

    @Test
    public void listShowsRowsFiltersByVehicleAndPeriodAndEmailsTheRowsShown() throws Exception {
        openList(0);
        PreferenceManager.getDefaultSharedPreferences(list).edit().putString("emailAddress4Reports", "me@example.com").commit();
        saveKms(0, "Oil", 15000, 5000);
        saveKms(1, "Tyres", 30000, 0);
        assertEquals(List.of("Oil", "Tyres"), shownNames());
        var lv = listView();
        View row = lv.getAdapter().getView(0, null, lv);
        // Row 0 shows the first record's tag, its due value of 15000, its repeat text built from
        // the cycle and unit, and its percentage text.
        assertEquals(List.of("Misc.", "15000", "every 5000 " + AppConfig.unitNamesShort[1], ".00%"), List.of(text(row, R.id.txtMaintTag),
                text(row, R.id.txtMaintDueValue), text(row, R.id.txtRepeatEvery), text(row, R.id.txtPercentage2)));
        assertEquals("once", text(lv.getAdapter().getView(1, null, lv), R.id.txtRepeatEvery));

        // opened from Home's "new" row: the filter rows show, on that state
        assertTrue(((CheckBox) list.findViewById(R.id.chkIsFilter)).isChecked());
        ((Spinner) list.findViewById(R.id.spinnerVehicles)).setSelection(2);   // All, ford, audi
        click(list, R.id.btnSelect);
        assertEquals(List.of("Tyres"), shownNames());
        // A period from 2020 to 2021 shows nothing for records made in the current year, while a
        // window of the current year plus or minus one brings them back.
        pickPeriod(2020, 2021);
        click(list, R.id.btnSelect);
        assertEquals(List.of(), shownNames());
        int year = Calendar.getInstance().get(Calendar.YEAR);
        pickPeriod(year - 1, year + 1);
        click(list, R.id.btnSelect);
        assertEquals(List.of("Tyres"), shownNames());

        // The email action starts a chooser wrapping ACTION_SEND_MULTIPLE, addressed to the saved
        // report address and carrying an HTML file in tempDir.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_email));
        Intent send = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("me@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        File file = new File(send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0).getPath());
        assertEquals(new File(AppConfig.tempDir), file.getParentFile());
        String html = new String(Files.readAllBytes(file.toPath()));
        // Splitting on "<tr>" yields one more piece than there are rows. Three pieces means two
        // rows, the header and one data row, so only the filtered rows are emailed.
        assertEquals(2, html.split("<tr>").length - 1);   // the header and the one row shown
        assertTrue(html, html.contains("audi - LP-5678") && html.contains("<td>30000</td>") && !html.contains("LP-1234"));

        // opened for one vehicle: its spinner stands on it, so Select shows that vehicle's rows
        Intent forAudi = new Intent(main, MaintenanceListActivity.class).putExtra(MaintenanceListActivity.EXTRA_VEHICLE_ID, byName("Tyres").getVehicleId());
        // EXTRA_VEHICLE_ID preselects that vehicle in the spinner, so Select needs no other input.
        list = start(MaintenanceListActivity.class, forAudi);
        click(list, R.id.btnSelect);
        assertEquals(List.of("Tyres"), shownNames());
    }

    void pickPeriod(int fromYear, int toYear) {
        click(list, R.id.txtPeriod);
        View v = list.getSupportFragmentManager().findFragmentByTag("MaintenanceListActivity").getView();
        v.findViewById(R.id.pickDateFrom).performClick();
        pickDate(fromYear, 0, 1);
        v.findViewById(R.id.pickDateTo).performClick();
        pickDate(toYear, 0, 1);
        v.findViewById(R.id.btnDatePickOk).performClick();
        idle();
        assertEquals("Jan 01, " + fromYear + " - Jan 01, " + toYear, text(list.getWindow().getDecorView(), R.id.txtPeriod));
    }

    @Test
    public void newRecordAnswersEachCheckWithItsMessageAndTheFreeLimit() {
        openList(0);
        setNotifications();
        var d = newForm(0, 1);
        type(d, R.id.txtActivityName, "Belt");
        type(d, R.id.txtStopValue, "9000");
        // The checks answer in this order: a due value of 9000 below the reading of 10000, then an
        // empty cycle, then a threshold of 1000 above a cycle of 500, then an empty name.
        assertRefused(d, "The current reading 10000 is not below the due value 9000");
        type(d, R.id.txtStopValue, "20000");
        type(d, R.id.txtNotificationThreshold, "1000");
        click(d, R.id.rbRecurringEventMaint);
        assertRefused(d, d.getString(R.string.cycle_value_not_empty));
        type(d, R.id.txtCycleValue, "500");
        assertRefused(d, d.getString(R.string.threshold_higher_than_cycle));
        type(d, R.id.txtCycleValue, "5000");
        type(d, R.id.txtActivityName, "");
        assertRefused(d, d.getString(R.string.maintenance_empty_name));
        type(d, R.id.txtActivityName, "Belt");
        click(d, R.id.btnSaveMaintenance);
        back(d);

        Maintenance m = byName("Belt");
        // The stored record has due value 20000, cycle 5000 and threshold 1000, and the vehicle's
        // reading is unchanged at 10000.
        assertEquals(List.of(20000L, 5000L, 1000L, 10000L), List.of(m.getStopValue(), m.getCycleValue(), m.getNotificationThreshold(),
                DbUtils.getVariableValue(m.getVehicleId(), 1)));   // ford's
        assertEquals(List.of("Belt"), shownNames());

        // 29 more direct saves bring the total to 30, so the next save from the form hits the free
        // limit.
        for (int i = 1; i < 30; i++)
            DbUtils.saveMaintenance(new Maintenance(null, "R" + i, new Date(), null, 0, 1, 20000, 0, 0, m.getMaintenanceCategoryId(), m.getVehicleId(), null));
        d = newForm(0, 1);
        type(d, R.id.txtActivityName, "R30");
        type(d, R.id.txtStopValue, "20000");
        type(d, R.id.txtNotificationThreshold, "1000");
        assertRefused(d, "The free version is limited to 30 maintenance records");
        // Both static flags are set because the form is refused until plus mode is on. The same
        // save then brings the total to 31.
        AppConfig.plusMode = MainNewActivity.plusMode = true;   // as the version_plus purchase sets it
        click(d, R.id.btnSaveMaintenance);
        back(d);
        assertEquals(31, DbUtils.countEntities(Maintenance.class));
    }

    @Test
    public void editCloseOverdueRecurringDeleteNextAndAttachExpense() {
        openList(0);
        long ford = saveKms(0, "Oil", 15000, 5000).getVehicleId();
        var d = openRow(0);
        type(d, R.id.txtActivityName, "Oil change");
        click(d, R.id.btnSaveMaintenance);
        back(d);

        // the reading passed the due value: overdue, and it can still be closed
        setReading(ford, 16000);
        runService(new Intent(list, UpdateMaintenanceService.class));
        assertEquals(3, byName("Oil change").getState());
        d = openRow(0);
        // Closing the overdue recurring record leaves one current record named the same, with due
        // value 15000 + 5000 = 20000, cycle 5000 and state 0.
        click(d, R.id.btnCloseMaintenance);
        back(d);
        Maintenance next = DbUtils.getAll(Maintenance.class, true).get(0);
        assertEquals(List.of(20000L, 5000L, 0L), List.of(next.getStopValue(), next.getCycleValue(), (long) next.getState()));
        assertEquals(List.of("Oil change"), shownNames());
        d = openRow(0);
        click(d, R.id.btnDeleteMaintenance);
        back(d);
        assertEquals(List.of(), shownNames());

        // Summary row 4 opens the list of closed records, where the closed one appears.
        openList(4);   // Home's closed row: the past records
        click(list, R.id.btnSelect);
        assertEquals(List.of("Oil change"), shownNames());
        d = openRow(0);
        click(d, R.id.btnPaymentInfo);
        Intent asked = shadowOf(d).getNextStartedActivityForResult().intent;
        // The expense screen is asked for with operation_id 13 and item_id -1.
        assertEquals(List.of(13, -1L), List.of(asked.getIntExtra("operation_id", 0), asked.getLongExtra("item_id", 0)));
        var e = start(VExpenseDetailActivity.class, asked);
        type(e, R.id.txtExpenseValue, "80");
        type(e, R.id.txtExpenseNote, "new pads");
        click(e, R.id.btnOK);
        // Handing the expense screen's result to the form fills its comment and links the expense
        // to the record. The list row then shows its expense marker.
        shadowOf(d).receiveResult(asked, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        assertEquals("new pads", text(d.getWindow().getDecorView(), R.id.txtComment));
        assertEquals("new pads", byName("Oil change").getExpense().getNote());
        click(list, R.id.btnSelect);
        assertEquals(View.VISIBLE, listView().getAdapter().getView(0, null, listView()).findViewById(R.id.maintExpense).getVisibility());
    }

    @Test
    public void serviceSetsStatesAtThresholdAndStopValueAndTellsHome() {
        main = startMain();
        // Keeps the service intent that main started at launch, so each run below uses it.
        Intent asStarted = shadowOf(main).getNextStartedService();
        setNotifications();
        openList(0);
        var d = newForm(0, 1);
        type(d, R.id.txtActivityName, "Belt");
        type(d, R.id.txtStopValue, "12000");
        type(d, R.id.txtNotificationThreshold, "1000");
        click(d, R.id.btnSaveMaintenance);
        back(d);
        // due by date next week, notify one day before
        d = newForm(0, 0);
        type(d, R.id.txtActivityName, "Inspection");
        Calendar nextWeek = Calendar.getInstance();
        nextWeek.add(Calendar.DAY_OF_YEAR, 7);
        click(d, R.id.btnPickDate);
        pickDate(nextWeek.get(Calendar.YEAR), nextWeek.get(Calendar.MONTH), nextWeek.get(Calendar.DAY_OF_MONTH));
        type(d, R.id.dateNotificationThreshold, "1");
        click(d, R.id.btnSaveMaintenance);
        back(d);

        List<String> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, new IntentFilter(UpdateMaintenanceService.UPDATE_MAINTENANCE));
        long ford = byName("Belt").getVehicleId();
        // Each pair is a reading and the expected state for a due value of 12000 and a threshold
        // of 1000. Below 12000 − 1000 = 11000 the state is 0, from 11000 it is 2, and at 12000 it
        // is 3.
        for (long[] readingState : new long[][] {{10999, 0}, {11000, 2}, {11999, 2}, {12000, 3}}) {
            setReading(ford, readingState[0]);
            runService(asStarted);
            assertEquals("at " + readingState[0], readingState[1], byName("Belt").getState());
        }
        assertEquals(0, byName("Inspection").getState());
        // Four runs yield only two broadcasts, so the runs at 10999 and 11999, which leave the
        // state as it was, send none.
        assertEquals(2, received.size());   // at the threshold and at the stop value
    }

    @Test
    public void startSetsTheDailyAlarmWhichStartsTheService() throws Exception {
        main = startMain();
        Context app = main.getApplication();
        // With FLAG_NO_CREATE, getBroadcast returns null when no such pending intent exists. A
        // non-null result shows that starting main registered the AlarmReceiver intent.
        assertNotNull(PendingIntent.getBroadcast(app, 0, new Intent(app, AlarmReceiver.class), PendingIntent.FLAG_NO_CREATE));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // Clearing the started services ensures the service found next was started by the alarm
        // firing, not by main's launch.
        shadowOf(main).clearStartedServices();
        alarm.operation.send();
        idle();
        assertEquals(UpdateMaintenanceService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
    }
}
