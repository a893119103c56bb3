/*
 * Records one reading from the record tab and follows it through storage, analysis and the tab's
 * refresh. The tab's title button starts the record screen for a result. The test fills it in with
 * a time slot, a wheel value and yesterday's date, then saves, which starts the analysis page and
 * finishes the record screen. It then reads the stored list through the API and builds the
 * analysis page to check its HTML. Last, it hands the record screen's result back to the main
 * screen, which must switch to the curve and count the high reading.
 */
package com.melsanor.yixin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import antistatic.spinnerwheel.WheelHorizontalView;

import com.jaldelix.bbt.Backend;
import com.jaldelix.bbt.R;
import com.path.view.PathView;
import com.wangjie.fragmenttabhost.MainNewActivity;
import com.wangjie.fragmenttabhost.MainScreen;
import com.wangjie.fragmenttabhost.MyRecordFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TodayRecordNewActivityTest {

	@Test
	public void readingFromTheRecordTabIsStoredAnalysedAndRefreshesTheTab() throws Exception {
		Backend.signIn();
		MainNewActivity main = MainScreen.open();
		main.findViewById(R.id.ll2).performClick();
		Backend.work(500);
		MyRecordFragment.mTitle.getRightButton().performClick();
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		// The tab starts the record screen with request code 3, and receiveResult below answers
		// that request.
		assertEquals(3, asked.requestCode);
		// The same start also sits in the plain started queue, and reading it here clears it.
		shadowOf(main).getNextStartedActivity();
		TodayRecordNewActivity record = Robolectric.buildActivity(TodayRecordNewActivity.class, asked.intent).setup().get();

		Gallery slots = record.findViewById(R.id.gallery);
		// Gallery position 2 is the slot stored below as bgtiming 2, and it checks the third radio
		// button.
		slots.setSelection(2);
		Backend.work(500);
		assertEquals("午餐前", ((TextView) record.findViewById(R.id.tv_label)).getText().toString());
		assertTrue(((RadioButton) record.findViewById(R.id.radio_3)).isChecked());
		((WheelHorizontalView) record.findViewById(R.id.ampm)).setCurrentItem(123);
		TextView cell = slots.getSelectedView().findViewById(R.id.tvToast);
		assertEquals("12.3", cell.getText().toString());
		assertEquals(record.getResources().getColor(R.color.high_text), cell.getCurrentTextColor());
		record.findViewById(R.id.ll_date).performClick();
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
		// Days in the picker carry their yyyy-MM-dd date as a tag.
		View day = record.getWindow().getDecorView().findViewWithTag(yesterday);
		// When no view carries yesterday's tag, the first control in the picker's top row is
		// clicked and the tag is looked up again.
		if (day == null) {
			((LinearLayout) ((LinearLayout) record.findViewById(R.id.main_dp)).getChildAt(0)).getChildAt(0).performClick();
			day = record.getWindow().getDecorView().findViewWithTag(yesterday);
		}
		day.performClick();
		assertEquals(yesterday, ((TextView) record.findViewById(R.id.tv_date)).getText().toString());
		record.findViewById(R.id.btn_save).performClick();

		// The analysis page is polled for with waitFor rather than read at once.
		assertTrue(Backend.waitFor(() -> shadowOf(record).peekNextStartedActivity() != null, 20));
		Intent analysis = shadowOf(record).getNextStartedActivity();
		assertEquals(XueTangFXActivity.class.getName(), analysis.getComponent().getClassName());
		assertTrue(record.isFinishing());
		// The list comes back as a JSON array string in the reply's text field.
		JSONArray stored = new JSONArray(Backend.api("GET", "/api/bg/" + MainScreen.uid() + "/", null, MainScreen.token())
				.optString("text"));
		assertEquals(1, stored.length());
		JSONObject reading = stored.getJSONObject(0);
		assertEquals(yesterday, reading.getString("rtime"));
		assertEquals(2, reading.getInt("bgtiming"));
		assertEquals(12.3, reading.getDouble("bgvalue"), 0.001);

		XueTangFXActivity page = Robolectric.buildActivity(XueTangFXActivity.class, analysis).setup().get();
		WebView web = page.findViewById(R.id.webView);
		assertTrue(Backend.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 20));
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// The page must name the slot and the value and mark the value with the high class.
		assertTrue(html, html.contains("午餐前 12.3 mmol/L") && html.contains("class='high'"));

		// Feeds the record screen's result back as the answer to the request stored in asked.
		shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(record).getResultIntent());
		assertTrue("curve after a new reading", ((ToggleButton) main.findViewById(R.id.mTogBtn)).isChecked());
		TextView high = main.findViewById(R.id.tv_high_count);
		// One reading above target makes the high count 1.
		assertTrue(Backend.waitFor(() -> "1".equals(high.getText().toString()), 20));
		LinearLayout curve = main.findViewById(R.id.ll_quxian);
		// Once redrawn, the curve area holds a single PathView.
		assertTrue(Backend.waitFor(() -> curve.getChildCount() == 1 && curve.getChildAt(0) instanceof PathView, 20));
	}
}
