/*
 * Stand-in for the support-chat SDK's chat screen (see com.ljoy.chatbot.m.a_2): it shows who chats
 * on which server and the role data the game sent.
 */
package com.ljoy.chatbot;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ChatMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("userName") + " / " + getIntent().getStringExtra("serverId")
                + "\n" + getIntent().getSerializableExtra("config"));
        setContentView(text);
    }
}
