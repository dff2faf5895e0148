/*
 * Pairs each remappable controller button with a string name and the Android keycode it arrives
 * as. LgInputkb switches on the *_VALUE codes and uses the matching names as keys into its loaded
 * key map, whose values are the keycodes to send instead. Front_APP_PACK is the map key for the
 * package the mapping belongs to.
 */
package com.branetec.vrclient.game.key;

import android.view.KeyEvent;

public class KeyConfig {

	public static final  String Front_APP_PACK  = "front_app_pack";
	public static final  boolean isDebug = true;
		public static final String KEY_A = "Key_a";
		public static final String KEY_B = "Key_b";
		public static final String KEY_C = "Key_c";
		public static final String KEY_D = "Key_d";
		public static final String KEY_UP = "Key_up";
		public static final String KEY_DOWN = "Key_down";
		public static final String KEY_LEFT = "Key_left";
		public static final String KEY_RIGHT = "Key_right";
		public static final String KEY_DB = "Key_Db";
		public static final String KEY_DC = "Key_Dc";
		public static final String KEY_DD = "Key_Dd";

		/**
		 * Keys A to D arrive as gamepad Y, A, X and B in that order, not as the same-lettered
		 * buttons.
		 */
		public final static int KEY_A_VALUE = KeyEvent.KEYCODE_BUTTON_Y;
		public final static int KEY_B_VALUE = KeyEvent.KEYCODE_BUTTON_A;
		public final static int KEY_C_VALUE = KeyEvent.KEYCODE_BUTTON_X;
		public final static int KEY_D_VALUE = KeyEvent.KEYCODE_BUTTON_B;
		public final static int KEY_DB_VALUE = KeyEvent.KEYCODE_BACK;
		public final static int KEY_DC_VALUE = KeyEvent.KEYCODE_VOLUME_UP;
		public final static int KEY_DD_VALUE = KeyEvent.KEYCODE_VOLUME_DOWN;
		public final static int KEY_UP_VALUE = KeyEvent.KEYCODE_DPAD_UP;
		public final static int KEY_DOWN_VALUE = KeyEvent.KEYCODE_DPAD_DOWN; // 下键发送的keycode
		public final static int KEY_LEFT_VALUE = KeyEvent.KEYCODE_DPAD_LEFT;
		public final static int KEY_RIGHT_VALUE = KeyEvent.KEYCODE_DPAD_RIGHT;
}
