/*
 * Shows a user's basic profile (name, phone, sex, height, weight, birthday) for editing inside
 * AppointmentAlterInformationActivity, and hands the shown values back as JSON. After inflation,
 * xUtils binds the annotated views; onActivityCreated then sizes the date wheels and, when the
 * "status" argument is 0, fills the fields from shared preferences. With status 1 the fields are
 * filled later through getBasicPersonal. Birthday is picked on three wheels in a sliding panel
 * while the host hides its first view, and height and weight come back from AlterHWActivity
 * through onActivityResult.
 */
package com.wangjie.fragmenttabhost;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jalvador.util.StringUtil;
import cn.jalvador.util.TimeUtil;

import com.example.view.ObservableHorizontalScrollView;
import com.example.view.ObservableScrollView;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selrelio.util.PreferenceUtils;
import com.melsanor.yixin.activity.AlterHWActivity;
import com.melsanor.yixin.activity.AppointmentAlterInformationActivity;
import com.melsanor.yixin.activity.BaseFragment;
import com.melsanor.yixin.model.AppointmentPersonalInfro;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import kankan.wheel.widget.NumericWheelAdapter;
import kankan.wheel.widget.WheelView;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicInformationFragment extends BaseFragment {

	private Activity mActivity;

	@ViewInject(R.id.tv_show_name)
	TextView tv_show_name;
	/**
	 * This field and the other plain String fields beside the views are only written by
	 * getBasiDate, so they hold the values read by its most recent call.
	 */
	String name;

	@ViewInject(R.id.tv_appointment_number)
	TextView tv_appointment_number;
	String telephone;

	@ViewInject(R.id.rb_show_boy)
	RadioButton rb_show_boy;
	@ViewInject(R.id.rb_show_girl)
	RadioButton rb_show_girl;
	String sex;

	@ViewInject(R.id.tv_show_height)
	TextView tv_show_height;
	String height;

	@ViewInject(R.id.tv_show_weight)
	TextView tv_show_weight;
	String weight;

	@ViewInject(R.id.tv_show_birthday)
	TextView tv_show_birthday;
	String birthday;

	/**
	 * Both scroll views are looked up in the host activity's layout, not in this fragment's view,
	 * so they are null if the activity lacks those ids.
	 */
	ObservableScrollView scrollView_ver;
	ObservableHorizontalScrollView scrollView_hor;

	// WheelView控件
	@ViewInject(R.id.jalvador_addaddress_Layout_wheelView)
	LinearLayout layoutWheelView;

	@ViewInject(R.id.year)
	WheelView wheelView1;

	@ViewInject(R.id.month)
	WheelView wheelView2;

	@ViewInject(R.id.day)
	WheelView wheelView3;

	// 描述wheelView的种类 0表示时间
	int wheelViewFlag;

	// 取得系统当前时间
	String curTime;

	/**
	 * Read from the fragment arguments: 0 fills the fields from preferences in iniData, and only 1
	 * lets getBasicPersonal write to the views.
	 */
	int status;
	int firsIndex;
	String first;
	String second;
	String thrid;



	List<String> stringItems;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_basic_information,
				container, false);
		// Injection must happen here, before onActivityCreated, because initView uses wheelView1
		// to wheelView3 and would otherwise get nulls.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run first: it sets mActivity, which iniData passes to every preference
		// read.
		initView();
		initEvent();
		iniData();
	}

	private void initView() {
		mActivity = getActivity();
		Date curDate = new Date();
		SimpleDateFormat sdf  = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdfh  = new SimpleDateFormat("HH:mm");
		curTime = sdf.format(curDate);
		String curTimes = sdfh.format(curDate);


		System.out.println("当前时间---------------------------"+ curTime +"当前小时数————————————————"+ curTimes);
		scrollView_ver = (ObservableScrollView) mActivity
				.findViewById(R.id.height_scrollview);
		scrollView_hor = (ObservableHorizontalScrollView) mActivity
				.findViewById(R.id.weight_scrollview);

		wheelView1.setVisibleItems(3);
		wheelView2.setVisibleItems(3);
		wheelView3.setVisibleItems(3);

		// Widths below 800 get smaller wheel rows: a width of 720 gives row height 50 and text
		// size 25, while 1080 gives 95 and 45. Both are static fields, so the writes through
		// wheelView1 and wheelView2 store the same values again and the setting applies to every
		// WheelView, wheelView3 included.
		int width = com.selrelio.util.T.getDeviceWidth(mActivity);
		if (width < 800) {
			WheelView.ADDITIONAL_ITEM_HEIGHT = 50;
			WheelView.TEXT_SIZE = 25;

			wheelView1.ADDITIONAL_ITEM_HEIGHT = 50;
			wheelView1.TEXT_SIZE = 25;

			wheelView2.ADDITIONAL_ITEM_HEIGHT = 50;
			wheelView2.TEXT_SIZE = 25;

		} else {
			WheelView.ADDITIONAL_ITEM_HEIGHT = 95;
			WheelView.TEXT_SIZE = 45;

			wheelView1.ADDITIONAL_ITEM_HEIGHT = 95;
			wheelView1.TEXT_SIZE = 45;

			wheelView2.ADDITIONAL_ITEM_HEIGHT = 95;
			wheelView2.TEXT_SIZE = 45;
		}
	}

	private void initEvent() {


	}

	private void iniData() {

		// 获取第一个Fragment的状态值
		status = getArguments().getInt("status");
		System.out.println("第一个Fragment得到的值是======" + status + "1表示从服务器初始化"
				+ " ，0表示从本地初始化");
		if (status == 0) { // 本地获得

			// A stored sex of 0, or no stored value, checks the boy button; any other number
			// checks the girl button.
			if (PreferenceUtils.getPrefInt(mActivity, "sex", 0) == 0) {
				rb_show_boy.setChecked(true);
			} else {
				rb_show_girl.setChecked(true);
			}
			// These locals shadow the fields of the same names, so the fields are not changed
			// here.
			String name = PreferenceUtils.getPrefString(mActivity, "name", "");
			String mobile = PreferenceUtils
					.getPrefString(mActivity, "mobile", "");
			// 出生年月日
			String birthday = PreferenceUtils.getPrefString(mActivity,
					"birthday", "");

			System.out.println("Fragment得到值===============" + status + "本地取值======="
					+ name + "==============" + mobile + "============="
					+ birthday);
			tv_show_name.setText(name);
			tv_appointment_number.setText(mobile);
			tv_show_birthday.setText(birthday);

			// 得到体重和身高
			String str = PreferenceUtils.getPrefString(mActivity, "userext", "");
			// userext is expected to be a JSON object with numeric "weight" and "height"; if
			// either is missing, getInt throws and both text views keep their layout text.
			if (!StringUtil.isBlank(str)) {

				try {
					JSONObject jsonObject = new JSONObject(str);
					int weight = jsonObject.getInt("weight");
					int height = jsonObject.getInt("height");
					tv_show_weight.setText(weight + "");
					tv_show_height.setText(height + "");
					System.out.println("weight的值是======" + weight
							+ "height的值是======" + height);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// With no stored userext, the fields show 60 for weight and 120 for height.
				tv_show_weight.setText("60");
				tv_show_height.setText("120");
			}


		}
	}

	/**
	 * Builds the JSON from the text currently on screen, so it picks up wheel and AlterHWActivity
	 * edits. Empty fields are left out, and all values, height and weight included, are put as
	 * strings. If neither radio button is checked, sex keeps the value from the previous call and
	 * is omitted if there was none.
	 */
	public JSONObject getBasiDate() {
		JSONObject basicJSObject = new JSONObject();

		name = tv_show_name.getText().toString().trim();

		telephone = tv_appointment_number.getText().toString().trim();

		if (rb_show_boy.isChecked()) {
			sex = "0";
		} else if (rb_show_girl.isChecked()) {
			sex = "1";
		}

		height = tv_show_height.getText().toString().trim();

		weight = tv_show_weight.getText().toString().trim();

		birthday = tv_show_birthday.getText().toString().trim();

		try {
			if (!TextUtils.isEmpty(name)) {
				basicJSObject.put("name", name);
			}

			if (!TextUtils.isEmpty(telephone)) {
				basicJSObject.put("telephone", telephone);
			}

			if (!TextUtils.isEmpty(sex)) {
				basicJSObject.put("sex", sex);
			}
			if (!TextUtils.isEmpty(birthday)) {
				basicJSObject.put("birthday", birthday);
			}

			if (!TextUtils.isEmpty(height)) {
				basicJSObject.put("height", height);
			}

			if (!TextUtils.isEmpty(weight)) {
				basicJSObject.put("weight", weight);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return basicJSObject;
	}

	@OnClick({ R.id.jalvador_address_Button_leftBar,
			R.id.jalvador_address_Button_rightBar, R.id.rl_alter_birthday,
			R.id.rl_alter_height, R.id.rl_alter_weight })
	public void click(View view) {
		switch (view.getId()) {
		// Cancel: closes the wheel panel and restores the host's first view without touching the
		// birthday text.
		case R.id.jalvador_address_Button_leftBar:
			hideWheelView();
			((AppointmentAlterInformationActivity) mActivity)
					.visibleFirstView();
			break;

		case R.id.jalvador_address_Button_rightBar:
			// wheelViewFlag is only ever set to 0 in this class, so confirm always builds a
			// year-month-day string with dashes from the three wheels. Month and day come out
			// two-digit because of the "%02d" format.
			if (wheelViewFlag == 0) {
				// 年
				String text1 = wheelView1.getTextItem(wheelView1
						.getCurrentItem());
				String text2 = wheelView2.getTextItem(wheelView2
						.getCurrentItem());
				String text3 = wheelView3.getTextItem(wheelView3
						.getCurrentItem());

				if (TimeUtil.isBeforeFromNow(text1 + "-" + text2 + "-" + text3) == true) {

					tv_show_birthday.setText(text1 + "-" + text2 + "-" + text3);
				} else {
					// On rejection the break skips the hide below, leaving the wheel open so the
					// user can pick again.
					com.selrelio.util.T.showShort(mActivity, "请选择正确的日期");
					break;
				}

			}
			hideWheelView();
			((AppointmentAlterInformationActivity) mActivity)
					.visibleFirstView();
			break;

		case R.id.rl_alter_birthday:
			// 隐藏第一个界面
			((AppointmentAlterInformationActivity) mActivity).goneFirstView();
			// Setting the flag to 0 makes the confirm button validate and copy the date.
			wheelViewFlag = 0;
			wheelView2.setVisibility(View.VISIBLE);
			wheelView3.setVisibility(View.VISIBLE);

			// 获取现在的时间 取年
		    int thisYear = Integer.valueOf(TimeUtil.getDateTimeForYear3());

			// Years run from 1915 to the current year, so a stored birthday year of 1980 selects
			// item 1980 - 1915 = 65. Integer.valueOf throws if the year taken from the birthday
			// text is not numeric.
			wheelView1.setAdapter(new NumericWheelAdapter(
					1915, thisYear));
			wheelView1.setLabel("年");
			wheelView1.setCyclic(true);

			// 获取生日的时间
			String nowBirthday = tv_show_birthday.getText().toString().trim();

			// 取年
			int hydiagdate = Integer.valueOf(TimeUtil.getDateTimeY(nowBirthday));

			// 设置年的值
            wheelView1.setCurrentItem(hydiagdate-1915);


			wheelView2.setAdapter(new NumericWheelAdapter(1,
					12, "%02d"));
			wheelView2.setLabel("月");
			wheelView2.setCyclic(true);

			wheelView3.setAdapter(new NumericWheelAdapter(1,
					31, "%02d"));
			wheelView3.setLabel("日");
			wheelView3.setCyclic(true);

			showWheelView();
			break;

		case R.id.rl_alter_height:
			// The height and weight rows both open AlterHWActivity with the same tag; only the
			// request code differs, 22 or 33.
			Intent intent = new Intent(mActivity, AlterHWActivity.class);
			intent.putExtra("tag", tag);
			startActivityForResult(intent, 22);
			break;
		case R.id.rl_alter_weight:
			Intent intents = new Intent(mActivity, AlterHWActivity.class);
			intents.putExtra("tag", tag);
			startActivityForResult(intents, 33);
			break;
		default:
			break;
		}
	}

	/**
	 * Both panel helpers set the visibility first and then attach the slide-down or slide-up
	 * animation.
	 */
	private void hideWheelView() {
		layoutWheelView.setVisibility(View.GONE);
		layoutWheelView.setAnimation(AnimationUtils.loadAnimation(mActivity,
				R.anim.jalvador_wheelview_push_down));
	}

	private void showWheelView() {
		layoutWheelView.setVisibility(View.VISIBLE);
		layoutWheelView.setAnimation(AnimationUtils.loadAnimation(mActivity,
				R.anim.jalvador_wheelview_push_up));
	}

	/**
	 * Never changed in this class, so "tag" is always sent as 0.
	 */
	private int tag = 0;

	String[] hour_arr = { "00", "01", "02", "03", "04", "05", "06", "07",
			"08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18",
			"19", "20", "21", "22", "23" };

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so a result from either request updates both height and
		// weight from the "heigth" and "weight" extras.
		if (resultCode == Activity.RESULT_OK) {
			String height = data.getStringExtra("heigth");
			String weight = data.getStringExtra("weight");
			System.out.println("__________________________返回" + height + "_____"
					+ weight);
			tv_show_height.setText(height);
			tv_show_weight.setText(weight);
		}
	}

	/**
	 * Takes effect only when status is 1. Each non-empty field overwrites its view and empty ones
	 * leave the current text; a sex of "0" checks the boy button, and any other non-empty value
	 * checks the girl button.
	 */
	public void getBasicPersonal(AppointmentPersonalInfro.BasicPersonal basicPersonal) {
		System.out.println("有没有值" + basicPersonal.toString());
		if (1 == status) {
			if (!TextUtils.isEmpty(basicPersonal.sex)) {
				if ("0".equals(basicPersonal.sex)) {
					rb_show_boy.setChecked(true);
				} else {
					rb_show_girl.setChecked(true);
				}
			}
			if (!TextUtils.isEmpty(basicPersonal.name)) {
				tv_show_name.setText(basicPersonal.name);
			}

			if (!TextUtils.isEmpty(basicPersonal.telephone )) {
				tv_appointment_number.setText(basicPersonal.telephone);
			}
			
			if (!TextUtils.isEmpty(basicPersonal.birthday)) {
				tv_show_birthday.setText(basicPersonal.birthday);
			}
			if (!TextUtils.isEmpty(basicPersonal.height)) {
				tv_show_height.setText(basicPersonal.height);
			}

			if (!TextUtils.isEmpty(basicPersonal.weight)) {
				tv_show_weight.setText(basicPersonal.weight);
			}
		}
	}
}
