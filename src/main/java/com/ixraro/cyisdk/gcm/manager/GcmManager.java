package com.ixraro.cyisdk.gcm.manager;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.ixraro.cyisdk.core.callback.ISDKStringCallback;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.gcm.helper.GcmTokenHelper;
import com.ixraro.cyisdk.gcm.receiver.PushReceiver;

/**
 * GCM/Firebase推送管理：注册推送广播接收者，获取token并上传服务器
 */
public class GcmManager {

    /**
     * True from init until onDestory. While it is true, FirebaseReceiveMsgListenerService hands
     * messages to the game through the push broadcast and sends new tokens to the server.
     */
    public static boolean isInit = false;
    private static GcmManager instance = new GcmManager();
    /** The application context PushReceiver is registered with; null while it is not. */
    private Context receiverContext;

    public static GcmManager getInstance() {
        return instance;
    }

    /**
     * The token fetch, which also sends a stored receipt, runs after the start's calls, so that
     * CYISDKPlatform.getIntent has stored the sendId of a tapped notification by then.
     */
    public void init(final Context context, ISDKStringCallback<String> callback) {
        PushReceiver.setReceiverCallback(callback);
        registerReceiver(context.getApplicationContext());
        isInit = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GcmTokenHelper.getInstance().getAndSendTokenToServer(context);
            }
        });
    }

    public void onResume(Context context) {
        if (isInit) {
            registerReceiver(context.getApplicationContext());
        }
    }

    /**
     * The receiver stays registered while the game is in the background, so messages that arrive
     * then still reach it.
     */
    public void onPause(Context context) {
    }

    public void onDestory(Context context) {
        if (receiverContext != null && receiverContext == context.getApplicationContext()) {
            receiverContext.unregisterReceiver(PushReceiver.getInstance());
        }
        receiverContext = null;
        isInit = false;
    }

    private void registerReceiver(Context appContext) {
        if (appContext == receiverContext) {
            return;
        }
        IntentFilter filter = new IntentFilter("android.intent.action.ISDK_PUSH_BROADCAST");
        // The broadcast is sent within the app only (setPackage), so the receiver is not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(PushReceiver.getInstance(), filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(PushReceiver.getInstance(), filter);
        }
        receiverContext = appContext;
        LogUtil.d("PushReceiver registered");
    }
}
