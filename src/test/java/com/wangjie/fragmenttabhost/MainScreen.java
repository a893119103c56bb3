package com.wangjie.fragmenttabhost;

import android.app.Activity;

import com.jaldelix.bbt.Backend;
import com.selrelio.service.XXService;
import com.selrelio.util.PreferenceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The signed-in user's main screen as the app opens it. The host binds XXService for the screen as a device
 * would (Robolectric binds no service by itself), so the chat login runs against the chat server.
 */
public final class MainScreen {
	public static XXService service;

	private MainScreen() {
	}

	public static MainNewActivity open() {
		host(MainNewActivity.class);
		return Robolectric.buildActivity(MainNewActivity.class).setup().get();
	}

	/** The running task and the chat service binding a main screen (this one or an older one) expects. */
	static void host(Class<? extends Activity> main) {
		Backend.hostTask(main);
		service = Backend.bindChat();
	}

	public static int uid() {
		return PreferenceUtils.getPrefInt(RuntimeEnvironment.getApplication(), "uid", 0);
	}

	public static String token() {
		return PreferenceUtils.getPrefString(RuntimeEnvironment.getApplication(), "token", "");
	}
}
