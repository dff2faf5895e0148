/*
 * Reads and switches the system screen brightness mode, and reads the brightness level, through
 * Settings.System on the context's content resolver; the two mode setters return putInt's success
 * flag.
 */
package com.branetec.lgvrtv.config;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class BrightnessTools {

	/** Changing the system brightness mode needs the WRITE_SETTINGS grant; below API 23 the manifest's is enough. */
	public static boolean checkPermission(Context context) {
		// The short-circuit keeps canWrite, which API 23 added, from being called on older
		// systems.
		return Build.VERSION.SDK_INT < 23 || Settings.System.canWrite(context);
	}

	public static boolean isAutoBrightness(ContentResolver resolver) {
		// A device with no stored mode counts as manual, so the result is false.
		return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
	}

	public static boolean stopAutoBrightness(Context context) {
		return Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	public static boolean startAutoBrightness(Context context) {
		return Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	}

	/** 0-255; full brightness when the system has no value stored. */
	public static int getScreenBrightness(Context context) {
		return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
	}
}
