/*
 * Shows a full-screen splash, starts the shared location client, loads the stored account,
 * password and uid, and asks the server for the latest version. The version callbacks in xsend
 * decide the next step. A newer forced version sends message 8 to mHandler2, which opens an update
 * dialog. Any other outcome posts one routing runnable on mHandler after 2000 ms. onResume and
 * onPause also report device data with a launch code, and pressing back cancels any routing still
 * pending.
 */
package com.melsanor.yixin.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;
import cn.jalvador.util.Util;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.wangjie.fragmenttabhost.MainNewActivity;
import com.selrelio.app.XXApp;
import com.selrelio.service.UpdateService;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.selrelio.util.Utils;
import com.melsanor.yixin.model.result.VersionResult;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
	private LocationClient mLocationClient;
	/**
	 * Location settings applied to the shared client by InitLocation.
	 */
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Battery_Saving;
	private String tempcoor = "bd09ll";
	private Handler mHandler;
	/**
	 * Read from preferences in onCreate and used by the routing checks in xsend's callbacks.
	 */
	String account, password;
	boolean isCompleteInfo;
	/**
	 * 0 means no stored user id; onResume and onPause then report without an id in the path.
	 */
	int uid;
	/**
	 * Routing targets are posted with a 2000 ms delay; each one finishes the splash so that back
	 * does not return to it.
	 */
	Runnable gotoGuideAct = new Runnable() {
		@Override
		public void run() {
			// Clears the first-run flag so the next launch skips the guide and goes through the
			// password checks.
			PreferenceUtils.setPrefBoolean(SplashActivity.mActivity,
					"isFirst_1.7.1", false);
			startActivity(new Intent(SplashActivity.this, FlashAspActivity.class));
			overridePendingTransition(R.anim.zoom_enter1, R.anim.zoom_exit1);
			SplashActivity.this.finish();
		}
	};

	Runnable gotoLoginAct = new Runnable() {
		@Override
		public void run() {
			startActivity(new Intent(SplashActivity.this, LoginActivity.class));
			overridePendingTransition(R.anim.zoom_enter1, R.anim.zoom_exit1);
			SplashActivity.this.finish();
		}
	};
	Runnable gotoMainAct = new Runnable() {
		@Override
		public void run() {
			startActivity(new Intent(SplashActivity.this, MainNewActivity.class));
			overridePendingTransition(R.anim.zoom_enter1, R.anim.zoom_exit1);
			SplashActivity.this.finish();
		}
	};
	Runnable gotoBasicInfo = new Runnable() {
		@Override
		public void run() {
			startActivity(new Intent(SplashActivity.this, UserDataActivity.class)
					.putExtra("flag", 1));
			overridePendingTransition(R.anim.zoom_enter1, R.anim.zoom_exit1);
			SplashActivity.this.finish();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		if (isFlag) {
			MobclickAgent.onPageStart(getClass().getName());
			MobclickAgent.onResume(this);
		}
		JPushInterface.onResume(this);

		// Reports a launch event with code 1 here and 2 in onPause; uid was loaded in onCreate,
		// which runs before the first onResume.
		JSONObject jsonData = Utils.initDeviceJsonData(this, "LAUNCH", 1);
		if (uid == 0) {
			// 没有登录
			send("https://api.health-app.example:8293/api/deviceinfo/", jsonData);
		} else {
			send("https://api.health-app.example:8293/api/deviceinfo/" + uid + "/", jsonData);
		}
	}

	/**
	 * Returns the package's versionName, or an empty string if the lookup throws.
	 */
	private String getVersionName() {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo;
		String version = "";
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isFlag) {
			MobclickAgent.onPageEnd(getClass().getName());
			MobclickAgent.onPause(this);
		}
		JPushInterface.onPause(this);

		JSONObject jsonData = Utils.initDeviceJsonData(this, "LAUNCH", 2);
		if (uid == 0) {
			// 没有登录
			send("https://api.health-app.example:8293/api/deviceinfo/", jsonData);
		} else {
			send("https://api.health-app.example:8293/api/deviceinfo/" + uid + "/", jsonData);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 去掉信息栏
		setContentView(R.layout.splash);
		XXApp.getInstance().addActivity(this);
		Util.print("XXApp.UMENG_CHANNEL--"+XXApp.UMENG_CHANNEL);
		// The location client belongs to the application object; this screen configures it, starts
		// it here and stops it in onStop.
		mLocationClient = ((XXApp) getApplication()).mLocationClient;
		// The options are set before start is called.
		InitLocation();
		mLocationClient.start();
		MobclickAgent.updateOnlineConfig(SplashActivity.this);
		int with = T.getDeviceWidth(this);
		System.out.println("设备的宽度---" + with);
		mHandler = new Handler();
		password = PreferenceUtils.getPrefString(SplashActivity.this,
				"password", "");
		account = PreferenceUtils.getPrefString(SplashActivity.this, "account",
				"");
		isCompleteInfo = PreferenceUtils.getPrefBoolean(
 				SplashActivity.this, account, false); // 是否完成了基本信息
		uid = PreferenceUtils.getPrefInt(this, "uid", 0);
		// The query carries the channel, the installed versionName and the user type; only the two
		// callbacks of this request choose where the splash goes next.
		xsend("https://api.health-app.example:8293/api/version/?type=android&channel_id="+XXApp.UMENG_CHANNEL+"&version=" + Utils.getVersionName(this) + "&user_type=patient");
	}

	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType(tempcoor);// 返回的定位结果是百度经纬度，默认值gcj02
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}

	protected void onStop() {
		// Stops the client started in onCreate before the activity stops.
		mLocationClient.stop();
		super.onStop();
	}

	public void xsend(String url) {
		NetUtil.get2(mActivity, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Util.print("启动页获取版本失败-----response--" + msg);
				// Routing order: guide if the first-run flag is true (true when unset), main if a
				// password is stored and info is complete, basic info if a password is stored but
				// info is incomplete, otherwise login.
				boolean isFirst = PreferenceUtils.getPrefBoolean(
						SplashActivity.mActivity, "isFirst_1.7.1", true);
				if (isFirst) {
					mHandler.postDelayed(gotoGuideAct, 2000);
				} else if (!TextUtils.isEmpty(password) && isCompleteInfo) {
					mHandler.postDelayed(gotoMainAct, 2000);
				} else if (!TextUtils.isEmpty(password) && !isCompleteInfo) {
					mHandler.postDelayed(gotoBasicInfo, 2000);
				} else {
					mHandler.postDelayed(gotoLoginAct, 2000);
				}

			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				Util.print("启动页获取版本-----response--" + response.result);

				Gson gson = new Gson();
				try {
					VersionResult versionResult = gson.fromJson(response.result
							.toString(), VersionResult.class);
					Util.print("服务器版本号---"
							+ versionResult.getPatient_ver_no() + "--本地版本号---"
							+ getVersionCode());
					// A forced update needs a strictly greater server version and the force flag:
					// server 12, local 10, force true shows the dialog and posts no routing;
					// server 10, local 10 routes as usual.
					if (versionResult.getPatient_ver_no() > getVersionCode()
							&& versionResult.isPatient_force_update()) {
						Message msg = new Message();
						msg.what = 8;
						msg.obj = versionResult;
						mHandler2.sendMessage(msg);
					} else {
						boolean isFirst = PreferenceUtils.getPrefBoolean(
								SplashActivity.mActivity, "isFirst_1.7.1", true);
						if (isFirst) {
							mHandler.postDelayed(gotoGuideAct, 2000);
						} else if (!TextUtils.isEmpty(password) && isCompleteInfo) {
							mHandler.postDelayed(gotoMainAct, 2000);
						} else if (!TextUtils.isEmpty(password) && !isCompleteInfo) {
							mHandler.postDelayed(gotoBasicInfo, 2000);
						} else {
							mHandler.postDelayed(gotoLoginAct, 2000);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A parse failure or getVersionCode throwing falls back to the failure path,
					// so the user is still routed.
					onFailure(null, e.toString());
				}
			}

		});
	}

	/**
	 * Handles message 8 from xsend on the main thread; the dialog can't be cancelled and has only
	 * a positive button, so the only way on is starting the update.
	 */
	private Handler mHandler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 8:
				final VersionResult versionResult = (VersionResult) msg.obj;
				if (versionResult.isPatient_force_update()) { // 强制更新
					AlertDialog.Builder alert = new AlertDialog.Builder(
							SplashActivity.this);
					alert.setCancelable(false); // 不能通过返回键取消弹出框
					alert.setTitle("软件升级")
							.setMessage(
									"发现新版本,建议立即更新使用.\n"
											+ versionResult
													.getPatient_ver_feature())
							.setPositiveButton("更新",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											try {
												getVersionCode();
											} catch (Exception e) {
												e.printStackTrace();
											}
											Intent updateIntent = new Intent(
													SplashActivity.this,
													UpdateService.class);
											// UpdateService receives the version name as app_name
											// and the download address as down_url.
											updateIntent
													.putExtra(
															"app_name",
															versionResult
																	.getPatient_ver_name());
											Util.print("小林--main---"
													+ versionResult
															.getPatient_ver_name());
											if (versionResult != null) {
												updateIntent
														.putExtra(
																"down_url",
																versionResult
																		.getPatient_ver_url());

											}
											startService(updateIntent);

										}
									});
					alert.create().show();
				}
				break;
			}
		};
	};

	/**
	 * Returns the installed versionCode; unlike getVersionName, it lets the lookup exception reach
	 * the caller.
	 */
	private int getVersionCode() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo;
		int version = 0;

		packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		String version1 = packInfo.versionName;
		version = packInfo.versionCode;
		return version;
	}

	@Override
	public void onBackPressed() {
		// Drops the pending routing runnables so that no screen opens after the user backs out
		// during the 2000 ms wait.
		mHandler.removeCallbacksAndMessages(null);
		super.onBackPressed();
		overridePendingTransition(0, R.anim.zoom_exit);
	}
}
