/*
 * Robolectric tests of the guide pager and two other entry screens. The pager's last page carries
 * a button that leaves for the login screen and finishes the guide. The other screens are only
 * opened and checked to be on show.
 */
package com.melsanor.yixin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.jaldelix.bbt.Backend;
import com.jaldelix.bbt.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlashAspActivityTest {

	@Test
	public void theGuidePagesEndInTheLogin() throws Exception {
		Activity guide = Robolectric.buildActivity(FlashAspActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// The guide has exactly three pages.
		assertEquals(3, pager.getAdapter().getCount());

		// Jumps to the last page without animation; the wait that follows lets the page lay out
		// before its views are searched.
		pager.setCurrentItem(2, false);
		Backend.work(200);
		ArrayList<View> found = new ArrayList<View>();
		// The button is found by its label, since the page views come from the adapter.
		pager.findViewsWithText(found, "立即体验", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		((Button) found.get(0)).performClick();

		assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void theOtherVersionsOpen() throws Exception {
		// Each screen gets its own activity; the class name labels a failing assertion.
		for (Class<? extends Activity> screen : new Class[] { EditQrcodeActivity.class, WelcomeActivity.class }) {
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			Backend.work(300);
			assertTrue(screen.getSimpleName(), activity.getWindow().getDecorView().isShown());
		}
	}
}
