/*
 * Lets the user choose a number of reward points from three presets or a typed custom amount,
 * checks it, asks for confirmation, then posts it to one of two server endpoints. onCreate injects
 * the views, then runs initViews, initEvents and initData in that order. Every input writes into
 * tv_reward_sugar_count, and click reads only that view. Which endpoint and body are used depends
 * on the "asdid" and "doctorID" intent extras. Both confirmation dialogs post through send2 with
 * the shared requestCallBack, which reads the reply and closes the screen on success.
 */
package com.melsanor.yixin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.brivolia.tampletfragment.view.TitleView.OnLeftButtonClickListener;
import com.brivolia.tampletfragment.view.TitleView.OnRightButtonClickListener;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The left title button's listener is this class's onClick(View); the other click handlers are
 * anonymous classes or the injected click method.
 */
public class JltdActivity extends SwipeBackActivity implements OnLeftButtonClickListener, OnRightButtonClickListener,
		OnClickListener {

	@ViewInject(R.id.title)
	TitleView title;
	@ViewInject(R.id.rb_reward_sugar_small)  //奖励糖豆小
	RadioButton rb_reward_sugar_small;
	@ViewInject(R.id.rb_reward_sugar_middle)  //中
	RadioButton rb_reward_sugar_middle;
	@ViewInject(R.id.rb_reward_sugar_large)    //大
	RadioButton rb_reward_sugar_large;
	@ViewInject(R.id.rg_reward_sugar_select)//  选择奖励糖豆的数量  
	RadioGroup rg_reward_sugar_select ;
	@ViewInject(R.id.ck_sf)//   多选按钮
	CheckBox ck_sf;
	/**
	 * The amount that gets sent: the preset radios, the checkbox and the custom field all write
	 * their value here as text.
	 */
	@ViewInject(R.id.tv_reward_sugar_count)//  选择奖励糖豆后，奖励的糖豆数
	TextView tv_reward_sugar_count;
	/**
	 * The custom amount field, enabled only while ck_sf is checked; its text is copied into
	 * tv_reward_sugar_count as the user types.
	 */
	@ViewInject(R.id.et_show_reward_sugar_count)
	EditText et_show_reward_sugar_count;
	

	/**
	 * Holds whichever confirmation dialog was shown last; each new dialog replaces the reference.
	 */
	private Dialog dialog;
	private JSONObject resultObject;
	/**
	 * Set in initViews; the callbacks, toasts and PreferenceUtils use it as their context, so it
	 * must be assigned before initData runs.
	 */
	public Activity mActivity;
	/**
	 * Read from preferences with a default of 0, and sent as patient_id in the doctor request
	 * body.
	 */
	private int uid;
	/**
	 * Comes from the "asdid" extra; a non-empty value selects the ask endpoint, and any non-null
	 * value makes a successful reply return a result to the caller.
	 */
	private String askid;
	private String doctor_id;
	//医生的时候用到这个json
	private JSONObject rewardDoctorSuagar;
	//这个是非医生用到的
	private JSONObject rewardSuagar;

	
	
	 /**
	  * One callback handles replies from both endpoints, so replies are not told apart by where
	  * they were sent.
	  */
	 RequestCallBack  requestCallBack=new  RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {

			BaseActivity.dissMissDialog2(mActivity);
			Util.print("奖励糖豆--get返回结果----------onFailure------------------"+msg);
			System.out.println("...............................................奖励糖豆失败");
			Toast.makeText(mActivity, "奖励糖豆失败", 0).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// Closes the progress dialog that the confirm button opened before posting.
			BaseActivity.dissMissDialog2(mActivity);
			Util.print("奖励糖豆--get返回结果----------------------------"+responseInfo.result);
			try {
				resultObject = new JSONObject(responseInfo.result);
				// The "data" field is parsed again as its own object; re_add_status "0" means
				// success and "1" means the balance is too low, and any other value shows nothing
				// and keeps the screen open.
				String result = resultObject.getString("data");
				JSONObject sugarOderDetials = new JSONObject(result);
				if("0".equals(sugarOderDetials.getString("re_add_status"))){
					Toast.makeText(mActivity, "成功奖励糖豆", 0).show();
					// Only the ask flow hands the awarded count back to the caller through
					// RESULT_OK and the "add_point_count" extra; the doctor flow closes with no
					// result.
					if(askid!=null){
						Intent it = new Intent();
						it.putExtra("add_point_count", sugarOderDetials.getInt("add_point_count"));
						setResult(RESULT_OK,it);
					}
					KeyboardUtil.hideSoftInput(JltdActivity.this);
					onBackPressed();	
					
				}else if("1".equals(sugarOderDetials.getString("re_add_status"))){
					Toast.makeText(mActivity, "你的糖豆不足", 0).show();
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	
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
		setContentView(R.layout.activity_jltd);
		// Must run before initEvents, because the injected view fields are null until then.
		ViewUtils.inject(this);
		XXApp.getInstance().addActivity(this);
		initViews();
		initEvents();
		initData();

		
	}
	
	private void initEvents() {
		title.setLeftButton("",this);
		//设置选择奖励糖豆的点击事件监听器
		rg_reward_sugar_select.getChildAt(0).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println(rb_reward_sugar_small.isChecked()+".............................rb_reward_sugar_small");
				ck_sf.setChecked(false);
				tv_reward_sugar_count.setText("500");
			}
		});
		
		rg_reward_sugar_select.getChildAt(1).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println(rb_reward_sugar_middle.isChecked()+".............................rb_reward_sugar_middle");
				ck_sf.setChecked(false);
				tv_reward_sugar_count.setText("1000");
			}
		});
		rg_reward_sugar_select.getChildAt(2).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						System.out.println(rb_reward_sugar_large.isChecked()+".............................rb_reward_sugar_large");
						ck_sf.setChecked(false);
						tv_reward_sugar_count.setText("2000");
					}
		});
		// The click handler runs after the checkbox has toggled. Clearing the radios and writing
		// "0" means that checking or unchecking both leave the amount at 0 until a number is typed
		// or a preset is picked.
		ck_sf.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println(ck_sf.isChecked()+".............................ck_sf");
				rg_reward_sugar_select.clearCheck();
				tv_reward_sugar_count.setText("0");
			}
		});
		ck_sf.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The field is disabled before it is emptied, so the text watcher ignores
						// the cleared text and the amount written by the other handler stays.
						if(isChecked){
							et_show_reward_sugar_count.setEnabled(true);
						}else{
							et_show_reward_sugar_count.setEnabled(false);
							et_show_reward_sugar_count.clearFocus();
							et_show_reward_sugar_count.setText("");
						}
					}
				});
		
		et_show_reward_sugar_count.addTextChangedListener(new TextWatcher() {
			//这个方法是在文本框输入过程中调用
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Copies the whole current text, not just the change; typing "1", "2", "0" leaves
				// the amount at "120".
				if(et_show_reward_sugar_count.isEnabled()){
					tv_reward_sugar_count.setText(s);
				}
			}
			//这个方法是输入之前调用
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			//这个方法是输入后调用
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
	
	private void initData() {
		uid = PreferenceUtils.getPrefInt(mActivity, "uid", 0);
		
		Intent intent = getIntent();
		// The ask id is read under the key "asdid", not "askid".
		askid = intent.getStringExtra("asdid");
		doctor_id = intent.getStringExtra("doctorID");
		
		System.out.println("askid.........................."+askid);
		System.out.println("doctor_id.........................."+doctor_id);
		title.setTitle("奖励糖豆");
		// Each request body is created once per activity; pressing Next again overwrites the same
		// keys with the new amount.
		rewardSuagar = new JSONObject();
		rewardDoctorSuagar = new JSONObject();
		
	}
	private void initViews() {
		mActivity = this;
	}

	@OnClick({R.id.btn_qx,R.id.btn_next})
	public void click(View view){
		switch (view.getId()) {
		case R.id.btn_next:
			// The checks run in order: empty or "0", then below 100, then above 10000, then four
			// exact strings that are refused. "99" fails the lower bound, while "1000" passes
			// every check.
			String add_point_count = tv_reward_sugar_count.getText().toString();
			if(add_point_count.equals("0") || add_point_count.length()==0){
				Toast.makeText(mActivity, "奖励糖豆请在100~10000之间", 0).show();
			}else
				if((Integer.parseInt(add_point_count)<100)){
					Toast.makeText(mActivity, "奖励糖豆请在100~10000之间", 0).show();
				}else{
					if((Integer.parseInt(add_point_count)>10000)){
						Toast.makeText(mActivity, "奖励糖豆请在100~10000之间", 0).show();
					}else{
						if (add_point_count.equals("250")) {
							Toast.makeText(mActivity, "亲，不支持糖豆数250，请您重新填写", 0).show();
						}else{
							if (add_point_count.equals("380")) {
								Toast.makeText(mActivity, "亲，不支持糖豆数380，请您重新填写", 0).show();
							}else{
								if (add_point_count.equals("438")) {
									Toast.makeText(mActivity, "亲，不支持糖豆数438，请您重新填写", 0).show();
								}else{
									if (add_point_count.equals("748")) {
										Toast.makeText(mActivity, "亲，不支持糖豆数748，请您重新填写", 0).show();
									}else{
										// The two ids are checked one after the other, so if both
										// are non-empty, both bodies are filled and both dialogs
										// open. The amount is stored as a string in each body.
										if((askid!=null)&&!("".equals(askid))){
											try {
												rewardSuagar.put("add_point_count", add_point_count);
												rewardSuagar.put("ask_id", askid);
											} catch (JSONException e) {
												e.printStackTrace();
											}
											showDialog();
										}
										if((doctor_id!=null)&&!("".equals(doctor_id))){
											try {
												rewardDoctorSuagar.put("patient_id", uid);
												rewardDoctorSuagar.put("doctor_id", doctor_id);
												rewardDoctorSuagar.put("re_add_point_count", add_point_count);
												System.out.println("有医生id..................................开始请求网络"+uid+doctor_id+add_point_count);
											} catch (JSONException e) {
												e.printStackTrace();
											}
											showDoctorDialog();
										}
									}
								}
							}
						}
					}
				}
			
			break;
		default:
			break;
		}
	}

	/**
	 * 显示奖励医生糖豆对话框
	 * 弹出对话框
	 * 是否确定奖励糖豆对话框
	 * */
	private void showDoctorDialog() {
		// Confirm closes the dialog, shows a progress dialog and posts the doctor body. Cancel, or
		// a tap outside the dialog, only closes it.
		AlertDialog.Builder builder = new Builder(this,R.style.dialog_web);
		View view = View.inflate(this, R.layout.dialog_sure_jltd, null);

		builder.setView(view);
		final Dialog doctorDialog = builder.create();
		Button btnSure = (Button) view.findViewById(R.id.bt_sure);

		Button bntCancel = (Button) view.findViewById(R.id.bt_cancel);
		
		bntCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doctorDialog.dismiss();
			}
		});
		
		btnSure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doctorDialog.dismiss();
				BaseActivity.showDialog2(mActivity, "加载中");
				send2("https://api.sugarapp.example:8293/ask/doctorbriefpoint/", rewardDoctorSuagar);
				
			}
		});
		
	    dialog= doctorDialog;
	    dialog.setCanceledOnTouchOutside(true);
	    dialog.show(); 
	}

	/**
	 * 显示奖励糖豆对话框
	 * 弹出对话框
	 * 是否确定奖励糖豆对话框
	 * */
	private void showDialog() {
		// Built the same way as the doctor dialog, but confirm posts rewardSuagar to the ask
		// endpoint instead.
		AlertDialog.Builder builder = new Builder(this,R.style.dialog_web);
		View view = View.inflate(this, R.layout.dialog_sure_jltd, null);

		builder.setView(view);
		final Dialog askDialog = builder.create();
		Button btnSure = (Button) view.findViewById(R.id.bt_sure);

		Button bntCancel = (Button) view.findViewById(R.id.bt_cancel);
		
		bntCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				askDialog.dismiss();
			}
		});
		
		btnSure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				askDialog.dismiss();
				BaseActivity.showDialog2(mActivity, "加载中...");
				send2("https://api.sugarapp.example:8293/ask/askaddpoints/", rewardSuagar);
			}
		});
		
	    dialog= askDialog;
	    dialog.setCanceledOnTouchOutside(true);
	    dialog.show(); 
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	
	/**
	 * Posts the body with the shared requestCallBack, so both endpoints' replies go through the
	 * same success and failure handling.
	 */
	public void send2(String url,JSONObject object) {
		NetUtil.post(mActivity, url, object,requestCallBack);
	}


	@Override
	public void onClick(View button) {
		KeyboardUtil.hideSoftInput(this);
		onBackPressed();
	}


	

}
