/*
 * Home screen that stacks three sections: vehicle rows built from VehicleAdapter, one row per
 * maintenance state with its record count, and a child VExpenseListFragment. onCreateView fills
 * the first two from the database. loadVehicleSummaries, updateSummary and reloadExpenses redraw
 * one section each, and only while the view exists. Results of the state rows (request 11) come
 * back to this fragment, while a vehicle row's request 9 goes to the activity.
 */
package com.telnonor.carmaintenance;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnonor.carmaintenance.dao.Maintenance;
import com.telnonor.carmaintenance.dao.VehicleInfo;
import com.telnonor.navigation.GenFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Home: a row per vehicle (VehicleAdapter), the count of maintenance records per state, whose rows
 * open MaintenanceListActivity, and the expenses (VExpenseListFragment, whose menu adds one).
 */
public class MainFragment extends GenFragment {

    VehicleAdapter vehicleAdapter;

    /**
     * The readings of one vehicle, as its Home row shows them.
     */
    public static class VehicleSummary {
        /**
         * Bit mask of the readings the vehicle tracks; it is 0 when no vehicle has this id, so
         * every reading is then -1.
         */
        int enabledVariables;
        /**
         * Indexed by basedOn: 1 kms, 2 miles, 3 engine hours. Index 0 is never filled and stays 0,
         * and -1 marks a reading that is not enabled.
         */
        long[] values = new long[4];

        public VehicleSummary(long vehicleId) {
            VehicleInfo vehicle = DbUtils.findById(VehicleInfo.class, vehicleId);
            enabledVariables = vehicle != null ? vehicle.getEnabledVariables() : 0;
            // reading basedOn i is kept when bit (1 << i) is set: 1 time, 2 kms, 4 miles, 8 engine hours
            for (int i = 1; i < values.length; i++) {
                // With a mask of 6, kms (bit 2) and miles (bit 4) are read, and engine hours (bit
                // 8) becomes -1.
                values[i] = (enabledVariables & (1 << i)) != 0 ? DbUtils.getVariableValue(vehicleId, i) : -1;
            }
        }

        String label(int basedOn) {
            // The value and short unit name for basedOn. A disabled reading prints as -1.
            return String.format("%d %s", values[basedOn], AppConfig.unitNamesShort[basedOn]);
        }

        /** The kms and/or miles readings with their units. */
        public String getDistanceLabel() {
            String label = "";
            for (int i = 1; i <= 2; i++) {
                if (values[i] != -1) {
                    // Both readings are joined as "kms / miles"; when only one is enabled it
                    // stands alone, and with none the result is empty.
                    label += (label.isEmpty() ? "" : " / ") + label(i);
                }
            }
            return label;
        }

        public boolean hasEngineHours() {
            // Bit 8 is 1 << 3, the same bit that fills values[3].
            return (enabledVariables & 8) != 0;
        }

        public String getEngineHoursLabel() {
            return label(3);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTag(0);
        // After a recreation the child fragment manager restores the expenses fragment, so adding
        // it again would show two.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.homeExpenses, new VExpenseListFragment())
                    .commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // The adapter only builds rows that are copied into a LinearLayout; it is never attached
        // to a list view.
        vehicleAdapter = new VehicleAdapter(getActivity(), new ArrayList<VehicleInfo>());
        fillVehicles();
        fillSummary();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 11 is started by the state rows through this fragment, so after returning from
        // that list the counts are read again.
        if (requestCode == 11) {
            updateSummary();
        }
    }

    /** Redraws the vehicles' rows with their current readings. */
    public void loadVehicleSummaries() {
        // Without a view, findView has nothing to search, so each refresh method does nothing
        // until onCreateView has run.
        if (getView() != null) {
            fillVehicles();
        }
    }

    /** Redraws the count of maintenance records per state. */
    public void updateSummary() {
        if (getView() != null) {
            fillSummary();
        }
    }

    /** Reads the expenses' list again. */
    public void reloadExpenses() {
        if (getView() != null) {
            VExpenseListFragment expenses = (VExpenseListFragment) getChildFragmentManager().findFragmentById(R.id.homeExpenses);
            if (expenses != null) {
                expenses.reloadList();
            }
        }
    }

    public void refresh() {
        loadVehicleSummaries();
        updateSummary();
        reloadExpenses();
    }

    void fillVehicles() {
        // The adapter is emptied first so that each refill shows the vehicles once.
        vehicleAdapter.clear();
        vehicleAdapter.addAll(DbUtils.getAll(VehicleInfo.class, false));
        LinearLayout list = (LinearLayout) findView(R.id.homeVehicles);
        list.removeAllViews();
        for (int i = 0; i < vehicleAdapter.getCount(); i++) {
            // A null convertView makes the adapter inflate a new row each time, because the old
            // rows were removed just above.
            View row = vehicleAdapter.getView(i, null, list);
            // The id is copied into a final local so that each click listener opens its own
            // vehicle.
            final long vehicleId = vehicleAdapter.getItem(i).getId();
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // request 9 goes to the activity, which calls refresh() when the vehicle changed
                    Intent intent = new Intent(getActivity(), VehicleInfoDetailActivity.class);
                    intent.putExtra(VehicleInfoDetailActivity.LONG_ID, vehicleId);
                    getActivity().startActivityForResult(intent, 9);
                }
            });
            list.addView(row);
        }
    }

    void fillSummary() {
        LinearLayout summary = (LinearLayout) findView(R.id.homeSummary);
        summary.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // One row per entry of AppConfig.statusNames; the state index also selects the icon and is
        // passed on to the list.
        for (int state = 0; state < AppConfig.statusNames.length; state++) {
            // the open records (no closed date) by state, the closed ones under state 4
            boolean isCurrent = state < MaintenanceListAdapter.STATUS_CLOSED;
            // Only the size of the result is used, as the row's count.
            List<Maintenance> records = DbUtils.queryMaintenance(isCurrent, -1L, -1L, -1L, state, null, null);
            View row = inflater.inflate(R.layout.home_summary_line, summary, false);
            ((ImageView) row.findViewById(R.id.imgStatus)).setImageResource(AppConfig.statusIcons[state]);
            ((TextView) row.findViewById(R.id.txtStatusName)).setText(AppConfig.statusNames[state]);
            ((TextView) row.findViewById(R.id.txtStatusCount)).setText(String.valueOf(records.size()));
            // The intent carries the same open-or-closed flag and state as the count, so the list
            // opened shows the records that were counted.
            final Intent intent = new Intent(getActivity(), MaintenanceListActivity.class);
            intent.putExtra(MaintenanceListActivity.EXTRA_IS_CURRENT, isCurrent);
            intent.putExtra(MaintenanceListActivity.EXTRA_STATE, state);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is the fragment's startActivityForResult, so request 11 comes back to
                    // onActivityResult above.
                    startActivityForResult(intent, 11);
                }
            });
            summary.addView(row);
        }
    }
}
