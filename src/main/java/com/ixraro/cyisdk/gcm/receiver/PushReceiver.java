/*
 * Passes the text in the "msg" extra of a received broadcast to one app-supplied string callback,
 * which is held statically. The Firebase message service sends that broadcast while the app is
 * running. setReceiverCallback must be called before any broadcast arrives, because onReceive
 * calls the callback without checking it.
 */
package com.ixraro.cyisdk.gcm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixraro.cyisdk.core.callback.ISDKStringCallback;
import com.ixraro.cyisdk.core.utils.LogUtil;

/**
 * GCM推送广播接收者
 *
 */
public class PushReceiver extends BroadcastReceiver {

    private static PushReceiver instance = new PushReceiver();
    /**
     * Static, so one callback serves every instance of the receiver; each call to
     * setReceiverCallback replaces the previous one.
     */
    private static ISDKStringCallback gcmCallback;

    public PushReceiver() {
    }

    /**
     * Returns the instance created when the class loads; the locked null check only builds a new
     * one if the field is null.
     */
    public static PushReceiver getInstance() {
        if (instance == null) {
            synchronized (PushReceiver.class) {
                if (instance == null) {
                    instance = new PushReceiver();
                }
            }
        }
        return instance;
    }

    public static void setReceiverCallback(ISDKStringCallback gcmCallback) {
        PushReceiver.gcmCallback = gcmCallback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d("PushReceiver send msg to app");
        // This is null when the sender put no "msg" extra, and the null is passed to the callback
        // as it is.
        String msg = intent.getStringExtra("msg");
        gcmCallback.finish(msg);
    }
}
