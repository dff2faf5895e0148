/*
 * Decodes compressed video with an Android MediaCodec straight onto a Surface. Calls must follow
 * the order init, optional setExtra, start, any number of write, then stop. init builds the format
 * and setExtra adds buffers to it; start creates and configures the decoder and launches a render
 * thread. write feeds input buffers from the caller's thread, and stop ends the render thread
 * before releasing the decoder. The render thread drains output and shows only the newest ready
 * frame, trading smoothness for latency.
 */
package com.pelvevik.lgplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import java.nio.ByteBuffer;

public class LGMediaCodec {
	
    private MediaFormat media_fmt = null;
    private MediaCodec media_codec   = null;
	private Surface    m_surface = null;
	private Context                 context = null;
    private ByteBuffer[]      inputVBuffers = null;
    private Thread	   renderThread = null;
    private boolean    renderStart = false;
    private boolean    quitVideoRenderer;
    private boolean    bNeedReconfigDecoder = false;
    private WindowManager	windowMgr = null;
    /**
     * Screen size is read once in the constructor; both values stay 0 if no window manager is
     * available.
     */
    private int     winX = 0;
    private int     winY = 0;

	public LGMediaCodec(Context  ctx){
	    context = ctx;
	    renderThread = null;
        bNeedReconfigDecoder = false;
        renderStart = false;
        windowMgr = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        if(windowMgr != null){
            DisplayMetrics dm = new DisplayMetrics();  
            windowMgr.getDefaultDisplay().getMetrics(dm);
            winX = dm.widthPixels;
            winY = dm.heightPixels;
        }
    }

    @SuppressLint("NewApi")
    public int init(String media_m, int media_w, int media_h){
        media_fmt = MediaFormat.createVideoFormat(media_m,
                                                  media_w,
                                                  media_h);
        if(media_fmt == null)
            LGUtil.L("create video mediaformat failed.");
        else
            LGUtil.L("create video mediaformat success ["+media_m+"@"+Integer.toString(media_w)+"x"+Integer.toString(media_h)+"]");
        if(media_fmt != null){
            // The screen's pixel count is used as the input size bound, e.g. 1920x1080 gives
            // 2073600 bytes; it is 0 if the screen size was not read.
            int DESIRED_MAX_PIXEL_VALUES = winX*winY;
            media_fmt.setInteger("max-input-size", DESIRED_MAX_PIXEL_VALUES);
        }
        // Returns 0 on success, or -1 if no format was made.
        return media_fmt != null ? 0 : (-1);
    }

    @SuppressLint("NewApi")
    private int stopRender(){
        // Set before the interrupt so the loop also exits between its 100 ms waits. The join
        // ensures no thread touches media_codec once this returns, which stop relies on.
        quitVideoRenderer = true;
        if(renderThread != null){
            if(renderThread.isAlive()){
            	renderThread.interrupt();
				try{
					renderThread.join();
					}catch(Exception e)
					{e.printStackTrace();}     
            }
            renderThread = null;
        }
        return 0;
    }
    
    @SuppressLint("NewApi")
    private void renderLoop(){
        MediaCodec.BufferInfo bufinfo = new MediaCodec.BufferInfo();
        long startTime = System.currentTimeMillis();
        long curTime;
        long durTime;
        while(!Thread.interrupted() && (!quitVideoRenderer)){
        	try{
                int res;
			    // The timeout is in microseconds, so this waits 100 ms.
			    res = media_codec.dequeueOutputBuffer(bufinfo, 100*1000);
                if(res >= 0){
                    // drain pending output and render only the newest frame
                    int outputBufIndex = res;
                    // Each newer ready buffer replaces the held one, which is released unrendered;
                    // the last is released with render set to true. Example: with frames A, B and
                    // C ready, A and B are dropped and C is shown.
                    while(true){
                        res = media_codec.dequeueOutputBuffer(bufinfo, 0);
                        if(res >= 0){
                            media_codec.releaseOutputBuffer(outputBufIndex, false);
                            outputBufIndex = res;
                        }else{
                            media_codec.releaseOutputBuffer(outputBufIndex, true);
                            break;
                        }
                    }
                }else{
                    // Negative results are status codes, not indices; none needs handling beyond
                    // logging a format change.
                    switch(res){
                        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                            break;
                        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                            LGUtil.L("output Format: " + media_codec.getOutputFormat());
                            break;
                        case MediaCodec.INFO_TRY_AGAIN_LATER:
                        	break;
                        default:
                        	break;
                    }
                }
		}catch(Exception e){
		    // startTime resets on every exception, so one is logged only if more than 3 seconds
		    // have passed since the previous exception or since the loop began.
		    curTime = System.currentTimeMillis();
		    durTime = curTime-startTime;
		    startTime = curTime;
		    if(durTime > 3000){
		        LGUtil.L("render err: "+e.toString());
		    }
    	}
        }// while end ->
    }

    private int startRender(){
        // Stops any earlier thread first so that only one render loop drains the decoder; this
        // leaves renderThread null.
        stopRender();
        if(renderThread == null){
            quitVideoRenderer = false;
            renderThread = new Thread(new Runnable() {
                                          @Override
                                          @SuppressLint("NewApi")
                                          public void run() {
                                              renderLoop();
                                          }
                                      });
            LGUtil.L("==========startRender=========");
            renderThread.start();
            renderStart = true;
        }
        return 0;
    }

    public int setSurface(Surface surface){
        return 0;
    }
    
    @SuppressLint("NewApi")
	public int start(Surface surface){
    	int res = -1;
        if(media_fmt != null){
            m_surface = surface;
            try{
            	media_codec = MediaCodec.createDecoderByType(media_fmt.getString(MediaFormat.KEY_MIME));
        	}catch (Exception e1){
        		LGUtil.L("create video decoder err:" +e1.toString());
        		e1.printStackTrace();
        	}
            if(media_codec == null)
                LGUtil.L("video decoder created failed!!!");
            else{
				try{
					media_codec.configure(media_fmt, surface, null, 0);
				}catch (Exception e){
					LGUtil.L("vdecoder.configure: " +e.toString());
					media_codec.release();
					media_codec = null;
					return res;
				}
                media_codec.start();
                // Array indexed by the indices dequeueInputBuffer returns, used by write.
                inputVBuffers = media_codec.getInputBuffers();
                LGUtil.L("video decoder start:"+inputVBuffers+":"+surface);
                res = startRender();
            }
        }
        return res;
    }
    
    @SuppressLint("NewApi")
    public int stop(){
    	LGUtil.L("==========stopRender=========");
    	stopRender();    	
	    try{
	    	media_codec.stop();
	    	}catch (Exception e){}
	    try{
	    	media_codec.release();
	    	}catch (Exception e){}
		media_codec = null;
	    LGUtil.L("==========stopRender end=========");
	    return 0;
    }
    
    @SuppressLint("NewApi")
	public int setExtra(String name, byte[] bytes, int len){
        if(media_fmt != null){
        	ByteBuffer bb = ByteBuffer.wrap(bytes, 0, len);
        	media_fmt.setByteBuffer(name, bb);
        	LGUtil.L("setExtra: name="+name+"; size="+Integer.toString(len));
        }
        return 0;
    }
    
    @SuppressLint("NewApi")
    public int write(byte[] videoData, int videoSize, long presentationTimeUs, boolean isMarker, int rotate){
        int returnVal = 0;
        int inputBufIndex = 0;
		try{
            //getting an input buffer
			inputBufIndex = media_codec.dequeueInputBuffer(1000000);
			if(inputBufIndex >= 0){
				ByteBuffer bufA = inputVBuffers[inputBufIndex];
				// clear resets the position to 0; a videoSize beyond the buffer's capacity makes
				// put throw, and the exception is logged with the frame dropped.
				bufA.clear();
				bufA.put(videoData, 0, videoSize);
				media_codec.queueInputBuffer(inputBufIndex,0,videoSize,0,0);
			}
		}catch(Exception e){
			LGUtil.L("write err:" +e.toString()+";"+videoSize+";"+inputBufIndex);
			e.printStackTrace();
		}
        return returnVal;
    }
}
