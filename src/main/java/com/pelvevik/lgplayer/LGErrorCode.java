/*
 * Integer status codes for ILGPlayer's notifyOnControl and notifyOnPlay; both groups reuse 1, 2
 * and -1, so meaning depends on the method.
 */
package com.pelvevik.lgplayer;

public class LGErrorCode {

    // error code
    public static final int CTRL_CONNECT_START		= 1;
    public static final int CTRL_CONNECT_STOP		= 2;
    public static final int CTRL_CONNECT_FAIL		= -1;

    public static final int PLAY_PREPARE			= 1;
    public static final int PLAY_START				= 2;
    public static final int PLAY_STOP				= 3;
    public static final int PLAY_ERROR				= -1;
    public static final int PLAY_SETIMAGECLARITY    = 4;
}
