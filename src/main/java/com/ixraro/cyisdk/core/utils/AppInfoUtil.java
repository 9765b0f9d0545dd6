/*
 * Static access point for app settings used across the SDK. One of the init overloads must run
 * first: it keeps the application context, parses the CYPlatform.json asset into a Param, and
 * derives releaseType and debugMode from ProviderConfig. The Param-backed getters then return the
 * configured value, or an empty string or false when parsing failed or init never ran. getMetaData
 * and its URL wrappers read manifest meta-data through the stored context. getUrlBilling and
 * getUrlUser prefer a configured base URL and otherwise pick a built-in host by releaseType.
 */
package com.ixraro.cyisdk.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.ixraro.cyisdk.core.config.Param;
import com.ixraro.cyisdk.core.config.ProviderConfig;
import com.ixraro.cyisdk.core.constant.HttpConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class AppInfoUtil {
    /**
     * Set by init to the application context, so no Activity is held; getMetaData needs it.
     */
    private static Context applicationContext;              //上下文
    private static Param param;                             //CYplatform.json
    /**
     * Set in init from ProviderConfig's mode code. In the URL builders, 1 and 2 select the same
     * built-in host, and any other value falls back to the type 0 host.
     */
    private static int releaseType;                         //服务器类型 0:正式服务器、1:测试服务器
    /**
     * Holds "1" when ProviderConfig reports logging on and "0" otherwise, and stays null before
     * init. HttpUtil turns "1" into a debug header of true.
     */
    private static String debugMode;                        //是否DEBUG模式

    public static String getAppId() {
        if (param != null) {
            return param.getAppId();
        }
        // Only this getter logs when settings are missing; the others return their empty default
        // silently.
        Log.e("Init", "init exception appId is null.");
        return "";
    }

    public static String getAppKey() {
        if (param != null) {
            return param.getAppKey();
        }
        return "";
    }

    public static String getAppSecret() {
        if (param != null) {
            return param.getAppSecret();
        }
        return "";
    }

    public static String getBIAppKey() {
        if (param != null) {
            return param.getBIAppKey();
        }
        return "";
    }

    public static String getBannerUrl() {
        return getMetaData("isdk.get.banner_url");
    }

    public static String getChannel() {
        if (param != null) {
            return param.getChannelId();
        }
        return "";
    }

    /**
     * Returns the same value as getChannel.
     */
    public static String getChannelID() {
        if (param != null) {
            return param.getChannelId();
        }
        return "";
    }

    public static String getCmbiChannelId() {
        if (param != null) {
            return param.getCmbiChannelId();
        }
        return "";
    }

    public static String getDebugMode() {
        return debugMode;
    }

    /**
     * Returns 0 when the ApplicationInfo is null, and also when the app declares no icon.
     */
    public static int getIcon(Context context) {
        int value = 0;
        ApplicationInfo ai = context.getApplicationInfo();
        if (ai != null) {
            value = ai.icon;
        }
        return value;
    }

    public static boolean getIsTakeOverCodeLogin() {
        if (param != null) {
            return param.getIs_takeOverCode_login();
        }
        return false;
    }

    public static String getMBIUrl() {
        if (param != null) {
            return param.getBIupload_url();
        }
        return "";
    }

    /**
     * Same value as getCmbiChannelId; HttpUtil sends it as the media_channel_id header.
     */
    public static String getMediaChannelID() {
        if (param != null) {
            return param.getCmbiChannelId();
        }
        return "";
    }

    public static String getMetaData(String name) {
        String metaDataValue = "";
        try {
            String packageName = applicationContext.getPackageName();
            PackageManager packageManager = applicationContext.getPackageManager();
            // Bundle.get returns null for an absent key, and String.valueOf then yields the text
            // "null", so callers get "null" rather than the empty default.
            Object object = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData.get(name);
            metaDataValue = String.valueOf(object);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e);
        }
        return metaDataValue;
    }

    public static String getRegistPushUrl() {
        return getMetaData("isdk.regist.push_url");
    }

    public static int getReleaseType() {
        return releaseType;
    }

    public static String getReplyPushUrl() {
        return getMetaData("isdk.reply.push_url");
    }

    public static String getUrlAccount() {
        if (param != null) {
            return param.getAccount_url();
        }
        return "";
    }

    public static String getUrlBilling() {
        String urlBilling = "";
        // Example: a billing_url with base B gives B followed by HttpConstants.URL_PROD_BILLING.
        // With an empty billing_url, releaseType 1 or 2 gives the second built-in host, and 0 or
        // any other value gives the first, each with the same path appended.
        if (param.getBilling_url() != null && !param.getBilling_url().equals("")) {
            urlBilling = param.getBilling_url() + HttpConstants.URL_PROD_BILLING;
        } else {
            switch (releaseType) {
                case 0:
                    urlBilling = "https://nsdk.gaming.example" + HttpConstants.URL_PROD_BILLING;
                    break;

                case 1:
                    urlBilling = "https://tnsdk.gaming.example" + HttpConstants.URL_PROD_BILLING;
                    break;
                case 2:
                    urlBilling = "https://tnsdk.gaming.example" + HttpConstants.URL_PROD_BILLING;
                    break;
                default:
                    urlBilling = "https://nsdk.gaming.example" + HttpConstants.URL_PROD_BILLING;
                    break;
            }
        }
        return urlBilling;
    }

    public static String getUrlUser() {
        String urlUser = "";
        // Same choice as getUrlBilling: a non-empty account_url gets "/foreign" appended,
        // otherwise releaseType picks a built-in host that already ends in "/foreign".
        if (param.getAccount_url() != null && !param.getAccount_url().equals("")) {
            urlUser = param.getAccount_url() + "/foreign";
        } else {
            switch (releaseType) {
                case 0:
                    urlUser = "https://i.gaming.example/foreign";
                    break;
                case 1:
                    urlUser = "https://t-i.gaming.example/foreign";
                    break;
                case 2:
                    urlUser = "https://t-i.gaming.example/foreign";
                    break;
                default:
                    urlUser = "https://i.gaming.example/foreign";
                    break;
            }
        }
        return urlUser;
    }

    public static int getVersionCode(Context mContext) {
        // Returns 0 when the package lookup fails.
        int versionCode = 0;
        try {
            // ---get the package info---
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getVersionName(Context mContext) {
        // Returns "0" when the package lookup fails.
        String versionName = "0";
        try {
            // ---get the package info---
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public synchronized static void init(Context context) {
        applicationContext = context.getApplicationContext();
        try {
            // A missing or malformed asset is logged and leaves param as it was, so after a failed
            // first call the getters keep returning their empty defaults.
            String assetsContent = inputStreamToString(context.getAssets().open("CYPlatform.json"));
            param = new Param(new JSONObject(assetsContent));
        } catch (Exception e) {
            Log.e("Init", "InitUtil init:CYPlatform.json error:" + e.toString());
            e.printStackTrace();
        }
        // Runs after an asset failure too, so releaseType and debugMode are still set.
        ProviderConfig providerConfig = new ProviderConfig(context);
        releaseType = providerConfig.getMode().getCode();
        debugMode = (providerConfig.isLog() ? "1" : "0");
        Log.e("Init", "InitUtil init:releaseType:" + releaseType + " ,debugMode:" + debugMode);
    }

    public synchronized static void init(Context context, Bundle metaData) {
        applicationContext = context.getApplicationContext();
        try {
            String assetsContent = inputStreamToString(context.getAssets().open("CYPlatform.json"));
            param = new Param(new JSONObject(assetsContent));
            releaseType = metaData.getInt("releaseType", 0);
        } catch (Exception e) {
            Log.e("Init", "InitUtil init:CYPlatform.json error:" + e.toString());
            e.printStackTrace();
        }
        ProviderConfig providerConfig = new ProviderConfig(context);
        releaseType = providerConfig.getMode().getCode();
        debugMode = (providerConfig.isLog() ? "1" : "0");
        Log.e("Init", "InitUtil init:releaseType:" + releaseType + " ,debugMode:" + debugMode);
    }


    /**
     * Same 4 KB chunked read and single UTF-8 decode as in PlatformConfig, closing the stream
     * after the last read.
     */
    private static String inputStreamToString(InputStream in) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int len;
        byte[] b = new byte[4096];
        while ((len = in.read(b, 0, b.length)) != -1) {
            baos.write(b, 0, len);
        }
        in.close();
        return new String(baos.toByteArray(), "utf-8");
    }

}
