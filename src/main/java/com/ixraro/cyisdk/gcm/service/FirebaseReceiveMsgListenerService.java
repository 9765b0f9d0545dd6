/*
 * Handles incoming Firebase Cloud Messaging messages and token refreshes. A message with a
 * notification payload takes one of two paths. It is sent to the running app as a broadcast inside
 * the package, with a delivery receipt posted through FirebaseTokenRegistration, or it is shown as
 * a system notification that opens the app's launcher activity. Messages with no notification
 * payload are dropped. The broadcast path and token refresh both depend on GcmManager.isInit. The
 * receipt token is read from the default shared preferences, where sendAndSaveToken stores it.
 */
package com.ixraro.cyisdk.gcm.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ixraro.cyisdk.core.utils.AppInfoUtil;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.gcm.manager.GcmManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

public class FirebaseReceiveMsgListenerService extends FirebaseMessagingService {
    private static final String TAG = "FirebaseReceiveMsg";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("isdk", "receive push message from firbase");
        // sendId stays "0" when the message has no data payload. If there is data but no sendId
        // key, get returns null, and that null goes into the receipt or the notification intent.
        String sendId = "0";
        if (remoteMessage.getData().size() > 0) {
            sendId = remoteMessage.getData().get("sendId");
        }

        String message = "";
        String title = "";
        // Only messages with a notification payload are acted on; data-only messages stop here
        // once sendId has been read.
        if (remoteMessage.getNotification() != null) {
            message = remoteMessage.getNotification().getBody();
            title = remoteMessage.getNotification().getTitle();
            // Both conditions must hold for the broadcast path: a process named after the package
            // exists, and the SDK reports it is initialised.
            if (isRunningForeground() && GcmManager.isInit) {
                LogUtil.d("App is Running Foreground");
                try {
                    //发送广播
                    Intent intent = new Intent("android.intent.action.ISDK_PUSH_BROADCAST");
                    // setPackage limits delivery to receivers inside this app, so other apps never
                    // see the message text.
                    intent.setPackage(getPackageName());
                    intent.putExtra("msg", message);
                    this.sendBroadcast(intent);
                    LogUtil.d("send pushMessage to app");

                    // Uses the token last saved by sendAndSaveToken, or an empty string if none
                    // has been saved.
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                    String pushToken = preferences.getString("pushToken", "");
                    FirebaseTokenRegistration.getInstance().sendReceiverMsgToServer(this, sendId, pushToken);
                    // Returning here skips the system notification, so each message is either
                    // broadcast or notified, never both.
                    return;
                } catch (Exception e) {
                }
            }
            // Reached when no matching process runs, when the SDK is not initialised, or when the
            // broadcast path threw an exception that was swallowed.
            Log.d("isdk", "send Notification");
            //否则发送系统通知
            sendNotification(sendId, title, message);
        }
    }

    /**
     * 判断当前应用进程是否在运行中
     */
    public boolean isRunningForeground() {
        // Matches on a process name equal to the package name, whatever that process's importance.
        // A null process list counts as not running.
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(getPackageName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onNewToken(String refreshedToken) {
        // A refreshed token that arrives before the SDK is initialised is neither uploaded nor
        // saved. getToken in FirebaseTokenRegistration is the other path that does both.
        if (GcmManager.isInit) {
            FirebaseTokenRegistration.getInstance().sendAndSaveToken(this, refreshedToken);
        }
    }

    /**
     * 显示通知通知
     */
    private void sendNotification(String sendId, String title, String messageBody) {

        String activityInfoName = "";
        Intent intentMain = new Intent(Intent.ACTION_MAIN, null);
        intentMain.addCategory(Intent.CATEGORY_LAUNCHER);
        Log.e("TAG", "========sendNotification+ getPackageName():" + getPackageName());
        // queryIntentActivities lists launcher activities of all installed apps. The loop keeps
        // the first one whose class name contains this app's package name.
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intentMain, 0);


        for (int i = 0; i < resInfo.size(); i++) {
            Log.e("TAG", "===========activityInfoName:" + resInfo.get(i).activityInfo.name);
            if (resInfo.get(i).activityInfo.name.contains(getPackageName())) {
                activityInfoName = resInfo.get(i).activityInfo.name;
                break;
            }
        }

        try {
            // If no launcher activity matched, activityInfoName is still empty. Class.forName then
            // throws, and no notification is shown.
            Intent intent = new Intent(this, Class.forName(activityInfoName));
            // CLEAR_TOP brings an existing instance of the activity to the top instead of stacking
            // another. sendId and message arrive as extras.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("sendId", sendId);
            intent.putExtra("message", messageBody);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse one
            // PendingIntent and overwrite its extras with the newest message.
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(
                            this,
                            0,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Channels are needed from Android O on. The channel's id and name are both the
            // activity class name, and the builder below uses the same id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(activityInfoName, activityInfoName,
                        NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.canBypassDnd();
                mChannel.enableLights(true);//设置通知出现时闪灯（如果 android 设备支持的话）
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                mChannel.setLightColor(Color.RED);
                mChannel.canShowBadge();
                mChannel.enableVibration(true); //设置通知出现时的震动（如果 android 设备支持的话）
                mChannel.getAudioAttributes();
                mChannel.getGroup();
                mChannel.setBypassDnd(true);//设置可绕过DND（请勿打扰）
                // The first value is the delay before vibrating, then on and off durations in
                // milliseconds alternate: wait 100, vibrate 100, pause 200.
                mChannel.setVibrationPattern(new long[]{100, 100, 200}); //设置的震动频率
                mChannel.shouldShowLights();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.createNotificationChannel(mChannel);
                }
            }

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, activityInfoName);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setSmallIcon(AppInfoUtil.getIcon(this));
            notificationBuilder.setContentText(messageBody);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setSound(defaultSoundUri);
            notificationBuilder.setContentIntent(pendingIntent);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Fixed id 0, so each new notification replaces the one before it rather than
            // stacking.
            notificationManager.notify(0, notificationBuilder.build());
            Log.e("TAG", "========sendNotification title:" + title + ", msg:" + messageBody);
        } catch (ClassNotFoundException e) {
            // A launcher class that cannot be loaded is only printed, and the message is not
            // shown.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        Log.d("isdk", "FirebaseReceiveMsgListenerService is destroy");
        super.onDestroy();
    }
}
