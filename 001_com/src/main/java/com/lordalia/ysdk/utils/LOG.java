/*
 * Passes the tag and message unchanged to android.util.Log at info and error levels.
 */
package com.lordalia.ysdk.utils;

import android.util.Log;

/**
 * The SDK's log; the plugin logs through it too.
 */
public class LOG {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
