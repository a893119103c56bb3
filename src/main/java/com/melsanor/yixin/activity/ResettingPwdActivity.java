/*
 * Lets the user set a new password after a mobile number and a verification code have been passed
 * in through the Intent. The confirm button validates the two password entries with isRight. It
 * then sends the mobile number, the salted MD5 of the password and the code as JSON through
 * NetUtil.send, tagged with this class's name. The static handler processes results: what 1 is
 * success and what 2 is failure, where a JSON code picks the message. On success a "stop"
 * broadcast closes this screen through stopReceiver, and the app either stores the new password or
 * opens LoginActivity.
 */
package com.melsanor.yixin.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.MD5Encrypt;
import cn.jalvador.util.RegexPattern;
import cn.jalvador.util.StringUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.loopj.android.http.AsyncHttpClient;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;

import org.json.JSONException;
import org.json.JSONObject;

public class ResettingPwdActivity extends SwipeBackActivity implements
		View.OnClickListener {

	/**
	 * Static so the static handler can reach the live screen; set in onCreate, and cleared in
	 * onDestroy only while it still points at that instance.
	 */
	public static Activity mActivity;
	private TelephonyManager tm;
	private EditText et_pwd_again;
	/**
	 * Static for the same reason: the handler reads the new password from it on success.
	 */
	private static EditText et_pwd;
	public TitleView mTitle;
	private Button btn_queren1;
	private AsyncHttpClient client;
	String mobile, verifycode;

	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Skips all handling once onDestroy has cleared mActivity, so a late result does not
			// touch a finished screen.
			if (!Thread.currentThread().isInterrupted() && mActivity != null) {
				BaseActivity.dissMissDialog2(mActivity);
				String response = msg.getData().getString("response");

				System.out.println("总共---" + response);
				switch (msg.what) {
				case 1:
					Intent intent3 = new Intent();
					// "stop" is the action stopReceiver listens for; sending it triggers each
					// receiver registered for that action, including this class's own, which calls
					// finish.
					intent3.setAction("stop");
					mActivity.sendBroadcast(intent3);
					T.show(mActivity, "重置密码成功!", 1000);
					// When the flag is set, it is cleared and the typed password replaces the
					// stored "password" preference; otherwise the user is sent to LoginActivity.
					if (XXApp.getInstance().isASActivityToModPsd()) {
						XXApp.getInstance().setASActivityToModPsd(false);

						PreferenceUtils.setPrefString(mActivity, "password",et_pwd.getText().toString());
					} else {
						Intent intent = new Intent(mActivity,
								LoginActivity.class);
						mActivity.startActivity(intent);
					}
					mActivity.finish();
					break;
				case 2:
					// Failure: the screen closes and a toast gives the reason, taken from the
					// server's code field.
					mActivity.finish();
					if (response != null) {
						JSONObject j1;
						try {
							j1 = new JSONObject(response);

							// The server code picks the message: 5 means an invalid verification
							// code and 7 an expired one. Codes outside 1 to 8 show nothing, and
							// unparsable JSON shows the generic failure toast.
							int code = j1.getInt("code");
							switch (code) {
							case 1:
								T.show(mActivity, "重置密码失败,没填写手机号!",
										1000);
								break;
							case 2:
								T.show(mActivity, "重置密码失败,手机号未注册!",
										1000);
								break;
							case 3:
								T.show(mActivity, "重置密码失败,没填写密码!",
										1000);
								break;
							case 4:
								T.show(mActivity, "重置密码失败,没填写验证码!",
										1000);
								break;
							case 5:
								T.show(mActivity, "重置密码失败,验证码无效!",
										1000);
								break;
							case 6:
								T.show(mActivity, "重置密码失败,验证码已经被使用过!",
										1000);
								break;
							case 7:
								T.show(mActivity, "重置密码失败,验证码已经过期 !",
										1000);
								break;
							case 8:
								T.show(mActivity, "重置密码失败,验证码达到最大重试次数，需要重新申请!",
										1000);
								break;

							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							T.show(mActivity, "重置密码失败!", 1000);
						}
					} else {
						T.show(mActivity, "重置密码失败!", 1000);
					}

					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resettingpwd);
		mActivity = this;
		XXApp.getInstance().addActivity(this);
		MobclickAgent.updateOnlineConfig(this);
		// Both values come from the previous screen and are sent unchanged together with the new
		// password.
		mobile = getIntent().getStringExtra("mobile");
		verifycode = getIntent().getStringExtra("verifycode");
		client = new AsyncHttpClient();

		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		et_pwd_again = (EditText) findViewById(R.id.et_pwd_again);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		tm.getDeviceId();       // 获取智能设备唯一编号
		tm.getLine1Number();
		tm.getSimSerialNumber();   // 获取SIM卡的序列号
		tm.getSubscriberId();    // 获得用户手机的IMSI号
		btn_queren1 = (Button) findViewById(R.id.btn_queren1);
		btn_queren1.setOnClickListener(this);
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("重置密码");
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View v) {
				KeyboardUtil.hideSoftInput(ResettingPwdActivity.this);
				ResettingPwdActivity.super.onBackPressed();
			}
		});
		// Pairs with the unregisterReceiver call in onDestroy, so the receiver is active only
		// while this activity exists.
		IntentFilter filter = new IntentFilter();
		filter.addAction("stop");
		registerReceiver(stopReceiver, filter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_queren1:
			if (isRight()) {
				JSONObject json = new JSONObject();
				try {
					// Checks connectivity before showing the progress dialog; without a network
					// only a toast appears and nothing is sent.
					if (NetUtil.isNetworkConnected(this)) {
						BaseActivity.showDialog2(mActivity, "正在重置密码...");
						json.put("mobile", mobile);
						// The request carries the MD5 hash of the fixed salt string followed by
						// the typed password; the plain password itself is not put in the JSON.
						json.put("epwd", MD5Encrypt.encode("MD5_SALT_PLACEHOLDER" + et_pwd.getText().toString()));
						json.put("verifycode", verifycode);
						send("https://api.service.example:8293/api/password/", "ResettingPwdActivity", json);
					} else {
						T.show(this, "暂无网络,请稍后在试", 1000);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			break;
		}
	}

	public void send(String url, String tag, JSONObject json) {
		NetUtil.send(this, url, json, tag);
	}

	/**
	 * Finishes this activity when the "stop" broadcast arrives after a successful reset.
	 */
	private class stopReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String ss = arg1.getAction();
			if ("stop".equals(ss)) {
				finish();
			}
		}
		
	}
	
	public BroadcastReceiver stopReceiver = new stopReceiver();

	@Override
	protected void onDestroy() {
		unregisterReceiver(stopReceiver); // 退出程序时要解注册下
		// Clears the statics only if no newer instance has replaced them, so closing an old screen
		// does not cut the handler off from the current one.
		if (mActivity == this) {
			mActivity = null;
			et_pwd = null;
		}
		super.onDestroy();
	}

	/**
	 * Checks in order: blank, length outside 6 to 20, characters rejected by
	 * RegexPattern.isLoginName, then a mismatch with the second entry. The first failure shows its
	 * toast and returns false; for example, "abc12" fails on length with 5 characters.
	 */
	public boolean isRight() {
		boolean isRight = false;
		if (StringUtil.isBlank(et_pwd.getText().toString())) {
			Util.sendToast(mActivity, "密码不能为空！");
		} else if (et_pwd.getText().toString().length() < 6
				|| et_pwd.getText().toString().length() > 20) {
			Util.sendToast(mActivity, "密码长度只能在6-20位字符之间");
		} else if (!RegexPattern.isLoginName(et_pwd.getText().toString())) {
			Util.sendToast(mActivity, "密码包含非法字符");
		} else if (!et_pwd.getText().toString().equals(et_pwd_again.getText().toString())) {
			Util.sendToast(mActivity, "两次输入密码不一致，请重新输入！");
		} else {
			isRight = true;
		}
		return isRight;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics run only when isFlag is set; this screen also logs an "account" event on each
		// resume.
		if (isFlag) {
			MobclickAgent.onEvent(this, "account");
			MobclickAgent.onPageStart(getClass().getName()); // 统计页面
			MobclickAgent.onResume(this); // 统计时长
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
}
