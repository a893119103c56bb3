/*
 * Edits two blood-glucose target ranges, before meals and after meals, using two range seek bars
 * that span 3.9 to 20.0, and posts both ranges to the server. onCreate must run initView,
 * initData, then service: service fills the bars built in initView from the MainTabData parsed in
 * initData. It uses the saved range, then the default range, then a fixed 3.9 to 20 range. The
 * four text views are what save reads: each bar's listener writes its formatted values into them,
 * and the save handler parses them into a two-entry JSON array tagged with flag 1 or 2. Reset
 * restores the default range and stays disabled until a bar is moved again.
 */
package com.melsanor.yixin.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selrelio.app.XXApp;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.melsanor.yixin.model.result.MainTabData;
import com.melsanor.yixin.model.result.SettargetResult;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import me.maxwin.view.RangeSeekBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetTargetNewActivity extends BaseActivity implements
		View.OnClickListener {
	private Gson gson;
	private TitleView mTitle;
	float low;
	float high;
	private Button btn_save, btn_reset;
	int uid;
	int currentItem;
	String text_xuetang = "6.0";
	// 滑动条
	RangeSeekBar<Double> seekBar1;
	RangeSeekBar<Double> seekBar2;
	private TextView tv_canhou_low;
	private TextView tv_canqian_low;
	private TextView tv_canhou_high;
	private TextView tv_canqian_high;
	/**
	 * Parsed from the intent's JSON string in initData; Gson returns null when that extra is
	 * absent, which sends service and reset to their fallbacks.
	 */
	private MainTabData mainTabData;
	private String mainTabDataStr;
	DecimalFormat df;
	private boolean isCanReSet = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settarget_new);
		XXApp.getInstance().addActivity(this);
		initView();
		initData();
		service();
	}

	private void service() {
		// 优先用已设置的范围，其次用默认范围，都没有时用固定值
		if (mainTabData != null && mainTabData.getData().getBgrange() != null) {
			tv_canqian_low.setText(mainTabData.getData().getBgrange()
					.getBeforelow() + "");
			tv_canqian_high.setText(mainTabData.getData().getBgrange()
					.getBeforehigh() + "");
			tv_canhou_low.setText(mainTabData.getData().getBgrange()
					.getAfterlow() + "");
			tv_canhou_high.setText(mainTabData.getData().getBgrange()
					.getAfterhigh() + "");
			double canqian_low = mainTabData.getData().getBgrange()
					.getBeforelow();
			double canqian_high = mainTabData.getData().getBgrange()
					.getBeforehigh();
			double canhou_low = mainTabData.getData().getBgrange().getAfterlow();
			double canhou_high = mainTabData.getData().getBgrange()
					.getAfterhigh();
			seekBar1.setSelectedMinValue(canqian_low);
			seekBar1.setSelectedMaxValue(canqian_high);
			seekBar2.setSelectedMinValue(canhou_low);
			seekBar2.setSelectedMaxValue(canhou_high);
		} else if (mainTabData != null
				&& mainTabData.getData().getBgrange() == null
				&& mainTabData.getData().getDefaultbgrange() != null) {
			tv_canqian_low.setText(mainTabData.getData().getDefaultbgrange()
					.getBeforelow() + "");
			tv_canqian_high.setText(mainTabData.getData().getDefaultbgrange()
					.getBeforehigh() + "");
			tv_canhou_low.setText(mainTabData.getData().getDefaultbgrange()
					.getAfterlow() + "");
			tv_canhou_high.setText(mainTabData.getData().getDefaultbgrange()
					.getAfterhigh() + "");
			double canqian_low = mainTabData.getData().getDefaultbgrange()
					.getBeforelow();
			double canqian_high = mainTabData.getData().getDefaultbgrange()
					.getBeforehigh();
			double canhou_low = mainTabData.getData().getDefaultbgrange()
					.getAfterlow();
			double canhou_high = mainTabData.getData().getDefaultbgrange()
					.getAfterhigh();
			seekBar1.setSelectedMinValue(canqian_low);
			seekBar1.setSelectedMaxValue(canqian_high);
			seekBar2.setSelectedMinValue(canhou_low);
			seekBar2.setSelectedMaxValue(canhou_high);
		} else {
			// The fixed fallback matches the bars' full span; the high texts read "20" rather than
			// "20.0", which Float.valueOf still parses on save.
			tv_canqian_low.setText(3.9 + "");
			tv_canqian_high.setText(20 + "");
			tv_canhou_low.setText(3.9 + "");
			tv_canhou_high.setText(20 + "");
			seekBar1.setSelectedMinValue(3.9);
			seekBar1.setSelectedMaxValue(20.0);
			seekBar2.setSelectedMinValue(3.9);
			seekBar2.setSelectedMaxValue(20.0);
		}

	}

	private void initData() {
		gson = new Gson();

		mainTabDataStr = getIntent().getStringExtra("mainTabData");

		mainTabData = gson.fromJson(mainTabDataStr, MainTabData.class);

		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				KeyboardUtil.hideSoftInput(SetTargetNewActivity.this);
				SetTargetNewActivity.super.onBackPressed();
			}
		});

		uid = PreferenceUtils.getPrefInt(this, "uid", 0);

	}

	private void initView() {
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("设置控糖目标");
		
		// One decimal digit with a dot separator whatever the device locale, so 5.46 shows as
		// "5.5" and the text can be parsed back by Float.valueOf when saving.
		df = new DecimalFormat("######0.0", new DecimalFormatSymbols(Locale.US));

		// 餐前
		tv_canqian_low = (TextView) findViewById(R.id.tv_canqian_low);
		tv_canqian_high = (TextView) findViewById(R.id.tv_canqian_high);
		// 餐后
		tv_canhou_low = (TextView) findViewById(R.id.tv_canhou_low);
		tv_canhou_high = (TextView) findViewById(R.id.tv_canhou_high);

		btn_save = (Button) findViewById(R.id.btn_save);
		btn_reset = (Button) findViewById(R.id.btn_reset);
		btn_save.setOnClickListener(this);
		btn_reset.setOnClickListener(this);

		// 滑动条-餐前
		seekBar1 = new RangeSeekBar<Double>(3.9, 20.0, this);
		// 监听
		seekBar1.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Double>() {
			// Moving either handle turns the reset button back on and mirrors both handle values
			// into that bar's two texts.
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar,
					Double minValue, Double maxValue) {
				// 设置为可以还原的状态
				btn_reset.setEnabled(true);
				btn_reset.setBackgroundResource(R.drawable.moren_button_bg);
				tv_canqian_low.setText(df.format(minValue));
				tv_canqian_high.setText(df.format(maxValue));
			}
		});
		
		ViewGroup layout = (ViewGroup) findViewById(R.id.layout);
		layout.addView(seekBar1);

		// 滑动条-餐后
		seekBar2 = new RangeSeekBar<Double>(3.9, 20.0, this);
		// 监听
		seekBar2.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Double>() {
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar,
					Double minValue, Double maxValue) {
				// 设置为可以还原的状态
				btn_reset.setEnabled(true);
				btn_reset.setBackgroundResource(R.drawable.moren_button_bg);
				tv_canhou_low.setText(df.format(minValue));
				tv_canhou_high.setText(df.format(maxValue));
			}
		});
		ViewGroup layout2 = (ViewGroup) findViewById(R.id.layout2);
		layout2.addView(seekBar2);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_save:
			try {
				// 组合数据
				JSONArray array = new JSONArray();
				JSONObject jsonObject = new JSONObject();
				JSONObject jsonObjectAll = new JSONObject();
				// Flag:1餐前2餐后
				jsonObject.put("flag", 1);
				// Values are taken from the texts rather than the bars; non-numeric text throws
				// NumberFormatException, which the JSONException catch does not handle.
				jsonObject.put("low_value",
						Float.valueOf(tv_canqian_low.getText().toString()));
				jsonObject.put("high_value",
						Float.valueOf(tv_canqian_high.getText().toString()));

				JSONObject jsonObject2 = new JSONObject();
				jsonObject2.put("flag", 2);
				jsonObject2.put("low_value",
						Float.valueOf(tv_canhou_low.getText().toString()));
				jsonObject2.put("high_value",
						Float.valueOf(tv_canhou_high.getText().toString()));
				array.put(jsonObject);
				array.put(jsonObject2);

				// The body has the form {"range":[{flag 1, before-meal low/high},{flag 2,
				// after-meal low/high}]}.
				jsonObjectAll.put("range", array);
				// Shown only after the body is fully built; sendData's callbacks dismiss it on
				// both outcomes.
				BaseActivity.showDialog2(this, "上传中...");
				Util.print("发送的数据-->" + jsonObjectAll.toString());
				// 上传控糖目标
				sendData("https://api.sugar.example:8293/api/bg/rangevalue2/" + uid
						+ "/", jsonObjectAll);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_reset:
			// Reset disables itself even when there is no default range, in which case the texts
			// and bars keep their current values.
			isCanReSet = false;
			btn_reset.setEnabled(false);
			btn_reset.setBackgroundResource(R.drawable.btn_disabled);

			// 还原为默认范围
			if (mainTabData != null
					&& mainTabData.getData().getDefaultbgrange() != null) {
				tv_canqian_low.setText(mainTabData.getData()
						.getDefaultbgrange().getBeforelow()
						+ "");
				tv_canqian_high.setText(mainTabData.getData()
						.getDefaultbgrange().getBeforehigh()
						+ "");
				tv_canhou_low.setText(mainTabData.getData().getDefaultbgrange()
						.getAfterlow()
						+ "");
				tv_canhou_high.setText(mainTabData.getData()
						.getDefaultbgrange().getAfterhigh()
						+ "");
				double canqian_low = mainTabData.getData().getDefaultbgrange()
						.getBeforelow();
				double canqian_high = mainTabData.getData()
						.getDefaultbgrange().getBeforehigh();
				double canhou_low = mainTabData.getData().getDefaultbgrange()
						.getAfterlow();
				double canhou_high = mainTabData.getData().getDefaultbgrange()
						.getAfterhigh();
				// The bars are moved alongside the texts so that a later drag starts from the
				// restored default values.
				seekBar1.setSelectedMinValue(canqian_low);
				seekBar1.setSelectedMaxValue(canqian_high);
				seekBar2.setSelectedMinValue(canhou_low);
				seekBar2.setSelectedMaxValue(canhou_high);
			}
			break;
		}
	}

	private void sendData(String url, JSONObject json) {
		// Success and failure both dismiss the dialog and show a toast. Only success closes the
		// screen, and it does so even when the server's status code is 3.
		NetUtil.post(this, url, json, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Util.print("上传设置目标--失败>" + msg + "=====" + error.getExceptionCode());
				BaseActivity.dissMissDialog2(SetTargetNewActivity.this);
				T.showShort(SetTargetNewActivity.this, "设置失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				Util.print("上传设置目标---成功>" + response.result);
				BaseActivity.dissMissDialog2(SetTargetNewActivity.this);
				T.showShort(SetTargetNewActivity.this, "设置成功");
				// A response that parses to a status code of 3 also shows the server's message
				// after the generic success toast.
				SettargetResult settargetResult = gson.fromJson(response.result, SettargetResult.class);
				if (settargetResult!=null) {
					
						int code = settargetResult.getRet_status().getCode();
						if (code==3) {
							T.showShort(SetTargetNewActivity.this, settargetResult.getData().getMsg());
						}	
				}
				onBackPressed();
			}
		});
	}

	private void sendData2(String url, JSONObject json) {
		// Unlike sendData, this sends a PUT and leaves the screen open after success; its failure
		// path shows no toast.
		NetUtil.put(this, url, json, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Util.print("添加医生--失败>" + msg + "=====" + error.getExceptionCode());
				BaseActivity.dissMissDialog2(SetTargetNewActivity.this);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				Util.print("添加医生---成功>" + response.result);
				BaseActivity.dissMissDialog2(SetTargetNewActivity.this);
				T.showShort(SetTargetNewActivity.this, "设置成功");
			}
		});
	}

}
