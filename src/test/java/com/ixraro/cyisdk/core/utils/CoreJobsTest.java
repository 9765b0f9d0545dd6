/*
 * Tests core SDK utilities against the test backend. These cover InitUtil.init loading the app
 * config and a device id that survives a restart, SystemUtils.getNewVersion showing dialogs driven
 * by the backend's version stub, and the rate dialog's store links and answer counts. They also
 * cover HttpUtil's signed GET and POST requests and its account form. The helpers call and http
 * put each result into an AtomicReference, and await spins the paused main looper until the
 * reference is set, because the SDK's network work runs on real threads. Tests that change backend
 * stub state or system properties restore them in finally blocks.
 */
package com.ixraro.cyisdk.core.utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.cyou.ywzd.gp.Backend;
import com.cyou.ywzd.gp.R;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Init and the device id, the new-version check, the rate dialog, and the signed requests. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {

    /**
     * The web store page is the expected link when no store app resolves, and the value the
     * version test restores as download_url; MARKET is expected once a store app is registered.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.cyou.ywzd.gp";
    private static final String MARKET = "market://details?id=com.cyou.ywzd.gp";

    /**
     * JUnit creates a new instance for each test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // runs the main looper until the answer is there (at most 15 s)
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // 750 rounds of 20 ms give about 15 s; the idle after the loop delivers anything posted
        // after the last check before the null assertion.
        for (int i = 0; i < 750 && ref.get() == null; i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
        assertNotNull("no answer", ref.get());
        return ref.get();
    }

    /**
     * Success stores the String and failure stores the ISDKException in the same reference, so
     * callers tell them apart with instanceof.
     */
    private static Object call(Consumer<ISDKCallback<String>> job) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        job.accept(new ISDKCallback<String>() {
            public void onSuccess(String s) {
                result.set(s);
            }

            public void onError(ISDKException e) {
                result.set(e);
            }
        });
        return await(result);
    }

    /**
     * Reduces any response to "status body", using the Throwable's text when a failure has no
     * body; callers cut off the first four characters to parse the body, which assumes a
     * three-digit status.
     */
    private static String http(Consumer<AsyncHttpResponseHandler> request) throws InterruptedException {
        AtomicReference<String> out = new AtomicReference<>();
        request.accept(new AsyncHttpResponseHandler() {
            public void onSuccess(int status, Header[] headers, byte[] body) {
                out.set(status + " " + new String(body, UTF_8));
            }

            public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
                out.set(status + " " + (body == null ? error : new String(body, UTF_8)));
            }
        });
        return await(out);
    }

    @Test
    public void initLoadsTheConfigAndKeepsTheDeviceIdOverARestart() throws Exception {
        // The advertising.id property is cleared so that init has to derive the device id some
        // other way, which must give a non-empty id not ending in "-deviceId".
        System.clearProperty("advertising.id");
        assertFalse(call(cb -> InitUtil.init(activity, cb)) instanceof ISDKException);
        assertEquals("1550000000001", AppInfoUtil.getAppKey());
        assertEquals(0, AppInfoUtil.getReleaseType());
        String id = SystemUtils.getDeviceId(activity);
        assertFalse(id.isEmpty() || id.endsWith("-deviceId"));

        // a restart: the SDK's statics and the cached preferences are gone, the files stay
        ReflectionHelpers.setStaticField(AppInfoUtil.class, "param", null);
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);
        Activity again = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(call(cb -> InitUtil.init(again, cb)) instanceof ISDKException);
        assertEquals("1550000000001", AppInfoUtil.getAppKey());
        assertEquals(id, SystemUtils.getDeviceId(again));
    }

    @Test
    public void theAdvertisingIdIsTheDeviceId() throws Exception {
        // The advertising id set here must come back unchanged as the device id; the finally block
        // clears it so that other tests see no property.
        System.setProperty("advertising.id", "38400000-8cf0-11bd-b23e-10b96e40000d");
        try {
            call(cb -> InitUtil.init(activity, cb));
            assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", SystemUtils.getDeviceId(activity));
        } finally {
            System.clearProperty("advertising.id");
        }
    }

    @Test
    public void anOptedOutAdvertisingIdIsNotTheDeviceId() throws Exception {
        // An all-zero advertising id must not become the device id; only the prefix is checked.
        System.setProperty("advertising.id", "00000000-0000-0000-0000-000000000000");
        try {
            call(cb -> InitUtil.init(activity, cb));
            assertFalse(SystemUtils.getDeviceId(activity).startsWith("00000000-0000"));
        } finally {
            System.clearProperty("advertising.id");
        }
    }

    @Test
    public void newVersionShowsTheBackendsUpdateByLevel() throws Exception {
        // This form of init takes no callback, and the test does not wait for it.
        InitUtil.init(activity);
        String url = "https://dl.gaming.example/ywzd-1.2.0.apk";
        try {
            // Backend.get sets the version stub. With latest and minimum both at 1.0.0,
            // getNewVersion answers "" and opens no dialog.
            Backend.get("/stub/core/version?latest=1.0.0&minimum=1.0.0");
            assertEquals("", call(cb -> SystemUtils.getNewVersion(activity, cb)));
            assertNull("level 0 shows nothing", ShadowAlertDialog.getLatestAlertDialog());

            // A newer latest with a low minimum gives the optional dialog, which has a Cancel
            // button; its positive button must open the given download URL.
            Backend.get("/stub/core/version?latest=1.2.0&minimum=0.9.0&download_url=" + URLEncoder.encode(url, "UTF-8"));
            call(cb -> SystemUtils.getNewVersion(activity, cb));
            AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("バージョン 1.2.0", shadowOf(optional).getTitle().toString());
            assertTrue(shadowOf(optional).getMessage().toString().contains("新しいバージョン 1.2.0"));
            assertEquals("Cancel", optional.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
            optional.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(url, opened());

            // Only a raised minimum is set here, which gives the forced dialog: its neutral button
            // is hidden and it cannot be cancelled.
            Backend.get("/stub/core/version?minimum=1.1.0");
            call(cb -> SystemUtils.getNewVersion(activity, cb));
            AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(forced).getMessage().toString().contains("更新しないとプレイできません"));
            assertEquals("no Cancel", View.GONE, forced.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
            assertFalse(shadowOf(forced).isCancelable());
        } finally {
            // Puts the stub back to equal versions with the store URL so that later tests see no
            // update.
            Backend.get("/stub/core/version?latest=1.0.0&minimum=1.0.0&download_url=" + URLEncoder.encode(STORE, "UTF-8"));
        }
    }

    /**
     * Reads the next activity started from the application and removes it from the queue, so each
     * call returns a new one.
     */
    private static String opened() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
    }

    /**
     * Shows the dialog each time it is called and returns the newest alert, which is the one just
     * shown.
     */
    private AlertDialog rateDialog() {
        SystemUtils.showGooglePlayStoreWithDialog(activity);
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void rateDialogOpensTheStoreAndCountsTheAnswers() {
        InitUtil.init(activity);
        AlertDialog dialog = rateDialog();
        assertEquals(activity.getString(R.string.isdk_core_google_play_content), shadowOf(dialog).getMessage().toString());
        // With no store app registered, the positive answer opens the web store page.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(STORE, opened());
        rateDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        // After one positive and one neutral answer both counters read 1, so
        // getRateTimes(activity, 1) counts positive answers and (activity, 0) counts neutral ones;
        // the next positive answer raises the first counter to 2.
        assertEquals(1, SystemUtils.getRateTimes(activity, 1));
        assertEquals(1, SystemUtils.getRateTimes(activity, 0));

        // with a store app on the device, its market:// page opens
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        // Registering an activity for the market intent lets the package manager resolve it, and
        // that switches the positive answer to MARKET.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET)), store);
        rateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(MARKET, opened());
        assertEquals(2, SystemUtils.getRateTimes(activity, 1));
    }

    @Test
    public void requestsCarryTheirSignAndTheBackendRefusesOthers() throws Exception {
        InitUtil.init(activity);
        // The gateway echoes the request back as JSON with its headers and content.
        String gateway = Backend.BASE + "/stub/core/gateway";
        RequestParams params = new RequestParams();
        params.put("name", "山田 太郎");
        // on a thread without a Looper HttpUtil takes SyncHttpClient, on the main thread AsyncHttpClient
        String got = http(h -> new Thread(() -> HttpUtil.get(activity, gateway, "4002", params, h)).start());
        assertTrue(got, got.startsWith("200 "));
        JSONObject echo = new JSONObject(got.substring(4));
        JSONObject headers = echo.getJSONObject("headers");
        // The sign value is removed because it changes from request to request, so the remaining
        // headers can be compared exactly; channel "4002" must appear as both channel_id and
        // media_channel_id.
        assertNotNull(headers.remove("sign"));
        assertEquals("{\"app_key\":\"1550000000001\",\"channel_id\":\"4002\",\"clientVersion\":\"1.0\",\"debug\":\"false\","
                + "\"media_channel_id\":\"4002\",\"tag\":\"default\"}", headers.toString());
        assertEquals("山田 太郎", echo.getJSONObject("content").getString("name"));

        JSONObject body = new JSONObject().put("roleName", "勇者");
        got = http(h -> HttpUtil.post(activity, gateway, "4002", body, h));
        assertEquals("勇者", new JSONObject(got.substring(4)).getJSONObject("content").getString("roleName"));
        // The overload with false sends a request that the gateway rejects with 401 and a sign
        // mismatch.
        got = http(h -> HttpUtil.post(activity, gateway, "4002", body, false, h));
        assertTrue(got, got.matches("401 .*sign does not match.*"));

        // the account server's form gets appId and sign; a changed field no longer matches the sign
        Map<String, String> form = new HashMap<>();
        form.put("email", "hanako@mail.example");
        form.put("nickname", "花子");
        // The account stub echoes the form it received, which must now include appId and a sign
        // next to the fields given.
        got = http(h -> HttpUtil.postNewAccount(activity, Backend.BASE + "/stub/core/account", form, h));
        assertTrue(got, got.startsWith("200 "));
        JSONObject sent = new JSONObject(got.substring(4));
        assertEquals("10086", sent.getString("appId"));
        assertEquals("花子", sent.getString("nickname"));
        // The same fields are re-sent with the returned sign: the original email still matches,
        // and a changed email is rejected.
        String resent = "/stub/core/account?appId=10086&nickname=%E8%8A%B1%E5%AD%90&sign=" + sent.getString("sign");
        assertFalse(Backend.get(resent + "&email=hanako%40mail.example").contains("sign does not match"));
        assertTrue(Backend.get(resent + "&email=taro%40mail.example").contains("sign does not match"));
    }
}
