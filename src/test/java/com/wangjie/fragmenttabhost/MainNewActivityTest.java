/*
 * Drives a signed-in user's main screen against the backend and the chat server. The first test
 * covers chat login, tab switching, a friend-request badge and leaving on the second back press.
 * The second covers the reminder alarm, which raises badges and an update dialog. The third checks
 * that older and side screens open. Each test signs in with Backend.signIn and opens through
 * MainScreen, which hosts the task and binds XXService; the service it stores is the one the first
 * test polls. What the app sent is read back from Backend.requests().
 */
package com.wangjie.fragmenttabhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldelix.bbt.Backend;
import com.jaldelix.bbt.ChatPeer;
import com.jaldelix.bbt.R;
import com.melsanor.yixin.activity.BaseActivity;
import com.melsanor.yixin.activity.TestChartsActivity;
import com.melsanor.yixin.activity.TimeLineActivity;
import com.melsanor.yixin.activity.TodayRecordActivity;
import com.melsanor.yixin.db.RecentChatDao;
import com.melsanor.yixin.model.RecentChat;
import com.selrelio.service.UpdateService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.jivesoftware.smack.packet.Presence;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainNewActivityTest {

	@Test
	public void mainScreenLogsInToChatSwitchesTabsAndLeavesOnTheSecondBack() throws Exception {
		Backend.signIn();
		MainNewActivity main = MainScreen.open();

		assertTrue("chat login", Backend.waitFor(() -> MainScreen.service.isAuthenticated(), 20));
		assertTrue(main.mainTabFregment.isVisible());
		int[] tabs = { R.id.ll1, R.id.ll2, R.id.ll_service, R.id.ll3, R.id.ll4 };
		// Tabs are visited as 1, 0, 3, 4, 2, so each click leaves a different tab than the one
		// before. The loop ends on index 2.
		for (int i : new int[] { 1, 0, 3, 4, 2 }) {
			main.findViewById(tabs[i]).performClick();
			Backend.work(300);
			assertEquals(i, main.getCurrentTab());
			for (int j = 0; j < tabs.length; j++) {
				// Assumes main.fragments is ordered like the tabs array: only fragment i may be
				// visible, and every other one must be hidden.
				assertEquals("tab " + j + " shown", i == j, main.fragments.get(j).isVisible());
			}
		}
		// The static title view held by MyRecordFragment is read after the loop has ended on tab
		// index 2.
		assertEquals("管理中心", ((TextView) MyRecordFragment.mTitle.findViewById(R.id.title_text)).getText().toString());

		// The peer is closed by try-with-resources once the badge has shown or the wait has run
		// out. The subscribe presence is addressed to the user's jid, which is the uid followed by
		// BaseActivity.YUMING.
		try (ChatPeer friend = ChatPeer.patient()) {
			friend.presence(MainScreen.uid() + BaseActivity.YUMING, Presence.Type.subscribe);
			assertTrue("friend request badge", Backend.waitFor(() -> main.iv_num1.getVisibility() == View.VISIBLE, 20));
		}

		// The first back press only shows the toast and keeps the activity. The second back press
		// finishes it.
		main.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
		// Any recorded request counts (hence |=) if it went to this user's deviceinfo path with a
		// body containing BBTHOME.
		boolean beacon = false;
		for (JSONObject r : Backend.requests()) {
			beacon |= r.getString("path").equals("/api/deviceinfo/" + MainScreen.uid() + "/")
					&& r.getJSONObject("body").toString().contains("BBTHOME");
		}
		assertTrue("home beacon", beacon);
	}

	@Test
	public void reminderAlarmShowsTheBadgesAndTheUpdateDialog() throws Exception {
		// A post by another user exists before sign-in, so the community badge has something to
		// report.
		JSONObject other = Backend.register(Backend.newMobile(), "secret1");
		Backend.api("POST", "/api/share/" + other.getInt("uid") + "/", new JSONObject().put("sdata", "今天空腹5.6").put("stype", 0),
				other.getString("token"));
		// version.json is written into the directory named by the bbt.servers system property. It
		// is deleted in the finally block, so other tests never see version 9 even when this part
		// fails.
		Path version = Paths.get(System.getProperty("bbt.servers"), "version.json");
		Files.write(version, ("{\"patient_ver_no\": 9, \"android_patient_version\": 9, \"patient_ver_name\": \"bbt-9\","
				+ " \"patient_ver_url\": \"http://api.appserver.example:8000/media/bbt-9.apk\", \"patient_ver_feature\": \"新的血糖曲线\"}")
				.getBytes(StandardCharsets.UTF_8));
		MainNewActivity main;
		try {
			Backend.signIn();
			main = MainScreen.open();
			Backend.work(500);
			ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
			// Fires the next scheduled alarm directly instead of waiting for its trigger time.
			alarms.fireAlarm(alarms.peekNextScheduledAlarm());
			// The dialog only counts once its message carries the feature text written into
			// version.json.
			assertTrue("update dialog", Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("新的血糖曲线"), 20));
		} finally {
			Files.delete(version);
		}

		assertEquals(View.VISIBLE, main.iv_num_tyq.getVisibility());
		assertEquals(View.VISIBLE, main.iv_num1.getVisibility());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Backend.work(100);
		Intent update = shadowOf(main).getNextStartedService();
		// Other services started by the screen are skipped until the UpdateService intent is
		// reached.
		while (update != null && !UpdateService.class.getName().equals(update.getComponent().getClassName())) {
			update = shadowOf(main).getNextStartedService();
		}
		// The download url in the started intent must be the patient_ver_url value from
		// version.json.
		assertEquals("http://api.appserver.example:8000/media/bbt-9.apk", update.getStringExtra("down_url"));
		main.findViewById(R.id.ll3).performClick();
		// Opening the community tab hides its badge.
		assertEquals(View.GONE, main.iv_num_tyq.getVisibility());
		boolean remind = false;
		for (JSONObject r : Backend.requests()) {
			remind |= r.getString("path").equals("/api/remind/" + MainScreen.uid() + "/");
		}
		assertTrue(remind);
	}

	@Test
	public void otherVersionsOpen() throws Exception {
		Backend.signIn();
		// A recent chat is saved in the local database, so the older MainActivity's chat list has
		// a row to show.
		RecentChat chat = new RecentChat();
		chat.setJid(MainScreen.uid() + BaseActivity.YUMING);
		chat.setFromjid("101" + BaseActivity.YUMING);
		chat.setName("王医生");
		chat.setLastMsg("记得按时测血糖");
		chat.setTime(System.currentTimeMillis() + "");
		new RecentChatDao(RuntimeEnvironment.getApplication()).save(chat);
		// The older main screen gets the same hosted task and chat service binding that
		// MainNewActivity gets.
		MainScreen.host(MainActivity.class);
		MainActivity older = Robolectric.buildActivity(MainActivity.class).setup().get();
		Backend.work(1000);
		ListView chats = older.findViewById(R.id.listview_patient);
		// The row is built through the adapter's getView at position 1 rather than read from
		// laid-out children.
		assertEquals("王医生", ((TextView) chats.getAdapter().getView(1, null, chats).findViewById(R.id.msglistitem_txtName)).getText());
		Robolectric.buildActivity(TodayRecordActivity.class).setup();
		View chart = Robolectric.buildActivity(TestChartsActivity.class).setup().get().findViewById(R.id.pathView);
		// Draws the chart into a bitmap of its own size to run its drawing code. createBitmap
		// rejects a zero width or height, so the chart must already have a laid-out size.
		chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
		Robolectric.buildActivity(DetailActivity.class).setup();
		Robolectric.buildActivity(TimeLineActivity.class).setup();
		// XuetangRecordFregment is hosted in a plain FragmentActivity. commitNow attaches it at
		// once, before the following wait.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new XuetangRecordFregment()).commitNow();
		Backend.work(1000);
	}
}
