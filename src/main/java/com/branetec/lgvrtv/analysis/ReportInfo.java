/*
 * Collects reported key/value pairs in one shared instance: each addInfo stores the pair,
 * replacing any earlier value for that key, and logs it through DebugUtils.
 */
package com.branetec.lgvrtv.analysis;

import com.branetec.lgvrtv.config.DebugUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the last value reported under each key; nothing sends them anywhere.
 */
public class ReportInfo {
	private static final String TAG = ReportInfo.class.getName();
	private static ReportInfo instance = null;
	private final Map<String, String> infos = new HashMap<String, String>();

	private ReportInfo() {
	}

	public static ReportInfo getInstance() {
		// Made on the first call; every later call returns the same object and so the same map.
		if (instance == null) {
			instance = new ReportInfo();
		}
		return instance;
	}

	public void addInfo(String key, String value) {
		infos.put(key, value);
		DebugUtils.printInfo(TAG, "addInfo " + key + "=" + value);
	}
}
