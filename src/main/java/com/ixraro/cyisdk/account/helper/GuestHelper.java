/*
 * Performs the guest login. It posts the device id to the user service and, on success, keeps the
 * returned cyid and cysid in AccountManager and SharedPreferences before handing them to the
 * listener as JSON. A single eagerly created instance is shared, and server error bodies go
 * through BaseHelper.onFailed to extract their client message.
 */
package com.ixraro.cyisdk.account.helper;

import android.content.Context;

import com.ixraro.cyisdk.account.manager.AccountManager;
import com.ixraro.cyisdk.account.ui_manager.model.ISDK_AccountInfo;
import com.ixraro.cyisdk.core.constant.ReturnCodeConstants;
import com.ixraro.cyisdk.core.listener.RequestListener;
import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.core.utils.HttpUtil;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.core.utils.NetWorkUtil;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;
import com.ixraro.cyisdk.core.utils.SPUtils;
import com.ixraro.cyisdk.core.utils.SystemUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/** Guest登录绑定工具类 */
public class GuestHelper extends BaseHelper {
  /**
   * Built at class load, so getInstance returns this object.
   */
  private static GuestHelper instance = new GuestHelper();

  private GuestHelper() {}

  public static GuestHelper getInstance() {
    if (instance == null) {
      synchronized (GuestHelper.class) {
        if (instance == null) {
          instance = new GuestHelper();
        }
      }
    }
    return instance;
  }

  /**
   * 获取设备ID
   */
  public void getDeviceID(final Context context, String type, final RequestListener<String> listener) {
    // When offline, ERR_CD_NET_WORK is reported at once and no request is made.
    if (!NetWorkUtil.isNetworkConnected(context)) {
      listener.onFailed(
          ReturnCodeConstants.ERR_CD_NET_WORK,
          context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
      return;
    }
    try {
      Map params = new HashMap();
      // The device id is the only request parameter.
      String device_id = SystemUtils.getDeviceId(context);
      params.put("device", device_id);
      String url;
      // The take-over-code flag chooses the login endpoint, and either one is appended to the user
      // service base URL.
      if (AppInfoUtil.getIsTakeOverCodeLogin()) {
        url = "/V3/yjcode/loginguest";
      } else {
        url = "/V3/login/guest";
      }
      String requestUrl = AppInfoUtil.getUrlUser() + url;
      HttpUtil.postNewAccount(
              context,
              requestUrl,
              params,
          new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
              LogUtil.d("BaseHelper getDeviceID get:onStart");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
              LogUtil.d("GuestHelp getDeviceID get:onSuccess");
              try {
                if (responseBody != null) {
                  String content = new String(responseBody);
                  LogUtil.d("onSuccess:content:" + content);
                  JSONObject object = new JSONObject(content);
                  // getString returns the code as text whether the server sends it as a number or
                  // a string, so both 0 and "0" count as success.
                  String code = object.getString("code");
                  if (code.equals("0")) {
                    ISDK_AccountInfo accountInfo = new ISDK_AccountInfo();
                    // info is read as text and parsed again, which works whether it arrives as a
                    // nested object or as a JSON string; a missing cyid or cysid throws and lands
                    // in the catch.
                    JSONObject info = new JSONObject(object.getString("info"));
                    accountInfo.setCyId(info.getString("cyid"));
                    accountInfo.setCySid(info.getString("cysid"));

                    // Stored in the static field so that other account code can read the current
                    // session.
                    AccountManager.isdk_accountInfo = accountInfo;

                    LogUtil.d("onSuccess:accountInfo:" + accountInfo.toString());

                    JSONObject result = new JSONObject();
                    result.put("cyid", accountInfo.getCyId());
                    result.put("cysid", accountInfo.getCySid());

                    // 保存在SharedPreferences
                    SPUtils.setCYIDSP(context, accountInfo.getCyId());
                    SPUtils.setCYSIDSP(context, accountInfo.getCySid());

                    LogUtil.d("onSuccess:result:" + result.toString());

                    listener.onSuccess(0, result.toString());
                  } else {
                    // Any non-zero code gives the generic unknown-error text, not the server's
                    // message.
                    listener.onFailed(
                        ReturnCodeConstants.ERR_CD_UNKNOWN,
                        context.getString(
                            ResourcesUtil.getString("isdk_core_unknown_error")));
                  }
                } else {
                  LogUtil.d("ResponseBody is null.");
                  listener.onFailed(
                      ReturnCodeConstants.ERR_CD_UNKNOWN,
                      context.getString(
                          ResourcesUtil.getString("isdk_core_unknown_error")));
                }
              } catch (Exception e) {
                LogUtil.e(e);
                listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
              }
            }

            @Override
            public void onFailure(
                int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
              LogUtil.d("BaseHelper getDeviceID post:onFailure");
              if (responseBody != null) {
                String content = new String(responseBody);
                // Error bodies are parsed for their client message, with the HTTP status as the
                // code.
                GuestHelper.this.onFailed(context, statusCode, content, listener);

              } else {
                LogUtil.d("ResponseBody is null.");
                listener.onFailed(
                    ReturnCodeConstants.ERR_CD_UNKNOWN,
                    context.getString(
                        ResourcesUtil.getString("isdk_core_unknown_error")));
              }
            }
          });
    } catch (Exception e) {
      // Errors raised while building the request, or thrown by HttpUtil, are reported with the
      // exception text.
      LogUtil.e(e);
      listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
    }
  }
}
