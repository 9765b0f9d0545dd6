/*
 * Gathers basic information about the host app and platform when constructed with a Context. The
 * constructor reads the logging flag and mode from ProviderConfig, asks PackageManager for the app
 * label, version name and version code, then loads the CYPlatform.json asset into a Param.
 * Orientation is kept in a static field shared by every instance and is changed only by
 * configLandscape. Failures while loading the asset are printed and leave the asset Param null, so
 * callers of getAppKParam must cope with null.
 */
package com.ixraro.cyisdk.core.config;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ixraro.cyisdk.core.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 平台基础信息
 */
public class PlatformConfig {
    /**
     * Starts as true and stays so until configLandscape is called with an activity.
     */
    private static boolean landscape = true;
    public static String deviceId;
    private final String appVersionName;
    private final int appVersionCode;
    private final String appName;
    private String ip;
    private final boolean log;
    private Mode mode;
    /**
     * 是否初始化完成
     */
    private boolean init = true;
    private Param appkey_param;
    private Param param;
    private final Context context;
    private SdkConfig sdkConfig;
    private JSONObject pluginParam;

    public PlatformConfig(Context context) {
        this.context = context;
        ProviderConfig providerConfig = new ProviderConfig(context);
        log = providerConfig.isLog();
        Log.d("TAG", "Log = " + log);
        mode = providerConfig.getMode();
        appName = getApplicationName(context);
        appVersionName = getAppVersionName(context);
        appVersionCode = getAppVersionCode(context);
        try {
            // The trimmed text only decides whether to parse. An empty or whitespace-only asset
            // logs an error and leaves appkey_param null, while a missing asset or bad JSON is
            // caught below.
            String s = inputStreamToString(context.getAssets().open("CYPlatform.json")).trim();
            if (s.length() != 0) {
                appkey_param = new Param(new JSONObject(inputStreamToString(context.getAssets().open("CYPlatform.json"))));
            } else {
                LogUtil.e("初始化 获取 CYPlatform.json 数据不存在");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean configLandscape(Activity activity) {
        // Only the fixed landscape and sensor-landscape requests count. Any other value, including
        // unspecified or reverse landscape, sets landscape to false for every instance.
        int orientation = activity.getRequestedOrientation();
        landscape = orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        return landscape;
    }

    private static int getAppVersionCode(Context context) {
        int appVersionCode;
        PackageInfo packageInfo = null;
        PackageManager pm = context.getPackageManager();
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Falls back to 0 when the package lookup fails.
        appVersionCode = packageInfo != null ? packageInfo.versionCode : 0;
        return appVersionCode;
    }

    private static String getAppVersionName(Context context) {
        String appVersionName;
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Falls back to "unKnow" when the package lookup fails.
        appVersionName = packageInfo == null ? "unKnow" : packageInfo.versionName;
        return appVersionName;
    }

    private static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = null;
        PackageManager packageManager = null;

        String applicationName;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        // The label is whatever the manifest's application label resolves to, cast from
        // CharSequence.
        applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }

    private static String inputStreamToString(InputStream in) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int len;
        byte[] b = new byte[4096];
        // Reads in 4 KB chunks until read returns -1, then decodes all collected bytes at once as
        // UTF-8, so multi-byte characters split across chunks are not broken.
        while ((len = in.read(b, 0, b.length)) != -1) {
            baos.write(b, 0, len);
        }
        in.close();
        return new String(baos.toByteArray(), "utf-8");
    }

    private void setIp(String ip) {
        this.ip = ip;
    }

    public void attemptUpdateIp() {
    }

    public Param getAppKParam() {
        return appkey_param;
    }

    public String getAppName() {
        return appName;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public Context getContext() {
        return context;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getIp() {
        return ip;
    }

    public Mode getMode() {
        return mode;
    }

    public Param getParam() {
        return param;
    }

    public JSONObject getPluginParam() {
        return pluginParam;
    }

    public SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    /**
     * Once cleared, init cannot be set back to true by any method here.
     */
    public void initFailed() {
        this.init = false;
    }

    public boolean isInit() {
        return init;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public boolean isLog() {
        return log;
    }

}
