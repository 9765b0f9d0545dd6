/*
 * Runs as an Android bound service that sets up logging, records one-time activation, and uploads
 * logs on a timer. Clients bind, take the instance from MyBinder, then call start(): its first
 * call clears old directories, prints start logs and may begin polling to post onFinished on the
 * main thread, while every call restarts the upload timer. The upload timer skips runs while the
 * app is in the background or setScreen(true) was given. Both timers share this instance's fields
 * with the caller's thread. onDestroy stops them and sends one last log.
 */
package com.ixraro.cyisdk.mbi.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.ixraro.cyisdk.mbi.constant.MBIConstant;
import com.ixraro.cyisdk.mbi.log.MBILog;
import com.ixraro.cyisdk.mbi.manager.MBILogManager;
import com.ixraro.cyisdk.mbi.manager.MBIServiceManager;
import com.ixraro.cyisdk.mbi.util.FileUtils;
import com.ixraro.cyisdk.mbi.util.SPUtils;
import com.ixraro.cyisdk.mbi.util.SystemUtils;
import com.ixraro.cyisdk.mbi.util.UploadUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class MBIService extends Service {

	private MBILog log = MBILog.getInstance();
	//定时器
	private Timer mTimer = null;
	//定时器任务
	private TimerTask mTimerTask = null;
	
	
	//mbi回调定时
	private Timer mMBICallBackTimer = null;
	private TimerTask mMBICallBackTimerTask = null;
	
	/**
	 * Run counter for the upload log line; it starts at 1 and advances only on runs that pass the
	 * home/screen check.
	 */
	private int mCount = 1;
	/**
	 * Set once the one-time setup in start() has run, so later start() calls only restart the
	 * upload timer.
	 */
	private boolean isStart = false;
	
	//是否按下home
	private boolean isHome = false;
	//屏幕是否灭屏
	private boolean isScreen = false;

	// 创建内存和SD卡的log文件夹
	private void createMemoryAndSDCardDir() {
		FileUtils.createMemoryAndSDCardDir(this, MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR, MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A new binder per bind; getService hands out this same service instance, so callers reach
		// start, setScreen and stopTimer directly.
		return new MyBinder();
	}

	public class MyBinder extends Binder {
		public MBIService getService() {
			return MBIService.this;
		}
	}
	@Override
	public void onCreate() {
		log.d("MBIService onCreate");
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		log.d("MBIService onDestroy");
		// Timers are cancelled first so no new scheduled run begins once the final send is issued.
		stopTimer();
		//销毁前发送log
		UploadUtils.sendLog(MBIService.this);
		super.onDestroy();
	}
	
	public void setScreen(boolean screen){
		this.isScreen = screen;
	}
	
	public void setHome(boolean home){
		this.isHome = home;
	}
	
	
	/**
	 * Started by start() only when a callback is set. Polls from time 0 every 100 ms until a
	 * callback is registered. It then posts onFinished to the main thread once and cancels its own
	 * timer.
	 */
	public void getMBICallBackTimer(){
		mMBICallBackTimer = new Timer();
		mMBICallBackTimerTask = new TimerTask() {

			@Override
			public void run() {
				try {
					// 回调onFinished
					if (MBIServiceManager.getInstance().getMBICallBack() != null) {
						// Timer tasks run off the main thread, so onFinished is posted to the main
						// Looper; the callback is fetched again inside the Runnable.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								MBIServiceManager.getInstance().getMBICallBack().onFinished();
							}
						});
						// Cancelling from inside the task lets this run finish but stops later
						// polls, so onFinished is posted once.
						mMBICallBackTimer.cancel();
					}
				} catch (Exception e) {
					log.e(e);
				}
			}
		};
		mMBICallBackTimer.schedule(mMBICallBackTimerTask, 0, 100);
	}

	public void start() {
		if (!isStart) {
			// 新的版本创建文件夹
			if (TextUtils.isEmpty(SPUtils.getCreateDirSP(MBIService.this))) {
        		//老版本删除原来的文件夹
				if (FileUtils.isExistDir(MBIConstant.DIR.MEMORY_MBI_GAME_DIR)) {
            		// With no create-dir flag stored, the older MBI directories are deleted before
            		// the CMBI log directories are made; the flag written by
            		// FileUtils.createMemoryAndSDCardDir stops this on later starts.
            		FileUtils.RecursionDeleteFile(new File(MBIConstant.DIR.MEMORY_MBI_GAME_DIR));
            	}
            	if (FileUtils.isExistDir(MBIConstant.DIR.SDCARD_MBI_GAME_DIR)) {
            		FileUtils.RecursionDeleteFile(new File(MBIConstant.DIR.SDCARD_MBI_GAME_DIR));
            	}
				// 新版的创建文件夹
				createMemoryAndSDCardDir();
			}

			//打印设备信息
			log.d("DeviceId:"+SystemUtils.getDeviceId(MBIService.this));
			
			//激活APP
			if (TextUtils.isEmpty(SPUtils.getActiveSP(MBIService.this))) {
				// The active log is printed only while the active preference is empty; storing
				// "succeed" afterwards keeps it from printing again.
				MBILogManager.printActiveLog(MBIService.this);
				//激活通知后保存激活状态
				SPUtils.setActiveSP(MBIService.this, "succeed");
			}
			
			//SDK启动
			MBILogManager.printSDKStartLog(MBIService.this);
			//用户首次访问应用程序
			MBILogManager.printAdwordsLog(MBIService.this);
			
			isStart = true;
			
			//监听启动完成，并回调通知
			if (MBIServiceManager.getInstance().getMBICallBack() != null)
				getMBICallBackTimer();
			
		}

		
		//开启定时器
		startTimer();
	}

	/**
	 * First run after 3 s, then every 60 s. Each call cancels the previous timer and schedules a
	 * new task on a new one, since a Timer or TimerTask cannot be scheduled twice.
	 */
	public void startTimer() {
		// 开始定时
		//每一分钟启动一次
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					// Foreground state is re-read on every run and overwrites any value given to
					// setHome; screen state comes only from setScreen.
					try {
						//判断是否在前台
						if (SystemUtils.isAppOnForeground(MBIService.this)) {
							//在前台
							setHome(false);
						}else{
							//没在前台
							setHome(true);
						}
						
						// Skipped runs return before mCount advances, so the counter counts
						// sending runs only.
						if (isHome || isScreen) {// 按下home键或者灭屏,不定时发送log
							return;
						}
						
						log.d("MBI Timer" + mCount++);
						// 暂停一段时间 500
						Thread.sleep(500);
						// 发送log
						UploadUtils.sendLog(MBIService.this);
					} catch (InterruptedException e) {
						log.e(e);
					}
				}
			};
		mTimer.schedule(mTimerTask, 3000, 60 * 1000);
	}

	/**
	 * Fields are not reset to null; startTimer cancels any old timer before making a new one, so
	 * start() can be called again after this.
	 */
	public void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
		
		if (mMBICallBackTimer != null) {
			mMBICallBackTimer.cancel();
		}
		if (mMBICallBackTimerTask != null) {
			mMBICallBackTimerTask.cancel();
		}
	}

}
