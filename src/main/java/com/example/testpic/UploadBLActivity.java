/*
 * Builds the screen for adding or editing one medical check record, with a date, a category, an
 * optional complication screening sub-type, an advice text and up to five photos. Photos from the
 * camera or the gallery are kept in the shared static list Bimp.selectBitmap, shown by the nested
 * GridAdapter, and each one gets a default kind title based on the chosen category. On submit,
 * each photo that has no server URL is compressed and posted on the executor. Each success adds
 * its URL to urls and indexs, and once every local photo is counted the adapter handler calls
 * uploadData. uploadData builds the JSON record, then creates it or replaces it with PUT when flag
 * is 1. Every exit path clears the Bimp state and the temporary image folder, because that state
 * is static and would otherwise carry into the next opening of the screen.
 */
package com.example.testpic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.TimeUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ljphoto.activity.ImageGridActivity;
import com.ljphoto.activity.PhotoActivity;
import com.ljphoto.util.Bimp;
import com.ljphoto.util.ImageItem;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.wangjie.fragmenttabhost.Constants;
import com.selrelio.app.XXApp;
import com.selrelio.service.XXService;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.ImageUtil;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.melsanor.yixin.activity.BaseActivity;
import com.melsanor.yixin.model.IMMessage;
import com.melsanor.yixin.model.Imgs;
import com.melsanor.yixin.model.result.BingliRecordResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.NumericWheelAdapter;
import kankan.wheel.widget.WheelView;

import me.maxwin.view.MyGridView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.ImageUtils;
import tools.StringUtils;
import tools.UIHelper;

/**
 * The activity is its own click listener: onClick handles the date, category and complication
 * fields, the wheel bar buttons, submit and delete, switching on the view id.
 */
public class UploadBLActivity extends SwipeBackActivity implements View.OnClickListener {
	
	/**
	 * Absolute path of the photo that takePhoto asks the camera to write; it is read back when
	 * request code 1 returns.
	 */
	private String theLarge;
	private static final int TAKE_PICTURE = 0x000000;
	private String path = "";
	/**
	 * Category labels, in order; the chosen position is sent as "type", and position 3 is the only
	 * one that needs a complication sub-type.
	 */
	String[] bcflArr = new String[] { "首诊", "复诊", "化验", "并发症筛查", "处方", "入院",
			"出院", "体征", "影像" };
	/**
	 * Complication sub-type labels; the chosen position is sent as "type2", and only when one was
	 * picked.
	 */
	String[] bfzsxArr = new String[] { "眼", "心脏", "肾脏", "足", "血液", "神经系统" };
	/**
	 * Photo kind labels; a photo's position in this array is its title index and is sent as
	 * "imgtype".
	 */
	String[] blzpArr = new String[] { "病历卡", "化验单", "处方", "影像", "其他" };
	private LinearLayout layoutWheelView;
	private WheelView wheelView1;
	private WheelView wheelView2;
	private WheelView wheelView3;
	private TextView tv_date, tv_bcfl, tv_bfzsx,tv_count;
    private LinearLayout ll3;
	private EditText et_title;
	/**
	 * A value of -1 means nothing has been chosen yet; btn_next refuses to submit while index_bcfl
	 * is -1, or while index_bcfl is 3 and index_bfzsx is -1.
	 */
	private int index_bcfl = -1, index_bfzsx = -1;
	private MyGridView noScrollgridview;
	private GridAdapter adapter;
	private Button jalvador_address_Button_leftBar;
	private Button jalvador_address_Button_rightBar;
	int mW,mH;
 	private int uid;
 	private XXService mService = null;
 	/**
 	 * Up to six ReleaseThread jobs compress and upload photos at the same time; shut down in
 	 * onDestroy.
 	 */
 	ExecutorService mExcetuorService = null;
 	Button btn_next;
 	private Button btn_queren,btn_delect;
 	
 	/**
 	 * urls collects the server URLs returned for newly uploaded photos in completion order;
 	 * tempurls holds the relative URLs of the photos the record already had when opened for
 	 * editing.
 	 */
 	private List<String> urls,tempurls;
 	/**
 	 * Runs parallel to urls: entry i is the title index of the photo whose upload produced urls
 	 * entry i, so both lists must be added to and cleared together.
 	 */
 	private List<Integer> indexs;
 	/**
 	 * Copy of the category index that is used only to pick default photo titles in onRestart and
 	 * onActivityResult.
 	 */
 	int selectBcflIndex;
	private View parentView;
	LinearLayout ll_popup;//图片选择器
	private PopupWindow pop = null;
	/**
	 * Set to 1 when the user leaves for the camera or the picker, so that onRestart gives new
	 * photos default titles; set to 2 when leaving for the photo preview. It is static, so
	 * onDestroy resets it to 0.
	 */
	public static int gotoFlag;
	/**
	 * Static reference used by the static handler and the upload callbacks; it is assigned in
	 * onCreate, so messages must not arrive before that.
	 */
	static Activity mActivity;
	private TitleView mTitle;
	/**
	 * Handles the create result: what 1 means success and what 2 means failure. The dialog opened
	 * by showDialog2 is closed in both cases.
	 */
	public static Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(!Thread.currentThread().isInterrupted()){
				BaseActivity.dissMissDialog2(mActivity);
				String response =msg.getData().getString("response");
				System.out.println("上传返回---"+response);
				switch (msg.what) {
				case 1:
					System.out.println("成功---"+response);
					T.show(mActivity, "上传成功", 1000);
					// Clears the temporary images and the static selection so the next screen
					// starts empty, then closes the activity.
					FileUtils.deleteDir();//清除临时图片
					Bimp.selectBitmap.clear();
					Bimp.tempSelectBitmap.clear();
					Bimp.max = 0;
					mActivity.finish();
					// The chat recipient JID is the stored "druid" preference followed by the
					// BaseActivity.YUMING suffix; the sender JID is built the same way from "uid".
					XXService mXxService=XXApp.getInstance().getmXxService();
					int duid = PreferenceUtils.getPrefInt(mActivity, "druid", 0);
					String userJid = new StringBuilder(String.valueOf(duid)).append(BaseActivity.YUMING).toString();
					
					// Builds a type 8 chat message with empty content and a random UUID id. It is
					// serialised with Gson and sent only when the XXService instance exists.
					IMMessage imMessage = new IMMessage();
					int uid = PreferenceUtils.getPrefInt(mActivity, "uid", 0);
					imMessage.setJid( new StringBuilder(String.valueOf(uid)).append(BaseActivity.YUMING).toString() );
					imMessage.setName(PreferenceUtils.getPrefString(mActivity, "name", ""));
					imMessage.setFromJid("");
					imMessage.setHeadPicUrlStr("");
					imMessage.setPicUrlStr("");
					imMessage.setPicPath("");
					String time = new StringBuilder(String.valueOf(TimeUtil.getDate())).toString();
					System.out.println("发送的时间---time--"+time);
					imMessage.setTime(time);// 获取时间
					imMessage.setMsgId(UUID.randomUUID().toString());
					imMessage.setType(8);
					imMessage.setContent("");
					imMessage.setSfType(0);

					
					Gson gson = new Gson();
					String msgjson = gson.toJson(imMessage);
					if (mXxService!=null) {
						mXxService.sendMessage(userJid, msgjson, imMessage.getMsgId());
					}
					break;
				case 2:
					Util.print("提交病程失败---"+response);
					T.show(mActivity, "上传失败", 1000);
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

 	/**
 	 * Record being edited, taken from the app singleton; Init reads it only when flag is 1, and
 	 * delete and the PUT use its rid.
 	 */
 	private BingliRecordResult bingliRecordResult;
    private String bitmapPath;
    String rtime;
    /**
     * Comes from the "flag" intent extra and defaults to 0 (new); 1 switches the button texts, the
     * prefill, the delete button and uploadData to edit behaviour.
     */
    int flag;//0:新增 ，1：修改
    /**
     * Sent back in the result intent after a successful delete so the caller knows which row was
     * removed.
     */
    int position;//上一个页面传递过来的位置
    private int clickIndex;
    ImageUtil imageUtil;
    ImageLoader imageLoader;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentView = getLayoutInflater().inflate(R.layout.activity_selectimg,
				null);
        setContentView(parentView);
        mExcetuorService = Executors.newFixedThreadPool(6);
        
        mTitle=(TitleView) findViewById(R.id.title);
		mTitle.setTitle("新增检查记录");
        // mActivity must be set before Init and before any handler message, because the static
        // handler and the callbacks use it.
        mActivity=this;
        XXApp.getInstance().addActivity(this);//将此Activity加入当前的所有Activity集合中
        
        // Fetched before Init runs, because Init fills the fields from it in edit mode.
        bingliRecordResult = XXApp.getInstance().getBingliRecordResult();//获取修改病历需要的实例
        flag=getIntent().getIntExtra("flag",0);//0:新增 ，1：修改
        position=getIntent().getIntExtra("position",0);//上一个页面传递过来的位置
        imageUtil = new ImageUtil(this);
                 
        // Default record time used when the user never confirms a date on the wheel; the date
        // wheel overwrites it.
        rtime = TimeUtil.getDateConvert(String.valueOf(System.currentTimeMillis()), 3);
    	tempurls = new ArrayList<String>();
        urls = new ArrayList<String>();
    	indexs = new ArrayList<Integer>();
        
    	uid=PreferenceUtils.getPrefInt(this, "uid", 0);
	    
	    // The title bar back button does the same cleanup as onBackPressed, hides the keyboard,
	    // and then calls the superclass back directly so the cleanup does not run twice.
	    mTitle.setLeftButton("",new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				FileUtils.deleteDir();//清除临时图片
				Bimp.selectBitmap.clear();
				Bimp.tempSelectBitmap.clear();
				Bimp.max = 0;
				KeyboardUtil.hideSoftInput(UploadBLActivity.this);
				UploadBLActivity.super.onBackPressed();
			}
		});
        Init();
        
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics calls run only when isFlag is true. The page visit report below is sent on
		// every resume.
		if (isFlag) {
			MobclickAgent.onEvent(this,"XZJCJL");
			MobclickAgent.onPageStart(getClass().getName());
			MobclickAgent.onResume(this);
		}
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("page", "br_bl_shangchuan");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int uid = PreferenceUtils.getPrefInt(this, "uid", 0);
		send("https://api.records.example:8293/api/visitpage/" + uid +"/", jsonData);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (isFlag) {
			MobclickAgent.onPageEnd(getClass().getName());
			MobclickAgent.onPause(this);
		}
	}
	
	/**
	 * Finds the views, sets up the wheel panel, the photo source popup and the photo grid, and in
	 * edit mode fills everything from bingliRecordResult.
	 */
	public void Init() {
		ll3=(LinearLayout) findViewById(R.id.ll3);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_bcfl = (TextView) findViewById(R.id.tv_bcfl);
		tv_bfzsx = (TextView) findViewById(R.id.tv_bfzsx);
		tv_count=(TextView)findViewById(R.id.tv_count);
        btn_next=(Button)findViewById(R.id.btn_next);
        if (flag==1) {
        	btn_next.setText("修改检查记录");
		}else {
			btn_next.setText("新增检查记录");
		}
        
		String data = TimeUtil.getDateTimeForYear();
		tv_date.setText(data);
		tv_date.setOnClickListener(this);
		tv_bcfl.setOnClickListener(this);
		tv_bfzsx.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		
		
		et_title = (EditText) findViewById(R.id.et_title);
	
		layoutWheelView = (LinearLayout) findViewById(R.id.jalvador_addaddress_Layout_wheelView);
		wheelView1 = (WheelView) findViewById(R.id.year);
		wheelView2 = (WheelView) findViewById(R.id.month);
		wheelView3 = (WheelView) findViewById(R.id.day);
		wheelView1.setVisibleItems(3);
		wheelView2.setVisibleItems(3);
		wheelView3.setVisibleItems(3);
		
		
		// ADDITIONAL_ITEM_HEIGHT and TEXT_SIZE are static on WheelView, so this choice applies to
		// every wheel: below 800 px device width the items are 50 high with size 25 text,
		// otherwise 95 and 50.
		if (T.getDeviceWidth(this)<800) {
			WheelView.ADDITIONAL_ITEM_HEIGHT = 50;// 单个条目高度。
			WheelView.TEXT_SIZE = 25;
			WheelView.ADDITIONAL_ITEM_HEIGHT = 50;// 单个条目高度。
			WheelView.TEXT_SIZE = 25;
			WheelView.ADDITIONAL_ITEM_HEIGHT = 50;// 单个条目高度。
			WheelView.TEXT_SIZE = 25;
		}else {
			WheelView.ADDITIONAL_ITEM_HEIGHT = 95;// 单个条目高度。
			WheelView.TEXT_SIZE = 50;
			WheelView.ADDITIONAL_ITEM_HEIGHT = 95;// 单个条目高度。
			WheelView.TEXT_SIZE = 50;
			WheelView.ADDITIONAL_ITEM_HEIGHT = 95;// 单个条目高度。
			WheelView.TEXT_SIZE = 50;
		}
        
	
		/******************************************************** 图片选择器 *****************************************/
		pop = new PopupWindow(this);

		View view = getLayoutInflater().inflate(R.layout.item_popupwindows,
				null);
		ll_popup=(LinearLayout) view.findViewById(R.id.ll_popup);
		
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set along with focusable and outside-touchable so that taps
		// outside can close the popup.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout)view.findViewById(R.id.parent);
		Button bt1 = (Button) view
				.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view
				.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);
		// Tapping the dimmed area around the buttons closes the popup at once, without the
		// slide-down animation.
		parent.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
				
			}
		});
		// Camera: takePhoto starts capture with request code 1, and the result is handled in
		// onActivityResult.
		bt1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				takePhoto();
				pop.dismiss();
				ll_popup.startAnimation(AnimationUtils.loadAnimation(UploadBLActivity.this,R.anim.jalvador_wheelview_push_down));
				gotoFlag=1;//返回后为新图片设置默认标题

			}
		});
		// Gallery: ImageGridActivity is opened without a result code, so its choices reach this
		// screen only through the shared Bimp list, which onRestart reads.
		bt2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(UploadBLActivity.this,
						ImageGridActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_translate_in,
						R.anim.activity_translate_out);
				pop.dismiss();
				ll_popup.startAnimation(AnimationUtils.loadAnimation(UploadBLActivity.this,R.anim.jalvador_wheelview_push_down));
				gotoFlag=1;//返回后为新图片设置默认标题
			}
		});
		// Cancel plays the slide-down animation first and dismisses the popup only when it ends,
		// so the animation stays visible.
		bt3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			
				Animation anim =  AnimationUtils.loadAnimation(UploadBLActivity.this,R.anim.jalvador_wheelview_push_down);
				ll_popup.startAnimation(anim);
				anim.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						pop.dismiss();
					}
				});
				
			}
		});
		/************************************************* 图片选择器 *****************************************/

		jalvador_address_Button_leftBar = (Button) findViewById(R.id.jalvador_address_Button_leftBar);
		// Cancel and confirm buttons of the wheel panel; confirm commits the value for whichever
		// field wheelViewFlag names.
		jalvador_address_Button_rightBar = (Button) findViewById(R.id.jalvador_address_Button_rightBar);
		jalvador_address_Button_leftBar.setOnClickListener(this);
		jalvador_address_Button_rightBar.setOnClickListener(this);
		
		btn_delect=(Button) findViewById(R.id.btn_delect);
		btn_delect.setOnClickListener(this);
		
		noScrollgridview = (MyGridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		// The cell whose position equals the number of photos is the add cell and opens the popup;
		// any other cell opens PhotoActivity with that photo's index as "ID".
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				KeyboardUtil.hideSoftInput(UploadBLActivity.this);
				clickIndex=arg2;
				if (arg2 == Bimp.selectBitmap.size()) {
					ll_popup.startAnimation(AnimationUtils.loadAnimation(UploadBLActivity.this,R.anim.jalvador_wheelview_push_up));
					pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				} else {
					Intent intent = new Intent(UploadBLActivity.this,
							PhotoActivity.class);
					intent.putExtra("ID", arg2);
					startActivity(intent);
					gotoFlag = 2;
				}
			}
		});


        // Edit mode. getType must be a valid index into bcflArr and getType2 into bfzsxArr,
        // otherwise the array lookups throw.
        if (flag==1) {//修改				
			btn_delect.setVisibility(View.VISIBLE);
        	tv_date.setText(bingliRecordResult.getRtime());
			tv_bcfl.setText(bcflArr[bingliRecordResult.getType()]);
			index_bcfl=bingliRecordResult.getType();
			selectBcflIndex=index_bcfl;
			// The complication row is shown only for category 3 with a non-negative type2; a
			// negative type2 hides it and leaves index_bfzsx at -1.
			if (bingliRecordResult.getType()==3) {
				if (bingliRecordResult.getType2()>=0) {
					ll3.setVisibility(View.VISIBLE);
					tv_bfzsx.setText(bfzsxArr[bingliRecordResult.getType2()]);
					index_bfzsx=bingliRecordResult.getType2();
				}else {
					ll3.setVisibility(View.GONE);					
				}
			}else {
				ll3.setVisibility(View.GONE);					
			}
			et_title.setText(bingliRecordResult.getMedicaladvice());
			
			// Existing photos enter the shared list with absolute URLs, so getImageUrl being
			// non-null marks a photo as already on the server, which the upload code relies on.
			for (int i = 0; i < bingliRecordResult.getImgs().size(); i++) {
				ImageItem takePhoto = new ImageItem();
				takePhoto.setImageUrl("http://api.records.example:8000/"+((Imgs) bingliRecordResult.getImgs().get(i)).getUrl());
				takePhoto.setTitle(blzpArr[((Imgs) bingliRecordResult.getImgs().get(i)).getType()]);
				takePhoto.setTitleIndex(((Imgs) bingliRecordResult.getImgs().get(i)).getType());
				Bimp.selectBitmap.add(takePhoto);
				
				// The relative URL is kept; btn_next compares the size of tempurls with the list
				// size to see whether any photo was added.
				tempurls.add(((Imgs) bingliRecordResult.getImgs().get(i)).getUrl());
			}
			// The counter shows the current count against the fixed limit of five, for example
			// "上传照片(3/5)".
			tv_count.setText("上传照片("+Bimp.selectBitmap.size()+"/5)");
			
		}else {
			btn_delect.setVisibility(View.GONE);
		}
		
	}
	
	public String getString(String s) {
		String path = null;
		if (s == null) {
			path = "";
		} else {
			for (int i = s.length() - 1; i > 0; i--) {
				s.charAt(i);
			}
		}
		return path;
	}

	
	
	@Override
	protected void onRestart() {
	    // Only after the camera or the picker (gotoFlag 1), untitled photos get a default kind
	    // from the category: 0, 1, 5 and 6 map to kind 0, 2 and 3 to kind 1, 4 to kind 2, and 7
	    // and 8 to kind 3. For example, category 4 gives each new photo the title blzpArr[2]. With
	    // no category chosen (-1), titles stay null.
	    if (gotoFlag == 1) {
            for (int i = 0; i < Bimp.selectBitmap.size(); i++) {
            	
            	if (selectBcflIndex==0||selectBcflIndex==1) {
					if (Bimp.selectBitmap.get(i).getTitle() == null) {
						Bimp.selectBitmap.get(i).setTitle(blzpArr[0]);
						Bimp.selectBitmap.get(i).setTitleIndex(0);
					}
				}
				if (selectBcflIndex==2||selectBcflIndex==3) {
					if (Bimp.selectBitmap.get(i).getTitle() == null) {
						Bimp.selectBitmap.get(i).setTitle(blzpArr[1]);
						Bimp.selectBitmap.get(i).setTitleIndex(1);
					}
				}
				if (selectBcflIndex==4) {
					if (Bimp.selectBitmap.get(i).getTitle() == null) {
						Bimp.selectBitmap.get(i).setTitle(blzpArr[2]);
						Bimp.selectBitmap.get(i).setTitleIndex(2);
					}
				}
				if (selectBcflIndex==5||selectBcflIndex==6) {
					if (Bimp.selectBitmap.get(i).getTitle() == null) {
						Bimp.selectBitmap.get(i).setTitle(blzpArr[0]);
						Bimp.selectBitmap.get(i).setTitleIndex(0);
					}
				}
				if (selectBcflIndex==7||selectBcflIndex==8) {
					if (Bimp.selectBitmap.get(i).getTitle() == null) {
						Bimp.selectBitmap.get(i).setTitle(blzpArr[3]);
						Bimp.selectBitmap.get(i).setTitleIndex(3);
					}
				}
			}
		}
        // A new adapter is created on every restart so the grid and the counter reflect any change
        // another activity made to Bimp.selectBitmap.
        adapter = new GridAdapter(this);
        adapter.update();
        noScrollgridview.setAdapter(adapter);
        tv_count.setText("上传照片("+Bimp.selectBitmap.size()+"/5)");
        super.onRestart();
        
	    
	}

	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(Environment.getExternalStorageDirectory() + "/myimage/",
				String.valueOf(System.currentTimeMillis()) + ".jpg");
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, 0);
	}

	@SuppressLint("HandlerLeak")
 	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater; //视图容器
		private int selectedPosition = -1;// 选中的位置
		
		public class ViewHolder {
			public ImageView image;
			public TextView tv;
			public ImageView uploadFailTv;//重新上传的按钮
			public ImageView colverImageView;
			public TextView item_grid_text_title;
			
		}

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		public void setGridAdapter(String mstr) {
			value = mstr;
		}

		/**
		 * One extra cell is added for the add button until five photos exist: 3 photos give 4
		 * cells (position 3 is the add cell), and 5 photos give 5 cells with no add cell.
		 */
		public int getCount() {
			if (Bimp.selectBitmap.size() == 5) {
				return 5;
			}
			else{
				return (Bimp.selectBitmap.size() + 1);
			}
		}

		public Object getItem(int arg0) {

			return null;
		}

		public long getItemId(int arg0) {

			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		private boolean shape;

		/**
		 * Reuses a recycled cell through its ViewHolder tag, sizes the image, and then shows
		 * either the add button or the photo at this position.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				holder.uploadFailTv=(ImageView)convertView.findViewById(R.id.upload_faile_iv);
				holder.tv = (TextView) convertView.findViewById(R.id.item_grid_textview);
				holder.item_grid_text_title=(TextView)convertView.findViewById(R.id.item_grid_text_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Each cell is square with one fifth of the screen width minus 40 dp. If dip2px turns
			// 40 into 120 px on a 1080 px wide screen, each side is 960 / 5 = 192 px.
			int swpx=T.getDeviceWidth(UploadBLActivity.this);
			int gw =swpx-ImageUtils.dip2px(UploadBLActivity.this, 40);
			holder.image.setLayoutParams(new RelativeLayout.LayoutParams(gw/5, gw/5));//控制每张图片的宽高

			//position等于已选图片数时显示添加按钮
			if (position ==Bimp.selectBitmap.size()) { 
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), 0));
				holder.image.setBackgroundResource(R.drawable.addphoto_button_bg);
				if (position == 5) {
					holder.image.setVisibility(View.GONE);
				}
			}else if(Bimp.selectBitmap.size()>0){
				holder.item_grid_text_title.setText(Bimp.selectBitmap.get(position).getTitle());
				// A photo without an image URL is a local file and loads through a file URI;
				// otherwise its server URL is loaded.
				if (Bimp.selectBitmap.get(position).getImageUrl()==null) {
					imageUtil.getImageLoader().displayImage("file:///"+Bimp.selectBitmap.get(position).getImagePath(), holder.image, imageUtil.getImageDisplayImageOptions());
				}else {
					imageUtil.getImageLoader().displayImage(Bimp.selectBitmap.get(position).getImageUrl(), holder.image, imageUtil.getImageDisplayImageOptions());
				}
			}
			
			if (position ==Bimp.selectBitmap.size()) {
				holder.item_grid_text_title.setVisibility(View.GONE);
			}
			
			// Only local photos can have their kind changed: tapping the title opens the single
			// kind wheel with flag 4 and remembers which cell to update.
			holder.item_grid_text_title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Bimp.selectBitmap.get(position).getImageUrl()==null) {
						wheelViewFlag=4;
						wheelView2.setVisibility(View.GONE);
						wheelView3.setVisibility(View.GONE);
						wheelView1.setAdapter(new ArrayWheelAdapter<String>(blzpArr));
						wheelView1.setCurrentItem(0, false);
						wheelView1.setCyclic(false);
						wheelView1.setLabel("");
						showWheelView();
						grid_item_title_postion=position;
					}
				}
			});
			return convertView;
		}
		/**
		 * Looks up the cell through getChildAt, so index counts visible children. Status 2 shows
		 * the cover and the progress text, 4 hides the cover, and any other value shows the
		 * failure cover and icon.
		 */
		public void refreshView(int index,String strValue,boolean isUpload,int status){
			View mView = noScrollgridview.getChildAt(index);
			TextView tv = (TextView)mView.findViewById(R.id.item_grid_textview);
			ImageView colverImageView=(ImageView)mView.findViewById(R.id.item_grid_cover_imageview);
			ImageView uploadFailTv=(ImageView)mView.findViewById(R.id.upload_faile_iv);//上传失败
			if(status == 2){//上传中...
				colverImageView.setImageResource(R.drawable.record_translate);
				colverImageView.setVisibility(View.VISIBLE);
				tv.setVisibility(View.VISIBLE);
				tv.setText(value);
				uploadFailTv.setVisibility(View.GONE);
			}else if(status == 4) {//上传完成
				colverImageView.setVisibility(View.GONE);
				tv.setVisibility(View.GONE);
				uploadFailTv.setVisibility(View.GONE);
			}else{//上传失败
				colverImageView.setVisibility(View.VISIBLE);
				tv.setVisibility(View.GONE);
				colverImageView.setImageResource(R.drawable.upload_fail);
				uploadFailTv.setVisibility(View.VISIBLE);
			}
		}
		/**
		 * Text shown in the upload progress overlay; it is set by handler message 2.
		 */
		private String value;
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Util.print("tmac-------4");
					adapter.notifyDataSetChanged();
					break;
				case 2:
					 value = (String) msg.obj;
					 refreshView(msg.arg1,value,true,2);
					break;
				case 3:
					BaseActivity.dissMissDialog2(mActivity);
					T.show(mActivity, "上传失败", 1000);
					urls.clear();
					indexs.clear();
					break;
				case 4:
				   uploadData();  
				   break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Background loop that raises Bimp.max by one per step until it equals the list size,
		 * posting a refresh message each time and once more at the end.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						if (Bimp.max == Bimp.selectBitmap.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						}
						Bimp.max += 1;
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
				}
			}).start();
		}
	}
 
	
	// 上传图片
	public void upload1(String filepath, final int index, final int position) {
		// Posts one compressed photo as a multipart request with the file under "filename" and its
		// list index under "index". The index ties the server reply back to the photo's title
		// index.
		File myFile = new File(filepath);
		bitmapPath = filepath;
		RequestParams params = new RequestParams();
		try {
			params.put("filename", myFile);
			params.put("index", Integer.valueOf(index));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.records.example:8000/media/images/", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Util.print("上传图片成功---"+index+statusCode+"---content---"+content);
						// The add and the count check run as one step under the lock on urls, so
						// that concurrent replies cannot both see the final count or both miss it.
						synchronized (urls) {
						try {
							JSONObject uqJsonObject = new JSONObject(content);
							String pictureUrl = (String) uqJsonObject.get("url");// 得到url
							urls.add(pictureUrl);
							
							// The title index is read from the photo at the posted index, so
							// indexs stays paired with urls even when replies arrive out of order.
							indexs.add(Bimp.selectBitmap.get(index).getTitleIndex());
							 
							// Counts the photos that still need uploading. Example: 4 photos, 1 of
							// them with a server URL, gives num_nourl 3; the third successful
							// reply makes urls.size() 3, and message 4 starts uploadData.
							int num_nourl=0;
							for (int i = 0; i < Bimp.selectBitmap.size(); i++) {
								if (Bimp.selectBitmap.get(i).getImageUrl()==null) {
									num_nourl++;
								}
							}
							Util.print("num_nourl---"+num_nourl);
							Util.print("Bimp.selectBitmap.size()---"+Bimp.selectBitmap.size());
							Util.print("urls.size()---"+urls.size());
							if (urls.size()==num_nourl) {
								Message msg=new Message();
								msg.what=4;
								adapter.handler.sendMessage(msg);
							}
							
							
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						}

					}
					@Override
					public void onFailure(int arg0, Header[] arg1,

							byte[] arg2, Throwable arg3) {
						super.onFailure(arg0, arg1, arg2, arg3);
						Util.print("arg0, arg1, arg2, arg3--" + arg0+ "-" + arg1 + "-" + arg2 + "-"
									+ arg3);
						// Any failed photo sends message 3, which closes the dialog and empties
						// urls and indexs.
						Message msg=new Message();
						msg.what=3;
						adapter.handler.sendMessage(msg);
					}

					@Override
					public void onProgress(int bytesWritten, int totalSize) {
						super.onProgress(bytesWritten, totalSize);

					}

					@Override
					public void onFinish() {
						super.onFinish();
						System.out.println("onFinish---");
					}
				});
	}
	
	/**
	 * Job for the executor: compresses and uploads one photo, but only when it has no server URL;
	 * photos that are already uploaded do nothing.
	 */
	class ReleaseThread extends Thread {
		String path;
		int index, postion;
		String url;

		public ReleaseThread(String path, int index, int postion, String url) {
			this.path = path;
			this.index = index;
			this.postion = postion;
			this.url = url;
		}
		@Override
		public void run() {
			super.run();
			if (url==null) {
				String newpath=yasuoImg(path);
				upload1(newpath, index, postion);
			}
		}
	}
	
	/**
	 * Compresses and uploads every photo without a server URL one after another on a single
	 * thread, using each photo's list position as its index.
	 */
	class ReleaseThread2 extends Thread {
		
		public ReleaseThread2() {
		
		}
		@Override
		public void run() {
			super.run();
			for (int i = 0; i < Bimp.selectBitmap.size(); i++) {
				if (Bimp.selectBitmap.get(i).getImageUrl()==null) {
					String newpath=yasuoImg(Bimp.selectBitmap.get(i).getImagePath());
					upload1(newpath, i, i);
				}
			}
		}
	}
 	
	/**
	 * The wheel panel is one shared view; hide and show differ only in visibility and the slide
	 * animation.
	 */
	private void hideWheelView() {
		layoutWheelView.setVisibility(View.GONE);
		layoutWheelView.setAnimation(AnimationUtils.loadAnimation(this,
				R.anim.jalvador_wheelview_push_down));
	}

	private void showWheelView() {
		layoutWheelView.setVisibility(View.VISIBLE);
		layoutWheelView.setAnimation(AnimationUtils.loadAnimation(this,
				R.anim.jalvador_wheelview_push_up));
	}

	/**
	 * Tells the confirm button which field the wheel is editing: 1 date, 2 category, 3
	 * complication, 4 photo kind.
	 */
	int wheelViewFlag;
	/**
	 * Index of the grid cell whose kind is being edited with flag 4.
	 */
	public int grid_item_title_postion;
	public int index_blzp;
	String text_bcfl,text_bfzsx,text_blzp;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Delete asks for confirmation first, then shows a progress dialog that the delete
		// callbacks close.
		case R.id.btn_delect://删除按钮
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("提示").setMessage("确定删除病程？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					BaseActivity.showDialog2(mActivity, "删除中...");
					delete("https://api.records.example:8293/api/mediacal/"+uid+"/"+bingliRecordResult.getRid()+"/");
				}
			}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alert.create().show();
			break;
		// Cancel discards the wheel choice and brings back the submit button that opening the
		// wheel hid.
		case R.id.jalvador_address_Button_leftBar:
			hideWheelView();
			btn_next.setVisibility(View.VISIBLE);
			break;
		case R.id.jalvador_address_Button_rightBar:
			// The date is accepted only when TimeUtil.isBeforeFromNow approves the year-month-day
			// string; otherwise a message is shown and the wheel stays open.
			if (wheelViewFlag == 1) {
				String year_str = wheelView1.getTextItem(wheelView1
					.getCurrentItem());
				String mouth_str = wheelView2.getTextItem(wheelView2
						.getCurrentItem());
				String day_str = wheelView3.getTextItem(wheelView3
						.getCurrentItem());
				boolean isBeforeFromNow = TimeUtil.isBeforeFromNow(new StringBuilder(String.valueOf(year_str)).append("-").append(mouth_str)
						.append("-").append(day_str).toString());
				
				if (!isBeforeFromNow) {
					T.showShort(this, "请选择正确的日期");
					break;
				}else {
					rtime= new StringBuilder(String.valueOf(year_str)).append("-").append(mouth_str)
							.append("-").append(day_str).toString();
					tv_date.setText(rtime);
				}
			}
			// Picking category 3 shows the complication row; any other category hides it but keeps
			// an earlier index_bfzsx, which uploadData still sends.
			if (wheelViewFlag == 2) {
				String string = wheelView1.getTextItem(wheelView1
						.getCurrentItem());
				tv_bcfl.setText(string);
				text_bcfl=string;
				index_bcfl=wheelView1.getCurrentItem();
				selectBcflIndex=wheelView1.getCurrentItem();
				if (wheelView1.getCurrentItem()==3) {
					ll3.setVisibility(View.VISIBLE);
				}else {
					ll3.setVisibility(View.GONE);
				}
			}
			if (wheelViewFlag == 3) {
				String string = wheelView1.getTextItem(wheelView1
						.getCurrentItem());
				tv_bfzsx.setText(string);
				text_bfzsx=string;
				index_bfzsx=wheelView1.getCurrentItem();
			}

			// Updates both the visible cell label and the photo's title and title index, so the
			// new kind is sent as imgtype.
			if (wheelViewFlag == 4) {
				String string = wheelView1.getTextItem(wheelView1
						.getCurrentItem());
				text_blzp = string;
				index_blzp=wheelView1.getCurrentItem();
				View mView = noScrollgridview.getChildAt(grid_item_title_postion);
				GridAdapter.ViewHolder holder=(GridAdapter.ViewHolder) mView.getTag();
				holder.item_grid_text_title.setText(string);
				Bimp.selectBitmap.get(grid_item_title_postion).setTitleIndex(index_blzp);
				Bimp.selectBitmap.get(grid_item_title_postion).setTitle(blzpArr[index_blzp]);
			}
			hideWheelView();
			btn_next.setVisibility(View.VISIBLE);
			break;
		// Checks, in order: advice text not empty, category chosen, and complication chosen when
		// the category is 3. The first failing check shows its message and nothing is sent.
		case R.id.btn_next:
			if (et_title.getText().toString().equals("")) {
				T.show(this, "提醒不能为空", 1000);
			}else if (index_bcfl==-1) {
				T.show(this, "请选择病程分类", 1000);
			}else if (index_bcfl==3&&index_bfzsx==-1) {
				T.show(this, "请选择并发症筛选", 1000);
			}else {
				BaseActivity.showDialog2(mActivity, "正在上传");
				// Results of an earlier attempt are dropped so the count check in upload1 starts
				// from zero.
				urls.clear();
				indexs.clear();
				if (Bimp.selectBitmap.size()>0) {

					if (flag==1) {//修改
		    			// In edit mode, equal sizes mean no photo was added, so nothing needs
		    			// uploading and the record is sent at once.
		    			if (tempurls.size()==Bimp.selectBitmap.size()) {
		    				hideWheelView();
		        			uploadData();
						}else {
							hideWheelView();						
							// One job per photo is queued; each ReleaseThread skips photos that
							// have a URL, and the last successful upload triggers uploadData
							// through message 4.
							for (int i = 0; i < Bimp.selectBitmap.size(); i++) {
								mExcetuorService.execute(new ReleaseThread(Bimp.selectBitmap.get(i).getImagePath(),
										i, i, Bimp.selectBitmap.get(i).getImageUrl()));
							}
						}
					}else {
						hideWheelView();						
						for (int i = 0; i < Bimp.selectBitmap.size(); i++) {
							mExcetuorService.execute(new ReleaseThread(Bimp.selectBitmap.get(i).getImagePath(), i, i, Bimp.selectBitmap.get(i).getImageUrl()));
						}
					}
					
				}else {
					// With no photos the record is sent straight away with an empty imgs array.
					uploadData();
				} 
			}
			break;
		// Sets up the three wheels for a date. The year wheel runs from 1940 to the current year
		// and starts on the current year at item thisYear - 1940; month and day wheels show two
		// digits.
		case R.id.tv_date://选择日期
			btn_next.setVisibility(View.GONE);
			wheelViewFlag = 1;
			wheelView2.setVisibility(View.VISIBLE);
			wheelView3.setVisibility(View.VISIBLE);
			int thisYear = Integer.valueOf(TimeUtil.getDateTimeForYear3());
			wheelView1.setAdapter(new NumericWheelAdapter(1940,thisYear));// 年
			wheelView1.setLabel("年");
			wheelView1.setCurrentItem(thisYear - 1940, false);
			wheelView1.setCyclic(true);
			wheelView2.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));// 月
			wheelView2.setLabel("月");
			wheelView2.setCyclic(true);
			wheelView3.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));// 日
			wheelView3.setLabel("日");
			wheelView3.setCyclic(true);
			showWheelView();
			break;
		// Category and complication reuse only the first wheel, hide the other two, start at item
		// 0, and hide the keyboard so it does not cover the panel.
		case R.id.tv_bcfl:
			btn_next.setVisibility(View.GONE);
			wheelViewFlag = 2;
			wheelView2.setVisibility(View.GONE);
			wheelView3.setVisibility(View.GONE);
			wheelView1.setAdapter(new ArrayWheelAdapter<String>(bcflArr));
			wheelView1.setCurrentItem(0, false);
			wheelView1.setCyclic(false);
			wheelView1.setLabel("");
			KeyboardUtil.hideSoftInput(this);
			showWheelView();
			break;
		case R.id.tv_bfzsx:
			btn_next.setVisibility(View.GONE);
			wheelViewFlag = 3;
			wheelView2.setVisibility(View.GONE);
			wheelView3.setVisibility(View.GONE);
			wheelView1.setAdapter(new ArrayWheelAdapter<String>(bfzsxArr));
			wheelView1.setCurrentItem(0, false);
			wheelView1.setCyclic(false);
			wheelView1.setLabel("");
			KeyboardUtil.hideSoftInput(this);
			showWheelView();
			break;
		default:
			break;
		}

	}

	/**
	 * 拍照
	 */
	private void takePhoto() {
		// Without mounted external storage savePath stays empty, a message is shown, and no camera
		// intent is started.
		String savePath = "";
		// 判断sd卡是否存在
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			savePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/DCIM/Camera/";
			File savedir = new File(savePath);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		}

		// 没有挂载SD卡，无法保存文件
		if (StringUtils.empty(savePath)) {
			UIHelper.ToastMessage(this, "无法保存照片，请检查SD卡是否挂载", Toast.LENGTH_SHORT);
			return;
		}

		// The file name is "c_" plus a yyyyMMddHHmmss timestamp, so two shots within the same
		// second use the same name.
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		String fileName = "c_"+timeStamp + ".jpg";// 照片命名
		File out = new File(savePath, fileName);
		Uri uri = Uri.fromFile(out);
		// Remembered for request code 1, since the camera writes to the given output URI and
		// onActivityResult reads this path.
		theLarge = savePath + fileName;// 该照片的绝对路径
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, 1);
	}

	/**
	 * Starts the gallery picker with request code 0, which onActivityResult handles in its gallery
	 * branch.
	 */
	private void pickPhoto() {

		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(
				Intent.createChooser(intent, "选择图片"),
				0);
		
	}
	
	@Override
	protected void onDestroy() {
		// Resets the static flag so a later instance does not inherit it; shutdown lets queued
		// uploads finish but accepts no new jobs.
		gotoFlag = 0;
		mExcetuorService.shutdown();
		super.onDestroy();
	}

	
   @Override
       protected void onActivityResult(int requestCode, int resultCode, Intent data) {
           super.onActivityResult(requestCode, resultCode, data);
           System.out.println("onActivityResult------"+resultCode);
           // Only RESULT_OK results are handled; a cancelled camera or picker adds nothing.
           if (resultCode == RESULT_OK) {
               switch (requestCode) {
                   // Gallery result: the content URI is turned into a file path, first through the
                   // non-standard resolver and then through the media query if that gives nothing.
                   case 0: {// 相册回调
						String newPhotoPath = null;
						if (data != null) {
							Uri thisUri = data.getData();
							String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(thisUri);
    						if (StringUtils.empty(thePath)) {
								newPhotoPath = ImageUtils.getAbsoluteImagePath(this, thisUri);
							} else {
								newPhotoPath = thePath;
							}
    						//压缩图片
							File file = new File(newPhotoPath);
							// The compressed copy goes into the cache folder under the same file
							// name, so picking the same file again overwrites its earlier copy.
							File dir = new File(Constants.CACHE_IMAGE_FILE_PATH);
							if (!dir.exists()) {
								dir.mkdirs();
							}
											
							String imagePathAfterCompass = Constants.CACHE_IMAGE_FILE_PATH + file.getName();// 压缩后的路径
								
							// The orientation EXIF tag is read before compressing and written to
							// the new file, because the re-encoded image would otherwise lose its
							// rotation. If an IOException occurs, the original path is kept.
							ExifInterface exif;
							try {
								exif = new ExifInterface(newPhotoPath);
								String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
	
								ImageUtils.saveImageToSD(imagePathAfterCompass,ImageUtils.getSmallBitmap(newPhotoPath, 600),80);// 压缩后保存
								// 复制exif
								ExifInterface exif2 = new ExifInterface(imagePathAfterCompass);
								exif2.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
								exif2.saveAttributes();
								newPhotoPath=imagePathAfterCompass;
								System.out.println("相册的照片路劲-----" + newPhotoPath);
							} catch (IOException e) {
							}

						} else {
							return;
						}
						
						// The new photo has no image URL, so it counts as local and will be
						// uploaded on submit.
						ImageItem takePhoto = new ImageItem();
						takePhoto.setImagePath(newPhotoPath);
						Bimp.selectBitmap.add(takePhoto);//把图片添加到显示照片控件
						// This loop runs once, for the photo just added, and sets its kind with
						// the same category mapping as onRestart, replacing any title it had.
						for (int i = Bimp.selectBitmap.size() - 1; i < Bimp.selectBitmap.size(); i++) {
							if (selectBcflIndex==0||selectBcflIndex==1) {
									Bimp.selectBitmap.get(i).setTitle(blzpArr[0]);
									Bimp.selectBitmap.get(i).setTitleIndex(0);
							}
							if (selectBcflIndex==2||selectBcflIndex==3) {
									Bimp.selectBitmap.get(i).setTitle(blzpArr[1]);
									Bimp.selectBitmap.get(i).setTitleIndex(1);
								
							}
							if (selectBcflIndex==4) {
								
									Bimp.selectBitmap.get(i).setTitle(blzpArr[2]);
									Bimp.selectBitmap.get(i).setTitleIndex(2);
								
							}
							if (selectBcflIndex==5||selectBcflIndex==6) {
								
									Bimp.selectBitmap.get(i).setTitle(blzpArr[0]);
									Bimp.selectBitmap.get(i).setTitleIndex(0);
								
							}
							if (selectBcflIndex==7||selectBcflIndex==8) {
								
									Bimp.selectBitmap.get(i).setTitle(blzpArr[3]);
									Bimp.selectBitmap.get(i).setTitleIndex(3);
								
							}
						}
						break;
					}
					case 1: {// 拍照回调
						String newPhotoPath = null;
						// Camera result: the photo is compressed the same way as in the gallery
						// branch, using the path saved by takePhoto.
						if (StringUtils.notEmpty(theLarge)) {
							File file = new File(theLarge);
							// 判断文件夹是否存在,如果不存在则创建文件夹
							File dir = new File(Constants.CACHE_IMAGE_FILE_PATH);
							if (!dir.exists()) {
								dir.mkdirs();
							}
							String imagePathAfterCompass = Constants.CACHE_IMAGE_FILE_PATH + file.getName();// 压缩后的路径
							ExifInterface exif;
							try {
								exif = new ExifInterface(theLarge);
								String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
								
								ImageUtils.saveImageToSD(imagePathAfterCompass,ImageUtils.getSmallBitmap(theLarge, 600),80);// 调用此函数保存到本地地址
								
								ExifInterface exif2 = new ExifInterface(imagePathAfterCompass);
								exif2.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
								exif2.saveAttributes();
								newPhotoPath=imagePathAfterCompass;
								System.out.println("拍照的照片路劲-----" + newPhotoPath);
							} catch (IOException e) {
								e.printStackTrace();
								// If compression or the EXIF copy fails, the photo is not added at
								// all.
								T.show(this, "照片保存失败", 1000);
								return;
							}
						}

						ImageItem takePhoto = new ImageItem();
						takePhoto.setImagePath(newPhotoPath);
						Bimp.selectBitmap.add(takePhoto);
                        for (int i = Bimp.selectBitmap.size() - 1; i < Bimp.selectBitmap.size(); i++) {
                            if (selectBcflIndex==0||selectBcflIndex==1) {
									Bimp.selectBitmap.get(i).setTitle(blzpArr[0]);
									Bimp.selectBitmap.get(i).setTitleIndex(0);
                            }
                            if (selectBcflIndex==2||selectBcflIndex==3) {
								    Bimp.selectBitmap.get(i).setTitle(blzpArr[1]);
									Bimp.selectBitmap.get(i).setTitleIndex(1);
                            }
                            if (selectBcflIndex==4) {
								    Bimp.selectBitmap.get(i).setTitle(blzpArr[2]);
									Bimp.selectBitmap.get(i).setTitleIndex(2);
                            }
                            if (selectBcflIndex==5||selectBcflIndex==6) {
								    Bimp.selectBitmap.get(i).setTitle(blzpArr[0]);
									Bimp.selectBitmap.get(i).setTitleIndex(0);
                            }
                            if (selectBcflIndex==7||selectBcflIndex==8) {
								    Bimp.selectBitmap.get(i).setTitle(blzpArr[3]);
									Bimp.selectBitmap.get(i).setTitleIndex(3);
							}

						}
						break;
					}
				}
				// The counter is refreshed here for both branches.
				tv_count.setText("上传照片("+Bimp.selectBitmap.size()+"/5)");
			}

	}
	   
	   @Override
	public void onBackPressed() {
		super.onBackPressed();
		FileUtils.deleteDir();//清除临时图片
		Bimp.selectBitmap.clear();
		Bimp.tempSelectBitmap.clear();
		Bimp.max = 0;
	}

	/**
	 * Builds the record JSON and sends it; it is called from btn_next directly or from handler
	 * message 4 once all uploads are done.
	 */
	public void uploadData(){
		JSONObject jsonObjectAll = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        Util.print("URLsize-------------------------"+urls.size());
        // Newly uploaded photos come first, each pairing its urls entry with the matching indexs
        // entry.
        for (int i = 0; i < urls.size(); i++) {
			JSONObject jsonObject=new JSONObject();
			try {
				jsonObject.put("imgtype", indexs.get(i));
				jsonObject.put("name", "病例");
				jsonObject.put("url", urls.get(i));
				jsonArray.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
        // Photos already on the server follow; the host prefix added in Init is removed so the
        // server receives the same relative path it returned.
        for (int i = 0; i < Bimp.selectBitmap.size(); i++) {//保留的原有图片
			String keptUrl = Bimp.selectBitmap.get(i).getImageUrl();
			if (keptUrl!=null) {
				try {
					JSONObject jsonObject=new JSONObject();
					jsonObject.put("imgtype", Bimp.selectBitmap.get(i).getTitleIndex());
					jsonObject.put("name", "病例");
					jsonObject.put("url", keptUrl.replace("http://api.records.example:8000/", ""));
					jsonArray.put(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
        try {
				
			// "type2" is left out entirely when no complication was chosen.
			if (index_bfzsx!=-1) {
				jsonObjectAll.put("type2", index_bfzsx);
			}
			jsonObjectAll.put("type", index_bcfl);
			jsonObjectAll.put("rtime", rtime);
			jsonObjectAll.put("medicaladvice", et_title.getText().toString());
			jsonObjectAll.put("imgs", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        Util.print("上传数据包-------------------------"+jsonObjectAll);
        if (NetUtil.isNetworkConnected(mActivity)) {
        	// Editing replaces the record with PUT and finishes on success; the dialog stays open
        	// until one of the callbacks runs.
        	if (flag==1) {//修改
        		NetUtil.put(mActivity, "https://api.records.example:8293/api/mediacal/"+uid+"/"+bingliRecordResult.getRid()+"/", jsonObjectAll, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Util.print("修改病程成功--"+arg0.result);
						BaseActivity.dissMissDialog2(mActivity);
						UploadBLActivity.this.finish();
						FileUtils.deleteDir();//清除临时图片
						Bimp.selectBitmap.clear();
						Bimp.tempSelectBitmap.clear();
						Bimp.max = 0;
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Util.print("修改病程失败--"+arg1);
						BaseActivity.dissMissDialog2(mActivity);
						T.show(mActivity, "修改失败", 1000);
					}
				}); 
			}else {
				Util.print("病例数据---"+jsonObjectAll.toString());
				// A new record is sent through NetUtil.send with this class name as a tag.
				NetUtil.send(this, "https://api.records.example:8293/api/mediacal/"+uid+"/", jsonObjectAll, "UploadBLActivity");
			}
		}else {
			T.show(mActivity, "网络连接有问题!", 1000);
		}

        // The button-press visit report is sent whether or not the network check passed.
        JSONObject jsonData = new JSONObject();
  		try {
  			jsonData.put("page", "br_bl_shangchuan_anniu");
  			int uid = PreferenceUtils.getPrefInt(this, "uid", 0);
  			send("https://api.records.example:8293/api/visitpage/" + uid +"/", jsonData);
  		} catch (JSONException e) {
  			e.printStackTrace();
  		}
		
	}
	
	/**
	 * 压缩图片，返回压缩后的路径
	 */
	public String yasuoImg(String PhotoPath) {
		// Writes a compressed copy into the cache folder and copies the orientation tag to it,
		// returning its path; on an IOException it returns the path it was given.
		File file = new File(PhotoPath);
		File dir = new File(Constants.CACHE_IMAGE_FILE_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
						
		String imagePathAfterCompass = Constants.CACHE_IMAGE_FILE_PATH + file.getName();// 压缩后的路径
			
		ExifInterface exif;
		try {
			exif = new ExifInterface(PhotoPath);
			String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

			ImageUtils.saveImageToSD(imagePathAfterCompass,ImageUtils.getSmallBitmap(PhotoPath, 600),80);// 压缩后保存
			// 复制exif
			ExifInterface exif2 = new ExifInterface(imagePathAfterCompass);
			exif2.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
			exif2.saveAttributes();
			PhotoPath=imagePathAfterCompass;
			Util.print("压缩以后的路劲-----" + PhotoPath);
		} catch (IOException e) {
		}
		return PhotoPath;
	}
	
	/**
	 * Deletes the record being edited at the URL built in onClick.
	 */
	public void delete(String url) {
		NetUtil.delete(mActivity, url, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						BaseActivity.dissMissDialog2(mActivity);
						T.show(mActivity, "病程删除成功!", 1000);
						Intent intent=new Intent();
						intent.putExtra("position", position);
						// -1 equals RESULT_OK, so the caller gets a success result with the
						// removed row's position.
						setResult(-1,intent);
						KeyboardUtil.hideSoftInput(UploadBLActivity.this);
						// The superclass back method is called to skip this class's onBackPressed,
						// so the cleanup runs only once, in the lines below.
						UploadBLActivity.super.onBackPressed();
						FileUtils.deleteDir();//清除临时图片
						Bimp.selectBitmap.clear();
						Bimp.tempSelectBitmap.clear();
						Bimp.max = 0;
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						BaseActivity.dissMissDialog2(mActivity);
						T.show(mActivity, "病程删除失败", 1000);
						Log.i("123", "util---话题删除失败" + arg1);
					}
				});
	}
	
}
