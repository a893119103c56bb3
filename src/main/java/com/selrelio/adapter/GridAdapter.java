/*
 * Shows each chosen text as one TextView cell in list order; the adapter keeps the caller's list,
 * so the cells follow it when the grid redraws.
 */
package com.selrelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldelix.bbt.R;

import java.util.List;

/**
 * Grid of the chosen texts (complications, family history), one cell each.
 */
public class GridAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;

	public GridAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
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
		TextView tv_grid = (TextView) convertView;
		// The item layout's root must be a TextView; a null convertView means a new cell is
		// inflated, otherwise the old one is reused.
		if (tv_grid == null) {
			tv_grid = (TextView) LayoutInflater.from(context).inflate(R.layout.gridview_item, parent, false);
		}
		// Set on every call, since a reused cell still shows an earlier text.
		tv_grid.setText(list.get(position));
		return tv_grid;
	}
}
