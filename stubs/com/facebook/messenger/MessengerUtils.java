/*
 * Stand-in for Facebook Messenger's MessengerUtils: opens the stand-in's Messenger screen with the
 * picture to send (see com.facebook.FacebookSdk).
 */
package com.facebook.messenger;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookActivity;

public class MessengerUtils {

    public static void shareToMessenger(Activity activity, int requestCode, ShareToMessengerParams params) {
        Bundle extras = new Bundle();
        extras.putParcelable("uri", params.uri);
        extras.putString("type", params.mimeType);
        FacebookActivity.open(activity, "messenger", "Messenger で送信\n" + params.mimeType + " " + params.uri, extras, requestCode);
    }
}
