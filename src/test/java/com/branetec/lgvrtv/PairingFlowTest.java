/*
 * Robolectric tests of the pairing flow. WelcomeActivity leads to QrCodeActivity, whose "QR: "
 * text is a push URL on the test server. Posting a video JSON to that URL, as a phone would, goes
 * through HandleKeyTipsActivity into VideoPlayerActivity. Other tests point the app at local
 * HttpServer instances to cover an empty answer and how often GetUrlFromMobile polls; a refused
 * channel id is covered too. tearDown destroys the shared poller and sets ConstVar.VR_SPID back to
 * "1000", because the refusal test changes that static value.
 */
package com.branetec.lgvrtv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.branetec.lgvrtv.config.ConstVar;
import com.branetec.lgvrtv.view.GetUrlFromMobile;
import com.pelvevik.app.VideoPlayerActivity;
import com.pelvevik.lgplayertv.R;
import com.pelvevik.media.widget.VideoView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import host.AppHost;
import standin.StandInServer;

/** Jobs 1-4: splash, QR code from the gate, phone push through the key tips to the player, and back. */
@RunWith(RobolectricTestRunner.class)
public class PairingFlowTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServer server;
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		server = AppHost.serve(0, new File("stubs/server"));
		host = new AppHost(null);
	}

	@After
	public void tearDown() {
		if (GetUrlFromMobile.getUrlManager() != null) {
			GetUrlFromMobile.getUrlManager().destroy();
		}
		ConstVar.VR_SPID = "1000";
		server.stop();
	}

	/** Waits for the QR screen to show a code other than the old one and returns its text. */
	private String newQr(String old) {
		// Waits up to 8000 ms for a code that differs from old. With old null, any first code is
		// accepted.
		assertTrue(host.runUntil(() -> qr() != null && !qr().equals(old), 8000));
		return qr();
	}

	private String qr() {
		Activity top = host.top();
		if (top instanceof QrCodeActivity) {
			for (String t : host.texts(top.getWindow().getDecorView())) {
				if (t.startsWith("QR: ")) {
					return t.substring(4);
				}
			}
		}
		return null;
	}

	/** What the phone does: POST a video to the url of the QR code (level > 0: that episode of a series). */
	private void push(String url, String id, int level) throws Exception {
		// is_tvPlay is "1" when level > 0 and "0" otherwise, and curLevelIndex carries level
		// itself. down_url points at files/sample.mp4 on the test server.
		String json = "{\"id\":\"" + id + "\",\"name\":\"%E7%89%87" + id + "\",\"down_url\":\"" + server.getBase()
				+ "files/sample.mp4\",\"total_level\":3,\"is_tvPlay\":\"" + (level > 0 ? 1 : 0) + "\",\"pt\":0,"
				+ "\"level_vip\":0,\"level\":\"\",\"video_score\":\"8\",\"stime\":0,\"curLevelIndex\":" + level + "}";
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(json.getBytes("UTF-8"));
		}
		// The push counts as accepted only if the reply body contains "code":"200".
		assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"code\":\"200\""));
	}

	private boolean playing(String id) {
		VideoPlayerActivity p = VideoPlayerActivity.getvideoPlayInstance();
		// A video counts as playing only if the player instance is the top activity, its private
		// id field, read by reflection, equals id, and its VideoView reports isPlaying.
		return p != null && host.top() == p && id.equals(ReflectionHelpers.getField(p, "id"))
				&& ((VideoView) p.findViewById(R.id.video_view)).isPlaying();
	}

	private void back(Activity a) {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void pushFromPhonePlaysAndReturnFetchesNewCode() throws Exception {
		host.launch(new Intent(app, WelcomeActivity.class));
		String url = newQr(null);
		// The URL must sit on the test server's base and carry a push token, so the code comes
		// from the gate.
		assertTrue(url, url.startsWith(server.getBase() + "push?token="));

		push(url, "m1", 0);
		assertTrue(host.runUntil(() -> host.top() instanceof HandleKeyTipsActivity, 8000));
		ImageView guide = (ImageView) host.top().findViewById(R.id.handle_key_tips_imageview);
		// The guide starts on handle_key_tips_image. The first click swaps it to play_opt_guide,
		// and the second click moves on to the player.
		assertEquals(R.drawable.handle_key_tips_image, shadowOf(guide.getDrawable()).getCreatedFromResId());
		guide.performClick();
		assertEquals(R.drawable.play_opt_guide,
				shadowOf(((BitmapDrawable) guide.getDrawable()).getBitmap()).getCreatedFromResId());
		guide.performClick();
		assertTrue(host.runUntil(() -> playing("m1"), 8000));

		// What is playing (a film; a series' episode) is dropped by the poller; anything else switches the
		// running player. The server hands out one push per poll, in order.
		push(url, "m1", 0);
		push(url, "s1", 2);
		push(url, "s1", 2);
		push(url, "s1", 3);
		// The identity set counts distinct PlayTask objects seen at index 0: m1's, s1 episode 2's
		// and s1 episode 3's make 3. The repeated pushes of m1 and s1 episode 2 must not create
		// new tasks.
		Set<Object> played = Collections.newSetFromMap(new IdentityHashMap<>());
		assertTrue(host.runUntil(() -> {
			played.add(ConstVar.playList.getPlayTaskByIndex(0));
			return playing("s1") && ConstVar.playList.getPlayTaskByIndex(0).getCurLevel() == 3;
		}, 18000));
		assertEquals(3, played.size());

		// Leaving the player brings a new code; the same video can be pushed again, now without tips.
		Activity player = host.top();
		// Back is sent twice to the player. newQr(url) then waits for a code that differs from the
		// first.
		back(player);
		back(player);
		String url2 = newQr(url);
		push(url2, "s1", 3);
		assertTrue(host.runUntil(() -> playing("s1"), 8000));
		// Two activities in all means the re-push added no tips screen and no second player.
		assertEquals(2, host.activities().size());
	}

	@Test
	public void refusalShowsServerMessageAndBackTwiceLeaves() {
		// With channel id "999" the server's refusal message must appear as a toast, and no QR
		// text may be shown.
		ConstVar.VR_SPID = "999";
		Activity qr = host.launch(new Intent(app, QrCodeActivity.class));
		assertTrue(host.runUntil(() -> "渠道号无效：999".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertNull(qr());

		// As on the main menu, the first back only shows the tip toast, and the second back
		// finishes the screen.
		back(qr);
		assertEquals(app.getString(R.string.main_back_down_tips), ShadowToast.getTextOfLatestToast());
		assertFalse(qr.isFinishing());
		back(qr);
		assertTrue(qr.isFinishing());
	}

	@Test
	public void emptyAnswerShowsGetcodeFail() throws Exception {
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		empty.createContext("/", ex -> {
			// A length of -1 sends status 200 with no response body, so the app receives an empty
			// answer.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		empty.start();
		try {
			// The app reads the lgplayertv.server property as its server address, so this launch
			// talks to the empty server.
			System.setProperty("lgplayertv.server", "http://127.0.0.1:" + empty.getAddress().getPort() + "/");
			host.launch(new Intent(app, QrCodeActivity.class));
			assertTrue(host.runUntil(() -> app.getString(R.string.getcode_fail).equals(ShadowToast.getTextOfLatestToast()), 5000));
			assertNull(qr());
		} finally {
			empty.stop(0);
		}
	}

	@Test
	public void pollerStartedTwiceOrRestartedWhileWaitingPollsOnce() throws Exception {
		AtomicInteger polls = new AtomicInteger();
		HttpServer gate = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		gate.createContext("/", ex -> {
			polls.incrementAndGet();
			// Every poll gets code 200 with an empty data list, so no push ever arrives and only
			// the count matters.
			byte[] body = "{\"code\":\"200\",\"data\":[]}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		gate.start();
		try {
			ConstVar.TV_GATE = "http://127.0.0.1:" + gate.getAddress().getPort() + "/tvgate?";
			// The response callback does nothing, because only the number of polls the gate
			// receives is checked.
			GetUrlFromMobile poller = new GetUrlFromMobile(app, response -> { });
			poller.setToken("t1");
			// Setting the same token twice must not start a second poll loop, so one second in,
			// the count is 1.
			poller.setToken("t1");
			Thread.sleep(1000);
			assertEquals(1, polls.get());
			// the stopped thread wakes at 3 s and ends; the new one polls again at 4 s
			poller.stopGetAccessTokenThread();
			poller.setToken("t2");
			// The poller is restarted at 1 s and checked at 3.5 s, before the 4 s poll, so a count
			// of 2 shows the stopped thread added no poll.
			Thread.sleep(2500);
			assertEquals(2, polls.get());
		} finally {
			gate.stop(0);
		}
	}

	@Test
	public void welcomeTapAndTimerOpenQrScreenOnce() {
		Activity welcome = host.launch(new Intent(app, WelcomeActivity.class));
		ImageView background = (ImageView) welcome.findViewById(R.id.wele_background);
		assertEquals(R.drawable.code_bg, shadowOf(((BitmapDrawable) background.getDrawable()).getBitmap()).getCreatedFromResId());
		// Both the tap and the splash timer fire within 3500 ms. The single activity left must be
		// one QrCodeActivity.
		background.performClick();
		host.run(3500);
		assertEquals(1, host.activities().size());
		assertTrue(host.top() instanceof QrCodeActivity);
	}
}
