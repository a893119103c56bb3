/*
 * Shows a drug library screen with a title bar, two tab labels over a ViewPager, and a sliding
 * indicator image under the tabs. initViews builds the pager from the fragments list, crops the
 * indicator to half the screen width, and hooks pageListener, so page changes recolor the labels
 * and scrolling moves the indicator. Tapping a label selects its page through onClick, which also
 * handles the title's back button. screen_width is read once in initViews and shared by the crop
 * and the scroll math.
 */
package com.melsanor.yixin.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvador.util.KeyboardUtil;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.wangjie.fragmenttabhost.DrugInstructionFregment;
import com.selrelio.adapter.NewsFragmentPagerAdapter;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;

import java.util.ArrayList;

public class DrugLibraryActivity extends SwipeBackActivity implements View.OnClickListener,
		TitleView.OnLeftButtonClickListener {
	private TitleView mTitle;
	private TextView tv_drug_instruction, tv_drug_guide;
	private ViewPager vp_content;
	private ImageView iv_tab;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	public Activity mActivity;

	/**
	 * 页卡切换监听
	 */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			// Both labels are reset to the normal color first, so only the newly selected one ends
			// up highlighted; a position other than 0 or 1 leaves both normal.
			tv_drug_instruction.setTextColor(getResources().getColor(R.color.title_nomal));
			tv_drug_guide.setTextColor(getResources().getColor(R.color.title_nomal));
			switch (arg0) {
			case 0:
				tv_drug_instruction.setTextColor(getResources().getColor(R.color.title_pressed));
				break;
			case 1:
				tv_drug_guide.setTextColor(getResources().getColor(R.color.title_pressed));
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// A fresh matrix is built on each call: the base offset is whole half-widths for the
			// current page, and the fractional scroll is then added on top.
			Matrix matrix = new Matrix();
			switch (arg0) {
			case 0:
				matrix.setTranslate(0, 0);
				break;
			case 1:
				matrix.setTranslate(screen_width / 2, 0);
				break;
			case 2:
				matrix.setTranslate(screen_width / 2 * 2, 0);
				break;
			}
			// The integer division happens before the float multiply; with screen_width 1080 and
			// offset 0.5 from page 0, n is 540 * 0.5 = 270 pixels.
			float n = screen_width / 2 * arg1;
			matrix.postTranslate(n, 0);
			iv_tab.setImageMatrix(matrix);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};
	/**
	 * Device width in pixels, set in initViews; it is zero until then, so the scroll math relies
	 * on initViews having run.
	 */
	int screen_width;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_druglibrary);
		XXApp.getInstance().addActivity(this);
		initViews();
		service();
	}

	private void initViews() {
		mActivity = this;
		screen_width = com.selrelio.util.T.getDeviceWidth(mActivity);
		mTitle = (TitleView) findViewById(R.id.title);
		tv_drug_instruction = (TextView) findViewById(R.id.tv_drug_instruction);
		tv_drug_guide = (TextView) findViewById(R.id.tv_drug_guide);
		vp_content = (ViewPager) findViewById(R.id.vp_content);
		iv_tab = (ImageView) findViewById(R.id.iv_tab);
		mTitle.setTitle("药品库");
		tv_drug_instruction.setOnClickListener(this);
		tv_drug_guide.setOnClickListener(this);
		mTitle.setLeftButton("", this);
		// Keeps one page on each side of the current one alive.
		vp_content.setOffscreenPageLimit(1);
		// 实例化Fragment
		DrugInstructionFregment drugInstructionFregment = new DrugInstructionFregment();
		fragments.add(drugInstructionFregment);
		// 实例化FragmentPagerAdapter适配器
		NewsFragmentPagerAdapter mAdapetr = new NewsFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		vp_content.setAdapter(mAdapetr);
		vp_content.setOnPageChangeListener(pageListener);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tab_line);
		// Crops a strip 6 pixels high and half the screen wide from the drawable, so the indicator
		// spans one of the two tabs; the drawable must be at least that large or createBitmap
		// throws.
		Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, screen_width / 2, 6);
		iv_tab.setImageBitmap(b);
	}

	private void service() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_drug_instruction:
			vp_content.setCurrentItem(0);
			break;
		case R.id.tv_drug_guide:
			vp_content.setCurrentItem(1);
			break;
		case R.id.left_btn:
			// The keyboard is hidden before the inherited back handling runs.
			KeyboardUtil.hideSoftInput(DrugLibraryActivity.this);
			super.onBackPressed();
			break;
		}
	}

}
