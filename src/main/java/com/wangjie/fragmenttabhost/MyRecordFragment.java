/*
 * Shows a two-page record screen: a ViewPager holding a glucose-record fragment and a
 * HuzhaoFregment, kept in step with clickable labels, a radio group and a sliding indicator image
 * under the tabs. onActivityCreated must read the screen size into pwidth before initFragment
 * runs, because the indicator width and its slide offsets are each one third of pwidth. The
 * title's right button opens TodayRecordNewActivity, but only while page 0 is current. A popup
 * lets the user type a question that opens ChatActivity with a picture path chosen by the current
 * page, and a Handler saves a received bitmap to a file and shows it in that popup.
 */
package com.wangjie.fragmenttabhost;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.brivolia.tampletfragment.view.TitleView.OnRightButtonClickListener;
import com.jaldelix.bbt.R;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.adapter.NewsFragmentPagerAdapter;
import com.selrelio.util.ImageUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.melsanor.yixin.activity.BaseActivity;
import com.melsanor.yixin.activity.BaseFragment;
import com.melsanor.yixin.activity.ChatActivity;
import com.melsanor.yixin.activity.TodayRecordNewActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRecordFragment extends BaseFragment implements OnClickListener {

	/**
	 * Size for the title's right button, chosen from the device width in onActivityCreated; for
	 * widths that match no branch, such as 600 or 800, both stay 0.
	 */
	int mW, mH;
	public BingliRecordFragment bingliRecordFragment;
	public XuetangRecordNewFregment xuetangRecordFregment;
	public FullRecordFragment full;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private ViewPager mFaceViewPager;
	private ImageView view_bg;
	private TextView tv_xuetang, tv_bingbi, tv_wanzheng;
	/**
	 * Measured height and width of tv_bingbi, taken once by the pre-draw listener in initFragment.
	 */
	int height;
	int width;
	/**
	 * Static, so it holds the title of whichever instance ran onActivityCreated last.
	 */
	public static TitleView mTitle;
	private RadioGroup radiogroup1;
	private RadioButton radio_1, radio_2, radio_3;
	private Dialog dialog;
	private FrameLayout frameLayout_root;
	public static RelativeLayout rl_canvers;
	public static RelativeLayout root;
	WindowManager.LayoutParams lp;
	PopupWindow mPop;
	/**
	 * Screen width in pixels from onActivityCreated; one third of it is the indicator's width and
	 * its step per page.
	 */
	int pwidth;
	int pheight;
	private Button btn_pop_sure;
	private EditText et_pop_msg;
	private TextView tv_pop_title;
	private ImageView iv_pop;
	int uid;
	/**
	 * Guards the pre-draw listener so measuring and resetting to page 0 happen on the first draw
	 * only.
	 */
	private boolean hasMeasured;
	/**
	 * Absolute path of the last bitmap saved by mHandler; it becomes the chat picture when page 1
	 * is current.
	 */
	String xuetangPath;
	ImageUtil imageUtil;
	int flag;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Needs getView() to be non-null and pwidth already set, so it is called from
	 * onActivityCreated after the display size is read.
	 */
	private void initFragment() {
		radiogroup1 = (RadioGroup) this.getView().findViewById(R.id.radiogroup1);
		radiogroup1.setOnCheckedChangeListener(checkedChangeListener);
		radio_1 = (RadioButton) this.getView().findViewById(R.id.radio_1);
		radio_2 = (RadioButton) this.getView().findViewById(R.id.radio_2);
		radio_3 = (RadioButton) this.getView().findViewById(R.id.radio_3);
		tv_bingbi = (TextView) this.getView().findViewById(R.id.tv_bingbi);
		tv_xuetang = (TextView) this.getView().findViewById(R.id.tv_xuetang);
		tv_wanzheng = (TextView) this.getView().findViewById(R.id.tv_wanzheng);
		tv_bingbi.setOnClickListener(this);
		tv_xuetang.setOnClickListener(this);
		tv_wanzheng.setOnClickListener(this);
		mFaceViewPager = (ViewPager) this.getView().findViewById(R.id.mViewPager);
		view_bg = (ImageView) this.getView().findViewById(R.id.view_bg);
		ViewTreeObserver vto = view_bg.getViewTreeObserver();
		// Runs before every draw but only acts once; returning true lets each draw go ahead.
		vto.addOnPreDrawListener(new OnPreDrawListener() {
			public boolean onPreDraw() {
				if (!hasMeasured) {
					height = tv_bingbi.getMeasuredHeight();
					width = tv_bingbi.getMeasuredWidth();
					mFaceViewPager.setCurrentItem(0);
					hasMeasured = true;
				}
				return true;
			}
		});
		// The list survives view recreation, so this check stops a second pair of fragments from
		// being added while the adapter is still rebuilt each time.
		if (fragments.isEmpty()) {
			xuetangRecordFregment = new XuetangRecordNewFregment();
			HuzhaoFregment huzhaoFregment = new HuzhaoFregment();
			fragments.add(xuetangRecordFregment);
			fragments.add(huzhaoFregment);
		}
		NewsFragmentPagerAdapter mAdapetr = new NewsFragmentPagerAdapter(getChildFragmentManager(),
				fragments);
		// A limit of 2 keeps both pages alive, so switching tabs does not destroy either fragment.
		mFaceViewPager.setOffscreenPageLimit(2);
		mFaceViewPager.setAdapter(mAdapetr);
		mFaceViewPager.setOnPageChangeListener(pageListener);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tab_line);
		// Crops the tab_line image to a pwidth/3 by 6 strip, e.g. 240x6 on a 720-pixel screen;
		// createBitmap throws if the drawable is smaller than that.
		Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, pwidth / 3, 6);
		view_bg.setImageBitmap(b);
	}

	/**
	 * Label clicks move the pager; tv_xuetang has no case here, so it falls to default and does
	 * nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_bingbi:
			mFaceViewPager.setCurrentItem(0);
			break;
		case R.id.tv_wanzheng:
			mFaceViewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	public OnPageChangeListener pageListener = new OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		// Places the indicator at position times one third of the width, then adds the scroll
		// fraction; with pwidth 720, position 0 and offset 0.5 it lands at 120 pixels.
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			Matrix matrix = new Matrix();
			switch (position) {
			case 0:
				matrix.setTranslate(0f, 0f);
				break;
			case 1:
				matrix.setTranslate(pwidth / 3, 0f);
				break;
			case 2:
				matrix.setTranslate((pwidth / 3) * 2, 0f);
				break;
			}
			// pwidth / 3 is integer division before the float multiply, so a 1080 width gives 360
			// * offset.
			float t = ((pwidth / 3) * positionOffset);
			matrix.postTranslate(t, 0f);
			view_bg.setImageMatrix(matrix);
		}

		@Override
		public void onPageSelected(int position) {
			// Branches on getCurrentItem rather than the position argument; the record button
			// shows only on page 0 and is hidden on page 1.
			if (mFaceViewPager.getCurrentItem() == 2) {
				mTitle.hiddenRightButton();
			} else if (mFaceViewPager.getCurrentItem() == 1) {
				mTitle.setRightButtonText("记录血糖");
				mTitle.hiddenRightButton();
			} else {
				mTitle.setRightButtonText("记录血糖");
				mTitle.showRightButton();
			}
			// Every label is reset to the normal colour first, so only the selected page's label
			// stays highlighted.
			tv_bingbi.setTextColor(getResources().getColor(R.color.title_nomal));
			tv_xuetang.setTextColor(getResources().getColor(R.color.title_nomal));
			tv_wanzheng.setTextColor(getResources().getColor(R.color.title_nomal));
			switch (position) {
			case 0:
				tv_bingbi.setTextColor(getResources().getColor(R.color.title_pressed));
				// Checking the radio fires checkedChangeListener, which sets the same page again.
				radio_1.setChecked(true);
				break;
			case 1:
				tv_wanzheng.setTextColor(getResources().getColor(R.color.title_pressed));
				radio_3.setChecked(true);
				break;
			}
		}
	};
	/**
	 * Maps radio buttons to pages and swaps their text colours; radio_2 has no case and leaves the
	 * pager alone.
	 */
	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.radio_1:
				mFaceViewPager.setCurrentItem(0);
				radio_1.setTextColor(getResources().getColor(R.color.checkbox_text_record_color));
				radio_3.setTextColor(getResources().getColor(R.color.un_checkbox_text_record_color));
				break;
			case R.id.radio_3:
				mFaceViewPager.setCurrentItem(1);
				radio_3.setTextColor(getResources().getColor(R.color.checkbox_text_record_color));
				radio_1.setTextColor(getResources().getColor(R.color.un_checkbox_text_record_color));
				break;
			default:
				break;
			}
		}

	};
	Activity mActivity = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Cached so mHandler can dismiss the loading dialog without calling getActivity().
		mActivity = getActivity();
		flag = getActivity().getIntent().getIntExtra("flag", 0);
		lp = getActivity().getWindow().getAttributes();
		WindowManager wm = this.getActivity().getWindowManager();
		imageUtil = new ImageUtil(getActivity());
		rl_canvers = (RelativeLayout) getView().findViewById(R.id.rl_canvers);
		root = (RelativeLayout) getView().findViewById(R.id.root);
		// Must run before initFragment, which sizes the indicator bitmap from pwidth.
		pwidth = wm.getDefaultDisplay().getWidth();
		pheight = wm.getDefaultDisplay().getHeight();
		initFragment();
		mTitle = (TitleView) this.getView().findViewById(R.id.title);
		mTitle.setTitle("管理中心");

		Button rigthBtn = mTitle.getRightButton();
		rigthBtn.getLayoutParams();
		// Picks the button height by exact width; 720 gives 70, 480 and 540 give 50, anything over
		// 800 gives 100.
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

		mTitle.setRightButtonBg(getActivity(), 0, mH, mW);
		// The stored user id, or 0 when none has been saved.
		uid = PreferenceUtils.getPrefInt(getActivity(), "uid", 0);

		mTitle.setRightButton("记录血糖", new OnRightButtonClickListener() {

			@Override
			public void onClick(View button) {
				// Request code 3 goes through the activity, so the result reaches the activity's
				// onActivityResult first.
				if (mFaceViewPager.getCurrentItem() == 0) {
					Intent intent = new Intent(getActivity(), TodayRecordNewActivity.class);
					getActivity().startActivityForResult(intent, 3);
				}
			}
		});
	}

	/**
	 * What 1 carries a Bitmap in obj that is saved and shown in iv_pop, so initPopMenu must have
	 * built the popup first; what 2 only closes the dialog and shows a failure toast for 1000 ms.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				BaseActivity.dissMissDialog2(mActivity);
				Bitmap bitmap = (Bitmap) msg.obj;

				xuetangPath = saveMyBitmap(bitmap);
				imageUtil.getImageLoader().displayImage("file:///" + xuetangPath, iv_pop, imageUtil.getImageDisplayImageOptions());
				break;
			case 2:
				BaseActivity.dissMissDialog2(mActivity);
				T.show(getActivity(), "血糖图片获取失败!", 1000);
				break;

			default:
				break;
			}

		};
	};

	/**
	 * Shows a full-screen guide dialog that closes when its root layout is tapped.
	 */
	private void initDialog() {
		dialog = new Dialog(getActivity(), R.style.Dialog_Fullscreen); // 创建自定义样式dialog
		dialog.setContentView(R.layout.guide_activity); // 设置布局
		ImageView view = (ImageView) dialog.findViewById(R.id.imageView_1);
		ImageView view1 = (ImageView) dialog.findViewById(R.id.imageView_2);
		frameLayout_root = (FrameLayout) dialog.findViewById(R.id.frameLayout_root);
		frameLayout_root.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout's root layout parameters are not applied
		// against the container.
		return inflater.inflate(R.layout.activity_record, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// isFlag comes from BaseFragment and gates page timing in MobclickAgent; onPause ends it
		// under the same check.
		if (isFlag) {
			MobclickAgent.onPageStart(this.getClass().getName());
		}
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("page", "br_jl_zhuye");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A visit record is sent on every resume, using uid 0 if none is stored.
		int uid = PreferenceUtils.getPrefInt(getActivity(), "uid", 0);
		send("https://api.clinic.example:8293/api/visitpage/" + uid + "/", jsonData);
	}

	public void onPause() {
		super.onPause();
		if (isFlag) {
			MobclickAgent.onPageEnd(this.getClass().getName());
		}
	}

	@SuppressWarnings("deprecation")
	private void initPopMenu() {

		// The popup and its views are built once and reused; its width is 95% of the device width,
		// e.g. 684 on a 720-pixel screen.
		if (mPop == null) {
			View view = getActivity().getLayoutInflater().inflate(R.layout.pop_kuaisufaqi, null);
			btn_pop_sure = (Button) view.findViewById(R.id.btn_pop_sure);
			et_pop_msg = (EditText) view.findViewById(R.id.et_pop_msg);
			tv_pop_title = (TextView) view.findViewById(R.id.tv_pop_title);
			iv_pop = (ImageView) view.findViewById(R.id.iv_pop);
			int w = (int) (T.getDeviceWidth(getActivity()) * 0.95);
			mPop = new PopupWindow(view, w, ViewGroup.LayoutParams.WRAP_CONTENT);
			// A non-null background drawable is set on the popup so that outside touches and the
			// back key can dismiss it.
			mPop.setBackgroundDrawable(new BitmapDrawable());
		}

		if (mPop.isShowing()) {
			mPop.dismiss();
		}

		// The dismiss listener is attached again on every call and hides the rl_canvers overlay.
		mPop.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				rl_canvers.setVisibility(View.GONE);
			}
		});

		btn_pop_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int duid = PreferenceUtils.getPrefInt(getActivity(), "druid", 0);
				String userJid = duid + BaseActivity.YUMING;
				String userName = PreferenceUtils.getPrefString(getActivity(), "dname", "");
				String dhead = PreferenceUtils.getPrefString(getActivity(), "dhead", "");
				String msg = et_pop_msg.getText().toString();
				String pic = null;
				JSONObject jsonData = new JSONObject();
				int uid = PreferenceUtils.getPrefInt(getActivity(), "uid", 0);

				// Page 0 sends the saved lastBingliPicPath and page 1 sends xuetangPath; pic stays
				// null on any other page.
				if (mFaceViewPager.getCurrentItem() == 0) {
					pic = PreferenceUtils.getPrefString(getActivity(), "lastBingliPicPath", "");
					try {
						jsonData.put("page", "br_bl_tiwen_queren_anniu");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (mFaceViewPager.getCurrentItem() == 1) {
					pic = xuetangPath;
					try {
						jsonData.put("page", "br_xt_tiwen_queren_anniu");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// The visit record is sent before the message check, so it goes out even when the
				// message is empty.
				send("https://api.clinic.example:8293/api/visitpage/" + uid + "/", jsonData);

				// Only a non-empty message opens the chat and closes the popup; otherwise a toast
				// shows for 1000 ms and the popup stays open.
				if (msg != null && !"".equals(msg)) {
					startChatActivity(userJid, userName, "http://api.clinic.example:8000/" + dhead, msg, pic, 1, true);
					mPop.dismiss();
				} else {
					T.show(getActivity(), "提问内容不能为空!", 1000);
				}
			}
		});
	}

	private void startChatActivity(String userJid, String userName, String head, String msg, String pic, int flag, boolean isTodoctor) {
		Intent chatIntent = new Intent(getActivity(), ChatActivity.class);
		// The user JID is passed as the intent's data URI rather than as an extra.
		Uri userNameUri = Uri.parse(userJid);
		chatIntent.setData(userNameUri);
		chatIntent.putExtra(ChatActivity.INTENT_EXTRA_USERNAME, userName);
		chatIntent.putExtra("head", head);
		chatIntent.putExtra("isTodoctor", isTodoctor);
		chatIntent.putExtra("msg", msg);
		chatIntent.putExtra("pic", pic);
		chatIntent.putExtra("flag", flag);

		startActivity(chatIntent);
	}

	/**
	 * Writes the bitmap as a PNG into the glucose cache folder and returns its absolute path, or
	 * null if the output stream cannot be opened.
	 */
	public String saveMyBitmap(Bitmap mBitmap) {
		String path = Constants.XUETANG_CACHE_IMAGE_FILE_PATH;
		File savedir = new File(path);
		if (!savedir.exists()) {
			savedir.mkdirs();
		}
		// currentThreadTimeMillis is the thread's CPU time, not wall-clock time, and only serves
		// as a file-name prefix.
		File f = new File(path, SystemClock.currentThreadTimeMillis() + "xuetang.png");
		try {
			// A failure here is ignored, since opening the FileOutputStream below creates the file
			// anyway.
			f.createNewFile();
		} catch (IOException e) {
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		// PNG is lossless, so the quality value of 100 does not change the output.
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		// Flush and close failures are only logged; the path is still returned.
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return f.getAbsolutePath();
	}

	/**
	 * Passes the result to the glucose fragment first, then to the base class.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Util.print("科比麦迪---");
		xuetangRecordFregment.onActivityResult(requestCode, resultCode, intent);
		super.onActivityResult(requestCode, resultCode, intent);
	}
}
