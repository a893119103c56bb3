/*
 * Builds one ViewPager page per medication entry, filling each page with the drug's name, dosage,
 * reminder times, repeat weekdays and a remaining-dose gauge whose colour depends on the
 * percentage left. Two user actions reach the server through sendData. Toggling the clock checkbox
 * posts the new enabled flag and switches the alarms for that pid. Confirming the add-quantity
 * dialog posts the old package count plus the typed amount. initJsonData builds the request body
 * under an "mmn" object keyed by pid; sendData posts it to a uid-specific endpoint and shows the
 * residual text returned in the response.
 */
package com.selrelio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.Util;

import com.cn.daming.deskclock.Alarm;
import com.cn.daming.deskclock.Alarms;
import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selrelio.ui.view.MyDialogAddDurg;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.melsanor.yixin.activity.AddDrugActivity;
import com.melsanor.yixin.activity.BaseActivity;
import com.melsanor.yixin.model.MmList;
import com.melsanor.yixin.model.ReminderPeriod;
import com.melsanor.yixin.model.ReminderTime;
import com.melsanor.yixin.model.result.ModDrugmanageResult;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.CircleDisplay;
import me.maxwin.view.RoundProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// implements SelectionListener to get notified of
// user interaction with the circle display
public class ContentPagerAdapter extends PagerAdapter implements CircleDisplay.SelectionListener {

	/**
	 * Backing list that getCount and instantiateItem index directly, so a page position must stay
	 * within its size.
	 */
	List<MmList> data;
	Context context;
	LayoutInflater inflater = null;
	/**
	 * User id read once from preferences at construction, defaulting to 0, and appended to the
	 * request path in sendData.
	 */
	int uid;
	/**
	 * One dialog shared by every page; each press of a page's add button rebinds its confirm
	 * button, so the last page pressed receives the confirm.
	 */
	MyDialogAddDurg dialogAddDurg;
	/**
	 * Set from the new alarm's id after addAlarm in saveAlarm; -1 until then.
	 */
	private int mId = -1;
	/**
	 * Weekday labels Monday through Sunday; a reminder_period of 1..7 selects weeks[period-1].
	 */
	String[] weeks = {"周一","周二","周三","周四","周五","周六","周日"};
	private Alarm.DaysOfWeek mDaysOfWeek = new Alarm.DaysOfWeek(0);
	private Alarm.DaysOfWeek mNewDaysOfWeek = new Alarm.DaysOfWeek(0);

	/**
	 * The context is cast to Activity in the click handlers (startActivityForResult, hiding the
	 * keyboard), so it must be an Activity when those run.
	 */
	public ContentPagerAdapter(List<MmList> data, Context context) {
		this.data = data;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		uid = PreferenceUtils.getPrefInt(context, "uid", 0);
		dialogAddDurg = new MyDialogAddDurg(context, R.style.dialog);
		
	}

	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * Inflates a fresh view on every call with no recycling, binds it from data.get(position),
	 * attaches listeners, adds it to the container at full size and returns the view itself as the
	 * page key that isViewFromObject compares against.
	 */
	@Override
	public View instantiateItem(ViewGroup container, int position) {
		
		final MmList mmList = data.get(position);
		View contentView = LayoutInflater.from(context).inflate(R.layout.drugmanage_item,null);
		
		final RoundProgressBar roundProgressBar = (RoundProgressBar) contentView.findViewById(R.id.roundProgressBar2);
		final CircleDisplay mCircleDisplay = (CircleDisplay)contentView.findViewById(R.id.circleDisplay);
		mCircleDisplay.setAnimDuration(4000);
		mCircleDisplay.setTextSize(18f);		
		mCircleDisplay.setValueWidthPercent(35f);
		mCircleDisplay.setFormatDigits(0);
		mCircleDisplay.setDimAlpha(80/*0~255*/);		
		mCircleDisplay.setSelectionListener(this);
		// With touch off, the selection callbacks below are never fed by user drags and only log.
		mCircleDisplay.setTouchEnabled(false);
		mCircleDisplay.setUnit("%");
		mCircleDisplay.setStepSize(0.5f);
		final TextView tv_drug_name = (TextView) contentView.findViewById(R.id.tv_drug_name);
		final TextView tv_remind_time = (TextView) contentView.findViewById(R.id.tv_remind_time);
		final TextView tv_taking_result = (TextView) contentView.findViewById(R.id.tv_taking_result);
		final TextView tv_notice = (TextView) contentView.findViewById(R.id.tv_notice);
		final TextView tv_taking_habit = (TextView) contentView.findViewById(R.id.tv_taking_habit);
		final TextView tv_residual_dose_text = (TextView) contentView.findViewById(R.id.tv_residual_dose_text);
		final TextView tv_daily_times = (TextView) contentView.findViewById(R.id.tv_daily_times);
		final TextView tv_single_dose_num = (TextView) contentView.findViewById(R.id.tv_single_dose_num);
		final TextView tv_reminder_period = (TextView) contentView.findViewById(R.id.tv_reminder_period);
		final TextView tv_drug_spec = (TextView) contentView.findViewById(R.id.tv_drug_spec);
		final Button button = (Button) contentView.findViewById(R.id.btn_edit);
		final Button btn_add_drug = (Button) contentView.findViewById(R.id.btn_add_drug);
		final TextView tv_clock_swith = (TextView) contentView.findViewById(R.id.tv_clock_swith);
		final CheckBox ck_clock_swith = (CheckBox) contentView.findViewById(R.id.ck_clock_swith);
		
		tv_drug_name.setText(mmList.getMm().getMedicine_name());
		tv_taking_habit.setText(mmList.getMm().getTaking_habits());
		tv_notice.setText(mmList.getPrecautions());
		tv_taking_result.setText(mmList.getEffect());	
		tv_drug_spec.setText(mmList.getMm().getDrug_spec());
		tv_daily_times.setText(mmList.getMm().getDaily_times()+"次");
		tv_single_dose_num.setText(mmList.getMm().getSingle_dose_num()+mmList.getMm().getDose_unit());
		ck_clock_swith.setChecked(mmList.getMm().isEnabled());
		if(mmList.getMm().isEnabled()){
			tv_clock_swith.setText("已打开");
		}else{
			tv_clock_swith.setText("已关闭");
		}
		
		//服药时间
		StringBuilder sb_reminder_time = new StringBuilder();
		// Joins the reminder times with commas, e.g. ["08:00","20:00"] gives "08:00,20:00"; an
		// empty list leaves the text empty.
		for (int i = 0; i < mmList.getMm().getReminderTime().size(); i++) {
			sb_reminder_time.append(((ReminderTime) mmList.getMm().getReminderTime().get(i)).getReminder_time());
			if(i!=mmList.getMm().getReminderTime().size()-1){
				sb_reminder_time.append(",");
			}
		}
		tv_remind_time.setText(sb_reminder_time.toString());
       // 重复周期
		StringBuilder sb_reminder_period = new StringBuilder();
		// A period of 0 or below adds no label but still gets a separator, e.g. periods [1,0,3]
		// give "周一,,周三"; an empty list shows the no-repeat label instead.
		if(mmList.getMm().getReminderPeriod().size()>0){
			for (int i = 0; i < mmList.getMm().getReminderPeriod().size(); i++) {
				if(((ReminderPeriod) mmList.getMm().getReminderPeriod().get(i)).getReminder_period()>0){
					sb_reminder_period.append(weeks[((ReminderPeriod) mmList.getMm().getReminderPeriod().get(i)).getReminder_period()-1]);
					
				}
				if(i!=mmList.getMm().getReminderPeriod().size()-1){
					sb_reminder_period.append(",");
				}
			}
		}else{
			sb_reminder_period.append("无重复");
		}
		
        tv_reminder_period.setText(sb_reminder_period.toString());
        
		//剩余量点击弹框增量
        roundProgressBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogAddDurg.show();							
			}
		});
        // One listener instance serves both the name text and the add button, told apart by view
        // id in onClick; it captures this page's position, pid and model at bind time.
        MyClickListener myClickListener = new MyClickListener(position, mmList.getMm().getPid(),mmList.getMm().getPackage_num(),tv_residual_dose_text,mmList);			
        btn_add_drug.setOnClickListener(myClickListener);
        tv_drug_name.setOnClickListener(myClickListener);
		// Updates the local model first so the page reflects the switch, then posts only the
		// enabled flag. It passes a null mmList so sendData leaves package_num untouched, and
		// toggles the alarms for the same pid.
		ck_clock_swith.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					tv_clock_swith.setText("已打开");
					mmList.getMm().setEnabled(true);
				}else{
					tv_clock_swith.setText("已关闭");
					mmList.getMm().setEnabled(false);
				}
				sendData(initJsonData(true, mmList.getMm().getPid(),isChecked,""), tv_residual_dose_text,null,0);
				//修改闹钟
				Alarms.enableAlarmByPid(context, isChecked, mmList.getMm().getPid());				
			}
		});
		
		// Colours and fills the gauge only when percent is a non-empty string. The bands are: 80
		// and above high, 21 to 79 middle, 20 and below low, so "50" picks the middle colour. The
		// value is then shown out of 100, animated.
		if (mmList.getResidual_dose() != null && mmList.getResidual_dose().getPercent() != null && !mmList.getResidual_dose().getPercent().equals("")) {	

				if (Integer.valueOf((mmList.getResidual_dose().getPercent())) >= 80) {// 正常字体颜色
					roundProgressBar.setCricleProgressColor(context.getResources().getColor(R.color.progress_color_high));
					mCircleDisplay.setColor(context.getResources().getColor(R.color.progress_color_high));
					mCircleDisplay.setTextColor(context.getResources().getColor(R.color.progress_color_high));
					tv_residual_dose_text.setTextColor(context.getResources().getColor(R.color.progress_color_high));
				}
				if (Integer.valueOf((mmList.getResidual_dose().getPercent())) < 80
						&& Integer.valueOf((mmList.getResidual_dose().getPercent())) > 20) {
					roundProgressBar.setCricleProgressColor(context.getResources().getColor(R.color.progress_color_middle));
					mCircleDisplay.setColor(context.getResources().getColor(R.color.progress_color_middle));
					mCircleDisplay.setTextColor(context.getResources().getColor(R.color.progress_color_middle));
					tv_residual_dose_text.setTextColor(context.getResources().getColor(R.color.progress_color_middle));
				}
				if (Integer.valueOf((mmList.getResidual_dose().getPercent())) <= 20) {
					roundProgressBar.setCricleProgressColor(context.getResources().getColor(R.color.progress_color_low));
					mCircleDisplay.setColor(context.getResources().getColor(R.color.progress_color_low));
					mCircleDisplay.setTextColor(context.getResources().getColor(R.color.progress_color_low));
					tv_residual_dose_text.setTextColor(context.getResources().getColor(R.color.progress_color_low));
				}			
				mCircleDisplay.showValue(Integer.valueOf((mmList.getResidual_dose().getPercent())), 100f, true);				
				
		}
		
		Util.print("滥发----position--"+position+"--text--"+(mmList.getResidual_dose() != null ? mmList.getResidual_dose().getText() : null));
		// The text is wrapped in brackets, the same format sendData uses when the server returns a
		// new residual dose.
		if (mmList.getResidual_dose() != null
				&& mmList.getResidual_dose().getText() != null) {
			tv_residual_dose_text.setText("[" + mmList.getResidual_dose().getText() + "]");
		}
		
		// Also sets the pager's background to white each time a page is added.
		container.addView(contentView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		container.setBackgroundColor(Color.WHITE);
		return contentView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the view returned by instantiateItem, so it can be removed directly.
		container.removeView((View) object);		
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are keyed by their own view, as returned by instantiateItem.
		return view == object;
	}

	/**
	 * Only logs; no state changes on selection.
	 */
	@Override
	public void onSelectionUpdate(float val, float maxval) {
		Log.i("Main", "Selection update: " + val + ", max: " + maxval);
	}

	@Override
	public void onValueSelected(float val, float maxval) {
		Log.i("Main", "Selection complete: " + val + ", max: " + maxval);
	}
	
	/**
	 * With isModSwitch true, builds {"mmn":{"pid":p,"enabled":b}}; otherwise
	 * {"mmn":{"pid":p,"package_num":"n"}}, with the count sent as the given string. The parameter
	 * the mode does not use is ignored. If a JSONException occurs, it is printed and the partly
	 * built object is returned.
	 */
	public JSONObject initJsonData(boolean isModSwitch,int pid,boolean isEnabled,String package_num_total) {
		List<JSONObject> obj1s = new ArrayList<JSONObject>();
		List<JSONObject> obj2s = new ArrayList<JSONObject>();

		JSONObject jsonObjectAll = new JSONObject();
		JSONArray jsonArray_reminder_time = new JSONArray();
		JSONArray jsonArray_reminder_period = new JSONArray();		
		JSONObject jsonObjectmmn = new JSONObject();

		try {
					
			jsonObjectmmn.put("pid", pid);
			if(isModSwitch){//修改状态
				jsonObjectmmn.put("enabled", isEnabled);
			}else{
				jsonObjectmmn.put("package_num", package_num_total);
			}
			
			// 添加至主json			
			jsonObjectAll.put("mmn", jsonObjectmmn);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Util.print("上传的json数据包-->" + jsonObjectAll.toString());
		Util.print("上传的接口-->https://api.medapp.example:8293/api/medication/schedule/" + uid + "/");

		return jsonObjectAll;
	}
	
	/**
	 * On failure, shows a toast and closes the progress dialog. On success, closes both dialogs
	 * and parses the response with Gson. If the response carries residual_dose, it writes newNum
	 * into mmList's package_num when mmList is non-null (the add-quantity path) and shows the
	 * bracketed text. The toggle path passes null and 0, so only the text updates.
	 */
	public void sendData(JSONObject jsonObjectAll,final TextView tv_residual_dose_text,final MmList mmList,final int newNum) {
		NetUtil.post(context, "https://api.medapp.example:8293/api/medication/schedule/" + uid + "/",jsonObjectAll, new RequestCallBack<String>() {
					
						@Override
						public void onFailure(HttpException exception,String msg) {
							T.show(context, "修改失败", 1000);
							BaseActivity.dissMissDialog2(context);
							Util.print("开关失败---->"+ msg.toString()+"----"+ exception.getExceptionCode());
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							BaseActivity.dissMissDialog2(context);
							if(dialogAddDurg.isShowing()){
								dialogAddDurg.dismiss();
							}
							Util.print("开关成功---->"+responseInfo.result);
							T.show(context, "修改成功", 1000);
							Gson gson = new Gson();
							ModDrugmanageResult modDrugmanageResult = gson.fromJson(responseInfo.result.toString(), ModDrugmanageResult.class);
							if (modDrugmanageResult.getResidual_dose()!=null) {
                              if(mmList!=null){
                            	  //修改本地药品数
                            	  mmList.getMm().setPackage_num(newNum);
                              }
								tv_residual_dose_text.setText("[" + modDrugmanageResult.getResidual_dose().getText() + "]");
							}													
						}
					});
	}
	
	/**
	 * Per-page click handler that keeps the values captured at bind time for the edit screen and
	 * the add dialog.
	 */
	class MyClickListener implements View.OnClickListener {

		private int position,pid,oldNum;
		private TextView tv_residual_dose_text;
		private MmList mmList;

		public MyClickListener(int position,int pid,int oldNum,TextView tv_residual_dose_text,MmList mmList) {		
			this.position = position;
			this.pid = pid;
			this.oldNum = oldNum;
			this.tv_residual_dose_text = tv_residual_dose_text;
			this.mmList = mmList;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// Opens the edit screen with flag 1, the page position and the entry serialized by
				// Gson, using request code 2; Android delivers the result to the hosting
				// Activity's onActivityResult.
				case R.id.tv_drug_name:
					// 添加表单
					Gson gson = new Gson();
					String mmListjson = gson.toJson(data.get(position));
					Intent intent = new Intent(context,AddDrugActivity.class);
					intent.putExtra("flag", 1);
					intent.putExtra("position", position);
					intent.putExtra("mmListjson", mmListjson);
					((Activity) context).startActivityForResult(intent, 2);
					break;
				// The package count is read at click time rather than taken from the bind-time
				// oldNum. This way, counts raised by earlier successful adds on this page are
				// included.
				case R.id.btn_add_drug:
					//弹框增量
					dialogAddDurg.show();					
					//修改-->更新剩余量
					int currentNum = mmList.getMm().getPackage_num();
					
					// Replaces the shared dialog's confirm listener so the next confirm applies to
					// this page's pid, count and residual text.
					MyClickListener1 myClickListener2 = new MyClickListener1(pid,currentNum,tv_residual_dose_text,mmList);
					dialogAddDurg.btn_confirm.setOnClickListener(myClickListener2);
					break;
			}
		}

	}
	/**
	 * Confirm handler for the shared add-quantity dialog, holding one page's pid and its count at
	 * the moment the add button was pressed.
	 */
	class MyClickListener1 implements View.OnClickListener {

		private int pid, oldNum;
		private TextView tv_residual_dose_text;
		private MmList mmList;
		public int newNum;

		public MyClickListener1(int pid, int oldNum,TextView tv_residual_dose_text,MmList mmList) {
			this.pid = pid;
			this.oldNum = oldNum;
			this.tv_residual_dose_text = tv_residual_dose_text;
			this.mmList = mmList;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_confirm:
					// A missing or empty input field only shows a prompt and leaves the dialog
					// open.
					if(dialogAddDurg.et_num==null||(dialogAddDurg.et_num!=null&&dialogAddDurg.et_num.getText().toString().equals(""))){
						T.showShort(context, "请输入药品数量");
					}else{
						BaseActivity.showDialog2(context, "修改中...");		
						KeyboardUtil.hideSoftInput((Activity)context);
						Util.print("oldNum--"+oldNum+"输入量--"+dialogAddDurg.et_num.getText().toString());
						//输入量+老的剩余量=新的剩余量
						 newNum = Integer.valueOf(dialogAddDurg.et_num.getText().toString())
								+ oldNum;
						// New total is typed amount plus oldNum: 10 in stock plus 20 typed posts
						// "30". The local model becomes 30 only if the server response includes
						// residual_dose, and the input field is cleared right after posting.
						sendData(initJsonData(false, pid,false,newNum + ""),tv_residual_dose_text,mmList,newNum);
						//清空
						dialogAddDurg.et_num.setText("");
				}
			}

		}
	}
	//修改设置闹钟
	private long saveAlarm(Alarm alarm,int pid) {
		// Tags the alarm with pid. An alarm with id -1 is added and its assigned id is kept in
		// mId; any other id updates the existing alarm. Returns the time reported by Alarms.
		long time;
		alarm.pid = pid;
		if (alarm.id == -1) {
			time = Alarms.addAlarm(context, alarm);
			mId = alarm.id;
		} else {
			time = Alarms.setAlarm(context, alarm);
		}
		return time;
	}
	
	private static class ViewHolder {
		TextView tv_drug_name, tv_remind_time, tv_taking_result, tv_notice, tv_daily_times,
		 tv_single_dose_num,tv_clock_swith,tv_reminder_period;
        CheckBox ck_clock_swith;
		Button btn_edit;
	}

}
