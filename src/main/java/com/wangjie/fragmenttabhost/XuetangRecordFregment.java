/*
 * Shows a blood glucose record screen: a header with a ranking message and level image, the user's
 * target range, and counts and percentages of high, normal and low readings. onActivityCreated
 * binds the views, builds the curve and table child fragments and shows the curve first. onResume
 * then fires three requests: the ranking, the target range, and the bottom statistics. A toggle in
 * the host activity switches between the two children, and a radio group picks the period for the
 * curve. Both re-request the bottom statistics. The fragments list, quxain and biaoge are shared
 * by replace(), the listeners and onResume, so onActivityCreated must run before onResume.
 */
package com.wangjie.fragmenttabhost;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jalvador.util.KeyboardUtil;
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
import com.melsanor.yixin.model.result.XuetangRecordBottomResult;
import com.melsanor.yixin.model.result.XuetangRecordHeadResult;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 血糖记录
 */
public class XuetangRecordFregment extends BaseFragment implements View.OnClickListener {
	/** 当前Activity容器 **/
	private FragmentActivity mActivity;
	/**将要被切换加载的Fragment**/
	public List<Fragment> fragments = new ArrayList<Fragment>();
	/**趋向图Fragment**/
	QuxianFragment quxain;
	/**表格Fragment**/
	BiaogeFragment  biaoge;
	/** 本界面的父控件 **/
	private View mParent;
	/**
	 * Cached across view re-creation: onCreateView inflates only once, and onDestroyView detaches
	 * it so it can be returned again.
	 */
	private View rootView;
	private ToggleButton mTogBtn;
	public TitleView mTitle;
	private Button btn_settarget;
	private int pagesize = 10;
	private int startnum = 0;
	
	private TextView tv_fanwei,tv_high_count,tv_normal_count,tv_low_count,tv_high_bfb,tv_quanbu,tv_normal_bfb,tv_low_bfb;
    private View line_img;
	private TextView tv_title;
	private LinearLayout ll_xuetang;
	RadioGroup radiogroup;
	RadioButton radio_week,radio_month,radio_three_month;
	/**
	 * Assigned only by getTarget's response, since onResume's callback uses a local of the same
	 * name; onClick reads it to pass the current target limits.
	 */
	XuetangRecordHeadResult xuetangRecordHeadResult;
	ImageView iv_title;
	int uid;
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
		// Reusing the inflated view keeps its bound widgets and listeners across a back-stack
		// return.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fregment_xuetangrecord,
					container, false);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		mParent = getView();
		iv_title = (ImageView) mParent.findViewById(R.id.xuetang_iv_title);
		tv_title =  (TextView) mParent.findViewById(R.id.tv_title);
		tv_fanwei =  (TextView) mParent.findViewById(R.id.tv_fanwei);
		tv_quanbu =  (TextView) mParent.findViewById(R.id.tv_quanbu);
		line_img =  mParent.findViewById(R.id.line_img);
		tv_high_count =  (TextView) mParent.findViewById(R.id.tv_high_count);
		tv_normal_count =  (TextView) mParent.findViewById(R.id.tv_normal_count);
		tv_low_count =  (TextView) mParent.findViewById(R.id.tv_low_count);
		tv_high_bfb =  (TextView) mParent.findViewById(R.id.tv_high_bfb);
		tv_normal_bfb =  (TextView) mParent.findViewById(R.id.tv_normal_bfb);
		tv_low_bfb =  (TextView) mParent.findViewById(R.id.tv_low_bfb);
		radiogroup=(RadioGroup)  mParent.findViewById(R.id.radiogroup);
		radiogroup.setOnCheckedChangeListener(checkedChangeListener);
		radio_week=(RadioButton) mParent.findViewById(R.id.radio_week);
		radio_month=(RadioButton) mParent.findViewById(R.id.radio_month);
		radio_three_month=(RadioButton) mParent.findViewById(R.id.radio_three_month);
		
		// List order is curve then table; replace() walks this list to flip which child is
		// visible.
		quxain = new QuxianFragment();
		biaoge = new BiaogeFragment();
		fragments.clear();
		fragments.add(quxain);
		fragments.add(biaoge);
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// Only the curve is attached here, so the table is first added by replace() through its
		// not-yet-added branch.
		ft.replace(R.id.qiehuan_fragment, quxain);
		ft.commit();
		
		// Looked up in the activity's layout, not this fragment's, so the host activity must
		// contain mTogBtn. Checked means the curve view with period radios, week by default;
		// unchecked means the table with no period.
		mTogBtn = (ToggleButton) getActivity().findViewById(R.id.mTogBtn);
		mTogBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					replace(quxain);
					radiogroup.setVisibility(View.VISIBLE);
					tv_quanbu.setVisibility(View.GONE);
					line_img.setVisibility(View.VISIBLE);
					// If week was not already checked, this also fires checkedChangeListener,
					// which refreshes the curve and requests the week statistics itself.
					radio_week.setChecked(true);
					getbottomData("1_week");
								
				} else {
					replace(biaoge);
					radiogroup.setVisibility(View.GONE);
					tv_quanbu.setVisibility(View.VISIBLE);
					line_img.setVisibility(View.GONE);
					// An empty period makes getbottomData omit the period parameter entirely.
					getbottomData("");
				}

			}
		});
		btn_settarget=(Button) mParent.findViewById(R.id.btn_targetset); 
		btn_settarget.setOnClickListener(this);
		
	}
	@Override
	public void onStart() {
		
		super.onStart();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Runs only when the fragment becomes visible, and posts a page-visit record for the
		// stored uid, which falls back to 0 when none is saved.
		if (isVisibleToUser == true && getUserVisibleHint() == true) {
			Util.print("病人血糖----setUserVisibleHint");
			JSONObject jsonData = new JSONObject();
			try {
				jsonData.put("page", "br_xt_chakan");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int uid = PreferenceUtils.getPrefInt(getActivity(), "uid", 0);
			send("https://api.sugar-record.example:8293/api/visitpage/"+uid+"/", jsonData);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page tracking happens only when isFlag is set; onPause ends the page under the
		// same condition.
		if(isFlag){
			MobclickAgent.onEvent(getActivity(), "xuetangjiluye");
			MobclickAgent.onPageStart(this.getActivity().getClass().getName());
		}
		int uid = PreferenceUtils.getPrefInt(getActivity(), "uid", 0);
		// Requests the one-week ranking that drives the header text and image.
		NetUtil.get2(getActivity(), "https://api.sugar-record.example:8293/api/bg/stat/" + uid + "/?type=ranking&period=1_week",
				new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// 失败
				Util.print("头部--失败>" + msg+"====="+error.getExceptionCode());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// 成功
				
				
				Util.print("目标返回de -------------->"
						+ responseInfo.result);
				Gson gson = new Gson();
				XuetangRecordHeadResult xuetangRecordHeadResult = gson.fromJson(responseInfo.result, XuetangRecordHeadResult.class);
				if(xuetangRecordHeadResult!=null){
					String str="<font color='black'>您对自身健康的关注已经超过</font><font color= 'green'>"+xuetangRecordHeadResult.getRanking()+"%</font>的糖友";
					tv_title.setText(Html.fromHtml(str));
					// Thresholds on ranking: below 0 shows the no-records prompt, above 80 shows
					// praise, below 60 shows the abnormal warning, and anything else shows the
					// fluctuation message. For example, a ranking of 75 passes none of the first
					// three tests and lands in the final else.
					if(xuetangRecordHeadResult.getRanking()<0){
						tv_title.setText("您有一个礼拜没记录啦，请多多记录血糖哦！");
					}else if(xuetangRecordHeadResult.getRanking()>80){
						tv_title.setText("您近7日的血糖控制水平，很赞哦～是糖友们的榜样！");
					}else if(xuetangRecordHeadResult.getRanking()>80){
						tv_title.setText("您近7日的血糖控制水平，很赞哦～是糖友们的榜样！");
					}else if(xuetangRecordHeadResult.getRanking()<60){
						tv_title.setText("您这几天的血糖有些异常哦，是不是跟医生多多沟通下呢？");
					}else {
						tv_title.setText("您最近7天的血糖有点小波动，要继续加油哟！");
					}
					
					 // Level 0 and 3 share one image, 1 and 2 have their own, and any other level
					 // leaves the image unchanged.
					 if(xuetangRecordHeadResult.getLevel()==0){
					 iv_title.setImageResource(R.drawable.jiayouo);
				    }
					 if(xuetangRecordHeadResult.getLevel()==1){
					 iv_title.setImageResource(R.drawable.feichangbang);
				    }
					 if(xuetangRecordHeadResult.getLevel()==2){
					 iv_title.setImageResource(R.drawable.baochio);
				    }
					 if(xuetangRecordHeadResult.getLevel()==3){
					 iv_title.setImageResource(R.drawable.jiayouo);
				    }
				}
				
			}
		});
		getTarget();
		// The visible child decides the period: with the curve showing, the week radio is selected
		// and week stats are fetched; otherwise all-time stats are fetched.
		if(quxain.isVisible()){
			Util.print("quxain.isVisible()--"+quxain.isVisible());
			radio_week.setChecked(true);
			getbottomData("1_week");
		}else{
			Util.print("quxain.isVisible()--"+quxain.isVisible());
			getbottomData("");
		}
		
	}
	
    /**
     * Returns 0 when a is 0; otherwise b/a in integer division, times 100. For example, a=4, b=2
     * gives 0*100 = 0, and a=2, b=2 gives 100.
     */
    private int calculateData(int a, int b) {
		int result=0;
    	if(a!=0)
		{
		int fanwei_=0;
		 fanwei_=b/a;
		DecimalFormat decimalFormat=new DecimalFormat(".");
		String p =decimalFormat.format(fanwei_);
		
		float ii=Float.valueOf(p).floatValue();
		result=(int) (fanwei_*100);
		}
    	return result;
	}
    
	@Override
	public void onPause() {
		super.onPause();
		if(isFlag){
			MobclickAgent.onPageEnd(this.getActivity().getClass().getName());
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * A View can have only one parent, so the cached rootView must leave its old container before
	 * onCreateView hands it to a new one.
	 */
	@Override
	public void onDestroyView() {
		((ViewGroup) rootView.getParent()).removeView(rootView);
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

	public void send(String url, int what) {

	}
	// Fragment切换
		private void replace(Fragment newFragment) {

			// 通过FragmentManager,开启一个Fragment事务
			FragmentManager fragmentManager = getChildFragmentManager();

			// Which child ends up shown follows from each child's current state rather than from
			// newFragment: visible children are hidden, added but hidden ones are shown, and
			// unadded ones are added. For example, with the curve visible and the table not yet
			// added, the curve is hidden and the table added. The animation direction depends on
			// whether the curve is visible now. commitAllowingStateLoss lets this run after state
			// is saved without throwing.
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
			if (quxain.isVisible()) {
				ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
			} else {
				ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
			}
			for(int i = 0; i < fragments.size(); i ++){
				if(fragments.get(i).isAdded() && fragments.get(i).isVisible()){
					// Children are paused and resumed directly because hide/show alone does not
					// call their lifecycle methods.
					fragments.get(i).onPause();
					ft.hide(fragments.get(i));
				}else if(fragments.get(i).isAdded() && !fragments.get(i).isVisible()){
					fragments.get(i).onResume();
					ft.show(fragments.get(i));
				}else if(!fragments.get(i).isAdded()){
					ft.add(R.id.qiehuan_fragment, fragments.get(i));
					ft.show(fragments.get(i));
				}
			}
			
			ft.commitAllowingStateLoss();
		}

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.btn_targetset:
				Intent intent = new Intent(mActivity, SetTargetActivity.class);
				
				// Extras are sent only when both limits are non-zero; otherwise SetTargetActivity
				// opens with no extras.
				if(xuetangRecordHeadResult!=null&&xuetangRecordHeadResult.getLow_value()!=0&&xuetangRecordHeadResult.getHigh_value()!=0){
					intent.putExtra("Low_value", xuetangRecordHeadResult.getLow_value());
					intent.putExtra("High_value", xuetangRecordHeadResult.getHigh_value());
				}
				
				mActivity.startActivity(intent);
				break;
			default:
				break;
			}
			
		}
	
		 private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each period passes its index (0, 1 or 2) to the curve fragment and fetches the
				// matching bottom statistics.
				switch (checkedId) {
				case R.id.radio_week:
					quxain.refresh(0);
					getbottomData("1_week");
					break;
				case R.id.radio_month:
					quxain.refresh(1);
					getbottomData("1_month");
					break;
				case R.id.radio_three_month:
					quxain.refresh(2);
					getbottomData("3_month");
					break;
	
				default:
					break;
				}

			}
		};
		
		
		/**
		 * Returns b/a rounded to two decimals, or 0 when a is 0. For example, a=3, b=2 gives
		 * 0.6666…, which formats as ".67" and yields 0.67f; a=3, b=1 yields 0.33f.
		 */
		private float calculateData2(float a,float b) {
			float B=0;
			if(a!=0)
			{
				Util.print("total-1-"+a+"--source--"+b);
		        float c=0;
		        c=b/a;
		        Util.print("total-4-"+c);
		        
		        // US symbols force '.' as the decimal separator, so Float.valueOf can parse the
		        // text whatever the device locale.
		        DecimalFormat decimalFormat=new DecimalFormat(".00", DecimalFormatSymbols.getInstance(Locale.US));
		        String p =decimalFormat.format(c);
		        B=Float.valueOf(p);
		        BigDecimal bd=new BigDecimal(B);
		        BigDecimal b1=bd.setScale(2, BigDecimal.ROUND_HALF_UP);
		        Util.print("total-3-"+B);

			}else{
				Util.print("total-2-"+a);
			}
			return B;
		}
		
		public void getTarget(){
			Util.print("111"+"https://api.sugar-record.example:8293/api/bg/rangevalue/" + uid + "/");
			// Fetches the user's target range, keeps the parsed result in the field for onClick,
			// and shows it as "low-high mmol/l".
			int uid = PreferenceUtils.getPrefInt(getActivity(), "uid", 0);
			NetUtil.get2(getActivity(), "https://api.sugar-record.example:8293/api/bg/rangevalue/" + uid + "/",
					new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					// 失败
					Util.print("头部--失败2>" + msg+"====="+error.getExceptionCode());
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// 成功
					Util.print("目标返回de -------------->2"
							+ responseInfo.result);
					Gson gson = new Gson();
					
					xuetangRecordHeadResult = gson.fromJson(responseInfo.result, XuetangRecordHeadResult.class);
					if(xuetangRecordHeadResult!=null)
					
						tv_fanwei.setText(xuetangRecordHeadResult.getLow_value()+"-"+xuetangRecordHeadResult.getHigh_value()+"mmol/l");
					
				}
			});
		}
		
		public void getbottomData(String period){
			
			int uid = PreferenceUtils.getPrefInt(getActivity(), "uid", 0);
			String strhh="&period=";
			// With no period, the query carries only type=range, which this screen uses for the
			// table view.
			if(period.equals("")){
				strhh="";
			}
			NetUtil.get2(getActivity(), "https://api.sugar-record.example:8293/api/bg/stat/" + uid + "/?type=range"+strhh+period,	
					new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					// 失败
					Util.print("底部--失败>" + msg+"====="+error.getExceptionCode());
					
					
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// 成功
					Util.print("底部--成功>" + responseInfo.result);
					
					Gson gson = new Gson();
					XuetangRecordBottomResult xuetangRecordBottomResult = gson.fromJson(responseInfo.result, XuetangRecordBottomResult.class);
					// An empty or unparsable-as-object body leaves every view unchanged.
					if(xuetangRecordBottomResult==null){
						return;
					}
					// The limits from this response are stored on the application singleton.
					XXApp.getInstance().setHigh_value(xuetangRecordBottomResult.getHigh_value());
					XXApp.getInstance().setLow_value(xuetangRecordBottomResult.getLow_value());
					int high_count=xuetangRecordBottomResult.getHigh_count();
					int normal_count=xuetangRecordBottomResult.getNormal_count();
					int low_count=xuetangRecordBottomResult.getLow_count();
					
					Util.print("底部--成功>--high_count--"+high_count+"--normal_count--"+normal_count+"--low_count--"+low_count);
					tv_high_count.setText(new StringBuilder(String.valueOf(high_count)).toString());
					tv_normal_count.setText(new StringBuilder(String.valueOf(normal_count)).toString());
					tv_low_count.setText(new StringBuilder(String.valueOf(low_count)).toString());
					// Each share is count divided by the total of all three counts, rounded to two
					// decimals and then truncated to a whole percent. For example, counts 2, 1 and
					// 0 give 67%, 33% and 0%, and a zero total gives 0% for all three.
					float high_bfb=calculateData2(high_count+normal_count+low_count,high_count);
					float normal_bfb=calculateData2(high_count+normal_count+low_count,normal_count);
					float low_bfb=calculateData2(high_count+normal_count+low_count,low_count);
					
					int high_bfb_=(int) (high_bfb*100);
					int normal_bfb_=(int) (normal_bfb*100);
					int low_bfb_=(int) (low_bfb*100);
					
					tv_high_bfb.setText(new StringBuilder(String.valueOf(high_bfb_)).append("%").toString());
					tv_normal_bfb.setText(new StringBuilder(String.valueOf(normal_bfb_)).append("%").toString());
					tv_low_bfb.setText(new StringBuilder(String.valueOf(low_bfb_)).append("%").toString());
				}
			});
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			Util.print("xuetangfregment--onActivityResult--");
			// The soft keyboard may still be up when returning from another screen, so it is
			// hidden first.
			KeyboardUtil.hideSoftInput(mActivity);
			// Only request code 3 with RESULT_OK and a "reflash" extra of 1 acts here. If the
			// table is showing, toggle() checks the button, which runs its listener as well.
			if (requestCode == 3) {
				if (resultCode == mActivity.RESULT_OK) {
					int reflash=data.getIntExtra("reflash", 0);
			if(reflash == 1){
				Util.print("mTogBtn.isChecked()--"+mTogBtn.isChecked());
				if(!mTogBtn.isChecked()){
					mTogBtn.toggle();
					replace(quxain);
					}		
				}
			}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
}
