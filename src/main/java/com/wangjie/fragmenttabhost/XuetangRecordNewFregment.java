/*
 * Shows a user's blood-glucose record screen: counts and percentages of high, normal and low
 * readings, the control-target range for the current time-of-day slot, and a child area that swaps
 * between QuxianFragment and BiaogeFragment. onActivityCreated wires the views, shows
 * BiaogeFragment first and listens to a toggle owned by the host activity. Flipping that toggle
 * swaps the child fragment and reloads the stats. onResume and onRefresh reload both the stats
 * (getbottomData) and the target range (getData), whose asynchronous callbacks write straight into
 * the text views. The target callback also publishes thresholds to the XXApp singleton, and reads
 * currentItem, which must be set before the request starts.
 */
package com.wangjie.fragmenttabhost;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.TimeUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.app.XXApp;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.melsanor.yixin.activity.BaseFragment;
import com.melsanor.yixin.activity.SetTargetActivity;
import com.melsanor.yixin.activity.XueTangFXActivity;
import com.melsanor.yixin.model.result.MainTabData;
import com.melsanor.yixin.model.result.XuetangRecordBottomResult;
import com.melsanor.yixin.model.result.XuetangRecordHeadResult;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the weekly-report row and as a refresh listener whose
 * onRefresh repeats the same reloads as onResume without the analytics calls.
 */
public class XuetangRecordNewFregment extends BaseFragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener{
	private View rootView;

	private FragmentActivity mActivity;
	private View mParent;

    private TextView tv_high_count;
	private TextView tv_normal_count;
	private TextView tv_low_count;
    QuxianFragment quxain;
    BiaogeFragment biaoge;
    /**
     * Holds both children in the order quxain, biaoge; replace walks this list and flips each
     * entry between shown and hidden, so the swap only works while the list holds exactly these
     * two children.
     */
    public List<Fragment> fragments = new ArrayList<Fragment>();
    public TitleView mTitle;
    private TextView tv_fanwei;
	RadioGroup radiogroup;
	RadioButton radio_week, radio_month, radio_three_month;

	private TextView tv_high_bfb;
	private TextView tv_normal_bfb;
	private TextView tv_low_bfb;

    MainTabData mainTabData;
    private RelativeLayout rl_fxzb;
    /**
     * Time-of-day slot code from calculateCurrentTime; it is read later inside getData's
     * asynchronous success callback to pick after-meal wording for 1, 3 or 5 and before-meal
     * wording otherwise.
     */
    private int currentItem;
	private TextView tv_quanbu;
    private LinearLayout ll_xuetang;
    /**
     * Stays null until getTarget succeeds; onClick forwards its values to the target screen only
     * when it is non-null.
     */
    XuetangRecordHeadResult xuetangRecordHeadResult;
    private ToggleButton mTogBtn;
    int uid;
    private int pagesize = 10;
    private int startnum = 0;


    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached and reused when the view is re-created; onDestroyView
		// detaches it from its old parent so it can be returned here again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fregment_xuetangrecord_new,
					container, false);
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
        // getView returns the rootView produced by onCreateView, so every lookup below searches
        // this fragment's own layout.
        mParent = getView();

        tv_fanwei = (TextView) mParent.findViewById(R.id.tv_fanwei);
		tv_quanbu= (TextView) mParent.findViewById(R.id.tv_quanbu);
        tv_high_count = (TextView) mParent.findViewById(R.id.tv_high_count);
		tv_normal_count= (TextView) mParent.findViewById(R.id.tv_normal_count);
        tv_low_count = (TextView) mParent.findViewById(R.id.tv_low_count);

        tv_high_bfb = (TextView) mParent.findViewById(R.id.tv_high_bfb);
        tv_normal_bfb = (TextView) mParent.findViewById(R.id.tv_normal_bfb);
        tv_low_bfb = (TextView) mParent.findViewById(R.id.tv_low_bfb);
		rl_fxzb = (RelativeLayout) mParent.findViewById(R.id.rl_fxzb);
		rl_fxzb.setOnClickListener(this);

		radiogroup = (RadioGroup) mParent.findViewById(R.id.radiogroup);
        radiogroup.setOnCheckedChangeListener(checkedChangeListener);
        radio_week = (RadioButton) mParent.findViewById(R.id.radio_week);
        radio_month = (RadioButton) mParent.findViewById(R.id.radio_month);
        radio_three_month = (RadioButton) mParent.findViewById(R.id.radio_three_month);

        quxain = new QuxianFragment();
        biaoge = new BiaogeFragment();
	    fragments.clear();
	    fragments.add(quxain);
        fragments.add(biaoge);
        // Children go on the child fragment manager so they live inside this fragment; only biaoge
        // is placed at start, and quxain is first added by replace on the first toggle.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.qiehuan_fragment, biaoge);
		transaction.commit();

		// The toggle is looked up in the activity's view tree, not in rootView, so the host layout
		// must contain R.id.mTogBtn or the next call throws NullPointerException.
		mTogBtn = (ToggleButton) getActivity().findViewById(R.id.mTogBtn);
		mTogBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton c,
							boolean isChecked) {
						// Checked shows quxain plus the period selector and loads 1_week stats;
						// unchecked shows biaoge plus tv_quanbu and loads stats with no period
						// parameter.
						if (isChecked) {
							replace(quxain);
							tv_quanbu.setVisibility(View.GONE);
							radiogroup.setVisibility(View.VISIBLE);
							getbottomData("1_week");
						} else {
							replace(biaoge);
							tv_quanbu.setVisibility(View.VISIBLE);
							radiogroup.setVisibility(View.GONE);
							getbottomData("");
						}

					}
				});

	}
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Posts a page-visit record under the key br_xt_chakan each time this page becomes visible
		// to the user; the pager sets the first hint before the page is attached.
		if (isVisibleToUser && getUserVisibleHint() && getActivity() != null) {
			Util.print("病人血糖----setUserVisibleHint");
			JSONObject jsonData = new JSONObject();
			try {
				jsonData.put("page", "br_xt_chakan");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Falls back to uid 0 when none is stored; the visit is still posted under that id.
			int uid = PreferenceUtils.getPrefInt(getActivity(), "uid", 0);
			String url = "https://api.glucose-app.example:8293/api/visitpage/"+uid+"/";
			send(url, jsonData);

		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Page timing started here is ended in onPause under the same activity class name, and
		// both calls happen only while isFlag is set.
		if(isFlag){
			MobclickAgent.onEvent(getActivity(), "xuetangjiluye");
			MobclickAgent.onPageStart(getActivity().getClass().getName()); //手动统计页面
		}
		int uid = PreferenceUtils.getPrefInt(getActivity(), "uid", 0);

		// Picks the stats period matching the visible child. quxain was created in
		// onActivityCreated, which always runs before onResume.
		if (quxain.isVisible()) {
			Util.print("quxain.isVisible()--"+quxain.isVisible());
			getbottomData("1_week");
		} else {
			Util.print("quxain.isVisible()--"+quxain.isVisible());
			getbottomData("");
		}
		// currentItem must be assigned before getData because the callback reads the field, not
		// the URL. Example: at 13:30 it becomes 3, so the URL ends with bgtiming=3 and the label
		// shows the after-meal range.
		currentItem = calculateCurrentTime();
		final String url = "https://api.glucose-app.example:8293/api/bg/" + uid + "/?out=current&bgtiming="
				+ currentItem;
		getData(url);

	}

	/**
	 * Fetches the target range for the current slot and writes a label such as "控糖目标:
	 * 餐后4.4-10.0mmol/L". Failures are only logged, so the label keeps its previous text.
	 */
	private void getData(final String url) {
		NetUtil.get2(getActivity(), url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Util.print("主页--失败>" + arg1 + "=====" + arg0.getExceptionCode());

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Util.print("主页---成功>" + arg0.result);

				Gson gson = new Gson();
				mainTabData = gson.fromJson(arg0.result, MainTabData.class);

				// A user-set bgrange takes priority; when it is absent, defaultbgrange supplies
				// both the label and the shared thresholds.
				if(mainTabData.getData().getBgrange()!=null){
					if (currentItem == 1 || currentItem == 3
							|| currentItem == 5) {

						tv_fanwei.setText("控糖目标: "+"餐后"
								+ mainTabData.getData().getBgrange().getAfterlow()
								+ "-"
								+ mainTabData.getData().getBgrange()
										.getAfterhigh() + "mmol/L");
					} else {

						tv_fanwei.setText("控糖目标: "+"餐前"
								+ mainTabData.getData().getBgrange().getBeforelow()
								+ "-"
								+ mainTabData.getData().getBgrange()
										.getBeforehigh() + "mmol/L");
					}
					// Publishes all four thresholds to the XXApp singleton, application-wide state
					// that every successful load overwrites.
					XXApp.getInstance().setAfter_high_value(mainTabData.getData().getBgrange().getAfterhigh());
					XXApp.getInstance().setAfer_low_value(mainTabData.getData().getBgrange().getAfterlow());
					XXApp.getInstance().setHigh_value(mainTabData.getData().getBgrange().getBeforehigh());
					XXApp.getInstance().setLow_value(mainTabData.getData().getBgrange().getBeforelow());
				}else{
					if (currentItem == 1 || currentItem == 3
							|| currentItem == 5) {

						tv_fanwei.setText("控糖目标: "+"餐后"
								+ mainTabData.getData().getDefaultbgrange().getAfterlow()
								+ "-"
								+ mainTabData.getData().getDefaultbgrange()
								.getAfterhigh() + "mmol/L");
					} else {

						tv_fanwei.setText("控糖目标: "+"餐前"
								+ mainTabData.getData().getDefaultbgrange().getBeforelow()
								+ "-"
								+ mainTabData.getData().getDefaultbgrange()
								.getBeforehigh() + "mmol/L");
					}

					XXApp.getInstance().setAfter_high_value(mainTabData.getData().getDefaultbgrange().getAfterhigh());
					XXApp.getInstance().setAfer_low_value(mainTabData.getData().getDefaultbgrange().getAfterlow());
					XXApp.getInstance().setHigh_value(mainTabData.getData().getDefaultbgrange().getBeforehigh());
					XXApp.getInstance().setLow_value(mainTabData.getData().getDefaultbgrange().getBeforelow());
				}


			}
		});
	}

	// 计算百分比
	private int calculateData(int total, int a) {
		int result = 0;
		if (total != 0) {
			int b = a / total;
			DecimalFormat df = new DecimalFormat(".");
			String epr = df.format(b);
			float f = Float.valueOf(epr);
			result = (int) (b * 100);

		}

		return result;

	}

	// 计算百分比2
	private float calculateData2(float total, float a) {

		// Returns a/total rounded to two decimals, or 0 when total is 0. Example: total 3 and a 1
		// gives 0.3333, formatted as ".33" and parsed back to 0.33.
		float result = 0.00f;
		if (total != 0) {
			Util.print("total-1-"+total+"--source--"+a);
			float b = a / total;
			Util.print("total-4-"+b);
			// Locale.US symbols force a dot separator so Float.valueOf can parse the text; a
			// comma-decimal default locale would produce text it rejects. DecimalFormat rounds
			// HALF_EVEN here, so 0.125 becomes .12.
			DecimalFormat df = new DecimalFormat(".00", new DecimalFormatSymbols(Locale.US));
			String epr = df.format(b);
			result = Float.valueOf(epr);
			BigDecimal bigDecimal = new BigDecimal(result);
			double temp = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP)
					.doubleValue();

			Util.print("total-3-"+result);

		}else {
			Util.print("total-2-"+total);

		}

		return result;

	}

	@Override
	public void onPause() {
		super.onPause();
		if(isFlag){
			MobclickAgent.onPageEnd(getActivity().getClass().getName());
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		((ViewGroup) rootView.getParent()).removeView(rootView);
		// rootView has been taken out of its parent before this call, because the cached view is
		// handed back by onCreateView and a view that still has a parent cannot be added to a new
		// container.
		super.onDestroyView();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * The visible child is chosen by toggling every fragment in the list, not by the argument.
	 * Example, first toggle: biaoge is visible and gets hidden, and quxain is not yet added, so it
	 * is added and shown.
	 */
	private void replace(Fragment f) {
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_left_in,
				R.anim.slide_left_out);
		// This overrides the animations set just above: slide-left while quxain is showing (going
		// back to biaoge), slide-right otherwise.
		if (quxain.isVisible()) {
			transaction.setCustomAnimations(R.anim.slide_left_in,
					R.anim.slide_left_out);
		} else {
			transaction.setCustomAnimations(R.anim.slide_right_in,
					R.anim.slide_right_out);
		}

		for (int i = 0; i < fragments.size(); i++) {
			if (fragments.get(i).isAdded() && fragments.get(i).isVisible()) {
				// Children are paused or resumed by direct calls as they are hidden or shown,
				// because hide and show alone do not change their lifecycle state.
				fragments.get(i).onPause();
				transaction.hide(fragments.get(i));
			} else if (fragments.get(i).isAdded()
					&& !fragments.get(i).isVisible()) {
				fragments.get(i).onResume();
				transaction.show(fragments.get(i));
			} else if (!fragments.get(i).isAdded()) {
				transaction.add(R.id.qiehuan_fragment, fragments.get(i));
				transaction.show(fragments.get(i));
			}
		}
		// Allowing state loss lets the swap commit even after state has been saved, for example
		// when onActivityResult toggles the button.
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
        Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_targetset:
			intent = new Intent(mActivity, SetTargetActivity.class);
			// Passes the current target only when both values are non-zero, so SetTargetActivity
			// gets no extras until getTarget has loaded a real range.
			if(xuetangRecordHeadResult!=null){
				if (xuetangRecordHeadResult.getLow_value()!=0 && xuetangRecordHeadResult.getHigh_value()!=0){
					intent.putExtra("Low_value",xuetangRecordHeadResult.getLow_value());
					intent.putExtra("High_value",xuetangRecordHeadResult.getHigh_value());
				}
			}

			mActivity.startActivity(intent);
			break;
		case R.id.rl_fxzb://控糖分析周报
			intent = new Intent(mActivity, XueTangFXActivity.class);
			// weekflag=true asks XueTangFXActivity for its weekly view of the control analysis.
			intent.putExtra("weekflag", true);
			mActivity.startActivity(intent);
			break;
		default:
			break;
		}

	}

	 public void send(String url, int what){}


	/**
	 * Loads the user's target range into xuetangRecordHeadResult and writes it to tv_fanwei as
	 * "low-high mmol/l".
	 */
	public void getTarget() {
		int uid = PreferenceUtils.getPrefInt(getActivity(), "uid", 0);
		String url = "https://api.glucose-app.example:8293/api/bg/rangevalue/" + uid + "/";
		NetUtil.get2(getActivity(), url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Util.print("头部--失败2>" + arg1 + "=====" + arg0.getExceptionCode());

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Util.print("目标返回de -------------->2" + arg0.result);
				Gson gson = new Gson();
				xuetangRecordHeadResult = gson.fromJson(arg0.result, XuetangRecordHeadResult.class);
				if(xuetangRecordHeadResult!=null){
					// getData writes tv_fanwei too, so whichever response arrives last sets the
					// label.
					tv_fanwei.setText(xuetangRecordHeadResult.getLow_value() + "-" + xuetangRecordHeadResult.getHigh_value() + "mmol/l");

				}


			}
		});
	}

	/**
	 * Loads high, normal and low counts for a period; an empty period drops the parameter, giving
	 * ".../?type=range" instead of "...?type=range&period=1_week".
	 */
	public void getbottomData(String period) {
		int uid = PreferenceUtils.getPrefInt(getActivity(), "uid", 0);
		String strhh = "&period=";
		// A null period throws NullPointerException here, so callers pass "" for the no-period
		// case.
		if (period.equals("")) {
			strhh = "";
		}
		String url = "https://api.glucose-app.example:8293/api/bg/stat/" + uid + "/?type=range" + strhh
				+ period;

		NetUtil.get2(getActivity(), url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Util.print("底部--失败>" + arg1 + "=====" + arg0.getExceptionCode());
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Util.print("底部--成功>" + arg0.result);
				Gson gson = new Gson();
				XuetangRecordBottomResult xuetangRecordBottomResult = gson
						.fromJson(arg0.result, XuetangRecordBottomResult.class);
				// Gson returns null for an empty body; the counts and percentages then keep their
				// previous values.
				if (xuetangRecordBottomResult == null) {
					return;
				}
				int high_count = xuetangRecordBottomResult.getHigh_count();

				int normal_count = xuetangRecordBottomResult.getNormal_count();
				int low_count = xuetangRecordBottomResult.getLow_count();
				tv_high_count.setText(String.valueOf(high_count));
				tv_normal_count.setText(String.valueOf(normal_count));
				tv_low_count.setText(String.valueOf(low_count));

				// 高比例
				float gao_bfb = calculateData2(high_count + normal_count
						+ low_count, high_count);
				// 正常比例
				float normal_bfb = calculateData2(high_count + normal_count
						+ low_count, normal_count);
				// 低比例
				float low_bfb = calculateData2(high_count + normal_count
						+ low_count, low_count);

				// The cast truncates the fraction after multiplying by 100; no further rounding is
				// applied.
				int gao = (int) (gao_bfb * 100);
				int normal = (int) (normal_bfb * 100);
				int low = (int) (low_bfb * 100);

				tv_high_bfb.setText("偏高"+gao+"%");
				tv_normal_bfb.setText("正常"+normal+"%");
				tv_low_bfb.setText("偏低"+low+"%");

			}
		});
	}

	/**
	 * Highlights the chosen period, tells quxain which index to use (0 week, 1 month, 2 three
	 * months) and reloads stats with the matching period string.
	 */
	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			switch (checkedId) {
				case R.id.radio_week:
					radio_week.setTextColor(getResources().getColor(
							R.color.checkbox_text_color));
					radio_month.setTextColor(getResources().getColor(
							R.color.un_checkbox_text_color));
					radio_three_month.setTextColor(getResources().getColor(
							R.color.un_checkbox_text_color));
					quxain.refresh(0); // 最近一周
					getbottomData("1_week");
					break;

				case R.id.radio_month:
					radio_week.setTextColor(getResources().getColor(
							R.color.un_checkbox_text_color));
					radio_month.setTextColor(getResources().getColor(
							R.color.checkbox_text_color));
					radio_three_month.setTextColor(getResources().getColor(
							R.color.un_checkbox_text_color));
					quxain.refresh(1); // 一个月
					getbottomData("1_month");
					break;

				case R.id.radio_three_month:
					radio_week.setTextColor(getResources().getColor(
							R.color.un_checkbox_text_color));
					radio_month.setTextColor(getResources().getColor(
							R.color.un_checkbox_text_color));
					radio_three_month.setTextColor(getResources().getColor(
							R.color.checkbox_text_color));
					quxain.refresh(2); // 三个月
					getbottomData("3_month");
					break;

				// Reached when the group reports no selection (checkedId -1); every label gets the
				// unchecked colour and nothing is reloaded.
				default:
					radio_week.setTextColor(getResources().getColor(
							R.color.un_checkbox_text_color));
					radio_month.setTextColor(getResources().getColor(
							R.color.un_checkbox_text_color));
					radio_three_month.setTextColor(getResources().getColor(
							R.color.un_checkbox_text_color));
					break;
			}
		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Util.print("xuetangfregment--onActivityResult--");
		// Hides the soft keyboard for every result, whatever its request code.
		KeyboardUtil.hideSoftInput(mActivity);
		switch (requestCode) {
			// When the result carries reflash == 1 and the toggle is off, toggling fires the
			// toggle listener, which swaps the child fragment and reloads the stats. With the toggle
			// on, the chosen period is reloaded.
			case 3:
				if (resultCode == Activity.RESULT_OK) {
					int reflash = data.getIntExtra("reflash", 0);
					if (reflash == 1) {
						Util.print("mTogBtn.isChecked()--"+mTogBtn.isChecked());
						if(mTogBtn.isChecked()){
							checkedChangeListener.onCheckedChanged(radiogroup, radiogroup.getCheckedRadioButtonId());
						}else{
							mTogBtn.toggle();
						}
					}
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 获取当前时段
	private int calculateCurrentTime() {
		// Maps the current HH:mm time to a slot code: 0 before breakfast, 1 after breakfast, 2
		// before lunch, 3 after lunch, 4 before dinner, 5 after dinner, 6 from 22:00, 7 before
		// 04:00.
		int result = 1;
		String curTime = TimeUtil.getDateTime2();

		// Each range includes its start (result is not -1) and excludes its end (result is -1).
		// Example: 10:00 fails the 08:00-10:00 test and matches 10:00-12:00, giving 2.
		if (compare_date(curTime, "00:00") != -1
				&& compare_date(curTime, "04:00") == -1) {// 凌晨
			result = 7;
		} else if (compare_date(curTime, "08:00") != -1
				&& compare_date(curTime, "10:00") == -1) {// 早餐后
			result = 1;
		} else if (compare_date(curTime, "10:00") != -1
				&& compare_date(curTime, "12:00") == -1) {// 午餐前
			result = 2;
		} else if (compare_date(curTime, "12:00") != -1
				&& compare_date(curTime, "15:00") == -1) {// 午餐后
			result = 3;
		} else if (compare_date(curTime, "15:00") != -1
				&& compare_date(curTime, "19:00") == -1) {// 晚餐前
			result = 4;
		} else if (compare_date(curTime, "19:00") != -1
				&& compare_date(curTime, "22:00") == -1) {// 晚餐后
			result = 5;
		} else if (compare_date(curTime, "22:00") != -1
				&& compare_date(curTime, "24:00") == -1) {
			result = 6;
		} else if (compare_date(curTime, "04:00") != -1
				&& compare_date(curTime, "08:00") == -1) {// 早餐前
			result = 0;
		} else {
			result = 0;
		}
		return result;
	}

	/**
	 * Compares two HH:mm strings as times on the same day: 1 if DATE1 is later, -1 if earlier, 0
	 * if equal or if either string fails to parse.
	 */
	public static int compare_date(String DATE1, String DATE2) {
		int result = 0;
		DateFormat df = new SimpleDateFormat("HH:mm");
		try {
			Date dt1 = df.parse(DATE1);
			Date dt2 = df.parse(DATE2);
			if (dt1.getTime() > dt2.getTime()) {
				System.out.println("dt1 在dt2前");
				result = 1;
			} else if (dt1.getTime() < dt2.getTime()) {
				System.out.println("dt1在dt2后");
				result = -1;
			} else {
				result = 0;
			}
		} catch (Exception exception) {
			// Parse errors are only printed, and the result stays 0, the same value as equal
			// times.
			exception.printStackTrace();
		}
		return result;
	}

	@Override
	public void onRefresh() {
		// Repeats onResume's reloads: stats for the visible child's period, then the target range
		// for a freshly computed slot.
		if (quxain.isVisible()) {
			Util.print("quxain.isVisible()--"+quxain.isVisible());
			getbottomData("1_week");
		} else {
			Util.print("quxain.isVisible()--"+quxain.isVisible());
			getbottomData("");
		}
		currentItem = calculateCurrentTime();
		int uid = PreferenceUtils.getPrefInt(getActivity(), "uid", 0);
		final String url = "https://api.glucose-app.example:8293/api/bg/" + uid + "/?out=current&bgtiming="
				+ currentItem;
		getData(url);
	}
}
