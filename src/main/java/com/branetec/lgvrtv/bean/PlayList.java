/*
 * Holds the current queue of videos for playback, along with a flag marking the source as online
 * or local. setPlayList replaces the contents with the given list, in order, casting each element
 * to VideoInfoInterface. Index lookups return null and listsize returns 0 until setPlayList or
 * init marks the list as used.
 */
package com.branetec.lgvrtv.bean;

import java.util.ArrayList;
import java.util.List;

public class PlayList {
	private static final String TAG=PlayList.class.getName();
	
    private List<VideoInfoInterface> playList;
    
    private boolean isUesd=false;
    
    private boolean isOnline=false;
 
    public PlayList() {
    	isUesd=false;
    }
	
	public void setPlayList(List<?> highLights, boolean isOnline) {
		this.isOnline=isOnline;
		if(playList==null){
			playList=new ArrayList<VideoInfoInterface>();
		}
		
		clear();
		
		makePlayList(highLights);
		
		isUesd=true;
	}

	private void makePlayList(List<?> highLights) {
		if(highLights!=null){
    		for (int i = 0; i < highLights.size(); i++) {
    			// An element that is not a VideoInfoInterface throws ClassCastException here,
    			// leaving the list partly filled.
    			playList.add((VideoInfoInterface) highLights.get(i));
			}
		}
	}
	
	public void clear(){
		if(playList!=null)playList.clear();
	}

	/**
	 * Marks the list used, empty and local; no list is allocated, so before any setPlayList
	 * listsize stays 0.
	 */
	public void init() {
		isUesd=true;
		isOnline=false;
		clear();
	}
	
	public boolean hasNext(int curpostion){
		// Checks only that the index is in range, not that a later item exists: with 3 items, 0..2
		// give true and -1 or 3 give false.
		return (playList!=null && !playList.isEmpty() && isUesd && curpostion>=0 && curpostion<playList.size());
	}
	
	public VideoInfoInterface getPlayTaskByIndex(int curpostion){
		return hasNext(curpostion)?playList.get(curpostion):null;
	}

	public boolean isOnline() {
		return isOnline;
	}
	
	public int listsize(){
		return (playList!=null && !playList.isEmpty() && isUesd)?playList.size():0;
	}
}
