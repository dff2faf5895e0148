/*
 * Tests the app's update check end to end against a local HTTP server whose /vercheck reply is set
 * per test by serve(). Each test calls serve() first, which also sets the server that tearDown
 * stops, then starts the check either by launching the QR screen through AppHost or by calling
 * UpdateManager_do directly. The dialogs are found by the start of their message text and are
 * driven with clicks or key presses. AppHost runs the main looper in real time, so every wait has
 * a 5 s limit.
 */
package com.pelvevik.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import com.branetec.lgvrtv.QrCodeActivity;
import com.branetec.lgvrtv.config.ConstVar;
import com.branetec.lgvrtv.config.SharePreferenceTool;
import com.pelvevik.lgplayertv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import host.AppHost;
import host.TvResources;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TvResources.class)
public class UpdateManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Holds everything AppHost prints, so the first test can look for the install intent in it.
	 */
	private final ByteArrayOutputStream log = new ByteArrayOutputStream();
	private final AppHost host = new AppHost(new PrintStream(log, true));
	private StandInServer server;
	private File apk;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// a TV with mounted storage and room on it
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The three 1000s are the total, free and available block counts that Robolectric's
		// ShadowStatFs reports for the external storage directory.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Every test calls serve() before anything can fail, so server is set here.
		server.stop();
	}

	/** Serves a copy of stubs/server whose /vercheck offers version and min_version. */
	private void serve(String version, String minVersion) throws Exception {
		// A test may serve twice. The earlier server is stopped before a new one takes a fresh
		// port.
		if (server != null) {
			server.stop();
		}
		Path from = new File("stubs/server").toPath();
		// Each call copies the data into a new temporary folder, so the appended version lines and
		// the rewritten APK stay within one call.
		Path root = tmp.newFolder().toPath();
		// Files.walk lists a directory before its entries, so each folder exists before its files
		// are copied into it.
		for (Path p : (Iterable<Path>) Files.walk(from)::iterator) {
			Path to = root.resolve(from.relativize(p).toString());
			if (Files.isDirectory(p)) {
				Files.createDirectories(to);
			} else {
				Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// Properties.load lets a later key override an earlier one, so these appended lines win.
		// The leading newline keeps the first key off the file's last line.
		Files.write(root.resolve("server.properties"), ("\nversion=" + version + "\nmin_version=" + minVersion + "\n").getBytes(),
				StandardOpenOption.APPEND);
		apk = root.resolve("files/lgplayertv_2.0.apk").toFile();
		// Port 0 lets the system pick a free port. serve() points the app at the resulting base
		// URL.
		server = AppHost.serve(0, root.toFile());
	}

	private AlertDialog shown(int message) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// The match is by prefix because the notice appends the size and a further string to
			// this text. String.valueOf turns a missing message into "null", so that case is not
			// an error.
			if (d.isShowing() && d instanceof AlertDialog
					&& String.valueOf(shadowOf((AlertDialog) d).getMessage()).startsWith(app.getString(message))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	private AlertDialog await(int message) {
		// If time runs out, shown() gives null, and the caller's assertion reports it.
		host.runUntil(() -> shown(message) != null, 5000);
		return shown(message);
	}

	private void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// The 50 ms lets the work that the click posts to the main looper run.
		host.run(50);
	}

	@Test
	public void qrScreenShowsTheUpdateNoticeAndTheRemoteAnswersIt() throws Exception {
		serve("2.0", "1.0");
		host.launch(new Intent(app, QrCodeActivity.class));
		AlertDialog notice = await(R.string.update_tips3);
		assertNotNull(notice);
		assertEquals(app.getString(R.string.update_dlg_title), shadowOf(notice).getTitle().toString());
		// Robolectric's default network is mobile data; size 559 bytes in MB
		assertEquals(app.getString(R.string.update_tips3) + "0.00" + app.getString(R.string.update_tips2),
				shadowOf(notice).getMessage().toString());
		// The arrows move between its buttons; the centre key on 立即更新 downloads the APK and installs it.
		assertTrue(notice.getButton(AlertDialog.BUTTON_POSITIVE).isFocused());
		// The positive button starts with focus. RIGHT moves it to the negative button, and LEFT
		// moves it back, so CENTER presses the positive button.
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(notice.getButton(AlertDialog.BUTTON_NEGATIVE).isFocused());
		host.key(KeyEvent.KEYCODE_DPAD_LEFT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// The install intent has no component, so AppHost logs it as an intent outside the app.
		// Intent.toString writes its type after "typ=".
		assertTrue(host.runUntil(() -> log.toString().contains("typ=application/vnd.android.package-archive"), 5000));
		host.top().finish(); // stops the QR screen's poller
		host.run(100);
	}

	@Test
	public void serverVersionNotAboveTheAppsShowsNothing() throws Exception {
		serve(ConstVar.GAME_VERSION, "1.0");
		new UpdateManager(activity).UpdateManager_do(false);
		// The server_version preference appearing is taken as the sign that the check's reply was
		// handled. The extra 300 ms gives any dialog time to show.
		assertTrue(host.runUntil(() -> SharePreferenceTool.getPrefString(app, "server_version", null) != null, 5000));
		host.run(300);
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void laterClosesTheNoticeButAForcedUpdateAsksToExit() throws Exception {
		serve("2.0", "1.0");
		new UpdateManager(activity).UpdateManager_do(false);
		click(await(R.string.update_tips3), AlertDialog.BUTTON_NEGATIVE);
		host.run(300);
		assertNull(shown(R.string.update_tips3));
		assertNull(shown(R.string.update_dlg_msg));

		// Only min_version changes from the first round, so the exit question after a Later click
		// comes from that value alone.
		serve("2.0", "1.5");
		new UpdateManager(activity).UpdateManager_do(false);
		click(await(R.string.update_tips3), AlertDialog.BUTTON_NEGATIVE);
		assertNotNull(await(R.string.update_dlg_msg));
	}

	@Test
	public void updateNowResumesAPartialDownloadChecksMd5AndInstalls() throws Exception {
		serve("2.0", "1.0");
		byte[] served = Files.readAllBytes(apk.toPath());
		File saved = new File(Environment.getExternalStorageDirectory(), "VrClient/lgplayertv_2.0.apk");
		saved.getParentFile().mkdirs();
		// The save path is seeded with the first 200 served bytes, as a cut-off download would
		// leave it.
		Files.write(saved.toPath(), Arrays.copyOf(served, 200));
		new UpdateManager(activity).UpdateManager_do(false);
		click(await(R.string.update_tips3), AlertDialog.BUTTON_POSITIVE);
		// The cast holds only if the positive click opened a ProgressDialog as the latest dialog.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(host.runUntil(() -> !progress.isShowing(), 5000));
		assertEquals(100, progress.getProgress());
		// The saved file must equal the served APK byte for byte, with no extra or missing bytes
		// around the seeded 200.
		assertArrayEquals(served, Files.readAllBytes(saved.toPath()));
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(saved.getAbsolutePath(), install.getData().getPath());
	}

	@Test
	public void md5MismatchOffersARetryThenGivesUp() throws Exception {
		serve("2.0", "1.0");
		new UpdateManager(activity).UpdateManager_do(false);
		AlertDialog notice = await(R.string.update_tips3);
		// the file changes after the check announced its MD5
		Files.write(apk.toPath(), "another build".getBytes());
		click(notice, AlertDialog.BUTTON_POSITIVE);
		// The retry fetches the same changed file, so it fails again and gives the give-up
		// message.
		click(await(R.string.update_tips4), AlertDialog.BUTTON_POSITIVE);
		assertNotNull(await(R.string.update_tips5));
		// A failed check must not start any install intent.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
