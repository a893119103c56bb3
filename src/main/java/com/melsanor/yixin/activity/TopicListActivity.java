/*
 * Shows the topics stored for the signed-in user and opens a chat for the one tapped. onCreate
 * stores the instance in the static mActivity and registers it with XXApp before initViews runs.
 * initViews then builds the DAO, list view, title buttons and click listener with that activity.
 * onResume reloads the topics from NquiryThemeDao, keyed on the "uid" preference plus
 * BaseActivity.YUMING, and installs a fresh adapter; the click listener reads the same list field,
 * so positions match the rows. A tap stores the theme in XXApp and starts ChatActivity with flag
 * 2, and the right title button opens ReleaseTopicActivity.
 */
package com.melsanor.yixin.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import cn.jalvador.util.KeyboardUtil;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.adapter.TopicListAdapter;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.melsanor.yixin.db.NquiryThemeDao;
import com.melsanor.yixin.model.NquiryTheme;

import java.util.ArrayList;

public class TopicListActivity extends SwipeBackActivity{
	/**
	 * Static, so it outlives this instance; it is set in onCreate and used as the Context for the
	 * DAO, adapter, toasts and intents.
	 */
	public static  Activity mActivity;
	private ListView listview_topiclist;
	private TopicListAdapter topicListAdapter;
	private TitleView mTitle;
	private String passname;
	private NquiryThemeDao nquiryThemeDao;
	private ArrayList<NquiryTheme> list;
	//适配方用的
	int mH;
	int mW;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topiclist);
		MobclickAgent.updateOnlineConfig(this);
		// Must be assigned before initViews, which passes mActivity to the DAO constructor and
		// uses it in the title button callbacks.
		mActivity = this;
		XXApp.getInstance().addActivity(this);
		initViews();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// isFlag is inherited; page-end and pause analytics are sent only when it is true,
		// mirroring the check in onResume.
		if (isFlag) {
			MobclickAgent.onPageEnd(getClass().getName());
			MobclickAgent.onPause(this);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		if (isFlag) {
			MobclickAgent.onPageStart(getClass().getName());
			MobclickAgent.onResume(this);
		}
		System.out.println("toplist----"+XXApp.getInstance().getJid());
		final int uid = PreferenceUtils.getPrefInt(this, "uid", 0);
		System.out.println("uid----"+uid);
		// Reloads on every resume rather than once in onCreate, so topics stored while another
		// screen was in front appear on return. A missing "uid" preference gives 0, so the key
		// becomes "0" followed by YUMING.
		list = nquiryThemeDao.findAllBrand(uid+BaseActivity.YUMING);
		// A new adapter is built over the new list, and the list field is replaced as well, which
		// keeps onItemClick in step with the rows shown.
		topicListAdapter = new TopicListAdapter(list,mActivity);
		listview_topiclist.setAdapter(topicListAdapter);
		
	}
	
	private void initViews() {
		passname=getIntent().getStringExtra("name");
		nquiryThemeDao = new NquiryThemeDao(mActivity);
		listview_topiclist = (ListView) findViewById(R.id.listview_topiclist);
		listview_topiclist.setOnItemClickListener(itemClickListener);
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("主题列表");
		//适配
		Button rigthBtn = mTitle.getRightButton();
		rigthBtn.getLayoutParams();
		// Picks the right button size from the exact screen width: 720 gives 70x70, 480 and 540
		// give 50x50, and anything over 800 gives 100x100. Other widths such as 600 or 800 match
		// no branch and leave mH and mW at 0.
		if (T.getDeviceWidth(mActivity)==720) {
			mH = 70;
			mW = 70;
		} else if (T.getDeviceWidth(mActivity)==480) {
			mH = 50;
			mW = 50;
		}else if (T.getDeviceWidth(mActivity)==540) {
			mH = 50;
			mW = 50;
		}else if (T.getDeviceWidth(mActivity)>800) {
			mH = 100;
			mW = 100;
		}
		mTitle.setRightButtonBg(this, R.drawable.jilu1_button_bg, mH, mW);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				KeyboardUtil.hideSoftInput(TopicListActivity.this);
				// Hides the keyboard first, then calls the inherited back handling directly.
				TopicListActivity.super.onBackPressed();
			}
		});
		
		mTitle.setRightButton("", new TitleView.OnRightButtonClickListener() {

			@Override
			public void onClick(View button) {
				Toast.makeText(mActivity, "发起", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(mActivity, ReleaseTopicActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Builds the same chat intent as startChatActivityFD but without the "flag" extra; the JID
	 * string becomes the intent's data URI.
	 */
	private void startChatActivityForD(String userJid,String userName,int themeId){
		Intent chatIntent = new Intent(mActivity, ChatActivity.class);
		Uri userNameUri = Uri.parse(userJid);
		System.out.println("myfruser--NameUri--"+userNameUri);
		chatIntent.setData(userNameUri);
		chatIntent.putExtra(ChatActivity.INTENT_EXTRA_USERNAME, userName);
		chatIntent.putExtra("themeId", themeId);
		startActivity(chatIntent);
	}
	/**
	 * The JID is parsed as a URI and set as the intent data; flag and themeId go in as int extras
	 * beside the display name.
	 */
	private void startChatActivityFD(String userJid,String userName,int flag,int themeId){
		Intent chatIntent = new Intent(mActivity, ChatActivity.class);
		Uri userNameUri = Uri.parse(userJid);
		System.out.println("myfruser--NameUri--"+userNameUri);
		chatIntent.setData(userNameUri);
		chatIntent.putExtra(ChatActivity.INTENT_EXTRA_USERNAME, userName);
		chatIntent.putExtra("flag", flag);
		chatIntent.putExtra("themeId", themeId);
		startActivity(chatIntent);
	}
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The chat JID comes from the "druid" preference, not from the theme. The title passed
			// along is the "name" extra this screen was started with. The theme is stored in XXApp
			// before the chat starts.
			NquiryTheme nquiryTheme =list.get(position);
			final String userJid =PreferenceUtils.getPrefInt(mActivity, "druid", 0)+ BaseActivity.YUMING;
			final String userName =nquiryTheme.getName();
			System.out.println("我要进行的--userJid--"+userJid+"---userName--"+userName+"--nquiryTheme.getId()--"+nquiryTheme.getId());
			XXApp.getInstance().setNquiryTheme(nquiryTheme);
			// Passes flag 2 and the theme id; the display name sent is passname, while userName
			// from the theme is only logged.
			startChatActivityFD(userJid, passname,2,nquiryTheme.getId());
		}
	};
}
