/*
 * A play-history record exposed through VideoInfoInterface. Its episode-aware getters pass the
 * series flag, current episode and episode count to NetVideoInfo helpers when asked. Static
 * helpers read each record's isSelect checkbox state to count or collect the chosen items for
 * download.
 */
package com.branetec.lgvrtv.bean;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayHistoryInfo implements VideoInfoInterface{

	public String id;
	public int playtime;
	public String title;
	public String v_imgUrl;
	public String h_imgUrl;
	public String byteSize;
	public String playUrl;
	public String be_fp;
	public String be_qj;
	public long addTime;
	public int playMode;
	public boolean isSelect;
	public String history_id;
	
	public int total_level;
	public int cur_level;	//播放第几集
	public String is_tvPlay;
	public int pt;
	
	public boolean isOnline;
	@Override
	public boolean isOnline() {
		return isOnline;
	}

	@Override
	public String getTitle(boolean isLevelNed) {
		// Adds ".N" only for a series with 1 <= cur_level <= total_level. Title "Show" with
		// cur_level 3 and total_level 10 gives "Show.3"; with cur_level 0 it gives "Show".
		return isLevelNed && NetVideoInfo.isTvPlay(is_tvPlay) && total_level > 0 && cur_level > 0 && cur_level <= total_level 
				? title + "." + cur_level : title;
	}

	@Override
	public String getPlayUrl(boolean isLevelNed) {
		return isLevelNed ? NetVideoInfo.getPlayUrl(NetVideoInfo.isTvPlay(is_tvPlay), cur_level, total_level, playUrl) : playUrl;
	}

	@Override
	public String getDownUrl(boolean isLevelNed) {
		// Download and play both start from playUrl; there is no separate download field.
		return isLevelNed ? NetVideoInfo.getDownUrl(NetVideoInfo.isTvPlay(is_tvPlay), cur_level, total_level, playUrl) : playUrl;
	}

	@Override
	public String getId(boolean isLevelNed) {
		// Without the episode flag this returns history_id, not id, so the two calls can return
		// different ids for the same record.
		return isLevelNed ? NetVideoInfo.getId(NetVideoInfo.isTvPlay(is_tvPlay), cur_level, total_level, id) : history_id;
	}

	@Override
	public String getByteSize() {
		return byteSize;
	}

	@Override
	public int getPlayTime() {
		return playtime;
	}
	
	/**根据多选框的选择得出被选中的视频信息，即创建下载数据*/
	public static List<VideoPlayHistoryInfo> getSelectDownLoadList(List<VideoPlayHistoryInfo> list) {
		// A null list gives null, not an empty list. A null element throws inside the try, and the
		// catch also returns null.
		List<VideoPlayHistoryInfo> items = null;
		try {
			if (list != null) {
				items = new ArrayList<VideoPlayHistoryInfo>();
				for (VideoPlayHistoryInfo info : list) {
					if (info.isSelect) {
						items.add(info);
					}
				}
			}
		} catch (Exception e) {
			items = null;
			e.printStackTrace();
		}
		return items;
	}
	
	/**
	 * A null list or an exception while scanning gives 0.
	 */
	public static int getSelectNum(List<VideoPlayHistoryInfo> list) {
		int count = 0;
		try {
			if (list != null) {
				for (VideoPlayHistoryInfo info : list) {
					if (info.isSelect) {
						count++;
					}
				}
			}
		} catch (Exception e) {
			count = 0;
			e.printStackTrace();
		}
		return count;
	}

	@Override
	public boolean isHistory() {
		return true;
	}

	@Override
	public int getPlayMode() {
		return playMode;
	}

	@Override
	public String getSTitle() {
		return null;
	}

	@Override
	public String getHImgUrl() {
		return h_imgUrl;
	}

	@Override
	public String getVImgUrl() {
		return v_imgUrl;
	}

	@Override
	public String getDownLoadMode() {
		// Online with be_fp "1" and be_qj "0" gives "1&0"; offline gives "".
		return isOnline() ? be_fp + "&" + be_qj : "";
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
		return total_level;
	}

	@Override
	public int getCurLevel() {
		return cur_level;
	}

	@Override
	public String getTvPlay() {
		return is_tvPlay;
	}
	
	@Override
	public void setPlayTime(int playTime) {
		this.playtime = playTime;
	}

	@Override
	public void setCurLevel(int curLevel) {
		this.cur_level = curLevel;
	}

	public boolean isTvPlay() {
		// Only the exact string "1" counts as a series.
		return "1".equals(is_tvPlay);
	}

	@Override
	public int getPt() {
		return pt;
	}
	
}
