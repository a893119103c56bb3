/*
 * Lets the user pick one of three visibility rows, saving its index as the int preference "secret"
 * and showing a mark beside that row alone. onCreate marks the stored value, or row 0 when none is
 * stored. Each row click rewrites the preference before redrawing the marks.
 */
package com.melsanor.yixin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.jalvador.util.KeyboardUtil;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.PreferenceUtils;

/**
 * Privacy: who may see my records, one of three rows; the choice is the preference "secret"
 * (0 everyone, 1 friends only, 2 only me).
 */
public class SecretActivity extends SwipeBackActivity implements View.OnClickListener {
	/**
	 * The array index matches both the row order rl1-rl3 and the stored values 0-2.
	 */
	private ImageView[] checks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secret);
		XXApp.getInstance().addActivity(this);
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("隐私");
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			public void onClick(View button) {
				KeyboardUtil.hideSoftInput(SecretActivity.this);
				SecretActivity.super.onBackPressed();
			}
		});
		checks = new ImageView[] { (ImageView) findViewById(R.id.iv_1),
				(ImageView) findViewById(R.id.iv_2), (ImageView) findViewById(R.id.iv_3) };
		findViewById(R.id.rl1).setOnClickListener(this);
		findViewById(R.id.rl2).setOnClickListener(this);
		findViewById(R.id.rl3).setOnClickListener(this);
		showChoice(PreferenceUtils.getPrefInt(this, "secret", 0));
	}

	@Override
	public void onClick(View v) {
		// Any view other than rl2 or rl3, rl1 included, stores 0.
		int choice = 0;
		switch (v.getId()) {
		case R.id.rl2:
			choice = 1;
			break;
		case R.id.rl3:
			choice = 2;
			break;
		default:
			break;
		}
		PreferenceUtils.setPrefInt(this, "secret", choice);
		showChoice(choice);
	}

	private void showChoice(int choice) {
		for (int i = 0; i < checks.length; i++) {
			// A stored value outside 0-2 leaves all three marks hidden.
			checks[i].setVisibility(i == choice ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics run only while the inherited isFlag is true, and onPause checks the same flag.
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
