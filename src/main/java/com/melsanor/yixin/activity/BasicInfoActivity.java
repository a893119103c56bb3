/*
 * Collects a new user's basic profile (name, nickname, sex, birthday, height, weight and region)
 * and hands it on to DetailInfoActivity. The name and nickname are checked for weighted length
 * when focus leaves them, and again in isRight. The other values come from one shared panel of
 * three wheels: onClick sets the panel up for the tapped field and records which field in
 * wheelViewFlag, so the confirm button knows which text_* value to fill. The next button builds a
 * UserBasicInfo from these fields and stores it on the application object before starting the next
 * screen. A "stop" broadcast finishes this screen, and the static mBActivity is set in onCreate
 * and cleared in onDestroy.
 */
package com.melsanor.yixin.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.StringUtil;
import cn.jalvador.util.TimeUtil;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.PreferenceUtils;
import com.melsanor.yixin.model.UserBasicInfo;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.NumericWheelAdapter;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * Acts as the single click listener for the four picker rows, the next button and the wheel
 * panel's cancel and confirm buttons, dispatching on view id.
 */
public class BasicInfoActivity extends SwipeBackActivity implements
		View.OnClickListener {

	private Button jalvador_address_Button_leftBar, btn_queren;
	private EditText et_name, et_nickname;
	private RadioGroup radiogroup;
	private RadioButton radio_man, radio_woman;
	private Button jalvador_address_Button_rightBar;
	private LinearLayout layoutWheelView;
	private WheelView wheelView1, wheelView2, wheelView3;
	/**
	 * The reg_* views show picked values and turn red when still missing; tv_error_sex is visible
	 * only while no sex has been chosen.
	 */
	private TextView reg_area, reg_brith, reg_height, reg_weight, tv_error_sex;// 地区，生日
	/**
	 * flag comes from the launching intent, and 1 sends back navigation to LoginActivity.
	 * wheelViewFlag says which field the wheel panel edits: 1 height, 2 birthday, 3 weight, 4
	 * area.
	 */
	int flag, wheelViewFlag;
	// 请求信息
	String text_brith = "", text_height = "", text_weight = "",
			text_area = "";
	private TitleView mTitle;

	/**
	 * Set in onCreate; onDestroy clears it only while it still refers to this instance, so a newer
	 * instance's reference survives when an older one is destroyed.
	 */
	public static Activity mBActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basicinfo);
		XXApp.getInstance().addActivity(this);
		MobclickAgent.updateOnlineConfig(this);

		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("基本信息");

		mBActivity = this;
		// When the extra is absent this defaults to 0, which gives normal back behaviour.
		flag = getIntent().getIntExtra("flag", 0);
		et_name = (EditText) findViewById(R.id.et_name);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		radiogroup.setOnCheckedChangeListener(checkedChangeListener);
		radio_man = (RadioButton) findViewById(R.id.radio_man);
		radio_woman = (RadioButton) findViewById(R.id.radio_woman);
		radiogroup.setOnCheckedChangeListener(checkedChangeListener);

		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				// The keyboard is hidden first, then the superclass back handling runs directly.
				// This skips this class's onBackPressed override and the preference clearing
				// inside it.
				if (flag == 1) {
					Intent intent = new Intent(BasicInfoActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					KeyboardUtil.hideSoftInput(BasicInfoActivity.this);
					
					BasicInfoActivity.super.onBackPressed();
				}
			}
		});

		// 地区,生日
		layoutWheelView = (LinearLayout) findViewById(R.id.jalvador_addaddress_Layout_wheelView);
		wheelView1 = (WheelView) findViewById(R.id.year);
		wheelView2 = (WheelView) findViewById(R.id.month);
		wheelView3 = (WheelView) findViewById(R.id.day);
		// Each wheel shows three rows at a time.
		wheelView1.setVisibleItems(3);
		wheelView2.setVisibleItems(3);
		wheelView3.setVisibleItems(3);

		// ADDITIONAL_ITEM_HEIGHT and TEXT_SIZE are static on WheelView, so the values picked here
		// by device width (below 800 or not) affect every wheel in the process.
		if (com.selrelio.util.T.getDeviceWidth(this) < 800) {
			WheelView.ADDITIONAL_ITEM_HEIGHT = 50;
			WheelView.TEXT_SIZE = 25;
			WheelView.ADDITIONAL_ITEM_HEIGHT = 50;
			WheelView.TEXT_SIZE = 25;
			WheelView.ADDITIONAL_ITEM_HEIGHT = 50;
			WheelView.TEXT_SIZE = 25;
		} else {
			WheelView.ADDITIONAL_ITEM_HEIGHT = 95;
			WheelView.TEXT_SIZE = 4;
			WheelView.ADDITIONAL_ITEM_HEIGHT = 95;
			WheelView.TEXT_SIZE = 45;
			WheelView.ADDITIONAL_ITEM_HEIGHT = 95;
			WheelView.TEXT_SIZE = 45;
		}
		jalvador_address_Button_leftBar = (Button) findViewById(R.id.jalvador_address_Button_leftBar);
		jalvador_address_Button_rightBar = (Button) findViewById(R.id.jalvador_address_Button_rightBar);
		btn_queren = (Button) findViewById(R.id.btn_queren);
		reg_height = (TextView) findViewById(R.id.reg_height);
		reg_brith = (TextView) findViewById(R.id.reg_brith);
		reg_weight = (TextView) findViewById(R.id.reg_weight);
		reg_area = (TextView) findViewById(R.id.reg_area);
		tv_error_sex = (TextView) findViewById(R.id.tv_error_sex);

		reg_height.setOnClickListener(this);
		reg_brith.setOnClickListener(this);
		reg_weight.setOnClickListener(this);
		reg_area.setOnClickListener(this);
		btn_queren.setOnClickListener(this);
		jalvador_address_Button_leftBar.setOnClickListener(this);
		jalvador_address_Button_rightBar.setOnClickListener(this);

		// Any "stop" broadcast received while this screen exists finishes it; the receiver is
		// unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("stop");
		registerReceiver(stopReceiver, filter);

		et_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs when focus leaves the name field. The limit is 12 weighted units, so at
				// most 6 Chinese characters or 12 other characters.
				if (hasFocus == false) {
					boolean fl = isRightNameOrNick(12, et_name.getText()
							.toString());
					if (fl == false) {
						et_name.setError("请填写正确姓名!");
					}
				}

			}
		});
		
		et_nickname.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				// The nickname limit is 16 weighted units, so at most 8 Chinese characters.
				if (hasFocus == false) {
					boolean fl = isRightNameOrNick(16, et_nickname.getText()
							.toString());
					if (fl == false) {
						et_nickname.setError("昵称长度过长!");
					}
				}
				
			}
		});
	}

	
	/**
	 * Holds 2 until an option is picked, and isRight rejects that value; the listener below sets 0
	 * for man and 1 for woman.
	 */
	private int sexInt = 2;
	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Any selection hides the sex error. The chosen button gets white text and the other
			// gets the normal checkbox colour.
			tv_error_sex.setVisibility(View.GONE);
			switch (checkedId) {
			case R.id.radio_man:
				radio_man.setTextColor(getResources().getColor(R.color.white));
				radio_woman.setTextColor(getResources().getColor(
						R.color.checkbox_text_color));
				sexInt = 0;
				break;
			case R.id.radio_woman:

				radio_man.setTextColor(getResources().getColor(
						R.color.checkbox_text_color));
				radio_woman
						.setTextColor(getResources().getColor(R.color.white));
				sexInt = 1;
				break;
			}
		}
	};

	/**
	 * Both helpers switch visibility and attach the matching slide animation to the panel.
	 */
	private void hideWheelView() {
		layoutWheelView.setVisibility(View.GONE);
		layoutWheelView.setAnimation(AnimationUtils.loadAnimation(this,
				R.anim.jalvador_wheelview_push_down));
	}

	private void showWheelView() {
		layoutWheelView.setVisibility(View.VISIBLE);
		layoutWheelView.setAnimation(AnimationUtils.loadAnimation(this,
				R.anim.jalvador_wheelview_push_up));
	}

	String[] provinceArray = new String[8];

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_queren: // next

			// The UserBasicInfo is built only when every check in isRight passes. It travels to
			// DetailInfoActivity through the application singleton, not the intent, and this
			// screen stays on the back stack.
			if (isRight()) {
				UserBasicInfo basicInfo = new UserBasicInfo();
				basicInfo.setName(et_name.getText().toString());
				basicInfo.setNickname(et_nickname.getText().toString());
				basicInfo.setSex(sexInt);
				basicInfo.setBirthday(text_brith);
				basicInfo.setHeight(text_height);
				basicInfo.setWeight(text_weight);
				basicInfo.setAddress(text_area);
				
				XXApp.getInstance().setBasicInfo(basicInfo);
				Intent intent = new Intent(this, DetailInfoActivity.class);
				startActivity(intent);
				}
			break;
		case R.id.jalvador_address_Button_leftBar:// 隐藏地址条取消
			hideWheelView();
			break;
		case R.id.jalvador_address_Button_rightBar:// 确认
			// The first wheel's current label is read for every field; its meaning depends on
			// wheelViewFlag. For example, the height wheel on 175 gives text_height "175" and
			// shows "175cm".
			String text1 = wheelView1.getTextItem(wheelView1.getCurrentItem());
			if (wheelViewFlag == 1) {
				reg_height.setText(text1 + "cm");
				text_height = text1;
				reg_height.setTextColor(getResources().getColor(
						R.color.click_wheelview));
			} else if (wheelViewFlag == 2) {
				String text2 = wheelView2.getTextItem(wheelView2
						.getCurrentItem());
				String text3 = wheelView3.getTextItem(wheelView3
						.getCurrentItem());
				// The birthday is assembled as year-month-day, e.g. 1970-03-09, with month and day
				// zero-padded by the %02d adapters. If TimeUtil's check fails, the break leaves
				// the panel open and nothing is stored, so the user can adjust the wheels.
				boolean rightTime = TimeUtil.isBeforeFromNow(text1 + "-" + text2 + "-" + text3);
				if(!rightTime){
					com.selrelio.util.T.showShort(this, "请选择正确的日期");
					break;
				}
				reg_brith.setText(text1 + "-" + text2 + "-" + text3);
				text_brith = text1 + "-" + text2 + "-" + text3;
				reg_brith.setTextColor(getResources().getColor(
						R.color.click_wheelview));
			} else if (wheelViewFlag == 3) {
				reg_weight.setText(text1 + "kg");
				text_weight = text1;
				reg_weight.setTextColor(getResources().getColor(
						R.color.click_wheelview));
			} else if (wheelViewFlag == 4) {
				String text2 = wheelView2.getTextItem(wheelView2
						.getCurrentItem());
				// The area is stored as the country label and city label joined by a comma.
				reg_area.setText(text1 + "," + text2);
				text_area = text1 + "," + text2;
				reg_area.setTextColor(getResources().getColor(
						R.color.click_wheelview));
			}
			// Reached after every accepted confirm, including when wheelViewFlag matches no
			// branch.
			hideWheelView();
			break;
		case R.id.reg_brith: // 选择生日
			KeyboardUtil.hideSoftInput(BasicInfoActivity.this);
			
			wheelViewFlag = 2;
			wheelView2.setVisibility(View.VISIBLE);
			wheelView3.setVisibility(View.VISIBLE);
			// The years run from 1940 to the current year, so item 30 starts the wheel at 1970.
			int thisYear = Integer.valueOf(TimeUtil.getDateTimeForYear3());
			wheelView1.setAdapter(new NumericWheelAdapter(1940, thisYear));
			wheelView1.setLabel("年");
			wheelView1.setCyclic(true);
			wheelView1.setCurrentItem(30, false);
			wheelView2.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
			wheelView2.setLabel("月");
			wheelView2.setCyclic(true);
			wheelView3.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
			wheelView3.setLabel("日");
			wheelView3.setCyclic(true);
			showWheelView();
			break;
		case R.id.reg_height: // 选择身高
			KeyboardUtil.hideSoftInput(BasicInfoActivity.this);
			wheelViewFlag = 1;
			wheelView2.setVisibility(View.GONE);
			wheelView3.setVisibility(View.GONE);
			// Height offers 150 to 200 cm. The second and third wheels are hidden because only one
			// value is needed, and the same holds for weight below.
			wheelView1.setAdapter(new NumericWheelAdapter(150, 200));
			wheelView1.setLabel("cm");
			wheelView1.setCyclic(true);
			showWheelView();
			break;
		case R.id.reg_weight: // 选择体重
			KeyboardUtil.hideSoftInput(BasicInfoActivity.this);
			wheelViewFlag = 3;
			wheelView2.setVisibility(View.GONE);
			wheelView3.setVisibility(View.GONE);
			// Weight offers 40 to 200 kg.
			wheelView1.setAdapter(new NumericWheelAdapter(40, 200));
			wheelView1.setLabel("kg");
			wheelView1.setCyclic(true);
			showWheelView();
			break;
		case R.id.reg_area:// 选择地区
			KeyboardUtil.hideSoftInput(BasicInfoActivity.this);
			// The area wheels are not cyclic. The first lists XXApp.countries, and the second
			// lists the cities for the country at the same index in XXApp.cities.
			wheelView1.setCurrentItem(0);
			wheelView1.setCyclic(false);
			wheelView2.setCyclic(false);
			wheelViewFlag = 4;

			wheelView2.setVisibility(View.VISIBLE);
			wheelView3.setVisibility(View.GONE);
			System.out.println("---搞--" + wheelView1.getWidth() + "---"
					+ wheelView2.getWidth());
			wheelView1.setLabel("");
			wheelView2.setLabel("");
			wheelView1.setAdapter(new ArrayWheelAdapter<String>(
					XXApp.countries));
			wheelView2.setAdapter(new ArrayWheelAdapter<String>(
					XXApp.cities[wheelView1.getCurrentItem()]));
			// When the country changes, the city wheel reloads that country's list and centres on
			// it: nine cities selects index 4. The wheelViewFlag check stops this from running
			// once wheelView1 is reused for the other fields.
			wheelView1.addChangingListener(new OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue,
						int newValue) {

					if (wheelViewFlag == 4) {
						wheelView2.setAdapter(new ArrayWheelAdapter<String>(
								XXApp.cities[newValue]));
						wheelView2.setCurrentItem(XXApp.cities[newValue].length / 2);
						System.out.println("addChangingListener-----------");
					}

				}
			});
			showWheelView();
			break;
		}
	}

	public BroadcastReceiver stopReceiver = new stopReceiver();

	/**
	 * Runs every check without stopping at the first failure, so all invalid fields are marked at
	 * once; returns true only if none failed. The picker values stay empty until confirmed, so any
	 * unpicked field turns red here.
	 */
	public boolean isRight() {
		boolean flag = true;
		if (StringUtil.isBlank(et_name.getText().toString())) {
			// Clearing the text is what makes the red hint visible; the cursor then goes to the
			// end of the now-empty field.
			et_name.setText(null);
			et_name.setHintTextColor(getResources().getColor(R.color.red));
			et_name.setHint("姓名不能为空");
			et_name.setSelection(et_name.getText().toString().length());
			flag = false;
		}
		if (StringUtil.isBlank(et_nickname.getText().toString())) {
			et_nickname.setText(null);
			et_nickname.setHintTextColor(getResources().getColor(R.color.red));
			et_nickname.setHint("昵称不能为空");
			et_nickname.setSelection(et_nickname.getText().toString().length());
			flag = false;
		}
		
		// A name that is too long is cleared and given a different hint. A blank name passes this
		// check because its weighted length is 0, so only the blank check above catches it.
		if (isRightNameOrNick(12, et_name.getText().toString()) == false) {
			et_name.setText(null);
			et_name.setHintTextColor(getResources().getColor(R.color.red));
			et_name.setHint("请填写正确姓名");
			et_name.setSelection(et_name.getText().toString().length());
			flag = false;
		}
		
		if (isRightNameOrNick(16, et_nickname.getText().toString()) == false) {
			et_nickname.setText(null);
			et_nickname.setHintTextColor(getResources().getColor(R.color.red));
			et_nickname.setHint("昵称长度过长");
			et_nickname.setSelection(et_nickname.getText().toString().length());
			flag = false;
		}
		
		if (sexInt == 2) {
			tv_error_sex.setVisibility(View.VISIBLE);
			flag = false;
		} else {
			tv_error_sex.setVisibility(View.GONE);
		}
		if (StringUtil.isBlank(text_brith)) {
			reg_brith.setTextColor(getResources().getColor(R.color.red));
			flag = false;
		}
		if (StringUtil.isBlank(text_height)) {
			reg_height.setTextColor(getResources().getColor(R.color.red));
			flag = false;
		}
		if (StringUtil.isBlank(text_weight)) {
			reg_weight.setTextColor(getResources().getColor(R.color.red));
			flag = false;
		}
		if (StringUtil.isBlank(text_area)) {
			reg_area.setTextColor(getResources().getColor(R.color.red));
			flag = false;
		}
		return flag;
	}

	/**
	 * Finishes the enclosing activity only for the "stop" action it was registered for.
	 */
	private class stopReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if ("stop".equals(intent.getAction())) {
				BasicInfoActivity.this.finish();
			}

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page tracking happens only when isFlag is true; onPause ends the page under
		// the same class-name key.
		if (isFlag) {
			MobclickAgent.onEvent(this, "basicInfo");
			MobclickAgent.onPageStart(this.getClass().getName());
			MobclickAgent.onResume(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isFlag) {
			MobclickAgent.onPageEnd(this.getClass().getName());
			MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy to match the registration made in onCreate.
		unregisterReceiver(stopReceiver);
		if (mBActivity == this) {
			mBActivity = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (flag == 1) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			super.onBackPressed();
		}
		// Default shared preferences are cleared after either branch, including when returning to
		// the login screen.
		PreferenceUtils.clearPreference(this, PreferenceManager.getDefaultSharedPreferences(this));
	}

	// 中文字符按两个长度计算
	public boolean isRightNameOrNick(int maxLength, String str) {
		// Each character that StringUtil.isChinese accepts counts as 2, and any other counts as 1;
		// the string is valid when the total is at most maxLength. For example, two Chinese
		// characters plus "ab" gives 2+2+1+1 = 6, which passes for 12. An empty string totals 0
		// and always passes.
		boolean flag = false;
		char[] strChar = str.toCharArray();
		int strlength = 0;
		for (char c : strChar) {
			if (StringUtil.isChinese(c)) {
				strlength = strlength + 2;
			} else {
				strlength = strlength + 1;
			}
		}
		if (strlength <= maxLength) {
			flag = true;
		}
		return flag;

	}
}
