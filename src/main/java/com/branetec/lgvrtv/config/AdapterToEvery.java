package com.branetec.lgvrtv.config;

import com.branetec.lgvrtv.viewadapter.AdapterToEveryForChangeSize;

/**
 * Layouts are drawn for a 1920x1080 screen; the scaling itself is AdapterToEveryForChangeSize's.
 */
public class AdapterToEvery extends AdapterToEveryForChangeSize {
	private static final int BASE_WIDTH = 1920;
	private static final int BASE_HEIGHT = 1080;

	public static void setXYZoom(int screenWidth, int screenHeight) {
		setXYZoom(screenWidth / (float) BASE_WIDTH, screenHeight / (float) BASE_HEIGHT);
	}
}
