/*
 * Runs a three-page sign-up wizard that collects a user's basic details and submits them. onCreate
 * makes a new UserBasicInfo and stores it in XXApp, and the submit step reads it back through
 * XXApp.getInstance().getBasicInfo(). The next and back buttons and the back key move the
 * CustomViewPager one page at a time, swap the header image and reset the next button. Only page 0
 * validates input, and page 2 builds a JSON body and sends it through NetUtil. The handler
 * dismisses the progress dialog; on what 1 it marks the mobile number as registered, broadcasts
 * "stop" and opens LoginActivity, and on what 2 it shows the server's error detail.
 */
package com.melsanor.yixin.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.StringUtil;
import cn.jalvador.util.TimeUtil;
import cn.jalvador.util.Util;

import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.wangjie.fragmenttabhost.UserDataOneFregment;
import com.wangjie.fragmenttabhost.UserDataThreeFregment;
import com.wangjie.fragmenttabhost.UserDataTwoFregment;
import com.selrelio.adapter.NewsFragmentPagerAdapter;
import com.selrelio.app.XXApp;
import com.selrelio.util.ImageUtil;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.melsanor.yixin.model.UserBasicInfo;
import com.melsanor.yixin.model.result.ErrorResult;
import com.melsanor.yixin.model.result.RegisterResult;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.maxwin.view.CustomViewPager;

import org.json.JSONObject;

import tools.ImageUtils;

/**
 * 用户基本信息
 * 
 */
public class UserDataActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Holds the three pages in order; index 0 is also cast to UserDataOneFregment for access to
	 * the name field and birth-year views.
	 */
	public ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private CustomViewPager viewPager;
	public Button btn_next, btn_back;
	UserDataOneFregment userDataOneFregment;
	UserBasicInfo basicInfo;
	private ImageView iv_head;
	private int currentTab;
	/**
	 * Guards the one-time birth-year default applied in onWindowFocusChanged.
	 */
	private boolean birthDefaultSet;
	ImageUtil imageUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userdata);
		mActivity = this;
		XXApp.getInstance().addActivity(this);
		imageUtil = new ImageUtil(this);
		basicInfo = new UserBasicInfo();
		// Stored in XXApp so the submit step reads this same object back; each onCreate starts
		// from a new object.
		XXApp.getInstance().setBasicInfo(basicInfo);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_back = (Button) findViewById(R.id.btn_back);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		btn_next.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		InitViewPager();
	}

	private void InitViewPager() {
		viewPager = (CustomViewPager) findViewById(R.id.mViewPager);
		fragments.add(new UserDataOneFregment());
		fragments.add(new UserDataTwoFregment());
		fragments.add(new UserDataThreeFregment());
		NewsFragmentPagerAdapter mAdapetr = new NewsFragmentPagerAdapter(
				getSupportFragmentManager(), fragments);
		// A limit of 3 keeps all three page fragments alive, so userDataOneFregment's views stay
		// usable from the later pages and from onWindowFocusChanged.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(mAdapetr);
		viewPager.setCurrentItem(0);
		// Right after setCurrentItem(0) the current item is 0, so the first branch sets the start
		// state: no back button and the first header image.
		if (viewPager.getCurrentItem() == 0) {
			btn_back.setVisibility(View.GONE);
			String imageUri = "drawable://" + R.drawable.userdata_one;
			imageUtil.getImageLoader().displayImage(imageUri, iv_head,
					imageUtil.getImageDisplayImageOptions());
		} else if (viewPager.getCurrentItem() == 1) {
			btn_back.setVisibility(View.VISIBLE);
		} else if (viewPager.getCurrentItem() == 2) {
			btn_back.setVisibility(View.VISIBLE);
		}
		// The cast relies on index 0 having been filled with a UserDataOneFregment above.
		userDataOneFregment = (UserDataOneFregment) fragments.get(0);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			String name = userDataOneFregment.real_name.getText().toString()
					.trim();
			// Accepts only ASCII letters and characters in the range U+4E00 to U+9FA5; digits,
			// spaces and punctuation fail. The match is computed on every click but used only on
			// page 0.
			String reg = "^[a-zA-Z\u4e00-\u9fa5]+$";  //匹配汉字和字母 
			Pattern pattern = Pattern.compile(reg);  
	        Matcher match = pattern.matcher(name);  
	        boolean b = match.matches(); 
			if (viewPager.getCurrentItem() == 0) {
				// Checks run in order: empty name first, then length, then characters, so a
				// too-long name with digits gets the length message. trim() has already removed
				// outer spaces, so an all-blank entry counts as empty.
				if (name!=null&& !"".equals(name)) {
					// Characters that StringUtil.isChinese accepts count double: "张三abc" scores
					// 2+2+3 = 7 and passes, while nine such characters score 18 and exceed 16.
					if (!isRightNameOrNick(16, name)) {
						Toast.makeText(mActivity, "长度不能超过16", Toast.LENGTH_LONG).show();
						return ;
					}else if(!b){
						Toast.makeText(this, "只能输入汉字或者字母",Toast.LENGTH_SHORT).show();
						return ;
					}
				}else {
					Toast.makeText(mActivity, "姓名不能为空", Toast.LENGTH_LONG).show();
					return ;
				}
				
				viewPager.setCurrentItem(1);
				KeyboardUtil.hideSoftInput(this);
				String imageUri = "drawable://" + R.drawable.userdata_two;
				imageUtil.getImageLoader().displayImage(imageUri, iv_head,
						imageUtil.getImageDisplayImageOptions());
				btn_back.setVisibility(View.VISIBLE);
				// The name is saved into the shared info only after it has passed every check.
				XXApp.getInstance().getBasicInfo().setName(name);
			} else if (viewPager.getCurrentItem() == 1) {
				// Page 1 has no check here; the button text changes to the confirm label for the
				// final step.
				viewPager.setCurrentItem(2);
				btn_next.setText("确认");
				String imageUri = "drawable://" + R.drawable.userdata_three;
				imageUtil.getImageLoader().displayImage(imageUri, iv_head,
						imageUtil.getImageDisplayImageOptions());
				btn_back.setVisibility(View.VISIBLE);
			} else if (viewPager.getCurrentItem() == 2) {
				btn_back.setVisibility(View.VISIBLE);
				Util.print("性别--"+XXApp.getInstance().getBasicInfo().getSex());
				Util.print("出生年--"+XXApp.getInstance().getBasicInfo().getBirthday_year());
				Util.print("身高--"+XXApp.getInstance().getBasicInfo().getHeight());
				Util.print("体重--"+XXApp.getInstance().getBasicInfo().getWeight());
				Util.print("糖尿病类型--"+XXApp.getInstance().getBasicInfo().getDmtype());
				Util.print("病史--"+XXApp.getInstance().getBasicInfo().getBingshi());
				Util.print("名字--"+XXApp.getInstance().getBasicInfo().getName());
				System.out.println("有没有名字。。。。。。。。。。。。。。。。。。。。。。。"+XXApp.getInstance().getBasicInfo().getName());
				JSONObject object1 = new JSONObject();
				JSONObject object2 = new JSONObject();
				JSONObject object3 = new JSONObject();
				JSONObject objectAll = new JSONObject();
				
				try {
					object1.put("type", 0);
					object1.put("name", 
							XXApp.getInstance().getBasicInfo().getName());
					object2.put("dmtype", XXApp.getInstance().getBasicInfo().getDmtype());
					// diagdate is the current year from TimeUtil minus getBingshi(), so a bingshi
					// of 5 gives the year five years back. If the year text is not an integer,
					// Integer.valueOf throws and the catch below drops the whole submit.
					int str = Integer.valueOf(TimeUtil.getDateTimeForYear3())-XXApp.getInstance().getBasicInfo().getBingshi();
					object2.put("diagdate", str);
					object3.put("sex", XXApp.getInstance().getBasicInfo().getSex());
					object3.put("birthday", XXApp.getInstance().getBasicInfo().getBirthday_year());
					object3.put("height", XXApp.getInstance().getBasicInfo().getHeight());
					object3.put("weight", XXApp.getInstance().getBasicInfo().getWeight());
					objectAll.put("user", object1);
					objectAll.put("userdm", object2);
					objectAll.put("userext", object3);
					objectAll.put("version", Util.getAppVersion(mActivity));
					// Without a connection a toast is shown and nothing is sent; the dialog opens
					// only when a request goes out, so the handler has one to dismiss.
					if (NetUtil.isNetworkConnected(this)) {
						BaseActivity.showDialog2(this, "正在注册...");
						System.out.println("objectAll222"+objectAll.toString());
						// A missing "uid" preference puts 0 into the request path.
						int uid = PreferenceUtils.getPrefInt(mActivity, "uid", 0);
						send("https://api.im.example:8293/api/userdetail/"+uid+"/", "UserDataActivity", objectAll);
					}else {
						T.show(this, "暂无网络,请稍后在试", 1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.btn_back:
			// Stepping back re-enables the next button and restores its normal look, since check1
			// or check3 may have disabled it.
			if (viewPager.getCurrentItem() == 2) {
				viewPager.setCurrentItem(1);
				btn_next.setText("下一步");
				String imageUri = "drawable://" + R.drawable.userdata_two;
				imageUtil.getImageLoader().displayImage(imageUri, iv_head,
						imageUtil.getImageDisplayImageOptions());
				btn_back.setVisibility(View.VISIBLE);
				btn_next.setEnabled(true);
				btn_next.setBackgroundResource(R.drawable.userdata_next_button_bg);
				btn_next.setTextColor(getResources().getColor(R.color.white));
			} else if (viewPager.getCurrentItem() == 1) {
				viewPager.setCurrentItem(0);
				btn_next.setText("下一步");
				String imageUri = "drawable://" + R.drawable.userdata_one;
				imageUtil.getImageLoader().displayImage(imageUri, iv_head,
						imageUtil.getImageDisplayImageOptions());
				btn_back.setVisibility(View.GONE);
				btn_next.setEnabled(true);
				btn_next.setBackgroundResource(R.drawable.userdata_next_button_bg);
				btn_next.setTextColor(getResources().getColor(R.color.white));
			}
			break;
		}
	}

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed for every message before the what code is examined,
			// so both outcomes close it.
			if (!Thread.currentThread().isInterrupted()) {
				dissMissDialog2(mActivity);
				String response = msg.getData().getString("response");
				System.out.println("总共---" + response);
				switch (msg.what) {
				case 1:
					Gson gson = new Gson();
					RegisterResult result = gson.fromJson(
							response.toString(), RegisterResult.class);
					String mobile=PreferenceUtils.getPrefString(mActivity, "mobile", "");
					System.out.println("详细信息---mobile"+mobile);
					// The mobile number is written back unchanged, and a boolean preference keyed
					// by that number is set to true.
					PreferenceUtils.setPrefString(mActivity, "mobile", mobile);
					PreferenceUtils.setPrefBoolean(mActivity, mobile, true);
					Intent intent3 = new Intent();
					// Broadcasts the "stop" action to any receiver registered for it before moving
					// on to the login screen.
					intent3.setAction("stop");
					mActivity.sendBroadcast(intent3);
					// 注册成功跳转到登陆界面
					Intent intent1 = new Intent(mActivity,LoginActivity.class);
					// LoginActivity gets islogin set to true, and finish() removes this wizard
					// from the back stack.
					intent1.putExtra("islogin", true);
					mActivity.startActivity(intent1);
					finish();
					break;
				case 2:
					Gson gson3 = new Gson();
					ErrorResult errorResult = gson3.fromJson(response,
							ErrorResult.class);
					 // Shows the detail field of the error body after the failure prefix.
					 T.show(mActivity, "信息提交失败,"+errorResult.getDetail(), 1000);
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Passes the URL, body and the flag naming this screen straight to NetUtil.send.
	 */
	public void send(String url, final String flag, JSONObject jsonObject) {
		NetUtil.send(this, url, jsonObject, flag);
	}

	public boolean isRight1() {
		boolean right = true;
		boolean right1 = true;
		// A sex value of 2 or a birth year of 0 counts as not yet chosen; both must be set for
		// this to return true.
		if (XXApp.getInstance().getBasicInfo().getSex() == 2) {
			right = false;
		}
		if (XXApp.getInstance().getBasicInfo().getBirthday_year() == 0) {
			right1 = false;
		}
		if (right&& right1)
			return true;
		else
			return false;
	}
	@SuppressLint("NewApi")
	public void check1() {
		// When isRight1 holds, the next button is enabled with its normal look; otherwise it is
		// disabled and shows the disabled colours.
		if (isRight1()) {
			btn_next.setEnabled(true);
			btn_next.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.userdata_next_button_bg));
			btn_next.setTextColor(getResources().getColor(R.color.white));
		}else {
			btn_next.setEnabled(false);
			btn_next.setBackgroundColor(getResources().getColor(R.color.col_next_dis));
			btn_next.setTextColor(getResources().getColor(R.color.col_next_dis_text));
		}
	}
	@SuppressLint("NewApi")
	public void check3() {
		if (isRight3()) {
			btn_next.setEnabled(true);
			btn_next.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.userdata_next_button_bg));
			btn_next.setTextColor(getResources().getColor(R.color.white));
		}else {
			btn_next.setEnabled(false);
			btn_next.setBackgroundColor(getResources().getColor(R.color.col_next_dis));
			btn_next.setTextColor(getResources().getColor(R.color.col_next_dis_text));
		}
	}
	public boolean isRight3() {
		boolean right = true;
		// A dmtype of 4 counts as not yet chosen; any other value passes.
		if (XXApp.getInstance().getBasicInfo().getDmtype() == 4) {
			right = false;
		}
		if (right)
			return true;
		else
			return false;
	}

	@SuppressLint("NewApi")
	public void onBackPressed() {
		// On page 0, back leaves the wizard for LoginActivity and finishes it; on the later pages
		// it steps back one page and resets the next button, as the back button does.
		if (viewPager.getCurrentItem() == 0) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else if (viewPager.getCurrentItem() == 2) {
			viewPager.setCurrentItem(1);
			String imageUri = "drawable://" + R.drawable.userdata_two;
			imageUtil.getImageLoader().displayImage(imageUri, iv_head,
					imageUtil.getImageDisplayImageOptions());
			btn_next.setText("下一步");
			btn_next.setEnabled(true);
			btn_next.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.userdata_next_button_bg));
			btn_next.setTextColor(getResources().getColor(R.color.white));
		} else if (viewPager.getCurrentItem() == 1) {
			viewPager.setCurrentItem(0);
			String imageUri = "drawable://" + R.drawable.userdata_one;
			imageUtil.getImageLoader().displayImage(imageUri, iv_head,
					imageUtil.getImageDisplayImageOptions());
			btn_next.setText("下一步");
			btn_next.setEnabled(true);
			btn_next.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.userdata_next_button_bg));
			btn_next.setTextColor(getResources().getColor(R.color.white));
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs only the first time the window gains focus. It sets the birth year to 1975 and
		// re-runs the first page's check.
		if (hasFocus && !birthDefaultSet) {
			// smoothScrollTo takes x first, so this scrolls horizontally by 360 dp, converted to
			// pixels by ImageUtils.dip2px.
			int height = ImageUtils.dip2px(mActivity, 360);
			userDataOneFregment.scrollView.smoothScrollTo(height,0);
			userDataOneFregment.tv_num_birth.setText("1975");
			XXApp.getInstance().getBasicInfo().setBirthday_year(1975);
			userDataOneFregment.check();
			// Set after the work so the default is applied once; later focus changes, such as
			// after a dialog closes, keep whatever year the user chose.
			birthDefaultSet = true;
		}
		super.onWindowFocusChanged(hasFocus);
	}
	/**
	 * 判断字符串长度是否正确
	 * 
	 * @param max
	 *            最大长度
	 * @param str
	 *            要判断的字符串
	 * @return true正确，false:长度超过长度
	 */
	public boolean isRightNameOrNick(int max, String str) {
		int strlength = 0;
		char[] strChar = str.toCharArray();
		for (char c : strChar) {
			if (StringUtil.isChinese(c)) {
				strlength += 2;
			} else {
				strlength++;
			}
		}
		// A total equal to max still passes and only totals above it fail, so eight Chinese
		// characters (16) are accepted.
		if (strlength > max) {
			return false;
		}
		return true;
	}
}
