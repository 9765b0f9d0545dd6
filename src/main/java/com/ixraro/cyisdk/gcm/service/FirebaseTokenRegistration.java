/*
 * Gets the Firebase push token and reports it to the SDK's backend, along with delivery receipts
 * for pushed messages. getToken first sends any receipt left pending in the default shared
 * preferences. It then requests the token asynchronously and passes it to sendAndSaveToken, which
 * uploads it and stores it under "pushToken". Each upload runs on its own new thread and is
 * skipped when there is no network. HttpUtil posts a JSON body of device, app and locale fields to
 * a URL supplied by AppInfoUtil. Server responses are only logged, so nothing here retries a
 * failed upload.
 */
package com.ixraro.cyisdk.gcm.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.core.utils.HttpUtil;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.core.utils.NetWorkUtil;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;
import com.ixraro.cyisdk.core.utils.SPUtils;
import com.ixraro.cyisdk.core.utils.StringUtils;
import com.ixraro.cyisdk.core.utils.SystemUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.apache.http.Header;
import org.json.JSONObject;

public class FirebaseTokenRegistration {

    private static FirebaseTokenRegistration instance = new FirebaseTokenRegistration();

    public FirebaseTokenRegistration() {
    }

    /**
     * Returns the instance created when the class loads; the locked null check only builds a new
     * one if the field is null.
     */
    public static FirebaseTokenRegistration getInstance() {
        if (instance == null) {
            synchronized (FirebaseTokenRegistration.class) {
                if (instance == null) {
                    instance = new FirebaseTokenRegistration();
                }
            }
        }
        return instance;
    }

    /**
     * Sends a stored receipt only if the needReply flag is true and both pushToken and messageId
     * are non-empty; if any of these is missing, nothing is sent or cleared.
     */
    private void replyServer(Context context) {
        //1判断是否需要回调，2 回调需要的值 pushToken, messageId，需要的话调用后台接口

        LogUtil.d("check if need replay when GCM init");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean needReply = preferences.getBoolean("needReply", false);
        String pushToken = preferences.getString("pushToken", "");
        String messageId = preferences.getString("messageId", "");

        if (needReply && !StringUtils.isEmpty(pushToken)
                && !StringUtils.isEmpty(messageId)) {
            LogUtil.d("send notifition to server when GCM init");
            sendReceiverMsgToServer(context, messageId, pushToken);
            // All three keys are reset after sending so the same receipt cannot be sent twice. The
            // request has already started on its own thread, so clearing does not wait for the
            // server.
            preferences.edit().putBoolean("needReply", false).apply();
            preferences.edit().putString("pushToken", "").apply();
            preferences.edit().putString("messageId", "").apply();
        }
    }

    public void getToken(final Context context) {
        // Runs before the token fetch, so a pending receipt goes out with the token saved earlier,
        // before the new one replaces it.
        replyServer(context);
        LogUtil.d("getToken firbase token:start");
        FirebaseInstanceId firebaseInst = FirebaseInstanceId.getInstance();
        // The listener runs after getToken has returned; getToken itself never waits for the
        // token.
        firebaseInst.getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                LogUtil.d("getToken firbase token:onComplete");
                // On a failed fetch the exception is logged, and nothing is uploaded or saved.
                if (!task.isSuccessful()) {
                    LogUtil.d("getToken firbase getInstanceId failed:" + task.getException());
                    return;
                }
                String token = task.getResult().getToken();
                LogUtil.d("getToken firbase token :" + token);
                sendAndSaveToken(context, token);
            }
        });
        LogUtil.d("getToken firbase token:end");
    }

    public void sendAndSaveToken(Context context, String token) {
        LogUtil.d("sendAndSave firbase token:" + token);
        // A null token is ignored. The upload is started before the save, but because the upload
        // runs on its own thread, the two steps have no fixed order.
        if (token != null) {
            sendRegistrationToServer(context, token);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Stored under the key that the message service and replyServer read when they send
            // receipts.
            preferences.edit().putString("pushToken", token).apply();
        }
    }

    /**
     * 将收到消息的回执发送到服务器
     */
    public void sendReceiverMsgToServer(final Context context, String messageId, String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Initialises AppInfoUtil with the context before its getters supply appKey and
                // the reply URL; sendRegistrationToServer does not make this call.
                AppInfoUtil.init(context);
                // With no network the receipt is dropped for good, because it is not stored for
                // replyServer to send later.
                if (!NetWorkUtil.isNetworkConnected(context)) {
                    Log.e("isdk", " network error!");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    // The message service passes "0" when the message had no data payload. A null
                    // id makes JSONObject.put remove the key, so the body has no sendId.
                    jsonObject.put("sendId", messageId);
                    jsonObject.put("code", SystemUtils.getDeviceId(context));
                    jsonObject.put("token", token);
                    jsonObject.put("cnmaster", SPUtils.getCYIDSP(context));
                    jsonObject.put("appKey", AppInfoUtil.getAppKey());
                    jsonObject.put("gameVersion", "");
                    jsonObject.put("lang", SystemUtils.getDeviceLanguage());
                    // Both requests send system as the string "2". The receipt sends channel as
                    // the number 2, while the registration body sends it as the string "2".
                    jsonObject.put("system", "2");
                    jsonObject.put("systemVersion", SystemUtils.getDeviceSystem());
                    jsonObject.put("channel", 2L);
                    jsonObject.put("timeZone", SystemUtils.getDeviceTimeZone());
                    HttpUtil.post(context, AppInfoUtil.getReplyPushUrl(), "channel", jsonObject,false, new AsyncHttpResponseHandler() {

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            Log.d("isdk", "send reply to server:onFailure");
                        }

                        @Override
                        public void onStart() {
                            Log.d("isdk", "send reply to server:onStart");
                        }

                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            Log.d("isdk", "send reply to server:onSuccess");
                        }
                    });
                } catch (Exception e) {
                    // Errors from building the body or starting the request are logged here; they
                    // are not passed back to the caller.
                    Log.e("isdk", e.toString());
                }
            }
        }).start();
    }

    /**
     * 将推送token注册到服务器
     */
    public void sendRegistrationToServer(final Context context, String token) {
        // Starts a separate thread on each call, so repeated token refreshes can send overlapping
        // registration requests.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The no-network message comes from the string resource isdk_core_net_error_hint,
                // looked up through ResourcesUtil. The token is still saved by sendAndSaveToken,
                // even though it was not uploaded.
                if (!NetWorkUtil.isNetworkConnected(context)) {
                    LogUtil.e(
                            context.getString(
                                    ResourcesUtil.getString("isdk_core_net_error_hint")));
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", SystemUtils.getDeviceId(context));
                    jsonObject.put("token", token);
                    jsonObject.put("cnmaster", SPUtils.getCYIDSP(context));
                    jsonObject.put("appKey", AppInfoUtil.getAppKey());
                    // gameVersion is always sent as an empty string in both request bodies.
                    jsonObject.put("gameVersion", "");
                    jsonObject.put("lang", SystemUtils.getDeviceLanguage());
                    jsonObject.put("system", "2");
                    jsonObject.put("systemVersion", SystemUtils.getDeviceSystem());
                    jsonObject.put("channel", "2");
                    jsonObject.put("timeZone", SystemUtils.getDeviceTimeZone());
                    // Posts to the registration URL; the response handlers only log, and the
                    // failure handler includes the status code.
                    HttpUtil.post(context, AppInfoUtil.getRegistPushUrl(), "channel", jsonObject,false, new AsyncHttpResponseHandler() {

                        @Override
                        public void onStart() {
                            LogUtil.d("send token to server:onStart");
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            LogUtil.d("send token to server:onFailure " + i);
                        }

                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            LogUtil.d("send token to server:onSuccess");
                        }
                    });
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        }).start();
    }
}
