/*
 * Renders a flat mixed list in which String items are category headers and SubDrugName items are
 * entries under them. One row layout shows either the header text or the sub-category row,
 * depending on the item's type. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.selrelio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldelix.bbt.R;
import com.melsanor.yixin.model.result.SubDrugName;

import java.util.List;

/**
 * @Description 药品分类adapter
 * 
 */
@SuppressLint("ResourceAsColor")
public class DrugCategoryAdapter extends BaseAdapter {
	LayoutInflater inflater = null;
	List<Object> data;
	List<String> groupkey;
	Context context;

	public DrugCategoryAdapter(List<String> groupkey, List<Object> data,Context context) {
		this.data = data;
		this.groupkey = groupkey;
				
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply its position in data.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// Inflates and caches the child views only for a new row; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.druginstuction_item,null);
			viewHolder.tv_drug_category = (TextView) convertView.findViewById(R.id.tv_drug_category);
			viewHolder.tv_drug_sub_category = (TextView) convertView.findViewById(R.id.tv_drug_sub_category);
			viewHolder.rl_drug_sub_category = (RelativeLayout) convertView.findViewById(R.id.rl_drug_sub_category);
			viewHolder.view_drug_sub_category_bottom_line = convertView.findViewById(R.id.view_drug_sub_category_bottom_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 后一条数据为分类标题(String)时隐藏，否则显示
		if (position != data.size() - 1
				&& data.get(position + 1) instanceof String) {
			viewHolder.view_drug_sub_category_bottom_line.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.view_drug_sub_category_bottom_line.setVisibility(View.VISIBLE);
		}
		
		
		// Both visibilities are set on every bind because a recycled row may previously have shown
		// the other kind of item; items of any other type leave the recycled state unchanged.
		if (data.get(position) instanceof String) {
			String data1 = (String) data.get(position);
			viewHolder.tv_drug_category.setVisibility(View.VISIBLE);
			viewHolder.rl_drug_sub_category.setVisibility(View.GONE);
			viewHolder.tv_drug_category.setText(data1);
		}
		if (data.get(position) instanceof SubDrugName) {
			SubDrugName dataSubDrugName = (SubDrugName) data.get(position);
			viewHolder.tv_drug_category.setVisibility(View.GONE);
			viewHolder.rl_drug_sub_category.setVisibility(View.VISIBLE);
			viewHolder.tv_drug_sub_category.setText(dataSubDrugName.getName());
		}
				
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_drug_category, tv_drug_sub_category;
		RelativeLayout rl_drug_sub_category;
		View view_drug_sub_category_bottom_line;

	}
}
