/*
 * Lists the stored payment methods and tells the host activity which one was clicked. onCreate
 * loads the entries into items and a PaymentInfoAdapter. reloadPayments refreshes both from the
 * database after a detail screen returns RESULT_OK, when the host asks, or when the view is
 * created without a saved position. In single-choice mode the clicked row stays checked, and its
 * position is saved and restored when the fragment is recreated.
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

import com.telnonor.carmaintenance.dao.PaymentInfo;
import com.telnonor.navigation.GenListFragment;

public class PaymentInfoListFragment extends GenListFragment<PaymentInfo> {

    PaymentInfoAdapter paymentAdapter;
    /**
     * The static NO_OP_LISTENER is initialized at class load, before any instance initializer
     * runs, so this is never null despite appearing first.
     */
    private PaymentInfoListener listener = NO_OP_LISTENER;
    private static PaymentInfoListener NO_OP_LISTENER = new PaymentInfoListener() {
        @Override
        public void onPaymentClicked(long id) {
        }
    };
    private int activatedPosition = ListView.INVALID_POSITION;

    /**
     * INVALID_POSITION unchecks the previously activated row; any other position checks that row,
     * which in single-choice mode unchecks the old one.
     */
    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(activatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        activatedPosition = position;
    }


    /**
     * Replaces both items and the adapter contents with a fresh query, so the rows shown and the
     * list that onListItemClick indexes come from the same read.
     */
    public void reloadPayments() {
        items = DbUtils.getAll(PaymentInfo.class, false);
        paymentAdapter.clear();
        paymentAdapter.addAll(items);
        paymentAdapter.notifyDataSetChanged();
    }

    /**
     * The host calls this in two-pane mode so that a clicked row stays highlighted.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            reloadPayments();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof PaymentInfoListener)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        listener = (PaymentInfoListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTag(1);
        this.setHasOptionsMenu(true);
        // Loaded before the adapter is made, because the adapter is built on this list.
        items = DbUtils.getAll(PaymentInfo.class, false);
        paymentAdapter = new PaymentInfoAdapter(getActivity(), items);
        paymentAdapter.notifyDataSetChanged();
        setListAdapter(paymentAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.add_item, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the detached activity so that later callbacks reach the no-op listener.
        listener = NO_OP_LISTENER;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        setActivatedPosition(position);
        // The id is taken from items at the clicked position, not from the adapter's id argument.
        listener.onPaymentClicked(items.get(position).getId());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_new:
                Intent i = new Intent(getActivity(), PaymentDetailActivity.class);
                // Starts the detail screen without an "id" extra under request code 12; the result
                // comes back to onActivityResult here.
                startActivityForResult(i, 12);
                break;
        }

        // Returns false for every item, including action_new.
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Nothing is saved when no row is activated, so recreation then takes the reload path in
        // onViewCreated.
        if (activatedPosition != ListView.INVALID_POSITION) {
            outState.putInt("activated_position", activatedPosition);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The super call and the restore run only when onCreate has loaded items.
        if (items != null) {
            super.onViewCreated(view, savedInstanceState);
            if (savedInstanceState != null && savedInstanceState.containsKey("activated_position")) {
                setActivatedPosition(savedInstanceState.getInt("activated_position"));
            } else {
                // Without a saved position, items and the adapter are reloaded from the database.
                reloadPayments();
            }
        }
    }

    public interface PaymentInfoListener {

        public void onPaymentClicked(long id);
    }
}
