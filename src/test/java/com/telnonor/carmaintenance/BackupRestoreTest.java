/*
 * Exercises backup and restore end to end through the drawer. startPlus owns the plus product
 * before the app starts. backup answers the confirm dialog and returns the single folder created
 * under drive/CarMaintenance. restore goes through the Drive folder picker activity and feeds the
 * picker's result back to MainNewActivity. Tests then compare the database, the shared preferences
 * and the images folder with what was there at backup time.
 */
package com.telnonor.carmaintenance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.google.android.gms.drive.DrivePickerActivity;
import com.telnonor.carmaintenance.dao.Expense;
import com.telnonor.carmaintenance.dao.ExpenseCategory;
import com.telnonor.carmaintenance.dao.PaymentInfo;
import com.telnonor.carmaintenance.dao.VehicleInfo;
import com.telnonor.iab.OwnedSkus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

/** Backup to and restore from the local Drive replacement, for a plus user only. */
public class BackupRestoreTest extends AppTestBase {
    MainNewActivity main;
    File drive;

    @Before
    public void oneExternalStorage() {
        // AppConfig's folders were fixed when it loaded; the restore writes under Environment's.
        ShadowEnvironment.setExternalStorageDirectory(new File(AppConfig.appDir).getParentFile().toPath());
        // Files under appDir outlive a single test, so the directory is emptied before each one.
        MaintenanceUtils.clearDirectory(AppConfig.appDir);
    }

    @After
    public void emptyTheStore() {
        // Owned products are static state that AppTestBase does not reset, so a plus purchase
        // would otherwise carry into the next test.
        OwnedSkus.clear();
    }

    void startPlus() {
        // Owned before startMain; the assertion after start-up checks that plus mode was switched
        // on.
        OwnedSkus.own("version_plus");
        main = startMain();
        assertTrue(AppConfig.plusMode);
        drive = new File(main.getFilesDir(), "drive");
    }

    void choose(int entry, int title) {
        ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // The position is the drawer entry; the title check confirms the tap opened the intended
        // section rather than being ignored.
        drawer.performItemClick(null, entry, entry);
        idle();
        assertEquals(main.getString(title), main.getSupportActionBar().getTitle().toString());
    }

    Fragment section() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    void addExpense(String note) {
        DbUtils.insertExpense(new Expense(null, note, new Date(), null, 0L, 0, 10f,
                DbUtils.getAll(VehicleInfo.class, true).get(0).getId(),
                DbUtils.getAll(ExpenseCategory.class, true).get(0).getId(),
                DbUtils.getAll(PaymentInfo.class, true).get(0).getId(), null));
    }

    /** Backup from the drawer, answering the confirm; answers the new backups_ folder on Drive. */
    File backup(boolean confirm) {
        choose(4, R.string.backup);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.start_backup), shadowOf(dialog).getMessage().toString());
        // A negative answer creates no folder, which
        // backupPutsDatabaseAndSettingsInANewFolderOnDriveAlsoWithoutPhotos checks through a null
        // return.
        dialog.getButton(confirm ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(section() instanceof MainFragment);
        // Null both when the folder is missing and when it holds more than one backup, so each
        // test expects at most one.
        File[] backups = new File(drive, "CarMaintenance").listFiles();
        return backups != null && backups.length == 1 ? backups[0] : null;
    }

    /** Restore from the drawer, picking the folder with this path in the Drive picker. */
    void restore(String folder) throws Exception {
        choose(5, R.string.restore);
        section().getView().findViewById(R.id.btnPickGoogleFolder).performClick();
        ShadowActivity.IntentSenderRequest request = shadowOf(main).getLastIntentSenderRequest();
        // The restore screen's folder button must have launched the picker through an IntentSender
        // with this request code; sending it records the picker's intent.
        assertEquals(21, request.requestCode);
        request.send();
        Intent pick = shadowOf(main.getApplication()).getNextStartedActivity();
        DrivePickerActivity picker = start(DrivePickerActivity.class, pick);
        ListView folders = picker.getListView();
        int row = 0;
        while (!folders.getItemAtPosition(row).equals(folder)) row++;
        folders.performItemClick(null, row, row);
        // The picker's result is handed to the main activity directly, as the system would return
        // it for the request.
        main.onActivityResult(request.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(main);
    }

    @Test
    public void restoreOfABackupBringsBackItsExpensesSettingsAndPhotos() throws Exception {
        startPlus();
        for (String note : new String[] {"Oil", "Tyres", "Wash"}) addExpense(note);
        prefs().edit().putString("emailAddress4Reports", "me@example.com").commit();
        File photo = new File(AppConfig.imagesDir, "receipt1.jpg");
        MaintenanceUtils.ensureDirectory(AppConfig.imagesDir);
        Files.write(photo.toPath(), new byte[] {1, 2, 3});

        File backup = backup(true);
        assertEquals(main.getString(R.string.backup_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(backup, "receipt1.jpg").isFile());

        // Changes after the backup: one expense deleted, the report address overwritten and the
        // images folder removed, so the restore must undo all three.
        DbUtils.deleteExpense(DbUtils.getAll(Expense.class, true).get(0).getId());
        prefs().edit().putString("emailAddress4Reports", "other@example.com").commit();
        MaintenanceUtils.clearDirectory(AppConfig.imagesDir);
        new File(AppConfig.imagesDir).delete();
        assertEquals(2, DbUtils.countExpenses());

        restore("CarMaintenance/" + backup.getName());
        assertEquals(main.getString(R.string.files_restored_locally), ShadowToast.getTextOfLatestToast());
        assertTrue(section() instanceof MainFragment);
        assertEquals(3, DbUtils.countExpenses());
        ListView homeExpenses = ((VExpenseListFragment) section().getChildFragmentManager()
                .findFragmentById(R.id.homeExpenses)).getListView();
        // The home list must show the restored rows too, not only the database.
        assertEquals(3, homeExpenses.getAdapter().getCount());
        assertEquals("me@example.com", prefs().getString("emailAddress4Reports", null));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(photo.toPath()));
    }

    @Test
    public void backupPutsDatabaseAndSettingsInANewFolderOnDriveAlsoWithoutPhotos() throws Exception {
        startPlus();
        assertNull(backup(false));
        assertFalse(new File(drive, "CarMaintenance").exists());

        File backup = backup(true);
        // No photo was taken, so the images folder was never created, yet the backup still
        // succeeds with just the database and settings.
        assertFalse(new File(AppConfig.imagesDir).exists());
        assertEquals(main.getString(R.string.backup_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(backup.getName(), backup.getName().matches("backups_\\d{8}_\\d{6}"));
        String[] files = backup.list();
        Arrays.sort(files);
        assertArrayEquals(new String[] {"db.bak", "shared_pref.shpr"}, files);
        // The first 15 bytes of an SQLite database file spell its format header, which shows
        // db.bak is a copy of the database file.
        byte[] header = Arrays.copyOf(Files.readAllBytes(new File(backup, "db.bak").toPath()), 15);
        assertEquals("SQLite format 3", new String(header, "US-ASCII"));
    }

    @Test
    public void restoreOfAFolderHoldingNoBackupKeepsTheData() throws Exception {
        startPlus();
        addExpense("Oil");
        assertNotNull(backup(true));
        // Picking the parent CarMaintenance folder instead of a backups_ folder leaves the one
        // expense and the two vehicles as they were.
        restore("CarMaintenance");
        assertEquals(1, DbUtils.countExpenses());
        assertEquals(2, DbUtils.countEntities(VehicleInfo.class));
    }

    @Test
    public void unpaidUserCannotOpenBackupOrRestore() {
        main = startMain();
        // the drawer greys both entries (HomeVehiclesTest); a tap that gets through opens no Drive screen
        ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        for (int entry : new int[] {4, 5}) {
            drawer.performItemClick(null, entry, entry);
            idle();
            // Whatever section the tap opens, it must not be the Drive screen.
            assertFalse(String.valueOf(section()), section() instanceof GoogleDriveFragment);
        }
        // No backup confirmation dialog appeared either.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
