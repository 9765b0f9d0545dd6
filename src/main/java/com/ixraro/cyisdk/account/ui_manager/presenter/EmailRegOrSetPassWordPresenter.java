/*
 * Drives the email sign-up and password-reset dialog: requesting a verification code, registering
 * or binding with that code, resetting a password, and Facebook or Google login. Each method calls
 * the matching ISDKThird operation and turns the result into notices on an
 * EmailRegOrSetPasswordDialog, or on an EmailLoginDialog for the social logins. Most methods also
 * record MBI page events along the way. Registration and social login successes go to the caller's
 * callback, while verification-code and password-reset results are shown in the dialog only.
 */
package com.ixraro.cyisdk.account.ui_manager.presenter;

import android.content.Context;

import com.ixraro.cyisdk.account.manager.AccountManager;
import com.ixraro.cyisdk.account.ui_manager.model.ISDKThird;
import com.ixraro.cyisdk.account.ui_manager.model.ISDK_AccountInfo;
import com.ixraro.cyisdk.account.ui_manager.ui.BaseDialog;
import com.ixraro.cyisdk.account.ui_manager.ui.EmailLoginDialog;
import com.ixraro.cyisdk.account.ui_manager.ui.EmailRegOrSetPasswordDialog;
import com.ixraro.cyisdk.account.ui_manager.util.NewAccountCallback;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;
import com.ixraro.cyisdk.mbi.manager.MBILogManager;

public class EmailRegOrSetPassWordPresenter {

    /**
     * Snapshot of AccountManager.isdk_accountInfo taken when the presenter is built.
     */
    ISDK_AccountInfo isdk_accountInfo;
    BaseDialog baseDialog;
    /**
     * Notified when registration or a social login succeeds; a 201 from the code request also
     * hands it on to the login dialog.
     */
    public ISDKCallback callback;

    public EmailRegOrSetPassWordPresenter(Context context, BaseDialog baseDialog,ISDKCallback<String> callback) {
        this.baseDialog = baseDialog;
        this.isdk_accountInfo = AccountManager.isdk_accountInfo;
        this.callback = callback;
    }

    /**
     * Type 3 is logged as a sign-up request and type 4 as a password reset. Any other type is
     * still sent, but no page event is recorded.
     */
    public void emaiGetVerifyCode(final Context context , final String emailName , int verifyCodeType){
        System.out.println("邮箱注册时获取验证码");
        if (verifyCodeType == 3){
            MBILogManager.printPageButLog(context,"sign_up_membership","get_verification",emailName,"-1");
        }else if (verifyCodeType == 4){
            MBILogManager.printPageButLog(context,"reset_password","get_verification",emailName,"-1");
        }

        ISDKThird.getVerifyCode(context, emailName, verifyCodeType, new NewAccountCallback(){

            @Override
            public void onSuccess(int errorCode,String msg) {
                // Error code 0 shows the generic sent message from isdk_errormessage_10998. Any
                // other code is looked up by name, so 12 reads isdk_errormessage_12. Both cases
                // pass true to the notice.
                if (errorCode == 0){
                    if (baseDialog instanceof EmailRegOrSetPasswordDialog){
                        ((EmailRegOrSetPasswordDialog) baseDialog).dealBindOrLoginNotice(true,ResourcesUtil.getMessage("isdk_errormessage_10998"));
                    }
                }else {
                    ((EmailRegOrSetPasswordDialog) baseDialog).dealBindOrLoginNotice(true,ResourcesUtil.getMessage("isdk_errormessage_"+errorCode));
                }
            }

            @Override
            public void onError(ISDKException e) {
                // Hosts that are not an EmailRegOrSetPasswordDialog get no feedback. On 201 the
                // login dialog opens with the email prefilled and this presenter's callback, so a
                // later login still reaches the caller. Other errors read "text(code).".
                if (baseDialog instanceof EmailRegOrSetPasswordDialog){
                    // 201: email already registered, offer login
                    if (e!=null&&201==e.getErrCode()){
                        ((EmailRegOrSetPasswordDialog) baseDialog).dealGoToLoginDialog(context,emailName,false,e.getMessage()+"("+e.getErrCode()+")",callback);
                    }else {
                        ((EmailRegOrSetPasswordDialog) baseDialog).dealBindOrLoginNotice(false,e.getMessage()+"("+e.getErrCode()+").");
                    }
                }
            }
        });
    }

    /**
     * The register click is logged before the request with "-1" as its last field.
     */
    public void emailRegLogin(final Context context, final boolean isLogin, final String emailName, String verifyCode, String password){

        MBILogManager.printPageButLog(context,"sign_up_membership","register",emailName,"-1");
        ISDKThird.EmailReg(context, isLogin, emailName , verifyCode, password, new ISDKCallback<String>(){

            @Override
            public void onSuccess(String info) {
                callback.onSuccess(info);
                // Both isLogin branches close the dialog in the same way, after the caller has
                // been notified.
                if (baseDialog instanceof EmailRegOrSetPasswordDialog){
                    if (isLogin){
                        ((EmailRegOrSetPasswordDialog) baseDialog).dealClose();
                    }else {
                        ((EmailRegOrSetPasswordDialog) baseDialog).dealClose();
                    }
                }
                // isLogin false is treated as binding: a success then also records a bind event
                // with the current CY ID and a bind_email success event, on top of the sign-up
                // success event.
                if (isLogin){
                    MBILogManager.printPageButLog(context,"sign_up_membership","success",emailName,"-1");
                }else {
                    MBILogManager.printPageButLog(context,"sign_up_membership","success",emailName,"-1");
                    MBILogManager.printBindLog(context,"email",AccountManager.isdk_accountInfo.getCyId(),"1",emailName,emailName,emailName,"-1","-1");
                    MBILogManager.printPageButLog(context,"bind_email","success",emailName,"-1");
                }
            }

            @Override
            public void onError(ISDKException t) {
                if (baseDialog instanceof EmailRegOrSetPasswordDialog){
                    ((EmailRegOrSetPasswordDialog) baseDialog).dealBindOrLoginNotice(false,t.getMessage()+"-"+t.getErrCode());
                }
                // The failure event carries the error code as its last field, so code 102 is sent
                // as "102", while the other events in this method send "-1".
                MBILogManager.printPageButLog(context,"sign_up_membership","fail",emailName,""+t.getErrCode());
            }

        });
    }

    /**
     * Unlike registration, the result is only shown in the dialog and the caller's callback is not
     * invoked. isLogin is forwarded into the request payload.
     */
    public void emailSetPassWord(final Context context, boolean isLogin, final String emailName, String verifyCode, String password){

        MBILogManager.printPageButLog(context,"reset_password","reset_password",emailName,"-1");
        ISDKThird.EmailSetPassWord(context, emailName, verifyCode, password, isLogin, new ISDKCallback<String>(){
            @Override
            public void onError(ISDKException t) {

                if (baseDialog instanceof EmailRegOrSetPasswordDialog){
                    // Both branches show a failure notice; code 101 only changes the format from
                    // the usual "text-code" to "text(101)".
                    if (t!=null&&101==t.getErrCode()){
                        ((EmailRegOrSetPasswordDialog) baseDialog).dealBindOrLoginNotice(false,t.getMessage()+"("+t.getErrCode()+")");
                    }else {
                        ((EmailRegOrSetPasswordDialog) baseDialog).dealBindOrLoginNotice(false,t.getMessage()+"-"+t.getErrCode());
                    }
                }
                MBILogManager.printPageButLog(context,"reset_password","fail",emailName,"-1");
            }

            @Override
            public void onSuccess(String info) {
                // The success notice displays the server's response string as it is.
                if (baseDialog instanceof EmailRegOrSetPasswordDialog){
                    ((EmailRegOrSetPasswordDialog) baseDialog).dealBindOrLoginNotice(true,info);
                }
                MBILogManager.printPageButLog(context,"reset_password","success",emailName,"-1");
            }
        });
    }
    /**
     * Only updates the dialog when it is an EmailLoginDialog, so with an
     * EmailRegOrSetPasswordDialog the only effect of a success is the caller's callback. No MBI
     * events are recorded here.
     */
    public void fbLoginEvent(final Context context){
        System.out.println("点击Facebook登录");
        ISDKThird.FBLogin(context, new ISDKCallback<String>(){

            @Override
            public void onError(ISDKException t) {
                if (baseDialog instanceof EmailLoginDialog){
                    ((EmailLoginDialog) baseDialog).dealBindOrLoginNotice(false,t.getMessage()+"-"+t.getErrCode());
                }
            }

            @Override
            public void onSuccess(String info) {
                callback.onSuccess(info);
                if (baseDialog instanceof EmailLoginDialog){
                    ((EmailLoginDialog) baseDialog).dealFBLogin();
                }
            }
        });
    }
    /**
     * Google counterpart of fbLoginEvent, with the same dialog check and no MBI logging.
     */
    public void googleLoginEvent(final Context context){

        ISDKThird.GoogleLogin(context, new ISDKCallback<String>() {


            @Override
            public void onError(ISDKException t) {
                if (baseDialog instanceof EmailLoginDialog){
                    ((EmailLoginDialog) baseDialog).dealBindOrLoginNotice(false,t.getMessage()+"-"+t.getErrCode());
                }
            }

            @Override
            public void onSuccess(String info) {
                callback.onSuccess(info);
                if (baseDialog instanceof EmailLoginDialog){
                    ((EmailLoginDialog) baseDialog).dealGoogleLogin();
                }
            }


        });



    }


}
