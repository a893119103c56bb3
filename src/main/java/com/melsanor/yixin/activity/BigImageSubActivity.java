package com.melsanor.yixin.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaldelix.bbt.R;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The pictures of a record or post full screen on a pager. Extras: "json", a JSON array of the
 * picture addresses, and "index", the one shown first. A tap closes it.
 */
public class BigImageSubActivity extends SwipeBackActivity {
	private List<String> urls = new ArrayList<String>();
	private ImageUtil imageUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activiry_bigsubimage);
		XXApp.getInstance().addActivity(this);
		// The pager takes the horizontal swipes.
		setSwipeBackEnable(false);
		imageUtil = new ImageUtil(this);
		// If the extra is not a valid JSON array, the exception is only logged and urls stays
		// empty, so the pager shows no pages.
		try {
			JSONArray array = new JSONArray(getIntent().getStringExtra("json"));
			for (int i = 0; i < array.length(); i++) {
				urls.add(BigImageActivity.toUri(array.getString(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ViewPager pager = (ViewPager) findViewById(R.id.big_image_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page gets a fresh view that the image loader fills asynchronously;
				// returning the view itself as the page key is what lets isViewFromObject compare
				// by identity.
				ImageView image = new ImageView(BigImageSubActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageUtil.getImageLoader().displayImage(urls.get(position), image,
						imageUtil.getImageDisplayImageOptions());
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The pager passes back the object instantiateItem returned, which is always the
				// view, so the cast holds.
				container.removeView((View) object);
			}
		});
		// Without the extra the first picture opens; the pager clamps an index past the end to the
		// last page.
		pager.setCurrentItem(getIntent().getIntExtra("index", 0));
	}
}
