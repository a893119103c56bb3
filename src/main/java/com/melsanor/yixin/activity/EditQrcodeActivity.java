/*
 * Collects an invite code on a registration screen and, when it is not empty, opens
 * AccountAndPwdActivity with the code in the "result" extra. A receiver registered in onCreate for
 * the "stop" action finishes the page, and it is unregistered in onDestroy, so the two calls stay
 * paired over the lifecycle. Touching the form layout hides the soft keyboard. Analytics page
 * events are sent in onResume and onPause only while isFlag is set.
 */
package com.melsanor.yixin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.jalvador.util.KeyboardUtil;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.app.XXApp;

public class EditQrcodeActivity extends BaseActivity implements View.OnTouchListener, View.OnClickListener {

	public EditText edit_qr;
	private View mParent;
	private FragmentActivity mActivity;
	public EditText et_invitcode;
	private LinearLayout layout;
	private InputMethodManager mInputMethodManager;
	private Button btn_queren;
	private TitleView mTitle;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frgment_editqrcode);
		XXApp.getInstance().addActivity(this);
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("注册");
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				KeyboardUtil.hideSoftInput(EditQrcodeActivity.this);
				// The keyboard is hidden before the inherited back handling runs.
				EditQrcodeActivity.super.onBackPressed();
			}
		});
		mActivity = this;
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		edit_qr = (EditText) mActivity.findViewById(R.id.edit_qr);
		et_invitcode = (EditText) mActivity.findViewById(R.id.et_invitcode);
		layout = (LinearLayout) mActivity.findViewById(R.id.layout_edit);
		btn_queren = (Button) mActivity.findViewById(R.id.btn_queren);
		layout.setOnTouchListener(this);
		btn_queren.setOnClickListener(this);
		/** 注册动态receiver，收到stop广播时关闭页面 **/
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("stop");
		// stopReceiver is a field initialized when the activity is constructed, so it is already
		// non-null here.
		registerReceiver(stopReceiver, intentFilter);

	}

	/** 收到stop广播后关闭当前页面的receiver **/
	private class stopReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("stop".equals(intent.getAction())) {
				EditQrcodeActivity.this.finish();
			}

		}

	}

	/**
	 * The same instance is passed to registerReceiver and unregisterReceiver; unregistering an
	 * instance that was never registered would throw.
	 */
	public BroadcastReceiver stopReceiver = new stopReceiver();

	@Override
	public void onStart() {
		super.onStart();
		System.out.println("DDDDDDDDD____onStart");

	}

	@Override
	public void onResume() {
		super.onResume();
		if (isFlag) {
			MobclickAgent.onEvent(this, "invite");
			MobclickAgent.onPageStart(EditQrcodeActivity.this.getClass().getName());
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		if (isFlag) {
			MobclickAgent.onPageEnd(EditQrcodeActivity.this.getClass().getName());
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		System.out.println("DDDDDDDDD____onStop");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(stopReceiver);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mInputMethodManager.hideSoftInputFromWindow(et_invitcode.getWindowToken(), 0);
		System.out.println("editfregment----------tontouch-----");
		// Returning false leaves the touch unconsumed, so the layout and its children still handle
		// it after the keyboard is hidden.
		return false;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(mActivity, AccountAndPwdActivity.class);
		// An empty code shows a message and returns without starting the next screen.
		if ((et_invitcode.getText().toString() == null) || (et_invitcode.getText().toString().equals(""))) {
			com.selrelio.util.T.show(mActivity, "邀请码不能为空!", 1000);
			return;
		}
		intent.putExtra("result", et_invitcode.getText().toString());
		mActivity.startActivity(intent);
	}
}
