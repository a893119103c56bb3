package com.melsanor.yixin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jaldelix.bbt.Backend;
import com.selrelio.util.PreferenceUtils;
import com.wangjie.fragmenttabhost.MainNewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/** Starts the manifest's launcher and answers the screen it routes to once the version check is back. */
	private static Intent launchAndRoute() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Intent launcher = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		assertTrue(Backend.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 20));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstRunReportsTheDeviceChecksTheVersionAndShowsTheGuide() throws Exception {
		Intent next = launchAndRoute();

		assertEquals(FlashAspActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(FlashAspActivity.class, next).setup();
		boolean version = false, device = false;
		for (JSONObject r : Backend.requests()) {
			version |= r.getString("path").equals("/api/version/") && "patient".equals(r.getJSONObject("query").optString("user_type"));
			device |= r.getString("path").startsWith("/api/deviceinfo/");
		}
		assertTrue("the version check reached the stand-in", version);
		assertTrue("the device beacon reached the stand-in", device);
	}

	@Test
	public void storedLoginGoesStraightToTheMainScreen() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		PreferenceUtils.setPrefBoolean(ctx, "isFirst_1.7.1", false);
		String mobile = Backend.signIn();
		PreferenceUtils.setPrefBoolean(ctx, mobile, true);

		assertEquals(MainNewActivity.class.getName(), launchAndRoute().getComponent().getClassName());
	}
}
