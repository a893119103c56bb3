/*
 * Shows the profile of a user found by search and lets the viewer send a friend request to them.
 * onCreate reads five Intent extras (name, head, age, sex, uid) into fields and fills the views
 * once, loading the avatar by appending head to a fixed base URL. onClick passes those same fields
 * on to FriendRequestActivity. onResume and onPause report page start and end to MobclickAgent
 * only when the inherited isFlag is set.
 */
package com.melsanor.yixin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

/**
 * 
 * 邀请好友
 */
public class SearchFreiendDetailActivity extends SwipeBackActivity implements View.OnClickListener {
	
	private TitleView mTitle;
	private ImageView iv_head;
	private ImageView iv_sex;
	private TextView tv_name;
	private TextView tv_age;
	private Button btn_add;
	private EditText et_msg;
	ImageUtil imageUtil;

	private XXService mXxService;
	String name;
	String head;
	int age;
	int sex;
	private int uid;

	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchfrienddetail);
		MobclickAgent.updateOnlineConfig(SearchFreiendDetailActivity.this);
		XXApp.getInstance().addActivity(this);
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("详细资料");
		imageUtil = new ImageUtil(SearchFreiendDetailActivity.this);
		iv_head= (ImageView) findViewById(R.id.iv_head);
		iv_sex= (ImageView) findViewById(R.id.iv_sex);
		tv_name= (TextView) findViewById(R.id.tv_name);
		tv_age= (TextView) findViewById(R.id.tv_age);
		btn_add= (Button) findViewById(R.id.btn_add);
		et_msg= (EditText) findViewById(R.id.et_msg);
		// These are the keys SearchFriendActivity puts. A missing int extra reads as 0, so an
		// absent age shows "0" and an absent sex shows the man icon.
		name=getIntent().getStringExtra("name");
		head=getIntent().getStringExtra("head");
		age=getIntent().getIntExtra("age", 0);
		sex=getIntent().getIntExtra("sex", 0);
		uid = getIntent().getIntExtra("uid", 0);
		// If there is no name extra, the layout's own text stays in place.
		if(name!=null){
			tv_name.setText(name);
		}
		tv_age.setText(age+"");
		// Only 0 picks the man drawable; any other value, such as 1 or 2, picks the woman
		// drawable.
		if(sex == 0){
			iv_sex.setImageResource(R.drawable.man);
		}else{
			iv_sex.setImageResource(R.drawable.woman);
		}
		/*
		 * 加载图片
		 */
		imageUtil.getImageLoader().displayImage("http://api.service.example:8000/"+head, iv_head, imageUtil.getImageDisplayImageOptions());
		btn_add.setOnClickListener(this);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				// The soft keyboard is hidden first so it does not stay open after the screen
				// closes; the parent class's back handling then finishes the activity.
				KeyboardUtil.hideSoftInput(SearchFreiendDetailActivity.this);
				SearchFreiendDetailActivity.super.onBackPressed();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			// Passes on exactly the values received, under the same keys, so the request screen
			// sees the same user.
			Intent intent=new Intent(mActivity,FriendRequestActivity.class);
			intent.putExtra("name", name);
			intent.putExtra("head", head);
			intent.putExtra("age", age);
			intent.putExtra("sex", sex);
			intent.putExtra("uid", uid);
			System.out.println("传输的uid---"+uid);
			startActivity(intent);
			break;
		}

	}
	@Override
	public void onResume() {
		super.onResume();
		// Analytics calls are paired with onPause, and both are skipped together when isFlag is
		// false.
		if (isFlag) {
			MobclickAgent.onPageStart(this.getClass().getName());
			MobclickAgent.onResume(SearchFreiendDetailActivity.this);
		}
	}


	@Override
	public void onPause() {
		super.onPause();
		if (isFlag) {
			MobclickAgent.onPageEnd(this.getClass().getName());
			MobclickAgent.onPause(SearchFreiendDetailActivity.this);
		}
	}
}
