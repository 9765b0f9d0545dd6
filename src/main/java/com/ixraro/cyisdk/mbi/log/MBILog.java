/*
 * Writes Android log messages under one fixed tag, prefixing each with "[thread id:file
 * name:line]" for the first stack frame that is not native, not in Thread and not in this class,
 * so the prefix points at the caller. The public one-letter methods are synchronized and either
 * delegate to a private method or format inline; every path builds the prefix through getFunName.
 * One shared instance is created on the first getInstance call and reused afterwards.
 */
package com.ixraro.cyisdk.mbi.log;

import android.util.Log;

/**
 * 日志类
 * 格式：[线程ID:文件名:行号]:[内容]
 */
public class MBILog {

	private static MBILog log = null;
	private static String TAG = "com.ixraro.isdk.mbi.log";	//Log标签
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static MBILog getInstance() {
		if (log == null) {
			log = new MBILog();
		}
		return log;
	}
	
	private MBILog() {}
	
	/**
	 * 调试信息
	 */
	private void debug(Object msg) {
		String funName = getFunName();
		// A null msg makes toString throw a NullPointerException here; error(Object) is the only
		// path that checks for null.
		String s = (funName == null ? msg.toString() : (funName + ":" + msg.toString()));
		Log.d(TAG, s);
		
	}
	
	/**
	 * 打印错误信息
	 */
	private void error(Exception e) {
		try {
			// The message is empty, so Log.e's output is just the exception and its stack trace,
			// with no caller prefix.
			Log.e(TAG, "", e);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}
	
	/**
	 * 打印错误信息
	 */
	private void error(Object msg) {
		try {
			if (msg != null) {
				String funName = getFunName();
				String s = (funName == null ? msg.toString() : (funName + ":" + msg.toString()));
				Log.e(TAG, s);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取调用位置：[线程ID:文件名:行号]
	 */
	private String getFunName() {
		// The array begins with the frames of the stack-walk itself, then this class's own
		// methods, then the caller, which is why those frames are skipped below.
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();
		if (sts == null) {
			return null;
		}
		for (StackTraceElement st : sts) {
			if (st.isNativeMethod()) {
				continue;
			}
			// Names are compared exactly, so only frames whose class is Thread or this class are
			// skipped.
			if (st.getClassName().equals(Thread.class.getName())) {
				continue;
			}
			if (st.getClassName().equals(MBILog.class.getName())) {
				continue;
			}
			return "[" + Thread.currentThread().getId() + ":" + st.getFileName()
					+ ":" + st.getLineNumber() + "]";
		}
		// Reached when every frame was skipped; callers then log msg without a prefix.
		return null;
	}
	
	/**
	 * 详细
	 */
	private synchronized void verbose(Object msg) {
		String funName = getFunName();
		String s = (funName == null ? msg.toString() : (funName + ":" + msg.toString()));
		Log.v(TAG, s);
	}
	
	/**
	 * 警告
	 */
	private synchronized void warn(Object msg) {
		String funName = getFunName();
		String s = (funName == null ? msg.toString() : (funName + ":" + msg.toString()));
		Log.w(TAG, s);
	}
	
	/**
	 * 调试
	 */
	public synchronized void d(Object msg) {
		debug(msg);
	}
	
	/**
	 * 所抛出的异常对象
	 * 错误
	 */
	public synchronized void e(Exception e) {
		error(e);
	}
	
	/**
	 * 错误
	 */
	public synchronized void e(Object msg) {
		error(msg);
	}
	
	/**
	 * 信息
	 */
	public synchronized void i(Object msg) {
		String funName = getFunName();
		String s = (funName == null ? msg.toString() : (funName + ":" + msg.toString()));
		Log.i(TAG, s);
	}
	
	/**
	 * 详细
	 */
	public synchronized void v(Object msg) {
		verbose(msg);
	}
	
	/**
	 * 警告
	 */
	public synchronized void w(Object msg) {
		warn(msg);
	}
}
