package com.ixraro.cyisdk.core.listener;

/**
 * Result of a server request: the HTTP status with the parsed data, or with the error message.
 */
public interface RequestListener<T> {

    void onSuccess(int status, T data);

    void onFailed(int status, String error);
}
