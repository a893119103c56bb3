/*
 * Drives ChatActivity against a live chat server and backend. ChatPeer signs the app's user in
 * online and plays doctor 102 or another patient: its bodies list collects each message body the
 * app delivers, and send pushes messages back to the app. openChat builds the activity the way the
 * private chat list does, and row, rows and rowView read the message list through its adapter with
 * header views offset. Each test then checks what the peer received, what the list shows, and what
 * IMMesssgetDao and RecentChatDao stored. close runs the activity's lifecycle down before closing
 * the peer.
 */
package com.melsanor.yixin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaldelix.bbt.Backend;
import com.jaldelix.bbt.MediaHost;
import com.jaldelix.bbt.ChatPeer;
import com.jaldelix.bbt.R;
import com.melsanor.yixin.db.IMMesssgetDao;
import com.melsanor.yixin.db.RecentChatDao;
import com.melsanor.yixin.model.IMMessage;
import com.melsanor.yixin.model.RecentChat;
import com.selrelio.service.XXService;
import com.selrelio.util.PreferenceUtils;

import cn.jalvador.util.PlayAmr;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.RecordButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
	/**
	 * Created in openChat or by the test itself; reused by a later openChat in the same test.
	 */
	private ChatPeer doctor;
	/**
	 * Kept so close() can pause, stop and destroy the activity after each test.
	 */
	private ActivityController<ChatActivity> controller;
	private ChatActivity chat;
	private ListView list;

	@After
	public void close() {
		// Null when a test failed before any chat was opened.
		if (controller != null) {
			controller.pause().stop().destroy(); // no longer told of messages
		}
		// Closed after the activity, which has already stopped listening by this point.
		if (doctor != null) {
			doctor.close();
		}
	}

	/** Signs in, brings doctor 102 online, opens the chat with them as the private chat list does. */
	private void openChat() throws Exception {
		// Tests that sign in themselves and create the doctor first keep that session, because
		// openChat signs in only while doctor is null.
		if (doctor == null) {
			ChatPeer.signInOnline();
			doctor = ChatPeer.doctor(102);
		}
		// The data URI is the doctor's jid, and it decides whom the activity talks to.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).setData(Uri.parse(doctor.jid))
				.putExtra(ChatActivity.INTENT_EXTRA_USERNAME, "李医生").putExtra("head", "").putExtra("isTodoctor", true);
		controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		chat = controller.get();
		list = chat.findViewById(R.id.msg_listView);
	}

	private IMMessage row(int position) {
		// Adapter items are maps whose first value is the IMMessage; positions are shifted past
		// the header views.
		HashMap<?, ?> map = (HashMap<?, ?>) list.getAdapter().getItem(position + list.getHeaderViewsCount());
		return (IMMessage) map.values().iterator().next();
	}

	private int rows() {
		// Message rows only: the header and footer views are subtracted from the adapter count.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private View rowView(int position) {
		// Builds a fresh view from the adapter instead of reading a laid-out child, so rows off
		// screen can be checked too.
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	private void send(String text) throws Exception {
		((EditText) chat.findViewById(R.id.input)).setText(text);
		chat.findViewById(R.id.send).performClick();
	}

	@Test
	public void textAndFacesReachTheDoctorAndTheAnswerIsShownAndStored() throws Exception {
		openChat();
		send("饭后血糖偏高");
		// Each body the peer collects is one delivered message, so the count shows how many
		// arrived.
		assertTrue(Backend.waitFor(() -> doctor.bodies.size() == 1, 10));
		chat.findViewById(R.id.iv_biaoqing).performClick();
		Backend.work(200);
		GridView faces = (GridView) ((android.support.v4.view.ViewPager) chat.findViewById(R.id.face_pager)).getChildAt(0);
		// Tapping the first face inserts its code "[f000]" into the input, and that code is what
		// gets sent.
		faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, 0);
		assertEquals("[f000]", ((EditText) chat.findViewById(R.id.input)).getText().toString());
		chat.findViewById(R.id.send).performClick();
		assertTrue(Backend.waitFor(() -> doctor.bodies.size() == 2, 10));

		JSONObject first = doctor.bodies.get(0);
		assertEquals("饭后血糖偏高", first.getString("content"));
		assertEquals(0, first.getInt("type"));
		assertEquals(ChatPeer.me(), first.getString("jid"));
		assertEquals("[f000]", doctor.bodies.get(1).getString("content"));
		IMMesssgetDao dao = new IMMesssgetDao(chat);
		// findMsgById returns the stored send state: 1 once sent, 2 when sending failed, and -1
		// when no such message is stored, as the other tests check.
		assertTrue(Backend.waitFor(() -> dao.findMsgById(first.getString("msgId")) == 1, 5));
		View sent = rowView(0);
		assertEquals("饭后血糖偏高", ((TextView) sent.findViewById(R.id.formclient_row_msg)).getText().toString());
		// The sending spinner is hidden once delivery succeeds.
		assertEquals(View.GONE, sent.findViewById(R.id.pb_send_textmsg).getVisibility());

		doctor.send(ChatPeer.me(), new JSONObject().put("type", 0).put("content", "少吃主食").put("sfType", 1).put("name", "李医生"));
		// Two sent messages plus the doctor's reply make three rows.
		assertTrue(Backend.waitFor(() -> rows() == 3, 10));
		assertEquals("少吃主食", ((TextView) rowView(2).findViewById(R.id.formclient_row_msg)).getText().toString());
		IMMessage stored = dao.findChatById(row(2).getMsgId());
		// A received text message is stored with type 4.
		assertEquals(4, stored.getType());
		assertEquals(doctor.jid, stored.getFromJid());

		String token = PreferenceUtils.getPrefString(chat, "token", "");
		// The backend keeps the conversation as well; num=30 limits how many messages come back,
		// and the list holds all three in order.
		JSONArray history = Backend.api("GET", "/ask/chatcontent/?num=30&doctor_id=102&patient_id="
				+ PreferenceUtils.getPrefInt(chat, "uid", 0), null, token).getJSONObject("data").getJSONArray("msg");
		assertEquals(3, history.length());
		assertEquals("饭后血糖偏高", history.getJSONObject(0).getString("content"));
		assertEquals("少吃主食", history.getJSONObject(2).getString("content"));
	}

	@Test
	public void aMessageFromAnotherContactGoesToTheirOwnRecentChat() throws Exception {
		openChat();
		// try-with-resources closes the second peer even if an assertion fails.
		try (ChatPeer friend = ChatPeer.patient()) {
			friend.send(ChatPeer.me(), new JSONObject().put("type", 0).put("content", "一起散步吗").put("name", "糖友小王").put("msgId", "f2"));
			IMMesssgetDao dao = new IMMesssgetDao(chat);
			assertTrue(Backend.waitFor(() -> dao.findMsgById("f2") != -1, 10));
			RecentChatDao recent = new RecentChatDao(chat);
			// A message from another jid must not update the open doctor's recent-chat row.
			assertTrue("the doctor's row keeps his own", recent.findAllRecentChat(ChatPeer.me(), doctor.jid).stream()
					.noneMatch(r -> "一起散步吗".equals(r.getLastMsg())));
			List<RecentChat> rows = recent.findAllRecentChat(ChatPeer.me(), friend.jid);
			assertEquals(1, rows.size());
			assertEquals("一起散步吗", rows.get(0).getLastMsg());
			assertEquals("糖友小王", rows.get(0).getName());
		}
	}

	@Test
	public void voiceClipAndPicturesAreSentShownAndOpened() throws Exception {
		openChat();
		chat.findViewById(R.id.ib_voice_change).performClick();
		RecordButton record = chat.findViewById(R.id.tv_rcd);
		assertEquals(View.VISIBLE, record.getVisibility());
		// Starts with the AMR file header so the bytes read as an AMR clip.
		byte[] clip = "#!AMR\n0123456789".getBytes("US-ASCII");
		// ACTION_DOWN starts recording, which is when the button's private path field gets its
		// file.
		touch(record, MotionEvent.ACTION_DOWN);
		Field path = RecordButton.class.getDeclaredField("path");
		path.setAccessible(true);
		Files.write(Paths.get((String) path.get(record)), clip); // what the microphone recorded
		// Three seconds between down and up become the clip length shown as 3".
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		touch(record, MotionEvent.ACTION_UP);
		assertTrue(Backend.waitFor(() -> doctor.bodies.size() == 1, 10));
		JSONObject voice = doctor.bodies.get(0);
		assertEquals(1, voice.getInt("type"));
		// The body carries the clip as unwrapped Base64 after a fixed prefix.
		assertEquals("base643;" + Base64.encodeToString(clip, Base64.NO_WRAP), voice.getString("content"));
		View voiceRow = rowView(0);
		assertEquals("3\"", ((TextView) voiceRow.findViewById(R.id.formclient_row_msg)).getText().toString());
		// ShadowMediaPlayer needs media info registered for the file the player opens in the cache
		// dir; here it is a 3000 ms clip.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(chat.getCacheDir(), "voice_play.amr").getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		voiceRow.findViewById(R.id.ll_voice).performClick();
		assertTrue("the clip plays", !PlayAmr.isPause);
		// While the clip plays, the row shows an animated drawable.
		assertTrue(((ImageView) voiceRow.findViewById(R.id.iv_playsound)).getDrawable() instanceof AnimationDrawable);

		MediaHost.install(); // a phone's card and media store (the host has none)
		File photo = MediaHost.picture(new File(chat.getExternalCacheDir(), "album.jpg"));
		chat.findViewById(R.id.iv_image).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		// The album is opened through a chooser intent started for result.
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
		// The picked file's URI is handed back to the activity, which then uploads and sends it.
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertTrue(Backend.waitFor(() -> doctor.bodies.size() == 2, 15));
		JSONObject picture = doctor.bodies.get(1);
		assertEquals(2, picture.getInt("type"));
		String url = picture.getString("PicUrlStr");
		// The upload must be served as a .jpg under media/images on the backend.
		assertTrue(url, url.matches("http://api\\.app-server\\.example:8000/media/images/.+\\.jpg"));
		Bitmap uploaded = BitmapFactory.decodeStream(new URL(url).openStream());
		// The uploaded picture is scaled so its longer side is 600 pixels.
		assertEquals(600, Math.max(uploaded.getWidth(), uploaded.getHeight()));

		rowView(1).findViewById(R.id.iv_pic).performClick();
		Intent big = shadowOf(chat).getNextStartedActivity();
		assertEquals(BigImageActivity.class.getName(), big.getComponent().getClassName());
		assertEquals(url, big.getStringExtra("url"));
		// Building the viewer with the forwarded intent checks that it opens with that URL.
		Robolectric.buildActivity(BigImageActivity.class, big).setup();

		// Drains the started-for-result queue so the next read returns the camera intent.
		while (shadowOf(chat).getNextStartedActivityForResult() != null) {
			// the viewer opened above
		}
		chat.findViewById(R.id.iv_image).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_camera).performClick();
		ShadowActivity.IntentForResult shot = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		MediaHost.shot(shot.intent);
		// The capture result carries no data intent, so the activity must find the picture without
		// one.
		shadowOf(chat).receiveResult(shot.intent, Activity.RESULT_OK, null);
		assertTrue(Backend.waitFor(() -> doctor.bodies.size() == 3, 15));
		assertEquals(2, doctor.bodies.get(2).getInt("type"));
		assertTrue(doctor.bodies.get(2).getString("PicUrlStr").endsWith(".jpg"));
	}

	@Test
	public void bodyIndexAndRecordReportsAreMadeSentAndOpened() throws Exception {
		openChat();
		String token = PreferenceUtils.getPrefString(chat, "token", "");
		int uid = PreferenceUtils.getPrefInt(chat, "uid", 0);
		// Seeds a blood pressure of 130/85 and a record so both pickers have something to list.
		Backend.api("POST", "/api/userdm/" + uid + "/", new JSONObject().put("sbp", 130).put("dbp", 85), token);
		Backend.api("POST", "/api/mediacal/" + uid + "/", new JSONObject().put("type", 1).put("medicaladvice", "二甲双胍"), token);
		// Switching shows the panel holding the report buttons.
		chat.findViewById(R.id.ib_switch).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_xuetang).getVisibility());

		chat.findViewById(R.id.iv_xuetang).performClick();
		// Row 3 of the indicator picker yields a type 9 report whose text is built from the seeded
		// 130 and 85 as "血压：130/85 mmHg".
		pickFirstOrFourth(3);
		assertTrue(Backend.waitFor(() -> doctor.bodies.size() == 1, 10));
		JSONObject report = doctor.bodies.get(0);
		assertEquals(9, report.getInt("type"));
		assertEquals("血压：130/85 mmHg", report.getString("result_pic"));
		View row = rowView(0);
		assertEquals("血压：130/85 mmHg", ((TextView) row.findViewById(R.id.formclient_row_msg)).getText().toString());
		row.findViewById(R.id.ll_h5).performClick();
		Intent page = shadowOf(chat).getNextStartedActivity();
		assertEquals(XueTangFXActivity.class.getName(), page.getComponent().getClassName());
		// The report's h5_url is forwarded unchanged to the page activity, and the page it names
		// contains the seeded values.
		assertEquals(report.getString("h5_url"), page.getStringExtra("h5_url"));
		assertTrue(Backend.api("GET", report.getString("h5_url"), null, null).getString("text").contains("130/85"));

		chat.findViewById(R.id.iv_binglika).performClick();
		// Row 0 of the record picker is the seeded record, so the report text contains its advice.
		pickFirstOrFourth(0);
		assertTrue(Backend.waitFor(() -> doctor.bodies.size() == 2, 10));
		assertTrue(doctor.bodies.get(1).getString("result_pic").contains("二甲双胍"));
	}

	/** Takes the picker ChatActivity started, taps row n (an indicator is ticked, a record chosen) and hands its answer back. */
	private void pickFirstOrFourth(int n) throws Exception {
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		// Both pickers are started with request code 7.
		assertEquals(7, pick.requestCode);
		PriceSettingActivity picker = Robolectric.buildActivity(PriceSettingActivity.class, pick.intent).setup().get();
		ListView choices = picker.findViewById(R.id.lv_price);
		// The picker loads asynchronously; the wait goes on until row n exists.
		assertTrue(Backend.waitFor(() -> choices.getAdapter() != null && choices.getAdapter().getCount() > n, 10));
		choices.getAdapter().getView(n, null, choices).performClick();
		// The next button is shown only in some picker modes, and there it confirms the choice.
		if (picker.findViewById(R.id.btn_next).getVisibility() == View.VISIBLE) {
			picker.findViewById(R.id.btn_next).performClick();
		}
		// Passes the picker's result code and intent back to the chat, as the system would.
		shadowOf(chat).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void recordCardGoesWithTheQuestionAndTheDoctorsCardIsShown() throws Exception {
		ChatPeer.signInOnline();
		doctor = ChatPeer.doctor(102);
		JSONObject card = new JSONObject().put("picUrl", new JSONArray().put("http://api.health-app.example:8000/media/a.jpg"))
				.put("rtime", "2026-12-01").put("medicaladvice", "二甲双胍").put("fenlei_text", "(第1次)复诊");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).setData(Uri.parse(doctor.jid))
				.putExtra(ChatActivity.INTENT_EXTRA_USERNAME, "李医生").putExtra("isTodoctor", true)
				.putExtra("msg", "这次复诊结果怎么样").putExtra("flag", 1).putExtra("blContent", card.toString());
		controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		chat = controller.get();
		list = chat.findViewById(R.id.msg_listView);
		// Opening with "msg" and "blContent" sends two bodies: the question text first, then the
		// card as type 6.
		assertTrue(Backend.waitFor(() -> doctor.bodies.size() == 2, 10));
		assertEquals("这次复诊结果怎么样", doctor.bodies.get(0).getString("content"));
		assertEquals(6, doctor.bodies.get(1).getInt("type"));
		assertEquals("二甲双胍", new JSONObject(doctor.bodies.get(1).getString("content")).getString("medicaladvice"));
		View sentCard = rowView(1);
		// The sent card shows its advice behind a label.
		assertEquals("医嘱：二甲双胍", ((TextView) sentCard.findViewById(R.id.formclient_doctor_order_msg_out_tv)).getText().toString());

		// card.put changes the same card object, so the doctor's copy carries the new advice.
		doctor.send(ChatPeer.me(), new JSONObject().put("type", 6).put("content", card.put("medicaladvice", "加运动").toString())
				.put("sfType", 1).put("name", "李医生"));
		assertTrue(Backend.waitFor(() -> rows() == 3, 10));
		View received = rowView(2);
		// A received card is held as type 7, while the sent one went out as type 6.
		assertEquals(7, row(2).getType());
		assertEquals("时间：2026-12-01", ((TextView) received.findViewById(R.id.formclient_doctor_rtime_msg_tv)).getText().toString());
		assertEquals("医嘱：加运动", ((TextView) received.findViewById(R.id.formclient_doctor_order_msg_tv)).getText().toString());
		GridView pictures = received.findViewById(R.id.formclient_doctor_msg_gv);
		pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.chat_item_imageview).performClick();
		Intent big = shadowOf(chat).getNextStartedActivity();
		assertEquals(BigImageSubActivity.class.getName(), big.getComponent().getClassName());
		Robolectric.buildActivity(BigImageSubActivity.class, big).setup();
	}

	@Test
	public void historyComesFromTheStandInWhenTheStoreIsEmpty_aFailedMessageIsResent_textIsCopied() throws Exception {
		// The service is kept so the test can log out and back in.
		XXService service = ChatPeer.signInOnline();
		doctor = ChatPeer.doctor(102);
		doctor.send(ChatPeer.me(), new JSONObject().put("type", 0).put("content", "记得复查").put("msgId", "h1"));
		IMMesssgetDao dao = new IMMesssgetDao(RuntimeEnvironment.getApplication());
		assertTrue(Backend.waitFor(() -> dao.findMsgById("h1") != -1, 10));
		// Removing the local copy forces the chat to load its history from the backend.
		dao.deleteChatById("h1"); // a phone that has not kept it

		openChat();
		assertTrue(Backend.waitFor(() -> list.getAdapter() != null && rows() == 1, 10));
		assertEquals("记得复查", ((TextView) rowView(0).findViewById(R.id.formclient_row_msg)).getText().toString());
		// The history loaded from the backend is stored locally again as a received message.
		assertEquals(4, dao.findChatById("h1").getType());

		// Logging out makes the next send fail with the offline toast.
		service.logout();
		assertTrue(Backend.waitFor(() -> !service.isAuthenticated(), 10));
		send("好的");
		assertEquals("你已处在离线状态!", ShadowToast.getTextOfLatestToast());
		String id = row(1).getMsgId();
		// The failed send is stored with state 2, and its row shows the resend button.
		assertTrue(Backend.waitFor(() -> dao.findMsgById(id) == 2, 10));
		View failed = rowView(1);
		assertEquals(View.VISIBLE, failed.findViewById(R.id.btn_resend_textmsg).getVisibility());
		// The user signs back in so the resend can go out.
		service.Login("", "secret1");
		assertTrue(Backend.waitFor(service::isAuthenticated, 20));
		failed.findViewById(R.id.btn_resend_textmsg).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Backend.waitFor(() -> doctor.bodies.size() == 1, 10));
		assertEquals("好的", doctor.bodies.get(0).getString("content"));
		// After the resend the same message id moves to state 1.
		assertTrue(Backend.waitFor(() -> dao.findMsgById(id) == 1, 10));

		// A long press on a text row opens a menu whose btn_collect copies the text to the
		// clipboard.
		rowView(0).findViewById(R.id.formclient_row_msg).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_collect).performClick();
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("记得复查", clipboard.getText().toString());
	}

	private static void touch(View view, int action) {
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0);
		view.onTouchEvent(event);
		event.recycle();
	}
}
