/*
 * Collects one blood-pressure and heart-rate reading and posts it to the data center. The date and
 * time rows open pickers that write into one Calendar, which showTime formats back into the rows,
 * and the seek bar holds the heart rate. save checks the two pressures and the time, builds a
 * bloodpressure object whose created_time is read back from the two rows, and hands it to
 * saveToDataCenter. AlterArchivesActivity and AlterHWActivity post their own records through the
 * same static method.
 */
package com.melsanor.yixin.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.NetUtil;
import com.selrelio.util.T;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * New blood-pressure and heart-rate record of the health passport: date, time, systolic and
 * diastolic pressure (mmHg), heart rate; saved as a record of the data center.
 */
public class AlterBHActivity extends SwipeBackActivity implements View.OnClickListener {
	private TextView tv_record_date, tv_record_time, tv_show_heart_rate;
	private EditText et_high, et_low;
	private SeekBar sk_set_heart_rate;
	/**
	 * Starts at the moment the page opens; the pickers change only the date or the hour and
	 * minute, so seconds keep their opening value.
	 */
	private Calendar recordTime = Calendar.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alter_blood_pressure_heart_rate);
		XXApp.getInstance().addActivity(this);
		tv_record_date = (TextView) findViewById(R.id.tv_record_date);
		tv_record_time = (TextView) findViewById(R.id.tv_record_time);
		tv_show_heart_rate = (TextView) findViewById(R.id.tv_show_heart_rate);
		et_high = (EditText) findViewById(R.id.tv_high);
		et_low = (EditText) findViewById(R.id.tv_low);
		sk_set_heart_rate = (SeekBar) findViewById(R.id.sk_set_heart_rate);
		tv_record_date.setOnClickListener(this);
		tv_record_time.setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		sk_set_heart_rate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Keeps the label in step whether the change comes from a drag or from
				// setProgress.
				tv_show_heart_rate.setText(progress + "次/分");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		// Default rate is 75; the label is also set directly below, so it is right even if
		// setProgress fires no change.
		sk_set_heart_rate.setProgress(75);
		tv_show_heart_rate.setText(sk_set_heart_rate.getProgress() + "次/分");
		showTime();
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("血压心率");
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				KeyboardUtil.hideSoftInput(AlterBHActivity.this);
				AlterBHActivity.super.onBackPressed();
			}
		});
	}

	private void showTime() {
		// %tF gives the date as yyyy-MM-dd and %tR the time as HH:mm on a 24-hour clock; save
		// sends this same text.
		tv_record_date.setText(String.format(Locale.US, "%tF", recordTime));
		tv_record_time.setText(String.format(Locale.US, "%tR", recordTime));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_record_date:
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					// The picker's month is 0-based like Calendar's, so it passes through
					// unchanged.
					recordTime.set(year, month, day);
					showTime();
				}
			}, recordTime.get(Calendar.YEAR), recordTime.get(Calendar.MONTH),
					recordTime.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.tv_record_time:
			new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hour, int minute) {
					recordTime.set(Calendar.HOUR_OF_DAY, hour);
					recordTime.set(Calendar.MINUTE, minute);
					showTime();
				}
			}, recordTime.get(Calendar.HOUR_OF_DAY), recordTime.get(Calendar.MINUTE), true).show();
			break;
		case R.id.btn_next:
			save();
			break;
		default:
			break;
		}
	}

	private void save() {
		String high = et_high.getText().toString().trim();
		String low = et_low.getText().toString().trim();
		// Both must be whole numbers, systolic 40 to 300 and diastolic 20 to 200 mmHg; empty or
		// decimal text such as 120.5 fails here.
		if (!AlterHWActivity.isNumberIn(high, 40, 300) || !AlterHWActivity.isNumberIn(low, 20, 200)) {
			T.show(this, "请填写正确的血压值", 1000);
			return;
		}
		// Parsing cannot fail here, since both texts passed isNumberIn; 120 over 80 passes, while
		// 80 over 120 or 90 over 90 is rejected.
		if (Integer.parseInt(high) <= Integer.parseInt(low)) {
			T.show(this, "收缩压应高于舒张压", 1000);
			return;
		}
		// A date or time later than now is rejected.
		if (recordTime.after(Calendar.getInstance())) {
			T.show(this, "记录时间不能晚于现在", 1000);
			return;
		}
		JSONObject object = new JSONObject();
		JSONObject record = new JSONObject();
		try {
			// The text shown in the two rows is sent as is: the date, one space, then HH:mm.
			record.put("created_time", tv_record_date.getText() + " " + tv_record_time.getText());
			record.put("sbp", Integer.parseInt(high));
			record.put("dbp", Integer.parseInt(low));
			record.put("heart_rate", sk_set_heart_rate.getProgress());
			object.put("bloodpressure", record);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		KeyboardUtil.hideSoftInput(this);
		saveToDataCenter(this, object, new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

	/** Posts one data-center record, says whether it was saved, and runs saved after a success. */
	static void saveToDataCenter(final Activity activity, JSONObject object, final Runnable saved) {
		// The dialog is dismissed in both callbacks before the toast.
		BaseActivity.showDialog2(activity, "正在保存...");
		NetUtil.post(activity, host + "dc/datacenterinforset/", object, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				BaseActivity.dissMissDialog2(activity);
				T.show(activity, "保存成功", 1000);
				// saved runs only on success, after the toast.
				saved.run();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				BaseActivity.dissMissDialog2(activity);
				Util.print(activity.getClass().getSimpleName() + "--保存失败--" + msg);
				T.show(activity, "保存失败,请重新保存", 1000);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isFlag) {
			// Reports only when isFlag is true; onPause checks the same flag, so page start and
			// end stay paired.
			MobclickAgent.onPageStart(getClass().getName());
			MobclickAgent.onResume(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isFlag) {
			MobclickAgent.onPageEnd(getClass().getName());
			MobclickAgent.onPause(this);
		}
	}
}
