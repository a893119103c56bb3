/*
 * Signs a user in. login() checks the fields and the network, then posts the mobile number and a
 * salted MD5 of the password; the static handler gets the reply that NetUtil routes to the
 * "LoginActivity" flag. On success saveLogin copies the user, the user's extra data and the
 * assigned doctor into the preferences; the handler then opens the main screen or the profile
 * wizard and closes this screen. The static account and password carry the typed values from
 * login() to saveLogin, and mLActivity lets the static handler reach the open screen.
 */
package com.melsanor.yixin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.MD5Encrypt;
import cn.jalvador.util.StringUtil;
import cn.jalvador.util.Util;

import com.jaldelix.bbt.R;
import com.umeng.analytics.MobclickAgent;
import com.wangjie.fragmenttabhost.MainNewActivity;
import com.selrelio.app.XXApp;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login with mobile number and password. Extras: "islogin" (true after the profile was posted:
 * logs in at once with the stored account and password), "flag" 1 (after a logout: the account
 * field shows the last mobile number). The reply is stored in the preferences the other screens
 * read, then the main screen opens, or the profile wizard while the profile is incomplete.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_account, et_password;
	private Button btn_login;
	private TextView btn_zhuce, tv_forgetpwd;
	public static Activity mLActivity;
	/**
	 * Set by each login() before the request goes out and read when its reply arrives.
	 */
	static String account, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginpage_new);
		XXApp.getInstance().addActivity(this);
		mLActivity = this;
		et_account = (EditText) findViewById(R.id.account_input);
		et_password = (EditText) findViewById(R.id.password);
		btn_login = (Button) findViewById(R.id.login);
		btn_zhuce = (TextView) findViewById(R.id.btn_zhuce);
		tv_forgetpwd = (TextView) findViewById(R.id.tv_forgetpwd);
		btn_login.setOnClickListener(this);
		btn_zhuce.setOnClickListener(this);
		tv_forgetpwd.setOnClickListener(this);

		String lastAccount = PreferenceUtils.getPrefString(this, "account", "");
		// After a logout the preferences are cleared; the mobile number was kept in XXApp.
		if (getIntent().getIntExtra("flag", 0) == 1 && TextUtils.isEmpty(lastAccount)) {
			lastAccount = XXApp.getInstance().getLastMobile();
		}
		// The null test covers getLastMobile giving nothing; setSelection puts the cursor after
		// the last character.
		if (lastAccount != null) {
			et_account.setText(lastAccount);
			et_account.setSelection(lastAccount.length());
		}
		// Once the profile has been posted, the stored password is filled in and the login runs
		// without a tap.
		if (getIntent().getBooleanExtra("islogin", false)) {
			et_password.setText(PreferenceUtils.getPrefString(this, "password", ""));
			login();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			KeyboardUtil.hideSoftInput(this);
			login();
			break;
		case R.id.btn_zhuce:
			startActivity(new Intent(this, RegisterNewOneActivity.class));
			break;
		case R.id.tv_forgetpwd:
			startActivity(new Intent(this, FindPwdActivity.class));
			break;
		default:
			break;
		}
	}

	private void login() {
		account = et_account.getText().toString().trim();
		// Unlike the account, the password is not trimmed, so leading or trailing spaces are part
		// of it.
		password = et_password.getText().toString();
		if (StringUtil.isBlank(account)) {
			Util.sendToast(this, "手机号不能为空！");
		} else if (StringUtil.isBlank(password)) {
			Util.sendToast(this, "密码不能为空！");
		} else if (!NetUtil.isNetworkConnected(this)) {
			T.show(this, "暂无网络,请稍后在试", 1000);
		} else {
			JSONObject object = new JSONObject();
			try {
				object.put("mobile", account);
				// The request carries only the MD5 of a fixed prefix joined to the password, not
				// the typed text.
				object.put("epwd", MD5Encrypt.encode("MD5_SALT_PLACEHOLDER" + password));
				object.put("type", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The handler closes this dialog in both outcomes.
			BaseActivity.showDialog2(this, "正在登录...");
			NetUtil.send(this, host + "api/login/", object, "LoginActivity");
		}
	}

	/**
	 * what 1: the login reply {"token", "user", "userext", "doctor"}; what 2: {"code"} or nothing.
	 */
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			BaseActivity.dissMissDialog2(mLActivity);
			String response = msg.getData().getString("response");
			switch (msg.what) {
			case 1:
				try {
					// A reply that is not JSON, or lacks "user" or "token", throws here, and the
					// screen stays open with a failure message.
					saveLogin(new JSONObject(response));
				} catch (JSONException e) {
					e.printStackTrace();
					T.show(mLActivity, "登录失败!", 1000);
					return;
				}
				// The profile counts as complete when this device stored it, or when the
				// server already knows the patient's name (the wizard's first page).
				String name = PreferenceUtils.getPrefString(mLActivity, "name", "");
				// The flag is stored per mobile number, so each account on the device keeps its
				// own state; once true it stays true because it is written back below.
				boolean isCompleteInfo = PreferenceUtils.getPrefBoolean(mLActivity, account, false)
						|| !TextUtils.isEmpty(name);
				PreferenceUtils.setPrefBoolean(mLActivity, account, isCompleteInfo);
				if (isCompleteInfo) {
					mLActivity.startActivity(new Intent(mLActivity, MainNewActivity.class));
				} else {
					mLActivity.startActivity(new Intent(mLActivity, UserDataActivity.class)
							.putExtra("flag", 1));
				}
				mLActivity.finish();
				break;
			case 2:
				// Stays 0 when the reply is missing or not JSON, which shows the generic failure;
				// 1 means an unknown number and 2 a wrong password.
				int code = 0;
				if (response != null) {
					try {
						code = new JSONObject(response).optInt("code");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				switch (code) {
				case 1:
					T.show(mLActivity, "登录失败,手机号未注册!", 1000);
					break;
				case 2:
					T.show(mLActivity, "登录失败,密码错误!", 1000);
					break;
				default:
					T.show(mLActivity, "登录失败!", 1000);
					break;
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	static void saveLogin(JSONObject reply) throws JSONException {
		Activity a = mLActivity;
		// "user" and "token" are required and throw when absent; "userext" and "doctor" may be
		// missing and fall back to empty objects, so every key below still gets a default.
		JSONObject user = reply.getJSONObject("user");
		JSONObject userext = reply.optJSONObject("userext");
		if (userext == null) {
			userext = new JSONObject();
		}
		PreferenceUtils.setPrefString(a, "token", reply.getString("token"));
		PreferenceUtils.setPrefInt(a, "uid", user.getInt("uid"));
		PreferenceUtils.setPrefString(a, "account", account);
		PreferenceUtils.setPrefString(a, "mobile", account);
		PreferenceUtils.setPrefString(a, "password", password);
		PreferenceUtils.setPrefInt(a, "role", user.optInt("role", 0));
		PreferenceUtils.setPrefString(a, "name", text(user, "name"));
		PreferenceUtils.setPrefString(a, "nickname", text(user, "nickname"));
		String head = text(user, "head");
		// A non-empty head becomes a full address: "a.jpg" becomes IMG_HOST + "a.jpg". An empty
		// one stays empty, so screens can tell there is no avatar.
		PreferenceUtils.setPrefString(a, "head", head.length() > 0 ? IMG_HOST + head : "");
		PreferenceUtils.setPrefString(a, "userext", userext.toString());
		PreferenceUtils.setPrefInt(a, "age", userext.optInt("age", 0));
		PreferenceUtils.setPrefInt(a, "sex", userext.optInt("sex", 0));
		PreferenceUtils.setPrefString(a, "birthday", text(userext, "birthday"));
		PreferenceUtils.setPrefString(a, "address", text(userext, "address"));

		// The patient's doctor, in the shape of /api/userdetail/{druid}/ (as MainActivity stores it).
		JSONObject doctor = reply.optJSONObject("doctor");
		// With no doctor the keys are still written, as druid 0 and empty strings, replacing
		// whatever a previous account left.
		JSONObject duser = doctor == null ? null : doctor.optJSONObject("user");
		JSONObject dext = doctor == null ? null : doctor.optJSONObject("userext");
		if (duser == null) {
			duser = new JSONObject();
		}
		if (dext == null) {
			dext = new JSONObject();
		}
		PreferenceUtils.setPrefInt(a, "druid", duser.optInt("uid", 0));
		PreferenceUtils.setPrefString(a, "dname", text(duser, "name"));
		// The doctor's head is stored as the server sent it, without IMG_HOST in front.
		PreferenceUtils.setPrefString(a, "dhead", text(duser, "head"));
		PreferenceUtils.setPrefInt(a, "level", dext.optInt("level", 0));
		PreferenceUtils.setPrefString(a, "institution", text(dext, "institution"));
		PreferenceUtils.setPrefString(a, "daddress", text(dext, "address"));
		PreferenceUtils.setPrefString(a, "intro", text(dext, "intro"));
		PreferenceUtils.setPrefString(a, "skills", text(dext, "skills"));
		PreferenceUtils.setPrefString(a, "department", text(dext, "department"));
		PreferenceUtils.setPrefInt(a, "dage", dext.optInt("age", 0));
		PreferenceUtils.setPrefInt(a, "dsex", dext.optInt("sex", 0));
	}

	/** The string value of key, or "" when it is absent or null. */
	static String text(JSONObject object, String key) {
		// On Android, optString turns a JSON null into the text "null", so the isNull test is what
		// makes null and absent keys both give "".
		return object.isNull(key) ? "" : object.optString(key, "");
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
}
