/*
 * Forwards single-finger touches to an ILGPlayer as mouse presses and motion, and draws a cursor
 * image, a toolbar and a settings button on top. onDimensionChange rebuilds the children for the
 * current GameMode: VRMode starts a SensorServer, and MouseMode adds a transparent CtrlPanel that
 * receives touches, then the cursor, toolbar and button. onSizeChanged sets mPanelRect, which
 * onTouch, sendMouseKey, sendMouseMotion and drawCursor use both to filter touches and to convert
 * them to panel-relative coordinates. Each sent mouse event updates mLastOpTime, and a one-second
 * Timer checks that value from its own thread to hide the cursor through mHandler.
 */
package com.pelvevik.control;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelvevik.lgplayer.ILGPlayer;
import com.pelvevik.lgplayertv.R;
import com.pelvevik.utils.Utils;
import com.branetec.lgvrtv.config.DebugUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ControlView extends RelativeLayout implements View.OnTouchListener {

	private static final String TAG = ControlView.class.getName();

	private AudioManager mAudioManager = null;

	private Context mCtx = null;

	private int viewWidth = 0;

	private int viewHeight = 0;

	private int panelWidth = 0;

	private int panelHeight = 0;

	private ImageView cursor = null;

	private CtrlPanel panel = null;

	private boolean showMouse = true;

	private ILGPlayer client = null;

	private long lastTouchTime = 0;

	private boolean mEnableControl = false;

	private SensorServer mSensor = null;

	private Timer mTimer = null;

	private long mLastOpTime = 0; // last operation time

	private ImageButton mControlBtn = null;

	private LinearLayout mToolbarView = null; // 工具栏

	/**
	 * Created along with the view, so it posts to the looper of the thread that constructs
	 * ControlView; the timer task uses it to change the cursor from off the Timer thread.
	 */
	private Handler mHandler = new Handler();

	private GameMode mGameMode = GameMode.MouseMode;

	// hides the cursor after 5 seconds without any operation
	private TimerTask mTimerTask = new TimerTask() {

		@Override
		public void run() {

			// Runs once a second on the Timer thread. Resetting mLastOpTime when posting means the
			// cursor is hidden at most once per idle stretch. For example, after a last touch at
			// t=0 the tick at t=5 s sees exactly 5000 ms, which is not over the limit, so the hide
			// comes from the tick about a second later.
			long nowTime = System.currentTimeMillis();
			if (nowTime - mLastOpTime > 5 * 1000) {
				mLastOpTime = nowTime;
				mHandler.post(mRunnableHideCur);
			}

		}
	};

	Runnable mRunnableHideCur = new Runnable() {
		public void run() {
			try {
				if (ControlView.this.cursor != null
						&& ControlView.this.cursor.getVisibility() == View.VISIBLE) {
					ControlView.this.cursor.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
				Utils.Log("hide cursor err:" + e.toString());
			}
		}
	};

	public enum GameMode {
		MouseMode, KeyBoardMode, VRMode
	}

	public interface ViewSizeChangedListener {
		public abstract void onSizeChanged(int w, int h);
	};

	/**
	 * Serves both the settings button and the four toolbar buttons. The settings button toggles
	 * the toolbar, back, home and menu each send a fixed sendCmd pair, and the keyboard button
	 * opens the soft keyboard on the current panel.
	 */
	private View.OnClickListener mToolBarClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == mControlBtn) {
				showToolbar();
			} else if (v.getId() == R.id.btn_back) {
				client.sendCmd(257, 4);
			} else if (v.getId() == R.id.btn_home) {
				client.sendCmd(257, 5);
			} else if (v.getId() == R.id.btn_menu) {
				client.sendCmd(257, 6);
			} else if (v.getId() == R.id.btn_keyboard) {
				if (panel != null) {
					panel.showKeyBoard();
				}
			}
		}
	};

	float fDownX = -1;
	float fDownY = -1;
	float fLastX = -1;
	float fLastY = -1;
	private float fRecordpressX = 0.0f;
	private float fRecordpressY = 0.0f;
	public ViewSizeChangedListener viewSizeChangedListener = null;

	public ControlView(Context context, ILGPlayer c) {
		super(context);

		mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		mCtx = context;
		client = c;
	}

	/**
	 * 设置遥感模式，分别为 MouseMode（鼠标模式）和 KeyBoardMode（键盘模式）和 VRMode（VR模式）
	 * 
	 * @param m
	 */
	public void setCtrlMode(GameMode m) {
		// Only stores the mode; the children change at the next onDimensionChange.
		mGameMode = m;

	}

	/**
	 * Stops what onDimensionChange started, which is the VRMode sensor and the cursor-hiding
	 * timer. mTimer is null if MouseMode never ran or if this method already ran, and the empty
	 * catch absorbs the resulting exception.
	 */
	public void stopControl() {
		if (mSensor != null) {
			mSensor.stopSensor();
			mSensor = null;
		}

		try {
			mTimer.cancel();
			mTimer = null;

		} catch (Exception e) {

		}
	}

	public void setControl(boolean bCtrl) {
		mEnableControl = bCtrl;
	}

	// 设置视图尺寸并重建控件
	public void setViewDimension(int width, int height) {
		// onSizeChanged later replaces these fields with the laid-out size, but onDimensionChange
		// uses the arguments directly to size the panel and to place the cursor and the button.
		viewWidth = width;
		viewHeight = height;

		DebugUtils.printInfo(TAG, String.format(
				"setViewDimension: view dimension = %dx%d", viewWidth,
				viewHeight));
		onDimensionChange(width, height);

	}

	public void setMouseVisibility(boolean visible) {
		showMouse = visible;
		if (cursor != null) {
			if (visible)
				cursor.setVisibility(View.VISIBLE);
			else
				cursor.setVisibility(View.INVISIBLE);
		}
	}

	protected void moveView(View v, int left, int top, int width, int height) {
		RelativeLayout.LayoutParams pam = new RelativeLayout.LayoutParams(
				width, height);
		pam.leftMargin = left;
		pam.topMargin = top;
		v.setLayoutParams(pam);
	}

	/**
	 * Same positioning as moveView, but the view is added as a new child, and adding a view that
	 * already has a parent throws IllegalStateException.
	 */
	protected void placeView(View v, int left, int top, int width, int height) {
		RelativeLayout.LayoutParams pam = new RelativeLayout.LayoutParams(
				width, height);
		pam.leftMargin = left;
		pam.topMargin = top;

		addView(v, pam);
	}

	/**
	 * Rebuilds every child for mGameMode at the given size, and KeyBoardMode ends with no
	 * children. The earlier sensor is stopped, but the field keeps it until VRMode creates a new
	 * one.
	 */
	@SuppressLint("NewApi")
	public void onDimensionChange(int width, int height) {
		removeAllViews();
		// The removed toolbar and button are built again below; an earlier sensor server stops.
		mToolbarView = null;
		mControlBtn = null;
		if (mSensor != null) {
			mSensor.stopSensor();
		}

		if (mGameMode == GameMode.VRMode) {
			mSensor = new SensorServer(client, this.getContext());
			mSensor.startSensor();

		} else if (mGameMode == GameMode.KeyBoardMode) {

		} else if (mGameMode == GameMode.MouseMode) {
			cursor = null;
			cursor = new ImageView(getContext());
			cursor.setImageResource(R.drawable.mouse32);

			panel = null;
			panel = new CtrlPanel(client, getContext());
			try {
				// The check passes only versions above HONEYCOMB. At alpha 0 the panel is
				// invisible but still receives touches.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
					panel.setAlpha(0.0f); // api11以下没这函数
				}
			} catch (Exception ex) {

			}

			// onTouch handles only events whose view is the current panel, so each new panel must
			// be registered here.
			panel.setOnTouchListener(this);

			placeView(panel, 0, 0, width, height);

			cursor = null;
			cursor = new ImageView(getContext());
			cursor.setImageResource(R.drawable.mouse32);
			// Starts with its top-left corner at half the view size, for example (960, 540) in a
			// 1920x1080 view. moveView reuses the same fixed 20x32 pixel box.
			placeView(cursor, width / 2, height / 2, 20, 32);
			if (showMouse)
				cursor.setVisibility(View.VISIBLE);
			else
				cursor.setVisibility(View.INVISIBLE);

			try {
				if (mTimer == null) {
					mTimer = new Timer();
					mTimer.schedule(mTimerTask, 1000, 1000);
				}

			} catch (Exception e) {

			}

			// This is always null after the reset above, so each MouseMode rebuild inflates a
			// full-width strip 45 dp tall at the top. It is left INVISIBLE, so the first
			// showToolbar call makes it VISIBLE.
			if (null == mToolbarView) {
				mToolbarView = (LinearLayout) LayoutInflater.from(getContext())
						.inflate(R.layout.layout_tool_bar, null);
				placeView(mToolbarView, 0, 0, width, (int) (45 * Utils
						.getScreenDensity()));
				mToolbarView.setVisibility(View.GONE);
				mToolbarView.findViewById(R.id.btn_back).setOnClickListener(
						mToolBarClick);
				mToolbarView.findViewById(R.id.btn_home).setOnClickListener(
						mToolBarClick);
				mToolbarView.findViewById(R.id.btn_menu).setOnClickListener(
						mToolBarClick);
				mToolbarView.findViewById(R.id.btn_keyboard).setOnClickListener(
						mToolBarClick);
				mToolbarView.setVisibility(View.INVISIBLE);
			}
			if (null == mControlBtn) {
				mControlBtn = new ImageButton(getContext());
				mControlBtn.setBackgroundResource(R.drawable.drawable_btn_set);
				// The button is a 40 dp square inset 45 dp from the right and bottom edges. For
				// example, density 2 in a 1920x1080 view gives a 90 px inset and an 80 px button
				// at (1830, 990).
				int btnInset = ((int) (45 * Utils.getScreenDensity()));
				int btnSize = ((int) (40 * Utils.getScreenDensity()));
				placeView(mControlBtn, width - btnInset, height - btnInset,
						btnSize, btnSize);
				mControlBtn.setOnClickListener(mToolBarClick);
				mControlBtn.setVisibility(View.GONE);
			}
		}
	}

	boolean MyCommitText(CharSequence text, int newCursorPosition) {
		if (text.length() > 0) {
			Utils.Log("text:" + text.toString());
		}

		return true;
	}

	private void showToolbar() {
		if (mToolbarView.getVisibility() == View.VISIBLE)
			mToolbarView.setVisibility(View.GONE);
		else
			mToolbarView.setVisibility(View.VISIBLE);
	}

	public int getViewWidth() {
		return viewWidth;
	};

	public int getViewHeight() {
		return viewHeight;
	};

	public void sendKeyEvent(boolean pressed, int scancode, int sym, int mod,
			int unicode) {

		if (client == null)
			return;
	}

	private void updateOpTime() {
		mLastOpTime = System.currentTimeMillis();
	}

	/**
	 * Subtracts the rect's top-left corner from the point and sends the panel size along with it.
	 * Points outside mPanelRect, or any point while the rect is empty, send nothing. For example,
	 * a 1280x720 panel centred in 1920x1080 has left 320 and top 180, so a press at (960, 540) is
	 * sent as (640, 360) with 1280x720.
	 */
	public void sendMouseKey(boolean pressed, int button, float x, float y) {

		if (mPanelRect.contains(x, y) && mPanelRect.width() > 0
				&& mPanelRect.height() > 0) {
			float rx = x - mPanelRect.left;
			float ry = y - mPanelRect.top;

			updateOpTime();
			client.mouseKey(pressed, button, rx, ry, mPanelRect.width(),
					mPanelRect.height());

		}

	}

	public void sendMouseMotion(float x, float y) {
		DebugUtils.printInfo("ControlView", "sendMouseMotion");

		DebugUtils.printInfo("ControlView", "sendMouseMotion: rx=" + x
				+ " , ry=" + y + " , " + mPanelRect.width() + ", "
				+ mPanelRect.height());
		if (mPanelRect.contains(x, y) && mPanelRect.width() > 0
				&& mPanelRect.height() > 0) {
			float rx = x - mPanelRect.left;
			float ry = y - mPanelRect.top;

			updateOpTime();

			DebugUtils.printInfo("ControlView", "sendMouseMotion: rx=" + rx
					+ " , ry=" + ry + " , " + mPanelRect.width() + ", "
					+ mPanelRect.height());
			client.mouseMotion(rx, ry, mPanelRect.width(), mPanelRect.height());
		}

	}

	/**
	 * Moves the cursor's top-left corner to the touch point. Outside mPanelRect the cursor is
	 * still made visible but stays where it was.
	 */
	protected void drawCursor(int x, int y) {
		if (null == cursor || !showMouse)
			return;

		cursor.setVisibility(View.VISIBLE);
		if (mPanelRect.contains(x, y)) {
			moveView(cursor, x, y, 20, 32);
		}
	}

	/**
	 * Centres a w-by-h rect in the stored view size, so viewWidth and viewHeight must be set
	 * first. A panel wider than the view gets a negative left, and equal sizes, as onSizeChanged
	 * passes, give (0, 0, w, h).
	 */
	public void setPanelSize(int w, int h) {
		DebugUtils.printInfo("ControlView", "setPanelSize: w=" + w + " , h="
				+ h);
		panelWidth = w;
		panelHeight = h;

		int x = (viewWidth - w) / 2;
		int y = (viewHeight - h) / 2;

		mPanelRect.set(x, y, x + w, y + h);

	}

	/**
	 * The tolerance is d scaled by screen density and then truncated. For example, d 10 at density
	 * 1.5 gives 15 px, and a point counts only if it is within 15 px of (fDownX, fDownY) on both
	 * axes.
	 */
	public boolean IsLastPoint(float x, float y, float d) {
		int tolerance = (int) (d * Utils.getScreenDensity());
		if (Math.abs(x - fDownX) <= tolerance && Math.abs(y - fDownY) <= tolerance) {
			return true;
		}

		return false;
	}

	/**
	 * Empty until onSizeChanged sets it. While it is empty, onTouch lets touches through, but
	 * sendMouseKey and sendMouseMotion drop them.
	 */
	private RectF mPanelRect = new RectF();

	@Override
	public boolean onTouch(View v, MotionEvent evt) {
		DebugUtils.printInfo("ControlView", "onTouch");

		boolean bConsumed = true;
		int count = evt.getPointerCount();
		int action = evt.getActionMasked();
		float x = evt.getX();
		float y = evt.getY();

		// touches are handled inside the panel, or anywhere while the panel has no size
		if (!(mPanelRect.contains(x, y) || !(mPanelRect.width() > 0) || !(mPanelRect
				.height() > 0))) {

			return false;
		}

		DebugUtils.printInfo("ControlView", "onTouch 1111");

		if (v != panel)
			return false;

		DebugUtils.printInfo("ControlView", "onTouch 22222");
		// Button 1 is pressed on down and released on up. A single-finger move moves the cursor
		// and then sends motion, using the first pointer's coordinates. Multi-finger moves and all
		// other actions are consumed without sending anything.
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			sendMouseKey(true, 1, x, y);
			break;
		case MotionEvent.ACTION_UP:
			sendMouseKey(false, 1, x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			if (count == 1) {
				int threshold = (int) (35 * Utils.getScreenDensity());
				float xDiff = Math.abs(x - fRecordpressX);
				float yDiff = Math.abs(y - fRecordpressY);
				if (xDiff > threshold) {

				}
				if (yDiff > threshold) {

				}
				drawCursor((int) x, (int) y);
				fLastX = x;
				fLastY = y;
				sendMouseMotion(x, y);

			}
			break;
		}

		return bConsumed;
	}

	private void showExitTip(String tip) {

		AlertDialog dlgExit = new AlertDialog.Builder(getContext())
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						client.stop();
					}
				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).setTitle("是否退出").setMessage(tip).create();
		dlgExit.show();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		client = null;
	}

	/**
	 * Uses the laid-out size rather than the size given to setViewDimension, and makes the panel
	 * rect cover the whole view. Panel-relative coordinates therefore equal view coordinates until
	 * setPanelSize is called again.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		mPanelRect = new RectF();
		viewWidth = getWidth();
		viewHeight = getHeight();
		setPanelSize(getWidth(), getHeight());
		if (viewSizeChangedListener != null) {
			viewSizeChangedListener.onSizeChanged(viewWidth, viewHeight);
		}

		DebugUtils.printInfo(TAG, "onSizeChanged width * height="
				+ getWidth() + " *" + getHeight());

	}

	public void setViewSizeChangedListener(
			ViewSizeChangedListener viewSizeChangedListener) {
		this.viewSizeChangedListener = viewSizeChangedListener;
	}

}
