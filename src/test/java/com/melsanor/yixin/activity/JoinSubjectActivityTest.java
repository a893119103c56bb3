/*
 * Checks that the joined-posts screen, opened from the community tab's button, lists exactly the
 * posts the current user wrote or commented on. Another user seeds two posts through Community,
 * then the current user comments on one and writes one of their own. The list must settle at two
 * rows, each labelled by the type it was posted with. Clicking a row must start another screen and
 * leave that post's sid in XXApp's stored result.
 */
package com.melsanor.yixin.activity;

import static com.jaldelix.bbt.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.jaldelix.bbt.Backend;
import com.jaldelix.bbt.R;
import com.selrelio.app.XXApp;
import com.wangjie.fragmenttabhost.Community;
import com.wangjie.fragmenttabhost.MainNewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** "我参与的": the posts the user wrote or commented on, from the stand-in; a row opens the post. */
@RunWith(RobolectricTestRunner.class)
public class JoinSubjectActivityTest {

	@Test
	public void listsThePostsITookPartIn() throws Exception {
		JSONObject lily = Community.user("Lily");
		String commented = Community.unique("commented");
		String untouched = Community.unique("untouched");
		// sid is kept because the row click at the end must store this post's id.
		int sid = Community.post(lily, commented, 1);
		// Nobody comments on this post, so it must stay out of the list.
		Community.post(lily, untouched, 0);
		MainNewActivity main = Community.openTab("Tom").get();
		JSONObject me = Community.me();
		Community.comment(me, sid, 1, "me too");
		String mine = Community.unique("mine");
		// The list should hold this post because the current user wrote it, and the Lily post
		// above because the current user commented on it.
		Community.post(me, mine, 0);

		main.cFm.getView().findViewById(R.id.btn_joinsubject).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(JoinSubjectActivity.class.getName(), intent.getComponent().getClassName());
		JoinSubjectActivity topics = Robolectric.buildActivity(JoinSubjectActivity.class, intent).setup().get();
		ListView list = (ListView) topics.findViewById(R.id.listview_collection);
		// Polls for up to the given bound. A count of exactly two means the untouched post was
		// left out.
		assertTrue(Backend.waitFor(() -> list.getAdapter().getCount() == 2, 10));
		// Lets pending work run a little longer before individual rows are read.
		Backend.work(200);
		// The post made with 0 is labelled 【分享】 and the one made with 1 is labelled 【求助】.
		assertEquals("【分享】", text(Community.row(list, mine), R.id.tv_type));
		assertEquals("【求助】", text(Community.row(list, commented), R.id.tv_type));
		assertNull(Community.row(list, untouched));

		Community.row(list, commented).performClick();
		assertNotNull(shadowOf(topics).getNextStartedActivity());
		// Clicking the row leaves the clicked post's sid in the application's stored result, which
		// the opened screen can read.
		assertEquals(sid, XXApp.getInstance().getTangYouQuanResult().getShare().getSid());
	}
}
