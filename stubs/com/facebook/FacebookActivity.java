/*
 * Stand-in for the Facebook SDK's screens (see FacebookSdk): login (the user types a name; an empty
 * name fails), game request, share and message dialogs, and Messenger. OK answers RESULT_OK with
 * what the screen did, Cancel answers RESULT_CANCELED. A request, share or message needs a
 * signed-in user, else the answer carries an error; Messenger sends the picture as it is.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

public class FacebookActivity extends Activity {

    public static final int LOGIN = 0xface;
    public static final int SHARE = 0xface + 1;
    public static final int MESSAGE = 0xface + 2;
    public static final int REQUEST = 0xface + 3;

    /** Opens the screen from any thread; its result goes to the activity's onActivityResult. */
    public static void open(final Activity activity, String action, String text, Bundle extras, final int requestCode) {
        final Intent intent = new Intent(activity, FacebookActivity.class)
                .putExtra("action", action).putExtra("text", text);
        if (extras != null) {
            intent.putExtras(extras);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.startActivityForResult(intent, requestCode);
            }
        });
    }

    private EditText name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setTag("text");
        text.setText(getIntent().getStringExtra("text"));
        root.addView(text);
        if ("login".equals(getIntent().getStringExtra("action"))) {
            name = new EditText(this);
            name.setTag("name");
            name.setHint("名前");
            root.addView(name);
        }
        Button ok = new Button(this);
        ok.setTag("ok");
        ok.setText("OK");
        Button cancel = new Button(this);
        cancel.setTag("cancel");
        cancel.setText("キャンセル");
        root.addView(ok);
        root.addView(cancel);
        setContentView(root);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                try {
                    answer(data);
                } catch (Exception e) {
                    data.putExtra("error", e.getMessage());
                }
                setResult(RESULT_OK, data);
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void answer(Intent data) throws Exception {
        String action = getIntent().getStringExtra("action");
        if (action.equals("login")) {
            String user = name.getText().toString().trim();
            if (user.isEmpty()) {
                throw new FacebookException("ログインできませんでした: 名前がありません");
            }
            data.putExtra("name", user);
            return;
        }
        if (action.equals("messenger")) {
            return;
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            throw new FacebookException("ログインしていません");
        }
        if (action.equals("request")) {
            ArrayList<String> to = getIntent().getStringArrayListExtra("to");
            if (to == null) {
                to = new ArrayList<>();
                for (Map.Entry<String, ?> e : FacebookSdk.store().getAll().entrySet()) {
                    if (e.getKey().startsWith("user.") && !e.getKey().equals("user." + token.getUserId())) {
                        to.add(e.getKey().substring(5));
                    }
                }
            }
            String id = String.valueOf(500000000000000L + FacebookSdk.next("requests"));
            JSONObject request = new JSONObject().put("id", id)
                    .put("message", getIntent().getStringExtra("message"))
                    .put("data", getIntent().getStringExtra("data"))
                    .put("from", new JSONObject().put("id", token.getUserId()).put("name", GraphRequest.name(token.getUserId())))
                    .put("to", new JSONArray(to));
            FacebookSdk.store().edit().putString("request." + id, request.toString()).commit();
            data.putExtra("request_id", id).putStringArrayListExtra("to", to);
        } else {
            data.putExtra("post_id", token.getUserId() + "_" + FacebookSdk.next("posts"));
        }
    }
}
