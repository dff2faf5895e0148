/*
 * Holds string constants for saved key settings; LgInputkb reads KEY_SAVE_FILE_NAME as the
 * preferences file that stores key maps.
 */
package com.branetec.vrclient.game.key;

public class StartGameUtils {

	private static final String TAG = StartGameUtils.class.getName();
	private static final String NEED_ASK_SHOW_DIALOG = "need_ask_show_dlg";
	public static final String KEY_SAVE_FILE_NAME = "game_key_save_file";
	
	private static final String PACK_VERSION_SPILT = "_v";
	
	public final static  String NEED_MODIFY_KEY = "1";

}
