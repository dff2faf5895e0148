package com.pelvevik.media.player.vr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.pelvevik.media.player.IMediaPlayer;
import com.pelvevik.media.player.IjkMediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LGVRPlayerTest {

	@Test
	public void playsTheArgsVideoAndFollowsTheHead() {
		String url = "/sdcard/Movies/pano.mp4";
		List<DataSource> opened = new ArrayList<>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			opened.add(source);
			return new ShadowMediaPlayer.MediaInfo(60000, 100);
		});
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<float[]> rotations = new ArrayList<>();
		LGVRPlayer player = new LGVRPlayer(activity) {
			@Override
			public void setHmdRotate(float yaw, float pitch, float roll) {
				rotations.add(new float[] {yaw, pitch, roll});
				super.setHmdRotate(yaw, pitch, roll);
			}
		};
		ILGVRPlayer.VRArg arg = new ILGVRPlayer.VRArg();
		arg.setDeepVrArg(url);
		player.start(arg);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(opened.isEmpty()); // waits for a surface

		Surface surface = new Surface(new SurfaceTexture(0));
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[] {SurfaceHolder.class}, (p, m, args) -> surface);
		for (SurfaceHolder.Callback cb : shadowOf(player).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceChanged(holder, PixelFormat.RGBA_8888, 1920, 1080);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(List.of(DataSource.toDataSource(url)), opened);
		assertTrue(ReflectionHelpers.getField(player, "mMediaPlayer") instanceof IjkMediaPlayer);
		assertTrue(player.isInPlaybackState());
		assertEquals(60000, player.getDuration());
		assertTrue(player.getCurrentPosition() > 0);

		// the first reading is the reference; a 30 degree turn about the vertical axis follows
		SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_GAME_ROTATION_VECTOR);
		float half = (float) Math.toRadians(15);
		for (float[] q : new float[][] {{0, 0, 0, 1}, {0, 0, (float) Math.sin(half), (float) Math.cos(half)}}) {
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensor).setValues(q).setTimestamp(System.nanoTime()).build());
		}
		assertEquals(1, rotations.size());
		assertArrayEquals(new float[] {90, 30, 0}, rotations.get(0), 0.01f);
		// the same turn read from a device without a rotation-vector sensor: compass, then gravity
		send(sm, Sensor.TYPE_MAGNETIC_FIELD, 10, 17.32f, -40);
		send(sm, Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
		assertEquals(2, rotations.size());
		assertArrayEquals(new float[] {90, 30, 0}, rotations.get(1), 0.01f);

		// the next video: the first one's screen lock goes; a pause while it prepares holds until resumed
		PowerManager.WakeLock screenLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(screenLock.isHeld());
		player.notifyPlay("/sdcard/Movies/next.mp4", 0);
		assertFalse(screenLock.isHeld());
		player.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(player.isInPlaybackState());
		assertFalse(((IMediaPlayer) ReflectionHelpers.getField(player, "mMediaPlayer")).isPlaying());
		player.resume();
		player.notifyResume(); // the engine's answer to the resume
		assertTrue(((IMediaPlayer) ReflectionHelpers.getField(player, "mMediaPlayer")).isPlaying());

		player.stop();
		assertFalse(player.isInPlaybackState());
	}

	private static void send(SensorManager sm, int type, float... values) {
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(type)).setValues(values).setTimestamp(System.nanoTime()).build());
	}
}
