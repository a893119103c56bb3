/*
 * Shows one of five server-hosted health-record pages in a WebView, chosen by the "htmlResult"
 * intent extra, and routes the page's actions to native screens. initView builds the URL from the
 * extra and the stored token, sets up link, progress, title and back-key handling, and loads the
 * page, or a bundled 404 page when there is no network. The page calls the myObj bridge to open
 * record-editing activities. Its openNewWindow call starts MyRecordControlHTML5Activity with a
 * page key taken from JSON sent by the page. The page reloads in onRestart, so changes made in
 * those screens appear on return.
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
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRecordHTML5Activity extends SwipeBackActivity {
	private WebView web;
	private String urlString = "";
	/**
	 * These are the accepted values of the htmlResult extra, and each one is also the page's file
	 * name in its URL. Any other value leaves urlString empty.
	 */
	private static final String HEALTH_PASSPORT = "myHealthPassport";
	private static final String RISK_INDICATOR = "myRiskReport";
	private static final String WEIGHT_CONTROL = "weightControl";
	private static final String BLOOD_PRESSURE_CONTROL = "bpControl";
	private static final String MEDICATION_PLAN = "useMedicinalScheme";

	private FrameLayout frameLayout_root;
	private Dialog dialog;
	private TitleView mTitle;
	private ProgressBar bar;
	private Activity mActivity;

	private int bgtiming;
	private String bgvalue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myrecord_html5);
		XXApp.getInstance().addActivity(this);
		mActivity = this;
		initView();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println("从新加载————————————————————————————————————刷新");
		// onRestart runs only when returning from a stopped state, so the first display loads once
		// and each later return reloads.
		web.reload();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics calls run only while the inherited isFlag is set.
		if (isFlag) {
			MobclickAgent.onEvent(MyRecordHTML5Activity.this, "WDJKHZ");
			MobclickAgent.onPageStart(getClass().getName());
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isFlag) {
			MobclickAgent.onPageEnd(getClass().getName());
			MobclickAgent.onPause(this);
		}
	}

	private void initView() {
		// A null extra makes the equals chain below throw.
		String htmlResult = getIntent().getStringExtra("htmlResult");

		web = (WebView) findViewById(R.id.webView);
		mTitle = (TitleView) findViewById(R.id.title);
		bar = (ProgressBar) findViewById(R.id.myProgressBar);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Certificate errors cancel the load instead of proceeding.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true always blocks the WebView's own navigation. Only links on
				// urlString's host are reloaded here. With an empty urlString, getHost() is null
				// and every link is dropped.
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
				// A back press steps back in page history if possible and consumes the event.
				// Otherwise the activity receives the key.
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

		String token = PreferenceUtils.getPrefString(mActivity, "token", "");
		if (htmlResult.equals(HEALTH_PASSPORT)) {
			urlString = "https://api.records.example:8000/html/static/dataCenter/passport/myHealthPassport.html?token="
					+ token + "&terminaltype=android";
		} else if (htmlResult.equals(RISK_INDICATOR)) {
			urlString = "https://api.records.example:8000/html/static/dataCenter/passport/myRiskReport.html?token="
					+ token + "&terminaltype=android";
		} else if (htmlResult.equals(WEIGHT_CONTROL)) {
			urlString = "https://api.records.example:8000/html/static/dataCenter/passport/weightControl.html?token="
					+ token + "&terminaltype=android";
		} else if (htmlResult.equals(BLOOD_PRESSURE_CONTROL)) {
			urlString = "https://api.records.example:8000/html/static/dataCenter/passport/bpControl.html?token="
					+ token + "&terminaltype=android";
		} else if (htmlResult.equals(MEDICATION_PLAN)) {
			urlString = "https://api.records.example:8000/html/static/dataCenter/passport/useMedicinalScheme.html?token="
					+ token + "&terminaltype=android";
		}
		// Offline, the 404 asset loads without JavaScript, the bridge or the chrome client, so
		// progress and title callbacks never fire.
		if (NetUtil.isNetworkConnected(mActivity)) {
			web.getSettings().setDefaultTextEncodingName("utf-8");
			web.getSettings().setJavaScriptEnabled(true);
			web.setBackgroundColor(Color.argb(0, 0, 0, 0));
			// Page scripts call the annotated methods below as myObj.methodName on a WebView
			// background thread. Each method only starts an activity.
			web.addJavascriptInterface(new JavaScriptObject(mActivity), "myObj");
			Util.print(urlString);
			web.loadUrl(urlString);
			web.setWebChromeClient(new WebChromeClient() {

				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
					// The bar is shown when progress restarts at 0 and hidden when it reaches 100.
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
					// The title bar shows the loaded page's document title.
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
				// Calls the superclass onBackPressed directly, skipping the WebView history.
				MyRecordHTML5Activity.super.onBackPressed();
			}
		});
		mTitle.setLeftButtonBackgroundResource(R.drawable.back_button_colse_bg);

	}

	private class JavaScriptObject {
		Context mContxt_from_JS;
		/**
		 * Holds the page key from the last openNewWindow call; it is null until one parses.
		 */
		String htmlHealthyResult;

		public JavaScriptObject(Context mContxt) {
			this.mContxt_from_JS = mContxt;
		}

		@JavascriptInterface
		public void addBloodPressureRecord() {
			System.out.println("000000000000000000000000000000000000000000000000000000000被调用了");
			Intent intent = new Intent(mActivity, AlterBHActivity.class);
			MyRecordHTML5Activity.this.startActivity(intent);
		}
		
		@JavascriptInterface
		public void addHeightWeight() {
			System.out.println("000000000000000000000000000000000000000000000000000000000被调用了");
			Intent intent = new Intent(mActivity, AlterHWActivity.class);
			MyRecordHTML5Activity.this.startActivity(intent);
		}

		@JavascriptInterface
		public void addMedicationRecord() {
			Intent intent = new Intent(mActivity,
					IncreasedMedicineActivity.class);
			MyRecordHTML5Activity.this.startActivity(intent);
		}

		@JavascriptInterface
		public void addComplicationRecord() {
			Intent intent = new Intent(mActivity,
					IncreasedComplicationActivity.class);
			MyRecordHTML5Activity.this.startActivity(intent);
		}
		
		@JavascriptInterface
		public void modifyBaseRecord() {
			Intent intent = new Intent(mActivity,
					AlterArchivesActivity.class);
			MyRecordHTML5Activity.this.startActivity(intent);
		}

		@JavascriptInterface
		public void addTreatmentMethod() {
			Intent intent = new Intent(mActivity,
					IncreasedMedicineActivity.class);
			MyRecordHTML5Activity.this.startActivity(intent);
		}

		@JavascriptInterface
		public void addInspectionRecord() {
			Intent intent = new Intent(mActivity,
					BingliRecordActivity.class);
			MyRecordHTML5Activity.this.startActivity(intent);
		}

		@JavascriptInterface
		public void openNewWindow(String reponseString) {
			System.out.println("HTML5传值...................................."
					+ reponseString.toString());
			try {
				JSONObject obj = new JSONObject(reponseString);
				htmlHealthyResult = obj.getString("url");// 获取对应的
				System.out
						.println("HTML5传值...................................."
								+ "htmlResult=" + htmlHealthyResult);
			} catch (JSONException e) {
				// On a parse error the trace is printed and the field keeps its previous value,
				// null on first use.
				e.printStackTrace();
			}
			// The activity starts even after a parse error, carrying whatever key the field holds.
			Intent intent = new Intent(mActivity,
					MyRecordControlHTML5Activity.class);
			intent.putExtra("htmlHealthyResult", htmlHealthyResult);
			startActivity(intent);
		}

	}

}
