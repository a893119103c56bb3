/*
 * Shows each category name as one TextView row, in array order; getItem gives the name itself.
 */
package com.selrelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldelix.bbt.R;

/**
 * The record categories of the filter dialog, one row per name, in the given order.
 */
public class FenleiAdapter extends BaseAdapter {
	private String[] items;
	private Context context;

	public FenleiAdapter(String[] items, Context context) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row layout's root must be a TextView, since both a recycled and a new row are cast
		// to one.
		TextView tv_fenlei = (TextView) convertView;
		if (tv_fenlei == null) {
			tv_fenlei = (TextView) LayoutInflater.from(context).inflate(R.layout.list_item_fenlei, parent, false);
		}
		// Text is set on every call because a recycled row still holds another position's name.
		tv_fenlei.setText(items[position]);
		return tv_fenlei;
	}
}
