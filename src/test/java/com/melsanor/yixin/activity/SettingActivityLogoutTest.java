/*
 * Logs out from the settings screen and checks each effect of confirming the dialog. The test
 * signs in, binds the chat service and opens the main screen, then waits until chat reports an
 * authenticated session, so the logout has a live session to end. After the positive button, chat
 * must drop that session and both the main and settings screens must finish. The stored uid and
 * password must be cleared, and the login screen must start with the mobile number still filled
 * in.
 */
package com.melsanor.yixin.activity;

import static com.jaldelix.bbt.Backend.next;
import static com.melsanor.yixin.activity.RegisterActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.widget.EditText;

import com.jaldelix.bbt.Backend;
import com.jaldelix.bbt.R;
import com.selrelio.service.XXService;
import com.selrelio.util.PreferenceUtils;
import com.wangjie.fragmenttabhost.MainNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityLogoutTest {

	@Test
	public void loggingOutEndsTheChatClearsTheAccountAndReturnsToTheLogin() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String mobile = Backend.signIn();
		XXService chat = Backend.bindChat();
		Backend.hostTask(MainNewActivity.class);
		MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
		// The logout check below proves something only if chat was logged in first.
		assertTrue("the main screen logs in to chat", Backend.waitFor(chat::isAuthenticated, 20));

		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(setting, R.id.btn_logout);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出登录吗?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Backend.waitFor(() -> !chat.isAuthenticated() && main.isFinishing(), 20));
		assertTrue(setting.isFinishing());
		assertEquals(0, PreferenceUtils.getPrefInt(app, "uid", 0));
		assertEquals("", PreferenceUtils.getPrefString(app, "password", ""));
		// Because the default here is true, this passes only if logout wrote false to the guide
		// flag, not merely removed it.
		assertFalse("no guide after a logout", PreferenceUtils.getPrefBoolean(app, "isFirst_1.7.1", true));

		LoginActivity login = next(setting, LoginActivity.class);
		// The account field keeps the signed-in mobile for the next login.
		assertEquals(mobile, ((EditText) login.findViewById(R.id.account_input)).getText().toString());
	}
}
