/*
 * Tests the two play-history stores on a PlayerRig. VideoPlayHistoryUtils keys online episodes by
 * id plus level and local files by their path. VROnlinePlayHistoryUtils keys live rooms by room id
 * and is written by the player when a room is left. Both stores support lookup, listing, deleting
 * one entry and deleting all, and repeated saves under one key replace the entry instead of adding
 * another.
 */
package com.branetec.lgvrtv.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.branetec.lgvrtv.bean.NativeVideoInfo;
import com.branetec.lgvrtv.bean.NetVideoInfo;
import com.branetec.lgvrtv.bean.VideoPlayHistoryInfo;
import com.branetec.lgvrtv.bean.ZhiboInfo;
import com.pelvevik.app.PlayerRig;
import com.pelvevik.app.VideoPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;

/** The play-history stores (issue 7) and how the player keys, saves and applies their entries. */
@RunWith(RobolectricTestRunner.class)
public class PlayHistoryStoresTest {
	/**
	 * A fresh rig is built for each test and stopped afterwards, so no player or server survives
	 * from one test to the next.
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

	@Test
	public void videoStoreKeysEpisodesByIdAndLevelAndLocalFilesByPath() {
		NetVideoInfo episode = rig.video("9", "play/sample.mp4");
		// is_tvPlay "1" with three levels and current level 2 makes this an episode, so its key
		// becomes "9.2".
		episode.is_tvPlay = "1";
		episode.total_level = 3;
		episode.setCurLevel(2);
		NativeVideoInfo local = new NativeVideoInfo();
		local.path = "/sdcard/b.mp4";
		local.title = "b";
		assertTrue(VideoPlayHistoryUtils.saveVideoHistory(rig.app, episode, 1000, 1));
		// Same key as the save above, so 30000 ms and mode 5 replace 1000 ms and mode 1; this is
		// why the store later holds 2 entries, not 3.
		assertTrue(VideoPlayHistoryUtils.saveVideoHistory(rig.app, episode, 30000, 5));
		assertTrue(VideoPlayHistoryUtils.saveVideoHistory(rig.app, local, 7000, 0));

		// The bare id finds nothing because episode keys carry the level.
		assertFalse(VideoPlayHistoryUtils.hasPlayHistoryInfoByVid(rig.app, "9"));
		VideoPlayHistoryInfo e = VideoPlayHistoryUtils.getPlayHistoryInfoByVid(rig.app, "9.2");
		assertEquals(30000, e.getPlayTime());
		assertEquals(5, e.getPlayMode());
		assertEquals("片9.2", e.getTitle(true));
		// The stored URL carries the level as well: ".2" is placed before the extension of
		// play/sample.mp4.
		assertEquals(rig.server.getBase() + "play/sample.2.mp4", e.getPlayUrl(true));
		assertTrue(e.isOnline());
		// A local file has no id, so its path is the key.
		assertEquals(7000, VideoPlayHistoryUtils.getPlayHistoryInfoByVid(rig.app, "/sdcard/b.mp4").getPlayTime());
		assertEquals(2, VideoPlayHistoryUtils.getAllHistory(rig.app).size());

		// Deletion takes the entry's history_id, which for an episode is the same "9.2" key.
		assertTrue(VideoPlayHistoryUtils.deleteHistoryByKey(rig.app, e.history_id));
		assertFalse(VideoPlayHistoryUtils.hasPlayHistoryInfoByVid(rig.app, "9.2"));
		assertEquals(1, VideoPlayHistoryUtils.getAllHistory(rig.app).size());
		VideoPlayHistoryUtils.deleteAllHistory(rig.app);
		assertTrue(VideoPlayHistoryUtils.getAllHistory(rig.app).isEmpty());
	}

	@Test
	public void liveRoomLeftWithBackIsKeptInTheRoomStore() {
		// The player is opened as an online live room with saving turned on, so leaving it writes
		// room 101 to the room store.
		rig.open(new Intent(rig.app, VideoPlayerActivity.class)
				.putExtra(VideoPlayerActivity.IS_ON_LINE, true)
				.putExtra(VideoPlayerActivity.IS_ZHI_BO, true)
				.putExtra(VideoPlayerActivity.NEED_SAVE_PLAY_HISTORY, true)
				.putExtra(VideoPlayerActivity.ID, "101"));
		assertTrue(rig.playing(rig.server.getBase() + "files/live.mp4"));
		rig.advance(10000);
		// Back is pressed twice because the first press only warns; the second one finishes the
		// player and saves the room.
		for (int i = 0; i < 2; i++) {
			rig.player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
		assertTrue(rig.player.isFinishing());

		ZhiboInfo room = VROnlinePlayHistoryUtils.getPlayHistoryInfoByVid(rig.app, "101");
		assertEquals("直播样例：已开始", room.name);
		assertEquals(rig.server.getBase() + "play/live.mp4", ZhiboInfo.getZhiBoPlayUrl(room)); // still live
		// A stored room is reused under a new id with a null des, which shows the save still
		// succeeds and adds a second key.
		ZhiboInfo other = VROnlinePlayHistoryUtils.getPlayHistoryInfoByVid(rig.app, "101");
		other.id = "102";
		other.des = null;
		assertTrue(VROnlinePlayHistoryUtils.saveZhiboPlayHistory(rig.app, other, 5000, 0));
		assertEquals(2, VROnlinePlayHistoryUtils.getAllHistory(rig.app).size());

		// Room entries are deleted by room id, and other rooms stay.
		assertTrue(VROnlinePlayHistoryUtils.deleteHistoryByKey(rig.app, "101"));
		assertFalse(VROnlinePlayHistoryUtils.hasPlayHistoryInfoByVid(rig.app, "101"));
		assertTrue(VROnlinePlayHistoryUtils.hasPlayHistoryInfoByVid(rig.app, "102"));
		VROnlinePlayHistoryUtils.deleteAllHistory(rig.app);
		assertTrue(VROnlinePlayHistoryUtils.getAllHistory(rig.app).isEmpty());
	}
}
