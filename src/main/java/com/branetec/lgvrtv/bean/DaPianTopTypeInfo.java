/*
 * Key/value option for a list filter or sort; TYPE_DiQu and TYPE_TAG equal the NetVideoInfo field
 * names v_dq and v_tag.
 */
package com.branetec.lgvrtv.bean;

public class DaPianTopTypeInfo {
	public static final String TYPE_Filter="filter";
	public static final String TYPE_Sort="sort";
	
	public static final String TYPE_DiQu="v_dq";
	public static final String TYPE_TAG="v_tag";
	public String key;
	public String value;
	
}
