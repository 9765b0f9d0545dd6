/*
 * Queues event-log writes onto one background thread. Each public print method first calls check,
 * which needs a non-null context and a log directory name set on MBIServiceManager, and then
 * submits a task. The task builds a content string through a LogUtils getter and passes it to
 * LogUtils.printLogContent with a fixed .log file name. If that returns false, it rebuilds the
 * content and tries once more, ignoring the second result. init must run before any print method,
 * because pool is null until then; onDestroy shuts the pool down and sets it back to null.
 */
package com.ixraro.cyisdk.mbi.manager;

import android.content.Context;
import android.text.TextUtils;

import com.ixraro.cyisdk.mbi.log.MBILog;
import com.ixraro.cyisdk.mbi.util.LogUtils;
import com.ixraro.cyisdk.mbi.util.SPUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MBILogManager {

	private static MBILog log = MBILog.getInstance();
	/**
	 * The pool has one thread, so tasks run one at a time in submission order. It is null before
	 * init and after onDestroy.
	 */
	private static ExecutorService pool = null;
	
	/**
	 * 判断当前准备工作是否完成
	 */
	private static boolean check(Context context) {
		// Returns false after logging the reason, and the caller then drops the event without
		// queuing anything.
		if (context == null) {
			log.e("printLog context is null");
			return false;
		}
		
		// MBIServiceManager.onDestroy sets the name back to null, so once it has run, every print
		// method stops at this check.
		if (TextUtils.isEmpty(MBIServiceManager.getLogDirName())) {
			log.e("MBIServiceManager.setLogDirName() is null");
			return false;
		}
		
		return true;
	}
	
	public static ExecutorService getExecutorService() {
		return pool;
	}
	
	/**
	 * 初始化线程池
	 */
	public static void init() {
		// Calling init again keeps the existing pool rather than creating a second one.
		if (pool == null) {
			pool = Executors.newSingleThreadExecutor();
		}
		log.d("MBILogManager init finish");
	}
	
	/**
	 * 销毁
	 */
	public static void onDestroy() {
		if (pool != null) {
			// shutdown lets already queued tasks finish but rejects new ones. Nulling the field
			// lets a later init create a fresh pool.
			pool.shutdown();
			pool = null;
		}
	}
	
	/**
	 * 打印激活埋点
	 */
	public static void printActiveLog(final Context context) {
		// check does not look at pool, so if init has not run, pool.execute below throws a
		// NullPointerException on the caller's thread.
		if (!check(context)) {//check false
			return;
		}
		// The Thread object serves only as a Runnable: the pool thread calls its run method, and
		// the Thread itself is never started.
		pool.execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String s = LogUtils.getActiveContent(context);
					// The retry calls the getter again instead of reusing s, so the second write
					// gets freshly built content.
					if (!LogUtils.printLogContent(context, s, "active.log")) {
						s = LogUtils.getActiveContent(context);
						LogUtils.printLogContent(context, s, "active.log");
					}
				} catch (Exception e) {
					// An exception from the getter or the first write skips any retry; it is
					// logged with its stack trace through MBILog.e(Exception).
					log.e(e);
				}
			}
		}));
	}
	
	/**
	 * 打印Adwords激活埋点
	 */
	public static void printAdwordsLog(final Context context) {
		if (!check(context)) {//check false
			return;
		}
		pool.execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The sleep runs on the single pool thread, so every task queued behind this
					// one is also delayed by 2 seconds.
					Thread.sleep(2000);
					// An empty stored referrer means no Adwords event is pending, and the task
					// ends without writing anything.
					String referrer = SPUtils.getReferrerSP(context);
					if (TextUtils.isEmpty(referrer)) {
						return;//已经上传成功过了
					} else {//没有上传成功过
						log.d("referrer:" + referrer);
						String s = LogUtils.getAdwordsContent(context, referrer);
						if (!LogUtils.printLogContent(context, s, "adactive.log")) {	//上传失败
							s = LogUtils.getAdwordsContent(context, referrer);
							if (!LogUtils.printLogContent(context, s, "adactive.log")) {	//上传失败
								// When both writes fail, returning here keeps the stored referrer,
								// so a later call tries the same referrer again.
								return;
							}
						}
						// The referrer is cleared only after one of the two writes returns true.
						// This stops the same referrer from being written twice on later calls.
						SPUtils.setReferrerSP(context,"");
					}
				} catch (Exception e) {
					log.e(e);
				}
			}
		}));
	}
	
	/**
	 * 打印应邀埋点
	 */
	public static void printAnswerHelpLog(final Context context, final String helpMsg, 
			final String platform, final String uid, final String targetUid) {
		// The same check, queue and write-twice pattern as printActiveLog, with the four strings
		// passed unchanged to LogUtils.getAnswerHelpContent.
		if (!check(context)) {//check false
			return;
		}
		pool.execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String s = LogUtils.getAnswerHelpContent(context, helpMsg, platform, uid, targetUid);
					if (!LogUtils.printLogContent(context, s, "answerhelp.log")) {
						s = LogUtils.getAnswerHelpContent(context, helpMsg, platform, uid, targetUid);
						LogUtils.printLogContent(context, s, "answerhelp.log");
					}
				} catch (Exception e) {
					log.e(e);
				}
			}
		}));
	}
	
	/**
	 * 打印提出请求埋点
	 */
	public static void printAskHelpLog(final Context context, final String helpMsg, 
			final String platform, final String uid) {
		if (!check(context)) {//check false
			return;
		}
		pool.execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The content is built on the pool thread, so the values are read when the
					// task runs, not when this method is called.
					String s = LogUtils.getAskHelpContent(context, helpMsg, platform, uid);
					if (!LogUtils.printLogContent(context, s, "askhelp.log")) {
						s = LogUtils.getAskHelpContent(context, helpMsg, platform, uid);
						LogUtils.printLogContent(context, s, "askhelp.log");
					}
				} catch (Exception e) {
					log.e(e);
				}
			}
		}));
	}
	
	/**
	 * bannerClick
	 */
	public static void printBannerClickLog(final Context context, final String platform, 
			final String uid, final String bannerId) {
		if (!check(context)) {//check false
			return;
		}
		pool.execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// bannerbut.log receives clicks, while printBannerOpenLog writes to
					// banner.log.
					String s = LogUtils.getClickBannerContent(context, platform, uid, bannerId);
					if (!LogUtils.printLogContent(context, s, "bannerbut.log")) {
						s = LogUtils.getClickBannerContent(context, platform, uid, bannerId);
						LogUtils.printLogContent(context, s, "bannerbut.log");
					}
				} catch (Exception e) {
					log.e(e);
				}
			}
		}));
	}
	
	/**
	 * bannerOpen
	 */
	public static void printBannerOpenLog(final Context context, final String platform,
			final String uid, final String bannerId, final String isForced, final String canClick) {
		if (!check(context)) {//check false
			return;
		}
		pool.execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// isForced and canClick are Strings and are passed through exactly as given;
					// this method does not check them.
					String s = LogUtils.getOpenBannerContent(context, platform, uid, bannerId, isForced, canClick);
					if (!LogUtils.printLogContent(context, s, "banner.log")) {
						s = LogUtils.getOpenBannerContent(context, platform, uid, bannerId, isForced, canClick);
						LogUtils.printLogContent(context, s, "banner.log");
					}
				} catch (Exception e) {
					log.e(e);
				}
			}
		}));
	}
	
	/**
	 * 绑定平台ID埋点
	 */
	public static void printBindLog(final Context context, final String platform, 
			final String uid, final String isSuccess, final String oid, final String name, 
			final String email, final String gender, final String agerange) {
		if (!check(context)) {//check false
			return;
		}
		pool.execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// All eight values, including name, email, gender and agerange, are forwarded
					// to getBindContent for both attempts.
					String s = LogUtils.getBindContent(context, platform, uid, isSuccess, oid, name, email, gender,agerange);
					if (!LogUtils.printLogContent(context, s, "bindplatid.log")) {
						s = LogUtils.getBindContent(context, platform, uid, isSuccess, oid, name, email, gender,agerange);
						LogUtils.printLogContent(context, s, "bindplatid.log");
					}
				} catch (Exception e) {
					log.e(e);
				}
			}
		}));
	}
	
	/**
	 * 分享完成埋点
	 */
	public static void printFinishShareLog(final Context context, final String shareMsg, 
			final String platform, final String uid) {
		if (!check(context)) {//check false
			return;
		}
		pool.execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String s = LogUtils.getFinishShareContent(context, shareMsg, platform, uid);
					if (!LogUtils.printLogContent(context, s, "finishshare.log")) {
						s = LogUtils.getFinishShareContent(context, shareMsg, platform, uid);
						LogUtils.printLogContent(context, s, "finishshare.log");
					}
				} catch (Exception e) {
					log.e(e);
				}
			}
		}));
	}
	
	/**
	 * 游戏内的事件埋点
	 */
	public static void printGameEventLog(final Context context, final String event) {
		if (!check(context)) {//check false
			return;
		}
		pool.execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The event string goes straight into getGameEventContent; this method checks
					// only the context and the directory name, not event.
					String s = LogUtils.getGameEventContent(context, event);
					if (!LogUtils.printLogContent(context, s, "gameevent.log")) {
						s = LogUtils.getGameEventContent(context, event);
						LogUtils.printLogContent(context, s, "gameevent.log");
					}
				} catch (Exception e) {
					log.e(e);
				}
			}
		}));
	}
	
	/**
	 * 获取token埋点
	 */
	public static void printGetTokenLog(final Context context, final String uid) {
		if (!check(context)) {//check false
			return;
		}
		pool.execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String s = LogUtils.getTokenContent(context, uid);
					if (!LogUtils.printLogContent(context, s, "gettoken.log")) {
						s = LogUtils.getTokenContent(context, uid);
						LogUtils.printLogContent(context, s, "gettoken.log");
					}
				} catch (Exception e) {
					log.e(e);
				}
			}
		}));
	}
	
	/**
	 * 邀请入口点击埋点
	 */
	public static void printInvitationButLog(final Context context, final String uid, 
			final String locationId) {
		if (!check(context)) {//check false
			return;
		}
		pool.execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String s = LogUtils.getInvitationButContent(context, uid, locationId);
					if (!LogUtils.printLogContent(context, s, "invitationbut.log")) {
						s = LogUtils.getInvitationButContent(context, uid, locationId);
						LogUtils.printLogContent(context, s, "invitationbut.log");
					}
				} catch (Exception e) {
					log.e(e);
				}
			}
		}));
	}
	
	/**
	 * 邀请埋点
	 */
	public static void printInvitationLog(final Context context, final String requestId, 
			final int num, final String uid, final String locationId) {
		if (!check(context)) {//check false
			return;
		}
		pool.execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// num is the only int here and is passed to getInvitationContent alongside the
					// string identifiers.
					String s = LogUtils.getInvitationContent(context, requestId, num, uid, locationId);
					if (!LogUtils.printLogContent(context, s, "invitation.log")) {
						s = LogUtils.getInvitationContent(context, requestId, num, uid, locationId);
						LogUtils.printLogContent(context, s, "invitation.log");
					}
				} catch (Exception e) {
					log.e(e);
				}
			}
		}));
	}
	/**
	 * 打印页面按钮埋点
	 */
	public static void printPageButLog(final Context context, final String pageId, 
			final String buttonId, final String email, final String error) {
		if (!check(context)) {//check false
			return;
		}
		pool.execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Uses getPageBut, whose name has no Content suffix, unlike the other getters;
					// the write-twice pattern is the same.
					String s = LogUtils.getPageBut(context, pageId, buttonId, email, error);
					if (!LogUtils.printLogContent(context, s, "pagebut.log")) {
						s = LogUtils.getPageBut(context, pageId, buttonId, email, error);
						LogUtils.printLogContent(context, s, "pagebut.log");
					}
				} catch (Exception e) {
					log.e(e);
				}
			}
		}));
	}
	
	/**
	 * 充值按钮埋点
	 */
	public static void printRechargeButLog(final Context context, final int result, 
			final float amount, final String uid) {
		if (!check(context)) {//check false
			return;
		}
		pool.execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// result is an int and amount a float, both passed as primitives, so there is
					// no null case for them.
					String s = LogUtils.getRechargeButContent(context, result, amount, uid);
					if (!LogUtils.printLogContent(context, s, "rechargebut.log")) {
						s = LogUtils.getRechargeButContent(context, result, amount, uid);
						LogUtils.printLogContent(context, s, "rechargebut.log");
					}
				} catch (Exception e) {
					log.e(e);
				}
			}
		}));
	}

	/**
	 * 打印SDK初始化埋点
	 */
	public static void printSDKStartLog(final Context context) {
		if (!check(context)) {//check false
			return;
		}
		pool.execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Needs only the context, like printActiveLog, and writes to sdkstart.log.
					String s = LogUtils.getSDKStartContent(context);
					if (!LogUtils.printLogContent(context, s, "sdkstart.log")) {
						s = LogUtils.getSDKStartContent(context);
						LogUtils.printLogContent(context, s, "sdkstart.log");
					}
				} catch (Exception e) {
					log.e(e);
				}
			}
		}));
	}
	
	/**
	 * 分享埋点
	 */
	public static void printShareLog(final Context context, final String shareMsg, 
			final String platform, final String uid) {
		if (!check(context)) {//check false
			return;
		}
		pool.execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// share.log holds share events, while completed shares go to finishshare.log
					// through printFinishShareLog.
					String s = LogUtils.getShareContent(context, shareMsg, platform, uid);
					if (!LogUtils.printLogContent(context, s, "share.log")) {
						s = LogUtils.getShareContent(context, shareMsg, platform, uid);
						LogUtils.printLogContent(context, s, "share.log");
					}
				} catch (Exception e) {
					log.e(e);
				}
			}
		}));
	}
	
	/**
	 * 打印切换平台ID埋点
	 */
	public static void printSwitchLog(final Context context, final String platform, 
			final String uid, final String isSuccess) {
		if (!check(context)) {//check false
			return;
		}
		pool.execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The switch event writes to changeplatid.log with the success flag passed as
					// a String.
					String s = LogUtils.getSwitchContent(context, platform, uid, isSuccess);
					if (!LogUtils.printLogContent(context, s, "changeplatid.log")) {
						s = LogUtils.getSwitchContent(context, platform, uid, isSuccess);
						LogUtils.printLogContent(context, s, "changeplatid.log");
					}
				} catch (Exception e) {
					log.e(e);
				}
			}
		}));
	}
	
	/**
	 * 解绑平台ID埋点
	 */
	public static void printUnBindLog(final Context context, final String platform, 
			final String uid, final String isSuccess, final String oid) {
		if (!check(context)) {//check false
			return;
		}
		pool.execute(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Unbind passes oid but none of the profile fields that printBindLog sends.
					String s = LogUtils.getUnBindContent(context, platform, uid, isSuccess, oid);
					if (!LogUtils.printLogContent(context, s, "unbindplatid.log")) {
						s = LogUtils.getUnBindContent(context, platform, uid, isSuccess, oid);
						LogUtils.printLogContent(context, s, "unbindplatid.log");
					}
				} catch (Exception e) {
					log.e(e);
				}
			}
		}));
	}
}
