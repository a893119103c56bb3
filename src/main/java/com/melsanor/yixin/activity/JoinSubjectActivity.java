/*
 * Shows a list of topics fetched from the server for the user id stored in preferences. onCreate
 * sets up the title and a ListView whose adapter shares the list field. If the network is up, it
 * shows a progress dialog and fetches the topics; the JSONArray success handler rebuilds the list
 * in place and refreshes the adapter. onResume and onPause report the start and end of the page to
 * analytics when isFlag is set, and onResume also sends a page-visit record.
 */
package com.melsanor.yixin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.jalvador.util.KeyboardUtil;

import com.brivolia.tampletfragment.view.TitleView;
import com.brivolia.tampletfragment.view.TitleView.OnLeftButtonClickListener;
import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.adapter.JoinSubjectAdapter;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.melsanor.yixin.model.result.TangYouQuanResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinSubjectActivity extends SwipeBackActivity {
	/**
	 * Static and set in onCreate; the response handlers use it as their context for dialogs and
	 * toasts.
	 */
	static  Activity mActivity;
	private ListView listview_collection;
	private int uid;
	private JoinSubjectAdapter adapter;
	/**
	 * The same instance is handed to the adapter, so it must be changed in place rather than
	 * reassigned.
	 */
	private List<TangYouQuanResult> list = new ArrayList<TangYouQuanResult>();
	private TitleView mTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_joinsubject);
		MobclickAgent.updateOnlineConfig(this);
		XXApp.getInstance().addActivity(this);
		mActivity = this;
		uid = PreferenceUtils.getPrefInt(mActivity, "uid", 0);
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("我参与的");
		listview_collection = (ListView) findViewById(R.id.listview_collection);
		adapter = new JoinSubjectAdapter(list, this);
		listview_collection.setAdapter(adapter);
		
		mTitle.setLeftButton("",new OnLeftButtonClickListener() {
			
			@Override
			public void onClick(View button) {
				KeyboardUtil.hideSoftInput(JoinSubjectActivity.this);
				// Uses the parent class's back handling directly, after hiding the keyboard.
				JoinSubjectActivity.super.onBackPressed();
			}
		});
		
		// When there is no connection, only a toast appears and the list stays empty; nothing
		// retries later.
		if (NetUtil.isNetworkConnected(mActivity)) {
			BaseActivity.showDialog2(mActivity, "加载中...");
			send("https://api.sugarapp.example:8293/api/share/topics/"+uid+"/", 0);
		} else {
			T.show(mActivity, "网络连接有问题!", 1000);
		}
		
	}
	
	public void send(String url, final int what) {
		NetUtil.get(mActivity, url, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, JSONArray response) {
				super.onSuccess(statusCode, response);
				BaseActivity.dissMissDialog2(mActivity);
				try {
					// Each element is mapped to a TangYouQuanResult with Gson into a new list
					// first. A JSONException thrown before the clear leaves the previously shown
					// rows in place.
					JSONArray array = new JSONArray(response.toString());
					List<TangYouQuanResult> list3 = new ArrayList<TangYouQuanResult>();
					System.out.println("list3的长度-----"+list3.size());
					for (int i = 0; i < array.length(); i++) {
						Gson gson = new Gson();
						TangYouQuanResult tangYouQuanResult = gson.fromJson(array
								.get(i).toString(), TangYouQuanResult.class);
						list3.add(tangYouQuanResult);
					}
					list.clear();
					list.addAll(list3);
					System.out.println("list3的长度-----"+list3.size());
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// These overloads only log; they neither touch the list nor close the progress dialog.
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				System.out.println("onSuccess-----------5");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println("onSuccess-----------4");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,String responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				System.out.println("onSuccess-----------3");
			}

			@Override
			public void onSuccess(JSONArray response) {
				super.onSuccess(response);
				System.out.println("onSuccess-----------2");
			}

			@Override
			@Deprecated
			public void onSuccess(String content) {
				super.onSuccess(content);
				System.out.println("onSuccess-----------1");
			}

			// Both failure overloads close the progress dialog and show the same failure toast.
			@Override
			public void onFailure(Throwable e, JSONArray errorResponse) {
				super.onFailure(e, errorResponse);
				BaseActivity.dissMissDialog2(mActivity);
				T.show(mActivity, "加载失败!", 1000);
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				BaseActivity.dissMissDialog2(mActivity);
				T.show(mActivity, "加载失败!", 1000);
			}
		});

	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		// The isFlag check pairs with the one in onPause, so page start and end are reported
		// together or not at all.
		if (isFlag) {
			MobclickAgent.onPageStart(this.getClass().getName());
			MobclickAgent.onResume(this);
		}
		
		//添加页面访问统计
		JSONObject jsonData=new JSONObject();
		try {
			jsonData.put("page", "tyq_canyu");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		int uid = PreferenceUtils.getPrefInt(mActivity, "uid", 0);
		send("https://api.sugarapp.example:8293/api/visitpage/" + uid + "/",
				jsonData);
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
