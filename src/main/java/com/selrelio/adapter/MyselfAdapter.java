/*
 * Builds a fixed menu from two parallel lists, titles and icon resource ids, that must line up by
 * position. Row 0 is the header and shows the doctor's avatar, name and institution from
 * preferences. Row 5 gets a divider line and a badge whose visibility follows the "me" preference.
 * The remaining rows hide the extra layouts and badge and show an arrow icon. getView recycles row
 * views through a ViewHolder.
 */
package com.selrelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldelix.bbt.R;
import com.selrelio.app.XXApp;
import com.selrelio.util.ImageUtil;
import com.selrelio.util.PreferenceUtils;

import java.util.List;

public class MyselfAdapter extends BaseAdapter {

	private static final String TAG = "RecordAdapter";
	/**
	 * Row titles; their size sets getCount, so picarr must have at least as many entries.
	 */
	private List<String> arr;
	/**
	 * Icon resource ids, indexed by the same position as the titles.
	 */
	private List<Integer> picarr;
	private Context mContext;
	ImageUtil imageUtil;
	/**
	 * Static, so one value is shared by every instance and readable from anywhere without an
	 * adapter.
	 */
	public  static  boolean isReadAddFriend=false;
	public MyselfAdapter(List<Integer> picarr,
			List<String> arr, Context context) {
		this.arr = arr;
		this.picarr = picarr;
		this.mContext = context;
		imageUtil = new ImageUtil(context);
	}

	@Override
	public int getCount() {
		return arr.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the title.
		return position;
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
					R.layout.myself_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.iv_title = (ImageView) convertView
					.findViewById(R.id.iv_title);
			viewHolder.iv_num=(ImageView) convertView.findViewById(R.id.iv_num);
			viewHolder.iv_sanjiao=(ImageView) convertView.findViewById(R.id.iv_sanjiao);
			viewHolder.view_line=convertView.findViewById(R.id.view_line);
			viewHolder.rl1=(RelativeLayout) convertView.findViewById(R.id.rl1);
			viewHolder.rl2=(RelativeLayout) convertView.findViewById(R.id.rl2);
			viewHolder.iv_doctorhead=(ImageView) convertView.findViewById(R.id.iv_doctorhead);
			viewHolder.tv_doctorname=(TextView) convertView.findViewById(R.id.tv_doctorname);
			viewHolder.tv_institution=(TextView) convertView.findViewById(R.id.tv_institution);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		XXApp.getInstance().getPresence();
		
		// The header row reads avatar, name and institution from preferences on every bind.
		if(position==0)
		{
			// An empty stored head path shows the default avatar instead of a network load.
			if(!"".equals(PreferenceUtils.getPrefString(mContext, "dhead", "")))
			{
				imageUtil.getImageLoader().displayImage(
						"http://api.images.example:8000/"+PreferenceUtils.getPrefString(mContext, "dhead", ""), viewHolder.iv_doctorhead,
						imageUtil.getImageDisplayImageOptions());
			}
			else
			{
				viewHolder.iv_doctorhead.setImageResource(R.drawable.nan);
			}
			
			// Missing preferences give empty strings, so the header shows blank text rather than
			// failing.
			viewHolder.tv_doctorname.setText(PreferenceUtils.getPrefString(mContext, "dname", ""));
			viewHolder.tv_institution.setText(PreferenceUtils.getPrefString(mContext, "institution", ""));
			viewHolder.iv_sanjiao.setVisibility(View.VISIBLE);
			viewHolder.rl2.setVisibility(View.GONE);
			viewHolder.rl1.setVisibility(View.GONE);
			viewHolder.iv_num.setVisibility(View.GONE);
		}
		else if(position==1)
		{
			
		}
		else
		{
			// Reached for positions 2 and above; row 1 changes none of these visibilities.
			viewHolder.rl2.setVisibility(View.GONE);
			viewHolder.rl1.setVisibility(View.GONE);
			viewHolder.iv_sanjiao.setVisibility(View.VISIBLE);
			viewHolder.iv_num.setVisibility(View.GONE);
		}
		
		// Runs after the branches above have hidden iv_num, so for row 5 the "me" preference has
		// the final say over the badge.
		if(position==5)
		{
			boolean isShowMe=PreferenceUtils.getPrefBoolean(mContext, "me", false);
			if(isShowMe)
			{
				viewHolder.iv_num.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHolder.iv_num.setVisibility(View.GONE);
			}
		}
		
		// Only row 5 shows the divider. Every other row hides it explicitly, so a recycled row 5
		// view does not carry the line elsewhere.
		if(position==5)
		{
			viewHolder.view_line.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.view_line.setVisibility(View.GONE);
		}

			// Title and icon come from the parallel lists at the same index for every row, the
			// header included.
			viewHolder.tv_title.setText(arr.get(position));
			viewHolder.iv_title.setImageResource(picarr.get(position));

		return convertView;
	}

	/**
	 * 控件集合
	 * 
	 * 
	 */
	static class ViewHolder {
		TextView tv_title;
		TextView tv_title1;
		ImageView iv_title;
		ImageView iv_num;
		ImageView iv_sanjiao;
		ImageView iv_title1;
		View view_line;
		RelativeLayout rl1,rl2;
		ImageView iv_doctorhead;
		TextView tv_doctorname;
		TextView tv_institution;
		
	}

}
