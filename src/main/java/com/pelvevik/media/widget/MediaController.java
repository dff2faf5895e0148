package com.pelvevik.media.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.branetec.lgvrtv.config.DebugUtils;
import com.pelvevik.app.VideoPlayerActivity.ControlViewShowListener;
import com.pelvevik.lgplayertv.R;

import java.util.Locale;

/**
 * Bottom bar over the player screen: seek bar, time, previous, play/pause and next. It is added
 * to the activity's content when made and stays hidden until show(). While shown it reads
 * position and duration from the VideoView every second, and it hides itself 3 s after the last
 * show(). Showing and hiding it shows and hides the screen's title bar through the listener.
 */
public class MediaController {
	private static final String TAG = MediaController.class.getName();
	private static final int SHOW_TIMEOUT = 3000;
	private static final int UPDATE_INTERVAL = 1000;
	// The seek bar runs 0..1000 over the duration.
	private static final int SEEK_MAX = 1000;

	private final ControlViewShowListener mListener;
	private final View mRoot;
	private final SeekBar mSeekBar;
	private final TextView mTime;
	private final ImageButton mPlayPause;
	private final View mVrSensor;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private VideoView mVideoView;
	private boolean mShowing = false;
	private boolean mDragging = false;
	// Play state last shown by the play/pause icon; playing() is called when it turns to playing.
	private boolean mPlaying = false;

	private final Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	private final Runnable mUpdateRunnable = new Runnable() {
		@Override
		public void run() {
			update();
			mHandler.postDelayed(this, UPDATE_INTERVAL);
		}
	};

	public MediaController(Context context, ControlViewShowListener listener) {
		mListener = listener;
		mRoot = LayoutInflater.from(context).inflate(R.layout.mediacontroller, null);
		mRoot.setVisibility(View.GONE);
		((Activity) context).addContentView(mRoot, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		mSeekBar = (SeekBar) mRoot.findViewById(R.id.mediacontroller_seekbar);
		mSeekBar.setMax(SEEK_MAX);
		mSeekBar.setOnSeekBarChangeListener(mSeekListener);
		mTime = (TextView) mRoot.findViewById(R.id.mediacontroller_time);
		mPlayPause = (ImageButton) mRoot.findViewById(R.id.mediacontroller_play_pause);
		mPlayPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doPauseResume();
			}
		});
		mRoot.findViewById(R.id.mediacontroller_play_previous).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playNewVideo(false);
			}
		});
		mRoot.findViewById(R.id.mediacontroller_play_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playNewVideo(true);
			}
		});
		// Panorama is off at first, and the sensor control shows only with panorama.
		mVrSensor = mRoot.findViewById(R.id.vrSensor);
		mVrSensor.setVisibility(View.GONE);
	}

	void setVideoView(VideoView videoView) {
		mVideoView = videoView;
	}

	public void show() {
		if (!mShowing) {
			DebugUtils.printInfo(TAG, "show");
			mRoot.setVisibility(View.VISIBLE);
			mShowing = true;
			mListener.showTitleView();
			mHandler.postDelayed(mUpdateRunnable, UPDATE_INTERVAL);
		}
		update();
		mHandler.removeCallbacks(mHideRunnable);
		mHandler.postDelayed(mHideRunnable, SHOW_TIMEOUT);
	}

	public void hide() {
		if (mShowing) {
			DebugUtils.printInfo(TAG, "hide");
			mRoot.setVisibility(View.GONE);
			mShowing = false;
			mHandler.removeCallbacks(mUpdateRunnable);
			mHandler.removeCallbacks(mHideRunnable);
			mListener.hideTitleView();
		}
	}

	public boolean isShowing() {
		return mShowing;
	}

	public void setSeneorVisible(boolean visible) {
		mVrSensor.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * "mm:ss", or "hh:mm:ss" from one hour on. For example 75000 gives "01:15" and 3723000 gives
	 * "01:02:03".
	 */
	public static String generateTime(long time) {
		int totalSeconds = (int) (time / 1000);
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}

	boolean isPlayingTimeVideo() {
		return mListener.isPlayingTimeVideo();
	}

	/**
	 * The play/pause action, from the button and from the remote's centre key (VideoView).
	 */
	void doPauseResume() {
		if (mListener.isPlayingTimeVideo()) {
			return;
		}
		mListener.clickPlayButton(mVideoView.isPlaying());
		show();
	}

	private void playNewVideo(boolean next) {
		if (mListener.isPlayingTimeVideo()) {
			return;
		}
		mListener.playNewVideo(next);
		show();
	}

	private void update() {
		if (!mDragging) {
			int position = mVideoView.getCurrentPosition();
			int duration = Math.max(mVideoView.getDuration(), 0);
			mSeekBar.setProgress(duration > 0 ? (int) ((long) SEEK_MAX * position / duration) : 0);
			mTime.setText(generateTime(position) + "/" + generateTime(duration));
		}
		boolean playing = mVideoView.isPlaying();
		mPlayPause.setImageResource(playing ? R.drawable.mediacontroller_pause_button
				: R.drawable.mediacontroller_play_button);
		if (playing && !mPlaying) {
			mListener.playing();
		}
		mPlaying = playing;
	}

	private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			mDragging = true;
			mHandler.removeCallbacks(mHideRunnable);
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			if (!fromUser || mListener.isPlayingTimeVideo()) {
				return;
			}
			int duration = mVideoView.getDuration();
			if (duration > 0) {
				int position = (int) ((long) duration * progress / SEEK_MAX);
				mVideoView.seekTo(position);
				mTime.setText(generateTime(position) + "/" + generateTime(duration));
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			mDragging = false;
			show();
		}
	};
}
