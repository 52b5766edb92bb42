package com.telnonor.carmaintenance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers shared by the whole app: preferences, dates, encoded periods, files and dialogs.
 */
public class MaintenanceUtils {

    public interface ConfirmListener {
        void onConfirm(boolean confirmed);
    }

    /**
     * Calendar fields of the period units, in the order of the recurring_event_array2 entries:
     * days, weeks, months, years.
     */
    static final int[] periodFields = {Calendar.DAY_OF_YEAR, Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR};

    // ---------------------------------------------------------------- preferences

    static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getPrefString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void putStringPref(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static long getLongFromStringPref(Context context, String key, long defaultValue) {
        String value = getPrefString(context, key);
        try {
            return value != null ? Long.parseLong(value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static boolean getBooleanPref(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBooleanPref(SharedPreferences preferences, String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static void putLongPref(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static long getLongPref(Context context, String key) {
        return prefs(context).getLong(key, -1L);
    }

    // The purchase flags are kept apart from the settings, so a backup of the settings leaves them out.
    static SharedPreferences storedPrefs(Context context) {
        return context.getSharedPreferences("stored_values", Context.MODE_PRIVATE);
    }

    public static void putStoredBoolean(Context context, String key, boolean value) {
        storedPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getStoredBoolean(Context context, String key, boolean defaultValue) {
        return storedPrefs(context).getBoolean(key, defaultValue);
    }

    public static void putStoredDate(Context context, String key, Date value) {
        storedPrefs(context).edit().putLong(key, value.getTime()).apply();
    }

    public static Date getStoredDate(Context context, String key, Date defaultValue) {
        SharedPreferences stored = storedPrefs(context);
        return stored.contains(key) ? new Date(stored.getLong(key, 0)) : defaultValue;
    }

    /**
     * Makes sure the installation id exists. Returns true when it was created now: the first
     * start after installing.
     */
    public static boolean ensureInstallationId(Context context) {
        boolean firstStart = !new File(context.getFilesDir(), "INSTALLATION").exists();
        InstallationId.getInstallationId(context);
        return firstStart;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    // ---------------------------------------------------------------- dates

    public static Date addDays(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_YEAR, days);
        return c.getTime();
    }

    static Calendar startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Midnight of the first day of the current week. */
    public static Date startOfWeek() {
        Calendar c = startOfDay(new Date());
        while (c.get(Calendar.DAY_OF_WEEK) != c.getFirstDayOfWeek()) {
            c.add(Calendar.DAY_OF_YEAR, -1);
        }
        return c.getTime();
    }

    /** Midnight of the first day of the month that lies monthOffset months from the current one. */
    public static Date startOfMonthOffset(int monthOffset) {
        Calendar c = startOfDay(new Date());
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, monthOffset);
        return c.getTime();
    }

    public static Date startOfLastMonth() {
        return startOfMonthOffset(-1);
    }

    /** The last millisecond of the previous month. */
    public static Date endOfPreviousMonth() {
        return new Date(startOfMonthOffset(0).getTime() - 1);
    }

    /**
     * Splits [from, to] into calendar weeks (or months): the first piece starts at from, the last
     * ends at to, each other ends one millisecond before the next one starts.
     */
    public static List<Pair<Date, Date>> splitIntoWeeks(Date from, Date to) {
        return splitPeriods(from, to, Calendar.WEEK_OF_YEAR);
    }

    public static List<Pair<Date, Date>> splitIntoMonths(Date from, Date to) {
        return splitPeriods(from, to, Calendar.MONTH);
    }

    static List<Pair<Date, Date>> splitPeriods(Date from, Date to, int field) {
        List<Pair<Date, Date>> periods = new ArrayList<Pair<Date, Date>>();
        Calendar next = startOfDay(from);
        if (field == Calendar.MONTH) {
            next.set(Calendar.DAY_OF_MONTH, 1);
        } else {
            while (next.get(Calendar.DAY_OF_WEEK) != next.getFirstDayOfWeek()) {
                next.add(Calendar.DAY_OF_YEAR, -1);
            }
        }
        Date start = from;
        while (!start.after(to)) {
            next.add(field, 1);
            Date end = new Date(Math.min(next.getTimeInMillis() - 1, to.getTime()));
            periods.add(Pair.create(start, end));
            start = next.getTime();
        }
        return periods;
    }

    public static String formatMonthDay(Date date) {
        return new SimpleDateFormat("MMM dd, yyyy").format(date);
    }

    public static String formatYearMonthDay(Calendar calendar) {
        return formatIsoDate(calendar.getTime());
    }

    public static String formatDateRange(Date from, Date to) {
        return formatMonthDay(from) + " - " + formatMonthDay(to);
    }

    public static String formatMediumDate(Date date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    public static String formatDate(Date date) {
        return DateFormat.getDateInstance(DateFormat.SHORT).format(date);
    }

    public static String formatIsoDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public static String formatFileTimestamp(Date date) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss").format(date);
    }

    // ---------------------------------------------------------------- encoded periods

    /** Packs a period: the unit (index in recurring_event_array2) in the high bits, the count in the low 16. */
    public static long packInts(int type, int count) {
        return ((long) type << 16) | count;
    }

    /** values[0] gets the unit, values[1] the count. */
    public static void unpackInts(long code, int[] values) {
        values[0] = (int) (code >> 16);
        values[1] = (int) (code & 0xFFFF);
    }

    /**
     * Subtracts the encoded period from millis; a negative code adds it instead. Example: the code
     * of "2 months" applied to 15 March gives 15 January, its negative gives 15 May.
     */
    public static long addEncodedPeriod(long code, long millis) {
        int[] values = new int[2];
        unpackInts(Math.abs(code), values);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.add(periodFields[values[0]], code < 0 ? values[1] : -values[1]);
        return c.getTimeInMillis();
    }

    // ---------------------------------------------------------------- text

    /** Two decimals, no grouping and '.' as separator, so Float.parseFloat reads it back. */
    public static String formatNumber(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /** "Plus version (Car Maintenance)" gives "Plus version". */
    public static String stripTrailingParens(String text) {
        return text.replaceAll("\\s*\\([^()]*\\)\\s*$", "");
    }

    // ---------------------------------------------------------------- files

    public static boolean copyFile(String source, String destination) {
        try {
            InputStream in = new FileInputStream(source);
            OutputStream out = new FileOutputStream(destination);
            try {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                in.close();
                out.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Closes a stream that a failed write or copy left open; null and a failing close are passed over. */
    public static void closeQuietly(java.io.Closeable stream) {
        try {
            if (stream != null) stream.close();
        } catch (java.io.IOException e) {
            // the caller already reports the failure that left it open
        }
    }

    /** True when the file is gone afterwards. */
    public static boolean deleteFile(String path) {
        File f = new File(path);
        return !f.exists() || f.delete();
    }

    public static String fileNameOf(String path) {
        return path != null ? new File(path).getName() : "";
    }

    public static boolean ensureDirectory(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Creates the folder at this path under the external storage root. */
    public static boolean createExternalDir(String relativePath) {
        return ensureDirectory(new File(Environment.getExternalStorageDirectory(), relativePath).getPath());
    }

    /** Deletes everything inside the folder, keeping the folder. */
    public static void clearDirectory(String path) {
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    clearDirectory(f.getPath());
                }
                f.delete();
            }
        }
    }

    /** Leaves an empty folder at the path. */
    public static boolean resetDirectory(String path) {
        clearDirectory(path);
        return ensureDirectory(path);
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            return false;
        }
    }

    /** Writes every entry of the default SharedPreferences, with its type, to the file. */
    public static boolean exportPreferences(Context context, String path) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
            try {
                out.writeObject(new HashMap<String, Object>(prefs(context).getAll()));
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Replaces the default SharedPreferences with the entries that exportPreferences wrote. */
    @SuppressWarnings("unchecked")
    public static boolean importPreferences(Context context, String path) {
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
            Map<String, Object> entries;
            try {
                entries = (Map<String, Object>) in.readObject();
            } finally {
                in.close();
            }
            SharedPreferences.Editor editor = prefs(context).edit().clear();
            for (Map.Entry<String, Object> e : entries.entrySet()) {
                Object v = e.getValue();
                if (v instanceof Boolean) editor.putBoolean(e.getKey(), (Boolean) v);
                else if (v instanceof Integer) editor.putInt(e.getKey(), (Integer) v);
                else if (v instanceof Long) editor.putLong(e.getKey(), (Long) v);
                else if (v instanceof Float) editor.putFloat(e.getKey(), (Float) v);
                else if (v instanceof String) editor.putString(e.getKey(), (String) v);
                else if (v instanceof Set) editor.putStringSet(e.getKey(), (Set<String>) v);
            }
            return editor.commit();
        } catch (Exception e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- dialogs

    public static void showConfirmDialog(int messageRes, final ConfirmListener listener, Context context) {
        new AlertDialog.Builder(context)
                .setMessage(messageRes)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm(true);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm(false);
                    }
                })
                .show();
    }
}
