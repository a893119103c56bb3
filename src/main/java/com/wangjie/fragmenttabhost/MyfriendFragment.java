/*
 * Shows the user's friends as MyContactsResult rows in a ListView, beneath a header row whose
 * indicator image reflects a stored presence. onActivityCreated attaches the header and an adapter
 * over an empty list, sets the indicator from XXApp's presence and the static isReadAddFriend
 * flag, then calls send. The JSON-array success callback parses each element with Gson, appends it
 * and refreshes the adapter. Both success overloads and all three failure overloads dismiss
 * BaseActivity.menuDialog. When isFlag is set, analytics page tracking runs from onResume to
 * onPause.
 */
package com.wangjie.fragmenttabhost;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.adapter.MyfriendAdapter;
import com.selrelio.app.XXApp;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.melsanor.yixin.activity.BaseActivity;
import com.melsanor.yixin.activity.BaseFragment;
import com.melsanor.yixin.model.result.MyContactsResult;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Presence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyfriendFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private View mParent;
	private FragmentActivity mActivity;
	private ListView listview_myfriend;
	private List<MyContactsResult> list;
	private MyfriendAdapter adapter;
	private Presence presence;
	/**
	 * Set only when a presence exists, to the sender text before the first "@". A sender of
	 * "42@host/res" gives "42".
	 */
	String fromid;
	private ImageView iv_num;
	/**
	 * Static, so the value is shared by every instance. It defaults to false, so the indicator
	 * shows for any stored presence until the flag is set true.
	 */
	public static boolean isReadAddFriend;
	private View headView;
	private int uid;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		System.out.println("MyfriendFragment___onAttach");
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("MyfriendFragment____onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("MyfriendFragment____onCreateView");
		return inflater.inflate(R.layout.fregment_myfriend, container, false);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		System.out.println("MyfriendFragment____onActivityCreated");
		mActivity = getActivity();
		mParent = getView();
		headView = mActivity.getLayoutInflater().inflate(R.layout.newfriend_item, null);
		iv_num=(ImageView)headView.findViewById(R.id.iv_num);
		list=new ArrayList<MyContactsResult>();
		uid=PreferenceUtils.getPrefInt(mActivity, "uid", 0);
		listview_myfriend=(ListView)mActivity.findViewById(R.id.listview_myfriend);
		// Added before setAdapter with default selectability, so the header occupies position 0.
		listview_myfriend.addHeaderView(headView);
		listview_myfriend.setOnItemClickListener(this);
		// The adapter wraps this same list object, so rows appended later appear once
		// notifyDataSetChanged is called.
		adapter=new MyfriendAdapter(list,mActivity,false);
		listview_myfriend.setAdapter(adapter);
		
		presence = XXApp.getInstance().getPresence();
		// The indicator is visible only when a presence exists and isReadAddFriend is false. For
		// example, a presence with the flag false shows it, and a missing presence hides it
		// whatever the flag is.
		if(presence!=null){
			fromid=presence.getFrom().split("@")[0];
		}
		if(presence!=null){
			if(!isReadAddFriend){
				iv_num.setVisibility(View.VISIBLE);
			}else{
				iv_num.setVisibility(View.GONE);
			}
		}else{
			iv_num.setVisibility(View.GONE);
		}
		
		uid=PreferenceUtils.getPrefInt(mActivity, "uid", 0);
		// Dismissal happens in send's callbacks, which close BaseActivity.menuDialog.
		BaseActivity.showDialog(mActivity, "正在获取好友列表");
		send("https://api.service.example:8293/api/friend/"+uid+"/");
	}

	public void onStart() {
		super.onStart();
		System.out.println("MyfriendFragment____onStart");
	}

	public void onResume() {
		super.onResume();
		if(isFlag){
			MobclickAgent.onPageStart(getActivity().getClass().getName());
		}
	}

	public void onPause() {
		super.onPause();
		if(isFlag){
			MobclickAgent.onPageEnd(getActivity().getClass().getName());
		}
	}

	public void onStop() {
		super.onStop();
		System.out.println("MyfriendFragment____onStop");
	}

	public void onDestroyView() {
		super.onDestroyView();
		System.out.println("MyfriendFragment____onDestroyView");
	}

	public void onDestroy() {
		super.onDestroy();
		System.out.println("MyfriendFragment____onDestroy");
	}

	public void onDetach() {
		super.onDetach();
		System.out.println("MyfriendFragment____onDetach");
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	
	public void send(String url) {
		NetUtil.get(mActivity, url, new JsonHttpResponseHandler(){
			
			// An object response only closes the dialog and adds no rows.
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				BaseActivity.menuDialog.dismiss();
			}

			// An array response appends one MyContactsResult per element, in order. If parsing
			// throws partway, the rows added so far stay in the list, but notifyDataSetChanged is
			// skipped.
			public void onSuccess(int statusCode, org.json.JSONArray response) {

				super.onSuccess(statusCode, response);
				System.out.println("------------好友返回");
				BaseActivity.menuDialog.dismiss();
				System.out.println("response--获取好友友"+response);
				try {
					JSONArray array=new JSONArray(response.toString());
					for(int i=0;i<array.length();i++){
						Gson gson=new Gson();
						MyContactsResult myContactsResult=gson.fromJson(array.get(i).toString(), MyContactsResult.class);
						list.add(myContactsResult);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Each failure overload below dismisses menuDialog.
			public void onFailure(Throwable e,JSONArray errorResponse) {
				super.onFailure(e, errorResponse);
				BaseActivity.menuDialog.dismiss();
				System.out.println("onFailure--获取好友失败"+errorResponse);
			};

			public void onFailure(Throwable e,JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				BaseActivity.menuDialog.dismiss();
				System.out.println("onFailure--获取好友失败"+errorResponse);
			};

			public void onFailure(Throwable e,String content) {
				super.onFailure(e, content);
				BaseActivity.menuDialog.dismiss();
				System.out.println("onFailure--获取好友失败"+content);
			};
		});
	}

}
