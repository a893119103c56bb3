/*
 * Hosts five tab fragments in one container and switches among them by showing one fragment and
 * hiding the rest, while the bottom bar marks the chosen tab with pressed images and colours.
 * onCreate starts XXService and posts device details; each onResume re-registers receivers, binds
 * the service and fetches the "druid" user detail, and onPause undoes the binding and
 * registrations. Service status callbacks, network changes and HTTP responses post numbered
 * messages to mHandler, which updates the first tab's title, its error view and the badge icons. A
 * "TANGYOUQUAN_ALARM" broadcast starts the remind request, and its response can lead to a version
 * request and an upgrade dialog.
 */
package com.wangjie.fragmenttabhost;

import android.annotation.SuppressLint;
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
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvador.util.DeviceUtil;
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
import com.selrelio.util.L;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.melsanor.yixin.activity.BaseActivity;
import com.melsanor.yixin.activity.FragmentCallBack;
import com.melsanor.yixin.model.IMMessage;
import com.melsanor.yixin.model.result.RemindResult;
import com.melsanor.yixin.model.result.UserAllInfoResult;
import com.melsanor.yixin.model.result.VersionResult;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.RosterEntry;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers mHandler, an anonymous Handler subclass declared as an instance
 * field of this activity.
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends BaseActivity implements
		IConnectionStatusCallback, XBroadcastReceiver.EventHandler,
		FragmentCallBack, BaseActivity.AbsNewMsg, View.OnClickListener {
	/**
	 * These typed references point into fragments and are set in onCreate: aFm from index 0, bFm
	 * from 1, cFm from 3 and dFm from 4.
	 */
	public TabAFm aFm;
	public MyRecordFragment bFm;
	public TabCFm cFm;
	public TabDFm dFm;
	public Activity mActivity;
	/**
	 * myReceiver is registered in onResume and unregistered in onPause, while stopReceiver lives
	 * from onCreate to onDestroy, so a "stopMain" broadcast can finish the activity even while it
	 * is paused.
	 */
	public BroadcastReceiver myReceiver = new MyReceiver();
	public BroadcastReceiver stopReceiver = new stopReceiver();
	private RadioGroup rgs;
	public LinearLayout tab;
	private RelativeLayout ll1, ll3, ll4;
	private LinearLayout ll2;
	private LinearLayout ll_service;
	private TextView tv1, tv2, tv3, tv4, tv_service;
	public ImageView iv_num1;
	public ImageView iv_num_bbt;
	public ImageView iv_num_tyq;
	public ImageView iv1, iv2, iv3, iv4, iv_service;
	/**
	 * The order is fixed and other code depends on it: 0 TabAFm, 1 MyRecordFragment, 2
	 * MainTabFregment, 3 TabCFm, 4 TabDFm. The casts in onCreate, onClick and onWindowFocusChanged
	 * all use these indexes.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Index into fragments of the tab now shown. It starts at 0, which matches the only fragment
	 * added in onCreate.
	 */
	private int currentTab;
	/**
	 * Time in milliseconds of the last back press that showed the exit hint instead of finishing.
	 */
	private long firstTime;
	/**
	 * Integer.MIN_VALUE marks that the first visible bottom edge of the root view has not been
	 * recorded yet.
	 */
	private int rootBottom = Integer.MIN_VALUE;
	private BroadcastReceiver tangyouquanAlarmReceiver = new TANGYOUQUANAlarmReceiver();
	/**
	 * Set in onCreate and cleared by the first window focus after that, so the switch to the
	 * index-2 tab happens once per creation.
	 */
	public static boolean isMainActivityCreate = false;
	private List<RosterEntry> list;
	/**
	 * Static. 0 means the version comparison has not yet run after a remind response. The remind
	 * handler increments it, and onDestroy resets it to 0.
	 */
	public static int versionFlag = 0;
	public MainTabFregment mainTabFregment;
	int druid;
	IMMessage receiveMsg3;

	/**
	 * Unregisters stopReceiver here because onCreate registered it, keeping the two calls paired.
	 * Resetting versionFlag lets the next instance run the version check again.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("manin---onDestroy()---");
		versionFlag = 0;
		unregisterReceiver(stopReceiver);
	}

	/**
	 * The fragment list and initBottomView must both be ready before the layout listener runs,
	 * because the listener reads tab and cFm.
	 */
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.main);
		// Adds this activity to the application object's activity list.
		XXApp.getInstance().addActivity(this);
		isMainActivityCreate = true;
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.openActivityDurationTrack(false);
		mActivity = this;
		// The service is started here and bound in onResume. Because of the start, it keeps
		// running after the unbind in onPause.
		mActivity.startService(new Intent(mActivity,XXService.class));
		IntentFilter filter = new IntentFilter();
		filter.addAction("stopMain");
		registerReceiver(stopReceiver, filter);
		fragments.add(new TabAFm());// 问诊
		fragments.add(new MyRecordFragment());// 我的记录
		fragments.add(new MainTabFregment());
		fragments.add(new TabCFm());
		fragments.add(new TabDFm());
		
		initBottomView();
		aFm = (TabAFm) fragments.get(0);
		bFm = (MyRecordFragment) fragments.get(1);
		mainTabFregment = (MainTabFregment) fragments.get(2);
		cFm = (TabCFm) fragments.get(3);
		dFm = (TabDFm) fragments.get(4);
		// On each global layout the listener compares the root's visible bottom edge with the
		// first one it recorded. If the first bottom was 1800 and a later layout gives 1000, then
		// 1000 < 1800, so the tab bar is hidden; when the edge returns to 1800 the bar shows
		// again.
		final View activityRootView = findViewById(R.id.activityRoot);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// r will be populated with the coordinates of your view
						// that area still visible.
						Rect r = new Rect();
						activityRootView.getGlobalVisibleRect(r);

						if (rootBottom == Integer.MIN_VALUE)
							rootBottom = r.bottom;
						else if (r.bottom < rootBottom) {
							tab.setVisibility(View.GONE);
							// The comment bar of cFm.all is toggled only when cFm.positions is 0
							// and its ll_bottom exists. Its edit text gets focus when the bar
							// shows and loses it when the bar hides.
							if (cFm.all.ll_bottom != null&&cFm.positions==0) {
								cFm.all.ll_bottom.setVisibility(View.VISIBLE);
								cFm.all.et_pinglun.setFocusableInTouchMode(true);
								cFm.all.et_pinglun.requestFocus();
							}
						} else {
							tab.setVisibility(View.VISIBLE);
							if (cFm.all.ll_bottom != null&&cFm.positions==0) {
								cFm.all.ll_bottom.setVisibility(View.GONE);
								cFm.all.et_pinglun.clearFocus();
							}
						}

					}
				});
		// 显示默认的fragment
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Only the first fragment is added at start. Each other fragment is added the first time
		// its tab is chosen.
		ft.add(R.id.tab_content, fragments.get(0));
		ft.commit();
		JSONObject jsonData=new JSONObject();
		// If a put throws, the exception is only printed, and the request below still goes out
		// with the keys set so far.
		try {
			jsonData.put("deviceid", DeviceUtil.getDeviceInfo(MainActivity.this).getDeviceId());
			jsonData.put("devicemodel", Build.MANUFACTURER+" "+Build.MODEL);
			jsonData.put("appversion", getVersionName());
			jsonData.put("apptype", "p");
			jsonData.put("ostype", "android");
			jsonData.put("osversion", Build.VERSION.RELEASE);
			jsonData.put("phonenumber", DeviceUtil.getDeviceInfo(MainActivity.this).getLine1Number());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// uid defaults to 0 when no value is stored, and it forms the last path segment of the
		// device info URL.
		int uid=PreferenceUtils.getPrefInt(mActivity, "uid", 0);
		send("https://api.service.example:8293/api/deviceinfo/"+ uid +"/",jsonData);
	}

	/**
	 * The first window focus after creation switches to the index-2 fragment, in the same way as a
	 * ll_service click. At that point currentTab is still 0, so TabAFm gets onPause.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus == true && isMainActivityCreate == true) {
			ll_service.setBackgroundResource(R.drawable.tab_bg);
			iv_service.setImageResource(R.drawable.home_p);
			tv_service.setTextColor(getResources().getColor(R.color.tabcolor_pressed));
			Fragment fragment4 = fragments.get(2);
			FragmentTransaction ft4 = obtainFragmentTransaction(2);
			getCurrentFragment().onPause();
			if (fragment4.isAdded()) {
				fragment4.onResume();
			} else {
				ft4.add(R.id.tab_content, fragment4);
			}
			showTab(2);
			ft4.commit();
			isMainActivityCreate = false;
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Posts the JSON body through NetUtil.post. Both outcomes are only printed through Util.print.
	 */
	public void send(String url,JSONObject jsonData) {
		NetUtil.post(MainActivity.this, url, jsonData, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Util.print("MainActivity--上传设备信息成功--"+arg0.result);
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Util.print("MainActivity--上传设备信息失败--"+arg1+"arg0--"+arg0.getExceptionCode());
			}
		});
	}
	/**
	 * Returns "" if the package manager cannot find this package.
	 */
	private String getVersionName() {
		// 包管理器
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		String versionName = "";
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// 返回版本名
		return versionName;
	}
	/**
	 * All five tab containers share this activity as their click listener, so onClick tells them
	 * apart by view id.
	 */
	private void initBottomView() {
		tab = (LinearLayout) findViewById(R.id.tab);
		iv_num1 = (ImageView) findViewById(R.id.iv_num1);
		iv_num_bbt = (ImageView) findViewById(R.id.iv_num_bbt);
		iv_num_tyq = (ImageView) findViewById(R.id.iv_num_tyq);
		ll1 = (RelativeLayout) findViewById(R.id.ll1);
		ll2 = (LinearLayout) findViewById(R.id.ll2);
		ll3 = (RelativeLayout) findViewById(R.id.ll3);
		ll4 = (RelativeLayout) findViewById(R.id.ll4);
		ll_service = (LinearLayout) findViewById(R.id.ll_service);
		iv1 = (ImageView) findViewById(R.id.iv1);
		iv2 = (ImageView) findViewById(R.id.iv2);
		iv3 = (ImageView) findViewById(R.id.iv3);
		iv4 = (ImageView) findViewById(R.id.iv4);
		iv_service = (ImageView) findViewById(R.id.iv_service);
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

	/**
	 * Two presses within 3000 ms finish the activity. A press at 10000 ms sets firstTime, a press
	 * at 12000 ms (2000 < 3000) finishes, and a press at 14000 ms instead (4000) shows the hint
	 * again. firstTime starts at 0, so the first press always shows the hint.
	 */
	@Override
	public void onBackPressed() {
		if (System.currentTimeMillis() - firstTime < 3000) {
			finish();
		} else {
			firstTime = System.currentTimeMillis();
			T.showShort(this, R.string.press_again_backrun);
		}
	}

	/**
	 * Undoes what onResume set up: the service binding, both listener list entries and the two
	 * receivers. This keeps each register paired with one unregister.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (isFlag) {
			MobclickAgent.onPause(this);
		System.out.println("MainActivity____onPause");
		}
		unbindXMPPService();
		XBroadcastReceiver.mListeners.remove(this);
		XXApp.mListeners1.remove(this);
		unregisterReceiver(myReceiver);
		unregisterReceiver(tangyouquanAlarmReceiver);
	}

	/**
	 * Receivers and listeners are added on every resume and removed in onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (isFlag) {
			MobclickAgent.onResume(this);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("add");
		registerReceiver(myReceiver, filter);
		registerReceiver(tangyouquanAlarmReceiver, new IntentFilter(
				"TANGYOUQUAN_ALARM"));
		System.out.println("MainActivity____onResume");
		geta();
		bindXMPPService();
		// isConnected reads whatever service reference an earlier connection stored. The bind
		// below reports its result later, through onServiceConnected.
		if (!isConnected()) {
			aFm.mTitle.setTitle("未连接");
		}
		aFm.mTitle.hiddenTitleProgressBar();
		XBroadcastReceiver.mListeners.add(this);
		XXApp.mListeners1.add(this);
		// A network state of 0 is treated as no network and shows the error view on the first tab.
		if (NetUtil.getNetworkState(mActivity) == 0) {
			aFm.mNetErrorView.setVisibility(View.VISIBLE);

		} else {
			aFm.mNetErrorView.setVisibility(View.GONE);
		}
		// druid is whatever the last sendForD success stored, or 0 if nothing was stored yet.
		druid = PreferenceUtils.getPrefInt(mActivity, "druid", 0);
		int uid = PreferenceUtils.getPrefInt(mActivity, "uid", 0);
		System.out.println("druid---" + druid + "--uid--" + uid);
		if (NetUtil.isNetworkConnected(mActivity)) {
			sendForD("https://api.service.example:8293/api/userdetail/"
					+ druid + "/");
		}else {
			T.show(mActivity, "网络连接有问题!", 1000);
		}
		String druid=String.valueOf(PreferenceUtils.getPrefInt(this, "druid", 0));
		boolean isshow = PreferenceUtils.getPrefBoolean(this, druid , false);
		boolean isshowother = PreferenceUtils.getPrefBoolean(this, "other" , false);
	}

	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected. It is null before the first
	 * connection.
	 */
	private XXService mXxService;
	/**
	 * Returns the bound service, or null while no connection has been made.
	 */
	@Override
	public XXService getService() {
		return mXxService;
	}
	@Override
	public MainActivity getMainActivity() {
		return this;
	}

	/**
	 * Maps states 0, -1 and 1 to handler messages with the same what, so the title changes run
	 * through mHandler. Any other state is ignored.
	 */
	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
		System.out.println("MainActivity____connectionStatusChanged");
		switch (connectedState) {
		case 0:
			L.i(TabAFm.class, "aFm.已连接");
			mHandler.sendEmptyMessage(0);
			break;
		case -1:
			L.i(TabAFm.class, "aFm.未连接");
			mHandler.sendEmptyMessage(-1);
			break;
		case 1:
			L.i(TabAFm.class, "aFm.aFm.连接中");
			mHandler.sendEmptyMessage(1);
			break;
		default:
			break;
		}
	}

	/**
	 * unbindService throws IllegalArgumentException when the connection is not bound. Catching it
	 * lets onPause run even if no bind took place.
	 */
	private void unbindXMPPService() {
		try {
			mActivity.unbindService(mServiceConnection);
			L.i(TabAFm.class, "main--[SERVICE] Unbind");
		} catch (IllegalArgumentException e) {
			L.e(TabAFm.class, "main--Service wasn't bound!");
		}
	}

	/**
	 * The flags are distinct bits, so adding them gives the same value as OR-ing them.
	 * BIND_AUTO_CREATE creates the service if it is not running.
	 */
	private void bindXMPPService() {
		L.i(TabAFm.class, "main--[SERVICE] Unbind");
		mActivity.bindService(new Intent(mActivity,XXService.class), mServiceConnection, Context.BIND_AUTO_CREATE + Context.BIND_DEBUG_UNBIND);
	}

	/**
	 * Connected means a service reference exists and that service reports an authenticated
	 * session.
	 */
	private boolean isConnected() {
		return mXxService != null && mXxService.isAuthenticated();
	}

	/**
	 * With network state 0, a tip is shown and message 4 shows the error view. Any other state
	 * sends message 5, which hides it.
	 */
	@Override
	public void onNetChange() {
		System.out.println("MainActivity____onNetChange");
		if (NetUtil.getNetworkState(mActivity) == 0) {
			T.showShort(mActivity, R.string.net_error_tip);
			mHandler.sendEmptyMessage(4);
		} else {
			mHandler.sendEmptyMessage(5);
		}
	}

	/**
	 * On connect, the service is stored in this activity and in the application, and this activity
	 * becomes its status callback. If the session is not authenticated, it logs in with the stored
	 * "account" and "password" (default ""). Otherwise it sets the first tab's title and publishes
	 * the roster entries to the application.
	 */
	ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        	mXxService = ((XXService.XXBinder) service).getService();
        	XXApp.getInstance().setmXxService(mXxService);
            mXxService.registerConnectionStatusCallback(MainActivity.this);
            if (!mXxService.isAuthenticated()) {
            	String usr = PreferenceUtils.getPrefString(MainActivity.this, "account", "");
				String password = PreferenceUtils.getPrefString(MainActivity.this, "password", "");
				mXxService.Login(usr, password);
            } else {
                aFm.mTitle.setTitle("问诊");
                aFm.mTitle.hiddenTitleProgressBar();
                list=mXxService.getAllEntries();
				XXApp.getInstance().setList(list);
            }
        }
        // Android calls this only when the service connection is lost unexpectedly, not after
        // unbindService.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mXxService.unRegisterConnectionStatusCallback();
            mXxService = null;
        }
    };
	/**
	 * Created during field initialisation, so it runs messages on the thread that built the
	 * activity. -1, 0 and 1 set the connection title, 4 and 5 toggle the error view, 7 and 8
	 * refresh the "me" badge, 8 also offers an upgrade, and 9 shows the "tyq" badge.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				aFm.mTitle.setTitle("未连接");
				aFm.mTitle.hiddenTitleProgressBar();
				break;
			case 0:
				aFm.mTitle.setTitle("问诊");
				aFm.mTitle.hiddenTitleProgressBar();
				break;
			case 1:
				aFm.mTitle.setTitle("连接中...");
				aFm.mTitle.showTitleProgressBar();
				break;
			case 5:
				System.out.println("hand----进来拿1");
				aFm.mNetErrorView.setVisibility(View.GONE);
				break;
			case 4:
				System.out.println("hand----进来拿0");
				aFm.mNetErrorView.setVisibility(View.VISIBLE);
				break;
			case 7:
				boolean isShowMe1 = PreferenceUtils.getPrefBoolean(MainActivity.this, "me" , false);
				if (isShowMe1) {
					iv_num1.setVisibility(View.VISIBLE);//显示我的小红点
				}else {
					iv_num1.setVisibility(View.GONE);//隐藏我的小红点
				}
				// dFm is refreshed only after its listview_all exists.
				if (dFm.listview_all!=null) {
					dFm.onResume();
				}
				break;
			case 8://发现新版本
				// Message 8 is posted only by xsend, with a VersionResult in obj.
				final VersionResult versionResult = (VersionResult) msg.obj;
				boolean isShowMe = PreferenceUtils.getPrefBoolean(MainActivity.this, "me" , false);
				if (isShowMe) {
					iv_num1.setVisibility(View.VISIBLE);//显示我的小红点
				}else {
					iv_num1.setVisibility(View.GONE);//隐藏我的小红点
				}
				if (dFm.listview_all!=null) {
					dFm.onResume();
				}
				//更新
				AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
				// The dialog text appends the server's feature notes. "Update" starts
				// UpdateService with the app name and the download URL, and "Cancel" only
				// dismisses the dialog.
				alert.setTitle("软件升级").setMessage("发现新版本,建议立即更新使用.\n" + versionResult.getPatient_ver_feature())
						.setPositiveButton("更新", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									getVersionCode();
								} catch (Exception e) {
									e.printStackTrace();
								}
								// 开启更新服务UpdateService，并传递apk的下载地址
								Intent updateIntent = new Intent(MainActivity.this, UpdateService.class);
								updateIntent.putExtra("app_name", versionResult.getPatient_ver_name());
								Util.print("隐王--main---"+versionResult.getPatient_ver_name());
								if (versionResult != null) {
									updateIntent.putExtra("down_url", versionResult.getPatient_ver_url());
								}
								startService(updateIntent);
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				// 配置好对话框后要求系统创建
				AlertDialog alertDialog = alert.create();
				alertDialog.show();
				break;
			case 9:
				// This case only shows the badge. It is hidden when the ll3 tab is clicked.
				boolean isShowTyq = PreferenceUtils.getPrefBoolean(MainActivity.this, "tyq" , false);
				if (isShowTyq) {
					iv_num_tyq.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Refreshes the first tab and sets the iv_num_bbt badge. The badge shows if the boolean stored
	 * under the druid value as a key (druid 42 gives key "42") or under "other" is true.
	 */
	@Override
	public void receiveNewMsg(String from, String message) {
		System.out.println("mainActivity--接受消息--from--"+from+"--message--"+message);
		aFm.onResume();
		String druid=String.valueOf(PreferenceUtils.getPrefInt(this, "druid", 0));
		boolean isshow = PreferenceUtils.getPrefBoolean(this, druid , false);
		boolean isshowother = PreferenceUtils.getPrefBoolean(this, "other" , false);
		if (!isshow&&!isshowother) {
			iv_num_bbt.setVisibility(View.GONE);
		} else {
			iv_num_bbt.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Every tab is first reset to its normal background, image and colour, and then the clicked
	 * tab is highlighted. ll1 maps to index 0, ll2 to 1, ll3 to 3, ll4 to 4 and ll_service to 2.
	 */
	@Override
	public void onClick(View v) {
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
		case R.id.ll1:// 问诊
			ll1.setBackgroundResource(R.drawable.tab_bg);
			iv1.setImageResource(R.drawable.yixin_pressed);
			tv1.setTextColor(getResources().getColor(R.color.tabcolor_pressed));
			Fragment fragment = fragments.get(0);
			FragmentTransaction ft0 = obtainFragmentTransaction(0);

			// The fragment callbacks are called directly because switching tabs only shows and
			// hides fragments, which does not pause or resume them.
			getCurrentFragment().onPause(); // 暂停当前tab

			if (fragment.isAdded()) {
				fragment.onResume(); // 启动目标tab的onResume()
			} else {
				ft0.add(R.id.tab_content, fragment);
			}

			showTab(0); // 显示目标tab
			ft0.commit();
			break;
		case R.id.ll2:// 我的记录
			ll2.setBackgroundResource(R.drawable.tab_bg);
			iv2.setImageResource(R.drawable.record_pressed);
			tv2.setTextColor(getResources().getColor(R.color.tabcolor_pressed));
			 Fragment fragment1 = fragments.get(1);
			 FragmentTransaction ft1 =obtainFragmentTransaction(1);
			 getCurrentFragment().onPause(); // 暂停当前tab
			
			 if (fragment1.isAdded()) {
			 fragment1.onResume(); // 启动目标tab的onResume()
			 } else {
			 ft1.add(R.id.tab_content, fragment1);
			 }
			
			 showTab(1); // 显示目标tab
			 ft1.commit();
			break;
		case R.id.ll3:
			ll3.setBackgroundResource(R.drawable.tab_bg);
			iv3.setImageResource(R.drawable.tangyouquan_pressed);
			tv3.setTextColor(getResources().getColor(R.color.tabcolor_pressed));
			// Clearing "tyq" and reading it back yields false, so opening this tab always hides
			// its badge.
			PreferenceUtils.setPrefBoolean(this, "tyq" , false);
			boolean isShowTyq = PreferenceUtils.getPrefBoolean(this, "tyq" , false);
			if (isShowTyq) {
				iv_num_tyq.setVisibility(View.VISIBLE);
			}else {
				iv_num_tyq.setVisibility(View.GONE);
			}
			Fragment fragment2 = fragments.get(3);
			FragmentTransaction ft2 = obtainFragmentTransaction(3);

			getCurrentFragment().onPause(); // 暂停当前tab

			if (fragment2.isAdded()) {
				fragment2.onResume(); // 启动目标tab的onResume()
			} else {
				ft2.add(R.id.tab_content, fragment2);
			}

			showTab(3); // 显示目标tab
			ft2.commit();
			break;
		case R.id.ll4:// 我的
			ll4.setBackgroundResource(R.drawable.tab_bg);
			iv4.setImageResource(R.drawable.myself_pressed);
			tv4.setTextColor(getResources().getColor(R.color.tabcolor_pressed));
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
		default:
			break;
		}

	}

	/**
	 * Commits one transaction per fragment: the fragment at idx is shown and every other one is
	 * hidden. For idx 2 this commits five transactions and hides indexes 0, 1, 3 and 4.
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
	 * Each call begins a new transaction on the support fragment manager. Callers commit it
	 * themselves, which is why the lint check is suppressed.
	 */
	@SuppressLint("CommitTransaction")
	private FragmentTransaction obtainFragmentTransaction(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		return ft;
	}

	public int getCurrentTab() {
		return currentTab;
	}

	/**
	 * Uses currentTab, which only showTab changes.
	 */
	public Fragment getCurrentFragment() {
		return fragments.get(currentTab);
	}

	/**
	 * For the "add" action it shows a toast with the "user1" extra and makes the iv_num1 badge
	 * visible.
	 */
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context ctx, Intent i) {
			System.out.println("baseactivity---" + i.getAction());

			if ("add".equals(i.getAction())) {
				String u = i.getStringExtra("user1");
				String sb = i.getStringExtra("user2");
				String name = i.getStringExtra("name");
				Toast.makeText(mActivity,
						"mainActivity的添加好友广播" + i.getAction() + "--" + u, Toast.LENGTH_SHORT)
						.show();
				iv_num1.setVisibility(View.VISIBLE);//显示我的小红点
			}
		}
	}
	
	/**
	 * Each "TANGYOUQUAN_ALARM" broadcast requests the remind data for the stored uid, but only
	 * when NetUtil reports a connection.
	 */
	private class TANGYOUQUANAlarmReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context ctx, Intent i) {
			System.out.println("定时来执行----");
			int uid = PreferenceUtils.getPrefInt(mActivity, "uid", 0);
			if (NetUtil.isNetworkConnected(mActivity)) {
				send("https://api.service.example:8293/api/remind/" + uid + "/");
			}
		}
	}

	/**
	 * Finishes the activity when a "stopMain" broadcast arrives. The filter in onCreate registers
	 * only that action.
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
	
	/**
	 * Reads the short class name, full class name and package name of the top activity in the most
	 * recent running task.
	 */
	public void geta() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo ar = am.getRunningTasks(1).get(0);

        String shortClass = ar.topActivity.getShortClassName(); // 类名
        String longClass = ar.topActivity.getClassName();
        String packageName = ar.topActivity.getPackageName(); // 包名
	}
	
	/**
	 * On a remind response, a share count above 0 stores "tyq" true and posts message 9. On the
	 * first success while versionFlag is 0, it compares android_patient_version with the local
	 * versionCode: with 12 against 10 it stores "me" true and requests the version details;
	 * otherwise it stores "me" false and posts message 7.
	 */
	public void send(String url) {
		NetUtil.get(mActivity, url, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				System.out.println("获取提醒成功-----response--" + response);
				Gson gson = new Gson();
				RemindResult remindResult = gson.fromJson(response.toString(),
						RemindResult.class);
				if (remindResult.getShare() > 0) {
					PreferenceUtils.setPrefBoolean(MainActivity.this, "tyq", true);
					mHandler.sendEmptyMessage(9);
				}
				if (versionFlag==0) {
					try {
						System.out.println("服务器版本号---"+remindResult.getVersion()+"--本地版本号---"+getVersionCode());
						// 服务器的版本比本地的要大
						if (remindResult
								.getAndroid_patient_version() > getVersionCode()) {
							PreferenceUtils.setPrefBoolean(MainActivity.this, "me", true);
							xsend("https://api.service.example:8293/api/version/?type=android");
						} else {
							PreferenceUtils.setPrefBoolean(MainActivity.this, "me", false);
							mHandler.sendEmptyMessage(7);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The increment happens even when the comparison threw, so the check runs at
					// most once until onDestroy resets the flag.
					versionFlag++;
				}
				

			}

			public void onSuccess(int statusCode, JSONArray response) {
				super.onSuccess(statusCode, response);
				System.out.println("测试-----response--" + response);
			}

			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				System.out.println("onFailure--JSONArray---获取提醒失败1"
						+ errorResponse);
			}

			@Override
			public void onFailure(Throwable e, JSONArray errorResponse) {
				super.onFailure(e, errorResponse);
				System.out.println("onFailure--JSONArray---获取提醒失败2"
						+ errorResponse);
			}

		});
	}

	/**
	 * Both outcomes close the dialog through dissMissDialog2. Message 8 is posted only when
	 * patient_ver_no is greater than the local versionCode, and parse failures are only printed.
	 */
	public void xsend(String url) {
		NetUtil.get2(mActivity, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dissMissDialog2(MainActivity.this);
				Util.print("获取版本失败-----response--" + arg1);
				T.show(mActivity, "版本获取失败", 1000);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				dissMissDialog2(MainActivity.this);
				Util.print("获取版本-----response--" + arg0.result);
				Gson gson = new Gson();
				try {
					VersionResult versionResult = gson.fromJson(arg0.result.toString(),
							VersionResult.class);
					Util.print("服务器版本号---" + versionResult.getPatient_ver_no()
							+ "--本地版本号---" + getVersionCode());
					// 服务器的版本比本地的要大
					if (versionResult.getPatient_ver_no() > getVersionCode()) {
						Message msg = new Message();
						msg.what=8;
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
	 * Parses the user detail and stores its fields in preferences. This includes "druid", which is
	 * rewritten with the returned user uid. The first tab's avatar and name are then loaded from
	 * the stored "dhead" and "dname" values.
	 */
	public void sendForD(String url) {
		NetUtil.get(mActivity, url, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				System.out.println("获取医生信息-----response--" + response);
				Gson gson = new Gson();
				UserAllInfoResult userAllInfoResult = gson.fromJson(
						response.toString(), UserAllInfoResult.class);
				System.out.println("userAllInfoResult医生---"
						+ userAllInfoResult.getUserext().getAge());
				PreferenceUtils.setPrefInt(mActivity, "druid",
						userAllInfoResult.getUser().getUid());
				PreferenceUtils.setPrefInt(mActivity, "level",
						userAllInfoResult.getUserext().getLevel());
				PreferenceUtils.setPrefString(mActivity, "institution",
						userAllInfoResult.getUserext().getInstitution());
				PreferenceUtils.setPrefString(mActivity, "daddress",
						userAllInfoResult.getUserext().getAddress());
				PreferenceUtils.setPrefString(mActivity, "intro",
						userAllInfoResult.getUserext().getIntro());
				PreferenceUtils.setPrefString(mActivity, "skills",
						userAllInfoResult.getUserext().getSkills());
				PreferenceUtils.setPrefString(mActivity, "dhead", userAllInfoResult
						.getUser().getHead());
				PreferenceUtils.setPrefString(mActivity, "dname", userAllInfoResult
						.getUser().getName());
				PreferenceUtils.setPrefString(mActivity, "department",
						userAllInfoResult.getUserext().getDepartment());
				PreferenceUtils.setPrefInt(mActivity, "dage", userAllInfoResult
						.getUserext().getAge());
				PreferenceUtils.setPrefInt(mActivity, "dsex", userAllInfoResult
						.getUserext().getSex());
				aFm.imageUtil.getImageLoader().displayImage("http://api.service.example:8000/"+PreferenceUtils.getPrefString(mActivity, "dhead", ""), aFm.m_imgAvatar,
						aFm.imageUtil.getImageDisplayImageOptions());
				aFm.m_txtName.setText(PreferenceUtils.getPrefString(mActivity, "dname",""));
			}

			public void onSuccess(int statusCode, JSONArray response) {
				super.onSuccess(statusCode, response);
				System.out.println("测试-----response--" + response);
			}

			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				System.out.println("onFailure--JSONArray---获取提醒失败1"
						+ errorResponse);
			}

			@Override
			public void onFailure(Throwable e, JSONArray errorResponse) {
				super.onFailure(e, errorResponse);
				System.out.println("onFailure--JSONArray---获取提醒失败2"
						+ errorResponse);
			}

		});
	}

	/**
	 * Throws PackageManager.NameNotFoundException if this package cannot be found, which callers
	 * catch as Exception.
	 */
	private int getVersionCode() throws Exception {
		// 包管理器
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		String versionName = packInfo.versionName;
		int versionCode = packInfo.versionCode;

		// 返回版本号
		return versionCode;
	}
	/**
	 * Routes results by request code: 0 to bFm.full, 3 to its xuetangRecordFregment, 7 to
	 * mainTabFregment, 8 to aFm. Any other code, such as 5, goes to bFm.bingliRecordFragment.
	 */
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		if (arg0 == 0) {
			bFm.full.onActivityResult(arg0, arg1, arg2);
		} else if (arg0 == 3) {
			bFm.xuetangRecordFregment.onActivityResult(arg0, arg1, arg2);
		} else if (arg0 == 7) {
			mainTabFregment.onActivityResult(arg0, arg1, arg2);
		} else if (arg0 == 8) {
			aFm.onActivityResult(arg0, arg1, arg2);
		} else {
			bFm.bingliRecordFragment.onActivityResult(arg0, arg1, arg2);
		}
	}
}
