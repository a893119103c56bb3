/*
 * Shows the doctor-selection web page in a WebView and links it to native screens. initView builds
 * the page address from a fixed terminal type and the stored uid. It keeps same-origin links
 * inside the WebView and hands other links to the system, drives the progress bar, and lets the
 * back key walk web history. The page calls into JavaScriptObject under the name "myObj" to open
 * AskDoctorActivity with the chosen doctor, or PayActivity when the balance is too low.
 */
package com.melsanor.yixin.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.brivolia.tampletfragment.view.TitleView.OnLeftButtonClickListener;
import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.melsanor.yixin.model.XzysData;

import org.json.JSONException;

public class DesignatedDoctorActivity extends SwipeBackActivity implements OnLeftButtonClickListener {
    private String tag = "DesignatedDoctorActivity";
    @ViewInject(R.id.webView)
    WebView web;
    @ViewInject(R.id.title)
    TitleView title;// 标题
    @ViewInject(R.id.myProgressBar)
    ProgressBar myProgressBar;// 进度条
    // 声明变量
    public WebSettings settgings;
    private Gson gson;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_designated_doctor);
        ViewUtils.inject(this);
        XXApp.getInstance().addActivity(this);
        initView();// 初始
        mContext = this;
    }

    private void initView() {

        gson = new Gson();
        title.setTitle("选择医生");
        title.setLeftButton("", this);
        // Reads the stored int uid, defaulting to 0, so a missing value is sent as "0" in the
        // query.
        String uid = String.valueOf(PreferenceUtils.getPrefInt(this, "uid", 0));
        String terminaltype = "android";
        String url = "https://192.168.201.148:8000/api/user/doctor_filter/html/?" + "terminaltype=" + terminaltype + "&uid=" + uid;
        // Held as final so the anonymous WebViewClient can compare each clicked link against the
        // page's own origin.
        final Uri baseUri = Uri.parse(url);

        settgings = web.getSettings();
        settgings.setDefaultTextEncodingName("utf-8");
        // JavaScript must be on for the page to run and for it to reach the "myObj" bridge added
        // below.
        settgings.setJavaScriptEnabled(true);
        web.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        web.setHorizontalScrollBarEnabled(false);
        web.setHorizontalScrollbarOverlay(true);
        web.setWebViewClient(new WebViewClient() {
            // Always returns true, so the WebView never follows a link on its own. Same-origin
            // links are loaded again explicitly, and all others go to an outside handler.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri target = Uri.parse(url);
                if (isSameOrigin(baseUri, target)) {
                    view.loadUrl(url);
                } else {
                    try {
                        // Hands the link to whatever app handles ACTION_VIEW for it. If no app
                        // does, the link is only logged and the page stays put.
                        startActivity(new Intent(Intent.ACTION_VIEW, target));
                    } catch (ActivityNotFoundException e) {
                        Log.w(tag, "no activity for " + url);
                    }
                }
                return true;
            }
        });
        web.addJavascriptInterface(new JavaScriptObject(mContext), "myObj");
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is shown when a load starts at 0 and hidden once progress reaches 100.
                // Values in between only move the bar.
                if (newProgress == 0) {
                    myProgressBar.setVisibility(View.VISIBLE);
                }
                myProgressBar.setProgress(newProgress);// 设置进度值
                myProgressBar.postInvalidate();
                if (newProgress == 100) {
                    myProgressBar.setVisibility(View.GONE);
                }

            }
        });
        web.setOnKeyListener(new OnKeyListener() { // 设置返回键监听
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        boolean isKeyCodeBack = false;
                        // Only the key-down event of Back is handled. It is consumed only when the
                        // WebView has history; otherwise false is returned and the activity
                        // handles Back.
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {// 判断是否点击了返回键
                                if (web.canGoBack()) { // 判断是否可以返回网页的上一页面
                                    web.goBack(); // 返回上一页面
                                    isKeyCodeBack = true;
                                }
                            }
                        }
                        return isKeyCodeBack;
                    }
                });

        web.loadUrl(url);

    }

    /**
     * Two URIs count as the same origin when scheme, host and port all match, ignoring case for
     * scheme and host. getPort gives -1 when no port is written, so a link to the same host with
     * an explicit default port is treated as a different origin.
     */
    private static boolean isSameOrigin(Uri base, Uri target) {
        if (target == null || target.getScheme() == null || target.getHost() == null) {
            return false;
        }
        return target.getScheme().equalsIgnoreCase(base.getScheme())
                && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getPort() == base.getPort();
    }

    // 设置返回
    @Override
    public void onClick(View button) {
        // Hides the keyboard, then leaves through the activity's own back handling rather than the
        // WebView history.
        KeyboardUtil.hideSoftInput(this);
        onBackPressed();
    }

    /** js 调用 中转类*/
    private class JavaScriptObject {
        Context mContxt_from_JS = null;

        /** js 调用 中转类 构造函数 */
        public JavaScriptObject(Context mContxt) {
            this.mContxt_from_JS = mContxt;
        }

        /** js 调用中转类 支付成功 回掉函数 */
        @JavascriptInterface
        public void funFromAndroid_BuyServiceSuccess(String reponseString) throws JSONException {
            T.showShort(DesignatedDoctorActivity.this, reponseString);
            Util.print("funFromAndroid_BuyServiceSuccess---"+reponseString);
            // The page's JSON string is mapped onto XzysData by Gson. Malformed JSON makes Gson
            // throw, so AskDoctorActivity is not started.
            XzysData xzysData = gson.fromJson(reponseString, XzysData.class);

            Intent intent = new Intent(DesignatedDoctorActivity.this, AskDoctorActivity.class);
            intent.putExtra("xzysData", xzysData);
            startActivity(intent);

            // This screen is closed so that going back from AskDoctorActivity skips the selection
            // page.
            finish();
        }

        @JavascriptInterface
        public void funFromAndroid_DonateTangDou(String reponseString) throws JSONException {
        }

        /** js 调用中转类 余额不足 需调回充值页面函数 */
        @JavascriptInterface
        public void funFromAndroid_BalanceNotEnough(String reponseString) throws JSONException {
            Log.v("charge", "funFromAndroid_BalanceNotEnough return from js data.[" + reponseString + "]");
            // This screen is not finished, so returning from PayActivity shows the same web page
            // again.
            Intent intent = new Intent(mContext, PayActivity.class);
            startActivity(intent);
        }

    }
}
