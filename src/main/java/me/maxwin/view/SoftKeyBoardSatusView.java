package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Placed in a window that resizes for the soft keyboard: when its height shrinks the keyboard has
 * come up, when it grows back the keyboard has gone; the listener is told how far it moved.
 */
public class SoftKeyBoardSatusView extends LinearLayout {
	/** Smallest change in height, in px, taken as the keyboard. */
	private static final int KEYBOARD_MIN_HEIGHT = 100;

	public interface SoftkeyBoardListener {
		void keyBoardStatus(int w, int h, int oldw, int oldh);

		void keyBoardVisable(int move);

		void keyBoardInvisable(int move);
	}

	private SoftkeyBoardListener listener;

	public SoftKeyBoardSatusView(Context context) {
		super(context);
	}

	public SoftKeyBoardSatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSoftKeyBoardListener(SoftkeyBoardListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener == null || oldw == 0 || oldh == 0) {
			return;
		}
		listener.keyBoardStatus(w, h, oldw, oldh);
		if (oldw != w) {
			return;
		}
		if (oldh - h > KEYBOARD_MIN_HEIGHT) {
			listener.keyBoardVisable(oldh - h);
		} else if (h - oldh > KEYBOARD_MIN_HEIGHT) {
			listener.keyBoardInvisable(h - oldh);
		}
	}
}
