/*
 * Checks the game's start-up through the shared Game helpers of GameTest. One test starts the
 * application and the Unity activity, then checks that Adjust, the SDK platform and the a_2 chat
 * fields got their configuration and the device id. The other test makes the store's billing
 * service unbindable, then waits for the failed SDK setup to show its alert.
 */
package com.cyou.ywzd.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.ixraro.cyisdk.game.CYISDKPlatform;
import com.ljoy.chatbot.m.a_2;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The program's start: the application, the Unity activity and the SDK's init through init2. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends GameTest {

    @Test
    public void applicationAndActivityStartTheSdk() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        // The application's creation has already configured Adjust before any activity starts: the
        // token, the production environment and an 8 second delayed start.
        assertEquals("YOUR_ADJUST_APP_TOKEN", Adjust.config.appToken);
        assertEquals(AdjustConfig.ENVIRONMENT_PRODUCTION, Adjust.config.environment);
        assertEquals(8.0, Adjust.config.delayStart, 0);
        assertNotNull(Adjust.getAdid());

        // Game.start hands back the running MainActivity, which must also be the activity Unity
        // sees, since the SDK and the chat are both given it.
        MainActivity activity = Game.start();
        assertSame(activity, UnityPlayer.currentActivity);
        assertTrue(CYISDKPlatform.isInit);
        // The SDK's device id reaches Adjust as the customer_user_id session parameter only after
        // the platform's init, so this check also proves the order: start, init, then the Adjust
        // parameter.
        assertEquals(CYISDKPlatform.getInstance().getDeviceId(activity),
                Adjust.sessionCallbackParameters.get("customer_user_id"));
        assertEquals("YOUR_APP_KEY", a_2.appKey);
        assertSame(activity, a_2.activity);
        assertEquals("極道市長—世界制覇を目指せ", a_2.gameName);
        assertEquals("1.2.0_Third", CYISDKPlatform.getInstance().getSDKVersion());
    }

    @Test
    public void failedInitShowsItsAlert() throws Exception {
        // no billing service on this device: the SDK's pay setup fails
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(
                RuntimeEnvironment.getApplication(), "com.android.vending.billing.InAppBillingService"));
        Game.launch();
        // Polls for up to 500 rounds of 20 ms, about 10 s, running the main looper each round,
        // because the alert appears only after the background pay setup fails.
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Game.idle();
            Thread.sleep(20);
        }
        assertNotNull("no alert", ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Googleサービス或いはGoogleストアは利用できません。",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A failed init never reaches the step that sets customer_user_id, so the session
        // parameters stay empty.
        assertTrue(Adjust.sessionCallbackParameters.isEmpty());
        // Clears the property so that it does not carry over into later tests in the same JVM.
        System.clearProperty("robolectric.bindRealServices");
    }
}
