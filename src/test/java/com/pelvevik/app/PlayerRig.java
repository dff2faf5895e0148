package com.pelvevik.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.branetec.lgvrtv.HandleKeyTipsActivity;
import com.branetec.lgvrtv.bean.NativeVideoInfo;
import com.branetec.lgvrtv.bean.NetVideoInfo;
import com.branetec.lgvrtv.bean.UserInfo;
import com.branetec.lgvrtv.config.ConstVar;
import com.branetec.lgvrtv.config.SharePreferenceTool;
import com.branetec.lgvrtv.config.StartVideoUtils;
import com.branetec.lgvrtv.config.Tool;
import com.pelvevik.lgplayertv.R;
import com.pelvevik.media.widget.VideoView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import host.AppHost;
import standin.StandInServer;

/**
 * The player tests' setting: the stand-in server, the host, the data sources the media layer is
 * given (in order) and the media players made, and the app's ways of opening the player.
 */
public class PlayerRig {
	public final Application app = RuntimeEnvironment.getApplication();
	public final StandInServer server;
	public final AppHost host = new AppHost(null);
	public final List<String> played = Collections.synchronizedList(new ArrayList<String>());
	public final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	public VideoPlayerActivity player;

	public PlayerRig() throws Exception {
		server = AppHost.serve(0, new File("stubs/server"));
		UserInfo.stime = 0;
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(ReflectionHelpers.getField(ds, "dataSource"));
			return new ShadowMediaPlayer.MediaInfo(AppHost.MEDIA_DURATION, 100);
		});
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
		// the key tips were seen: pushes open the player itself
		SharePreferenceTool.setPrefBoolean(app, HandleKeyTipsActivity.FIRST_RUN
				+ Tool.getApplicationVersionCode(app, app.getPackageName()), false);
	}

	public NetVideoInfo video(String id, String path) {
		NetVideoInfo v = new NetVideoInfo();
		v.id = id;
		v.name = "片" + id;
		v.playUrl = server.getBase() + path;
		return v;
	}

	/** As a phone push opens it: StartVideoUtils on the QR screen, the list's first video. */
	public VideoPlayerActivity openOnline(NetVideoInfo... list) {
		Activity qr = host.launch(new Intent(app, Activity.class));
		StartVideoUtils.startPlayActivity_Net(qr, list[0], 0, Arrays.asList(list));
		host.runUntil(() -> host.top() != qr, 30000);
		return player = (VideoPlayerActivity) host.top();
	}

	/** A local file from the play list, as the local-video list opens it. */
	public VideoPlayerActivity openLocal(String path) {
		NativeVideoInfo v = new NativeVideoInfo();
		v.path = path;
		v.title = "本地";
		ConstVar.playList.setPlayList(Collections.singletonList(v), false);
		return open(new Intent(app, VideoPlayerActivity.class)
				.putExtra(VideoPlayerActivity.PLAY_URL, path)
				.putExtra(VideoPlayerActivity.TITLE, v.title)
				.putExtra(VideoPlayerActivity.PLAY_INDEX, 0)
				.putExtra(VideoPlayerActivity.IS_ON_LINE, false)
				.putExtra(VideoPlayerActivity.NEED_SAVE_PLAY_HISTORY, true));
	}

	public VideoPlayerActivity open(Intent intent) {
		return player = (VideoPlayerActivity) host.launch(intent);
	}

	public VideoView view() {
		return (VideoView) player.findViewById(R.id.video_view);
	}

	/** Waits until url plays (data source given and started). */
	public boolean playing(String url) {
		return host.runUntil(() -> played.size() > 0 && played.get(played.size() - 1).equals(url)
				&& view().isPlaying(), 30000);
	}

	/** Moves the media clock (and every timer) on by ms without waiting. */
	public void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		host.run(40);
	}

	public Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	public List<String> dialogTexts() {
		return host.texts(dialog().getWindow().getDecorView());
	}

	public void stop() {
		server.stop();
	}
}
