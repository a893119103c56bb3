/*
 * Shows a three-section disease-history form (diabetes, diabetic complications, hypertension) and
 * turns its state into a JSONObject. onCreateView inflates the layout and injects the wheel-picker
 * views. onActivityCreated then runs initViews, which looks up widgets inside each
 * ExpandableLayout and wires listeners, and initData, which reads the "status" argument.
 * getDiseaseData fills the widgets from a server record only when status is 1, and getOtherData
 * reads them back into string fields. Tapping either age label opens one shared single-column
 * wheel, and wheelViewFlag records which label the confirm button writes to.
 */
package com.wangjie.fragmenttabhost;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaldelix.bbt.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.melsanor.yixin.activity.AppointmentAlterInformationActivity;
import com.melsanor.yixin.activity.BaseFragment;
import com.melsanor.yixin.model.AppointmentPersonalInfro;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.NumericWheelAdapter;
import kankan.wheel.widget.WheelView;

import me.maxwin.view.ExpandableLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself so the two age labels and the two wheel bar buttons share one
 * onClick, which casts the host activity to AppointmentAlterInformationActivity.
 */
public class OtherDiseaseFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Bar buttons of the wheel panel: left closes it without writing a value, right writes the
	 * picked value and closes it.
	 */
	private Button jalvador_address_Button_leftBar;
	private Button jalvador_address_Button_rightBar;
	private TextView tv_appointment_sugar_age;
	private TextView tv_appointment_hight_age;

	/**
	 * Used only to post the scroll-to-bottom after the hypertension age is set, so the scroll runs
	 * after the new text is laid out.
	 */
	Handler handler = new Handler();
	@ViewInject(R.id.jalvador_addaddress_Layout_wheelView)
	LinearLayout layoutWheelView;
	@ViewInject(R.id.scr_other_show)
	ScrollView scr_other_show;
	/**
	 * Only wheelView1 carries values; onClick hides wheelView2 and wheelView3 each time the picker
	 * opens.
	 */
	@ViewInject(R.id.year)
	WheelView wheelView1;
	@ViewInject(R.id.month)
	WheelView wheelView2;
	@ViewInject(R.id.day)
	WheelView wheelView3;
	View view;

	/**
	 * The three sections reuse the same child ids (ck_one, iv_left, header_text, header_text2), so
	 * every lookup must be scoped to one section rather than to the root view.
	 */
	private ExpandableLayout first;
	private ExpandableLayout send;
	private ExpandableLayout thrid;

	private ImageView iv_1;
	private ImageView iv_2;
	private ImageView iv_3;

	private TextView title_1;
	private TextView title_2;
	private TextView title_3;

	private TextView subtitle_1;
	private TextView subtitle_2;
	private TextView subtitle_3;

	private RadioGroup radiogroup_type;
	private RadioButton radiobtn_1;
	private RadioButton radiobtn_2;
	private RadioButton radiobtn_3;
	private RadioButton radiobtn_4;

	/** 第一个一级 */
	private CheckBox cb_one;
	/** 第二个一级 */
	private CheckBox cb_two;
	/** 第三个一级 */
	private CheckBox cb_three;
	/** 第二个二级的第1个CheckBox */
	private CheckBox cb_1;
	/** 第二个二级的第2个CheckBox */
	private CheckBox cb_2;
	/** 第二个二级的第3个CheckBox */
	private CheckBox cb_3;
	/** 第二个二级的第4个CheckBox */
	private CheckBox cb_4;
	/** 第二个二级的第5个CheckBox */
	private CheckBox cb_5;
	/** 第二个二级的第6个CheckBox */
	private CheckBox cb_6;
	/** 第二个二级的第7个CheckBox */
	private CheckBox cb_7;
	/** 第二个二级的第8个CheckBox */
	private CheckBox cb_8;
	/** 第二个二级的第9个CheckBox */
	private CheckBox cb_9;
	/** 第二个二级的第10个CheckBox */
	private CheckBox cb_10;

	/**
	 * Set in initViews; used as the Context for toasts, preferences and animations, and cast to
	 * the host activity in onClick.
	 */
	public Activity mActivity;

	/**
	 * Expects every button it is attached to to carry an Integer tag, and shows that number as a
	 * short toast for tags 1 to 8 and 11, 22 … 88; other tags do nothing.
	 */
	private CheckBox.OnCheckedChangeListener checkedChangeListener = new CheckBox.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			// Unboxing the tag throws NullPointerException if a button has no tag, and
			// ClassCastException if the tag is not an Integer.
			int tag = (Integer) arg0.getTag();
			switch (tag) {
			case 1:
				T.showShort(mActivity, "1");
				break;
			case 2:
				T.showShort(mActivity, "2");
				break;
			case 3:
				T.showShort(mActivity, "3");
				break;
			case 4:
				T.showShort(mActivity, "4");
				break;
			case 5:
				T.showShort(mActivity, "5");
				break;
			case 6:
				T.showShort(mActivity, "6");
				break;
			case 7:
				T.showShort(mActivity, "7");
				break;
			case 8:
				T.showShort(mActivity, "8");
				break;
			case 11:
				T.showShort(mActivity, "11");
				break;
			case 22:
				T.showShort(mActivity, "22");
				break;
			case 33:
				T.showShort(mActivity, "33");
				break;
			case 44:
				T.showShort(mActivity, "44");
				break;
			case 55:
				T.showShort(mActivity, "55");
				break;
			case 66:
				T.showShort(mActivity, "66");
				break;
			case 77:
				T.showShort(mActivity, "77");
				break;
			case 88:
				T.showShort(mActivity, "88");
				break;

			default:
				break;
			}

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_other_disease, null);
		// Must run before initViews, since the wheel fields and layoutWheelView are only assigned
		// by this injection.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews runs first because initData uses radiobtn_3 and mActivity, which it assigns.
		initViews();
		initData();
	}

	private int status;

	private void initData() {
		// getArguments must be non-null; getInt returns 0 when "status" is absent, which selects
		// the local path.
		status = getArguments().getInt("status");
		System.out.println("第三个Fragment得到的值是======" + status
				+ "1表示从服务器初始化 ，0表示从本地初始化");
		// On the local path radiobtn_3 is hidden whatever the stored "sex" preference holds;
		// getSex or getDiseaseData can show it again.
		if (status == 0) {
			if (PreferenceUtils.getPrefInt(mActivity, "sex", 0) == 0) {
				radiobtn_3.setVisibility(View.GONE);
			} else {
				radiobtn_3.setVisibility(View.GONE);
			}
		}

	}

	private void initViews() {
		mActivity = getActivity();
		first = (ExpandableLayout) view.findViewById(R.id.first);
		send = (ExpandableLayout) view.findViewById(R.id.send);
		thrid = (ExpandableLayout) view.findViewById(R.id.thrid);
		// Each header checkbox starts ticked with its section expanded, so an untouched form
		// reports dmhistory and hypertension as "1".
		cb_one = (CheckBox) first.findViewById(R.id.ck_one);
		cb_one.setChecked(true);
		first.show();
		cb_two = (CheckBox) send.findViewById(R.id.ck_one);
		cb_two.setChecked(true);
		send.show();
		cb_three = (CheckBox) thrid.findViewById(R.id.ck_one);
		cb_three.setChecked(true);
		thrid.show();
		// All ten complication checkboxes live in the second section; getOtherData turns them into
		// the numbers 1 to 10.
		cb_1 = (CheckBox) send.findViewById(R.id.cb_1);
		cb_2 = (CheckBox) send.findViewById(R.id.cb_2);
		cb_3 = (CheckBox) send.findViewById(R.id.cb_3);
		cb_4 = (CheckBox) send.findViewById(R.id.cb_4);
		cb_5 = (CheckBox) send.findViewById(R.id.cb_5);
		cb_6 = (CheckBox) send.findViewById(R.id.cb_6);
		cb_7 = (CheckBox) send.findViewById(R.id.cb_7);
		cb_8 = (CheckBox) send.findViewById(R.id.cb_8);
		cb_9 = (CheckBox) send.findViewById(R.id.cb_9);
		cb_10 = (CheckBox) send.findViewById(R.id.cb_10);
		radiogroup_type = (RadioGroup) first.findViewById(R.id.radiogroup_type);
		radiobtn_1 = (RadioButton) first.findViewById(R.id.radiobtn_1);
		radiobtn_2 = (RadioButton) first.findViewById(R.id.radiobtn_2);
		radiobtn_3 = (RadioButton) first.findViewById(R.id.radiobtn_3);
		radiobtn_4 = (RadioButton) first.findViewById(R.id.radiobtn_4);

		// Maps the selected button to dmtype "0" to "3"; dmtype stays null until a button is
		// chosen, and clearing the group leaves the last value in place.
		radiogroup_type
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup arg0, int arg1) {
						// arg1 is the id of the newly checked button; a cleared group passes -1
						// and falls to default.
						switch (arg1) {
						case R.id.radiobtn_1:
							if (radiobtn_1.isChecked()) {
								dmtype = "0";
							}
							System.out
									.println("radiobtn_1点击了没有++++++++++++++++++++++++++++++++++++++"
											+ dmtype);
							break;
						case R.id.radiobtn_2:
							if (radiobtn_2.isChecked()) {
								dmtype = "1";
							}
							System.out
									.println("radiobtn_2点击了没有++++++++++++++++++++++++++++++++++++++"
											+ dmtype);
							break;

						case R.id.radiobtn_3:
							if (radiobtn_3.isChecked()) {
								dmtype = "2";
							}
							System.out
									.println("radiobtn_3点击了没有++++++++++++++++++++++++++++++++++++++"
											+ dmtype);
							break;

						case R.id.radiobtn_4:
							if (radiobtn_4.isChecked()) {
								dmtype = "3";
							}
							System.out
									.println("radiobtn_4点击了没有++++++++++++++++++++++++++++++++++++++"
											+ dmtype);
							break;

						default:
							break;
						}
					}
				});

		iv_1 = (ImageView) first.findViewById(R.id.iv_left);
		iv_2 = (ImageView) send.findViewById(R.id.iv_left);
		iv_3 = (ImageView) thrid.findViewById(R.id.iv_left);

		title_1 = (TextView) first.findViewById(R.id.header_text);
		title_2 = (TextView) send.findViewById(R.id.header_text);
		title_3 = (TextView) thrid.findViewById(R.id.header_text);

		subtitle_1 = (TextView) first.findViewById(R.id.header_text2);
		subtitle_2 = (TextView) send.findViewById(R.id.header_text2);
		subtitle_3 = (TextView) thrid.findViewById(R.id.header_text2);

		// The diabetes age label sits in the first section and the hypertension age label in the
		// third; both open the wheel picker.
		tv_appointment_sugar_age = (TextView) first
				.findViewById(R.id.tv_appointment_sugar_age);
		tv_appointment_sugar_age.setOnClickListener(this);
		tv_appointment_hight_age = (TextView) thrid
				.findViewById(R.id.tv_appointment_hight_age);
		tv_appointment_hight_age.setOnClickListener(this);
		jalvador_address_Button_leftBar = (Button) view
				.findViewById(R.id.jalvador_address_Button_leftBar);
		jalvador_address_Button_leftBar.setOnClickListener(this);
		jalvador_address_Button_rightBar = (Button) view
				.findViewById(R.id.jalvador_address_Button_rightBar);
		jalvador_address_Button_rightBar.setOnClickListener(this);

		// Only the second and third sections get an icon and title here; the first keeps what its
		// layout defines.
		iv_2.setImageResource(R.drawable.otherdis_complication);
		title_2.setText("糖尿病并发症");
		iv_3.setImageResource(R.drawable.info_operation);
		title_3.setText("高血压病史");

		// Unticking a header only collapses its section; the widgets inside keep their state, and
		// getOtherData still reads the complication boxes and age labels.
		cb_one.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					first.show();
				} else {
					first.hide();
				}
			}
		});

		cb_two.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					send.show();
				} else {
					send.hide();
				}
			}
		});

		cb_three.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					thrid.show();
				} else {
					thrid.hide();
				}
			}
		});

	}

	/** 是否有糖尿病 */
	String dmhistory;
	/** 糖尿病类型 */
	String dmtype;
	/** 确诊年龄 */
	String dmdiagdate;

	List<String> syndromes;
	/** 糖尿病并发症 */
	String syndrome;

	/** 是否有高血压 */
	String hypertension;
	/** 高血压病确诊年龄 */
	String hydiagdate;

	/**
	 * String fields persist between calls: dmdiagdate and hydiagdate change only when their label
	 * is non-blank, and dmtype only changes through the radio listener.
	 */
	public JSONObject getOtherData() {
		JSONObject otherJSONObject = new JSONObject();
		// Rebuilt on every call so complications unticked since the last call are dropped.
		syndromes = new ArrayList<String>();
		if (cb_one.isChecked()) {
			dmhistory = "1";
		} else {
			dmhistory = "0";
		}
		if (cb_three.isChecked()) {
			hypertension = "1";
		} else {
			hypertension = "0";
		}
		if (!TextUtils.isEmpty(tv_appointment_sugar_age.getText().toString()
				.trim())) {
			dmdiagdate = tv_appointment_sugar_age.getText().toString().trim();
		}
		// Boxes are checked in order cb_1 to cb_10, so the codes in syndrome are always ascending.
		if (cb_1.isChecked()) {
			syndromes.add("1");
		}
		if (cb_2.isChecked()) {
			syndromes.add("2");
		}
		if (cb_3.isChecked()) {
			syndromes.add("3");
		}
		if (cb_4.isChecked()) {
			syndromes.add("4");
		}

		if (cb_5.isChecked()) {
			syndromes.add("5");
		}
		if (cb_6.isChecked()) {
			syndromes.add("6");
		}
		if (cb_7.isChecked()) {
			syndromes.add("7");
		}
		if (cb_8.isChecked()) {
			syndromes.add("8");
		}

		if (cb_9.isChecked()) {
			syndromes.add("9");
		}
		if (cb_10.isChecked()) {
			syndromes.add("10");
		}
		// Joins with ";" and no trailing separator: ticking cb_2, cb_5 and cb_10 gives "2;5;10",
		// and ticking none gives an empty string.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < syndromes.size(); i++) {

			String s = syndromes.get(i);
			if (i != syndromes.size() - 1) {
				sb.append(s + ";");
			} else {
				sb.append(s);
			}

		}
		syndrome = sb.toString();
		if (!TextUtils.isEmpty(tv_appointment_hight_age.getText().toString()
				.trim())) {
			hydiagdate = tv_appointment_hight_age.getText().toString().trim();
		}

		// Under org.json, put with a null value removes the key, so an unchosen dmtype or an age
		// never set is left out of the result.
		try {
			otherJSONObject.put("dmhistory", dmhistory);
			otherJSONObject.put("dmtype", dmtype);
			otherJSONObject.put("dmdiagdate", dmdiagdate);
			otherJSONObject.put("syndrome", syndrome);
			otherJSONObject.put("hypertension", hypertension);
			otherJSONObject.put("hydiagdate", hydiagdate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return otherJSONObject;

	}

	/**
	 * 0 means the confirm button writes to the diabetes age label, 1 the hypertension label; set
	 * when a label is tapped and 0 by default.
	 */
	int wheelViewFlag;

	/**
	 * Fills the widgets from server data only when status is 1. Apart from the two header boxes,
	 * it only ticks boxes and selects buttons and never clears one, so earlier selections remain.
	 */
	public void getDiseaseData(AppointmentPersonalInfro.DiseasePersonal diseaseData, String sex) {
		System.out.println("第三个界面" + diseaseData.toString());
		//服务器初始化
		if (1==status) {
			// Same sex rule as getSex: radiobtn_3 is visible only for "1".
			if ("1".equals(sex)) {
				radiobtn_3.setVisibility(View.VISIBLE);
			} else {
				radiobtn_3.setVisibility(View.GONE);
			}
	
			
			// Empty values are skipped so current state is kept; any non-empty value other than
			// "1" unticks the header and collapses its section through its listener.
			if (!TextUtils.isEmpty(diseaseData.dmhistory)) {
				cb_one.setChecked("1".equals(diseaseData.dmhistory));
			}
			// Checking a radio button also fires the group listener, which sets the dmtype field,
			// so a loaded type is reported by getOtherData without further steps.
			if (!TextUtils.isEmpty(diseaseData.dmtype)) {
				if ("0".equals(diseaseData.dmtype)) {
					radiobtn_1.setChecked(true);
				} else if ("1".equals(diseaseData.dmtype)) {
					radiobtn_2.setChecked(true);
				} else if ("2".equals(diseaseData.dmtype)) {
					radiobtn_3.setChecked(true);
				} else if ("3".equals(diseaseData.dmtype)) {
					radiobtn_4.setChecked(true);
				}
			}
			if (!TextUtils.isEmpty(diseaseData.dmdiagdate)) {
				tv_appointment_sugar_age.setText(diseaseData.dmdiagdate);
			}
			if (!TextUtils.isEmpty(diseaseData.hypertension)) {
				cb_three.setChecked("1".equals(diseaseData.hypertension));
			}
			if (!TextUtils.isEmpty(diseaseData.hydiagdate)) {
				tv_appointment_hight_age.setText(diseaseData.hydiagdate);
			}
			// Each token ticks its box, so "2;5;10" ticks cb_2, cb_5 and cb_10; tokens outside 1
			// to 10 are ignored.
			String[] arr = diseaseData.syndrome.split(";");
			for (int x = 0; x < arr.length; x++) {
				String result = arr[x];
				if ("1".equals(result)) {
					cb_1.setChecked(true);
				} else if ("2".equals(result)) {
					cb_2.setChecked(true);
				} else if ("3".equals(result)) {
					cb_3.setChecked(true);
				} else if ("4".equals(result)) {
					cb_4.setChecked(true);
				} else if ("5".equals(result)) {
					cb_5.setChecked(true);
				} else if ("6".equals(result)) {
					cb_6.setChecked(true);
				} else if ("7".equals(result)) {
					cb_7.setChecked(true);
				} else if ("8".equals(result)) {
					cb_8.setChecked(true);
				} else if ("9".equals(result)) {
					cb_9.setChecked(true);
				} else if ("10".equals(result)) {
					cb_10.setChecked(true);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closes the picker without writing, then asks the activity to show the view it hid when
		// the picker opened.
		case R.id.jalvador_address_Button_leftBar:
			hideWheelView();
			((AppointmentAlterInformationActivity) mActivity)
					.visibleLastView();
			break;
		case R.id.jalvador_address_Button_rightBar:
			// Writes the text of the wheel's current item into the label selected by wheelViewFlag
			// and colours it orange to mark a picked value.
			if (wheelViewFlag == 0) {
				String text1 = wheelView1.getTextItem(wheelView1
						.getCurrentItem());
				tv_appointment_sugar_age.setText(text1);
				tv_appointment_sugar_age.setTextColor(0xFFFF6633);
			} else if (wheelViewFlag == 1) {
				String text1 = wheelView1.getTextItem(wheelView1
						.getCurrentItem());
				tv_appointment_hight_age.setText(text1);
				tv_appointment_hight_age.setTextColor(0xFFFF6633);
				// The hypertension label sits in the last section, so the scroll view is moved to
				// the bottom to keep it on screen once the picker closes.
				handler.post(new Runnable() {

					@Override
					public void run() {
						scr_other_show.fullScroll(scr_other_show.FOCUS_DOWN);

					}
				});
			}
			hideWheelView();
			((AppointmentAlterInformationActivity) mActivity)
					.visibleLastView();
			break;

		// Both labels set up the wheel the same way and differ only in wheelViewFlag; goneLastView
		// runs first to hide the activity's view while the picker is open.
		case R.id.tv_appointment_sugar_age:
			((AppointmentAlterInformationActivity) mActivity)
					.goneLastView();
			wheelViewFlag = 0;

			wheelView2.setVisibility(View.GONE);
			wheelView3.setVisibility(View.GONE);
			// The adapter covers 0 to 45 inclusive, so 46 items; cyclic, so scrolling past 45
			// wraps to 0.
			wheelView1.setAdapter(new NumericWheelAdapter(0, 45));
			wheelView1.setLabel("");
			// 循环滚动
			wheelView1.setCyclic(true);
			// 显示条目
			wheelView1.setVisibleItems(3);
			showWheelView();
			break;
		case R.id.tv_appointment_hight_age:
			((AppointmentAlterInformationActivity) mActivity)
					.goneLastView();
			wheelViewFlag = 1;

			wheelView2.setVisibility(View.GONE);
			wheelView3.setVisibility(View.GONE);
			wheelView1.setAdapter(new NumericWheelAdapter(0, 45));
			wheelView1.setLabel("");
			// 循环滚动
			wheelView1.setCyclic(true);
			// 显示条目
			wheelView1.setVisibleItems(3);
			showWheelView();
			break;
		default:
			break;
		}
	}

	/**
	 * 隐藏年龄选择wheelView
	 */
	private void hideWheelView() {
		// Visibility is set first and the slide-down animation is attached afterwards;
		// showWheelView is the same with the slide-up animation.
		layoutWheelView.setVisibility(View.GONE);
		layoutWheelView.setAnimation(AnimationUtils.loadAnimation(mActivity,
				R.anim.jalvador_wheelview_push_down));
	}

	/**
	 * 显示年龄选择wheelView
	 */
	private void showWheelView() {
		layoutWheelView.setVisibility(View.VISIBLE);
		layoutWheelView.setAnimation(AnimationUtils.loadAnimation(mActivity,
				R.anim.jalvador_wheelview_push_up));
	}

	//性别为"1"时显示radiobtn_3，否则隐藏
	public void getSex(String sex) {
		// Lets the activity show or hide radiobtn_3 after the views exist; calling it before
		// initViews throws, since radiobtn_3 is still null.
		if ("1".equals(sex)) {
			radiobtn_3.setVisibility(View.VISIBLE);
		} else {
			radiobtn_3.setVisibility(View.GONE);
		}

	}

}
