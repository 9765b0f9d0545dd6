/*
 * Holds SDK-wide state in static fields (application context, log directory name, debug flag) and,
 * through one singleton instance, binds MBIService and listens for screen-state broadcasts. init
 * calls the setters and then onCreate. setActivity must come before setMBIAppKey, because DIR.init
 * reads mContext. When the service connects, it is stored and started; the receiver forwards
 * screen-off and user-present events to it. onDestroy clears the directory name, shuts down the
 * log pool, and unbinds and unregisters both.
 */
package com.ixraro.cyisdk.mbi.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.ixraro.cyisdk.mbi.callback.MBICallBack;
import com.ixraro.cyisdk.mbi.constant.MBIConstant;
import com.ixraro.cyisdk.mbi.log.MBILog;
import com.ixraro.cyisdk.mbi.service.MBIService;
import com.ixraro.cyisdk.mbi.util.SystemUtils;

/**
 * 整合所有功能，service以及BroadcastReceiver
 */
public class MBIServiceManager {

	private static MBILog log = MBILog.getInstance();
	/**
	 * MBILogManager.check reads this through getLogDirName; while it is null or empty, every event
	 * is dropped.
	 */
	private static String mLogDirName = null;	//Log要生成的路径名
	private static Context mContext = null;
	public static boolean isDebug = false;

	
	/**
	 * The instance is created when getInstance first touches this holder class, and JVM class
	 * initialization makes that happen once even with concurrent callers.
	 */
	private static class SingletonHolder{
		private static MBIServiceManager instance = new MBIServiceManager();
	}
	public static MBIServiceManager getInstance() {
		return SingletonHolder.instance;
	}
	private MBIServiceManager() {};
	
	public static Context getContext() {
		return mContext;
	}
	
	public static String getDeviceId(Context context) {
		return SystemUtils.getDeviceId(context);
	}

	public static String getLogDirName() {
		return mLogDirName;
	}

	/**
	 * Null until onServiceConnected runs; until then the receiver only logs "mService is null".
	 */
	private MBIService mService;
	private MBICallBack mMBICallBack;

	private ServiceConnection mConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			log.d("ServiceConnection,ComponentName:" + name);
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			log.d("ServiceConnection,ComponentName:" + name);
			MBIService.MyBinder my = (MBIService.MyBinder) binder;
			mService = my.getService();
			// start is called each time the connection is established, including after a
			// reconnect.
			mService.start();
		}
	};

	private BroadcastReceiver screenBroadcastReceiver = new BroadcastReceiver() {
		private String action = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				log.e("action is null");
				return;
			}
			if (mService != null) {
				if (Intent.ACTION_SCREEN_ON.equals(action)) {
					log.d("Screen 开屏");
					// 开屏
				} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
					log.d("Screen 锁屏");
					// Screen off sets the flag to true and user present sets it back to false.
					// ACTION_SCREEN_ON only logs, because the device can still be locked at that
					// point.
					mService.setScreen(true);
					// 锁屏
				} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
					log.d("Screen 解锁");
					mService.setScreen(false);
					// 解锁
				}
			} else {
				log.e("mService is null");
			}
		}
	};

	private void startScreenBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		// Registered on the application context held in mContext, so onCreate must run only after
		// setActivity.
		mContext.registerReceiver(screenBroadcastReceiver, filter);
	}
	/**
	 * 设置MBICallBack回调函数
	 * @param mMBICallBack
	 */
	public void setMBICallBack(MBICallBack mMBICallBack) {
		this.mMBICallBack = mMBICallBack;
	}

	/**
	 * 获取MBICallBack回调函数
	 */
	public MBICallBack getMBICallBack() {
		return mMBICallBack;
	}

	/**
	 * 初始化
	 * @param activity
	 * @param logDirName
	 * @param isDebug
	 * @param key
	 * @param url
	 * @param callback
	 */
	public void init(Activity activity, String logDirName, boolean isDebug, String key, String url, MBICallBack callback) {
		// Order matters: setActivity fills mContext, which setMBIAppKey then passes to DIR.init.
		setActivity(activity);
		setLogDirName(logDirName);
		setDebug(isDebug);
		setMBIAppKey(key);
		setMBIUploadUrl(url);
		setMBICallBack(callback);
		onCreate();
	}
	
	/**
	 * 绑定服务并注册屏幕广播
	 */
	public void onCreate() {
		// mContext is null when setActivity has not run; in that case neither the log pool nor the
		// service nor the receiver is started.
		if (mContext == null) {
			log.e("mContext is null");
			return;
		}
		MBILogManager.init();
		// bind service
		Intent intent = new Intent(mContext, MBIService.class);
		mContext.bindService(intent, mConn, Context.BIND_AUTO_CREATE);
		// start screen receiver
		startScreenBroadcastReceiver();
	}
	public void onDestroy() {
		// Clearing the name makes MBILogManager.check fail, so print calls made after this are
		// dropped.
		setLogDirName(null);
		MBILogManager.onDestroy();
		if (mContext != null) {
			try {
				// Both calls share one try block, so if unbindService throws, unregisterReceiver
				// is skipped and only the message is logged.
				mContext.unbindService(mConn);
				mContext.unregisterReceiver(screenBroadcastReceiver);
			} catch (Exception e) {
				log.e(e.getMessage());
			}
		}
	}
	/**
	 * 通过Activity获取ApplicationContext
	 * @param activity
	 */
	public void setActivity(Activity activity) {
		// Keeping the application context means the static field never holds the Activity itself.
		mContext = activity.getApplicationContext();
	}

	/**
	 * 是否开启Debug
	 * @param isDebug
	 */
	public void setDebug(boolean isDebug) {
		log.d("isDebug:" + isDebug);
		MBIServiceManager.isDebug = isDebug;
	}
	
	public void setMBIAppKey(String key) {
		log.d("setMBIAppKey:" + key);
		MBIConstant.APP_KEY = key;
		// Runs with the current mContext, so it depends on setActivity having been called first.
		MBIConstant.DIR.init(mContext);
	}
	
	public void setMBIUploadUrl(String url) {
		log.d("setMBIUploadUrl:" + url);
		MBIConstant.TARGETURL.TARGETURL_NEWMBI = url;
	}

	/**
	 * 设置Log要生成的路径
	 * @param mLogDirName
	 */
	public void setLogDirName(String mLogDirName) {
		log.d("LogDirName:" + mLogDirName);
		MBIServiceManager.mLogDirName = mLogDirName;
	}
}
