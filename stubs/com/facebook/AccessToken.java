/*
 * Stand-in for the Facebook SDK's AccessToken: the current one lives in the stand-in's store
 * (see FacebookSdk).
 */
package com.facebook;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {

    private final String token;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String token, String userId, Set<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        String token = FacebookSdk.store().getString("token", null);
        if (token == null) {
            return null;
        }
        return new AccessToken(token, FacebookSdk.store().getString("user", null),
                new HashSet<>(Arrays.asList(FacebookSdk.store().getString("permissions", "").split(","))));
    }

    public static void setCurrentAccessToken(AccessToken t) {
        if (t == null) {
            FacebookSdk.store().edit().remove("token").remove("user").remove("permissions").commit();
        } else {
            FacebookSdk.store().edit().putString("token", t.token).putString("user", t.userId)
                    .putString("permissions", String.join(",", t.permissions)).commit();
        }
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
