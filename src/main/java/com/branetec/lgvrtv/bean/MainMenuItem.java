/*
 * Menu entry data read by FragmentInfo: mode picks app or web content, and enable must be "1" for
 * the entry to be used.
 */
package com.branetec.lgvrtv.bean;

public class MainMenuItem {
	public static final String MODE_APP="app";
	public static final String MODE_WEB="web";
	
	public static final String MENU_ENADBLE="1";
	
	public String id ; 
	public String mode ;
	public String name;
	public String icon;
	public String uri;
	public String enable ;
}
