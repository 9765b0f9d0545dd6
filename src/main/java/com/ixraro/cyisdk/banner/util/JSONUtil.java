/*
 * Turns a server reply in bytes into an array of Banner objects. getBanners first calls
 * getBannersLength, which parses the bytes as a JSON object, reads its "data" entry as a JSON
 * array and stores it in the static jsonArr. getBanners then reads that shared field and maps each
 * element through JSONToBanner. Because the array lives in a static field, a parse failure resets
 * it to null rather than leaving an older result in place.
 */
package com.ixraro.cyisdk.banner.util;

import android.util.Log;

import com.ixraro.cyisdk.banner.entity.Banner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
	
	private static JSONArray jsonArr = null;

	/*
	 * 将jsonObj 转换为 Banner
	 * @param aJsonOBJ
	 * @return banner
	 */
	public static Banner JSONToBanner(JSONObject aJsonOBJ) {
		// A missing key, a wrong type, or a null element from optJSONObject all land in the catch
		// and yield null for that slot.
		Banner banner = null;
		try {
			banner = new Banner(aJsonOBJ.getString("image"),
					aJsonOBJ.getBoolean("isForced"), 
					aJsonOBJ.getInt("type"),
					aJsonOBJ.getString("urlAnd"), 
					aJsonOBJ.getString("gameJson"),
					aJsonOBJ.getInt("id"));
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("DEMO", "make banner exception: "+e.toString());
			return null;
		}
		return banner;
	}
	
	/*
	 * 将返回字节byte数据转换为轮播数组
	 *
	 */
	public static Banner[] getBanners(byte[] bytes) {
		Banner[] banners = null;
		getBannersLength(bytes);
		if(JSONUtil.jsonArr!=null) {
			banners = new Banner[JSONUtil.jsonArr.length()];
		}else {
			Log.e("DEMO", "jsonArr is null , please check the data from server: "+bytes);
			return null;
		}
		for(int i = 0 ; i < banners.length ; i++) {
			banners[i] = JSONToBanner(JSONUtil.jsonArr.optJSONObject(i));
		}
		return banners;
	}
	
	/*
	 * 将返回字节byte数据转换为字符串，从字符串的data字段解析出轮播数组
	 */
	public static void getBannersLength(byte[] bytes) {
		String bytesString = new String(bytes);
		JSONObject jsonObject = null;
		try {
			Log.e("DEMO", "json , please check the data from server: "+bytesString);
			jsonObject = new JSONObject(bytesString);
		} catch (JSONException e) {
			Log.e("DEMO", "json is null , please check the data from server: "+bytes);
			e.printStackTrace();
		}
		if(jsonObject != null) {
			try {
				JSONUtil.jsonArr = new JSONArray(jsonObject.getString("data"));
				
			} catch (JSONException e) {
				JSONUtil.jsonArr = null;
			}
		}else {
			JSONUtil.jsonArr = null;
			Log.e("DEMO", "json is null ");
		}
		
	}
}
