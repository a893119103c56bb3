/*
 * Shows the app's about screen: a bundled HTML page in a WebView, the app name and version name
 * read from the package manager, and three tap targets. Tapping the update row clears the "me"
 * preference that drives the iv_num badge. If a network is available it then shows a progress
 * dialog and requests version data through xsend. The network callback parses the reply with Gson,
 * compares it with the local versionCode and posts message 3 or 4 to mHandler, which shows either
 * an update prompt that starts UpdateService or an up-to-date notice. The other rows open
 * AboutH5Activity or confirm before placing a phone call, and analytics page tracking in onResume
 * and onPause runs only when the inherited isFlag is set.
 */
package com.melsanor.yixin.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.app.XXApp;
import com.selrelio.service.UpdateService;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.DialogUtil;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.melsanor.yixin.model.result.VersionResult;

/**
 * 关于我们
 *
 *
 */
public class AboutActivity extends SwipeBackActivity implements View.OnClickListener {
	private TitleView mTitle;
	private RelativeLayout btn_fankui, rl_checkupdate,rl_cpjs,root;
	private Dialog mLoginDialog;
	private TextView tv_versionname,tv_appname;
	/**
	 * Badge whose visibility follows the boolean preference "me". onCreate reads the preference,
	 * and the update row clears it.
	 */
	private ImageView iv_num;
	/**
	 * Shows the local asset page configured by readHtmlFormAssets; it must be assigned before that
	 * method runs.
	 */
	private WebView webview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		XXApp.getInstance().addActivity(this);
		MobclickAgent.updateOnlineConfig(this);
		root = (RelativeLayout) findViewById(R.id.root);
		// Returning true consumes every touch that reaches the root layout itself. The listener
		// only logs how many pointers are down.
		root.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Util.print("root手指个数---" + event.getPointerCount());
				return true;
			}
		});
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("关于我们");
		tv_versionname= (TextView) findViewById(R.id.tv_versionname);
		btn_fankui = (RelativeLayout) findViewById(R.id.btn_fankui);
		rl_cpjs=(RelativeLayout) findViewById(R.id.rl_cpjs);
		iv_num= (ImageView) findViewById(R.id.iv_num);
		rl_checkupdate= (RelativeLayout) findViewById(R.id.rl_checkupdate);
		webview= (WebView) findViewById(R.id.webview);
		// Must come after the webview lookup above, because readHtmlFormAssets dereferences the
		// field.
		readHtmlFormAssets();
		tv_appname= (TextView) findViewById(R.id.tv_appname);
		// getAppName and getVersionName declare Exception for a failed package lookup. On failure
		// the stack trace is printed and the view keeps its layout text.
		try {
			tv_appname.setText(getAppName());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		rl_checkupdate.setOnClickListener(this);
		btn_fankui.setOnClickListener(this);
		rl_cpjs.setOnClickListener(this);
		mLoginDialog = DialogUtil.getLoginDialog(this);
		try {
			System.out.println("当前版本号---getVersionName()--"+getVersionName());
			tv_versionname.setText(getVersionName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The left title button hides the soft keyboard first, so it does not stay open after the
		// activity closes, then goes back.
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				KeyboardUtil.hideSoftInput(AboutActivity.this);
				AboutActivity.super.onBackPressed();
			}
		});
		// The badge is visible only when "me" is true; a missing key reads as false and hides it.
		boolean isShowMe = PreferenceUtils.getPrefBoolean(AboutActivity.this, "me", false);
		if (isShowMe) {
			iv_num.setVisibility(View.VISIBLE);
		} else {
			iv_num.setVisibility(View.GONE);
		}
	}
	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	private void readHtmlFormAssets() {
		WebSettings webSettings = webview.getSettings();
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		// Colour 0 is fully transparent ARGB, so the activity background shows through the page.
		webview.setBackgroundColor(0); // 设置背景色
		// The android_asset URL scheme loads test.html from the APK's assets directory.
		webview.loadUrl("file:///android_asset/test.html");
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.rl_checkupdate://检查更新
			// The flag is cleared before it is reread, so the check below always finds false and
			// hides the badge as soon as the user checks for updates.
			PreferenceUtils.setPrefBoolean(this, "me", false);
			boolean isShowMe = PreferenceUtils.getPrefBoolean(AboutActivity.this, "me", false);
			if (isShowMe) {
				iv_num.setVisibility(View.VISIBLE);
			} else {
				iv_num.setVisibility(View.GONE);
			}
			PreferenceUtils.getPrefInt(mActivity, "uid", 0);
			// Offline, no request is sent and only a toast appears. Online, the progress dialog
			// stays up until one of xsend's callbacks dismisses it.
			if (NetUtil.isNetworkConnected(mActivity)) {
				BaseActivity.showDialog2(AboutActivity.this,"正在检查更新...");
				// Queries the version endpoint for the Android type and this build's channel
				// constant from XXApp.
				xsend("https://api.appvendor.example:8293/api/version/?type=android&channel_id="
						+ XXApp.UMENG_CHANNEL);
			} else {
				T.show(mActivity, "网络连接有问题!", 1000);
			}
			break;
		case R.id.rl_cpjs:
			intent=new Intent(AboutActivity.this, AboutH5Activity.class);
			startActivity(intent);
			break;
		case R.id.btn_fankui:
			// 点击客服
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("提示")
					.setMessage("确定拨打客服电话？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											Intent.ACTION_CALL,
											Uri.parse("tel:10000000000"));
									startActivity(intent);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			alert.create().show();
			break;

		default:
			break;
		}
	}
	/**
	 * 获取软件版本名称,对应AndroidManifest.xml下android:versionName
	 * @return
	 * @throws Exception
	 */
	private String getVersionName() throws Exception{
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
		// versionName is the display string shown on screen; the update check compares the integer
		// versionCode instead.
		String version = packInfo.versionName;
		return version;
	}
	/**
	 * Sends a GET through NetUtil.get2, and each callback dismisses the progress dialog before
	 * doing anything else. A failure shows a toast. On success the JSON body becomes a
	 * VersionResult and the outcome is posted to mHandler as message 3 or 4.
	 */
	public void xsend(String url) {
        NetUtil.get2(mActivity, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
            	BaseActivity.dissMissDialog2(AboutActivity.this);
                Util.print("获取版本失败-----response--" + arg1);
                T.show(mActivity, "版本获取失败", 1000);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
            	BaseActivity.dissMissDialog2(AboutActivity.this);
                Util.print("获取版本-----response--" + arg0.result);
                Gson gson = new Gson();
                try {
                    VersionResult versionResult = gson.fromJson(
                            arg0.result.toString(), VersionResult.class);
                    Util.print("服务器版本号---" + versionResult.getPatient_ver_no()
                            + "--本地版本号---" + getVersionCode());
                    // An update is offered only when the server number is strictly greater. For
                    // example, server 12 against local 11 posts what=3 with the result as obj,
                    // while 11 against 11 posts what=4. A parse or lookup exception is printed and
                    // no dialog appears.
                    if (versionResult.getPatient_ver_no() > getVersionCode()) {
                        Message msg = new Message();
                        msg.what = 3;
                        msg.obj = versionResult;
                        mHandler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(4);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }
	/**
	 * 获取软件版本号,对应AndroidManifest.xml下android:versionCode
	 * @return
	 * @throws Exception
	 */
	private int getVersionCode() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
		String version = packInfo.versionName;
		String appName = packInfo.applicationInfo.loadLabel(
				getPackageManager()).toString();
		// Returns the manifest's integer versionCode, which is the value xsend compares against
		// the server number.
		int versionCode=packInfo.versionCode;
		return versionCode;
	}
	/**
	 * 获取软件名称
	 * @return
	 * @throws Exception
	 */
	private String getAppName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
		String version = packInfo.versionName;
		String appName = packInfo.applicationInfo.loadLabel(
				getPackageManager()).toString();
		int versionCode=packInfo.versionCode;
		// The name comes from applicationInfo.loadLabel, which resolves the application label
		// through the package manager.
		return appName;
	}
	/**
	 * The Handler is created during activity construction, so it uses the main looper and builds
	 * its dialogs on the UI thread. msg.obj is cast for every message, but it is only used for
	 * what=3; for what=4 it is null.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final VersionResult versionResult = (VersionResult) msg.obj;
			switch (msg.what) {
			case 3:
				AlertDialog.Builder alert3 = new AlertDialog.Builder(AboutActivity.this);
				// The update prompt appends the server's feature text. Choosing update starts
				// UpdateService with the app_name and down_url extras taken from the result.
				alert3.setTitle("软件升级")
						.setMessage(
								"发现新版本,建议立即更新使用.\n"
										+ versionResult.getPatient_ver_feature())
						.setPositiveButton("更新",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {
										Intent updateIntent = new Intent(
												AboutActivity.this,
												UpdateService.class);
										updateIntent.putExtra("app_name",versionResult.getPatient_ver_name());
										Util.print("阿木--about---"+versionResult.getPatient_ver_name());
										if (versionResult != null) {
											updateIntent.putExtra("down_url",
													versionResult.getPatient_ver_url());
										}
										startService(updateIntent);
									}
								}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
									}
				});
				alert3.create().show();
				break;
			case 4:
				// Informs the user that the installed version is current; the only button just
				// closes the dialog.
				AlertDialog.Builder alert4 = new AlertDialog.Builder(AboutActivity.this);
				alert4.setTitle("提示").setMessage("您当前使用的是最新版本")
						.setNegativeButton("确定",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
									}
								});
				alert4.create().show();
				break;
			}
		};
	};
	/**
	 * 开启私聊聊天窗口
	 */
	private void startChatActivity(String userJid, String userName) {
		// 打开对话框
		Intent chatIntent = new Intent(mActivity, ChatActivity.class);
		// The user JID string becomes the intent's data URI, and the display name goes into
		// ChatActivity's username extra.
		Uri userNameUri = Uri.parse(userJid);
		System.out.println("myfruser--NameUri--" + userNameUri);
		chatIntent.setData(userNameUri);
		chatIntent.putExtra(ChatActivity.INTENT_EXTRA_USERNAME, userName);
		mActivity.startActivity(chatIntent);
	}
	/**
	 * 开启私聊聊天窗口
	 */
	private void startChatActivity(String userJid, String userName, String head) {
		// 打开对话框
		Intent chatIntent = new Intent(mActivity, ChatActivity.class);
		// Same as the two-argument overload, but it adds a "head" extra and starts the intent from
		// this activity instead of mActivity.
		Uri userNameUri = Uri.parse(userJid);
		System.out.println("myfruser--NameUri--" + userNameUri);
		chatIntent.setData(userNameUri);
		chatIntent.putExtra(ChatActivity.INTENT_EXTRA_USERNAME, userName);
		chatIntent.putExtra("head", head);
		startActivity(chatIntent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The same isFlag check guards onPause, so page start and page end events are sent in
		// pairs as long as the flag does not change between the two calls.
		if (isFlag) {
			MobclickAgent.onEvent(this, "about");
			MobclickAgent.onPageStart(AboutActivity.this.getClass().getName());
			MobclickAgent.onResume(this);// 友盟统计时长
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isFlag) {
			MobclickAgent.onPageEnd(AboutActivity.this.getClass().getName());
			MobclickAgent.onPause(this);// 友盟统计时长
		}
	}

}
