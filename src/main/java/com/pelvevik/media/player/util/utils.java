/*
 * Sends info-level messages to the Android log under one shared tag for the player code.
 */
package com.pelvevik.media.player.util;

import android.util.Log;

public class utils {

	public static final String TAG="IJKVR";
	
	public static void log(String msg){
		Log.i(TAG,msg);
	}
}
