/*
 * Stand-in for the Facebook SDK's ShareDialog (see com.facebook.FacebookSdk): shows a link or
 * photo share on the share screen.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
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

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManager.Impl) callbackManager).register(requestCode, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                } else if (data.hasExtra("error")) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else {
                    callback.onSuccess(new Sharer.Result(data.getStringExtra("post_id")));
                }
            }
        });
    }

    public void show(ShareContent content) {
        FacebookActivity.open(activity, "share", title + "\n" + content.describe(), null, requestCode);
    }
}
