/*
 * Collects sex and birth year for a multi-step user data form and mirrors each choice into the
 * app-wide basic info object reached through XXApp. The radio group sets the sex code and the
 * horizontal ruler's scroll position sets the year. After either change, check() re-reads that
 * shared object and enables or disables the host UserDataActivity's next button. Views are looked
 * up in onActivityCreated, so the listeners and check() depend on the host being a
 * UserDataActivity whose btn_next already exists.
 */
package com.wangjie.fragmenttabhost;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvador.util.Util;

import com.example.view.ObservableHorizontalScrollView;
import com.jaldelix.bbt.R;
import com.selrelio.app.XXApp;
import com.melsanor.yixin.activity.BaseFragment;
import com.melsanor.yixin.activity.UserDataActivity;

import tools.ImageUtils;

public class UserDataOneFregment extends BaseFragment implements View.OnClickListener, com.example.view.ObservableHorizontalScrollView.OnScrollStopListner {
	private UserDataActivity mActivity;
	private View mView;

	RelativeLayout rl_one;
	private RadioGroup radiogroup_one;
	private RadioButton radio_1, radio_2;
	public TextView tv_num_birth;
	public ObservableHorizontalScrollView scrollView;
	// 2 = not chosen yet
	private int sexInt = 2;
	String realName;
	
	public EditText real_name;//昵称

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fregment_userdataone, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = (UserDataActivity) getActivity();
		mView = getView();
		initViews();

		initEvents();
	}

	private void initEvents() {

	}

	private void initViews() {
		// Writes the unchosen code into the shared info each time the views are built, so a sex
		// stored earlier does not satisfy isRight() until the user picks again.
		XXApp.getInstance().getBasicInfo().setSex(sexInt);
		
		real_name = (EditText) mView.findViewById(R.id.et_real_name);
		
		rl_one =  (RelativeLayout) mView.findViewById(R.id.rl_one);
		scrollView = (ObservableHorizontalScrollView) rl_one.findViewById(R.id.weight_scrollview_year);
		scrollView.setOnScrollStopListner(this);
		
		radiogroup_one = (RadioGroup) mView.findViewById(R.id.radiogroup_one);
		radio_1 = (RadioButton) mView.findViewById(R.id.radio_1);
		radio_2 = (RadioButton) mView.findViewById(R.id.radio_2);
		tv_num_birth = (TextView) mView.findViewById(R.id.tv_num_birth);

		radiogroup_one.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked button to the code stored in the shared info: radio_1 gives 0
				// and radio_2 gives 1. Any other id leaves sexInt as it was but still saves it and
				// re-runs check().
				switch (checkedId) {
				case R.id.radio_1:// 男
					sexInt = 0;
					break;
				case R.id.radio_2:// 女
					sexInt = 1;
					break;
				default:
					break;
				}
				XXApp.getInstance().getBasicInfo().setSex(sexInt);
				check();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("EEEEEEEEEEEE____onDestroy");
	}

	@Override
	public void onClick(View v) {
	}

	@SuppressLint("NewApi")
	public void check() {
		if (isRight()) {
			Util.print("哈哈哈---1");
			mActivity.btn_next.setEnabled(true);
			mActivity.btn_next.setBackgroundDrawable(getResources().getDrawable(R.drawable.userdata_next_button_bg));
			mActivity.btn_next.setTextColor(getResources().getColor(R.color.white));
		} else {
			Util.print("哈哈哈---2");
			mActivity.btn_next.setEnabled(false);
			mActivity.btn_next.setBackgroundColor(getResources().getColor(R.color.col_next_dis));
			mActivity.btn_next.setTextColor(getResources().getColor(R.color.col_next_dis_text));
		}
	}

	/**
	 * Reads only the shared info, not the widgets. The sex code must differ from 2 and the birth
	 * year must be non-zero. In this class the year is set only by onScrollChange, so the button
	 * stays disabled until the ruler has stopped at least once.
	 */
	public boolean isRight() {
		boolean result1 = true;
		boolean result2 = true;
		boolean result;
		
		if (XXApp.getInstance().getBasicInfo().getSex() == 2) {
			result1 = false;
		}
		if (XXApp.getInstance().getBasicInfo().getBirthday_year() == 0) {
			result2 = false;
		}
		if (result1 && result2) {
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	@Override
	public void onScrollChange(int index) {
		// Offset 0 is the left end of the ruler and maps to 1915. Otherwise the pixel offset is
		// converted to dp, and each 6 dp adds one year, truncated by the int cast: an offset of
		// 600 dp gives 600 / 6 + 1915 = 2015.
		if (index == 0) {
			tv_num_birth.setText("1915");
			XXApp.getInstance().getBasicInfo().setBirthday_year(1915);
		} else {
			int value = ImageUtils.px2dip(mActivity,index);
			float s = 6f;
			tv_num_birth.setText((int) (value / s + 1915f) + "");
			XXApp.getInstance().getBasicInfo().setBirthday_year((int) (value / s + 1915f));
		}
		check();
	}

}
