package tools;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast messages.
 */
public class UIHelper {

	/**
	 * Shows msg for time (Toast.LENGTH_SHORT or LENGTH_LONG).
	 */
	public static void ToastMessage(Context context, String msg, int time) {
		Toast.makeText(context, msg, time).show();
	}
}
