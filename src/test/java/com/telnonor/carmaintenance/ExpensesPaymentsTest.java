/*
 * Drives the expense and payment screens as a user would. Helpers open forms from the main
 * activity's menu or list, start each requested activity from the intent it was sent, type into
 * fields, press buttons and return the result to the main activity. List rows are then read back
 * as joined texts. The request field links next and back: back delivers the result for the screen
 * that next started last. Tests cover the home expense list, editing and deleting, the form's save
 * checks and free limit, recurring expenses filled in by UpdateMaintenanceService, receipt photos
 * behind a purchase, and the payment method list with its limits.
 */
package com.telnonor.carmaintenance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.database.Cursor;
import android.graphics.*;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.*;

import com.telnonor.carmaintenance.dao.Expense;
import com.telnonor.carmaintenance.dao.PaymentInfo;
import com.telnonor.iab.OwnedSkus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.*;

public class ExpensesPaymentsTest extends AppTestBase {
    MainNewActivity main;
    Intent request;

    /**
     * The home section hosts the expense list as a child fragment, so the lookup goes through the
     * container fragment's own manager.
     */
    ListView expenseList() {
        return ((VExpenseListFragment) main.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().findFragmentById(R.id.homeExpenses)).getListView();
    }

    /** Starts, as the system would, the screen that the given one started last. */
    <T extends Activity> T next(Activity from, Class<T> cls) {
        // Takes the intent the given activity started last and removes it from the queue; the
        // class check fails the test when a different screen was requested.
        request = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), request.getComponent().getClassName());
        return start(cls, request);
    }

    void back(Activity screen) {
        // A form that stayed open, for example after a refused save, must not be sent back.
        assertTrue(screen.isFinishing());
        // The result always goes to main, so back fits only forms started from main.
        shadowOf(main).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    VExpenseDetailActivity newExpense() {
        // Starts the app only on first use, so several expenses share one main activity.
        if (main == null) main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_new);
        return next(main, VExpenseDetailActivity.class);
    }

    VExpenseDetailActivity openExpense(int row) {
        expenseList().performItemClick(null, row, row);
        return next(main, VExpenseDetailActivity.class);
    }

    static void text(Activity a, int id, String text) { ((TextView) a.findViewById(id)).setText(text); }

    static String textOf(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    static void fill(Activity form, String value, String note) {
        text(form, R.id.txtExpenseValue, value);
        text(form, R.id.txtExpenseNote, note);
    }

    static void click(Activity a, int id) { a.findViewById(id).performClick(); idle(); }

    static String toast() { return ShadowToast.getTextOfLatestToast(); }

    void addExpense(int vehicle, String value, String note) {
        VExpenseDetailActivity form = newExpense();
        ((Spinner) form.findViewById(R.id.spinnerVehicles)).setSelection(vehicle);
        fill(form, value, note);
        click(form, R.id.btnOK);
        back(form);
    }

    static void pickDate(Activity a, Calendar c) {
        click(a, R.id.btnPickDate);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, as updateDate also expects, so the values pass through
        // unchanged.
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Drawer entry 1. */
    ListView payments() {
        // Starts a new main activity on each call and opens the payment methods section.
        main = startMain();
        ((ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView()).performItemClick(null, 1, 1);
        idle();
        return ((PaymentInfoListFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).getListView();
    }

    @Test
    public void expensesOfTwoVehiclesShowOnHomeWithTheirNotes() {
        addExpense(0, "40", "Oil change");
        addExpense(1, "12.5", "Car wash");
        List<Expense> saved = DbUtils.getAll(Expense.class, true); // dated when each form opened: today, or yesterday near midnight
        // Both vehicles' expenses appear together, the first saved first, each with category Misc.
        // and its vehicle's make, model and plate.
        assertEquals(Arrays.asList(MaintenanceUtils.formatMonthDay(saved.get(0).getDate()) + "|40.00 $|Oil change|Misc.|ford focus - LP-1234",
                MaintenanceUtils.formatMonthDay(saved.get(1).getDate()) + "|12.50 $|Car wash|Misc.|audi a3 - LP-5678"), rows(expenseList()));
    }

    @Test
    public void editedValueShowsAndDeletedOneIsGone() {
        addExpense(0, "40", "Oil change");
        addExpense(1, "9", "Parking");
        VExpenseDetailActivity form = openExpense(0);
        assertEquals("40.00", textOf(form, R.id.txtExpenseValue));
        text(form, R.id.txtExpenseValue, "55");
        click(form, R.id.btnOK);
        Intent result = shadowOf(form).getResultIntent(); // what MaintenanceDetailActivity reads
        // The result extras carry the operation code and the saved id; a delete reports its own
        // code the same way below.
        assertEquals(10, result.getIntExtra("operation_id", -1));
        assertEquals((long) DbUtils.getAll(Expense.class, true).get(0).getId(), result.getLongExtra("item_id", -1));
        back(form);
        // Back in main, the home row shows the new value in place of 40.
        assertTrue(rows(expenseList()).get(0).contains("|55.00 $|Oil change|"));

        form = openExpense(1);
        click(form, R.id.btnDelete);
        assertEquals(12, shadowOf(form).getResultIntent().getIntExtra("operation_id", -1));
        back(form);
        assertEquals(1, rows(expenseList()).size());
        assertTrue(rows(expenseList()).get(0).contains("|55.00 $|Oil change|"));
    }

    @Test
    public void saveChecksAnswerWithTheirMessagesAndFreeLimitHolds() {
        VExpenseDetailActivity form = newExpense();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        // The checks run in turn: each following step corrects the field the previous message
        // named, starting with a date one day ahead.
        pickDate(form, day);
        fill(form, "10", "Toll");
        click(form, R.id.btnOK);
        assertEquals(form.getString(R.string.expense_future), toast());

        pickDate(form, Calendar.getInstance());
        text(form, R.id.txtExpenseValue, "0");
        click(form, R.id.btnOK);
        // Zero is refused, with the value 0 formatted into the message.
        assertEquals(String.format(form.getString(R.string.negative_value_expense), 0f), toast());
        text(form, R.id.txtExpenseValue, "");
        click(form, R.id.btnOK);
        assertEquals(form.getString(R.string.invalid_expense), toast());

        fill(form, "10", "");
        click(form, R.id.btnOK);
        assertEquals(form.getString(R.string.empty_note), toast());

        text(form, R.id.txtExpenseNote, "Toll");
        click(form, R.id.rbRecurringEvent);
        click(form, R.id.btnOK);
        assertEquals(form.getString(R.string.empty_repeat_value), toast());
        // None of the refused attempts stored anything.
        assertEquals(0, DbUtils.countExpenses());

        for (int i = 0; i < 100; i++) { // the free version's limit
            DbUtils.insertExpense(new Expense(null, "n", new Date(), null, 0L, 0x4000, 1f, 1L, 1L, 1L, null));
        }
        click(form, R.id.btnOK);
        // Though the repeat value is still empty, the message now is the limit one, no 101st
        // expense is stored and the form stays open.
        assertEquals(String.format(form.getString(R.string.free_version_expenses), 100L), toast());
        assertEquals(100, DbUtils.countExpenses());
        assertFalse(form.isFinishing());
    }

    @Test
    public void monthlyExpenseTwoMonthsBackGetsItsOccurrencesFromTheService() {
        VExpenseDetailActivity form = newExpense();
        Calendar date = Calendar.getInstance();
        date.add(Calendar.MONTH, -2);
        pickDate(form, date);
        fill(form, "30", "Insurance");
        click(form, R.id.rbRecurringEvent);
        text(form, R.id.cycleValueExpense, "1");
        ((Spinner) form.findViewById(R.id.spinnerPaymentRecurring)).setSelection(2); // months
        click(form, R.id.btnOK);
        back(form);
        assertEquals(1, rows(expenseList()).size());

        // Running the service's work directly adds the missed occurrences: from a start two months
        // back that makes three rows.
        Robolectric.buildService(UpdateMaintenanceService.class).create().get().onHandleIntent(new Intent());
        idle();
        List<String> rows = rows(expenseList());
        assertEquals(3, rows.size());
        for (String row : rows) {
            // Rows run in date order, the first on the picked day and each next one a month later.
            assertTrue(row, row.startsWith(MaintenanceUtils.formatMonthDay(date.getTime()) + "|30.00 $|Insurance"));
            date.add(Calendar.MONTH, 1);
        }

        // the recurring row is the latest one: a new note saved on it brings back no past occurrence
        VExpenseDetailActivity edit = openExpense(2);
        // The third row opens as the recurring one.
        assertTrue(((RadioButton) edit.findViewById(R.id.rbRecurringEvent)).isChecked());
        text(edit, R.id.txtExpenseNote, "Car insurance");
        click(edit, R.id.btnOK);
        back(edit);
        for (int run = 0; run < 2; run++) { // the next start's run, then the daily alarm's
            Robolectric.buildService(UpdateMaintenanceService.class).create().get().onHandleIntent(new Intent());
        }
        idle();
        rows = rows(expenseList());
        assertEquals(3, rows.size());
        // Earlier occurrences keep the old note, only the edited recurring row carries the new
        // one, and neither run adds a row.
        assertTrue(rows.get(1), rows.get(1).contains("|Insurance"));
        assertTrue(rows.get(2), rows.get(2).contains("|Car insurance"));
    }

    @Test
    public void receiptPhotoOnlyWithItsPurchase() throws Exception {
        // Without the receipt purchase the form has no receipt image view at all.
        assertNull(newExpense().findViewById(R.id.imgReceipt));
        OwnedSkus.own("photo_receipt");
        try {
            // The running activities are closed and the app started again after the product is
            // owned.
            destroyActivities();
            main = startMain();
            PackageManager pm = main.getPackageManager();
            shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true); // a device with a camera app
            ResolveInfo camera = new ResolveInfo();
            (camera.activityInfo = new ActivityInfo()).packageName = camera.activityInfo.name = "camera";
            shadowOf(pm).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
            // Registered under the media authority so the platform's call about the camera's
            // output reaches MediaScanner.
            Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
            PreferenceManager.getDefaultSharedPreferences(main).edit()
                    .putString("prefImageSizes", "3").putBoolean("prefIsGrayReceipt", true).commit();

            VExpenseDetailActivity form = newExpense();
            click(form, R.id.btnTakeSnapshot);
            Intent shot = shadowOf(form).getNextStartedActivity();
            // The capture intent names the output file, which must lie in the images directory.
            File photo = new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            assertEquals(new File(AppConfig.imagesDir), photo.getParentFile());
            try (FileOutputStream out = new FileOutputStream(photo)) { // the camera's picture
                // A 2000 x 1500 picture is written where the camera would put it, and the form is
                // then told the capture succeeded.
                Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            shadowOf(form).receiveResult(shot, Activity.RESULT_OK, null);
            idle();
            Bitmap saved = BitmapFactory.decodeFile(photo.getPath()); // sampled down towards 640 x 480
            // Both sides must end well below the 2000 x 1500 that was written.
            assertTrue(saved.getWidth() <= 1000 && saved.getHeight() <= 500);
            fill(form, "8", "Fuel");
            click(form, R.id.btnOK);
            back(form);
            // The expense stores the photo's full path.
            assertEquals(photo.getPath(), DbUtils.getAll(Expense.class, true).get(0).getImagePath());
            shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, false); // the same receipt on a device without a camera
            // The stored receipt still displays when the device reports no camera.
            assertNotNull(((ImageView) openExpense(0).findViewById(R.id.imgReceipt)).getDrawable());
            shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);

            form = openExpense(0);
            click(form, R.id.imgReceipt);
            assertEquals(Uri.fromFile(photo), shadowOf(form).getNextStartedActivity().getData()); // ACTION_VIEW
            click(form, R.id.btnDeleteShot);
            // Deleting the shot removes the file itself.
            assertFalse(photo.exists());
        } finally {
            // Owned products are static, so they are cleared even when an assertion fails.
            OwnedSkus.clear();
        }
    }

    @Test
    public void paymentMethodsListedAndCurrencyChangeKeepsNameAndExpiry() {
        ListView list = payments();
        // Two methods exist before any are added, each shown as name, currency symbol and expiry.
        assertEquals(Arrays.asList("cash USD|$|2020-02-01", "cash CAD|C$|2020-02-01"), rows(list));
        list.performItemClick(null, 0, 0);
        PaymentDetailActivity detail = next(main, PaymentDetailActivity.class);
        ((Spinner) detail.findViewById(R.id.spinnerCurrency)).setSelection(1);
        click(detail, R.id.btnOK);
        back(detail);
        // Only the symbol changes; the name and the expiry stay as they were.
        assertEquals("cash USD|C$|2020-02-01", rows(list).get(0));
    }

    @Test
    public void addLimitedToTwoUnpaidDeleteTakesExpensesLastStaysNewNameMustBeNew() {
        ListView list = payments();
        shadowOf(main).clickMenuItem(R.id.action_new);
        PaymentDetailActivity detail = next(main, PaymentDetailActivity.class);
        text(detail, R.id.txtPaymentName, "Visa");
        click(detail, R.id.btnOK);
        // A third method is refused without plus, and none is stored.
        assertEquals("Free version is limited to 2 payment categories", toast());
        assertEquals(2, DbUtils.countEntities(PaymentInfo.class));

        // An expense paid with id 2; after the method in row 1 is deleted with confirmation, no
        // expense remains.
        DbUtils.insertExpense(new Expense(null, "Toll", new Date(), null, 0L, 0x4000, 5f, 1L, 1L, 2L, null));
        list.performItemClick(null, 1, 1);
        detail = next(main, PaymentDetailActivity.class);
        click(detail, R.id.btnDelete);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().contains("delete all expenses"));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        back(detail);
        assertEquals(Arrays.asList("cash USD|$|2020-02-01"), rows(list));
        assertEquals(0, DbUtils.countExpenses());

        list.performItemClick(null, 0, 0);
        detail = next(main, PaymentDetailActivity.class);
        click(detail, R.id.btnDelete);
        // The one remaining method cannot be deleted.
        assertEquals(detail.getString(R.string.cannot_delete_last_payment_info), toast());

        shadowOf(main).clickMenuItem(R.id.action_new);
        detail = next(main, PaymentDetailActivity.class);
        text(detail, R.id.txtPaymentName, "cash USD");
        click(detail, R.id.btnOK);
        // A name equal to an existing method's is refused.
        assertEquals("Payment Info cash USD duplicated !", toast());
        text(detail, R.id.txtPaymentName, "Visa");
        click(detail, R.id.btnOK);
        back(detail);
        Date expiry = DbUtils.getAll(PaymentInfo.class, true).get(1).getExpire(); // the day the form opened
        // The new method shows the $ symbol and an expiry on the day its form opened.
        assertEquals(Arrays.asList("cash USD|$|2020-02-01", "Visa|$|" + MaintenanceUtils.formatIsoDate(expiry)), rows(list));

        // a form opened for an id that no method has (one deleted meanwhile) saves nothing
        detail = start(PaymentDetailActivity.class, new Intent(main, PaymentDetailActivity.class).putExtra("id", 99L));
        text(detail, R.id.txtPaymentName, "Amex");
        click(detail, R.id.btnOK);
        assertEquals(detail.getString(R.string.item_not_initialized), toast());
        // The unknown id adds no row.
        assertEquals(2, DbUtils.countEntities(PaymentInfo.class));
    }

    @Test
    public void paymentListActivityListsAndOpensMethods() {
        startMain();
        PaymentInfoListActivity methods = start(PaymentInfoListActivity.class, null); // Up's target from the detail
        ListView list = ((PaymentInfoListFragment) methods.getSupportFragmentManager().findFragmentById(R.id.paymentinfo_list)).getListView();
        assertEquals(2, rows(list).size());
        list.performItemClick(null, 1, 1);
        PaymentDetailActivity detail = next(methods, PaymentDetailActivity.class);
        assertEquals("cash CAD", textOf(detail, R.id.txtPaymentName));
        shadowOf(methods).clickMenuItem(R.id.action_new);
        // The new item starts the detail without an id extra, read here with -1 as the default.
        assertEquals(-1L, shadowOf(methods).getNextStartedActivity().getLongExtra("id", -1L));
        assertNull("a single form opens", shadowOf(methods).getNextStartedActivity());
    }

    /** Stand-in of the device's media scanner, which the platform asks about a camera's file:// output. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Answers any call with a Bundle whose EXTRA_STREAM is a file uri for the argument's path;
         * the other methods return nothing.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
