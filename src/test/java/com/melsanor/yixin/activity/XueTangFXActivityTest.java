/*
 * Checks the blood sugar report page XueTangFXActivity. Readings are posted through the backend
 * for the signed-in user at set days in the past, and the home screen's buttons open the daily or
 * weekly report. The HTML the page loads into its WebView is then searched for the readings of
 * that period. Offline, the page must fall back to a bundled asset without calling the report API.
 */
package com.melsanor.yixin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaldelix.bbt.Backend;
import com.jaldelix.bbt.R;
import com.wangjie.fragmenttabhost.MainNewActivity;
import com.wangjie.fragmenttabhost.MainScreen;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XueTangFXActivityTest {

	/**
	 * Posts one reading dated daysAgo days back, formatted as yyyy-MM-dd, with slot sent as
	 * bgtiming. The long literal keeps the millisecond product from overflowing int, which would
	 * happen from 25 days on (25 × 86400000 > 2^31 − 1).
	 */
	static void reading(int daysAgo, int slot, double value) throws Exception {
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
		Backend.api("POST", "/api/bg/" + MainScreen.uid() + "/",
				new JSONObject().put("bgtiming", slot).put("bgvalue", value).put("rtime", day), MainScreen.token());
	}

	/** Opens the report the home tab's view with the given id asks for; answers its title and its page. */
	static String[] report(MainNewActivity main, int id) throws Exception {
		// The click starts XueTangFXActivity, which is built from that intent. The test waits
		// until the WebView gets its data through loadDataWithBaseURL, then answers the title and
		// the HTML.
		main.findViewById(id).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		XueTangFXActivity page = Robolectric.buildActivity(XueTangFXActivity.class, next).setup().get();
		WebView web = page.findViewById(R.id.webView);
		assertTrue(Backend.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 20));
		return new String[] { ((TextView) page.findViewById(R.id.title_text)).getText().toString(),
				shadowOf(web).getLastLoadDataWithBaseURL().data };
	}

	@Test
	public void dailyAndWeeklyReportsShowTheStoredReadingsOfTheirPeriod() throws Exception {
		Backend.signIn();
		// Readings are posted for today, 3 days ago and 20 days ago. The daily report holds only
		// 6.1 (one measurement), the weekly report holds 6.1 and 11.2 (two), and neither holds the
		// 20-day reading.
		reading(0, 0, 6.1);
		reading(3, 5, 11.2);
		reading(20, 2, 15.9);
		MainNewActivity main = MainScreen.open();

		String[] day = report(main, R.id.ll_xt);
		assertEquals("分析日报", day[0]);
		assertTrue(day[1], day[1].contains("<td>6.1</td>") && !day[1].contains("11.2") && day[1].contains("共1次测量"));
		String[] week = report(main, R.id.btn_fxzb);
		assertEquals("分析周报", week[0]);
		assertTrue(week[1], week[1].contains("<td>6.1</td>") && week[1].contains("<td>11.2</td>") && !week[1].contains("15.9")
				&& week[1].contains("共2次测量"));
	}

	@Test
	public void offlineTheReportShowsTheLocalPageAndAsksNothing() throws Exception {
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network set, the request count is taken first, so only requests made by
		// this page are checked.
		shadowOf(net).setActiveNetworkInfo(null);
		int before = Backend.requests().size();
		XueTangFXActivity page = Robolectric.buildActivity(XueTangFXActivity.class,
				new Intent().putExtra("weekflag", true)).setup().get();
		Backend.work(500);

		// The bundled 404 page is shown, and no report path is requested.
		assertEquals("file:///android_asset/404.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		for (JSONObject r : Backend.requests().subList(before, Backend.requests().size())) {
			assertFalse(r.getString("path").startsWith("/api/bg/report/"));
		}
	}
}
