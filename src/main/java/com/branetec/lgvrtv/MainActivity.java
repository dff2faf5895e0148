/*
 * Hosts five menu tabs, each backed by a fragment, on a focus-driven TV layout. onCreate stores
 * the screen size in ConstVar and sets the zoom before AdapterToEvery rescales the whole view
 * tree. initView builds the fragments and menu labels, then opens the video tab when a network is
 * connected and the settings tab when it is not. Giving focus to a menu label calls switchPage,
 * which hides the current fragment and adds or shows the chosen one. Pressing back twice within
 * two seconds exits, and onDestroy finishes every registered activity and terminates the
 * application object.
 */
package com.branetec.lgvrtv;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvevik.lgplayertv.R;
import com.branetec.lgvrtv.analysis.SystemInfo;
import com.branetec.lgvrtv.config.AdapterToEvery;
import com.branetec.lgvrtv.config.ConstVar;
import com.branetec.lgvrtv.config.DebugUtils;
import com.branetec.lgvrtv.config.Tool;
import com.branetec.lgvrtv.fragment.AreoFragment;
import com.branetec.lgvrtv.fragment.BlankFragment;
import com.branetec.lgvrtv.fragment.SettingFragment;
import com.branetec.lgvrtv.fragment.VIPFragment;
import com.branetec.lgvrtv.fragment.VideoFragment;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

public class MainActivity extends FragmentActivity {

	private static final String TAG = MainActivity.class.getName();
	private FragmentManager fm;
	private Fragment mContent;
	/**
	 * Indexed the same as the menu children: 0 VIP, 1 video, 2 blank, 3 AreoFragment, 4 settings.
	 */
	private Fragment[] fragment;
	private LinearLayout menuLay;
	private RelativeLayout[] menu;
	private TextView[] menuText;
	/**
	 * Must match the number of children in menu_layout. Each child must be a RelativeLayout whose
	 * first child is the TextView label.
	 */
	private final int childCount = 5;//菜单个数
	/**
	 * Time of the last back press in ms; it starts at 0, so the first press always shows the
	 * toast.
	 */
	private long mExitTime;
	private static final int default_select_Net = 1;//默认选中有网的分页
	private static final int default_select_No_Net = 4;//默认选中无网的分页
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Order matters: the zoom must be set before the view tree is adapted, and initView must
		// run before initCallBack because it creates the fragment array.
		setInitPM();
		
		init();

		initView();
		
		initCallBack();

		AdapterToEvery.setViewGroupadapter((ViewGroup) getWindow().getDecorView());//设置view的ratio比例
		
		MyApplication.getApplication().addActivity(this);
	}
	private void initCallBack(){
		// Relies on index 1 being a VideoFragment; any exception here is swallowed and the
		// callback is simply not set.
		try {
			((VideoFragment)fragment[default_select_Net]).setCallback(new VideoFragment.CallBack() {
				
				@Override
				public void changeFocus() {
					DebugUtils.debug(TAG, "影视menu收到回调");
					// Moving focus to the video label fires its focus listener, which leaves the
					// page unchanged because video is already the current fragment.
					menuText[default_select_Net].requestFocus();
				}
			});
		} catch (Exception e) {
		}
	}
	/**
	 * 初始化屏幕信息
	 */
	private void setInitPM() {
		// Stored in static ConstVar fields so other classes can read the screen size.
		ConstVar.screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		ConstVar.screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		DebugUtils.debug(TAG, "ConstVar.screenWidth: "+ConstVar.screenWidth+"  ConstVar.screenHeight: "+ConstVar.screenHeight);
		AdapterToEvery.setXYZoom(ConstVar.screenWidth, ConstVar.screenHeight);// 获取屏幕信息
	}

	private void initView() {
		try {
			initNativeMenuFragment();
			initMenuView();
			fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();

			// Example: with a network connection mContent is fragment[1] (video); without one it
			// is fragment[4] (settings).
			if(Tool.isNetworkConnected(getApplicationContext())){
				mContent =  fragment[default_select_Net];
			}else{
				mContent = fragment[default_select_No_Net];
			}
			// Only the first page is placed with replace; later pages are hidden and shown, so
			// every visited fragment stays in the manager with its state.
			ft.replace(R.id.content, mContent);
			ft.commit();
			
			if(Tool.isNetworkConnected(getApplicationContext())){
				// requestFocus triggers the label's focus listener, and switchPage returns early
				// because mContent is already this fragment.
				menuText[default_select_Net].requestFocus();
				menuText[default_select_Net].setTextColor(getResources().getColor(R.color.white));
			}else{
				menuText[default_select_No_Net].requestFocus();
				menuText[default_select_No_Net].setTextColor(getResources().getColor(R.color.white));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 初始化各个子页面
	 */
	private void initNativeMenuFragment() {
		try {
			Fragment vipFragment = new VIPFragment();
			Fragment videoFragment = new VideoFragment();
			Fragment blankFragment = new BlankFragment();
			Fragment amuseFragment = new AreoFragment();
			Fragment myinfoFragment = new SettingFragment();

			fragment = new Fragment[childCount];
			fragment[0] = vipFragment;
			fragment[1] = videoFragment;
			fragment[2] = blankFragment;
			fragment[3] = amuseFragment;
			fragment[4] = myinfoFragment;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化菜单栏
	 */
	private void initMenuView() {
		try {
			menuLay = (LinearLayout) findViewById(R.id.menu_layout);
			menu = new RelativeLayout[childCount];
			menuText = new TextView[childCount];

			for (int i = 0; i < menuText.length; i++) {
				menu[i] = (RelativeLayout) menuLay.getChildAt(i);
				menuText[i] = (TextView) menu[i].getChildAt(0);
				// The tag lets the listener recover its tab index, since the listener code does
				// not capture i.
				menuText[i].setTag(i); 
				menuText[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						try {
							int index = Integer.parseInt(v.getTag().toString());
							DebugUtils.debug(TAG, "menu[i] onclick index "+index+" hasFocus: "+hasFocus);
							// Only gaining focus switches pages, so moving the D-pad across the
							// labels changes the page at every label it lands on.
							if(hasFocus)
								setViewPagerCurrentItem(index);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 切换子页面
	 * @param index
	 */
	public void setViewPagerCurrentItem(int index) {
		try {
			switchPage(fragment[index], index);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private synchronized void switchPage(Fragment to, int index) {
		try {
			DebugUtils.printInfo(TAG, "mContent != to " + (mContent != to) );
			// Choosing the current page does nothing, including the colour updates.
			if (mContent != to) {
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				// Each fragment is added once, on its first visit; after that it is only shown or
				// hidden.
				if (!to.isAdded()) {
					transaction.hide(mContent).add(R.id.content, to).commit();
				} else {
					transaction.hide(mContent).show(to).commit();
				}
				mContent = to;
				// 选中状态
				menuText[index].setTextColor(getResources().getColor(
						R.color.white));
				// 其他tab未选中状态
				for (int i = 0; i < childCount; i++) {
					if (i != index) {
						menuText[i].setTextColor(getResources().getColor(
								R.color.menu_font_select_color));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化参数
	 */
	private void init() {
		try {

			makeDir();
			
			DebugUtils.printInfo(TAG, "and_plat=" + ConstVar.AND_PLAT);
			
			SystemInfo.init(getApplicationContext());
			
			initImageLoader(this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void initImageLoader(Context context) {
		try {
			// Initialises the shared loader only once per process, so repeated calls of this
			// static method have no effect.
			if (!ImageLoader.getInstance().isInited()) {
				// This configuration tuning is custom. You can tune every
				// option, you may tune some of them,
				// or you can create default configuration by
				// ImageLoaderConfiguration.createDefault(this);
				// method.
				ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
						context)
						.threadPoolSize(3)
						.threadPriority(Thread.NORM_PRIORITY - 2)
						.denyCacheImageMultipleSizesInMemory()
						.diskCacheFileNameGenerator(new Md5FileNameGenerator())
						.memoryCacheSize(2 * 1024 * 1024)
						.tasksProcessingOrder(QueueProcessingType.LIFO)
						.build();
				ImageLoader.getInstance().init(config);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 创建app工作制定目录
	 */
	private void makeDir() {
		try {
			File f = new File(ConstVar.filePath);
			if (f != null) {
				if (!f.exists()) {
					f.mkdirs();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		DebugUtils.printInfo(TAG, "onPause");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				// Example: a press at time t with mExitTime 0 shows the toast and records t. A
				// second press before t+2000 finishes the activity, while one after t+2000 shows
				// the toast again.
				if ((System.currentTimeMillis() - mExitTime) > 2000) {  
                    Toast.makeText(this, R.string.main_back_down_tips,  
                            Toast.LENGTH_SHORT).show();  
                    mExitTime = System.currentTimeMillis();   
  
               } else {  
              	 finish();
               }
			} catch (Exception e) {
				e.printStackTrace();
			}
			flag = true;
		}
		
		// Only the back key is consumed here; every other key goes to the default handling.
		return flag ? flag : super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DebugUtils.printInfo(TAG, "MainActivity onDestroy");
		try {
			if(MyApplication.getApplication() != null)
			MyApplication.getApplication().setRunning(false);
			
			// Finishes every activity registered through addActivity, including this one.
			MyApplication.getApplication()
					.finishAllActivity();
			MyApplication.getApplication().onTerminate();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
