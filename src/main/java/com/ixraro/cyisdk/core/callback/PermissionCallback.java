package com.ixraro.cyisdk.core.callback;

/**
 * Result of a permission request.
 */
public interface PermissionCallback {

    void success();

    void error();
}
