/*
 * Lets the user record one blood-glucose reading. A meal-timing slot, a value and a date are
 * picked on wheel pickers and shown in text views, then posted as JSON to the user's bg endpoint.
 * The timing slot is first set from the current time of day through calculateCurrentTime and
 * compare_date, and its index into countries2 is what gets sent. wheelViewFlag records which
 * picker is open, so the shared confirm button knows which field to update. A successful upload
 * sets an OK result and closes the screen, and each screen view and record tap is also reported to
 * a visit-page endpoint.
 */
package com.melsanor.yixin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.TimeUtil;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.FloatNumericWheelAdapter;
import kankan.wheel.widget.NumericWheelAdapter;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.WheelView2;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodayRecordActivity extends SwipeBackActivity implements
		View.OnClickListener {

	private Button mSuccessBtn;
	private Button mFailBtn;
	private TitleView mTitle;
	private LinearLayout mRecordLayout;
	private WheelView mWheelYear;
	private WheelView mWheelMonth;
	private WheelView mWheelDay;
	/**
	 * Static so that the static handler and the HTTP callbacks can reach the screen; onCreate
	 * assigns it, so it points at the most recently created instance.
	 */
	static Activity mActivity;
	/**
	 * Each message's "response" string is printed, but only what == 2 reaches the failure branch;
	 * other codes do nothing more.
	 */
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String response = msg.getData().getString("response");
			System.out.println("上传血糖记录返回---" + response);
			switch (msg.what) {
			case 2:
				System.out.println("what2---" + response);
				T.show(mActivity, "记录血糖失败", 1000);
				break;
			default:
				break;
			}
		}
	};
	private Button btn_record_t;
	private TextView tv_shuzi;
	private WheelView2 wheelView2;
	private WheelView2 wheelView1;
	private LinearLayout layoutWheelView;
	private Button jalvador_address_Button_leftBar,jalvador_address_Button_rightBar;
	private TextView tv_recordtime;
	private TextView tv_date;
	private RelativeLayout rl_time;
	/**
	 * Index into countries2 (0 to 7) that is sent as bgtiming; it is set from the clock at start
	 * and from the timing wheel when confirmed.
	 */
	int currentItem ;
	String[] countries2 = { "早起空腹", "早餐后", "午餐前", "午餐后", "晚餐前", "晚餐后", "睡前" ,"随机"};
	/**
	 * 1 is the timing wheel and 2 the value wheel; only the right bar button in onClick reads this
	 * flag.
	 */
	int wheelViewFlag ;//3为日期
	int uid;
	/**
	 * Text of the chosen glucose value; it starts at 6.0 and is parsed with Float.valueOf when
	 * uploading.
	 */
	String text_xuetang="6.0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_todayrecord);
		mRecordLayout = (LinearLayout) findViewById(R.id.record_layout);
		MobclickAgent.updateOnlineConfig(TodayRecordActivity.this);
		 XXApp.getInstance().addActivity(this);//将activity加入队列中
		 
		 mActivity = this;
		 
		 /*获取wheelview 控件*/
		 mWheelDay = (WheelView) findViewById(R.id.day);
		 mWheelMonth = (WheelView ) findViewById(R.id.month);
		 mWheelYear= (WheelView ) findViewById(R.id.year);
		 layoutWheelView = (LinearLayout) findViewById(R.id.t_jalvador_addaddress_Layout_wheelView);
		 wheelView1 =(WheelView2) findViewById(R.id.t_fan);
		 wheelView2 = (WheelView2) findViewById(R.id.t_xuetang);
		 wheelView1.setVisibleItems(3);
		 wheelView2.setVisibleItems(3);
		 mWheelYear.setVisibleItems(3);
		 mWheelMonth.setVisibleItems(3);
		 mWheelDay.setVisibleItems(3);
		 // These sizes are static fields, so they apply to every wheel of both types: widths under
		 // 800 get 50/25, all others 95/45.
		 if(T.getDeviceWidth(TodayRecordActivity.this)<800){
			 WheelView2.ADDITIONAL_ITEM_HEIGHT=50;
			 WheelView2.TEXT_SIZE=25;
			 WheelView2.ADDITIONAL_ITEM_HEIGHT=50;
			 WheelView2.TEXT_SIZE=25;
			 WheelView.ADDITIONAL_ITEM_HEIGHT=50;
			 WheelView.TEXT_SIZE=25;
			 WheelView.ADDITIONAL_ITEM_HEIGHT=50;
			 WheelView.TEXT_SIZE=25;
			 WheelView.ADDITIONAL_ITEM_HEIGHT=50;
			 WheelView.TEXT_SIZE=25;
		 }else{
			 WheelView2.ADDITIONAL_ITEM_HEIGHT=95;
			 WheelView2.TEXT_SIZE=45;
			 WheelView2.ADDITIONAL_ITEM_HEIGHT=95;
			 WheelView2.TEXT_SIZE=45;
			 WheelView.ADDITIONAL_ITEM_HEIGHT=95;
			 WheelView.TEXT_SIZE=45;
			 WheelView.ADDITIONAL_ITEM_HEIGHT=95;
			 WheelView.TEXT_SIZE=45;
			 WheelView.ADDITIONAL_ITEM_HEIGHT=95;
			 WheelView.TEXT_SIZE=45;
		 }
		 
		mSuccessBtn = (Button) findViewById(R.id.record_wheelview_success_btn);
		mFailBtn = (Button) findViewById(R.id.record_wheelview_fail_btn);
		rl_time = (RelativeLayout) findViewById(R.id.rl_time);
		
		mSuccessBtn.setOnClickListener(this);
		mFailBtn.setOnClickListener(this);
		// A view holds one click listener, so the anonymous listener set below replaces this one,
		// and rl_time clicks never reach onClick.
		rl_time.setOnClickListener(this);

		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("今日记录");
		
		uid = PreferenceUtils.getPrefInt(this, "uid", 0);
		
		tv_recordtime = (TextView) findViewById(R.id.tv_recordtime);
		tv_date = (TextView) findViewById(R.id.tv_date);
		
		
		//初始化设置时间
		currentItem = calculateCurrentTime();
		// Example: at 09:30 calculateCurrentTime gives 1, so the slot text is 早餐后.
		tv_recordtime.setText(countries2[currentItem]);
		
		//初始化日期
		tv_date.setText(TimeUtil.getDateTimeForYear());
		rl_time.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				wheelViewFlag = 3;
				int currentYear = Integer.valueOf(TimeUtil.getDateTimeForYear3());
				// The item index equals the year minus 1940; because the wheel is cyclic,
				// scrolling past the current year wraps back to 1940.
				mWheelYear.setAdapter(new NumericWheelAdapter(1940, currentYear));
				mWheelYear.setLabel("年");
				mWheelYear.setCyclic(true);
				// The wheel opens at the current year.
				mWheelYear.setCurrentItem(currentYear - 1940, false);
				mWheelMonth.setAdapter(new NumericWheelAdapter(1, 12,"%02d"));
				mWheelMonth.setLabel("月");
				mWheelMonth.setCyclic(true);
				// The day wheel offers 1 to 31 whatever month is chosen; the success button runs
				// TimeUtil.isBeforeFromNow on the result before accepting it.
				mWheelDay.setAdapter(new NumericWheelAdapter(1, 31,"%02d"));
				mWheelDay.setLabel("日");
				mWheelDay.setCyclic(true);
				// Shows mRecordLayout; the success and fail branches in onClick hide it again.
				showWheelView(mRecordLayout);
			}
		});
		
		tv_shuzi = (TextView) findViewById(R.id.tv_shuzi);
		tv_recordtime.setOnClickListener(this);
		tv_shuzi.setOnClickListener(this);
		jalvador_address_Button_leftBar = (Button) findViewById(R.id.jalvador_address_Button_leftBar);
		jalvador_address_Button_rightBar = (Button) findViewById(R.id.jalvador_address_Button_rightBar);
		jalvador_address_Button_leftBar.setOnClickListener(this);
		jalvador_address_Button_rightBar.setOnClickListener(this);
		
		btn_record_t = (Button) findViewById(R.id.btn_record_t);
		btn_record_t.setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						try {
							// 创建一个单独的JSONObject 这是我们想传输的数据
							JSONObject jsonObject = new JSONObject();
							// Example with no wheel changed at 13:45: bgtiming is 3, bgvalue is
							// 6.0, and rtime is the date text shown at start.
							jsonObject.put("bgtiming", currentItem);
							jsonObject.put("bgvalue", Float.valueOf(text_xuetang));
							jsonObject.put("rtime", tv_date.getText().toString());
							// The progress dialog opened in this branch is closed by each of the
							// send3 callbacks.
							if (NetUtil.isNetworkConnected(TodayRecordActivity.this)) {
								BaseActivity.showDialog2(TodayRecordActivity.this, "正在记录");
								send3(TodayRecordActivity.this,"https://api.glucose-records.example:8293/api/bg/"+uid+"/",jsonObject);
							} else {
								T.show(TodayRecordActivity.this, "网络连接有问题!",1000);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// The visit report for the record tap is sent whether or not the upload
						// was started.
						JSONObject jsonData = new JSONObject();
						
						try {
							jsonData.put("page", "br_xt_jilu_anniu");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						int uid = PreferenceUtils.getPrefInt(TodayRecordActivity.this, "uid", 0);
						
						
						send( "https://api.glucose-records.example:8293/api/visitpage/" + uid + "/", jsonData);
						
						
						
					}
				}
				);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View v) {
				KeyboardUtil.hideSoftInput(TodayRecordActivity.this);
				// Calls the superclass back handling directly to leave the screen.
				TodayRecordActivity.super.onBackPressed();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jalvador_address_Button_leftBar:
			hideWheelView(layoutWheelView);
			break;
		case R.id.jalvador_address_Button_rightBar:
			// Confirm for the shared panel, where the flag picks which field takes the wheel
			// value; flag 3 writes the date without the isBeforeFromNow check that the success
			// button applies.
			if(wheelViewFlag == 1){
				String text1 = wheelView1.getTextItem(wheelView1.getCurrentItem());
				tv_recordtime.setText(text1);
				// Stores the wheel index rather than the text, so the upload sends the slot
				// number.
				currentItem = wheelView1.getCurrentItem();
			}
			if(wheelViewFlag == 2){
				text_xuetang = wheelView2.getTextItem(wheelView2.getCurrentItem());
				// Example: a wheel item "7.5" is shown as 7.5mmol/L and uploaded as 7.5.
				tv_shuzi.setText(new StringBuilder(String.valueOf(text_xuetang)).append("mmol/L").toString());
			}
			if(wheelViewFlag==3){
				// Builds year-MM-dd text, with month and day coming zero-padded from their %02d
				// adapters.
				tv_date.setText(new StringBuilder(String.valueOf(mWheelYear.getTextItem(mWheelYear.getCurrentItem()))).append("-").append(mWheelMonth.getTextItem(mWheelMonth.getCurrentItem())).append("-").append(mWheelDay.getTextItem(mWheelDay.getCurrentItem())).toString());
			}
			hideWheelView(layoutWheelView);
			break;
		case R.id.tv_recordtime:
			wheelViewFlag = 1;
			wheelView1.setCyclic(false);
			wheelView2.setVisibility(View.GONE);
			wheelView1.setVisibility(View.VISIBLE);
			// A fresh adapter is set on each open, and its eight entries line up one-to-one with
			// the slot indices.
			wheelView1.setAdapter(new ArrayWheelAdapter<String>(countries2));
			wheelView1.setLabel("");
			// The wheel opens on the slot for the current clock time, not on the last confirmed
			// one.
			int currentIndex =calculateCurrentTime();
			wheelView1.setCurrentItem(currentIndex,false);
			showWheelView(layoutWheelView);
			break;
		case R.id.tv_shuzi:
			wheelViewFlag = 2;
			wheelView1.setVisibility(View.GONE);
			wheelView2.setVisibility(View.VISIBLE);
			wheelView2.setLabel("mmol/L");
			wheelView2.setAdapter(new FloatNumericWheelAdapter(1, 400));
			wheelView2.setCyclic(true);
			// Opens at item 50 of the value adapter every time, whatever value was confirmed
			// before.
			wheelView2.setCurrentItem(50, false);
			showWheelView(layoutWheelView);
			break;
		case R.id.record_wheelview_fail_btn:
			hideWheelView(mRecordLayout);
			break;
		case R.id.record_wheelview_success_btn:

			mWheelYear.getTextItem(mWheelYear.getCurrentItem());
			
			// Only a date that TimeUtil.isBeforeFromNow accepts is written; otherwise tv_date is
			// left unchanged and the panel stays open.
			if(TimeUtil.isBeforeFromNow(new StringBuilder(String.valueOf(mWheelYear.getTextItem(mWheelYear.getCurrentItem()))).append("-").append(mWheelMonth.getTextItem(mWheelMonth.getCurrentItem())).append("-").append(mWheelDay.getTextItem(mWheelDay.getCurrentItem())).toString())){
				tv_date.setText(new StringBuilder(String.valueOf(mWheelYear.getTextItem(mWheelYear.getCurrentItem()))).append("-").append(mWheelMonth.getTextItem(mWheelMonth.getCurrentItem())).append("-").append(mWheelDay.getTextItem(mWheelDay.getCurrentItem())).toString());
				hideWheelView(mRecordLayout);
			}else{
				T.showShort(this, "请选择正确的日期");
				
			}
			
			
			break;

		default:
			break;
		}
	}
	private void hideWheelView(View mView) {
		// Both helpers load their slide animation with mActivity as the context.
		mView.setVisibility(View.GONE);
		mView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.jalvador_wheelview_push_down));
	}
	private void showWheelView(View mView) {
		mView.setVisibility(View.VISIBLE);
		mView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.jalvador_wheelview_push_up));
	}

	public void send3(final Context context,String url,JSONObject jsonData) { 
		AsyncHttpClient client= new AsyncHttpClient(false, 80, 443);//支持http和https两种协议
		try {
			StringEntity entity = null;
			// A null payload posts an empty body instead of failing.
			if (jsonData != null) {
				entity = new StringEntity(jsonData.toString(),"UTF-8");
			}else {
				entity = new StringEntity("", "UTF-8");
			}
					String token=PreferenceUtils.getPrefString(context, "token", "");
					// The stored token is sent in the Authorization header as "Token " followed by
					// its value.
					client.addHeader("Authorization", "Token "+token);
					
					client.post(context, url, entity, "application/json", new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, JSONObject response) {
						super.onSuccess(arg0, response);
						System.out.println("response--返回他们的成功了--"+response);
						BaseActivity.dissMissDialog2(context);
						T.show(mActivity, "记录血糖成功",1000);
						Intent intent = new Intent();
						intent.putExtra("reflash", 1);
						// The result is set before the screen is left, because a result set after
						// finishing would not be delivered.
						mActivity.setResult(Activity.RESULT_OK, intent);
						KeyboardUtil.hideSoftInput(TodayRecordActivity.this);
						TodayRecordActivity.super.onBackPressed();
					}
					
					@Override
					public void onFailure(int arg0, Throwable arg1, JSONObject errorResponse) {
						// The three onFailure overloads cover the different error shapes the
						// handler reports; each one closes the dialog and reports the failure.
						super.onFailure(arg0, arg1, errorResponse);
						System.out.println("onFailure111111111---"+arg0+"--errorResponse--"+errorResponse);
						BaseActivity.dissMissDialog2(context);
						T.show(mActivity, "记录血糖失败",1000);
					}
					
					@Override
					public void onFailure(Throwable arg0, JSONObject errorResponse) {
						super.onFailure(arg0, errorResponse);
						BaseActivity.dissMissDialog2(context);
						T.show(mActivity, "记录血糖失败",1000);
					}
					
					@Override
					public void onFailure(Throwable arg0, JSONArray errorResponse) {
						super.onFailure(arg0, errorResponse);
						System.out.println("onFailure-----44");
						BaseActivity.dissMissDialog2(context);
						T.show(mActivity, "记录血糖失败",1000);
					}
					
				});
		} catch (Exception e) {
			// An exception here, for example while building the entity, is only printed, and the
			// callbacks then never run.
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() { // 友盟数据统计
		super.onResume(); //umeng statistical
		// isFlag gates only the analytics calls; the visit report below is sent on every resume,
		// including when returning from other screens.
		if(isFlag){
			   MobclickAgent.onPageStart(getClass().getName());
			   MobclickAgent.onResume(this);
		}
		
		JSONObject jsonData = new JSONObject();
		
		try {
			jsonData.put("page", "br_xt_jilu");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int uid = PreferenceUtils.getPrefInt(TodayRecordActivity.this, "uid", 0);
		
		
		send( "https://api.glucose-records.example:8293/api/visitpage/" + uid + "/", jsonData);
		
		
	}
	@Override
	public void onPause() { 	// 友盟数据统计
		super.onPause(); //umeng statistical
		// Uses the same flag as onResume so that page start and end calls stay paired.
		if(isFlag){
			   MobclickAgent.onPageEnd(getClass().getName());
			   MobclickAgent.onPause(this);
		}	
	}

	/**
	 * 计算当前时间点
	 * @return
	 */
	private int calculateCurrentTime() {
		
		// Every branch below assigns this, so the starting 1 is always overwritten.
		int time = 1;
		// Boundaries: before 08:00 gives 0, 08:00–09:59 gives 1, 10:00–11:59 gives 2, 12:00–14:59
		// gives 3, 15:00–18:59 gives 4, 19:00–21:59 gives 5 and 22:00–23:59 gives 6, each an index
		// into countries2.
		String curTime = TimeUtil.getDateTime2();
		
		// An exact boundary such as 10:00 or 19:00 starts the later slot. An unparseable time
		// gives 7.
		if(compare_date(curTime, "08:00") == -1){
			time = 0;
		}else if(compare_date(curTime, "08:00") != -1&&compare_date(curTime, "10:00") == -1){
			time = 1;
		}else if(compare_date(curTime, "10:00") != -1&&compare_date(curTime, "12:00") == -1){
			time = 2;
		}else if(compare_date(curTime, "12:00") != -1&&compare_date(curTime, "15:00") == -1){
			time = 3;
		}else if(compare_date(curTime, "15:00") != -1&&compare_date(curTime, "19:00") == -1){
			// Example: 16:20 is not before 15:00 but is before 19:00, so the result is 4, 晚餐前.
			time = 4;
		}else if(compare_date(curTime, "19:00") != -1&&compare_date(curTime, "22:00") == -1){
			time = 5;
		}else if(compare_date(curTime, "22:00") != -1&&compare_date(curTime, "24:00") == -1){
			// Lenient parsing reads 24:00 as the next midnight, so every time from 22:00 to 23:59
			// lands here.
			time = 6;
		}else {
			time = 7;
		}
		
		
		
		return time;
	}
	
	/**
	 * 对比时间
	 * @param DATE1
	 * @param DATE2
	 * @return
	 */
	public static int compare_date(String DATE1, String DATE2) {
		
        // Only hour and minute are parsed, so both values fall on the same base day and are
        // compared by time of day; parsing reads from the start of the string and ignores any
        // trailing text.
        DateFormat df = new SimpleDateFormat("HH:mm");
        try {
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);
            // Returns 1 when DATE1 is later, -1 when it is earlier and 0 when equal; for example,
            // compare_date("09:15", "10:00") gives -1.
            if (dt1.getTime() > dt2.getTime()) {
                System.out.println("dt1 在dt2前");
                return 1;
            } else if (dt1.getTime() < dt2.getTime()) {
                System.out.println("dt1在dt2后");
                return -1;
            } else {
                return 0;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // A parse failure also returns 0, so callers cannot tell it apart from equal times.
        return 0;
    }
	
	
}
