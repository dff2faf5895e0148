/*
 * Shows a QR code on the TV screen for a phone to scan, then starts video playback from what the
 * phone sends back. onCreate sets up analytics and image loading, builds the handler and layout,
 * and creates a GetUrlFromMobile listener. A background thread then sends a signed "init" request.
 * The reply's url is passed through mHandler to the UI thread, drawn as a QR bitmap, and the text
 * after its first '=' is handed to the listener as a token. When the listener calls getUrlOk with
 * JSON, the activity builds a NetVideoInfo and either starts the player or passes the video to the
 * running player, with isPlaying deciding which. Coming back with REQUEST_BACK_CODE tears down the
 * listener, clears state and fetches a fresh code.
 */
package com.branetec.lgvrtv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.android.FinishListener;
import com.google.zxing.client.android.encode.QRCodeEncoder;
import com.pelvevik.app.VideoPlayerActivity;
import com.pelvevik.lgplayertv.R;
import com.pelvevik.update.UpdateManager;
import com.branetec.lgvrtv.analysis.ReportInfo;
import com.branetec.lgvrtv.analysis.SystemInfo;
import com.branetec.lgvrtv.bean.NetVideoInfo;
import com.branetec.lgvrtv.bean.UserInfo;
import com.branetec.lgvrtv.config.AdapterToEvery;
import com.branetec.lgvrtv.config.ConstVar;
import com.branetec.lgvrtv.config.DebugUtils;
import com.branetec.lgvrtv.config.JsonTool;
import com.branetec.lgvrtv.config.SharePreferenceTool;
import com.branetec.lgvrtv.config.StartVideoUtils;
import com.branetec.lgvrtv.config.Tool;
import com.branetec.lgvrtv.view.GetUrlFromMobile;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QrCodeActivity extends Activity implements GetUrlFromMobile.OnGetUrlMobileListenner {

    private static final String TAG = QrCodeActivity.class.getName();

    /**
     * Message what codes shared between the worker thread in getCodeInfoFromeNet and the switch in
     * handleMessage; each handled case matches one of these values.
     */
    private final int GET_SUCC = 1;
    private final int GET_FAIL = 2;
    private final int FINISH = 3;

    private GetUrlFromMobile getUrlmobile;
    /**
     * Static so other classes can reach the activity through getarcodeInstance; initdata points it
     * at the most recently created instance.
     */
    private static QrCodeActivity qrcodeInstance = null;
    private Handler mHandler;
    /**
     * Stays false until getUrlOk first starts the player. While true, later videos go to the
     * running VideoPlayerActivity instead of a new launch. cleanData and onDestroy set it back to
     * false.
     */
    private boolean isPlaying = false;

    /**
     * onActivityResult reacts only to this request code; results for any other code are logged and
     * ignored.
     */
    public static final int REQUEST_BACK_CODE = 101;

    /* 背景 */
    private ImageView lay_qrbg;
    /**
     * Base size handed to AdapterToEvery.getMinSize; the value it returns becomes the pixel size
     * of the encoded QR bitmap.
     */
    private int codesize = 420;
    /* 二维码 */
    private ImageView img_qrcode;
    /* 按两次退出 */
    private long mExitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        // The handler has to exist before getCodeInfoFromeNet starts its thread, because that
        // thread posts every outcome to mHandler.
        initHandler();
        initView();
        // Creates the phone listener before the request goes out, so it is ready when GET_SUCC
        // delivers the token.
        initdata();
        getCodeInfoFromeNet();
        checkUpdate();

        // Runs after initView has set the content view, so the adapter walks the inflated layout
        // rather than an empty window.
        View vsView = this.getWindow().getDecorView();
        AdapterToEvery.setViewGroupadapter((ViewGroup) vsView);

        // Registering here lets finishAllActivity in onDestroy close this activity together with
        // the others the application tracks.
        MyApplication.getApplication().addActivity(this);
        DebugUtils.debug(TAG, "time8:"+System.currentTimeMillis());
    }

    private void checkUpdate() {
        try {
            // The flag is reset to false on every launch before the check. The update check itself
            // is skipped when there is no network.
            SharePreferenceTool.setPrefBoolean(getApplicationContext(),
                    "verson_is_now", false);
            if (Tool.isNetworkConnected(getApplicationContext())) {
                new UpdateManager(this).UpdateManager_do(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All steps share one try block, so an exception in an early step skips the later ones while
     * onCreate carries on.
     */
    private void init() {
        try {
            DebugUtils.printInfo(TAG, "and_plat=" + ConstVar.AND_PLAT);
            SystemInfo.init(this.getApplicationContext());
            ReportInfo.getInstance().addInfo("tv_run", "1");
            initImageLoader(this);
            // Automatic activity duration tracking is turned off here, which is why onResume and
            // onPause report page sessions by hand.
            MobclickAgent.enableEncrypt(true);
            MobclickAgent.openActivityDurationTrack(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public and static so other classes can call it. The isInited check means only the first call
     * in a process applies a configuration, and later calls do nothing.
     */
    public static void initImageLoader(Context context) {
        try {
            if (!ImageLoader.getInstance().isInited()) {
                // Uses three loader threads, a 2 MB memory cache, MD5-hashed disk cache file names
                // and LIFO ordering, so the most recently requested image loads first.
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                        context)
                        .threadPoolSize(3)
                        .threadPriority(3)
                        .denyCacheImageMultipleSizesInMemory()
                        .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                        .memoryCacheSize(
                                2 * 1024 * 1024)
                        .tasksProcessingOrder(QueueProcessingType.LIFO).build();
                // Initialize ImageLoader with configuration.
                ImageLoader.getInstance().init(config);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initdata() {
        try {
            isPlaying = false;
            qrcodeInstance = this;
            // Destroys any listener still held by GetUrlFromMobile.getUrlManager, so that only the
            // one created next keeps listening.
            if (GetUrlFromMobile.getUrlManager() != null) {
                GetUrlFromMobile.getUrlManager().destroy();
                DebugUtils.debug(TAG, "第一次进入之前有线程未关闭");
            }
            getUrlmobile = new GetUrlFromMobile(this, this);
            UserInfo.clearData();
            ConstVar.init(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The request runs on a new thread because Android forbids network calls on the main thread. A
     * 200 reply posts GET_SUCC with the url and returns. Any other code posts GET_FAIL carrying
     * the server's msg. An empty body or any exception falls through to an empty GET_FAIL.
     */
    private void getCodeInfoFromeNet() {
        try {
            new Thread() {
                @Override
                public void run() {
                    try {
                        String data = getJasonData();
                        // The timestamp is part of the signed parameters, so each request produces
                        // a different signature.
                        String _ts = "" + System.currentTimeMillis();
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("act", "init");
                        params.put("spid", ConstVar.VR_SPID);
                        params.put("plat", ConstVar.AND_PLAT);
                        params.put("_ts", _ts);
                        // The query string and its signature are built from the same map, and the
                        // signature uses ConstVar.MD5Key with "#" as separator. The final URL is
                        // TV_GATE followed by the parameters and "&_sign=" plus the digest.
                        String strParms = Tool.getMapParamsString(params, null);
                        String strMd5 = Tool.getParamsMD5String(params,
                                ConstVar.MD5Key, "#");
                        String tmpUrl = ConstVar.TV_GATE + strParms + "&_sign="
                                + strMd5;
                        Message msg;
                        DebugUtils.debug(TAG, "getCodeInfoFromeNet url :"
                                + tmpUrl);
                        DebugUtils.debug(TAG, "数据data: " + data);
                        // The device JSON from getJasonData is sent as the POST body, while the
                        // signed parameters travel in the URL.
                        InputStream inputStream = Tool
                                .getInputStreamByPost(tmpUrl, data);
                        String dataStr = Tool.InputStreamToString(inputStream);
                        DebugUtils.debug(TAG, "收到数据dataStr: " + dataStr);
                        if (!TextUtils.isEmpty(dataStr)) {
                            JSONObject obj = new JSONObject(dataStr);
                            String code = JsonTool.fromJsonObjGetString(
                                    "code", obj, "");
                            // The code is compared as text, so only a value that reads exactly
                            // "200" counts as success.
                            if ("200".equals(code)) {
                                String str = JsonTool.fromJsonObjGetString(
                                        "data", obj, "");
                                // The data field holds a JSON string that is parsed a second time.
                                // If the field is missing, the default "" makes the JSONObject
                                // constructor throw, and the catch falls through to GET_FAIL.
                                JSONObject datajason = new JSONObject(str);
                                String downurl = JsonTool.fromJsonObjGetString(
                                        "url", datajason, "");
                                msg = new Message();
                                msg.what = GET_SUCC;
                                // downurl may be empty when data has no url field; the handler
                                // then only logs and shows nothing.
                                msg.obj = downurl;
                                mHandler.sendMessage(msg);
                                return;
                            } else {
                                msg = new Message();
                                msg.what = GET_FAIL;
                                msg.obj = Tool.fromJsonObjGetString(
                                        "msg", obj);
                                mHandler.sendMessage(msg);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugUtils.debug(TAG,
                                "getCodeInfoFromeNet Exception e: "
                                        + e.toString());
                    }
                    // Reached only when the body is empty or an exception was thrown. The message
                    // carries no obj, so the handler shows the generic failure text.
                    mHandler.sendEmptyMessage(GET_FAIL);
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Produces a body such as {"devid":"<id>"}. org.json's put drops a null value, so a null imei
     * yields "{}", and any exception leaves the result as "".
     */
    private String getJasonData() {
        String data = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("devid", SystemInfo.imei);
            data = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    private void initView() {
        try {
            setContentView(R.layout.activity_qrcode);
            lay_qrbg = (ImageView) findViewById(R.id.lay_qrbg);
            img_qrcode = (ImageView) findViewById(R.id.image_qrcode);
            // The background goes through setBitmap so it is decoded at its resource density in
            // RGB_565.
            setBitmap(lay_qrbg, R.drawable.code_bg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initHandler() {
        // Created on the UI thread during onCreate, so it is bound to the main looper and all view
        // changes below run there.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case GET_SUCC:
                            String url = (String) msg.obj;
                            if (!TextUtils.isEmpty(url)) {
                                // Makes the code visible again, because onActivityResult hides it
                                // while a new code is fetched.
                                img_qrcode.setVisibility(View.VISIBLE);
                                getQRCodeBitmap(url);
                                // The token is everything after the first '='. For "a?x=1&t=2" it
                                // is "1&t=2". With no '=', indexOf returns -1 and substring(0)
                                // keeps the whole url.
                                int index = url.indexOf("=");
                                String token = url.substring(index + 1,
                                        url.length());
                                DebugUtils.debug(TAG, "url: " + url + " index: "
                                        + index + "token: " + token);
                                // getUrlmobile is null after onActivityResult, so a new listener
                                // is built here on the application context.
                                if (getUrlmobile != null) {
                                    getUrlmobile.setToken(token);
                                } else {
                                    getUrlmobile = new GetUrlFromMobile(
                                            getApplicationContext(),
                                            QrCodeActivity.this);
                                    getUrlmobile.setToken(token);
                                }
                            } else {
                                DebugUtils.debug(TAG, "GET_SUCC 不会执行这个");
                            }
                            break;
                        case GET_FAIL:
                            // A null obj comes from the empty message, and an empty string from a
                            // missing msg field; both show the generic text. Anything else shows
                            // the server's own message.
                            if (msg.obj == null) {
                                Toast.makeText(
                                        QrCodeActivity.this
                                                .getApplicationContext(),
                                        R.string.getcode_fail,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                String fail = (String) msg.obj;
                                if (TextUtils.isEmpty(fail)) {
                                    Toast.makeText(
                                            QrCodeActivity.this
                                                    .getApplicationContext(),
                                            R.string.getcode_fail,
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(
                                            QrCodeActivity.this
                                                    .getApplicationContext(),
                                            fail, Toast.LENGTH_SHORT).show();
                                }
                            }
                            break;
                        case FINISH:
                            finish();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ;
        };
    }

    @Override
    protected void onDestroy() {
        // All steps share one try block: the listener is closed and nulled, playback state and
        // UserInfo are cleared, the app is marked not running, then every registered activity is
        // finished and onTerminate is called.
        super.onDestroy();
        DebugUtils.printInfo(TAG, "QrcodeActivity onDestroy");
        try {
            if (getUrlmobile != null) {
                getUrlmobile.destroy();
                getUrlmobile = null;
                DebugUtils.debug(TAG, "getUrlmobile销毁");
            }
            isPlaying = false;
            UserInfo.clearData();
            if (MyApplication.getApplication() != null) {
                MyApplication.getApplication().setRunning(false);
            }
            MyApplication.getApplication().finishAllActivity();
            MyApplication.getApplication().onTerminate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Launches this activity with a plain intent and adds no flags.
     */
    public static void startSelfActivity(Context context) {
        Intent intent = new Intent(context, QrCodeActivity.class);
        context.startActivity(intent);
    }

    /**
     * The ENCODE intent is never started. It only carries the text, type and format that ZXing's
     * QRCodeEncoder reads. A null bitmap or a WriterException shows an error dialog instead of a
     * code.
     */
    private void getQRCodeBitmap(String msg) {
        try {
            // AdapterToEvery.getMinSize(codesize) sets the bitmap's pixel size.
            int smallerDimension = AdapterToEvery.getMinSize(codesize);

            Intent intent = new Intent("com.google.zxing.client.android.ENCODE");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
            intent.putExtra("ENCODE_DATA", msg);
            intent.putExtra(
                    "ENCODE_FORMAT", BarcodeFormat.QR_CODE.toString());
            try {
                QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(this, intent,
                        smallerDimension, false);
                Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
                if (bitmap == null) {
                    Log.w(TAG, "Could not encode barcode");
                    showErrorMessage(R.string.msg_encode_contents_failed);
                } else {
                    img_qrcode.setImageBitmap(bitmap);
                }
            } catch (WriterException e) {
                Log.w(TAG, "Could not encode barcode", e);
                showErrorMessage(R.string.msg_encode_contents_failed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both the OK button and cancelling use ZXing's FinishListener, which closes this activity, so
     * an encoding failure ends the screen.
     */
    private void showErrorMessage(int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.button_ok, new FinishListener(this));
        builder.setOnCancelListener(new FinishListener(this));
        builder.show();
    }

    @Override
    public void getUrlOk(String data) {
        try {
            DebugUtils.debug(TAG, "getUrlOk data" + data);
            JSONObject obj = new JSONObject(data);
            NetVideoInfo videoInfo = new NetVideoInfo();
            videoInfo.id = JsonTool.fromJsonObjGetString("id", obj, "");
            videoInfo.name = Tool.UTFDecode(JsonTool.fromJsonObjGetString(
                    "name", obj, ""));
            videoInfo.playUrl = Tool.UTFDecode(JsonTool.fromJsonObjGetString(
                    "down_url", obj, ""));
            videoInfo.total_level = JsonTool.fromJsonObjGetInt("total_level",
                    obj, 0);
            videoInfo.is_tvPlay = JsonTool.fromJsonObjGetString("is_tvPlay",
                    obj, "0");
            videoInfo.pt = JsonTool.fromJsonObjGetInt("pt", obj, 0);
            videoInfo.level_vip = JsonTool
                    .fromJsonObjGetInt("level_vip", obj, 0);
            videoInfo.level = JsonTool.fromJsonObjGetString("level", obj, "");
            videoInfo.video_score = JsonTool.fromJsonObjGetString("video_score",
                    obj, "");
            // stime goes into static UserInfo rather than the video object, so it stays available
            // until UserInfo.clearData runs.
            UserInfo.stime = JsonTool.fromJsonObjGetLong("stime", obj, 0L);
            int curLevelIndex = JsonTool.fromJsonObjGetInt("curLevelIndex", obj, 0);
            videoInfo.setCurLevel(curLevelIndex);

            DebugUtils.debug(TAG, "videoInfo.id: " + videoInfo.id);
            DebugUtils.debug(TAG, "videoInfo.name: " + videoInfo.name);
            DebugUtils.debug(TAG, "videoInfo.playUrl: " + videoInfo.playUrl);
            DebugUtils.debug(TAG,
                    "videoInfo.total_level: " + videoInfo.total_level);
            DebugUtils
                    .debug(TAG, "videoInfo.is_tvPlay: " + videoInfo.is_tvPlay);
            DebugUtils.debug(TAG, "videoInfo.pt: " + videoInfo.pt);
            DebugUtils
                    .debug(TAG, "videoInfo.level_vip: " + videoInfo.level_vip);
            DebugUtils.debug(TAG, "videoInfo.level: " + videoInfo.level);
            DebugUtils.debug(TAG,
                    "videoInfo.video_score: " + videoInfo.video_score);
            DebugUtils.debug(TAG, "videoInfo.stime: " + UserInfo.stime);
            DebugUtils.debug(TAG, "videoInfo.curLevelIndex: " + curLevelIndex);

            // The player takes a list plus a start index, so the single video is wrapped in a
            // one-item list with index 0.
            List<NetVideoInfo> list = new ArrayList<NetVideoInfo>();
            list.add(videoInfo);
            DebugUtils.debug(TAG, "isPlaying: " + isPlaying);
            // The first video launches the player and sets isPlaying. Later ones go to the running
            // player through startNewPlay. If no player instance exists at that point, the video
            // is dropped and no play report is added.
            if (!isPlaying) {
                isPlaying = true;
                StartVideoUtils.startPlayActivity_Net(QrCodeActivity.this,
                        videoInfo, 0, list);
                ReportInfo.getInstance().addInfo("play", videoInfo.id);
            } else {
                if (VideoPlayerActivity.getvideoPlayInstance() != null) {
                    VideoPlayerActivity.getvideoPlayInstance().startNewPlay(
                            videoInfo, 0, list);
                    DebugUtils.debug(TAG, "启动新的视频播放");
                    ReportInfo.getInstance().addInfo("play", videoInfo.id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the instance set by initdata, or null before any instance has run onCreate.
     */
    public static QrCodeActivity getarcodeInstance() {
        return qrcodeInstance;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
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
        } else {
            // Keys other than back get the default handling.
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * resultCode is ignored. The listener is destroyed and nulled so that GET_SUCC builds a fresh
     * one with the new token. State is cleared and the old code hidden before a new one is
     * requested.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugUtils.debug(TAG, "onActivityResult requestCode" + requestCode
                + " resultCode: " + resultCode);
        switch (requestCode) {
            case QrCodeActivity.REQUEST_BACK_CODE: {
                try {
                    if (getUrlmobile != null) {
                        getUrlmobile.destroy();
                        getUrlmobile = null;
                    }
                    cleanData();
                    img_qrcode.setVisibility(View.INVISIBLE);
                    getCodeInfoFromeNet();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Repeats the resets from initdata without creating a listener; onActivityResult leaves that
     * to the next GET_SUCC.
     */
    private void cleanData() {
        try {
            isPlaying = false;
            UserInfo.clearData();
            ConstVar.init(getApplicationContext());
            DebugUtils.debug(TAG, "从播放界面回到二维码界面清除数据");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the decoded background, which setBitmap also shows in lay_qrbg.
     */
    private Bitmap bitmap = null;

    /**
     * RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha. Opening the raw resource fills
     * value.density with the density of the folder the image comes from. Setting inTargetDensity
     * to that same value makes decodeResource skip scaling, so the image keeps its stored pixel
     * size on any screen.
     */
    private void setBitmap(ImageView imageView, int res_id) {
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = false;
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            TypedValue value = new TypedValue();
            getResources().openRawResource(res_id, value).close();
            opt.inTargetDensity = value.density;
            bitmap = BitmapFactory.decodeResource(getResources(), res_id, opt);
            imageView.setImageBitmap(bitmap);
            DebugUtils.printInfo(TAG, "btimap=" + bitmap.getWidth() + "*"
                    + bitmap.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume(); // Always call the superclass method first
        // Manual session reporting, needed because init turned off automatic activity tracking.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause(); // Always call the superclass method first
        MobclickAgent.onPause(this);
    }
}
