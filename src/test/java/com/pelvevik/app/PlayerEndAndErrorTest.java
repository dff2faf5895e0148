/*
 * Tests how VideoPlayerActivity ends a video, handles playback errors and saves history when left
 * with Back, all on a PlayerRig. rig.advance moves playback time, rig.played records the URLs that
 * were opened, rig.players holds the media players created, and rig.dialog and rig.dialogTexts
 * read the dialog showing at that moment. Videos are built with play/ paths while rig.playing
 * checks the files/ URL of the same name.
 */
package com.pelvevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.branetec.lgvrtv.bean.NetVideoInfo;
import com.branetec.lgvrtv.bean.VideoPlayHistoryInfo;
import com.branetec.lgvrtv.config.VideoPlayHistoryUtils;
import com.pelvevik.lgplayertv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The end of a video, play errors and leaving with Back (issue 7). */
@RunWith(RobolectricTestRunner.class)
public class PlayerEndAndErrorTest {
	/**
	 * A new rig for each test, stopped in tearDown.
	 */
	private PlayerRig rig;

	@Before
	public void setUp() throws Exception {
		rig = new PlayerRig();
	}

	@After
	public void tearDown() {
		rig.stop();
	}

	private String url(String name) {
		return rig.server.getBase() + "files/" + name;
	}

	private void click(int id) {
		// Clicks act on the rig's current dialog, not on the activity.
		rig.dialog().findViewById(id).performClick();
	}

	@Test
	public void episodeEndCountsDownFromSixThenPlaysTheNextEpisode() {
		NetVideoInfo v = rig.video("1", "play/sample.mp4");
		v.is_tvPlay = "1";
		v.total_level = 2;
		v.setCurLevel(1);
		rig.openOnline(v);
		assertTrue(rig.playing(url("sample.mp4")));

		// 60 s reaches the end of the sample, and the next-episode dialog opens with the countdown
		// at 6.
		rig.advance(60000);
		assertEquals(Arrays.asList("即将播放【片1.2集】", "倒计时：6", "退出播放", "确定"), rig.dialogTexts());
		rig.advance(5000);
		assertTrue(rig.dialogTexts().contains("倒计时：1"));
		// Five seconds later the count is at 1 and nothing new has been opened yet.
		assertEquals(1, rig.played.size());
		rig.advance(1000);
		assertNull(rig.dialog());
		// At the sixth second the dialog closes and level 2 plays, with ".2" in its URL.
		assertTrue(rig.playing(url("sample.2.mp4")));
		assertEquals("片1.2集", ((TextView) rig.player.findViewById(R.id.video_name)).getText().toString());
	}

	@Test
	public void listEndConfirmPlaysTheNextAtOnceAndCancelLeaves() {
		rig.openOnline(rig.video("a", "play/a.mp4"), rig.video("b", "play/b.mp4"), rig.video("c", "play/c.mp4"));
		assertTrue(rig.playing(url("a.mp4")));
		rig.advance(60000);
		assertTrue(rig.dialogTexts().contains("即将播放【片b】"));
		// Confirm skips the countdown and plays b at once.
		click(R.id.dlg_confirm);
		assertNull(rig.dialog());
		assertTrue(rig.playing(url("b.mp4")));

		rig.advance(60000);
		assertTrue(rig.dialogTexts().contains("即将播放【片c】"));
		click(R.id.dlg_cancel);
		assertTrue(rig.player.isFinishing());
		// Cancel finishes the player, so c is never opened and only a and b were played.
		assertEquals(2, rig.played.size());
	}

	@Test
	public void lastVideoEndsWithCompletionToast() {
		rig.openOnline(rig.video("a", "play/a.mp4"));
		assertTrue(rig.playing(url("a.mp4")));
		rig.advance(60000);
		// The toast is checked after 500 ms more; no dialog opens and the player stays open.
		rig.host.run(500);
		assertEquals("播放完成", ShadowToast.getTextOfLatestToast());
		assertNull(rig.dialog());
		assertFalse(rig.player.isFinishing());
		assertEquals(1, rig.played.size());
	}

	@Test
	public void splitVideoGetsTheSplitCompletionDialog() {
		NetVideoInfo a = rig.video("a", "play/a.mp4");
		// be_fp "1" opens in mode 2 and brings the split dialog, which has left and right halves.
		a.be_fp = "1";
		rig.openOnline(a, rig.video("b", "play/b.mp4"));
		assertTrue(rig.playing(url("a.mp4")));
		assertEquals("fp keeps the scaled screen", 2, rig.view().getPlayerMode());
		rig.advance(60000);
		for (int id : new int[] {R.id.left_dlg_msg, R.id.right_dlg_msg}) {
			assertEquals("即将播放【片b】", ((TextView) rig.dialog().findViewById(id)).getText().toString());
		}
		click(R.id.right_dlg_confirm);
		assertTrue(rig.playing(url("b.mp4")));
	}

	@Test
	public void firstErrorRetriesWithSoftDecodingSecondShowsTheErrorDialog() {
		rig.openOnline(rig.video("a", "play/a.mp4"));
		assertTrue(rig.playing(url("a.mp4")));
		rig.advance(30000);
		// Fires an error on the newest player, so the first error triggers a reopen.
		rig.players.get(rig.players.size() - 1).invokeErrorListener(1, 0);
		// Allows up to 30 s of host time for the reopen to start playing.
		assertTrue(rig.host.runUntil(() -> rig.played.size() == 2 && rig.view().isPlaying(), 30000));
		assertEquals(0, (int) ReflectionHelpers.getField(rig.view(), "mDecodeType"));
		assertEquals("resumes where the error came", 30000, rig.view().getCurrentPosition(), 1000);
		assertNull(rig.dialog());

		// A second error does not retry again but shows the error dialog.
		rig.players.get(rig.players.size() - 1).invokeErrorListener(1, 0);
		assertEquals(Arrays.asList("视频播放出错", "请退出后重试", "退出播放"), rig.dialogTexts());
		click(R.id.dlg_cancel);
		assertTrue(rig.player.isFinishing());
	}

	@Test
	public void errorWithoutNetworkShowsTheNoNetworkDialog() {
		rig.openOnline(rig.video("a", "play/a.mp4"));
		assertTrue(rig.playing(url("a.mp4")));
		// With no active network, the error leads to the no-network dialog instead.
		shadowOf((ConnectivityManager) rig.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		rig.players.get(rig.players.size() - 1).invokeErrorListener(1, 0);
		assertEquals(Arrays.asList("播放失败", "网络已断开，请检查网络", "我知道了"), rig.dialogTexts());
		click(R.id.dlg_confirm);
		assertTrue(rig.player.isFinishing());
	}

	private void back() {
		// Sends both down and up, as a real key press does.
		rig.player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		rig.player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backTwiceSavesPositionAndModeWhichReopeningApplies() {
		rig.openOnline(rig.video("a", "play/a.mp4"));
		assertTrue(rig.playing(url("a.mp4")));
		// Panorama is switched on before leaving so the saved mode can be checked.
		rig.player.findViewById(R.id.video_vr_lay).performClick(); // panorama: mode 4
		rig.advance(20000);
		back();
		assertEquals("再按一次返回键退出播放", ShadowToast.getTextOfLatestToast());
		assertFalse(rig.player.isFinishing());
		back();
		assertTrue(rig.player.isFinishing());
		VideoPlayHistoryInfo saved = VideoPlayHistoryUtils.getPlayHistoryInfoByVid(rig.app, "a");
		assertEquals(4, saved.playMode);
		// At least the 20 s that was advanced.
		assertTrue(saved.playtime >= 20000);

		rig.openOnline(rig.video("a", "play/a.mp4"));
		assertTrue(rig.playing(url("a.mp4")));
		// Reopening the same id restores mode 4 and resumes at or past the saved position.
		assertEquals(4, rig.view().getPlayerMode());
		assertTrue(rig.view().getCurrentPosition() >= saved.playtime);
	}
}
