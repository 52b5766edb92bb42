package com.telnonor.carmaintenance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.c_2;

/**
 * An activity representing a single Payment detail screen.
 * <p/>
 * This activity is mostly just a 'shell' activity containing nothing
 * more than a {@link com.telnonor.carmaintenance.PaymentDetailFragment}.
 */
public class PaymentDetailActivity extends ActionBarActivity implements PaymentDetailFragment.Callbacks {
    private static boolean  testMode = false;
    private static final boolean  adsDisabled = AppConfig.premiumUnlocked;

    /**
     * Returns RESULT_OK for any saved id and RESULT_CANCELED for -1, with no result data in either
     * case.
     */
    @Override
    public void onPaymentSaved(long id) {
        setResult(id != -1  ? RESULT_OK : RESULT_CANCELED, null);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paymentdetail);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Bundle arguments = new Bundle();
            // The "id" extra is passed on to the fragment, or -1 when it is absent.
            arguments.putLong("id",
                    getIntent().getLongExtra("id", -1L));


            PaymentDetailFragment fragment = new PaymentDetailFragment();
            fragment.setArguments(arguments);

            getSupportFragmentManager().beginTransaction()
                            .add(R.id.paymentdetail_detail_container, fragment)
                            .commit();
        }

        // Look up the AdView as a resource and load a request.
        AdView adView = (AdView)findViewById(R.id.adViewPayment);
        // Ads are initialised and loaded only without premium; with premium the view is disabled
        // and hidden.
        if(!adsDisabled) {
            com.google.android.gms.ads.h.a(getApplicationContext(), AppConfig.admobAppId);

            c_2 adRequest = (testMode) ? (new c_2.a_2()
                    .b("78F0740DA3E13E6819271D9AFC7464E9").a()) : new c_2.a_2().a();
            adView.a(adRequest);
        }
        else
        {
            adView.setEnabled(false);
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The Up button leads back to the payment list.
            NavUtils.navigateUpTo(this, new Intent(this, PaymentInfoListActivity.class));

            // Returning true stops the Up action from reaching the default handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
