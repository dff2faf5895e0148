/*
 * Checks a version endpoint, compares the server's version with the running one, and guides the
 * user through downloading, verifying and installing a newer APK. UpdateManager_do starts a
 * background check plus a 60-second watchdog thread. The check parses a space-separated reply,
 * stores some values in preferences, and posts handler messages so that every dialog is built on
 * the handler's thread. The download thread resumes into external storage when a directory can be
 * made and has room, and otherwise writes into app-private storage. A matching MD5 then leads to
 * DOWN_OVER and the package installer. Fields such as progress, interceptFlag, force_update and
 * saveFileName are written by worker threads and read by the handler.
 */
package com.pelvevik.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.widget.Toast;

import com.pelvevik.lgplayertv.R;
import com.branetec.lgvrtv.config.ConstVar;
import com.branetec.lgvrtv.config.DebugUtils;
import com.branetec.lgvrtv.config.SharePreferenceTool;
import com.branetec.lgvrtv.config.Tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class UpdateManager {
    //save utils file
	FileManager manager;
    //save utils file
    public static File m_file;
    
	private static final String TAG = UpdateManager.class.getName();    
    private Thread downLoadThread;
    private String saveFileName = "";
    //server version
    private String server_version;
    /**
     * Second token of the server reply. If it is above the running version, checkIsForbiddenUpdate
     * makes the update forced.
     */
    private String low_version;// 强制升级的最低版本
    private String VER_CHECK = "";
    private String updateMsg = "";
    public String apkUrl = "";// 下载地址
    public String apkMD5 = "";
    /**
     * The cancel button sets this. Both download loops test it after each chunk, and when it is
     * set they skip verification and DOWN_OVER.
     */
    public boolean interceptFlag = false;
    private ProgressDialog downloadDialog; 
    private Dialog noticeDialog;
    private Context m_Context;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the constructor
     * must run on a thread that has one. Messages from the worker threads are then handled there.
     */
    private Handler mHandler; 
    /**
     * Bytes present in the external file so far, including any resumed prefix.
     */
    private int down_size;
    /**
     * Size in bytes taken from the fourth token of the reply. Only the notice dialog text uses it.
     */
    private int apk_size;
    /**
     * Percentage from 0 to 100, because the progress dialog's max is 100.
     */
    private int progress;
    
    public boolean file_useable;
    // msg types
    private static final int DOWN_UPDATE = 1; 
    private static final int DOWN_OVER = 2; 
    private static final int CLOSE_APP = 50; 
    private static final int CONFIRM_UPDATE = 70; 
    private static final int SDCARD_CANNOT_USE = 3; 
    private static final int SDCARD_SHEARED = 4;
    private static final int CREATE_FILE_FAILED = 5;
    private static final int SDCARD_NOENOUGH = 6;
    
    private static final int MD5_EXCEPTION = 7;
    private static final int CHECK_UPDATE_FAIL = 201;
    private static final int CHECK_UPDATE_LATEST = 202;
    /**
     * When true, cancelling or declining the update ends the process, and a finished download also
     * exits after launching the installer.
     */
    private boolean force_update = false;// 是否强制更新    
    /**
     * Seconds left on the watchdog started by checkApkUpdate.
     */
    private  int releaseTime = 0;
    /**
     * Lets the server reply be handled at most once. The watchdog sets it when its time runs out,
     * so a reply that arrives later is ignored.
     */
    private  boolean no_deal_checkupdate = false;
    /**
     * Set by checkUpdate as soon as getInfo returns, which stops the watchdog loop on its next
     * pass.
     */
    private  boolean break_update_timer = false;
    /**
     * When true, showNoticeDialog skips the notice and goes straight to the download dialog.
     */
    private  boolean show_update_tip = false;
    private String res_md5 = "";
    /**
     * Counts MD5 verifications. After the first failure a retry is offered; after any later
     * failure the only choice is to exit.
     */
    private int md5_check_time = 0;
    /**
     * Decides whether "check failed" and "already latest" toasts appear; an update found is shown
     * either way.
     */
    private boolean showToast = false;  

    public UpdateManager(Context context) {
    	DebugUtils.debug(TAG, "show_update_tip2222 = " + show_update_tip);
    	m_Context = context;
    	mHandler = new Handler(){
    		public void handleMessage(Message msg) {
    			switch (msg.what) {
    			case DOWN_UPDATE:
    				downloadDialog.setProgress(progress);
                    break;
    			case DOWN_OVER:
                    if (downloadDialog != null) {
                    	downloadDialog.dismiss();
                    	downloadDialog = null;
                    }
                    // The installer is started before the exit, so a forced update launches it and
                    // then ends this process.
                    installApk();    
                    if (force_update) {
                    	exitApplication();
                    }
                    break;
    			// Reached only when a forced update is postponed. The confirm button exits and the
    			// other button starts the download, so the user can only quit or update.
    			case CONFIRM_UPDATE:
    				AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
    				builder.setCancelable(false);                
    				builder.setTitle(R.string.update_dlg_title);
    				builder.setMessage(R.string.update_dlg_msg);
    				builder.setPositiveButton(R.string.dlg_confirm, new DialogInterface.OnClickListener() {                    
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						dialog.dismiss();
    						exitApplication();
    					}
                    });
    				builder.setNegativeButton(R.string.update_now, new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						dialog.dismiss();                   
    						showDownloadDialog();
    					}
                    });
    				Dialog tmpDialog = builder.create();
    				tmpDialog.setCanceledOnTouchOutside(false);
    				tmpDialog.show();
    				break;
        			case MD5_EXCEPTION:
        				String tip = (String)msg.obj;
        				createExceptionTip(tip);        				    		
                	    break;
                	
        			case CHECK_UPDATE_FAIL:
        				Toast.makeText(m_Context, R.string.myinfo_update_tips0, Toast.LENGTH_SHORT).show();
        				break;
            		case CHECK_UPDATE_LATEST:
            			Toast.makeText(m_Context, R.string.myinfo_update_tips1, Toast.LENGTH_SHORT).show();
            			break;
        			case 100:
        				createUpdateDialog();
        				break;
        			case 101:
        				checkUpdateInfo();
        				break;
        			default:
        				break;
    			}
            }
    	};
    }
    /**
     * Fetches the reply with 30-second connect and read timeouts. The time parameter makes every
     * request URL unique. Any exception, including a failed connection, yields null.
     */
    public String getInfo() {
		String strResult = null;
		try {
			HttpParams params = new BasicHttpParams();    		
			HttpConnectionParams.setConnectionTimeout(params, 30*1000);
			HttpConnectionParams.setSoTimeout(params, 30*1000); 
			HttpGet httpRequest = new HttpGet(ConstVar.GAME_VER_CHECK+"&time="+System.currentTimeMillis()+"&sp="+ConstVar.VR_SPID);
			HttpClient client = new DefaultHttpClient(params);
			HttpResponse response = client.execute(httpRequest);
			// On a non-200 status the request is aborted before the body is read.
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {// ERROR
				httpRequest.abort();
			}
			strResult = Tool.InputStreamToString(response.getEntity().getContent());
		} catch (Exception e) {
			DebugUtils.debug(TAG, "UpdateManager err:" +e.toString());
			strResult = null;
		}
		return strResult;
	}   
    /**
     * 检测软件更新
     */
    private void checkUpdate() {
    	// Expected reply tokens: [0] server version, [1] minimum version, [2] APK URL, [3] size in
    	// bytes, [4] MD5, which is also appended to updateMsg. Example: running "1.0", server
    	// "1.2", minimum "1.1" gives 1.0 < 1.2, so an update is needed; then 1.1 > 1.0, so
    	// force_update becomes true.
    	try {
    		DebugUtils.debug(TAG, "startCheckUpdate1111");
    		String versionInfo =getInfo();
        	DebugUtils.debug(TAG, "startCheckUpdate222  no_deal_checkupdate = " + no_deal_checkupdate);
        	// Set whether or not the fetch succeeded, so the watchdog stops in both cases.
        	break_update_timer = true;
        	// If the watchdog has already timed out, the reply is dropped without any toast.
        	if (!no_deal_checkupdate) {
        		no_deal_checkupdate = true;
        		if (null != versionInfo) {   
            		DebugUtils.debug(TAG, "getupdateinfo = " + versionInfo);
            		String[] info = versionInfo.split(" ");
            		if(info.length>1) {
            			info[0] = info[0].trim();
            			info[1] = info[1].trim();  
            			server_version = info[0];
            			res_md5 = info[4];
            			DebugUtils.debug(TAG, "server_version = " + server_version);
            			low_version = info[1];
            			// A zero in either version field ends the check silently. A non-numeric
            			// field makes Float.valueOf throw, and the catch below handles it.
            			if ((Float.compare(Float.valueOf(server_version), 0) == 0) || (Float.compare(Float.valueOf(low_version), 0) == 0)) {
            				return;
            			}
            			// These preferences are written before the comparison, so they are stored
            			// even when no update is needed.
            			SharePreferenceTool.setPrefString(m_Context, "server_version", server_version);
            			SharePreferenceTool.setPrefBoolean(m_Context, "verson_is_now", true);
            			SharePreferenceTool.setPrefString(m_Context, "download_url", info[2]);
            			// The comparison is numeric on floats, not on version segments. "1.9"
            			// against "1.10" compares 1.9 with 1.1, so 1.9 counts as newer.
            			if ((null != info[0]) 
            					&& (Float.compare(Float.valueOf(ConstVar.GAME_VERSION), Float.valueOf(server_version)) >= 0)) { // 当前版本不低于服务器版本                
                			DebugUtils.debug(TAG, "checkUpdate() 不需要更新");
                			if (showToast) {
                				mHandler.sendEmptyMessage(CHECK_UPDATE_LATEST);                				
                			}
                		} else {                			
                			DebugUtils.debug(TAG, "checkUpdate() 需要更新");
                			force_update = checkIsForbiddenUpdate();                			
                			// The file name carries the server version, so a partial file is
                			// resumed only for that same version.
                			saveFileName = ConstVar.GAME_SAVEFILE_NAME + "_" + server_version + ".apk";
							updateMsg = m_Context.getString(R.string.check_update_intro)	+ info[4];
                			DebugUtils.debug(TAG, "checkUpdate() saveFileName="	+ saveFileName);
                			if (null != info[2]) {
                				apkUrl = info[2];
                				DebugUtils.debug(TAG, "checkUpdate() apkUrl="+ apkUrl);
                			} else {
                				return;
                			}
                			// A non-integer size makes Integer.valueOf throw, which ends the check
                			// in the catch before any dialog.
                			apk_size = Integer.valueOf(info[3]);
                			mHandler.sendEmptyMessage(101);
                		}
            		} else {
            			if (showToast) {
            				mHandler.sendEmptyMessage(CHECK_UPDATE_FAIL);
            			}   				
            		}
            	} else {
            		DebugUtils.debug(TAG, "check fail info is null");
            		if (showToast) {
            			mHandler.sendEmptyMessage(CHECK_UPDATE_FAIL);
            		}
            	}
        	}
    	} catch(Exception e) {
    		e.printStackTrace();
    		DebugUtils.debug(TAG, "Exception err = " + e.toString());
    	}               
    }
    /**
     * Returns true only when the minimum version is numerically above the running version. A parse
     * failure returns false, which leaves the update optional.
     */
    private boolean checkIsForbiddenUpdate() {
    	boolean forbidden = false;
    	try {
    		if (Float.valueOf(low_version) > Float.valueOf(ConstVar.GAME_VERSION)) {
    			forbidden = true;
    		}
    	} catch (Exception e) {
    	}
    	return forbidden;
    }
    
    /**
     * Starts the check thread and then a watchdog that counts down once a second from 60. The
     * watchdog leaves early when checkUpdate sets either flag. Otherwise, at zero it sets
     * no_deal_checkupdate so that a late reply is ignored.
     */
    private void checkApkUpdate() {
    	new Thread() {
    		public void run() {
    			checkUpdate();
    		}
    	}.start();
    	releaseTime = 60;
    	no_deal_checkupdate = false;    	
    	break_update_timer = false;
    	new Thread() {
			public void run() {
				while (releaseTime > 0) {
					if (no_deal_checkupdate) {
						break;
					}
					releaseTime--;
					DebugUtils.debug(TAG, "releaseTime = " + releaseTime);
					if (break_update_timer) {
						break;
					}
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Set on every exit from the loop. After a normal check this has no effect,
				// because checkUpdate has already set it.
				no_deal_checkupdate = true;
				DebugUtils.debug(TAG, "releaseTime111 = " + releaseTime);
				if (releaseTime <= 0) {
					DebugUtils.debug(TAG, "releaseTime222 = " + releaseTime);
				}
			}
		}.start() ;
    }
    
    /**
     * Public entry point. Clears any earlier forced state and records whether outcome toasts
     * should be shown, then starts the asynchronous check.
     */
    public void UpdateManager_do(boolean showToast) {
    	DebugUtils.debug(TAG, "UpdateManager_do");
    	force_update = false;
    	VER_CHECK = ConstVar.GAME_VER_CHECK + "&time=" + System.currentTimeMillis();
    	this.showToast = showToast;
    	checkApkUpdate();
    }
    /**
     * Bypasses the notice dialog and starts downloading at once.
     */
    public void createUpdateDialog() {
    
    	showDownloadDialog();
    }
    
    public void checkUpdateInfo() {
		showNoticeDialog();
	}
    
    private int getNetWorkType() {
		return Tool.getNetWorkType(m_Context);
    }
    
    /**
     * 显示软件更新对话框
     */
    private void showNoticeDialog() {    	
    	try {
    		DebugUtils.debug(TAG, "show_update_tip1111 = " + show_update_tip);
    		// The network type code from Tool picks the tip text. For codes 1 to 3 it includes the
    		// size; code 0 and any other code keep the generic network tip.
    		if (!show_update_tip) {
    			DebugUtils.debug(TAG, "showNoticeDialog  111");   
    			int type = getNetWorkType();
    			String tip = m_Context.getString(R.string.update_network_tips);
    			// Uses decimal megabytes. For example, apk_size 23456789 gives 23.456789,
    			// formatted as "23.46".
    			float size = apk_size/1000000f;
    			String size_tip = new DecimalFormat("#0.00").format(size);
    			switch(type) {
    			case 0:
    				break;
    			case 1:
    				tip = m_Context.getString(R.string.update_tips1) + size_tip + m_Context.getString(R.string.update_tips2);
    				break;
    			case 2:
    				tip = m_Context.getString(R.string.update_tips3) + size_tip + m_Context.getString(R.string.update_tips2);
    				break;
    			case 3:
    				tip = m_Context.getString(R.string.update_tips6) + size_tip + m_Context.getString(R.string.update_tips2);
    				break;
    			default:
    				break;
    			}
    			
    			AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
    			builder.setCancelable(false); 
    			builder.setTitle(R.string.update_dlg_title);
    			builder.setMessage(tip);    	
    			// 更新
    			builder.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.dismiss();
    					// 显示下载对话框
    					showDownloadDialog();
    				}
    			});
    			// 稍后更新
    			builder.setNegativeButton(R.string.update_late, new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.dismiss();
    					// Postponing is allowed only for an optional update. For a forced one, the
    					// handler shows the confirm dialog, which offers only exit or update.
    					if(force_update) {
    						cofirmUpdate();
    					}
    				}
    			});        
    			DebugUtils.debug(TAG, "showNoticeDialog  222");
    			noticeDialog = builder.create();
    			noticeDialog.setCanceledOnTouchOutside(false);
    			noticeDialog.show();
    			DebugUtils.debug(TAG, "showNoticeDialog");
    		} else {
    			showDownloadDialog();
    		}
    		DebugUtils.debug(TAG, "showNoticeDialog");   
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    }
    
    public void showDownload() {
    	showDownloadDialog();
    }
    
    private void cofirmUpdate() {
		// Goes through the handler so that the dialog is created on the handler's thread.
		mHandler.sendEmptyMessage(CONFIRM_UPDATE);
    }
 
    private void closeApplication() {
    	mHandler.sendEmptyMessage(CLOSE_APP);    	 
    }
    
    /**
     * System.exit ends the whole process, so nothing queued after this call runs.
     */
    private void exitApplication() {
    	try {
    		System.exit(0);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}    	
    }
    /**
     * 显示下载进度对话框
     */
    private void showDownloadDialog() {
        // 创建下载进度对话框
    	downloadDialog = new ProgressDialog(m_Context); 
    	// The dialog is shown before downloadApk starts the worker thread, because the DOWN_UPDATE
    	// handling writes progress into it.
    	downloadDialog.setTitle(R.string.update_dlg_title);
    	downloadDialog.setMax(100);
    	downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    	downloadDialog.setCancelable(true);
    	// Cancel stops the worker loop after its current chunk. For a forced update it also ends
    	// the process.
    	downloadDialog.setButton(m_Context.getString(R.string.dlg_cancel), new DialogInterface.OnClickListener()   {  
    		public void onClick(DialogInterface arg0, int arg1) {
    			downloadDialog.dismiss();  
    			interceptFlag = true;
    			if (force_update) {
    				exitApplication();
    			}
    		} 
    	});
    	downloadDialog.setCanceledOnTouchOutside(false);
    	downloadDialog.show();   
    	downloadApk();
    }
    
    /**
     * Returns true only when the external directory exists or was created. The other storage
     * states are reported to the handler, and the caller then falls back to private storage.
     */
    private boolean makeHallPath() {
        manager = new FileManager();
        int made = manager.makeHallPath();
        switch (made) {
        case FileManager.SD_SUCCESS:
        	return true;
        	
        case FileManager.SD_SHARE:
        	mHandler.sendEmptyMessage(SDCARD_SHEARED);  
        	break;
        case FileManager.SDCANNOT_USE:
        	mHandler.sendEmptyMessage(SDCARD_CANNOT_USE);  
        	break;
    	case FileManager.SD_FAILED:
        	mHandler.sendEmptyMessage(CREATE_FILE_FAILED);  
    		break;
        }
        
        return false;	
    }
    
    private void downloadApkToSDCard() {
        URL url;
        HttpURLConnection conn = null;
        try {           
        	// check length first
        	File ApkFile = new File(m_file, saveFileName);
        	// A separate GET learns the full length. If that call fails it returns 0, no download
        	// happens here, and the existing file goes straight to MD5 verification.
        	int size = getApkFileSize();
        	int saveFileLength = (int)ApkFile.length();
        	// A file that is already full length is not fetched again; it is only verified.
        	if (saveFileLength < size) {
        		url = new URL(apkUrl); 
        		conn = (HttpURLConnection) url.openConnection();
        		conn.setDoInput(true);
        		conn.setRequestMethod("GET");
        		conn.setUseCaches(false);
        		// Identity encoding keeps the reported content length equal to the bytes written
        		// to the file.
        		conn.setRequestProperty("Accept-Encoding", "identity");
        		// Requests only the missing tail. With size 1000 and 400 bytes saved, this sends
        		// "bytes=400-999", and the server's content length is then 600.
        		conn.setRequestProperty("Range", "bytes=" + saveFileLength + "-" + (size - 1));
        		conn.setConnectTimeout(10000);
        		conn.setReadTimeout(5000);
        		conn.connect(); 
        		int length = conn.getContentLength(); 
        		if (-1 != length) { 
        			InputStream is = conn.getInputStream();  
        			// Mode "rwd" writes file content synchronously, so the bytes already saved
        			// remain for the next resume after an interruption.
        			RandomAccessFile fos = new RandomAccessFile(ApkFile, "rwd");
        			fos.seek(saveFileLength);
        			int count = saveFileLength; 
        			byte buf[] = new byte[8192]; 
        			interceptFlag = false; 
        			do{ 
        				int numread = is.read(buf); 
        				if(numread >= 0) {
        					count += numread; 
        					down_size = count;// 进度值 
        					// Progress covers the whole file, not only this request. With 400
        					// bytes resumed, 300 read and a length of 600, this gives 700 / 1000 *
        					// 100 = 70.
        					progress = (int)(((float)count / (length + saveFileLength)) * 100); 
        					// 更新进度
        					mHandler.sendEmptyMessage(DOWN_UPDATE); 
        					fos.write(buf, 0, numread); 
        				} else {
        					break; 
        				}
        			} while (!interceptFlag); 
        			fos.close(); 
        			is.close(); 
        			
        		} 
        		
        	}        	        	
        	// 完成
            if (!interceptFlag) {
            	if (checkResPackage()) {
            		mHandler.sendEmptyMessage(DOWN_OVER); 
            		DebugUtils.debug(TAG, "updatemanager md5码是一样的");
            	} else {
            		DebugUtils.debug(TAG, "updatemanager md5码不一样");
            		String exceptionTip = "";
            		 // checkResPackage has already incremented the counter, so a first failure
            		 // sees 1 and gets the retry text.
            		 if (md5_check_time <= 1) {
            			 exceptionTip = m_Context.getString(R.string.update_tips4);
             		} else {
             			exceptionTip = m_Context.getString(R.string.update_tips5);
             		}             				
                	Message msg = new Message();
                	msg.what = MD5_EXCEPTION;
                	msg.obj = exceptionTip;
                	mHandler.sendMessage(msg);        		        		
            	}
            }        	        	
        } catch (Exception e) {
        	DebugUtils.debug(TAG, "Exception e :" + e.toString());
        	
		} finally {
			if (null != conn) {
				conn.disconnect();
				conn = null;
			}											
		}
    }
    
    /**
     * Hashes manager.PATH + saveFileName and compares it with the server MD5, ignoring case and
     * surrounding spaces. Any exception counts as a mismatch.
     */
    private boolean checkResPackage() {
    	boolean res = false;
    	try {
    		// Incremented before hashing, so an attempt that throws still counts toward the retry
    		// limit.
    		md5_check_time++;
    	 	String file_md5 = MD5.getFileMD5(manager.PATH + saveFileName);
    	 	DebugUtils.debug(TAG, "updatemanager  file_md5 = " + file_md5 + "  server_md5 = " + res_md5);
    	 	if (file_md5.trim().equalsIgnoreCase(res_md5.trim())) {
    	 		res = true;
    	 	}
    	 	DebugUtils.debug(TAG, "res = " + res);
    	} catch (Exception e) {
    		res = false;
    	}
    	return res;
    }
    
    /**
     * After a first failure, confirm deletes the file and downloads again from zero, while cancel
     * deletes it and exits. After later failures only confirm is offered, and it deletes the file
     * and exits. The delete is needed because a full-length file would otherwise skip the download
     * and fail verification again.
     */
    private void createExceptionTip(String  tip) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
    	builder.setCancelable(false);                
    	builder.setTitle(R.string.update_dlg_title);
    	builder.setMessage(tip);  
				
    	builder.setPositiveButton(R.string.dlg_confirm, new DialogInterface.OnClickListener() {                    
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.dismiss();
    			if (md5_check_time <= 1) {
    				File file = new File(manager.PATH + saveFileName);
        			if (file.exists()) {
        				file.delete();
        			}
    				downloadApk();
     			} else if (md5_check_time > 1) {
     				File file = new File(manager.PATH + saveFileName);
        			if (file.exists()) {
        				file.delete();
        			}
     				exitApplication();
     			}
     			
    		}
    	});
    	if (md5_check_time <= 1) {
         	builder.setNegativeButton(R.string.dlg_cancel, new DialogInterface.OnClickListener() {
         		@Override
            	public void onClick(DialogInterface dialog, int which) {
         			File file = new File(manager.PATH + saveFileName);
         			if (file.exists()) {
         				file.delete();
         			}
         			exitApplication();
            	}
            });
     	}  
    	Dialog tmpDialog = builder.create();
    	tmpDialog.setCanceledOnTouchOutside(false);
    	tmpDialog.show();
		
    }
    
    /**
     * Opens a full GET only to read Content-Length. Returns 0 on a non-200 status or an error, and
     * -1 when the server sends no length.
     */
    private int getApkFileSize() {
    	HttpURLConnection conn = null;
    	int length = 0;
		try {
			conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			conn.setConnectTimeout(3000);
			conn.setRequestProperty("Accept-Encoding", "identity");
			conn.setRequestMethod("GET");		
			if(HttpURLConnection.HTTP_OK == conn.getResponseCode()){
				length = conn.getContentLength();
			}
		} catch (Exception e) {
			length = 0;
	    } finally {
	    	if (null != conn) {
				conn.disconnect();
				conn = null;
			} 
	    }	 
		return length;
    }  
    
    /**
     * Writes to the app's private files directory, always starting from zero with no resume. The
     * mode makes the file readable by other apps, such as the installer. This path signals
     * DOWN_OVER without an MD5 check and ignores all exceptions.
     */
    private void downloadApkToMyDir() {
    	try {   
    		FileOutputStream outStream = m_Context.openFileOutput(saveFileName, Context.MODE_WORLD_READABLE); 
    		URL url = new URL(apkUrl);    		
    		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    		conn.setDoInput(true);  
    		conn.setDoOutput(true);   
    		conn.setUseCaches(false);  
    		conn.setRequestProperty("Accept-Encoding", "identity");
    		conn.setConnectTimeout(10000);
    		conn.setReadTimeout(5000);  
    		conn.connect(); 
    		int length = conn.getContentLength(); 
    		if (-1 != length) { 
    			InputStream is = conn.getInputStream();
    			int count = 0; 
    			byte buf[] = new byte[2048]; 
    			interceptFlag = false; 
    			do{ 
    				int numread = is.read(buf); 
    				if(numread < 0){ 
    					break; 
    				} 
    				count += numread; 
    				// 更新进度 
    				progress = (int)(((float)count / length) * 100); 
    				
    				mHandler.sendEmptyMessage(DOWN_UPDATE); 
    				outStream.write(buf, 0, numread); 
    				
    			} while (!interceptFlag); 
    			outStream.close(); 
    			is.close(); 
    		} 
    		
            if (!interceptFlag) 
            	mHandler.sendEmptyMessage(DOWN_OVER); 
    	} catch (Exception e) 
    	{ 
    		
    	}
    }
    
    
    /**
     * 下载apk
     */
	public void downloadApk(){
    	// Each call starts a new worker thread that runs mdownApkRunnable.
    	downLoadThread = new Thread(mdownApkRunnable);
        downLoadThread.start();
    }
    
	/**
	 * Chooses the download target: external storage when the directory is usable and has enough
	 * room, and private storage otherwise.
	 */
	private Runnable mdownApkRunnable = new Runnable() {  
		public void run() {   
			
			// 1 targets file path
			file_useable = makeHallPath();	
			if (file_useable) {
				m_file = manager.getFile();
				// 1.1 sdcard remain size
				if (manager.getAvaliableSpaceOfSDCard() < getApkFileSize())	{
					// 1.2 remain size not enough
					mHandler.sendEmptyMessage(SDCARD_NOENOUGH);
					downloadApkToMyDir();
				} else {
					// check file exist
					downloadApkToSDCard();
				}
				
			} else {
				// 1.3 create file failed
				downloadApkToMyDir();
			}			
		}
	};
	
	/**
     * 安装APK文件
     */
	private void installApk(){
		// file_useable, set by the download runnable, chooses which directory to install from. On
		// the external path, a missing file returns without launching anything.
		if (file_useable) {
			File apkfile = new File(m_file, saveFileName);
			if (!apkfile.exists()) {
				return;
			}
			
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// A file URI with the package-archive MIME type opens the system installer.
			// FLAG_ACTIVITY_NEW_TASK allows starting it from a context that is not an Activity.
			intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),"application/vnd.android.package-archive");
			m_Context.startActivity(intent);   
			
		} else {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW); 
			intent.setDataAndType(Uri.parse("file://" + m_Context.getFilesDir().getAbsolutePath() + "/" + saveFileName), "application/vnd.android.package-archive");
			m_Context.startActivity(intent);     	
		}
		if (force_update) {
			closeApplication();
		}		
	}
	
	/**
	 * Inner class that resolves and creates the external download directory and reports the
	 * storage state as the integer codes below.
	 */
	public class FileManager {
        public static final int SDCAN_USE = 0x00000001;
        public static final int SD_SHARE = 0x00000002;
        public static final int SDCANNOT_USE = 0x00000003;
        public static final int SD_SUCCESS = 0x0000000A;
        public static final int SD_FAILED = 0x00000014;
        /**
         * Starts as "/VrClient/" relative. makeHallPath prefixes the external storage root, and
         * the result ends with a separator, so PATH + saveFileName is a full file path.
         */
        public String PATH =  File.separator + "VrClient"+File.separator;
        public File m_File;

        public FileManager() {
            
        }
        
        /**
         * Only a mounted card leads to directory creation and SD_SUCCESS or SD_FAILED. Shared and
         * other states are returned unchanged.
         */
        public int makeHallPath() {
            int sdcardState = isSDCardMounted();
            if (FileManager.SDCAN_USE == sdcardState) {
                PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + PATH;
                m_File = new File(PATH);
                if (!m_File.exists()) {
                    if (m_File.mkdirs()) {
                    	sdcardState = FileManager.SD_SUCCESS;      
                    } else {
                    	sdcardState = FileManager.SD_FAILED;
                    }
                    
                } else {
                	sdcardState = FileManager.SD_SUCCESS;
                }               
    		}
            return sdcardState;
        }

        public File getFile() {
        	return m_File;
        }
 
        public long getAvaliableSpaceOfSDCard() {
    		File path = Environment.getExternalStorageDirectory();
    		StatFs stat = new StatFs(path.getPath());
    		long blockSize = stat.getBlockSize();
    		long availableBlocks = stat.getAvailableBlocks();
    		// Free bytes are block size times available blocks, computed in long. For example,
    		// 4096 × 250000 = 1,024,000,000.
    		return blockSize * availableBlocks;
        }
        
        /**
         * Maps the storage state string to a code: mounted gives SDCAN_USE, shared gives SD_SHARE,
         * and anything else gives SDCANNOT_USE.
         */
        public int isSDCardMounted() {
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                return SDCAN_USE;
            } else if (state.equals(Environment.MEDIA_SHARED)) {
                return SD_SHARE;
            } else {
                return SDCANNOT_USE;
            }
        }
        
        public File getDataDir() {
            return Environment.getDataDirectory();
        }
    }
}
