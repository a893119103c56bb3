/*
 * Shows the service tab: three entry rows, one each for reminders, drug management and the drug
 * library, plus a list of today's reminders loaded from the server. The uid is read from
 * preferences before initViews binds the views. service() then builds its request from that uid on
 * every onResume and on each retry tap. Three views share the status area: ll_bl is the loading
 * view, lv_remind the list and tv_refush the retry text. The request callbacks set one of them
 * visible and hide the other two.
 */
package com.wangjie.fragmenttabhost;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selrelio.adapter.RemindAdapter;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.melsanor.yixin.activity.BaseFragment;
import com.melsanor.yixin.activity.DrugLibraryActivity;
import com.melsanor.yixin.activity.ManageDrugActivity;
import com.melsanor.yixin.activity.RemindersActivity;
import com.melsanor.yixin.model.RemindDay;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TabService extends BaseFragment implements View.OnClickListener {
	private View mView;
	private Activity mActivity;
	private TitleView mTitle;
	private ListView lv_remind;
	
	private RemindAdapter remindAdapter;
	/**
	 * Reused across requests: each successful parse clears it before refilling, so repeated
	 * resumes never stack duplicate items.
	 */
	private List<RemindDay> days = new ArrayList<RemindDay>();
	private RelativeLayout rl1,rl2,rl3;
	private Dialog dialog;
	private FrameLayout frameLayout_root;
	/**
	 * Holds the last item parsed by the most recent successful request.
	 */
	RemindDay day;
	ProgressBar pb_bl;
	private LinearLayout ll_bl;
	private TextView tv_refush;
	/**
	 * Read in onActivityCreated, with 0 when nothing is stored, and placed into the request path
	 * by service().
	 */
	int uid;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		System.out.println("EEEEEEEEEEEE____onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("EEEEEEEEEEEE____onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("EEEEEEEEEEEE____onCreateView");
		return inflater.inflate(R.layout.tab_service, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The uid is read before initViews, and service() must run after both because its
		// callbacks write to the views bound there.
		uid = PreferenceUtils.getPrefInt(this.getActivity(), "uid", 0);
		initViews();
	}

	/**
	 * Binds the status, list and row views and registers this fragment as the click handler for
	 * the three rows and the retry text.
	 */
	private void initViews() {
	
		mActivity = getActivity();
		mView = getView();
		ll_bl = (LinearLayout) mView.findViewById(R.id.ll_bl);
		pb_bl = (ProgressBar) mView.findViewById(R.id.pb_bl_service);
		rl1 = (RelativeLayout) mView.findViewById(R.id.rl1);
		rl2 = (RelativeLayout) mView.findViewById(R.id.rl2);
		rl3 = (RelativeLayout) mView.findViewById(R.id.rl3);
		tv_refush = (TextView) mView.findViewById(R.id.tv_refush_remind);
		mTitle = (TitleView) mView.findViewById(R.id.title);
		lv_remind = (ListView) mView.findViewById(R.id.lv_remind);
		tv_refush.setOnClickListener(this);
		rl1.setOnClickListener(this);
		rl2.setOnClickListener(this);
		rl3.setOnClickListener(this);
		mTitle.setTitle("我的服务");

	}
	
	/**
	 * Shows the guide layout full screen with service_bg as the first image's background. Tapping
	 * the root frame closes it.
	 */
	private void initDialog() {
		dialog = new Dialog(this.getActivity(), R.style.Dialog_Fullscreen);
		
		dialog.setContentView(R.layout.guide_activity);
		ImageView iv = (ImageView)dialog.findViewById(R.id.imageView_1);
		ImageView iv2 = (ImageView)dialog.findViewById(R.id.imageView_2);
		
		iv.setBackgroundResource(R.drawable.service_bg);
	
		frameLayout_root = (FrameLayout)dialog.findViewById(R.id.frameLayout_root);
		frameLayout_root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		
	}
   
	
	/**
	 * The request path ends in the uid followed by "/?period=today"; for example, uid 42 gives
	 * ".../list/42/?period=today".
	 */
	private void service(){
		String period = "today";
		String p = "/?period="+period;
		Log.i("接口","https://api.bbt.example:8293/api/schedule/task/list/"+uid+p);
		
		
		NetUtil.get2(mActivity, "https://api.bbt.example:8293/api/schedule/task/list/"+uid+p, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				 // On failure a toast is shown and only the retry text stays visible, so the user
				 // can tap it to call service() again.
				 T.show(mActivity, "加载失败！", 1000);
				 tv_refush.setVisibility(View.VISIBLE);
				 ll_bl.setVisibility(View.GONE);
				 lv_remind.setVisibility(View.GONE);
				Util.print("今日提醒失败--arg0--" + arg0 + "--arg1--"
						+ arg1);
				
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// Shows the loading view while the body is parsed. The body must be a JSON array;
				// any other body raises JSONException, which the catch turns into the retry state.
				ll_bl.setVisibility(View.VISIBLE);
				tv_refush.setVisibility(View.GONE);
				 lv_remind.setVisibility(View.GONE);
				Util.print("今日提醒成功--arg0--" + arg0.result.toString());
				
				try {
					JSONArray array =new JSONArray(arg0.result.toString());
					days.clear();
					for(int i= 0;i<array.length();i++){
						Gson gson = new Gson();
						 // Each array element is mapped with Gson onto a RemindDay. An empty array
						 // still ends with a visible, empty list.
						 day = gson.fromJson(array.get(i).toString(), RemindDay.class);
						days.add(day);
						
					}
					 ll_bl.setVisibility(View.GONE);
					 lv_remind.setVisibility(View.VISIBLE);
						// A new adapter is built for each successful load rather than notifying
						// the old one.
						remindAdapter = new RemindAdapter(days,mActivity);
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
		// Reloading on each resume refreshes the list after the user returns from the reminder or
		// drug screens.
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
	public void onDestroyView() {
		super.onDestroyView();
		System.out.println("EEEEEEEEEEEE____onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("EEEEEEEEEEEE____onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		System.out.println("EEEEEEEEEEEE____onDetach");
	}

 
	@Override
	public void onClick(View v) {
		
		// One intent is built up front and given its target class in the branch for the clicked
		// view's id.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rl1:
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
			 // The loading view appears and the retry text hides before the new request, matching
			 // the state onSuccess starts from.
			 ll_bl.setVisibility(View.VISIBLE);
			 tv_refush.setVisibility(View.GONE);
			 lv_remind.setVisibility(View.GONE);
			service();
			break;
		}
		
	}


}
