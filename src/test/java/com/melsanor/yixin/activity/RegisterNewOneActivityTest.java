/*
 * Checks the SMS route: LoginActivity's register button opens RegisterNewOneActivity for mobile,
 * code and agreement, then RegisterNewTwoActivity for the password typed twice, which opens
 * UserDataActivity. It reuses click, text and smsCode from RegisterActivityTest. Refusals come in
 * a fixed order: wrong code, then agreement not ticked, then passwords that differ. Success is
 * confirmed by logging in directly and comparing uids.
 */
package com.melsanor.yixin.activity;

import static com.jaldelix.bbt.Backend.next;
import static com.melsanor.yixin.activity.RegisterActivityTest.click;
import static com.melsanor.yixin.activity.RegisterActivityTest.smsCode;
import static com.melsanor.yixin.activity.RegisterActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;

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
public class RegisterNewOneActivityTest {

	@Test
	public void registersWithAnSmsCodeAndOpensTheProfileWizard() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		String mobile = Backend.newMobile();
		Activity loginPage = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(loginPage, R.id.btn_zhuce);
		Activity one = next(loginPage, RegisterNewOneActivity.class);
		text(one, R.id.et_phone_number, mobile);
		click(one, R.id.btn_send_verifycode);
		assertTrue(Backend.waitFor(() -> ((Button) one.findViewById(R.id.btn_send_verifycode)).getText().toString().endsWith("秒"), 20));
		String code = smsCode(mobile);
		// A code surely different from the one sent, built the same way as in
		// RegisterActivityTest.
		text(one, R.id.et_verifycode, code.equals("000000") ? "000001" : "000000");
		click(one, R.id.btn_next);
		assertEquals("验证码错误！", ShadowToast.getTextOfLatestToast());
		text(one, R.id.et_verifycode, code);
		click(one, R.id.btn_next);
		// The correct code passes, so the missing agreement tick is the next refusal; the code is
		// checked first.
		assertEquals("请先同意用户协议", ShadowToast.getTextOfLatestToast());
		((CheckBox) one.findViewById(R.id.ck_xy)).setChecked(true);
		click(one, R.id.btn_next);

		RegisterNewTwoActivity two = next(one, RegisterNewTwoActivity.class);
		// The trailing space alone makes the two passwords differ, so they are compared without
		// trimming.
		text(two, R.id.et_pwd, "secret1 ");
		text(two, R.id.et_pwd_again, "secret1");
		click(two, R.id.btn_finish_register);
		Backend.work(500);
		assertEquals("两次输入密码不一致，请重新输入！", ShadowToast.getTextOfLatestToast());
		// Backend.requests() must hold no /api/user/ call carrying this mobile, which proves the
		// mismatch stopped it before anything was sent.
		assertTrue("no register request", Backend.requests().stream().noneMatch(r -> r.optString("path").equals("/api/user/")
				&& r.optJSONObject("body").optJSONObject("user").optString("mobile").equals(mobile)));
		text(two, R.id.et_pwd, "secret1");
		text(two, R.id.et_pwd_again, "secret1");
		click(two, R.id.btn_finish_register);
		assertTrue(Backend.waitFor(() -> shadowOf(two).peekNextStartedActivity() != null, 20));
		Intent wizard = shadowOf(two).getNextStartedActivity();
		assertEquals(UserDataActivity.class.getName(), wizard.getComponent().getClassName());
		Backend.work(200);
		// Both registration screens finish once the wizard starts.
		assertTrue(one.isFinishing() && two.isFinishing());
		assertEquals(mobile, PreferenceUtils.getPrefString(ctx, "account", ""));
		// The direct login sends the MD5 of this fixed prefix followed by the password; its uid
		// must equal the one the app saved, so the stored hash matched.
		JSONObject login = Backend.api("POST", "/api/login/", new JSONObject().put("mobile", mobile)
				.put("epwd", MD5Encrypt.encode("MD5_SALT_PLACEHOLDER" + "secret1")), null);
		assertEquals(PreferenceUtils.getPrefInt(ctx, "uid", 0), login.getJSONObject("user").getInt("uid"));
	}
}
