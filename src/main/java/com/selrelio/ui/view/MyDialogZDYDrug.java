package com.selrelio.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldelix.bbt.R;

/**
 * Dialog for typing the name of a drug that is not in the library; the caller handles
 * btn_confirm and reads et_in_drugname, cancel closes it.
 */
public class MyDialogZDYDrug extends Dialog {
	public TextView tv_adddrug;
	public EditText et_in_drugname;
	public Button btn_confirm;

	public MyDialogZDYDrug(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_drug);
		tv_adddrug = (TextView) findViewById(R.id.tv_adddrug);
		et_in_drugname = (EditText) findViewById(R.id.et_in_drugname);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
