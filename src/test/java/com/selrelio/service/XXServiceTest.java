/*
 * Registers a fresh user through Backend, puts that user's uid in the prefs, creates XXService
 * through Robolectric without any activity, and checks that Login with the mobile and password
 * reaches the authenticated state.
 */
package com.selrelio.service;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jaldelix.bbt.Backend;
import com.selrelio.util.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XXServiceTest {

	@Test
	public void logsInToTheChatServerAsARegisteredUser() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		JSONObject user = Backend.register(Backend.newMobile(), "secret1");
		// The uid goes into the prefs before the service is created; Login itself receives only
		// the mobile and the password.
		PreferenceUtils.setPrefInt(ctx, "uid", user.getInt("uid"));
		XXService service = Robolectric.buildService(XXService.class).create().get();

		service.Login(user.getString("mobile"), "secret1");

		// Authentication is not checked at once: Backend.waitFor polls isAuthenticated with a
		// limit of 20.
		assertTrue(Backend.waitFor(service::isAuthenticated, 20));
	}
}
