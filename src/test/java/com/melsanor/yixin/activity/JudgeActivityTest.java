/*
 * Drives rating a doctor from an answered consultation. A question is posted through Backend.api,
 * a DoctorClient replies, and the chat screen's title button opens the rating screen. The loop
 * submits the same rating twice. The first attempt must fail for lack of beans. Because 800 points
 * are granted through a test endpoint at the end of each pass, the second attempt succeeds.
 * Afterwards the question has status 3 and add_status 500.
 */
package com.melsanor.yixin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.Backend;
import com.jaldelix.bbt.R;
import com.selrelio.util.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Rating the doctor of an answered question, with beans, from the consultation chat. */
@RunWith(RobolectricTestRunner.class)
public class JudgeActivityTest {

	/**
	 * Fetches up to 1000 history entries and takes entry 0, treating it as the question this test
	 * just posted.
	 */
	private static JSONObject latest(String token) throws Exception {
		return Backend.api("GET", "/ask/askhistory/?num=1000", null, token).getJSONObject("data").getJSONArray("list").getJSONObject(0);
	}

	@Test
	public void ratesTheDoctorWithBeansOnceTheyAreEnough() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Backend.signIn();
		String token = PreferenceUtils.getPrefString(app, "token", "");
		int uid = PreferenceUtils.getPrefInt(app, "uid", 0);
		// askid ties the doctor's reply to this question.
		String askid = Backend.api("POST", "/ask/asklist/", new JSONObject().put("asktype", 0).put("content", "胰岛素要打多久才能停呢")
				.put("imageurl", new JSONArray()).put("tags", new JSONArray()), token).getJSONObject("data").getString("askid");
		// The doctor client is closed by try-with-resources as soon as the reply is sent.
		try (DoctorClient doctor = new DoctorClient(103)) {
			doctor.reply(uid, askid, "需要复诊后再决定");
		}
		Backend.bindChat();
		// Status 2 is the answered state. The chat and rating screens are built only after the
		// reply is recorded.
		assertTrue("the doctor answered", Backend.waitFor(() -> latest(token).getInt("status") == 2, 20));
		JSONObject row = latest(token);
		// wenzenflag 1 together with the history row passed as jzDataStr opens the chat for this
		// question.
		WWWChatActivity chat = Robolectric.buildActivity(WWWChatActivity.class,
				new Intent().putExtra("wenzenflag", 1).putExtra("jzDataStr", row.toString())).setup().get();

		// Each pass expects its own toast. Only the grant at the end of the first pass separates
		// the failing attempt from the successful one.
		for (String expected : new String[] { "您的糖豆不足", "评价成功" }) {
			((TitleView) chat.findViewById(R.id.title)).getRightButton().performClick();
			// A fresh rating screen is built each pass from the intent the chat just started.
			JudgeActivity judge = Robolectric.buildActivity(JudgeActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
			assertEquals("张伟", ((TextView) judge.findViewById(R.id.tv_doctor_name)).getText().toString());
			assertEquals("眼科医院", ((TextView) judge.findViewById(R.id.tv_doctor_hospital)).getText().toString());
			((RatingBar) judge.findViewById(R.id.ratingbar_star_count)).setRating(4);
			// A 4-star rating is shown as 4.0分.
			assertEquals("4.0分", ((TextView) judge.findViewById(R.id.tv_doctor_score)).getText().toString());
			// the option checked last is the one charged
			judge.findViewById(R.id.cb_add_most).performClick();
			judge.findViewById(R.id.cb_add_little).performClick();
			judge.findViewById(R.id.btn_next).performClick();
			AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			confirm.findViewById(R.id.bt_sure).performClick();
			// The screen finishes after both the failed and the successful submission, so only the
			// toast below tells them apart.
			assertTrue(Backend.waitFor(judge::isFinishing, 20));
			assertFalse("the confirm dialog is closed", confirm.isShowing());
			assertEquals(expected, ShadowToast.getTextOfLatestToast());
			// This grant also runs after the second pass. The final 1100 equals two grants of 800
			// less the 500 recorded in add_status when the account started at zero.
			Backend.api("POST", "/test/points/", new JSONObject().put("uid", uid).put("points", 800), null);
		}
		row = latest(token);
		// Status 3 marks the question as rated.
		assertEquals(3, row.getInt("status"));
		assertEquals(500, row.getInt("add_status"));
		assertEquals(1100, Backend.api("GET", "/api/account/patient/points/" + uid + "/", null, token).getInt("points"));
	}
}
