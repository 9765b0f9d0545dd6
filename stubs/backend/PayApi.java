/*
 * The stand-in backend's endpoints for the billing server (see StubBackend), under billing_url +
 * "/billing" with the paths of the app's URLConstants: the goods list, order creation (with the
 * orderSign the app checks), the check of a Google Play receipt and of a OneStore purchase. A receipt
 * is good when its signature is the store stand-in's HMAC-SHA256 of it (the keys of
 * com.android.vending.billing.InAppBillingService and onestore.iap.plugin.PaymentPlugin) and it pays
 * an order of the same account and good that is not paid yet; each purchase is verified once. A Google
 * purchase made in the store itself (no order in its developerPayload) is taken for a points good
 * (type 12) and gets its order when it is verified. Refusals answer 4xx with message and
 * client_message.
 */
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class PayApi {

    static final String PLAY_KEY = "play-stand-in-signing-key";
    static final String ONESTORE_KEY = "onestore-stand-in-signing-key";

    /** the goods the server sells, the same item ids as the store stand-ins' catalogs */
    static final List<Map<String, Object>> GOODS = new ArrayList<>();
    /** order id -> order */
    static final Map<String, Map<String, Object>> ORDERS = new LinkedHashMap<>();
    /** Google purchase tokens and OneStore txids already verified */
    static final Set<String> VERIFIED = new HashSet<>();
    static int orderCount;

    static {
        good("1001", "com.cyou.ywzd.gp.gem60", "ジェム60個", "ゲーム内通貨ジェム60個", "120", "60", 1);
        good("1002", "com.cyou.ywzd.gp.gem330", "ジェム330個", "ゲーム内通貨ジェム330個", "610", "330", 1);
        good("1003", "com.cyou.ywzd.gp.points100", "ポイント交換ジェム100個", "Google Play ポイントで交換できるジェム100個", "360", "100", 12);
    }

    static void good(String id, String registerId, String name, String describe, String price, String number, int type) {
        GOODS.add(StubBackend.Json.map("goods_id", id, "goods_register_id", registerId, "goods_name", name,
                "goods_describe", describe, "goods_price", price, "goods_number", number, "type", type));
    }

    static void register() {
        String base = CoreApi.BILLING + "/cyou";
        StubBackend.route(base + "/goods/list.json", req -> signed(req, () -> StubBackend.ok(StubBackend.Json.write(GOODS))));
        StubBackend.route(base + "/order/create.json", req -> signed(req, () -> createOrder(req)));
        StubBackend.route(base + "/order/verify.json", req -> signed(req, () -> verifyGoogle(req)));
        StubBackend.route(base + "/order/verifyForOneStore.json", req -> signed(req, () -> verifyOneStore(req)));
        // the orders, in the order they were made
        StubBackend.route("/stub/pay/orders", req -> {
            synchronized (ORDERS) {
                return StubBackend.ok(StubBackend.Json.write(new ArrayList<>(ORDERS.values())));
            }
        });
    }

    interface Answer {
        StubBackend.Resp get() throws Exception;
    }

    static StubBackend.Resp signed(StubBackend.Req req, Answer answer) throws Exception {
        StubBackend.Resp refused = StubBackend.checkGatewaySign(req);
        if (refused != null) {
            return refused;
        }
        synchronized (ORDERS) {
            return answer.get();
        }
    }

    static StubBackend.Resp refuse(int status, String message) {
        return new StubBackend.Resp(status, StubBackend.Json.obj("message", message, "client_message", message));
    }

    static Map<String, Object> goodOf(String registerId) {
        for (Map<String, Object> g : GOODS) {
            if (g.get("goods_register_id").equals(registerId)) {
                return g;
            }
        }
        return null;
    }

    static StubBackend.Resp createOrder(StubBackend.Req req) {
        String account = req.param("account_id");
        String registerId = req.param("goods_register_id");
        String channel = req.header("channel_id");
        if (account == null || account.isEmpty()) {
            return refuse(400, "account_id is missing");
        }
        if (goodOf(registerId) == null) {
            return refuse(404, "unknown good " + registerId);
        }
        String id = newOrder(account, registerId, channel, req.param("role_id"), req.param("group_id"));
        String sign = StubBackend.md5(StubBackend.md5(account + "|" + id + "|" + channel).substring(0, 10));
        return StubBackend.ok(StubBackend.Json.obj("order_id", id, "orderSign", sign));
    }

    static String newOrder(String account, String registerId, String channel, String role, String group) {
        String id = String.format("%s%06d", channel, ++orderCount);
        ORDERS.put(id, StubBackend.Json.map("order_id", id, "account_id", account, "goods_register_id", registerId,
                "channel_id", channel, "role_id", role, "group_id", group, "state", "created", "purchase", null));
        return id;
    }

    /** receipt = Base64 of {"data": purchase data JSON text, "sign": its signature} */
    @SuppressWarnings("unchecked")
    static StubBackend.Resp verifyGoogle(StubBackend.Req req) throws Exception {
        Map<String, Object> receipt;
        Map<String, Object> data;
        try {
            receipt = (Map<String, Object>) StubBackend.Json.parse(
                    new String(Base64.getDecoder().decode(req.param("receipt")), StandardCharsets.UTF_8));
            data = (Map<String, Object>) StubBackend.Json.parse((String) receipt.get("data"));
        } catch (RuntimeException e) {
            return refuse(400, "the receipt cannot be read");
        }
        if (!hmac(PLAY_KEY, (String) receipt.get("data")).equals(receipt.get("sign"))) {
            return refuse(403, "the receipt's signature does not match");
        }
        String product = (String) data.get("productId");
        String token = (String) data.get("purchaseToken");
        String orderId = (String) data.get("developerPayload");
        if (!product.equals(req.param("goods_register_id"))) {
            return refuse(400, "the receipt is for another good");
        }
        if (orderId == null || orderId.isEmpty()) {
            if (goodOf(product) == null || ((Number) goodOf(product).get("type")).intValue() != 12) {
                return refuse(404, "no order for this purchase");
            }
            orderId = newOrder(req.param("account_id"), product, req.header("channel_id"), req.param("role_id"), req.param("group_id"));
        }
        return pay(orderId, req.param("account_id"), product, token);
    }

    /** purchase = Base64 of {appid, txid, signdata, order_id, product_id}; signature = URL-encoded receipt */
    @SuppressWarnings("unchecked")
    static StubBackend.Resp verifyOneStore(StubBackend.Req req) throws Exception {
        Map<String, Object> purchase;
        try {
            purchase = (Map<String, Object>) StubBackend.Json.parse(
                    new String(Base64.getDecoder().decode(req.param("purchase")), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return refuse(400, "the purchase cannot be read");
        }
        String txid = (String) purchase.get("txid");
        String orderId = (String) purchase.get("order_id");
        String product = (String) purchase.get("product_id");
        String receipt = URLDecoder.decode(String.valueOf(req.param("signature")), StandardCharsets.UTF_8);
        if (!hmac(ONESTORE_KEY, txid + "|" + product + "|" + orderId).equals(receipt)) {
            return refuse(403, "the receipt's signature does not match");
        }
        if (!product.equals(req.param("goods_register_id"))) {
            return refuse(400, "the purchase is for another good");
        }
        return pay(orderId, req.param("account_id"), product, txid);
    }

    static StubBackend.Resp pay(String orderId, String account, String product, String purchaseId) {
        Map<String, Object> order = ORDERS.get(orderId);
        if (order == null) {
            return refuse(404, "no order " + orderId);
        }
        if (!order.get("account_id").equals(account)) {
            return refuse(403, "order " + orderId + " belongs to another account");
        }
        if (!order.get("goods_register_id").equals(product)) {
            return refuse(400, "order " + orderId + " is for another good");
        }
        if (VERIFIED.contains(purchaseId) || "paid".equals(order.get("state"))) {
            return refuse(409, "this purchase is already verified");
        }
        VERIFIED.add(purchaseId);
        order.put("state", "paid");
        order.put("purchase", purchaseId);
        return StubBackend.ok(StubBackend.Json.obj("message", "success", "order_id", orderId));
    }

    static String hmac(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }
}
