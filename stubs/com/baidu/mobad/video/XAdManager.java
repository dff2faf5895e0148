// Stand-in for the Baidu ad SDK class of the same name (the SDK is not served by any registry).
// No ad service is behind it: every pre-roll request completes with no slot filled. The
// EVENT_REQUEST_COMPLETE listener is posted to the main looper after submitRequest returns; with
// getSlotById giving null, the caller then starts the main video.
package com.baidu.mobad.video;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.baidu.mobads.interfaces.IXAdConstants4PDK;
import com.baidu.mobads.interfaces.IXAdContext;
import com.baidu.mobads.interfaces.IXAdManager;
import com.baidu.mobads.interfaces.IXAdProd;
import com.baidu.mobads.openad.interfaces.event.IOAdEvent;
import com.baidu.mobads.openad.interfaces.event.IOAdEventListener;

public class XAdManager implements IXAdManager {
	private static XAdManager instance;

	public static synchronized IXAdManager getInstance(Context context) {
		if (instance == null) {
			instance = new XAdManager();
		}
		return instance;
	}

	@Override
	public IXAdContext newAdContext() {
		return new AdContext();
	}

	private static class AdContext implements IXAdContext {
		private final Map<String, IOAdEventListener> listeners = new HashMap<String, IOAdEventListener>();

		@Override
		public void setActivity(Activity activity) {
		}

		@Override
		public void setVideoDisplayBase(RelativeLayout base) {
		}

		@Override
		public void setVideoDisplayBaseWidth(int width) {
		}

		@Override
		public void setVideoDisplayBaseHeight(int height) {
		}

		@Override
		public void setAdServerRequestingTimeout(int ms) {
		}

		@Override
		public void setAdCreativeLoadingTimeout(int ms) {
		}

		@Override
		public void newPrerollAdSlot(String slotId, int duration, int count) {
		}

		@Override
		public void addEventListener(String eventType, IOAdEventListener listener) {
			listeners.put(eventType, listener);
		}

		@Override
		public void submitRequest() {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					IOAdEventListener listener = listeners.get("EVENT_REQUEST_COMPLETE");
					if (listener != null) {
						listener.run(new IOAdEvent() {
							@Override
							public int getCode() {
								return 0;
							}

							@Override
							public String getMessage() {
								return "no ad filled";
							}
						});
					}
				}
			});
		}

		@Override
		public IXAdProd getSlotById(String slotId) {
			return null;
		}

		@Override
		public void setContentVideoState(IXAdConstants4PDK.VideoState state) {
		}

		@Override
		public void setActivityState(IXAdConstants4PDK.ActivityState state) {
		}
	}
}
