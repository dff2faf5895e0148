/*
 * Splash screen that records the display size in ConstVar, creates the app's file folder, shows a
 * full-screen background image and then opens QrCodeActivity. The jump happens after three seconds
 * or on the first tap, whichever comes first. Both triggers send the same DELAY_JUMP message to
 * one Handler, and the jumped flag makes the switch happen once. onDestroy clears pending messages
 * and frees the decoded bitmap.
 */
package com.branetec.lgvrtv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvevik.lgplayertv.R;
import com.branetec.lgvrtv.config.AdapterToEvery;
import com.branetec.lgvrtv.config.ConstVar;
import com.branetec.lgvrtv.config.DebugUtils;

import java.io.File;

public class WelcomeActivity extends Activity {
	private static final String TAG=WelcomeActivity.class.getName();
    
	/**
	 * Message code used by both the timer and the tap listener; handleMessage treats them alike.
	 */
	private static final int DELAY_JUMP=3;
	
	/**
	 * Set once QrCodeActivity is started, so a tap that lands after the timer (or the reverse)
	 * does not start it a second time.
	 */
	private boolean jumped=false;
	private int delay=3000;
	
	private ImageView background;
	private Bitmap bitmap =null; 
	
	private Handler mHandler;
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // initHandler must run before initView, because initBackgroundView registers the tap
        // listener and the delayed runnable on mHandler.
        init();
        initHandler();
        initView();
        
		// Called after setContentView, so the decor view passed in already contains the inflated
		// layout.
		View view = this.getWindow().getDecorView();    
		AdapterToEvery.setViewGroupadapter((ViewGroup)view);
    }

    private void init(){
    	setInitPM();
		makeDir();
    }
    
    private void makeDir(){
		try{
			File dir=new File(ConstVar.filePath);
			if(dir != null){
				if(!dir.exists()){
					// mkdirs also creates missing parent folders; any failure is only printed, and
					// startup goes on.
					dir.mkdirs();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void setInitPM(){
		ConstVar.screenWidth=WelcomeActivity.this.getWindowManager().getDefaultDisplay().getWidth();
		ConstVar.screenHeight=WelcomeActivity.this.getWindowManager().getDefaultDisplay().getHeight();
		DebugUtils.debug(TAG, "ConstVar.screenWidth: "+ConstVar.screenWidth+"  ConstVar.screenHeight: "+ConstVar.screenHeight);
		AdapterToEvery.setXYZoom(ConstVar.screenWidth, ConstVar.screenHeight);
	}
	
	private void initView(){
		try{
			this.setContentView(R.layout.activity_welcome);
			initBackgroundView();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void initBackgroundView(){
		try{
			background=(ImageView)this.findViewById(R.id.wele_background);
			setBitmap(background, R.drawable.code_bg);
			
			background.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mHandler.sendEmptyMessage(DELAY_JUMP);
				}
			});
			
			mHandler.postDelayed(new Runnable(){
				public void run(){
					mHandler.sendEmptyMessage(DELAY_JUMP);
				}
			}, delay);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void setBitmap(ImageView background,int res_id) {
		try{
			BitmapFactory.Options options = new BitmapFactory.Options();   
					      
			options.inJustDecodeBounds = false;   
			// RGB_565 takes 2 bytes per pixel instead of 4, e.g. about 4.1 MB rather than 8.3 MB
			// for 1920x1080.
			options.inPreferredConfig = Bitmap.Config.RGB_565;   
					      
			TypedValue value = new TypedValue();   
			// Opening the raw resource fills value with the density of the drawable's folder; the
			// stream is closed at once because only that metadata is needed.
			this.getResources().openRawResource(res_id, value).close();   
			// With the target density equal to the resource's own density, decodeResource does not
			// rescale the image.
			options.inTargetDensity = value.density;			
			bitmap = BitmapFactory.decodeResource(this.getResources(), res_id, options);
			background.setImageBitmap(bitmap);
			DebugUtils.printInfo(TAG, "btimap="+bitmap.getWidth()+"*"+bitmap.getHeight());
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void initHandler(){
		mHandler=new Handler(){
			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg){
				try{
					if(!isFinishing()){
						switch(msg.what) {
						case DELAY_JUMP:
							try{
								// isDestroyed exists only from API 17, so older devices check
								// isFinishing alone; break leaves without jumping.
								if(Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
									if(isFinishing() || isDestroyed()){
								    	break;
									}
								}else if(isFinishing()){
									break;
								}
							}catch(Exception e){
								e.printStackTrace();
							}
							if(!jumped){
								Intent in=new Intent(WelcomeActivity.this, QrCodeActivity.class);
								
								jumped=true;
								
								WelcomeActivity.this.startActivity(in);
								
								// Finishing removes the splash from the back stack, so Back from
								// QrCodeActivity does not return here.
								WelcomeActivity.this.finish();
							}
							break;
						default:
							break;
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};	
	}
	

    protected void onDestroy() {
        super.onDestroy();
        // A null token removes the delayed runnable and every queued DELAY_JUMP, so nothing starts
        // QrCodeActivity after the splash is gone.
        if(mHandler!=null)mHandler.removeCallbacksAndMessages(null);
        try{
        	if(bitmap != null && !bitmap.isRecycled()){
    			bitmap.recycle();
    			// Nulled after recycling so a second pass cannot recycle it again.
    			bitmap=null;
    		}
        }catch(Exception e){
        	e.printStackTrace();
        }
    }
}
