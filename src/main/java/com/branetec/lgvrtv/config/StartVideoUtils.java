package com.branetec.lgvrtv.config;

import android.app.Activity;
import android.content.Intent;

import com.branetec.lgvrtv.HandleKeyTipsActivity;
import com.branetec.lgvrtv.QrCodeActivity;
import com.branetec.lgvrtv.bean.NetVideoInfo;
import com.pelvevik.app.VideoPlayerActivity;

import java.util.List;

public class StartVideoUtils {
	private static final String TAG = StartVideoUtils.class.getName();

	/**
	 * Opens the player on an online list, as VideoPlayerActivity.startNewPlay sets up a running
	 * one. On the first run of a version the key tips come first; they pass this intent on to the
	 * player. The player reads the video at position from ConstVar.playList.
	 */
	public static void startPlayActivity_Net(Activity activity, NetVideoInfo video, int position, List<NetVideoInfo> list) {
		ConstVar.playList.setPlayList(list, true);
		Intent intent = new Intent();
		if (HandleKeyTipsActivity.firstRun(activity)) {
			intent.setClass(activity, HandleKeyTipsActivity.class);
		} else {
			intent.setClass(activity, VideoPlayerActivity.class);
		}
		intent.putExtra(VideoPlayerActivity.PLAY_URL, video.getPlayUrl(true));
		intent.putExtra(VideoPlayerActivity.TITLE, video.getTitle(true));
		intent.putExtra(VideoPlayerActivity.PLAY_INDEX, position);
		intent.putExtra(VideoPlayerActivity.IS_ON_LINE, true);
		intent.putExtra(VideoPlayerActivity.IS_ZHI_BO, false);
		intent.putExtra(VideoPlayerActivity.IS_TV_PLAY, NetVideoInfo.isTvPlay(video.is_tvPlay));
		intent.putExtra(VideoPlayerActivity.NEED_SAVE_PLAY_HISTORY, true);
		intent.putExtra(VideoPlayerActivity.IS_RADAR_VIDEO, false);
		intent.putExtra(VideoPlayerActivity.ID, video.id);
		DebugUtils.printInfo(TAG, "startPlayActivity_Net " + intent.getComponent().getClassName() + " id=" + video.id);
		activity.startActivityForResult(intent, QrCodeActivity.REQUEST_BACK_CODE);
	}
}
