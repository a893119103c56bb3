/*
 * Lists medicine categories fetched from the server as a flat list of group names, each followed
 * by its subtypes, and hands a picked medicine back to the caller. onCreate runs initViews, then
 * initData, then service, so mActivity and the list view exist before the request and the adapter
 * use them. Tapping a subtype opens DrugCategoryDetailActivity for a result. When that returns,
 * this activity forwards the data on success and finishes either way.
 */
package com.melsanor.yixin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selrelio.adapter.DrugCategoryAdapter;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.NetUtil;
import com.selrelio.util.T;
import com.melsanor.yixin.model.result.ClassifyResult;
import com.melsanor.yixin.model.result.SubDrugName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AddDrugNameActivity extends SwipeBackActivity implements
		TitleView.OnLeftButtonClickListener,
		TitleView.OnRightButtonClickListener, View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Static handle to the live instance; it is set in initViews and cleared in onDestroy only if
	 * it still points to this instance.
	 */
	public static Activity mActivity;
	private TitleView mTitle;
	private View mView;
	private ListView lv_drug_category;
	private DrugCategoryAdapter drugCategoryAdapter;
	/**
	 * Mixed rows for the adapter: String entries are group headers and SubDrugName entries are
	 * selectable subtypes.
	 */
	private List<Object> mlist = null;
	private List<String> groupkey = new ArrayList<String>();// 父目录
	private List<SubDrugName> aList;
	/**
	 * groupkey and drugGroup share indexes with the loop counter in initData, because both start
	 * empty and gain one entry per response element.
	 */
	private List<ClassifyResult> drugGroup = new ArrayList<ClassifyResult>();// 包含子目录
	ClassifyResult drugList;

	public void onResume() {
		super.onResume();
	};

	public void onPause() {
		super.onPause();
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_druginstuction);
		XXApp.getInstance().addActivity(this);
		initViews();
		initData();// 初始化数据
		service();
	}

	private void initData() {
		mlist = new ArrayList<Object>();
		BaseActivity.showDialog2(mActivity, "加载中...");
		NetUtil.get2(this, "https://api.clinic.example:8293/api/medicine/category/",
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String message) {
						BaseActivity.dissMissDialog2(AddDrugNameActivity.this);
						T.show(AddDrugNameActivity.this, "加载失败！", 1000);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						BaseActivity.dissMissDialog2(AddDrugNameActivity.this);
						Util.print("药品分类--成功>" + responseInfo.result);
						
						JSONArray array;
						try {
							// For example, [{name:A, subtype:[s1,s2]}, {name:B, subtype:[s3]}]
							// yields groupkey [A, B] and mlist [A, s1, s2, B, s3].
							array = new JSONArray(responseInfo.result.toString());
							for(int i=0;i<array.length();i++){
								Gson gson = new Gson();
								 drugList = gson.fromJson(array.get(i).toString(), ClassifyResult.class);
								Log.i("----------------------", drugList.toString());
								
								drugGroup.add(drugList);							
							groupkey.add(drugGroup.get(i).getName());	
							// each group header is followed by its own subtypes, added once
							mlist.add(groupkey.get(i));
							aList=drugGroup.get(i).getSubtype();
							mlist.addAll(aList);
							Log.i("==================", mlist.toString());
							// A fresh adapter is set for every element, so the list briefly shows
							// partial results; the adapter from the last element holds the full
							// list.
							drugCategoryAdapter = new DrugCategoryAdapter(groupkey, mlist,
									AddDrugNameActivity.this);
							lv_drug_category.setAdapter(drugCategoryAdapter);
							}
						}
					 catch (JSONException e) {
						// A body that is not a JSON array lands here; any rows added before the
						// failure stay in mlist.
						e.printStackTrace();
						T.show(AddDrugNameActivity.this, "加载失败！", 1000);
					}
		 
						
					}
				});
	}

	/** 初始化指针 */
	private void initViews() {
		mActivity = this;
		mTitle = (TitleView) findViewById(R.id.title);
		lv_drug_category = (ListView) findViewById(R.id.lv_drug_category);
	}

	/** 业务逻辑 */
	private void service() {
		lv_drug_category.setOnItemClickListener(this);
		mTitle.setTitle("药品名称");
		mTitle.setLeftButton("", this);
		mTitle.getRightButton();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			KeyboardUtil.hideSoftInput(this);
			onBackPressed();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows are Strings and fall through, so only subtype rows respond; position indexes
		// mlist directly because the adapter is built from it.
		if (mlist.get(position) instanceof SubDrugName) {
			Intent intent = new Intent(this, DrugCategoryDetailActivity.class);
			intent.putExtra("name", "adddrug");
			intent.putExtra("flag", 1);
			intent.putExtra("type_id",
					((SubDrugName) mlist.get(position)).getType_id());
			// Request code 1 is the one matched in onActivityResult.
			startActivityForResult(intent, 1);
		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			String drugName = data.getStringExtra("drugName");
			String drugid = data.getStringExtra("drug_id");
			int isCustomDrug = data.getIntExtra("isCustomDrug", 0);
			// The detail screen's Intent is returned as is, carrying drugName, drug_id and
			// isCustomDrug on to this activity's caller.
			setResult(Activity.RESULT_OK, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
		// Finishes on every result, so backing out of the detail screen also closes this list
		// without setting RESULT_OK.
		finish();
	}

	@Override
	protected void onDestroy() {
		// A newer instance may already have replaced the static reference, so it is cleared only
		// if it still points to this one.
		if (mActivity == this) {
			mActivity = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		Util.print("AddDrugNameActivity---onRestart----");
		super.onRestart();
	}

}
