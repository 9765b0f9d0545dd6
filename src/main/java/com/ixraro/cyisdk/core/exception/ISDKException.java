package com.ixraro.cyisdk.core.exception;

/**
 * An SDK failure with its error code.
 */
public class ISDKException extends Exception {

    private final int errCode;

    public ISDKException(int errCode, String msg) {
        super(msg);
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
