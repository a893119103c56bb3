/*
 * Shows the "my service" web page in a WebView. The stored login token and type=1 are passed in
 * the URL's query string. JavaScript is enabled, and an SSL error cancels the load. The hardware
 * back key steps back through the page history before leaving the screen, and a progress bar
 * follows the page load and hides at 100.
 */
package com.melsanor.yixin.activity;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.PreferenceUtils;

/**
 * 
 * 我的服务
 */
public class Service_HTML5 extends SwipeBackActivity {

	private TitleView mTitle;
	private WebView web;
	private ProgressBar bar;
	private Activity mActivity;
	public	WebSettings settgings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement_html5);
		mActivity = this;
		XXApp.getInstance().addActivity(this);
		initView();

	}

	private void initView() {
		web = (WebView) findViewById(R.id.webView);
		mTitle = (TitleView) findViewById(R.id.title);
		bar = (ProgressBar) findViewById(R.id.myProgressBar);
		mTitle.setTitle("我的服务");
		// The token saved in preferences is appended unchanged to the query string below.
		String token = PreferenceUtils.getPrefString(mActivity,"token","");
		String url="https://api.service.example:8000/html/static/card/serverOrder.html?token="+token+"&type=1";
		//settings的设置
		settgings= web.getSettings();
		settgings.setDefaultTextEncodingName("utf-8");
		settgings.setJavaScriptEnabled(true);
		web.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		web.setHorizontalScrollBarEnabled(false);// 水平去除
		web.setHorizontalScrollbarOverlay(true);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(
					WebView view,
					SslErrorHandler handler,
					SslError error){
				// cancel() stops the load on a certificate error instead of continuing.
				handler.cancel();
			}
		});

		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				// The title button closes the screen directly, without stepping back through web
				// history the way the back key does.
				Service_HTML5.super.onBackPressed();
			}
		});
		mTitle.setLeftButtonBackgroundResource(R.drawable.back_button_colse_bg);
		web.setOnKeyListener(new View.OnKeyListener() {
			// 返回键优先在网页内后退
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning true consumes the back key after going back one page. False lets the
				// activity handle it and close when there is no history.
				boolean RESULT = false;
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_BACK)) {
					if (web.canGoBack()) {
						web.goBack();
						RESULT = true;
					} else {
						RESULT = false;
					}

				}
				return RESULT;
			}
		});
		web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The bar is shown again when a new load starts, since it was hidden at the end of
				// the previous one.
				if (newProgress == 0) {
					bar.setVisibility(View.VISIBLE);
				}
				bar.setProgress(newProgress);
				bar.postInvalidate();
				if (newProgress == 100) {
					bar.setVisibility(View.GONE);
				}
			}
		});

		// The page is loaded last, after the clients are set, so the first page's progress and SSL
		// events reach them.
		web.loadUrl(url);
	}

}
