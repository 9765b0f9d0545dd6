/*
 * Starts Facebook and Google sign-in from the login screen. Each event writes a page-button log
 * entry and hands off to ISDKThird. On failure it shows a notice on the dialog. On success it
 * forwards the result string to the callback given at construction and tells the dialog which
 * provider succeeded. Dialog updates happen only when baseDialog is a LoginDialog, so this
 * presenter can be paired with another BaseDialog without a cast failure.
 */
package com.ixraro.cyisdk.account.ui_manager.presenter;

import android.content.Context;

import com.ixraro.cyisdk.account.manager.AccountManager;
import com.ixraro.cyisdk.account.ui_manager.model.ISDKThird;
import com.ixraro.cyisdk.account.ui_manager.model.ISDK_AccountInfo;
import com.ixraro.cyisdk.account.ui_manager.ui.BaseDialog;
import com.ixraro.cyisdk.account.ui_manager.ui.LoginDialog;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.mbi.manager.MBILogManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter {


    BaseDialog baseDialog;
    ISDK_AccountInfo isdk_accountInfo;
    /**
     * A raw-typed public callback, so callers may replace it; the success handlers call it
     * directly and assume it is non-null.
     */
    public ISDKCallback callback;

    public LoginPresenter(Context context, BaseDialog baseDialog, ISDKCallback<String> callback) {
        this.baseDialog = baseDialog;
        this.isdk_accountInfo = AccountManager.isdk_accountInfo;
        this.callback = callback;

    }


    public void fbLoginEvent( final Context context) {
        MBILogManager.printPageButLog(context, "start_account", "facebook_login", "-1", "-1");
        ISDKThird.FBLogin(context, new ISDKCallback<String>() {
            @Override
            public void onError(ISDKException e) {
                // The instanceof guard skips the notice for any other dialog type, so the error is
                // then not shown anywhere.
                if(baseDialog instanceof LoginDialog) {
                    ((LoginDialog) baseDialog).dealLoginNotice(context, false, e.getMessage() + "-" + e.getErrCode());
                }
            }

            @Override
            public void onSuccess(String s) {
                // The callback runs before the dialog reacts, so the caller sees the login result
                // even if dealFBLogin throws.
                callback.onSuccess(s);
                if(baseDialog instanceof LoginDialog) {
                    ((LoginDialog) baseDialog).dealFBLogin();
                }
                try {
                    // The result is parsed only to check that it is valid JSON; a parse failure is
                    // logged and does not stop the success path.
                    JSONObject jsonObject = new JSONObject(s);
                } catch (JSONException e) {
                    LogUtil.e(e.getMessage());
                }
            }
        });
    }

    public void googleLoginEvent(final Context context){
        MBILogManager.printPageButLog(context, "start_account", "google_login", "-1", "-1");

        ISDKThird.GoogleLogin(context, new ISDKCallback<String>() {
            @Override
            public void onError(ISDKException e) {

                // Mirrors the Facebook error path: a message-code notice is shown only on a
                // LoginDialog.
                if(baseDialog instanceof LoginDialog) {
                    ((LoginDialog) baseDialog).dealLoginNotice(context, false, e.getMessage() + "-" + e.getErrCode());
                }
            }

            @Override
            public void onSuccess(String s) {
                // Same order as the Facebook path: forward to the callback first, then let the
                // dialog update.
                callback.onSuccess(s);
                if(baseDialog instanceof LoginDialog) {
                    ((LoginDialog) baseDialog).dealGoogleLogin();
                }
                try {
                    JSONObject jsonObject = new JSONObject(s);
                } catch (JSONException e) {
                    LogUtil.e(e.getMessage());
                }
            }
        });
    }
}
