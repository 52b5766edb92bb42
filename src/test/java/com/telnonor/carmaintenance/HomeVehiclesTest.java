/*
 * Robolectric tests that drive the main activity's navigation drawer, Home screen, Vehicles
 * section and vehicle detail screen against the seeded data: two vehicles with readings, plus
 * categories and a payment method. The startMain, start and idle helpers are inherited. drawer
 * clicks a drawer row and then settle lets the drawer finish closing. next checks and starts the
 * detail activity that main launched, and back hands that activity's result to main. The request
 * field is shared between next and back, so each back must follow the next that opened the same
 * screen.
 */
package com.telnonor.carmaintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telnonor.carmaintenance.dao.Expense;
import com.telnonor.carmaintenance.dao.Maintenance;
import com.telnonor.carmaintenance.dao.MaintenanceCategory;
import com.telnonor.carmaintenance.dao.PaymentInfo;
import com.telnonor.carmaintenance.dao.ExpenseCategory;
import com.telnonor.carmaintenance.dao.Variable;
import com.telnonor.carmaintenance.dao.VehicleInfo;
import com.telnonor.iab.PurchaseFragment;
import com.telnonor.navigation.DrawerAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/** The drawer, Home, the Vehicles section and the vehicle screen, through MainNewActivity. */
public class HomeVehiclesTest extends AppTestBase {
    MainNewActivity main;
    /**
     * The intent that next captured. back replies to this intent, so it has to belong to the
     * screen being closed.
     */
    Intent request;

    /**
     * Clicks a row in the drawer's ListView, passing the position as both position and id with no
     * view. It then settles, so the section swap and the drawer close are complete before the
     * caller reads section() or title().
     */
    void drawer(int position) {
        ((ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView())
                .performItemClick(null, position, position);
        settle();
    }

    /** Lets the drawer's slide run to its end, as its animation frames would. */
    void settle() {
        // Advancing the main looper by one second runs the posted drawer animation steps.
        // computeScroll applies the scroller's final position, and idle runs whatever that step
        // posts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).computeScroll();
        idle();
    }

    Fragment section() {
        // The fragment in the container is the section the drawer last opened.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    String title() {
        // String.valueOf turns a null title into the text "null", so a missing title fails the
        // equality check instead of throwing.
        return String.valueOf(main.getSupportActionBar().getTitle());
    }

    /**
     * Stores the launched intent in request for back, checks that it targets the vehicle detail
     * screen, and builds that activity from it.
     */
    VehicleInfoDetailActivity next() {
        request = shadowOf(main).getNextStartedActivity();
        assertEquals(VehicleInfoDetailActivity.class.getName(), request.getComponent().getClassName());
        return start(VehicleInfoDetailActivity.class, request);
    }

    /**
     * Delivers the closing screen's result code and data to main against the stored request. It
     * then idles, so main has redrawn its lists before the test reads them.
     */
    void back(Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    static void text(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    ViewGroup homeVehicles() {
        return (ViewGroup) main.findViewById(R.id.homeVehicles);
    }

    ListFragment homeExpenses() {
        return (ListFragment) section().getChildFragmentManager().findFragmentById(R.id.homeExpenses);
    }

    /**
     * Matches Home's reading label. For example, reading(10000, 1) gives "10000 " followed by
     * unitNamesShort[1].
     */
    static String reading(long value, int basedOn) {
        return value + " " + AppConfig.unitNamesShort[basedOn];
    }

    /**
     * Indexes the list returned by getAll in its order. Index 0 is the first seeded vehicle, 1 the
     * second, and 2 a vehicle added by the test.
     */
    long vehicleId(int index) {
        return DbUtils.getAll(VehicleInfo.class, false).get(index).getId();
    }

    @Test
    public void drawerOpensEverySectionAndSetsTheTitle() {
        main = startMain();
        DrawerAdapter adapter = (DrawerAdapter) ((ListView) main.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer).getView()).getAdapter();
        // Indexed by drawer position. A null entry marks a position the adapter must report as
        // disabled, which is never clicked.
        Class<?>[] sections = {MainFragment.class, PaymentInfoListFragment.class, VehicleInfoListFragment.class,
                ReportsFragment.class, null, null, FeedbackFragment.class, PurchaseFragment.class};
        // p = i % length visits positions 1 to 7 and then 0. For a length of 8, i = 8 gives p = 0,
        // so Home is opened last, from another section.
        for (int i = 1; i <= sections.length; i++) {
            int p = i % sections.length;
            if (sections[p] == null) {
                // Backup and Restore: not for an unpaid user
                assertFalse(adapter.isEnabled(p));
                continue;
            }
            assertTrue(adapter.isEnabled(p));
            drawer(p);
            // The message carries the position and the fragment found, so a failure names the row
            // that opened the wrong section.
            assertTrue(p + ": " + section(), sections[p].isInstance(section()));
            assertEquals(AppConfig.menuTitles[p], title());
        }
    }

    @Test
    public void backClosesTheDrawerThenGoesHomeThenLeaves() {
        main = startMain();
        DrawerLayout drawerLayout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        drawer(2);
        // Opening without animation shows the drawer at once. The first back press must then close
        // it and leave the Vehicles section in place.
        drawerLayout.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        settle();
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
        assertTrue(section() instanceof VehicleInfoListFragment);

        // A second back press from a section other than Home returns to Home with Home's title
        // instead of finishing.
        main.onBackPressed();
        idle();
        assertTrue(section() instanceof MainFragment);
        assertEquals(AppConfig.menuTitles[0], title());
        assertFalse(main.isFinishing());

        // Only a back press made on Home finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeShowsTheVehiclesReadingsAndTheMaintenanceSummary() {
        main = startMain();
        // Home shows one row per vehicle in seeded order. Only the second vehicle shows band200
        // and an engine-hours reading, with unit index 3.
        View ford = homeVehicles().getChildAt(0), audi = homeVehicles().getChildAt(1);
        assertEquals(2, homeVehicles().getChildCount());
        assertEquals("ford focus - LP-1234", text(ford, R.id.vehicleDescription));
        assertEquals(reading(10000, 1), text(ford, R.id.txtMileage));
        assertEquals(View.GONE, ford.findViewById(R.id.band200).getVisibility());
        assertEquals(reading(20000, 1), text(audi, R.id.txtMileage));
        assertEquals(View.VISIBLE, audi.findViewById(R.id.band200).getVisibility());
        assertEquals(reading(5000, 3), text(audi, R.id.txtEngineHours));

        ViewGroup summary = (ViewGroup) main.findViewById(R.id.homeSummary);
        // There is one summary row per status name, in the same order, and every count is "0"
        // before any record exists.
        assertEquals(AppConfig.statusNames.length, summary.getChildCount());
        for (int state = 0; state < summary.getChildCount(); state++) {
            assertEquals(AppConfig.statusNames[state], text(summary.getChildAt(state), R.id.txtStatusName));
            assertEquals("0", text(summary.getChildAt(state), R.id.txtStatusCount));
        }

        // an overdue record: the service's broadcast redraws the summary
        long category = DbUtils.getAll(MaintenanceCategory.class, false).get(0).getId();
        // A record for the first vehicle with a due value of 9000, below its seeded reading of
        // 10000. It is saved directly, so Home learns of it only through the broadcast below.
        DbUtils.saveMaintenance(new Maintenance(null, "oil", new Date(), null, 3, 1, 9000, 0, 0, category, vehicleId(0), null));
        // The action string must match the one Home listens for. idle delivers the broadcast
        // before the count is read.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.telnonor.carmaintenance.UPDATE_MAINTENANCE"));
        idle();
        assertEquals("1", text(summary.getChildAt(3), R.id.txtStatusCount));

        // Summary row 3 opens the maintenance list for current records in state 3, while row 4
        // opens it with EXTRA_IS_CURRENT false.
        summary.getChildAt(3).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(MaintenanceListActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(list.getBooleanExtra(MaintenanceListActivity.EXTRA_IS_CURRENT, false));
        assertEquals(3, list.getIntExtra(MaintenanceListActivity.EXTRA_STATE, -1));
        summary.getChildAt(4).performClick();
        assertFalse(shadowOf(main).getNextStartedActivity().getBooleanExtra(MaintenanceListActivity.EXTRA_IS_CURRENT, true));
    }

    @Test
    public void aThirdVehicleAddedWithAReadingShowsInVehiclesOnHomeAndInTheSpinner() {
        main = startMain();
        drawer(2);
        // The New menu item on the Vehicles section opens the detail form without a vehicle id.
        shadowOf(main).clickMenuItem(R.id.action_new);
        VehicleInfoDetailActivity form = next();
        text(form, R.id.edtVehicleMaker, "vw");
        text(form, R.id.edtVehicleType, "golf");
        text(form, R.id.edtVehicleColor, "blue");
        text(form, R.id.edtVehiclePlate, "LP-9");
        ((CheckBox) form.findViewById(R.id.chkReadKms)).setChecked(true);
        text(form, R.id.edtReadKms, "1234");
        form.findViewById(R.id.btnSaveVehicle).performClick();
        back(form);

        assertEquals(3, ((ListFragment) section()).getListAdapter().getCount());
        long id = vehicleId(2);
        // With only mileage checked, the saved vehicle reports 3 enabled variables. Variable 1
        // holds the typed 1234 and variable 0 holds some positive value.
        assertEquals(3, DbUtils.findById(VehicleInfo.class, id).getEnabledVariables());
        assertEquals(1234L, DbUtils.getVariableValue(id, 1));
        assertTrue(DbUtils.getVariableValue(id, 0) > 0);

        drawer(0);
        View row = homeVehicles().getChildAt(2);
        assertEquals("vw golf - LP-9", text(row, R.id.vehicleDescription));
        assertEquals(reading(1234, 1), text(row, R.id.txtMileage));

        // Drawer position 3, the Reports section, hosts the vehicle spinner in the "AddnamePane"
        // fragment, and it must list the new vehicle too.
        drawer(3);
        Fragment spinner = main.getSupportFragmentManager().findFragmentByTag("AddnamePane");
        assertEquals(3, ((Spinner) spinner.getView().findViewById(R.id.spinnerVehicles)).getAdapter().getCount());
    }

    @Test
    public void aReadingEditedShowsItsNewValue() {
        main = startMain();
        drawer(2);
        ((ListFragment) section()).getListView().performItemClick(null, 0, 0);
        VehicleInfoDetailActivity form = next();
        assertEquals(vehicleId(0), request.getLongExtra(VehicleInfoDetailActivity.LONG_ID, -1));
        assertEquals("10000", ((TextView) form.findViewById(R.id.edtReadKms)).getText().toString());
        assertFalse(((CheckBox) form.findViewById(R.id.chkReadHours)).isChecked());
        text(form, R.id.edtReadKms, "12345");
        form.findViewById(R.id.btnSaveVehicle).performClick();
        back(form);

        assertEquals(12345L, DbUtils.getVariableValue(vehicleId(0), 1));
        // The Variable count is still 5 after the edit, so saving changed the existing reading
        // instead of adding a row.
        assertEquals(5, DbUtils.getAll(Variable.class, true).size());
        drawer(0);
        assertEquals(reading(12345, 1), text(homeVehicles().getChildAt(0), R.id.txtMileage));
    }

    @Test
    public void aDuplicatePlateIsRefusedButAVehicleKeepsItsOwn() {
        main = startMain();
        drawer(2);
        shadowOf(main).clickMenuItem(R.id.action_new);
        VehicleInfoDetailActivity form = next();
        // This plate belongs to the second seeded vehicle. The save is refused with a toast, the
        // form stays open and no vehicle is added.
        text(form, R.id.edtVehiclePlate, "LP-5678");
        form.findViewById(R.id.btnSaveVehicle).performClick();
        assertEquals(form.getString(R.string.vehicle_exists, "LP-5678"), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals(2, DbUtils.countEntities(VehicleInfo.class));

        ((ListFragment) section()).getListView().performItemClick(null, 1, 1);
        form = next();
        text(form, R.id.edtVehicleColor, "black");
        form.findViewById(R.id.btnSaveVehicle).performClick();
        back(form);
        assertEquals("black", DbUtils.findById(VehicleInfo.class, vehicleId(1)).getColor());
        assertEquals(2, DbUtils.countEntities(VehicleInfo.class));
    }

    @Test
    public void deletingAVehicleFromHomeRemovesItsExpensesReadingsAndMaintenance() {
        main = startMain();
        long ford = vehicleId(0), audi = vehicleId(1);
        long category = DbUtils.getAll(ExpenseCategory.class, false).get(0).getId();
        long payment = DbUtils.getAll(PaymentInfo.class, false).get(0).getId();
        // One expense for each vehicle, so the test can show that deleting the first vehicle keeps
        // the second vehicle's expense.
        for (long vehicle : new long[] {ford, audi}) {
            DbUtils.insertExpense(new Expense(null, "fuel", new Date(), new Date(), 0L, 0x4000, 10f, vehicle, category, payment, null));
        }
        long maintenanceCategory = DbUtils.getAll(MaintenanceCategory.class, false).get(0).getId();
        // A maintenance record for the first vehicle. refresh redraws Home so its vehicle row is
        // current before it is clicked.
        DbUtils.saveMaintenance(new Maintenance(null, "oil", new Date(), null, 0, 1, 20000, 0, 0, maintenanceCategory, ford, null));
        ((MainFragment) section()).refresh();
        idle();

        // A Home vehicle row opens the same detail form that the Vehicles list does.
        homeVehicles().getChildAt(0).performClick();
        VehicleInfoDetailActivity form = next();
        form.findViewById(R.id.btnDeleteVehicle).performClick();
        // Delete asks for confirmation first. Only the positive button removes the data, and idle
        // runs that work before back checks that the form is finishing.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        back(form);

        assertNull(DbUtils.findById(VehicleInfo.class, ford));
        assertEquals(1, DbUtils.getAll(Expense.class, false).size());
        assertEquals(audi, DbUtils.getAll(Expense.class, false).get(0).getVehicleId());
        assertEquals(0, DbUtils.countEntities(Maintenance.class));
        // -1 is what getVariableValue returns here once the deleted vehicle's reading is gone. The
        // Variable count drops from 5 to 3.
        assertEquals(-1L, DbUtils.getVariableValue(ford, 1));
        assertEquals(3, DbUtils.getAll(Variable.class, true).size());

        assertEquals(1, homeVehicles().getChildCount());
        assertEquals("audi a3 - LP-5678", text(homeVehicles().getChildAt(0), R.id.vehicleDescription));
        // Home's expense list keeps only the remaining vehicle's expense.
        assertEquals(1, homeExpenses().getListAdapter().getCount());
    }
}
