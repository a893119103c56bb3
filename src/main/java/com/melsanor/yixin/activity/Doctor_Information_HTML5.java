/*
 * Shows a doctor's introduction page in a WebView. onCreate sets the layout and calls initView,
 * which reads uid, token and pDruid from the launching Intent and builds the page URL from them.
 * It then configures the WebView and its clients, wires the title's back button, and loads the URL
 * last. The progress bar changes only through the WebChromeClient's progress callbacks.
 */
package com.melsanor.yixin.activity;

import android.app.Activity;
import android.content.Intent;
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

public class Doctor_Information_HTML5 extends SwipeBackActivity{
	
	private WebView web;
	public WebSettings settgings;
	private TitleView mTitle;
    private Activity mActivity;
    private ProgressBar bar;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement_html5);
        mActivity=this;
        
        XXApp.getInstance().addActivity(this);
       initView();
    }
    private void initView() {
    	 Intent intent = getIntent();
         // A missing uid extra falls back to 0. A missing token or pDruid is null and is
         // concatenated into the URL as the text "null".
         int uid=intent.getIntExtra("uid", 0);
         String token=intent.getStringExtra("token");
         String pDruid=intent.getStringExtra("pDruid");
         web = (WebView) findViewById(R.id.webView);
         mTitle = (TitleView) findViewById(R.id.title);
         bar = (ProgressBar) findViewById(R.id.myProgressBar);
        mTitle.setTitle("医生简介");
    	// Values are concatenated as they are. For example, pDruid "7", uid 3 and token "abc" give
    	// ...intro/html/?druid=7&uid=3&token=abc&terminaltype=android.
    	String  urlString = "https://api.healthapp.example:8000/api/user/doctor/service/intro/html/?druid="+pDruid+"&uid="+uid+"&token="+token+"&terminaltype=android";
    	
        settgings =web.getSettings(); 
	    settgings.setDefaultTextEncodingName("utf-8");
	    settgings.setJavaScriptEnabled(true); 
	    web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY); 
		web.setHorizontalScrollBarEnabled(false);//水平不显示 
		web.setHorizontalScrollbarOverlay(true);
		web.setWebViewClient(new WebViewClient(){ 
	        // On any SSL certificate error the load is cancelled, so the page behind that error is
	        // not loaded.
	        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) { 
	            handler.cancel(); 
	        } 
	    });
        mTitle.setLeftButton("",new TitleView.OnLeftButtonClickListener() {
			
			@Override
			public void onClick(View button) {
				  // This calls the superclass back handling directly, so the left button leaves
				  // the activity even when the WebView has history.
				  Doctor_Information_HTML5.super.onBackPressed();
			}
		});
			mTitle.setLeftButtonBackgroundResource(R.drawable.back_button_colse_bg);
			
				//监听回退按钮
				web.setOnKeyListener(new View.OnKeyListener() {
					
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// Only ACTION_DOWN is handled; the matching ACTION_UP falls through to
						// return false.
						if(event.getAction()==KeyEvent.ACTION_DOWN){
		                    // Back with WebView history steps back one page and consumes the key.
		                    // For example, after following one link inside the intro, Back returns
		                    // to the intro instead of closing the activity.
		                    if(keyCode==KeyEvent.KEYCODE_BACK&&web.canGoBack()){
		                    	web.goBack();//后退
		                        return true;
		                    }
		                }
		                // Returning false lets other keys, and Back with no history, reach the
		                // activity's default handling.
		                return false;
		            }
		        });
				web.setWebChromeClient(new WebChromeClient() {
		    		@Override
		    		public void onProgressChanged(WebView view, int newProgress) {
		    			 super.onProgressChanged(view, newProgress);
		                 // Progress 0 re-shows the bar that progress 100 hid, so each new page
		                 // load shows its own bar.
		                 if (newProgress==0) {
		                	 bar.setVisibility(View.VISIBLE);
		                 }
		            	
		            	bar.setProgress(newProgress);
				        bar.postInvalidate();
		                if (newProgress == 100) {
		                   bar.setVisibility(View.GONE);
		                }
		    		}
		        });
				// The load starts only after all settings and clients are attached, so the first
				// page already uses them.
				web.loadUrl(urlString);
	}
        
	

	
    
}
