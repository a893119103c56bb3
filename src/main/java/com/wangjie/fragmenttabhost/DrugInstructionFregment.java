/*
 * Loads the category tree from the server when the activity is created and flattens it into one
 * list, where each group name is followed by that group's sub-category objects. The group names
 * and the flattened list both go to the adapter. A tap is resolved by looking up the clicked row's
 * entry, and only sub-category entries start a screen.
 */
package com.wangjie.fragmenttabhost;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jalvador.util.Util;

import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selrelio.adapter.DrugCategoryAdapter;
import com.selrelio.util.NetUtil;
import com.selrelio.util.T;
import com.melsanor.yixin.activity.BaseActivity;
import com.melsanor.yixin.activity.BaseFragment;
import com.melsanor.yixin.activity.DrugCategoryDetailActivity;
import com.melsanor.yixin.model.result.ClassifyResult;
import com.melsanor.yixin.model.result.SubDrugName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 药品说明书: the drug categories, each followed by its sub-categories; a sub-category opens
 * DrugCategoryDetailActivity in browse mode, whose drugs open DrugDetailActivity.
 */
public class DrugInstructionFregment extends BaseFragment implements AdapterView.OnItemClickListener {
	private ListView lv_drug_category;
	private List<String> groupkey = new ArrayList<String>();
	/**
	 * Holds String group headers mixed with sub-category objects. onItemClick reads it at the
	 * clicked row position, so the rows are taken to follow this list's order.
	 */
	private List<Object> mlist = new ArrayList<Object>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fregment_druginstuction, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lv_drug_category = (ListView) getView().findViewById(R.id.lv_drug_category);
		lv_drug_category.setOnItemClickListener(this);
		initData();
	}

	private void initData() {
		// Both callbacks dismiss this dialog first, so it is gone before parsing starts.
		BaseActivity.showDialog2(getActivity(), "加载中...");
		NetUtil.get2(getActivity(), "https://api.clinic.example:8293/api/medicine/category/",
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String message) {
						BaseActivity.dissMissDialog2(getActivity());
						T.show(getActivity(), "加载失败！", 1000);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						BaseActivity.dissMissDialog2(getActivity());
						Util.print("药品说明书分类--成功>" + responseInfo.result);
						try {
							JSONArray array = new JSONArray(responseInfo.result);
							Gson gson = new Gson();
							// Cleared first so that a second load, such as after the view is
							// recreated, replaces the entries rather than appending to them.
							groupkey.clear();
							mlist.clear();
							// each group header is followed by its own subtypes
							for (int i = 0; i < array.length(); i++) {
								ClassifyResult group = gson.fromJson(array.get(i).toString(),
										ClassifyResult.class);
								groupkey.add(group.getName());
								mlist.add(group.getName());
								// For group A with subtypes a1 and a2, then group B with b1, mlist
								// becomes [A, a1, a2, B, b1] and groupkey becomes [A, B]. Row 0 is
								// then a header and row 1 is a1.
								mlist.addAll(group.getSubtype());
							}
							lv_drug_category.setAdapter(new DrugCategoryAdapter(groupkey, mlist,
									getActivity()));
						} catch (JSONException e) {
							e.printStackTrace();
							// The dialog is already dismissed at this point, so a malformed body
							// only shows this toast.
							T.show(getActivity(), "加载失败！", 1000);
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Group headers are plain Strings and fail this test, so tapping a header does nothing.
		if (mlist.get(position) instanceof SubDrugName) {
			Intent intent = new Intent(getActivity(), DrugCategoryDetailActivity.class);
			intent.putExtra("type_id", ((SubDrugName) mlist.get(position)).getType_id());
			startActivity(intent);
		}
	}
}
