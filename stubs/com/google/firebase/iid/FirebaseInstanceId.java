/*
 * Stand-in for Firebase's instance id (only what the SDK calls). There is no Firebase server here:
 * the token of this app instance is a random one made on the first request and kept while the
 * process lives; the task reports it on the main thread, as the Tasks stand-in does.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        final String current = token;
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return current;
            }
        });
    }

    /** The same token at once (the game's CyiSdkAdapter asks for it so). */
    public synchronized String getToken() {
        return getInstanceId().getResult().getToken();
    }
}
