/*
 * Pairs a screen Fragment with its menu icon and title, backed by an optional MainMenuItem. The
 * item decides whether the entry has a remote icon, opens a web page, or counts as a default menu.
 * The title starts as the item's name and falls back to a fixed app title when empty.
 */
package com.branetec.lgvrtv.bean;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.branetec.lgvrtv.config.DebugUtils;

public class FragmentInfo {
	private static final String TAG=FragmentInfo.class.getName();
	
	private static final String common_title="VR大师";
	
	public Fragment content;
	public int menuIcon;
	public String menuTitle;
	
	public MainMenuItem menu;

	public FragmentInfo(MainMenuItem menu) {
		super();
		this.menu = menu;
		
		if(menu!=null){
			menuTitle=menu.name;
		}
	}

	public void setContent(Fragment content,int menuIcon,String menuTitle) {
		this.content = content;
		this.menuIcon=menuIcon;
		this.menuTitle=menuTitle;
	}

	public void setContent(Fragment content,int menuIcon) {
		this.content = content;
		this.menuIcon=menuIcon;
		this.menuTitle=menuTitle;
	}
	
	public void setContent(Fragment content) {
		this.content = content;
	}
	
	public boolean hasNetIcon(){
		return menu!=null && !TextUtils.isEmpty(menu.icon);
	}
	
	public String getNetIcon(){
		return hasNetIcon()?menu.icon:"";
	}
	
	public boolean isDefaultMenu(){
		// An entry is default unless menu is present and enable is exactly "1"; when menu is set,
		// enable must be non-null because equals is called on it.
		boolean dft=menu==null || !menu.enable.equals(MainMenuItem.MENU_ENADBLE);
		if(dft)DebugUtils.printInfo(TAG, ""+(menu==null? "menu is null":
			"menu.enable="+menu.enable)
			);
		return dft;
	}
	
	public boolean isWebMode(){
		// Web mode needs mode "web" and a non-empty uri; getWebUri returns null in every other
		// case.
		return menu!=null && menu.mode.equals(MainMenuItem.MODE_WEB) && !TextUtils.isEmpty(menu.uri);
	}
	
	public String getWebUri(){
		return isWebMode()?menu.uri:null;
	}
	
	public String getMenuTitle(){
		return TextUtils.isEmpty(menuTitle)?common_title:menuTitle;
	}
}
