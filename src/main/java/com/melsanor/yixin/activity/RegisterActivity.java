/*
 * Hosts a fragment screen whose title follows the intent's "flag" extra: 2 gives one title, and
 * any other value or a missing extra gives the other. It places a QrcodeFragment in the frame
 * container. A BroadcastReceiver registered in onCreate for the "stop" action finishes the
 * activity, and onDestroy unregisters it. When isFlag is set, analytics page tracking is paired
 * between onResume and onPause.
 */
package com.melsanor.yixin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvador.util.KeyboardUtil;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.umeng.analytics.MobclickAgent;
import com.wangjie.fragmenttabhost.EditQrcodeFragment;
import com.wangjie.fragmenttabhost.QrcodeFragment;
import com.selrelio.app.XXApp;

import java.util.ArrayList;

public class RegisterActivity extends BaseActivity  {
	private TitleView mTitle;

	private FragmentManager mFragmentManger;

	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	private int mCurrentPage = 0;

	private InputMethodManager mInputMethodManager;
	private RelativeLayout layout;
	private TextView tv_bingbi;
	private TextView tv_xuetang;
	int avg_width = 0;
	int avg_width2 = 0;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_register);
		MobclickAgent.updateOnlineConfig(this);
		/**
		 * 将Activity添加到list中
		 */
		XXApp.getInstance().addActivity(this);
		
		mInputMethodManager = (InputMethodManager) RegisterActivity.mActivity.getSystemService(INPUT_METHOD_SERVICE);

		mTitle = (TitleView) findViewById(R.id.title);
		// The default of 100 only has to differ from 2, so a missing extra falls to the else
		// title.
		int flag= getIntent().getIntExtra("flag", 100);
		if(2 == flag){
			mTitle.setTitle("扫描二维码");
		}else{
			mTitle.setTitle("注册");
		}
		
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				KeyboardUtil.hideSoftInput(RegisterActivity.this);
				onBackPressed();
			}
		});
		initFragment();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("stop");
		// Registered here and unregistered in onDestroy; the two must stay paired, since
		// unregistering a receiver that was never registered throws.
		registerReceiver(stopReceiver, intentFilter);
	}

	private void initFragment() {
		layout = (RelativeLayout) findViewById(R.id.layout);
		tv_bingbi = (TextView) findViewById(R.id.tv_bingbi);
		tv_xuetang = (TextView) findViewById(R.id.tv_xuetang);

		mFragmentManger = getSupportFragmentManager();

		FragmentTransaction mFragmentTrans = mFragmentManger
				.beginTransaction();
		QrcodeFragment mQrcodeFragment = new QrcodeFragment();
		EditQrcodeFragment mEditQrcodeFragment = new EditQrcodeFragment();
		// The fragment was just constructed, so it is not yet added and the add branch runs; the
		// transaction commits at the end of this method.
		if (!mQrcodeFragment.isAdded()) {
			mFragmentTrans.add(R.id.frame, mQrcodeFragment);
		} else {
			mFragmentTrans.hide(mEditQrcodeFragment);
			mFragmentTrans.show(mQrcodeFragment);
		}
		mFragmentTrans.commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(stopReceiver);
		super.onDestroy();
	}

	/**
	 * Created at field initialization, before onCreate, so the same instance is registered in
	 * onCreate and unregistered in onDestroy.
	 */
	public BroadcastReceiver stopReceiver = new stopReceiver();

	private class stopReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent i) { // 结束activity
			// The filter admits only "stop", and this check again limits the finish to that
			// action.
			if ("stop".equals(i.getAction())) {
				RegisterActivity.this.finish();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isFlag) {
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

	private boolean hasMeasured;
 
}
