/*
 * Lists one TextView cell per like entry, each showing the nickname of that entry's user, in the
 * order of the given list.
 */
package com.selrelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldelix.bbt.R;
import com.melsanor.yixin.model.result.CommentsResult;

import java.util.List;

/**
 * Grid of the nicknames of those who liked (关心) a post.
 */
public class GridZanAdapter extends BaseAdapter {
	private List<CommentsResult> list;
	private Context context;

	public GridZanAdapter(List<CommentsResult> list, Context context) {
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
		TextView tv_name = (TextView) convertView;
		// The cell layout's root must be a TextView, because reused cells are cast to one
		// directly.
		if (tv_name == null) {
			tv_name = (TextView) LayoutInflater.from(context).inflate(R.layout.gridviewzan_item, parent, false);
		}
		// Every entry needs a non-null user, since the nickname is read through getUser().
		tv_name.setText(list.get(position).getUser().getNickname());
		return tv_name;
	}
}
