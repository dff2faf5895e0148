/*
 * Holds process-wide state for the app. onCreate loads ConstVar, resolves the SPID from
 * preferences and creates the working directory; only then does it publish the static instance and
 * start the YunFanPlay SDK. Activities register themselves with addActivity so that
 * finishAllActivity can close them all. onTerminate exits the ad SDK and clears the player.
 */
package com.branetec.lgvrtv;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.mobads.production.BaiduXAdSDKContext;
import com.peltetro.yunfanplay.YunFanPlay;
import com.pelvevik.utils.Utils;
import com.branetec.lgvrtv.config.ConstVar;
import com.branetec.lgvrtv.config.DebugUtils;
import com.branetec.lgvrtv.config.SharePreferenceTool;

import java.io.File;
import java.util.Stack;

public class MyApplication extends Application {
	/**
	 * Assigned only after initApp, so getApplication returns null while initApp runs.
	 */
	private static MyApplication mApplication = null;
	private static final String TAG = MyApplication.class.getName();
	private boolean isRunning = false;
	public static final String PUSH_CONTENT_ID = "push_content_id";
	public static final String PUSH_TYPE = "push_type";
	public static final String PUSH_TYPE_IS_VIDEO = "video";
	public static final String PUSH_TYPE_IS_GAME="game";
	public static final String PUSH_CONTENT_NAME = "push_content_name";
	public static final String START_BY_PUSH = "start_by_push";
	/**
	 * Null until the first addActivity call creates it.
	 */
	private static Stack<Activity> activityStack;
	/** -- 用户临时spid存放 **/
	private static final String APP_OLD_SPID = "lg_app_old_spid";
	/** -- 是否是第一次启动 **/
	private static final String APP_FIRST_RUN = "lg_app_first_run";
	public YunFanPlay yunFanPlay= null;

	@Override
	public void onCreate() {
		super.onCreate();
		DebugUtils.printInfo(TAG, "MyApplication onCreate");
		initApp();
		mApplication = this;
		
		Utils.Init(this);
		yunFanPlay = new YunFanPlay();
		yunFanPlay.InitYunFanSDK();
		
	}

	/**
	 * 初始化相关配置
	 */
	private void initApp() {
		try {
			// Runs first because initSpid reads ConstVar.VR_SPID and makeDir reads
			// ConstVar.filePath.
			ConstVar.init(this);
			initSpid(getApplicationContext());
			makeDir();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建app工作制定目录
	 */
	private void makeDir(){
		try {
			File f = new File(ConstVar.filePath);
			if (f != null) {
				if (!f.exists()) {
					f.mkdirs();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		DebugUtils.printInfo(TAG, " Application onLowMemory");
	}

	@Override
	public void onTerminate() {
		DebugUtils.printInfo(TAG, " Application onTerminate");
		isRunning = false;
		super.onTerminate();
		// The ad SDK exits before the player is cleared and a collection is requested.
		BaiduXAdSDKContext.exit();
		yunFanPlay.clear();
		System.gc();
	}

	public static MyApplication getApplication() {
		return mApplication;
	}

	/**
	 * On first run it saves the current ConstVar.VR_SPID under APP_OLD_SPID and clears the
	 * first-run flag. On every run the stored value then replaces ConstVar.VR_SPID.
	 */
	private void initSpid(Context context) {
		try {
			boolean isFirstRun = SharePreferenceTool.getPrefBoolean(context,
					APP_FIRST_RUN, true);
			if (isFirstRun) {
				// 将默认spid存入SharePreference
				DebugUtils.printInfo(TAG, "APP first run , need save spid");
				SharePreferenceTool.setPrefString(context, APP_OLD_SPID,
						ConstVar.VR_SPID);
				SharePreferenceTool.setPrefBoolean(context, APP_FIRST_RUN,
						false);
			}

			String oldSpid = SharePreferenceTool.getPrefString(context,
					APP_OLD_SPID, "");
			DebugUtils.printInfo(TAG, "APP oldSpid=" + oldSpid);
			// An empty stored value keeps the ConstVar default.
			if (!TextUtils.isEmpty(oldSpid)) {
				ConstVar.VR_SPID = oldSpid;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void addActivity(Activity activity){  
        try {
        	if(activityStack == null){
    			activityStack = new Stack<Activity>();
    		}
            // There is no duplicate check, so an activity added twice is finished twice.
            activityStack.add(activity);  

		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
    public void finishAllActivity() {  
    	try {
    		// The size is captured before the loop. finish() does not remove entries, so the
    		// indices stay valid until clear() empties the stack.
    		int length = activityStack.size();
			for (int k = 0; k < length; k++) {
				if (null != activityStack.get(k)) {
					activityStack.get(k).finish();
				}
			}
			activityStack.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
       
	}
    public void setRunning(boolean value){
    	isRunning = value;
    }

}
