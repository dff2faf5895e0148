/*
 * Robolectric tests that pin down three pieces of static config behaviour: the JSON readers with
 * their fallbacks, screen scaling against a 1920x1080 design size, and ConstVar.init. Zoom
 * factors, the play list, VR_SPID and the server property all live in static state or system
 * properties, so every test that changes one puts it back before it ends.
 */
package com.branetec.lgvrtv.config;

import static org.junit.Assert.*;

import android.app.Application;

import com.branetec.lgvrtv.bean.NetVideoInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The rules of the config classes that the pairing flow, the player and the updater rest on. */
@RunWith(RobolectricTestRunner.class)
public class ConfigRulesTest {
	/**
	 * Robolectric's application; ConstVar.init needs it, and it supplies the external files
	 * directory that init is expected to use.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void jsonFallbacksAndNestedValuesAsJsonText() throws Exception {
		JSONObject obj = new JSONObject("{\"code\":200,\"data\":{\"url\":\"u\"},\"list\":[{\"id\":\"1\"}],\"n\":\"5\",\"bad\":\"x\"}");
		// The gate's answer: code as text, data handed on as JSON text that parses again.
		assertEquals("200", JsonTool.fromJsonObjGetString("code", obj, ""));
		// A nested object is not returned as a map but as JSON text that parses again.
		assertEquals("u", new JSONObject(JsonTool.fromJsonObjGetString("data", obj, "")).getString("url"));
		// Arrays are also returned as text, here through Tool's two-argument reader.
		assertEquals("1", new JSONArray(Tool.fromJsonObjGetString("list", obj)).getJSONObject(0).getString("id"));
		// A missing key returns the caller's default.
		assertEquals("0", JsonTool.fromJsonObjGetString("is_tvPlay", obj, "0"));
		// Tool's two-argument reader has no default parameter and gives "" for a missing key.
		assertEquals("", Tool.fromJsonObjGetString("msg", obj));
		// A numeric string is parsed, so "5" becomes 5.
		assertEquals(5, JsonTool.fromJsonObjGetInt("n", obj, 0));
		// A value that does not parse falls back to the default, here 7.
		assertEquals(7, JsonTool.fromJsonObjGetInt("bad", obj, 7));
		assertEquals(0L, JsonTool.fromJsonObjGetLong("stime", obj, 0L));
	}

	@Test
	public void zoomFromScreenSizeAgainst1920x1080() {
		// With 1280x720 both factors are 2/3: 1920·2/3 = 1280, 1080·2/3 = 720, and getMinSize uses
		// the same factor, so 420·2/3 = 280.
		AdapterToEvery.setXYZoom(1280, 720);
		assertEquals(1280, AdapterToEvery.getIntX(1920));
		assertEquals(720, AdapterToEvery.getIntY(1080));
		assertEquals(280, AdapterToEvery.getMinSize(420));
		// With 1920x1200 the x factor is 1 and the y factor is 1200/1080, so getMinSize takes the
		// smaller one, 1, and 420 stays 420.
		AdapterToEvery.setXYZoom(1920, 1200);
		assertEquals(1200, AdapterToEvery.getIntY(1080));
		assertEquals(420, AdapterToEvery.getMinSize(420));
		// Puts the factors back to 1 because they are static and would carry into later tests.
		AdapterToEvery.setXYZoom(1920, 1080);
	}

	@Test
	public void initResetsPlayListAndAddressesButKeepsSpid() {
		NetVideoInfo v = new NetVideoInfo();
		v.id = "m1";
		// The list and VR_SPID are filled first so the test can tell what init clears and what it
		// leaves alone.
		ConstVar.playList.setPlayList(Arrays.asList(v), true);
		ConstVar.VR_SPID = "77";
		try {
			// The property sets the server base, and each derived URL is that base with its own
			// path appended.
			System.setProperty("lgplayertv.server", "http://tv-gate.test:1/");
			ConstVar.init(app);
			assertEquals(0, ConstVar.playList.listsize());
			assertEquals("77", ConstVar.VR_SPID);
			assertEquals("http://tv-gate.test:1/tvgate?", ConstVar.TV_GATE);
			assertEquals("http://tv-gate.test:1/detail?plat=", ConstVar.VIDEO_DETAIL);
			assertEquals("http://tv-gate.test:1/vercheck?app=lgplayertv", ConstVar.GAME_VER_CHECK);
			assertEquals(app.getExternalFilesDir(null).getAbsolutePath() + "/", ConstVar.filePath);
			System.clearProperty("lgplayertv.server");
			ConstVar.init(app);
			assertEquals("http://127.0.0.1:8090/tvgate?", ConstVar.TV_GATE);
		} finally {
			// Restores the static SPID and clears the property even when an assertion fails, so
			// later tests do not see "77" or the test server.
			ConstVar.VR_SPID = "1000";
			System.clearProperty("lgplayertv.server");
		}
	}
}
