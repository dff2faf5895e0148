/*
 * Lookup tables that turn Android key codes, or letter indexes, into byte codes. The named short
 * constants hold the values for non-character keys, and the static block copies them into
 * VirtualKeyMap. Digit, letter and punctuation entries are written as literal numbers.
 */
package com.pelvevik.control;

public class KeyboardKeyCode {
	public static final short KEY_TAB = 0x0F;
	public static final short KEY_SPACE = 0x39;
	public static final short KEY_DELETE = 0x6F;
	public static final short KEY_ESC = 0x01;
	public static final short KEY_HOME = 0x66;
	public static final short KEY_END = 0x6B;
	public static final short KEY_INSERT = 0x6E;
	public static final short KEY_PAGEUP = 0x68;
	public static final short KEY_PAGEDOWN = 0x6D;
	public static final short KEY_CAP_LOCK = 0x3A;
	public static final short KEY_NUM_LOCK = 0x45;
	public static final short KEY_PRINTSCREEN = 0x63;
	public static final short KEY_PAUSE = 0x77;

	public static final short KEY_L_ALT = 0x38;
	public static final short KEY_L_CTRL = 0x1D;
	public static final short KEY_L_SHIFT = 0x2A;
	public static final short KEY_L_WIN = 0x7D;
	public static final short KEY_R_ALT = 0x64;
	public static final short KEY_R_SHIFT = 0x36;
	public static final short KEY_R_WIN = 0x7E;

	public static final short KEY_APP_START = 0x7F;

	public static final short KEY_DIR_DOWN = 0x6C;
	public static final short KEY_DIR_UP = 0x67;
	public static final short KEY_DIR_LEFT = 0x69;
	public static final short KEY_DIR_RIGHT = 0x6A;

	/**
	 * KEY_F1 to KEY_F10 are consecutive, but KEY_F11 and KEY_F12 jump ahead, so a function-key
	 * code past F10 cannot be computed as KEY_F1 plus an offset.
	 */
	public static final short KEY_F1 = 0X3B;
	public static final short KEY_F2 = 0X3C;
	public static final short KEY_F3 = 0X3D;
	public static final short KEY_F4 = 0X3E;
	public static final short KEY_F5 = 0X3F;
	public static final short KEY_F6 = 0X40;
	public static final short KEY_F7 = 0X41;
	public static final short KEY_F8 = 0X42;
	public static final short KEY_F9 = 0X43;
	public static final short KEY_F10 = 0X44;
	public static final short KEY_F11 = 0X57;
	public static final short KEY_F12 = 0X58;
	public static final short KEY_KEYPAD_DIVIDE = 0x62;
	public static final short KEY_KEYPAD_ENTER = 0x60;

	/**
	 * Holds 26 entries, indexes 0 to 25, whose values match VirtualKeyMap at indexes 29 to 54 in
	 * the same order, so index i here equals VirtualKeyMap[29 + i]. Any index outside 0 to 25
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static final byte[] ascii2scancode = new byte[] { 30, 48, 46, 32,
			18, 33, 34, 35, 23, 36, 37, 38, 50, 49, 24, 25, 16, 19, 31, 20, 22,
			47, 17, 45, 21, 44 };

	// Android key code -> keyboard scan code
	public static final byte[] VirtualKeyMap = new byte[143];
	static {
		// The 143 slots cover key codes 0 to 142. Slots not set below stay 0, and no set entry is
		// 0, so a 0 result marks a key code with no entry. Key codes of 143 or more throw
		// ArrayIndexOutOfBoundsException.
		VirtualKeyMap[1] = 75; // KEYCODE_SOFT_LEFT
		VirtualKeyMap[2] = 77; // KEYCODE_SOFT_RIGHT
		VirtualKeyMap[3] = 71; // KEYCODE_HOME

		// Key codes 8 to 16 map to 2 to 10, which is the code minus 6, while key code 7 maps to
		// 11, the value after them.
		VirtualKeyMap[7] = 11; // KEYCODE 0
		VirtualKeyMap[8] = 2; // KEYCODE 1
		VirtualKeyMap[9] = 3; // KEYCODE 2
		VirtualKeyMap[10] = 4; // KEYCODE 3
		VirtualKeyMap[11] = 5; // KEYCODE 4
		VirtualKeyMap[12] = 6; // KEYCODE 5
		VirtualKeyMap[13] = 7; // KEYCODE 6
		VirtualKeyMap[14] = 8; // KEYCODE 7
		VirtualKeyMap[15] = 9; // KEYCODE 8
		VirtualKeyMap[16] = 10; // KEYCODE 9

		// Storing a short constant into the byte array compiles only because each one is a
		// constant within byte range. Every named value used here is at most 0x7F, and any
		// constant above 127 would fail to compile at this point.
		VirtualKeyMap[19] = KEY_DIR_UP; // KEYCODE_DPAD_UP
		VirtualKeyMap[20] = KEY_DIR_DOWN; // KEYCODE_DPAD_DOWN
		VirtualKeyMap[21] = KEY_DIR_LEFT; // KEYCODE_DPAD_LEFT
		VirtualKeyMap[22] = KEY_DIR_RIGHT; // KEYCODE_DPAD_RIGHT

		VirtualKeyMap[29] = 30; // KEYCODE_A
		VirtualKeyMap[30] = 48; // KEYCODE_B
		VirtualKeyMap[31] = 46; // KEYCODE_C
		VirtualKeyMap[32] = 32; // KEYCODE_D
		VirtualKeyMap[33] = 18; // KEYCODE_E
		VirtualKeyMap[34] = 33; // KEYCODE_F
		VirtualKeyMap[35] = 34; // KEYCODE_G
		VirtualKeyMap[36] = 35; // KEYCODE_H
		VirtualKeyMap[37] = 23; // KEYCODE_I
		VirtualKeyMap[38] = 36; // KEYCODE_J
		VirtualKeyMap[39] = 37; // KEYCODE_K
		VirtualKeyMap[40] = 38; // KEYCODE_L
		VirtualKeyMap[41] = 50; // KEYCODE_M
		VirtualKeyMap[42] = 49; // KEYCODE_N
		VirtualKeyMap[43] = 24; // KEYCODE_O
		VirtualKeyMap[44] = 25; // KEYCODE_P
		VirtualKeyMap[45] = 16; // KEYCODE_Q
		VirtualKeyMap[46] = 19; // KEYCODE_R
		VirtualKeyMap[47] = 31; // KEYCODE_S
		VirtualKeyMap[48] = 20; // KEYCODE_T
		VirtualKeyMap[49] = 22; // KEYCODE_U
		VirtualKeyMap[50] = 47; // KEYCODE_V
		VirtualKeyMap[51] = 17; // KEYCODE_W
		VirtualKeyMap[52] = 45; // KEYCODE_X
		VirtualKeyMap[53] = 21; // KEYCODE_Y
		VirtualKeyMap[54] = 44; // KEYCODE_Z
		VirtualKeyMap[55] = 51; // KEYCODE_，
		VirtualKeyMap[56] = 52; // KEYCODE_.
		VirtualKeyMap[57] = KEY_L_ALT; // KEYCODE_ALT_LEFT
		VirtualKeyMap[58] = 56; // KEYCODE_ALT_RIGHT
		VirtualKeyMap[59] = KEY_L_SHIFT; // KEYCODE_SHIFT_LEFT
		VirtualKeyMap[60] = KEY_R_SHIFT; // KEYCODE_SHIFT_RIGHT
		VirtualKeyMap[61] = KEY_TAB; // KEYCODE_TAB
		VirtualKeyMap[62] = KEY_SPACE; // KEYCODE_空格键

		VirtualKeyMap[66] = 28; // KEYCODE_ENTER
		VirtualKeyMap[67] = 14; // KEYCODE_DEL

		VirtualKeyMap[68] = 41; // KEYCODE_`
		VirtualKeyMap[69] = 12; // KEYCODE_-
		VirtualKeyMap[70] = 13; // KEYCODE_=
		VirtualKeyMap[71] = 26; // KEYCODE_[
		VirtualKeyMap[72] = 27; // KEYCODE_]
		VirtualKeyMap[73] = 43; // KEYCODE_＼
		VirtualKeyMap[74] = 39; // KEYCODE_;
		VirtualKeyMap[75] = 40; // KEYCODE_'
		VirtualKeyMap[76] = 53; // KEYCODE_/
		VirtualKeyMap[92] = KEY_PAGEUP; // KEYCODE_PAGE_UP
		VirtualKeyMap[93] = KEY_PAGEDOWN; // KEYCODE_PAGE_DOWN

		VirtualKeyMap[112] = KEY_DELETE; // KEYCODE_FORWARD_DEL
		VirtualKeyMap[113] = KEY_L_CTRL; // KEYCODE_CTRL_LEFT
		VirtualKeyMap[114] = 29; // KEYCODE_CTRL_RIGHT
		VirtualKeyMap[115] = KEY_CAP_LOCK; // KEYCODE_CAPS_LOCK
		VirtualKeyMap[122] = KEY_HOME; // KEYCODE_MOVE_HOME
		VirtualKeyMap[123] = KEY_END; // KEYCODE_MOVE_END

		// Key codes 131 to 142 are consecutive and take KEY_F1 to KEY_F12 in order, which makes
		// 142 the highest slot the array needs.
		VirtualKeyMap[131] = KEY_F1;
		VirtualKeyMap[132] = KEY_F2;
		VirtualKeyMap[133] = KEY_F3;
		VirtualKeyMap[134] = KEY_F4;
		VirtualKeyMap[135] = KEY_F5;
		VirtualKeyMap[136] = KEY_F6;
		VirtualKeyMap[137] = KEY_F7;
		VirtualKeyMap[138] = KEY_F8;
		VirtualKeyMap[139] = KEY_F9;
		VirtualKeyMap[140] = KEY_F10;
		VirtualKeyMap[141] = KEY_F11;
		VirtualKeyMap[142] = KEY_F12;

	}

}
