// Stand-in for com.telnonor.iab.IabHelper, the Google Play in-app billing helper, with the store
// itself: there is no store here. Setup succeeds, the inventory owns nothing and every purchase
// flow ends unpaid with a failure result. Only test code (package com.telnonor.iab) may mark a
// SKU owned, through ownedSkus.
package com.telnonor.iab;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Fakes the billing helper without a store: setup always succeeds, owned SKUs come only from
 * ownedSkus, and every purchase fails.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /** SKUs owned in the store; filled by test code only. */
    static final Set<String> ownedSkus = new HashSet<String>();

    public interface SetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase purchase);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private boolean debugLog;

    /**
     * The public key is ignored, so purchase signatures are never checked.
     */
    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void startSetup(final SetupFinishedListener listener) {
        logDebug("Starting in-app billing setup for " + context.getPackageName());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Reports success without binding any billing service, so it never fails as the
                // real helper can.
                listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(List<String> moreSkus, QueryInventoryListener listener) {
        queryInventoryDetailsAsync(true, moreSkus, listener);
    }

    public void queryInventoryDetailsAsync(boolean querySkuDetails, List<String> moreSkus,
                                           final QueryInventoryListener listener) {
        final Inventory inventory = new Inventory();
        for (String sku : moreSkus) {
            if (ownedSkus.contains(sku)) {
                inventory.addPurchase(new Purchase(sku, "", System.currentTimeMillis(), "GPA.test-" + sku));
            }
            if (querySkuDetails && SkuDetails.catalogue.containsKey(sku)) {
                inventory.addSkuDetails(SkuDetails.catalogue.get(sku));
            }
        }
        logDebug("Inventory queried: " + moreSkus);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
                                   final PurchaseFinishedListener listener, String extraData) {
        logDebug("Purchase flow for " + sku + " (request " + requestCode + ")");
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Always answers BILLING_UNAVAILABLE with a null purchase; no Play purchase screen
                // opens, and the activity and request code go unused.
                listener.onPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                        "Billing unavailable: no store, " + sku + " not bought"), null);
            }
        });
    }

    private void logDebug(String msg) {
        if (debugLog) Log.d("IabHelper", msg);
    }
}
