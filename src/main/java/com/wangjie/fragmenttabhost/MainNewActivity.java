/*
 * Hosts a five-tab bottom bar where each tab shows one fragment from a fixed list, all placed in
 * one container and switched by hiding and showing. On create it sets the push alias from the
 * stored uid, starts the chat service and adds only the middle fragment (index 2); the other
 * fragments are added the first time their tab is clicked. Each resume registers two receivers,
 * binds the service and joins the app's listener sets, and onPause undoes each of these, so the
 * two must stay paired. Service status, network changes and the reminder response are turned into
 * mHandler message codes that set the title, badges, network banner or update dialog. The static
 * versionFlag limits the version check to the first reminder response per activity instance.
 */
package com.wangjie.fragmenttabhost;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jalvador.util.Util;

import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.app.XBroadcastReceiver;
import com.selrelio.app.XXApp;
import com.selrelio.service.IConnectionStatusCallback;
import com.selrelio.service.UpdateService;
import com.selrelio.service.XXService;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.melsanor.yixin.activity.BaseActivity;
import com.melsanor.yixin.model.IMMessage;
import com.melsanor.yixin.model.result.RemindResult;
import com.melsanor.yixin.model.result.VersionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import me.maxwin.view.SoftKeyBoardSatusView;

import org.jivesoftware.smack.RosterEntry;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainNewActivity extends BaseActivity implements
		IConnectionStatusCallback, XBroadcastReceiver.EventHandler, BaseActivity.AbsNewMsg, View.OnClickListener,
		SoftKeyBoardSatusView.SoftkeyBoardListener {
	private LinearLayout ll_service;
	private RelativeLayout ll4;
	private LinearLayout ll2;
	private RelativeLayout ll1, ll3;
	public Activity mActivity;
	public ImageView iv1, iv2, iv3, iv4, iv_num1, iv_num_tyq,iv_num_bbt,iv_service;
	private TextView tv1, tv2, tv3, tv4,tv_service;
	private XXService mXxService;
	private List<RosterEntry> list;
	/**
	 * myReceiver and tangyouquanAlarmReceiver are registered in onResume and unregistered in
	 * onPause; stopReceiver lives from onCreate to onDestroy.
	 */
	public BroadcastReceiver myReceiver = new MyReceiver();
	public BroadcastReceiver stopReceiver = new stopReceiver();
	private BroadcastReceiver tangyouquanAlarmReceiver = new TANGYOUQUANAlarmReceiver();
	/**
	 * Index order is fixed by onCreate (0 TabAFmNew, 1 MyRecordFragment, 2 MainTabFregment, 3
	 * TabCFm, 4 TabDFm); the casts in onCreate, the cases in onClick and currentTab all depend on
	 * it.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	SoftKeyBoardSatusView satusView;
	public MyRecordFragment bFm;
	public TabAFmNew aFm;
	public MainTabFregment mainTabFregment;
	public TabDFm dFm;
	public TabCFm cFm;
	public LinearLayout tab;
	private RadioGroup rgs;
	IMMessage receiveMsg3;
	private int rootBottom = Integer.MIN_VALUE;
	/** 检查新版本次数 */
	public static int versionFlag = 0;
	/**
	 * Starts at 2 to match the only fragment added in onCreate; getCurrentFragment reads it to
	 * pause the tab being left.
	 */
	private int currentTab = 2;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Reset so that a new instance of this activity runs the version check again.
		versionFlag = 0;
		// Pairs with the registration in onCreate.
		unregisterReceiver(stopReceiver);
		dissMissDialog2(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		XXApp.getInstance().addActivity(this);
		isMainActivityCreate = true;

		satusView = (SoftKeyBoardSatusView) findViewById(R.id.login_soft_status_view);
		satusView.setSoftKeyBoardListener(this);
		// The translucent status and navigation flags exist from API 19 on.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		
		// Falls back to 0 when no uid is stored, which makes the push alias the string "0".
		int myuid = PreferenceUtils.getPrefInt(this, "uid", 0);
		Util.print("开始绑定病人jpush别名---"+myuid);
		// The alias is the uid as text and tags are null; the callback only logs, with code 0
		// meaning success and 6002 a timeout, and no retry is made.
		JPushInterface.setAliasAndTags(getApplicationContext(), myuid+"", null, new TagAliasCallback() {
			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				String logs;
				switch (code) {
				case 0:
					logs = "Set tag and alias success";
					Util.print(logs);
					break;
				case 6002:
					logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
					Util.print(logs);
					break;

				default:
					logs = "Failed with errorCode = " + code;
					Util.print(logs);
					break;
				}
			}

		});
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.openActivityDurationTrack(false);
		mActivity = this;
		// Starting the service, not just binding it, keeps it running after onPause unbinds.
		mActivity.startService(new Intent(mActivity, XXService.class));
		IntentFilter filter = new IntentFilter();
		// Lets any component finish this activity by sending a "stopMain" broadcast.
		filter.addAction("stopMain");
		registerReceiver(stopReceiver, filter);

		fragments.add(new TabAFmNew());
		fragments.add(new MyRecordFragment());
		fragments.add(new MainTabFregment());
		fragments.add(new TabCFm());
		fragments.add(new TabDFm());
		
		// Must run before any click, because onClick uses the views it looks up.
		initBottomView();
		
		aFm = (TabAFmNew) fragments.get(0);
		bFm = (MyRecordFragment) fragments.get(1);
		mainTabFregment = (MainTabFregment) fragments.get(2);
		cFm = (TabCFm) fragments.get(3);
		dFm = (TabDFm) fragments.get(4);
		
		View activityRootView = findViewById(R.id.activityRoot);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
			}

		});
		// Only the home fragment is added here; onClick adds each other fragment on its first
		// visit.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.tab_content, fragments.get(2));
		ft.commit();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void send(String url, JSONObject jsonData) {
		NetUtil.post(this, url, jsonData, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Util.print("MainActivity--上传设备信息成功--" + arg0.result);
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Util.print("MainActivity--上传设备信息失败--" + arg1+"arg0--"+arg0.getExceptionCode());

			}
		});
	}

	/**
	 * Returns the installed versionName, or an empty string if the package lookup fails.
	 */
	private String getVersionName() {
		// 获取packagemanager的实例
		String version = "";
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Time of the last back press that showed the hint; it starts at 0, so the first press always
	 * shows the hint.
	 */
	private long firstTime;

	
	private void initBottomView() {
		tab = (LinearLayout) findViewById(R.id.tab);
		iv_num1 = (ImageView) findViewById(R.id.iv_num1);
		iv_num_bbt = (ImageView) findViewById(R.id.iv_num_bbt);
		iv_num_tyq = (ImageView) findViewById(R.id.iv_num_tyq);
		ll1 = (RelativeLayout) findViewById(R.id.ll1);
		ll2 = (LinearLayout) findViewById(R.id.ll2);
		ll3 = (RelativeLayout) findViewById(R.id.ll3);
		ll4 = (RelativeLayout) findViewById(R.id.ll4);
		ll_service=(LinearLayout) findViewById(R.id.ll_service);
		
		iv1 = (ImageView) findViewById(R.id.iv1);
		iv2 = (ImageView) findViewById(R.id.iv2);
		iv3 = (ImageView) findViewById(R.id.iv3);
		iv4 = (ImageView) findViewById(R.id.iv4);
		iv_service=(ImageView) findViewById(R.id.iv_service);
		
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv4 = (TextView) findViewById(R.id.tv4);
		tv_service = (TextView) findViewById(R.id.tv_service);
		
		ll1.setOnClickListener(this);
		ll2.setOnClickListener(this);
		ll3.setOnClickListener(this);
		ll4.setOnClickListener(this);
		ll_service.setOnClickListener(this);
		
	}
	
	@Override
	public void onBackPressed() {
		// Example: presses at t and t+2000 ms finish the activity; a second press at t+3500 ms
		// only restarts the 3-second window.
		if (System.currentTimeMillis() - firstTime < 3000) {
			finish();
		} else {
			firstTime = System.currentTimeMillis();
			T.showShort(this, R.string.press_again_backrun);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isFlag comes from BaseActivity and gates the analytics pause/resume calls.
		if (isFlag) {
			MobclickAgent.onPause(this);
			System.out.println("MainActivity____onPause");
		}
		
		unbindXMPPService();
		XBroadcastReceiver.mListeners.remove(this);
		XXApp.mListeners1.remove(this);
		// unregisterReceiver throws if the receiver is not registered, so these two must keep
		// matching the registrations in onResume.
		unregisterReceiver(myReceiver);
		unregisterReceiver(tangyouquanAlarmReceiver);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFlag) {
			MobclickAgent.onResume(this);
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("add");
		registerReceiver(myReceiver, filter);
		registerReceiver(tangyouquanAlarmReceiver, new IntentFilter("TANGYOUQUAN_ALARM"));
		System.out.println("MainActivity____onResume");
		geta();
		// Binding completes later in onServiceConnected, so the check below sees the service from
		// an earlier connection, or null on the first resume, in which case the title shows the
		// disconnected text until a status callback updates it.
		bindXMPPService();
		if (!isConnected()) {
			if (TabAFmNew.mTitle != null) {
				TabAFmNew.mTitle.setTitle("未连接");
				TabAFmNew.mTitle.hiddenTitleProgressBar();
			}

		}
		
		// Joins the listener sets that deliver onNetChange and receiveNewMsg; onPause removes this
		// activity again.
		XBroadcastReceiver.mListeners.add(this);
		XXApp.mListeners1.add(this);
		// Sets the network banner from the current state rather than waiting for the next change
		// event.
		if (NetUtil.getNetworkState(mActivity) == NetUtil.NETWORN_NONE) {
			if (aFm.mNetErrorView != null) {
				aFm.mNetErrorView.setVisibility(View.VISIBLE);
			}
		} else {
			if (aFm.mNetErrorView != null) {
				aFm.mNetErrorView.setVisibility(View.GONE);
			}

		}
		
		// Keeps the saved druid preference (0 when absent) in the field.
		druid = PreferenceUtils.getPrefInt(mActivity,"druid", 0);
		PreferenceUtils.getPrefInt(mActivity, "uid", 0);
		String druid = ""+PreferenceUtils.getPrefInt(this, "druid",0);
		PreferenceUtils.getPrefBoolean(this, druid, false);
		PreferenceUtils.getPrefBoolean(this, "other", false);
	}

	/**
	 * On an "add" broadcast shows a toast with the user1 extra and shows the iv_num1 badge; the
	 * other extras are read but not used.
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent i) {
			System.out.println("baseactivity---" + i.getAction());
			if ("add".equals(i.getAction())) {
				String u = i.getStringExtra("user1");
				String contentView = i.getStringExtra("user2");
				String nickname = i.getStringExtra("name");
				Toast.makeText(mActivity, "mainActivity的添加好友广播" + i.getAction() + "--" + u, Toast.LENGTH_SHORT).show();
				iv_num1.setVisibility(View.VISIBLE);

			}
		}
	}

	/**
	 * Fetches reminders for the stored uid when the alarm broadcast arrives, and only if a network
	 * is connected.
	 */
	private class TANGYOUQUANAlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent i) {
			System.out.println("定时来执行----");
			int uid = PreferenceUtils.getPrefInt(mActivity, "uid", 0);

			if (NetUtil.isNetworkConnected(mActivity)) {
				String url = "https://api.clinic.example:8293/api/remind/" + uid + "/?channel_id=" + XXApp.UMENG_CHANNEL;
				send(url);
			}

		}
	}
	/**
	 * Message codes: -1, 0 and 1 come from connectionStatusChanged and set the title; 4 and 5 come
	 * from onNetChange and show or hide the banner; 7 and 8 come from the version check; 9 comes
	 * from the reminder share count. Posting here keeps these view changes on the main looper.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				if (TabAFmNew.mTitle != null) {
					TabAFmNew.mTitle.setTitle("未连接");
					TabAFmNew.mTitle.hiddenTitleProgressBar();
				}
				break;
			case 0:
				if (TabAFmNew.mTitle != null) {
					TabAFmNew.mTitle.setTitle("问诊");
					TabAFmNew.mTitle.hiddenTitleProgressBar();
				}
				break;
			case 1:
				if (TabAFmNew.mTitle != null) {
					TabAFmNew.mTitle.setTitle("连接中...");
					TabAFmNew.mTitle.showTitleProgressBar();
				}
				break;
			case 4:
				if (aFm.mNetErrorView != null) {
					aFm.mNetErrorView.setVisibility(View.VISIBLE);
				}
				break;
			case 5:
				if (aFm.mNetErrorView != null) {
					aFm.mNetErrorView.setVisibility(View.GONE);
				}
				break;
			case 7:
				// The "me" preference is written by send before code 7 is posted, so the badge
				// reflects that comparison.
				boolean isShowMe1 = PreferenceUtils.getPrefBoolean(MainNewActivity.this, "me", false);
				if (isShowMe1) {
					iv_num1.setVisibility(View.VISIBLE);
				} else {
					iv_num1.setVisibility(View.GONE);
				}
				// Refreshes the "me" tab by calling its onResume, but only once its list view
				// exists.
				if (dFm.listview_all != null) {
					dFm.onResume();
				}
				break;
			case 8:
				// Code 8 is posted only by xsend, with the parsed VersionResult attached as obj.
				final VersionResult versionResult = (VersionResult) msg.obj;
				boolean isShowMe = PreferenceUtils.getPrefBoolean(MainNewActivity.this, "me", false);
				if (isShowMe) {
					iv_num1.setVisibility(View.VISIBLE);
				} else {
					iv_num1.setVisibility(View.GONE);
				}
				if (dFm.listview_all != null) {
					dFm.onResume();
				}
				// A forced update builds a non-cancelable dialog with no cancel button, so Update
				// is the only way out and it starts UpdateService.
				if (versionResult.isPatient_force_update()) {
					AlertDialog.Builder alert = new AlertDialog.Builder(MainNewActivity.this);
					alert.setCancelable(false);
					alert.setTitle("软件升级").setMessage("发现新版本,建议立即更新使用.\n"+versionResult.getPatient_ver_feature())
							.setPositiveButton("更新", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										getVersionCode();
									} catch (Exception e) {
										e.printStackTrace();
									}
									// UpdateService receives the version name as "app_name" and
									// the download address as "down_url".
									Intent updateIntent = new Intent(MainNewActivity.this, UpdateService.class);
									updateIntent.putExtra("app_name", versionResult.getPatient_ver_name());
									Util.print("林风--main---"+versionResult.getPatient_ver_name());
									if (versionResult != null) {
										updateIntent.putExtra("down_url", versionResult.getPatient_ver_url());
									}
									startService(updateIntent);
								}
							});

					alert.create().show();
				} else {
					// A normal update dialog is cancelable and adds a Cancel button that just
					// dismisses it.
					AlertDialog.Builder alert = new AlertDialog.Builder(MainNewActivity.this);
					alert.setTitle("软件升级").setMessage("发现新版本,建议立即更新使用.\n"+versionResult.getPatient_ver_feature())
							.setPositiveButton("更新", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										getVersionCode();
									} catch (Exception e) {
										e.printStackTrace();
									}
									Intent updateIntent = new Intent(MainNewActivity.this, UpdateService.class);
									updateIntent.putExtra("app_name", versionResult.getPatient_ver_name());
									Util.print("林风--main---"+versionResult.getPatient_ver_name());
									if (versionResult != null) {
										updateIntent.putExtra("down_url", versionResult.getPatient_ver_url());
									}
									startService(updateIntent);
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
			case 9:
				// Code 9 only shows the badge; it is hidden when the ll3 tab is opened.
				boolean isShowTyq = PreferenceUtils.getPrefBoolean(MainNewActivity.this, "tyq", false);
				if (isShowTyq) {
					iv_num_tyq.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};
	public static boolean isMainActivityCreate = false;

	@Override
	public void onClick(View v) {
		// Resets all five tabs to the normal icon and text colour first; the matching case then
		// highlights the chosen tab.
		ll1.setBackgroundResource(R.drawable.tab_bg);
		ll2.setBackgroundResource(R.drawable.tab_bg);
		ll3.setBackgroundResource(R.drawable.tab_bg);
		ll4.setBackgroundResource(R.drawable.tab_bg);
		ll_service.setBackgroundResource(R.drawable.tab_bg);
		iv1.setImageResource(R.drawable.yixin_nomal);
		iv2.setImageResource(R.drawable.record_nomal);
		iv3.setImageResource(R.drawable.tangyouquan_nomal);
		iv4.setImageResource(R.drawable.myself_nomal);
		iv_service.setImageResource(R.drawable.home_n);
		tv1.setTextColor(getResources().getColor(R.color.tabcolor_nomal));
		tv2.setTextColor(getResources().getColor(R.color.tabcolor_nomal));
		tv3.setTextColor(getResources().getColor(R.color.tabcolor_nomal));
		tv4.setTextColor(getResources().getColor(R.color.tabcolor_nomal));
		tv_service.setTextColor(getResources().getColor(R.color.tabcolor_nomal));

		switch (v.getId()) {

		case R.id.ll3:
			ll3.setBackgroundResource(R.drawable.tab_bg);
			iv3.setImageResource(R.drawable.tangyouquan_pressed);
			tv3.setTextColor(getResources().getColor(R.color.tabcolor_pressed));
			// Clearing the flag and reading it back hides the badge once this tab is opened.
			PreferenceUtils.setPrefBoolean(MainNewActivity.this, "tyq", false);
			
			boolean isShowTyq = PreferenceUtils.getPrefBoolean(MainNewActivity.this, "tyq", false);
			if (isShowTyq) {
				iv_num_tyq.setVisibility(View.VISIBLE);
			} else {
				iv_num_tyq.setVisibility(View.GONE);
			}
			
			Fragment fragment2 = fragments.get(3);
			FragmentTransaction ft2 = obtainFragmentTransaction(3);
			// currentTab still points at the tab being left, because showTab updates it later;
			// onPause is called directly, not through the fragment lifecycle.
			getCurrentFragment().onPause(); // 暂停当前tab
			if (fragment2.isAdded()) {
				
				fragment2.onResume(); // 启动目标tab的onResume()
			} else {
				// First visit: the fragment joins the container in this transaction.
				ft2.add(R.id.tab_content, fragment2);
			}
			// showTab commits its own show and hide transactions and updates currentTab before ft2
			// commits.
			showTab(3); // 显示目标tab
			ft2.commit();

			break;

		case R.id.ll1:
			ll1.setBackgroundResource(R.drawable.tab_bg);
			iv1.setImageResource(R.drawable.yixin_pressed);
			tv1.setTextColor(getResources().getColor(R.color.tabcolor_pressed));

			Fragment fragment = fragments.get(0);
			FragmentTransaction ft = obtainFragmentTransaction(0);
			getCurrentFragment().onPause(); // 暂停当前tab
			if (fragment.isAdded()) {
				fragment.onResume(); // 启动目标tab的onResume()
			} else {
				ft.add(R.id.tab_content, fragment);
			}
			showTab(0); // 显示目标tab
			ft.commit();

			break;
		case R.id.ll2:
			ll2.setBackgroundResource(R.drawable.tab_bg);
			iv2.setImageResource(R.drawable.record_pressed);
			tv2.setTextColor(getResources().getColor(R.color.tabcolor_pressed));
			Fragment fragment1 = fragments.get(1);
			FragmentTransaction ft1 = obtainFragmentTransaction(1);
			getCurrentFragment().onPause(); // 暂停当前tab
			if (fragment1.isAdded()) {
				fragment1.onResume(); // 启动目标tab的onResume()
			} else {
				ft1.add(R.id.tab_content, fragment1);
			}
			showTab(1); // 显示目标tab
			ft1.commit();
			break;
		// The ll_service tab maps to index 2, the fragment added in onCreate.
		case R.id.ll_service:
			ll_service.setBackgroundResource(R.drawable.tab_bg);
			iv_service.setImageResource(R.drawable.home_p);
			tv_service.setTextColor(getResources().getColor(R.color.tabcolor_pressed));

			Fragment fragment4 = fragments.get(2);
			FragmentTransaction ft4 = obtainFragmentTransaction(2);
			getCurrentFragment().onPause(); // 暂停当前tab
			if (fragment4.isAdded()) {
				fragment4.onResume(); // 启动目标tab的onResume()
			} else {
				ft4.add(R.id.tab_content, fragment4);
			}
			showTab(2); // 显示目标tab
			ft4.commit();

			break;
		case R.id.ll4:
			ll4.setBackgroundResource(R.drawable.tab_bg);
			iv4.setImageResource(R.drawable.myself_pressed);
			tv4.setTextColor(getResources().getColor(R.color.tabcolor_pressed));

			// The ll4 tab maps to index 4.
			Fragment fragment3 = fragments.get(4);
			FragmentTransaction ft3 = obtainFragmentTransaction(4);
			getCurrentFragment().onPause(); // 暂停当前tab
			if (fragment3.isAdded()) {
				fragment3.onResume(); // 启动目标tab的onResume()
			} else {
				ft3.add(R.id.tab_content, fragment3);
			}
			showTab(4); // 显示目标tab
			ft3.commit();
			break;

		default:
			break;
		}
	}

	/**
	 * Builds and commits one transaction per fragment, showing only idx and hiding the rest; for
	 * example, idx 3 shows fragment 3 and hides 0, 1, 2 and 4, then sets currentTab to 3.
	 */
	private void showTab(int idx) {
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			FragmentTransaction ft = obtainFragmentTransaction(idx);

			if (idx == i) {
				ft.show(fragment);
			} else {
				ft.hide(fragment);
			}
			ft.commit();
		}
		currentTab = idx; // 更新目标tab为当前tab
	}

	/**
	 * 获取一个新的FragmentTransaction
	 * 
	 * @param index
	 * @return
	 */
	private FragmentTransaction obtainFragmentTransaction(int index) {
		// Each call returns a new transaction from the support fragment manager.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		return ft;
	}

	public int getCurrentTab() {
		return currentTab;
	}

	/**
	 * Returns the fragment at currentTab from the fixed list.
	 */
	public Fragment getCurrentFragment() {
		return fragments.get(currentTab);
	}

	/**
	 * Finishes this activity when a "stopMain" broadcast arrives.
	 */
	private class stopReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent i) {
			System.out.println("stopMain---" + i.getAction());
			if ("stopMain".equals(i.getAction())) {
				System.out.println("进入stopMain----------");
				finish();

			}

		}

	}

	public void geta() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// get running task
		ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);
		// get class name
		String name = info.topActivity.getShortClassName();
		String aName = info.topActivity.getClassName();
		String pName = info.topActivity.getPackageName();
	}

	/**
	 * Fetches the reminder JSON; only the JSONObject success path acts, and the failure and array
	 * paths just log.
	 */
	public void send(String url) {
		NetUtil.get(mActivity, url, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(Throwable e, JSONArray errorResponse) {
				super.onFailure(e, errorResponse);
				System.out.println("onFailure--JSONArray---获取提醒失败2" + errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				System.out.println("onFailure--JSONArray---获取提醒失败1" + errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, JSONArray response) {
				super.onSuccess(statusCode, response);
				System.out.println("测试-----response--" + response);
			}

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				System.out.println("获取提醒成功-----response--" + response);
				Gson gson = new Gson();
				// Parses the whole response into RemindResult with Gson.
				RemindResult remindResult = gson.fromJson(response.toString(), RemindResult.class);
				// A positive share count sets the "tyq" flag and posts code 9 to show that tab's
				// badge.
				if (remindResult.getShare() > 0) {
					PreferenceUtils.setPrefBoolean(MainNewActivity.this, "tyq", true);
					mHandler.sendEmptyMessage(9);
				}
				if (versionFlag == 0) {
					try {
						System.out.println("服务器版本号---" + remindResult.getVersion() + "--本地版本号---" + getVersionCode());
						// Compares the server's Android patient version with the installed
						// versionCode; for example, server 12 against local 10 sets "me" and
						// fetches version details, while 10 against 10 clears "me" and posts code
						// 7.
						if (remindResult.getAndroid_patient_version() > getVersionCode()) {
							PreferenceUtils.setPrefBoolean(MainNewActivity.this, "me", true);
							xsend("https://api.clinic.example:8293/api/version/?type=android&channel_id="
									+ XXApp.UMENG_CHANNEL);
						} else {
							PreferenceUtils.setPrefBoolean(MainNewActivity.this, "me", false);
							mHandler.sendEmptyMessage(7);
						}
					} catch (Exception e) {
						// Catches a failed version lookup in getVersionCode, which skips the
						// comparison for this response.
						e.printStackTrace();
					}
					// Incremented even when the comparison threw, so the check is not retried by
					// later responses.
					versionFlag++;
				}
			}

		});
	}

	/**
	 * Fetches the version details; both callbacks dismiss the dialog from BaseActivity before
	 * anything else.
	 */
	public void xsend(String url) {
		NetUtil.get2(mActivity, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dissMissDialog2(MainNewActivity.this);
				Util.print("获取版本失败-----response--" + arg1);
				T.show(mActivity, "版本获取失败", 1000);

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				dissMissDialog2(MainNewActivity.this);
				Util.print("获取版本-----response--" + arg0.result);
				Gson gson = new Gson();
				try {
					VersionResult versionResult = gson.fromJson(arg0.result.toString(), VersionResult.class);
					Util.print("服务器版本号---" + versionResult.getPatient_ver_no() + "--本地版本号---" + getVersionCode());
					// Re-checks the number returned here against the local code; only a newer
					// version posts code 8 with the result, so an equal number shows no dialog.
					if (versionResult.getPatient_ver_no() > getVersionCode()) {
						Message msg = new Message();
						msg.what = 8;
						msg.obj = versionResult;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		});
	}

	/**
	 * Returns the installed versionCode; the package lookup exception is passed to the caller as
	 * Exception.
	 */
	private int getVersionCode() throws Exception {
		// 获取packagemanager的实例
		String version = null;
		int versionCode = 0;
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo;
		packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		version = packInfo.versionName;
		versionCode = packInfo.versionCode;
		return versionCode;
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		if (arg0 == 0 && bFm.full != null) {
			bFm.full.onActivityResult(arg0, arg1, arg2);
		} else if (arg0 == 3) {
			bFm.xuetangRecordFregment.onActivityResult(arg0, arg1, arg2);

		} else if (arg0 == 7) {
			mainTabFregment.onActivityResult(arg0, arg1, arg2);
		} else if (arg0 == 8) {
			aFm.onActivityResult(arg0, arg1, arg2);
		} else if (arg0 == 9) {
			aFm.siliaoFregment.onActivityResult(arg0, arg1, arg2);
		} else if (arg0 == 10) {
			aFm.siliaoFregment.onActivityResult(arg0, arg1, arg2);
		} else if (bFm.bingliRecordFragment != null) {
			bFm.bingliRecordFragment.onActivityResult(arg0, arg1, arg2);
		}
	}

	int druid;

	/**
	 * On connect, stores the service, shares it through XXApp and registers this activity for
	 * status callbacks. If the service is not yet authenticated, it logs in with the stored
	 * account and password (empty strings when missing); otherwise it sets the connected title and
	 * caches the roster entries in XXApp.
	 */
	ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mXxService = ((XXService.XXBinder) service).getService();
			XXApp.getInstance().setmXxService(mXxService);
			// 注册连接状态回调
			mXxService.registerConnectionStatusCallback(MainNewActivity.this);
			if (!mXxService.isAuthenticated()) {
				String usr = PreferenceUtils.getPrefString(MainNewActivity.this, "account", "");
				String password = PreferenceUtils.getPrefString(MainNewActivity.this, "password", "");
				mXxService.Login(usr, password);
			} else {
				if (TabAFmNew.mTitle != null) {
					TabAFmNew.mTitle.setTitle("问诊");
					TabAFmNew.mTitle.hiddenTitleProgressBar();
				}
				list = mXxService.getAllEntries();
				XXApp.getInstance().setList(list);
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Detaches this activity's status callback before dropping the reference, so
			// isConnected then returns false.
			mXxService.unRegisterConnectionStatusCallback();
			mXxService = null;
		}

	};

	/**
	 * unbindService throws IllegalArgumentException when nothing is bound; the exception is
	 * ignored so that onPause can still continue.
	 */
	private void unbindXMPPService() {
		try {
			if (mXxService != null) {
				mXxService.unRegisterConnectionStatusCallback();
			}
			mActivity.unbindService(mServiceConnection);
		} catch (IllegalArgumentException e) {
		}
	}

	private void bindXMPPService() {
		// BIND_AUTO_CREATE creates the service if it is not running; BIND_DEBUG_UNBIND records
		// unbind calls to help debug mismatched unbinds.
		mActivity.bindService(new Intent(mActivity, XXService.class), mServiceConnection,
				Context.BIND_AUTO_CREATE | Context.BIND_DEBUG_UNBIND);
	}

	private boolean isConnected() {
		// True only while a bound service reports an authenticated session.
		return mXxService != null && mXxService.isAuthenticated();
	}

	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
		System.out.println("MainActivity____connectionStatusChanged");

		switch (connectedState) {
		case 0: // 已连接
			mHandler.sendEmptyMessage(0);

			break;
		case 1: // 连接中
			mHandler.sendEmptyMessage(1);
			break;
		case -1: // 未连接
			mHandler.sendEmptyMessage(-1);
			break;

		default:
			break;
		}

	}

	@Override
	public void onNetChange() {
		System.out.println("MainActivity____onNetChange");
		if (NetUtil.getNetworkState(mActivity) == NetUtil.NETWORN_NONE) {
			T.showShort(mActivity, R.string.net_error_tip);
			mHandler.sendEmptyMessage(4);
		} else {
			mHandler.sendEmptyMessage(5);
		}

	}

	@Override
	public void receiveNewMsg(String from, String message) {
		System.out.println("mainActivity--接受消息--from--" + from + "--message--" + message);
	}

	@Override
	public void keyBoardStatus(int w, int h, int oldw, int oldh) {
		Util.print("keyBoardStatus---------------------------");

	}

	@Override
	public void keyBoardVisable(int move) {
		Util.print("keyBoardVisable----------------------");

		// Waits 200 ms before posting code 2, so the comment bar is shown after the keyboard's
		// layout change.
		handler.sendEmptyMessageDelayed(2, 200);

	}

	@Override
	public void keyBoardInvisable(int move) {
		Util.print("keyBoardInvisable---------------------");

		// Posts code 1 after 200 ms to hide the comment bar once the keyboard is gone.
		handler.sendEmptyMessageDelayed(1, 200);

	}

	/**
	 * Code 2 shows and focuses cFm's comment input; code 1 hides it and clears focus. Both act
	 * only when the bar exists and cFm.positions is 0. Code 1 also makes the bottom tab bar
	 * visible in every case.
	 */
	Handler handler = new Handler() {

		@Override
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:

				if (cFm.all.ll_bottom != null && cFm.positions == 0) {
					cFm.all.ll_bottom.setVisibility(View.GONE);
					cFm.all.et_pinglun.clearFocus();
				}
				tab.setVisibility(View.VISIBLE);

				break;
			case 2:

				if (cFm.all.ll_bottom != null && cFm.positions == 0) {
					cFm.all.ll_bottom.setVisibility(View.VISIBLE);
					cFm.all.et_pinglun.setFocusableInTouchMode(true);
					cFm.all.et_pinglun.requestFocus();
				}

				break;
			}
		}
	};
}
