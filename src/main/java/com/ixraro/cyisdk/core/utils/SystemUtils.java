/*
 * Builds, stores and returns device and registration identifiers for an Android SDK, and also
 * reports locale, OS version and time zone, opens URLs and the Play Store, shows dialogs on the
 * main thread, and asks a server whether a newer app version exists. Identifiers live in the
 * "DEVICE_ID" SharedPreferences file. The legacy path also mirrors them into a one-line file in a
 * Sys_data directory through getUuid_old, reWriteISDKFile and getGuidFromFile. initDeviceId fills
 * the advertising-id key on a background thread; getMBIDeviceId, getGoogleAdId and getRegDeviceId
 * read that key and fall back to random values until it is set. Rate-dialog button presses are
 * counted in a second prefs file that getRateTimes reads.
 */
package com.ixraro.cyisdk.core.utils;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemUtils {

    public static final String SDK_VERSION = "1.2.0_Third";

    /**
     * Selects the source read by getDeviceId_old(Context, DEVICE_TYPE). IMEI has an empty case, so
     * it always yields "".
     */
    public enum DEVICE_TYPE {
        /**
         * 物理地址
         */
        MAC,
        /**
         * 手机IMEI号
         */
        IMEI,
        /**
         * 序列号
         */
        SN,
        /**
         * 手机安卓id
         */
        ANDROIDID,
        /**
         * 生成唯一标识
         */
        UUID
    }

    /**
     * All identifier keys below live in this one prefs file, shared by the legacy and newer id
     * methods. Renaming it or a key makes stored ids unreadable, and fresh ones get generated.
     */
    private static String SP_FILE_NAME = "DEVICE_ID";
    private static String SP_KEY_GUID = "GUID";
    private static String SP_KEY_UUID = "UUID";
    private static String SP_KEY_REGDEVICEID = "REGDEVICEID";

    /**
     * Written only by initDeviceId, with the advertising id or its fallbacks. getMBIDeviceId,
     * getGoogleAdId and getRegDeviceId all read it first.
     */
    private static String SP_KEY_GOOGLEADDEVICEID = "GOOGLEADDEVICEID";
    /**
     * Holds the random "-deviceId" fallback that getMBIDeviceId persists while the advertising-id
     * key is still empty.
     */
    private static String SP_KEY_MBIUUID = "MBIUUID";

    /**
     * googleplaystore行为的文件
     */
    private static String SP_FILE_RATE_NAME = "RATE_TIMES";
    /**
     * Counters for the two rate-dialog buttons, stored in the RATE_TIMES prefs file and
     * incremented in showGooglePlayStoreWithDialog.
     */
    private static String SP_KEY_RATEOK = "RATEOK";
    private static String SP_KEY_RATECANCLE = "RATECANCEL";
    /**
     * Selector values callers pass to getRateTimes: 1 reads the positive-button count and 0 reads
     * the neutral-button count.
     */
    private static int KEY_RATEOK = 1;
    private static int KEY_RATECANCLE = 0;

    /**
     * Process-wide cache for getRegDeviceId_old. An empty string means nothing has been computed
     * yet this process.
     */
    private static String regDeviceIdInfo = "";
    /**
     * deviceIdInfo is served from memory only while it is non-empty and the most recent
     * mirror-file read found content (isGuidNull false).
     */
    private static String deviceIdInfo = "";
    private static boolean isGuidNull = true;
    /**
     * File name used inside the Sys_data directory for the legacy GUID mirror.
     */
    private static String deviceIdFileName = "guid.cyisdk";

    /**
     * Retry counter for getUUIDForThree_old. It is reset to 0 on every exit, so each top-level
     * call starts fresh.
     */
    private static int UUID_TIMES = 0;

    /**
     * 获取时间
     *
     * @return
     */
    public static int getDate() {
        // Returns the day of the month (1 to 31) in the default time zone, not a full date.
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.DATE);
    }

    /**
     * 获取 Device ID
     *
     * @param mContext
     * @return device id
     */
    public static String getDeviceId(Context mContext) {
        // The public id comes from getMBIDeviceId; none of the legacy _old methods are involved.
        return getMBIDeviceId(mContext);
    }

    /**
     * 旧版获取device id
     *
     * @param mContext
     * @return device id
     */
    public static String getDeviceId_old(Context mContext) {
        // Fast path: returns the cached id only when the previous call's mirror-file read found
        // content.
        if (!StringUtils.isEmpty(deviceIdInfo) && !isGuidNull) {
            return deviceIdInfo;
        }
        //uuid 真实存储在SD卡中的数据
        String xmluuid = getUuid_old(mContext, deviceIdFileName,
                                     "", false);

        // The read above passes an empty default. If the mirror file is missing, getGuidFromFile
        // creates it holding "" instead of seeding a value, so this read only reports existing
        // content.
        if (StringUtils.isEmpty(xmluuid)) {
            isGuidNull = true;
        } else {
            isGuidNull = false;
        }
        StringBuilder guidBuilder = new StringBuilder();
        try {
            // Precedence: a stored GUID wins, then the prefs UUID key, then the mirror file, and
            // last a freshly built MAC plus random UUID.
            SharedPreferences sp = mContext.getSharedPreferences(SP_FILE_NAME,
                                                                 Context.MODE_PRIVATE);
            //guid 当前包生成
            String uuid = sp.getString(SP_KEY_UUID, "");
            String guid = sp.getString(SP_KEY_GUID, "");
            // The MAC is read once up front because several branches below prefix it to the id.
            String mac = getDeviceId_old(mContext, DEVICE_TYPE.MAC);
            if (StringUtils.isEmpty(guid)) // 如果当前文件中没有，则继续生成guid
                {
                if (StringUtils.isEmpty(uuid)) // 如果没有UUID并没有读取到，万不得已只能重新生成了
                    {
                    uuid = getUuid_old(mContext, deviceIdFileName, "", false);
                    if (!StringUtils.isEmpty(uuid)) // 如果uuid读取到了，则保持原有规则
                        {
                        // A value of 36 characters or fewer is treated as a bare UUID string
                        // (8-4-4-4-12 is 36 characters) and gets the MAC prefixed. Longer values
                        // are assumed to carry the prefix already. Example: a 17-character MAC
                        // plus a 36-character UUID gives 53 characters.
                        if (uuid.length() <= 36) // 老存储文件，需要拼接mac地址形成唯一ID
                            {
                            if (!StringUtils.isEmpty(mac)) {
                                guidBuilder.append(mac);
                            }
                            guidBuilder.append(uuid);
                            uuid = guidBuilder.toString();

                            // Overwrites the mirror with the combined value so later reads return
                            // the prefixed form rather than the bare UUID.
                            String xmlGuid = getUuid_old(mContext,
                                                         deviceIdFileName, uuid, true);

                            if (StringUtils.isEmpty(xmlGuid) || !xmlGuid.equals(uuid)) {
                                LogUtil.d("save guid to SD-card failed!");
                            }
                        }
                        // Whatever value was chosen is stored as GUID, so the next call goes
                        // straight to the existing-GUID branch.
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString(SP_KEY_GUID, uuid);
                        editor.commit();
                        deviceIdInfo = uuid;
                        return deviceIdInfo;
                    }
                    // 两次都未读取到，重新生成唯一值
                    if (!StringUtils.isEmpty(mac)) {
                        guidBuilder.append(mac);
                    }
                    guidBuilder.append(getDeviceId_old(mContext, DEVICE_TYPE.UUID));
                    String guiedStr = guidBuilder.toString();
                    LogUtil.d(" deviceID guid: " + guiedStr);
                    // A read that fails is only logged; the new id is still stored in prefs and
                    // returned.
                    if (StringUtils.isEmpty(getUUIDForThree_old(mContext, guiedStr))) {
                        LogUtil.d("save guid to SD-card failed!");
                    }
                    LogUtil.d("deviceID uuid after save: " + guidBuilder.toString());
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(SP_KEY_GUID, guidBuilder.toString());
                    editor.commit();
                    deviceIdInfo = guidBuilder.toString();
                    return deviceIdInfo;
                }
                // 没有guid，但是有uuid缓存
                if (uuid.length() <= 36) // 老存储文件，需要拼接mac地址形成唯一ID
                    {
                    if (!StringUtils.isEmpty(mac)) {
                        guidBuilder.append(mac);
                    }
                    guidBuilder.append(uuid);
                    uuid = guidBuilder.toString();
                }
                // 检查SD卡存储，读取不一致则重写
                String xmlGuid = getUuid_old(mContext, deviceIdFileName, uuid,
                                             false);
                if (StringUtils.isEmpty(xmlGuid) || !xmlGuid.equals(uuid)) {
                    xmlGuid = getUuid_old(mContext, deviceIdFileName, uuid, true);
                    if (StringUtils.isEmpty(xmlGuid) || !xmlGuid.equals(uuid)) {
                        LogUtil.d("save guid to SD-card failed!");
                    }
                }
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(SP_KEY_GUID, uuid);
                editor.commit();
                deviceIdInfo = uuid;
                return deviceIdInfo;
            }
            // 已经存在guid的情况
            //以sp中的guid为标准，重写SD卡文件
            String xmlGuid = getUuid_old(mContext, deviceIdFileName, guid,
                                         false);
            if (xmlGuid == null || !xmlGuid.equals(guid)) {
                xmlGuid = getUuid_old(mContext, deviceIdFileName, guid, true);
                if (StringUtils.isEmpty(xmlGuid) || !xmlGuid.equals(guid)) {
                    LogUtil.d("save guid to SD-card failed!");
                }
            }

            LogUtil.d("return guid: " + guid);
            deviceIdInfo = guid;
            return deviceIdInfo;
        } catch (Exception e) {
            // Any exception lands here. The method then returns and caches whatever guidBuilder
            // held at that point, possibly "".
            LogUtil.e(e);
        }
        LogUtil.d("return deviceId: " + guidBuilder.toString());
        deviceIdInfo = guidBuilder.toString();
        return deviceIdInfo;
    }

    /**
     * 增强一次性读写，最多读取3次
     *
     * @param mContext
     * @param curGuid
     * @return
     */
    private static String getUUIDForThree_old(Context mContext, String curGuid) {
        // 检查是否读取失败
        String xmlGuid = getUuid_old(mContext, deviceIdFileName, curGuid,
                                     false);
        // UUID_TIMES is 0, then 1, and passes the check twice, so an empty read is retried at most
        // two more times. The counter is zeroed before returning so later calls are unaffected.
        if (StringUtils.isEmpty(xmlGuid)) {
            if (UUID_TIMES++ < 2) {
                getUUIDForThree_old(mContext, curGuid);
            }
            UUID_TIMES = 0;
            return null;
        }
        UUID_TIMES = 0;
        // A non-empty read returns the id the caller passed in, not the file content.
        return curGuid;
    }

    /**
     * 根据类型获取 不同的 Device ID
     *
     * @param mContext
     * @param type device id的类型
     * @return
     */
    public static String getDeviceId_old(Context mContext, DEVICE_TYPE type) {
        LogUtil.d("getDeviceId");
        // Each case appends to sb. On an exception the error is logged and whatever was appended
        // so far is returned, often "".
        StringBuilder sb = new StringBuilder();
        try {
            switch (type) {
            case MAC:
                WifiManager wifiMan = (WifiManager) mContext.getSystemService(
                    Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiMan.getConnectionInfo();
                // StringBuilder.append turns a null MAC into the text "null". Recent Android
                // versions return a fixed placeholder address here.
                sb.append(wifiInfo.getMacAddress());
                break;

            case IMEI:
                break;
            case SN:
                sb.append(android.os.Build.SERIAL);
                break;
            case ANDROIDID:// 获取android_id
                sb.append(android.provider.Settings.Secure.getString(mContext
                                                                     .getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
                break;
            case UUID:
                // A new random 36-character UUID on every call, so this type never gives a stable
                // id.
                sb.append(java.util.UUID.randomUUID().toString());
                break;
            default:
                break;

            }

        } catch (Exception e) {
            LogUtil.e(e);
        }
        return sb.toString();
    }

    /**
     * 获取 regDeviceId
     *
     * @param mContext
     * @param isGet
     * @return
     */
    public static String getRegDeviceId_old(Context mContext, boolean isGet) {
        // The app key names the regId mirror file, "<appKey>.uuid", in the same Sys_data
        // directory.
        String str = AppInfoUtil.getAppKey();
        SharedPreferences sp = mContext.getSharedPreferences(SP_FILE_NAME,
                                                             Context.MODE_PRIVATE);
        //以deviceId拼接UUID为regID
        if (!isGet) {
            if (!StringUtils.isEmpty(regDeviceIdInfo)) {
                return regDeviceIdInfo;
            }

            String regDeviceId = sp.getString(SP_KEY_REGDEVICEID, "");
            String xmlRegID = getUuid_old(mContext, str + ".uuid", "", false);
            // The prefs value wins. The mirror is reseeded only when it reads empty, not when its
            // content differs.
            if (!StringUtils.isEmpty(regDeviceId)) {
                if (StringUtils.isEmpty(xmlRegID)) {
                    getUuid_old(mContext, str + ".uuid", regDeviceId, true);
                }
                regDeviceIdInfo = regDeviceId;
                return regDeviceIdInfo;
            }
            // A value found only in the mirror file is copied into prefs so later calls find it
            // there.
            if (!StringUtils.isEmpty(xmlRegID)) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(SP_KEY_REGDEVICEID, xmlRegID);
                editor.commit();
                regDeviceIdInfo = xmlRegID;
                return regDeviceIdInfo;
            }
        }

        // New regId format: the legacy device id + "@" + a random UUID. If the device id is empty
        // the method returns null and caches and stores nothing.
        StringBuilder sb = new StringBuilder();
        String deviceID = getDeviceId_old(mContext);
        if (StringUtils.isEmpty(deviceID))
            {
            return null;
        }
        sb.append(deviceID);
        String uuid = getDeviceId_old(mContext, DEVICE_TYPE.UUID);
        sb.append("@" + uuid);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SP_KEY_REGDEVICEID, sb.toString());
        editor.commit();
        // Overwrites the mirror with the new regId after prefs are updated.
        getUuid_old(mContext, str + ".uuid", sb.toString(), true);
        regDeviceIdInfo = sb.toString();
        return regDeviceIdInfo;
    }

    /**
     * 新的获取reg id方法
     *
     * @param mContext
     * @param newVersion
     * @return
     */
    public static String getRegDeviceId(Context mContext, boolean newVersion) {
        // With newVersion true a fresh id is made every call and overwrites the stored one. With
        // false the stored id is reused and one is created only if none exists.
        SharedPreferences sp = mContext.getSharedPreferences(SP_FILE_NAME,
                                                             Context.MODE_PRIVATE);

        System.out.println("getRegDeviceId device id:" + sp.getString(SP_KEY_GOOGLEADDEVICEID, ""));

        if (newVersion) {
            StringBuilder sb = new StringBuilder();
            // If initDeviceId has not stored an advertising id yet, the prefix is empty and the
            // result looks like "@<uuid>".
            sb.append(sp.getString(SP_KEY_GOOGLEADDEVICEID, ""));
            sb.append("@");
            sb.append(java.util.UUID.randomUUID().toString());
            String regId = sb.toString();
            // 将当前id记录
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(SP_KEY_REGDEVICEID, regId);
            editor.commit();
            return regId;
        } else {
            // Reuses an existing regId from either this method or getRegDeviceId_old, since both
            // use the same key.
            if (!StringUtils.isEmpty(sp.getString(SP_KEY_REGDEVICEID, ""))) {
                String regId = sp.getString(SP_KEY_REGDEVICEID, "");
                if (!StringUtils.isEmpty(regId)) {
                    return regId;
                } else {
                    return java.util.UUID.randomUUID().toString();
                }
            } else {
                //以deviceId拼接UUID为regID
                StringBuilder sb = new StringBuilder();
                sb.append(sp.getString(SP_KEY_GOOGLEADDEVICEID, ""));
                sb.append("@");
                sb.append(java.util.UUID.randomUUID().toString());

                String regId = sb.toString();
                // 将当前id记录
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(SP_KEY_REGDEVICEID, regId);
                editor.commit();
                return regId;
            }
        }
    }

    /**
     * 获取 设备语言
     *
     * @return
     */
    public static String getDeviceLanguage() {
        // Locale.toString lowercased, e.g. en_US becomes "en_us".
        return Locale.getDefault().toString().toLowerCase();
    }

    public static String getDeviceSystem() {
        String releaseVersion = android.os.Build.VERSION.RELEASE;
        // Keeps the first three characters of the release string, e.g. "4.4.2" becomes "4.4". A
        // value of three characters or fewer, such as "10", is returned as is.
        if (releaseVersion != null && releaseVersion.length() > 3) {
            releaseVersion = releaseVersion.substring(0, 3);
        }
        return releaseVersion;
    }

    public static String getDeviceTimeZone() {
        String timeZone = "";
        // The raw offset leaves out daylight saving. Integer division truncates toward zero, so
        // +5:30 (19800000 ms) gives 5 and "GMT+5", while -5:00 gives -5 and "GMT-5" because the
        // minus sign comes from the number.
        int iDiffer = TimeZone.getDefault().getRawOffset() / 3600000;
        if (iDiffer >= 0) {
            timeZone = "GMT+" + iDiffer;
        } else {
            timeZone = "GMT" + iDiffer;
        }
        return timeZone;
    }

    /**
     * 获取SD卡中uuid.file文件
     *
     * @param mContext
     * @param file_name
     * @param uuid
     * @param isSave    true save to sd-card or false get info from sd-card
     * @return
     */
    public static String getUuid_old(Context mContext, String file_name,
                                     String uuid, boolean isSave) {

        System.out.println("获取SD卡权限：" + InitUtil.checkPermission(
                               permission.WRITE_EXTERNAL_STORAGE));
        System.out.println("获取SD卡权限：" + android.os.Environment.getExternalStorageState()
                           .equals(android.os.Environment.MEDIA_MOUNTED));

        File fFiles = null;
        String filePath = "";
        // Uses external storage only when write permission is granted and the volume is mounted,
        // otherwise the app's private files directory. The same file name can therefore resolve to
        // two different places as permission changes.
        if (InitUtil.checkPermission(permission.WRITE_EXTERNAL_STORAGE)
                && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            fFiles = Environment.getExternalStorageDirectory();
        } else {
            fFiles = mContext.getFilesDir();
        }
        // Both roots get a Sys_data subdirectory, created on demand. The mkdirs result is not
        // checked; a failure surfaces later as a file exception.
        filePath = fFiles.getAbsolutePath().concat("/Sys_data/");

        File fFile = new File(filePath);
        if (!fFile.exists()) {
            fFile.mkdirs();
        }
        filePath = filePath.concat(file_name);
        // 覆盖写入uuid
        if (isSave) {
            // isSave true replaces the content with uuid. isSave false reads the file and writes
            // uuid only if the file did not exist.
            return reWriteISDKFile(filePath, uuid);
        } else { // 读取数据，文件不存在时写入uuid
            return getGuidFromFile(filePath, uuid);
        }
    }

    /**
     * Rewrite guid ISDK file
     *
     * @param filePath
     * @param guid
     * @return
     */
    public static String reWriteISDKFile(String filePath, String guid) {
        BufferedWriter output = null;
        BufferedReader input = null;
        String resultGuid = "";
        try {
            File localFile = new File(filePath);
            //删除文件
            if (localFile.exists()) {
                // Deleting and recreating the file makes the write a full replacement rather than
                // an append.
                localFile.delete();
            }
            //创建文件
            if (!localFile.exists()) {
                localFile.createNewFile();
                output = new BufferedWriter(new FileWriter(localFile));
                output.write(guid);
                output.close();
            }

            // 读取数据
            input = new BufferedReader(new FileReader(localFile));
            // Returns the first line read back, so callers can compare it with what they wrote. An
            // empty file yields null, and an exception leaves "" or the last value read.
            resultGuid = input.readLine();
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return resultGuid;
    }

    /**
     * 读取和更新guid ISDK file
     *
     * @param filePath
     * @param guid
     * @return
     */
    public static String getGuidFromFile(String filePath, String guid) {
        BufferedWriter output = null;
        BufferedReader input = null;
        String resultGuid = "";
        try {
            File localFile = new File(filePath);
            // The guid is written only when the file is absent. An existing file, even an empty
            // one, is never changed here.
            if (!localFile.exists()) {
                localFile.createNewFile();
                output = new BufferedWriter(new FileWriter(localFile));
                output.write(guid);
                output.close();
            }
            // 读取数据
            input = new BufferedReader(new FileReader(localFile));
            // Only the first line counts. readLine gives null for an empty file.
            resultGuid = input.readLine();
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return resultGuid;
    }

    /**
     * google play store url
     *
     * @param mContext
     * @return google play store url
     */
    public static String getGooglePlayStoreUrl(Context mContext) {
        String app_package_name = mContext.getApplicationInfo().packageName;
        PackageManager pm = mContext.getApplicationContext().getPackageManager();
        String url = "";
        // If some installed app handles the market: scheme, the market URL is returned; otherwise
        // the https Play Store web URL is used.
        Uri uri = Uri.parse("market://details?id=" + app_package_name);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(uri);
        if (goToMarket.resolveActivity(pm) != null) {
            url = "market://details?id=" + app_package_name;
        } else {
            url = "https://play.google.com/store/apps/details?id=" + app_package_name;
        }
        return url;
    }

    /**
     * 打开url
     *
     * @param mContext
     * @param url
     */
    public static void openUrl(final Context mContext, final String url) {
        LogUtil.d("url: " + url);
        // Only null, "" and a single space count as blank. URLs starting with "https" are not
        // opened; all others are posted to the main looper.
        if (url != null && !url.equals("") && !url.equals(" ")) {
            if (!url.startsWith("https")) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        mContext.startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * 打开url  allowHttps为true满足http和https，为false满足不包含https的http
     *
     * @param mContext
     */
    public static void openUrl(final Context mContext, final String url, final boolean allowHttps) {
        LogUtil.d("url: " + url);
        if (allowHttps && StringUtils.isEmpty(url) || !allowHttps && (StringUtils.isEmpty(url) || url.startsWith("https"))) {
            return;
        }
        // startActivity runs from the main looper, so callers on any thread can use this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                mContext.startActivity(intent);
            }
        });
    }


    /**
     * google play store for devid
     *
     * @param mContext
     * @param callback
     */
    public static void initDeviceId(Context mContext, ISDKCallback<String> callback) {
        // An advertising id stored by an earlier run makes this call back at once, on the caller's
        // thread, without starting a thread.
        SharedPreferences sp = mContext.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        String devId = sp.getString(SP_KEY_GOOGLEADDEVICEID, "");

        if (!StringUtils.isEmpty(devId)) {
            callback.onSuccess("deviveId is ok.");
            return;
        }

        // A one-element array lets the anonymous Runnable assign the result.
        final String[] adId = {""};
        Log.i("getAdId", "AdvertisingIdClient.isAdvertisingIdProviderAvailable = false");
        // getAdvertisingIdInfo blocks on Play Services and must not run on the main thread. The
        // callback therefore fires on this worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
                    // An opted-out device gets an all-zero id, shared by all of them.
                    if (!"00000000-0000-0000-0000-000000000000".equals(adInfo.getId())) {
                        adId[0] = adInfo.getId();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }
                // Fallback chain: the advertising id, then the settings value under the ANDROID_ID
                // key, then a random UUID.
                if (StringUtils.isEmpty(adId[0])) {
                    adId[0] = Settings.System.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
                if (StringUtils.isEmpty(adId[0])) {
                    adId[0] = UUID.randomUUID().toString();
                }
                if (StringUtils.isEmpty(adId[0])) {
                    callback.onError(new ISDKException(89996, "deviceId is null."));
                    return;
                }
                // The chosen id is persisted so later calls take the early return and the getters
                // stop using fallbacks.
                SharedPreferences sp = mContext.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(SP_KEY_GOOGLEADDEVICEID, adId[0]);
                editor.commit();
                System.out.println("isAdvertisingIdProviderAvailable = false, user old version id:" + sp
                        .getString(SP_KEY_GOOGLEADDEVICEID, ""));
                callback.onSuccess("deviceId is ok");
            }
        }).start();
    }


    /**
     * 新获取deviced方法
     *
     * @param mContext
     * @return
     */
    public static String getMBIDeviceId(Context mContext) {
        // The advertising-id key wins. Otherwise a random id with the suffix "-deviceId" is stored
        // under the MBIUUID key and reused, e.g. 36 characters of UUID plus 9 gives a 45-character
        // id.
        try {
            SharedPreferences sp = mContext.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
            String devId = sp.getString(SP_KEY_GOOGLEADDEVICEID, "");

            System.out.println("getMBIDeviceId device id:" + sp.getString(SP_KEY_GOOGLEADDEVICEID, ""));

            //当前包生成
            if (!StringUtils.isEmpty(devId)) {
                return devId;
            } else {
                String mbiuuid;
                if (StringUtils.isEmpty(sp.getString(SP_KEY_MBIUUID, ""))) {
                    String id = java.util.UUID.randomUUID().toString();
                    //作为标识符，尾部我们添加一个 -deviceId
                    mbiuuid = id + "-" + "deviceId";
                } else {
                    mbiuuid = sp.getString(SP_KEY_MBIUUID, "");
                }
                // The value is written back on every fallback call, even when it was read
                // unchanged from prefs.
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(SP_KEY_MBIUUID, mbiuuid);
                editor.commit();
                return mbiuuid;
            }
        } catch (Exception e) {
            // Any exception, including a failed prefs read, gives "".
            return "";
        }
    }

    /**
     * Same lookup as getMBIDeviceId but nothing is persisted. Before initDeviceId succeeds, each
     * call returns a different random "-deviceId" value.
     */
    public static String getGoogleAdId(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        String devId = sp.getString(SP_KEY_GOOGLEADDEVICEID, "");
        //当前包生成
        if (!StringUtils.isEmpty(devId)) {
            return devId;
        } else {
            String id = java.util.UUID.randomUUID().toString();

            //作为标识符，尾部我们添加一个 -deviceId
            String mbiuuid = id + "-" + "deviceId";
            return mbiuuid;
        }
    }


    /**
     * google play store for rate
     */
    public static void showGooglePlayStoreWithoutDialog(final Context mContext) {
        // The URL is resolved inside the posted Runnable, so the package-manager lookup and the
        // launch both happen on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                String url = getGooglePlayStoreUrl(mContext);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * google play store for rate
     */
    public static void showGooglePlayStoreWithDialog(final Context mContext) {
        // The dialog cannot be cancelled, so it closes only through one of the two buttons. Each
        // button bumps its own counter in the RATE_TIMES file.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                // Texts come from resources looked up by name through ResourcesUtil.
                builder.setMessage(ResourcesUtil.getString("isdk_core_google_play_content"));
                builder.setPositiveButton(ResourcesUtil.getString("isdk_core_google_play_yes"), new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface dialog, final int which) {
                        // 打开googlestore
                        showGooglePlayStoreWithoutDialog(mContext);
                        SharedPreferences sp = mContext.getSharedPreferences(SP_FILE_RATE_NAME, Context.MODE_PRIVATE);
                        // Read-modify-write starting from 0. The count is incremented after the
                        // store launch has been posted.
                        int times = sp.getInt(SP_KEY_RATEOK, 0);
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putInt(SP_KEY_RATEOK, times + 1);
                        edit.commit();
                    }
                });
                builder.setNeutralButton(ResourcesUtil.getString("isdk_core_google_play_no"), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        SharedPreferences sp = mContext.getSharedPreferences(SP_FILE_RATE_NAME, Context.MODE_PRIVATE);
                        int times = sp.getInt(SP_KEY_RATECANCLE, 0);
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putInt(SP_KEY_RATECANCLE, times + 1);
                        edit.commit();
                    }
                });

                builder.setCancelable(false);
                builder.create().show();
            }
        });
    }

    /**
     * 在主线程显示只有OK按钮的系统对话框
     */
    public static void showSystemDialog(final Context mContext, final String message, final DialogInterface.OnClickListener ocl) {
        // The message and OK listener are passed through unchanged. A null listener still lets OK
        // dismiss the dialog.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(message);
                builder.setPositiveButton("OK", ocl);

                builder.setCancelable(false);
                builder.create().show();
            }
        });
    }

    public static void showDialog(final Context mContext, final String downloadUrl, final String updateTitle,
                                  final String updateDescription, final int updateLevel) {
        // Level 0 means no update, so no dialog is shown.
        if (updateLevel == 0) {
            return;
        }
        // 在主线程弹出提示框
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

                alertDialog.setMessage(updateDescription);
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface dialog, final int which) {
                        // 启动浏览器
                        openUrl(mContext, downloadUrl, true);
                        return;
                    }

                });
                // Level 1 adds a Cancel button. Level 2 or higher shows only OK, and since the
                // dialog cannot be cancelled, the user has to go through the download link.
                if (updateLevel < 2) {
                    alertDialog.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            return;
                        }
                    });
                }
                alertDialog.setTitle(updateTitle);
                alertDialog.setCancelable(false);
                alertDialog.create().show();
            }
        });
    }

    /**
     * keyType 1 returns the positive-button count and 0 the neutral-button count. Any other value
     * returns 0 without reading prefs.
     */
    public static int getRateTimes(Context mContext, int keyType) {
        int times = 0;
        if (keyType == KEY_RATEOK) {
            SharedPreferences sp = mContext.getSharedPreferences(SP_FILE_RATE_NAME, Context.MODE_PRIVATE);
            times = sp.getInt(SP_KEY_RATEOK, 0);
        } else if (keyType == KEY_RATECANCLE) {
            SharedPreferences sp = mContext.getSharedPreferences(SP_FILE_RATE_NAME, Context.MODE_PRIVATE);
            times = sp.getInt(SP_KEY_RATECANCLE, 0);
        }

        return times;
    }


    public static void getNewVersion(final Context context, final ISDKCallback callback) {

        // Sends the app's version name as app_version to the billing base URL plus a fixed path,
        // with the channel id passed to HttpUtil.
        RequestParams params = new RequestParams();
        String versionName = AppInfoUtil.getVersionName(context);
        LogUtil.d("versionName:" + versionName);
        params.put("app_version", AppInfoUtil.getVersionName(context));
        String url = AppInfoUtil.getUrlBilling();
        HttpUtil.get(context, url + "/cyou/version/getNewVersion.json",
                     AppInfoUtil.getChannelID(), params,
                     new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        LogUtil.d("Get NewVersion form server post:onStart");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        LogUtil.d("Get NewVersion form server post:onSuccess");

                        try {
                            if (responseBody != null) {      //请求成功
                                // onSuccess("") fires before the body is parsed, so a JSON error
                                // afterwards is only logged.
                                callback.onSuccess("");

                                String strRS = new String(responseBody);
                                LogUtil.d("onSuccess:content:" + strRS);
                                try {
                                    JSONObject json = new JSONObject(strRS);
                                    //0没有新版本更新
                                    //1可选更新
                                    //2强制更新
                                    int updateLevel = json.getInt("update_level");
                                    LogUtil.d("update_level is " + updateLevel);

                                    showDialog(context,
                                               json.getString("download_url"),
                                               json.getString("update_title"),
                                               json.getString("update_description"),
                                               json.getInt("update_level"));
                                } catch (JSONException e) {
                                    LogUtil.d("get new version error");
                                }
                            } else {
                                callback.onError(new ISDKException(1010, "getNewVersionError"));
                                LogUtil.d("get new version error");
                            }

                        } catch (Exception e) {
                            callback.onError(new ISDKException(1010, "getNewVersionError"));
                            LogUtil.d("get new version error");
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        LogUtil.d("Get NewVersion form server post:onFailure");
                        // A transport or HTTP failure reports error code 1010, the same code as an
                        // empty successful body but with a different message.
                        callback.onError(new ISDKException(1010, "getNewVersionFailure"));

                        if (responseBody != null) {
                            String strRS = new String(responseBody);
                        } else {
                            LogUtil.d("ResponseBody is null.");
                        }

                        LogUtil.d("get new version error");
                    }

                });

    }
}
