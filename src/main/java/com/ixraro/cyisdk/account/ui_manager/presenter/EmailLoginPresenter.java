/*
 * Handles the email login dialog's actions: email/password login, Facebook login and Google login,
 * each routed through ISDKThird. Every result becomes a dialog update, but only when the dialog
 * passed to the constructor is an EmailLoginDialog. Successes are first passed on to the caller's
 * callback, while failures are shown in the dialog and never forwarded. The social login methods
 * also record MBI page events for the click and its outcome.
 */
package com.ixraro.cyisdk.account.ui_manager.presenter;

import android.content.Context;

import com.ixraro.cyisdk.account.manager.AccountManager;
import com.ixraro.cyisdk.account.ui_manager.model.ISDKThird;
import com.ixraro.cyisdk.account.ui_manager.model.ISDK_AccountInfo;
import com.ixraro.cyisdk.account.ui_manager.ui.BaseDialog;
import com.ixraro.cyisdk.account.ui_manager.ui.EmailLoginDialog;
import com.ixraro.cyisdk.account.ui_manager.ui.LoginDialog;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.mbi.manager.MBILogManager;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailLoginPresenter {

    /**
     * Snapshot of AccountManager.isdk_accountInfo taken at construction; a later reassignment of
     * that static field is not seen here.
     */
    ISDK_AccountInfo isdk_accountInfo;
    BaseDialog baseDialog;
    /**
     * Receives only successful login results; errors stay inside the dialog.
     */
    public ISDKCallback callback;

    public EmailLoginPresenter(Context context, BaseDialog baseDialog,ISDKCallback<String> callback) {
        this.baseDialog = baseDialog;
        this.isdk_accountInfo = AccountManager.isdk_accountInfo;
        this.callback = callback;
    }

    /**
     * Page logging for this flow happens inside ISDKThird.EmailLogin, so this method only maps the
     * outcome to the dialog.
     */
    public void emailLoginEvent(final Context context, final boolean isLogin, final String emailName, String password){

        ISDKThird.EmailLogin(context, isLogin, emailName , password, new ISDKCallback<String>(){
            @Override
            public void onError(ISDKException t) {
                // 101: no account for this email yet, offer registration
                if (t!=null&&101==t.getErrCode()){
                    // For 101 the dialog offers registration with the email prefilled and a
                    // message like "text(101)". Any other failure becomes a plain notice formatted
                    // "text-code": message "Failed" with code 7 gives "Failed-7".
                    if (baseDialog instanceof EmailLoginDialog){
                        ((EmailLoginDialog) baseDialog).dealGoToRegDialog(context,emailName,false,t.getMessage()+"("+t.getErrCode()+")");
                    }
                }else {
                    if (baseDialog instanceof EmailLoginDialog){
                        ((EmailLoginDialog) baseDialog).dealBindOrLoginNotice(false,t.getMessage()+"-"+t.getErrCode());
                    }
                }
            }

            @Override
            public void onSuccess(String info) {
                // The caller is told before the dialog reacts, so dealEmailLogin runs after the
                // caller's success handling.
                callback.onSuccess(info);
                if (baseDialog instanceof EmailLoginDialog){
                    ((EmailLoginDialog) baseDialog).dealEmailLogin();
                }
            }
        });
        if (baseDialog instanceof LoginDialog) {
        }

    }
    public void fbLoginEvent(final Context context){
        System.out.println("点击Facebook登录 验证日志 newmail_login facebook_login");
        // The click is logged before the request, and the outcome is logged again as success or
        // fail under the same page.
        MBILogManager.printPageButLog(context,"newmail_login","facebook_login","-1","-1");
        ISDKThird.FBLogin(context, new ISDKCallback<String>(){

            @Override
            public void onError(ISDKException t) {
                MBILogManager.printPageButLog(context,"newmail_login","fail","-1","-1");
                if (baseDialog instanceof EmailLoginDialog){
                    ((EmailLoginDialog) baseDialog).dealBindOrLoginNotice(false,t.getMessage()+"-"+t.getErrCode());
                }
            }

            @Override
            public void onSuccess(String info) {
                MBILogManager.printPageButLog(context,"newmail_login","success","-1","-1");
                callback.onSuccess(info);
                if (baseDialog instanceof EmailLoginDialog){
                    ((EmailLoginDialog) baseDialog).dealFBLogin();
                }
                // The response is parsed only as a check. A body that is not JSON produces a log
                // entry after the caller and the dialog have already been notified.
                try {
                    JSONObject users = new JSONObject(info);
                } catch (JSONException e) {
                    LogUtil.e(e.getMessage());
                }
            }
        });
    }
    /**
     * Same flow as fbLoginEvent, with the Google login request and the google_login click event.
     */
    public void googleLoginEvent(final Context context){

        MBILogManager.printPageButLog(context,"newmail_login","google_login","-1","-1");
        ISDKThird.GoogleLogin(context, new ISDKCallback<String>() {


            @Override
            public void onError(ISDKException t) {

                MBILogManager.printPageButLog(context,"newmail_login","fail","-1","-1");
                if (baseDialog instanceof EmailLoginDialog){
                    ((EmailLoginDialog) baseDialog).dealBindOrLoginNotice(false,t.getMessage()+"-"+t.getErrCode());
                }
            }

            @Override
            public void onSuccess(String info) {
                MBILogManager.printPageButLog(context,"newmail_login","success","-1","-1");
                callback.onSuccess(info);
                if (baseDialog instanceof EmailLoginDialog){
                    ((EmailLoginDialog) baseDialog).dealGoogleLogin();
                }
                try {
                    JSONObject users = new JSONObject(info);
                } catch (JSONException e) {
                    LogUtil.e(e.getMessage());
                }
            }


        });



    }


}
