package com.jaldelix.bbt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, not a test (its name matches none of surefire's includes): runs the manifest's launcher activity
 * (or -Dactivity=fully.qualified.Name) with the real application under Robolectric, lets it work for a few
 * seconds, follows the screen it routes to, and saves target/screenshots/NAME.png of each (tools/start.sh).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		String name = System.getProperty("activity", "");
		Intent intent = name.isEmpty()
				? ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName())
				: new Intent().setClassName(ctx, name);
		Activity activity = start(intent);
		for (int i = 0; i < 2 && activity != null; i++) {
			work(4);
			save(activity);
			Intent next = shadowOf(activity).getNextStartedActivity();
			activity = next == null || next.getComponent() == null ? null : start(next);
		}
	}

	/** Gives the host what a device has for the screen (its running task, the chat service binding), then starts it. */
	private static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Backend.hostTask(cls);
		Backend.bindChat();
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs the main looper for the given seconds of clock time, so that server answers and delays arrive. */
	private static void work(int seconds) throws InterruptedException {
		for (int i = 0; i < seconds * 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	private static void save(Activity activity) throws Exception {
		String name = activity.getClass().getSimpleName();
		System.out.println("Showing " + activity.getClass().getName() + " -> " + save(activity.getWindow().getDecorView(), name));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  dialog -> " + save(dialog.getWindow().getDecorView(), name + "-dialog"));
		}
	}

	private static File save(View root, String name) throws Exception {
		if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE || root.getWidth() == 0) {
			return null;
		}
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File out = new File("target/screenshots", name + ".png");
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		return out;
	}
}
