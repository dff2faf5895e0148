/*
 * Measures once per install which decoding mode, resolution and frame rate suit the device, and
 * caches the result in the default SharedPreferences. When the "init" flag is set, Init copies the
 * cached values into Utils. Otherwise it shows a spinner and runs MyInitTask, which benchmarks
 * software decoding on bundled H.264 assets when hardware video decoding is unsupported. The task
 * then stores every value and reports through the callback on the main thread. The context,
 * preferences, editor and dialog are static and shared by Init and the task. Callback codes are 0
 * for done, -1 for failure and -2 when a test is already running.
 */
package com.pelvevik.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.pelvevik.lgplayer.LGPlayer;
import com.pelvevik.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 
 * 创建一个辅助解码测试类
 * 
 *         1，没有进行硬解码库初始化或者获取的分辨率不合理 2，提示初始化硬解码库（自动选择适合当前设备的分辨率）
 */
public class DecodeTest {
	static private Handler mHandler = null;
	static private SharedPreferences sp = null;
	static private SharedPreferences.Editor mEditor = null;
	static private ProgressDialog pd = null;
	/**
	 * Holds the context from the latest Init call. The background task uses it for assets and the
	 * files directory.
	 */
	static private Context mCtx = null;

	/**
	 * Carries the result code and the callback from doInBackground to onPostExecute.
	 */
	private static class InitResult {
		public int nRet;
		public InitCallBack callback;
	}

	public interface InitCallBack {
		public void onInit(int ret);
	}

	private Lock lock = new ReentrantLock();

	// 每次打开播放器的时候调用
	public static void Init(Context ctx, InitCallBack callback) {
		mCtx = ctx;// 保存上下文
		int nRet = -1;
		if (sp == null) {
			// 来自android.preference,默认的SharedPreferences
			sp = PreferenceManager.getDefaultSharedPreferences(ctx);// 初始化sp
		}
		if (sp != null) {
			if (mEditor == null) {
				mEditor = sp.edit();// get edit of sp
			}
			boolean bInitFirst = sp.getBoolean("init", false);// 读取初始化标志,如果读取不到使用默认值false
			if (!bInitFirst) {// 没有初始化,调用相关的子线程
				// A new dialog is built with the current context unless one is already showing.
				if (pd == null || !pd.isShowing()) {// 显示等待对话框,用本次的上下文
					pd = new ProgressDialog(ctx);
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.setCancelable(false);
					pd.setMessage("初始化请稍等");
				}
				// A dialog that is already showing means a test is still running, so this call
				// reports -2 instead of starting a second task.
				if (pd != null && !pd.isShowing()) {
					if (pd != null) {
						pd.show();
					}
					new MyInitTask().execute(callback);// 异步任务开始执行
					return;
				} else {
					// already is working
					nRet = -2;
				}
			} else {// 已经初始化过了
				// Any missing key falls back to false or 0.
				Utils.setSupportAudioHardDecode(sp.getBoolean("hw_audio", false));
				Utils.setSupportVideoHardDecode(sp.getBoolean("hw_video", false));
				Utils.setFitFrames(sp.getInt("frame", 0));
				Utils.setFitHei(sp.getInt("hei", 0));// 分辨率也同步了
				Utils.setFitWid(sp.getInt("wid", 0));
				nRet = 0;
			}
		}
		// Reached for the cached result, for -2 and for missing preferences. The test path returns
		// early and answers from onPostExecute instead.
		callback.onInit(nRet);
	}

	static class MyInitTask extends AsyncTask<Object, Integer, Object> {

		@Override
		protected void onPostExecute(Object result) {
			// doInBackground always returns an InitResult, so the dialog is dismissed and the
			// callback fires even after a failure, which reports -1.
			if (result != null) {
				InitResult r = (InitResult) result;
				if (pd != null) {
					pd.dismiss();
				}
				r.callback.onInit(r.nRet);
				super.onPostExecute(result);
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			InitResult r = new InitResult();
			r.nRet = -1;
			try {
				// params[0] is the callback that Init passed to execute.
				r.callback = (InitCallBack) params[0];
				boolean bHardVideo = Utils.isSupprotVideoHardDecode();// 是否支持视频硬解码
				boolean bHardAudio = Utils.isSupprotAudioHardDecode();// 是否支持音频硬解码
				int nWid = Utils.getDevWidth();
				int nHei = Utils.getDevHeight();
				// Default rate that is kept when hardware video decoding skips the benchmark. The
				// size then stays the device size.
				int nFrame = 23;
				if (!bHardVideo) { // 不支持视频硬解码时测试软解码能力
					List<String> sampleFiles = new ArrayList<String>();
					List<String> testFiles = new ArrayList<String>();
					// Asset names must look like WIDTHxHEIGHT.ext, for example "1280x720.h264".
					// Any other shape throws in parseInt, which ends the test with -1 and writes
					// nothing.
					String[] listH264Files = mCtx.getAssets().list("h264");
					for (String file : listH264Files) {
						sampleFiles.add(file);
					}
					// 按分辨率(宽x高)从大到小排序
					Collections.sort(sampleFiles, new Comparator() {

						public int compare(Object lhs, Object rhs) {
							String left = (String) lhs;
							String right = (String) rhs;
							String[] le = left.split("\\.")[0].split("x");
							String[] ri = right.split("\\.")[0].split("x");
							int ll = Integer.parseInt(le[0])
									* Integer.parseInt(le[1]);
							int rr = Integer.parseInt(ri[0])
									* Integer.parseInt(ri[1]);
							// Sorts by pixel area, largest first: 1920x1080 (2073600) comes before
							// 1280x720 (921600).
							return rr - ll;
						}
					});
					for (String file : sampleFiles) {
						String[] array = file.split("\\.")[0].split("x");
						int s = Integer.parseInt(array[0])
								* Integer.parseInt(array[1]);
						// Only samples no larger in area than the screen are copied into the files
						// directory, still largest first.
						if (s <= Utils.getDevHeight() * Utils.getDevWidth()) {
							testFiles.add(file);
							Utils.createDexFile(mCtx, file, "h264/" + file);
						}
					}
					boolean bLittle = false;
					// If no sample fits, the smallest one is copied under a name built from the
					// device size, so the parsed size becomes the device's, and bLittle adds 5
					// fps. An empty h264 folder throws at get(-1) and yields -1.
					if (testFiles.size() == 0) {
						// 一个文件也没有，只能取一个最小的
						bLittle = true;
						String file = sampleFiles.get(sampleFiles.size() - 1);
						String strFile = nWid + "x" + nHei + ".h264";
						testFiles.add(strFile);
						Utils.createDexFile(mCtx, strFile, "h264/" + file);
					}
					String fileDir = mCtx.getFilesDir().getAbsolutePath();
					if (!fileDir.endsWith("/")) {
						fileDir = fileDir + "/";
					}
					for (int i = 0; i < testFiles.size(); i++) {
						String[] array = testFiles.get(i).split("\\.")[0].split("x");
						String path = fileDir + testFiles.get(i);
						Utils.Log("path:" + path);
						// Decodes 70 frames. The formula treats tick as milliseconds, so a tick of
						// 3500 gives 70000 / 3500 = 20 fps.
						int tick = LGPlayer._decodeTest(path, 70);
						Utils.Log("tick:" + tick);
						int nPerFrame = 0;
						if (tick > 0) {
							nPerFrame = (70 * 1000) / tick;
						}
						// The last and smallest candidate is always accepted, using 18 fps if no
						// timing came back.
						if (i >= testFiles.size() - 1) {
							if (bLittle) {
								nPerFrame += 5;
							}
							if (nPerFrame <= 0) {
								nPerFrame = 18;
							}
							nFrame = nPerFrame;
							nWid = Integer.parseInt(array[0]);
							nHei = Integer.parseInt(array[1]);
							break;
						} else {
							if (nPerFrame > 0) {
								Utils.Log("decode:" + path + ";" + nPerFrame);
								if (bLittle) {
									nPerFrame += 5;
								}
								// Larger candidates are accepted only above 15 fps. For example,
								// 1920x1080 at 12 fps is skipped and the next smaller size is
								// tried.
								if (nPerFrame > 15) {
									nFrame = nPerFrame;
									nWid = Integer.parseInt(array[0]);
									nHei = Integer.parseInt(array[1]);
									break;
								}
							}
						}
					}
				}
				// Setting "init" to true makes later Init calls reuse these values without testing
				// again.
				mEditor.putBoolean("hw_video", bHardVideo);
				mEditor.putBoolean("hw_audio", bHardAudio);
				mEditor.putInt("wid", nWid);
				mEditor.putInt("hei", nHei);
				mEditor.putInt("frame", nFrame);
				mEditor.putBoolean("init", true);
				// commit writes synchronously, and it runs on the background thread.
				mEditor.commit();
				Utils.setSupportAudioHardDecode(bHardAudio);
				Utils.setSupportVideoHardDecode(bHardVideo);
				Utils.setFitWid(nWid);
				Utils.setFitHei(nHei);
				Utils.setFitFrames(nFrame);
				r.nRet = 0;
			} catch (Exception e) {
				Utils.Log("test err:" + e.toString());
				e.printStackTrace();
			}
			return r;
		}
	}
}
