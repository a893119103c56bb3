/*
 * Shows the detail layout with a TitleView that has fixed title text and a right-hand button.
 * Tapping the button only shows a short toast with the button's label.
 */
package com.wangjie.fragmenttabhost;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;

public class DetailActivity extends Activity {
	private TitleView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);
		
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("王小毛");
		mTitle.setRightButton("时间轴", new TitleView.OnRightButtonClickListener() {
			
			@Override
			public void onClick(View button) {
				Toast.makeText(DetailActivity.this, "时间轴", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
}
