package com.example.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView of the ruler pickers that tells its listener the scroll position (px) once
 * scrolling has come to rest, after the finger lifts or after startScrollerTask.
 */
public class ObservableScrollView extends ScrollView {
	/** Time between two looks at the scroll position, in ms. */
	private static final int CHECK_DELAY = 100;

	public interface OnScrollStopListner {
		void onScrollChange(int index);
	}

	private OnScrollStopListner listener;
	private int lastPosition;

	private final Runnable scrollerTask = new Runnable() {
		@Override
		public void run() {
			int position = getScrollY();
			if (position == lastPosition) {
				if (listener != null) {
					listener.onScrollChange(position);
				}
			} else {
				lastPosition = position;
				postDelayed(this, CHECK_DELAY);
			}
		}
	};

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollStopListner(OnScrollStopListner listener) {
		this.listener = listener;
	}

	/** Watches the scroll position until it stops changing, then tells the listener. */
	public void startScrollerTask() {
		removeCallbacks(scrollerTask);
		lastPosition = getScrollY();
		postDelayed(scrollerTask, CHECK_DELAY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			startScrollerTask();
		}
		return super.onTouchEvent(ev);
	}
}
