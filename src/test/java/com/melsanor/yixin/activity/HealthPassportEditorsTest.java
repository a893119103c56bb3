/*
 * Robolectric tests of the health-passport editors: complication, medication, blood pressure,
 * height and weight, base record and the full-record fragment. Each test signs in, drives an
 * editor through its checkboxes, wheels, seek bars or sub-pickers, and saves. It then checks the
 * stored data on the server and, where there is one, a sentence in the passport HTML page. The
 * helpers are package-visible so they can be shared.
 */
package com.melsanor.yixin.activity;

import static com.jaldelix.bbt.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.jaldelix.bbt.Backend;
import com.jaldelix.bbt.R;
import com.selrelio.util.PreferenceUtils;
import com.wangjie.fragmenttabhost.FullRecordFragment;

import kankan.wheel.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HealthPassportEditorsTest {

	static String token() {
		// Empty when nobody is signed in.
		return PreferenceUtils.getPrefString(RuntimeEnvironment.getApplication(), "token", "");
	}

	static int uid() {
		// 0 when no uid is stored.
		return PreferenceUtils.getPrefInt(RuntimeEnvironment.getApplication(), "uid", 0);
	}

	/** The passport page the stand-in serves, as MyRecordHTML5Activity loads it. */
	static String page(String name) throws Exception {
		// Fetches the page with the user's token and terminaltype=android as query parameters and
		// returns its text, so tests can look for a rendered sentence.
		return Backend.api("GET", "http://api.appserver.example:8000/html/static/dataCenter/passport/" + name
				+ ".html?token=" + token() + "&terminaltype=android", null, null).getString("text");
	}

	static void saved(Activity a, String toast) throws Exception {
		// Waits for the editor to finish before reading the toast, so the toast checked is the one
		// shown on save.
		assertTrue(Backend.waitFor(a::isFinishing, 20));
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void complicationAndMedicationAreAddedToThePassport() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Backend.signIn();
		IncreasedComplicationActivity c = Robolectric.buildActivity(IncreasedComplicationActivity.class).setup().get();
		ViewGroup boxes = c.findViewById(R.id.mf_show_complication);
		// The six boxes are added only after the list loads.
		assertTrue(Backend.waitFor(() -> boxes.getChildCount() == 6, 20));
		((CheckBox) boxes.getChildAt(1)).setChecked(true);
		assertEquals("糖尿病肾病", ((CheckBox) boxes.getChildAt(1)).getText().toString());
		c.findViewById(R.id.rl_age_of_diagnosis).performClick();
		((WheelView) c.findViewById(R.id.year)).setCurrentItem(52);
		// The right-bar button confirms the wheel and writes its value into the row.
		c.findViewById(R.id.jalvador_address_Button_rightBar).performClick();
		assertEquals("52", text(c, R.id.tv_age_of_diagnosis));
		c.findViewById(R.id.btn_next).performClick();
		saved(c, "提交数据成功");
		JSONObject mine = Backend.api("GET", "/dc/getdclist/?request_type=syndrome_list", null, token()).getJSONObject("user_data");
		// The checked complication is stored under key "2" with the chosen age.
		assertEquals(52, mine.getJSONObject("2").getInt("confirmed_date"));
		assertTrue(page("myHealthPassport").contains("并发症记录：糖尿病肾病(确诊)"));

		IncreasedMedicineActivity m = Robolectric.buildActivity(IncreasedMedicineActivity.class).setup().get();
		m.findViewById(R.id.rl_drug_name).performClick();
		// The drug name comes back as an activity result, so the test feeds the result in by hand.
		Intent drugs = shadowOf(m).getNextStartedActivityForResult().intent;
		assertEquals(AddDrugNameActivity.class.getName(), drugs.getComponent().getClassName());
		// A name typed by the user is returned with isCustomDrug set to 1.
		shadowOf(m).receiveResult(drugs, Activity.RESULT_OK, new Intent().putExtra("drugName", "自配降糖茶").putExtra("isCustomDrug", 1));
		m.findViewById(R.id.rl_drug_count).performClick();
		((WheelView) m.findViewById(R.id.year)).setCurrentItem(1);
		((WheelView) m.findViewById(R.id.month)).setCurrentItem(0);
		m.findViewById(R.id.jalvador_address_Button_rightBar).performClick();
		m.findViewById(R.id.rl_durg_times).performClick();
		((WheelView) m.findViewById(R.id.year)).setCurrentItem(2);
		m.findViewById(R.id.jalvador_address_Button_rightBar).performClick();
		assertEquals("2枚", text(m, R.id.tv_drug_count));
		m.findViewById(R.id.cb_monday).performClick();
		// Monday and Friday become reminder periods 1 and 5.
		m.findViewById(R.id.cb_friday).performClick();
		m.findViewById(R.id.btn_next).performClick();
		saved(m, "增加药品成功");
		// The schedule comes back as JSON array text; its first entry is the one just added.
		JSONObject mm = new JSONArray(Backend.api("GET", "/api/medication/schedule/" + uid() + "/", null, token()).getString("text"))
				.getJSONObject(0).getJSONObject("mm");
		assertEquals("自配降糖茶", mm.getString("medicine_name"));
		assertEquals("3", mm.getString("daily_times"));
		assertEquals("[{\"reminder_period\":1},{\"reminder_period\":5}]", mm.getJSONArray("reminder_period").toString());
		assertTrue(page("useMedicinalScheme").contains("自配降糖茶：每日3次，每次2枚"));
	}

	@Test
	public void bloodPressureAndHeightWeightAreRecorded() throws Exception {
		Backend.signIn();
		AlterBHActivity bh = Robolectric.buildActivity(AlterBHActivity.class).setup().get();
		((EditText) bh.findViewById(R.id.tv_high)).setText("135");
		((EditText) bh.findViewById(R.id.tv_low)).setText("85");
		((SeekBar) bh.findViewById(R.id.sk_set_heart_rate)).setProgress(80);
		// The seek bar drives the label directly: progress 80 shows "80次/分".
		assertEquals("80次/分", text(bh, R.id.tv_show_heart_rate));
		bh.findViewById(R.id.btn_next).performClick();
		saved(bh, "保存成功");
		assertTrue(page("bpControl").contains("血压：135/85 mmHg"));

		AlterHWActivity hw = Robolectric.buildActivity(AlterHWActivity.class).setup().get();
		((EditText) hw.findViewById(R.id.tv_num_height)).setText("170");
		((EditText) hw.findViewById(R.id.tv_num_weight_two)).setText("301");
		hw.findViewById(R.id.btn_next).performClick();
		// 301 is outside the accepted 20 to 300 range, so nothing is saved and the screen stays
		// open.
		assertEquals("请填写正确的体重(20-300公斤)", ShadowToast.getTextOfLatestToast());
		((EditText) hw.findViewById(R.id.tv_num_weight_two)).setText("65");
		hw.findViewById(R.id.btn_next).performClick();
		saved(hw, "保存成功");
		// The saved weight also goes back to the caller as a result extra.
		assertEquals("65", shadowOf(hw).getResultIntent().getStringExtra("weight"));
		// BMI is 65 / 1.70² = 65 / 2.89 ≈ 22.49.
		assertTrue(page("weightControl").contains("身高170cm，体重65kg，BMI 22.49"));
		JSONObject factors = Backend.api("GET", "/dc/getdclist/?request_type=kekongweixianyinsu_list", null, token()).getJSONObject("user_data");
		assertEquals(80, factors.getInt("heart_rate"));
		assertEquals(65, factors.getInt("weight"));
	}

	@Test
	public void baseRecordIsChangedThroughItsPickersAndShownAgain() throws Exception {
		Backend.signIn();
		// Sex 1 is shown as "女" once the record loads.
		Backend.api("POST", "/api/userdetail/" + uid() + "/", new JSONObject("{'userext':{'sex':1}}"), token());
		AlterArchivesActivity a = Robolectric.buildActivity(AlterArchivesActivity.class).setup().get();
		assertTrue(Backend.waitFor(() -> text(a, R.id.tv_sex).equals("女"), 20));
		a.findViewById(R.id.rl_sex).performClick(); // confirmed as it opens: she stays female
		Intent sex = shadowOf(a).getNextStartedActivityForResult().intent;
		AlterMultipleActivity gender = Robolectric.buildActivity(AlterMultipleActivity.class, sex).setup().get();
		gender.findViewById(R.id.btn_next).performClick();
		// The picker's result code and intent are passed to the record screen by hand, since the
		// two activities are built separately.
		shadowOf(a).receiveResult(sex, shadowOf(gender).getResultCode(), shadowOf(gender).getResultIntent());
		assertEquals("女", text(a, R.id.tv_sex));

		a.findViewById(R.id.rl_type).performClick();
		Intent type = shadowOf(a).getNextStartedActivityForResult().intent;
		AlterMultipleActivity multiple = Robolectric.buildActivity(AlterMultipleActivity.class, type).setup().get();
		((RadioButton) multiple.findViewById(R.id.radio_2)).setChecked(true);
		multiple.findViewById(R.id.btn_next).performClick();
		shadowOf(a).receiveResult(type, shadowOf(multiple).getResultCode(), shadowOf(multiple).getResultIntent());
		assertEquals("二型", text(a, R.id.tv_type));

		a.findViewById(R.id.rl_frequency_smoke).performClick();
		Intent smoke = shadowOf(a).getNextStartedActivityForResult().intent;
		RchdActivity levels = Robolectric.buildActivity(RchdActivity.class, smoke).setup().get();
		((GridView) levels.findViewById(R.id.grid)).getChildAt(3).findViewById(R.id.iv_myimage).performClick();
		shadowOf(a).receiveResult(smoke, shadowOf(levels).getResultCode(), shadowOf(levels).getResultIntent());
		assertEquals("经常", text(a, R.id.tv_frequency_smoke));
		a.findViewById(R.id.btn_next).performClick();
		saved(a, "保存成功");

		// A fresh screen proves the values were stored, not just shown.
		AlterArchivesActivity again = Robolectric.buildActivity(AlterArchivesActivity.class).setup().get();
		assertTrue(Backend.waitFor(() -> text(again, R.id.tv_frequency_smoke).equals("经常"), 20));
		assertEquals("二型", text(again, R.id.tv_type));
		assertEquals("女", text(again, R.id.tv_sex));
		assertTrue(page("myHealthPassport").contains("糖尿病类型：二型"));
	}

	@Test
	public void anUncheckedComplicationIsNotSent() throws Exception {
		Backend.signIn();
		IncreasedComplicationActivity c = Robolectric.buildActivity(IncreasedComplicationActivity.class).setup().get();
		ViewGroup boxes = c.findViewById(R.id.mf_show_complication);
		assertTrue(Backend.waitFor(() -> boxes.getChildCount() == 6, 20));
		boxes.getChildAt(1).performClick();
		// Two clicks leave the box unchecked.
		boxes.getChildAt(1).performClick(); // unchecked again: no box is selected
		c.findViewById(R.id.btn_next).performClick();
		// Gives any request time to arrive before the server data is read.
		Backend.work(1000);
		// "{}" shows that nothing was stored.
		assertEquals("{}", Backend.api("GET", "/dc/getdclist/?request_type=syndrome_list", null, token())
				.getJSONObject("user_data").toString());
		assertFalse(c.isFinishing());
		// The screen stays open and asks for a complication.
		assertEquals("请选择并发症", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fullRecordShowsTheProfileAndSavesAChange() throws Exception {
		Backend.signIn();
		// dmtype 1 is shown as "二型" once the fragment loads.
		Backend.api("POST", "/api/userdm/" + uid() + "/", new JSONObject("{\"dmtype\":1,\"ghb\":7}"), token());
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow attaches the fragment at once, so its views can be found on the host.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FullRecordFragment()).commitNow();
		assertTrue(Backend.waitFor(() -> text(host, R.id.tv_leixing).equals("二型"), 20));
		host.findViewById(R.id.rl3).performClick();
		assertEquals(View.VISIBLE, host.findViewById(R.id.jalvador_addaddress_Layout_wheelView).getVisibility());
		// Confirming the wheel's starting values gives 120/90, which is also saved.
		host.findViewById(R.id.jalvador_address_Button_rightBar).performClick();
		assertEquals("120/90mmHg", text(host, R.id.tv_xueya));
		assertTrue(Backend.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), 20));
		JSONObject dm = Backend.api("GET", "/api/userdm/" + uid() + "/", null, token());
		assertEquals(120, dm.getInt("sbp"));
		// The server holds the same pair as sbp 120 and dbp 90.
		assertEquals(90, dm.getInt("dbp"));
	}
}
