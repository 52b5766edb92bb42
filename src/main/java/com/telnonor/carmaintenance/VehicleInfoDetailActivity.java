/*
 * onCreate loads the vehicle named by LONG_ID, or builds a blank one, and fills the form from it
 * and its Variable rows. The vehicle and calendar fields carry that state to saving. saveVehicle
 * checks the plate and every number first, then rebuilds the VehicleInfo from the form and writes
 * it, then its readings, then starts UpdateMaintenanceService. deleteVehicle removes the dependent
 * rows before the vehicle. Save and delete both end in finishWithRefresh, and cancel or Up just
 * finish.
 */
package com.telnonor.carmaintenance;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.telnonor.carmaintenance.dao.Variable;
import com.telnonor.carmaintenance.dao.VehicleInfo;

import java.util.Calendar;
import java.util.Date;

/**
 * Adds (no LONG_ID), edits or deletes a vehicle: its fields, the readings it keeps (enabledVariables,
 * bit 1 &lt;&lt; basedOn) and the current value of each (its Variable row). Saved or deleted, it
 * answers RESULT_OK with the extra "refresh".
 */
public class VehicleInfoDetailActivity extends ActionBarActivity implements View.OnClickListener {

    public static final String LONG_ID = "LONG_ID";

    /** By basedOn (1 kms, 2 miles, 3 engine hours): the reading's check box and value field. */
    static final int[] readingChecks = {0, R.id.chkReadKms, R.id.chkReadMiles, R.id.chkReadHours};
    /**
     * Index 0 is left at 0 so that each index equals the reading's basedOn and the shift of its
     * bit in enabledVariables.
     */
    static final int[] readingValues = {0, R.id.edtReadKms, R.id.edtReadMiles, R.id.edtReadHours};

    VehicleInfo vehicle;
    /**
     * Holds the expiration date between the date dialog, showDate and saveVehicle; it starts at
     * now and is overwritten in onCreate.
     */
    Calendar calendar = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_detail);
        setTitle(R.string.vehicle_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        long vehicleId = getIntent().getLongExtra(LONG_ID, -1L);
        // A missing extra or an id with no row both fall through to a new, unsaved vehicle.
        vehicle = vehicleId != -1L ? DbUtils.findById(VehicleInfo.class, vehicleId) : null;
        if (vehicle == null) {
            // a new vehicle keeps the time reading; the others are ticked by the user
            vehicle = new VehicleInfo(null, "", "", "", "", new Date(), 0, (byte) 0, (byte) 0, (byte) 1);
            findViewById(R.id.btnDeleteVehicle).setVisibility(View.GONE);
        }
        setText(R.id.edtVehicleMaker, vehicle.getMaker());
        setText(R.id.edtVehicleType, vehicle.getType());
        setText(R.id.edtVehicleColor, vehicle.getColor());
        setText(R.id.edtVehiclePlate, vehicle.getLicensePlate());
        setText(R.id.edtTankVolume, String.valueOf(vehicle.getTankVolume()));
        for (int i = 1; i < readingChecks.length; i++) {
            // Reading i uses bit 1 << i; for example, enabledVariables 5 (bits 0 and 2) ticks only
            // i = 2, miles.
            boolean kept = (vehicle.getEnabledVariables() & (1 << i)) != 0;
            ((CheckBox) findViewById(readingChecks[i])).setChecked(kept);
            // A new vehicle has no id, so nothing is read; a value of -1 leaves the field blank.
            long value = kept && vehicle.getId() != null ? DbUtils.getVariableValue(vehicle.getId(), i) : -1;
            if (value != -1) {
                setText(readingValues[i], String.valueOf(value));
            }
        }
        calendar.setTime(vehicle.getExpirationDate());
        showDate();

        findViewById(R.id.btnVehicleExpiration).setOnClickListener(this);
        findViewById(R.id.btnSaveVehicle).setOnClickListener(this);
        findViewById(R.id.btnDeleteVehicle).setOnClickListener(this);
        findViewById(R.id.btnCancelVehicle).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnVehicleExpiration) {
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // DatePicker gives a zero-based month, as Calendar uses, so it passes straight
                    // through.
                    calendar.set(year, month, day);
                    showDate();
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        } else if (v.getId() == R.id.btnSaveVehicle) {
            saveVehicle();
        } else if (v.getId() == R.id.btnDeleteVehicle) {
            // Deletion waits for the confirmation; a declined dialog leaves the vehicle and its
            // rows untouched.
            MaintenanceUtils.showConfirmDialog(R.string.vehicle_delete_confirm, new MaintenanceUtils.ConfirmListener() {
                @Override
                public void onConfirm(boolean confirmed) {
                    if (confirmed) {
                        deleteVehicle();
                    }
                }
            }, this);
        } else if (v.getId() == R.id.btnCancelVehicle) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes without calling setResult, so the caller gets Android's default
            // RESULT_CANCELED.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void saveVehicle() {
        String plate = fieldText(R.id.edtVehiclePlate);
        // the vehicle's own plate is no duplicate
        if (!plate.equals(vehicle.getLicensePlate()) && DbUtils.vehicleExists(plate)) {
            Toast.makeText(this, getString(R.string.vehicle_exists, plate), Toast.LENGTH_SHORT).show();
            return;
        }
        // Bit 0 is always set, so the time reading stays enabled whichever boxes are ticked.
        int enabledVariables = 1;
        // Indexed like readingChecks; unticked readings stay 0 and are never written below.
        long[] values = new long[readingChecks.length];
        int tankVolume;
        // Any unparsable number, the tank volume or a ticked reading, aborts the whole save before
        // anything is written.
        try {
            tankVolume = (int) readNumber(R.id.edtTankVolume);
            for (int i = 1; i < readingChecks.length; i++) {
                if (((CheckBox) findViewById(readingChecks[i])).isChecked()) {
                    enabledVariables |= 1 << i;
                    // An unticked reading's field is never parsed, so bad text there does not
                    // block saving.
                    values[i] = readNumber(readingValues[i]);
                }
            }
        } catch (NumberFormatException e) {
            Toast.makeText(this, getString(R.string.vehicle_invalid_number), Toast.LENGTH_SHORT).show();
            return;
        }

        // Taken before insertVehicle; after it, the id is unboxed into vehicleId, so it must be
        // set by then.
        boolean isNew = vehicle.getId() == null;
        // The volume and distance units carry over from the loaded vehicle, since the form has no
        // fields for them.
        vehicle = new VehicleInfo(vehicle.getId(), fieldText(R.id.edtVehicleMaker), fieldText(R.id.edtVehicleType),
                fieldText(R.id.edtVehicleColor), plate, calendar.getTime(), tankVolume,
                vehicle.getVolumeUnit(), vehicle.getDistanceUnit(), (byte) enabledVariables);
        DbUtils.insertVehicle(vehicle);
        long vehicleId = vehicle.getId();

        Date now = new Date();
        if (isNew) {
            // Only a new vehicle gets the index-0 variable, whose value starts at the current time
            // in milliseconds.
            DbUtils.saveVariable(new Variable(null, 0, vehicleId, AppConfig.variableNames[0], now.getTime(), now, 0, 0));
        }
        for (int i = 1; i < readingChecks.length; i++) {
            // Unticked readings are skipped, so any Variable rows they already have are left as
            // they were.
            if ((enabledVariables & (1 << i)) == 0) {
                continue;
            }
            Variable variable = DbUtils.findVariable(vehicleId, i);
            if (variable == null) {
                DbUtils.saveVariable(new Variable(null, i, vehicleId, AppConfig.variableNames[i], values[i], now, 0, 0));
            } else if (variable.getValue() == null || variable.getValue() != values[i]) {
                variable.setValue(values[i]);
                variable.setLastUsed(now);
                DbUtils.updateVariable(variable);
            }
        }
        // the due states depend on the readings
        startService(new Intent(this, UpdateMaintenanceService.class));
        finishWithRefresh();
    }

    void deleteVehicle() {
        long vehicleId = vehicle.getId();
        // The vehicle's expenses, variables and maintenance rows are deleted before the vehicle
        // row itself.
        DbUtils.deleteExpensesByVehicle(vehicleId);
        DbUtils.deleteVariablesByVehicle(vehicleId);
        DbUtils.deleteMaintenanceByVehicle(vehicleId);
        DbUtils.deleteVehicle(vehicleId);
        finishWithRefresh();
    }

    /**
     * Both save and delete end here with RESULT_OK and refresh set to true.
     */
    void finishWithRefresh() {
        Intent data = new Intent();
        data.putExtra("refresh", true);
        setResult(RESULT_OK, data);
        finish();
    }

    void showDate() {
        ((Button) findViewById(R.id.btnVehicleExpiration)).setText(MaintenanceUtils.formatIsoDate(calendar.getTime()));
    }

    /** An empty field reads as 0. */
    long readNumber(int id) {
        String text = fieldText(id);
        // The text is already trimmed; text like "12a", or a number beyond the long range, throws
        // NumberFormatException, which saveVehicle catches.
        return text.isEmpty() ? 0 : Long.parseLong(text);
    }

    String fieldText(int id) {
        // Trimming makes a field of blanks read as empty, so readNumber gives 0 and the plate
        // check compares the trimmed text.
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    void setText(int id, String text) {
        ((EditText) findViewById(id)).setText(text);
    }
}
