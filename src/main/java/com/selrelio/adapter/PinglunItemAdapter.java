/*
 * Binds a list of CommentsResult entries to rows that show the commenter's nickname followed by a
 * colon, then the comment text. Views are reused through a ViewHolder kept in the row tag.
 */
package com.selrelio.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldelix.bbt.R;
import com.melsanor.yixin.model.result.CommentsResult;

import java.util.List;

public class PinglunItemAdapter extends BaseAdapter {
	private List<CommentsResult> arr;
	private Context mContext;
	public static String toName;

	public BroadcastReceiver pinglunReceiver = new PinglunReceiver();
	private class PinglunReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
		}
	}

	public PinglunItemAdapter(List<CommentsResult> arr, Context c) {
		this.arr = arr;
		mContext = c;
	}

	@Override
	public int getCount() {
		return arr.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position instead of the comment, so callers must read arr themselves;
		// getItemId also just echoes the index.
		return position;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	static class ViewHolder {
		TextView tv_a_name;
		TextView tv_a_content;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup group) {
		ViewHolder vh = null;
		// A recycled row brings back its holder, and both text views are rewritten on every bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.pinglun_item, null);

			vh = new ViewHolder();
			vh.tv_a_name = (TextView) convertView.findViewById(R.id.tv_a_name);
			vh.tv_a_content = (TextView) convertView.findViewById(R.id.tv_a_content);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		// Each comment needs a user with a nickname; a nickname abc with text hi shows as abc: and
		// hi.
		vh.tv_a_name.setText(arr.get(position).getUser().getNickname()+":");
		vh.tv_a_content.setText(arr.get(position).getCdata());

		return convertView;
	}
}
