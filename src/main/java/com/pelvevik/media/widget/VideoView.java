package com.pelvevik.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.baidu.mobads.interfaces.IXAdContext;
import com.branetec.lgvrtv.SettingActivity;
import com.branetec.lgvrtv.config.DebugUtils;
import com.branetec.lgvrtv.config.SharePreferenceTool;
import com.pelvevik.media.player.IMediaPlayer;
import com.pelvevik.media.player.IjkMediaPlayer;
import com.pelvevik.media.player.vr.LGVR;

/**
 * The player view of VideoPlayerActivity. As in LGVRPlayer, the picture goes through the VR
 * renderer (LGVR): the media player draws into the surface LGVR gives for this view's holder, and
 * the player mode bits (1 double screen, 2 scaled, 4 panorama) go to the renderer. A video is
 * opened at once by setVideoPath; the surface is handed to the player whenever the holder brings
 * one. Times are in milliseconds.
 */
public class VideoView extends SurfaceView {
	private static final String TAG = VideoView.class.getName();

	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;

	// One press of left or right moves this far; a held key moves another step on each repeat.
	private static final int KEY_SEEK_STEP = 10000;

	private Context mContext;
	private LGVR mVrImp = null;
	private Surface mTargetSurface = null;
	private boolean mVrStarted = false;

	private IMediaPlayer mMediaPlayer = null;
	private String mPath = null;
	private int mCurrentState = STATE_IDLE;
	private int mTargetState = STATE_IDLE;
	private long mSeekWhenPrepared = 0;
	// 1 hard decoding, 0 soft decoding, -1 the saved setting (SettingActivity.DECODE_TYPE).
	private int mDecodeType = -1;
	private int mPlayerMode = 0;

	private MediaController mMediaController = null;
	private View mBufferingIndicator = null;
	private IMediaPlayer.OnPreparedListener mOnPreparedListener = null;
	private IMediaPlayer.OnCompletionListener mOnCompletionListener = null;
	private IMediaPlayer.OnErrorListener mOnErrorListener = null;

	private boolean mTVplay = false;
	private boolean mKeyOptFirst = true;
	// Target of the running left/right sequence; a repeat goes on from here, not from the
	// position, which may not show the last seek yet.
	private int mKeySeekPosition = 0;
	private boolean mReverseScreenOrientation = false;
	private IXAdContext mBaiduAdContext = null;

	static {
		IjkMediaPlayer.loadLibrary();
	}

	SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			DebugUtils.printInfo(TAG, "surfaceChanged:" + w + "x" + h);
			if (holder.getSurface().isValid()) {
				mVrImp.setDisplay(holder);
				mTargetSurface = mVrImp.getShowSurface();
				if (!mVrStarted) {
					mVrImp.start();
					mVrStarted = true;
				}
				if (mMediaPlayer != null) {
					mMediaPlayer.setSurface(mTargetSurface);
				}
			}
		}

		public void surfaceCreated(SurfaceHolder holder) {
			DebugUtils.printInfo(TAG, "surfaceCreated");
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			DebugUtils.printInfo(TAG, "surfaceDestroyed");
			if (mMediaPlayer != null) {
				mMediaPlayer.setSurface(null);
			}
			mTargetSurface = null;
			mVrImp.surfaceDestoryed();
			mVrImp.stop();
			mVrStarted = false;
		}
	};

	public VideoView(Context context) {
		super(context);
		init(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mVrImp = LGVR.getInstance();
		mVrImp.setup(LGVR.PlayMode.NORMAL_VR);
		mVrImp.prepareAsync(context);
		getHolder().addCallback(mSHCallback);
		// Focused, the view lets the remote's keys reach the activity.
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	public void setVideoPath(String path) {
		mPath = path;
		mSeekWhenPrepared = 0;
		openVideo();
	}

	private void openVideo() {
		release();
		try {
			int decodeType = mDecodeType;
			if (decodeType == -1) {
				decodeType = SharePreferenceTool.getPrefInt(mContext, SettingActivity.DECODE_TYPE,
						SettingActivity.DEFAULT_DECODE_TYPE);
			}
			DebugUtils.printInfo(TAG, "openVideo:" + mPath + " decode=" + decodeType);
			IjkMediaPlayer ijkplayer = new IjkMediaPlayer();
			ijkplayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", decodeType == 1 ? 1 : 0);
			// start() decides when playback begins, once the player is prepared.
			ijkplayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0L);
			mMediaPlayer = ijkplayer;
			mMediaPlayer.setOnPreparedListener(mPreparedListener);
			mMediaPlayer.setOnCompletionListener(mCompletionListener);
			mMediaPlayer.setOnErrorListener(mErrorListener);
			mMediaPlayer.setOnInfoListener(mInfoListener);
			mMediaPlayer.setDataSource(mPath);
			// Without a surface yet, the player gets it in surfaceChanged.
			if (mTargetSurface != null) {
				mMediaPlayer.setSurface(mTargetSurface);
			}
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.prepareAsync(mContext);
			mCurrentState = STATE_PREPARING;
			showBuffering(true);
		} catch (Exception e) {
			e.printStackTrace();
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			mErrorListener.onError(mMediaPlayer, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mCurrentState = STATE_IDLE;
		}
	}

	IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
		public void onPrepared(IMediaPlayer mp) {
			mCurrentState = STATE_PREPARED;
			showBuffering(false);
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mp);
			}
			if (mSeekWhenPrepared != 0) {
				seekTo((int) mSeekWhenPrepared);
			}
			if (mTargetState == STATE_PLAYING) {
				start();
			}
		}
	};

	private IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
		public void onCompletion(IMediaPlayer mp, int pos, int len) {
			mCurrentState = STATE_PLAYBACK_COMPLETED;
			mTargetState = STATE_PLAYBACK_COMPLETED;
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mp, pos, len);
			}
		}
	};

	private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
		public boolean onError(IMediaPlayer mp, int what, int extra) {
			DebugUtils.printInfo(TAG, "onError:" + what + "," + extra);
			mSeekWhenPrepared = getCurrentPosition();
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			showBuffering(false);
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(mp, what, extra);
			}
			return true;
		}
	};

	private IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
		public boolean onInfo(IMediaPlayer mp, int what, int extra) {
			if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START) {
				showBuffering(true);
			} else if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END) {
				showBuffering(false);
			}
			return true;
		}
	};

	private void showBuffering(boolean show) {
		if (mBufferingIndicator != null) {
			mBufferingIndicator.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private boolean isInPlaybackState() {
		return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
				&& mCurrentState != STATE_PREPARING;
	}

	public void start() {
		if (isInPlaybackState()) {
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
			mMediaController.show();
		}
		mTargetState = STATE_PLAYING;
	}

	private void pausePlay() {
		if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mCurrentState = STATE_PAUSED;
		}
		mTargetState = STATE_PAUSED;
	}

	/**
	 * Screen paused: the renderer and the player pause.
	 */
	public void pause() {
		mVrImp.pause();
		pausePlay();
	}

	/**
	 * Screen resumed: the renderer resumes and playback goes on, unless the video had ended.
	 */
	public void resume() {
		mVrImp.resume();
		if (mCurrentState != STATE_PLAYBACK_COMPLETED) {
			start();
		}
	}

	public void pauseByHandle() {
		pausePlay();
	}

	public void setPauseStateByClick(boolean pause) {
		if (pause) {
			pausePlay();
		} else {
			start();
		}
	}

	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	/**
	 * -1 while no prepared video is open.
	 */
	public int getDuration() {
		if (isInPlaybackState()) {
			return (int) mMediaPlayer.getDuration();
		}
		return -1;
	}

	/**
	 * Before the video is prepared this is the position it will start at; after an error, the
	 * place it had reached.
	 */
	public int getCurrentPosition() {
		if (isInPlaybackState()) {
			return (int) mMediaPlayer.getCurrentPosition();
		}
		return (int) mSeekWhenPrepared;
	}

	/**
	 * Before the video is prepared the position is kept and applied once it is.
	 */
	public void seekTo(int msec) {
		if (isInPlaybackState()) {
			mMediaPlayer.seekTo(msec);
			mSeekWhenPrepared = 0;
		} else {
			mSeekWhenPrepared = msec;
		}
	}

	public void stopPlayback() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mCurrentState = STATE_IDLE;
		mTargetState = STATE_IDLE;
		mSeekWhenPrepared = 0;
	}

	/**
	 * Bits: 1 double screen, 2 scaled screen, 4 panorama.
	 */
	public void setPlayerMode(int mode) {
		mPlayerMode = mode;
		mVrImp._setPlayerMode(mode);
		mMediaController.setSeneorVisible((mode & 4) != 0);
	}

	public int getPlayerMode() {
		return mPlayerMode;
	}

	/**
	 * 1 hard decoding, 0 soft decoding, -1 the saved setting; used when the video is next opened.
	 */
	public void setDecodeType(int type) {
		mDecodeType = type;
	}

	public void setTVplay(boolean tvPlay) {
		mTVplay = tvPlay;
	}

	public void setKeyOptFirst(boolean first) {
		mKeyOptFirst = first;
	}

	/**
	 * Left and right seek a step back or forward; centre and enter pause or resume, as the
	 * controller's play/pause button does. True when the key was used.
	 */
	public boolean handleTVKeyDownEvent(int keyCode) {
		if (!mTVplay || !isInPlaybackState()) {
			return false;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// A stream without a known length (live) is not seeked, nor is the countdown video.
			if (getDuration() <= 0 || mMediaController.isPlayingTimeVideo()) {
				return false;
			}
			if (mKeyOptFirst) {
				mKeySeekPosition = getCurrentPosition();
			}
			int step = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -KEY_SEEK_STEP : KEY_SEEK_STEP;
			mKeySeekPosition = Math.max(0, Math.min(mKeySeekPosition + step, getDuration()));
			DebugUtils.printInfo(TAG, "key seek to " + mKeySeekPosition);
			seekTo(mKeySeekPosition);
			return true;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			mMediaController.doPauseResume();
			return true;
		default:
			return false;
		}
	}

	/**
	 * The seek is done on key down; the release of left or right is used up here.
	 */
	public boolean handleTVKeyUpEvent(int keyCode) {
		if (!mTVplay || !isInPlaybackState()) {
			return false;
		}
		return (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
				&& getDuration() > 0;
	}

	/**
	 * Kept only: the renderer has no call for the screen orientation.
	 */
	public void setReverseScreenOrientation(boolean reverse) {
		mReverseScreenOrientation = reverse;
	}

	/**
	 * Kept only: the ad slot plays in its own view.
	 */
	public void setBaiduAdContext(IXAdContext context) {
		mBaiduAdContext = context;
	}

	public void setMediaController(MediaController controller) {
		mMediaController = controller;
		controller.setVideoView(this);
	}

	public void setMediaBufferingIndicator(View bufferingIndicator) {
		mBufferingIndicator = bufferingIndicator;
	}

	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}
}
