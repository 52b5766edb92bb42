/*
 * Checks the static helpers of MaintenanceUtils: packed period codes applied to a timestamp,
 * splitting a date range into week and month pieces, number text under a German locale, and a
 * round trip of SharedPreferences through a file. Some tests change the default Locale, so the
 * instance field keeps the one in force when the test instance is created and the @After method
 * puts it back, so later tests do not inherit US or German rules. Every expected time comes from
 * the at helper in the default time zone, so midnights and month starts match those of the code
 * under test.
 */
package com.telnonor.carmaintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.util.Pair;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The shared rules of MaintenanceUtils that the maintenance, expense, report and backup jobs rest on. */
public class MaintenanceUtilsTest extends AppTestBase {
    /**
     * JUnit builds a new instance for each test, so this is the locale in force just before that
     * test ran.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * Epoch milliseconds of a local date and time with seconds and milliseconds at zero; clear()
     * drops the current time so only the given fields count, and m is a 0-based Calendar month.
     */
    static long at(int y, int m, int d, int h, int min) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m, d, h, min);
        return c.getTimeInMillis();
    }

    @Test
    public void encodedPeriodsSubtractEachUnitAndNegativeCodesAdd() {
        Context ctx = RuntimeEnvironment.getApplication();
        // one unit per entry of the period spinner's array, in its order
        assertEquals(4, ctx.getResources().getStringArray(R.array.recurring_event_array2).length);
        // The first packed int selects the unit and the second gives the count; the checks below
        // show units 0 to 3 are days, weeks, months and years: from 15 March 2024, (0,10) gives 5
        // March, (1,2) gives 1 March, this (2,3) gives 15 December 2023 and (3,1) gives 15 March
        // 2023.
        long code = MaintenanceUtils.packInts(2, 3);
        long base = at(2024, Calendar.MARCH, 15, 12, 0);
        assertEquals(at(2024, Calendar.MARCH, 5, 12, 0), MaintenanceUtils.addEncodedPeriod(MaintenanceUtils.packInts(0, 10), base));
        assertEquals(at(2024, Calendar.MARCH, 1, 12, 0), MaintenanceUtils.addEncodedPeriod(MaintenanceUtils.packInts(1, 2), base));
        assertEquals(at(2023, Calendar.DECEMBER, 15, 12, 0), MaintenanceUtils.addEncodedPeriod(code, base));
        assertEquals(at(2023, Calendar.MARCH, 15, 12, 0), MaintenanceUtils.addEncodedPeriod(MaintenanceUtils.packInts(3, 1), base));
        // a negative code adds: the next occurrence of a recurring record or expense
        assertEquals(at(2024, Calendar.JUNE, 15, 12, 0), MaintenanceUtils.addEncodedPeriod(-code, base));
    }

    @Test
    public void weeksAndMonthsSplitWithoutGapsOrOverlap() {
        // 3 January 2024 is a Wednesday, so with Sunday weeks the range splits into three pieces:
        // from itself up to just before Sunday the 7th, the 7th to the 13th, and the 14th up to
        // the 17th at 10:00.
        Locale.setDefault(Locale.US); // weeks start on Sunday
        Date from = new Date(at(2024, Calendar.JANUARY, 3, 10, 0));
        Date to = new Date(at(2024, Calendar.JANUARY, 17, 10, 0));
        List<Pair<Date, Date>> weeks = MaintenanceUtils.splitIntoWeeks(from, to);
        assertEquals(3, weeks.size());
        assertEquals(from, weeks.get(0).first);
        // Each piece ends one millisecond before the next one starts, so adjacent pieces neither
        // overlap nor leave a gap; the first piece starts at from itself, not at the start of its
        // week.
        assertEquals(at(2024, Calendar.JANUARY, 7, 0, 0) - 1, weeks.get(0).second.getTime());
        assertEquals(at(2024, Calendar.JANUARY, 7, 0, 0), weeks.get(1).first.getTime());
        assertEquals(at(2024, Calendar.JANUARY, 14, 0, 0), weeks.get(2).first.getTime());
        assertEquals(to, weeks.get(2).second);

        // 20 January to 10 March gives the rest of January, all of February, and 1 to 10 March,
        // with the last piece ending exactly at the given end.
        List<Pair<Date, Date>> months = MaintenanceUtils.splitIntoMonths(
                new Date(at(2024, Calendar.JANUARY, 20, 0, 0)), new Date(at(2024, Calendar.MARCH, 10, 0, 0)));
        assertEquals(3, months.size());
        assertEquals(at(2024, Calendar.FEBRUARY, 1, 0, 0) - 1, months.get(0).second.getTime());
        assertEquals(at(2024, Calendar.FEBRUARY, 1, 0, 0), months.get(1).first.getTime());
        assertEquals(at(2024, Calendar.MARCH, 1, 0, 0) - 1, months.get(1).second.getTime());
        assertEquals(at(2024, Calendar.MARCH, 1, 0, 0), months.get(2).first.getTime());
        assertEquals(at(2024, Calendar.MARCH, 10, 0, 0), months.get(2).second.getTime());
        // a period inside one month is one piece
        Date d = new Date(at(2024, Calendar.MAY, 2, 0, 0));
        // Equal start and end still give one piece, not an empty list.
        assertEquals(1, MaintenanceUtils.splitIntoMonths(d, d).size());
    }

    @Test
    public void formattedNumberParsesBackInAnyLocale() {
        // Float.parseFloat ignores the locale, so this only passes if the text uses '.' for
        // decimals and no grouping; "1.234,5" would throw NumberFormatException.
        Locale.setDefault(Locale.GERMANY); // ',' decimals and '.' grouping
        String text = MaintenanceUtils.formatNumber(1234.5f);
        assertEquals(1234.5f, Float.parseFloat(text), 0f);
    }

    @Test
    public void preferencesExportAndImportKeepTypes() {
        Context ctx = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // One value of each SharedPreferences type (String, boolean, long, int, float, string
        // set), so the round trip shows that each comes back with its own type and not, say, an
        // int read back as a long.
        prefs.edit().putString("prefCurrency", "2").putBoolean("hasNotifications", true)
                .putLong("app_date_rating", -1L).putInt("n", 7).putFloat("f", 1.5f)
                .putStringSet("s", new HashSet<>(Arrays.asList("a", "b"))).commit();
        String file = new File(ctx.getFilesDir(), "shared_pref.shpr").getPath();
        assertTrue(MaintenanceUtils.exportPreferences(ctx, file));

        // Changing one value and adding a key before importing shows that the import replaces the
        // current content: "later" is gone (6 entries) and prefCurrency is back to "2".
        prefs.edit().clear().putString("prefCurrency", "1").putString("later", "x").commit();
        assertTrue(MaintenanceUtils.importPreferences(ctx, file));

        Map<String, ?> all = prefs.getAll();
        assertEquals(6, all.size()); // the backup's settings, nothing else
        assertEquals("2", all.get("prefCurrency"));
        assertEquals(Boolean.TRUE, all.get("hasNotifications"));
        assertEquals(-1L, all.get("app_date_rating"));
        assertEquals(7, all.get("n"));
        assertEquals(1.5f, all.get("f"));
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), all.get("s"));
        // A file that does not exist makes the import return false rather than throw.
        assertFalse(MaintenanceUtils.importPreferences(ctx, file + ".missing"));
    }
}
