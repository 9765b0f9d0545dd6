/*
 * Stand-in for the Facebook SDK's MessageDialog (see com.facebook.FacebookSdk): a share sent as a
 * Messenger message.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.FacebookActivity;
import com.facebook.share.model.ShareContent;

public class MessageDialog extends ShareDialog {

    public MessageDialog(Activity activity) {
        super(activity, FacebookActivity.MESSAGE, "Messenger で送信");
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }
}
