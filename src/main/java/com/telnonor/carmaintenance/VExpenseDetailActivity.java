package com.telnonor.carmaintenance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Hosts a VExpenseDetailFragment for one expense. The extras item_id, vehicle_id and operation_id
 * become the fragment's arguments; the fragment's action comes back to the caller as the result
 * extras item_id and operation_id (10 saved or canceled, 12 deleted).
 */
public class VExpenseDetailActivity extends ActionBarActivity implements VExpenseDetailFragment.ExpenseCallback {

    @Override
    public void onExpenseAction(int action, long itemId, long vehicleId) {
        Intent data = new Intent();
        data.putExtra("item_id", itemId);
        data.putExtra("operation_id", action);
        setResult(itemId != -1 ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vexpense_detail);

        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putLong("item_id", getIntent().getLongExtra("item_id", -1L));
            arguments.putLong("vehicle_id", getIntent().getLongExtra("vehicle_id", -1L));
            arguments.putInt("operation_id", getIntent().getIntExtra("operation_id", 10));

            VExpenseDetailFragment fragment = new VExpenseDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.vexpense_detail_container, fragment)
                    .commit();
        }
    }
}
