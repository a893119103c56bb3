/*
 * Shows one web page, chosen by the flag extra, in a WebView with a progress bar and in-page back
 * navigation. onCreate sets the title and URL from the flag, keeps every link inside this WebView,
 * and loads the page only when the network is up, showing a bundled error page otherwise. onResume
 * and onPause report the page to the MobclickAgent analytics only when isFlag is true.
 */
package com.melsanor.yixin.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;

/**
 * Agreement and fundus-screening pages of the media host. Extra "flag": 1 recharge agreement,
 * 2 screening agreement, 3 campaign introduction, 4 the user's screening history.
 */
public class Agreement_HTML5 extends SwipeBackActivity {
	private WebView web;
	private ProgressBar bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement_html5);
		XXApp.getInstance().addActivity(this);
		web = (WebView) findViewById(R.id.webView);
		bar = (ProgressBar) findViewById(R.id.myProgressBar);
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		// Login token from preferences, empty when absent; only the history page puts it in its
		// query string.
		String token = PreferenceUtils.getPrefString(this, "token", "");
		String url;
		// A missing extra, and any flag other than 2, 3 or 4, falls to the default branch.
		switch (getIntent().getIntExtra("flag", 1)) {
		case 2:
			mTitle.setTitle("眼底筛查协议");
			url = WEBhost + "/html/static/agreement/screeningAgreement.html";
			break;
		case 3:
			mTitle.setTitle("活动介绍");
			url = WEBhost + "/html/static/fundusScreening/introduce.html";
			break;
		case 4:
			mTitle.setTitle("历史记录");
			url = WEBhost + "/html/static/fundusScreening/history.html?token=" + token
					+ "&terminaltype=android";
			break;
		default:
			mTitle.setTitle("充值协议");
			url = WEBhost + "/html/static/agreement/rechargeAgreement.html";
			break;
		}
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				// The title's back button closes the page directly, without the in-page back that
				// the key listener below gives.
				Agreement_HTML5.super.onBackPressed();
			}
		});
		web.getSettings().setDefaultTextEncodingName("utf-8");
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading each link in this view and returning true keeps navigation inside it and
				// builds the history that canGoBack reads.
				view.loadUrl(url);
				return true;
			}
		});
		web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				bar.setProgress(newProgress);
				// The bar hides only at 100 and shows again when a new page starts loading.
				bar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
			}
		});
		web.setOnKeyListener(new View.OnKeyListener() {
			// Back goes back inside the page first.
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down is handled; once the page history is empty the event falls
				// through and the activity handles back.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK && web.canGoBack()) {
					web.goBack();
					return true;
				}
				return false;
			}
		});
		if (NetUtil.isNetworkConnected(this)) {
			web.loadUrl(url);
		} else {
			// Offline the bundled asset page is shown instead of the chosen URL, and the bar is
			// hidden at once.
			web.loadUrl("file:///android_asset/404.html");
			bar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports only when isFlag is true; onPause checks the same flag, so page start and end
		// stay paired.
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
