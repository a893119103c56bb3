package com.selrelio.util;

import android.util.Log;

/**
 * Info log under the tag "Logs".
 */
public class Logs {

	public static void i(String msg) {
		Log.i("Logs", msg);
	}
}
