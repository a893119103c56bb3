/*
 * Looks up a user by the text typed into the search box and opens their profile. A click sends a
 * GET to the user-detail endpoint, with the typed text URL-encoded as one path segment, while a
 * progress dialog is shown. A reply with a "user" object (name, head, uid) and a "userext" object
 * (age, sex) opens SearchFreiendDetailActivity with those five values as extras. A JSON parse
 * error and an HTTP failure both end in the same "friend not found" toast, and both callbacks
 * close the dialog opened before the request.
 */
package com.melsanor.yixin.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jalvador.util.KeyboardUtil;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.app.XXApp;
import com.selrelio.service.XXService;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 搜索好友
 */
public class SearchFriendActivity extends SwipeBackActivity implements View.OnClickListener {
	
	private TitleView mTitle;

	private EditText et_search;
	private Button btn_search;
	private XXService mXxService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchfriend);
		MobclickAgent.updateOnlineConfig(SearchFriendActivity.this);
		XXApp.getInstance().addActivity(this);
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("搜索好友");
		et_search = (EditText) findViewById(R.id.et_search);
		btn_search = (Button) findViewById(R.id.btn_search);
		// This is the only view registered with this listener, so onClick does not need to check
		// which view was tapped.
		btn_search.setOnClickListener(this);
		mXxService = XXApp.getInstance().getmXxService();
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				KeyboardUtil.hideSoftInput(SearchFriendActivity.this);
				SearchFriendActivity.super.onBackPressed();
			}
		});
	}

	@Override
	public void onClick(View v) {
		PreferenceUtils.getPrefInt(mActivity, "uid", 0);
		// The dialog is opened before the request and is closed in both callbacks below. Each
		// click therefore pairs one show with one dismiss.
		showDialog(SearchFriendActivity.this,"正在查找好友");
		// Uri.encode turns spaces and slashes into escapes, so "a b" becomes "a%20b" and stays one
		// segment before the trailing slash.
		NetUtil.get(mActivity,"https://api.service.example:8293/api/userdetail/"+Uri.encode(et_search.getText().toString())+"/",new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				// The dialog is dismissed before parsing, so it closes on both the success path
				// and the catch path.
				menuDialog.dismiss();
				System.out.println("response--查找好友"+response);
				try {
					// Name, head and uid are read from "user"; age and sex are read from
					// "userext". getString and getInt throw if a key is missing.
					JSONObject jsonObject=new JSONObject(response.toString());
					JSONObject jsonObjectuser=(JSONObject) jsonObject.get("user");
					JSONObject jsonObjectuserext=(JSONObject) jsonObject.get("userext");
					String name = jsonObjectuser.getString("name");
					String head =jsonObjectuser.getString("head");
					int uid = jsonObjectuser.getInt("uid");
					int age = jsonObjectuserext.getInt("age");
					int sex =  jsonObjectuserext.getInt("sex");
					Intent intent=new Intent(mActivity,SearchFreiendDetailActivity.class);
					intent.putExtra("name", name);
					intent.putExtra("head", head);
					intent.putExtra("age", age);
					intent.putExtra("sex", sex);
					intent.putExtra("uid", uid);
					// The extras use the key names that SearchFreiendDetailActivity reads in its
					// onCreate.
					System.out.println("SearchFriendActivity"+"---"+"uid"+"--"+uid);
					startActivity(intent);
					
				} catch (JSONException e) {
					e.printStackTrace();
					T.show(mActivity, "不存在此好友!",1000);
				}
				
			}

			
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e,errorResponse);
				System.out.println("onFailure--查找好友失败失败"+errorResponse);
				menuDialog.dismiss();
				T.show(mActivity, "不存在此好友!",1000);
			}

		});

	}
	@Override
	public void onResume() {
		super.onResume();
		// Page tracking runs only when isFlag is true, matching the check in onPause.
		if (isFlag) {
			MobclickAgent.onPageStart(this.getClass().getName());
			MobclickAgent.onResume(SearchFriendActivity.this);
		}
	}


	@Override
	public void onPause() {
		super.onPause();
		if (isFlag) {
			MobclickAgent.onPageEnd(this.getClass().getName());
			MobclickAgent.onPause(SearchFriendActivity.this);
		}
	}
}
