/*
 * Static logging facade over android.util.Log that prefixes each message with the thread id and
 * the caller's file, line and method. Every method except debugAlways does nothing until
 * setLogEnabled(true). Messages with a null tag or null content are dropped. startTimer and
 * infoWithElapsed together report elapsed milliseconds.
 */
package com.alibaba.sdk.android.mac.spdyutil;

import android.util.Log;

public class SpduLogger {

	private static boolean logEnabled = false;
	@SuppressWarnings("unused")
	private static long startTimeUnused = 0;
	private static int traceDepth = -1;

	public static boolean isLogEnabled() {
		return logEnabled;
	}

	/**
	 * Expects startTime from startTimer; the elapsed nanoseconds are divided by 1,000,000 and
	 * appended straight after the content. For example, 2,500,000 ns appends "2".
	 */
	public static void infoWithElapsed(String tag, String content,
			long startTime) {
		if (logEnabled && tag != null && content != null)
			Log.i(tag, Thread.currentThread().getId() + " - " + callerInfo() + " - " + content
					+ (System.nanoTime() - startTime) / 1000000);
	}

	public static void logException(Throwable t) {

		if (logEnabled)
			t.printStackTrace();

	}

	public static void debug(String tag, String content) {
		if (logEnabled && tag != null && content != null) {
			Log.d(tag,Thread.currentThread().getId() + " - "+ callerInfo() + " - " + content);
		}
	}

	public static void error(String tag, String content) {
		if (logEnabled && tag != null && content != null)
			Log.e(tag,Thread.currentThread().getId() + " - " + callerInfo() + " - " + content);

	}

	/**
	 * Returns 0 when logging is off, so no clock is read.
	 */
	public static long startTimer() {
		return (logEnabled) ? System.nanoTime()  : 0;
	}

	public static void info(String tag, String content) {
		if (logEnabled && tag != null && content != null)
			Log.i(tag, Thread.currentThread().getId() +" - "+ callerInfo() + " - " + content );

	}

	public static void verbose(String tag, String content) {
		if (logEnabled && tag != null && content != null)
			Log.v(tag, Thread.currentThread().getId() +" - "+ callerInfo() + " - " + content );

	}

	public static void warn(String tag, String content) {
		if (logEnabled && tag != null && content != null)
			Log.w(tag,Thread.currentThread().getId() + " - "+ callerInfo() + " - " + content);

	}

	public static void debugAlways(String tag, String content) {
		if (tag != null && content != null)
			Log.d(tag, Thread.currentThread().getId() +" - " +callerInfo() + " - " + content);

	}

	/**
	 * Example: with frames getThreadStackTrace, getStackTrace, callerInfo, debug, caller,
	 * callerInfo sits at index 2, so traceDepth becomes 3 and element 4 is the caller. The cached
	 * depth is static and shared by all threads, so it holds only while every logging method calls
	 * callerInfo directly.
	 */
	private static String callerInfo() {
		int cnt = 0;
		// The depth is found once and cached. If no frame named callerInfo is found, it stays
		// -1, index 0 is read below, and the search repeats on the next call.
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		if (traceDepth == -1) {
			for (StackTraceElement e : elements) {
				if (e.getMethodName().equals("callerInfo")) {
					traceDepth = cnt + 1;
					break;
				} else
					cnt++;
			}
		}
		// due to additional depth of callerInfo(), 1 more level must be added
		StackTraceElement caller = elements[traceDepth + 1];
		return caller.getFileName() + ":" + caller.getLineNumber() + " - "+ "[" + caller.getMethodName() + "]";

	}

	public static void setLogEnabled(boolean enable) {
		logEnabled = enable;
	}
}
