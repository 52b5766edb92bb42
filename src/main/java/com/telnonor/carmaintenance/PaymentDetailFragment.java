/*
 * Shows a form for one payment method and saves or deletes it. The form starts from the stored
 * entry whose id arrives in the "id" argument, or from a blank one. onCreate finds the entry by
 * scanning the cursor opened when the object is built, then closes that cursor. onCreateView
 * builds the currency spinner and the date picker, then calls populateFields, which needs both the
 * spinner and paymentInfo to be ready. The OK, Delete and Cancel buttons share onClick, which
 * writes through the DAO and reports the outcome to the host's PaymentSelectionListener, set in
 * onAttach.
 */
package com.telnonor.carmaintenance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telnonor.carmaintenance.dao.Currency;
import com.telnonor.carmaintenance.dao.DaoSession;
import com.telnonor.carmaintenance.dao.PaymentInfo;
import com.telnonor.carmaintenance.dao.PaymentInfoDao;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class PaymentDetailFragment extends Fragment implements View.OnClickListener {

    /**
     * Read once per instance; in onClick it lifts the limit on how many entries can be saved.
     */
    private final boolean isFullVersion = AppConfig.plusMode;
    private static boolean logEnabled = false;
    private static String logTag = "PaymentDetailFragment";
    /**
     * Static, so every instance shares it and it outlives the fragment. onCreate overwrites it
     * only when the arguments carry "id"; otherwise the last value seen by any instance is used.
     */
    public static long selectedId = -1;
    private static PaymentSelectionListener NO_OP_LISTENER = new PaymentSelectionListener() {
        @Override
        public void onPaymentSelected(long id) {
        }
    };
    List<Currency> currencies;
    Spinner currencySpinner;
    ArrayAdapter<String> currencyAdapter;
    private View rootView;
    private boolean inListActivity = false;
    /**
     * Starts as the no-op listener and is replaced by the host activity in onAttach.
     */
    private PaymentSelectionListener listener = NO_OP_LISTENER;
    private DaoSession daoSession = DbUtils.getDaoSession();
    private PaymentInfoDao paymentInfoDao = daoSession.getPaymentInfoDao();
    /**
     * The cursor is opened when the fragment object is built; findPaymentInfo scans it in onCreate,
     * which then closes it.
     */
    private Cursor cursor = DbUtils.queryCursor(paymentInfoDao);
    private PaymentInfo paymentInfo = null;
    /**
     * Holds the expiry date that OK saves. It starts at the time of construction and is moved by
     * populateFields or by the date dialog.
     */
    private Calendar calendar = Calendar.getInstance();

    public PaymentDetailFragment() {
    }

    /**
     * Returns an empty string when the layout has no view with that id, so callers treat a missing
     * field as empty.
     */
    private String getViewText(int viewId) {
        TextView v = ((TextView) rootView.findViewById(viewId));
        if (v != null)
            return v.getText().toString();
        else
            return "";
    }

    /**
     * Walks the cursor from its first row, comparing column 0 with id, and reads the entity from
     * offset 0 of the matching row. Returns null when no row matches. The cursor must still be
     * open, so this works only until onCreate closes it.
     */
    PaymentInfo findPaymentInfo(long id) {
        PaymentInfo info = null;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            if (cursor.getLong(0) == id) {
                info = paymentInfoDao.readEntity(cursor, 0);
                break;
            }
            cursor.moveToNext();
        }
        return info;
    }

    /**
     * Does nothing for a null entry. Must run after the spinner and its adapter exist, because it
     * selects the currency by name.
     */
    void populateFields() {
        if (paymentInfo != null) {
            ((EditText) rootView.findViewById(R.id.txtPaymentName)).setText(paymentInfo.getName() == null ? "" : paymentInfo.getName());
            java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(getActivity());
            ((EditText) rootView.findViewById(R.id.txtDateExpiration)).setText(
                    df.format(paymentInfo.getExpire() == null ? new java.util.Date() : paymentInfo.getExpire()));
            // Without a stored expiry the field shows today's date while calendar keeps its
            // construction time, so saving without picking a date stores roughly that moment.
            if (paymentInfo.getExpire() != null)
                calendar.setTime(paymentInfo.getExpire());

            Currency cur = DbUtils.findById(Currency.class, paymentInfo.getCurrencyId());
            if (cur != null) {
                // getPosition looks up the currency's name in the adapter's list of names built in
                // onCreateView.
                currencySpinner.setSelection(currencyAdapter.getPosition(cur.getName()));
            } else {
                currencySpinner.setSelection(0);
            }
        }
    }

    /**
     * Maps the spinner's selected name back to a currency id by comparing names. The first match
     * wins, and -1 comes back when nothing matches. With an empty currency list the loop body
     * never runs.
     */
    protected long getSelectedCurrencyId() {
        long result = -1;
        if (currencies != null) {
            for (Currency currency : currencies) {
                if (currency.getName().equals(currencySpinner.getSelectedItem().toString())) {
                    result = currency.getId();
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof PaymentSelectionListener)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        // Recorded here because onCreateView, which runs later, reads it to hide the Cancel
        // button.
        if (activity instanceof PaymentInfoListActivity) {
            inListActivity = true;
        }

        listener = (PaymentSelectionListener) activity;
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btnCancel) {
            // -1 tells the host that nothing changed; the list activity then skips its reload.
            listener.onPaymentSelected(-1L);
        } else if (view.getId() == R.id.btnOK && paymentInfo == null) {
            // the id matched no stored entry (as Delete answers below)
            Toast.makeText(getActivity(), R.string.item_not_initialized, Toast.LENGTH_SHORT).show();
        } else if (view.getId() == R.id.btnOK) {

            // we want to limit this screen on the free version
            if (isFullVersion || (DbUtils.countEntities(PaymentInfo.class) < 2) || paymentInfo.getId() != null) {

                // Reached when the full version is on, when fewer than 2 entries are stored, or
                // when the entry already has an id. For example, in the free version with 2 stored
                // entries, editing one gets here but a new entry (id null) shows the limit toast.
                String name = getViewText(R.id.txtPaymentName);
                // check null or empty
                if (name != null && !name.isEmpty()) {
                    // check duplicate
                    if (DbUtils.paymentInfoExists(name) && !name.equals(paymentInfo.getName())) {
                        // The duplicate test skips the entry's own current name, so keeping that
                        // name passes, while taking another entry's name lands here.
                        Toast.makeText(getActivity(), String.format("Payment Info %s duplicated !", name), Toast.LENGTH_SHORT).show();
                    } else {
                        // The form is copied into the entity only after validation, so a rejected
                        // save leaves paymentInfo untouched.
                        paymentInfo.setName(getViewText(R.id.txtPaymentName));
                        paymentInfo.setCurrency(DbUtils.findById(Currency.class, getSelectedCurrencyId()));
                        paymentInfo.setExpire((new Date(calendar.getTimeInMillis())));
                        // not deleted
                        paymentInfo.setDeleted(false);

                        // insertOrReplace adds a row for an entry without a key and overwrites the
                        // row with the same key otherwise.
                        long id = paymentInfoDao.insertOrReplace(paymentInfo);
                        if (logEnabled) Log.d(logTag, String.format("payment %s [%d] updated ", paymentInfo.getName(), id));
                        // Any id other than -1 makes the list activity reload its list.
                        listener.onPaymentSelected(paymentInfo.getId());
                    }
                } else
                    Toast.makeText(getActivity(), "Payment Info cannot be empty !", Toast.LENGTH_SHORT).show();

            } else
                Toast.makeText(App.getAppContext(), String.format("Free version is limited to %d payment categories", 2L), Toast.LENGTH_SHORT).show();
        } else if (view.getId() == R.id.btnDelete) {
            // the last payment info cannot be deleted
            if (DbUtils.countEntities(PaymentInfo.class) == 1) {
                // Checked before paymentInfo, so with a single stored entry even an unsaved new
                // form gets this message.
                Toast.makeText(getActivity(), getResources().getString(R.string.cannot_delete_last_payment_info), Toast.LENGTH_SHORT).show();
            } else if (paymentInfo == null || paymentInfo.getId() == null) {
                Toast.makeText(getActivity(), R.string.item_not_initialized, Toast.LENGTH_SHORT).show();
            } else {

                // Deletion waits for the user's confirmation; the OK handler reads paymentInfo
                // only when it is tapped.
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle("Delete Payment Info");
                alert.setMessage("By deleting a method of payment you delete all expenses related to it.");

                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Related expenses are removed first, then the entry. The listener then
                        // gets the deleted id, which is not -1, so the list still reloads.
                        DbUtils.deleteExpensesByPaymentInfo(paymentInfo.getId());
                        paymentInfoDao.delete(paymentInfo);
                        listener.onPaymentSelected(paymentInfo.getId());
                    }
                });

                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });
                alert.show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments().containsKey("id")) {
            selectedId = getArguments().getLong("id");
        }

        // -1 means a new entry. An id with no stored row leaves paymentInfo null, and OK and
        // Delete then answer with a toast.
        if (-1 != selectedId) {
            paymentInfo = findPaymentInfo(selectedId);
        } else {
            paymentInfo = new PaymentInfo();
        }
        cursor.close(); // only findPaymentInfo above reads it
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_paymentdetail, container, false);

        // The spinner lists the currency names in the same order as currencies, so populateFields
        // and getSelectedCurrencyId can match by name.
        currencies = DbUtils.getAll(Currency.class, true);

        List<String> currencyList = new ArrayList<>();
        for (Currency cur : currencies)
            currencyList.add(cur.getName());

        currencySpinner = (Spinner) rootView.findViewById(R.id.spinnerCurrency);
        currencyAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, currencyList);
        currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currencySpinner.setAdapter(currencyAdapter);

        // Get current date by calendar
        final Calendar c = Calendar.getInstance();
        // The picker opens on today's date, not on the stored expiry.
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        ImageButton btnPickDate = (ImageButton) rootView.findViewById(R.id.btnPickDate);
        btnPickDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerDialog.OnDateSetListener onDateSetHandler = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(getActivity());
                        // The deprecated Date constructor counts years from 1900 and takes the
                        // zero-based month that DatePicker reports, giving local midnight of the
                        // picked day.
                        calendar.setTime(new Date(year - 1900, month, day));
                        ((EditText) getView().findViewById(R.id.txtDateExpiration)).setText(df.format(new Date(year - 1900, month, day)));
                    }
                };

                DatePickerDialog datepicker = new DatePickerDialog(getActivity(), onDateSetHandler, year, month, day);
                datepicker.show();

            }
        });

        Button btnOK = (Button) rootView.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);

        // inListActivity was set in onAttach, which runs before this. Inside the list activity
        // Cancel is hidden; elsewhere it reports -1 through onClick.
        if (inListActivity)
            rootView.findViewById(R.id.btnCancel).setVisibility(View.GONE);
        else
            rootView.findViewById(R.id.btnCancel).setOnClickListener(this);

        rootView.findViewById(R.id.btnDelete).setOnClickListener(this);

        // Runs last, since it needs the spinner adapter built above.
        populateFields();

        return rootView;
    }


    public interface PaymentSelectionListener {
        public void onPaymentSelected(long id);
    }
}
