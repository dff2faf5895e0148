/*
 * Holds preference keys and defaults for decoding and screen size, plus a static helper that
 * estimates the screen diagonal in inches; the activity itself only calls super.
 */
package com.branetec.lgvrtv;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.branetec.lgvrtv.config.DebugUtils;

public class SettingActivity extends Activity{

    private static final String TAG = SettingActivity.class.getName();

    // 标准解码
    public static final int DEFAULT_DECODE_TYPE = 1;
    public static final float DEFAULT_SCREEN_SIZE_SETTING = (float) 5.0;
    // 判断解码方式的键值
    public static final String DECODE_TYPE = "setting_decode_type";
    // 设置屏幕大小的键
    public static final String SCREEN_SETTING_KEY = "setting_screen_key";

    public static final String SCREEN_SETTING_KEY_SELF = "setting_screen_key_self";

    public static final boolean DEFAULT_SCREEN_SIZE_SETTING_SELF = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Diagonal in pixels divided by densityDpi. At 1920x1080 and 320 dpi, sqrt(4852800) is about
     * 2202.9, giving about 6.88. densityDpi is a density bucket, so the result is approximate, and
     * any exception leaves -1.
     */
    public static float getScreenSize(Context context){
        float value = -1;
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            DebugUtils.printInfo(TAG, "screenWidth = "+screenWidth+" screenHeight = "+screenHeight);
            int densityDpi = dm.densityDpi;
            value = (float) (Math.sqrt(Math.pow(screenWidth, 2)+Math.pow(screenHeight, 2))/densityDpi);
            DebugUtils.printInfo(TAG, "dm size="+value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
