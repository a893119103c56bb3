/*
 * Before each test: sign in, install MediaHost so the camera has mounted storage and a media
 * store, then open a fresh ask screen. The main test fills the question, answers the camera intent
 * with MediaHost.shot, and uses pick for tags and a record. After posting, it checks the request
 * the app sent, the messages stored for the new consultation, and the chat's waiting state. The
 * length test checks the three refusals and that no ask request from this user was recorded.
 */
package com.melsanor.yixin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldelix.bbt.Backend;
import com.jaldelix.bbt.MediaHost;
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
import org.robolectric.shadows.ShadowToast;

/** Asking a question: text, a photo, body-indicator tags and a record, posted; the consultation chat opens. */
@RunWith(RobolectricTestRunner.class)
public class AskDoctorActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private AskDoctorActivity ask;

	@Before
	public void openTheAskScreen() throws Exception {
		Backend.signIn();
		MediaHost.install();
		ask = Robolectric.buildActivity(AskDoctorActivity.class).setup().get();
	}

	/** Opens the picker that a row of the bottom popup starts, picks the rows, and hands its answer back. */
	private void pick(int popupButton, int... rows) throws Exception {
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(popupButton).performClick();
		Intent intent = shadowOf(ask).getNextStartedActivity();
		PriceSettingActivity picker = Robolectric.buildActivity(PriceSettingActivity.class, intent).setup().get();
		ListView list = picker.findViewById(R.id.lv_price);
		// The picker's list loads from the server, so the wait needs more children than the
		// highest row asked for. For example, rows 0 and 2 need at least 3 children.
		assertTrue(Backend.waitFor(() -> list.getAdapter() != null && list.getChildCount() > rows[rows.length - 1], 20));
		for (int row : rows) {
			list.getChildAt(row).performClick();
		}
		// The picker's next button is pressed only when it is visible; a click on a hidden button
		// would not act.
		if (picker.findViewById(R.id.btn_next).getVisibility() == View.VISIBLE) {
			picker.findViewById(R.id.btn_next).performClick();
		}
		// The picker's result code and intent are handed back by hand, because the two activities
		// are built separately.
		shadowOf(ask).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void asksWithAPhotoTagsAndARecordAndOpensTheChat() throws Exception {
		String token = PreferenceUtils.getPrefString(app, "token", "");
		int uid = PreferenceUtils.getPrefInt(app, "uid", 0);
		// A record is created first so that its rid can be matched against the mdid of the posted
		// question.
		int rid = Backend.api("POST", "/api/mediacal/" + uid + "/", new JSONObject().put("type", 1).put("rtime", "2024-05-01")
				.put("medicaladvice", "继续服药"), token).getInt("rid");
		((EditText) ask.findViewById(R.id.et_question)).setText("最近一周空腹血糖都在8以上，需要调整用药吗");
		// The counter reads typed characters over the 260 maximum. This question has 21
		// characters, hence 21/260.
		assertEquals("21/260", ((TextView) ask.findViewById(R.id.tv_xz)).getText().toString());

		GridView photos = ask.findViewById(R.id.noScrollgridview);
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		Intent camera = shadowOf(ask).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent's EXTRA_OUTPUT names a file. shot writes a JPEG there and enters it in
		// the media store before RESULT_OK is delivered with no data.
		MediaHost.shot(camera);
		shadowOf(ask).receiveResult(camera, Activity.RESULT_OK, null);

		ask.findViewById(R.id.tv_add).performClick();
		// Tags at rows 0 and 2 are picked here and must be posted as [1,3]. Row 0 from the photo
		// row picks the record, which must show as the first revisit.
		pick(R.id.item_popupwindows_camera, 0, 2);
		ask.findViewById(R.id.tv_add).performClick();
		pick(R.id.item_popupwindows_Photo, 0);
		assertEquals("(第1次)复诊", ((TextView) ask.findViewById(R.id.ll_bl).findViewById(R.id.tv_title)).getText().toString());

		ask.findViewById(R.id.btn_save).performClick();
		// The wait is long because posting includes the photo. Success must show a toast and start
		// WWWChatActivity.
		assertTrue(Backend.waitFor(() -> shadowOf(ask).peekNextStartedActivity() != null, 30));
		assertEquals("问题提交成功", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(ask).getNextStartedActivity();
		assertEquals(WWWChatActivity.class.getName(), next.getComponent().getClassName());

		JSONObject posted = null;
		for (JSONObject r : Backend.requests()) {
			// Each matching request overwrites posted, so the last /ask/asklist/ request from this
			// uid is the one checked.
			posted = "/ask/asklist/".equals(r.getString("path")) && r.getInt("uid") == uid ? r.getJSONObject("body") : posted;
		}
		assertEquals(rid, posted.getInt("mdid"));
		// The last recorded image upload must have gone over TLS.
		assertTrue(Backend.requests().stream().filter(r -> r.optString("path").equals("/media/images/")).reduce((x, y) -> y).get().getBoolean("tls"));
		assertEquals("[1,3]", posted.getJSONArray("tags").toString());
		String askid = Backend.api("GET", "/ask/askhistory/?num=1000", null, token).getJSONObject("data").getJSONArray("list")
				.getJSONObject(0).getString("askid");
		JSONArray stored = Backend.api("GET", "/ask/chatcontent/?num=30&askid=" + askid, null, token).getJSONObject("data").getJSONArray("msg");
		// The consultation must hold four messages. At index 1 is the photo, whose url must serve
		// 200; at 2, text containing the record's advice; at 3, a result picture line starting
		// with 近7天血糖.
		assertEquals(4, stored.length());
		assertEquals(200, Backend.api("GET", stored.getJSONObject(1).getString("PicUrlStr"), null, null).getInt("http_status"));
		assertTrue(stored.getJSONObject(2).getString("content").contains("继续服药"));
		assertTrue(stored.getJSONObject(3).getString("result_pic").startsWith("近7天血糖"));

		Backend.bindChat();
		WWWChatActivity chat = Robolectric.buildActivity(WWWChatActivity.class, next).setup().get();
		// Before a doctor takes the consultation, the chat must show the waiting status and the
		// doctor-being-assigned name.
		assertEquals("待接诊状态...", ((TextView) chat.findViewById(R.id.btn_pj)).getText().toString());
		assertEquals("正在分配医生...", ((TextView) chat.findViewById(R.id.tv_name)).getText().toString());
		Backend.work(300);
		ListView rows = chat.findViewById(R.id.msg_listView);
		// Row 1 of the chat list must carry the question text as it was asked.
		assertEquals("最近一周空腹血糖都在8以上，需要调整用药吗",
				((TextView) rows.getChildAt(1).findViewById(R.id.formclient_row_msg)).getText().toString());
	}

	@Test
	public void questionsOfTheWrongLengthAreRefused() throws Exception {
		EditText question = ask.findViewById(R.id.et_question);
		ask.findViewById(R.id.btn_save).performClick();
		assertEquals("提问内容不能为空", ShadowToast.getTextOfLatestToast());
		question.setText("血糖高怎么办");
		ask.findViewById(R.id.btn_save).performClick();
		assertEquals("提问内容不能小于10个字", ShadowToast.getTextOfLatestToast());
		// The field keeps only 261 of the 300 characters, one over the 260 limit, so the
		// over-length refusal can still be reached.
		question.setText(new String(new char[300]).replace('\0', '糖'));
		assertEquals(261, question.getText().length());
		ask.findViewById(R.id.btn_save).performClick();
		assertEquals("不能超过260个字", ShadowToast.getTextOfLatestToast());
		Backend.work(300);
		for (JSONObject r : Backend.requests()) {
			// No recorded /ask/asklist/ request may come from this user, so every refusal must
			// stop before anything is posted.
			assertTrue(!"/ask/asklist/".equals(r.getString("path")) || r.getInt("uid") != PreferenceUtils.getPrefInt(app, "uid", 0));
		}
	}
}
