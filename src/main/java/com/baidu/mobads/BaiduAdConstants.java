package com.baidu.mobads;

/**
 * 
 * @ClassName: BaiduAdConstants
 * @Description: 百度广告常量
 */
public class BaiduAdConstants {

    // 预加载广告id
    public final static String Video_Before_Baidu_Ad_PlaceId = "3098744";

    // 插屏广告id
    public final static String InterstitialAd_Video_Pause_PlaceId = "3098727";

    // 下载广告ID
    public final static String InterstitialAd_Download_Ad_PlaceId = "3098746";
}
