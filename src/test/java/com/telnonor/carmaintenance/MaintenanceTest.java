package com.telnonor.carmaintenance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telnonor.carmaintenance.dao.Maintenance;
import com.telnonor.carmaintenance.dao.Variable;
import com.telnonor.navigation.DatePeriodPickerFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@org.robolectric.annotation.LooperMode(org.robolectric.annotation.LooperMode.Mode.LEGACY)
public class MaintenanceTest extends AppTestBase {
    MainNewActivity main;

    /** Starts the app and opens the list from Home's summary row of the given state. */
    MaintenanceListActivity openList(int state) {
        if (main == null) main = startMain();
        ((android.view.ViewGroup) main.findViewById(R.id.homeSummary)).getChildAt(state).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MaintenanceListActivity.class.getName(), intent.getComponent().getClassName());
        return start(MaintenanceListActivity.class, intent);
    }

    /** Menu New on the list, then the detail form filled by a user; returns the form before Save. */
    MaintenanceDetailActivity newForm(MaintenanceListActivity list, int vehicle, int basedOn) {
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_new));
        MaintenanceDetailActivity d = start(MaintenanceDetailActivity.class, shadowOf(list).getNextStartedActivity());
        ((Spinner) d.getSupportFragmentManager().findFragmentByTag("AddnamePane").getView()).setSelection(vehicle);
        idle();
        ((Spinner) d.findViewById(R.id.spinnerMetric)).setSelection(basedOn);
        idle();
        return d;
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static void setPref(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(key, value).commit();
    }

    /** A kms record saved through the form: due at stop, repeating every cycle (0: once). */
    Maintenance saveKms(MaintenanceListActivity list, int vehicle, String name, long stop, long cycle) {
        MaintenanceDetailActivity d = newForm(list, vehicle, 1);
        type(d, R.id.txtActivityName, name);
        type(d, R.id.txtStopValue, String.valueOf(stop));
        if (cycle > 0) {
            click(d, R.id.rbRecurringEventMaint);
            type(d, R.id.txtCycleValue, String.valueOf(cycle));
        }
        click(d, R.id.btnSaveMaintenance);
        assertTrue(ShadowToast.getTextOfLatestToast(), d.isFinishing());
        list.onActivityResult(10, Activity.RESULT_CANCELED, null);
        return byName(name);
    }

    static Maintenance byName(String name) {
        for (Object m : DbUtils.getDaoSession().getMaintenanceDao().loadAll())
            if (((Maintenance) m).getName().equals(name)) return (Maintenance) m;
        return null;
    }

    static ListView listView(MaintenanceListActivity list) {
        return ((MaintenanceListFragment) list.getSupportFragmentManager().findFragmentById(R.id.maintenance_list)).getListView();
    }

    static List<String> shownNames(MaintenanceListActivity list) {
        List<String> names = new ArrayList<>();
        ListView lv = listView(list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            names.add(((Maintenance) lv.getAdapter().getItem(i)).getName());
        return names;
    }

    static void setReading(long vehicleId, int basedOn, long value) {
        Variable v = DbUtils.findVariable(vehicleId, basedOn);
        v.setRefId(value);
        DbUtils.updateVariable(v);
    }

    /** Taps a row of the list and starts the detail it asks for. */
    MaintenanceDetailActivity openRow(MaintenanceListActivity list, int position) {
        ListView lv = listView(list);
        lv.performItemClick(null, position, lv.getAdapter().getItemId(position));
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(MaintenanceDetailActivity.class.getName(), intent.getComponent().getClassName());
        return start(MaintenanceDetailActivity.class, intent);
    }

    /** Back from the detail: the list reloads, as onActivityResult does for any request. */
    static void back(MaintenanceListActivity list, MaintenanceDetailActivity d) {
        assertTrue(ShadowToast.getTextOfLatestToast(), d.isFinishing());
        shadowOf(list).receiveResult(d.getIntent(), Activity.RESULT_CANCELED, null);
    }

    static void assertRefused(MaintenanceDetailActivity d, String message) {
        click(d, R.id.btnSaveMaintenance);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse(d.isFinishing());
    }

    /** The service run with the intent the app started it with. */
    void runService(Intent intent) {
        Robolectric.buildIntentService(UpdateMaintenanceService.class, intent).create().handleIntent();
        idle();
    }

    @Test
    public void listShowsRowsAndFiltersByVehicleAndPeriod() {
        MaintenanceListActivity list = openList(0);
        saveKms(list, 0, "Oil", 15000, 5000);
        saveKms(list, 1, "Tyres", 30000, 0);
        assertEquals(List.of("Oil", "Tyres"), shownNames(list));

        ListView lv = listView(list);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("Misc.", text(row, R.id.txtMaintTag));
        assertEquals("15000", text(row, R.id.txtMaintDueValue));
        assertEquals("every 5000 " + AppConfig.unitNamesShort[1], text(row, R.id.txtRepeatEvery));
        // ford reads 10000, the cycle began at 10000: nothing of it is covered yet
        assertEquals(".00%", text(row, R.id.txtPercentage2));
        assertEquals("once", text(lv.getAdapter().getView(1, null, lv), R.id.txtRepeatEvery));

        // opened from Home's "new" row, the filter rows show with that state
        assertTrue(((android.widget.CheckBox) list.findViewById(R.id.chkIsFilter)).isChecked());
        ((Spinner) list.findViewById(R.id.spinnerVehicles)).setSelection(2);   // All, ford, audi
        click(list, R.id.btnSelect);
        assertEquals(List.of("Tyres"), shownNames(list));

        pickPeriod(list, 2020, 2021);
        click(list, R.id.btnSelect);
        assertEquals(List.of(), shownNames(list));
        int year = Calendar.getInstance().get(Calendar.YEAR);
        pickPeriod(list, year - 1, year + 1);
        click(list, R.id.btnSelect);
        assertEquals(List.of("Tyres"), shownNames(list));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    void pickPeriod(MaintenanceListActivity list, int fromYear, int toYear) {
        click(list, R.id.txtPeriod);
        DatePeriodPickerFragment picker = (DatePeriodPickerFragment) list.getSupportFragmentManager().findFragmentByTag("MaintenanceListActivity");
        View v = picker.getView();
        for (int[] pick : new int[][] {{R.id.pickDateFrom, fromYear}, {R.id.pickDateTo, toYear}}) {
            v.findViewById(pick[0]).performClick();
            DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
            dialog.updateDate(pick[1], 0, 1);
            dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        }
        v.findViewById(R.id.btnDatePickOk).performClick();
        idle();
        assertEquals(MaintenanceUtils.formatDateRange(new java.util.Date(fromYear - 1900, 0, 1), new java.util.Date(toYear - 1900, 0, 1)),
                ((TextView) list.findViewById(R.id.txtPeriod)).getText().toString());
    }

    @Test
    public void newRecordAnswersEachCheckWithItsMessage() {
        MaintenanceListActivity list = openList(0);
        setPref("hasNotifications", true);
        MaintenanceDetailActivity d = newForm(list, 0, 1);   // ford reads 10000 kms
        type(d, R.id.txtActivityName, "Belt");
        type(d, R.id.txtStopValue, "9000");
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
        back(list, d);

        Maintenance m = byName("Belt");
        assertEquals(List.of(20000L, 5000L, 1000L, 0L), List.of(m.getStopValue(), m.getCycleValue(), m.getNotificationThreshold(), (long) m.getState()));
        assertEquals("LP-1234", m.getVehicle().getLicensePlate());
        assertEquals(List.of("Belt"), shownNames(list));
    }

    @Test
    public void freeVersionStopsAtThirtyRecords() {
        MaintenanceListActivity list = openList(0);
        Maintenance first = saveKms(list, 0, "R0", 20000, 0);
        for (int i = 1; i < 30; i++)
            DbUtils.saveMaintenance(new Maintenance(null, "R" + i, new java.util.Date(), null, 0, 1, 20000, 0, 0,
                    first.getMaintenanceCategoryId(), first.getVehicleId(), null));
        MaintenanceDetailActivity d = newForm(list, 0, 1);
        type(d, R.id.txtActivityName, "R30");
        type(d, R.id.txtStopValue, "20000");
        assertRefused(d, "The free version is limited to 30 maintenance records");
        assertEquals(30, DbUtils.countEntities(Maintenance.class));

        AppConfig.plusMode = MainNewActivity.plusMode = true;   // as a purchase of version_plus sets it
        click(d, R.id.btnSaveMaintenance);
        back(list, d);
        assertEquals(31, DbUtils.countEntities(Maintenance.class));
    }

    @Test
    public void editThenCloseOverdueRecurringGivesNextThenDelete() {
        MaintenanceListActivity list = openList(0);
        long ford = saveKms(list, 0, "Oil", 15000, 5000).getVehicleId();

        MaintenanceDetailActivity d = openRow(list, 0);
        assertEquals("15000", ((TextView) d.findViewById(R.id.txtStopValue)).getText().toString());
        type(d, R.id.txtActivityName, "Oil change");
        click(d, R.id.btnSaveMaintenance);
        back(list, d);
        assertEquals(List.of("Oil change"), shownNames(list));

        // the reading passed the due value: the record is overdue and is closed all the same
        setReading(ford, 1, 16000);
        runService(new Intent(list, UpdateMaintenanceService.class));
        assertEquals(3, byName("Oil change").getState());
        d = openRow(list, 0);
        click(d, R.id.btnCloseMaintenance);
        back(list, d);
        List<Maintenance> past = DbUtils.getAll(Maintenance.class, false);
        assertEquals(1, past.size());
        assertNotNull(past.get(0).getClosed());
        List<Maintenance> current = DbUtils.getAll(Maintenance.class, true);
        assertEquals(1, current.size());
        assertEquals(List.of(20000L, 5000L, 0L), List.of(current.get(0).getStopValue(), current.get(0).getCycleValue(), (long) current.get(0).getState()));
        assertEquals(List.of("Oil change"), shownNames(list));

        d = openRow(list, 0);
        click(d, R.id.btnDeleteMaintenance);
        back(list, d);
        assertEquals(List.of(), shownNames(list));
        assertEquals(1, DbUtils.countEntities(Maintenance.class));
    }

    @Test
    public void closedRecordGetsAnExpenseAttached() {
        MaintenanceListActivity list = openList(0);
        saveKms(list, 0, "Brakes", 15000, 0);
        MaintenanceDetailActivity d = openRow(list, 0);
        click(d, R.id.btnCloseMaintenance);
        back(list, d);

        list = openList(4);   // Home's closed row: past records in state 4
        click(list, R.id.btnSelect);
        d = openRow(list, 0);
        click(d, R.id.btnPaymentInfo);
        Intent asked = shadowOf(d).getNextStartedActivityForResult().intent;
        assertEquals(13, asked.getIntExtra("operation_id", -1));
        assertEquals(-1L, asked.getLongExtra("item_id", 0));
        VExpenseDetailActivity e = start(VExpenseDetailActivity.class, asked);
        type(e, R.id.txtExpenseValue, "80");
        type(e, R.id.txtExpenseNote, "new pads");
        click(e, R.id.btnOK);
        assertTrue(ShadowToast.getTextOfLatestToast(), e.isFinishing());
        shadowOf(d).receiveResult(asked, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());

        assertEquals("new pads", ((TextView) d.findViewById(R.id.txtComment)).getText().toString());
        assertEquals("new pads", byName("Brakes").getExpense().getNote());
        ListView lv = listView(list);
        list.onClick(list.findViewById(R.id.btnSelect));
        assertEquals(View.VISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.maintExpense).getVisibility());
    }

    @Test
    public void emailReportFileHoldsTheRowsShown() throws Exception {
        MaintenanceListActivity list = openList(0);
        PreferenceManager.getDefaultSharedPreferences(list).edit().putString("emailAddress4Reports", "me@example.com").commit();
        saveKms(list, 0, "Oil", 15000, 5000);
        saveKms(list, 1, "Tyres", 30000, 0);
        ((Spinner) list.findViewById(R.id.spinnerVehicles)).setSelection(2);
        click(list, R.id.btnSelect);

        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_email));
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("me@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        File file = new File(files.get(0).getPath());
        assertTrue(file.getPath().startsWith(new File(AppConfig.tempDir).getPath()));
        String html = new String(Files.readAllBytes(file.toPath()));
        assertEquals(2, html.split("<tr>").length - 1);   // the header and the one row shown
        assertTrue(html, html.contains("audi - LP-5678") && html.contains("<td>30000</td>") && !html.contains("LP-1234"));
    }

    @Test
    public void serviceSetsStatesAtThresholdAndStopValueAndTellsHome() {
        main = startMain();
        Intent asStarted = shadowOf(main).getNextStartedService();
        assertEquals(UpdateMaintenanceService.class.getName(), asStarted.getComponent().getClassName());
        setPref("hasNotifications", true);
        MaintenanceListActivity list = openList(0);
        MaintenanceDetailActivity d = newForm(list, 0, 1);
        type(d, R.id.txtActivityName, "Belt");
        type(d, R.id.txtStopValue, "12000");
        type(d, R.id.txtNotificationThreshold, "1000");
        click(d, R.id.btnSaveMaintenance);
        back(list, d);
        // due by date next week, notify a day before
        d = newForm(list, 0, 0);
        type(d, R.id.txtActivityName, "Inspection");
        Calendar nextWeek = Calendar.getInstance();
        nextWeek.add(Calendar.DAY_OF_YEAR, 7);
        click(d, R.id.btnPickDate);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(nextWeek.get(Calendar.YEAR), nextWeek.get(Calendar.MONTH), nextWeek.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        type(d, R.id.dateNotificationThreshold, "1");
        click(d, R.id.btnSaveMaintenance);
        back(list, d);

        List<String> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, new IntentFilter(UpdateMaintenanceService.UPDATE_MAINTENANCE));

        long ford = byName("Belt").getVehicleId();
        long[][] readingState = {{10999, 0}, {11000, 2}, {11999, 2}, {12000, 3}};
        for (long[] rs : readingState) {
            setReading(ford, 1, rs[0]);
            runService(asStarted);
            assertEquals("at " + rs[0], rs[1], byName("Belt").getState());
        }
        assertEquals(0, byName("Inspection").getState());
        assertEquals(2, received.size());   // once at the threshold, once at the stop value
        // Home's receiver redrew the summary: one overdue record
        assertEquals("1", text(((android.view.ViewGroup) main.findViewById(R.id.homeSummary)).getChildAt(3), R.id.txtStatusCount));
    }

    @Test
    public void serviceAddsTheDueOccurrencesOfARecurringExpense() {
        main = startMain();
        Intent asStarted = shadowOf(main).getNextStartedService();
        Calendar date = Calendar.getInstance();
        date.add(Calendar.MONTH, -2);
        long monthly = MaintenanceUtils.packInts(2, 1);
        // stored as VExpenseDetailFragment stores a recurring expense: lastDate one period after date
        com.telnonor.carmaintenance.dao.Expense parking = new com.telnonor.carmaintenance.dao.Expense(null, "parking", date.getTime(),
                new java.util.Date(MaintenanceUtils.addEncodedPeriod(-monthly, date.getTimeInMillis())), monthly, 0, 50f, 1L, 1L, 1L, null);
        DbUtils.insertExpense(parking);
        List<String> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, new IntentFilter(UpdateMaintenanceService.UPDATE_EXPENSES));

        runService(asStarted);
        runService(asStarted);
        assertEquals(3, DbUtils.countEntities(com.telnonor.carmaintenance.dao.Expense.class));
        assertEquals(1, received.size());
        date.add(Calendar.MONTH, 3);
        assertEquals(date.getTime(), DbUtils.findById(com.telnonor.carmaintenance.dao.Expense.class, parking.getId()).getLastDate());
    }

    @Test
    public void startSetsTheDailyAlarmWhichStartsTheService() throws Exception {
        main = startMain();
        Context app = RuntimeEnvironment.getApplication();
        PendingIntent set = PendingIntent.getBroadcast(app, 0, new Intent(app, AlarmReceiver.class), PendingIntent.FLAG_NO_CREATE);
        assertNotNull(set);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        shadowOf(main).clearStartedServices();
        alarm.operation.send();
        idle();
        assertEquals(UpdateMaintenanceService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
