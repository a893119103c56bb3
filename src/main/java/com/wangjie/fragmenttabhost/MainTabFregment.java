/*
 * Drives the home tab of a blood-glucose app: it shows the latest reading and target range for the
 * current time-of-day slot, launches the feature screens, and reports page views.
 * onActivityCreated binds views and listeners once, then each onResume and each pull-to-refresh
 * recomputes the slot with calculateCurrentTime and calls getData. getData's response is stored in
 * mainTabData, which recolours and refills the reading views and is later handed to the
 * target-setting screen. A separate path, onActivityResult then sendData2 then startChatActivity,
 * PUTs returned JSON for the user, saves the doctor's details to preferences and opens a chat.
 */
package com.wangjie.fragmenttabhost;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvador.util.TimeUtil;
import cn.jalvador.util.Util;

import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.util.ImageUtil;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.selrelio.util.Utils;
import com.melsanor.yixin.activity.Activity_HTML5;
import com.melsanor.yixin.activity.AskDoctorActivity;
import com.melsanor.yixin.activity.BaseActivity;
import com.melsanor.yixin.activity.BaseFragment;
import com.melsanor.yixin.activity.ChatActivity;
import com.melsanor.yixin.activity.EyePictureActivity;
import com.melsanor.yixin.activity.SetTargetNewActivity;
import com.melsanor.yixin.activity.TodayRecordNewActivity;
import com.melsanor.yixin.activity.XueTangFXActivity;
import com.melsanor.yixin.model.result.MainTabData;
import com.melsanor.yixin.model.result.UserResult;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.maxwin.view.RippleBackground;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as its own click listener for the home buttons and as the SwipeRefreshLayout refresh
 * listener; every view it touches is looked up from the host activity.
 */
public class MainTabFregment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	private View mView;
	private Activity mActivity;
	private Button btn_fxzb, btn_mytask, btn_askdoctor, btn_managedrug;
	private LinearLayout ll_xt;
	private ImageView iv_add;
	private TextView tv_time, tv_xt, tv_xt_unit, tv_target;
	private RelativeLayout rl_xt;
	private RelativeLayout rl_settarget;
	private FrameLayout frameLayout_root;
	SwipeRefreshLayout mSwipeLayout;
	//记录当前选择的时间段
	private int currentItem;
	//记录当前登录用户id
	private int uid,druid;
	/**
	 * Indexed by currentItem, which calculateCurrentTime keeps in 0..7; indices 1, 3 and 5 are the
	 * after-meal slots that getData tests for.
	 */
	String[] timeLabels = new String[] { "早起空腹", "早餐后", "午餐前",
			"午餐后", "晚餐前", "晚餐后", "睡前", "凌晨" };
	/**
	 * Holds the last successful getData response and stays null until the first one arrives; the
	 * rl_settarget click serialises it for the next screen.
	 */
	MainTabData mainTabData;
	RippleBackground rippleBackground;
	ImageUtil imageUtil;
	private Dialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("EEEEEEEEEEEE____onCreateView");
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fregment_maintab, container, false);

	}

	/**
	 * 将fregment加入到activity中后会调用该方法.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		mView = getView();
		uid = PreferenceUtils.getPrefInt(mActivity, "uid", 0);
		druid = PreferenceUtils.getPrefInt(mActivity, "druid", 0);
		imageUtil = new ImageUtil(mActivity);
		// Views come from mActivity.findViewById, not from mView, so every id used here must exist
		// in the activity's view hierarchy once this fragment's layout is attached.
		mSwipeLayout = (SwipeRefreshLayout) mActivity.findViewById(R.id.id_swipe_ly);
		btn_fxzb = (Button) mActivity.findViewById(R.id.btn_fxzb);
		btn_mytask = (Button) mActivity.findViewById(R.id.btn_mytask);
		btn_askdoctor = (Button) mActivity.findViewById(R.id.btn_askdoctor);
		btn_managedrug = (Button) mActivity.findViewById(R.id.btn_managedrug);
		ll_xt = (LinearLayout) mActivity.findViewById(R.id.ll_xt);
		tv_xt = (TextView) mActivity.findViewById(R.id.tv_xt);
		tv_xt_unit = (TextView) mActivity.findViewById(R.id.tv_xt_unit);
		tv_target = (TextView) mActivity.findViewById(R.id.tv_target);
		iv_add = (ImageView) mActivity.findViewById(R.id.iv_add);
		rl_xt = (RelativeLayout) mActivity.findViewById(R.id.rl_xt);
		rl_settarget = (RelativeLayout) mActivity.findViewById(R.id.rl_settarget);
		
		// 注册事件
		btn_fxzb.setOnClickListener(this);
		btn_mytask.setOnClickListener(this);
		btn_askdoctor.setOnClickListener(this);
		btn_managedrug.setOnClickListener(this);
		ll_xt.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		rl_settarget.setOnClickListener(this);
		//将时间显示到主页上
		currentItem = calculateCurrentTime();
		tv_time = (TextView) mActivity.findViewById(R.id.tv_time);
		// currentItem has to be computed before this line because it indexes timeLabels.
		tv_time.setText(timeLabels[currentItem]);
		rippleBackground=(RippleBackground)mActivity.findViewById(R.id.content);
		rippleBackground.setRippleColor(Color.RED);
		// The ripple runs from here until onDestroyView or onDestroy stops it.
		rippleBackground.startRippleAnimation();
		// The flag is cleared before the guide is shown, so the guide dialog appears at most once
		// per install, even if it is dismissed early.
		boolean isFirstMainTab = PreferenceUtils.getPrefBoolean(mActivity, "isFirstMainTab", true);
		if(isFirstMainTab){
			PreferenceUtils.setPrefBoolean(mActivity, "isFirstMainTab", false);
			initDialog();
		}
	}
	/**
	 * Builds a full-screen guide with two steps: iv3 shows first, tapping it hides iv3 and loads
	 * an image into iv1, and tapping iv1 dismisses the dialog.
	 */
	private void initDialog() {
		dialog = new Dialog(getActivity(), R.style.Dialog_Fullscreen);
		dialog.setContentView(R.layout.guide_activity);
		final ImageView iv1 = (ImageView) dialog.findViewById(R.id.imageView_1);
		final ImageView iv2 = (ImageView) dialog.findViewById(R.id.imageView_2);
		final ImageView iv3 = (ImageView) dialog.findViewById(R.id.imageView_3);
		String imageUri3 = "drawable://2130838291";
		// Uses the image loader's no-cache display options, so the guide image is not kept after
		// it is shown.
		imageUtil.getImageLoader().displayImage(imageUri3, iv3, imageUtil.getImageDisplayImageOptionsNOCache());
		iv1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		iv3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				iv3.setVisibility(View.GONE);
				iv1.setVisibility(View.VISIBLE);
				String imageUri1 = "drawable://2130838293";
				imageUtil.getImageLoader().displayImage(imageUri1, iv1, imageUtil.getImageDisplayImageOptionsNOCache());
			}
		});
		dialog.show();
	}
	/**
	 * fregment可见的时候调用.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Util.print("MainTabFregment____onStart");
	}

	/**
	 * fregment再次展现时候调用.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Util.print("MainTabFregment____onResume");
		// Page timing for the analytics SDK is only recorded when isFlag is set; onPause pairs
		// onPageEnd with this onPageStart under the same condition.
		if(isFlag){
			MobclickAgent.onPageStart(getActivity().getClass().getName());
		}
		// The spinner starts at once; both getData callbacks clear it, so the indicator reflects
		// the request started below.
		mSwipeLayout.setRefreshing(true);
		mSwipeLayout.setOnRefreshListener(this);  
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
		//每个页面开始时候将当前的时间定位,并再次请求数据
		currentItem = calculateCurrentTime();
		tv_time.setText(timeLabels[currentItem]);
		// This request uses the uid field, read again here so it matches the current login.
		this.uid = PreferenceUtils.getPrefInt(mActivity, "uid", 0);
		// The slot index goes into the bgtiming query, so the server answers for the same slot
		// shown in tv_time.
		getData("https://api.sugar-tracker.example:8293/api/bg/" + this.uid + "/?out=current&bgtiming=" + currentItem);
		//数据统计
		int uid = PreferenceUtils.getPrefInt(mActivity, "uid", 0);
		// The local uid shadows the field; uid 0 means no login, so the event posts to the generic
		// device-info endpoint instead of the per-user one.
		JSONObject jsonData = Utils.initDeviceJsonData(mActivity, "BBTHOME", 1);
		if (uid == 0) {
			//未登录
			send("https://api.sugar-tracker.example:8293/api/deviceinfo/", jsonData);
		}else{
			send("https://api.sugar-tracker.example:8293/api/deviceinfo/" + uid + "/" , jsonData);
		}
	}
	
	/**
	 * 数据统计
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(isFlag){
			MobclickAgent.onPageEnd(getActivity().getClass().getName());
		}
		//数据统计
		int uid = PreferenceUtils.getPrefInt(mActivity, "uid", 0);
		// Same statistics call as in onResume, except the third argument to initDeviceJsonData is
		// 2 instead of 1.
		JSONObject jsonData = Utils.initDeviceJsonData(mActivity, "BBTHOME", 2);
		if (uid == 0) { //未登录
			send("https://api.sugar-tracker.example:8293/api/deviceinfo/", jsonData);
		}else{
			send("https://api.sugar-tracker.example:8293/api/deviceinfo/" + uid + "/" , jsonData);
		}
	}
	
	/**
	 * fregment不再可见的时候回调用该方法.
	 */
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * fregment的 View被移除的时候会调用.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stopped here and again in onDestroy, so the animation is ended whichever callback runs.
		rippleBackground.stopRippleAnimation();
	}

	/**
	 * fregment自身销毁的时候会调用.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		rippleBackground.stopRippleAnimation();
	}

	/**
	 * fregment被剥离出activity的时候会调用.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
	}
	/*
	 *算出当前的时间点
	 */
	private int calculateCurrentTime() {

		// tmp starts at 0 (早起空腹), which covers any time no branch matches, including exactly
		// 04:00.
		int tmp = 0;
		String curTime = TimeUtil.getDateTime2();
		// Ranges are half-open, start inclusive and end exclusive; for example 13:30 is at or
		// after 12:00 and before 15:00, so the result is 3 and the label is 午餐后.
		if (compare_date(curTime, "00:00") >= 0
				&& compare_date(curTime, "04:00") == -1) {
			tmp = 7;
		} else if (compare_date(curTime, "08:00") >= 0
				&& compare_date(curTime, "10:00") == -1) {
			tmp = 1;
		} else if (compare_date(curTime, "10:00") >= 0
				&& compare_date(curTime, "12:00") == -1) {
			tmp = 2;
		} else if (compare_date(curTime, "12:00") >= 0
				&& compare_date(curTime, "15:00") == -1) {
			tmp = 3;
		} else if (compare_date(curTime, "15:00") >= 0
				&& compare_date(curTime, "19:00") == -1) {
			tmp = 4;
		} else if (compare_date(curTime, "19:00") >= 0
				&& compare_date(curTime, "22:00") == -1) {
			tmp = 5;
		} else if (compare_date(curTime, "22:00") >= 0
				&& compare_date(curTime, "24:00") == -1) {
			// With the default lenient SimpleDateFormat, "24:00" parses as the next day's
			// midnight, so any time from 22:00 to 23:59 compares below it and lands in slot 6.
			tmp = 6;
		} else if (compare_date(curTime, "04:00") == 1
				&& compare_date(curTime, "08:00") == -1) {
			// Catches times strictly after 04:00 and before 08:00; 04:00 itself reaches this slot
			// only through the initial value of tmp.
			tmp = 0;
		}
		return tmp;

	}
	
	/**
	 * 比较时间大小用的
	 * @param DATE1
	 * @param DATE2
	 * @return
	 */
	public static int compare_date(String DATE1, String DATE2) {

		// Both strings are parsed with the same HH:mm pattern onto the same base day, so only hour
		// and minute decide the order; the result is 1, -1 or 0.
		DateFormat df = new SimpleDateFormat("HH:mm");
		try {
			Date dt1 = df.parse(DATE1);
			Date dt2 = df.parse(DATE2);
			if (dt1.getTime() > dt2.getTime()) {
				return 1;
			} else if (dt1.getTime() < dt2.getTime()) {
				return -1;
			} else {
				return 0;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// A parse failure is reported as 0, the same as equal times, so in calculateCurrentTime
		// every >= 0 test passes and every == -1 test fails.
		return 0;
	}

	/**
	 * 主页中的4种类型按钮的点击事件
	 */
	@Override
	public void onClick(View v) {
		// Cases only set the target class and extras; a single startActivity after the switch
		// launches it, except for btn_askdoctor, which falls to default and gets its own intent
		// below.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ll_xt: //血糖时候用来跳转到血糖分析
			intent.setClass(mActivity, XueTangFXActivity.class);
			intent.putExtra("dayflag", true);
			break;
		case R.id.iv_add://跳转到添加今日记录页面
			intent.setClass(mActivity, TodayRecordNewActivity.class);
			break;
		case R.id.rl_settarget://跳转到设置血糖值页面
			intent.setClass(mActivity, SetTargetNewActivity.class);
			Gson gson = new Gson();
			// Gson serialises the last home-page response so the target screen can read the
			// current ranges.
			intent.putExtra("mainTabData",gson.toJson(mainTabData));
			break;
		case R.id.btn_fxzb: //跳转到血糖分析
			intent.setClass(mActivity, XueTangFXActivity.class);
			intent.putExtra("weekflag", true);
			break;
		case R.id.btn_mytask://跳转到问医生页面
			intent.setClass(mActivity, AskDoctorActivity.class);
			break;
		case R.id.btn_managedrug://跳转到健康管理
			intent.setClass(mActivity, EyePictureActivity.class);
			break;
		default:
			break;
		}
		// The doctor button opens the HTML5 screen with the ChoiceDoctors extra instead of the
		// intent built in the switch.
		if(v.getId() == R.id.btn_askdoctor){
			//跳转到选择医生的网页
			Intent i = new Intent(mActivity, Activity_HTML5.class);
			i.putExtra("ChoiceDoctors", true);
			mActivity.startActivity(i);
		}else{
			mActivity.startActivity(intent);
		}
		
	}
	
	/**
	 * 处理返回的数据并提交到服务器.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Util.print("MainTabFregment--onActivityResult--");
		// Only request code 7 with RESULT_OK is handled; the result's "jsondata" extra is parsed
		// and PUT to the logged-in user's record.
		if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
			String jsondata = intent.getStringExtra("jsondata");
			Util.print("返回的jsondata--" + jsondata);
			try {
				// The loading dialog opens before parsing; sendData2's callbacks close it with
				// dissMissDialog2 on success or failure.
				BaseActivity.showDialog2(mActivity, "加载中...");
				JSONObject jsonObject = new JSONObject(jsondata);
				Util.print("发送的数据-->" + uid + "jsonObject--" + jsonObject);
				sendData2("https://api.sugar-tracker.example:8293/api/user/" + uid
						+ "/", jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * 发送数据
	 * @param url
	 * @param object
	 */
	private void sendData2(String url, JSONObject object) {
		// On success the response's doctor_info object is turned into a UserResult, and its head,
		// name and uid are stored as dhead, dname and druid.
		NetUtil.put(mActivity, url, object, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Util.print("taba--添加医生--失败>" + msg + "====="
						+ error.getExceptionCode());
				BaseActivity.dissMissDialog2(mActivity);
				T.showShort(mActivity, "添加医生失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Util.print("taba---添加医生---成功>" + arg0.result);
				BaseActivity.dissMissDialog2(mActivity);
				T.showShort(mActivity, "添加医生成功");
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					Util.print("靠毛----" + jsonObject.getString("doctor_info"));
					Gson gson = new Gson();
					UserResult doctorUserResult = gson.fromJson(jsonObject.getString("doctor_info"), UserResult.class);
					PreferenceUtils.setPrefString(mActivity, "dhead", doctorUserResult.getHead());
					PreferenceUtils.setPrefString(mActivity, "dname", doctorUserResult.getName());
					PreferenceUtils.setPrefInt(mActivity, "druid", doctorUserResult.getUid());
					Util.print("医生的名字---" + doctorUserResult.getName());
					Util.print("医生的头像---" + doctorUserResult.getHead());
					
					// Values are read back from preferences after being saved, so the chat gets
					// what is now stored.
					int duid =  PreferenceUtils.getPrefInt(mActivity, "druid", 0);
					// The chat JID is the doctor uid followed by BaseActivity.YUMING, and the
					// avatar URL is dhead after a fixed server prefix.
					String userJid = duid + BaseActivity.YUMING;
					String userName = PreferenceUtils.getPrefString(mActivity, "dname", "");
					String dhead = PreferenceUtils.getPrefString(mActivity, "dhead", "");
					startChatActivity(userJid, userName, "http://api.sugar-tracker.example:8000/" + dhead, true);
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 主页刷新获取数据
	 */
	@Override
	public void onRefresh() {
		//每次刷新的时候都要去设置时间点和定位时间点，并且重新获取数据
		currentItem = calculateCurrentTime();
		tv_time.setText(timeLabels[currentItem]);
		getData("https://api.sugar-tracker.example:8293/api/bg/" + uid + "/?out=current&bgtiming=" + currentItem);
	}
	
	
	/**
	 * 获取主页数据
	 * @param url
	 */
	private void getData(String url) {
		// Both callbacks stop the refresh spinner; only onSuccess updates mainTabData and the
		// views.
		NetUtil.get2(getActivity(), url, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException error, String msg) {
				Util.print("主页--失败>" + msg + "====="
						+ error.getExceptionCode());
				mSwipeLayout.setRefreshing(false);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Util.print("主页---成功>" + arg0.result);
				mSwipeLayout.setRefreshing(false);
				Gson gson = new Gson();
				// The response is parsed with no null check; the red, green and blue fields of its
				// data become one colour for the background and both reading texts.
				mainTabData = gson.fromJson(arg0.result, MainTabData.class);
				rl_xt.setBackgroundColor(Color.rgb(mainTabData.getData().getRed(),
						mainTabData.getData().getGreen(),
						mainTabData.getData().getBlue()));
				tv_xt_unit.setTextColor(Color.rgb(mainTabData.getData().getRed(),
						mainTabData.getData().getGreen(),
						mainTabData.getData().getBlue()));
				tv_xt.setTextColor(Color.rgb(mainTabData.getData().getRed(),
						mainTabData.getData().getGreen(),
						mainTabData.getData().getBlue()));
				// A non-null rtime means a reading exists for this slot, so the value is shown and
				// the add icon hidden; otherwise the reverse.
				if(mainTabData.getData().getRtime() != null){
					ll_xt.setVisibility(View.VISIBLE);
					iv_add.setVisibility(View.GONE);
					tv_xt.setText(mainTabData.getData().getBgvalue()+"");
				}else{ //当前时间段没有记录
					ll_xt.setVisibility(View.GONE);
					iv_add.setVisibility(View.VISIBLE);
				}
				// A user-set bgrange takes priority over defaultbgrange; in either case, slots 1,
				// 3 and 5 show the after-meal low-high pair and all other slots show the
				// before-meal pair.
				if(mainTabData.getData().getBgrange() != null){ //用户要是修改了此时间段的时候显示修改后值
					if(currentItem == 1 || currentItem == 3 || currentItem == 5 ){
						tv_target.setText("餐后"+mainTabData.getData().getBgrange().getAfterlow() + "-" + mainTabData.getData().getBgrange().getAfterhigh() + "mmol/L");
					}else{
						tv_target.setText("餐前"+mainTabData.getData().getBgrange().getBeforelow() + "-" + mainTabData.getData().getBgrange().getBeforehigh() + "mmol/L");
					}
				}else{
					if(currentItem == 1 || currentItem == 3 || currentItem == 5 ){
						tv_target.setText("餐后"+mainTabData.getData().getDefaultbgrange().getAfterlow() + "-" + mainTabData.getData().getDefaultbgrange().getAfterhigh() + "mmol/L");
					}else{
						tv_target.setText("餐前"+mainTabData.getData().getDefaultbgrange().getBeforelow() + "-" + mainTabData.getData().getDefaultbgrange().getBeforehigh() + "mmol/L");
					}
				}
			}
		});
	}
	/**
	 * 启动聊天
	 * @param userJid
	 * @param userName
	 * @param head
	 * @param isTodoctor
	 */
	private void startChatActivity(String userJid, String userName, String head, boolean isTodoctor) {
		// The JID is passed as the intent's data URI, and the display name, avatar URL and
		// isTodoctor flag go as extras.
		Intent chatIntent = new Intent(mActivity, ChatActivity.class);
		Uri userNameUri = Uri.parse(userJid);
		chatIntent.setData(userNameUri);
		chatIntent.putExtra(ChatActivity.INTENT_EXTRA_USERNAME, userName);
		chatIntent.putExtra("head", head);
		chatIntent.putExtra("isTodoctor", isTodoctor);
		mActivity.startActivity(chatIntent);
	}


}
