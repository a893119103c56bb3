/*
 * Lists RemindDay reminders, one row per item, in a recycled row layout. Each row puts the time
 * and text together on one line, and the habits and dose in brackets on a second line.
 */
package com.selrelio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldelix.bbt.R;
import com.melsanor.yixin.model.RemindDay;

import java.util.List;

/**
 * @description: 自定义 List数据适配器
 */
@SuppressLint("ResourceAsColor")
public class RemindAdapter extends BaseAdapter {
	LayoutInflater inflater = null;
	/**
	 * The holder is kept as a field and reassigned on every getView call.
	 */
	ViewHolder viewHolder = null;
	private List<RemindDay> data;
	Context context;

	public RemindAdapter(List<RemindDay> data, Context context) {
		this.data = data;

		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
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
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.remind_item, null);
			viewHolder.iv_clock = (ImageView) convertView
					.findViewById(R.id.iv_clock);
			viewHolder.tv_clock_data = (TextView) convertView
					.findViewById(R.id.tv_clock_data);
			viewHolder.tv_clock_habit = (TextView) convertView
					.findViewById(R.id.tv_clock_habit);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// These two trailing spaces plus the two added when setting the text give four spaces
		// between time and text, e.g. "08:00" becomes "08:00    " followed by the text.
		String time = data.get(position).getTime() + "  ";
		String take_medicine = data.get(position).getText();

		String num_medicine_piece = "[" + data.get(position).getDose() + "]";
		String taking_habit = 	 "[" + data.get(position).getHabits() + "]";
		viewHolder.tv_clock_data.setText(time + "  " + take_medicine);
		// Habits come first, then dose: habits "H" and dose "D" render as "[H][D]".
		viewHolder.tv_clock_habit.setText(taking_habit + num_medicine_piece);

		return convertView;

	}

	private static class ViewHolder {

		TextView tv_clock_data;
		ImageView iv_clock;
		TextView tv_clock_habit;
		TextView tv_refush;
	}
}
