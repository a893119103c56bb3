/*
 * Shows one of four server-hosted HTML pages in a WebView, chosen by boolean intent extras, and
 * lets those pages call back into the app. initView reads the extras and builds the page URL from
 * the stored uid and token. It then wires the WebView clients and, when the network is up, loads
 * the URL with JavaScript enabled and JavaScriptObject exposed as myObj. Page script then drives
 * navigation through that object: opening payment, finishing with a result, or moving to the
 * ask-doctor or donation screens. Without a connection a bundled 404 page is loaded instead and
 * the progress bar is hidden.
 */
package com.melsanor.yixin.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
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
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.ImageUtil;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.melsanor.yixin.model.XzysData;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_HTML5 extends SwipeBackActivity {
	private final String today = "today";
	private final String week = "1_week";
	/**
	 * Stays empty when no flag extra is true; in that case nothing is loaded even with a
	 * connection, because the load is guarded by the same flags.
	 */
	private String urlString = "";
	private Activity mActivity;
	/**
	 * These four flags are set from intent extras in initView, and more than one may be true; the
	 * later URL assignment in initView then wins.
	 */
	private boolean CALL_HTML5_MYDOCTOR;
	private boolean CALL_HTML5_MYJELLYBEANS;
	private boolean CALL_HTML5_CHOICEDOCTOR;
	private boolean CALL_HTML5_DOCTORINFO;
	private WebView web;
	private ProgressBar bar;
	private TitleView mTitle;
	private int bgtiming;
	private String name;
	private int druid;
	private Gson gson;
	private String bgvalue;
	private Dialog dialog;
	private FrameLayout frameLayout_root;
	/**
	 * Filled from the JSON passed to funFromAndroid_BuyServiceSuccess, and handed on to
	 * AskDoctorActivity when service_type is 2.
	 */
	XzysData xzysData;
	ImageUtil imageUtil;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_html5_mydoctor);
		XXApp.getInstance().addActivity(this);
		mActivity = this;
		imageUtil = new ImageUtil(this);
		initView();
	}

	private void initView() {
		gson= new Gson();
		web = (WebView) findViewById(R.id.webView);
		mTitle = (TitleView) findViewById(R.id.title);
		bar = (ProgressBar) findViewById(R.id.myProgressBar);
		CALL_HTML5_CHOICEDOCTOR = getIntent().getBooleanExtra("ChoiceDoctors",false);
		CALL_HTML5_MYDOCTOR = getIntent().getBooleanExtra("MyDoctors",false);
		CALL_HTML5_MYJELLYBEANS = getIntent().getBooleanExtra("MyJellyBeans",false);
		CALL_HTML5_DOCTORINFO = getIntent().getBooleanExtra("Doctorsinfo", false);
		druid = getIntent().getIntExtra("druid", 0);
		name = getIntent().getStringExtra("name");
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links whose host is api.clinic.example stay inside this WebView. Any other URL,
				// including schemes with no host where getHost returns null, goes to an external
				// app through ACTION_VIEW. Returning true in both cases means the WebView never
				// navigates on its own.
				Uri uri = Uri.parse(url);
				if ("api.clinic.example".equals(uri.getHost())) {
					view.loadUrl(url);
					return true;
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (ActivityNotFoundException e) {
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
				// Cancelling aborts the load of any page whose TLS certificate fails validation,
				// so that page is not shown.
				handler.cancel();
			}
		});
		web.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back moves through the WebView history first; only when there is no earlier page
				// does returning false let the key reach the activity and close it.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
					if (web.canGoBack()) {
						web.goBack();
						return true;
					}
				}
				return false;
			}
		});
		// Uid and token are appended as query parameters to every page URL below; uid falls back
		// to 0 when none is stored.
		String token= PreferenceUtils.getPrefString(mActivity, "token", "");
		if (CALL_HTML5_CHOICEDOCTOR) {//选择医生
			// The guide dialog appears only once, because the flag is cleared before the dialog is
			// built, so later visits skip it even if this one is interrupted.
			boolean isFirstChat = PreferenceUtils.getPrefBoolean(mActivity, "isFirstchoicedoctor", true);
			if (isFirstChat) {
				PreferenceUtils.setPrefBoolean(mActivity, "isFirstchoicedoctor",false);
				initDialog();
			}
			mTitle.setTitle(R.string.choicedoctor);
			// The four blocks run in order and each overwrites urlString and the title, so if
			// several extras are true the last matching block decides what loads.
			urlString = "https://api.clinic.example:8000/api/user/doctor_filter/html/?uid="+ PreferenceUtils.getPrefInt(mActivity, "uid", 0)+ "&terminaltype=android&token="+token;
		}
		
		if (CALL_HTML5_MYDOCTOR) {//我的医生
			mTitle.setTitle(R.string.mydoctor);
			urlString = "https://api.clinic.example:8000/html/static/card/myDoctor.html?uid="
					+ PreferenceUtils.getPrefInt(mActivity, "uid", 0)+ "&terminaltype=android&token="+token;
		}
		
		if (CALL_HTML5_MYJELLYBEANS) {//我的医豆
			mTitle.setTitle(R.string.myjellybeans);
			// Here uid is a path segment rather than a query parameter: uid 42 gives
			// .../point_overview/html/42/?terminaltype=android&token=...
			urlString = "https://api.clinic.example:8000/api/account/patient/point_overview/html/"
					+ PreferenceUtils.getPrefInt(mActivity, "uid", 0)+ "/?terminaltype=android&token="+token;
		}
		
		if (CALL_HTML5_DOCTORINFO) {
			// The name extra is the initial title; getStringExtra yields null if the caller
			// omitted it.
			mTitle.setTitle(name);
			urlString = "https://api.clinic.example:8000/api/user/doctor/service/intro/html/?druid="
					+ druid
					+ "&uid="
					+ PreferenceUtils.getPrefInt(mActivity, "uid", 0)+"&token="+token;
		}
		if (NetUtil.isNetworkConnected(mActivity)) {
			if (CALL_HTML5_MYDOCTOR||CALL_HTML5_MYJELLYBEANS||CALL_HTML5_CHOICEDOCTOR||CALL_HTML5_DOCTORINFO) {
				web.getSettings().setDefaultTextEncodingName("utf-8");
				web.getSettings().setJavaScriptEnabled(true);
				// A fully transparent background lets the layout behind the WebView show through
				// until the page paints.
				web.setBackgroundColor(Color.argb(0, 0, 0, 0));
				// The bridge is added before loadUrl so that the page being loaded can already
				// call myObj.
				web.addJavascriptInterface(new JavaScriptObject(this), "myObj");
				web.loadUrl(urlString);
			}
			// The chrome client is installed only when online, so the offline 404 page gets no
			// progress or title updates.
			web.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
					// Progress runs from 0 to 100: the bar reappears when a load starts at 0 and
					// hides once it reaches 100.
					if (newProgress == 0) {
						bar.setVisibility(View.VISIBLE);
					}
					bar.setProgress(newProgress);
					bar.postInvalidate();
					if (newProgress == 100) {
						bar.setVisibility(View.GONE);
					}
				}

				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					// The page's own title replaces the one set from the string resource or the
					// name extra once it arrives.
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
				onBackPressed();
			}
		});
		mTitle.setLeftButtonBackgroundResource(R.drawable.back_button_colse_bg);

	}

	private class JavaScriptObject {

		Context mContxt_from_JS;

		public JavaScriptObject(Context mContxt) {
			mContxt_from_JS = mContxt;
		}
		
		@JavascriptInterface
		 public void  funFromAndroid_Recharge(String reponseString) throws JSONException {
			System.out.println(".................................................................."+reponseString.toString());
			Intent intent=new Intent(Activity_HTML5.this ,PayActivity.class);
			startActivity(intent);
		}
		
		 @JavascriptInterface
		 public void funFromAndroid_BuyServiceSuccess(String reponseString) throws JSONException{
			 Util.print("funFromAndroid_BuyServiceSuccess---"+reponseString);
			 Util.print("funFromAndroid_BuyServiceSuccess---"+reponseString);
			 // Gson maps the JSON string onto XzysData; when it yields no object, the null check
			 // skips both branches.
			 xzysData = gson.fromJson(reponseString, XzysData.class);
			 if(xzysData!=null){
				 // A service_type of 1 closes this screen with RESULT_OK for the caller. A value
				 // of 2 opens AskDoctorActivity with the parsed data and closes this screen. Any
				 // other value does nothing.
				 if (xzysData.getService_type()==1){
					 setResult(RESULT_OK);
					 finish();
				 }
				 if(xzysData.getService_type()==2){
					 Intent intent =new Intent(Activity_HTML5.this , AskDoctorActivity.class);
					 intent.putExtra("xzysData", xzysData);
					 startActivity(intent);
					 finish();
				 }
			 }
		 }
		 
		 @JavascriptInterface
		 public void funFromAndroid_BalanceNotEnough(String reponseString) throws JSONException{
			 Intent intent=new Intent(Activity_HTML5.this ,PayActivity.class);
			 startActivity(intent);
		 }
		 
		 @JavascriptInterface
		 public void funFromAndroid_DonateTangDou(String reponseString) throws JSONException{
			 System.out.println("...................................."+reponseString.toString());
			 // The payload must be a JSON object with a druid key. getString also accepts a number
			 // and returns its text, so {"druid":17} gives "17". A missing key throws
			 // JSONException out of this call.
			 String doctorId =(new JSONObject(reponseString)).getString("druid");
			 Intent intent = new Intent(Activity_HTML5.this, JltdActivity.class);
			 intent.putExtra("doctorID", doctorId);
			 startActivity(intent);
		 }
	}

	/**
	 * Builds the full-screen first-run guide: only the first of the three guide images is shown,
	 * and a tap anywhere on the root layout dismisses it.
	 */
	private void initDialog() {
		dialog = new Dialog(mActivity, R.style.Dialog_Fullscreen);
		dialog.setContentView(R.layout.guide_activity);
		ImageView iv = (ImageView) dialog.findViewById(R.id.imageView_1);
		ImageView iv2 = (ImageView) dialog.findViewById(R.id.imageView_2);
		ImageView iv3 = (ImageView) dialog.findViewById(R.id.imageView_3);
		iv3.setVisibility(View.GONE);
		iv2.setVisibility(View.GONE);
		iv.setVisibility(View.VISIBLE);
		String imageUri1 = "drawable://2130837567";
		imageUtil.getImageLoader().displayImage(imageUri1, iv,
				imageUtil.getImageDisplayImageOptions());
		frameLayout_root = (FrameLayout) dialog
				.findViewById(R.id.frameLayout_root);
		frameLayout_root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

}
