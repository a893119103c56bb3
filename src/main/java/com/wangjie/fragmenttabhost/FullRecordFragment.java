/*
 * Loads one user's record from the server into a column of text views and lets the user edit each
 * row, either in an inline wheel picker or in a separate multi-select screen, posting every change
 * back. Loading runs through send(url), whose callback fills the fields and text views and stops
 * the swipe-refresh spinner; onRefresh repeats it. A row click configures the shared wheels and
 * stores the mode in wheelViewFlag. The confirm button then reads the wheels according to that
 * flag, builds a JSON object with uid plus the changed key, and sends it with NetUtil.send. The
 * two list rows open DataChoiceActivity instead, and onActivityResult joins the returned items
 * with ';' and sends them the same way, while the static mActivity is shared with the static
 * handler that toasts on message codes 1 and 2.
 */
package com.wangjie.fragmenttabhost;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvador.util.TimeUtil;

import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.melsanor.yixin.activity.BaseActivity;
import com.melsanor.yixin.activity.BaseFragment;
import com.melsanor.yixin.activity.DataChoiceActivity;
import com.melsanor.yixin.model.result.UserTangniaobingResult;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.NumericWheelAdapter;
import kankan.wheel.widget.WheelView;

import org.json.JSONException;
import org.json.JSONObject;

public class FullRecordFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Clickable rows; their view ids are the cases that onClick switches on.
	 */
	RelativeLayout rl2, rl3, rl4, rl5, rl6, rl7, rl8, rl9, rl10;

	/**
	 * Holder of the three wheels, shown and hidden with a slide animation; every wheel-based edit
	 * reuses these same three WheelViews and only reconfigures adapters, labels and visibility.
	 */
	private LinearLayout layoutWheelView;
	private WheelView wheelView1, wheelView2, wheelView3;
	private Button jalvador_address_Button_leftBar, jalvador_address_Button_rightBar;
	String[] countries = { "USA", "Canada", "Ukraine", "France" };
	String[] countries2 = { "美国", "加拿大", "荷兰", "法国", "葡萄牙", "匈牙利", "缅甸", "马来西亚", "新加坡", "俄罗斯" };

	/**
	 * Options handed to the picker screen for the rl10 row; the picker returns the chosen items as
	 * plain strings, which are stored and sent joined by ';', not as indices.
	 */
	String[] bingfazheng_arr = { "无", "视网膜病变", "双下肢动脉病变", "脂肪肝", "胆石症", "胆囊炎", "高尿酸血症", "糖尿病足", "周围血管病变", "甲状腺",
			"酮症酸中毒", "尿酮", "肾病", "神经病变", "皮肤病变", "冠心病", "高血压", "脑血管病变", "肥胖", "颈动脉" };

	/**
	 * Order matters: the wheel index is sent as dmtype, and send() maps codes 0 to 3 back to these
	 * same strings, so reordering this array breaks the round trip.
	 */
	String[] leixing_arr = { "一型", "二型", "妊娠", "其他" };
	/**
	 * Index 0 or 1 is sent as controlmode and decoded in send() in this same order.
	 */
	String[] kongzhifangshi_arr = { "药物", "饮食" };
	/**
	 * Index 0 or 1 is sent as illstyle and decoded in send() in this same order.
	 */
	String[] qibingfangshi_arr = { "急性", "慢性" };
	/**
	 * Options handed to the picker screen for the rl9 row.
	 */
	String[] jiazhushi_arr = { "无", "糖尿病", "冠心病", "高血压", "高血脂", "脑血管" };

	private TextView tv_bmi, tv_xueya, tv_xuehong, tv_bingfazheng, tv_leixing, tv_quezhengtime, tv_kongzhifangshi, tv_qibingfangshi, tv_jiazhushi;
	private Button  btn_add_jiazushi;

	/**
	 * Last value shown for each numeric field; send() overwrites them from the server and the
	 * confirm branch overwrites them from the wheels.
	 */
	double double_bmi;
	int shousuoya, shuzhangya, tanghuaxuehong;
	String text1, text_h, text_w, text2, text_bingfazheng, text_tangniaobingtype, text3, text_quezhengtime, text_kongzhifangshi, text_qibingfangshi, text_jiazhushi;
	/**
	 * wheelViewFlag records which row opened the wheels (1 bmi, 2 sbp/dbp, 3 ghb, 5 dmtype, 6
	 * diagdate, 7 controlmode, 8 illstyle); the confirm button reads it to pick which wheels to
	 * read and which key to send, and it stays set after the panel closes.
	 */
	int index_tangniaobingtype, index_kongzhifangshi, index_qibingfangshi, wheelViewFlag;
	UserTangniaobingResult userTangniaobingResult;

	/**
	 * Static so the static handler can reach the current activity; it is shared by all instances
	 * and cleared in onDestroy.
	 */
	static private FragmentActivity mActivity;
	private View mParent;
	private Button btn_add;
	/**
	 * Full selection state returned by the picker under alllist, passed back on the next launch of
	 * the picker.
	 */
	ArrayList<HashMap<String, String>> dataListB;
	ArrayList<HashMap<String, String>> dataListJ;
	int uid;
	/** 并发症 String */
	StringBuffer bingfazheng2;
	/** 家族史String */
	StringBuffer jiazhushi;
	/**
	 * Scratch buffer reused by onActivityResult to join the returned items; it is emptied at the
	 * start of each result.
	 */
	StringBuilder sb;

	/**
	 * Found in the activity's layout rather than the fragment view; both callbacks in send() stop
	 * its spinner.
	 */
	SwipeRefreshLayout mSwipeLayout;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		System.out.println("FullRecordFragment____onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("FullRecordFragment____onCreate");
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		System.out.println("FullRecordFragment____onCreateView");
		return inflater.inflate(R.layout.fregment_fullrecord, container, false);
	}

	/**
	 * Order matters here: mActivity and mParent must be set before initView looks up views, and
	 * initView must run before send, because the send callbacks touch mSwipeLayout and the text
	 * views. uid falls back to 0 when no preference is stored.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		System.out.println("FullRecordFragment____onActivityCreated");
		mActivity = getActivity();
		mParent = getView();
		initView();
		bingfazheng2 = new StringBuffer();
		jiazhushi = new StringBuffer();

		dataListB = new ArrayList<HashMap<String, String>>();
		dataListJ = new ArrayList<HashMap<String, String>>();
		sb = new StringBuilder();
		uid = PreferenceUtils.getPrefInt(mActivity, "uid", 0);
		send("https://api.health-records.example:8293/api/userdm/" + uid + "/");
	}

	@Override
	public void onStart() {
		super.onStart();
		System.out.println("FullRecordFragment____onStart");
	}

	/**
	 * Each time the fragment becomes visible it logs a page visit named br_da_zhuye through the
	 * inherited two-argument send; uid is read from preferences again here rather than taken from
	 * the field.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && getUserVisibleHint()) {
			JSONObject jsonData = new JSONObject();
			try {
				jsonData.put("page", "br_da_zhuye");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int uid = PreferenceUtils.getPrefInt(getActivity(), "uid", 0);
			send("https://api.health-records.example:8293/api/visitpage/" + uid + "/", jsonData);

		}
	}

	/**
	 * Analytics page tracking runs only when the inherited isFlag is true; onPause ends the page
	 * under the same activity class name, so the two calls must use the same key.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (isFlag) {
			MobclickAgent.onEvent(getActivity(), "wanzhengxinxi"); // 数据分析
			MobclickAgent.onPageStart(getActivity().getClass().getName());

		}

	}

	@Override
	public void onPause() {
		super.onPause();
		if (isFlag) {
			MobclickAgent.onPageEnd(getActivity().getClass().getName());

		}
	}

	@Override
	public void onStop() {
		super.onStop();
		System.out.println("FullRecordFragment____onStop");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		System.out.println("FullRecordFragment____onDestroyView");
	}

	/**
	 * The shared static activity is cleared only if it still equals this fragment's activity, so
	 * an instance attached to a different activity keeps its reference.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("FullRecordFragment____onDestroy");
		if (mActivity == getActivity()) {
			mActivity = null;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		System.out.println("FullRecordFragment____onDetach");

	}

	/**
	 * Dispatches on the clicked view id. Wheel rows set wheelViewFlag and configure the wheels,
	 * the left bar button only hides them, the right bar button commits according to the flag, and
	 * rl9/rl10 open the picker screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl2:
			wheelViewFlag = 1;

			wheelView2.setVisibility(View.VISIBLE);
			wheelView3.setVisibility(View.GONE);

			wheelView1.setLabel("体重kg");
			wheelView2.setLabel("身高cm");
			wheelView1.setAdapter(new NumericWheelAdapter(30, 200));
			wheelView1.setCyclic(true);
			wheelView2.setAdapter(new NumericWheelAdapter(100, 250));
			wheelView2.setCyclic(true);
			// Starting positions are indices counted from each adapter's minimum, not values:
			// index 50 on the 30 to 200 wheel and index 70 on the 100 to 250 wheel.
			wheelView1.setCurrentItem(50, false);
			wheelView2.setCurrentItem(70, false);
			showWheelView();
			break;
		case R.id.rl3:
			// The first wheel holds sbp (70 to 300) and the second holds dbp (40 to 180); the
			// confirm branch reads them in that order.
			wheelViewFlag = 2;

			wheelView2.setVisibility(View.VISIBLE);
			wheelView3.setVisibility(View.GONE);

			wheelView1.setLabel("高压mmHg");
			wheelView2.setLabel("低压mmHg");
			wheelView1.setAdapter(new NumericWheelAdapter(70, 300));
			wheelView1.setCyclic(true);
			wheelView2.setAdapter(new NumericWheelAdapter(40, 180));
			wheelView2.setCyclic(true);
			wheelView1.setCurrentItem(50, false);
			wheelView2.setCurrentItem(50, false);
			showWheelView();
			break;
		case R.id.rl4:
			// Single wheel from 0 to 100 for ghb; the other two wheels are hidden.
			wheelViewFlag = 3;

			wheelView1.setVisibility(View.VISIBLE);
			wheelView2.setVisibility(View.GONE);
			wheelView3.setVisibility(View.GONE);
			wheelView1.setLabel("%    ");
			wheelView1.setAdapter(new NumericWheelAdapter(0, 100));
			wheelView1.setCyclic(true);
			wheelView1.setCurrentItem(50, false);
			showWheelView();
			break;
		
		case R.id.rl5:
			// Non-cyclic so the four options don't wrap; the selected index itself becomes the
			// dmtype code on confirm.
			wheelViewFlag = 5;
			wheelView1.setCyclic(false);

			wheelView2.setVisibility(View.GONE);
			wheelView3.setVisibility(View.GONE);
			wheelView1.setLabel("");
			wheelView1.setCurrentItem(3, true);
			wheelView1.setVisibleItems(3);
			wheelView1.setAdapter(new ArrayWheelAdapter<String>(leixing_arr));
			showWheelView();
			break;
		case R.id.rl6:
			// Cached layouts of all three wheels are invalidated before their adapters are swapped
			// for the date setup.
			wheelView1.invalidateLayouts();
			wheelView2.invalidateLayouts();
			wheelView3.invalidateLayouts();

			wheelViewFlag = 6;

			wheelView2.setVisibility(View.VISIBLE);
			wheelView3.setVisibility(View.VISIBLE);

			// The year wheel spans 1940 to the current year from TimeUtil; index 35 starts at 1975
			// when items count up from 1940.
			int thisYear = Integer.valueOf(TimeUtil.getDateTimeForYear3());
			wheelView1.setAdapter(new NumericWheelAdapter(1940, thisYear));
			wheelView1.setLabel("年");
			wheelView1.setCurrentItem(35, true);
			wheelView1.setCyclic(true);
			// "%02d" pads month and day to two digits, so the confirmed date reads like
			// 1975-03-07.
			wheelView2.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
			wheelView2.setLabel("月");
			wheelView2.setCyclic(true);
			wheelView3.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
			wheelView3.setLabel("日");
			wheelView3.setCyclic(true);// 可循环滚动
			showWheelView();
			break;
		case R.id.rl7:
			// Single non-cyclic wheel over kongzhifangshi_arr starting at index 0; the index is
			// the controlmode code.
			wheelViewFlag = 7;

			wheelView1.setCyclic(false);

			wheelView2.setVisibility(View.GONE);
			wheelView3.setVisibility(View.GONE);
			wheelView1.setLabel("");
			wheelView1.setVisibleItems(3);
			wheelView1.setAdapter(new ArrayWheelAdapter<String>(kongzhifangshi_arr));
			wheelView1.setCurrentItem(0, false);
			showWheelView();
			break;
		case R.id.jalvador_address_Button_leftBar:
			hideWheelView();
			break;
		// Builds one update object holding uid plus only the key for the current flag, and a
		// separate jsonData naming the page for the visit log. Flags 4, 6, 8 and 9 put no page
		// into it, so their visit log is sent with an empty object.
		case R.id.jalvador_address_Button_rightBar:
			JSONObject jsonObjectAll = new JSONObject();
			uid = PreferenceUtils.getPrefInt(mActivity, "uid", 0);
			try {
				jsonObjectAll.put("uid", uid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Read for every flag; only flag 6 uses it, and it reads it again itself.
			text1 = wheelView1.getTextItem(wheelView1.getCurrentItem());
			JSONObject jsonData = new JSONObject();

			if (wheelViewFlag == 1) {
				try {
					jsonData.put("page", "br_da_bmi");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				text_w = wheelView1.getTextItem(wheelView1.getCurrentItem());
				text_h = wheelView2.getTextItem(wheelView2.getCurrentItem());

				// Weight is an int and height is converted from cm to m, so the division is done
				// in double: 70 kg at 175 cm gives 70 / 3.0625 = 22.857.
				int w = Integer.valueOf(text_w);
				double h1 = Double.valueOf(text_h) / 100;
				double_bmi = w / (h1 * h1);

				// Rounded to two decimals (22.857 becomes 22.86), and that value is both displayed
				// and sent as bmi.
				double_bmi = get2Double(double_bmi);
				tv_bmi.setText(double_bmi + "kg/m2");
				try {
					jsonObjectAll.put("bmi", double_bmi);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (wheelViewFlag == 2) {
				try {
					jsonData.put("page", "br_da_xueya");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Wheel text is parsed with Integer.valueOf, which works because these wheels show
				// plain numbers without their labels.
				shousuoya = Integer.valueOf(wheelView1.getTextItem(wheelView1.getCurrentItem()));
				shuzhangya = Integer.valueOf(wheelView2.getTextItem(wheelView2.getCurrentItem()));
				tv_xueya.setText(shousuoya + "/" + shuzhangya + "mmHg");
				try {
					jsonObjectAll.put("dbp", shuzhangya);
					jsonObjectAll.put("sbp", shousuoya);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (wheelViewFlag == 3) {
				try {
					jsonData.put("page", "br_da_tanghuaxuehongdanbai");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				tanghuaxuehong = Integer.valueOf(wheelView1.getTextItem(wheelView1.getCurrentItem()));
				tv_xuehong.setText(tanghuaxuehong + "%");
				try {
					jsonObjectAll.put("ghb", tanghuaxuehong);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Appends the picked item to bingfazhengList and rebuilds bingfazheng2 from the whole
			// list, joined by ';' with no trailing separator, so [a, b] becomes "a;b";
			// setLength(0) first keeps the old text from being repeated.
			if (wheelViewFlag == 4) {
				
				text_bingfazheng = wheelView1.getTextItem(wheelView1.getCurrentItem());
				System.out.println("bingfazhengList1---"+bingfazhengList);
				bingfazhengList.add(text_bingfazheng);		
				
				bingfazheng2.setLength(0);
				System.out.println("并发症1---"+bingfazheng2);
				for (int i = 0; i < bingfazhengList.size(); i++) {
					bingfazheng2.append(bingfazhengList.get(i));
					if (i!=bingfazhengList.size()-1) {
						bingfazheng2.append(";");
					}
				}
				System.out.println("并发症2---"+bingfazheng2);
				tv_bingfazheng.setText(bingfazheng2);
				try {
					jsonObjectAll.put("syndrome", bingfazheng2.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			if (wheelViewFlag == 5) {
				try {
					jsonData.put("page", "br_da_tangniaobingleixing");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The index, not the text, is what gets sent; the text is used only for display.
				text_tangniaobingtype = wheelView1.getTextItem(wheelView1.getCurrentItem());
				index_tangniaobingtype = wheelView1.getCurrentItem();

				tv_leixing.setText(text_tangniaobingtype);
				try {
					jsonObjectAll.put("dmtype", index_tangniaobingtype);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (wheelViewFlag == 6) {
				text1 = wheelView1.getTextItem(wheelView1.getCurrentItem());
				text2 = wheelView2.getTextItem(wheelView2.getCurrentItem());
				text3 = wheelView3.getTextItem(wheelView3.getCurrentItem());
				tv_quezhengtime.setText(text1 + "-" + text2 + "-" + text3);
				try {
					jsonObjectAll.put("diagdate", text1 + "-" + text2 + "-" + text3);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			if (wheelViewFlag == 7) {
				try {
					jsonData.put("page", "br_da_kongzhifangshi");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				text_kongzhifangshi = wheelView1.getTextItem(wheelView1.getCurrentItem());
				index_kongzhifangshi = wheelView1.getCurrentItem();
				tv_kongzhifangshi.setText(text_kongzhifangshi);
				try {
					jsonObjectAll.put("controlmode", index_kongzhifangshi);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			if (wheelViewFlag == 8) {

				text_qibingfangshi = wheelView1.getTextItem(wheelView1.getCurrentItem());
				index_qibingfangshi = wheelView1.getCurrentItem();

				tv_qibingfangshi.setText(text_qibingfangshi);
				try {
					jsonObjectAll.put("illstyle", index_qibingfangshi);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			// Same append-and-rejoin scheme as flag 4, applied to jiazhushiList and sent as
			// familyhistory.
			if (wheelViewFlag == 9) {
				text_jiazhushi = wheelView1.getTextItem(wheelView1.getCurrentItem());
				jiazhushiList.add(text_jiazhushi);		
				
				jiazhushi.setLength(0);
				for (int i = 0; i < jiazhushiList.size(); i++) {
					jiazhushi.append(jiazhushiList.get(i));
					if (i!=jiazhushiList.size()-1) {
						jiazhushi.append(";");
					}
				}
				tv_jiazhushi.setText(jiazhushi);
				try {
					jsonObjectAll.put("familyhistory", jiazhushi.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// The panel closes before anything is sent, whether or not the network is up.
			hideWheelView();
			
			// Without a connection the update is dropped and only a toast is shown; the visit log
			// on the next line is sent either way.
			if (NetUtil.isNetworkConnected(mActivity)) {
				NetUtil.send(mActivity, "https://api.health-records.example:8293/api/userdm/" + uid + "/", jsonObjectAll, "FullRecordFragment");
			} else {
				T.show(mActivity, "网络连接有问题!", 1000);
			}
			send("https://api.health-records.example:8293/api/visitpage/" + uid + "/", jsonData);

			break;
		// Opens the picker from the host activity with request code 0, passing the options, the
		// previous state and flag 1; onActivityResult reads a flag from the result extras to route
		// the answer.
		case R.id.rl10:
			Intent intent4B = new Intent(mActivity, DataChoiceActivity.class);
			intent4B.putExtra("bingfazheng_arr", bingfazheng_arr);
			intent4B.putExtra("dataListB", dataListB);
			intent4B.putExtra("flag", 1);
			intent4B.putExtra("title", "并发症");
			mActivity.startActivityForResult(intent4B, 0);
			
			
			break;
		// Single non-cyclic wheel over qibingfangshi_arr; the index is the illstyle code.
		case R.id.rl8:
			wheelView1.invalidateLayouts();
			wheelView2.invalidateLayouts();
			wheelView3.invalidateLayouts();

			wheelViewFlag = 8;

			wheelView1.setCyclic(false);

			wheelView2.setVisibility(View.GONE);
			wheelView3.setVisibility(View.GONE);
			wheelView1.setLabel("");
			wheelView1.setVisibleItems(3);
			wheelView1.setAdapter(new ArrayWheelAdapter<String>(qibingfangshi_arr));
			wheelView1.setCurrentItem(0, false);
			showWheelView();
			break;
		// Same as rl10 but with the jiazhushi_arr options, dataListJ and flag 2.
		case R.id.rl9:

			Intent intent = new Intent(mActivity, DataChoiceActivity.class);
			intent.putExtra("jiazhushi_arr", jiazhushi_arr);
			intent.putExtra("title", "家族史");
			intent.putExtra("dataListJ", dataListJ);
			intent.putExtra("flag", 2);

			mActivity.startActivityForResult(intent, 0);

			break;

		}
	}

	/**
	 * Visibility is set before the animation is attached; showWheelView follows the same order
	 * with the push-up animation.
	 */
	private void hideWheelView() {
		layoutWheelView.setVisibility(View.GONE);
		layoutWheelView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.jalvador_wheelview_push_down));
	}

	private void showWheelView() {
		layoutWheelView.setVisibility(View.VISIBLE);
		layoutWheelView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.jalvador_wheelview_push_up));
	}

	/**
	 * Looks up the rows, wheels, bar buttons and value text views from the fragment view, and
	 * makes this fragment the click listener for every row and both bar buttons.
	 */
	private void initView() {

		rl2 = (RelativeLayout) mParent.findViewById(R.id.rl2);
		rl3 = (RelativeLayout) mParent.findViewById(R.id.rl3);
		rl4 = (RelativeLayout) mParent.findViewById(R.id.rl4);
		rl10 = (RelativeLayout) mParent.findViewById(R.id.rl10);
		rl5 = (RelativeLayout) mParent.findViewById(R.id.rl5);
		rl6 = (RelativeLayout) mParent.findViewById(R.id.rl6);
		rl7 = (RelativeLayout) mParent.findViewById(R.id.rl7);
		rl8 = (RelativeLayout) mParent.findViewById(R.id.rl8);
		rl9 = (RelativeLayout) mParent.findViewById(R.id.rl9);
		
		rl2.setOnClickListener(this);
		rl3.setOnClickListener(this);
		rl4.setOnClickListener(this);
		rl10.setOnClickListener(this);
		rl5.setOnClickListener(this);
		rl6.setOnClickListener(this);
		rl7.setOnClickListener(this);
		rl8.setOnClickListener(this);
		rl9.setOnClickListener(this);
		
		// The spinner starts on, because onActivityCreated calls send right after this, and both
		// send callbacks turn it off.
		mSwipeLayout = (SwipeRefreshLayout) mActivity.findViewById(R.id.id_swipe_full);
		mSwipeLayout.setRefreshing(true);
        mSwipeLayout.setOnRefreshListener(this);  
        mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,  
                android.R.color.holo_orange_light, android.R.color.holo_red_light);  

		// 获取wheel布局和控件id
		layoutWheelView = (LinearLayout) mParent.findViewById(R.id.jalvador_addaddress_Layout_wheelView);
		wheelView1 = (WheelView) mParent.findViewById(R.id.year);
		wheelView2 = (WheelView) mParent.findViewById(R.id.month);
		wheelView3 = (WheelView) mParent.findViewById(R.id.day);
		// 设置可见条目数量
		wheelView1.setVisibleItems(3);
		wheelView2.setVisibleItems(3);
		wheelView3.setVisibleItems(3);
		// Only the first wheel shows by default; each row click re-enables wheels 2 and 3 as it
		// needs them.
		wheelView2.setVisibility(View.GONE);
		wheelView3.setVisibility(View.GONE);

		// WheelView's item height and text size are static fields, so this choice applies to every
		// wheel in the process: widths below 800 from T.getDeviceWidth get 50 and 25, others get
		// 95 and 45.
		int wdith = T.getDeviceWidth(mActivity);

		if (wdith < 800) {
			WheelView.ADDITIONAL_ITEM_HEIGHT = 50;
			WheelView.TEXT_SIZE = 25;
			WheelView.ADDITIONAL_ITEM_HEIGHT = 50;
			WheelView.TEXT_SIZE = 25;
			WheelView.ADDITIONAL_ITEM_HEIGHT = 50;
			WheelView.TEXT_SIZE = 25;

		} else {

			WheelView.ADDITIONAL_ITEM_HEIGHT = 95;
			WheelView.TEXT_SIZE = 45;
			WheelView.ADDITIONAL_ITEM_HEIGHT = 95;
			WheelView.TEXT_SIZE = 45;
			WheelView.ADDITIONAL_ITEM_HEIGHT = 95;
			WheelView.TEXT_SIZE = 45;
		}

		// 添加"取消""确定"按钮监听事件
		jalvador_address_Button_leftBar = (Button) mParent.findViewById(R.id.jalvador_address_Button_leftBar);
		jalvador_address_Button_rightBar = (Button) mParent.findViewById(R.id.jalvador_address_Button_rightBar);
		// The left bar button only hides the wheels; the right bar button commits the current
		// wheel selection.
		jalvador_address_Button_leftBar.setOnClickListener(this);
		jalvador_address_Button_rightBar.setOnClickListener(this);

		tv_bmi = (TextView) mParent.findViewById(R.id.tv_bmi);
		tv_xueya = (TextView) mParent.findViewById(R.id.tv_xueya);
		tv_xuehong = (TextView) mParent.findViewById(R.id.tv_xuehong);
		tv_bingfazheng = (TextView) mParent.findViewById(R.id.tv_bingfazheng);
		tv_leixing = (TextView) mParent.findViewById(R.id.tv_leixing);
		tv_quezhengtime = (TextView) mParent.findViewById(R.id.tv_quezhengtime);
		tv_kongzhifangshi = (TextView) mParent.findViewById(R.id.tv_kongzhifangshi);
		tv_qibingfangshi = (TextView) mParent.findViewById(R.id.tv_qibingfangshi);
		tv_jiazhushi = (TextView) mParent.findViewById(R.id.tv_jiazhushi);

	}

	/**
	 * Rounds to two decimals by formatting and parsing back, so 24.2214 becomes 24.22.
	 * DecimalFormat uses US symbols, so the decimal separator is always '.' for the parse.
	 */
	public double get2Double(double values) {// 指定小数位数的方法
		DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		Double tt = new Double(df.format(values).toString());
		return tt;
	}

	/**
	 * Fetches the record with NetUtil.get2 and parses the response with Gson into
	 * UserTangniaobingResult; both outcomes stop the refresh spinner.
	 */
	public void send(String url) {
		
		NetUtil.get2(mActivity, url, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mSwipeLayout.setRefreshing(false);
				Log.i("123", "util--完整记录返回成功--" + responseInfo.result);
				Gson gson = new Gson();
				userTangniaobingResult = gson.fromJson(responseInfo.result.toString(), UserTangniaobingResult.class);
				double_bmi = userTangniaobingResult.getBmi();
				shuzhangya = userTangniaobingResult.getDbp();
				shousuoya = userTangniaobingResult.getSbp();
				tanghuaxuehong = userTangniaobingResult.getGhb();
				// Both buffers are replaced with new ones built from the server strings, so later
				// edits start from server data.
				bingfazheng2 = new StringBuffer((userTangniaobingResult.getSyndrome()));
				jiazhushi = new StringBuffer((userTangniaobingResult.getFamilyhistory()));
				int ttype = userTangniaobingResult.getDmtype();
				int controlmode = userTangniaobingResult.getControlmode();
				int illstyle = userTangniaobingResult.getIllstyle();
				// Codes follow the index order of leixing_arr; an unknown code leaves the previous
				// text in place, which is null on the first load.
				if (ttype == 0) {
					text_tangniaobingtype = "一型";
				}
				if (ttype == 1) {
					text_tangniaobingtype = "二型";
				}
				if (ttype == 2) {
					text_tangniaobingtype = "妊娠";
				}
				if (ttype == 3) {
					text_tangniaobingtype = "其他";
				}

				// Codes follow the index order of kongzhifangshi_arr.
				if (controlmode == 0) {
					text_kongzhifangshi = "药物";
				}
				if (controlmode == 1) {
					text_kongzhifangshi = "饮食";
				}

				// Codes follow the index order of qibingfangshi_arr.
				if (illstyle == 0) {
					text_qibingfangshi = "急性";
				}
				if (illstyle == 1) {
					text_qibingfangshi = "慢性";
				}

				text_quezhengtime = userTangniaobingResult.getDiagdate();
				tv_bmi.setText(double_bmi + "kg/m2");
				tv_xueya.setText(shousuoya + "/" + shuzhangya + "mmHg");
				tv_xuehong.setText(tanghuaxuehong + "%");
				tv_leixing.setText(text_tangniaobingtype);
				tv_quezhengtime.setText(text_quezhengtime);
				tv_kongzhifangshi.setText(text_kongzhifangshi);
				tv_qibingfangshi.setText(text_qibingfangshi);
				tv_jiazhushi.setText(jiazhushi);
				// An empty list field shows "无", the first entry of both option arrays, instead of
				// a blank line.
				if (bingfazheng2.toString().equals("")) {
					tv_bingfazheng.setText("无");
				} else {
					tv_bingfazheng.setText(bingfazheng2);
				}
				if (jiazhushi.toString().equals("")) {
					tv_jiazhushi.setText("无");
				} else {
					tv_jiazhushi.setText(jiazhushi);
				}
				System.out.println("家族史---"+text_jiazhushi);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// mActivity may already be null by the time this runs, so the toast is guarded;
				// the spinner is stopped before that check.
				mSwipeLayout.setRefreshing(false);
				Log.i("123", "util--完整记录返回失败--" + msg);
				if (mActivity != null) {
					T.show(mActivity, "完整记录获取失败!", 1000);
				}

			}
		});
	}

	/**
	 * Current selections for the two list fields; onActivityResult replaces them with the picker's
	 * list, and the flag 4 and 9 branches append to them.
	 */
	List<String> bingfazhengList = new ArrayList<String>();
	List<String> jiazhushiList = new ArrayList<String>();
	boolean bFlag = true;
	boolean Jflag = true;

	/**
	 * Only RESULT_OK is handled. The extras carry the selected strings under list, a flag choosing
	 * the field (1 for the rl10 list, 2 for the rl9 list) and the picker's full state under
	 * alllist, which is kept to seed the next launch.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:

			Bundle bundle = data.getExtras();
			ArrayList<String> backList = bundle.getStringArrayList("list");
			Log.i("123", "onActivityResult---哈--backList.size--" + backList.size());
			int falg = bundle.getInt("flag", 0);
			if (falg == 1)
				dataListB = (ArrayList<HashMap<String, String>>) data.getSerializableExtra("alllist");
			if (falg == 2)
				dataListJ = (ArrayList<HashMap<String, String>>) data.getSerializableExtra("alllist");
			for (int i = 0; i < backList.size(); i++) {
				Log.i("123", "backList--" + backList.get(i));
			}
			// Joins the returned items with ';' into sb, so [x, y, z] gives "x;y;z"; an empty list
			// gives an empty string, which is then sent as is.
			if (sb!=null) {
				sb.delete(0, sb.length());
			}			
			for (int i = 0; i < backList.size(); i++) {
				System.out.println("返回的数组---"+backList.get(i));
					if (i!=backList.size()-1) {
						sb.append(backList.get(i) + ";");
					}else {
						sb.append(backList.get(i));
					}
				
			}
			System.out.println("回传--falg--" + falg);
			JSONObject jsonObjectAll = new JSONObject();
			uid = PreferenceUtils.getPrefInt(mActivity, "uid", 0);
			try {
				jsonObjectAll.put("uid", uid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 并发症选择弹窗回传数据
			if (falg == 1) {
				// The old list is cleared and then swapped for the returned list, so later appends
				// work on the picker's result.
				if (bingfazhengList!=null) {
					System.out.println("销毁--list");
					bingfazhengList.clear();
				}

				bingfazhengList = backList;

				tv_bingfazheng.setText(sb.toString());
				try {
					jsonObjectAll.put("syndrome", sb.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				JSONObject jsonData = new JSONObject();
				try {
					jsonData.put("page", "br_da_bingfazheng");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The visit log is sent only for flags 1 and 2; the record update below is sent
				// for any RESULT_OK.
				send("https://api.health-records.example:8293/api/visitpage/" + uid + "/", jsonData);
			}
			// 家族史弹窗返回数据
			if (falg == 2) {
				if (jiazhushiList!=null) {
					System.out.println("销毁--list_jiazushi");
					jiazhushiList.clear();
				}
				tv_jiazhushi.setText(sb.toString());
				jiazhushiList = backList;
				
				try {
					jsonObjectAll.put("familyhistory", sb.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				JSONObject jsonData = new JSONObject();
				try {
					jsonData.put("page", "br_da_jiazushi");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				send("https://api.health-records.example:8293/api/visitpage/" + uid + "/", jsonData);
			}
			// Same network rule as in the confirm branch: without a connection the update is
			// dropped with a toast.
			if (NetUtil.isNetworkConnected(mActivity)) {
				NetUtil.send(mActivity, "https://api.health-records.example:8293/api/userdm/" + uid + "/", jsonObjectAll, "FullRecordFragment");
			} else {
				T.show(mActivity, "网络连接有问题!", 1000);
			}

			break;
		default:
			break;
		}
		// The superclass is called after the result has been handled, for every result code.
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Static, so it reaches the activity only through the static mActivity and does nothing once
	 * that is null. Every handled message first dismisses BaseActivity's dialog and reads the
	 * response string under response; what 1 toasts the success text and what 2 the failure text.
	 */
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted() && mActivity != null) {

				BaseActivity.dissMissDialog2(mActivity);
				Bundle bundle = msg.getData();
				String response = bundle.getString("response");
				System.out.println("修改返回---" + response);
				switch (msg.what) {
				case 1:
					Log.i("123", "util--修改成功--" + response);
					T.show(mActivity, "修改成功", 1000);

					break;
				case 2:
					System.out.println("what2---" + response);
					T.show(mActivity, "修改失败", 1000);
					System.out.println("修改失败---" + response);
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Swipe-to-refresh reloads using the uid field, which onActivityCreated, the confirm branch
	 * and onActivityResult keep current.
	 */
	@Override
	public void onRefresh() {
		send("https://api.health-records.example:8293/api/userdm/" + uid + "/");
	}

}
