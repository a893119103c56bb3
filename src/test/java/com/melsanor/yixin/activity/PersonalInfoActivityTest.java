/*
 * Checks the profile screen: each change is made through the screen's own controls and then found
 * in three places. Those are SharedPreferences via PreferenceUtils, the screen's text, and the
 * user detail Backend returns. The controls are wheel dialogs confirmed by the right-bar button,
 * the avatar popup with a pick and a crop, and ModifyActivity. The @Before signs in, installs
 * MediaHost, opens the screen and empties its queue of started screens. The second test takes the
 * avatar through the camera path.
 */
package com.melsanor.yixin.activity;

import static com.jaldelix.bbt.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.jaldelix.bbt.Backend;
import com.jaldelix.bbt.MediaHost;
import com.jaldelix.bbt.R;
import com.selrelio.util.PreferenceUtils;

import java.io.File;
import java.util.Calendar;

import kankan.wheel.widget.WheelView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private PersonalInfoActivity screen;

	@Before
	public void openScreen() throws Exception {
		Backend.signIn();
		MediaHost.install();
		screen = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		Backend.work(300);
		// The loop ends when the queue is empty, so later checks see only starts made by the test.
		while (shadowOf(screen).getNextStartedActivity() != null) {
			// where the login went is not this test's business
		}
	}

	/**
	 * Answers the user detail for the saved uid, with its "user" and "userext" objects.
	 */
	private JSONObject stored() throws Exception {
		return Backend.api("GET", "/api/userdetail/" + PreferenceUtils.getPrefInt(ctx, "uid", 0) + "/", null,
				PreferenceUtils.getPrefString(ctx, "token", ""));
	}

	/**
	 * Opens the row's wheel dialog, sets up to three wheels in year, month, day order, and
	 * confirms; the sex and area dialogs use only the first one or two of those ids.
	 */
	private void wheels(int row, int... items) {
		screen.findViewById(row).performClick();
		int[] ids = { R.id.year, R.id.month, R.id.day };
		for (int i = 0; i < items.length; i++) {
			((WheelView) screen.findViewById(ids[i])).setCurrentItem(items[i]);
		}
		screen.findViewById(R.id.jalvador_address_Button_rightBar).performClick();
	}

	/** Taps the avatar, then camera or album in its menu; answers what the screen started for a result. */
	private Intent avatarMenu(int button) {
		screen.findViewById(R.id.iv_head).performClick();
		// The avatar menu is a PopupWindow, found through the application's shadow rather than the
		// activity.
		shadowOf((Application) ctx).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		return shadowOf(screen).getNextStartedActivityForResult().intent;
	}

	/** The picker's result, then the crop's, then the upload and the profile change on the stand-in. */
	private void cropAndUpload(Intent pick, Intent pickResult) throws Exception {
		// The pick result makes the screen start a crop for a result; the crop's content URI then
		// starts the upload, which succeeds once both the server's head and the saved "head"
		// preference contain "media/images/".
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, pickResult);
		Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		assertTrue(Backend.waitFor(() -> stored().getJSONObject("user").getString("head").startsWith("media/images/")
				&& PreferenceUtils.getPrefString(ctx, "head", "").contains("media/images/"), 20));
	}

	@Test
	public void sexBirthdayAreaAvatarAndNicknameAreSavedToTheStandIn() throws Exception {
		// Sex item 1 is saved as 1 and shown as "女".
		wheels(R.id.rl_sex, 1);
		assertTrue(Backend.waitFor(() -> PreferenceUtils.getPrefInt(ctx, "sex", 0) == 1, 20));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The year wheel starts at 1940, and month and day are zero-based, so items 45, 2, 9 give
		// the tenth day of the third month of 1985.
		wheels(R.id.rl_brith, 45, 2, 9); // 1940 + 45
		assertTrue(Backend.waitFor(() -> "1985-03-10".equals(PreferenceUtils.getPrefString(ctx, "birthday", "")), 20));
		// Area items pick a province and then a district, stored joined by a comma.
		wheels(R.id.rl_area, 2, 1);
		assertTrue(Backend.waitFor(() -> "上海,徐汇区".equals(PreferenceUtils.getPrefString(ctx, "address", "")), 20));
		assertEquals("女", text(screen, R.id.tv_sex));
		assertEquals("1985-03-10", text(screen, R.id.tv_brith));
		assertEquals("上海,徐汇区", text(screen, R.id.tv_area));
		JSONObject ext = stored().getJSONObject("userext");
		assertEquals(1, ext.getInt("sex"));
		assertEquals("1985-03-10", ext.getString("birthday"));
		assertEquals("上海,徐汇区", ext.getString("address"));

		// a birthday after today is refused before anything is sent
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		// Picks the last day of the current year; it is refused with a toast and the server's
		// birthday stays as it was.
		wheels(R.id.rl_brith, thisYear - 1940, 11, 30);
		assertEquals("请选择正确的日期", ShadowToast.getTextOfLatestToast());
		assertEquals("1985-03-10", stored().getJSONObject("userext").getString("birthday"));

		// avatar from the album, cropped, uploaded and shown
		MediaHost.picture(new File(ctx.getExternalFilesDir(null), "DCIM/album.jpg"));
		// The album pick returns one content URI and the crop another, each as the result's data.
		cropAndUpload(avatarMenu(R.id.item_popupwindows_Photo), new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals("上传头像成功", ShadowToast.getTextOfLatestToast());
		ImageView head = screen.findViewById(R.id.iv_head);
		// The uploaded picture is loaded back asynchronously, so the head view is waited on until
		// it holds a bitmap.
		assertTrue(Backend.waitFor(() -> head.getDrawable() instanceof BitmapDrawable, 20));

		// nickname: the name row opens ModifyActivity, whose length rule counts a Chinese character as two
		screen.findViewById(R.id.rl_height).performClick();
		Intent modify = shadowOf(screen).getNextStartedActivity();
		assertEquals(0, modify.getIntExtra("flag", -1));
		ModifyActivity edit = Robolectric.buildActivity(ModifyActivity.class, modify).setup().get();
		EditText field = edit.findViewById(R.id.et_modify);
		// "abc" plus seven Chinese characters counts 3 + 7 × 2 = 17 and is refused, while eight
		// Chinese characters count 16 and are accepted.
		field.setText("abc一二三四五六七");
		edit.findViewById(R.id.btn_send).performClick();
		assertEquals("昵称长度过长!", ShadowToast.getTextOfLatestToast());
		field.setText("一二三四五六七八");
		edit.findViewById(R.id.btn_send).performClick();
		assertTrue(Backend.waitFor(edit::isFinishing, 20));
		assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("一二三四五六七八", stored().getJSONObject("user").getString("nickname"));
		// A newly built screen must show the saved nickname, which proves it is read back rather
		// than kept in memory.
		screen = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		assertEquals("一二三四五六七八", text(screen, R.id.tv_height));

		// institution: the same screen with flag 1
		edit = Robolectric.buildActivity(ModifyActivity.class, new Intent(ctx, ModifyActivity.class).putExtra("flag", 1)
				.putExtra("yiyuan", "")).setup().get();
		((EditText) edit.findViewById(R.id.et_modify)).setText("市第二人民医院");
		edit.findViewById(R.id.btn_send).performClick();
		assertTrue(Backend.waitFor(edit::isFinishing, 20));
		assertEquals("市第二人民医院", stored().getJSONObject("userext").getString("institution"));
		assertEquals("市第二人民医院", PreferenceUtils.getPrefString(ctx, "institution", ""));
	}

	@Test
	public void avatarFromTheCamera() throws Exception {
		Intent camera = avatarMenu(R.id.item_popupwindows_camera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// MediaHost writes the camera photo where the capture intent asked, and the camera result
		// below carries no data intent, hence null.
		MediaHost.shot(camera); // the camera's photo, where the screen asked for it
		cropAndUpload(camera, null);
		assertEquals("上传头像成功", ShadowToast.getTextOfLatestToast());
	}
}
