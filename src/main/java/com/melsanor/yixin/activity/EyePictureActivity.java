/*
 * Shows an event page whose introduction image and three ripple buttons each open another screen,
 * some of them with different int "flag" extras. onCreate runs initViews before initEvents and
 * initData because both read the views that initViews looks up. get2 and send2 send GET and POST
 * requests through NetUtil to one shared callback, which dismisses the dialog and prints the
 * response or error.
 */
package com.melsanor.yixin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.AnimationHelp;
import com.selrelio.util.NetUtil;

import me.maxwin.view.RippleView;

import org.json.JSONObject;

public class EyePictureActivity extends SwipeBackActivity implements TitleView.OnLeftButtonClickListener,
		TitleView.OnRightButtonClickListener, View.OnClickListener, RippleView.OnRippleViewClickListener {

	private TitleView mTitle;
	public Activity mActivity;
	private View mView;
	private ImageView iv_picture_introduce;
	RippleView rv_appointment_scene;
	RippleView rv_appointment_check;
	RippleView rv_appointment_history;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eyepicture);
		XXApp.getInstance().addActivity(this);
		initViews();
		initEvents();
		initData();
		service();

	}

	private void initEvents() {
		// The left button and the plain clicks share the onClick below, which tells them apart by
		// view id.
		mTitle.setLeftButton("", this);
		iv_picture_introduce.setOnClickListener(this);
		rv_appointment_check.setOnRippleViewClickListener(this);
		rv_appointment_scene.setOnRippleViewClickListener(this);
		rv_appointment_history.setOnRippleViewClickListener(this);
	}

	private void initData() {
		mTitle.setTitle("眼底拍照活动");
	}

	private void initViews() {
		mActivity = this;
		mTitle = (TitleView) findViewById(R.id.title);
		iv_picture_introduce = (ImageView) findViewById(R.id.iv_picture_introduce);
		// The created object is not stored, so anything it does to the image has to happen through
		// its constructor.
		new AnimationHelp(iv_picture_introduce, mActivity);
		rv_appointment_check = (RippleView) findViewById(R.id.rv_appointment_check);
		rv_appointment_scene = (RippleView) findViewById(R.id.rv_appointment_scene);
		rv_appointment_history = (RippleView) findViewById(R.id.rv_appointment_history);
	}

	private void service() {

	}

	@Override
	public void onClick(View v) {
		// The targets are told apart only by flag. The introduction image passes 3 and the history
		// button passes 4, both to Agreement_HTML5. The scene button passes 2 to RegisterActivity,
		// and the check button sends no extra.
		switch (v.getId()) {
		case R.id.iv_picture_introduce:
			Intent intent = new Intent(mActivity, Agreement_HTML5.class);
			intent.putExtra("flag", 3);
			startActivity(intent);
			break;
		case R.id.rv_appointment_check:
			Intent intent2 = new Intent(mActivity, AppointmentCheckActivity.class);
			startActivity(intent2);
			break;
		case R.id.rv_appointment_scene:
			Intent intent3 = new Intent(mActivity, RegisterActivity.class);
			intent3.putExtra("flag", 2);
			startActivity(intent3);
			break;
		case R.id.rv_appointment_history:
			Intent intent4 = new Intent(mActivity, Agreement_HTML5.class);
			intent4.putExtra("flag", 4);
			startActivity(intent4);
			break;
		case R.id.left_btn:
			KeyboardUtil.hideSoftInput(EyePictureActivity.this);
			super.onBackPressed();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	public void get2(String url) {
		// The reply goes to requestCallBack, which send2 shares, so both kinds of request end in
		// the same handlers.
		NetUtil.get2(mActivity, url, requestCallBack);
	}

	public void send2(String url, JSONObject params) {
		NetUtil.post(mActivity, url, params, requestCallBack);
	}

	/**
	 * Both outcomes dismiss the dialog first, so it closes whether the request fails or succeeds;
	 * the body or error text is only printed, not parsed.
	 */
	RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			BaseActivity.dissMissDialog2(mActivity);
			Util.print("测试接口--get返回结果----------onFailure------------------" + arg1);

		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			BaseActivity.dissMissDialog2(mActivity);
			Util.print("测试接口--get返回结果----------------------------" + arg0.result);
		}
	};

}
