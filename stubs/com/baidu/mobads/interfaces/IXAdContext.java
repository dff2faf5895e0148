// Stand-in for the Baidu ad SDK interface of the same name (the SDK is not served by any registry).
package com.baidu.mobads.interfaces;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.baidu.mobads.openad.interfaces.event.IOAdEventListener;

public interface IXAdContext {

	void setActivity(Activity activity);

	void setVideoDisplayBase(RelativeLayout base);

	void setVideoDisplayBaseWidth(int width);

	void setVideoDisplayBaseHeight(int height);

	void setAdServerRequestingTimeout(int ms);

	void setAdCreativeLoadingTimeout(int ms);

	void newPrerollAdSlot(String slotId, int duration, int count);

	void addEventListener(String eventType, IOAdEventListener listener);

	void submitRequest();

	IXAdProd getSlotById(String slotId);

	void setContentVideoState(IXAdConstants4PDK.VideoState state);

	void setActivityState(IXAdConstants4PDK.ActivityState state);
}
