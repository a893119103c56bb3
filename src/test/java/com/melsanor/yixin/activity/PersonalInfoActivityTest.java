package com.melsanor.yixin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldelix.bbt.Backend;
import com.jaldelix.bbt.R;
import com.selrelio.util.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import kankan.wheel.widget.WheelView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private PersonalInfoActivity screen;

	/** The device's media store as far as the screen asks it: the file (_data) behind an image's uri, scanning. */
	public static class MediaStand extends ContentProvider {
		static String path;
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}
		@Override public Bundle call(String method, String file, Bundle extras) { // scanning a new photo file
			path = file;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/9"));
			return out;
		}
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void openScreen() throws Exception {
		Backend.signIn();
		Robolectric.buildContentProvider(MediaStand.class).create(MediaStore.AUTHORITY);
		screen = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		Backend.work(300);
		while (shadowOf(screen).getNextStartedActivity() != null) {
			// where the login went is not this test's business
		}
	}

	private JSONObject stored() throws Exception {
		return Backend.api("GET", "/api/userdetail/" + PreferenceUtils.getPrefInt(ctx, "uid", 0) + "/", null,
				PreferenceUtils.getPrefString(ctx, "token", ""));
	}

	private void wheels(int row, int... items) {
		screen.findViewById(row).performClick();
		int[] ids = { R.id.year, R.id.month, R.id.day };
		for (int i = 0; i < items.length; i++) {
			((WheelView) screen.findViewById(ids[i])).setCurrentItem(items[i]);
		}
		screen.findViewById(R.id.jalvador_address_Button_rightBar).performClick();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** A small real image where the device's camera or gallery would leave it. */
	private static void image(File file) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		MediaStand.path = file.getAbsolutePath();
	}

	/** Taps the avatar, then camera or album in its menu; answers what the screen started for a result. */
	private Intent avatarMenu(int button) {
		screen.findViewById(R.id.iv_head).performClick();
		shadowOf((Application) ctx).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		return shadowOf(screen).getNextStartedActivityForResult().intent;
	}

	/** The picker's result, then the crop's, then the upload and the profile change on the stand-in. */
	private void cropAndUpload(Intent pick, Intent pickResult) throws Exception {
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
		wheels(R.id.rl_sex, 1);
		assertTrue(Backend.waitFor(() -> PreferenceUtils.getPrefInt(ctx, "sex", 0) == 1, 20));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		wheels(R.id.rl_brith, 45, 2, 9); // 1940 + 45
		assertTrue(Backend.waitFor(() -> "1985-03-10".equals(PreferenceUtils.getPrefString(ctx, "birthday", "")), 20));
		wheels(R.id.rl_area, 2, 1);
		assertTrue(Backend.waitFor(() -> "上海,徐汇区".equals(PreferenceUtils.getPrefString(ctx, "address", "")), 20));
		assertEquals("女", text(R.id.tv_sex));
		assertEquals("1985-03-10", text(R.id.tv_brith));
		assertEquals("上海,徐汇区", text(R.id.tv_area));
		JSONObject ext = stored().getJSONObject("userext");
		assertEquals(1, ext.getInt("sex"));
		assertEquals("1985-03-10", ext.getString("birthday"));
		assertEquals("上海,徐汇区", ext.getString("address"));

		// a birthday after today is refused before anything is sent
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		wheels(R.id.rl_brith, thisYear - 1940, 11, 30);
		assertEquals("请选择正确的日期", ShadowToast.getTextOfLatestToast());
		assertEquals("1985-03-10", stored().getJSONObject("userext").getString("birthday"));

		// avatar from the album, cropped, uploaded and shown
		image(new File(ctx.getExternalFilesDir(null), "DCIM/album.jpg"));
		cropAndUpload(avatarMenu(R.id.item_popupwindows_Photo), new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals("上传头像成功", ShadowToast.getTextOfLatestToast());
		ImageView head = screen.findViewById(R.id.iv_head);
		assertTrue(Backend.waitFor(() -> head.getDrawable() instanceof BitmapDrawable, 20));

		// nickname: the name row opens ModifyActivity, whose length rule counts a Chinese character as two
		screen.findViewById(R.id.rl_height).performClick();
		Intent modify = shadowOf(screen).getNextStartedActivity();
		assertEquals(0, modify.getIntExtra("flag", -1));
		ModifyActivity edit = Robolectric.buildActivity(ModifyActivity.class, modify).setup().get();
		EditText field = edit.findViewById(R.id.et_modify);
		field.setText("abc一二三四五六七");
		edit.findViewById(R.id.btn_send).performClick();
		assertEquals("昵称长度过长!", ShadowToast.getTextOfLatestToast());
		field.setText("一二三四五六七八");
		edit.findViewById(R.id.btn_send).performClick();
		assertTrue(Backend.waitFor(edit::isFinishing, 20));
		assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("一二三四五六七八", stored().getJSONObject("user").getString("nickname"));
		screen = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		assertEquals("一二三四五六七八", text(R.id.tv_height));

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
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a device's storage
		Intent camera = avatarMenu(R.id.item_popupwindows_camera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		image(new File(MediaStand.path)); // the camera's photo, where the screen asked for it
		cropAndUpload(camera, null);
		assertEquals("上传头像成功", ShadowToast.getTextOfLatestToast());
	}
}
