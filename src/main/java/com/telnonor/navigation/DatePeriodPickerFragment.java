/*
 * Dialog that lets the user pick a from date and a to date, then hands the pair to the host
 * activity. onCreateView inflates the layout, sends the OK, Cancel and both picker buttons to
 * onClick, and starts both dates at the current time. Each picker button opens a system date
 * dialog. Its result comes back through onDateSet, where the shared pickingFrom flag decides which
 * date and which label change. OK passes the dates on only when from is strictly before to;
 * otherwise a toast appears and the dialog stays open.
 */
package com.telnonor.navigation;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telnonor.carmaintenance.MaintenanceUtils;
import com.telnonor.carmaintenance.R;

import java.util.Calendar;
import java.util.Date;

public class DatePeriodPickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener, View.OnClickListener {

	public static interface PeriodSelectedListener {
		public void onDatePeriodPicked(Date from, Date to);
	}

	public static String TAG = DatePeriodPickerFragment.class.getSimpleName();
	/**
	 * Set just before a date dialog opens and read in onDateSet, so it must be set before show()
	 * is called.
	 */
	boolean pickingFrom;
	Date fromDate;
	Date toDate;

	TextView fromDateView;
	TextView toDateView;

	public DatePeriodPickerFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View theButton) {
		switch (theButton.getId()) {

		case R.id.btnDatePickOk:

			// The check is strict: choosing the same day for both gives equal midnight times, and
			// that pair is refused. If neither date was picked, fromDate was created a moment
			// after toDate in onCreateView, so it is not before toDate and the toast shows.
			if (fromDate.before(toDate)) {
				FragmentActivity a = getActivity();
				// Only a host activity that implements PeriodSelectedListener receives the dates;
				// any other host just sees the dialog close.
				if(a instanceof PeriodSelectedListener)
				{
					PeriodSelectedListener listener = (PeriodSelectedListener) a;
					listener.onDatePeriodPicked(fromDate, toDate);
				}
				
				this.dismiss();
			} else {
				Toast.makeText(getActivity().getBaseContext(),
						R.string.from_less_than_to, Toast.LENGTH_SHORT).show();
			}


			break;
		case R.id.btnDatePickCancel:
			this.dismiss();
			break;
		case R.id.pickDateFrom:
		case R.id.pickDateTo:
			// The date dialog always opens on today, not on a date picked earlier.
			Calendar calendar = Calendar.getInstance();

			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			pickingFrom = theButton.getId() == R.id.pickDateFrom;
			DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this,
					year, month, day);
			datePickerDialog.setTitle(pickingFrom ? R.string.fromDate : R.string.toDate);
			datePickerDialog.show();

			break;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setTitle(getString(R.string.get_period));
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.period_picker, container);
		final Button btnOk = (Button) view.findViewById(R.id.btnDatePickOk);
		final Button btnCancel = (Button) view.findViewById(R.id.btnDatePickCancel);
		final ImageButton imgBtnFromDate = (ImageButton)view.findViewById(R.id.pickDateFrom);

		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		imgBtnFromDate.setOnClickListener(this);
		final ImageButton imgBtnToDate = (ImageButton)view.findViewById(R.id.pickDateTo);
		imgBtnToDate.setOnClickListener(this);

		toDateView = (TextView)view.findViewById(R.id.txtToDate);
		fromDateView = (TextView)view.findViewById(R.id.txtFromDate);

		toDate = new Date(Calendar.getInstance().getTimeInMillis());
		fromDate = new Date(Calendar.getInstance().getTimeInMillis());

		return view;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		final Calendar c = Calendar.getInstance();
		// clear() drops the current time of day, so the stored value is midnight of the chosen day
		// in the default time zone. The month is zero-based, as DatePicker reports it.
		c.clear();
		c.set(year, month, day);
		if (pickingFrom) {
			fromDateView.setText(MaintenanceUtils
					.formatYearMonthDay(c));

			// keep year and day info
			fromDate.setTime(c.getTimeInMillis());
		} else {
			// keep year and day info
			toDateView.setText(MaintenanceUtils
					.formatYearMonthDay(c));
			toDate.setTime(c.getTimeInMillis());
		}

	}
}
