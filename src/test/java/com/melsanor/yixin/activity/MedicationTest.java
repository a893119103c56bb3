/*
 * Exercises the medication feature against the Backend test server. schedule() creates schedules
 * through the API as another device would. The service, task list, management, add/edit form, drug
 * library and alarm alert screens are then built with Robolectric, and their rows, toasts, stored
 * schedules and device alarms are checked. signIn() runs before each test and caches uid and token
 * for the API helpers. stored() reads schedules back, and requested() and count() search the
 * request log from Backend.requests(). chooseDrug, wheel, pickTime and addStock replay
 * multi-screen or dialog steps, and rows() makes a ListView build its row views so single rows can
 * be read.
 */
package com.melsanor.yixin.activity;

import static com.jaldelix.bbt.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.daming.deskclock.Alarm;
import com.cn.daming.deskclock.AlarmAlert;
import com.cn.daming.deskclock.Alarms;
import com.example.sortlistview.SortAdapter;
import com.jaldelix.bbt.Backend;
import com.jaldelix.bbt.R;
import com.selrelio.util.PreferenceUtils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kankan.wheel.widget.WheelView2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** My medication: today's reminders, the task list, adding and managing schedules, alarms, the drug library. */
@RunWith(RobolectricTestRunner.class)
public class MedicationTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Filled by signIn before each test and used in every schedule path and API call.
	 */
	private int uid;
	private String token;

	@Before
	public void signIn() throws Exception {
		Backend.signIn();
		uid = PreferenceUtils.getPrefInt(ctx, "uid", 0);
		token = PreferenceUtils.getPrefString(ctx, "token", "");
	}

	@Test
	public void myMedication_showsTodaysRemindersAndLinksToTasksSchedulesAndLibrary() throws Exception {
		// The times are given out of order. Today's list must show them sorted, with 08:00 first.
		schedule(1001, "饭后服用", new String[] {"18:30", "08:00"});

		Activity service = Robolectric.buildActivity(ServiceActivity.class).setup().get();
		ListView today = service.findViewById(R.id.lv_remind);
		assertTrue(Backend.waitFor(() -> today.getAdapter() != null, 20));
		List<View> rows = rows(today);
		assertEquals(2, rows.size());
		assertEquals("08:00    二甲双胍(格华止)", text(rows.get(0), R.id.tv_clock_data));
		assertEquals("[饭后服用][1片]", text(rows.get(0), R.id.tv_clock_habit));
		assertEquals("18:30    二甲双胍(格华止)", text(rows.get(1), R.id.tv_clock_data));
		// Today's reminders come from the task list fetched with period=today.
		assertTrue(requested("GET", "/api/schedule/task/list/" + uid + "/", "today"));

		// The three rows, in order rl1 to rl3, must open these three screens.
		Class<?>[] links = {RemindersActivity.class, ManageDrugActivity.class, DrugLibraryActivity.class};
		int[] rowsIds = {R.id.rl1, R.id.rl2, R.id.rl3};
		for (int i = 0; i < links.length; i++) {
			service.findViewById(rowsIds[i]).performClick();
			assertEquals(links[i].getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void taskList_groupsAWeekOfTasksByDay() throws Exception {
		schedule(1001, "饭后服用", new String[] {"08:00"});
		// ISO numbering runs from 1 for Monday to 7 for Sunday. This matches the reminder_period
		// values used here: 周一,周三 is saved as 1 and 3.
		int weekday = LocalDate.now().getDayOfWeek().getValue();
		// Acarbose repeats only on today's weekday, so today alone has two tasks.
		schedule(3001, "饭前服用", new String[] {"12:00"}, weekday);

		Activity tasks = Robolectric.buildActivity(RemindersActivity.class).setup().get();
		ListView list = tasks.findViewById(R.id.lv_reminders);
		assertTrue(Backend.waitFor(() -> list.getAdapter() != null, 20));
		// 7 day headers, 8 tasks: today has both drugs, the other days only the daily one
		assertEquals(15, list.getAdapter().getCount());
		List<View> rows = rows(list);
		// Row 0 is today's header. Rows 1 and 2 are today's tasks, ordered 08:00 then 12:00. Row 3
		// is tomorrow's header.
		assertTrue(text(rows.get(0), R.id.tv_time_category).startsWith(LocalDate.now().toString()));
		assertEquals("08:00", text(rows.get(1), R.id.tv_time_sub_category));
		assertEquals("二甲双胍(格华止)", text(rows.get(1), R.id.tv_drugname_category));
		assertEquals("[1片]", text(rows.get(1), R.id.tv_drug_nums));
		assertEquals("阿卡波糖(拜唐苹)", text(rows.get(2), R.id.tv_drugname_category));
		assertEquals(View.VISIBLE, rows.get(3).findViewById(R.id.tv_time_category).getVisibility());
		assertTrue(text(rows.get(3), R.id.tv_time_category).startsWith(LocalDate.now().plusDays(1).toString()));
		// The week view is fetched with period=1_week.
		assertTrue(requested("GET", "/api/schedule/task/list/" + uid + "/", "1_week"));
	}

	@Test
	public void withoutSchedules_theScreensSaySoAndOfferToAdd() throws Exception {
		Activity tasks = Robolectric.buildActivity(RemindersActivity.class).setup().get();
		// With nothing stored, the task list reports that no tasks exist and shows its empty view.
		assertTrue(Backend.waitFor(() -> "您还没有任务，请先添加！".equals(ShadowToast.getTextOfLatestToast()), 20));
		assertEquals(View.VISIBLE, tasks.findViewById(R.id.ll_view_empty).getVisibility());

		Activity manage = Robolectric.buildActivity(ManageDrugActivity.class).setup().get();
		assertTrue(Backend.waitFor(() -> requested("GET", "/api/medication/schedule/" + uid + "/", null), 20));
		// The request being logged does not mean its reply has been applied, so a short extra wait
		// comes before the empty view is checked.
		Backend.work(300);
		assertEquals(View.VISIBLE, manage.findViewById(R.id.ll_empty_view).getVisibility());
		manage.findViewById(R.id.btn_add_drug).performClick();
		ShadowActivity.IntentForResult request = shadowOf(manage).getNextStartedActivityForResult();
		assertEquals(AddDrugActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals("the saved schedule reloads the page", 2, request.requestCode);

		// A form built without extras is a new schedule. Saving it with no drug chosen must be
		// refused locally.
		AddDrugActivity add = Robolectric.buildActivity(AddDrugActivity.class).setup().get();
		add.findViewById(R.id.right_btn).performClick();
		assertEquals("请选择药物", ShadowToast.getTextOfLatestToast());
		Backend.work(300);
		// After the wait, still no POST was sent for the refused save.
		assertFalse(requested("POST", "/api/medication/schedule/" + uid + "/", null));
	}

	@Test
	public void addingASchedule_choosesTheDrugFillsTheFormAndSavesItWithItsAlarms() throws Exception {
		AddDrugActivity add = Robolectric.buildActivity(AddDrugActivity.class).setup().get();
		// Row 1 of the first sub-category is metformin, because the list sorts 苯 (B) before 二 (E).
		// Its second pack size is picked.
		chooseDrug(add, detail -> {
			ListView drugs = detail.findViewById(R.id.country_lvcountry);
			View metformin = rows(drugs).get(1);
			metformin.findViewById(R.id.ll_drug_detail).performClick();
			((LinearLayout) metformin.findViewById(R.id.ll_packsize_detail)).getChildAt(1).performClick();
		});
		assertEquals("二甲双胍(格华止)-0.85g*30片/盒", text(add, R.id.tv_drug_name));
		// Wheel positions start at 0, so position 1 gives 2枚 and 2次, and position 3 gives 4盒.
		wheel(add, R.id.tv_takingnums, 1);
		wheel(add, R.id.tv_takingtimes, 1);
		wheel(add, R.id.tv_taking_habit, 1);
		wheel(add, R.id.tv_kjyl, 3);
		assertEquals("2枚", text(add, R.id.tv_takingnums));
		assertEquals("饭后服用", text(add, R.id.tv_taking_habit));
		assertEquals("4盒", text(add, R.id.tv_kjyl));
		// a tick in a cancelled dialog is not kept for the next one
		add.findViewById(R.id.tv_remind_period).performClick();
		// Ticks the fifth day and then cancels. The next dialog must start without it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		add.findViewById(R.id.tv_remind_period).performClick();
		ShadowAlertDialog days = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Positions 0 and 2 are 周一 and 周三, saved below as periods 1 and 3.
		days.clickOnItem(0);
		days.clickOnItem(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main-thread work queued by the dialog button so the field shows the chosen
		// days.
		ShadowLooper.idleMainLooper();
		assertEquals("周一,周三", text(add, R.id.tv_remind_period));

		// two times a day gave 11:30 and 17:30; the first is moved, the second deleted, one added
		ListView times = add.findViewById(R.id.lv_remind_time);
		// Two time rows plus one more row that carries the add button. After the delete at index
		// 1, index 1 is that add row.
		assertEquals(3, rows(times).size());
		rows(times).get(0).findViewById(R.id.tv_time).performClick();
		pickTime(7, 45);
		rows(times).get(1).findViewById(R.id.btn_delect_clock).performClick();
		// The daily count follows the number of time rows: deleting one gives 1次 and adding one
		// brings back 2次.
		assertEquals("1次", text(add, R.id.tv_takingtimes));
		rows(times).get(1).findViewById(R.id.btn_add_clock).performClick();
		pickTime(21, 15);
		assertEquals("2次", text(add, R.id.tv_takingtimes));

		add.findViewById(R.id.right_btn).performClick();
		assertTrue(Backend.waitFor(add::isFinishing, 20));
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		JSONObject mm = stored().getJSONObject(0).getJSONObject("mm");
		assertEquals(1002, mm.getInt("dpid"));
		assertEquals(2, mm.getInt("single_dose_num"));
		assertEquals(2, mm.getInt("daily_times"));
		assertEquals("饭后服用", mm.getString("taking_habits"));
		assertEquals(4, mm.getInt("package_num"));
		// Times are saved in list order, 07:45 from the moved first row and then 21:15 from the
		// added one.
		assertEquals("[{\"reminder_time\":\"07:45\"},{\"reminder_time\":\"21:15\"}]", mm.getJSONArray("reminder_time").toString());
		assertEquals("[{\"reminder_period\":1},{\"reminder_period\":3}]", mm.getJSONArray("reminder_period").toString());
		// Device alarms are looked up by the schedule's pid. There is one alarm for each saved
		// time.
		List<Alarm> alarms = Alarms.getAlarmsByPid(ctx.getContentResolver(), mm.getInt("pid"));
		assertEquals(2, alarms.size());
		// Hour and minutes are joined unpadded, so 07:45 reads as 7:45.
		assertEquals("7:45 周一,周三", alarms.get(0).hour + ":" + alarms.get(0).minutes + " " + alarms.get(0).daysOfWeek.toString(ctx, true));
		assertEquals(21, alarms.get(1).hour);
		// An alarm's label is 服用 followed by the full drug and pack name.
		assertEquals("服用二甲双胍(格华止)-0.85g*30片/盒", alarms.get(1).label);
	}

	@Test
	public void managingSchedules_createsMissingAlarmsSwitchesRemindersAddsStockAndEdits() throws Exception {
		// Metformin repeats on Mondays only. Acarbose is given no days.
		int metformin = schedule(1001, "饭后服用", new String[] {"08:00", "18:30"}, 1);
		int acarbose = schedule(3001, "饭前服用", new String[] {"12:00"});

		Activity manage = Robolectric.buildActivity(ManageDrugActivity.class).setup().get();
		ViewPager pager = manage.findViewById(R.id.vp_content);
		// Waits until both schedules have a page in the pager.
		assertTrue(Backend.waitFor(() -> pager.getAdapter() != null && pager.getChildCount() == 2, 20));
		View page = pager.getChildAt(0);
		assertEquals("二甲双胍(格华止)", text(page, R.id.tv_drug_name));
		assertEquals("08:00,18:30", text(page, R.id.tv_remind_time));
		assertEquals("周一", text(page, R.id.tv_reminder_period));
		assertEquals("已打开", text(page, R.id.tv_clock_swith));
		// schedule() seeds 2 boxes, and 2 boxes show as 40 pieces, which is 20 a box.
		assertTrue(text(page, R.id.tv_residual_dose_text).startsWith("[剩余40片"));
		// 40 pieces last 140 days: a full ring, not in the warning red
		assertNotEquals(ctx.getColor(R.color.red), ((TextView) page.findViewById(R.id.tv_residual_dose_text)).getCurrentTextColor());
		// this device had no alarms of these schedules: they are made, each with its own days
		assertTrue(Backend.waitFor(() -> Alarms.getAlarmsByPid(ctx.getContentResolver(), acarbose).size() == 1, 10));
		// Each of metformin's two times gets its own alarm. Acarbose's empty period turns into
		// 无重复.
		List<Alarm> ofMetformin = Alarms.getAlarmsByPid(ctx.getContentResolver(), metformin);
		assertEquals(2, ofMetformin.size());
		assertEquals("周一", ofMetformin.get(0).daysOfWeek.toString(ctx, true));
		assertEquals("无重复", Alarms.getAlarmsByPid(ctx.getContentResolver(), acarbose).get(0).daysOfWeek.toString(ctx, true));

		// The switch must change the server copy and the device alarm together.
		page.findViewById(R.id.ck_clock_swith).performClick();
		assertTrue(Backend.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), 20));
		assertEquals("已关闭", text(page, R.id.tv_clock_swith));
		assertFalse(stored().getJSONObject(0).getJSONObject("mm").getBoolean("enabled"));
		assertFalse(Alarms.getAlarmsByPid(ctx.getContentResolver(), metformin).get(0).enabled);

		// stock: 3 boxes more on the first page, 1 more on the second, each on its own count
		addStock(page, "3");
		// Three more boxes at 20 a box take 40 to 100.
		assertTrue(text(page, R.id.tv_residual_dose_text).startsWith("[剩余100片"));
		addStock(pager.getChildAt(1), "1");
		// Each page adds to its own count: metformin 2+3=5 and acarbose 2+1=3.
		assertEquals(5, stored().getJSONObject(0).getJSONObject("mm").getInt("package_num"));
		assertEquals(3, stored().getJSONObject(1).getJSONObject("mm").getInt("package_num"));

		// Tapping the name opens the form in edit mode, prefilled from the stored schedule.
		page.findViewById(R.id.tv_drug_name).performClick();
		Intent editing = shadowOf(manage).getNextStartedActivityForResult().intent;
		AddDrugActivity edit = Robolectric.buildActivity(AddDrugActivity.class, editing).setup().get();
		assertEquals("1片", text(edit, R.id.tv_takingnums));
		assertEquals("5盒", text(edit, R.id.tv_kjyl));
		assertEquals("周一", text(edit, R.id.tv_remind_period));
		wheel(edit, R.id.tv_taking_habit, 0);
		edit.findViewById(R.id.right_btn).performClick();
		assertTrue(Backend.waitFor(edit::isFinishing, 20));
		JSONObject mm = stored().getJSONObject(0).getJSONObject("mm");
		// The pid is unchanged, so the edit updated the existing schedule instead of creating
		// another.
		assertEquals(metformin, mm.getInt("pid"));
		assertEquals("饭前服用", mm.getString("taking_habits"));
		// Saving the edited form leaves the reminder switched on again.
		assertTrue(mm.getBoolean("enabled"));
		ofMetformin = Alarms.getAlarmsByPid(ctx.getContentResolver(), metformin);
		// Saving again must not duplicate the device alarms.
		assertEquals(2, ofMetformin.size());
		assertTrue(ofMetformin.get(0).enabled);

		// The form's result is passed back by hand. The page then reloads and shows the new habit.
		shadowOf(manage).receiveResult(editing, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertTrue(Backend.waitFor(() -> "饭前服用".equals(text(pager.getChildAt(0), R.id.tv_taking_habit)), 20));
	}

	@Test
	public void deletingASchedule_removesItFromTheServerAndItsAlarms() throws Exception {
		int pid = schedule(1001, "饭后服用", new String[] {"08:00"});
		JSONObject entry = stored().getJSONObject(0);
		// A device alarm carrying the same pid is added, so the delete must also clear alarms it
		// did not create.
		Alarm alarm = new Alarm();
		alarm.pid = pid;
		Alarms.addAlarm(ctx, alarm);

		// flag 1 with the stored entry as mmListjson opens the form in edit mode, which shows the
		// delete button.
		Intent editing = new Intent(ctx, AddDrugActivity.class).putExtra("flag", 1).putExtra("mmListjson", entry.toString());
		AddDrugActivity edit = Robolectric.buildActivity(AddDrugActivity.class, editing).setup().get();
		edit.findViewById(R.id.btn_delect).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Backend.waitFor(edit::isFinishing, 20));
		// delectFlag 1 in the result tells the caller that the schedule was removed.
		assertEquals(1, shadowOf(edit).getResultIntent().getIntExtra("delectFlag", 0));
		assertEquals(0, stored().length());
		assertTrue(Alarms.getAlarmsByPid(ctx.getContentResolver(), pid).isEmpty());
	}

	@Test
	public void aReminderSavedThroughTheScreens_firesAtItsTimeAndShowsItsAlert() throws Exception {
		AddDrugActivity add = Robolectric.buildActivity(AddDrugActivity.class).setup().get();
		chooseDrug(add, detail -> {
			// The right button of the drug list opens a dialog for a drug typed by name, which is
			// saved as custom.
			detail.findViewById(R.id.right_btn).performClick();
			Dialog custom = ShadowDialog.getLatestDialog();
			((EditText) custom.findViewById(R.id.et_in_drugname)).setText("自配降糖茶");
			custom.findViewById(R.id.btn_confirm).performClick();
		});
		wheel(add, R.id.tv_takingnums, 0);
		wheel(add, R.id.tv_taking_habit, 0);
		wheel(add, R.id.tv_kjyl, 0);
		// With no daily count chosen, the first row is the one carrying the add button.
		rows(add.findViewById(R.id.lv_remind_time)).get(0).findViewById(R.id.btn_add_clock).performClick();
		pickTime(10, 5);
		add.findViewById(R.id.right_btn).performClick();
		assertTrue(Backend.waitFor(add::isFinishing, 20));
		JSONObject mm = stored().getJSONObject(0).getJSONObject("mm");
		assertTrue(mm.getBoolean("is_custom_medicine"));
		assertEquals("自配降糖茶", mm.getString("medicine_name"));

		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm next = shadowOf(am).peekNextScheduledAlarm();
		assertNotNull(next);
		// The scheduled trigger must equal the next 10:05 with no repeat days.
		assertEquals(Alarms.calculateAlarm(10, 5, new Alarm.DaysOfWeek(0)).getTimeInMillis(), next.triggerAtTime);
		// Fires the alarm's PendingIntent, then runs the main looper so that the notification gets
		// posted.
		next.operation.send();
		ShadowLooper.idleMainLooper();
		ShadowNotificationManager notes = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
		assertEquals(1, notes.size());
		// The notification's full-screen intent is the one that opens the alert screen.
		Intent alertIntent = shadowOf(notes.getAllNotifications().get(0).fullScreenIntent).getSavedIntent();
		Activity alert = Robolectric.buildActivity(AlarmAlert.class, alertIntent).setup().get();
		assertEquals("服用自配降糖茶", text(alert, R.id.alertTitle));
		// Dismissing the alert also removes its notification.
		alert.findViewById(R.id.dismiss).performClick();
		assertEquals(0, notes.size());
	}

	@Test
	public void drugLibrary_opensACategoryAndADrugsInstructionPage() throws Exception {
		Activity library = Robolectric.buildActivity(DrugLibraryActivity.class).setup().get();
		ListView categories = library.findViewById(R.id.lv_drug_category);
		assertTrue(Backend.waitFor(() -> categories.getAdapter() != null, 20));
		// Row 4 is the insulin category header and row 5 its first sub-category. Clicking row 5
		// opens that sub-category's drugs.
		assertEquals("胰岛素", text(rows(categories).get(4), R.id.tv_drug_category));
		assertEquals("速效胰岛素", text(rows(categories).get(5), R.id.tv_drug_sub_category));
		shadowOf(categories).performItemClick(5);
		Activity detail = Robolectric.buildActivity(DrugCategoryDetailActivity.class,
				shadowOf(library).getNextStartedActivity()).setup().get();
		ListView drugs = detail.findViewById(R.id.country_lvcountry);
		assertTrue(Backend.waitFor(() -> drugs.getAdapter() != null, 20));
		View aspart = rows(drugs).get(0);
		assertEquals("门冬胰岛素(诺和锐)", text(aspart, R.id.title));
		aspart.findViewById(R.id.ll_drug_detail).performClick();
		((LinearLayout) aspart.findViewById(R.id.ll_packsize_detail)).getChildAt(0).performClick();

		Activity page = Robolectric.buildActivity(DrugDetailActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		WebView web = page.findViewById(R.id.wv_drugdetail);
		// The page is loaded as HTML data, so the test waits for loadDataWithBaseURL rather than a
		// URL.
		assertTrue(Backend.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 20));
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("门冬胰岛素（诺和锐）"));
		assertTrue(html.contains("规格：3ml:300单位"));
		// The HTML is fetched for drug 4001.
		assertTrue(requested("GET", "/api/medicine/html/4001/", null));
	}

	@Test
	public void drugList_sortsByPinyin_jumpsByLetter_filters_andIsKeptAnHour() throws Exception {
		Intent intent = new Intent(ctx, DrugCategoryDetailActivity.class).putExtra("type_id", 1);
		Activity detail = Robolectric.buildActivity(DrugCategoryDetailActivity.class, intent).setup().get();
		ListView drugs = detail.findViewById(R.id.country_lvcountry);
		assertTrue(Backend.waitFor(() -> drugs.getAdapter() != null, 20));
		List<View> rows = rows(drugs);
		// Rows sort by the pinyin initial of the name: 苯 is B and 二 is E. Each row shows its
		// letter.
		assertEquals("B", text(rows.get(0), R.id.catalog));
		assertEquals("苯乙双胍(降糖灵)", text(rows.get(0), R.id.title));
		assertEquals("E", text(rows.get(1), R.id.catalog));
		assertEquals("二甲双胍(格华止)", text(rows.get(1), R.id.title));

		// the letter column beside the list: touching E shows the letter, and E's first row is the second
		View side = detail.findViewById(R.id.sidrbar);
		assertEquals(View.VISIBLE, side.getVisibility());
		// 4.5/27 of the height is the middle of the fifth of 27 equal bands, which is the band for
		// E.
		side.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, side.getHeight() * 4.5f / 27, 0));
		assertEquals("E", text(detail, R.id.dialog));
		// E's section starts at position 1, the second row.
		assertEquals(1, ((SortAdapter) drugs.getAdapter()).getPositionForSection('E'));

		EditText filter = detail.findViewById(R.id.filter_edit);
		// A pinyin fragment matches too, and here it leaves only one drug.
		filter.setText("erjia");
		assertEquals(1, drugs.getAdapter().getCount());
		filter.setText("苯乙");
		assertEquals("苯乙双胍(降糖灵)", text(rows(drugs).get(0), R.id.title));
		// Clearing the filter restores both rows.
		filter.setText("");
		assertEquals(2, drugs.getAdapter().getCount());

		// The request count is taken before a second screen opens for the same type.
		int asked = count("GET", "/api/medicine/list/1/");
		Activity again = Robolectric.buildActivity(DrugCategoryDetailActivity.class, intent).setup().get();
		// The second screen has its rows right away, without a wait.
		assertEquals(2, ((ListView) again.findViewById(R.id.country_lvcountry)).getAdapter().getCount());
		Backend.work(300);
		// No new list request was made, so the second screen used what was kept from the first.
		assertEquals(asked, count("GET", "/api/medicine/list/1/"));
	}

	@Test
	public void otherVersionOpens() throws Exception {
		Robolectric.buildActivity(TestcolockActivity.class).setup();
		// This screen also fetches the week's task list.
		assertTrue(Backend.waitFor(() -> requested("GET", "/api/schedule/task/list/" + uid + "/", "1_week"), 20));
	}

	/** Stores a schedule with the stand-in, as another device of the user did; answers its pid. */
	private int schedule(int dpid, String habit, String[] times, int... weekdays) throws Exception {
		// Each time becomes one reminder_time entry. With no weekdays, reminder_period stays an
		// empty array.
		JSONArray timeList = new JSONArray();
		for (String t : times) {
			timeList.put(new JSONObject().put("reminder_time", t));
		}
		JSONArray dayList = new JSONArray();
		for (int d : weekdays) {
			dayList.put(new JSONObject().put("reminder_period", d));
		}
		// Every seeded schedule is non-custom, with one unit per dose, daily_times equal to the
		// number of times, 2 boxes and enabled.
		JSONObject mmn = new JSONObject().put("is_custom_medicine", 0).put("dpid", dpid).put("single_dose_num", 1)
				.put("daily_times", times.length).put("taking_habits", habit).put("package_num", 2).put("enabled", true);
		return Backend.api("POST", "/api/medication/schedule/" + uid + "/",
				new JSONObject().put("mmn", mmn).put("reminder_time", timeList).put("reminder_period", dayList), token).getInt("pid");
	}

	/** The user's schedules as the stand-in keeps them. */
	private JSONArray stored() throws Exception {
		// The schedules come back as a JSON string under text and are parsed here.
		return new JSONArray(Backend.api("GET", "/api/medication/schedule/" + uid + "/", null, token).getString("text"));
	}

	/**
	 * A null period matches any query. Otherwise the logged query's period must equal it, and a
	 * missing period reads as an empty string.
	 */
	private static boolean requested(String method, String path, String period) throws Exception {
		for (JSONObject r : Backend.requests()) {
			if (r.getString("method").equals(method) && r.getString("path").equals(path)
					&& (period == null || period.equals(r.getJSONObject("query").optString("period")))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts every logged request with this method and path, whatever its query.
	 */
	private static int count(String method, String path) throws Exception {
		int n = 0;
		for (JSONObject r : Backend.requests()) {
			n += r.getString("method").equals(method) && r.getString("path").equals(path) ? 1 : 0;
		}
		return n;
	}

	/** Opens the drug choice from the form, the first sub-category (双胍类), lets pick finish it, and relays the result back. */
	private static void chooseDrug(AddDrugActivity add, Consumer<Activity> pick) throws Exception {
		add.findViewById(R.id.tv_drug_name).performClick();
		Intent toNames = shadowOf(add).getNextStartedActivityForResult().intent;
		Activity names = Robolectric.buildActivity(AddDrugNameActivity.class, toNames).setup().get();
		ListView categories = names.findViewById(R.id.lv_drug_category);
		assertTrue(Backend.waitFor(() -> categories.getAdapter() != null, 20));
		// Position 1 is the first sub-category, since position 0 is a category header.
		shadowOf(categories).performItemClick(1);
		Intent toDetail = shadowOf(names).getNextStartedActivityForResult().intent;
		Activity detail = Robolectric.buildActivity(DrugCategoryDetailActivity.class, toDetail).setup().get();
		assertTrue(Backend.waitFor(() -> ((ListView) detail.findViewById(R.id.country_lvcountry)).getAdapter() != null, 20));
		pick.accept(detail);
		// pick must end by finishing the drug list.
		assertTrue(detail.isFinishing());
		// Results are passed back by hand, first to the category screen and then from it to the
		// form.
		shadowOf(names).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertTrue(names.isFinishing());
		shadowOf(add).receiveResult(toNames, shadowOf(names).getResultCode(), shadowOf(names).getResultIntent());
	}

	/** Taps a field of the form, turns the wheel to the item and confirms. */
	private static void wheel(Activity form, int field, int item) {
		form.findViewById(field).performClick();
		((WheelView2) form.findViewById(R.id.set_adddrug)).setCurrentItem(item);
		form.findViewById(R.id.jalvador_address_Button_rightBar).performClick();
	}

	private static void pickTime(int hour, int minute) {
		// The latest dialog must be a TimePickerDialog, so this is only called right after a time
		// row or add button is tapped.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the confirm queues on the main thread, so the time list has changed before
		// the caller reads rows again.
		ShadowLooper.idleMainLooper();
	}

	private static void addStock(View page, String boxes) throws Exception {
		page.findViewById(R.id.btn_add_drug).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_num)).setText(boxes);
		dialog.findViewById(R.id.btn_confirm).performClick();
		// Waits until the dialog closes before the caller reads the page or the stored counts.
		assertTrue(Backend.waitFor(() -> !dialog.isShowing(), 20));
	}

	private static List<View> rows(ListView list) {
		// Makes the ListView create its item views. Only its child views are returned, so indexes
		// count the rows that were built.
		shadowOf(list).populateItems();
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(list.getChildAt(i));
		}
		return rows;
	}
}
