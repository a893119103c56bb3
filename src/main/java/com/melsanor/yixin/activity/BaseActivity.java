/*
 * Base activity for the app's screens, which records when the whole app moves between foreground
 * and background and reports that to the server. The static isActive flag is shared by every
 * subclass, so onResume and onStop act only on real transitions and not on each screen switch. A
 * transition into the foreground posts a "return" event and device data. A transition out of it
 * posts device data only. Static listener lists let other code follow each activity's pause and
 * resume, and receive chat messages passed on by NewMsgReceiver. The class also keeps the shared
 * loading dialogs, plays slide animations on navigation, and offers token-authorized GET and POST
 * helpers that report back through overridable initData hooks.
 */
package com.melsanor.yixin.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import cn.jalvador.util.Util;

import com.jaldelix.bbt.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.app.XXApp;
import com.selrelio.service.XXService;
import com.selrelio.util.DialogUtil;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends FragmentActivity {
	protected HttpUtils mHttpUtills;
	/**
	 * Builds one HttpUtils per activity on first use, with a 20000 ms (20 s) connection timeout,
	 * and reuses it for every initDataGet and initDataPost call.
	 */
	protected HttpUtils getInstanceHttpUtils(){
		if(mHttpUtills ==null){
			mHttpUtills = new HttpUtils(20000);
		}
		return mHttpUtills;
	}
	
	/**
	 * 新消息监听类
	 *
	 */
	public interface AbsNewMsg {
		void receiveNewMsg(String from, String message);
	}
	
	/**
	 * These lists are static, so every BaseActivity instance calls the same listeners. Entries
	 * stay until the code that added them removes them.
	 */
	public static ArrayList<BackPressHandler> mListeners = new ArrayList<BackPressHandler>();
	/**
	 * Filled by outside code and walked by NewMsgReceiver for each "NEWMSG" broadcast.
	 */
	public static ArrayList<AbsNewMsg> mListeners1 = new ArrayList<AbsNewMsg>();
	
	public static final String WEBhost ="http://api.appserver.example:8000";
	public static final String ServerIP = "www.appserver.example";
	public static final String YUMING = "@appserver.example";
	public static final String PING_YUMING = "appserver.example";
	public static final String host = "https://api.appserver.example:8293/";
	//图片路径
	public static final String IMG_HOST = "http://api.appserver.example:8000/";
	public static final String DOWN_URL = "http://api.appserver.example:8000/";
	
	
	protected boolean isFlag = true;
	/**
	 * Points to the most recently created activity. It serves as the context for reading the
	 * stored uid in onResume and onStop.
	 */
	public static Activity mActivity;
	/**
	 * Starts false, so the first onResume after launch also counts as a return to the foreground.
	 */
	public static boolean isActive = false;

	public static ProgressDialog menuDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("baseactivity----onCreate");
		
		// Refreshes the analytics online settings and turns off automatic activity duration
		// tracking.
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.openActivityDurationTrack(false);
        mActivity = this;
	}
	
	 @Override  
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(mListeners.size()>0){ 
			for(BackPressHandler mListen:mListeners){
				mListen.activityOnResume();
			}
		}
		 // 应用从后台回到前台时上报
		  if(!isActive){
			  isActive = true;
			  Util.print("onResume--isActive--"+isActive);
			  
			  JSONObject jsonData = new JSONObject();
			  try {
				jsonData.put("event", "return");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			  // A uid of 0 is the default when none is stored. In that case the "return" event is
			  // skipped and device data goes to the path without an id. For uid 42 the requests go
			  // to api/activatesys/42/ and api/deviceinfo/42/.
			  int uid = PreferenceUtils.getPrefInt(BaseActivity.mActivity, "uid", 0);
	     	  if(uid!=0){
			  send(host+"api/activatesys/"+uid+"/",jsonData);
	     	  }
				 
			  // The last argument is 1 here for entering the foreground and 2 in onStop for
			  // leaving it.
			  JSONObject deviceJsonData = Utils.initDeviceJsonData(this, "BACKGROUND", 1);
			 	if(uid==0){
					send(host+"api/deviceinfo/",deviceJsonData);
			 	}else{
			 		send(host+"api/deviceinfo/"+uid+"/",deviceJsonData);
			 	}
			  
		  }
	}

	/**
	 * Posts the JSON and forgets it. Both callbacks only log, so a failed upload is never retried.
	 */
	public void send(String Interface,JSONObject jsonData){
		NetUtil.post(BaseActivity.this,Interface,jsonData,new RequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Util.print("BaseActivity--上传设备信息成功--"+arg0.result);
					 
			}
		
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Util.print("BaseActivity--上传设备信息失败--"+arg1+"arg0--"+arg0.getExceptionCode());
			}
		});
	}
	
	// Activity 跳转动画
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Slides the new screen in from the right while the current one stays in place.
		overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_remain);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_remain);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The exit animation is set after super.onBackPressed(), so it applies to the screen being
		// closed.
		overridePendingTransition(0,R.anim.base_slide_right_out);
	}
	
	@Override
	protected void onPause() {
		System.out.println("baseactivity----onPause");
		super.onPause();
		if(mListeners.size()>0){
			for(BackPressHandler mListen:mListeners){
				mListen.activityOnPause();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onStop also runs when moving from one of this app's screens to another. The process
		// importance check keeps those switches from counting as going to the background.
		if(!isAppOnForeground()){ 
            //app 进入后台 
            //全局变量isActive = false 记录当前已经进入后台 
			isActive = false;
			Util.print("onStop--isActive--"+isActive);
			int uid = PreferenceUtils.getPrefInt(BaseActivity.mActivity, "uid", 0);
			JSONObject deviceJsonData = Utils.initDeviceJsonData(this, "BACKGROUND", 2);
		 	if(uid==0){
				send(host+"api/deviceinfo/",deviceJsonData);
		 	}else{
		 		send(host+"api/deviceinfo/"+uid+"/",deviceJsonData);
		 	}
        } 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("baseactivity----onDestroy");
	}

	public static void showDialog(Context context, String string) {
		if (menuDialog != null) {  
            // A non-null context is cast to Activity below, so callers must pass an Activity. The
            // previous dialog is always dismissed, and no new dialog is shown for a finishing
            // context.
            if (menuDialog.isShowing()) {  
            	try { menuDialog.dismiss(); } catch (IllegalArgumentException e) { }  
            }  
        }  
		menuDialog = new ProgressDialog(context);
		menuDialog.setMessage(string);
		if (!((Activity) context).isFinishing()) {
			menuDialog.show();
		}
	}
	
	private static Dialog mLoginDialog;
	
	/**
	 * Show the Loading dialog
	 *
	 * @param content
	 */
	public static void showDialog2(Context context, String content) {
		
		// Each call replaces the stored dialog, so dissMissDialog2 closes only the latest one and
		// ignores its context argument; a dialog still showing is closed first.
		if (mLoginDialog != null && mLoginDialog.isShowing()) {
			try { mLoginDialog.dismiss(); } catch (IllegalArgumentException e) { }
		}
		mLoginDialog = DialogUtil.getLoginDialog(context, content);

		if (mLoginDialog != null && !mLoginDialog.isShowing()) {
			mLoginDialog.show();
		}
	}

	/**
	 * Close the Loading dialog
	 */
	public static void dissMissDialog2(Context context) {

		// Closes only the dialog stored by the latest showDialog2 call.
		if (mLoginDialog != null && mLoginDialog.isShowing()) {
			mLoginDialog.dismiss();
		}
	}
	/**
	 * Empty by default. Subclasses override these hooks to receive the response body, the failure
	 * message, or the start of a request.
	 */
	protected void initDataSuccess(String jsonStr) {};
	protected void initDataFail(String jsonStr) {};
	protected void initDataStart() {};
	/**
	 * Adds an Authorization header of "Token " plus the token stored in preferences, then sends a
	 * POST. xUtils calls the overridden onStart first, which leads to initDataStart, and then
	 * calls initDataSuccess or initDataFail.
	 */
	protected void initDataPost(String Interface,RequestParams params){
		params.addHeader("Authorization","Token "+PreferenceUtils.getPrefString((Context) this,"token","") );
		getInstanceHttpUtils().send(HttpRequest.HttpMethod.POST,Interface, params,new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				initDataFail(arg1);
			}	
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				initDataSuccess(arg0.result);
			}
			@Override
			public void onStart() {
				super.onStart();
				initDataStart();
			}	
		});
		
	}
	/**
	 * Works the same way as initDataPost, but sends a GET through the same HttpUtils.
	 */
	protected void initDataGet(String Interface,RequestParams params){
		params.addHeader("Authorization","Token "+PreferenceUtils.getPrefString((Context) this,"token","") );
		getInstanceHttpUtils().send(HttpRequest.HttpMethod.GET,Interface, params,new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				initDataFail(arg1);
			}	
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				initDataSuccess(arg0.result);
			}
			@Override
			public void onStart() {
				super.onStart();
				initDataStart();
			}	
		});
		
	}

	// 判断应用是否运行在前台，当前app任一界面显示就返回true
	public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        // Returns true only if a process named after this package has foreground importance. A
        // null process list returns false, and onStop treats that as going to the background.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) return false; 
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) { 
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) { 
                return true; 
            } 
        } 
        return false; 
    } 
	
	/**
	 * Activity 暂停、恢复监听类
	 *
	 */
	public interface BackPressHandler {
		void activityOnResume();
		void activityOnPause();
	}
	
	private class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("baseactivity---"+intent.getAction());
			// For an "add" broadcast, it shows a toast and then a yes/no dialog. Choosing "no"
			// just closes the dialog.
			if("add".equals(intent.getAction())){
				final String user1 = intent.getStringExtra("user1");
				final String user2 = intent.getStringExtra("user2");
				final String name = intent.getStringExtra("name");
				Toast.makeText(BaseActivity.this, intent.getAction()+"--"+user1, Toast.LENGTH_SHORT).show();
				//显示对话框，确定接受不
				new AlertDialog.Builder(BaseActivity.this)   
			    .setTitle("确认")   
			    .setMessage("确定吗？")   
			    .setPositiveButton("是", new DialogInterface.OnClickListener() {    
			        @Override   
			        public void onClick(DialogInterface dialog, int which) {   
			            // Builds a "subscribed" presence from user2 to user1 that asks for a
			            // delivery receipt. It then adds user1 to the roster under the given name,
			            // but only if the app's chat service exists.
			            Presence mSubscribrPresence = new Presence(Presence.Type.subscribed);
			    		mSubscribrPresence.setTo(user1);
			    		mSubscribrPresence.setFrom(user2);
			    		mSubscribrPresence.addExtension(new DeliveryReceiptRequest());
			    		System.out.println("添加--user--"+user1+"--name---"+name);
			    		XXService mXxService = XXApp.getInstance().getmXxService();
			    		if(mXxService != null){
				            mXxService.addRosterItem(user1, name, null,"");
			    		}
			        }   
			    })   
			    .setNegativeButton("否", null)   
			    .show();
				
			}
		}
		
		
	}
	public BroadcastReceiver myReceiver = new MyReceiver();
	
	private class NewMsgReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("NewMsgReceiver---"+intent.getAction());
			// Passes the sender and message text to every registered AbsNewMsg listener, in the
			// order they were added.
			if("NEWMSG".equals(intent.getAction())){
				final String from = intent.getStringExtra("from");
				final String message = intent.getStringExtra("message");
				System.out.println(mListeners1.size());
				if(mListeners1.size() > 0){
					for(AbsNewMsg mListen:mListeners1){
						mListen.receiveNewMsg(from, message);
					}
				}
			}
		}
	}
	public BroadcastReceiver newMsgReceiver = new NewMsgReceiver();
	
}
