/*
 * Account and security screen that shows the saved user number and mobile, and leads to password
 * screens or logout. The shown number is the stored uid plus 620000, so uid 15 shows 620015 and a
 * missing uid shows 620000. rl1 opens TestGridPasswordActivity, while rl3 sets an app-wide flag on
 * XXApp before opening FindPwdActivity.
 */
package com.melsanor.yixin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvador.util.KeyboardUtil;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.PreferenceUtils;

public class AccoutSafeActivity extends SwipeBackActivity implements View.OnClickListener {
	private Button btn_logout;
	private RelativeLayout rl1,rl2,rl3;
	private TitleView mTitle;
	private TextView tv_uid,tv_mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accoutsafe);
		XXApp.getInstance().addActivity(AccoutSafeActivity.this);
		MobclickAgent.updateOnlineConfig(this);
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("账号与安全");
		btn_logout = (Button) findViewById(R.id.btn_logout);
		rl1 = (RelativeLayout) findViewById(R.id.rl1);
		rl2 = (RelativeLayout) findViewById(R.id.rl2);
		rl3 = (RelativeLayout) findViewById(R.id.rl3);
		btn_logout.setOnClickListener(this);
		tv_uid = (TextView) findViewById(R.id.tv_uid);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_uid.setText((PreferenceUtils.getPrefInt(mActivity, "uid", 0)+620000)+"");
		tv_mobile.setText(PreferenceUtils.getPrefString(mActivity, "mobile", ""));
		rl1.setOnClickListener(this);
		rl3.setOnClickListener(this);		
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				KeyboardUtil.hideSoftInput(AccoutSafeActivity.this);
				AccoutSafeActivity.super.onBackPressed();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl1:
			Intent intent1 = new Intent(AccoutSafeActivity.this,TestGridPasswordActivity.class);
			startActivity(intent1);
			break;
		case R.id.rl3:
			XXApp.getInstance().setASActivityToModPsd(true);
			Intent intent = new Intent(AccoutSafeActivity.this, FindPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_logout: // the settings screen below asks and logs out
			finish();
			// SettingActivity.mActivity must point to a live settings screen, because its
			// btn_logout click handler performs the actual logout after this screen has finished.
			SettingActivity.mActivity.findViewById(R.id.btn_logout).performClick();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics is reported only while the inherited isFlag is set, and onPause ends the same
		// page under the same condition.
		if(isFlag){
			MobclickAgent.onEvent(this, "accountSafe");
		   MobclickAgent.onPageStart(this.getClass().getName()); 
	       MobclickAgent.onResume(this);          //统计时长
		} 
	}
	@Override
	public void onPause() {
		super.onPause();
		if(isFlag){
			MobclickAgent.onPageEnd(this.getClass().getName()); 
	        MobclickAgent.onPause(this); 
		}
	}
}
