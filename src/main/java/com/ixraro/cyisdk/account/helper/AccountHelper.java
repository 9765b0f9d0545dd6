/*
 * Wraps the account service's HTTP endpoints for openid binding and switching, email binding,
 * login, registration, verification codes, password reset, unbinding, login-type lookup and text
 * lookup. Each is an asynchronous method that reports through a RequestListener or an
 * ISDKCallback. Each request method builds a parameter map or JSON body, posts it through
 * HttpUtil, and in its response handler parses a JSON reply in which a "code" (or "status") of
 * zero means success. Successful account operations replace or change the static
 * AccountManager.isdk_accountInfo, write cyid and cysid through SPUtils, and may store the account
 * being left in CYISDKDBHelper. Methods that read the current cyid need isdk_accountInfo set
 * first, for instance by login or change. HTTP failures that carry a body go through the onFailed
 * override, which reports ERR_CD_SERVER with the raw body.
 */
package com.ixraro.cyisdk.account.helper;

import android.content.Context;
import android.os.Bundle;

import com.ixraro.cyisdk.account.constant.URLConstants;
import com.ixraro.cyisdk.account.entity.ISDKAccountEntity;
import com.ixraro.cyisdk.account.manager.AccountManager;
import com.ixraro.cyisdk.account.ui_manager.model.ISDK_AccountInfo;
import com.ixraro.cyisdk.account.ui_manager.util.CYISDKDBHelper;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.constant.ReturnCodeConstants;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.ixraro.cyisdk.core.listener.RequestListener;
import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.core.utils.HttpUtil;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.core.utils.NetWorkUtil;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;
import com.ixraro.cyisdk.core.utils.SPUtils;
import com.ixraro.cyisdk.core.utils.StringUtils;
import com.ixraro.cyisdk.core.utils.SystemUtils;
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

/**
 * Singleton helper built on BaseHelper. The request methods are instance methods on one shared
 * object, but the account state they read and write lives in static AccountManager fields, not in
 * this class.
 */
public class AccountHelper extends BaseHelper {

    /**
     * Created eagerly when the class is initialised, so getInstance normally returns this object
     * at once.
     */
    private static AccountHelper instance = new AccountHelper();

    /**
     * Private, so callers obtain the shared object only through getInstance.
     */
    private AccountHelper() {

    }

    /**
     * Returns the shared helper. The synchronized block re-checks the field, so that if it is ever
     * null only one thread creates the replacement.
     */
    public static AccountHelper getInstance() {
        if (instance == null) {
            synchronized (AccountHelper.class) {
                if (instance == null) {
                    instance = new AccountHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Binds a third-party openid to the account whose cyid comes in the bundle, by posting to
     * /V3/bind/openid. The bundle should carry cyid, loginname, type and openid. Bundle.getString
     * returns null for an absent key, and the HashMap stores that null as is. On success the
     * listener receives JSON text with oid (the openid) and name (the loginname). Failures map to
     * the server's code or to ERR_CD_UNKNOWN.
     */
    public void bind(final Context context, final Bundle postDataParams, final RequestListener<String> listener) {

        try {
            Map<String, String> params = new HashMap<>();
            // Unlike change and login, the cyid here comes from the caller's bundle, not from
            // isdk_accountInfo.
            params.put("cyid", postDataParams.getString("cyid"));
            // The bundle's loginname is sent under the server's nick key, as in change and login.
            params.put("nick", postDataParams.getString("loginname"));
            params.put("type", postDataParams.getString("type"));
            params.put("openid", postDataParams.getString("openid"));
            // Device id and local IP go with the request, as they do in change, login and the
            // email calls.
            params.put("device", SystemUtils.getDeviceId(context));
            params.put("ip", NetWorkUtil.getLocalIpAddress(context));

            // The endpoint path is appended to the user-service base URL from AppInfoUtil.
            // emailBind posts to this same path with a fixed type.
            String url = AppInfoUtil.getUrlUser()+ "/V3/bind/openid";

            // postNewAccount runs asynchronously, and the handler methods below fire later. This
            // method returns before any listener call, and the outer catch covers only exceptions
            // thrown while building or sending the request.
            HttpUtil.postNewAccount(context, url, params, new AsyncHttpResponseHandler(){

                @Override
                public void onStart() {
                    LogUtil.d("BaseHelper bindWidthFacebook post:onStart");
                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                    LogUtil.d("GooglePayHelper bindWidthFacebook post:onSuccess");

                    try {
                        if (responseBody != null) {
                            String content = new String(responseBody);
                            LogUtil.d("onSuccess:content:" + content);

                            // The whole body must be a JSON object. A non-JSON body throws
                            // JSONException, and the catch below turns it into ERR_CD_UNKNOWN with
                            // the parser's message.
                            JSONObject jo = new JSONObject(content);

                            // code is read as a string and compared with "0". A missing code key
                            // throws and ends in the catch, not in the else branch.
                            if (jo.getString("code").equals("0")) {
                                // getString yields the text of info whether the server sends it as
                                // a nested object or as a string, and new JSONObject parses it
                                // again. If the key is missing or its value is not object text,
                                // the exception stops the success path before any state changes.
                                JSONObject info = new JSONObject(jo.getString("info"));

                                // The new account object is filled from the cyid and cysid that
                                // SPUtils already holds, not from the reply. Once assigned, it
                                // replaces AccountManager.isdk_accountInfo, so an email name or
                                // bind flag on the previous object is dropped.
                                ISDK_AccountInfo accountInfo = new ISDK_AccountInfo();
                                accountInfo.setCyId(SPUtils.getCYIDSP(context));
                                accountInfo.setCySid(SPUtils.getCYSIDSP(context));
                                AccountManager.isdk_accountInfo = accountInfo;

                                LogUtil.d("onSuccess:accountInfo:" + accountInfo.toString());

                                //构建返回值
                                JSONObject result = new JSONObject();
                                // The result reports the openid under oid and the login name under
                                // name, both taken from the request bundle.
                                result.put("oid", postDataParams.getString("openid")); // openid
                                result.put("name", postDataParams.getString("loginname"));

                                // These writes store back the same values that were just read from
                                // SPUtils when the account object was built.
                                SPUtils.setCYIDSP(context, accountInfo.getCyId());
                                SPUtils.setCYSIDSP(context, accountInfo.getCySid());

                                LogUtil.d("onSuccess:result:" + result.toString());

                                // The success code passed to the listener is always 0, whatever
                                // HTTP status the reply had.
                                listener.onSuccess(0, result.toString());

                            } else {
                                // Error example: a reply with code "1003" gives onFailed(1003,
                                // text of the string resource named isdk_errormessage_1003). A
                                // non-numeric code makes parseInt throw, so the listener instead
                                // gets ERR_CD_UNKNOWN with the NumberFormatException message.
                                listener.onFailed(Integer.parseInt(jo.getString("code")), context.getString(ResourcesUtil.getString("isdk_errormessage_" + jo.getString("code"))));
                            }

                        } else {
                            LogUtil.d("ResponseBody is null.");
                            // A success callback with a null body is reported as ERR_CD_UNKNOWN
                            // with the localized isdk_core_unknown_error text.
                            listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                        }
                    } catch (Exception e) {
                        // Any exception from parsing, resource lookup or the listener itself is
                        // logged and reported as ERR_CD_UNKNOWN. If the listener's onSuccess
                        // throws, the listener is then called a second time through onFailed.
                        LogUtil.e(e);
                        listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {

                    LogUtil.d("BaseHelper getDeviceID post:onFailure");

                    // For an HTTP-level failure, a body is handed as text to the onFailed
                    // override. Without a body, the listener gets ERR_CD_UNKNOWN with the generic
                    // localized message.
                    if (responseBody != null) {
                        String content = new String(responseBody);

                        // Delegates to the onFailed override near the end of this class, which
                        // reports ERR_CD_SERVER with content as the message.
                        onFailed(context, i, content, listener);
                    } else {
                        LogUtil.d("ResponseBody is null.");
                        listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                    }
                }
            });

        } catch (Exception e) {
            // Reached for synchronous failures, such as a null bundle or an exception from the
            // URL, device-id or IP lookups. The listener then gets ERR_CD_UNKNOWN with the
            // exception message.
            LogUtil.e(e);
            listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
        }
    }

    /**
     * Switches the signed-in account to the one that owns an openid. It posts device, openid,
     * nick, type and ip to /V3/switch/openid; unlike bind, no cyid is sent. On code 0 the previous
     * account is kept in the database if it has an email bound, and a new account built from the
     * reply's cyid and cysid becomes current. The listener receives {"cyid","cysid"} as JSON text.
     */
    public void change(final Context context, final Bundle postDataParams, final RequestListener<String> listener) {

        try {

            Map<String, String> params = new HashMap<>();
            // The parameter set matches bind's minus cyid, so the server decides which account the
            // openid belongs to from the openid itself.
            params.put("device", SystemUtils.getDeviceId(context));
            params.put("openid", postDataParams.getString("openid"));
            params.put("nick", postDataParams.getString("loginname"));
            params.put("type", postDataParams.getString("type"));
            params.put("ip", NetWorkUtil.getLocalIpAddress(context));

            // Same base URL as bind; only the path differs.
            String url = AppInfoUtil.getUrlUser()+ "/V3/switch/openid";

            HttpUtil.postNewAccount(context, url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtil.d("BaseHelper getDeviceID post:onFailure");

                    if (responseBody != null) {
                        String content = new String(responseBody);
                        onFailed(context, i, content, listener);
                    } else {
                        LogUtil.d("ResponseBody is null.");
                        listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                    }
                }

                @Override
                public void onStart() {
                    LogUtil.d("BaseHelper bindWidthFacebook post:onStart");
                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                    LogUtil.d("AccountHelper bindWidthFacebook post:onSuccess");
                    try {

                        if (responseBody != null) {
                            String content = new String(responseBody);
                            LogUtil.d("onSuccess:content:" + content);

                            JSONObject jo = new JSONObject(content);

                            // Only code "0" changes local state. Every other code leaves
                            // isdk_accountInfo, SPUtils and the database as they were.
                            if (jo.getString("code").equals("0")) {
                                // 切换前，绑定了邮箱的原账号信息写入数据库
                                if (AccountManager.isdk_accountInfo.isBindEmail()) {
                                    // This runs before the replacement below, so the database
                                    // receives the account being left. If isdk_accountInfo is
                                    // null, the isBindEmail check throws, and the success path
                                    // ends in the catch with ERR_CD_UNKNOWN.
                                    CYISDKDBHelper.getInstance(context).add(AccountManager.isdk_accountInfo);
                                }

                                // A fresh object: only cyid and cysid are set on it here, with no
                                // email name or bind flag.
                                ISDK_AccountInfo accountInfo = new ISDK_AccountInfo();
                                // save cyid & cysid
                                JSONObject info = new JSONObject(jo.getString("info"));
                                // A missing cyid or cysid key throws after the old account may
                                // already have been added to the database. isdk_accountInfo is
                                // then left unchanged and the listener gets ERR_CD_UNKNOWN.
                                accountInfo.setCyId(info.getString("cyid"));
                                accountInfo.setCySid(info.getString("cysid"));
                                AccountManager.isdk_accountInfo = accountInfo;

                                LogUtil.d("onSuccess:accountInfo:" + accountInfo.toString());

                                //构建返回值
                                JSONObject result = new JSONObject();
                                result.put("cyid", accountInfo.getCyId());
                                result.put("cysid", accountInfo.getCySid());

                                // The SPUtils copies are updated together with the static field,
                                // so both hold the ids of the account switched to.
                                SPUtils.setCYIDSP(context, accountInfo.getCyId());
                                SPUtils.setCYSIDSP(context, accountInfo.getCySid());

                                LogUtil.d("onSuccess:result:" + result.toString());

                                // The payload carries only the two ids; the openid and name sent
                                // in the request are not echoed back.
                                listener.onSuccess(0, result.toString());

                            } else {
                                listener.onFailed(Integer.parseInt(jo.getString("code")), context.getString(ResourcesUtil.getString("isdk_errormessage_" + jo.getString("code"))));
                            }

                        } else {
                            LogUtil.d("ResponseBody is null.");
                            listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                        }

                    } catch (Exception e) {
                        LogUtil.e(e);
                        listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
                    }
                }

            });
        } catch (Exception e) {
            LogUtil.e(e);
            listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
        }

    }

    /**
     * Binds an email address to the current account through the same /V3/bind/openid endpoint as
     * bind. It sends the email as both nick and openid, with a fixed type and the cyid from
     * isdk_accountInfo. On success it marks the current account object as email-bound in place and
     * returns {"email","cyid"}. SPUtils and the database are not touched.
     */
    public void emailBind(final Context context, final JSONObject postDataParams, final RequestListener listener) {

        LogUtil.d("AccountHelper emailBind:onStart");

        // The network check runs first, so an offline caller gets ERR_CD_NET_WORK synchronously,
        // before this method returns.
        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(ReturnCodeConstants.ERR_CD_NET_WORK, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }

        try {

            Map<String, String> params = new HashMap<>();
            // Requires a current account. If isdk_accountInfo is null, the NullPointerException
            // lands in the outer catch as ERR_CD_UNKNOWN and no request is sent.
            params.put("cyid", AccountManager.isdk_accountInfo.getCyId());
            params.put("nick", postDataParams.getString("email"));
            // The type is fixed here, whereas bind takes it from the caller's bundle.
            params.put("type", "9");
            // The email fills both nick and openid, so the server receives the address twice.
            params.put("openid", postDataParams.getString("email"));
            params.put("device", SystemUtils.getDeviceId(context));
            params.put("ip", NetWorkUtil.getLocalIpAddress(context));

            String url = AppInfoUtil.getUrlUser()+ "/V3/bind/openid";

            HttpUtil.postNewAccount(context, url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtil.d("AccountHelper getBindInfo post:onFailure");

                    if (responseBody != null) {
                        String content = new String(responseBody);
                        onFailed(context, i, content, listener);
                    } else {
                        LogUtil.d("ResponseBody is null.");
                        listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                    }
                }

                @Override
                public void onStart() {
                    LogUtil.d("AccountHelper emailBind post:onStart");
                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                    LogUtil.d("AccountHelper emailBind get:onSuccess");

                    try {

                        if (responseBody != null) {
                            String content = new String(responseBody);
                            LogUtil.d("onSuccess:content:" + content);

                            JSONObject jo = new JSONObject(content);

                            if (jo.getString("code").equals("0")) {
                                // Changes the existing current-account object instead of replacing
                                // it, so its cyid and cysid stay as they were.
                                AccountManager.isdk_accountInfo.setEmailName(postDataParams.getString("email"));
                                // bindEmail follows whether getEmailName now returns a non-null
                                // value. emailLogin and emailRegAndBind repeat the same check.
                                if (AccountManager.isdk_accountInfo.getEmailName() != null) {
                                    AccountManager.isdk_accountInfo.setBindEmail(true);
                                } else {
                                    AccountManager.isdk_accountInfo.setBindEmail(false);
                                }
                                LogUtil.d("onSuccess:accountInfo:" + AccountManager.isdk_accountInfo.toString());
                                //构建返回值
                                JSONObject result = new JSONObject();
                                result.put("email", postDataParams.getString("email"));
                                // cyid comes from the current account, since the bind does not
                                // change it.
                                result.put("cyid", AccountManager.isdk_accountInfo.getCyId());

                                listener.onSuccess(0, result.toString());
                            } else {

                                listener.onFailed(Integer.parseInt(jo.getString("code")), context.getString(ResourcesUtil.getString("isdk_errormessage_" + jo.getString("code"))));
                            }
                        } else {
                            LogUtil.d("ResponseBody is null.");
                            listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                        listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
                    }
                }

            });
        } catch (Exception e) {
            LogUtil.e(e);
            listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
        }
    }

    /**
     * Asks the server to email a verification code. It sends email and sendtype from the caller's
     * JSON plus a language tag. On code 0 the listener gets the localized isdk_errormessage_0 text
     * as its success message; otherwise it gets the server code and its matching message. No
     * account state is read or written.
     */
    public void emailCodeSend(final Context context, final JSONObject postDataParams, final RequestListener listener) {

        LogUtil.d("AccountHelper emailCodeSend:onStart");

        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(ReturnCodeConstants.ERR_CD_NET_WORK, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }

        try {

            Map<String, String> params = new HashMap<>();
            // Both values come from the caller's JSONObject; a missing key throws JSONException,
            // which is reported as ERR_CD_UNKNOWN before any request is made.
            params.put("email", postDataParams.getString("email"));
            params.put("sendtype", postDataParams.getString("sendtype"));
            // The device language is sent as lag. Only null falls back to "en"; an empty device
            // language is sent as is.
            String language = SystemUtils.getDeviceLanguage();
            if (language == null) {
                language = "en";
            }
            params.put("lag", language);

            LogUtil.d("AccountHelper emailCodeSend:onStart, email:" + params.get("email") + ", sendtype:" + params.get("sendtype") + ", language:" + params.get("lag"));

            // This endpoint sits outside the /V3 paths used by the other user-service calls.
            String url = AppInfoUtil.getUrlUser()+ "/email/send";

            HttpUtil.postNewAccount(context, url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtil.d("AccountHelper emailBind post:onFailure");

                    if (responseBody != null) {
                        String content = new String(responseBody);

                        onFailed(context, i, content, listener);
                    } else {
                        LogUtil.d("ResponseBody is null.");
                        listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                    }
                }

                @Override
                public void onStart() {
                    LogUtil.d("AccountHelper emailBind post:onStart");
                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                    LogUtil.d("AccountHelper emailBind get:onSuccess");

                    try {

                        if (responseBody != null) {
                            String content = new String(responseBody);
                            LogUtil.d("onSuccess:content:" + content);

                            JSONObject jo = new JSONObject(content);

                            if (jo.getString("code").equals("0")) {
                                // The success message is looked up with the same
                                // isdk_errormessage_ prefix as the errors, so for code "0" it is
                                // the resource named isdk_errormessage_0.
                                listener.onSuccess(0, context.getString(ResourcesUtil.getString("isdk_errormessage_" + jo.getString("code"))));
                            } else {
                                listener.onFailed(Integer.parseInt(jo.getString("code")), context.getString(ResourcesUtil.getString("isdk_errormessage_" + jo.getString("code"))));
                            }
                        } else {
                            LogUtil.d("ResponseBody is null.");
                            listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                        listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
                    }
                }


            });
        } catch (Exception e) {
            LogUtil.e(e);
            listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
        }
    }

    /**
     * Signs in with an email and password through /V3/login/email. isLogin chooses the extra
     * parameter: true sends version=v3, false sends the current account's cyid instead. On success
     * the current account object is updated in place, added to the database, its ids are written
     * through SPUtils, and {"email","cyid","cysid"} is returned. Even with isLogin true, the
     * success path writes into isdk_accountInfo, so it must be non-null by the time the reply
     * arrives.
     */
    public void emailLogin(final Context context, final boolean isLogin, final JSONObject postDataParams, final RequestListener listener) {
        LogUtil.d("AccountHelper emailBind:onStart");
        // Offline callers are refused synchronously with ERR_CD_NET_WORK, as in the other email
        // methods.
        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(ReturnCodeConstants.ERR_CD_NET_WORK, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }

        try {

            Map<String, String> params = new HashMap<>();
            params.put("email", postDataParams.getString("email"));
            params.put("password", postDataParams.getString("password"));
            params.put("device", SystemUtils.getDeviceId(context));

            // 登录时传 version=v3，否则传当前账号的 cyid
            String type = isLogin ? "version" : "cyid";
            // Example: isLogin true adds version=v3. isLogin false with a current cyid of "123"
            // adds cyid=123. Only one of the two keys is ever sent.
            String value = isLogin ? "v3" : AccountManager.isdk_accountInfo.getCyId();

            params.put(type, value);
            params.put("ip", NetWorkUtil.getLocalIpAddress(context));

            // Login and registration both target /V3 email paths on the same user-service base
            // URL.
            String url = AppInfoUtil.getUrlUser() + "/V3/login/email";

            HttpUtil.postNewAccount(context, url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtil.d("AccountHelper getBindInfo post:onFailure");

                    if (responseBody != null) {
                        String content = new String(responseBody);

                        onFailed(context, i, content, listener);
                    } else {
                        LogUtil.d("ResponseBody is null.");
                        listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                    }
                }

                @Override
                public void onStart() {
                    LogUtil.d("AccountHelper emailBind post:onStart");
                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                    LogUtil.d("AccountHelper emailBind get:onSuccess");

                    try {

                        if (responseBody != null) {
                            String content = new String(responseBody);
                            LogUtil.d("onSuccess:content:" + content);

                            JSONObject jo = new JSONObject(content);

                            if (jo.getString("code").equals("0")) {
                                // Updates the existing object. Its cyid and cysid change only if
                                // the reply carries info.
                                AccountManager.isdk_accountInfo.setEmailName(postDataParams.getString("email"));
                                if (AccountManager.isdk_accountInfo.getEmailName() != null) {
                                    AccountManager.isdk_accountInfo.setBindEmail(true);
                                } else {
                                    AccountManager.isdk_accountInfo.setBindEmail(false);
                                }

                                // info is optional here. Without it, the account keeps its current
                                // cyid and cysid, and those are what is stored and returned.
                                // Either way, the account is then added to the database without
                                // the isBindEmail check that the switch methods and
                                // emailRegAndBind apply.
                                if (jo.has("info")) {
                                    LogUtil.d("exception" + jo.getString("info"));
                                    JSONObject info = new JSONObject(jo.getString("info"));
                                    // getString on the parsed info throws if cyid or cysid is
                                    // missing. The email name and bind flag have already been set
                                    // at that point, but SPUtils and the database are not yet
                                    // written.
                                    AccountManager.isdk_accountInfo.setCyId(info.getString("cyid"));
                                    AccountManager.isdk_accountInfo.setCySid(info.getString("cysid"));
                                }
                                // 存储有邮箱登陆记录的用户信息
                                CYISDKDBHelper.getInstance(context).add(AccountManager.isdk_accountInfo);

                                LogUtil.d("onSuccess:accountInfo:" + AccountManager.isdk_accountInfo.toString());
                                //构建返回值
                                JSONObject result = new JSONObject();
                                result.put("email", postDataParams.getString("email"));
                                result.put("cyid", AccountManager.isdk_accountInfo.getCyId());
                                result.put("cysid", AccountManager.isdk_accountInfo.getCySid());

                                // The ids are written from the updated object, so when the reply
                                // has no info these are the ids the account already had.
                                SPUtils.setCYIDSP(context, AccountManager.isdk_accountInfo.getCyId());
                                SPUtils.setCYSIDSP(context, AccountManager.isdk_accountInfo.getCySid());

                                // The same three ids are sent to the listener and written to
                                // SPUtils, so the caller and the stored values agree.
                                listener.onSuccess(0, result.toString());
                            } else {
                                listener.onFailed(Integer.parseInt(jo.getString("code")), context.getString(ResourcesUtil.getString("isdk_errormessage_" + jo.getString("code"))));
                            }
                        } else {
                            LogUtil.d("ResponseBody is null.");
                            listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                        listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
                    }
                }

            });
        } catch (Exception e) {
            LogUtil.e(e);
            listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
        }
    }

    /**
     * Registers an email account with a verification code and password through /V3/register/email.
     * It uses the same isLogin switch as emailLogin for the version or cyid parameter. On success
     * the current account object is updated in place, with its ids replaced from info only when
     * isLogin is true. It is then saved to the database if email-bound, written through SPUtils,
     * and returned as {"email","cyid","cysid"}.
     */
    public void emailRegAndBind(final Context context, final boolean isLogin, final JSONObject postDataParams, final RequestListener listener) {
        LogUtil.d("AccountHelper emailBind:onStart");
        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(ReturnCodeConstants.ERR_CD_NET_WORK, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }

        try {

            Map<String, String> params = new HashMap<>();
            params.put("email", postDataParams.getString("email"));
            // The verification code comes from the caller's JSON; it is normally obtained through
            // emailCodeSend.
            params.put("verifycode", postDataParams.getString("verifycode"));
            params.put("password", postDataParams.getString("password"));
            params.put("device", SystemUtils.getDeviceId(context));

            // 登录时传 version=v3，否则传当前账号的 cyid
            String type = isLogin ? "version" : "cyid";
            // With isLogin false, this reads the current cyid, so isdk_accountInfo must be set.
            // Otherwise the NullPointerException is reported as ERR_CD_UNKNOWN before any request
            // is sent.
            String value = isLogin ? "v3" : AccountManager.isdk_accountInfo.getCyId();

            params.put(type, value);
            params.put("ip", NetWorkUtil.getLocalIpAddress(context));

            // The registration path differs from emailLogin's, but the parameter set is the same
            // apart from verifycode.
            String url = AppInfoUtil.getUrlUser() + "/V3/register/email";

            HttpUtil.postNewAccount(context, url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtil.d("AccountHelper getBindInfo post:onFailure");

                    if (responseBody != null) {
                        String content = new String(responseBody);

                        onFailed(context, i, content, listener);
                    } else {
                        LogUtil.d("ResponseBody is null.");
                        listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                    }
                }

                @Override
                public void onStart() {
                    LogUtil.d("AccountHelper emailBind post:onStart");
                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                    LogUtil.d("AccountHelper emailBind get:onSuccess");

                    try {

                        if (responseBody != null) {
                            String content = new String(responseBody);
                            LogUtil.d("onSuccess:content:" + content);

                            JSONObject jo = new JSONObject(content);

                            if (jo.getString("code").equals("0")) {
                                AccountManager.isdk_accountInfo.setEmailName(postDataParams.getString("email"));

                                if (AccountManager.isdk_accountInfo.getEmailName() != null) {
                                    AccountManager.isdk_accountInfo.setBindEmail(true);
                                } else {
                                    AccountManager.isdk_accountInfo.setBindEmail(false);
                                }

                                // Unlike emailLogin, ids from info are applied only when isLogin
                                // is true. With isLogin false, the reply's info is ignored and the
                                // current cyid and cysid stay.
                                if (isLogin && jo.has("info")) {
                                    LogUtil.d("exception" + jo.getString("info"));
                                    JSONObject info = new JSONObject(jo.getString("info"));
                                    AccountManager.isdk_accountInfo.setCyId(info.getString("cyid"));
                                    AccountManager.isdk_accountInfo.setCySid(info.getString("cysid"));
                                }


                                // 绑定后才把用户信息写入数据库
                                if (AccountManager.isdk_accountInfo.isBindEmail()) {
                                    // The add is guarded by the bind flag that was just derived
                                    // from the email name.
                                    CYISDKDBHelper.getInstance(context).add(AccountManager.isdk_accountInfo);
                                }

                                // As in emailLogin, the ids are stored, so a restart keeps the
                                // signed-in account.
                                SPUtils.setCYIDSP(context, AccountManager.isdk_accountInfo.getCyId());
                                SPUtils.setCYSIDSP(context, AccountManager.isdk_accountInfo.getCySid());
                                LogUtil.d("onSuccess:accountInfo:" + AccountManager.isdk_accountInfo.toString());
                                //构建返回值
                                JSONObject result = new JSONObject();
                                result.put("email", postDataParams.getString("email"));
                                result.put("cyid", AccountManager.isdk_accountInfo.getCyId());
                                result.put("cysid", AccountManager.isdk_accountInfo.getCySid());

                                listener.onSuccess(0, result.toString());
                            } else {
                                listener.onFailed(Integer.parseInt(jo.getString("code")), context.getString(ResourcesUtil.getString("isdk_errormessage_" + jo.getString("code"))));
                            }
                        } else {
                            LogUtil.d("ResponseBody is null.");
                            listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                        listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
                    }
                }

            });
        } catch (Exception e) {
            LogUtil.e(e);
            listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
        }
    }

    /**
     * Switches to a different email account through /V3/switch/email, sending email, password,
     * device and ip. No current cyid is sent, so the request itself does not depend on
     * isdk_accountInfo. On code 0 the account being left is saved to the database if email-bound.
     * A new object marked email-bound, with the reply's cyid and cysid, then becomes current. Its
     * ids go to SPUtils, and {"cyid","cysid"} goes to the listener.
     */
    public void emailSwitch(final Context context, final JSONObject postDataParams, final RequestListener listener) {

        LogUtil.d("AccountHelper emailSwitch:onStart");

        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(ReturnCodeConstants.ERR_CD_NET_WORK, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }

        try {

            Map<String, String> params = new HashMap<>();
            params.put("email", postDataParams.getString("email"));
            params.put("password", postDataParams.getString("password"));
            params.put("device", SystemUtils.getDeviceId(context));
            params.put("ip", NetWorkUtil.getLocalIpAddress(context));

            // This path pairs with emailLogin's, but here the reply replaces the current account
            // instead of updating it.
            String url = AppInfoUtil.getUrlUser() + "/V3/switch/email";

            HttpUtil.postNewAccount(context, url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtil.d("AccountHelper emailSwitch post:onFailure");

                    if (responseBody != null) {

                        String content = new String(responseBody);
                        onFailed(context, i, content, listener);

                    } else {

                        LogUtil.d("ResponseBody is null.");
                        listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));

                    }
                }

                @Override
                public void onStart() {
                    LogUtil.d("AccountHelper emailBind post:onStart");
                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                    LogUtil.d("AccountHelper emailSwitch get:onSuccess");

                    try {

                        if (responseBody != null) {
                            String content = new String(responseBody);
                            LogUtil.d("onSuccess:content:" + content);

                            JSONObject jo = new JSONObject(content);

                            if (jo.getString("code").equals("0")) {

                                // Logs the outgoing account before it is replaced. This toString
                                // call also throws if isdk_accountInfo is null, which sends the
                                // success reply to the catch as ERR_CD_UNKNOWN.
                                LogUtil.d("切换成功-原来账号:" + AccountManager.isdk_accountInfo.toString());

                                // 需要把原来的邮箱账号存入数据库
                                if (AccountManager.isdk_accountInfo.isBindEmail()) {
                                    // 绑定了邮箱的才存入数据库
                                    CYISDKDBHelper.getInstance(context).add(AccountManager.isdk_accountInfo);
                                }

                                // Built from scratch, so nothing from the outgoing account carries
                                // over.
                                ISDK_AccountInfo accountInfo = new ISDK_AccountInfo();
                                accountInfo.setEmailName(postDataParams.getString("email"));
                                // bindEmail is set straight to true here, instead of being derived
                                // from the email name as in emailBind.
                                accountInfo.setBindEmail(true);

                                // info is required on this path. If it is absent, the exception
                                // comes after the old account has already been written to the
                                // database, and the current account is left unchanged.
                                JSONObject info = new JSONObject(jo.getString("info"));
                                accountInfo.setCyId(info.getString("cyid"));
                                accountInfo.setCySid(info.getString("cysid"));
                                AccountManager.isdk_accountInfo = accountInfo;

                                LogUtil.d("onSuccess:accountInfo:" + accountInfo.toString());
                                //构建返回值
                                JSONObject result = new JSONObject();
                                result.put("cyid", accountInfo.getCyId());
                                result.put("cysid", accountInfo.getCySid());

                                // The SPUtils writes happen only after the static field has been
                                // replaced, so a failure earlier in this block leaves both on the
                                // old account.
                                SPUtils.setCYIDSP(context, accountInfo.getCyId());
                                SPUtils.setCYSIDSP(context, accountInfo.getCySid());

                                LogUtil.d("onSuccess:result:" + result.toString());

                                listener.onSuccess(0, result.toString());

                            } else {

                                listener.onFailed(Integer.parseInt(jo.getString("code")), context.getString(ResourcesUtil.getString("isdk_errormessage_" + jo.getString("code"))));

                            }
                        } else {
                            LogUtil.d("ResponseBody is null.");
                            listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                        listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
                    }
                }


            });
        } catch (Exception e) {
            LogUtil.e(e);
            listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
        }
    }

    /**
     * 切换已记录数据库邮箱账号
     *
     * @param accountName
     * @param listener
     */
    public void emailSwitchWithOutLogin(final Context context, final String accountName, final RequestListener listener) {

        // Switches locally to an account saved earlier in CYISDKDBHelper, looked up by
        // accountName, without any HTTP request. The listener is called synchronously. The saved
        // ids are written through SPUtils first; then the outgoing account is saved if
        // email-bound; only then is the static current account replaced.
        LogUtil.d("AccountHelper emailSwitch:onStart");

        // The connectivity check still runs first, so an offline device gets ERR_CD_NET_WORK even
        // though no request follows.
        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(ReturnCodeConstants.ERR_CD_NET_WORK, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }

        try {
            // If queryData yields null, the first getter below throws and nothing is written; the
            // listener gets ERR_CD_UNKNOWN.
            ISDK_AccountInfo savedAccountInfo = CYISDKDBHelper.getInstance(context).queryData(accountName);

            //构建返回值
            JSONObject result = new JSONObject();
            result.put("cyid", savedAccountInfo.getCyId());
            result.put("cysid", savedAccountInfo.getCySid());

            // SPUtils is updated before the isBindEmail check. If isdk_accountInfo is null, that
            // check throws afterwards. SPUtils is then left on the saved account while the static
            // field stays null, and the listener reports ERR_CD_UNKNOWN.
            SPUtils.setCYIDSP(context, savedAccountInfo.getCyId());
            SPUtils.setCYSIDSP(context, savedAccountInfo.getCySid());

            LogUtil.d("onSuccess:result:" + result.toString());
            LogUtil.d("AccountManager.isdk_accountInfo:" + AccountManager.isdk_accountInfo);

            // 当前账号绑定了邮箱才存入数据库
            if (AccountManager.isdk_accountInfo.isBindEmail()) {
                // Saving the outgoing account means a later call can switch back to it by name.
                CYISDKDBHelper.getInstance(context).add(AccountManager.isdk_accountInfo);
            }
            // 保存切换用户信息
            AccountManager.isdk_accountInfo = savedAccountInfo;

            // The payload has the same {"cyid","cysid"} shape as the networked switch methods, so
            // callers can treat both alike.
            listener.onSuccess(0, result.toString());
        } catch (Exception e) {
            LogUtil.e(e);
            listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
        }
    }

    /**
     * Fetches the current account's binding information from /V3/get/bindInfo, sending only its
     * cyid. The raw body is handed to the listener unparsed. A reply with a non-zero code
     * therefore still arrives through onSuccess, and interpreting it is left to the caller.
     */
    public void getBindInfo(final Context context, final RequestListener listener) {

        LogUtil.d("BaseHelper getBindInfo:onStart");

        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(ReturnCodeConstants.ERR_CD_NET_WORK, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }

        try {
            Map<String, String> params = new HashMap<>();
            // A null isdk_accountInfo makes this throw, and the outer catch reports ERR_CD_UNKNOWN
            // without a request.
            params.put("cyid", AccountManager.isdk_accountInfo.getCyId());

            String url = AppInfoUtil.getUrlUser()+ "/V3/get/bindInfo";

            HttpUtil.postNewAccount(context, url, params, new AsyncHttpResponseHandler(){

                @Override
                public void onStart() {
                    LogUtil.d("BaseHelper getDeviceID get:onStart");
                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                    LogUtil.d("AccountHelper getBindInfo get:onSuccess");

                    try {

                        if (responseBody != null) {
                            String content = new String(responseBody);
                            LogUtil.d("onSuccess:content:" + content);

                            // There is no JSON check here: whatever text the server returns is the
                            // success payload.
                            listener.onSuccess(0, content);

                        } else {
                            LogUtil.d("ResponseBody is null.");
                            listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                        }

                    } catch (Exception e) {
                        LogUtil.e(e);
                        listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {

                    LogUtil.d("AccountHelper getBindInfo post:onFailure");

                    if (responseBody != null) {
                        String content = new String(responseBody);

                        onFailed(context, i, content, listener);

                    } else {
                        LogUtil.d("ResponseBody is null.");
                        listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.e(e);
            listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
        }
    }

    /**
     * Asks /V3/get/loginType which login methods are offered and folds the answer into
     * AccountManager's loginType bit mask, saving it through SPUtils. On the success path the
     * listener is not called; it hears only about a missing network, a null body, an HTTP failure
     * or an exception.
     */
    public void getLoginType(final Context context, final RequestListener<String> listener) {

        LogUtil.d("AccountHelper getLoginType ");

        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(ReturnCodeConstants.ERR_CD_NET_WORK, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }

        try {

            Map<String, String> params = new HashMap<>();
            // Both values are fixed literal strings sent on every call.
            params.put("system", "android");
            params.put("expand", "test");

            // Uses the same user-service base URL as the other /V3 calls.
            String url = AppInfoUtil.getUrlUser()+ "/V3/get/loginType";

            HttpUtil.postNewAccount(context, url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {

                    LogUtil.d("AccountHelper getLoginType post:onFailure");

                    if (responseBody != null) {

                        String content = new String(responseBody);
                        onFailed(context, i, content, listener);

                    } else {
                        LogUtil.d("ResponseBody is null.");
                        listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                    }
                }

                @Override
                public void onStart() {
                    LogUtil.d("AccountHelper getLoginType post:onStart");
                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                    LogUtil.d("AccountHelper getLoginType post:onSuccess");

                    try {

                        if (responseBody != null) {
                            String content = new String(responseBody);
                            LogUtil.d("onSuccess:content:" + content);
                            JSONObject jo = new JSONObject(content);

                            String logContent;

                            // A reply whose info is missing or not an array makes getJSONArray
                            // throw, which the catch reports to the listener as ERR_CD_UNKNOWN.
                            if (jo.getJSONArray("info") != null) {
                                JSONArray jsonArray = jo.getJSONArray("info");
                                // Each recognised name ORs one bit into loginType; unknown names
                                // leave it unchanged, and bits already set are never cleared.
                                // Example: starting from 0, info ["guest","google"] gives 0|4 = 4,
                                // then 4|2 = 6. The mask is saved after every element, so the
                                // stored value ends as the one after the last element. An empty
                                // array neither changes nor saves it.
                                for (int count = 0; count < jsonArray.length(); count++) {
                                    // 按登录方式设置对应的位
                                    if ("guest".equals(jsonArray.getString(count))) {
                                        AccountManager.getInstance().loginType = AccountManager.getInstance().loginType | 4;
                                    } else if ("facebook".equals(jsonArray.getString(count))) {
                                        AccountManager.getInstance().loginType = AccountManager.getInstance().loginType | 1;
                                    } else if ("google".equals(jsonArray.getString(count))) {
                                        AccountManager.getInstance().loginType = AccountManager.getInstance().loginType | 2;
                                    } else if ("jianguo".equals(jsonArray.getString(count))) {
                                        AccountManager.getInstance().loginType = AccountManager.getInstance().loginType | 8;
                                    }
                                    //保存
                                    SPUtils.setLoginType(context, AccountManager.getInstance().loginType);
                                }

                                // Logs the whole info array as received, including any names that
                                // set no bit.
                                logContent = "AccountHelper getLoginType post:onSuccess: " + jo.getJSONArray("info");
                            } else {
                                logContent = "AccountHelper getLoginType error:" + jo.getString("code");
                            }

                            LogUtil.d(logContent);

                        } else {
                            LogUtil.d("ResponseBody is null.");
                            listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                        }

                    } catch (Exception e) {
                        LogUtil.e(e);
                        listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
                    }
                }

            });
        } catch (Exception e) {
            LogUtil.e(e);
            listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
        }
    }

    /**
     * Looks up the third-party openid bound to a user on one platform. It posts the token as JSON
     * to the account service's GET_OPENID URL along with the channel id. On status 0 it checks
     * that the returned oid equals uid, then scans bind_info for entries whose platform matches
     * the requested one ("facebook" or "googleplus"). The outcome goes to an ISDKCallback:
     * onSuccess with the open_oid, or onError with an ISDKException. No network check is made
     * first.
     */
    public void getOpenId(final Context context, final String uid, String token, final String platform, final ISDKCallback<String> callback) {

        // This and regist and unbind use the account-service base URL with a URLConstants path,
        // not the user-service base used by the /V3 calls.
        String requestUrl = AppInfoUtil.getUrlAccount() + URLConstants.GET_OPENID;

        JSONObject data = new JSONObject();
        try {
            data.put("token", token);
            // HttpUtil.post takes the channel id and a JSON body, unlike the string map passed to
            // postNewAccount.
            HttpUtil.post(context, requestUrl, AppInfoUtil.getChannelID(), data, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int i, Header[] headers, byte[] responseBody) {

                    if (responseBody != null) {

                        String content = new String(responseBody);
                        LogUtil.d("onSuccess:content:" + content);

                        try {

                            JSONObject jsonObject = new JSONObject(content);

                            // getInt reads status; org.json also accepts a numeric string here.
                            if (jsonObject.getInt("status") == 0) {

                                JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                                String resultUid = dataJsonObject.getString("oid");
                                String fbOpenId = null;
                                String gpOpenId = null;

                                // The token must belong to uid. A different oid is reported as
                                // ERR_CD_GETOPENIDERROR with a mismatch message.
                                if (uid.equals(resultUid)) {

                                    JSONArray bindinfoList = dataJsonObject.getJSONArray("bind_info");

                                    // Only entries for the requested platform are recorded, and
                                    // the loop does not stop at a match, so with several entries
                                    // for one platform the last open_oid wins. Example: platform
                                    // "facebook" and bind_info
                                    // [{facebook,"A"},{googleplus,"B"},{facebook,"C"}] gives "C".
                                    for (int index = 0; index < bindinfoList.length(); index++) {

                                        if ("facebook".equals(((JSONObject) bindinfoList.get(index)).getString("platform")) && "facebook".equals(platform)) {
                                            fbOpenId = ((JSONObject) bindinfoList.get(index)).getString("open_oid");
                                            // Skips the googleplus test for an entry already
                                            // matched as facebook; both tests cannot pass for one
                                            // entry anyway, because platform has a single value.
                                            continue;
                                        }

                                        if ("googleplus".equals(((JSONObject) bindinfoList.get(index)).getString("platform")) && "googleplus".equals(platform)) {
                                            gpOpenId = ((JSONObject) bindinfoList.get(index)).getString("open_oid");
                                        }
                                    }

                                    // Any other platform string, or no matching entry, ends in
                                    // ERR_CD_BINDINFONULL.
                                    if ("facebook".equals(platform) && fbOpenId != null) {

                                        callback.onSuccess(fbOpenId);

                                    } else if ("googleplus".equals(platform) && gpOpenId != null) {

                                        callback.onSuccess(gpOpenId);

                                    } else {

                                        callback.onError(new ISDKException(ReturnCodeConstants.ERR_CD_BINDINFONULL, " bindinfo is null"));
                                    }
                                } else {

                                    callback.onError(new ISDKException(ReturnCodeConstants.ERR_CD_GETOPENIDERROR, "The token and uid is not match"));
                                }

                            } else {

                                callback.onError(new ISDKException(ReturnCodeConstants.ERR_CD_GETOPENIDERROR, "get OpenId error"));
                            }

                        } catch (JSONException e) {
                            // Only JSONException is caught inside this handler, covering missing
                            // keys and a malformed body; it becomes ERR_CD_GETOPENIDERROR.
                            LogUtil.d("getOpenID : get bindinfo exception: " + e.toString());
                            callback.onError(new ISDKException(ReturnCodeConstants.ERR_CD_GETOPENIDERROR, "get bindinfo exception"));
                        }

                    } else {

                        // A null body on success is reported with the same error code as the other
                        // lookup failures.
                        callback.onError(new ISDKException(ReturnCodeConstants.ERR_CD_GETOPENIDERROR, "get AccountInfo error"));
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {

                    // On HTTP failure, the body or the Throwable is only logged. The callback gets
                    // a generic ERR_CD_GETOPENIDERROR, not the onFailed override used by the
                    // listener-based methods.
                    if (responseBody != null) {

                        LogUtil.e(new String(responseBody));

                    } else {
                        LogUtil.e(error);
                    }

                    callback.onError(new ISDKException(ReturnCodeConstants.ERR_CD_GETOPENIDERROR, "get OpenId error"));
                }

            });
        } catch (JSONException e) {
            // A JSONException while building the body or posting is reported through the callback
            // as ERR_CD_GETOPENIDERROR. Other exceptions are not caught here.
            LogUtil.d("get AccountInfo exception:" + e.toString());
            callback.onError(new ISDKException(ReturnCodeConstants.ERR_CD_GETOPENIDERROR, "get AccountInfo error"));
        }
    }

    /**
     * Fetches a text for typeStr from /V3/get/ppmsg, with a language and a platform tag derived
     * from AccountManager's logoType. On code 0 the listener receives the reply's msg string;
     * other codes map to the localized error text.
     */
    public void getXieyi(final Context context, final String typeStr, String language, final RequestListener listener) {

        LogUtil.d("AccountHelper getXieyi:onStart");

        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(ReturnCodeConstants.ERR_CD_NET_WORK, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }

        try {

            Map<String, String> params = new HashMap<>();
            // 未指定语言时使用手机语言
            String sysLanguage = SystemUtils.getDeviceLanguage();

            // A non-empty language argument wins. Otherwise the device language is used, and "en"
            // only when that is null. Example: language "" and device "fr" sends lag=fr; language
            // null and device null sends lag=en.
            if (StringUtils.isEmpty(language)) {
                if (sysLanguage != null) {
                    params.put("lag", sysLanguage);
                } else {
                    language = "en";
                    params.put("lag", language);
                }
            } else {
                params.put("lag", language);
            }
            // 平台参数
            if (AccountManager.getInstance().logoType.equals(AccountManager.LogoType.Cyou)) {
                // Each of the three named LogoType values maps to its own lower-case platform
                // string, and any other value falls back to the same string as the first. A null
                // logoType throws on equals and is reported as ERR_CD_UNKNOWN.
                params.put("platform", "cyou");
            } else if (AccountManager.getInstance().logoType.equals(AccountManager.LogoType.GameBox)) {
                params.put("platform", "gamebox");
            } else if (AccountManager.getInstance().logoType.equals(AccountManager.LogoType.GameNuts)) {
                params.put("platform", "gamenuts");
            } else {
                params.put("platform", "cyou");
            }

            // typeStr is sent unchecked; a null value is stored in the map as is.
            params.put("type", typeStr);

            String url = AppInfoUtil.getUrlUser() + "/V3/get/ppmsg";

            HttpUtil.postNewAccount(context, url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    LogUtil.d("AccountHelper getXieyi get:onStart");
                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                    LogUtil.d("AccountHelper getXieyi get:onSuccess");

                    try {

                        if (responseBody != null) {
                            String content = new String(responseBody);
                            LogUtil.d("onSuccess:content:" + content);

                            JSONObject jo = new JSONObject(content);

                            // Here the code is read with getInt, while the error branch reads it
                            // again as a string for parseInt and the resource name.
                            if (jo.getInt("code") == 0) {

                                // The success payload is the server's msg text, not a JSON object.
                                listener.onSuccess(0, jo.getString("msg"));

                            } else {

                                listener.onFailed(Integer.parseInt(jo.getString("code")), context.getString(ResourcesUtil.getString("isdk_errormessage_" + jo.getString("code"))));

                            }
                        } else {
                            LogUtil.d("ResponseBody is null.");
                            listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                        listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtil.d("AccountHelper getXieyi post:onFailure");

                    if (responseBody != null) {

                        String content = new String(responseBody);

                        onFailed(context, i, content, listener);

                    } else {

                        LogUtil.d("ResponseBody is null.");
                        listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));

                    }
                }

            });
        } catch (Exception e) {
            LogUtil.e(e);
            listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
        }
    }

    /**
     * Signs in with a third-party openid through /V3/login/openid, always sending version=v3 and
     * no cyid. On code 0 a new current account is built from the reply's cyid and cysid and stored
     * through SPUtils. The listener receives the reply's info object as JSON text; the result
     * object built alongside is only logged.
     */
    public void login(final Context context, final Bundle postDataParams, final RequestListener<String> listener) {

        try {

            Map<String, String> params = new HashMap<>();
            // The bundle keys match bind's apart from cyid, which login does not send.
            params.put("nick", postDataParams.getString("loginname"));
            params.put("type", postDataParams.getString("type"));
            params.put("openid", postDataParams.getString("openid"));
            params.put("device", SystemUtils.getDeviceId(context));
            params.put("ip", NetWorkUtil.getLocalIpAddress(context));
            params.put("version", "v3");

            String url = AppInfoUtil.getUrlUser() + "/V3/login/openid";

            HttpUtil.postNewAccount(context, url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    LogUtil.d("BaseHelper loginWidthFacebook post:onStart");
                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                    LogUtil.d("GooglePayHelper loginWidthFacebook post:onSuccess");

                    try {
                        if (responseBody != null) {
                            String content = new String(responseBody);
                            LogUtil.d("onSuccess:content:" + content);

                            JSONObject jo = new JSONObject(content);

                            if (jo.getString("code").equals("0")) {

                                JSONObject info = new JSONObject(jo.getString("info"));
                                ISDK_AccountInfo accountInfo = new ISDK_AccountInfo();
                                accountInfo.setCyId(info.getString("cyid"));
                                accountInfo.setCySid(info.getString("cysid"));
                                // Replacing the static field drops any email name or bind flag
                                // from the previous account, as in change.
                                AccountManager.isdk_accountInfo = accountInfo;

                                LogUtil.d("onSuccess:accountInfo:" + accountInfo.toString());

                                JSONObject result = new JSONObject();
                                result.put("cyid", accountInfo.getCyId());
                                result.put("cysid", accountInfo.getCySid());
                                // In the logged result, oid is the cyid, not the openid as in
                                // bind.
                                result.put("oid", accountInfo.getCyId());
                                result.put("name", postDataParams.getString("loginname"));

                                SPUtils.setCYIDSP(context, accountInfo.getCyId());
                                SPUtils.setCYSIDSP(context, accountInfo.getCySid());

                                LogUtil.d("onSuccess:result:" + result.toString());

                                // The listener payload is info serialised again, so it carries
                                // every field the server put in info, not just cyid and cysid.
                                listener.onSuccess(0, info.toString());

                            } else {

                                listener.onFailed(Integer.parseInt(jo.getString("code")), context.getString(ResourcesUtil.getString("isdk_errormessage_" + jo.getString("code"))));

                            }

                        } else {
                            LogUtil.d("ResponseBody is null.");
                            listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                        listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {

                    LogUtil.d("BaseHelper getDeviceID post:onFailure");

                    if (responseBody != null) {

                        String content = new String(responseBody);
                        onFailed(context, i, content, listener);

                    } else {

                        LogUtil.d("ResponseBody is null.");
                        listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));

                    }
                }
            });

        } catch (Exception e) {
            LogUtil.e(e);
            listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
        }
    }

    /**
     * Overrides BaseHelper's handler for HTTP failures that carry a body. The listener gets
     * ERR_CD_SERVER with the raw body text as its message, so the server's error text reaches the
     * caller unchanged. If the listener throws, it is called again with ERR_CD_UNKNOWN.
     */
    @Override
    public void onFailed(Context context, int statusCode, String content, RequestListener<?> listener) {

        LogUtil.d("onFailure:content:" + content);

        try {
            listener.onFailed(ReturnCodeConstants.ERR_CD_SERVER, content);

        } catch (Exception e) {
            LogUtil.e(e);
            listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
        }
    }

    /**
     * Creates an account for this device by posting device_id as JSON to the account service's
     * REGIST_USER URL with the channel id. Gson maps the reply onto ISDKAccountEntity; status 0
     * yields {"token","uid"}, where uid is the entity's cnmaster value. It does not touch
     * isdk_accountInfo or SPUtils.
     */
    public void regist(final Context context, final RequestListener<String> listener) {
        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(ReturnCodeConstants.ERR_CD_NET_WORK, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }

        try {

            JSONObject data = new JSONObject();
            String deviceId = SystemUtils.getDeviceId(context);

            // A null or empty device id fails synchronously with ERR_CD_UNKNOWN before any request
            // is made.
            if (deviceId == null || deviceId.isEmpty()) {
                LogUtil.d("AccountHelper regiset user get deviceid error!");
                listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                return;
            }

            data.put("device_id", deviceId);
            String requestUrl = AppInfoUtil.getUrlAccount() + URLConstants.REGIST_USER;
            // Same transport as getOpenId and unbind: a JSON body plus the channel id through
            // HttpUtil.post.
            HttpUtil.post(context, requestUrl, AppInfoUtil.getChannelID(), data, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    LogUtil.d("AccountHelper regist post:onStart");
                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                    LogUtil.d("AccountHelper regist post:onSuccess");

                    try {
                        if (responseBody != null) {
                            String content = new String(responseBody);
                            LogUtil.d("onSuccess:content:" + content);

                            Gson gson = new Gson();
                            Type type = new TypeToken<ISDKAccountEntity>() {
                            }.getType();

                            // Gson returns null for an empty body, which makes the status check
                            // throw. That case and malformed JSON both end in the catch as
                            // ERR_CD_UNKNOWN.
                            ISDKAccountEntity entity = gson.fromJson(content, type);

                            JSONObject info = new JSONObject();

                            if (entity.getStatus() == 0) {
                                info.put("token", entity.getToken());
                                // The uid key in the payload holds the entity's cnmaster value.
                                info.put("uid", entity.getCnmaster());

                                listener.onSuccess(0, info.toString());

                            } else {
                                // A non-zero status is not passed through; every such reply
                                // becomes the generic unknown error.
                                listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));

                            }
                        } else {

                            LogUtil.d("ResponseBody is null.");
                            listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));

                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                        listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtil.d("AccountHelper regist post:onFailure");

                    if (responseBody != null) {
                        String content = new String(responseBody);
                        onFailed(context, i, content, listener);
                    } else {

                        LogUtil.d("ResponseBody is null.");
                        listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                    }
                }
            });

        } catch (Exception e) {
            LogUtil.e(e);
            listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
        }
    }

    /**
     * Resets an email account's password with a verification code through
     * /V3/update/emailpwdNobinding. No current account is needed and no local state changes.
     * Success yields the isdk_setPassword_success text from ResourcesUtil.getMessage.
     */
    public void setPassWordEmail(final Context context, final JSONObject postDataParams, final RequestListener listener) {
        LogUtil.d("AccountHelper emailSwitch:onStart");
        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(ReturnCodeConstants.ERR_CD_NET_WORK, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }

        try {

            Map<String, String> params = new HashMap<>();
            params.put("email", postDataParams.getString("email"));
            params.put("verifycode", postDataParams.getString("verifycode"));
            // Key rename: the caller's JSON "password" becomes the request's "newPassword".
            params.put("newPassword", postDataParams.getString("password"));
            params.put("device", SystemUtils.getDeviceId(context));
            params.put("ip", NetWorkUtil.getLocalIpAddress(context));

            // Uses the user-service base URL, like the other email calls.
            String url = AppInfoUtil.getUrlUser() + "/V3/update/emailpwdNobinding";

            HttpUtil.postNewAccount(context, url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    LogUtil.d("AccountHelper setPassword post:onStart");
                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                    LogUtil.d("AccountHelper setPassword get:onSuccess");
                    try {

                        if (responseBody != null) {
                            String content = new String(responseBody);
                            LogUtil.d("onSuccess:content:" + content);

                            JSONObject jo = new JSONObject(content);

                            if (jo.getString("code").equals("0")) {
                                // The success text comes from ResourcesUtil.getMessage, while the
                                // errors go through context.getString as in the other methods.
                                listener.onSuccess(0, ResourcesUtil.getMessage("isdk_setPassword_success"));
                            } else {

                                listener.onFailed(Integer.parseInt(jo.getString("code")), context.getString(ResourcesUtil.getString("isdk_errormessage_" + jo.getString("code"))));

                            }
                        } else {
                            LogUtil.d("ResponseBody is null.");
                            listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                        listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtil.d("AccountHelper setPassword post:onFailure");

                    if (responseBody != null) {

                        String content = new String(responseBody);
                        onFailed(context, i, content, listener);

                    } else {

                        LogUtil.d("ResponseBody is null.");
                        listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));

                    }
                }


            });
        } catch (Exception e) {
            LogUtil.e(e);
            listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
        }
    }

    /**
     * Removes a platform binding by posting device_id, platform, open_oid and user_id as JSON to
     * the account service's UNBIND_USER URL. There is no connectivity check before posting. Gson
     * maps the reply onto ISDKAccountEntity: status 0 passes the entity's message to the listener,
     * and any other status gives the generic unknown error. Local account state is not changed.
     */
    public void unbind(final Context context, final Bundle postDataParams, final RequestListener<String> listener) {

        try {

            JSONObject data = new JSONObject();
            data.put("device_id", SystemUtils.getDeviceId(context));
            // The bundle keys here differ from bind's. A missing key gives null, and on Android
            // JSONObject.put with a null value leaves that key out of the body.
            data.put("platform", postDataParams.getString("platform"));
            data.put("open_oid", postDataParams.getString("open_oid"));
            data.put("user_id", postDataParams.getString("user_id"));
            // Posts to the account-service base, like regist and getOpenId, not to the /V3
            // user-service paths that bind uses.
            String requestUrl = AppInfoUtil.getUrlAccount() + URLConstants.UNBIND_USER;
            HttpUtil.post(context, requestUrl, AppInfoUtil.getChannelID(), data, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    LogUtil.d("BaseHelper unbindWidthFacebook post:onStart");
                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                    LogUtil.d("GooglePayHelper bindWidthFacebook post:onSuccess");

                    try {

                        if (responseBody != null) {
                            String content = new String(responseBody);
                            LogUtil.d("onSuccess:content:" + content);

                            JSONObject info = new JSONObject(content);
                            Gson gson = new Gson();
                            Type type = new TypeToken<ISDKAccountEntity>() {
                            }.getType();
                            ISDKAccountEntity entity = gson.fromJson(content, type);

                            if (entity.getStatus() == 0) {

                                // The success payload is the entity's message text, not a JSON
                                // object.
                                listener.onSuccess(0, entity.getMessage());

                            } else {
                                // Every non-zero status collapses into the same generic unknown
                                // error, as in regist.
                                listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));

                            }
                        } else {
                            LogUtil.d("ResponseBody is null.");
                            listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));

                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                        listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtil.d("BaseHelper getDeviceID post:onFailure");

                    if (responseBody != null) {

                        String content = new String(responseBody);
                        onFailed(context, i, content, listener);

                    } else {

                        LogUtil.d("ResponseBody is null.");
                        listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));

                    }
                }


            });

        } catch (Exception e) {
            LogUtil.e(e);
            listener.onFailed(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage());
        }
    }
}
