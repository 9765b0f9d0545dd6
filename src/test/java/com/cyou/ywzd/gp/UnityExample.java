package com.cyou.ywzd.gp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;

/**
 * The example that plays Unity's part: starts the game's activity, then makes each call of the
 * file named by -Dcalls (default examples/calls.txt), one {"call":...,"args":...} a line, on
 * CyiSdkAdapter.getInstance(), and lets the main looper and the background work finish. A screen
 * the game has started for a result (the store's purchase screen) is built from its intent and its
 * result handed back to the game's activity, as Android does. Every message sent to Unity is
 * printed as "UnitySendMessage GameManager.OnGameSDKCallBack {...}".
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample extends GameTest {

    @Test
    public void run() throws Exception {
        MainActivity activity = Game.start();
        IntentSenderRequest answered = null;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/calls.txt")), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty()) {
                continue;
            }
            JSONObject call = new JSONObject(line);
            System.out.println("Unity calls " + call.getString("call") + " " + call.opt("args"));
            Game.call(call.getString("call"), call.opt("args"));
            settle();
            IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
            if (request != null && request != answered) {
                answered = request;
                answerScreen(activity, request.requestCode);
                settle();
            }
        }
    }

    /** Builds the screen last started from its intent and hands its result to the game's activity. */
    private static void answerScreen(MainActivity activity, int requestCode) throws Exception {
        Intent started = null;
        for (Intent next; (next = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
            started = next;
        }
        Class<? extends Activity> screen = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        ShadowActivity done = shadowOf(Robolectric.buildActivity(screen, started).setup().get());
        activity.onActivityResult(requestCode, done.getResultCode(), done.getResultIntent());
    }

    /** Runs the main looper until no message has come for 2 s (at most 20 s). */
    private static void settle() throws Exception {
        int seen = -1;
        for (int quiet = 0, i = 0; quiet < 100 && i < 1000; i++) {
            Game.idle();
            int now = UnityPlayer.messages.size();
            quiet = now == seen ? quiet + 1 : 0;
            seen = now;
            Thread.sleep(20);
        }
    }
}
