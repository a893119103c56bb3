/*
 * Shows the post feed five posts at a time in an XListView backed by list. send fetches a page and
 * parses it with Gson in the network callback. It then hands the result to handler with a tag: tag
 * 0 replaces list and tag 1 appends to it. Either way the list's loading indicators are stopped.
 * The first load comes from a handler message sent at the end of onActivityCreated. To comment,
 * the static show(position) opens the bottom bar for one post. The send button posts the comment
 * through send3, puts it at the top of that post's comments in list and calls colse() to hide the
 * bar.
 */
package com.wangjie.fragmenttabhost;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.TimeUtil;

import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.adapter.TangYouQuan11Adapter;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.melsanor.yixin.activity.BaseFragment;
import com.melsanor.yixin.model.result.CommentsResult;
import com.melsanor.yixin.model.result.TangYouQuanResult;
import com.melsanor.yixin.model.result.UserResult;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享: feed of shared posts (stype=0) with pull-to-refresh, load-more and a bottom comment bar,
 * the sibling of Help1Fragment (求助). The views reached from the static show() and colse() are
 * kept in static fields, overwritten by the newest fragment's views.
 */
public class Share1Fragment extends BaseFragment implements XListView.IXListViewListener {
	private View mParent;
	/**
	 * Set in onActivityCreated; the static colse() and the network callbacks read it.
	 */
	private static FragmentActivity mActivity;
	private XListView lstv;
	/**
	 * Public static so the static show() and colse() can reach it without an instance.
	 */
	public static LinearLayout ll_bottom;
	public static EditText et_pinglun;
	private Button btn_send;
	private TangYouQuan11Adapter adapter;
	/**
	 * Paging cursor; it keeps its last value when list is empty at load-more time.
	 */
	private String stime = "";
	private int uid;
	/**
	 * Backs the adapter; only the handler changes it, each time followed by notifyDataSetChanged.
	 */
	private List<TangYouQuanResult> list = new ArrayList<TangYouQuanResult>();
	/**
	 * Adapter position of the post being commented on; set by show() and read when the send button
	 * is clicked.
	 */
	static int mpostion;
	/**
	 * When true, the next comment is prefixed with "回复@" plus TangYouQuan11Adapter.toName; cleared
	 * after every send.
	 */
	public static boolean isHuifui;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tab_b, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = this.getActivity();
		mParent = this.getView();
		uid = PreferenceUtils.getPrefInt(mActivity, "uid", 0);

		lstv = (XListView) mParent.findViewById(R.id.xListView);
		// On the very first run the current time is stored under "RefreshTime1", so the header
		// always has a time to show.
		if (PreferenceUtils.getPrefString(mActivity, "RefreshTime1", "").equals("")) {
			String str = TimeUtil.getDateTimeR();
			lstv.setRefreshTime(str);
			PreferenceUtils.setPrefString(mActivity, "RefreshTime1", str);
		} else {
			lstv.setRefreshTime(PreferenceUtils.getPrefString(mActivity,
					"RefreshTime1", ""));
		}

		btn_send = (Button) mParent.findViewById(R.id.btn_send);
		et_pinglun = (EditText) mParent.findViewById(R.id.et_pinglun);
		ll_bottom = (LinearLayout) mParent.findViewById(R.id.ll_bottom);

		lstv.setPullLoadEnable(true);
		adapter = new TangYouQuan11Adapter(list, mActivity, lstv);
		lstv.setAdapter(adapter);
		lstv.setXListViewListener(this);

		btn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The host must be a MainNewActivity; its tab bar is made visible again when a
				// comment is sent.
				MainNewActivity activity = (MainNewActivity) mActivity;
				activity.tab.setVisibility(View.VISIBLE);
				JSONObject jsonObjectAll = new JSONObject();
				CommentsResult comments = new CommentsResult();
				UserResult user = new UserResult();
				user.setName(PreferenceUtils.getPrefString(mActivity, "name", ""));
				user.setNickname(PreferenceUtils.getPrefString(mActivity, "nickname", ""));
				comments.setUser(user);
				comments.setCtype(1);
				String cdata = et_pinglun.getText().toString();
				// For a reply, the same prefixed text goes both into the request and into the
				// local comment.
				if (isHuifui) {
					cdata = "回复@" + TangYouQuan11Adapter.toName + ":" + cdata;
				}
				comments.setCdata(cdata);
				try {
					jsonObjectAll.put("uid", uid);
					jsonObjectAll.put("ctype", 1);
					jsonObjectAll.put("cdata", cdata);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// When offline it returns before list is touched, so the bar stays open with the
				// typed text kept.
				if (NetUtil.isNetworkConnected(mActivity)) {
					// mpostion indexes the adapter; that post's sid selects the endpoint the
					// comment is posted to.
					TangYouQuanResult result = (TangYouQuanResult) adapter.getItem(mpostion);
					int sid = result.getShare().getSid();
					send3(mActivity, "https://api.example:8293/api/sharedetail/" + sid + "/",
							jsonObjectAll);
				} else {
					T.show(mActivity, "网络连接有问题!", 1000);
					return;
				}
				// Added to that post's comments right after the request starts, without waiting
				// for the reply; index 0 shows it first.
				list.get(mpostion).getShare().getComments().add(0, comments);
				adapter.notifyDataSetChanged();
				colse();
				// Cleared after every send, so the next comment is plain unless show() is followed
				// by setting the flag again.
				isHuifui = false;
			}
		});

		// Posted so that startLoadMore() runs after setup has finished.
		Message msg = new Message();
		msg.what = 4;
		handler.sendMessage(msg);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isFlag) {
			// The page is named after the host activity's class, not this fragment.
			MobclickAgent.onPageStart(getActivity().getClass().getName());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isFlag) {
			MobclickAgent.onPageEnd(getActivity().getClass().getName());
		}
	}

	/**
	 * what: 0 replaces the list (refresh), 1 appends (load more), 3 reports failure, 4 starts
	 * loading.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A refresh discards every loaded page and stores the refresh time only when it
				// succeeds.
				list.clear();
				list.addAll((List<TangYouQuanResult>) msg.obj);
				adapter.notifyDataSetChanged();
				onLoad();
				String str = TimeUtil.getDateTimeR();
				PreferenceUtils.setPrefString(mActivity, "RefreshTime1", str);
				lstv.setRefreshTime(str);
				break;
			case 1:
				list.addAll((List<TangYouQuanResult>) msg.obj);
				adapter.notifyDataSetChanged();
				onLoad();
				break;
			// Failure leaves list unchanged; the adapter is only redrawn and the indicators are
			// stopped.
			case 3:
				T.show(mActivity, "加载失败!", 1000);
				adapter.notifyDataSetChanged();
				onLoad();
				break;
			case 4:
				lstv.startLoadMore();
				break;
			}
		};
	};

	@Override
	public void onRefresh() {
		if (NetUtil.isNetworkConnected(mActivity)) {
			// A refresh always asks for the newest five shared posts (stype=0) and is handled as
			// tag 0.
			send("https://api.example:8293/api/share/" + uid + "/?num=5&stype=0", 0);
		} else {
			T.show(mActivity, "网络连接有问题!", 1000);
			onLoad();
		}
	}

	/**
	 * The paging cursor is the last post's stime ("" while the list is empty).
	 */
	@Override
	public void onLoadMore() {
		if (list.size() > 0) {
			// The oldest post loaded so far gives the cursor; the server returns the five posts
			// before its stime.
			stime = list.get(list.size() - 1).getShare().getStime();
		}
		if (NetUtil.isNetworkConnected(mActivity)) {
			send("https://api.example:8293/api/share/" + uid + "/?backwardtime=" + stime
					+ "&num=5&stype=0", 1);
		} else {
			T.show(mActivity, "网络连接有问题!", 1000);
			onLoad();
		}
	}

	/**
	 * Stops both indicators, whichever one was running.
	 */
	private void onLoad() {
		lstv.stopRefresh();
		lstv.stopLoadMore();
	}

	/**
	 * tag becomes the message's what, so the handler decides between replacing and appending; a
	 * parse error and a network failure both post 3.
	 */
	public void send(String uri, final int tag) {
		NetUtil.get2(mActivity, uri, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.i("123", "util---糖友圈分享返回成功--" + arg0.result);
				try {
					JSONArray jsonArray = new JSONArray(arg0.result);
					List<TangYouQuanResult> result = new ArrayList<TangYouQuanResult>();
					Gson gson = new Gson();
					for (int i = 0; i < jsonArray.length(); i++) {
						result.add(gson.fromJson(jsonArray.get(i).toString(),
								TangYouQuanResult.class));
					}
					// obtainMessage takes a message from the handler's pool instead of allocating
					// one.
					Message msg = handler.obtainMessage();
					msg.what = tag;
					msg.obj = result;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("123", "util--糖友圈分享返回失败--" + msg);
				handler.sendEmptyMessage(3);
			}
		});
	}

	/**
	 * Needs onActivityCreated to have run, since the static views are null before that.
	 */
	public static void show(int postion) {
		// Records which post the send button will comment on, then opens the bar with the keyboard
		// and focus on the field.
		mpostion = postion;
		KeyboardUtil.showSoftInputDelay(et_pinglun);
		ll_bottom.setVisibility(View.VISIBLE);
		et_pinglun.setFocusableInTouchMode(true);
		et_pinglun.requestFocus();
	}

	/**
	 * Hides the bar and empties and unfocuses the field; the keyboard is hidden through the static
	 * mActivity.
	 */
	public static void colse() {
		ll_bottom.setVisibility(View.GONE);
		et_pinglun.setText("");
		et_pinglun.clearFocus();
		KeyboardUtil.hideSoftInput(mActivity);
	}

	/**
	 * Posts a comment (NetUtil.post adds the stored token); the outcome is shown as a toast.
	 */
	public void send3(Context context, String uri, JSONObject Jsonparams) {
		// The response body is ignored; only success or failure is shown as a toast.
		NetUtil.post(context, uri, Jsonparams, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				T.show(mActivity, "评论成功", 1000);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				T.show(mActivity, "评论失败!", 1000);
			}
		});
	}
}
