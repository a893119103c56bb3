/*
 * Shows one circle post held by the application object: its author, time, HTML body, image grid,
 * the names of users who marked "care" (a like), and its comments. It also lets the user comment,
 * reply to a comment, like, or delete their own post. onCreate reads the post from XXApp, splits
 * its comments by ctype into arr_zan (0) and arr_pinglun (1), builds the views and hides empty
 * sections. initPopWindow then builds the popup that showPop later places and refreshes. Sending a
 * comment or a like updates the views first and then posts JSON through NetUtil.send. The static
 * handler turns message codes into toasts through the static mActivity.
 */
package com.melsanor.yixin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.adapter.GridZanAdapter;
import com.selrelio.adapter.ImageAdapter3;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.ImageUtil;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.melsanor.yixin.model.result.CommentsResult;
import com.melsanor.yixin.model.result.TangYouQuanResult;
import com.melsanor.yixin.model.result.UserResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.maxwin.view.MyGridView;
import me.maxwin.view.WordWrapView;

import org.json.JSONException;
import org.json.JSONObject;

import tools.ImageUtils;

/**
 * Serves as click listener for the send button, the input bar and the delete text; other ids fall
 * through to default and do nothing.
 */
public class TangyouquanDetailActivity extends SwipeBackActivity implements View.OnClickListener {
	
	/**
	 * The post being shown, taken from XXApp in onCreate; when it is null only the popup and title
	 * bar are set up.
	 */
	private TangYouQuanResult tangYouQuanResult;
	/**
	 * Logged-in user's id read from preferences, 0 when none is stored; sent as "uid" in every
	 * comment and like request body.
	 */
	int uid;
	private TextView tv_name;
	private TextView tv_tangyouquanType;
	private TextView tv_time;
	private TextView tv_content;
	GridZanAdapter 	  zanAdapter;
	private GridView gridView;
	private ImageView btn_pop_close;
	ImageView iv_zan;
	TextView tv_zan;
	RelativeLayout rl_zan;
	
	
	private Button btn_send;
	/**
	 * Comments with ctype 1, filled only in onCreate; comments the user sends here are added as
	 * views but not to this list.
	 */
	private List<CommentsResult> arr_pinglun;
	/**
	 * Entries with ctype 0 (likes); onCreate fills it from the post and a new local like is
	 * prepended, so the name list shows the user first.
	 */
	private List<CommentsResult> arr_zan;
	private EditText et_pinglun;
	TextView tv_a_name_dianji; //被点击评论的昵称
	/**
	 * True when the next sent comment is a reply to the tapped comment's author; comment row taps
	 * set it, while the popup's comment entry and each send clear it.
	 */
	private boolean isHuifui;
	/**
	 * Input bar holding et_pinglun and btn_send; VISIBLE while typing, INVISIBLE otherwise, and
	 * back press closes it before leaving.
	 */
	private LinearLayout ll_bottom;
	private LinearLayout ll_zan;
	
	
    private View view_sp;
	private LinearLayout ll_pinglun;
	private WordWrapView mWordWrapView;
	
	 ImageUtil imageUtil;
	 
	 private ImageView iv_dianzan;
		private ImageView iv_head;
		private TextView tv_del;

		LayoutInflater inflater = null;
		MyGridView  gridview_zan;
		private ImageView imgButton;
		private InputMethodManager mInputMethodManager;
		private PopupWindow popupWindow;
		private RelativeLayout relativelayout_zan;
		private TitleView mTitle;
	
		/**
		 * Static so the static handler can show toasts; each onCreate overwrites it with the
		 * newest instance.
		 */
		private static Activity mActivity;
		
		
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
        MobclickAgent.updateOnlineConfig(this);
		mActivity = this;
		
		XXApp.getInstance().addActivity(this);
		arr_zan = new ArrayList<CommentsResult>();
		arr_pinglun = new ArrayList<CommentsResult>();
		imageUtil = new ImageUtil(this);
		uid = PreferenceUtils.getPrefInt(mActivity, "uid", 0);
		// The post is handed over through the application object rather than the intent, so
		// opening this screen without setting it leaves tangYouQuanResult null.
		tangYouQuanResult = XXApp.getInstance().getTangYouQuanResult();
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		et_pinglun = (EditText) findViewById(R.id.et_pinglun);
		ll_zan = (LinearLayout) findViewById(R.id.ll_zan);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		btn_send = (Button) findViewById(R.id.btn_send);
		gridview_zan  =  (MyGridView) findViewById(R.id.gridview_zan);
		
		relativelayout_zan = (RelativeLayout) findViewById(R.id.relativelayout_zan);
		view_sp = (View) findViewById(R.id.view_sp);

		ll_pinglun = (LinearLayout) findViewById(R.id.ll_pinglun);
		mWordWrapView = (WordWrapView)findViewById(R.id.view_wordwrap);
		
		ll_bottom.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		
		inflater = LayoutInflater.from(this);
		imgButton = (ImageView)findViewById(R.id.imgButton);
		//点击弹出关心/评论菜单
		imgButton.setOnClickListener(new popAction());
		iv_head = (ImageView)findViewById(R.id.iv_head);
		iv_dianzan = (ImageView)findViewById(R.id.iv_dianzan);
		tv_name = (TextView)findViewById(R.id.tv_name);
		tv_tangyouquanType = (TextView)findViewById(R.id.tv_tangyouquanType);
		tv_content = (TextView)findViewById(R.id.tv_content);
		tv_time = (TextView)findViewById(R.id.tv_time);
		tv_del = (TextView)findViewById(R.id.tv_del);
		tv_del.setOnClickListener(this);
		if(tangYouQuanResult!=null){
			tv_name.setText(tangYouQuanResult.getShare().getUser().getNickname());
			
			int myUid = PreferenceUtils.getPrefInt(TangyouquanDetailActivity.this, "uid", 0);
			Util.print("myuid--"+myUid+"--otherUid--"+tangYouQuanResult.getShare().getUser().getUid());
			// The delete text appears only when the stored uid equals the post author's uid.
			if(myUid == tangYouQuanResult.getShare().getUser().getUid()){
				tv_del.setVisibility(View.VISIBLE);
			}else{
				tv_del.setVisibility(View.GONE);
			}
			//stype:分享类型【0：分享，1：求助】
			int type = tangYouQuanResult.getShare().getStype();
			// Any stype other than 0 or 1 leaves the label text from the layout unchanged.
			if(type == 0){
				tv_tangyouquanType.setText("【分享】");
			}
			if(type == 1){
				tv_tangyouquanType.setText("【求助】");
			}
			// stime is parsed as "yyyy-MM-dd HH:mm:ss" and only hours and minutes are kept, e.g. a
			// time part of 09:05:30 shows "09:05"; a parse failure leaves str empty, so the time
			// view shows nothing.
			SimpleDateFormat  sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");     
			Date date;
			String str = "";
			try {
				date = sdf.parse(tangYouQuanResult.getShare().getStime());
				 str = new SimpleDateFormat("HH:mm").format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}  
			
			// sdata is HTML; LinkMovementMethod makes links inside it respond to taps.
			tv_content.setText(Html.fromHtml(tangYouQuanResult.getShare().getSdata()));
			tv_content.setMovementMethod(LinkMovementMethod.getInstance());
			tv_time.setText(str);
			//头像
			if(!"".equals(tangYouQuanResult.getShare().getUser().getHead())){
				imageUtil.getImageLoader().displayImage("http://api.app.example:8000/"+tangYouQuanResult.getShare().getUser().getHead(), iv_head,
						imageUtil.getImageDisplayImageOptions());
			}else{
				iv_head.setImageResource(R.drawable.nan);
			}
			
			//组装数据
			for(int i=0;i<tangYouQuanResult.getShare().getComments().size();i++){
				if(tangYouQuanResult.getShare().getComments().get(i).getCtype() ==0){
					arr_zan.add(tangYouQuanResult.getShare().getComments().get(i));
				}
				if(tangYouQuanResult.getShare().getComments().get(i).getCtype() ==1){
					LinearLayout pinglun_item = (LinearLayout)LayoutInflater.from(mActivity).inflate(R.layout.pinglun_item, null);
					arr_pinglun.add(tangYouQuanResult.getShare().getComments().get(i));
					TextView tv_a_name = (TextView) pinglun_item.findViewById(R.id.tv_a_name);
					TextView tv_a_content = (TextView) pinglun_item.findViewById(R.id.tv_a_content);
					tv_a_name.setText(tangYouQuanResult.getShare().getComments().get(i).getUser().getNickname()+":");
					tv_a_content.setText(tangYouQuanResult.getShare().getComments().get(i).getCdata());
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(3, 10, 3, 3);
					pinglun_item.setLayoutParams(lp);
					ll_pinglun.addView(pinglun_item);
					
					
					// Tapping a comment row remembers its name view, opens the input bar and
					// switches to reply mode.
					pinglun_item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LinearLayout pinglun_item_dianji = (LinearLayout) v;
							tv_a_name_dianji = (TextView) pinglun_item_dianji.findViewById(R.id.tv_a_name);
							TextView tv_a_content_dianji = (TextView) pinglun_item_dianji.findViewById(R.id.tv_a_content);
							System.out.println("tv_a_name_dianji----"+tv_a_name_dianji.getText().toString()+"---"+tv_a_content_dianji.getText().toString());
							
							show();
							// Names are displayed with a trailing ":", so dropping the last
							// character gives the bare name, e.g. "abc:" becomes "abc" for the
							// hint.
							String str = tv_a_name_dianji.getText().toString().substring(0,tv_a_name_dianji.getText().toString().length()-1);
							Log.i("123", "str--"+str);
							et_pinglun.setHint("我回复:"+str);
							isHuifui = true;
						}
					});
				}
				
			}
			


			// One TextView per like name, in arr_zan order, wrapped across lines by the
			// WordWrapView.
			mWordWrapView.removeAllViews();
			for (int i = 0; i < arr_zan.size(); i++) {// 动态生成TextView
				TextView textview = new TextView(this);
				textview.setTextColor(this.getResources().getColor(R.color.dianzan_text_color));
				textview.setText(arr_zan.get(i).getUser().getNickname()); // 设置TextView文本
				mWordWrapView.addView(textview); // 将TextView加入到wordwrapview中
			}
			//没有评论 隐藏评论部分
			if(arr_pinglun.size() ==0){
				ll_pinglun.setVisibility(View.GONE);
			}
			//没有点赞 隐藏 点赞部分
			if(arr_zan.size() ==0){
				relativelayout_zan.setVisibility(View.GONE);
			}
			//没有评论有赞
			if(arr_pinglun.size() ==0 && arr_zan.size() >0){
				ll_pinglun.setVisibility(View.GONE);
				view_sp.setVisibility(View.GONE);
			}
			//有评论没有赞
			if(arr_pinglun.size() >0 && arr_zan.size() ==0){
				relativelayout_zan.setVisibility(View.GONE);
				view_sp.setVisibility(View.GONE);
			}
			//没有评论没有赞
			if(arr_pinglun.size() ==0 && arr_zan.size() ==0){
				relativelayout_zan.setVisibility(View.GONE);
				ll_pinglun.setVisibility(View.GONE);
				view_sp.setVisibility(View.GONE);
			}
			
		}
		// Must run after arr_zan is filled, because the popup's like entry is set to its liked or
		// unliked state from that list.
		initPopWindow();
		gridView = (GridView) findViewById(R.id.gridView);
		if(tangYouQuanResult!=null){
		// Column count follows image count: 1 image gives 1 column, 2 give 2, and any other count,
		// including 0, gives 3.
		if(tangYouQuanResult.getShare().getImages().size() == 1){
			gridView.setNumColumns(1);
		}else if(tangYouQuanResult.getShare().getImages().size() == 2){
			gridView.setNumColumns(2);
		}else{
			gridView.setNumColumns(3);
		}
		int swpx = T.getDeviceWidth(this);
		// Grid width is screen width minus 90 dp; if 90 dp comes to 270 px on a 1080 px wide
		// screen, the adapter gets 810.
		int gw = swpx - ImageUtils.dip2px(this, 90);
		gridView.setAdapter(new ImageAdapter3(tangYouQuanResult.getShare().getImages(), this, gw,null));
		}
		
		
		
		
		mTitle = (TitleView) findViewById(R.id.title);
        mTitle.setTitle("详情");
        // Calls super.onBackPressed directly, so the title's back button leaves even while the
        // input bar is open, unlike the overridden hardware back.
        mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
            	KeyboardUtil.hideSoftInput(TangyouquanDetailActivity.this);
            	TangyouquanDetailActivity.super.onBackPressed();
            }
        });
		
	}


	

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//评论输入
		case R.id.btn_send:
			// Request body for a comment: uid, ctype 1 and cdata.
			JSONObject jsonObjectAll = new JSONObject();
			try {
				jsonObjectAll.put("uid", uid);
				jsonObjectAll.put("ctype", 1);
				// An empty input shows a toast and breaks out of the switch, so nothing is sent
				// and the bar stays open; whitespace-only text is not treated as empty.
				if("".equals(et_pinglun.getText().toString())){
					T.show(mActivity, "评论内容不能为空!", 1000);
					break;
				}
				// Reply text is prefixed with the tapped name including its colon, e.g. name
				// "abc:" and input "hi" give "回复@abc:hi".
				if(isHuifui){
					jsonObjectAll.put("cdata", "回复@"+tv_a_name_dianji.getText().toString()+et_pinglun.getText().toString());
				}else{
					jsonObjectAll.put("cdata",et_pinglun.getText().toString());
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// The new row is built and shown before the request is made, so it appears even when
			// there is no network or sending fails.
			LinearLayout pinglun_item = (LinearLayout)LayoutInflater.from(mActivity).inflate(R.layout.pinglun_item, null);
			TextView tv_a_name = (TextView) pinglun_item.findViewById(R.id.tv_a_name);
			TextView tv_a_content = (TextView) pinglun_item.findViewById(R.id.tv_a_content);
			String myname = PreferenceUtils.getPrefString(mActivity, "nickname", "");
			tv_a_name.setText(myname+":");

			if(isHuifui){
				tv_a_content.setText("回复@"+tv_a_name_dianji.getText().toString()+et_pinglun.getText().toString());
			}else{
				tv_a_content.setText(et_pinglun.getText().toString());
			}
			pinglun_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LinearLayout pinglun_item_dianji = (LinearLayout) v;
					tv_a_name_dianji = (TextView) pinglun_item_dianji.findViewById(R.id.tv_a_name);
					TextView tv_a_content_dianji = (TextView) pinglun_item_dianji.findViewById(R.id.tv_a_content);
					System.out.println("tv_a_name_dianji----"+tv_a_name_dianji.getText().toString()+"---"+tv_a_content_dianji.getText().toString());
					
					show();
					et_pinglun.setHint("我回复:"+tv_a_name_dianji.getText().toString().substring(0,tv_a_name_dianji.getText().toString().length()-1));
					isHuifui = true;
				}
			});
			ll_pinglun.setVisibility(View.VISIBLE);
			// Index 0 puts the user's new comment above the ones loaded from the post.
			ll_pinglun.addView(pinglun_item,0);
			//有点赞时显示点赞区域
			if(arr_zan.size() > 0){
				relativelayout_zan.setVisibility(View.VISIBLE);
				view_sp.setVisibility(View.VISIBLE);
			}
			// The post's sid selects the target in the request path; the tag string passed along
			// distinguishes a comment from a like.
			if (NetUtil.isNetworkConnected(mActivity)) {
				int sid = tangYouQuanResult.getShare().getSid();
				NetUtil.send(mActivity, "https://api.app.example:8293/api/sharedetail/"+sid+"/",jsonObjectAll, "TangyouquanDetailActivity-pinglun");
			}else{
				T.show(mActivity, "网络连接有问题!", 1000);
			}
			// Clears the input, hides the bar and keyboard; isHuifui is reset afterwards so the
			// next comment is plain unless a row is tapped again.
			colse();
			
			isHuifui = false;
			
			break;
			//删除
			case R.id.tv_del:
				// Asks for confirmation; the positive button shows a progress dialog that delete()
				// dismisses in both of its callbacks.
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle("提示")
					   .setMessage("确认删除话题?")
					   .setPositiveButton("删除", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (NetUtil.isNetworkConnected(mActivity)) {
								int sid = tangYouQuanResult.getShare().getSid();
								BaseActivity.showDialog2(mActivity, "正在删除...");
								delete("https://api.app.example:8293/api/sharedetail/"+sid+"/");
							}else{
								T.show(mActivity, "网络连接有问题!", 1000);
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				
				alert.create().show();
				break;

		default:
			break;
		}
		
	}

	

	private void initPopWindow() {

		View popView = inflater.inflate(R.layout.pop_pinglun, null);
		// The popup is half the screen wide and gets a transparent background drawable.
		popupWindow = new PopupWindow(popView, T.getDeviceWidth(this) / 2, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
	        RelativeLayout rl_pinglun = (RelativeLayout) popView.findViewById(R.id.rl_pinglun);
	         rl_zan = (RelativeLayout) popView.findViewById(R.id.rl_zan);
	         iv_zan = (ImageView) popView.findViewById(R.id.iv_zan);
	         tv_zan = (TextView) popView.findViewById(R.id.tv_zan);
	        
	        
	        
	        popupWindow.setAnimationStyle(R.style.PopMenuAnimation);
	        // The user has already liked when any arr_zan entry has ctype 0 and the stored uid;
	        // then the like entry is disabled and shows the liked text and icon.
	        boolean isZan =false;
	        for(int i=0;i<arr_zan.size();i++){
	        	int cUid = arr_zan.get(i).getUser().getUid();
	        	int ctype = arr_zan.get(i).getCtype();
	        	int myUid = PreferenceUtils.getPrefInt(TangyouquanDetailActivity.this, "uid", 0);
	        	if(cUid == myUid && ctype ==0){
	        		isZan = true;
	        		break;
	        	}
	        }
			if(isZan){
				rl_zan.setEnabled(false);
				tv_zan.setText("已关心");
				iv_zan.setImageResource(R.drawable.zan_pressed);
			}else{
				rl_zan.setEnabled(true);
				tv_zan.setText("关心");
				iv_zan.setImageResource(R.drawable.zan1);
			}
		  
	       
	        rl_zan.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					
					
					// The popup closes first; without a network the method returns before any
					// local change, so no like is shown.
					popupWindow.dismiss();
					if (!NetUtil.isNetworkConnected(mActivity)) {
						T.show(mActivity, "网络连接有问题!", 1000);
						return;
					}
					 JSONObject jsonObjectAll = new JSONObject();

					try {
						jsonObjectAll.put("uid", uid);
						jsonObjectAll.put("ctype",0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// A local like entry with the stored nickname and uid is prepended, and the
					// whole name list is rebuilt from arr_zan.
					CommentsResult commentsResult = new CommentsResult();
					UserResult userResult = new UserResult();
					String myname = PreferenceUtils.getPrefString(mActivity, "nickname", "");
					commentsResult.setCtype(0);
					userResult.setNickname(myname);
					userResult.setUid(uid);
					commentsResult.setUser(userResult);
					arr_zan.add(0,commentsResult);

					
					relativelayout_zan.setVisibility(View.VISIBLE);
					// The comment section and separator come back only when comments exist,
					// matching the visibility rules in onCreate.
					if(arr_pinglun.size() >0){
						ll_pinglun.setVisibility(View.VISIBLE);
						view_sp.setVisibility(View.VISIBLE);
					}
					mWordWrapView.removeAllViews();
					for (int i = 0; i < arr_zan.size(); i++) {// 动态生成TextView
						TextView textview = new TextView(TangyouquanDetailActivity.this);
						textview.setTextColor(TangyouquanDetailActivity.this.getResources().getColor(R.color.dianzan_text_color));
						textview.setText(arr_zan.get(i).getUser().getNickname()); // 设置TextView文本
						mWordWrapView.addView(textview); // 将TextView加入到wordwrapview中
					}
					if (NetUtil.isNetworkConnected(mActivity)) {
						int sid = tangYouQuanResult.getShare().getSid();
						NetUtil.send(mActivity, "https://api.app.example:8293/api/sharedetail/"+sid+"/",jsonObjectAll, "TangyouquanDetailActivity-dianzan");
					}else{
						T.show(mActivity, "网络连接有问题!", 1000);
					}
					
				}
			});
	        
	        // The comment entry clears reply mode and the hint, so text sent next is a plain
	        // comment on the post.
	        rl_pinglun.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					isHuifui = false;
					et_pinglun.setHint("");
					System.out.println("rl_pinglun---点击");
					popupWindow.dismiss();
					show();
				}
			});
	         
	         
	         
	   
	}

	
	
	/**
	 * Reads the tapped button's screen position; showPop uses only the y value.
	 */
	public class popAction  implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			int x = location[0];
			int y = location[1];
			showPop(v, x, y);
		}
		
	}
	public void showPop(View parent, int x, int y) {
		
			// Anchored top-right, offset by half the anchor's width, and raised above the button
			// by its height plus 40 px.
			popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.RIGHT, parent.getWidth() / 2, y - imgButton.getHeight() - 40);
			
			// Focus and outside-touch flags are set after showing, and update() applies them to
			// the visible popup.
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.update();
			popupWindow.isShowing();
		

		// Same check as in initPopWindow, repeated here because a like added after the popup was
		// built must show as liked the next time it opens.
		boolean isZan =false;
        for(int i=0;i<arr_zan.size();i++){
        	int cUid = arr_zan.get(i).getUser().getUid();
        	int ctype = arr_zan.get(i).getCtype();
        	int myUid = PreferenceUtils.getPrefInt(TangyouquanDetailActivity.this, "uid", 0);
        	if(cUid == myUid && ctype ==0){
        		isZan = true;
        		break;
        	}
        }
		if(isZan){
			rl_zan.setEnabled(false);
			tv_zan.setText("已关心");
			iv_zan.setImageResource(R.drawable.zan_pressed);
		}else{
			rl_zan.setEnabled(true);
			tv_zan.setText("关心");
			iv_zan.setImageResource(R.drawable.zan1);
		}
	  
	}
	/**
	 * Opens the input bar and focuses the field; the keyboard is shown after a delay so it follows
	 * the focus change.
	 */
	public void show() {
		ll_bottom.setVisibility(View.VISIBLE);
		et_pinglun.setFocusableInTouchMode(true);
		et_pinglun.requestFocus();
		KeyboardUtil.showSoftInputDelay(et_pinglun);
	}
	public void colse() {
		// INVISIBLE rather than GONE keeps the bar's layout space.
		ll_bottom.setVisibility(View.INVISIBLE);
		et_pinglun.setText("");
		KeyboardUtil.hideSoftInput(mActivity);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page and session tracking run only when isFlag is set.
		if (isFlag) {
			MobclickAgent.onPageStart(getClass().getName());
			MobclickAgent.onResume(this);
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

	/**
	 * Static handler shared by every instance; codes 1 and 2 toast the like result, 3 and 4 the
	 * comment result, 6 only logs, and other codes are ignored.
	 */
	public static Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Messages are handled only while the handling thread is not interrupted;
			// super.handleMessage still runs either way.
			if (!Thread.currentThread().isInterrupted()) {
				String response = msg.getData().getString("response");
				System.out.println("糖友圈点赞评论---" + response);
				switch (msg.what) {
				case 1:
					T.show(mActivity, "已关心", 1000);
					break;
				case 2:
					System.out.println("what2---"+response);
					T.show(mActivity, "关心失败", 1000);
					break;
				case 3:
					System.out.println("详细页面评论成功");
					T.show(mActivity, "评论成功", 1000);
					break;
				case 4:
					System.out.println("what2---"+response);
					T.show(mActivity, "评论失败", 1000);
					break;
				case 6:
					System.out.println("what2---"+response);
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}

	};
	
	//删除请求
		public void delete(String url){
			
			// Sends the DELETE request; the progress dialog shown before this call is dismissed on
			// success and on failure.
			NetUtil.delete(mActivity, url, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					BaseActivity.dissMissDialog2(mActivity);
					T.show(mActivity, "话题删除成功", 1000);
					Util.print("util---话题删除成功" + responseInfo.result);
					KeyboardUtil.hideSoftInput(TangyouquanDetailActivity.this);
					// On success the screen closes through super.onBackPressed, and the post's sid
					// is then stored through XXApp.setDelSid.
					TangyouquanDetailActivity.super.onBackPressed();
					 int sid = tangYouQuanResult.getShare().getSid();
					 XXApp.getInstance().setDelSid(sid);
					
				}
				@Override
				public void onFailure(HttpException exception, String msg) {
					// On failure the screen stays open and only a toast is shown.
					BaseActivity.dissMissDialog2(mActivity);
					T.show(mActivity, "话题删除失败", 1000);
					Util.print("util---话题删除失败" + msg);
				}
			});
		}
		
		@Override
		public void onBackPressed() {
			// The first back press only hides an open input bar; a second press leaves the screen.
			if(ll_bottom.getVisibility() == View.VISIBLE){
				ll_bottom.setVisibility(View.INVISIBLE);
			}else{
				super.onBackPressed();
			}
		}
}
