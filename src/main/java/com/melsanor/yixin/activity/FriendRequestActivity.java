/*
 * Shows a searched user's name, age, sex icon and avatar from the intent extras, and sends that
 * user a friend request with a greeting. The send button in the title bar adds the user to the
 * chat service's roster, addressed as the user id followed by YUMING, then leaves the screen.
 * Nothing is sent while the chat service is absent or not signed in.
 */
package com.melsanor.yixin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvador.util.KeyboardUtil;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.app.XXApp;
import com.selrelio.service.XXService;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.ImageUtil;
import com.selrelio.util.T;

/**
 * Friend request to a user found by search (extras "name", "head", "age", "sex", "uid"): the
 * greeting goes with a roster subscription to the user's chat JID.
 */
public class FriendRequestActivity extends SwipeBackActivity {
	private EditText et_hello;
	private String name;
	/**
	 * 0 when the "uid" extra is missing.
	 */
	private int uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friendrequest);
		XXApp.getInstance().addActivity(this);
		name = getIntent().getStringExtra("name");
		String head = getIntent().getStringExtra("head");
		int age = getIntent().getIntExtra("age", 0);
		int sex = getIntent().getIntExtra("sex", 0);
		uid = getIntent().getIntExtra("uid", 0);
		et_hello = (EditText) findViewById(R.id.et_hello);
		ImageView iv_head = (ImageView) findViewById(R.id.iv_head);
		ImageView iv_sex = (ImageView) findViewById(R.id.iv_sex);
		((TextView) findViewById(R.id.tv_name)).setText(name);
		((TextView) findViewById(R.id.tv_age)).setText(age + "");
		// Sex 0 shows the man icon; any other value shows the woman icon.
		iv_sex.setImageResource(sex == 0 ? R.drawable.man : R.drawable.woman);
		ImageUtil imageUtil = new ImageUtil(this);
		// The "head" extra is a path on the image host, so IMG_HOST is put in front of it.
		imageUtil.getImageLoader().displayImage(IMG_HOST + head, iv_head,
				imageUtil.getImageDisplayImageOptions());
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("好友验证");
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				KeyboardUtil.hideSoftInput(FriendRequestActivity.this);
				FriendRequestActivity.super.onBackPressed();
			}
		});
		mTitle.setRightButton("发送", new TitleView.OnRightButtonClickListener() {
			@Override
			public void onClick(View button) {
				sendRequest();
			}
		});
	}

	private void sendRequest() {
		XXService service = XXApp.getInstance().getmXxService();
		// Without an authenticated connection the screen stays open, so the user can try again.
		if (service == null || !service.isAuthenticated()) {
			T.show(this, "聊天服务未连接,请稍后在试", 1000);
			return;
		}
		// The greeting is trimmed and may be empty.
		service.addRosterItem(uid + YUMING, name, null, et_hello.getText().toString().trim());
		T.show(this, "好友请求已发送", 1000);
		KeyboardUtil.hideSoftInput(this);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isFlag) {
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
