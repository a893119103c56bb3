/*
 * Collects a newly registered user's diabetes details: type, diagnosis date, complications,
 * control mode, onset style and family history. It then posts them as one JSON body to a
 * user-detail endpoint. The diagnosis date comes from a pop-up panel of three WheelViews, and the
 * two multi-choice lists come back from DataChoiceActivity through onActivityResult. The radio
 * listener stores the single choices in flag1, flag2 and flag3, and isRight checks every field
 * before the data is copied into the app-wide UserBasicInfo and serialised. The static handler
 * receives the network result through the static mDActivity reference. It then either moves on to
 * LoginActivity or shows a toast for the server's error code.
 */
package com.melsanor.yixin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.StringUtil;
import cn.jalvador.util.TimeUtil;

import com.brivolia.tampletfragment.view.TitleView;
import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.adapter.GridAdapter;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.melsanor.yixin.model.UserBasicInfo;
import com.melsanor.yixin.model.result.RegisterResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import kankan.wheel.widget.NumericWheelAdapter;
import kankan.wheel.widget.WheelView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration detail screen; the swipe-back base lets it be closed by a swipe gesture, and it
 * handles all of its own button clicks.
 */
public class DetailInfoActivity extends SwipeBackActivity implements  View.OnClickListener {
	
	/**
	 * Container of the three wheels; shown and hidden as one panel with a slide animation.
	 */
	private LinearLayout layoutWheelView;
	private Button jalvador_address_Button_leftBar,jalvador_address_Button_rightBar;
	/**
	 * Tells the confirm button how to read the wheels: 1 means a year-month-day date, 2 and 3 mean
	 * one value from the first wheel added to the complication or family-history list.
	 */
	int wheelViewFlag;
	private TitleView mTitle;
	private  WheelView wheelView1,wheelView2,wheelView3;
	private TextView tv_quezhengtime,tv_bingfazheng_c,tv_jiazhushi,reg_area,reg_height,reg_weight;
	private TextView tv_error_tnblx,tv_error_bfz,
	tv_error_kzfs,tv_error_qbfs,tv_error_jzs;
	private Button btn_zhuce,btn_add,btn_add_jiazushi;
	private RadioButton radio_1,radio_2,radio_3,radio_4;
	private RadioButton radio_food,radio_yaowu,radio_jixing,radio_manxing;
	ArrayList<HashMap<String, String>> dataListB;
	ArrayList<HashMap<String, String>> dataListJ;
	private RadioGroup radiogroup1,radiogroup2,radiogroup3;
	/**
	 * Static so the static handler can dismiss the progress dialog and finish this screen when the
	 * registration reply arrives.
	 */
	public static Activity mDActivity;
	/**
	 * Stays empty until a date is confirmed on the wheel, so isRight can tell whether a diagnosis
	 * date was picked.
	 */
	private String text_quezhengtime = "";
	/**
	 * Reused buffer for the ";"-joined text shown after a DataChoiceActivity result; it is cleared
	 * before each rebuild.
	 */
	StringBuilder sb;
	private List<String> list,list_jiazushi;
	private GridView gridview,gridview_jiazushi;
	private GridAdapter gridAdapter,gridjiazushiAdapter;
	String[] provinceArray = new String[8];
	/**
	 * Complication labels sent to DataChoiceActivity as the choices offered for the complication
	 * list.
	 */
	String[] bingfazheng_arr = new String[]{"无", "视网膜病变", "双下肢动脉病变",
			"脂肪肝", "胆石症", "胆囊炎" , "高尿酸血症","糖尿病足",
			"周围血管病变","甲状腺","酮症酸中毒","尿酮",
			"肾病","神经病变","皮肤病变","冠心病",
			"高血压","脑血管病变","肥胖","颈动脉"};
	String[] bingfazheng_arr2 = new String[]{"心","脑","肝",
			"肺","肾","眼","肢体","皮肤","神经"};
	String[] leixing_arr = new String[]{"一型","二型","妊娠","其它"};
	String[] kongzhifangshi_arr = new String[]{"药物","饮食"};
	String[] qibingfangshi_arr = new String[]{"急性","慢性"};
	/**
	 * Family-history labels sent to DataChoiceActivity for the second list.
	 */
	String[] jiazhushi_arr = new String[]{"无","糖尿病","冠心病",
			"高血压","高血脂","脑血管"};
	// 4 and 2 mean that no option has been chosen yet
	int flag1 = 4,flag2 = 2,flag3 = 2;
	
	/**
	 * Runs on the main thread for replies to the detail post; it always dismisses the progress
	 * dialog first, and msg.what selects success (1) or failure (2).
	 */
	public static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				BaseActivity.dissMissDialog2(mDActivity);
				Bundle bundle = msg.getData();
				String response = bundle.getString("response");
				System.out.println("总共---"+response);
				switch (msg.what) {
				// On success it re-stores the saved mobile number, marks a boolean preference
				// keyed by that number as true, broadcasts a "stop" action and opens LoginActivity
				// with islogin=true before closing this screen.
				case 1:
					Gson gson = new Gson();
					RegisterResult registerResult = gson.fromJson(response.toString(), RegisterResult.class);
					String mobile = PreferenceUtils.getPrefString(mActivity, "mobile", "");
					System.out.println("详细信息---mobile"+mobile);
					PreferenceUtils.setPrefString(mActivity, "mobile", mobile);
					PreferenceUtils.setPrefBoolean(mActivity, mobile, true);
					Intent intent3 =new Intent();
					intent3.setAction("stop");
					 mActivity.sendBroadcast(intent3);
					Intent intent =new Intent(mActivity,LoginActivity.class);
					intent.putExtra("islogin", true);
					mActivity.startActivity(intent);
					mDActivity.finish();
					break;
				case 2:
					System.out.println("what2---"+response);
					
					
					// A null reply or one that is not valid JSON still ends in the generic failure
					// toast, so the user always sees some result.
					if(response != null){
						try {
							JSONObject responses =new JSONObject(response);
							int code = responses.getInt("code");
							
							// Maps the server's numeric "code" to a specific failure toast; any
							// code not listed falls back to the generic message.
							switch (code) {
							case 1:
								T.show(mActivity, "注册失败,需要邀请码才能注册", 1000);
								break;
							case 2:
								T.show(mActivity, "注册失败,邀请码无效", 1000);
								break;
							case 3:
								T.show(mActivity, "注册失败,邀请码已经被使用过了", 1000);
								break;
							case 4:
								T.show(mActivity, "注册失败,手机号已经注册", 1000);
								break;
							case 11:
								T.show(mActivity, "注册失败,没有用户类型", 1000);
								break;
							case 12:
								T.show(mActivity, "注册失败,没有密码" , 1000);
								break;
							case 13:
								T.show(mActivity, "注册失败,用户类型无效 ", 1000);
								break;
							case 14:
								T.show(mActivity, "注册失败,没填写手机号", 1000);
								break;
							case 15:
								T.show(mActivity, "注册失败,用户数据无效", 1000);
								break;
							case 16:
								T.show(mActivity, "注册失败,用户扩展信息无效", 1000);
								break;
							case 17:
								T.show(mActivity, "注册失败,用户DM数据无效", 1000);
								break;
							case 21:
								T.show(mActivity, "注册失败,添加用户数据失败", 1000);
								break;
							case 22:
								T.show(mActivity, "注册失败,添加用户扩展信息失败", 1000);
								break;
							case 23:
								T.show(mActivity, "注册失败,添加用户DM失败 ", 1000);
								break;

							default:
								T.show(mActivity, "注册失败" , 1000);
								break;
							}
						} catch (JSONException e) {
							T.show(mActivity, "注册失败" , 1000);
							e.printStackTrace();
						}
					}else{
						T.show(mActivity, "注册失败" , 1000);
					}
					break;

				}
			}
			super.handleMessage(msg);
		};
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detailinfo);
		MobclickAgent.updateOnlineConfig(this);
		XXApp.getInstance().addActivity(this);
		mDActivity = DetailInfoActivity.this;
		initview();
		 // These lists and adapters must exist before any click or result callback, because
		 // onClick and onActivityResult use them directly.
		 sb = new StringBuilder();
		 dataListB = new ArrayList<HashMap<String,String>>();
		 dataListJ = new ArrayList<HashMap<String,String>>();
		 list = new ArrayList<String>();
		 list_jiazushi = new ArrayList<String>();
		 gridAdapter =  new GridAdapter(mActivity, list);
		 gridjiazushiAdapter =  new GridAdapter(mActivity, list_jiazushi);
		gridview = (GridView) findViewById(R.id.gridview);
		gridview_jiazushi = (GridView) findViewById(R.id.gridview_jiazushi);
		layoutWheelView = (LinearLayout) findViewById(R.id.jalvador_addaddress_Layout_wheelView);
		wheelView1 = (WheelView) findViewById(R.id.year);
		wheelView2 = (WheelView) findViewById(R.id.month);
		wheelView3 = (WheelView) findViewById(R.id.day);
		
		// Each wheel shows three rows: the selected value and one neighbour above and below.
		wheelView1.setVisibleItems(3);
		wheelView2.setVisibleItems(3);
		wheelView3.setVisibleItems(3);
		// ADDITIONAL_ITEM_HEIGHT and TEXT_SIZE are static, so this width check sets row height and
		// font for every WheelView at once. Screens narrower than 800 px get 50/25, wider ones get
		// 95/45.
		if (T.getDeviceWidth(this)<800)   
        {
			WheelView.ADDITIONAL_ITEM_HEIGHT = 50;
			WheelView.TEXT_SIZE = 25;
			WheelView.ADDITIONAL_ITEM_HEIGHT = 50;
			WheelView.TEXT_SIZE = 25;
			WheelView.ADDITIONAL_ITEM_HEIGHT = 50;
			WheelView.TEXT_SIZE = 25;
        }else{
        	WheelView.ADDITIONAL_ITEM_HEIGHT = 95;
        	WheelView.TEXT_SIZE = 45;
        	WheelView.ADDITIONAL_ITEM_HEIGHT = 95;
        	WheelView.TEXT_SIZE = 45;
        	WheelView.ADDITIONAL_ITEM_HEIGHT = 95;
        	WheelView.TEXT_SIZE = 45;
        }
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("详细信息");
		// The title's back button hides the soft keyboard first so it doesn't stay open over the
		// previous screen.
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				KeyboardUtil.hideSoftInput(DetailInfoActivity.this);
				DetailInfoActivity.super.onBackPressed();
			}
		});
		jalvador_address_Button_leftBar = (Button) findViewById(R.id.jalvador_address_Button_leftBar);
		jalvador_address_Button_rightBar = (Button) findViewById(R.id.jalvador_address_Button_rightBar);
		
		btn_add =  (Button) findViewById(R.id.btn_add);
		btn_add_jiazushi =  (Button) findViewById(R.id.btn_add_jiazushi);
		tv_quezhengtime =  (TextView) findViewById(R.id.tv_quezhengtime);
		tv_bingfazheng_c =  (TextView) findViewById(R.id.tv_bingfazheng_c);
		tv_jiazhushi =  (TextView) findViewById(R.id.tv_jiazhushi);
		tv_error_tnblx =  (TextView) findViewById(R.id.tv_error_tnblx);
		tv_error_bfz = (TextView) findViewById(R.id.tv_error_bfz);
		tv_error_kzfs = (TextView) findViewById(R.id.tv_error_kzfs);
		tv_error_qbfs = (TextView) findViewById(R.id.tv_error_qbfs);
		tv_error_jzs = (TextView) findViewById(R.id.tv_error_jzs);
		// This activity handles all clicks in onClick and tells them apart by view id.
		tv_quezhengtime.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		btn_add_jiazushi.setOnClickListener(this);
		
		jalvador_address_Button_leftBar.setOnClickListener(this);
		jalvador_address_Button_rightBar.setOnClickListener(this);
		
	}
	
	
	/**
	 * Binds the submit button and the three radio groups. All groups share one change listener,
	 * which tells them apart only by the checked button's id.
	 */
	private void initview() {
		btn_zhuce = (Button) findViewById(R.id.btn_zhuce);
		btn_zhuce.setOnClickListener(this);
		radiogroup1 = (RadioGroup) findViewById(R.id.radiogroup1);
		radiogroup2 = (RadioGroup) findViewById(R.id.radiogroup2);
		radiogroup3 = (RadioGroup) findViewById(R.id.radiogroup3);
		radiogroup1.setOnCheckedChangeListener(checkedChangeListener);
		radiogroup2.setOnCheckedChangeListener(checkedChangeListener);
		radiogroup3.setOnCheckedChangeListener(checkedChangeListener);
		radio_1 = (RadioButton) findViewById(R.id.radio_1);
		radio_2 = (RadioButton) findViewById(R.id.radio_2);
		radio_3 = (RadioButton) findViewById(R.id.radio_3);
		radio_4 = (RadioButton) findViewById(R.id.radio_4);
		
		radio_food = (RadioButton) findViewById(R.id.radio_food);
		radio_yaowu = (RadioButton) findViewById(R.id.radio_yaowu);
		radio_jixing = (RadioButton) findViewById(R.id.radio_jixing);
		radio_manxing = (RadioButton) findViewById(R.id.radio_manxing);
	}
	
	/**
	 * Visibility is set before the animation is attached, so the slide-down runs as the panel is
	 * hidden.
	 */
	private void hideWheelView() {
		layoutWheelView.setVisibility(View.GONE);
		layoutWheelView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.jalvador_wheelview_push_down));
	}
	 
	private void showWheelView() {
		layoutWheelView.setVisibility(View.VISIBLE);
		layoutWheelView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.jalvador_wheelview_push_up));
	}
	
	/**
	 * The confirm button's meaning depends on wheelViewFlag, which is set when the panel is
	 * opened.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jalvador_address_Button_leftBar:
			hideWheelView();
			break;
		case R.id.jalvador_address_Button_rightBar:
			if(wheelViewFlag == 1){
				String text1 = (String) wheelView1.getTextItem(wheelView1.getCurrentItem());
				String text2 = (String) wheelView2.getTextItem(wheelView2.getCurrentItem());
				String text3 = (String) wheelView3.getTextItem(wheelView3.getCurrentItem());
				Calendar calendar = Calendar.getInstance();
				calendar.clear();
				// The day wheel always offers 01–31, so the chosen day is clamped to the real
				// month length. For 2015-02-31 the calendar is set to 2015, month index 1, day 1;
				// getActualMaximum gives 28, and the text becomes 2015-02-28 (2016 would give 29).
				calendar.set(Integer.parseInt(text1), Integer.parseInt(text2) - 1, 1);
				int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				if (Integer.parseInt(text3) > lastDay) {
					text3 = String.format("%02d", lastDay);
				}
				tv_quezhengtime.setText(text1 +"-"+text2+"-"+text3);
				text_quezhengtime = text1 +"-"+text2+"-"+text3;
				// Restores the normal colour in case isRight had turned the date red.
				tv_quezhengtime.setTextColor(getResources().getColor(R.color.click_wheelview));
			}
			// Adds the first wheel's current text to the complication list and re-sets the adapter
			// so the grid redraws with the new item.
			if(wheelViewFlag == 2){
				String text1 = (String) wheelView1.getTextItem(wheelView1.getCurrentItem());
				list.add(text1);
				gridview.setAdapter(gridAdapter);
			}
			
			// Same as the flag-2 case, but for the family-history list and its grid.
			if(wheelViewFlag == 3){
				String text1 = (String) wheelView1.getTextItem(wheelView1.getCurrentItem());
				list_jiazushi.add(text1);
				gridview_jiazushi.setAdapter(gridjiazushiAdapter);
			}
			hideWheelView();
			break;
		// Opens the date panel with years from 1940 to the current year, two-digit months and
		// days, all cyclic.
		case R.id.tv_quezhengtime:
			wheelViewFlag = 1;
			wheelView2.setVisibility(View.VISIBLE);
			wheelView3.setVisibility(View.VISIBLE);
			int thisYear = Integer.valueOf(TimeUtil.getDateTimeForYear3());
			wheelView1.setAdapter(new NumericWheelAdapter(1940, thisYear));
			wheelView1.setLabel("年");
			wheelView1.setCyclic(true);
			// Item 30 of a range that starts at 1940 is 1970, so the year wheel opens on 1970.
			wheelView1.setCurrentItem(30,false);
			
			wheelView2.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
			wheelView2.setLabel("月");
			wheelView2.setCyclic(true);
			
			wheelView3.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
			wheelView3.setLabel("日");
			wheelView3.setCyclic(true);
			
			showWheelView();
			break;
		case R.id.btn_add:
			
			// Passes the choices, the earlier full selection list and flag 1. The result comes
			// back to onActivityResult, where the returned "flag" decides which list it fills.
			Intent intent = new Intent(DetailInfoActivity.this, DataChoiceActivity.class);
			intent.putExtra("bingfazheng_arr",bingfazheng_arr);
			intent.putExtra("dataListB",dataListB);
			intent.putExtra("flag", 1);
			intent.putExtra("title", "并发症");
			startActivityForResult(intent, 0);
			break;
		case R.id.btn_add_jiazushi:
			
			Intent intent2 = new Intent(DetailInfoActivity.this, DataChoiceActivity.class);
			intent2.putExtra("jiazhushi_arr",jiazhushi_arr);
			intent2.putExtra("title", "家族史");
			intent2.putExtra("dataListJ", dataListJ);
			intent2.putExtra("flag", 2);
			startActivityForResult(intent2, 0);
			
			break;
		case R.id.btn_zhuce:
		// Nothing is sent unless isRight passes; on failure isRight has already shown the error
		// labels.
		if(isRight()){
			UserBasicInfo userBasicInfo =  XXApp.getInstance().getBasicInfo();
			int uid = PreferenceUtils.getPrefInt(mActivity, "uid", 0);
			userBasicInfo.setDmtype(flag1);
			userBasicInfo.setDiagdate(tv_quezhengtime.getText().toString());
			StringBuffer bingfazheng = new StringBuffer();
			int i =0;
			// Joins the complications with ";" and no trailing separator, so ["a","b"] becomes
			// "a;b". isRight has already rejected an empty list.
			for (; i < list.size(); i++) {
				bingfazheng.append(list.get(i));
				if(i != list.size()-1){
					bingfazheng.append(";");
				}
			}
			userBasicInfo.setSyndrome(bingfazheng.toString());
			userBasicInfo.setControlmode(flag2);
			userBasicInfo.setIllstyle(flag3);
			StringBuffer bingfazheng2 = new StringBuffer();
			for (i =0; i < list_jiazushi.size(); i++) {
				bingfazheng2.append(list_jiazushi.get(i));
				if(i != list_jiazushi.size()-1){
					bingfazheng2.append(";");
				}
			}
			userBasicInfo.setFamilyhistory(bingfazheng2.toString());
			
			
			// The body has three nested objects under the keys "user", "userdm" and "userext"; the
			// basic fields come from the shared UserBasicInfo filled on earlier screens.
			JSONObject object1 = new JSONObject();
			JSONObject object2 = new JSONObject();
			JSONObject object3 = new JSONObject();
			
			JSONObject objectAll = new JSONObject();
			try {
				object1.put("name", userBasicInfo.getName());
				object1.put("nickname", userBasicInfo.getNickname());
				// "type" is sent as a fixed 0 for every registration from this screen.
				object1.put("type", 0);
				
				object2.put("dmtype", userBasicInfo.getDmtype());
				object2.put("diagdate", userBasicInfo.getDiagdate());
				object2.put("syndrome", userBasicInfo.getSyndrome());
				object2.put("controlmode", userBasicInfo.getControlmode());
				object2.put("illstyle", userBasicInfo.getIllstyle());
				object2.put("symptom", userBasicInfo.getSymptom());
				object2.put("familyhistory", userBasicInfo.getFamilyhistory());
				
				object3.put("sex", userBasicInfo.getSex());
				object3.put("birthday", userBasicInfo.getBirthday());
				object3.put("height", userBasicInfo.getHeight());
				object3.put("weight", userBasicInfo.getWeight());
				object3.put("level", userBasicInfo.getLevel());
				object3.put("institution", userBasicInfo.getInstitution());
				object3.put("department", userBasicInfo.getDepartment());
				object3.put("address", userBasicInfo.getAddress());
				

				objectAll.put("user", object1);
				objectAll.put("userdm", object2);
				objectAll.put("userext", object3);
				
				// The progress dialog is shown only when a request is actually sent; the handler
				// dismisses it when the reply arrives.
				if (NetUtil.isNetworkConnected(this)) {
					BaseActivity.showDialog2(mDActivity, "正在注册...");
					System.out.println("objectAll222"+objectAll.toString());
					send("https://api.service.example:8293/api/userdetail/"+uid+"/","DetailInfoActivity", objectAll);
				}else {
					T.show(this, "暂无网络,请稍后在试", 1000);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Thin wrapper that hands URL, body and caller tag to NetUtil.send; the tag is passed through
	 * as NetUtil's flag argument.
	 */
	public void send(String url, String flag, JSONObject jsonObject) {
		NetUtil.send(this, url, jsonObject, flag);
	}
	
	/**
	 * Highlights the checked button in white and resets its group siblings. It also hides that
	 * group's error label and stores the choice's index in flag1, flag2 or flag3.
	 */
	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			// Type options radio_1 to radio_4 map to flag1 values 0 to 3.
			case R.id.radio_1:
				tv_error_tnblx.setVisibility(View.GONE);
				radio_1.setTextColor(getResources().getColor(R.color.white));
				radio_2.setTextColor(getResources().getColor(R.color.checkbox_text_color));
				radio_3.setTextColor(getResources().getColor(R.color.checkbox_text_color));
				radio_4.setTextColor(getResources().getColor(R.color.checkbox_text_color));
				flag1 = 0;
				break;
			case R.id.radio_2:
				tv_error_tnblx.setVisibility(View.GONE);
				radio_2.setTextColor(getResources().getColor(R.color.white));
				radio_1.setTextColor(getResources().getColor(R.color.checkbox_text_color));
				radio_3.setTextColor(getResources().getColor(R.color.checkbox_text_color));
				radio_4.setTextColor(getResources().getColor(R.color.checkbox_text_color));
				flag1 = 1;
				break;
			case R.id.radio_3:
				tv_error_tnblx.setVisibility(View.GONE);
				radio_3.setTextColor(getResources().getColor(R.color.white));
				radio_1.setTextColor(getResources().getColor(R.color.checkbox_text_color));
				radio_2.setTextColor(getResources().getColor(R.color.checkbox_text_color));
				radio_4.setTextColor(getResources().getColor(R.color.checkbox_text_color));
				flag1 = 2;
				break;
			case R.id.radio_4:
				tv_error_tnblx.setVisibility(View.GONE);
				radio_4.setTextColor(getResources().getColor(R.color.white));
				radio_1.setTextColor(getResources().getColor(R.color.checkbox_text_color));
				radio_2.setTextColor(getResources().getColor(R.color.checkbox_text_color));
				radio_3.setTextColor(getResources().getColor(R.color.checkbox_text_color));
				flag1 = 3;
				break;
				
			// Control mode: food gives flag2 = 0 and medication gives 1.
			case R.id.radio_food:
				tv_error_kzfs.setVisibility(View.GONE);
				radio_food.setTextColor(getResources().getColor(R.color.white));
				radio_yaowu.setTextColor(getResources().getColor(R.color.checkbox_text_color));
				flag2 = 0;
				break;
			case R.id.radio_yaowu:
				tv_error_kzfs.setVisibility(View.GONE);
				radio_yaowu.setTextColor(getResources().getColor(R.color.white));
				radio_food.setTextColor(getResources().getColor(R.color.checkbox_text_color));
				flag2 = 1;
				break;
			// Onset style: acute gives flag3 = 0 and chronic gives 1.
			case R.id.radio_jixing:
				tv_error_qbfs.setVisibility(View.GONE);
				radio_jixing.setTextColor(getResources().getColor(R.color.white));
				radio_manxing.setTextColor(getResources().getColor(R.color.checkbox_text_color));
				flag3 = 0;
				break;
			case R.id.radio_manxing:
				tv_error_qbfs.setVisibility(View.GONE);
				radio_manxing.setTextColor(getResources().getColor(R.color.white));
				radio_jixing.setTextColor(getResources().getColor(R.color.checkbox_text_color));
				flag3 = 1;
				break;
				
			}
		}
	};
	
	/**
	 * Checks every field without stopping at the first failure, so all error labels are updated in
	 * one pass. It returns true only if all six checks pass.
	 */
	public boolean isRight() {
		boolean flag = true;
		if(flag1 == 4){
			tv_error_tnblx.setVisibility(View.VISIBLE);
			flag = false;
		}else{
			tv_error_tnblx.setVisibility(View.GONE);
		}
		
		// A missing date has no label of its own; the date text is turned red instead.
		if(StringUtil.isBlank(text_quezhengtime)){
			tv_quezhengtime.setTextColor(getResources().getColor(R.color.red));
			flag = false;
		}
		// Both lists are checked by size, so a list must hold at least one entry.
		if(list.size() == 0){
			tv_error_bfz.setVisibility(View.VISIBLE);
			flag = false;
		}else{
			tv_error_bfz.setVisibility(View.GONE);
		}
		if(flag2 == 2){
			tv_error_kzfs.setVisibility(View.VISIBLE);
			flag = false;
		}else{
			tv_error_kzfs.setVisibility(View.GONE);
		}
		if(flag3 == 2){
			tv_error_qbfs.setVisibility(View.VISIBLE);
			flag = false;
		}else{
			tv_error_qbfs.setVisibility(View.GONE);
		}
		if(list_jiazushi.size() == 0){
			tv_error_jzs.setVisibility(View.VISIBLE);
			flag = false;
		}else{
			tv_error_jzs.setVisibility(View.GONE);
		}
		return flag;
		
	}
	
	/**
	 * Analytics page tracking runs only while isFlag is set; onResume starts the page and onPause
	 * ends it, so the two stay paired.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (isFlag) {
			MobclickAgent.onEvent(this, "detailInfo");
			MobclickAgent.onPageStart(this.getClass().getName());
			MobclickAgent.onResume(this);
		}
	}

	protected void onPause() {
		super.onPause();
		if (isFlag) {
			MobclickAgent.onPageEnd(this.getClass().getName());
			MobclickAgent.onPause(this);
		}
	};
	
	
	/**
	 * Only RESULT_OK is handled; a cancelled DataChoiceActivity leaves both lists and their labels
	 * unchanged.
	 */
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			Bundle b = data.getExtras();
			ArrayList<String> backList = (ArrayList<String>)b.getStringArrayList("list");
			// The "flag" echoed back by DataChoiceActivity (default 0) decides which list the
			// result fills; "alllist" is kept so the next launch receives it again.
			int falg = b.getInt("flag",0);
			if(falg == 1)
				dataListB = (ArrayList<HashMap<String, String>>) data
					.getSerializableExtra("alllist");
			if(falg == 2)
				dataListJ = (ArrayList<HashMap<String, String>>) data
					.getSerializableExtra("alllist");
			
			// The shared buffer is emptied before rebuilding, so the label shows only the newest
			// selection joined with ";".
			if(sb != null){
				sb.delete(0,sb.length());
			}
			for (int i = 0; i < backList.size(); i++) {
				System.out.println("返回的数组---"+backList.get(i));
				if(i != backList.size()-1){
					sb.append(backList.get(i)+";");
				}else{
					sb.append(backList.get(i));
				}
			}
			System.out.println("回传--falg--"+falg);
			// The returned list replaces the complication list as a whole, and a non-empty result
			// also clears its error label.
			if(falg == 1){
				if(list != null){
					list.clear();
				}
				list = backList;
				tv_bingfazheng_c.setText(sb.toString());
				if(sb.length()>0){
					tv_error_bfz.setVisibility(View.GONE);
				}
			}
			// The same replacement is done for family history, using the same joined text.
			if(falg == 2){
				if(list_jiazushi != null){
					list_jiazushi.clear();
				}
				tv_jiazhushi.setText(sb.toString());
				list_jiazushi = backList;
				if(sb.length()>0){
					tv_error_jzs.setVisibility(View.GONE);
				}
			}
			
			break;
		default:
			break;
		}
		
		// The base class is still called last, for every result code.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
