/*
 * Stand-in for the Facebook SDK's LoginManager (see com.facebook.FacebookSdk): opens the login
 * screen, and on its result signs in the local user named there, whose id derives from the name.
 */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private Set<String> permissions = new HashSet<>();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).register(FacebookActivity.LOGIN, callback, data -> {
            String name = data.getStringExtra("name");
            // Unlike the SDK's LoginManager, which gets the token and user id from Facebook, this
            // stub makes a fifteen-digit id from the hash of the name typed on the login screen,
            // and a random token.
            String id = String.valueOf(100000000000000L + (name.hashCode() & 0x7fffffffL));
            FacebookSdk.store().edit().putString("user." + id, name).commit();
            AccessToken token = new AccessToken("EAA" + UUID.randomUUID().toString().replace("-", ""), id, permissions);
            Profile old = Profile.getCurrentProfile();
            AccessToken.setCurrentAccessToken(token);
            ProfileTracker.profileChanged(old, Profile.getCurrentProfile());
            return new LoginResult(token);
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        this.permissions = new HashSet<>(permissions);
        FacebookActivity.open(activity, "login", "Facebook にログイン ("
                + (loginBehavior == LoginBehavior.WEB_ONLY ? "Web" : "アプリ") + ")\n" + permissions, null, FacebookActivity.LOGIN);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
