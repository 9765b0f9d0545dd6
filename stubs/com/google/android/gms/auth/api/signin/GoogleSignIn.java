/*
 * Stand-in for Google Sign-In: the signed-in account is kept in this app's preferences, as the
 * real one keeps it across starts. The chooser is SignInActivity, whose result comes back to the
 * app's onActivityResult.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    static final String EXTRA_EMAIL = "email";
    static final String EXTRA_STATUS = "status";
    static final String EXTRA_CLIENT_ID = "server_client_id";

    private GoogleSignIn() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context.getApplicationContext(), options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences p = prefs(context);
        String email = p.getString(EXTRA_EMAIL, null);
        return email == null ? null : new GoogleSignInAccount(email, p.getString(EXTRA_CLIENT_ID, null));
    }

    /** Reads SignInActivity's result: the account it signed in, or the status of its failure. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED, "cancelled"));
        }
        String email = data.getStringExtra(EXTRA_EMAIL);
        if (email == null) {
            int status = data.getIntExtra(EXTRA_STATUS, GoogleSignInStatusCodes.SIGN_IN_FAILED);
            return Tasks.forException(new ApiException(status, "sign-in failed"));
        }
        return Tasks.forResult(new GoogleSignInAccount(email, data.getStringExtra(EXTRA_CLIENT_ID)));
    }
}
