/*
 * Runs a single interstitial ad inside a dialog that cannot be cancelled and that shows a
 * five-second countdown in its title. loadBaiduAd creates the ad object on first use, attaches a
 * listener and starts a load. The listener records whether the load succeeded, retries when a load
 * fails, and shows the ad only while canShowAd is set and the context is an Activity.
 * showDownloadAdDialog inflates the dialog, sets canShowAd, and either shows an ad that is already
 * loaded or starts a new load. hideAdDialog clears the flag, destroys the ad and closes the
 * dialog, so later calls begin with a fresh ad object.
 */
package com.baidu.mobads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvevik.lgplayertv.R;
import com.branetec.lgvrtv.config.DebugUtils;
import com.branetec.lgvrtv.config.Tool;

/**
 * 
 * @ClassName: InterstitialAdUtil
 * @Description: 插屏广告封装
 */
public class InterstitialAdUtil {
    private static final String TAG = InterstitialAdUtil.class.getName();

    /**
     * Created eagerly, so every getInstance caller shares the same ad object, flags and dialog.
     */
    private static final InterstitialAdUtil instance = new InterstitialAdUtil();

    /**
     * adLay is the container inside the dialog where the ad is placed. It stays null until
     * showDownloadAdDialog inflates the layout.
     */
    private AlertDialog adDialog;
    private RelativeLayout adLay;
    private View dialogView;

    private InterstitialAd interAd; // 插屏广告
    /**
     * Set while the dialog is open, so a load that finishes late still shows its ad in the dialog.
     * hideAdDialog clears it.
     */
    private boolean canShowAd = false; // 是否显示广告标志
    /**
     * Lets showDownloadAdDialog show an ad that finished loading before the dialog opened.
     */
    private boolean adLoadSucc = false;// 广告加载是否成功
    private boolean adShowing = false; // 广告显示标志
    private int adWidth = 0;
    private int adHeight = 0;

    /**
     * Ad size in dp, converted to pixels once on the first load and cached in adWidth and
     * adHeight.
     */
    private final int Fit_AdWidth = 330;
    private final int Fit_AdHeight = 189;

    public InterstitialAdUtil() {
    }

    public static InterstitialAdUtil getInstance() {
        return instance;
    }

    /**
     * @Title: prepareBaiduAd
     * @Description: 需要预览广告
     * @param context
     */
    public void prepareBaiduAd(Context context) {
        loadBaiduAd(context);
    }

    /**
     * @Title: loadBaiduAd
     * @Description: 加载百度广告
     * @param context
     */
    private void loadBaiduAd(final Context context) {
        DebugUtils.printInfo(TAG, "loadBaiduAd");
        // 计算广告宽度和高度
        if (adWidth == 0 || adHeight == 0) {
            adWidth = Tool.convertDpToPx(context, Fit_AdWidth);
            adHeight = Tool.convertDpToPx(context, Fit_AdHeight);
        }
        // 插屏广告
        if (interAd == null) {
            // The ad object is reused across reloads and is recreated only after hideAd destroys
            // it and sets it to null.
            interAd = new InterstitialAd(context, AdSize.InterstitialForVideoPausePlay, BaiduAdConstants.InterstitialAd_Download_Ad_PlaceId);
        }
        // Each load installs a new listener that captures the context passed to that load. Reloads
        // and showAd use that same context.
        interAd.setListener(new InterstitialAdListener() {
            @Override
            public void onAdReady() {// content coming
                DebugUtils.printInfo("InterstitialAd", "onAdReady");
                // A ready event without a ready ad starts a new load instead of showing anything.
                if (!interAd.isAdReady()) {
                    DebugUtils.printInfo(TAG, "onAdReady: ad is not ready");
                    reloadAd(context);
                } else {
                    adLoadSucc = true;
                    // If the ad is loaded but the dialog is closed, the ad is kept, and
                    // showDownloadAdDialog later shows it through adLoadSucc.
                    if (!canShowAd) {
                        DebugUtils.printInfo(TAG, "forbid show ad：canShowAd=" + canShowAd);
                    } else {// show ad in your tree view
                        // Showing needs an Activity. With any other Context the ad only stays
                        // loaded.
                        if (context instanceof Activity) {
                            showAd((Activity) context);
                        }
                    }
                }
            }

            @Override
            public void onAdPresent() {
                DebugUtils.printInfo("InterstitialAd", "onAdPresent");
                adShowing = true;
            }

            @Override
            public void onAdFailed(String reason) {
                DebugUtils.printInfo("InterstitialAd", "onAdFailed:" + reason);
                // A failure starts a new load at once with the same context, with no delay and no
                // attempt limit.
                reloadAd(context);
            }

            @Override
            public void onAdDismissed() {
                DebugUtils.printInfo("InterstitialAd", "onAdDismissed");
                adShowing = false;
                DebugUtils.printInfo(TAG, "pauseAdLay.getChildCount()=" + adLay.getChildCount());
            }

            @Override
            public void onAdClick(InterstitialAd ad) {
                DebugUtils.printInfo("InterstitialAd", "onAdClick");
            }

        });
        interAd.loadAdForVideoApp(adWidth, adHeight); // 加载广告

    }

    /**
     * @Title: reloadAd
     * @Description: 重新加广告
     * @param context
     */
    public void reloadAd(Context context) {
        DebugUtils.printInfo(TAG, "reloadAd");
        // Cleared before loading, so showDownloadAdDialog does not show the old ad while the new
        // request is pending.
        adLoadSucc = false;
        // Both branches reload in the same way; the non-null branch only logs the current ready
        // state first.
        if (interAd == null) {
            loadBaiduAd(context);
        } else {
            DebugUtils.printInfo(TAG, "reloadAd 1111：" + interAd.isAdReady());
            loadBaiduAd(context); // 加载广告
        }
    }

    /**
     * @Title: showAd
     * @Description: 显示插屏广告
     * @param activity
     */
    private void showAd(Activity activity) {
        DebugUtils.printInfo(TAG, "showAd");

        // Shows into whatever adLay the last opened dialog assigned.
        if (interAd != null && interAd.isAdReady()) {
            adShowing = true;
            interAd.showAdInParentForVideoApp(activity, adLay);// 声明调用该API来展示广告
        }
    }

    /**
     * @Title: hideAd
     * @Description: 隐藏广告
     */
    private void hideAd() {
        // Emptying the container and destroying the ad means the next load builds a new
        // InterstitialAd.
        adShowing = false;
        if (adLay != null) {
            adLay.removeAllViews();
        }

        if (interAd != null) {
            interAd.destroy();
            interAd = null;
        }
    }

    /**
     * @Title: showDownloadAdDialog
     * @Description: 显示广告dialog
     * @return void
     */
    public void showDownloadAdDialog(Activity activity) {
        // Any exception while inflating, showing or starting the ad is printed and swallowed, and
        // the caller gets no signal.
        try {
            // 获取布局管理器
            dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_download_ad, null);
            final TextView textView = (TextView) dialogView.findViewById(R.id.adTitleView);
            // Reassigned on every call, so both the immediate show and a later onAdReady place the
            // ad in this dialog.
            adLay = (RelativeLayout) dialogView.findViewById(R.id.adLay);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            adDialog = builder.create();
            adDialog.setCancelable(false);
            adDialog.setCanceledOnTouchOutside(false);
            adDialog.show();

            final String tmpStr = activity.getString(R.string.download_ad_title);
            // The tag holds the seconds left. Each tick shows that value, decrements the tag and
            // reposts itself one second later, stopping when the tag reads 0. Trace: the title
            // shows 5 at once, then 4, 3, 2 and 1 at one-second steps; the run that reads 0
            // changes nothing, so "1s..." remains.
            Runnable task = new Runnable() {
                public void run() {
                    try {
                        int s = Integer.parseInt(textView.getTag().toString());
                        if (s != 0) {
                            textView.setText(new StringBuilder(tmpStr).append(s).append("s...").toString());
                            textView.setTag(s - 1);
                            textView.postDelayed(this, 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            textView.setText(new StringBuilder(tmpStr).append(5).append("s...").toString());
            textView.setTag(4);
            textView.postDelayed(task, 1000);// 发送消息

            Window window = adDialog.getWindow();
            // An AlertDialog installs its own content when shown, so the custom layout is set only
            // after show().
            window.setContentView(dialogView);

            // Set before the ready check, so an onAdReady from the reload below shows the ad in
            // this dialog.
            canShowAd = true;

            // An ad that is already loaded is shown at once. Otherwise a reload runs with this
            // activity as context, so its onAdReady can call showAd.
            if (adLoadSucc && interAd != null && interAd.isAdReady()) {
                adShowing = true;
                interAd.showAdInParentForVideoApp(activity, adLay);
            } else {
                reloadAd(activity);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @Title: hideAdDialog
     * @Description: 隐藏广告Dialog
     */
    public void hideAdDialog() {
        // Cleared first, so a load that completes later does not show its ad.
        canShowAd = false;
        hideAd();
        if (adDialog != null) {
            adDialog.dismiss();
        }
    }
}
