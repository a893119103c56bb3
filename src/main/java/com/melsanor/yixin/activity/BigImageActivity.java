package com.melsanor.yixin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jaldelix.bbt.R;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.ImageUtil;

/**
 * One picture full screen (extra "url": a web address, or the local file of a picture not yet
 * uploaded). A tap closes it.
 */
public class BigImageActivity extends SwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activiry_bigimage);
		XXApp.getInstance().addActivity(this);
		ImageView iv_big = (ImageView) findViewById(R.id.iv_big);
		ImageUtil imageUtil = new ImageUtil(this);
		imageUtil.getImageLoader().displayImage(toUri(getIntent().getStringExtra("url")), iv_big,
				imageUtil.getImageDisplayImageOptions());
		iv_big.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** The image loader's address of a picture: local paths become file:// addresses. */
	static String toUri(String url) {
		if (url != null && url.startsWith("/")) {
			return "file://" + url;
		}
		return url;
	}
}
