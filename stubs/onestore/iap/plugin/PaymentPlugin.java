/*
 * Stand-in for the OneStore in-app payment plug-in. A payment request is answered on the caller's
 * Looper (the main one when the caller has none) through PluginCallback.onResponse with a JSON
 * content {method, identifier, result:{code, message, txid, receipt}}. Unpaid (the default) the
 * user cancelled: code "9100". When test code sets PAID, the payment goes through: code "0000", a new
 * txid and a receipt, Base64 of HMAC-SHA256(SIGNING_KEY, txid|productId|bpInfo), which the stand-in
 * backend checks. The mode ("development"/"release") changes nothing here.
 */
package onestore.iap.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import onestore.iap.plugin.request.PaymentRequest;

import org.json.JSONObject;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PaymentPlugin {

    /** Set only by test code: the user pays instead of cancelling. */
    public static volatile boolean PAID = false;

    static final String SIGNING_KEY = "onestore-stand-in-signing-key";
    private static final AtomicInteger REQUESTS = new AtomicInteger();

    public interface PluginCallback {
        void onResponse(ErrorMessages response);

        void onError(String requestId, String errorCode, String errorMessage);
    }

    private PaymentPlugin() {
    }

    public static PaymentPlugin create(Context context, String mode) {
        return new PaymentPlugin();
    }

    /** Starts a payment and gives its request id, or null when the request is missing. */
    public String sendPaymentRequest(final PluginCallback callback, final PaymentRequest request) {
        if (callback == null || request == null) {
            return null;
        }
        final String requestId = "REQ" + REQUESTS.incrementAndGet();
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject result = new JSONObject();
                    if (PAID) {
                        String txid = "TX" + UUID.randomUUID().toString().replace("-", "");
                        result.put("code", "0000").put("message", "success").put("txid", txid)
                                .put("receipt", sign(txid + "|" + request.getProductId() + "|" + request.getBpInfo()));
                    } else {
                        result.put("code", "9100").put("message", "the user cancelled the payment");
                    }
                    callback.onResponse(new ErrorMessages(new JSONObject().put("method", "purchase")
                            .put("identifier", requestId).put("result", result).toString()));
                } catch (Exception e) {
                    callback.onError(requestId, "9999", String.valueOf(e));
                }
            }
        });
        return requestId;
    }

    private static String sign(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(SIGNING_KEY.getBytes("UTF-8"), "HmacSHA256"));
        return Base64.encodeToString(mac.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
