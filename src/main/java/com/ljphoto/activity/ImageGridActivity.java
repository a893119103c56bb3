/*
 * Lets the user tick pictures from the device's album and hands them to the shared picker state in
 * Bimp. loadPaths fills paths once from MediaStore, and the grid adapter draws one cell per path,
 * ticking it when the path is in Bimp.selectBitmap or Bimp.tempSelectBitmap. Each tap goes through
 * toggle, which edits only the temporary list, keeps the sum of both lists at most max, and
 * refreshes the count and the grid. Only the right title button moves the temporary picks into
 * selectBitmap; the left button and back both drop them.
 */
package com.ljphoto.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.ljphoto.util.Bimp;
import com.ljphoto.util.ImageItem;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.ImageUtil;
import com.selrelio.util.T;

import java.util.ArrayList;
import java.util.List;

/**
 * Album grid of the device's pictures (MediaStore). Ticked pictures collect in
 * Bimp.tempSelectBitmap; "完成" appends them to Bimp.selectBitmap. At most the extra
 * "maxphotonum_asddoctor" (default 5) pictures in all.
 */
public class ImageGridActivity extends SwipeBackActivity {
	/**
	 * File path of every picture found, in query order; grid positions, adapter positions and
	 * click positions all index into this list.
	 */
	private List<String> paths = new ArrayList<String>();
	/**
	 * Cap on the pictures chosen earlier plus those ticked here, read from the extra; it is also
	 * shown as the denominator of the count.
	 */
	private int max;
	private TitleView mTitle;
	private GridAdapter adapter;
	private ImageUtil imageUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		XXApp.getInstance().addActivity(this);
		max = getIntent().getIntExtra("maxphotonum_asddoctor", 5);
		imageUtil = new ImageUtil(this);
		// Ticks left over from an earlier visit are dropped, so the temporary list only holds this
		// screen's picks.
		Bimp.tempSelectBitmap.clear();
		// Paths are read before the adapter is set, so the grid's first layout already sees the
		// full list.
		loadPaths();
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("相册");
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				// Leaving without the right button drops this screen's ticks; selectBitmap is left
				// as it was.
				Bimp.tempSelectBitmap.clear();
				ImageGridActivity.super.onBackPressed();
			}
		});
		mTitle.setRightButton("完成", new TitleView.OnRightButtonClickListener() {
			@Override
			public void onClick(View button) {
				// Appends the ticks after the earlier choice in tap order; toggle never adds a
				// path already in selectBitmap, so no picture is added twice.
				Bimp.selectBitmap.addAll(Bimp.tempSelectBitmap);
				Bimp.tempSelectBitmap.clear();
				finish();
			}
		});
		// mTitle must already be set here, since showCount writes to it; with max 5 and two
		// pictures chosen it shows 完成(2/5).
		showCount();
		GridView gridview = (GridView) findViewById(R.id.gridview);
		adapter = new GridAdapter();
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position is also the index into paths, as getItemId returns it
				// unchanged.
				toggle(paths.get(position));
			}
		});
	}

	@Override
	public void onBackPressed() {
		Bimp.tempSelectBitmap.clear();
		super.onBackPressed();
	}

	/** The device's pictures, newest first. */
	private void loadPaths() {
		// Only the file path column is asked for, sorted by the time each picture was added,
		// newest first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves paths empty, so the grid shows no cells.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			paths.add(cursor.getString(0));
		}
		cursor.close();
	}

	private void toggle(String path) {
		if (indexOf(Bimp.selectBitmap, path) >= 0) {
			return; // chosen before; removed in the viewer
		}
		// A second tap on a ticked picture unticks it; removing never checks the cap.
		int index = indexOf(Bimp.tempSelectBitmap, path);
		if (index >= 0) {
			Bimp.tempSelectBitmap.remove(index);
		} else if (Bimp.selectBitmap.size() + Bimp.tempSelectBitmap.size() >= max) {
			T.show(this, "最多选择" + max + "张图片", 1000);
			return;
		} else {
			ImageItem item = new ImageItem();
			item.setImagePath(path);
			Bimp.tempSelectBitmap.add(item);
		}
		showCount();
		// Redraws the cells so every checkbox matches the lists again.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Linear search by path; returns -1 when no item has that path, which includes items whose
	 * path is null.
	 */
	private static int indexOf(List<ImageItem> items, String path) {
		for (int i = 0; i < items.size(); i++) {
			if (path.equals(items.get(i).getImagePath())) {
				return i;
			}
		}
		return -1;
	}

	private void showCount() {
		mTitle.setRightButtonText("完成(" + (Bimp.selectBitmap.size() + Bimp.tempSelectBitmap.size())
				+ "/" + max + ")");
	}

	/**
	 * Reads paths and the two Bimp lists directly, so it must be told to refresh after any change
	 * to them.
	 */
	private class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled cell is reused as is; its picture and checkbox are set again below
				// for the new position.
				convertView = getLayoutInflater().inflate(R.layout.item_image_grid, parent, false);
			}
			String path = paths.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			CheckBox isselected = (CheckBox) convertView.findViewById(R.id.isselected);
			imageUtil.getImageLoader().displayImage("file://" + path, image,
					imageUtil.getImageDisplayImageOptions());
			// A cell is ticked when its path is in either list, so earlier choices also show
			// ticked, even though toggle ignores taps on them.
			isselected.setChecked(indexOf(Bimp.selectBitmap, path) >= 0
					|| indexOf(Bimp.tempSelectBitmap, path) >= 0);
			return convertView;
		}
	}
}
