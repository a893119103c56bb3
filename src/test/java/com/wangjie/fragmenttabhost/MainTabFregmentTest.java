/*
 * Checks the home tab of a freshly signed-in user. The test dismisses the two-image guide dialog,
 * then posts a reading for the time slot the screen shows through the backend. After a refresh, it
 * checks that the value, its colour and the target range match what the backend returns for that
 * slot. Each entry button must then start the expected activity with its expected extra.
 */
package com.wangjie.fragmenttabhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldelix.bbt.Backend;
import com.jaldelix.bbt.R;
import com.melsanor.yixin.activity.Activity_HTML5;
import com.melsanor.yixin.activity.AskDoctorActivity;
import com.melsanor.yixin.activity.EyePictureActivity;
import com.melsanor.yixin.activity.SetTargetNewActivity;
import com.melsanor.yixin.activity.TodayRecordNewActivity;
import com.melsanor.yixin.activity.XueTangFXActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTabFregmentTest {
	/**
	 * Slot labels in bgtiming order, so a label's index is the bgtiming posted and queried.
	 */
	static final List<String> SLOTS = Arrays.asList("早起空腹", "早餐后", "午餐前", "午餐后", "晚餐前", "晚餐后", "睡前", "凌晨");

	/** The slot the home tab shows now (it follows the clock). */
	static int shownSlot(MainNewActivity main) {
		// indexOf gives -1 when the label shown is not one of the eight.
		return SLOTS.indexOf(((TextView) main.findViewById(R.id.tv_time)).getText().toString());
	}

	static String today() {
		// Local date in yyyy-MM-dd, sent as rtime so the reading falls on today.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	@Test
	public void homeShowsTheGuideThenTheSlotsReadingInTheServersColourAndTargetAndOpensItsScreens() throws Exception {
		Backend.signIn();
		MainNewActivity main = MainScreen.open();

		Dialog guide = ShadowDialog.getLatestDialog();
		assertTrue(guide.isShowing());
		ImageView first = guide.findViewById(R.id.imageView_3), second = guide.findViewById(R.id.imageView_1);
		assertTrue("first guide image", Backend.waitFor(() -> first.getDrawable() != null, 10));
		// The raw resource ids are pinned to the entry names asserted here.
		assertEquals("report_tips_1_1080", main.getResources().getResourceEntryName(2130838291));
		first.performClick();
		assertTrue("second guide image", Backend.waitFor(() -> second.getDrawable() != null, 10));
		assertEquals("report_tips_3_1080", main.getResources().getResourceEntryName(2130838293));
		second.performClick();
		assertFalse(guide.isShowing());

		int slot = shownSlot(main);
		// Waits for the first refresh to finish, so the add button reflects loaded data rather
		// than the initial layout.
		assertTrue(Backend.waitFor(() -> !main.mainTabFregment.mSwipeLayout.isRefreshing(), 10));
		assertEquals("no reading yet", View.VISIBLE, main.findViewById(R.id.iv_add).getVisibility());
		Backend.api("POST", "/api/bg/" + MainScreen.uid() + "/",
				new JSONObject().put("bgtiming", slot).put("bgvalue", 12.6).put("rtime", today()), MainScreen.token());
		// onRefresh is called directly to reload after the reading has been posted behind the
		// screen's back.
		main.mainTabFregment.onRefresh();
		assertTrue(Backend.waitFor(() -> main.findViewById(R.id.ll_xt).getVisibility() == View.VISIBLE, 10));

		JSONObject data = Backend.api("GET", "/api/bg/" + MainScreen.uid() + "/?out=current&bgtiming=" + slot, null,
				MainScreen.token()).getJSONObject("data");
		TextView value = main.findViewById(R.id.tv_xt);
		assertEquals("12.6", value.getText().toString());
		// The text colour must equal the red, green and blue values the backend returns for the
		// current reading.
		assertEquals(Color.rgb(data.getInt("red"), data.getInt("green"), data.getInt("blue")), value.getCurrentTextColor());
		assertEquals(View.GONE, main.findViewById(R.id.iv_add).getVisibility());
		JSONObject range = data.getJSONObject("defaultbgrange");
		// Slots 1, 3 and 5 are after meals and use the after range; the rest use the before range.
		// Slot 3 with an after range of 4.4 to 10.0 gives "餐后4.4-10.0".
		String target = slot == 1 || slot == 3 || slot == 5
				? "餐后" + range.getDouble("afterlow") + "-" + range.getDouble("afterhigh")
				: "餐前" + range.getDouble("beforelow") + "-" + range.getDouble("beforehigh");
		assertEquals(target + "mmol/L", ((TextView) main.findViewById(R.id.tv_target)).getText().toString());

		// Each row holds a view id, the activity it must start, and an extra the intent must carry
		// (or null when none is required).
		Object[][] buttons = { { R.id.ll_xt, XueTangFXActivity.class, "dayflag" }, { R.id.iv_add, TodayRecordNewActivity.class, null },
				{ R.id.rl_settarget, SetTargetNewActivity.class, "mainTabData" }, { R.id.btn_fxzb, XueTangFXActivity.class, "weekflag" },
				{ R.id.btn_mytask, AskDoctorActivity.class, null }, { R.id.btn_managedrug, EyePictureActivity.class, null },
				{ R.id.btn_askdoctor, Activity_HTML5.class, "ChoiceDoctors" } };
		for (Object[] b : buttons) {
			main.findViewById((Integer) b[0]).performClick();
			// getNextStartedActivity removes the intent it returns, so each click is matched with
			// the activity that click started.
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) b[1]).getName(), next.getComponent().getClassName());
			assertTrue(b[2] == null || next.hasExtra((String) b[2]));
		}
	}
}
