/*
 * Static helpers that read facts about the device, the app and the running system from Android
 * services and from Linux /proc and /sys files. On a null Context, a failed read or missing data,
 * most of them return an empty string, zero, false or null and log the problem. CPU usage compares
 * two samples of the first line of /proc/stat taken one second apart. Used memory subtracts
 * ActivityManager's available figure from the total in /proc/meminfo. The device id helpers read
 * or write a value under a fixed settings key, read two cache files, or build an id from Wi-Fi and
 * telephony identifiers, while the public getDeviceId passes the call to the core library instead.
 */
package com.ixraro.cyisdk.mbi.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ixraro.cyisdk.mbi.constant.MBIConstant;
import com.ixraro.cyisdk.mbi.log.MBILog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SystemUtils {
	private static MBILog log = MBILog.getInstance();
	/**
	 * Name of the Settings.System entry that setDeviceIdToSystemSetting writes and
	 * getDeviceIdFromSystemSetting reads.
	 */
	private static final String KEY = "cymgdeviceid";
	/**
	 * The character with code 2, placed after the MAC and IMEI pieces in getDeviceIdSB to join
	 * them.
	 */
	private static final char SEPARATOR = 2;
	/**
	 * Relative path made of "IxraRo", the app key and "MBI", joined with the platform separator.
	 */
	private static final String pathMbi = "IxraRo"+File.separator+MBIConstant.APP_KEY+File.separator+"MBI";


	/**
	 * 获取应用版本
	 *
	 * @param context
	 * @return
	 */
	public static String getAppVersionName(Context context) {
		// Stays empty on a null context, on a failed package lookup, or when versionName is null
		// or empty.
		String versionCode = "";
		if(context == null){
			log.e("context is null");
			return versionCode;
		}
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionName;
			if (versionCode == null || versionCode.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			log.e(e);
		}
		return versionCode;
	}

	/**
	 * Keeps only packages whose application flags lack FLAG_SYSTEM, so preinstalled system apps
	 * are left out. Returns null when the context is null.
	 */
	public static List<PackageInfo> getAllApps(Context context) {
		if(context == null){
			log.e("context is null");
			return null;
		}
		List<PackageInfo> apps = new ArrayList<PackageInfo>();
		PackageManager pManager = context.getPackageManager();
		// 获取手机内所有应用
		List<PackageInfo> paklist = pManager.getInstalledPackages(0);
		for (int i = 0; i < paklist.size(); i++) {
			PackageInfo pak = paklist.get(i);
			// 判断是否为非系统预装的应用程序
			if ((pak.applicationInfo.flags & pak.applicationInfo.FLAG_SYSTEM) <= 0) {
				// customs applications
				apps.add(pak);
			}
		}
		return apps;
	}

	/** 判断Root权限 */
	public static boolean getRootAhth() {
		// True when an su binary exists at either of the two fixed paths. Only file existence is
		// checked.
		boolean root = false;
		try {
			if ((!new File("/system/bin/su").exists())
					&& (!new File("/system/xbin/su").exists())) {
				root = false;
			} else {
				root = true;
			}

		} catch (Exception e) {

		}
		return root;
	}

	/**
	 * 获得机器的语言
	 *
	 * @return
	 */
	public static String getDeviceLanguage() {
		// For example, the locale en_US gives "en_us".
		return Locale.getDefault().toString().toLowerCase();
	}

	/**
	 * 获取设备时区
	 *
	 * @return
	 */
	public static String getDeviceTimeZone() {
		String Ename = "E";
		TimeZone tz = TimeZone.getDefault();
		// The raw offset ignores daylight saving, and integer division truncates toward zero. So
		// +5:30 gives "E5", -3:30 gives hoffset -3 and then "W3", and UTC gives "E0".
		int hoffset = tz.getRawOffset() / (60 * 60 * 1000);
		if (hoffset >= 0) {
			Ename = "E" + hoffset;
		} else {
			Ename = "W" + (0 - hoffset);
		}
		return Ename;
	}

	/**
	 * 判断应用是否在前台
	 *
	 * @param context
	 * @return
	 */
	public static boolean isAppOnForeground(Context context) {
		if(context == null){
			log.e("context is null");
			return false;
		}
		// Only a process whose name equals the package name counts, so the app's other named
		// processes are ignored. That process must also report IMPORTANCE_FOREGROUND.
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if(appProcesses==null){
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 获取CPU频率
	 * 
	 * @return
	 */
	
	public static int getCurCpuFreq() {
		// Reads the current frequency of cpu0 only, in the kernel's cpufreq units. Returns 0 when
		// the file is missing or cannot be read.
		int result = 0;
		FileReader fr = null;
		BufferedReader br = null;
		try {
			fr = new FileReader(
					"/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
			br = new BufferedReader(fr);
			String text = br.readLine();
			result = Integer.parseInt(text.trim());
		} catch (FileNotFoundException e) {
			log.e(e);
		} catch (IOException e) {
			log.e(e);
		} finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * 获取CPU总时间
	 * 
	 * @return
	 */
	private static long getTotalCpuTime() {

		// The first line of /proc/stat reads "cpu  user nice system idle iowait irq softirq ...",
		// with two spaces after "cpu". Splitting on one space therefore puts the counters at index
		// 2 onward, and indices 2 to 8 are summed. For example, "cpu  100 0 50 800 20 5 5" gives
		// 980.
		String cpuInfos[] = null;
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream("/proc/stat")), 1000);
			String load = br.readLine();
			br.close();
			cpuInfos = load.split(" ");

		} catch (IOException e) {
			e.printStackTrace();
		}
		return (Long.parseLong(cpuInfos[2]) + Long.parseLong(cpuInfos[3])
				+ Long.parseLong(cpuInfos[4]) + Long.parseLong(cpuInfos[6])
				+ Long.parseLong(cpuInfos[5]) + Long.parseLong(cpuInfos[7]) + Long
					.parseLong(cpuInfos[8]));
	}

	/**
	 * 获取CPU空闲时间
	 * 
	 * @return
	 */
	private static long getIdleCpuTime() {

		// iowait (index 6) is not part of the idle count, so getTotalCpuUsage treats it as busy
		// time.
		String cpuInfos[] = null;
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream("/proc/stat")), 1000);
			String load = br.readLine();
			br.close();
			cpuInfos = load.split(" ");

		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reads the idle counter, index 5 of the same split line as getTotalCpuTime ("cpu" and an
		// empty piece come first).
		return Long.parseLong(cpuInfos[5]);
	}

	/**
	 * 获取CPU占用
	 * 
	 * @return
	 */
	public static String getTotalCpuUsage() {
		// Blocks the calling thread for about a second between samples. If the total grows by 400
		// ticks and idle grows by 300, then usage = (400-300)*100/400 = 25, which is returned as
		// "25.00%". When an exception is caught, usage stays 0.
		float usage = 0;
		try {
			float first_total_cpu = getTotalCpuTime();
			float first_Idle_cpu = getIdleCpuTime();
			Thread.sleep(1000);
			float second_total_cpu = getTotalCpuTime();
			float second_Idle_cpu = getIdleCpuTime();

			float total_cpu = second_total_cpu - first_total_cpu;
			float idle_cpu = second_Idle_cpu - first_Idle_cpu;
			usage = (total_cpu - idle_cpu) * 100 / total_cpu;

		} catch (Exception e) {
			log.e(e);
		}
		// The pattern always prints two decimals but omits a zero integer part, so 0.5 becomes
		// ".50" and 0 becomes ".00".
		NumberFormat nf = new DecimalFormat("#.00"); // 保留两位小数
		return nf.format(usage) + "%";
	}

	/**
	 * 获取当前系统分配的最大内存
	 *
	 * @param context
	 * @return
	 */
	public static long getMemoryTotalMB(Context context) {
		// Converts the kB total from /proc/meminfo to MB by integer division.
		return getTotalMemoryKB() / 1024;
	}

	/**
	 * 获取当前系统已用内存
	 *
	 * @param context
	 * @return
	 */
	public static long getMemoryUsageMB(Context context) {
		// For example, a total of 3,900,000 kB minus 1,200,000 kB available gives 2,700,000 kB, or
		// 2,636 MB.
		return (getTotalMemoryKB() - getAvailMemoryKB(context)) / 1024;
	}

	/**
	 * 获得系统可用内存
	 *
	 * @param context
	 * @return
	 */
	private static long getAvailMemoryKB(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// availMem is in bytes, so dividing by 1024 gives kB to match getTotalMemoryKB.
		return (mi.availMem / 1024);
	}

	/**
	 * 获得系统分配的最大内存
	 *
	 * @return
	 */
	private static long getTotalMemoryKB() {
		// The first line of /proc/meminfo has the form "MemTotal:   3900000 kB". Splitting on runs
		// of whitespace leaves the number at index 1. The result is 0 if the read throws an
		// IOException.
		long size = 0;
		BufferedReader localBufferedReader = null;
		try {
			FileReader localFileReader = new FileReader("/proc/meminfo");
			localBufferedReader = new BufferedReader(localFileReader, 8192);
			String firstLine = localBufferedReader.readLine();
			String[] arrayOfString = firstLine.split("\\s+");
			size = Long.valueOf(arrayOfString[1]);
			localBufferedReader.close();
		} catch (IOException e) {
			log.e(e);
		}
		return size;
	}

	/**
	 * Asks the default display for its height and falls back to DisplayMetrics.heightPixels only
	 * when that height is 0. Returns 0 for a null context.
	 */
	public static int getScreenHeightSize(Context context) {
		if(context == null){
			log.e("context is null");
			return 0;
		}
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int result = wm.getDefaultDisplay().getHeight();
		if (0 != result)
			return result;
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		result = dm.heightPixels;
		return result;
	}

	/**
	 * Same order as getScreenHeightSize, applied to the width.
	 */
	public static int getScreenWidthSize(Context context) {
		if(context == null){
			log.e("context is null");
			return 0;
		}
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int result = wm.getDefaultDisplay().getWidth();
		if (0 != result)
			return result;
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		result = dm.widthPixels;
		return result;
	}

	/**
	 * Returns null on a null context or when the package name is not found.
	 */
	public static PackageInfo getPackageInfo(Context context) {
		if(context == null){
			log.e("context is null");
			return null;
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pi;
	}

	/**
	 * 获取手机型号 for example :SCH-N719
	 * @return
     */
	public static String getModel() {
		// A null model becomes "NAN".
		String result = Build.MODEL;
		if (result == null) {
			result = "NAN";
		}
		return result;
	}

	/**
	 * 获取手机制造商
	 * @return
     */
	public static String getProduct() {
		// Returns Build.MANUFACTURER directly, with no fallback as in getModel.
		return Build.MANUFACTURER;
	}

	/**
	 * 获取系统版本号
	 * @return
     */
	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 通过核心库获取deviceId
     * @param context
     * @return
     */
	public static String getDeviceId(Context context){
		System.out.println("===========BI获取deviceId");
		// The fully qualified name is needed because the core library class has the same simple
		// name as this one.
		String deviceId =com.ixraro.cyisdk.core.utils.SystemUtils.getDeviceId(context);
		log.d("DeviceId = "+deviceId);
		return deviceId;
	}

	/**
	 * 从内存DeviceId目录中获取deviceId
	 * @return
     */
	private static String getDeviceIdFromMemory() {
		// Returns the file's content when the path exists, otherwise "".
		if (new File(MBIConstant.DIR.MEMORY_CMBI_MBICACHE_DEVICEID_DIR).exists()) {
			return FileUtils.read(MBIConstant.DIR.MEMORY_CMBI_MBICACHE_DEVICEID_DIR);
		}
		return "";
	}

	/**
	 * 从SDCard的DeviceId目录中获取deviceId
	 * @return
     */
	private static String getDeviceIdFromSDCard() {
		// Same as getDeviceIdFromMemory, but for the SD card cache path.
		if (new File(MBIConstant.DIR.SDCARD_CMBI_MBICACHE_DEVICEID_DIR).exists()) {
			return FileUtils.read(MBIConstant.DIR.SDCARD_CMBI_MBICACHE_DEVICEID_DIR);
		}
		return "";
	}

	/**
	 * 设置android系统配置信息KEY VALUE(G)
	 *
	 * @param context
	 * @param deviceId
	 */
	private static void setDeviceIdToSystemSetting(Context context,
			String deviceId) {
		// Writing to Settings.System needs the WRITE_SETTINGS permission.
		Settings.System.putString(context.getContentResolver(), KEY, deviceId);
	}

	/**
	 * 获取android系统配置信息KEY VALUE(G)
	 * @return
	 */
	private static String getDeviceIdFromSystemSetting(Context context) {
		// Settings.System.getString returns null when KEY has never been set.
		return Settings.System.getString(context.getContentResolver(), KEY);
	}

	/**
	 * 若系统不提供DeviceId，则用WIFI与SIM卡信息自行拼凑
	 * @param mContext
	 * @return
     */
	private static String getDeviceIdSB(Context mContext) {
		// Appends each non-empty piece in this order: MAC, IMEI, then SIM serial. The MAC and IMEI
		// are each followed by SEPARATOR. An exception stops the appending and returns what was
		// built so far, and the result is "" when every piece is missing.
		StringBuilder deviceId = new StringBuilder();
		try {
			WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			String wifiMacAddress = wm.getConnectionInfo().getMacAddress();
			if (!TextUtils.isEmpty(wifiMacAddress)) {
				deviceId.append(wifiMacAddress).append(SEPARATOR);
			}
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			if (!TextUtils.isEmpty(imei)) {
				deviceId.append(imei).append(SEPARATOR);
			}
			String sn = tm.getSimSerialNumber();
			if (!TextUtils.isEmpty(sn)) {
				deviceId.append(sn);
			}
			log.d("Mac:" + wifiMacAddress);
			log.d("imei:" + imei);
			log.d("sn:" + sn);

		} catch (Exception e) {
			log.e(e);
		}
		return deviceId.toString();
	}

	/**
	 * 获取内存根目录
	 * @param context
	 * @return
     */
	public static String getMemoryFilesPath(Context context) {
		// Uses the app-specific external directory named after the package when storage is
		// mounted, otherwise the internal files directory. Any exception, including a null from
		// getExternalFilesDir, also falls back to the internal files directory.
		if(context == null){
			log.e("context is null");
			return "";
		}
		String path = "";
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				path = context.getExternalFilesDir(context.getPackageName()).getAbsolutePath();
                log.e("BI-path："+path);
            } else {
				path = context.getFilesDir().getAbsolutePath();
                log.e("BI-path："+path);

            }
        } catch (Exception e) {
            log.e("Exception:"+e.getMessage());
			path = context.getFilesDir().getAbsolutePath();
            log.e("BI-path："+path);
        }
		return path;
	}
}
