// Stand-in for the YunFan P2P SDK class of the same name (the SDK is not served by any registry).
// No P2P network is behind it: init succeeds, and a task's proxy address is the address it was
// given, so the player fetches the video directly. 0 is success for every call.
package com.yunfan.net;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

public class Yfnet {

	public Yfnet() {
	}

	public int JInit(String workDir, String logDir, String appKey, IYfCallBack callBack) {
		new File(workDir).mkdirs();
		new File(logDir).mkdirs();
		return 0;
	}

	/** outHash[0] gets the MD5 of the url (hex), outProxyUrl[0] the url itself. */
	public int JCreateTask(String url, String[] outHash, String[] outProxyUrl) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			outHash[0] = String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			e.printStackTrace();
		}
		outProxyUrl[0] = url;
		return 0;
	}

	public int JSetPlayingStatus(String hash, boolean playing) {
		return 0;
	}

	public int JRunTask(String hash) {
		return 0;
	}

	public int JPauseTask(String hash) {
		return 0;
	}

	public int JClear() {
		return 0;
	}
}
