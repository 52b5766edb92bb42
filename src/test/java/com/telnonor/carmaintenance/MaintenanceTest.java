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
        ((Spinner) d.findViewById(R.id.spinnerVehicles)).setSelection(vehicle);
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

    @Test
    public void listShowsRowsAndFiltersByVehicleAndPeriod() {
        MaintenanceListActivity list = openList(0);
        saveKms(list, 0, "Oil", 15000, 5000);
        saveKms(list, 1, "Tyres", 30000, 0);
        assertEquals(List.of("Oil", "Tyres"), shownNames(list));

        View row = listView(list).getAdapter().getView(0, null, listView(list));
        assertEquals("Misc.", ((TextView) row.findViewById(R.id.txtMaintTag)).getText().toString());
        assertEquals("15000", ((TextView) row.findViewById(R.id.txtMaintDueValue)).getText().toString());
        assertEquals("every 5000 " + AppConfig.unitNamesShort[1], ((TextView) row.findViewById(R.id.txtRepeatEvery)).getText().toString());
        // ford reads 10000: (1 - 5000/5000) = 0% of the cycle covered
        assertEquals(".00%", ((TextView) row.findViewById(R.id.txtPercentage2)).getText().toString());

        click(list, R.id.chkIsFilter);
        ((Spinner) list.findViewById(R.id.spinnerVehicles)).setSelection(2);   // "All", ford, audi
        click(list, R.id.btnSelect);
        assertEquals(List.of("Tyres"), shownNames(list));

        // a period in the past holds none; one around today holds the record again
        pickPeriod(list, 2020, 2021);
        click(list, R.id.btnSelect);
        assertEquals(List.of(), shownNames(list));
        int year = Calendar.getInstance().get(Calendar.YEAR);
        pickPeriod(list, year - 1, year + 1);
        click(list, R.id.btnSelect);
        assertEquals(List.of("Tyres"), shownNames(list));
    }

    void pickPeriod(MaintenanceListActivity list, int fromYear, int toYear) {
        click(list, R.id.txtPeriod);
        DatePeriodPickerFragment picker = (DatePeriodPickerFragment) list.getSupportFragmentManager().findFragmentByTag("MaintenanceListActivity");
        View v = picker.getView() != null ? picker.getView() : picker.getDialog().findViewById(R.id.pickDateFrom).getRootView();
        for (int[] pick : new int[][] {{R.id.pickDateFrom, fromYear}, {R.id.pickDateTo, toYear}}) {
            v.findViewById(pick[0]).performClick();
            DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
            dialog.updateDate(pick[1], 0, 1);
            dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        }
        v.findViewById(R.id.btnDatePickOk).performClick();
        idle();
    }
}
