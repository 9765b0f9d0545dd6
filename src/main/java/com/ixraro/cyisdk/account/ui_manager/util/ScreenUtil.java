/*
 * Reads display metrics from the default display through the window service and turns them into
 * pixel sizes, a density, an orientation flag and layout scale factors. Every width or height
 * query builds a fresh DisplayMetrics, so each comparison in getSize and isVertical asks the
 * window manager again. getFontSize chains the density, the configuration's font scale and getSize
 * into one factor.
 */
package com.ixraro.cyisdk.account.ui_manager.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

/**
 * 分辨率工具类
 */
public class ScreenUtil {

	/**
	 * 获取屏幕密度
	 */
	public static float getDeviceDensity(Context context) {
		DisplayMetrics dm = new DisplayMetrics();  
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
		windowManager.getDefaultDisplay().getMetrics(dm);
		
		Log.e("TAG", "metrics.density:" + dm.density);
		return dm.density;
	}

	/**
	 * 获取当前设备可显示文字大小。（单位：像素）
	 */
	public static float getFontSize(Context context) {
		Configuration configuration = context.getResources().getConfiguration();
		float scaleHeight = configuration.fontScale;
		float TypefaceSize = 3;// 初始字体编号
		// Example: density 3.0, fontScale 1.0 and a 1080-pixel-wide portrait screen give 3 / 3 / 1
		// × (1080 / 385) ≈ 2.81.
		float changeValue = TypefaceSize / getDeviceDensity(context)/ scaleHeight;
		float mode = changeValue * getSize(context);
		return mode;
	}

	/**
	 * 获取设备高度（px）
	 */
	public static float getHeight(Context context) {
		return getScreenHeight(context);
	}

	/**
	 * 获取手机屏幕高度（px）
	 */
	private static float getScreenHeight(Context context) {
		return getScreenSize(context).heightPixels;
	}

	public static DisplayMetrics getScreenSize(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * 获取手机屏幕宽度（px）
	 */
	private static float getScreenWidth(Context context) {
		return getScreenSize(context).widthPixels;
	}

	/**
	 * 获取软件布局比例系数（以公式宽/宽为结果，或高/高为结果）
	 */
	public static float getSize(Context context) {
		float mode = 1;
		// Landscape divides the height and portrait divides the width; a square screen takes the
		// width branch.
		if (getScreenWidth(context) > getScreenHeight(context)) {
			mode = getScreenHeight(context) / 361;
		} else {
			mode = getScreenWidth(context) / 385;
		}
		return mode;
	}
	
	public static float getSize(Context context, boolean h) {
		float mode = 1;
		if (getScreenWidth(context) > getScreenHeight(context)) {
			// Example: 1280×800 gives a ratio of 1.6, which is not above 16/9, so the result is
			// 1280 / 640 = 2.0; 2340×1080 gives about 2.17, so the result is 1080 / 360 = 3.0.
			if (getScreenWidth(context) / getScreenHeight(context) > (16 / (double) 9)) {
				mode = getScreenHeight(context) / 360;
			}else{
				mode = getScreenWidth(context) / 640;
			}
		} else {
			mode = getScreenWidth(context) / 360;
		}
		return mode;
	}

	/**
	 * 获取手机屏幕宽度（px，像素）
	 */
	public static float getWidth(Context context) {
		return getScreenWidth(context);
	}

	/**
	 * 判断当前屏幕方向
	 */
	public static boolean isVertical(Context context) {
		System.out.println("宽：" + getWidth(context) + " ,高度：" + getHeight(context));
		// Only a strictly taller screen counts as vertical, so a square screen returns false.
		if (getWidth(context) < getHeight(context)) {
			return true;
		} else {
			return false;
		}
	}

}
