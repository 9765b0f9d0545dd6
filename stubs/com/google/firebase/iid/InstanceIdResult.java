/*
 * Stand-in for Firebase's instance-id result (only what the SDK reads): the push token.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
