/*
 * Supplies square cells, sized from a third of the screen width, for an array of string labels,
 * and draws one selected position larger and highlighted. setSelectItem stores the selection and
 * refreshes the list only when it changes. getView inflates a new toast1 view on every call,
 * without reusing convertView, and sizes its inner ll layout from the device width. The context
 * must be an Activity, because getDeviceWidth casts it to read the display metrics.
 */
package com.selrelio.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldelix.bbt.R;

public class galleryAdapter extends BaseAdapter {
	Context mContext;
	private LayoutInflater inflater;
	/**
	 * One label per cell; getCount returns its length.
	 */
	String[] strs;

	public galleryAdapter(Context context, String[] strs) {
		super();
		mContext = context;
		this.strs = strs;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return strs.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 设置选中的position,并通知刷新
	 * 
	 * @param selectItem
	 */
	public void setSelectItem(int selectItem) {
		// Skipping the refresh when the position is unchanged avoids rebuilding every cell for a
		// repeated selection.
		if (this.selectItem != selectItem) {
			this.selectItem = selectItem;
			notifyDataSetChanged();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Starts as a square one third of the screen width on each side; the branches below keep
		// or shrink it.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				getDeviceWidth((Activity) mContext) / 3, getDeviceWidth((Activity) mContext) / 3);
		View view = inflater.inflate(R.layout.toast1, null, false);
		LinearLayout llLayout = (LinearLayout) view.findViewById(R.id.ll);
		TextView textView = (TextView) view.findViewById(R.id.tvToast);
		TextView textView1 = (TextView) view.findViewById(R.id.tvToast1);
		textView.setText(strs[position]);

		// The selected cell shows the second TextView, a 25sp value in the selected colour and the
		// selected background. Other cells are 60px smaller on each side: on a 1080px-wide screen
		// the selected cell is 360x360 and the others are 300x300.
		if (selectItem == position) {
			textView1.setVisibility(View.VISIBLE);
			textView.setTextColor(mContext.getResources().getColor(R.color.col_xt_select));
			textView.setText("6.0");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f);
			view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_toast1));
			lp.width = getDeviceWidth((Activity) mContext) / 3;
			lp.height = getDeviceWidth((Activity) mContext) / 3;

		} else {
			textView1.setVisibility(View.GONE);
			textView.setTextColor(mContext.getResources().getColor(R.color.col_xt_normal));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f);
			view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_toast));
			lp.width = getDeviceWidth((Activity) mContext) / 3 - 60;
			lp.height = getDeviceWidth((Activity) mContext) / 3 - 60;
		}
		llLayout.setLayoutParams(lp);
		return view;
	}

	/**
	 * Defaults to 0, so the first cell counts as selected until setSelectItem is called.
	 */
	private int selectItem;

	/**
	 * Returns the default display's width in pixels, read through the activity's window manager.
	 */
	public static int getDeviceWidth(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		float density = metric.density; // 屏幕密度
		int densityDpi = metric.densityDpi; // 屏幕密度DPI
		return width;
	}
}
