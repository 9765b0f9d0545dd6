/*
 * Drives PayManager's init, goods list, purchase, patch and points flows. They run against the
 * in-process billing services InAppBillingService and PaymentPlugin, whose static PAID flags
 * decide whether a purchase goes through, and against the order list at Backend's
 * /stub/pay/orders. Each call gets a fresh Heard, which records every callback as "ok:<text>" or
 * "err:<code>:<message>", and its await drives the main looper until the expected count arrives.
 * Play purchase screens are taken from the started-activity queue and answered by running
 * PurchaseActivity, whose result is passed into handleGooglePlayActivityResult. config edits
 * AppInfoUtil's loaded settings by reflection, and assertEnded confirms, by scanning thread
 * stacks, that GooglePayHelper's loop methods returned.
 */
package com.ixraro.cyisdk.pay.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PurchaseActivity;
import com.cyou.ywzd.gp.Backend;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.callback.ISDKStringCallback;
import com.ixraro.cyisdk.core.config.Param;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.core.utils.InitUtil;
import com.ixraro.cyisdk.pay.entiy.PayEntity;
import com.ixraro.cyisdk.pay.helper.GooglePayHelper;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import onestore.iap.plugin.PaymentPlugin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The payment jobs through PayManager, against the Play Store and OneStore stand-ins and the
 * stand-in billing backend.
 */
@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

    /**
     * entity maps GEM60 to goods id 1001 and price 120; any other id, here GEM330, gets 1002 and
     * 610.
     */
    private static final String GEM60 = "com.cyou.ywzd.gp.gem60";
    private static final String GEM330 = "com.cyou.ywzd.gp.gem330";
    private static final String POINTS = "com.cyou.ywzd.gp.points100";

    /**
     * One singleton shared by all tests; setUp initialises it again before each one.
     */
    private final PayManager pay = PayManager.getInstance();
    private Activity activity;

    /** What a callback heard, in order: "ok:<text>" or "err:<code>:<message>". */
    static class Heard implements ISDKCallback<String>, ISDKStringCallback<String> {
        /**
         * Callbacks can come from worker threads, so every method that writes or counts events
         * locks the Heard.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public synchronized void onSuccess(String data) {
            events.add("ok:" + data);
        }

        @Override
        public synchronized void onError(ISDKException e) {
            events.add("err:" + e.getErrCode() + ":" + e.getMessage());
        }

        @Override
        public synchronized void finish(String data) {
            events.add("ok:" + data);
        }

        /** Runs the main looper until n events came (10 s at most), then a little longer. */
        String await(int n) throws InterruptedException {
            // At most 500 rounds of idle(), each with a 20 ms sleep, which makes about 10 s.
            for (int i = 0; i < 500 && size() < n; i++) {
                idle();
            }
            // Ten more rounds, about 200 ms, give an unexpected extra callback time to arrive, so
            // the exact-count check below can catch it.
            for (int i = 0; i < 10; i++) {
                idle();
            }
            synchronized (this) {
                assertEquals(events.toString(), n, events.size());
                // Returns the n-th event, the one the caller waited for.
                return events.get(n - 1);
            }
        }

        synchronized int size() {
            return events.size();
        }
    }

    static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // The sleep gives background threads time to post their results before the next drain.
        Thread.sleep(20);
    }

    @Before
    public void setUp() throws Exception {
        // the Play Store stand-in is declared in the manifest; bindService creates and binds it as on a device
        System.setProperty("robolectric.bindRealServices", "true");
        // Both flags are static and outlive a test, so each test starts with purchases not paid
        // and sets them true only where it needs success.
        InAppBillingService.PAID = false;
        PaymentPlugin.PAID = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        InitUtil.init(activity);
        Heard init = new Heard();
        pay.init(activity, null, init);
        // Every test needs a successful Play setup first; the returned text must begin with "Setup
        // successful.".
        assertTrue(init.await(1).startsWith("ok:Setup successful."));
    }

    @After
    public void tearDown() {
        // System properties are JVM-wide, so the flag set in setUp is cleared after each test.
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void initSetsUpBillingOrReportsItsAbsence() throws Exception {
        // With the billing service removed from the package manager, binding fails and init
        // reports 89997.
        shadowOf(activity.getPackageManager()).removeService(new ComponentName(activity, InAppBillingService.class));
        Heard noStore = new Heard();
        pay.init(activity, null, noStore);
        assertTrue(noStore.await(1).startsWith("err:89997:Billing service unavailable"));

        // With channelId 5002, init takes the path that answers a plain "ok:" with no text.
        config("channelId", "5002");
        Heard oneStore = new Heard();
        pay.init(activity, null, oneStore);
        assertEquals("ok:", oneStore.await(1));
    }

    @Test
    public void goodsListAndTheirStorePrices() throws Exception {
        Heard goods = new Heard();
        pay.getGoodsListData(activity, goods);
        // substring(3) strips the "ok:" prefix and leaves the JSON the callback delivered.
        JSONArray list = new JSONArray(goods.await(1).substring(3));
        assertEquals(3, list.length());
        assertEquals(GEM60, list.getJSONObject(0).getString("goods_register_id"));
        assertEquals("120", list.getJSONObject(0).getString("goods_price"));
        assertEquals(12, list.getJSONObject(2).getInt("type"));

        Heard prices = new Heard();
        // The store prices come back in the same order as the goods list, formatted with the
        // currency sign.
        pay.getItemsFormPlatform(activity, "4002", prices);
        JSONArray details = new JSONArray(prices.await(1).substring(3));
        StringBuilder got = new StringBuilder();
        for (int i = 0; i < details.length(); i++) {
            got.append(details.getJSONObject(i).getString("productId")).append('=')
                    .append(details.getJSONObject(i).getString("price")).append(' ');
        }
        assertEquals(GEM60 + "=￥120 " + GEM330 + "=￥610 " + POINTS + "=￥360 ", got.toString());
    }

    @Test
    public void googlePlayPurchaseIsCancelledOrVerifiedAndConsumedOnce() throws Exception {
        // Orders are counted first, so later indexes point at the orders this test creates.
        int orders = orders().length();
        Heard cancelled = new Heard();
        pay.pay(activity, entity("u-gp", GEM60), cancelled);
        Intent screen = awaitPurchaseScreen();
        // a second payment while this one runs starts nothing
        Heard second = new Heard();
        pay.pay(activity, entity("u-gp", GEM330), second);
        // nor does a patch or points check: each is refused and its thread ends
        Heard busy = new Heard();
        // Each refused call ends with exactly one callback, so busy's expected count grows by one
        // per call.
        pay.patch(activity, uid("u-gp"), busy);
        busy.await(1);
        pay.checkPointGoods(activity, busy);
        busy.await(2);
        pay.patchPointGoods(activity, role("u-gp"), busy);
        busy.await(3);
        for (String refused : busy.events) {
            assertTrue(refused, refused.startsWith("err:99999:Can't start async operation"));
        }
        assertEnded("launchPurchasePatchFlow", "checkPointPatch", "launchPurchasePointPatchFlow");
        // With PAID still false, running the screen cancels the purchase.
        answer(screen);
        assertTrue(cancelled.await(1).startsWith("err:90002:User canceled."));
        // The second pay never called back at all, not even with an error.
        assertEquals(0, second.size());
        // Only the first payment created an order; the refused second one created none.
        assertEquals(orders + 1, orders().length());

        InAppBillingService.PAID = true;
        Heard paid = new Heard();
        pay.pay(activity, entity("u-gp", GEM60), paid);
        answer(awaitPurchaseScreen());
        JSONObject purchase = new JSONObject(paid.await(1).substring(3));
        // Index orders is the cancelled attempt's order, so this paid one is the next, at orders +
        // 1.
        JSONObject order = orders().getJSONObject(orders + 1);
        // The purchase's developerPayload carries the game's order id, which ties the store
        // receipt to that order.
        assertEquals(order.getString("order_id"), purchase.getString("developerPayload"));
        assertEquals("paid", order.getString("state"));
        // consumed: nothing is left to patch
        Heard patch = new Heard();
        pay.patch(activity, uid("u-gp"), patch);
        assertEquals("ok:", patch.await(1));
        // After patch, the paid callback still holds its single event, so the purchase was not
        // delivered a second time.
        assertEquals(1, paid.size());
    }

    @Test
    public void payErrorsOfflineAndAForgedOrderSign() throws Exception {
        int orders = orders().length();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Heard offline = new Heard();
        pay.pay(activity, entity("u-err", GEM60), offline);
        // With no active network, pay fails with 90001 before any order or screen.
        assertTrue(offline.await(1).startsWith("err:90001:"));
        shadowOf(cm).setActiveNetworkInfo(online);

        // a billing server whose order sign is not the one of this order
        HttpServer forged = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        forged.createContext("/", ex -> {
            byte[] body = "{\"order_id\":\"4002999999\",\"orderSign\":\"0123456789abcdef0123456789abcdef\"}"
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        forged.start();
        try {
            config("billing_url", "http://127.0.0.1:" + forged.getAddress().getPort());
            Heard forgedSign = new Heard();
            pay.pay(activity, entity("u-err", GEM60), forgedSign);
            // The sign in the response does not belong to this order, so pay stops with 99999.
            assertTrue(forgedSign.await(1).startsWith("err:99999:"));
        } finally {
            forged.stop(0);
        }
        // Neither the offline attempt nor the forged one added an order to Backend's list, and no
        // purchase screen was started.
        assertEquals(orders, orders().length());
        assertEquals(null, shadowOf(activity.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void oneStorePurchaseIsCancelledOrVerified() throws Exception {
        config("channelId", "5002");
        int orders = orders().length();
        Heard cancelled = new Heard();
        pay.pay(activity, entity("u-os", GEM330), cancelled);
        // With PaymentPlugin.PAID false, the exact error text of the OneStore plugin comes
        // through.
        assertEquals("err:200:Failed to request to purchase a item", cancelled.await(1));

        PaymentPlugin.PAID = true;
        Heard paid = new Heard();
        pay.pay(activity, entity("u-os", GEM330), paid);
        assertEquals("success", new JSONObject(paid.await(1).substring(3)).getString("message"));
        // The failed attempt created the order at index orders, so the paid one sits at orders +
        // 1.
        JSONObject order = orders().getJSONObject(orders + 1);
        assertEquals("5002", order.getString("channel_id"));
        assertEquals("paid", order.getString("state"));
        assertEquals(1, paid.size());
    }

    @Test
    public void patchVerifiesAndConsumesAnOwnedPurchaseUnlessTheServerRefusesIt() throws Exception {
        // paid in the store, but the billing server cannot be reached when the receipt is sent
        InAppBillingService.PAID = true;
        int orders = orders().length();
        Heard lost = new Heard();
        pay.pay(activity, entity("u-patch", GEM330), lost);
        Intent screen = awaitPurchaseScreen();
        // The URL is switched only after the screen started, so the order exists but the receipt
        // after the purchase cannot be sent; nothing listens on port 1.
        config("billing_url", "http://127.0.0.1:1");
        answer(screen);
        assertTrue(lost.await(1).startsWith("err:99999:"));
        // Reloads the configuration, bringing back the real billing_url for the rest of the test.
        InitUtil.init(activity);

        Heard owned = new Heard();
        pay.pay(activity, entity("u-patch", GEM330), owned);
        // The earlier purchase is still unconsumed, so buying the same good again fails with code
        // 7.
        assertTrue(owned.await(1).startsWith("err:7:"));

        Heard refused = new Heard();
        pay.patch(activity, uid("someone-else"), refused);
        // The server rejects the patch because the lost order, at index orders, was made for
        // "u-patch".
        assertEquals("err:403:order " + orders().getJSONObject(orders).getString("order_id") + " belongs to another account",
                refused.await(1));

        Heard patched = new Heard();
        pay.patch(activity, uid("u-patch"), patched);
        JSONObject purchase = new JSONObject(patched.await(1).substring(3));
        assertEquals(GEM330, purchase.getString("productId"));
        assertEnded("launchPurchasePatchFlow");
        // The same lost order is marked paid after the patch; no new order was created for it.
        assertEquals("paid", orders().getJSONObject(orders).getString("state"));

        Heard nothing = new Heard();
        pay.patch(activity, uid("u-patch"), nothing);
        // The purchase was consumed by the patch, so a second patch finds nothing and answers with
        // empty text.
        assertEquals("ok:", nothing.await(1));
    }

    @Test
    public void pointsGoodBoughtInTheStoreIsAnnouncedCheckedAndPatched() throws Exception {
        Heard announced = new Heard();
        pay.initPointsBuy(activity, announced);
        // the user redeems the points good in the Play Store itself: no order of the game
        InAppBillingService.PAID = true;
        IInAppBillingService store = IInAppBillingService.Stub.asInterface(
                Robolectric.setupService(InAppBillingService.class).onBind(new Intent()));
        // API version 3 with no developer payload: a purchase that belongs to no game order.
        PendingIntent buy = store.getBuyIntent(3, activity.getPackageName(), POINTS, "inapp", null).getParcelable("BUY_INTENT");
        Robolectric.buildActivity(PurchaseActivity.class, shadowOf(buy).getSavedIntent()).setup();
        assertEquals("ok:", announced.await(1));

        Heard check = new Heard();
        pay.checkPointGoods(activity, check);
        // check only reports the owned points good; it is not consumed yet.
        assertEquals(POINTS, new JSONObject(check.await(1).substring(3)).getString("productId"));
        assertEnded("checkPointPatch");

        Heard noRole = new Heard();
        pay.patchPointGoods(activity, uid("u-points"), noRole);
        // A bundle without roleId and groupId is refused by the server with 400.
        assertTrue(noRole.await(1).startsWith("err:400:"));

        Heard patched = new Heard();
        pay.patchPointGoods(activity, role("u-points"), patched);
        assertEquals(POINTS, new JSONObject(patched.await(1).substring(3)).getString("productId"));
        assertEnded("launchPurchasePointPatchFlow");
        JSONArray all = orders();
        // Patching the points good creates a new order at the end of the list, carrying the role
        // and group from the bundle.
        JSONObject order = all.getJSONObject(all.length() - 1);
        assertEquals("u-points r1 g1 paid", order.getString("account_id") + " " + order.getString("role_id")
                + " " + order.getString("group_id") + " " + order.getString("state"));

        Heard none = new Heard();
        pay.checkPointGoods(activity, none);
        // After the patch consumed it, nothing is left to check and the callback reports code 0.
        assertTrue(none.await(1).startsWith("err:0:"));
        assertEnded("checkPointPatch");
    }

    private static PayEntity entity(String uid, String registerId) {
        PayEntity e = new PayEntity();
        e.setUId(uid);
        e.setGoodsId(GEM60.equals(registerId) ? "1001" : "1002");
        e.setGoodsRegistId(registerId);
        e.setGoodsName("ジェム");
        e.setGoodsPrice(GEM60.equals(registerId) ? "120" : "610");
        e.setGoodsNum("1");
        e.setPushInfo("default");
        e.setMediaChannelId(AppInfoUtil.getMediaChannelID());
        e.setRoleId("r1");
        e.setGroupId("g1");
        return e;
    }

    private static Bundle uid(String uid) {
        Bundle b = new Bundle();
        b.putString("uid", uid);
        return b;
    }

    private static Bundle role(String uid) {
        // Adds the same role and group ids, r1 and g1, that entity sets.
        Bundle b = uid(uid);
        b.putString("roleId", "r1");
        b.putString("groupId", "g1");
        return b;
    }

    /** Waits (2 s at most) until no thread still loops in these GooglePayHelper flows. */
    private static void assertEnded(String... flows) throws InterruptedException {
        // At most 100 rounds of 20 ms, which makes about 2 s.
        for (int i = 0; i < 100 && looping(flows) != null; i++) {
            Thread.sleep(20);
        }
        assertEquals(null, looping(flows));
    }

    private static String looping(String... flows) {
        // Looks for a frame of GooglePayHelper whose method name is one of the flows in any live
        // thread, and returns the first one found, or null when none is running.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                for (String flow : flows) {
                    if (frame.getClassName().equals(GooglePayHelper.class.getName()) && frame.getMethodName().equals(flow)) {
                        return flow;
                    }
                }
            }
        }
        return null;
    }

    private static JSONArray orders() throws Exception {
        return new JSONArray(Backend.get("/stub/pay/orders"));
    }

    /** Swaps one value of the loaded CYPlatform.json (InitUtil.init loads it again). */
    private static void config(String key, String value) throws Exception {
        Field f = AppInfoUtil.class.getDeclaredField("param");
        f.setAccessible(true);
        Param param = (Param) f.get(null);
        // Builds a new Param from a copy of the JSON, so only the static field changes;
        // InitUtil.init rebuilds it from the file.
        f.set(null, new Param(new JSONObject(param.getJson().toString()).put(key, value)));
    }

    /** The Play Store's purchase screen that the purchase flow started. */
    private Intent awaitPurchaseScreen() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            // getNextStartedActivity removes the intent from the queue, so each screen is returned
            // only once.
            Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            idle();
        }
        throw new AssertionError("no purchase screen");
    }

    /** Runs the purchase screen and hands its result back as the game activity's onActivityResult does. */
    private void answer(Intent screen) {
        ShadowActivity done = shadowOf(Robolectric.buildActivity(PurchaseActivity.class, screen).setup().get());
        // The request code is the one the purchase flow used when it launched the screen through
        // startIntentSenderForResult.
        pay.handleGooglePlayActivityResult(activity, shadowOf(activity).getLastIntentSenderRequest().requestCode,
                done.getResultCode(), done.getResultIntent());
    }
}
