/*
 * Common view of a playable item, implemented here by play-history records and live-stream
 * entries, so shared code can read titles, URLs, ids, images, paid and channel flags and episode
 * position without knowing the concrete type. The isLevelNed flag asks for the episode-specific
 * value where there is one.
 */
package com.branetec.lgvrtv.bean;

public interface VideoInfoInterface {

	public abstract boolean isOnline();
	/**得到其title
	 * @param isLevelNed 是否需要判断分集
	 */
	public abstract String getTitle(boolean isLevelNed);

	/**得到播放地址
	 * @param isLevelNed 是否需要判断分集
	 */
	public abstract String getPlayUrl(boolean isLevelNed);

	/**得到其下载地址
	 * @param isLevelNed 是否需要判断分集
	 */
	public abstract String getDownUrl(boolean isLevelNed);
	
	/**得到其id
	 * @param isLevelNed 是否需要判断分集
	 */
	public abstract String getId(boolean isLevelNed);
	
	public abstract String getByteSize();
	
	public abstract int getPlayTime();

	public abstract boolean isHistory();
	
	public abstract int getPlayMode();

	public abstract String getSTitle();

	public abstract String getHImgUrl();

	public abstract String getVImgUrl();

	/**得到付费信息和渠道信息， 合并为 --> 付费&渠道， 以&分开*/
	public abstract String getDownLoadMode();
	
	public abstract String getFp();
	
	public abstract String getQj();
	
	/**
	 * Implementations without episodes return 0 here and from getCurLevel.
	 */
	public abstract int getTotalLevel();
	
	public abstract int getCurLevel();
	
	public abstract String getTvPlay();
	
	/**
	 * Implementations may ignore this and setCurLevel; ZhiboInfo does.
	 */
	public abstract void setPlayTime(int playTime);
	
	public abstract void setCurLevel(int curLevel);
	
	public abstract int getPt();
	
}
