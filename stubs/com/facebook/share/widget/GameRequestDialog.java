/*
 * Stand-in for the Facebook SDK's GameRequestDialog (see com.facebook.FacebookSdk): the request
 * screen sends the request to the given friends, or to all of them when none are given.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        ((CallbackManager.Impl) callbackManager).register(FacebookActivity.REQUEST, callback, data -> new Result(data.getStringExtra("request_id"), data.getStringArrayListExtra("to")));
    }

    /**
     * Unlike the SDK's dialog, this sends nothing to Facebook: it opens the local request screen,
     * whose result becomes Result, and null recipients leave out the "to" extra.
     */
    public void show(GameRequestContent content) {
        Bundle extras = new Bundle();
        extras.putString("message", content.message);
        extras.putString("data", content.data);
        if (content.recipients != null) {
            extras.putStringArrayList("to", new ArrayList<>(content.recipients));
        }
        FacebookActivity.open(activity, "request", "ゲームリクエスト: " + content.message
                + (content.recipients == null ? "" : "\n宛先: " + content.recipients), extras, FacebookActivity.REQUEST);
    }

    public static class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }
}
