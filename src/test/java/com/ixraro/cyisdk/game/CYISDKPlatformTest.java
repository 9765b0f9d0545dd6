/*
 * Checks that CYISDKPlatform.incrementAchievement counts each call's steps once, even when the
 * first call must wait for a Play Games sign-in. The test completes the sign-in screen and passes
 * its result through CyiSdkAdapter.onActivityResult as the game's activity would. It then makes a
 * second increment and reads the total from the screen that showAchievements opens. Game.start and
 * Game.idle come from the game's test code and drive the game's activity and looper.
 */
package com.ixraro.cyisdk.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.cylatra.IdealCity.gp.CyiSdkAdapter;
import com.cyou.ywzd.gp.Game;
import com.cyou.ywzd.gp.GameTest;
import com.cyou.ywzd.gp.MainActivity;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** CYISDKPlatform's achievement steps, with Play Games signed in through the game's activity. */
@RunWith(RobolectricTestRunner.class)
public class CYISDKPlatformTest extends GameTest {

    @Test
    public void eachIncrementCountsItsStepsOnce() throws Exception {
        MainActivity activity = Game.start();
        CYISDKPlatform platform = CYISDKPlatform.getInstance();
        AtomicReference<Object> result = new AtomicReference<>();
        // not signed in to Play Games: the player signs in first
        platform.incrementAchievement(activity, steps(3), into(result));
        // The sign-in screen is only peeked at, so the requestCode is still available from
        // getNextStartedActivityForResult when the result is passed on.
        Activity signIn = screen(activity);
        ((EditText) signIn.getWindow().getDecorView().findViewWithTag("email")).setText("mayor" + System.nanoTime() + "@example.com");
        signIn.getWindow().getDecorView().findViewWithTag("ok").performClick();
        // as the game's activity hands on its results
        CyiSdkAdapter.getInstance().onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode,
                shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        // The first increment's result arrives only after sign-in; the reference is then cleared
        // so that the next await waits for the second call.
        await(result);
        result.set(null);
        platform.incrementAchievement(activity, steps(2), into(result));
        // "" means success; the half-second pause gives background work time to finish before the
        // list is read.
        assertEquals("", await(result));
        Thread.sleep(500);

        platform.showAchievements(activity, into(new AtomicReference<>()));
        String list = ((TextView) screen(activity).getWindow().getDecorView().findViewWithTag("list")).getText().toString();
        // 3 + 2 = 5: a total of 5 proves that the first call's steps were counted once after
        // sign-in, neither lost nor added twice.
        assertTrue(list, list.contains("ach_build: 5"));
    }

    private static Bundle steps(int n) {
        Bundle b = new Bundle();
        b.putString(CYISDKPlatform.PROTOCOL_ACHIEVEMENT_ID, "ach_build");
        b.putInt(CYISDKPlatform.PROTOCOL_ACHIEVEMENT_STEP, n);
        return b;
    }

    /** The screen started for a result, shown (waited for at most 10 s); it stays the next one to read. */
    @SuppressWarnings("unchecked")
    private static Activity screen(Activity activity) throws Exception {
        ShadowActivity.IntentForResult started = null;
        for (int i = 0; i < 500 && started == null; i++) {
            Game.idle();
            // 500 rounds of 20 ms give about 10 s. If nothing starts, started stays null and the
            // next line throws.
            started = shadowOf(activity).peekNextStartedActivityForResult();
            Thread.sleep(started == null ? 20 : 0);
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    private static Object await(AtomicReference<Object> ref) throws Exception {
        // Unlike the other helpers, this returns null after about 10 s instead of failing.
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            Game.idle();
            Thread.sleep(20);
        }
        return ref.get();
    }

    /**
     * Returns the raw ISDKCallback type so it can be passed to both platform calls; success and
     * failure share one reference.
     */
    private static ISDKCallback into(AtomicReference<Object> ref) {
        return new ISDKCallback<String>() {
            public void onSuccess(String s) {
                ref.set(s);
            }

            public void onError(ISDKException e) {
                ref.set(e);
            }
        };
    }
}
