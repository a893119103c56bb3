/*
 * Shows the signed-in user's list of asked questions in a pull-to-refresh list, and keeps each
 * entry's status current from push and chat messages. A refresh or load-more request goes through
 * NetUtil.get2, whose callback parses the reply and posts a message to the handler. The handler
 * then replaces or extends the shared list, updates the adapter and stops the list's spinners.
 * Setup runs in onActivityCreated and every onResume triggers a refresh. Between onStart and
 * onStop the fragment sits in XXApp.mListeners1, so receiveNewMsg can update list entries and move
 * them to the top.
 */
package com.wangjie.fragmenttabhost;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.jalvador.util.TimeUtil;
import cn.jalvador.util.Util;

import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selrelio.adapter.WenzenAdapter;
import com.selrelio.app.XXApp;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.melsanor.yixin.activity.AskDoctorActivity;
import com.melsanor.yixin.activity.BaseActivity;
import com.melsanor.yixin.activity.BaseFragment;
import com.melsanor.yixin.model.IMMessage;
import com.melsanor.yixin.model.JzData;
import com.melsanor.yixin.model.JzDataList;
import com.melsanor.yixin.model.PushModel;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONObject;

public class WenzenFregment extends BaseFragment implements XListView.IXListViewListener, BaseActivity.AbsNewMsg,
		View.OnClickListener {
	private Activity mActivity;
	private XListView lstv;
	private WenzenAdapter wenzenAdapter;
	/**
	 * Passed as the modifytime query value for load-more; it keeps its last value while the list
	 * is empty, so it starts as an empty string.
	 */
	private String stime = ""; // 数据获取时间戳-结束-的数据
	private Gson gson;
	/**
	 * Sent as the num query parameter on both refresh and load-more requests.
	 */
	private int pageNum = 1000;
	private View mParent;
	/**
	 * The same instance is handed to WenzenAdapter, so every change here must be followed by
	 * notifyDataSetChanged.
	 */
	private List<JzData> list = new ArrayList<JzData>();
	private RelativeLayout rl_empty;
	private Button btn_fb; // 发布提问按钮
	/**
	 * Set true in onActivityCreated and cleared at the end of the first onResume, so the loading
	 * dialog appears once per created view.
	 */
	private boolean isFirstCreate; // 是否第一次创建,或者说是否第一次获取焦点 ,是否第一次resume
	private int uid; // 用户id
	
	/**
	 * Stops both the refresh and load-more indicators; called after every finished or skipped
	 * request.
	 */
	private void onLoad() {
		lstv.stopRefresh();
		lstv.stopLoadMore();
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fregment_wenzen, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must be set before the first onResume, which reads it to decide whether to show the
		// loading dialog.
		isFirstCreate = true;
		// Order matters: initEvents and initData use the views that initViews looks up, and
		// initData needs mActivity.
		initViews();
		initEvents();
		initData();
		service();
	}

	private void initViews() {
		mActivity = getActivity();
		mParent = getView();
		lstv = (XListView) mParent.findViewById(R.id.xListView);
		rl_empty = (RelativeLayout) mParent.findViewById(R.id.rl_empty);
		btn_fb = (Button) mParent.findViewById(R.id.btn_fb);
	}

	private void initEvents() {
		// Pulling up to load more is switched off; only pull-down refresh is active.
		lstv.setPullLoadEnable(false);
		lstv.setPullRefreshEnable(true);
		lstv.setXListViewListener(this);
		btn_fb.setOnClickListener(this);
	}

	private void initData() {
		// Falls back to 0 when no uid is stored.
		uid = PreferenceUtils.getPrefInt(mActivity, "uid", 0);
		gson = new Gson();
		// On the first run no refresh time is saved yet, so the current time is stored and shown;
		// later runs show the saved value.
		if (PreferenceUtils.getPrefString(mActivity, "WzRefreshTime_b", "").equals("")) {
			String firstRefreshTime = TimeUtil.getDateTimeR();
			lstv.setRefreshTime(firstRefreshTime);
			PreferenceUtils.setPrefString(mActivity, "WzRefreshTime_b", firstRefreshTime);
		} else {
			lstv.setRefreshTime(PreferenceUtils.getPrefString(mActivity, "WzRefreshTime_b", ""));
		}
		wenzenAdapter = new WenzenAdapter(list, mActivity);
		lstv.setAdapter(wenzenAdapter);
	}

	private void service() {
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Registers for pushed messages; onStop removes it again, so messages arriving while
		// stopped do not touch the list.
		XXApp.mListeners1.add(this);
		Util.print("xxx---onStart");
	}
	
	

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && getUserVisibleHint()) {
			Util.print("getUserVisibleHint----哈哈哈");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 第一次显示时弹出加载进度框
		if (isFirstCreate && NetUtil.isNetworkConnected(mActivity)) {
			// Shown only on the first resume and only with a network; the handler dismisses it
			// when any reply arrives.
			BaseActivity.showDialog2(mActivity,"加载中...");
		}
		
		Util.print("xxx---onResume");
		// Runs on every resume, not only the first, so returning to the fragment always reloads
		// the list.
		loadDataRefresh(0);
		isFirstCreate = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		Util.print("xxx---onPause");
		
	}

	@Override
	public void onStop() {
		super.onStop();
		Util.print("xxx---onStop");
		XXApp.mListeners1.remove(this);
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	@Override
	public void onDetach() {
		super.onDetach();
	}

	/*
	 *  下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Uses what 0, so the handler replaces the whole list.
		loadDataRefresh(0);
	}
	/*
	 *  上拉加载
	 */
	@Override
	public void onLoadMore() {
		// Uses what 1, so the handler appends to the list.
		loadDataMore(1);
	}
	/**
	 * On success, what is passed on to the handler; HTTP failures and parse errors both become
	 * message 3 instead.
	 */
	public void getData(String url,final int what) {
		NetUtil.get2(mActivity, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String result) {
				Util.print("接诊--get返回结果----------onFailure------------------" + result + "--arg0--"
						+ arg0.getExceptionCode());
				Message msg = handler.obtainMessage();
				msg.what = 3; // 返回结果错误
				handler.sendMessage(msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Util.print("接诊---onSuccess--" + arg0.result);
				try {
					// Expects a JSON object whose data field holds a string that Gson maps to
					// JzDataList; bad JSON or a missing field throws and lands in the catch.
					String dataString = new JSONObject(arg0.result).getString("data");
					JzDataList jzDataList = gson.fromJson(dataString, JzDataList.class);
					List<JzData> list3 = new ArrayList<JzData>();
					list3 = jzDataList.getList();
					Message msg = handler.obtainMessage();
					msg.what = what; // 返回结果成功
					msg.obj = list3;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including a null JzDataList from Gson, is reported as a
					// failure, so the spinners still stop.
					handler.sendEmptyMessage(3); // 返回结果错误
				}
			}
		});
	}	
	
	/**
	 * 加载下一页数据
	 */
	private void loadDataMore(int what) {
		// Example: if the last item has modify_time T, the request carries modifytime=T; with an
		// empty list the previous stime is sent again.
		if (list.size() > 0) {
			stime = list.get(list.size() - 1).getModify_time();
		} // 将上一页的最后一个数据的modify_time赋值给stime变量，方便加载更多数据
		if (NetUtil.isNetworkConnected(mActivity)) {
			Util.print("https://api.askclinic.example:8293/ask/askhistory/?num=" + pageNum + "&modifytime=" + stime);
			getData("https://api.askclinic.example:8293/ask/askhistory/?num=" + pageNum + "&modifytime=" + stime, what);
		} else {
			// Without a network no request is sent, but onLoad still stops the spinners.
			com.selrelio.util.T.show(mActivity, "网络连接有问题!", 1000);
			onLoad();
		}
	}
	
	/**
	 * 刷新数据
	 */
	private void loadDataRefresh(int what) {
		if (NetUtil.isNetworkConnected(mActivity)) {
			Util.print("https://api.askclinic.example:8293/ask/askhistory/?num=" + pageNum);
			// A refresh sends no modifytime, only the page size.
			getData("https://api.askclinic.example:8293/ask/askhistory/?num=" + pageNum, what);
		} else {
			com.selrelio.util.T.show(mActivity, "网络连接有问题!", 1000);
			onLoad();
		}
	}
	
	/**
	 * Bound to the looper of the thread that creates the fragment; handleMessage runs there and
	 * changes the views and the list.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Dismissed for every message, so the first-load dialog closes on success and on
			// failure alike.
			BaseActivity.dissMissDialog2(mActivity);
			switch (msg.what) {
			// A full refresh clears and refills the list, stamps the current time as the last
			// refresh time, and switches between the empty view and the list.
			case 0: // 刷新
				List<JzData> result = (List<JzData>) msg.obj;
				list.clear(); // 清除数据
				list.addAll(result);// 添加新数据
				wenzenAdapter.notifyDataSetChanged();// 通知更新数据
				onLoad();
				String firstRefreshTime = TimeUtil.getDateTimeR(); // 设置更新时间为
				// 现在
				PreferenceUtils.setPrefString(mActivity, "WzRefreshTime_b", firstRefreshTime);
				lstv.setRefreshTime(PreferenceUtils.getPrefString(mActivity, "WzRefreshTime_b", ""));// 在布局加载刷新时间
				if (list.isEmpty()) {
					rl_empty.setVisibility(View.VISIBLE);
					lstv.setVisibility(View.GONE);
				} else {
					rl_empty.setVisibility(View.GONE);
					lstv.setVisibility(View.VISIBLE);
				}
				break;
			case 1: // 加载
				// Load-more appends without touching the empty view or the refresh time.
				List<JzData> result2 = (List<JzData>) msg.obj;
				list.addAll(result2);// 添加新数据
				wenzenAdapter.notifyDataSetChanged();// 通知更新数据
				onLoad();
				break;
			case 3: // 网络非法,返回数据错误
				com.selrelio.util.T.show(mActivity, "加载失败", 1000);
				wenzenAdapter.notifyDataSetChanged();// 通知更新数据
				onLoad();
				break;
			case 4: // 无网加载
				lstv.startLoadMore();
				break;
			default:
				break;
			}
		};
	};
	
	/*
	 * 接收推送的聊天消息
	 * @see com.melsanor.yixin.activity.BaseActivity.AbsNewMsg#receiveNewMsg(java.lang.String, java.lang.String)
	 */
	@Override
	public void receiveNewMsg(String from, String message) {
		Util.print("病人接诊页面消息推送--"+message);
		// This from value marks a push notice parsed as PushModel; anything else is parsed as a
		// chat IMMessage.
		if ("messagepush.lll".equals(from)) {
			PushModel pushMode = gson.fromJson(message, PushModel.class);
			// Each push type sets a different status on the matching question: 7 sets 2, 4 sets 3,
			// and 2 sets 1 and also fills in the doctor fields.
			if (pushMode.getPushtype() == 7) { // 医生退款
				for (int i = 0; i < list.size(); i++) {
					// Only the first entry whose askid matches is changed, because of the break.
					if (pushMode.getQuestionid().equals(list.get(i).getAskid())) {
						list.get(i).setStatus(2);
						try { 
							JzData jzData_tempData = (JzData) list.get(i).deepCopy(); 
							// Moves the match to the top: inserting a copy at 0 shifts the
							// original from i to i+1, which is then removed. For i = 3, the copy
							// goes to 0 and the old item, now at 4, is dropped. If deepCopy
							// throws, the status change stays but the entry is not moved.
							list.add(0, jzData_tempData);
							list.remove(i+1);
						} catch (Exception e) { 
							e.printStackTrace(); 
						}
						break;
					}
				}
			}
			if (pushMode.getPushtype() == 4) { // 提醒用户医生已回复用户的提问信息
				for (int i = 0; i < list.size(); i++) {
					if (pushMode.getQuestionid().equals(list.get(i).getAskid())) {
						list.get(i).setStatus(3);
						try { 
							JzData jzData_tempData = (JzData) list.get(i).deepCopy(); 
							list.add(0, jzData_tempData);
							list.remove(i+1);
						} catch (Exception e) { 
							e.printStackTrace(); 
						}
						break;
					}
				}
			}
			if (pushMode.getPushtype() == 2) { // 接诊
				for (int i = 0; i < list.size(); i++) {
					// Type 2 matches on the question id inside doctorinfo rather than on the
					// top-level questionid.
					if (pushMode.getDoctorinfo().getQuestionid().equals(list.get(i).getAskid())) {
						list.get(i).setStatus(1);
						list.get(i).setDoctor(pushMode.getDoctorinfo().getName()); // 医生名字
						list.get(i).setHospital(pushMode.getDoctorinfo().getHospital()); // 医院
						list.get(i).setDoctor_head(pushMode.getDoctorinfo().getHead());; // 医生头像
						list.get(i).setDruid(pushMode.getDoctorinfo().getUid()); // 医生Uid
						try { 
							JzData jzData_tempData = (JzData) list.get(i).deepCopy(); 
							list.add(0, jzData_tempData);
							list.remove(i+1);
						} catch (Exception e) { 
							e.printStackTrace(); 
						}
						break;
					}
				}
			}
			// Runs after any push notice, even when no entry matched.
			wenzenAdapter.notifyDataSetChanged();// 通知更新数据
		}  else {

			Util.print("病人接诊页---聊天消息--");
			// 聊天消息
			IMMessage receiveMsg = gson.fromJson(message, IMMessage.class);
			// A chat message with an askid marks the matching question as taken (status 1) and
			// moves it to the top in the same way as the push cases.
			if (receiveMsg != null) {
				if (receiveMsg.getAskid() != null) {
					for (int i = 0; i < list.size(); i++) {
						if (receiveMsg.getAskid().equals(list.get(i).getAskid())) {
							list.get(i).setStatus(1); // 变成接诊状态
							try { 
								JzData jzData_tempData = (JzData) list.get(i).deepCopy(); 
								list.add(0, jzData_tempData);
								list.remove(i+1);
							} catch (Exception e) { 
								e.printStackTrace(); 
							}
							break;
						}
					}
					wenzenAdapter.notifyDataSetChanged();// 通知更新数据
				}
			}
		}
	}


	@Override
	public void onClick(View v) {
		// btn_fb is the only view registered with this listener; a click opens AskDoctorActivity.
		Intent intent = new Intent(mActivity, AskDoctorActivity.class);
		mActivity.startActivity(intent);
	}
}
