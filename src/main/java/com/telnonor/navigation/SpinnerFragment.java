/*
 * Drop-down of all stored vehicles that tells the host activity which vehicle is selected.
 * loadVehicles reads every VehicleInfo through DbUtils and fills two parallel lists: id and label
 * pairs in vehicleEntries, and plain labels for the adapter. A spinner position therefore maps
 * directly to an id. The starting vehicle comes from the "key" argument in onCreateView, is
 * replaced by the saved "truckId" in onActivityCreated, and is applied again in onStart. A "mode"
 * argument of 1 disables the spinner. User choices go through onItemSelected to the host's
 * VehicleSelectionListener.
 */
package com.telnonor.navigation;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.telnonor.carmaintenance.DbUtils;
import com.telnonor.carmaintenance.R;
import com.telnonor.carmaintenance.dao.VehicleInfo;

import java.util.ArrayList;

public class SpinnerFragment extends Fragment implements
AdapterView.OnItemSelectedListener {

	public static interface VehicleSelectionListener {
		public void onVehicleSelected(long vehicleId);
	}

	private static VehicleSelectionListener NO_OP_LISTENER = new VehicleSelectionListener() {
		@Override
		public void onVehicleSelected(long vehicleId) {
		}
	};
	/**
	 * A pointer to the current callbacks instance (the Activity).
	 */
	private VehicleSelectionListener callbacks = NO_OP_LISTENER;

	private View rootView;
	private Spinner vehicleSpinner;
	/**
	 * -1 means no vehicle has been chosen, and it skips selection in loadVehicles and onStart.
	 */
	long selectedVehicleId = -1;
	ArrayList<Pair<Long, String>> vehicleEntries;
	int mode;

	public void loadVehicles(boolean active)  {
		vehicleSpinner = (Spinner) rootView.findViewById(R.id.spinnerVehicles);		
		vehicleSpinner.setEnabled(active);
		// Populate trucks drop-down
		ArrayList<VehicleInfo> vehicles = DbUtils.getAll(VehicleInfo.class, false);

		// With no vehicles the spinner gets no adapter, and vehicleEntries keeps its earlier
		// value, which is null on the first load.
		if (vehicles != null && !vehicles.isEmpty()) {
			vehicleEntries = new ArrayList< Pair<Long, String> >(vehicles.size());

			ArrayList<String> vehicleNames = new ArrayList<String>();
			for (VehicleInfo vehicleInfo : vehicles) {
				// The same label is added to vehicleNames in the same order, so index i in both
				// lists refers to the same vehicle.
				vehicleEntries.add(Pair.create(vehicleInfo.getId(), String.format("%s %s - %s",
						vehicleInfo.getMaker(), vehicleInfo.getColor(), 
						vehicleInfo.getLicensePlate())));

				vehicleNames.add(String.format("%s %s - %s",
						vehicleInfo.getMaker(), vehicleInfo.getColor(), 
						vehicleInfo.getLicensePlate()));
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_spinner_item, vehicleNames);
			// Specify the layout to use when the list of choices appears
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			vehicleSpinner.setAdapter(adapter);

			vehicleSpinner
			.setOnItemSelectedListener(this);
		}
		if (selectedVehicleId != -1) {
			selectVehicle(selectedVehicleId);
		}
	}

	/**
	 * Searches the list in order for the id; on a match it moves the spinner to that index and
	 * records the id. Returns false and changes nothing when the id is absent or no vehicles have
	 * been loaded. The Long field is unboxed for the comparison with the long argument, so ids are
	 * compared by value.
	 */
	public boolean selectVehicle(long vehicleId) {
		if (vehicleEntries != null) {
			int index = 0;
			for (Pair<Long, String> vehicleEntry : vehicleEntries) {
				if (vehicleEntry.first == vehicleId) {
					vehicleSpinner.setSelection(index);
					selectedVehicleId = vehicleId;
					return true;
				}
				index++;
			}
		}
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null) {
			selectedVehicleId = savedInstanceState.getLong("truckId");
			this.selectVehicle(selectedVehicleId);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof VehicleSelectionListener)) {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}

		callbacks = (VehicleSelectionListener) activity;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.vehicle_spinner, container, false);
		Bundle args = getArguments();
		if (args != null) {
			// A missing "key" reads as 0, not -1, so a selection of id 0 is then tried.
			selectedVehicleId = args.getLong("key");
			mode = args.getInt("mode");
		}
		loadVehicles(mode != 1);
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callbacks = NO_OP_LISTENER;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes vehicleEntries because both lists were filled in the same order.
		selectedVehicleId = vehicleEntries.get(position).first;
		callbacks.onVehicleSelected(selectedVehicleId);

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("truckId", selectedVehicleId);
	}
	@Override
	public void onStart() {
		super.onStart();
		// Runs after onActivityCreated, so a restored id is shown once the fragment starts.
		if (selectedVehicleId != -1) {
			selectVehicle(selectedVehicleId);
		}
	}
}
