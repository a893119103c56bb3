package com.example.testpic;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaldelix.bbt.R;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;

/**
 * Viewer of the decoded pictures of the record upload (Bimp.bmp), starting at the extra "ID";
 * "删除" takes the shown picture out of Bimp.drr and Bimp.bmp.
 */
public class PhotoActivity extends SwipeBackActivity implements View.OnClickListener {
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		XXApp.getInstance().addActivity(this);
		setSwipeBackEnable(false);
		findViewById(R.id.photo_bt_exit).setOnClickListener(this);
		findViewById(R.id.photo_bt_del).setOnClickListener(this);
		findViewById(R.id.photo_bt_enter).setOnClickListener(this);
		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return Bimp.bmp.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(PhotoActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				image.setImageBitmap(Bimp.bmp.get(position));
				container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setCurrentItem(getIntent().getIntExtra("ID", 0));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_bt_del:
			if (Bimp.bmp.isEmpty()) {
				finish();
				break;
			}
			int index = pager.getCurrentItem();
			Bimp.bmp.remove(index);
			Bimp.drr.remove(index);
			// max counts the decoded paths of drr, which are the pictures in bmp.
			Bimp.max = Bimp.bmp.size();
			if (Bimp.bmp.isEmpty()) {
				finish();
			} else {
				pager.getAdapter().notifyDataSetChanged();
			}
			break;
		default:
			finish();
			break;
		}
	}
}
