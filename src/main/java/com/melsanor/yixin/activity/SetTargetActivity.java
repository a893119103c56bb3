/*
 * Lets the user pick a low and a high blood-glucose target on a wheel picker and posts the pair to
 * the server. onCreate runs initView first, which finds the views and fills the two value texts
 * from intent extras, then initData, which wires the title buttons, sizes, click listeners and
 * uid. Tapping a value row opens the shared wheel panel with one wheel shown, and wheelViewFlag
 * records which text the confirm button writes back to. Save reads the two texts, not the wheels,
 * and only posts when low is below high; a successful post closes the screen.
 */
package com.melsanor.yixin.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;

import kankan.wheel.widget.FloatNumericWheelAdapter;
import kankan.wheel.widget.WheelView2;

import org.json.JSONException;
import org.json.JSONObject;

public class SetTargetActivity extends SwipeBackActivity implements
		View.OnClickListener {

	private TitleView mTitle;
	float low;
	float high;
	private LinearLayout text_right1;
	private LinearLayout text_right2;
	private Button btn_backtarget;
	private TextView zuidi_text, zuigao_text;
	private WheelView2 wheelView1, wheelView2;
	private Button save_btn;
	int uid;
	/**
	 * Set to 2 when the low row opens wheelView1 and to 1 when the high row opens wheelView2;
	 * while it is still 0, confirm writes nothing and only hides the panel.
	 */
	int wheelViewFlag;
	int currentItem;
	String text_xuetang = "6.0";
	private Button jalvador_address_Button_leftBar;
	private Button jalvador_address_Button_rightBar;
	private LinearLayout layoutWheelView;
	
	int mW;
	int mH;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.targetset_content);
		XXApp.getInstance().addActivity(this);
		initView();
		initData();
	}

	private void initData() {
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				KeyboardUtil.hideSoftInput(SetTargetActivity.this);
				SetTargetActivity.super.onBackPressed();
			}
		});

		save_btn.getLayoutParams();
		
		// The right-button height is chosen only for exact widths 720, 480 and 540 or for widths
		// above 800; any other width, such as exactly 800 or 600, leaves mH and mW at 0 when
		// passed to setRightButtonBg.
		if (T.getDeviceWidth(mActivity) == 720) {
			mH = 70;
			mW = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else if (T.getDeviceWidth(mActivity) == 480) {
			mH = 50;
			mW = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else if (T.getDeviceWidth(mActivity) == 540) {
			mH = 50;
			mW = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else if (T.getDeviceWidth(mActivity) > 800) {
			mH = 100;
			mW = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		mTitle.setRightButtonBg(this,0, mH, mW);


		mTitle.setRightButton("保存", new TitleView.OnRightButtonClickListener() {

			@Override
			public void onClick(View button) {
				JSONObject jsonObject = new JSONObject();
				try {
					// The values come from the displayed texts, so whatever the wheels or intent
					// extras last put there is what gets sent; a NumberFormatException from
					// non-numeric text is not caught by the JSONException handler below.
					float di = Float.parseFloat((String) zuidi_text.getText());
					float gao = Float.parseFloat((String) zuigao_text.getText());
					jsonObject.put("low_value", di);
					jsonObject.put("high_value", gao);
					Log.i("----------------", jsonObject+"111");
					// Equal values are rejected as well, so 6.0 and 6.0 shows the warning toast
					// and posts nothing.
					if (di < gao) {
						// The progress dialog opened here is dismissed in both the success and
						// failure callbacks.
						BaseActivity.showDialog2(SetTargetActivity.this, "正在上传...");
						NetUtil.post(SetTargetActivity.this, "https://api.sugar.example:8293/api/bg/rangevalue/"
								+ uid+"/", jsonObject,
								new RequestCallBack<String>() {

									@Override
									public void onSuccess(
											ResponseInfo<String> response) {
										BaseActivity.dissMissDialog2(SetTargetActivity.this);
										Toast.makeText(SetTargetActivity.this, "设定目标成功", Toast.LENGTH_SHORT).show();
										Util.print("LoginActivity--上传目标信息成功--"
												+ response.result);
										KeyboardUtil.hideSoftInput(SetTargetActivity.this);
										// Goes to the parent class's back handling to close the
										// screen once the upload succeeds; on failure the screen
										// stays open for another try.
										SetTargetActivity.super.onBackPressed();
									}

									@Override
									public void onFailure(HttpException error,
											String message) {
										BaseActivity.dissMissDialog2(SetTargetActivity.this);
										Toast.makeText(SetTargetActivity.this, "设定目标失败", Toast.LENGTH_SHORT).show();
										Util.print("LoginActivity--上传目标信息失败--"+message+"arg0--" +error.getExceptionCode());
									}

								});

					} else {
						Toast.makeText(SetTargetActivity.this, "最低值必须小于最高值！",
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// 滚轮的行高和字号按屏幕宽度设置
		if (T.getDeviceWidth(this) < 800) {
			// These are static fields, so the sizes apply to every WheelView2 and not only to the
			// two on this screen.
			WheelView2.ADDITIONAL_ITEM_HEIGHT = 50;
			WheelView2.TEXT_SIZE = 25;
		} else {
			WheelView2.ADDITIONAL_ITEM_HEIGHT = 95;
			WheelView2.TEXT_SIZE = 45;
		}

		// Falls back to 0 when no uid is stored; the value becomes part of the request path on
		// save.
		uid = PreferenceUtils.getPrefInt(this, "uid", 0);
		jalvador_address_Button_leftBar.setOnClickListener(this);
		jalvador_address_Button_rightBar.setOnClickListener(this);
		text_right1.setOnClickListener(this);
		text_right2.setOnClickListener(this);

		uid = PreferenceUtils.getPrefInt(this, "uid", 0);
	}

	private void initView() {
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("设置控糖目标");
		wheelView1 = (WheelView2) findViewById(R.id.zuiti_set);
		wheelView2 = (WheelView2) findViewById(R.id.zuigao_set);
		text_right1 = (LinearLayout) findViewById(R.id.right1);
		text_right2 = (LinearLayout) findViewById(R.id.right2);
		btn_backtarget = (Button) findViewById(R.id.data_back1);
		save_btn = mTitle.getRightButton();
		zuidi_text = (TextView) findViewById(R.id.targer_low);
		zuigao_text = (TextView) findViewById(R.id.target_high);
		layoutWheelView = (LinearLayout) findViewById(R.id.t_jalvador_addaddress_Layout_wheelView);
		jalvador_address_Button_leftBar = (Button) findViewById(R.id.jalvador_address_Button_leftBar);
		jalvador_address_Button_rightBar = (Button) findViewById(R.id.jalvador_address_Button_rightBar);
		
		wheelView1.setVisibleItems(3);
		wheelView2.setVisibleItems(3);
		
		
		// Both extras default to 0 when absent.
		low = getIntent().getFloatExtra("Low_value", 0);
		high = getIntent().getFloatExtra("High_value", 0);

		// The texts are replaced only when both extras are nonzero, so a single missing value
		// leaves both layout defaults in place.
		if (low != 0.0f && high != 0.0f) {
			zuidi_text.setText(low+"");
			zuigao_text.setText(high+"");
		}		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.jalvador_address_Button_leftBar:
			hideWheelView(layoutWheelView);
			break;
		case R.id.jalvador_address_Button_rightBar:
			// The confirm button copies the open wheel's current item text into the matching value
			// text, using the flag set when the row was tapped.
			if(wheelViewFlag==1){
				text_xuetang = wheelView2.getTextItem(wheelView2
						.getCurrentItem());
				zuigao_text.setText(text_xuetang);
			}
			if(wheelViewFlag==2){
				text_xuetang = wheelView1.getTextItem(wheelView1.getCurrentItem());
				zuidi_text.setText(text_xuetang);
			}			
			hideWheelView(layoutWheelView);
			break;

		case R.id.right1:
			// Each opening replaces the adapter and moves the wheel back to item 50, so an earlier
			// pick is not kept on the wheel itself, only in the text.
			wheelViewFlag = 2;
			wheelView1.setVisibility(View.VISIBLE);
			wheelView2.setVisibility(View.GONE);
			
			wheelView1.setLabel("mmol/L");
			wheelView1.setAdapter(new FloatNumericWheelAdapter(1, 400));
			wheelView1.setCyclic(true);
			wheelView1.setCurrentItem(50, false);
			
			showWheelView(layoutWheelView);
			break;
		case R.id.right2:
			Log.i("---------------", "11111111111");
			wheelViewFlag = 1;
			wheelView1.setVisibility(View.GONE);
			wheelView2.setVisibility(View.VISIBLE);
			
			wheelView2.setLabel("mmol/L");
			wheelView2.setAdapter(new FloatNumericWheelAdapter(1, 400));
			wheelView2.setCyclic(true);
			wheelView2.setCurrentItem(50, false);
			showWheelView(layoutWheelView);
			break;
		}
	}
	
	private void hideWheelView(View mView) {
		// The panel is hidden first and then given the slide-down animation; showWheelView mirrors
		// this with the slide-up one.
		mView.setVisibility(View.GONE);
		mView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.jalvador_wheelview_push_down));
	}

	private void showWheelView(View mView) {
		mView.setVisibility(View.VISIBLE);
		mView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.jalvador_wheelview_push_up));
	}
}
