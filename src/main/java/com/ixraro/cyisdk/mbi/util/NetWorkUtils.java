package com.ixraro.cyisdk.mbi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixraro.cyisdk.mbi.log.MBILog;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 网络状态
 */
public class NetWorkUtils {

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * The kind of the active network, e.g. "WIFI" or "MOBILE"; "" when there is none.
	 */
	public static String getNetType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null) {
			return "";
		}
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return "WIFI";
			case ConnectivityManager.TYPE_MOBILE:
				return "MOBILE";
			default:
				return info.getTypeName();
		}
	}

	/**
	 * The first IPv4 address of this device that is not a loopback one; "-1" when there is none.
	 */
	public static String getLocalIpAddress(Context context) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			MBILog.getInstance().e(e);
		}
		return "-1";
	}
}
