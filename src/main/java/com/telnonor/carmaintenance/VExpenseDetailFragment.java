/*
 * Lets the user create, edit or delete one expense record and attach a camera photo of a receipt.
 * onCreate reads item, vehicle and operation ids from the arguments and loads the expense by
 * scanning a cursor over the expense table. onCreateView inflates one of two layouts, fills three
 * id/name spinners through SpinnerHolder, wires the buttons and copies the loaded expense into the
 * form. onClick validates the form, writes it into the shared expense field, saves it through
 * DbUtils and reports the outcome to the host's ExpenseCallback. The receipt path lives in
 * imagePath: createImageFile sets it before the camera starts, onActivityResult reads it, and
 * instance state carries it across recreation.
 */
package com.telnonor.carmaintenance;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telnonor.carmaintenance.dao.DaoSession;
import com.telnonor.carmaintenance.dao.Expense;
import com.telnonor.carmaintenance.dao.ExpenseCategory;
import com.telnonor.carmaintenance.dao.ExpenseDao;
import com.telnonor.carmaintenance.dao.PaymentInfo;
import com.telnonor.carmaintenance.dao.VehicleInfo;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * A fragment representing a single expense item detail screen.
 */
public class VExpenseDetailFragment extends Fragment implements View.OnClickListener, Spinner.OnItemSelectedListener
{
	/**
	 * Read once at construction; when false, btnOK refuses to save once 100 expenses are stored.
	 */
	private final boolean isPremium = AppConfig.plusMode;
	
	/**
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of item
	 * selections.
	 */
	public static interface ExpenseCallback 
	{
		/**
		 * Action codes sent by this fragment are 10 after a save or cancel and 12 after a delete;
		 * itemId is -1 on cancel.
		 */
		public void onExpenseAction(final int action, final long itemId, final long vehicleId);
	}

	/* no-op callback used while the fragment is not attached */
	private static ExpenseCallback emptyCallback = new ExpenseCallback() 
	{
		// Installed whenever no activity is attached, so callback can always be invoked without a
		// null check.
		@Override
		public void onExpenseAction(int action, long itemId, long vehicleId) { }
	};

	/**
	 * The item content this fragment is presenting.
	 */
	long itemId = -1, vehicleId = -1;
	/**
	 * Taken from the "operation_id" argument; the value 13 makes markFlagged set bit 0x8000 and
	 * locks the vehicle and recurrence controls in onCreateView.
	 */
	int operationId;
	/**
	 * isRecurring follows the radio buttons and decides whether the repeat count is validated and
	 * encoded on save; receiptEnabled is read in onCreate and selects the layout and whether the
	 * camera controls are wired.
	 */
	boolean isRecurring = false, receiptEnabled = false;

	/**
	 * The inflated layout of this fragment.
	 */
	private View rootView;
	/**
	 * Points at the host activity between onAttach and onDetach.
	 */
	private ExpenseCallback callback = emptyCallback;

	/* database search objects */
	private DaoSession daoSession = DbUtils.getDaoSession();
	private ExpenseDao expenseDao = daoSession.getExpenseDao();
	/**
	 * Opened when the fragment is constructed, read only by findExpenseById during onCreate and
	 * closed right after that lookup.
	 */
	private Cursor expenseCursor = DbUtils.queryCursor(expenseDao);
	/**
	 * Set in onCreate to a new Expense for itemId -1, or to the lookup result, which is null when
	 * no row matched; btnOK creates a new one in that case.
	 */
	private Expense expense = null;
	
	/* Spinner holders */
	SpinnerHolder vehicleSpinner, categorySpinner, paymentSpinner;
	/**
	 * Its selected position is stored directly as the cycle type in the upper bits of the cycle
	 * encoding.
	 */
	Spinner recurringSpinner;
	/**
	 * Holds the chosen expense date; set from the date picker, from today or from the loaded
	 * record, and compared with the current time before saving.
	 */
	Calendar calendar = Calendar.getInstance();

	/* Image capture and receipts */
	private static int thumbnailSize = 128, captureRequestCode = 1002;
	/**
	 * Absolute path of the latest receipt file; set by createImageFile, cleared by the delete-shot
	 * button and kept in the saved instance state.
	 */
	String imagePath;
	ImageView receiptView;
	
	/**
	 * Draws the source onto a new ARGB_8888 bitmap of the same size through a colour matrix with
	 * saturation 0, which removes all colour; the source bitmap is left as it was.
	 */
	private static Bitmap toGrayscale(Bitmap srcBitmap)
	{
		Bitmap dstBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(dstBitmap);
		final Paint paint = new Paint();
		final ColorMatrix colorMatrix = new ColorMatrix();
		
		colorMatrix.setSaturation(0.0f); // real grayscale
		final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
		paint.setColorFilter(filter);
		canvas.drawBitmap(srcBitmap, 0.0f, 0.0f, paint);
		return(dstBitmap);
	}

	/**
	 * Decodes in two passes: the first only reads the image size, the second decodes with a sample
	 * size chosen from it. Example, 4000x3000 into 1280x720: height 3000 > 720 gives round(4.17) =
	 * 4; 4000 / 4 = 1000 is not above 1280, so the factor stays 4.
	 */
	private static Bitmap decodeSampledBitmap(String srcPath, int width, int height)
	{
	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(srcPath, options);
        final int imageHeight = options.outHeight;
        final int imageWidth = options.outWidth;

        // RGB_565 uses two bytes per pixel and has no alpha, half the memory of ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        int scaleFactor = 1;

        // determine a scaling factor
        if (imageHeight > height)
        	scaleFactor = Math.round((float) imageHeight / height);
        // The width is checked after the height factor is applied; if it is still too wide, the
        // factor is recomputed from the width ratio alone and replaces the height-based one.
        if (imageWidth / scaleFactor > width)
        	scaleFactor = Math.round((float) imageWidth / width);
        options.inSampleSize = scaleFactor;
	    options.inJustDecodeBounds = false;
	    return (BitmapFactory.decodeFile(srcPath, options));
	}
	
	/**
	 * Returns an empty string when the id is not in the current layout, so callers treat a missing
	 * field like an empty one.
	 */
	private String getTextById(final int id)
	{
		final TextView controlView = (TextView) rootView.findViewById(id);
		return (controlView != null ? controlView.getText().toString() : "");
	}
	
	/**
	 * Absent ids are skipped, which lets the same code serve both the full and the minimal layout.
	 */
	private void setTextById(final int id, final String text)
	{
		final TextView controlView = (TextView) rootView.findViewById(id);
		if (controlView != null)
			controlView.setText(text);
	}
	
	private void setEnabledById(final int id, boolean enable)
	{
		final View controlView = rootView.findViewById(id);
		if (controlView != null)
			controlView.setEnabled(enable);
	}

	/**
	 * A non-empty path to an existing file is decoded in full and shown as a centre-cropped square
	 * thumbnail; a missing file only raises a toast and leaves the view as it was; a null or empty
	 * path clears the view to transparent.
	 */
	private void showReceipt(String imgPath)
	{
		if (imgPath != null && !imgPath.isEmpty())
		{
			final File imageFile = new File(imgPath);
			if (imageFile.exists())
			{
				Bitmap bm = BitmapFactory.decodeFile(imgPath);
				Bitmap ts = ThumbnailUtils.extractThumbnail(bm, thumbnailSize, thumbnailSize);
				receiptView.setImageBitmap(ts);
			}
			else // the receipt file is missing
				Toast.makeText(getActivity(), R.string.receipt_not_found, Toast.LENGTH_SHORT).show();
		}
		else
			receiptView.setImageResource(android.R.color.transparent);
	}

	/**
	 * Returns -1 for text that is not an integer, including empty text, e.g. "3" gives 3 and ""
	 * gives -1; onClick reads -1 as a missing repeat value.
	 */
	private int getIntById(final int txtId)
	{
		int val = -1; 
		try
		{
			val = Integer.parseInt( ((TextView) rootView.findViewById(txtId)).getText().toString() );
		}
		catch (NumberFormatException ex) { }
		
		return val;
	}
	
	/**
	 * createTempFile adds random digits after the "JPEG_<timestamp>_" prefix, so two shots in the
	 * same second get different files. The empty file exists before the camera writes into it; on
	 * IOException null is returned and imagePath keeps its previous value.
	 */
	private File createImageFile()
	{
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = new File(AppConfig.imagesDir);
		// mkdirs does nothing when the folder already exists, and its result is not checked.
		storageDir.mkdirs(); // the folder does not exist before the first receipt
		File image = null;
		try
		{
		    image = File.createTempFile(imageFileName, ".jpg", storageDir);
		}
		catch (IOException ex) { }

		// Save a file: path for use with ACTION_VIEW intents
		if (image != null)
			imagePath = image.getAbsolutePath();
		return image;
	}
	
	/**
	 * Scans every row comparing column 0 with searchId and builds the entity from the matching
	 * row; returns null for an empty cursor or no match. It must run before onCreate closes the
	 * cursor.
	 */
	Expense findExpenseById(long searchId)
	{
		for (expenseCursor.moveToFirst(); !expenseCursor.isAfterLast(); expenseCursor.moveToNext())
		{
			if (expenseCursor.getLong(0) == searchId)
				return (expenseDao.readEntity(expenseCursor, 0));
		}

		return (null);
	}
	
	/**
	 * Only ORs bit 0x8000 in and never clears it, so once stored the bit stays; onCreateView tests
	 * the same bit to lock the vehicle and recurrence controls.
	 */
	void markFlagged()
	{
		// if this was inserted automatically, set the automatic bit
		if (operationId == 13)
			expense.setFlags(expense.getFlags() | 0x8000);
	}

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public VExpenseDetailFragment() {
	}
	
	/**
	 * Ties a Spinner to a list of (id, name) pairs: position i shows items.get(i).second and maps
	 * back to items.get(i).first. rootView must already be inflated when it is constructed; if the
	 * spinner id is not in the layout, spinner stays null.
	 */
	class SpinnerHolder 
	{
		Spinner spinner;
		int spinnerId;
		ArrayList<Pair<Long, String>> items;
		
		public <T> SpinnerHolder(int id, ArrayList<Pair<Long, String>> values)
		{
			spinner = (Spinner) rootView.findViewById(id);
			if (spinner != null)
			{
				spinnerId = id;
				items = values;
				
				// populate our spinner
				populate(true);
			}
		}
		
		/**
		 * Maps the selected position back to its id; returns -1 when the layout has no such
		 * spinner.
		 */
		public long getSelectedId()
		{
			return (spinner != null ? items.get(spinner.getSelectedItemPosition()).first : -1);
		}
		
		/**
		 * Linear search over the ids; the loop ends at the first match.
		 */
		public void selectId(long id)
		{
			for (int i = 0; items != null && i < items.size(); i++)
				if (items.get(i).first == id)
				{
					spinner.setSelection(i);
					return;
				}

			// An id not in the list, such as -1 for an unset link, falls back to the first entry.
			spinner.setSelection(0);
		}

		/**
		 * Names are added in the same order as items, so adapter positions line up with the ids; a
		 * null or empty list leaves any existing adapter in place but still applies the enabled
		 * flag.
		 */
		public <T> void populate(boolean enabled)
		{
			spinner.setEnabled(enabled);
			if (items != null && !items.isEmpty())
			{
				final ArrayList<String> names = new ArrayList<String>();
				for (Pair<Long, String> item : items)
					names.add(item.second);

				final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getActivity().getBaseContext(), android.R.layout.simple_spinner_item, names); 

				adapter.setDropDownViewResource(
			        android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(adapter);
			}
		}
		
		public void setSpinnerEnabled(boolean enabled)
		{
			spinner.setEnabled(enabled);
		}
	}

	/**
	 * Runs after onCreateView, so receiptView exists; receiptEnabled was already set in onCreate,
	 * and the path is restored only when receipts are enabled.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null)
        {
        	// Restore value of members from saved state
        	if (receiptEnabled && savedInstanceState.containsKey("image_path"))
			{
				imagePath = savedInstanceState.getString("image_path");
				showReceipt(imagePath);
			}
        }
	}

	/**
	 * Handles only a successful camera capture. With receipts enabled, the image may be
	 * downsampled to the size chosen in preferences and converted to grayscale, and the file is
	 * rewritten only if either step changed it; in every case a thumbnail is shown. The path is
	 * attached to the in-memory expense and stored only when OK is pressed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    if (requestCode == captureRequestCode && resultCode == Activity.RESULT_OK) 
	    {
	    	Bitmap bitmap = null;
	    	// display receipt if we have to do so
	    	if (receiptEnabled)
	    	{
	    		boolean fileDirty = false;
	    		final String sizePref = MaintenanceUtils.getPrefString(getActivity(), "prefImageSizes");
	    		if (sizePref != null)
	    		{
	    			// The preference holds an index into AppConfig.screenSizes, whose entries give
	    			// width at [0] and height at [1].
	    			final int sizeIndex = Integer.parseInt(sizePref);
	    			bitmap = decodeSampledBitmap(imagePath, AppConfig.screenSizes[sizeIndex][0], AppConfig.screenSizes[sizeIndex][1]);
	    			fileDirty = true;
	    		}
	    		else // no sampling
	    			bitmap = BitmapFactory.decodeFile(imagePath);
	    		
	    		// save as grayscale if requested
	    		if (MaintenanceUtils.getBooleanPref(getActivity(), "prefIsGrayReceipt"))
	    		{
	    			bitmap = toGrayscale(bitmap);
	    			fileDirty = true;
	    		}
	    		
	    		if (fileDirty)
	    			MaintenanceUtils.saveBitmap(bitmap, imagePath);
	    		
				Bitmap ts = ThumbnailUtils.extractThumbnail(bitmap, thumbnailSize, thumbnailSize);
				receiptView.setImageBitmap(ts);
	    	}
	    	else
	    	{
	    		Bitmap ts = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(imagePath), thumbnailSize, thumbnailSize);
	    		receiptView.setImageBitmap(ts);
	    	}
	    	// if we have a valid image, add it to the expense's path
	    	if (expense != null)
	    		expense.setImagePath(imagePath);
	    }
	}

	/**
	 * Throws if the host activity does not implement ExpenseCallback, so later callbacks can be
	 * cast-free.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof ExpenseCallback))
			throw new IllegalStateException( "Activity must implement fragment's callbacks." );

		callback = (ExpenseCallback) activity;
	}

	@Override
	public void onClick(View v) 
	{
		final float val;
		final String txtDesc;

		switch(v.getId())
		{
		// Cancel reports action 10 with item -1 and the vehicle id taken from the arguments.
		case R.id.btnCancel:
			callback.onExpenseAction(10, -1, vehicleId);
			break;

		// Both radio buttons share one branch that reads the recurring button's state; row5a holds
		// the repeat fields and is shown only for recurring entries.
		case R.id.rbOneTimeEvent:
		case R.id.rbRecurringEvent:
			if (((RadioButton) rootView.findViewById(R.id.rbRecurringEvent)).isChecked())
			{
				isRecurring = true;
				rootView.findViewById(R.id.row5a).setVisibility(View.VISIBLE);
			}
			else
			{
				isRecurring = false;
				rootView.findViewById(R.id.row5a).setVisibility(View.GONE);
			}
			break;

		// A record without a database id has nothing to delete; after deletion the deleted id and
		// the currently selected vehicle are reported with action 12.
		case R.id.btnDelete:
			if (expense == null || expense.getId() == null)
			{
				Toast.makeText(this.getActivity(), R.string.item_not_initialized, Toast.LENGTH_SHORT).show();
				break;
			}
			
			DbUtils.deleteExpense(expense.getId());
			callback.onExpenseAction(12, expense.getId(), vehicleSpinner.getSelectedId());
			break;

		// Checks run in order: free quota, future date, numeric value, positive value, non-empty
		// note, repeat count. Each failure shows a toast and breaks out before the expense is
		// touched.
		case R.id.btnOK:
			if (!isPremium)
			{
				long expenseCount = DbUtils.countEntities(Expense.class);
			    if (expenseCount >= 100L)
				{
					Toast.makeText(this.getActivity(), String.format(this.getActivity().getResources().
							getString(R.string.free_version_expenses), 100L), Toast.LENGTH_SHORT).show();
					break;
				}
			}

			// check if this is a future entry
			if ((new Date(calendar.getTimeInMillis())).after(new Date()))
			{
				Toast.makeText(this.getActivity(), R.string.expense_future, Toast.LENGTH_SHORT).show();
				break;
			}

			try
			{
				val = Float.parseFloat(getTextById(R.id.txtExpenseValue));
			}
			catch (NumberFormatException ex)
			{
				Toast.makeText(this.getActivity(), R.string.invalid_expense, Toast.LENGTH_SHORT).show();
				break;
			}
			
			// Zero is rejected as well as negative amounts.
			if (val <= 0)
			{
				final String messStr = String.format(this.getActivity().getResources().
						getString(R.string.negative_value_expense), val);
				Toast.makeText(this.getActivity(), messStr, Toast.LENGTH_SHORT).show();
				break;
			}
			
			txtDesc = getTextById(R.id.txtExpenseNote);
			if (txtDesc == null || txtDesc.isEmpty())
			{
				Toast.makeText(this.getActivity(), R.string.empty_note, Toast.LENGTH_SHORT).show();
				break;
			}
			
			if (isRecurring)
			{
				// -1 here means the repeat field was empty or not an integer.
				int cycleCount = getIntById(R.id.cycleValueExpense);
				if (cycleCount < 0)
				{
					Toast.makeText(this.getActivity(), R.string.empty_repeat_value, Toast.LENGTH_SHORT).show();
					break;
				}
			}
			
			// create a new item if one was not selected
			if (expense == null)
				expense = new Expense();

			// Spinner ids are resolved to their entities before being linked to the expense.
			expense.setDate(new Date(calendar.getTimeInMillis()));
			expense.setValue(val);
			expense.setNote(txtDesc);
			expense.setExpenseCategory(DbUtils.findById(ExpenseCategory.class, categorySpinner.getSelectedId()));
			expense.setPaymentInfo(DbUtils.findById(PaymentInfo.class, paymentSpinner.getSelectedId()));
			expense.setVehicleInfo(DbUtils.findById(VehicleInfo.class, vehicleSpinner.getSelectedId()));
			// When no new photo was taken, the path already on the expense is kept.
			if (imagePath != null && !imagePath.isEmpty())
				expense.setImagePath(imagePath);
			
			// set the recur encoding here
			if (isRecurring)
			{
				int cycleCount = getIntById(R.id.cycleValueExpense);
				int cycleType = recurringSpinner.getSelectedItemPosition();
				// The cycle type goes in bits 16 and up and the count in the low 16 bits; type 2
				// with count 3 gives (2 << 16) | 3 = 131075. The count must fit in 16 bits for
				// onCreateView to decode it back.
				long cycleEncoding = (cycleType << 16) | cycleCount;
				expense.setCycle(cycleEncoding);
				// Recurring entries get lastDate computed from the date and the negated encoding
				// and have bit 0x4000 cleared; one-time entries get cycle 0, lastDate equal to
				// date and bit 0x4000 set.
				long modifiedDate = MaintenanceUtils.addEncodedPeriod(-cycleEncoding, expense.getDate().getTime());
				expense.setLastDate(new Date(modifiedDate));
				expense.setFlags(expense.getFlags() & ~0x4000);
			}
			else
			{
				expense.setCycle(0L);
				expense.setLastDate(expense.getDate());
				expense.setFlags(expense.getFlags() | 0x4000);
			}
			// Called before the insert so the automatic bit is stored with the record.
			markFlagged();
			// This local shadows the field; the id returned by the insert is the one reported to
			// the activity.
			long itemId = DbUtils.insertExpense(expense);
			// notify the activity of the saved item and its vehicle
			callback.onExpenseAction(10, itemId, vehicleSpinner.getSelectedId());
			break;

		default:
			// ignored for now
		}
	}

	/**
	 * Assumes arguments are always supplied; without "item_id" both ids stay -1 and a blank
	 * expense is created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// load item from bundle if we received one
		if (getArguments().containsKey("item_id"))
		{
			// Load the item content specified by the fragment
			// arguments.
			itemId = getArguments().getLong("item_id", -1);
			vehicleId = getArguments().getLong("vehicle_id", -1);
			operationId = getArguments().getInt("operation_id");
		}

		if (-1 == itemId)
			expense = new Expense();
		else
			expense = findExpenseById(itemId);
		// Closed right after the single lookup; findExpenseById cannot be used after this point.
		expenseCursor.close(); // only the lookup above reads it
		
		// The key string is used as it stands; the flag defaults to false when nothing was stored.
		receiptEnabled = MaintenanceUtils.getStoredBoolean(getActivity(), "gomblets", false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// which layout should we use? 
		int layoutId = (receiptEnabled ? R.layout.fragment_vexpense_detail: R.layout.fragment_vexpense_detail_min);
		// rootView must be assigned before the SpinnerHolders are built, because their
		// constructors look up views inside it.
		rootView = inflater.inflate(layoutId, container, false);

		vehicleSpinner = new SpinnerHolder(R.id.spinnerVehicles, DbUtils.getIdNamePairs(VehicleInfo.class, true));
		categorySpinner = new SpinnerHolder(R.id.spinnerExpenseCategory, DbUtils.getIdNamePairs(ExpenseCategory.class, true));
		paymentSpinner = new SpinnerHolder(R.id.spinnerPaymentInfo, DbUtils.getIdNamePairs(PaymentInfo.class, true));
		recurringSpinner = (Spinner) rootView.findViewById(R.id.spinnerPaymentRecurring);

		Button okButton = (Button) rootView.findViewById(R.id.btnOK);
		okButton.setOnClickListener(this);
		Button deleteButton = (Button) rootView.findViewById(R.id.btnDelete);
		deleteButton.setOnClickListener(this);
		Button cancelButton = (Button) rootView.findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(this);

		RadioButton recurringRadio = (RadioButton) rootView.findViewById(R.id.rbRecurringEvent);
		recurringRadio.setOnClickListener(this);
		
		RadioButton oneTimeRadio = (RadioButton) rootView.findViewById(R.id.rbOneTimeEvent);
		oneTimeRadio.setOnClickListener(this);
		// Runs the onClick branch for the radios, so the form starts as one-time with row5a
		// hidden; a loaded recurring record switches it later.
		oneTimeRadio.performClick();

		// Today's date both fills the form for a new record and is the date the picker opens on.
		Calendar c = Calendar.getInstance();
		final int year = c.get(Calendar.YEAR);
		final int month = c.get(Calendar.MONTH);
		final int day = c.get(Calendar.DAY_OF_MONTH);

		// click handler for the date button
		ImageButton pickDate = (ImageButton) rootView.findViewById(R.id.btnPickDate);
		pickDate.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Launch Date Picker Dialog
				DatePickerDialog dpd = new DatePickerDialog(getActivity(),
						new DatePickerDialog.OnDateSetListener() 
				{
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) 
							{
								// Display Selected date in textbox
								java.text.DateFormat desiredDateFormat = android.text.format.DateFormat.getDateFormat(getActivity());
								// The deprecated Date constructor needs the year minus 1900 and
								// yields local midnight of the chosen day.
								calendar.setTime(new Date(year - 1900, monthOfYear, dayOfMonth));
								((EditText) getView().findViewById(R.id.txtExpenseDate)).
								setText(desiredDateFormat.format(new Date(year - 1900, monthOfYear, dayOfMonth)));
							}
					}, year, month, day);

				dpd.show();
			}
		});
		
		// get our control for the receipt view, shown with or without a camera
		receiptView = (ImageView) rootView.findViewById(R.id.imgReceipt);
		// Camera handlers are attached only when receipts are enabled and the device reports a
		// camera; otherwise the receipt view stays passive.
		if (receiptEnabled && getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
		{
			receiptView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Viewing needs a saved record (id above -1) and opens the path stored on the
					// expense, not imagePath.
					if (expense != null && expense.getId() != null && expense.getId() > -1L)
					{
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse("file://" + expense.getImagePath()), "image/*");
						startActivity(intent);
					}
				}
			});
			
			ImageButton deleteShotButton = (ImageButton) rootView.findViewById(R.id.btnDeleteShot);
			deleteShotButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Deleting the shot removes the file, warns if that fails, and clears the path
					// on the expense and the field; the cleared path reaches the database only
					// when OK is pressed.
					if (expense != null && expense.getId() != null && expense.getId() > -1L)
					{
						final String receiptPath = expense.getImagePath();
						if (receiptPath != null)
						{
							// try to delete file
							if (!MaintenanceUtils.deleteFile(receiptPath))
								Toast.makeText(getActivity(), R.string.cannot_delete_receipt, Toast.LENGTH_SHORT).show();
						}
						
						expense.setImagePath(null);
						imagePath = null;
						showReceipt(null);
					}
				}
			});
			
			ImageButton takeShotButton = (ImageButton) rootView.findViewById(R.id.btnTakeSnapshot);
			takeShotButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// resolveActivity returns null when no app can take the picture, in which case
					// nothing is launched; EXTRA_OUTPUT makes the camera write the full image into
					// the prepared file.
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Ensure that there's a camera activity to handle the intent
				    if (cameraIntent.resolveActivity(getActivity().getPackageManager()) != null) 
				    {
				        // Create the File where the photo should go
				        File photoFile = createImageFile();
				        // Continue only if the File was successfully created
				        if (photoFile != null)
				        {
				            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				            startActivityForResult(cameraIntent, captureRequestCode);
				        }
				    }
				}
			});
		}

		// automatically added expenses are bound to their vehicle and are one-time only
		if (operationId == 13 ||
			(expense.getFlags() & 0x8000) != 0)
		{
			// Locking needs a known vehicle; the delete button is hidden only when a flagged
			// record is opened by an operation other than 13.
			if (vehicleId != -1)
			{
				vehicleSpinner.selectId(vehicleId);
				vehicleSpinner.setSpinnerEnabled(false);
				oneTimeRadio.performClick();
				setEnabledById(R.id.rbOneTimeEvent, false);
				setEnabledById(R.id.rbRecurringEvent, false);
				if (operationId != 13)
					rootView.findViewById(R.id.btnDelete).setVisibility(View.GONE);
			}
		}
		
		// Records without a database id get today's date; saved records have their fields copied
		// into the form.
		if (expense == null || expense.getId() == null || expense.getId() <= -1L)
		{
			java.text.DateFormat desiredDateFormat = android.text.format.DateFormat.getDateFormat(getActivity());
			calendar.setTime(new Date(year - 1900, month, day));
			((EditText) rootView.findViewById(R.id.txtExpenseDate)).setText(desiredDateFormat.format(new Date(year - 1900, month, day)));
		}
		else // this is not a new item, initialize the layout by setting the date
		{
			setTextById(R.id.txtExpenseDate, MaintenanceUtils.formatMonthDay(expense.getDate()));
			calendar.setTimeInMillis(expense.getDate().getTime());
			setTextById(R.id.txtExpenseValue, MaintenanceUtils.formatNumber(expense.getValue()));
			vehicleSpinner.selectId(expense.getVehicleId());
			categorySpinner.selectId(expense.getExpenseCategoryId());
			paymentSpinner.selectId(expense.getPaymentInfoId());
			setTextById(R.id.txtExpenseNote, expense.getNote());
			if (receiptEnabled)
				showReceipt(expense.getImagePath());
			
			java.text.DateFormat desiredDateFormat = android.text.format.DateFormat.getDateFormat(getActivity());
			((EditText) rootView.findViewById(R.id.txtExpenseDate)).setText(desiredDateFormat.format(
					(expense.getDate() != null) ? expense.getDate() : new Date()));
			
			// Decoding mirrors the encoding in onClick, e.g. 131075 gives type position 2 and
			// count 3; performClick shows row5a and sets isRecurring.
			if (expense.getCycle() != null && expense.getCycle() != 0)
			{
				RadioButton recurringControl = (RadioButton) rootView.findViewById(R.id.rbRecurringEvent);
				recurringControl.performClick();
				// upper bits hold the cycle type, lower 16 bits the cycle count
				int cycleTypePos = (int) ((expense.getCycle() & ~0xFFFFL) >> 16);
				int cycleCount = (int) (expense.getCycle() & 0xFFFF);
				recurringSpinner.setSelection(cycleTypePos);
				setTextById(R.id.cycleValueExpense, String.valueOf(cycleCount));
			}
		}
		
		return rootView;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Any callback fired after detaching goes to the no-op stub instead of a dead activity.
		callback = emptyCallback;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	{ }

	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{ }

	/**
	 * Only a non-empty path is stored; this keeps the path prepared before launching the camera if
	 * the activity is recreated while the camera is open, and onActivityCreated restores it.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);

		// keep the path of the captured receipt image
		if (imagePath != null && !imagePath.isEmpty())
			outState.putString("image_path", imagePath);
	}
}
