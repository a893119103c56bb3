package com.selrelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jaldelix.bbt.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Multiple-choice list: each map gives the row text ("content") and whether it is ticked ("flag",
 * "true"/"false"). The row's tag is its ViewHolder, so the screen can toggle the box on a click.
 */
public class DataChoiceAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, String>> list;
	private Context context;

	public DataChoiceAdapter(ArrayList<HashMap<String, String>> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.datachoice_listviewitem, parent, false);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.item_tv);
			holder.cb = (CheckBox) convertView.findViewById(R.id.item_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv.setText(list.get(position).get("content"));
		holder.cb.setChecked("true".equals(list.get(position).get("flag")));
		return convertView;
	}

	public static class ViewHolder {
		TextView tv;
		public CheckBox cb;
	}
}
