package com.example.view;

import android.view.View;

/**
 * Watches a ruler scroll view's position until it stops changing, then tells the listener the
 * position (px); both ObservableScrollView and ObservableHorizontalScrollView use it.
 */
abstract class ScrollStopTask implements Runnable {
	/** Time between two looks at the scroll position, in ms. */
	private static final int CHECK_DELAY = 100;

	private final View view;
	ObservableScrollView.OnScrollStopListner listener;
	private int lastPosition;

	ScrollStopTask(View view) {
		this.view = view;
	}

	abstract int position();

	void start() {
		view.removeCallbacks(this);
		lastPosition = position();
		view.postDelayed(this, CHECK_DELAY);
	}

	@Override
	public void run() {
		int position = position();
		if (position == lastPosition) {
			if (listener != null) {
				listener.onScrollChange(position);
			}
		} else {
			lastPosition = position;
			view.postDelayed(this, CHECK_DELAY);
		}
	}
}
