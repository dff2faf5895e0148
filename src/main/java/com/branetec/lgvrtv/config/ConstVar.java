package com.branetec.lgvrtv.config;

import android.content.Context;

import com.branetec.lgvrtv.bean.PlayList;
import com.branetec.lgvrtv.bean.UserInfo;

public class ConstVar {
	public static String AND_PLAT = "android_tv";
	/** Set here only; init leaves it alone, because MyApplication puts the stored spid in after init. */
	public static String VR_SPID = "1000";
	public static String MD5Key = "YOUR_MD5_KEY";
	public static String TV_GATE;
	public static String VIDEO_DETAIL;
	public static String GAME_VER_CHECK;
	public static String GAME_VERSION = "1.0";
	public static String GAME_SAVEFILE_NAME = "lgplayertv";
	public static String filePath;
	public static int screenWidth;
	public static int screenHeight;
	public static PlayList playList;
	public static UserInfo userInfo;

	/**
	 * Runs again when the player returns to the QR screen: the new, empty play list lets the same
	 * video be pushed again.
	 */
	public static void init(Context context) {
		String base = System.getProperty("lgplayertv.server", "http://127.0.0.1:8090/");
		TV_GATE = base + "tvgate?";
		VIDEO_DETAIL = base + "detail?plat=";
		GAME_VER_CHECK = base + "vercheck?app=lgplayertv";
		playList = new PlayList();
		// The app's own folder on external storage needs no storage permission.
		filePath = context.getExternalFilesDir(null).getAbsolutePath() + "/";
	}
}
