package com.telnonor.carmaintenance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

/**
 * An activity representing a single Payment detail screen.
 * <p/>
 * This activity is mostly just a 'shell' activity containing nothing
 * more than a {@link com.telnonor.carmaintenance.PaymentDetailFragment}.
 */
public class PaymentDetailActivity extends ActionBarActivity implements PaymentDetailFragment.PaymentSelectionListener {
    private static boolean  testMode = false;
    private final boolean  adsDisabled = AppConfig.plusMode;

    /**
     * Returns RESULT_OK for any saved id and RESULT_CANCELED for -1, with no result data in either
     * case.
     */
    @Override
    public void onPaymentSelected(long id) {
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
            com.google.android.gms.ads.MobileAds.initialize(getApplicationContext(), AppConfig.admobAppId);

            AdRequest adRequest = (testMode) ? (new AdRequest.Builder()
                    .addTestDevice("78F0740DA3E13E6819271D9AFC7464E9").build()) : new AdRequest.Builder().build();
            adView.loadAd(adRequest);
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
