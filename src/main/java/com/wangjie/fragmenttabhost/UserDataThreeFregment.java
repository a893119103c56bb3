/*
 * Third step of the same form. It picks a type code with four radio buttons and a count from a
 * horizontal ruler, and stores both in the app-wide basic info from XXApp. The type choice
 * recolours the buttons and calls check(), which enables the host UserDataActivity's next button
 * only once a type other than 4 is stored. Each time the page becomes visible, it writes its
 * current flag1 back into the shared info and re-runs check(). It also adapts to the sex recorded
 * by the earlier step, hiding radio_3 for sex 0.
 */
package com.wangjie.fragmenttabhost;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.view.ObservableHorizontalScrollView;
import com.jaldelix.bbt.R;
import com.selrelio.app.XXApp;
import com.melsanor.yixin.activity.BaseFragment;
import com.melsanor.yixin.activity.UserDataActivity;

import tools.ImageUtils;

public class UserDataThreeFregment extends BaseFragment implements View.OnClickListener, com.example.view.ObservableHorizontalScrollView.OnScrollStopListner {
	private UserDataActivity mActivity;
	private View mView;

	private ImageView iv_sex_three;
	ObservableHorizontalScrollView scrollView;
	private RadioGroup radiogroup1;

	private RadioButton radio_1, radio_2, radio_3, radio_4;
	private TextView tv_num_bs;
	// 4 = no type chosen yet
	int flag1 = 4;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fregment_userdatathree, container, false);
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
		iv_sex_three = (ImageView) mView.findViewById(R.id.iv_sex_three);
		scrollView = (ObservableHorizontalScrollView) mView.findViewById(R.id.weight_scrollview_bs);
		scrollView.setOnScrollStopListner(this);
		radiogroup1 = (RadioGroup) mView.findViewById(R.id.radiogroup1);
		tv_num_bs = (TextView) mView.findViewById(R.id.tv_num_bs);

		// The listener is registered before radio_1..radio_4 are looked up. This works because the
		// listener touches those buttons only when a check change fires, which happens after
		// initViews has returned.
		radiogroup1.setOnCheckedChangeListener(checkedChangeListener);

		radio_1 = (RadioButton) mView.findViewById(R.id.radio_1);
		radio_2 = (RadioButton) mView.findViewById(R.id.radio_2);
		radio_3 = (RadioButton) mView.findViewById(R.id.radio_3);
		radio_4 = (RadioButton) mView.findViewById(R.id.radio_4);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// On each switch to this page, flag1 is written back so the type chosen earlier in this
		// fragment's life is restored in the shared info. The next button state is then recomputed
		// for this page rather than left over from the previous one.
		if (isVisibleToUser && this.getUserVisibleHint()) {
			XXApp.getInstance().getBasicInfo().setDmtype(flag1);
			check();
			// Sex code 0 shows the boy image and hides radio_3. Every other code, including the
			// unchosen 2, shows the girl image and radio_3.
			if (XXApp.getInstance().getBasicInfo().getSex() == 0) {
				radio_3.setVisibility(View.GONE);
				iv_sex_three.setImageResource(R.drawable.boy);
			} else {
				radio_3.setVisibility(View.VISIBLE);
				iv_sex_three.setImageResource(R.drawable.girl);
			}
		}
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

	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each case paints the checked button white and the other three in the unchecked
			// colour, then records the button's index, 0 to 3, in flag1. An unknown id leaves
			// flag1 and the colours unchanged but still saves and re-checks.
			switch (checkedId) {
			case R.id.radio_1:
				radio_1.setTextColor(getResources().getColor(R.color.white));
				radio_2.setTextColor(getResources().getColor(R.color.un_checkbox_text_color));
				radio_3.setTextColor(getResources().getColor(R.color.un_checkbox_text_color));
				radio_4.setTextColor(getResources().getColor(R.color.un_checkbox_text_color));
				flag1 = 0;
				break;
			case R.id.radio_2:
				radio_2.setTextColor(getResources().getColor(R.color.white));
				radio_1.setTextColor(getResources().getColor(R.color.un_checkbox_text_color));
				radio_3.setTextColor(getResources().getColor(R.color.un_checkbox_text_color));
				radio_4.setTextColor(getResources().getColor(R.color.un_checkbox_text_color));
				flag1 = 1;
				break;
			case R.id.radio_3:
				radio_3.setTextColor(getResources().getColor(R.color.white));
				radio_1.setTextColor(getResources().getColor(R.color.un_checkbox_text_color));
				radio_2.setTextColor(getResources().getColor(R.color.un_checkbox_text_color));
				radio_4.setTextColor(getResources().getColor(R.color.un_checkbox_text_color));
				flag1 = 2;
				break;

			case R.id.radio_4:
				radio_4.setTextColor(getResources().getColor(R.color.white));
				radio_1.setTextColor(getResources().getColor(R.color.un_checkbox_text_color));
				radio_2.setTextColor(getResources().getColor(R.color.un_checkbox_text_color));
				radio_3.setTextColor(getResources().getColor(R.color.un_checkbox_text_color));
				flag1 = 3;
				break;

			default:
				break;
			}
			XXApp.getInstance().getBasicInfo().setDmtype(flag1);
			check();
		}
	};

	@SuppressLint("NewApi")
	public void check() {
		if (isRight()) {
			mActivity.btn_next.setEnabled(true);
			mActivity.btn_next.setBackgroundDrawable(getResources().getDrawable(R.drawable.userdata_next_button_bg));
			mActivity.btn_next.setTextColor(getResources().getColor(R.color.white));
		} else {
			mActivity.btn_next.setEnabled(false);
			mActivity.btn_next.setBackgroundColor(getResources().getColor(R.color.col_next_dis));
			mActivity.btn_next.setTextColor(getResources().getColor(R.color.col_next_dis_text));
		}
	}

	/**
	 * Valid once any type has been stored; 4 is the value flag1 holds before any button is
	 * checked.
	 */
	public boolean isRight() {
		boolean result = true;
		if (XXApp.getInstance().getBasicInfo().getDmtype() == 4) {
			result = false;
		}
		return result;
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		}
	};

	@Override
	public void onScrollChange(int index) {
		// Offset 0 maps to a count of 0. Otherwise the offset is converted to dp and every 7 dp
		// counts one, truncated: 70 dp gives 70 / 7 = 10. This value does not call check(), since
		// isRight() looks only at the type.
		if (index == 0) {
			tv_num_bs.setText("0");
			XXApp.getInstance().getBasicInfo().setBingshi(0);
		} else {
			int value = ImageUtils.px2dip(mActivity,index);
			float s = 7f;
			tv_num_bs.setText((int) (value / s + 0f) + "");
			XXApp.getInstance().getBasicInfo().setBingshi((int) (value / s + 0f));
		}
	}

}
