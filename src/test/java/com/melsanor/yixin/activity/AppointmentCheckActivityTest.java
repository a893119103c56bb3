/*
 * Covers the fundus-screening campaign screens: the event list, booking a free event with its
 * invitation code, the multi-part health form, a paid event, cancelling, and topping up beans.
 * openEvents reaches the list from EyePictureActivity and waits until the adapter has rows. row()
 * renders a list item through that adapter so its buttons can be pressed. editForm builds on both
 * to open one part of the first booking's form. Results are checked against the server's state
 * through Backend.api with the signed-in token, not only on screen. The paid-event test writes its
 * own activities.json into the bbt.servers directory and deletes it in a finally block.
 */
package com.melsanor.yixin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.jaldelix.bbt.Backend;
import com.jaldelix.bbt.R;
import com.selrelio.util.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class AppointmentCheckActivityTest {

	/** The events list as the campaign menu opens it, once the stand-in has answered. */
	private static AppointmentCheckActivity openEvents() throws Exception {
		Activity eye = Robolectric.buildActivity(EyePictureActivity.class).setup().get();
		eye.findViewById(R.id.rv_appointment_check).performClick();
		// The campaign entry is recorded, not launched, so its intent is replayed into a new
		// controller below.
		assertTrue(Backend.waitFor(() -> shadowOf(eye).peekNextStartedActivity() != null, 5));
		AppointmentCheckActivity check = Robolectric.buildActivity(AppointmentCheckActivity.class,
				shadowOf(eye).getNextStartedActivity()).setup().get();
		ListView list = check.findViewById(R.id.lv_show_appointment);
		// The list fills from a network answer, so setup alone does not guarantee rows. The wait
		// requires an adapter that is present and not empty.
		assertTrue(Backend.waitFor(() -> list.getAdapter() != null && !list.getAdapter().isEmpty(), 10));
		return check;
	}

	private static View row(Activity check, int position) {
		ListView list = check.findViewById(R.id.lv_show_appointment);
		// The row is built through the adapter with no view to reuse. Its buttons therefore carry
		// the listeners the adapter binds for that position, without needing the ListView to lay
		// out children.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void bookAFreeEventWithItsInvitationCodeAndTheHealthForm() throws Exception {
		Backend.signIn();
		String token = PreferenceUtils.getPrefString(RuntimeEnvironment.getApplication(), "token", "");
		AppointmentCheckActivity check = openEvents();
		// Booking row 1 reveals the invitation-code entry on the list screen itself, not a dialog.
		row(check, 1).findViewById(R.id.bt_sure_appointment).performClick();
		assertEquals(View.VISIBLE, check.findViewById(R.id.ll_Invitation_code).getVisibility());

		((EditText) check.findViewById(R.id.gpv_appointment)).setText("111111");
		// The code 111111 is refused with an error dialog. Its continue button is pressed so the
		// next attempt starts from a closed dialog.
		check.findViewById(R.id.btn_next).performClick();
		Dialog error = ShadowDialog.getLatestDialog();
		assertEquals("预约码错误", ((TextView) error.findViewById(R.id.tv_failure_cause)).getText().toString());
		error.findViewById(R.id.bt_pay_success_continue).performClick();

		((EditText) check.findViewById(R.id.gpv_appointment)).setText("246810");
		check.findViewById(R.id.btn_next).performClick();
		// Once 246810 is accepted, the confirmation appears asynchronously. The wait therefore
		// looks for a dialog other than the error one that holds the agreement checkbox.
		assertTrue(Backend.waitFor(() -> ShadowDialog.getLatestDialog() != error
				&& ShadowDialog.getLatestDialog().findViewById(R.id.cb_select_agreement) != null, 10));
		Dialog sure = ShadowDialog.getLatestDialog();
		CheckBox agree = sure.findViewById(R.id.cb_select_agreement);
		// The confirm button follows the checkbox: unchecked leaves it disabled, and checked lets
		// the click go through.
		agree.setChecked(false);
		assertTrue(!sure.findViewById(R.id.btn_appointment_sure).isEnabled());
		agree.setChecked(true);
		sure.findViewById(R.id.btn_appointment_sure).performClick();
		Intent formIntent = shadowOf(check).getNextStartedActivityForResult().intent;
		// The form is started for a result with the event id as the string extra aid, here 2.
		assertEquals("2", formIntent.getStringExtra("aid"));

		AppointmentAlterInformationActivity form = Robolectric.buildActivity(AppointmentAlterInformationActivity.class,
				formIntent).setup().get();
		Backend.work(300);
		((TextView) form.findViewById(R.id.tv_show_name)).setText("王小明");
		form.findViewById(R.id.rl_alter_height).performClick();
		Intent hwIntent = shadowOf(form).getNextStartedActivityForResult().intent;
		// Height and weight are entered on AlterHWActivity. Its result intent is handed back to
		// the form by hand with receiveResult, because the two activities are built separately.
		// The form must then show 172.
		Activity hw = Robolectric.buildActivity(AlterHWActivity.class, hwIntent).setup().get();
		((EditText) hw.findViewById(R.id.tv_num_height)).setText("172");
		((EditText) hw.findViewById(R.id.tv_num_weight_two)).setText("68");
		hw.findViewById(R.id.btn_next).performClick();
		shadowOf(form).receiveResult(hwIntent, Activity.RESULT_OK, shadowOf(hw).getResultIntent());
		assertEquals("172", ((TextView) form.findViewById(R.id.tv_show_height)).getText().toString());
		// These three buttons step through the form's parts and save on the last one. The form
		// finishes asynchronously, hence the wait.
		form.findViewById(R.id.btn_next).performClick();
		form.findViewById(R.id.btn_next_step_middle).performClick();
		form.findViewById(R.id.btn_save_last).performClick();
		assertTrue(Backend.waitFor(form::isFinishing, 10));

		// The server must now hold the entered name and height. It must also list event 2 as the
		// first booking with activity_status 0, which the cancel test below turns into 1.
		JSONObject info = Backend.api("GET", "/fundus_screening/userinfo/", null, token).getJSONObject("data");
		assertEquals("172", info.getJSONObject("basic").getString("height"));
		assertEquals("王小明", info.getJSONObject("basic").getString("name"));
		JSONObject booked = Backend.api("GET", "/fundus_screening/activity/list/", null, token)
				.getJSONArray("data").getJSONObject(0);
		assertEquals("0", booked.getString("activity_status"));
		assertEquals("2", booked.getString("aid"));

		// Reopening the basic part must show the saved name loaded back from the server.
		Activity loaded = editForm(R.id.ll_one);
		TextView name = loaded.findViewById(R.id.tv_show_name);
		assertTrue(Backend.waitFor(() -> "王小明".equals(name.getText().toString()), 10));
	}

	/** Opens the first booking's edit menu, then the part of the form behind the item. */
	static Activity editForm(int item) throws Exception {
		AppointmentCheckActivity check = openEvents();
		row(check, 0).findViewById(R.id.cb_alter_information).performClick();
		Activity menu = Robolectric.buildActivity(AppointmentInformationActivity.class,
				shadowOf(check).getNextStartedActivity()).setup().get();
		menu.findViewById(item).performClick();
		return Robolectric.buildActivity(AppointmentAlterInformationActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
	}

	@Test
	public void theCampaignMenuOpensItsPagesAndEntries() throws Exception {
		Backend.signIn();
		Activity eye = Robolectric.buildActivity(EyePictureActivity.class).setup().get();
		// entries has three ids but pages has two urls. The third entry, at i = 2, starts
		// RegisterActivity with flag 2 and continues before pages[i] is read, which would be out
		// of bounds at index 2.
		int[] entries = { R.id.iv_picture_introduce, R.id.rv_appointment_history, R.id.rv_appointment_scene };
		String[] pages = { "/html/static/fundusScreening/introduce.html", "/html/static/fundusScreening/history.html" };
		for (int i = 0; i < entries.length; i++) {
			eye.findViewById(entries[i]).performClick();
			assertTrue(Backend.waitFor(() -> shadowOf(eye).peekNextStartedActivity() != null, 5));
			Intent next = shadowOf(eye).getNextStartedActivity();
			if (i == 2) {
				assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
				assertEquals(2, next.getIntExtra("flag", 0));
				continue;
			}
			// The first two entries open Agreement_HTML5. Its loaded url must contain the page
			// path and answer 200 from the server.
			Activity page = Robolectric.buildActivity(Agreement_HTML5.class, next).setup().get();
			String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
			assertTrue(url, url.contains(pages[i]));
			assertEquals(200, Backend.api("GET", url, null, null).getInt("http_status"));
		}
	}

	@Test
	public void aFormSayingNoDiabetesNorHypertensionIsSavedAgainAsSuch() throws Exception {
		Backend.signIn();
		String token = PreferenceUtils.getPrefString(RuntimeEnvironment.getApplication(), "token", "");
		// The form uploaded here says no diabetes and no hypertension but still carries diagnosis
		// values 30 and 40. It is written as single-quoted JSON, which org.json accepts.
		Backend.api("POST", "/fundus_screening/userinfo/upload/", new JSONObject("{'aid':'2','disease':{'dmhistory':'0',"
				+ "'dmdiagdate':'30','hypertension':'0','hydiagdate':'40','syndrome':''}}"), token);
		Activity form = editForm(R.id.ll_three);
		TextView age = form.findViewById(R.id.tv_appointment_hight_age);
		// Waiting until 40 appears shows that the disease part has loaded from the server. Saving
		// it unchanged must keep dmhistory and hypertension at 0 even though diagnosis values are
		// present.
		assertTrue(Backend.waitFor(() -> "40".equals(age.getText().toString()), 10));
		form.findViewById(R.id.btn_save_last).performClick();
		assertTrue(Backend.waitFor(form::isFinishing, 10));
		JSONObject disease = Backend.api("GET", "/fundus_screening/userinfo/", null, token)
				.getJSONObject("data").getJSONObject("disease");
		assertEquals("0", disease.getString("dmhistory"));
		assertEquals("0", disease.getString("hypertension"));
	}

	@Test
	public void aPaidEventChecksTheBalanceAndABookingCanBeCancelled() throws Exception {
		Backend.signIn();
		String token = PreferenceUtils.getPrefString(RuntimeEnvironment.getApplication(), "token", "");
		// A single event priced 50, with an empty invite code and room for 5, is written to
		// activities.json in the bbt.servers directory. The event list then shows it as row 0.
		JSONArray events = new JSONArray().put(new JSONObject().put("aid", "9").put("date", "周三 14:00")
				.put("unit", "社区医院").put("address", "和平路2号").put("desc", "收费专场").put("invite_code", "")
				.put("price", 50).put("capacity", 5));
		java.nio.file.Path file = Paths.get(System.getProperty("bbt.servers"), "activities.json");
		Files.write(file, events.toString().getBytes(StandardCharsets.UTF_8));
		try {
			AppointmentCheckActivity check = openEvents();
			row(check, 0).findViewById(R.id.bt_sure_appointment).performClick();
			Dialog buy = ShadowDialog.getLatestDialog();
			// The buy dialog must show the price 50 against a balance of 0. Confirming with too
			// small a balance must start PayActivity instead of booking.
			assertEquals("50", ((TextView) buy.findViewById(R.id.tv_pay_sugar_count)).getText().toString());
			assertEquals("0", ((TextView) buy.findViewById(R.id.tv_my_balance)).getText().toString());
			buy.findViewById(R.id.btn_appointment_yes).performClick();
			assertEquals(PayActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
		} finally {
			// The delete sits in finally so the paid list is removed even when an assert fails,
			// and later lists are not affected.
			Files.delete(file);
		}

		// Posting a form for aid 2 must give the account a booking of event 2, so row 0 below
		// offers a cancel button.
		Backend.api("POST", "/fundus_screening/userinfo/upload/", new JSONObject().put("aid", "2"), token);
		AppointmentCheckActivity booked = openEvents();
		row(booked, 0).findViewById(R.id.bt_appointment_cancel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_appointment_yes).performClick();
		// Cancelling and confirming must finish the list screen. The server's first entry must
		// then report activity_status 1.
		assertTrue(Backend.waitFor(booked::isFinishing, 10));
		assertEquals("1", Backend.api("GET", "/fundus_screening/activity/list/", null, token)
				.getJSONArray("data").getJSONObject(0).getString("activity_status"));

		AppointmentCheckActivity again = openEvents(); // the form is on the server: another event is booked at once
		// With the form already on the server, pressing book skips the code and form steps and
		// must end in the booking-success toast.
		row(again, 0).findViewById(R.id.bt_sure_appointment).performClick();
		assertTrue(Backend.waitFor(again::isFinishing, 10));
		assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void topUpCreatesAnOrderThatStaysUnpaid() throws Exception {
		Backend.signIn();
		String token = PreferenceUtils.getPrefString(RuntimeEnvironment.getApplication(), "token", "");
		// The controller is kept so the screen can later be paused and resumed, as if returning
		// from the payment app.
		org.robolectric.android.controller.ActivityController<PayActivity> controller =
				Robolectric.buildActivity(PayActivity.class).setup();
		PayActivity pay = controller.get();
		ListView products = pay.findViewById(R.id.lv_show_sugar);
		// Exactly three products must load. Pressing next before choosing one only shows the
		// choose-a-product toast.
		assertTrue(Backend.waitFor(() -> products.getAdapter() != null && products.getAdapter().getCount() == 3, 10));
		pay.findViewById(R.id.btn_next).performClick();
		assertEquals("请选择要购买的产品", ShadowToast.getTextOfLatestToast());
		// Clicking position 1 selects the second product, whose price must show as 5.0.
		products.performItemClick(products.getAdapter().getView(1, null, products), 1, 1);
		assertEquals("5.0", ((TextView) pay.findViewById(R.id.tv_need_pay)).getText().toString());
		pay.findViewById(R.id.btn_next).performClick();
		// The test waits until the payment SDK's factory has received a request that carries a
		// prepayId.
		assertTrue(Backend.waitFor(() -> com.tencent.mm.sdk.openapi.WXAPIFactory.lastPayReqForTests() != null
				&& com.tencent.mm.sdk.openapi.WXAPIFactory.lastPayReqForTests().prepayId != null, 10));

		// Pause then resume must make the screen query the pay result for this uid. That request
		// is awaited among Backend.requests().
		controller.pause().resume();
		int uid = PreferenceUtils.getPrefInt(RuntimeEnvironment.getApplication(), "uid", 0);
		String check = "/api/pay/weixin/result/" + uid + "/";
		assertTrue(Backend.waitFor(() -> Backend.requests().stream().anyMatch(r -> r.optString("path").equals(check)), 10));
		Backend.work(300);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.bt_pay_success_continue) != null);
		JSONObject order = null;
		// The loop fetches the order for each matching result query, so order ends up holding the
		// last one. With no match, order stays null and getString throws.
		for (JSONObject r : Backend.requests()) {
			if (r.getString("path").equals(check)) {
				order = Backend.api("GET", check + "?trade_no=" + r.getJSONObject("query").getString("trade_no"), null, token)
						.getJSONObject("order");
			}
		}
		// The order must still have order_status 1 after the unpaid return.
		assertEquals("1", order.getString("order_status"));
	}

	@Test
	public void theOtherQuestionnairesOpen() {
		// These checks pass as long as setting up each screen throws nothing.
		Robolectric.buildActivity(TestLayoutActivity.class).setup();
		Robolectric.buildActivity(TestLayout2Activity.class).setup();
		Robolectric.buildActivity(AppointmentInformationActivity.class).setup();
	}
}
