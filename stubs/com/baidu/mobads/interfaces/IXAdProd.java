// Stand-in for the Baidu ad SDK interface of the same name (the SDK is not served by any registry).
// An ad slot; the stand-in never fills one, so nothing implements it.
package com.baidu.mobads.interfaces;

public interface IXAdProd {

	IXAdConstants4PDK.SlotState getSlotState();

	void start();

	void stop();

	int getDuration();

	int getPlayheadTime();
}
