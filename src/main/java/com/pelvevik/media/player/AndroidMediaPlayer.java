/*
 * Adapts android.media.MediaPlayer to IMediaPlayer. Every call goes straight to one platform
 * player made with the object. Each listener setter wraps the given listener in a platform
 * listener that passes this adapter, not the platform player, as the source. The platform's state
 * rules apply unchanged: setDataSource and prepareAsync come before start, and nothing may follow
 * release.
 */
package com.pelvevik.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;

/**
 * IMediaPlayer over android.media.MediaPlayer.
 */
public class AndroidMediaPlayer implements IMediaPlayer {

	/**
	 * Never replaced: reset returns this same player to idle, while release ends the adapter's
	 * use.
	 */
	private final MediaPlayer mMediaPlayer = new MediaPlayer();

	@Override
	public void setOnPreparedListener(final OnPreparedListener listener) {
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Passing the adapter lets listeners call back through IMediaPlayer whatever
				// player is behind it.
				listener.onPrepared(AndroidMediaPlayer.this);
			}
		});
	}

	@Override
	public void setOnCompletionListener(final OnCompletionListener listener) {
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			// Integer division truncates: a 125900 ms duration is reported as 125 s.
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Position and duration go out in seconds.
				listener.onCompletion(AndroidMediaPlayer.this, (int) (getCurrentPosition() / 1000),
						(int) (getDuration() / 1000));
			}
		});
	}

	@Override
	public void setOnErrorListener(final OnErrorListener listener) {
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// The listener's answer tells the platform whether the error was handled; on
				// false, MediaPlayer goes on to call the completion listener.
				return listener.onError(AndroidMediaPlayer.this, what, extra);
			}
		});
	}

	@Override
	public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
		mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				listener.onBufferingUpdate(AndroidMediaPlayer.this, percent);
			}
		});
	}

	@Override
	public void setOnInfoListener(final OnInfoListener listener) {
		mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return listener.onInfo(AndroidMediaPlayer.this, what, extra);
			}
		});
	}

	@Override
	public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
		mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				listener.onSeekComplete(AndroidMediaPlayer.this);
			}
		});
	}

	@Override
	public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
		mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				// android.media.MediaPlayer gives no sample aspect ratio; 1:1 leaves the size as it is.
				listener.onVideoSizeChanged(AndroidMediaPlayer.this, width, height, 1, 1);
			}
		});
	}

	@Override
	public void setDataSource(String path) throws IOException {
		mMediaPlayer.setDataSource(path);
	}

	@Override
	public void setSurface(Surface surface) {
		mMediaPlayer.setSurface(surface);
	}

	@Override
	public void setScreenOnWhilePlaying(boolean screenOn) {
		mMediaPlayer.setScreenOnWhilePlaying(screenOn);
	}

	@Override
	public void prepareAsync(Context context) {
		// The context is not needed here; the platform prepares from the data source and reports
		// back through the prepared listener.
		mMediaPlayer.prepareAsync();
	}

	@Override
	public int getVideoWidth() {
		return mMediaPlayer.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return mMediaPlayer.getVideoHeight();
	}

	@Override
	public void seekTo(long msec) {
		// Narrowed to the platform's int, so msec must stay within int range, about 24.8 days.
		mMediaPlayer.seekTo((int) msec);
	}

	@Override
	public long getDuration() {
		// The platform gives -1 when no duration is available, for example for live content.
		return mMediaPlayer.getDuration();
	}

	@Override
	public long getCurrentPosition() {
		return mMediaPlayer.getCurrentPosition();
	}

	@Override
	public void start() {
		mMediaPlayer.start();
	}

	@Override
	public void pause() {
		mMediaPlayer.pause();
	}

	/**
	 * android.media.MediaPlayer has no suspend; pausing keeps the position, so a later start
	 * goes on from there.
	 */
	@Override
	public void suspend() {
		mMediaPlayer.pause();
	}

	@Override
	public void stop() {
		mMediaPlayer.stop();
	}

	@Override
	public void release() {
		// Frees the native player; since the adapter holds no other, no call may follow.
		mMediaPlayer.release();
	}

	@Override
	public void reset() {
		// Back to idle: setDataSource and prepareAsync are needed again before start.
		mMediaPlayer.reset();
	}

	@Override
	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}
}
