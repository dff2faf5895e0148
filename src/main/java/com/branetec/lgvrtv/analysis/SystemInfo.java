/*
 * Static holder for device identity values: Android ID, model name, a fixed system label, line
 * number and device ID. init fills them from a Context, and other code reads them through public
 * static fields. It also reports the external storage state as one of three codes. android_id,
 * device and system_sdk stay null until init has run.
 */
package com.branetec.lgvrtv.analysis;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;

public class SystemInfo {
	 public final static int SDCAN_USE=1 ;  
	 public final static int SD_SHARE=2 ;  
	 public final static int SDCANNOT_USE=3 ;  
	 public static  String android_id;
	 public static  String device ;
	 public static  String system_sdk ;
	 public static  String phone_num="";
	 public static  String imei="0000";
	 
	 public static void  init(Context  context){
	      getAndroidId(context);
	      getDeviceName();
	      getSystemVersion();
	      getPhoneNum(context);
	      getImei(context);
	  }
	 
	 
	 public static String getImei(Context  context) {  
		   TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
		   imei= telephonyManager.getDeviceId();  
		   // Without a device ID, a fallback is built from "35" followed by one digit for each of
		   // 13 Build fields: that field's length mod 10, e.g. a MODEL of length 13 gives 3. The
		   // result is 15 characters and is the same on every run for one build.
		   if(imei==null)imei="35"+
          Build.BOARD.length()%10+ Build.BRAND.length()%10 +
          Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +   
          Build.DISPLAY.length()%10 + Build.HOST.length()%10 +  
          Build.ID.length()%10 + Build.MANUFACTURER.length()%10 +  
          Build.MODEL.length()%10 + Build.PRODUCT.length()%10 +   
          Build.TAGS.length()%10 + Build.TYPE.length()%10 +  
          Build.USER.length()%10 ;
	  	 return  imei;
	 } 
	 
	 public static int isSDCardMounted(){
			String sdScardMounted = Environment.getExternalStorageState();
			if(sdScardMounted.equals(Environment.MEDIA_MOUNTED)){
				return SDCAN_USE;
		   }else if(sdScardMounted.equals(Environment.MEDIA_SHARED)){
			 return SD_SHARE;
		   }
			return SDCANNOT_USE;
		}
		
		public static File getDataDir(){
			return Environment.getDataDirectory();
		}

	 public static void  getAndroidId(Context context){
		android_id=Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if(android_id==null){
			// A null ANDROID_ID is replaced with a fixed string, so readers of android_id never
			// get null after init.
			android_id="Emuator";
		}
	 }
	
	 public static void getDeviceName(){
		 device=Build.MODEL;
		 if(TextUtils.isEmpty(device)){
			 device="android";
		 }
	 }
	 
	 public static void  getSystemVersion(){
		 // Always set to the constant "android"; no version number is read.
		 system_sdk="android";
	 }
	 
	 public static void  getPhoneNum(Context context){
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		 phone_num= tm.getLine1Number();
	 }
	 
	 
}
