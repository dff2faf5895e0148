/*
 * Abstract surface view for a remote playback and control session. Subclasses implement stream
 * start and stop, options and input injection, while the base dispatches their integer status
 * reports to typed listener callbacks. Each listener slot holds one listener: setting a new one
 * replaces the old, and with none set, events are dropped. Subclasses report through the protected
 * final notify methods, which translate LGErrorCode values into the matching callback and log any
 * value they do not handle.
 */
package com.pelvevik.lgplayer;

import android.content.Context;
import android.view.SurfaceView;

import java.util.Map;

abstract public class ILGPlayer extends SurfaceView {

    private OnControlListener mOnContrlListener = null;
    private OnPlayListener mOnPlayListener = null;
    private OnNotifyVideoSizeListener mOnNofiyVideoSizeListener = null;

    public static interface OnControlListener {
        public void onControlStart(ILGPlayer lgPlayer);
        public void onControlStop(ILGPlayer lgPlayer);

        public void onControlError(ILGPlayer lgPlayer, int what);
    }

    public static interface OnPlayListener {
        public void onPlayPrepare(ILGPlayer lgPlayer, int videoFrameRate, int timeout_s);

        public void onPlayStart(ILGPlayer lgPlayer);
        public void onPlayStop(ILGPlayer lgPlayer);

        public void onPlayError(ILGPlayer lgPlayer, int what);

        public void onSetImageClarityRet(boolean ret);
    }

    public static interface OnNotifyVideoSizeListener {
        public void onVideoSize(ILGPlayer lgPlayer, int videoWidth, int videoHeight);
    }

    public ILGPlayer(Context context) {
        super(context);
    }

    public void setOnControlListener(OnControlListener listener) {
        mOnContrlListener = listener;
    }

    public void setOnPlayListener(OnPlayListener listener) {
        mOnPlayListener = listener;
    }

    public void setOnNotifyVideoSizeListener(OnNotifyVideoSizeListener listener) {
        mOnNofiyVideoSizeListener = listener;
    }

    protected final void notifyVideoSize(int videoWidth, int videoHeight) {
        if (mOnNofiyVideoSizeListener != null) {
            mOnNofiyVideoSizeListener.onVideoSize(this, videoWidth, videoHeight);
        }
    }

    /**
     * Play codes overlap numerically with control codes, so the method called decides their
     * meaning. PLAY_PREPARE passes arg0 as the frame rate with a fixed timeout of 3; PLAY_ERROR
     * passes arg0 as the error; PLAY_SETIMAGECLARITY maps a nonzero arg0 to true.
     */
    protected final void notifyOnPlay(int status, int arg0) {
        if (mOnPlayListener != null) {
            if (status == LGErrorCode.PLAY_PREPARE)
                mOnPlayListener.onPlayPrepare(this, arg0, 3);
            else if (status == LGErrorCode.PLAY_STOP)
                mOnPlayListener.onPlayStop(this);
            else if (status == LGErrorCode.PLAY_START)
                mOnPlayListener.onPlayStart(this);
            else if (status == LGErrorCode.PLAY_ERROR)
                mOnPlayListener.onPlayError(this, arg0);
            else if (status == LGErrorCode.PLAY_SETIMAGECLARITY)
                mOnPlayListener.onSetImageClarityRet(arg0==0?false:true);
            else
                LGUtil.L("no support:" + status);
        }
    }

    /**
     * CTRL_CONNECT_FAIL forwards arg0 as the error; the start and stop callbacks receive no
     * argument.
     */
    protected final void notifyOnControl(int status, int arg0) {
        if (mOnContrlListener != null) {
            if (status == LGErrorCode.CTRL_CONNECT_START)
                mOnContrlListener.onControlStart(this);
            else if (status == LGErrorCode.CTRL_CONNECT_STOP)
                mOnContrlListener.onControlStop(this);
            else if (status == LGErrorCode.CTRL_CONNECT_FAIL)
                mOnContrlListener.onControlError(this, arg0);
            else
                LGUtil.L("no support:" + status);
        }
    }

    public abstract int prepare();
    public abstract int deinit(long ptr);
    public abstract int release();
    public abstract int start(String url);
    public abstract int start(String url, Map<String, String> options);
    public abstract int start(String url, int nImageLevel);
    public abstract int stop();
    public abstract int setopt(String key, String value);
    public abstract int setoptInt(String key, int value);

    public abstract int pointsEvent(int touch_action, int size, int[] id, int[] state, float x, float y);
    public abstract int keydown(int key_code);
    public abstract int keyup(int key_code);
    public abstract int mouseMotion(float xPos, float yPos, float width, float height);
    /**
     * Relative deltas; SensorServer passes its byte speeds here, in the range -127 to 127.
     */
    public abstract int mouseMotionEx(int xRel, int yRel);
    public abstract int mouseKey(boolean down, int button, float xPos, float yPos, float width, float height);
    public abstract int keyEvent(boolean down, int scanCode, int sym, int mod, int unicode);

    public abstract int setImageClarity(int clarity);
    public abstract int sendCmd(int cmdID, int param);
}
