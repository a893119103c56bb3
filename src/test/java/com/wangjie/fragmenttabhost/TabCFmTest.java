/*
 * Drives the community tab of MainNewActivity against the backend. Posts, likes and comments by
 * another user are set up through the Community helpers before the viewer opens the tab. The tests
 * check what the rows show, then check what the server stores. Feeds are read both as adapter
 * items and as laid-out rows; the tests wait on either through Backend.waitFor, because loading
 * and sending run asynchronously.
 */
package com.wangjie.fragmenttabhost;

import static com.jaldelix.bbt.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jaldelix.bbt.Backend;
import com.jaldelix.bbt.R;
import com.melsanor.yixin.activity.testMyListView;
import com.melsanor.yixin.model.result.TangYouQuanResult;

import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The community tab: the profile header and the feed, paged and refreshed, with likes, comments and replies. */
@RunWith(RobolectricTestRunner.class)
public class TabCFmTest {

	@Test
	public void communityTab_showsProfileAndFeed_pagesOnAndRefreshes() throws Exception {
		JSONObject lily = Community.user("Lily");
		String tag = Community.unique("feed");
		Community.post(lily, tag + " old", 0);
		Thread.sleep(1100); // the page cursor is the last post's time, in seconds
		int sid = 0;
		// stype alternates as i % 2, giving 1, 0, 1, 0, 1, so post 5 is a help post and shows
		// "[求助]". Only the last sid is kept.
		for (int i = 1; i <= 5; i++) {
			sid = Community.post(lily, tag + " " + i, i % 2);
		}
		// Post 5 gets one comment and one like, which row 0 must show.
		Community.comment(lily, sid, 1, "first!");
		Community.comment(lily, sid, 0, "");
		MainNewActivity main = Community.openTab("Tom").get();

		View tab = main.cFm.getView();
		JSONObject me = Community.me();
		assertEquals("Tom", text(tab, R.id.tv_name));
		assertEquals(Backend.api("GET", "/api/userdetail/" + me.getInt("uid") + "/", null, me.getString("token"))
				.getJSONObject("userext").getInt("age") + "", text(tab, R.id.tv_age));
		List<TangYouQuanResult> items = Community.items(main);
		// The first page holds exactly five posts, so the earlier "old" post only comes with the
		// next page.
		assertEquals(5, items.size());
		assertEquals(tag + " 5", items.get(0).getShare().getSdata());
		View row = Community.row(Community.feed(main), tag + " 5");
		assertEquals("Lily", text(row, R.id.tv_name));
		assertEquals("[求助]", text(row, R.id.tv_tangyouquanType));
		assertEquals("共1人关心", text(row, R.id.tv_total_zan));
		View comment = ((ListView) row.findViewById(R.id.lv)).getChildAt(0);
		assertEquals("Lily:", text(comment, R.id.tv_a_name));
		assertEquals("first!", text(comment, R.id.tv_a_content));

		XListView feed = Community.feed(main);
		// Scrolls to the end so the list footer is laid out and can be clicked.
		feed.setSelection(feed.getCount() - 1);
		Backend.work(300);
		feed.findViewById(R.id.xlistview_footer_content).performClick();
		assertTrue(Backend.waitFor(() -> Community.items(main).size() > 5, 10));
		assertEquals(tag + " old", Community.items(main).get(5).getShare().getSdata());
		String cursor = "";
		// The last recorded request to the share path is the paging one, and its backwardtime must
		// be the fifth item's stime.
		for (JSONObject request : Backend.requests()) {
			if (request.getString("path").equals("/api/share/" + me.getInt("uid") + "/")) {
				cursor = request.getJSONObject("query").getString("backwardtime");
			}
		}
		assertEquals(items.get(4).getShare().getStime(), cursor);

		Community.post(lily, tag + " new", 0);
		feed.setSelection(0);
		Backend.work(300);
		// New post plus pull to refresh: it must come first, and the feed shrinks back to one page
		// of five.
		Community.pull(feed);
		assertTrue(Backend.waitFor(() -> Community.items(main).get(0).getShare().getSdata().equals(tag + " new"), 10));
		assertEquals(5, Community.items(main).size());
	}

	@Test
	public void feed_likeCommentAndReply_showAndAreStored() throws Exception {
		JSONObject lily = Community.user("Lily");
		String text = Community.unique("help me");
		int sid = Community.post(lily, text, 1);
		Community.comment(lily, sid, 1, "first!");
		MainNewActivity main = Community.openTab("Tom").get();
		View tab = main.cFm.getView();

		// The row's button opens the popup with the like and comment actions.
		Community.row(Community.feed(main), text).findViewById(R.id.imgButton).performClick();
		PopupWindow pop = Community.popup();
		assertEquals("关心", text(pop.getContentView(), R.id.tv_zan));
		pop.getContentView().findViewById(R.id.rl_zan).performClick();
		assertTrue(Backend.waitFor(() -> "已关心".equals(ShadowToast.getTextOfLatestToast()), 10));
		Backend.work(200);
		View row = Community.row(Community.feed(main), text);
		assertEquals("共1人关心", text(row, R.id.tv_total_zan));
		// Reopening the popup after a like shows the liked label, and the like action is disabled.
		row.findViewById(R.id.imgButton).performClick();
		pop = Community.popup();
		assertEquals("已关心", text(pop.getContentView(), R.id.tv_zan));
		assertFalse(pop.getContentView().findViewById(R.id.rl_zan).isEnabled());

		pop.getContentView().findViewById(R.id.rl_pinglun).performClick();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_bottom).getVisibility());
		EditText input = (EditText) tab.findViewById(R.id.et_pinglun);
		input.setText("nice one");
		tab.findViewById(R.id.btn_send).performClick();
		assertTrue(Backend.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()), 10));
		Backend.work(200);
		assertEquals(View.GONE, tab.findViewById(R.id.ll_bottom).getVisibility());
		// Comments are listed newest first, so the one just sent is row 0 and Lily's "first!" is
		// row 1.
		ListView comments = (ListView) Community.row(Community.feed(main), text).findViewById(R.id.lv);
		assertEquals("Tom:", text(comments.getChildAt(0), R.id.tv_a_name));
		assertEquals("nice one", text(comments.getChildAt(0), R.id.tv_a_content));

		// Tapping Lily's comment turns the next send into a reply, shown in the input hint.
		comments.performItemClick(comments.getChildAt(1), 1, 1);
		assertEquals("我回复:Lily", input.getHint().toString());
		input.setText("thanks");
		tab.findViewById(R.id.btn_send).performClick();
		JSONObject me = Community.me();
		// Four comments are stored, newest first: the reply, "nice one", Tom's like (ctype 0),
		// then "first!".
		assertTrue(Backend.waitFor(() -> Community.stored(me, sid).getJSONArray("comments").length() == 4, 10));
		JSONArray stored = Community.stored(me, sid).getJSONArray("comments");
		assertEquals("回复@Lily:thanks", stored.getJSONObject(0).getString("cdata"));
		assertEquals("nice one", stored.getJSONObject(1).getString("cdata"));
		assertEquals(0, stored.getJSONObject(2).getInt("ctype"));
		assertEquals(me.getInt("uid"), stored.getJSONObject(2).getJSONObject("user").getInt("uid"));
	}

	/** 分享 and 求助 page to their own feeds, each holding only its stype, and a comment sent from each is stored. */
	@Test
	public void shareAndHelpTabs_showTheirOwnFeeds_andSendComments() throws Exception {
		JSONObject lily = Community.user("Lily");
		String[] texts = { Community.unique("a share"), Community.unique("a help") };
		int[] sids = { Community.post(lily, texts[0], 0), Community.post(lily, texts[1], 1) };
		MainNewActivity main = Community.openTab("Tom").get();
		View tab = main.cFm.getView();
		ViewPager pager = (ViewPager) tab.findViewById(R.id.mViewPager3);
		int[] tabs = { R.id.tv_xuetang, R.id.tv_wanzheng };
		// stype 0 uses tv_xuetang and pager page 1; stype 1 uses tv_wanzheng and page 2.
		for (int stype = 0; stype < 2; stype++) {
			tab.findViewById(tabs[stype]).performClick();
			Backend.work(300);
			assertEquals(stype + 1, pager.getCurrentItem());
			View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(stype + 1).getView();
			ListView feed = (ListView) page.findViewById(R.id.xListView);
			String text = texts[stype];
			assertTrue(Backend.waitFor(() -> Community.row(feed, text) != null, 10));
			// Every post in the page's adapter must carry the page's stype.
			for (int i = 0; i < feed.getAdapter().getCount(); i++) {
				if (feed.getAdapter().getItem(i) instanceof TangYouQuanResult) {
					assertEquals(stype, ((TangYouQuanResult) feed.getAdapter().getItem(i)).getShare().getStype());
				}
			}
			Community.row(feed, text).findViewById(R.id.imgButton).performClick();
			Community.popup().getContentView().findViewById(R.id.rl_pinglun).performClick();
			assertEquals(View.VISIBLE, page.findViewById(R.id.ll_bottom).getVisibility());
			((EditText) page.findViewById(R.id.et_pinglun)).setText("from page " + stype);
			page.findViewById(R.id.btn_send).performClick();
			int sid = sids[stype];
			// The topics list holds posts the viewer took part in, so the post showing up there
			// means the comment was stored.
			assertTrue(Backend.waitFor(() -> Community.stored(Community.me(), sid) != null, 10));
			assertEquals("from page " + stype, Community.stored(Community.me(), sid)
					.getJSONArray("comments").getJSONObject(0).getString("cdata"));
		}
	}

	/** The table demo opens. */
	@Test
	public void otherVersionsOpen() throws Exception {
		Activity table = Robolectric.buildActivity(testMyListView.class).setup().get();
		// The demo table's adapter holds 13 rows.
		assertEquals(13, ((ListView) table.findViewById(R.id.ListView01)).getAdapter().getCount());
	}
}
