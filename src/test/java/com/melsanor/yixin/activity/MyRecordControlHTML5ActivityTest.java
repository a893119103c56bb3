/*
 * Drives the health-record web page through its modify flow under Robolectric, whose WebView runs
 * no script, so the test plays the page's part by hand. modify() fetches the loaded page's HTML
 * through Backend, taps the title's right button, then calls the "myObj" bridge with the
 * giveDateToAndroid arguments found in that HTML. The first test signs in and sees editing refused
 * while no data exists. It then seeds a risk record and a lab check, edits one numeric factor and
 * one urine level for each page kind, saves, and finds the new values in the reloaded page. The
 * second test feeds AlterFactorsActivity typed values and checks its rounding, bounds and
 * messages.
 */
package com.melsanor.yixin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.Backend;
import com.jaldelix.bbt.R;
import com.selrelio.util.PreferenceUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyRecordControlHTML5ActivityTest {

	/** Opens the page, taps "修改" and runs what the page's giveFunToAndroid() does; answers the page's HTML. */
	static String modify(MyRecordControlHTML5Activity page) throws Exception {
		WebView web = page.findViewById(R.id.webView);
		// Only an https URL is fetched again with Backend.api, and the HTML text it returns stands
		// in for running the page's script.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://"));
		String html = Backend.api("GET", shadowOf(web).getLastLoadedUrl(), null, null).getString("text");
		((TitleView) page.findViewById(R.id.title)).getRightButton().performClick();
		// The tap itself only loads this javascript: URL, so the answer the page would give is
		// supplied by the next lines.
		assertEquals("javascript:giveFunToAndroid()", shadowOf(web).getLastLoadedUrl());
		// Group 1 is any quoted text without quotes and group 2 a "0" or "1" flag; for
		// giveDateToAndroid("x", "1") the bridge receives "x" and "1".
		Matcher m = Pattern.compile("giveDateToAndroid\\(\"([^\"]*)\", \"([01])\"\\)").matcher(html);
		assertTrue(m.find());
		Object bridge = shadowOf(web).getJavascriptInterface("myObj");
		// The bridge is only known as Object here, so its method is found by reflection and runs
		// the same Android-side handler the page would call.
		bridge.getClass().getMethod("giveDateToAndroid", String.class, String.class).invoke(bridge, m.group(1), m.group(2));
		return html;
	}

	/**
	 * Only children that are currently laid out are searched, and names must match exactly; the
	 * tall h2000dp screen on the first test gives the list room for all its rows.
	 */
	static View row(ListView list, String factor) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = list.getChildAt(i).findViewById(R.id.tv_controllable_risk_factor);
			if (name.getText().toString().equals(factor)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + factor);
	}

	/** Taps a factor row, types the value in AlterFactorsActivity and hands its result back. */
	static void editValue(AlterControllableRiskFactorActivity a, ListView list, String factor, String value) {
		View row = row(list, factor);
		// The child index is passed as the position, which matches the adapter position only while
		// the list's first row is on screen.
		list.performItemClick(row, list.indexOfChild(row), 0);
		// The editor is started for a result, so its intent comes from the for-result queue and
		// builds AlterFactorsActivity directly.
		Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
		AlterFactorsActivity editor = Robolectric.buildActivity(AlterFactorsActivity.class, open).setup().get();
		assertEquals("修改" + factor, ((TitleView) editor.findViewById(R.id.title)).getTitleView().getText().toString());
		((EditText) editor.findViewById(R.id.et_factor_value)).setText(value);
		editor.findViewById(R.id.btn_next).performClick();
		// Replays the editor's result code and intent into the list screen's onActivityResult, as
		// the framework would after the editor finishes.
		shadowOf(a).receiveResult(open, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	@Test
	@Config(qualifiers = "h2000dp")
	public void risksAndSafetyValuesAreChangedSavedAndShownAgain() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Backend.signIn();
		// The token saved by signIn authorises the direct Backend.api posts below.
		String token = PreferenceUtils.getPrefString(ctx, "token", "");
		Intent risks = new Intent(ctx, MyRecordControlHTML5Activity.class).putExtra("htmlHealthyResult", "seeControllableRiskFactors");
		modify(Robolectric.buildActivity(MyRecordControlHTML5Activity.class, risks).setup().get());
		// With nothing posted yet, the replayed call ends in this toast.
		assertEquals("没有数据不能修改", ShadowToast.getTextOfLatestToast());

		// Seeds the records that the two cases expect the page to hand over: a risk-factor record
		// here and a lab check of type 2 below, each with its own created or rtime date.
		Backend.api("POST", "/dc/datacenterinforset/", new JSONObject(
				"{\"kekongweixianyinsu\":{\"created_time\":\"2024-04-01\",\"weight\":\"72\"}}"), token);
		Backend.api("POST", "/api/mediacal/" + PreferenceUtils.getPrefInt(ctx, "uid", 0) + "/", // a lab check (化验)
				new JSONObject("{\"type\":2,\"rtime\":\"2024-04-02\"}"), token);
		// Each case holds the page extra, the expected date, the editor title, a numeric factor
		// with its new value, a urine factor, and the success toast.
		String[][] cases = { { "seeControllableRiskFactors", "2024-04-01", "修改可控危险因素", "体重", "68", "尿蛋白", "保存修改可控危险因素成功" },
				{ "seeSafetyIndex", "2024-04-02", "修改安全性因素", "谷丙转氨酶", "42", "尿酮体", "修改可控安全因素成功" } };
		for (String[] c : cases) {
			Intent intent = new Intent(ctx, MyRecordControlHTML5Activity.class).putExtra("htmlHealthyResult", c[0]);
			MyRecordControlHTML5Activity page = Robolectric.buildActivity(MyRecordControlHTML5Activity.class, intent).setup().get();
			modify(page);
			// The bridge call started the editor screen; its "date" extra must equal the date
			// seeded for this page kind.
			Intent open = shadowOf(page).getNextStartedActivity();
			assertEquals(c[1], open.getStringExtra("date"));
			ActivityController<AlterControllableRiskFactorActivity> ac =
					Robolectric.buildActivity(AlterControllableRiskFactorActivity.class, open).setup();
			AlterControllableRiskFactorActivity a = ac.get();
			assertEquals(c[2], ((TitleView) a.findViewById(R.id.title)).getTitleView().getText().toString());
			ListView list = a.findViewById(R.id.lv_alter_controllable_risk_factors);
			// The factor list fills after a Backend reply, so rows are waited for before row()
			// searches them.
			assertTrue(Backend.waitFor(() -> list.getChildCount() > 0, 20));
			editValue(a, list, c[3], c[4]);

			View urine = row(list, c[5]);
			list.performItemClick(urine, list.indexOfChild(urine), 0);
			Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
			// The urine row opens the level picker with flag 4; of its 6 cells the one at index 2
			// is tapped, which the reloaded page later shows as ">2 </td>".
			assertEquals(4, pick.getIntExtra("flag", 0));
			RchdActivity levels = Robolectric.buildActivity(RchdActivity.class, pick).setup().get();
			GridView grid = levels.findViewById(R.id.grid);
			assertEquals(6, grid.getAdapter().getCount());
			grid.getChildAt(2).findViewById(R.id.iv_myimage).performClick();
			// One tap finishes RchdActivity at once, and its result is then fed back to the list.
			assertTrue(levels.isFinishing());
			shadowOf(a).receiveResult(pick, shadowOf(levels).getResultCode(), shadowOf(levels).getResultIntent());

			a.findViewById(R.id.btn_next).performClick();
			// The screen finishes only after the save has been answered, so the toast is read
			// after waiting.
			assertTrue(Backend.waitFor(a::isFinishing, 20));
			assertEquals(c[6], ShadowToast.getTextOfLatestToast());
			// A fresh page loads the saved record; its HTML must contain the typed value followed
			// by a space, the level cell and the record date.
			String html = modify(Robolectric.buildActivity(MyRecordControlHTML5Activity.class, intent).setup().get());
			assertTrue(html, html.contains(">" + c[4] + " ") && html.contains(">2 </td>") && html.contains(c[1]));
		}
	}

	@Test
	public void factorValuesAreRoundedAndBounded() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		String[][] cases = { // show_name, typed, result code, value returned or toast
				{ "HbA1c", "7.25", "505", "7.2" }, { "HbA1c", "7", "505", "7.0" }, { "HbA1c", ".5", "0", "非法字符，不能以.开头" },
				{ "TC", "3.456", "505", "3.46" }, { "TG", "2.", "0", "非法字符，不能以.结尾" },
				{ "体重", "6000", "0", "数据的范围在0~5000" }, { "体重", "70", "0", null },
				{ "HbA1c", "", "0", "请输入数值" }, { "体重", "", "0", "请输入数值" } };
		for (String[] c : cases) {
			// The case "体重" "70" expects result code 0 and no toast at all, so the latest toast is
			// cleared first and null really means nothing was shown.
			ShadowToast.reset();
			// show_name and factor both carry the case name; "70" is the current value, and unit
			// and range are empty.
			Intent intent = new Intent(ctx, AlterFactorsActivity.class).putExtra("show_name", c[0]).putExtra("factor", c[0])
					.putExtra("name", "x").putExtra("valueDate", "70").putExtra("unit", "").putExtra("range", "");
			AlterFactorsActivity editor = Robolectric.buildActivity(AlterFactorsActivity.class, intent).setup().get();
			((EditText) editor.findViewById(R.id.et_factor_value)).setText(c[1]);
			editor.findViewById(R.id.btn_next).performClick();
			// 505 marks an accepted value whose text comes back in "updateValue": "7.25" on HbA1c
			// gives "7.2" and "7" gives "7.0", while "3.456" on TC gives "3.46".
			assertEquals(c[0] + " " + c[1], Integer.parseInt(c[2]), shadowOf(editor).getResultCode());
			if (c[2].equals("505")) {
				assertEquals(c[3], shadowOf(editor).getResultIntent().getStringExtra("updateValue"));
			} else {
				assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			}
		}
	}
}
