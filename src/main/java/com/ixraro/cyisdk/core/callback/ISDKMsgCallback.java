package com.ixraro.cyisdk.core.callback;

/**
 * Receives the game message that a banner carries.
 */
public interface ISDKMsgCallback {

    void getMsg(String msg);
}
