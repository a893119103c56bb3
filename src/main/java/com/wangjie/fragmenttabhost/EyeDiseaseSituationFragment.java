/*
 * Shows an eye-disease questionnaire in three expandable sections: eight disease checkboxes in the
 * first, eight matching surgery checkboxes in the second, and a third section whose header
 * checkbox is the only answer. onCreateView inflates the layout; onActivityCreated then wires the
 * sections and boxes and reads the status argument. One shared listener ties each surgery box to
 * its disease box, so the two columns stay consistent. getEyeData turns the 17 answers into
 * "1"/"0" strings in a JSONObject, and getDiseaseData ticks boxes from a server record. Both
 * public methods need the views to be set up first, because they dereference the box fields.
 */
package com.wangjie.fragmenttabhost;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldelix.bbt.R;
import com.lidroid.xutils.ViewUtils;
import com.melsanor.yixin.activity.BaseFragment;
import com.melsanor.yixin.model.AppointmentPersonalInfro;

import me.maxwin.view.ExpandableLayout;

import org.json.JSONException;
import org.json.JSONObject;

import tools.ImageUtils;

public class EyeDiseaseSituationFragment extends BaseFragment {

	View view;
	private CheckBox cb_one, cb_two, cb_three;
	/**
	 * The three sections share one inner layout, so each child is looked up inside its own section
	 * with the same ids (ck_one, cb_1..cb_8, iv_left, header_text, header_text2).
	 */
	private ExpandableLayout first, send, thrid;
	private TextView title_1, title_2, title_3;
	private TextView subtitle_1, subtitle_2, subtitle_3;
	private ImageView iv_1, iv_2, iv_3;

	/**
	 * cb_1..cb_8 belong to the disease section and get tags 1 to 8; cb_11..cb_88 belong to the
	 * surgery section and get tags 11 to 88. The shared listener switches on these tags, and each
	 * surgery box pairs with the disease box that has the same digit.
	 */
	private CheckBox cb_1, cb_2, cb_3, cb_4, cb_5, cb_6, cb_7, cb_8, cb_11,
			cb_22, cb_33, cb_44, cb_55, cb_66, cb_77, cb_88;
	private TextView tv_1, tv_2, tv_3, tv_4, tv_11, tv_22, tv_33, tv_44;
	public Activity mActivity; // 宿主Activity
	/**
	 * Set in initData from the fragment arguments; getDiseaseData does nothing unless it is 1.
	 */
	private int status;// 标记,1表示从服务器初始化,0表示从本地初始化

	/**
	 * Scratch holders that getEyeData refills on every call with "1" or "0" before putting them
	 * into the JSON.
	 */
	private String cataractL, cataractR, glaucomaR, glaucomaL, retinaR, retinaL,
			otherR, otherL, cataract_surgeryL, cataract_surgeryR,
			glaucoma_surgeryL, glaucoma_surgeryR, retina_surgeryL,
			retina_surgeryR, other_surgeryL, other_surgeryR, glaucoma;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_eye_disease_situation, null);
		ViewUtils.inject(this, view); // 注入view和事件
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initViews must run before anything reads the box fields, and initData supplies the
		// status that getDiseaseData checks.
		initViews(); // 初始化view
		initEvents();
		initData(); // 初始化

	}

	private void initData() {
		// getArguments() is null if the fragment was created without a Bundle, so this line needs
		// one; a missing "status" key gives 0, the local case.
		status = getArguments().getInt("status");
		System.out.println("第二个Fragment得到的值是======" + status
				+ "1表示从服务器初始化 ，0表示从本地初始化");
	}

	// 初始化view
	private void initViews() {
		mActivity = getActivity();
		first = (ExpandableLayout) view.findViewById(R.id.first);
		send = (ExpandableLayout) view.findViewById(R.id.send);
		thrid = (ExpandableLayout) view.findViewById(R.id.thrid);

		// ck_one is each section's header toggle. It is checked here before its listener is
		// attached at the end of initViews, so the section is expanded by an explicit show() call.
		cb_one = (CheckBox) first.findViewById(R.id.ck_one);

		cb_one.setChecked(true);
		cb_one.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.checkbox_arrow_on_off));
		ViewGroup.LayoutParams lp = cb_one.getLayoutParams();
		// The header toggle is sized to 25 converted through ImageUtils.dip2px, for both width and
		// height, and the changed params are applied with setLayoutParams.
		lp.width = ImageUtils.dip2px(mActivity, 25);
		lp.height = ImageUtils.dip2px(mActivity, 25);

		cb_one.setLayoutParams(lp);

		first.show();

		cb_two = (CheckBox) send.findViewById(R.id.ck_one);

		cb_two.setChecked(true);
		cb_two.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.checkbox_arrow_on_off));
		ViewGroup.LayoutParams lp2 = cb_two.getLayoutParams();
		lp2.width = ImageUtils.dip2px(mActivity, 25);
		lp2.height = ImageUtils.dip2px(mActivity, 25);
		cb_two.setLayoutParams(lp2);
		send.show();

		// The third header box is neither pre-checked nor expanded; getEyeData reads its checked
		// state as the "glaucoma" answer.
		cb_three = (CheckBox) thrid.findViewById(R.id.ck_one);

		cb_1 = (CheckBox) first.findViewById(R.id.cb_1);
		cb_2 = (CheckBox) first.findViewById(R.id.cb_2);
		cb_3 = (CheckBox) first.findViewById(R.id.cb_3);
		cb_4 = (CheckBox) first.findViewById(R.id.cb_4);
		cb_5 = (CheckBox) first.findViewById(R.id.cb_5);
		cb_6 = (CheckBox) first.findViewById(R.id.cb_6);
		cb_7 = (CheckBox) first.findViewById(R.id.cb_7);
		cb_8 = (CheckBox) first.findViewById(R.id.cb_8);

		cb_11 = (CheckBox) send.findViewById(R.id.cb_1);
		cb_22 = (CheckBox) send.findViewById(R.id.cb_2);
		cb_33 = (CheckBox) send.findViewById(R.id.cb_3);
		cb_44 = (CheckBox) send.findViewById(R.id.cb_4);
		cb_55 = (CheckBox) send.findViewById(R.id.cb_5);
		cb_66 = (CheckBox) send.findViewById(R.id.cb_6);
		cb_77 = (CheckBox) send.findViewById(R.id.cb_7);
		cb_88 = (CheckBox) send.findViewById(R.id.cb_8);

		// The listener unboxes these Integer tags in its switch, so every box that gets
		// checkedChangeListener needs its tag first; the tags are set before the listeners are
		// attached.
		cb_1.setTag(new Integer(1));
		cb_2.setTag(new Integer(2));
		cb_3.setTag(new Integer(3));
		cb_4.setTag(new Integer(4));
		cb_5.setTag(new Integer(5));
		cb_6.setTag(new Integer(6));
		cb_7.setTag(new Integer(7));
		cb_8.setTag(new Integer(8));

		cb_11.setTag(new Integer(11));
		cb_22.setTag(new Integer(22));
		cb_33.setTag(new Integer(33));
		cb_44.setTag(new Integer(44));
		cb_55.setTag(new Integer(55));
		cb_66.setTag(new Integer(66));
		cb_77.setTag(new Integer(77));
		cb_88.setTag(new Integer(88));

		cb_1.setOnCheckedChangeListener(checkedChangeListener);
		cb_2.setOnCheckedChangeListener(checkedChangeListener);
		cb_3.setOnCheckedChangeListener(checkedChangeListener);
		cb_4.setOnCheckedChangeListener(checkedChangeListener);
		cb_5.setOnCheckedChangeListener(checkedChangeListener);
		cb_6.setOnCheckedChangeListener(checkedChangeListener);
		cb_7.setOnCheckedChangeListener(checkedChangeListener);
		cb_8.setOnCheckedChangeListener(checkedChangeListener);
		cb_11.setOnCheckedChangeListener(checkedChangeListener);
		cb_22.setOnCheckedChangeListener(checkedChangeListener);
		cb_33.setOnCheckedChangeListener(checkedChangeListener);
		cb_44.setOnCheckedChangeListener(checkedChangeListener);
		cb_55.setOnCheckedChangeListener(checkedChangeListener);
		cb_66.setOnCheckedChangeListener(checkedChangeListener);
		cb_77.setOnCheckedChangeListener(checkedChangeListener);
		cb_88.setOnCheckedChangeListener(checkedChangeListener);

		// Only the surgery section's labels are replaced in code; the disease section keeps the
		// labels from the layout.
		tv_11 = (TextView) send.findViewById(R.id.tv_1);
		tv_22 = (TextView) send.findViewById(R.id.tv_2);
		tv_33 = (TextView) send.findViewById(R.id.tv_3);
		tv_44 = (TextView) send.findViewById(R.id.tv_4);
		tv_11.setText("白内障手术");
		tv_22.setText("青光眼手术");
		tv_33.setText("视网膜手术");
		tv_44.setText("其他");

		iv_1 = (ImageView) first.findViewById(R.id.iv_left);
		iv_2 = (ImageView) send.findViewById(R.id.iv_left);
		iv_3 = (ImageView) thrid.findViewById(R.id.iv_left);

		title_1 = (TextView) first.findViewById(R.id.header_text);
		title_2 = (TextView) send.findViewById(R.id.header_text);
		title_3 = (TextView) thrid.findViewById(R.id.header_text);

		subtitle_1 = (TextView) first.findViewById(R.id.header_text2);
		subtitle_2 = (TextView) send.findViewById(R.id.header_text2);
		subtitle_3 = (TextView) thrid.findViewById(R.id.header_text2);

		iv_2.setImageResource(R.drawable.info_operation);
		title_2.setText("眼病手术史");
		subtitle_2.setText("(是否做过眼部手术)");
		title_3.setText("青光眼家族史");
		subtitle_3.setText("(直系亲属中,有无青光眼患者)");

		// Expands or collapses the disease section; the surgery-box rule also relies on this
		// listener to open the section when it ticks cb_one.
		cb_one.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					first.show();
				} else
					first.hide();
			}
		});
		cb_two.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					send.show();
				} else
					send.hide();
			}
		});

		cb_three.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			}
		});
	}

	// 初始化Event
	private void initEvents() {
	}

	/**
	 * Keeps a surgery answer from standing without its disease. Unticking a disease box clears its
	 * surgery box, and ticking a surgery box ticks cb_one and its disease box. The setChecked
	 * calls fire this listener again, but each rule acts in one direction only, so the chain
	 * stops. Example: ticking cb_44 ticks cb_4, and case 4 then does nothing because cb_4 is
	 * checked. Unticking cb_3 clears cb_33, and case 33 then does nothing because cb_33 is
	 * unchecked.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			// Each case reads the box's own isChecked(), which equals arg1 at this point.
			switch ((Integer) arg0.getTag()) {
			case 1:
				if (!cb_1.isChecked()) {
					if (cb_11.isChecked()) {
						cb_11.setChecked(false);
					}
				}
				break;
			case 2:
				if (!cb_2.isChecked()) {
					if (cb_22.isChecked()) {
						cb_22.setChecked(false);
					}
				}
				break;
			case 3:
				if (!cb_3.isChecked()) {
					if (cb_33.isChecked()) {
						cb_33.setChecked(false);
					}
				}
				break;
			case 4:
				if (!cb_4.isChecked()) {
					if (cb_44.isChecked()) {
						cb_44.setChecked(false);
					}
				}
				break;
			case 5:
				if (!cb_5.isChecked()) {
					if (cb_55.isChecked()) {
						cb_55.setChecked(false);
					}
				}
				break;
			case 6:
				if (!cb_6.isChecked()) {
					if (cb_66.isChecked()) {
						cb_66.setChecked(false);
					}
				}
				break;
			case 7:
				if (!cb_7.isChecked()) {
					if (cb_77.isChecked()) {
						cb_77.setChecked(false);
					}
				}
				break;
			case 8:
				if (!cb_8.isChecked()) {
					if (cb_88.isChecked()) {
						cb_88.setChecked(false);
					}
				}
				break;
			case 11:
				if (cb_11.isChecked()) {
					// Ticking cb_one fires its listener, which expands the disease section so the
					// newly ticked disease box can be seen.
					if (!cb_one.isChecked()) {
						cb_one.setChecked(true);
					}
					cb_1.setChecked(true);
				}
				break;
			case 22:
				if (cb_22.isChecked()) {
					if (!cb_one.isChecked()) {
						cb_one.setChecked(true);
					}
					cb_2.setChecked(true);
				}
				break;
			case 33:
				if (cb_33.isChecked()) {
					if (!cb_one.isChecked()) {
						cb_one.setChecked(true);
					}
					cb_3.setChecked(true);
				}
				break;
			case 44:
				if (cb_44.isChecked()) {
					if (!cb_one.isChecked()) {
						cb_one.setChecked(true);
					}
					cb_4.setChecked(true);
				}
				break;
			case 55:
				if (cb_55.isChecked()) {
					if (!cb_one.isChecked()) {
						cb_one.setChecked(true);
					}
					cb_5.setChecked(true);
				}
				break;
			case 66:
				if (cb_66.isChecked()) {
					if (!cb_one.isChecked()) {
						cb_one.setChecked(true);
					}
					cb_6.setChecked(true);
				}
				break;
			case 77:
				if (cb_77.isChecked()) {
					if (!cb_one.isChecked()) {
						cb_one.setChecked(true);
					}
					cb_7.setChecked(true);
				}
				break;
			case 88:
				if (cb_88.isChecked()) {
					if (!cb_one.isChecked()) {
						cb_one.setChecked(true);
					}
					cb_8.setChecked(true);
				}
				break;
			}
		}

	};

	/**
	 * Builds a new JSONObject on each call from the current box states. Odd disease boxes map to L
	 * keys and even ones to R keys (cb_1 cataractL, cb_2 cataractR, cb_3 glaucomaL and so on), and
	 * the surgery boxes follow the same pattern. Example: if the user only ticked cb_22, the
	 * listener also ticked cb_2, so cataractR and cataract_surgeryR are "1" and the other 15 keys
	 * are "0".
	 */
	public JSONObject getEyeData() {

		JSONObject eyeJSONObject = new JSONObject();

		try {
			if (cb_1.isChecked()) {
				cataractL = "1";
			} else {
				cataractL = "0";
			}
			if (cb_2.isChecked()) {
				cataractR = "1";
			} else {
				cataractR = "0";
			}
			if (cb_3.isChecked()) {
				glaucomaL = "1";
			} else {
				glaucomaL = "0";
			}
			if (cb_4.isChecked()) {
				glaucomaR = "1";
			} else {
				glaucomaR = "0";
			}
			if (cb_5.isChecked()) {
				retinaL = "1";
			} else {
				retinaL = "0";
			}
			if (cb_6.isChecked()) {
				retinaR = "1";
			} else {
				retinaR = "0";
			}
			if (cb_7.isChecked()) {
				otherL = "1";
			} else {
				otherL = "0";
			}
			if (cb_8.isChecked()) {
				otherR = "1";
			} else {
				otherR = "0";
			}

			if (cb_11.isChecked()) {
				cataract_surgeryL = "1";
			} else {
				cataract_surgeryL = "0";
			}
			if (cb_22.isChecked()) {
				cataract_surgeryR = "1";
			} else {
				cataract_surgeryR = "0";
			}
			if (cb_33.isChecked()) {
				glaucoma_surgeryL = "1";
			} else {
				glaucoma_surgeryL = "0";
			}
			if (cb_44.isChecked()) {
				glaucoma_surgeryR = "1";
			} else {
				glaucoma_surgeryR = "0";
			}
			if (cb_55.isChecked()) {
				retina_surgeryL = "1";
			} else {
				retina_surgeryL = "0";
			}
			if (cb_66.isChecked()) {
				retina_surgeryR = "1";
			} else {
				retina_surgeryR = "0";
			}
			if (cb_77.isChecked()) {
				other_surgeryL = "1";
			} else {
				other_surgeryL = "0";
			}
			if (cb_88.isChecked()) {
				other_surgeryR = "1";
			} else {
				other_surgeryR = "0";
			}

			if (cb_three.isChecked()) {
				glaucoma = "1";
			} else {
				glaucoma = "0";
			}

			// All 17 values are strings, never booleans or numbers, and every key is always
			// present.
			eyeJSONObject.put("cataractL", cataractL);
			eyeJSONObject.put("cataractR", cataractR);
			eyeJSONObject.put("glaucomaR", glaucomaR);
			eyeJSONObject.put("glaucomaL", glaucomaL);
			eyeJSONObject.put("retinaR", retinaR);
			eyeJSONObject.put("retinaL", retinaL);
			eyeJSONObject.put("otherR", otherR);
			eyeJSONObject.put("otherL", otherL);
			eyeJSONObject.put("cataract_surgeryR", cataract_surgeryR);
			eyeJSONObject.put("cataract_surgeryL", cataract_surgeryL);
			eyeJSONObject.put("glaucoma_surgeryR", glaucoma_surgeryR);
			eyeJSONObject.put("glaucoma_surgeryL", glaucoma_surgeryL);
			eyeJSONObject.put("retina_surgeryR", retina_surgeryR);
			eyeJSONObject.put("retina_surgeryL", retina_surgeryL);
			eyeJSONObject.put("other_surgeryL", other_surgeryL);
			eyeJSONObject.put("other_surgeryR", other_surgeryR);
			eyeJSONObject.put("glaucoma", glaucoma); 
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return eyeJSONObject;
	}

	/**
	 * Fills the form from a server record, but only when status is 1. It only ticks boxes and
	 * never clears them, so boxes already ticked stay ticked. A field that is empty or anything
	 * other than "1" leaves its box unchanged.
	 */
	public void getDiseaseData(AppointmentPersonalInfro.DiseasePersonal diseasePersonal) {

		if (1 == status) {

			// Guards the field reads below; a null record leaves the form as it is.
			if (!"".equals(diseasePersonal) && null != diseasePersonal) {

				if (!TextUtils.isEmpty(diseasePersonal.cataractL)) {

					if ("1".equals(diseasePersonal.cataractL)) {
						cb_1.setChecked(true);
					}
				}
				if (!TextUtils.isEmpty(diseasePersonal.cataractR)) {

					if ("1".equals(diseasePersonal.cataractR)) {
						cb_2.setChecked(true);
					}
				}
				if (!TextUtils.isEmpty(diseasePersonal.glaucomaL)) {

					if ("1".equals(diseasePersonal.glaucomaL)) {
						cb_3.setChecked(true);
					}
				}
				if (!TextUtils.isEmpty(diseasePersonal.glaucomaR)) {

					if ("1".equals(diseasePersonal.glaucomaR)) {
						cb_4.setChecked(true);
					}
				}

				if (!TextUtils.isEmpty(diseasePersonal.retinaL)) {

					if ("1".equals(diseasePersonal.retinaL)) {
						cb_5.setChecked(true);
					}
				}

				if (!TextUtils.isEmpty(diseasePersonal.retinaR)) {

					if ("1".equals(diseasePersonal.retinaR)) {
						cb_6.setChecked(true);
					}
				}
				if (!TextUtils.isEmpty(diseasePersonal.otherL)) {

					if ("1".equals(diseasePersonal.otherL)) {
						cb_7.setChecked(true);
					}
				}
				if (!TextUtils.isEmpty(diseasePersonal.otherR)) {

					if ("1".equals(diseasePersonal.otherR)) {
						cb_8.setChecked(true);
					}
				}
				// From here on, ticking a surgery box fires checkedChangeListener, which also
				// ticks cb_one and the matching disease box, even if the record's disease field
				// was "0".
				if (!TextUtils.isEmpty(diseasePersonal.cataract_surgeryL)) {

					if ("1".equals(diseasePersonal.cataract_surgeryL)) {
						cb_11.setChecked(true);
					}
				}
				if (!TextUtils.isEmpty(diseasePersonal.cataract_surgeryR)) {

					if ("1".equals(diseasePersonal.cataract_surgeryR)) {
						cb_22.setChecked(true);
					}
				}

				if (!TextUtils.isEmpty(diseasePersonal.glaucoma_surgeryL)) {

					if ("1".equals(diseasePersonal.glaucoma_surgeryL)) {
						cb_33.setChecked(true);
					}
				}

				if (!TextUtils.isEmpty(diseasePersonal.glaucoma_surgeryR)) {

					if ("1".equals(diseasePersonal.glaucoma_surgeryR)) {
						cb_44.setChecked(true);
					}
				}

				if (!TextUtils.isEmpty(diseasePersonal.retina_surgeryL)) {

					if ("1".equals(diseasePersonal.retina_surgeryL)) {
						cb_55.setChecked(true);
					}
				}

				if (!TextUtils.isEmpty(diseasePersonal.retina_surgeryR)) {

					if ("1".equals(diseasePersonal.retina_surgeryR)) {
						cb_66.setChecked(true);
					}
				}

				if (!TextUtils.isEmpty(diseasePersonal.other_surgeryL)) {

					if ("1".equals(diseasePersonal.other_surgeryL)) {
						cb_77.setChecked(true);
					}
				}

				if (!TextUtils.isEmpty(diseasePersonal.other_surgeryR)) {

					if ("1".equals(diseasePersonal.other_surgeryR)) {
						cb_88.setChecked(true);
					}
				}
				
				// The family-history answer goes to the third section's header box, whose own
				// listener does nothing, so that section stays collapsed.
				if (!TextUtils.isEmpty(diseasePersonal.glaucoma)) {

					if ("1".equals(diseasePersonal.glaucoma)) {
						cb_three.setChecked(true);
					}
				}

			}

		}
	}
}
