/*
 * Shows the signed-in patient's point balance and record counts fetched from the server. onCreate
 * reads uid from preferences, binds the views in initView, then calls services, which builds the
 * points URL and passes it to send. send shows a progress dialog and issues an asynchronous GET;
 * on success it parses the JSON into potientResult and fills the four text views. Tapping line1
 * opens an HTML dialog whose button is routed back to onClick to close it.
 */
package com.melsanor.yixin.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.app.XXApp;
import com.selrelio.ui.view.HtmlGroupDialog;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.melsanor.yixin.model.result.PatientForPotientsResult;

/**
 * 我的糖豆
 * 
 */
public class MyJellyBeansActivity extends com.selrelio.ui.swipeback.SwipeBackActivity
implements View.OnClickListener{
    private TextView tv_bean_number;
    private TextView tv_convertible_money;
    private TextView tv_recode_month;
    private TextView tv_manager_month;
    private TitleView mTitle;
    private LinearLayout line1;
    private int uid;
    HtmlGroupDialog dialogHtml;
    PatientForPotientsResult potientResult;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myjellybeans);
        MobclickAgent.updateOnlineConfig(this);
        XXApp.getInstance().addActivity(this);
        mTitle = (TitleView) findViewById(R.id.title);
        mTitle.setTitle("我的糖豆");
        mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                KeyboardUtil.hideSoftInput(MyJellyBeansActivity.this);
                onBackPressed();
            }
        });
        // If the preference is missing, uid is 0 and the request goes to the points path for 0.
        uid=PreferenceUtils.getPrefInt(mActivity, "uid",0);
        potientResult=new PatientForPotientsResult();
        // initView has to run before services, because the response callback writes into the views
        // it binds.
        initView();
        services();
    }

    /**
     * 加载服务器数据
     */
    private void services() {
        String path="https://api.app-server.example:8293/api/account/patient/points/"+uid+"/";
        send(path);
        
    }
    
    /**
     * 初始化控件
     */
    private void initView() {
        tv_bean_number = (TextView) findViewById(R.id.tv_bean_number);
        tv_convertible_money= (TextView) findViewById(R.id.tv_convertible_money);
        tv_recode_month= (TextView) findViewById(R.id.tv_recode_month);
        tv_manager_month= (TextView) findViewById(R.id.tv_manager_month);
        line1= (LinearLayout) findViewById(R.id.line1);
        line1.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.line1:
            //详情
            dialogHtml = new HtmlGroupDialog(this, R.style.dialog_web);
            dialogHtml.setCanceledOnTouchOutside(false);
            dialogHtml.show();
            // The dialog's button reports to this same onClick. The btn_know_web case is what
            // closes the dialog, so the button is expected to carry that id.
            dialogHtml.btn.setOnClickListener(this);
            break;
        case R.id.btn_know_web://点击取消
            dialogHtml.dismiss();
            break;
        default:
            break;
        }
    }

    public void send(String url) {
        BaseActivity.showDialog2(this, "正在获取...");
        NetUtil.get2(this, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // The progress dialog is dismissed first in both callbacks, so it closes whether
                // the request fails or succeeds; on failure the views keep their layout text.
                BaseActivity.dissMissDialog2(mActivity);
                T.show(mActivity, "加载失败！", 1000);
               
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                BaseActivity.dissMissDialog2(mActivity);
                Util.print("bingren获取信息-----------" + responseInfo.result.toString());
                Gson gson=new Gson();
                potientResult = gson.fromJson(responseInfo.result.toString(), PatientForPotientsResult.class);
                // The counts get a unit suffix, so 120 points show as "120个". The service line
                // reads "已享受服务：3次" for three services.
                tv_bean_number.setText(potientResult.getPoints()+"个");
                tv_convertible_money.setText("已享受服务："+potientResult.getService_times()+"次");
                tv_recode_month.setText(potientResult.getBg_record_num()+"个");
                tv_manager_month.setText(potientResult.getMedical_record_num()+"个");
                Log.i("------------", potientResult.toString());
            }

        });
    }

}
