/*
 * Edits height and weight, prefilled from the userext JSON kept in preferences. save checks both
 * values, then either hands them straight back to the caller when the intent carries tag, or first
 * posts a heightweight record through AlterBHActivity.saveToDataCenter and hands them back once
 * that succeeds. isNumberIn is the whole-number range check that AlterBHActivity also uses.
 */
package com.melsanor.yixin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.jalvador.util.KeyboardUtil;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Height and weight. With the extra "tag" (the screening form) the values only go back to the
 * caller; from the health passport they are saved as a record of the data center. Either way the
 * result is RESULT_OK with the String extras "heigth" and "weight".
 */
public class AlterHWActivity extends SwipeBackActivity {
	private EditText et_height, et_weight;
	/**
	 * True when the intent carries a tag extra, whatever its value.
	 */
	private boolean fromForm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alter_height_weight);
		XXApp.getInstance().addActivity(this);
		fromForm = getIntent().hasExtra("tag");
		et_height = (EditText) findViewById(R.id.tv_num_height);
		et_weight = (EditText) findViewById(R.id.tv_num_weight_two);
		String userext = PreferenceUtils.getPrefString(this, "userext", "");
		if (!TextUtils.isEmpty(userext)) {
			try {
				JSONObject object = new JSONObject(userext);
				// Missing keys leave a field empty, and unparsable JSON leaves both empty.
				et_height.setText(object.optString("height", ""));
				et_weight.setText(object.optString("weight", ""));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("身高体重");
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				KeyboardUtil.hideSoftInput(AlterHWActivity.this);
				AlterHWActivity.super.onBackPressed();
			}
		});
		findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		final String height = et_height.getText().toString().trim();
		final String weight = et_weight.getText().toString().trim();
		// Whole numbers only, bounds included: a height of 175 passes, while 175.5 and 40 fail.
		if (!isNumberIn(height, 50, 250)) {
			T.show(this, "请填写正确的身高(50-250厘米)", 1000);
			return;
		}
		if (!isNumberIn(weight, 20, 300)) {
			T.show(this, "请填写正确的体重(20-300公斤)", 1000);
			return;
		}
		KeyboardUtil.hideSoftInput(this);
		// The form path returns without any network call.
		if (fromForm) {
			done(height, weight);
			return;
		}
		JSONObject object = new JSONObject();
		JSONObject record = new JSONObject();
		try {
			// created_time is today's date only, with no time of day, formatted in the default
			// locale.
			record.put("created_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			// parseInt cannot fail here, since isNumberIn already accepted both texts.
			record.put("height", Integer.parseInt(height));
			record.put("weight", Integer.parseInt(weight));
			object.put("heightweight", record);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The values go back only after the post succeeds; on failure the page stays open.
		AlterBHActivity.saveToDataCenter(this, object, new Runnable() {
			@Override
			public void run() {
				done(height, weight);
			}
		});
	}

	private void done(String height, String weight) {
		Intent intent = new Intent();
		// The extras carry the trimmed text, not parsed numbers.
		intent.putExtra("heigth", height);
		intent.putExtra("weight", weight);
		setResult(RESULT_OK, intent);
		finish();
	}

	/** Whether text is a whole number from min to max. */
	static boolean isNumberIn(String text, int min, int max) {
		try {
			// Null, empty or decimal text and numbers beyond the int range all throw
			// NumberFormatException and give false.
			int value = Integer.parseInt(text);
			return value >= min && value <= max;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports only when isFlag is true; onPause checks the same flag, so page start and end
		// stay paired.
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
