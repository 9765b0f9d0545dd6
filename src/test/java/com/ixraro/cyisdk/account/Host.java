package com.ixraro.cyisdk.account;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixraro.cyisdk.account.manager.AccountManager;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.ixraro.cyisdk.core.utils.CheckUtil;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the game's part around the account jobs: the launcher activity that forwards activity
 * results to the SDK, and the player who answers the sign-in and share screens.
 */
final class Host {

    /** A nonce for this run, so that names and addresses are new to the long-lived backend. */
    static final String RUN = Long.toString(System.nanoTime() % 1000000007L, 36);

    final Activity activity;
    private NetworkInfo network;

    Host() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        CheckUtil.checkInit(activity);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the reference is set (at most 15 s). */
    static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 750 && ref.get() == null; i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
        return ref.get();
    }

    /** Starts a job with a callback and waits for its answer: the text, or the ISDKException. */
    static Object call(Consumer<ISDKCallback<String>> job) throws InterruptedException {
        final AtomicReference<Object> result = new AtomicReference<>();
        job.accept(new ISDKCallback<String>() {
            @Override
            public void onSuccess(String s) {
                result.set(s);
            }

            @Override
            public void onError(ISDKException e) {
                result.set(e);
            }
        });
        Object r = await(result);
        assertNotNull("no answer", r);
        return r;
    }

    static int code(Object result) {
        return result instanceof ISDKException ? ((ISDKException) result).getErrCode() : 0;
    }

    /** The screen the SDK opened for a result, waited for (at most 15 s), or null. */
    ShadowActivity.IntentForResult opened() throws InterruptedException {
        ShadowActivity.IntentForResult started = null;
        for (int i = 0; i < 750 && started == null; i++) {
            idle();
            started = shadowOf(activity).getNextStartedActivityForResult();
            Thread.sleep(started == null ? 20 : 0);
        }
        return started;
    }

    @SuppressWarnings("unchecked")
    static Activity show(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static TextView view(Activity screen, String tag) {
        return (TextView) screen.getWindow().getDecorView().findViewWithTag(tag);
    }

    /**
     * Answers the screen the SDK opened: types the text into its field (name or e-mail) unless it
     * is null, taps the button, and hands the result to the SDK as the launcher activity does.
     * Returns the screen's text.
     */
    String answer(String field, String text, String button) throws Exception {
        ShadowActivity.IntentForResult started = opened();
        assertNotNull("no screen opened", started);
        Activity screen = show(started.intent);
        if (text != null) {
            ((EditText) view(screen, field)).setText(text);
        }
        String shown = view(screen, "text") == null ? null : view(screen, "text").getText().toString();
        ((View) view(screen, button)).performClick();
        AccountManager.getInstance().handleFacebookOnActivityResult(activity, started.requestCode,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AccountManager.getInstance().handleGooglePlusOnActivityResult(activity, started.requestCode,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return shown;
    }

    /** Takes the device off the network (online true puts it back). */
    void online(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) {
            network = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }

    /** Another device: a new device id, and no stored sign-in. */
    void newDevice() {
        activity.getSharedPreferences("DEVICE_ID", Context.MODE_PRIVATE).edit().clear().commit();
        AccountManager.getInstance().cleanToken(activity);
    }
}
