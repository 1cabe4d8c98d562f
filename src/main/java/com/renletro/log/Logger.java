/*
 * Writes to Android's log with the calling class's simple name as tag, so com.renletro.nfc.Reader
 * logs under Reader.
 */
package com.renletro.log;

import android.util.Log;

/** The SDK's log, tagged with the calling class. */
public class Logger {
	public static void debug(Class<?> c, String msg) {
		// String.valueOf turns a null message into "null".
		Log.d(tag(c), String.valueOf(msg));
	}

	public static void info(Class<?> c, String msg) {
		Log.i(tag(c), String.valueOf(msg));
	}

	public static void error(Class<?> c, String msg) {
		Log.e(tag(c), String.valueOf(msg));
	}

	private static String tag(Class<?> c) {
		return c.getName().substring(c.getName().lastIndexOf('.') + 1);
	}
}
