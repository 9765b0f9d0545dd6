/*
 * Forwards the store's purchases-updated broadcast to the one listener given at construction.
 */
package com.ixraro.cyisdk.pay.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the Play Store's PURCHASES_UPDATED broadcast and tells its listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    /**
     * The receiver must be registered for this action, because onReceive does not check the
     * intent's action.
     */
    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null listener the broadcast does nothing.
        if (mListener != null) {
            mListener.receivedBroadcast();
        }
    }
}
