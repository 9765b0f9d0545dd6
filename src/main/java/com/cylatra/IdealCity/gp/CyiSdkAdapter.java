/*
 * Bridges the Unity game to the CYISDKPlatform account and payment SDK, Adjust event tracking, a
 * support chat helper and an image picker. Each GameSdkBridge method takes a JSONObject argument
 * and starts an SDK call. Its callback builds a JSON object whose callBackHandle key names the
 * result and sends it to GameManager.OnGameSDKCallBack. init2 must run first, because it stores
 * the Activity that nearly every later call passes on. Login, tracking and goods methods share
 * state through fields: loginMode picks the login result name, userId/roleId/zoneName feed the
 * role report, goodsList gates pay2, and pushToken is only filled after a login response.
 */
package com.cylatra.IdealCity.gp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.callback.ISDKStringCallback;
import com.ixraro.cyisdk.core.constant.ChannelConstants;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.game.CYISDKPlatform;
import com.ixraro.cyisdk.pay.entiy.GoodsEntity;
import com.cyou.ywzd.gp.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.unity3d.player.UnityPlayer;
import com.cylatra.simplecropview.ImagePicker;
import com.cylatra.IdealCity.login.ErrorMessages;
import com.cylatra.IdealCity.login.LoginManager2;
import support.chat.SupportChatHelper;
import analytics.adjust.AdjustTracker;
import ui.dialog.ExitDialog;
import platform.sdk.bridge.GameSdkBridge;
import platform.sdk.bridge.SdkUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared adapter: the private constructor and getInstance make every caller use one object,
 * so the fields below act as session state that carries across calls.
 */
public class CyiSdkAdapter implements GameSdkBridge {
    private static CyiSdkAdapter instance;
    private String tag = "IxraRoJPSDKAdapter";
    /**
     * Set by init2 and passed to the SDK, dialogs and alerts; it stays null until init2 runs, so
     * methods that use it depend on init2 having been called.
     */
    private Activity activity = null;
    /**
     * Filled only by a successful fetchGoodsList; pay2 treats null or empty as not ready and
     * starts a fetch instead of buying.
     */
    private List<GoodsEntity> goodsList;
    private boolean initialized;
    /**
     * Set by pay2 just before the SDK purchase and read only when the purchase callback fires, so
     * a later pay2 call that reaches that point replaces the value a pending callback will report.
     */
    private String callbackInfo = "";
    /**
     * 0 for a normal login, 1 for a take-over-code login; sendLoginResult reads it when the result
     * arrives to name it LoginResult or SwitchAccountResult.
     */
    private int loginMode = 0;
    /**
     * Taken from the startLogin params and reused by every later LoginManager2.login call,
     * including take-over-code and guest logins.
     */
    private String clientVersion = "";
    /**
     * Empty until handleLoginResponse fetches the Firebase token; sendPushDeviceToken sends
     * whatever value is here at that moment.
     */
    private String pushToken = "";
    /**
     * Maps the step names handleTrackEvent receives in subEventName to the codes passed to
     * printGameEventLog; names not in the map are not logged to the SDK.
     */
    private static final HashMap<String, String> eventCodes = new HashMap<String, String>() {
        {
            put("CheckNet", "10002");
            put("CheckStrongUpdate", "10003");
            put("CheckUpdate", "10004");
            put("BeginUpdate", "10005");
            put("EndUpdate", "10006");
            put("BeginInit", "10007");
            put("EndInit", "10008");
            put("BeginLogin", "10009");
            put("LoginSuccess", "10013");
            put("GetServerList", "10014");
            put("GetSystemNotice", "10015");
            put("CloseSystemNotice", "10016");
            put("ClickEnterGame", "10017");
            put("BeginLoading", "10018");
            put("EndLoading", "10019");
            put("EnterGame", "10020");
        }
    };
    private CyiSdkAdapter() {
    }
    /**
     * Looks up the text for an error code by its decimal string, so code 900 looks up "900"; a
     * code with no entry falls back to the "99999" entry.
     */
    private String getErrorMessage(int errorCode){
        String errId = String.valueOf(errorCode);
        String errMessage = ErrorMessages.messages.get(errId);
        if (errMessage == null){
            errMessage = ErrorMessages.messages.get("99999");
        }

        return errMessage;
    }
    /**
     * The errorMsg sent is always the lookup for errorCode, so the text passed in does not reach
     * Unity. Example: result 0, code 900, loginMode 1 gives callBackHandle SwitchAccountResult,
     * result 0 and the message stored under "900".
     */
    private void sendLoginResult(int result, String accountId, String errorMsg, int errorCode){
        JSONObject data = new JSONObject();
        try {
            data.put("callBackHandle",loginMode == 0 ? "LoginResult" : "SwitchAccountResult");
            errorMsg = getErrorMessage(errorCode);
            data.put("result", result);
            data.put("accountId", accountId);
            data.put("sdkVersion", CYISDKPlatform.getInstance().getSDKVersion());
            data.put("deviceId", CYISDKPlatform.getInstance().getDeviceId(activity));
            data.put("errorMsg", errorMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage("GameManager", "OnGameSDKCallBack", data.toString());
    }
    /**
     * Creates the adapter on the first call and returns that same object on every later call.
     */
    public static CyiSdkAdapter getInstance() {
        if(instance == null) {
            instance = new CyiSdkAdapter();
        }
        return instance;
    }
    @Override
    public String getName() {
        return null;
    }
    /**
     * Stores the activity, starts SDK init, forwards the launch intent, and registers the chat
     * listeners and image picker. SDK init finishes asynchronously, so the initialized flag and
     * the Adjust customer_user_id session parameter are only set once onSuccess fires.
     */
    @Override
    public void init2(Activity activity) {
        this.activity = activity;
        //初始化畅游SDK
        CYISDKPlatform.getInstance().init(activity, "YOUR_MBI_APP_ID",
                new ISDKCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        Log.e("TAG", "初始化成功");
                        initialized = true;
                        Adjust.addSessionCallbackParameter("customer_user_id", CYISDKPlatform.getInstance().getDeviceId(CyiSdkAdapter.this.activity));
                    }

                    @Override
                    public void onError(ISDKException e) {
                        Log.e("TAG", "初始化失败");
                        // An init failure is shown to the player as an alert with the looked-up
                        // error text; nothing is sent to Unity.
                        showAlert(getErrorMessage(e.getErrCode()));
                    }
                });
        // The callback body is empty, so the data it receives is dropped.
        CYISDKPlatform.getInstance().callGCM(activity, new ISDKStringCallback<String>() {

            @Override
            public void finish(String data) {
            }
        });
        //接受Intent信息
        CYISDKPlatform.getInstance().getIntent(activity, activity.getIntent());
        //初始化时设置是否隐藏用户协议提示信息
        CYISDKPlatform.getInstance().setuserAgreementTipHidden(false);

		com.ljoy.chatbot.m.a_2.a(new com.ljoy.chatbot.m.a_2.i_2() {
			@Override
			public void onInitialized() {}
		});
		com.ljoy.chatbot.m.a_2.a(new com.ljoy.chatbot.m.a_2.j() {
			@Override
			public void a(String json) {
				// Forwards only a signal: when flag is true and data.cs_message_count is above
				// zero, Unity gets AIHelpMessageArrived without the count. A body that is not JSON
				// is printed and dropped.
				try {
					JSONObject response = new JSONObject(json);
					JSONObject data = response.optJSONObject("data");

					if (response.optBoolean("flag") && data.optInt("cs_message_count") > 0){
						JSONObject responseData = new JSONObject();
						responseData.put("callBackHandle", "AIHelpMessageArrived");
						UnityPlayer.UnitySendMessage("GameManager", "OnGameSDKCallBack", responseData.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		SupportChatHelper.getInstance().initChatbot(activity);

		// The picker keeps this activity for the requests passed on by onImageEvent and the result
		// and permission callbacks below.
		ImagePicker.getInstance().setActivity(activity);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStringMessage(String s) {

    }

    @Override
    public void onImageEvent(JSONObject jsonObject) {
        ImagePicker.getInstance().requestImage(jsonObject);
    }

    @Override
    public void onSdkEvent(JSONObject jsonObject) {

    }

    @Override
    public void onEmptyEvent(JSONObject jsonObject) {

    }

    @Override
    public void onReservedQ(JSONObject jsonObject) {

    }

    @Override
    public void onReservedR(JSONObject jsonObject) {

    }

    @Override
    public void onReservedS(JSONObject jsonObject) {

    }

    @Override
    public void onFinish() {

    }

    /**
     * Lifecycle calls are forwarded to the SDK with the activity stored by init2.
     */
    @Override
    public void onPause() {
        CYISDKPlatform.getInstance().onPause(activity);
    }

    @Override
    public void onResume() {
        CYISDKPlatform.getInstance().onResume(activity);
    }

    /**
     * Each result goes to the image picker first and then to the SDK, with the same request code,
     * result code and intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ImagePicker.getInstance().onActivityResult(requestCode, resultCode, data);
        CYISDKPlatform.getInstance().onActivityResult(activity, requestCode,
                resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {

    }

    @Override
    public void onDestroy() {
        CYISDKPlatform.getInstance().onDestroy(activity);
    }

    @Override
    public void onNewIntent(Intent intent) {
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ImagePicker.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        CYISDKPlatform.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * platform is not read; the cached pushToken goes through SdkUtils.sendToUnity rather than
     * UnitySendMessage, and before handleLoginResponse has run the token sent is empty.
     */
    @Override
    public void sendPushDeviceToken(String platform) {
        JSONObject data = new JSONObject();
        try {
            data.put("callBackHandle", "PushDeviceTokenCallback");
            data.put("PushDeviceToken", pushToken);
            SdkUtils.sendToUnity(data.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Push message params are handed unchanged to the chat helper's charge report.
     */
    @Override
    public void onPushMessage(JSONObject params){
        SupportChatHelper.getInstance().reportCharge(params);
    }

    /**
     * Any event whose subEventName is in eventCodes is logged to the SDK first; then the name
     * selects at most one branch below. data may arrive as a nested object or as a JSON string,
     * which is parsed here; if that parse fails data stays null.
     */
    @Override
    public void handleTrackEvent(JSONObject event) {
        String keyStr = event.optString("subEventName");
        JSONObject data = event.optJSONObject("data");
        // optString gives "" for a missing key, so an absent data field skips the parse.
        if(data == null && !event.optString("data").isEmpty()){
            try {
                data = new JSONObject(event.optString("data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //第三方sdk 打点
        if (eventCodes.get(keyStr) != null){
            //cy track point
            CYISDKPlatform.getInstance().printGameEventLog(activity, eventCodes.get(keyStr));
        }

		// Names are matched exactly and case-sensitively; a name with no branch does nothing
		// beyond the SDK log above.
		if ("BeginAnimation".equals(keyStr)) {

			AdjustTracker.getInstance().trackEvent("jcore6", "", "");

		} else if ("SkipAnimation".equals(keyStr)) {

			AdjustTracker.getInstance().trackEvent("kwxn6p", "", "");

		} else if ("EndOfTheAnimation".equals(keyStr)) {

			AdjustTracker.getInstance().trackEvent("echp1i", "", "");

		}else if ("CreateRole".equals(keyStr)) {

			AdjustTracker.getInstance().trackEvent("1i0tmu", "", "");


		} else if ("LoginRole".equals(keyStr)) {
            //roleId
            String roleId = data.optString("roleId");
            //serverId
            String serverId = data.optString("zoneId");
			String uid = data.optString("accountId");
            //channelID
            String channelID = data.optString("channelId");
            // Joins the role fields with "|" in the order server, account, channel, role, Adjust
            // id; zoneId 3, accountId u1, channelId c1, roleId r9 and Adjust id a1 give
            // "3|u1|c1|r9|a1". A missing field leaves an empty slot between bars.
            String regIds = serverId+"|"+uid+"|"+channelID+"|"+roleId+"|"+AdjustTracker.getInstance().getAdjustId();

			// Only a role that is level 1 at login sends this extra Adjust event.
			if (data.optInt("roleLevel") == 1) {
				AdjustTracker.getInstance().trackEvent("kyguji", "", "");
			}

			// roleId and zoneName are kept for reportRoleInfo, which runs after the next
			// successful goods fetch.
			this.roleId = roleId;
            zoneName = data.optString("zoneName");
			// LoginRole is not a key in eventCodes, so the EnterGame code is logged here
			// explicitly.
			CYISDKPlatform.getInstance().printGameEventLog(activity, eventCodes.get("EnterGame"));
			//埋点 regIDS 进入游戏时的用户数据上报（玩家进入游戏获取所有字段后立即上报-Android）
			AdjustTracker.getInstance().trackEvent("9abuqj", "regIDS", regIds);

            SupportChatHelper.getInstance().setRoleInfo(data);

            com.ljoy.chatbot.m.a_2.e(uid);
        }else if ("LevelUp".equals(keyStr)) {
            // Levels 2 to 15, 18 and 20 each map to one Adjust token; any other level, e.g. 16 or
            // a missing roleLevel read as 0, leaves the token empty and nothing is tracked.
            int level = data.optInt("roleLevel");
			String eventToken = "";
			if (level == 2) {
				eventToken = "336moi";
			}else if (level == 3) {
				eventToken = "h9qpzr";
			} else if (level == 4) {
				eventToken = "qfrb4f";
			} else if (level == 5) {
				eventToken = "jk3x48";
			} else if (level == 6) {
				eventToken = "glhnfl";
			} else if (level == 7) {
				eventToken = "1ezobz";
			} else if (level == 8) {
				eventToken = "i11ajc";
			} else if (level == 9) {
				eventToken = "hvpv22";
			} else if (level == 10) {
				eventToken = "3slbe9";
			}else if (level == 11) {
				eventToken = "wd33nb";
			}else if (level == 12) {
				eventToken = "75jnq7";
			}else if (level == 13) {
				eventToken = "75b8rb";
			}else if (level == 14) {
				eventToken = "7p0ky9";
			}else if (level == 15) {
				eventToken = "7an85u";
			}else if (level == 18) {
				eventToken = "o5obmf";
			}else if (level == 20) {
				eventToken = "q8hcv1";
			}

			if(eventToken.length() > 0){
				//埋点 (玩家达到某等级时触发)
				AdjustTracker.getInstance().trackEvent(eventToken, "", "");
			}
        } else if ("CompletedTutorial".equals(keyStr)){

			AdjustTracker.getInstance().trackEvent("wnvfdm", "", "");
        }
    }

    /**
     * Either choice dismisses the dialog; confirming finishes UnityPlayer.currentActivity rather
     * than the stored activity.
     */
    @Override
    public void showExitDialog() {
        ExitDialog exitDialog = new ExitDialog(activity, R.style.dialog
                        ,SdkUtils.getLocalizedString(activity,R.string.IC_EXIT_CONTENT),
                new ExitDialog.ExitDialogListener() {
                    @Override
                    public void onExitChoice(Dialog dialog, boolean result) {
                        dialog.dismiss();
                        if (result) {
                            UnityPlayer.currentActivity.finish();
                        }
                    }

                });
        exitDialog.setSubmitText(SdkUtils.getLocalizedString(activity,R.string.IC_OK));
        exitDialog.setCancelText(SdkUtils.getLocalizedString(activity,R.string.IC_CANCEL));
        exitDialog.show();
    }
	/**
	 * userId is set by a successful handleLoginResponse, roleId and zoneName by the LoginRole
	 * event; all three stay empty until then and feed reportRoleInfo.
	 */
	private String userId = "";
	private String roleId = "";
	private String zoneName = "";

    /**
     * Parses the login reply and reports it through sendLoginResult. errorCode 0 is success only
     * if uid, token and info are all present; uid then becomes userId. Code 900 clears the SDK
     * token before reporting failure, any other code is passed through, and any JSON problem
     * reports code 99999. After every outcome the Firebase token is fetched into pushToken and
     * registered with the chat helper.
     */
    public void handleLoginResponse(String response) {
        try {
            JSONObject loginResponse = new JSONObject(response);
            // A missing errorCode throws here; the catch below reports the login as failed.
            int errorCode = loginResponse.getInt("errorCode");
            if(errorCode == 0) {
                String uid = loginResponse.getString("uid");
                String token = loginResponse.getString("token");
                String userInfo = loginResponse.getString("info");
                // "info" must parse as a JSON object even though userInfoObj is unused. If it does
                // not, the catch runs and Unity gets a failed login result.
                JSONObject userInfoObj = new JSONObject(userInfo);

				AdjustTracker.getInstance().trackEvent("rdx7wf", "", "");
				AdjustTracker.getInstance().trackEvent("92mat5", "", "");

                // Logged only on success, after the Adjust events and before Unity hears the
                // result.
                CYISDKPlatform.getInstance().printGameEventLog(activity, eventCodes.get("LoginSuccess"));
				userId = uid;
                sendLoginResult(1, uid, "",0);

            } else if(errorCode == 900) {
                CYISDKPlatform.getInstance().cleanToken(activity);
                // info.message is read, but sendLoginResult replaces it with the text stored for
                // 900; if info or its message is missing, the catch reports code 99999 instead.
                JSONObject userInfoObj = new JSONObject(loginResponse.getString("info"));
                String tipString = userInfoObj.getString("message");
                sendLoginResult(0, "", tipString ,900);

			}else{
                // The whole reply is passed as errorMsg, but only errorCode decides the text Unity
                // receives.
                sendLoginResult(0, "", loginResponse.toString(), loginResponse.getInt("errorCode"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sendLoginResult(0, "", "", 99999);
        }
		// Runs after both the try and the catch, so the token is refreshed even when the login
		// failed.
		pushToken = FirebaseInstanceId.getInstance().getToken();
        SupportChatHelper.getInstance().registerPushToken(pushToken);
    }
    /**
     * Sets loginMode to 0 so the result is LoginResult. autoLogin's cyid and cysid, with device
     * id, channel id, SDK version, clientVersion and a short timestamp, go to LoginManager2.login;
     * an autoLogin error or a result lacking cyid or cysid falls back to loginAsGuest.
     */
    @Override
    public void startLogin(JSONObject params) {

        loginMode = 0;
        clientVersion = params.optString("clientVersion");

		AdjustTracker.getInstance().trackEvent("6dkot7", "", "");
        //第三方sdk 打点
        CYISDKPlatform.getInstance().printGameEventLog(activity, eventCodes.get("BeginLogin"));


        CYISDKPlatform.getInstance().autoLogin(activity,
                new ISDKCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // SDK登陆成功
                        Log.e("CYISDK", "注册游客：");

                        try {
                            JSONObject jd = new JSONObject(result);
                            String cyid = jd.getString("cyid");
                            String cysid = jd.getString("cysid");
                            String deviceId = CYISDKPlatform.getInstance().getDeviceId(activity);
                            String channelID = AppInfoUtil.getChannelID();
                            String version = CYISDKPlatform.getInstance().getSDKVersion();
                            String timestamp = String.valueOf(System.currentTimeMillis());
                            // Keeps the last eight digits of the millisecond clock, so a reading
                            // ending in ...0012345678 becomes "12345678".
                            timestamp = timestamp.substring(timestamp.length()-8, timestamp.length());
                            LoginManager2.getInstance().login(cysid, cyid, deviceId, channelID, timestamp, version, clientVersion);
                        } catch (JSONException e) {
                            loginAsGuest();
                        }
                    }

                    @Override
                    public void onError(ISDKException e) {
                        // SDK登陆失败
                        loginAsGuest();
                    }

                });
    }

    /**
     * Sets loginMode to 1 before the SDK call so the result is reported as SwitchAccountResult.
     * Code and password are trimmed. Unlike startLogin there is no guest fallback: failures go
     * straight to Unity with the SDK code, or 99999 for a bad reply. clientVersion is the one
     * stored by the last startLogin.
     */
    @Override
    public void loginWithTakeOverCode(JSONObject params){
        loginMode = 1;
        String takeOverCode = params.optString("takeOverCode");
		String password = params.optString("password");

        CYISDKPlatform.getInstance().LoginWithTakeOverCode(activity,
                takeOverCode.trim(), password.trim(), new ISDKCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        // 接管码登录成功
                        try {
                            JSONObject jd = new JSONObject(result);
                            String cyid = jd.getString("cyid");
                            String cysid = jd.getString("cysid");
                            String deviceId = CYISDKPlatform.getInstance().getDeviceId(activity);
                            String channelID = AppInfoUtil.getChannelID();
                            String version = CYISDKPlatform.getInstance().getSDKVersion();
                            String timestamp = String.valueOf(System.currentTimeMillis());
                            timestamp = timestamp.substring(timestamp.length()-8, timestamp.length());
                            LoginManager2.getInstance().login(cysid, cyid, deviceId, channelID, timestamp, version, clientVersion);
                        } catch (JSONException e) {
                            sendLoginResult(0, "","",99999);
                        }
                    }

                    @Override
                    public void onError(ISDKException e) {
                        sendLoginResult(0, "","",e.getErrCode());
                    }
                });
    }


    /**
     * Fallback from startLogin; success takes the same path to LoginManager2.login, and failures
     * are reported as LoginResult unless loginWithTakeOverCode has changed loginMode meanwhile.
     */
    private void loginAsGuest() {
        CYISDKPlatform.getInstance().customLoginWithType(activity, CYISDKPlatform.Guest, new ISDKCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("CYISDK", "注册游客：");

                try {
                    JSONObject jd = new JSONObject(s);
                    String cyid = jd.getString("cyid");
                    String cysid = jd.getString("cysid");
                    String deviceId = CYISDKPlatform.getInstance().getDeviceId(activity);
                    String channelID = AppInfoUtil.getChannelID();
                    String version = CYISDKPlatform.getInstance().getSDKVersion();
                    String timestamp = String.valueOf(System.currentTimeMillis());
                    timestamp = timestamp.substring(timestamp.length()-8, timestamp.length());
                    LoginManager2.getInstance().login(cysid, cyid, deviceId, channelID, timestamp, version, clientVersion);
                } catch (JSONException e) {
                    sendLoginResult(0, "","",99999);
                }
            }

            @Override
            public void onError(ISDKException e) {
                sendLoginResult(0, "","", e.getErrCode());
            }
        });
    }

    /**
     * Clears the SDK token and tells Unity the logout succeeded without waiting on any reply.
     */
    @Override
    public void logout() {

		AdjustTracker.getInstance().trackEvent("vc30f0", "", ""); //退出登入
        CYISDKPlatform.getInstance().cleanToken(activity);
        JSONObject data = new JSONObject();
        try {
            data.put("callBackHandle", "LogoutResult");
            data.put("result", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage("GameManager", "OnGameSDKCallBack", data.toString());
    }

    /**
     * Builds a bundle from the userId, zoneName and roleId fields and calls the SDK patch; both
     * outcomes of that call are ignored.
     */
    private void reportRoleInfo() {
        Bundle bundle = new Bundle();
        bundle.putString(CYISDKPlatform.PROTOCOL_USER_ID, userId);
        bundle.putString("groupId", zoneName);
        bundle.putString("roleId", roleId);

        CYISDKPlatform.getInstance().patch(activity, new ISDKCallback<String>(){
            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onError(ISDKException e) {
            }
        });
    }

    /**
     * Sends Unity one object keyed by product id: [{"productId":"p1","price":"120"}] becomes
     * {"callBackHandle":"QueryGoodsPriceResult","p1":"120"}. A later entry with the same id
     * replaces an earlier one; an SDK error or bad JSON sends nothing.
     */
    private void queryGoodsPrices(){

        CYISDKPlatform.getInstance().getLocalGoodsList(activity, ChannelConstants.CHANNEL_GOOGLE_PLAY,
                new ISDKCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {

                            JSONArray goodsArray = new JSONArray(result);
                            JSONObject data = new JSONObject();
                            data.put("callBackHandle", "QueryGoodsPriceResult");
                            for (int idx = 0; idx < goodsArray.length(); idx++){
                                JSONObject goodsJson = goodsArray.getJSONObject(idx);
                                String goodsPriceStr = goodsJson.optString("price");
                                data.put(goodsJson.optString("productId"), goodsPriceStr);
                            }
                            UnityPlayer.UnitySendMessage("GameManager", "OnGameSDKCallBack", data.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void onError(ISDKException e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * type 1 opens the terms of service; any other value, including a missing type read as 0,
     * opens the privacy policy, with the language tag fixed to "ja".
     */
    @Override
    public void showUserAgreement(JSONObject arg){
        int type = arg.optInt("type");
        CYISDKPlatform.getInstance().showUserAgreementView(activity,
                type == 1 ? CYISDKPlatform.TermsOfService : CYISDKPlatform.PrivacyPolicy, "ja");
    }

    /**
     * arg is not read, so pay2 can pass null. A successful fetch replaces goodsList, then reports
     * role info and queries prices in that order; on error goodsList keeps its old value and Unity
     * hears nothing.
     */
    @Override
    public void fetchGoodsList(JSONObject arg){
        CYISDKPlatform.getInstance().getGoodsList(activity,
                new ISDKCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Gson gson = new Gson();
                        goodsList = gson.fromJson(result,
                                new TypeToken<List<GoodsEntity>>() {
                                }.getType());
                        reportRoleInfo();
                        queryGoodsPrices();
                    }

                    @Override
                    public void onError(ISDKException e) {
                        e.printStackTrace();
                    }
                });
    }
    /**
     * Buys the first goodsList entry whose goods_register_id equals productId. Failures before the
     * SDK call (no list, unknown product) answer Unity at once with PayResult result 0; otherwise
     * the SDK callback answers with result 1, or 0 with the looked-up error text.
     */
    @Override
    public void pay2(JSONObject arg) {
        GoodsEntity target = null;
        // With no goods list, this starts a fetch and fails the current purchase at once, so the
        // caller has to retry. The failure carries this call's callBackInfo; the callbackInfo
        // field is only updated further down.
        if(goodsList == null || goodsList.size() == 0)
        {
            fetchGoodsList(null);
            JSONObject data = new JSONObject();
            try {
                data.put("callBackHandle", "PayResult");
                data.put("result", 0);
                data.put("errMsg", "利用できない製品リスト、お待ちください");
                data.put("callbackInfo", arg.optString("callBackInfo", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UnityPlayer.UnitySendMessage("GameManager", "OnGameSDKCallBack", data.toString());
            return;
        }
        String goodsRegistId = arg.optString("productId");
        for (GoodsEntity goods : goodsList)
        {
            if (goods.getGoods_register_id().equals(goodsRegistId))
            {
                target = goods;
                break;
            }
        }
        if (target == null) {
            JSONObject data = new JSONObject();
            try {
                data.put("callBackHandle", "PayResult");
                data.put("result", 0);
                data.put("errMsg", "購入したい商品が見つかりません");
                data.put("callbackInfo", arg.optString("callBackInfo", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            UnityPlayer.UnitySendMessage("GameManager", "OnGameSDKCallBack", data.toString());
            return;
        }
        // The SDK's pushInfo falls back to "default" when callBackInfo is absent, while the value
        // echoed to Unity falls back to an empty string.
        callbackInfo = arg.optString("callBackInfo", "");
        String pushTag = arg.optString("callBackInfo", "default");
        String groupId = arg.optString("zoneName", "");
        String roleId = arg.optString("roleId", "");
        String roleName = arg.optString("roleName", "");
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);
        bundle.putString("pushInfo", pushTag);
        bundle.putString("goodsId", target.getGoods_id());
        bundle.putString("goodsRegistId", target.getGoods_register_id());
        bundle.putString("goodsName", target.getGoods_name());
        bundle.putString("goodsDesc", target.getGoods_describe());
        bundle.putString("goodsPrice", target.getGoods_price());
        bundle.putString("goodsNum", target.getGoods_number());
        CYISDKPlatform.getInstance().pay(activity, bundle, new ISDKCallback<String>() {
            @Override
            public void onError(ISDKException e) {
                JSONObject data = new JSONObject();
                try {
                    data.put("callBackHandle", "PayResult");
                    data.put("result", 0);
                    data.put("errMsg", getErrorMessage(e.getErrCode()));
                    data.put("callbackInfo", callbackInfo);
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                UnityPlayer.UnitySendMessage("GameManager", "OnGameSDKCallBack", data.toString());
            }

            @Override
            public void onSuccess(String s) {
                JSONObject data = new JSONObject();
                try {
                    data.put("callBackHandle", "PayResult");
                    data.put("result", 1);
                    data.put("callbackInfo", callbackInfo);
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                UnityPlayer.UnitySendMessage("GameManager", "OnGameSDKCallBack", data.toString());
            }
        });

    }

    /**
     * Posts the dialog to the UI thread with runOnUiThread, so SDK callbacks on other threads can
     * call it; it needs the activity from init2.
     */
    void showAlert(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                dialogBuilder.setMessage(message);
                dialogBuilder.setNeutralButton("OK", null);
                LogUtil.d("Showing alert dialog: " + message);
                dialogBuilder.create().show();
            }
        });
    }

    /**
     * arg is not read: the share text, page and link are fixed. Success sends ShareResult 1 to
     * Unity; failure only shows an alert, so Unity gets no ShareResult on error.
     */
    @Override
    public void shareToTwitter(JSONObject arg) {
		Uri url = Uri.parse("https://link.example/gameshare");

        CYISDKPlatform.getInstance().twitterShare(activity,
                "#道市長—世界制覇を目指せ", "https://game.example/", url,
                new ISDKCallback<String>() {

                    @Override
                    public void onSuccess(String data) {
                        // 成功
                        Log.i(tag, "sharedSuccess !");
                        JSONObject responseData = new JSONObject();
                        try {
                            responseData.put("callBackHandle", "ShareResult");
                            responseData.put("result", 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        UnityPlayer.UnitySendMessage("GameManager", "OnGameSDKCallBack", responseData.toString());
                    }

                    @Override
                    public void onError(ISDKException error) {
                        Log.e(tag, error.getLocalizedMessage());
                        showAlert(getErrorMessage(error.getErrCode()));
                    }
                });
    }

    /**
     * Reports the first code in the SDK's array as takeOverCode; an empty array or an SDK error
     * gives result 0, while an unparsable reply sends nothing.
     */
    @Override
    public void searchTakeOverCode2(JSONObject arg) {
        CYISDKPlatform.getInstance().searchTakeOverCode(activity,
                new ISDKCallback<String>() {
                    @Override
                    public void onSuccess(String str) {
                        try {
                            JSONArray codeArr = new JSONArray(str);
                            String finalResult = null;
                            if (codeArr.length() > 0) {
                                JSONObject data = new JSONObject();
                                data.put("callBackHandle", "searchTakeOverCodeResult");
                                data.put("result", 1);
                                data.put("takeOverCode", codeArr.get(0));
                                finalResult = data.toString();
                            } else {
                                JSONObject data = new JSONObject();
                                data.put("callBackHandle", "searchTakeOverCodeResult");
                                data.put("result", 0);
                                finalResult = data.toString();
                            }
                            UnityPlayer.UnitySendMessage("GameManager", "OnGameSDKCallBack", finalResult);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ISDKException e) {
                        JSONObject result = new JSONObject();
                        try {
                            result.put("callBackHandle", "searchTakeOverCodeResult");
                            result.put("result", 0);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        UnityPlayer.UnitySendMessage("GameManager", "OnGameSDKCallBack", result.toString());
                    }
                });
    }

    /**
     * Hands rating to the SDK's dialog; nothing is sent back to Unity.
     */
    @Override
    public void rateGame(JSONObject params) { CYISDKPlatform.getInstance().goToRateWithDialog(activity); }

    /**
     * Sends the SDK's string back unchanged as takeOverCode; on error the code is an empty string
     * and errMsg holds the looked-up text.
     */
    @Override
    public void generateTakeOverCode(JSONObject arg) {
		String password = arg.optString("password");

        CYISDKPlatform.getInstance().getTakeOverCode(activity, password, new ISDKCallback<String>() {
            @Override
            public void onSuccess(String s) {
                JSONObject data = new JSONObject();
                try {
                    data.put("callBackHandle", "GenerateTakeOverCodeResult");
                    data.put("result", 1);
                    data.put("takeOverCode", s);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                UnityPlayer.UnitySendMessage("GameManager", "OnGameSDKCallBack", data.toString());
            }

            @Override
            public void onError(ISDKException e) {
				JSONObject data = new JSONObject();
				try {
					data.put("callBackHandle", "GenerateTakeOverCodeResult");
					data.put("result", 0);
					data.put("takeOverCode", "");
					data.put("errMsg", getErrorMessage(e.getErrCode()));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				UnityPlayer.UnitySendMessage("GameManager", "OnGameSDKCallBack", data.toString());
			}
        });
    }

	/**
	 * Result 1 carries a fixed Japanese success message; result 0 carries the text looked up for
	 * the SDK error code.
	 */
	@Override
	public void updateTakeOverPassword(JSONObject data){
		String password = data.optString("password");
		CYISDKPlatform.getInstance().updateTakeOverCodePassWord(activity, password, new ISDKCallback<String>() {
			@Override
			public void onSuccess(String s) {
				JSONObject res = new JSONObject();
				try {
					res.put("callBackHandle", "UpdateTakeOverCodePasswordResult");
					res.put("result", 1);
					res.put("errMsg", "パスワードが正常に更新されました");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				UnityPlayer.UnitySendMessage("GameManager", "OnGameSDKCallBack", res.toString());
			}

			@Override
			public void onError(ISDKException e) {
				JSONObject res = new JSONObject();
				try {
					res.put("callBackHandle", "UpdateTakeOverCodePasswordResult");
					res.put("result", 0);
					res.put("errMsg", getErrorMessage(e.getErrCode()));
				} catch (JSONException e1) {
					e1.printStackTrace();

				}
				UnityPlayer.UnitySendMessage("GameManager", "OnGameSDKCallBack", res.toString());
			}
		});
	}

    /**
     * vipLevel below 2, including a missing value read as 0, goes to the charge report; 2 and
     * above goes to the role details report.
     */
    @Override
    public void handleVipPush(JSONObject params){
        int vipLevel = params.optInt("vipLevel");
        if (vipLevel < 2){
            SupportChatHelper.getInstance().reportCharge(params);
        }else{
            SupportChatHelper.getInstance().reportRoleDetails(params);
        }
    }
}
