package com.cyou.ywzd.gp;

import static org.junit.Assert.assertEquals;

import com.android.vending.billing.InAppBillingService;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** fetchGoodsList and pay2 against the stand-in billing server and Play Store. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest extends GameTest {

    private static final String GEM60 = "com.cyou.ywzd.gp.gem60";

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
        assertEquals("利用できない製品リスト、お待ちください", Game.await("PayResult").getString("errMsg"));
        JSONObject prices = Game.await("QueryGoodsPriceResult");
        assertEquals("￥120", prices.getString(GEM60));
        assertEquals("￥610", prices.getString("com.cyou.ywzd.gp.gem330"));

        UnityPlayer.messages.clear();
        Game.call("pay2", "{\"productId\":\"nothing\",\"callBackInfo\":\"c2\"}");
        assertEquals("購入したい商品が見つかりません", Game.await("PayResult").getString("errMsg"));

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
}
