/*
 * Tests the SDK's banner pop-up from start to finish. Each test posts a JSON banner list to the
 * test backend with serve, calls showBanner, and runs background downloads and main-thread
 * messages with settle before it reads the dialog's views. banner points each entry at the
 * backend's PNG of the same number, so a test tells which banner is showing from the shown
 * bitmap's width. Messages the SDK hands to the game collect in toGame through callback.
 * ShadowDialog.reset comes before each showBanner call so that getLatestDialog can only return a
 * dialog from that call.
 */
package com.ixraro.cyisdk.banner.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.cyou.ywzd.gp.Backend;
import com.ixraro.cyisdk.banner.R;
import com.ixraro.cyisdk.core.callback.ISDKMsgCallback;
import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.core.utils.SystemUtils;
import com.ixraro.cyisdk.game.CYISDKPlatform;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The Robolectric runner supplies the Activity, Dialog, looper and SharedPreferences behaviour
 * these tests need.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerManagerTest {

    private Activity activity;
    /**
     * Holds each string the SDK passes to callback.getMsg, in the order it arrives; the first test
     * compares its toString with a single game JSON entry.
     */
    private final List<String> toGame = new ArrayList<>();
    private final ISDKMsgCallback callback = new ISDKMsgCallback() {
        @Override
        public void getMsg(String msg) {
            toGame.add(msg);
        }
    };

    /**
     * A new activity is built and AppInfoUtil is initialised before every test, ahead of any
     * showBanner call.
     */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppInfoUtil.init(activity);
    }

    /** Puts the banners on the backend, as its operator would. */
    private static void serve(String banners) throws Exception {
        // POSTs the raw JSON array to the stub that the later showBanner request reads; any status
        // other than 200 fails the test here, before a dialog is awaited.
        HttpURLConnection c = (HttpURLConnection) new URL(Backend.BASE + "/stub/banner/list").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        try (OutputStream out = c.getOutputStream()) {
            out.write(banners.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    /**
     * The id is also the image file number, so banner(2, ...) shows the backend's 2.png. Quotes in
     * gameJson are escaped so it nests as a JSON string value, while link goes in as given.
     */
    private static String banner(int image, boolean forced, int type, String link, String gameJson) {
        return "{\"image\":\"" + Backend.BASE + "/banner/image/" + image + ".png\",\"isForced\":" + forced
                + ",\"type\":" + type + ",\"urlAnd\":\"" + link + "\",\"gameJson\":\"" + gameJson.replace("\"", "\\\"")
                + "\",\"id\":" + image + "}";
    }

    /** Lets the requests, downloads and main-thread messages run for a while. */
    private static void settle(long ms) throws Exception {
        // Loops on wall-clock time because the list request and image downloads run on real
        // threads; the main looper is idled every 20 ms to deliver their results. The idle after
        // the loop catches messages posted during the last sleep, so settle(0) amounts to a single
        // idle.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap shown(Dialog dialog) {
        ImageView image = dialog.findViewById(R.id.imgview);
        // Returns null while the image view has no drawable; otherwise it assumes the drawable is
        // a BitmapDrawable.
        return image.getDrawable() == null ? null : ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    public void showBannerShowsTheBannersInTurnAndKeepsTheChoice() throws Exception {
        // The test walks the three banners in list order: 1 is not forced and carries game JSON, 2
        // is forced and carries a link, and 3 is not forced and plain.
        serve("[" + banner(1, false, 3, "", "{\"event\":\"shop\"}") + ","
                + banner(2, true, 2, "https://example.com/news", "") + ","
                + banner(3, false, 1, "", "") + "]");
        ShadowDialog.reset();
        CYISDKPlatform.getInstance().showBanner(activity, callback);
        // 1.5 s leaves time for the list request and the first image download before the dialog is
        // read.
        settle(1500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View close = dialog.findViewById(R.id.buttonclose);
        CheckBox box = dialog.findViewById(R.id.checkbox);
        ImageView image = dialog.findViewById(R.id.imgview);

        // Banner 1 (120 x 60): tapping it hands its game JSON to the game.
        assertEquals(120, shown(dialog).getWidth());
        assertEquals(View.VISIBLE, box.getVisibility());
        // Tapping banner 1 delivers its gameJson unescaped, as the single message in toGame.
        image.performClick();
        assertEquals("[{\"event\":\"shop\"}]", toGame.toString());

        // Banner 2 (160 x 80) is forced, so there is no box; tapping it opens its link.
        close.performClick();
        // This runs straight after close and before any settle, so the bitmap checked here is
        // still banner 1's and must still be usable.
        assertFalse("the first image is recycled only once off the view", shown(dialog).isRecycled());
        settle(1000);
        assertEquals(160, shown(dialog).getWidth());
        assertEquals(View.GONE, box.getVisibility());
        image.performClick();
        settle(0);
        // getNextStartedActivity takes the intent off the queue; the link banner must have started
        // an ACTION_VIEW intent carrying its urlAnd.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/news", opened.getDataString());

        // Banner 3 (200 x 100), the last: closing it with the box ticked keeps "don't show today".
        close.performClick();
        settle(0);
        assertEquals(200, shown(dialog).getWidth());
        assertEquals(View.VISIBLE, box.getVisibility());
        // Ticking the box on the last banner and closing it dismisses the dialog and writes
        // show=true and today's SystemUtils.getDate() value into the "show_Banner" preferences.
        box.setChecked(true);
        close.performClick();
        assertFalse(dialog.isShowing());
        SharedPreferences sp = activity.getSharedPreferences("show_Banner", 0);
        assertTrue(sp.getBoolean("show", false));
        assertEquals(SystemUtils.getDate(), sp.getInt("date", 0));

        ShadowDialog.reset();
        // With that choice stored for today, a second showBanner call opens no dialog at all.
        CYISDKPlatform.getInstance().showBanner(activity, callback);
        settle(500);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void imagesStillLoadingAtTheCloseOrWithoutAnAddressLeaveTheBannersWorking() throws Exception {
        // banners 2 and 3 come, in turn, from a server that answers once the player closed banner 1
        CountDownLatch closed = new CountDownLatch(1);
        // Port 0 takes a free loopback port. The handler holds each request until the closed latch
        // is released (at most 10 s), delays paths containing "3" by another 300 ms, and then
        // relays the backend's PNG for the same path.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", ex -> {
            try {
                closed.await(10, TimeUnit.SECONDS);
                Thread.sleep(ex.getRequestURI().getPath().contains("3") ? 300 : 0);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] png;
            try (InputStream in = new URL(Backend.BASE + "/banner/image" + ex.getRequestURI().getPath()).openStream()) {
                png = in.readAllBytes();
            }
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        slow.start();
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Records exceptions thrown on any thread, such as a late image callback, so the test can
        // assert there were none; the finally block restores the previous handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            String slowBase = "http://127.0.0.1:" + slow.getAddress().getPort();
            String own = Backend.BASE + "/banner/image";
            // Banners 1 and 4 get image strings that are not URLs, and banners 2 and 3 load from
            // the slow server; banner 1 is also forced.
            serve("[" + banner(1, true, 1, "", "").replace(own + "/1.png", "no address") + ","
                    + banner(2, false, 1, "", "").replace(own, slowBase) + ","
                    + banner(3, false, 1, "", "").replace(own, slowBase) + ","
                    + banner(4, false, 1, "", "").replace(own + "/4.png", "no address either") + "]");
            ShadowDialog.reset();
            CYISDKPlatform.getInstance().showBanner(activity, callback);
            settle(1000);
            Dialog dialog = ShadowDialog.getLatestDialog();
            View close = dialog.findViewById(R.id.buttonclose);
            // banner 1 has no image, and is forced
            assertEquals(View.GONE, dialog.findViewById(R.id.checkbox).getVisibility());

            // closed before banner 2's image came: it shows when it comes
            close.performClick();
            // Banner 2 is showing with no image yet when closed is released, so its image arrives
            // 1.5 s later and must appear at 160 px wide.
            settle(300);
            closed.countDown();
            settle(1500);
            assertEquals(160, shown(dialog).getWidth());
            close.performClick();
            settle(500);
            // Banner 3's 300 ms delay has passed by now, so closing banner 2 shows banner 3's 200
            // px image.
            assertEquals(200, shown(dialog).getWidth());
            assertEquals("[]", crashes.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            slow.stop(0);
        }
    }

    @Test
    public void anEmptyListShowsNothing() throws Exception {
        // An empty array is still a valid answer, and it must produce no dialog.
        serve("[]");
        ShadowDialog.reset();
        CYISDKPlatform.getInstance().showBanner(activity, callback);
        settle(1000);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
