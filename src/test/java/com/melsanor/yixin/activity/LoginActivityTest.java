/*
 * Checks the login screen against the Backend test server. A registered account must log in, open
 * MainNewActivity and store its uid, credentials, name, role and a working token in preferences.
 * Empty fields, a wrong password and an unknown number must each produce their own toast and leave
 * the screen where it is.
 */
package com.melsanor.yixin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.jaldelix.bbt.Backend;
import com.jaldelix.bbt.R;
import com.selrelio.util.PreferenceUtils;
import com.wangjie.fragmenttabhost.MainNewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test registers a fresh number from Backend.newMobile, so accounts do not collide between
 * tests.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * Fills both fields and taps login, so every case goes through the same click path.
	 */
	private static void type(Activity login, String account, String password) {
		((EditText) login.findViewById(R.id.account_input)).setText(account);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
	}

	@Test
	public void logsInStoresTheAccountAndOpensTheMainScreen() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		String mobile = Backend.newMobile();
		JSONObject user = Backend.register(mobile, "secret1");
		// The profile name is set on the server before login, so that login can be checked for
		// copying 张三 into preferences.
		Backend.api("POST", "/api/userdetail/" + user.getInt("uid") + "/",
				new JSONObject("{\"user\":{\"name\":\"张三\"},\"userext\":{\"sex\":1,\"birthday\":1970}}"), user.getString("token"));
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		type(login, mobile, "secret1");

		// peek leaves the intent queued, so the following getNextStartedActivity still returns it.
		assertTrue(Backend.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 20));
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainNewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(user.getInt("uid"), PreferenceUtils.getPrefInt(ctx, "uid", 0));
		assertEquals(mobile, PreferenceUtils.getPrefString(ctx, "account", ""));
		assertEquals("secret1", PreferenceUtils.getPrefString(ctx, "password", ""));
		assertEquals("张三", PreferenceUtils.getPrefString(ctx, "name", ""));
		// The -1 default makes a missing role fail the check, because a stored role of 0 is
		// expected.
		assertEquals(0, PreferenceUtils.getPrefInt(ctx, "role", -1));
		String token = PreferenceUtils.getPrefString(ctx, "token", "");
		// Looking the user up by mobile with the stored token proves the token is accepted and
		// belongs to this uid.
		assertEquals(user.getInt("uid"), Backend.api("GET", "/api/userdetail/" + mobile + "/", null, token)
				.getJSONObject("user").getInt("uid"));
	}

	@Test
	public void emptyFieldsAndAWrongPasswordGetTheirMessages() throws Exception {
		String mobile = Backend.newMobile();
		Backend.register(mobile, "secret1");
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		// The empty-field checks toast at once, without waitFor, so they run before any request.
		// An empty mobile is reported even though the password is filled.
		type(login, "", "secret1");
		assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast());
		type(login, mobile, "");
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		// Server-side failures arrive later, so their toasts are polled for.
		type(login, mobile, "wrong1");
		assertTrue(Backend.waitFor(() -> "登录失败,密码错误!".equals(ShadowToast.getTextOfLatestToast()), 20));
		// A number never registered gets the unregistered message rather than the wrong-password
		// one.
		type(login, Backend.newMobile(), "secret1");
		assertTrue(Backend.waitFor(() -> "登录失败,手机号未注册!".equals(ShadowToast.getTextOfLatestToast()), 20));
		// None of the four attempts started another screen.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}
}
