/*
 * Shows a record's pictures as a grid, loading each through the shared image loader from a full
 * address list built once in the constructor; a tap hands that whole list and the cell index to
 * the big picture screen.
 */
package com.selrelio.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jaldelix.bbt.R;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.selrelio.util.ImageUtil;
import com.melsanor.yixin.activity.BigImageSubActivity;
import com.melsanor.yixin.model.Imgs;

import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;

/**
 * A record's pictures in a four-column grid of square cells (width / 4 high); tapping one opens
 * the picture pager at its index.
 */
public class ImageAdapter4 extends BaseAdapter {
	private List<Imgs> listImgs;
	private Activity context;
	private int width;
	private ImageUtil imageUtil;
	private JSONArray urls = new JSONArray();

	public ImageAdapter4(List<Imgs> listImgs, Activity context, int width, XListView lstv) {
		this.listImgs = listImgs;
		this.context = context;
		this.width = width;
		imageUtil = new ImageUtil(context);
		// urls is built only here, parallel to listImgs, so the list must not change afterwards;
		// each entry joins the server base with the picture's relative url.
		for (int i = 0; i < listImgs.size(); i++) {
			urls.put("http://api.health-app.example:8000/" + listImgs.get(i).getUrl());
		}
		// With a list view given, image loading pauses while it scrolls or flings; null skips
		// this.
		if (lstv != null) {
			lstv.setOnScrollListener(new PauseOnScrollListener(imageUtil.getImageLoader(), true, true));
		}
	}

	@Override
	public int getCount() {
		return listImgs.size();
	}

	@Override
	public Object getItem(int position) {
		return listImgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView iv_pic = (ImageView) convertView;
		if (iv_pic == null) {
			iv_pic = (ImageView) LayoutInflater.from(context).inflate(R.layout.bl_image_item, parent, false);
			// Height width / 4 makes cells square in four columns, e.g. width 720 gives 180-pixel
			// rows; it is set only on new cells, and reused ones keep it.
			iv_pic.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, width / 4));
		}
		imageUtil.getImageLoader().displayImage(urls.optString(position), iv_pic,
				imageUtil.getImageDisplayImageOptions());
		iv_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BigImageSubActivity.class);
				// The picture screen gets all addresses as one JSON array string plus the tapped
				// index, so it can page through them.
				intent.putExtra("json", urls.toString());
				intent.putExtra("index", position);
				context.startActivity(intent);
			}
		});
		return iv_pic;
	}
}
