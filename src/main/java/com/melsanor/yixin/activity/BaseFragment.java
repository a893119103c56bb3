/*
 * Base fragment that refreshes the analytics online settings when created and notifies its own
 * static listener list on each resume and pause. It also offers a POST helper that only logs the
 * outcome.
 */
package com.melsanor.yixin.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.jalvador.util.Util;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.util.NetUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class BaseFragment extends Fragment {
	/**
	 * Kept separate from the list in BaseActivity, so these listeners hear only fragment pause and
	 * resume events, and they hear them from every BaseFragment.
	 */
	public static ArrayList<BaseFragment.BackPressHandler> mListeners = new ArrayList<BaseFragment.BackPressHandler>();
	protected boolean isFlag = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.updateOnlineConfig(getActivity());
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override  
    public void onResume() {  
        super.onResume();
        if(mListeners.size()>0){
        	for(BackPressHandler mListen:mListeners){
        		mListen.activityOnResume();
        	}
        }
	}  
	@Override  
    public void onPause() {  
        super.onPause();  
        if(mListeners.size()>0){
        	for(BackPressHandler mListen:mListeners){
        		mListen.activityOnPause();
        	}
        }
	}
	
	/**
	 * 暂停、恢复监听类
	 *
	 */
	public interface BackPressHandler {
		void activityOnResume();
		void activityOnPause();
	}

	/**
	 * Posts through the hosting activity, so it should only be called while the fragment is
	 * attached. Success and failure are only logged.
	 */
	public void send(String Interface,JSONObject jsonData){
		NetUtil.post(getActivity(),Interface,jsonData,new RequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Util.print("BaseFragment--上传设备信息成功--"+arg0.result);
			}
		
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Util.print("BaseFragment--上传设备信息失败--"+arg1+"arg0--"+arg0.getExceptionCode());
			}
		});
	}
	
	
}
