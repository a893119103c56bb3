package com.selrelio.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;

import com.jaldelix.bbt.R;

/**
 * Explanation of the points (糖豆) with one button (btn_know_web) whose listener the caller sets.
 */
public class HtmlGroupDialog extends Dialog {
	public Button btn;

	public HtmlGroupDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_html);
		btn = (Button) findViewById(R.id.btn_know_web);
	}
}
