/*
 * Lists the reminder Alarm times for AddDrugActivity, plus one extra trailing row that shows only
 * an add button. Times are formatted in 24-hour or 12-hour style, depending on
 * Alarms.get24HourMode at construction. Each row gets three MyClickListener instances with action
 * codes 0 add, 1 delete and 2 edit. These set fields on the activity and call showTimePicker or
 * refreshTv, so context must be an AddDrugActivity.
 */
package com.selrelio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.jalvador.util.Util;

import com.cn.daming.deskclock.Alarm;
import com.cn.daming.deskclock.Alarms;
import com.jaldelix.bbt.R;
import com.melsanor.yixin.activity.AddDrugActivity;

import java.util.Calendar;
import java.util.List;

/**
 * @description: 自定义 List数据适配器
 */
@SuppressLint("ResourceAsColor")
public class RemindTimeAdapter extends BaseAdapter {
	LayoutInflater inflater = null;
	List<Alarm> data;
	Context context;
	 private String mFormat;
	    /**
	     * 12-hour pattern with no AM/PM marker.
	     */
	    private static final String M12 = "h:mm";
    
	public RemindTimeAdapter(List<Alarm> data, Context context) {
		this.data = data;
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		Util.print("Alarms.get24HourMode--"+Alarms.get24HourMode(context));
		// The mode is read once here, so the pattern stays fixed for this adapter's life. Example:
		// hour 14, minute 5 shows as "2:05" with M12.
		mFormat =  Alarms.get24HourMode(context) ? "kk:mm":M12;
		 Util.print("RemindTimeAdapter--mFormat---"+mFormat);
	}

	@Override
	public int getCount() {
		// The extra position is the add row.
		return data.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.remind_time_item, null);
			viewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.btn_delect_clock = (Button) convertView
					.findViewById(R.id.btn_delect_clock);
			viewHolder.btn_add_clock = (Button) convertView
					.findViewById(R.id.btn_add_clock);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 最后一项是添加按钮
		if (position == data.size()) {
			viewHolder.btn_delect_clock.setVisibility(View.GONE);
			viewHolder.tv_time.setVisibility(View.GONE);
			viewHolder.btn_add_clock.setVisibility(View.VISIBLE);

		} else {
			viewHolder.btn_delect_clock.setVisibility(View.VISIBLE);
			viewHolder.tv_time.setVisibility(View.VISIBLE);
			viewHolder.btn_add_clock.setVisibility(View.GONE);
		}
		// Skips time formatting for the add row; with no alarms, only that row exists.
		if (data.size() > 0 && position != data.size()) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, data.get(position).hour);
			c.set(Calendar.MINUTE, data.get(position).minutes);
			 CharSequence newTime = DateFormat.format(mFormat, c);
			viewHolder.tv_time.setText(newTime);
		}

		// All three listeners go on every row, but only the views made visible above can be
		// tapped.
		MyClickListener myClickListener = new MyClickListener(position, 0);
		MyClickListener myClickListener_delect = new MyClickListener(position,
				1);
		MyClickListener myClickListener_modTime = new MyClickListener(position,
				2);
		viewHolder.btn_add_clock.setOnClickListener(myClickListener);
		viewHolder.btn_delect_clock.setOnClickListener(myClickListener_delect);
		viewHolder.tv_time.setOnClickListener(myClickListener_modTime);
		return convertView;
	}

	// flag: 0 添加，1 删除，2 修改时间
	class MyClickListener implements View.OnClickListener {
		int pos, flag;

		public MyClickListener(int pos, int flag) {
			this.pos = pos;
			this.flag = flag;
		}

		@Override
		public void onClick(View v) {
			AddDrugActivity addDrugActivity=(AddDrugActivity) context;
			if (flag == 0) {
				addDrugActivity.isModTime = false;
				addDrugActivity.showTimePicker();
			}
			if (flag == 1) {
				// Removes by index from the list passed in, so the caller's list shrinks too, then
				// redraws and asks the activity to refresh.
				data.remove(pos);
				notifyDataSetChanged();
				addDrugActivity.refreshTv();
			}
			if (flag == 2) {
				// Records on the activity which alarm is being edited and its current hour and
				// minute before opening the picker.
				addDrugActivity.modTimeposition = pos;
				addDrugActivity.isModTime = true;
				Alarm alarm = data.get(pos);
				addDrugActivity.mHour = alarm.hour;
				addDrugActivity.mMinutes = alarm.minutes;
				addDrugActivity.showTimePicker();
			}
		}
	}

	static class ViewHolder {
		TextView tv_time;
		Button btn_delect_clock, btn_add_clock;

	}
}
