package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pager of the user-data wizard: pages change only through its next/back buttons.
 */
public class CustomViewPager extends NoScrollViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
