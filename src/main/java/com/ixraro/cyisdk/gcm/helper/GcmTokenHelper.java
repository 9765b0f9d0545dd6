/*
 * Starts push token registration only on devices where Google Play services is available.
 * getAndSendTokenToServer checks availability first and, on success, passes the context to
 * FirebaseTokenRegistration's getToken. Otherwise it only logs, and when the failure is one the
 * user can fix, it shows Google's error dialog. The shared instance is created eagerly when the
 * class loads.
 */
package com.ixraro.cyisdk.gcm.helper;

import android.app.Activity;
import android.content.Context;

import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.gcm.service.FirebaseTokenRegistration;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * gcm token工具类
 */

public class GcmTokenHelper {
    private static GcmTokenHelper instance = new GcmTokenHelper();

    public static GcmTokenHelper getInstance() {
        if (instance == null) {
            synchronized (GcmTokenHelper.class) {
                if (instance == null) {
                    instance = new GcmTokenHelper();
                }
            }
        }
        return instance;
    }

    public void getAndSendTokenToServer(Context context) {
        LogUtil.d("start check Device");
        if (checkPlayServices(context)) {
            LogUtil.d("Device is ok and start get token");
            FirebaseTokenRegistration.getInstance().getToken(context);
        } else {
            LogUtil.d("Device doesn't support push");
        }
    }

    private boolean checkPlayServices(Context context) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            boolean resolveable = apiAvailability.isUserResolvableError(resultCode);
            LogUtil.d("device is not support gcm");
            if (resolveable) {
                // The dialog needs an Activity, so the context must be one whenever this branch is
                // reached; 9000 is the request code the dialog's result is delivered with.
                apiAvailability
                .getErrorDialog((Activity) context, resultCode, 9000)
                .show();
            }
            return false;
        }
        LogUtil.d("device is support gcm");
        return true;
    }
}
