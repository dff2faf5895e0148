// Stand-in for the Baidu ad SDK class of the same name (the SDK is not served by any registry).
// No ad service is behind it: no ad is ever filled. A load never calls the listener back, because
// the callers reload from onAdFailed and a failure callback on every load would loop.
package com.baidu.mobads;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

public class InterstitialAd {
	private InterstitialAdListener listener;

	public InterstitialAd(Context context, AdSize size, String placeId) {
	}

	public void setListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public boolean isAdReady() {
		return false;
	}

	public void loadAdForVideoApp(int width, int height) {
	}

	/** Nothing is shown: there is never a loaded ad. */
	public void showAdInParentForVideoApp(Activity activity, RelativeLayout parent) {
	}

	public void destroy() {
		listener = null;
	}
}
