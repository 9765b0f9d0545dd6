/*
 * Wraps an IabHelper billing client for the SDK. init starts billing setup. launchPurchaseFlow
 * buys one item and hands a successful purchase to verifyOrder, which posts a Base64 receipt to
 * the billing server and consumes the item only after the server answers "success". The patch
 * flows and checkPointPatch query the owned inventory, match it against the goods list from
 * getGoodsListData, and either re-verify leftover purchases or report them. All methods share the
 * single mHelper field, so init must succeed first; entry points that check setup report 99999
 * when it has not. Each inventory query blocks its calling thread on a Looper prepared there until
 * a callback quits it.
 */
package com.ixraro.cyisdk.pay.helper;

import android.app.Activity;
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
import com.ixraro.cyisdk.pay.util.ISDKBase64;
import com.ixraro.cyisdk.pay.util.IabBroadcastReceiver;
import com.ixraro.cyisdk.pay.util.IabHelper;
import com.ixraro.cyisdk.pay.util.IabResult;
import com.ixraro.cyisdk.pay.util.Inventory;
import com.ixraro.cyisdk.pay.util.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getGoodsListData and onFailed are not declared here; they come from BaseHelper's hierarchy.
 */
public class GooglePayHelper extends BaseHelper {

    /*
     * Google Iab helper
     */
    private IabHelper mHelper;
    IabBroadcastReceiver mBroadcastReceiver;

    /**
     * Created eagerly when the class loads, so one instance, and with it one mHelper, serves every
     * caller.
     */
    private static GooglePayHelper instance = new GooglePayHelper();

    private GooglePayHelper() {

    }

    /**
     * Returns the shared instance. All state, chiefly mHelper, lives in it, so every caller works
     * against the same billing helper.
     */
    public static GooglePayHelper getInstance() {
        if (instance == null) {
            synchronized (GooglePayHelper.class) {
                if (instance == null) {
                    instance = new GooglePayHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces mHelper with a fresh IabHelper on every call and starts its setup. listener
     * receives 0 with the setup message on success, or 89997 on failure. The other methods check
     * getSetupDone, so callers should wait for this success before buying or querying.
     */
    public void init(Context context, Bundle savedInstanceState, final RequestListener<String> listener) {

        LogUtil.d("Creating IAB helper.");
        mHelper = new IabHelper(context);
        // Debug logging is on only when the configured debug mode is exactly the string "1".
        mHelper.enableDebugLogging("1".equals(AppInfoUtil.getDebugMode()));

        LogUtil.d("Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                LogUtil.d("Setup finished.");

                if (!result.isSuccess() || mHelper == null) {
                    // Setup failed or the helper was disposed of in the meantime.
                    LogUtil.d("Problem setting up in-app billing: " + result);
                    listener.onFailed(89997, result.getMessage());
                    return;
                }
                listener.onSuccess(0, result.getMessage());
            }
        });
    }

    /**
     * Posts the purchase to the billing server under code "4002" and reports the outcome to
     * listener exactly as described below. Success carries the purchase's original JSON and comes
     * only after the item is consumed. Server, parse and consume problems become onFailed, mostly
     * with 99999. An HTTP failure that has a body goes to the inherited onFailed instead.
     */
    private void verifyOrder(final Context context, final PayEntity entity, final Purchase purchase, final RequestListener<String> listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            // account_id and user_id both take entity's uid.
            jsonObject.put("account_id", entity.getUId());
            jsonObject.put("user_id", entity.getUId());
            jsonObject.put("role_id", entity.getRoleId());
            jsonObject.put("group_id", entity.getGroupId());
            jsonObject.put("goods_register_id", entity.getGoodsRegistId());
            jsonObject.put("media_channel_id", entity.getMediaChannelId());
            jsonObject.put("app_version", AppInfoUtil.getVersionName(context));
            // The receipt nests the store's original purchase JSON and its signature in one
            // object, serializes it and Base64-encodes it with ISDKBase64, so it travels as a
            // single string field.
            JSONObject obj = new JSONObject();
            obj.put("data", purchase.getOriginalJson());
            obj.put("sign", purchase.getSignature());
            jsonObject.put("receipt", ISDKBase64.encode(obj.toString().getBytes()));
            LogUtil.d("验单参数：");
            LogUtil.d("Purchase:" + purchase.toString());
            LogUtil.d("obj:" + obj.toString());
            LogUtil.d("jsonObject:" + jsonObject.toString());
            LogUtil.d("验单参数结束。");
            // The URL is the billing base URL plus VERIFY_ORDER. Whether the purchase is consumed
            // is decided in the response handlers below.
            HttpUtil.post(context, AppInfoUtil.getUrlBilling() + URLConstants.VERIFY_ORDER, "4002", jsonObject, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LogUtil.d("GooglePayHelper verifyOrder post:onSuccess");
                    if (responseBody != null) {
                        try {
                            String content = new String(responseBody);
                            LogUtil.d("onSuccess:content:" + content);
                            JSONObject resultJSONObject = new JSONObject(content);
                            // Only a "message" of exactly "success" counts. A missing key or any
                            // other value is reported as 99999 and the purchase is left
                            // unconsumed.
                            if (resultJSONObject.has("message") && resultJSONObject.getString("message").equals("success")) {
                                // 消耗该商品
                                if (purchase.getSku().equals(entity.getGoodsRegistId())) {
                                    // Consumption runs only when the owned SKU matches the goods
                                    // id the order was made for. In the patch flows the entity's
                                    // goods id is copied from purchase.getSku(), so this check
                                    // always passes there.
                                    mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                                        @Override
                                        public void onConsumeFinished(Purchase purchase, IabResult result) {
                                            LogUtil.d("Consumption finished. Purchase: " + purchase + ", result: " + result);
                                            // if we were disposed of in the meantime, quit.
                                            if (mHelper != null && result.isSuccess()) {
                                                LogUtil.d("Consumption successful. Provisioning.");
                                                // Success reports the purchase's original JSON, not
                                                // the server reply.
                                                listener.onSuccess(0, purchase.getOriginalJson());
                                            } else {
                                                LogUtil.d("Error while consuming: " + result);
                                                listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                                            }
                                            LogUtil.d("End consumption flow.");
                                        }
                                    });
                                } else {
                                    // A SKU mismatch is logged and failed without consuming
                                    // anything.
                                    LogUtil.e("Other Process intercept?");
                                    listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                                }
                            } else {
                                LogUtil.e("There is no message or the message is no success.");
                                listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                            }
                        } catch (Exception e) {
                            // Covers a reply that is not valid JSON or a "message" that is not a
                            // string; the exception text becomes the failure message.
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
                    // A failure body is passed on with the HTTP status code. Without a body, a
                    // generic 99999 is sent instead.
                    if (responseBody != null) {
                        String errMsg = new String(responseBody);
                        GooglePayHelper.this.onFailed(context, statusCode, errMsg, listener);
                    } else {
                        LogUtil.d("ResponseBody is null.");
                        listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                    }

                }
            });

        } catch (JSONException e) {
            // Reached only when building the request JSON fails, so nothing has been sent to the
            // server yet.
            LogUtil.e(e);
            listener.onFailed(99999, e.getMessage());
        }
    }

    /**
     * Forwards the host activity's result to IabHelper. Whether the helper handled it only changes
     * the log line; nothing is reported to a listener here.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        LogUtil.d("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper == null) {
            // if mHelper is disposed or comes null by any reason.
            return;
        }
        if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
            LogUtil.d("onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Buys entity's goods id through IabHelper and passes developerPayload to the store unchanged.
     * On a successful store result, the purchase is verified and consumed through verifyOrder.
     * context must be an Activity because it is cast for the flow; only
     * IabAsyncInProgressException is caught here.
     */
    public void launchPurchaseFlow(final Context context, final PayEntity entity, final String developerPayload, final RequestListener<String> listener) {

        // Network and setup are checked first, so listener gets 90001 or 99999 without the store
        // being contacted.
        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(90001, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }

        if (mHelper == null || !mHelper.getSetupDone()) {
            listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
            return;
        }
        try {
            mHelper.launchPurchaseFlow((Activity) context, entity.getGoodsRegistId(), 65535, new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    LogUtil.d("Purchase finished: " + result + ", purchase: " + purchase);

                    // Store failures are mapped as follows: response -1005 becomes 90002, response
                    // 7 is passed through unchanged, and every other failure becomes 99999. Each
                    // carries the result's message.
                    if (result.isFailure()) {
                        LogUtil.d("Error purchasing: " + result);
                        if (-1005 == result.getResponse()) {
                            listener.onFailed(90002, result.getMessage());
                        } else if (result.getResponse() == 7) {
                            listener.onFailed(result.getResponse(), result.getMessage());
                        } else {
                            listener.onFailed(99999, result.getMessage());
                        }
                        return;
                    }

                    LogUtil.d("Purchase successful.");
                    LogUtil.d("Purchase Verify.");
                    // The purchase is still unconsumed at this point. verifyOrder consumes it only
                    // after the server accepts it.
                    verifyOrder(context, entity, purchase, listener);
                }

            }, developerPayload);
        } catch (IabHelper.IabAsyncInProgressException e) {
            // The purchase listener is never invoked in this case, so the failure is reported
            // directly with a fixed text.
            LogUtil.d("Error launching purchase flow. Another async operation in progress.");
            listener.onFailed(99999, "Error launching purchase flow. Another async operation in progress.");


        }

    }

    /**
     * Looks up store details for the given goods ids and passes the resulting string to callback
     * unchanged. Failures are wrapped as an ISDKException carrying the helper's code and message.
     */
    public void getItemsWithRegistID(final Context context, ArrayList<String> registIds, final ISDKCallback callback) {

        if (!NetWorkUtil.isNetworkConnected(context)) {
            callback.onError(new ISDKException(90001, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint"))));
            return;
        }

        if (mHelper == null || !mHelper.getSetupDone()) {
            callback.onError(new ISDKException(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error"))));
            return;
        }
        mHelper.getDitails(registIds, new RequestListener<String>() {

            @Override
            public void onSuccess(int stateCode, String productList) {
                callback.onSuccess(productList);
            }

            @Override
            public void onFailed(int stateCode, String message) {
                ISDKException exception = new ISDKException(stateCode, message);
                callback.onError(exception);
            }
        });
    }

    /**
     * Runs on a new background thread. CheckUtil.checkInit runs first. The goods list from
     * getGoodsListData is then reduced to its non-empty register ids, and those ids are looked up
     * with getDitails. Example: register ids "a", "" and "b" give the list [a, b].
     */
    public void getItemsFormGoogle(final Context context, String info, final ISDKCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);

                // 根据product id 从应用市场获取到orderInfo才能显示item信息
                LogUtil.d("PayManager getItemsFormGoogle getGoodsListData:Start");
                getGoodsListData(context, new RequestListener<List<GoodsEntity>>() {
                    @Override
                    public void onSuccess(int stateCode, List<GoodsEntity> goodsList) {
                        // A null or empty goods list is reported through onSuccess with an
                        // explanatory text rather than through onError, so callers receiving
                        // success must still inspect the string.
                        if (goodsList != null && goodsList.size() > 0) {
                            ArrayList<String> registIdList = new ArrayList<String>(goodsList.size());
                            for (GoodsEntity goodsEntity : goodsList) {
                                if (!StringUtils.isEmpty(goodsEntity.getGoods_register_id())) {
                                    registIdList.add(goodsEntity.getGoods_register_id());
                                }
                            }
                            LogUtil.e("getItemsFormGoogle registIdList: " + registIdList.toString());
                            // The details string from the store goes to callback unchanged; a
                            // failure keeps the helper's state code inside the ISDKException.
                            mHelper.getDitails(registIdList, new RequestListener<String>() {

                                @Override
                                public void onFailed(int stateCode, String message) {
                                    ISDKException exception = new ISDKException(stateCode, message);
                                    callback.onError(exception);

                                }

                                @Override
                                public void onSuccess(int stateCode, String infoMsg) {
                                    callback.onSuccess(infoMsg);
                                }
                            });
                        } else {
                            callback.onSuccess("getItemsFormGoogle getGoodsList form billing is null!");
                        }
                    }

                    @Override
                    public void onFailed(int stateCode, String message) {
                        ISDKException exception = new ISDKException(stateCode, message);
                        callback.onError(exception);
                    }
                });
            }
        }).start();
    }

    /**
     * Restores purchases of type 12 goods that the store still lists as owned. Each one is
     * verified and consumed through verifyOrder, with uid, roleId and groupId read from
     * savedInstanceState. The calling thread blocks in Looper.loop until the flow ends, so that
     * thread must not already have a Looper, because Looper.prepare allows only one per thread.
     */
    public void launchPurchasePointPatchFlow(final Context context, final Bundle savedInstanceState, final RequestListener<String> listener) {

        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(90001, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }

        if (mHelper == null || !mHelper.getSetupDone()) {
            listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
            return;
        }

        // The quit calls below end the looper prepared here. Every listener branch either quits it
        // directly or hands the quit to quitAfter.
        Looper.prepare();
        final Looper myLooper = Looper.myLooper();

        try {
            mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, final Inventory inventory) {
                    LogUtil.d("launchPurchasePointPatchFlow Query inventory finished.");

                    if (result.isFailure()) {
                        LogUtil.d("launchPurchasePointPatchFlow Failed to query inventory: " + result);
                        listener.onFailed(result.getResponse(), result.getMessage());
                        if (myLooper != null) {
                            myLooper.quit();
                        }
                        return;
                    }

                    LogUtil.d("launchPurchasePointPatchFlow Query inventory was successful.");
                    getGoodsListData(context, new RequestListener<List<GoodsEntity>>() {
                        @Override
                        public void onSuccess(int stateCode, List<GoodsEntity> goodsList) {
                            // An empty goods list counts as a failure (99999). A non-empty list
                            // with nothing to restore counts as success with an empty message.
                            if (goodsList.size() > 0) {
                                List<PayEntity> entityList = new ArrayList<>();
                                List<Purchase> purchaseList = new ArrayList<>();
                                for (GoodsEntity goodsEntity : goodsList) {
                                    // Only type 12 goods are restored here;
                                    // launchPurchasePatchFlow handles every other type.
                                    if (goodsEntity.getType() == 12) {
                                        // Goods that are not owned give a null purchase and are
                                        // skipped.
                                        Purchase purchase = inventory.getPurchase(goodsEntity.getGoods_register_id());
                                        if (purchase != null) {
                                            LogUtil.d("launchPurchasePointPatchFlow Google com.ixraro:  " + purchase.toString());
                                            // Google返回需补单
                                            PayEntity payEntity = new PayEntity();
                                            payEntity.setUId(savedInstanceState.getString("uid"));
                                            payEntity.setRoleId(savedInstanceState.getString("roleId"));
                                            payEntity.setGroupId(savedInstanceState.getString("groupId"));
                                            payEntity.setGoodsRegistId(purchase.getSku());
                                            entityList.add(payEntity);
                                            purchaseList.add(purchase);
                                        }
                                    }
                                }

                                // entityList and purchaseList grow together, so index i pairs each
                                // entity with its own purchase.
                                if (entityList.size() > 0 && purchaseList.size() > 0) {
                                    // listener hears once per purchase, and the looper quits after
                                    // the last answer. Example: with two owned items, the count
                                    // goes 2, 1, 0, and the looper quits on the second reply,
                                    // whether it succeeded or failed.
                                    RequestListener<String> each = quitAfter(entityList.size(), myLooper, listener);
                                    for (int i = 0; i < entityList.size(); i++) {
                                        verifyOrder(context, entityList.get(i), purchaseList.get(i), each);
                                    }
                                } else {
                                    listener.onSuccess(0, "");
                                    if (myLooper != null) {
                                        myLooper.quit();
                                    }
                                }
                            } else {
                                LogUtil.d("launchPurchasePointPatchFlow Goods List is Empty!");
                                listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                                if (myLooper != null) {
                                    myLooper.quit();
                                }
                            }
                        }

                        @Override
                        public void onFailed(int stateCode, String message) {
                            listener.onFailed(stateCode, message);
                            if (myLooper != null) {
                                myLooper.quit();
                            }
                        }
                    });

                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            // The query never started, so no listener will quit the looper. Quitting it here,
            // before loop runs, makes loop return at once.
            e.printStackTrace();
            listener.onFailed(99999, e.getMessage());
            if (myLooper != null) {
                myLooper.quit();
            }
        }
        // Blocks here, processing this thread's messages, until one of the quit calls above runs.
        Looper.loop();
    }

    /**
     * Same flow as launchPurchasePointPatchFlow, but for every goods type except 12. The rebuilt
     * entity carries only uid and goods id, so role and group are left unset in the verify
     * request. It blocks on its own Looper in the same way, with the same one-Looper-per-thread
     * precondition.
     */
    public void launchPurchasePatchFlow(final Context context, final Bundle savedInstanceState, final RequestListener<String> listener) {

        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(90001, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }

        if (mHelper == null || !mHelper.getSetupDone()) {
            listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
            return;
        }

        Looper.prepare();
        final Looper myLooper = Looper.myLooper();

        try {
            mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, final Inventory inventory) {
                    LogUtil.d("Query inventory finished.");

                    if (result.isFailure()) {
                        LogUtil.d("Failed to query inventory: " + result);
                        listener.onFailed(result.getResponse(), result.getMessage());
                        if (myLooper != null) {
                            myLooper.quit();
                        }
                        return;
                    }

                    LogUtil.d("Query inventory was successful.");
                    getGoodsListData(context, new RequestListener<List<GoodsEntity>>() {
                        @Override
                        public void onSuccess(int stateCode, List<GoodsEntity> goodsList) {
                            if (goodsList.size() > 0) {
                                List<PayEntity> entityList = new ArrayList<>();
                                List<Purchase> purchaseList = new ArrayList<>();
                                for (GoodsEntity goodsEntity : goodsList) {
                                    // Type 12 goods are skipped here because
                                    // launchPurchasePointPatchFlow covers them.
                                    if (goodsEntity.getType() == 12) {
                                        continue;
                                    }

                                    Purchase purchase = inventory.getPurchase(goodsEntity.getGoods_register_id());
                                    if (purchase != null) {
                                        LogUtil.d("Google返回的需补单列表com.ixraro:  " + purchase.toString());
                                        // Google返回需补单
                                        PayEntity payEntity = new PayEntity();
                                        payEntity.setUId(savedInstanceState.getString("uid"));
                                        payEntity.setGoodsRegistId(purchase.getSku());
                                        entityList.add(payEntity);
                                        purchaseList.add(purchase);
                                    }
                                }

                                // Same index pairing and countdown as the point flow: the looper
                                // quits after the last verifyOrder answer.
                                if (entityList.size() > 0 && purchaseList.size() > 0) {
                                    RequestListener<String> each = quitAfter(entityList.size(), myLooper, listener);
                                    for (int i = 0; i < entityList.size(); i++) {
                                        verifyOrder(context, entityList.get(i), purchaseList.get(i), each);
                                    }
                                } else {
                                    listener.onSuccess(0, "");
                                    if (myLooper != null) {
                                        myLooper.quit();
                                    }
                                }
                            } else {
                                LogUtil.d("Goods List is Empty!");
                                listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                                if (myLooper != null) {
                                    myLooper.quit();
                                }
                            }
                        }

                        @Override
                        public void onFailed(int stateCode, String message) {
                            listener.onFailed(stateCode, message);
                            if (myLooper != null) {
                                myLooper.quit();
                            }
                        }
                    });

                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            listener.onFailed(99999, e.getMessage());
            if (myLooper != null) {
                myLooper.quit();
            }
        }
        // Returns only after the looper is quit, whether by the inventory failure, an empty goods
        // list, the countdown or the catch above.
        Looper.loop();
    }

    /**
     * Before a new purchase, this re-verifies and consumes a purchase the user already owns for
     * regiestId, so the same SKU can be bought again. Results are only logged and never reported
     * to a caller. It also quits the Looper when the async query cannot start.
     */
    private void consumeOwnOne(final Context context, final String regiestId, final String uid) {
        LogUtil.d("befor buy, query and consume own one.");
        // Like the patch flows, this blocks the calling thread in Looper.loop, so that thread must
        // not already have a Looper.
        Looper.prepare();
        final Looper myLooper = Looper.myLooper();

        try {
            mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, final Inventory inventory) {
                    LogUtil.d("Query inventory finished.");

                    if (result.isFailure()) {
                        LogUtil.d("Failed to query inventory: " + result);
                        LogUtil.d("befor buy, query own one failed:" + result);
                        if (myLooper != null) {
                            myLooper.quit();
                        }
                        return;
                    }
                    LogUtil.d("Query inventory was successful.");
                    // Only the one id passed in is looked up; any other owned items are ignored.
                    Purchase purchase = inventory.getPurchase(regiestId);
                    if (purchase != null) {
                        PayEntity payEntity = new PayEntity();
                        // Only uid and goods id are set, so the verify request carries no role or
                        // group values.
                        payEntity.setUId(uid);
                        payEntity.setGoodsRegistId(purchase.getSku());
                        // Both outcomes end the wait by quitting the looper; nothing else happens
                        // after verification.
                        verifyOrder(context, payEntity, purchase, new RequestListener<String>() {

                            @Override
                            public void onSuccess(int stateCode, String message) {
                                LogUtil.d("befor buy, consume own one success.");
                                if (myLooper != null) {
                                    myLooper.quit();
                                }
                            }

                            @Override
                            public void onFailed(int stateCode, String message) {
                                LogUtil.d("befor buy, consume own one failed." + message);
                                if (myLooper != null) {
                                    myLooper.quit();
                                }
                            }
                        });
                    } else {
                        LogUtil.d("Query inventory was successful. Own is 0.");
                        if (myLooper != null) {
                            myLooper.quit();
                        }
                    }

                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            if (myLooper != null) {
                myLooper.quit();
            }
        }
        Looper.loop();
    }

    /**
     * Hands each verifyOrder result on to listener and quits looper after the last of count.
     * verifyOrder answers on this looper's thread, so the count needs no lock.
     */
    private RequestListener<String> quitAfter(final int count, final Looper looper, final RequestListener<String> listener) {
        // A one-element array gives the anonymous listener a counter it can change, since captured
        // locals must be effectively final.
        final int[] left = {count};
        return new RequestListener<String>() {
            @Override
            public void onSuccess(int stateCode, String data) {
                listener.onSuccess(stateCode, data);
                // Failures count toward the total too, so a failed order cannot keep the looper
                // running. Example: with count 3, the looper quits on the third reply, whatever
                // the mix of results.
                if (--left[0] == 0 && looper != null) {
                    looper.quit();
                }
            }

            @Override
            public void onFailed(int stateCode, String message) {
                listener.onFailed(stateCode, message);
                if (--left[0] == 0 && looper != null) {
                    looper.quit();
                }
            }
        };
    }

    /**
     * Reports whether any type 12 goods is still owned in the store inventory. The first match's
     * original purchase JSON goes to onSuccess with code 0, without being verified or consumed. No
     * match and an empty goods list both fail with code 0 rather than 99999. Blocks on its own
     * Looper like the patch flows.
     */
    public void checkPointPatch(final Context context, final RequestListener<String> listener) {

        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(90001, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }

        if (mHelper == null || !mHelper.getSetupDone()) {
            listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
            return;
        }

        Looper.prepare();
        final Looper myLooper = Looper.myLooper();

        try {
            mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, final Inventory inventory) {
                    LogUtil.d("checkPointPatch Query inventory finished.");

                    if (result.isFailure()) {
                        LogUtil.d("checkPointPatch Failed to query inventory: " + result);
                        listener.onFailed(result.getResponse(), result.getMessage());
                        if (myLooper != null) {
                            myLooper.quit();
                        }
                        return;
                    }

                    LogUtil.d("checkPointPatch Query inventory was successful.");

                    getGoodsListData(context, new RequestListener<List<GoodsEntity>>() {
                        @Override
                        public void onSuccess(int stateCode, List<GoodsEntity> goodsList) {
                            if (goodsList.size() > 0) {
                                // Goods are checked in the order getGoodsListData returned them,
                                // and the loop stops at the first owned type 12 item.
                                for (GoodsEntity goodsEntity : goodsList) {
                                    if (goodsEntity.getType() == 12) {
                                        Purchase purchase = inventory.getPurchase(goodsEntity.getGoods_register_id());
                                        if (purchase != null) {
                                            listener.onSuccess(0, purchase.getOriginalJson());
                                            if (myLooper != null) {
                                                myLooper.quit();
                                            }
                                            return;
                                        }
                                    }
                                }
                                // Reached only when the goods list is non-empty but no type 12
                                // goods is owned.
                                listener.onFailed(0, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                                if (myLooper != null) {
                                    myLooper.quit();
                                }
                            } else {
                                LogUtil.d("checkPointPatch Goods List is Empty!");
                                listener.onFailed(0, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                                if (myLooper != null) {
                                    myLooper.quit();
                                }
                            }
                        }

                        @Override
                        public void onFailed(int stateCode, String message) {
                            // Goods-list failures keep their own state code, while inventory
                            // failures above keep the store's response code.
                            listener.onFailed(stateCode, message);
                            if (myLooper != null) {
                                myLooper.quit();
                            }
                        }
                    });
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            listener.onFailed(99999, e.getMessage());
            if (myLooper != null) {
                myLooper.quit();
            }
        }
        Looper.loop();
    }

}
