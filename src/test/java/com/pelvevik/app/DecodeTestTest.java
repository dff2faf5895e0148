/*
 * Tests DecodeTest.Init. On the first run it shows a dialog, decodes sample clips in the
 * background, reports an int result through the callback, and stores the outcome in the default
 * shared preferences: the flag, the decoder choices, the size and the frame rate. A call made
 * while a run is in progress gets -2 at once. Once the "init" flag is stored, later calls answer
 * at once, and removing the flag starts a new run whose dialog belongs to the calling activity.
 */
package com.pelvevik.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DecodeTestTest {

	@Test
	public void firstRunTestsSamplesThenStoredResultApplies() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<Integer> results = new ArrayList<>();

		// Results arrive in call order in this list, which the indices below rely on.
		DecodeTest.Init(activity, results::add);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// This concurrent call is answered first, with -2, before the running test finishes.
		DecodeTest.Init(activity, results::add); // while the test runs
		assertEquals(Integer.valueOf(-2), results.get(0));

		// Waits for the first run's own result, the second entry.
		await(results, 2);
		assertEquals(Integer.valueOf(0), results.get(1));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// no hard decoder here: both samples fit the 1920x1080 screen, the larger one decodes
		// 70 frames in the stand-in's 2000 ms, 35 fps, above 15
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		assertTrue(sp.getBoolean("init", false));
		assertFalse(sp.getBoolean("hw_video", true));
		assertFalse(sp.getBoolean("hw_audio", true));
		assertEquals(640, sp.getInt("wid", 0));
		assertEquals(360, sp.getInt("hei", 0));
		assertEquals(35, sp.getInt("frame", 0));
		// The chosen sample is written to the files directory under a name made from its size.
		assertTrue(new File(activity.getFilesDir(), "640x360.h264").length() > 0);

		DecodeTest.Init(activity, results::add);
		assertEquals(Integer.valueOf(0), results.get(2)); // at once, from the stored result
		assertEquals(3, results.size());

		// a run that ended without its flag: the next screen's call shows the dialog on that screen
		sp.edit().remove("init").commit();
		Activity next = Robolectric.buildActivity(Activity.class).setup().get();
		// Without the flag this call runs the test again instead of answering from stored values.
		DecodeTest.Init(next, results::add);
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		assertSame(next, ((ContextWrapper) shown.getContext()).getBaseContext());
		// Waits for this run's result, the fourth entry.
		await(results, 4);
	}

	private static void await(List<Integer> results, int n) throws InterruptedException {
		// Polls for at most 5 s of wall time, idling the main looper each round so results posted
		// from the background are delivered; on timeout it returns quietly and the caller's
		// assertions fail.
		long end = System.currentTimeMillis() + 5000;
		while (results.size() < n && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
