/*
 * Logs info-level messages under one fixed tag for the player.
 */
package com.pelvevik.lgplayer;

import android.util.Log;

public class LGUtil
{
    private static final String TAG = "HL";
    public static void L(String log)
    {
    	Log.i(TAG, log);
    }
}
