/*
 * Stand-in for Google Sign-In's GoogleSignInClient (see GoogleSignIn).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInActivity.class)
                .putExtra(GoogleSignIn.EXTRA_CLIENT_ID, options.serverClientId);
    }

    public Task<Void> signOut() {
        GoogleSignIn.prefs(context).edit().clear().commit();
        return Tasks.forResult(null);
    }

    /**
     * Same as signOut here; Google's revokeAccess also withdraws the app's granted access.
     */
    public Task<Void> revokeAccess() {
        return signOut();
    }
}
