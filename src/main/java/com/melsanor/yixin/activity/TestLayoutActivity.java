/*
 * Builds a form of three collapsible sections. The first two open and close with their header
 * checkbox, while any change to the third header box opens TestLayout2Activity. Each of the first
 * two sections has eight option checkboxes with integer tags, 1 to 8 in the first and 11 to 88 in
 * the second. All sixteen share one listener that shows the changed box's tag as a short toast.
 * onCreate sets the layout, registers with XXApp, then runs initViews, initEvents and initData,
 * and get2 and send2 share one NetUtil callback.
 */
package com.melsanor.yixin.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.brivolia.tampletfragment.view.TitleView.OnLeftButtonClickListener;
import com.brivolia.tampletfragment.view.TitleView.OnRightButtonClickListener;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.NetUtil;
import com.selrelio.util.T;

import me.maxwin.view.ExpandableLayout;

import org.json.JSONObject;

public class TestLayoutActivity extends SwipeBackActivity implements
		OnLeftButtonClickListener, OnRightButtonClickListener, OnClickListener {

	/* --------------------------- view ----------------------------- */
	private View mView;
	private TitleView mTitle;
	/**
	 * Assigned in initViews and used as the context for toasts, dialogs and requests, so it is
	 * null until onCreate has run initViews.
	 */
	public Activity mActivity;

	private CheckBox cb_one, cb_two, cb_three;
	/**
	 * cb_1 to cb_8 come from the first section and cb_11 to cb_88 from the second, though both
	 * sets are found by the same ids cb_1 to cb_8.
	 */
	private CheckBox  cb_1, cb_2, cb_3, cb_4, cb_5, cb_6, cb_7, cb_8,cb_11, cb_22, cb_33, cb_44, cb_55, cb_66, cb_77, cb_88;

	/**
	 * The three sections; their children reuse ids, so each child lookup starts from one of these
	 * views.
	 */
	private ExpandableLayout first, send, thrid;

	/**
	 * tv_11 to tv_44 label the first four options of the second section.
	 */
	private TextView tv_1, tv_2, tv_3, tv_4,tv_11,tv_22,tv_33,tv_44;

	private ImageView iv_1, iv_2, iv_3;
	private TextView title_1, title_2, title_3, subtitle_1, subtitle_2,
			subtitle_3;
	/* --------------------------- network ----------------------------- */
	RequestCallBack requestCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
			// Both outcomes dismiss the dialog tied to mActivity before logging, so it closes
			// whichever way the request ends.
			BaseActivity.dissMissDialog2(mActivity);
			Util.print("测试接口--get返回结果----------onFailure------------------"
					+ msg);

		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			BaseActivity.dissMissDialog2(mActivity);
			Util.print("测试接口--get返回结果----------------------------"
					+ responseInfo.result);
		}

	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews expects this layout to hold title, first, send and thrid, so it must be set
		// before initViews.
		this.setContentView(R.layout.fragment_eye_disease_situation);
		XXApp.getInstance().addActivity(this);

		initViews();

		initEvents();

		initData();

		service();

	}

	private void initEvents() {

		mTitle.setLeftButton("", this);

	}

	private void initData() {

		mTitle.setTitle("测试几面");
	}

	private void initViews() {
		mActivity = this;

		mTitle = (TitleView) findViewById(R.id.title);
		first = (ExpandableLayout) findViewById(R.id.first);
		send = (ExpandableLayout) findViewById(R.id.send);
		thrid = (ExpandableLayout) findViewById(R.id.thrid);

		// ck_one appears in every section, so each lookup starts from its own section to get three
		// distinct checkboxes instead of the first match three times.
		cb_one = (CheckBox) first.findViewById(R.id.ck_one);
		cb_two = (CheckBox) send.findViewById(R.id.ck_one);
		cb_three = (CheckBox) thrid.findViewById(R.id.ck_one);

		cb_1 = (CheckBox) first.findViewById(R.id.cb_1);
		cb_2 = (CheckBox) first.findViewById(R.id.cb_2);
		cb_3 = (CheckBox) first.findViewById(R.id.cb_3);
		cb_4 = (CheckBox) first.findViewById(R.id.cb_4);
		cb_5 = (CheckBox) first.findViewById(R.id.cb_5);
		cb_6 = (CheckBox) first.findViewById(R.id.cb_6);
		cb_7 = (CheckBox) first.findViewById(R.id.cb_7);
		cb_8 = (CheckBox) first.findViewById(R.id.cb_8);
		// The second section reuses the cb_1 to cb_8 ids, so these lookups start from send to
		// reach its own boxes rather than the first section's.
		cb_11 = (CheckBox) send.findViewById(R.id.cb_1);
		cb_22 = (CheckBox) send.findViewById(R.id.cb_2);
		cb_33 = (CheckBox) send.findViewById(R.id.cb_3);
		cb_44 = (CheckBox) send.findViewById(R.id.cb_4);
		cb_55 = (CheckBox) send.findViewById(R.id.cb_5);
		cb_66 = (CheckBox) send.findViewById(R.id.cb_6);
		cb_77 = (CheckBox) send.findViewById(R.id.cb_7);
		cb_88 = (CheckBox) send.findViewById(R.id.cb_8);

		// Tags are how checkedChangeListener tells the boxes apart. The second section writes the
		// first section's number twice (1 becomes 11, 8 becomes 88), so the two sets never share a
		// value.
		cb_1.setTag(1);
		cb_2.setTag(2);
		cb_3.setTag(3);
		cb_4.setTag(4);
		cb_5.setTag(5);
		cb_6.setTag(6);
		cb_7.setTag(7);
		cb_8.setTag(8);
		cb_11.setTag(11);
		cb_22.setTag(22);
		cb_33.setTag(33);
		cb_44.setTag(44);
		cb_55.setTag(55);
		cb_66.setTag(66);
		cb_77.setTag(77);
		cb_88.setTag(88);

		// One listener serves all sixteen boxes and reads only the tag, so each box is tagged
		// above before its listener is attached; an untagged box would make the unboxing cast
		// throw.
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

		// Looked up from send, so these relabel the second section's options only.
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
		// Only the second section gets a new icon, and only the second and third headers get new
		// text; the first keeps what the layout defines.
		iv_2.setImageResource(R.drawable.info_operation);
		title_2.setText("眼病手术史");
		subtitle_2.setText("(是否做过眼部手术)");
		title_3.setText("青光眼家族史");
		subtitle_3.setText("(直系亲属中,有无青光眼患者)");
		

		// Checking expands the first section and unchecking collapses it, so the box's state
		// decides its visibility on every change.
		cb_one.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					first.show();
				}else{
					first.hide();
				}

			}
		});
		
		cb_two.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					send.show();
				}else{
					send.hide();
				}

			}
		});
		
		// Unlike the other two, this box does not expand its section. Every change, check or
		// uncheck, starts a new TestLayout2Activity, since the new state is not read.
		cb_three.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				Intent i= new Intent(TestLayoutActivity.this, TestLayout2Activity.class);
				startActivity(i);

			}
		});
	}
	
	private OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// isChecked is not read, so the toast appears on both check and uncheck. For example,
			// ticking the third box of the second section gives tag 33 and the toast 33. Any tag
			// not listed does nothing.
			int tag = (Integer) buttonView.getTag();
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

	private void service() {

	}

	@SuppressLint("InlinedApi")
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.left_btn:
			KeyboardUtil.hideSoftInput(this);
			// The soft keyboard is hidden first, then the superclass back handling runs the normal
			// back navigation.
			super.onBackPressed();
			break;

		default:
			break;
		}

	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	public void get2(String url) {
		// Issues a GET through NetUtil with the shared callback; mActivity must be set, so call
		// this only after onCreate.
		NetUtil.get2(mActivity, url, requestCallBack);
	}

	public void send2(String url, JSONObject jsonObject) {
		// Posts the JSON body; the reply goes to the same requestCallBack as get2 and is logged
		// under the same prefix.
		NetUtil.post(mActivity, url,jsonObject, requestCallBack);

	}
}
