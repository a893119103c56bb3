/*
 * Lets the user edit one lab factor's value and hands it back to the caller. initView reads the
 * factor's abbreviation, full name, current value, unit and range from the starting Intent. Keyed
 * on the abbreviation, it limits the field to digits or caps its length. When btn_next is clicked,
 * transferData normalises the typed text by factor group and rejects values above 5000. If the
 * value differs from the one passed in, it sets result code 505 carrying flag, name and the new
 * value, then closes the screen.
 */
package com.melsanor.yixin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvador.util.KeyboardUtil;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 修改单个因素对应的值
 * 
 */
public class AlterFactorsActivity extends SwipeBackActivity {
	@ViewInject(R.id.title)
	TitleView title;
	@ViewInject(R.id.tv_factor_abbreviation)
	TextView tv_factor_abbreviation;
	@ViewInject(R.id.tv_factor_unit)
	TextView tv_factor_unit;
	@ViewInject(R.id.et_factor_value)
	EditText et_factor_value;
	@ViewInject(R.id.tv_range_value)
	TextView tv_range_value;
	@ViewInject(R.id.tv_range_unit)
	TextView tv_range_unit;
	/**
	 * Read from the Intent and only echoed back in the result Intent, together with name, so the
	 * caller can match the edit to its entry.
	 */
	int flag;
	String show_name;
	/**
	 * Value as passed in. transferData compares the normalised input with it and sets a result
	 * only when the two strings differ, so "5" for HbA1c, normalised to "5.0", still counts as
	 * changed.
	 */
	String valueDate;
	String name;
	String updateValue; // 修改完之后的值

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alter_factors);
		ViewUtils.inject(this);
		XXApp.getInstance().addActivity(this);
		initView();
		initEvents();
		initData();

	}

	private void initView() {
		flag = getIntent().getIntExtra("flag", 0);
		show_name = getIntent().getStringExtra("show_name"); // 缩写
		String factor = getIntent().getStringExtra("factor"); // 全称
		valueDate = getIntent().getStringExtra("valueDate"); // 值
		System.out.println("000000000000000000000000000000000000======="
				+ valueDate);
		name = getIntent().getStringExtra("name");
		String unit = getIntent().getStringExtra("unit"); // 单位
		String range = getIntent().getStringExtra("range"); // 范围
		System.out.println("0000000000000000000000name=" + name + "unit" + unit
				+ "range" + range);
		title.setTitle("修改" + factor);
		title.setLeftButton("",new TitleView.OnLeftButtonClickListener() {
			
			@Override
			public void onClick(View button) {
				KeyboardUtil.hideSoftInput(AlterFactorsActivity.this);
				onBackPressed();
			}
		});
		tv_factor_abbreviation.setText(show_name);
		tv_factor_unit.setText(unit);
		tv_range_value.setText(range);
		tv_range_unit.setText(unit);
		// Empty, blank or the literal text "null" shows "0" instead, so the field starts with a
		// number.
		if (valueDate.trim() != null && !"".equals(valueDate.trim())
				&& !"null".equals(valueDate.trim())) {
			et_factor_value.setText(valueDate);
		} else {
			et_factor_value.setText("0");
		}
		/**
		 * 设置输入类型
		 */
		if (show_name.equals("mAlb/Cr") || show_name.equals("Cr")
				|| show_name.equals("eGFR") || show_name.equals("AST/AOT")
				|| show_name.equals("ALT/GPT") || show_name.equals("HB")
				|| show_name.equals("β-HB")) { // 纯数字
			// TYPE_CLASS_NUMBER without the decimal flag offers digits only, so these factors take
			// whole numbers.
			et_factor_value.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		/**
		 * 设置输入法字符个数
		 */
		if (show_name.equals("HbA1c") || show_name.equals("GA-L")
				|| show_name.equals("BIL")) {
			// setFilters replaces any earlier filters. Six characters with a point neither first
			// nor last leave at most four digits after it, and the four point-position cases in
			// transferData cover exactly those.
			et_factor_value.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					6) });
		}
		if (show_name.equals("TC") || show_name.equals("TG")
				|| show_name.equals("LDL-C") || show_name.equals("HDL-C")) { // 前4后2
			et_factor_value.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					7) });
		}

	}

	private void initEvents() {

	}

	private void initData() {

	}

	/**
	 * 点击事件方法
	 */
	@OnClick({ R.id.btn_next })
	public void click(View view) {
		switch (view.getId()) {
		case R.id.btn_next:
			transferData();
			break;
		default:
			break;
		}
	}

	private void transferData() {
		// Length of the trimmed text; the point-position checks below compare indexOf(".") against
		// it to count the decimals.
		int updateValueLenght = et_factor_value.getText().toString().trim()
				.length();
		if (updateValueLenght == 0) {
			Toast.makeText(this, "请输入数值", Toast.LENGTH_LONG).show();
			return;
		}
		if (show_name.equals("HbA1c") || show_name.equals("GA-L")
				|| show_name.equals("BIL")) {
			if (et_factor_value.getText().toString().trim().contains(".")) {
				if (et_factor_value.getText().toString().trim()
						.startsWith(".")) {
					Toast.makeText(this, "非法字符，不能以.开头", Toast.LENGTH_LONG)
							.show();
					return;
					/**
					 * 如果以.结尾
					 */
				} else if (et_factor_value.getText().toString().trim()
						.endsWith(".")) {
					Toast.makeText(this, "非法字符，不能以.结尾", Toast.LENGTH_LONG)
							.show();
					return;
				} else {
					// Decimals beyond the first are cut, not rounded. "7.25" has length 4 and the
					// point at 1 = 4 - 3, so substring(0, 3) gives "7.2"; "7.2" itself matches
					// length - 2 and is kept.
					int position = et_factor_value.getText().toString().trim()
							.indexOf(".");
					/**
					 * 如果小数点后只有1位
					 */
					if (position == updateValueLenght - 2) {
						updateValue = et_factor_value.getText().toString()
								.trim();
						/**
						 * 如果小数点后有2位，去掉最后1位
						 */
					} else if (position == updateValueLenght - 3) {
						updateValue = et_factor_value.getText().toString()
								.trim().substring(0, updateValueLenght - 1);
						/**
						 * 如果小数点后有3位，去掉最后2位
						 */
					} else if (position == updateValueLenght - 4) {
						updateValue = et_factor_value.getText().toString()
								.trim().substring(0, updateValueLenght - 2);
						/**
						 * 如果小数点后有4位，去掉最后3位
						 */
					} else if (position == updateValueLenght - 5) {
						updateValue = et_factor_value.getText().toString()
								.trim().substring(0, updateValueLenght - 3);
					}

				}
			} else {
				// Without a point the text goes through Float, so a decimal is added: "7" becomes
				// "7.0".
				updateValue = Float.parseFloat(et_factor_value.getText()
						.toString().trim()) + "";
			}
		} else if (show_name.equals("TC") || show_name.equals("TG")
				|| show_name.equals("LDL-C") || show_name.equals("HDL-C")) {
			if (et_factor_value.getText().toString().trim().contains(".")) {
				/**
				 * 如果以.开头
				 */
				if (et_factor_value.getText().toString().trim()
						.startsWith(".")) {
					Toast.makeText(this, "非法字符，不能以.开头", Toast.LENGTH_LONG)
							.show();
					return;
					/**
					 * 如果以.结尾
					 */
				} else if (et_factor_value.getText().toString().trim()
						.endsWith(".")) {
					Toast.makeText(this, "非法字符，不能以.结尾", Toast.LENGTH_LONG)
							.show();
					return;
				} else {
					// Pattern ".00" has no required integer digit and always two decimals.
					// Locale.US keeps the separator a point, so the parse below works on any
					// device locale. Rounding uses DecimalFormat's default half-even mode: "4.567"
					// gives "4.57", "0.5" gives ".50".
					DecimalFormat decimalFormat = new DecimalFormat(".00",
							new DecimalFormatSymbols(Locale.US));
					updateValue = decimalFormat
							.format(Float.parseFloat(et_factor_value.getText()
									.toString().trim()));// 四舍五入

				}
			} else {
				// 取2位小数点
				DecimalFormat decimalFormat = new DecimalFormat(".00",
						new DecimalFormatSymbols(Locale.US));
				// Whole numbers get the same format: "5" becomes "5.00".
				updateValue = decimalFormat
						.format(Float.parseFloat(et_factor_value.getText()
								.toString().trim()));// 四舍五入

			}
		} else {
			// Other factors are passed on as typed, only trimmed.
			updateValue = et_factor_value.getText().toString().trim();
		}
		// Values above 5000 keep the screen open with a notice, and no result is set.
		if (Double.parseDouble(updateValue) > 5000) {
			Toast.makeText(this, "数据的范围在0~5000", Toast.LENGTH_LONG).show();
		} else {
			// An unchanged value closes the screen without setResult, so the caller receives the
			// default cancelled result.
			if (!valueDate.equals(updateValue)) {
				System.out.println("修改过的值+++++++++++++++++++" + updateValue);
				Intent intent = new Intent();
				intent.putExtra("flag", flag);
				intent.putExtra("updateValue", updateValue);
				intent.putExtra("name", name);
				setResult(505, intent);
			} 
			KeyboardUtil.hideSoftInput(this);
			onBackPressed();
		}

	}
}
