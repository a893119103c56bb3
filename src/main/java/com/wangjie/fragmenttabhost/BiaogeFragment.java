/*
 * Loads a user's blood-sugar records from a paged HTTP endpoint into a pull-to-refresh XListView.
 * initViews binds the views, restores the last refresh label from preferences and calls
 * loadData(0). loadData picks the row offset, and send fetches the page through NetUtil, parses
 * the JSON array with Gson and posts it to the handler. Message code 0 replaces the shared list
 * and 1 appends to it, then the handler refreshes the adapter and the empty-state views. A network
 * or parse failure shows the retry text and stops the list's indicators.
 */
package com.wangjie.fragmenttabhost;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jalvador.util.TimeUtil;

import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selrelio.adapter.BiaogeAdapter;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.melsanor.yixin.activity.BaseFragment;
import com.melsanor.yixin.model.result.XueTangResult;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;

public class BiaogeFragment extends BaseFragment implements View.OnClickListener,
		XListView.IXListViewListener {

	private ProgressBar pb_bl;
	private TextView tv_bl;
	private LinearLayout ll_bl;

	// 刷新
	private TextView tv_refush;
	// 数据加载失败布局
	private LinearLayout ll_xuetang;
	private XListView listview_xuetang;
	private FragmentActivity mActivity;
	// 血糖适配器
	private BiaogeAdapter biaogeAdapter;
	// 血糖数据集合
	private List<XueTangResult> list;
	// 血糖表头
	private LinearLayout ll_head;
	// 空背景
	private ImageView iv_empty;

	// 取得服务器的用户id
	int uid;
	// 在线数据集合
	private List<XueTangResult> baclist = new ArrayList<XueTangResult>();
	private View mParent;

	// 上拉加载
	private int pagesize = 10;
	private int startnum = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.xuetang_table, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 初始化组件和数据
		initViews();
		service();
	}

	private void service() {

	}

	private void initViews() {
		mActivity = getActivity();
		mParent = getView();

		list = new ArrayList<XueTangResult>();
		uid = PreferenceUtils.getPrefInt(mActivity, "uid", 0);
		// 列表数据无数据时的背景
		iv_empty = (ImageView) mParent.findViewById(R.id.iv_empty);

		// 血糖表头
		ll_head = (LinearLayout) mParent.findViewById(R.id.ll_head);

		// 加载动画
		ll_bl = (LinearLayout) mParent.findViewById(R.id.ll_bl);
		pb_bl = (ProgressBar) mParent.findViewById(R.id.pb_bl);
		tv_bl = (TextView) mParent.findViewById(R.id.tv_bl);
		ll_bl.setVisibility(View.VISIBLE);

		listview_xuetang = (XListView) mParent
				.findViewById(R.id.listview_xuetang);
		// On first display no refresh time is stored, so the current time is saved and shown as
		// the refresh label.
		if (PreferenceUtils.getPrefString(mActivity, "XTRefreshTime", "").equals(
				"")) {
			String firstRefreshTime = TimeUtil.getDateTimeR();
			listview_xuetang.setRefreshTime(firstRefreshTime);
			PreferenceUtils.setPrefString(mActivity, "XTRefreshTime",
					firstRefreshTime);
		} else {
			listview_xuetang.setRefreshTime(PreferenceUtils.getPrefString(
					mActivity, "XTRefreshTime", ""));
		}
		// The list stays hidden behind the loading layout until the first response arrives.
		listview_xuetang.setVisibility(View.GONE);
		// 加载更多打开
		listview_xuetang.setPullLoadEnable(true);
		biaogeAdapter = new BiaogeAdapter(list, mActivity);
		listview_xuetang.setAdapter(biaogeAdapter);
		listview_xuetang.setXListViewListener(this);
		
		// 展示数据失败的布局
		ll_xuetang = (LinearLayout) mParent.findViewById(R.id.ll_xuetang);
		// 数据加载失败
		tv_refush = (TextView) mParent.findViewById(R.id.tv_refush);

		// 数据加载失败的点击刷新事件
		tv_refush.setOnClickListener(this);

		// Runs last, after every view used by the callback and the handler has been bound.
		loadData(0);
	}

	// 点击刷新重新加载
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Retry clears the list first, so the reload at offset 0 starts from an empty table.
		case R.id.tv_refush:
			listview_xuetang.setVisibility(View.GONE);
			tv_refush.setVisibility(View.GONE);
			ll_bl.setVisibility(View.VISIBLE);
			list.clear();
			loadData(0);
			break;

		default:
			break;
		}
	}

	/**
	 * 联网
	 */
	public void send(String url, final int what) {

		NetUtil.get2(mActivity, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				listview_xuetang.setVisibility(View.VISIBLE);
				tv_refush.setVisibility(View.GONE);
				ll_bl.setVisibility(View.GONE);

				Log.i("123", "xutil---血糖成功--" + responseInfo.result);
				JSONArray array;
				try {
					// Any JSONException from the response body hides the list, shows the retry
					// text and stops the indicators.
					array = new JSONArray(responseInfo.result.toString());
					// Each response gets its own baclist, so a message still queued keeps its rows;
					// handleMessage copies its contents into list, so list never holds this instance.
					baclist = new ArrayList<XueTangResult>();

					for (int i = 0; i < array.length(); i++) {
						// Each array element is turned back into JSON text and mapped by Gson onto
						// one XueTangResult.
						Gson gson = new Gson();
						XueTangResult xueTangResult = gson.fromJson(array
								.get(i).toString(), XueTangResult.class);
						baclist.add(xueTangResult);
					}
					Message msg = handler.obtainMessage();
					// The caller's code is passed on so the handler knows whether to replace or
					// append.
					msg.what = what;
					msg.obj = baclist;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					listview_xuetang.setVisibility(View.GONE);
					tv_refush.setVisibility(View.VISIBLE);
					com.selrelio.util.T.show(mActivity, "血糖记录获取失败!", 1000);
					onLoad();
				}
			}

			@Override
			public void onFailure(HttpException error, String message) {
				Log.i("123", "xutil---血糖失败--" + message);
				listview_xuetang.setVisibility(View.GONE);
				tv_refush.setVisibility(View.VISIBLE);
				ll_bl.setVisibility(View.GONE);
				com.selrelio.util.T.show(mActivity, "血糖记录获取失败!", 1000);
				onLoad();
			}
		});
	}

	/*********************** 上拉加载 ********************/
	@Override
	public void onRefresh() {
		loadData(0);
	}

	@Override
	public void onLoadMore() {
		loadData(1);
	}

	/**
	 * Stops both the refresh and the load-more indicators, whichever one started the request.
	 */
	private void onLoad() {
		listview_xuetang.stopRefresh();
		listview_xuetang.stopLoadMore();
	}

	/**
	 * Code 0 requests from offset 0, and any other code requests from the current list size. For
	 * example, after two full pages of 10 rows the list holds 20, so load-more asks for startnum
	 * 20.
	 */
	private void loadData(int what) {
		if (what == 0) {
			startnum = 0;
		} else {
			startnum = list.size();
		}
		send(
				"https://api.health-app.example:8293/api/bg/" + uid
						+ "/?days=10000&out=matrix&num=" + pagesize
						+ "&startnum=" + startnum, what);
	}

	/*********************** 上拉加载 ********************/

	/**
	 * 血糖数据请求结果处理
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			List<XueTangResult> result = (List<XueTangResult>) msg.obj;
			switch (msg.what) {
			// A refresh replaces the table and records the current time under "XTRefreshTime" as
			// the new refresh label.
			case 0:
				list.clear();
				list.addAll(result);
				biaogeAdapter.notifyDataSetChanged();
				onLoad();
				// 时间
				String firstRefreshTime = TimeUtil.getDateTimeR();
				PreferenceUtils.setPrefString(mActivity, "XTRefreshTime",
						firstRefreshTime);
				listview_xuetang.setRefreshTime(PreferenceUtils.getPrefString(
						mActivity, "XTRefreshTime", ""));
				break;
			case 1:
				// An empty page only shows a toast; the indicators are still stopped below.
				if (result.isEmpty()) {
					com.selrelio.util.T.showShort(mActivity, "没有更多数据");
				}
				list.addAll(result);
				biaogeAdapter.notifyDataSetChanged();
				onLoad();
				break;
			default:
				break;
			}

			// 判断有无数据
			int count = 0;
			for (int i = 0; i < list.size(); i++) {
				for (int j = 0; j < list.get(i).getBgvalues().size(); j++) {
					if (list.get(i).getBgvalues().get(j) != 0.0) {
						count++;
					}
				}
			}
			// 当没有数据时不显示表头
			if (list.isEmpty()) {
				iv_empty.setVisibility(View.VISIBLE);
				ll_head.setVisibility(View.GONE);
				listview_xuetang.setVisibility(View.GONE);
			} else {
				iv_empty.setVisibility(View.GONE);
				ll_head.setVisibility(View.VISIBLE);
				listview_xuetang.setVisibility(View.VISIBLE);
			}
		}

	};

	/**
	 * Sets the given view's visibility and attaches the slide-down animation; showWheelView below
	 * does the same with the slide-up animation.
	 */
	private void hideWheelView(View mView) {
		mView.setVisibility(View.GONE);
		mView.setAnimation(AnimationUtils.loadAnimation(mActivity,
				R.anim.jalvador_wheelview_push_down));
	}

	private void showWheelView(View mView) {
		mView.setVisibility(View.VISIBLE);
		mView.setAnimation(AnimationUtils.loadAnimation(mActivity,
				R.anim.jalvador_wheelview_push_up));
	}
}
