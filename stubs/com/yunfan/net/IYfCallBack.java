// Stand-in for the YunFan P2P SDK interface of the same name (the SDK is not served by any registry).
package com.yunfan.net;

public interface IYfCallBack {

	void CallBack(int what, String value);
}
