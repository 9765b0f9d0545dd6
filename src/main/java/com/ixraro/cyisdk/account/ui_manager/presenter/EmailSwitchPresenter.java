/*
 * Manages the saved email accounts shown by the email switch history dialog. The constructor loads
 * the saved accounts from the local database and keeps their count, so the dialog can build its
 * list from accountInfos. clickDelEmail removes one saved account. clickEmailEvent switches to a
 * saved email on a background thread, then either shows an error notice on the dialog or closes it
 * and passes the result to the caller's callback. Both click handlers also write page-button log
 * entries.
 */
package com.ixraro.cyisdk.account.ui_manager.presenter;

import android.content.Context;
import android.util.Log;

import com.ixraro.cyisdk.account.manager.AccountManager;
import com.ixraro.cyisdk.account.ui_manager.model.ISDK_AccountInfo;
import com.ixraro.cyisdk.account.ui_manager.ui.BaseDialog;
import com.ixraro.cyisdk.account.ui_manager.ui.EmailSwitchHistoryDialog;
import com.ixraro.cyisdk.account.ui_manager.util.CYISDKDBHelper;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.ixraro.cyisdk.mbi.manager.MBILogManager;

import java.util.List;

public class EmailSwitchPresenter {
    BaseDialog baseDialog;
    public int localAccountSize;
    public List<ISDK_AccountInfo> accountInfos;
    /**
     * Holds whatever object AccountManager.isdk_accountInfo referenced at construction; if that
     * static field is reassigned later, this field does not follow.
     */
    ISDK_AccountInfo isdk_accountInfo;
    ISDKCallback<String> callback;

    public EmailSwitchPresenter(Context context, BaseDialog baseDialog, ISDKCallback callback) {
        this.baseDialog = baseDialog;
        this.isdk_accountInfo = AccountManager.isdk_accountInfo;
        // The list is read here, before callback is assigned, so accountInfos and localAccountSize
        // are ready as soon as the constructor returns.
        getAccountInfo(context);
        this.callback = callback;
    }

    public void clickDelEmail( Context context, String email){

        try {
            MBILogManager.printPageButLog(context, "history", "success",email, "-1");
            // Looks up the stored row by email and deletes it by that row's cyId. Any exception
            // from the lookup or delete is caught below and only logged as "fail", so the caller
            // is never told that the delete failed.
            CYISDKDBHelper.getInstance(context).delete(CYISDKDBHelper.getInstance(context).queryData(email).getCyId());
        }catch (Exception e){
            MBILogManager.printPageButLog(context, "history", "fail",email, "-1");
        }

    }

    public void clickEmailEvent(final Context context, final String emailName) {

        // The switch runs on a new thread, and both callbacks below run on whatever thread
        // AccountManager uses to report back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MBILogManager.printPageButLog(context, "emai_login", "saved_email", emailName, "-1");
                    AccountManager.getInstance().emailSwitchWithOutLogin(context, emailName, new ISDKCallback<String>() {
                        @Override
                        public void onError(ISDKException e) {
                            // The notice text is the exception message with the error code in
                            // brackets, for example "timeout(1002)". The cast needs baseDialog to
                            // be an EmailSwitchHistoryDialog, otherwise it throws
                            // ClassCastException.
                            MBILogManager.printPageButLog(context, "emai_login", "fail_savedemail", emailName, "-1");
                            ((EmailSwitchHistoryDialog)baseDialog).dealBindOrLoginNotice(context, false, e.getMessage()+ "(" + e.getErrCode() + ")");
                        }

                        @Override
                        public void onSuccess(String s) {
                            ((EmailSwitchHistoryDialog)baseDialog).dealClose();

                            MBILogManager.printPageButLog(context, "emai_login", "success_savedemail", emailName, "-1");
                            // The switch log takes the cyId from the static
                            // AccountManager.isdk_accountInfo at this moment, not from the
                            // snapshot field.
                            MBILogManager.printSwitchLog(context, "email", AccountManager.isdk_accountInfo.getCyId() , "1");
                            // The result string is forwarded only after the dialog is closed and
                            // both log entries are written.
                            callback.onSuccess(s);
                        }
                    });
            }
        }).start();

    }

    void getAccountInfo(Context context){
        Log.e("TAG", "=========== queryData ===========");
        accountInfos = CYISDKDBHelper.getInstance(context).queryData();
        // localAccountSize counts the rows returned by this query and is not updated if rows are
        // deleted later.
        localAccountSize = accountInfos.size();


    }
}
