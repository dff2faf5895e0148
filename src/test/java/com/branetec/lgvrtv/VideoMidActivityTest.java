/*
 * Robolectric tests of VideoMidActivity, the screen shown before the online player. It plays a
 * 12-frame tip animation and opens VideoPlayerActivity once, either on a click or when the
 * accelerometer reports a landscape turn. setUp builds the real online-play intent by calling
 * StartVideoUtils.startPlayActivity_Net from a throwaway Activity, then captures the intent it
 * started. It retargets that intent to VideoMidActivity and clears the application's queue of
 * started activities, so later checks see only what this screen starts.
 */
package com.branetec.lgvrtv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.branetec.lgvrtv.bean.NetVideoInfo;
import com.branetec.lgvrtv.config.StartVideoUtils;
import com.pelvevik.app.VideoPlayerActivity;
import com.pelvevik.lgplayertv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import host.AppHost;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VideoMidActivityTest {
	private StandInServer server;
	private AppHost host;
	/**
	 * A shadow accelerometer, added to the SensorManager in setUp, so tilt can deliver events to
	 * registered listeners.
	 */
	private Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private Intent intent;

	@Before
	public void setUp() throws Exception {
		server = AppHost.serve(0, new File("stubs/server"));
		host = new AppHost(null);
		shadowOf(sensorManager()).addSensor(accelerometer);
		// the online-video intent and play list as StartVideoUtils builds them, sent to this screen
		NetVideoInfo v = new NetVideoInfo();
		v.id = "7";
		v.name = "v7";
		v.playUrl = server.getBase() + "files/sample.mp4";
		v.is_tvPlay = "0";
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		StartVideoUtils.startPlayActivity_Net(from, v, 0, Arrays.asList(v));
		// startPlayActivity_Net starts for result, so the intent is read from the for-result
		// queue. setClass changes only the target, and the extras stay as built.
		intent = shadowOf(from).getNextStartedActivityForResult().intent.setClass(from, VideoMidActivity.class);
		shadowOf((Application) RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private SensorManager sensorManager() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	/** Gravity along x and y as the orientation listener reads it: (-g, 0) is a landscape turn, (0, g) upright. */
	private void tilt(float x, float y) {
		shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {x, y, 0}).setTimestamp(System.nanoTime()).build());
	}

	private static int pixel(View v) {
		// Draws the view into an ARGB bitmap and samples its centre, so the frame on screen can be
		// compared with a frame drawable.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
	}

	private void assertOnePlayerWithSameIntent(Activity mid) {
		assertTrue(host.runUntil(() -> host.top() instanceof VideoPlayerActivity, 3000));
		// The extra 200 ms lets the finish of the mid screen take effect before it is checked.
		host.run(200);
		assertTrue(mid.isFinishing());
		// Only the player remains, so two clicks, or a turn followed by a click, start it once.
		assertEquals(1, host.activities().size());
		Intent started = host.top().getIntent();
		// The player must get the same URL, id "7" and the online flag that StartVideoUtils put in
		// the original intent.
		assertEquals(intent.getStringExtra(VideoPlayerActivity.PLAY_URL), started.getStringExtra(VideoPlayerActivity.PLAY_URL));
		assertEquals("7", started.getStringExtra(VideoPlayerActivity.ID));
		assertTrue(started.getBooleanExtra(VideoPlayerActivity.IS_ON_LINE, false));
	}

	@Test
	public void framesRunAndClickOpensPlayerOnce() {
		Activity mid = host.launch(intent);
		assertEquals(mid.getString(R.string.video_mid_title),
				((TextView) mid.findViewById(R.id.fragment_head_title)).getText().toString());
		// frame i of opt_tips1..12 stays 1000 ms (the first) or 150 ms, then opt_tips1 again
		View anim = mid.findViewById(R.id.opt_tips_view);
		for (int i = 1; i <= 13; i++) {
			// i = 13 maps back to opt_tips1 to check that the animation loops.
			int id = mid.getResources().getIdentifier("opt_tips" + (i == 13 ? 1 : i), "drawable", mid.getPackageName());
			int color = BitmapFactory.decodeResource(mid.getResources(), id).getPixel(0, 0);
			assertEquals("frame " + i, Integer.toHexString(color), Integer.toHexString(pixel(anim)));
			// The first frame lasts 1000 ms and the rest 150 ms each, so after 1000 + 11 × 150 =
			// 2650 ms the view shows frame 1 again.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i == 1 ? 1000 : 150));
		}

		tilt(0, 9.8f); // upright: stays
		host.run(100);
		assertSame(mid, host.top());
		mid.findViewById(R.id.click_jump).performClick();
		mid.findViewById(R.id.click_jump).performClick();
		assertOnePlayerWithSameIntent(mid);
	}

	@Test
	public void landscapeTurnOpensPlayerOnce() {
		Activity mid = host.launch(intent);
		// (-9.8, 0) is the landscape turn, which opens the player. The click that follows must not
		// start a second one.
		tilt(-9.8f, 0);
		mid.findViewById(R.id.click_jump).performClick();
		assertOnePlayerWithSameIntent(mid);
		// Nothing else is queued, so the turn and the click together started exactly one activity.
		assertNull(shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
