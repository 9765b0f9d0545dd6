/*
 * Shared base for the account helpers. It provides input checks for passwords and take-over codes,
 * background bind and unbind reports, a lookup of role records by third-party open id, and a
 * common parser for error responses. Bind and unbind each start a worker thread that checks
 * connectivity, builds a JSON body from a BindEntity and posts it through HttpUtil, and they only
 * log the outcome. The role lookup and the error parser report back through the caller's
 * ISDKCallback or RequestListener instead.
 */
package com.ixraro.cyisdk.account.helper;

import android.content.Context;

import com.ixraro.cyisdk.account.constant.PlatformConstants;
import com.ixraro.cyisdk.account.constant.URLConstants;
import com.ixraro.cyisdk.account.entity.BindEntity;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.constant.ReturnCodeConstants;
import com.ixraro.cyisdk.core.entity.ErrorEntity;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.ixraro.cyisdk.core.listener.RequestListener;
import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.core.utils.HttpUtil;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.core.utils.NetWorkUtil;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;
import com.ixraro.cyisdk.core.utils.StringUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 帮助类基类，用于定义和实现一些基本功能 */
public abstract class BaseHelper {

  /**
   * check whether the password is valid
   */
  public boolean validatePassword(String password) {
      // Returns true when the password is rejected: empty per StringUtils, or not 6 to 8 ASCII
      // letters and digits. For example "abc12" (five chars) gives true and "abc123" gives false,
      // so callers treat true as invalid.
      return StringUtils.isEmpty(password) || !password.matches("^[a-zA-Z0-9]{6,8}$");
  }

  /**
   * check whether the takeOverCode is valid
   */
  public boolean validateTakeOverCode(String takeOverCode) {
      // True likewise means rejected, because the code must be exactly seven digits: "1234567"
      // gives false, while "123456" or "12a4567" give true.
      return StringUtils.isEmpty(takeOverCode) || !takeOverCode.matches("^[0-9]{7}$");
  }

  /**
   * 发送绑定信息
   *
   * @param context
   * @param channel
   * @param entity
   */
  public void sendBindInfo(final Context context, final String channel, final BindEntity entity) {
    // The request is built and sent on a new background thread, so this method returns at once and
    // gives the caller no result; the server reply is only logged.
    new Thread(
            new Runnable() {
              @Override
              public void run() {
                // Without a connection it logs the localized network hint and drops the request,
                // with no retry.
                if (!NetWorkUtil.isNetworkConnected(context)) {
                  LogUtil.e(
                      context.getString(
                          ResourcesUtil.getString("isdk_core_net_error_hint")));
                  return;
                }

                try {

                  // Body fields come straight from the entity; org.json's put with a null value
                  // removes the key, so a missing value leaves that field out of the request.
                  JSONObject jsonObject = new JSONObject();
                  jsonObject.put("device_id", entity.getDeviceId());
                  jsonObject.put("open_oid", entity.getOpenOid());
                  jsonObject.put("platform", entity.getPlatform());

                  // The target is the user service base URL plus the bind path, and the channel is
                  // handed to HttpUtil alongside the body.
                  HttpUtil.post(
                      context,
                      AppInfoUtil.getUrlUser() + URLConstants.BIND_USER,
                      channel,
                      jsonObject,
                      new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                          LogUtil.d("BaseHelper sendBindInfo get:onStart");
                        }

                        @Override
                        public void onSuccess(
                            int statusCode, Header[] headers, byte[] responseBody) {
                          LogUtil.d("BaseHelper sendBindInfo get:onSuccess");
                          try {
                            // Success only logs the body; nothing is parsed or forwarded to the
                            // caller.
                            if (responseBody != null) {
                              String content = new String(responseBody);
                              LogUtil.d("onSuccess:content:" + content);
                            } else {
                              LogUtil.e("ResponseBody is null.");
                            }
                          } catch (Exception e) {
                            LogUtil.e(e);
                          }
                        }

                        @Override
                        public void onFailure(
                            int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                          LogUtil.d("BaseHelper sendBindInfo post:onFailure");
                          if (responseBody != null) {
                            String content = new String(responseBody);
                            LogUtil.d("onFailure:content:" + content);
                          } else {
                            LogUtil.d("ResponseBody is null.");
                          }
                        }
                      });

                } catch (Exception e) {
                  // Covers JSON building errors and anything HttpUtil.post throws; these are only
                  // logged.
                  LogUtil.e(e);
                }
              }
            })
        .start();
  }

  /**
   * 发送取消绑定信息
   *
   * @param context
   * @param channel
   * @param entity
   */
  public void sendUnBindInfo(
      final Context context, final String channel, final BindEntity entity) {
    // Follows the same flow as sendBindInfo with the same three fields, but posts to the unbind
    // path, and the outcome is likewise only logged.
    new Thread(
            new Runnable() {
              @Override
              public void run() {
                if (!NetWorkUtil.isNetworkConnected(context)) {
                  LogUtil.e(
                      context.getString(
                          ResourcesUtil.getString("isdk_core_net_error_hint")));
                  return;
                }

                try {

                  JSONObject jsonObject = new JSONObject();
                  jsonObject.put("device_id", entity.getDeviceId());
                  jsonObject.put("platform", entity.getPlatform());
                  jsonObject.put("open_oid", entity.getOpenOid());

                  HttpUtil.post(
                      context,
                      AppInfoUtil.getUrlUser() + URLConstants.UNBIND_USER,
                      channel,
                      jsonObject,
                      new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                          LogUtil.d("BaseHelper sendUnBindInfo get:onStart");
                        }

                        @Override
                        public void onSuccess(
                            int statusCode, Header[] headers, byte[] responseBody) {
                          LogUtil.d("BaseHelper sendUnBindInfo get:onSuccess");
                          try {
                            if (responseBody != null) {
                              String content = new String(responseBody);
                              LogUtil.d("onSuccess:content:" + content);
                            } else {
                              LogUtil.e("ResponseBody is null.");
                            }
                          } catch (Exception e) {
                            LogUtil.e(e);
                          }
                        }

                        @Override
                        public void onFailure(
                            int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                          LogUtil.d("BaseHelper sendUnBindInfo post:onFailure");
                          if (responseBody != null) {
                            String content = new String(responseBody);
                            LogUtil.d("onFailure:content:" + content);
                          } else {
                            LogUtil.d("ResponseBody is null.");
                          }
                        }
                      });

                } catch (Exception e) {
                  LogUtil.e(e);
                }
              }
            })
        .start();
  }

  /**
   * 通过 oid 获取角色信息
   *
   * @param context
   * @param oid
   * @param listener
   */
  public void getCnMasterWithOid(Context context, String type, String oid, final ISDKCallback<String> listener){
    LogUtil.d("oid: " + oid);
    try {
      // Queries the user service for records tied to one open id; the result reaches the listener
      // from the HTTP callback and is not returned.
      String url = AppInfoUtil.getUrlUser() + "/V3/get/userInfoByOpenId";

        Map params = new HashMap();
        // Platform names map to numeric type codes: Facebook sends "5" and Google sends "6"; any
        // other type sends no type field and is only logged.
        if (PlatformConstants.PLATFORM_FACEBOOK.equals(type)) {
            params.put("type", "5");
        } else if (PlatformConstants.PLATFORM_GOOGLE_PLUS.equals(type)) {
            params.put("type", "6");
        } else {
            LogUtil.d("type: " + type);
        }
        // The id is wrapped in brackets, so oid "abc" is sent as "[abc]", a one-element list in
        // text form.
        params.put("openid", "[" + oid + "]");

      HttpUtil.postNewAccount(context, url, params, new AsyncHttpResponseHandler() {
          @Override
          public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
              if (responseBody != null) {
                  String content = new String(responseBody);
                  LogUtil.d("onSuccess:content:" + content);
                  try {
                      JSONObject json = new JSONObject(content);
                      // getInt throws JSONException if code is missing or not numeric, and the
                      // catch below turns that into an error.
                      int code = json.getInt("code");
                      // Only code 0 counts as success, and the info array is handed over as its
                      // JSON text; any other code forwards the whole response body as the error
                      // message.
                      if (code == 0) {
                          JSONArray infoArray = json.getJSONArray("info");
                          listener.onSuccess(infoArray.toString());
                      } else {
                          listener.onError(new ISDKException(ReturnCodeConstants.ERR_CD_GETCNMASTERERROR, content));
                      }
                  } catch (JSONException e) {
                      listener.onError(new ISDKException(ReturnCodeConstants.ERR_CD_GETCNMASTERERROR, e.getMessage()));
                  }
              } else {
                  listener.onError(new ISDKException(ReturnCodeConstants.ERR_CD_GETCNMASTERERROR, "get cnmaster error!"));
              }
          }

          @Override
          public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
              // A failure that has a body passes that body as the message; without one, the
              // Throwable is logged and a fixed message is used.
              if (responseBody != null) {
                  String content = new String(responseBody);
                  LogUtil.e(content);
                  listener.onError(new ISDKException(ReturnCodeConstants.ERR_CD_GETCNMASTERERROR, content));
              } else {
                  LogUtil.e(error);
                  listener.onError(new ISDKException(ReturnCodeConstants.ERR_CD_GETCNMASTERERROR, "get cnmaster error!"));
              }
          }
      });

    } catch (Exception se) {
      // Exceptions thrown while setting up the request are reported under the same error code.
      LogUtil.e(se);
      listener.onError(new ISDKException(ReturnCodeConstants.ERR_CD_GETCNMASTERERROR, se.getMessage()));
    }
  }

  /**
   * Turns an error response into a listener failure: the body is parsed as ErrorEntity, and its
   * client message is passed along with the HTTP status code.
   */
  public void onFailed(
          final Context context, final int statusCode, final String responseBody, RequestListener<?> listener) {
    LogUtil.d("onFailure:content:" + responseBody);
    try {
      Gson gson = new Gson();
      Type type = new TypeToken<ErrorEntity>() {}.getType();
      // Gson returns null for an empty or null body, so the next line throws and control falls to
      // the catch; malformed JSON throws here instead.
      ErrorEntity errorEntity = gson.fromJson(responseBody, type);
      String message = errorEntity.getClient_message();
      listener.onFailed(statusCode, message);

    } catch (Exception e) {
      LogUtil.e(e);
      // Any parse failure is reported as ERR_CD_UNKNOWN with the exception text, in place of the
      // HTTP status.
      listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
    }
  }
}
