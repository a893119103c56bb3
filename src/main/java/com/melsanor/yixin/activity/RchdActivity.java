/*
 * Shows a grid of option images chosen by the intent's "flag" extra, which defaults to 1. Flags 1
 * to 3 each load four drawables, and flag 4 loads six in three columns under a title built from
 * the "factor" extra. An RchdAdapter fills the grid from picarr. On back, onBackPressed reads the
 * adapter's list2 and, when it has entries, returns the first as "index" with result code 504,
 * along with flag and the "name" extra. The HTTP callback only logs replies and dismisses the
 * loading dialog.
 */
package com.melsanor.yixin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.adapter.RchdAdapter;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RchdActivity extends SwipeBackActivity implements TitleView.OnLeftButtonClickListener, TitleView.OnRightButtonClickListener, View.OnClickListener {

	private TitleView mTitle;
	private View mView;
	public Activity mActivity;
	private GridView grid;
	/**
	 * Drawable ids in display order; the adapter receives this list, so the order sets each
	 * image's grid position.
	 */
	private List<Integer> picarr=new ArrayList<Integer>();
	private RchdAdapter rchdAdapter;
	private int flag;
	private String factor;
	private String name;
	

	@Override
	public void onResume() {
		super.onResume();
		// isFlag is not declared here; when it is set, these Umeng page-start and resume calls
		// pair with the end and pause calls in onPause.
		if (isFlag) {
			MobclickAgent.onEvent(this, "XGRCHD");
			MobclickAgent.onPageStart(getClass().getName());
			MobclickAgent.onResume(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isFlag) {
			MobclickAgent.onPageEnd(getClass().getName());
			MobclickAgent.onPause(this);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rchd);
		// initViews must run first because initData writes to mTitle and grid.
		XXApp.getInstance().addActivity(this);
		// 初始化界面布局控件
		initViews();
		// 初始化监听事件
		initEvents();
		// 初始化数据
		initData();
	}

	private void initEvents() {
	}

 
	private void initData() {
		// Default 1 picks the first image set when the extra is missing; a value outside 1 to 4
		// leaves the grid empty and the title unset.
		flag = getIntent().getIntExtra("flag", 1); 
		factor = getIntent().getStringExtra("factor");
		name=getIntent().getStringExtra("name");
		System.out.println("Rrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrr="+name);
		if(flag==1){
			mTitle.setTitle("吸烟频率");
			picarr.add(R.drawable.smoking_never);
			picarr.add(R.drawable.smoking_occasionally);
			picarr.add(R.drawable.smoking_general);
			picarr.add(R.drawable.smoking_often);
		}
		if(flag==2){
			mTitle.setTitle("饮酒频率");
			picarr.add(R.drawable.drink_never);
			picarr.add(R.drawable.drink_occasionally);
			picarr.add(R.drawable.drink_general);
			picarr.add(R.drawable.drink_often);
		}
		if(flag==3){
			mTitle.setTitle("日常活动");
			picarr.add(R.drawable.daily_activities_stay_in_bed);
			picarr.add(R.drawable.daily_activities_light);
			picarr.add(R.drawable.daily_activities_medium);
			picarr.add(R.drawable.daily_activities_heavy);
		}
		
		if(flag==4){
			// The column count is set before the adapter is attached, so the six images lay out as
			// two rows of three.
			grid.setNumColumns(3);
			mTitle.setTitle("修改"+factor);
			picarr.add(R.drawable.parameter_one);
			picarr.add(R.drawable.parameter_two);
			picarr.add(R.drawable.parameter_three);
			picarr.add(R.drawable.parameter_four);
			picarr.add(R.drawable.parameter_five);
			picarr.add(R.drawable.parameter_six);
		}

		rchdAdapter=new RchdAdapter(picarr,mActivity);
		grid.setAdapter(rchdAdapter);
	}

	private void initViews() {
		mActivity = this;
		mTitle = (TitleView) findViewById(R.id.title);
		grid=(GridView) findViewById(R.id.grid);
	}

	private void service() {
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_btn:
			
				KeyboardUtil.hideSoftInput(this);
	         	// This calls the superclass directly, so the override below is skipped and no 504
	         	// result is set on this path.
	         	super.onBackPressed();
				break;
	 
	
			default:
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

 
	RequestCallBack requestCallBack = new RequestCallBack<String>() {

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

	public void get2(String url) {
		NetUtil.get2(mActivity, url, requestCallBack);
	}

	public void send2(String url, JSONObject object) {
		NetUtil.post(mActivity, url, object, requestCallBack);
	}

	@Override
	public void onBackPressed() {
		// rchdAdapter is created in initData during onCreate. Only the first entry of list2 is
		// returned; an empty list2 closes the screen without a result.
		if(!rchdAdapter.list2.isEmpty()){
			Intent intent=new Intent();
			intent.putExtra("flag", flag);
			System.out.println("修改过的值——————————————————————————"+String.valueOf(rchdAdapter.list2.get(0)));
			intent.putExtra("index", rchdAdapter.list2.get(0));
			intent.putExtra("name", name);
			// 504 is a custom result code, so the caller must check for it instead of RESULT_OK;
			// setting it before super.onBackPressed puts it in place before the activity finishes.
			setResult(504, intent);
			super.onBackPressed();
		}else{
			super.onBackPressed();
		}
		
	}

}
