/*
 * Serializable record of one search result. Every server field is kept as a string except the list
 * index and the image URL list, which starts empty rather than null.
 */
package com.branetec.lgvrtv.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoSearchResultInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	public String mid;
	public String title;
	public String fname;
	public String flag;
	public String fsize;
	public String ctime;
	public String ftype;
	public String tid;
	public String des;
	public String down_url;
	public String authorid;
	public String author;
	public String percent;
	public int index;
	public List<String> img_url = new ArrayList<String>();
	
}
