/*
 * Checks how the chat service handles messages coming in from another patient, played by ChatPeer,
 * after ChatPeer.signInOnline. A listener added to XXApp.mListeners1 records the sender of each
 * message. The tests then read the local stores, the unread marks and the notifications posted.
 * When ChatActivity is open on the sender, the message is only stored and marked read, and nothing
 * is notified. After each test, close removes the listener, destroys the activity and closes the
 * peer.
 */
package com.selrelio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;

import com.jaldelix.bbt.Backend;
import com.jaldelix.bbt.ChatPeer;
import com.jaldelix.bbt.R;
import com.melsanor.yixin.activity.BaseActivity;
import com.melsanor.yixin.activity.ChatActivity;
import com.melsanor.yixin.activity.MessageNotificationActivity;
import com.melsanor.yixin.db.IMMesssgetDao;
import com.melsanor.yixin.db.RecentChatDao;
import com.melsanor.yixin.db.SiliaoStatusDao;
import com.melsanor.yixin.model.RecentChat;
import com.selrelio.app.XXApp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IncomingMessageTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Holds senders in the order the listener was told. It is a copy-on-write list because
	 * messages can be added while the test polls its size.
	 */
	private final List<String> told = new CopyOnWriteArrayList<>();
	private final BaseActivity.AbsNewMsg screen = (from, body) -> told.add(from);
	private ChatPeer peer;
	private ActivityController<ChatActivity> chat;

	@After
	public void close() {
		// mListeners1 is static on XXApp, so the listener must be removed before the next test.
		XXApp.mListeners1.remove(screen);
		if (chat != null) {
			chat.pause().stop().destroy();
		}
		if (peer != null) {
			peer.close();
		}
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void messagesWhileElsewhereAreStoredMarkedUnreadAndNotifiedAsSet() throws Exception {
		// The settings screen's checkboxes turn sound off and vibrate on, and the notification's
		// defaults must then reflect that.
		Activity settings = Robolectric.buildActivity(MessageNotificationActivity.class).setup().get();
		((CheckBox) settings.findViewById(R.id.ck_sound)).setChecked(false);
		((CheckBox) settings.findViewById(R.id.ck_vibrate)).setChecked(true);
		ChatPeer.signInOnline();
		XXApp.mListeners1.add(screen);
		peer = ChatPeer.patient();
		peer.send(ChatPeer.me(), new JSONObject().put("type", 0).put("content", "一起散步吗").put("name", "糖友小王").put("msgId", "in1"));
		// A second message, of type 1, follows the text one, so the recent row and the
		// notification then show the voice label.
		peer.send(ChatPeer.me(), new JSONObject().put("type", 1).put("content", "base642;IyFBTVIK").put("name", "糖友小王"));

		assertTrue(Backend.waitFor(() -> told.size() == 2, 10));
		assertEquals(peer.jid, told.get(0));
		IMMesssgetDao messages = new IMMesssgetDao(app);
		// The text message is stored with type 4 and with the peer as sender.
		assertEquals(4, messages.findChatById("in1").getType());
		assertEquals(peer.jid, messages.findChatById("in1").getFromJid());
		RecentChat recent = new RecentChatDao(app).findAllRecentChat(ChatPeer.me(), peer.jid).get(0);
		assertEquals("[语音]", recent.getLastMsg());
		// The message is unread both in the recent row and in the per-pair mark.
		assertEquals(0, recent.getIsRead());
		assertEquals(0, new SiliaoStatusDao(app).findSiliaoStatusByjidandtojid(ChatPeer.me(), peer.jid).getStatus());

		Notification shown = notifications().get(0);
		// Both messages end in a single notification, titled with the sender's name and showing
		// the last message.
		assertEquals(1, notifications().size());
		assertEquals("糖友小王", shadowOf(shown).getContentTitle().toString());
		assertEquals("[语音]", shadowOf(shown).getContentText().toString());
		// With sound off, only DEFAULT_VIBRATE is set.
		assertEquals(Notification.DEFAULT_VIBRATE, shown.defaults);
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		// Tapping the notification opens ChatActivity with the peer's address as the intent data.
		assertEquals(peer.jid, open.getDataString());
	}

	@Test
	public void aBodyThatIsNotJsonIsLeftOut() throws Exception {
		ChatPeer.signInOnline();
		XXApp.mListeners1.add(screen);
		peer = ChatPeer.patient();
		// The plain-text body is dropped. After the JSON message is heard, the test waits longer
		// and still counts only one.
		peer.sendRaw(ChatPeer.me(), "hello"); // another client's plain text
		peer.send(ChatPeer.me(), new JSONObject().put("type", 0).put("content", "在吗").put("name", "糖友小王").put("msgId", "in3"));

		assertTrue(Backend.waitFor(() -> told.size() == 1, 10));
		Backend.work(500);
		assertEquals(1, told.size());
		assertEquals("在吗", new IMMesssgetDao(app).findChatById("in3").getContent());
	}

	@Test
	public void aMessageOfTheOpenChatIsLeftToIt() throws Exception {
		ChatPeer.signInOnline();
		peer = ChatPeer.patient();
		// ChatActivity opened on the peer's address is the chat this message belongs to.
		chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class).setData(Uri.parse(peer.jid))
				.putExtra(ChatActivity.INTENT_EXTRA_USERNAME, "糖友小王")).setup();
		peer.send(ChatPeer.me(), new JSONObject().put("type", 0).put("content", "在吗").put("name", "糖友小王").put("msgId", "in2"));

		IMMesssgetDao messages = new IMMesssgetDao(app);
		// The message is stored, but no notification is posted, and the pair is marked read
		// (status 1).
		assertTrue(Backend.waitFor(() -> messages.findMsgById("in2") != -1, 10));
		Backend.work(500);
		assertEquals(0, notifications().size());
		assertEquals(1, new SiliaoStatusDao(app).findSiliaoStatusByjidandtojid(ChatPeer.me(), peer.jid).getStatus());
	}
}
