package com.ixraro.cyisdk.account.ui_manager;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixraro.cyisdk.account.manager.AccountManager;
import com.ixraro.cyisdk.account.ui_manager.ui.BaseDialog;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.ixraro.cyisdk.core.utils.InitUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Drives the account dialogs as a person would: finds their views by text, types and taps. */
final class Screens {

    private Screens() {
    }

    /** A host activity with the SDK initialised and no one signed in. */
    static Activity signedOutHost() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Object> init = new AtomicReference<>();
        InitUtil.init(act, into(init));
        await(init);
        AccountManager.getInstance().cleanToken(act);
        AccountManager.getInstance().loginType = 0;
        AccountManager.getInstance().userAgreementTipHidden = false;
        return act;
    }

    static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** The dialogs on screen, newest first (a hidden dialog keeps isShowing but its window is GONE). */
    static List<Dialog> onScreen() {
        List<Dialog> list = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow().getDecorView().getVisibility() == View.VISIBLE) {
                list.add(d);
            }
        }
        Collections.reverse(list);
        return list;
    }

    static void views(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                views(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    static List<View> views(Dialog d) {
        List<View> out = new ArrayList<>();
        views(d.getWindow().getDecorView(), out);
        return out;
    }

    /** The shown TextView (Button, EditText) of that text or hint on the newest dialog that has one, or null. */
    static TextView find(String text) {
        for (Dialog d : onScreen()) {
            for (View v : views(d)) {
                if (v instanceof TextView && v.isShown() && (text.equals(((TextView) v).getText().toString())
                        || v instanceof EditText && text.equals(String.valueOf(((TextView) v).getHint())))) {
                    return (TextView) v;
                }
            }
        }
        return null;
    }

    /** The shown TextView whose text contains that part, or null. */
    static TextView findWith(String part) {
        for (Dialog d : onScreen()) {
            for (View v : views(d)) {
                if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(part)) {
                    return (TextView) v;
                }
            }
        }
        return null;
    }

    /** Taps the back (or close) button: the first image button of the newest dialog. */
    static void back() throws Exception {
        for (View v : views(onScreen().get(0))) {
            if (v instanceof ImageButton && v.isShown()) {
                tap(v);
                return;
            }
        }
        throw new AssertionError("no back button");
    }

    /**
     * Answers the sign-in screen the SDK opened for a result as the player would (types into the
     * field of that tag unless value is null, taps the button of that tag), and hands the result
     * back as the game's activity does.
     */
    @SuppressWarnings("unchecked")
    static void answer(Activity host, String field, String value, String button) throws Exception {
        ShadowActivity.IntentForResult started = null;
        for (int i = 0; i < 750 && started == null; i++) {
            idle();
            started = shadowOf(host).getNextStartedActivityForResult();
            Thread.sleep(started == null ? 20 : 0);
        }
        assertNotNull("no sign-in screen opened", started);
        Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
                started.intent.getComponent().getClassName()), started.intent).setup().get();
        if (value != null) {
            ((EditText) screen.getWindow().getDecorView().findViewWithTag(field)).setText(value);
        }
        screen.getWindow().getDecorView().findViewWithTag(button).performClick();
        AccountManager.getInstance().handleFacebookOnActivityResult(host, started.requestCode,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AccountManager.getInstance().handleGooglePlusOnActivityResult(host, started.requestCode,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    static TextView get(String text) {
        TextView v = find(text);
        assertNotNull("no view shows \"" + text + "\"", v);
        return v;
    }

    /** Taps the view, or the nearest parent that listens for taps, after the dialogs' 1.5 s double-tap guard has passed. */
    static void tap(View v) throws Exception {
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        Field last = BaseDialog.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, System.currentTimeMillis() - 2000);
        assertTrue(v.performClick());
        idle();
    }

    static void tap(String text) throws Exception {
        tap(get(text));
    }

    static void type(String hint, String value) {
        ((EditText) get(hint)).setText(value);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper while the background requests finish, until the condition holds (at most 15 s). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 750; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    static void waitForText(final String text) throws Exception {
        waitFor(() -> find(text) != null);
    }

    static <T> T await(final AtomicReference<T> ref) throws Exception {
        waitFor(() -> ref.get() != null);
        return ref.get();
    }

    static ISDKCallback<String> into(final AtomicReference<Object> result) {
        return new ISDKCallback<String>() {
            public void onSuccess(String s) {
                result.set(s);
            }

            public void onError(ISDKException e) {
                result.set(e);
            }
        };
    }
}
