// Stand-in for the Baidu ad SDK interface of the same name (the SDK is not served by any registry).
package com.baidu.mobads.interfaces;

public interface IXAdManager {

	IXAdContext newAdContext();
}
