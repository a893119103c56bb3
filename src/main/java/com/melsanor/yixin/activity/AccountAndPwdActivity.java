/*
 * Registers a new account from a phone number, a password and an SMS verification code. onCreate
 * fills the phone field from the SIM line number, and wires the send and confirm buttons. Confirm
 * registers only after isRight passes and a dialog is accepted, sending the invitation code taken
 * from the intent's "result" extra. The static registerhandler handles server replies carrying a
 * "response" string and picks the case from the message code. It reaches the screen through static
 * fields (phone and password fields, verifycode, time, mAActivity), which hold whichever instance
 * last ran onCreate.
 */
package com.melsanor.yixin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.MD5Encrypt;
import cn.jalvador.util.RegexPattern;
import cn.jalvador.util.StringUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.loopj.android.http.AsyncHttpClient;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.melsanor.yixin.model.TestSms;
import com.melsanor.yixin.model.result.UserResult;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountAndPwdActivity extends SwipeBackActivity implements View.OnClickListener{
	private Button btn_send,btn_queren1;
	private static EditText et_pwd,et_phone_number; 
	private EditText et_pwd_again,et_verifycode;
	private AsyncHttpClient client;		
	/**
	 * Code returned by the last successful send request; it stays null until one arrives, so
	 * isRight rejects every registration before that.
	 */
	static String verifycode;
	private static TimeCount time;
	String result;
	/**
	 * Set in onCreate so the static handler can finish this screen after a successful
	 * registration.
	 */
	public static Activity mAActivity;
	public TitleView mTitle;
	private TelephonyManager tm;
	
    @Override
	public void onResume() {
		super.onResume();
		// Analytics page timing is reported only while the inherited isFlag is set, and onPause
		// ends the page under the same condition.
		if(isFlag){
			MobclickAgent.onEvent(this, "account");
		   MobclickAgent.onPageStart(this.getClass().getName()); 
	       MobclickAgent.onResume(this);          //统计时长
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		if(isFlag){
			MobclickAgent.onPageEnd(this.getClass().getName()); 
	        MobclickAgent.onPause(this); 
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accountandpwdr);
		XXApp.getInstance().addActivity(AccountAndPwdActivity.this);
		MobclickAgent.updateOnlineConfig(this);
		// Invitation code from the launching intent, sent as invitcode with the registration; it
		// is null when the extra is absent.
		result = getIntent().getStringExtra("result");
		// 60000 ms total with 1000 ms ticks, so once a code arrives the send button counts down
		// about 60 seconds before it can be pressed again.
		time = new TimeCount(60000, 1000);
		mAActivity = this;
		client = new AsyncHttpClient();
		System.out.println("result-----"+result);
		tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);  
		et_phone_number = (EditText) findViewById(R.id.et_phone_number);
		et_pwd_again = (EditText) findViewById(R.id.et_pwd_again);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_verifycode = (EditText) findViewById(R.id.et_verifycode);
		tm.getDeviceId();
		String tel = tm.getLine1Number();
		tm.getSimSerialNumber();
		tm.getSubscriberId();
		// Only numbers longer than three characters are used, and a leading plus drops the first
		// three characters, so "+8613800001111" becomes "13800001111".
		if(tel !=null&&tel.length()>3&&tel.length()>3){
			et_phone_number.setText(tel.startsWith("+") ? tel.substring(3) : tel);
			et_phone_number.setSelection(et_phone_number.getText().toString().length());
		}
		
		btn_queren1 = (Button) findViewById(R.id.btn_queren1);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_queren1.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("账号和密码");
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				KeyboardUtil.hideSoftInput(AccountAndPwdActivity.this);
				AccountAndPwdActivity.super.onBackPressed();
			}
		});

		// Checks the number when the field loses focus and shows a toast plus an inline error, but
		// does not stop the user from going on.
		et_phone_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (!RegexPattern.isPhone(et_phone_number.getText()
							.toString())) {
						Util.sendToast(mActivity, "请填写正确的电话号码!");
						
						et_phone_number.setError(Html.fromHtml("<font color=#ffffff>请填写正确的电话号码!</font>"));
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			// Only blank input is rejected here; the number format is checked later by isRight
			// before registering.
			if (StringUtil.isBlank(et_phone_number.getText().toString())) {
				Util.sendToast(mActivity, "电话号码不能为空！");
			} else {
				JSONObject object = new JSONObject();
				try {
					if (NetUtil.isNetworkConnected(this)) {
						// The progress dialog stays up until registerhandler dismisses it while
						// handling a reply.
						BaseActivity.showDialog2(mActivity,"正在发送验证码...");
						
						object.put("mobile", et_phone_number.getText().toString());
						send("https://api.bbt.example:8293/api/sms/verifycode/","AccountAndPwdActivity-yanzhengma", object);
					} else {
						T.show(this, "暂无网络,请稍后在试", 1000);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;

		case R.id.btn_queren1:
			if (isRight()) {
				// Registration goes ahead only after every isRight check passes and the user
				// confirms the number in this dialog.
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle("账号注册").setMessage("注册手机号："+et_phone_number.getText().toString()+"将作为登录账号注册，请确认手机号正确")
				.setPositiveButton("注册", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								JSONObject object = new JSONObject();
								JSONObject objectAll = new JSONObject();
								try {
									object.put("mobile", et_phone_number
											.getText().toString());
									// The password is sent as the MD5 hash of a fixed prefix
									// followed by the typed text.
									object.put("epwd", MD5Encrypt.encode("MD5_SALT_PLACEHOLDER"+et_pwd.getText().toString()));
									object.put("type", 0);
									// The user fields are nested under "user", with invitcode and
									// the trimmed verification code at the top level.
									objectAll.put("user", object);
									objectAll.put("invitcode", result);
									objectAll.put("verifycode", et_verifycode.getText().toString().trim());
									if (NetUtil.isNetworkConnected(AccountAndPwdActivity.this)) {
										BaseActivity.showDialog2(mActivity,"正在注册...");
										send("https://api.bbt.example:8293/api/user/","AccountAndPwdActivity-register", objectAll);
									} else {
										T.show(AccountAndPwdActivity.this, "暂无网络,请稍后在试",1000);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
				alert.create().show();
				
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Passes the URL, body and flag to NetUtil.send, with this activity as the context.
	 */
	public void send(String url, String flag, JSONObject jsonObject) {
		NetUtil.send(this, url, jsonObject, flag);
	}
	
	/**
	 * Checks run in order, and the first failure shows its toast and returns false. Length is 4 to
	 * 20 inclusive, so "abc" fails and "abcd" passes. The trimmed typed code must equal
	 * verifycode.
	 */
	public boolean isRight(){
		boolean isright = false;
		if (!RegexPattern.isPhone(et_phone_number.getText().toString())) {
			Util.sendToast(mActivity, "请填写正确的电话号码!");
		} else if (StringUtil.isBlank(et_phone_number.getText().toString())) {
			Util.sendToast(mActivity, "电话号码不能为空！");
		}else if (StringUtil.isBlank(et_pwd.getText().toString())) {
			Util.sendToast(mActivity, "密码不能为空！");
		} else if (StringUtil.isBlank(et_pwd_again.getText().toString())) {
			Util.sendToast(mActivity, "确认密码不能为空！");
		} else if (!et_pwd.getText().toString().equals(et_pwd_again.getText().toString())) {

			Util.sendToast(mActivity,"两次输入密码不一致，请重新输入！");
		} else if(et_pwd.getText().toString().length()<4||et_pwd.getText().toString().length()>20){
			Util.sendToast(mActivity,"密码长度只能在4-20位字符之间");
		} else if (verifycode == null || !verifycode.equals(et_verifycode.getText().toString().trim())) {
			Util.sendToast(mActivity,"验证码不正确！");
		} else {
			isright = true;
		}
		return isright;
	}
	
	/**
	 * Static, so it reads the fields of whichever activity last ran onCreate. Every handled
	 * message first dismisses the progress dialog.
	 */
	public static Handler registerhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(!Thread.currentThread().isInterrupted()){
				BaseActivity.dissMissDialog2(mActivity);
				String response = msg.getData().getString("response");
				System.out.println("总共---" + response);
				switch (msg.what) {
				// Case 1 parses the reply as TestSms and keeps its code in verifycode for isRight,
				// then starts the resend countdown.
				case 1:
					Gson gson = new Gson();
					TestSms  testSms=  gson.fromJson(response.toString(), TestSms.class);
					System.out.println("hand-Msgid---"+testSms.getMsgid());
					System.out.println("hand-Verifycode---"+testSms.getVerifycode());
					
					verifycode = testSms.getVerifycode();						
					T.show(mActivity, "验证码获取成功!", 1000);
					time.start();
					break;
					
				case 2:
					System.out.println("注册成功---" + response);
					// Saves the phone, the typed password and a false flag keyed by the phone
					// number, then reads the token and the nested user object.
					PreferenceUtils.setPrefString(mActivity, "account", et_phone_number.getText().toString());
					PreferenceUtils.setPrefString(mActivity, "password", et_pwd.getText().toString());
					PreferenceUtils.setPrefBoolean(mActivity, et_phone_number.getText().toString(), false);
					try {
						JSONObject jsonObject;
						jsonObject = new JSONObject(response.toString());
						String token = (String) jsonObject.get("token");
						JSONObject userStr = (JSONObject) jsonObject.get("user");
						Gson gson2 = new Gson();
						UserResult userResult = gson2.fromJson(userStr.toString(), UserResult.class);
						// The number from the field replaces the parsed mobile before the user is
						// saved in preferences and on XXApp.
						userResult.setMobile(et_phone_number.getText().toString());
						System.out.println("注册的对象--" + userResult);
						PreferenceUtils.setPrefString(mActivity, "mobile", userResult.getMobile());
						XXApp.getInstance().setUserResult(userResult);
						PreferenceUtils.setPrefInt(mActivity, "uid", userResult.getUid());
						PreferenceUtils.setPrefString(mActivity, "token", token);
						
						// Opens basic info setup and finishes this registration screen through
						// mAActivity.
						Intent intent = new Intent(mActivity, BasicInfoActivity.class);
						mActivity.startActivity(intent);
						mAActivity.finish();
					} catch (JSONException e) {
					e.printStackTrace();
				}
					break;
				
				// Case 3 maps the reply's numeric code to a verify-code failure toast. Unknown
				// codes show nothing, and a null reply shows a generic failure.
				case 3:
					System.out.println("what3---" + response );
					if(response!=null){
					try {
						JSONObject jsonObject = new JSONObject(response);
						int code = jsonObject.getInt("code");
						switch (code) {
						
						case 1:
							T.show(mActivity, "验证码获取失败,没有手机号!", 1000);
							break;
						case 2:
							T.show(mActivity, "验证码获取失败,没有验证码类型!", 1000);
							break;						
						case 3:
							T.show(mActivity, "验证码获取失败,手机号未注册!", 1000);
							break;
						case 4:
							T.show(mActivity, "验证码获取失败,验证码生成失败!", 1000);
							break;
						case 5:
							T.show(mActivity, "验证码获取失败,手机发送失败!", 1000);
							break;

						default:
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					}else{
						T.show(mActivity, "验证码获取失败!", 1000);
					}
					break;
					
				// Case 4 maps the numeric code to a registration failure toast; for example, code
				// 4 reports that the phone is already registered.
				case 4:
					System.out.println("what4---" + response);
					if(response !=null){
						try {
							JSONObject jsonObj = new JSONObject(response);
							int code = jsonObj.getInt("code");
							switch (code) {
							case 1:
								T.show(mActivity, "注册失败,需要邀请码才能注册!", 1000);
								break;
							case 2:
								T.show(mActivity, "注册失败,邀请码无效!", 1000);
								break;
							case 3:
								T.show(mActivity, "注册失败,邀请码已经被使用过了!", 1000);
								break;
							case 11:
								T.show(mActivity, "注册失败,没有用户类型!", 1000);
								break;
							case 12:
								T.show(mActivity, "注册失败,没有密码!", 1000);
								break;
							case 13:
								T.show(mActivity, "注册失败,用户类型无效 !", 1000);
								break;
							case 14:
								T.show(mActivity, "注册失败,没填写手机号!", 1000);
								break;
							case 15:
								T.show(mActivity, "注册失败,用户数据无效!", 1000);
								break;
							case 16:
								T.show(mActivity, "注册失败,用户扩展信息无效!", 1000);
								break;
							case 17:
								T.show(mActivity, "注册失败,用户DM数据无效!", 1000);
								break;
							case 21:
								T.show(mActivity, "注册失败,添加用户数据失败!", 1000);
								break;
							case 22:
								T.show(mActivity, "注册失败,添加用户扩展信息失败!", 1000);
								break;
							case 23:
								T.show(mActivity, "注册失败,添加用户DM失败 !", 1000);
								break;
							case 4:
								T.show(mActivity, "注册失败,手机号已经注册!", 1000);
								break;
							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
					T.show(mActivity, "注册失败!", 1000);
					}
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Each tick disables the send button and shows the whole seconds left, so 45300 ms shows
	 * "45秒". onFinish re-enables it with the resend label and the normal background.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和间隔时间
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_send.setText("重新验证");
			btn_send.setClickable(true);
			btn_send.setBackgroundResource(R.drawable.register_button_bg);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_send.setClickable(false);
			btn_send.setText(millisUntilFinished / 1000 + "秒");
			btn_send.setBackgroundResource(R.drawable.btn_jinzhi_bg);
		}
	}
}
