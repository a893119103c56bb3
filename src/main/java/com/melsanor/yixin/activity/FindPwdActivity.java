/*
 * Gets an SMS code for a mobile number and hands it, unchecked, to ResettingPwdActivity. The send
 * button reuses RegisterNewOneActivity.sendVerifyCode with this screen's flag. The reply arrives
 * in the static registerhandler, which reaches the open screen through the static mFActivity and
 * starts a 60-second countdown on the static btn_send. A "stop" broadcast closes the screen.
 */
package com.melsanor.yixin.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.RegexPattern;
import cn.jalvador.util.StringUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forgotten password (from the login screen) or changed password (from account security, when
 * XXApp.isASActivityToModPsd()): an SMS code for the mobile number, then ResettingPwdActivity
 * with "mobile" and "verifycode".
 */
public class FindPwdActivity extends SwipeBackActivity implements View.OnClickListener {
	/**
	 * Static so the static handler and timer can reach the current screen's button; each onCreate
	 * replaces it.
	 */
	private static Button btn_send;
	private EditText et_phone_number, et_verifycode;
	private static TimeCount time;
	public static Activity mFActivity;
	public TitleView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd);
		XXApp.getInstance().addActivity(this);
		mFActivity = this;
		// Sixty seconds, ticking each second; it is started only when the server confirms the code
		// was sent.
		time = new TimeCount(60000, 1000);
		et_phone_number = (EditText) findViewById(R.id.et_phone_number);
		et_verifycode = (EditText) findViewById(R.id.et_verifycode);
		btn_send = (Button) findViewById(R.id.btn_send);
		Button btn_queren1 = (Button) findViewById(R.id.btn_queren1);
		btn_send.setOnClickListener(this);
		btn_queren1.setOnClickListener(this);
		mTitle = (TitleView) findViewById(R.id.title);
		if (XXApp.getInstance().isASActivityToModPsd()) {
			// Changing the password of the signed-in account: its number is fixed.
			mTitle.setTitle("修改密码");
			et_phone_number.setText(PreferenceUtils.getPrefString(this, "mobile", ""));
			et_phone_number.setEnabled(false);
		} else {
			mTitle.setTitle("找回密码");
		}
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				KeyboardUtil.hideSoftInput(FindPwdActivity.this);
				FindPwdActivity.super.onBackPressed();
			}
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction("stop");
		// Unregistered in onDestroy, so the two calls must stay paired.
		registerReceiver(stopReceiver, filter);
	}

	@Override
	public void onClick(View v) {
		String mobile = et_phone_number.getText().toString().trim();
		switch (v.getId()) {
		case R.id.btn_send:
			// Format and network checks happen inside sendVerifyCode; its return value is not
			// needed here because the countdown starts from the handler.
			RegisterNewOneActivity.sendVerifyCode(this, mobile, "FindPwdActivity-yanzhengma");
			break;
		case R.id.btn_queren1:
			// Only the number format and a non-blank code are checked here; the code itself is
			// passed on with the mobile number for the next screen.
			if (!RegexPattern.isPhone(mobile)) {
				Util.sendToast(this, "请填写正确的电话号码!");
			} else if (StringUtil.isBlank(et_verifycode.getText().toString())) {
				Util.sendToast(this, "验证码不能为空！");
			} else {
				Intent intent = new Intent(this, ResettingPwdActivity.class);
				intent.putExtra("mobile", mobile);
				intent.putExtra("verifycode", et_verifycode.getText().toString().trim());
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/** what 1: the code was sent ({"msgid","verifycode"}); what 3: {"code"} 1-5 or nothing. */
	public static Handler registerhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closes the progress dialog that sendVerifyCode opened, for both outcomes.
			BaseActivity.dissMissDialog2(mFActivity);
			String response = msg.getData().getString("response");
			switch (msg.what) {
			case 1:
				T.show(mFActivity, "验证码获取成功!", 1000);
				time.start();
				break;
			case 3:
				// Stays 0 when the reply is missing, is not JSON or has no "code", which selects
				// the generic message.
				int code = 0;
				if (response != null) {
					try {
						code = new JSONObject(response).optInt("code");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				T.show(mFActivity, smsError(code), 1000);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/** The messages of the SMS endpoint's error codes, as on the registration screen. */
	static String smsError(int code) {
		// Any code outside 1 to 5, including 0, gives the generic failure text.
		switch (code) {
		case 1:
			return "验证码获取失败,没有手机号!";
		case 2:
			return "验证码获取失败,没有验证码类型!";
		case 3:
			return "验证码获取失败,手机号未注册!";
		case 4:
			return "验证码获取失败,验证码生成失败!";
		case 5:
			return "验证码获取失败,手机发送失败!";
		default:
			return "验证码获取失败!";
		}
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btn_send.setText("重新验证");
			btn_send.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btn_send.setClickable(false);
			// Integer division truncates, so 42700 ms left shows "42秒"; the button stays
			// unclickable until onFinish.
			btn_send.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	public BroadcastReceiver stopReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("stop".equals(intent.getAction())) {
				finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Leaving the screen ends a password change started from account security.
		XXApp.getInstance().setASActivityToModPsd(false);
		// Stops ticks that would otherwise keep changing the button after the screen is gone.
		time.cancel();
		unregisterReceiver(stopReceiver);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics are reported only while isFlag is set.
		if (isFlag) {
			MobclickAgent.onEvent(this, "account");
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
}
