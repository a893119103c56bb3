/*
 * Binds a list of XueTangResult records to table rows, each showing the record's time string and
 * eight numeric values from getBgvalues. getView reuses row views through a ViewHolder kept in the
 * view tag, and it also sets a striped background and a divider on the top row. It writes each
 * value as text, then calls setTextColor per column to colour it against low and high bounds read
 * from the XXApp singleton. Because setTextColor runs after the text is written, a zero it blanks
 * stays blank on screen.
 */
package com.selrelio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jalvador.util.Util;

import com.jaldelix.bbt.R;
import com.selrelio.app.XXApp;
import com.melsanor.yixin.model.result.XueTangResult;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class BiaogeAdapter extends BaseAdapter {
	LayoutInflater inflater = null;
	/**
	 * Backing list, held by reference; getCount, getItem and getView all read it by position, so
	 * it must not be null.
	 */
	List<XueTangResult>data;
	Context context;
	ImageView button;
	LinearLayout ll_pinglun;
	private PopupWindow popupWindow;
	public BiaogeAdapter(List<XueTangResult>data,Context context){
		this.data = data;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		XueTangResult result = data.get(position);
		// A null convertView means no recycled row is available, so one is inflated and its child
		// views are looked up once and stored in the tag; reused rows skip every findViewById.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.biaoge_item, null);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_1 = (TextView) convertView.findViewById(R.id.tv_1);
			holder.tv_2 = (TextView) convertView.findViewById(R.id.tv_2);
			holder.tv_3 = (TextView) convertView.findViewById(R.id.tv_3);
			holder.tv_4 = (TextView) convertView.findViewById(R.id.tv_4);
			holder.tv_5 = (TextView) convertView.findViewById(R.id.tv_5);
			holder.tv_6 = (TextView) convertView.findViewById(R.id.tv_6);
			holder.tv_7 = (TextView) convertView.findViewById(R.id.tv_7);
			holder.tv_8 = (TextView) convertView.findViewById(R.id.tv_8);
			holder.view_upline = (View) convertView.findViewById(R.id.view_upline);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.tv_date.setText(result.getRtime());
		// A recycled row that was once position 0 would keep its visible divider, so every other
		// position hides it explicitly.
		if(position== 0){
			holder.view_upline.setVisibility(View.VISIBLE);
		}else{
			holder.view_upline.setVisibility(View.GONE);
		}
		// Even positions get the first grey and odd positions the second, e.g. position 0 gets
		// biaoge_grey_one and position 3 gets biaoge_grey_two.
		if(position%2 == 0){
			convertView.setBackgroundColor(context.getResources().getColor(R.color.biaoge_grey_one));
		}else{
			convertView.setBackgroundColor(context.getResources().getColor(R.color.biaoge_grey_two));
		}
		// Each record must hold at least eight values, or get(7) throws IndexOutOfBoundsException.
		// Concatenating with the empty string turns the double into text, e.g. 5.6 becomes "5.6".
		holder.tv_1.setText(""+result.getBgvalues().get(0));
		holder.tv_2.setText(""+result.getBgvalues().get(1));
		holder.tv_3.setText(""+result.getBgvalues().get(2));
		holder.tv_4.setText(""+result.getBgvalues().get(3));
		holder.tv_5.setText(""+result.getBgvalues().get(4));
		holder.tv_6.setText(""+result.getBgvalues().get(5));
		holder.tv_7.setText(""+result.getBgvalues().get(6));
		holder.tv_8.setText(""+result.getBgvalues().get(7));
		// The third argument is the zero-based column, and setTextColor uses it to choose which
		// pair of bounds applies.
		setTextColor(result.getBgvalues().get(0),holder.tv_1,0);
		setTextColor(result.getBgvalues().get(1),holder.tv_2,1);
		setTextColor(result.getBgvalues().get(2),holder.tv_3,2);
		setTextColor(result.getBgvalues().get(3),holder.tv_4,3);
		setTextColor(result.getBgvalues().get(4),holder.tv_5,4);
		setTextColor(result.getBgvalues().get(5),holder.tv_6,5);
		setTextColor(result.getBgvalues().get(6),holder.tv_7,6);
		setTextColor(result.getBgvalues().get(7),holder.tv_8,7);
		return convertView;
	}
	/**
	 * Caches one row's child views so that rebinding a recycled row avoids repeated lookups.
	 */
	private static class ViewHolder
    {
		View view_upline ;
        TextView tv_date;
        TextView tv_1;
        TextView tv_2;
        TextView tv_3;
        TextView tv_4;
        TextView tv_5;
        TextView tv_6;
        TextView tv_7;
        TextView tv_8;
    }
	// Columns 1, 3 and 5 are checked against the after-meal range, the others against the normal range
	@SuppressLint("ResourceAsColor")
	public void setTextColor(double v,TextView tv_item,int index){
		// Logs the current normal and after-meal bounds next to the value being coloured.
		Util.print("目标--low--"+XXApp.getInstance().getLow_value()+"--v--"+v+"--high--"+XXApp.getInstance().getHigh_value());
		Util.print("目标餐后--low--"+XXApp.getInstance().getAfer_low_value()+"--v--"+v+"--high--"+XXApp.getInstance().getAfter_high_value());
		// Both ends of each range count as inside. With after-meal bounds 4.4 and 10.0, for
		// example, 10.0 gets middle_text, 10.1 gets high_text and 4.3 gets low_text.
		if(index == 1||index==3||index==5){
			if(v<= XXApp.getInstance().getAfter_high_value() && v>=XXApp.getInstance().getAfer_low_value()){
				tv_item.setTextColor(context.getResources().getColor(R.color.middle_text));
			}
			if(v>XXApp.getInstance().getAfter_high_value()){
				tv_item.setTextColor(context.getResources().getColor(R.color.high_text));
			}
			if(v<XXApp.getInstance().getAfer_low_value()){
				tv_item.setTextColor(context.getResources().getColor(R.color.low_text));
			}
		}else{
			if(v<= XXApp.getInstance().getHigh_value() && v>= XXApp.getInstance().getLow_value()){
				tv_item.setTextColor(context.getResources().getColor(R.color.middle_text));
			}
			if(v>XXApp.getInstance().getHigh_value()){
				tv_item.setTextColor(context.getResources().getColor(R.color.high_text));
			}
			if(v<XXApp.getInstance().getLow_value()){
				tv_item.setTextColor(context.getResources().getColor(R.color.low_text));
			}
		}
		// A zero is coloured like any other value and then has its text cleared, so the cell shows
		// nothing.
		if(v==0){
			tv_item.setText("");
		}
	}
}
