/*
 * Tests the LgInputkb input-method service against a recording editor. With no key table loaded,
 * every key reaches the editor unchanged as a down/up pair. initKeyMap loads a per-version JSON
 * table from shared preferences for a game package and remaps keys through KeyConfig names.
 * clearKeyMap, destroying the service, an unknown version or malformed JSON each leave no table,
 * while an empty version keeps the current one. inputText commits text through the main looper,
 * and only to an editor that is already bound.
 */
package com.branetec.vrclient.game.key;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;

import com.branetec.lgvrtv.config.SharePreferenceTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LgInputkbTest {
	private static final String GAME = "com.example.game";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Each event that reaches the editor, written as "down N" or "up N".
	 */
	private final List<String> sent = new ArrayList<>();
	private ServiceController<LgInputkb> controller;
	private LgInputkb ime;
	private BaseInputConnection editor;

	@Before
	public void bindEditor() {
		// Built through a controller so onCreate runs; the same controller is destroyed after each
		// test.
		controller = Robolectric.buildService(LgInputkb.class).create();
		ime = controller.get();
		// A full editor, so getEditable holds committed text; sendKeyEvent is overridden to record
		// keys instead of applying them.
		editor = new BaseInputConnection(new View(app), true) {
			@Override
			public boolean sendKeyEvent(KeyEvent event) {
				sent.add((event.getAction() == KeyEvent.ACTION_DOWN ? "down " : "up ") + event.getKeyCode());
				return true;
			}
		};
		// Binds the editor to the service; key events and text have nowhere to go until this is
		// done.
		ime.onCreateInputMethodInterface().startInput(editor, new EditorInfo());
	}

	@After
	public void destroy() {
		controller.destroy();
	}

	private void saveTable(String version, String json) {
		// Tables are stored under the StartGameUtils file name and keyed by version string; the
		// value maps KeyConfig names to key codes, given as a number or as a string.
		SharePreferenceTool.setParam(app, StartGameUtils.KEY_SAVE_FILE_NAME, version, json);
	}

	/** Presses and releases the key; returns what the editor received. */
	private List<String> press(int keyCode) {
		sent.clear();
		ime.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		ime.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		// Returns a copy, because the next press clears the shared list.
		return new ArrayList<>(sent);
	}

	private static List<String> pair(int keyCode) {
		return List.of("down " + keyCode, "up " + keyCode);
	}

	@Test
	public void keysPassUnchangedUntilATableRemapsThem() throws Exception {
		// registered as Android finds input methods: the service with its android.view.im resource
		ResolveInfo found = app.getPackageManager().resolveService(
				new Intent(InputMethod.SERVICE_INTERFACE).setPackage(app.getPackageName()), PackageManager.GET_META_DATA);
		// Checks the manifest entry that Android uses to find input methods: the service's name
		// resolves from the input-method intent.
		assertEquals(LgInputkb.class.getName(), new InputMethodInfo(app, found).getServiceName());

		int y = KeyEvent.KEYCODE_BUTTON_Y;
		assertEquals(pair(y), press(y));

		// KEY_A maps to 29 (KEYCODE_A) and KEY_UP maps to "51" (KEYCODE_W); the quoted number
		// shows that string values are accepted.
		saveTable("1.2", "{\"" + KeyConfig.KEY_A + "\":29,\"" + KeyConfig.KEY_UP + "\":\"51\"}");
		LgInputkb.initKeyMap(app, GAME, "1.2");
		assertEquals(GAME, LgInputkb.getGamePackFromKeyMap());
		// Button Y is the key that KEY_A names, so pressing it now sends A down and up.
		assertEquals(pair(KeyEvent.KEYCODE_A), press(y));
		assertEquals(pair(KeyEvent.KEYCODE_W), press(KeyEvent.KEYCODE_DPAD_UP));
		// a configured key without an entry goes to the default handling, nothing reaches the editor
		sent.clear();
		// onKeyDown returns false for this key, so the system's default handling applies.
		assertFalse(ime.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
		assertTrue(sent.isEmpty());

		LgInputkb.inputText("abc");
		// The text is posted to the main looper, so it arrives only after the looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("abc", editor.getEditable().toString());
	}

	@Test
	public void clearKeyMapAndDestroyDropTheTable() {
		saveTable("1.2", "{\"" + KeyConfig.KEY_A + "\":29}");
		LgInputkb.initKeyMap(app, GAME, "1.2");
		// After clearing, Y passes through unchanged again.
		LgInputkb.clearKeyMap();
		assertEquals(pair(KeyEvent.KEYCODE_BUTTON_Y), press(KeyEvent.KEYCODE_BUTTON_Y));

		LgInputkb.initKeyMap(app, GAME, "1.2");
		// Destroying the service drops the loaded table, which shows as a null game package.
		controller.destroy();
		assertNull(LgInputkb.getGamePackFromKeyMap());
		controller = Robolectric.buildService(LgInputkb.class).create();
		ime = controller.get();
		// Text sent before any editor is bound is lost and is not replayed by the later
		// startInput, so the editable stays "".
		LgInputkb.inputText("abc"); // no editor yet: dropped
		shadowOf(Looper.getMainLooper()).idle();
		ime.onCreateInputMethodInterface().startInput(editor, new EditorInfo());
		assertEquals(pair(KeyEvent.KEYCODE_BUTTON_Y), press(KeyEvent.KEYCODE_BUTTON_Y));
		assertEquals("", editor.getEditable().toString());
	}

	@Test
	public void aMissingOrBadTableLeavesKeysUnmapped() {
		saveTable("1.2", "{\"" + KeyConfig.KEY_A + "\":29}");
		// A truncated table saved under 1.3 to test the parse failure.
		saveTable("1.3", "{\"" + KeyConfig.KEY_A + "\":");
		LgInputkb.initKeyMap(app, GAME, "1.2");
		// an empty version keeps the table loaded before
		LgInputkb.initKeyMap(app, GAME, "");
		assertEquals(pair(KeyEvent.KEYCODE_A), press(KeyEvent.KEYCODE_BUTTON_Y));

		// An unknown version does not keep the earlier table; it removes it.
		LgInputkb.initKeyMap(app, GAME, "9.9");
		assertNull(LgInputkb.getGamePackFromKeyMap());
		assertEquals(pair(KeyEvent.KEYCODE_BUTTON_Y), press(KeyEvent.KEYCODE_BUTTON_Y));

		LgInputkb.initKeyMap(app, GAME, "1.2");
		// Malformed JSON also discards the 1.2 table loaded just before.
		LgInputkb.initKeyMap(app, GAME, "1.3");
		assertNull(LgInputkb.getGamePackFromKeyMap());
		assertEquals(pair(KeyEvent.KEYCODE_BUTTON_Y), press(KeyEvent.KEYCODE_BUTTON_Y));
	}
}
