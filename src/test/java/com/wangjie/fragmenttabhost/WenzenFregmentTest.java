/*
 * Both tests start from a question posted through the API in the @Before method, which then opens
 * the main screen on its first tab and waits until the question's row is shown. The first test
 * follows the row as a DoctorClient replies, opens the chat, and checks the title's quick-ask
 * popup. The second long-presses the row, is refused a rating, and deletes the question. row() and
 * text() read whichever list child first has a status view, and the fields carry the account and
 * the question id from setup into the tests.
 */
package com.wangjie.fragmenttabhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaldelix.bbt.Backend;
import com.jaldelix.bbt.R;
import com.melsanor.yixin.activity.AskDoctorActivity;
import com.melsanor.yixin.activity.DoctorClient;
import com.melsanor.yixin.activity.WWWChatActivity;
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

/** The consult tab: the user's questions from the stand-in, their live state, the quick-ask popup, deleting. */
@RunWith(RobolectricTestRunner.class)
public class WenzenFregmentTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private String token;
	private int uid;
	private String askid;
	private MainNewActivity main;

	@Before
	public void aQuestionWaitsForADoctor() throws Exception {
		Backend.signIn();
		// token and uid are read back from preferences after signIn; an empty string and 0 are the
		// defaults when nothing is stored.
		token = PreferenceUtils.getPrefString(app, "token", "");
		uid = PreferenceUtils.getPrefInt(app, "uid", 0);
		// The response's data.askid is kept to match the chat intent and the doctor's reply to
		// this question.
		askid = Backend.api("POST", "/ask/asklist/", new JSONObject().put("asktype", 0).put("content", "最近空腹血糖总在8以上怎么办")
				.put("imageurl", new JSONArray()).put("tags", new JSONArray()), token).getJSONObject("data").getString("askid");
		Backend.bindChat();
		Backend.hostTask(MainNewActivity.class);
		main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
		main.findViewById(R.id.ll1).performClick();
		// Setup returns only once a question row exists, so the tests can call text() without a
		// null row.
		assertTrue("the list came", Backend.waitFor(() -> row() != null, 20));
	}

	/** The first question row shown, or null. */
	private View row() {
		ListView list = main.findViewById(R.id.xListView);
		// A list that is not found yet ends the loop at once; children without tv_status are
		// skipped, and only the first match is returned.
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(R.id.tv_status) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Throws NullPointerException when no row is shown, so callers use it only after a wait for
	 * row().
	 */
	private String text(int id) {
		return ((TextView) row().findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheQuestionFollowsTheDoctorsChatAndOffersAQuickQuestion() throws Exception {
		assertEquals("待接诊", text(R.id.tv_status));
		assertEquals("正在分配医生", text(R.id.tv_nameandcity));
		assertEquals("义诊", text(R.id.tv_free));
		assertEquals("最近空腹血糖总在8以上怎么办", text(R.id.tv_content));

		// try-with-resources closes the doctor's client once the reply is sent; the status is
		// polled because the change is not seen at once.
		try (DoctorClient doctor = new DoctorClient(102)) {
			doctor.reply(uid, askid, "请把最近的血糖记录发给我");
			assertTrue("the doctor's chat moves the question on", Backend.waitFor(() -> "待回复".equals(text(R.id.tv_status)), 20));
		}
		assertEquals("the push of his taking it names him", "李敏", text(R.id.tv_nameandcity));
		assertEquals("the new-reply dot", View.VISIBLE, row().findViewById(R.id.iv_mind).getVisibility());
		// Emptying the queue here means the next getNextStartedActivity returns the intent from
		// the row click.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// what the main screen started before is not this job's
		}
		row().performClick();
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(WWWChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat receives the question as a JSON string whose askid must be the one posted in
		// setup.
		assertEquals(askid, new JSONObject(chat.getStringExtra("jzDataStr")).getString("askid"));
		assertEquals(View.GONE, row().findViewById(R.id.iv_mind).getVisibility());
		// num=1000 asks for the whole history; item 0 is the only question, and the server must
		// now also record doctor 102 for it.
		JSONObject stored = Backend.api("GET", "/ask/askhistory/?num=1000", null, token).getJSONObject("data").getJSONArray("list").getJSONObject(0);
		assertEquals(102, stored.getInt("druid"));
		assertEquals("李敏", stored.getString("doctor"));

		// The title bar is reached through a static field of TabAFmNew; its right button shows the
		// popup, whose rl_free entry starts AskDoctorActivity.
		TabAFmNew.mTitle.getRightButton().performClick();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.rl_free).performClick();
		assertEquals(AskDoctorActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void longPressRefusesRatingAWaitingQuestionAndDeletesIt() throws Exception {
		row().performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With no doctor yet, the dialog shows the same placeholder as the row.
		assertEquals("正在分配医生", ((TextView) dialog.findViewById(R.id.tv_docctorl_name)).getText().toString());
		dialog.findViewById(R.id.bt_judge).performClick();
		assertEquals("医生回复后才可以评价", ShadowToast.getTextOfLatestToast());

		row().performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bt_delete).performClick();
		// The deletion is confirmed by a toast that may come later; Backend.work(200) then runs
		// before the list must show no question row and the server's history must be empty.
		assertTrue(Backend.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 20));
		Backend.work(200);
		assertEquals(null, row());
		assertEquals(0, Backend.api("GET", "/ask/askhistory/?num=1000", null, token).getJSONObject("data").getJSONArray("list").length());
	}
}
