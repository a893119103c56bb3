/*
 * Robolectric tests that walk the password-recovery screen against the server behind Backend, from
 * two entry points: the login screen and account security. Each test registers or signs in a
 * number and asks for an SMS code through the screen. It reads that code back with smsCode, then
 * submits a new password on ResettingPwdActivity. The outcome is judged by toasts, which screens
 * are finishing, the stored password preference and a direct login call. The click, text and
 * smsCode helpers are shared with RegisterActivityTest.
 */
package com.melsanor.yixin.activity;

import static com.jaldelix.bbt.Backend.next;
import static com.melsanor.yixin.activity.RegisterActivityTest.click;
import static com.melsanor.yixin.activity.RegisterActivityTest.smsCode;
import static com.melsanor.yixin.activity.RegisterActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldelix.bbt.Backend;
import com.jaldelix.bbt.R;
import com.selrelio.util.PreferenceUtils;

import cn.jalvador.util.MD5Encrypt;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FindPwdActivityTest {

	/**
	 * The heading is read from title_text inside the title bar, which is how the tests tell the
	 * two modes apart.
	 */
	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.title).findViewById(R.id.title_text)).getText().toString();
	}

	/** Asks for the SMS code on the screen and types what arrived. */
	private static void smsCodeTyped(Activity find, String mobile) throws Exception {
		// Asks for a code; the countdown on the same button is the sign that the request went out.
		click(find, R.id.btn_send);
		// The label ending in "秒" means the countdown started, so the server has issued a code;
		// reading it earlier could find none.
		assertTrue(Backend.waitFor(() -> ((Button) find.findViewById(R.id.btn_send)).getText().toString().endsWith("秒"), 20));
		// Types the code the server holds for this number.
		text(find, R.id.et_verifycode, smsCode(mobile));
	}

	/**
	 * Logs in straight against the server and returns its JSON reply, so callers can check "code"
	 * or "token". The password is sent as the MD5 of a fixed prefix followed by the plain
	 * password.
	 */
	private static JSONObject login(String mobile, String password) throws Exception {
		return Backend.api("POST", "/api/login/", new JSONObject().put("mobile", mobile)
				.put("epwd", MD5Encrypt.encode("MD5_SALT_PLACEHOLDER" + password)), null);
	}

	@Test
	public void aForgottenPasswordIsResetWithAnSmsCodeAndTheNewOneLogsIn() throws Exception {
		String mobile = Backend.newMobile();
		// A fresh number with a known old password, so the test can later prove that password
		// stopped working.
		Backend.register(mobile, "secret1");
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_forgetpwd);
		FindPwdActivity find = next(login, FindPwdActivity.class);
		// Opened from the login link, the screen is in its find-password mode.
		assertEquals("找回密码", title(find));
		text(find, R.id.et_phone_number, mobile);
		smsCodeTyped(find, mobile);
		click(find, R.id.btn_queren1);

		ResettingPwdActivity reset = next(find, ResettingPwdActivity.class);
		text(reset, R.id.et_pwd, "newpass2");
		text(reset, R.id.et_pwd_again, "newpass2");
		click(reset, R.id.btn_queren1);
		// A started activity is the signal that the reset request came back.
		assertTrue(Backend.waitFor(() -> shadowOf(reset).peekNextStartedActivity() != null, 20));
		assertEquals("重置密码成功!", ShadowToast.getTextOfLatestToast());
		// Lets pending work run before both screens are checked as closing.
		Backend.work(200);
		assertTrue(find.isFinishing() && reset.isFinishing());
		// The old password is now refused, which the server reports as code 2.
		assertEquals(2, login(mobile, "secret1").getInt("code"));

		// The reset screen hands over to a fresh login screen, and the new password leads to
		// UserDataActivity.
		Activity again = next(reset, LoginActivity.class);
		((EditText) again.findViewById(R.id.account_input)).setText(mobile);
		((EditText) again.findViewById(R.id.password)).setText("newpass2");
		click(again, R.id.login);
		assertTrue(Backend.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null, 20));
		assertEquals(UserDataActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void fromAccountSecurityTheNumberIsFixedAWrongCodeIsRefusedAndThePasswordPrefFollows() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// signIn returns the signed-in number and leaves its prefs stored.
		String mobile = Backend.signIn();
		Activity safe = Robolectric.buildActivity(AccoutSafeActivity.class).setup().get();
		click(safe, R.id.rl3);
		FindPwdActivity find = next(safe, FindPwdActivity.class);
		// Opened from account security, the same screen shows its change-password heading.
		assertEquals("修改密码", title(find));
		EditText phone = (EditText) find.findViewById(R.id.et_phone_number);
		assertEquals(mobile, phone.getText().toString());
		// In this mode the number comes from the signed-in user and cannot be edited.
		assertFalse(phone.isEnabled());
		smsCodeTyped(find, mobile);
		String code = smsCode(mobile);

		// Picks a code sure to differ from the real one: "000001" when the real code is "000000",
		// otherwise "000000".
		text(find, R.id.et_verifycode, code.equals("000000") ? "000001" : "000000");
		click(find, R.id.btn_queren1);
		// A wrong code still opens the reset screen, because the code is only checked when the new
		// password is submitted.
		ResettingPwdActivity wrong = next(find, ResettingPwdActivity.class);
		text(wrong, R.id.et_pwd, "newpass2");
		text(wrong, R.id.et_pwd_again, "newpass3");
		click(wrong, R.id.btn_queren1);
		// Mismatched entries are refused locally with a toast, before any request.
		assertEquals("两次输入密码不一致，请重新输入！", ShadowToast.getTextOfLatestToast());
		text(wrong, R.id.et_pwd_again, "newpass2");
		click(wrong, R.id.btn_queren1);
		// With matching entries the request is sent and the server refuses the bad code.
		assertTrue(Backend.waitFor(() -> "重置密码失败,验证码无效!".equals(ShadowToast.getTextOfLatestToast()), 20));
		// The failed reset screen closes, but the find screen stays, so the right code can be
		// typed there and submitted again.
		assertTrue(wrong.isFinishing());

		text(find, R.id.et_verifycode, code);
		click(find, R.id.btn_queren1);
		ResettingPwdActivity reset = next(find, ResettingPwdActivity.class);
		text(reset, R.id.et_pwd, "newpass2");
		text(reset, R.id.et_pwd_again, "newpass2");
		click(reset, R.id.btn_queren1);
		assertTrue(Backend.waitFor(() -> "重置密码成功!".equals(ShadowToast.getTextOfLatestToast()), 20));
		// Unlike the login path, success here starts no further screen.
		assertEquals(null, shadowOf(reset).getNextStartedActivity());
		// The stored password preference follows the new password.
		assertEquals("newpass2", PreferenceUtils.getPrefString(ctx, "password", ""));
		// A token in the reply means the new password logs in.
		assertTrue(login(mobile, "newpass2").has("token"));
	}
}
