/*
 * Plays a frame-by-frame animation by drawing one drawable at a time, stretched to the view's
 * size. A Runnable on the view's message queue advances index, requests a redraw and reposts
 * itself after that frame's delay. onDraw decodes, scales, draws and recycles the current frame.
 * startAnim() loops the sequence, while startAnim(listener) plays it once and calls the listener
 * afterwards. stopAnim, also run on detach, clears the running flag and removes the pending
 * Runnable.
 */
package com.branetec.lgvrtv.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelvevik.lgplayertv.R;
import com.branetec.lgvrtv.config.DebugUtils;

public class GlassesAnimView  extends View {
	private static final String TAG = GlassesAnimView.class.getName();
	private static final int backColor = 0x191919;
	private int mWidth;
	private int mHeight;
	private Paint mPaint;
	private Resources res;
	private boolean start;
	/**
	 * Parallel to during: the same index selects a frame here and its delay there, so both arrays
	 * must keep the same length, 13 now. The last entry repeats the first frame.
	 */
	private static final int time_bg[] = {
			R.drawable.opt_tips1,
			R.drawable.opt_tips2,
			R.drawable.opt_tips3,
			R.drawable.opt_tips4,
			R.drawable.opt_tips5,
			R.drawable.opt_tips6,
			R.drawable.opt_tips7,
			R.drawable.opt_tips8,
			R.drawable.opt_tips9,
			R.drawable.opt_tips10,
			R.drawable.opt_tips11,
			R.drawable.opt_tips12,
			R.drawable.opt_tips1
	};
	/**
	 * The first frame shows for 1000 ms, frames 1 to 11 for 150 ms each, and the last for 3000 ms;
	 * one pass takes 1000 + 11*150 + 3000 = 5650 ms.
	 */
	private static final int during[] = {1000, 150, 150, 150, 150, 150, 150, 150, 150, 150,150,150,3*1000};
	/**
	 * -1 means nothing drawn yet; the first run of the Runnable moves it to 0.
	 */
	private int index = -1;
	private Runnable runnable;
	private AnimEndListener animEndListener = null;
	public interface AnimEndListener {
		void animEnd();
	}
	private boolean repeat = false;
	private Context context;
	public GlassesAnimView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public GlassesAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public GlassesAnimView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			// The size is stored only when layout changes; drawTime scales every frame to it.
			mWidth = getWidth();
			mHeight = getHeight();
			DebugUtils.printInfo(TAG, "width * height="+mWidth + " *"+mHeight);
		}

	}

	private void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);

		res = context.getResources();
		runnable = new Runnable() {

			@Override
			public void run() {
				if (start) {
					try {
						// In loop mode, reaching the last frame resets to -1 so the increment
						// wraps to frame 0.
						if(index == time_bg.length - 1 && repeat) {
							index = -1;
						}
						index++;
						invalidate();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// In one-shot mode the step after frame 12 sets index to 13; that redraw draws
					// nothing, and no further post is made.
					if (index < time_bg.length) {
						postDelayed(this, during[index]);
					} else if (index == time_bg.length && animEndListener != null) {
						animEndListener.animEnd();
					}
				}
			}
		};

	}



	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		DebugUtils.printInfo(TAG, "onDraw: index="+index);
		// The range check keeps an index of -1 or 13 from reading past time_bg.
		if (start && index >= 0 && index < time_bg.length) {
			drawTime(canvas);
		}
	}

	/**
	 * Fills the whole view with backColor using the stored width and height.
	 */
	private void drawBackground(Canvas canvas) {
		try {
			DebugUtils.printInfo(TAG, "drawBackground: screen size="+mWidth+"*"+mHeight);
			mPaint.setStrokeWidth(4);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(backColor);
			canvas.drawRect(0, 0, mWidth, mHeight,mPaint );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void drawTime(Canvas canvas) {
		Bitmap bitmap = null;
		try {
			DebugUtils.printInfo(TAG, "drawTime: index="+index);
			// The frame is decoded from resources on every draw, not cached between frames.
			Bitmap srcBitmap =  BitmapFactory.decodeResource(
					res, time_bg[index]);
			if (srcBitmap != null) {
				// The scaled copy matches the view's size exactly, so it is drawn at 0,0 with no
				// further scaling.
				bitmap = Bitmap.createScaledBitmap(srcBitmap, mWidth, mHeight, true);
				// createScaledBitmap may hand back the source itself when no scaling is needed
				if (bitmap != srcBitmap && !srcBitmap.isRecycled()) {
					srcBitmap.recycle();
				}
			}
			if (bitmap != null && !bitmap.isRecycled()) {
				DebugUtils.printInfo(TAG, "drawTime: btimap="+bitmap.getWidth()+"*"+bitmap.getHeight());
				canvas.drawBitmap(bitmap, 0, 0, mPaint);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The scaled bitmap is released after drawing, so each redraw decodes its frame
			// afresh.
			if (bitmap != null && !bitmap.isRecycled()) {
				 bitmap.recycle();
			}
		}
	}

	private  int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int width = options.outWidth;
		final int height = options.outHeight;
		int inSampleSize = 1;
		DebugUtils.printInfo(TAG, "sampleSize  w * h=" +width+ "*" +height);
		// The ratios are rounded, not floored: 1000x500 into 400x400 gives round(2.5)=3 and
		// round(1.25)=1, so the result is 3.
		if (width > reqWidth || height > reqHeight) {
			// 计算出实际宽高和目标宽高的比率
			final int widthRadio = Math.round(width * 1.0f / reqWidth);
			final int heightRadio = Math.round(height * 1.0f / reqHeight);
			inSampleSize = Math.max(widthRadio, heightRadio);
		}
		DebugUtils.printInfo(TAG, "sampleSize ="+inSampleSize);
		return inSampleSize;
	}
	public void startAnim() {
		start = true;
		index = -1;
        // Loop mode keeps the listener from any earlier one-shot start, but the end branch is
        // never reached because index wraps before passing the last frame.
        repeat = true;
		DebugUtils.printInfo(TAG, "start");
		post(runnable);
	}

	public void startAnim(AnimEndListener listener) {
		start = true;
		index = -1;
		// One-shot mode: index runs 0 to 12, then to 13, which calls the listener.
		repeat = false;
		animEndListener = listener;
		DebugUtils.printInfo(TAG, "start");
		post(runnable);
	}

	public void stopAnim() {
		try {
			// Clearing the flag first also makes a Runnable already under way return without
			// reposting, and makes onDraw draw nothing.
			start = false;
			if (runnable != null) {
				removeCallbacks(runnable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onDetachedFromWindow() {
		stopAnim();
		super.onDetachedFromWindow();
	}
}
