/*
 * Shows a screen of image tiles, scales the first two up while they hold focus, and reacts to the
 * first tile: a click opens the QR code screen, and a D-pad up press hands focus back to the host
 * through the CallBack given in setCallback. The host must call setCallback before the user can
 * press up on that tile. Listeners are wired once the layout is inflated in onCreateView. A static
 * helper also pulls a value out of a file name.
 */
package com.branetec.lgvrtv.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvevik.lgplayertv.R;
import com.branetec.lgvrtv.QrCodeActivity;
import com.branetec.lgvrtv.config.AdapterToEvery;
import com.branetec.lgvrtv.config.DebugUtils;
import com.branetec.lgvrtv.config.Tool;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class VideoFragment extends Fragment implements View.OnClickListener, View.OnKeyListener,
		View.OnFocusChangeListener {
	private static final String TAG = VideoFragment.class.getName();
	private View rootView;
	private Activity activity;
	/**
	 * Set by the host through setCallback; onKey calls it with no null check.
	 */
	public CallBack callBack;
	private ImageView video_item1, video_item2, video_item3;

	private Handler mHandler;
	private int curLevelIndex = 0;
	public VideoFragment() {
		super();
	}

	public VideoFragment(String str) {
		super();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// The Handler is built here, on the thread running onAttach, so it delivers messages on
		// that thread's looper.
		initHandler();
	}

	private static final int Load_Succ = 1;
	private static final int Load_Fail = 2;

	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Messages that arrive once Tool.activityIsFinish reports the activity finished
				// are dropped unhandled.
				if (!Tool.activityIsFinish(activity)) {
					switch (msg.what) {
					case Load_Succ:
						break;
					case Load_Fail:
						break;
					}
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment framework adds the returned view
		// to the container itself.
		rootView = inflater.inflate(R.layout.fragment_video_layout, container, false);
		initView();
		AdapterToEvery.setViewGroupadapter((ViewGroup) rootView);
		return rootView;
	}

	/** 初始化界面 */
	private void initView() {
		video_item1 = (ImageView) rootView.findViewById(R.id.videoitem_1);
		video_item2 = (ImageView) rootView.findViewById(R.id.videoitem_2);
		video_item3 = (ImageView) rootView.findViewById(R.id.videoitem_3);

		// Only the first two tiles get focus, key and click listeners, so only they animate, and
		// only the first reacts to keys or clicks.
		video_item1.setOnFocusChangeListener(this);
		video_item1.setOnKeyListener(this);
		video_item1.setOnClickListener(this);

		video_item2.setOnFocusChangeListener(this);
		video_item2.setOnKeyListener(this);
		video_item2.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		DebugUtils.printInfo(TAG, "onPause");
	}

	/** 处理点击事件 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.videoitem_1:
			QrCodeActivity.startSelfActivity(activity);
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean data = false;
		switch (v.getId()) {
		case R.id.videoitem_1:
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {// 控制焦点
				// Only the press (ACTION_DOWN) is consumed; the matching release returns false.
				// Returning true stops the default focus search, so focus moves only where the
				// callback puts it.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					callBack.changeFocus();
					DebugUtils.debug(TAG, "videoitem_1 执行回调");
					data = true;
				}
			}
			break;

		default:
			break;
		}
		return data;
	}

	/** 焦点切换的回调接口 */
	public interface CallBack {
		void changeFocus();// 焦点切换回调

	}

	public void setCallback(CallBack callback) {
		callBack = callback;
	}

	@Override
	public void onFocusChange(View v, boolean flag) {
		switch (v.getId()) {
		case R.id.videoitem_1:
			doAnim(v, flag);
			break;
		case R.id.videoitem_2:
			doAnim(v, flag);
			break;
		default:
			break;

		}
	}

	/** 动画效果 */
	private void doAnim(View v, boolean flag) {
		try {
			AnimatorSet animset = new AnimatorSet();
			if (flag) {
				// Bringing the focused tile to the front lets its enlarged 1.1x size draw over its
				// neighbours rather than under them.
				v.bringToFront();
				animset.playTogether(ObjectAnimator.ofFloat(v, "scaleX", 1, 1.1f),
						ObjectAnimator.ofFloat(v, "scaleY", 1, 1.1f));
				animset.setDuration(100);
				animset.start();
				DebugUtils.debug(TAG, "放大");
			} else {
				// Focus loss runs the reverse 1.1 to 1 scale over the same 100 ms; any exception
				// from either animation is swallowed.
				animset.playTogether(ObjectAnimator.ofFloat(v, "scaleX", 1.1f, 1),
						ObjectAnimator.ofFloat(v, "scaleY", 1.1f, 1));
				animset.setDuration(100);
				animset.start();
				DebugUtils.debug(TAG, "还原");
			}
		} catch (Exception e) {
		}

	}
	/**
	 * Returns the part before "&" in the segment between the last "_" and the last ".", when that
	 * segment is exactly three characters; for "movie_a&b.mp4" the segment is "a&b" and the result
	 * is "a". Empty input gives null.
	 */
	public static String getNativeVideoFp(String chaptitle) {
		String result = null;
		try {
			if (!TextUtils.isEmpty(chaptitle)) {
				// With no "_" the segment starts at index 0, so "x&y.mp4" gives "x"; with no ".",
				// or a "_" after the last ".", substring throws and null is returned.
				String mode = chaptitle.substring(
						chaptitle.lastIndexOf("_") + 1, chaptitle.lastIndexOf("."));
				DebugUtils.printInfo(TAG, chaptitle + " mode=" + mode);
				if (TextUtils.isEmpty(mode)) {
				} else {
					if (mode.contains("&") && mode.length() == 3) {
						String[] vals = mode.split("&");
						// "&ab" splits into two parts and returns the empty string; "ab&" splits
						// into one part, because split drops the trailing empty part, and returns
						// null.
						if(vals!=null && vals.length==2){
							result = vals[0];
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
