/*
 * Pages through the chosen pictures, one per page, and lets the user delete the shown one. The
 * pager's adapter asks count for its page count and show to fill each page, and the delete button
 * calls remove; only these three protected methods read or change Bimp. After a delete the adapter
 * is told its data changed, and because every page reports POSITION_NONE, all pages are rebuilt
 * from the shortened list.
 */
package com.ljphoto.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaldelix.bbt.R;
import com.ljphoto.util.Bimp;
import com.ljphoto.util.ImageItem;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.ImageUtil;

/**
 * Viewer of the chosen pictures (Bimp.selectBitmap), starting at the extra "ID"; "删除" takes the
 * shown picture out of the choice. The record upload's viewer (com.example.testpic.PhotoActivity)
 * shows its own list through count, show and remove.
 */
public class PhotoActivity extends SwipeBackActivity implements View.OnClickListener {
	private ViewPager pager;
	private ImageUtil imageUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		XXApp.getInstance().addActivity(this);
		setSwipeBackEnable(false);
		imageUtil = new ImageUtil(this);
		findViewById(R.id.photo_bt_exit).setOnClickListener(this);
		findViewById(R.id.photo_bt_del).setOnClickListener(this);
		findViewById(R.id.photo_bt_enter).setOnClickListener(this);
		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return count();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes the pager drop and re-create each page on
				// notifyDataSetChanged, so pages after a deleted one show their new picture rather
				// than the old view.
				return POSITION_NONE;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page is a fresh ImageView filled by show; nothing is kept between pages.
				ImageView image = new ImageView(PhotoActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				show(image, position);
				container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// The start page comes from the extra, 0 when it is absent.
		pager.setCurrentItem(getIntent().getIntExtra("ID", 0));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_bt_del:
			// With nothing left to show there is nothing to delete, so the viewer just closes.
			if (count() == 0) {
				finish();
				break;
			}
			// The current page index is the list index, since page i is filled from item i.
			remove(pager.getCurrentItem());
			// Deleting the last picture closes the viewer instead of leaving an empty pager.
			if (count() == 0) {
				finish();
			} else {
				pager.getAdapter().notifyDataSetChanged();
			}
			break;
		// The exit and enter buttons, the only other views given this listener, both just close
		// the viewer.
		default:
			finish();
			break;
		}
	}

	protected int count() {
		return Bimp.selectBitmap.size();
	}

	protected void show(ImageView image, int position) {
		ImageItem item = Bimp.selectBitmap.get(position);
		// An uploaded picture is loaded from its URL, any other from its local file.
		String uri = item.getImageUrl() != null ? item.getImageUrl() : "file://" + item.getImagePath();
		imageUtil.getImageLoader().displayImage(uri, image, imageUtil.getImageDisplayImageOptions());
	}

	protected void remove(int index) {
		Bimp.selectBitmap.remove(index);
		// The callers' grids count their loaded pictures up to the list size in max.
		if (Bimp.max > Bimp.selectBitmap.size()) {
			// For example, with max 4 and four pictures, removing one sets max to 3; a max already
			// at or below the new size is left alone.
			Bimp.max = Bimp.selectBitmap.size();
		}
	}
}
