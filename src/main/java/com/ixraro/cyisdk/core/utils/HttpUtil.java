/*
 * Sends GET and POST requests with the loopj async HTTP library, adding a signature and app
 * identity headers before each call. Every method builds a fresh client through getClient. That
 * picks a blocking SyncHttpClient on threads without a Looper, so the call completes on the
 * calling thread, and an AsyncHttpClient otherwise. signParams computes a gateway signature over
 * the parameters' string form and sets a 10-second timeout plus headers taken from AppInfoUtil, so
 * AppInfoUtil.init must have run first. postNewAccount puts the signature into a form-encoded body
 * instead.
 */
package com.ixraro.cyisdk.core.utils;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 网络请求工具类（自动添加header签名）
 */
public class HttpUtil {

    public static void get(Context context,
                               String url,
                               AsyncHttpResponseHandler responseHandler) {
        AsyncHttpClient client = getClient();
        // This variant sends no signature or headers; it only sets the 10-second timeout.
        client.setTimeout(10*1000);
        client.get(url,responseHandler);
    }

    public static void get(Context context,
                           String url,
                           String channel,
                           RequestParams params,
                           AsyncHttpResponseHandler responseHandler) {
        AsyncHttpClient client = getClient();
        LogUtil.d("url:" + url);
        LogUtil.d("params:" + params.toString());

        // The signature is computed over params.toString(), the same text logged above, before the
        // request is sent.
        signParams(client, context, channel, params.toString());
        client.get(url, params, responseHandler);
    }

    /**
     * 获取HTTP请求Client对象（无Looper的线程使用同步Client）
     * @return AsyncHttpClient对象
     */
    private static AsyncHttpClient getClient() {
        AsyncHttpClient client ;
        if (Looper.myLooper() == null) {
            // The arguments are the library's fix-no-response flag, off here, and the HTTP and
            // HTTPS ports.
            client = new SyncHttpClient(false, 80, 443);
        } else {
            client = new AsyncHttpClient(false, 80, 443);
        }
        return client;
    }

    public static void post(Context context,
                            String url,
                            String channelId,
                            RequestParams params,
                            AsyncHttpResponseHandler responseHandler) {
        AsyncHttpClient client = getClient();
        LogUtil.d("url:" + url);
        LogUtil.d("params:" + params.toString());

        signParams(client, context, channelId, params.toString());
        client.post(url, params, responseHandler);
    }

    public static void post(Context context,
                            String url,
                            String channel,
                            JSONObject params,
                            AsyncHttpResponseHandler responseHandler) {
        AsyncHttpClient client = getClient();
        LogUtil.d("url:" + url);
        LogUtil.d("params:" + params.toString());

        // Signs the same JSON text that becomes the body, so the header and the body agree.
        signParams(client, context, channel, params.toString());

        StringEntity entity = null;
        try {
            entity = new StringEntity(params.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(e);
        }
        client.post(context, url, entity, "application/json;charset=UTF-8", responseHandler);
    }

    public static void post(Context context,
                            String url,
                            String channel,
                            JSONObject params,
                            boolean isHeader,
                            AsyncHttpResponseHandler responseHandler) {
        AsyncHttpClient client = getClient();
        LogUtil.d("url:" + url);
        LogUtil.d("params:" + params.toString());

        // With isHeader false, no headers are added and the 10-second timeout is never set, so the
        // library's default timeout applies.
        if (isHeader) {
            signParams(client, context, channel, params.toString());
        }

        StringEntity entity = null;
        try {
            entity = new StringEntity(params.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(e);
        }
        client.post(context,
                url,
                entity,
                "application/json;charset=UTF-8",
                responseHandler);
        LogUtil.e(client.toString());
    }

    public static void postNewAccount(Context context,
                                      String url,
                                      Map<String, String> params,
                                      AsyncHttpResponseHandler responseHandler) {

        AsyncHttpClient client = getClient();
        LogUtil.d("url:" + url);

        // appId is written into the caller's map before signing so that the signature covers it.
        // The map is changed in place and keeps both appId and sign afterwards.
        params.put("appId", AppInfoUtil.getAppId());
        LogUtil.d("params:" + params.toString());

        String sign = signNewAccountParams(client, context, params);
        UrlEncodedFormEntity urlEncodedFormEntity = null;
        try {
            // sign is added after signing, so it is not part of its own input. If signing failed
            // it is null, and the filter below drops it.
            params.put("sign",sign);

            List<BasicNameValuePair> paireds = new ArrayList<>(params.size());
            for (Map.Entry<String, String> item : params.entrySet()) {
                Object value = item.getValue();
                // Null values are left out of the form body, though they were in the map passed to
                // the signer.
                if(value != null){
                    paireds.add(new BasicNameValuePair(item.getKey(), value.toString()));
                }
            }
            urlEncodedFormEntity = new UrlEncodedFormEntity(paireds, "UTF-8");
        } catch (Exception e){
            e.printStackTrace();
        }
        client.post(context, url, urlEncodedFormEntity, "application/x-www-form-urlencoded", responseHandler);
    }

    private static String signNewAccountParams(AsyncHttpClient client, Context context, Map<String, String> params){
        String sign = null;
        try {
            sign = SignUtil.createNewAccountSign(context, params);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        // Sets the timeout here because postNewAccount never calls signParams.
        client.setTimeout(10*1000);
        return sign;
    }

    private static void signParams(AsyncHttpClient client, Context context,String channel, String params) {
        String sign = null;
        try {
            // A signing failure is only logged; the sign header is then added with a null value.
            sign = SignUtil.createGatewaySign(context, params);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        client.setTimeout(10*1000);
        client.addHeader("sign",sign);
        String appKey = AppInfoUtil.getAppKey();
        String mediaChannelID = AppInfoUtil.getMediaChannelID();
        // The debug header reads "true" only when AppInfoUtil.init stored "1" for debugMode.
        client.addHeader("debug", "1".equals(AppInfoUtil.getDebugMode()) ? "true" : "false");
        client.addHeader("app_key", appKey);
        client.addHeader("media_channel_id", mediaChannelID);
        // channel_id comes from the caller, while media_channel_id comes from the configured
        // cmbiChannelId.
        client.addHeader("channel_id", channel);
        client.addHeader("tag", "default");
        client.addHeader("clientVersion", "1.0");
    }

}
