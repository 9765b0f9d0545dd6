/*
 * Stand-in for Google Play Games' achievements and leaderboards screens: one line per achievement
 * (steps, or unlocked) or per leaderboard (best score) of the player. When the player has signed
 * out of Google meanwhile, the screen closes with RESULT_RECONNECT_REQUIRED.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.util.Map;
import java.util.TreeMap;

public class GamesActivity extends Activity {

    static Intent intent(Context context, String prefix) {
        return new Intent(context, GamesActivity.class).putExtra("prefix", prefix);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (GoogleSignIn.getLastSignedInAccount(this) == null) {
            setResult(GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED);
            finish();
            return;
        }
        String prefix = getIntent().getStringExtra("prefix");
        StringBuilder text = new StringBuilder(prefix.startsWith("ach.") ? "実績\n" : "リーダーボード\n");
        for (Map.Entry<String, ?> e : new TreeMap<>(Games.prefs(this).getAll()).entrySet()) {
            if (e.getKey().startsWith(prefix)) {
                Object v = e.getValue();
                text.append(e.getKey().substring(prefix.length())).append(": ")
                        .append(Integer.valueOf(-1).equals(v) ? "unlocked" : v).append('\n');
            }
        }
        TextView view = new TextView(this);
        view.setTag("list");
        view.setText(text);
        setContentView(view);
        setResult(RESULT_OK);
    }
}
