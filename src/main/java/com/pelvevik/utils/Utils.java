/*
 * Holds process-wide static state: a Context saved by Init, which the screen-metric getters read,
 * and decoder-test values stored through setters. Init must run before getScreenDensity,
 * getDevWidth or getDevHeight, or those calls dereference a null mContext. Hardware decode support
 * is checked live on each call by scanning MediaCodecList for a decoder of H.264 (video/avc) or
 * AAC (audio/mp4a-latm) whose name is not a platform software codec. The class also copies an
 * asset into the files directory and interrupts threads.
 */
package com.pelvevik.utils;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.util.Log;

import com.branetec.lgvrtv.config.AssetFileManager;

import java.io.File;

public class Utils {
	private static final String TAG = Utils.class.getName();
	/** The Application, set once at startup for the getters that take no context. */
	private static Context mContext;

	/** Decoder test results (DecodeTest). */
	private static boolean supportVideoHardDecode = false;
	private static boolean supportAudioHardDecode = false;
	private static int fitWid = 0;
	private static int fitHei = 0;
	private static int fitFrames = 0;

	public static void Init(Context context) {
		mContext = context;
	}

	public static void Log(String msg) {
		Log.i(TAG, msg);
	}

	public static float getScreenDensity() {
		return mContext.getResources().getDisplayMetrics().density;
	}

	public static int getDevWidth() {
		return mContext.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDevHeight() {
		return mContext.getResources().getDisplayMetrics().heightPixels;
	}

	public static boolean isSupprotVideoHardDecode() {
		return hasHardDecoder("video/avc");
	}

	public static boolean isSupprotAudioHardDecode() {
		return hasHardDecoder("audio/mp4a-latm");
	}

	/**
	 * A decoder for the type that is not one of the platform's software codecs (OMX.google.*,
	 * c2.android.*).
	 */
	private static boolean hasHardDecoder(String mimeType) {
		// Walks every codec on each call and returns on the first match, so the answer is false
		// when the list is empty or holds only encoders and software decoders.
		for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
			MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
			// Encoders are skipped, and so is any name with either prefix, so only decoders
			// outside those two families can make the result true.
			if (info.isEncoder() || info.getName().startsWith("OMX.google.") || info.getName().startsWith("c2.android.")) {
				continue;
			}
			for (String type : info.getSupportedTypes()) {
				// MIME types are compared without case, so a codec reporting "VIDEO/AVC" still
				// matches.
				if (type.equalsIgnoreCase(mimeType)) {
					return true;
				}
			}
		}
		return false;
	}

	public static void setSupportVideoHardDecode(boolean support) {
		supportVideoHardDecode = support;
	}

	public static void setSupportAudioHardDecode(boolean support) {
		supportAudioHardDecode = support;
	}

	public static void setFitWid(int wid) {
		fitWid = wid;
	}

	public static void setFitHei(int hei) {
		fitHei = hei;
	}

	public static void setFitFrames(int frames) {
		fitFrames = frames;
	}

	/**
	 * Copies the asset at assetPath to getFilesDir()/destFileName.
	 */
	public static void createDexFile(Context context, String destFileName, String assetPath) throws Exception {
		// The destination is the file named destFileName inside context.getFilesDir(). Exceptions
		// from the copy reach the caller.
		AssetFileManager.copyFile(context.getAssets(), assetPath, new File(context.getFilesDir(), destFileName));
	}

	public static void stopThread(Thread thread) {
		// A null thread is ignored. interrupt only sets the flag and does not wait for the thread
		// to end.
		if (thread != null) {
			thread.interrupt();
		}
	}
}
