package com.ixraro.cyisdk.account.ui_manager.util;

import com.ixraro.cyisdk.core.exception.ISDKException;

/**
 * Result of an account step that answers with a code and a text (the code request, the confirm box).
 */
public interface NewAccountCallback {

    void onSuccess(int code, String msg);

    void onError(ISDKException e);
}
