/*
 * Shows a list loaded from one of two server endpoints, picked by the intent's "flag" extra: 0
 * parses the reply as Bodyzb items and 1 as BingliData items. onCreate binds the views, reads the
 * extras and then starts the GET. The shared requestCallBack dismisses the loading dialog and, on
 * success, turns the reply's "data" field into a PriceSettingAdapter for the list. flag is read
 * once and then steers the title, the next button, the URL and the parse type. With flag 0 the
 * next button returns dataList to the caller as the result.
 */
package com.melsanor.yixin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selrelio.adapter.PriceSettingAdapter;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.NetUtil;
import com.melsanor.yixin.model.BingliData;
import com.melsanor.yixin.model.Bodyzb;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PriceSettingActivity extends SwipeBackActivity implements
		TitleView.OnLeftButtonClickListener, TitleView.OnRightButtonClickListener, View.OnClickListener {

	private TitleView mTitle;
	private View mView;
	public Activity mActivity;
	private ListView lv_price;
	private PriceSettingAdapter priceSettingAdapter;
	Button bt_next;
	/**
	 * Default 0; only 0 and 1 have branches, so any other value leaves the title unset and
	 * requests nothing.
	 */
	private int flag;//传过来的标志
	public List<Integer> tagList;
	/**
	 * The next button sends this back when flag is 0; this class only reads it, and its ArrayList
	 * initializer is what lets the cast in onClick hold.
	 */
	public List<Bodyzb> dataList = new ArrayList<Bodyzb>();
	private Gson gson;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pricesetting);
		// initViews must run before initData, which writes to mTitle and bt_next, and initData
		// must run before service, which needs flag to pick the URL.
		XXApp.getInstance().addActivity(this);
		// 初始化界面布局控件
		initViews();
		// 初始化监听事件
		initEvents();
		// 初始化数据
		initData();
		// 发送给服务器的数据
		service();
	}

	private void initEvents() {
		mTitle.setLeftButton("", this);
		bt_next.setOnClickListener(this);
	}

 
	private void initData() {
		gson = new Gson();
		flag = getIntent().getIntExtra("flag", 0); 
		tagList = getIntent().getIntegerArrayListExtra("tagList"); 
		if(flag==0){
			mTitle.setTitle("选择身体指标");
			bt_next.setVisibility(View.VISIBLE);
		}
		if(flag==1){
			mTitle.setTitle("选择病历");
			bt_next.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		mActivity = this;
		mTitle = (TitleView) findViewById(R.id.title);
		lv_price = (ListView) findViewById(R.id.lv_price);
		bt_next = (Button) findViewById(R.id.btn_next);
		View view = getLayoutInflater().inflate(R.layout.view_empty, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_tips);
		tv.setText("没有记录哟，快去添加吧~");
		((ViewGroup) lv_price.getParent()).addView(view);
		lv_price.setEmptyView(view);
		// setEmptyView shows the tip at once because no adapter is set yet; hiding it keeps the
		// tip off while loading, and after setAdapter the list shows or hides it by the adapter's
		// emptiness.
		view.setVisibility(View.GONE);
	}

	private void service() {
	// Both onFailure and onSuccess of requestCallBack dismiss this dialog.
	BaseActivity.showDialog2(mActivity, "加载中...");
	
		if(flag==0){
			Util.print("价格请求数据-->" + "https://api.health.example:8293/ask/getindicator/");
			getData("https://api.health.example:8293/ask/getindicator/");
		}
		if(flag==1){
			Util.print("价格请求数据-->" + "https://api.health.example:8293/ask/getindicator/");
			getData("https://api.health.example:8293/api/medical/list/?num=5");
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			if(flag==0){
				// With an empty list this shows a toast and keeps the screen open without setting
				// a result.
				if(dataList.size() == 0){
					Toast.makeText(mActivity, "请添加身体指标", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent=new Intent();
				intent.putExtra("backflag", flag);
		        intent.putParcelableArrayListExtra("dataList", (ArrayList<? extends Parcelable>) dataList);
		        setResult(Activity.RESULT_OK, intent);
			}
			KeyboardUtil.hideSoftInput(mActivity);
			onBackPressed();
			break;
	 
		case R.id.left_btn:
			onBackPressed();
			 
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

 
	/**
	 * getData and sendData share this callback, so every reply is parsed by flag, not by which
	 * request was made.
	 */
	RequestCallBack requestCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			BaseActivity.dissMissDialog2(mActivity);

			Util.print("身体指标--get返回结果----------onFailure------------------" + arg1);
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			BaseActivity.dissMissDialog2(mActivity);

			Util.print("身体指标--get返回结果----------------------------" + arg0.result);
			JSONObject jsonObject;
			
			try {
				jsonObject = new JSONObject(arg0.result);
				// A missing "data" key or malformed JSON throws here. The catch below logs it,
				// shows the empty tip and a message, and no adapter is set.
				String data = jsonObject.getString("data");
				if(flag==0){
					Type listType = new TypeToken<ArrayList<Bodyzb>>() {
					}.getType();
					ArrayList<Bodyzb> listStzb = new ArrayList<Bodyzb>();
					listStzb = gson.fromJson(data, listType);
					// The next button appears only when the parsed list has items; a JSON null in
					// data makes fromJson return null, so isEmpty throws into the catch.
					if(listStzb.isEmpty()){
						bt_next.setVisibility(View.GONE);
					}else{
						bt_next.setVisibility(View.VISIBLE);
					}
					// The adapter's two list slots follow flag: the slot this mode does not use is
					// passed as null.
					priceSettingAdapter = new PriceSettingAdapter(listStzb,null, PriceSettingActivity.this,flag,tagList);
					lv_price.setAdapter(priceSettingAdapter);
				}
				if(flag==1){
					Type listType2 = new TypeToken<ArrayList<BingliData>>() {
					}.getType();
					ArrayList<BingliData> listBl = new ArrayList<BingliData>();
					
					listBl = gson.fromJson(data, listType2);
					// Gson returns null for a JSON null; an empty list keeps the adapter's list
					// non-null and lets the empty tip show.
					if (listBl == null) {
						listBl = new ArrayList<BingliData>();
					}

					priceSettingAdapter = new PriceSettingAdapter(null,listBl, PriceSettingActivity.this,flag,tagList);
					lv_price.setAdapter(priceSettingAdapter); 
				}
			} catch (Exception e) {
				e.printStackTrace();
				lv_price.getEmptyView().setVisibility(View.VISIBLE);
				Toast.makeText(mActivity, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	public void getData(String url) {
		NetUtil.get2(mActivity, url, requestCallBack);
	}

	public void sendData(String url, JSONObject object) {
		NetUtil.post(mActivity, url, object, requestCallBack);
	}

}
