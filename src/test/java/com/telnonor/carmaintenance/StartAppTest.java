/*
 * Starts the main activity through AppTestBase and checks what a fresh start shows and what it
 * stores. start reads the action bar title, the drawer entry titles and the visible text under the
 * home container, prints all three and then asserts them. firstStartSeedsSampleDataOnce starts the
 * activity twice and counts the seeded rows afterwards. drawerEntries gets the titles from the
 * adapter of the drawer fragment's ListView.
 */
package com.telnonor.carmaintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.telnonor.carmaintenance.dao.Currency;
import com.telnonor.carmaintenance.dao.ExpenseCategory;
import com.telnonor.carmaintenance.dao.MaintenanceCategory;
import com.telnonor.carmaintenance.dao.PaymentInfo;
import com.telnonor.carmaintenance.dao.Variable;
import com.telnonor.carmaintenance.dao.VehicleInfo;
import com.telnonor.navigation.DrawerItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The app's start: README's start command runs {@link #start()}, which prints what it shows. */
public class StartAppTest extends AppTestBase {

    @Test
    public void start() {
        MainNewActivity main = startMain();
        String title = String.valueOf(main.getSupportActionBar().getTitle());
        List<String> entries = drawerEntries(main);
        List<String> home = new ArrayList<>();
        visibleText(main.findViewById(R.id.container), home);
        System.out.println("Action bar: " + title);
        System.out.println("Drawer: " + entries);
        System.out.println("Home: " + home);

        // The eighth and last drawer entry, at index 7, must be Upgrade; UpgradeTest also opens
        // Upgrade by clicking position 7.
        assertEquals(main.getString(R.string.app_name), title);
        assertEquals(8, entries.size());
        assertEquals(main.getString(R.string.upgrade), entries.get(7));
        // home.toString() is both the failure message and the searched text, so a failing run
        // prints everything the home screen held.
        assertTrue(home.toString(), home.toString().contains("LP-1234"));
    }

    @Test
    public void firstStartSeedsSampleDataOnce() {
        // A second start on the same stored data must not seed again, so the counts below are
        // taken only after both starts have run.
        startMain();
        destroyActivities();
        startMain();
        assertEquals(2, DbUtils.countEntities(Currency.class));
        assertEquals(2, DbUtils.countEntities(ExpenseCategory.class));
        assertEquals(2, DbUtils.countEntities(MaintenanceCategory.class));
        assertEquals(2, DbUtils.countEntities(PaymentInfo.class));
        assertEquals(2, DbUtils.countEntities(VehicleInfo.class));
        assertEquals(5, DbUtils.getAll(Variable.class, true).size());
    }

    static List<String> drawerEntries(MainNewActivity main) {
        // The drawer fragment's root view must itself be the ListView, or this cast throws
        // ClassCastException.
        ListView list = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        ListAdapter adapter = list.getAdapter();
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every adapter item must be a DrawerItem; the list keeps the adapter's order, so
            // index 7 is the eighth entry.
            entries.add(((DrawerItem) adapter.getItem(i)).getTitle());
        }
        return entries;
    }
}
