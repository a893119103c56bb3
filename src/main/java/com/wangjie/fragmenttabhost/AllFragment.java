/*
 * Shows a pull-to-refresh list of shared posts loaded from the server five at a time, plus a
 * bottom bar for commenting on a chosen post. send fetches a page, parses each JSON array element
 * with Gson and posts the parsed list to handler, whose message code picks the action: 0 replaces
 * the list, 1 appends to it, 3 reports failure, and 4 starts loading. The static fields mActivity,
 * et_pinglun, ll_bottom and mpostion are shared with the static show and colse, so these work only
 * between onActivityCreated and onDestroyView. The send button posts the comment for the position
 * set by the last show call (0 if none) and adds it to the local list at once.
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
import com.selrelio.adapter.TangYouQuanAdapter;
import com.selrelio.app.XXApp;
import com.selrelio.util.Logs;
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

/**
 * @类名 全部
 */
public class AllFragment extends BaseFragment implements XListView.IXListViewListener {
	private View mParent;
	private TitleView mTitle;
	private XListView lstv;
	/**
	 * Paging cursor: the stime of the last loaded post, sent as backwardtime; it keeps its old
	 * value (initially empty) when the list is empty.
	 */
	private String stime = "";
	private TangYouQuanAdapter adapter;
	/**
	 * Static so show and colse can use it without an instance; cleared in onDestroy only by the
	 * fragment whose activity it holds.
	 */
	private static FragmentActivity mActivity;
	/**
	 * Never reassigned, so handler and deleteTopic change this same instance in place before
	 * notifying the adapter.
	 */
	private List<TangYouQuanResult> list = new ArrayList<TangYouQuanResult>();
	private Button btn_send;
    public static EditText et_pinglun;
    public static LinearLayout ll_bottom;
    private static InputMethodManager mInputMethodManager;
    TextView tv_a_name_dianji;
	private int uid;
  // 是否是回复的人：
    public static boolean isHuifui = false;
	
	/**
	 * 当Fragment与Activity发生关联时调用
	 */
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
		return inflater.inflate(R.layout.tab_e_backup, container, false);
	}
	
	/**
	 * 当与Fragment关联的Activity的onCreate方法返回后调用
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		mParent = getView();
		uid = PreferenceUtils.getPrefInt(mActivity, "uid", 0);
		lstv =  (XListView)mParent.findViewById(R.id.xListView);
        // The first time (no saved value) the current time is stored as the refresh time; later
        // runs show the saved one.
        if(PreferenceUtils.getPrefString(mActivity, "RefreshTime", "").equals("")){
            String firstRefreshTime = TimeUtil.getDateTimeR();
            lstv.setRefreshTime(firstRefreshTime);
            PreferenceUtils.setPrefString(mActivity, "RefreshTime", firstRefreshTime);
        }else{
            lstv.setRefreshTime(PreferenceUtils.getPrefString(mActivity, "RefreshTime", ""));
        }
		btn_send = (Button) mParent.findViewById(R.id.btn_send);
        et_pinglun = (EditText)mParent.findViewById(R.id.et_pinglun);
        ll_bottom = (LinearLayout)mParent.findViewById(R.id.ll_bottom);
		mInputMethodManager =  (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Pull-up loading is enabled, and this fragment receives onRefresh and onLoadMore from the
		// list.
		lstv.setPullLoadEnable(true);
		adapter = new TangYouQuanAdapter(list, mActivity,lstv);
		lstv.setAdapter(adapter);
		lstv.setXListViewListener(this);
		btn_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//发送评论功能
                MainNewActivity mainActivity = (MainNewActivity)mActivity;
                // The cast needs the host to be MainNewActivity, or it throws ClassCastException;
                // the tab bar is shown again as the comment bar closes.
                mainActivity.tab.setVisibility(View.VISIBLE);

                String content = et_pinglun.getText().toString();

                // The same text goes into the request body and into a local CommentsResult that is
                // shown right away, without waiting for the server reply.
                JSONObject jsonObjectAll = new JSONObject();
                CommentsResult commentsResult = new CommentsResult();

                UserResult userResult = new UserResult();
                userResult.setName(PreferenceUtils.getPrefString(mActivity,"name",""));
                userResult.setNickname(PreferenceUtils.getPrefString(mActivity,"nickname",""));
                commentsResult.setUser(userResult);
                commentsResult.setCtype(1);

                try {
                    jsonObjectAll.put("uid",uid);
                    jsonObjectAll.put("ctype", 1);
                    if(isHuifui){
                        // A reply gets a prefix with the adapter's current toName, e.g. toName "X"
                        // and text "hi" give "回复@X:hi".
                        jsonObjectAll.put("cdata", "回复@"+TangYouQuanAdapter.toName+":"+ et_pinglun.getText().toString());
                        commentsResult.setCdata("回复@"+TangYouQuanAdapter.toName+":"+ et_pinglun.getText().toString());
                    }else{
                        jsonObjectAll.put("cdata", et_pinglun.getText().toString());
                        commentsResult.setCdata( et_pinglun.getText().toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 添加评论
                // 请求网络
                if (!NetUtil.isNetworkConnected(mActivity)) {
                    T.show(mActivity, "网络连接有问题!", 1000);
                    return;
                } else {


                    /**
                     * 从列表中获取 sid
                     */

                    TangYouQuanResult tangYouQuanResult =  (TangYouQuanResult)adapter.getItem(mpostion);
                    // The post id comes from the adapter item at mpostion, the row last passed to
                    // show.
                    int sid = tangYouQuanResult.getShare().getSid();
                    send3(mActivity, "https://api.server.example:8293/api/sharedetail/"+sid+"/", jsonObjectAll);
                }
                // Only reached when the network check passes, because the offline branch returns
                // first; the comment is inserted at index 0 whether or not the asynchronous post
                // later succeeds.
                list.get(mpostion).getShare().getComments().add(0,commentsResult);
                adapter.notifyDataSetChanged();

                colse();
                // The reply flag is reset after each send, so the next comment is plain unless the
                // flag is set again.
                isHuifui=false;
            }
        });

        //加载第一页
        Message message = new Message();
        message.what = 4;
        handler.sendMessage(message);
	}
	
	
	/**
	 * onStart()：这是Fragment可见但还不能交互的时候，与它关联的Activity的onStart方法也会被调用
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page tracking runs only when isFlag is set, and onPause ends it under the same
		// condition.
		if (isFlag) {
			MobclickAgent.onPageStart(getActivity().getClass().getName());
		}
		// On every resume the page name tyq_zhuye is sent, as JSON, to the visitpage URL for the
		// stored uid.
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("page", "tyq_zhuye");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A local uid, read again from preferences, hides the field here.
		int uid = PreferenceUtils.getPrefInt(mActivity, "uid", 0);
		String sendUrl = "https://api.server.example:8293/api/visitpage/"+uid+"/";
		send(sendUrl,jsonData);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (isFlag) {
			MobclickAgent.onPageEnd(getActivity().getClass().getName());
		}
	}

	/**
	 * onStop() 这是Fragment不可见的时候，与它关联的Activity的onStop方法也会被调用
	 */
	@Override
	public void onStop() {
		super.onStop();
	}
	
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The statics are shared by all instances, so they are cleared only if this fragment's
		// activity is the stored one, leaving a newer instance's references alone.
		if (mActivity == getActivity()) {
			et_pinglun = null;
			ll_bottom = null;
			mInputMethodManager = null;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mActivity == getActivity()) {
			mActivity = null;
		}
	}
	
	/**
	 * 当Fragment与Activity解除关联时调用
	 */
	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * 加载更多
	 */
	private void loadDataMore(int what) {
		// The cursor is the stime of the last item, e.g. with 5 posts it is the stime at index 4,
		// and the next request asks for 5 posts older than that.
		if(list.size()>0){
			stime = list.get(list.size() - 1).getShare().getStime();			
		}
		if (NetUtil.isNetworkConnected(getActivity())) {
			String url = "https://api.server.example:8293/api/share/" + uid + "/?backwardtime="+stime+"&num=5";
			send(url, what);
		} else {
			T.show(mActivity, "网络连接有问题!", 1000);
			// Without a network the list's loading indicators are still stopped, so the list does
			// not stay in a loading state.
			onLoad();
		}
	}

	/**
	 * 刷新
	 */
	private void loadDataRefresh(int what) {
		if (NetUtil.isNetworkConnected(mActivity)) {

            // Refresh ignores its argument and always sends code 0, so the reply replaces the
            // list; it asks for the newest 5 with no time cursor.
            send("https://api.server.example:8293/api/share/" + uid + "/?num=5", 0);
		} else {
			T.show(mActivity, "网络连接有问题!", 1000);
			onLoad();
		}
		// Every refresh also sends the page name tyq_gengxin to the visitpage URL.
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("page", "tyq_gengxin");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		int uid = PreferenceUtils.getPrefInt(mActivity, "uid", 0);			
        String sendUrl = "https://api.server.example:8293/api/visitpage/"+ uid + "/";
        send(sendUrl,jsonData);

	}

	@Override
	public void onRefresh() {
        // Code 0 makes handler replace the list.
        loadDataRefresh(0);
	}

	@Override
	public void onLoadMore() {
        // Code 1 makes handler append the page to the list.
        loadDataMore(1);
	}

	/**
	 * Stops both indicators, since the same reply path serves refresh and load more.
	 */
	private void onLoad() {
		lstv.stopRefresh();
		lstv.stopLoadMore();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Messages that arrive after onDestroy cleared mActivity are dropped, so no view or
			// preference is touched after that.
			if (mActivity == null) return;
			switch (msg.what) {
			case 0://刷新
				@SuppressWarnings("unchecked")
				List<TangYouQuanResult> result=(List<TangYouQuanResult>) msg.obj;
				list.clear();
				list.addAll(result);
				adapter.notifyDataSetChanged();
				onLoad();
				// Only a successful refresh saves a new refresh time and shows it in the list
				// header.
				String firstRefreshTime = TimeUtil.getDateTimeR();
				PreferenceUtils.setPrefString(mActivity,"RefreshTime", firstRefreshTime);
				lstv.setRefreshTime(PreferenceUtils.getPrefString(mActivity,"RefreshTime", ""));
				break;
			case 1:
				@SuppressWarnings("unchecked")
				List<TangYouQuanResult> result1=(List<TangYouQuanResult>) msg.obj;
				list.addAll(result1);
				adapter.notifyDataSetChanged();
				onLoad();
				break;
			// Failure keeps the current items, shows a toast and stops both indicators.
			case 3:
				T.show(mActivity, "加载失败!", 1000);
				adapter.notifyDataSetChanged();
				onLoad();
				break;
			case 4:
				//开始加载
				lstv.startLoadMore();
				break;
			}
		};
	};


	//请求列表数据，结果以 what 发给 handler
	public void send(String url,final int what) {
        Logs.i(url);
		NetUtil.get2(mActivity, url,
				new RequestCallBack<String>() {

					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("123", "util---糖友圈all返回成功--" + responseInfo.result);
						try {
							// The reply must be a JSON array; malformed text raises JSONException
							// and is turned into code 3 like an HTTP failure.
							JSONArray array = new JSONArray(responseInfo.result.toString());
							// This local list hides the field; the handler copies it into the
							// field on the main thread.
							List<TangYouQuanResult> list  = new ArrayList<TangYouQuanResult>();
							for (int i = 0; i < array.length(); i++) {
								Gson gson = new Gson();
								TangYouQuanResult tangYouQuanResult = gson.fromJson(array.get(i).toString(), TangYouQuanResult.class);
								list.add(tangYouQuanResult);
							}
							Message msg = handler.obtainMessage();
				            msg.what = what;
				            msg.obj = list;
				            handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
							Message msg = handler.obtainMessage();
							msg.what = 3;
							handler.sendMessage(msg);
						}
					}
					@Override
					public void onFailure(HttpException exception, String errorMsg) {
						Log.i("123", "util--糖友圈all返回失败1--" + errorMsg);
						Message msg = handler.obtainMessage();
			            msg.what = 3;
			            handler.sendMessage(msg);
					}
				});
	}
	

	/**
	 * Adapter index of the post being commented on, written by show and read by the send button.
	 */
	static int mpostion;
    /**
     * Needs onActivityCreated to have set et_pinglun and ll_bottom; after onDestroyView they are
     * null and this call throws.
     */
    public static void show(int postion){
        mpostion = postion;
    	KeyboardUtil.showSoftInputDelay(et_pinglun);
        ll_bottom.setVisibility(View.VISIBLE);
        et_pinglun.requestFocus();
    }
    public static void  colse(){

        // Hides the bar, empties and unfocuses the input, and closes the keyboard using the static
        // activity.
        ll_bottom.setVisibility(View.GONE);
        et_pinglun.setText("");
        et_pinglun.clearFocus();
        KeyboardUtil.hideSoftInput(mActivity);
    }
    public void send3(final Context context, String url, final JSONObject data) {
    	// Arguments are the library's SSL-check flag (false) and the default HTTP and HTTPS ports;
    	// the URL still names its own port.
    	AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		try {

			StringEntity entity   = null;
			// A null body is sent as an empty UTF-8 string, so the post always has an entity.
			if(data != null) {
                entity = new StringEntity(data.toString(), "UTF-8");
			}else{
                entity = new StringEntity("","UTF-8");
			}
			
			// The saved token goes into the Authorization header with the "Token " prefix.
			String token = PreferenceUtils.getPrefString(context, "token",
					"");
			client.addHeader("Authorization", "Token " + token);
			// Each failure overload shows the same toast, so any error shape gives one message;
			// success shows a toast only.
			client.post(context, url, entity, "application/json",
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject jsonObject) {
                            super.onSuccess(statusCode, jsonObject);
                            T.show(context, "评论成功", 1000);
                        }

                        @Override
                        public void onFailure(int statusCode, Throwable error,
										  JSONObject errorResponse) {
								super.onFailure(statusCode, error, errorResponse);
								T.show(context, "评论失败!", 1000);
					}

					@Override
					public void onFailure(Throwable error,
							JSONObject errorResponse) {
						super.onFailure(error, errorResponse);
						T.show(context, "评论失败!", 1000);
					}

					@Override
					public void onFailure(Throwable error, JSONArray errorResponse) {
						super.onFailure(error, errorResponse);
						T.show(context, "评论失败!", 1000);
					}
				});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

    /**
     * 删除帖子
     * @param sid
     */
    public void deleteTopic(int sid){
		// Only the first post with a matching sid is removed; the break stops the loop right after
		// remove shifts the later items.
		for (int i=0;i<list.size();i++){
			int lsid = list.get(i).getShare().getSid();
			if(sid == lsid){
				/**
				 * 删除该帖子
				 */
				list.remove(i);
				break;
			}
		}
        // The adapter is notified even when nothing matched, and is checked for null because it is
        // set only in onActivityCreated.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The app-wide delete id is reset to 0 after every call, whether or not a post was
        // removed.
        XXApp.getInstance().setDelSid(0);
    }
}
