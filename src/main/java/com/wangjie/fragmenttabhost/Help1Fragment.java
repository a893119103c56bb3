/*
 * Shows a pull-to-refresh feed of shared posts in pages of five and lets the user comment on one
 * post. Refresh and load-more requests go through send, which parses the JSON array into
 * TangYouQuanResult items. It then posts them to handler with the caller's tag, so message 0
 * replaces the list and 1 appends to it. The comment bar is held in static fields, so static show
 * and colse can open and close it from outside an instance. The send button posts the comment with
 * send3 and also inserts it at the top of the chosen post's local comment list.
 */
package com.wangjie.fragmenttabhost;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.TimeUtil;

import com.brivolia.tampletfragment.view.TitleView;
import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.adapter.TangYouQuan22Adapter;
import com.selrelio.app.XXApp;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.melsanor.yixin.activity.BaseFragment;
import com.melsanor.yixin.model.result.CommentsResult;
import com.melsanor.yixin.model.result.TangYouQuanResult;
import com.melsanor.yixin.model.result.UserResult;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Help1Fragment extends BaseFragment implements XListView.IXListViewListener {
	private TitleView mTitle;
	private View mParent;
	/**
	 * Static, so each new instance's onActivityCreated overwrites it and the static show and colse
	 * methods use the latest one.
	 */
	private static FragmentActivity mActivity;
	private XListView lstv;
	public static LinearLayout ll_bottom;
	public static EditText et_pinglun;
	private Button btn_send;
	private TangYouQuan22Adapter adapter;
	/**
	 * Send time of the oldest loaded post, used as the backwardtime cursor for load-more; it keeps
	 * its last value when the list is empty.
	 */
	private String stime = "";
	private int uid;
	/**
	 * The same list object is handed to the adapter, so changing it and calling
	 * notifyDataSetChanged updates the screen.
	 */
	private List<TangYouQuanResult> list = new ArrayList<TangYouQuanResult>();
	/**
	 * Index of the post being commented on, set by show and read by the send button both as an
	 * adapter position and as a list index.
	 */
	static int mpostion;
	public static boolean isHuifui;
	TextView tv_a_name_dianji;
	private static InputMethodManager mInputMethodManager;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.tab_e,container,false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = this.getActivity();
		mParent = this.getView();
		// 取得当前登陆的用户ID
		uid = PreferenceUtils.getPrefInt(mActivity, "uid", 0);

		lstv = (XListView) mParent.findViewById(R.id.xListView);

		// On first run there is no saved refresh time, so the current time is stored and shown
		// instead.
		if (PreferenceUtils.getPrefString(mActivity, "RefreshTime2", "").equals("")) {
			String str = TimeUtil.getDateTimeR();
			lstv.setRefreshTime(str);
			PreferenceUtils.setPrefString(mActivity, "RefreshTime2", str);
		} else {

			lstv.setRefreshTime(PreferenceUtils.getPrefString(mActivity,
					"RefreshTime2", ""));
		}

		// 发送
		btn_send = (Button) mParent.findViewById(R.id.btn_send);
		// edittext
		et_pinglun = (EditText) mParent.findViewById(R.id.et_pinglun);
		ll_bottom = (LinearLayout) mParent.findViewById(R.id.ll_bottom);
		mInputMethodManager = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		lstv.setPullLoadEnable(true);
		adapter = new TangYouQuan22Adapter(list, mActivity, lstv);
		lstv.setAdapter(adapter);
		lstv.setXListViewListener(this);
		
		//发送
		btn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Needs the host activity to be MainNewActivity; any other host makes this cast
				// throw.
				MainNewActivity activity =(MainNewActivity) mActivity;
				activity.tab.setVisibility(View.VISIBLE);
				String contect = et_pinglun.getText().toString();	
				JSONObject jsonObjectAll = new JSONObject();
				CommentsResult comments = new CommentsResult();
				UserResult user = new UserResult();
				user.setName(PreferenceUtils.getPrefString(mActivity, "name", ""));		
				user.setNickname(PreferenceUtils.getPrefString(mActivity, "nickname", ""));
				comments.setUser(user);
				comments.setCtype(1);
				try {
					jsonObjectAll.put("uid", uid);
					jsonObjectAll.put("ctype", 1);
					// In reply mode the text gets a prefix naming TangYouQuan22Adapter.toName; the
					// same text goes to both the request body and the local comment.
					if(isHuifui){
						jsonObjectAll.put("cdata", "回复@"
								+ TangYouQuan22Adapter.toName + ":"	+ et_pinglun.getText().toString());
						comments.setCdata("回复@"+ TangYouQuan22Adapter.toName + ":"	+ et_pinglun.getText().toString());
					}else{
						jsonObjectAll.put("cdata", et_pinglun.getText().toString());
						comments.setCdata(et_pinglun.getText().toString());
					}
			
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Offline, no request is sent and the comment stays in the input box; a failed
				// post only shows a toast.
				if (NetUtil.isNetworkConnected(mActivity)) {
					// The adapter and list share one list, so the post at mpostion gives the sid
					// that forms the comment URL, for example .../sharedetail/17/ for sid 17.
					TangYouQuanResult result = (TangYouQuanResult) adapter
							.getItem(mpostion);
					int sid = result.getShare().getSid();
					send3(mActivity, "https://api.example:8293/api/sharedetail/" + sid
							+ "/", jsonObjectAll);
				} else {
					T.show(mActivity, "网络连接有问题!", 1000);
					return;
				}
				// Runs without waiting for the POST result, so the new comment stays on screen
				// even if the server rejects it.
				list.get(mpostion).getShare().getComments().add(0, comments);
				adapter.notifyDataSetChanged();
				colse();
				isHuifui = false;
			}
		});
		
	    // Message 4 is handled on a later turn of the looper, after setup here has finished, and
	    // starts the list's load-more.
	    Message msg = new Message();
		msg.what = 4;
		handler.sendMessage(msg);

	}

	/**
	 * 会出现在屏幕上
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * 用户可以开始交互
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(isFlag){
			MobclickAgent.onPageStart(getActivity().getClass().getName()); 
		}
	}

	/**
	 * 结束用户交互
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(isFlag){
			MobclickAgent.onPageEnd(getActivity().getClass().getName());
		}
	}

	/**
	 * 不再出现到屏幕上
	 */
	@Override
	public void onStop() {
		super.onStop();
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

	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Tag 0 comes from a refresh: the list is replaced and the refresh time is saved
				// and shown again.
				List<TangYouQuanResult> result = (List<TangYouQuanResult>) msg.obj;
				list.clear();
				list.addAll(result);
				adapter.notifyDataSetChanged();
				// 停止刷新
				onLoad();
				String str = TimeUtil.getDateTimeR();
				PreferenceUtils.setPrefString(mActivity, "RefreshTime2", str);
				lstv.setRefreshTime(PreferenceUtils.getPrefString(mActivity,
						"RefreshTime2", ""));

				break;
			case 1:
				// Tag 1 comes from load-more: older posts are appended after the existing ones.
				List<TangYouQuanResult> resultMore = (List<TangYouQuanResult>) msg.obj;
				list.addAll(resultMore);
				adapter.notifyDataSetChanged();
				// 停止刷新
				onLoad();

				break;
			// Tag 3 comes from a failed request or a body that is not a JSON array; the list keeps
			// its current items.
			case 3:
				T.show(mActivity, "加载失败!",1000);
				adapter.notifyDataSetChanged();
				onLoad();

				break;
			case 4:
				lstv.startLoadMore();
				break;
			}
		};
	};

	/**
	 * 数据加载更多
	 * 
	 * @param tag
	 */
	private void loadDataMore(int tag) {
		// The cursor is the send time of the last, oldest item. For example, with uid 42 this
		// builds .../share/42/?backwardtime=<stime>&num=5&stype=1.
		if (list.size() > 0) {
			stime = list.get(list.size() - 1).getShare().getStime();
		}
		if (NetUtil.isNetworkConnected(this.getActivity())) {
			send("https://api.example:8293/api/share/" + uid + "/?backwardtime=" + stime
					+ "&num=5&stype=1", tag);
		} else {
			T.show(mActivity, "网络连接有问题!",1000);
			// The list must be told to stop here too, or its footer would stay in the loading
			// state.
			onLoad();
		}

	}

	/**
	 * 数据加载
	 * 
	 * @param tag
	 */
	private void loadDataRefresh(int tag) {
		// The request is always tagged 0, so the handler replaces the list no matter what tag is
		// passed in.
		if (NetUtil.isNetworkConnected(mActivity)) {
			send(
					"https://api.example:8293/api/share/" + uid + "/?num=5&stype=1", 0);
		} else {
			T.show(mActivity, "网络连接有问题!",1000);
			onLoad();
		}

	}

	// 数据刷新
	@Override
	public void onRefresh() {
		loadDataRefresh(0);

	}

	// 加载更多
	@Override
	public void onLoadMore() {
		loadDataMore(1);
	}

	// 停止刷新
	private void onLoad() {
		// Both are stopped because either the header or the footer may be active.
		lstv.stopRefresh();
		lstv.stopLoadMore();
	}

	// 请求
	public void send(String uri, final int tag) {

		// A body that is not a JSON array lands in the catch and posts the failure message.
		NetUtil.get2(mActivity, uri, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				
				Log.i("123", "util---糖友圈all返回成功--" + arg0.result);
				try {
					JSONArray jsonArray = new JSONArray(arg0.result.toString());

					// Local list that shadows the field; it is handed to the handler so the field
					// is only changed there.
					List<TangYouQuanResult> list = new ArrayList<TangYouQuanResult>();

					for (int i = 0; i < jsonArray.length(); i++) {

						Gson gson = new Gson();
						TangYouQuanResult re = gson.fromJson(jsonArray.get(i)
								.toString(), TangYouQuanResult.class);

						list.add(re);
					}
					Message msg = handler.obtainMessage();
					// The tag comes back as the message code, and that code is what picks replace
					// or append in handler.
					msg.what = tag;
					msg.obj = list;
					handler.sendMessage(msg);

				} catch (JSONException e) {
					e.printStackTrace();
					Message msg3 = handler.obtainMessage();
					msg3.what = 3;
					handler.sendMessage(msg3);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {

				Log.i("123", "util--糖友圈all返回失败1--" + msg);
				Message msg1 = handler.obtainMessage();
				msg1.what = 3;
				handler.sendMessage(msg1);

			}
		});
	}

	
	/**
	 * Depends on onActivityCreated having run, because et_pinglun and ll_bottom are assigned only
	 * there. The position is saved first so that the send button uses the right post.
	 */
	public static void show(int postion) {
		mpostion = postion;
		KeyboardUtil.showSoftInputDelay(et_pinglun);
		ll_bottom.setVisibility(View.VISIBLE);
		et_pinglun.setFocusableInTouchMode(true);
		et_pinglun.requestFocus(); // 获取焦点
	}

	/**
	 * Clears the typed text, so a comment that is sent or abandoned is not kept for the next post.
	 */
	public static void colse() {
		ll_bottom.setVisibility(View.GONE);
		et_pinglun.setText("");
		et_pinglun.clearFocus(); // 失去焦点
		KeyboardUtil.hideSoftInput(mActivity);
	}

	/**
	 * 评论
	 * 
	 * @param context
	 * @param uri
	 * @param Jsonparams
	 */
	public void send3(Context context, String uri, JSONObject Jsonparams) {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		StringEntity entity;
		try {
			if (Jsonparams != null) {
				entity = new StringEntity(Jsonparams.toString(), "UTF-8");
			} else {
				entity = new StringEntity("", "UTF-8");
			}
			String token = PreferenceUtils.getPrefString(context, "token", "");
			httpClient.addHeader("Authorization", "Token " + token);
			httpClient.post(context, uri, entity, "application/json",
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode,
								org.json.JSONObject response) {
							super.onSuccess(statusCode, response);
							T.show(mActivity, "评论成功",1000);
						}

						@Override
						public void onFailure(int statusCode, Throwable e,
								org.json.JSONObject errorResponse) {
							super.onFailure(statusCode, e, errorResponse);
							T.show(mActivity, "评论失败!", 1000);
						}

						@Override
						public void onFailure(Throwable e, org.json.JSONObject errorResponse) {
							super.onFailure(e, errorResponse);
							T.show(mActivity, "评论失败!", 1000);
						}

						@Override
						public void onFailure(Throwable e, org.json.JSONArray errorResponse) {
							super.onFailure(e, errorResponse);
							T.show(mActivity, "评论失败!", 1000);
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	//删除分享
	public void deleteTopic(int sid){
		for (int i = 0; i < list.size(); i++) {
			int lsid = list.get(i).getShare().getSid();
			if(sid==lsid){
				list.remove(i);
				break;
			}
		}
		if(adapter!=null){
			adapter.notifyDataSetChanged();	
		}
		// Resets the app-wide deleted sid to 0 once the removal has been handled.
		XXApp.getInstance().setDelSid(0);
	}

}
