/*
 * Shows drawable resource ids from picarr as images and lets the user pick one. Tapping an image
 * toggles its cover overlay and records the pick in list2 and in isCheckMap keyed by position. It
 * then calls onBackPressed on mContext, which must be an Activity. clickPos remembers the last
 * tapped position, so a tap on a different image clears the earlier pick and at most one stays
 * selected. list2 is public so the host can read it.
 */
package com.selrelio.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jaldelix.bbt.R;
import com.selrelio.util.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description:  图片列表适配器，List里存放 drawable 资源 id，点击单选后返回
 */
public class RchdAdapter extends BaseAdapter {
	private static final String TAG = "TopicListAdapter";

	private Context mContext;

	List<Integer> picarr;
	
	
	public RchdAdapter(List<Integer> picarr, Context mContext) {
		super();
		this.picarr = picarr;
		this.mContext = mContext;
		imageUtil = new ImageUtil(mContext);

	}

	@Override
	public int getCount() {
		return picarr.size();
	}

	@Override
	public Object getItem(int position) {
		return picarr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_rchd, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_myimage = (ImageView) convertView
					.findViewById(R.id.iv_myimage);
			viewHolder.iv_cover = (ImageView) convertView
					.findViewById(R.id.iv_cover);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Position is stored as a string tag for the click listener to parse back.
		viewHolder.iv_myimage.setTag(position + "");
		/**
		 * 释放资源
		 */
		viewHolder.iv_myimage.setImageResource(0);
		viewHolder.iv_myimage.setImageResource(picarr.get(position));
		// The cover shows only for a position mapped to true; an absent or false entry hides it on
		// recycled rows.
		if (isCheckMap != null && isCheckMap.containsKey(position)) {
			if (isCheckMap.get(position)) {
				viewHolder.iv_cover.setVisibility(View.VISIBLE);
			} else {
				viewHolder.iv_cover.setVisibility(View.GONE);
			}
		} else {
			viewHolder.iv_cover.setVisibility(View.GONE);
		}

		// A fresh listener per bind ties the click to this row's position and cover view.
		MyOnClickListener myOnClickListener = new MyOnClickListener(
				viewHolder.iv_cover, position);
		viewHolder.iv_myimage.setOnClickListener(myOnClickListener);
		return convertView;
	}

	class MyOnClickListener implements View.OnClickListener {

		ImageView iv;
		int pos;

		public MyOnClickListener(ImageView iv, int pos) {
			this.iv = iv;
			this.pos = pos;
		}

		@Override
		public void onClick(View view) {
			/**
			 * 获取tag
			 */
			int radiaoId = Integer.parseInt(view.getTag().toString());
			// 点击了其他位置时清空之前的选中
			if (clickPos != pos) {
				list2.clear();
				isCheckMap.clear();
			}
			if (list2.contains(pos)) {
				// Integer.valueOf makes this remove by value, not by index.
				list2.remove(Integer.valueOf(pos));
				iv.setVisibility(View.GONE);
				isCheckMap.put(radiaoId, false);
			} else {
				 list2.add(pos);
				iv.setVisibility(View.VISIBLE);
				isCheckMap.put(radiaoId, true);
			}
			clickPos = pos;
			// Redraws all rows so the previously picked row's cover hides.
			notifyDataSetChanged();
			((Activity) mContext).onBackPressed();
		}
	}

	static class ViewHolder {
		ImageView iv_myimage;
		ImageView iv_cover;

	}
	/**
	 * 选择器 实现单选（点击一个选中另一个取消）
	 */
	int clickPos;

	@SuppressLint("UseSparseArrays")
	Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();

	ImageUtil imageUtil;

	public List<Integer> list2 = new ArrayList<Integer>();

}
