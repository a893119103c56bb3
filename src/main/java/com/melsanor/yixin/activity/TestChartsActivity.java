/*
 * Displays a line chart of fixed sample values in a PathView. onCreate loads the layout, registers
 * with XXApp, reads the screen density, and passes 32 y-values and 8 x-labels to setDate along
 * with numeric settings. Both startChatActivity helpers build a ChatActivity intent with the JID
 * as its data URI and the display name as an extra; the three-argument form also adds the avatar.
 */
package com.melsanor.yixin.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.path.view.PathView;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;

public class TestChartsActivity extends SwipeBackActivity{
	private TitleView mTitle;
	float density;
	private PathView pathView;

	/**
	 * 初始化类加载
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_testcharts);
		XXApp.getInstance().addActivity(this);
		
		density=getResources().getDisplayMetrics().density;
		// The same eight values repeat four times, giving 32 points against only eight x-labels.
		float yData[]={3.5f,5.3f,4.7f,9.8f,7.3f,8,8,9f,3.5f,5.3f,4.7f,9.8f,7.3f,8,8,9f,3.5f,5.3f,4.7f,9.8f,7.3f,8,8,9f,3.5f,5.3f,4.7f,9.8f,7.3f,8,8,9f };
		String xData[]={"12-10","12-11","12-13","12-13","12-13","12-13","12-13","12-13"};
		pathView = (PathView) findViewById(R.id.pathView);
		pathView.setDate(yData, xData, 1, 10, 1, 100, 100);

	}
	
	private void startChatActivity(String jid, String scName) {// 发起聊天
		Intent intent = new Intent(mActivity, ChatActivity.class);
		Uri uri = Uri.parse(jid);
		intent.setData(uri);
		intent.putExtra(ChatActivity.INTENT_EXTRA_USERNAME, scName);
		mActivity.startActivity(intent);
	}
	/**
	 * Unlike the two-argument form, this one starts ChatActivity from this activity itself and
	 * also passes the avatar as the "head" extra.
	 */
	private void startChatActivity(String jid, String scName,String head) {// 发起聊天
		Intent intent = new Intent(mActivity, ChatActivity.class);
		Uri uri = Uri.parse(jid);
		System.out.println("myfruser--NameUri--" + uri);
		intent.setData(uri);
		intent.putExtra(ChatActivity.INTENT_EXTRA_USERNAME, scName);
		intent.putExtra("head", head);
		startActivity(intent);
	}
}
