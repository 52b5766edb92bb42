/*
 * Holds app-wide constants: storage paths under one folder on external storage, feature flags, and
 * lookup tables that other classes index by small integer codes. The status and unit tables are
 * parallel arrays, so statusNames[i] goes with statusIcons[i], and unitNames, unitNamesShort and
 * unitIcons share the unit codes 0 time, 1 kms, 2 miles, 3 engine hours. Localized strings are
 * read once from App.getAppContext() when the class is first loaded, so that context must be
 * available before any field here is touched, and the text is not re-read afterwards.
 */
package com.telnonor.carmaintenance;

import android.os.Environment;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Date;

public class AppConfig {
    /**
     * Every directory path ends with a slash, so callers can append a file name directly, and each
     * subfolder sits under this one root.
     */
    public static final String appDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CarMaintenance/";
    public static final String reportsDir = appDir + "reports/";
    public static final String backupDir = appDir + "backup/";
    public static final String restoreDir = appDir + "restore/";
    public static final String imagesDir = appDir + "images/";
    public static final String tempDir = appDir + "temp/";
    /**
     * Drive backups use the same path as local backups.
     */
    public static final String driveFolder = backupDir;
    /**
     * Unlike the final flags below, plusMode and adsEnabled are not final and can be changed at
     * run time.
     */
    public static boolean plusMode = false;
    public static final boolean testingMode = false;
    public static final boolean DEBUG = false;
    public static boolean adsEnabled = false;

    /**
     * Built with the deprecated Date(year, month, day) constructor, whose year counts from 1900
     * and whose month counts from zero; it also serves as the default purchase date.
     */
    public static final Date minDate = new Date(100, 1, 1);
    public static final Date defaultPurchaseDate = minDate;

    /**
     * Indexed by maintenance state: 0 new, 1 in progress, 2 notification, 3 overdue, 4 closed,
     * matching the STATUS_ constants in MaintenanceListAdapter, so statusIcons must keep the same
     * length and order.
     */
    public static final String[] statusNames = {App.getAppContext().getString(R.string.st_new), App.getAppContext().getString(R.string.st_in_progress), App.getAppContext().getString(R.string.st_notification), App.getAppContext().getString(R.string.st_overdue), App.getAppContext().getString(R.string.st_closed)};
    public static final int[] statusIcons = {R.drawable.ic_clock, R.drawable.ic_clock, R.drawable.ic_info_yellow_24dp, R.drawable.ic_report_problem_red_24dp, R.drawable.ic_done_black_24dp};

    /**
     * Indexed by unit code. MaintenanceListAdapter looks up unitNamesShort and unitIcons with
     * Maintenance.getBasedOn(), so all three arrays must keep four entries in the same order;
     * unitIcons uses the highway icon for both kms and miles.
     */
    public static final String[] unitNames = {App.getAppContext().getString(R.string.var_time), App.getAppContext().getString(R.string.var_kms), App.getAppContext().getString(R.string.var_miles), App.getAppContext().getString(R.string.var_engine_hours)};
    public static final String[] unitNamesShort = {App.getAppContext().getString(R.string.var_time), App.getAppContext().getString(R.string.var_kms), App.getAppContext().getString(R.string.var_miles), App.getAppContext().getString(R.string.var_engine_hours_short)};
    public static final int[] unitIcons = {R.drawable.ic_calendar, R.drawable.ic_highway, R.drawable.ic_highway, R.drawable.ic_engine};
    public static final int unitCount = unitNames.length;
    /**
     * Reading names by basedOn, as the reading spinner lists them.
     */
    public static final String[] variableNames = App.getAppContext().getResources().getStringArray(R.array.activity_variable_arrays);

    /**
     * Pairs each unit code with its full name; the Long keys 0 to 3 must match the array indexes
     * above.
     */
    public static final ArrayList<Pair<Long, String>> unitOptions = new ArrayList<Pair<Long, String>>() {
        {
            add(new Pair<Long, String>(0L, unitNames[0]));
            add(new Pair<Long, String>(1L, unitNames[1]));
            add(new Pair<Long, String>(2L, unitNames[2]));
            add(new Pair<Long, String>(3L, unitNames[3]));
        }
    };

    /**
     * Preference keys per unit, listed in the order kms, miles, engine hours, time rather than in
     * unit-code order.
     */
    static final String notificationKeys[] = {"notifications-kms", "notifications-miles", "notifications-eng-hours", "notifications-time"};
    static final String overdueKeys[] = {"overdues-kms", "overdues-miles", "overdues-hours", "overdues-eng-hours", "overdues-time"};

    public static final String []productIds = new String[] { "version_plus", "photo_receipt" };

    /**
     * Menu labels in display order, also resolved once when the class loads.
     */
    public static String []menuTitles = new String[] { App.getAppContext().getResources().getString(R.string.app_name),
            App.getAppContext().getResources().getString(R.string.payment_info),
            App.getAppContext().getResources().getString(R.string.vehicles),
            App.getAppContext().getResources().getString(R.string.reports),
            App.getAppContext().getResources().getString(R.string.backup),
            App.getAppContext().getResources().getString(R.string.restore),
            App.getAppContext().getResources().getString(R.string.feedback),
            App.getAppContext().getResources().getString(R.string.upgrade) };

    /**
     * Row i holds the width and height for screenSizeOptions entry i, so both lists must keep the
     * same order.
     */
    public static int screenSizes[][] = new int[][] { {1920, 1080}, {1400, 900}, {1024, 768}, {640, 480}};

    public static final ArrayList<android.support.v4.util.Pair<Long, String>> screenSizeOptions = new ArrayList<android.support.v4.util.Pair<Long, String>>() {
        {
            add(android.support.v4.util.Pair.create(0L, "1920 x 1080"));
            add(android.support.v4.util.Pair.create(1L, "1400 x 900"));
            add(android.support.v4.util.Pair.create(2L, "1024 x 768"));
            add(android.support.v4.util.Pair.create(3L, "640 x 480"));
        }
    };

    public static String admobAppId = "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX";
}
