package com.selrelio.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldelix.bbt.R;

/**
 * Category filter dialog: a title over a list whose adapter and item listener the caller sets.
 */
public class MyDialogFL extends Dialog {
	public TextView tv_title;
	public ListView listview_fl;

	public MyDialogFL(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_fenlei);
		setCanceledOnTouchOutside(true);
		tv_title = (TextView) findViewById(R.id.tv_title);
		listview_fl = (ListView) findViewById(R.id.listview_fl);
	}
}
