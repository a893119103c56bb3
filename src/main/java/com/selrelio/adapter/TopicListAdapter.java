/*
 * Shows a list of topics, one row each with a category icon, a title, a description and a time.
 * getView inflates the row layout only when no recycled view is given. It keeps the row's views in
 * a ViewHolder stored as the view's tag and refills them on every call.
 */
package com.selrelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldelix.bbt.R;
import com.melsanor.yixin.model.NquiryTheme;

import java.util.ArrayList;

/**
 * 话题列表Adapter
 *
 */
public class TopicListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<NquiryTheme> list;
	final static private String TAG = "TopicListAdapter";

	public TopicListAdapter(ArrayList<NquiryTheme> list,Context context) {
		super();
		this.list = list;
		this.mContext=context;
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
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NquiryTheme nquiryTheme=list.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView=LayoutInflater.from(mContext).inflate(R.layout.topic_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.m_imgAvatar = (ImageView) convertView.findViewById(R.id.msglistitem_imgAvatar);
			viewHolder.m_txtName = (TextView) convertView.findViewById(R.id.msglistitem_txtName);
			viewHolder.m_txtDesc = (TextView) convertView.findViewById(R.id.msglistitem_txtDesc);
			viewHolder.m_txtTime = (TextView) convertView.findViewById(R.id.msglistitem_txtTime);
			viewHolder.m_txtUnreadMsgCnt = (TextView) convertView.findViewById(R.id.msglistitem_txtUnreadMsgCnt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The category text picks one of six icons by exact match. Any other text keeps the icon
		// from the view's previous use, or the layout's default on a newly inflated view.
		if (nquiryTheme.getCategory().equals("检查")) {
			viewHolder.m_imgAvatar.setImageResource(R.drawable.check);
        }
		if (nquiryTheme.getCategory().equals("生活")) {
			viewHolder.m_imgAvatar.setImageResource(R.drawable.life);
        }
		if (nquiryTheme.getCategory().equals("饮食")) {
			viewHolder.m_imgAvatar.setImageResource(R.drawable.food);
        }
		if (nquiryTheme.getCategory().equals("用药")) {
			viewHolder.m_imgAvatar.setImageResource(R.drawable.drug);
        }
		if (nquiryTheme.getCategory().equals("运动")) {
			viewHolder.m_imgAvatar.setImageResource(R.drawable.sport);
        }
		if (nquiryTheme.getCategory().equals("其他")) {
			viewHolder.m_imgAvatar.setImageResource(R.drawable.other);
        }
		viewHolder.m_txtName.setText(nquiryTheme.getTitle());
		viewHolder.m_txtDesc.setText(nquiryTheme.getDescription());
		viewHolder.m_txtTime.setText(nquiryTheme.getTime());
		return convertView;

	}

	/**
	 * Holds the views found once per inflated row, and getView fills the avatar, name, description
	 * and time from it.
	 */
	static class ViewHolder {
		ImageView mImageView;
		TextView mTextView;
		ImageView m_imgAvatar;
		TextView m_txtName;
		TextView m_txtDesc;
		TextView m_txtTime;
		TextView m_txtUnreadMsgCnt;
	}

}
