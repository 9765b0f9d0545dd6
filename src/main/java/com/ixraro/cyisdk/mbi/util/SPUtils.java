/*
 * Stores three string flags in one private SharedPreferences file, and each flag is read and
 * written by key through the same get and set pair.
 */
package com.ixraro.cyisdk.mbi.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * MBI的状态保存: whether the log folders were created, whether the app was activated, and the
 * install referrer waiting to be logged. Each value is "" until set.
 */
public class SPUtils {

	private static final String SP_NAME = "mbiSp";
	private static final String CREATE_DIR = "createDir";
	private static final String ACTIVE = "active";
	private static final String REFERRER = "referrer";

	/**
	 * A key that was never set reads as "", so callers test for an empty string rather than null.
	 */
	private static String get(Context context, String key) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	private static void set(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes to disk before it returns, so a value set here is already stored when the
		// next get runs, even after a restart.
		editor.commit();
	}

	public static String getCreateDirSP(Context context) {
		return get(context, CREATE_DIR);
	}

	public static void setCreateDirSP(Context context, String value) {
		set(context, CREATE_DIR, value);
	}

	public static String getActiveSP(Context context) {
		return get(context, ACTIVE);
	}

	public static void setActiveSP(Context context, String value) {
		set(context, ACTIVE, value);
	}

	public static String getReferrerSP(Context context) {
		return get(context, REFERRER);
	}

	public static void setReferrerSP(Context context, String value) {
		set(context, REFERRER, value);
	}
}
