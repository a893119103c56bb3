package com.selrelio.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jaldelix.bbt.R;

/**
 * Dialog asking how many packages of a drug were added; the caller handles btn_confirm and reads
 * et_num, cancel closes it.
 */
public class MyDialogAddDurg extends Dialog {
	public Button btn_confirm;
	public EditText et_num;

	public MyDialogAddDurg(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_add_drugsize);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		et_num = (EditText) findViewById(R.id.et_num);
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
