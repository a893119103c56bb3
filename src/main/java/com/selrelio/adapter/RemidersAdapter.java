/*
 * Renders one flat list in which String entries act as group headers and TasksModel entries as
 * reminder rows under them. Each row inflates a layout holding both forms, and getView hides the
 * one that does not fit the item's type. A reminder row shows its time, its text and its dose in
 * brackets. The divider below a row is hidden when the next item is a header.
 */
package com.selrelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvador.util.Util;

import com.jaldelix.bbt.R;
import com.melsanor.yixin.model.TasksModel;

import java.util.List;

/**
 * @description: 自定义分组 List数据适配器
 */
public class RemidersAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater = null;
	/**
	 * Mixed headers (String) and entries (TasksModel) in display order.
	 */
	List<Object> data;// 数据集
	List<String> groupkey;

	public RemidersAdapter(List<String> groupkey, List<Object> data,
			Context context) {
		this.data = data;
		this.groupkey = groupkey;
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		Object text = data.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.reminders_item2, null);
			viewHolder.tv_time_category = (TextView) convertView
					.findViewById(R.id.tv_time_category);
			viewHolder.tv_time_sub_category = (TextView) convertView
					.findViewById(R.id.tv_time_sub_category);
			viewHolder.tv_drugname_category = (TextView) convertView
					.findViewById(R.id.tv_drugname_category);
			viewHolder.tv_drug_nums = (TextView) convertView
					.findViewById(R.id.tv_drug_nums);
			viewHolder.rl_time_sub_category = (RelativeLayout) convertView
					.findViewById(R.id.rl_time_sub_category);
			viewHolder.view_time_sub_category_bottom_line = convertView
					.findViewById(R.id.view_time_sub_category_bottom_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// && binds tighter than ||, so the line shows on the last row or when the next item is not
		// a String header. Example: ["A", task, task, "B", task] hides it at position 2 and shows
		// it at 1 and 4. The first test short-circuits on the last row, so position + 1 is never
		// read past the end.
		if (position == data.size() - 1|| (position != data.size() - 1)
				&& !(data.get(position + 1) instanceof String)) {
			viewHolder.view_time_sub_category_bottom_line
					.setVisibility(View.VISIBLE);
		} else {
			Util.print("rrrrrrrrrr----->");
			viewHolder.view_time_sub_category_bottom_line
					.setVisibility(View.GONE);
		}
		// A header hides the reminder block; the TasksModel branch below does the reverse.
		if (text instanceof String) {
			String chatMsg = (String) text;
			viewHolder.tv_time_category.setVisibility(View.VISIBLE);
			viewHolder.rl_time_sub_category.setVisibility(View.GONE);
			viewHolder.tv_time_category.setText(chatMsg);
		}
		if (text instanceof TasksModel) {
			TasksModel entity = (TasksModel) text;
			viewHolder.tv_time_category.setVisibility(View.GONE);
			viewHolder.rl_time_sub_category.setVisibility(View.VISIBLE);
			viewHolder.tv_time_sub_category.setText(entity.getTime());
			viewHolder.tv_drugname_category.setText(entity.getText());
			// Dose is wrapped in brackets, e.g. dose 2 gives "[2]".
			viewHolder.tv_drug_nums.setText("[" + entity.getDose() + "]");
		}
		return convertView;

	}

	private static class ViewHolder {
		TextView tv_time_category;

		RelativeLayout rl_time_sub_category;
		TextView tv_time_sub_category;
		TextView tv_drugname_category, tv_drug_nums;
		View view_time_sub_category_bottom_line;

	}
}
