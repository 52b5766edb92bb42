/*
 * Shows the stored vehicles in a list and keeps it in step with the database. onCreate loads every
 * VehicleInfo row into the items list and a VehicleAdapter. reloadList refills that same adapter
 * whenever a screen started from here returns RESULT_OK. A row tap looks up the tapped vehicle's
 * id in items and passes it to the host activity, which must implement VehicleInfoListener.
 * Between onAttach and onDetach the listener is that activity; at other times a do-nothing
 * listener absorbs taps. The new menu item starts VehicleInfoDetailActivity for a result, so an OK
 * result from it reloads the list.
 */
package com.telnonor.carmaintenance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.telnonor.carmaintenance.dao.VehicleInfo;
import com.telnonor.navigation.GenListFragment;

/**
 * The Vehicles section: lists all vehicles through VehicleAdapter; a tap hands the vehicle's id to
 * the host, the menu's new item opens an empty VehicleInfoDetailActivity.
 */
public class VehicleInfoListFragment extends GenListFragment<VehicleInfo> {

    VehicleAdapter vehicleAdapter;
    /**
     * Shared do-nothing listener used while no activity is attached, so onListItemClick never
     * needs a null check.
     */
    private static VehicleInfoListener NO_OP_LISTENER = new VehicleInfoListener() {
        @Override
        public void openDetailForId(long id) {
        }
    };
    private VehicleInfoListener listener = NO_OP_LISTENER;

    /**
     * Reads the vehicles again into the adapter already set as list adapter.
     */
    public void reloadList() {
        // items is replaced as well as the adapter's contents, because onListItemClick maps a row
        // position through items; both come from the same query result, so positions line up.
        items = DbUtils.getAll(VehicleInfo.class, false);
        vehicleAdapter.clear();
        vehicleAdapter.addAll(items);
        vehicleAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code is accepted, and a cancelled result leaves the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            reloadList();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time, before any tap, when the host cannot receive vehicle ids.
        if (!(activity instanceof VehicleInfoListener)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        listener = (VehicleInfoListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTag(2);
        setHasOptionsMenu(true);
        items = DbUtils.getAll(VehicleInfo.class, false);
        vehicleAdapter = new VehicleAdapter(getActivity(), items);
        setListAdapter(vehicleAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.vehicle_info, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the detached activity; later taps go to the no-op listener.
        listener = NO_OP_LISTENER;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        // Uses the database id held in items, not the adapter row id passed in.
        listener.openDetailForId(items.get(position).getId());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_new) {
            startActivityForResult(new Intent(getActivity(), VehicleInfoDetailActivity.class), 9);
            return true;
        }
        return false;
    }

    public interface VehicleInfoListener {

        public void openDetailForId(long id);
    }
}
