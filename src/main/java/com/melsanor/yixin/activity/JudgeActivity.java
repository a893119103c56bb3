/*
 * Shows a screen for rating a doctor after a consultation and optionally adding a bonus amount,
 * then posts the rating to the server. initData parses the consultation record passed in as a JSON
 * extra into fields, and updateView copies them into the injected views. The rating bar listener
 * and the three checkbox listeners keep evaluation and add_point_count current. The next button
 * fills in defaults, builds judegeObject, and either posts at once or first asks for confirmation
 * through showDialog. requestCallBack closes the loading dialog; on a successful response it reads
 * the status, shows a toast and leaves the screen.
 */
package com.melsanor.yixin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.ImageUtil;
import com.selrelio.util.NetUtil;
import com.melsanor.yixin.model.JzData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价
 */
public class JudgeActivity extends SwipeBackActivity implements
		RatingBar.OnRatingBarChangeListener, TitleView.OnLeftButtonClickListener {
	/**
	 * Fields marked with ViewInject stay null until ViewUtils.inject runs in onCreate, so nothing
	 * that touches them may run before that call.
	 */
	@ViewInject(R.id.title)
	TitleView title;
	@ViewInject(R.id.tv_doctor_name)
	TextView doctor_name;
	@ViewInject(R.id.tv_pay_sugar)
	TextView pay_sugar;
	@ViewInject(R.id.cb_add_little)
	CheckBox cb_add_little;
	@ViewInject(R.id.cb_add_more)
	CheckBox cb_add_more;
	@ViewInject(R.id.cb_add_most)
	CheckBox cb_add_most;

	@ViewInject(R.id.tv_add_small)
	TextView add_small;
	@ViewInject(R.id.tv_add_large)
	TextView add_large;
	@ViewInject(R.id.tv_add_largest)
	TextView add_largest;

	@ViewInject(R.id.iv_doctor_picture)
	ImageView doctor_picture;
	@ViewInject(R.id.tv_doctor_position)
	TextView doctor_position;
	@ViewInject(R.id.tv_doctor_hospital)
	TextView doctor_hospital;
	@ViewInject(R.id.ratingbar_star_count)
	RatingBar star_count;
	@ViewInject(R.id.tv_doctor_score)
	TextView doctor_score;
	
	/**
	 * Loaded in initView and applied to a bonus label when its checkbox is ticked or unticked.
	 */
	private int selectTextColor;
	private int unSelectTextColor;
	private String tag = JudgeActivity.class.getSimpleName();
	/**
	 * Star rating as a whole-number string, null until the rating bar changes; the next button
	 * turns null or blank into "5".
	 */
	private String evaluation;
	/**
	 * Text of the label beside the most recently ticked bonus checkbox, or null; the next button
	 * turns null or blank into "0", and "0" skips the confirmation dialog.
	 */
	private String add_point_count;
	public Activity mActivity;
	private JSONObject resultObject;
	private String askid;
	private String doctor;
	private String doctor_head;
	private int position;
	private String hospital;

	private int price;
	/**
	 * Request body, filled only by the next button with add_point_count, evaluation and ask_id,
	 * and posted unchanged from either branch.
	 */
	private JSONObject judegeObject;
	private JzData jzData;
	private String content;
	/**
	 * Built in showDialog; its button listeners read this field, which is assigned before the
	 * dialog is shown and so is set by the time a button can be tapped.
	 */
	private Dialog dialog;
	private String re_url;

	private ImageUtil imageUtil;
	/**
	 * Indexed by doctor level as described in updateView.
	 */
	String[] positionNames = { "实习医师", "住院医师", "主治医师", "副主任医师", "主任医师" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before ViewUtils.inject can find the annotated views and bind the
		// OnClick method.
		setContentView(R.layout.activity_judge);
		ViewUtils.inject(this);
		XXApp.getInstance().addActivity(this);
		initView();
		initData();
	}

	private void initView() {
		title.setTitle("评价");
		title.setLeftButton("", this);
		selectTextColor = getResources().getColor(R.color.selectTextColor);
		unSelectTextColor = getResources().getColor(R.color.unSelectTextColor);
		// Ticking stores this label's text as the bonus and highlights it; unticking greys the
		// label and clears the bonus only if it still holds this label's text, so a newer choice
		// made on another box survives. Example: with little ticked, tapping more stores the large
		// text, then the click handler unticks little, whose listener sees a different value and
		// leaves it.
		cb_add_little.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					add_point_count = add_small.getText().toString();
					add_small.setTextColor(selectTextColor);
				} else {
					add_small.setTextColor(unSelectTextColor);
					if (add_small.getText().toString().equals(add_point_count)) {
						add_point_count = null;
					}
				}
			}
		});
		// Same rule as the first checkbox, for the large label.
		cb_add_more.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					add_point_count = add_large.getText().toString();
					add_large.setTextColor(selectTextColor);
				} else {
					add_large.setTextColor(unSelectTextColor);
					if (add_large.getText().toString().equals(add_point_count)) {
						add_point_count = null;
					}
				}
			}
		});
		// Same rule again, for the largest label.
		cb_add_most.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					add_point_count = add_largest.getText().toString();
					add_largest.setTextColor(selectTextColor);
				} else {
					add_largest.setTextColor(unSelectTextColor);
					if (add_largest.getText().toString().equals(add_point_count)) {
						add_point_count = null;
					}
				}
			}
		});
		star_count.setOnRatingBarChangeListener(this);
	}

	private void initData() {
		mActivity = this;
		Gson gson = new Gson();
		resultObject = new JSONObject();
		imageUtil = new ImageUtil(mActivity);
		// The caller must pass the consultation as a JSON string under "jzDataStr"; Gson maps it
		// onto JzData, whose getters supply the fields read below.
		String jzDataStr = getIntent().getStringExtra("jzDataStr");
		jzData = gson.fromJson(jzDataStr, JzData.class);
		askid = jzData.getAskid();
		doctor = jzData.getDoctor();
		doctor_head = jzData.getDoctor_head();
		position = jzData.getLevel();
		hospital = jzData.getHospital();
		price = jzData.getPrice();
		System.out.println("askid.........................." + askid);
		System.out.println("doctor.........................." + doctor);
		System.out
				.println("doctor_head.........................." + doctor_head);
		System.out.println("hospital.........................." + hospital);
		System.out.println("position.........................." + position);
		System.out.println("price.........................." + price);
		// Starts empty and is filled only when the next button is pressed.
		judegeObject = new JSONObject();
		updateView();
	}

	private void updateView() {
		if (doctor != null) {
			doctor_name.setText(doctor);
		}

		if ((price + "") != null) {
			pay_sugar.setText(price + "");
		}
		// Levels 0 and 1 both show the first name; any other level is shifted down by one to index
		// the array, so level 3 gives index 2.
		if (position == 0) {
			doctor_position.setText(positionNames[0]);
		} else {
			doctor_position.setText(positionNames[position - 1]);
		}

		if (hospital != null) {
			doctor_hospital.setText(hospital);

		}
		// The head value is a path appended to the server base address, and the image is loaded
		// asynchronously through the image loader with its shared display options.
		if (doctor_head != null) {
			imageUtil.getImageLoader().displayImage(
					"http://api.app.example:8000/" + doctor_head, doctor_picture,
					imageUtil.getImageDisplayImageOptions());
		}
	}

	/**
	 * Bound by ViewUtils.inject; listing the three checkboxes lets a click on one untick the other
	 * two, so they act as a single choice group.
	 */
	@OnClick({ R.id.btn_next, R.id.cb_add_little, R.id.cb_add_more,
			R.id.cb_add_most, R.id.tv_doctor_score })
	public void click(View view) {
		switch (view.getId()) {
		case R.id.btn_next:
			// If the rating bar was never touched, the request sends five stars.
			if (evaluation == null || evaluation.trim().equals("")) {
				evaluation = 5 + "";
				System.out.println(evaluation);
			}
			if (add_point_count == null || add_point_count.trim().equals("")) {
				add_point_count = 0 + "";
			}
			try {
				judegeObject.put("add_point_count", add_point_count);
				judegeObject.put("evaluation", evaluation);
				judegeObject.put("ask_id", askid);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A zero bonus needs no confirmation and is posted at once behind a loading dialog;
			// any other bonus goes through showDialog, which posts only when confirmed.
			if ("0".equals(add_point_count)) {
				BaseActivity.showDialog2(this, "加载中...");
				send2("https://api.app.example:8293/ask/evaluation/",
						judegeObject);
			} else {
				showDialog();
			}

			break;

		// By the time this runs the box has already toggled and its change listener has stored its
		// value; unticking the others fires their listeners, which leave that value alone.
		case R.id.cb_add_little:
			cb_add_more.setChecked(false);
			cb_add_most.setChecked(false);
			break;
		case R.id.cb_add_more:
			cb_add_little.setChecked(false);
			cb_add_most.setChecked(false);
			break;
		case R.id.cb_add_most:
			cb_add_little.setChecked(false);
			cb_add_more.setChecked(false);
			break;

		default:
			break;
		}
	}

	/**
	 * Both buttons dismiss the dialog; only the confirm button shows the loading dialog and posts
	 * the same judegeObject as the zero-bonus path, while tapping outside closes it like cancel.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog_web);
		View view = View.inflate(this, R.layout.dialog_sure_jltd, null);
		builder.setView(view);
		Button btnSure = (Button) view.findViewById(R.id.bt_sure);
		Button bntCancel = (Button) view.findViewById(R.id.bt_cancel);
		bntCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				BaseActivity.showDialog2(JudgeActivity.this, "加载中...");
				send2("https://api.app.example:8293/ask/evaluation/",
						judegeObject);
			}
		});
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Uses the shared requestCallBack, so every evaluation request ends in one of its two methods.
	 */
	public void send2(String url, JSONObject object) {
		NetUtil.post(mActivity, url, object, requestCallBack);
	}

	RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
			BaseActivity.dissMissDialog2(mActivity);
			Util.print("评价--get返回结果----------onFailure------------------"
					+ msg);
			System.out.println("...............................................奖励糖豆失败");
			Toast.makeText(mActivity, "请检查你的网络状态", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			BaseActivity.dissMissDialog2(mActivity);
			Util.print("评价--post返回结果----------------------------"
					+ responseInfo.result);
			try {
				// The body is expected to be a JSON object whose data field holds another JSON
				// object string with ask_evaluation_status; "0" and "1" each show their own toast,
				// and any other value shows none. A missing key or malformed JSON throws
				// JSONException, which is printed before falling through.
				resultObject = new JSONObject(responseInfo.result);
				String result = resultObject.getString("data");
				JSONObject sugarOderDetials = new JSONObject(result);
				System.out
						.println(".............................................................."
								+ sugarOderDetials
										.getString("ask_evaluation_status"));

				if ("0".equals(sugarOderDetials
						.getString("ask_evaluation_status"))) {
					Toast.makeText(mActivity, "评价成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.putExtra("ask_evaluation_status",
							sugarOderDetials.getString("ask_evaluation_status"));
				} else if ("1".equals(sugarOderDetials
						.getString("ask_evaluation_status"))) {
					Toast.makeText(mActivity, "您的糖豆不足", Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent();
					intent.putExtra("ask_evaluation_status",
							sugarOderDetials.getString("ask_evaluation_status"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached after every parse outcome, so any successful HTTP response hides the
			// keyboard and leaves the screen.
			KeyboardUtil.hideSoftInput(JudgeActivity.this);
			onBackPressed();
		}

	};

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// Fractional ratings are truncated, so 3.5 stars sends "3" while the score label still
		// shows 3.5.
		evaluation = Integer.toString((int) rating);
		ratingBar.getNumStars();
		doctor_score.setText(rating + "分");
	}

	@Override
	public void onClick(View button) {
		KeyboardUtil.hideSoftInput(this);
		onBackPressed();
	}
}
