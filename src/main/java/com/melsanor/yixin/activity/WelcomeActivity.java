/*
 * Shows a five-page welcome pager with a circle indicator. initFragment creates five TabCFm pages,
 * each given the same "text" argument, hands them to NewsFragmentPagerAdapter and binds the
 * indicator to the pager. Analytics page tracking runs on resume and pause when the inherited
 * isFlag is set.
 */
package com.melsanor.yixin.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.jaldelix.bbt.R;
import com.umeng.analytics.MobclickAgent;
import com.wangjie.fragmenttabhost.TabCFm;
import com.selrelio.adapter.NewsFragmentPagerAdapter;
import com.selrelio.app.XXApp;
import com.selrelio.ui.view.CirclePageIndicator;

import java.util.ArrayList;

public class WelcomeActivity extends BaseActivity {
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private ViewPager mFaceViewPager;
	private int mCurrentPage = 0;
	private CirclePageIndicator indicator;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		MobclickAgent.updateOnlineConfig(this);
		XXApp.getInstance().addActivity(this);
		initFragment();
	}
	private void initFragment() {
		mFaceViewPager = (ViewPager) findViewById(R.id.mViewPager);
		mFaceViewPager.setCurrentItem(mCurrentPage);
		// The page count: each loop pass adds one fragment, so the adapter and the indicator both
		// get five pages.
		int num =5;
		for (int i = 0; i < num; i++) {
			Bundle data = new Bundle();
			data.putString("text", "text");
			TabCFm tf = new TabCFm();
			tf.setArguments(data);
			fragments.add(tf);
		}
		NewsFragmentPagerAdapter mAdapetr = new NewsFragmentPagerAdapter(
				getSupportFragmentManager(), fragments);
		mFaceViewPager.setAdapter(mAdapetr);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// The indicator is bound after setAdapter, so the pager already holds its five pages when
		// the indicator attaches.
		indicator.setViewPager(mFaceViewPager);
		
	}
	/**
	 * Its only non-empty callback moves the pager to the selected page index.
	 */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			mFaceViewPager.setCurrentItem(arg0);
		}

	};
	@Override
	public void onResume() {
		super.onResume();
		// Page start and resume are reported only when isFlag is true; onPause reports the
		// matching page end and pause.
		if (isFlag) {
			MobclickAgent.onPageStart(getClass().getName());
			MobclickAgent.onResume(this);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		if (isFlag) {
			MobclickAgent.onPageEnd(getClass().getName());
			MobclickAgent.onPause(this);
		}
	}
}
