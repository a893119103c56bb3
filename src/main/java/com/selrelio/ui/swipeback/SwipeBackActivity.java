package com.selrelio.ui.swipeback;

import android.os.Bundle;

import com.melsanor.yixin.activity.BaseActivity;

/**
 * A screen closed by dragging it to the right from the left edge.
 */
public class SwipeBackActivity extends BaseActivity {

	private SwipeBackLayout mSwipeBackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSwipeBackLayout = new SwipeBackLayout(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// the subclass has set its content by now
		mSwipeBackLayout.attachToActivity(this);
	}

	public void setSwipeBackEnable(boolean enable) {
		mSwipeBackLayout.setEnableGesture(enable);
	}
}
