/*
 * Plain user record plus static helpers that store the phone, password, nickname and
 * remember-password flag in one SharedPreferences file named UserInfoNick. Each save opens an
 * editor and commits at once. Each string getter returns "" when its key was never saved. Static
 * session values at the end are shared across the process and reset by clearData.
 */
package com.branetec.lgvrtv.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.branetec.lgvrtv.config.ConstVar;
import com.branetec.lgvrtv.config.DebugUtils;

public class UserInfo {
	private static final String DATA_URL = "/data/data/";
	public String unick;
	public String phone;
	public String password;
	public String uid;
	public String token;
	public String ttoken;
	
	public static final String UserInfoNick = "vrclient_nick";
	public static final String USER_PHONE = "phone";
	public static final String USER_PASSWORD = "password";
	public static final String USER_NICK = "unick";
	public static final String IS_REMENBER = "isremember";
	
	public static void savePhone(Context context, String phone) {
		// Mode 0 is Context.MODE_PRIVATE. The boolean result of commit is ignored.
		SharedPreferences sp = context.getSharedPreferences(UserInfoNick, 0);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(USER_PHONE, phone);
		edit.commit();
	}

	public static String getPhoneFromFile(Context context) {
		SharedPreferences sp = context.getSharedPreferences(UserInfoNick, 0);
		String phone = "";
		// Checks for the key first, so an absent key gives "" and not the stored default.
		if (sp.contains(USER_PHONE)) {
			phone = sp.getString(USER_PHONE, "");
		}
		return phone;
	}
	
	public static void savePassword(Context context, String password) {
		SharedPreferences sp = context.getSharedPreferences(UserInfoNick, 0);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(USER_PASSWORD, password);
		edit.commit();
	}

	public static String getPasswordFromFile(Context context) {
		SharedPreferences sp = context.getSharedPreferences(UserInfoNick, 0);
		String password = "";
		if (sp.contains(USER_PASSWORD)) {
			password = sp.getString(USER_PASSWORD, "");
		}
		return password;
	}
	
	public static void saveUnick(Context context, String unick) {
		SharedPreferences sp = context.getSharedPreferences(UserInfoNick, 0);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(USER_NICK, unick);
		edit.commit();
	}

	public static String getUnickFromFile(Context context) {
		SharedPreferences sp = context.getSharedPreferences(UserInfoNick, 0);
		String unick = "";
		if (sp.contains(USER_NICK)) {
			unick = sp.getString(USER_NICK, "");
		}
		return unick;
	}
	/**是否保存密码*/
	public static void saveIsRemberPwd(Context context, boolean isremember) {
		SharedPreferences sp = context.getSharedPreferences(UserInfoNick, 0);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(IS_REMENBER, isremember);
		edit.commit();
	}

	/**
	 * The isremember argument is returned as the default when the flag was never saved.
	 */
	public static boolean getIsRemberPwdFromFile(Context context,boolean isremember) {
		SharedPreferences sp = context.getSharedPreferences(UserInfoNick, 0);
		return sp.getBoolean(IS_REMENBER, isremember);
	}
	
	/**
	 * Static, so one value is shared by every UserInfo and lasts until the process ends or
	 * clearData runs.
	 */
	public static String video_access_token;
	public static int vipflag;
	public static long stime ;
	
	/**
	 * Drops ConstVar.userInfo and zeroes vipflag and stime. video_access_token is left unchanged.
	 */
	public static void clearData(){
		DebugUtils.debug("clearData()", "clearData()");
		ConstVar.userInfo = null;
		vipflag = 0;
		stime = 0;
	}
}
