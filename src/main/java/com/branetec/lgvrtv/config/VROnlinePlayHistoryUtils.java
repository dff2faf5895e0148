/*
 * Keeps a history of played live-stream items in the preference file vronline_play_history, with
 * one JSON string per item. saveZhiboPlayHistory builds that string with praseToJsonString and
 * stores it under info.id. getAllHistory and getPlayHistoryInfoByVid read the strings back and
 * rebuild ZhiboInfo objects through praseJsonToZhiboInfo. The writer and the reader share the key
 * constants below, so renaming one changes the stored format and older entries then read back
 * without that field. Lookup, existence checks and deletion all go by the same id that saving used
 * as the storage key.
 */
package com.branetec.lgvrtv.config;

import android.content.Context;
import android.text.TextUtils;

import com.branetec.lgvrtv.bean.ZhiboInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播播放历史纪录
 */
public class VROnlinePlayHistoryUtils {

    /**
     * Name of the preference file; every method here reads or writes only this one file.
     */
    private static final String History_FILE_NAME = "vronline_play_history";
    /**
     * JSON field names; the string values are what is actually stored, so changing one leaves that
     * field unread in entries already saved.
     */
    private static final String D_Url = "d_url";
    private static final String V_Url = "v_url";
    private static final String Title = "history_title";
    private static final String Des = "des";
    private static final String Nick = "nick";
    private static final String Room_Id = "video_id";
    private static final String Media_Type = "srctype";
    private static final String Person = "person";
    private static final String Z_Image_Url = "z_image_url";
    private static final String Rest_Image_Url = "rest_image_url";
    private static final String P_Image_Url = "p_image_url";
    private static final String P_Image_Url_And = "p_image_url_and";
    private static final String Stat = "stat";
    private static final String Fen_Ping = "be_fp";
    private static final String Quan_Jing = "be_qj";
    private static final String Time_State = "time";
    private static final String Play_Time = "play_time";
    private static final String Play_Mode = "mode";
    private final static String TAG = VROnlinePlayHistoryUtils.class.getName();

    /**
     * 保存播放历史
     */
    public static boolean saveZhiboPlayHistory(Context c,ZhiboInfo info, int time,int mode) {
        // Stays false when info is null, when serialisation yields a null or empty string, or when
        // any step throws; it becomes true only after setParam has been called.
        boolean success = false;
        try {
            DebugUtils.printInfo(TAG, "saveZhiboPlayHistory");
            if (info != null) {
                DebugUtils.printInfo(TAG, "saveZhiboPlayHistory 1111");
                String content = praseToJsonString(info,time,mode);
                if(TextUtils.isEmpty(content)) {
                    DebugUtils.printInfo(TAG, "saveZhiboPlayHistory: content is null");
                } else {
                    // The storage key is the raw id field, so saving the same id again replaces
                    // the earlier entry; getPlayHistoryInfoByVid, hasPlayHistoryInfoByVid and
                    // deleteHistoryByKey must be given this same value.
                    String key = info.id;
                    SharePreferenceTool.setParam(c, History_FILE_NAME, key, content);
                    success = true;
                }
            } else {
                DebugUtils.printInfo(TAG, "saveZhiboPlayHistory is null");
            }
        } catch (Exception e) {
            DebugUtils.printInfo(TAG, "saveVideoHistory exception");
            e.printStackTrace();
        }
        return success;
    }

    /**
     * 通过ZhiboInfo数据对象 解析为Json字符串
     * @param info ZhiboInfo对象
     * @param time 播放时间
     */
    private static String praseToJsonString(ZhiboInfo info, int time,int mode) {
        if (info != null) {
            try {
                // With org.json, putting a null value drops the key, so a null field is absent
                // from the stored JSON.
                JSONObject jObjOld = new JSONObject();
                // The title is written under history_title, and the reader puts it back into the
                // name field directly rather than through a getter.
                jObjOld.put(Title, info.getTitle(false));
                jObjOld.put(Room_Id, info.getId(false));
                jObjOld.put(Des, info.des);
                jObjOld.put(Media_Type,info.srctype);
                jObjOld.put(V_Url, info.v_url);
                jObjOld.put(D_Url, info.d_url);
                jObjOld.put(Rest_Image_Url, info.rest_image_url);
                jObjOld.put(Z_Image_Url, info.z_image_url);
                jObjOld.put(P_Image_Url, info.p_image_url);
                jObjOld.put(P_Image_Url_And, info.p_image_url_and);
                jObjOld.put(Stat, info.stat);
                jObjOld.put(Nick,info.nick);
                jObjOld.put(Person,info.person);
                jObjOld.put(Time_State,info.time);
                // play_time and mode come from the caller's arguments rather than from info.
                jObjOld.put(Play_Time, time);
                jObjOld.put(Play_Mode, mode);
                jObjOld.put(Fen_Ping, info.getFp());
                jObjOld.put(Quan_Jing,info.getQj());
                return jObjOld.toString();
            } catch (Exception e) {
                DebugUtils.printInfo(TAG, "praseToJsonString exception");
                e.printStackTrace();
            }
        }
        // Also reached when info is null; saveZhiboPlayHistory treats a null or empty result as a
        // failed save.
        return null;
    }

    /**
     * 通过json格式字符串 转换为 ZhiboInfo 对象
     * @param jsonObj json字符串
     * @param key 播放历史key
     */
    public static ZhiboInfo praseJsonToZhiboInfo(JSONObject jsonObj, String key) {
        if(jsonObj != null) {
            try {
                // A field that was null when saved has no key and is restored as null.
                ZhiboInfo info = new ZhiboInfo();
                // optString with a null fallback returns null for a missing key, and a non-string
                // value such as a number comes back in its text form.
                info.name = jsonObj.optString(Title, null);
                info.id = jsonObj.optString(Room_Id, null);
                info.des = jsonObj.optString(Des, null);
                info.srctype = jsonObj.optString(Media_Type, null);
                info.v_url = jsonObj.optString(V_Url, null);
                info.d_url = jsonObj.optString(D_Url, null);
                info.rest_image_url = jsonObj.optString(Rest_Image_Url, null);
                info.z_image_url = jsonObj.optString(Z_Image_Url, null);
                info.p_image_url = jsonObj.optString(P_Image_Url, null);
                info.p_image_url_and = jsonObj.optString(P_Image_Url_And, null);
                info.stat = jsonObj.optString(Stat, null);
                info.nick = jsonObj.optString(Nick, null);
                info.person = jsonObj.optString(Person, null);
                info.be_fp = jsonObj.optString(Fen_Ping, null);
                info.be_qj = jsonObj.optString(Quan_Jing, null);
                info.time = jsonObj.optString(Time_State, null);
                // Selection state is never stored, so every restored entry starts unselected.
                info.isSelect = false;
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
    public static List<ZhiboInfo> getAllHistory(Context c) {
        try {
            DebugUtils.printInfo(TAG,"getAllHistory");
            // Unchecked cast: each value is expected to be a JSON string written by
            // saveZhiboPlayHistory.
            Map<String, String> items = (Map<String, String>)SharePreferenceTool.getAll(c,History_FILE_NAME);
            List<ZhiboInfo> infos = new ArrayList<ZhiboInfo>();
            // Entries come out in the map's iteration order; nothing here sorts them.
            for(Map.Entry<String, String> item: items.entrySet()) {
                String content = item.getValue();
                if(!TextUtils.isEmpty(content)){
                    // A value that is not valid JSON throws here, which leaves the loop and makes
                    // the whole method return null rather than a partial list.
                    JSONObject jsonObject = new JSONObject(content);
                    ZhiboInfo info = praseJsonToZhiboInfo(jsonObject,item.getKey());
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
        // key must be the id the entry was saved under; the result is whatever removePrefKey
        // reports.
        return SharePreferenceTool.removePrefKey(c,History_FILE_NAME,key);
    }

    /**
     * 删除所有播放历史纪录
     */
    public static void deleteAllHistory(Context context){
        // Removes every entry in the history file, not just one item.
        SharePreferenceTool.clearPref(context,History_FILE_NAME);
    }

    /**
     *  通过视频id 获取历史播放数据
     */
    public static ZhiboInfo getPlayHistoryInfoByVid(Context context, String vid) {
        ZhiboInfo info = null;
        try {
            // A null or empty vid skips the lookup, so the method returns null.
            if(!TextUtils.isEmpty(vid)){
                // The empty-string default makes a missing entry read as empty, which also ends in
                // a null result.
                String value = (String)SharePreferenceTool.getParam(context, History_FILE_NAME, vid, "");
                if(!TextUtils.isEmpty(value)){
                    JSONObject jsonObject = new JSONObject(value);
                    info = VROnlinePlayHistoryUtils.praseJsonToZhiboInfo(jsonObject, vid);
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
        // that getPlayHistoryInfoByVid returns a non-null result, for example when the stored
        // value is empty.
        if(TextUtils.isEmpty(vid)) {
            return false;
        } else {
            return SharePreferenceTool.hasKey(context, History_FILE_NAME, vid);
        }
    }
}
