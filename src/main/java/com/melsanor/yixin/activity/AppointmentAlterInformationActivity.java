/*
 * Runs a three-page health-information form inside a NoScrollViewPager: basic information,
 * eye-disease overview and other diseases. The current page is shown by the title text and by
 * which of three bottom control groups is visible, and both click() and controlPager() keep these
 * in step. When status is 1, the saved record is fetched first and pushed into the three
 * fragments. On save, each page's JSON is merged into one object with aid, basic and disease keys
 * and posted. Both requests share requestCallBack, and httpTransType, set before each call, tells
 * it whether a reply is the fetched record or the upload result.
 */
package com.melsanor.yixin.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jalvador.util.KeyboardUtil;

import com.brivolia.tampletfragment.view.TitleView;
import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wangjie.fragmenttabhost.BasicInformationFragment;
import com.wangjie.fragmenttabhost.EyeDiseaseSituationFragment;
import com.wangjie.fragmenttabhost.OtherDiseaseFragment;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.NetUtil;
import com.melsanor.yixin.model.AppointmentPersonalInfro;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.NoScrollViewPager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the TitleView left-button listener, so onClick(View) below handles only the title's
 * back button; the form buttons go through click().
 */
public class AppointmentAlterInformationActivity extends SwipeBackActivity implements TitleView.OnLeftButtonClickListener{
	
	@ViewInject(R.id.title)
	TitleView title;
	@ViewInject(R.id.nsvp_container)
	NoScrollViewPager nsvp_container;
	/**
	 * Index order is a contract: 0 basic, 1 eye disease, 2 other disease; myAdapter and onSuccess
	 * both read the fragments by these positions.
	 */
	private List<Fragment> fragments;
	BasicInformationFragment basicInformationFragment; 
	EyeDiseaseSituationFragment eyeDiseaseSituationFragment;
	OtherDiseaseFragment otherDiseaseFragment;
	FragmentManager fm;
	//底部上一步，下一步
	@ViewInject(R.id.btn_next)Button btn_next;
	/**
	 * Shown only on page 1 and holds its previous and next buttons; ll_control_pager_last does the
	 * same for page 2's previous and save buttons.
	 */
	@ViewInject(R.id.ll_control_pager_middle)LinearLayout ll_control_pager_middle;
	@ViewInject(R.id.ll_control_pager_last)LinearLayout ll_control_pager_last;
	//所有数据
	JSONObject allData;
	//基本信息的数据
	JSONObject basicJSONObject;
	/**
	 * A value of "0" makes the back button leave at once, with no confirmation dialog.
	 */
	String activity_status;
	public enum HttpTransType{getDataFromLocal,getDataFromNet}
	/**
	 * Written just before each request and read in requestCallBack.onSuccess to pick the branch.
	 */
	HttpTransType httpTransType;
	String aid;
	JSONObject otherJSONObject;
	//判断状态1,编辑。200，新增
	int status;
	private Dialog dialog;
	AppointmentPersonalInfro appointmentPersonalInfro;
	AppointmentPersonalInfro.BasicPersonal basicPersonal;
	AppointmentPersonalInfro.DiseasePersonal diseasePersonal;
	/**
	 * The raw "basic" object from the fetched record; it is uploaded as "basic" when page 0's next
	 * was never pressed and basicJSONObject is still null.
	 */
	JSONObject basicNetObject;
	/**
	 * Built on save from the fetched diseasePersonal when page 1 data was never collected.
	 */
	JSONObject eyeNetJSONObject;
	/**
	 * Captured when leaving page 1 with next; on save the other-disease fields are added to this
	 * same object.
	 */
	JSONObject eyeJSONOject;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment_alter_information);
		setSwipeBackEnable(false);
		// Fills the @ViewInject fields and binds @OnClick, so it must run before initEvents and
		// initData, which use title, the pager and the buttons.
		ViewUtils.inject(this);
		XXApp.getInstance().addActivity(this);
		initViews();
		initEvents();
		initData();
		service();
	}
	private void initViews() {}
	private void initEvents() {
		title.setLeftButton("", this);
	}
	private void initData() {
		// With three pages and a limit of 2, every page stays attached whichever page is current,
		// so each fragment's getter can be called from any page.
		nsvp_container.setOffscreenPageLimit(2);
		Intent intentPager= getIntent();
		//默认为5，不跳转页面
		int pager = intentPager.getIntExtra("pager", 5);
		// Defaults to 200 (new entry); only 1 triggers the fetch of the saved record.
		status = intentPager.getIntExtra("status", 200);
		aid = intentPager.getStringExtra("aid");
		activity_status = intentPager.getStringExtra("activity_status");
		System.out.println("传递过来的值是==============="+status+"aid的值========="+aid);
		title.setTitle("基础信息");
		// The reply is handled in requestCallBack, which reads fragments by index, so the list
		// below must be filled by the time it runs.
		if(1==status){
			getNetData();
		}
		fragments = new ArrayList<Fragment>();
		//传递到fragment,编辑
		Bundle bundle = new Bundle();
		// One bundle is shared by all three fragments; each sees the same status.
		bundle.putInt("status", status);
		basicInformationFragment = new BasicInformationFragment();
		eyeDiseaseSituationFragment = new EyeDiseaseSituationFragment();
		otherDiseaseFragment = new OtherDiseaseFragment();
		
		eyeDiseaseSituationFragment.setArguments(bundle);
		otherDiseaseFragment.setArguments(bundle);
		basicInformationFragment.setArguments(bundle);
		
		fragments.add(basicInformationFragment);
		fragments.add(eyeDiseaseSituationFragment);
		fragments.add(otherDiseaseFragment);
		fm = getSupportFragmentManager();
		nsvp_container.setAdapter(new myAdapter(fm));
		otherDiseaseFragment = (OtherDiseaseFragment) fragments.get(2);
		// For example, pager 2 from the menu screen opens on the other-disease page with its title
		// and save controls; the default 5 leaves page 0 and the layout as it is.
		if(5!=pager){
			controlPager(pager);
		}
	}
	//从网络获取数据
	private void getNetData(){
		// Set before the request so the shared callback takes the fetch branch.
		httpTransType= HttpTransType.getDataFromNet;
		// Dismissed in both onSuccess and onFailure.
		BaseActivity.showDialog2(this, "加载中...");
		get2("https://api.fundus.example:8293/fundus_screening/userinfo/");
	}
	private void service(){

	}
	@OnClick({R.id.btn_next,R.id.btn_up_step_middle,R.id.btn_next_step_middle,R.id.btn_up_step_last,R.id.btn_save_last})
	public void click(View view){
		switch (view.getId()) {
		//第一页点击下一步
		case R.id.btn_next:
			//获得第一页的数据
			basicJSONObject = basicInformationFragment.getBasiDate();
			System.out.println(basicJSONObject.toString());
			nsvp_container.setCurrentItem(1);
			title.setTitle("眼病概况");
			btn_next.setVisibility(View.GONE);
			ll_control_pager_middle.setVisibility(View.VISIBLE);
			ll_control_pager_last.setVisibility(View.GONE);
			break;
		//第二页点击上一步
		case R.id.btn_up_step_middle:
			nsvp_container.setCurrentItem(0);
			title.setTitle("基础信息");
			btn_next.setVisibility(View.VISIBLE);
			ll_control_pager_middle.setVisibility(View.GONE);
			ll_control_pager_last.setVisibility(View.GONE);
			break;
		//第二页点击下一步
		case R.id.btn_next_step_middle:
			// basicJSONObject is null when page 0's next was never pressed, for example when the
			// form opened on page 1; sex then comes from the fetched basicPersonal, which the
			// other-disease page needs.
			if("".equals(basicJSONObject)|| null == basicJSONObject){
				otherDiseaseFragment.getSex(basicPersonal.sex);
			}else{
				try {
					otherDiseaseFragment.getSex(basicJSONObject.getString("sex"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Kept for the save step, which adds the other-disease fields to this object.
			eyeJSONOject = eyeDiseaseSituationFragment.getEyeData();
			System.out.println(eyeJSONOject.toString());
			nsvp_container.setCurrentItem(2);
			title.setTitle("其他疾病");
			btn_next.setVisibility(View.GONE);
			ll_control_pager_middle.setVisibility(View.GONE);
			ll_control_pager_last.setVisibility(View.VISIBLE);
			break;
		//第三页点击上一步
		case R.id.btn_up_step_last:
			nsvp_container.setCurrentItem(1);
			title.setTitle("眼病概况");
			btn_next.setVisibility(View.GONE);
			ll_control_pager_middle.setVisibility(View.VISIBLE);
			ll_control_pager_last.setVisibility(View.GONE);
			break;
		//第三页点击保存按钮
		case R.id.btn_save_last:
			// A fresh object on each save, so an earlier attempt leaves nothing behind.
			allData= new JSONObject();
			//获取第三个Fragment的数据
			otherJSONObject = otherDiseaseFragment.getOtherData();
			int dmdiagdate,hydiagdate;
			try {
				//强制转换为int类型
				dmdiagdate = Integer.parseInt((String)otherJSONObject.get("dmdiagdate"));
				hydiagdate = Integer.parseInt((String)otherJSONObject.get("hydiagdate"));
				// When page 1 data was never collected, the disease object is rebuilt from the
				// fetched diseasePersonal plus the six other-disease fields; otherwise those six
				// fields are added to the captured page 1 object.
				if("".equals(eyeJSONOject)||eyeJSONOject==null){
					eyeNetJSONObject = new JSONObject();
					eyeNetJSONObject.put("cataractL", diseasePersonal.cataractL);
					eyeNetJSONObject.put("cataractR", diseasePersonal.cataractR);
					eyeNetJSONObject.put("glaucomaR", diseasePersonal.glaucomaR);
					eyeNetJSONObject.put("glaucomaL", diseasePersonal.glaucomaL);
					eyeNetJSONObject.put("retinaR", diseasePersonal.retinaR);
					eyeNetJSONObject.put("retinaL", diseasePersonal.retinaL);
					eyeNetJSONObject.put("otherR", diseasePersonal.otherR);
					eyeNetJSONObject.put("otherL", diseasePersonal.otherL);
					eyeNetJSONObject.put("cataract_surgeryR", diseasePersonal.cataract_surgeryR);
					eyeNetJSONObject.put("cataract_surgeryL", diseasePersonal.cataract_surgeryL);
					eyeNetJSONObject.put("glaucoma_surgeryR", diseasePersonal.glaucoma_surgeryR);
					eyeNetJSONObject.put("glaucoma_surgeryL", diseasePersonal.glaucoma_surgeryL);
					eyeNetJSONObject.put("retina_surgeryR", diseasePersonal.retina_surgeryR);
					eyeNetJSONObject.put("retina_surgeryL", diseasePersonal.retina_surgeryL);
					eyeNetJSONObject.put("other_surgeryL", diseasePersonal.other_surgeryL);
					eyeNetJSONObject.put("other_surgeryR", diseasePersonal.other_surgeryR);
					eyeNetJSONObject.put("glaucoma", diseasePersonal.glaucoma);
				    eyeNetJSONObject.put("dmdiagdate", dmdiagdate);
					eyeNetJSONObject.put("dmhistory", otherJSONObject.get("dmhistory"));
					eyeNetJSONObject.put("hydiagdate", hydiagdate);
					eyeNetJSONObject.put("hypertension", otherJSONObject.get("hypertension"));
					eyeNetJSONObject.put("syndrome", otherJSONObject.get("syndrome"));
					eyeNetJSONObject.put("dmtype", otherJSONObject.get("dmtype"));
				}else{
				eyeJSONOject.put("dmdiagdate", dmdiagdate);
				eyeJSONOject.put("dmhistory", otherJSONObject.get("dmhistory"));
				eyeJSONOject.put("hydiagdate", hydiagdate);
				eyeJSONOject.put("hypertension", otherJSONObject.get("hypertension"));
				eyeJSONOject.put("syndrome", otherJSONObject.get("syndrome"));
				eyeJSONOject.put("dmtype", otherJSONObject.get("dmtype"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			System.out.println(aid+"第一个字典"+basicJSONObject+"第二个字典"+eyeJSONOject+"第三个字典"+otherJSONObject);
			try {
				allData.put("aid", aid);
				// Falls back to the fetched basic object when page 0's data was never collected.
				if("".equals(basicJSONObject)||basicJSONObject==null){
					allData.put("basic", basicNetObject);
				}else{
				allData.put("basic", basicJSONObject);}
				if("".equals(eyeJSONOject) || eyeJSONOject == null){
					allData.put("disease", eyeNetJSONObject);
				}else{
				allData.put("disease", eyeJSONOject);}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			System.out.println("最终的数据结果。。。。。。"+allData.toString());
			// Set before sending so the shared callback takes the upload branch.
			httpTransType = HttpTransType.getDataFromLocal;
			BaseActivity.showDialog2(this, "加载中...");
			//上传数据
			send2("https://api.fundus.example:8293/fundus_screening/userinfo/upload/", allData);
			break;
		default:
			break;
		}
	}
	/**
	 * Serves the three fragments by position; getCount is the list size, 3.
	 */
	class myAdapter extends FragmentPagerAdapter{
		public myAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}
		@Override
		public int getCount() {
			return fragments.size();
		}
	}
	//跳转页面选中效果
	public void controlPager(int num){
		nsvp_container.setCurrentItem(num);
		if(0==num){
			title.setTitle("基础信息");
			btn_next.setVisibility(View.VISIBLE);
			ll_control_pager_middle.setVisibility(View.GONE);
			ll_control_pager_last.setVisibility(View.GONE);
		}else if(1==num){
			title.setTitle("眼病概况");
			btn_next.setVisibility(View.GONE);
			ll_control_pager_middle.setVisibility(View.VISIBLE);
			ll_control_pager_last.setVisibility(View.GONE);
		}else if(2 == num){
			title.setTitle("其他疾病");
			btn_next.setVisibility(View.GONE);
			ll_control_pager_middle.setVisibility(View.GONE);
			ll_control_pager_last.setVisibility(View.VISIBLE);
		}
	}
	/* (non-Javadoc)
	 * @see com.brivolia.tampletfragment.view.TitleView.OnLeftButtonClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View button) {
		//activity_status为0时直接退出，不需要弹框
		if("0".equals(activity_status)){
			KeyboardUtil.hideSoftInput(this);
			onBackPressed();
		}else{
		showExitDialog();}
	}
	//dialog
	private void showExitDialog() {
		View view = View.inflate(this, R.layout.dialog_left_exit, null);
		Button btn_appointment_yes = (Button) view.findViewById(R.id.btn_appointment_yes);
		Button btn_appointment_no = (Button) view.findViewById(R.id.btn_appointment_no);
		final MyDailog mDialog = new MyDailog(this, view, R.style.dialog_web);
		//确定
		btn_appointment_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				KeyboardUtil.hideSoftInput(AppointmentAlterInformationActivity.this);
				onBackPressed();
			}
		});
		//取消
		btn_appointment_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
	}
	/**
	 * A Dialog showing the given view with the given theme.
	 */
	class MyDailog extends Dialog{
		public MyDailog(Context context, View view, int theme) {
			super(context, theme);
			setContentView(view);
		}
	}
	//两种请求统一处理
	RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException arg0, String arg1) {
			BaseActivity.dissMissDialog2(AppointmentAlterInformationActivity.this);
			System.out.println("AppointmentAlterInformationActivity....................................................................请求失败 arg[0]"+arg0.toString()+"................"+arg1.toString());
			try {
				// Parses the failure body only to log its code; if the body is not JSON, the stack
				// trace is printed and the toast still shows.
				JSONObject jsonObject = new JSONObject(arg1);
				System.out.println("开始"+jsonObject.getString("code"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Toast.makeText(AppointmentAlterInformationActivity.this, "请求失败,请检查您的网络", Toast.LENGTH_LONG).show();
		}
		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			BaseActivity.dissMissDialog2(AppointmentAlterInformationActivity.this);
			Gson gson= new Gson();
			System.out.println("AppointmentAlterInformationActivity...................................................................."+arg0.result);
			//请求上传返回数据
			if(httpTransType == HttpTransType.getDataFromLocal){
				Intent intent = new Intent();
				intent.putExtra("tag", true);
				setResult(RESULT_OK, intent);
				KeyboardUtil.hideSoftInput(AppointmentAlterInformationActivity.this);
				onBackPressed();
				//请求网络数据
			}else if(httpTransType == HttpTransType.getDataFromNet){
				try {
					// For a reply shaped like {"data":{"basic":{...},"disease":{...}}},
					// basicNetObject becomes the inner basic object as the server sent it.
					JSONObject jsonObject = new JSONObject(arg0.result);
					String data = jsonObject.getString("data");
					String basic = new JSONObject(data).getString("basic");
					basicNetObject = new JSONObject(basic);
					System.out.println("没有第一个数据集就用他了"+basicNetObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Gson maps the same reply onto AppointmentPersonalInfro; data.basic and
				// data.disease become the fallbacks used by the next and save steps.
				appointmentPersonalInfro=gson.fromJson(arg0.result, AppointmentPersonalInfro.class);
				basicPersonal = appointmentPersonalInfro.data.basic;
				System.out.println("得到的子类数据"+basicPersonal.toString());
				diseasePersonal = appointmentPersonalInfro.data.disease;
				System.out.println("得到的子类数据"+diseasePersonal.toString());
				//拿到三个fragment对象
				BasicInformationFragment basicInformationFragment = (BasicInformationFragment) fragments.get(0);
				EyeDiseaseSituationFragment eyeDiseaseSituationFragment = (EyeDiseaseSituationFragment) fragments.get(1);
				OtherDiseaseFragment otherDiseaseFragment = (OtherDiseaseFragment) fragments.get(2);
				//调用fragment的方法，给fragment赋值
				basicInformationFragment.getBasicPersonal(basicPersonal);
				eyeDiseaseSituationFragment.getDiseaseData(diseasePersonal);
				// The other-disease page also gets sex from the fetched basic data.
				otherDiseaseFragment.getDiseaseData(diseasePersonal,basicPersonal.sex);
			}
		}
	};
	
	/**
	 * Both helpers report to requestCallBack, so httpTransType must be set before calling either.
	 */
	public void get2(String url){
		NetUtil.get2(this, url,requestCallBack);
	}
	
	public void send2(String url,JSONObject date){
		NetUtil.post(this, url, date,requestCallBack);
	};
	/**
	 * Public toggles for the bottom controls, separate from the page table in controlPager.
	 */
	public void goneLastView(){
		ll_control_pager_last.setVisibility(View.GONE);
	}
	public void visibleLastView(){
		ll_control_pager_last.setVisibility(View.VISIBLE);
	}
	public void goneFirstView(){
		btn_next.setVisibility(View.GONE);
	}
	public void visibleFirstView(){
		btn_next.setVisibility(View.VISIBLE);
	}
}
