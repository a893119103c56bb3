/*
 * Runs a consultation chat that first shows the submitted question while a doctor is being
 * assigned, and lets the user chat once a push names the doctor. onCreate wires the views, seeds
 * the list from the "wenzenModel" intent extra, builds the face pages and binds XXService. The
 * order matters because each later step uses views or the adapter made by an earlier one. Outgoing
 * text, voice and image messages and accepted incoming ones take one path: build an IMMessage,
 * wrap it in a one-entry map keyed by its message id, append it to listMsg, save it through
 * IMMesssgetDao, notify the adapter and scroll to the last row. Incoming chat messages come
 * through receiveNewMsg and are kept only when their jid equals mWithJabberID, which the
 * assignment push sets.
 */
package com.melsanor.yixin.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.LocationFunctionUtils;
import cn.jalvador.util.PlayAmr;
import cn.jalvador.util.TimeUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.wangjie.fragmenttabhost.Constants;
import com.selrelio.adapter.FaceAdapter;
import com.selrelio.adapter.FacePageAdeapter;
import com.selrelio.adapter.QiangdangChatMsgListAdapter;
import com.selrelio.app.XXApp;
import com.selrelio.service.IConnectionStatusCallback;
import com.selrelio.service.XXService;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.ui.view.CirclePageIndicator;
import com.selrelio.ui.xlistview.MsgListView;
import com.selrelio.util.ImageUtil;
import com.selrelio.util.L;
import com.selrelio.util.PreferenceUtils;
import com.melsanor.yixin.db.IMMesssgetDao;
import com.melsanor.yixin.db.RecentChatDao;
import com.melsanor.yixin.model.IMMessage;
import com.melsanor.yixin.model.NquiryTheme;
import com.melsanor.yixin.model.PushModel;
import com.melsanor.yixin.model.WenzenModel;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.maxwin.view.RecordButton;

import tools.ImageUtils;
import tools.StringUtils;
import tools.UIHelper;

/**
 * Serves as its own touch, click, list-refresh, connection-status, new-message and
 * recording-finished listener, so the shared callbacks switch on the view id or on the message
 * sender.
 */
@SuppressLint("SdCardPath")
public class QiangdanChatActivity extends SwipeBackActivity implements
		View.OnTouchListener, View.OnClickListener, MsgListView.IXListViewListener,
		IConnectionStatusCallback, BaseActivity.AbsNewMsg, RecordButton.OnFinishedRecordListener {
	/**
	 * This field and the other static fields below (adapter, message list, DAOs, current message,
	 * service, peer id, uid) are shared by every instance of the activity, and each new instance
	 * overwrites them in onCreate and initData.
	 */
	private static MsgListView mMsgListView;
	private static QiangdangChatMsgListAdapter qiangdangChatMsgListAdapter;

	/**
	 * Each element is a map with exactly one entry, from message id to IMMessage;
	 * itemClickListener reads that single value back out.
	 */
	private static List<HashMap<String, Object>> listMsg;
	private static RecentChatDao recentChatDao;
	private static IMMesssgetDao imMesssgetDao;
	/**
	 * Replaced by a fresh IMMessage each time a message is built, so it only refers to the most
	 * recently created one.
	 */
	private static IMMessage imMessage;
	// 表情显示
	private LinearLayout mFaceRoot;
	private InputMethodManager mInputMethodManager;
	private static Activity mActivity;
	private ImageButton mFaceSwitchBtn;
	private Button mSendMsgBtn;
	public static final String INTENT_EXTRA_USERNAME = QiangdanChatActivity.class
			.getName() + ".username";
	private EditText mChatEditText;
	private WindowManager.LayoutParams mWindowNanagerParams;
	private ViewPager mFaceViewPager;
	private List<String> mFaceMapKeys;
	private int mCurrentPage = 0;
	/**
	 * True while the face panel is open; the face button toggles it, and touching the message list
	 * or the input clears it.
	 */
	private boolean mIsFaceShow = false;

	private static XXService mXxService;
	
	private TitleView mTitle;
	/**
	 * Peer id: set to the empty string in initData, then set to the doctor's uid plus
	 * BaseActivity.YUMING when the assignment push arrives. Outgoing messages carry it as fromJid,
	 * and incoming messages are kept only when their jid equals it.
	 */
	private static String mWithJabberID = null;
	private Handler mMainHandler = new Handler();
	// Status Menu
	private ImageView mTitleStatusView;

	private RelativeLayout aio_input_send_container;

	private ImageButton ib_switch;
	private ImageButton ib_voice_change;

	private ImageView iv_image3;
	private ImageView iv_binglika;
	private ImageView iv_biaoqing;
	private MediaRecorder mMediaRecorder;
	private String picPath;
	private static String head;
	LayoutInflater inflater = null;
	/**
	 * Own user id read from preferences, 0 when absent; uid plus BaseActivity.YUMING is written as
	 * the jid of every message built here.
	 */
	private static int uid;
	private static int themeId;
	private String name;
	private RecordButton tv_rcd;
	private String myhead;
	Button btn_pj;// 评价
	Button player;
	TextView luyin_path, luyin_txt;
	RelativeLayout inputBar;

	private Dialog dialog;
	LinearLayout ll_more;
	ImageUtil imageUtil;
	private ImageView iv_head, iv_l;
	private TextView tv_name, tv_hospital;
	private int totleCount;
	private int pagesize = 10;
	private int pagenum = 1;
	
	/**
	 * Height and width handed to the title's right button; both keep their default of 0 when none
	 * of the width branches in onCreate matches.
	 */
	private int  mW,mH;
	private ImageView iv_image;
	int role;
	int flag;
	private FrameLayout frameLayout_root;

	/**
	 * initView must run before initData, because initData writes to tv_name, mTitle and
	 * mMsgListView. The DAOs and listMsg must exist before initData, because initListData saves
	 * and appends through them. The service is bound last, after initData has set mWithJabberID to
	 * a non-null value.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_qiangdan);
		XXApp.getInstance().addActivity(this);
		mActivity = this;
		// The activity is added to XXApp.mListeners1 here and removed in onDestroy; these two
		// calls must stay paired.
		XXApp.mListeners1.add(QiangdanChatActivity.this);
		inflater = LayoutInflater.from(this);
		imageUtil = new ImageUtil(mActivity);
		initPopWindow();
		imMesssgetDao = new IMMesssgetDao(QiangdanChatActivity.this);
		recentChatDao = new RecentChatDao(this);
		imMessage = new IMMessage();
		listMsg = new ArrayList<HashMap<String, Object>>();
		initView();
		initData();
		initFacePage();
		bindXMPPService2();
		// For any role other than 1, the title gets a right button that opens JudgeActivity. Its
		// height depends on the value compared: 720 gives 70; 480 or 540 give 50; above 800 gives
		// 100. The width is WRAP_CONTENT in each matched case.
		if (role != 1) {
			Button rigthBtn=mTitle.getRightButton();
			rigthBtn.getLayoutParams();
			
			 if (com.selrelio.util.T.getDeviceWidth(mActivity)==720) {
				 mH=70;
				 mW=ViewGroup.LayoutParams.WRAP_CONTENT;
			} else if (com.selrelio.util.T.getDeviceWidth(mActivity)==480) {
				mH=50;
				mW=ViewGroup.LayoutParams.WRAP_CONTENT;
			}else if (com.selrelio.util.T.getDeviceWidth(mActivity)==540) {
				mH=50;
				mW=ViewGroup.LayoutParams.WRAP_CONTENT;
			}else if (com.selrelio.util.T.getDeviceWidth(mActivity)>800) {
				mH=100;
				mW=ViewGroup.LayoutParams.WRAP_CONTENT;
			}	
			mTitle.setRightButtonBg(mActivity, 0, mH, mW);
			mTitle.setRightButton("评价", new TitleView.OnRightButtonClickListener() {
				@Override
				public void onClick(View button) {
					Intent intent = new Intent(QiangdanChatActivity.this,JudgeActivity.class);
					startActivity(intent);
				}
			});
		}

		// Registered here and unregistered in onDestroy; a "REFRESH_MSG" broadcast then redraws
		// the list.
		IntentFilter filter = new IntentFilter();
		filter.addAction("REFRESH_MSG");
		registerReceiver(refreshMsgReceiver, filter);
	}

	/**
	 * On a "REFRESH_MSG" broadcast, redraws the list from listMsg and scrolls to the last row; it
	 * relies on the static adapter and list view already set by onCreate.
	 */
	private class RefreshMsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent i) {
			if ("REFRESH_MSG".equals(i.getAction())) {
				Util.print("REFRESH_MSG-->");
				qiangdangChatMsgListAdapter.notifyDataSetChanged();
				mMsgListView.setSelection(qiangdangChatMsgListAdapter
						.getCount() - 1);
			}
		}

	}

	public BroadcastReceiver refreshMsgReceiver = new RefreshMsgReceiver();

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
		super.onDestroy();
		XXApp.mListeners1.remove(QiangdanChatActivity.this);
		unregisterReceiver(refreshMsgReceiver);
		unbindXMPPService2();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Reads the consultation from the intent, shows the waiting state in the header, and creates
	 * the adapter over the shared listMsg. initListData then appends the two opening rows. The
	 * face keys are copied last; they are only read later, when a face item is clicked.
	 */
	private void initData() {
		wenzenModel = getIntent().getParcelableExtra("wenzenModel");
		myhead = PreferenceUtils.getPrefString(mActivity, "head", "");
		mWithJabberID = "";

		uid = PreferenceUtils.getPrefInt(QiangdanChatActivity.this, "uid", 0);

		tv_name.setText("正在分配医生...");
		mTitle.setTitle("问诊");
		tv_hospital.setVisibility(View.GONE);
		iv_head.setVisibility(View.GONE);
		// The adapter holds listMsg itself, so later appends to listMsg followed by
		// notifyDataSetChanged are enough to show new rows.
		qiangdangChatMsgListAdapter = new QiangdangChatMsgListAdapter(listMsg,
				this, name, head, mMsgListView);
		mMsgListView.setAdapter(qiangdangChatMsgListAdapter);
		mMsgListView.setSelection(qiangdangChatMsgListAdapter.getCount() - 1);
		initListData(wenzenModel);
		// Keys are copied in the map's own iteration order; getGridView indexes these keys and the
		// map's values by the same position, so the map must not change between the two reads.
		Set<String> keySet = XXApp.getInstance().getFaceMap().keySet();
		mFaceMapKeys = new ArrayList<String>();
		mFaceMapKeys.addAll(keySet);
		
	}

	/**
	 * Starts in the waiting state: the input bar is hidden and btn_pj shows disabled status text
	 * until receiveNewMsg gets the assignment push.
	 */
	private void initView() {
		inputBar = (RelativeLayout) findViewById(R.id.inputBar);
		btn_pj = (Button) findViewById(R.id.btn_pj);
		btn_pj.setOnClickListener(this);
		btn_pj.setText("待接诊状态...");
		btn_pj.setEnabled(false);
		btn_pj.setVisibility(View.VISIBLE);
		inputBar.setVisibility(View.GONE);

		
		iv_head=(ImageView) findViewById(R.id.iv_head);
		iv_l=(ImageView) findViewById(R.id.iv_l);
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_hospital=(TextView) findViewById(R.id.tv_hospital);
		tv_free=(TextView) findViewById(R.id.tv_free);
		ll_free=(LinearLayout) findViewById(R.id.ll_free);
		// Gives ll_free a pressed look on down and restores it on up or cancel. Only on up does it
		// open JltdActivity, passing the consultation's askid as "asdid".
		ll_free.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ll_free.setBackgroundResource(R.drawable.ll_money_p);
					iv_l.setImageResource(R.drawable.icon_bx);
					tv_free.setTextColor(0xffffffff);
					break;
				case MotionEvent.ACTION_UP:
					ll_free.setBackgroundResource(R.drawable.ll_money_n);
					iv_l.setImageResource(R.drawable.icon_hx);
					tv_free.setTextColor(0xffff6633);
					Intent intent = new Intent(mActivity,JltdActivity.class);
					intent.putExtra("asdid", wenzenModel.getAskid());
					startActivity(intent);
					break;
				case MotionEvent.ACTION_CANCEL:
					ll_free.setBackgroundResource(R.drawable.ll_money_n);
					iv_l.setImageResource(R.drawable.icon_hx);
					tv_free.setTextColor(0xffff6633);
					break;
				default:
					break;
				}
				// Returning true for every event, including ACTION_DOWN, keeps the following move,
				// up and cancel events coming to this listener.
				return true;
			}
		});
		btn_pop=(Button) findViewById(R.id.btn_pop);
		btn_pop.setOnClickListener(this);
		ll_more=(LinearLayout) findViewById(R.id.ll_more);
		root=(LinearLayout) findViewById(R.id.root);
		iv_image=(ImageView) findViewById(R.id.iv_image);
		iv_binglika=(ImageView) findViewById(R.id.iv_binglika);
		iv_image3=(ImageView) findViewById(R.id.iv_image3);
		iv_image.setOnClickListener(this);
		iv_binglika.setOnClickListener(this);
		iv_image3.setOnClickListener(this);
		
		aio_input_send_container = (RelativeLayout) findViewById(R.id.aio_input_send_container);
		ib_voice_change = (ImageButton) findViewById(R.id.ib_voice_change);
		ib_switch = (ImageButton) findViewById(R.id.ib_switch);
		tv_rcd = (RecordButton) findViewById(R.id.tv_rcd);
		tv_rcd.setOnFinishedRecordListener(this);
		extendFuns_select = (LinearLayout) findViewById(R.id.extendFuns_select);
		iv_biaoqing = (ImageView) findViewById(R.id.iv_biaoqing);
		iv_image = (ImageView) findViewById(R.id.iv_image);
		ib_voice_change.setOnClickListener(this);
		ib_switch.setOnClickListener(this);
		iv_biaoqing.setOnClickListener(this);


		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mWindowNanagerParams = getWindow().getAttributes();

		// Pull-to-load-more is disabled, so only the pull-down refresh in onRefresh reaches this
		// activity; the touch listener closes the panels and the keyboard.
		mMsgListView = (MsgListView) findViewById(R.id.msg_listView);
		mMsgListView.setTranscriptMode(MsgListView.TRANSCRIPT_MODE_NORMAL);
		mMsgListView.setStackFromBottom(false);
		mMsgListView.setOnTouchListener(this);
		mMsgListView.setPullLoadEnable(false);
		mMsgListView.setXListViewListener(this);

		mSendMsgBtn = (Button) findViewById(R.id.send);
		mChatEditText = (EditText) findViewById(R.id.input);

		mFaceRoot = (LinearLayout) findViewById(R.id.face_ll);
		mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);

		mChatEditText.setOnTouchListener(this);
		// Shows the send button only while the input has text; otherwise the extra-functions
		// container ll_more takes its place.
		mChatEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					mSendMsgBtn.setEnabled(true);
					mSendMsgBtn.setVisibility(View.VISIBLE);
					ll_more.setVisibility(View.GONE);
				} else {
					mSendMsgBtn.setEnabled(false);
					mSendMsgBtn.setVisibility(View.GONE);
					ll_more.setVisibility(View.VISIBLE);
				}

			}
		});

		mSendMsgBtn.setOnClickListener(this);

		mTitle = (TitleView) findViewById(R.id.title);
		
		// Hides the keyboard and calls the superclass back handling directly, which skips the
		// panel-closing steps of this class's onBackPressed.
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				KeyboardUtil.hideSoftInput(QiangdanChatActivity.this);
				QiangdanChatActivity.super.onBackPressed();
			}
		});
	}

	/**
	 * Posts monitorStatus after 1000 ms, which ends the pull-down refresh animation; no messages
	 * are reloaded.
	 */
	@Override
	public void onRefresh() {// 下啦列表刷新事件
		mMainHandler.postDelayed(monitorStatus, 1000);
	}

	@Override
	public void onLoadMore() {
		System.out.println("onLoadMore-------");
	}

	/**
	 * Each branch switches the bottom area between the keyboard, the face panel, the
	 * extra-functions panel and the voice record button, keeping at most one of the panels
	 * visible.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:
			sendMessageIfNotNull(mChatEditText.getText().toString(),0,0);
			break;
		case R.id.iv_biaoqing:
			// Before opening a panel, the list is switched to always-scroll mode and moved to the
			// last row, so the newest message stays in view as the input area grows.
			qiangdangChatMsgListAdapter.notifyDataSetChanged();
			// 表情按钮
			mMsgListView.setTranscriptMode(MsgListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			mMsgListView.setSelection(qiangdangChatMsgListAdapter.getCount() - 1);
			// First press: hides the keyboard, shows the face panel and text input, hides the
			// other panels and the record button. Second press: closes the face panel and asks for
			// the keyboard again.
			if (!mIsFaceShow) {
				mInputMethodManager.hideSoftInputFromWindow(
						mChatEditText.getWindowToken(), 0);
				try {
					Thread.sleep(80);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mFaceRoot.setVisibility(View.VISIBLE);
				extendFuns_select.setVisibility(View.GONE);
				aio_input_send_container.setVisibility(View.VISIBLE);
				tv_rcd.setVisibility(View.GONE);

				mIsFaceShow = true;
			} else {
				extendFuns_select.setVisibility(View.GONE);
				mFaceRoot.setVisibility(View.GONE);
				mInputMethodManager.showSoftInput(mChatEditText, 0);
				mIsFaceShow = false;
			}
			break;
		case R.id.ib_switch:
			qiangdangChatMsgListAdapter.notifyDataSetChanged();
			// 加号按钮
			mMsgListView.setTranscriptMode(MsgListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			mMsgListView.setSelection(qiangdangChatMsgListAdapter.getCount() - 1);
			mInputMethodManager.hideSoftInputFromWindow(
					mChatEditText.getWindowToken(), 0);
			extendFuns_select.setVisibility(View.VISIBLE);
			mFaceRoot.setVisibility(View.GONE);

			break;
		// Toggles between the hold-to-record button and the text input, and swaps the icon to
		// match. Entering record mode hides the keyboard and every panel.
		case R.id.ib_voice_change:
			if (tv_rcd.getVisibility() == View.GONE) {// 如果此时录音不可见
				tv_rcd.setVisibility(View.VISIBLE);
				aio_input_send_container.setVisibility(View.GONE);
				extendFuns_select.setVisibility(View.GONE);
				mFaceRoot.setVisibility(View.GONE);
				extendFuns_select.setVisibility(View.GONE);
				ib_voice_change.setImageResource(R.drawable.shurumoshi);

				mInputMethodManager.hideSoftInputFromWindow(
						mChatEditText.getWindowToken(), 0);
			} else {
				tv_rcd.setVisibility(View.GONE);
				aio_input_send_container.setVisibility(View.VISIBLE);
				extendFuns_select.setVisibility(View.GONE);
				mFaceRoot.setVisibility(View.GONE);
				mInputMethodManager.showSoftInput(mChatEditText, 0);
				ib_voice_change.setImageResource(R.drawable.yuyin);

			}
			break;
		case R.id.iv_image:
			//图片
			System.out.println("图片");
			// The PopupWindows constructor shows itself over root; no reference is kept.
			new PopupWindows(this, root);
			break;
		case R.id.iv_binglika:
			//病例卡
			String content = "为了更好地了解您的身体状况，麻烦您上传更新您最新的【病历卡】信息,您可以在【记录】功能中添加";
			// Sends a fixed prompt through the same path as typed text. The two numeric arguments
			// only tell the two prompt buttons apart at the call site.
			sendMessageIfNotNull(content,1,0);
			break;
		case R.id.iv_image3:
			//血糖值
			String content2 = "为了更好地了解您的身体状况，麻烦您上传更新您最新的【血糖值】信息,您可以在【记录】功能中添加";
			sendMessageIfNotNull(content2,0,1);
			break;
		// btn_pop toggles the drop-down menu built in initPopWindow.
		case R.id.btn_pop:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				showPop(btn_pop);
			}
			break;
		default:
			break;
		}
	}
	private void sendMessageIfNotNull(String msg,int isInvitebl,int isInvitext) {
		// Empty text sends nothing, but whitespace alone is sent. If the service is not yet bound,
		// the message is neither shown nor saved, and the input is kept.
		if (msg.length() >= 1) {
			Util.print("mXxService---" + mXxService);
			if (mXxService != null) {
				imMessage = new IMMessage();
				imMessage.setJid(uid + BaseActivity.YUMING);
				imMessage.setName(PreferenceUtils.getPrefString(
						QiangdanChatActivity.this, "name", ""));
				imMessage.setFromJid(mWithJabberID);
				imMessage.setHeadPicUrlStr(myhead);
				imMessage.setPicUrlStr("");
				imMessage.setPicPath("");
				String time = TimeUtil.getDate() + "";
				imMessage.setTime(time);
				imMessage.setMsgId(UUID.randomUUID().toString());
				imMessage.setType(0);
				imMessage.setSfType(0);
				imMessage.setContent(msg);
				imMessage.setRole(PreferenceUtils.getPrefInt(mActivity, "role",
						0));
				imMessage.setAskid(wenzenModel.getAskid());
				
				HashMap<String, Object> map2 = new HashMap<String, Object>();
				map2.put(imMessage.getMsgId(),imMessage);
				listMsg.add(map2);
				qiangdangChatMsgListAdapter.notifyDataSetChanged();
				// The message is saved right after it is added to the list. Nothing here hands it
				// to the service for delivery.
				imMesssgetDao.save(imMessage);

				if (!mXxService.isAuthenticated()) {
					com.selrelio.util.T.showShort(QiangdanChatActivity.this,
							"你已处在离线状态!");
				}
				// Clearing the input fires the text watcher, which hides the send button and shows
				// ll_more again.
				mChatEditText.setText(null);
				mSendMsgBtn.setEnabled(false);
				mMsgListView.setSelection(qiangdangChatMsgListAdapter.getCount() - 1);
			}

			
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.msg_listView:
			mInputMethodManager.hideSoftInputFromWindow(
					mChatEditText.getWindowToken(), 0);
			mFaceRoot.setVisibility(View.GONE);
			mIsFaceShow = false;
			extendFuns_select.setVisibility(View.GONE);
			break;

		case R.id.input:
			mInputMethodManager.showSoftInput(mChatEditText, 0);
			mFaceRoot.setVisibility(View.GONE);
			extendFuns_select.setVisibility(View.GONE);
			mIsFaceShow = false;
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Builds six grid pages of faces, one FaceAdapter per page index. The indicator's page
	 * listener keeps mCurrentPage current, and getGridView's click handler uses it to compute
	 * which face was tapped.
	 */
	private void initFacePage() {
		List<View> lv = new ArrayList<View>();

		for (int i = 0; i < 6; i++) {
			lv.add(getGridView(i));
		}

		FacePageAdeapter adapter = new FacePageAdeapter(lv);
		mFaceViewPager.setAdapter(adapter);
		mFaceViewPager.setCurrentItem(mCurrentPage);

		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();
		mFaceRoot.setVisibility(View.GONE);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				mCurrentPage = arg0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Each page is a seven-column grid. Tapping the item at position XXApp.NUM deletes backwards;
	 * tapping any other item inserts the face key whose global index is mCurrentPage * XXApp.NUM +
	 * position.
	 */
	private GridView getGridView(int i) {
		GridView gv = new GridView(this);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(this, i));
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == XXApp.NUM) {// 如果点击了最有一个回退按钮,删除字符
					// 如果不是初始值
					int selectionStart = mChatEditText.getSelectionStart();
					String body = mChatEditText.getText().toString();
					// At the start of the input (selectionStart 0), the delete key does nothing.
					if (selectionStart > 0) {
						// Example: body "ab[x]" with the cursor at 5. The char before the cursor
						// is "]", lastIndexOf("[", 4) is 2, and deleting 2..5 leaves "ab".
						String tempStr = body.substring(selectionStart - 1, selectionStart);
						// When the character before the cursor is "]", the whole face key, from
						// the last "[" before it up to the cursor, is deleted.
						// Otherwise one character is removed.
						if ("]".equals(tempStr) && body.lastIndexOf("[", selectionStart - 1) >= 0) {// 如果是]需要删除一组
							int i = body.lastIndexOf("[", selectionStart - 1);// 获取最后一个表情的位置
							int end = selectionStart;
							mChatEditText.getText().delete(i, end);
						} else {
							mChatEditText.getText().delete(selectionStart - 1,
									selectionStart);
						}
					}
				} else {// 如果不是删除键，显示表情
					// Example: page 2, position 3 gives index 2 * XXApp.NUM + 3. The same index
					// selects both the drawable from the face map's values and the key from
					// mFaceMapKeys.
					int count = mCurrentPage * XXApp.NUM + position;
					// 下面这部分，在加载时应该做个缓存，不然会卡
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
							(Integer) XXApp.getInstance().getFaceMap().values()
									.toArray()[count]);
					// The face image is scaled to 50 x 50 whatever its size. A 100 x 80 bitmap
					// gets widthScale 0.5 and heightScale 0.625.
					if (bitmap != null) {
						int rawHeigh = bitmap.getHeight();
						int rawWidth = bitmap.getWidth();
						int newHeight = 50;
						int newWidth = 50;
						// 计算缩放因子
						float heightScale = ((float) newHeight) / rawHeigh;
						float widthScale = ((float) newWidth) / rawWidth;
						// 新建立矩阵
						Matrix matrix = new Matrix();
						matrix.postScale(widthScale, heightScale);
						// 缩放的位图
						Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
								rawWidth, rawHeigh, matrix, true);
						ImageSpan imageSpan = new ImageSpan(
								QiangdanChatActivity.this, newBitmap);
						String emojiStr = mFaceMapKeys.get(count);
						SpannableString spannableString = new SpannableString(
								emojiStr);
						// The image span covers the key from its first "[" through its first "]",
						// so the text keeps the key and the span only changes how it looks. The
						// result is appended at the end of the input, not at the cursor.
						spannableString.setSpan(imageSpan,
								emojiStr.indexOf('['),
								emojiStr.indexOf(']') + 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						mChatEditText.append(spannableString);
					} else {
						// When the drawable cannot be decoded, the plain key text is inserted at
						// the cursor, and the cursor moves past it.
						String ori = mChatEditText.getText().toString();
						int index = mChatEditText.getSelectionStart();
						StringBuilder stringBuilder = new StringBuilder(ori);
						stringBuilder.insert(index, mFaceMapKeys.get(count));
						mChatEditText.setText(stringBuilder.toString());
						mChatEditText.setSelection(index
								+ mFaceMapKeys.get(count).length());
					}
				}
			}
		});
		return gv;
	}

	/**
	 * Consumes only ACTION_MOVE so a face grid never scrolls inside its page; taps still reach the
	 * item click listener because other actions return false.
	 */
	private View.OnTouchListener forbidenScroll() {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	private static final String TAG = "SelectPicActivity";
	public static final String KEY_PHOTO_PATH = "photo_path";
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	private Uri photoUri;
	private TextView tv_free;
	private Button btn_pop;
	private LinearLayout ll_free;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("onActivityResult------" + resultCode);
		if (resultCode == RESULT_OK) {
			String newPhotoPath = null;
			switch (requestCode) {
			case SELECT_PIC_BY_TACK_PHOTO:
				// theLarge was set by takePhoto before the camera started; when it is empty,
				// newPhotoPath stays null and the message is still built.
				if (StringUtils.notEmpty(theLarge)) {
					File file = new File(theLarge);
					File dir = new File(Constants.CACHE_IMAGE_FILE_PATH);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					String imagePathAfterCompass = Constants.CACHE_IMAGE_FILE_PATH + file.getName();
					try
					{
						// 读取bitmap的旋转角度
						 ExifInterface exif = new ExifInterface(theLarge);
						 // 获取图片的旋转信息
						 String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
						// Orientation is read from the original before compression and written
						// onto the compressed copy, so the copy keeps it. The copy comes from
						// ImageUtils.getSmallBitmap with 600, saved at quality 80.
						ImageUtils.saveImageToSD(imagePathAfterCompass, ImageUtils.getSmallBitmap(theLarge, 600), 80);
						exif = new ExifInterface(imagePathAfterCompass);
//						 设置exif的信息
						exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
						exif.saveAttributes();
						newPhotoPath=imagePathAfterCompass;
						System.out.println("拍照的照片路劲-----"+newPhotoPath);
						
					}
				 catch (IOException e)
				  {
					e.printStackTrace();
					// On a camera-path I/O failure, the method returns before any message is
					// built.
					return;
				  } 
				}
				break;
			case 0:
				// Request code 0 comes from pickPhoto. The path is first resolved as a
				// non-standard Uri, and through the media store only when that yields nothing.
				if (data != null) {
					Uri thisUri = data.getData();
					String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(thisUri);
					// 如果是标准Uri
					if (StringUtils.empty(thePath)) {
						newPhotoPath = ImageUtils.getAbsoluteImagePath(this, thisUri);
					} else {
						newPhotoPath = thePath;
					}
					File file = new File(newPhotoPath);
					File dir = new File(Constants.CACHE_IMAGE_FILE_PATH);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					String imagePathAfterCompass = Constants.CACHE_IMAGE_FILE_PATH + file.getName();
					try
					{
						// 读取bitmap的旋转角度
						 ExifInterface exif = new ExifInterface(newPhotoPath);
						 // 获取图片的旋转信息
						 String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
						// If reading or writing here fails, the exception is swallowed and
						// newPhotoPath keeps the gallery file's own path.
						ImageUtils.saveImageToSD(imagePathAfterCompass, ImageUtils.getSmallBitmap(newPhotoPath, 600), 80);
						exif = new ExifInterface(imagePathAfterCompass);
//						 设置exif的信息
						exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
						exif.saveAttributes();
						newPhotoPath=imagePathAfterCompass;
						System.out.println("相册的照片路劲-----"+newPhotoPath);
						
					}
				 catch (IOException e)
				  {
				  } 
				} else {
					// A gallery result without data builds no message.
					return;
				}
				break;
			default:
				break;
			}
			
			// The image message also takes the current input text as its content; it is saved
			// before being added to the list.
			imMessage = new IMMessage();
			imMessage.setJid(uid + BaseActivity.YUMING);
			imMessage.setName(PreferenceUtils.getPrefString(QiangdanChatActivity.this,
					"name", ""));
			imMessage.setFromJid(mWithJabberID);
			imMessage.setHeadPicUrlStr(myhead);
			imMessage.setPicUrlStr("");
			imMessage.setPicPath(newPhotoPath);
			String time = TimeUtil.getDate()+"";
			imMessage.setTime(time);
			imMessage.setMsgId(UUID.randomUUID().toString());
			imMessage.setType(2);
			imMessage.setSfType(0);
			imMessage.setContent(mChatEditText.getText().toString());
			imMessage.setRole(PreferenceUtils.getPrefInt(mActivity, "role",
					0));
			imMessage.setAskid(wenzenModel.getAskid());
			imMesssgetDao.save(imMessage);
			
			HashMap<String, Object> map2 = new HashMap<String, Object>();
			map2.put(imMessage.getMsgId(),imMessage);
			listMsg.add(map2);
			mMsgListView.setTranscriptMode(MsgListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			qiangdangChatMsgListAdapter.notifyDataSetChanged();
			mMsgListView.setSelection(qiangdangChatMsgListAdapter.getCount() - 1);
		}
	}

	/**
	 * Removes any other pending copies of itself, then stops the list's refresh header. Exceptions
	 * are printed, not thrown.
	 */
	Runnable monitorStatus = new Runnable() {
		@Override
		public void run() {
			try {
				L.i("monitorStatus is running... " + getPackageName());
				mMainHandler.removeCallbacks(monitorStatus);
				mMsgListView.stopRefresh();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * unbindService throws IllegalArgumentException when the connection is not bound; catching it
	 * lets onDestroy finish in that case.
	 */
	private void unbindXMPPService2() {
		try {
			if (mXxService != null) {
				mXxService.unRegisterConnectionStatusCallback(this);
			}
			unbindService(mServiceConnection);

		} catch (IllegalArgumentException e) {
			L.e("Service wasn't bound!");
		}
	}

	/**
	 * Binds only when mWithJabberID is not null, with the peer id as the intent data. initData
	 * sets it to the empty string first, so the bind happens in onCreate.
	 */
	private void bindXMPPService2() {

		Intent mServiceIntent = new Intent(this, XXService.class);
		if (mWithJabberID != null) {
			Uri chatURI = Uri.parse(mWithJabberID);
			mServiceIntent.setData(chatURI);
			bindService(mServiceIntent, mServiceConnection,
					Context.BIND_AUTO_CREATE);

		}
	}

	/**
	 * On connect, keeps the XXService from the binder, registers this activity for status
	 * callbacks, and logs in with the stored "account" and "password" preferences when the service
	 * is not authenticated.
	 */
	ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mXxService = ((XXService.XXBinder) service).getService();
			mXxService.registerConnectionStatusCallback(QiangdanChatActivity.this);
			if (!mXxService.isAuthenticated()) {
				String usr = PreferenceUtils.getPrefString(QiangdanChatActivity.this,
						"account", "");
				String password = PreferenceUtils.getPrefString(QiangdanChatActivity.this, "password", "");
				mXxService.Login(usr, password);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {

			mXxService.unRegisterConnectionStatusCallback();
			mXxService = null;
		}
	};

	/**
	 * Opens a row's content: voice types 1 and 5 are decoded and played; image types 2 and 3 open
	 * BigImageActivity with the picture URL.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position is reduced by one to index listMsg, which assumes one row before the first
			// message. Each map has a single entry, so the loop leaves o as that message.
			Iterator<Map.Entry<String, Object>> it = listMsg.get(position - 1).entrySet().iterator();
			Object o = null;
			while (it.hasNext()) {
				Map.Entry<String, Object> entry = it.next();
				o = entry.getValue();
				System.out.println("entry.getValue()--" + entry.getValue());
			}
			if (o instanceof IMMessage) {
				IMMessage itemMsg = (IMMessage) o;
				// 语音消息：内容为 "base64" + 时长 + ";" + 数据
				if (itemMsg.getType() == 1 || itemMsg.getType() == 5) {
					// Content has the form "base64" + duration + ";" + data. Example:
					// "base645;XYZ" → substring(6) "5;XYZ" → split gives ["5", "XYZ"] → the data
					// is "XYZ".
					byte[] srtbyte = LocationFunctionUtils.getAmrByte(itemMsg.getContent().substring(6).split(";")[1]);
					PlayAmr.PlayVoice(QiangdanChatActivity.this, srtbyte, null);
				}
				// 图片消息
				if (itemMsg.getType() == 2 || itemMsg.getType() == 3) {
					// The stored URL is passed as is; a locally sent image has an empty URL here
					// because only its picPath was set.
					String url = itemMsg.getPicUrlStr();
					Intent intent = new Intent(QiangdanChatActivity.this, BigImageActivity.class);
					System.out.println("chat--url--" + url);
					intent.putExtra("url", url);
					startActivity(intent);
				}
			}
		}
	};
	
	
	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
		
	}
	@Override
	public void receiveNewMsg(String from,String message) {
		Util.print("chatactivityQD--接受消息--from--"+from+"--message--"+message);
		if ("messagepush.lll".equals(from)) {
			Gson gson = new Gson();
			PushModel mPushModel = gson.fromJson(message, PushModel.class);
			// Pushtype 2 switches from waiting to chatting. btn_pj is hidden, the input bar shown,
			// and the doctor's name, hospital and photo are filled in. mWithJabberID then becomes
			// the doctor's uid plus BaseActivity.YUMING, which is what lets later messages
			// through.
			if (mPushModel.getPushtype()==2) {
				com.selrelio.util.T.showShort(mActivity,  mPushModel.getDoctorinfo().getName() + "来接诊拉！");
				btn_pj.setText("待接诊状态...");
				btn_pj.setEnabled(true);
				btn_pj.setVisibility(View.GONE);
				inputBar.setVisibility(View.VISIBLE);
				tv_name.setText(mPushModel.getDoctorinfo().getName());
				mTitle.setTitle(mPushModel.getDoctorinfo().getName());
				tv_hospital.setText(mPushModel.getDoctorinfo().getHospital());
				tv_hospital.setVisibility(View.VISIBLE);
				iv_head.setVisibility(View.VISIBLE);
				imageUtil.getImageLoader().displayImage(
						"http://api.chat.example:8000/"+mPushModel.getDoctorinfo().getHead(), iv_head,
						imageUtil.getImageDisplayImageOptions());
				mWithJabberID = mPushModel.getDoctorinfo().getUid() + BaseActivity.YUMING;
			}
		}else {
			Gson gson = new Gson();
			IMMessage receiveMsg =  gson.fromJson(message, IMMessage.class);
			// Sender-side types become receiver-side types: 0→4, 1→5, 2→3, 6→7; other types are
			// kept. The checks run in sequence, but no result of an earlier change matches a later
			// test. Before a push sets the peer, only a jid equal to the empty string would match.
			if (receiveMsg.getJid().equals(mWithJabberID)) {
				
				//如果消息为文字
				if (receiveMsg.getType()==0) {
					receiveMsg.setType(4);
				}
				//如果消息为文字语音
				if (receiveMsg.getType()==1) {
					receiveMsg.setType(5);
				}
				//对方发送的图片消息
				if(receiveMsg.getType()==2){
					receiveMsg.setType(3);
				}
				if(receiveMsg.getType()==6){
					receiveMsg.setType(7);
				}
				// The jid is rewritten to the own id and fromJid to the peer before saving, so
				// stored incoming rows use the same jid as outgoing ones.
				receiveMsg.setJid(uid+BaseActivity.YUMING);
				receiveMsg.setFromJid(mWithJabberID);
				imMesssgetDao.save(receiveMsg);
				
				HashMap<String, Object> map2 = new HashMap<String, Object>();
				map2.put(receiveMsg.getMsgId(), receiveMsg);
				listMsg.add(map2);
				qiangdangChatMsgListAdapter.notifyDataSetChanged();
				mMsgListView.setSelection(qiangdangChatMsgListAdapter.getCount() - 1);
			}
			
		}
	}

	@Override
	public void onFinishedRecord(final String audioPath, int time) {
		File recordFile = new File(audioPath);
		String buffer = null;
		try {
			buffer =LocationFunctionUtils.getAmrString(recordFile);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		// Example: a 5-second recording with data "XYZ" gives "base645;XYZ".
		String base64_buffer="base64"+time + ";" + buffer;
		System.out.println("devuser---" + base64_buffer);
		
		
		imMessage = new IMMessage();
		imMessage.setJid(uid + BaseActivity.YUMING);
		imMessage.setName(PreferenceUtils.getPrefString(QiangdanChatActivity.this,
				"name", ""));
		imMessage.setFromJid(mWithJabberID);
		imMessage.setHeadPicUrlStr(myhead);
		imMessage.setPicUrlStr("");
		imMessage.setPicPath("");
		String time2 = TimeUtil.getDate()+"";
		imMessage.setTime(time2);
		imMessage.setMsgId(UUID.randomUUID().toString());
		imMessage.setType(1);
		imMessage.setSfType(0);
		imMessage.setContent(base64_buffer);
		imMessage.setRole(PreferenceUtils.getPrefInt(mActivity, "role",
				0));
		imMessage.setAskid(wenzenModel.getAskid());
		
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put(imMessage.getMsgId(),imMessage);
		listMsg.add(map2);
		qiangdangChatMsgListAdapter.notifyDataSetChanged();
		mMsgListView.setSelection(qiangdangChatMsgListAdapter.getCount() - 1);
		imMesssgetDao.save(imMessage);

	}
	/**
	 * Needs external storage: the photo goes to DCIM/Camera as "c_" + a yyyyMMddHHmmss timestamp +
	 * ".jpg". theLarge keeps that path for onActivityResult. If storage is not mounted, only a
	 * toast is shown and the camera is not started.
	 */
	private void takePhoto() {
		// 判断是否挂载了SD卡
		String savePath = "";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			savePath = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/DCIM/Camera/";
			File savedir = new File(savePath);
			if(!savedir.exists()){
				savedir.mkdirs();
			}
		}
		// 没有挂载SD卡，无法保存文件
		if (StringUtils.empty(savePath)) {
			UIHelper.ToastMessage(mActivity, "无法保存照片，请检查SD卡是否挂载", 0);
		}else {
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			String fileName = "c_"+timeStamp+".jpg";// 照片命名
			File out = new File(savePath, fileName);
			Uri uri = Uri.fromFile(out);
			theLarge = savePath + fileName;// 该照片的绝对路径
			Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent1.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			 startActivityForResult(intent1, SELECT_PIC_BY_TACK_PHOTO );
		}
	}

	/**
	 * Request code 0 here must match the gallery branch in onActivityResult.
	 */
	private void pickPhoto() {
		startActivityForResult(Intent.createChooser(new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "选择图片"),
				0);
	}
	private String theLarge;

	



	/**
	 * Hides the keyboard only when some view has focus, because the window token is taken from
	 * that view.
	 */
	public void closeInput() {
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		if (inputMethodManager != null && null != this.getCurrentFocus()) {
			inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/*
	 * 本地保存，用于显示
	 */
	WenzenModel wenzenModel;

	NquiryTheme nquiryTheme;
	/**
	 * Seeds the list with two rows, both with msgStatus 1 and saved to the database. The first is
	 * the consultation text as a type 0 message with the own head picture. The second is a type 9
	 * row carrying the model's re_url as h5_url and its result picture. It runs before the service
	 * binds, so neither row depends on a connection.
	 */
	private void initListData(WenzenModel pWenzenModel) {

		imMessage = new IMMessage();
		imMessage.setJid(uid + BaseActivity.YUMING);
		imMessage.setName(name);
		imMessage.setFromJid(mWithJabberID);
		imMessage.setHeadPicUrlStr(myhead);
		imMessage.setPicUrlStr("");
		imMessage.setPicPath("");
		String time2 = TimeUtil.getDate()+"";
		imMessage.setTime(time2);
		imMessage.setMsgId(UUID.randomUUID().toString());
		imMessage.setType(0);
		imMessage.setSfType(0);
		imMessage.setMsgStatus(1);
		imMessage.setContent(pWenzenModel.getContent());
		imMessage.setRole(PreferenceUtils.getPrefInt(mActivity, "role",0));
		imMessage.setAskid(pWenzenModel.getAskid());
		
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put(imMessage.getMsgId(),imMessage);
		listMsg.add(map2);
		imMesssgetDao.save(imMessage);
		
		imMessage = new IMMessage();
		imMessage.setJid(uid + BaseActivity.YUMING);
		imMessage.setName(name);
		imMessage.setFromJid(mWithJabberID);
		imMessage.setHeadPicUrlStr("");
		imMessage.setPicUrlStr("");
		imMessage.setPicPath("");
		String time3 = TimeUtil.getDate()+"";
		imMessage.setTime(time3);
		imMessage.setMsgId(UUID.randomUUID().toString());
		imMessage.setType(9);
		imMessage.setSfType(0);
		imMessage.setContent("");
		imMessage.setMsgStatus(1);
		imMessage.setRole(PreferenceUtils.getPrefInt(mActivity, "role",0));
		imMessage.setH5_url(pWenzenModel.getRe_url());
		imMessage.setResult_pic(pWenzenModel.getResult_pic());
		imMessage.setAskid(pWenzenModel.getAskid());
		
		
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put(imMessage.getMsgId(),imMessage);
		listMsg.add(map3);
		imMesssgetDao.save(imMessage);
		qiangdangChatMsgListAdapter.notifyDataSetChanged();
	}

	//PppWindow
	private PopupWindow popupWindow;
	private LinearLayout root;
	private LinearLayout extendFuns_select;
	/**
	 * Full-screen bottom popup for choosing camera or gallery. It shows itself from the
	 * constructor with a slide-up animation. Camera and gallery start their activity and dismiss
	 * at once; cancel plays the push-down animation and dismisses when it ends.
	 */
	public class PopupWindows extends PopupWindow {
		public PopupWindows(Context mContext, View parent) {

			View view = View
					.inflate(mContext, R.layout.item_popupwindows, null);
			final LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.jalvador_wheelview_push_up));

			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			// A background drawable is set so outside touches and the back key can dismiss the
			// popup.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					takePhoto();
					dismiss();
				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					pickPhoto();
					dismiss();
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Animation anim=AnimationUtils.loadAnimation(QiangdanChatActivity.this, R.anim.jalvador_wheelview_push_down);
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
							dismiss();
						}
					});
				}
			});

		}

	}

	/**
	 * Builds the drop-down menu once, sized to its content, with a transparent background and
	 * PopMenuAnimation; btn_pop shows and hides it.
	 */
	private void initPopWindow() {

		View popView = inflater.inflate(R.layout.pop_open_view, null);

		popupWindow = new PopupWindow(popView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setAnimationStyle(R.style.PopMenuAnimation);
	}

	/**
	 * Focus and outside touch are set after showing, and update() applies them to the window
	 * already on screen.
	 */
	public void showPop(View mParent) {
		popupWindow.showAsDropDown(mParent);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}
	/**
	 * Back first closes the extra-functions panel, then the face panel; only when both are hidden
	 * does it finish the activity.
	 */
	@Override
	public void onBackPressed() {
		if (extendFuns_select.getVisibility()==View.VISIBLE) {
			extendFuns_select.setVisibility(View.GONE);
		}else if (mFaceRoot.getVisibility()==View.VISIBLE) {
			mFaceRoot.setVisibility(View.GONE);
		}else {
			finish();
			super.onBackPressed();
		}
	}
	}
