/*
 * Finishes sign-up by checking the two password fields, building a JSON body from mobile, the
 * hashed password, type 0 and the step-one verification code, and posting it under a busy dialog.
 * The handler reads the reply. On what 1 it stores account, password, mobile, uid and token in
 * preferences, opens UserDataActivity with flag 1 and broadcasts "stop". On what 2 it turns the
 * server's code into a toast through registerError. stopReceiver is registered in onCreate and
 * removed in onDestroy, and it finishes this screen when that broadcast arrives.
 */
package com.melsanor.yixin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.MD5Encrypt;
import cn.jalvador.util.StringUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration step 2: the password twice for the "mobile" and "verifycode" of step 1. On success
 * the account is stored as AccountAndPwdActivity stores it and the profile wizard opens.
 */
public class RegisterNewTwoActivity extends SwipeBackActivity implements View.OnClickListener {
	private EditText et_pwd, et_pwd_again;
	private String mobile, verifycode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_new_two);
		XXApp.getInstance().addActivity(this);
		mobile = getIntent().getStringExtra("mobile");
		verifycode = getIntent().getStringExtra("verifycode");
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_pwd_again = (EditText) findViewById(R.id.et_pwd_again);
		Button btn_finish_register = (Button) findViewById(R.id.btn_finish_register);
		btn_finish_register.setOnClickListener(this);
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("设置密码");
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				KeyboardUtil.hideSoftInput(RegisterNewTwoActivity.this);
				RegisterNewTwoActivity.super.onBackPressed();
			}
		});
		// The receiver registered here is unregistered in onDestroy; the two must stay paired,
		// since unregistering a receiver that was never registered throws
		// IllegalArgumentException.
		IntentFilter filter = new IntentFilter();
		filter.addAction("stop");
		registerReceiver(stopReceiver, filter);
	}

	@Override
	public void onClick(View v) {
		// The checks run in this order: empty password, empty confirmation, mismatch, then length
		// 4 to 20 inclusive. For example "abc" (3) is refused and a 20-character password passes.
		// The network is checked only once the form is valid.
		String pwd = et_pwd.getText().toString();
		if (StringUtil.isBlank(pwd)) {
			Util.sendToast(this, "密码不能为空！");
		} else if (StringUtil.isBlank(et_pwd_again.getText().toString())) {
			Util.sendToast(this, "确认密码不能为空！");
		} else if (!pwd.equals(et_pwd_again.getText().toString())) {
			Util.sendToast(this, "两次输入密码不一致，请重新输入！");
		} else if (pwd.length() < 4 || pwd.length() > 20) {
			Util.sendToast(this, "密码长度只能在4-20位字符之间");
		} else if (!NetUtil.isNetworkConnected(this)) {
			T.show(this, "暂无网络,请稍后在试", 1000);
		} else {
			JSONObject user = new JSONObject();
			JSONObject objectAll = new JSONObject();
			// A JSONException is only printed, and the request still goes out with whatever keys
			// were put before it.
			try {
				user.put("mobile", mobile);
				// The plain password is never put in the body; only the MD5Encrypt result of a
				// fixed prefix joined with it goes under "epwd".
				user.put("epwd", MD5Encrypt.encode("MD5_SALT_PLACEHOLDER" + pwd));
				user.put("type", 0);
				objectAll.put("user", user);
				objectAll.put("verifycode", verifycode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The dialog shown here is dismissed by handleMessage whatever reply arrives.
			BaseActivity.showDialog2(this, "正在注册...");
			NetUtil.send(this, host + "api/user/", objectAll, "AccountAndPwdActivity-register_new");
		}
	}

	/** what 1: {"token","user":{"uid",...}}; what 2: {"code"} (the codes of /api/user/) or nothing. */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissing first means every message, including a what other than 1 or 2, clears the
			// dialog.
			BaseActivity.dissMissDialog2(RegisterNewTwoActivity.this);
			String response = msg.getData().getString("response");
			switch (msg.what) {
			case 1:
				try {
					// Any missing key throws, and the catch shows the failure toast and returns
					// before the next screen opens. Values written before the throw stay stored: a
					// reply without "token" still leaves account, password, mobile and uid set.
					JSONObject reply = new JSONObject(response);
					Context c = RegisterNewTwoActivity.this;
					PreferenceUtils.setPrefString(c, "account", mobile);
					PreferenceUtils.setPrefString(c, "password", et_pwd.getText().toString());
					PreferenceUtils.setPrefString(c, "mobile", mobile);
					PreferenceUtils.setPrefInt(c, "uid", reply.getJSONObject("user").getInt("uid"));
					PreferenceUtils.setPrefString(c, "token", reply.getString("token"));
				} catch (JSONException e) {
					e.printStackTrace();
					T.show(RegisterNewTwoActivity.this, "注册失败!", 1000);
					return;
				}
				startActivity(new Intent(RegisterNewTwoActivity.this, UserDataActivity.class)
						.putExtra("flag", 1));
				// This screen's own stopReceiver also gets the broadcast, so it finishes after
				// UserDataActivity is started.
				sendBroadcast(new Intent("stop"));
				break;
			case 2:
				// code stays 0 when the response is null or not JSON, and optInt gives 0 when
				// "code" is absent; 0 falls to the default message.
				int code = 0;
				if (response != null) {
					try {
						code = new JSONObject(response).optInt("code");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				T.show(RegisterNewTwoActivity.this, registerError(code), 1000);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/** The messages of /api/user/'s error codes, as AccountAndPwdActivity shows them. */
	static String registerError(int code) {
		// Codes 1-4 concern invitation codes and an already registered number, 11-17 missing or
		// invalid data, and 21-23 failed inserts. Any other value, such as 0 or 5, gives the
		// generic failure text.
		switch (code) {
		case 1:
			return "注册失败,需要邀请码才能注册!";
		case 2:
			return "注册失败,邀请码无效!";
		case 3:
			return "注册失败,邀请码已经被使用过了!";
		case 4:
			return "注册失败,手机号已经注册!";
		case 11:
			return "注册失败,没有用户类型!";
		case 12:
			return "注册失败,没有密码!";
		case 13:
			return "注册失败,用户类型无效 !";
		case 14:
			return "注册失败,没填写手机号!";
		case 15:
			return "注册失败,用户数据无效!";
		case 16:
			return "注册失败,用户扩展信息无效!";
		case 17:
			return "注册失败,用户DM数据无效!";
		case 21:
			return "注册失败,添加用户数据失败!";
		case 22:
			return "注册失败,添加用户扩展信息失败!";
		case 23:
			return "注册失败,添加用户DM失败 !";
		default:
			return "注册失败!";
		}
	}

	public BroadcastReceiver stopReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the "stop" action finishes the screen; the filter registers no other action.
			if ("stop".equals(intent.getAction())) {
				finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(stopReceiver);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics run only while the inherited isFlag is true, and onPause checks the same flag
		// so page start and end stay paired.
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
