/*
 * A two-page consultation tab. A ViewPager holds a WenzenFregment and a SiliaoFregment, two text
 * labels switch between them, and an indicator image half the screen wide slides under the active
 * label as pages scroll. The title bar's right button opens a drop-down popup whose two entries
 * launch other activities, and it shows a one-time guide dialog on its first use.
 * onActivityCreated runs the setup in order (screen size, popup, pager, title), and the button
 * click and the popup's dismiss callback share clickCount to keep the button icon in step. On
 * resume and pause the fragment posts device data, and activity results are forwarded to the
 * second page.
 */
package com.wangjie.fragmenttabhost;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.adapter.NewsFragmentPagerAdapter;
import com.selrelio.util.ImageUtil;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.Utils;
import com.melsanor.yixin.activity.Activity_HTML5;
import com.melsanor.yixin.activity.AskDoctorActivity;
import com.melsanor.yixin.activity.BaseFragment;
import com.melsanor.yixin.activity.ChatActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class TabAFmNew extends BaseFragment implements View.OnClickListener,
		TitleView.OnLeftButtonClickListener, PopupWindow.OnDismissListener{
		private ImageView view_bg;
		private ViewPager mFaceViewPager;
		/**
		 * Static so it can be reached without an instance; onDestroyView clears it only while it
		 * still points at this fragment's title view.
		 */
		public static TitleView mTitle;
		private TextView tv_jz,tv_sl;
		PopupWindow mPop;
		Button rigthBtn;
		private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		
		public FullRecordFragment full;
		
		Activity mActivity = null;
		private Dialog dialog;
		private FrameLayout frameLayout_root;
		int clickCount=0;// odd while the quick-ask popup is shown
		/**
		 * Screen size in pixels, taken in onActivityCreated; pwidth must be set before
		 * initFragment because the indicator bitmap and its offsets are derived from half of it.
		 */
		int pwidth, pheight;
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
		}
	    private View mParent;
		private void initFragment() {	
			tv_jz=(TextView) getView().findViewById(R.id.tv_jz);
			tv_sl=(TextView) getView().findViewById(R.id.tv_sl);
			tv_jz.setOnClickListener(this);
			tv_sl.setOnClickListener(this);
			mFaceViewPager = ((ViewPager) getView().findViewById(R.id.mViewPager));
			 view_bg = (ImageView) getView().findViewById(R.id.view_bg);
			// The list outlives view recreation, so the two page fragments are created once and
			// the same instances are handed to a new adapter each time the view is rebuilt.
			if (fragments.isEmpty()) {
				fragments.add(new WenzenFregment());
				fragments.add(new SiliaoFregment());
			}
			wenzenFregment = (WenzenFregment) fragments.get(0);
			siliaoFregment=(SiliaoFregment) fragments.get(1);
		
			NewsFragmentPagerAdapter adapter = new NewsFragmentPagerAdapter(getChildFragmentManager(),
					fragments);
			// With only two pages, a limit of 1 keeps both page fragments alive while either is
			// shown.
			mFaceViewPager.setOffscreenPageLimit(1);
			mFaceViewPager.setAdapter(adapter);
			mFaceViewPager.setOnPageChangeListener(pageListener);
			// tab indicator line, half the screen wide
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tab_line);
			// Crops the drawable to half the screen width by 6 px, e.g. 360x6 on a 720-px-wide
			// screen; createBitmap requires tab_line to be at least that large.
			Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, pwidth/2, 6);
			 view_bg.setImageBitmap(b);
		}

		public  ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Both labels go back to grey first so only the page just selected keeps the
				// highlight colour.
				tv_jz.setTextColor(0xff999999);
				tv_sl.setTextColor(0xff999999);
				switch (position) {	
				case 0:	
						tv_jz.setTextColor(0xff2cb9ee);			
					break;
				case 1:		
						tv_sl.setTextColor(0xff2cb9ee);				
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// slide the indicator line along with the page
				Matrix matrix = new Matrix();
				// Starts from the left edge of the page in view (0 or half the width) and adds the
				// swipe fraction of half a width; with pwidth 720, page 0 at offset 0.5 gives 0 +
				// 360*0.5 = 180 px, and page 1 at offset 0 gives 360 px.
				switch (arg0) {
				case 0:
					matrix.setTranslate(0, 0);
				break;
				case 1:
					matrix.setTranslate((pwidth/2), 0);						
				break;
				default:
					break;
				}
				float r = (pwidth/2)*arg1;
				matrix.postTranslate(r, 0);
				 view_bg.setImageMatrix(matrix);
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		};

		int mH ,mW;
		private  void initPopMenu() {
						// The popup is built once and reused; a background drawable is set because
						// PopupWindow handles outside touches and back-key dismissal only when it
						// has one.
						if (mPop == null) {
							View view = mActivity.getLayoutInflater().inflate(
									R.layout.pop_taba_kstw, null);
							mPop = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							RelativeLayout rl_free = (RelativeLayout) view.findViewById(R.id.rl_free);
							RelativeLayout rl_zdys = (RelativeLayout) view.findViewById(R.id.rl_zdys);
							rl_free.setOnClickListener(this);
							rl_zdys.setOnClickListener(this);
							mPop.setBackgroundDrawable(new BitmapDrawable());
							// This fragment's onDismiss resets the button icon and advances
							// clickCount whenever the popup closes.
							mPop.setOnDismissListener(this);
						}
						// Hides a popup left showing, so a repeated setup starts with it closed.
						if (mPop.isShowing()) {
							mPop.dismiss();
						}
					}
		@Override
		public void onClick(View v) {	
			switch (v.getId()) {
			case R.id.tv_jz:
				mFaceViewPager.setCurrentItem(0);
				break;
			case R.id.tv_sl:
				mFaceViewPager.setCurrentItem(1);
				break;
			
			// Each popup entry closes the popup first, which also fires onDismiss and restores the
			// button icon.
			case R.id.rl_free:

				mPop.dismiss();				
				Intent intent = new Intent(mActivity, AskDoctorActivity.class);
				mActivity.startActivity(intent);
				
				break;
			case R.id.rl_zdys:
				Util.print("指定医生");
				
				mPop.dismiss();
				int uid=PreferenceUtils.getPrefInt(mActivity, "uid", 0);	
				Intent i = new Intent(mActivity, Activity_HTML5.class);
				i.putExtra("ChoiceDoctors", true);
				// Started from the host activity, so the result is delivered to that activity
				// under request code 9, not directly to this fragment.
				mActivity.startActivityForResult(i, 9);
				
				break;
				
			default:
				break;
			}
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// mActivity and the screen size are set before initPopMenu and initFragment, which
			// both depend on them.
			mActivity = getActivity();
			mParent = getView();
			WindowManager wm = getActivity().getWindowManager();
			imageUtil =new ImageUtil(getActivity());
			int width = wm.getDefaultDisplay().getWidth();
			pwidth=width;
			int height = wm.getDefaultDisplay().getHeight();
			pheight=height;
			initPopMenu();
			initFragment();
			mTitle = (TitleView) getView().findViewById(R.id.title);
			mNetErrorView = mParent.findViewById(R.id.net_status_bar_top);
			mTitle.setTitle("问诊");

			rigthBtn = mTitle.getRightButton();
			rigthBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.quick_ask_bg), null);
			rigthBtn.setCompoundDrawablePadding(7);
			rigthBtn.getLayoutParams();
			// Picks a right-button height by exact screen width: 720 gives 70, 480 and 540 give
			// 50, and anything over 800 gives 100; mW is -2, the value of
			// ViewGroup.LayoutParams.WRAP_CONTENT. Other widths, such as 600 or 800, leave both at
			// their prior values, which are 0 on a fresh instance.
			if(com.selrelio.util.T.getDeviceWidth(mActivity)==720){
				mH=70;
				mW=-2;
			} 
			else if(com.selrelio.util.T.getDeviceWidth(mActivity)==480) {
				mH=50;
				mW=-2;
			} 
			else if(com.selrelio.util.T.getDeviceWidth(mActivity)==540) {
				mH=50;
				mW=-2;
			} 
			else if(com.selrelio.util.T.getDeviceWidth(mActivity)>800) {
				mH=100;
				mW=-2;
			}
			mTitle.setRightButtonBg(getActivity(), 0, mH, mW);
			mTitle.setRightButton("快速提问", new TitleView.OnRightButtonClickListener() {
				
				@Override
				public void onClick(View button) {												
					// The guide dialog appears only on the first tap ever: the flag defaults to
					// true and is stored as false before the dialog opens.
					boolean isFirstChat = PreferenceUtils
							.getPrefBoolean(mActivity, "isFirstpop", true);
					if(isFirstChat){
						PreferenceUtils.setPrefBoolean(mActivity, "isFirstpop", false);
						initDialog();				
					}
					Drawable draw= rigthBtn.getCompoundDrawables()[2];
					// Tap 1 makes the counter 1 and shows the close icon; the dismiss callback
					// then makes it 2 and the ask icon returns.
					clickCount++;
					if(clickCount%2==0){
					rigthBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.quick_ask_bg), null);
					}else{
						rigthBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.questions_close), null);
					}
					mPop.showAsDropDown(mTitle);
					// These settings come after showAsDropDown, so update() is called to apply
					// them to the window already on screen.
					mPop.setAnimationStyle(R.style.popwin_anim_style);
					mPop.setFocusable(true);
					mPop.setOutsideTouchable(true);
					mPop.update();
				}
			});
			// When getNetworkState returns 0 the error bar is shown and the title replaced;
			// otherwise the bar is hidden.
			if (NetUtil.getNetworkState(mActivity) == 0) {
				mNetErrorView.setVisibility(View.VISIBLE);
				mTitle.setTitle("未连接");
				mTitle.hiddenTitleProgressBar();
			} else {
				mNetErrorView.setVisibility(View.GONE);
			}
			
			
			
		}
		
		private void initDialog() {
			// Full-screen guide: the second image is shown first, a tap on it swaps in the first
			// image, and a tap on the root frame closes the dialog.
			dialog = new Dialog(mActivity, R.style.Dialog_Fullscreen);
			dialog.setContentView(R.layout.guide_activity);
			final ImageView iv = (ImageView)dialog.findViewById(R.id.imageView_1);
			final ImageView iv2= (ImageView)dialog.findViewById(R.id.imageView_2);
			ImageView iv3= (ImageView)dialog.findViewById(R.id.imageView_3);
			iv3.setVisibility(View.GONE);
			iv2.setVisibility(View.VISIBLE);
			iv.setVisibility(View.GONE);
			
			String imageUri0 = "drawable://2130837560";
			String imageUri1 = "drawable://2130837559";
			imageUtil.getImageLoader().displayImage(imageUri0, iv, imageUtil.getImageDisplayImageOptions());
			imageUtil.getImageLoader().displayImage(imageUri1, iv2, imageUtil.getImageDisplayImageOptions());
			
			frameLayout_root = ((FrameLayout) dialog.findViewById(R.id.frameLayout_root));
			frameLayout_root.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
				}
			});
			// first tap on the guide shows the second guide image
			iv2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					iv2.setVisibility(View.GONE);
					iv.setVisibility(View.VISIBLE);
					
				}
			});
						
						
			dialog.show();

		}
		ImageUtil imageUtil;
		@Override
		public  View onCreateView(LayoutInflater inflater,
				ViewGroup container,Bundle savedInstanceState) {					
			// Inflated without a parent; the fragment manager attaches the returned view to the
			// container.
			View view = inflater.inflate(R.layout.fregment_tabafm_new, null);
			return view;
		}

		public View mNetErrorView;
		WenzenFregment wenzenFregment;
		SiliaoFregment siliaoFregment;
		
		private Handler mHandler = new Handler() { 
		    @Override 
		    public void handleMessage(Message msg) { 
		        super.handleMessage(msg); 
		               
		        switch (msg.what) { 
		        default:
			        return;
		        }
		    } 
	};



		private void startChatActivity(String userJid, String userName, String head, String msg, String pic, int flag, boolean isTodoctor) {

			// The user JID becomes the intent's data URI, and the other values travel as extras.
			Intent chatIntent = new Intent(getActivity(), ChatActivity.class);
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
	

		
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent intent) {  	
			// Every result is passed to the second page fragment before the base handling; this
			// relies on initFragment having assigned siliaoFregment.
			siliaoFregment.onActivityResult(requestCode, resultCode, intent);
			super.onActivityResult(requestCode, resultCode, intent);
		}
		@Override
		public void onResume() {
			super.onResume();						
			// Page tracking starts only when the inherited isFlag is set, and onPause ends it
			// under the same flag.
			if(super.isFlag){
				MobclickAgent.onPageStart(getActivity().getClass().getName());
			}
			Util.print("TabAFmNew--onResume");
			// Device data is tagged 1 here and 2 in onPause; when no uid is stored (default 0),
			// the uid path segment is left out.
			int uid = PreferenceUtils.getPrefInt(mActivity,"uid", 0);
			JSONObject jsonData=Utils.initDeviceJsonData(mActivity,"BRWZ",1);
			if(uid==0){
				send("https://api.clinic.example:8293/api/deviceinfo/", jsonData);
			}
			else{
				send("https://api.clinic.example:8293/api/deviceinfo/"+uid+"/", jsonData);
			}
			
		}

		@Override
		public void onPause() {
			super.onPause();			
			if(super.isFlag&&getActivity()!=null){
				MobclickAgent.onPageEnd(getActivity().getClass().getName());
			}
			Util.print("TabAFmNew--onPause");
			// mActivity stays null until onActivityCreated, so a pause before that sends nothing.
			if(mActivity!=null){
				int uid = PreferenceUtils.getPrefInt(mActivity,"uid", 0);
				JSONObject jsonData=Utils.initDeviceJsonData(mActivity,"BRWZ",2);
				if(uid==0){
					send("https://api.clinic.example:8293/api/deviceinfo/", jsonData);
					}
				else{
					send("https://api.clinic.example:8293/api/deviceinfo/"+uid+"/", jsonData);
					}			
			}			
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			// Clears the shared static title only if it is still this instance's view, so a title
			// set by another instance is kept and the destroyed view is not held.
			if (mParent != null && mTitle == mParent.findViewById(R.id.title)) {
				mTitle = null;
			}

		}

		@Override
		public void onDismiss() {
			// Runs for every dismissal, including outside taps, so the counter returns to even and
			// the ask icon comes back whatever closed the popup.
			clickCount++;
			rigthBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.quick_ask_bg), null);
		}
}
