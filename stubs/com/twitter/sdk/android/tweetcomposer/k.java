/*
 * Stand-in for the Twitter tweet composer's builder, under the name the code calls: a(String)
 * sets the text, a(URL) the link, a(Uri) the image, and d() opens the composer, the stand-in's
 * ComposerActivity.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

public class k {

    private final Context context;
    private String text;
    private URL url;
    private Uri image;

    public k(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
        this.context = context;
    }

    public k a(String text) {
        this.text = text;
        return this;
    }

    public k a(URL url) {
        this.url = url;
        return this;
    }

    public k a(Uri image) {
        this.image = image;
        return this;
    }

    public void d() {
        Intent intent = new Intent(context, ComposerActivity.class)
                .putExtra(ComposerActivity.EXTRA_TEXT, text)
                .putExtra(ComposerActivity.EXTRA_URL, url == null ? null : url.toString())
                .putExtra(ComposerActivity.EXTRA_IMAGE, image);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
