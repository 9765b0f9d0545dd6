/*
 * Asks AccountManager for the agreement text and gives the outcome to the dialog it was built
 * with.
 */
package com.ixraro.cyisdk.account.ui_manager.presenter;

import android.content.Context;

import com.ixraro.cyisdk.account.manager.AccountManager;
import com.ixraro.cyisdk.account.ui_manager.ui.XieyiDialog;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;

/**
 * Fetches the agreement text ("tos" or "pp") for the agreement screen.
 */
public class XieyiPresenter {

    XieyiDialog xieyiDialog;

    public XieyiPresenter(Context context, XieyiDialog xieyiDialog) {
        this.xieyiDialog = xieyiDialog;
    }

    /**
     * Type and language are passed through unchanged; the answer arrives in the callback, not as a
     * return value.
     */
    public void getXieyi(final Context context, String type, String language) {
        AccountManager.getInstance().getXieyi(context, type, language, new ISDKCallback<String>() {
            @Override
            public void onSuccess(String text) {
                xieyiDialog.dealShowXieyi(context, true, text);
            }

            @Override
            public void onError(ISDKException e) {
                // On failure the dialog gets false and the error message in place of the text, so
                // dealShowXieyi must tell the two apart by the flag.
                xieyiDialog.dealShowXieyi(context, false, e.getMessage());
            }
        });
    }
}
