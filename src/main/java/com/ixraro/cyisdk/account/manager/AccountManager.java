/*
 * Provides the account front end of the SDK: stored sessions, email accounts, take-over codes,
 * Facebook and Google sign-in, binding and unbinding, social sharing and Google game services.
 * Most public methods start a new Thread and delegate to a helper singleton (AccountHelper,
 * TakeOverCodeHelper, FacebookHelper, GooglePlusHelper, GuestHelper or TwitterHelper). They adapt
 * the helper's RequestListener into an ISDKCallback, wrapping each failure as
 * ISDKException(status, error). The cyid and cysid kept in SPUtils decide whether a session
 * exists; several paths copy them into the static isdk_accountInfo, which the bind flows later
 * read. Third-party flows sign out, sign in, parse the profile with Gson, then send its id and
 * name with a type code to AccountHelper.
 */
package com.ixraro.cyisdk.account.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixraro.cyisdk.account.constant.AccountConstants;
import com.ixraro.cyisdk.account.constant.PlatformConstants;
import com.ixraro.cyisdk.account.entity.FacebookAccountEntity;
import com.ixraro.cyisdk.account.entity.FacebookInviteEntity;
import com.ixraro.cyisdk.account.entity.GooglePlusAccountEntity;
import com.ixraro.cyisdk.account.helper.AccountHelper;
import com.ixraro.cyisdk.account.helper.FacebookHelper;
import com.ixraro.cyisdk.account.helper.GooglePlusHelper;
import com.ixraro.cyisdk.account.helper.GuestHelper;
import com.ixraro.cyisdk.account.helper.TakeOverCodeHelper;
import com.ixraro.cyisdk.account.helper.TwitterHelper;
import com.ixraro.cyisdk.account.ui_manager.model.ISDKThird;
import com.ixraro.cyisdk.account.ui_manager.model.ISDK_AccountInfo;
import com.ixraro.cyisdk.account.ui_manager.ui.BaseDialog;
import com.ixraro.cyisdk.account.ui_manager.ui.EmailLoginDialog;
import com.ixraro.cyisdk.account.ui_manager.ui.EmailSwitchHistoryDialog;
import com.ixraro.cyisdk.account.ui_manager.ui.LoginDialog;
import com.ixraro.cyisdk.account.ui_manager.ui.XieyiDialog;
import com.ixraro.cyisdk.account.ui_manager.util.NewAccountCallback;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.constant.ReturnCodeConstants;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.ixraro.cyisdk.core.listener.RequestListener;
import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.core.utils.CheckUtil;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;
import com.ixraro.cyisdk.core.utils.SPUtils;
import com.ixraro.cyisdk.core.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:账户管理类
 */
public class AccountManager {

    /**
     * Created eagerly when the class loads, so getInstance hands back this object; the private
     * constructor keeps other classes from making a second one.
     */
    private static AccountManager instance = new AccountManager();
    /**
     * Static, so every caller shares one current account record. autoLogin, login_Third and the
     * stored-session branch of getDeviceId replace it with the saved cyid and cysid; cleanToken
     * swaps in an empty one. bindWithFacebook and bindWithGooglePlus read its cyid into their bind
     * requests, so a session must have been loaded first for that value to be set.
     */
    public static ISDK_AccountInfo isdk_accountInfo = new ISDK_AccountInfo();
    public int loginType = 0;
    public boolean userAgreementTipHidden = false;
    /**
     * Starts as GameNuts until setLogoType replaces it.
     */
    public LogoType logoType = LogoType.GameNuts;

    /**
     * Chooses which agreement showUserAgreementView opens; the two values map to the dialog codes
     * "tos" and "pp".
     */
    public enum CYISDKAccountUserAgreementType {
        CYISDKAccountUserAgreementTypeTermsOfService,
        CYISDKAccountUserAgreementTypePrivacyPolicy
    }

    /**
     * Stores the value as given with no check, so null replaces the GameNuts default as well.
     */
    public void setLogoType(LogoType logoType) {
        this.logoType = logoType;
    }

    /**
     * Selects the branch in customLoginWithType: Facebook and Google go to ISDKThird, Guest falls
     * to the default branch, and Email has a branch of its own that does nothing.
     */
    public enum LoginType {
        Guest,
        Facebook,
        Google,
        Email
    }

    public enum LogoType {
        GameBox,
        GameNuts,
        Cyou
    }

    /**
     * Returns the shared instance. Because the field is set at class load, the null tests find it
     * already present and the synchronized block is not entered.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();

                }
            }
        }
        return instance;
    }

    private AccountManager() {
    }

    /**
     * 显示协议页面
     */
    public static void showUserAgreementView(Context context, CYISDKAccountUserAgreementType type, String language) {
        // Terms of service maps to the code "tos". Every other value falls to "pp", including
        // null, because both == tests fail for it, so the privacy policy is the default. The
        // dialog is given no callback, so the caller learns nothing about how it closed.
        if (type == CYISDKAccountUserAgreementType.CYISDKAccountUserAgreementTypeTermsOfService) {
            new XieyiDialog(context, "tos", language, null);
        } else if (type == CYISDKAccountUserAgreementType.CYISDKAccountUserAgreementTypePrivacyPolicy) {
            new XieyiDialog(context, "pp", language, null);
        } else {
            new XieyiDialog(context, "pp", language, null);
        }

    }

    /**
     * 绑定邮箱信息
     *
     * @param context
     * @param callback
     */

    public void EmailBind_Third(Context context, final ISDKCallback<String> callback) {
        // Opens the email dialog in EMAIL_BIND mode and filters its result: only text that parses
        // as a JSON object reaches callback.onSuccess, unchanged, while dialog errors pass through
        // as they are.
        new EmailLoginDialog(context, null, BaseDialog.DialogTypeEnum.EMAIL_BIND, new ISDKCallback<String>() {
            @Override
            public void onError(ISDKException exception) {
                callback.onError(exception);
            }

            @Override
            public void onSuccess(String paramString) {
                try {
                    LogUtil.d("EmailBind_Third:" + paramString);
                    // 校验返回内容是否为合法 JSON
                    new JSONObject(paramString);
                    // The parsed object is discarded; the caller gets the original string, not a
                    // re-serialised one.
                    callback.onSuccess(paramString);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure becomes ERR_CD_UNKNOWN carrying the parser's message, so the
                    // caller never receives a success string that is not JSON.
                    callback.onError(new ISDKException(ReturnCodeConstants.ERR_CD_UNKNOWN, e.getMessage()));
                }
            }
        });
    }

    /**
     * 邮箱切换
     *
     * @param context
     * @param callback
     */

    public void EmailSwitch_Third(Context context, ISDKCallback<String> callback) {
        // The whole switch is delegated to LoginDialog, which calls back itself; this method
        // returns as soon as the dialog is constructed.
        new LoginDialog(context, null, callback);

    }

    public void FBBind_Third() {
    }

    public void GoogleBind_Third() {
    }

    /***
     * 点击游戏底座个人中心
     */
    public void accountCenter(final Context context, final ISDKCallback<String> callback) {
        LogUtil.d(" AccountManager accountCenter ");
    }

    /**
     * 获取游戏内唯一身份
     *
     * @param context  上下文
     * @param callback cysid
     */
    public void getCYSID(Context context, final ISDKCallback<String> callback) {
        LogUtil.d(" AccountManager getCYSID ");
        // The result is whatever getDeviceId delivers: either the locally built cyid/cysid JSON or
        // the GuestHelper response, or its error.
        getDeviceId(context, new ISDKCallback<String>() {
            @Override
            public void onError(ISDKException exception) {
                callback.onError(exception);
            }

            @Override
            public void onSuccess(String cysid) {
                LogUtil.d(" AccountManager getCYSID success.");
                // The string is passed on unchanged, so getCYSID and getDeviceId callers see
                // identical text.
                callback.onSuccess(cysid);
            }
        });
    }

    /**
     * 通过邮箱切换帐号刷新个人中心信息
     *
     * @param context  上下文
     * @param callback 帐号信息
     */
    public void switchAccountWithEmail(final Context context, final ISDKCallback<String> callback) {
        LogUtil.d(" AccountManager switchAccountWithEmail ");
        // The history dialog drives the switch and reports through callback directly; this method
        // makes no network call of its own.
        new EmailSwitchHistoryDialog(context, null, callback);
    }

    public void switchAccountWithFacebook(final Context context, final ISDKCallback<String> callback) {
        // Runs on a new thread and returns at once. loginWithFacebook starts a further thread, so
        // the End log below is written before the login result arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);

                LogUtil.d("AccountManager switchAccountWithFacebook:Start");
                logoutWithFacebook(context, false);
                // useNativeLogin is true here; the logout just above runs synchronously on this
                // thread, so the sign-out call has returned before the login thread is started.
                loginWithFacebook(context, true, new ISDKCallback<String>() {

                    @Override
                    public void onError(ISDKException exception) {
                        callback.onError(exception);
                    }

                    @Override
                    public void onSuccess(String paramString) {
                        Gson gson = new Gson();
                        // Gson maps the login JSON onto FacebookAccountEntity; only getId and
                        // getName are used afterwards.
                        FacebookAccountEntity account = gson.fromJson(paramString,
                                new TypeToken<FacebookAccountEntity>() {
                                }.getType());

                        Bundle bundle = new Bundle();
                        // Type "5" is the code every Facebook request in this class sends, with
                        // the profile id as openid and the name as loginname. Here the keys go to
                        // AccountHelper.change; loginWithFacebookThird sends the same three keys
                        // to login, and bindWithFacebook adds cyid and sends them to bind.
                        bundle.putString("type", "5");
                        bundle.putString("loginname", account.getName());
                        bundle.putString("openid", account.getId());
                        AccountHelper.getInstance().change(context, bundle, new RequestListener<String>() {

                            @Override
                            public void onFailed(int status, String error) {
                                ISDKException exception = new ISDKException(status, error);
                                callback.onError(exception);
                            }

                            @Override
                            public void onSuccess(int status, String response) {
                                // Only the server response from change reaches the caller; the
                                // Facebook profile JSON is not returned.
                                callback.onSuccess(response);
                            }
                        });

                    }
                });
                LogUtil.d("AccountManager switchAccountWithFacebook:End");
            }
        }).start();

    }

    public void switchAccountWithGooglePlus(final Context context, final ISDKCallback<String> callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                CheckUtil.checkInit(context);
                LogUtil.d("AccountManager switchAccount:Start");
                // As in the Facebook switch, a logout comes first, so the chooser opens instead
                // of the cached account being reused. isBind is false. The change bundle below
                // carries no "platform" key, while the Google login and bind bundles do.
                logoutWithGooglePlus(context, false);
                loginWithGooglePlus(context, false, new ISDKCallback<String>() {

                    @Override
                    public void onError(ISDKException exception) {
                        callback.onError(exception);
                    }

                    @Override
                    public void onSuccess(String paramString) {
                        Gson gson = new Gson();
                        GooglePlusAccountEntity account = gson.fromJson(paramString,
                                new TypeToken<GooglePlusAccountEntity>() {

                                }.getType());
                        Bundle bundle = new Bundle();
                        // Type "6" goes with every Google request here; apart from that code, the
                        // keys match the Facebook switch bundle.
                        bundle.putString("type", "6");
                        bundle.putString("loginname", account.getName());
                        bundle.putString("openid", account.getId());
                        AccountHelper.getInstance().change(context, bundle, new RequestListener<String>() {

                            @Override
                            public void onFailed(int status, String error) {
                                ISDKException exception = new ISDKException(status, error);
                                callback.onError(exception);
                            }

                            @Override
                            public void onSuccess(int status, String response) {
                                // As in the Facebook switch, the Google profile is not returned,
                                // only the change response.
                                callback.onSuccess(response);
                            }
                        });
                    }
                });
                LogUtil.d("AccountManager switchAccount:End");
            }
        }).start();
    }

    /**
     * @param context  上下文
     * @param loginId  Email
     * @param callback email.
     */
    public void emailSwitchWithOutLogin(final Context context, final String loginId, final ISDKCallback<String> callback) {
        // Every email operation below has one shape. A new thread calls the matching AccountHelper
        // method, and failures become ISDKException(status, error). The untyped response object is
        // turned into text with toString before it reaches callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("AccountManager emailSwitchWithOutLogin");

                // loginId is passed straight through; no check for an empty or malformed address
                // is made at this layer.
                AccountHelper.getInstance().emailSwitchWithOutLogin(context, loginId, new RequestListener() {

                    @Override
                    public void onFailed(int status, String error) {
                        ISDKException exception = new ISDKException(status, error);
                        callback.onError(exception);
                    }

                    @Override
                    public void onSuccess(int status, Object response) {
                        // toString is needed because the raw RequestListener delivers Object, not
                        // String.
                        callback.onSuccess(response.toString());
                    }
                });
            }
        }).start();
    }

    public void emailBind(final Context context, final JSONObject jsonObject, final ISDKCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("AccountManager emailBind");
                // The JSON body is forwarded as given; this layer adds no fields to it.
                AccountHelper.getInstance().emailBind(context, jsonObject, new RequestListener() {

                    @Override
                    public void onFailed(int status, String error) {
                        ISDKException exception = new ISDKException(status, error);
                        callback.onError(exception);
                    }

                    @Override
                    public void onSuccess(int status, Object response) {
                        callback.onSuccess(response.toString());
                    }
                });
            }
        }).start();
    }

    public void emailLogin(final Context context, final boolean isLogin, final JSONObject jsonObject, final ISDKCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("AccountManager emailLogin");
                // isLogin and the JSON body are forwarded unchanged, so any difference between the
                // login and non-login requests is decided inside AccountHelper.
                AccountHelper.getInstance().emailLogin(context, isLogin, jsonObject, new RequestListener() {

                    @Override
                    public void onFailed(int status, String error) {
                        ISDKException exception = new ISDKException(status, error);
                        callback.onError(exception);
                    }

                    @Override
                    public void onSuccess(int status, Object response) {
                        callback.onSuccess(response.toString());
                    }
                });
            }
        }).start();
    }

    /**
     * Unlike the other email calls, the NewAccountCallback receives the listener's status as well
     * as the response text, so the caller can act on the status of a successful send.
     */
    public void emailCodeSend(final Context context, final JSONObject jsonObject, final NewAccountCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("AccountManager emailCodeSend");
                AccountHelper.getInstance().emailCodeSend(context, jsonObject, new RequestListener() {

                    @Override
                    public void onFailed(int status, String error) {
                        ISDKException exception = new ISDKException(status, error);
                        callback.onError(exception);
                    }

                    @Override
                    public void onSuccess(int status, Object response) {
                        // The status passed here is the one AccountHelper reported, not a
                        // constant.
                        callback.onSuccess(status, response.toString());
                    }
                });
            }
        }).start();
    }

    public void emailSwitch(final Context context, final JSONObject jsonObject, final ISDKCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("AccountManager emailSwitch");
                // The JSON body goes through unchanged; the result is reported as text like the
                // other email calls.
                AccountHelper.getInstance().emailSwitch(context, jsonObject, new RequestListener() {

                    @Override
                    public void onFailed(int status, String error) {
                        ISDKException exception = new ISDKException(status, error);
                        callback.onError(exception);
                    }

                    @Override
                    public void onSuccess(int status, Object response) {
                        callback.onSuccess(response.toString());
                    }
                });
            }
        }).start();
    }

    public void emailRegAndBind(final Context context, final boolean isLogin, final JSONObject jsonObject, final ISDKCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("AccountManager emailRegAndBind");
                // Same thread-and-wrap pattern as emailLogin, with isLogin forwarded unchanged.
                AccountHelper.getInstance().emailRegAndBind(context, isLogin, jsonObject, new RequestListener() {

                    @Override
                    public void onFailed(int status, String error) {
                        ISDKException exception = new ISDKException(status, error);
                        callback.onError(exception);
                    }

                    @Override
                    public void onSuccess(int status, Object response) {
                        callback.onSuccess(response.toString());
                    }
                });
            }
        }).start();
    }

    public void setPassWordEmail(final Context context, final JSONObject jsonObject, final ISDKCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("AccountManager setPassWordEmail");
                // The JSON body goes to AccountHelper unchanged; success text comes from toString
                // on the response object.
                AccountHelper.getInstance().setPassWordEmail(context, jsonObject, new RequestListener() {

                    @Override
                    public void onFailed(int status, String error) {
                        ISDKException exception = new ISDKException(status, error);
                        callback.onError(exception);
                    }

                    @Override
                    public void onSuccess(int status, Object response) {
                        callback.onSuccess(response.toString());
                    }
                });
            }
        }).start();
    }

    public void getBindInfo(final Context context, final ISDKCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("AccountManager getBindInfo");
                // Needs no input besides context; the response object is converted to text before
                // it reaches callback.
                AccountHelper.getInstance().getBindInfo(context, new RequestListener() {

                    @Override
                    public void onFailed(int status, String error) {
                        ISDKException exception = new ISDKException(status, error);
                        callback.onError(exception);
                    }

                    @Override
                    public void onSuccess(int status, Object response) {
                        callback.onSuccess(response.toString());
                    }
                });
            }
        }).start();
    }

    public void getXieyi(final Context context, final String type, final String language, final ISDKCallback<String> callback) {
        // This log is written on the caller's thread before the worker starts, whereas the other
        // wrappers log inside run.
        LogUtil.d("AccountManager getXieyi");
        new Thread(new Runnable() {
            @Override
            public void run() {

                // type and language go to AccountHelper without any check at this layer.
                AccountHelper.getInstance().getXieyi(context, type, language, new RequestListener() {
                    @Override
                    public void onFailed(int status, String error) {
                        ISDKException exception = new ISDKException(status, error);
                        callback.onError(exception);
                    }

                    @Override
                    public void onSuccess(int status, Object response) {
                        callback.onSuccess(response.toString());
                    }
                });
            }
        }).start();
    }

    /**
     * Synchronous and offline: answers only from the stored cyid and cysid. If either is empty it
     * reports ERR_CD_UNKNOWN with the localized isdk_core_unknown_error text. Otherwise it
     * replaces the shared record and returns a JSON object; for example, a stored cyid 42 and
     * cysid s1 give {"cyid":"42","cysid":"s1"}.
     */
    public void autoLogin(final Context context, final ISDKCallback<String> callback) {
        if (StringUtils.isEmpty(SPUtils.getCYIDSP(context)) || StringUtils.isEmpty(SPUtils.getCYSIDSP(context))) {
            // Both values must be present; one without the other counts as no session.
            callback.onError(new ISDKException(ReturnCodeConstants.ERR_CD_UNKNOWN, context.getString(ResourcesUtil.getString("isdk_core_unknown_error"))));
        } else {
            ISDK_AccountInfo info = new ISDK_AccountInfo();
            info.setCyId(SPUtils.getCYIDSP(context));
            info.setCySid(SPUtils.getCYSIDSP(context));
            // The shared record is replaced, not updated, so any other fields held by an earlier
            // record are dropped.
            isdk_accountInfo = info;
            JSONObject jsonObject = new JSONObject();
            // put with a fixed non-null key and a string value cannot throw here; the catch exists
            // because JSONException is a checked exception.
            try {
                jsonObject.put("cyid", SPUtils.getCYIDSP(context));
                jsonObject.put("cysid", SPUtils.getCYSIDSP(context));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.onSuccess(jsonObject.toString());
        }
    }

    /**
     * Dispatches by LoginType. The Email branch only breaks, so that choice returns without
     * calling callback, and Guest is served by the default branch. A null loginType makes the
     * switch throw NullPointerException before any branch runs.
     */
    public void customLoginWithType(Context context, LoginType loginType, final ISDKCallback<String> callback) {
        switch (loginType) {
            case Facebook:
                ISDKThird.FBLogin(context, callback);
                break;
            case Google:
                ISDKThird.GoogleLogin(context, callback);
                break;
            case Email:
                break;
            default:
                ISDKThird.GuestLogin(context, callback);
                break;
        }
    }

    /**
     * 使用取回码登录
     *
     * @param context
     * @param takeOverCode
     * @param password
     * @param callback
     */
    public void LoginWithTakeOverCode(final Context context, final String takeOverCode, final String password, final ISDKCallback<String> callback) {
        // The take-over-code calls share the wrapper pattern of the email calls, but their
        // listeners are typed to String, so responses pass through without toString.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Code and password go to TakeOverCodeHelper unchanged; this layer does not check
                // them.
                TakeOverCodeHelper.getInstance().LoginWithTakeOverCode(context, takeOverCode, password, new RequestListener<String>() {

                    @Override
                    public void onFailed(int status, String error) {
                        ISDKException exception = new ISDKException(status, error);
                        callback.onError(exception);
                    }

                    @Override
                    public void onSuccess(int status, String response) {
                        callback.onSuccess(response);
                    }
                });
            }
        }).start();

    }

    /**
     * 获取取回码
     *
     * @param context
     * @param password
     * @param callback
     */
    public void getTakeOverCode(final Context context, final String password, final ISDKCallback<String> callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Only the password is sent; whatever string the helper returns reaches callback
                // as is.
                TakeOverCodeHelper.getInstance().getTakeOverCode(context, password, new RequestListener<String>() {

                    @Override
                    public void onFailed(int status, String error) {
                        ISDKException exception = new ISDKException(status, error);
                        callback.onError(exception);
                    }

                    @Override
                    public void onSuccess(int status, String response) {
                        callback.onSuccess(response);
                    }
                });
            }
        }).start();

    }

    /**
     * 查询取回码
     *
     * @param context
     * @param callback
     */
    public void searchTakeOverCode(final Context context, final ISDKCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Takes no argument besides context; the response string is passed through
                // untouched.
                TakeOverCodeHelper.getInstance().searchTakeOverCode(context, new RequestListener<String>() {

                    @Override
                    public void onFailed(int status, String error) {
                        ISDKException exception = new ISDKException(status, error);
                        callback.onError(exception);
                    }

                    @Override
                    public void onSuccess(int status, String response) {
                        callback.onSuccess(response);
                    }
                });

            }
        }).start();
    }

    /**
     * 更新取回码密码
     *
     * @param context
     * @param password
     * @param callback
     */
    public void updateTakeOverCodePassWord(final Context context, final String password, final ISDKCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The password is forwarded unchanged and the helper's response goes straight to
                // callback.
                TakeOverCodeHelper.getInstance().updateTakeOverCodePassWord(context, password, new RequestListener<String>() {

                    @Override
                    public void onFailed(int status, String error) {
                        ISDKException exception = new ISDKException(status, error);
                        callback.onError(exception);
                    }

                    @Override
                    public void onSuccess(int status, String response) {
                        callback.onSuccess(response);
                    }
                });
            }
        }).start();
    }

    /**
     * 账号注册
     */
    public void regist(final Context context, final ISDKCallback<String> callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // checkInit runs on the worker thread before the request, as in the Facebook and
                // Google flows; the email and take-over-code wrappers do not call it.
                CheckUtil.checkInit(context);

                LogUtil.d("AccountManager regist:Start");
                AccountHelper.getInstance().regist(context, new RequestListener<String>() {

                    @Override
                    public void onFailed(int status, String error) {
                        ISDKException exception = new ISDKException(status, error);
                        callback.onError(exception);
                    }

                    @Override
                    public void onSuccess(int status, String response) {
                        callback.onSuccess(response);
                    }
                });
                LogUtil.d("AccountManager regist:End");
            }
        }).start();
    }

    /**
     * 登录
     */
    public void login_Third(Context context, ISDKCallback<String> callback) {
        // Unlike autoLogin, this first runs checkInit. When no session is stored it opens the
        // interactive LoginDialog instead of reporting an error, and the dialog then answers
        // through callback.
        CheckUtil.checkInit(context);
        if (!StringUtils.isEmpty(SPUtils.getCYIDSP(context)) && !StringUtils.isEmpty(SPUtils.getCYSIDSP(context))) {
            ISDK_AccountInfo info = new ISDK_AccountInfo();
            info.setCyId(SPUtils.getCYIDSP(context));
            info.setCySid(SPUtils.getCYSIDSP(context));
            // The shared record is replaced as in autoLogin, which is what later lets the bind
            // calls read this cyid.
            isdk_accountInfo = info;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("cyid", SPUtils.getCYIDSP(context));
                jsonObject.put("cysid", SPUtils.getCYSIDSP(context));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.onSuccess(jsonObject.toString());
        } else {
            new LoginDialog(context, null, callback);
        }
    }

    /**
     * 获取与游戏相关的登录类型
     */
    public void getLoginType(final Context context, final ISDKCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AccountHelper.getInstance().getLoginType(context, new RequestListener<String>() {

                    @Override
                    public void onFailed(int status, String error) {
                    }

                    @Override
                    public void onSuccess(int status, String response) {
                    }
                });
            }
        }).start();

    }

    /**
     * 清理SP中对应登录用户的相关信息
     *
     * @param context
     */
    public void cleanToken(Context context) {
        //清空SP
        SPUtils.setCYIDSP(context, "");
        // cysid is cleared together with cyid. The stored-session paths need both to be non-empty,
        // so after this call they take their no-session route.
        SPUtils.setCYSIDSP(context, "");
        // The static record becomes a fresh empty object rather than staying null, so the bind
        // flows can still call getCyId on it; the value they read then comes from
        // ISDK_AccountInfo's defaults.
        isdk_accountInfo = null;
        isdk_accountInfo = new ISDK_AccountInfo();
    }

    public void getOpenId(final Context context, final String uid, final String token, final
    String platform, final ISDKCallback<String> callback) {
        // The caller's callback is handed straight to AccountHelper.getOpenId, so this method adds
        // no error wrapping; it only moves the call onto a worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AccountHelper.getInstance().getOpenId(context, uid, token, platform, callback);
            }
        }).start();
    }


    ///////////////////////////////////////////////////////////////////////////
    // Facebook 邀请
    ///////////////////////////////////////////////////////////////////////////

    public void inviteWithFacebook(final Context context, final Bundle bundle,
                                   final ISDKCallback<FacebookInviteEntity> callback) {
        // Invite results arrive as a FacebookInviteEntity rather than text; failures are wrapped
        // the usual way.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);

                LogUtil.d("AccountManager inviteWithFacebook:Start");

                FacebookHelper.getInstance().invite(context, bundle, new RequestListener<FacebookInviteEntity>() {

                    @Override
                    public void onFailed(int status, String error) {
                        ISDKException exception = new ISDKException(status, error);
                        callback.onError(exception);
                    }

                    @Override
                    public void onSuccess(int status, FacebookInviteEntity entity) {
                        callback.onSuccess(entity);
                    }
                });

                LogUtil.d("AccountManager inviteWithFacebook:End");
            }
        }).start();
    }

    public void inviteGameWithFacebook(final Context context, final Bundle bundle,
                                       final ISDKCallback<FacebookInviteEntity> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);

                LogUtil.d("AccountManager inviteGameWithFacebook:Start");

                // inviteGame takes the same bundle and result type as invite; the flow it runs is
                // decided in FacebookHelper.
                FacebookHelper.getInstance().inviteGame(context, bundle, new RequestListener<FacebookInviteEntity>() {

                    @Override
                    public void onFailed(int status, String error) {
                        ISDKException exception = new ISDKException(status, error);
                        callback.onError(exception);
                    }

                    @Override
                    public void onSuccess(int status, FacebookInviteEntity entity) {
                        callback.onSuccess(entity);
                    }
                });

                LogUtil.d("AccountManager inviteGameWithFacebook:End");
            }
        }).start();
    }

    /**
     * 获取Facebook 返回的邀请朋友的某些玩家数据 json
     */
    public void getInvitedData(Context context, ISDKCallback<String> callback) {
        // Runs on the caller's thread with no checkInit, and the callback is given to
        // FacebookHelper directly.
        FacebookHelper.getInstance().getInvitedData(context, callback);
    }

    public void getInvitedFriends(final Context context, Bundle bundle, final ISDKCallback callback) {
        // open_oid is only tested here and is not passed to the friend lookup. When it is empty
        // nothing happens and callback is never called.
        String open_oid = bundle.getString("open_oid");
        //open_oid 为空时不做处理
        if (!StringUtils.isEmpty(open_oid)) {
            // A connected helper goes straight to the friend list. Otherwise a native Facebook
            // login runs first and the friend query starts only after it succeeds; a login failure
            // ends the chain with that error.
            if (FacebookHelper.getInstance().isConnected()) {
                //已经登录，直接获取好友
                getFacebookFriends(context, new ISDKCallback<String>() {
                    @Override
                    public void onError(ISDKException exception) {
                        callback.onError(exception);
                    }

                    @Override
                    public void onSuccess(String response) {
                        callback.onSuccess(response);
                    }
                });
            } else {
                //未登录，先登录再获取好友
                loginWithFacebook(context, true, new ISDKCallback<String>() {
                    @Override
                    public void onError(ISDKException exception) {
                        callback.onError(exception);
                    }

                    @Override
                    public void onSuccess(String response) {
                        // The login response is dropped; only the friend list reaches the caller.
                        getFacebookFriends(context, new ISDKCallback<String>() {
                            @Override
                            public void onError(ISDKException exception) {
                                callback.onError(exception);
                            }

                            @Override
                            public void onSuccess(String response) {
                                callback.onSuccess(response);
                            }
                        });

                    }
                });
            }
        }
    }


    public boolean isFacebookConnected() {
        FacebookHelper helper = FacebookHelper.getInstance();
        // Reads the helper's connection state synchronously; no login is attempted.
        return helper.isConnected();
    }

    /**
     * Wraps FacebookHelper.getFriends on a worker thread; unlike getInvitedFriends, it does not
     * log in first.
     */
    public void getFacebookFriends(final Context context, final ISDKCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FacebookHelper.getInstance().getFriends(context, new RequestListener<String>() {

                    @Override
                    public void onFailed(int status, String error) {
                        ISDKException exception = new ISDKException(status, error);
                        callback.onError(exception);
                    }

                    @Override
                    public void onSuccess(int status, String friends) {
                        callback.onSuccess(friends);
                    }
                });
            }
        }).start();
    }

    public void getFriendsWithFacebookLogin(final Context context, final ISDKCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Calls FacebookHelper directly rather than through logoutWithFacebook and
                // loginWithFacebook, so no checkInit or extra thread is involved. The logout with
                // false comes first, so the login starts from a signed-out state.
                FacebookHelper.getInstance().logout(context, false);
                FacebookHelper.getInstance().login(context, true, new RequestListener<String>() {

                    @Override
                    public void onFailed(int status, String error) {
                        ISDKException exception = new ISDKException(status, error);
                        callback.onError(exception);
                    }

                    @Override
                    public void onSuccess(int status, String response) {
                        // getFriends is started inside the login success callback, so it runs only
                        // after a successful login.
                        FacebookHelper.getInstance().getFriends(context, new RequestListener<String>() {

                            @Override
                            public void onFailed(int status, String error) {
                                ISDKException exception = new ISDKException(status, error);
                                callback.onError(exception);
                            }

                            @Override
                            public void onSuccess(int status, String friends) {
                                callback.onSuccess(friends);
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * 向Facebook发布分享截图 video
     *
     * @param context
     * @param bundle
     * @param inputStream
     * @param callback
     */
    public void shareWithFacebook(final Context context, final Bundle bundle, final InputStream inputStream,
                                  final ISDKCallback<String> callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                CheckUtil.checkInit(context);

                LogUtil.d("AccountManager shareWithFacebook:Start");
                // The InputStream is handed to FacebookHelper as is; this method neither reads nor
                // closes it.
                FacebookHelper.getInstance().share(context, bundle, inputStream, new RequestListener<String>() {

                    @Override
                    public void onFailed(int status, String error) {

                        ISDKException exception = new ISDKException(status, error);
                        callback.onError(exception);
                    }

                    @Override
                    public void onSuccess(int status, String response) {
                        callback.onSuccess(response);

                    }
                });
                LogUtil.d("AccountManager shareWithFacebook:End");
            }
        }).start();
    }

    public void messageShareWithUrl(final Context context, final Uri shareUri, final ISDKCallback<String> callback) {
        new Thread(new Runnable() {

            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                CheckUtil.checkInit(context);

                LogUtil.d("AccountManager messageShareWithUrl:Start");
                // shareUri is forwarded unchanged; results are wrapped like the other Facebook
                // calls.
                FacebookHelper.getInstance().messageShareUrl(context, shareUri, new RequestListener<String>() {

                    @Override
                    public void onFailed(int status, String error) {
                        ISDKException exception = new ISDKException(status, error);
                        callback.onError(exception);
                    }

                    @Override
                    public void onSuccess(int status, String response) {
                        callback.onSuccess(response);
                    }
                });
                LogUtil.d("AccountManager messageShareWithUrl:End");

            }
        }).start();

    }

    /**
     * Fire-and-forget: there is no callback parameter, so the caller gets no result for this
     * share.
     */
    public void messageShareWithApp(final Context context, final String imgType, final Uri imageUri) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                CheckUtil.checkInit(context);

                LogUtil.d("AccountManager shareWithFacebook:Start");

                FacebookHelper.getInstance().messageShareWithApp(context, imgType, imageUri);

                LogUtil.d("AccountManager shareWithFacebook:End");

            }
        }).start();

    }

    /**
     * Initialize Facebook in due form
     */
    public void initFacebook(final Context context) {
        // Synchronous, unlike the login flows; checkInit runs before FacebookHelper.init.
        CheckUtil.checkInit(context);

        LogUtil.d("AccountManager initFacebookLogin:Start");
        FacebookHelper.getInstance().init(context);
        LogUtil.d("AccountManager initFacebookLogin:End");
    }

    public void loginWithFacebookThird(final Context context, final ISDKCallback<String> callback) {
        // Sign-in variant of the switch flow: logout, native login, then AccountHelper.login. The
        // bundle carries openid, type "5" and loginname but no cyid, which only the bind flow
        // adds.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);

                LogUtil.d("AccountManager bind:Start");
                logoutWithFacebook(context, false);
                loginWithFacebook(context, true, new ISDKCallback<String>() {

                    @Override
                    public void onError(ISDKException exception) {
                        callback.onError(exception);
                    }

                    @Override
                    public void onSuccess(String paramString) {
                        Gson gson = new Gson();
                        LogUtil.d("facebook login result: " + paramString.toString());
                        FacebookAccountEntity account = gson.fromJson(paramString,
                                new TypeToken<FacebookAccountEntity>() {
                                }.getType());

                        Bundle bundle = new Bundle();
                        bundle.putString("openid", account.getId());
                        bundle.putString("type", "5");
                        bundle.putString("loginname", account.getName());
                        AccountHelper.getInstance().login(context, bundle, new RequestListener<String>() {

                            @Override
                            public void onFailed(int status, String error) {
                                ISDKException exception = new ISDKException(status, error);
                                callback.onError(exception);
                            }

                            @Override
                            public void onSuccess(int status, String response) {
                                // Only the server login response reaches callback; the Facebook
                                // profile is not returned.
                                callback.onSuccess(response);
                            }
                        });
                    }
                });
                LogUtil.d("AccountManager bind:End");
            }
        }).start();
    }

    /**
     * Thread wrapper around FacebookHelper.login. switchAccountWithFacebook,
     * loginWithFacebookThird, bindWithFacebook and getInvitedFriends call it with useNativeLogin
     * true, and the first three parse its success string as FacebookAccountEntity.
     */
    public void loginWithFacebook(final Context context, final boolean useNativeLogin,
                                  final ISDKCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);

                LogUtil.d("AccountManager loginWithFacebook:Start");
                FacebookHelper.getInstance().login(context, useNativeLogin, new RequestListener<String>() {

                    @Override
                    public void onFailed(int status, String error) {
                        ISDKException exception = new ISDKException(status, error);
                        callback.onError(exception);
                    }

                    @Override
                    public void onSuccess(int status, String response) {
                        callback.onSuccess(response);
                    }
                });
                LogUtil.d("AccountManager loginWithFacebook:End");
            }
        }).start();
    }

    /**
     * Runs synchronously, which lets the switch and third-party login flows call it just before
     * loginWithFacebook on one thread in that order. Every call in this class passes false for
     * isHasCYInfo.
     */
    public void logoutWithFacebook(final Context context, final boolean isHasCYInfo) {
        CheckUtil.checkInit(context);

        LogUtil.d("AccountManager logoutWithFacebook:Start");
        FacebookHelper.getInstance().logout(context, isHasCYInfo);
        LogUtil.d("AccountManager logoutWithFacebook:End");
    }

    public void getFacebookToken(final Context context, final ISDKCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);

                LogUtil.d("AccountManager getFacebookToken:Start");
                // The token string reaches the caller unchanged; both outcomes are logged before
                // callback runs.
                FacebookHelper.getInstance().getFacebookToken(context, new RequestListener<String>() {

                    @Override
                    public void onFailed(int status, String error) {
                        LogUtil.d("AccountManager getFacebookToken:failed");
                        ISDKException exception = new ISDKException(status, error);
                        callback.onError(exception);
                    }

                    @Override
                    public void onSuccess(int status, String response) {
                        LogUtil.d("AccountManager getFacebookToken:success");
                        callback.onSuccess(response);

                    }
                });
                LogUtil.d("AccountManager getFacebookToken:End");
            }
        }).start();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Guest Method
    ///////////////////////////////////////////////////////////////////////////

    public void getDeviceId(final Context context, final ISDKCallback<String> callback) {
        // Returns the stored session when both cyid and cysid are present, with the same JSON and
        // shared-record update as autoLogin. Otherwise it asks GuestHelper for an identity using
        // the app's channel id and passes that response through. The guest branch leaves
        // isdk_accountInfo as it was.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);

                if (!StringUtils.isEmpty(SPUtils.getCYIDSP(context)) && !StringUtils.isEmpty(SPUtils.getCYSIDSP(context))) {
                    ISDK_AccountInfo info = new ISDK_AccountInfo();
                    info.setCyId(SPUtils.getCYIDSP(context));
                    info.setCySid(SPUtils.getCYSIDSP(context));
                    isdk_accountInfo = info;
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("cyid", SPUtils.getCYIDSP(context));
                        jsonObject.put("cysid", SPUtils.getCYSIDSP(context));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onSuccess(jsonObject.toString());
                } else {
                    LogUtil.d("AccountManager getDeviceId:Start");
                    // AppInfoUtil.getChannelID is read when this branch runs, so the channel
                    // current at that moment is the one sent.
                    GuestHelper.getInstance().getDeviceID(context, AppInfoUtil.getChannelID(), new RequestListener<String>() {

                        @Override
                        public void onFailed(int status, String error) {
                            ISDKException exception = new ISDKException(status, error);
                            callback.onError(exception);
                        }

                        @Override
                        public void onSuccess(int status, String response) {
                            LogUtil.d("DeviceID:" + response);
                            // The GuestHelper response is passed on as is; it is not parsed or
                            // saved at this layer.
                            callback.onSuccess(response);
                        }
                    });
                    LogUtil.d("AccountManager getDeviceId:End");
                }

            }
        }).start();
    }

    ///////////////////////////////////////////////////////////////////////////
    // GooglePlus Method
    ///////////////////////////////////////////////////////////////////////////

    public void initGooglePlus(final Context context) {

        // Synchronous, like initFacebook; checkInit runs before the helper initialises.
        CheckUtil.checkInit(context);

        LogUtil.d("AccountManager initGooglePlusLogin:Start");
        GooglePlusHelper.getInstance().init(context);
        LogUtil.d("AccountManager initGooglePlusLogin:End");
    }

    public void loginWithGooglePlusThird(final Context context, final ISDKCallback<String> callback) {
        // The same three steps as loginWithFacebookThird, for Google: sign out, sign in with
        // isBind true, then AccountHelper.login. This bundle also carries the platform constant,
        // which the Facebook login bundle does not.
        new Thread(new Runnable() {

            @Override
            public void run() {
                CheckUtil.checkInit(context);
                LogUtil.d("AccountManager google login:Start");
                logoutWithGooglePlus(context, false);
                loginWithGooglePlus(context, true, new ISDKCallback<String>() {

                    @Override
                    public void onError(ISDKException exception) {
                        callback.onError(exception);
                    }

                    @Override
                    public void onSuccess(String paramString) {
                        LogUtil.d("AccountManager google login:Start" + paramString);
                        Gson gson = new Gson();
                        GooglePlusAccountEntity account = gson.fromJson(paramString,
                                new TypeToken<GooglePlusAccountEntity>() {

                                }.getType());

                        Bundle bundle = new Bundle();
                        bundle.putString("openid", account.getId());
                        bundle.putString("platform", PlatformConstants.PLATFORM_GOOGLE_PLUS);
                        bundle.putString("type", "6");
                        bundle.putString("loginname", account.getName());
                        AccountHelper.getInstance().login(context, bundle, new RequestListener<String>() {

                            @Override
                            public void onFailed(int status, String error) {
                                ISDKException exception = new ISDKException(status, error);
                                callback.onError(exception);
                            }

                            @Override
                            public void onSuccess(int status, String response) {
                                // Only the server login response reaches the caller; the Google
                                // profile is not returned.
                                callback.onSuccess(response);
                            }
                        });
                    }
                });
                LogUtil.d("AccountManager bind:End");
            }
        }).start();
    }

    /**
     * Thread wrapper around GooglePlusHelper.login. isBind is true for the third-party login and
     * bind flows and false for the account switch.
     */
    public void loginWithGooglePlus(final Context context, final boolean isBind,
                                    final ISDKCallback<String> callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                CheckUtil.checkInit(context);

                LogUtil.d("AccountManager loginWithGooglePlus:Start");
                GooglePlusHelper.getInstance().login(context, isBind, new RequestListener<String>() {

                    @Override
                    public void onFailed(int status, String error) {
                        ISDKException exception = new ISDKException(status, error);
                        callback.onError(exception);
                    }

                    @Override
                    public void onSuccess(int status, String response) {
                        callback.onSuccess(response);
                    }
                });
                LogUtil.d("AccountManager loginWithGooglePlus:End");
            }
        }).start();


    }

    /**
     * Synchronous, so it completes before the login that callers start right after it; every call
     * in this class passes false for shouldShowError.
     */
    public void logoutWithGooglePlus(final Context context, final boolean shouldShowError) {
        CheckUtil.checkInit(context);

        LogUtil.d("AccountManager logoutWithGooglePlus:Start");
        GooglePlusHelper.getInstance().logout(context, shouldShowError);
        LogUtil.d("AccountManager logoutWithGooglePlus:End");

    }

    public boolean isGooglePlusConnected() {
        GooglePlusHelper helper = GooglePlusHelper.getInstance();
        // Connection state comes from the helper's isSignIn, read on the caller's thread.
        return helper.isSignIn();
    }

    public void bindEmail(final Context context, final ISDKCallback<String> callback) {
        LogUtil.d(" AccountManager bindEmail ");
    }

    /**
     * Binds Facebook to the current session. No logout comes first; after the login,
     * AccountHelper.bind receives the cyid taken from the shared record together with the Facebook
     * id and name.
     */
    public void bindWithFacebook(final Context context, final ISDKCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);

                LogUtil.d("AccountManager bind:Start");
                loginWithFacebook(context, true, new ISDKCallback<String>() {

                    @Override
                    public void onError(ISDKException exception) {
                        callback.onError(exception);
                    }

                    @Override
                    public void onSuccess(String paramString) {
                        Gson gson = new Gson();
                        LogUtil.d("facebook login result: " + paramString.toString());
                        FacebookAccountEntity account = gson.fromJson(paramString,
                                new TypeToken<FacebookAccountEntity>() {
                                }.getType());

                        Bundle bundle = new Bundle();
                        // The cyid is read when the login callback runs, not when bindWithFacebook
                        // was called, so a cleanToken in between changes what is sent.
                        bundle.putString("cyid", isdk_accountInfo.getCyId());
                        bundle.putString("openid", account.getId());
                        bundle.putString("type", "5");
                        bundle.putString("loginname", account.getName());
                        AccountHelper.getInstance().bind(context, bundle, new RequestListener<String>() {

                            @Override
                            public void onFailed(int status, String error) {

                                ISDKException exception = new ISDKException(status, error);
                                callback.onError(exception);
                            }

                            @Override
                            public void onSuccess(int status, String response) {
                                callback.onSuccess(response);


                            }
                        });
                    }
                });
                LogUtil.d("AccountManager bind:End");
            }
        }).start();

    }

    /**
     * Google counterpart of bindWithFacebook. It adds the platform constant and type "6" to the
     * same cyid, openid and loginname keys, and it also skips the logout.
     */
    public void bindWithGooglePlus(final Context context, final ISDKCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);

                LogUtil.d("AccountManager bind:Start");
                loginWithGooglePlus(context, true, new ISDKCallback<String>() {

                    @Override
                    public void onError(ISDKException exception) {
                        callback.onError(exception);
                    }

                    @Override
                    public void onSuccess(String paramString) {
                        LogUtil.d("AccountManager bind:Start" + paramString);
                        Gson gson = new Gson();
                        GooglePlusAccountEntity account = gson.fromJson(paramString,
                                new TypeToken<GooglePlusAccountEntity>() {
                                }.getType());

                        Bundle bundle = new Bundle();
                        // As in the Facebook bind, the cyid is taken from the shared record at
                        // callback time.
                        bundle.putString("cyid", isdk_accountInfo.getCyId());
                        bundle.putString("openid", account.getId());
                        bundle.putString("platform", PlatformConstants.PLATFORM_GOOGLE_PLUS);
                        bundle.putString("type", "6");
                        bundle.putString("loginname", account.getName());
                        AccountHelper.getInstance().bind(context, bundle, new RequestListener<String>() {

                            @Override
                            public void onFailed(int status, String error) {
                                ISDKException exception = new ISDKException(status, error);
                                callback.onError(exception);
                            }

                            @Override
                            public void onSuccess(int status, String response) {
                                callback.onSuccess(response);
                            }
                        });
                    }
                });
                LogUtil.d("AccountManager bind:End");
            }
        }).start();

    }

    /**
     * 解绑
     *
     * @param context
     * @param bundle
     * @param callback
     */
    public void unbindAccount(final Context context, final Bundle bundle, final ISDKCallback<String> callback) {
        // Renames the caller's keys into request keys: the ACCOUNT_UID value becomes user_id,
        // ACCOUNT_OID becomes open_oid, and PLATFORM becomes platform. A key missing from the
        // caller's bundle gives null from getString, and that null is stored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);

                LogUtil.d("AccountManager unbind:Start");
                Bundle params = new Bundle();
                params.putString("user_id", bundle.getString(AccountConstants.ACCOUNT_UID));
                params.putString("open_oid", bundle.getString(AccountConstants.ACCOUNT_OID));
                params.putString("platform", bundle.getString(PlatformConstants.PLATFORM));

                AccountHelper.getInstance().unbind(context, params, new RequestListener<String>() {

                    @Override
                    public void onFailed(int status, String error) {
                        ISDKException exception = new ISDKException(status, error);
                        callback.onError(exception);
                    }

                    @Override
                    public void onSuccess(int status, String response) {
                        // The unbind response is passed on unchanged; nothing local such as the
                        // stored session is touched here.
                        callback.onSuccess(response);

                    }
                });
                LogUtil.d("AccountManager unbind:End");
            }
        }).start();

    }

    /**
     * The Google game-service calls below are fire-and-forget: each starts a thread, runs
     * checkInit, forwards to GooglePlusHelper and returns nothing to the caller.
     */
    public void incrementAchievement(final Context context, final String key, final int step) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);

                LogUtil.d("AccountManager incrementAchievement:Start");
                GooglePlusHelper.getInstance().incrementAchievement(context, key, step);
                LogUtil.d("AccountManager incrementAchievement:End");
            }
        }).start();
    }

    public void unlockAchievement(final Context context, final String key) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);

                LogUtil.d("AccountManager unlockAchievement:Start");
                GooglePlusHelper.getInstance().unlockAchievement(context, key);
                LogUtil.d("AccountManager unlockAchievement:End");
            }
        }).start();

    }

    public void showAchievements(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);

                LogUtil.d("AccountManager showAchievements:Start");
                GooglePlusHelper.getInstance().showAchievements(context);
                LogUtil.d("AccountManager showAchievements:End");

            }
        }).start();


    }

    /**
     * score is a boxed Long passed through unchanged, so a null value reaches the helper as null.
     */
    public void submitScore(final Context context, final String key, final Long score) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);

                LogUtil.d("AccountManager submitScore:Start");
                GooglePlusHelper.getInstance().submitScore(context, key, score);
                LogUtil.d("AccountManager submitScore:End");
            }
        }).start();


    }

    public void showLeaderboard(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);

                LogUtil.d("AccountManager showLeaderboard:Start");
                GooglePlusHelper.getInstance().showLeaderboard(context);
                LogUtil.d("AccountManager showLeaderboard:End");
            }
        }).start();

    }

    /**
     * Synchronous, for the host activity's onActivityResult. context is used only for checkInit;
     * requestCode, resultCode and data go to FacebookHelper unchanged.
     */
    public void handleFacebookOnActivityResult(final Context context, final int requestCode,
                                               final int resultCode, final Intent data) {
        CheckUtil.checkInit(context);

        LogUtil.d("AccountManager handleFacebookOnActivityResult:Start");
        FacebookHelper.getInstance().handleActivityResult(requestCode, resultCode, data);
        LogUtil.d("AccountManager handleFacebookOnActivityResult:End");

    }

    /**
     * Google counterpart of the Facebook handler; context serves only checkInit and the result
     * goes to GooglePlusHelper unchanged.
     */
    public void handleGooglePlusOnActivityResult(final Context context, final int requestCode,
                                                 final int resultCode, final Intent data) {
        CheckUtil.checkInit(context);

        LogUtil.d("AccountManager handleGooglePlusOnActivityResult:Start");
        GooglePlusHelper.getInstance().handleActivityResult(requestCode, resultCode, data);
        LogUtil.d("AccountManager handleGooglePlusOnActivityResult:End");
    }

    /**
     * Forwards the activity's resume to FacebookHelper on the caller's thread after checkInit.
     */
    public void handleFacebookOnResume(final Context context) {
        CheckUtil.checkInit(context);

        LogUtil.d("AccountManager handleFacebookOnResume:Start");
        FacebookHelper.getInstance().onResume(context);
        LogUtil.d("AccountManager handleFacebookOnResume:End");
    }

    /**
     * Forwards the activity's pause the same way as the resume hook.
     */
    public void handleFacebookOnPause(final Context context) {
        CheckUtil.checkInit(context);
        LogUtil.d("AccountManager handleFacebookOnPause:Start");
        FacebookHelper.getInstance().onPause(context);
        LogUtil.d("AccountManager handleFacebookOnPause:End");
    }

    /**
     * The helper's onDestroy takes no context; context here is used only for checkInit.
     */
    public void handleFacebookOnDestroy(final Context context) {
        CheckUtil.checkInit(context);

        LogUtil.d("AccountManager handleFacebookOnDestory:Start");
        FacebookHelper.getInstance().onDestroy();
        LogUtil.d("AccountManager handleFacebookOnDestory:End");
    }

    /**
     * For Google, stop is the lifecycle event forwarded here besides activity results; there are
     * no resume or pause hooks for it in this class.
     */
    public void handleGooglePlusOnStop(final Context context) {
        CheckUtil.checkInit(context);

        LogUtil.d("AccountManager handleGooglePlusOnStop:Start");
        GooglePlusHelper.getInstance().onStop();
        LogUtil.d("AccountManager handleGooglePlusOnStop:End");
    }

    /**
     * Runs on the caller's thread, unlike most share calls. A null callback is allowed: it is
     * logged, and each listener branch checks for null before calling it.
     */
    public void twitterShare(final Context context, final String content, final String url,
                             final Uri imageUri, final ISDKCallback<String> callback) {
        if (callback == null) {
            LogUtil.d("TwitterShare callback is null.");
        }
        // The returned instance is discarded. The callback is then stored in TwitterHelper's
        // static callback field before twitterShare starts, in addition to being wrapped by the
        // listener below.
        TwitterHelper.getInstance();
        TwitterHelper.callback = callback;
        TwitterHelper.getInstance().twitterShare(context, content, url, imageUri, new RequestListener<String>() {
            @Override
            public void onFailed(int status, String error) {
                ISDKException exception = new ISDKException(status, error);
                if (callback != null) {
                    callback.onError(exception);
                }

            }

            @Override
            public void onSuccess(int status, String response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }

            }
        });

    }

}
