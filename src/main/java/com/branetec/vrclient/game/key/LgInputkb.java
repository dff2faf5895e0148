/*
 * Input method service that rewrites hardware key presses into other keycodes using a key map,
 * then sends them to the focused editor through its InputConnection. The map is a static HashMap
 * shared by every instance and by static callers. initKeyMap fills it from either a
 * colon-separated text file or a JSON string in shared preferences, and clearKeyMap or onDestroy
 * empties it. onKeyDown and onKeyUp both route through handleKeyEvent and fall back to default
 * handling when it returns false. Static inputText lets other code commit text through mgHandler,
 * which is set only between onCreate and onDestroy.
 */
package com.branetec.vrclient.game.key;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.branetec.lgvrtv.config.DebugUtils;
import com.branetec.lgvrtv.config.SharePreferenceTool;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class LgInputkb extends InputMethodService {
	private static final String TAG = LgInputkb.class.getName();
	/**
	 * Maps KeyConfig names to keycode strings, plus Front_APP_PACK to a package or path. It can be
	 * null after a failed or empty load, so readers either test for null or run inside a try that
	 * catches the exception.
	 */
	private static Map<String, String> keyMap = new HashMap<String, String>();
	private Context  mContext;
	private KeyboardView inputview;
	EditorInfo mInputEditorInfo;
	private InputConnection inputConnection = null;
	public static final int MESSAGE_CHAR_CHANGE = 0x001;
	public static final int MESSAGE_CHAR_DELETE = 0x002;
	private static boolean  isDefaultInputMethod = false;
	private ActivityManager mActivityManager;

	/**
	 * Static handle onto this service's mHandle, so static inputText can reach the running
	 * instance; it is null before onCreate and after onDestroy.
	 */
	public static  Handler mgHandler = null;

	public static  boolean isDefaultInputMethod(){
		return isDefaultInputMethod;
	}
			
 	/**
 	 * Uses the no-argument Handler constructor, so it binds to the looper of the thread that
 	 * builds the service, and commits and deletes run there rather than on the caller's thread.
 	 */
 	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_CHAR_CHANGE: {
				String string = (String) msg.obj;
				InputConnection ic = getCurrentInputConnection();
				// 参数一：咱们要处理的字符串，参数二：光标放在插入文字之后
				if (ic != null) {
					ic.commitText(string, 1);
				}
				break;
			}

			case MESSAGE_CHAR_DELETE: {
				// Removes one character before the cursor and none after it.
				getCurrentInputConnection().deleteSurroundingText(1, 0);
				break;
			}

			default:
				break;
			}
		
		}
	};
	
	/**
	 * Blocks the calling thread for 80 ms, then queues the text as MESSAGE_CHAR_CHANGE. When no
	 * service instance is running, the text is dropped.
	 */
	public static void inputText(String text){
				try {
					Thread.sleep(80);
					if(mgHandler != null){
						mgHandler.obtainMessage(MESSAGE_CHAR_CHANGE, text).sendToTarget();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	}
		@Override
		public void onCreate() {
			super.onCreate();
			mgHandler = mHandle;
			DebugUtils.printInfo(TAG, "Create Ime");
			// Only records that the service is alive; it is set here and cleared in onDestroy.
			isDefaultInputMethod = true;
		}

		@Override
		public View onCreateInputView() {
			 return inputview;
		}
		
	@Override
	public void onDestroy() {
		super.onDestroy();
		isDefaultInputMethod = false;
		mgHandler = null;
		// Drops the shared map, so later lookups see null until an initKeyMap call builds a new
		// one.
		if(keyMap != null){
			keyMap.clear();
			keyMap = null;
		}
		inputConnection = null;
		Log.e("kbdlog","Destory Ime");
	}

	@Override
	public void onFinishInputView(boolean finishingInput) {
		super.onFinishInputView(finishingInput);
	}
		
     @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
	 DebugUtils.printInfo(TAG, "down key:" + keyCode);
	 boolean result = handleKeyEvent(keyCode, event);
	 // A true result consumes the event; otherwise the base service handles the original key.
	 return result ? result:super.onKeyDown(keyCode, event);
     }
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		DebugUtils.printInfo(TAG, "up: " + keyCode);
		// Down and up go through the same mapping, so the replacement key gets matching press and
		// release actions.
		boolean result = handleKeyEvent(keyCode, event);
		return result ? result : super.onKeyUp(keyCode, event);
	}

      public static void clearKeyMap(){
	    try{
		 if(keyMap != null){
		   keyMap.clear();
		 }
	    }catch(Exception e){
		 e.printStackTrace();
	    }
	  }

	/**
	 * Opens packName as a file path and stores each nonempty line of the form name:keycode. A
	 * non-numeric value throws, aborts the whole load and leaves keyMap null. After a full read,
	 * the path itself is stored under Front_APP_PACK.
	 */
	public void initKeyMap(String packName) {
		try {
			if(!TextUtils.isEmpty(packName)){
			  if (keyMap == null) {
				keyMap = new HashMap<String, String>();
			   } else {
				keyMap.clear();
			  }

			FileInputStream fis = new FileInputStream(packName);

			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			while (true) {
				String str = br.readLine();
				if (str == null) {
					break;
				}
				DebugUtils.printInfo(TAG, "str=" + str);
				if (str.length() > 0) {
					// For example, Key_up:19 splits into two parts and is stored, while
					// Key_up:19:1 has three parts and is skipped.
					String[] sp = str.split(":");
					if ((sp != null) && (sp.length == 2)) {
						DebugUtils.printInfo(TAG, "key:" + sp[0] + "=" + sp[1]);
						// throws for a non-numeric value
						Integer.parseInt(sp[1]);
						keyMap.put(sp[0], sp[1]);
					}
				}
			}
			if (br != null) {
				br.close();
			}
			keyMap.put(KeyConfig.Front_APP_PACK, packName);
		}
	   } catch (Exception e) {
		keyMap = null;
		e.printStackTrace();
	   }
     }

	/**
	 * Loads the mapping saved in shared preferences under packVersion, a JSON object of name to
	 * keycode strings, and tags it with packName. An empty entry or a parse error sets keyMap to
	 * null, so handleKeyEvent then resends keys unchanged. Being static synchronized, concurrent
	 * calls to this overload serialize on the class.
	 */
	synchronized  public static void initKeyMap(Context context, String packName, String packVersion) {
		try {
			// An empty package or version returns before the map is touched, so the previous
			// mapping stays in place.
			if(TextUtils.isEmpty(packName) || TextUtils.isEmpty(packVersion))
				return;
			if (keyMap == null) {
				keyMap = new HashMap<String, String>();
			} else {
				keyMap.clear();
			}

			String result = (String)SharePreferenceTool.getParam(context, StartGameUtils.KEY_SAVE_FILE_NAME, packVersion, "");
			 if(!TextUtils.isEmpty(result)){
				 JSONObject json = new JSONObject(result);
				 Iterator<String> iterator = json.keys();
				 while (iterator.hasNext()) {
					 String key = iterator.next();
					 DebugUtils.printInfo(TAG, "key=" + key + "," + json.getString(key));
					 keyMap.put(key, json.getString(key));
				 }
				 keyMap.put(KeyConfig.Front_APP_PACK, packName);
				 DebugUtils.printInfo(TAG, "keyMap.size=" + keyMap.size());
			 }else{
				 keyMap.clear();
				 keyMap = null;
			 }
		} catch (Exception e) {
			keyMap = null;
			e.printStackTrace();
		}
	}

	/**
	 * Maps one key event and sends the replacement, returning the connection's result. Below API
	 * 21 the foreground task's package must first equal the stored Front_APP_PACK, or it returns
	 * false. With no map, the original keycode is resent. With a map, only the eleven KeyConfig
	 * codes are looked up; any other code, or a name absent from the map, yields -1 and returns
	 * false. Exceptions are caught and also give false.
	 */
	synchronized private boolean handleKeyEvent(int keyCode, KeyEvent event) {
		try {
			if (Build.VERSION.SDK_INT < 21) {
				String packName = getOnForegroundAppPack();
				boolean isOn = isRunOnForeground(keyMap.get(KeyConfig.Front_APP_PACK), packName);
				if (!isOn) {
					DebugUtils.printInfo(TAG, "handleKeyEvent(): isRunOnForeground false");
					return false;
				}
			}

			DebugUtils.printInfo(TAG, "handleKeyEvent keyCode=" + keyCode + ", " + event.getAction());
			inputConnection = getCurrentInputConnection();
			int keyValue = -1;

			if ((keyMap == null) || (keyMap.isEmpty())) {
				DebugUtils.printInfo(TAG, "handleKeyEvent keyMap is null:" + (keyMap == null));
				keyValue = keyCode;
			} else {
				switch (keyCode) {
				case KeyConfig.KEY_A_VALUE:
					keyValue = getKeyValue(KeyConfig.KEY_A);
					break;
				case KeyConfig.KEY_B_VALUE:
					keyValue = getKeyValue(KeyConfig.KEY_B);
					break;
				case KeyConfig.KEY_C_VALUE:
					keyValue = getKeyValue(KeyConfig.KEY_C);
					break;
				case KeyConfig.KEY_D_VALUE:
					keyValue = getKeyValue(KeyConfig.KEY_D);
					break;
				case KeyConfig.KEY_DB_VALUE:
					keyValue = getKeyValue(KeyConfig.KEY_DB);
					break;
				case KeyConfig.KEY_DC_VALUE:
					keyValue = getKeyValue(KeyConfig.KEY_DC);
					break;
				case KeyConfig.KEY_DD_VALUE:
					keyValue = getKeyValue(KeyConfig.KEY_DD);
					break;

				case KeyConfig.KEY_UP_VALUE:
					keyValue = getKeyValue(KeyConfig.KEY_UP);
					break;
				case KeyConfig.KEY_DOWN_VALUE:
					keyValue = getKeyValue(KeyConfig.KEY_DOWN);
					break;

				case KeyConfig.KEY_RIGHT_VALUE:
					keyValue = getKeyValue(KeyConfig.KEY_RIGHT);
					break;
				case KeyConfig.KEY_LEFT_VALUE:
					keyValue = getKeyValue(KeyConfig.KEY_LEFT);
					break;
				default:
					break;
				}

			}

			if (keyValue != -1) {
				DebugUtils.printInfo(TAG, "send key=" + keyValue);
				// Builds a fresh event with the original action and the mapped code, then copies
				// the original flags; repeat count, meta state and timing are not carried over.
				// For example, gamepad Y with Key_a stored as "100" sends keycode 100 for both
				// down and up.
				KeyEvent newEvent = KeyEvent.changeFlags(new KeyEvent(event.getAction(), keyValue), event.getFlags());
				boolean result = inputConnection.sendKeyEvent(newEvent);
				DebugUtils.printInfo(TAG, "send result succ=" + result);
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the stored keycode for a name, or -1 if the name is absent or its value does not
	 * parse as an int.
	 */
	private int getKeyValue(String key) {
		try {
			if (keyMap.containsKey(key)) {
				return Integer.parseInt(keyMap.get(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Returns the package of the top activity in the most recent task, or null when no task comes
	 * back or the call throws. getRunningTasks is restricted from API 21, and handleKeyEvent calls
	 * this only below that level.
	 */
	public String  getOnForegroundAppPack(){
	   try{
		    if(mActivityManager == null)
			mActivityManager = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
		    List<ActivityManager.RunningTaskInfo>  taskInfos =  mActivityManager.getRunningTasks(1);
		    if(taskInfos.size() > 0){
		    	return taskInfos.get(0).topActivity.getPackageName();
		    }
	   }catch(Exception e){
	           e.printStackTrace();
	   }
	   return null;
	}
	
	/**
	 * TextUtils.equals treats two nulls as equal, so a missing Front_APP_PACK together with a null
	 * foreground package passes the check.
	 */
	private boolean isRunOnForeground(String topPackageName,String onForegroundPackage) {
		boolean result = false;
		try {
			result = TextUtils.equals(topPackageName,onForegroundPackage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		DebugUtils.printInfo(TAG, "onKeyMultiple :" + keyCode);
		return super.onKeyMultiple(keyCode, repeatCount, event);
	}
	
	public  static String getGamePackFromKeyMap(){
	        String packName = null;
	       if(keyMap != null && !keyMap.isEmpty() && keyMap.containsKey(KeyConfig.Front_APP_PACK))
	            packName =keyMap.get(KeyConfig.Front_APP_PACK);
	        return packName;
	}
	
	/**
	 * Does the same lookup as handleKeyEvent but returns the code instead of sending it. It gives
	 * the mapped code when the foreground check passes and a mapping exists, and otherwise keyCode
	 * unchanged. Unlike handleKeyEvent, it applies the foreground check on every API level. A null
	 * map throws at the package lookup, and the catch then returns keyCode as passed.
	 */
	private int getKeyCode(int keyCode) {
		try {
			String packName = getOnForegroundAppPack();
			boolean isOn = isRunOnForeground(keyMap.get(KeyConfig.Front_APP_PACK), packName);
			if (isOn) {
				DebugUtils.printInfo(TAG, "handleKeyEvent keyCode=" + keyCode + ", ");

				int keyValue = -1;
				if ((keyMap == null) || (keyMap.isEmpty())) {
					DebugUtils.printInfo(TAG, "handleKeyEvent keyMap is null:" + (keyMap == null));
					keyValue = keyCode;
				} else {
					switch (keyCode) {
					case KeyConfig.KEY_A_VALUE:
						keyValue = getKeyValue(KeyConfig.KEY_A);
						break;
					case KeyConfig.KEY_B_VALUE:
						keyValue = getKeyValue(KeyConfig.KEY_B);
						break;
					case KeyConfig.KEY_C_VALUE:
						keyValue = getKeyValue(KeyConfig.KEY_C);
						break;
					case KeyConfig.KEY_D_VALUE:
						keyValue = getKeyValue(KeyConfig.KEY_D);
						break;
					case KeyConfig.KEY_DB_VALUE:
						keyValue = getKeyValue(KeyConfig.KEY_DB);
						break;
					case KeyConfig.KEY_DC_VALUE:
						keyValue = getKeyValue(KeyConfig.KEY_DC);
						break;
					case KeyConfig.KEY_DD_VALUE:
						keyValue = getKeyValue(KeyConfig.KEY_DD);
						break;

					case KeyConfig.KEY_UP_VALUE:
						keyValue = getKeyValue(KeyConfig.KEY_UP);
						break;
					case KeyConfig.KEY_DOWN_VALUE:
						keyValue = getKeyValue(KeyConfig.KEY_DOWN);
						break;

					case KeyConfig.KEY_RIGHT_VALUE:
						keyValue = getKeyValue(KeyConfig.KEY_RIGHT);
						break;
					case KeyConfig.KEY_LEFT_VALUE:
						keyValue = getKeyValue(KeyConfig.KEY_LEFT);
						break;
					default:
						break;
					}

				}

				keyCode = (keyValue != -1 ? keyValue : keyCode);
				DebugUtils.printInfo(TAG, "return key=" + keyCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return keyCode;
	}
	
	
	/**
	 * Returns the package of the most recently used app. From API 21, if usage access looks
	 * ungranted, it opens the usage access settings screen and returns an empty string. Otherwise
	 * it picks, from daily stats for the last 12 hours, the entry with the latest last-used time.
	 * Below API 21 it reads the top running task instead.
	 */
	public String getTopActivty() {
		String topActivity = "";
		if (Build.VERSION.SDK_INT >= 21) {
			if (isPermissionNoSwitch()) {
				Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				UsageStatsManager mUsageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);

				long                   time       = System.currentTimeMillis();
				// Twelve hours in milliseconds: 1000*60*60*12 = 43,200,000, which fits in an int.
				int  start = 1000 * 60 * 60 * 12;
				List<UsageStats> stats       = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - start, time);
				if (null != stats) {
					SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
					for (UsageStats usageStats : stats) {
						// Keyed by last-used time, so entries with equal times overwrite each
						// other and the later one in the list wins; lastKey then gives the newest.
						mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
					}
					if ((null != mySortedMap) && (!mySortedMap.isEmpty())) {
						topActivity = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
						Log.e("TopPackage Name", topActivity);
					}
				}
			}
		} else {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
			if ((null != runningTaskInfos) && (runningTaskInfos.size() > 0)) {
				ActivityManager.RunningTaskInfo taskInfo = runningTaskInfos.get(0);
				topActivity = taskInfo.topActivity.getPackageName();
			}
		}
		return topActivity;
	}

	/**
	 * Treats usage access as off when a query from time 0 to now returns nothing or has no entry
	 * for this app's own package; any entry for this package counts as granted.
	 */
	private boolean isPermissionNoSwitch() {
		long endTime = System.currentTimeMillis();
		UsageStatsManager mUsageStatsManager = (UsageStatsManager) getApplicationContext().getSystemService(USAGE_STATS_SERVICE);
		List<UsageStats> queryUsageStats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, endTime);
		if ((queryUsageStats == null) || (queryUsageStats.isEmpty())) {
			return true;
		}
		
		for (UsageStats stats : queryUsageStats) {
			DebugUtils.printInfo(TAG, " stats pack: "+ stats.getPackageName());
			if (stats.getPackageName().equals(getPackageName())) {
				return false;
			}
		}

		return true;
	}
}
