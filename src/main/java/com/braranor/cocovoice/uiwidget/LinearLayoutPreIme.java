/*
 * A linear layout that catches the Back key before the input method handles it and, when a
 * callback is set, passes it to that callback instead.
 */
package com.braranor.cocovoice.uiwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public class LinearLayoutPreIme extends LinearLayout {

	private Refreshable preImeCallback;

	public LinearLayoutPreIme(Context context) {
		super(context);
	}

	@SuppressLint("NewApi")
	public LinearLayoutPreIme(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LinearLayoutPreIme(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPreImeCallBack(Refreshable callback) {
		this.preImeCallback = callback;
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		// Back is consumed only when a callback is set, and the action is not checked, so key down
		// and key up each call onRefresh. Other keys, and Back with no callback, take normal
		// pre-IME dispatch.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			if (preImeCallback != null) {
				preImeCallback.onRefresh();
				return true;
			}
		}
		return super.dispatchKeyEventPreIme(event);
	}
}
