package com.branetec.lgvrtv.config;

import org.json.JSONObject;

/**
 * A missing key gives the fallback. Nested objects and arrays come back as JSON text, numbers as
 * their text.
 */
public class JsonTool {

	public static String fromJsonObjGetString(String key, JSONObject obj, String fallback) {
		return obj.optString(key, fallback);
	}

	public static String fromJsonObjGetString(String key, JSONObject obj) {
		return fromJsonObjGetString(key, obj, "");
	}

	public static int fromJsonObjGetInt(String key, JSONObject obj, int fallback) {
		return obj.optInt(key, fallback);
	}

	public static long fromJsonObjGetLong(String key, JSONObject obj, long fallback) {
		return obj.optLong(key, fallback);
	}
}
