/*
 * Edits one of four profile values, chosen by the "flags" extra: a year shown on a horizontal
 * scale, a diabetes duration on another scale, the diabetes type, or sex. initView shows only that
 * value's widgets, seeds them from the Intent and attaches listeners that keep fields in step with
 * the controls. For the two scales, onWindowFocusChanged scrolls to the starting value once after
 * layout, and the scroll-stop listener turns the pixel offset back into a number. Clicking
 * btn_next sets a result code from 500 to 503, depending on the value, and closes the screen; the
 * title-bar back button closes without a result.
 */
package com.melsanor.yixin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.example.view.ObservableHorizontalScrollView;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.PreferenceUtils;

import tools.ImageUtils;

/**
 * 修改年龄,性别,类型,糖龄的界面
 *
 */
public class AlterMultipleActivity extends SwipeBackActivity implements
		TitleView.OnLeftButtonClickListener {
	@ViewInject(R.id.title)
	TitleView title;
	/**
	 * 修改年龄和糖龄
	 */
	@ViewInject(R.id.tv_num_bs)
	TextView tv_num_bs;
	@ViewInject(R.id.tv_num_birth)
	TextView tv_num_birth;
	@ViewInject(R.id.iv_show_sex)
	ImageView iv_show_sex;
	@ViewInject(R.id.ll_alter_age)
	LinearLayout ll_alter_age;
	@ViewInject(R.id.ll_alter_history)
	LinearLayout ll_alter_history;
	/**
	 * Starting value converted from dip to pixels; onWindowFocusChanged multiplies it by 6 or 7 to
	 * get the scroll offset.
	 */
	int value_h;
	@ViewInject(R.id.rl_one)
	RelativeLayout rl_one;
	public ObservableHorizontalScrollView scrollView;
	/**
	 * 修改性别和类型
	 */
	@ViewInject(R.id.rg_alter_sex)
	RadioGroup rg_alter_sex;
	@ViewInject(R.id.rg_alter_type)
	RadioGroup rg_alter_type;
	@ViewInject(R.id.radio_man)
	RadioButton radio_man;
	@ViewInject(R.id.radio_woman)
	RadioButton radio_woman;
	@ViewInject(R.id.radio_1)
	RadioButton radio_1;
	@ViewInject(R.id.radio_2)
	RadioButton radio_2;
	@ViewInject(R.id.radio_3)
	RadioButton radio_3;
	@ViewInject(R.id.radio_4)
	RadioButton radio_4;
	/**
	 * 点击了哪里就把值传过去
	 */
	String flag;
	/**
	 * 因为只有首次创建时，要把传过来的值直接显示
	 */
	boolean isFirstCreate;
	/**
	 * Sex chosen on the sex screen, 0 for radio_man and 1 for radio_woman, sent back with code
	 * 501.
	 */
	private int sexInt;
	/**
	 * Diabetes type 0 to 3, matching radio_1 to radio_4, updated by changeListener and sent back
	 * with code 502.
	 */
	private int dm_type;
	private boolean initialScrollDone;
	/**
	 * Values from the Intent, shown verbatim on the first non-zero scroll stop instead of a value
	 * recomputed from pixels.
	 */
	String age;
	String tl;
	int sex;
	@ViewInject(R.id.ll_view_empty2)
	LinearLayout ll_view_empty2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alter_multiple);
		/** 使用注解必须调用的方法 */
		ViewUtils.inject(this);
		XXApp.getInstance().addActivity(this);
		initView();
		initEvent();
		initDate();
	}

	private void initDate() {

	}

	private void initEvent() {

	}

	private void initView() {
		title.setLeftButton("", this);
		isFirstCreate = true;
		// Registered before the type radios are checked below, so the initial setChecked already
		// passes through changeListener and writes back the same dm_type.
		rg_alter_type.setOnCheckedChangeListener(changeListener);
		flag = getIntent().getStringExtra("flags");
		if (flag.equals("年龄")) {
			title.setTitle("修改年龄");
			age = getIntent().getStringExtra("age");
			Util.print("age----猴子-----" + age);
			// Offset in dip equals years after 1915. For example, "1980" gives 65 dip, or 130 px
			// at density 2, so the scroll goes to 780 px; reading it back, 390 dip / 6 = 65 gives
			// 1980.
			value_h = ImageUtils.dip2px(mActivity,
					Integer.valueOf(age).intValue() - 1915);
			iv_show_sex.setVisibility(View.VISIBLE);
			ll_alter_age.setVisibility(View.VISIBLE);
			rg_alter_sex.setVisibility(View.GONE);
			rg_alter_type.setVisibility(View.GONE);
			ll_alter_history.setVisibility(View.GONE);
			if (PreferenceUtils.getPrefInt(this, "sex", 0) == 0) {
				iv_show_sex.setImageResource(R.drawable.boy);
			} else {
				iv_show_sex.setImageResource(R.drawable.girl);
			}
			scrollView = (ObservableHorizontalScrollView) rl_one
					.findViewById(R.id.weight_scrollview_year);
			scrollView.setOnScrollStopListner(new ObservableHorizontalScrollView.OnScrollStopListner() {
				@Override
				public void onScrollChange(int index) {
					// Offset 0 is the left end of the scale; it shows 1915 and leaves
					// isFirstCreate untouched.
					if (index == 0) {
						tv_num_birth.setText("1915");
					} else {
						int value = ImageUtils.px2dip(mActivity, index);
						Util.print("index---" + index + "---value---" + value);
						float s = 6.0f;
						Util.print("value / s---" + (value / s));
						// The first non-zero stop shows the passed value as is, rather than one
						// recomputed through the px/dip round trip. Later stops compute the year,
						// truncated by the int cast.
						if(isFirstCreate){
							tv_num_birth.setText(age);
						}else{
							tv_num_birth.setText((int) (1915.0f
									+ (value / s)) + "");
						}
						isFirstCreate = false;
					}
				}
			});
		} else if (flag.equals("糖龄")) {
			title.setTitle("修改糖龄");
			tl = getIntent().getStringExtra("tl");
			// Duration uses 7 dip per year starting from zero: "10" gives 10 dip, is scrolled to
			// 70 dip, and reads back as 70 / 7 = 10.
			value_h = ImageUtils.dip2px(mActivity, Integer.valueOf(tl)
					.intValue());
			iv_show_sex.setVisibility(View.VISIBLE);
			ll_alter_history.setVisibility(View.VISIBLE);
			ll_alter_age.setVisibility(View.GONE);
			rg_alter_sex.setVisibility(View.GONE);
			rg_alter_type.setVisibility(View.GONE);
			if (PreferenceUtils.getPrefInt(this, "sex", 0) == 0) {
				iv_show_sex.setImageResource(R.drawable.boy);
			} else {
				iv_show_sex.setImageResource(R.drawable.girl);
			}
			scrollView = (ObservableHorizontalScrollView) findViewById(R.id.weight_scrollview_bs);
			scrollView.setOnScrollStopListner(new ObservableHorizontalScrollView.OnScrollStopListner() {
				@Override
				public void onScrollChange(int index) {
					if (index == 0) {
						tv_num_bs.setText("0");
					} else {
						int value = ImageUtils.px2dip(mActivity, index);
						float s = 7f;
						tv_num_bs.setText((int) ((value / s) + 0.0f)+ "");
						if(isFirstCreate){
							tv_num_bs.setText(tl);
						}else{
							tv_num_bs.setText((int) ((value / s) + 0.0f)+"");
						}
						isFirstCreate = false;
					}
				}
			});
		} else if (flag.equals("类型")) {
			title.setTitle("修改糖尿病类型");
			// Used here only to pick the picture and to hide radio_3 when it is 0.
			int sexint = getIntent().getIntExtra("sexint", 0);
			dm_type = getIntent().getIntExtra("dm_type", 0);
			if (dm_type == 0) {
				radio_1.setChecked(true);
			}
			if (dm_type == 1) {
				radio_2.setChecked(true);
			}
			if (dm_type == 2) {
				radio_3.setChecked(true);
			}
			if (dm_type == 3) {
				radio_4.setChecked(true);
			}
			iv_show_sex.setVisibility(View.VISIBLE);
			rg_alter_type.setVisibility(View.VISIBLE);
			ll_alter_history.setVisibility(View.GONE);
			ll_alter_age.setVisibility(View.GONE);
			rg_alter_sex.setVisibility(View.GONE);
			if (sexint == 0) { // 如果是男的
				radio_3.setVisibility(View.GONE);
				iv_show_sex.setImageResource(R.drawable.boy);
			} else {
				radio_3.setVisibility(View.VISIBLE);
				iv_show_sex.setImageResource(R.drawable.girl);
			}
		} else if (flag.equals("性别")) {
			title.setTitle("修改性别");
			sex = getIntent().getIntExtra("sex", 0);
			// Maps every non-zero sex to 1, so the returned value stays 0 or 1.
			sexInt = sex == 0 ? 0 : 1;
			Util.print("sex---考核和---"+sex);
			if (sex == 0) {
				radio_man.setChecked(true);
			} else {
				radio_woman.setChecked(true);
			}
			rg_alter_sex.setVisibility(View.VISIBLE);
			iv_show_sex.setVisibility(View.GONE);
			rg_alter_type.setVisibility(View.GONE);
			ll_alter_history.setVisibility(View.GONE);
			ll_alter_age.setVisibility(View.GONE);
			// Attached after the initial setChecked, so the starting choice comes from the
			// assignment above, not from this listener.
			rg_alter_sex
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							switch (checkedId) {
							case R.id.radio_man:
								sexInt = 0;
								break;

							case R.id.radio_woman:
								sexInt = 1;
								break;
							}
						}
					});
		}
	}

	/**
	 * Ids outside the four type radios leave dm_type unchanged.
	 */
	RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.radio_1:
				dm_type = 0;
				break;

			case R.id.radio_2:
				dm_type = 1;
				break;
			case R.id.radio_3:
				dm_type = 2;
				break;

			case R.id.radio_4:
				dm_type = 3;
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 点击事件方法
	 */
	@OnClick({ R.id.btn_next })
	public void click(View view) {
		switch (view.getId()) {
		case R.id.btn_next:
			// Each branch sets a result only for its own screen: 500 carries the year label text,
			// 501 sexInt, 502 dm_type and 503 the duration label text. The extras are read from
			// what is displayed or selected, not recomputed.
			if (flag.equals("年龄")) {
				Intent intAge = new Intent();
				intAge.putExtra("age", tv_num_birth.getText().toString()); // 传回年龄
				setResult(500, intAge);
			}
			if (flag.equals("性别")&&!"".equals(sexInt)) {
					Intent intAge = new Intent();
					intAge.putExtra("sex", sexInt); // 传回性别
					setResult(501, intAge);
			}
			if (flag.equals("类型")) {
				Intent intAge = new Intent();
				intAge.putExtra("dm_type", dm_type); // 传回类型
				setResult(502, intAge);
			}
			if (flag.equals("糖龄")) {
				Intent intAge = new Intent();
				intAge.putExtra("tl", tv_num_bs.getText().toString()); // 传回糖龄
				setResult(503, intAge);
			}
			KeyboardUtil.hideSoftInput(AlterMultipleActivity.this);
			onBackPressed();
			break;

		default:
			break;
		}
	}

	/**
	 * 点击标题栏返回功能 设置返回键
	 */
	@Override
	public void onClick(View button) {
		// Closes without setResult, so the caller gets the default cancelled result and no value
		// changes.
		KeyboardUtil.hideSoftInput(AlterMultipleActivity.this);
		onBackPressed();

	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// This runs each time the window gains focus, after layout, and scrolls to the
		// starting value only the first time. The multipliers 6 and 7 match the dip-per-year factors used
		// when reading the scale.
		if (hasFocus && !initialScrollDone) {
			initialScrollDone = true;
                   if(flag.equals("年龄")){
                	   // scrollView is assigned only for these two screens, so the flag checks
                	   // keep the type and sex screens from using it.
                	   scrollView.smoothScrollTo((int)(value_h*6), 0);
						scrollView.startScrollerTask();
                   }
                   if(flag.equals("糖龄")){
                	   scrollView.smoothScrollTo((int)(value_h*7), 0);
                	   scrollView.startScrollerTask();
                   }

		}
		super.onWindowFocusChanged(hasFocus);
	}
}
