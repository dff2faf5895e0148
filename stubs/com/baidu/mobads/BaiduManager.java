// Stand-in for the Baidu ad SDK class of the same name (the SDK is not served by any registry).
// There is no ad service behind it, so there is nothing to set up.
package com.baidu.mobads;

import android.content.Context;

public class BaiduManager {

	public static void init(Context context) {
	}
}
