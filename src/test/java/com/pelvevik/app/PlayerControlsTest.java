/*
 * Tests VideoPlayerActivity's on-screen and remote controls on a PlayerRig. Most tests open the
 * player as a phone push does with play(), then act through helpers: clicks, key events with
 * repeat counts, swipes on the touch layer, and toast and volume readers. host.run and
 * host.runUntil advance the host's time so posted work and auto-hiding take place. The tests cover
 * controller visibility, previous/next through a list and through episodes, seeking and pausing
 * from keys, the lock, the panorama and double-screen mode values and the saved preference,
 * switching decoders, and swipe gestures.
 */
package com.pelvevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.branetec.lgvrtv.SettingActivity;
import com.branetec.lgvrtv.bean.NetVideoInfo;
import com.branetec.lgvrtv.bean.UserInfo;
import com.branetec.lgvrtv.config.ConstVar;
import com.branetec.lgvrtv.config.SharePreferenceTool;
import com.pelvevik.lgplayertv.R;
import com.pelvevik.media.player.IjkMediaPlayer;
import com.pelvevik.media.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.Map;

import host.AppHost;

/**
 * The player's controls (issue 7, controls; issue 4, controller and keys), on a player opened
 * as a phone push opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest {
	/**
	 * Each test gets a new rig; host is its AppHost, and a and vv are set by play() or start().
	 */
	private PlayerRig rig;
	private AppHost host;
	private VideoPlayerActivity a;
	private VideoView vv;

	@Before
	public void setUp() throws Exception {
		rig = new PlayerRig();
		host = rig.host;
	}

	@After
	public void tearDown() {
		rig.stop();
	}

	private NetVideoInfo video(String name, String tvPlay, int total, int level) {
		NetVideoInfo v = new NetVideoInfo();
		v.id = name;
		v.name = name;
		v.playUrl = rig.server.getBase() + "files/sample.mp4";
		v.is_tvPlay = tvPlay;
		v.total_level = total;
		v.setCurLevel(level);
		return v;
	}

	/** As a phone push opens the player (StartVideoUtils); waits until the video plays. */
	private void play(long stime, NetVideoInfo... videos) {
		UserInfo.stime = stime;
		a = rig.openOnline(videos);
		vv = rig.view();
		// Fails the test if playback has not started within 5 s of host time.
		assertTrue(host.runUntil(vv::isPlaying, 5000));
	}

	private void start(Intent intent) {
		// Launches any intent and does not wait for playback, so the caller decides what to wait
		// for.
		a = (VideoPlayerActivity) host.launch(intent);
		vv = (VideoView) a.findViewById(R.id.video_view);
	}

	private void click(int id) {
		a.findViewById(id).performClick();
		// Runs 100 ms so work posted by the click takes effect before the next assertion.
		host.run(100);
	}

	private boolean shown(int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private String title() {
		return ((TextView) a.findViewById(R.id.video_name)).getText().toString();
	}

	private void key(int code, int repeat) {
		long now = SystemClock.uptimeMillis();
		// The repeat count tells a first press (0) apart from the repeats of a held key.
		a.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, repeat));
	}

	private void keyUp(int code) {
		long now = SystemClock.uptimeMillis();
		a.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
	}

	/** A finger put down at (x, y), moved by (dx, dy) in steps, and lifted. */
	private void swipe(float x, float y, float dx, float dy) {
		// Touch gestures are read from touchLay, not from the video view.
		View touch = a.findViewById(R.id.touchLay);
		long t = SystemClock.uptimeMillis();
		touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++) {
			// Four moves of a quarter each; a dy of -500 gives -125, -250, -375 and -500.
			touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
		}
		touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		host.run(100);
	}

	private void tap() {
		// A zero-length swipe at the centre of a 1920x1080 screen.
		swipe(960, 540, 0, 0);
	}

	private String lastToast() {
		List<Toast> toasts = shadowOf((Application) RuntimeEnvironment.getApplication()).getShownToasts();
		if (toasts.isEmpty()) {
			return null;
		}
		Toast t = toasts.get(toasts.size() - 1);
		// A toast with a custom view is read through its first text; a plain toast is read through
		// ShadowToast.
		return t.getView() != null ? host.texts(t.getView()).get(0) : ShadowToast.getTextOfLatestToast();
	}

	private int volume() {
		// Gestures change the music stream, so that is the volume the tests read.
		return ((AudioManager) a.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	@Test
	public void controllerPlayPauseAndPreviousNextThroughTheList() {
		play(0, video("a", "0", 0, 0), video("b", "0", 0, 0));
		// shown when playback starts; a tap hides the controller with the title bar, a second shows both
		assertTrue(shown(R.id.mediacontroller_root));
		tap();
		assertFalse(shown(R.id.mediacontroller_root));
		assertFalse(shown(R.id.headLay));
		tap();
		assertTrue(shown(R.id.mediacontroller_root));
		assertTrue(shown(R.id.headLay));
		// The sample runs 60 s, so the total time reads 01:00.
		assertTrue(((TextView) a.findViewById(R.id.mediacontroller_time)).getText().toString().endsWith("/01:00"));

		// pause: the pause-ad stand-in fills nothing; play goes on
		click(R.id.mediacontroller_play_pause);
		assertFalse(vv.isPlaying());
		host.run(500);
		// After 500 ms the pause-ad container is still empty.
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.pauseAdLay)).getChildCount());
		click(R.id.mediacontroller_play_pause);
		assertTrue(vv.isPlaying());

		click(R.id.mediacontroller_play_previous);
		// At the first item, previous only shows a toast.
		assertEquals("没有更多视频了", lastToast());
		click(R.id.mediacontroller_play_next);
		assertEquals("b", title());
		assertTrue(host.runUntil(vv::isPlaying, 5000));
		// Clears earlier toasts so the next check sees a new toast and not the one from the start
		// of the list.
		ShadowToast.reset();
		click(R.id.mediacontroller_play_next);
		assertEquals("没有更多视频了", lastToast());
		assertEquals("b", title());
	}

	@Test
	public void previousNextThroughTheSeriesEpisodes() {
		// Level 3 of 3: next has nowhere to go, and previous goes to level 2.
		play(1, video("s", "1", 3, 3));
		assertEquals("s.3集", title());
		click(R.id.mediacontroller_play_next);
		assertEquals("没有更多视频了", lastToast());
		click(R.id.mediacontroller_play_previous);
		assertEquals("s.2集", title());
		assertTrue(host.runUntil(vv::isPlaying, 5000));
	}

	@Test
	public void remoteKeysSeekAndPause() {
		play(1, video("a", "0", 0, 0));
		// Waits until the controller hides, so the key below is seen to show it.
		assertTrue(host.runUntil(() -> !shown(R.id.mediacontroller_root), 6000));
		int start = vv.getCurrentPosition();
		// one press seeks 10 s and shows the controller; a held key goes on from the last target
		key(KeyEvent.KEYCODE_DPAD_RIGHT, 0);
		assertTrue(shown(R.id.mediacontroller_root));
		key(KeyEvent.KEYCODE_DPAD_RIGHT, 1);
		key(KeyEvent.KEYCODE_DPAD_RIGHT, 2);
		keyUp(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.run(100);
		// Three events (repeat 0, 1, 2) each add 10 s to the last target, giving +30000; the 500
		// ms tolerance covers playback moving on.
		assertEquals(start + 30000, vv.getCurrentPosition(), 500);
		key(KeyEvent.KEYCODE_DPAD_LEFT, 0);
		keyUp(KeyEvent.KEYCODE_DPAD_LEFT);
		host.run(100);
		// One left press moves back from that target: 30000 − 10000 = 20000.
		assertEquals(start + 20000, vv.getCurrentPosition(), 700);

		// Centre pauses and Enter resumes.
		key(KeyEvent.KEYCODE_DPAD_CENTER, 0);
		keyUp(KeyEvent.KEYCODE_DPAD_CENTER);
		assertFalse(vv.isPlaying());
		key(KeyEvent.KEYCODE_ENTER, 0);
		keyUp(KeyEvent.KEYCODE_ENTER);
		assertTrue(vv.isPlaying());
		// the controller hides itself 3 s after the last key
		assertTrue(host.runUntil(() -> !shown(R.id.mediacontroller_root), 6000));
	}

	@Test
	public void noControlActsWhileTheCountdownVideoPlays() throws Exception {
		// An empty local file opened by path, without an online list; in this state the test
		// expects every control to do nothing.
		File file = new File(ConstVar.filePath, "local.mp4");
		file.createNewFile();
		start(new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
				.putExtra(VideoPlayerActivity.PLAY_URL, file.getAbsolutePath())
				.putExtra(VideoPlayerActivity.TITLE, "local"));
		assertTrue(host.runUntil(vv::isPlaying, 5000));
		int position = vv.getCurrentPosition();
		key(KeyEvent.KEYCODE_DPAD_RIGHT, 0);
		keyUp(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_CENTER, 0);
		keyUp(KeyEvent.KEYCODE_DPAD_CENTER);
		click(R.id.mediacontroller_play_pause);
		click(R.id.mediacontroller_play_next);
		click(R.id.video_decode_lay);
		assertTrue(vv.isPlaying());
		// Playback neither paused nor seeked, no toast appeared and the decode button did not
		// toggle.
		assertEquals(position, vv.getCurrentPosition(), 1000);
		assertEquals(null, lastToast());
		assertFalse(a.findViewById(R.id.video_decode).isSelected());
	}

	@Test
	public void lockIgnoresTouchesUntilUnlocked() {
		play(1, video("a", "0", 0, 0));
		// the lock icon shows with the controller
		assertTrue(shown(R.id.lock));
		click(R.id.lock);
		assertEquals("屏幕已锁定", lastToast());
		// Locking also hides the controller.
		assertFalse(shown(R.id.mediacontroller_root));
		int vol = volume();
		// While locked, a volume swipe and a tap change nothing, and only the lock icon stays
		// visible.
		swipe(1700, 800, 0, -500);
		tap();
		assertEquals(vol, volume());
		assertFalse(shown(R.id.mediacontroller_root));
		assertTrue(shown(R.id.lock));
		click(R.id.lock);
		assertEquals("屏幕已解锁", lastToast());
		// Unlocking shows the controller again, and swipes work again.
		assertTrue(shown(R.id.mediacontroller_root));
		swipe(1700, 800, 0, -500);
		assertTrue(volume() > vol);
	}

	@Test
	public void panoramaAndDoubleScreenToggles() {
		play(1, video("a", "0", 0, 0), video("b", "0", 0, 0));
		assertEquals(0, vv.getPlayerMode());
		click(R.id.video_vr_lay);
		// Panorama is mode 4 and brings up vrSensor.
		assertEquals(4, vv.getPlayerMode());
		assertTrue(shown(R.id.vrSensor));
		// gestures are off in panorama
		int vol = volume();
		swipe(1700, 800, 0, -500);
		assertEquals(vol, volume());
		click(R.id.video_vr_lay);
		assertEquals(0, vv.getPlayerMode());
		assertFalse(shown(R.id.vrSensor));

		// double screen turns scaling on with it, is saved as the user's choice and kept for the next video
		click(R.id.video_double_lay);
		// Double screen is mode 3, and 1 is saved as the user's choice.
		assertEquals(3, vv.getPlayerMode());
		Context app = RuntimeEnvironment.getApplication();
		assertEquals(1, SharePreferenceTool.getPrefInt(app, VideoPlayerActivity.USER_SETTING_DOUBLE, -1));
		// panorama is not kept for the next video; the toggles start from the mode it opens in
		click(R.id.video_vr_lay);
		// Panorama on top of double gives 7, that is 3 with panorama's 4 added.
		assertEquals(7, vv.getPlayerMode());
		click(R.id.mediacontroller_play_next);
		assertTrue(host.runUntil(() -> "b".equals(title()) && vv.isPlaying(), 5000));
		// The next video opens in 3: the double choice was kept and panorama was not.
		assertEquals(3, vv.getPlayerMode());
		click(R.id.video_double_lay);
		assertEquals(0, vv.getPlayerMode());
		assertFalse(shown(R.id.vrSensor));
		// Turning double off saves 0.
		assertEquals(0, SharePreferenceTool.getPrefInt(app, VideoPlayerActivity.USER_SETTING_DOUBLE, -1));
	}

	private Object decoding() {
		// Reads the "mediacodec" player option from the ijk player's option map by reflection; the
		// tests expect 0 with soft decoding and 1 after switching.
		Object player = ReflectionHelpers.getField(vv, "mMediaPlayer");
		Map<Integer, Map<String, Object>> options = ReflectionHelpers.getField(player, "mOptions");
		return options.get(IjkMediaPlayer.OPT_CATEGORY_PLAYER).get("mediacodec");
	}

	@Test
	public void decodeSwitchRestartsAtTheSavedPosition() {
		// the player starts with the saved setting, soft decoding here
		SharePreferenceTool.setPrefInt(RuntimeEnvironment.getApplication(), SettingActivity.DECODE_TYPE, 0);
		play(1, video("a", "0", 0, 0));
		// With soft decoding the decode button is selected.
		assertTrue(a.findViewById(R.id.video_decode).isSelected());
		assertEquals(0L, decoding());
		vv.seekTo(20000);
		host.run(100);
		click(R.id.video_decode_lay);
		assertFalse(a.findViewById(R.id.video_decode).isSelected());
		assertTrue(host.runUntil(vv::isPlaying, 5000));
		// rig.played records each open, so 2 means the switch reopened the video.
		assertEquals("opened once more", 2, rig.played.size());
		assertEquals(1L, decoding());
		// Resumes at the 20000 ms seek within 1.5 s.
		assertEquals(20000, vv.getCurrentPosition(), 1500);
	}

	@Test
	public void swipesSetVolumeBrightnessAndSeek() {
		play(1, video("a", "0", 0, 0));
		// right side up: louder
		int vol = volume();
		swipe(1700, 800, 0, -500);
		assertTrue(volume() > vol);
		// left side down: darker
		float before = a.getWindow().getAttributes().screenBrightness;
		swipe(200, 300, 0, 500);
		assertTrue(a.getWindow().getAttributes().screenBrightness < before);
		// a 3 cm drag to the right seeks about 15 s on release
		DisplayMetrics dm = new DisplayMetrics();
		a.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int position = vv.getCurrentPosition();
		// The length is 3 cm turned into pixels through xdpi (3 / 2.54 inches times dots per
		// inch), so the expected seek does not depend on screen density.
		swipe(600, 540, 3 / 2.54f * dm.xdpi, 0);
		assertEquals(position + 14865, vv.getCurrentPosition(), 700);
	}
}
