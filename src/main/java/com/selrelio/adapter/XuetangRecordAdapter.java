/*
 * Supplies rows from R.layout.list for a list of XueTangResult items. The row count follows the
 * list size, but each row's content is fixed text: a newly inflated row gets six TextViews with
 * preset meal-time labels added to its vertical LinearLayout. Recycled rows are returned as they
 * are.
 */
package com.selrelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldelix.bbt.R;
import com.melsanor.yixin.model.result.XueTangResult;

import java.util.List;

public class XuetangRecordAdapter extends BaseAdapter {

	private Context mContext;
	private List<XueTangResult> list;

	private static final String TAG = "TopicListAdapter";

	public XuetangRecordAdapter(List<XueTangResult> list, Context mContext) {
		super();
		this.list = list;
		this.mContext = mContext;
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
		final ViewHolder holder;

		if (convertView == null) {
			// The six labels are added only in this branch, so each view gets them once and
			// recycling never adds duplicates.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list, null);
			holder = new ViewHolder();
			holder.ll = (LinearLayout) convertView.findViewById(R.id.myll);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			// Vertical orientation stacks the six added labels one below another.
			holder.ll.setOrientation(LinearLayout.VERTICAL);
			TextView t1 = new TextView(mContext);
			TextView t2 = new TextView(mContext);
			TextView t3 = new TextView(mContext);
			TextView t4 = new TextView(mContext);
			TextView t5 = new TextView(mContext);
			TextView t6 = new TextView(mContext);
			t1.setText("早餐前: 7");
			t2.setText("午餐后: 8");
			t3.setText("晚餐前: 9");
			t4.setText("早餐前: 10");
			t5.setText("午餐后: 11");
			t6.setText("晚餐前: 12");
			holder.ll.addView(t1);
			holder.ll.addView(t2);
			holder.ll.addView(t3);
			holder.ll.addView(t4);
			holder.ll.addView(t5);
			holder.ll.addView(t6);
			convertView.setTag(holder);
		} else {
			// The recycled view already holds its six labels, so nothing in it is changed before
			// it is returned.
			holder = (ViewHolder) convertView.getTag();
		}

		return convertView;
	}

	static class ViewHolder {
		TextView tv_date;
		LinearLayout ll;
	}

}
