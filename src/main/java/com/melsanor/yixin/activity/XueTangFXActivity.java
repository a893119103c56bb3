/*
 * Shows an HTML report or page in a WebView, picked by intent extras: three boolean modes fetch
 * HTML through send(), while the agreement mode and flag 1 load a URL straight into the WebView.
 * The title is set from the same extras before the network check, so it shows even offline.
 * Without a network connection, a bundled asset error page is loaded instead. A progress bar
 * follows page loading through a WebChromeClient, which is installed only once a page is actually
 * being loaded.
 */
package com.melsanor.yixin.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.NetUtil;

public class XueTangFXActivity extends SwipeBackActivity{
	
	private boolean ONCEFLAG ;
	private boolean DAYFLAG ;
	private boolean WEEKFLAG ;
	private boolean XIEYIFLAG;
	private WebView web;
	private String bgvalue;
	private TitleView mTitle;
	private int bgtiming;
	private ProgressBar bar;
	private final String today="today";
	private final String week="1_week";
	private int flag;
	private String h5_url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xuetang_fx);
		XXApp.getInstance().addActivity(this);
		web = (WebView) findViewById(R.id.webView);
		mTitle = (TitleView) findViewById(R.id.title);
		bar = (ProgressBar)findViewById(R.id.myProgressBar);
		ONCEFLAG = getIntent().getBooleanExtra("onceflag", false);
		DAYFLAG = getIntent().getBooleanExtra("dayflag", false);
		WEEKFLAG = getIntent().getBooleanExtra("weekflag", false);
		XIEYIFLAG = getIntent().getBooleanExtra("xieyiflag", false);
		flag = getIntent().getIntExtra("flag", 0);
		h5_url = getIntent().getStringExtra("h5_url");
		// These checks run in a fixed order and each overwrites the title, so the last true one
		// wins; with onceflag and dayflag both set, the day title stays.
		if(ONCEFLAG){
			mTitle.setTitle("血糖分析");
		}
		if(WEEKFLAG){
			mTitle.setTitle("分析周报");
		}
		if(DAYFLAG){
			mTitle.setTitle("分析日报");
		}
		if(XIEYIFLAG){
			mTitle.setTitle("用户协议");
		}
		if(flag==1){
			mTitle.setTitle("问诊报告");
		}
		// mActivity comes from the superclass; only the online branch fetches or loads remote
		// content.
		if(NetUtil.isNetworkConnected(mActivity)){
			if(ONCEFLAG){
				mTitle.setTitle("血糖分析");
				bgvalue = getIntent().getStringExtra("bgvalue");
				// bgtiming falls back to 0 when the extra is absent, giving a query such as
				// ?bgvalue=5.6&bgtiming=0.
				bgtiming = getIntent().getIntExtra("bgtiming",0);
				Util.print("哈哈哈--"+"https://api.glucoapp.example:8293/api/bg/advice/html/" +"?bgvalue="+bgvalue+"&bgtiming="+bgtiming);
				send("https://api.glucoapp.example:8293/api/bg/advice/html/" + "?bgvalue="+bgvalue+"&bgtiming="+bgtiming);
			}
			// The modes are not exclusive; several true flags mean several send() calls, each of
			// whose responses replaces the WebView content when it arrives.
			if(WEEKFLAG){
				mTitle.setTitle("分析周报");
				Util.print("https://api.glucoapp.example:8293/api/bg/report/html/"+"?period="+week);
				send("https://api.glucoapp.example:8293/api/bg/report/html/"+"?period="+week);
			}
			if(DAYFLAG){
				mTitle.setTitle("分析日报");
				Util.print("https://api.glucoapp.example:8293/api/bg/report/html/"+"?period="+today);
				send("https://api.glucoapp.example:8293/api/bg/report/html/"+"?period="+today);
			}
			// These two modes skip send(), so the WebView is configured here, before loadUrl,
			// instead of in the success callback.
			if(XIEYIFLAG||flag==1){
				web.getSettings().setJavaScriptEnabled(true);
				web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
				web.setHorizontalScrollBarEnabled(false);
				web.setHorizontalScrollbarOverlay(true);
				web.setWebChromeClient(new WebChromeClient() {  
					  @Override
					  public void onProgressChanged(WebView view, int newProgress) {  
					   super.onProgressChanged(view, newProgress);  
					    // Progress 0 shows the bar and 100 hides it; values in between only move
					    // it.
					    if(newProgress==0)  
					     bar.setVisibility(View.VISIBLE);  
					    bar.setProgress(newProgress);  
					    bar.postInvalidate();
					    if(newProgress==100)  
					     bar.setVisibility(View.GONE);  
					  }  
					});  
				if(XIEYIFLAG){
				web.loadUrl("http://api.glucoapp.example:8000/static/agreement/agreementTy.html");
				}
				// If both this and the agreement flag are set, this load comes second and replaces
				// the agreement page.
				if(flag==1){
					web.loadUrl(h5_url);
				}
			}
		}else{
			web.loadUrl("file:///android_asset/404.html");
			// No chrome client is set on this path, so the bar would never be hidden by progress
			// callbacks; it is hidden here directly.
			bar.setVisibility(View.GONE);
		}
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			
			@Override
			public void onClick(View button) {
				// Sends the left title button to the inherited back-press handling.
				XueTangFXActivity.super.onBackPressed();
			}
		});
	}
	/**
	 * Fetches url asynchronously; on success the body is rendered as HTML, and on failure only the
	 * bar is hidden and the WebView shown, with nothing loaded.
	 */
	public void send(String url) {
		NetUtil.get2(this, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				bar.setVisibility(View.GONE);
				web.setVisibility(View.VISIBLE);
				Util.print("get返回结果"+"----------onFailure------------------"+arg1);
			}

			@Override
			@SuppressLint("SetJavaScriptEnabled")
			public void onSuccess(ResponseInfo<String> arg0) {
				Util.print("get返回结果"+"----------------------------"+arg0.result);
				String html_body = arg0.result;
				// The base URL lets relative links and resources in the fetched body resolve
				// against that host; no history URL is given.
				web.loadDataWithBaseURL("http://api.glucoapp.example:8000", html_body, "text/html", "utf-8", null);
				web.getSettings().setJavaScriptEnabled(true);
				web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
				web.setHorizontalScrollBarEnabled(false);
				web.setHorizontalScrollbarOverlay(true);
				web.setWebChromeClient(new WebChromeClient() {  
					  @Override
					  public void onProgressChanged(WebView view, int newProgress) {  
					   super.onProgressChanged(view, newProgress);  
					    if(newProgress==0)  
					     bar.setVisibility(View.VISIBLE);  
					    bar.setProgress(newProgress);  
					    bar.postInvalidate();
					    if(newProgress==100)  
					     bar.setVisibility(View.GONE);  
					  }  
					});  
			}
		});
	}
}
