package com.raldero.guardwatcherguardian.util;

/**
 * App-wide log front. Every call goes to android.util.Log while logging is enabled (the debug
 * preference debug_log_mode switches it at start-up); otherwise nothing is written. A null message
 * is logged as "null", since android.util.Log refuses null. Callers may compute values inside the
 * argument, so the arguments are always evaluated whether logging is on or off.
 */
public class Log {

	private static boolean mEnableLog = true;

	public static boolean getEnableLog() {
		return mEnableLog;
	}

	public static void setEnableLog(boolean enable) {
		mEnableLog = enable;
	}

	public static void v(String tag, String msg) {
		if (mEnableLog)
			android.util.Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (mEnableLog)
			android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (mEnableLog)
			android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		if (mEnableLog)
			android.util.Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (mEnableLog)
			android.util.Log.e(tag, String.valueOf(msg));
	}
}
