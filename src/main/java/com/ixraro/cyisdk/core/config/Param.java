/*
 * Holds the SDK settings read from a JSON configuration object: the constructor copies ten named
 * values into final fields, and the getters hand them out unchanged. Construction is
 * all-or-nothing, since each read throws JSONException when its key is missing or has the wrong
 * type.
 */
package com.ixraro.cyisdk.core.config;

import org.json.JSONException;
import org.json.JSONObject;

public class Param {

	private final JSONObject jsonParam;
	private final String appKey;
	private final String appSecret;
	private final String channelId;
	private final String cmbiChannelId;
	private final String billing_url;
	private final String account_url;
	private final String BIupload_url;
	private final String BIAppkey;
	private final String appId;
	private final boolean is_takeOverCode_login;

	/**
	 * The upload URL comes from the key "BIuploadUrl" and the analytics key from "BIAppkey", which
	 * differ from the getter spellings. A throw here leaves no partially built Param.
	 */
	public Param(JSONObject paramJSON) throws JSONException {

		jsonParam = paramJSON;
		appKey = jsonParam.getString("appKey");
		appSecret = jsonParam.getString("appSecret");
		channelId = jsonParam.getString("channelId");
		cmbiChannelId = jsonParam.getString("cmbiChannelId");
		billing_url = jsonParam.getString("billing_url");
		account_url = jsonParam.getString("account_url");
		BIupload_url = jsonParam.getString("BIuploadUrl");
		BIAppkey = jsonParam.getString("BIAppkey");
		appId = jsonParam.getString("appId");
		is_takeOverCode_login = jsonParam.getBoolean("is_takeOverCode_login");
	}
	
	public String getAccount_url() {
		return account_url;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public String getBIAppKey() {
		return BIAppkey;
	}

	public String getBIupload_url() {
		return BIupload_url;
	}

	public String getBilling_url() {
		return billing_url;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getCmbiChannelId() {
		return cmbiChannelId;
	}
	
	public boolean getIs_takeOverCode_login() {
		return is_takeOverCode_login;
	}

	/**
	 * Returns the very object given to the constructor, so changes made through it are not
	 * reflected in the fields cached above.
	 */
	public JSONObject getJson() {
		return jsonParam;
	}

	@Override
	public String toString() {
		// The output holds the whole source JSON and then each field again, the secret included.
		final StringBuilder sb = new StringBuilder("Param{");
		sb.append("jsonParam=").append(jsonParam);
		sb.append(", appKey='").append(appKey).append('\'');
		sb.append(", BIAppKey='").append(BIAppkey).append('\'');
		sb.append(", appSecret='").append(appSecret).append('\'');
		sb.append(", channelId='").append(channelId).append('\'');
		sb.append(", cmbiChannelId='").append(cmbiChannelId).append('\'');
		sb.append(", billing_url='").append(billing_url).append('\'');
		sb.append(", account_url='").append(account_url).append('\'');
		sb.append(", BIuploadUrl='").append(BIupload_url).append('\'');
		sb.append(", appId='").append(appId).append('\'');
		sb.append(", is_takeOverCode_login='").append(is_takeOverCode_login).append('\'');
		sb.append('}');
		return sb.toString();
	}

}
