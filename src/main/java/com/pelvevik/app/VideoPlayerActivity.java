package com.pelvevik.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobad.video.XAdManager;
import com.baidu.mobads.AdSize;
import com.baidu.mobads.BaiduManager;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.baidu.mobads.interfaces.IXAdConstants4PDK;
import com.baidu.mobads.interfaces.IXAdContext;
import com.baidu.mobads.interfaces.IXAdManager;
import com.baidu.mobads.interfaces.IXAdProd;
import com.baidu.mobads.openad.interfaces.event.IOAdEvent;
import com.baidu.mobads.openad.interfaces.event.IOAdEventListener;
import com.peltetro.yunfanplay.YunFanPlay;
import com.pelvevik.lgplayertv.R;
import com.pelvevik.media.player.IMediaPlayer;
import com.pelvevik.media.widget.MediaController;
import com.pelvevik.media.widget.VideoView;
import com.branetec.lgvrtv.MyApplication;
import com.branetec.lgvrtv.SettingActivity;
import com.branetec.lgvrtv.bean.NetVideoInfo;
import com.branetec.lgvrtv.bean.UserInfo;
import com.branetec.lgvrtv.bean.VideoInfoInterface;
import com.branetec.lgvrtv.bean.ZhiboInfo;
import com.branetec.lgvrtv.config.AdapterToEvery;
import com.branetec.lgvrtv.config.AssetFileManager;
import com.branetec.lgvrtv.config.BrightnessTools;
import com.branetec.lgvrtv.config.ConstVar;
import com.branetec.lgvrtv.config.DebugUtils;
import com.branetec.lgvrtv.config.SharePreferenceTool;
import com.branetec.lgvrtv.config.Tool;
import com.branetec.lgvrtv.config.VROnlinePlayHistoryUtils;
import com.branetec.lgvrtv.config.VideoPlayHistoryUtils;
import com.branetec.lgvrtv.fragment.VideoFragment;
import com.branetec.lgvrtv.viewadapter.AdapterToEveryForChangeSize;
import com.branetec.vrclient.game.key.LgInputkb;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so onClick handles every header button, with one switch
 * on the view id.
 */
public class VideoPlayerActivity extends Activity implements View.OnClickListener{
	private static final String TAG = VideoPlayerActivity.class.getName();
	private String mVideoPath;
	private String titleStr;
	private TextView titleView;
	private TextView sysTimeView;
	private LinearLayout vrViewLay;
	private LinearLayout spiltViewLay;
	private LinearLayout decodeViewLay;
	private LinearLayout downLoadLay;
	private ImageView lockView;
	private ImageView vrView;
	private ImageView downLoad;
	private ImageView spiltView;
	private ImageView decodeView;
	private RelativeLayout headLay;
	private LinearLayout back;
	private View mBufferingIndicator;
	private VideoView mVideoView;
	private MediaController mMediaController;

	/**
	 * Keys for Intent extras that initData reads when the activity is not opened with ACTION_VIEW.
	 * NEED_RESTORE_SYSTEM_SETTING_SCREEN_BRIGHTNESS_MODE is a shared-preference key instead:
	 * stopAutoBrightness writes it and reStoreSystemBrightnessSetting clears it.
	 */
	public static final String PLAY_URL = "videoPath";
	public static final String TITLE = "title";
	public static final String PLAY_INDEX = "index";
	public static final String IS_ON_LINE = "online";
	public static final String IS_ZHI_BO = "zhibo";
	public static final String IS_TV_PLAY = "is_tv_play";
	public static final String NEED_SAVE_PLAY_HISTORY = "need_save_play_history";
	public static final String NEED_RESTORE_SYSTEM_SETTING_SCREEN_BRIGHTNESS_MODE="need_restore_brightiness";
	public static final String IS_RADAR_VIDEO="is_radar_video";
	public static final String ID="id";
	public static final String Video_Pack = "video_";
	private static final boolean MODE_D = true;

	private String id;
	private boolean online = false;
	/**
	 * Position of the current item in ConstVar.playList. It stays -1 when no PLAY_INDEX extra is
	 * given. For episode playback (isTvPlay) startPlayNewTask leaves it alone, because the episode
	 * number is kept as curVideo's level instead.
	 */
	private int playIndex = -1;
	private boolean zhibo = false;
	private boolean isTvPlay = false;
	private boolean needSavePlayHistory = false;
	private boolean is_radar_video = false;
	/**
	 * Filled by praseZhiBoInfo on the status worker thread, then read on the main thread when the
	 * GET_ZHIBO_STATE_SUCC message arrives.
	 */
	private ZhiboInfo zhiBoInfo = null;
	//当前正在播放的视频
	private VideoInfoInterface curVideo = null;
	
	public static final boolean VIDEO_ROTATE_SENSOR = true;
	public static final String VIDEO_ROTATE_SETTING = "video_rotate_setting";
	
	/**
	 * Preference holding the user's last split-screen choice. The default -1 means no choice yet,
	 * 0 means off and 1 means on. setPlayState lets a saved 0 or 1 override bit 1 of the history
	 * or video mode, and the split button in onClick writes it.
	 */
	public static final String USER_SETTING_DOUBLE = "save_play_double";
	public static final int USER_SETTING_DOUBLE_DEFAULT = -1;
	public static final int USER_SETTING_DOUBLE_FALSE = 0;
	public static final int USER_SETTING_DOUBLE_TRUE = 1;

	/**
	 * what codes for the Handler built in initHandler. Every case is handled on the main thread,
	 * including those sent from worker threads and ad callbacks.
	 */
	private static final int ANIM_END = 0X01;
	private static final int ANIM_END_PLAY = 0X02;
	private static final int GET_ZHIBO_STATE_SUCC = 0X03;
	private static final int GET_ZHIBO_STATE_FAIL = 0X04;
	private static final int START_PLAY_TIME_VIDEO = 0X05;
	private static final int SHOW_SKIP_AD_BUTTON=0X06;
	private static final int HIDE_SETTING_UI = 0X07;
	private static final int HIDE_LOCK_VIEW = 0X08;
	
	/**
	 * Name of the countdown clip that copyVideoFile copies from assets into ConstVar.filePath.
	 * startPlayTimeVideo plays it from there.
	 */
	private static final String TIME_VIDEO_FILE_NAME="video_play_time.avi";
	
	/**
	 * Set once the countdown clip is over or a live stream is confirmed as started. It is only
	 * read for logging in onKeyDown.
	 */
	private  boolean animEnd = false;
	private AlertDialog mExitDialog = null;
	/**
	 * Time of the last Back press that showed the exit hint. A second press within 2000 ms of it
	 * leaves the player.
	 */
	private long mExitTime;

	//记录第一次播放
	private boolean isFristPlay = false;

	/**
	 * Scratch values for the mode toggles in onClick. mode is the mask read from the player and
	 * destMode is the mask written back.
	 */
	private int mode = 0;
	private int destMode = 0;
	//是否缩屏
	private boolean bScale = false;
	//是否分屏
	private boolean bDouble = false;
	//是否全景
	private boolean bPano = false;
	//是否点击了暂停
	private boolean pauseByClick = false;

	/**
	 * Reset when a stream is prepared; no other shown logic reads it.
	 */
	private long startPlayTime = 0;

	//是否正在播放倒计时视频
	private boolean playTimeVideo = false;
	/**
	 * Pause-ad state. canShowPauseAd is true while the user has paused an online video and the
	 * pause ad may still appear. pauseAdLoadSucc is set when the interstitial reports ready.
	 * pauseAdShowing stops onResume and the exit dialog's dismiss listener from resuming the video
	 * under the ad.
	 */
	private boolean canShowPauseAd=false;
	private boolean pauseAdLoadSucc=false;
	private boolean pauseAdShowing=false;
	/**
	 * Pause ad size in dp. Tool.convertDpToPx turns it into pixels for the container and for each
	 * load request.
	 */
	private final int pauseAdWidth=300;
	private final int pauseAdHeight=250;
	private RelativeLayout  pauseAdLay;
	private InterstitialAd interAd;	
	private RelativeLayout videoAdLay=null;
    private View skipAdView;
    /**
     * Guard for playMainVideo. The ad error, slot-ended and no-slot paths can each call it, and
     * only the first call after a request starts the main video. loadBaiduVideoAd re-arms it
     * before every submitRequest.
     */
    private boolean videoStart=false;
    /**
     * Set when the preroll slot ends. After that, a pending SHOW_SKIP_AD_BUTTON message no longer
     * reveals the skip button.
     */
    private boolean videoAdPlayEnd=false;
    /**
     * Copies of the flags passed to the last loadBaiduVideoAd call. showVideoAdWhenVideoEnd reuses
     * firstVideo, and isVideoEndAd makes playMainVideo and the skip button behave differently for
     * an ad shown after the content ends.
     */
    private boolean firstVideo=false;
    private boolean isVideoEndAd=false;
	private IXAdManager mBaiduAdManager = null;
	private IXAdContext mBaiduAdContext = null;

	//上下滑动
	private static final int TOUCH_NONE = 0;
	/**
	 * Kinds of touch gesture. mTouchAction keeps the first kind detected after ACTION_DOWN, so a
	 * drag that began as volume cannot turn into brightness or seek until the finger lifts and
	 * lands again.
	 */
	private static final int TOUCH_VOLUME = 1;
	private static final int TOUCH_BRIGHTNESS = 2;
	private static final int TOUCH_SEEK = 3;
	private LinearLayout forwardView;
	private LinearLayout voiceLay;
	private ImageView voiceImage;
	private TextView forwardText;
	private ImageView forwardTypeView;
	private TextView voiceText;

	private int mTouchAction = TOUCH_NONE;
	/**
	 * Shorter side of the screen in pixels, computed on the first touch. Volume and brightness
	 * changes are measured as fractions of it.
	 */
	private int mSurfaceYDisplayRange = 0;
	private float mInitTouchY;
	/**
	 * -1 marks that no drag is in progress. ACTION_UP restores it, and the move math then treats
	 * the change as zero.
	 */
	private float mTouchY = -1F, mTouchX = -1F;
	private int mAudioMax;
	private AudioManager mAudioManager;
	/**
	 * Volume as a float, so that changes of less than one step from many small move events add up
	 * instead of being lost when cast to int.
	 */
	private float mVol;
	private RelativeLayout touchLay;
	/**
	 * While true, the touch layer consumes every touch and only toggles the lock icon.
	 */
	private boolean locked=false;
	/**
	 * True until the first handled left or right key-down of a press. It is reset on key-up and
	 * passed to VideoView.setKeyOptFirst, so the view can tell a fresh press from repeats of a
	 * held key.
	 */
	private boolean isFirstKey=true;
	private final int HIDE_LOCK_DELAY=3000;
	/**
	 * Flips on each non-split playback error while online. The first error switches the decoder
	 * and restarts; the second shows the error dialog and clears the flag, so a later error gets
	 * the retry again.
	 */
	private boolean isFirstSwitchDecode=false;
	

	/**
	 * Set in onCreate and cleared in onDestroy. getvideoPlayInstance hands it out so other code
	 * can call startNewPlay on the running player.
	 */
	private static VideoPlayerActivity videoPlayInstance = null;
	/**
	 * The init calls run in an order they depend on. mHandler must exist before any worker thread
	 * or ad callback posts to it. initPlayView creates mVideoView, which resetDecodeView in
	 * initView uses. initAdView looks up videoAdLay, which loadBaiduVideoAd in initView shows. The
	 * try block stops the remaining steps at the first exception.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugUtils.printInfo(TAG, "VideoPlayerActivity onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
		try{
			// 初始化播放窗口
			videoPlayInstance = this;
			stopAutoBrightness();
			LgInputkb.clearKeyMap();
			showNavigationBar(false);
			initHandler();
			initData();
			initPlayView();
			initAdView();
			initSettingView();
			initView();
			DebugUtils.debug(TAG, "播放器适配");
			// headLay is only assigned inside initView, so these adapter calls have to come after
			// it.
			AdapterToEvery.setViewadapter(headLay);
			AdapterToEvery.setViewGroupadapter(headLay);
			// While this flag is false, every dialog below takes the plain centred branch instead
			// of the shrunken-window position math.
			AdapterToEveryForChangeSize.setNeedAdapter(false);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Raw Android key codes. 19 to 22 are the D-pad directions, 23 is D-pad center and 66 is
	 * Enter, the same values as the KeyEvent constants that onKeyDown and onKeyUp compare against.
	 */
	public static final int ROLL_KEY_UP = 19;
	public static final int ROLL_KEY_DOWN = 20;
	public static final int ROLL_KEY_LEFT = 21;
	public static final int ROLL_KEY_RIGHT = 22;
	public static  final int KEYCODE_DPAD_CENTER=23;
	public static  final int KEY_ENTER=66;
	public static final int ROLL_KEY_A = 96;
	public static final int ROLL_KEY_B = 99;
	public static final int ROLL_KEY_C = 100;
	public static final int ROLL_KEY_D = 97;	
	/**
	 * Callbacks handed to MediaController in initPlayView. The controller uses them to show or
	 * hide the header, step through the playlist, report pause-button presses and ask whether the
	 * countdown clip is playing.
	 */
	private ControlViewShowListener mControlViewShowListener = new ControlViewShowListener(){

		@Override
		public void showTitleView() {
			try{
				DebugUtils.printInfo(TAG, "showTitleView");
				showLockView(true);
				if(headLay != null){
					setSysTime();
					headLay.bringToFront();
					// The header icons are chosen from the live player mode: bit 1 picks the split
					// icon and bit 4 picks the panorama icon. They therefore match the current
					// mode even after it changed while the header was hidden.
					int mode=mVideoView.getPlayerMode();
					boolean bDouble=(mode & 1) != 0;
					boolean bPano=(mode & 4) != 0;
					if(bDouble){
						spiltView.setImageResource(R.drawable.video_go_doublescreen_bg);
					}else{
						spiltView.setImageResource(R.drawable.video_exit_doublescreen_bg);
					}
					
					if(bPano){
						vrView.setImageResource(R.drawable.video_exit_vr_bg);
					}else{
						vrView.setImageResource(R.drawable.video_go_vr_bg);
					}
					headLay.setVisibility(View.VISIBLE);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public void hideTitleView() {
			try{
				DebugUtils.printInfo(TAG, "hideTitleView");
				showLockView(false);
				if(headLay != null){
					headLay.bringToFront();
					headLay.setVisibility(View.INVISIBLE);
				}
				showNavigationBar(false);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		@Override
		public int getPlayIndex() {
			return playIndex;
		}
		
		@Override
		public void playNewVideo(boolean next) {
			try{
				if(playTimeVideo){
					DebugUtils.printInfo(TAG, "正在播放倒计时,不能切换视频");
				}else{
					// Episode mode steps curVideo's level, with valid values from 1 to
					// getTotalLevel. For example, at level 3 of 3, next gives 4, so a toast
					// appears and nothing changes.
					if(isTvPlay){
						int index = curVideo.getCurLevel();
						if(next){
							index++;
						}else{
							index--;
						}
						DebugUtils.printInfo(TAG, "playNewVideo: index=" + index);
						if(index > 0 && index <= curVideo.getTotalLevel()){
							startPlayNewTask(curVideo, index);
						}else{
							Toast.makeText(getApplicationContext(), R.string.no_more_play_task, Toast.LENGTH_SHORT).show();
						}
					}else{
						// List mode steps playIndex and asks ConstVar.playList whether that index
						// exists. For example, playIndex 0 with previous gives -1, and hasNext(-1)
						// decides whether a toast is shown.
						int index = playIndex;
						if(next){
							index++;
						}else{
							index--;
						}
						DebugUtils.printInfo(TAG, "playNewVideo: index=" + index);
						if(ConstVar.playList != null && ConstVar.playList.hasNext(index)){
							DebugUtils.printInfo(TAG, "index=" + index);
							VideoInfoInterface videoInfoInterface = ConstVar.playList
									.getPlayTaskByIndex(index);
							startPlayNewTask(videoInfoInterface, index);
						}else{
							Toast.makeText(getApplicationContext(), R.string.no_more_play_task, Toast.LENGTH_SHORT).show();
						}
					}
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		@Override
		public boolean isPlayingTimeVideo(){
			return playTimeVideo;
		}

		// The pause ad only takes part for online videos and only when UserInfo.stime <= 0; in
		// every other case just the pause flags are updated.
		@Override
		public void clickPlayButton(boolean pause) {
			try{
				pauseByClick = pause;
				mVideoView.setPauseStateByClick(pause);
				if(curVideo != null && curVideo.isOnline() && UserInfo.stime <= 0){
					// On pause, an ad that is already loaded is shown at once. Otherwise a load
					// starts, and its onAdReady shows the ad only if canShowPauseAd is still true
					// and the video is still paused.
					if(pause){
						canShowPauseAd=true;
						if(pauseAdLoadSucc&&interAd!=null&&interAd.isAdReady()){
							showPauseAd();
						}else{
							loadBaiduPauseAd();
						}
					}else{
						// On resume, hidePauseAd destroys the interstitial and sets interAd to
						// null, so reloadPauseAd builds a new one for the next pause.
						canShowPauseAd=false;
						hidePauseAd();
						reloadPauseAd();
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		// Called by the controller when playback runs again; the pause ad is removed only if the
		// view really reports playing.
		@Override
		public void playing() {
			try{
				if(mVideoView.isPlaying()){
					canShowPauseAd=false;
					hidePauseAd();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	/**
	 * show=true keeps only the layout flags, so the navigation bar comes back while the preroll ad
	 * plays. false also hides the navigation and status bars in immersive mode.
	 */
	private void showNavigationBar(boolean show){
		try {
		if(show){
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}else{
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
       
	}
	
	private Handler mHandler;

	/**
	 * The Handler is created on the main thread in onCreate, so every case runs there. Messages
	 * that arrive after the activity has started finishing are dropped by the first check.
	 */
	private void initHandler(){
		mHandler =  new Handler(){

			@Override
			public void handleMessage(Message msg) {
				try{
					if(Tool.activityIsFinish(VideoPlayerActivity.this)){
						return;
					}
					switch (msg.what) {
					
					// Sent by copyVideoFile after its copy attempt. The ad area is hidden before
					// the clip plays.
					case START_PLAY_TIME_VIDEO:
						videoAdLay.setVisibility(View.INVISIBLE);
						startPlayTimeVideo();
						break;
						
					// The countdown is over, absent or failed. Online playback shows the loading
					// indicator and starts 300 ms later; local playback starts at once. Both go
					// through ANIM_END_PLAY to startPlay(true).
					case ANIM_END:
						animEnd = true;
						playTimeVideo = false;
						if(online){
							startLoadAnim();
						}
						if(online){
							mHandler.sendEmptyMessageDelayed(ANIM_END_PLAY, 300);
						}else{
							mHandler.sendEmptyMessage(ANIM_END_PLAY);
						}
						break;

					case ANIM_END_PLAY:
						startPlay(true);
						break;

					// Stat "1" with a start time that has passed plays the stream URL. Stat "1"
					// before the start time only shows a toast and the activity stays open. Any
					// other stat goes to the failure case, which closes the player.
					case GET_ZHIBO_STATE_SUCC:
						if("1".equals(zhiBoInfo.stat)){
							//判断是否已经开播了
							if(ZhiboInfo.isPlaying(zhiBoInfo.time)){
								mVideoPath = ZhiboInfo.getZhiBoPlayUrl(zhiBoInfo);
								curVideo = zhiBoInfo;
								animEnd = true;
								mHandler.sendEmptyMessage(ANIM_END_PLAY);
							}else{
								Toast.makeText(getApplicationContext(), R.string.online_play_state_no_start, Toast.LENGTH_SHORT).show();
							}
						}else{
							mHandler.sendEmptyMessage(GET_ZHIBO_STATE_FAIL);
						}
						break;
					case GET_ZHIBO_STATE_FAIL:
						Toast.makeText(getApplicationContext(), R.string.get_online_state_fail, Toast.LENGTH_SHORT).show();
						finish();
						break;
						
					// Posted 2000 ms after the preroll slot starts. Skip is shown only if that ad
					// is still running, has not ended and is not the end-of-content ad.
					case SHOW_SKIP_AD_BUTTON:
						if(videoAdPlayEnd||skipAdView==null){
							return;
						}
						if(isVideoEndAd){
							return;
						}
						IXAdProd slot = getVideoAdProd();
					    if(slot!=null&&slot.getSlotState()!=IXAdConstants4PDK.SlotState.COMPLETED){
					    	skipAdView.setVisibility(View.VISIBLE);
					    }
						break;
					// Hides both gesture overlays.
					case HIDE_SETTING_UI:
						DebugUtils.printInfo(TAG, "HIDE_SETTING_UI");
						showVoiceUI(false, false, 0);
						showSeekUI(false, 0, null);
						break;
					case HIDE_LOCK_VIEW:
						showLockView(false);
						break;

					default:
						break;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

		};
	}

	/**
	 * Every exception is printed and swallowed, so a bad Intent leaves the fields at their
	 * defaults instead of closing the activity.
	 */
	private void initData(){
		try{
			startPlayTime = System.currentTimeMillis();
			Intent intent = getIntent();
			String intentAction = intent.getAction();
			// Opened by another app with ACTION_VIEW: the data string is URL-decoded (e.g. "%20"
			// becomes a space, while a "+" stays). Every other extra keeps its default, so online is
			// false, playIndex is -1 and no history is saved.
			if (!TextUtils.isEmpty(intentAction)
					&& intentAction.equals(Intent.ACTION_VIEW)) {
				mVideoPath = intent.getDataString();
				DebugUtils.printInfo(TAG, "from sdcard url="+ mVideoPath);
				try {
					// "+" is escaped first because URLDecoder would otherwise turn it into a
					// space. For example, "a+b%20c" decodes to "a+b c".
					mVideoPath = URLDecoder.decode(mVideoPath.replace("+", "%2B"), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				DebugUtils.printInfo(TAG, "from sdcard play url="+ mVideoPath);
			} else {
				mVideoPath = intent.getStringExtra(PLAY_URL);
				DebugUtils.printInfo(TAG, "player getIntent url =" + mVideoPath);
				titleStr = intent.getStringExtra(TITLE);
				DebugUtils.printInfo(TAG, "getIntent title =" + titleStr);
				playIndex = intent.getIntExtra(PLAY_INDEX, -1);
				DebugUtils.printInfo(TAG, "getIntent play index ="
						+ playIndex);
				online = intent.getBooleanExtra(IS_ON_LINE, false);
				DebugUtils.printInfo(TAG, "getIntent play online ="
						+ online);
				zhibo = intent.getBooleanExtra(IS_ZHI_BO, false);
				DebugUtils.printInfo(TAG, "getIntent play zhibo ="
						+ zhibo);
				isTvPlay = intent.getBooleanExtra(IS_TV_PLAY, false);
				DebugUtils.printInfo(TAG, "getIntent play isTvPlay =" + isTvPlay);
				needSavePlayHistory = intent.getBooleanExtra(NEED_SAVE_PLAY_HISTORY, false);
				DebugUtils.printInfo(TAG, "getIntent play needSavePlayHistory =" + needSavePlayHistory);
				is_radar_video = intent.getBooleanExtra(IS_RADAR_VIDEO, false);
				DebugUtils.printInfo(TAG, "getIntent play is_radar_video ="
						+ is_radar_video);
				//初始化id
				if(intent.hasExtra(ID)) {
					// id goes into the live-status request and into the access-token URL as mid.
					// It is set to "" when the extra is missing.
					id = intent.getStringExtra(ID);
				} else {
					id = "";
				}
				DebugUtils.printInfo(TAG, "getIntent id ="
						+ id);
			}
			DebugUtils.printInfo(TAG, "initData play url=" + mVideoPath);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Binds the header views, loads curVideo from the playlist, then picks the start path. A
	 * non-live online video requests a preroll ad. A non-live local video copies the countdown
	 * clip first. A live stream shows loading (when online) and fetches its status.
	 */
	private void initView(){
		try{
			headLay = (RelativeLayout) findViewById(R.id.headLay);
			back = (LinearLayout) findViewById(R.id.video_back);
			titleView = (TextView) findViewById(R.id.video_name);
			sysTimeView = (TextView) findViewById(R.id.sys_time);
			downLoadLay=(LinearLayout) findViewById(R.id.video_download_lay);
			vrViewLay=(LinearLayout) findViewById(R.id.video_vr_lay);
			spiltViewLay = (LinearLayout) findViewById(R.id.video_double_lay);
			decodeViewLay = (LinearLayout) findViewById(R.id.video_decode_lay);
			downLoad = (ImageView) findViewById(R.id.video_download);
			vrView = (ImageView) findViewById(R.id.video_vr);
			spiltView = (ImageView) findViewById(R.id.video_double);
			decodeView = (ImageView) findViewById(R.id.video_decode);
			lockView = (ImageView) findViewById(R.id.lock);
			setVideoTitle();
			// curVideo must be set before playback starts, because startPlay, setPlayState and the
			// completion logic read it. When the activity is opened with ACTION_VIEW, playIndex is
			// -1 and the lookup uses that.
			getCurDownLoadTask(playIndex);
			resetDecodeView();
			back.setOnClickListener(this);
			downLoadLay.setOnClickListener(this);
			vrViewLay.setOnClickListener(this);
			spiltViewLay.setOnClickListener(this);
			decodeViewLay.setOnClickListener(this);
			lockView.setOnClickListener(this);
			// 屏蔽标题栏的触摸事件
			headLay.setOnTouchListener(new View.OnTouchListener() {
				// Returning true consumes every touch on the header, so it never reaches the
				// gesture layer underneath.
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			if(!zhibo){
				if (online) {
					//先加载视频广告
					loadBaiduVideoAd(true,false);
				}else{
					//拷贝倒计时视频到sd卡
					copyVideoFile(getAssets());
				}
			}else{
				if (online) {
					startLoadAnim();
				}
				getZhiBoState();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	//设置导航栏标题
	private void setVideoTitle(){
		try{
			if(titleView != null){
				// Episode playback appends the level suffix string to the title.
				if(isTvPlay){
					titleView.setText(titleStr + getString(R.string.video_level));
				}else{
					titleView.setText(titleStr);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	//开始播放视频
	private void startPlay(boolean firstPlay) {
		// Online URLs that do not start with "/" get the access token and then go through
		// transferPlayUrlFromNet, which returns here early; that path finishes in
		// startPlayAfterTransferPlayUrl. Paths starting with "/" are played as local files by the
		// code below.
		try{
			DebugUtils.printInfo(TAG, "play url=" + mVideoPath);
			String newurl = mVideoPath;
			if(online && !mVideoPath.startsWith("/")){
				newurl = getAccess_tokenUrl(mVideoPath, true);
				if(!TextUtils.isEmpty(newurl)){
					transferPlayUrlFromNet(newurl, firstPlay);
					return;
				}
			}
			DebugUtils.printInfo(TAG, "the pre playurl = " + mVideoPath);
			String playUrl = newurl;
			// The proxy task of the previous video is paused first, so only the task for the new
			// URL keeps downloading.
			YunFanPlay yunFanPlay = MyApplication
					.getApplication().yunFanPlay;
			// 停止任务
			pauseYunFanTask(yunFanPlay);
			if(curVideo!=null){
				DebugUtils.printInfo(TAG, "play url pt =" + curVideo.getPt());
			}
			
			// Builds an m3u8 address from the query value after the first "="; the same rewrite is
			// traced in startPlayAfterTransferPlayUrl.
			if (online && 1 == curVideo.getPt() && !mVideoPath.startsWith("/")) {
				String path = newurl.split("=")[1];
				String[] path1 = path.split("/");
				String lastStr = path1[path1.length - 1];
				String[] lastStr1 = lastStr.split("\\.");
				String path2 = lastStr1[0];
				String target;
				if (lastStr1.length >= 3) {
					target = path.replace(
							lastStr,
							path2 + "." + lastStr1[1] + "/"
									+ path2 + "." + lastStr1[1] + ".m3u8");
				} else {
					target = path.replace(lastStr, path2 + "/"
							+ path2 + ".m3u8");
				}
				DebugUtils.printInfo(TAG, "play url target = " + target);
				// If the proxy is initialised and the task is created, the local proxy address in
				// strHttpProxyUrl[0] is played. Otherwise playUrl keeps the direct URL.
				if (yunFanPlay.initResult) {
					yunFanPlay.CreatePlayTask(target);
					if (yunFanPlay.createPlayTaskSucc) {
						playUrl = yunFanPlay.strHttpProxyUrl[0];
					}
				}
			}
			DebugUtils.printInfo(TAG, "the final play url = " + playUrl);
			 byte[] date = playUrl.getBytes();   
		      String Strpath = new String(date, "utf-8");
		      DebugUtils.printInfo(TAG, "set play url=" + Strpath);
			mVideoView.setVideoPath(Strpath);
			mVideoView.requestFocus();
			mVideoView.start();
			// setPlayState reads this when the stream is prepared, and seeks to the saved position
			// only on a first play.
			isFristPlay = firstPlay;
			pauseByClick = false;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs the request on a new thread because the UI thread must not do network I/O. The result
	 * always comes back to the main thread through mHandler.post: the redirect target if one was
	 * found, otherwise the original URL.
	 */
	private void transferPlayUrlFromNet(final String playUrl,final boolean firstPlay) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String location=null;
				try{
					DebugUtils.printInfo(TAG, "transferPlayUrl before playurl =" + playUrl);
					URL url=new URL(playUrl);
					 // Redirects are not followed, so a 302 can be caught and its Location header
					 // used as the real media URL. The connect timeout is 6 s and the read timeout
					 // is 15 s.
					 HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					 conn.setDoOutput(true);
		                conn.setDoInput(true);
		                conn.setRequestMethod("GET");
		                conn.setRequestProperty("User-agent", "lgvr/lgplayer/android/playapi/" + ConstVar.GAME_VERSION);
		                conn.setUseCaches(false);
		                conn.setInstanceFollowRedirects(false);
		                conn.setConnectTimeout(6000);
		                conn.setReadTimeout(15000);
		                conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
		                conn.setRequestProperty("Charset", "UTF-8");
		                // Any status other than 302, and any exception, leaves location null; the
		                // finally block then falls back to playUrl and asks for the m3u8 rewrite.
		                if ( conn != null &&conn.getResponseCode() == 302) {
		                	 location = conn.getHeaderField("Location");
		                	 DebugUtils.printInfo(TAG, "transferPlayUrl after player=" + location);
		                }
		                conn.disconnect();
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					final String tPlayUrl;
					if(TextUtils.isEmpty(location)){
						tPlayUrl=playUrl;
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								startPlayAfterTransferPlayUrl(tPlayUrl, firstPlay, true);
							}
						});
					}else{
						tPlayUrl=location;
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								startPlayAfterTransferPlayUrl(tPlayUrl, firstPlay, false);
							}
						});
					}
				}
				
			}
		}).start();
	}
	
	/**
	 * needSplit is true only when no redirect was found. A redirect target is passed to the proxy
	 * unchanged. The check on isFinishing matters because the worker thread can finish after the
	 * user has left.
	 */
	private void startPlayAfterTransferPlayUrl(String tPlayUrl,boolean firstPlay,boolean needSplit){
		try{
			DebugUtils.printInfo(TAG, "startPlayAfterTransferPlayUrl firstPlay=" + firstPlay);
			if (isFinishing()) {
				return;
			}
			DebugUtils.printInfo(TAG, "startPlayAfterTransferPlayUrl the pre playurl = " + tPlayUrl);
			DebugUtils.printInfo(TAG, "startPlayAfterTransferPlayUrl mVideoPath = " + mVideoPath);
			String playUrl = tPlayUrl;
			YunFanPlay yunFanPlay = MyApplication
					.getApplication().yunFanPlay;
			// 停止任务
			pauseYunFanTask(yunFanPlay);
			DebugUtils.printInfo(TAG, "play url pt =" + curVideo.getPt());
			// Users with UserInfo.stime > 0 skip the proxy and play the direct or redirected URL.
			if (UserInfo.stime > 0) {
				DebugUtils.printInfo(TAG, "vip 播放不走p2p通道");
			}else {							
				if (online && UserInfo.stime <= 0 && 1 == curVideo.getPt() && !mVideoPath.startsWith("/")) {
					if(needSplit){
						// Rewrite example: for "h?u=a/b/movie.mp4" the part after "=" is
						// "a/b/movie.mp4" and its last segment "movie.mp4" splits into 2 pieces,
						// so the target is "a/b/movie/movie.m3u8". For "movie.hd.mp4" there are 3
						// pieces, so the target is "a/b/movie.hd/movie.hd.m3u8". String.replace
						// swaps every occurrence of the last segment.
						String path = tPlayUrl.split("=")[1];
						String[] path1 = path.split("/");
						String lastStr = path1[path1.length - 1];
						String[] lastStr1 = lastStr.split("\\.");
						String path2 = lastStr1[0];
						String target;
						if (lastStr1.length >= 3) {
							target = path.replace(
									lastStr,
									path2 + "." + lastStr1[1] + "/"
											+ path2 + "." + lastStr1[1] + ".m3u8");
						} else {
							target = path.replace(lastStr, path2 + "/"
									+ path2 + ".m3u8");
						}
						DebugUtils.printInfo(TAG, "play url target = " + target);
						playUrl = target;
					}
					DebugUtils.printInfo(TAG, "before yunFan createPlay play url=" + playUrl);
					// If the proxy is not initialised or task creation fails, playUrl stays the
					// direct address.
					if (yunFanPlay.initResult) {
						yunFanPlay.CreatePlayTask(playUrl);
						if (yunFanPlay.createPlayTaskSucc) {
							playUrl = yunFanPlay.strHttpProxyUrl[0];
						}
					}
				} 
			}			
			DebugUtils.printInfo(TAG, "the final play url = " + playUrl);
			 byte[] date = playUrl.getBytes();   
		      String Strpath = new String(date, "utf-8");
		      DebugUtils.printInfo(TAG, "set play url=" + Strpath);
			mVideoView.setVideoPath(Strpath);
			mVideoView.requestFocus();
			mVideoView.start();
			isFristPlay = firstPlay;
			pauseByClick = false;
		}catch(Exception e){
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Only the task in slot 0 is paused, and only after a task was created successfully; any other
	 * state leaves the proxy untouched.
	 */
	private void pauseYunFanTask(YunFanPlay yunFanPlay){
		if(yunFanPlay != null && yunFanPlay.createPlayTaskSucc){
			if(yunFanPlay.strHash[0] != null){
				yunFanPlay.pauseTask(yunFanPlay.strHash[0]);
			}
		}
	}
	
	/**
	 * Runs from onPrepared and picks the player mode and start position for curVideo. The saved
	 * split setting overrides bit 1 of the history or video mode, and -1 leaves that bit alone.
	 * For example, a history mode of 5 (split and panorama) with setting 0 becomes 4 before
	 * setPlayMode adjusts bit 2.
	 */
	private void setPlayState(){
		try{
			DebugUtils.printInfo(TAG, "during:"+mVideoView.getDuration());
			if(curVideo != null){
				//播放控制看设置如何，不看播放历史里如何，优先级设置大于历史
				int doubleSetting=SharePreferenceTool.getPrefInt(getApplicationContext(), USER_SETTING_DOUBLE, USER_SETTING_DOUBLE_DEFAULT);
				
					// Items opened from the history list carry their own mode and position; all
					// other items look up a stored history entry.
					if(curVideo.isHistory()){
						//播放历史跳转
						DebugUtils.printInfo(TAG, "从播放记录中跳转过来");
						int mode=curVideo.getPlayMode();
						// Setting 1 forces bit 1 on and setting 0 forces it off. For example, mode
						// 4 with setting 1 becomes 5.
						if(doubleSetting==USER_SETTING_DOUBLE_TRUE){
							mode = mode | 1;
						}else if(doubleSetting==USER_SETTING_DOUBLE_FALSE){
							mode = mode & ~1;
						}
						setPlayMode(mode);
						if(isFristPlay){
							int playTime = curVideo.getPlayTime();
							setPlayPositionTo(playTime, mVideoView.getDuration());
						}
					}else{
							//播放记录里是否有这个视频
						String vid;
						// Online videos are keyed in history by id and local ones by play URL; the
						// same keys must be used when saving, or the lookup misses.
						if(curVideo.isOnline()){
							vid=curVideo.getId(true);
						}else{
							vid=curVideo.getPlayUrl(false);
						}
						VideoInfoInterface history=null;
						if(VideoPlayHistoryUtils.hasPlayHistoryInfoByVid(this, vid)){
							DebugUtils.printInfo(TAG, "存在播放记录：vid="+vid);
							history=VideoPlayHistoryUtils.getPlayHistoryInfoByVid(this, vid);
						}
							if(history!=null){
								int mode=history.getPlayMode();
								DebugUtils.printInfo(TAG, "history playMode="+mode);
								if(doubleSetting==USER_SETTING_DOUBLE_TRUE){
									mode = mode | 1;
								}else if(doubleSetting==USER_SETTING_DOUBLE_FALSE){
									mode = mode & ~1;
								}
								setPlayMode(mode);
							}else{
								int mode=curVideo.getPlayMode();
								// With no history, a video whose fp flag is set always has bit 1
								// cleared, whatever the saved setting says. setPlayMode still
								// turns bit 2 on for it.
								if(NetVideoInfo.hasFp(curVideo.getFp())){
									mode = mode & ~1;
								}else{
									if(doubleSetting==USER_SETTING_DOUBLE_TRUE){
										mode = mode | 1;
									}else if(doubleSetting==USER_SETTING_DOUBLE_FALSE){
										mode = mode & ~1;
									}
								}
								setPlayMode(mode);
							}
							
							// The saved position is restored only on a first play, so a restart
							// caused by a decoder switch does not jump back again.
							if(isFristPlay && history != null){
								int playTime = history.getPlayTime();
								setPlayPositionTo(playTime, mVideoView.getDuration());
							}
					}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Adjusts the requested mask before it reaches the view.
	 */
	private void setPlayMode(int mode){
		try{
			// The countdown clip never plays in panorama, so bit 4 is cleared. For example, 5
			// becomes 1, and the rule below then makes it 3.
			if(playTimeVideo){
				//倒计时视频不使用全景模式
				mode = mode & ~4;
			}
			
			// Bit 2 is forced on when split is on or the video's fp flag is set, and cleared
			// otherwise. For example, 1 becomes 3, and 6 without fp becomes 4.
			boolean bDouble=(mode & 1) != 0;
			if(bDouble||NetVideoInfo.hasFp(curVideo.getFp())){
				//不能关闭缩屏
				mode = mode | 2;
			}else{
				mode = mode & ~2;
			}
			mVideoView.setPlayerMode(mode);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	//跳转到指定播放位置
	private void setPlayPositionTo(int seek,int during){
		try{
		// Negative seeks clamp to 0, and a target within the last 5 s starts from the beginning.
		// For example, with a duration of 600000, a seek to 597000 becomes 0. With a duration of
		// 0, any positive seek also becomes 0.
		if (mVideoView != null) {
			if(seek < 0){
				seek = 0;
			}
			//跳转位置在结束前5秒内则从头播放
			if(seek > 0 && (during - seek < 5000)){
				seek = 0;
			}
			mVideoView.seekTo(seek);
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	//设置播放页面
	private void initPlayView(){
		// Creates the controller with mControlViewShowListener and wires the prepare, completion
		// and error listeners. Every later playback event goes through them.
		try{
		// 获取缓冲视频对象
		 mBufferingIndicator = findViewById(R.id.buffering_indicator);

		 mMediaController = new MediaController(this, mControlViewShowListener);

		 mVideoView = (VideoView) findViewById(R.id.video_view);
		 mVideoView.setTVplay(true);
		 mVideoView.setMediaController(mMediaController);
		 mVideoView.setMediaBufferingIndicator(mBufferingIndicator);

			// Prepare is where the loading indicator goes away and the mode and start position are
			// applied; setPlayState needs the duration, which is only known at this point.
			mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(IMediaPlayer mp) {
					DebugUtils.printInfo(TAG, "onPrepared");
					stopLoadAnim();
					startPlayTime = System.currentTimeMillis();
					setPlayState();

				}
			});

			mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(IMediaPlayer mp, int what, int extra) {
					try{
						DebugUtils.printInfo(TAG, "播放完成");
						// The ad context is told that the content finished.
						if (mBaiduAdContext != null) {
							DebugUtils.printInfo(TAG, "Setting video state to completed");
							mBaiduAdContext.setContentVideoState(IXAdConstants4PDK.VideoState.COMPLETED);
						}
						// After the countdown clip, the player is stopped and ANIM_END starts the
						// real video. No history is saved for the clip.
						if(playTimeVideo){
							DebugUtils.printInfo(TAG, "倒计时播放完成，开始正式播放视频");
							playTimeVideo = false;
							mVideoView.stopPlayback();
							mHandler.sendEmptyMessage(ANIM_END);
						}else{
							savePlayHistory();
							
							// After an episode, the next level is offered if one exists. Otherwise
							// a toast appears and an end ad is requested if the position is within
							// 5 s of the end.
							if(isTvPlay){
								int index = curVideo.getCurLevel() + 1;
								if(index > 0 && index <= curVideo.getTotalLevel()){
									if(mVideoView != null && curVideo != null){
										// The level is advanced before the dialog opens;
										// startPlayNewTask sets the same level again when the
										// dialog confirms.
										curVideo.setCurLevel(index);
										if(showSpiltDialog()){
											showPlayCompletionDialog_Spilt(curVideo, index);
										}else{
											showPlayCompletionDialog(curVideo, index);
										}	
									}
								}else {
									Toast.makeText(VideoPlayerActivity.this, 
											R.string.video_play_complteion, Toast.LENGTH_SHORT).show();
									showVideoAdWhenVideoEnd();
								}
							}else{
								// After a list item, the next index is offered when the playlist
								// has it and returns an item.
								int index = playIndex + 1;
								if(ConstVar.playList != null && ConstVar.playList.hasNext(index)){
									VideoInfoInterface videoInfoInterface = ConstVar.playList.getPlayTaskByIndex(index);
									if(mVideoView != null && videoInfoInterface != null){
										if(showSpiltDialog()){
											showPlayCompletionDialog_Spilt(videoInfoInterface, index);
										}else{
											showPlayCompletionDialog(videoInfoInterface, index);
										}	
									}
								}else {
									Toast.makeText(VideoPlayerActivity.this,
											R.string.video_play_complteion, Toast.LENGTH_SHORT).show();
									showVideoAdWhenVideoEnd();
								}
							}
						}
						
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});

			// Errors during the countdown skip straight to the real video. Other errors save
			// history first, then choose a split or single dialog.
			mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(IMediaPlayer mp, int framework_err, int extra) {
					DebugUtils.printInfo(TAG, "play onError:framework_err=" + framework_err + " , i1="
							+ extra);
					try{
						if(playTimeVideo){
							DebugUtils.printInfo(TAG, "倒计时播放失败，开始正式播放视频");
							playTimeVideo = false;
							mVideoView.stopPlayback();
							mHandler.sendEmptyMessage(ANIM_END);
						}else{
							savePlayHistory();
				
								if(showSpiltDialog()){
									if (Tool.isNetworkConnected(getApplicationContext())) {
										showPlayErrorDialog_Spilt(getString(R.string.video_play_fail_msg));
									} else {
										showNoNetWorkDialog_Spilt(getString(R.string.video_play_fail_error));
									}
								}else{
									// When the network is up, the first error switches to decode
									// type 0 and restarts; the next error shows the dialog. When
									// the network is down, the no-network dialog closes the
									// player.
									if (Tool.isNetworkConnected(getApplicationContext())) {
										//第一次出错先切换为软解重新播放
										if(!isFirstSwitchDecode){
											if(mVideoView!=null){
												mVideoView.setDecodeType(0);
												reStartPlay();
												isFirstSwitchDecode=true;				
											}
										}else{
											isFirstSwitchDecode=false;
											showPlayErrorDialog(getString(R.string.tv_tips4));
										}
									
									} else {
										showNoNetWorkDialog(getString(R.string.video_play_fail_error));
									}				
								}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
						
					
					// Returning true tells the player that the error was handled here.
					return true;
				}
				
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	//设置界面是否被缩屏
	private void setWindowScale(){
		// Shrinks the whole layout to a screen size the user chose, and only when the
		// "setting_screen_key_self" preference is false. It then switches on the offset mode the
		// dialogs use. The default size is 5 when none is stored.
		try{
			DebugUtils.printInfo(TAG, "setWindowScale");
			AdapterToEveryForChangeSize.setNeedAdapter(false);
			boolean screenValueSelf = SharePreferenceTool.getPrefBoolean(
					getApplicationContext(), "setting_screen_key_self", true);
			DebugUtils.printInfo(TAG, "screenValueSelf: " + screenValueSelf);
			if(!screenValueSelf){
				float screenValue = SharePreferenceTool.getPrefFloat(
						getApplicationContext(), "setting_screen_key", 5);
				DisplayMetrics dm = getResources().getDisplayMetrics();
				int screenWidth = dm.widthPixels;
				int screenHeight = dm.heightPixels;
				DebugUtils.printInfo(TAG, "screenWidth = " + screenWidth + " screenHeight = " + screenHeight);
				float realSize = SettingActivity.getScreenSize(getApplicationContext());
				if(realSize <= 0){
					DebugUtils.printInfo(TAG, "获取屏幕尺寸失败");
				}else{
					DebugUtils.printInfo(TAG, "realSize = " + realSize + " screenValue = " + screenValue);
					// Example: a real size of 6.0 with a chosen size of 5 gives a scale of about
					// 0.833. On a 1920x1080 screen the top margin is about 320 (the unscaled share
					// times the width) and the side margins about 90 (half of it times the
					// height). A chosen size above the real size changes nothing.
					if(realSize >= screenValue){
						float scale = screenValue / realSize;
						FrameLayout root = (FrameLayout) findViewById(R.id.root);
						//缩放
						AdapterToEveryForChangeSize.setXYZoom(scale, scale);
						AdapterToEveryForChangeSize.setViewGroupadapter(root);
						int topMargin = (int) ((1.0f - scale) * screenWidth);
						int leftMargin = (int) (((1.0f - scale) / 2.0f) * screenHeight);
						DebugUtils.printInfo(TAG, "setWindowScale topMargin=" + topMargin + " ,leftMargin=" + leftMargin);
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) root.getLayoutParams();
						lp.topMargin = topMargin;
						lp.leftMargin = leftMargin;
						lp.rightMargin = leftMargin;
						root.setLayoutParams(lp);
						AdapterToEveryForChangeSize.setScreenSize(screenWidth, screenHeight);
						AdapterToEveryForChangeSize.setRootViewMargin(topMargin, leftMargin);
						AdapterToEveryForChangeSize.setNeedAdapter(true);
					}else{
						DebugUtils.printInfo(TAG, "设置的尺寸已超过屏幕实际尺寸");
					}
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	//播放完成弹框，倒计时结束后播放下一个
	private void showPlayCompletionDialog(final VideoInfoInterface video,final int index) {
		// Offers the next item with a countdown of about six seconds. The counter lives in msg2's
		// tag. Cancel closes the player and confirm starts the item at once; both remove the
		// pending tick.
		try{
		LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.dlg_play_completion_layout, null);
		TextView msg = (TextView) view.findViewById(R.id.dlg_msg);
		final TextView msg2 = (TextView) view.findViewById(R.id.dlg_msg2);
		TextView cancel = (TextView) view.findViewById(R.id.dlg_cancel);
		TextView confirm = (TextView) view.findViewById(R.id.dlg_confirm);

		AdapterToEvery.setViewGroupadapter(view);
		
		if (isTvPlay) {
			msg.setText(getString(R.string.next_play) + "【" + video.getTitle(true)
					+ getString(R.string.video_level) + "】");
		} else {
			msg.setText(getString(R.string.next_play) + "【" + video.getTitle(false) + "】");
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// Countdown trace: the text first shows 6 and the tag holds 5. Each tick, one second
		// apart, shows the tag value and decrements it: 5, 4, 3, 2, 1. The tick that finds 0
		// dismisses the dialog and starts the next item.
		final String tmpStr = getString(R.string.countdown);
		final Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				int time = Integer.parseInt(msg2.getTag().toString());
				if (time == 0) {
					dialog.dismiss();
					startPlayNewTask(video, index);
				} else {
					msg2.setText(tmpStr + time);
					msg2.setTag(time - 1);
					msg2.postDelayed(this, 1000);
				}
			}
		};
		msg2.setText(tmpStr + 6);
		msg2.setTag(5);
		msg2.postDelayed(runnable, 1000);

		Window window = dialog.getWindow();
		android.view.WindowManager.LayoutParams lp = window
				.getAttributes();
		lp.width = AdapterToEvery
			.getIntX((int) getResources().getDimension(
					R.dimen.dlg_width));
		
		// When the layout is shrunk, the dialog is placed by hand: the scaled size is centred over
		// mVideoView and the root margins are added. Otherwise the window just uses centre
		// gravity.
		if(AdapterToEveryForChangeSize.needAdapter()){
			view.measure(0,0);
			int width = (int) (view.getMeasuredWidth() * AdapterToEveryForChangeSize.getMinZoom());
			int height = (int) (view.getMeasuredHeight() * AdapterToEveryForChangeSize.getMinZoom());
			AdapterToEveryForChangeSize.setViewGroupadapter(view);
			lp.x = (mVideoView.getWidth() - width) / 2  +  AdapterToEveryForChangeSize.getLeftMargin();
			lp.y = (mVideoView.getHeight() - height) / 2 + AdapterToEveryForChangeSize.getTopMargin();
			lp.gravity = Gravity.LEFT | Gravity.TOP;
		}else{
			window.setGravity(Gravity.CENTER);
		}
		window.setAttributes(lp);
		window.setContentView(view);
		
		// Both buttons stop the tick runnable first, so a dismissed dialog cannot start the next
		// item later.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					msg2.removeCallbacks(runnable);
					if (dialog != null) {
						dialog.dismiss();
					}
					finish();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					msg2.removeCallbacks(runnable);
					if (dialog != null) {
						dialog.dismiss();
					}
					startPlayNewTask(video, index);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		confirm.requestFocus();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Split-screen version of the completion dialog: each half holds a copy, so each eye sees the
	 * same text. Only left_msg2 holds the counter and posts the tick, and each tick updates both
	 * halves.
	 */
	private void showPlayCompletionDialog_Spilt(final VideoInfoInterface video,final int index){
		try{
		LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.dlg_play_completion_layout_spilt, null);
		TextView left_msg = (TextView) view.findViewById(R.id.left_dlg_msg);
		final TextView left_msg2 = (TextView) view.findViewById(R.id.left_dlg_msg2);
		TextView left_cancel = (TextView) view.findViewById(R.id.left_dlg_cancel);
		TextView left_confirm = (TextView) view.findViewById(R.id.left_dlg_confirm);
		
		TextView right_msg = (TextView) view.findViewById(R.id.right_dlg_msg);
		final TextView right_msg2 = (TextView) view.findViewById(R.id.right_dlg_msg2);
		TextView right_cancel = (TextView) view.findViewById(R.id.right_dlg_cancel);
		TextView right_confirm = (TextView) view.findViewById(R.id.right_dlg_confirm);
		
		String tmpStr = getString(R.string.next_play);
		String title;
		if (isTvPlay) {
			title=video.getTitle(true) + getString(R.string.video_level);
		} else {
			title=video.getTitle(false);
		}
		left_msg.setText(tmpStr + "【" + title + "】");

		right_msg.setText(tmpStr + "【" + title + "】");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		final String countDown = getString(R.string.countdown);
		// Same countdown as the single dialog: 6 at first, then 5 to 1, and the next item starts
		// on the tick that reads 0.
		final Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				int time = Integer.parseInt(left_msg2.getTag().toString());
				if (time == 0) {
					dialog.dismiss();
					startPlayNewTask(video, index);
				} else {
					left_msg2.setText(countDown + time);
					right_msg2.setText(countDown + time);
					left_msg2.setTag(time - 1);
					left_msg2.postDelayed(this, 1000);
				}
			}
		};
		left_msg2.setText(countDown + 6);
		right_msg2.setText(countDown + 6);
		left_msg2.setTag(5);
		left_msg2.postDelayed(runnable, 1000);

		Window window = dialog.getWindow();
		android.view.WindowManager.LayoutParams lp = window
				.getAttributes();
		
		if(AdapterToEveryForChangeSize.needAdapter()){
			view.measure(0,0);
			int width = (int) (view.getMeasuredWidth() * AdapterToEveryForChangeSize.getMinZoom());
			int height = (int) (view.getMeasuredHeight() * AdapterToEveryForChangeSize.getMinZoom());
			AdapterToEveryForChangeSize.setViewGroupadapter(view);
			lp.x = (mVideoView.getWidth() - width) / 2  +  AdapterToEveryForChangeSize.getLeftMargin();
			lp.y = (mVideoView.getHeight() - height) / 2 + AdapterToEveryForChangeSize.getTopMargin();
			lp.gravity = Gravity.LEFT | Gravity.TOP;
		}else{
			window.setGravity(Gravity.CENTER);
		}
		window.setAttributes(lp);
		window.setContentView(view);
		
		View.OnClickListener cancelListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					left_msg2.removeCallbacks(runnable);
					if (dialog != null) {
						dialog.dismiss();
					}
					finish();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		
		View.OnClickListener confirmListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					left_msg2.removeCallbacks(runnable);
					if (dialog != null) {
						dialog.dismiss();
					}
					startPlayNewTask(video, index);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		
		left_cancel.setOnClickListener(cancelListener);
		right_cancel.setOnClickListener(cancelListener);
		left_confirm.setOnClickListener(confirmListener);
		right_confirm.setOnClickListener(confirmListener);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	//显示退出弹入层
	private void showExitDialog(String msgStr) {
		// The dialog is kept in mExitDialog so onResume does not resume playback behind it. "Quit"
		// saves history and closes the player. "Play again" just dismisses, and the dismiss
		// listener then resumes unless the activity is finishing or a pause ad is up.
		try{
		LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.dlg_play_completion_layout, null);
		TextView msg = (TextView) view.findViewById(R.id.dlg_msg);
		TextView msg2 = (TextView) view.findViewById(R.id.dlg_msg2);
		TextView cancel = (TextView) view.findViewById(R.id.dlg_cancel);
		TextView confirm = (TextView) view.findViewById(R.id.dlg_confirm);

		msg.setText(msgStr);
		cancel.setText(R.string.dlg_quit_play);
		confirm.setText(R.string.dlg_play_again);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Touching outside also dismisses it, and that also runs the resume in the dismiss
		// listener.
		mExitDialog = builder.create();
		mExitDialog.setCanceledOnTouchOutside(true);
		mExitDialog.show();

		Window window = mExitDialog.getWindow();
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		if(AdapterToEveryForChangeSize.needAdapter()){
			view.measure(0,0);
			int width = (int) (view.getMeasuredWidth() * AdapterToEveryForChangeSize.getMinZoom());
			int height = (int) (view.getMeasuredHeight() * AdapterToEveryForChangeSize.getMinZoom());
			AdapterToEveryForChangeSize.setViewGroupadapter(view);
			lp.x = (mVideoView.getWidth() - width) / 2  +  AdapterToEveryForChangeSize.getLeftMargin();
			lp.y = (mVideoView.getHeight() - height) / 2 + AdapterToEveryForChangeSize.getTopMargin();
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			DebugUtils.printInfo(TAG, "dlg pos:" + lp.x + " ," + lp.y);
			DebugUtils.printInfo(TAG, "dlg pos:" + mVideoView.getWidth() + " ," + mVideoView.getHeight());
			DebugUtils.printInfo(TAG, "dlg pos:" + view.getWidth() + " ," + view.getHeight());
			DebugUtils.printInfo(TAG, "dlg pos:" + width + " ," + height);
		}else{
			window.setGravity(Gravity.CENTER);
		}
		window.setAttributes(lp);
		window.setContentView(view);
		
		mExitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(!isFinishing()&&!pauseAdShowing){
					resumePlay(true);
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					savePlayHistory();
					finish();
					if (mExitDialog != null) {
						mExitDialog.dismiss();
						mExitDialog = null;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					if (mExitDialog != null) {
						mExitDialog.dismiss();
						mExitDialog = null;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Split-screen version of the exit dialog, with the same text and handlers copied into both
	 * halves.
	 */
	private void showExitDialog_Spilt(String msgStr){
		try{
		LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.dlg_play_completion_layout_spilt, null);
		TextView left_msg = (TextView) view.findViewById(R.id.left_dlg_msg);
		TextView left_msg2 = (TextView) view.findViewById(R.id.left_dlg_msg2);
		TextView left_cancel = (TextView) view.findViewById(R.id.left_dlg_cancel);
		TextView left_confirm = (TextView) view.findViewById(R.id.left_dlg_confirm);
		
		TextView right_msg = (TextView) view.findViewById(R.id.right_dlg_msg);
		TextView right_msg2 = (TextView) view.findViewById(R.id.right_dlg_msg2);
		TextView right_cancel = (TextView) view.findViewById(R.id.right_dlg_cancel);
		TextView right_confirm = (TextView) view.findViewById(R.id.right_dlg_confirm);

		left_msg.setText(msgStr);
		right_msg.setText(msgStr);
		
		left_cancel.setText(R.string.dlg_quit_play);
		right_cancel.setText(R.string.dlg_quit_play);
		left_confirm.setText(R.string.dlg_play_again);
		right_confirm.setText(R.string.dlg_play_again);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		mExitDialog = builder.create();
		mExitDialog.setCanceledOnTouchOutside(true);
		mExitDialog.show();

		Window window = mExitDialog.getWindow();
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		if(AdapterToEveryForChangeSize.needAdapter()){
			view.measure(0,0);
			int width = (int) (view.getMeasuredWidth() * AdapterToEveryForChangeSize.getMinZoom());
			int height = (int) (view.getMeasuredHeight() * AdapterToEveryForChangeSize.getMinZoom());
			AdapterToEveryForChangeSize.setViewGroupadapter(view);
			lp.x = (mVideoView.getWidth() - width) / 2  +  AdapterToEveryForChangeSize.getLeftMargin();
			lp.y = (mVideoView.getHeight() - height) / 2 + AdapterToEveryForChangeSize.getTopMargin();
			lp.gravity = Gravity.LEFT | Gravity.TOP;
		}else{
			window.setGravity(Gravity.CENTER);
		}
		window.setAttributes(lp);
		window.setContentView(view);
		
		mExitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(!isFinishing()&&!pauseAdShowing){
					resumePlay(true);
				}
			}
		});
	
		View.OnClickListener cancelListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					savePlayHistory();
					finish();
					if (mExitDialog != null) {
						mExitDialog.dismiss();
						mExitDialog = null;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		
		View.OnClickListener confirmListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					if (mExitDialog != null) {
						mExitDialog.dismiss();
						mExitDialog = null;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		
		left_cancel.setOnClickListener(cancelListener);
		right_cancel.setOnClickListener(cancelListener);
		left_confirm.setOnClickListener(confirmListener);
		right_confirm.setOnClickListener(confirmListener);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	//更新当前运行的任务
	private void getCurDownLoadTask(int playIndex){
		// If ConstVar.playList is null, curVideo keeps its previous value, which is null on the
		// first call.
		try{
			if(ConstVar.playList == null){
				DebugUtils.printInfo(TAG,"playList is null");
			}else{
				curVideo = ConstVar.playList.getPlayTaskByIndex(playIndex);
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	// 遥控器左右键抬起处理
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing left or right resets isFirstKey, so the next press counts as a first press
		// again.
		try{
			boolean handle = false;
			DebugUtils.debug(TAG, "VideoPlayerActivity onKeyUp  keyCode: " + keyCode 
					);
			switch (keyCode) {
			case ROLL_KEY_LEFT:
				isFirstKey=true;
				if(mVideoView != null){
					mVideoView.setKeyOptFirst(isFirstKey);
				}
				handle = mVideoView.handleTVKeyUpEvent(keyCode);
				if (handle) {
					return handle;
				}
				break;
			case ROLL_KEY_RIGHT:
				isFirstKey=true;
				if(mVideoView != null){
					mVideoView.setKeyOptFirst(isFirstKey);
				}
				handle = mVideoView.handleTVKeyUpEvent(keyCode);
				if (handle) {
					return handle;
				}
				break;			
			default:
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return super.onKeyUp(keyCode, event);
	}
	
	// 监听返回键;遥控器左右键及确认键处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back, left/right and center/Enter are handled here. Any other key, and any left/right
		// key the view does not take, goes to the framework.
		try{
			boolean handle = false;
			DebugUtils.debug(TAG, "VideoPlayerActivity onKeyDown  keyCode: " + keyCode + " animEnd: " + animEnd
					);
			switch (keyCode) {
			// Back needs two presses within 2000 ms. For example, a press at 10000 ms shows the
			// hint, a press at 11500 saves and closes, and a press at 12500 instead would show the
			// hint again. The first press after launch always shows the hint.
			case KeyEvent.KEYCODE_BACK:
				if (System.currentTimeMillis() - mExitTime> 2000) {
					Toast.makeText(this, R.string.main_back_play_tips, Toast.LENGTH_SHORT).show();
					mExitTime = System.currentTimeMillis();
				} else {
					savePlayHistory();
					finish();
				}
				return true;
			// A key the view handled shows the controller and clears isFirstKey, so repeats of a
			// held key reach the view as non-first.
			case  ROLL_KEY_LEFT:
				if(mVideoView != null){
					mVideoView.setKeyOptFirst(isFirstKey);
				}
				handle = mVideoView.handleTVKeyDownEvent(keyCode);
				if (handle) {
					if(mMediaController != null){
						mMediaController.show();
					}
					if(isFirstKey){
						isFirstKey=false;
					}
					return handle;
				}
				break;
			case ROLL_KEY_RIGHT:
				if(mVideoView != null){
					mVideoView.setKeyOptFirst(isFirstKey);
				}
				handle = mVideoView.handleTVKeyDownEvent(keyCode);
				if (handle) {
					if(mMediaController != null){
						mMediaController.show();
					}
					if(isFirstKey){
						isFirstKey=false;
					}
					return handle;
				}
				break;
			// Center and Enter bring up the controller before the view gets the key.
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KEY_ENTER:
				if(mMediaController != null){
					mMediaController.show();
				}
				handle=mVideoView.handleTVKeyDownEvent(keyCode);
				if(handle){
					return handle;
				}
				break;	
			default:
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return super.onKeyDown(keyCode, event);
	}

	//继续播放
	private void resumePlay(boolean resume){
		// Starts only when not playing and pauses only when playing, so repeated calls do nothing.
		if(resume){
			if(!mVideoView.isPlaying()){
				mVideoView.start();
			}
		}else{
			if(mVideoView.isPlaying()){
				mVideoView.pauseByHandle();
			}
		}
	}

	//提示播放错误
	private void showPlayErrorDialog(String msgStr) {
		// Single-button error dialog: the confirm button is hidden, and the remaining button
		// dismisses and closes the player.
		try{
		LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.dlg_play_completion_layout, null);
		TextView msg = (TextView) view.findViewById(R.id.dlg_msg);
		TextView msg2 = (TextView) view.findViewById(R.id.dlg_msg2);
		TextView cancel = (TextView) view.findViewById(R.id.dlg_cancel);
		TextView confirm = (TextView) view.findViewById(R.id.dlg_confirm);
		confirm.setVisibility(View.GONE);

		AdapterToEvery.setViewGroupadapter(view);
		msg.setText(msgStr);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		msg2.setText(getString(R.string.tv_tips5));
		Window window = dialog.getWindow();
		android.view.WindowManager.LayoutParams lp = window
				.getAttributes();
		lp.width = AdapterToEvery
			.getIntX((int) getResources().getDimension(
					R.dimen.dlg_width));
		
		if(AdapterToEveryForChangeSize.needAdapter()){
			view.measure(0,0);
			int width = (int) (view.getMeasuredWidth() * AdapterToEveryForChangeSize.getMinZoom());
			int height = (int) (view.getMeasuredHeight() * AdapterToEveryForChangeSize.getMinZoom());
			AdapterToEveryForChangeSize.setViewGroupadapter(view);
			lp.x = (mVideoView.getWidth() - width) / 2  +  AdapterToEveryForChangeSize.getLeftMargin();
			lp.y = (mVideoView.getHeight() - height) / 2 + AdapterToEveryForChangeSize.getTopMargin();
			lp.gravity = Gravity.LEFT | Gravity.TOP;
		}else{
			window.setGravity(Gravity.CENTER);
		}
		window.setAttributes(lp);
		window.setContentView(view);
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					if (dialog != null) {
						dialog.dismiss();
					}
					finish();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					if (dialog != null) {
						dialog.dismiss();
					}
					reStartPlay();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		cancel.requestFocus();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Split-screen error dialog. Unlike the single version, it counts down from 6 and restarts
	 * playback on its own at 0; either button stops the countdown.
	 */
	private void showPlayErrorDialog_Spilt(String msgStr) {
		try{
		LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.dlg_play_completion_layout_spilt, null);
		TextView left_msg = (TextView) view.findViewById(R.id.left_dlg_msg);
		final TextView left_msg2 = (TextView) view.findViewById(R.id.left_dlg_msg2);
		TextView left_cancel = (TextView) view.findViewById(R.id.left_dlg_cancel);
		TextView left_confirm = (TextView) view.findViewById(R.id.left_dlg_confirm);
		
		TextView right_msg = (TextView) view.findViewById(R.id.right_dlg_msg);
		final TextView right_msg2 = (TextView) view.findViewById(R.id.right_dlg_msg2);
		TextView right_cancel = (TextView) view.findViewById(R.id.right_dlg_cancel);
		TextView right_confirm = (TextView) view.findViewById(R.id.right_dlg_confirm);
		
		left_msg.setText(msgStr);
		right_msg.setText(msgStr);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		final String tmpStr = getString(R.string.countdown);
		final Runnable runnable=new Runnable() {
			
			@Override
			public void run() {
				try{
				int time = Integer.parseInt(left_msg2.getTag().toString());
				if (time == 0) {
					dialog.dismiss();
					reStartPlay();
				} else {
					left_msg2.setText(tmpStr + time);
					right_msg2.setText(tmpStr + time);
					left_msg2.setTag(time - 1);
					left_msg2.postDelayed(this, 1000);
				}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		left_msg2.setText(tmpStr + 6);
		right_msg2.setText(tmpStr + 6);
		left_msg2.setTag(5);
		left_msg2.postDelayed(runnable, 1000);
		
		Window window = dialog.getWindow();
		android.view.WindowManager.LayoutParams lp = window
				.getAttributes();
		if(AdapterToEveryForChangeSize.needAdapter()){
			view.measure(0,0);
			int width = (int) (view.getMeasuredWidth() * AdapterToEveryForChangeSize.getMinZoom());
			int height = (int) (view.getMeasuredHeight() * AdapterToEveryForChangeSize.getMinZoom());
			AdapterToEveryForChangeSize.setViewGroupadapter(view);
			lp.x = (mVideoView.getWidth() - width) / 2  +  AdapterToEveryForChangeSize.getLeftMargin();
			lp.y = (mVideoView.getHeight() - height) / 2 + AdapterToEveryForChangeSize.getTopMargin();
			lp.gravity = Gravity.LEFT | Gravity.TOP;
		}else{
			window.setGravity(Gravity.CENTER);
		}
		window.setAttributes(lp);
		window.setContentView(view);
		
		View.OnClickListener cancelListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					left_msg2.removeCallbacks(runnable);
					if (dialog != null) {
						dialog.dismiss();
					}
					finish();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		
		View.OnClickListener confirmListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					left_msg2.removeCallbacks(runnable);
					if (dialog != null) {
						dialog.dismiss();
					}
					reStartPlay();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		
		left_cancel.setOnClickListener(cancelListener);
		right_cancel.setOnClickListener(cancelListener);
		left_confirm.setOnClickListener(confirmListener);
		right_confirm.setOnClickListener(confirmListener);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	//重新播放
	private void reStartPlay() {
		// Stops the current stream and plays mVideoPath again as a first play, so setPlayState
		// restores the saved position.
		try{
			if (mVideoView != null) {
				mVideoView.stopPlayback();
			}
			// For items opened from history, curVideo is reloaded from the stored entry, so the
			// restart uses the newest saved position and mode.
			if(curVideo.isHistory() && VideoPlayHistoryUtils
					.hasPlayHistoryInfoByVid(this, curVideo.getId(false))){
				curVideo = VideoPlayHistoryUtils.getPlayHistoryInfoByVid(this, curVideo.getId(false));
			}
			startPlay(true);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	//播放错误继续播放
	private void startPlayWhenError(){
		// Restarts the current VideoView without resetting the path.
		try{
			if (mVideoView != null) {
				mVideoView.start();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	//无网络
	private void showNoNetWorkDialog(String msgStr) {
		// One-button dialog: the cancel button is hidden and "i know" closes the player. It cannot
		// be cancelled by touch or Back.
		try{
		LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.dlg_play_completion_layout, null);
		TextView msg = (TextView) view.findViewById(R.id.dlg_msg);
		TextView msg2 = (TextView) view.findViewById(R.id.dlg_msg2);
		TextView cancel = (TextView) view.findViewById(R.id.dlg_cancel);
		TextView confirm = (TextView) view.findViewById(R.id.dlg_confirm);

		AdapterToEvery.setViewGroupadapter(view);
		msg.setText(msgStr);
		msg2.setText(R.string.no_network);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		Window window = dialog.getWindow();
		android.view.WindowManager.LayoutParams lp = window
				.getAttributes();
		lp.width = AdapterToEvery
			.getIntX((int) getResources().getDimension(
					R.dimen.dlg_width));
		
		if(AdapterToEveryForChangeSize.needAdapter()){
			view.measure(0,0);
			int width = (int) (view.getMeasuredWidth() * AdapterToEveryForChangeSize.getMinZoom());
			int height = (int) (view.getMeasuredHeight() * AdapterToEveryForChangeSize.getMinZoom());
			AdapterToEveryForChangeSize.setViewGroupadapter(view);
			lp.x = (mVideoView.getWidth() - width) / 2  +  AdapterToEveryForChangeSize.getLeftMargin();
			lp.y = (mVideoView.getHeight() - height) / 2 + AdapterToEveryForChangeSize.getTopMargin();
			lp.gravity = Gravity.LEFT | Gravity.TOP;
		}else{
			window.setGravity(Gravity.CENTER);
		}
		window.setAttributes(lp);
		window.setContentView(view);
		
		cancel.setVisibility(View.GONE);
		confirm.setText(R.string.i_kown);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					if (dialog != null) {
						dialog.dismiss();
					}
					finish();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});

		confirm.requestFocus();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	//无网络
		private void showNoNetWorkDialog_Spilt(String msgStr) {
			// Split-screen no-network dialog; the close handler is shared by both halves.
			try{
			LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.dlg_play_completion_layout_spilt, null);
			TextView left_msg = (TextView) view.findViewById(R.id.left_dlg_msg);
			TextView left_msg2 = (TextView) view.findViewById(R.id.left_dlg_msg2);
			TextView left_cancel = (TextView) view.findViewById(R.id.left_dlg_cancel);
			TextView left_confirm = (TextView) view.findViewById(R.id.left_dlg_confirm);
			
			TextView right_msg = (TextView) view.findViewById(R.id.right_dlg_msg);
			TextView right_msg2 = (TextView) view.findViewById(R.id.right_dlg_msg2);
			TextView right_cancel = (TextView) view.findViewById(R.id.right_dlg_cancel);
			TextView right_confirm = (TextView) view.findViewById(R.id.right_dlg_confirm);
			
			left_msg.setText(msgStr);
			right_msg.setText(msgStr);
			
			left_msg2.setText(R.string.no_network);
			right_msg2.setText(R.string.no_network);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final AlertDialog dialog = builder.create();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

			Window window = dialog.getWindow();
			android.view.WindowManager.LayoutParams lp = window
					.getAttributes();
			
			if(AdapterToEveryForChangeSize.needAdapter()){
				view.measure(0,0);
				int width = (int) (view.getMeasuredWidth() * AdapterToEveryForChangeSize.getMinZoom());
				int height = (int) (view.getMeasuredHeight() * AdapterToEveryForChangeSize.getMinZoom());
				AdapterToEveryForChangeSize.setViewGroupadapter(view);
				lp.x = (mVideoView.getWidth() - width) / 2  +  AdapterToEveryForChangeSize.getLeftMargin();
				lp.y = (mVideoView.getHeight() - height) / 2 + AdapterToEveryForChangeSize.getTopMargin();
				lp.gravity = Gravity.LEFT | Gravity.TOP;
			}else{
				window.setGravity(Gravity.CENTER);
			}
			window.setAttributes(lp);
			window.setContentView(view);
			
			View.OnClickListener confirmListener=new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
					if (dialog != null) {
						dialog.dismiss();
					}
					finish();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			};
			
			left_cancel.setVisibility(View.GONE);
			right_cancel.setVisibility(View.GONE);
			left_confirm.setText(R.string.i_kown);
			right_confirm.setText(R.string.i_kown);
			left_confirm.setOnClickListener(confirmListener);
			right_confirm.setOnClickListener(confirmListener);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

	//保存播放记录
	private void savePlayHistory(){
		// Stores the position and mode, and only when history is wanted for this launch.
		try{
			if(playTimeVideo){
				DebugUtils.printInfo(TAG, "正在播放倒计时，不保存播放记录");
			}else{
				// Skipped during the countdown, when needSavePlayHistory is false, and when the
				// position is 0 or less, so a stream that never started does not overwrite a
				// stored position.
				if(mVideoView != null && needSavePlayHistory){
					int playTime = mVideoView.getCurrentPosition();
					DebugUtils.printInfo(TAG, "save play time=" + playTime);
					if(playTime <= 0){
						DebugUtils.printInfo(TAG, "save play time <= 0, don't save");
					}else{
						// Live streams go to a separate history store keyed by zhiBoInfo.
						if(zhibo){
							VROnlinePlayHistoryUtils.saveZhiboPlayHistory(getApplicationContext(),
									zhiBoInfo, playTime, mVideoView.getPlayerMode());
							if(zhiBoInfo != null){
								countPlayTime(playTime,zhiBoInfo.getId(true));
								sendPlayMode(zhiBoInfo.getId(false), mVideoView.getPlayerMode());
							}
						}else{
							VideoPlayHistoryUtils.saveVideoHistory(getApplicationContext(),
									curVideo, playTime, mVideoView.getPlayerMode());
							if(curVideo != null && curVideo.isOnline()){
								countPlayTime(playTime,curVideo.getId(true));
								sendPlayMode(curVideo.getId(false), mVideoView.getPlayerMode());
							}
						}
					}

				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Fetches live-stream details on a worker thread. The result comes back as
	 * GET_ZHIBO_STATE_SUCC or GET_ZHIBO_STATE_FAIL; with no network, FAIL is sent at once.
	 */
	private void getZhiBoState(){
		try{
			if (Tool.isNetworkConnected(getApplicationContext())) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// The signature input joins the fields with "#": "zhibo", platform,
							// the SPID (only when it is not "0"), the millisecond timestamp, id
							// and a fixed suffix. Its MD5 goes in c, and the same timestamp goes
							// in t, so the server can rebuild it.
							String MD5;
							long seed = System.currentTimeMillis();
							if(ConstVar.VR_SPID.equals("0")){
								MD5= "zhibo#" + ConstVar.AND_PLAT + "#" + seed + "#" + id
										+ "#YOUR_SIGN_SALT";
							}else{
								MD5= "zhibo#" + ConstVar.AND_PLAT + "#" + ConstVar.VR_SPID + "#" + seed + "#" + id
										+ "#YOUR_SIGN_SALT";
							}
							String url = ConstVar.VIDEO_DETAIL + ConstVar.AND_PLAT 
									+ "&act=zhibo" + "&c="
									+ Tool.getMD5(MD5)
									+ "&t=" + seed 
									+ "&spid="
									+ ConstVar.VR_SPID
									+ "&id=" + id ;
							DebugUtils.printInfo(TAG, "MD5=" + Tool.getMD5(MD5));
							DebugUtils.printInfo(TAG, "url=" + url);
							InputStream inputStream = Tool.getInputStreamByGet(url);
							String dataStr = Tool.InputStreamToString(inputStream);
							DebugUtils.printInfo(TAG, "data=" + dataStr);
							// SUCC is sent only when parsing produced zhiBoInfo; a null body, an
							// exception or a failed parse all fall through to FAIL.
							if (dataStr != null) {
								praseZhiBoInfo(dataStr);
								if (zhiBoInfo != null) {
									mHandler.sendEmptyMessage(GET_ZHIBO_STATE_SUCC);
									return;
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						mHandler.sendEmptyMessage(GET_ZHIBO_STATE_FAIL);

					}

				}).start();
			} else {
				mHandler.sendEmptyMessage(GET_ZHIBO_STATE_FAIL);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Fills zhiBoInfo only when code is "200". A missing key makes getString throw, which resets
	 * zhiBoInfo to null. Any other code leaves zhiBoInfo unchanged.
	 */
	private void praseZhiBoInfo(String data) {
		try {
			JSONObject obj = new JSONObject(data);
			if (obj != null) {
				if (obj.getString("code").equals("200")) {
					JSONObject jsonObjs = obj.getJSONObject("data");
					zhiBoInfo = new ZhiboInfo();

					zhiBoInfo.id = jsonObjs.getString("id");
					zhiBoInfo.name = jsonObjs.getString("name");
					zhiBoInfo.des = jsonObjs.getString("des");
					zhiBoInfo.srctype = jsonObjs.getString("srctype");
					zhiBoInfo.v_url = jsonObjs.getString("v_url");
					zhiBoInfo.d_url = jsonObjs.getString("d_url");
					zhiBoInfo.rest_image_url = jsonObjs
							.getString("rest_image_url");
					zhiBoInfo.z_image_url = jsonObjs.getString("z_image_url");
					zhiBoInfo.p_image_url = jsonObjs.getString("p_image_url");
					zhiBoInfo.p_image_url_and = jsonObjs
							.getString("p_image_url_and");
					zhiBoInfo.stat = jsonObjs.getString("stat");
					zhiBoInfo.nick = jsonObjs.getString("nick");
					zhiBoInfo.person = jsonObjs.getString("person");
					zhiBoInfo.time = jsonObjs.getString("time");
					zhiBoInfo.be_qj = jsonObjs.getString("be_qj");
					zhiBoInfo.be_fp = jsonObjs.getString("be_fp");
				}
			}
		} catch (Exception e) {
			zhiBoInfo = null;
			e.printStackTrace();
		}
	}
	
	private void countPlayTime(int time,String id){
	}
	
	private void sendPlayMode(String id,int playMode){
	}


	/**
	 * Chooses split-screen dialogs when the player mode has bit 1 set, or when the item's fp value
	 * is "1". fp comes from zhiBoInfo for live streams, from curVideo for online videos, or from
	 * VideoFragment's lookup by file path for local ones.
	 */
	private boolean showSpiltDialog(){
		boolean needSpilt = false;
		try{
			int mode = mVideoView.getPlayerMode();
			boolean bDouble=(mode & 1) != 0;
			if(bDouble){
				needSpilt = true;
			}else{
				String fp = null;
				if (zhibo && zhiBoInfo != null){
					fp = zhiBoInfo.getFp();
				}else if(curVideo != null){
					if(curVideo.isOnline()){
						fp = curVideo.getFp(); 
					}else{
						fp = VideoFragment.getNativeVideoFp(curVideo.getPlayUrl(true));
					}
				}

				if(fp != null && "1".equals(fp)){
					needSpilt = true;
				}else{
					needSpilt = false;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return needSpilt;
	}
	
	private void resetDecodeView(){
		try{
			if(decodeView != null){
				// Decode-type preference, defaulting to 1. A value of 1 shows the hard-decode icon
				// unselected; any other value shows the soft icon selected, and switchDecodeMode
				// reads that selected state.
				int decode=SharePreferenceTool.getPrefInt(getApplicationContext(), "setting_decode_type", 1);
				if(decode == 1){
					decodeView.setSelected(false);
					decodeView.setImageResource(R.drawable.hard_decode_bg);
				}else{
					decodeView.setSelected(true);
					decodeView.setImageResource(R.drawable.soft_decode_bg);
				}
				// The view's decode type is set to -1 here, and switchDecodeMode or an error then
				// sets 0 or 1.
				mVideoView.setDecodeType(-1);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Flips between decode types 1 and 0 together with the icon. It saves the position first, so
	 * the restart can resume it through setPlayState.
	 */
	private void switchDecodeMode(){
		try{
			if(mVideoView != null){
				if(decodeView.isSelected()){
					decodeView.setImageResource(R.drawable.hard_decode_bg);
					mVideoView.setDecodeType(1);
					decodeView.setSelected(false);
				}else{
					decodeView.setImageResource(R.drawable.soft_decode_bg);
					mVideoView.setDecodeType(0);
					decodeView.setSelected(true);
				}
				savePlayHistory();
				reStartPlay();
			}	
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Config changes are only logged.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DebugUtils.printInfo(TAG, "Play onConfigurationChanged");
	}

	/**
	 * Formats the clock as 24-hour "HH:mm" for the header.
	 */
	private void setSysTime(){
		try{
			SimpleDateFormat   format   =   new   SimpleDateFormat("HH:mm");
			sysTimeView.setText(format.format(new Date()));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Tells the view whether the device is upside down in landscape. onResume enables it and
	 * onPause disables it.
	 */
	public class MyOrientationEventListener extends OrientationEventListener { 
    	
    	
		public MyOrientationEventListener(Context context) {
            super(context);
        }
 
        @Override
        public void onOrientationChanged(int orientation) {
            try{
            	// 80 to 100 degrees sets normal, 260 to 280 sets reversed, and every other angle
            	// keeps the last state. This avoids flicker near the edges.
            	if (orientation > 80 && orientation < 100) {
            		if(mVideoView!=null){
            			mVideoView.setReverseScreenOrientation(false);	
            		}    		
            	} else if (orientation > 260 && orientation < 280) {
            		if(mVideoView!=null){
            			mVideoView.setReverseScreenOrientation(true);	
            		}
            		
            	}
            }catch (Exception e){
            	e.printStackTrace();
            }
        }
    }
	
	@Override
	public void onClick(View v) {
		try{
			switch (v.getId()) {
			case R.id.video_back:
				savePlayHistory();
				finish();
				break;
			// Toggles panorama while keeping split and scale. Entering sets 4 and then restores
			// those bits; leaving clears bit 4. For example, 3 becomes 7 and 7 becomes 3.
			case R.id.video_vr_lay:{
				mode = mVideoView.getPlayerMode();
				bScale = (mode & 2) != 0;
				boolean bDouble = (mode & 1) != 0;
				bPano = (mode & 4) != 0;
				if(bPano){
					destMode = mode & ~4;
				}else{
					destMode = 4;
				}
				if(bDouble){
					destMode = destMode | 1;
				}
				if(bScale){
					destMode = destMode | 2;
				}
				mVideoView.setPlayerMode(destMode);
				if(bPano){
					vrView.setImageResource(R.drawable.video_go_vr_bg);
				}else{
					vrView.setImageResource(R.drawable.video_exit_vr_bg);
				}
				// The controller's sensor control is shown only while panorama is on.
				mMediaController.setSeneorVisible(!bPano);
				break;
			}
			// Toggles split while keeping panorama, then recomputes bit 2 as setPlayMode does. For
			// example, 2 without fp becomes 1 and then 3, and 3 becomes 2 and then 0.
			case R.id.video_double_lay:{
				mode = mVideoView.getPlayerMode();
				bScale = (mode & 2) != 0;
				this.bDouble = (mode & 1) != 0;
				bPano = (mode & 4) != 0;
				if(this.bDouble){
					destMode = mode & ~1;
				}else{
					destMode = 1;
				}
				if(bPano){
					destMode = destMode | 4;
				}
				if(bScale){
					destMode = destMode | 2;
				}
				//切换后的分屏状态
				boolean bDouble = (destMode & 1) != 0;
				if(!bDouble && (curVideo == null || !NetVideoInfo.hasFp(curVideo.getFp()))){
					destMode = destMode & ~2;
				}else{
					destMode = destMode | 2;
				}
				mVideoView.setPlayerMode(destMode);
				// The new split state is saved as the user's setting, so setPlayState applies it
				// to later videos too.
				if(bDouble){
					spiltView.setImageResource(R.drawable.video_go_doublescreen_bg);
					saveDoubleState(getApplicationContext(), USER_SETTING_DOUBLE_TRUE);
				}else{
					spiltView.setImageResource(R.drawable.video_exit_doublescreen_bg);
					saveDoubleState(getApplicationContext(), USER_SETTING_DOUBLE_FALSE);
				}
				break;
			}
			// Decoder switching is ignored while the countdown clip plays.
			case R.id.video_decode_lay:
				if(playTimeVideo){
					DebugUtils.printInfo(TAG, "正在播放倒计时，不响应解码事件");
					return;
				}
				switchDecodeMode();
				break;
			// Locking hides the controller and shows the lock icon; unlocking shows the controller
			// again.
			case R.id.lock:
				if(locked){
					setLockView(false);
					showLockToast(false);
					mMediaController.show();
				}else{
					setLockView(true);
					showLockToast(true);
					mMediaController.hide();
					showLockView(true);
				}
				// Any earlier hide timer is dropped, so the icon hides 3000 ms after the latest
				// tap.
				mHandler.removeMessages(HIDE_LOCK_VIEW);
				mHandler.sendEmptyMessageDelayed(HIDE_LOCK_VIEW, HIDE_LOCK_DELAY);
				break;
			default:
				break;
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try{
			DebugUtils.printInfo(TAG, "onResume");
			enableOrientationEventListener(true);
			if (mBaiduAdContext != null) {
	            printVideoAdState();
	            // The ad context is told to resume only while the preroll slot has not completed.
	            IXAdProd slot = getVideoAdProd();
	            //判断相应广告是否播放完成
	            if(slot!=null&&slot.getSlotState()!=IXAdConstants4PDK.SlotState.COMPLETED){
	            	mBaiduAdContext.setActivityState(IXAdConstants4PDK.ActivityState.RESUME);
	            }    
	        }
			if(mVideoView != null){
				mVideoView.setKeepScreenOn(true);
			}
			//判断是否在播放状态;暂停状态下不继续播放
			DebugUtils.printInfo(TAG, "pauseByClick=" + pauseByClick);
			// Playback resumes only if the user did not pause it, no pause ad is up and no exit
			// dialog is showing.
			if((!pauseByClick&&!pauseAdShowing)&&(mExitDialog == null || !mExitDialog.isShowing())){
				DebugUtils.printInfo(TAG, "OnResume pauseByClick=" + pauseByClick + " ,mVideoView.resume()");
				mVideoView.resume();
			}
			MobclickAgent.onResume(this);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

    @Override
    public void onPause() {
        super.onPause();
        try{
        	DebugUtils.printInfo(TAG, "onPause");
			enableOrientationEventListener(false);
            if (mBaiduAdContext != null) {
                mBaiduAdContext.setActivityState(IXAdConstants4PDK.ActivityState.PAUSE);
            }
			if(mVideoView != null){
				mVideoView.setKeepScreenOn(false);
			}
			// The video is paused without touching pauseByClick, so onResume can resume it later.
			mVideoView.pause();
			MobclickAgent.onPause(this);
        }catch(Exception e){
        	e.printStackTrace();
        }
    }

	@Override
	protected void onDestroy() {
		DebugUtils.printInfo(TAG, "VideoPlayerActivity onDestroy()");
		// Pending messages such as ANIM_END_PLAY or SHOW_SKIP_AD_BUTTON are removed, so they
		// cannot fire on the closed player.
		if(mHandler != null){
			mHandler.removeCallbacksAndMessages(null);
		}
		// Automatic brightness is switched back on if this player turned it off.
		reStoreSystemBrightnessSetting();
		YunFanPlay yunFanPlay = MyApplication
				.getApplication().yunFanPlay;
		//播放关闭，暂停下载任务	
		pauseYunFanTask(yunFanPlay);		
		// The static instance is cleared, so getvideoPlayInstance returns null once the player is
		// gone.
		videoPlayInstance = null;
		// Returns result code 101 to the caller.
		setResult(101);
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Stopping playback here covers every exit path that calls finish, including the dialogs.
		if(mVideoView != null){
			mVideoView.stopPlayback();
		}
	}

	/**
	 * Writes one of the USER_SETTING_DOUBLE values.
	 */
	private void saveDoubleState(Context context,int double_state){
		SharePreferenceTool.setPrefInt(
				context,
				USER_SETTING_DOUBLE,
				double_state);
	}
	
	/**
	 * Rotation-sensor preference; getRotateState defaults to true when it is unset.
	 */
	public static void saveRotateState(Context context,boolean useSensor){
		SharePreferenceTool.setPrefBoolean(
				context,
				VIDEO_ROTATE_SETTING,
				useSensor);
	}
	
	public static boolean getRotateState(Context context){
		return SharePreferenceTool.getPrefBoolean(context, VIDEO_ROTATE_SETTING, true);
	}
	
	/**
	 * Plays the copied countdown clip, or goes straight to ANIM_END when the file is missing.
	 */
	private void startPlayTimeVideo(){
		try{
		File f = new File(ConstVar.filePath + TIME_VIDEO_FILE_NAME);
		// playTimeVideo is set before the clip starts, so the completion and error listeners know
		// to start the real video afterwards.
		if (f != null&&f.exists()) {
			playTimeVideo = true;
			mVideoView.setVideoPath(f.getAbsolutePath());
			mVideoView.start();
		} else {
			playTimeVideo = false;
			mHandler.sendEmptyMessage(ANIM_END);
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the clip on a worker thread. START_PLAY_TIME_VIDEO is sent even if the copy fails,
	 * and startPlayTimeVideo's check for the file decides what happens next.
	 */
	public void copyVideoFile(final AssetManager assetManager) {
		// 拷贝视频
		new Thread(new Runnable() {
			@Override
			public void run() {
				DebugUtils.printInfo(TAG, "copyVideoFile");
				try {
					AssetFileManager.copyFileToSd(assetManager,
							TIME_VIDEO_FILE_NAME);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mHandler != null) {
					mHandler.sendEmptyMessage(START_PLAY_TIME_VIDEO);
				}
			}
		}).start();

	}
	
	private MyOrientationEventListener myOrientationEventListener;

	
	/**
	 * The listener is dropped on disable and built again on enable.
	 */
	private void enableOrientationEventListener(boolean bEnable) {
		if (bEnable) {
			if (myOrientationEventListener == null)
				myOrientationEventListener = new MyOrientationEventListener(this);
			myOrientationEventListener.enable();
		} else {
			if (myOrientationEventListener != null) {
				myOrientationEventListener.disable();
				myOrientationEventListener = null;
			}
		}
	}

	/**
	 * Sets up the ad SDK and both ad containers. The pause ad starts loading here so it is ready
	 * by the first pause.
	 */
	private void initAdView(){
		try{
			BaiduManager.init(this);
			videoAdLay = (RelativeLayout) findViewById(R.id.videoAdLay);
			skipAdView = findViewById(R.id.skipAd);
			pauseAdLay = (RelativeLayout) findViewById(R.id.pauseAdLay);
			loadBaiduPauseAd();
		    skipAdView.setVisibility(View.INVISIBLE);
		    // Skip stops the preroll slot only while it is playing, then hides the button.
		    skipAdView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					IXAdProd slot = getVideoAdProd();
	                if (slot != null) { 
	                	DebugUtils.printInfo(TAG, "Ad 暂停播放广告");
		                if (slot.getSlotState() == IXAdConstants4PDK.SlotState.PLAYING) {
		                    slot.stop();
		                }
	                }
	                skipAdView.setVisibility(View.INVISIBLE);
				}});
		    // 屏蔽视频广告区域的点击
		    videoAdLay.setOnClickListener(new View.OnClickListener(){

				// An empty handler still makes the area clickable, so taps on the video ad are
				// consumed here.
				@Override
				public void onClick(View v) {

				}
		    	
		    });
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Requests a preroll ad, then starts the main video through playMainVideo when the ad ends,
	 * fails or has no slot. Users with UserInfo.stime > 0 skip the ad and start at once. Each call
	 * builds a new ad context.
	 */
	private void loadBaiduVideoAd(final boolean firstVideo,final boolean isVideoEndAd){
		try{
		this.firstVideo=firstVideo;
		this.isVideoEndAd=isVideoEndAd;
		if(UserInfo.stime > 0){
			videoStart = false;
			playMainVideo(firstVideo);
		}else{
		DebugUtils.printInfo(TAG, "Ad Loading AdManager");
		videoAdLay.setVisibility(View.VISIBLE);
		startLoadAnim();
		// The ad area is cleared before the new context draws into it, and the loading indicator
		// stays up until the slot starts.
		videoAdLay.removeAllViews();
		// Create an ad manager.
		mBaiduAdManager = XAdManager.getInstance(getApplicationContext());
		// create a new ad context.
		mBaiduAdContext = mBaiduAdManager.newAdContext();

		mBaiduAdContext.setActivity(this);
		mBaiduAdContext.setVideoDisplayBase(videoAdLay);
		mBaiduAdContext.setVideoDisplayBaseWidth(getResources().getDisplayMetrics().widthPixels);
		mBaiduAdContext.setVideoDisplayBaseHeight(getResources().getDisplayMetrics().heightPixels);
		// The server request and the creative load each time out after 3000 ms, so playback is not
		// delayed long when ads do not arrive.
		mBaiduAdContext.setAdServerRequestingTimeout(3000);
		mBaiduAdContext.setAdCreativeLoadingTimeout(3000);
		mBaiduAdContext.newPrerollAdSlot("YOUR_PREROLL_AD_SLOT_ID", 120, 4);

		// error event will be fired when error happened .
		mBaiduAdContext.addEventListener("EVENT_ERROR", new IOAdEventListener() {
			// On an ad error the main video starts through mHandler.post, so the work runs on the
			// main thread.
			@Override
			public void run(IOAdEvent e) {

				DebugUtils.printInfo(TAG, "videoAd load error:code=" + e.getCode() + " ,msg="
						+ e.getMessage());
				printVideoAdState();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						playMainVideo(firstVideo);
					}
				});

			}
		});
		// the event will be received when ads requesting is completed,
		// you can add ad slot or adjust ad slot parameters in the handler function.
		mBaiduAdContext.addEventListener("EVENT_REQUEST_COMPLETE", new IOAdEventListener() {
			// After the request completes, handleVideoAdRequestComplete starts the slot or falls
			// back to the main video.
			@Override
			public void run(IOAdEvent e) {

				DebugUtils.printInfo(TAG, "videoAd request complete");
				printVideoAdState();
				handleVideoAdRequestComplete();
			}
		});

		mBaiduAdContext.addEventListener("EVENT_SLOT_STARTED", new IOAdEventListener() {
			@Override
			public void run(IOAdEvent e) {
				DebugUtils.printInfo(TAG, "videoAd start");
				printVideoAdState();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						stopLoadAnim();
					}
				});
			}
		});

		mBaiduAdContext.addEventListener("EVENT_SLOT_CLICKED",
				new IOAdEventListener() {
					@Override
					public void run(IOAdEvent e) {
						printVideoAdState();
						DebugUtils.printInfo(TAG, "videoAd clicked");
					}
				});

		// When the slot ends, the skip timer and button are cleared and videoAdPlayEnd is set
		// before the main video starts.
		mBaiduAdContext.addEventListener("EVENT_SLOT_ENDED", new IOAdEventListener() {
			@Override
			public void run(IOAdEvent e) {
				DebugUtils.printInfo(TAG, "videoAd play end");
				printVideoAdState();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mHandler.removeMessages(SHOW_SKIP_AD_BUTTON);
						skipAdView.setVisibility(View.INVISIBLE);
						videoAdPlayEnd=true;
						playMainVideo(firstVideo);
					}
				});

			}
		});
		// playMainVideo is re-armed before the request goes out.
		videoStart = false;
		// Send out ad request
		mBaiduAdContext.submitRequest();
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates the pause interstitial and sizes its container, but only when none exists. The
	 * listener is set again and a new load starts on every call.
	 */
	private void loadBaiduPauseAd(){
		if(interAd==null){
		interAd = new InterstitialAd(this, AdSize.InterstitialForVideoPausePlay,"YOUR_PAUSE_AD_SLOT_ID");
		pauseAdLay = (RelativeLayout) findViewById(R.id.pauseAdLay);
		ViewGroup.LayoutParams lp = pauseAdLay.getLayoutParams();
		lp.width = Tool.convertDpToPx(this ,pauseAdWidth);
		lp.height = Tool.convertDpToPx(this,pauseAdHeight);
		pauseAdLay.setLayoutParams(lp);
		}

		interAd.setListener(new InterstitialAdListener() {
			@Override
			public void onAdClick(InterstitialAd ad) {
				DebugUtils.printInfo("InterstitialAd", "onAdClick");
				canShowPauseAd=false;
			}

			@Override
			public void onAdDismissed() {
				DebugUtils.printInfo("InterstitialAd", "onAdDismissed");
				canShowPauseAd=false;
				pauseAdShowing=false;
				DebugUtils.printInfo(TAG, "pauseAdLay.getChildCount()=" + pauseAdLay.getChildCount());
				reloadPauseAd();
		
			}

			@Override
			public void onAdFailed(String reason) {
				DebugUtils.printInfo("InterstitialAd", "onAdFailed:"+reason);
				  reloadPauseAd();
			}

			@Override
			public void onAdPresent() {
				DebugUtils.printInfo("InterstitialAd", "onAdPresent");
				pauseAdShowing=true;
			}

			@Override
			public void onAdReady() {
				DebugUtils.printInfo("InterstitialAd", "onAdReady");

		        // The readiness is checked again. An ad that is not ready triggers a reload, and a
		        // ready ad is shown only if the user is still paused and wants it.
		        if (!interAd.isAdReady()) {
		        	DebugUtils.printInfo(TAG, "onAdReady: ad is not ready");
		        	reloadPauseAd();
		        }else{
		        	pauseAdLoadSucc=true;
		        	if(!mVideoView.isPlaying() && canShowPauseAd){
			        	showPauseAd();
		        	}else{
			        	DebugUtils.printInfo(TAG, "showPauseAD: video is Play,  forbid show ad");
		        	}        	
		        }
		    
			}
			
		});
		
		// The load requests the same pixel size as the container.
		interAd.loadAdForVideoApp(Tool.convertDpToPx(this ,pauseAdWidth),Tool.convertDpToPx(this,pauseAdHeight));
	
	}
	
	

    /**
     * hidePauseAd destroys the interstitial, so when it is null a new one is built. Otherwise the
     * existing one loads again.
     */
    private void reloadPauseAd() {
    	DebugUtils.printInfo(TAG, "reloadPauseAd");
		pauseAdLoadSucc=false;
		if(interAd==null){
			loadBaiduPauseAd();
		}else{
			  DebugUtils.printInfo(TAG, "reloadPauseAd 1111："+interAd.isAdReady());   
			  interAd.loadAdForVideoApp(Tool.convertDpToPx(this ,pauseAdWidth),Tool.convertDpToPx(this,pauseAdHeight)); 
		}
		
	}

	/**
	 * The ad is shown only if it reports ready; otherwise nothing happens and pauseAdShowing stays
	 * as it was.
	 */
	private void showPauseAd(){
    	if(interAd!=null&&interAd.isAdReady()){
    		pauseAdShowing=true;
			interAd.showAdInParentForVideoApp(this, pauseAdLay);
    	}    	
		
	}
	
    /**
     * Destroys the interstitial, so the next pause needs a fresh load through reloadPauseAd.
     */
    private void hidePauseAd(){
		pauseAdShowing=false;
    	if(pauseAdLay!=null){
    		pauseAdLay.removeAllViews();
    	}
    	if(interAd!=null){
    		interAd.destroy();
    		interAd=null;
    	}
    }

	/**
	 * The ad context is handed to the VideoView before the slot starts.
	 */
	private void handleVideoAdRequestComplete() {
		DebugUtils.printInfo(TAG, "Ad Playing preroll slots");
		mVideoView.setBaiduAdContext(mBaiduAdContext);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
				IXAdProd slot = getVideoAdProd();
				if (slot != null) {
					// The navigation bar is shown while the ad plays, and the skip button is
					// scheduled 2000 ms after the slot starts.
					showNavigationBar(true);
					slot.start();
					DebugUtils.printInfo(TAG, "videoAd duration=" + slot.getDuration());
					DebugUtils.printInfo(TAG, "videoAd getPlayheadTime=" + slot.getPlayheadTime());
					videoAdPlayEnd=false;
					// With no slot, the main video starts.
					mHandler.sendEmptyMessageDelayed(SHOW_SKIP_AD_BUTTON, 2000);
				} else {
					playMainVideo(firstVideo);
				}
				}catch (Exception e) {
				e.printStackTrace();
				}
			}
		});
	}
	
	 /**
	  * Looks the preroll slot up by the same id passed to newPrerollAdSlot, and returns null
	  * before any ad context exists.
	  */
	 private IXAdProd getVideoAdProd() {
			IXAdProd slot=null;
			if (mBaiduAdContext != null) {
			slot = mBaiduAdContext.getSlotById("YOUR_PREROLL_AD_SLOT_ID");
			}
			return slot;
	 }
	 
	 private void printVideoAdState(){
		 
	 }
	 
	/**
	 * Starts the content once per ad request, guarded by videoStart.
	 */
	public void playMainVideo(boolean firstVideo){
		try{
			if (videoStart) {
				DebugUtils.printInfo(TAG, "playMainVideo videoStart is true");
			} else {
				DebugUtils.printInfo(TAG, "Ad Starting main video");
				videoStart = true;
				videoAdLay.setVisibility(View.INVISIBLE);
				videoAdLay.removeAllViews();
				// After an end-of-content ad, only the loading indicator is cleared; nothing plays
				// again.
				if(!isVideoEndAd){
					showNavigationBar(false);
					// A first video goes through ANIM_END (300 ms delay when online, then
					// startPlay(true)); a later video plays at once as a non-first play, so no
					// history seek happens.
					if (firstVideo) {
							mHandler.sendEmptyMessage(ANIM_END);
					} else {
						startLoadAnim();
						startPlay(false);
					}				
				}else{
					stopLoadAnim();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

    /**
     * The activity lifecycle is passed on to the ad context once one exists.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (mBaiduAdContext != null) {
            mBaiduAdContext.setActivityState(IXAdConstants4PDK.ActivityState.RESTART);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mBaiduAdContext != null) {
            mBaiduAdContext.setActivityState(IXAdConstants4PDK.ActivityState.START);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mBaiduAdContext != null) {
            mBaiduAdContext.setActivityState(IXAdConstants4PDK.ActivityState.STOP);
        }
    }
    
    /**
     * Requests an end ad only when playback ended within 5 s of the duration. For example, a
     * position of 596000 with a duration of 600000 qualifies.
     */
    private void showVideoAdWhenVideoEnd (){
    	 try{
     		int playTime = mVideoView.getCurrentPosition();
         	int duration = mVideoView.getDuration();
         	if(duration - playTime < 5000){
         		DebugUtils.printInfo(TAG, "video end now Play Ad");
         		loadBaiduVideoAd(firstVideo, true);
         	}
    	 }catch(Exception e){
    		 e.printStackTrace();
    	 }
    }
    
	/**
	 * Sets up the gesture layer and the audio manager, and starts the window brightness at the
	 * system level.
	 */
	private void initSettingView(){
		try{
			touchLay=(RelativeLayout) findViewById(R.id.touchLay);
			forwardView = (LinearLayout) findViewById(R.id.showForwardView);
			forwardTypeView = (ImageView) findViewById(R.id.forwardTypeView);
			forwardText = (TextView) findViewById(R.id.forwardText);
			voiceLay = (LinearLayout) findViewById(R.id.showVoiceView);
			voiceImage = (ImageView) findViewById(R.id.voiceImage);
			voiceText = (TextView) findViewById(R.id.voiceText);

			touchLay.setOnTouchListener( new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try{
						// While locked, only ACTION_DOWN does anything: it toggles the lock icon
						// and restarts the 3000 ms hide timer when the icon appears.
						if(locked){
							if(event.getAction() == MotionEvent.ACTION_DOWN){
								mHandler.removeMessages(HIDE_LOCK_VIEW);
									if(lockView.getVisibility() == View.VISIBLE){
										showLockView(false);
									}else{
										showLockView(true);
										mHandler.sendEmptyMessageDelayed(HIDE_LOCK_VIEW, HIDE_LOCK_DELAY);
									}	
							}
							return true;
						}
						// Gestures are disabled in panorama (bit 4); the touch then returns false.
						boolean canTouch = (mVideoView.getPlayerMode() & 4) == 0;
						DebugUtils.printInfo(TAG, "onTouch : canTouch=" + canTouch);
						if(canTouch){
							DisplayMetrics screen = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(screen);
							if (mSurfaceYDisplayRange == 0)
								mSurfaceYDisplayRange = Math.min(screen.widthPixels, screen.heightPixels);
							float xgesturesize;
							float ygesturesize;
							float delta_y;
							float x_changed;
							float y_changed;
							if (mTouchX != -1f && mTouchY != -1f) {
								y_changed = event.getRawY() - mTouchY;
								x_changed = event.getRawX() - mTouchX;
							} else {
								y_changed = x_changed = 0f;
							}
							// coef is the gradient's move to determine a neutral zone
							float coef = Math.abs (y_changed / x_changed);
							// coef is |dy/dx|, and a value above 2 means a mostly vertical move.
							// With dx 0 and dy non-zero it is infinite, so the move counts as
							// vertical. With both 0 it is NaN, so the seek branch runs and exits
							// because the size is below 1. xgesturesize is horizontal travel in
							// centimetres: 320 px at 320 dpi gives 2.54.
							xgesturesize = ((x_changed / screen.xdpi) * 2.54f);
							// The vertical gesture size is measured from the initial touch point,
							// and delta_y is at least 1; it becomes the divisor in doSeekTouch.
							ygesturesize = (mInitTouchY - event.getRawY()) / screen.xdpi + 0.5f;
							delta_y = Math.max(1, (ygesturesize * 2.0f));
							switch (event.getAction()) {
							// A new touch resets the gesture kind and reads the current system
							// volume into mVol, so volume changes start from the real level.
							case MotionEvent.ACTION_DOWN:
								mTouchY = mInitTouchY = event.getRawY();
								mTouchX = event.getRawX();
								mTouchAction = TOUCH_NONE;
								mVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
								showVoiceUI(false,true,0);
								showSeekUI(false,0,null);
								break;
							case MotionEvent.ACTION_MOVE:
								DebugUtils.printInfo(TAG, "move");
								// Vertical moves shorter than 1% of the range are ignored without
								// updating mTouchY, so they add up. For example, with a range of
								// 1080, moves under 10.8 px return false.
								if (mTouchAction != TOUCH_SEEK && coef > 2) {
									if (Math.abs (y_changed/ mSurfaceYDisplayRange) < 0.01)
										return false;
									// The right two fifths of the screen set volume and the left
									// two fifths set brightness; the middle fifth does nothing. On
									// a 1920-wide screen that means x > 1152 for volume and x <
									// 768 for brightness.
									mTouchY = event.getRawY();
									mTouchX = event.getRawX();
									// Volume (Up or Down - Right side)
									if ((int) mTouchX > (screen.widthPixels * 3 / 5)){
										doVolumeTouch(y_changed);
									}
									// Brightness (Up or Down - Left side)
									if ((int) mTouchX < (screen.widthPixels * 2 / 5)){
										doBrightnessTouch(y_changed);
									}
								} else { // Seek (Right or Left move)
									// Horizontal moves only preview the seek. mTouchX is not
									// updated here, so x_changed is the total travel from the last
									// anchor point.
									doSeekTouch(Math.round(delta_y), xgesturesize, false);
								}
								break;
							case MotionEvent.ACTION_UP:
								//没有滑动操作则切换控制栏显示
								if(mTouchAction == TOUCH_NONE){
									// A touch with no gesture toggles the controller.
									if(mMediaController.isShowing()){
										mMediaController.hide();
									}else{
										mMediaController.show();
									}
								}
								// The seek is applied on ACTION_UP with the final travel.
								if(mTouchAction == TOUCH_SEEK){
									doSeekTouch(Math.round(delta_y), xgesturesize, true);
								}
								// The anchors are reset to the no-touch value and both overlays
								// are hidden.
								mTouchX = -1f;
								mTouchY = -1f;
								showVoiceUI(false,true,0);
								showSeekUI(false,0,null);
								break;
							}
							return true;
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					return false;
				}

			});
			// The audio manager is fetched once, and mAudioMax gives the scale for gesture volume.
			if (mAudioManager == null) {
				// initialize the system volumes
				mAudioManager = (AudioManager) this
						.getSystemService(Context.AUDIO_SERVICE);
				mAudioMax = mAudioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			}
			
	        int systemBrightness=BrightnessTools.getScreenBrightness(this);
	        DebugUtils.printInfo(TAG, "系统亮度:"+systemBrightness);
			// System brightness is read as 0 to 255 and turned into a window fraction clamped to
			// 0.01 to 1. For example, 128 gives about 0.502.
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// read systemBrightness is [0-255], but here need [0.0-1.0].
			float brightness=systemBrightness*1.0f/255;
			DebugUtils.printInfo(TAG, "系统亮度转换成屏幕亮度:"+brightness);
			// get initial brightness ratio
			lp.screenBrightness = Math.min(Math.max(brightness, 0.01f),1f);
			getWindow().setAttributes(lp);	
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void doVolumeTouch(float y_changed) {
		try{
			DebugUtils.printInfo(TAG,"doVolumeTouch");
			// Does nothing once the drag is locked to another gesture kind.
			if (mTouchAction != TOUCH_NONE && mTouchAction != TOUCH_VOLUME)
				return;
			if (mAudioManager == null) {
				// initialize the system volumes
				mAudioManager = (AudioManager) this
						.getSystemService(Context.AUDIO_SERVICE);
				mAudioMax = mAudioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			}
			// Drag distance maps linearly to volume. For example, with a range of 1080 and a max
			// of 15, dragging up 108 px gives +1.5 steps.
			float delta = -((y_changed / mSurfaceYDisplayRange) * mAudioMax );
			DebugUtils.printInfo(TAG,"voice delta="+delta + " , ychange="+y_changed);
			// mVol keeps the unclamped running total, and the clamped value is what gets applied.
			mVol += delta;
			float vol = Math.min(Math.max(mVol, 0), mAudioMax);
			DebugUtils.printInfo(TAG,"new voice="+mVol + " , max voice="+mAudioMax);
			// The percentage shown is the clamped volume over the max. For example, 7 of 15 shows
			// 46%.
			if (delta != 0f) {
				setAudioVolume((int)vol);
				int p=(int)(vol*100/mAudioMax);
				showVoiceUI(true,true,p);	
			}
		}catch(Exception e){
			DebugUtils.printInfo(TAG, "doVolumeTouch 异常:" + e.toString());
			e.printStackTrace();
		}
	}
	
	private void setAudioVolume(final int vol) {
		try{
			DebugUtils.printInfo(TAG,"setAudioVolume");
			// Set device volume
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
			// 音量未生效时带上显示界面标志再设置一次
			int newVol = mAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (vol != newVol)
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, AudioManager.FLAG_SHOW_UI);
			// The gesture is locked to volume only after the volume is applied.
			mTouchAction = TOUCH_VOLUME;
		}catch(Exception e){
			DebugUtils.printInfo(TAG, "setAudioVolume 异常:" + e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * voice=true shows the speaker icon, muted when the value is 0; voice=false shows the
	 * brightness icon. Both show the value as a percentage.
	 */
	private void showVoiceUI(boolean show,boolean voice,int vol){
		DebugUtils.printInfo(TAG, "showVoiceUI show=" + show);
		if(show){
			if(voice){
				if(vol > 0){
					voiceImage.setImageResource(R.drawable.voice);
				}else{
					voiceImage.setImageResource(R.drawable.voice_none);
				}
			}else{
				voiceImage.setImageResource(R.drawable.brightness);
			}
			voiceText.setText(Integer.toString(vol) + "%");
			voiceLay.setVisibility(View.VISIBLE);
			voiceLay.bringToFront();
		}else{
			voiceLay.setVisibility(View.INVISIBLE);
		}
	}

	private void doBrightnessTouch(float y_changed) {
		try{
			DebugUtils.printInfo(TAG,"doBrightnessTouch");
			if (mTouchAction != TOUCH_NONE && mTouchAction != TOUCH_BRIGHTNESS)
				return;
			mTouchAction = TOUCH_BRIGHTNESS;
			// Drag distance maps linearly to brightness. For example, dragging up 216 px on a
			// range of 1080 adds 0.2.
			float delta = - y_changed / mSurfaceYDisplayRange;
			changeBrightness(delta);	
		}catch(Exception e){
			DebugUtils.printInfo(TAG, "doBrightnessTouch 异常:" + e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * 调整当前窗口亮度
	 * @param delta 亮度变化量
	 */
	private void changeBrightness(float delta) {
		try{
			DebugUtils.printInfo(TAG, "changeBrightness");
			
			// Estimate and adjust Brightness
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// The 0.01 floor keeps the window from being set fully dark.
			lp.screenBrightness = Math.min(Math.max(lp.screenBrightness + delta, 0.01f),1f);
			// Set Brightness
			getWindow().setAttributes(lp);
			// The percentage on screen is the rounded window brightness. For example, 0.735 shows
			// 74%.
			int brightness = Math.round(lp.screenBrightness * 100);
			showVoiceUI(true, false, brightness);
		}catch(Exception e){
			DebugUtils.printInfo(TAG, "changeBrightness 异常："+e.toString());
			e.printStackTrace();
		}

	}
	
	/**
	 * Horizontal travel under 1 cm is ignored. The jump is sign × (600000·(cm/8)^4 + 3000) ms,
	 * divided by coef. For example, 2.54 cm with coef 1 gives about 6097 + 3000 ≈ 9 s, and 8 cm
	 * gives 603 s.
	 */
	private void doSeekTouch(int coef, float gesturesize, boolean seek) {
		if (coef == 0)
			coef = 1;
		try{
		if(Math.abs(gesturesize) < 1)
			return;
		// Seeking works only while playing, and only if the drag has not been taken by volume or
		// brightness.
		if (mVideoView.isPlaying()
				&& (mTouchAction == TOUCH_NONE || mTouchAction == TOUCH_SEEK)) {
			mTouchAction = TOUCH_SEEK;
	        int length = mVideoView.getDuration();
	        int time = mVideoView.getCurrentPosition();
			// Size of the jump, grows with the fourth power of the gesture length
			int jump = (int) ((Math.signum(gesturesize) * ((600000 * Math.pow(
					(gesturesize / 8), 4)) + 3000)) / coef);
			// Adjust the jump
			if ((jump > 0) && ((time + jump) > length))
				jump = length - time;
			// The jump is clamped so the target stays between 0 and the duration.
			if ((jump < 0) && ((time + jump) < 0))
				jump = -time;
			//Jump To the Desired Spot
			if(seek && (length > 0) && (jump != 0)){
				// The seek happens only on release, with a known duration and a non-zero jump; it
				// also goes through the 5 s near-end rule in setPlayPositionTo.
				setPlayPositionTo(time + jump, length);
			}
			// The overlay shows the target time and the total length in the controller's format.
			showSeekUI(true,jump,MediaController.generateTime(time + jump) + "/" + MediaController.generateTime(length));		
		}
		} catch(Exception e){
			DebugUtils.printInfo(TAG, "doSeekTouch 异常:" + e.toString());
			e.printStackTrace();
		}

	}
	
	/**
	 * A positive jump shows the fast-forward icon; zero or negative shows rewind.
	 */
	private void showSeekUI(boolean show,int add,final String msg){
		DebugUtils.printInfo(TAG, "showSeekUI show=" + show);
		if(show){
			if(add > 0){
				forwardTypeView.setImageResource(R.drawable.fast_forward);
			}else{
				forwardTypeView.setImageResource(R.drawable.rewind);
			}
			forwardText.setText(msg);
			forwardView.setVisibility(View.VISIBLE);
			forwardView.bringToFront();
		}else{
			forwardView.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Turns off automatic system brightness so gesture brightness is not overridden, but only with
	 * the permission. The preference is set only when the switch succeeds, so onDestroy restores
	 * only what this code changed.
	 */
	private void stopAutoBrightness(){
		try {
			if(!BrightnessTools.checkPermission(this)){
				DebugUtils.printInfo(TAG, "没有被授予权限");
				return;
			}
	        if(BrightnessTools.isAutoBrightness(getContentResolver())){
	        	DebugUtils.printInfo(TAG, "自动调节亮度");
	            if(BrightnessTools.stopAutoBrightness(this)){
	            	DebugUtils.printInfo(TAG, "成功关闭系统自动调节亮度设置");
	            	SharePreferenceTool.setPrefBoolean(
	            			getApplicationContext(),
	            			NEED_RESTORE_SYSTEM_SETTING_SCREEN_BRIGHTNESS_MODE, 
	            			true);
	            }else{
	            	DebugUtils.printInfo(TAG, "关闭系统自动调节亮度设置失败");
	            }
	        }else{
	        	DebugUtils.printInfo(TAG, "不自动调节亮度");
	        }
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	 private void reStoreSystemBrightnessSetting(){
		try {
			if(!BrightnessTools.checkPermission(this)){
				DebugUtils.printInfo(TAG, "没有被授予权限");
				return;
			}
			boolean needRestore=SharePreferenceTool.getPrefBoolean(getApplicationContext(),
					NEED_RESTORE_SYSTEM_SETTING_SCREEN_BRIGHTNESS_MODE, false);
			// The flag is cleared only after auto brightness is back on, so a failed restore is
			// tried again at the next close.
			if(needRestore){
				DebugUtils.printInfo(TAG, "需要还原自动调节亮度设置");
				if(BrightnessTools.startAutoBrightness(this)){
					DebugUtils.printInfo(TAG, "成功还原自动调节亮度设置");
					SharePreferenceTool.setPrefBoolean(
	            			getApplicationContext(),
	            			NEED_RESTORE_SYSTEM_SETTING_SCREEN_BRIGHTNESS_MODE, 
	            			false);
				}else{
					DebugUtils.printInfo(TAG, "还原自动调节亮度设置失败");
				}
			}else{
				DebugUtils.printInfo(TAG, "不需要还原自动调节亮度设置");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	 
		/**
		 * Showing the icon first refreshes its image from the current locked state.
		 */
		private void showLockView(boolean show){
			if(show){		
				setLockView(locked);
				lockView.setVisibility(View.VISIBLE);
			}else{
				lockView.setVisibility(View.INVISIBLE);
			}
		}

		/**
		 * Updates the locked field along with the icon, so this is the one place that changes the
		 * lock state.
		 */
		private void setLockView(boolean locked){
			if(locked){
				lockView.setImageResource(R.drawable.lock);
			}else{
				lockView.setImageResource(R.drawable.unlock);
			}
			this.locked=locked;
		}

		/**
		 * Custom toast saying locked or unlocked, shown in the centre.
		 */
		private void showLockToast(boolean locked){
			try{
			Toast toast=new Toast(this);
			toast.setGravity(Gravity.CENTER, 0, 0);
			LinearLayout lay = (LinearLayout) getLayoutInflater().inflate(R.layout.toast_self, null);
			TextView text=(TextView) lay.findViewById(R.id.text);
			if(locked){
				text.setText(R.string.locked);
			}else{
				text.setText(R.string.unlocked);
			}
			toast.setView(lay);
			toast.show();
			}catch(Exception e){
				e.printStackTrace();
				
			}
		}
		
		/**
		 * The loading indicator is brought to the front so it shows above the video and ad views.
		 */
		private void startLoadAnim(){
			if (mBufferingIndicator != null) {
				mBufferingIndicator.setVisibility(View.VISIBLE);
				mBufferingIndicator.bringToFront();
			}
		}
		
		private void stopLoadAnim(){
			if (mBufferingIndicator != null) {
				mBufferingIndicator.setVisibility(View.INVISIBLE);
			}
		}
		
		/**
		 * 添加Access_Token到视频Rul中
		 * @param url
		 * @return
		 */
		private String getAccess_tokenUrl(String url, boolean isvideo ){
			// The token is added only for video URLs and only when a token exists; otherwise the
			// URL comes back unchanged.
			DebugUtils.debug(TAG, "getAccess_tokenUrl 添加access_token前url: " + url);
			if(isvideo && !TextUtils.isEmpty(UserInfo.video_access_token)){
				url = appendAccessTokenToUrl(url,id);
			}
			return url;
		}
		
		/**
		 * 拼接Access_token
		 * @param url
		 * @return
		 */
		public static  String appendAccessTokenToUrl(String url,String id){
			DebugUtils.printInfo(TAG, "appendAccessTokenToUrl 添加access_token前url: " + url);
			// The token and mid go after "?" or "&" depending on whether the URL already has a
			// query. For example, "a/v.mp4" with token T and id 42 becomes
			// "a/v.mp4?access_token=T&mid=42". Without a token the URL is returned unchanged.
			if(!TextUtils.isEmpty(UserInfo.video_access_token)){
				//已包含 ？ 则用&拼接  否则加？
				if(url.contains("?")){
					url = url+"&access_token="+UserInfo.video_access_token;
					url = url+"&mid="+id;
				}else{
					url = url+"?access_token="+UserInfo.video_access_token;
					url = url+"&mid="+id;
				}
				DebugUtils.debug(TAG, "视频appendAccessTokenToUrl 已添加access_token");
			}
			return url;
		}
		
		/**
		 * Returns null when no player activity is alive.
		 */
		public static VideoPlayerActivity getvideoPlayInstance() {
			return videoPlayInstance;
		}
		
	   /**
	    * Lets other code switch the running player to a new online list. It replaces
	    * ConstVar.playList, resets the launch fields as online, history-saving playback, then
	    * plays the item at position through startPlayNewTask at its current level.
	    */
	   public  void startNewPlay(NetVideoInfo video, int position, List<NetVideoInfo> playList) {
	        try{
	        if (ConstVar.playList != null) {
				ConstVar.playList.clear();
			}
	    	ConstVar.playList.setPlayList(playList, true);
	        DebugUtils.debug(TAG, "得到新的播放视频列表ConstVar.playList.size: " + ConstVar.playList.listsize());
	        
	        online = true;
	        titleStr = video.getTitle(true);
	        playIndex = position;
	        mVideoPath = video.getPlayUrl(true);
	        zhibo =	false;
	        id =	video.id;
	        isTvPlay = NetVideoInfo.isTvPlay(video.is_tvPlay);
	        needSavePlayHistory = true;
	        is_radar_video = false;
	        isFirstKey = true;
	        
	        DebugUtils.printInfo(TAG, "startNewPlay playurl =" + mVideoPath);
			DebugUtils.printInfo(TAG, "startNewPlay titleStr =" + titleStr);
			DebugUtils.printInfo(TAG, "startNewPlay isTvPlay =" + isTvPlay);
			DebugUtils.printInfo(TAG, "startNewPlay id =" + id);
	        //更新当前播放的task
	        int index = playIndex;
			DebugUtils.printInfo(TAG, "startNewPlay: index=" + index);
			// The index into the new list is the position passed in; the item's current level
			// becomes startPlayNewTask's playIndex argument.
			VideoInfoInterface videoInfoInterface = ConstVar.playList.getPlayTaskByIndex(index);
			startPlayNewTask(videoInfoInterface, videoInfoInterface.getCurLevel());
			
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	   }
		
		
		/**
		 * The playIndex argument is an episode level in episode mode and a list index otherwise.
		 * It is stored as curVideo's level either way, and as this.playIndex only outside episode
		 * mode.
		 */
		private void startPlayNewTask(VideoInfoInterface video, int playIndex){
			 try{
				 // curVideo is cleared first, so a null video or view leaves it null.
				 curVideo = null;
					if(mVideoView != null && video != null){
						curVideo = video;
						curVideo.setCurLevel(playIndex);
						titleStr = video.getTitle(true);
						mVideoPath = curVideo.getPlayUrl(true);
						if(!isTvPlay){
							this.playIndex = playIndex;
						}
						mVideoView.stopPlayback();
						// Online items go through a new preroll ad (not as a first video), and
						// local items play at once without the countdown clip.
						if(video.isOnline()){
							loadBaiduVideoAd(false,false);
						}else{
							startPlay(false);
						}

						// The title and decode icon are updated after playback has been requested.
						setVideoTitle();
						resetDecodeView();
					}
				
			 }catch (Exception e) {
				e.printStackTrace();
			}
		}
	        
	    	/**
	    	 * Implemented by mControlViewShowListener and passed to MediaController, which calls
	    	 * it for header visibility, playlist stepping, pause clicks and playing state.
	    	 */
	    	public interface ControlViewShowListener{
	    		public void showTitleView();
	    		public void hideTitleView();
		    	public void playNewVideo(boolean next);
		    	public int getPlayIndex();
		    	public boolean isPlayingTimeVideo();
		    	public void clickPlayButton(boolean pause);
		    	public void playing();
		    }

	   
}
