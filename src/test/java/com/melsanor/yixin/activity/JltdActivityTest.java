/*
 * Robolectric tests of the bean-reward screen, for a question raised from its chat and for a
 * doctor. A setup step signs in and gives the user 1500 points. confirm presses next and then the
 * dialog's sure button, and waits for the screen to close with the success toast. Checks cover the
 * chat's button label, the question's stored amount, the points left and the request sent for a
 * doctor reward.
 */
package com.melsanor.yixin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldelix.bbt.Backend;
import com.jaldelix.bbt.R;
import com.selrelio.util.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Rewarding beans to a question or to a doctor. */
@RunWith(RobolectricTestRunner.class)
public class JltdActivityTest {
	/**
	 * token and uid are filled by the setup that runs before each test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private String token;
	private int uid;

	@Before
	public void signInWithBeans() throws Exception {
		Backend.signIn();
		token = PreferenceUtils.getPrefString(app, "token", "");
		uid = PreferenceUtils.getPrefInt(app, "uid", 0);
		// The 1500-point balance is what the point checks below subtract from.
		Backend.api("POST", "/test/points/", new JSONObject().put("uid", uid).put("points", 1500), null);
	}

	private void confirm(JltdActivity reward) throws Exception {
		reward.findViewById(R.id.btn_next).performClick();
		// The confirm dialog must be accepted before any reward is sent.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bt_sure).performClick();
		assertTrue(Backend.waitFor(reward::isFinishing, 20));
		assertEquals("成功奖励糖豆", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rewardsAWaitingQuestionFromItsChat() throws Exception {
		Backend.api("POST", "/ask/asklist/", new JSONObject().put("asktype", 0).put("content", "脚上伤口很久不愈合怎么办")
				.put("imageurl", new JSONArray()).put("tags", new JSONArray()), token);
		// The newest question is taken from index 0 of the history list.
		JSONObject row = Backend.api("GET", "/ask/askhistory/?num=1000", null, token).getJSONObject("data").getJSONArray("list").getJSONObject(0);
		Backend.bindChat();
		WWWChatActivity chat = Robolectric.buildActivity(WWWChatActivity.class,
				new Intent().putExtra("wenzenflag", 1).putExtra("jzDataStr", row.toString())).setup().get();
		assertEquals("奖励糖豆", ((TextView) chat.findViewById(R.id.btn_zstd)).getText().toString());
		chat.findViewById(R.id.btn_zstd).performClick();
		Intent intent = shadowOf(chat).getNextStartedActivity();
		JltdActivity reward = Robolectric.buildActivity(JltdActivity.class, intent).setup().get();
		reward.findViewById(R.id.rb_reward_sugar_middle).performClick();
		// The middle option fills in 1000.
		assertEquals("1000", ((TextView) reward.findViewById(R.id.tv_reward_sugar_count)).getText().toString());
		confirm(reward);
		// The reward screen's result is handed back by hand, which updates the chat button.
		shadowOf(chat).receiveResult(intent, shadowOf(reward).getResultCode(), shadowOf(reward).getResultIntent());
		assertEquals("1000糖豆", ((TextView) chat.findViewById(R.id.btn_zstd)).getText().toString());

		row = Backend.api("GET", "/ask/askhistory/?num=1000", null, token).getJSONObject("data").getJSONArray("list").getJSONObject(0);
		// The question now records 1000 in add_status.
		assertEquals(1000, row.getInt("add_status"));
		// 1500 − 1000 leaves 500 points.
		assertEquals(500, Backend.api("GET", "/api/account/patient/points/" + uid + "/", null, token).getInt("points"));
	}

	@Test
	public void refusesAmountsOutOfRangeOrBarredAndRewardsADoctor() throws Exception {
		JltdActivity reward = Robolectric.buildActivity(JltdActivity.class, new Intent().putExtra("doctorID", "102")).setup().get();
		reward.findViewById(R.id.ck_sf).performClick();
		EditText amount = reward.findViewById(R.id.et_show_reward_sugar_count);
		// 99 and 10001 fall outside 100 to 10000; 250, 380, 438 and 748 lie inside that range but
		// are refused one by one.
		String[][] refused = { { "99", "奖励糖豆请在100~10000之间" }, { "10001", "奖励糖豆请在100~10000之间" },
				{ "250", "亲，不支持糖豆数250，请您重新填写" }, { "380", "亲，不支持糖豆数380，请您重新填写" },
				{ "438", "亲，不支持糖豆数438，请您重新填写" }, { "748", "亲，不支持糖豆数748，请您重新填写" } };
		for (String[] r : refused) {
			amount.setText(r[0]);
			reward.findViewById(R.id.btn_next).performClick();
			// The amount labels a failing assertion.
			assertEquals(r[0], r[1], ShadowToast.getTextOfLatestToast());
		}
		amount.setText("100");
		confirm(reward);
		// The doctor path sets no OK result, so the code stays RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(reward).getResultCode());
		boolean posted = false;
		// Looks through the recorded requests for one post to doctorbriefpoint with this patient
		// and doctor 102.
		for (JSONObject r : Backend.requests()) {
			posted |= "/ask/doctorbriefpoint/".equals(r.getString("path")) && r.getJSONObject("body").getInt("patient_id") == uid
					&& r.getJSONObject("body").getInt("doctor_id") == 102;
		}
		assertTrue(posted);
		// 1500 − 100 leaves 1400 points.
		assertEquals(1400, Backend.api("GET", "/api/account/patient/points/" + uid + "/", null, token).getInt("points"));
	}
}
