/*
 * Shows another user's profile, built from intent extras (head, name, uid, sex, age, type), and
 * lets the viewer open a chat with that user. onCreate reads the extras, fills the avatar, name
 * and age views, and wires the send button and the title back button. onClick turns the stored
 * uid, name and head into arguments for startChatActivity, which launches ChatActivity through the
 * static mActivity. send can refresh the sex icon and age from a JSON response. Analytics page
 * tracking in onResume and onPause runs only while isFlag is true.
 */
package com.melsanor.yixin.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.ImageUtil;
import com.selrelio.util.NetUtil;
import com.melsanor.yixin.model.MyTangyou;
import com.melsanor.yixin.model.result.TangYouQuanResult;

import org.json.JSONArray;
import org.json.JSONObject;

public class TangyouDetailActivity extends SwipeBackActivity implements View.OnClickListener{
	/**
	 * Static reference set in onCreate; the chat helpers start ChatActivity through it, so it
	 * points at the most recently created instance until that instance is destroyed.
	 */
	public static Activity mActivity = null;
	private TitleView mTitle;
	private Button btn_send;// 与她对话接口，回掉
	private TangYouQuanResult tangYouQuanResult;// 实体类

	TextView tv_name,tv_age;
	ImageView iv_head;
	String head;
	int age,sex;
	/**
	 * hisUid is the profile owner's id, read from the "uid" extra with 0 when it is absent;
	 * onClick builds the chat address from it.
	 */
	int uid,hisUid;
	String name;
	/**
	 * A value of 1 makes onClick open the chat with isTodoctor true; any other value, including
	 * the default 0, passes false.
	 */
	int type;
	ImageUtil imageUtil;
	/**
	 * 初始化类加载
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tangyoudetail);
		MobclickAgent.updateOnlineConfig(this);

		XXApp.getInstance().addActivity(this);
		mActivity = this;
		imageUtil = new ImageUtil(mActivity);
		
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("详细资料");
		
		Intent intent = this.getIntent();
		head = intent.getStringExtra("head");
		name = intent.getStringExtra("name");
		hisUid = intent.getIntExtra("uid", 0);
		sex = intent.getIntExtra("sex", 0);
		age = intent.getIntExtra("age", 0);
		
		type = intent.getIntExtra("type", 0);
		
		iv_head = (ImageView) findViewById(R.id.iv_head);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_age = (TextView) findViewById(R.id.tv_age);
		// Sex 0, which is also the default when the extra is missing, shows the man icon; every
		// other value shows the woman icon.
		if(sex == 0){
			tv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.man), null);
		}else{
			tv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.woman), null);
		}
		tv_age.setText(age+"");
		// The head extra is used as a path relative to the API host, so the same base URL is
		// prefixed here and again in onClick.
		imageUtil.getImageLoader().displayImage("http://api.app.example:8000/" + head, iv_head, imageUtil.getImageDisplayImageOptions());
		tv_name.setText(name);
		
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		
		// Hides the soft keyboard before calling the superclass onBackPressed, so the keyboard
		// does not stay open over the previous screen.
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener(){
			public void onClick(View button){
				KeyboardUtil.hideSoftInput(TangyouDetailActivity.this);
				TangyouDetailActivity.super.onBackPressed();
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			// The chat address is the uid's decimal text followed by YUMING; for example, uid 42
			// gives "42" + YUMING.
			String jid = hisUid+YUMING;
			String jidname = name;
			if(type == 1){
				startChatActivity(jid, jidname,"http://api.app.example:8000/"+head,true);
			}else{
				startChatActivity(jid, jidname,"http://api.app.example:8000/"+head,false);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Shorter variant that sets only the JID as the intent's data URI and the display name, so
	 * ChatActivity receives no head or isTodoctor extras.
	 */
	private void startChatActivity(String jid, String scName) {// 发起聊天
		Intent intent = new Intent(TangyouDetailActivity.mActivity, ChatActivity.class);
		Uri uri = Uri.parse(jid);
		System.out.println("myfruser--NameUri--" + uri);
		intent.setData(uri);
		intent.putExtra(ChatActivity.INTENT_EXTRA_USERNAME, scName);
		TangyouDetailActivity.mActivity.startActivity(intent);
	}
	/**
	 * Used by onClick. It parses the JID into the intent's data URI and adds the display name,
	 * avatar URL and doctor flag. Both variants construct and start the intent through the static
	 * mActivity, so they rely on onCreate having set it and onDestroy not yet having cleared it.
	 */
	private void startChatActivity(String jid, String scName,String head,boolean isTodoctor) {// 发起聊天
		Intent intent = new Intent(TangyouDetailActivity.mActivity, ChatActivity.class);
		Uri uri = Uri.parse(jid);
		System.out.println("myfruser--NameUri--" + uri);
		intent.setData(uri);
		intent.putExtra(ChatActivity.INTENT_EXTRA_USERNAME, scName);
		intent.putExtra("head", head);
		intent.putExtra("isTodoctor", isTodoctor);
		TangyouDetailActivity.mActivity.startActivity(intent);
	}

	/**
	 * Fetches the profile from url and, on success, maps the JSON onto MyTangyou with Gson to
	 * update only the sex icon and the age text; the name and avatar stay as they are. Both
	 * callbacks dismiss the loading dialog through BaseActivity.dissMissDialog2.
	 */
	public void send(String url) {
		NetUtil.get(mActivity, url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				Util.print("病人详细信息--"+ response);
				BaseActivity.dissMissDialog2(mActivity);
				Gson gson = new Gson();
				MyTangyou myTangyou = gson.fromJson(response.toString(), MyTangyou.class);
				if(myTangyou.getSex() == 0){
					tv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.man), null);
				}else{
					tv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.woman), null);
				}
				tv_age.setText(myTangyou.getAge()+"");
			}

			@Override
			public void onFailure(Throwable e, JSONArray errorResponse) {
				super.onFailure(e, errorResponse);
				BaseActivity.dissMissDialog2(mActivity);
				Util.print("onFailure--糖友好友失败--" + errorResponse);
				com.selrelio.util.T.show(TangyouDetailActivity.this, "获取好友失败", 1000);
			}
		});
	}

	/**
	 * 友盟统计
	 */
	@Override
	public void onResume() {
		super.onResume();
		// onPause checks the same flag, so page start and page end calls stay paired.
		if (isFlag) {
			MobclickAgent.onEvent(this, "tangyouquanxiangqing");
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

	@Override
	protected void onDestroy() {
		// Cleared only when it still points at this instance, so destroying an older instance
		// after a newer one was created leaves the newer reference in place.
		if (mActivity == this) {
			mActivity = null;
		}
		super.onDestroy();
	}
}
