package com.cyou.ywzd.gp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PurchaseActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** fetchGoodsList and pay2 against the stand-in billing server and Play Store. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest extends GameTest {

    private static final String GEM60 = "com.cyou.ywzd.gp.gem60";
    private static final String POINTS = "com.cyou.ywzd.gp.points100";

    @After
    public void unpaid() {
        InAppBillingService.PAID = false;
    }

    @Test
    public void pricesThenPurchasesUnpaidAndPaid() throws Exception {
        MainActivity activity = Game.start();
        Game.call("startLogin", "{}");
        Game.await("LoginResult");

        // no goods list yet: this purchase fails and the list is fetched
        Game.call("pay2", "{\"productId\":\"" + GEM60 + "\",\"callBackInfo\":\"c1\"}");
        JSONObject noList = Game.await("PayResult");
        assertEquals("利用できない製品リスト、お待ちください", noList.getString("errMsg"));
        assertEquals("c1", noList.getString("callbackInfo"));
        JSONObject prices = Game.await("QueryGoodsPriceResult");
        assertEquals("￥120", prices.getString(GEM60));
        assertEquals("￥610", prices.getString("com.cyou.ywzd.gp.gem330"));

        UnityPlayer.messages.clear();
        Game.call("pay2", "{\"productId\":\"nothing\",\"callBackInfo\":\"c2\"}");
        JSONObject unknown = Game.await("PayResult");
        assertEquals("購入したい商品が見つかりません", unknown.getString("errMsg"));
        assertEquals("c2", unknown.getString("callbackInfo"));

        UnityPlayer.messages.clear();
        Game.call("pay2", "{\"productId\":\"" + GEM60 + "\",\"callBackInfo\":\"c3\",\"roleId\":\"r1\",\"zoneName\":\"1\"}");
        Game.answerPurchaseScreen(activity);
        JSONObject cancelled = Game.await("PayResult");
        assertEquals(0, cancelled.getInt("result"));
        assertEquals("c3", cancelled.getString("callbackInfo"));

        InAppBillingService.PAID = true;
        UnityPlayer.messages.clear();
        Game.call("pay2", "{\"productId\":\"" + GEM60 + "\",\"callBackInfo\":\"c4\"}");
        Game.answerPurchaseScreen(activity);
        JSONObject paid = Game.await("PayResult");
        assertEquals(paid.toString(), 1, paid.getInt("result"));
        assertEquals("c4", paid.getString("callbackInfo"));
    }

    @Test
    public void goodsFetchDeliversAPointsGoodRedeemedInTheStoreToTheRole() throws Exception {
        MainActivity activity = Game.start();
        Game.call("startLogin", "{}");
        String account = Game.await("LoginResult").getString("accountId");
        Game.call("handleTrackEvent", "{\"subEventName\":\"LoginRole\",\"data\":{\"roleId\":\"r9\",\"zoneName\":\"S1\"}}");
        InAppBillingService.PAID = true;
        IInAppBillingService store = IInAppBillingService.Stub.asInterface(
                Robolectric.setupService(InAppBillingService.class).onBind(new Intent()));
        PendingIntent buy = store.getBuyIntent(3, activity.getPackageName(), POINTS, "inapp", null).getParcelable("BUY_INTENT");
        Robolectric.buildActivity(PurchaseActivity.class, shadowOf(buy).getSavedIntent()).setup();

        Game.call("fetchGoodsList", "{}");
        String expected = account + " r9 S1 " + POINTS + " paid";
        String delivered = "";
        for (int i = 0; i < 500 && !delivered.equals(expected); i++) {
            Game.idle();
            Thread.sleep(20);
            JSONArray orders = new JSONArray(Backend.get("/stub/pay/orders"));
            JSONObject last = orders.optJSONObject(orders.length() - 1);
            delivered = last == null ? "" : last.getString("account_id") + " " + last.getString("role_id") + " "
                    + last.getString("group_id") + " " + last.getString("goods_register_id") + " " + last.getString("state");
        }
        assertEquals(expected, delivered);
    }
}
