package com.selrelio.ui.xlistview;

import android.content.Context;
import android.util.AttributeSet;

import me.maxwin.view.XListView;

/**
 * Message list of the chat screens: pulling down asks the listener (onRefresh) for older
 * messages, the same gestures and calls as XListView.
 */
public class MsgListView extends XListView {

	public MsgListView(Context context) {
		super(context);
	}

	public MsgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MsgListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
