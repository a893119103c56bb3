/*
 * Shows and edits the user's base record and saves it as one archives object. The values live in
 * fields; showValues turns them into text, mapping the index fields through the label arrays.
 * onCreate shows stored profile values, then replaces them with the data center's answer. Each row
 * opens an editor, and onActivityResult tells the editors apart by result code rather than request
 * code, updates one field and redraws. The next button posts all fields at once through
 * AlterBHActivity.saveToDataCenter and closes the page on success.
 */
package com.melsanor.yixin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.jalvador.util.KeyboardUtil;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base record of the health passport: birth year, sex, diabetes type and years (edited in
 * AlterMultipleActivity, results 500-503), smoking, drinking and daily activity (RchdActivity,
 * result 504), family history (DataChoiceActivity). Loaded from and saved to the data center as
 * "archives".
 */
public class AlterArchivesActivity extends SwipeBackActivity implements View.OnClickListener {
	/**
	 * Each array maps a stored index to its label in array order; for example dmType 1 shows 二型
	 * and smoke 3 shows 经常.
	 */
	private static final String[] SEX = { "男", "女" };
	private static final String[] DM_TYPE = { "一型", "二型", "妊娠", "其它" };
	private static final String[] SMOKE = { "从不", "偶尔", "一般", "经常" };
	private static final String[] DRINK = { "从不", "偶尔", "一般", "经常" };
	private static final String[] LABOUR = { "卧床", "轻度", "中度", "重度" };
	/**
	 * Passed whole to the family history picker as its choices.
	 */
	private static final String[] FAMILY = { "无", "糖尿病", "冠心病", "高血压", "高血脂", "脑血管" };

	private TextView tv_age, tv_sex, tv_type, tv_year, tv_frequency_smoke, tv_frequency_drink,
			tv_labour_intensity, tv_family_history;
	private String birthYear = "", dmHistory = "", familyHistory = "";
	/**
	 * -1 marks an index not set yet and shows as blank; sex starts at 0 until the stored value is
	 * read.
	 */
	private int sex, dmType = -1, smoke = -1, drink = -1, labour = -1;
	/**
	 * State of the family history picker, sent to it on each opening and replaced by the alllist
	 * it returns.
	 */
	private ArrayList<HashMap<String, String>> dataListJ = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alter_archives);
		XXApp.getInstance().addActivity(this);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_year = (TextView) findViewById(R.id.tv_year);
		tv_frequency_smoke = (TextView) findViewById(R.id.tv_frequency_smoke);
		tv_frequency_drink = (TextView) findViewById(R.id.tv_frequency_drink);
		tv_labour_intensity = (TextView) findViewById(R.id.tv_labour_intensity);
		tv_family_history = (TextView) findViewById(R.id.tv_family_history);
		// Each row and the next button share onClick, which tells them apart by id.
		int[] rows = { R.id.rl_age, R.id.rl_sex, R.id.rl_type, R.id.rl_year, R.id.rl_frequency_smoke,
				R.id.rl_frequency_drink, R.id.rl_labour_intensity, R.id.rl_family_history, R.id.btn_next };
		for (int id : rows) {
			findViewById(id).setOnClickListener(this);
		}
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("基本档案");
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				KeyboardUtil.hideSoftInput(AlterArchivesActivity.this);
				AlterArchivesActivity.super.onBackPressed();
			}
		});
		// Until the data center answers, the profile stored at login is shown.
		sex = PreferenceUtils.getPrefInt(this, "sex", 0);
		String birthday = PreferenceUtils.getPrefString(this, "birthday", "");
		// The first four characters of the stored birthday are taken as the year; shorter text
		// gives an empty year.
		birthYear = birthday.length() >= 4 ? birthday.substring(0, 4) : "";
		showValues();
		BaseActivity.showDialog2(this, "加载中...");
		NetUtil.get2(this, host + "dc/getdclist/?request_type=archives_list", new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				BaseActivity.dissMissDialog2(AlterArchivesActivity.this);
				try {
					// Without a user_data object the stored values stay on screen.
					JSONObject data = new JSONObject(responseInfo.result).optJSONObject("user_data");
					if (data != null) {
						// isNull is true for a missing key as well as a JSON null, so either case
						// keeps the year read from preferences.
						birthYear = data.isNull("birthday") ? birthYear : data.optString("birthday");
						// optInt falls back to the current sex when the key is missing or not a
						// number, while the codes below fall back to -1 and show blank.
						sex = data.optInt("sex", sex);
						dmType = data.optInt("dmtype", -1);
						dmHistory = data.isNull("dmhistory") ? "" : data.optString("dmhistory");
						smoke = data.optInt("smoke", -1);
						drink = data.optInt("drink", -1);
						labour = data.optInt("labour", -1);
						familyHistory = data.isNull("familyhistory") ? "" : data.optString("familyhistory");
						showValues();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				BaseActivity.dissMissDialog2(AlterArchivesActivity.this);
				// On failure the stored values stay and only a toast is shown.
				T.show(AlterArchivesActivity.this, "获取基本档案失败", 1000);
			}
		});
	}

	private void showValues() {
		tv_age.setText(birthYear);
		tv_sex.setText(label(SEX, sex));
		tv_type.setText(label(DM_TYPE, dmType));
		tv_year.setText(TextUtils.isEmpty(dmHistory) ? "" : dmHistory + "年");
		tv_frequency_smoke.setText(label(SMOKE, smoke));
		tv_frequency_drink.setText(label(DRINK, drink));
		tv_labour_intensity.setText(label(LABOUR, labour));
		tv_family_history.setText(familyHistory);
	}

	private static String label(String[] labels, int index) {
		// Any index out of range, -1 included, gives an empty label rather than throwing.
		return index >= 0 && index < labels.length ? labels[index] : "";
	}

	@Override
	public void onClick(View v) {
		// Both intents are built on every click; only the one matching the row is started.
		Intent multiple = new Intent(this, AlterMultipleActivity.class);
		Intent rchd = new Intent(this, RchdActivity.class);
		switch (v.getId()) {
		case R.id.rl_age:
			multiple.putExtra("flags", "年龄");
			// An empty year opens the editor at 1970, and an empty diabetes history below opens it
			// at 0.
			multiple.putExtra("age", TextUtils.isEmpty(birthYear) ? "1970" : birthYear);
			startActivityForResult(multiple, 1);
			break;
		case R.id.rl_sex:
			multiple.putExtra("flags", "性别");
			multiple.putExtra("sex", sex);
			startActivityForResult(multiple, 1);
			break;
		case R.id.rl_type:
			multiple.putExtra("flags", "类型");
			multiple.putExtra("sexint", sex);
			multiple.putExtra("dm_type", dmType);
			startActivityForResult(multiple, 1);
			break;
		case R.id.rl_year:
			multiple.putExtra("flags", "糖龄");
			multiple.putExtra("tl", TextUtils.isEmpty(dmHistory) ? "0" : dmHistory);
			startActivityForResult(multiple, 1);
			break;
		case R.id.rl_frequency_smoke:
			// Flags 1, 2 and 3 here are the same values case 504 reads back to choose smoke, drink
			// or labour.
			startActivityForResult(rchd.putExtra("flag", 1).putExtra("name", "smoke"), 2);
			break;
		case R.id.rl_frequency_drink:
			startActivityForResult(rchd.putExtra("flag", 2).putExtra("name", "drink"), 2);
			break;
		case R.id.rl_labour_intensity:
			startActivityForResult(rchd.putExtra("flag", 3).putExtra("name", "labour"), 2);
			break;
		case R.id.rl_family_history:
			Intent choice = new Intent(this, DataChoiceActivity.class);
			choice.putExtra("jiazhushi_arr", FAMILY);
			choice.putExtra("title", "家族史");
			choice.putExtra("dataListJ", dataListJ);
			choice.putExtra("flag", 2);
			startActivityForResult(choice, 3);
			break;
		case R.id.btn_next:
			save();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An editor that returns no data changes nothing and skips the redraw.
		if (data == null) {
			return;
		}
		// Results are matched by result code; the request codes 1 to 3 are never read.
		switch (resultCode) {
		case 500:
			birthYear = data.getStringExtra("age");
			break;
		case 501:
			sex = data.getIntExtra("sex", sex);
			break;
		case 502:
			dmType = data.getIntExtra("dm_type", dmType);
			break;
		case 503:
			dmHistory = data.getStringExtra("tl");
			break;
		case 504:
			// A result without index sets the chosen field to -1, which shows blank; an unknown
			// flag changes nothing.
			int index = data.getIntExtra("index", -1);
			int flag = data.getIntExtra("flag", 0);
			if (flag == 1) {
				smoke = index;
			} else if (flag == 2) {
				drink = index;
			} else if (flag == 3) {
				labour = index;
			}
			break;
		// The ticked labels are joined with ';', so 糖尿病 and 高血压 give 糖尿病;高血压; a missing list keeps
		// the old text.
		case RESULT_OK:
			ArrayList<String> list = data.getStringArrayListExtra("list");
			if (list != null) {
				familyHistory = TextUtils.join(";", list);
			}
			if (data.getSerializableExtra("alllist") != null) {
				dataListJ = (ArrayList<HashMap<String, String>>) data.getSerializableExtra("alllist");
			}
			break;
		default:
			break;
		}
		// Redraws every row after any result that carried data.
		showValues();
	}

	private void save() {
		JSONObject object = new JSONObject();
		JSONObject archives = new JSONObject();
		try {
			// Every field is sent, including -1 for indexes never set and empty text for unset
			// strings.
			archives.put("birthday", birthYear);
			archives.put("sex", sex);
			archives.put("dmtype", dmType);
			archives.put("dmhistory", dmHistory);
			archives.put("smoke", smoke);
			archives.put("drink", drink);
			archives.put("labour", labour);
			archives.put("familyhistory", familyHistory);
			object.put("archives", archives);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The page closes only after the save succeeds; on failure it stays open so the user can
		// save again.
		AlterBHActivity.saveToDataCenter(this, object, new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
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
