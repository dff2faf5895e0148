/*
 * Polls a remote gate every three seconds on a background thread for a play request tied to the
 * current token, and hands the request's message JSON to a listener on the thread that built the
 * object. Each round signs a query string, POSTs the token as JSON and reads the reply. A request
 * is passed on only when ConstVar.playList holds no matching item already playing, and the tokens
 * it carries are then stored in ConstVar.userInfo. setToken starts the loop. The stop and destroy
 * methods only change the flags and references the loop checks, so it ends after the current
 * round.
 */
package com.branetec.lgvrtv.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvevik.lgplayertv.R;
import com.branetec.lgvrtv.bean.NetVideoInfo;
import com.branetec.lgvrtv.bean.UserInfo;
import com.branetec.lgvrtv.bean.VideoInfoInterface;
import com.branetec.lgvrtv.config.ConstVar;
import com.branetec.lgvrtv.config.DebugUtils;
import com.branetec.lgvrtv.config.JsonTool;
import com.branetec.lgvrtv.config.Tool;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetUrlFromMobile {
	private static final String TAG = GetUrlFromMobile.class.getName();
	private boolean getUrlStarting;
	private Context context;
	private Thread getUrlThread = null;
	private boolean stopgetUrlTask = true;
	private String ttoken;
	private Handler handle;
	/**
	 * Holds the latest constructed instance for getUrlManager; a new instance replaces it, and
	 * destroy or setThreadDestroy clear it.
	 */
	private static GetUrlFromMobile getUrlmanager = null;
	private static final int Get_URL_Suc = 1;
	private static final int Get_URL_Fail = 2;
	/**
	 * Pause in milliseconds between the end of one request and the start of the next.
	 */
	public static final int Request_Duration = 3000;

	public interface OnGetUrlMobileListenner {
		void getUrlOk(String response);
	}

	public OnGetUrlMobileListenner listenner;

	public GetUrlFromMobile(Context context, OnGetUrlMobileListenner listenner) {
		// Resets the flags and registers this object as the shared instance before the Handler and
		// listener are set.
		init();
		initHandler();
		this.listenner = listenner;
		this.context = context;
	}

	private void initHandler() {
		try {
			// The Handler binds to the constructing thread's looper, so getUrlOk runs there and
			// not on the polling thread.
			handle = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
						switch (msg.what) {
							case Get_URL_Suc:
								String data = (String) msg.obj;
								listenner.getUrlOk(data);
								break;
							case Get_URL_Fail:
								// A missing or empty failure text falls back to the getcode_fail
								// string resource; any other text is shown as given.
								if (msg.obj == null) {
									Toast.makeText(context, R.string.getcode_fail, Toast.LENGTH_SHORT).show();
									return;
								}
								String str = (String) msg.obj;
								if (TextUtils.isEmpty(str)) {
									Toast.makeText(context, R.string.getcode_fail, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
								}
								break;
							default:
								break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			};
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void setToken(String token){
		// The token is stored before the running check, so a thread already running picks it up on
		// its next round, since getJasonData reads the field for each request.
		ttoken = token;
		if(getTaskThreadRunning()){
			DebugUtils.debug(TAG, "请求地址线程已经运行");
		}else{
			startTask();
		}
	}

	private void init() {
		// Registers this object as the shared instance and puts the flags in the stopped state, so
		// the first setToken starts a thread.
		getUrlmanager = this;
		getUrlStarting = false;
		getUrlThread = null;
		stopgetUrlTask = true;
	}

	public void destroy() {
		try {
			getUrlStarting = false;
			// Nulling the thread reference also ends a running loop, because its condition
			// requires getUrlThread to be the running thread.
			getUrlThread = null;
			stopgetUrlTask = true;
			getUrlmanager = null;
			DebugUtils.printInfo(TAG, "GetUrlFromMobile destroy");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopGetAccessTokenThread() {
		// Only sets the flag; the loop sees it after the current request and sleep.
		stopgetUrlTask = true;

	}

	public void startTask() {
		getUrlStarting = true;
		startgetUrlThread();
	}

	/** 启动轮询线程 */
	private void startgetUrlThread() {
		// A new thread is created when none exists or the stop flag is set. The flag is cleared
		// before it starts, so a second call at once finds it running.
		if (getUrlThread == null || stopgetUrlTask) {
			DebugUtils.printInfo(TAG, "startgetUrlThread");
			getUrlThread = new Thread(new Runnable() {
				public void run() {
					// Clearing either flag, or starting a newer thread, ends the loop only after
					// the current request and sleep finish; the thread is never interrupted.
					while (getUrlStarting && !stopgetUrlTask && getUrlThread == Thread.currentThread()) {
						try {
							// The request body is rebuilt every round from the current token.
							String data = getJasonData();
							String _ts = "" + System.currentTimeMillis();
							Map<String, String> params = new HashMap<String, String>();
							params.put("act", "tget");
							params.put("spid", ConstVar.VR_SPID);
							params.put("plat", ConstVar.AND_PLAT);
							params.put("_ts", _ts);
							// A fresh millisecond timestamp is in each parameter set, so each
							// round's signature differs; the signature is computed over the same
							// map with ConstVar.MD5Key and "#" and appended as _sign.
							String param = Tool.getMapParamsString(params, null);
							String tsign = Tool.getParamsMD5String(params, ConstVar.MD5Key,
									"#");
							String url = ConstVar.TV_GATE + param + "&_sign="
									+ tsign;
							DebugUtils.debug(TAG, "startgetUrlThread url :" + url);
							DebugUtils.debug(TAG, "startgetUrlThread数据data: " + data);
							// The query goes in the URL and the JSON token body is sent as the
							// POST data.
							InputStream isr = Tool.getInputStreamByPost(url, data);
							String dataStr = Tool.InputStreamToString(isr);
							DebugUtils.debug(TAG, "startgetUrlThread收到数据dataStr: "
									+ dataStr);
							if (!TextUtils.isEmpty(dataStr)) {
								JSONObject obj = new JSONObject(dataStr);
								String code = Tool.fromJsonObjGetString("code", obj);
								if ("200".equals(code)) {
									String datajson = Tool.fromJsonObjGetString("data", obj);
									// "data" holds a JSON array given as a string; only its first
									// element is used, and an empty array leaves the round with no
									// effect.
									JSONArray jsArray = new JSONArray(datajson);
									if (jsArray.length() > 0) {
										boolean flag = false;
										JSONObject jsonbean = (JSONObject) jsArray.opt(0);
										String tmsg = JsonTool.fromJsonObjGetString(
												"msg", jsonbean, "");
										// The "msg" field is itself a JSON string and is parsed a
										// second time; is_tvPlay defaults to "0" and curLevelIndex
										// to 0 when absent.
										JSONObject msgobj = new JSONObject(tmsg);
										String id = JsonTool.fromJsonObjGetString("id",
												msgobj, "");
										String is_tvPlay = JsonTool.fromJsonObjGetString(
												"is_tvPlay", msgobj, "0");
										int curLevelIndex = JsonTool
												.fromJsonObjGetInt("curLevelIndex",
														msgobj, 0);
										DebugUtils.debug(TAG, "解析得到的id: " + id
												+ "is_tvPlay : " + is_tvPlay
												+ " curLevelIndex: " + curLevelIndex);
										if (NetVideoInfo.isTvPlay(is_tvPlay)) {
											if (ConstVar.playList != null
													&& ConstVar.playList.listsize() > 0) {
												DebugUtils.debug(
														TAG,
														"启动新的电视剧视频播放size应该只是为1，不为1说明有问题ConstVar.playList.size(): "
																+ ConstVar.playList.listsize());
												for (int i = 0; i < ConstVar.playList
														.listsize(); i++) {
													VideoInfoInterface video = ConstVar.playList
															.getPlayTaskByIndex(i);
													DebugUtils.debug(data,
															"video.getCurLevel()： "
																	+ video.getCurLevel());
													// For a series an item matches only when both the id
													// and the level index equal the request's, so a new
													// episode of a series already playing still gets
													// through.
													if (video.getId(false)
															.equals(id)
															&& video.getCurLevel() == curLevelIndex) {
														DebugUtils.debug(data,
																"电视剧且同一集正在播放不做处理");
														flag = true;
													}
												}
											}
											// The local ttoken read below only goes into the new
											// UserInfo; the polling field set by setToken is left
											// unchanged.
											if (!flag) {
												DebugUtils
														.debug(TAG,
																"不是同一部电视剧或者不是同一集");
												String mtoken = JsonTool.fromJsonObjGetString(
														"mtoken", jsonbean, "");
												String ttoken = JsonTool
														.fromJsonObjGetString("ttoken",
																jsonbean, "");
												UserInfo uinfo = new UserInfo();
												uinfo.token = mtoken;
												uinfo.ttoken = ttoken;
												ConstVar.userInfo = uinfo;
												Message msg = new Message();
												msg.what = Get_URL_Suc;
												msg.obj = tmsg;
												// The raw msg string, not the parsed object, is sent
												// to the listener.
												handle.sendMessage(msg);
											}
										} else {
											if (ConstVar.playList != null
													&& ConstVar.playList.listsize() > 0) {
												DebugUtils.debug(TAG,
														"启动新的电影视频播放size应该只是为1，不为1说明有问题ConstVar.playList.size(): "+ConstVar.playList.listsize());
												for(int i = 0 ;i < ConstVar.playList.listsize();i++){
													// For a movie a matching id alone marks the request
													// as already playing.
													if(ConstVar.playList.getPlayTaskByIndex(i).getId(true).equals(id)){
														DebugUtils.debug(data, "电影正在播放不做处理");
														flag = true;
													}
												}
											}
											if(!flag){
												String mtoken = JsonTool.fromJsonObjGetString(
														"mtoken", jsonbean, "");
												String ttoken = JsonTool
														.fromJsonObjGetString("ttoken",
																jsonbean, "");
												UserInfo uinfo = new UserInfo();
												uinfo.token = mtoken;
												uinfo.ttoken = ttoken;
												ConstVar.userInfo = uinfo;
												Message msg = new Message();
												msg.what = Get_URL_Suc;
												msg.obj = tmsg;
												handle.sendMessage(msg);
											}
										}

									}
								}
							}
							// An exception earlier in the round jumps past this sleep, so the next
							// request starts at once.
							Thread.sleep(Request_Duration);
						} catch (Exception e) {
							e.printStackTrace();
							DebugUtils.debug(TAG, "startgetUrlThread Exception e: " + e.toString());
						}
					}
					DebugUtils.printInfo(TAG, "get Task Thread end");
				}
			});
			// Must come before start; left set, the loop's first check would see the stop flag and
			// the thread would exit at once. The reference is assigned before start for the same
			// reason.
			stopgetUrlTask = false;
			getUrlThread.start();
		} else {
			DebugUtils.printInfo(TAG, "startgetUrlThread running already");
		}
	}

	/** 获取json数据 */
	private String getJasonData() {
		try {
			JSONObject jsonObject = new JSONObject();
			// With a null token, JSONObject.put removes the key, so the body is "{}".
			jsonObject.put("ttoken", ttoken);
			return jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";

	}

	public boolean getTaskThreadRunning() {
		// Reports the flags, not whether the thread is alive; right after a stop it returns false
		// while the last round may still be running.
		return getUrlStarting && !stopgetUrlTask;
	}

	public void setThreadDestroy() {
		getUrlStarting = false;
		stopgetUrlTask = true;
		if (getUrlThread != null) {
			getUrlThread = null;
		}
		// Clears the shared instance, so getUrlManager returns null afterwards.
		getUrlmanager = null;
	}

	public static GetUrlFromMobile getUrlManager() {
		return getUrlmanager;
	}

}
