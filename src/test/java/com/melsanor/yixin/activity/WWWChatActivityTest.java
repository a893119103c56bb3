/*
 * Exercises the consultation chat WWWChatActivity against the backend, with DoctorClient acting as
 * the doctor on the chat server. Each test first signs in, which stores the token and uid in
 * preferences and binds the chat service. Questions are created through the backend API, and the
 * chat is opened with the question's history row, as the consult list would open it. Assertions
 * watch three places: what the chat list shows, what the doctor client receives, and what the
 * backend stores for the question afterwards. Results of screens the chat starts are handed back
 * by hand with receiveResult.
 */
package com.melsanor.yixin.activity;

import static com.jaldelix.bbt.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.Backend;
import com.jaldelix.bbt.ChatPeer;
import com.jaldelix.bbt.MediaHost;
import com.jaldelix.bbt.R;
import com.melsanor.yixin.db.IMMesssgetDao;
import com.melsanor.yixin.db.RecentChatDao;
import com.melsanor.yixin.model.IMMessage;
import com.melsanor.yixin.model.RecentChat;
import com.melsanor.yixin.model.WenzenModel;
import com.selrelio.app.XXApp;
import com.selrelio.service.XXService;
import com.selrelio.util.PreferenceUtils;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.maxwin.view.RecordButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The consultation chat with a doctor played by the test's own chat client. */
@RunWith(RobolectricTestRunner.class)
public class WWWChatActivityTest {
	/**
	 * token and uid are read from preferences after sign-in. They are used for every backend call
	 * and to build the user's chat address.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private String token;
	private int uid;
	private XXService service;

	@Before
	public void signIn() throws Exception {
		Backend.signIn();
		token = PreferenceUtils.getPrefString(app, "token", "");
		uid = PreferenceUtils.getPrefInt(app, "uid", 0);
		// The bound service lets tests wait for the chat connection to be authenticated before
		// they send or expect messages.
		service = Backend.bindChat();
	}

	/** A question to doctor 101 (bought for his price, 0 beans, then asked): the stand-in's row of it, assigned. */
	private JSONObject askDoctor101() throws Exception {
		// Buying service type 2 from doctor 101 answers an askid, and posting the question with
		// that askid ties it to him. The newest history row, index 0, is then this question.
		String askid = Backend.api("POST", "/api/user/doctor/service/buy/", new JSONObject().put("druid", 101).put("service_type", 2),
				token).getString("askid");
		Backend.api("POST", "/ask/asklist/", new JSONObject().put("asktype", 1).put("askid", askid).put("content", "餐后血糖总是偏高怎么办")
				.put("imageurl", new JSONArray()).put("tags", new JSONArray()), token);
		return Backend.api("GET", "/ask/askhistory/?num=1000", null, token).getJSONObject("data").getJSONArray("list").getJSONObject(0);
	}

	/** Opens the chat as a row of the consult list does. */
	private static WWWChatActivity open(JSONObject row) {
		// wenzenflag 1 and jzDataStr carry the row as JSON, the way the consult list hands it
		// over.
		return Robolectric.buildActivity(WWWChatActivity.class,
				new Intent().putExtra("wenzenflag", 1).putExtra("jzDataStr", row.toString())).setup().get();
	}

	/**
	 * Reads the text of every row currently laid out in the message list. A row without a text
	 * view counts as "", so an index in this list is also that row's child index.
	 */
	private static List<String> shown(Activity chat) {
		List<String> texts = new ArrayList<>();
		ListView list = chat.findViewById(R.id.msg_listView);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = list.getChildAt(i).findViewById(R.id.formclient_row_msg);
			texts.add(text == null ? "" : text.getText().toString());
		}
		return texts;
	}

	/**
	 * The backend's stored messages for the question, at most 30.
	 */
	private JSONArray stored(String askid) throws Exception {
		return Backend.api("GET", "/ask/chatcontent/?num=30&askid=" + askid, null, token).getJSONObject("data").getJSONArray("msg");
	}

	@Test
	public void chatsWithTheDoctorAndShowsHisProfileAndTheTimeLeft() throws Exception {
		JSONObject row = askDoctor101();
		String askid = row.getString("askid");
		try (DoctorClient doctor = new DoctorClient(101)) {
			WWWChatActivity chat = open(row);
			assertEquals("王建华", text(chat, R.id.tv_name));
			assertEquals("义诊", text(chat, R.id.btn_zstd));
			assertEquals(View.VISIBLE, chat.findViewById(R.id.inputBar).getVisibility());
			// The question itself must arrive as chat history from the backend.
			assertTrue("history from the stand-in", Backend.waitFor(() -> shown(chat).contains("餐后血糖总是偏高怎么办"), 20));
			assertTrue(Backend.waitFor(service::isAuthenticated, 20));

			((EditText) chat.findViewById(R.id.input)).setText("空腹8.5，餐后12");
			chat.findViewById(R.id.send).performClick();
			// next(20) waits for the next message the doctor client receives. Its content and
			// askid must match the typed text and the open question.
			JSONObject got = doctor.next(20);
			assertEquals("空腹8.5，餐后12", got.getString("content"));
			assertEquals(askid, got.getString("askid"));

			chat.findViewById(R.id.iv_biaoqing).performClick();
			Backend.work(200);
			assertEquals(View.VISIBLE, chat.findViewById(R.id.face_ll).getVisibility());
			// The first page of the face pager is a grid. Item 1 puts a bracketed face token into
			// the input, which is then sent as plain content.
			GridView faces = (GridView) ((ViewPager) chat.findViewById(R.id.face_pager)).getChildAt(0);
			faces.performItemClick(null, 1, 1);
			String face = ((EditText) chat.findViewById(R.id.input)).getText().toString();
			assertTrue(face, face.matches("\\[.+\\]"));
			chat.findViewById(R.id.send).performClick();
			assertEquals(face, doctor.next(20).getString("content"));
			EditText input = chat.findViewById(R.id.input);
			input.setText("a]");
			input.setSelection(2);
			faces.performItemClick(null, XXApp.NUM, XXApp.NUM); // the delete key: "]" without "[" goes alone
			assertEquals("a", input.getText().toString());
			input.setText("");

			doctor.reply(uid, askid, "请控制饮食，按时服药");
			assertTrue("the doctor's reply shows", Backend.waitFor(() -> shown(chat).contains("请控制饮食，按时服药"), 20));
			ListView list = chat.findViewById(R.id.msg_listView);
			// Clicking the doctor's photo on his reply row opens his profile with pDruid 101. The
			// profile page must load an https URL whose text names him.
			list.getChildAt(shown(chat).indexOf("请控制饮食，按时服药")).findViewById(R.id.message_iv_userphoto).performClick();
			Intent profile = shadowOf(chat).getNextStartedActivity();
			assertEquals("101", profile.getStringExtra("pDruid"));
			Doctor_Information_HTML5 page = Robolectric.buildActivity(Doctor_Information_HTML5.class, profile).setup().get();
			String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
			assertTrue(url, url.startsWith("https://"));
			assertTrue(Backend.api("GET", url, null, null).getString("text").contains("王建华"));

			chat.findViewById(R.id.btn_pop).performClick();
			TextView left = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_tip);
			// The popup's tip counts down the time left on the consultation and is expected to
			// read 47 hours remaining.
			assertTrue(Backend.waitFor(() -> left.getText().toString().startsWith("剩余47小时"), 20));
		}
		// After the doctor client is closed, the backend holds four messages: the question, the
		// typed text, the face, and the doctor's reply last. The "a]" input was cleared and never
		// sent.
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < stored(askid).length(); i++) {
			texts.add(stored(askid).getJSONObject(i).getString("content"));
		}
		assertEquals(4, texts.size());
		assertEquals("请控制饮食，按时服药", texts.get(3));
	}

	@Test
	public void aRewardFromTheFreeBarIsNoPicture() throws Exception {
		// The user is given 1500 points so a reward can be paid.
		Backend.api("POST", "/test/points/", new JSONObject().put("uid", uid).put("points", 1500), null);
		WWWChatActivity chat = open(askDoctor101());
		assertTrue(Backend.waitFor(() -> shown(chat).contains("餐后血糖总是偏高怎么办"), 20));
		View free = chat.findViewById(R.id.ll_free);
		// A down event followed by an up event on the free bar starts the reward screen.
		free.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		free.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		Intent intent = shadowOf(chat).getNextStartedActivity();
		JltdActivity reward = Robolectric.buildActivity(JltdActivity.class, intent).setup().get();
		reward.findViewById(R.id.rb_reward_sugar_middle).performClick();
		reward.findViewById(R.id.btn_next).performClick();
		// The confirm dialog must be accepted before the reward screen finishes with its result.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bt_sure).performClick();
		assertTrue(Backend.waitFor(reward::isFinishing, 20));
		// Robolectric does not deliver activity results by itself, so the reward's result is
		// handed to the chat here.
		shadowOf(chat).receiveResult(intent, shadowOf(reward).getResultCode(), shadowOf(reward).getResultIntent());

		// The list adapter is wrapped for its header. Each wrapped item maps a message id to its
		// IMMessage, and type 2 is the picture type that the other tests assert.
		ListAdapter rows = ((HeaderViewListAdapter) ((ListView) chat.findViewById(R.id.msg_listView)).getAdapter()).getWrappedAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			assertTrue("no picture row", ((Map<?, ?>) rows.getItem(i)).values().stream().noneMatch(m -> ((IMMessage) m).getType() == 2));
		}
		// The bar then reads 1000 beans.
		assertEquals("1000糖豆", text(chat, R.id.btn_zstd));
	}

	@Test
	public void aMessageFromAFriendGoesToTheFriendsRecentChat() throws Exception {
		open(askDoctor101());
		assertTrue(Backend.waitFor(service::isAuthenticated, 20));
		try (ChatPeer friend = ChatPeer.patient()) {
			// The friend writes to the user's own chat address (uid plus the domain suffix) with
			// msgId f1, and that id is how the test finds the message once stored.
			friend.send(uid + BaseActivity.YUMING, new JSONObject().put("type", 0).put("content", "一起散步吗").put("name", "糖友小王")
					.put("msgId", "f1"));
			assertTrue(Backend.waitFor(() -> new IMMesssgetDao(app).findMsgById("f1") != -1, 20));
			RecentChatDao recent = new RecentChatDao(app);
			String doctor = "101" + BaseActivity.YUMING;
			// The open doctor chat must not take the friend's message into its recent-chat row.
			// The friend gets exactly one row of his own, carrying his name.
			assertTrue("the doctor's row keeps his own", recent.findAllRecentChat(uid + BaseActivity.YUMING, doctor).stream()
					.noneMatch(r -> "一起散步吗".equals(r.getLastMsg())));
			List<RecentChat> friends = recent.findAllRecentChat(uid + BaseActivity.YUMING, friend.jid);
			assertEquals(1, friends.size());
			assertEquals("一起散步吗", friends.get(0).getLastMsg());
			assertEquals("糖友小王", friends.get(0).getName());
		}
	}

	@Test
	public void theDoctorWhoTakesAWaitingQuestionTakesOverItsOpenChat() throws Exception {
		// asktype 0 without an askid posts a question to no doctor. The chat then opens with the
		// assigning title and no input bar.
		Backend.api("POST", "/ask/asklist/", new JSONObject().put("asktype", 0).put("content", "最近空腹血糖总在8以上怎么办")
				.put("imageurl", new JSONArray()).put("tags", new JSONArray()), token);
		JSONObject row = Backend.api("GET", "/ask/askhistory/?num=1000", null, token).getJSONObject("data").getJSONArray("list").getJSONObject(0);
		WWWChatActivity chat = open(row);
		assertEquals("正在分配医生...", text(chat, R.id.tv_name));
		assertEquals(View.GONE, chat.findViewById(R.id.inputBar).getVisibility());
		assertTrue(Backend.waitFor(service::isAuthenticated, 20));
		try (DoctorClient doctor = new DoctorClient(102)) {
			// A reply from doctor 102 takes the question over: a toast names him, the title shows
			// him, the input bar appears, and the backend row now carries druid 102.
			doctor.reply(uid, row.getString("askid"), "请把最近的血糖记录发给我");
			assertTrue("his first reply shows", Backend.waitFor(() -> shown(chat).contains("请把最近的血糖记录发给我"), 20));
		}
		assertEquals("李敏来接诊拉！", ShadowToast.getTextOfLatestToast());
		assertEquals("李敏", text(chat, R.id.tv_name));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.inputBar).getVisibility());
		assertEquals(102, Backend.api("GET", "/ask/askhistory/?num=1000", null, token).getJSONObject("data").getJSONArray("list")
				.getJSONObject(0).getInt("druid"));
	}

	@Test
	public void sendsAVoiceClipAPictureAndReportCards() throws Exception {
		String askid = Backend.api("POST", "/api/user/doctor/service/buy/", new JSONObject().put("druid", 101).put("service_type", 2),
				token).getString("askid");
		int rid = Backend.api("POST", "/api/mediacal/" + uid + "/", new JSONObject().put("type", 2).put("rtime", "2024-06-01")
				.put("medicaladvice", "复查肾功能"), token).getInt("rid");
		MediaHost.install();
		// a question bought from the doctor is asked as the consult list's row of it does
		AskDoctorActivity ask = Robolectric.buildActivity(AskDoctorActivity.class, new Intent().putExtra("fromWZaskid", askid)
				.putExtra("doctorname", "王建华").putExtra("druid", 101).putExtra("hospital", "市第一人民医院")).setup().get();
		// AskDoctorActivity puts the doctor's name in its title, and once saved it starts the chat
		// that is built below.
		assertEquals("向王建华提问", ((TitleView) ask.findViewById(R.id.title)).getTitleView().getText().toString());
		((EditText) ask.findViewById(R.id.et_question)).setText("餐后血糖总是偏高怎么办");
		ask.findViewById(R.id.btn_save).performClick();
		assertTrue(Backend.waitFor(() -> shadowOf(ask).peekNextStartedActivity() != null, 20));
		try (DoctorClient doctor = new DoctorClient(101)) {
			WWWChatActivity chat = Robolectric.buildActivity(WWWChatActivity.class, shadowOf(ask).getNextStartedActivity()).setup().get();
			assertEquals(View.VISIBLE, chat.findViewById(R.id.inputBar).getVisibility());
			assertTrue(Backend.waitFor(() -> service.isAuthenticated() && shown(chat).contains("餐后血糖总是偏高怎么办"), 20));
			ListAdapter rows = ((HeaderViewListAdapter) ((ListView) chat.findViewById(R.id.msg_listView)).getAdapter()).getWrappedAdapter();
			for (int i = 0; i < rows.getCount(); i++) { // asked without indicators: no report card
				assertTrue(((Map<?, ?>) rows.getItem(i)).values().stream().noneMatch(m -> ((IMMessage) m).getType() == 9));
			}

			chat.findViewById(R.id.ib_voice_change).performClick();
			RecordButton record = chat.findViewById(R.id.tv_rcd);
			// The down event starts recording into the RecordButton's private path. The test
			// writes bytes there itself, advances the clock by 3.2 s and releases. The doctor must
			// then receive a type 1 message whose content starts with "base643;".
			record.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
			Field path = RecordButton.class.getDeclaredField("path");
			path.setAccessible(true);
			try (FileOutputStream clip = new FileOutputStream((String) path.get(record))) {
				clip.write("#!AMR\n voice".getBytes("UTF-8")); // what the microphone would have given
			}
			ShadowSystemClock.advanceBy(Duration.ofMillis(3200));
			record.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
			JSONObject voice = doctor.next(20);
			assertEquals(1, voice.getInt("type"));
			assertTrue(voice.getString("content").startsWith("base643;"));

			// The camera item of the image popup starts a camera intent, and MediaHost.shot
			// answers it. The RESULT_OK result makes the chat send the picture. The upload is
			// given 30 to arrive, and the picture URL must answer 200.
			chat.findViewById(R.id.iv_image).performClick();
			shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
			Intent camera = shadowOf(chat).getNextStartedActivity();
			MediaHost.shot(camera);
			shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
			JSONObject picture = doctor.next(30);
			assertEquals(2, picture.getInt("type"));
			assertEquals(200, Backend.api("GET", picture.getString("PicUrlStr"), null, null).getInt("http_status"));

			// The blood sugar button opens a picker. Row 1 sends a type 9 card whose text starts
			// with the compliance rate and whose h5_url answers 200.
			chat.findViewById(R.id.iv_xuetang).performClick();
			pick(chat, 1);
			JSONObject report = doctor.next(20);
			assertEquals(9, report.getInt("type"));
			assertTrue(report.getString("result_pic").startsWith("血糖达标率"));
			assertEquals(200, Backend.api("GET", report.getString("h5_url"), null, null).getInt("http_status"));

			// Row 0 of the medical record button's picker sends the record card.
			chat.findViewById(R.id.iv_binglika).performClick();
			pick(chat, 0);
			assertTrue(doctor.next(20).getString("result_pic").startsWith("病历 (第1次)化验"));
		}
		// The record's rid must appear as a tags value among the logged requests.
		assertTrue(Backend.requests().toString().contains("\"tags\":\"[" + rid + "]\""));
		JSONArray stored = stored(askid);
		// The stored types in order: question 0, voice 1, picture 2, then two cards 9.
		assertEquals("[0,1,2,9,9]", types(stored));
	}

	/**
	 * Lists the type field of each message as a JSON array string; for example, types 0, 1 and 2
	 * give "[0,1,2]".
	 */
	private static String types(JSONArray messages) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < messages.length(); i++) {
			out.put(messages.getJSONObject(i).getInt("type"));
		}
		return out.toString();
	}

	/** The picker the chat started: picks one row (and confirms when it asks to), the chat gets its answer. */
	private static void pick(Activity chat, int row) throws Exception {
		Intent intent = shadowOf(chat).getNextStartedActivity();
		PriceSettingActivity picker = Robolectric.buildActivity(PriceSettingActivity.class, intent).setup().get();
		ListView list = picker.findViewById(R.id.lv_price);
		// Rows load asynchronously, so the test waits until at least row + 1 children are laid
		// out; row 1 needs two.
		assertTrue(Backend.waitFor(() -> list.getAdapter() != null && list.getChildCount() > row, 20));
		list.getChildAt(row).performClick();
		// Some pickers confirm with Next, while others answer on the row click alone.
		if (picker.findViewById(R.id.btn_next).getVisibility() == View.VISIBLE) {
			picker.findViewById(R.id.btn_next).performClick();
		}
		shadowOf(chat).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void eachStateOfTheConsultationHasItsBar() throws Exception {
		// The index is the status. Statuses 0 and 1 share a text, but status 1 hides the bar and
		// shows the input instead.
		String[] bars = { "待接诊状态...", "待接诊状态...", "本次问诊已结束，快去评价吧", "该问题已经评价完成！", "该问题已关闭" };
		for (int status = 0; status <= 4; status++) {
			// With askid "0" and price 20, the row is built locally rather than fetched, and each
			// status gets its own activity.
			WWWChatActivity chat = open(new JSONObject().put("askid", "0").put("status", status).put("druid", 101)
					.put("doctor", "王建华").put("hospital", "市第一人民医院").put("price", 20));
			assertEquals(bars[status], text(chat, R.id.btn_pj));
			assertEquals(status == 1 ? View.GONE : View.VISIBLE, chat.findViewById(R.id.btn_pj).getVisibility());
			assertEquals(status == 1 ? View.VISIBLE : View.GONE, chat.findViewById(R.id.inputBar).getVisibility());
			assertEquals(status == 0 ? "正在分配医生..." : "王建华", text(chat, R.id.tv_name));
			assertEquals("20糖豆", text(chat, R.id.btn_zstd));
			// Only status 2 shows the rating button on the title.
			assertEquals("评价", status == 2, ((TitleView) chat.findViewById(R.id.title)).getRightButton().getVisibility() == View.VISIBLE);
		}
	}

	@Test
	public void otherVersionsOpen() throws Exception {
		WenzenModel question = new WenzenModel();
		question.setAskid("1");
		question.setContent("餐后血糖总是偏高怎么办");
		Class<?>[] screens = { AddDoctorActivity.class, DesignatedDoctorActivity.class, DoctorDetailInfoActivity.class,
				TopicListActivity.class, ReleaseTopicActivity.class, TestActivity.class };
		for (Class<?> screen : screens) {
			// Each screen only has to start and own a window.
			assertTrue(Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get().getWindow() != null);
		}
		WebView doctors = Robolectric.buildActivity(DesignatedDoctorActivity.class).setup().get().findViewById(R.id.webView);
		assertTrue(shadowOf(doctors).getLastLoadedUrl().startsWith("https://"));
		// QiangdanChatActivity takes a WenzenModel extra and, with no doctor set, shows the
		// assigning title.
		QiangdanChatActivity grab = Robolectric.buildActivity(QiangdanChatActivity.class,
				new Intent().putExtra("wenzenModel", question)).setup().get();
		assertEquals("正在分配医生...", text(grab, R.id.tv_name));
	}
}
