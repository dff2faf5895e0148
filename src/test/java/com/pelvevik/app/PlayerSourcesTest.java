package com.pelvevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.branetec.lgvrtv.MyApplication;
import com.branetec.lgvrtv.bean.NativeVideoInfo;
import com.branetec.lgvrtv.bean.NetVideoInfo;
import com.branetec.lgvrtv.bean.UserInfo;
import com.branetec.lgvrtv.config.ConstVar;
import com.branetec.lgvrtv.config.SharePreferenceTool;
import com.branetec.lgvrtv.config.VideoPlayHistoryUtils;
import com.pelvevik.lgplayertv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Where the player's video comes from (issue 7): online push, local file, ACTION_VIEW, live room. */
@RunWith(RobolectricTestRunner.class)
public class PlayerSourcesTest {
	private PlayerRig rig;

	@Before
	public void setUp() throws Exception {
		rig = new PlayerRig();
	}

	@After
	public void tearDown() {
		rig.stop();
	}

	@Test
	public void pushedEpisodePlaysAfterPrerollThroughRedirectAndP2p() {
		NetVideoInfo v = rig.video("7", "play/sample.mp4");
		v.is_tvPlay = "1";
		v.total_level = 3;
		v.setCurLevel(2);
		v.pt = NetVideoInfo.P2P_PLAY;
		rig.openOnline(v);

		// episode 2 of /play/sample.mp4 is /play/sample.2.mp4, which the server sends on to /files/
		assertTrue(rig.playing(rig.server.getBase() + "files/sample.2.mp4"));
		assertEquals("片7.2集", ((TextView) rig.player.findViewById(R.id.video_name)).getText().toString());
		assertTrue("P2P task made", MyApplication.getApplication().yunFanPlay.createPlayTaskSucc);
	}

	@Test
	public void vipSkipsAdAndP2pAndPlaysAnUnredirectedUrlAsGiven() {
		UserInfo.stime = 100;
		NetVideoInfo v = rig.video("8", "files/sample.mp4");
		v.pt = NetVideoInfo.P2P_PLAY;
		rig.openOnline(v);

		assertTrue(rig.playing(v.playUrl));
		assertNull("no ad requested", ReflectionHelpers.getField(rig.player, "mBaiduAdContext"));
		assertFalse(MyApplication.getApplication().yunFanPlay.createPlayTaskSucc);
	}

	@Test
	public void localFilePlaysAfterTheCountdownVideoWithItsHistoryApplied() {
		NativeVideoInfo local = new NativeVideoInfo();
		local.path = "/sdcard/movies/a.mp4";
		local.title = "a";
		VideoPlayHistoryUtils.saveVideoHistory(rig.app, local, 56000, 5); // double + panorama, 4 s before the end
		SharePreferenceTool.setPrefInt(rig.app, VideoPlayerActivity.USER_SETTING_DOUBLE,
				VideoPlayerActivity.USER_SETTING_DOUBLE_FALSE);
		rig.openLocal("/sdcard/movies/a.mp4");

		assertTrue(rig.playing(ConstVar.filePath + "video_play_time.avi"));
		assertEquals(0, rig.view().getPlayerMode());
		rig.advance(60000);
		assertTrue(rig.playing("/sdcard/movies/a.mp4"));
		assertEquals(2, rig.played.size());
		// the user's double-screen choice wins; near the end it starts again from the beginning
		assertEquals(4, rig.view().getPlayerMode());
		assertTrue(rig.view().getCurrentPosition() < 1000);
	}

	@Test
	public void viewIntentPlaysTheDecodedUriAndWithoutCountdownFileGoesStraightToIt() {
		ConstVar.filePath = "/no/such/folder/"; // the countdown copy fails
		rig.open(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/My%20Movie%E7%89%87.mp4"))
				.setClass(rig.app, VideoPlayerActivity.class));

		assertTrue(rig.playing("file:///sdcard/My Movie片.mp4"));
		assertEquals(1, rig.played.size());
	}

	private void openRoom(String id) {
		rig.open(new Intent(rig.app, VideoPlayerActivity.class)
				.putExtra(VideoPlayerActivity.IS_ON_LINE, true)
				.putExtra(VideoPlayerActivity.IS_ZHI_BO, true)
				.putExtra(VideoPlayerActivity.NEED_SAVE_PLAY_HISTORY, true)
				.putExtra(VideoPlayerActivity.ID, id));
	}

	@Test
	public void replayRoomPlaysItsReplayUrl() {
		openRoom("103"); // time 0: v_url
		assertTrue(rig.playing(rig.server.getBase() + "files/sample.mp4"));
	}

	@Test
	public void roomNotStartedStaysAndUnknownRoomCloses() {
		openRoom("102");
		assertTrue(rig.host.runUntil(() -> "直播尚未开始".equals(ShadowToast.getTextOfLatestToast()), 30000));
		rig.host.run(500);
		assertFalse(rig.player.isFinishing());
		assertTrue(rig.played.isEmpty());

		openRoom("999");
		assertTrue(rig.host.runUntil(() -> "获取直播状态失败".equals(ShadowToast.getTextOfLatestToast()), 30000));
		assertTrue(rig.player.isFinishing());
	}
}
