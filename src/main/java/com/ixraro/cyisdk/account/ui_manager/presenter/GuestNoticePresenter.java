/*
 * Runs the guest sign-in for a notice dialog and routes the outcome. Success goes first to the
 * caller's callback and then to the dialog through dealGuestLogin. Failure is shown in the dialog
 * only.
 */
package com.ixraro.cyisdk.account.ui_manager.presenter;

import android.content.Context;

import com.ixraro.cyisdk.account.ui_manager.model.ISDKThird;
import com.ixraro.cyisdk.account.ui_manager.ui.BaseDialog;
import com.ixraro.cyisdk.account.ui_manager.ui.GuestNoticeDialog;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;

/**
 * Presenter for the guest notice: its OK button signs in as a guest.
 */
public class GuestNoticePresenter {

    BaseDialog baseDialog;
    public ISDKCallback<String> callback;

    public GuestNoticePresenter(Context context, BaseDialog baseDialog, ISDKCallback<String> callback) {
        this.baseDialog = baseDialog;
        this.callback = callback;
    }

    public void guestLoginEvent(final Context context) {
        ISDKThird.GuestLogin(context, new ISDKCallback<String>() {
            @Override
            public void onError(ISDKException e) {
                // Errors never reach callback; only a GuestNoticeDialog shows them. The text is
                // the message and code joined by "-", so message "fail" with code 3 gives
                // "fail-3".
                if (baseDialog instanceof GuestNoticeDialog) {
                    ((GuestNoticeDialog) baseDialog).dealLoginNotice(context, false, e.getMessage() + "-" + e.getErrCode());
                }
            }

            @Override
            public void onSuccess(String s) {
                // The callback hears of the sign-in before the dialog does; a null callback would
                // throw here and the dialog step would not run.
                callback.onSuccess(s);
                if (baseDialog instanceof GuestNoticeDialog) {
                    ((GuestNoticeDialog) baseDialog).dealGuestLogin();
                }
            }
        });
    }
}
