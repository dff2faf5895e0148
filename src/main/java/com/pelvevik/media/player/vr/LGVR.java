/*
 * Wraps a native VR renderer as a process-wide singleton reached through getInstance. Callers pick
 * a mode with setup, pass the screen's physical size with prepareAsync, then hand over a display
 * surface with setDisplay, which gets a native GL texture id and wraps it in a SurfaceTexture.
 * getShowSurface exposes that texture as a Surface for the video producer; onFrameAvailable flags
 * each new frame and updateTexture latches it, both under this object's monitor. Playback calls
 * forward to the native methods.
 */
package com.pelvevik.media.player.vr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.pelvevik.media.player.util.utils;

@SuppressLint("NewApi")
public class LGVR implements
		android.graphics.SurfaceTexture.OnFrameAvailableListener {

	public interface OnFrameComingListener{
		public void onFrameComming();
	}
	
	/**
	 * Out-parameter box that native _setsurface writes its status into.
	 */
	class RetObject {
		int nRet;
	}
	


	public enum PlayMode
	{
		NULL_VR(-1),
		NORMAL_VR(0),
		DEEP_VR(1);
		private int value;
		private PlayMode(int v){
			value=v;
		}
		public int getValue(){
			return value;
		}
	}
	
	private static LGVR vrImpInstance=null;
	private static Object lock=new Object();
	private SurfaceHolder mHolder = null;
	private int mTexture = -1;
	private SurfaceTexture videoTexture = null;
	private boolean bUpdateTex = false;
	private Surface mSurface = null;
	private boolean bNeedReNew = false;
	private WindowManager m_winManager=null;
	private boolean playReady=false;
	private OnFrameComingListener onFrameComingListener=null;
	private Handler mHandler=new Handler();
	private boolean mNotifyFrameComing = false;
	
	
	private LGVR(){
		playReady =false;
	}
	
	/**
	 * Creation runs under lock so concurrent first calls share one instance.
	 */
	public static LGVR getInstance(){
		synchronized(lock){
			if(vrImpInstance == null){
				vrImpInstance = new LGVR();
			}
		}
		return vrImpInstance;
	}
	
	public void setup(PlayMode mode){
		_setup(mode.getValue());
	}
	
	@SuppressLint("ServiceCast")
	public void prepareAsync(Context ctx){
		try{
			_setAssetManager(ctx.getAssets());
		}
		catch(Exception e){}
		
		DisplayMetrics display =new DisplayMetrics();
		float mx=0;
		float my=0;
		try{
			WindowManager m_winManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		    m_winManager.getDefaultDisplay().getMetrics(display);
		    // physical screen size in meters
		    mx=(display.widthPixels/display.xdpi)*0.0254f;
		    my=(display.heightPixels/display.ydpi)*0.0254f;
		}
		catch(Exception e){
			utils.log("prepareAsync:"+e.toString());
		}
		
		_prepareAsync(ctx,mx,my);
	}

	
	public void setDisplay(SurfaceHolder holder) {
		mHolder = holder;
		// A null holder or a surface that is not yet valid leaves the native side untouched,
		// though mHolder is still replaced.
		if (mHolder == null || holder.getSurface().isValid() == false) {
			return;
		}
		Surface suf=holder.getSurface();
		RetObject ret = new RetObject();
		ret.nRet = 0;
		int tex = _setsurface(suf, ret);
		// Keeps the current texture when one exists and native reports nRet <= 0; otherwise,
		// including the first call, adopts the returned texture id, creates a new SurfaceTexture
		// and sets bNeedReNew so getShowSurface builds a fresh Surface.
		if (mTexture != -1 && ret.nRet <= 0) {
			bNeedReNew = false;
		} else {
			bNeedReNew = true;
			mTexture = tex;
			videoTexture = new SurfaceTexture(mTexture);
			videoTexture.setOnFrameAvailableListener(this);
		}
	}

	public void surfaceDestoryed(){
		_surfaceDestroyed();
	}
	
	protected boolean updateTexture(float[] matrix) {
		synchronized (this) {
			boolean ret = false;
			// Returns true only when a frame was flagged and latched. The flag is cleared even if
			// latching throws, so the next try waits for another frame. updateTexImage needs the
			// GL context that owns the texture to be current on the calling thread.
			if (bUpdateTex && videoTexture != null) {
				try{
					videoTexture.updateTexImage();
					videoTexture.getTransformMatrix(matrix);
					ret = true;
				}
				catch(Exception e) {
					utils.log("updateTexture:"+e.toString());
				}
				bUpdateTex = false;
			}
			return ret;
		}
	}

	public Surface getShowSurface() {
		if (videoTexture != null) {
			// Reuses the cached Surface unless setDisplay made a new SurfaceTexture.
			if (mSurface == null || bNeedReNew) {
				mSurface = new Surface(videoTexture);
				bNeedReNew = false;
			}
			return mSurface;
		} else {
			return null;
		}
	}
	
	public void release(){
		_release();
	}

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		// The listener fires once and is then dropped; registerFrameComming arms it again.
		if(onFrameComingListener!=null){
			onFrameComingListener.onFrameComming();
			onFrameComingListener=null;
		}
		synchronized (this) {
			bUpdateTex = true;
		}
	}
	
	public void start(){
		_start();
	}
	
	public void stop(){
		// Native stop runs here only in NORMAL_VR mode; stopDeepVR stops in any mode and also
		// clears playReady.
		int mode= _getVrMode();
		if(mode==PlayMode.NORMAL_VR.getValue()){
			_stop();
		}
	}
	
	public void stopDeepVR(){
		_stop();
		if(playReady){
			playReady =false;
		}
	}
	
	public void resume(){
		_resume(); 
	}
	
	public void suspend(){
		_suspend();
	}
	
	public void pause() {
		 _pause(); 
	}
	
	protected void registerFrameComming(OnFrameComingListener l){
		onFrameComingListener = l;
	}
	
	private native void _setAssetManager(Object assetManager);
	private native void _prepareAsync(Context ctx, float size_pitch, float size_zw);
	
	private native void _release();
	private native int _setsurface(Surface surface, Object ret);
	private native int _surfaceDestroyed();
	private native void _setup(int mode);
	private native void _start();
	private native void _stop();
	private native void _resume();
	private native void _suspend();
	private native void _pause();
	public native void _setSplitLineWidth(int ivalue);
	public native void _setPanoRotate(float x, float y, float z);
	public native int _getVrMode();
	public native void _setPlayerMode(int mode);
	private native void _notifyRender();
}
