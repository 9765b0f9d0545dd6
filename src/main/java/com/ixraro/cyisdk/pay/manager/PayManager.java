/*
 * Routes payment, item-query, patch and points-purchase requests to a platform helper, chosen by
 * the channel ID that AppInfoUtil reports, and returns results through ISDKCallback. Google Play
 * requests start a background thread, call GooglePayHelper and relay its RequestListener outcome
 * as onSuccess or onError. A OneStore payment first fetches an order through GooglePayHelper and
 * then passes it to OneStorePayHelper. Two instance flags, isPatch and isPay, allow one patch and
 * one payment at a time and are cleared when a flow's listener reports its end. A static callback
 * and the nested BuyReceiver share points-purchase notices, and a flag kept through SPUtils holds
 * a notice that arrives before initPointsBuy registers a callback.
 */
package com.ixraro.cyisdk.pay.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.callback.ISDKStringCallback;
import com.ixraro.cyisdk.core.constant.ChannelConstants;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.ixraro.cyisdk.core.listener.RequestListener;
import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.core.utils.CheckUtil;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;
import com.ixraro.cyisdk.core.utils.SPUtils;
import com.ixraro.cyisdk.core.utils.StringUtils;
import com.ixraro.cyisdk.pay.entiy.GoodsEntity;
import com.ixraro.cyisdk.pay.entiy.PayEntity;
import com.ixraro.cyisdk.pay.helper.GooglePayHelper;
import com.ixraro.cyisdk.pay.helper.OneStorePayHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付
 */
public class PayManager {
    /**
     * The single instance is created when the class loads, so getInstance normally returns it
     * directly. The locked null check builds a new one only if this field is null.
     */
    private static PayManager instance = new PayManager();
    /**
     * Static so that BuyReceiver, a static nested class with no reference to the manager, can
     * reach the callback set by initPointsBuy. It stays null until that method is given a non-null
     * callback.
     */
    private static ISDKStringCallback pointsBuyCallback;

    private PayManager() {
    }

    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    /**
     * True while a Google patch flow runs. checkGooglePointGoods, patchWithGooglePlay and
     * patchWithGooglePointGoods all test and set it, so a second patch request of any of these
     * kinds gets error 401. This lasts until the first request's listener reports failure or
     * success.
     */
    private boolean isPatch = false;

    /**
     * True while a Google Play or OneStore payment runs. payWithGooglePlay and payWithOneStore
     * share it, so a payment on either path blocks the other. It is reset only inside listener
     * outcomes.
     */
    private boolean isPay = false;

    /**
     * 补单调用(包括点券购买)
     *
     * @param context
     */
    public void checkGooglePointGoods(final Context context, final ISDKCallback<String> callback) {
        // The flag is tested and set on the calling thread before the worker starts, so a rejected
        // call answers 401 at once without starting a thread.
        if (isPatch) {
            callback.onError(new ISDKException(401, "Patching ...Please Wait!"));
            return;
        }
        isPatch = true;
        // CheckUtil.checkInit and the helper call run off the calling thread. The callback is
        // invoked on whichever thread the helper's listener runs on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);
                LogUtil.d("PayManager checkGooglePointGoods:Start");
                GooglePayHelper.getInstance().checkPointPatch(context, new RequestListener<String>() {
                    @Override
                    public void onFailed(int status, String data) {
                        ISDKException exception = new ISDKException(status, data);
                        callback.onError(exception);
                        // The flag is cleared in both outcomes to end the patch window. The
                        // callback runs first, so during the callback isPatch is still true.
                        isPatch = false;
                    }

                    @Override
                    public void onSuccess(int status, String data) {
                        callback.onSuccess(data);
                        LogUtil.d(data);
                        isPatch = false;
                    }
                });
                LogUtil.d("PayManager checkGooglePointGoods:End");
            }
        }).start();
    }

    /**
     * 补单回调
     *
     * @param context
     */
    public void checkPointGoods(Context context, ISDKCallback<String> callback) {
        // Only the Google Play channel starts a real check. OneStore, MyCard and every other
        // channel report a text message through onSuccess rather than onError, so callers must
        // read the returned text to tell a result from a channel mismatch.
        String data = "";
        if (ChannelConstants.CHANNEL_GOOGLE_PLAY.equals(AppInfoUtil.getChannelID())) {
            checkGooglePointGoods(context, callback);
        } else if (ChannelConstants.CHANNEL_ONESTORE_NEW.equals(AppInfoUtil.getChannelID())) {
            LogUtil.d("onestore checkPointGoods is error");
            data = "please check your channelId, channelId is onestore.";
            callback.onSuccess(data);
        } else if (ChannelConstants.CHANNEL_MYCARD.equals(AppInfoUtil.getChannelID())) {
            LogUtil.d("mycard checkPointGoods is error");
            data = "please check your channelId, channelId is mycard.";
            callback.onSuccess(data);
        } else {
            data = "please check your channelId, channelId.";
            callback.onSuccess(data);
        }
    }

    /**
     * 获取商品信息
     *
     * @param context
     */
    public void getGoodsListData(final Context context, final ISDKCallback<String> callback) {
        // There is no guard flag here, so overlapping calls each start their own thread and
        // request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);
                LogUtil.d("PayManager getGoodsListData:Start");
                GooglePayHelper.getInstance().getGoodsListData(context, new RequestListener<List<GoodsEntity>>() {
                    @Override
                    public void onFailed(int status, String data) {
                        ISDKException exception = new ISDKException(status, data);
                        callback.onError(exception);
                    }

                    @Override
                    public void onSuccess(int status, List<GoodsEntity> data) {
                        // Gson turns the goods list into a JSON array string; for example, two
                        // GoodsEntity objects give "[{...},{...}]". Callers receive text, not
                        // objects.
                        String dataJson = new Gson().toJson(data);
                        callback.onSuccess(dataJson);
                    }
                });
                LogUtil.d("PayManager payWithGooglePlay:End");
            }
        }).start();
    }

    /**
     * 获取商品信息
     *
     * @param context
     */
    public void getItemsFormPlatform(Context context, String channelId, ISDKCallback<String> callback) {
        // An empty channelId and any channel other than Google Play both end in error 99999, with
        // the text found under the isdk_core_unknown_error resource name. Only a Google Play
        // channelId reaches GooglePayHelper, which then owns the callback.
        if (!StringUtils.isEmpty(channelId)) {
            if (channelId.equals(ChannelConstants.CHANNEL_GOOGLE_PLAY)) {
                GooglePayHelper.getInstance().getItemsFormGoogle(context, channelId, callback);
            } else {
                LogUtil.e("get Items error,Please check channel info!");
                callback.onError(new ISDKException(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error"))));
            }
        } else {
            LogUtil.e("get Items error,Please check channel info!");
            callback.onError(new ISDKException(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error"))));
        }

    }

    /**
     * 获取商品信息
     *
     * @param context
     */
    public void getItemsWithRegistID(Context context, ArrayList<String> registId, String channelId, ISDKCallback<String> callback) {
        // This follows the same channel rule as getItemsFormPlatform. The registId list goes to
        // GooglePayHelper unchanged and is not checked for null or empty here.
        if (!StringUtils.isEmpty(channelId)) {
            if (channelId.equals(ChannelConstants.CHANNEL_GOOGLE_PLAY)) {
                GooglePayHelper.getInstance().getItemsWithRegistID(context, registId, callback);
            } else {
                LogUtil.e("get Items error,Please check channel info!");
                callback.onError(new ISDKException(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error"))));
            }
        } else {
            LogUtil.e("get Items error,Please check channel info!");
            callback.onError(new ISDKException(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error"))));
        }

    }


    /**
     * GooglePlay回调在Activity中调用
     *
     * @param context
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void handleGooglePlayActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // Runs synchronously on the caller's thread and hands requestCode, resultCode and the
        // result Intent straight to GooglePayHelper.
        CheckUtil.checkInit(context);
        LogUtil.d("PayManager handleGooglePlayActivityResult:Start");
        GooglePayHelper.getInstance().handleActivityResult(requestCode, resultCode, data);
        LogUtil.d("PayManager handleGooglePlayActivityResult:Start");

    }

    /**
     * 支付初始化
     *
     * @param context
     */
    public void init(Context context, Bundle bundle, final ISDKCallback<String> callback) {
        // CheckUtil.checkInit runs on the calling thread before the channel is read.
        CheckUtil.checkInit(context);
        LogUtil.d("PayManager init:Start:" + AppInfoUtil.getChannelID());
        // Only channel 4002 sets up a billing service; every other channel is ready at once.
        if (ChannelConstants.CHANNEL_GOOGLE_PLAY.equals(AppInfoUtil.getChannelID())) {
            //Google Pay请求初始化
            LogUtil.d("GooglePay init:Start");
            GooglePayHelper.getInstance().init(context, bundle, new RequestListener<String>() {
                @Override
                public void onFailed(int status, String data) {
                    ISDKException exception = new ISDKException(status, data);
                    callback.onError(exception);
                }

                @Override
                public void onSuccess(int status, String data) {
                    callback.onSuccess(data);
                }
            });
        } else if (ChannelConstants.CHANNEL_AMAZONE.equals(AppInfoUtil.getChannelID())) {
            // The Amazon branch only logs. The check that follows then answers it with
            // onSuccess("") like any other non-Google channel.
            LogUtil.d("AmazonPay init:Start");
        }
        // This uses the same channel test as the first branch, so only one success path fires:
        // either the Google helper's listener or this immediate empty-string success.
        if (!ChannelConstants.CHANNEL_GOOGLE_PLAY.equals(AppInfoUtil.getChannelID())) {
            callback.onSuccess("");
        }
        LogUtil.d("PayManager init:End");

    }


    public void initPointsBuy(Context context, final ISDKStringCallback callback) {
        if (callback != null) {
            pointsBuyCallback = callback;
            // Replays a purchase notice that BuyReceiver stored while no callback was set, then
            // writes the flag back to false so it is not replayed again. Example: a broadcast
            // arrives before initPointsBuy and the stored flag becomes true; initPointsBuy then
            // calls finish("") and stores false.
            if (SPUtils.getIsPointsBuy(context)) {
                callback.finish("");
                SPUtils.setIsPointsBuy(context, false);
            }
        } else {
            LogUtil.e("initPointsBuy error! callback is null!");
        }
    }

    public static class BuyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("PURCHASES_UPDATED call patch");
            // With no callback registered yet, the notice is kept through SPUtils for the next
            // initPointsBuy to deliver. Otherwise finish("") is called at once and nothing is
            // stored.
            if (null == pointsBuyCallback) {
                SPUtils.setIsPointsBuy(context, true);
            } else {
                pointsBuyCallback.finish("");
            }
        }
    }

    public void initAmazonPay() {

    }

    /**
     * 补单调用(包括点券购买)
     *
     * @param context
     */
    public void patch(Context context, Bundle bundleDate, ISDKCallback<String> callback) {
        // Dispatches by channel in the same way as checkPointGoods. Only Google Play runs the
        // patch flow; every other channel gets a message through onSuccess.
        if (ChannelConstants.CHANNEL_GOOGLE_PLAY.equals(AppInfoUtil.getChannelID())) {
            patchWithGooglePlay(context, bundleDate, callback);
        } else if (ChannelConstants.CHANNEL_ONESTORE_NEW.equals(AppInfoUtil.getChannelID())) {
            LogUtil.d("onestore pay is error");
            String error = "please check your channelId, channelId is onestore.";
            callback.onSuccess(error);
        } else if (ChannelConstants.CHANNEL_MYCARD.equals(AppInfoUtil.getChannelID())) {
            LogUtil.d("mycard pay is error");
            String error = "please check your channelId, channelId is mycard.";
            callback.onSuccess(error);
        } else {
            String error = "please check your channelId, channelId should be onestore.";
            callback.onSuccess(error);
        }
    }

    /**
     * 补单调用点券商品
     *
     * @param context
     */
    public void patchPointGoods(Context context, Bundle bundleDate, ISDKCallback<String> callback) {
        if (ChannelConstants.CHANNEL_GOOGLE_PLAY.equals(AppInfoUtil.getChannelID())) {
            patchWithGooglePointGoods(context,bundleDate, callback);
        } else {
            // Every non-Google channel reaches the single onSuccess call below, carrying the
            // message chosen by the branches that follow.
            String error ="";
            if (ChannelConstants.CHANNEL_ONESTORE_NEW.equals(AppInfoUtil.getChannelID())) {
                LogUtil.d("onestore patchPointGoods is error");
                error = "please check your channelId, channelId is onestore.";
            } else if (ChannelConstants.CHANNEL_MYCARD.equals(AppInfoUtil.getChannelID())) {
                LogUtil.d("mycard patchPointGoods is error");
                error = "please check your channelId, channelId is mycard.";
            } else {
                error = "please check your channelId, channelId.";
            }
            callback.onSuccess(error);
        }
    }

    /**
     * 支付接口
     *
     * @param context
     * @param payEntity
     * @param callback
     */
    public void pay(Context context, PayEntity payEntity, ISDKCallback<String> callback) {

        // OneStore has a real payment path here, unlike patch and checkPointGoods. MyCard and all
        // other channels receive a text message through onSuccess.
        String info = "";
        if (ChannelConstants.CHANNEL_GOOGLE_PLAY.equals(AppInfoUtil.getChannelID())) {
            payWithGooglePlay(context, payEntity, callback);
        } else if (ChannelConstants.CHANNEL_ONESTORE_NEW.equals(AppInfoUtil.getChannelID())) {
            payWithOneStore(context, payEntity, callback);
        } else if (ChannelConstants.CHANNEL_MYCARD.equals(AppInfoUtil.getChannelID())) {
            LogUtil.d("mycard pay is error");
            info = "please check your channelId, channelId is mycard.";
            callback.onSuccess(info);
        } else {
            info = "please check your channelId, channelId should be onestore.";
            callback.onSuccess(info);
        }
    }

    /**
     * 补单接口
     *
     * @param context
     * @param bundle
     * @param callback
     */
    public void patchWithGooglePlay(final Context context, final Bundle bundle, final ISDKCallback<String> callback) {
        // Shares isPatch with the point-goods flows, so a normal patch and a points patch cannot
        // run at the same time.
        if (isPatch) {
            callback.onError(new ISDKException(401, "Patching ...Please Wait!"));
            return;
        }
        isPatch = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);
                LogUtil.d("PayManager patchWithGooglePlay:Start");
                GooglePayHelper.getInstance().launchPurchasePatchFlow(context, bundle, new RequestListener<String>() {
                    @Override
                    public void onFailed(int status, String data) {
                        ISDKException exception = new ISDKException(status, data);
                        callback.onError(exception);
                        isPatch = false;
                    }

                    @Override
                    public void onSuccess(int status, String data) {
                        callback.onSuccess(data);
                        LogUtil.d(data);
                        isPatch = false;
                    }
                });
                LogUtil.d("PayManager patchWithGooglePlay:End");
            }
        }).start();
    }

    /**
     * 补单点券接口
     *
     * @param context
     * @param bundleDate
     * @param callback
     */
    public void patchWithGooglePointGoods(final Context context, final Bundle bundleDate, final ISDKCallback<String> callback) {
        // The bundle must carry non-empty "roleId", "uid" and "groupId"; for example, roleId "r1",
        // uid "" and groupId "g1" fails with 400. This check comes before the isPatch test, so a
        // bad bundle neither sets the flag nor waits on it.
        if (bundleDate == null || StringUtils.isEmpty(bundleDate.getString("roleId")) || StringUtils.isEmpty(bundleDate.getString("uid"))
                || StringUtils.isEmpty(bundleDate.getString("groupId"))) {
            callback.onError(new ISDKException(400, "bundle or roleid or uid or groupid is null!"));

        } else {

            if (isPatch) {
                callback.onError(new ISDKException(401, "Patching ...Please Wait!"));
                return;
            }
            isPatch = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CheckUtil.checkInit(context);
                    LogUtil.d("PayManager patchWithGooglePlay:Start");
                    GooglePayHelper.getInstance().launchPurchasePointPatchFlow(context, bundleDate, new RequestListener<String>() {
                        @Override
                        public void onFailed(int status, String data) {
                            ISDKException exception = new ISDKException(status, data);
                            callback.onError(exception);
                            isPatch = false;
                        }

                        @Override
                        public void onSuccess(int status, String data) {
                            callback.onSuccess(data);
                            LogUtil.d(data);
                            isPatch = false;
                        }
                    });
                    LogUtil.d("PayManager patchWithGooglePlay:End");
                }
            }).start();
        }
    }

    /**
     * 支付调用AmazonPay
     *
     * @param context
     * @param payEntity
     * @param callback
     */
    public void payWithAmazon(final Context context, final PayEntity payEntity, final ISDKCallback<String> callback) {
        // This path is not guarded by isPay and is not reached from pay's dispatch. The order is
        // requested with channel code "6001".
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);
                LogUtil.d("PayManager payWithAmazon:Start");
                GooglePayHelper.getInstance().getPayOrder(context, "6001", payEntity, new RequestListener<String>() {
                    @Override
                    public void onFailed(int status, String data) {
                        ISDKException exception = new ISDKException(status, data);
                        callback.onError(exception);
                    }

                    @Override
                    public void onSuccess(int status, String data) {
                        // On success the order ID is only logged, so the callback hears from this
                        // path only through onError on failure.
                        LogUtil.d("OrderID:" + data);

                    }
                });
                LogUtil.d("PayManager payWithGooglePlay:End");
            }
        }).start();

    }

    /**
     * 支付调用GooglePlay
     *
     * @param context
     * @param payEntity
     * @param callback
     */
    public void payWithGooglePlay(final Context context, final PayEntity payEntity, final ISDKCallback<String> callback) {
        // If a payment is already in progress, this returns without calling the callback, whereas
        // the patch flows answer with 401.
        if (isPay) {
            return;
        }
        isPay = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);
                LogUtil.d("PayManager payWithGooglePlay:Start");
                // Payment runs in two stages. The server order for channel code "4002" is fetched
                // first, and the returned string becomes the order ID passed to
                // launchPurchaseFlow. isPay stays true between the stages.
                GooglePayHelper.getInstance().getPayOrder(context, "4002", payEntity, new RequestListener<String>() {
                    @Override
                    public void onFailed(int status, String data) {
                        ISDKException exception = new ISDKException(status, data);
                        callback.onError(exception);
                        isPay = false;
                    }

                    @Override
                    public void onSuccess(int status, String data) {
                        LogUtil.d("OrderID:" + data);
                        GooglePayHelper.getInstance().launchPurchaseFlow(context, payEntity, data, new RequestListener<String>() {

                            @Override
                            public void onFailed(int status, String data) {
                                ISDKException exception = new ISDKException(status, data);
                                callback.onError(exception);
                                isPay = false;

                            }

                            @Override
                            public void onSuccess(int status, String data) {
                                callback.onSuccess(data);
                                LogUtil.d(data);
                                // The flag is cleared after the callback in both outcomes of the
                                // purchase flow, which closes the payment window.
                                isPay = false;
                            }
                        });
                    }
                });
                LogUtil.d("PayManager payWithGooglePlay:End");
            }
        }).start();
    }

    /**
     * 支付调用OneStore
     *
     * @param context
     * @param payEntity
     * @param callback
     */
    public void payWithOneStore(final Context context, final PayEntity payEntity, final ISDKCallback<String> callback) {
        LogUtil.d("oneStore pay .");
        // Shares isPay with payWithGooglePlay, so a OneStore payment is silently refused while any
        // other payment runs.
        if (isPay) {
            return;
        }
        isPay = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckUtil.checkInit(context);
                LogUtil.d("PayManager payWithOneStore:Start");
                // The order is still fetched through GooglePayHelper, with code "5002".
                // OneStorePayHelper then takes the returned order ID and runs the store purchase.
                GooglePayHelper.getInstance().getPayOrder(context, "5002", payEntity, new RequestListener<String>() {
                    @Override
                    public void onFailed(int status, String data) {
                        ISDKException exception = new ISDKException(status, data);
                        callback.onError(exception);
                        isPay = false;
                    }

                    @Override
                    public void onSuccess(int status, String data) {
                        LogUtil.d("OrderID:" + data);
                        OneStorePayHelper.getInstance().pay(context, payEntity, data, new RequestListener<String>() {
                            @Override
                            public void onFailed(int status, String data) {
                                ISDKException exception = new ISDKException(status, data);
                                callback.onError(exception);
                                isPay = false;

                            }

                            @Override
                            public void onSuccess(int status, String data) {
                                callback.onSuccess(data);
                                LogUtil.d(data);
                                isPay = false;
                            }
                        });
                    }
                });
                LogUtil.d("PayManager payWithGooglePlay:End");
            }
        }).start();
    }


}
