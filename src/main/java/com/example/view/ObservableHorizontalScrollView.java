package com.example.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView of the ruler pickers that tells its listener the horizontal scroll position (px) once
 * scrolling has come to rest, after the finger lifts or after startScrollerTask.
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {

	public interface OnScrollStopListner extends ObservableScrollView.OnScrollStopListner {
	}

	private final ScrollStopTask scrollerTask = new ScrollStopTask(this) {
		@Override
		int position() {
			return getScrollX();
		}
	};

	public ObservableHorizontalScrollView(Context context) {
		super(context);
	}

	public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollStopListner(OnScrollStopListner listener) {
		scrollerTask.listener = listener;
	}

	/** Watches the scroll position until it stops changing, then tells the listener. */
	public void startScrollerTask() {
		scrollerTask.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			startScrollerTask();
		}
		return super.onTouchEvent(ev);
	}
}
