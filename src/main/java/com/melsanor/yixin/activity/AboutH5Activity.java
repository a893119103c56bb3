/*
 * Shows a remote about page in a WebView when a network is available, or a bundled 404 asset page
 * when it is not. The WebViewClient keeps navigation inside the view only for links on the same
 * host as urlString, and it cancels any load that hits an SSL error. The back key walks the
 * WebView's history before leaving the screen. Online, a chrome client drives the progress bar and
 * replaces the title with the page title. A JavaScript bridge named "myObj" lets page script open
 * PayActivity.
 */
package com.melsanor.yixin.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.NetUtil;

import org.json.JSONException;

public class AboutH5Activity extends SwipeBackActivity{
	private TitleView mTitle;
	private ProgressBar bar;
	private Activity mActivity;
	private WebView web;
	/**
	 * Set in initView before the page loads; shouldOverrideUrlLoading compares clicked links
	 * against this URL's host.
	 */
	private String urlString="";
	private FrameLayout frameLayout_root;
	private int bgtiming;
	private String bgvalue;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html5_mydoctor);
		XXApp.getInstance().addActivity(this);
		// Assigned before initView because the network check there uses it.
		mActivity=this;
		initView();
	}
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initView() {
		web = (WebView) findViewById(R.id.webView);
		mTitle=(TitleView) findViewById(R.id.title);
		bar=(ProgressBar) findViewById(R.id.myProgressBar);
		web.setWebViewClient(new WebViewClient() {  
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                //重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边  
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
            @Override  
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {  
                // Cancelling aborts the load instead of proceeding over the certificate error.
                handler.cancel(); //证书校验失败时中止加载  
            }
        });
		// Back is consumed only on ACTION_DOWN when the WebView has history to return to.
		// Otherwise returning false lets the activity handle back as usual.
		web.setOnKeyListener(new View.OnKeyListener() {// webview可以返回  
            @Override  
            public boolean onKey(View v, int keyCode, KeyEvent event) {  
                if (event.getAction() == KeyEvent.ACTION_DOWN) {  
                    if (keyCode == KeyEvent.KEYCODE_BACK && web.canGoBack()) {  
                    	web.goBack(); // goBack()表示返回WebView的上一页面  
                        return true;  
                    }  
                }  
                return false;  
            }  
        }); 
		mTitle.setTitle("关于");
		urlString="https://api.appvendor.example:8000/html/static/about/introduce.html";
		// Encoding, JavaScript, the bridge and the chrome client are set only in the online
		// branch, so the offline 404 page runs with default settings and the bar is hidden at
		// once.
		if (NetUtil.isNetworkConnected(mActivity)) {
			web.getSettings().setDefaultTextEncodingName("utf-8");
			web.getSettings().setJavaScriptEnabled(true);//设置WebView属性，能够执行Javascript脚本 
			web.setBackgroundColor(Color.argb(0,0,0,0));//背景色透明
			// Page script reaches this object as window.myObj, and only its @JavascriptInterface
			// methods can be called.
			web.addJavascriptInterface(new JavaScriptObject(AboutH5Activity.this), "myObj");
			Util.print("关于--"+urlString);
			web.loadUrl(urlString);//设置要显示的网页的url 
			web.setWebChromeClient(new WebChromeClient() {  
				@Override  
				public void onProgressChanged(WebView view, int newProgress) {  
					super.onProgressChanged(view, newProgress);  
					// The bar reappears when a load restarts at 0 and hides at 100, so it is
					// visible only while a page loads.
					if (newProgress==0) {
						bar.setVisibility(View.VISIBLE);  
					}
					bar.setProgress(newProgress);  
					bar.postInvalidate();
					if (newProgress==100) {  
						bar.setVisibility(View.GONE);  
					}  
				}  
				@Override  
				public void onReceivedTitle(WebView view, String title) {  
					super.onReceivedTitle(view, title);  
					// Replaces the fixed title set earlier once the page reports its own title.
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
				AboutH5Activity.super.onBackPressed();
			}
		});
		// Gives the left title button a close-style background instead of the default one.
		mTitle.setLeftButtonBackgroundResource(R.drawable.back_button_colse_bg);
	}
	/**
	 * Bridge methods run when page script calls them. The Recharge call prints its argument and
	 * opens PayActivity through the outer activity rather than the stored context.
	 */
	private class JavaScriptObject {
		Context mContxt_from_JS;

		public JavaScriptObject(Context mContxt) {
			this.mContxt_from_JS = mContxt;
		}

		@JavascriptInterface
		public void funFromAndroid_Recharge(String reponseString)
				throws JSONException {
			System.out
					.println(".................................................................."
							+ reponseString.toString());
			Intent intent = new Intent(AboutH5Activity.this, PayActivity.class);
			startActivity(intent);
		}

		@JavascriptInterface
		public void funFromAndroid_BuyServiceSuccess(String reponseString)
				throws JSONException {
		}
	}
}
