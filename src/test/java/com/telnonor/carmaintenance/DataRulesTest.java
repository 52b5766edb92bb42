/*
 * Checks DbUtils against a real database. The Before method initialises it and stores two
 * currencies, two expense categories, two maintenance categories, two payment methods (each tied
 * to one currency) and two vehicles, keeping their generated ids in fields. The helpers expense
 * and maintenance build rows dated a number of days before NOW. q reduces a queryMaintenance
 * result to ids, so results and their order compare as lists. Tests cover the schema upgrade,
 * maintenance filters, report statistics, due recurring expenses, column mapping with the HTML
 * report row, and lookups by name.
 */
package com.telnonor.carmaintenance;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.telnonor.carmaintenance.dao.Currency;
import com.telnonor.carmaintenance.dao.DaoMaster;
import com.telnonor.carmaintenance.dao.Expense;
import com.telnonor.carmaintenance.dao.ExpenseCategory;
import com.telnonor.carmaintenance.dao.Maintenance;
import com.telnonor.carmaintenance.dao.MaintenanceCategory;
import com.telnonor.carmaintenance.dao.PaymentInfo;
import com.telnonor.carmaintenance.dao.VehicleInfo;
import com.telnonor.navigation.TupleStr2;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The data rules the screens rest on: DbUtils over the real greenDAO tables. */
public class DataRulesTest extends AppTestBase {
    /**
     * NOW is taken once when the class loads, so every date in a test is relative to the same
     * instant.
     */
    static final long DAY = 86400000L, NOW = System.currentTimeMillis();
    long car1, car2, fuel, tyres, oil, brakes, usd, cad, cash, card;

    @Before
    public void data() {
        DbUtils.initDatabase(RuntimeEnvironment.getApplication());
        Currency u = new Currency(null, "$"), c = new Currency(null, "C$");
        // Ids are read after saving, because the save fills in the key SQLite assigned to each row
        // created with a null id.
        DbUtils.saveCurrency(u); DbUtils.saveCurrency(c); usd = u.getId(); cad = c.getId();
        ExpenseCategory f = new ExpenseCategory(null, "Fuel", 0xFF0000FFL, null), t = new ExpenseCategory(null, "Tyres", 0xFF00FF00L, null);
        DbUtils.saveExpenseCategory(f); DbUtils.saveExpenseCategory(t); fuel = f.getId(); tyres = t.getId();
        MaintenanceCategory o = new MaintenanceCategory(null, "Oil", null), b = new MaintenanceCategory(null, "Brakes", null);
        DbUtils.saveMaintenanceCategory(o); DbUtils.saveMaintenanceCategory(b); oil = o.getId(); brakes = b.getId();
        PaymentInfo p1 = new PaymentInfo(null, "cash", new Date(), false, usd), p2 = new PaymentInfo(null, "card", new Date(), false, cad);
        DbUtils.savePaymentInfo(p1); DbUtils.savePaymentInfo(p2); cash = p1.getId(); card = p2.getId();
        car1 = DbUtils.insertVehicle(new VehicleInfo(null, "ford", "focus", "red", "LP-1", new Date(), 50, (byte) 0, (byte) 0, (byte) 3));
        car2 = DbUtils.insertVehicle(new VehicleInfo(null, "audi", "a3", "white", "LP-2", new Date(), 50, (byte) 0, (byte) 0, (byte) 3));
    }

    long expense(String note, long daysAgo, float value, long vehicle, long category, long payment) {
        // Date and last date are both set to the day given, and the cycle is 0.
        return DbUtils.insertExpense(new Expense(null, note, new Date(NOW - daysAgo * DAY), new Date(NOW - daysAgo * DAY), 0L, 0x4000,
                value, vehicle, category, payment, null));
    }

    long maintenance(long vehicle, int basedOn, long category, long daysAgo, boolean closed, int state, Long expenseId) {
        Maintenance m = new Maintenance(null, "m", new Date(NOW - daysAgo * DAY), closed ? new Date() : null, state, basedOn,
                1000, 0, 0, category, vehicle, expenseId);
        DbUtils.saveMaintenance(m);
        return m.getId();
    }

    static List<Long> q(boolean current, long vehicle, long basedOn, long category, int state, Date from, Date to) {
        List<Long> ids = new ArrayList<>();
        // In the tests, -1 for an id filter and null for a date skip that filter, as the first
        // assertion in queryMaintenanceFiltersCurrentOrPast, which returns every current row,
        // shows.
        for (Maintenance m : DbUtils.queryMaintenance(current, vehicle, basedOn, category, state, from, to)) ids.add(m.getId());
        return ids;
    }

    @Test
    public void aNewerSchemaVersionKeepsTheStoredRows() throws Exception {
        SQLiteDatabase db = DbUtils.getDatabase();
        // Lowering the stored version makes the next open see an older schema and take the upgrade
        // path.
        db.setVersion(DaoMaster.SCHEMA_VERSION - 1); // as the app's previous version left it
        db.close();
        // The static handle is cleared so initDatabase opens the file again instead of keeping the
        // closed connection.
        setStatic(DbUtils.class, "database", null);
        DbUtils.initDatabase(RuntimeEnvironment.getApplication());
        assertEquals(DaoMaster.SCHEMA_VERSION, DbUtils.getDatabase().getVersion());
        assertEquals(asList("LP-1", "LP-2"), asList(DbUtils.findById(VehicleInfo.class, car1).getLicensePlate(),
                DbUtils.findById(VehicleInfo.class, car2).getLicensePlate()));
    }

    @Test
    public void queryMaintenanceFiltersCurrentOrPast() {
        long m1 = maintenance(car1, 1, oil, 1, false, 1, null);
        long m2 = maintenance(car2, 0, brakes, 40, false, 3, null);
        long m3 = maintenance(car1, 1, oil, 10, true, 4, null);
        // m1 and m2 are open and come back in insert order; m3, the only closed one, is the only
        // result of the past query.
        assertEquals(asList(m1, m2), q(true, -1L, -1L, -1L, -1, null, null));
        assertEquals(asList(m3), q(false, -1L, -1L, -1L, -1, null, null));
        // basedOn 0 matches only m2, and the brakes category also selects only m2.
        assertEquals(asList(m2), q(true, -1L, 0L, -1L, -1, null, null));
        assertEquals(asList(m2), q(true, -1L, -1L, brakes, -1, null, null));
    }

    @Test
    public void reportStatsSumCountAndShare() {
        expense("a", 5, 30f, car1, fuel, cash);
        expense("b", 4, 10f, car1, fuel, card);
        expense("c", 3, 60f, car2, tyres, cash);

        // a category without expenses of the vehicle is left out
        ArrayList<TupleStr2> car1Stats = DbUtils.getExpenseCategoryStats(car1, -1L, null, null);
        assertEquals(1, car1Stats.size());
        // car1 has two Fuel expenses, 30 + 10 = 40, which is its whole total, so the share is 1
        // and the count 2.
        assertStat(car1Stats.get(0), "Fuel", 40f, 1f, 2);

        List<TupleStr2> byPayment = DbUtils.getPaymentStats(-1L, null, null);
        // Over all vehicles cash holds 30 + 60 = 90 of 100, a share of 0.9 from two expenses, and
        // card 10, a share of 0.1 from one; cash is listed first.
        assertStat(byPayment.get(0), "cash", 90f, .9f, 2);
        assertStat(byPayment.get(1), "card", 10f, .1f, 1);

        long paid = expense("oil change", 2, 25f, car1, fuel, cash);
        maintenance(car1, 1, oil, 2, true, 4, paid);
        maintenance(car1, 1, brakes, 2, false, 1, null);
        // Only the closed Oil maintenance has a linked expense, of 25, so it forms the single row
        // with the whole share; the open Brakes one without an expense adds no row.
        List<TupleStr2> byMaintenance = DbUtils.getMaintenanceCategoryStats(-1L, null, null);
        assertEquals(1, byMaintenance.size());
        assertStat(byMaintenance.get(0), "Oil", 25f, 1f, 1);
    }

    static void assertStat(TupleStr2 s, String label, float sum, float share, int count) {
        assertEquals(label, s.label);
        assertEquals(sum, s.amount, 0.001f);
        assertEquals(share, s.percent, 0.001f);
        assertEquals(count, s.count);
    }

    @Test
    public void openExpensesAreTheRecurringOnesDueByToday() {
        long monthly = (1 << 16) | 1;
        // due's last date lies ten days back, later's lies five days ahead and once has cycle 0,
        // so only due is open at NOW.
        long due = DbUtils.insertExpense(new Expense(null, "insurance", new Date(NOW - 40 * DAY), new Date(NOW - 10 * DAY), monthly, 0,
                50f, car1, fuel, cash, null));
        DbUtils.insertExpense(new Expense(null, "later", new Date(NOW), new Date(NOW + 5 * DAY), monthly, 0, 50f, car1, fuel, cash, null));
        expense("once", 20, 9f, car1, fuel, cash);
        List<Expense> open = DbUtils.getOpenExpenses(NOW);
        assertEquals(1, open.size());
        assertEquals(due, (long) open.get(0).getId());
    }

    @Test
    public void expenseKeepsEachFieldInItsColumnAndTheReportPrintsTheNote() {
        Expense e = new Expense();
        e.setNote("Oil and filter");
        e.setImagePath("/receipts/r1.jpg");
        e.setDate(new Date(NOW));
        e.setLastDate(new Date(NOW + 30 * DAY));
        e.setCycle((1L << 16) | 1);
        e.setFlags(0x8000);
        e.setValue(12.5f);
        e.setVehicleInfo(DbUtils.findById(VehicleInfo.class, car2));
        e.setExpenseCategory(DbUtils.findById(ExpenseCategory.class, tyres));
        e.setPaymentInfo(DbUtils.findById(PaymentInfo.class, card));
        long id = DbUtils.insertExpense(e);

        Expense back = DbUtils.findById(Expense.class, id);
        assertEquals("Oil and filter", back.getNote());
        assertEquals("/receipts/r1.jpg", back.getImagePath());
        // The last date must come back to the millisecond.
        assertEquals(NOW + 30 * DAY, back.getLastDate().getTime());
        assertEquals((1L << 16) | 1, (long) back.getCycle());
        assertEquals(0x8000, back.getFlags());
        String row = DbUtils.formatExpenseRow(back, "r1.jpg");
        // The value prints with two decimals, followed by the note, two Yes cells, make with
        // plate, category, payment name and the file name passed in.
        assertTrue(row, row.contains("<td>12.50</td><td>Oil and filter</td><td>Yes</td><td>Yes</td><td>audi - LP-2</td><td>Tyres</td><td>card</td><td>r1.jpg</td>"));
    }

    @Test
    public void maintenanceCategoriesAreFoundAndRenamedByName() {
        assertTrue(DbUtils.maintenanceCategoryExists("Brakes"));
        // The rename keeps the row's id, as the lookup by oil's id afterwards shows.
        DbUtils.updateByName(MaintenanceCategory.class, "Oil", "Oil change", 0);
        assertEquals("Oil change", DbUtils.findById(MaintenanceCategory.class, oil).getName());
    }
}
