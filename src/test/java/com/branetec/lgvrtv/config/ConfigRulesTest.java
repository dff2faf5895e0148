package com.branetec.lgvrtv.config;

import static org.junit.Assert.*;

import android.app.Application;

import com.branetec.lgvrtv.bean.NetVideoInfo;
import com.pelvevik.update.MD5;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The rules of the config classes that the pairing flow, the player and the updater rest on. */
@RunWith(RobolectricTestRunner.class)
public class ConfigRulesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void jsonFallbacksAndNestedValuesAsJsonText() throws Exception {
		JSONObject obj = new JSONObject("{\"code\":200,\"data\":{\"url\":\"u\"},\"list\":[{\"id\":\"1\"}],\"n\":\"5\",\"bad\":\"x\"}");
		// The gate's answer: code as text, data handed on as JSON text that parses again.
		assertEquals("200", JsonTool.fromJsonObjGetString("code", obj, ""));
		assertEquals("u", new JSONObject(JsonTool.fromJsonObjGetString("data", obj, "")).getString("url"));
		assertEquals("1", new JSONArray(Tool.fromJsonObjGetString("list", obj)).getJSONObject(0).getString("id"));
		assertEquals("0", JsonTool.fromJsonObjGetString("is_tvPlay", obj, "0"));
		assertEquals("", Tool.fromJsonObjGetString("msg", obj));
		assertEquals("fb", JsonTool.fromJsonObjGetString("msg", null, "fb"));
		assertEquals(5, JsonTool.fromJsonObjGetInt("n", obj, 0));
		assertEquals(7, JsonTool.fromJsonObjGetInt("bad", obj, 7));
		assertEquals(0L, JsonTool.fromJsonObjGetLong("stime", obj, 0L));
	}

	@Test
	public void preferenceFilesNamedAndDefault() {
		assertTrue(SharePreferenceTool.getAll(app, "history").isEmpty());
		SharePreferenceTool.setParam(app, "history", "v1", "{\"a\":1}");
		SharePreferenceTool.setParam(app, "history", "v2", "{}");
		assertEquals("{\"a\":1}", SharePreferenceTool.getParam(app, "history", "v1", ""));
		assertEquals("", SharePreferenceTool.getParam(app, "history", "v3", ""));
		assertTrue(SharePreferenceTool.hasKey(app, "history", "v2"));
		assertTrue(SharePreferenceTool.removePrefKey(app, "history", "v2"));
		assertEquals(1, SharePreferenceTool.getAll(app, "history").size());
		SharePreferenceTool.clearPref(app, "history");
		assertTrue(SharePreferenceTool.getAll(app, "history").isEmpty());

		// The Pref methods share one default file, apart from the named ones.
		assertTrue(SharePreferenceTool.getPrefBoolean(app, "flag", true));
		SharePreferenceTool.setPrefBoolean(app, "flag", false);
		SharePreferenceTool.setPrefInt(app, "n", 3);
		SharePreferenceTool.setPrefString(app, "s", "t");
		assertFalse(SharePreferenceTool.getPrefBoolean(app, "flag", true));
		assertEquals(3, SharePreferenceTool.getPrefInt(app, "n", 0));
		assertEquals("t", SharePreferenceTool.getPrefString(app, "s", ""));
		assertEquals(0.5f, SharePreferenceTool.getPrefFloat(app, "f", 0.5f), 0f);
		assertFalse(SharePreferenceTool.hasKey(app, "history", "s"));
	}

	@Test
	public void queryStringAndSignature() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("act", "init");
		params.put("spid", "1000");
		params.put("plat", "android tv&x");
		params.put("_ts", "1");
		// Key order, values URL-encoded; the signature is MD5 of the raw values in key order, then the key.
		assertEquals("_ts=1&act=init&plat=android+tv%26x&spid=1000", Tool.getMapParamsString(params, null));
		assertEquals("1ad8d4467eb90307bbfafaf98cbd6ed9", Tool.getParamsMD5String(params, "K", "#"));
		assertEquals("b26fc74c5735d58c82ebc97ca1a40e63", Tool.getMD5("片"));
		assertEquals("片 1", Tool.UTFDecode("%E7%89%87+1"));
	}

	@Test
	public void zoomFromScreenSizeAgainst1920x1080() {
		AdapterToEvery.setXYZoom(1280, 720);
		assertEquals(1280, AdapterToEvery.getIntX(1920));
		assertEquals(720, AdapterToEvery.getIntY(1080));
		assertEquals(280, AdapterToEvery.getMinSize(420));
		AdapterToEvery.setXYZoom(1920, 1200);
		assertEquals(1200, AdapterToEvery.getIntY(1080));
		assertEquals(420, AdapterToEvery.getMinSize(420));
		AdapterToEvery.setXYZoom(1920, 1080);
	}

	@Test
	public void md5OfFile() throws Exception {
		File f = tmp.newFile("a.apk");
		Files.write(f.toPath(), "abc".getBytes("UTF-8"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getFileMD5(f.getPath()));
	}

	@Test
	public void initResetsPlayListAndAddressesButKeepsSpid() {
		NetVideoInfo v = new NetVideoInfo();
		v.id = "m1";
		ConstVar.playList.setPlayList(Arrays.asList(v), true);
		ConstVar.VR_SPID = "77";
		try {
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
			ConstVar.VR_SPID = "1000";
			System.clearProperty("lgplayertv.server");
		}
	}
}
