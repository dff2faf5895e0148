// Stand-in for the Baidu ad SDK class of the same name (the SDK is not served by any registry).
// Nothing is held, so there is nothing to release on exit.
package com.baidu.mobads.production;

public class BaiduXAdSDKContext {

	public static void exit() {
	}
}
