/*
 * Robolectric tests of UploadBLActivity, the screen that adds, edits and deletes a check record
 * with up to five photos, driven by clicks through its wheel pickers, photo grid, album and viewer
 * screens, then checked against what the server stored and logged. Each test signs in a fresh user
 * through Backend, so every uid, record list and request path belongs to that test alone. Screens
 * opened from the record screen are built by hand from the started intents, and the record screen
 * is paused, stopped and resumed around them as on a device.
 */
package com.example.testpic;

import static com.jaldelix.bbt.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.Backend;
import com.jaldelix.bbt.ChatPeer;
import com.jaldelix.bbt.MediaHost;
import com.jaldelix.bbt.R;
import com.ljphoto.activity.ImageGridActivity;
import com.ljphoto.activity.PhotoActivity;
import com.melsanor.yixin.activity.BingliRecordActivity;
import com.selrelio.service.XXService;
import com.selrelio.util.PreferenceUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import kankan.wheel.widget.WheelView;

import me.maxwin.view.XListView;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UploadBLActivityTest {

	/** Small real pictures on the host's storage, entered in its MediaStore. */
	static void photosOnTheDevice(String... names) throws Exception {
		// MediaHost is installed before any picture is added, and an empty name list still
		// installs it with no pictures.
		MediaHost.install();
		for (String name : names) {
			MediaHost.picture(new File(Environment.getExternalStorageDirectory(), "DCIM/" + name));
		}
	}

	/** Opens the wheels by clicking the view, turns them to the items and confirms. */
	static void choose(UploadBLActivity a, View opener, int... items) {
		// The click opens the wheels; they are turned only after it, since a wheel view is looked
		// up once it is showing.
		opener.performClick();
		// Items map to wheels in this order, so a single item, as for the category pickers, turns
		// only the wheel with the year id.
		int[] wheels = { R.id.year, R.id.month, R.id.day };
		for (int i = 0; i < items.length; i++) {
			((WheelView) a.findViewById(wheels[i])).setCurrentItem(items[i]);
		}
		// The right title-bar button confirms the wheels' current items into the opener's text.
		a.findViewById(R.id.jalvador_address_Button_rightBar).performClick();
	}

	/** Taps the grid's add cell at the position and takes a photo with the camera. */
	static void shoot(ActivityController<UploadBLActivity> c, GridView grid, int cell) throws Exception {
		UploadBLActivity a = c.get();
		// Lets the grid lay out its cells first, since getChildAt answers only laid-out children.
		Backend.work(200);
		grid.performItemClick(grid.getChildAt(cell), cell, cell);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_camera).performClick();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		MediaHost.shot(camera);
		// The record screen is left for the camera and comes back, and the result is delivered
		// before resume, as it is on a device.
		c.pause().stop().restart();
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		c.resume();
	}

	static JSONArray stored(Context ctx) throws Exception {
		// Asks for the newest ten records of the signed-in user with the stored token.
		JSONObject reply = Backend.api("GET", "/api/mediacal/" + PreferenceUtils.getPrefInt(ctx, "uid", 0) + "/?num=10&startnum=0",
				null, PreferenceUtils.getPrefString(ctx, "token", ""));
		// The reply is a JSON array, which Backend.api keeps as text under "text" because it does
		// not start with a brace.
		return new JSONArray(reply.getString("text"));
	}

	@Test
	public void addsACheckRecordWithPhotosAndNotifiesTheDoctor() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// The user's chat service is signed in, so that the screen can send the doctor a notice.
		XXService chat = ChatPeer.signInOnline();
		// Doctor 101 is set as the user's doctor, and the same doctor logs in on its own
		// connection below.
		PreferenceUtils.setPrefInt(ctx, "druid", 101);
		ConnectionConfiguration server = new ConnectionConfiguration("www.appserver.example", 5222, "appserver.example");
		server.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		XMPPTCPConnection doctor = new XMPPTCPConnection(server);
		doctor.connect();
		doctor.login("101", "doctor101", "test");
		// The collector exists before the upload, so a notice sent meanwhile is not lost.
		PacketCollector inbox = doctor.createPacketCollector(new PacketTypeFilter(Message.class));
		photosOnTheDevice("report.jpg", "scan.jpg");

		ActivityController<UploadBLActivity> c = Robolectric.buildActivity(UploadBLActivity.class).setup();
		UploadBLActivity a = c.get();
		((EditText) a.findViewById(R.id.et_title)).setText("空腹血糖偏高");
		// Wheel items count from zero: year item 84 is asserted to give 2024, month item 2 gives
		// 03 and day item 14 gives 15.
		choose(a, a.findViewById(R.id.tv_date), 2024 - 1940, 2, 14);
		assertEquals("2024-03-15", text(a, R.id.tv_date));
		// Category item 3 is stored as "type" 3 and shows the complication picker; complication
		// item 1 is stored as "type2" 1.
		choose(a, a.findViewById(R.id.tv_bcfl), 3);
		choose(a, a.findViewById(R.id.tv_bfzsx), 1);
		assertEquals("并发症筛查", text(a, R.id.tv_bcfl));
		assertEquals("心脏", text(a, R.id.tv_bfzsx));

		GridView grid = a.findViewById(R.id.noScrollgridview);
		Backend.work(200);
		// With no photos, cell 0 is the add cell, and tapping it shows the popup with the camera
		// and album choices.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
		ImageGridActivity album = Robolectric.buildActivity(ImageGridActivity.class, pick).setup().get();
		GridView pictures = album.findViewById(R.id.gridview);
		pictures.performItemClick(pictures.getChildAt(0), 0, 0);
		// Two pictures are picked, so the album's button counts 2 of the five allowed.
		pictures.performItemClick(pictures.getChildAt(1), 1, 1);
		TitleView albumTitle = album.findViewById(R.id.title);
		assertEquals("完成(2/5)", albumTitle.getRightButton().getText().toString());
		albumTitle.getRightButton().performClick();
		// The album screen finishes back to the record screen, which reloads its grid on resume.
		c.pause().stop().restart().resume();
		Backend.work(200);
		assertEquals("上传照片(2/5)", text(a, R.id.tv_count));
		assertEquals("化验单", ((TextView) grid.getChildAt(1).findViewById(R.id.item_grid_text_title)).getText().toString());

		// Now cell 0 holds a photo, so tapping it opens the viewer instead of the popup.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), view.getComponent().getClassName());
		PhotoActivity viewer = Robolectric.buildActivity(PhotoActivity.class, view).setup().get();
		// Deleting in the viewer drops the count from 2 to 1 once the record screen resumes.
		viewer.findViewById(R.id.photo_bt_del).performClick();
		viewer.findViewById(R.id.photo_bt_exit).performClick();
		c.pause().stop().restart().resume();
		Backend.work(200);
		assertEquals("上传照片(1/5)", text(a, R.id.tv_count));
		// The label under a photo opens a type picker; item 3 is checked later as the image's
		// "type" 3.
		choose(a, grid.getChildAt(0).findViewById(R.id.item_grid_text_title), 3);
		assertEquals("影像", ((TextView) grid.getChildAt(0).findViewById(R.id.item_grid_text_title)).getText().toString());

		a.findViewById(R.id.btn_next).performClick();
		// The screen finishes only after the upload ends, so this waits up to twenty seconds.
		assertTrue(Backend.waitFor(a::isFinishing, 20));
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		JSONObject rec = stored(ctx).getJSONObject(0);
		assertEquals(3, rec.getInt("type"));
		assertEquals(1, rec.getInt("type2"));
		assertEquals("2024-03-15", rec.getString("rtime"));
		assertEquals("空腹血糖偏高", rec.getString("medicaladvice"));
		// One image remains, as the other was deleted in the viewer.
		assertEquals(1, rec.getJSONArray("imgs").length());
		JSONObject img = rec.getJSONArray("imgs").getJSONObject(0);
		assertEquals(3, img.getInt("type"));
		// Takes the last logged upload to the images path and checks it went over TLS; get throws
		// if none was logged.
		assertTrue(Backend.requests().stream().filter(r -> r.optString("path").equals("/media/images/")).reduce((x, y) -> y).get().getBoolean("tls"));
		// The stored image is fetched back by its relative url to check it is served as a JPEG.
		HttpURLConnection file = (HttpURLConnection) new URL("http://api.appserver.example:8000/" + img.getString("url")).openConnection();
		assertEquals("image/jpeg", file.getContentType());

		String user = PreferenceUtils.getPrefInt(ctx, "uid", 0) + "@appserver.example";
		Message received;
		// Skips messages whose sender is not this user's address with some resource; nextResult
		// gives null after twenty seconds with none, which ends the loop.
		do { // notices of earlier runs kept for the doctor come first
			received = (Message) inbox.nextResult(20000);
		} while (received != null && !received.getFrom().startsWith(user + "/"));
		// Both connections are closed before the assertions, so a failing one leaves no session
		// open.
		doctor.disconnect();
		chat.logout();
		assertTrue("the doctor got no notice", received != null);
		JSONObject notice = new JSONObject(received.getBody());
		assertEquals(8, notice.getInt("type"));
		assertEquals(user, notice.getString("jid"));
	}

	@Test
	@Config(qualifiers = "h1200dp")
	public void editsARecordKeepingItsPhotosTypeThenDeletesIt() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Backend.signIn();
		int uid = PreferenceUtils.getPrefInt(ctx, "uid", 0);
		// The record is created directly through the API with one image of imgtype 1, so the
		// screen opens in edit mode.
		Backend.api("POST", "/api/mediacal/" + uid + "/", new JSONObject("{\"type\":2,\"rtime\":\"2024-05-06\","
				+ "\"medicaladvice\":\"初诊\",\"imgs\":[{\"imgtype\":1,\"name\":\"化验\",\"url\":\"media/images/card.jpg\"}]}"),
				PreferenceUtils.getPrefString(ctx, "token", ""));
		ActivityController<BingliRecordActivity> listScreen = Robolectric.buildActivity(BingliRecordActivity.class).setup();
		XListView list = listScreen.get().findViewById(R.id.xListView);
		// Waits until the loaded rows are laid out and the row after the first child has its
		// category view.
		assertTrue(Backend.waitFor(() -> list.getChildCount() > 1 && list.getChildAt(1).findViewById(R.id.tv_num_fl) != null, 20));

		list.getChildAt(1).findViewById(R.id.tv_num_fl).performClick();
		// The edit screen is started for a result, which is handed back to the list after the
		// delete.
		Intent edit = shadowOf(listScreen.get()).getNextStartedActivityForResult().intent;
		// The picture is added after the record exists, so the album shows only it.
		photosOnTheDevice("scan.jpg");
		ActivityController<UploadBLActivity> c = Robolectric.buildActivity(UploadBLActivity.class, edit).setup();
		UploadBLActivity a = c.get();
		assertEquals("修改检查记录", text(a, R.id.btn_next));
		assertEquals("2024-05-06", text(a, R.id.tv_date));
		assertEquals("化验", text(a, R.id.tv_bcfl));
		assertEquals("上传照片(1/5)", text(a, R.id.tv_count));
		((EditText) a.findViewById(R.id.et_title)).setText("初诊，一月后复查");
		GridView grid = a.findViewById(R.id.noScrollgridview);
		// The existing photo sits in cell 0, so the add cell is cell 1; after the shot it moves to
		// cell 2.
		shoot(c, grid, 1);
		assertEquals("上传照片(2/5)", text(a, R.id.tv_count));
		Backend.work(200);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		ImageGridActivity album = Robolectric.buildActivity(ImageGridActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		GridView pictures = album.findViewById(R.id.gridview);
		pictures.performItemClick(pictures.getChildAt(0), 0, 0);
		((TitleView) album.findViewById(R.id.title)).getRightButton().performClick();
		c.pause().stop().restart().resume();
		assertEquals("上传照片(3/5)", text(a, R.id.tv_count));
		a.findViewById(R.id.btn_next).performClick();
		assertTrue(Backend.waitFor(a::isFinishing, 20));
		JSONObject rec = stored(ctx).getJSONObject(0);
		assertEquals("初诊，一月后复查", rec.getString("medicaladvice"));
		JSONArray imgs = rec.getJSONArray("imgs");
		// The kept image comes last, after the two new ones, and all three carry the record's type
		// 1.
		assertEquals("media/images/card.jpg", imgs.getJSONObject(2).getString("url"));
		assertEquals(3, imgs.length());
		for (int i = 0; i < imgs.length(); i++) {
			assertEquals(1, imgs.getJSONObject(i).getInt("type"));
		}

		// The same intent opens the edited record again for the delete.
		UploadBLActivity again = Robolectric.buildActivity(UploadBLActivity.class, edit).setup().get();
		again.findViewById(R.id.btn_delect).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除病程？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Backend.waitFor(again::isFinishing, 20));
		assertEquals("病程删除成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, stored(ctx).length());
		// Handing the result back lets the list reload; the count below leaves out its header and
		// footer rows.
		shadowOf(listScreen.get()).receiveResult(edit, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
		Backend.work(200);
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void keepsAChosenPhotoTypeWhenAnotherIsShotAndDatesInThisYear() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Backend.signIn();
		// Installs MediaHost with no pictures, as only camera shots are used here.
		photosOnTheDevice();
		ActivityController<UploadBLActivity> c = Robolectric.buildActivity(UploadBLActivity.class).setup();
		UploadBLActivity a = c.get();
		((EditText) a.findViewById(R.id.et_title)).setText("复查眼底");
		choose(a, a.findViewById(R.id.tv_bcfl), 0);
		// Only month and day are turned, to item 0 each, so the date is January 1 of the year the
		// wheel opens on.
		a.findViewById(R.id.tv_date).performClick(); // the year is left as the wheel opens
		((WheelView) a.findViewById(R.id.month)).setCurrentItem(0);
		((WheelView) a.findViewById(R.id.day)).setCurrentItem(0);
		a.findViewById(R.id.jalvador_address_Button_rightBar).performClick();
		GridView grid = a.findViewById(R.id.noScrollgridview);
		shoot(c, grid, 0);
		Backend.work(200);
		// The first photo gets item 3; the second shot then keeps its default type 0, as asserted
		// below.
		choose(a, grid.getChildAt(0).findViewById(R.id.item_grid_text_title), 3);
		shoot(c, grid, 1);
		a.findViewById(R.id.btn_next).performClick();
		assertTrue(Backend.waitFor(a::isFinishing, 20));
		JSONObject rec = stored(ctx).getJSONObject(0);
		assertEquals(java.time.Year.now() + "-01-01", rec.getString("rtime"));
		JSONArray imgs = rec.getJSONArray("imgs"); // in the order the uploads finished
		int[] types = { imgs.getJSONObject(0).getInt("type"), imgs.getJSONObject(1).getInt("type") };
		// Sorting removes the upload order, so the check is [0, 3] whichever upload finished
		// first.
		java.util.Arrays.sort(types);
		assertEquals("the shot's default 病历卡 and the chosen 影像", "[0, 3]", java.util.Arrays.toString(types));
	}

	@Test
	public void refusesAnIncompleteRecord() throws Exception {
		// Validation runs field by field: the title, then the category, then the complication the
		// category shows.
		Backend.signIn();
		int uid = PreferenceUtils.getPrefInt(RuntimeEnvironment.getApplication(), "uid", 0);
		UploadBLActivity a = Robolectric.buildActivity(UploadBLActivity.class).setup().get();
		a.findViewById(R.id.btn_next).performClick();
		assertEquals("提醒不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_title)).setText("眼底检查");
		a.findViewById(R.id.btn_next).performClick();
		assertEquals("请选择病程分类", ShadowToast.getTextOfLatestToast());
		choose(a, a.findViewById(R.id.tv_bcfl), 3);
		// Category item 3 makes the complication row visible, which adds a required choice.
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll3).getVisibility());
		a.findViewById(R.id.btn_next).performClick();
		assertEquals("请选择并发症筛选", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// The user's uid is new, so any logged request to this record path would come from this
		// screen.
		assertFalse(Backend.requests().stream().anyMatch(r -> r.optString("path").equals("/api/mediacal/" + uid + "/")));
	}

	@Test
	public void olderUploadScreenOpens() throws Exception {
		Backend.signIn();
		Robolectric.buildActivity(PublishedActivity.class).setup();
		Robolectric.buildActivity(com.example.testpic.PhotoActivity.class, new Intent().putExtra("ID", 0)).setup();
	}
}
