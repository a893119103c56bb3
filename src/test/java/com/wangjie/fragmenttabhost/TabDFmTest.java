/*
 * Checks the main screen's "me" tab against the backend. A new account gets a name, a nickname and
 * doctor 102 through API calls, logs in, and meTab opens the tab. The test closes the first-visit
 * guide, reads the name labels and menu rows, then writes a version.json offer and sends the alarm
 * broadcast to raise the update badge. Last, it clicks each menu row and the header to check which
 * activity each one starts. meTab is public and static, so other tests can open the same tab.
 */
package com.wangjie.fragmenttabhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldelix.bbt.Backend;
import com.jaldelix.bbt.R;
import com.melsanor.yixin.activity.Activity_HTML5;
import com.melsanor.yixin.activity.MycollectionActivity;
import com.melsanor.yixin.activity.PersonalInfoActivity;
import com.melsanor.yixin.activity.ServiceActivity;
import com.melsanor.yixin.activity.Service_HTML5;
import com.melsanor.yixin.activity.SettingActivity;
import com.selrelio.util.PreferenceUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TabDFmTest {

	/** The main screen on its "me" tab, with the chat service bound as Android binds it on a device. */
	public static MainNewActivity meTab() throws Exception {
		// Both Backend calls come before buildActivity, so the activity is created with them
		// already in effect; ll4 is the view clicked to switch to the "me" tab.
		Backend.hostTask(MainNewActivity.class);
		Backend.bindChat();
		MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
		main.findViewById(R.id.ll4).performClick();
		Backend.work(300);
		return main;
	}

	@Test
	public void meTabShowsTheProfileTheDoctorAndTheUpdateBadgeAndOpensEachRow() throws Exception {
		String mobile = Backend.newMobile();
		JSONObject me = Backend.register(mobile, "secret1");
		String uid = me.getString("uid"), token = me.getString("token");
		Backend.api("POST", "/api/userdetail/" + uid + "/", new JSONObject("{'user':{'name':'李雷','nickname':'糖糖'},"
				+ "'userext':{'sex':1,'birthday':'1980-05-01'}}"), token);
		Backend.api("PUT", "/api/user/" + uid + "/", new JSONObject().put("druid", 102), token);
		Backend.logIn(mobile);
		Context ctx = RuntimeEnvironment.getApplication();
		// Login writes the account's druid into preferences; waiting until it reads 102, the value
		// PUT above, keeps the tab from opening before the doctor is known.
		assertTrue(Backend.waitFor(() -> PreferenceUtils.getPrefInt(ctx, "druid", 0) == 102, 20));

		MainNewActivity main = meTab();
		Dialog guide = ShadowDialog.getLatestDialog();
		assertTrue("the guide shows on the first visit", guide.isShowing());
		ImageView picture = guide.findViewById(R.id.imageView_1);
		// The guide's picture arrives after the dialog shows, so its drawable is polled before the
		// guide is dismissed by clicking its root.
		assertTrue(Backend.waitFor(() -> picture.getDrawable() != null, 10));
		guide.findViewById(R.id.frameLayout_root).performClick();
		assertTrue(!guide.isShowing());
		assertEquals("糖糖", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("李雷", ((TextView) main.findViewById(R.id.tv_xm)).getText().toString());
		ListView menu = main.findViewById(R.id.listview_all);
		// A ListView makes its row views only during layout, so the list is measured 480 px wide
		// and laid out 3000 px tall to have every row as a child before getChildAt is read; row 0
		// carries the doctor and row 5 the settings title.
		menu.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
		menu.layout(0, 0, 480, 3000);
		assertEquals("李敏", ((TextView) menu.getChildAt(0).findViewById(R.id.tv_doctorname)).getText().toString());
		assertEquals("省人民医院", ((TextView) menu.getChildAt(0).findViewById(R.id.tv_institution)).getText().toString());
		assertEquals("我的设置", ((TextView) menu.getChildAt(5).findViewById(R.id.tv_title)).getText().toString());
		assertEquals(View.GONE, main.iv_num1.getVisibility());

		// a newer version on the stand-in: the reminder sets the "me" badge on the tab and on the settings row
		Path offer = Paths.get(System.getProperty("bbt.servers"), "version.json");
		// The offer names version 99 and is written into the folder that the bbt.servers system
		// property points to.
		Files.write(offer, "{\"patient_ver_no\": 99, \"patient_ver_name\": \"bbt-9.9\"}".getBytes("UTF-8"));
		try {
			MainNewActivity.versionFlag = 0; // statics outlive earlier tests' screens in this JVM; a new start has 0
			ctx.sendBroadcast(new Intent("TANGYOUQUAN_ALARM"));
			assertTrue(Backend.waitFor(() -> main.iv_num1.getVisibility() == View.VISIBLE, 20));
		} finally {
			// Deleting in finally keeps the offer from reaching later tests even when the wait
			// fails.
			Files.delete(offer);
		}
		// Laying out again rebinds the rows, so row 5 shows the badge raised by the broadcast.
		menu.layout(0, 0, 480, 3000);
		assertEquals(View.VISIBLE, menu.getChildAt(5).findViewById(R.id.iv_num).getVisibility());

		// One entry per menu row, in order; rows 0 and 1 both open Activity_HTML5 and differ only
		// in the MyDoctors and MyJellyBeans extras checked below.
		Class<?>[] screens = { Activity_HTML5.class, Activity_HTML5.class, Service_HTML5.class, ServiceActivity.class,
				MycollectionActivity.class, SettingActivity.class };
		for (int row = 0; row < screens.length; row++) {
			shadowOf(menu).performItemClick(row);
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// start caused by its own row.
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[row].getName(), next.getComponent().getClassName());
			assertEquals(row == 0, next.getBooleanExtra("MyDoctors", false));
			assertEquals(row == 1, next.getBooleanExtra("MyJellyBeans", false));
		}
		main.findViewById(R.id.ll_head).performClick();
		assertEquals(PersonalInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
