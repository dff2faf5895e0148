/*
 * Live-stream entry shown through VideoInfoInterface, mostly with fixed answers: always online, no
 * size, play time or episodes, and setters that do nothing. Play mode and download mode come from
 * the be_fp and be_qj flags. Static helpers read the time field to tell whether a stream is live
 * and to pick its play URL.
 */
package com.branetec.lgvrtv.bean;

import android.text.TextUtils;

import com.branetec.lgvrtv.config.DebugUtils;

import java.io.Serializable;

public class ZhiboInfo  implements Serializable, VideoInfoInterface{

	private static final long serialVersionUID = 5870374417305126039L;
	public String id;
	/**标题*/
	public String name;
	public String stat;
	public String v_url;
	/**主播*/
	public String nick;
	public String des;
	public String srctype;
	/**当前观看人数*/
	public String person;
	/**正在直播时为 "-1" , 结束后为 毫秒值 */
	public String time;
	public String z_image_url;
	public String d_url;
	public String p_image_url_and;
	public String p_image_url;
	public String rest_image_url;
	//付费&渠道
	public String be_fp;
	public String be_qj;
	public boolean isSelect;
	@Override
	public boolean isOnline() {
		return true;
	}
	@Override
	public String getTitle(boolean isLevelNed) {
		return name;
	}
	@Override
	public String getPlayUrl(boolean isLevelNed) {
		return v_url;
	}
	@Override
	public String getDownUrl(boolean isLevelNed) {
		return v_url;
	}
	@Override
	public String getId(boolean isLevelNed) {
		return id;
	}
	@Override
	public String getByteSize() {
		// Size is the string "0", not an empty value.
		return "0";
	}
	@Override
	public int getPlayTime() {
		return 0;
	}
	@Override
	public boolean isHistory() {
		return true;
	}
	@Override
	public int getPlayMode() {
		// Bit 1 is set only when be_fp is not "1", and bit 4 only when be_qj is "1". be_fp "0"
		// with be_qj "1" gives 1|4 = 5; be_fp "1" with be_qj "0" gives 0.
		int mode = 0;
		if ("1".equals(be_fp)) {
			//收费
			mode = mode & ~1;
		}else {
			mode = 1;
		}
		
		if ("1".equals(be_qj)) {
			//渠道
			mode = mode | 4;
		}else {
			mode = mode & ~4; 
		}
		return mode;
	}
	@Override
	public String getSTitle() {
		return des;
	}
	@Override
	public String getHImgUrl() {
		// Horizontal and vertical images both use p_image_url_and.
		return p_image_url_and;
	}
	@Override
	public String getVImgUrl() {
		return p_image_url_and;
	}
	@Override
	public String getDownLoadMode() {
		// No online check here, and a null flag turns into the text "null" in the result.
		return be_fp +"&"+ be_qj;
	}
	@Override
	public String getFp() {
		return be_fp;
	}
	@Override
	public String getQj() {
		return be_qj;
	}
	@Override
	public int getTotalLevel() {
		return 0;
	}
	@Override
	public int getCurLevel() {
		return 0;
	}
	@Override
	public String getTvPlay() {
		return "";
	}
	@Override
	public void setPlayTime(int playTime) {
		
	}
	@Override
	public void setCurLevel(int curLevel) {
		
	}
	
	/**正在直播时为 "-1" , 结束后为 毫秒值*/
	public static boolean isPlaying(String time) {
		try {
			DebugUtils.printInfo("ZhiBoInfo", "time="+time);
			// Any value <= 0 counts as live, including "0". Text that is not a number or overflows
			// int throws, and the catch returns false.
			if (!TextUtils.isEmpty(time)) {
				int t =  Integer.parseInt(time);
				DebugUtils.printInfo("ZhiBoInfo", "t="+t);
				if (t <= 0) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**获取直播视频播放地址，time 为 "-1" 时使用 d_url，否则使用 v_url*/
	public static String getZhiBoPlayUrl(ZhiboInfo info){
		try {
			// A null entry or an empty time gives "". Only the exact text "-1" selects d_url, so
			// "0" counts as live in isPlaying but still plays v_url.
			if (info == null || TextUtils.isEmpty(info.time)) {
				return "";
			}
			if ("-1".equals(info.time)) {
				return info.d_url;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info.v_url;
	}
	@Override
	public int getPt() {
		return 0;
	}
}
