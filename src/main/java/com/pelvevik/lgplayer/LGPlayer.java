/*
 * Wraps a native streaming player behind ILGPlayer and forwards playback, option and input calls
 * to native methods. The constructor gives the native side a weak reference to this player and
 * registers a surface callback. prepare() must then create the native handle, because start()
 * refuses while that handle is 0. start() does not call native start directly: it schedules
 * DelayStart, which waits for a valid surface. Native events come back through postEvent, are
 * queued on EventHandler's looper, and are passed to the notify callbacks there.
 */
package com.pelvevik.lgplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.pelvevik.media.player.IjkMediaPlayer;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LGPlayer extends ILGPlayer{
	//! pull identity
	public static final String OPT_PLAY_OVER_TCP = "rtsp_over_tcp";
	public static final String OPT_CONTROL_OVER_TCP = "control_over_tcp";
	
	//! media code identify
	public static final String OPT_MEDIACODEC = "decode_video_hw";
	
	//! token identify
	public static final String OPT_TOKEN_CHECK = "auth";
	public static final String OPT_TOKEN_USER = "user";
	public static final String OPT_TOKEN_PASS = "pass";
	
	//! beat check timer identify
	public static final String OPT_LIVECHECK_TIMER = "live_check_timer";
	
	//! port control
	public static final String OPT_PORT_CONTORL = "port_ctrl";

	/**
	 * Event codes that native code passes to postEvent; EventHandler maps each one to a notify
	 * callback and passes arg1 and arg2 through unchanged.
	 */
	public static final int LG_CTRL_STATE = 12;
	public static final int LG_PLAY_STATE = 13;
	public static final int LG_VIDEO_SIZE = 14;
	
	/**
	 * Native handle returned by _init; 0 means not prepared or already released.
	 */
	private long ptr;
	/**
	 * Set in surfaceChanged and cleared in surfaceDestroyed; DelayStart reads it to decide whether
	 * playback can start.
	 */
	private SurfaceHolder mSurfaceHolder = null;
	private DelayStart mDelayStart = new DelayStart();
	private Context ctx = null;
	private EventHandler mEventHandler = null;
	
	// Polls until the surface is valid, then starts native playback
	private class DelayStart implements Runnable
	{
		private String m_url = null;
		private Handler m_handler = null;
		public DelayStart()
		{
			// A no-argument Handler binds to the looper of the thread that builds this player, so
			// polling runs on that thread, and that thread must have a looper.
			m_handler = new Handler();
		}
		@Override
		public void run()
		{
			Surface s= null;
			if( mSurfaceHolder != null )
			{
				s = mSurfaceHolder.getSurface();
			}
			if(  s != null && s.isValid() )
			{
				_start(m_url);
			}else
			{
				// Retries every 100 ms without limit until a valid surface appears or stop()
				// removes this callback.
				m_handler.postDelayed(this, 100);
			}
			
		}
		public int start ( String url )
		{
			// Drops any poll still pending, so only the most recent url is started.
			stop();
			
			m_url = url;
			
			// Even with no delay the run is queued rather than run now, so the returned 0 only
			// means the start was scheduled.
			m_handler.postDelayed(this, 0 );
			
			return 0;
			
		}
		public void stop ()
		{
			try{
				m_handler.removeCallbacks(this);
				
				
			}catch( Exception e)
			{
				
			}
				
		}
	};
    static {
    	IjkMediaPlayer.loadLibrary();
    }

    public LGPlayer( Context ctx_ )
    {
    	super(ctx_);
    	ctx = ctx_;
    	  /*
         * Native setup requires a weak reference to our object.
         */
    	_setup(new WeakReference<LGPlayer>(this));
    	 
    	// Events go to the calling thread's looper if it has one, otherwise to the main looper.
    	Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
        	mEventHandler = new EventHandler(this, looper);
        } else {
        	mEventHandler = null;
        }
        getHolder().addCallback(mSHCallback);
        
    }
    SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback()
	{

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) 
		{
			LGUtil.L( "LGPlayer SurfaceChanged:"+format+":"+width);
			// The surface goes to native code on every format or size change, and only then is the
			// holder stored, so DelayStart sees the holder after native code already has that
			// surface.
			if( holder != null && holder.getSurface().isValid() )
			{
				_setsurface(holder.getSurface());
			}
			
			mSurfaceHolder = holder;
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder)
		{
			LGUtil.L( "LGPlayer SurfaceCreate" );
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder)
		{
			
			LGUtil.L( "LGPlayer Destroy" );
			// Losing the surface stops playback and cancels any pending poll; clearing the holder
			// makes later polls wait for a new surface.
			stop();
			mSurfaceHolder = null;
		}
		
	};
    
    // Event消息
    private static class EventHandler extends Handler
    {
    	private final WeakReference<LGPlayer> mWeakPlayer; 
    	public EventHandler(LGPlayer mp, Looper looper) 
    	{
    		super(looper);
    		mWeakPlayer = new WeakReference<LGPlayer>(mp);
    	}
    	@Override
    	public void handleMessage(Message msg) 
    	{
    		LGPlayer player = mWeakPlayer.get();
    		// The player may already have been collected; messages still queued for it are
    		// dropped.
    		if( player == null )
    		{
    			LGUtil.L("LGPlayer went away with unhandled events");
                return;
    		}
    		// Codes other than the three listed are ignored.
    		switch( msg.what )
    		{
    		case LG_CTRL_STATE:
    			{
    				player.notifyOnControl( msg.arg1, msg.arg2);
    			}
    			break;
    		case LG_PLAY_STATE:
    			{
    				player.notifyOnPlay( msg.arg1, msg.arg2);
    			}
    			break;
    		case LG_VIDEO_SIZE:
    			{
    				player.notifyVideoSize(msg.arg1, msg.arg2);
    			}
    			break;
    		}
    		
    	}
    	
    }
    // native 消息
    private static void postEvent(Object lgplayer_ref, int what,
            int arg1, int arg2) 
    {
        // Entry point for native events, which are only queued here so that the notify callbacks
        // run on EventHandler's looper thread. Events are dropped if the reference is null, has
        // been cleared, or no handler exists.
        if (lgplayer_ref == null) {
            return;
        }

        LGPlayer player = (LGPlayer) ((WeakReference) lgplayer_ref).get();
        if (player == null)
        {
        	return;
        }
        
        if( player.mEventHandler != null )
        {
        	Message m = player.mEventHandler.obtainMessage(what, arg1, arg2);
        	player.mEventHandler.sendMessage(m);
        }

    }
    @Override
    public int prepare()
    {
    	ptr = _init(ctx);
    	// A null native handle is reported as -1; otherwise the result is 0.
    	return ptr == 0 ? -1:0;
    }
    
    @Override
    public int release()
    {
    	_deinit(ptr);
    	// Zeroing the handle makes any later start() return -1 until prepare() runs again.
    	ptr = 0;
    	return 0;
    }
    @Override
    public int start(String url)
    {
    	// Shares the lock with stop(), so a start and a stop cannot interleave their scheduling.
    	synchronized(this)
    	{
    		if( ptr == 0 )
    		{
    			return -1;
    		}
    		
    		return mDelayStart.start(url);
    	}
    	
    }
    @Override
    public int start(String url, int nImageLevel)
    {
    	HashMap<String,String> m = new HashMap<String,String>();
    	// For example, level 3 produces the option playarg = "imagelevel#3".
    	m.put("imagelevel",""+nImageLevel);
    	return start(url, m);
    }
    @Override
    public int start(String url, Map<String,String> m )
    {
    	if( m != null )
    	{
    		String strExtra = "";
    		boolean bHasExtra = false;
    		Iterator<Map.Entry<String,String>> i = m.entrySet().iterator();
    		while( i.hasNext() )
    		{
    			Map.Entry<String,String> e = i.next();
    			String key = e.getKey();
    			String v = e.getValue();
    			// Each key and value are joined by "#" and the pairs are appended with no
    			// separator, in map iteration order; {a=1, b=2} could give "a#1b#2".
    			strExtra = strExtra + key + "#"+v;
    			bHasExtra = true;
    		}
    		// A null or empty map sets no playarg at all.
    		if( bHasExtra )
    		{
    			setopt("playarg", strExtra);
    		}
    		
    	}
    	
    	return start(url);
    }
    @Override
    public int stop()
    {
    	synchronized( this )
    	{
    		// Drop the pending poll before stopping native playback, so nothing restarts
    		// afterward. The holder stays for a later start on the same surface.
    		mDelayStart.stop();
    		return _stop();
    	}
    	
    }
    @Override
    public int deinit(long ptr_)
    {
    	// Uses the handle that is passed in and leaves the ptr field unchanged.
    	return _deinit(ptr_);
    }
    @Override
    public int setopt(String name, String val)
    {
    	return _setopt( name, val );
    }
    
    @Override
    public int setoptInt(String name, int val)
    {
    	return _setoptInt( name, val );
    }
    
    @Override
    public int sendCmd(int cmd, int val)
    {
    	return this._sendCmd(cmd, val);
    }
    
    @Override
    public int keydown( int mask )
    {
    	return _keydown(mask);
    }
    
    @Override
    public int keyup( int mask )
    {
    	return _keyup(mask);
    }
    
    /**
     * This method and the input methods that follow pass their arguments unchanged to native code
     * and return its result.
     */
    @Override
    public int pointsEvent(int state, int count,int[] x,int[] y,float fWidth, float fHeight)
    {
    	return _pointsEvent( state,  count,x,y, fWidth, fHeight);
    }
    
    @Override
    public int mouseKey(boolean bPush, int button, float x, float y, float fWith, float fHeight)
    {
    	return _mouseKey(bPush, button , x, y, fWith, fHeight);
    }
    
    @Override
    public int mouseMotion(float x, float y, float fWidth, float fHeight)
    {
    	return _mouseMotion(x, y, fWidth, fHeight);
    }
    
    @Override
    public int mouseMotionEx(int x, int y)
    {
    	return _mouseMotionEx(x, y);
    }
    
    @Override
    public int keyEvent(
        boolean bPress, 
        int scanCode, 
        int sym, 
        int mod, 
        int unicode)
    {
    	return _keyEvent( bPress, scanCode, sym, mod, unicode);
    	
    }
    
    @Override
    public int setImageClarity(int clarity)
    {
    	return this._setClarity(clarity);
    }
    
    /**
     * Static, so it can be called without creating or preparing a player.
     */
    public static native int _decodeTest(String url, int imagelevel);
    private native int _sendCmd(int cmd, int val);
    
    private native int _pointsEvent(int state, int count,int[] x,int[] y,float fWidth, float fHeight);
    
    private native int _mouseKey(boolean bPush, int button, float x, float y, float fWith, float fHeight);
    private native int _mouseMotion(float x, float y, float fWidth, float fHeight);
    private native int _mouseMotionEx(int x, int y);
    private native int _keyEvent(
    		boolean bPress, 
    		int scanCode, 
    		int sym, 
    		int mod, 
    		int unicode);
    
    /**
     * Receives the Context that prepare() passes in.
     */
    private native long _init(Object instance);
    private native int _start(String url);
    private native int _stop();
    private native int _deinit(long ptr);
    private native int _setopt(String name, String val);
    private native int _setoptInt(String name, int val);
    /**
     * Called from surfaceChanged whenever a valid surface is available.
     */
    private native int _setsurface(Surface surface);
    private native int _keydown(int mask);
    private native int _keyup(int mask);
    private native void _setup( Object wthiz);
    private native int _setClarity(int clarity);
}
