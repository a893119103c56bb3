/*
 * Checks the local chat stores backed by Robolectric's SQLite. IMMesssgetDao holds messages and is
 * tested for paging, lookup by id and askid, status updates and resaving. RecentChatDao holds the
 * summary row per peer, and SiliaoStatusDao and WenzenStatusDao keep read marks per chat pair and
 * per question. Every row a message query answers is a one-entry map from msgId to its IMMessage.
 */
package com.melsanor.yixin.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.melsanor.yixin.model.IMMessage;
import com.melsanor.yixin.model.RecentChat;
import com.melsanor.yixin.model.SiliaoStatus;
import com.melsanor.yixin.model.WenzenStatus;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatStoreTest {
	private static final String ME = "7@chat.example";
	private static final String DOCTOR = "9@chat.example";

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Builds a text message from ME to peer with msgId id, content "text " + id, and the given
	 * askid.
	 */
	private static IMMessage message(String id, String peer, String askid) {
		IMMessage msg = new IMMessage(ME, peer, 0, null, "", "", "text " + id, id);
		msg.setAskid(askid);
		return msg;
	}

	/**
	 * Each row holds a single key, the message id, so the first key is that id.
	 */
	private static String id(HashMap<String, Object> row) {
		return row.keySet().iterator().next();
	}

	@Test
	public void historyPagesListTheLatestFirstAndOnlyThatPeer() throws Exception {
		IMMesssgetDao dao = new IMMesssgetDao(context);
		for (int i = 1; i <= 25; i++) {
			dao.save(message("m" + i, DOCTOR, "a1"));
		}
		dao.save(message("other", "8@chat.example", "a2"));

		// Twenty-five messages are paged 10 at a time, newest first. Page 1 runs from m25 to m16,
		// and page 3 holds the last five, m5 to m1. The message to the other peer never appears.
		List<HashMap<String, Object>> page1 = dao.findAllBrandM(ME, DOCTOR, 10, 1);
		assertEquals(10, page1.size());
		assertEquals("m25", id(page1.get(0)));
		assertEquals("m16", id(page1.get(9)));
		assertEquals("m16", ((IMMessage) page1.get(9).get("m16")).getMsgId());
		List<HashMap<String, Object>> page3 = dao.findAllBrandM(ME, DOCTOR, 10, 3);
		assertEquals(5, page3.size());
		assertEquals("m1", id(page3.get(4)));

		assertEquals(25, dao.findAllChatByAskid2("a1", 100, 1).size());
		// By askid, page 2 starts at m15, right after page 1's m25 to m16.
		assertEquals("m15", id(dao.findAllChatByAskid("a1", ME, DOCTOR, 10, 2).get(0)));
	}

	@Test
	public void sendStatusChangesStayOnOneRow() throws Exception {
		IMMesssgetDao dao = new IMMesssgetDao(context);
		IMMessage msg = message("p1", DOCTOR, null);
		dao.save(msg);
		dao.save(message("p2", DOCTOR, null));
		// findMsgById answers the stored msgStatus: 0 as saved, 2 after updateMsgStatus, and -1
		// for an unknown id.
		assertEquals(0, dao.findMsgById("p1"));

		dao.updateMsgStatus(2, "p1");
		assertEquals(2, dao.findMsgById("p1"));
		ContentValues values = new ContentValues();
		values.put("PicUrlStr", "http://media/a.jpg");
		values.put("msgStatus", 1);
		// updateMsg writes the given columns to the row with that msgId.
		dao.updateMsg(values, "p1");
		assertEquals("http://media/a.jpg", dao.findChatById("p1").getPicUrlStr());

		// saving a stored message again (after its upload) rewrites it where it was
		msg.setMsgStatus(1);
		msg.setContent("again");
		// Saving p1 again keeps two rows, with p1 still the older one, and takes its new content.
		dao.save(msg);
		List<HashMap<String, Object>> rows = dao.findAllBrandM(ME, DOCTOR, 10, 1);
		assertEquals(2, rows.size());
		assertEquals("p1", id(rows.get(1)));
		assertEquals("again", dao.findChatById("p1").getContent());
		assertEquals(-1, dao.findMsgById("none"));
	}

	@Test
	public void recentChatRowIsStoredAndMarkedRead() throws Exception {
		RecentChatDao dao = new RecentChatDao(context);
		RecentChat chat = new RecentChat();
		chat.setJid(ME);
		chat.setFromjid(DOCTOR);
		chat.setLastMsg("[图片]");
		chat.setPatient(true);
		dao.save(chat);
		ContentValues read = new ContentValues();
		read.put("isRead", 1);
		// The update answers the number of rows changed: one for this pair.
		assertEquals(1, dao.updateRecentChat(read, ME, DOCTOR));

		RecentChat stored = dao.findAllRecentChat(ME, DOCTOR).get(0);
		assertEquals("[图片]", stored.getLastMsg());
		assertEquals(1, stored.getIsRead());
		assertTrue(stored.isPatient());
		// findAllRecentChatNoD answers no rows for this pair once its row is stored and marked
		// read.
		assertEquals(0, dao.findAllRecentChatNoD(ME, DOCTOR).size());
	}

	@Test
	public void readMarksFollowTheirChatAndConsultation() throws Exception {
		SiliaoStatusDao siliao = new SiliaoStatusDao(context);
		assertNull(siliao.findSiliaoStatusByjidandtojid(ME, DOCTOR));
		SiliaoStatus unread = new SiliaoStatus();
		unread.setJid(ME);
		unread.setToJid(DOCTOR);
		unread.setStatus(0);
		siliao.save(unread);
		// Saving the same object with another toJid stores a second row. The update to the DOCTOR
		// pair therefore leaves the other row at 0.
		unread.setToJid("8@chat.example");
		siliao.save(unread);
		ContentValues read = new ContentValues();
		read.put("status", 1);
		siliao.updateSiliaoStatus(read, ME, DOCTOR);
		assertEquals(1, siliao.findSiliaoStatusByjidandtojid(ME, DOCTOR).getStatus());
		assertEquals(0, siliao.findSiliaoStatusByjidandtojid(ME, "8@chat.example").getStatus());

		WenzenStatusDao wenzen = new WenzenStatusDao(context);
		WenzenStatus ask = new WenzenStatus();
		ask.setAskid("a1");
		ask.setStatus(0);
		wenzen.save(ask);
		// Read marks for questions work the same way: only a1 is marked read.
		ask.setAskid("a2");
		wenzen.save(ask);
		wenzen.updateWenzenStatus(read, "a1");
		assertEquals(1, wenzen.findWenzenStatusByaskid("a1").getStatus());
		assertEquals(0, wenzen.findWenzenStatusByaskid("a2").getStatus());
	}
}
