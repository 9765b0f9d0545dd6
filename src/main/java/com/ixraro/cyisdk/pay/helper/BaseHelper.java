/*
 * Base for store-specific payment helpers. Subclasses supply initialization, purchase flows and
 * item lookups, while the shared methods here talk to the billing server. getGoodsListData fetches
 * the goods list with a GET and decodes it with Gson. getPayOrder posts an order request and
 * accepts the returned order ID only if its signature matches a locally computed MD5 check. Both
 * methods check connectivity first and report through the RequestListener: 90001 for no network,
 * 99999 for local faults, and the HTTP status when onFailed parses a server error body.
 */
package com.ixraro.cyisdk.pay.helper;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.entity.ErrorEntity;
import com.ixraro.cyisdk.core.listener.RequestListener;
import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.core.utils.HttpUtil;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.core.utils.NetWorkUtil;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;
import com.ixraro.cyisdk.core.utils.SignUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixraro.cyisdk.pay.constant.URLConstants;
import com.ixraro.cyisdk.pay.entiy.GoodsEntity;
import com.ixraro.cyisdk.pay.entiy.PayEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public abstract class BaseHelper {
    public abstract void init(Context context, Bundle data, RequestListener<String> listener);

    public abstract void launchPurchasePatchFlow(Context context, Bundle bundle, RequestListener<String> listener);

    public abstract void launchPurchaseFlow(Context context, PayEntity entity, String orderId, RequestListener<String> listener);

    /** A store that is paid through its own plug-in rather than a purchase flow overrides this. */
    public void pay(Context context, PayEntity entity, String orderId, RequestListener<String> listener) {
    }

    public abstract void getItemsFormGoogle(Context context, String info, ISDKCallback<String> callback);

    public abstract void getItemsWithRegistID(Context context, ArrayList<String> registIds, ISDKCallback callback);

    /**
     * Results arrive asynchronously through the handler, but the offline case calls
     * listener.onFailed before this method returns, so callers must handle both timings.
     */
    public void getGoodsListData(final Context context, final RequestListener<List<GoodsEntity>> listener) {
        // This local code marks empty bodies and exceptions, as distinct from the HTTP status,
        // which is passed on success or through onFailed.
        final int ERROR_CODE = 99999;

        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(90001, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
        } else {
            String url = AppInfoUtil.getUrlBilling() + URLConstants.PAYMENT_GOODS;
            // The request carries an empty parameter set and the channel ID from AppInfoUtil,
            // whereas getPayOrder takes its channel from the caller.
            HttpUtil.get(context, url, AppInfoUtil.getChannelID(), new RequestParams(), new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            LogUtil.d("BaseHelper getGoodsListData get:onStart");
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            LogUtil.d("GooglePayHelper getGoodsListData get:onSuccess");
                            try {
                                if (responseBody != null) {
                                    // This uses the platform default charset to turn the bytes
                                    // into text.
                                    String content = new String(responseBody);
                                    LogUtil.d("onSuccess:content:" + content);
                                    Gson gson = new Gson();
                                    // The anonymous TypeToken subclass keeps the generic
                                    // List<GoodsEntity> type that erasure would otherwise lose, so
                                    // Gson builds GoodsEntity objects rather than maps. Malformed
                                    // JSON throws and is reported below with 99999.
                                    List<GoodsEntity> list = gson.fromJson(content, new TypeToken<List<GoodsEntity>>(){}.getType());
                                    listener.onSuccess(statusCode, list);
                                } else {
                                    LogUtil.d("ResponseBody is null.");
                                    listener.onFailed(ERROR_CODE, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                                }
                            } catch (Exception e) {
                                LogUtil.e(e);
                                listener.onFailed(ERROR_CODE, e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            LogUtil.d("BaseHelper getGoodsListData post:onFailure");
                            // A failure that carries a body is treated as a server error payload
                            // and handed to onFailed for parsing. Without a body there is nothing
                            // to parse, so the generic unknown-error text is sent instead.
                            if (responseBody != null) {
                                String content = new String(responseBody);
                                BaseHelper.this.onFailed(context, statusCode, content, listener);
                            } else {
                                LogUtil.d("ResponseBody is null.");
                                listener.onFailed(ERROR_CODE, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                            }
                        }
                    }
            );
        }
    }

    /**
     * Builds the order JSON from payEntity, posts it under the given channel, and passes back the
     * server's order ID only after its signature checks out.
     */
    public void getPayOrder(final Context context, final String channel_id, final PayEntity payEntity, final RequestListener<String> listener) {
        final int ERROR_CODE = 99999;

        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(90001, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
        } else {
            // This is held in a final local because the success callback reuses it for the
            // signature check. The same value is sent as both account_id and user_id.
            final String uid = payEntity.getUId();

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("account_id", uid);
                jsonObject.put("user_id", uid);
                jsonObject.put("goods_id", payEntity.getGoodsId());
                jsonObject.put("goods_register_id", payEntity.getGoodsRegistId());
                jsonObject.put("goods_number", payEntity.getGoodsNum());
                // The price is sent as a string rather than as a JSON number.
                jsonObject.put("goods_price", String.valueOf(payEntity.getGoodsPrice()));
                jsonObject.put("push_info", payEntity.getPushInfo());
                jsonObject.put("media_channel_id", payEntity.getMediaChannelId());

                // The role and group fields are optional and are added only when the entity has
                // them.
                if (payEntity.getRoleId() != null) {
                    jsonObject.put("role_id", payEntity.getRoleId());
                }
                if (payEntity.getGroupId() != null) {
                    jsonObject.put("group_id", payEntity.getGroupId());
                }

                String url = AppInfoUtil.getUrlBilling() + URLConstants.CREATE_ORDER_FROM_SERVER;
                // The channel passed here is the same one that goes into the signature check
                // below, so both must match what the server used.
                HttpUtil.post(context, url, channel_id, jsonObject, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                LogUtil.d("BaseHelper getPayOrder post:onStart");
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                LogUtil.d("BaseHelper getPayOrder post:onSuccess");
                                try {
                                    if (responseBody != null) {
                                        String content = new String(responseBody);
                                        LogUtil.d("onSuccess:content:" + content);
                                        JSONObject jsonObject = new JSONObject(content);
                                        // getString throws if order_id or orderSign is missing,
                                        // and the catch below turns that into a 99999 failure.
                                        String orderID = jsonObject.getString("order_id");
                                        String orderSign = jsonObject.getString("orderSign");

                                        //md5(uid + "|" + orderID + "|" + channel_id)
                                        String checkIDOrigin = SignUtil.stringToMD5(uid + "|" + orderID + "|" + channel_id);
                                        // The substring step is skipped when hashing yields
                                        // nothing, which avoids an index error on an empty result.
                                        // Otherwise the expected sign is a second MD5 over the
                                        // first 10 characters of the first hash. For example, uid
                                        // 7, order 42 and channel 3 give the input "7|42|3", which
                                        // is hashed, cut to 10 characters, and hashed again.
                                        if (TextUtils.isEmpty(checkIDOrigin)) {
                                            checkIDOrigin = "";
                                        } else {
                                            checkIDOrigin = SignUtil.stringToMD5(checkIDOrigin.substring(0, 10));
                                        }

                                        // equals is case-sensitive, so the server's orderSign must
                                        // use the same letter case as SignUtil's output.
                                        if (orderSign.equals(checkIDOrigin)) {
                                            listener.onSuccess(statusCode, orderID);
                                        } else {
                                            LogUtil.d("Order ID MD5 Check Error");
                                            listener.onFailed(ERROR_CODE, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                                        }
                                    } else {
                                        LogUtil.d("ResponseBody is null.");
                                        listener.onFailed(ERROR_CODE, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                                    }
                                } catch (Exception e) {
                                    LogUtil.e(e);
                                    listener.onFailed(ERROR_CODE, e.getMessage());
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                LogUtil.d("BaseHelper getPayOrder post:onFailure");
                                // As in getGoodsListData, only a failure with a body is parsed for
                                // a server message.
                                if (responseBody != null) {
                                    String content = new String(responseBody);
                                    BaseHelper.this.onFailed(context, statusCode, content, listener);
                                } else {
                                    LogUtil.d("ResponseBody is null.");
                                    listener.onFailed(ERROR_CODE, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                                }
                            }
                        }
                );
            } catch (Exception e) {
                LogUtil.e(e);
                listener.onFailed(ERROR_CODE, e.getMessage());
            }
        }
    }

    /**
     * Both request methods use this for error responses that have a body; the wildcard listener
     * type lets it serve any result type. It reports the HTTP status with the server's
     * client_message. A body that is not valid ErrorEntity JSON reports 99999 with the parse
     * error. An empty body makes Gson return null, so getClient_message throws, and that exception
     * is also caught and reported as 99999.
     */
    public void onFailed(Context context, int statusCode, String content, RequestListener<?> listener) {
        final int ERROR_CODE = 99999;

        LogUtil.d("onFailure:content:" + content);
        try {
            Gson gson = new Gson();
            ErrorEntity ent = gson.fromJson(content, new TypeToken<ErrorEntity>(){}.getType());
            listener.onFailed(statusCode, ent.getClient_message());
        } catch (Exception e) {
            LogUtil.e(e);
            listener.onFailed(ERROR_CODE, e.getMessage());
        }
    }
}
