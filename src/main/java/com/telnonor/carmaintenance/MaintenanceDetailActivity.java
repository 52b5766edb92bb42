/*
 * Shows one vehicle maintenance task and lets the user create, edit, close, delete or attach an
 * expense to it, storing it through the Maintenance DAO. onCreate builds the category, metric and
 * period spinners, then loadMaintenance fills the form from the stored record or prepares a blank
 * one. A task is tracked either against a date (metric position 0, with periods packed as a
 * spinner index and a count) or against a numeric vehicle variable (other positions). save and
 * closeMaintenance validate the form, write the fields back, and call updateStatus so the
 * per-variable overdue and notification counters stay in step with the task's state. The static
 * helpers describe a task's cycle, stop value, threshold and progress for display elsewhere.
 */
package com.telnonor.carmaintenance;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telnonor.carmaintenance.dao.DaoSession;
import com.telnonor.carmaintenance.dao.Expense;
import com.telnonor.carmaintenance.dao.Maintenance;
import com.telnonor.carmaintenance.dao.MaintenanceCategory;
import com.telnonor.carmaintenance.dao.MaintenanceDao;
import com.telnonor.carmaintenance.dao.Variable;
import com.telnonor.carmaintenance.dao.VehicleInfo;
import com.telnonor.navigation.SpinnerFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MaintenanceDetailActivity extends ActionBarActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, SpinnerFragment.VehicleSelectionListener {
	
	/**
	 * Obtained in onCreate; maintenanceDao comes from it and performs every insert, replace and
	 * delete in this screen.
	 */
	private DaoSession daoSession;
    private MaintenanceDao maintenanceDao;
    /**
     * The record being shown; replaced by its recurring copy inside closeMaintenance.
     */
    private Maintenance maintenance;
    
    /**
     * -1 until a vehicle is known, either from a loaded record or from the vehicle spinner
     * fragment via onVehicleSelected.
     */
    public long vehicleId = -1;
    
    Date today = new Date();
    
    List<MaintenanceCategory> categories;
    Spinner categorySpinner;
    ArrayAdapter<String> categoryAdapter;
    Spinner metricSpinner;
    /**
     * Set from the spinner listeners in onItemSelected; metricPosition 0 means the task is date
     * based.
     */
    int categoryPosition = -1;
    int metricPosition = -1;
    
    // 2 while the maintenance can still be edited, 1 once it is closed
    int mode;
    
    /**
     * Holds the chosen stop date for date-based tasks: today in onCreate, the stored stop value in
     * loadMaintenance, or the date picker's choice.
     */
    Calendar stopDate;
    
    /**
     * True only when onCreate received no saved state, so a recreated activity does not add a
     * second vehicle fragment on top of the one the fragment manager restores.
     */
    boolean needsFragment;
    
    // true while Close saves the record: a record past its stop value can still be closed
    boolean closing;
    
    /**
     * Metric spinner adapter that greys out and disables the metrics a vehicle does not track.
     */
    private static class MetricSpinnerAdapter extends ArrayAdapter<CharSequence> {
    	
    	List<Integer> disabledPositions;
    	
		public MetricSpinnerAdapter(Context context, int resource, CharSequence[] strings) {
			super(context, resource, strings);
		}

		/**
		 * Builds the adapter from a string-array resource, as ArrayAdapter.createFromResource
		 * does, but returning this subclass.
		 */
		public static MetricSpinnerAdapter create(Context context, int textArrayResId, int resource) {
			CharSequence[] strings = context.getResources().getTextArray(textArrayResId);
			return new MetricSpinnerAdapter(context, resource, strings);
		}	 
		
		public void setDisabledPositions(List<Integer> positions) {
			this.disabledPositions = positions;
		}
		
		/**
		 * Returning false makes list views consult isEnabled per position, so disabled rows cannot
		 * be picked.
		 */
		@Override
		public boolean areAllItemsEnabled(){
			return false;
		}
		
		/**
		 * Colours each drop-down row by isEnabled: grey for disabled positions, white otherwise.
		 */
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View v = super.getDropDownView(position, convertView, parent);
			TextView text = (TextView) v.findViewById(android.R.id.text1);
			if(!isEnabled(position)) {
				text.setTextColor(0xFF888888);
			}
			else {
				text.setTextColor(0xFFFFFFFF);
			}
			return v;
		}

		@Override
		public boolean isEnabled(int position) {
			// With no list set, such as before a vehicle is known, every position is enabled.
			return (disabledPositions == null) || !disabledPositions.contains(position);
		}
    }
    
    /**
     * Returns -1 when the text is not a number, for example an empty field, so callers' "<= 0"
     * checks also reject blank input.
     */
    private long getLongFromView(int viewId) {
        long id = -1;
        try {
            id = Long.parseLong(((TextView)findViewById(viewId)).getText().toString());
        }
        catch (NumberFormatException e) {
            Log.e("MaintenanceDetailActivity", "getLongById -> " + Log.getStackTraceString(e));
        }
        return id;
    }
    
    /**
     * Same as getLongFromView but for int fields, again with -1 for unparsable text.
     */
    private int getIntFromView(int viewId) {
        int id = -1;
        try {
            id = Integer.parseInt(((TextView)findViewById(viewId)).getText().toString());
        }
        catch (NumberFormatException e) {
            Log.e("MaintenanceDetailActivity", "geIntById -> " + Log.getStackTraceString(e));
        }
        return id;
    }
    
    private String getTextFromView(int viewId) {
    	TextView v = (TextView) findViewById(viewId);
    	if(v != null) {
    		return v.getText().toString();
    	}
    	else {
    		return "";
    	}
    }
    
    /**
     * -1 when the view is absent, otherwise the selected index, which is also -1 if nothing is
     * selected.
     */
    private int getSpinnerPosition(int viewId) {
    	Spinner s = (Spinner) findViewById(viewId);
    	if(s != null) {
    		return s.getSelectedItemPosition();
    	}
    	else {
    		return -1;
    	}
    }
    
    // 3 once the stop value is reached, 2 once the notification threshold is reached, else 0
    public int computeStatus(int basedOn, long refId, long currentValue, long stopValue, long thresholdActual) {
    	int state = 0;
    	if(currentValue >= stopValue) {
			state = MaintenanceListAdapter.STATUS_OVERDUE;
		}
		else if(currentValue >= thresholdActual) {
			state = MaintenanceListAdapter.STATUS_NOTIFICATION;
		}
    	return state;
    }
	
    /**
     * Binds a plain spinner to a string-array resource with the standard item and drop-down
     * layouts.
     */
    Spinner setupSpinner(int spinnerId, int optionArrayId) {
    	Spinner spinner = (Spinner) findViewById(spinnerId);
		ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this, optionArrayId, android.R.layout.simple_spinner_item);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerAdapter);	
		return spinner;
    }
    
    /**
     * Finds the category whose name matches the spinner's current text; the first match wins, and
     * null is returned when there are no categories or no match.
     */
    MaintenanceCategory getSelectedCategory() {
    	if(categories != null) {
	    	for(MaintenanceCategory mc : categories) {
	    		if( mc.getName().equals(categorySpinner.getSelectedItem().toString()) ) {
	    			return mc;
	    		}
	    	}    	    
    	}
    	return null;
    }
    
    /**
     * Shows the date or the number pane and hides the other. It then shows the cycle row of the
     * active pane (row5a for dates, row5 for numbers) only when the recurring option is checked,
     * based on metricPosition.
     */
    void showDateOrNumberPane(int id) {
    	LinearLayout visible = (LinearLayout) findViewById(id);
		if(visible != null) {
			visible.setVisibility(LinearLayout.VISIBLE);
		}
		int idOther = id == R.id.pick_date ? R.id.pick_number : R.id.pick_date;
		LinearLayout invisible = (LinearLayout) findViewById(idOther);
		if(invisible != null) {
			invisible.setVisibility(LinearLayout.GONE);
		}
		if(metricPosition == 0) {
	        if( ((RadioButton) findViewById(R.id.rbRecurringEventMaint)).isChecked() ) {
	        	findViewById(R.id.row5a).setVisibility(EditText.VISIBLE);
	        } else {
	        	findViewById(R.id.row5a).setVisibility(EditText.GONE);
	        }	        
		}
		else {
	        if( ((RadioButton) findViewById(R.id.rbRecurringEventMaint)).isChecked() ) {
	        	findViewById(R.id.row5).setVisibility(EditText.VISIBLE);
	        } else {
	        	findViewById(R.id.row5).setVisibility(EditText.GONE);
	        }			
		}
    }
    
    void setSpinnerSelection(int id, int selection, boolean enabled) {
	    Spinner spinner = (Spinner) findViewById(id);
		if(spinner != null) {
			spinner.setSelection(selection);
			spinner.setEnabled(enabled);
		}
    }
    
    void setTextViewText(int id, String text) {
    	TextView v = (TextView) findViewById(id);
		if(v != null) {
			v.setText(text);
		}
    }
    
    void setEditText(int id, String text, boolean enabled) {
    	EditText v = (EditText) findViewById(id);
		if(v != null) {
			v.setText(text);
			v.setEnabled(enabled);
		}
    }
    
    void setViewEnabled(int id, boolean enabled) {
    	View v = findViewById(id);
		if(v != null) {
			v.setEnabled(enabled);
		}
    }   
    
    @Override
	public void onVehicleSelected(long id) {
		if(id != vehicleId) {
			vehicleId = id;
			setupMetricSpinner();
		}
	}
    
    /**
     * The loop index matches the spinner position because the category adapter is built from this
     * same list, in the same order, in onCreate.
     */
    void selectCategoryByName(String name) {
    	if(this.categories != null) {
			int i = 0;
			for(MaintenanceCategory c : this.categories) {
				if( c.getName().equals(name) ) {
		    		categorySpinner.setSelection(i);
		    		break;
		    	}
				i++;
			}
    	}
    }
    
    /**
     * Recomputes the state of the current record and, only when it changes, moves the counters on
     * the tracked variable. It increments the counter for the new state and decrements the one for
     * the old state, saves the variable, and starts the update service. With removeState true the
     * state becomes closed, so the old overdue or notification count is removed and nothing is
     * added.
     */
    void updateStatus(boolean removeState) {
		int refIndex = maintenance.getBasedOn();
		int oldState = maintenance.getState();
		// For numeric metrics the threshold is stored as a distance before the stop value. For
		// example, stop 10000 and threshold 500 give 9500. For dates it is a packed period that
		// addEncodedPeriod applies to the stop time.
		long thresholdActual = refIndex != 0 ? maintenance.getStopValue() - maintenance.getNotificationThreshold() : MaintenanceUtils.addEncodedPeriod(maintenance.getNotificationThreshold(), maintenance.getStopValue());
		// A date-based task is compared against the current time in milliseconds, and a numeric
		// one against the vehicle's current variable value.
		int state = removeState ? MaintenanceListAdapter.STATUS_CLOSED : computeStatus(maintenance.getBasedOn(), 0, refIndex != 0 ? DbUtils.getVariableValue(vehicleId, refIndex) : ((new Date()).getTime()), maintenance.getStopValue(), thresholdActual );
		if(state != oldState) {
			maintenance.setState(state);
			
			// For date-based tasks refIndex is 0, so the counters are kept on the vehicle's
			// variable with index 0.
			Variable var =  DbUtils.findVariable(vehicleId, refIndex);
			if(state == MaintenanceListAdapter.STATUS_OVERDUE) {
				var.addToOverdues(1); 
			}
			else if(state == MaintenanceListAdapter.STATUS_NOTIFICATION) {
				var.addToNotifications(1); 
			}
			
			if(oldState == MaintenanceListAdapter.STATUS_OVERDUE) {
				var.addToOverdues(-1); 
			}
			else if(oldState == MaintenanceListAdapter.STATUS_NOTIFICATION) {
				var.addToNotifications(-1); 
			}
			DbUtils.saveVariable(var);
			startUpdateService();
		}
	}
    
    /**
     * The tag must match the one used in showSpinnerFragment; if the fragment is not attached yet,
     * nothing happens.
     */
    void refreshSpinnerFragment(long id) {
		SpinnerFragment fragment = (SpinnerFragment)getSupportFragmentManager().findFragmentByTag("AddnamePane");
		if(fragment != null) {
			fragment.selectVehicle(id);
		}
    }
    
    /**
     * performClick is used rather than setChecked so the radio button's click handler in onClick
     * also updates the cycle row visibility.
     */
    void selectEventType(boolean oneTime) {
    	if(oneTime) {
    		findViewById(R.id.rbOneTimeEventMaint).performClick();
    	}
    	else {
    		findViewById(R.id.rbRecurringEventMaint).performClick();
    	}
    }
    
    /**
     * Checks the form before saving and shows a toast for the first problem found. The
     * stop-in-the-past checks are skipped while closing. For numeric metrics, a missing variable
     * fails silently with no toast. A recurring numeric task also needs a cycle at least as large
     * as its threshold. For example, a cycle of 5000 with a threshold of 6000 is rejected.
     */
    boolean validateInput()
    {
    	int basedOn = metricSpinner.getSelectedItemPosition();
    	boolean hasThreshold = MaintenanceUtils.getBooleanPref(this, "hasNotifications");	

        // Position 0 of the metric spinner is the date-based mode.
        if (basedOn == 0)
        {
        	Date now = new Date();
        	Date theDate = new Date(stopDate.getTimeInMillis());
            if (!closing && now.after(theDate))
            {
                Toast.makeText(this, String.format(
                		getResources().getString(R.string.current_date_higher_than_stop), 
                		MaintenanceUtils.formatMonthDay(now), 
                		MaintenanceUtils.formatMonthDay(theDate)), Toast.LENGTH_SHORT).show();
                return false;
            }
            if ( ((RadioButton) findViewById(R.id.rbRecurringEventMaint)).isChecked() )
            {
            	// getIntFromView gives -1 for an empty field, so a blank cycle count is caught
            	// here.
            	if ( getIntFromView(R.id.dateCycleValue) <= 0)
                {
                    Toast.makeText(this, getResources().getString(R.string.cycle_value_not_empty), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            if (hasThreshold && getLongFromView(R.id.dateNotificationThreshold) <= 0)
            {
                Toast.makeText(this, getResources().getString(R.string.threshold_value_not_empty), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        else
        {
        	Variable var = DbUtils.findVariable(vehicleId, basedOn);
        	if(var == null) {
        		return false;
        	}
            long currentValue = var.getValue();
            long stopAt = getLongFromView(R.id.txtStopValue);
            if (!closing && currentValue >= stopAt)
            {
                Toast.makeText(this, String.format(
                		getResources().getString(R.string.current_higher_than_stop), 
                		currentValue, stopAt), Toast.LENGTH_SHORT).show();
                return false;
            }
            if (hasThreshold && getLongFromView(R.id.txtNotificationThreshold) <= 0)
            {
            	Toast.makeText(this, getResources().getString(R.string.threshold_value_not_empty), Toast.LENGTH_SHORT).show();
                return false;
            }
            if ( ((RadioButton) findViewById(R.id.rbRecurringEventMaint)).isChecked() )
            {
            	if ( getLongFromView(R.id.txtCycleValue) <= 0)
                {
                    Toast.makeText(this, getResources().getString(R.string.cycle_value_not_empty), Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (getLongFromView(R.id.txtCycleValue) < getLongFromView(R.id.txtNotificationThreshold))
                {
                    Toast.makeText(this, getResources().getString(R.string.threshold_higher_than_cycle), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        // getTextFromView returns "" rather than null, so the empty check is the one that matters.
        String name =  getTextFromView(R.id.txtActivityName);
        if (name == null || name.isEmpty())
        {
            Toast.makeText(this, String.format(getResources().getString(R.string.maintenance_empty_name)), Toast.LENGTH_SHORT).show();
            return false;            
        }
        return true;
    }
    
    /**
     * An id of -1 prepares a blank, editable form with the date mode selected and the vehicle
     * chosen in the fragment. Any other id loads the record and fills every field. When the record
     * is closed, the fields are made read-only, the closing rows are shown, and Cancel becomes OK.
     */
    void loadMaintenance(long currentId) {
		if(currentId == -1) {
		    // creating item
			maintenance = new Maintenance();
			metricPosition = 0;
			findViewById(R.id.row7).setVisibility(LinearLayout.GONE);
			findViewById(R.id.row8).setVisibility(LinearLayout.GONE);
			findViewById(R.id.row9).setVisibility(LinearLayout.GONE);
	        findViewById(R.id.btnCloseMaintenance).setVisibility(LinearLayout.GONE);
		    selectEventType(true);
		    mode = 2;
		    vehicleId = -1;	
		    showSpinnerFragment(true);
		}
		else {
			maintenance = DbUtils.findById(Maintenance.class, currentId);
			
			// A record counts as active exactly while it has no closed date.
			boolean active = maintenance.getClosed() == null;
			mode = active ? 2 : 1;
			this.vehicleId = maintenance.getVehicleId();
			showSpinnerFragment(false);
			
			setViewEnabled(R.id.rbOneTimeEventMaint, active);
			setViewEnabled(R.id.rbRecurringEventMaint, active);
			setViewEnabled(R.id.btnPickDate, active);
			
			showDateOrNumberPane(maintenance.getBasedOn() == 0 ? R.id.pick_date : R.id.pick_number);
			selectEventType(maintenance.getCycleValue() <= 0);
			refreshSpinnerFragment(maintenance.getVehicleId());
			setEditText(R.id.txtActivityName, currentId != -1 ? maintenance.getName() : "", active);
			selectCategoryByName(currentId != -1 ? maintenance.getMaintenanceCategory().getName() : "");
			categorySpinner.setEnabled(active);
			
			// The metric cannot change on an existing record, because its stop, cycle and
			// threshold values are encoded differently per metric.
			metricSpinner.setSelection(maintenance.getBasedOn());
			metricSpinner.setEnabled(false);
			
			// Date stuff
			if (maintenance.getBasedOn() == 0)
            {
            	setEditText(R.id.dateStopValue, MaintenanceUtils.formatMonthDay(new Date(maintenance.getStopValue())), active);
            	stopDate.setTimeInMillis(maintenance.getStopValue());
                if (maintenance.getCycleValue() > 0)
                { 
    				findViewById(R.id.row5a).setVisibility(EditText.VISIBLE);
                	// The packed cycle holds the period spinner index above bit 16 and the count
                	// in the low 16 bits. For example, 196610 (3 << 16 | 2) yields spinner 3 and
                	// count 2.
                	int spinnerValue = (int) ((maintenance.getCycleValue() & ~0xFFFFL) >> 16);
                	int cycleValue = (int)  (maintenance.getCycleValue() & 0XFFFF);
                	setEditText(R.id.dateCycleValue, String.valueOf(cycleValue), active);
					setSpinnerSelection(R.id.spinnerTime, spinnerValue, active);
                } else {
    				findViewById(R.id.row5a).setVisibility(EditText.GONE);
                }
                int[] threshData = new int[2];
                findViewById(R.id.row6a).setVisibility( MaintenanceUtils.getBooleanPref(this, "hasNotifications") ? EditText.VISIBLE : EditText.GONE);
                if ( MaintenanceUtils.getBooleanPref(this, "hasNotifications") )
                {
					// The packed date threshold is split the same way: threshData[0] is the period
					// spinner index and threshData[1] is the count.
					MaintenanceUtils.unpackInts(maintenance.getNotificationThreshold(), threshData);
                    int notifCount = threshData[1];
                    int spinnerNotifValue = threshData[0];
					setEditText(R.id.dateNotificationThreshold, String.valueOf(notifCount), active);
					setSpinnerSelection(R.id.spinnerTimeNotification, spinnerNotifValue, active);
					
                }
            }
            else
            {
                setEditText(R.id.txtStopValue, String.valueOf(maintenance.getStopValue()), active);
                if (maintenance.getCycleValue() > 0)
                {                	
                	findViewById(R.id.row5).setVisibility(EditText.VISIBLE);
                	setEditText(R.id.txtCycleValue, String.valueOf(maintenance.getCycleValue()), active);
                } else {
                	findViewById(R.id.row5).setVisibility(EditText.GONE);
                }
                findViewById(R.id.row6).setVisibility( MaintenanceUtils.getBooleanPref(this, "hasNotifications") ? EditText.VISIBLE : EditText.GONE);
                if ( MaintenanceUtils.getBooleanPref(this, "hasNotifications") )
                {
                	setEditText(R.id.txtNotificationThreshold, String.valueOf(maintenance.getNotificationThreshold()), active);
                }
            }
			
			// Rows 7 to 9 hold the expense note, payment and closed date, so they are shown only
			// for closed records.
			findViewById(R.id.row7).setVisibility(active ? LinearLayout.GONE : LinearLayout.VISIBLE);
			findViewById(R.id.row8).setVisibility(active ? LinearLayout.GONE : LinearLayout.VISIBLE);
			findViewById(R.id.row9).setVisibility(active ? LinearLayout.GONE : LinearLayout.VISIBLE);
			  
			if(!active)
			{
				findViewById(R.id.row0).setEnabled(false);
				setEditText(R.id.txtComment, maintenance.getExpense() != null ? maintenance.getExpense().getNote() : "", false);
				setEditText(R.id.txtPaymentInfo, maintenance.getExpense() != null ? String.valueOf(maintenance.getExpense().getValue()) : "0.0", false);
				setEditText(R.id.txtDateClosed, maintenance.getClosed() != null ? MaintenanceUtils.formatMonthDay(maintenance.getClosed()) : "", false);
				findViewById(R.id.btnSaveMaintenance).setVisibility(View.GONE);
				
				Button cancel = (Button) findViewById(R.id.btnCancelMaintenance); 		
				cancel.setText(R.string.Ok);
				
				findViewById(R.id.btnCloseMaintenance).setVisibility(View.GONE);
			}
		}
    }
    
    /**
     * Adds the vehicle spinner fragment with the current vehicle id, and mode 2 (selectable) or 1
     * (fixed). It does this only on a fresh start, because the fragment manager restores the
     * fragment after recreation.
     */
    void showSpinnerFragment(boolean enabled) {
		if(needsFragment) {			
			SpinnerFragment fragment = new SpinnerFragment();
	    	// Pass Data
			Bundle bundle  = new Bundle();
	    	bundle.putLong("key", vehicleId);
	    	bundle.putInt("mode", enabled ? 2 : 1);
	    	fragment.setArguments(bundle);
	    	FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
	    	fragmentTransaction.replace(R.id.spinnerVehicles, fragment, "AddnamePane");
	    	fragmentTransaction.addToBackStack(null);
	    	fragmentTransaction.commit();
		}
    }
    
    /**
     * Without plus mode, saving stops once 30 maintenance rows exist. Otherwise it validates the
     * input, copies the form into the record (packing date periods with packInts), recomputes the
     * state, and writes the record with insertOrReplace. Saving always clears the closed date and
     * detaches the expense. updateStatus runs before the write so the new state is stored in the
     * same insert.
     */
    public boolean save() {
		if(!AppConfig.plusMode && DbUtils.countEntities(Maintenance.class) >= 30L) {
			Toast.makeText(this, String.format(getResources().getString(R.string.free_version_maintenance), 30L),  Toast.LENGTH_SHORT).show();
			return false;
		} else if(validateInput()) {
			long cycleValue = 0;
			long thresholdActual = 0;
			
    		boolean hasNotifications = MaintenanceUtils.getBooleanPref(this, "hasNotifications");
			int position = metricSpinner.getSelectedItemPosition();
		    maintenance.setVehicle(DbUtils.findById(VehicleInfo.class, this.vehicleId));
			if (maintenance.getCreated() == null) // an edit keeps the record's creation date
				maintenance.setCreated(new Date());
		    maintenance.setClosed(null);
		    maintenance.setName(getTextFromView(R.id.txtActivityName));
		    maintenance.setBasedOn(position);
		    maintenance.setMaintenanceCategory(getSelectedCategory());
		    maintenance.setExpense(null);
		    if (position != 0)
	        {
	    		maintenance.setStopValue(getLongFromView(R.id.txtStopValue));
	    		if ( ((RadioButton) findViewById(R.id.rbRecurringEventMaint)).isChecked() ) {
	    			cycleValue = getLongFromView(R.id.txtCycleValue);
	    			maintenance.setCycleValue(cycleValue);
				} else {
					maintenance.setCycleValue(0L);
				}
				if (hasNotifications )
				{	
					thresholdActual = getLongFromView(R.id.txtNotificationThreshold);
					maintenance.setNotificationThreshold(thresholdActual);
				} else {
					maintenance.setNotificationThreshold(0L);
				}
	        } else {
				int selectPos = getSpinnerPosition(R.id.spinnerTime);
				if ( ((RadioButton) findViewById(R.id.rbRecurringEventMaint)).isChecked() )
				{
					int cycleCount = getIntFromView(R.id.dateCycleValue);
					cycleValue= MaintenanceUtils.packInts(selectPos, cycleCount);
					maintenance.setCycleValue(cycleValue);
				}
				else
				{
					maintenance.setCycleValue(0L);
				}
				if (hasNotifications) {					
					int selectPosNotif = getSpinnerPosition(R.id.spinnerTimeNotification);
					int notifCount = getIntFromView(R.id.dateNotificationThreshold);
					thresholdActual = MaintenanceUtils.packInts(selectPosNotif, notifCount);
					maintenance.setNotificationThreshold(thresholdActual);
				}
				else
				{
					maintenance.setNotificationThreshold(0L);
				}
                
				// Date tasks keep the stop date as epoch milliseconds in the same field that
				// numeric tasks use for a counter value.
				maintenance.setStopValue(this.stopDate.getTimeInMillis());
			}	    	    
			updateStatus(false);
		    this.maintenanceDao.insertOrReplace(this.maintenance);
			return true;
		}
		return false;
    }
    
    /**
     * Called from onCreate and again whenever the vehicle changes. Until a vehicle is known, no
     * metric is disabled.
     */
    Spinner setupMetricSpinner() {
    	Spinner spinner = (Spinner) findViewById(R.id.spinnerMetric);
		MetricSpinnerAdapter spinnerAdapter = MetricSpinnerAdapter.create(this, R.array.activity_variable_arrays, android.R.layout.simple_spinner_item);
		if(-1 != vehicleId) {
			spinnerAdapter.setDisabledPositions(getDisabledModes(vehicleId));
		}
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerAdapter);
		return spinner;
    }
    
    /**
     * Maps the vehicle's enabled-variable bits to metric positions: bit 2 to position 1, bit 4 to
     * position 2, bit 8 to position 3. For example, a mask of 6 disables only position 3. Position
     * 0, the date mode, is never disabled.
     */
    List<Integer> getDisabledModes(long id) {
    	VehicleInfo vehicle = DbUtils.findById(VehicleInfo.class, id);
    	ArrayList<Integer> disabledVariables = new ArrayList<Integer>();
		if((vehicle.getEnabledVariables() & 2) == 0) {
			disabledVariables.add(1);
		}
		if((vehicle.getEnabledVariables() & 4) == 0) {
			disabledVariables.add(2);
		}
		if((vehicle.getEnabledVariables() & 8) == 0) {
			disabledVariables.add(3);
		}
		return disabledVariables;
    }
    
    /**
     * Builds the next occurrence of a recurring task: same settings, in-progress state, no
     * expense, no closed date. For numeric metrics the stop value moves one cycle forward, so stop
     * 10000 with cycle 5000 gives 15000. For dates the negated packed cycle is applied to the old
     * stop date with addEncodedPeriod.
     */
    Maintenance copyMaintenance(Maintenance maintenance) {
		Maintenance copy = new Maintenance();
	    copy.setBasedOn(maintenance.getBasedOn());
	    copy.setClosed(null);
	    copy.setCycleValue(maintenance.getCycleValue());
	    copy.setNotificationThreshold(maintenance.getNotificationThreshold());
	    copy.setExpense(null);
	    copy.setMaintenanceCategory(maintenance.getMaintenanceCategory());
	    copy.setName(maintenance.getName());
	    copy.setCreated(new Date());

	    copy.setState(MaintenanceListAdapter.STATUS_IN_PROGRESS);
 	    copy.setVehicle(DbUtils.findById(VehicleInfo.class, vehicleId));
	    if (copy.getBasedOn() != 0)
	    {
	    	copy.setStopValue(maintenance.getStopValue() + maintenance.getCycleValue());
	    }
	    else
	    {
	    	copy.setStopValue(MaintenanceUtils.addEncodedPeriod(-maintenance.getCycleValue(), maintenance.getStopValue()));
	    }
	    return copy;
    }
    
    /**
     * The closing flag relaxes the stop checks in validateInput during save. The record then gets
     * a closed date, its counters are removed through updateStatus(true), and it is written again.
     * For a recurring task the copy becomes the current record, so updateStatus(false) counts the
     * copy's state before it is inserted.
     */
    public boolean closeMaintenance()
	{
		closing = true;
		boolean saved = save();
		closing = false;
		if (saved)
		{
			maintenance.setClosed(new Date());
	        updateStatus(true);
	        maintenanceDao.insertOrReplace(maintenance);
	        if (maintenance.getCycleValue() > 0)
	        {
	        	Maintenance copy = copyMaintenance(maintenance);
	            maintenance = copy;
	            updateStatus(false);
	            maintenanceDao.insertOrReplace(copy);	
        	}
        	return true;
		}
		return false;
	}
	
	/**
	 * Tells UpdateMaintenanceService which vehicle and which metric index changed; the metric is
	 * sent as a long extra.
	 */
	void startUpdateService()
	{
		Intent intent = new Intent(this, UpdateMaintenanceService.class);
    	intent.putExtra("ASSET_ID", maintenance.getVehicleId());
    	intent.putExtra("BASEDON", (long) maintenance.getBasedOn());
    	startService(intent);    	
	}
	
	/**
	 * Numeric cycles read "every N unit" using the unit name at the metric index. Date cycles are
	 * unpacked into a count and the name of the period at the spinner index.
	 */
	public static String describeCycle(Maintenance m)
    {
	
        String result;
        if (m.getCycleValue() != 0)
        {
            if (m.getBasedOn() != 0)
            {
                result = String.format("%s %d %s", App.getAppContext().getResources().getString(R.string.every),  m.getCycleValue(), AppConfig.unitNames[m.getBasedOn()]);
            }
            else
            {
            	int spinnerValue = (int) ((m.getCycleValue() & ~0xFFFFL) >> 16);
            	int cycleValue = (int)  (m.getCycleValue() & 0XFFFF);
                result = String.format("%s %d %s", App.getAppContext().getResources().getString(R.string.every),  cycleValue, App.getAppContext().getResources().getStringArray(R.array.recurring_event_array2)[spinnerValue]);
            }
        }
        else
        {
            result = App.getAppContext().getResources().getString(R.string.no_cycle);
        }
        return result;
    }
	
	/**
	 * Closed tasks give 100 and open one-time tasks give 0. Otherwise the share of the cycle used
	 * is clamped to 0 to 100. For example, stop 15000, current 12000 and cycle 5000 give (1 -
	 * 3000/5000) * 100 = 40. Date tasks use the span between the cycle start, from
	 * addEncodedPeriod, and the stop time.
	 */
	public static float getProgressPercent(Maintenance m)
    {
    	float retVal = 0.0f;
		if (m.getClosed() == null && m.getCycleValue() != 0)
		{
	    	float newProgress;
	    	if (m.getBasedOn() != 0)
            {
    			long refValue =  DbUtils.getVariableValue(m.getVehicleId(), m.getBasedOn());
			    newProgress = (1.0f - ((float)(m.getStopValue() - refValue) / m.getCycleValue())) * 100.0f;
            }
            else
            {
				long now = (new Date()).getTime() ;
				long begin = MaintenanceUtils.addEncodedPeriod(m.getCycleValue(), m.getStopValue());
				newProgress = (1.0f - ((float)(m.getStopValue() - now) / (m.getStopValue() - begin))) * 100.0f;
            }
			retVal =  (newProgress < 0.0) ? 0.0f :  newProgress > 100.0f ? 100.0f : newProgress;		
		}
		else if( m.getClosed() != null)
		{
			retVal = 100.0f;
		}
		return retVal;

    }
	
	/**
	 * Numeric stop values print as the plain number, and date stop values as a month-day string.
	 */
	public static String formatStopValue(Maintenance m)
    {
		return (m.getBasedOn() != 0) ?
        		String.valueOf(m.getStopValue()) :
        		MaintenanceUtils.formatMonthDay(new Date(m.getStopValue()));
		
    }
    
    /**
     * For numeric tasks this shows the value at which the notification starts, for example 10000 -
     * 500 = 9500. For date tasks it shows the packed threshold applied to the stop date.
     */
    public static String formatNotificationThreshold(Maintenance m)
    {
		return (m.getBasedOn() != 0) ?
            String.valueOf(m.getStopValue() - m.getNotificationThreshold()) :
            MaintenanceUtils.formatMonthDay(new Date(MaintenanceUtils.addEncodedPeriod(m.getNotificationThreshold(), m.getStopValue())));
    }
    
    // ACTIVITY STUFF
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	   // Request 13 is the expense screen opened from btnPaymentInfo. Operation 10 attaches the
	   // returned expense and operation 12 detaches the current one. Either way the record is
	   // saved immediately and the read-only expense fields are refreshed.
	   switch (requestCode) {
	   case 13:
	        if (resultCode == RESULT_OK) {	            
	            long itemId = data.getLongExtra("item_id", -1);
	            if(itemId != -1)
	            {
	                int operation = data.getIntExtra("operation_id", -1);
	                if (maintenance != null)
	                {
	                    if (operation == 10)
	                    {
	                        Expense expense = DbUtils.findById(Expense.class, itemId);
	                        maintenance.setExpense(expense);
	                        maintenanceDao.insertOrReplace(maintenance);
	    					setEditText(R.id.txtComment, expense != null ? expense.getNote() : "", false); // readonly
	    					setEditText(R.id.txtPaymentInfo, expense != null ? String.valueOf(expense.getValue()) : "0.0" , false);
	    					setEditText(R.id.txtDateClosed, maintenance.getClosed() != null ? MaintenanceUtils.formatMonthDay(maintenance.getClosed()) : "", false);   
	                    }
	                    else if (operation == 12)
	                    {
	                        if (maintenance.getExpense() != null)
	                        {
	                            maintenance.setExpense(null);
	                            maintenanceDao.insertOrReplace(maintenance);
	        					setEditText(R.id.txtComment, maintenance.getExpense() != null ? maintenance.getExpense().getNote() : "", false); // readonly
	        					setEditText(R.id.txtPaymentInfo, maintenance.getExpense() != null ? String.valueOf(maintenance.getExpense().getValue()) : "0.0" , false);
	        					setEditText(R.id.txtDateClosed, maintenance.getClosed() != null ? MaintenanceUtils.formatMonthDay(maintenance.getClosed()) : "", false);
	                        }
	                    }
	                }	                
	            }
	        }
	    }	   
	}
    
	@Override
	public void onBackPressed() {
		// Finishes directly; the default behaviour would first pop the vehicle fragment
		// transaction, which showSpinnerFragment added to the back stack.
		finish();
	}
    
	@Override
	public void onClick(View v) {
        // Handles every button and radio button registered in onCreate.
        switch (v.getId()){
        case R.id.rbOneTimeEventMaint:
        case R.id.rbRecurringEventMaint:
        	// Mirrors the visibility logic in showDateOrNumberPane, using the metric chosen on the
        	// spinner.
        	if(metricPosition == 0) {
		        if( ((RadioButton) findViewById(R.id.rbRecurringEventMaint)).isChecked() ) {
		        	findViewById(R.id.row5a).setVisibility(EditText.VISIBLE); 
		        }
		        else {
		        	findViewById(R.id.row5a).setVisibility(EditText.GONE);
		        }	        
        	}
        	else {
		        if( ((RadioButton) findViewById(R.id.rbRecurringEventMaint)).isChecked() ) {
		        	findViewById(R.id.row5).setVisibility(EditText.VISIBLE); 
		        }
		        else {
		        	findViewById(R.id.row5).setVisibility(EditText.GONE);
		        }
        	}
            break;
        case R.id.btnPaymentInfo:
            {
                Intent intent = new Intent(this, VExpenseDetailActivity.class);
                // Passes -1 when no expense is attached yet, so the expense screen starts a new
                // one.
                intent.putExtra("item_id", maintenance.getExpense() != null ?  maintenance.getExpenseId() : -1L);
                intent.putExtra("vehicle_id", maintenance.getVehicleId());
                intent.putExtra("operation_id", 13);
                startActivityForResult(intent, 13);
            }
            break;
        case R.id.btnSaveMaintenance:
            if (this.save())
            {
                finish();
            }
            break;
        case R.id.btnCloseMaintenance:
                if (closeMaintenance())
        			finish();
            break;
        case R.id.btnDeleteMaintenance:
            // A record that has never been saved has no id, so there is nothing to delete.
            if (maintenance == null || maintenance.getId() == null)
            {
                Toast.makeText(getBaseContext(), R.string.item_not_initialized, Toast.LENGTH_SHORT).show();
            }
            else
            {
                // The counters are removed before the row is deleted, so the variable's overdue
                // and notification totals do not keep counting it.
                updateStatus(true);
                maintenanceDao.deleteByKey(maintenance.getId());
                finish();
            }
            break;
        case R.id.btnCancelMaintenance:
                finish();
            break;
        case R.id.btnPickDate:
            // The picker opens on today's date, not on the current stop date.
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,int month, int day) {
			   		java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getBaseContext());
			   		// The deprecated Date constructor takes years since 1900 and builds local
			   		// midnight of the chosen day, which becomes the stop date.
			   		stopDate.setTime(new Date(year - 1900, month, day));
			   		((EditText)findViewById(R.id.dateStopValue)).setText(dateFormat.format(new Date(year - 1900, month, day)));
					}
            },year,month,day);
            dpd.show();
            break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the spinners, the DAO and stopDate must exist before loadMaintenance,
        // which selects entries in them and writes to stopDate.
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintenance_detail);
		categories = DbUtils.getAll(MaintenanceCategory.class, true);
		List<String> categoryStrings = new ArrayList<String>();
		for(MaintenanceCategory c : categories) {
			categoryStrings.add(c.getName());
		}
		categorySpinner = (Spinner) findViewById(R.id.spinnerCategory);
		categoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categoryStrings);
		categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		categorySpinner.setAdapter(categoryAdapter);
		categorySpinner.setOnItemSelectedListener(this);
		metricSpinner = setupMetricSpinner();
	    metricSpinner.setOnItemSelectedListener(this);
        daoSession = DbUtils.getDaoSession();
        maintenanceDao = daoSession.getMaintenanceDao();
        maintenance = null;
		Bundle extras = getIntent().getExtras();
		// Without extras the activity creates a new task.
		long currentId = (extras != null) ? extras.getLong("ID") : -1;
        setupSpinner(R.id.spinnerTime, R.array.recurring_event_array2);
        setupSpinner(R.id.spinnerTimeNotification, R.array.recurring_event_array2);		
		((Button) findViewById(R.id.btnCancelMaintenance)).setOnClickListener(this);
    	((Button) findViewById(R.id.btnDeleteMaintenance)).setOnClickListener(this);
    	((Button) findViewById(R.id.btnSaveMaintenance)).setOnClickListener(this);
    	((Button) findViewById(R.id.btnCloseMaintenance)).setOnClickListener(this);
        ((Button) findViewById(R.id.btnPaymentInfo)).setOnClickListener(this);
        ((RadioButton) findViewById(R.id.rbRecurringEventMaint)).setOnClickListener(this);
        ((RadioButton) findViewById(R.id.rbOneTimeEventMaint)).setOnClickListener(this);
        if (MaintenanceUtils.getBooleanPref(this, "hasNotifications"))
        {
        	findViewById(R.id.row6).setVisibility(EditText.VISIBLE);
        	findViewById(R.id.row6a).setVisibility(EditText.VISIBLE);       	
        }
        else
        {
        	findViewById(R.id.row6).setVisibility(EditText.GONE); 
        	findViewById(R.id.row6a).setVisibility(EditText.GONE); 
        }   
		stopDate = Calendar.getInstance();
		setTextViewText(R.id.dateStopValue, MaintenanceUtils.formatMonthDay(stopDate.getTime()));
		((ImageButton) findViewById(R.id.btnPickDate)).setOnClickListener(this);        
	    needsFragment = savedInstanceState == null;
		loadMaintenance(currentId);
    }

	/**
	 * The category spinner only records its position, and the category itself is read back by name
	 * in getSelectedCategory. The metric spinner switches between the date and number panes and
	 * copies the metric's name into the three unit labels.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if(parent.getId() == R.id.spinnerCategory) {
			categoryPosition = position;
		}
		else if(parent.getId() == R.id.spinnerMetric) {
			metricPosition = position;	        
	        showDateOrNumberPane(metricPosition == 0 ? R.id.pick_date : R.id.pick_number);
	        if (metricPosition != 0) {		
	        	String refStr = metricSpinner.getSelectedItem().toString();
				((TextView)findViewById(R.id.txtUnitValue)).setText(refStr);
				((TextView)findViewById(R.id.txtUnitValue2)).setText(refStr);
				((TextView)findViewById(R.id.txtUnitValue3)).setText(refStr);
	
	        }
		} 
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) { 
		
	}

}
