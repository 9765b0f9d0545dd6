/*
 * Stand-in for the Twitter tweet composer's screen: shows the tweet's text and link and its image,
 * with a Tweet button that closes it (nothing is posted anywhere) and a Cancel button.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike Twitter's composer, which needs a signed-in session, lets the user edit the text and
 * reports the upload by broadcast, this one shows fixed text and answers only through its activity
 * result.
 */
public class ComposerActivity extends Activity {

    static final String EXTRA_TEXT = "text";
    static final String EXTRA_URL = "url";
    static final String EXTRA_IMAGE = "image";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView tweet = new TextView(this);
        tweet.setTag("tweet");
        String url = getIntent().getStringExtra(EXTRA_URL);
        tweet.setText(getIntent().getStringExtra(EXTRA_TEXT) + (url == null ? "" : " " + url));
        root.addView(tweet);
        Uri image = getIntent().getParcelableExtra(EXTRA_IMAGE);
        if (image != null) {
            ImageView picture = new ImageView(this);
            picture.setTag("image");
            picture.setImageURI(image);
            root.addView(picture);
        }
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(v.getTag().equals("send") ? RESULT_OK : RESULT_CANCELED);
                finish();
            }
        };
        Button send = new Button(this);
        send.setTag("send");
        send.setText("ツイート");
        send.setOnClickListener(close);
        Button cancel = new Button(this);
        cancel.setTag("cancel");
        cancel.setText("キャンセル");
        cancel.setOnClickListener(close);
        root.addView(send);
        root.addView(cancel);
        setContentView(root);
    }
}
