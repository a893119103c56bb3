/*
 * Shows the new-friend list for the logged-in user and can look up one more user by id. onCreate
 * loads rows through MyfriendDao.findMyfriend3 into list and shows them with NewFriendAdapter.
 * send() fetches the user whose id came in the "fromid" extra and, on success, appends that user
 * to the same list and rebuilds the adapter. send() uses map, list, presence and the list view,
 * all set in onCreate, so it must be called after onCreate.
 */
package com.melsanor.yixin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jalvador.util.KeyboardUtil;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.adapter.NewFriendAdapter;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.melsanor.yixin.db.MyfriendDao;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.packet.Presence;
import org.json.JSONException;
import org.json.JSONObject;

public class NewFriendActivity  extends SwipeBackActivity{
	/**
	 * Public and static, so it can be read without an instance; it is set in onCreate and cleared
	 * in onDestroy.
	 */
	public	static Activity mActivity;
	private ListView listview_newfriemdlist;
	private TitleView mTitle;
	private NewFriendAdapter newFriendAdapter;
	private HashMap<String, Object> map;
	private List<HashMap<String, Object>> list;
	
	private String fromid;
	
	private MyfriendDao myfriendDao;
	
	private Presence presence;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newfriend);
		mActivity=this;
		XXApp.getInstance().addActivity(this);
		MobclickAgent.updateOnlineConfig(this);
		
		fromid=getIntent().getStringExtra("fromid");
		
		myfriendDao=new MyfriendDao(this);
		initViews();
		map=new HashMap<String,Object>();

		list=new ArrayList<HashMap<String,Object>>();
		
		// Presence is read once here, and send() only adds a fetched user when it is non-null.
		presence=XXApp.getInstance().getPresence();
		
		
		
		
		// On a ParseException, list keeps the empty list created above, so the adapter still gets
		// a list.
		try {
			list=myfriendDao.findMyfriend3(PreferenceUtils.getPrefInt(getApplicationContext(), "uid", 0)+"");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		newFriendAdapter = new NewFriendAdapter(list,mActivity);
		listview_newfriemdlist.setAdapter(newFriendAdapter);
	}
	



	private void initViews() {
		listview_newfriemdlist=(ListView) findViewById(R.id.listview_newfriemdlist);
		
		listview_newfriemdlist.setOnItemClickListener(itemClickListener);
		
		mTitle=(TitleView) findViewById(R.id.title);
		mTitle.setTitle("新的朋友");
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			
			@Override
			public void onClick(View button) {
				KeyboardUtil.hideSoftInput(NewFriendActivity.this);
				NewFriendActivity.super.onBackPressed();
			}
		});
	}

	AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
		}
	};
	
	public void send() {
		System.out.println("newfriend---fromid--"+fromid);
		// Both callbacks dismiss menuDialog, so that dialog must exist before send() is called.
		NetUtil.get(NewFriendActivity.this, "https://api.app.example:8293/api/userdetail/"+fromid+"/", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				menuDialog.dismiss();
				System.out.println("response--查找好友"+response);

                try {
                    JSONObject jsonObject=new JSONObject(response.toString());

                    // Reads the nested "user" and "userext" objects. Any missing key or wrong type
                    // throws JSONException, which shows the same "不存在此好友" toast as a failed
                    // request.
                    JSONObject jsonObjectuser=(JSONObject)jsonObject.get("user");
					JSONObject jsonObjectuserext=(JSONObject)jsonObject.get("userext");

                    String name=jsonObjectuser.getString("name");
                    String head=jsonObjectuser.getString("head");
                    int uid=jsonObjectuser.getInt("uid");
					int age=jsonObjectuserext.getInt("age");
					int sex=jsonObjectuserext.getInt("sex");

                    // map is one instance made in onCreate, so each successful call overwrites its
                    // keys instead of creating a fresh row object.
                    map.put("name", name);
                    map.put("head", head);
					map.put("age",age);
					map.put("sex",sex);



					// Only when a presence is known does the user get the presence key, join the
					// list and appear on screen; otherwise the parsed data stays in map alone.
					if (presence!=null) {
						map.put("presence", presence);
						 list.add(map);
							 //跟新好友列表UI
						 newFriendAdapter = new NewFriendAdapter(list,NewFriendActivity.this);
						 listview_newfriemdlist.setAdapter(newFriendAdapter);
					}
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    T.show(NewFriendActivity.this, "不存在此好友!", 1000);
                }
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				System.out.println("onFailure--查找好友失败失败"+errorResponse);
				menuDialog.dismiss();
				T.show(NewFriendActivity.this, "不存在此好友!", 1000);
			}
		});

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

	@Override
	protected void onDestroy() {
		// Clears the static only if it still points to this instance, so a newer instance that has
		// already replaced it keeps its reference.
		if (mActivity == this) {
			mActivity = null;
		}
		super.onDestroy();
	}

	
}
