package com.selrelio.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;

import com.jaldelix.bbt.R;

/**
 * One-button dialog of the long-press menus ("收藏" by default; callers relabel it, e.g. "复制",
 * and set its listener).
 */
public class MyDialog extends Dialog {
	public Button dialog_btn;

	public MyDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_collect);
		setCanceledOnTouchOutside(true);
		dialog_btn = (Button) findViewById(R.id.btn_collect);
	}
}
