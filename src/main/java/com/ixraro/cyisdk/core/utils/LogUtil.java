/*
 * Wraps android.util.Log so that messages are written only when AppInfoUtil reports debug mode
 * "1", under one fixed tag and with an "ISDK:" prefix. Each public level method (d, e, i, v, w) is
 * synchronized, checks the mode, and then delegates to a private writer. That writer prefixes the
 * message with the thread id, file and line of the calling code, found by walking the current
 * stack. A message reads "ISDK:[threadId:File.java:line]:content", or "ISDK:" plus the bare
 * content when no caller frame is found.
 */
package com.ixraro.cyisdk.core.utils;

import android.util.Log;

public class LogUtil {

    private static String TAG = "com.ixraro.cyisdk_1.2.0_Third";

    /**
     * Log d
     *
     * @param content content
     */
    public static synchronized void d(Object content) {
        // The constant is compared first, so a null debug mode simply turns logging off instead of
        // throwing.
        if("1".equals(AppInfoUtil.getDebugMode())) {
            debug(content);
        }
    }

    /**
     * Log d
     *
     * @param content content
     */
    private static void debug(Object content) {
        String msg = getFunName();
        if (msg == null){
            // A null content is logged as "null".
            msg = String.valueOf(content);
        }else {
            msg = msg + ":" + content;
        }
        Log.d(LogUtil.TAG, "ISDK:" + msg);
    }

    /**
     * Log e
     *
     * @param content content
     */
    public static synchronized void e(Object content) {
        if("1".equals(AppInfoUtil.getDebugMode())) {
            error(content);
        }
    }

    /**
     * An Exception argument resolves to this overload, so its stack trace is logged rather than
     * only its toString text.
     */
    public static synchronized void e(Exception content){
        if("1".equals(AppInfoUtil.getDebugMode())) {
            error(content);
        }
    }

    /**
     * Log e
     *
     */
    private static void error(Exception e) {
        // The message body is just the prefix; the trace comes from the throwable argument.
        Log.e(LogUtil.TAG, "ISDK:" , e);
    }

    /**
     * Log e
     *
     * @param content content
     */
    private static void error(Object content) {
        // Unlike the other writers, which log "null", a null content writes nothing here.
        if(content == null) {
            return;
        }

        String msg = getFunName();
        if (msg == null) {
            msg = content.toString();
        } else {
            msg = msg + ":" + content.toString();
        }
        Log.e(LogUtil.TAG, "ISDK:" + msg);
    }

    /**
     * 获取当前的线程栈 来定位Log打印的位置
     */
    private static String getFunName() {
        // The array starts with frames from the stack walk itself, then LogUtil's own methods. The
        // first frame that is not native, not Thread and not LogUtil is taken as the caller. For
        // example, the log call in InitUtil.init on thread 1 yields "[1:InitUtil.java:56]".
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace == null)
            return null;
        for (StackTraceElement element : stackTrace) {
            if (element.isNativeMethod() == false
                    && !element.getClassName().equals(Thread.class.getName())
                    && !element.getClassName()
                    .equals(LogUtil.class.getName())) {
                return "[" + Thread.currentThread().getId() + ":"
                        + element.getFileName()
                        + ":" + element.getLineNumber()
                        + "]";
            }
        }
        // Reached only when every frame is filtered out; the writers then log the content with no
        // location.
        return null;
    }

    /**
     * Log i
     *
     * @param content content
     */
    public static synchronized void i(Object content) {
        if("1".equals(AppInfoUtil.getDebugMode())) {
            info(content);
        }
    }

    /**
     * Log i
     *
     * @param content content
     */
    private static void info(Object content) {
        String msg = getFunName();
        if (msg == null){
            msg = String.valueOf(content);
        }else {
            msg = msg + ":" + content;
        }
        Log.i(LogUtil.TAG, "ISDK:" + msg);
    }

    /**
     * Log v
     *
     * @param content content
     */
    public static synchronized void v(Object content) {
        if("1".equals(AppInfoUtil.getDebugMode())) {
            verbose(content);
        }
    }


    /**
     * Log v
     *
     * @param content content
     */
    private static void verbose(Object content) {
        String msg = getFunName();
        if (msg == null){
            msg = String.valueOf(content);
        }else {
            msg = msg + ":" + content;
        }
        Log.v(LogUtil.TAG, "ISDK:" + msg);
    }

    /**
     * Log w
     *
     * @param content content
     */
    public static synchronized void w(Object content) {
        if("1".equals(AppInfoUtil.getDebugMode())) {
            warn(content);
        }
    }



    /**
     * Log w
     *
     * @param content content
     */
    private static void warn(Object content) {
        String msg = getFunName();
        if (msg == null){
            msg = String.valueOf(content);
        }else {
            msg = msg + ":" + content;
        }
        Log.w(LogUtil.TAG, "ISDK:" + msg);
    }
}
