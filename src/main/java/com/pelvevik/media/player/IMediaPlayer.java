/*
 * Media player contract used by the player views: callers register listeners, set a data source
 * and a surface, call prepareAsync, and call start once onPrepared has arrived. Each callback
 * passes the player that raised it, so one listener can serve several players. AndroidMediaPlayer
 * is one implementation over the platform player.
 */
package com.pelvevik.media.player;

import android.content.Context;
import android.view.Surface;

import java.io.IOException;

/**
 * The media player as LGVRPlayer and VideoView drive it. Times are in milliseconds, except the
 * two values onCompletion passes, which are the position and duration in seconds.
 */
public interface IMediaPlayer {

	public interface OnPreparedListener {
		public void onPrepared(IMediaPlayer mp);
	}

	public interface OnCompletionListener {
		public void onCompletion(IMediaPlayer mp, int pos, int len);
	}

	public interface OnErrorListener {
		/**
		 * Returns true when the listener has dealt with the error.
		 */
		public boolean onError(IMediaPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener {
		public void onBufferingUpdate(IMediaPlayer mp, int percent);
	}

	/**
	 * what takes the codes of android.media.MediaPlayer, e.g. MEDIA_INFO_BUFFERING_START.
	 */
	public interface OnInfoListener {
		public boolean onInfo(IMediaPlayer mp, int what, int extra);
	}

	public interface OnSeekCompleteListener {
		public void onSeekComplete(IMediaPlayer mp);
	}

	public interface OnVideoSizeChangedListener {
		/**
		 * sarNum/sarDen is the sample aspect ratio; the shown width is width * sarNum / sarDen, so
		 * 720 at 32:27 shows as 853.
		 */
		public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
	}

	public void setOnPreparedListener(OnPreparedListener listener);

	public void setOnCompletionListener(OnCompletionListener listener);

	public void setOnErrorListener(OnErrorListener listener);

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

	public void setOnInfoListener(OnInfoListener listener);

	public void setOnSeekCompleteListener(OnSeekCompleteListener listener);

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

	public void setDataSource(String path) throws IOException;

	public void setSurface(Surface surface);

	public void setScreenOnWhilePlaying(boolean screenOn);

	/**
	 * The context is for implementations that need one to prepare; AndroidMediaPlayer ignores it.
	 */
	public void prepareAsync(Context context);

	public int getVideoWidth();

	public int getVideoHeight();

	public void seekTo(long msec);

	public long getDuration();

	public long getCurrentPosition();

	public void start();

	public void pause();

	public void suspend();

	public void stop();

	public void release();

	/**
	 * Returns to idle, so that a new data source can be set.
	 */
	public void reset();

	public boolean isPlaying();
}
