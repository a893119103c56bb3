/*
 * Exercises the post detail screen, opened from the community feed by the signed-in user Tom.
 * Community creates Lily's post with one comment and Tom's own post, and the feed is pulled until
 * Tom's post comes first. open taps a feed row and builds the detail screen from the intent that
 * tap starts. On Lily's post the test likes through the popup and replies to her comment, checking
 * both the screen and the stored comments. On Tom's post it deletes and confirms, then checks that
 * the post is gone from the server and, after the main screen resumes, from the feed.
 */
package com.melsanor.yixin.activity;

import static com.jaldelix.bbt.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaldelix.bbt.Backend;
import com.jaldelix.bbt.R;
import com.melsanor.yixin.model.result.TangYouQuanResult;
import com.wangjie.fragmenttabhost.Community;
import com.wangjie.fragmenttabhost.MainNewActivity;

import me.maxwin.view.WordWrapView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A post opened from the feed: like, comment and reply there; one's own post can be deleted, and leaves the feed. */
@RunWith(RobolectricTestRunner.class)
public class TangyouquanDetailActivityTest {

	private static TangyouquanDetailActivity open(MainNewActivity main, String text) {
		// Empties the queue of started screens so that the next intent read is the one this tap
		// starts.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// screens opened before
		}
		// Finds the feed row showing the given text and taps its root view.
		Community.row(Community.feed(main), text).findViewById(R.id.root_view).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(TangyouquanDetailActivity.class, intent).setup().get();
	}

	@Test
	public void likeCommentAndReply_thenDeleteOwnPost_leavesTheFeed() throws Exception {
		JSONObject lily = Community.user("Lily");
		String text = Community.unique("low at night");
		int sid = Community.post(lily, text, 1);
		Community.comment(lily, sid, 1, "first!");
		ActivityController<MainNewActivity> controller = Community.openTab("Tom");
		MainNewActivity main = controller.get();
		JSONObject me = Community.me();
		String mine = Community.unique("my own");
		// Tom's post passes 0 where Lily's passed 1; Lily's detail shows the type tag checked
		// below.
		int mySid = Community.post(me, mine, 0);
		Community.pull(Community.feed(main));
		// Waits until the pulled feed has Tom's new post first.
		assertTrue(Backend.waitFor(() -> Community.items(main).get(0).getShare().getSid() == mySid, 10));
		Community.feed(main).setSelection(1);
		Backend.work(300);

		TangyouquanDetailActivity detail = open(main, text);
		View screen = detail.getWindow().getDecorView();
		assertEquals("Lily", text(screen, R.id.tv_name));
		assertEquals("【求助】", text(screen, R.id.tv_tangyouquanType));
		assertEquals(text, text(screen, R.id.tv_content));
		// The delete control is hidden on another user's post.
		assertEquals(View.GONE, screen.findViewById(R.id.tv_del).getVisibility());
		LinearLayout comments = (LinearLayout) screen.findViewById(R.id.ll_pinglun);
		assertEquals(1, comments.getChildCount());

		screen.findViewById(R.id.imgButton).performClick();
		// The like lives in the popup opened from imgButton.
		Community.popup().getContentView().findViewById(R.id.rl_zan).performClick();
		assertTrue(Backend.waitFor(() -> "已关心".equals(ShadowToast.getTextOfLatestToast()), 10));
		WordWrapView likers = (WordWrapView) screen.findViewById(R.id.view_wordwrap);
		assertEquals("Tom", ((TextView) likers.getChildAt(0)).getText().toString());
		screen.findViewById(R.id.imgButton).performClick();
		PopupWindow pop = Community.popup();
		// A second like is blocked: reopening the popup shows the like row disabled.
		assertFalse(pop.getContentView().findViewById(R.id.rl_zan).isEnabled());
		pop.dismiss();

		// Tapping an existing comment turns the send into a reply to that comment's author, as the
		// hint shows.
		comments.getChildAt(0).performClick();
		EditText input = (EditText) screen.findViewById(R.id.et_pinglun);
		assertEquals("我回复:Lily", input.getHint().toString());
		input.setText("agree");
		screen.findViewById(R.id.btn_send).performClick();
		assertTrue(Backend.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()), 10));
		// The new comment is added at index 0, with the reply prefix in front of its text.
		assertEquals(2, comments.getChildCount());
		assertEquals("Tom:", text(comments.getChildAt(0), R.id.tv_a_name));
		assertEquals("回复@Lily:agree", text(comments.getChildAt(0), R.id.tv_a_content));
		// Reads the post back from the server: the reply's cdata keeps its prefix, and an entry of
		// ctype 0 carries Tom's uid.
		JSONArray stored = Community.stored(me, sid).getJSONArray("comments");
		assertEquals("回复@Lily:agree", stored.getJSONObject(0).getString("cdata"));
		assertEquals(0, stored.getJSONObject(1).getInt("ctype"));
		assertEquals(me.getInt("uid"), stored.getJSONObject(1).getJSONObject("user").getInt("uid"));

		// open drains the started queue first, so the second post also opens from the same main
		// screen.
		TangyouquanDetailActivity own = open(main, mine);
		View ownScreen = own.getWindow().getDecorView();
		assertEquals(View.VISIBLE, ownScreen.findViewById(R.id.tv_del).getVisibility());
		ownScreen.findViewById(R.id.tv_del).performClick();
		// Confirms the deletion dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Backend.waitFor(own::isFinishing, 10));
		assertEquals("话题删除成功", ShadowToast.getTextOfLatestToast());
		// The server no longer returns the deleted post.
		assertNull(Community.stored(me, mySid));
		// The main screen is paused and resumed before the feed is checked again. Afterwards no
		// item has the deleted sid, and Lily's post is first.
		controller.pause().resume();
		for (TangYouQuanResult item : Community.items(main)) {
			assertTrue(item.getShare().getSid() != mySid);
		}
		assertEquals(sid, Community.items(main).get(0).getShare().getSid());
	}
}
