/*
 * Shows a private-chat list that is fetched from a server. On activity creation it binds the views
 * and sets the header click handler, builds the adapter over the shared list, and sends the first
 * request. It requests the list again on each resume and after an OK result from the page it
 * opens. One shared callback parses the reply's "data" field into the list, redraws it, and shows
 * or hides the header by item count. From onStart to onStop it stays registered for new-message
 * callbacks.
 */
package com.wangjie.fragmenttabhost;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.jalvador.util.Util;

import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selrelio.adapter.SiliaoAdapter;
import com.selrelio.app.XXApp;
import com.selrelio.util.NetUtil;
import com.melsanor.yixin.activity.Activity_HTML5;
import com.melsanor.yixin.activity.BaseActivity;
import com.melsanor.yixin.activity.BaseFragment;
import com.melsanor.yixin.db.RecentChatDao;
import com.melsanor.yixin.model.RecentChat;
import com.melsanor.yixin.model.SiliaoModel;
import com.melsanor.yixin.model.SiliaoModelList;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class SiliaoFregment extends BaseFragment implements View.OnClickListener, BaseActivity.AbsNewMsg {
	private ListView mListview;
	private View mParent;
	private FragmentActivity mActivity;
	private String jid;
	private RecentChatDao recentChatDao;
	private ArrayList<RecentChat> recentChats;
	private LoaderAdapter2 adapter2;
	private LinearLayout ll_head;
	private View view_line;
	private SiliaoAdapter siliaoAdapter;
	/**
	 * The adapter holds this same list object, and it is changed in place, so new rows appear only
	 * after notifyDataSetChanged.
	 */
	List<SiliaoModel> list = new ArrayList<SiliaoModel>();
	private SiliaoModelList siliaoModelList;
	private Gson gson;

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
		View view = inflater.inflate(R.layout.fregment_siliao, container, false);
		return view;
	}

	/**
	 * The order matters: initViews fills the view fields and mActivity that the later steps use,
	 * and initData must create gson and the adapter before service() can lead to a reply.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		initEvents();
		initData();
		service();
	}

	/**
	 * Shows the header and hides the list.
	 */
	public void show() {
		ll_head.setVisibility(View.VISIBLE);
		view_line.setVisibility(View.VISIBLE);
		mListview.setVisibility(View.GONE);
	}

	private void initViews() {
		mActivity = getActivity();
		mParent = getView();
		mListview = (ListView) mParent.findViewById(R.id.listview_patient);
		ll_head = (LinearLayout) mParent.findViewById(R.id.ll_head);
		view_line = mParent.findViewById(R.id.view_line);
	}

	private void initEvents() {
		ll_head.setOnClickListener(this);
	}

	private void initData() {
		recentChatDao = new RecentChatDao(mActivity);
		recentChats = new ArrayList<RecentChat>();
		gson = new Gson();
		siliaoAdapter = new SiliaoAdapter(SiliaoFregment.this, mActivity, list);
		mListview.setAdapter(siliaoAdapter);
	}

	private void service() {
		// 从服务器 获取数据
		getData("https://api.chatservice.example:8293/ask/privatechatlist/");
	}

	/**
	 * Orders newest first by numeric time. For example, rhs 200 and lhs 100 return 1, which puts
	 * rhs ahead. A time that is not a number throws NumberFormatException.
	 */
	Comparator<RecentChat> comparator = new Comparator<RecentChat>() {

		@Override
		public int compare(RecentChat lhs, RecentChat rhs) {
			long rhs_time = Long.valueOf(rhs.getTime());
			long lhs_time = Long.valueOf(lhs.getTime());

			return (rhs_time > lhs_time) ? 1 : (rhs_time < lhs_time) ? -1 : 0;
		}
	};

	private void refresh() {
		recentChats.clear();
		// If the DAO throws ParseException, the trace is printed and recentChats stays as the
		// cleared list.
		try {
			recentChats = recentChatDao.findAllRecentChat(jid);
			adapter2.notifyDataSetChanged();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Adding the listener here and removing it in onStop limits receiveNewMsg calls to the
		// started state.
		XXApp.mListeners1.add(this);
		Util.print("思路---onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		Util.print("思路---onResume");
		// The first display also requests from onActivityCreated, so the list is fetched twice
		// then.
		getData("https://api.chatservice.example:8293/ask/privatechatlist/");
	}

	@Override
	public void onStop() {
		super.onStop();
		Util.print("思路---onStop");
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

	/**
	 * 打开选择医生页面。
	 */
	@Override
	public void onClick(View v) {
		// Opens the HTML5 page in doctor-choosing mode, started through the host activity with
		// request code 10.
		Intent i = new Intent(mActivity, Activity_HTML5.class);
		i.putExtra("ChoiceDoctors", true);
		mActivity.startActivityForResult(i, 10);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, so any OK result reloads the list. The dialog shown here is
		// closed by either callback branch.
		if (resultCode == mActivity.RESULT_OK) {
			BaseActivity.showDialog2(mActivity, "加载中...");
			// 更新 思路 列表
			getData("https://api.chatservice.example:8293/ask/privatechatlist/");
		}
	}

	/**
	 * 设置fragment可不可见的时间回调接口。
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && this.getUserVisibleHint()) {
			Util.print("SiliaoFregment----getUserVisibleHint----哈哈哈");
		}
	}

	/**
	 * Every getData call uses this one callback.
	 */
	RequestCallBack requestCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
			Util.print("私聊列表--get返回结果----------onFailure------------------" + msg);
			// Closing the dialog on failure too keeps it from staying open after a failed reload.
			BaseActivity.dissMissDialog2(mActivity);
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			Util.print("私聊列表--get返回结果----------------------------" + responseInfo.result);
			BaseActivity.dissMissDialog2(mActivity);

			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(responseInfo.result);
				String result1 = jsonObject.getString("data");
				siliaoModelList = gson.fromJson(result1, SiliaoModelList.class);
				Util.print("王小二--" + siliaoModelList);
				// More than one entry hides the header. With zero or one entry, for example size
				// 1, the header shows above the list.
				if (siliaoModelList.getList().size() > 1) {
					ll_head.setVisibility(View.GONE);
					view_line.setVisibility(View.GONE);
					mListview.setVisibility(View.VISIBLE);
				} else {
					ll_head.setVisibility(View.VISIBLE);
					view_line.setVisibility(View.VISIBLE);
					mListview.setVisibility(View.VISIBLE);
				}
				// If "data" is missing or the list is null, the exception is caught first, and the
				// old rows stay.
				list.clear();
				list.addAll(siliaoModelList.getList());
				siliaoAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	};

	public void getData(String url) {
		// This needs mActivity, which is set only in initViews.
		NetUtil.get2(mActivity, url, requestCallBack);

	}

	@Override
	public void receiveNewMsg(String from, String message) {
		// 推送消息不刷新列表
		if (!"messagepush.lll".equals(from)) {
			siliaoAdapter.notifyDataSetChanged();
		}
	}
}
