package com.selrelio.ui.swipeback;

import android.app.Activity;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds a screen's content and lets it be dragged to the right from the left edge. Let go past a
 * third of the width (or flung fast to the right) it slides out and the screen finishes; otherwise
 * it slides back.
 */
public class SwipeBackLayout extends FrameLayout {

	private static final float FINISH_FRACTION = 0.3f;
	/** A fling to the right faster than this (dp per second) closes the screen from anywhere. */
	private static final int FLING_VELOCITY = 1000;

	private Activity mActivity;
	private View mContentView;
	private ViewDragHelper mDragHelper;
	private boolean mEnable = true;
	private int mContentLeft;
	private float mFlingVelocity;

	public SwipeBackLayout(Activity activity) {
		super(activity);
		mActivity = activity;
		mDragHelper = ViewDragHelper.create(this, new ViewDragCallback());
		mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
		mFlingVelocity = FLING_VELOCITY * activity.getResources().getDisplayMetrics().density;
	}

	/**
	 * Moves the activity's content into this layout, which takes its place in the window.
	 */
	public void attachToActivity(Activity activity) {
		TypedArray a = activity.getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.windowBackground });
		int background = a.getResourceId(0, 0);
		a.recycle();
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		mContentView = decor.getChildAt(0);
		decor.removeView(mContentView);
		if (mContentView.getBackground() == null && background != 0) {
			mContentView.setBackgroundResource(background);
		}
		addView(mContentView);
		decor.addView(this);
	}

	public void setEnableGesture(boolean enable) {
		mEnable = enable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!mEnable || mContentView == null) {
			return false;
		}
		return mDragHelper.shouldInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mEnable || mContentView == null) {
			return super.onTouchEvent(event);
		}
		mDragHelper.processTouchEvent(event);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// a layout pass during a drag keeps the content where the finger has it
		if (mContentView != null) {
			mContentView.offsetLeftAndRight(mContentLeft);
		}
	}

	/** Moves the released content one frame on towards where it settles. */
	private final Runnable mSettle = new Runnable() {
		@Override
		public void run() {
			if (mDragHelper.continueSettling(true)) {
				ViewCompat.postOnAnimation(SwipeBackLayout.this, this);
			}
		}
	};

	private class ViewDragCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			return child == mContentView && mDragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return getWidth();
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			return Math.min(child.getWidth(), Math.max(left, 0));
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			mContentLeft = left;
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			int width = releasedChild.getWidth();
			boolean out = xvel > mFlingVelocity || (xvel >= 0 && mContentLeft > width * FINISH_FRACTION);
			if (mDragHelper.settleCapturedViewAt(out ? width : 0, 0)) {
				ViewCompat.postOnAnimation(SwipeBackLayout.this, mSettle);
			}
		}

		@Override
		public void onViewDragStateChanged(int state) {
			if (state == ViewDragHelper.STATE_IDLE && mContentLeft > 0
					&& mContentLeft >= getWidth() && !mActivity.isFinishing()) {
				mActivity.finish();
				mActivity.overridePendingTransition(0, 0);
			}
		}
	}
}
