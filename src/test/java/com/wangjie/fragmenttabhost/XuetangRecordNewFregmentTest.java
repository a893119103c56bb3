/*
 * Seeds five blood-glucose readings through the API, opens the main screen's record tab, and
 * checks that the high, normal and low counts, the table and the curve agree with them. The
 * readings are 5.0 in slot 0 today, 9.0 and 7.5 in slots 1 and 2 yesterday, 3.5 in slot 4 ten days
 * ago, and 8.0 in slot 0 forty days ago, so each longer period adds readings to the counts. The
 * last step hands back a new-record result and checks, through matrixAsks over Backend's request
 * log, that the curve is asked for again.
 */
package com.wangjie.fragmenttabhost;

import static com.jaldelix.bbt.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jaldelix.bbt.Backend;
import com.jaldelix.bbt.R;
import com.path.view.PathView;

import java.text.SimpleDateFormat;
import java.util.Date;

import me.maxwin.view.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class XuetangRecordNewFregmentTest {

	/**
	 * Today minus the given number of whole days, as a yyyy-MM-dd date; the long literal keeps the
	 * product from overflowing int, since 40 days is 3,456,000,000 ms, above Integer.MAX_VALUE.
	 */
	static String daysAgo(int days) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - days * 86400000L));
	}

	/**
	 * slot is sent as bgtiming; the table shows it in column tv_(slot+1), so slot 1 appears in
	 * tv_2.
	 */
	static void reading(int daysAgo, int slot, double value) throws Exception {
		Backend.api("POST", "/api/bg/" + MainScreen.uid() + "/",
				new JSONObject().put("bgtiming", slot).put("bgvalue", value).put("rtime", daysAgo(daysAgo)), MainScreen.token());
	}

	/**
	 * All three labels must match in the same poll, since they may update one after another.
	 */
	static boolean counts(MainNewActivity main, String high, String normal, String low) throws Exception {
		return Backend.waitFor(() -> high.equals(text(main, R.id.tv_high_count)) && normal.equals(text(main, R.id.tv_normal_count))
				&& low.equals(text(main, R.id.tv_low_count)), 20);
	}

	@Test
	public void tableColoursCellsAgainstTheTargetsAndTheCurveCountsEachPeriod() throws Exception {
		Backend.signIn();
		reading(0, 0, 5.0);
		reading(1, 1, 9.0);
		reading(1, 2, 7.5);
		reading(10, 4, 3.5);
		reading(40, 0, 8.0);
		MainNewActivity main = MainScreen.open();
		main.findViewById(R.id.ll2).performClick();

		// Over all five readings, 7.5 and 8.0 are high, 5.0 and 9.0 normal and 3.5 low, and 2 of 5
		// gives the 40% high share.
		assertTrue("all-time counts", counts(main, "2", "2", "1"));
		assertEquals("偏高40%", text(main, R.id.tv_high_bfb));
		XListView table = main.findViewById(R.id.listview_xuetang);
		// Four days have readings (0, 1, 10 and 40 days ago), and the header and footer views are
		// not counted as rows.
		assertTrue(Backend.waitFor(() -> table.getAdapter().getCount() - table.getHeaderViewsCount() - table.getFooterViewsCount() == 4, 20));
		// The colour checks wait until the target range label is shown.
		assertTrue(Backend.waitFor(() -> text(main, R.id.tv_fanwei).startsWith("控糖目标"), 20));
		ListAdapter rows = ((HeaderViewListAdapter) table.getAdapter()).getWrappedAdapter();
		// Position 0 is today and position 1 yesterday, so rows run newest first; getView builds a
		// fresh row from the wrapped adapter.
		View yesterday = rows.getView(1, null, table);
		assertEquals(daysAgo(1), text(yesterday, R.id.tv_date));
		assertEquals("", text(yesterday, R.id.tv_1));
		assertEquals("9.0", text(yesterday, R.id.tv_2));
		// 9.0 in slot 1 is in range against that slot's target, while 7.5 in slot 2 is high and
		// 3.5 in slot 4 ten days ago is low.
		assertEquals("after-meal column against the after-meal target", main.getResources().getColor(R.color.middle_text),
				((TextView) yesterday.findViewById(R.id.tv_2)).getCurrentTextColor());
		assertEquals(main.getResources().getColor(R.color.high_text), ((TextView) yesterday.findViewById(R.id.tv_3)).getCurrentTextColor());
		assertEquals(main.getResources().getColor(R.color.low_text),
				((TextView) rows.getView(2, null, table).findViewById(R.id.tv_5)).getCurrentTextColor());

		main.findViewById(R.id.mTogBtn).performClick();
		// The week covers today and yesterday (7.5 high, 5.0 and 9.0 normal); the month adds 3.5
		// low, and three months adds 8.0 high, which gives back the all-time counts.
		assertTrue("week", counts(main, "1", "2", "0"));
		LinearLayout curve = main.findViewById(R.id.ll_quxian);
		assertTrue(Backend.waitFor(() -> curve.getChildCount() == 1 && curve.getChildAt(0).getWidth() > 0, 20));
		View chart = curve.getChildAt(0);
		assertTrue(chart instanceof PathView);
		// Drawing into a bitmap sized to the laid-out chart runs its drawing code without a
		// window.
		chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
		main.findViewById(R.id.radio_month).performClick();
		assertTrue("month", counts(main, "1", "2", "1"));
		main.findViewById(R.id.radio_three_month).performClick();
		assertTrue("three months", counts(main, "2", "2", "1"));
		assertTrue("the curve asked for each period", Backend.waitFor(() -> matrixAsks("7") > 0 && matrixAsks("30") > 0 && matrixAsks("90") > 0, 20));

		// a new reading (request 3) reloads the curve of the chosen period
		main.bFm.getView().findViewById(R.id.title).findViewById(R.id.right_btn).performClick();
		ShadowActivity.IntentForResult record = shadowOf(main).getNextStartedActivityForResult();
		// asked is the count before the result, so the wait passes only on a new 90-day request,
		// three months being still the chosen period.
		int asked = matrixAsks("90");
		shadowOf(main).receiveResult(record.intent, Activity.RESULT_OK, new Intent().putExtra("reflash", 1));
		assertTrue(Backend.waitFor(() -> matrixAsks("90") > asked, 20));
	}

	/**
	 * Counts logged requests to this user's bg path whose query has out=matrix and the given days;
	 * entries without a query are skipped.
	 */
	private static int matrixAsks(String days) throws Exception {
		int n = 0;
		for (JSONObject r : Backend.requests()) {
			JSONObject q = r.optJSONObject("query");
			if (r.getString("path").equals("/api/bg/" + MainScreen.uid() + "/") && q != null && "matrix".equals(q.optString("out"))
					&& days.equals(q.optString("days"))) {
				n++;
			}
		}
		return n;
	}
}
