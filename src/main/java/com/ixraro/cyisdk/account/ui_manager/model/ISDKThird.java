/*
 * Static facade that turns UI actions into AccountManager calls: Facebook, Google and guest login,
 * social binding, bind-info lookup, and email login, verification code, registration and password
 * reset. The email methods pack their arguments into a JSONObject with fixed keys before
 * delegating. EmailLogin also wraps the caller's callback to record MBI page and bind events
 * around the result. All calls go through the AccountManager singleton, so results arrive however
 * that class delivers them.
 */
package com.ixraro.cyisdk.account.ui_manager.model;

import android.content.Context;

import com.ixraro.cyisdk.account.manager.AccountManager;
import com.ixraro.cyisdk.account.ui_manager.util.NewAccountCallback;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.ixraro.cyisdk.mbi.manager.MBILogManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ISDKThird {


    public static void FBLogin(Context context, ISDKCallback<String> callback) {
        AccountManager.getInstance().loginWithFacebookThird(context, callback);
    }

    public static void GoogleLogin(Context context, ISDKCallback<String> callback) {
        AccountManager.getInstance().loginWithGooglePlusThird(context, callback);
    }

    /**
     * Guest login is delegated to AccountManager.getDeviceId rather than to a separate login call.
     */
    public static void GuestLogin(Context context, ISDKCallback<String> callback) {
        AccountManager.getInstance().getDeviceId(context, callback);
    }

    public static void FBBind(Context context, ISDKCallback<String> callback) {
        AccountManager.getInstance().bindWithFacebook(context, callback);
    }

    public static void GoogleBind(Context context,  ISDKCallback<String> callback) {
        AccountManager.getInstance().bindWithGooglePlus(context, callback);
    }

    public static void getBindInfo(Context context, ISDKCallback<String> callback) {
        AccountManager.getInstance().getBindInfo(context, callback);
    }

    /**
     * isLogin selects the flow. True logs under the newmail_login page; false treats the call as
     * binding an email to the current account and logs under bind_email. The same flag decides
     * which MBI events the wrapping callback records.
     */
    public static void EmailLogin(final Context context, final boolean isLogin , final String emailName , String password, final ISDKCallback<String> callback){

        JSONObject jsonObject = new JSONObject();
        // A JSONException is only printed, so the request still goes ahead with whichever keys
        // were already set.
        try {
            jsonObject.put("email",emailName);
            jsonObject.put("password",password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!isLogin){
            MBILogManager.printPageButLog(context,"bind_email","submit",emailName,"-1");
        }else {
            MBILogManager.printPageButLog(context,"newmail_login","login",emailName,"-1");
        }
        // The wrapping callback notifies the caller first and logs afterwards, so the analytics
        // events are skipped if the caller's handler throws.
        AccountManager.getInstance().emailLogin(context, isLogin, jsonObject, new ISDKCallback<String>(){

            @Override
            public void onError(ISDKException t) {
                callback.onError(t);
                if (!isLogin){
                    // A bind failure records result "0" with "-1" placeholders, while a success
                    // records "1" and repeats the email in three fields. Both read the current CY
                    // ID from AccountManager.isdk_accountInfo, which must be set by then.
                    MBILogManager.printBindLog(context,"email",AccountManager.isdk_accountInfo.getCyId(),"0","-1","-1","-1","-1","-1");
                    MBILogManager.printPageButLog(context,"bind_email","error",emailName,"-1");
                }else {
                    MBILogManager.printPageButLog(context,"newmail_login","fail",emailName,"-1");
                }
            }

            @Override
            public void onSuccess(String info) {
                callback.onSuccess(info);
                if (!isLogin){
                    MBILogManager.printBindLog(context,"email",AccountManager.isdk_accountInfo.getCyId(),"1",emailName,emailName,emailName,"-1","-1");
                    MBILogManager.printPageButLog(context,"bind_email","success",emailName,"-1");
                }else {
                    MBILogManager.printPageButLog(context,"newmail_login","success",emailName,"-1");
                }
            }
        });
    }

    /**
     * verifyCodeType is sent as sendtype; the presenters use 3 for sign-up and 4 for password
     * reset. The NewAccountCallback is passed straight through, so this method adds no logging.
     */
    public static void getVerifyCode(Context context, String emailName, int verifyCodeType  ,final NewAccountCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email",emailName);
            jsonObject.put("sendtype",verifyCodeType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AccountManager.getInstance().emailCodeSend(context,jsonObject, callback);
    }

    /**
     * Unlike EmailSetPassWord, isLogin is not put into the JSON but is passed to emailRegAndBind
     * as a separate argument.
     */
    public static void EmailReg(Context context, final boolean isLogin, String emailName, String verifyCode, String password, ISDKCallback<String> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email",emailName);
            jsonObject.put("verifycode",verifyCode);
            jsonObject.put("password",password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AccountManager.getInstance().emailRegAndBind(context, isLogin, jsonObject, callback);

    }

    /**
     * Here isLogin travels inside the JSON payload under the key isLogin, alongside the email,
     * verification code and new password.
     */
    public static void EmailSetPassWord(final Context context, String emailName, String verifyCode, String password, boolean isLogin, ISDKCallback<String> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email",emailName);
            jsonObject.put("verifycode",verifyCode);
            jsonObject.put("password",password);
            jsonObject.put("isLogin",isLogin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AccountManager.getInstance().setPassWordEmail(context, jsonObject, callback);
    }
}
