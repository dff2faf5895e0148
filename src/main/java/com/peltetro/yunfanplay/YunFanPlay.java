/*
 * Wraps a Yfnet object. InitYunFanSDK creates it and initializes it with a config folder and a
 * cache folder. CreatePlayTask then turns a source URL into a task hash and a proxy URL, which
 * callers read from the one-element arrays. When task creation fails, the proxy URL falls back to
 * the source URL and the hash becomes null, so strHttpProxyUrl[0] always holds something a caller
 * can play. InitYunFanSDK must run first, because CreatePlayTask uses mYfp2p without a null check.
 */
package com.peltetro.yunfanplay;

import android.text.TextUtils;

import com.branetec.lgvrtv.config.ConstVar;
import com.branetec.lgvrtv.config.DebugUtils;
import com.yunfan.net.IYfCallBack;
import com.yunfan.net.Yfnet;

public class YunFanPlay implements IYfCallBack {
	private static String TAG= YunFanPlay.class.getSimpleName();
	
	/**
	 * Static, so every instance uses the object created by the most recent InitYunFanSDK call.
	 */
	private static Yfnet mYfp2p = null;
	/**
	 * One-element arrays that JCreateTask fills as out-parameters.
	 */
	public  String[] strHash = new String[1];
	public  String[] strHttpProxyUrl = new String[1];
	
    public boolean initResult = false;
    public boolean createPlayTaskSucc = false;
    
	@Override
	public void CallBack(int what, String value) {
	
	}
	
	public int InitYunFanSDK()
	{
		initResult = false;
		mYfp2p = new Yfnet();
		
		String WorkFilePath = ConstVar.filePath + "peltetro_yfet/config/";
		String LogFilePath = ConstVar.filePath + "peltetro_yfet/cache/";
		
		String ver = "YOUR_YUNFAN_APP_KEY";
		
		int rst = mYfp2p.JInit(WorkFilePath, LogFilePath, ver, this);
		DebugUtils.printInfo(TAG,"InitYunFanSDK yunfan ret = " + rst);
		if( 0 == rst )
		{
			initResult = true;
		}
		
		// Always returns 0. The real outcome is kept only in initResult.
		return 0;
	}
	
	public int CreatePlayTask(String orlUrl)
	{
		createPlayTaskSucc = false;
		int retCode = mYfp2p.JCreateTask(orlUrl, strHash, strHttpProxyUrl);
		
		DebugUtils.printInfo(TAG,"CreatePlayTask yunfan ret = " + retCode);
		
		// Return codes 0 and 1 both count as success. The task is then marked as playing and
		// started.
		if( (0 == retCode ) || ( 1 == retCode ) )
		{
			DebugUtils.printInfo(TAG,"CreatePlayTask 创建任务成功");
			mYfp2p.JSetPlayingStatus(strHash[0], true);
            mYfp2p.JRunTask(strHash[0]);
            
			createPlayTaskSucc = true;
		}
		else
		{
			strHttpProxyUrl[0] = orlUrl;
			strHash[0] = null;	
		}
		DebugUtils.printInfo(TAG,"CreatePlayTask strHttpProxyUrl=" + strHttpProxyUrl[0] + " ,createPlayTaskSucc=" + createPlayTaskSucc);
		
		return 0;
	}
	
	public void pauseTask(String strHash) {
		// Skips the library calls when nothing is initialized or the hash is empty, such as the
		// null hash left by a failed create. createPlayTaskSucc is still cleared.
		if (null != mYfp2p && !TextUtils.isEmpty(strHash)) {
			mYfp2p.JPauseTask(strHash);
			// 设置当前任务的播放状态，停止播放；
			mYfp2p.JSetPlayingStatus(strHash, false);
		}

		createPlayTaskSucc = false;
		DebugUtils.printInfo(TAG,"pause yunFanTask");
	}
	
    public void clear()
    {
        // JClear runs only after an init that returned 0.
        if( initResult && (mYfp2p != null) )
        {
        	mYfp2p.JClear();
        }
    }
}
