/*
 * Stand-in for Firebase Cloud Messaging's service (only what the SDK's subclass overrides). There is
 * no Firebase here: whatever plays the messaging server hands a message to the declared service by
 * calling onMessageReceived, and a refreshed token by calling onNewToken.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
