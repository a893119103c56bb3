/*
 * Shows one contact's profile from Intent extras and lets the user start a chat with that contact
 * or toggle special attention. onCreate fills the views and keeps uid and name in fields. The
 * click and check callbacks read those fields, so they rely on onCreate having run first. The send
 * button opens ChatActivity for the contact, then reports a page visit under the viewer's own uid.
 * Toggling the checkbox posts the new flag for the contact's uid, and the static handler closes
 * the progress dialog and shows a result toast.
 */
package com.melsanor.yixin.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.melsanor.yixin.model.Imgs;

import java.util.List;

import me.maxwin.view.MyGridView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的糖友联系人详细资料
 */
public class MyTangYouDetailActivity extends SwipeBackActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private MyGridView gridView;
	private TextView tv_name, tv_age;
	private TextView tv_xuetang;
	private Button btn_send;
	private CheckBox ck_sp;
	private ImageView iv_head, iv_sex;
	private String head, name;
	private TitleView mTitle;

	ImageUtil imageUtil;
	private int uid;
	private XXService mXxService;
	private int specattention;
	/**
	 * Static, so it reports through the static mActivity from the superclass rather than this
	 * instance. A message with what 1 shows a success toast and what 2 a failure toast; any other
	 * code only closes the dialog, and the "response" string is only logged.
	 */
	public static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				BaseActivity.dissMissDialog2(mActivity);
				String response = msg.getData().getString("response");
				System.out.println("总共---" + response);
				switch (msg.what) {
				case 1:
					T.show(mActivity, "修改成功!", 1000);
					break;
				case 2:
					System.out.println("what3---" + response);
					T.show(mActivity, "修改失败!", 1000);
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytangyoudetail);
		XXApp.getInstance().addActivity(this);
		// 获取友盟在线参数
		MobclickAgent.updateOnlineConfig(this);
		mTitle = (TitleView) findViewById(R.id.title);
		// 初始化控件
		mTitle.setTitle("详细资料");
		imageUtil = new ImageUtil(mActivity);

		iv_head = (ImageView) findViewById(R.id.iv_head);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_age = (TextView) findViewById(R.id.tv_age);
		btn_send = (Button) findViewById(R.id.btn_send);
		tv_xuetang = (TextView) findViewById(R.id.tv_xuetang);
		ck_sp = (CheckBox) findViewById(R.id.ck_sp);
		gridView = (MyGridView) findViewById(R.id.gridView);
		XXApp.getInstance().setFlag(false);
		name = getIntent().getStringExtra("name");
		head = getIntent().getStringExtra("head");
		// Missing extras fall back to defaults: bgvalue 0 is shown as "0.0", and age, sex and uid
		// become 0.
		List<Imgs> listImgs = getIntent().getParcelableArrayListExtra("imgs");
		double bgvalue = getIntent().getDoubleExtra("bgvalue", 0);
		int age = getIntent().getIntExtra("age", 0);
		int sex = getIntent().getIntExtra("sex", 0);
		uid = getIntent().getIntExtra("uid", 0);
		specattention = getIntent().getIntExtra("specattention", 0);
		// Only 0 and 1 are mapped, so any other value leaves the checkbox as the layout set it.
		if (specattention == 0) {
			ck_sp.setChecked(false);
		}
		if (specattention == 1) {
			ck_sp.setChecked(true);
		}
		// The listener is attached after the initial setChecked, so restoring the saved state does
		// not fire onCheckedChanged and post an update.
		ck_sp.setOnCheckedChangeListener(this);
		System.out.println("联系人的uid---" + uid);
		// Sex 0, which is also the value when the extra is missing, gets the man icon; every other
		// value gets the woman icon.
		if (sex == 0) {
			iv_sex.setImageResource(R.drawable.man);
		} else {
			iv_sex.setImageResource(R.drawable.woman);
		}

		// Prefers the grid width stored on XXApp and falls back to MyGridView.width when none is
		// stored.
		if (XXApp.getInstance().getmGridWidth() != null) {
			gridView.setAdapter(new ImageAdapter2(listImgs, this, (Integer) XXApp
					.getInstance().getmGridWidth(), null));
		} else {
			gridView.setAdapter(new ImageAdapter2(listImgs, this,
					MyGridView.width, null));
		}
		// head is a relative path, so it is appended to the image server base before loading.
		imageUtil.getImageLoader().displayImage(
				"http://api.app.example:8000/" + head, iv_head,
				imageUtil.getImageDisplayImageOptions());
		// Concatenating with "" turns the number into text, because an int passed to setText would
		// be taken as a string resource id.
		tv_age.setText(age+"");
		tv_name.setText(name);
		tv_xuetang.setText(bgvalue+"");
		
		btn_send.setOnClickListener(this);
		
		// Hides the soft keyboard before leaving so it does not stay open over the previous
		// screen.
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			
			@Override
			public void onClick(View button) {
				KeyboardUtil.hideSoftInput(MyTangYouDetailActivity.this);
				MyTangYouDetailActivity.super.onBackPressed();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			// The chat address is the contact's uid followed by YUMING; for example, uid 42 gives
			// "42" + YUMING.
			String userJid = uid + YUMING;
			String userName = name;
			System.out.println("item--点击---userJid--" + userJid
					+ "--userName--" + userName);
			startChatActivity(userJid, userName);
			
			JSONObject	jsonData = new JSONObject();
			try {
				jsonData.put("page", "tyl_liaotian_anniu");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// This local uid shadows the field: it is the logged-in user's id from preferences (0
			// if absent), not the contact's, so the visit is recorded for the viewer.
			int uid=PreferenceUtils.getPrefInt(this, "uid", 0);
			send("https://api.app.example:8293/api/visitpage/"+uid+"/", jsonData);
			
			break;

		default:
			break;
		}
	}


	/**
	 * Puts the address in the Intent data Uri and the name under
	 * ChatActivity.INTENT_EXTRA_USERNAME, then starts the chat from mActivity.
	 */
	private void startChatActivity(String userJid, String userName) {
		Intent chatIntent = new Intent(mActivity, ChatActivity.class);

		Uri userNameUri = Uri.parse(userJid);
		System.out.println("myfruser--NameUri--" + userNameUri);
		chatIntent.setData(userNameUri);
		chatIntent.putExtra(ChatActivity.INTENT_EXTRA_USERNAME, userName);
		mActivity.startActivity(chatIntent);
	}

	/**
	 * Same as the two-argument form, but it also carries the avatar path under "head" and starts
	 * from this activity.
	 */
	private void startChatActivity(String userJid, String userName, String head) {
		Intent chatIntent = new Intent(mActivity, ChatActivity.class);

		Uri userNameUri = Uri.parse(userJid);
		System.out.println("myfruser--NameUri--" + userNameUri);
		chatIntent.setData(userNameUri);
		chatIntent.putExtra(ChatActivity.INTENT_EXTRA_USERNAME, userName);
		chatIntent.putExtra("head",head);
		startActivity(chatIntent);
	}

	/**
	 * Builds {"specattention": 1} when checked or 0 when unchecked and sends it for the contact's
	 * uid, tagged with this class name. With no network, only a toast appears and nothing is sent.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		JSONObject jsonObjectAll = new JSONObject();
		try {
			if (isChecked) {
				jsonObjectAll.put("specattention", 1);
			} else {
				jsonObjectAll.put("specattention", 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (NetUtil.isNetworkConnected(this)) {// 判断网络
			
			NetUtil.send(mActivity, "https://api.app.example:8293/api/dmfriend/"+uid+"/", jsonObjectAll,
					"MyTangYouDetailActivity");
		} else {
			T.show(this, "网络连接有问题!", 1000);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start here and page end in onPause are gated on the same isFlag, which keeps the
		// analytics pair matched.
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
