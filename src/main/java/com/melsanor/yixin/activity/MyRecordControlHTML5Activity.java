/*
 * Shows one of two server-hosted health-record pages in a WebView and lets the page hand control
 * back to a native edit screen. The page is picked by the "htmlHealthyResult" intent extra, and
 * initView builds its address from that extra and the stored token. initView also wires link,
 * progress, title and back-key handling, then loads the page, or a bundled error page when
 * offline. The title bar's right button runs a script function in the page, and the page's calls
 * on the myObj bridge either open AlterControllableRiskFactorActivity or show a toast.
 */
package com.melsanor.yixin.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;

public class MyRecordControlHTML5Activity extends SwipeBackActivity {
	private WebView web;
	private String urlString = "";
	private Handler mHandler = new Handler();
	/**
	 * These two strings are the only values of the extra that select a page, and each one is also
	 * the page's file name in the URL.
	 */
	private static final String RISK_FACTORS = "seeControllableRiskFactors";//可控风险因素
	private static final String SAFETY_INDICATORS = "seeSafetyIndex";//健康安全指标
	private FrameLayout frameLayout_root;
	private Dialog dialog;
	private TitleView mTitle;
	private ProgressBar bar;
	/**
	 * Kept as a field because the bridge reads it again later to tell the edit screen which page
	 * it came from.
	 */
	String htmlHealthyResult;
	private Activity mActivity;

	private int bgtiming;
	private String bgvalue;
	/**
	 * Right-button size in the units TitleView.setRightButtonBg takes; it stays 0 for screen
	 * widths that match no branch in initView.
	 */
	int mW, mH;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myrecord_control_html5);
		XXApp.getInstance().addActivity(this);
		mActivity = this;
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// isFlag is inherited, and analytics calls run only while it is set.
		if (isFlag) {
			MobclickAgent.onEvent(MyRecordControlHTML5Activity.this,
					"CKWXAQXZB");
			MobclickAgent.onPageStart(getClass().getName());
			MobclickAgent.onResume(this);
		}
		// reload runs on every resume, including the first one after onCreate, so returning from
		// the edit screen shows freshly loaded data.
		System.out.println("从新加载————————————————————————————————————刷新");
		//刷新界面
		web.reload();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isFlag) {
			MobclickAgent.onPageEnd(getClass().getName());
			MobclickAgent.onPause(this);
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	private void initView() {
		// The extra must be present, because a null value makes the equals calls below throw.
		htmlHealthyResult = getIntent().getStringExtra("htmlHealthyResult");
		web = (WebView) findViewById(R.id.webView);
		mTitle = (TitleView) findViewById(R.id.title);
		bar = (ProgressBar) findViewById(R.id.myProgressBar);

		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error refuses the load instead of proceeding.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The method always returns true, so the WebView never follows links by itself. A
				// link is loaded only when its host equals urlString's host. When urlString is
				// still empty, getHost() is null and every link is ignored.
				String host = Uri.parse(urlString).getHost();
				if (host != null && host.equals(Uri.parse(url).getHost())) {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		web.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// A back press on key-down steps back in page history when possible and consumes
				// the event. Otherwise it returns false, so the activity handles the key.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// 表示按返回键
					if ((keyCode == KeyEvent.KEYCODE_BACK) && web.canGoBack()) {
						// 后退
						web.goBack();
						return true;
					}
				}
				return false;
			}
		});

		// A missing token gives an empty token parameter, not a skipped load.
		String token = PreferenceUtils.getPrefString(mActivity, "token", "");
		if (htmlHealthyResult.equals(RISK_FACTORS)) {
			
			urlString = "https://api.records.example:8000/html/static/dataCenter/passport/seeControllableRiskFactors.html?token="
					+ token + "&terminaltype=android";
		} else if (htmlHealthyResult.equals(SAFETY_INDICATORS)) {
			urlString = "https://api.records.example:8000/html/static/dataCenter/passport/seeSafetyIndex.html?token="
					+ token + "&terminaltype=android";
		}
		// When offline, the bundled 404 page loads with no JavaScript, no bridge and no chrome
		// client, so the title is never set from a page.
		if (NetUtil.isNetworkConnected(mActivity)) {
			web.getSettings().setDefaultTextEncodingName("utf-8");
			web.getSettings().setJavaScriptEnabled(true);
			web.setBackgroundColor(Color.argb(0, 0, 0, 0));
			// The page reaches JavaScriptObject's annotated methods through the global name myObj.
			web.addJavascriptInterface(new JavaScriptObject(mActivity), "myObj");
			Util.print(urlString);
			web.loadUrl(urlString);
			web.setWebChromeClient(new WebChromeClient() {

				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
					// The bar reappears when a load restarts at 0 and hides once progress reaches
					// 100.
					if (newProgress == 0) {
						bar.setVisibility(View.VISIBLE);
					}
					bar.setProgress(newProgress);
					bar.postInvalidate();
					if (newProgress == 100) {
						bar.setVisibility(View.GONE);
					}

				}

				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					mTitle.setTitle(title);

				}
			});
		} else {
			web.loadUrl("file:///android_asset/404.html");
			bar.setVisibility(View.GONE);
		}
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				// Calls the superclass onBackPressed directly and leaves the WebView's history
				// alone.
				MyRecordControlHTML5Activity.super.onBackPressed();
			}
		});
		mTitle.setLeftButtonBackgroundResource(R.drawable.back_button_colse_bg);
		Button rigthBtn = mTitle.getRightButton();
		rigthBtn.getLayoutParams();
		// 按屏幕宽度设置右侧按钮尺寸
		if (T.getDeviceWidth(mActivity) == 720) {
			mH = 70;
			mW = 70;
		} else if (T.getDeviceWidth(mActivity) == 480) {
			mH = 50;
			mW = 50;
		} else if (T.getDeviceWidth(mActivity) == 540) {
			mH = 50;
			mW = 50;
		} else if (T.getDeviceWidth(mActivity) > 800) {
			mH = 100;
			mW = 100;
		}
		mTitle.setRightButtonBg(mActivity,0, mH, mW);
		mTitle.setRightButton("修改", new TitleView.OnRightButtonClickListener() {

			@Override
			public void onClick(View button) {	
				// Runs the page's global giveFunToAndroid function inside the loaded page.
				web.loadUrl("javascript:giveFunToAndroid()");	
			}
		});

	}

	private class JavaScriptObject {
		Context mContxt_from_JS;
		

		public JavaScriptObject(Context mContxt) {
			this.mContxt_from_JS = mContxt;
		}

		//带参数(自己定义的js方法)
		@JavascriptInterface
		public void giveDateToAndroid(String date,String no_change){
			// Called from the page script on a WebView background thread, not the UI thread.
			System.out.println("date-----------"+date+"no----------------------------"+no_change);
			// "0" opens the edit screen with flag 0 for risk factors or 1 for the safety index,
			// plus the date. "1" shows a no-data toast. Any other value does nothing.
			if (no_change.equals("0")) {
				Intent intentRiskFactor = new Intent(MyRecordControlHTML5Activity.this, 
						AlterControllableRiskFactorActivity.class);
				if (htmlHealthyResult.equals(RISK_FACTORS)) {
					intentRiskFactor.putExtra("flag", 0);
				}else if (htmlHealthyResult.equals(SAFETY_INDICATORS)) {
					intentRiskFactor.putExtra("flag", 1);
				}
				intentRiskFactor.putExtra("date", date);
				startActivity(intentRiskFactor);
			}else if (no_change.equals("1")) {
				Toast.makeText(MyRecordControlHTML5Activity.this, "没有数据不能修改", Toast.LENGTH_LONG).show();
				return;
			}
			
		}

	}
}
