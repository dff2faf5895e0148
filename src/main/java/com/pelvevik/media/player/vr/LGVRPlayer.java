/*
 * Plays a video stream inside a VR renderer and keeps native code informed of playback, while
 * native code drives playback through posted messages. The constructor gives native setup a weak
 * reference, builds EventHandler, and then init starts the VR renderer, head sensor and wifi
 * receiver. start posts RunManager, which waits for a valid surface before passing the VRArg
 * values to native init. Messages given to postEvent reach EventHandler, whose notify* calls open,
 * pause, resume, seek or stop an IMediaPlayer built in openVideo. Player listeners and a 600 ms
 * timer report back through nativeVideoPlayInfo, and mCurrentState and mTargetState record where
 * playback is and where it should go.
 */
package com.pelvevik.media.player.vr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelvevik.lgplayer.LGUtil;
import com.pelvevik.media.player.AndroidMediaPlayer;
import com.pelvevik.media.player.IMediaPlayer;
import com.pelvevik.media.player.IjkMediaPlayer;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class LGVRPlayer extends ILGVRPlayer {

	/**
	 * STATE_PLAYING is also passed as-is to nativeVideoPlayInfo, so renumbering it changes what
	 * native code receives.
	 */
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;
	private static final int STATE_SUSPEND=6;
	/**
	 * Set only as a target state, by resumePlay after restarting a paused player;
	 * isInPlaybackState counts it like any other state that is not idle, preparing or error.
	 */
	private static final int STATE_RESUME=7;
	private static final int STATE_SUSPEND_UNSUPPORTED=8;
	private Context mContext = null;
	private LGVR mVrImp = null;
	private SurfaceHolder mSurfaceHolder = null;
	/**
	 * Surface the VR renderer returns once a display holder is set; openVideo hands whatever value
	 * it holds at open time to the media player, and it is null until surfaceChanged supplies a
	 * valid holder.
	 */
	private Surface mTargetSurface = null;
	/**
	 * Built during field initialization, so its plain Handler binds to the looper of the thread
	 * running the constructor, and that thread must have a looper.
	 */
	private RunManager mRunManager = new RunManager();
	private LGSensor mSensor =null;
	/**
	 * Replaced by start() only while RunManager is not running; a null argument gives a default
	 * VRArg.
	 */
	private VRArg mVrArg = new VRArg();
	
	private boolean mPlayVideo=false;
	private Activity mActivity=null;
	/**
	 * openVideo adds a user-agent option only when this is non-null and non-empty.
	 */
	private String mUa="";
	/**
	 * Hardware and software both select IjkMediaPlayer, with mediacodec on or off; any other value
	 * falls back to AndroidMediaPlayer.
	 */
	private VideoDecodeType mDecodeType=VideoDecodeType.Decode_HardWare;
	/**
	 * Acquired in start and resume and released in stop and pause; Android wake locks count
	 * references by default, so each acquire needs its own release.
	 */
	private PowerManager.WakeLock mWakeLock=null;
	
	/**
	 * surfaceCreated only logs; the holder is taken in surfaceChanged, which Android calls at
	 * least once after creation, with a size.
	 */
	SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			Log.i("HL", "surfaceChanged:"+holder.getSurface()+":"+w+"=="+h);
			setSurfaceHolder(holder);
		}

		public void surfaceCreated(SurfaceHolder holder) {
			Log.i("HL", "surfaceCreated:"+holder.getSurface());
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			// The renderer is told first, outside the lock, and then both fields are cleared
			// together so getSurface never sees a surface without its holder.
			mVrImp.surfaceDestoryed();
			synchronized (LGVRPlayer.this) {
				mTargetSurface = null;
				mSurfaceHolder = null;
			}
		}
	};

	public LGVRPlayer(Activity context) {
		super(context);
		mActivity=context;
		
	    /*
	     * Native setup receives a weak reference to this object.
	     */
	    WeakReference<LGVRPlayer> weakThiz = new WeakReference<LGVRPlayer>(this);
	    setup(weakThiz);

	    /* Set up a handler for posting events, first checking for a local Looper */
	    Looper looper;
	    // Events run on the constructing thread's looper when it has one, otherwise on the main
	    // looper; with neither, postEvent and createVrToastOnUiThread drop their work.
	    if ((looper = Looper.myLooper()) != null) {
	      mEventHandler = new EventHandler(this, looper);
	    } else if ((looper = Looper.getMainLooper()) != null) {
	      mEventHandler = new EventHandler(this, looper);
	    } else {
	      mEventHandler = null;
	    }
	    // init comes after mEventHandler is built because it passes that handler to the wifi
	    // receiver.
	    init(context);
	  }

	protected void init(Context context) {
		mContext = context;
		// Wifi broadcasts are processed on mEventHandler's thread, not on the receiver's thread.
		startWifiReceiver(context,mEventHandler);
		mVrImp = LGVR.getInstance();
		// The renderer is a shared singleton, set to deep VR mode and prepared asynchronously
		// before any surface exists.
		mVrImp.setup(LGVR.PlayMode.DEEP_VR);
		mVrImp.prepareAsync(context);

		// Registering the callback is what later feeds setSurfaceHolder; RunManager polls until
		// that has happened.
		getHolder().addCallback(mSHCallback);
		requestLayout();
		invalidate();
		// The sensor is given this player and started at once; stop, pause and resume forward to
		// it.
		mSensor=new LGSensor(context, this);
		mSensor.start();
		
		initVideo();
		
		PowerManager pm=(PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// Only created here, not acquired; start and resume acquire it.
		mWakeLock=pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "LGVRPlayer");
	}
	
	/**
	 * A null holder, or one whose surface is not yet valid, is ignored and leaves the previous
	 * pair in place. Otherwise the renderer draws to the holder and supplies the surface later
	 * given to the media player.
	 */
	private void setSurfaceHolder(SurfaceHolder holder) {
		synchronized (LGVRPlayer.this) {
			if (holder != null) {
				if (holder.getSurface().isValid()) {
					mSurfaceHolder = holder;
					mVrImp.setDisplay(mSurfaceHolder);
					mTargetSurface = mVrImp.getShowSurface();
				}
			}
		}
	}

	/**
	 * The wake lock is acquired on every call, while arg is taken only when RunManager is not
	 * already running.
	 */
	public void start(VRArg arg) {
		if(mWakeLock!=null){
			mWakeLock.acquire();
		}
		if (!mRunManager.isStart()) {
			if(arg!=null){
				mVrArg=arg;
			}else{
				mVrArg=new VRArg();
			}
			mRunManager.start();
		}
	}

	/**
	 * Order: release the wake lock, stop a playing video (which also notifies native code), stop
	 * RunManager (VR, native uninit, wifi receiver), then the sensor. A paused video is not
	 * stopped here, because isPlaying is false while paused.
	 */
	public void stop() {
		if(mWakeLock!=null){
			mWakeLock.release();
		}
		if(isPlaying()){
			stopPlay();
		}
		mRunManager.stop();
		mSensor.stop();
	}
	
	public void resume(){
		if(mWakeLock!=null){
			mWakeLock.acquire();
		}
		// Renderer and sensor are resumed before native code is told.
		mVrImp.resume();
		mSensor.resume();
		// resume and pause report PLAY_INF_RESUME and PLAY_INF_PAUSE to native code.
		nativeVideoPlayInfo(PLAY_INF_RESUME,0,0);
	}

	public void pause(){
		if(mWakeLock!=null){
			mWakeLock.release();
		}
		mVrImp.pause();
		mSensor.pause();
		// Type 0 uses the player's pause, whereas notifyPause from native code uses suspend.
		pausePlay(0);
		nativeVideoPlayInfo(PLAY_INF_PAUSE,0,0);
	}

	/**
	 * Synchronized with setSurfaceHolder and surfaceDestroyed; returns null while no valid surface
	 * is held.
	 */
	public synchronized Surface getSurface() {
		return mTargetSurface;
	}

	public void setHmdRotate(float fYaw, float fPitch, float fRoll) {
		// Yaw, pitch and roll are forwarded unchanged to the renderer.
		mVrImp._setPanoRotate(fYaw, fPitch, fRoll);
	}
/*==========================*/
	protected void notifyStop(){
		// The notify* methods run on EventHandler's thread, one for each dispatched message.
		stopPlay();
	}
	
	protected void notifyPlay(String url,long seek){
		// stopPlay clears mUri first, so openVideo parses the new url instead of reusing the
		// previous one.
		stopPlay();
		// seek arrives in seconds and is stored in milliseconds, with negatives clamped to 0; for
		// example 90 becomes 90000, which onPrepared applies once the player is ready.
		mSeekWhenPrepared = (seek<0?0:seek)*1000; 
		openVideo(url);
	}
	
	protected void notifyShowToast(String text){
		Log.i("HL", "text:"+text);
		createVrToastOnUiThread(text);
	}
	
	protected void notifyPause(){
		// Type 1 makes pausePlay suspend the player rather than pause it.
		pausePlay(1);
	}
	
	protected void notifyResume(){
		Log.i("HL", "PlayState:resume===================");
		resumePlay();
	}
	protected void notifyBack(){
		// Playback is stopped before the activity finishes, so native code gets the stop report
		// first.
		stopPlay();
		mActivity.finish();
	}
	protected void notifySeek(int value,int len){
		// value is in seconds: 30 becomes 30000 ms, and before preparation it is kept for
		// onPrepared.
		seekTo(value*1000);
	}
	
	/**
	 * Resolves the weak reference given to setup and silently drops the event if the player was
	 * collected or has no handler. arg1 and arg2 travel unchanged, and obj is copied into a new
	 * String.
	 */
	private static void postEvent(Object weakThiz, int what, int arg1, int arg2, String obj) {
	    if (weakThiz == null) {
	      return;
	    }
	    LGVRPlayer player = (LGVRPlayer) ((WeakReference) weakThiz).get();
	    if (player == null) {
	      return;
	    }
	    if (player.mEventHandler != null) {
	      Message m = player.mEventHandler.obtainMessage(what, arg1, arg2);
	      if (obj != null) {
	        m.obj = new String(obj);
	      }
	      player.mEventHandler.sendMessage(m);
	    }
	  }
	/**
	 * Holds the player weakly, so queued messages do not keep a finished player alive.
	 */
	private static class EventHandler extends Handler {
		 private final WeakReference<LGVRPlayer> mWeakPlayer;
		 public EventHandler(LGVRPlayer player, Looper looper) {
		      super(looper);
		      mWeakPlayer = new WeakReference(player);
		 }
	    
		 public void handleMessage(Message msg) {
		      LGVRPlayer player = mWeakPlayer.get();
		      if (player == null) {
		        LGUtil.L("LGVRPlayer went away with unhandled events");

		        return;
		      }
		      switch (msg.what) {
		        case DP_MSG_PLAYSTATE:
		        	// arg1 of 0 pauses and any other value resumes.
		        	if(msg.arg1==0){
		        		player.notifyPause();
		        	}else{
		        		player.notifyResume();
		        	}
		          break;
		        case DP_MSG_SHOWTOAST:
		        	player.notifyShowToast((String)msg.obj);
		        	break;
		        case DP_MSG_SEEK:
		        	player.notifySeek(msg.arg1, msg.arg2);
		        	break;
		        case DP_MSG_BACK:
		        	player.notifyBack();
		        	break;
		        case DP_MSG_STOPPLAY:
		        	 player.notifyStop();
		        	break;
		        // arg1 carries the start position in seconds and obj the url; what codes outside
		        // these cases are ignored.
		        case DP_MSG_STARTPLAY:
		        	Log.i("HL", "play:"+msg.obj);
		        	player.notifyPlay((String)msg.obj,msg.arg1);
		        	break;
		      }
		    }
	}
	
	  public void clearVrToasts() {
	    Log.v(TAG, "clearVrToasts, calling nativePopup");
	    nativePopup(0, 0, -1.0f);
	  }

	  // Creates the toast on the event handler's thread.
	  public void createVrToastOnUiThread(final String toastText) {
	    if (mEventHandler != null) {
	      mEventHandler.post(new Runnable() {
	        public void run() {
	          createVrToast(toastText);
	        }
	      });
	    }
	  }

	  // Native window surface where we can render popup notifications.

	  private static native SurfaceTexture nativeGetPopupSurfaceTexture();

	  private static native void nativePopup(int width, int height, float seconds);

	  /**
	   * Created on the first toast from the native popup texture and reused afterwards; both stay
	   * null if native code returns no texture.
	   */
	  Surface toastSurface;
	  SurfaceTexture toastTexture;

	  @SuppressLint("NewApi")
	public void createVrToast(String toastText) {
	    // Null text is replaced so a popup is still drawn.
	    if (toastText == null) {
	      toastText = "null toast text!";
	    }

	    Log.v(TAG, "createVrToast " + toastText);

	    if (toastTexture == null) {
	      toastTexture = nativeGetPopupSurfaceTexture();
	      if (toastTexture == null) {
	        Log.e(TAG, "nativePreparePopup returned NULL");
	        return;
	      } 
	      toastSurface = new Surface(toastTexture);
	    }
	    // The Toast is used only to build its standard view; it is never shown itself, and its
	    // view is drawn into the popup surface instead.
	    Toast toast = Toast.makeText(mContext.getApplicationContext(), toastText, Toast.LENGTH_SHORT );
	    createVrToast(toast.getView());
	  }

	  // Draws the view into the popup surface and shows it through native code.
	  @SuppressLint("NewApi")
	public void createVrToast(View toastView) {
	    // measure and layout all the contents of the toast
	    toastView.measure(0, 0);
	    // A measure spec of 0 is UNSPECIFIED, so the view takes its natural size. This overload
	    // needs toastTexture and toastSurface, which the String overload creates.
	    toastView.layout(0, 0, toastView.getMeasuredWidth(), toastView.getMeasuredHeight());
	    Log.v(TAG, "toast size:" + toastView.getWidth() + "x" + toastView.getHeight());
	    toastTexture.setDefaultBufferSize(toastView.getWidth(), toastView.getHeight());
	    // A drawing failure is only logged; the popup is still requested with the view's size.
	    try {
	      Canvas canvas = toastSurface.lockCanvas(null);
	      toastView.draw(canvas);
	      toastSurface.unlockCanvasAndPost(canvas);
	    } catch (Exception e) {
	      Log.e(TAG, "lockCanvas threw exception");
	    }
	    nativePopup(toastView.getWidth(), toastView.getHeight(), 7);
	  }

/*================================================================*/
  /**
   * Receives wifi state and signal level changes and forwards them to native code.
   */
	 public static WifiReceiver wifiReceiver = null;
	 public static IntentFilter wifiFilter = null;


	 public static void startWifiReceiver(Context ctx,Handler handler) {
	    Log.d(TAG, "Registering wifi receiver");
	    if (wifiFilter == null) {
	      wifiFilter = new IntentFilter();
	      wifiFilter.addAction("android.net.wifi.RSSI_CHANGED");
	      wifiFilter.addAction(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION);
	    }
	    if (wifiReceiver == null) {
	      wifiReceiver = new WifiReceiver();
	    }
		wifiReceiver.handler = handler;
	    // Registered with the application context, which stopWifiReceiver also uses to unregister;
	    // RunManager.stop is the caller that does so.
	    ctx.getApplicationContext().registerReceiver(wifiReceiver, wifiFilter);
	  }

	  public static void stopWifiReceiver(Context ctx) {
	    Log.d(TAG, "Unregistering wifi receiver");
	    ctx.getApplicationContext().unregisterReceiver(wifiReceiver);
	  }

	  static class WifiReceiver extends BroadcastReceiver {
			/**
			 * Level and state persist between broadcasts so each native call carries the latest
			 * value of both.
			 */
			public int wifiLevel = 0;
			public int wifiState = 0;
			public Handler handler=null;

			private WifiReceiver() {
			}

		  @Override
	    public void onReceive(final Context context,final Intent intent) {
		
			// handler must be set by startWifiReceiver before any broadcast arrives.
			handler.post(new Runnable() {
				public void run() {
					Log.d(TAG, "onReceive Wifi, intent = " + intent);
					if (intent.getAction() == android.net.wifi.WifiManager.RSSI_CHANGED_ACTION) {
						int rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 0);
						// Buckets the RSSI into five levels, giving a value from 0 to 4.
						wifiLevel = WifiManager.calculateSignalLevel(rssi, 5);
						Log.d(TAG, "onReceive rssi = " + rssi + " level = " + wifiLevel);
						nativeWifiEvent(wifiState, wifiLevel);
					} else if (intent.getAction() == android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION) {
						// A state change resends the last known level alongside the new state.
						wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
						Log.d(TAG, "onReceive wifiState = " + wifiState);
						nativeWifiEvent(wifiState, wifiLevel);
					}
				}
			});
	      
	    }
	  }

	  static native void nativeWifiEvent(int state, int level);
	  private native void setup(Object weakThizObject);
	  /**
	   * Called from RunManager.run with the VRArg mode value, url and hot image url.
	   */
	  private native void init(int mediaTransPortType,String strMediaURL,String strHotImageURL);
	  private native void prepare();
	  private native void uninit();
	  private static native void nativeVideoPlayInfo(int state, int timePos, int duration);
	  	  
	  private EventHandler mEventHandler=null;
		private IMediaPlayer mMediaPlayer = null;
		private int mVideoWidth;
		private int mVideoHeight;
		private int mVideoSarNum;
		private int mVideoSarDen;
		/**
		 * Duration in milliseconds cached once positive; -1 means unknown and is set by openVideo
		 * and whenever playback is not active.
		 */
		private long mDuration;
		/**
		 * Set by setVideoLayout to the video's own size, which onPrepared compares against.
		 */
		private int mSurfaceWidth;
		private int mSurfaceHeight;
		/**
		 * Pending seek in milliseconds, applied by onPrepared; 0 means none.
		 */
		private long mSeekWhenPrepared; 

		private int mCurrentState = STATE_IDLE;
		/**
		 * Where playback should end up; pausePlay and startPlay set it even before the player is
		 * ready, so onPrepared can honour it.
		 */
		private int mTargetState = STATE_IDLE;
		private Uri mUri = null;
		public static final int VIDEO_LAYOUT_ORIGIN = 0;
		public static final int VIDEO_LAYOUT_SCALE = 1;
		public static final int VIDEO_LAYOUT_STRETCH = 2;
		public static final int VIDEO_LAYOUT_ZOOM = 3;

		public static final int VIDEO_MODE_SINGLE = 0;
		public static final int VIDEO_MODE_DOUBLE = 1;
		public static final int VIDEO_MODE_SCALE = 2;
		public static final int VIDEO_MODE_PANO = 4;
		public static final int VIDEO_MODE_DISTORT = 8;

		private int mVideoLayout = VIDEO_LAYOUT_STRETCH;

		/**
		 * Holds where a stream ended early, in the player's units, so the next startPlay can seek
		 * back there.
		 */
		private PlayRecordState mRecordState=new PlayRecordState();
		private class PlayRecordState{
			private int recordPos=0;
			private int recordLen=0;
			private boolean seek=false;
			public PlayRecordState(){
				
			}
			public synchronized void setState(int pos,int len){
				// Only 0 < pos < len is kept; anything else clears both. For example (120, 600) is
				// stored and (600, 600) clears.
				if(pos>0&&len>0&&len>pos){
					recordPos=pos;
					recordLen=len;
				}else{
					recordPos=0;
					recordLen=0;
				}
			}
			public int getRecordPos(){
				return recordPos;
			}
			public int getRecordLen(){
				return recordLen;
			}
		}

	  protected void initVideo() {
		  mVideoWidth = 0;
		  mVideoHeight = 0;
		  mVideoSarNum = 0;
		  mVideoSarDen = 0;

		  mSeekWhenPrepared = 0;
		  mCurrentState = STATE_IDLE;
		  mTargetState = STATE_IDLE;

		  // Takes input focus for the view during construction.
		  requestFocus();
	  }

	  /**
	   * Returns the cached value once positive; outside a playback state it resets the cache and
	   * returns -1.
	   */
	  protected synchronized int getDuration() {
		  if (isInPlaybackState()) {
			  if (mDuration > 0) {
				  return (int) mDuration;
			  }
			  mDuration = mMediaPlayer.getDuration();
			  return (int) mDuration;
		  }
		  mDuration = -1;
		  return (int) mDuration;
	  }

	  /**
	   * Returns 0 outside a playback state instead of querying the player.
	   */
	  protected synchronized int getCurrentPosition() {
		  if (isInPlaybackState()) {
			  return (int) mMediaPlayer.getCurrentPosition();
		  }
		  return 0;
	  }

	  protected void openVideo(String path) {
		  // A stored mUri wins over path; only stopPlay clears it, which is why callers stop
		  // first.
		  if (mUri == null) {
			  if (path == null) {
				  return;
			  }
			Uri uri = Uri.parse(path);
			if (uri == null) {
				return;
			}
			mUri = uri;
		}

		  // Broadcasts the music service's pause command so other audio stops before video opens.
		  Intent i = new Intent("com.android.music.musicservicecommand");
		  i.putExtra("command", "pause");
		  mContext.sendBroadcast(i);

		  // Passing false keeps mTargetState, so a pause requested earlier survives the reopen.
		  release(false);
		  try {
			  mDuration = -1;
			  if (mDecodeType==VideoDecodeType.Decode_HardWare || mDecodeType==VideoDecodeType.Decode_SoftWare) {
				  boolean hard=mDecodeType==VideoDecodeType.Decode_HardWare?true:false;
				  IjkMediaPlayer ijkplayer=new IjkMediaPlayer();
				  ijkplayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"mediacodec",(hard?1:0));
				  ijkplayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
				  ijkplayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", 842225234L);
				  ijkplayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 12L);
				  // start-on-prepared 0 stops ijkplayer from starting on its own; onPrepared
				  // decides through startPlay.
				  ijkplayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0L);
				  ijkplayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
				  ijkplayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 10);
				  if(mUa!=null&&mUa.length()>0){
					  ijkplayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT,"user-agent","lgvr/android");
				  }
				  
				  mMediaPlayer =ijkplayer;
			  }else {
				mMediaPlayer = new AndroidMediaPlayer();
			  }

			  // Listeners are attached before prepareAsync so no callback is missed.
			  mMediaPlayer.setOnPreparedListener(mPreparedListener);
			  mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
			  mMediaPlayer.setOnCompletionListener(mCompletionListener);
			  mMediaPlayer.setOnErrorListener(mErrorListener);
			  mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
			  mMediaPlayer.setOnInfoListener(mInfoListener);
			  mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
			  mMediaPlayer.setDataSource(mUri.toString());
			  mMediaPlayer.setSurface(mTargetSurface);
			  mMediaPlayer.setScreenOnWhilePlaying(true);
			  mMediaPlayer.prepareAsync(mContext);

			  mCurrentState = STATE_PREPARING;
			  
		  } catch (Exception ex) {
			  // Any failure marks both states as errors and goes through mErrorListener, which
			  // reports PLAY_INF_ERROR; mMediaPlayer may still be null at that point.
			  Log.e(TAG, "Unable to open content: " + mUri, ex);
			  mCurrentState = STATE_ERROR;
			  mTargetState = STATE_ERROR;
			  mErrorListener.onError(mMediaPlayer, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			  return;
		  }
		  requestLayout();
		  invalidate();
	  }

	  IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
		  public void onPrepared(IMediaPlayer mp) {
			  mCurrentState = STATE_PREPARED;
			  // A pause asked for while preparing is kept; resumePlay starts the video then.
			  if (mTargetState != STATE_PAUSED) {
				  mTargetState = STATE_PLAYING;
			  }
			  
			  mVideoWidth = mp.getVideoWidth();
			  mVideoHeight = mp.getVideoHeight();

			  // Now that the state is PREPARED, seekTo reaches the player and clears the pending
			  // value; a notifyPlay seek of 90 s lands here as 90000 ms.
			  long seekToPosition =mSeekWhenPrepared;
			  if (seekToPosition != 0) {
				  seekTo(seekToPosition);
			  }
			  // With no video size, for example audio only, the start depends only on the target
			  // state.
			  if (mVideoWidth == 0 || mVideoHeight == 0) {
				  if (mTargetState == STATE_PLAYING) {
					  startPlay();
				  }
			  } else {
				  // setVideoLayout sets mSurfaceWidth and mSurfaceHeight to the video size, so the
				  // size test that follows holds and starting again depends on the target state.
				  setVideoLayout(mVideoLayout);
				  if (mSurfaceWidth == mVideoWidth && mSurfaceHeight == mVideoHeight && mTargetState == STATE_PLAYING) {
					  startPlay();
				  }
			  }
			  // Runs in every case, so native prepare follows the first frames even when playback
			  // waits.
			  preparePlayVideo();
		  }
	  };

	  /**
	   * For a 640x480 video in a 1920x1080 window: ORIGIN gives 640x480, SCALE fits to 1440x1080,
	   * ZOOM covers to 1920x1440, STRETCH fills 1920x1080. ORIGIN with a video larger than the
	   * window falls through to the SCALE rule.
	   */
	  protected void setVideoLayout(int layout) {
		  ViewGroup.LayoutParams lp = getLayoutParams();
		  Pair<Integer, Integer> res = LGVRUtil.getResolution(mContext);
		  int windowWidth = res.first, windowHeight = res.second;
		  float windowRatio = windowWidth / (float) windowHeight;
		  int sarNum = mVideoSarNum;
		  int sarDen = mVideoSarDen;

		  // With an unknown size only mVideoLayout is recorded, and the layout params are left
		  // alone.
		  if(mVideoHeight > 0 && mVideoWidth > 0) {
			  float videoRatio = (float) mVideoWidth / mVideoHeight;
			  if (sarNum > 0 && sarDen > 0) {
				  // Corrects for non-square pixels: 720x576 is 1.25, and a ratio of 16:15 makes it
				  // 1.333.
				  videoRatio = videoRatio * sarNum / sarDen;
			  }
			  mSurfaceHeight = mVideoHeight;
			  mSurfaceWidth = mVideoWidth;

			  if (VIDEO_LAYOUT_ORIGIN == layout && mSurfaceWidth < windowWidth && mSurfaceHeight < windowHeight) {
				  lp.width = (int) (mSurfaceHeight * videoRatio);
				  lp.height = mSurfaceHeight;
			  } else if (layout == VIDEO_LAYOUT_ZOOM) {
				  lp.width = windowRatio > videoRatio ? windowWidth : (int) (windowHeight * videoRatio);
				  lp.height = windowRatio < videoRatio ? windowHeight : (int) (windowWidth / videoRatio);
			  } else {
				  boolean full = layout == VIDEO_LAYOUT_STRETCH;
				  lp.width = (full || windowRatio < videoRatio) ? windowWidth : (int) (windowHeight * videoRatio);
				  lp.height = (full || windowRatio > videoRatio) ? windowHeight : (int) (windowWidth / videoRatio);
			  }
			  setLayoutParams(lp);
		  }
		  mVideoLayout = layout;
	  }

	  IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener =
		  new IMediaPlayer.OnVideoSizeChangedListener() {
			  public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
			}
		  };

	  private IMediaPlayer.OnCompletionListener mCompletionListener =
		  new IMediaPlayer.OnCompletionListener() {
			  public void onCompletion(IMediaPlayer mp,int pos,int len) {
				  // pos and len come from the player, and pos is later multiplied by 1000 as
				  // seconds. Ending before len-5 counts as an interruption: 120 of 600 is recorded
				  // and paused, while 598 of 600 counts as completed.
				  if(pos>0&&pos<len-5){
					  Log.i("HL", "pos:"+pos+";"+len);
					  mRecordState.setState(pos, len);
					  mCurrentState = STATE_PAUSED;
					  mTargetState = STATE_PAUSED;
					  nativeVideoPlayInfo(PLAY_INF_INTERRUPT, 0, 0);
				  }else {
					  mCurrentState = STATE_PLAYBACK_COMPLETED;
					  mTargetState = STATE_PLAYBACK_COMPLETED;
					  // Reports PLAY_INF_COMPLETED for a real end, which differs from the code
					  // sent for an interruption.
					  nativeVideoPlayInfo(PLAY_INF_COMPLETED, 0, 0);
				  }
		  }
	  };

	  private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
		  public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
			  // Both states become STATE_ERROR, so isInPlaybackState stays false until a new open.
			  mCurrentState = STATE_ERROR;
			  mTargetState = STATE_ERROR;
			  nativeVideoPlayInfo(PLAY_INF_ERROR, 0, 0);
			  return true;
		  }
	  };

	  private IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener =
		  new IMediaPlayer.OnBufferingUpdateListener() {
			  public void onBufferingUpdate(IMediaPlayer mp, int percent) {
		  }
	  };

	  private IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
		  public boolean onInfo(IMediaPlayer mp, int what, int extra) {
			  // Buffering is reported only while a player exists.
			  if(mMediaPlayer != null){
				  if(what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START){
					  // Buffering start and end are reported as PLAY_INF_BUFFER, with 1 and 0 as the
					  // second argument.
					  nativeVideoPlayInfo(PLAY_INF_BUFFER, 1, 0);
				  }
				  else if(what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END){
					  nativeVideoPlayInfo(PLAY_INF_BUFFER, 0, 0);
				  }							
			  }
			  return true;
		  }
	  };

	  private IMediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
		  public void onSeekComplete(IMediaPlayer mp) {
		  }
	  };

	  /**
	   * Takes milliseconds; before preparation the value is kept for onPrepared, and a later call
	   * overwrites an earlier one.
	   */
	  protected void seekTo(long msec) {
		  if (isInPlaybackState()) {
			  mMediaPlayer.seekTo(msec);
			  mSeekWhenPrepared = 0;
		  } else {
			  mSeekWhenPrepared = msec;
		  }
	  }
	  
		/**
		 * One Timer thread per player runs the progress task; task is kept so stopPlay can cancel
		 * it.
		 */
		Timer timer=new Timer();
		TimerTask task=null;
		/**
		 * Synchronized with getDuration and getCurrentPosition, which the timer thread calls.
		 */
		protected synchronized void stopPlay(){
			
			try{
				if(task!=null){
					task.cancel();
				}
			}catch(Exception ex){
				
			}
			task=null;
			if(mRecordState!=null){
				// Clearing the record means a later play starts fresh instead of returning to an
				// interrupted position.
				mRecordState.setState(0, 0);
			}

			// States and mUri are reset only when a player exists, so without one a previous mUri
			// survives.
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
				mCurrentState = STATE_IDLE;
				mTargetState = STATE_IDLE;
				mUri=null;
			}

			keepScreenOn(mContext, false);
			// Sends position 0 and duration 0 under the same code the timer uses for progress.
			nativeVideoPlayInfo(STATE_PLAYING,0,0);
		}

	  private void release(boolean cleartargetstate) {
		  if (mMediaPlayer != null) {
			  // reset before release; clearing the target is left to the caller.
			  mMediaPlayer.reset();
			  mMediaPlayer.release();
			  mMediaPlayer = null;
			  mCurrentState = STATE_IDLE;
			  if (cleartargetstate) {
				  mTargetState  = STATE_IDLE;
			  }
		  }
	  }
	  			
	 private PowerManager.WakeLock wakeLock=null;
	  public void keepScreenOn(Context context, boolean on) {
		  if (on) {
			  // Creates a fresh bright lock on each call with on=true; ON_AFTER_RELEASE keeps the
			  // screen lit briefly after release.
			  wakeLock=((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "==KeepScreenOn==");
			  wakeLock.acquire();
		  } else {
			  if (wakeLock != null) {
				  wakeLock.release();
				  wakeLock = null;
			  }
		  }
	  }
				
		protected void startPlay() {
			if (isInPlaybackState()){
				// An interrupted position is applied once, in seconds to milliseconds: 120 becomes
				// 120000, and the record is then cleared.
				int pos=mRecordState.getRecordPos();
				int len=mRecordState.getRecordLen();
				if(pos>0&&len>0){
					long msec=(pos*1000);
					seekTo(msec);
					Log.i("HL", "data================="+pos+":"+len);
					mRecordState.setState(0, 0);
				}
				
				if(timer!=null){
					if(task==null){
						// Every 600 ms reports position and duration in whole seconds, for example
						// 65400 ms as 65.
						task=new TimerTask(){          
				      public void run(){
				          int position=getCurrentPosition()/1000;
				          int duration =getDuration()/1000;
				          nativeVideoPlayInfo(STATE_PLAYING,position, duration);
				         }           
				     };     
				   }
				 timer.schedule(task,0,600);               
				}
				keepScreenOn(mContext, true);
				mMediaPlayer.start();
				mCurrentState = STATE_PLAYING;
			}
			// Set even when not yet ready, so onPrepared starts playback later.
			mTargetState = STATE_PLAYING;
		}

		protected void pausePlay(int type) {
			if (isInPlaybackState()) {
				mMediaPlayer.isPlaying();
				// 0 pauses the player and any other value suspends it.
				if(type==0)
					mMediaPlayer.pause();
				else
					mMediaPlayer.suspend();
				mCurrentState = STATE_PAUSED;
			}
			// Set even before preparation, so onPrepared will not start playback.
			mTargetState = STATE_PAUSED;
		}
		
		protected void resumePlay() {
			Log.i("HL", "resumePlay:"+mCurrentState+";"+mMediaPlayer);
			// A paused player is restarted, and one prepared while paused is started. After a real
			// completion the same uri is reopened from the start.
			if (mMediaPlayer!=null && mCurrentState == STATE_PAUSED) {
				mMediaPlayer.start();
				mTargetState = STATE_RESUME;
			}else if (mCurrentState == STATE_PREPARED) {
				startPlay();
			}else if (mCurrentState == STATE_PLAYBACK_COMPLETED) {				
					// The uri is saved before stopPlay clears mUri, then passed back as a string
					// that openVideo parses again.
					Uri uri=mUri;
					stopPlay();
					mSeekWhenPrepared = 0;
					openVideo(uri.toString());				
			}
			
		}

		/**
		 * True for prepared, playing, paused, completed and resume states with a live player.
		 */
		protected boolean isInPlaybackState() {
			return (mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
			&& mCurrentState != STATE_PREPARING);
		}

		private boolean isPlaying() {
			return isInPlaybackState() && mMediaPlayer.isPlaying();
		}
/*================================================================*/
	  private static final int PLAY_INF_ERROR = 1;
	  private static final int PLAY_INF_COMPLETED = 2;
	  private static final int PLAY_INF_SEEK = 3;
	  private static final int PLAY_INF_BUFFER = 4;
	  private static final int PLAY_INF_INTERRUPT = 5;
	  private static final int PLAY_INF_PAUSE = 6;
	  private static final int PLAY_INF_RESUME = 7;

	  //==========================================================================

		public static final int DP_MSG_STARTPLAY = 0x100;
		public static final int DP_MSG_SHOWTOAST = 0x101;
		public static final int DP_MSG_PLAYSTATE = 0x102;
		public static final int DP_MSG_BACK = 0x103;
		public static final int DP_MSG_SEEK = 0x104;
		public static final int DP_MSG_STOPPLAY = 0x105;
		
		static {        
			// Runs when the class is initialized, before any constructor calls native setup.
			IjkMediaPlayer.loadLibrary();
		}
		
		/**
		 * Class.toString prefixes the name with "class ".
		 */
		static String TAG = LGVRPlayer.class.toString();
		
	  /**
	   * Runnable on its own handler that retries every 100 ms until the surface is valid, then
	   * starts the renderer and native init.
	   */
	  private class RunManager implements Runnable {
		    private Handler m_handler=null;
		    private boolean m_isStart = false;
		    private int m_waitGetUrl = 0;
		    
		    public RunManager(){
		    	m_handler=new Handler();
		    }
		    public void run() {
		    	// With a surface ready after 250 ms, runs at 0, 100, 200 and 300 ms and proceeds
		    	// on the fourth.
		    	if(mSurfaceHolder==null||!mSurfaceHolder.getSurface().isValid()){
		    		m_handler.postDelayed(this, 100);
		    		return;
		    	}
		      mVrImp.start();
		      init(mVrArg._mode.getValue(),mVrArg._url,mVrArg._hot_url);
		    }

		    public boolean isStart() {
		      return m_isStart;
		    }

		    public synchronized int start() {
		      m_isStart = true;
		      int result=0;
		      m_waitGetUrl = 1;
		      while (m_waitGetUrl == 0) {
		        try {
		          Thread.sleep(100);
		        }
		        catch (InterruptedException e) {
		          e.printStackTrace();
		        }
		      }
		      if (m_waitGetUrl == 1) {
		        // Posted with no delay, so run executes on the handler's looper after the current
		        // message.
		        m_handler.postDelayed(this, 0);
		        result=0;
		      }else{
		    	  m_isStart=false;
		    	  result=-1;
		      }
		      return result;
		    }

		    public synchronized void stop() {
		      // Exceptions from stopping VR or removing callbacks are swallowed so uninit and
		      // unregistering still happen.
		      try{
		        mVrImp.stopDeepVR();
		        m_handler.removeCallbacks(this);
		       }catch (Exception ex){
		        }
		      m_isStart = false;
		      uninit();
		      stopWifiReceiver(mContext);
		    }
	  }
	  
	  public void setUserAgent(String ua){
		  // Affects only players opened afterwards.
		  mUa=ua;
	  }
	  
	  public void setCodecType(VideoDecodeType type){
		  // Read by openVideo, so it applies from the next opened video.
		  mDecodeType=type;
	  }

		private void preparePlayVideo() {
			// A new listener is registered on each preparation; each reported frame schedules
			// native prepare 200 ms later on the event handler's thread.
			mVrImp.registerFrameComming(new LGVR.OnFrameComingListener() {
				public void onFrameComming() {
					Runnable run=new Runnable() {
						@Override
						public void run() {
							prepare();
						}
					};
					mEventHandler.postDelayed(run, 200);
				}
			});
		}
}
