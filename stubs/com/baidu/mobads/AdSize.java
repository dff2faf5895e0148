// Stand-in for the Baidu ad SDK class of the same name (the SDK is not served by any registry).
// Only the member the app calls.
package com.baidu.mobads;

public enum AdSize {
	InterstitialForVideoPausePlay
}
