package com.selrelio.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Loading dialogs. They are returned unshown; the caller shows and dismisses them.
 */
public class DialogUtil {

	public static Dialog getLoginDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public static Dialog getLoginDialog(Context context) {
		return getLoginDialog(context, "加载中...");
	}
}
