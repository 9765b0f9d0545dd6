/*
 * Sends a signed form POST of the login fields asynchronously with OkHttp. A successful response
 * body is handed to CyiSdkAdapter's handleLoginResponse, while a network failure is reported to
 * Unity's GameManager object as a LoginResult JSON message. A single lazily created instance holds
 * the log tag and default login URL.
 */
package com.cylatra.IdealCity.login;

import android.util.Log;

import com.cylatra.IdealCity.gp.CyiSdkAdapter;
import com.unity3d.player.UnityPlayer;

import sdk.common.util.SdkUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager2 {
  private static String signSecret = "YOUR_SIGN_SECRET";

  private static LoginManager2 instance = null;
  private String logTag = "TDClientToServer";
  private String loginUrl =
     "https://game-server.example/backstage/sdk/login/game";

  private LoginManager2() {}

  /**
   * Creates the instance on first call and returns that same object afterwards.
   */
  public static LoginManager2 getInstance() {
    if (instance == null) {
      instance = new LoginManager2();
    }
    return instance;
  }

  /**
   * If a put fails, the stack trace is printed and the partly filled object is still sent to
   * Unity.
   */
  private void sendLoginResult(int result, String accountId, String errorMsg) {
    JSONObject loginResultJsonObject = new JSONObject();
    try {
      loginResultJsonObject.put("callBackHandle", "LoginResult");
      loginResultJsonObject.put("result", result);
      loginResultJsonObject.put("accountId", accountId);
      loginResultJsonObject.put("errorMsg", errorMsg);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    UnityPlayer.UnitySendMessage(
        "GameManager", "OnGameSDKCallBack", loginResultJsonObject.toString());
  }

  public void login(
      String token,
      String cyId,
      String deviceId,
      String channelId,
      String tag,
      String sdkVersion,
      String clientVersion) {
    // Request signature over the login fields followed by the shared secret
    String sign =
        SdkUtils.sign(
            channelId + tag + deviceId + token + cyId + signSecret);
    final OkHttpClient client = new OkHttpClient();
    FormBody.Builder builder = new FormBody.Builder();
    builder.add("token", token);
    builder.add("cyid", cyId);
    builder.add("device_id", deviceId);
    builder.add("channel_id", channelId);
    builder.add("tag", tag);
    builder.add("sign", sign);
    builder.add("sdkVersion", sdkVersion);
    builder.add("clientVersion", clientVersion);

    FormBody body = builder.build();
    Request.Builder requestBuilder = new Request.Builder();
    // A game.login_url system property, when set, overrides the default URL held in loginUrl.
    requestBuilder.url(System.getProperty("game.login_url", loginUrl));
    requestBuilder.post(body);
    client
        .newCall(requestBuilder.build())
        .enqueue(
            new Callback() {
              @Override
              public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's background thread, and the body is read without checking the
                // HTTP status, so error responses also reach handleLoginResponse.
                String result = response.body().string();
                CyiSdkAdapter.getInstance().handleLoginResponse(result);
              }

              @Override
              public void onFailure(Call call, IOException e) {
                Log.d(logTag, "onFailure: ");
                // Connection or IO failures report result 0 with an empty account id, so the game
                // sees a failed login.
                sendLoginResult(0, "", "ネットワークエラー");
              }
            });
  }
}
