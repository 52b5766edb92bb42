/*
 * Shows maintenance records in a list and reports the tapped record's id to the hosting activity.
 * reloadMaintenances and applyFilter replace the records list and the adapter contents together,
 * so a list position indexes the same record in both; onListItemClick relies on that. The host
 * must implement Callbacks, and after detach a no-op listener absorbs clicks.
 */
package com.telnonor.carmaintenance;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.telnonor.carmaintenance.dao.Maintenance;
import com.telnonor.navigation.GenListFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MaintenanceListFragment extends GenListFragment<Maintenance> {

    public MaintenanceListFragment() {}

    public interface Callbacks {
        public void onMaintenanceSelected(long id);
    }

    /**
     * Stands in while no activity is attached, so clicks never reach a null listener.
     */
    private static Callbacks EMPTY_LISTENER = new Callbacks() {
        public void onMaintenanceSelected(long id) {
        }
    };
    private Callbacks listener = EMPTY_LISTENER;

    /**
     * Position of the checked row, or INVALID_POSITION when none; it is saved in
     * onSaveInstanceState.
     */
    private int checkedPosition = ListView.INVALID_POSITION;

    ArrayList<Maintenance> maintenances;
    MaintenanceListAdapter adapter;

    /**
     * Passing INVALID_POSITION unchecks the previously checked row instead of checking a new one.
     */
    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(checkedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        checkedPosition = position;
    }

    public List<Maintenance> getMaintenances() {
        return maintenances;
    }

    public void reloadMaintenances(boolean showCurrent) {
        maintenances = DbUtils.getAll(Maintenance.class, showCurrent);
        adapter.clear();
        if (maintenances != null) {
            adapter.addAll(maintenances);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Same refresh as reloadMaintenances, but the rows come from DbUtils.queryMaintenance; the
     * activity passes -1 for an unset id and null dates when no period has been picked.
     */
    public void applyFilter(boolean showCurrent,
                            long vehicleId,
                            long variableId,
                            long categoryId,
                            int state,
                            Date startDate,
                            Date endDate)
    {
        maintenances = DbUtils.queryMaintenance(showCurrent, vehicleId, variableId, categoryId, state, startDate, endDate);
        adapter.clear();
        if (maintenances != null) {
            adapter.addAll(maintenances);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails fast when the host does not implement Callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }

        listener = (Callbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTag(1);
        setHasOptionsMenu(true);
        // Current records load at creation, so the adapter has data before the view exists.
        maintenances = DbUtils.getAll(Maintenance.class, true);

        adapter = new MaintenanceListAdapter(getActivity(), maintenances);
        adapter.notifyDataSetChanged();
        setListAdapter(adapter);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = EMPTY_LISTENER;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        // Looks up the id by position in maintenances, whose order matches the adapter's.
        listener.onMaintenanceSelected(maintenances.get(position).getId());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (checkedPosition != ListView.INVALID_POSITION) {
            outState.putInt("activated_position", checkedPosition);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Setup runs only when a list was loaded. A saved checked position is restored; otherwise
        // the current records are reloaded.
        if (maintenances != null ) {
            super.onViewCreated(view, savedInstanceState);

            if (savedInstanceState != null
                    && savedInstanceState.containsKey("activated_position")) {
                setActivatedPosition(savedInstanceState
                        .getInt("activated_position"));
            } else {
                reloadMaintenances(true);
            }
        }
    }
 }
