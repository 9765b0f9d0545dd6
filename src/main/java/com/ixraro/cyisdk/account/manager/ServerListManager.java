/*
 * Fetches the game server list from the billing host and hands the raw response text to an
 * ISDKCallback. The singleton's getServerList forwards to getFromServer, which builds GET
 * parameters and sends the request through HttpUtil along with the channel ID. The parameters are
 * the app version from the Bundle, a local timestamp and the fixed os value. Results arrive
 * asynchronously in the AsyncHttpResponseHandler. A non-null success body goes to onSuccess as a
 * string, and every other outcome, including an exception while building the request, is reported
 * through onError as an ISDKException.
 */
package com.ixraro.cyisdk.account.manager;

import android.content.Context;
import android.os.Bundle;

import com.ixraro.cyisdk.account.constant.URLConstants;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.constant.ReturnCodeConstants;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.core.utils.HttpUtil;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;

public class ServerListManager {

    /**
     * Created eagerly when the class loads, so getInstance normally returns this object without
     * entering the synchronized block; nothing shown resets it to null.
     */
    private static ServerListManager instance = new ServerListManager();

    private ServerListManager() {

    }

    public static ServerListManager getInstance() {
        if (instance == null) {
            synchronized (ServerListManager.class) {
                if (instance == null) {
                    instance = new ServerListManager();
                }
            }

        }
        return instance;
    }

    /**
     * Nothing is returned. The outcome reaches callback later through the response handler, or at
     * once through onError if setting up the request throws.
     */
    private void getFromServer(final Context context, Bundle bundle,
                               final ISDKCallback callback) {
        try {
            RequestParams params = new RequestParams();
            // A null bundle throws here and is caught by the outer catch, which reports
            // ERR_CD_UNKNOWN with the exception message.
            params.put("app_version", bundle.getString("app_version"));
            // Uses the device-local clock in year-month-day-hour-minute-second order with no
            // separators, so a four-digit year gives a 14-digit value. A new formatter is made on
            // each call because SimpleDateFormat is not thread-safe.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            String time = format.format(new Date());
            params.put("time", time);
            params.put("os", "android");
            // The full URL is the billing base from AppInfoUtil followed by the QUERY_SERVER path;
            // the channel ID travels as a separate HttpUtil argument.
            HttpUtil.get(context, AppInfoUtil.getUrlBilling()
                            + URLConstants.QUERY_SERVER, AppInfoUtil.getChannelID(),
                    params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            LogUtil.d("Get serverlist form server post:onFailure");
                            // With a body, the HTTP status code becomes the error code and the
                            // body text, decoded with the platform default charset, becomes the
                            // message: a 500 with body "busy" yields ISDKException(500, "busy").
                            // Without a body, the generic unknown-error code and the localized
                            // isdk_core_unknown_error text are used.
                            if (null != responseBody) {
                                String content = new String(responseBody);
                                callback.onError(new ISDKException(statusCode, content));
                            } else {
                                LogUtil.d("ResponseBody is null.");
                                callback.onError(new ISDKException(ReturnCodeConstants.ERR_CD_UNKNOWN,context.getString(ResourcesUtil.getString("isdk_core_unknown_error"))));
                            }

                        }

                        @Override
                        public void onStart() {
                            LogUtil.d("Get serverlist form server post:onStart");
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            LogUtil.d("Get serverlist form server post:onSuccess");
                            // This catch also wraps callback.onSuccess, so an exception thrown by
                            // the caller's own success handler is turned into an onError call on
                            // the same callback.
                            try {
                                if (null != responseBody) {
                                    String content = new String(responseBody);
                                    LogUtil.d("onSuccess:content:" + content);
                                    callback.onSuccess(content);
                                } else {
                                    LogUtil.d("ResponseBody is null.");
                                    callback.onError(new ISDKException(ReturnCodeConstants.ERR_CD_UNKNOWN,context.getString(ResourcesUtil.getString("isdk_core_unknown_error"))));
                                }

                            } catch (Exception e) {
                                LogUtil.e(e);
                                callback.onError(new ISDKException(ReturnCodeConstants.ERR_CD_UNKNOWN,e.getMessage()));
                            }

                        }
                    });
        } catch (Exception e) {
            // Covers failures before the request is handed off, such as a null bundle or an
            // exception from HttpUtil.get itself.
            LogUtil.e(e);
            callback.onError(new ISDKException(ReturnCodeConstants.ERR_CD_UNKNOWN,e.getMessage()));
        }

    }


    /**
     * Public entry point; the Bundle is expected to carry an app_version string.
     */
    public void getServerList(Context context, Bundle bundle, ISDKCallback callback) {
        getFromServer(context, bundle, callback);
    }
}
