/*
 * Stand-in for the Facebook SDK's ShareDialog (see com.facebook.FacebookSdk): shows a link or
 * photo share on the share screen.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {

    private final Activity activity;
    private final int requestCode;
    private final String title;

    public ShareDialog(Activity activity) {
        this(activity, FacebookActivity.SHARE, "Facebook でシェア");
    }

    ShareDialog(Activity activity, int requestCode, String title) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.title = title;
    }

    /**
     * Always true here; the SDK's canShow checks whether this content type can be shown on the
     * device.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManager.Impl) callbackManager).register(requestCode, callback, data -> new Sharer.Result(data.getStringExtra("post_id")));
    }

    public void show(ShareContent content) {
        FacebookActivity.open(activity, "share", title + "\n" + content.describe(), null, requestCode);
    }
}
