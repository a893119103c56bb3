/*
 * Builds a TitleView in a Robolectric activity and checks that its title text view starts
 * invisible and, after setTitle, is visible with exactly the text given.
 */
package com.brivolia.tampletfragment.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TitleViewTest {

	@Test
	public void showsTheTitleItIsGiven() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TitleView title = new TitleView(activity);
		assertEquals(View.INVISIBLE, title.getTitleView().getVisibility());

		title.setTitle("记录血糖");

		assertEquals(View.VISIBLE, title.getTitleView().getVisibility());
		assertEquals("记录血糖", title.getTitleView().getText().toString());
	}
}
