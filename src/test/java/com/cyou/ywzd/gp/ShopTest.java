/*
 * Runs the shop calls against the billing backend and the store's billing service. The static
 * InAppBillingService.PAID decides whether the store's purchase screen reports a payment. The
 * first test walks pay2 through a missing goods list, an unknown item, an unpaid answer and a paid
 * answer. The second kills the game between payment and delivery, then checks that a goods fetch
 * at the next start completes the order on the backend and consumes the item.
 */
package com.cyou.ywzd.gp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingService;
import com.ixraro.cyisdk.pay.manager.PayManager;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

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
    private static final String GEM330 = "com.cyou.ywzd.gp.gem330";

    /**
     * PAID is static and outlives a test, so it is reset here; otherwise a later test would start
     * with the store already paying.
     */
    @After
    public void unpaid() {
        InAppBillingService.PAID = false;
    }

    @Test
    public void pricesThenPurchasesUnpaidAndPaid() throws Exception {
        MainActivity activity = Game.start();
        // Payment follows a finished login, so each test logs in first.
        Game.call("startLogin", "{}");
        Game.await("LoginResult");

        // no goods list yet: this purchase fails and the list is fetched
        Game.call("pay2", "{\"productId\":\"" + GEM60 + "\",\"callBackInfo\":\"c1\"}");
        // The first pay2 fails because no goods list has been loaded yet, and it also starts a
        // fetch, answered below as QueryGoodsPriceResult.
        JSONObject noList = Game.await("PayResult");
        assertEquals("利用できない製品リスト、お待ちください", noList.getString("errMsg"));
        assertEquals("c1", noList.getString("callbackInfo"));
        JSONObject prices = Game.await("QueryGoodsPriceResult");
        assertEquals("￥120", prices.getString(GEM60));
        assertEquals("￥610", prices.getString(GEM330));

        // Cleared so that await returns this purchase's PayResult, not one left from an earlier
        // step.
        UnityPlayer.messages.clear();
        Game.call("pay2", "{\"productId\":\"nothing\",\"callBackInfo\":\"c2\"}");
        JSONObject unknown = Game.await("PayResult");
        assertEquals("購入したい商品が見つかりません", unknown.getString("errMsg"));
        assertEquals("c2", unknown.getString("callbackInfo"));

        UnityPlayer.messages.clear();
        Game.call("pay2", "{\"productId\":\"" + GEM60 + "\",\"callBackInfo\":\"c3\",\"roleId\":\"r1\",\"zoneName\":\"1\"}");
        // With PAID false the purchase screen answers without a payment, and the game reports
        // result 0.
        Game.answerPurchaseScreen(activity);
        JSONObject cancelled = Game.await("PayResult");
        assertEquals(0, cancelled.getInt("result"));
        assertEquals("c3", cancelled.getString("callbackInfo"));

        // From here on the store reports a payment, so the same flow ends with result 1.
        InAppBillingService.PAID = true;
        UnityPlayer.messages.clear();
        Game.call("pay2", "{\"productId\":\"" + GEM60 + "\",\"callBackInfo\":\"c4\"}");
        Game.answerPurchaseScreen(activity);
        JSONObject paid = Game.await("PayResult");
        assertEquals(paid.toString(), 1, paid.getInt("result"));
        assertEquals("c4", paid.getString("callbackInfo"));
    }

    @Test
    public void goodsFetchAtTheNextStartDeliversAPurchaseThatNeverReachedTheGame() throws Exception {
        MainActivity activity = Game.start();
        Game.call("startLogin", "{}");
        Game.await("LoginResult");
        Game.call("fetchGoodsList", "{}");
        Game.await("QueryGoodsPriceResult");
        InAppBillingService.PAID = true;
        Game.call("pay2", "{\"productId\":\"" + GEM330 + "\",\"callBackInfo\":\"c5\"}");
        // the store takes the payment, but the game is killed before its answer reaches it
        Game.openPurchaseScreen(activity);
        Game.close();
        // the new process starts the SDK's payment state anew
        Field payManager = PayManager.class.getDeclaredField("instance");
        payManager.setAccessible(true);
        payManager.set(null, null);

        Game.start();
        Game.call("startLogin", "{}");
        Game.await("LoginResult");
        Game.call("fetchGoodsList", "{}");
        // The billing service is bound directly, so the test can ask the store which items are
        // still owned.
        IInAppBillingService store = IInAppBillingService.Stub.asInterface(
                Robolectric.setupService(InAppBillingService.class).onBind(new Intent()));
        String state = "";
        // Polls up to 500 times, about 10 s in all, until the backend marks the GEM330 order paid
        // and the store no longer lists the item as owned.
        for (int i = 0; i < 500 && !state.equals("paid consumed"); i++) {
            Game.idle();
            Thread.sleep(20);
            JSONArray orders = new JSONArray(Backend.get("/stub/pay/orders"));
            for (int o = 0; o < orders.length(); o++) {
                if (GEM330.equals(orders.getJSONObject(o).getString("goods_register_id"))) {
                    // API version 3 with a null continuation token asks for the first page of
                    // owned in-app items.
                    state = orders.getJSONObject(o).getString("state") + (store.getPurchases(3, activity.getPackageName(),
                            "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").contains(GEM330) ? " owned" : " consumed");
                }
            }
        }
        // Paid on the backend and consumed in the store: the interrupted purchase was delivered at
        // the next start.
        assertEquals("paid consumed", state);
    }
}
