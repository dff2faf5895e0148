/*
 * Robolectric tests of MainActivity's five-entry menu, driven through AppHost. D-pad keys move
 * focus along the menu, and each entry's page is read back as the texts under R.id.content. Each
 * test starts a StandInServer from stubs/server first and stops it afterwards. tearDown also
 * destroys any GetUrlFromMobile poller the launch created, so it cannot outlive the test. The
 * tests cover arrow navigation with tile focus scaling, an offline start on the settings entry,
 * and the double-back exit that also finishes other open activities.
 */
package com.branetec.lgvrtv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branetec.lgvrtv.view.GetUrlFromMobile;
import com.pelvevik.lgplayertv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import host.AppHost;
import host.TvResources;
import standin.StandInServer;

/** Job 7: the five-tab main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TvResources.class)
public class MainMenuTest {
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
		server.stop();
	}

	private TextView entry(Activity main, int i) {
		// Child i of menu_layout is a container, and its first child is that entry's TextView.
		return (TextView) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.menu_layout)).getChildAt(i)).getChildAt(0);
	}

	private List<String> page(Activity main) {
		// Runs the host for 100 ms so the page switch can settle before its texts are collected.
		host.run(100);
		return host.texts(main.findViewById(R.id.content));
	}

	/** The entry i is white and focused, the others take menu_font_select_color. */
	private void assertSelected(Activity main, int i) {
		for (int k = 0; k < 5; k++) {
			// Exactly one entry, index i, must be white. Every other entry must use
			// menu_font_select_color.
			assertEquals(app.getColor(k == i ? R.color.white : R.color.menu_font_select_color),
					entry(main, k).getCurrentTextColor());
		}
	}

	@Test
	public void arrowsSwitchPagesAndVideoTileOpensQrScreen() {
		Activity main = host.launch(new Intent(app, MainActivity.class));
		assertEquals(5, ((ViewGroup) main.findViewById(R.id.menu_layout)).getChildCount());
		// When online, the menu starts on entry 1, the video page.
		assertTrue(entry(main, 1).isFocused());
		assertEquals(Arrays.asList("扫码看视频", "敬请期待", "敬请期待"), page(main));

		// The remote's arrows move along the menu and the page follows the focus.
		String[][] pages = { { "VIP" }, { "扫码看视频", "敬请期待", "敬请期待" }, { "其他" }, { "航拍" }, { "设置" } };
		// at holds the current index. Every target differs from it by one, so one RIGHT or LEFT
		// reaches it: 1→2 sends RIGHT and 4→3 sends LEFT. The path visits both ends and ends back
		// on entry 1.
		int at = 1;
		for (int i : new int[] { 2, 3, 4, 3, 2, 1, 0, 1 }) {
			host.key(i > at ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT);
			at = i;
			assertTrue(entry(main, i).isFocused());
			assertSelected(main, i);
			assertEquals(Arrays.asList(pages[i]), page(main));
		}

		// Tiles grow on focus and shrink when it leaves; Up on tile 1 hands focus back to the menu.
		View tile1 = main.findViewById(R.id.videoitem_1);
		View tile2 = main.findViewById(R.id.videoitem_2);
		// The loop leaves focus on entry 1, so DOWN enters that page's first tile.
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(tile1.isFocused());
		// 300 ms lets the focus scale animation finish, so the scale reads 1.1 rather than an
		// intermediate value.
		host.run(300);
		assertEquals(1.1f, tile1.getScaleX(), 0.001f);
		tile2.requestFocus();
		host.run(300);
		assertEquals(1f, tile1.getScaleX(), 0.001f);
		assertEquals(1.1f, tile2.getScaleY(), 0.001f);
		tile1.requestFocus();
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		assertTrue(entry(main, 1).isFocused());

		// From entry 1, DOWN reaches tile 1 again and CENTER opens the QR screen. The test waits
		// up to 2000 ms for it.
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(host.runUntil(() -> host.top() instanceof QrCodeActivity, 2000));
	}

	@Test
	public void offlineShowsSettingsFirst() {
		// A null active network makes the app start offline, so focus and page begin on entry 4.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity main = host.launch(new Intent(app, MainActivity.class));
		assertTrue(entry(main, 4).isFocused());
		assertEquals(Arrays.asList("设置"), page(main));
		assertEquals(app.getColor(R.color.white), entry(main, 4).getCurrentTextColor());
	}

	@Test
	public void backTwiceClosesAndFinishesRegisteredActivities() {
		// QrCodeActivity is launched first so it sits under MainActivity. The second back press
		// must then finish it as well, which is checked after running 100 ms.
		Activity qr = host.launch(new Intent(app, QrCodeActivity.class));
		Activity main = host.launch(new Intent(app, MainActivity.class));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first press only shows the main_back_down_tips toast. The second press finishes the
		// activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(app.getString(R.string.main_back_down_tips), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
		host.run(100);
		assertTrue(qr.isFinishing());
	}
}
