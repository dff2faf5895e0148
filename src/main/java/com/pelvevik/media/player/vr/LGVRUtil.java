package com.pelvevik.media.player.vr;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Pair;

public class LGVRUtil {

	/** Width and height of the display in pixels. */
	public static Pair<Integer, Integer> getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Pair<Integer, Integer>(dm.widthPixels, dm.heightPixels);
	}
}
