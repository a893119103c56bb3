/*
 * Walks the rows of the settings screen and checks what each one opens and keeps. Two zero-filled
 * files are written, one in the app cache and one under the shared cache folder, so the size shown
 * on entry and the clear at the end have something to measure. Each row is clicked on a single
 * settings instance, and the screen it starts is taken with next. Notification and privacy choices
 * are checked on a second visit to show that they persist.
 */
package com.melsanor.yixin.activity;

import static com.jaldelix.bbt.Backend.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldelix.bbt.Backend;
import com.jaldelix.bbt.R;
import com.jungly.gridpasswordview.GridPasswordView;
import com.selrelio.app.XXApp;
import com.selrelio.util.PreferenceUtils;
import com.wangjie.fragmenttabhost.Constants;
import com.wangjie.fragmenttabhost.MainNewActivity;
import com.wangjie.fragmenttabhost.TabDFmTest;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	/**
	 * Application context used for storage paths and preferences.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Creates any missing parent folders, then writes the given number of zero bytes.
	 */
	private static void junk(File file, int bytes) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[bytes]);
		}
	}

	@Test
	public void settingsRowsOpenTheirScreensKeepTheChoicesAndClearTheCache() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a device's storage, as installed
		// Write permission is granted so the app may write to and delete from the shared cache
		// folder.
		shadowOf((Application) ctx).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		String mobile = Backend.signIn();
		int uid = PreferenceUtils.getPrefInt(ctx, "uid", 0);
		File inApp = new File(ctx.getCacheDir(), "junk.bin"), onCard = new File(Constants.CACHE_BBT, "image/junk.jpg");
		junk(inApp, 1024 * 1024);
		// 1 MiB plus 512 KiB is 1,572,864 bytes, which is 1.50 times 1,048,576, so the size label
		// counts both folders in 1024-based megabytes.
		junk(onCard, 512 * 1024);
		MainNewActivity main = TabDFmTest.meTab(); // the way in, which also sets up the image loader
		// Item 5 of the me-tab list opens the settings screen.
		shadowOf((ListView) main.findViewById(R.id.listview_all)).performItemClick(5);
		SettingActivity settings = next(main, SettingActivity.class);
		TextView size = settings.findViewById(R.id.tv_folder_size);
		assertEquals("1.50MB", size.getText().toString());

		// account and security: the account number and mobile, the password pad, the password change
		settings.findViewById(R.id.rl1).performClick();
		AccoutSafeActivity account = next(settings, AccoutSafeActivity.class);
		// The account number shown is the uid plus 620000; a uid of 3 would read 620003.
		assertEquals(String.valueOf(uid + 620000), ((TextView) account.findViewById(R.id.tv_uid)).getText().toString());
		assertEquals(mobile, ((TextView) account.findViewById(R.id.tv_mobile)).getText().toString());
		account.findViewById(R.id.rl1).performClick();
		GridPasswordView pad = next(account, TestGridPasswordActivity.class).findViewById(R.id.gpv_customUi);
		assertEquals(View.VISIBLE, pad.getVisibility());
		account.findViewById(R.id.rl3).performClick();
		next(account, FindPwdActivity.class);
		// Opening the password change from this screen sets this app-wide flag.
		assertTrue(XXApp.getInstance().isASActivityToModPsd());
		account.findViewById(R.id.btn_logout).performClick();
		// The account screen's logout finishes that screen and leaves the confirmation dialog
		// open. Dismissing the dialog keeps the session for the rest of the test.
		assertTrue(account.isFinishing());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出登录吗?", shadowOf(ask).getMessage().toString());
		ask.dismiss();

		// notifications: sound on and vibrate off until changed; kept for the next visit
		settings.findViewById(R.id.rl2).performClick();
		MessageNotificationActivity notes = next(settings, MessageNotificationActivity.class);
		CheckBox sound = notes.findViewById(R.id.ck_sound), vibrate = notes.findViewById(R.id.ck_vibrate);
		// These are the defaults before any change.
		assertTrue(sound.isChecked());
		assertFalse(vibrate.isChecked());
		sound.performClick();
		vibrate.performClick();
		settings.findViewById(R.id.rl2).performClick();
		// A fresh instance shows the toggled values, so the clicks were stored.
		notes = next(settings, MessageNotificationActivity.class);
		assertFalse(((CheckBox) notes.findViewById(R.id.ck_sound)).isChecked());
		assertTrue(((CheckBox) notes.findViewById(R.id.ck_vibrate)).isChecked());

		// privacy: one of three, kept
		settings.findViewById(R.id.rl3).performClick();
		// Picks the second of the three privacy options.
		next(settings, SecretActivity.class).findViewById(R.id.rl2).performClick();
		settings.findViewById(R.id.rl3).performClick();
		SecretActivity privacy = next(settings, SecretActivity.class);
		// On the next visit only the chosen option's mark is visible.
		assertEquals(View.VISIBLE, privacy.findViewById(R.id.iv_2).getVisibility());
		assertEquals(View.INVISIBLE, privacy.findViewById(R.id.iv_1).getVisibility());

		settings.findViewById(R.id.rl5).performClick();
		next(settings, AboutActivity.class);

		settings.findViewById(R.id.rl6).performClick();
		// The test waits for the finishing toast before it checks the files.
		assertTrue(Backend.waitFor(() -> "清除完成".equals(ShadowToast.getTextOfLatestToast()), 10));
		assertFalse(inApp.exists());
		assertFalse(onCard.exists());
		// The size label updates on the same settings instance after clearing.
		assertEquals("0K", size.getText().toString());
	}
}
