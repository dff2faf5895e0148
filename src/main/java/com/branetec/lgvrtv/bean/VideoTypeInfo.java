/*
 * Describes one video category: its id, name, note, icon, sort and filter data, and its videos.
 */
package com.branetec.lgvrtv.bean;

import java.util.List;

/***
 * 视频类型
 */
public class VideoTypeInfo {
	public String tid;
	public String name;
	public String note;
	public String icon;
	public String sort;
	public String filter;
	public List<NetVideoInfo> list;
}
