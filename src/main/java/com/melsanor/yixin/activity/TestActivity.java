/*
 * Opens a screen that, on creation, shows a loading dialog and issues a GET to the ask-list
 * endpoint, then logs the raw response. onCreate runs initViews, which sets mActivity and finds
 * the title, then the empty initEvents and initData, and finally service. get2 and send2 both
 * report to the shared requestCallBack, which dismisses the dialog and prints either the body or
 * the error text.
 */
package com.melsanor.yixin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends SwipeBackActivity implements TitleView.OnLeftButtonClickListener, TitleView.OnRightButtonClickListener,View.OnClickListener {
	public Activity mActivity;
	private View mView;
	private TitleView mTitle;

	/**
	 * 初始化类加载
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_druginstuction);
		XXApp.getInstance().addActivity(this);
		initViews();
		initEvents();
		initData();
		service();
	}

	private void initEvents() {
	}

	private void initData() {
	}

	/**
	 * Must run before service, because both the loading dialog and the request use mActivity,
	 * which is assigned here.
	 */
	private void initViews() {
		mActivity = this;
		
		mTitle = (TitleView) findViewById(R.id.title);
	}

	private void service() {
		BaseActivity.showDialog2(mActivity, "加载中...");
		
		
		JSONObject json = new JSONObject();
		JSONObject json2 = new JSONObject();
		try {
			json.put("addpointcount", 500);
			json.put("uid", 500);//积分用户id
			json.put("askid", 500);//问答编号
			// The request goes out as a GET through get2 and carries only the URL.
			get2("http://api.app.example:8000/ask/asklist/");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// A click on a view with id left_btn hides the soft keyboard and then goes back.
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
	
	public void get2(String url) {
		NetUtil.get2(mActivity, url, requestCallBack);
	}
	/**
	 * Posts json through NetUtil.post, while get2 uses NetUtil.get2; both hand their result to
	 * requestCallBack.
	 */
	public void send2(String url,JSONObject json) {
		NetUtil.post(mActivity, url, json, requestCallBack);
	}
	/**
	 * Both outcomes dismiss the dialog opened in service. Apart from logging, neither outcome
	 * touches the UI.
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
	
	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}
}
