/*
 * Shows one drug's details. onCreate binds the title, progress bar and WebView in initViews, then
 * service reads the drug_kind extra and passes the detail URL to send. send fetches the page as a
 * string. On success it loads that string into the WebView and attaches a progress handler; on
 * failure it hides the bar and shows a toast.
 */
package com.melsanor.yixin.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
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
import com.selrelio.util.T;

public class DrugDetailActivity extends SwipeBackActivity implements
		TitleView.OnLeftButtonClickListener {//查看药品详情
	private TitleView mTitle;
	public Activity mActivity;
	private WebView webview;
	ProgressBar bar;


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drugdetail);

		XXApp.getInstance().addActivity(this);
		initViews();
		service();
	}

	private void initViews() {
		mActivity = this;
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("药品详情");
		mTitle.setLeftButton("", this);
		bar = (ProgressBar) findViewById(R.id.myProgressBar);
		webview = (WebView) findViewById(R.id.wv_drugdetail);

	}

  
    private void service() {
    	Intent data=getIntent();
    	 String  drugKind= data.getExtras().getString("drug_kind");
    	 // drug_kind is appended as a path segment; for example, "12" gives .../medicine/html/12/.
    	 send("https://api.healthapp.example:8293/api/medicine/html/"+drugKind+"/");

		
	}

    public void send(String url){
        // mActivity must already be set by initViews, because it is the context for the request.
        NetUtil.get2(mActivity,url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
            	// The bar is hidden on failure so it does not stay on screen with no page coming.
            	bar.setVisibility(View.GONE);
				T.show(mActivity, "加载失败！", 1000);
            }
            @SuppressLint("SetJavaScriptEnabled")
			@Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            	Util.print("get返回结果----------------------------"+responseInfo.result);
                    String html_body=responseInfo.result;
                    // The HTML is the response body fetched here, not a URL loaded by the WebView.
                    // The base URL lets relative links and resources in that HTML resolve against
                    // that host.
                    webview.loadDataWithBaseURL("http://api.healthapp.example:8000", html_body, "text/html", "utf-8",null);
           	        webview.getSettings().setJavaScriptEnabled(true);
           	        webview.setHorizontalScrollbarOverlay(true);
           	     // The progress client is attached after the content load call. Progress 0 shows
           	     // the bar and progress 100 hides it.
           	     webview.setWebChromeClient(new WebChromeClient() {
   	        		@Override
   	        		public void onProgressChanged(WebView view, int newProgress) {
   	        			 super.onProgressChanged(view, newProgress);
   	                     if (newProgress==0) {
   	                    	 bar.setVisibility(View.VISIBLE);
   	                     }
   	                	
   	                	bar.setProgress(newProgress);
   	    		        bar.postInvalidate();
   	                    if (newProgress == 100) {
   	                       bar.setVisibility(View.GONE);
                    }
           }
            });}});}
         
    @Override
		public void onClick(View view) {
			// Only the left title button is handled: it hides the keyboard and leaves the screen.
			switch (view.getId()) {
			
			case R.id.left_btn:
				KeyboardUtil.hideSoftInput(this);
				super.onBackPressed();
				break;
			
			default:
				break;
			}
		service();
		}

}
