/*
 * Holds one past search entry: the searched text and a seconds value kept as a string.
 */
package com.branetec.lgvrtv.bean;

public class VideoLastSearchInfo {

	public String seconds;
	/**要搜索的文字*/
	public String name;
	
}
