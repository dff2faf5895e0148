/*
 * A screen shown between picking a video and playing it, with a running tip animation. It moves on
 * to VideoPlayerActivity when the user clicks the jump view or when the device is tilted to a
 * landscape angle. The intent it was started with is forwarded, so its extras reach the player.
 * The orientation listener lives only from onResume to onPause, and isJumped ensures a single
 * hand-off.
 */
package com.branetec.lgvrtv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvevik.app.VideoPlayerActivity;
import com.pelvevik.lgplayertv.R;
import com.branetec.lgvrtv.config.DebugUtils;
import com.branetec.lgvrtv.view.GlassesAnimView;

/**
 * 播放视频 中间页面
 */
public class VideoMidActivity extends Activity {

    private static final String TAG = VideoMidActivity.class.getName();

    private TextView title;

    private RelativeLayout stepLay;

    private GlassesAnimView stepView;
    private AnimationDrawable animationDrawable;
    private LinearLayout clickJumpView;

    /**
     * Null whenever the activity is paused or has already jumped; both onPause and jumpToPlay
     * disable the listener before dropping it.
     */
    private MyOrientationEventListener myOrientationEventListener;

    /**
     * Guards against a click and an orientation callback both launching the player.
     */
    private boolean isJumped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videomid);
        initView();
    }

    private void initView() {
        try {
            clickJumpView = (LinearLayout) findViewById(R.id.click_jump);
            title = (TextView) findViewById(R.id.fragment_head_title);
            stepLay = (RelativeLayout) findViewById(R.id.opt_tips_lay);
            stepView = (GlassesAnimView) findViewById(R.id.opt_tips_view);
            title.setText(R.string.video_mid_title);
            // The animation starts at creation and is stopped only in stopAnim when the screen
            // jumps.
            stepView.startAnim();
            clickJumpView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    jumpToPlay();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new listener is made on every resume because onPause disables and discards the
        // previous one.
        myOrientationEventListener = new MyOrientationEventListener(this);
        myOrientationEventListener.enable();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (myOrientationEventListener != null) {
            myOrientationEventListener.disable();
            myOrientationEventListener = null;
        }
    }

    public class MyOrientationEventListener extends OrientationEventListener {
        public MyOrientationEventListener(Context context) {
            super(context);

        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (((orientation <= 350) && (orientation >= 10))) {
                if ((orientation > 80) && (orientation < 100)) {
                    DebugUtils.printInfo(TAG, "landscape");
                    jumpToPlay();
                } else if ((orientation > 170) && (orientation < 190)) {
                    DebugUtils.printInfo(TAG, "portrait 22222");
                } else if ((orientation > 260) && (orientation < 280)) {
                    DebugUtils.printInfo(TAG, "landscape 22222");
                    jumpToPlay();
                }
            } else {
                DebugUtils.printInfo(TAG, "portrait");
            }
        }
    }

    /**
     * Disables the listener first so no further callbacks arrive. The isJumped check makes later
     * calls no-ops.
     */
    private void jumpToPlay() {
        if (myOrientationEventListener != null) {
            myOrientationEventListener.disable();
            myOrientationEventListener = null;
        }
        if (!isJumped) {
            isJumped = true;
            stopAnim();
            try {
                // Reuses the incoming intent with its class switched, so every extra passes to the
                // player unchanged. finish removes this page, so backing out of the player does
                // not return here.
                Intent intent = getIntent();
                intent.setClass(getApplicationContext(),
                        VideoPlayerActivity.class);
                startActivity(intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void stopAnim() {
        if (stepView != null) {
            stepView.stopAnim();
        }
    }
}
