/*
 * Stand-in for IjkMediaPlayer, the ijkplayer decoder player, which no registry serves.
 * It plays through android.media.MediaPlayer (AndroidMediaPlayer) and keeps the options it is
 * given per category ("mediacodec" and the others are only kept, since android.media.MediaPlayer
 * chooses its decoders itself). loadLibrary() loads the native engine stand-in
 * (stubs/native/lgplayer.c).
 */
package com.pelvevik.media.player;

import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer extends AndroidMediaPlayer {

	public static final int OPT_CATEGORY_FORMAT = 1;
	public static final int OPT_CATEGORY_CODEC = 2;
	public static final int OPT_CATEGORY_PLAYER = 4;

	private static boolean sLibraryLoaded = false;

	private final Map<Integer, Map<String, Object>> mOptions = new HashMap<Integer, Map<String, Object>>();

	public static synchronized void loadLibrary() {
		if (!sLibraryLoaded) {
			System.loadLibrary("lgplayer");
			sLibraryLoaded = true;
		}
	}

	public void setOption(int category, String name, String value) {
		putOption(category, name, value);
	}

	public void setOption(int category, String name, long value) {
		putOption(category, name, value);
	}

	/**
	 * Unlike ijkplayer's setOption, which hands each option to its native player, nothing here
	 * reads the stored values back.
	 */
	private void putOption(int category, String name, Object value) {
		Map<String, Object> options = mOptions.get(category);
		if (options == null) {
			options = new HashMap<String, Object>();
			mOptions.put(category, options);
		}
		options.put(name, value);
	}
}
