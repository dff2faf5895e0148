/*
 * Sends tagged messages to logcat at debug or info level.
 */
package com.branetec.lgvrtv.config;

import android.util.Log;

public class DebugUtils {

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void printInfo(String tag, String msg) {
		Log.i(tag, msg);
	}
}
