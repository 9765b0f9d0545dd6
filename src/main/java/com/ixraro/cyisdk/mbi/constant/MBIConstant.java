package com.ixraro.cyisdk.mbi.constant;

import android.content.Context;

import com.ixraro.cyisdk.mbi.util.SystemUtils;

import java.io.File;

/**
 * MBI的常量: the app key and upload url that MBIServiceManager sets, and the log folders, which
 * DIR.init computes once the app key is known.
 */
public class MBIConstant {

	public static String APP_KEY = null;

	public static class TARGETURL {
		public static String TARGETURL_NEWMBI = "";
	}

	/**
	 * MEMORY_* lie under the app's internal files, SDCARD_* under the app's folder on external
	 * storage (the internal one when none is mounted); both in IxraRo/APP_KEY/MBI.
	 */
	public static class DIR {
		public static String MEMORY_DIR = "";
		public static String SDCARD_DIR = "";
		public static String MEMORY_CMBI_GAME_LOG_DIR = "";
		public static String SDCARD_CMBI_GAME_LOG_DIR = "";
		public static String MEMORY_MBI_GAME_DIR = "";
		public static String SDCARD_MBI_GAME_DIR = "";
		public static String MEMORY_CMBI_MBICACHE_DEVICEID_DIR = "";
		public static String SDCARD_CMBI_MBICACHE_DEVICEID_DIR = "";

		public static void init(Context context) {
			MEMORY_DIR = context.getFilesDir().getAbsolutePath();
			SDCARD_DIR = SystemUtils.getMemoryFilesPath(context);
			String mbi = File.separator + "IxraRo" + File.separator + APP_KEY + File.separator + "MBI";
			MEMORY_CMBI_GAME_LOG_DIR = MEMORY_DIR + mbi + File.separator + "CMBIGameLog";
			SDCARD_CMBI_GAME_LOG_DIR = SDCARD_DIR + mbi + File.separator + "CMBIGameLog";
			// the folder of the versions before CMBI, deleted on the first start
			MEMORY_MBI_GAME_DIR = MEMORY_DIR + File.separator + "MBIGame";
			SDCARD_MBI_GAME_DIR = SDCARD_DIR + File.separator + "MBIGame";
			MEMORY_CMBI_MBICACHE_DEVICEID_DIR = MEMORY_DIR + mbi + File.separator + "MBICache" + File.separator + "deviceId";
			SDCARD_CMBI_MBICACHE_DEVICEID_DIR = SDCARD_DIR + mbi + File.separator + "MBICache" + File.separator + "deviceId";
		}
	}
}
