package com.cyou.ywzd.gp;

import static org.robolectric.Shadows.shadowOf;

import com.unity3d.player.UnityPlayer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;

/**
 * The example that plays Unity's part: starts the game's activity, then makes each call of the
 * file named by -Dcalls (default examples/calls.txt), one {"call":...,"args":...} a line, on
 * CyiSdkAdapter.getInstance(), and lets the main looper and the background work finish. The
 * store's purchase screen, which the game starts for a result, is answered and its result handed
 * back to the game's activity, as Android does. Every message sent to Unity is printed as
 * "UnitySendMessage GameManager.OnGameSDKCallBack {...}".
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
            shadowOf(activity.getApplication()).clearNextStartedActivities();
            Game.call(call.getString("call"), call.opt("args"));
            settle();
            IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
            if (request != null && request != answered) {
                answered = request;
                Game.answerPurchaseScreen(activity);
                settle();
            }
        }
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
