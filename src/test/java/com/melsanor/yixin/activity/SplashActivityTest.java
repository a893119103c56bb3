/*
 * Checks where the launch screen routes and what it sends on the way. launchAndRoute starts the
 * launcher activity named in the manifest, waits until it starts its next screen, and returns that
 * intent. Each test sets preferences first to pick a branch: the guide on a first run, the main
 * screen with a stored login, the login screen without one, and the profile wizard when only an
 * account and password are stored. A fourth test writes a forced-update offer into the folder
 * named by bbt.servers and checks that its dialog blocks routing while the download service
 * starts.
 */
package com.melsanor.yixin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.jaldelix.bbt.Backend;
import com.selrelio.service.UpdateService;
import com.selrelio.util.PreferenceUtils;
import com.wangjie.fragmenttabhost.MainNewActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/** Starts the manifest's launcher and answers the screen it routes to once the version check is back. */
	private static Intent launchAndRoute() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// Going through the package manager proves the manifest declares the splash screen as the
		// launcher.
		Intent launcher = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		// The next screen is polled with waitFor rather than read straight after setup.
		assertTrue(Backend.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 20));
		assertTrue(splash.isFinishing());
		// Reading the intent removes it from the queue.
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstRunReportsTheDeviceChecksTheVersionAndShowsTheGuide() throws Exception {
		Intent next = launchAndRoute();

		assertEquals(FlashAspActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(FlashAspActivity.class, next).setup();
		boolean version = false, device = false;
		// Accumulating with |= over every recorded request makes the order of the two calls
		// irrelevant.
		for (JSONObject r : Backend.requests()) {
			// The version check must ask for the patient build through the user_type query
			// parameter.
			version |= r.getString("path").equals("/api/version/") && "patient".equals(r.getJSONObject("query").optString("user_type"));
			device |= r.getString("path").startsWith("/api/deviceinfo/");
		}
		assertTrue("the version check reached the stand-in", version);
		assertTrue("the device beacon reached the stand-in", device);
	}

	@Test
	public void storedLoginGoesStraightToTheMainScreen() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// Turning the guide flag off skips the first-run branch.
		PreferenceUtils.setPrefBoolean(ctx, "isFirst_1.7.1", false);
		String mobile = Backend.signIn();
		// A true flag stored under the mobile number, added to the sign-in, sends the launch
		// straight to the main screen.
		PreferenceUtils.setPrefBoolean(ctx, mobile, true);

		assertEquals(MainNewActivity.class.getName(), launchAndRoute().getComponent().getClassName());
	}

	@Test
	public void withoutAStoredLoginRoutesToTheLoginAndWithAnUnfinishedProfileToTheWizard() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		PreferenceUtils.setPrefBoolean(ctx, "isFirst_1.7.1", false);
		assertEquals(LoginActivity.class.getName(), launchAndRoute().getComponent().getClassName());

		// An account and password are stored, but without the true flag under the account's key
		// that the previous test set.
		PreferenceUtils.setPrefString(ctx, "account", "13900000000");
		PreferenceUtils.setPrefString(ctx, "password", "secret1");
		Intent next = launchAndRoute();
		assertEquals(UserDataActivity.class.getName(), next.getComponent().getClassName());
		// The wizard is started with flag set to 1.
		assertEquals(1, next.getIntExtra("flag", 0));
	}

	@Test
	public void aForcedUpdateLocksTheScreenBehindTheDialogAndStartsTheDownload() throws Exception {
		Path offered = Paths.get(System.getProperty("bbt.servers"), "version.json");
		// Offers version number 99 with the force flag set. The name, URL and feature text are
		// checked below on the dialog and on the service intent.
		Files.write(offered, ("{\"patient_ver_no\":99,\"patient_force_update\":true,\"patient_ver_name\":\"bbt-9.9\","
				+ "\"patient_ver_url\":\"http://api.appserver.example:8000/media/bbt-9.9.apk\",\"patient_ver_feature\":\"新的记录页\"}")
				.getBytes(StandardCharsets.UTF_8));
		try {
			Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			assertTrue(Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shadowOf(dialog).getMessage().toString().contains("新的记录页"));
			// A forced update cannot be cancelled by the user.
			assertFalse(shadowOf(dialog).isCancelable());

			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertTrue(Backend.waitFor(() -> shadowOf(splash).peekNextStartedService() != null, 5));
			Intent download = shadowOf(splash).getNextStartedService();
			assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
			assertEquals("bbt-9.9", download.getStringExtra("app_name"));
			assertEquals("http://api.appserver.example:8000/media/bbt-9.9.apk", download.getStringExtra("down_url"));
			// After Backend.work(2500), the splash must still be open and must have started no
			// screen.
			Backend.work(2500);
			assertFalse("no route is taken behind the dialog", splash.isFinishing());
			assertEquals(null, shadowOf(splash).getNextStartedActivity());
		} finally {
			// The delete sits in finally, so the offer file is removed even when an assertion
			// fails and later tests do not see it.
			Files.delete(offered);
		}
	}
}
