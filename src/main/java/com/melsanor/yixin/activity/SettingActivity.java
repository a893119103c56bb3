/*
 * Shows the settings screen: rows open other screens, one row clears cached files, and a button
 * logs the user out after confirmation. setCacheSize fills the size label from three folders.
 * Clearing runs on ClearCacheThread, which posts message 1 to mHandler so that closing the dialog
 * and refreshing the size happen back on the main thread. Logout stops the app's XXService, keeps
 * the last mobile number on the app object, wipes the default preferences, resets the guide flags,
 * opens login and broadcasts "stopMain".
 */
package com.melsanor.yixin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvador.util.DataCleanManager;
import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;
import com.wangjie.fragmenttabhost.Constants;
import com.wangjie.fragmenttabhost.MainActivity;
import com.selrelio.app.XXApp;
import com.selrelio.service.XXService;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;

import java.io.File;

public class SettingActivity extends SwipeBackActivity implements
		View.OnClickListener, FragmentCallBack {
	/**
	 * These are the clickable rows; onClick tells them apart by view id, and rl6 is the
	 * cache-clearing row.
	 */
	private RelativeLayout rl1, rl2, rl3, rl5, rl4, rl6;

	private TitleView mTitle;
	private Button btn_logout;

	/**
	 * Static handle to the current instance, set in onCreate; the handler, the cache thread and
	 * setCacheSize all reach the activity through it.
	 */
	public static Activity mActivity;
	private ImageView iv_num;
	private File cache_file;
	private TextView tv_folder_size; // 缓存大小

	@Override
	public void onResume() {
		super.onResume();
		if (isFlag) {
			MobclickAgent.onEvent(this, "setting");
			MobclickAgent.onPageStart(getClass().getName());
			MobclickAgent.onResume(this);
		}
		// The badge on iv_num follows the "me" preference and is checked again on every resume, so
		// it shows the value current when the screen returns to the front.
		boolean isShowMe = PreferenceUtils.getPrefBoolean(SettingActivity.this,
				"me", false);
		if (isShowMe) {
			iv_num.setVisibility(View.VISIBLE);
		} else {
			iv_num.setVisibility(View.GONE);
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		XXApp.getInstance().addActivity(this);
		// Must be assigned before setCacheSize below, which measures folders through mActivity.
		mActivity = this;
		MobclickAgent.updateOnlineConfig(this);
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("设置");

		btn_logout = (Button) findViewById(R.id.btn_logout);
		tv_folder_size = (TextView) findViewById(R.id.tv_folder_size);
		// Runs only after tv_folder_size is found, because it writes the formatted total into that
		// label.
		setCacheSize();
		rl1 = (RelativeLayout) findViewById(R.id.rl1);
		rl2 = (RelativeLayout) findViewById(R.id.rl2);
		rl3 = (RelativeLayout) findViewById(R.id.rl3);
		rl4 = (RelativeLayout) findViewById(R.id.rl4);
		rl5 = (RelativeLayout) findViewById(R.id.rl5);
		rl6 = (RelativeLayout) findViewById(R.id.rl6);
		iv_num = (ImageView) findViewById(R.id.iv_num);

		btn_logout.setOnClickListener(this);
		rl1.setOnClickListener(this);
		rl2.setOnClickListener(this);
		rl3.setOnClickListener(this);
		rl5.setOnClickListener(this);
		rl6.setOnClickListener(this);

		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				KeyboardUtil.hideSoftInput(SettingActivity.this);
				SettingActivity.super.onBackPressed();// 通知activity结束
			}
		});

	}

	/**
	 * Created on the main thread, so messages from ClearCacheThread are handled there; what 1
	 * means clearing has finished, so it closes the progress dialog, shows a toast and measures
	 * the folders again.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				BaseActivity.dissMissDialog2(mActivity);
				T.showShort(mActivity, "清除完成");
				setCacheSize();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// One intent serves all the navigation rows; each case only sets its target class, and the
		// shared startActivity call at the end launches it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rl1:
			intent.setClass(mActivity, AccoutSafeActivity.class);
			break;
		case R.id.rl2:
			intent.setClass(mActivity, MessageNotificationActivity.class);
			break;
		case R.id.rl3:
			intent.setClass(mActivity, SecretActivity.class);
			break;
		case R.id.btn_logout: // 退出账号
			// The logout work runs only on the positive button and only when the app holds an
			// XXService; with none, confirming does nothing.
			new AlertDialog.Builder(this).setTitle("确认")
					.setMessage("确定退出登录吗?")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							XXService service = XXApp.getInstance().getmXxService();
							if (service != null) {
								service.logout();
								service.stopSelf();

								// The mobile number is read before clearPreference wipes the
								// defaults; swapping the two would hand the default value to
								// setLastMobile.
								XXApp.getInstance().setLastMobile(
										PreferenceUtils.getPrefString(
												mActivity, "mobile", ""));
								PreferenceUtils
										.clearPreference(
												SettingActivity.this,
												PreferenceManager
														.getDefaultSharedPreferences(SettingActivity.this));
								// Runs after the wipe, so these flags are written back as false
								// instead of being left absent.
								reSetGuridePreference();
								Intent intent2 = new Intent(
										SettingActivity.this,
										LoginActivity.class);
								intent2.putExtra("flag", 1);
								startActivity(intent2);
								Intent intent3=new Intent();
								// A broadcast with action "stopMain" tells any registered receiver
								// to close before this screen finishes.
								intent3.setAction("stopMain");
								sendBroadcast(intent3);
								SettingActivity.this.finish();
							}
						}
					}).setNegativeButton("否", null).show();
			// Returns early so the shared startActivity below is not called with a class-less
			// intent while the dialog is open.
			return;
		case R.id.rl5:
			Util.print("lll");
			intent.setClass(mActivity, AboutActivity.class);
			// Refreshes the badge from the "me" preference at click time, using the same check as
			// onResume.
			boolean isShowMe = PreferenceUtils.getPrefBoolean(
					SettingActivity.this, "me", false);
			if (isShowMe) {
				iv_num.setVisibility(View.VISIBLE);
			} else {
				iv_num.setVisibility(View.GONE);
			}
			break;
		case R.id.rl6:
			// The progress dialog stays up until mHandler receives message 1 from the thread.
			BaseActivity.showDialog2(mActivity, "清除中...");
			new ClearCacheThread().start();

			break;
		}

		// rl6 leaves the intent without a target, so it is excluded from launching.
		if (v.getId() != R.id.rl6) {
			mActivity.startActivity(intent);
		}

	}

	/**
	 * Adds the byte sizes of the custom cache folder, the app's internal cache directory and the
	 * image loader's cache directory, then formats the sum as one figure for the label.
	 */
	public void setCacheSize() {
		cache_file = new File(Constants.CACHE_BBT);
		long f1 = DataCleanManager.getFolderSize(cache_file);
		long f2 = DataCleanManager.getFolderSize(mActivity.getCacheDir());
		long f3 = DataCleanManager.getFolderSize(StorageUtils
				.getCacheDirectory(mActivity));

		tv_folder_size.setText(DataCleanManager.getFormatSize((f1 + f2 + f3)));
	}

	/**
	 * Both callback methods return null, so this screen supplies neither a service nor a main
	 * activity to callers.
	 */
	@Override
	public XXService getService() {
		return null;
	}

	@Override
	public MainActivity getMainActivity() {
		return null;
	}

	// 退出后重置几个标签
	private void reSetGuridePreference() {
		// Each flag is set to false rather than removed, after the logout preference wipe.
		PreferenceUtils.setPrefBoolean(mActivity, "isFirst_1.7.1", false);
		PreferenceUtils.setPrefBoolean(mActivity, "isFirstJL", false);
		PreferenceUtils.setPrefBoolean(mActivity, "isFirstTaba", false);
		PreferenceUtils.setPrefBoolean(mActivity, "isFirstService", false);
		PreferenceUtils.setPrefBoolean(mActivity, "isFirstChat", false);
		PreferenceUtils.setPrefBoolean(mActivity, "isFirstMainTab", false);
		PreferenceUtils.setPrefBoolean(mActivity, "isFirstwww", false);

		PreferenceUtils.setPrefBoolean(mActivity, "isFirstpop", false);
		PreferenceUtils.setPrefBoolean(mActivity, "isFirstchoicedoctor", false);

		PreferenceUtils.setPrefBoolean(mActivity, "isFirsdtfw", false);
	}

	/**
	 * Clears the same three locations setCacheSize measures, plus the image loader's disc cache,
	 * off the main thread.
	 */
	class ClearCacheThread extends Thread {

		@Override
		public void run() {
			super.run();
			DataCleanManager.cleanCustomCache(Constants.CACHE_BBT);
			DataCleanManager.cleanCacheFiles(mActivity);
			DataCleanManager.cleanExternalCache(mActivity);
			ImageLoader.getInstance().clearDiscCache();
			try {
				// The one-second pause keeps the progress dialog up briefly even when clearing
				// takes no time; an interrupt only cuts the pause short.
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Message message = new Message();
			message.what = 1;
			// Hands completion back to mHandler, since views may be touched only on the main
			// thread.
			mHandler.sendMessage(message);

		}
	}
}
