/*
 * Stand-in for Google Sign-In's GoogleSignInAccount: a local Google user whose id, name and id token
 * derive from the e-mail address given at sign-in.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {

    private final String email;
    private final String serverClientId;

    GoogleSignInAccount(String email, String serverClientId) {
        this.email = email;
        this.serverClientId = serverClientId;
    }

    public String getId() {
        return String.valueOf(100000000000L + (email.toLowerCase().hashCode() & 0x7fffffffL));
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return email.substring(0, email.indexOf('@'));
    }

    /** A local user has no profile picture. */
    public Uri getPhotoUrl() {
        return null;
    }

    public String getIdToken() {
        return serverClientId == null ? null : "idtoken." + getId() + "." + serverClientId;
    }

    @Override
    public String toString() {
        return "GoogleSignInAccount{" + email + "}";
    }
}
