package com.ixraro.cyisdk.mbi.util;

import android.os.Environment;

/**
 * SD卡状态
 */
public class SDCardUtils {

	/**
	 * True when external storage is mounted and writable.
	 */
	public static boolean isAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
