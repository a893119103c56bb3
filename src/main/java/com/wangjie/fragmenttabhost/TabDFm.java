/*
 * Shows the "Me" tab: a six-row menu list, the user's profile header and a guide dialog that
 * appears only once. onActivityCreated binds the views, fills two parallel lists of labels and
 * icons and hands them to the adapter. onResume then refreshes the header from stored preferences
 * and toggles a badge on the host activity. onItemClick and onClick turn taps into activity
 * launches. Every handler uses views and mActivity set in onActivityCreated, so that method must
 * have run first. Preferences are the only data source here: nickname, name, age, sex and head are
 * read, and "isFirsdtfw" and "me" act as flags.
 */
package com.wangjie.fragmenttabhost;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivolia.tampletfragment.view.TitleView;
import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.adapter.MyselfAdapter;
import com.selrelio.app.XXApp;
import com.selrelio.util.ImageUtil;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.melsanor.yixin.activity.Activity_HTML5;
import com.melsanor.yixin.activity.BaseFragment;
import com.melsanor.yixin.activity.MycollectionActivity;
import com.melsanor.yixin.activity.PersonalInfoActivity;
import com.melsanor.yixin.activity.ServiceActivity;
import com.melsanor.yixin.activity.Service_HTML5;
import com.melsanor.yixin.activity.SettingActivity;
import com.melsanor.yixin.model.result.UserAllInfoResult;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Presence;
import org.json.JSONArray;
import org.json.JSONObject;

public class TabDFm extends BaseFragment implements AdapterView.OnItemClickListener,View.OnClickListener {
	public ListView listview_all;
	private MyselfAdapter adapter;
	/**
	 * Labels and icons are parallel: position i of arr and of picarr describe the same row i, and
	 * onItemClick's switch relies on this same order.
	 */
	private List<String> arr = new ArrayList<String>();
	private List<Integer> picarr = new ArrayList<Integer>();
	private FragmentActivity mActivity;
	private View mParent;
	private ImageView iv_head;
	private TextView tv_name,tv_age,tv_xm;
	private TitleView mTitle;
	private Presence presence;
	private LinearLayout ll_head;
	/**
	 * Both are read from preferences in onActivityCreated and are 0 when no value is stored.
	 */
	int uid,druid;
	ImageUtil imageUtil ;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		 System.out.println("DDDDDDDDD____onAttach");
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 System.out.println("DDDDDDDDD____onCreate");
					
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 System.out.println("DDDDDDDDD____onCreateView");
		return inflater.inflate(R.layout.tab_d, container, false);

	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		System.out.println("DDDDDDDDD____onActivityCreated");
		mActivity = getActivity();
		mParent = getView();
		imageUtil = new ImageUtil(mActivity);
		iv_head = (ImageView)mParent.findViewById(R.id.iv_head);
		tv_name = (TextView)mParent.findViewById(R.id.tv_name);
		tv_age = (TextView)mParent.findViewById(R.id.tv_age);
		tv_xm = (TextView)mParent.findViewById(R.id.tv_xm);
		presence = XXApp.getInstance().getPresence();
		ll_head = (LinearLayout)mParent.findViewById(R.id.ll_head);
		ll_head.setOnClickListener(this);
		mTitle = (TitleView)mParent.findViewById(R.id.title);
		mTitle.setTitle("我的");
		// Clearing first keeps the menu at six rows when the view is rebuilt and this method runs
		// again; without it the second pass would show twelve.
		arr.clear();
		picarr.clear();
		arr.add("我的医生");
		arr.add("我的糖豆");
		arr.add("我的服务");
		arr.add("我的用药");
		arr.add("我的收藏");
		arr.add("我的设置");
		picarr.add(R.drawable.mydoc);
		picarr.add(R.drawable.beans);
		picarr.add(R.drawable.icon_fw);
		picarr.add(R.drawable.icon_drug);
		picarr.add(R.drawable.collection);
		picarr.add(R.drawable.setup);
		// The list is looked up through the activity rather than through mParent, so it is found
		// anywhere in the activity's view tree.
		listview_all = (ListView)mActivity .findViewById(R.id.listview_all);

		adapter = new MyselfAdapter(picarr,arr,mActivity);
		listview_all.setAdapter(adapter);
		listview_all.setOnItemClickListener(this);
	 
	 uid =  PreferenceUtils.getPrefInt(mActivity, "uid", 0);
	  druid =  PreferenceUtils.getPrefInt(mActivity, "druid", 0);
	// Show the guide overlay only on the first visit
	boolean isFirstChat = PreferenceUtils.getPrefBoolean(mActivity, "isFirsdtfw", true);
	if(isFirstChat){
		// The flag is cleared before the dialog is built, so later visits skip it even if the
		// dialog is never dismissed.
		PreferenceUtils.setPrefBoolean(mActivity,"isFirsdtfw", false);
		initDialog();
	}
	}
	
	 @Override
	    public void onStart() {
	        super.onStart();
	        System.out.println("DDDDDDDDD____onStart");
	    }
	
	@Override
	public void onResume() {
		super.onResume();
		// The analytics event and page start are recorded only when isFlag is set and the fragment
		// is attached; onPause closes the page under the same flag.
		if(isFlag &&getActivity() != null){
			MobclickAgent.onEvent(getActivity(), "woshouye");
			MobclickAgent.onPageStart(getActivity().getClass().getName());
		}
		// listview_all stays null until onActivityCreated has run, so this guard also protects the
		// adapter and the cast of the host activity.
		if(listview_all != null ){
			adapter.notifyDataSetChanged();
			MainNewActivity mainActivity = (MainNewActivity) mActivity;
			 // The host's badge iv_num1 follows the "me" preference, which defaults to false and
			 // so leaves the badge hidden.
			 boolean isShowMe = PreferenceUtils.getPrefBoolean(mActivity, "me", false);
			 if(isShowMe){
				 mainActivity.iv_num1.setVisibility(View.VISIBLE);
			 }else{
				 mainActivity.iv_num1.setVisibility(View.GONE);
			 }
		
		}
		 tv_name.setText(PreferenceUtils.getPrefString(mActivity, "nickname", ""));
			tv_xm.setText(PreferenceUtils.getPrefString(mActivity, "name", ""));
			  // The stored int is joined with an empty string to make text; an unset age shows as
			  // "0".
			  tv_age.setText(PreferenceUtils.getPrefInt(mActivity, "age", 0)+"");
			 int sex = PreferenceUtils.getPrefInt(mActivity, "sex", 0);
		   
			// A bare avatar root means no head image was uploaded
				if(!"http://api.bbt.example:8000/".equals(PreferenceUtils.getPrefString(mActivity, "head", ""))){
				// The image loader fetches and sets the stored head URL on iv_head, using the
				// shared display options.
				imageUtil.getImageLoader().displayImage(PreferenceUtils.getPrefString(mActivity, "head", ""), iv_head,
						imageUtil.getImageDisplayImageOptions());
			}else{
				// This bundled default image is shown when the stored value equals the bare root.
				iv_head.setImageResource(R.drawable.nan);
			}
			   // Sex 0, which is also the default when nothing is stored, puts the man icon to the
			   // right of the name and 1 puts the woman icon. Any other value leaves the name's
			   // drawables as they were.
			   if(sex == 0){
				   tv_name.setCompoundDrawablesWithIntrinsicBounds(null,null,mActivity.getResources().getDrawable(R.drawable.man),null); 
			   }
			   if(sex == 1){
				   tv_name.setCompoundDrawablesWithIntrinsicBounds(null,null,mActivity.getResources().getDrawable(R.drawable.woman),null);; 
			   }
		
		  System.out.println("DDDDDDDDD____onResume");
	}
	@Override
	public void onPause() {
		super.onPause();
		if(isFlag){
			MobclickAgent.onPageEnd(getActivity().getClass().getName());
			 System.out.println("DDDDDDDDD____onPause");
		}
		
	}
	 @Override
	    public void onStop() {
	        super.onStop();
	        System.out.println("DDDDDDDDD____onStop");
	    }
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		 System.out.println("DDDDDDDDD____onDestroyView");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		 System.out.println("DDDDDDDDD____onDestroy");
	}
	@Override
	public void onDetach() {
		super.onDetach();
		System.out.println("DDDDDDDDD____onDetach");
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// The index is the row position in arr. Rows 0 and 1 open the same HTML5 activity, told
		// apart by the boolean extra "MyDoctors" or "MyJellyBeans". Row 2 opens Service_HTML5, row
		// 3 ServiceActivity, row 4 the collection screen and row 5 settings.
		switch (index) {
		case 0:
			Intent intent0 = new Intent(mActivity, Activity_HTML5.class);
			intent0.putExtra("MyDoctors", true);
			mActivity.startActivity(intent0);
			
			break;
		case 1:
			Intent intent1 = new Intent(mActivity, Activity_HTML5.class);
			intent1.putExtra("MyJellyBeans", true);
			mActivity.startActivity(intent1);
			break;
		case 2:
			Intent intentService = new Intent(mActivity, Service_HTML5.class);
			mActivity.startActivity(intentService);
			
			break;
		case 3:
			Intent intent2 = new Intent(mActivity, ServiceActivity.class);
			mActivity.startActivity(intent2);
			break;
		case 4:
			Intent intent3 = new Intent(mActivity, MycollectionActivity.class);
			mActivity.startActivity(intent3);
			break;
		case 5:
			Intent intent4 = new Intent(mActivity, SettingActivity.class);
			mActivity.startActivity(intent4);
			break;
		default:
			break;
		}
	}
	@Override
	public void onClick(View v) {
		// Only ll_head registers this listener, so every call opens the personal info screen
		// whatever view was passed.
		Intent intent2 = new Intent(mActivity, PersonalInfoActivity.class);
		mActivity.startActivity(intent2);
		
	}
	
	
     /**
      * Sends a GET to urls and, when the reply is a JSON object, maps it with Gson onto
      * UserAllInfoResult and logs the age. Nothing is stored and no view changes. An array reply
      * is accepted but ignored, and a failure is only logged.
      */
     public void send(String urls) {
         NetUtil.get(mActivity,urls, new JsonHttpResponseHandler() {
        	
             @Override
             public void onSuccess(int time,JSONObject response) {
                 super.onSuccess(time,response);
                 System.out.println("获取医生信息成功");
        		  Gson gson = new Gson();
                  UserAllInfoResult userAllInfoResult  = gson.fromJson(response.toString(), UserAllInfoResult.class);
                  // getUserext() must return an object here, otherwise reading the age throws
                  // inside the callback.
                  System.out.println("医生信息"+userAllInfoResult.getUserext().getAge());
             }
              @Override
             public void onSuccess(int time,JSONArray response) {
                 super.onSuccess(time,response);
             
             }

              @Override
             public void onFailure(Throwable e, JSONArray errorResponse) {
                 super.onFailure(e,errorResponse);
                 System.out.println("onFailure--获取好友失败"+errorResponse);
             }
        });
}
     /**
      * Held in a field so the click listener on the dialog's root can dismiss it.
      */
     private Dialog dialog;
     private FrameLayout frameLayout_root;
     /**
      * Builds a full-screen dialog from the guide layout and shows only the first of its three
      * image views. That image comes from a drawable URI through the loader's no-cache options. A
      * tap anywhere on the root frame dismisses the dialog.
      */
     private void initDialog() {
 		
 		dialog = new Dialog(mActivity, R.style.Dialog_Fullscreen);
 		
 		dialog.setContentView(R.layout.guide_activity);
 		ImageView iv = (ImageView)dialog.findViewById(R.id.imageView_1);
 		ImageView iv2 = (ImageView)dialog.findViewById(R.id.imageView_2);
 		ImageView iv3 = (ImageView)dialog.findViewById(R.id.imageView_3);
 		iv3.setVisibility(android.view.View.GONE);
 		iv2.setVisibility(android.view.View.GONE);
 		iv.setVisibility(android.view.View.VISIBLE);
 		
 			
 			String imageUri1 = "drawable://2130837568";
 			imageUtil.getImageLoader().displayImage(imageUri1, iv,
 					imageUtil.getImageDisplayImageOptionsNOCache());
 		
 	
 		frameLayout_root = (FrameLayout)dialog.findViewById(R.id.frameLayout_root);
 		frameLayout_root.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				dialog.dismiss();
 			}
 		});
 		dialog.show();
 		
 	}
  
}
