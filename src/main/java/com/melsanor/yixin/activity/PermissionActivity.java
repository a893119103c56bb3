/*
 * Shows the signed-in user's friend list. On create it sets the title, reads uid from preferences
 * and, when the app holds a presence, keeps the part of its sender before '@'. It then GETs the
 * friend list and fills a MyfriendAdapter from the JSON array response. Analytics page tracking
 * brackets resume and pause when isFlag is set.
 */
package com.melsanor.yixin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.jalvador.util.KeyboardUtil;

import com.brivolia.tampletfragment.view.TitleView;
import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.adapter.MyfriendAdapter;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.melsanor.yixin.model.result.MyContactsResult;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Presence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PermissionActivity extends SwipeBackActivity implements View.OnClickListener{
	
	private TitleView mTitle;
	private ListView listview_myfriend;
	private MyfriendAdapter adapter;
	/**
	 * Contacts from each successful array response are appended here and shown through the
	 * adapter.
	 */
	private List<MyContactsResult> list;
	private Presence presence;
	/**
	 * The sender part before '@', so "1024@host/res" gives "1024"; stays null when no presence is
	 * held.
	 */
	String fromid;
	private int uid;
	private MyContactsResult rosterEntry;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permission);
		MobclickAgent.updateOnlineConfig(this);
		XXApp.getInstance().addActivity(this);
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("权限");
		mTitle.setLeftButton("",new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				KeyboardUtil.hideSoftInput(PermissionActivity.this);
				PermissionActivity.super.onBackPressed();
			}
		});
		list = new ArrayList<MyContactsResult>();
		uid = PreferenceUtils.getPrefInt(mActivity, "uid", 0);
		listview_myfriend = (ListView) mActivity.findViewById(R.id.listview_myfriend);
		presence = XXApp.getInstance().getPresence();
		if (presence != null) {
			fromid = presence.getFrom().split("@")[0];
		}
		uid = PreferenceUtils.getPrefInt(mActivity, "uid", 0);
		BaseActivity.showDialog(mActivity, "正在获取好友列表");
		// The loading dialog is shown first. Every success and failure callback dismisses it.
		send("https://api.service.example:8293/api/friend/"+uid+"/");
	}
	
	@Override
	public void onClick(View v){
		switch (v.getId()) {
		default:
			break;
		}
	}
	public void send(String url){
		// Object-shaped responses and all failures only dismiss the dialog; only a JSON array
		// response fills the list.
		NetUtil.get(mActivity, url, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				BaseActivity.menuDialog.dismiss();
			}
			
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				BaseActivity.menuDialog.dismiss();
			}
			
			@Override
			public void onFailure(Throwable e, String content) {
				super.onFailure(e, content);
				BaseActivity.menuDialog.dismiss();
			}
			
			@Override
			public void onSuccess(int statusCode, JSONArray response) {
				super.onSuccess(statusCode, response);
				System.out.println("------------好友返回");
				BaseActivity.menuDialog.dismiss();
				System.out.println("response--获取好友友"+response);
			      try {
					// Each array element is turned back into text and mapped onto MyContactsResult
					// by Gson.
					JSONArray jsonArray = new JSONArray(response.toString());
					for(int i = 0 ; i < jsonArray.length(); i++)
					{
						Gson gson = new Gson();
					    MyContactsResult human = gson.fromJson(jsonArray.get(i).toString(), MyContactsResult.class);
						list.add(human);
					}
					// A new adapter is built over the same growing list each time an array
					// arrives.
					adapter = new MyfriendAdapter(list, mActivity, true);
					listview_myfriend.setAdapter(adapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable e, JSONArray errorResponse) {
				super.onFailure(e, errorResponse);
				BaseActivity.menuDialog.dismiss();
				System.out.println("onFailure--获取好友失败"+errorResponse);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// isFlag comes from the base activity; page start and resume are reported only when it is
		// true, matching onPause.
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
