/*
 * Long-pressing a feed row opens a dialog whose collect button saves the post into the local
 * CollectDao store, keyed by the viewer's uid. A second long press gives only a toast. The drawer
 * menu then starts MycollectionActivity, which lists from that store. Tapping the saved row opens
 * the detail screen through XXApp's shared result, and the same long-press dialog, now labelled
 * for removal, empties both the list and the store.
 */
package com.melsanor.yixin.activity;

import static com.jaldelix.bbt.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jaldelix.bbt.Backend;
import com.jaldelix.bbt.R;
import com.melsanor.yixin.db.CollectDao;
import com.selrelio.app.XXApp;
import com.wangjie.fragmenttabhost.Community;
import com.wangjie.fragmenttabhost.MainNewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Saving a post from the feed by a long press, and "my collection": listed from the local store, opened, deleted. */
@RunWith(RobolectricTestRunner.class)
public class MycollectionActivityTest {

	@Test
	public void longPressSaves_myCollectionListsOpensAndDeletes() throws Exception {
		JSONObject lily = Community.user("Lily");
		String text = Community.unique("my diet");
		// The third argument is the post type that the collection row later shows as "【求助】"; sid
		// identifies the post the detail screen must receive.
		int sid = Community.post(lily, text, 1);
		MainNewActivity main = Community.openTab("Tom").get();
		View row = Community.row(Community.feed(main), text);
		row.findViewById(R.id.root_view).performLongClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_collect).performClick();
		assertTrue(!dialog.isShowing());
		row.findViewById(R.id.root_view).performLongClick();
		// The post is already saved, so the second long press answers with this toast.
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
		CollectDao store = new CollectDao(main);
		String uid = Community.me().getInt("uid") + "";
		// Entries are looked up by the uid as a string, and exactly one must exist after one save.
		assertEquals(1, store.findCollect(uid).size());

		// Empties the queue of earlier starts so the next getNextStartedActivity is the menu
		// item's.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// screens opened before
		}
		main.findViewById(R.id.ll4).performClick();
		Backend.work(500);
		// Tapping ll4 shows the fragment held in dFm; its menu item at position 4 starts the
		// collection screen.
		ListView menu = main.dFm.listview_all;
		menu.performItemClick(menu.getChildAt(4), 4, 4);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MycollectionActivity.class.getName(), intent.getComponent().getClassName());
		MycollectionActivity collection = Robolectric.buildActivity(MycollectionActivity.class, intent).setup().get();
		Backend.work(200);
		ListView list = (ListView) collection.findViewById(R.id.listview_collection);
		assertEquals(1, list.getAdapter().getCount());
		View saved = list.getChildAt(0);
		assertEquals("【求助】", text(saved, R.id.tv_type));
		assertEquals(text, text(saved, R.id.tv_content));

		saved.performClick();
		assertEquals(TangyouquanDetailActivity.class.getName(),
				shadowOf(collection).getNextStartedActivity().getComponent().getClassName());
		// The detail screen is fed through the application-wide TangYouQuanResult rather than the
		// intent, so the sid is checked there.
		assertEquals(sid, XXApp.getInstance().getTangYouQuanResult().getShare().getSid());

		saved.performLongClick();
		Dialog delete = ShadowDialog.getLatestDialog();
		// The same dialog layout is reused, and for a saved item its button reads "删除收藏".
		assertEquals("删除收藏", text(delete.getWindow().getDecorView(), R.id.btn_collect));
		delete.findViewById(R.id.btn_collect).performClick();
		Backend.work(200);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, store.findCollect(uid).size());
	}
}
