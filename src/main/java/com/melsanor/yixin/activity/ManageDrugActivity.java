/*
 * Shows the user's medication schedules as pages in a ViewPager and creates local alarms for them.
 * onCreate binds the views, then service sets up the title buttons and calls getData. getData
 * fetches the schedule list for the stored uid, parses it into MmList objects and switches between
 * the pager and an empty view. It then hands a copy of the list to a background ReleaseThread,
 * which runs dealAlarmData to add alarms for any schedule that has none. Returning from the add
 * screen with request code 2 and an OK result reloads the list.
 */
package com.melsanor.yixin.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.TimeUtil;
import cn.jalvador.util.Util;

import com.cn.daming.deskclock.Alarm;
import com.cn.daming.deskclock.Alarms;
import com.brivolia.tampletfragment.view.TitleView;
import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selrelio.adapter.ContentPagerAdapter;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.ui.view.CirclePageIndicator;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.melsanor.yixin.model.MmList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ManageDrugActivity extends SwipeBackActivity implements View.OnClickListener,TitleView.OnLeftButtonClickListener,TitleView.OnRightButtonClickListener,ViewPager.OnPageChangeListener {
	/**
	 * Last page reported to onPageSelected; getData reapplies it after rebuilding the adapter, so
	 * a reload keeps the user on the same schedule page.
	 */
	private int mCurrentPage;
	private TitleView mTitle;
	private CirclePageIndicator indicator;
	public Activity mActivity;
	private ViewPager vp_content;
	private ContentPagerAdapter contentPagerAdapter;
	private Button btn_add_drug;
	/**
	 * Read from preferences in service, defaulting to 0 when absent, and appended to the schedule
	 * URL.
	 */
	private int uid;
	private List<MmList> data ;
	private LinearLayout ll_empty_view;
	/**
	 * -1 tells saveAlarm to insert a new alarm; after an insert it holds the id that
	 * Alarms.addAlarm assigned.
	 */
	private int mId = -1;
	/**
	 * Height and width handed to the title's right button; chosen from the device width in
	 * initViews.
	 */
	private int mH;
	private int mW;
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_managedurg);
		XXApp.getInstance().addActivity(this);
		this.initViews();
		this.service();
	}
	/**
	 * Day masks for one schedule at a time: dealAlarmData rebuilds mNewDaysOfWeek per schedule,
	 * copies it into mDaysOfWeek, and assigns mDaysOfWeek to every alarm it creates for that
	 * schedule.
	 */
	private Alarm.DaysOfWeek mDaysOfWeek = new Alarm.DaysOfWeek(0);
	private Alarm.DaysOfWeek mNewDaysOfWeek = new Alarm.DaysOfWeek(0);
	
	
	private void initViews() {
		mActivity = this;
		mTitle = (TitleView) findViewById(R.id.title);
		vp_content = (ViewPager) findViewById(R.id.vp_content);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		ll_empty_view= (LinearLayout) findViewById(R.id.ll_empty_view);
		btn_add_drug = (Button) ll_empty_view.findViewById(R.id.btn_add_drug);
		btn_add_drug.setOnClickListener(this);
		Button rigthBtn = mTitle.getRightButton();
		rigthBtn.getLayoutParams();
		// Exact device widths pick the button height: 720 gives 70, 480 and 540 give 50, and
		// anything above 800 gives 100; a width such as 600 or 800 matches none of these and
		// leaves mH and mW at their default 0.
		if(T.getDeviceWidth(mActivity)==720) {
			mH = 70;
			mW =LayoutParams.WRAP_CONTENT;
		}else if(T.getDeviceWidth(mActivity)==480) {
			mH = 50;
			mW =LayoutParams.WRAP_CONTENT;
		}  else if(T.getDeviceWidth(mActivity)==540) {
			mH = 50;
			mW = LayoutParams.WRAP_CONTENT;
		} else if(T.getDeviceWidth(mActivity)>800) {
			mH = 100;
			mW =LayoutParams.WRAP_CONTENT;
		}
		mTitle.setRightButtonBg(mActivity, 0, mH, mW);
	}
	
	
	
	/**
	 * Must run after initViews, because it uses mTitle and indicator, which initViews looks up.
	 */
	private void service() {
		data = new ArrayList<MmList>();
		uid = PreferenceUtils.getPrefInt(mActivity,"uid",0);
		mTitle.setTitle("用药管理");
		mTitle.setLeftButton("", this);
		mTitle.setRightButton("新增用药", this);
    	// Page changes arrive through the indicator and reach onPageSelected, which records
    	// mCurrentPage.
    	indicator.setOnPageChangeListener(this);
    	getData();
	}

	@Override	
	public void onClick(View v) {
		switch (v.getId()) {
		// These two ids jump the pager to the fixed pages 0 and 1.
		case R.id.tv_drug_instruction:
			vp_content.setCurrentItem(0);
			break;
		case R.id.tv_drug_guide:
			vp_content.setCurrentItem(1);
			break;
		case R.id.btn_add_drug:
			Intent intent2 = new Intent(mActivity, AddDrugActivity.class);
			mActivity.startActivityForResult(intent2, 2);
			break;
		case R.id.left_btn:
			// Hides the soft keyboard before leaving, so it does not stay open over the previous
			// screen.
			KeyboardUtil.hideSoftInput(this);
			super.onBackPressed();
			break;
		// Uses request code 2 so onActivityResult reloads the list, as the empty-view button does.
		case R.id.right_btn:
			Intent intent=new Intent(mActivity,AddDrugActivity.class);
			mActivity.startActivityForResult(intent,2);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
	
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	@Override
	public void onPageSelected(int position) {
		  mCurrentPage = position;
	}
	
	
	/**
	 * Stamps the schedule pid on the alarm, then inserts it when its id is -1 or updates the
	 * existing alarm otherwise, and returns the time value that Alarms gives back.
	 */
	private long saveAlarm(Alarm alarm,int pid) {
		alarm.pid = pid;
		long time;
		if (alarm.id == -1) {
            time = Alarms.addAlarm(mActivity, alarm);
            mId = alarm.id;
        } else {
            time = Alarms.setAlarm(mActivity, alarm);
        }
		return time;
	}
	/**
	 * Synchronized on the activity, so ReleaseThreads started by back-to-back reloads run one
	 * after another and do not interleave their use of the shared mDaysOfWeek, mNewDaysOfWeek and
	 * mId fields.
	 */
	private synchronized void dealAlarmData(List<MmList>  myData) {
		for (int k = 0; k < myData.size(); k++) {
			mNewDaysOfWeek = new Alarm.DaysOfWeek(0);
			List<Alarm>listAlarm=Alarms.
					getAlarmsByPid(mActivity.getContentResolver()
							, myData.get(k).getMm().getPid());
			Util.print("ContentPagerAdapter--listAlarm----size-->"+listAlarm.size()+"--pid--"
					+myData.get(k).getMm().getPid());
			if (myData.get(k).getMm().getReminderPeriod().size() > 0) {
				for (int j = 0; j < myData.get(k).getMm().getReminderPeriod().size(); j++) {
					// A reminder period of n sets mask bit n-1, so period 1 sets bit 0 and period
					// 7 sets bit 6; periods of 0 or below are skipped.
					if (myData.get(k).getMm().getReminderPeriod().get(j).getReminder_period()>0) {
						//周期数
						mNewDaysOfWeek.set(myData.get(k).getMm().getReminderPeriod().get(j).getReminder_period()-1, true);
					}
				}
			}
			mDaysOfWeek.set(mNewDaysOfWeek);
			// New alarms are created only when no alarm is stored for this pid; a schedule that
			// already has alarms keeps them unchanged.
			if (listAlarm.size()==0) {
				for (int i = 0; i < myData.get(k).getMm().getReminderTime().size(); i++) {
					Alarm alarm = new Alarm();
					// Resetting to -1 for each reminder time makes saveAlarm insert a new alarm
					// rather than update the one saved on the previous pass.
					mId = -1;
					alarm.id = mId;
					Util.print("ContentPagerAdapter-修改时间赋值--str-O--"+myData.get(k).getMm().getReminderTime().get(i).getReminder_time());
					Util.print("ContentPagerAdapter-修改时间赋值--str-H--"+TimeUtil.getDateTimeM2H(myData.get(k).getMm().getReminderTime().get(i).getReminder_time()));
					Util.print("ContentPagerAdapter-修改时间赋值--int-H--"+Integer.valueOf(TimeUtil.getDateTimeM2H(myData.get(k).getMm().getReminderTime().get(i).getReminder_time())));
					// Hour and minutes come from Integer.valueOf applied to the strings that the
					// TimeUtil helpers extract from the same reminder_time value.
					alarm.hour=Integer.valueOf(TimeUtil.getDateTimeM2H(myData.get(k).getMm().getReminderTime().get(i).getReminder_time()));
					alarm.minutes=Integer.valueOf(TimeUtil.getDateTimeM2M(myData.get(k).getMm().getReminderTime().get(i).getReminder_time()));
					alarm.enabled = myData.get(k).getMm().isEnabled();
					alarm.daysOfWeek =mDaysOfWeek;
					alarm.vibrate = false;
					alarm.label="服用"+myData.get(k).getMm().getMedicine_name()+myData.get(k).getMm().getDrug_spec();
					// Every created alarm uses the system's default notification sound and has
					// vibration off.
					alarm.alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					saveAlarm(alarm,myData.get(k).getMm().getPid());
				}
			} 
			
		}
		
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Util.print("ManageDrugActivity--onActivityResult--");
    	KeyboardUtil.hideSoftInput(this);
    	// A resultCode of -1 is Activity.RESULT_OK, so a cancelled add screen does not trigger a
    	// reload.
    	if(requestCode==2&&resultCode==-1){
    		getData();
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Receives a copy of the activity's data list, so getData may clear and refill the live list
     * on its next success.
     */
    class ReleaseThread extends Thread{
		List<MmList>  myData;
		
		public ReleaseThread(List<MmList> women){
			this.myData=women;
		}
		
		@Override
		public void run() {
			super.run();
			dealAlarmData(myData);
		}
	}

	/**
	 * The loading dialog shown here is dismissed first in both onFailure and onSuccess.
	 */
	public void getData() {
		BaseActivity.showDialog2(mActivity, "加载中...");
		NetUtil.get2(mActivity, "https://api.appserver.example:8293/api/medication/schedule/"+uid+"/", new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				BaseActivity.dissMissDialog2(mActivity);
				Util.print("失败----------------------->"+msg+"------>"+exception.getExceptionCode());
				T.showShort(mActivity, "加载失败");
				vp_content.setVisibility(View.GONE);
				ll_empty_view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				BaseActivity.dissMissDialog2(mActivity);
				Util.print("成功后返回的数据------------->"+responseInfo.result);
				try {
					JSONArray array= new JSONArray(responseInfo.result.toString());
					// The JSONArray constructor runs before this clear, so a body that is not a
					// JSON array throws first, leaving the previous list in memory while the catch
					// shows the empty view.
					data.clear();
					for (int i = 0; i < array.length(); i++) {
						Gson gson = new Gson();
						MmList mList = gson.fromJson(array.get(i).toString(), MmList.class);
						Util.print("用药管理pid---"+mList.getMm().getPid());
						data.add(mList);
					}
					// The add button stays visible for up to 9 schedules and is hidden once there
					// are 10 or more.
					if (data.size()<=9) {
						mTitle.showRightButton();
					}else {
						mTitle.hiddenRightButton();
					}
					if (data.size()>0) {
						vp_content.setVisibility(View.VISIBLE);
						ll_empty_view.setVisibility(View.GONE);
						// A new adapter is built on every successful load, and the indicator is
						// re-bound to the pager before mCurrentPage is restored.
						contentPagerAdapter = new ContentPagerAdapter(data,mActivity);
				    	vp_content.setAdapter(contentPagerAdapter);
				    	indicator.setViewPager(vp_content);
				    	vp_content.setCurrentItem(mCurrentPage);
				    	new ReleaseThread(new ArrayList<MmList>(data)).start();
					}else {
						vp_content.setVisibility(View.GONE);
						ll_empty_view.setVisibility(View.VISIBLE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					T.showShort(mActivity, "加载失败");
					vp_content.setVisibility(View.GONE);
					ll_empty_view.setVisibility(View.VISIBLE);
				}

			}
		});
	}
    
}
