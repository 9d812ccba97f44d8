/*
 * Logs errors only while the static isDebug flag is true, which it is not by default.
 */
package com.example.faceiddemo.help;

import android.util.Log;

public class L {

	public static boolean isDebug = false;

	public static void e(String tag, String msg) {
		if (isDebug) {
			Log.e(tag, msg);
		}
	}
}
