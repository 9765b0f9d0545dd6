/*
 * Handles OneStore in-app payments and the recovery of unfinished purchases for the SDK. pay
 * builds a OneStore PaymentRequest from a PayEntity and an order id, sends it through
 * PaymentPlugin and, when the result code is "0000", posts the receipt and transaction id to the
 * billing server's verifyForOneStore endpoint. launchPurchasePatchFlow queries the IabHelper
 * inventory and matches owned SKUs against the billing goods list. It then has verifyOrder check
 * each match with the server before consuming it. Both flows call Looper.prepare and then block in
 * Looper.loop on the caller's thread until a callback quits that looper, and the single shared
 * instance holds the IabHelper and PaymentPlugin they use.
 */
package com.ixraro.cyisdk.pay.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.ixraro.cyisdk.core.listener.RequestListener;
import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.core.utils.CheckUtil;
import com.ixraro.cyisdk.core.utils.HttpUtil;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.core.utils.NetWorkUtil;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;
import com.ixraro.cyisdk.core.utils.StringUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixraro.cyisdk.pay.constant.URLConstants;
import com.ixraro.cyisdk.pay.entiy.GoodsEntity;
import com.ixraro.cyisdk.pay.entiy.PayEntity;
import com.ixraro.cyisdk.pay.onestoreutil.ConverterFactory;
import com.ixraro.cyisdk.pay.onestoreutil.ParamsBuilder;
import com.ixraro.cyisdk.pay.onestoreutil.Response;
import com.ixraro.cyisdk.pay.util.Base64;
import com.ixraro.cyisdk.pay.util.ISDKBase64;
import com.ixraro.cyisdk.pay.util.IabBroadcastReceiver;
import com.ixraro.cyisdk.pay.util.IabHelper;
import com.ixraro.cyisdk.pay.util.IabResult;
import com.ixraro.cyisdk.pay.util.Inventory;
import com.ixraro.cyisdk.pay.util.Purchase;

import onestore.iap.plugin.ErrorMessages;
import onestore.iap.plugin.PaymentPlugin;
import onestore.iap.plugin.request.PaymentRequest;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OneStorePayHelper extends BaseHelper{
    /**
     * Created eagerly when the class loads, so getInstance normally returns this object without
     * ever entering its synchronized block.
     */
    private static OneStorePayHelper instance = new OneStorePayHelper();
    /**
     * Billing helper used for inventory queries, consumption, item details and activity results.
     * launchPurchasePatchFlow refuses to run unless it is non-null and its setup is done, while
     * getItemsFormGoogle calls it without that check.
     */
    private IabHelper mHelper;

    IabBroadcastReceiver mBroadcastReceiver;
    /**
     * Replaced on every pay call with a plugin created for either the "development" or the
     * "release" environment, depending on app meta-data.
     */
    private PaymentPlugin mPlugin;

    private OneStorePayHelper() {
    }

    /**
     * Double-checked locking: the outer null test skips the lock on the usual path, and the inner
     * test stops two threads that both saw null from each building an instance.
     */
    public static OneStorePayHelper getInstance() {
        if (instance == null) {
            synchronized (OneStorePayHelper.class) {
                if (instance == null)
                    instance = new OneStorePayHelper();
            }
        }

        return instance;
    }

    @Override
    public void init(final Context context, Bundle data, RequestListener<String> listener) {
        // Only logs. No billing setup happens here, so mHelper and mPlugin are not touched by
        // init.
        LogUtil.d("Creating OneStore pay helper.");
    }

    @Override
    public void launchPurchasePatchFlow(final Context context, final Bundle bundle, final RequestListener<String> listener) {

        // Both guards return before Looper.prepare, so an early failure leaves the calling thread
        // without a looper and does not block it.
        if(!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(90001, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }
        // A missing or unfinished helper is reported as the generic unknown error 99999, the same
        // code used for an empty goods list below.
        if (mHelper == null || !mHelper.getSetupDone()) {
            listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
            return;
        }


        // Gives the calling thread a message loop. Looper.loop at the end blocks until one of the
        // callbacks below calls quit on myLooper. Calling this on a thread that already has a
        // looper, such as the main thread, throws.
        Looper.prepare();
        final Looper myLooper = Looper.myLooper();

        try {
            mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    LogUtil.d("Query inventory finished.");

                    // An inventory failure passes the IabResult's own response code and message to
                    // the listener and quits the looper so the blocked Looper.loop call returns.
                    if (result.isFailure()) {
                        LogUtil.d("Failed to query inventory: " + result);
                        listener.onFailed(result.getResponse(),result.getMessage());

                        if (myLooper != null) {
                            myLooper.quit();
                        }

                        return;
                    }

                    LogUtil.d("Query inventory was successful.");
                    // The billing server's goods list defines which SKUs are worth restoring.
                    // Owned items that are not on that list are ignored.
                    getGoodsListData(context, new RequestListener<List<GoodsEntity>>() {
                        @Override
                        public void onSuccess(int code, List<GoodsEntity> response) {
                            // An empty goods list is treated as an error, not as "nothing to
                            // restore", and fails with 99999.
                            if (response.size() > 0) {
                                List<PayEntity> payEntitys = new ArrayList<>();
                                List<Purchase> purchaseList = new ArrayList<>();

                                // Each goods register id is used as a SKU lookup in the inventory.
                                // Example: the goods list holds A, B and C and the inventory owns
                                // only B, so exactly one PayEntity with SKU B and one Purchase are
                                // collected.
                                for (GoodsEntity goodsEntity : response) {
                                    String sku = goodsEntity.getGoods_register_id();
                                    Purchase purchase = inventory.getPurchase(sku);

                                    if (purchase != null) {
                                        PayEntity entity = new PayEntity();
                                        // Every restored entity gets the same uid, read from the
                                        // bundle key "uid". A missing key leaves the uid null.
                                        String uId = bundle.getString("uid");
                                        entity.setUId(uId);
                                        entity.setGoodsRegistId(purchase.getSku());
                                        payEntitys.add(entity);

                                        purchaseList.add(purchase);
                                    }
                                }

                                // The two lists are filled together in the loop above, so index i
                                // pairs each PayEntity with the Purchase it was built from when it
                                // is handed to verifyOrder.
                                if (payEntitys.size() > 0 && purchaseList.size() > 0) {
                                    for (int i = 0; i < payEntitys.size(); i++) {
                                        verifyOrder(context, payEntitys.get(i), purchaseList.get(i), listener);
                                    }
                                } else {
                                    // No owned item matched the goods list, so the flow ends as a
                                    // success with code 0 and an empty message.
                                    listener.onSuccess(0,"");

                                    if (myLooper != null) {
                                        myLooper.quit();
                                    }
                                }


                            } else {
                                LogUtil.d("Goods List is Empty!");
                                listener.onFailed(99999,context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));

                                if (myLooper != null) {
                                    myLooper.quit();
                                }


                            }
                        }

                        @Override
                        public void onFailed(int code, String message) {
                            // A goods-list failure forwards the server's code and message
                            // unchanged.
                            listener.onFailed(code,message);

                            if (myLooper != null) {
                                myLooper.quit();
                            }

                        }
                    });

                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }

        // Blocks here, running this thread's message loop, until one of the callbacks above quits
        // myLooper.
        Looper.loop();

    }

    @Override
    public void launchPurchaseFlow(Context context, PayEntity entity, String orderId, RequestListener<String> callback) {

    }
    @Override
    public void pay(final Context context, final PayEntity entity, final String orderId, final RequestListener<String> listener) {
        LogUtil.d(" OneStorePayHelper OneStore pay .");
        // Same blocking pattern as the patch flow: prepare a looper here and run it after the
        // request is sent, so pay does not return until a callback calls quit.
        Looper.prepare();
        final Looper myLooper = Looper.myLooper();

        // Only the exact meta-data value "development" selects the development environment. Any
        // other value, including a missing one, selects release.
        String debugMode = AppInfoUtil.getMetaData("onestore_debug_mode");
        LogUtil.d(" OneStore pay . debugMode:" + debugMode);
        // for development
        if ("development".equals(debugMode)) {
            LogUtil.d(" OneStore pay . debugMode:development");
            mPlugin = PaymentPlugin.create(context,"development");
        } else {
            LogUtil.d(" OneStore pay . debugMode:release");
            // for release
            mPlugin = PaymentPlugin.create(context, "release");
        }

        makeRequest(context, entity, orderId);
        //选项值修改
        String name = entity.getGoodsName();
        // A null or empty goods name, user id or order id is replaced with an empty string, so the
        // request builder never receives null for these fields.
        if (StringUtils.isEmpty(name)) {
            name = "";
        }

        String itemName = name;
        String uIdForDeveloper = entity.getUId();
        if (StringUtils.isEmpty(uIdForDeveloper)) {
            uIdForDeveloper = "";
        }


        String bpInfo = orderId;
        if (StringUtils.isEmpty(bpInfo)) {
            bpInfo = "";
        }
        // The product id sent to OneStore is the goods register id, and the app id comes from the
        // "isdk.onestore_id" meta-data entry, the same value sent to the server as appid and
        // tstore_app_code.
        PaymentRequest.Builder requestBuilder = new PaymentRequest.Builder(AppInfoUtil.getMetaData("isdk.onestore_id"), entity.getGoodsRegistId());
        requestBuilder.setGoodsName(itemName);
        requestBuilder.setTid(uIdForDeveloper);
        // bpInfo carries the SDK order id, and tid carries the user id.
        requestBuilder.setBpInfo(bpInfo);
        PaymentRequest paymentRequest = requestBuilder.build();


        // The response is handled in onResponse or onError. The returned string is only checked
        // after Looper.loop returns.
        String req = mPlugin.sendPaymentRequest(new PaymentPlugin.PluginCallback() {
            @Override
            public void onResponse(ErrorMessages response) {
                LogUtil.d("OneStore pay callback onResponse.");
                // A missing response or content of zero length fails with code 100 and ends the
                // loop before any parsing is tried.
                if (response == null || response.getContentLength() <= 0) {
                    LogUtil.d("OneStore pay callback onResponse is null.");
                    listener.onFailed(100, "onResponse() response data is null");

                    if (myLooper != null) {
                        myLooper.quit();
                    }

                    return;
                }

                // The content is turned into a Response object by the shared converter. A null
                // result means the content could not be read as a purchase response.
                Response result = ConverterFactory.getConverter().fromJson(response.getContent());
                String jsondata = response.getContent();

                if (result == null) {
                    LogUtil.d("OneStore pay callback onResponse response is null.");
                    listener.onFailed(100, "onResponse() invalid response data");

                    if (myLooper != null) {
                        myLooper.quit();
                    }

                    return;
                }

                // "0000" is the only result code accepted as a completed purchase. Every other
                // code is reported as failure 200, and the server is not called.
                String resultCode = result.result.code;
                if (!resultCode.equals("0000")) {
                    LogUtil.d("OneStore pay callback onResponse equals 0000.");
                    listener.onFailed(200, "Failed to request to purchase a item");
                    if (myLooper != null) {
                        myLooper.quit();
                    }
                    return;
                }

                //param组建
                JSONObject param = new JSONObject();
                try {
                    String appid = AppInfoUtil.getMetaData("isdk.onestore_id");
                    param.put("appid", appid);
                    param.put("txid", result.result.txid);
                    // The receipt is URL-encoded as UTF-8 before it is stored. The checked
                    // encoding exception is covered by the catch below.
                    param.put("signdata", URLEncoder.encode(result.result.receipt, "UTF-8"));
                    param.put("order_id", orderId);
                    param.put("product_id", entity.getGoodsRegistId());
                    LogUtil.d("postPurchaseToServer:" + param.toString());
                } catch (Exception e) {
                    e.printStackTrace();

                    if (myLooper != null) {
                        myLooper.quit();
                    }
                }

                LogUtil.d("OneStore pay callback onResponse post purchase to server.");
                // Verification with the billing server runs asynchronously, and its outcome
                // reaches the same listener.
                postPurchaseToServer(context, entity, param, listener);

            }

            @Override
            public void onError(String s, String s1, String s2) {
                LogUtil.d("OneStore pay callback onError.");
                listener.onFailed(100, "sendPaymentRequest onError() .");
                if (myLooper != null) {
                    myLooper.quit();
                }
            }
        }, paymentRequest);

        // Blocks until a callback quits myLooper. Only then is req logged and checked.
        Looper.loop();

        LogUtil.d("OneStore pay req:" + req);

        // A null request handle is reported as failure 100, and this happens after the loop has
        // already ended.
        if (req == null) {
            LogUtil.d("OneStore pay callback req is null.");
            listener.onFailed(100, "onResponse() response data is null");
            return;
        } else {
            LogUtil.d("OneStore pay callback pay is ok.");
        }
    }

    /**
     * 将商品信息和用户信息封装为请求参数字符串
     *
     * @param context     ：上下文
     * @param payEntity   : 购买商品信息
     * @param paySignInfo : bpinfo 信息
     * @return 请求参数字符串
     */
    private String makeRequest(Context context, PayEntity payEntity, String paySignInfo) {
        ParamsBuilder builder = new ParamsBuilder();
        String appId = AppInfoUtil.getMetaData("isdk.onestore_id");
        builder.put("appid", appId)                 //appId
                .put("product_id", payEntity.getGoodsRegistId()); //商品id
        /*构建请求参数包*/
        String itemName = payEntity.getGoodsName();
        // goodsName, tid and bpinfo are always present in the built parameters. Missing values are
        // sent as empty strings, matching the fallbacks in pay.
        if (!StringUtils.isEmpty(itemName)) {
            builder.put("goodsName", itemName);
        } else {
            builder.put("goodsName", "");
        }

        String developerInfo = payEntity.getUId();
        if (!StringUtils.isEmpty(developerInfo)) {
            builder.put("tid", developerInfo);
        } else {
            builder.put("tid", "");
        }

        if (!StringUtils.isEmpty(paySignInfo)) {
            builder.put("bpinfo", paySignInfo);
        } else {
            builder.put("bpinfo", "");
        }

        return builder.build();
    }


    /**
     * 以 orderpatch 标记向服务端提交补单校验
     */
    private void OrderPatch(final Context context, final PayEntity entity, JSONObject param,
                            final RequestListener<String> listener) {

        // Builds the same fields as postPurchaseToServer, but "purchase" holds the literal marker
        // "orderpatch" instead of the encoded purchase JSON, and a successful reply is reported as
        // text naming the account and goods.
        JSONObject params = new JSONObject();
        try {
            final String account_id = entity.getUId();
            String tstoreAppcode = AppInfoUtil.getMetaData("isdk.onestore_id");
            Base64.encode(param.toString().getBytes());
            // param must contain "signdata" and "txid". If either is missing, getString throws,
            // the outer catch only logs it, and the listener is never called.
            String signature = param.getString("signdata");
            params.put("goods_id", entity.getGoodsRegistId());
            params.put("goods_register_id", entity.getGoodsRegistId());
            params.put("tstore_app_code", tstoreAppcode);
            params.put("purchase", "orderpatch");
            params.put("signature", signature);
            params.put("account_id", account_id);
            params.put("user_id", account_id);
            params.put("txid", param.getString("txid"));
            params.put("tid", account_id);
            params.put("group_id", entity.getGroupId());
            params.put("group_name", entity.getGroupId());
            params.put("role_id", entity.getRoleId());
            params.put("role_name", entity.getRoleName());
            params.put("push_info", entity.getPushInfo());
            LogUtil.d("-------push_info:" + entity.getPushInfo());
            params.put("app_version", "version");
            params.put("media_channel_id", entity.getMediaChannelId());
            // Posts to the same verifyForOneStore endpoint and with the same "5001" tag as
            // postPurchaseToServer, so the server tells a patch from a normal purchase only by the
            // "purchase" field.
            String url = AppInfoUtil.getUrlBilling() + "/cyou/order/verifyForOneStore.json";
            HttpUtil.post(context, url, "5001", params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LogUtil.d("GooglePayHelper verifyOrder post:onSuccess");
                    if (responseBody != null) {
                        try {
                            String content = new String(responseBody);
                            LogUtil.d("onSuccess:content:" + content);
                            JSONObject body = new JSONObject(content);

                            // Only a "message" equal to "success" triggers onSuccess. Any other
                            // message, or no message key, ends without calling the listener.
                            if (body.has("message")) {
                                String message = body.getString("message");
                                if (message.equals("success")) {
                                    LogUtil.d("OneStore pay callback verify order success.");
                                    listener.onSuccess(1, account_id + " pay for " + entity.getGoodsName() + " success");
                                }
                            }

                        } catch (Exception e) {
                            LogUtil.e(e);
                            listener.onFailed(99999, e.getMessage());
                        }
                    } else {
                        LogUtil.d("ResponseBody is null.");
                        listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtil.d("OneStore pay  verifyOrder post:onFailure");
                    if (responseBody != null) {
                        String content = new String(responseBody);
                        // An HTTP failure that has a body is handed to the shared onFailed handler
                        // together with the status code. Without a body it becomes the generic
                        // 99999 error.
                        OneStorePayHelper.this.onFailed(context, statusCode, content, listener);
                    } else {
                        LogUtil.d("ResponseBody is null.");
                        listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }


    private void postPurchaseToServer(final Context context, final PayEntity entity, JSONObject param,
                                      final RequestListener<String> listener) {

        JSONObject params = new JSONObject();
        try {
            String account_id = entity.getUId();
            String tstoreAppcode = AppInfoUtil.getMetaData("isdk.onestore_id");
            // The whole param object is serialized and Base64-encoded into "purchase". Example: a
            // param holding appid, txid, signdata, order_id and product_id becomes one Base64
            // string of that JSON text.
            String purchase = param.toString();
            purchase = com.ixraro.cyisdk.pay.util.Base64.encode(purchase.getBytes());
            // "signature" is the URL-encoded OneStore receipt stored by pay, and txid comes from
            // the same param object.
            String signature = param.getString("signdata");
            params.put("goods_id", entity.getGoodsRegistId());
            params.put("goods_register_id", entity.getGoodsRegistId());
            params.put("tstore_app_code", tstoreAppcode);
            params.put("purchase", purchase);
            params.put("signature", signature);
            params.put("account_id", account_id);
            params.put("user_id", account_id);
            params.put("txid", param.getString("txid"));
            params.put("tid", account_id);
            params.put("group_id", entity.getGroupId());
            params.put("group_name", entity.getGroupId());
            params.put("role_id", entity.getRoleId());
            params.put("role_name", entity.getRoleName());
            params.put("push_info", entity.getPushInfo());
            params.put("app_version", "version");
            params.put("media_channel_id", entity.getMediaChannelId());
            // The endpoint path is fixed, and only the billing base URL comes from AppInfoUtil.
            String url = AppInfoUtil.getUrlBilling() + "/cyou/order/verifyForOneStore.json";
            HttpUtil.post(context, url, "5001", params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LogUtil.d("OneStorePayHelper verifyOrder post:onSuccess");
                    if (responseBody != null) {
                        try {
                            String content = new String(responseBody);
                            LogUtil.d("onSuccess:content:" + content);
                            JSONObject body = new JSONObject(content);

                            // On a "success" message the listener gets code 1 with the raw server
                            // body. Any other message, or no message key, produces no listener
                            // call.
                            if (body.has("message")) {
                                String message = body.getString("message");
                                if (message.equals("success")) {
                                    LogUtil.d("OneStore pay callback verify order success.");
                                    listener.onSuccess(1, content);

                                }
                            }

                        } catch (Exception e) {
                            LogUtil.e(e);
                            listener.onFailed(99999, e.getMessage());
                        }
                    } else {
                        LogUtil.d("ResponseBody is null.");
                        listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtil.d("OneStore pay  verifyOrder post:onFailure");
                    // An HTTP failure that has a body goes to the shared onFailed handler. Without
                    // a body it is reported as the generic 99999 error.
                    if (responseBody != null) {
                        String content = new String(responseBody);
                        OneStorePayHelper.this.onFailed(context, statusCode, content, listener);
                    } else {
                        LogUtil.d("ResponseBody is null.");
                        listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                    }
                }
            });
        } catch (Exception e) {
            // A JSON error while building the request is only logged, so the listener is not
            // notified on this path.
            LogUtil.e(e);
        }
    }


    /**
     * 向服务端校验已购买的商品，校验成功后消耗该商品
     *
     * @param purchase : 购买完成后返回的信息
     * @param entity   : 购买商品信息
     */
    private void verifyOrder(final Context context, PayEntity entity, Purchase purchase, final RequestListener<String> listener) {
        // The request identifies the user twice, as account_id and user_id, with the same uid,
        // plus the goods register id, the media channel id and the receipt added below.
        final JSONObject param = new JSONObject();
        try {
            String uId = entity.getUId();
            String registId = entity.getGoodsRegistId();
            param.put("account_id", uId);
            param.put("user_id", uId);
            param.put("goods_register_id", registId);
            param.put("media_channel_id", entity.getMediaChannelId());

            final String su = AppInfoUtil.getUrlBilling() + URLConstants.VERIFY_ORDER;

            // The receipt is a JSON object holding the purchase's original JSON under "data" and
            // its signature under "sign", and that object's text is then Base64-encoded.
            JSONObject origenParam = new JSONObject();
            origenParam.put("data", purchase.getOriginalJson());
            origenParam.put("sign", purchase.getSignature());
            param.put("receipt", ISDKBase64.encode(origenParam.toString().getBytes()));

            // Unlike the OneStore endpoints above, this post goes to URLConstants.VERIFY_ORDER and
            // is tagged "4002".
            HttpUtil.post(context, su, "4002", param, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LogUtil.d("GooglePayHelper verifyOrder post:onSuccess");
                    if (responseBody != null) {
                        try {
                            String content = new String(responseBody);
                            LogUtil.d("onSuccess:content:" + content);
                            JSONObject body = new JSONObject(content);

                            if (body.has("message")) {
                                String message = body.getString("message");
                                if (message.equals("success")) {
                                    // The purchased SKU must equal the entity's register id. In
                                    // the patch flow the entity's id was copied from
                                    // purchase.getSku(), so this holds for every pair built there.
                                    if (purchase.getSku().equals(entity.getGoodsRegistId())) {
                                        // Consumption runs asynchronously. Its callback reports
                                        // code 0 with the original purchase JSON on success, and
                                        // 99999 on failure or when mHelper has been cleared.
                                        mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {

                                            @Override
                                            public void onConsumeFinished(Purchase purchase, IabResult result) {
                                                LogUtil.d("Consumption finished. Purchase: " + purchase + ", result: " + result);

                                                if (mHelper != null && result.isSuccess()) {
                                                    // provision the in-app purchase to the user
                                                    LogUtil.d("Consumption successful. Provisioning.");
                                                    listener.onSuccess(0, purchase.getOriginalJson());
                                                } else {
                                                    LogUtil.d("Error while consuming: " + result);
                                                    listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                                                }

                                                LogUtil.d("End consumption flow.");
                                            }
                                        });

                                        LogUtil.d("Consumption successful. Provisioning.");
                                        listener.onSuccess(0, purchase.getOriginalJson());
                                    } else {
                                        LogUtil.e("Other Process intercept?");
                                        listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                                    }
                                } else {
                                    // A "message" that is present but not "success" and a reply
                                    // with no "message" key are both reported as the generic 99999
                                    // error.
                                    LogUtil.e("There is no message or the message is no success.");
                                    listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                                }
                            }else {
                                LogUtil.e("There is no message or the message is no success.");
                                listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                            }


                        } catch (Exception e) {
                            // Unreadable JSON in the reply, or any exception thrown while handling
                            // it, reaches the listener as 99999 with the exception's message.
                            LogUtil.e(e);
                            listener.onFailed(99999, e.getMessage());
                        }
                    } else {
                        LogUtil.d("ResponseBody is null.");
                        listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtil.d("GooglePayHelper verifyOrder post:onFailure");
                    if (responseBody != null) {
                        String content = new String(responseBody);
                        // An HTTP failure that has a body goes to the shared onFailed handler.
                        // Without a body it is reported as the generic 99999 error.
                        OneStorePayHelper.this.onFailed(context, statusCode, content, listener);
                    } else {
                        LogUtil.d("ResponseBody is null.");
                        listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                    }
                }
            });
        } catch (JSONException e) {
            // A JSONException while building the request is reported to the listener as 99999 with
            // the exception's message.
            LogUtil.e(e);
            listener.onFailed(99999, e.getMessage());
        }
    }


    @Override
    public void getItemsFormGoogle(final Context context, String uid, final ISDKCallback<String> callback) {
        // Runs on a new worker thread so that the init check and the goods-list request do not run
        // on the caller's thread. Results reach the callback from whichever thread the inner
        // listeners run on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                /*检查是否初始化*/
                CheckUtil.checkInit(context);

                LogUtil.d("PayManager getItemsFormGoogle getGoodsListData:Start");
                getGoodsListData(context, new RequestListener<List<GoodsEntity>>() {
                    @Override
                    public void onFailed(int code, String message) {
                        ISDKException exception = new ISDKException(code, message);
                        callback.onError(exception);
                    }

                    @Override
                    public void onSuccess(int code, List<GoodsEntity> response) {
                        // A null or empty goods list is reported through onSuccess with a fixed
                        // text, not as an error, so callers have to tell that text apart from real
                        // item details.
                        if (response != null && response.size() > 0) {
                            ArrayList<String> registIdList = new ArrayList<>(response.size());
                            for (GoodsEntity entity : response) {
                                // Blank register ids are skipped. Example: ids A, empty and B
                                // produce the query list [A, B].
                                if (!StringUtils.isEmpty(entity.getGoods_register_id())) {
                                    registIdList.add(entity.getGoods_register_id());
                                }
                            }
                            LogUtil.e("getItemsFormGoogle registIdList: " + registIdList.toString());

                            // The detail text from the helper is passed to the callback unchanged,
                            // and its failures are wrapped in an ISDKException with the same code
                            // and message.
                            mHelper.getDitails(registIdList, new RequestListener<String>() {
                                @Override
                                public void onSuccess(int resultCode, String text) {
                                    callback.onSuccess(text);
                                }

                                @Override
                                public void onFailed(int code, String message) {
                                    ISDKException exception = new ISDKException(code, message);
                                    callback.onError(exception);
                                }
                            });


                        } else {
                            callback.onSuccess("getItemsFormGoogle getGoodsList form billing is null!");
                        }


                    }
                });


            }
        }).start();
    }

    @Override
    public void getItemsWithRegistID(Context context, ArrayList<String> arrayList, ISDKCallback callback) {

        // Without a network connection, error 90001 is reported through callback.onError with the
        // localized network hint.
        if(!NetWorkUtil.isNetworkConnected(context)) {
            callback.onError(new ISDKException(90001, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint"))));
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

        LogUtil.d("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Activity results that arrive while mHelper is null are logged and then ignored.
        if (mHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // The helper reports whether the request code belonged to it. Results it does not
            // claim are only logged here.
            LogUtil.d("onActivityResult handled by IABUtil.");
        }

    }




}
