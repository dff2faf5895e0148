/*
 * Acts as an input surface that can open the soft keyboard and pass two of its keys to the
 * ILGPlayer. init makes the view focusable and gets the InputMethodManager that showKeyBoard uses.
 * When an input method connects, onCreateInputConnection sets text-input options and returns
 * MyInputConnection.
 */
package com.pelvevik.control;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.pelvevik.lgplayer.ILGPlayer;

public class CtrlPanel extends ImageView {

	private ILGPlayer mPlayer = null;

	public CtrlPanel(ILGPlayer player, Context context) {
		super(context);
		mPlayer = player;
		init();
	}

	private InputMethodManager input = null;

	/**
	 * Being focusable in touch mode lets the panel take focus from touch, and the input method
	 * attaches to the focused view.
	 */
	private void init() {
		setFocusable(true);
		setFocusableInTouchMode(true);
		input = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);

	}

	public void showKeyBoard() {

		// Flags 0 asks for the keyboard without SHOW_IMPLICIT or SHOW_FORCED. The constructor
		// always runs init, so input is set.
		input.showSoftInput(this, 0);
	}

	class MyInputConnection extends BaseInputConnection {
		String inputString = "";

		SpannableStringBuilder mEditable = null;

		public MyInputConnection(View targetView, boolean fullEditor) {
			super(targetView, fullEditor);
		}

		@Override
		public boolean sendKeyEvent(KeyEvent event) {

			// The key down sends the press/release pair, so the key up of the same tap sends
			// nothing. Back is not forwarded, and every key still reaches the base connection.
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {

				mPlayer.keyEvent(true, 40, '\r', 0, 0);
				mPlayer.keyEvent(false, 40, '\r', 0, 0);
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {

				mPlayer.keyEvent(true, 42, '\b', 0,
						0);
				mPlayer.keyEvent(false, 42, '\b', 0,
						0);
			}
			return super.sendKeyEvent(event);
		}

		@Override
		public boolean commitText(CharSequence text, int newCursorPosition) {

			return super.commitText(text, newCursorPosition);
		}

		@Override
		public Editable getEditable() {
			// Created once per connection and then reused, seeded with a fixed text. The default
			// factory returns a SpannableStringBuilder, so the cast holds.
			if (this.mEditable == null) {
				Editable.Factory factory = Editable.Factory.getInstance();
				this.mEditable = (SpannableStringBuilder) factory
						.newEditable("Placeholder");
			}
			return this.mEditable;
		}

	}

	// Configures the soft keyboard and routes its input through MyInputConnection
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {

		// The |= operators keep flags already in outAttrs. NO_EXTRACT_UI stops the full-screen
		// edit box, and -1 selection bounds report that no selection is known.
		outAttrs.inputType |= InputType.TYPE_CLASS_TEXT;
		outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
		outAttrs.actionLabel = null;
		outAttrs.hintText = "Insert text";
		outAttrs.initialCapsMode = 0;
		outAttrs.initialSelStart = -1;
		outAttrs.initialSelEnd = -1;
		outAttrs.label = "hello";

		return new MyInputConnection(this, true);
	}

}
