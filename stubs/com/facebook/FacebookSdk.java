/*
 * Stand-in for the Facebook Android SDK. It keeps its state (the local users who have signed in on
 * this device, the current token and the game requests sent) in this app's preferences; the
 * login, request and share screens are FacebookActivity, whose results come back to the app's
 * onActivityResult and through CallbackManager to the registered FacebookCallback.
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public final class FacebookSdk {

    private static Context context;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
        context = applicationContext.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return context;
    }

    /** The stand-in's own state. */
    public static SharedPreferences store() {
        return context.getSharedPreferences("com.facebook.standin", Context.MODE_PRIVATE);
    }

    /** The next number of a series kept in the store (request and post ids). */
    public static synchronized int next(String series) {
        int n = store().getInt(series, 0) + 1;
        store().edit().putInt(series, n).commit();
        return n;
    }
}
