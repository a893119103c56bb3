/*
 * Builds and shows a Toast in one call, and reads the screen width from the context's display
 * metrics.
 */
package com.selrelio.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts, and the device width in pixels.
 */
public class T {

	public static void show(Context context, CharSequence message, int duration) {
		Toast.makeText(context, message, duration).show();
	}

	public static void showShort(Context context, CharSequence message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showShort(Context context, int resId) {
		// resId names a string resource, which Toast resolves through the context.
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static int getDeviceWidth(Context context) {
		// Physical pixels, not dp, taken from the current metrics, so the value follows the
		// orientation at the time of the call.
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
