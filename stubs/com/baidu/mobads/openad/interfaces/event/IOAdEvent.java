// Stand-in for the Baidu ad SDK interface of the same name (the SDK is not served by any registry).
package com.baidu.mobads.openad.interfaces.event;

public interface IOAdEvent {

	int getCode();

	String getMessage();
}
