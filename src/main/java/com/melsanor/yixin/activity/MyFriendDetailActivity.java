/*
 * Shows one friend's profile built only from intent extras: name, age, sex icon, head image,
 * blood-glucose value and an image grid. Two flags decide whether the glucose value and the grid
 * are shown at all. The send button opens the chat screen for this friend, addressing it by uid
 * plus the inherited YUMING suffix. Umeng page and session calls in onResume and onPause run only
 * when the inherited isFlag is set.
 */
package com.melsanor.yixin.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvador.util.KeyboardUtil;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.adapter.ImageAdapter2;
import com.selrelio.app.XXApp;
import com.selrelio.service.XXService;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.ImageUtil;
import com.melsanor.yixin.model.Imgs;

import java.util.List;

import me.maxwin.view.MyGridView;

/**
 * 我的好友的详细资料
 */


public class MyFriendDetailActivity extends SwipeBackActivity implements View.OnClickListener {

	private ImageView iv_head;
	private TextView tv_name;
	private TextView tv_age;
	private ImageView iv_sex;
	private Button btn_send;
	private MyGridView gridView;

	ImageUtil imageUtil;
	private TextView tv_xuetang;
	private String name;
	private String head;
	private int uid;
	private XXService mXxService;

	private TitleView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfrienddetail);
		XXApp.getInstance().addActivity(this);
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("详细资料");
		
		imageUtil = new ImageUtil(this);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_age = (TextView) findViewById(R.id.tv_age);
		btn_send = (Button) findViewById(R.id.btn_send);
		tv_xuetang = (TextView) findViewById(R.id.tv_xuetang);
		XXApp.getInstance().setFlag(false);
		gridView = (MyGridView) findViewById(R.id.gridView);
		name = getIntent().getStringExtra("name");
		head = getIntent().getStringExtra("head");

		// vbg and vmedicalrecord act as 0/1 switches: 0 hides the view, 1 shows it, and any other
		// value leaves the visibility from the layout.
		int vbg = getIntent().getIntExtra("vbg", 0);
		int vmedicalrecord = getIntent().getIntExtra("vmedicalrecord", 0);
		if (vbg == 0) {
			tv_xuetang.setVisibility(View.GONE);
		} else if (vbg == 1) {
			tv_xuetang.setVisibility(View.VISIBLE);

		}

		if (vmedicalrecord == 0) {
			gridView.setVisibility(View.GONE);
		} else if (vmedicalrecord == 1) {
			gridView.setVisibility(View.VISIBLE);
		}

		// The image list has to be present, because the adapter receives it and the logging loop
		// below calls size() on it.
		List<Imgs> listImgs = getIntent().getParcelableArrayListExtra("imgs");
		double bgvalue = getIntent().getDoubleExtra("bgvalue", 0.00);
		int age = getIntent().getIntExtra("age", 0);
		int sex = getIntent().getIntExtra("sex", 0);
		uid = getIntent().getIntExtra("uid", 0);
		System.out.println("联系人的uid---" + uid);
		// A missing sex extra defaults to 0 and shows the man icon; any non-zero value shows the
		// woman icon.
		if (sex == 0) {
			iv_sex.setImageResource(R.drawable.man);
		} else {
			iv_sex.setImageResource(R.drawable.woman);
		}

		// The grid's cell width comes from the app-wide stored width once one has been set, and
		// otherwise from MyGridView's static width.
		if (XXApp.getInstance().getmGridWidth() != null) {

			gridView.setAdapter(new ImageAdapter2(listImgs, this, (Integer) XXApp
					.getInstance().getmGridWidth(), null));
		} else {

			gridView.setAdapter(new ImageAdapter2(listImgs, this,
					MyGridView.width, null));

		}
		// head holds only a path. The server base URL is prefixed to it here and again when the
		// chat screen is opened.
		imageUtil.getImageLoader().displayImage("http://api.app-server.example:8000/" + head,
				iv_head, imageUtil.getImageDisplayImageOptions());

		tv_age.setText(age + "");
		tv_name.setText(name);

		// Concatenating with "" turns the double into text, so 5.6 shows as "5.6" and a missing
		// extra as "0.0".
		tv_xuetang.setText(bgvalue + "");

		for (int i = 0; i < listImgs.size(); i++) {
			System.out.println("listImgs的url---" + listImgs.get(i).getUrl());
		}

		btn_send.setOnClickListener(this);
		
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				KeyboardUtil.hideSoftInput(MyFriendDetailActivity.this);
				onBackPressed();
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:

			// 发送信息

			startChatActivity(uid + YUMING, name, "http://api.app-server.example:8000/" + head);
			break;

		default:
			break;
		}
	}

	/**
	 * 启动聊天页面
	 * 
	 * @param userName
	 */
	private void startChatActivity(String user, String userName, String head) {
		Intent chatIntent = new Intent(mActivity, ChatActivity.class);

		Uri userNameUri = Uri.parse(user);
		System.out.println("myfruser--NameUri--" + userNameUri);

		chatIntent.setData(userNameUri);
		chatIntent.putExtra(ChatActivity.INTENT_EXTRA_USERNAME, userName);
		chatIntent.putExtra("head", head);
		startActivity(chatIntent);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isFlag) {
			MobclickAgent.onPageStart(this.getClass().getName());
			MobclickAgent.onResume(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isFlag) {
			MobclickAgent.onPageEnd(this.getClass().getName());
			MobclickAgent.onPause(this);
		}
	}

}
