package com.telnonor.iab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the store's PURCHASES_UPDATED broadcast and asks its listener to query the inventory
 * again.
 */
public class BillingReceiver extends BroadcastReceiver {
    public interface BillingReceiverListener {
        void onInventoryRequested();
    }

    private final BillingReceiverListener listener;

    public BillingReceiver(BillingReceiverListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onInventoryRequested();
    }
}
