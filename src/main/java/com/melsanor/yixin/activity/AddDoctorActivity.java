/*
 * Shows the server's doctor list page in a WebView and returns data picked on that page to the
 * caller. Every page start increments stepIndex, and the URL is decoded as GBK and split on the
 * marker bbtios//. From the third page start on, a URL holding that marker ends the activity with
 * RESULT_OK and puts the text after the marker in the jsondata extra. send offers a second path
 * that fetches HTML over HTTP and renders it in the same WebView.
 */
package com.melsanor.yixin.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;

import java.net.URLDecoder;

/**
 * 在线推荐--添加新医生
 */
public class AddDoctorActivity extends SwipeBackActivity {

	private TitleView mTitle;
	private WebView web;
	private int uid;
	private ProgressBar bar;
	/**
	 * Counts onPageStarted calls for the life of the activity; the result check is skipped for the
	 * first two starts.
	 */
	int stepIndex = 0;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adddoctor);
		XXApp.getInstance().addActivity(this);
		// Falls back to 0 when no uid is stored; the value goes straight into the list URL.
		uid = PreferenceUtils.getPrefInt(this, "uid", 0);
		web = (WebView) findViewById(R.id.webView);
		web.getSettings().setJavaScriptEnabled(true);
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("推荐医生");
		bar = (ProgressBar) findViewById(R.id.myProgressBar);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				onBackPressed();
			}
		});
		if (NetUtil.isNetworkConnected(mActivity)) {
			web.loadUrl("http://api.clinic.example:8000/api/user/doctor_list/html/?uid="
					+ uid);
		} else {
			web.loadUrl("file:///android_asset/404.html");
			bar.setVisibility(View.GONE);
		}
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {// 页面内连接跳转操作
				// Every link, on any host, stays inside this WebView, so each navigation reaches
				// onPageStarted, where the result marker is checked.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				try {
					stepIndex++;
					String aString = URLDecoder.decode(url, "GBK");
					Util.print("拦截的url--aString--" + aString);
					String[] sourceStrArray = aString.split("bbtios//");
					Util.print("stepIndex-" + stepIndex);
					// For example, a decoded URL ending in bbtios//{"id":5} splits into two parts,
					// so on the third or a later start {"id":5} is returned as jsondata. A URL
					// without the marker gives one part, and loading continues.
					if (stepIndex >= 3 && sourceStrArray.length > 1) {
						Intent intent = new Intent();
						intent.putExtra("jsondata", sourceStrArray[1]);
						mActivity.setResult(Activity.RESULT_OK, intent);
						// The keyboard is hidden before finishing so it does not stay open over
						// the caller.
						KeyboardUtil.hideSoftInput(AddDoctorActivity.this);
						finish();
					}
				} catch (Exception e) {
					// A decoding failure, such as a malformed percent escape, is only logged and
					// the page keeps loading.
					e.printStackTrace();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {// 页面完全加载执行的动作
				super.onPageFinished(view, url);
			}
		});

		web.setHorizontalScrollbarOverlay(true);
		web.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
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

	}

	/** 发送get请求 */
	public void send(String url) {
		NetUtil.get2(this, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String message) {
				// On failure the progress bar is hidden and the WebView is made visible with
				// whatever it already shows.
				bar.setVisibility(View.GONE);
				web.setVisibility(View.VISIBLE);
				Util.print("get返回结果----------onFailure------------------" + message);
			}

			@SuppressLint("SetJavaScriptEnabled")
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Util.print("get返回结果----------------------------"
						+ responseInfo.result);
				String html_body = responseInfo.result;
				// Using the API host as the base URL lets relative links and resources in the
				// fetched HTML resolve against that server.
				web.loadDataWithBaseURL("http://api.clinic.example:8000",
						html_body, "text/html", "utf-8", null);
				web.getSettings().setJavaScriptEnabled(true);
				web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
				web.setHorizontalScrollBarEnabled(false);
				web.setHorizontalScrollbarOverlay(true);
				// Replaces the chrome client set in onCreate with one that drives the same
				// progress bar.
				web.setWebChromeClient(new WebChromeClient() {
					public void onProgressChanged(WebView view, int newProgress) {
						super.onProgressChanged(view, newProgress);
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
			}
		});
	}

}
