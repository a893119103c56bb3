/*
 * Shows a screen with a grid password input under a title set to password entry. onCreate runs
 * initViews, which sets mActivity, registers this activity as the title's left-button listener and
 * finds the GridPasswordView. It then runs initEvents, initData, which sets the title text, and an
 * empty service. get2 and send2 send GET and POST requests whose results go to requestCallBack,
 * which dismisses the loading dialog and logs the outcome.
 */
package com.melsanor.yixin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.jungly.gridpasswordview.GridPasswordView;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.NetUtil;

import org.json.JSONObject;

public class TestGridPasswordActivity extends SwipeBackActivity implements TitleView.OnLeftButtonClickListener, TitleView.OnRightButtonClickListener,View.OnClickListener {
	public Activity mActivity;
	private View mView;
	private TitleView mTitle;

	@Override
	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}


	/**
	 * 初始化类加载
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_testgridpassword);
		XXApp.getInstance().addActivity(this);
		// initViews has to come before initData, because initData calls setTitle on mTitle, which
		// initViews assigns; in the other order that call would throw a NullPointerException.
		initViews();
		initEvents();
		initData();
		service();
	}

	private void initEvents() {
	}

	private void initData() {
		mTitle.setTitle("密码输入");
	}

	GridPasswordView gridPasswordView;
	private void initViews() {
		mActivity = this;
		
		mTitle = (TitleView) findViewById(R.id.title);
		// Passing this makes the activity itself the left-button listener.
		mTitle.setLeftButton("", this);
		
		gridPasswordView = (GridPasswordView) findViewById(R.id.gpv_customUi);
	}

	private void service() {
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// A click on a view with id left_btn hides the soft keyboard before going back, so the
		// keyboard opened for the password grid does not linger.
		case R.id.left_btn:
			KeyboardUtil.hideSoftInput(mActivity);
			super.onBackPressed();
			break;
		default:
			break;
		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onRestart() {
		super.onRestart();
	}
	
	/**
	 * Sends a GET through NetUtil.get2, while send2 posts json through NetUtil.post; both report
	 * to requestCallBack.
	 */
	public void get2(String url) {
		NetUtil.get2(mActivity, url, requestCallBack);
	}
	public void send2(String url,JSONObject json) {
		NetUtil.post(mActivity, url, json, requestCallBack);
	}
	/**
	 * Shared by get2 and send2. It dismisses the loading dialog on both success and failure and
	 * logs either the response body or the error string.
	 */
	RequestCallBack requestCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			BaseActivity.dissMissDialog2(mActivity);
			Util.print("测试接口--get返回结果----------onFailure------------------"
					+ arg1);
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			BaseActivity.dissMissDialog2(mActivity);
			Util.print("测试接口--get返回结果----------------------------" + arg0.result);
		}
	};
	
}
