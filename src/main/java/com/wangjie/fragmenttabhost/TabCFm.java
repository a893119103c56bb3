/*
 * Shows a community home screen: a header with the user's nickname, name, age, sex icon and avatar
 * read from preferences, and a three-tab pager under a title bar whose right button opens the
 * posting screen. onActivityCreated binds views, sizes the title button and calls initFragment,
 * which builds the pager and places a sliding indicator view once it has been measured. Tab clicks
 * and page swipes share positions and startX, so whichever reports a change first animates the
 * indicator, and the other finds that page already selected and does nothing. onResume refreshes
 * the header and passes any pending topic deletion from the application object to the first page.
 */
package com.wangjie.fragmenttabhost;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.brivolia.tampletfragment.view.TitleView;
import com.brivolia.tampletfragment.view.TitleView.OnRightButtonClickListener;
import com.jaldelix.bbt.R;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.adapter.NewsFragmentPagerAdapter;
import com.selrelio.app.XXApp;
import com.selrelio.util.ImageUtil;
import com.selrelio.util.MoveBg;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.melsanor.yixin.activity.BaseFragment;
import com.melsanor.yixin.activity.JoinSubjectActivity;
import com.melsanor.yixin.activity.ReleaseTangyouquanBackUpActivity;

import java.util.ArrayList;

public class TabCFm extends BaseFragment implements OnClickListener {

	private TitleView mTitle;
	private FragmentActivity mActivity;
	private RelativeLayout layout;
	private View viewBg;
	private TextView tv_bingbi;
	private TextView tv_xuetang;
	private TextView tv_wanzheng;

	private ViewPager mFaceViewPager;
	/**
	 * Kept when the view is re-created: initFragment fills it only when empty, so the same three
	 * page fragments, and the same AllFragment in all, are reused.
	 */
	private ArrayList<Fragment> fragments =new ArrayList<Fragment>();
	private int mCurrentPage = 0;
	/**
	 * avg_width serves clicks and avg_width2 serves the page listener, while startX holds the
	 * indicator's current X offset and is shared by both.
	 */
	int avg_width =0;
	int avg_width2 =0;
	int startX =0;
	int startX2 =0;
	private View mParent;
	private ImageView iv_head;
	private TextView tv_name;
	private TextView tv_xm;
	private TextView tv_age;
	private Button btn_joinsubject;
	/**
	 * Set by the pre-draw listener after the first measured pass, so the indicator margin is
	 * applied only once.
	 */
	private boolean hasMeasured;
	int pwidth;
	int pheight;
	ImageUtil imageUtil;
	/**
	 * Icon size passed to setRightButtonBg. Device widths other than 720, 480, 540 or above 800,
	 * such as 600 or 800 itself, leave both unchanged, which is 0 on the first pass.
	 */
	int mW,mH;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		System.out.println("CCCCCCCCCC____onAttach");
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("CCCCCCCCCC____onCreate");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("CCCCCCCCCC____onCreateView");
		View view = inflater.inflate(R.layout.tab_c, container, false);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		System.out.println("CCCCCCCCCC____onActivityCreated");
		// getActivity and getView are non-null here because onCreateView has returned the inflated
		// layout. The screen width in pwidth feeds the indicator margin in initFragment.
		mActivity = getActivity();
		mParent = getView();
		WindowManager wm = mActivity.getWindowManager();
		pwidth=wm.getDefaultDisplay().getWidth();
		pheight=wm.getDefaultDisplay().getHeight();
		imageUtil = new ImageUtil(mActivity);
		mTitle = (TitleView) mParent.findViewById(R.id.title);
		btn_joinsubject = (Button) mParent.findViewById(R.id.btn_joinsubject);
		iv_head = (ImageView) mParent.findViewById(R.id.iv_head);
		tv_name = (TextView) mParent.findViewById(R.id.tv_name);
		tv_age = (TextView) mParent.findViewById(R.id.tv_age);
		tv_xm = (TextView) mParent.findViewById(R.id.tv_xm);
		btn_joinsubject.setOnClickListener(this);
		mTitle.setTitle("糖友圈");
		Button rigthBtn = mTitle.getRightButton();
        rigthBtn.getLayoutParams();
        // icon size of the title's right button depends on the screen width
        if(T.getDeviceWidth(mActivity)==720){
        	mH=70;
        	mW=70;
        }else if(T.getDeviceWidth(mActivity)==480){
        	mH=50;
        	mW=50;
        }else if(T.getDeviceWidth(mActivity)==540){
        	mH=50;
        	mW=50;
        }else if(T.getDeviceWidth(mActivity)>800){
        	mH=100;
        	mW=100;
        }
		mTitle.setRightButtonBg(mActivity, 0, mH, mW);
		mTitle.setRightButton("发布", new OnRightButtonClickListener() {

			@Override
			public void onClick(View button) {
				Intent intent = new Intent(mActivity,ReleaseTangyouquanBackUpActivity.class);
				mActivity.startActivity(intent);
			}

		});
		// Must run last, because it needs mParent and pwidth set above, and it assigns all, which
		// onResume uses.
		initFragment();
	}


	@Override
	public void onStart() {
		super.onStart();
		System.out.println("CCCCCCCCCC____onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page tracking runs only when the inherited isFlag is set. onPause ends the
		// page under the same condition, so start and end calls pair up.
		if(isFlag){
			MobclickAgent.onEvent(getActivity(), "tangyouquanshouye");
			MobclickAgent.onPageStart(getActivity().getClass().getName());
		}
		// The header is reloaded on every resume, so values saved to preferences elsewhere show on
		// return. A missing age shows as 0.
		tv_name.setText(PreferenceUtils.getPrefString(mActivity, "nickname", ""));
		tv_xm.setText(PreferenceUtils.getPrefString(mActivity,"name",""));
		tv_age.setText(PreferenceUtils.getPrefInt(mActivity,"age",0)+"");
		int sex= PreferenceUtils.getPrefInt(mActivity,"sex",0);
		// The avatar goes through the image loader unless the stored head value equals the fixed
		// string compared here, in which case the bundled default drawable is shown. An empty
		// stored value still goes to the loader.
		if(!("http://api.app.example:8000/").equals(PreferenceUtils.getPrefString(mActivity,"head",""))){
			imageUtil.getImageLoader().displayImage(PreferenceUtils.getPrefString(mActivity,
							"head", ""), iv_head,
							imageUtil.getImageDisplayImageOptions());
		}else{
			iv_head.setImageResource(R.drawable.nan);
		}
		// Sex 0 and 1 pick the icon drawn to the right of the nickname; any other value leaves the
		// previous drawable in place.
		if(sex==0){
			tv_name.setCompoundDrawablesWithIntrinsicBounds(null, null,  
	                this.getResources().getDrawable(R.drawable.man), null); 
		}
		if(sex==1){
			tv_name.setCompoundDrawablesWithIntrinsicBounds(null, null,  
	                this.getResources().getDrawable(R.drawable.woman), null); 
		}
		System.out.println("CCCCCCCCCC____onResume");
		// A nonzero id from the application object names a topic to remove from the first page.
		// all is non-null here because initFragment ran in onActivityCreated before the first
		// resume.
		int delSid = XXApp.getInstance().getDelSid();
		if(delSid != 0){
			all.deleteTopic(delSid);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(isFlag){
			MobclickAgent.onPageEnd(getActivity().getClass().getName());
		}
		System.out.println("CCCCCCCCCC____onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		System.out.println("CCCCCCCCCC____onStop");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		System.out.println("CCCCCCCCCC____onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("CCCCCCCCCC____onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		System.out.println("CCCCCCCCCC____onDetach");
	}
	int height;
	int width;
	AllFragment all;
	private void initFragment() {
		layout = (RelativeLayout) mParent.findViewById(R.id.layout);
		tv_bingbi = ((TextView) mParent.findViewById(R.id.tv_bingbi));
		tv_xuetang = ((TextView) mParent.findViewById(R.id.tv_xuetang));
		tv_wanzheng = ((TextView) mParent.findViewById(R.id.tv_wanzheng));
		tv_bingbi.setOnClickListener(this);
		tv_xuetang.setOnClickListener(this);
		tv_wanzheng.setOnClickListener(this);
		
		mFaceViewPager = (ViewPager) mParent.findViewById(R.id.mViewPager3);
		
		viewBg = mParent.findViewById(R.id.view_bg);
		// These rules apply to the indicator; only the left margin set in the listener below
		// places it horizontally.
		LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		

		// once measured, center the indicator under the first of the three tabs
		ViewTreeObserver vto = viewBg.getViewTreeObserver();
		vto.addOnPreDrawListener(new OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				
				// The listener stays registered and runs before every draw, so the flag limits the
				// margin change to the first frame, and returning true lets each draw go ahead.
				// Example: pwidth 720 and an indicator width of 100 give a left margin of 720/6 -
				// 50 = 70, so the indicator is centered at 120, the middle of the first third.
				if (!hasMeasured) {
					height = viewBg.getMeasuredHeight();
					width = viewBg.getMeasuredWidth();
					System.out.println("wo kao---"+viewBg.getWidth());
					lp.setMargins(pwidth/6-(int)(viewBg.getWidth()/2), 0, 0, 0);
					viewBg.setLayoutParams(lp);
					hasMeasured = true;
				}
				return true;
			}
		});
		
		mFaceViewPager.setCurrentItem(mCurrentPage);
		// The adapter receives AllFragment, Share1Fragment and Help1Fragment, in the tabs' order.
		// The AllFragment instance is kept in all so onResume can delete topics from it.
		if (fragments.isEmpty()) {
			AllFragment tabCFm = new AllFragment();
			fragments.add(tabCFm);
			fragments.add(new Share1Fragment());
			fragments.add(new Help1Fragment());
		}
		NewsFragmentPagerAdapter mAdapetr = new NewsFragmentPagerAdapter(getChildFragmentManager(), fragments);
		// Keeps one page on each side of the current one, so from the middle tab all three pages
		// stay alive.
		mFaceViewPager.setOffscreenPageLimit(1);
		mFaceViewPager.setAdapter(mAdapetr);
		mFaceViewPager.setOnPageChangeListener(pageListener);
		// Index 0 is always an AllFragment, because the list is filled in that order and this
		// class never changes it afterwards.
		all = (AllFragment) fragments.get(0);
	}

	@Override
	public void onClick(View v) {
		// The middle tab's width, read at click time, is the step between indicator positions:
		// with a width of 240, the indicator moves to 0, 240 or 480.
		avg_width = mParent.findViewById(R.id.tv_xuetang).getWidth();
		
		switch (v.getId()) {
		case R.id.tv_bingbi:
			// positions is set before setCurrentItem, so the onPageSelected call that the page
			// change triggers finds its position already current and skips a second animation.
			positions = 0;
			mFaceViewPager.setCurrentItem(0);
			System.out.println("1----------");
			// Clicks and swipes both track the indicator's last X in startX, so each animation
			// starts from where the previous one ended.
			MoveBg.moveFrontBg(viewBg, startX, 0, 0, 0);
			startX = 0;
			tv_bingbi.setTextColor(getResources().getColor(R.color.title_pressed));
			tv_xuetang.setTextColor(getResources().getColor(R.color.title_nomal));
			tv_wanzheng.setTextColor(getResources().getColor(R.color.title_nomal));
			break;
		case R.id.tv_xuetang:
			positions = 1;
			mFaceViewPager.setCurrentItem(1);
			System.out.println("2----------");
			MoveBg.moveFrontBg(viewBg, startX, avg_width, 0, 0);
			startX = avg_width;
			tv_bingbi.setTextColor(getResources().getColor(R.color.title_nomal));
			tv_xuetang.setTextColor(getResources().getColor(R.color.title_pressed));
			tv_wanzheng.setTextColor(getResources().getColor(R.color.title_nomal));
			break;
		case R.id.tv_wanzheng:
			positions = 2;
			mFaceViewPager.setCurrentItem(2);
			System.out.println("3----------");
			MoveBg.moveFrontBg(viewBg, startX, (avg_width*2), 0, 0);
			startX = (avg_width*2);
			tv_bingbi.setTextColor(getResources().getColor(R.color.title_nomal));
			tv_xuetang.setTextColor(getResources().getColor(R.color.title_nomal));
			tv_wanzheng.setTextColor(getResources().getColor(R.color.title_pressed));
			break;
		// Opens the join screen without any indicator or tab-color change.
		case R.id.btn_joinsubject:
			Intent intent = new Intent(mActivity,JoinSubjectActivity.class);
			mActivity.startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Index of the tab that the indicator and label colors currently show; both onClick and the
	 * page listener write it.
	 */
	public int positions = 0;

	public OnPageChangeListener pageListener = new OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// A swipe arrives here with a new position and moves the indicator. A selection
			// started by onClick has already updated positions, so it returns early and startX is
			// not advanced twice.
			mFaceViewPager.setCurrentItem(position);
			avg_width2 = mParent.findViewById(R.id.tv_xuetang).getWidth();
			if (position == positions) {
				return;
			}
			positions = position;
			switch (position) {
			case 0:
				System.out.println("1----------");
				MoveBg.moveFrontBg(viewBg, startX, 0, 0, 0);
				startX = 0;
				tv_bingbi.setTextColor(getResources().getColor(R.color.title_pressed));
				tv_xuetang.setTextColor(getResources().getColor(R.color.title_nomal));
				tv_wanzheng.setTextColor(getResources().getColor(R.color.title_nomal));
				break;
			case 1:
				// Uses the same offsets as onClick but reads the width into avg_width2, so a swipe
				// made before any click still uses the real tab width.
				MoveBg.moveFrontBg(viewBg, startX, avg_width2, 0, 0);
				startX = avg_width2;
				tv_bingbi.setTextColor(getResources().getColor(R.color.title_nomal));
				tv_xuetang.setTextColor(getResources().getColor(R.color.title_pressed));
				tv_wanzheng.setTextColor(getResources().getColor(R.color.title_nomal));
				break;
			case 2:
				MoveBg.moveFrontBg(viewBg, startX, (avg_width2*2), 0, 0);
				startX = (avg_width2*2);
				tv_bingbi.setTextColor(getResources().getColor(R.color.title_nomal));
				tv_xuetang.setTextColor(getResources().getColor(R.color.title_nomal));
				tv_wanzheng.setTextColor(getResources().getColor(R.color.title_pressed));
				break;
			}
		}

		// Scroll progress is ignored; the indicator jumps only when a page is selected, animating
		// from startX.
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
}
