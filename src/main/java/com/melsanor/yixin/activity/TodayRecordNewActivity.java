/*
 * Records one blood glucose reading: the user picks a measurement period in a gallery, a value on
 * a horizontal wheel and a date, then saves it to a server. onCreate wires every widget, and three
 * fields carry the choices to the save button: the gallery position in currentItem, the wheel
 * value in text_xuetang and the date text in tv_date. The starting period comes from the clock
 * through calculateCurrentTime and compare_date. send3 posts the JSON and, on success, opens the
 * result screen and finishes. onResume and onPause report page visits and analytics.
 */
package com.melsanor.yixin.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.WheelHorizontalView;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import cn.aigestudio.datepicker.interfaces.OnDateSelected;
import cn.aigestudio.datepicker.views.DatePicker;
import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.TimeUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.adapter.galleryAdapter;
import com.selrelio.app.XXApp;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.ImageUtils;

/**
 * 记录血糖页面
 *
 */
public class TodayRecordNewActivity extends BaseActivity implements AdapterView.OnItemSelectedListener,
		View.OnClickListener {

	/**
	 * Index into countries2 of the selected period; it is sent as bgtiming and also picks the
	 * colour thresholds in the wheel listener.
	 */
	private int currentItem;
	private TitleView mTitle;
	private Button btn_save;
	private WheelHorizontalView ampm;
	private RadioButton radio_1, radio_2, radio_3, radio_4, radio_5, radio_6, radio_7, radio_8;
	private TextView tv_label, tv_date;
	private RadioGroup radiogroup1;
	private DatePicker mDatePicker;
	private Button mSuccessBtn;
	private Button mFailBtn;
	private WheelView mWheelYear, mWheelMonth, mWheelDay;
	private LinearLayout mRecordLayout;

	private galleryAdapter adapter;
	private Crouton crouton;
	private Configuration croutonConfiguration;
	private RelativeLayout rl_b;
	int wheelViewFlag;
	private LinearLayout ll_date;
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_todayrecord_new);
		mActivity=this;
		XXApp.getInstance().addActivity(this);
		// With Integer.MAX_VALUE as the duration, the calendar crouton stays up until it is hidden
		// by code rather than timing out.
		int croutonDuration = Integer.MAX_VALUE;
		croutonConfiguration = new Configuration.Builder().setDuration(croutonDuration).build();
		// The calendar view is inflated once and reused for every crouton built in the date-row
		// click handler, so its picker state persists between openings.
		view = getLayoutInflater().inflate(R.layout.view_calendar, null);
		rl_b = (RelativeLayout) this.findViewById(R.id.rl_b);
		rl_b.setVisibility(View.VISIBLE);
		mDatePicker = (DatePicker) view.findViewById(R.id.main_dp);
		mDatePicker.isSingleSelectModel(true);
		mDatePicker.setOnDateSelected(new OnDateSelected() {
			@Override
			public void selected(List<String> date) {
				// A date is accepted only if the list is non-empty and TimeUtil.isBeforeFromNow
				// agrees; otherwise a toast asks for a valid date and the crouton stays open.
				if (!date.isEmpty() && TimeUtil.isBeforeFromNow(date.get(0))) {
					tv_date.setText(date.get(0));
					// This callback can only fire from the picker inside the shown crouton, so
					// crouton has already been assigned by the date-row click handler.
					crouton.hide();
					crouton.detachViewGroup();
					// Re-enables saving, which was disabled when the calendar opened.
					btn_save.setEnabled(true);
					btn_save.setBackgroundResource(R.drawable.login_button_bg);
				} else {
					T.showShort(TodayRecordNewActivity.this, "请选择正确的日期");
				}
			}
		});
		mSuccessBtn = (Button) this.findViewById(R.id.record_wheelview_success_btn);
		mFailBtn = (Button) this.findViewById(R.id.record_wheelview_fail_btn);
		tv_date = (TextView) this.findViewById(R.id.tv_date);
		tv_date.setText(TimeUtil.getDateTimeForYear());
		mSuccessBtn.setOnClickListener(this);
		mFailBtn.setOnClickListener(this);
		mRecordLayout = (LinearLayout) this.findViewById(R.id.record_layout);

		ll_date = (LinearLayout) this.findViewById(R.id.ll_date);
		mWheelDay = (WheelView) this.findViewById(R.id.day);
		mWheelMonth = (WheelView) this.findViewById(R.id.month);
		mWheelYear = (WheelView) this.findViewById(R.id.year);
		mWheelYear.setVisibleItems(3);
		mWheelMonth.setVisibleItems(3);
		mWheelDay.setVisibleItems(3);
		// WheelView.ADDITIONAL_ITEM_HEIGHT and TEXT_SIZE are static, so these sizes apply to every
		// WheelView in the process. Screens narrower than 800 pixels get 50 and 25, and wider ones
		// get 95 and 45.
		if(T.getDeviceWidth(this)<800){
			WheelView.ADDITIONAL_ITEM_HEIGHT = 50;
			// 文字大小
			WheelView.TEXT_SIZE = 25;
			WheelView.ADDITIONAL_ITEM_HEIGHT = 50;
			// 文字大小
			WheelView.TEXT_SIZE = 25;
			WheelView.ADDITIONAL_ITEM_HEIGHT =50;
			// 文字大小
			WheelView.TEXT_SIZE = 25;
		}else{
			WheelView.ADDITIONAL_ITEM_HEIGHT = 95;
			// 文字大小
			WheelView.TEXT_SIZE = 45;
			WheelView.ADDITIONAL_ITEM_HEIGHT = 95;
			// 文字大小
			WheelView.TEXT_SIZE = 45;
			WheelView.ADDITIONAL_ITEM_HEIGHT =95;
			// 文字大小
			WheelView.TEXT_SIZE = 45;
		}
		

		radiogroup1 = (RadioGroup) this.findViewById(R.id.radiogroup1);
		tv_label = (TextView) this.findViewById(R.id.tv_label);

		radio_1 = (RadioButton) this.findViewById(R.id.radio_1);
		radio_2 = (RadioButton) this.findViewById(R.id.radio_2);
		radio_3 = (RadioButton) this.findViewById(R.id.radio_3);
		radio_4 = (RadioButton) this.findViewById(R.id.radio_4);
		radio_5 = (RadioButton) this.findViewById(R.id.radio_5);
		radio_6 = (RadioButton) this.findViewById(R.id.radio_6);
		radio_7 = (RadioButton) this.findViewById(R.id.radio_7);
		radio_8 = (RadioButton) this.findViewById(R.id.radio_8);

		final Gallery gallery = (Gallery) findViewById(R.id.gallery);
		// The gallery shows one item per countries2 entry, so gallery positions line up with the
		// period indices used everywhere else.
		adapter = new galleryAdapter(this, countries2);
		gallery.setAdapter(adapter);

		gallery.setSpacing(40);

		gallery.setOnItemSelectedListener(this);

		ampm = (WheelHorizontalView) mActivity.findViewById(R.id.ampm);

		// The wheel adapter holds 401 strings from getArrData, one for each tenth from 0.0 to
		// 40.0.
		ArrayWheelAdapter<String> minAdapter = new ArrayWheelAdapter<String>(this, getArrData());
		minAdapter.setItemResource(R.layout.wheel_text_centered);
		minAdapter.setItemTextResource(R.id.text);
		ampm.setViewAdapter(minAdapter);
		// Index 60 is "6.0", which matches the default of text_xuetang, so the wheel and the saved
		// value agree before the user touches it.
		ampm.setCurrentItem(60);
		ampm.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(AbstractWheel arg0, int arg1, int arg2) {
				// Writes the new value into the selected gallery item and recolours its border and
				// text; arg2 is the new wheel index.
				View view = gallery.getSelectedView();
				TextView textView = (TextView) view.findViewById(R.id.tvToast);
				// The index is turned back into a value by dividing by ten, so index 72 gives
				// "7.2".
				text_xuetang = arg2 / 10.0 + "";
				textView.setText(text_xuetang);
				// Periods 1, 3 and 5 use a high limit of 10.0, and every other period uses 7.0.
				// The low limit is 4.4 for all. For example, 8.5 is middle at period 3 but high at
				// period 0.
				if (currentItem == 1 || currentItem == 3 || currentItem == 5) {
					GradientDrawable bgShape = (GradientDrawable) view.getBackground();
					if (Float.valueOf(textView.getText().toString()) > 10.0) {
						bgShape.setStroke(ImageUtils.dip2px(mActivity, 3.0F), Color.rgb(253, 212, 211));
						textView.setTextColor(getResources().getColor(R.color.high_text));
					} else if (Float.valueOf(textView.getText().toString()) < 4.4) {
						bgShape.setStroke(ImageUtils.dip2px(mActivity, 3.0F), Color.rgb(191, 239, 246));
						textView.setTextColor(getResources().getColor(R.color.low_text));
					} else {
						bgShape.setStroke(ImageUtils.dip2px(mActivity, 3.0F), Color.rgb(195, 249, 209));
						textView.setTextColor(getResources().getColor(R.color.middle_text));
					}
				} else {
					GradientDrawable bgShape = (GradientDrawable) view.getBackground();
					if (Float.valueOf(textView.getText().toString()) > 7.0) {
						bgShape.setStroke(ImageUtils.dip2px(mActivity, 3.0F), Color.rgb(253, 212, 211));
						textView.setTextColor(getResources().getColor(R.color.high_text));
					} else if (Float.valueOf(textView.getText().toString()) < 4.4) {
						bgShape.setStroke(ImageUtils.dip2px(mActivity, 3.0F), Color.rgb(191, 239, 246));
						textView.setTextColor(getResources().getColor(R.color.low_text));
					} else {
						bgShape.setStroke(ImageUtils.dip2px(mActivity, 3.0F), Color.rgb(195, 249, 209));
						textView.setTextColor(getResources().getColor(R.color.middle_text));
					}
				}
			}
		});

		mTitle = (TitleView) this.findViewById(R.id.title);
		mTitle.setTitle("记录血糖");

		uid = PreferenceUtils.getPrefInt(this, "uid", 0);

		// The period is derived from the current time before the gallery, label and radio buttons
		// are synced to it.
		currentItem = calculateCurrentTime();
		gallery.setSelection(currentItem);
		tv_label.setText(countries2[currentItem]);

		setRbcheck(currentItem);
		btn_save = (Button) this.findViewById(R.id.btn_save);

		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JSONObject jsonObject = null;
				try {
					// The value must be above zero, so wheel index 0 ("0.0") is rejected with a
					// toast and nothing is sent.
					if (Float.valueOf(text_xuetang) > 0) {
						jsonObject = new JSONObject();
						// The body carries the period index, the numeric value and the date text
						// exactly as tv_date shows it.
						jsonObject.put("bgtiming", currentItem);
						jsonObject.put("bgvalue", Float.valueOf(text_xuetang));
						jsonObject.put("rtime", tv_date.getText().toString());
						if (!NetUtil.isNetworkConnected(TodayRecordNewActivity.this)) {
							T.show(TodayRecordNewActivity.this, "网络连接有问题!", 1000);
						} else {
							// The progress dialog opened here is closed by every success and
							// failure callback in send3.
							BaseActivity.showDialog2(TodayRecordNewActivity.this, "正在记录");
							String contentss = "https://api.glucose-service.example:8293/api/bg/" + uid + "/";
							send3(TodayRecordNewActivity.this, contentss, jsonObject);
						}

					} else {
						T.show(TodayRecordNewActivity.this, "请选择正确的血糖值", 1000);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				KeyboardUtil.hideSoftInput(TodayRecordNewActivity.this);
				// Calls the superclass back handling directly, after hiding the keyboard, instead
				// of going through this activity's own onBackPressed.
				TodayRecordNewActivity.super.onBackPressed();
			}
		});
		ll_date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A new crouton is built around the shared calendar view on each click. Showing it
				// disables save with a disabled background until a date is chosen or the crouton
				// is hidden.
				crouton = Crouton.make(mActivity, view, R.id.rl_b, croutonConfiguration);
				if (crouton.isShowing()) {
					crouton.hide();
					crouton.detachViewGroup();
					btn_save.setEnabled(true);
					btn_save.setBackgroundResource(R.drawable.login_button_bg);
				} else {
					crouton.show();
					btn_save.setEnabled(false);
					btn_save.setBackgroundResource(R.drawable.btn_jinzhi_bg);
				}

			}
		});
	}

	/**
	 * Value string read by the save button; it is updated only by the wheel listener.
	 */
	String text_xuetang = "6.0";

	/**
	 * 隐藏WHEELVIEW
	 */
	private void hideWheelView(View mView) {
		mView.setVisibility(View.GONE);
		// The animation is attached after the visibility change, so the view hides with a
		// push-down motion.
		mView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.jalvador_wheelview_push_down));
	}

	/**
	 * 显示WHEELVIEW
	 */
	private void showWheelView(View mView) {
		mView.setVisibility(View.VISIBLE);
		mView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.jalvador_wheelview_push_up));
	}

	/**
	 * Posts json to contentss with a "Token" Authorization header built from the stored token. A
	 * null json sends an empty UTF-8 body.
	 */
	public void send3(final Context context, String contentss, JSONObject json) {
		// false keeps the default certificate and host name checks for HTTPS
		boolean isTry = false;
		AsyncHttpClient client = new AsyncHttpClient(isTry, 80, 443);
		StringEntity entity = null;
		try {
			if (json != null) {
				entity = new StringEntity(json.toString(), "UTF-8");
			} else {
				entity = new StringEntity("", "UTF-8");
			}
			String token = PreferenceUtils.getPrefString(context, "token", "");
			client.addHeader("Authorization", "Token " + token);
			// The body is sent as "application/json", and the callbacks below handle the result
			// asynchronously.
			client.post(context, contentss, entity, "application/json", new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					super.onSuccess(statusCode, response);
					Util.print("response--记录血糖成--" + response);
					// On success the dialog closes and the result screen opens with bgvalue and
					// bgtiming taken from the server response. If either key is missing, the
					// JSONException is caught, so the screen stays open and no result is set.
					BaseActivity.dissMissDialog2(context);
					T.show(context, "记录血糖成功", 1000);
					Intent mIntent = new Intent(TodayRecordNewActivity.this, XueTangFXActivity.class);
					try {
						mIntent.putExtra("bgvalue", response.getString("bgvalue"));
						mIntent.putExtra("bgtiming", response.getInt("bgtiming"));
						mIntent.putExtra("onceflag", true);
						startActivity(mIntent);
						// RESULT_OK with reflash=1 lets the caller know a reading was added.
						setResult(RESULT_OK, new Intent().putExtra("reflash", 1));
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
					// All three failure overloads close the dialog and show the same failure
					// toast, whatever shape the error body has.
					super.onFailure(statusCode, e, errorResponse);
					Util.print("记录血糖失败--onFailure---" + statusCode + "--errorResponse--" + errorResponse);
					BaseActivity.dissMissDialog2(context);
					T.show(context, "记录血糖失败", 1000);
				}

				@Override
				public void onFailure(Throwable e, JSONObject errorResponse) {
					super.onFailure(e, errorResponse);
					BaseActivity.dissMissDialog2(context);
					T.show(context, "记录血糖失败", 1000);
				}

				@Override
				public void onFailure(Throwable e, JSONArray errorResponse) {
					super.onFailure(e, errorResponse);
					System.out.println("onFailure-----44");
					BaseActivity.dissMissDialog2(context);
					T.show(context, "记录血糖失败", 1000);
				}
			});
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Removes any crouton still queued for this activity, such as the calendar with its
		// unlimited duration.
		Crouton.clearCroutonsForActivity(this);
		// Clears the static reference only if it still points to this instance, so a newer
		// instance's reference is not wiped.
		if (mActivity == this) {
			mActivity = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Analytics page tracking runs only when the inherited isFlag is set.
		if (isFlag) {
			MobclickAgent.onPageStart(this.getClass().getName());
			MobclickAgent.onResume(this);
		}

		// Every resume posts a page-visit record with page "br_xt_jilu" through the inherited send
		// method, using the uid stored in preferences (default 0).
		JSONObject data = new JSONObject();
		try {
			data.put("page", "br_xt_jilu");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int uid = PreferenceUtils.getPrefInt(TodayRecordNewActivity.this, "uid", 0);
		String contentss = "https://api.glucose-service.example:8293/api/visitpage/" + uid + "/";
		send(contentss, data);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isFlag) {
			MobclickAgent.onPageEnd(this.getClass().getName());
			MobclickAgent.onPause(this);
		}
	}

	/**
	 * Maps the clock time to a countries2 index. Each slot starts at its boundary, so 08:00 is
	 * already the 08:00–10:00 slot. Under SimpleDateFormat's default
	 * lenient parsing, "24:00" parses as the next day's 00:00, which makes the 22:00–24:00 range
	 * reachable.
	 */
	private int calculateCurrentTime() {
		// Any time that matches no branch leaves the default 0. For example, 09:30 gives 1 and
		// 05:00 reaches the last branch, which also gives 0.
		int currentItem = 0;
		String curTime = TimeUtil.getDateTime2();
		if (compare_date(curTime, "00:00") >= 0 && compare_date(curTime, "04:00") == -1) {
			currentItem = 7;
		} else if (compare_date(curTime, "08:00") >= 0 && compare_date(curTime, "10:00") == -1) {
			currentItem = 1;
		} else if (compare_date(curTime, "10:00") >= 0 && compare_date(curTime, "12:00") == -1) {
			currentItem = 2;
		} else if (compare_date(curTime, "12:00") >= 0 && compare_date(curTime, "15:00") == -1) {
			currentItem = 3;
		} else if (compare_date(curTime, "15:00") >= 0 && compare_date(curTime, "19:00") == -1) {
			currentItem = 4;
		} else if (compare_date(curTime, "19:00") >= 0 && compare_date(curTime, "22:00") == -1) {
			currentItem = 5;
		} else if (compare_date(curTime, "22:00") >= 0 && compare_date(curTime, "24:00") == -1) {
			currentItem = 6;
		} else if (compare_date(curTime, "04:00") >= 0 && compare_date(curTime, "08:00") == -1) {
			currentItem = 0;
		}
		return currentItem;
	}

	@SuppressLint("SimpleDateFormat")
	public static int compare_date(String DATE1, String DATE2) {

		// Only hours and minutes are parsed, so both times land on the same base day and their
		// millisecond values can be compared directly.
		DateFormat df = new SimpleDateFormat("HH:mm");
		try {
			Date dt1 = df.parse(DATE1);
			Date dt2 = df.parse(DATE2);
			// The result is 1 when DATE1 is later, -1 when it is earlier and 0 when equal; "09:30"
			// against "08:00" gives 1.
			if (dt1.getTime() > dt2.getTime()) {
				System.out.println("dt1 在dt2前");
				return 1;
			} else if (dt1.getTime() < dt2.getTime()) {
				System.out.println("dt1在dt2后");
				return -1;
			} else {
				return 0;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// A parse failure also returns 0, so callers treat an unparsable time as equal to the
		// boundary.
		return 0;
	}

	/**
	 * Order matters: each index is the bgtiming sent to the server and must match the gallery
	 * position, the radio button and the 1/3/5 threshold rule.
	 */
	String countries2[] = { "早起空腹", "早餐后", "午餐前", "午餐后", "晚餐前", "晚餐后", "睡前", "凌晨" };
	int uid;

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Selecting a period resets the wheel to index 60 (6.0) with animation, which in turn
		// fires the change listener and restyles the newly selected item.
		adapter.setSelectItem(position);
		currentItem = position;
		ampm.setCurrentItem(60, true);
		setRbcheck(position);
		tv_label.setText(countries2[position]);

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * Maps period index 0–7 to radio_1–radio_8; any other index leaves the radio group unchanged.
	 */
	public void setRbcheck(int mCurrentItem) {
		switch (mCurrentItem) {
		case 0:
			radio_1.setChecked(true);
			break;
		case 1:
			radio_2.setChecked(true);
			break;
		case 2:
			radio_3.setChecked(true);
			break;
		case 3:
			radio_4.setChecked(true);
			break;
		case 4:
			radio_5.setChecked(true);
			break;
		case 5:
			radio_6.setChecked(true);
			break;
		case 6:
			radio_7.setChecked(true);
			break;
		case 7:
			radio_8.setChecked(true);
			break;

		default:
			break;
		}
	}

	public String[] getArrData() {
		String[] arr;
		// The array has length + 1 entries so that both 0.0 and 40.0 are included.
		int length = 400;
		arr = new String[length + 1];

		for (int i = 0; i <= length; i++) {
			double v = 0.0;
			v += i / 10.0;

			// The float cast keeps the text short, so index 1 gives "0.1" rather than a long
			// double expansion.
			arr[i] = Float.toString((float) v);

		}
		return arr;
	}

	/**
	 * mActivity is static, is assigned in onCreate and cleared in onDestroy. The listeners use it
	 * as their context.
	 */
	static Activity mActivity;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.record_wheelview_success_btn:
			// Builds a "year-month-day" string from the texts the three date wheels currently
			// show.
			String date = "" + mWheelYear.getTextItem(mWheelYear.getCurrentItem()) + "-" + mWheelMonth.getTextItem(mWheelMonth.getCurrentItem()) + "-" + mWheelDay.getTextItem(mWheelDay.getCurrentItem());
			// The date is accepted only when TimeUtil.isBeforeFromNow is true. It then fills
			// tv_date and the wheel panel slides down; otherwise a toast asks for a valid date.
			if (TimeUtil.isBeforeFromNow(date)) {
				tv_date.setText("" + mWheelYear.getTextItem(mWheelYear.getCurrentItem()) + "-" + mWheelMonth.getTextItem(mWheelMonth.getCurrentItem()) + "-" + mWheelDay.getTextItem(mWheelDay.getCurrentItem()));
				hideWheelView(mRecordLayout);
			} else {
				T.showShort(TodayRecordNewActivity.this, "请选择正确的日期");
			}

			break;
		case R.id.record_wheelview_fail_btn:
			// Cancel hides the wheel panel without changing the date.
			hideWheelView(mRecordLayout);
			break;

		default:
			break;
		}
	}

}
