/*
 * Settings screen with two checkboxes that save the sound and vibrate options to preferences.
 * onCreate loads the stored values (sound defaults to on, vibrate to off) and applies them to the
 * boxes. onCheckedChanged writes each toggle back under the "sound" or "vibrate" key. Analytics
 * page tracking in onResume and onPause runs only when the inherited isFlag is set.
 */
package com.melsanor.yixin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import cn.jalvador.util.KeyboardUtil;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.PreferenceUtils;

public class MessageNotificationActivity extends SwipeBackActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	private TitleView mTitle;
	private RelativeLayout rl1,rl2,rl3,rl4;
	private CheckBox ck_vibrate,ck_sound;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagenotification);
		MobclickAgent.updateOnlineConfig(this);
		XXApp.getInstance().addActivity(this);
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("消息通知");
		rl1= (RelativeLayout) findViewById(R.id.rl1);
		rl2= (RelativeLayout) findViewById(R.id.rl2);
		rl3= (RelativeLayout) findViewById(R.id.rl3);
		rl4= (RelativeLayout) findViewById(R.id.rl4);
		ck_vibrate = (CheckBox) findViewById(R.id.ck_vibrate);
		ck_sound = (CheckBox) findViewById(R.id.ck_sound);
		// The listeners are attached before the stored values are applied, so any setChecked call
		// that changes a box's state runs onCheckedChanged and writes back the value just read.
		ck_vibrate.setOnCheckedChangeListener(this);
		ck_sound.setOnCheckedChangeListener(this);
		boolean mSound = PreferenceUtils.getPrefBoolean(this, "sound",true);
		boolean mVibrate = PreferenceUtils.getPrefBoolean(this, "vibrate",false);
		ck_sound.setChecked(mSound);
		ck_vibrate.setChecked(mVibrate);
		// The four rows route clicks to onClick, which takes no action for any id.
		rl1.setOnClickListener(this);
		rl2.setOnClickListener(this);
		rl3.setOnClickListener(this);
		rl4.setOnClickListener(this);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			public void onClick(View button) {
				KeyboardUtil.hideSoftInput(MessageNotificationActivity.this);
         		// Uses the qualified super call to run the activity's own back handling from
         		// inside the anonymous listener.
         		MessageNotificationActivity.super.onBackPressed();// 退出activity
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.ck_sound:
			// Stores the new checked state, so the box and the preference stay equal.
			if (isChecked) {
				PreferenceUtils.setPrefBoolean(this, "sound", true);
			} else {
				PreferenceUtils.setPrefBoolean(this, "sound", false);
			}
			break;
		case R.id.ck_vibrate:
			if (isChecked) {
				PreferenceUtils.setPrefBoolean(this, "vibrate", true);
			} else {
				PreferenceUtils.setPrefBoolean(this, "vibrate", false);
			}
			break;
		default:
			break;
		}
	}
	
	 @Override
	    public void onResume() {
		 super.onResume();
	    	// Analytics page start and resume events are sent only when isFlag is true, matching
	    	// the gate in onPause.
	    	if (isFlag) {
				MobclickAgent.onEvent(this, "notifaction");
				 MobclickAgent.onPageStart(getClass().getName());
				 MobclickAgent.onResume(this);
			}
	       
	    }
	    @Override
	    public void onPause() {
	    	super.onPause();
	    	if (isFlag) {
				MobclickAgent.onPageEnd(getClass().getName());
				MobclickAgent.onPause(this);
			}

	    }
}
