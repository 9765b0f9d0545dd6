/*
 * Stand-in for the Play Store's purchase screen, started through the buy intent of
 * InAppBillingService. It decides at once: unpaid (the default) it answers RESULT_CANCELED with
 * response 1 (user cancelled); when test code has set InAppBillingService.PAID, the user owns the
 * item, the screen answers RESULT_OK with the purchase data and its signature, and the store sends
 * com.android.vending.billing.PURCHASES_UPDATED to the app, as it does for every purchase.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class PurchaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        String sku = in.getStringExtra("productId");
        String packageName = in.getStringExtra("packageName");
        Intent result = new Intent();
        if (!InAppBillingService.PAID) {
            setResult(RESULT_CANCELED, result.putExtra("RESPONSE_CODE", 1));
            finish();
            return;
        }
        String token = UUID.randomUUID().toString();
        String data;
        try {
            data = new JSONObject().put("orderId", "GPA." + token.substring(0, 18))
                    .put("packageName", packageName).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", in.getStringExtra("developerPayload") == null ? "" : in.getStringExtra("developerPayload"))
                    .put("purchaseToken", token).toString();
        } catch (JSONException e) {
            setResult(RESULT_OK, result.putExtra("RESPONSE_CODE", 6));
            finish();
            return;
        }
        String signature = InAppBillingService.sign(data);
        synchronized (InAppBillingService.OWNED) {
            InAppBillingService.OWNED.put(sku, new String[]{data, signature, token});
        }
        setResult(RESULT_OK, result.putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature));
        sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED").setPackage(packageName));
        finish();
    }
}
