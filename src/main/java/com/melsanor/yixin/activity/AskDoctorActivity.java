/*
 * Activity for composing a question to a doctor or a free question: text of 10 to 260 characters,
 * up to five photos taken with the camera or picked from the gallery, and optionally body
 * indicators and one medical record chosen in PriceSettingActivity. Photos live in the static
 * Bimp.selectBitmap list, which this screen shares with the photo picker and preview screens. On
 * submit, each photo without a remote URL is compressed and uploaded on a four-thread pool, and
 * the returned URLs collect in urls. When the last one arrives, the adapter's handler calls
 * uploadData, which posts the question as JSON, opens WWWChatActivity and clears the shared photo
 * state.
 */
package com.melsanor.yixin.activity;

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
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.brivolia.tampletfragment.view.TitleView.OnLeftButtonClickListener;
import com.brivolia.tampletfragment.view.TitleView.OnRightButtonClickListener;
import com.example.testpic.FileUtils;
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
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wangjie.fragmenttabhost.Constants;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.ImageUtil;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.melsanor.yixin.model.BingliData;
import com.melsanor.yixin.model.Bodyzb;
import com.melsanor.yixin.model.WenzenModel;
import com.melsanor.yixin.model.XzysData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.maxwin.view.MyGridView;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.ImageUtils;
import tools.StringUtils;
import tools.UIHelper;

/**
 * A single onClick serves the tag-add button, the save button and the left title button,
 * dispatching on the view id.
 */
@SuppressLint("ResourceAsColor")
public class AskDoctorActivity extends SwipeBackActivity implements
		OnLeftButtonClickListener, OnRightButtonClickListener, OnClickListener {

	/**
	 * Rebuilt in onRestart, so any handler message must go through this field rather than an older
	 * instance.
	 */
	private GridAdapter adapter;
	private PopupWindow pop = null;
	private Button bt1, bt2, bt3;
	private EditText et_question;
	private Button btn_save;
	/**
	 * Selects the meaning of the shared popup: 0 means camera and album (set by a grid tap), 1
	 * means body indicators and medical record (set by tv_add). bt1 and bt2 read it when clicked.
	 */
	private int popFlag;
	public Activity mActivity;
	private TextView tv_xz, mytv_title,tv_add;
	private MyGridView noScrollgridview;
	LinearLayout ll_popup;
	private TitleView mTitle;
	private View mView;
	private ImageUtil imageUtil;
	private View parentView;
	private int clickIndex;
	private String bitmapPath;
	/**
	 * Created in initData with four threads and shut down in onDestroy; it runs one ReleaseThread
	 * per photo to upload.
	 */
	ExecutorService mExcetuorService = null;
	/**
	 * Limit shown in the counter next to the text box. len is kept by afterTextChanged and is the
	 * value the save checks test, not the EditText itself.
	 */
	int mMaxLenth = 260;
	int len = 0;
	private String doctorname;
	private String doctor_head;
	private String hospital;
	/**
	 * Forwarded to the chat screen only when the question continues an existing ask (fromWZaskid
	 * set); defaults to 0 when the extra is absent.
	 */
	int druid;
	int price;
	/**
	 * Remote image URLs in the order their uploads finished, sent as the imageurl array. It is
	 * cleared on any failure so a retry starts counting from zero.
	 */
	private List<String> urls;
	private Gson gson;
	/**
	 * Absolute path handed to the camera as its output file; onActivityResult request 1 reads the
	 * photo back from here.
	 */
	private String theLarge;
	private LinearLayout ll_stzb,ll_stzb_all;
	private LinearLayout ll_bl;
	/**
	 * Chosen medical record; its rid is sent as mdid and it is set to null when the user deletes
	 * the record row.
	 */
	private BingliData bingliData;
	private String str;
	/**
	 * When non-null, the question is sent with this askid and asktype 1, and the chat screen
	 * receives the doctor extras.
	 */
	private String fromWZaskid;
	private XzysData xzysData;
       /**
        * Body indicators returned by PriceSettingActivity; their tags form the tags array of the
        * request. Row i in ll_stzb always matches element i.
        */
       private List<Bodyzb> dataList;
	/**
	 * Tags of dataList, passed back to PriceSettingActivity so it can preselect the current
	 * choices.
	 */
	public List<Integer> tagList = new ArrayList<Integer>();
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mExcetuorService != null) {
			// shutdown stops new tasks from being accepted but lets uploads already queued run to
			// completion.
			mExcetuorService.shutdown();
		}
		super.onDestroy();
	}

	/**
	 * The order is required: initViews finds every view and sets mActivity, and initEvents and
	 * initData then dereference those fields.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.activity_askdoctor,
				null);
		setContentView(parentView);
		XXApp.getInstance().addActivity(this);
		initViews();
		initEvents();
		initData();
		service();
	}

	private void initEvents() {
		 tv_add.setOnClickListener(this);	
            // The counter shows length against the limit, e.g. typing 12 characters gives
            // "12/260".
            et_question.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				len=s.toString().length();
				tv_xz.setText(len+"/"+mMaxLenth);
			}
		});

	}

	/**
	 * Reads the launch extras. The title uses doctorname first, then the doctor name in xzysData,
	 * and otherwise the free-question title.
	 */
	private void initData() {
		imageUtil=new ImageUtil(this);
		urls = new ArrayList<String>();
		gson = new Gson();
		dataList = new ArrayList<Bodyzb>();
		mExcetuorService = Executors.newFixedThreadPool(4);
		  xzysData=getIntent().getParcelableExtra("xzysData");
		  fromWZaskid=getIntent().getStringExtra("fromWZaskid");
		  doctorname=getIntent().getStringExtra("doctorname");
		  hospital=getIntent().getStringExtra("hospital");
		  druid=getIntent().getIntExtra("druid", 0);
		  doctor_head=getIntent().getStringExtra("doctor_head");
		  price=getIntent().getIntExtra("price", 0);
		  if (doctorname!=null) {
			mTitle.setTitle("向"+doctorname+"提问");
		}else if (xzysData!=null) {
			mTitle.setTitle("向"+xzysData.getDoctor_name()+"提问");
			
		}else {
			mTitle.setTitle("免费提问");
			
		}
		// Back from the title bar deletes cached image files and resets the static Bimp state, so
		// the next question starts with no photos. onBackPressed does the same cleanup.
		mTitle.setLeftButton("", new OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				FileUtils.deleteDir();
				Bimp.selectBitmap.clear();
				Bimp.tempSelectBitmap.clear();
				// max is the counter that GridAdapter.loading walks up to the list size, so it
				// must return to 0 with the list.
				Bimp.max = 0;
				KeyboardUtil.hideSoftInput(mActivity);
				AskDoctorActivity.super.onBackPressed();
			}
		});
		// update starts the background loop that triggers the grid refreshes.
		adapter = new GridAdapter(mActivity);
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				KeyboardUtil.hideSoftInput(mActivity);
				clickIndex = position;
				popFlag=0;
				bt1.setText("拍照");
				bt2.setText("从相册中选取");
				// The cell after the last photo is the add cell and opens the picker popup; a
				// photo cell opens PhotoActivity with its index as "ID". With five photos getCount
				// returns 5, so positions run 0 to 4 and no add cell exists.
				if (position == Bimp.selectBitmap.size()) {
					ll_popup.startAnimation(AnimationUtils.loadAnimation(
							mActivity, R.anim.jalvador_wheelview_push_up));
					pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				} else {
					Intent intent = new Intent(mActivity, PhotoActivity.class);
					intent.putExtra("ID", position);
					startActivity(intent);
				}

			}
		});

	}

	/**
	 * Finds the views and builds one PopupWindow whose two action buttons are relabelled before
	 * each show.
	 */
	private void initViews() {
		mActivity = this;
		mTitle = (TitleView) findViewById(R.id.title);
		tv_xz = (TextView) findViewById(R.id.tv_xz);
		tv_add=(TextView) findViewById(R.id.tv_add);
		ll_stzb=(LinearLayout) findViewById(R.id.ll_stzb);
		ll_stzb_all=(LinearLayout) findViewById(R.id.ll_stzb_all);
		ll_bl=(LinearLayout) findViewById(R.id.ll_bl);
		mytv_title=(TextView) findViewById(R.id.tv_title);
		btn_save = (Button) findViewById(R.id.btn_save);
		et_question = (EditText) findViewById(R.id.et_question);
		// Allows 261 characters, so an entry of 261 characters reaches the len > 260 check in
		// onClick and gets its toast.
		et_question.setFilters(new InputFilter[] { new InputFilter.LengthFilter(261) });
		btn_save.setOnClickListener(this);

		pop = new PopupWindow(mActivity);
		View view = getLayoutInflater().inflate(R.layout.item_popupwindows,
				null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// PopupWindow needs a non-null background for outside touches and the back key to dismiss
		// it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		bt1 = (Button) view
				.findViewById(R.id.item_popupwindows_camera);
		bt2 = (Button) view
				.findViewById(R.id.item_popupwindows_Photo);
		bt3 = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);
		// Tapping the dimmed area around the panel dismisses the popup.
		parent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		// Mode 0 launches the camera. Mode 1 opens the indicator chooser with request code 7,
		// passing the current tags only when some exist.
		bt1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (popFlag==0) {
					takePhoto();
				}else{
					Intent intent=new Intent(mActivity, PriceSettingActivity.class);
					if (!tagList.isEmpty()) {
						intent.putIntegerArrayListExtra("tagList", (ArrayList<Integer>)tagList);
					}
					startActivityForResult(intent, 7);
				}
				
				pop.dismiss();
				ll_popup.startAnimation(AnimationUtils.loadAnimation(mActivity,
						R.anim.jalvador_wheelview_push_down));
			}
		});
		// Mode 0 opens the multi-select gallery limited to five images; the selection comes back
		// through Bimp.selectBitmap and onRestart, not through a result. Mode 1 opens the record
		// chooser (flag 1) with request code 7.
		bt2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (popFlag==0) {
					Intent intent = new Intent(mActivity, ImageGridActivity.class);
					intent.putExtra("maxphotonum_asddoctor", 5);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
				}else{
					Intent intent=new Intent(mActivity, PriceSettingActivity.class);
					intent.putExtra("flag", 1);
					startActivityForResult(intent, 7);
				}
				pop.dismiss();
				ll_popup.startAnimation(AnimationUtils.loadAnimation(mActivity,
						R.anim.jalvador_wheelview_push_down));
				
			}
		});
		// Cancel plays the slide-down first and dismisses only when the animation ends, so the
		// panel is seen leaving.
		bt3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Animation anim=AnimationUtils.loadAnimation(mActivity, R.anim.jalvador_wheelview_push_down);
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
		// Found last, but initData runs after this method and is the first code to use it.
		noScrollgridview = (MyGridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Called at the end of onCreate; its body is empty.
	 */
	private void service() {

	}
       
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_add:
			KeyboardUtil.hideSoftInput(mActivity);
			popFlag=1;
			bt1.setText("选择身体指标");
			bt2.setText("选择病历");
			ll_popup.startAnimation(AnimationUtils.loadAnimation(
					mActivity, R.anim.jalvador_wheelview_push_up));
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			break;
		// Checks run in order: empty, under 10, over 260. Five characters, for example, fail the
		// second check. With photos, one upload task per photo is queued with its list index, and
		// the question is posted later from handler message 4. Without photos, it is posted at
		// once.
		case R.id.btn_save:
			if (len==0) {
				com.selrelio.util.T.show(AskDoctorActivity.this, "提问内容不能为空", 1000);	
				return;
			}
			if (len<10) {
				com.selrelio.util.T.show(AskDoctorActivity.this, "提问内容不能小于10个字", 1000);
				return;
			}
			if (len>260) {
				com.selrelio.util.T.show(AskDoctorActivity.this, "不能超过260个字", 1000);
				return;
			}
			if (Bimp.selectBitmap.size() > 0) {
				BaseActivity.showDialog2(mActivity, "正在上传");
				for (int i = 0; i < Bimp.selectBitmap.size(); i++) {
					// A photo that already has a remote URL is passed with that URL, and
					// ReleaseThread then skips uploading it.
					mExcetuorService.execute(new ReleaseThread(Bimp.selectBitmap.get(i).getImagePath(),i, i ,Bimp.selectBitmap.get(i).getImageUrl()));
				}

			} else {
				BaseActivity.showDialog2(mActivity, "正在上传");
				uploadData();
			}

			break;

		case R.id.left_btn:
			KeyboardUtil.hideSoftInput(this);
			super.onBackPressed();
			break;
		}

	}
	
	/**
	 * GET through NetUtil, with the response going to requestCallBack.
	 */
	public void getData(String url){
		NetUtil.get2(mActivity, url, requestCallBack);
		
	}
	
	public void sendData(String url,JSONObject jsonObjectAll) {		
		send3(mActivity, url, jsonObjectAll);		
	}
	
	/**
	 * Posts the question body as UTF-8 JSON. The header is "Token " followed by the token saved in
	 * preferences, or just "Token " when none is stored.
	 */
	public  void send3(final Context context, String url, JSONObject jsonObjectAll) {
		// The arguments are the async-http options: no SSL socket workaround, HTTP port 80, HTTPS
		// port 443.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		try {
			StringEntity entity = null;
			if (jsonObjectAll != null) {
				entity = new StringEntity(jsonObjectAll.toString(), "UTF-8");
			} else {
				// A null body still sends an empty UTF-8 entity rather than skipping the request.
				entity = new StringEntity("", "UTF-8");
			}
		     String token=PreferenceUtils.getPrefString(context, "token", "");
			client.addHeader("Authorization", "Token "+ token);
			client.post(context, url, entity, "application/json",
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							super.onSuccess(statusCode, response);
							Util.print("response--问题提交--"+response);
							BaseActivity.dissMissDialog2(context);
							T.showShort(mActivity, "问题提交成功");
							try {
								      String dataString=response.getString("data");
								      Util.print("为零----"+dataString);
								      WenzenModel wenzenModel=gson.fromJson(dataString, WenzenModel.class);								     
								   // A new question passes only xzysData when present. A continued
								   // ask (fromWZaskid set) instead passes zdysFlag 1 and the
								   // doctor fields read at launch.
								   if (fromWZaskid==null) {										      
									   Intent intent = new Intent(mActivity,WWWChatActivity.class);
									   intent.putExtra("wenzenModel", wenzenModel);
									   if (xzysData != null) {
											intent.putExtra("xzysData", xzysData);
										}
									   startActivity(intent);
									
								}else{
									Intent intent = new Intent(mActivity,WWWChatActivity.class);
									intent.putExtra("wenzenModel", wenzenModel);
									intent.putExtra("zdysFlag", 1);
									intent.putExtra("doctorname", doctorname);
									intent.putExtra("hospital", hospital);
									intent.putExtra("druid", druid);
									intent.putExtra("doctor_head", doctor_head);
									intent.putExtra("price", price);
									startActivity(intent);
								}
								   finish();
								   FileUtils.deleteDir();
								   Bimp.selectBitmap.clear();
								   Bimp.tempSelectBitmap.clear();	
								   Bimp.max=0;
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
						@Override
						public void onFailure(int statusCode, Throwable e,
								JSONObject errorResponse) {
							super.onFailure(statusCode, e, errorResponse);
							Util.print("问题提交--onFailure---"+statusCode+"--errorResponse--"+errorResponse);
							BaseActivity.dissMissDialog2(context);
							// Clearing urls keeps the count check in upload1 correct when the user
							// taps save again and the photos are uploaded anew.
							urls.clear();
							 String re_statusString;
							try {
								re_statusString = errorResponse.getString("re_status");
								JSONObject jsonObject=new JSONObject(re_statusString);
								String abcString=jsonObject.getString("detail");
								com.selrelio.util.T.show(AskDoctorActivity.this, abcString, 1000);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}		
							
						}
						
						@Override
						public void onFailure(Throwable e,
								JSONObject errorResponse) {
							super.onFailure(e, errorResponse);
							BaseActivity.dissMissDialog2(context);
							urls.clear();
							com.selrelio.util.T.showShort(mActivity, "问题提交失败");
							                            
							System.out.println("onFailure-----33--"+errorResponse);
						}
						@Override
						public void onFailure(Throwable e,
								JSONArray errorResponse) {
							super.onFailure(e, errorResponse);
							System.out.println("onFailure-----44");
							BaseActivity.dissMissDialog2(context);
							urls.clear();
							com.selrelio.util.T.showShort(mActivity, "问题提交失败");
							                            
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public  String getString(String s) {
		String path = null;
		if (s == null)
			return "";
		for (int i = s.length() - 1; i > 0; i++) {
			s.charAt(i);
		}
		return path;
	}
	
	@SuppressLint("SimpleDateFormat")
	private void takePhoto() {
		String savePath = "";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			savePath =  Environment.getExternalStorageDirectory().getAbsolutePath()+ "/DCIM/Camera/";
			File savedir = new File(savePath);
			Util.print("savePath--"+savePath);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		}
		
		// When external storage is not mounted, savePath stays empty, so the user gets a toast and
		// the camera is not started.
		if (StringUtils.empty(savePath)) {
			UIHelper.ToastMessage(mActivity, "无法保存照片，请检查SD卡是否挂载", 0);
			return;
		}
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String fileName = "c_" + timeStamp + ".jpg";// 照片命名
		File out = new File(savePath, fileName);
		Uri uri = Uri.fromFile(out);
		theLarge = savePath + fileName;// 该照片的绝对路径
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onRestart() {
		adapter = new GridAdapter(this);
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		super.onRestart();
	}

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;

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

		/**
		 * One extra cell for adding until five photos are chosen. Three photos give 4 cells; five
		 * give 5.
		 */
		public int getCount() {
			if (Bimp.selectBitmap.size() == 5) {
				return 5;
			}
			return (Bimp.selectBitmap.size() + 1);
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

		/**
		 * GridView Item设置
		 */
		@SuppressLint("ResourceAsColor")
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				holder.uploadFailTv = (ImageView) convertView
						.findViewById(R.id.upload_faile_iv);
				holder.tv = (TextView) convertView.findViewById(R.id.item_grid_textview);
				holder.item_grid_text_title=(TextView)convertView.findViewById(R.id.item_grid_text_title);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Cell side is (screen width − 40dp) / 5. On a 1080px screen at density 3, 40dp is
			// 120px, so gw is 960 and each cell is 192px square.
			int swpx=T.getDeviceWidth(AskDoctorActivity.this);	
			int gw=swpx-ImageUtils.dip2px(AskDoctorActivity.this, 40);
			holder.image.setLayoutParams(new RelativeLayout.LayoutParams(gw / 5,gw / 5));
			if (position == Bimp.selectBitmap.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), 0));
				holder.image.setImageResource(R.drawable.addphoto_button_bg);
				holder.image.setScaleType(ScaleType.FIT_XY);
				if (position == 5) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
					if (Bimp.selectBitmap.size() > 0) {												
						holder.item_grid_text_title.setText(Bimp.selectBitmap.get(position).getTitle());
						if (Bimp.selectBitmap.get(position).getImageUrl()==null) {
							imageUtil.getImageLoader().displayImage("file:///"+Bimp.selectBitmap.get(position).getImagePath(), holder.image,imageUtil.getImageDisplayImageOptions());
						}else {
							imageUtil.getImageLoader().displayImage(Bimp.selectBitmap.get(position).getImageUrl(),holder.image,imageUtil.getImageDisplayImageOptions());
						}
					}
			}			
			// The per-photo title is set above but always hidden.
			holder.item_grid_text_title.setVisibility(View.GONE);
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
			public ImageView colverImageView;
			public TextView tv;
			public ImageView uploadFailTv;
			public TextView item_grid_text_title;
		}

		/**
		 * A background thread raises Bimp.max one step at a time up to the list size. Each step
		 * posts message 1, so the grid is refreshed on the main thread.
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
						} else {
							Bimp.max += 1;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					}
				}
			}).start();
		}

		private String value;

		public void setGridAdapter(String mstr) {
			value = mstr;

		}

		/**
		 * Created on the main thread along with the adapter, so these cases run there. 1 refreshes
		 * the grid, 2 shows a progress text on a cell, 3 reports an upload failure and resets
		 * urls, and 4 means every needed URL is in and posts the question.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Util.print("tmac-------4");
					adapter.notifyDataSetChanged();
					break;
				case 2:
					value = (String) msg.obj;
					refreshView(msg.arg1, value, true, 2);
					break;
				case 3:
					BaseActivity.dissMissDialog2(mActivity);	
					com.selrelio.util.T.show(AskDoctorActivity.this, "上传失败", 1000);	
					urls.clear();
					break;
				case 4:
					uploadData();
					break;

				}
				super.handleMessage(msg);
			}
		};

		/**
		 * index is a child position of the visible grid. status 2 shows the cover and text, 4
		 * hides all overlays, and any other value shows the failure cover and icon.
		 */
		public void refreshView(int index, String strValue, boolean isUpload,
				int status) {
			View mView = noScrollgridview.getChildAt(index);
			TextView tv = (TextView) mView.findViewById(R.id.item_grid_textview);
			ImageView colverImageView = (ImageView) mView.findViewById(R.id.item_grid_cover_imageview);
			ImageView uploadFailTv = (ImageView) mView.findViewById(R.id.upload_faile_iv);
			if (status == 2) {
				colverImageView.setImageResource(R.drawable.record_translate);
				colverImageView.setVisibility(View.VISIBLE);
				tv.setVisibility(View.VISIBLE);
				tv.setText(value);
				uploadFailTv.setVisibility(View.GONE);

			} else if (status == 4) {
				colverImageView.setVisibility(View.GONE);
				tv.setVisibility(View.GONE);
				uploadFailTv.setVisibility(View.GONE);
			} else {
				colverImageView.setVisibility(View.VISIBLE);
				tv.setVisibility(View.GONE);
				colverImageView.setImageResource(R.drawable.upload_fail);
				uploadFailTv.setVisibility(View.VISIBLE);
			}

		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Util.print("askdoctor----onActivityResult---resultCode--"+resultCode);
		if (resultCode == -1) {
			if (requestCode==7 && resultCode==-1) {
				if (data!=null) {  //选择身体指标或病历回来
 					ll_stzb_all.setVisibility(View.VISIBLE);
 					int backflag=data.getIntExtra("backflag", 0);
 					if (backflag==1) {
 						data.getStringExtra("bingliDataStr");
 						bingliData=data.getParcelableExtra("bingliData");
 						str=data.getStringExtra("str");
 						ll_bl.setVisibility(View.VISIBLE);
 						mytv_title.setText(str);
 						
 						mytv_title.setTextColor(0xff2cb9ee);
 						// Long-pressing the record asks for confirmation, then drops the record.
 						// The outer section stays visible only while indicators remain.
 						ll_bl.setOnLongClickListener(new OnLongClickListener() {						
 							@Override
 							public boolean onLongClick(View v) {
 								new AlertDialog.Builder(AskDoctorActivity.this)
 								.setTitle("确认")
 								.setMessage("确定删除吗?")
 								.setPositiveButton("是", new DialogInterface.OnClickListener() {
 									@Override
 									public void onClick(DialogInterface dialog, int i) {
 										ll_bl.setVisibility(View.GONE);
 										bingliData=null;
 										if (dataList.isEmpty()) {
 											ll_stzb_all.setVisibility(View.GONE);
										}else{
											ll_stzb_all.setVisibility(View.VISIBLE);
										}
 									}
 								}).setNegativeButton("否", null).show();
 								
 								return false;
 							}
 						});
 						
					}else if (backflag==0) {	
						// New indicators replace the old ones completely. The rows and tagList are
						// rebuilt from the returned list, so row i matches dataList element i.
						ll_stzb.removeAllViews();
						  dataList = data.getParcelableArrayListExtra("dataList");
						  tagList.clear();
						  for (int i = 0; i < dataList.size(); i++) {
							  tagList.add(dataList.get(i).getTag());
						  }
						  for (int i = 0; i < dataList.size(); i++) {
							     View view=getLayoutInflater().inflate(R.layout.view_stzb, null);
			                     TextView tv_title=(TextView) view.findViewById(R.id.tv_title);
			                     tv_title.setText(dataList.get(i).getTitle());
			                     tv_title.setTextColor(0xff5dc30a);
			                     ll_stzb.addView(view,i);
			                     MyOnLongClickListener myOnLongClickListener=new MyOnLongClickListener(i);
			                     view.setOnLongClickListener(myOnLongClickListener);
			             }
					}
  				}
			}else {
				// newPhotoPath stays null unless a branch sets it, and null means no photo is
				// added.
				String newPhotoPath = null;
				 switch (requestCode) {
				case 0:// 由返回的Uri获取图片
					if (data != null) {
						Uri thisUri = data.getData();
						// Tries the non-standard Uri path first and falls back to resolving the
						// Uri through the content resolver helper.
						String thePath =ImageUtils.getAbsolutePathFromNoStandardUri(thisUri); 
						Util.print("thePath---"+thePath);
						if (StringUtils.empty(thePath)) {
							thePath = ImageUtils.getAbsoluteImagePath(this,thisUri);
						}
						
						newPhotoPath =thePath;
						Util.print("newPhotoPath---"+newPhotoPath);
						File file=new File(newPhotoPath);
						File dir = new File(Constants.CACHE_IMAGE_FILE_PATH);
						Util.print("ImageUtils.CACHE_IMAGE_FILE_PATH---"+Constants.CACHE_IMAGE_FILE_PATH);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						// The compressed copy goes into the cache folder under the source file's
						// name, downscaled with 600 and saved at quality 80. The EXIF orientation
						// is copied over because a re-encoded bitmap carries no EXIF.
						String imagePathAfterCompass = Constants.CACHE_IMAGE_FILE_PATH+ file.getName();
						try {
							ExifInterface sourceExif = new ExifInterface(newPhotoPath);
							 String orientation = sourceExif.getAttribute(ExifInterface.TAG_ORIENTATION);   
							ImageUtils.saveImageToSD(imagePathAfterCompass,ImageUtils.getSmallBitmap(newPhotoPath, 600), 80);
							ExifInterface exif = new ExifInterface(imagePathAfterCompass);
							   exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation); 
					           exif.saveAttributes();   
						    newPhotoPath = imagePathAfterCompass;
						    Util.print("拍照的照片路劲-----"+newPhotoPath);
						} catch (IOException e) {				
						}
						break;
					}
					return;
				case 1:// 拍照获取图片
					// Same compression for the camera file. Here an IOException leaves
					// newPhotoPath null and the photo is dropped.
					if (StringUtils.notEmpty(theLarge)) {
						Util.print("theLarge---"+theLarge);
						File file=new File(theLarge);
						File dir = new File(Constants.CACHE_IMAGE_FILE_PATH);
						Util.print("ImageUtils.CACHE_IMAGE_FILE_PATH---"+Constants.CACHE_IMAGE_FILE_PATH);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						String imagePathAfterCompass = Constants.CACHE_IMAGE_FILE_PATH+ file.getName();
						Util.print("imagePathAfterCompass---"+imagePathAfterCompass);
						
						try {
							ExifInterface sourceExif = new ExifInterface(theLarge);
							 String orientation = sourceExif.getAttribute(ExifInterface.TAG_ORIENTATION);   
							ImageUtils.saveImageToSD(imagePathAfterCompass,ImageUtils.getSmallBitmap(theLarge, 600), 80);
							ExifInterface exif = new ExifInterface(imagePathAfterCompass);
							   exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation); 
					           exif.saveAttributes();   
						    newPhotoPath = imagePathAfterCompass;
						    Util.print("拍照的照片路劲-----"+newPhotoPath);
						} catch (IOException e) {				
						}
					}
					break;
				 }
				 if (newPhotoPath == null) {
					 return;
				 }
				 // The new photo has no remote URL, so it will be uploaded on submit.
				 ImageItem takePhoto = new ImageItem();
				 takePhoto.setImagePath(newPhotoPath);
				 Bimp.selectBitmap.add(takePhoto);					 
			}
		}		
	}
	/**
	 * Upload task for one photo. index and postion both receive the photo's list position, and
	 * only photos without a remote URL are compressed and uploaded.
	 */
	class ReleaseThread extends Thread {
		String path;
		int index;
		int postion;
		String url;
		public ReleaseThread(String path,int index,int postion,String url) {
			this.path = path;
			this.index = index;
			this.postion = postion;
			this.url=url;
		}

		public void run() {
			super.run();
			if (url==null) {
				   String newpath = yasuoImg(path);
	               upload1(newpath,index,postion);
			} 
		}

	}
	/**
	 * Body fields: asktype 1 with askid from xzysData (checked first) or fromWZaskid, otherwise
	 * asktype 0. Then content, mdid when a record is chosen, imageurl from urls and tags from
	 * dataList. A question with only text gives empty imageurl and tags arrays.
	 */
	public void  uploadData(){	
		if (!et_question.getText().toString().equals("")) {
			JSONObject jsonObjectAll = new JSONObject();
			JSONArray jsonArrayimages = new JSONArray();
			JSONArray jsonArraytags=new JSONArray();
			for (int i = 0; i < urls.size(); i++) {
				jsonArrayimages.put(urls.get(i));
			}
			for (int i = 0; i < dataList.size(); i++) {
				jsonArraytags.put(dataList.get(i).getTag());
			}
			try {
				if (xzysData != null) {
					jsonObjectAll.put("askid", xzysData.getAskid());
					jsonObjectAll.put("asktype",1);
				}else if(fromWZaskid!=null){
					jsonObjectAll.put("askid", fromWZaskid);
					jsonObjectAll.put("asktype",1);
				}else{
					jsonObjectAll.put("asktype",0);
				}
				jsonObjectAll.put("content",et_question.getText().toString());
				if (bingliData!=null) {
					jsonObjectAll.put("mdid", bingliData.getRid());
				}
				jsonObjectAll.put("imageurl", jsonArrayimages);
				jsonObjectAll.put("tags", jsonArraytags);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Util.print("上传问题数据---"+jsonObjectAll);
			
			String pathString="https://api.service.example:8293/ask/asklist/"; 
			sendData(pathString,jsonObjectAll);

		} else {
			com.selrelio.util.T.show(this, " 提问内容不能为空", 1000);
		}
	}
	/**
	 * Compresses like onActivityResult and returns the cache path. On IOException it returns the
	 * input path, so the original file is uploaded.
	 */
	public String yasuoImg(String PhotoPath){
		File file=new File(PhotoPath);
		File dir = new File(Constants.CACHE_IMAGE_FILE_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String imagePathAfterCompass = Constants.CACHE_IMAGE_FILE_PATH+ file.getName();
		try {
			ExifInterface sourceExif = new ExifInterface(PhotoPath);
			 String orientation = sourceExif.getAttribute(ExifInterface.TAG_ORIENTATION);   
			ImageUtils.saveImageToSD(imagePathAfterCompass,ImageUtils.getSmallBitmap(PhotoPath, 600), 80);
			ExifInterface exif = new ExifInterface(imagePathAfterCompass);
			   exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation); 
	           exif.saveAttributes();   
	           PhotoPath = imagePathAfterCompass;
		    Util.print("压缩以后的路劲-----"+PhotoPath);
		} catch (IOException e) {				
		}
		return PhotoPath;
	}
	/**
	 * Multipart POST with the file as "filename" and the photo index. If the file is missing, the
	 * exception is printed and the request is sent without it.
	 */
	public void upload1(String filepath,final int index,int position) {
		String path = "https://api.service.example:8000/media/images/";
		File myFile = new File(filepath);
		bitmapPath=filepath;
		RequestParams params = new RequestParams();
		try {
			params.put("filename", myFile);
			params.put("index", index);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(path, params, new AsyncHttpResponseHandler(){
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Util.print("上提问图片成功---"+index+statusCode+"---content---"+content);
				// The lock keeps appends and the count check from interleaving across parallel
				// uploads. Example: three photos, one already with a URL, give num_nourl 2, so the
				// second successful upload triggers message 4.
				synchronized (urls) {
				try {
					String url= (String) new JSONObject(content).get("url");
					urls.add(url);
					int num_nourl=0;
					for (int i = 0; i < Bimp.selectBitmap.size(); i++) {
						if (Bimp.selectBitmap.get(i).getImageUrl() == null) {
							num_nourl++;
						} 
					}
					Util.print("num_nourl---"+num_nourl);
					Util.print("Bimp.selectBitmap.size()---"+Bimp.selectBitmap.size());
					Util.print("urls.size()---"+urls.size());
					// 所有待上传图片都已取得地址后再提交问题
					if (urls.size() == num_nourl) {
						Message msg  = new Message();
						msg.what = 4;				
						adapter.handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,

					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				// Any failed upload posts message 3, which closes the dialog and clears urls;
				// other uploads still running are not stopped.
				Message msg = new Message();
				msg.what = 3;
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
	
	 @Override
	public void onBackPressed() {
		super.onBackPressed();
		KeyboardUtil.hideSoftInput(mActivity);
		FileUtils.deleteDir();
		Bimp.selectBitmap.clear();
		Bimp.tempSelectBitmap.clear();
		Bimp.max = 0; 
	}
	    @Override
	    public void onWindowFocusChanged(boolean hasFocus) {
	    	super.onWindowFocusChanged(hasFocus);
	    }
	

	
	/**
	 * Callback for getData. Success handling mirrors send3: parse "data" into WenzenModel, open
	 * the chat, finish and clear the photo state.
	 */
	RequestCallBack requestCallBack=new RequestCallBack<String>() {

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			BaseActivity.dissMissDialog2(mActivity);
			Util.print("上传问题--onSuccess------"+arg0.result);
			T.showShort(mActivity, "问题提交成功");
			try {
				JSONObject jsonObject= new JSONObject(arg0.result);
				String dataString=jsonObject.getString("data");
			     WenzenModel wenzenModel=gson.fromJson(dataString, WenzenModel.class);
			   if (fromWZaskid==null) {									      
				   Intent intent = new Intent(mActivity,WWWChatActivity.class);
				   intent.putExtra("wenzenModel", wenzenModel);
				   if (xzysData != null) {
						intent.putExtra("xzysData", xzysData);
					}
				   startActivity(intent);								
				}else{
					Intent intent = new Intent(mActivity,WWWChatActivity.class);
					intent.putExtra("wenzenModel", wenzenModel);
					intent.putExtra("zdysFlag", 1);
					intent.putExtra("doctorname", doctorname);
					intent.putExtra("hospital", hospital);
					intent.putExtra("druid", druid);
					intent.putExtra("doctor_head", doctor_head);
					intent.putExtra("price", price);
					startActivity(intent);
				}
				   finish();
				   FileUtils.deleteDir();
				   Bimp.selectBitmap.clear();
				   Bimp.tempSelectBitmap.clear();	
				   Bimp.max=0;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		@Override
		public void onFailure(HttpException arg0, String arg1) {
			BaseActivity.dissMissDialog2(mActivity);
			Util.print("上传问题--onFailure------"+arg1);
			T.showShort(mActivity, "问题提交失败");
			urls.clear();
		}

	};

	
   /**
    * Long-press handler for indicator row pos. After a removal every row is rebuilt with new
    * listeners, so each stored position again matches dataList.
    */
   class MyOnLongClickListener implements OnLongClickListener{
	
         int pos;
		public MyOnLongClickListener(int i) {
                   pos = i;
		}

		@Override
		public boolean onLongClick(View v) {
			new AlertDialog.Builder(AskDoctorActivity.this)
			.setTitle("确认")
			.setMessage("确定删除吗?")
			.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				    dataList.remove(pos);
					ll_stzb.removeViewAt(pos);	
					ll_stzb.removeAllViews();
					for (int i = 0; i < dataList.size(); i++) {
						 View view=getLayoutInflater().inflate(R.layout.view_stzb, null);
		                 TextView tv_title=(TextView) view.findViewById(R.id.tv_title);
		                 tv_title.setText(dataList.get(i).getTitle());
		                 tv_title.setTextColor(0xff5dc30a);
		                 ll_stzb.addView(view,i);
		                 MyOnLongClickListener myOnLongClickListener=new MyOnLongClickListener(i);
		                 view.setOnLongClickListener(myOnLongClickListener);
				     }
					
					// The section hides only when neither indicators nor a record remain.
					if (dataList.isEmpty() && bingliData == null) {
						ll_stzb_all.setVisibility(View.GONE);
					} else {
						ll_stzb_all.setVisibility(View.VISIBLE);
					}
				}
			}).setNegativeButton("否", null).show();
			return false;
		}
	   }
}
