package com.branetec.lgvrtv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.branetec.lgvrtv.config.ConstVar;
import com.pelvevik.app.VideoPlayerActivity;
import com.pelvevik.lgplayertv.R;
import com.pelvevik.media.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import host.AppHost;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PairingFlowTest {
	private StandInServer server;
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer(0, new File("stubs/server"));
		server.start();
		System.setProperty("lgplayertv.server", server.getBase());
		ConstVar.init(RuntimeEnvironment.getApplication());
		host = new AppHost(System.out);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String qrUrl() {
		assertTrue(host.runUntil(() -> qr() != null, 8000));
		return qr();
	}

	private String qr() {
		Activity top = host.top();
		if (!(top instanceof QrCodeActivity)) {
			return null;
		}
		for (String t : host.texts(top.getWindow().getDecorView())) {
			if (t.startsWith("QR: ")) {
				return t.substring(4);
			}
		}
		return null;
	}

	private static String push(String url, String id, String file) throws Exception {
		String json = "{\"id\":\"" + id + "\",\"name\":\"%E7%89%87" + id + "\",\"down_url\":\""
				+ System.getProperty("lgplayertv.server") + "files/" + file
				+ "\",\"total_level\":0,\"is_tvPlay\":\"0\",\"pt\":0,\"level_vip\":0,\"level\":\"\",\"video_score\":\"8\",\"stime\":0,\"curLevelIndex\":0}";
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(json.getBytes("UTF-8"));
		}
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	private boolean playing(String id) {
		VideoPlayerActivity p = VideoPlayerActivity.getvideoPlayInstance();
		if (p == null || host.top() != p) {
			return false;
		}
		VideoView vv = (VideoView) p.findViewById(R.id.video_view);
		return id.equals(ReflectionHelpers.getField(p, "id")) && vv.isPlaying();
	}

	@Test
	public void pushFromPhonePlaysThroughKeyTips() throws Exception {
		host.launch(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
		String url = qrUrl();
		assertTrue(url, url.startsWith(server.getBase() + "push?token="));
		System.out.println(push(url, "m1", "sample.mp4"));
		assertTrue(host.runUntil(() -> host.top() instanceof HandleKeyTipsActivity, 8000));
		ImageView guide = (ImageView) host.top().findViewById(R.id.handle_key_tips_imageview);
		System.out.println("guide1 " + shadowOf(guide.getDrawable()).getCreatedFromResId());
		guide.performClick();
		System.out.println("guide2 " + guide.getDrawable());
		guide.performClick();
		assertTrue(host.runUntil(() -> playing("m1"), 8000));
		host.run(5000);
	}
}
