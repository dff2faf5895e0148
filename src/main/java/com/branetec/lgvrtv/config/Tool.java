/*
 * Static helpers for network state, pixel sizes, bitmap sampling, package versions, signed request
 * parameters and plain HTTP calls. The two parameter helpers copy the map into a TreeMap, so the
 * query string and its MD5 signature follow the same key order. The HTTP helpers block until the
 * response starts and hand the caller the response stream, which InputStreamToString can read into
 * text; on Android they must run off the main thread.
 */
package com.branetec.lgvrtv.config;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class Tool {
	/** getNetWorkType values */
	private static final int NETWORK_NONE = 0;
	private static final int NETWORK_WIFI = 1;
	private static final int NETWORK_MOBILE = 2;
	private static final int NETWORK_ETHERNET = 3;

	/**
	 * Connect and read timeout for both HTTP helpers, in milliseconds.
	 */
	private static final int TIMEOUT = 15 * 1000;

	public static int convertDpToPx(Context context, int dp) {
		// Adding 0.5 before the int cast rounds to nearest: 10 dp at density 1.5 gives 15.5, which
		// becomes 15; at density 1.33 it gives 13.8, which becomes 13.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 0 no network, 1 wifi, 2 mobile data, 3 ethernet (other kinds count as 0).
	 */
	public static int getNetWorkType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// An active network that is not connected counts as none.
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return NETWORK_WIFI;
		case ConnectivityManager.TYPE_MOBILE:
			return NETWORK_MOBILE;
		case ConnectivityManager.TYPE_ETHERNET:
			return NETWORK_ETHERNET;
		default:
			return NETWORK_NONE;
		}
	}

	public static int getApplicationVersionCode(Context context, String packageName) throws Exception {
		// Throws NameNotFoundException when no package of that name is installed.
		return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
	}

	/**
	 * The larger of the rounded width and height ratios, 1 when the image already fits.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Example: a 4000x3000 image for 1000x1000 gives max(4, 3) = 4; a 1500x800 image gives
		// max(round(1.5) = 2, round(0.8) = 1) = 2.
		if (options.outWidth > reqWidth || options.outHeight > reqHeight) {
			inSampleSize = Math.max(Math.round(options.outWidth * 1.0f / reqWidth),
					Math.round(options.outHeight * 1.0f / reqHeight));
		}
		return inSampleSize;
	}

	public static boolean activityIsFinish(Activity activity) {
		return activity.isFinishing();
	}

	/**
	 * k1=v1&k2=v2 in key order, values URL-encoded in the given charset (UTF-8 when null).
	 */
	public static String getMapParamsString(Map<String, String> params, String charset) throws Exception {
		StringBuilder sb = new StringBuilder();
		// The sorted copy makes the same map always give the same string: {b=2, a=x y} gives
		// a=x+y&b=2 in UTF-8. A null key or value throws NullPointerException.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=')
					.append(URLEncoder.encode(entry.getValue(), charset == null ? "UTF-8" : charset));
		}
		return sb.toString();
	}

	/**
	 * MD5 of the values in key order joined by the separator, with the key appended last:
	 * v1#v2#...#key.
	 */
	public static String getParamsMD5String(Map<String, String> params, String key, String separator) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Values are hashed raw and the keys are left out. Example: {b=2, a=1}, key K and
		// separator # hash the text 1#2#K.
		for (String value : new TreeMap<String, String>(params).values()) {
			sb.append(value).append(separator);
		}
		sb.append(key);
		return getMD5(sb.toString());
	}

	/** Lower-case hex MD5 of the UTF-8 bytes. */
	public static String getMD5(String str) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// The mask gives an int from 0 to 255, printed as exactly two hex digits: 5 gives 05
			// and -1 gives ff.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public static InputStream getInputStreamByPost(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		// The body must be written before getInputStream, which completes the request and throws
		// IOException for an HTTP error status.
		OutputStream out = conn.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		// The caller owns the returned stream and has to close it; InputStreamToString does so.
		return conn.getInputStream();
	}

	public static InputStream getInputStreamByGet(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		// With no method set, the request is a GET, sent when getInputStream is called.
		return conn.getInputStream();
	}

	/** Reads the stream to its end as UTF-8 and closes it. */
	public static String InputStreamToString(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		// Decoding only after the whole body is buffered keeps a multibyte character that is split
		// across two reads whole.
		return out.toString("UTF-8");
	}

	public static String fromJsonObjGetString(String key, JSONObject obj) {
		// As in JsonTool, a missing key gives an empty string.
		return JsonTool.fromJsonObjGetString(key, obj, "");
	}

	public static String UTFDecode(String str) throws Exception {
		// Turns %XX escapes back into UTF-8 characters and + into spaces; a malformed escape
		// throws IllegalArgumentException.
		return URLDecoder.decode(str, "UTF-8");
	}
}
