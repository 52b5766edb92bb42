/*
 * Edits a single text value: the title comes from the "label" extra, and the field starts with the
 * "value" extra. Save returns the original value under "ex_value" and the edited text under
 * "value"; Delete returns the same plus "deleted" set to true, both with RESULT_OK. Cancel
 * finishes without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.telnonor.carmaintenance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

public class OneItemEntryActivity extends ActionBarActivity {


    private static boolean  testMode = false;
    private final boolean  adsDisabled = AppConfig.plusMode;

    /**
     * Returns the view's text, or an empty string when the view is not in the layout.
     */
    private String getFieldText(int id) {
        String str = "";
        TextView ed = (TextView)findViewById(id);
        if(ed != null)
            str = ed.getText().toString();
        return str;
    }

    /**
     * Leaves the field untouched when the extra is missing or empty.
     */
    void fillField(int id, String extraName) {
        String str = getIntent().getStringExtra(extraName);
        if (str != null && !str.isEmpty())
            ((TextView) findViewById(id)).setText(str);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_one_item_entry);
        setTitle(getIntent().getStringExtra("label"));
        fillField(R.id.edtValue, "value");

        // Captured once, so the result carries the value as it was when the screen opened, even
        // after the user edits the field.
        final String extraValue = getIntent().getStringExtra("value");

        findViewById(R.id.btnSaveItem).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent resIntent = new Intent();
                resIntent.putExtra("ex_value", extraValue);
                resIntent.putExtra("value", getFieldText(R.id.edtValue));

                setResult(RESULT_OK, resIntent);
                finish();
            }
        });

        findViewById(R.id.btnCancelItem).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btnDeleteItem).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent resIntent = new Intent();
                resIntent.putExtra("ex_value", extraValue);
                resIntent.putExtra("value", getFieldText(R.id.edtValue));
                // Carries the same extras as Save plus this flag, which alone tells the caller a
                // delete from a save.
                resIntent.putExtra("deleted", true);

                setResult(RESULT_OK, resIntent);
                finish();
            }
        });

        // Look up the AdView as a resource and load a request.
        AdView adView = (AdView)findViewById(R.id.adViewOneItem);
        // Ads load only outside plus mode; otherwise the view is disabled and removed from the
        // layout.
        if(!adsDisabled) {
            com.google.android.gms.ads.MobileAds.initialize(getApplicationContext(), AppConfig.admobAppId);

            AdRequest adRequest = (testMode) ? (new AdRequest.Builder()
                    .addTestDevice("784D272F3698D752F827FA8D90081299").build()) : new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        else
        {
            adView.setEnabled(false);
            adView.setVisibility(View.GONE);
        }

    }
}
