/*
 * Checks that push registration and message delivery work end to end under Robolectric. Each test
 * calls callGCM through CYISDKPlatform, reads the token saved under "pushToken" in the default
 * shared preferences, and polls Backend's /stub/push lists for the matching registration or
 * receipt record. Messages are fed to a newly created FirebaseReceiveMsgListenerService. While
 * GcmManager is active, the body reaches the game callback. After onDestory it becomes a
 * notification whose launch intent carries the sendId, and the receipt is sent when the game
 * starts from it.
 */
package com.ixraro.cyisdk.gcm.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.cyou.ywzd.gp.Backend;
import com.cyou.ywzd.gp.Game;
import com.cyou.ywzd.gp.GameTest;
import com.google.firebase.messaging.RemoteMessage;
import com.ixraro.cyisdk.core.callback.ISDKStringCallback;
import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.core.utils.SPUtils;
import com.ixraro.cyisdk.core.utils.SystemUtils;
import com.ixraro.cyisdk.game.CYISDKPlatform;
import com.ixraro.cyisdk.gcm.service.FirebaseReceiveMsgListenerService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GcmManagerTest extends GameTest {

    private Activity activity;
    private SharedPreferences prefs;
    /**
     * Every string the SDK hands to the game callback, in arrival order; tests compare its
     * toString, so "[]" means nothing arrived.
     */
    private final List<String> toGame = new ArrayList<>();
    private final ISDKStringCallback<String> gameCallback = new ISDKStringCallback<String>() {
        @Override
        public void finish(String result) {
            toGame.add(result);
        }
    };

    @Before
    public void setUp() {
        // The activity is driven through its whole lifecycle, so it is resumed before any SDK call
        // uses it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppInfoUtil.init(activity);
        // The same preferences file in which the tests read back "pushToken" and "needReply".
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @After
    public void tearDown() {
        // Called after each test as well as inside the second test, so the singleton is told to
        // let go of this activity whatever the test left behind.
        GcmManager.getInstance().onDestory(activity);
    }

    /** The last record of the backend's /stub/push/{regist,reply} for the token whose field has the value. */
    private JSONObject record(String kind, String token, String field, String value) throws Exception {
        // Tries 100 rounds with a 50 ms sleep each, about 5 s in all, and drains the main looper
        // each round so posted SDK work can send its request. If no round finds a match, the
        // AssertionError below ends the test.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            JSONArray list = new JSONArray(Backend.get("/stub/push/" + kind + "?token=" + token));
            // Scans from the end so the newest record with the wanted value wins when the same
            // token was registered or replied to more than once.
            for (int k = list.length() - 1; k >= 0; k--) {
                if (value.equals(list.getJSONObject(k).optString(field))) {
                    return list.getJSONObject(k);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + kind + " with " + field + "=" + value);
    }

    private String initAndGetToken() {
        CYISDKPlatform.getInstance().callGCM(activity, gameCallback);
        shadowOf(Looper.getMainLooper()).idle();
        // The "" default means a missing key fails the non-empty check just as an empty token
        // would.
        String token = prefs.getString("pushToken", "");
        assertTrue(!token.isEmpty());
        return token;
    }

    private FirebaseReceiveMsgListenerService service() {
        // A fresh created service per call; it is neither started nor bound, and tests call its
        // callbacks directly.
        return Robolectric.buildService(FirebaseReceiveMsgListenerService.class).create().get();
    }

    private RemoteMessage message(String sendId, String body) {
        // A message whose data holds only the sendId, with a fixed title and the given body.
        return new RemoteMessage(Collections.singletonMap("sendId", sendId), "お知らせ", body);
    }

    @Test
    public void callGcmRegistersTheTokenAndMessagesReachTheRunningGame() throws Exception {
        SPUtils.setCYIDSP(activity, "10000042");   // the signed-in account
        // made before the registration's thread can make one of its own at the same moment
        String deviceId = SystemUtils.getDeviceId(activity);
        String token = initAndGetToken();
        // The registration is picked by its "code" field, which must equal the device id read
        // above; the other fields are checked against the SDK's own helpers.
        JSONObject registration = record("regist", token, "code", deviceId);
        assertEquals("10000042", registration.getString("cnmaster"));
        assertEquals(AppInfoUtil.getAppKey(), registration.getString("appKey"));
        assertEquals(SystemUtils.getDeviceLanguage(), registration.getString("lang"));
        assertEquals(SystemUtils.getDeviceTimeZone(), registration.getString("timeZone"));

        // With the manager still active, the body goes straight to the game callback, a receipt
        // with the sendId is posted, and no notification is shown.
        service().onMessageReceived(message("push-test-1", "イベント開始"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[イベント開始]", toGame.toString());
        record("reply", token, "sendId", "push-test-1");
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());

        // Firebase hands over a new token: it is registered and kept for the receipts.
        service().onNewToken(token + "-new");
        // The new token's registration is found by its own "token" field, and the saved preference
        // is replaced with it.
        record("regist", token + "-new", "token", token + "-new");
        assertEquals(token + "-new", prefs.getString("pushToken", ""));
    }

    @Test
    public void aMessageWhileTheGameIsNotRunningIsNotifiedAndItsReceiptSentOnTheNextStart() throws Exception {
        String token = initAndGetToken();
        // Stopping the manager makes the next message take the notification path instead of the
        // callback.
        GcmManager.getInstance().onDestory(activity);

        service().onMessageReceived(message("push-test-2", "新しいお知らせ"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", toGame.toString());
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under id 0.
        Notification notification = shadowOf(nm).getNotification(0);
        assertNotNull(notification);
        assertEquals("新しいお知らせ", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        Intent launcher = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // Tapping it opens the app's launcher activity and carries the sendId as an extra.
        assertEquals(launcher.getComponent(), open.getComponent());
        assertEquals("push-test-2", open.getStringExtra("sendId"));

        // The tap starts the game with the notification's intent; that start sends the receipt.
        Game.start(open);
        record("reply", token, "sendId", "push-test-2");
        // The default true means this passes only if "needReply" exists and was set to false after
        // the receipt went out.
        assertTrue(!prefs.getBoolean("needReply", true));
    }
}
