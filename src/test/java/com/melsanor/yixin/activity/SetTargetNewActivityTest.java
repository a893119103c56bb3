/*
 * Drives the two target-setting screens through their widgets and checks through the backend API
 * what each one saved. The new screen is reached from the main screen's target row. Its two range
 * bars are moved with synthetic touches from drag, and after saving, current reads the stored
 * range back. That range must then appear on the home tab and decide the colour of a reading in
 * the record table. A second test repeats one drag under a comma-decimal locale, and a third sets
 * the older screen's wheels, first to a refused pair and then to an accepted one.
 */
package com.melsanor.yixin.activity;

import static com.jaldelix.bbt.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldelix.bbt.Backend;
import com.jaldelix.bbt.R;
import com.wangjie.fragmenttabhost.MainNewActivity;
import com.wangjie.fragmenttabhost.MainScreen;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kankan.wheel.widget.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetTargetNewActivityTest {

	/** Drags the thumb of a range bar (3.9 to 20.0) from one value to another as a finger would. */
	static void drag(View bar, double from, double to) {
		// drag takes the thumb's centre to run from radius inside the left padding to radius
		// inside the right padding, with 12dp turned into pixels by the screen density.
		float radius = 12 * bar.getResources().getDisplayMetrics().density;
		float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight() - 2 * radius;
		float y = bar.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			// The press lands on the starting value and both the move and the release land on the
			// target value, so the thumb under the finger is picked up and dropped in one step.
			double v = i == 0 ? from : to;
			// Linear map of a value onto that track: with a track 161 px wide, 7.0 lands (7.0 -
			// 3.9) / 16.1 * 161 = 31 px past the left padding plus radius.
			float x = (float) (bar.getPaddingLeft() + radius + (v - 3.9) / (20.0 - 3.9) * width);
			// All three events share one down time and event time, so only their order and
			// positions differ.
			bar.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], x, y, 0));
		}
	}

	static JSONObject current(int slot) throws Exception {
		// Reads the stored summary for one timing slot; the tests pass slot 0 and take its bgrange
		// object.
		return Backend.api("GET", "/api/bg/" + MainScreen.uid() + "/?out=current&bgtiming=" + slot, null, MainScreen.token())
				.getJSONObject("data");
	}

	@Test
	public void targetsSetWithTheBarsAreSavedAndUsedByTheHomeTabAndTheTable() throws Exception {
		Backend.signIn();
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
		// Seeds one reading of 7.5 in slot 0, dated yesterday, so the record table later has a row
		// to colour. 7.5 lies above the starting before-meal high of 7.0 but inside the 8.0 set
		// below.
		Backend.api("POST", "/api/bg/" + MainScreen.uid() + "/", new JSONObject().put("bgtiming", 0).put("bgvalue", 7.5)
				.put("rtime", yesterday), MainScreen.token());
		MainNewActivity main = MainScreen.open();
		// The home tab's target text must have loaded before its row is clicked.
		assertTrue(Backend.waitFor(() -> text(main.getWindow().getDecorView(), R.id.tv_target).length() > 0, 20));
		main.findViewById(R.id.rl_settarget).performClick();
		SetTargetNewActivity target = Robolectric.buildActivity(SetTargetNewActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		View root = target.getWindow().getDecorView();
		// These starting values are where the drags below begin.
		assertEquals("7.0", text(root, R.id.tv_canqian_high));
		assertEquals("4.4", text(root, R.id.tv_canhou_low));
		ViewGroup before = target.findViewById(R.id.layout), after = target.findViewById(R.id.layout2);
		// Each bar is the last child of its layout.
		View beforeBar = before.getChildAt(before.getChildCount() - 1), afterBar = after.getChildAt(after.getChildCount() - 1);

		drag(beforeBar, 7.0, 9.0);
		assertEquals("9.0", text(root, R.id.tv_canqian_high));
		// Reset puts the starting value back and leaves the reset button disabled.
		target.findViewById(R.id.btn_reset).performClick();
		assertEquals("7.0", text(root, R.id.tv_canqian_high));
		assertFalse(target.findViewById(R.id.btn_reset).isEnabled());
		drag(beforeBar, 7.0, 8.0);
		drag(afterBar, 4.4, 5.0);
		assertEquals("8.0", text(root, R.id.tv_canqian_high));
		assertEquals("5.0", text(root, R.id.tv_canhou_low));
		target.findViewById(R.id.btn_save).performClick();

		assertTrue(Backend.waitFor(target::isFinishing, 20));
		// Saving still finishes the screen when the range is wider than recommended, and the
		// server's note arrives as a toast.
		assertTrue("wider than the recommended range: the server's note", ShadowToast.getTextOfLatestToast().contains("推荐"));
		JSONObject range = current(0).getJSONObject("bgrange");
		assertEquals(8.0, range.getDouble("beforehigh"), 0.001);
		assertEquals(5.0, range.getDouble("afterlow"), 0.001);
		// The home tab shows the target for the slot named in tv_time. The after-meal labels at
		// positions 1, 3 and 5 show the after-meal range with its unchanged 10.0 high; the others
		// show the before-meal range with its unchanged 4.4 low.
		int slot = java.util.Arrays.asList("早起空腹", "早餐后", "午餐前", "午餐后", "晚餐前", "晚餐后", "睡前", "凌晨")
				.indexOf(text(main.getWindow().getDecorView(), R.id.tv_time));
		String shown = slot == 1 || slot == 3 || slot == 5 ? "餐后5.0-10.0mmol/L" : "餐前4.4-8.0mmol/L";
		// onRefresh makes the home tab reload the saved target.
		main.mainTabFregment.onRefresh();
		assertTrue(Backend.waitFor(() -> shown.equals(text(main.getWindow().getDecorView(), R.id.tv_target)), 20));

		main.findViewById(R.id.ll2).performClick();
		assertTrue(Backend.waitFor(() -> main.findViewById(R.id.listview_xuetang) != null
				&& text(main.getWindow().getDecorView(), R.id.tv_fanwei).startsWith("控糖目标"), 20));
		ListView table = main.findViewById(R.id.listview_xuetang);
		// Waits until the list holds at least one data row beyond its header and footer views.
		assertTrue(Backend.waitFor(() -> table.getAdapter().getCount() > table.getHeaderViewsCount() + table.getFooterViewsCount(), 20));
		// Position 0 of the wrapped adapter is the first data row, with the headers left out.
		View row = ((HeaderViewListAdapter) table.getAdapter()).getWrappedAdapter().getView(0, null, table);
		// The middle colour is expected only because the before-meal high is now 8.0 rather than
		// 7.0.
		assertEquals("7.5 is within the new before-meal target", main.getResources().getColor(R.color.middle_text),
				((TextView) row.findViewById(R.id.tv_1)).getCurrentTextColor());
	}

	@Test
	public void targetsSetWithABarAreSavedWhereTheDecimalSeparatorIsAComma() throws Exception {
		Backend.signIn();
		Locale locale = Locale.getDefault();
		// Decimals print with a comma in this locale, yet the saved value must still come back as
		// 9.0.
		Locale.setDefault(Locale.GERMANY);
		try {
			SetTargetNewActivity target = Robolectric.buildActivity(SetTargetNewActivity.class).setup().get();
			ViewGroup before = target.findViewById(R.id.layout);
			// Starts at the 20.0 end of the before-meal bar and drags down to 9.0.
			drag(before.getChildAt(before.getChildCount() - 1), 20.0, 9.0);
			target.findViewById(R.id.btn_save).performClick();
			assertTrue(Backend.waitFor(target::isFinishing, 20));
			assertEquals(9.0, current(0).getJSONObject("bgrange").getDouble("beforehigh"), 0.001);
		} finally {
			// Restores the previous default so later tests keep their own locale.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void olderTargetScreenRefusesLowNotBelowHighAndSavesThePair() throws Exception {
		Backend.signIn();
		SetTargetActivity target = Robolectric.buildActivity(SetTargetActivity.class,
				new Intent().putExtra("Low_value", 4.4f).putExtra("High_value", 7.0f)).setup().get();
		View root = target.getWindow().getDecorView();
		// Each row holds the button that opens a wheel, the wheel, and the item to pick. The
		// asserts tie item 89 to 9.0, item 49 to 5.0 and item 84 to 8.5.
		int[][] picks = { { R.id.right1, R.id.zuiti_set, 89 }, { R.id.right1, R.id.zuiti_set, 49 }, { R.id.right2, R.id.zuigao_set, 84 } };
		for (int[] pick : picks) {
			target.findViewById(pick[0]).performClick();
			((WheelView) target.findViewById(pick[1])).setCurrentItem(pick[2]);
			target.findViewById(R.id.jalvador_address_Button_rightBar).performClick();
			// A low of 9.0 above the starting high of 7.0 must be refused on save with the toast
			// checked below. The later picks replace it.
			if (pick[2] == 89) {
				assertEquals("9.0", text(root, R.id.targer_low));
				target.findViewById(R.id.right_btn).performClick();
				assertEquals("最低值必须小于最高值！", ShadowToast.getTextOfLatestToast());
			}
		}
		assertEquals("5.0", text(root, R.id.targer_low));
		assertEquals("8.5", text(root, R.id.target_high));
		target.findViewById(R.id.right_btn).performClick();

		// Saving succeeds only once the low has dropped to 5.0 and the high has risen to 8.5.
		assertTrue(Backend.waitFor(() -> "设定目标成功".equals(ShadowToast.getTextOfLatestToast()), 20));
		JSONObject range = current(0).getJSONObject("bgrange");
		assertEquals(5.0, range.getDouble("beforelow"), 0.001);
		assertEquals(8.5, range.getDouble("beforehigh"), 0.001);
	}
}
