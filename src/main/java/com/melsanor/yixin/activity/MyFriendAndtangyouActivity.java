/*
 * Hosts a two-page ViewPager, with a friends fragment and a sugar-friends fragment, under two tab
 * labels and a sliding indicator view. The "title" intent extra is shown in the title bar and also
 * picks the starting page when the first draw is about to happen. Tab clicks only call
 * setCurrentItem. The page-change listener moves the indicator, recolours the tabs and replaces
 * the title, so swiping and clicking end in the same state. The indicator's last offset is kept in
 * startX2, which the listener reads and updates on each selection.
 */
package com.melsanor.yixin.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvador.util.KeyboardUtil;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.umeng.analytics.MobclickAgent;
import com.wangjie.fragmenttabhost.MyTangyouFragment;
import com.wangjie.fragmenttabhost.MyfriendFragment;
import com.selrelio.adapter.NewsFragmentPagerAdapter;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.MoveBg;

import java.util.ArrayList;

/**
 * 我的 好友  和 糖友
 */


public class MyFriendAndtangyouActivity extends SwipeBackActivity implements View.OnClickListener {

	private RelativeLayout layout;
	private View view_bg;
	private TextView tv_bingbi;
	private TextView tv_xuetang;
	private ViewPager mFaceViewPager;

	private int mCurrentPage = 0;

	int avg_width = 0;

	int avg_width2 = 0;

	private TitleView mTitle;

	private String title;

	/**
	 * Last x offset passed to MoveBg. Only onPageSelected moves view_bg, from startX2; a tab click
	 * reaches it through setCurrentItem, which calls onPageSelected at once when the page changes.
	 */
	int startX = 0;
	int startX2 = 0;

	int pwidth;
	int pheight;
	private boolean hasMeasured;

	int width;
	int height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfriendandtangyou);
		MobclickAgent.updateOnlineConfig(this);
		XXApp.getInstance().addActivity(this);
		MobclickAgent.openActivityDurationTrack(false);
		// Screen width is read here because the pre-draw listener needs it to place the indicator,
		// and that listener can fire as soon as onCreate returns.
		WindowManager wm = this.mActivity.getWindowManager();
		pwidth = wm.getDefaultDisplay().getWidth();
		pheight = wm.getDefaultDisplay().getHeight();
		// initFragment runs before title is read below, which works because the pre-draw listener
		// that uses title fires only after onCreate finishes. The title extra is expected to be
		// present, since that listener calls equals on it.
		initFragment();
		title = getIntent().getStringExtra("title");
		
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(title);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				KeyboardUtil.hideSoftInput(MyFriendAndtangyouActivity.this);
				onBackPressed();
			}
		});

	}

	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	private void initFragment() {
		layout = (RelativeLayout) findViewById(R.id.layout);
		tv_bingbi = (TextView) findViewById(R.id.tv_bingbi);
		tv_xuetang = (TextView) findViewById(R.id.tv_xuetang);
		tv_bingbi.setOnClickListener(this);
		tv_xuetang.setOnClickListener(this);
		mFaceViewPager = (ViewPager) findViewById(R.id.mViewPager);
		view_bg = (View) findViewById(R.id.view_bg);

		// The indicator gets new layout params aligned to the parent bottom, replacing those from
		// the layout file; only its left margin is computed.
		final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		
		final ViewTreeObserver vto = view_bg.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {

				// hasMeasured limits this block to the first pre-draw pass, when the views already
				// have real sizes. Without it, every later redraw, including the one caused by
				// setLayoutParams below, would reset the page and the margin.
				if (!hasMeasured) {

					height = tv_bingbi.getMeasuredHeight();
					width = tv_bingbi.getMeasuredWidth();
					System.out.println("宽---"+width+"----高--"+height);

					// A title matching neither string leaves the pager on page 0. Selecting page 0
					// while it is already current does not fire onPageSelected, so the tab colours
					// stay as the layout sets them.
					if (title.equals("我的好友") ) {
						mFaceViewPager.setCurrentItem(0);
					}
					if (title.equals("我的糖友录")) {
						mFaceViewPager.setCurrentItem(1);
					} 

					// Centres the indicator under the middle of the left half. With a 1080-pixel
					// screen and a 100-pixel indicator, the margin is 270 - 50 = 220.
					lp.setMargins(pwidth / 4 - view_bg.getWidth() / 2, 0, 0, 0);

					view_bg.setLayoutParams(lp);
					hasMeasured = true;

				}
				// Returning true lets the pending draw go ahead.
				return true;
			}
		});


		// Index 0 must stay the friends fragment and index 1 the sugar-friends fragment, matching
		// the indices used by the title check, onClick and onPageSelected.
		fragments.add(new MyfriendFragment());
		MyTangyouFragment myTangyouFragment = new MyTangyouFragment();
		fragments.add(myTangyouFragment);

		NewsFragmentPagerAdapter mAdapetr = new NewsFragmentPagerAdapter(
				getSupportFragmentManager(), fragments);
		// ViewPager raises limits below 1 to 1, so with two pages both fragments stay loaded.
		mFaceViewPager.setOffscreenPageLimit(0);// 加载多少个fragment
		mFaceViewPager.setAdapter(mAdapetr);
		mFaceViewPager.setOnPageChangeListener(pageListener);

	}

	@Override
	public void onClick(View v) {
		avg_width = findViewById(R.id.tv_xuetang).getWidth();
		switch (v.getId()) {

		case R.id.tv_bingbi:
			mFaceViewPager.setCurrentItem(0);
			System.out.println("1----------");
			tv_bingbi.setTextColor(getResources().getColor(R.color.title_pressed));
			tv_xuetang.setTextColor(getResources().getColor(R.color.title_nomal));
			mTitle.setTitle("我的好友");
			break;
		case R.id.tv_xuetang:
			mFaceViewPager.setCurrentItem(1);
			System.out.println("2----------");
			
			tv_bingbi.setTextColor(getResources().getColor(R.color.title_nomal));
			tv_xuetang.setTextColor(getResources().getColor(R.color.title_pressed));
			mTitle.setTitle("我的糖友录");
			break;
		case R.id.tv_wanzheng:
			mFaceViewPager.setCurrentItem(2);
			System.out.println("3----------");
			
			tv_bingbi.setTextColor(getResources().getColor(R.color.red));
			tv_xuetang.setTextColor(getResources().getColor(R.color.red));
			break;

		default:
			break;
		}
	}

	/**
	 * 对 viewpager 监听
	 */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			mFaceViewPager.setCurrentItem(position);

			// Each step of the indicator is one tab width, read at selection time. With tv_xuetang
			// 540 pixels wide, selecting page 1 passes 0 then 540 to MoveBg and stores 540; going
			// back to page 0 passes 540 then 0.
			avg_width2 = findViewById(R.id.tv_xuetang).getWidth();
			
			System.out.println("avg_width2------------------------------"+avg_width2);
			switch (position) {
			case 0:
				System.out.println("1----------");
				// 開始節點.

				MoveBg.moveFrontBg(view_bg, startX2, 0, 0, 0);
				// startX2 has to be updated after every move, since the next selection starts from
				// it.
				startX2 = 0;
				
				
				tv_bingbi.setTextColor(getResources().getColor(R.color.title_pressed));
				tv_xuetang.setTextColor(getResources().getColor(R.color.title_nomal));
				mTitle.setTitle("我的好友");
				break;
			case 1:
				System.out.println("1----------");
				// 開始節點.

				MoveBg.moveFrontBg(view_bg, startX2, avg_width2, 0, 0);
				startX2 = avg_width2;

				
				tv_bingbi.setTextColor(getResources().getColor(R.color.title_nomal));
				tv_xuetang.setTextColor(getResources().getColor(R.color.title_pressed));
				mTitle.setTitle("我的糖友录");
				break;
				
			case 2:
				// 開始節點.

				MoveBg.moveFrontBg(view_bg, startX2, 2 * avg_width2, 0, 0);
				startX2 = 2 * avg_width2;



				
				tv_bingbi.setTextColor(getResources().getColor(R.color.red));
				tv_xuetang.setTextColor(getResources().getColor(R.color.red));
				
				break;
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();
		// isFlag comes from the base activity and gates the Umeng session calls; automatic
		// activity tracking was switched off in onCreate.
		if (isFlag) {
			MobclickAgent.onResume(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isFlag) {
			MobclickAgent.onPause(this);
		}
	}

}
