/*
 * Covers posting to the community. The first test starts ReleaseTangyouquanBackUpActivity from the
 * community tab's title button and picks one album picture through ImageGridActivity. It brings
 * the post screen back by cycling its lifecycle and sends the post as a share. It then refreshes
 * the feed and checks the post's text, type, image bytes on the image host, grid cell and
 * full-size viewer. The second test checks that ReleaseTangyouquanActivity refuses empty text
 * without calling the share path, then posts a help post without pictures.
 */
package com.melsanor.yixin.activity;

import static com.jaldelix.bbt.Backend.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.Backend;
import com.jaldelix.bbt.MediaHost;
import com.jaldelix.bbt.R;
import com.ljphoto.activity.ImageGridActivity;
import com.melsanor.yixin.model.result.TangYouQuanResult;
import com.wangjie.fragmenttabhost.Community;
import com.wangjie.fragmenttabhost.MainNewActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Posting to the community: text and photos from the album, share or help; the post then shows in the feed. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseTangyouquanBackUpActivityTest {

	@Test
	public void postWithAPhoto_fromTheCommunityTab_showsInTheFeed() throws Exception {
		MediaHost.install(); // the device's album holds one real picture
		File picture = MediaHost.picture(File.createTempFile("album", ".jpg"));
		ActivityController<MainNewActivity> controller = Community.openTab("Tom");
		MainNewActivity main = controller.get();
		((TitleView) main.cFm.getView().findViewById(R.id.title)).getRightButton().performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(ReleaseTangyouquanBackUpActivity.class.getName(), started.getComponent().getClassName());
		ActivityController<ReleaseTangyouquanBackUpActivity> release = Robolectric
				.buildActivity(ReleaseTangyouquanBackUpActivity.class, started).setup();
		ReleaseTangyouquanBackUpActivity screen = release.get();
		// The counter allows up to 9 pictures and starts at 0.
		assertEquals("图片(0/9)", text(screen.getWindow().getDecorView(), R.id.tv_count));

		GridView photos = (GridView) screen.findViewById(R.id.noScrollgridview);
		// With no pictures the grid holds only the cell at index 0, which opens the album.
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
		ImageGridActivity album = Robolectric.buildActivity(ImageGridActivity.class, pick).setup().get();
		GridView pictures = (GridView) album.findViewById(R.id.gridview);
		pictures.performItemClick(pictures.getChildAt(0), 0, 0);
		Button done = ((TitleView) album.findViewById(R.id.title)).getRightButton();
		assertEquals("完成(1/9)", done.getText().toString());
		done.performClick();
		// The album finishes without a result, so the post screen must read the selection again
		// when it comes back; the lifecycle below drives that return.
		assertTrue(album.isFinishing());
		release.pause().stop().restart().start().resume();
		Backend.work(200);
		assertEquals("图片(1/9)", text(screen.getWindow().getDecorView(), R.id.tv_count));
		// Two cells: the chosen picture plus the album cell.
		assertEquals(2, photos.getAdapter().getCount());

		String words = Community.unique("my garden walk");
		((EditText) screen.findViewById(R.id.et_title)).setText(words);
		// btn_fenxiang posts as a share, stored with stype 0 as checked below.
		screen.findViewById(R.id.btn_fenxiang).performClick();
		assertTrue(Backend.waitFor(screen::isFinishing, 15));
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		Community.pull(Community.feed(main));
		// The feed reloads after the pull, so the newest item is waited on until it carries this
		// post's text.
		assertTrue(Backend.waitFor(() -> Community.items(main).get(0).getShare().getSdata().equals(words), 10));
		Community.feed(main).setSelection(1);
		Backend.work(300);
		TangYouQuanResult shown = Community.items(main).get(0);
		assertEquals(0, shown.getShare().getStype());
		// The image address is a fixed host followed by the item's iurl, and its bytes must equal
		// the album file's.
		String url = "http://api.images.example:8000/" + shown.getShare().getImages().get(0).getIurl();
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
		}
		View row = Community.row(Community.feed(main), words);
		assertEquals("[分享]", text(row, R.id.tv_tangyouquanType));
		GridView grid = (GridView) row.findViewById(R.id.gridView);
		assertEquals(1, grid.getAdapter().getCount());
		// the picture comes from the stand-in's media host; the cell takes its size once it is there
		assertTrue(Backend.waitFor(() -> grid.getChildCount() == 1
				&& ((ImageView) grid.getChildAt(0).findViewById(R.id.iv_myimage)).getDrawable() != null, 10));
		// Empties the queue so the next start read is the image tap's.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// the screens opened before
		}
		grid.getChildAt(0).findViewById(R.id.iv_myimage).performClick();
		Intent big = shadowOf(main).getNextStartedActivity();
		// The viewer receives a JSON array of full image addresses in "json", and its first entry
		// is the one built above.
		assertEquals(url, new JSONArray(big.getStringExtra("json")).getString(0));
		BigImageSubActivity viewer = Robolectric.buildActivity(BigImageSubActivity.class, big).setup().get();
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.big_image_pager)).getAdapter().getCount());
	}

	/** The older post screen: no post without text; a help post with its own send button. */
	@Test
	public void helpPost_needsText() throws Exception {
		Backend.signIn();
		JSONObject me = Community.me();
		ReleaseTangyouquanActivity screen = Robolectric.buildActivity(ReleaseTangyouquanActivity.class).setup().get();
		// Sending with empty text must only toast; after a short wait no request in
		// Backend.requests() may use this user's share path.
		screen.findViewById(R.id.activity_selectimg_send).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		Backend.work(500);
		for (JSONObject request : Backend.requests()) {
			assertTrue(!request.getString("path").equals("/api/share/" + me.getInt("uid") + "/"));
		}

		String words = Community.unique("what to eat");
		((EditText) screen.findViewById(R.id.et_title)).setText(words);
		// radio_qiuzhu selects a help post, stored with stype 1 and no images.
		screen.findViewById(R.id.radio_qiuzhu).performClick();
		screen.findViewById(R.id.activity_selectimg_send).performClick();
		assertTrue(Backend.waitFor(screen::isFinishing, 15));
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		JSONObject stored = Backend.api("GET", "/api/share/topics/" + me.getInt("uid") + "/", null,
				me.getString("token"));
		// The response's "text" field is a JSON array string whose first item's "share" is checked
		// as the new post.
		JSONObject post = new JSONArray(stored.getString("text")).getJSONObject(0).getJSONObject("share");
		assertEquals(words, post.getString("sdata"));
		assertEquals(1, post.getInt("stype"));
		assertEquals(0, post.getJSONArray("images").length());
	}
}
