package com.util;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixlalia.R;

/**
 * 数字键盘: a number keypad (1-9, 0, delete) for the door-unlock password, shown at the bottom
 * of the password box instead of the system keyboard. Digits are added to the end of the edit
 * text and delete removes the last one. The keypad view is added to the box the first time and
 * found again by its id afterwards.
 */
public class KeyboardUtil {
	private Activity m_activity;
	private Context m_context;
	private EditText m_editText;
	private KeyboardView m_keyboardView;
	private Keyboard m_keyboard;

	public KeyboardUtil(Activity activity, Context context, EditText editText, LinearLayout layout) {
		m_activity = activity;
		m_context = context;
		m_editText = editText;
		m_keyboard = new Keyboard(m_context, R.xml.keyboard_number);

		m_keyboardView = (KeyboardView) layout.findViewById(R.id.keyboard_view);
		if (m_keyboardView == null) {
			m_keyboardView = new KeyboardView(m_context, null);
			m_keyboardView.setId(R.id.keyboard_view);
			layout.addView(m_keyboardView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		m_keyboardView.setKeyboard(m_keyboard);
		m_keyboardView.setPreviewEnabled(false);
		m_keyboardView.setOnKeyboardActionListener(m_actionListener);
	}

	/**
	 * 显示键盘, closing the system keyboard if it is open
	 */
	public void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) m_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(m_editText.getWindowToken(), 0);
		m_keyboardView.setVisibility(View.VISIBLE);
	}

	private KeyboardView.OnKeyboardActionListener m_actionListener = new KeyboardView.OnKeyboardActionListener() {
		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			Editable editable = m_editText.getText();
			if (primaryCode == Keyboard.KEYCODE_DELETE) {
				if (editable.length() > 0) {
					editable.delete(editable.length() - 1, editable.length());
				}
			} else {
				// Key codes are the characters' codes, e.g. 49 is "1".
				editable.append(Character.toString((char) primaryCode));
			}
		}

		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void swipeUp() {
		}
	};
}
