/*
 * Holds the process-wide context captured at initialization and answers permission checks and
 * toast requests against it. Each init overload first initializes AppInfoUtil and ResourcesUtil
 * with the given context, then stores the context and sets the finished flag. The plain overload
 * sets the flag only when AppInfoUtil reports a release type of zero or more, while the Bundle
 * overload always sets it. The callback overload runs the plain init and then hands the context to
 * SystemUtils for device id setup.
 */
package com.ixraro.cyisdk.core.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.config.Param;

public class InitUtil {

    /**
     * Set by the init overloads and read through isInitFinished; no code here ever sets it back to
     * false.
     */
    private static boolean initFinished;

    private static Context initContext;

    static Param param;

    public static boolean checkPermission(String permission) {
        // Before any init there is no context to check against, so every permission is reported as
        // granted.
        if (initContext != null) {
            return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(initContext, permission);
        }
        Log.d("ISDKPermission : ","check permission context is null");
        return true;
    }

    /**
     * Returns true as soon as one of the given permissions is not granted.
     */
    public static boolean checkPermissions(String[] permissions){
        LogUtil.d("checkPermissions");
        // Stops at the first permission that is not granted; an empty array returns false.
        for (String permission : permissions) {
            if(!checkPermission(permission)){
                Log.d("ISDKPermission : ","premission denied: "+permission);
                return true;
            }
        }
        return false;
    }


    public static synchronized void init(Context context) {
        AppInfoUtil.init(context);
        ResourcesUtil.init(context);
        initContext = context;
        // A negative release type leaves the flag unset, so isInitFinished still answers false
        // even though the context is stored on the next line.
        if (AppInfoUtil.getReleaseType() >= 0) {
            initFinished = true;
        }
        LogUtil.d("InitUtil init:Init Finished");
    }

    public static synchronized void init(Context context,Bundle bundle){
        AppInfoUtil.init(context,bundle);
        ResourcesUtil.init(context);
        initFinished = true;
        initContext = context;
        LogUtil.d("InitUtil init:Init Finished");
    }

    public static void init(Context context, ISDKCallback<String> callback) {
        // This overload is not synchronized itself; device id setup starts only after the
        // synchronized init has returned.
        init(context);
        SystemUtils.initDeviceId(context,callback);
    }

    public static boolean isInitFinished() {
        return initFinished;
    }

    public static void showToast(String msg) {
        Toast.makeText(initContext, msg, Toast.LENGTH_LONG).show();
    }

    private static void requestPermissions(Context context){
        ActivityCompat.requestPermissions((Activity)context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},3);
    }

}
