/*
 * Declares the contract for a VR video player that is also a SurfaceView. Callers fill a VRArg
 * with a play mode and URLs and pass it to start, then drive playback with pause, resume and stop.
 * Head rotation is fed in through setHmdRotate, and the decoding path is picked through
 * setCodecType.
 */
package com.pelvevik.media.player.vr;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceView;

public abstract class ILGVRPlayer extends SurfaceView{

	public enum VRPlay
	{
		/**
		 * getValue exposes these numbers, 0 to 2, for code that needs the mode as an int.
		 */
		DEEP_PLAY(0),
		HOT_PLAY(1),
		IMAGE_PLAY(2);
		private int value;
		private VRPlay(int v){
			value=v;
		}
		public int getValue(){
			return value;
		}
	};

	// 视频解码方式
	public enum VideoDecodeType {
		Decode_HardWare,      ///硬解码
		Decode_SoftWare,      ///软解码
		Decode_Android,
	};

	/**
	 * Holds the source for one start call; whichever setter ran last decides _mode.
	 */
	public static class VRArg{
		 protected VRPlay _mode=VRPlay.DEEP_PLAY;
		 protected String _url;
		 protected String _hot_url;
		 /**
		  * Derives _url by replacing everything after the last dot with ".mp4", so "v/clip.m3u8"
		  * gives "v/clip.mp4"; with no dot in the string, _url keeps its earlier value.
		  */
		 public void setHotVrArg(String _hot_url) {
			 int len=_hot_url.length();
			 for(int i=len-1;i>=0;i--){
				 if(_hot_url.charAt(i) == '.'){					 
					 this._url = _hot_url.substring(0,i);
					 this._url+=".mp4";
					 break;
				 }
			 }
			this._hot_url = _hot_url;
			this._mode = VRPlay.HOT_PLAY;
		}
		/**
		 * Leaves _hot_url as it was.
		 */
		public void setDeepVrArg(String _url) {
			this._mode = VRPlay.DEEP_PLAY;
			this._url = _url;
		}
	}
	
	
	public ILGVRPlayer(Context context) {
		super(context);
	}
	
	
	public abstract void start(VRArg arg);
	public abstract void stop();
	public abstract void setUserAgent(String user_agent);
	public abstract void pause();
	public abstract void resume();
	public abstract void setHmdRotate(float roate_angel_zx, float roate_angel_xy, float roate_angel_y);
	public abstract Surface getSurface();
	public abstract void setCodecType(VideoDecodeType codecType);
}
