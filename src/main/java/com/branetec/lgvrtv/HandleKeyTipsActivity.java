/*
 * Shows a two-page key-tips guide and then opens the video player. onCreate stores false under a
 * key built from FIRST_RUN and the app version code, so firstRun reports false from then on for
 * that version, and it shows the first image. The first click decodes and shows a second,
 * downsampled image. The second click forwards the launching intent to VideoPlayerActivity and
 * finishes. onDestroy recycles the decoded second image.
 */
package com.branetec.lgvrtv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.pelvevik.app.VideoPlayerActivity;
import com.pelvevik.lgplayertv.R;
import com.branetec.lgvrtv.config.DebugUtils;
import com.branetec.lgvrtv.config.SharePreferenceTool;
import com.branetec.lgvrtv.config.Tool;

public class HandleKeyTipsActivity extends Activity {
	private ImageView imageView;
	/**
	 * Guards against starting the player twice if another click arrives before finish() takes
	 * effect.
	 */
	private boolean isJumped = false;
	private static final String TAG = HandleKeyTipsActivity.class.getName();
	/**
	 * False while the first image is shown; set true once the second image has been requested.
	 */
	private boolean isEndPage = false;
	/**
	 * Used only as a prefix; the version code is appended, so a new version code reads a key that
	 * has never been written, and firstRun defaults to true for it.
	 */
	public static final String FIRST_RUN = "start_video_player_first";
	private Bitmap bitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_handle_key_tips);
		try {
			// The flag is cleared as soon as the guide opens, so the guide counts as seen even if
			// the user leaves it before clicking through.
			SharePreferenceTool.setPrefBoolean(getApplicationContext(), FIRST_RUN+Tool.getApplicationVersionCode(getApplicationContext(), getPackageName()), false);
			imageView = (ImageView) findViewById(R.id.handle_key_tips_imageview);
			imageView.setImageResource(R.drawable.handle_key_tips_image);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (isEndPage) {
							// 跳转到影片中心
							jumpToVideoMidActivity();
						} else {
							isEndPage = true;
							// 第2张图
							setBitmap(R.drawable.play_opt_guide);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setBitmap(int res_id) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode only reads the image size into options so the sample size can be
			// computed without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), res_id, options);
			options.inSampleSize = Tool.calculateInSampleSize(options, 960, 540);
			options.inJustDecodeBounds = false;
			// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving the bitmap's
			// memory.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			TypedValue value = new TypedValue();
			// The raw stream is opened only to fill value with the density of the drawable folder.
			// Setting the target density to that same density keeps decodeResource from scaling
			// the image to the screen density.
			getResources().openRawResource(res_id, value).close();
			options.inTargetDensity = value.density;
			bitmap = BitmapFactory.decodeResource(getResources(),
					res_id,
					options);
			imageView.setImageBitmap(bitmap);
			DebugUtils.printInfo(TAG, "btimap="+bitmap.getWidth()+"*"+bitmap.getHeight());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jumpToVideoMidActivity() {
		try {
			if(!isJumped){
				isJumped = true;
				try {
		            // Reusing the launching intent carries its extras over to the player.
		            Intent intent = getIntent();
					intent.setClass(getApplicationContext(), VideoPlayerActivity.class);
					startActivity(intent);
					finish();
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns true when nothing is stored for the current version code, and also when reading the
	 * preference throws.
	 */
	public static boolean firstRun(Context context) {
		boolean isFirstRun = true;
		try {
			isFirstRun = SharePreferenceTool.getPrefBoolean(context, FIRST_RUN+Tool.getApplicationVersionCode(context, context.getPackageName()),
					true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isFirstRun;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Only the second image is held in bitmap; the first was set by resource id and is not
			// recycled here.
			if(bitmap != null && !bitmap.isRecycled()){
				bitmap.recycle();
				bitmap = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
