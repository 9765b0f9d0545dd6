/*
 * Wraps the Facebook SDK for an Android host app. It covers login and token retrieval, a friend
 * list joined with the account server's records, game requests, link and photo sharing, Messenger
 * sharing, and reading game-request ids that arrive through a deep link. A single shared instance
 * holds one CallbackManager on which every login and dialog callback is registered. So init must
 * run with an Activity before any other call, and the Activity must pass its results to
 * handleActivityResult for those callbacks to fire. Results go back through RequestListener or
 * ISDKCallback, and profile fields and pending request ids are kept in the private "FBINFOSP"
 * preferences.
 */
package com.ixraro.cyisdk.account.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import bolts.AppLinks;

import com.ixraro.cyisdk.account.constant.PlatformConstants;
import com.ixraro.cyisdk.account.entity.BindEntity;
import com.ixraro.cyisdk.account.entity.FacebookAccountEntity;
import com.ixraro.cyisdk.account.entity.FacebookInviteEntity;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.constant.ReturnCodeConstants;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.ixraro.cyisdk.core.listener.RequestListener;
import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.core.utils.NetWorkUtil;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;
import com.ixraro.cyisdk.core.utils.StringUtils;
import com.ixraro.cyisdk.core.utils.SystemUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton helper with a private constructor, so callers reach it through getInstance; the
 * methods that cast the context require an Activity.
 */
public class FacebookHelper extends BaseHelper {
    /**
     * Created eagerly when the class loads, so getInstance returns this object rather than
     * building a new one.
     */
    private static FacebookHelper instance = new FacebookHelper();

    /**
     * Assigned by login only when the profile has not loaded yet; onDestroy stops it if it is
     * still tracking.
     */
    ProfileTracker mProfileTracker;

    /**
     * Created in init and shared by LoginManager and all three dialogs; until init runs it is
     * null, so registering a callback or forwarding an activity result before then fails.
     */
    private CallbackManager mCallbackManager;
    /**
     * The three dialogs are bound to the Activity given to init, so they show over that Activity
     * only.
     */
    private GameRequestDialog mRequestDialog;

    private ShareDialog mShareDialog;

    private MessageDialog mMessageDialog;

    /**
     * Counts answered Graph callbacks for the requests started by getInvitedData; it is static and
     * is reset to 0 only when it reaches the number of ids.
     */
    private static int callbackNum = 0;

    /**
     * Gathers the "data" values of those responses, comma separated, until the last callback hands
     * the text on and empties the buffer.
     */
    private static StringBuffer requestDatastr = new StringBuffer();

    private FacebookHelper() {

    }

    /**
     * When the launching intent carries a URI, its request_ids query parameter is saved as
     * "requestIds" in FBINFOSP for getInvitedData. A URI without that parameter yields null, and
     * putting null removes the key, so getInvitedData then reads its default "". This is called
     * from init and onResume.
     */
    private void checkForDeeplinkins(Context context) {
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        Intent intent = ((Activity) context).getIntent();
        Uri uri = intent.getData();
        LogUtil.d("FacebookHelper checkForDeeplinkins target:" + (null == uri));
        if (null != uri) {
            // update shared preferences related to the request id
            String graphRequestIDsForSendingUser = uri.getQueryParameter("request_ids");
            LogUtil.d("FacebookHelper checkForDeeplinkins graphRequestIDsForSendingUser:" + graphRequestIDsForSendingUser);
            SharedPreferences infosp = context.getSharedPreferences("FBINFOSP", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = infosp.edit();
            editor.putString("requestIds", graphRequestIDsForSendingUser);
            // commit writes synchronously, so the ids are stored before this method returns and a
            // following getInvitedData can read them.
            editor.commit();
        }
    }

    /**
     * Because instance is assigned when the class loads, the null branch does not run in the shown
     * code; the lock serialises the check and the return.
     */
    public static FacebookHelper getInstance() {
        synchronized (FacebookHelper.class) {
            if (instance == null)
                instance = new FacebookHelper();
            return instance;
        }
    }

    /**
     * Builds the account entity from the Profile (id, name, link, 100x100 picture) and the token,
     * then fills email, gender and age range from the raw Graph "me" JSON. A missing or JSON-null
     * field becomes "-1". If the text fails to parse, or a present field has the wrong shape, all
     * three become "-2", overwriting any value set before the failure. profile must be non-null
     * because it is logged first.
     */
    final FacebookAccountEntity makeFacebookEntity(Context context,Profile profile, String token, String raw_response){
        LogUtil.d("login result make FBEntity: " +
                profile.toString());
        FacebookAccountEntity entity = new FacebookAccountEntity();
        entity.setId(profile.getId());
        entity.setName(profile.getName());
        entity.setToken(token);
        try {
            JSONObject jobj = new JSONObject(raw_response);
            if (!jobj.isNull("email")) {
                String email = jobj.getString("email");
                entity.setEmail(email);
            } else {
                entity.setEmail("-1");
            }

            if (!jobj.isNull("gender")) {
                String gender = jobj.getString("gender");
                entity.setGender(gender);
            } else {
                entity.setGender("-1");
            }

            if (!jobj.isNull("age_range")) {
                JSONObject agerange =
                        jobj.getJSONObject("age_range");
                String agerage;
                // Age range example: {"min":21} gives "21--1", with the absent max written as -1,
                // while {"min":18,"max":20} gives "18-20".
                if (agerange.isNull("max")) {
                    agerage = agerange.getString("min") + "--1";
                } else {
                    agerage = agerange.getString("min") + "-" + agerange.getString("max");
                }
                entity.setAgerange(agerage);

            } else {
                entity.setAgerange("-1");
            }
        }catch(JSONException e){
            LogUtil.d(e.toString());
            entity.setEmail("-2");
            entity.setGender("-2");
            entity.setAgerange("-2");
        }

        // The three values are written on each successful login, so the preferences hold the
        // latest account's email, gender and age range.
        SharedPreferences infosp = context.getSharedPreferences("FBINFOSP",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = infosp.edit();
        editor.putString("email", entity.getEmail());
        editor.putString("gender", entity.getGender());
        editor.putString("age_range", entity.getAgerage());
        editor.commit();

        entity.setLinkUri(profile.getLinkUri().toString());

        String picsize = AppInfoUtil.getMetaData("facebook.account_picture_size");
        entity.setProfilePictureUri(profile.getProfilePictureUri(100, 100).toString());

        LogUtil.i(entity.toJson());
        return entity;
    }

    /**
     * Asks the Graph "me" endpoint for id, name and email with the given token and runs
     * asynchronously. The caller's callback gets the parsed object in both branches, together with
     * the response, or with null when none came back.
     */
    void getFacebookLoginInfo(AccessToken mAccessToken, final GraphRequest.GraphJSONObjectCallback callback){
        GraphRequest request = GraphRequest.newMeRequest(mAccessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (response != null) {
                    try {
                        JSONObject json = new JSONObject(response.getRawResponse());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onCompleted(object, response);
                }else {
                    callback.onCompleted(object, null);
                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Returns the current access token at once when one exists. Otherwise, after a network check,
     * it registers a login callback and starts a native-first login. The listener then gets the
     * new token string with code 0, or a cancel or unknown-error failure. The result reaches the
     * callback only when the Activity forwards it through handleActivityResult.
     */
    public void getFacebookToken(final Context context, final RequestListener<String> listener) {
        AccessToken mAccessToken = AccessToken.getCurrentAccessToken();
        if (mAccessToken != null) {
            LogUtil.d("FacebookHelper getFacebookToken:onSuccess");
            // A token held by the SDK is returned even without network access, because this branch
            // comes before the connectivity check.
            listener.onSuccess(0, mAccessToken.getToken());
        }else {
            if (!NetWorkUtil.isNetworkConnected(context)) {
                listener.onFailed(
                        ReturnCodeConstants.ERR_CD_NET_WORK,
                        context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            } else {
                LoginManager.getInstance().registerCallback(mCallbackManager,
                        new FacebookCallback<LoginResult>() {

                            @Override
                            public void onCancel() {
                                LogUtil.d("FacebookHelper getFacebookToken:onCancel");
                                listener.onFailed(
                                        ReturnCodeConstants.ERR_CD_CANCEL,
                                        context.getString(ResourcesUtil.getString("isdk_core_cancel")));
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                LogUtil.d("FacebookHelper getFacebookToken:onError");
                                LogUtil.e(exception.getCause());
                                listener.onFailed(
                                        ReturnCodeConstants.ERR_CD_UNKNOWN,
                                        exception.getMessage());
                            }

                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                LogUtil.d("FacebookHelper getFacebookToken:onSuccess");
                                AccessToken mFBAccessToken = AccessToken.getCurrentAccessToken();
                                // Falls back to the token in the login result when the SDK has not
                                // yet set the current one.
                                if (null == mFBAccessToken) {
                                    mFBAccessToken = loginResult.getAccessToken();
                                }
                                listener.onSuccess(0, mFBAccessToken.getToken());
                            }
                        });

                // The native Facebook app is tried first, falling back to another login method
                // when it is absent.
                LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
                // Manifest metadata "usefriends" equal to "1" adds user_friends to the requested
                // permissions; any other value asks only for public_profile and email.
                String provider = AppInfoUtil.getMetaData("usefriends");
                if (provider.equals("1")) {
                    LogUtil.d("FacebookHelper login:usefriends 1.");
                    LoginManager.getInstance().logInWithReadPermissions((Activity) context, Arrays.asList("public_profile",
                            "user_friends", "email"));
                } else {
                    LogUtil.d("FacebookHelper login:usefriends 2.");
                    LoginManager.getInstance().logInWithReadPermissions((Activity) context, Arrays.asList("public_profile", "email"));
                }
            }
        }
    }

    /**
     * Requires a current token that includes user_friends. The friend list (id, name, picture, up
     * to 10000 entries) is fetched, its ids are joined and sent to getCnMasterWithOid, and only
     * friends that come back from that call are returned. They are returned as a JSON array of
     * objects with openId, cyid, name and photo.
     */
    public void getFriends(final Context context, final RequestListener<String> listener) {
        if (AccessToken.getCurrentAccessToken() != null &&
                AccessToken.getCurrentAccessToken().getPermissions().contains("user_friends")) {
            LogUtil.d("log:getFriends with user_friends permission.");
            Bundle params = new Bundle();
            params.putInt("limit", 10000);
            params.putString("fields", "id,name,picture");
            GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/friends"
                    , params, HttpMethod.GET,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            // A missing response or missing raw text is reported as ERR_CD_UNKNOWN
                            // with the localized unknown-error text.
                            if (response != null && null != response.getRawResponse()) {
                                LogUtil.d(response.getRawResponse());
                                try {
                                    JSONObject jobj = new JSONObject(response.getRawResponse());
                                    final JSONArray dataarray = jobj.getJSONArray("data");
                                    final JSONArray temparray = new JSONArray();

                                    LogUtil.d(dataarray.toString() + "---" + dataarray.length());
                                    // With no friends the listener gets an empty string, not "[]".
                                    if (StringUtils.isEmpty(dataarray.toString())
                                            || dataarray.length() < 1) {
                                        listener.onSuccess(0, "");
                                        return;
                                    }

                                    // Ids are joined with commas, so friends with ids 11, 22 and
                                    // 33 give "11,22,33".
                                    StringBuffer fuserids = new StringBuffer();
                                    for (int i = 0; i < dataarray.length(); i++) {
                                        if (i > 0) {
                                            fuserids.append(",");
                                        }
                                        String fuserid = dataarray.getJSONObject(i).getString("id");
                                        fuserids.append(fuserid);
                                    }

                                    FacebookHelper.this.getCnMasterWithOid(context,
                                            PlatformConstants.PLATFORM_FACEBOOK, fuserids.toString(), new ISDKCallback<String>() {
                                                @Override
                                                public void onSuccess(String data) {
                                                    try {
                                                        // The server data is expected to be a JSON array of
                                                        // objects, each carrying userId and cyid.
                                                        JSONArray facebookcnmasterarray = new JSONArray(data);
                                                        // No matching accounts returns "[]" with code 0.
                                                        if (facebookcnmasterarray.length() <= 0) {
                                                            LogUtil.d("the cnmaster size is 0. ");
                                                            listener.onSuccess(0, temparray.toString());
                                                            return;
                                                        }

                                                        // Each server record is matched to the friend with
                                                        // the same id. For example, record
                                                        // {userId:"22",cyid:"c9"} and friend
                                                        // {id:"22",name:"N",picture:{data:{url:U}}} give
                                                        // {"openId":"22","cyid":"c9","name":"N","photo":U}.
                                                        // Records with no matching friend are dropped, and
                                                        // the output follows the server's order.
                                                        for (int i = 0; i < facebookcnmasterarray.length(); i++) {
                                                            String fid = ((JSONObject) (facebookcnmasterarray.get(i))).getString("userId");
                                                            JSONObject temp = new JSONObject();
                                                            temp.put("openId", fid);
                                                            temp.put("cyid", ((JSONObject) (facebookcnmasterarray.get(i))).getString("cyid"));
                                                            for (int j = 0; j < dataarray.length(); j++) {
                                                                if (dataarray.getJSONObject(j).getString("id").equals(fid)) {
                                                                    temp.put("name", dataarray.getJSONObject(j).getString("name"));
                                                                    temp.put("photo", dataarray.getJSONObject(j).getJSONObject("picture").getJSONObject("data").getString("url"));
                                                                    temparray.put(temp);
                                                                    break;
                                                                }
                                                            }
                                                        }

                                                        LogUtil.d("friends:" + temparray.toString());
                                                        listener.onSuccess(0, temparray.toString());
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        LogUtil.d("get cnmaster exception: " + e.toString());
                                                        listener.onFailed(ReturnCodeConstants.ERR_CD_GETCNMASTERERROR, "get cnmaster failed");
                                                    }
                                                }

                                                @Override
                                                public void onError(ISDKException e) {
                                                    LogUtil.d("getfriends cnmaster failed");
                                                    listener.onFailed(ReturnCodeConstants.ERR_CD_GETCNMASTERERROR, "get cnmaster failed");
                                                }
                                            });
                                } catch (Exception e) {
                                    LogUtil.d("get friends exception: " + e.toString());
                                    listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
                                }
                            } else {
                                LogUtil.d("get friends failed ");
                                listener.onFailed(
                                        ReturnCodeConstants.ERR_CD_UNKNOWN,
                                        context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                            }
                        }
                    });
            request.executeAsync();
        } else {
            // Without user_friends the session is dropped without sending unbind info. A native
            // login is then run, and on success getFriends is called again with the new token,
            // forwarding its result. A new token still without user_friends is reported as cancelled.
            LogUtil.d("log:getFriends without user_friends permission, error.");
            // Passing false means no unbind information is sent for the dropped session.
            logout(context, false);

            login(context, true, new RequestListener<String>() {
                @Override
                public void onFailed(int code, String msg) {
                    listener.onFailed(code, msg);
                }

                @Override
                public void onSuccess(int code, String data) {
                    // The user may decline user_friends again in the login dialog, which is why
                    // the permission is checked once more before retrying.
                    if (AccessToken.getCurrentAccessToken() == null
                            || !AccessToken.getCurrentAccessToken().getPermissions().contains("user_friends")) {
                        listener.onFailed(ReturnCodeConstants.ERR_CD_CANCEL, context.getString(ResourcesUtil.getString("isdk_core_cancel")));
                        return;
                    }
                    // The retry runs on the same singleton and, with the permission now present,
                    // takes the Graph request branch rather than logging in again.
                    FacebookHelper.getInstance().getFriends(context, new RequestListener<String>() {
                        @Override
                        public void onFailed(int code, String msg) {
                            listener.onFailed(code, msg);
                        }

                        @Override
                        public void onSuccess(int code, String data) {
                            listener.onSuccess(code, data);
                        }
                    });
                }
            });
        }
    }

    /**
     * Turns the request ids saved from a deep link into one Graph request each, and returns their
     * "data" values joined by commas once every request has answered. With no saved ids, or no
     * current token, it returns "" at once and leaves the preference untouched.
     */
    public void getInvitedData(final Context context, final ISDKCallback<String> callback) {
        final SharedPreferences infosp = context.getSharedPreferences("FBINFOSP",
                Context.MODE_PRIVATE);
        // The value is whatever checkForDeeplinkins last stored, a comma-separated list of ids.
        String requestId = infosp.getString("requestIds", "");

        final SharedPreferences.Editor editor = infosp.edit();
        LogUtil.d("FacebookHelper requestIdrequestId:" + requestId + "  ,AccessToken.getCurrentAccessToken():"+(AccessToken.getCurrentAccessToken() != null));
        if (!StringUtils.isEmpty(requestId) && AccessToken.getCurrentAccessToken() != null) {
            // Example: "r1,r2" starts two requests. The first callback raises callbackNum to 1,
            // below 2, so a comma follows its data. The second raises it to 2 and delivers
            // "d1,d2".
            final String[] requestIds = requestId.split(",");
            LogUtil.d("FacebookHelper requestId.length:" + requestIds.length);
            LogUtil.d("FacebookHelper requestId:" + requestIds.toString());
            for(int i=0;i<requestIds.length; i++){
                LogUtil.d("FacebookHelper requestId:" + requestIds[i]);
                GraphRequest request = GraphRequest.newGraphPathRequest(
                        AccessToken.getCurrentAccessToken(),
                        requestIds[i],
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                callbackNum ++;
                                // A null response, or one whose JSON lacks "data", adds nothing
                                // but still counts toward the total, and the separator is still
                                // appended.
                                if (response != null) {
                                    LogUtil.d("FacebookHelper checkForDeeplinkins response:" + response);
                                    LogUtil.d("FacebookHelper checkForDeeplinkins response.getError :" + response.getError());
                                    try {
                                        JSONObject datastr = response.getJSONObject();
                                        requestDatastr.append(datastr.getString("data"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // The counter and buffer are reset, and the saved ids cleared,
                                // only here after the last answer, so the same ids are not fetched
                                // again.
                                if(callbackNum >= requestIds.length){
                                    //success
                                    callback.onSuccess(requestDatastr.toString());
                                    callbackNum = 0;
                                    requestDatastr.setLength(0);
                                    editor.putString("requestIds","");
                                    editor.commit();
                                }else{
                                    requestDatastr.append(",");
                                }
                            }
                        });

                request.executeAsync();
            }
        } else {
            callback.onSuccess("");
        }
    }

    /**
     * Must be called from the host Activity's onActivityResult. It is the route by which login,
     * game request and share results reach the callbacks registered on mCallbackManager.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 初始化Facebook SDK.
     * 必须在calss内初始化
     *
     * @param context
     */
    public void init(Context context) {
        // context must be an Activity, because its intent is read and the dialogs are bound to it.
        // Calling init again replaces the callback manager and the dialogs with new ones.
        FacebookSdk.sdkInitialize(context.getApplicationContext());
        // The App Links target URL is only logged; nothing else here uses it.
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(context, ((Activity) context).
                getIntent());

        if (targetUrl != null) {
            LogUtil.i("App Link Target URL: " + targetUrl.toString());
        }

        mCallbackManager = CallbackManager.Factory.create();
        mRequestDialog = new GameRequestDialog((Activity) context);
        mShareDialog = new ShareDialog((Activity) context);
        mMessageDialog = new MessageDialog((Activity) context);

        // The launch intent is checked for request ids here at startup and again in each onResume.
        checkForDeeplinkins(context);
    }

    /**
     * Shows a game request dialog whose message comes from the "facebook_invite_message" param.
     * Success yields the request id and the recipient ids wrapped in a FacebookInviteEntity with
     * code 0. Without network the listener fails at once and no dialog is shown.
     */
    public void invite(final Context context, Bundle params, final RequestListener<FacebookInviteEntity> listener) {
        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(
                    ReturnCodeConstants.ERR_CD_NET_WORK,
                    context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
        } else {
            // The callback is registered on the shared manager before showing the dialog, so the
            // result forwarded through handleActivityResult has a listener to reach.
            mRequestDialog.registerCallback(mCallbackManager,
                    new FacebookCallback<GameRequestDialog.Result>() {

                        @Override
                        public void onCancel() {
                            LogUtil.d("FacebookHelper invite:onCancel");
                            listener.onFailed(
                                    ReturnCodeConstants.ERR_CD_CANCEL,
                                    context.getString(ResourcesUtil.getString("isdk_core_cancel")));
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            LogUtil.d("FacebookHelper invite:onError");
                            LogUtil.e(exception.getCause());
                            listener.onFailed(
                                    ReturnCodeConstants.ERR_CD_UNKNOWN,
                                    exception.getMessage());
                        }

                        @Override
                        public void onSuccess(GameRequestDialog.Result result) {
                            LogUtil.d("FacebookHelper invite:onSuccess");
                            // The request id and recipient list come from the dialog result and
                            // are passed unchanged into the entity.
                            String requestId = result.getRequestId();
                            List<String> invitedFriends = result.getRequestRecipients();
                            FacebookInviteEntity entity =
                                    new FacebookInviteEntity(requestId, invitedFriends);
                            LogUtil.i(entity.toJson());
                            listener.onSuccess(0, entity);
                        }
                    });

            // Only the message is set, so the user chooses recipients in the dialog.
            GameRequestContent gameRequestContent = new GameRequestContent.Builder()
                    .setMessage(params.getString("facebook_invite_message"))
                    .build();
            mRequestDialog.show(gameRequestContent);
        }
    }

    /**
     * 邀请游戏
     *
     * @param context
     * @param params
     * @param listener
     */
    public void inviteGame(final Context context, Bundle params, final RequestListener listener) {
        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(
                    ReturnCodeConstants.ERR_CD_NET_WORK,
                    context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
        } else {
            // Reads three params: "data" is attached to the request, "ids" names the recipients,
            // and "message" is the text shown.
            String invite_data = params.getString("data");
            String[] ids = params.getStringArray("ids");
            String invite_message = params.getString("message");

            List<String> ids_list = null;
            // A missing id array is reported as a cancel, and no callback is registered and no
            // dialog is shown.
            if (ids != null) {
                ids_list = Arrays.asList(ids);
            } else {
                LogUtil.d("FacebookHelper invite failed:ids is null");
                listener.onFailed(
                        ReturnCodeConstants.ERR_CD_CANCEL,
                        context.getString(ResourcesUtil.getString("isdk_core_cancel")));
                return;
            }

            // The same result handling as invite, registered anew on the shared callback manager
            // for this dialog call.
            mRequestDialog.registerCallback(mCallbackManager,
                    new FacebookCallback<GameRequestDialog.Result>() {

                        @Override
                        public void onCancel() {
                            LogUtil.d("FacebookHelper invite:onCancel");
                            listener.onFailed(
                                    ReturnCodeConstants.ERR_CD_CANCEL,
                                    context.getString(ResourcesUtil.getString("isdk_core_cancel")));
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            LogUtil.d("FacebookHelper invite:onError");
                            LogUtil.e(exception.getCause());
                            listener.onFailed(
                                    ReturnCodeConstants.ERR_CD_UNKNOWN,
                                    exception.getMessage());
                        }

                        @Override
                        public void onSuccess(GameRequestDialog.Result result) {
                            String requestId = result.getRequestId();
                            List<String> invitedFriends = result.getRequestRecipients();
                            FacebookInviteEntity entity =
                                    new FacebookInviteEntity(requestId, invitedFriends);
                            LogUtil.i(entity.toJson());
                            listener.onSuccess(0, entity);
                        }
                    });

            // The builder keeps the last setMessage value, so the "message" param is the text
            // sent, not "facebook_invite_message".
            GameRequestContent gameRequestContent = new GameRequestContent.Builder()
                    .setMessage(params.getString("facebook_invite_message"))
                    .setData(invite_data)
                    .setRecipients(ids_list)
                    .setMessage(invite_message)
                    .build();
            mRequestDialog.show(gameRequestContent);
        }
    }

    /**
     * 判断facebook是否登录.
     *
     * @return 如登录着，返回true，否则，false.
     */
    public boolean isConnected() {
        // Both the profile and the token must be present. A token alone, as right after login
        // before the profile loads, counts as not connected.
        boolean isLogin = Profile.getCurrentProfile() != null && AccessToken.getCurrentAccessToken() != null;
        return isLogin;
    }

    /**
     * 登录.
     *
     * @param context  上下文.
     * @param useNativeLogin 为true时优先使用Facebook应用登录，否则仅以web的方式登录。
     * @param listener   结果监听器.
     */
    public void login(final Context context, boolean useNativeLogin, final RequestListener<String> listener) {
        // Registers a login callback, sets native-first or web-only behaviour, and starts the
        // login with permissions chosen by the "iSDKGetFacebookFriends" metadata. On success it
        // fetches the "me" fields and returns the account entity as JSON with code 0.
        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(
                    ReturnCodeConstants.ERR_CD_NET_WORK,
                    context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
        } else {
            LoginManager.getInstance().registerCallback(mCallbackManager,
                    new FacebookCallback<LoginResult>() {

                        @Override
                        public void onCancel() {
                            LogUtil.d("FacebookHelper login:onCancel");
                            listener.onFailed(
                                    ReturnCodeConstants.ERR_CD_CANCEL,
                                    context.getString(ResourcesUtil.getString("isdk_core_cancel")));
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            LogUtil.d("FacebookHelper login:onError");

                            System.out.println("==============");
                            System.out.println(":"+exception.getCause());
                            System.out.println(":"+exception.getMessage());
                            System.out.println(":"+exception.getLocalizedMessage());
                            System.out.println("==============");

                            LogUtil.e(exception.getCause());
                            listener.onFailed(
                                    ReturnCodeConstants.ERR_CD_UNKNOWN,
                                    exception.getMessage());
                        }

                        @Override
                        public void onSuccess(final LoginResult loginResult) {
                            LogUtil.d("FacebookHelper login:onSuccess");
                            // Prefers the token the SDK now holds and falls back to the one
                            // carried in the login result.
                            AccessToken mAccessToken = AccessToken.getCurrentAccessToken();
                            if (null == mAccessToken) {
                                mAccessToken = loginResult.getAccessToken();
                            }
                            final AccessToken finalAccessToken = mAccessToken;

                            getFacebookLoginInfo(finalAccessToken, new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject object, final GraphResponse response) {
                                    // A missing Graph response is reported as a cancel, not as an
                                    // error.
                                    if(response == null){
                                        listener.onFailed(
                                                ReturnCodeConstants.ERR_CD_CANCEL,
                                                context.getString(ResourcesUtil.getString("isdk_core_cancel")));
                                        return;
                                    }
                                    // If the profile has already loaded, the entity is built at
                                    // once. Otherwise the tracker waits for the first profile
                                    // change and builds the entity from the new profile.
                                    if (Profile.getCurrentProfile() != null) {
                                        FacebookAccountEntity entity = makeFacebookEntity(context,Profile.getCurrentProfile(),
                                                finalAccessToken.getToken(), response.getRawResponse());
                                        listener.onSuccess(0, entity.toJson());
                                    } else {
                                        // Profile的CurrentProfile为空，开启Profile的Tracker,Tracker监听CurrentProfile的变化
                                        mProfileTracker = new ProfileTracker() {
                                            @Override
                                            protected void onCurrentProfileChanged(
                                                    Profile oldProfile, Profile currentProfile) {
                                                // Stopping first makes the tracker fire only once
                                                // per login, even if the profile changes again.
                                                mProfileTracker.stopTracking();
                                                FacebookAccountEntity entity = makeFacebookEntity(context,currentProfile, finalAccessToken.getToken(),
                                                        response.getRawResponse());
                                                listener.onSuccess(0, entity.toJson());
                                            }
                                        };
                                        mProfileTracker.startTracking();
                                    }
                                }
                            });
                        }
                    });

            // false forces a web-only login; true tries the native Facebook app first.
            if (useNativeLogin == false) {
                LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);
            } else {
                LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
            }
            // "1" adds user_friends, which getFriends needs for its Graph branch; any other value
            // requests only public_profile and email.
            String provider = AppInfoUtil.getMetaData("iSDKGetFacebookFriends");
            if (provider.equals("1")) {
                LogUtil.d("FacebookHelper login:usefriends 1.");
                LoginManager.getInstance().logInWithReadPermissions((Activity) context, Arrays.asList("public_profile", "user_friends", "email"));
            } else {
                LogUtil.d("FacebookHelper login:usefriends 2.");
                LoginManager.getInstance().logInWithReadPermissions((Activity) context, Arrays.asList("public_profile", "email"));
            }
        }
    }

    /**
     * 登出
     *
     * @param context     上下文.
     * @param isHasCYInfo
     */
    public void logout(Context context, boolean isHasCYInfo) {
        // Unbind information is sent only when isHasCYInfo is true and both a token and a profile
        // exist, since the profile id is part of it. The Facebook session is logged out in every
        // case.
        if (isHasCYInfo) {
            if (AccessToken.getCurrentAccessToken() != null && Profile.getCurrentProfile() != null) {
                BindEntity info = new BindEntity(SystemUtils.getDeviceId(context),
                        Profile.getCurrentProfile().getId(),
                        PlatformConstants.PLATFORM_FACEBOOK);

                // The unbind record pairs this device's id with the Facebook profile id and the
                // app's channel id.
                String channelID = AppInfoUtil.getChannelID();
                sendUnBindInfo(context, channelID, info);
            }
        }

        // Must stay after the unbind step, because logging out clears the current token and
        // profile that it reads.
        LoginManager.getInstance().logOut();

    }

    /**
     * Messenger分享
     *
     * @param context
     * @param contentUrl
     * @param listener
     */
    public void messageShareUrl(final Context context, Uri contentUrl, final RequestListener<String> listener) {
        // Shares a link through the Messenger dialog and reports success with the localized
        // success text and code 0. If the dialog cannot show link content, the listener fails with
        // ERR_CD_UNKNOWN and nothing is shown.
        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(
                    ReturnCodeConstants.ERR_CD_NET_WORK,
                    context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
        } else {
            mMessageDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    LogUtil.d("FacebookHelper Messageshare:onSuccess" + result.getPostId());
                    listener.onSuccess(0, context.getString(ResourcesUtil.getString("isdk_core_success")));
                }

                @Override
                public void onCancel() {
                    LogUtil.d("FacebookHelper Messageshare:onCancel");
                    listener.onFailed(
                            ReturnCodeConstants.ERR_CD_CANCEL,
                            context.getString(ResourcesUtil.getString("isdk_core_cancel")));
                }

                @Override
                public void onError(FacebookException error) {
                    LogUtil.d("FacebookHelper Messageshare:onError");
                    LogUtil.e(error.getCause());
                    LogUtil.d("FacebookHelper Messageshare:onError:" + error.getMessage());
                    listener.onFailed(
                            ReturnCodeConstants.ERR_CD_UNKNOWN,
                            error.getMessage());
                }
            });

            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(contentUrl)
                    .build();

            // canShow is checked after registering the callback, so the registration happens even
            // when the failure branch is taken.
            if (MessageDialog.canShow(ShareLinkContent.class)) {
                LogUtil.d("FacebookHelper Messageshare not support");
                mMessageDialog.show(linkContent);
            } else {
                LogUtil.d("FacebookHelper Messageshare can't show message");
                listener.onFailed(
                        ReturnCodeConstants.ERR_CD_UNKNOWN,
                        "can't show message!");
            }
        }
    }

    /**
     * Messenger分享
     *
     * @param context
     * @param mimeType image/jpeg,image/png,image/webp,image/gif
     * @param imageUrl
     */
    public void messageShareWithApp(final Context context, String mimeType, Uri imageUrl) {
        // Only these four image types are shared, and any other type returns without doing
        // anything. No result is reported in either case, because the method takes no listener.
        if ("image/jpeg".equals(mimeType)
                || "image/png".equals(mimeType)
                || "image/webp".equals(mimeType)
                || "image/gif".equals(mimeType)) {
            ShareToMessengerParams shareToMessengerParams =
                    ShareToMessengerParams.newBuilder(imageUrl, mimeType)
                            .build();
            // 111 is the request code passed with the Messenger share.
            MessengerUtils.shareToMessenger(
                    (Activity) context,
                    111,
                    shareToMessengerParams);
        }
    }

    /**
     * called in activity lcycle method that corresponds
     */
    public void onDestroy() {
        // Stops a tracker left running by a login whose profile never arrived, so it cannot build
        // an entity after the Activity is destroyed.
        if (mProfileTracker != null && mProfileTracker.isTracking()) {
            mProfileTracker.stopTracking();
        }
    }

    public void onPause(Context context) {
    }

    /**
     * Rereads the Activity's current intent on each resume and saves any request ids it carries
     * again.
     */
    public void onResume(Context context) {
        checkForDeeplinkins(context);
    }

    /**
     * 分享
     *
     * @param context
     * @param params
     * @param inputPhoto
     * @param listener
     */
    public void share(final Context context, Bundle params,
                      InputStream inputPhoto, final RequestListener<String> listener) {
        // Prefers a photo share when photo content can be shown and a stream is given, decoding
        // the stream into a bitmap. Otherwise it shares a link built from the four
        // "facebook_share_*" params. If neither kind can be shown, the method returns without
        // calling the listener.
        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(
                    ReturnCodeConstants.ERR_CD_NET_WORK,
                    context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
        } else {
            // One callback serves both the photo and the link branch; success returns the
            // localized success text with code 0.
            mShareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    LogUtil.d("FacebookHelper share:onSuccess");
                    listener.onSuccess(0, context.getString(ResourcesUtil.getString("isdk_core_success")));
                }

                @Override
                public void onCancel() {
                    LogUtil.d("FacebookHelper share:onCancel");
                    listener.onFailed(
                            ReturnCodeConstants.ERR_CD_CANCEL,
                            context.getString(ResourcesUtil.getString("isdk_core_cancel")));
                }

                @Override
                public void onError(FacebookException error) {
                    LogUtil.d("FacebookHelper share:onError");
                    LogUtil.e(error.getCause());
                    LogUtil.d("FacebookHelper share:onError:" + error.getMessage());
                    listener.onFailed(
                            ReturnCodeConstants.ERR_CD_UNKNOWN,
                            error.getMessage());
                }
            });
            // 分享图片
            if (ShareDialog.canShow(SharePhotoContent.class) && inputPhoto != null) {
                // The stream is read here but not closed, so the caller keeps ownership of it.
                Bitmap bitmap = BitmapFactory.decodeStream(inputPhoto);
                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(bitmap)
                        .build();
                SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder()
                        .addPhoto(photo)
                        .build();
                mShareDialog.show(sharePhotoContent);
                LogUtil.d("mShareDialog.canShow(SharePhotoContent.class) = true");
                return;
            }

            // 分享超链接
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                // The image and content URLs go through Uri.parse, while the title and description
                // come straight from the bundle.
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setImageUrl(Uri.parse(params.getString("facebook_share_image_url")))
                        .setContentTitle(params.getString("facebook_share_content_title"))
                        .setContentDescription(params.getString("facebook_share_content_description"))
                        .setContentUrl(Uri.parse(params.getString("facebook_share_content_url")))
                        .build();
                mShareDialog.show(linkContent);
                LogUtil.d("mShareDialog.canShow(ShareLinkContent.class) = true");
                return;
            }
        }
    }
}
