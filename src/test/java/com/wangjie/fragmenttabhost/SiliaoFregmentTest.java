/*
 * Checks the private-chat list on the second main tab against a doctor peer on the chat server.
 * Two messages from the doctor must each show an unread dot, which a tap clears. The tap opens
 * ChatActivity for the doctor's jid. A long press deletes the chat both in the list and on the
 * server, and the doctor chooser then answers a returned result. The controller and the peer are
 * kept in fields so the @After method can tear them down even when an assertion fails midway.
 */
package com.wangjie.fragmenttabhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldelix.bbt.Backend;
import com.jaldelix.bbt.ChatPeer;
import com.jaldelix.bbt.R;
import com.melsanor.yixin.activity.ChatActivity;
import com.selrelio.util.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SiliaoFregmentTest {
	private ChatPeer doctor;
	private ActivityController<MainNewActivity> controller;

	/**
	 * Both fields may still be null if the test failed before assigning them. The activity is
	 * paused, stopped and destroyed before the peer is closed.
	 */
	@After
	public void close() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		if (doctor != null) {
			doctor.close();
		}
	}

	/**
	 * The unread indicator of the first shown row. The list holds a single chat in this test.
	 */
	private static View dot(ListView list) {
		return list.getChildAt(0).findViewById(R.id.msglistitem_txtUnreadMsgCnt);
	}

	@Test
	public void privateChatsAreListedWithUnreadDots_tapOpensTheChat_longPressDeletes() throws Exception {
		ChatPeer.signInOnline();
		doctor = ChatPeer.doctor(101);
		doctor.send(ChatPeer.me(), new JSONObject().put("type", 0).put("content", "按时吃药").put("sfType", 1).put("name", "王建华"));
		// Gives the first message time to arrive before the screen is built.
		Backend.work(1000);
		Backend.hostTask(MainNewActivity.class);
		controller = Robolectric.buildActivity(MainNewActivity.class).setup();
		MainNewActivity main = controller.get();
		main.findViewById(R.id.ll1).performClick();
		Backend.work(300);
		main.findViewById(R.id.tv_sl).performClick();
		ListView list = main.findViewById(R.id.listview_patient);
		assertTrue(Backend.waitFor(() -> list.getChildCount() == 1, 10));
		View row = list.getChildAt(0);
		assertEquals("王建华", ((TextView) row.findViewById(R.id.msglistitem_txtName)).getText().toString());
		assertEquals("按时吃药", ((TextView) row.findViewById(R.id.msglistitem_txtDesc)).getText().toString());
		assertEquals(View.VISIBLE, dot(list).getVisibility());

		row.performClick();
		// The dot goes away on the click itself, before the chat screen is opened.
		assertEquals(View.GONE, dot(list).getVisibility());
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("101@appserver.example", chat.getDataString());
		assertEquals("王建华", chat.getStringExtra(ChatActivity.INTENT_EXTRA_USERNAME));

		doctor.send(ChatPeer.me(), new JSONObject().put("type", 0).put("content", "明天复诊").put("sfType", 1).put("name", "王建华"));
		// A new message while the row is read must redraw the dot.
		assertTrue("redrawn with the dot", Backend.waitFor(() -> dot(list).getVisibility() == View.VISIBLE, 10));

		list.getChildAt(0).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_delete).performClick();
		assertTrue(Backend.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 10));
		// After deletion the adapter is empty, the server's private chat list is empty, and the
		// list view is hidden.
		assertEquals(0, list.getAdapter().getCount());
		String token = PreferenceUtils.getPrefString(main, "token", "");
		JSONArray chats = Backend.api("GET", "/ask/privatechatlist/", null, token).getJSONObject("data").getJSONArray("list");
		assertEquals(0, chats.length());
		assertEquals("the doctor chooser is shown instead", View.GONE, list.getVisibility());

		main.findViewById(R.id.ll_head).performClick();
		// Answers the activity started for a result by the header with RESULT_OK and an empty
		// intent.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		assertTrue("加载中... closes with the answer", Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10));
	}
}
