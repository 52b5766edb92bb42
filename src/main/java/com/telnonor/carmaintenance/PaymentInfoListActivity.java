/*
 * Hosts the payment list and, on wide layouts, a detail pane; on narrow layouts it opens
 * PaymentDetailActivity instead. The list fragment reports clicks through onPaymentClicked, which
 * either swaps in a PaymentDetailFragment for the clicked id or starts the detail activity for a
 * result. Saves and deletes come back through onPaymentSelected or onActivityResult, and both
 * reload the list fragment found by its layout id.
 */
package com.telnonor.carmaintenance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.telnonor.navigation.FragmentCallbacks;

public class PaymentInfoListActivity extends FragmentActivity
        implements PaymentDetailFragment.PaymentSelectionListener, PaymentInfoListFragment.PaymentInfoListener,
        FragmentCallbacks {

    /**
     * True when the layout contains the detail container; decided once in onCreate.
     */
    private boolean twoPane;
    /**
     * The last clicked id; it stays 0 until a list item is clicked.
     */
    private long selectedId;

    @Override
    public void onPaymentSelected(long id) {
        // -1 is what the detail form sends on Cancel, so in that case nothing is reloaded.
        if (id != -1) {
            ((PaymentInfoListFragment) getSupportFragmentManager().findFragmentById(R.id.paymentinfo_list)).reloadPayments();
        }
    }

    @Override
    public void onFragmentAttached(int position) {

    }

    @Override
    public void onPaymentClicked(long id) {
        selectedId = id;

        if (twoPane) {

            Bundle arguments = new Bundle();
            arguments.putLong("id", id);
            PaymentDetailFragment fragment =
                    new PaymentDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.paymentdetail_detail_container, fragment)
                    .commit();

        } else {
            // Narrow layout: the detail runs in its own activity, and a RESULT_OK return reloads
            // the list in onActivityResult.
            Intent detailIntent = new Intent(this, PaymentDetailActivity.class);
            detailIntent.putExtra("id", id);
            startActivityForResult(detailIntent, 11);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code counts; only the result code decides whether to reload.
        if (resultCode == RESULT_OK) {
            ((PaymentInfoListFragment) getSupportFragmentManager().findFragmentById(R.id.paymentinfo_list)).reloadPayments();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paymentinfo_list);

        // The detail container view is present only in the two-pane layouts.
        if (findViewById(R.id.paymentdetail_detail_container) != null) {
            this.twoPane = true;

            // In two-pane mode, list items should be given the
            // 'activated' state when touched.
            ((PaymentInfoListFragment) getSupportFragmentManager().findFragmentById(R.id.paymentinfo_list))
                    .setActivateOnItemClick(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.vehicle_info, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // In the single-pane layout only action_new is handled here; other items fall through to
        // super.
        if (!twoPane) {
            switch (item.getItemId()) {
                case R.id.action_new:
                    Intent i = new Intent(this, PaymentDetailActivity.class);
                    i.putExtra("id", -1);
                    startActivityForResult(i, 10);
                    return true; // handled: the list fragment's own New must not open a second form
            }
        } else {
            // refresh fragment
            Bundle arguments = new Bundle();
            // In two-pane mode any menu item rebuilds the detail pane for the last clicked id, or
            // for 0 before any click.
            arguments.putLong("id", selectedId);

            PaymentDetailFragment fragment = new PaymentDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.paymentdetail_detail_container, fragment)
                    .commit();
        }

        return super.onOptionsItemSelected(item);

    }
}
