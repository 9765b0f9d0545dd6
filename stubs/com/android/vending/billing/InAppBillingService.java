/*
 * Stand-in for the Play Store's in-app billing service (API version 3). The app binds it through the
 * action com.android.vending.billing.InAppBillingService.BIND (declared in the manifest). It knows the
 * goods of its catalog (the store console's list: item id, title, price), answers item details with
 * their prices, and starts PurchaseActivity as the purchase screen. That screen answers unpaid (the
 * user cancelled) unless test code sets PAID; then the user owns the item until it is consumed, and
 * getPurchases lists it. Purchase data is signed with HMAC-SHA256 under SIGNING_KEY, which the
 * stand-in backend checks.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class InAppBillingService extends Service {

    /** Set only by test code: the user pays instead of cancelling. */
    public static volatile boolean PAID = false;

    static final String SIGNING_KEY = "play-stand-in-signing-key";

    /** The store console's items: id -> {title, price in yen}. */
    static final Map<String, String[]> CATALOG = new LinkedHashMap<>();
    /** Owned, unconsumed purchases: item id -> {purchase data, signature, purchase token}. */
    static final Map<String, String[]> OWNED = new LinkedHashMap<>();

    static {
        CATALOG.put("com.cyou.ywzd.gp.gem60", new String[]{"ジェム60個", "120"});
        CATALOG.put("com.cyou.ywzd.gp.gem330", new String[]{"ジェム330個", "610"});
        CATALOG.put("com.cyou.ywzd.gp.points100", new String[]{"ポイント交換ジェム100個", "360"});
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> ids = skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (ids == null) {
                return response(5);
            }
            ArrayList<String> details = new ArrayList<>();
            try {
                for (String id : ids) {
                    String[] item = CATALOG.get(id);
                    if (item != null) {
                        details.add(new JSONObject().put("productId", id).put("type", type)
                                .put("title", item[0]).put("price", "￥" + item[1]).toString());
                    }
                }
            } catch (JSONException e) {
                return response(6);
            }
            Bundle b = response(0);
            b.putStringArrayList("DETAILS_LIST", details);
            return b;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            if (!CATALOG.containsKey(sku)) {
                return response(4);
            }
            synchronized (OWNED) {
                if (OWNED.containsKey(sku)) {
                    return response(7);
                }
            }
            Intent intent = new Intent(InAppBillingService.this, PurchaseActivity.class)
                    .putExtra("packageName", packageName).putExtra("productId", sku)
                    .putExtra("developerPayload", developerPayload);
            Bundle b = response(0);
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, sku.hashCode(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> items = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            synchronized (OWNED) {
                for (Map.Entry<String, String[]> e : OWNED.entrySet()) {
                    items.add(e.getKey());
                    data.add(e.getValue()[0]);
                    signatures.add(e.getValue()[1]);
                }
            }
            Bundle b = response(0);
            b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return b;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (OWNED) {
                for (Map.Entry<String, String[]> e : OWNED.entrySet()) {
                    if (e.getValue()[2].equals(purchaseToken)) {
                        OWNED.remove(e.getKey());
                        return 0;
                    }
                }
            }
            return 8;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }

    /** Base64 of HMAC-SHA256(SIGNING_KEY, data). */
    static String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGNING_KEY.getBytes("UTF-8"), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
