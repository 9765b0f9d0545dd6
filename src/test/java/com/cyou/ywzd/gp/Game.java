package com.cyou.ywzd.gp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.vending.billing.PurchaseActivity;
import com.cylatra.IdealCity.gp.CyiSdkAdapter;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays Unity's part: starts the game's activity, calls the bridge as Unity does and reads what the
 * game sends back to Unity.
 */
public final class Game {

    public static final String LOGIN_URL = Backend.BASE + "/backstage/sdk/login/game";

    private static ActivityController<MainActivity> running;

    private Game() {
    }

    /** Starts the launcher activity and waits until the SDK's init has finished. */
    public static MainActivity start() throws Exception {
        return start(null);
    }

    /** Starts the launcher activity with this intent (null: its own) and waits for the SDK's init. */
    public static MainActivity start(Intent intent) throws Exception {
        MainActivity activity = launch(intent).get();
        awaitInit();
        return activity;
    }

    /** Starts the launcher activity with the game server pointed at the stand-in backend. */
    public static ActivityController<MainActivity> launch() throws Exception {
        return launch(null);
    }

    /** Starts the launcher activity with this intent (null: its own), as launch() does. */
    public static ActivityController<MainActivity> launch(Intent intent) throws Exception {
        // a new process each time: the bridge's singleton starts anew
        Field instance = CyiSdkAdapter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        UnityPlayer.messages.clear();
        Adjust.events.clear();
        Adjust.sessionCallbackParameters.clear();
        System.setProperty("game.login_url", LOGIN_URL);
        // bindService creates and binds the services the manifest declares, as on a device
        System.setProperty("robolectric.bindRealServices", "true");
        running = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return running;
    }

    /** Closes the running activity (and with it the SDK's services and receivers). */
    public static void close() {
        if (running != null) {
            running.pause().stop().destroy();
            running = null;
            idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calls a bridge method by the name Unity uses: a JSONObject method gets args as an object (a
     * JSON text is read), a String method args' text, a method without parameters nothing.
     */
    public static void call(String name, Object args) throws Exception {
        for (Method m : CyiSdkAdapter.class.getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            if (!m.getName().equals(name) || types.length > 1 || m.getDeclaringClass() == Object.class) {
                continue;
            }
            if (types.length == 0) {
                m.invoke(CyiSdkAdapter.getInstance());
            } else if (types[0] == JSONObject.class) {
                m.invoke(CyiSdkAdapter.getInstance(), args instanceof JSONObject ? args
                        : new JSONObject(args == null ? "{}" : args.toString()));
            } else if (types[0] == String.class) {
                m.invoke(CyiSdkAdapter.getInstance(), args == null ? "" : String.valueOf(args));
            } else {
                continue;
            }
            return;
        }
        throw new IllegalArgumentException("no bridge call " + name);
    }

    /** The messages sent to Unity with this callBackHandle so far. */
    public static List<JSONObject> sent(String handle) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (String m : new ArrayList<>(UnityPlayer.messages)) {
            JSONObject o = new JSONObject(m);
            if (handle.equals(o.optString("callBackHandle"))) {
                out.add(o);
            }
        }
        return out;
    }

    /** Runs the main looper until a message with this callBackHandle reaches Unity (at most 20 s). */
    public static JSONObject await(String handle) throws Exception {
        for (int i = 0; i < 1000; i++) {
            idle();
            List<JSONObject> got = sent(handle);
            if (!got.isEmpty()) {
                return got.get(got.size() - 1);
            }
            Thread.sleep(20);
        }
        fail("Unity got no " + handle + ": " + UnityPlayer.messages);
        return null;
    }

    /** Runs the main looper until the SDK's init has finished (at most 20 s). */
    public static void awaitInit() throws Exception {
        for (int i = 0; i < 1000 && !Adjust.sessionCallbackParameters.containsKey("customer_user_id"); i++) {
            idle();
            Thread.sleep(20);
        }
        assertNotNull("init did not finish", Adjust.sessionCallbackParameters.get("customer_user_id"));
        System.clearProperty("robolectric.bindRealServices");
    }

    /** The Adjust event tokens sent since the start, in order. */
    public static List<String> adjustTokens() {
        List<String> out = new ArrayList<>();
        for (AdjustEvent e : new ArrayList<>(Adjust.events)) {
            out.add(e.eventToken);
        }
        return out;
    }

    /** The player answers the store's purchase screen; its result comes back to the game activity. */
    public static void answerPurchaseScreen(MainActivity activity) throws Exception {
        ShadowActivity done = openPurchaseScreen(activity);
        activity.onActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
                done.getResultCode(), done.getResultIntent());
    }

    /** The player answers the store's purchase screen that the game started; the store has its answer. */
    public static ShadowActivity openPurchaseScreen(MainActivity activity) throws Exception {
        Intent screen = null;
        for (int i = 0; i < 500 && screen == null; i++) {
            idle();
            screen = shadowOf(activity.getApplication()).getNextStartedActivity();
            Thread.sleep(screen == null ? 20 : 0);
        }
        return shadowOf(Robolectric.buildActivity(PurchaseActivity.class, screen).setup().get());
    }
}
