/*
 * Keeps a history of played videos, both online and local, in the preference file
 * video_play_history, with one JSON string per video. saveVideoHistory serialises a
 * VideoInfoInterface with praseToJsonString and stores it under the video id for online items or
 * under the play URL for local ones. getAllHistory and getPlayHistoryInfoByVid parse the strings
 * back into VideoPlayHistoryInfo through praseJsonToVideoInfo, which also copies the storage key
 * into history_id. Writer and reader share the key constants, and several fields are required when
 * reading, so the two methods must change together.
 */
package com.branetec.lgvrtv.config;

import android.content.Context;
import android.text.TextUtils;

import com.branetec.lgvrtv.bean.VideoInfoInterface;
import com.branetec.lgvrtv.bean.VideoPlayHistoryInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频播放历史纪录
 */
public class VideoPlayHistoryUtils {

    /**
     * Name of the preference file; every method here reads or writes only this one file.
     */
    private static final String History_FILE_NAME = "video_play_history";
    /**
     * JSON field names; the string values are what is stored, so renaming one leaves that field
     * unread in entries already saved, and for a required field the whole entry stops loading.
     */
    private static final String DownLoad_Url = "download_url";
    private static final String ByteSize = "byte_size";
    private static final String Title = "history_title";
    private static final String IS_OnLine = "online";
    private static final String History_ID = "id";
    private static final String Video_ID = "video_id";
    private static final String H_Image_URl = "h_image_url";
    private static final String V_Image_URl = "v_image_url";
    private static final String Play_Time = "play_time";
    private static final String Play_Mode = "mode";
    private static final String Fen_Ping = "be_fp";
    private static final String Quan_Jing = "be_qj";
    private static final String TOTAL_LEVEL = "total_level";
    private static final String CUR_LEVEL = "cur_level";
    private static final String IS_TV_PLAY = "is_tv_play";
    /**
     * Written fresh on every save, so it records the most recent save rather than the first.
     */
    private static final String ADD_TIME = "add_time";
    private static final String PT = "pt";

    private final static String TAG = VideoPlayHistoryUtils.class.getName();

    /**
     *  保存播放历史
     */
    public static boolean saveVideoHistory(Context c, VideoInfoInterface info, int time, int aspectRatio) {
        // Stays false when info is null, when serialisation yields a null or empty string, or when
        // any step throws; it becomes true only after setParam has been called.
        boolean success = false;
        try {
            DebugUtils.printInfo(TAG, "saveVideoHistory");
            if (info != null) {
                DebugUtils.printInfo(TAG, "saveVideoHistory 1111");
                String content = praseToJsonString(info, time,aspectRatio);
                if(TextUtils.isEmpty(content)) {
                    DebugUtils.printInfo(TAG, "saveVideoHistory: content is null");
                } else {
                    // Online videos are keyed by getId(true) and local ones by getPlayUrl(false),
                    // so a lookup or delete for a local video must pass that URL rather than an
                    // id; saving again under the same key overwrites the entry.
                    String key = info.isOnline() ? info.getId(true) : info.getPlayUrl(false);
                    SharePreferenceTool.setParam(c, History_FILE_NAME,key , content);
                    success = true;
                }
            } else {
                DebugUtils.printInfo(TAG, "saveVideoHistory is null");
            }
        } catch (Exception e) {
            DebugUtils.printInfo(TAG, "saveVideoHistory exception");
            e.printStackTrace();
        }
        return success;
    }

    /**
     * 通过VideoInfoInterface数据对象 解析为Json字符串
     * @param info VideoInfoInterface对象
     * @param time 播放时间
     */
    private static String praseToJsonString(VideoInfoInterface info, int time, int aspectRatio) {
        if (info != null) {
            try {
                JSONObject jObjOld = new JSONObject();
                jObjOld.put(Title, info.getTitle(false));          //全称
                jObjOld.put(Video_ID,info.getId(false));         //视频ID
                jObjOld.put(H_Image_URl,info.getHImgUrl());             //图片URL
                jObjOld.put(V_Image_URl,info.getVImgUrl());        //竖图URL
                jObjOld.put(DownLoad_Url,info.getPlayUrl(false)); //播放地址
                jObjOld.put(ByteSize, info.getByteSize());         //文件大小（byte)
                jObjOld.put(IS_OnLine,info.isOnline());            //是否是在线视频
                jObjOld.put(Play_Time, time);                      //播放时间
                // The aspectRatio argument is stored under the mode key and read back into
                // playMode.
                jObjOld.put(Play_Mode, aspectRatio);
                jObjOld.put(Fen_Ping,info.getFp());
                jObjOld.put(Quan_Jing,info.getQj());
                jObjOld.put(TOTAL_LEVEL, info.getTotalLevel());
                jObjOld.put(CUR_LEVEL, info.getCurLevel());
                jObjOld.put(IS_TV_PLAY, info.getTvPlay());
                jObjOld.put(ADD_TIME,System.currentTimeMillis());   //添加历史时间。
                jObjOld.put(PT, info.getPt());
                return jObjOld.toString();
            } catch (Exception e) {
                DebugUtils.printInfo(TAG, "praseToJsonString exception");
                e.printStackTrace();
            }
        }
        // Also reached when info is null; saveVideoHistory treats a null or empty result as a
        // failed save.
        return null;
    }

    /**
     * 通过json格式字符串 转换为 VideoPlayHistoryInfo 对象
     */
    public static VideoPlayHistoryInfo praseJsonToVideoInfo(JSONObject jsonObj, String key) {
        if(jsonObj != null) {
            try {
                VideoPlayHistoryInfo info = new VideoPlayHistoryInfo();
                // online, history_title, video_id, download_url, play_time and mode are read with
                // throwing getters. An entry missing any of them, such as one saved while
                // getId(false) was null (org.json drops null values), makes this method return
                // null, and getAllHistory then skips that entry.
                info.isOnline = jsonObj.getBoolean(IS_OnLine);
                info.title = jsonObj.getString(Title);
                info.id = jsonObj.getString(Video_ID);
                // Optional fields go through JsonTool with a fallback: an empty string for the
                // images and size, "0" for be_fp, be_qj and is_tv_play, and 0 for the levels,
                // add_time and pt.
                info.h_imgUrl = JsonTool.fromJsonObjGetString(H_Image_URl,jsonObj,"");
                info.v_imgUrl = JsonTool.fromJsonObjGetString(V_Image_URl,jsonObj,"");
                info.playUrl =jsonObj.getString(DownLoad_Url);
                info.byteSize = JsonTool.fromJsonObjGetString(ByteSize, jsonObj,"");
                info.playtime = jsonObj.getInt(Play_Time);
                info.playMode = jsonObj.getInt(Play_Mode);
                info.be_fp = JsonTool.fromJsonObjGetString(Fen_Ping,jsonObj,"0");
                info.be_qj = JsonTool.fromJsonObjGetString(Quan_Jing, jsonObj,"0");
                info.total_level = JsonTool.fromJsonObjGetInt(TOTAL_LEVEL, jsonObj, 0);
                info.cur_level = JsonTool.fromJsonObjGetInt(CUR_LEVEL, jsonObj, 0);
                info.is_tvPlay = JsonTool.fromJsonObjGetString(IS_TV_PLAY, jsonObj, "0");
                info.addTime = JsonTool.fromJsonObjGetLong(ADD_TIME,jsonObj,0L);
                info.pt = JsonTool.fromJsonObjGetInt(PT,jsonObj,0);
                // Selection state is never stored, so every restored entry starts unselected.
                info.isSelect = false;
                // history_id holds the storage key, so it can be passed straight to
                // deleteHistoryByKey or getPlayHistoryInfoByVid.
                info.history_id = key;
                return info;
            } catch (Exception e) {
                DebugUtils.printInfo(TAG, "praseToJsonString exception");
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取全部播放历史
     */
    public static List<VideoPlayHistoryInfo> getAllHistory(Context c) {
        try {
            DebugUtils.printInfo(TAG,"getAllHistory");
            // Unchecked cast: each value is expected to be a JSON string written by
            // saveVideoHistory.
            Map<String, String> items = (Map<String, String>)SharePreferenceTool.getAll(c,History_FILE_NAME);
            List<VideoPlayHistoryInfo> infos = new ArrayList<VideoPlayHistoryInfo>();
            // Entries come out in the map's iteration order; nothing here sorts them, for example
            // by add_time.
            for(Map.Entry<String, String> item: items.entrySet()) {
                String content = item.getValue();
                if(!TextUtils.isEmpty(content)){
                    // A value that is not valid JSON throws here, which leaves the loop and makes
                    // the whole method return null rather than a partial list.
                    JSONObject jsonObject = new JSONObject(content);
                    // An entry missing a required field comes back null and is left out of the
                    // list.
                    VideoPlayHistoryInfo info = VideoPlayHistoryUtils.praseJsonToVideoInfo(jsonObject,item.getKey());
                    if(info != null) {
                        infos.add(info);
                    }
                }
            }
            DebugUtils.printInfo(TAG,"getAllHistory list.size=" + infos.size());
            return infos;
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 删除制定播放历史纪录
     */
    public static boolean deleteHistoryByKey(Context c , String key){
        // key is the history_id, which is the id for online videos and the play URL for local
        // ones.
        return SharePreferenceTool.removePrefKey(c,History_FILE_NAME,key);
    }

    /**
     * 删除所有播放历史纪录
     */
    public static void deleteAllHistory(Context context){
        // Removes every entry in the history file, not just one video.
        SharePreferenceTool.clearPref(context,History_FILE_NAME);
    }

    /**
     *  通过视频id 获取历史播放数据
     * @param vid  准备查找的视频id
     */
    public static VideoPlayHistoryInfo getPlayHistoryInfoByVid(Context context, String vid) {
        VideoPlayHistoryInfo info = null;
        try {
            // A null or empty vid skips the lookup, so the method returns null.
            if(!TextUtils.isEmpty(vid)){
                // The empty-string default makes a missing entry read as empty, which also ends in
                // a null result.
                String value = (String)SharePreferenceTool.getParam(context, History_FILE_NAME, vid, "");
                if(!TextUtils.isEmpty(value)){
                    JSONObject jsonObject = new JSONObject(value);
                    info = praseJsonToVideoInfo(jsonObject, vid);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 是否存在此视频的历史数据
     * @return 存在返回true 不存在返回false
     */
    public static boolean hasPlayHistoryInfoByVid(Context context, String vid){
        // Only the key's presence is checked and the value is not parsed, so true does not promise
        // that getPlayHistoryInfoByVid returns a non-null result, for example when a required
        // field is missing.
        if(TextUtils.isEmpty(vid)) {
            return false;
        } else {
            return SharePreferenceTool.hasKey(context,History_FILE_NAME,vid);
        }
    }
}
