/*
 * Formats a number of seconds as remaining-time text.
 */
package com.lordalia.ysdk.utils;

public class Global {

	/** The remaining time as text, e.g. 75 gives "1分15秒". */
	public static String lastTime(int seconds) {
		if (seconds < 60) {
			return seconds + "秒";
		}
		if (seconds < 3600) {
			return seconds / 60 + "分" + seconds % 60 + "秒";
		}
		// From an hour up the seconds are dropped; for example, 3725 gives 1 hour and 2 minutes.
		return seconds / 3600 + "小时" + seconds % 3600 / 60 + "分";
	}
}
