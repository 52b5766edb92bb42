package com.telnonor.carmaintenance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telnonor.carmaintenance.dao.Expense;
import com.telnonor.carmaintenance.dao.PaymentInfo;
import com.telnonor.iab.IabHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class ExpensesPaymentsTest extends AppTestBase {
    MainNewActivity main;
    Intent request;

    Fragment section() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    VExpenseListFragment expenseList() {
        return (VExpenseListFragment) section().getChildFragmentManager().findFragmentById(R.id.homeExpenses);
    }

    /** The screen the activity started last, started as the system would. */
    <T extends Activity> T next(Activity from, Class<T> cls) {
        request = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), request.getComponent().getClassName());
        return start(cls, request);
    }

    /** Hands the finished screen's result to main, as the system does on return. */
    void back(Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    VExpenseDetailActivity newExpense() {
        if (main == null) main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_new);
        return next(main, VExpenseDetailActivity.class);
    }

    static void text(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    void addExpense(int vehicle, String value, String note) {
        VExpenseDetailActivity form = newExpense();
        ((Spinner) form.findViewById(R.id.spinnerVehicles)).setSelection(vehicle);
        text(form, R.id.txtExpenseValue, value);
        text(form, R.id.txtExpenseNote, note);
        click(form, R.id.btnOK);
        back(form);
    }

    static void pickDate(Activity a, Calendar c) {
        click(a, R.id.btnPickDate);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The texts of each row the list shows. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<>();
            StartAppTest.visibleText(list.getAdapter().getView(i, null, list), texts);
            rows.add(String.join("|", texts));
        }
        return rows;
    }

    PaymentInfoListFragment payments() {
        main = startMain();
        ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        drawer.performItemClick(null, 1, 1);
        idle();
        return (PaymentInfoListFragment) section();
    }

    VExpenseDetailActivity openExpense(int row) {
        ListView list = expenseList().getListView();
        list.performItemClick(null, row, row);
        return next(main, VExpenseDetailActivity.class);
    }

    @Test
    public void expensesOfTwoVehiclesShowOnHomeWithTheirNotes() {
        addExpense(0, "40", "Oil change");
        addExpense(1, "12.5", "Car wash");
        List<String> rows = rows(expenseList().getListView());
        assertEquals(2, rows.size());
        String today = MaintenanceUtils.formatMonthDay(new Date());
        assertEquals(today + "|40.00 $|Oil change|Misc.|ford focus - LP-1234", rows.get(0));
        assertTrue(rows.get(1), rows.get(1).contains("12.50 $|Car wash|Misc.|audi a3 - LP-5678"));
    }

    @Test
    public void editedValueShowsAndReturnsItsIdToTheCaller() {
        addExpense(0, "40", "Oil change");
        VExpenseDetailActivity form = openExpense(0);
        assertEquals("40.00", ((TextView) form.findViewById(R.id.txtExpenseValue)).getText().toString());
        text(form, R.id.txtExpenseValue, "55");
        click(form, R.id.btnOK);
        Intent result = shadowOf(form).getResultIntent();
        assertEquals(10, result.getIntExtra("operation_id", -1));
        assertEquals(DbUtils.getAll(Expense.class, true).get(0).getId().longValue(), result.getLongExtra("item_id", -1));
        back(form);
        assertEquals(1, DbUtils.countExpenses());
        assertTrue(rows(expenseList().getListView()).get(0).contains("55.00 $|Oil change"));
    }

    @Test
    public void deletedExpenseIsGone() {
        addExpense(0, "40", "Oil change");
        addExpense(1, "9", "Parking");
        VExpenseDetailActivity form = openExpense(0);
        click(form, R.id.btnDelete);
        assertEquals(12, shadowOf(form).getResultIntent().getIntExtra("operation_id", -1));
        back(form);
        List<String> rows = rows(expenseList().getListView());
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).contains("Parking"));
    }

    @Test
    public void saveChecksAnswerWithTheirMessages() {
        VExpenseDetailActivity form = newExpense();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(form, tomorrow);
        text(form, R.id.txtExpenseValue, "10");
        text(form, R.id.txtExpenseNote, "Toll");
        click(form, R.id.btnOK);
        assertEquals(form.getString(R.string.expense_future), ShadowToast.getTextOfLatestToast());
        pickDate(form, Calendar.getInstance());

        text(form, R.id.txtExpenseValue, "0");
        click(form, R.id.btnOK);
        assertEquals(String.format(form.getString(R.string.negative_value_expense), 0f), ShadowToast.getTextOfLatestToast());
        text(form, R.id.txtExpenseValue, "");
        click(form, R.id.btnOK);
        assertEquals(form.getString(R.string.invalid_expense), ShadowToast.getTextOfLatestToast());

        text(form, R.id.txtExpenseValue, "10");
        text(form, R.id.txtExpenseNote, "");
        click(form, R.id.btnOK);
        assertEquals(form.getString(R.string.empty_note), ShadowToast.getTextOfLatestToast());

        text(form, R.id.txtExpenseNote, "Toll");
        click(form, R.id.rbRecurringEvent);
        click(form, R.id.btnOK);
        assertEquals(form.getString(R.string.empty_repeat_value), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals(0, DbUtils.countExpenses());
    }

    @Test
    public void freeVersionKeepsAtMostHundredExpenses() {
        main = startMain();
        for (int i = 0; i < 100; i++) {
            DbUtils.insertExpense(new Expense(null, "n" + i, new Date(), null, 0L, 0x4000, 1f,
                    DbUtils.getFirstEntity(com.telnonor.carmaintenance.dao.VehicleInfo.class).getId(), 1L, 1L, null));
        }
        VExpenseDetailActivity form = newExpense();
        text(form, R.id.txtExpenseValue, "10");
        text(form, R.id.txtExpenseNote, "One more");
        click(form, R.id.btnOK);
        assertEquals(String.format(form.getString(R.string.free_version_expenses), 100L), ShadowToast.getTextOfLatestToast());
        assertEquals(100, DbUtils.countExpenses());
    }

    @Test
    public void monthlyExpenseTwoMonthsBackGetsItsOccurrencesFromTheService() {
        VExpenseDetailActivity form = newExpense();
        Calendar date = Calendar.getInstance();
        date.add(Calendar.MONTH, -2);
        pickDate(form, date);
        text(form, R.id.txtExpenseValue, "30");
        text(form, R.id.txtExpenseNote, "Insurance");
        click(form, R.id.rbRecurringEvent);
        text(form, R.id.cycleValueExpense, "1");
        ((Spinner) form.findViewById(R.id.spinnerPaymentRecurring)).setSelection(2); // months
        click(form, R.id.btnOK);
        back(form);
        assertEquals(1, expenseList().getListView().getAdapter().getCount());

        Robolectric.buildService(UpdateMaintenanceService.class).create().get().onHandleIntent(new Intent());
        idle();
        List<String> rows = rows(expenseList().getListView());
        assertEquals(3, rows.size());
        for (String row : rows) {
            assertTrue(row, row.startsWith(MaintenanceUtils.formatMonthDay(date.getTime()) + "|30.00 $|Insurance"));
            date.add(Calendar.MONTH, 1);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels, to see the grey
    public void receiptPhotoOnlyWithItsPurchase() throws Exception {
        assertNull(newExpense().findViewById(R.id.imgReceipt));
        Field f = IabHelper.class.getDeclaredField("ownedSkus");
        f.setAccessible(true);
        Set<String> owned = (Set<String>) f.get(null);
        owned.add("photo_receipt");
        try {
            destroyActivities();
            main = startMain();
            PackageManager pm = main.getPackageManager();
            shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
            ResolveInfo camera = new ResolveInfo();
            camera.activityInfo = new ActivityInfo();
            camera.activityInfo.packageName = camera.activityInfo.name = "camera";
            shadowOf(pm).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
            PreferenceManager.getDefaultSharedPreferences(main).edit()
                    .putString("prefImageSizes", "3").putBoolean("prefIsGrayReceipt", true).commit();

            Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
            VExpenseDetailActivity form = newExpense();
            click(form, R.id.btnTakeSnapshot);
            Intent shot = shadowOf(form).getNextStartedActivity();
            File photo = new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            assertEquals(new File(AppConfig.imagesDir), photo.getParentFile());
            Bitmap taken = Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888);
            taken.eraseColor(Color.RED);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                taken.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            shadowOf(form).receiveResult(shot, Activity.RESULT_OK, null);
            idle();
            Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
            assertTrue(saved.getWidth() + "x" + saved.getHeight(), saved.getWidth() <= 1000 && saved.getHeight() <= 500);
            int pixel = saved.getPixel(10, 10);
            assertTrue(Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel));
            text(form, R.id.txtExpenseValue, "8");
            text(form, R.id.txtExpenseNote, "Fuel");
            click(form, R.id.btnOK);
            back(form);
            assertEquals(photo.getPath(), DbUtils.getAll(Expense.class, true).get(0).getImagePath());

            form = openExpense(0);
            click(form, R.id.imgReceipt);
            Intent view = shadowOf(form).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.fromFile(photo), view.getData());
            click(form, R.id.btnDeleteShot);
            assertFalse(photo.exists());
        } finally {
            owned.remove("photo_receipt");
        }
    }

    @Test
    public void paymentMethodsListedAndCurrencyChangeKeepsNameAndExpiry() {
        PaymentInfoListFragment list = payments();
        assertEquals(Arrays.asList("cash USD|$|2020-02-01", "cash CAD|C$|2020-02-01"), rows(list.getListView()));
        list.getListView().performItemClick(null, 0, 0);
        PaymentDetailActivity detail = next(main, PaymentDetailActivity.class);
        ((Spinner) detail.findViewById(R.id.spinnerCurrency)).setSelection(1);
        click(detail, R.id.btnOK);
        back(detail);
        assertEquals("cash USD|C$|2020-02-01", rows(list.getListView()).get(0));
    }

    @Test
    public void newPaymentMethodLimitedToTwoWhileUnpaidAndNameMustBeNew() {
        PaymentInfoListFragment list = payments();
        shadowOf(main).clickMenuItem(R.id.action_new);
        PaymentDetailActivity detail = next(main, PaymentDetailActivity.class);
        text(detail, R.id.txtPaymentName, "Visa");
        click(detail, R.id.btnOK);
        assertEquals("Free version is limited to 2 payment categories", ShadowToast.getTextOfLatestToast());
        assertEquals(2, DbUtils.countEntities(PaymentInfo.class));

        DbUtils.getDaoSession().getPaymentInfoDao().deleteByKey(2L); // room for one more
        text(detail, R.id.txtPaymentName, "cash USD");
        click(detail, R.id.btnOK);
        assertEquals("Payment Info cash USD duplicated !", ShadowToast.getTextOfLatestToast());
        text(detail, R.id.txtPaymentName, "Visa");
        click(detail, R.id.btnOK);
        back(detail);
        assertEquals(Arrays.asList("cash USD|$|2020-02-01", "Visa|$|" + MaintenanceUtils.formatIsoDate(new Date())),
                rows(list.getListView()));
    }

    @Test
    public void deletingMethodTakesItsExpensesAndTheLastOneStays() {
        PaymentInfoListFragment list = payments();
        DbUtils.insertExpense(new Expense(null, "Toll", new Date(), null, 0L, 0x4000, 5f, 1L, 1L, 2L, null));
        list.getListView().performItemClick(null, 1, 1);
        PaymentDetailActivity detail = next(main, PaymentDetailActivity.class);
        click(detail, R.id.btnDelete);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("By deleting a method of payment you delete all expenses related to it.", shadowOf(alert).getMessage());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        back(detail);
        assertEquals(Arrays.asList("cash USD|$|2020-02-01"), rows(list.getListView()));
        assertEquals(0, DbUtils.countExpenses());

        list.getListView().performItemClick(null, 0, 0);
        detail = next(main, PaymentDetailActivity.class);
        click(detail, R.id.btnDelete);
        assertEquals(detail.getString(R.string.cannot_delete_last_payment_info), ShadowToast.getTextOfLatestToast());
        assertEquals(1, DbUtils.countEntities(PaymentInfo.class));
    }

    @Test
    public void paymentListActivityListsAndOpensMethods() {
        startMain();
        PaymentInfoListActivity methods = start(PaymentInfoListActivity.class, null); // Up's target from the detail
        ListView list = ((PaymentInfoListFragment) methods.getSupportFragmentManager().findFragmentById(R.id.paymentinfo_list)).getListView();
        assertEquals(2, rows(list).size());
        list.performItemClick(null, 1, 1);
        PaymentDetailActivity detail = next(methods, PaymentDetailActivity.class);
        assertEquals("cash CAD", ((TextView) detail.findViewById(R.id.txtPaymentName)).getText().toString());
        shadowOf(methods).clickMenuItem(R.id.action_new);
        assertEquals(-1L, shadowOf(methods).getNextStartedActivity().getLongExtra("id", -1L));
        assertNull("a single form opens", shadowOf(methods).getNextStartedActivity());
    }

    /** Stand-in of the device's media scanner, which the platform asks about a camera's file:// output. */
    public static class MediaScanner extends ContentProvider {
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
