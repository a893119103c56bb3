/*
 * Lets a user create or edit one medication reminder record, then syncs it with a remote schedule
 * service and with alarms stored on the device. onCreate runs initViews and then service, which in
 * edit mode (flag 1) fills the fields and the reminder list dataTimes from an MmList passed as
 * JSON. Tapping a field opens one shared wheel panel, and wheelViewFlag records which field the
 * confirm button writes back. Saving validates with isRight, builds the body with initJsonData and
 * posts it with sendData. A successful post replaces the device alarms for the returned pid with
 * the alarms in dataTimes and then closes the screen. Deleting sends a delete request and removes
 * the alarms for the record's pid.
 */
package com.melsanor.yixin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.TimeUtil;
import cn.jalvador.util.Util;

import com.cn.daming.deskclock.Alarm;
import com.cn.daming.deskclock.Alarms;
import com.cn.daming.deskclock.ToastMaster;
import com.brivolia.tampletfragment.view.TitleView;
import com.brivolia.tampletfragment.view.TitleView.OnLeftButtonClickListener;
import com.brivolia.tampletfragment.view.TitleView.OnRightButtonClickListener;
import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selrelio.adapter.RemindTimeAdapter;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.melsanor.yixin.model.MmList;
import com.melsanor.yixin.model.result.ModDrugmanageResult;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.NumericWheelAdapter;
import kankan.wheel.widget.WheelView2;

import me.maxwin.view.MyListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance handles the title bar buttons, every view click and the time picker result; onClick
 * dispatches on the view id.
 */
public class AddDrugActivity extends SwipeBackActivity implements
		OnLeftButtonClickListener, OnRightButtonClickListener,
		OnClickListener ,TimePickerDialog.OnTimeSetListener{
	/**
	 * Display pattern used when the device is not in 24-hour mode; otherwise mFormat is "kk:mm".
	 */
	private final static String M12 = "h:mm";
	String[] Drugnames = {"布洛痴痴缠缠1", "布洛D大调2", "大声道都得洛3", "布洛4"} ;
	String[] taking_habits = {"饭前服用", "饭后服用"} ;
	/**
	 * Indexed by reminder period minus one, so period 1 shows the first entry and period 7 the
	 * last; initJsonData uses the same numbering when it sends checked day i as i + 1.
	 */
	String[] weeks = {"周一", "周二", "周三", "周四", "周五", "周六", "周日" };
	LayoutInflater inflater = null;
	public Activity mActivity;
	/**
	 * flag 1 means editing an existing record and 0 means adding a new one; position is handed
	 * back unchanged in the result intent; isCustomDrugFlag 1 sends medicine_name, and 0 sends
	 * dpid.
	 */
	private int uid, flag, position, isCustomDrugFlag;
	private Button btn_delect;
	/**
	 * Staging copy of the repeat days, changed while the day dialog is open and copied into
	 * mDaysOfWeek only on confirm. Every alarm built here points at the mDaysOfWeek instance
	 * itself, and set() changes that instance in place, so a confirmed day change reaches all of
	 * them.
	 */
	private Alarm.DaysOfWeek mNewDaysOfWeek = new Alarm.DaysOfWeek(0);
	private Alarm.DaysOfWeek mDaysOfWeek = new Alarm.DaysOfWeek(0);
	private TitleView mTitle;
	private TextView mDrugname_tv, takingnums_tv,  takingtimes_tv, taking_habit_tv,
		kjyl_tv, remind_period_tv;//kjyl_tv开具药量
		private Button jalvador_address_Button_leftBar,jalvador_address_Button_rightBar;//滑轮取消，滑轮确定
		private WheelView2 wheelView1,wheelView2;//滑轮
		private LinearLayout layoutWheelView,ll_remind_time;//滑轮布局、添加提醒时间
		private MyListView lv_remind_time;//提醒时间列表
		private AlertDialog.Builder alert;
		/**
		 * Height and width passed to the title's right button. Both stay 0 when the screen width
		 * matches no branch in service, for example exactly 800 or 600.
		 */
		private int mW;
		private int mH;
		private String mmListjson, drugName, drug_id;
		/**
		 * null means the user has not chosen the value yet, which isRight checks. The numeric ones
		 * hold wheel text such as "3" and are parsed with Integer.valueOf when the JSON is built.
		 */
		String medicineName, singleDoseNum, dose_unit, package_unit, dailyTimes, takingHabits, packageNum;
		public static final int REQUSET = 1;
		/**
		 * -1 means no stored alarm yet; saving an alarm with id -1 adds a new one and copies the
		 * id it receives back into mId.
		 */
		private int mId;
		private MmList mList;
	    /**
	     * 2 = dose and unit, 3 = times per day, 4 = taking habit, 5 = package count; read by the
	     * wheel confirm button to decide which field gets the selection.
	     */
	    int wheelViewFlag;
		String [] drug_unit = {"枚","u"};
		private RemindTimeAdapter remindTimeAdapter;
		/**
		 * Backs the reminder list adapter, and each entry becomes one reminder_time in the upload
		 * and one device alarm after a successful save. The list and the adapter share this
		 * instance, so every change is followed by notifyDataSetChanged.
		 */
		List<Alarm> dataTimes;
		private Alarm mOriginalAlarm;
		private String mFormat;
		/**
		 * Last picked hour and minute. When isModTime is true, onTimeSet edits the entry at
		 * modTimeposition; otherwise it appends a new entry.
		 */
		public int mHour, mMinutes, modTimeposition;
		public boolean isModTime;
		private boolean mTimePickerCancelled;

	  @Override
	    public void onResume()
	    {
	        super.onResume();
	    }  

	    @Override
	    public void onPause()
	    {
	        super.onPause();
	    }  

	    @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_add_drug);
			XXApp.getInstance().addActivity(this);
			// initViews must run first, because service uses the views it binds and the mId it
			// sets.
			initViews();
			service();
		}

		@SuppressWarnings("deprecation")
		private void initViews() {
			mActivity = this;
			inflater = LayoutInflater.from(mActivity);
			mTitle = (TitleView) findViewById(R.id.title);
			lv_remind_time = (MyListView) findViewById(R.id.lv_remind_time);
			layoutWheelView =(LinearLayout)findViewById(R.id.t_jalvador_addaddress_Layout_wheelView);//滑轮的显示隐藏布局
			jalvador_address_Button_leftBar = (Button)findViewById(R.id.jalvador_address_Button_leftBar);//滑轮取消
			jalvador_address_Button_rightBar= (Button)findViewById(R.id.jalvador_address_Button_rightBar);//滑轮确定
			btn_delect = (Button) findViewById(R.id.btn_delect);
			ll_remind_time = (LinearLayout) findViewById(R.id.ll_remind_time);
			//滑轮
			wheelView1 = (WheelView2)this.findViewById(R.id.set_adddrug);
			wheelView2 = (WheelView2)this.findViewById(R.id.set_adddrug2);
			mDrugname_tv = (TextView) findViewById(R.id.tv_drug_name);//药名
			takingnums_tv = (TextView) findViewById(R.id.tv_takingnums);//服用数量
			takingtimes_tv = (TextView) findViewById(R.id.tv_takingtimes);//服用次数
			taking_habit_tv = (TextView) findViewById(R.id.tv_taking_habit);//服药习惯
			kjyl_tv = (TextView) findViewById(R.id.tv_kjyl);//开具药量
			remind_period_tv = (TextView) findViewById(R.id.tv_remind_period);//提醒周期
			 // Alarms.get24HourMode decides whether times are formatted with a 24-hour or a
			 // 12-hour pattern.
			 mFormat = Alarms.get24HourMode(mActivity) ? "kk:mm" : M12;
			Util.print("AddDrugActivity--mFormat---"+mFormat);
			alert = new AlertDialog.Builder(mActivity);
			// Item height and text size are static on WheelView2, so these values apply to every
			// wheel created after this point. Screens narrower than 800 pixels get the smaller
			// set.
			if(T.getDeviceWidth(mActivity)<800){
				WheelView2.ADDITIONAL_ITEM_HEIGHT=50;
				WheelView2.TEXT_SIZE=25;
				WheelView2.ADDITIONAL_ITEM_HEIGHT=50;
				WheelView2.TEXT_SIZE=25;
			}else{
				WheelView2.ADDITIONAL_ITEM_HEIGHT=95;
				WheelView2.TEXT_SIZE=45;
				WheelView2.ADDITIONAL_ITEM_HEIGHT=95;
				WheelView2.TEXT_SIZE=45;
			}
			
			
			// A missing alarm_id extra gives -1, which means a fresh Alarm; any other id is loaded
			// from the alarm content provider, and if it is not found the activity is finished.
			mId = getIntent().getIntExtra("alarm_id", -1);
			Log.v("AlarmDebug", "In SetAlarm, alarm id = " + mId);
			Alarm alarm;
			if (mId == -1) {
				alarm = new Alarm();
			} else {
				alarm = Alarms.getAlarm(getContentResolver(), mId);
				// Bad alarm, bail to avoid a NPE.
				if (alarm == null) {
					finish();
					return;
				}
			}
			mOriginalAlarm = alarm;
			updatePrefs(mOriginalAlarm);
		}
	    /**
	     * Copies the alarm's id and time into the fields that later alarms and the time picker
	     * start from; updateTime only logs.
	     */
	    private void updatePrefs(Alarm alarm) {
	        mId = alarm.id;
	        mHour = alarm.hour;
	        mMinutes = alarm.minutes;
	        updateTime();
	    }

	    private void service() {
	    	dataTimes = new ArrayList<Alarm>();
	    	uid = PreferenceUtils.getPrefInt(mActivity, "uid", 0);
	    	flag = getIntent().getIntExtra("flag", 0);
	    	position = getIntent().getIntExtra("position", 0);
	    	mmListjson = getIntent().getStringExtra("mmListjson");
	    	Gson gson = new Gson();
	    	// Gson returns null for a missing JSON string, so mList is only read on edit paths:
	    	// this branch, the delete button (shown only when flag is 1) and the pid sent when
	    	// modifying.
	    	mList = gson.fromJson(mmListjson, MmList.class);
	    	if (flag == 1) {
	    		btn_delect.setVisibility(View.VISIBLE);
	    		medicineName = mList.getMm().getMedicine_name();
	    		singleDoseNum = mList.getMm().getSingle_dose_num();
	    		dailyTimes = mList.getMm().getDaily_times() + "";
	    		takingHabits = mList.getMm().getTaking_habits();
	    		packageNum = mList.getMm().getPackage_num() + "";
	    		dose_unit = mList.getMm().getDose_unit();
	    		package_unit = mList.getMm().getPackage_unit();
	    		if(mList.getMm().isIs_custom_medicine()){
	    			isCustomDrugFlag = 1;
	    		}else{
	    			isCustomDrugFlag = 0;
	    		}
	    		drug_id = mList.getMm().getDpid() + "";
	    	    mDrugname_tv.setText(medicineName);
	    	    takingnums_tv.setText(singleDoseNum + dose_unit);
	    	    takingtimes_tv.setText(dailyTimes + "次");
	    	    taking_habit_tv.setText(takingHabits);
	    	    kjyl_tv.setText(packageNum + "盒");
	    	    StringBuilder sb_reminder_period = new StringBuilder();
	    	    // Each period above 0 adds its day name and marks day index period - 1. For
	    	    // example, periods 1 and 3 give "周一,周三" and set indexes 0 and 2. The comma depends
	    	    // only on the position in the list, so it is also written after entries that were
	    	    // skipped for being 0.
	    	    if (mList.getMm().getReminderPeriod().size() > 0){
					for (int i = 0; i < mList.getMm().getReminderPeriod().size(); i++) {
						if (mList.getMm().getReminderPeriod().get(i).getReminder_period() > 0){
							sb_reminder_period.append(weeks[mList.getMm().getReminderPeriod().get(i).getReminder_period() - 1]);
		    	    		mNewDaysOfWeek.set((mList.getMm().getReminderPeriod().get(i).getReminder_period() - 1), true);
	    	    		}
						if (i != (mList.getMm().getReminderPeriod().size()-1)) {
							sb_reminder_period.append(",");
						}
					}
	    	    }else {
	    	    	// No stored periods leave every day unchecked and show the no-repeat text
	    	    	// instead.
	    	    	sb_reminder_period.append("无重复");
	    	    }
	    	    // Commits the parsed days so the dialog opens with them checked and the alarms
	    	    // built below share them.
	    	    mDaysOfWeek.set(mNewDaysOfWeek);
	    	    remind_period_tv.setText(sb_reminder_period.toString());
				 mFormat = Alarms.get24HourMode(mActivity) ? "kk:mm" : M12;
				 dataTimes.clear();
				// Each stored reminder time becomes an Alarm carrying the current mId, switched on
				// as the save sends the schedule, and the shared days.
				for (int i = 0; i < mList.getMm().getReminderTime().size(); i++) {
					Alarm  alarm = new Alarm();
					alarm.id = mId;
					Util.print("修改时间赋值--str-O--"+mList.getMm().getReminderTime().get(i).getReminder_time());
					Util.print("修改时间赋值--str-H--"+TimeUtil.getDateTimeM2H(mList.getMm().getReminderTime().get(i).getReminder_time()));
					Util.print("修改时间赋值--int-H--"+Integer.valueOf(TimeUtil.getDateTimeM2H(mList.getMm().getReminderTime().get(i).getReminder_time())));//getDateTimeM2H 
					// The hour and minute come from the stored reminder_time through the TimeUtil
					// helpers; Integer.valueOf throws if a helper returns text that is not a
					// number.
					alarm.hour = Integer.valueOf(TimeUtil.getDateTimeM2H(mList.getMm().getReminderTime().get(i).getReminder_time()));
					alarm.minutes = Integer.valueOf(TimeUtil.getDateTimeM2M(mList.getMm().getReminderTime().get(i).getReminder_time()));
					alarm.enabled = true;
					alarm.daysOfWeek = mDaysOfWeek;
					alarm.vibrate = false;// 震动
					alarm.label = "服用" + mList.getMm().getMedicine_name()
							+ mList.getMm().getDrug_spec();
					alarm.alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					dataTimes.add(alarm);
				}
	    	} else {
	    		// A new record has no pid yet, so deleting is not offered.
	    		btn_delect.setVisibility(View.GONE);
	    	}
			mTitle.setTitle("新增用药");
			mTitle.setLeftButton("",this);
			// The drug can only be picked when adding; when editing, the name is fixed and drawn
			// in gray without a click listener.
			if (flag == 0) {
				mDrugname_tv.setOnClickListener(this);
				mDrugname_tv.setTextColor(getResources().getColor(R.color.bl_fl));
			}else {
				mDrugname_tv.setTextColor(getResources().getColor(R.color.gray));
			}
			takingnums_tv.setOnClickListener(this);
			takingtimes_tv.setOnClickListener(this);
			taking_habit_tv.setOnClickListener(this);
			btn_delect.setOnClickListener(this);
			kjyl_tv.setOnClickListener(this);
			remind_period_tv.setOnClickListener(this);
			jalvador_address_Button_leftBar.setOnClickListener(this);
			jalvador_address_Button_rightBar.setOnClickListener(this);
			
			Button rigthBtn = mTitle.getRightButton();
			rigthBtn.getLayoutParams();
			
			// Exact matches on 720, 540 and 480 pixel widths, plus anything wider than 800, choose
			// the button height; other widths leave the fields at 0.
			if (T.getDeviceWidth(mActivity) == 720) {
				mH = 70;
				mW = -2;
			} else if (T.getDeviceWidth(mActivity) == 480) {
				mH = 50;
				mW = -2;
			} else if (T.getDeviceWidth(mActivity) == 540) {
				mH = 50;
				mW = -2;
			} else if (T.getDeviceWidth(mActivity) > 800) {
				mH = 100;
				mW = -2;
			}

			mTitle.setRightButtonBg(mActivity, 0, mH, mW);
			mTitle.setRightButton("保存", this);
			
			// The adapter receives the same list object that onTimeSet and the times wheel later
			// change.
			remindTimeAdapter = new RemindTimeAdapter(dataTimes,mActivity);
			lv_remind_time.setAdapter(remindTimeAdapter);
	    }

	    @SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			Intent intent ;
			switch (v.getId()) {
			// The picked drug comes back through onActivityResult under request code REQUSET.
			case R.id.tv_drug_name:
				intent = new Intent(this, AddDrugNameActivity.class);
				startActivityForResult(intent, REQUSET);
				break;
			// Two wheels: quantity 1 to 100 and unit. Index 2 selects the third item, so the
			// quantity wheel opens at 3.
			case R.id.tv_takingnums://服用数量
		    	 wheelViewFlag = 2;
				 wheelView1.setVisibility(View.VISIBLE);
				 wheelView2.setVisibility(View.VISIBLE);
				 wheelView1.setLabel("");
				 wheelView2.setLabel("");
				 wheelView1.setAdapter(new NumericWheelAdapter(1, 100));
				 wheelView1.setCyclic(true);
				 wheelView2.setAdapter(new ArrayWheelAdapter<String>(drug_unit));
				 wheelView1.setCyclic(true);
				 wheelView1.setCurrentItem(2, true);// Set the current item from
				 wheelView1.setVisibleItems(3); // 设置显示行数
				 wheelView2.setCurrentItem(2, true);
				 wheelView2.setVisibleItems(3); // 设置显示行数
				 showWheelView(layoutWheelView);
				break;
			// Times-per-day wheel from 1 to 10, opening at index 2, which is 3. Confirming it
			// rebuilds the reminder list.
			case R.id.tv_takingtimes:
		    	 wheelViewFlag = 3;
				 wheelView1.setVisibility(View.VISIBLE);
				 wheelView2.setVisibility(View.GONE);
				 wheelView1.setLabel("");
				 wheelView1.setAdapter(new NumericWheelAdapter(1, 10));
				 wheelView1.setCyclic(true);
				 wheelView1.setCurrentItem(2 , true);// Set the current item from
				 wheelView1.setVisibleItems(3); // 设置显示行数
				 
				 showWheelView(layoutWheelView);
				 break;
			// Habit wheel does not wrap and opens on the first choice.
			case R.id.tv_taking_habit:
				wheelViewFlag = 4;
				 wheelView1.setLabel("");
				 wheelView1.setVisibility(View.VISIBLE);
				 wheelView2.setVisibility(View.GONE);
				 wheelView1.setCyclic(false);
				 wheelView1.setAdapter(new ArrayWheelAdapter<String>(taking_habits));
				 wheelView1.setVisibleItems(3); // 设置显示行数
				 wheelView1.setCurrentItem(0 , true);// Set the current item from
				showWheelView(layoutWheelView);
				break;
			// Package count wheel from 1 to 20, opening at 3.
			case R.id.tv_kjyl:
				wheelViewFlag = 5;
				 wheelView1.setLabel("");
				 wheelView1.setVisibility(View.VISIBLE);
				 wheelView2.setVisibility(View.GONE);
				 wheelView1.setCyclic(true);
				 wheelView1.setAdapter(new NumericWheelAdapter(1, 20));
				 wheelView1.setVisibleItems(3); // 设置显示行数
				 wheelView1.setCurrentItem(2, true);
				 showWheelView(layoutWheelView);
				break;
			case R.id.tv_remind_period:
				// Weekday names come from the device locale and are picked through the Calendar
				// constants, so the list runs Monday to Sunday. That matches index 0 = Monday used
				// by the weeks array and by getBooleanArray.
				String[] weekdays = new DateFormatSymbols().getWeekdays();
				String[] values= { weekdays[Calendar.MONDAY],
						weekdays[Calendar.TUESDAY],
						weekdays[Calendar.WEDNESDAY],
						weekdays[Calendar.THURSDAY],
						weekdays[Calendar.FRIDAY],
						weekdays[Calendar.SATURDAY],
						weekdays[Calendar.SUNDAY] };
				// Resets the staging copy from the committed days, so ticks made before a cancel
				// are thrown away when the dialog opens again.
				mNewDaysOfWeek.set(mDaysOfWeek);
				// The same builder is reused on every tap; setting the items and buttons again
				// replaces what the previous tap set.
				alert.setMultiChoiceItems(values, mDaysOfWeek.getBooleanArray(),
						new OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which,
									boolean isChecked) {
								mNewDaysOfWeek.set(which, isChecked);
								Util.print("which---"+which+"--isChecked--"+isChecked);
							}
						});
				alert.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mDaysOfWeek.set(mNewDaysOfWeek);
								// Confirm commits the staged days and shows their summary text.
								remind_period_tv.setText(mDaysOfWeek.toString(mActivity, true));
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) { 
								dialog.dismiss();
							}
						});
				alert.create().show();
				break;
			case R.id.btn_delect://删除
				// Only reachable in edit mode, where mList holds the loaded record and its pid.
				delect(mList.getMm().getPid());
				break;
			case R.id.jalvador_address_Button_leftBar:
				hideWheelView(layoutWheelView);
				break;
			case R.id.jalvador_address_Button_rightBar:
				// Each block copies the text of the selected wheel item into the matching field
				// and label; the panel is hidden afterwards whatever the flag is.
				if(wheelViewFlag==2){ 
					 singleDoseNum = wheelView1.getTextItem( wheelView1 .getCurrentItem()); 
					 dose_unit = wheelView2.getTextItem(wheelView2.getCurrentItem());
				    takingnums_tv.setText(singleDoseNum + dose_unit );
				}
				if(wheelViewFlag==3){
					 dailyTimes = wheelView1.getTextItem( wheelView1 .getCurrentItem());
					 takingtimes_tv.setText(dailyTimes + "次");
					 // Choosing a count replaces all reminder times with default ones. The count
					 // is the selected index + 1, because the wheel starts at 1: choosing 3 (index
					 // 2) gives 11:30, 17:30 and 7:30, a fourth gets 23:30, and a fifth or later
					 // gets 12:00. Their placeholder label is replaced with the drug name when
					 // they are saved.
					 dataTimes.clear();
					 for (int i = 0; i < wheelView1.getCurrentItem()+1; i++) {
						 Alarm alarm = new Alarm();
						 alarm.id = mId;
						 alarm.enabled = true;
						 if (i == 0) {
							 alarm.hour = 11;
							 alarm.minutes = 30;
						} else if (i == 1) {
							 alarm.hour = 17;
							 alarm.minutes = 30;
						} else if (i == 2) {
							 alarm.hour = 7;
							 alarm.minutes = 30;
						} else if (i == 3) {
							 alarm.hour = 23;
							 alarm.minutes = 30;
						} else {
							 alarm.hour = 12;
							 alarm.minutes = 00;
						}
						alarm.daysOfWeek = mDaysOfWeek;
						alarm.vibrate = false;// 震动
						alarm.label = "标签";
						alarm.alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						dataTimes.add(alarm);
					}
					remindTimeAdapter.notifyDataSetChanged();
					 
				}
				if(wheelViewFlag==4){
					 takingHabits = wheelView1.getTextItem( wheelView1.getCurrentItem()); 
					taking_habit_tv.setText(takingHabits);
				}
 				if(wheelViewFlag==5){
 					 packageNum = wheelView1.getTextItem( wheelView1.getCurrentItem()); 
					kjyl_tv.setText(packageNum + "盒");
				} 
				 hideWheelView(layoutWheelView);
				break;
			case R.id.left_btn:
				KeyboardUtil.hideSoftInput(this);//隐藏键盘 
				super.onBackPressed();
				break;
			case R.id.right_btn:
				// isRight shows a toast for the first missing field and blocks the upload. The
				// progress dialog opened here is closed by either sendData callback.
				if (isRight()) {
					if (flag == 1) {//修改
						BaseActivity.showDialog2(mActivity, "修改中...");
						sendData(initJsonData(true, isCustomDrugFlag));
					}else{
						BaseActivity.showDialog2(mActivity, "上传中...");
						sendData(initJsonData(false, isCustomDrugFlag));
					}
				}
				break;
			default:
				break;
			}
		}
		
		/**
		 * Hides the wheel panel with the push-down animation; showWheelView shows it with the
		 * push-up one.
		 */
		private void hideWheelView(View mView) {
		    mView.setVisibility(View.GONE);
		    mView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.jalvador_wheelview_push_down));
		}
		private void showWheelView(View mView) {
		    mView.setVisibility(View.VISIBLE);
		    mView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.jalvador_wheelview_push_up));
		}
		/**
		 * Opens at the last picked time, uses the system 24-hour setting, and reports back to this
		 * activity's onTimeSet.
		 */
		public void showTimePicker() {
	        new MyTimePickerDialog(
	                this, this, mHour, mMinutes,
	                DateFormat.is24HourFormat(this)).show();
	    }
		@Override
	    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			Util.print("onTimeSet----hourOfDay--"+hourOfDay+"--minute--"+minute);
	        mTimePickerCancelled = false;
		    mHour = hourOfDay;
		    mMinutes = minute;
	        updateTime();
			if (isModTime) {
				Alarm alarm = dataTimes.get(modTimeposition);
				alarm.hour = mHour;
				alarm.minutes = mMinutes;
				alarm.vibrate = false;
			}else {
				Alarm  alarm = new Alarm();
				Util.print("新增onTimeSet-->"+mId);
				alarm.id = mId;
				alarm.enabled = true;
				alarm.hour = mHour;
				alarm.minutes = mMinutes;
				alarm.daysOfWeek = mDaysOfWeek;
				alarm.vibrate = false;// 震动
				alarm.alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				dataTimes.add(alarm);
			}
			remindTimeAdapter.notifyDataSetChanged();
			refreshTv();
	    }
		
		// Logs the current alarm id.
	    private void updateTime() {
	    	Log.v("AlarmDebug", "updateTime " + mId);
	    }

	    // Shows a toast with the time left until the alarm.
	    static void popAlarmSetToast(Context context, int hour, int minute,
	            Alarm.DaysOfWeek daysOfWeek) {
	        // Alarms.calculateAlarm gives the next time these hour, minute and days would fire,
	        // which becomes the toast's target time.
	        popAlarmSetToast(context,
	                Alarms.calculateAlarm(hour, minute, daysOfWeek)
	                .getTimeInMillis());
	    }

	    // Display toast.
	    static void popAlarmSetToast(Context context, long timeInMillis) {
	        String toastText = formatToast(context, timeInMillis);
	        Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_LONG);
	        ToastMaster.setToast(toast);
	        toast.show();
	    }

	    /**
	     * format "Alarm set for 2 days 7 hours and 53 minutes from
	     * now"
	     */
	    static String formatToast(Context context, long timeInMillis) {
	        // Splits the time left into days, hours and minutes. For example, 2 days 7 h 53 min
	        // ahead gives hours 55, minutes 53, days 2 and then hours 7.
	        long delta = timeInMillis - System.currentTimeMillis();
	        long hours = delta / (1000 * 60 * 60);
	        long minutes = delta / (1000 * 60) % 60;
	        long days = hours / 24;
	        hours = hours % 24;

	        String daySeq = (days == 0) ? "" :
	                (days == 1) ? context.getString(R.string.day) :
	                        context.getString(R.string.days, Long.toString(days));

	        String minSeq = (minutes == 0) ? "" :
	                (minutes == 1) ? context.getString(R.string.minute) :
	                        context.getString(R.string.minutes, Long.toString(minutes));

	        String hourSeq = (hours == 0) ? "" :
	                (hours == 1) ? context.getString(R.string.hour) :
	                        context.getString(R.string.hours, Long.toString(hours));

	        boolean dispDays = days > 0;
	        boolean dispHour = hours > 0;
	        boolean dispMinute = minutes > 0;

	        // Each non-zero part sets one bit: days 1, hours 2, minutes 4. The example above gives
	        // index 7, which selects the alarm_set entry that takes all three parts. A time in the
	        // past makes every part 0 or negative, which gives index 0.
	        int index = (dispDays ? 1 : 0) |
	                (dispHour ? 2 : 0) |
	                (dispMinute ? 4 : 0);

	        String[] formats = context.getResources().getStringArray(R.array.alarm_set);
	        return String.format(formats[index], daySeq, hourSeq, minSeq);
	    }

	    //保存本地闹铃
	    private long saveAlarm() {
	    	Alarm  alarm = new Alarm();
	    	alarm.id = mId;
	    	alarm.enabled = true;
			alarm.hour =  mHour;
			alarm.minutes =  mMinutes;
			alarm.daysOfWeek = mDaysOfWeek;
	    	alarm.vibrate = false;//震动
	    	alarm.label = "标签";
			alarm.alert = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);// 铃声
	    	
	        long time;
	        if (alarm.id == -1) {
	            time = Alarms.addAlarm(this, alarm);
	            mId = alarm.id;
	        } else {
	            time = Alarms.setAlarm(this, alarm);
	        }
	    	return time;

	    }

	    //保存本地闹铃
	    private long saveAlarm(Alarm  alarm , int pid) {
	        long time;
	        alarm.pid = pid;
	        alarm.label = "服用" + medicineName;
	        if (alarm.id == -1) {
	            time = Alarms.addAlarm(this, alarm);
	            mId = alarm.id;
	        } else {
	            time = Alarms.setAlarm(this, alarm);
	        }
	    	return time;

	    }
      //从用药名字界面返回的choose
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only a successful drug pick is handled: its name, id and custom flag replace the
			// current ones, and the name becomes the medicine name shown and sent.
			if (requestCode == REQUSET && resultCode == Activity.RESULT_OK) {
				KeyboardUtil.hideSoftInput(this);//隐藏键盘 
				drugName = data.getStringExtra("drugName");
				drug_id = data.getStringExtra("drug_id");
				isCustomDrugFlag = data.getIntExtra("isCustomDrug", 0);
				medicineName = drugName;
				mDrugname_tv.setText(medicineName);
			} 
			super.onActivityResult(requestCode, resultCode, data);
		}

		@Override
		protected void onRestart() {
			Util.print("AddDrugActivity---onRestart----");
			super.onRestart();
		}

		/**
		 * Checks the fields in a fixed order and shows a toast only for the first problem. A
		 * times-per-day value of "0" and an empty reminder list are rejected as well as null
		 * fields.
		 */
		public boolean isRight() {
			boolean b = true;
			if (medicineName == null) {
				Util.sendToast(mActivity, "请选择药物");
				b = false;
			}else if (singleDoseNum == null) {
				Util.sendToast(mActivity, "请选择服用数量");
				b = false;
			}else if (dailyTimes == null) {
				Util.sendToast(mActivity, "请选择服用次数");
				b = false;
			}else if (dailyTimes!= null && dailyTimes.equals("0")) {
				Util.sendToast(mActivity, "请选择服用次数");
				b = false;
			}else if (takingHabits == null) {
				Util.sendToast(mActivity, "请选择服药习惯");
				b = false;
			}else if (packageNum == null) {
				Util.sendToast(mActivity, "请选择开具药量");
				b = false;
			}else if (dataTimes.size() == 0) {
				Util.sendToast(mActivity, "请选择提醒时间");
				b = false;
			} 
			return b;
		}
		/**
		 * @param isMod true是修改，false是新增
		 * @param isCustomDrugFlag 是否是自定义药品
		 */
		public JSONObject initJsonData(boolean isMod, int isCustomDrugFlag) {
			List<Integer> listnum = new ArrayList<Integer>();
			List<String> listtime = new ArrayList<String>();
			JSONObject jsonObjectAll = new JSONObject();
			JSONArray periodArray      = new JSONArray();//设置数据数组
			JSONArray timeArray      = new JSONArray();//设置数据数组
			for (int i = 0; i < mDaysOfWeek.getBooleanArray().length; i++) {
				JSONObject jsonObject = new JSONObject();
				try {
					if (mDaysOfWeek.getBooleanArray()[i]) {
						jsonObject.put("reminder_period", i + 1);
						periodArray.put(jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			for (int i = 0; i < dataTimes.size(); i++) {
				JSONObject jsonObject2 = new JSONObject();
				try {
					Calendar c = Calendar.getInstance();
					c.set(Calendar.HOUR_OF_DAY, dataTimes.get(i).hour);
					c.set(Calendar.MINUTE, dataTimes.get(i).minutes);
			        // Sent as "kk:mm" (17:30 as "17:30") whatever the display mode.
			        CharSequence newTime = DateFormat.format("kk:mm", c);
			        Util.print("上传--new time--"+newTime);
			        if (newTime == null||newTime.equals("")) {
						continue;
					}else {
						jsonObject2.put("reminder_time", newTime);
						timeArray.put(jsonObject2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			JSONObject jsonObjectmmn = new JSONObject();
			try {
				// pid is sent only when modifying, so the server can tell an update from a new
				// record.
				if (isMod) {
					jsonObjectmmn.put("pid", mList.getMm().getPid());
				}
				if (isCustomDrugFlag == 1) {
					jsonObjectmmn.put("is_custom_medicine", 1);
					jsonObjectmmn.put("medicine_name", medicineName);
				}else {
					jsonObjectmmn.put("is_custom_medicine", 0);
					jsonObjectmmn.put("dpid", Integer.valueOf(drug_id));
				}
				jsonObjectmmn.put("uid", uid);
				jsonObjectmmn.put("single_dose_num", Integer.valueOf(singleDoseNum));
				jsonObjectmmn.put("daily_times", Integer.valueOf(dailyTimes));
				jsonObjectmmn.put("enabled", true);
				jsonObjectmmn.put("taking_habits", takingHabits);
				jsonObjectmmn.put("package_num", Integer.valueOf(packageNum));
				jsonObjectAll.put("mmn", jsonObjectmmn);
				jsonObjectAll.put("reminder_period", periodArray);
				// reminder_time is left out when no time formatted; isRight already rejects an
				// empty list before this point.
				if(timeArray.length()>0)
				jsonObjectAll.put("reminder_time", timeArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Util.print("上传的json数据包-->"+jsonObjectAll.toString());
			Util.print("上传的接口-->https://api.medplan.example:8293/api/medication/schedule/" + uid + "/");
			return jsonObjectAll;
		}
	
	
	public void sendData( JSONObject jsonObjectAll) {
		
		// Posts the body to the user's schedule endpoint. A failure shows a toast and closes the
		// progress dialog, leaving the screen open.
		NetUtil.post(this, "https://api.medplan.example:8293/api/medication/schedule/" + uid + "/", jsonObjectAll, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				T.show(mActivity, "上传失败", 1000);
				BaseActivity.dissMissDialog2(mActivity);
				Util.print("上传用药失败---->"+arg1.toString()+"----"+arg0.getExceptionCode());
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				BaseActivity.dissMissDialog2(mActivity);
				Util.print("上传用药成功---->"+arg0.result);
				Gson gson = new Gson();
				ModDrugmanageResult modDrugmanageResult = gson.fromJson(arg0.result.toString(), ModDrugmanageResult.class);
				// Removes the device alarms stored for this pid before saving the current list, so
				// times the user removed or changed do not keep ringing. Each alarm in dataTimes
				// is then saved with the pid the server returned.
				Alarms.deleteAlarmByPid(mActivity, modDrugmanageResult.getPid());
				for (int i = 0; i < dataTimes.size(); i++) {
					saveAlarm(dataTimes.get(i), modDrugmanageResult.getPid());
				}
				Intent intent = new Intent();
				intent.putExtra("position", position);
				// -1 is Activity.RESULT_OK; the caller gets back the position it passed in.
				mActivity.setResult(-1, intent);
				KeyboardUtil.hideSoftInput(AddDrugActivity.this);//隐藏键盘 
				AddDrugActivity.super.onBackPressed();
			}
		});
	}

	/**
	 * Asks for confirmation and then sends a delete request for this user and pid. On success it
	 * removes the pid's device alarms and returns RESULT_OK with position and delectFlag 1; on
	 * failure it only logs and closes the dialog.
	 */
	public void delect(final int pid) { //删除用药提醒
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("提示").setMessage("确定删除？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BaseActivity.showDialog2(mActivity, "删除中...");
						Log.i("-----------------", "https://api.medplan.example:8293/api/medication/schedule/" + uid + "/"+pid + "/");
						NetUtil.del(AddDrugActivity.this, "https://api.medplan.example:8293/api/medication/schedule/" + uid + "/"+pid + "/", new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException arg0, String arg1) {
								Util.print("删除失败----------------------->"+arg1+"------>"+arg0.getExceptionCode());
								BaseActivity.dissMissDialog2(mActivity);
							}
							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								Util.print("删除成功------------->"+arg0.result);
								BaseActivity.dissMissDialog2(mActivity);
								Alarms.deleteAlarmByPid(mActivity, pid);
								Intent intent = new Intent();
								intent.putExtra("position", position);
								intent.putExtra("delectFlag", 1);
								mActivity.setResult(-1, intent);
								KeyboardUtil.hideSoftInput(AddDrugActivity.this);//隐藏键盘 
								AddDrugActivity.super.onBackPressed();
							}
						});
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alert.create().show();
	}
	
	/**
	 * The time picker dialog used by showTimePicker. onStop is overridden with an empty body, so
	 * TimePickerDialog's own onStop code does not run when the dialog stops.
	 */
	class MyTimePickerDialog extends TimePickerDialog {
        public MyTimePickerDialog(Context context,
                int theme, OnTimeSetListener callBack, int hourOfDay, int minute,
                boolean is24HourView) {
            super(context, theme, callBack, hourOfDay, minute, is24HourView);
        }

		public MyTimePickerDialog(Context context,
                OnTimeSetListener callBack, int hourOfDay, int minute,
                boolean is24HourView) {
            super(context,  callBack, hourOfDay, minute, is24HourView);
        }

		@Override
        protected void onStop() {
        }
    }



    //刷新次数
    public void refreshTv(){
    	 // The times-per-day value follows the number of reminder times, so adding a time through
    	 // the picker raises it: three entries show "3次".
    	 dailyTimes = dataTimes.size()+ "";
    	 takingtimes_tv.setText(dailyTimes + "次");
    	
    }
    
    
    //单击监听器
  	class MyClickListener implements OnClickListener {
  		int pos;

  		public MyClickListener(int pos) {
  			this.pos = pos;
  		}

  		@Override
  		public void onClick(View v) {
  			showTimePicker();
  		}
  		
  	}
}
