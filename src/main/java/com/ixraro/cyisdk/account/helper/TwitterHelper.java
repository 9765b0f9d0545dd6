/*
 * Provides Twitter and Messenger sharing from an instance created when the class loads. When
 * online, twitterShare passes an optional image URI, an optional link and the text to an instance
 * of k in that order, then calls its d method. Any exception there, including a malformed link, is
 * reported as error 90001. messageShareWithApp forwards images of four MIME types to
 * MessengerUtils. invite, login and share report ERR_CD_NET_WORK when offline.
 */
package com.ixraro.cyisdk.account.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixraro.cyisdk.account.entity.FacebookInviteEntity;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.constant.ReturnCodeConstants;
import com.ixraro.cyisdk.core.listener.RequestListener;
import com.ixraro.cyisdk.core.utils.NetWorkUtil;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;
import com.ixraro.cyisdk.core.utils.StringUtils;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.twitter.sdk.android.tweetcomposer.k;

import java.io.InputStream;
import java.net.URL;

public class TwitterHelper extends BaseHelper {

	/**
	 * Assigned at class load, so the null check in getInstance finds it already set.
	 */
	private static TwitterHelper instance = new TwitterHelper();
	
	public static ISDKCallback<String> callback;

	public static TwitterHelper getInstance() {
		if (instance == null) {
			synchronized (TwitterHelper.class) {
				if (instance == null) {
					instance = new TwitterHelper();
				}
			}
		}
		return instance;
	}

	private TwitterHelper(){}

	public void handleActivityResult(int requestCode, int responseCode, Intent intent){

	}

	public void init(Context context) {

	}

	/**
	 * 邀请好友
	 */
	public void invite(Context context, Bundle params, RequestListener<FacebookInviteEntity> listener) {
		if (!NetWorkUtil.isNetworkConnected(context)) {
			listener.onFailed(ReturnCodeConstants.ERR_CD_NET_WORK, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
		}
	}

	public void login(Context context,final boolean isAutoLogin,RequestListener<String> listener) {
		if (!NetWorkUtil.isNetworkConnected(context)) {
			listener.onFailed(ReturnCodeConstants.ERR_CD_NET_WORK, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
		}
	}

	public void onDestroy(){

	}

	public void onPause(Context context) {
	}

	public void onResume(Context context) {

	}

	/**
	 * 分享推送给其他好友
	 */
	public void share(Context context,Bundle params,InputStream inputStream,RequestListener<String> listener) {
		if (!NetWorkUtil.isNetworkConnected(context)) {
			listener.onFailed(ReturnCodeConstants.ERR_CD_NET_WORK, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
		}
	}


	/**
	 * Twitter分享
	 */
	public void twitterShare(Context context, String text, String url,Uri uri,RequestListener<String> listener) {
		if (NetWorkUtil.isNetworkConnected(context)) {
			try {
				// A null text becomes an empty string, so a(String) below never receives null.
				if(text==null){
					text = "";
				}
				k composer = new k(context);
				// The URI is passed only when it is non-null and its string form is non-empty.
				if(uri!=null&&!StringUtils.isEmpty(uri.toString())) {
					composer.a(uri);
				}
				if(!StringUtils.isEmpty(url)) {
					// new URL throws MalformedURLException for an invalid link, and the catch
					// reports that as 90001 with the exception message.
					composer.a(new URL(url));
				}
				composer.a(text);
				composer.d();
			} catch (Exception e) {
				e.printStackTrace();
				listener.onFailed(90001,"Twitter share Exception:"+e.getMessage());
			}
		} else {
			listener.onFailed(ReturnCodeConstants.ERR_CD_NET_WORK, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
		}
	}
	
	public void messageShareWithApp(Context context,String mimeType,Uri mediaUri) {
		// Any other MIME type, null included, returns silently with no callback; for example,
		// image/bmp is ignored.
		if (!"image/jpeg".equals(mimeType) && !"image/png".equals(mimeType) && !"image/webp".equals(mimeType) && !"image/gif".equals(mimeType)) {
			return;
		}
		ShareToMessengerParams shareToMessengerParams = ShareToMessengerParams.newBuilder(mediaUri, mimeType)
		.build();
		// The cast throws ClassCastException when the context is not an Activity, and nothing here
		// catches it.
		Activity activity =(Activity) context;
		// Passes 111 as the request code to MessengerUtils.shareToMessenger.
		MessengerUtils.shareToMessenger(activity,111, shareToMessengerParams);
	}
}
