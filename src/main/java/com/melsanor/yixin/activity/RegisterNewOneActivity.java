/*
 * Runs the first registration step. The user requests an SMS code, the server's reply carries the
 * code itself, and the next step opens only if the typed code matches it, the number is still the
 * one it was sent to, and the agreement is ticked. sendVerifyCode builds and posts the request and
 * is shared with FindPwdActivity; each caller gives its own flag, so NetUtil hands the reply to
 * that screen's handler. Here the reply lands in the instance handler, which keeps the code and
 * starts a 60-second countdown that blocks resending.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.RegexPattern;
import cn.jalvador.util.StringUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.NetUtil;
import com.selrelio.util.T;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration step 1 (the flow without invitation code): mobile number, SMS code and the user
 * agreement; then RegisterNewTwoActivity with "mobile" and "verifycode".
 */
public class RegisterNewOneActivity extends SwipeBackActivity implements View.OnClickListener {
	private EditText et_phone_number, et_verifycode;
	private Button btn_send_verifycode;
	private CheckBox ck_xy;
	/**
	 * Started by the handler after a successful send and cancelled in onDestroy.
	 */
	private TimeCount time;
	/** The code the server sent for mobile, null until then. */
	private String verifycode, mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_new_one);
		XXApp.getInstance().addActivity(this);
		time = new TimeCount(60000, 1000);
		et_phone_number = (EditText) findViewById(R.id.et_phone_number);
		et_verifycode = (EditText) findViewById(R.id.et_verifycode);
		btn_send_verifycode = (Button) findViewById(R.id.btn_send_verifycode);
		ck_xy = (CheckBox) findViewById(R.id.ck_xy);
		TextView tv_web = (TextView) findViewById(R.id.tv_web);
		Button btn_next = (Button) findViewById(R.id.btn_next);
		btn_send_verifycode.setOnClickListener(this);
		tv_web.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("注册");
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				KeyboardUtil.hideSoftInput(RegisterNewOneActivity.this);
				RegisterNewOneActivity.super.onBackPressed();
			}
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction("stop");
		registerReceiver(stopReceiver, filter);
	}

	@Override
	public void onClick(View v) {
		String phone = et_phone_number.getText().toString().trim();
		switch (v.getId()) {
		case R.id.btn_send_verifycode:
			// mobile is recorded when the request goes out, not when the reply arrives; it is
			// later compared with the field to catch a number edited after sending.
			if (sendVerifyCode(this, phone, "RegisterNewOneActivity-yanzhengma")) {
				mobile = phone;
			}
			break;
		case R.id.tv_web:
			startActivity(new Intent(this, XueTangFXActivity.class).putExtra("xieyiflag", true));
			break;
		case R.id.btn_next:
			String code = et_verifycode.getText().toString().trim();
			if (!RegexPattern.isPhone(phone)) {
				Util.sendToast(this, "请填写正确的电话号码!");
			} else if (StringUtil.isBlank(code)) {
				Util.sendToast(this, "验证码不能为空！");
			} else if (verifycode == null || !phone.equals(mobile) || !verifycode.equals(code)) {
				// For example, a code sent to one number fails here once the field is changed to
				// another, even if the typed code is right.
				Util.sendToast(this, "验证码错误！");
			} else if (!ck_xy.isChecked()) {
				// The agreement is checked last, so a wrong code is reported before a missing
				// tick.
				Util.sendToast(this, "请先同意用户协议");
			} else {
				Intent intent = new Intent(this, RegisterNewTwoActivity.class);
				intent.putExtra("mobile", phone);
				intent.putExtra("verifycode", code);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/** what 1: {"msgid","verifycode"}; what 3: {"code"} 1-5 or nothing. */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			BaseActivity.dissMissDialog2(RegisterNewOneActivity.this);
			String response = msg.getData().getString("response");
			switch (msg.what) {
			case 1:
				try {
					// If parsing fails, verifycode keeps its previous value, yet the success toast
					// and the countdown still run.
					verifycode = new JSONObject(response).getString("verifycode");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				T.show(RegisterNewOneActivity.this, "验证码获取成功!", 1000);
				time.start();
				break;
			case 3:
				// Stays 0 when the reply is missing or not JSON, which maps to the generic
				// message.
				int code = 0;
				if (response != null) {
					try {
						code = new JSONObject(response).optInt("code");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Uses the same messages as the password screen.
				T.show(RegisterNewOneActivity.this, FindPwdActivity.smsError(code), 1000);
				break;
			}
			super.handleMessage(msg);
		}
	};

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btn_send_verifycode.setText("重新验证");
			btn_send_verifycode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btn_send_verifycode.setClickable(false);
			// Integer division truncates the remaining time, so 42700 ms shows "42秒".
			btn_send_verifycode.setText(millisUntilFinished / 1000 + "秒");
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

	/** Asks the server to text a verify code to phone; NetUtil.send hands the reply to flag's handler. */
	static boolean sendVerifyCode(Activity activity, String phone, String flag) {
		// Returns true only when the request was posted; an invalid number or no network gives a
		// toast and false, with no dialog opened.
		if (!RegexPattern.isPhone(phone)) {
			Util.sendToast(activity, "请填写正确的电话号码!");
		} else if (!NetUtil.isNetworkConnected(activity)) {
			T.show(activity, "暂无网络,请稍后在试", 1000);
		} else {
			JSONObject object = new JSONObject();
			try {
				object.put("mobile", phone);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Whichever handler gets the reply closes this dialog.
			BaseActivity.showDialog2(activity, "正在发送验证码...");
			NetUtil.send(activity, host + "api/sms/verifycode/", object, flag);
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Stops a running countdown so it no longer changes the button of a closed screen; the
		// receiver is released to match its registration in onCreate.
		time.cancel();
		unregisterReceiver(stopReceiver);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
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
