package com.ixraro.cyisdk.core.callback;

/**
 * Hands a finished result on.
 */
public interface ISDKStringCallback<T> {

    void finish(T result);
}
