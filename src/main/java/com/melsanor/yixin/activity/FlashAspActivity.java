/*
 * Shows a first-start guide of three colored pages built in code and held in a ViewPager. The
 * button on the last page opens the login and closes the guide. The pages are built once in
 * onCreate and kept in pages, and the adapter only attaches and detaches those same views as the
 * user swipes.
 */
package com.melsanor.yixin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldelix.bbt.R;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.app.XXApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Guide shown on the first start: pages on a ViewPager; the last page's button opens the login.
 */
public class FlashAspActivity extends BaseActivity {
	/**
	 * TITLES, TEXTS and COLORS are read with the same page index, so they must keep equal lengths;
	 * TITLES decides the page count.
	 */
	private static final String[] TITLES = { "记录血糖", "管理用药", "咨询医生" };
	private static final String[] TEXTS = { "随手记录每一次血糖，趋势一目了然",
			"用药提醒按时到，药量心中有数", "病历随身带，医生在线解答" };
	/**
	 * Opaque ARGB colors, one background per page.
	 */
	private static final int[] COLORS = { 0xFF2E7D32, 0xFF1565C0, 0xFFEF6C00 };
	private List<View> pages = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flash_asp);
		XXApp.getInstance().addActivity(this);
		for (int i = 0; i < TITLES.length; i++) {
			pages.add(makePage(i));
		}
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same prebuilt view is attached each time, which works because destroyItem
				// removes it first and a view can have only one parent.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	private View makePage(int index) {
		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		page.setGravity(Gravity.CENTER);
		page.setBackgroundColor(COLORS[index]);
		TextView title = new TextView(this);
		title.setText(TITLES[index]);
		title.setTextColor(Color.WHITE);
		title.setTextSize(30);
		title.setGravity(Gravity.CENTER);
		page.addView(title);
		TextView text = new TextView(this);
		text.setText(TEXTS[index]);
		text.setTextColor(Color.WHITE);
		text.setTextSize(16);
		text.setGravity(Gravity.CENTER);
		// These padding values are in pixels, so the spacing varies with screen density.
		text.setPadding(32, 24, 32, 48);
		page.addView(text);
		// Only the page at index TITLES.length - 1, the third with three titles, gets the enter
		// button.
		if (index == TITLES.length - 1) {
			Button enter = new Button(this);
			enter.setText("立即体验");
			enter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(FlashAspActivity.this, LoginActivity.class));
					// Finishing the guide keeps the back key from returning to it from the login.
					finish();
				}
			});
			page.addView(enter);
		}
		return page;
	}

	@Override
	public void onResume() {
		super.onResume();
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
