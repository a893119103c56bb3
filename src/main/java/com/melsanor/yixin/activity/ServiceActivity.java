/*
 * Medication service tab. Three rows open the reminders, drug management and drug library screens,
 * and a list shows today's reminders for the uid stored in preferences. The reminder fetch runs on
 * every onResume and again when the retry text is tapped. Three views are switched so that each
 * step leaves exactly one visible: the ll_bl loading block, the tv_refush retry text, or the
 * lv_remind list. The reply is a JSON array; each element is mapped by Gson to a RemindDay and
 * collected into days, and a new adapter is built over that list after each successful parse.
 */
package com.melsanor.yixin.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selrelio.adapter.RemindAdapter;
import com.selrelio.app.XXApp;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.melsanor.yixin.model.RemindDay;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 *服务
 */
public class ServiceActivity extends BaseActivity implements View.OnClickListener {


	private Activity mActivity;
	private RelativeLayout rl1;
	private RelativeLayout rl2;
	private RelativeLayout rl3;
	private LinearLayout ll_bl;
	ProgressBar pb_bl;
	private TextView tv_refush;
	private TitleView mTitle;
	private ListView lv_remind;
	private RemindAdapter remindAdapter;
	/**
	 * This list is reused across fetches; it is cleared before each refill so repeated resumes do
	 * not pile up duplicate entries.
	 */
	private List<RemindDay> days = new ArrayList<RemindDay>();
	int uid;
	RemindDay day;
	private Dialog dialog;
	private FrameLayout frameLayout_root;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_service);
		XXApp.getInstance().addActivity(this);
		// With no stored uid this is 0, and the request path ends in "/list/0".
		uid = PreferenceUtils.getPrefInt(ServiceActivity.this, "uid", 0);
		initViews();
	}

	private void initViews() {
		// Set before any listener is attached, because the click handler and the network callbacks
		// use it as their Context.
		mActivity = this;
		ll_bl = (LinearLayout) findViewById(R.id.ll_bl);
		pb_bl = (ProgressBar) findViewById(R.id.pb_bl_service);
		rl1 = (RelativeLayout) findViewById(R.id.rl1);
		rl2 = (RelativeLayout) findViewById(R.id.rl2);
		rl3 = (RelativeLayout) findViewById(R.id.rl3);
		tv_refush = (TextView) findViewById(R.id.tv_refush_remind);
		mTitle = (TitleView) findViewById(R.id.title);
		lv_remind = (ListView) findViewById(R.id.lv_remind);

		tv_refush.setOnClickListener(this);
		rl1.setOnClickListener(this);
		rl2.setOnClickListener(this);
		rl3.setOnClickListener(this);

		mTitle.setTitle("我的用药");
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				KeyboardUtil.hideSoftInput(ServiceActivity.this);
				ServiceActivity.super.onBackPressed();
			}
		});

	}

	private void initDialog(){
		// Full-screen dialog showing the service_bg picture on the guide layout.
		dialog=new Dialog(mActivity, R.style.Dialog_Fullscreen);
		dialog.setContentView(R.layout.guide_activity);
		ImageView iv=(ImageView) dialog.findViewById(R.id.imageView_1);
		ImageView iv2=(ImageView) dialog.findViewById(R.id.imageView_2);
		iv.setBackgroundResource(R.drawable.service_bg);

		frameLayout_root=(FrameLayout)dialog.findViewById(R.id.frameLayout_root);
		// A tap anywhere on the root frame closes the guide.
		frameLayout_root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void service() {
		/**
		 * 当日提醒
		 */
		String period="/?period=today";
		// For uid 42 this logs and requests ".../schedule/task/list/42/?period=today".
		Log.i("接口", "https://api.service.example:8293/api/schedule/task/list/" + uid+period);

		NetUtil.get2(ServiceActivity.this,"https://api.service.example:8293/api/schedule/task/list/" + uid+period, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				T.show(mActivity, "加载失败！",  1000);
				tv_refush.setVisibility(View.VISIBLE);
				ll_bl.setVisibility(View.GONE);
				lv_remind.setVisibility(View.GONE);
				Util.print("今日提醒失败--arg0--" + arg0 + "--arg1--" + arg1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// The loading block is shown while the body is parsed; the list appears only after
				// parsing succeeds.
				ll_bl.setVisibility(View.VISIBLE);
				tv_refush.setVisibility(View.GONE);
				lv_remind.setVisibility(View.GONE);
				Util.print("今日提醒成功--arg0--" + arg0.result.toString());
				try {
					JSONArray array = new JSONArray(arg0.result.toString());
					days.clear();
					for (int i = 0; i < array.length(); i++) {
						Gson gson = new Gson();
						// Each element is turned back into a string and mapped on its own. After
						// the loop, day holds the last element.
						day = gson.fromJson(array.get(i).toString(), RemindDay.class);//先解析出当前对象
						days.add(day);//添加到集合
					}

					ll_bl.setVisibility(View.GONE);
					lv_remind.setVisibility(View.VISIBLE);
					// The adapter is recreated over the same days list rather than reused.
					remindAdapter = new RemindAdapter(days, mActivity);
					lv_remind.setAdapter(remindAdapter);
					Log.i("解析后的集合----------->", days.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					tv_refush.setVisibility(View.VISIBLE);
					ll_bl.setVisibility(View.GONE);
					lv_remind.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		System.out.println("EEEEEEEEEEEE____onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("EEEEEEEEEEEE____onResume");
		// Reloading on each resume means that returning from the three child screens refreshes
		// today's reminders.
		service();
	}
	

	@Override
	public void onPause() {
		super.onPause();
		System.out.println("EEEEEEEEEEEE____onPause");
	}
	@Override
	public void onStop() {
		super.onStop();
		System.out.println("EEEEEEEEEEEE____onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("EEEEEEEEEEEE____onDestroy");
	}

	@Override
	public void onClick(View v) {
		// One Intent is shared, and each row sets its own target class; the retry case does not
		// use it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rl1:
			// 用药管理
			intent.setClass(mActivity, RemindersActivity.class);
			mActivity.startActivity(intent);
			break;
		case R.id.rl2:
			intent.setClass(mActivity, ManageDrugActivity.class);
			mActivity.startActivity(intent);
			break;
		case R.id.rl3:
			intent.setClass(mActivity, DrugLibraryActivity.class);
			mActivity.startActivity(intent);
			break;

		case R.id.tv_refush_remind:
			// The loading block is shown at once so that the user sees progress before the request
			// returns.
			ll_bl.setVisibility(View.VISIBLE);
			tv_refush.setVisibility(View.GONE);
			lv_remind.setVisibility(View.GONE);
			service();
			break;
		}
	}
}
