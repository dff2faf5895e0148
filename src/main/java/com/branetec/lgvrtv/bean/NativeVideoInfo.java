/*
 * Local video file exposed through VideoInfoInterface. The file path serves as the play URL and as
 * both image URLs. Online-only values such as download URL, id, episode counts and flags come back
 * empty or zero. setCurLevel does nothing, so choosing an episode never changes a local item.
 */
package com.branetec.lgvrtv.bean;

public class NativeVideoInfo implements VideoInfoInterface{
	public String id;
	public String title;
	public String date;
	public String path;
	public int mode;
	public long size;
	public long time;
	public int playtime;
	
	public static final int detault_mode=2;
	
	
	public boolean isOnline() {
		return false;
	}

	public String getTitle(boolean isCate) {
		return title;
	}

	public String getPlayUrl(boolean isCate) {
		return this.path;
	}

	public String getDownUrl(boolean isCate) {
		return "";
	}

	public String getId(boolean isCate) {
		return "";
	}

	/**
	 * The size is returned as a decimal string, e.g. 1048576 becomes "1048576".
	 */
	public String getByteSize() {
		return String.valueOf(this.size);
	}

	public int getPlayTime() {
		return this.playtime;
	}

	public boolean isHistory() {
		return false;
	}

	public int getPlayMode() {
		return this.mode;
	}

	@Override
	public String getSTitle() {
		return null;
	}

	@Override
	public String getHImgUrl() {
		// The thumbnail sources are the video path itself, so image loaders receive the video
		// file.
		return path;
	}

	@Override
	public String getVImgUrl() {
		return path;
	}

	public String getDownLoadMode() {
		return "";
	}
	
	public String getFp(){
		return "";
	}

	public String getQj(){
		return "";
	}

	public int getTotalLevel(){
		return 0;
	}
	
	public int getCurLevel(){
		return 0;
	}
	
	public String getTvPlay(){
		return "";
	}
	
	public int getPt() {
		return 0;
	}
	
	public void setPlayTime(int playTime) {
		this.playtime=playTime;
	}
	
	public void setCurLevel(int level) {}
}
