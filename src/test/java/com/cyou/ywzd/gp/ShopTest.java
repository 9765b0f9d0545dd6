package com.cyou.ywzd.gp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PurchaseActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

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
        answerPurchaseScreen(activity);
        JSONObject cancelled = Game.await("PayResult");
        assertEquals(0, cancelled.getInt("result"));
        assertEquals("c3", cancelled.getString("callbackInfo"));

        InAppBillingService.PAID = true;
        UnityPlayer.messages.clear();
        Game.call("pay2", "{\"productId\":\"" + GEM60 + "\",\"callBackInfo\":\"c4\"}");
        answerPurchaseScreen(activity);
        JSONObject paid = Game.await("PayResult");
        assertEquals(paid.toString(), 1, paid.getInt("result"));
        assertEquals("c4", paid.getString("callbackInfo"));
    }

    /** The player answers the store's purchase screen; its result comes back to the game activity. */
    private static void answerPurchaseScreen(MainActivity activity) throws Exception {
        Intent screen = null;
        for (int i = 0; i < 500 && screen == null; i++) {
            Game.idle();
            screen = shadowOf(activity.getApplication()).getNextStartedActivity();
            Thread.sleep(screen == null ? 20 : 0);
        }
        ShadowActivity done = shadowOf(Robolectric.buildActivity(PurchaseActivity.class, screen).setup().get());
        activity.onActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
                done.getResultCode(), done.getResultIntent());
    }
}
