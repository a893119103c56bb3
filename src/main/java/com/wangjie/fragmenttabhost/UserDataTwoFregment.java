/*
 * Second step of the form: height and weight are chosen on a vertical and a horizontal ruler and
 * written as strings into the app-wide basic info from XXApp. initViews seeds 170 and 60 as
 * defaults. Each time the page becomes visible, it shows the sex image from the earlier step and
 * scrolls both rulers to positions matching those defaults. Each ruler's stop listener turns its
 * scroll offset into a value and overwrites the shared field.
 */
package com.wangjie.fragmenttabhost;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvador.util.Util;

import com.example.view.ObservableHorizontalScrollView;
import com.example.view.ObservableScrollView;
import com.jaldelix.bbt.R;
import com.selrelio.app.XXApp;
import com.melsanor.yixin.activity.BaseFragment;

import tools.ImageUtils;

public class UserDataTwoFregment extends BaseFragment implements View.OnClickListener {
	private Activity mActivity;
	private View mView;

	ObservableScrollView scrollView_ver;
	ObservableHorizontalScrollView scrollView_hor;
	private TextView tv_num_height;
	private TextView tv_num_weight_two;
	private ImageView iv_sex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fregment_userdatatwo, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		mView = getView();
		initViews();

		initEvents();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && this.getUserVisibleHint()) {
			Util.print("性别-二-" + XXApp.getInstance().getBasicInfo().getSex());
			if (XXApp.getInstance().getBasicInfo().getSex() == 0) {
				iv_sex.setImageResource(R.drawable.boy);
			} else {
				iv_sex.setImageResource(R.drawable.girl);
			}

			// Places the rulers at 6 × 65 dp = 390 dp and 7 × 35 dp = 245 dp. By the listeners'
			// formulas these read 235 − 390 / 6 = 170 and 245 / 7 + 25 = 60, the same numbers
			// initViews seeds.
			int value_v = ImageUtils.dip2px(mActivity, 65);
			int value_h = ImageUtils.dip2px(mActivity, 35);
			scrollView_ver.smoothScrollTo(0, value_v*6);
			scrollView_ver.startScrollerTask();
			scrollView_hor.smoothScrollTo(value_h*7, 0);
			scrollView_hor.startScrollerTask();
		}
	}

	private void initEvents() {

		scrollView_ver.setOnScrollStopListner(new com.example.view.ObservableScrollView.OnScrollStopListner() {

			@Override
			public void onScrollChange(int index) {
				// The vertical ruler counts down from 235 at offset 0, losing one per 6 dp and
				// truncating: 120 dp gives 235 − 20 = 215.
				if (index == 0) {
					tv_num_height.setText("235");
					XXApp.getInstance().getBasicInfo().setHeight("235");
				} else {
					int value = ImageUtils.px2dip(mActivity, index);
					float s = 6f;
					tv_num_height.setText((int) (235f - value / s) + "");
					XXApp.getInstance().getBasicInfo().setHeight((int) (235f - value / s) + "");
				}
			}
		});

		scrollView_hor.setOnScrollStopListner(new com.example.view.ObservableHorizontalScrollView.OnScrollStopListner() {

			@Override
			public void onScrollChange(int index) {
				// The horizontal ruler starts at 25 at offset 0 and gains one per 7 dp: 70 dp
				// gives 10 + 25 = 35.
				if (index == 0) {
					tv_num_weight_two.setText("25");
					XXApp.getInstance().getBasicInfo().setWeight("25");
				} else {
					int value = ImageUtils.px2dip(mActivity, index);
					float s = 7f;
					tv_num_weight_two.setText((int) (value / s + 25f) + "");
					XXApp.getInstance().getBasicInfo().setWeight((int) (value / s + 25f) + "");
				}
			}
		});

	}

	private void initViews() {
		iv_sex = (ImageView) mView.findViewById(R.id.iv_sex);

		scrollView_ver = (ObservableScrollView) mView.findViewById(R.id.height_scrollview);
		scrollView_hor = (ObservableHorizontalScrollView) mView.findViewById(R.id.weight_scrollview);
		tv_num_weight_two = (TextView) mView.findViewById(R.id.tv_num_weight_two);
		tv_num_height = (TextView) mView.findViewById(R.id.tv_num_height);

		// Defaults go into both the labels and the shared info, so height and weight are stored
		// even if the user never moves either ruler.
		tv_num_height.setText("170");
		XXApp.getInstance().getBasicInfo().setHeight("170");
		tv_num_weight_two.setText("60");
		XXApp.getInstance().getBasicInfo().setWeight("60");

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

}
