/*
 * Lets a user write a new consultation topic (title, category, description and two check boxes),
 * save it through NquiryThemeDao, and open a chat screen for it. The category comes from a wheel
 * panel at the bottom. btn_cate fills the wheel with countries2 and slides the panel up, the right
 * bar button copies the chosen text onto btn_cate, and either bar button slides the panel down.
 * The confirm button runs isRight first. It then builds the topic from the form and stored
 * preferences, saves it, reads the newest topic back and passes that topic's id to ChatActivity.
 */
package com.melsanor.yixin.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.StringUtil;
import cn.jalvador.util.TimeUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.L;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.melsanor.yixin.db.NquiryThemeDao;
import com.melsanor.yixin.model.NquiryTheme;

import java.util.ArrayList;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.WheelView;

public class ReleaseTopicActivity extends SwipeBackActivity implements
		View.OnClickListener {
	private CheckBox ck_xuetang;
	/**
	 * Static reference to the current instance, set in onCreate; the DAO, toasts, preference reads
	 * and wheel animations use it as their Context.
	 */
	public static Activity mActivity;
	private CheckBox ck_bingli;
	private NquiryThemeDao nquiryThemeDao;
	private EditText et_title;
	private EditText et_description;
	private Button btn_quereng;
	private Button btn_cate;
	/**
	 * Category choices shown in the wheel; the picked string becomes btn_cate's text and is later
	 * saved as the topic's category.
	 */
	String[] countries2 = new String[] { "检查", "生活", "饮食", "用药", "运动", "其他" };
	private WheelView wheelView1;
	private Button jalvador_address_Button_leftBar, jalvador_address_Button_rightBar;
	private TitleView mTitle;
	private LinearLayout layoutWheelView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_topic);
		MobclickAgent.updateOnlineConfig(this);
		XXApp.getInstance().addActivity(this);
		// Must be set before the DAO on the lines below is built, since the DAO is handed
		// mActivity.
		mActivity = this;
		initViews();
		nquiryThemeDao = new NquiryThemeDao(mActivity);
	}

	private void initViews() {

		layoutWheelView = (LinearLayout) findViewById(R.id.jalvador_addaddress_Layout_wheelView);
		wheelView1 = (WheelView) findViewById(R.id.year);
		// Item spacing and text size for the category wheel, set before any adapter is attached in
		// onClick.
		wheelView1.ADDITIONAL_ITEM_HEIGHT = 95;
		wheelView1.TEXT_SIZE = 50;
		jalvador_address_Button_leftBar = (Button) findViewById(R.id.jalvador_address_Button_leftBar);
		jalvador_address_Button_rightBar = (Button) findViewById(R.id.jalvador_address_Button_rightBar);
		jalvador_address_Button_leftBar.setOnClickListener(this);
		jalvador_address_Button_rightBar.setOnClickListener(this);
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("发布主题");
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the soft keyboard first, then leaves through the superclass back handling.
				KeyboardUtil.hideSoftInput(ReleaseTopicActivity.this);
				ReleaseTopicActivity.super.onBackPressed();
			}
		});
		ck_xuetang = (CheckBox) findViewById(R.id.ck_xuetang);
		ck_bingli = (CheckBox) findViewById(R.id.ck_bingli);
		et_title = (EditText) findViewById(R.id.et_title);
		et_description = (EditText) findViewById(R.id.et_description);
		btn_quereng = (Button) findViewById(R.id.btn_quereng);
		btn_cate = (Button) findViewById(R.id.btn_cate);
		btn_quereng.setOnClickListener(this);
		btn_cate.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Cancel on the wheel panel: hides it and leaves btn_cate's text unchanged.
		case R.id.jalvador_address_Button_leftBar:
			hideWheelView();
			break;
		case R.id.jalvador_address_Button_rightBar:
			// Reads the text of the selected row (index 2 gives "饮食") and shows it on btn_cate,
			// where it is read again when the topic is saved.
			String costItem = wheelView1.getTextItem(wheelView1.getCurrentItem());
			btn_cate.setText(costItem);
			hideWheelView();
			break;
		case R.id.btn_cate:

			// The adapter is rebuilt from countries2 each time the picker opens; non-cyclic, so
			// scrolling stops at the first and last of the six entries.
			wheelView1.setCyclic(false);
			wheelView1.setLabel("");
			wheelView1.setAdapter(new ArrayWheelAdapter<String>(countries2));
			showWheelView();
			break;
		case R.id.btn_quereng:
			// When the title or description is blank, isRight has already shown a toast and
			// nothing is saved.
			if (!isRight()) {
				break;
			}
			// An int plus a String concatenates: a stored druid of 42 gives "42" followed by
			// YUMING, and a missing key gives the default 0, so "0" plus YUMING.
			String userJid = PreferenceUtils.getPrefInt(mActivity, "druid", 0)
					+ BaseActivity.YUMING;
			String userName = PreferenceUtils.getPrefString(mActivity, "dname", "");
			String me = PreferenceUtils.getPrefString(mActivity, "name", "");
			String myhead = PreferenceUtils.getPrefString(mActivity, "head", "");
			System.out.println("userJid--" + userJid + "--userName--" + userName);
			// Timestamp for the topic: TimeUtil.getDate() turned into a string and passed through
			// getDateConvert with mode 3.
			String test = TimeUtil.getDateConvert(TimeUtil.getDate() + "", 3);
			int userId = PreferenceUtils.getPrefInt(ReleaseTopicActivity.this, "uid", 0);
			System.out.println(XXApp.getInstance().getJid());
			// The sender id is built like userJid but from the "uid" preference; that same value
			// is the key used below to look the topic back up.
			NquiryTheme nquiryTheme = new NquiryTheme(et_title.getText().toString(),
					btn_cate.getText().toString(), et_description.getText().toString(),
					ck_xuetang.isChecked(), ck_bingli.isChecked(),
					userId + BaseActivity.YUMING, test, me, myhead, userJid);
			System.out.println("hjkjyyyyyyyyyyyyyyy---------" + nquiryTheme.getJid());
			nquiryThemeDao.save(nquiryTheme);
			// Reads back the newest topics for this sender. Element 0 is taken as the saved topic
			// to get its database id, so an empty result throws IndexOutOfBoundsException at the
			// next line.
			ArrayList<NquiryTheme> list = nquiryThemeDao.findLast(userId
					+ BaseActivity.YUMING);
			L.i("病人版本--", list.get(0).getJid() + "tojid--" + list.get(0).getToJid());
			System.out.println("我就看看---" + list.get(0).getJid() + "tojid--"
					+ list.get(0).getToJid());
			T.show(mActivity, list.get(0).getJid(), 1000);
			int themId = list.get(0).getId();
			// Stores the saved topic on the application object before opening the chat with the
			// druid-based jid, the dname preference, flag 1 and the topic id.
			XXApp.getInstance().setNquiryTheme(list.get(0));
			startChatActivityFD(userJid, userName, 1, themId);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Sets the panel GONE and attaches the push-down animation so it slides out; showWheelView
	 * mirrors this with VISIBLE and push-up.
	 */
	private void hideWheelView() {

		layoutWheelView.setVisibility(View.GONE);
		layoutWheelView.setAnimation(AnimationUtils.loadAnimation(mActivity,
				R.anim.jalvador_wheelview_push_down));
	}

	private void showWheelView() {
		layoutWheelView.setVisibility(View.VISIBLE);
		layoutWheelView.setAnimation(AnimationUtils.loadAnimation(mActivity,
				R.anim.jalvador_wheelview_push_up));
	}

	/**
	 * Checks the title, then the description. The first blank one gets its own toast and false is
	 * returned, so the result is true only when both have non-blank text.
	 */
	public boolean isRight() {
		boolean isRight = false;
		if (StringUtil.isBlank(et_title.getText().toString())) {
			Util.sendToast(mActivity, "主题不能为空！");
		} else if (StringUtil.isBlank(et_description.getText().toString())) {
			Util.sendToast(mActivity, "主题描述不能为空！");
		} else {
			isRight = true;
		}
		return isRight;
	}

	// 按照用户名跳转到聊天界面
	private void startChatActivityFD(String userJid, String userName,
			int flag, int themeId) {
		// The jid goes in as the Intent data Uri; the user name, flag and theme id go in as extras
		// for ChatActivity to read.
		Intent chatIntent = new Intent(mActivity, ChatActivity.class);
		Uri userNameUri = Uri.parse(userJid);

		System.out.println("myfruser--NameUri--" + userNameUri);
		chatIntent.setData(userNameUri);
		chatIntent.putExtra(ChatActivity.INTENT_EXTRA_USERNAME, userName);
		chatIntent.putExtra("flag", flag);
		chatIntent.putExtra("themeId", themeId);
		startActivity(chatIntent);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Page and session tracking happen only when isFlag is true; onPause ends them under the
		// same condition, so each start has a matching end.
		if (isFlag) {
			MobclickAgent.onPageStart(getClass().getName()); // 统计页面
			MobclickAgent.onResume(this); // 统计时长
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
