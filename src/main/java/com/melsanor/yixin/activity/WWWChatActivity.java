/*
 * Runs the chat for one consultation, keyed by an ask id, between the signed-in user and the
 * doctor named in the intent data. onCreate looks up the views, then initData reads the intent:
 * wenzenflag 0 starts from a WenzenModel question, and any other value starts from a JzData JSON
 * whose status decides which controls show. After that the activity binds XXService. Messages live
 * in the static listMsg, a list of one-entry maps from msgId to IMMessage, and
 * QiangdangChatMsgListAdapter draws them. Send paths build an IMMessage, append it and save it
 * through IMMesssgetDao, and most also update or insert a RecentChatDao row. The static handler
 * and receiveNewMsg change that shared static state from outside the normal click flow.
 */
package com.melsanor.yixin.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.LocationFunctionUtils;
import cn.jalvador.util.PlayAmr;
import cn.jalvador.util.TimeUtil;
import cn.jalvador.util.Util;

import com.alibaba.fastjson.JSONArray;
import com.brivolia.tampletfragment.view.TitleView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.wangjie.fragmenttabhost.Constants;
import com.selrelio.adapter.ChatCaseExpandAdapter;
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
import com.selrelio.util.Logs;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.selrelio.util.XMPPHelper;
import com.melsanor.yixin.db.IMMesssgetDao;
import com.melsanor.yixin.db.RecentChatDao;
import com.melsanor.yixin.db.UserHeadDao;
import com.melsanor.yixin.db.WenzenStatusDao;
import com.melsanor.yixin.model.BingliData;
import com.melsanor.yixin.model.Bodyzb;
import com.melsanor.yixin.model.IMMessage;
import com.melsanor.yixin.model.IMMessageList;
import com.melsanor.yixin.model.JsonMsg;
import com.melsanor.yixin.model.JzData;
import com.melsanor.yixin.model.PushModel;
import com.melsanor.yixin.model.RecentChat;
import com.melsanor.yixin.model.RecordEntity;
import com.melsanor.yixin.model.RecordPicEntity;
import com.melsanor.yixin.model.WenzenModel;
import com.melsanor.yixin.model.WenzenStatus;
import com.melsanor.yixin.model.XzysData;
import com.melsanor.yixin.model.ZbData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import me.maxwin.view.RecordButton;

import org.json.JSONException;
import org.json.JSONObject;

import tools.ImageUtils;
import tools.StringUtils;
import tools.UIHelper;

@SuppressLint("SdCardPath")
public class WWWChatActivity extends SwipeBackActivity implements
		OnTouchListener, OnClickListener, MsgListView.IXListViewListener,
		IConnectionStatusCallback, BaseActivity.AbsNewMsg,
		RecordButton.OnFinishedRecordListener {

	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	/**
	 * Computed once when the class loads, from the external storage directory as it is at that
	 * moment.
	 */
	public static final String RECORD_ROOT_PATH_SEND = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/yixinVoice";

	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	public static final String KEY_PHOTO_PATH = "photo_path";
	/**
	 * Request code 1 for the camera. came1 and PhotoChooseOption pass it, and onActivityResult
	 * treats code 1 as a camera shot whose file path is held in theLarge.
	 */
	private static final String TAG = "SelectPicActivity";
	private static final int NONE = 0;
	private static final int PHOTO_GRAPH = 1;// 拍照
	/**
	 * Request code 2, passed by picture(). The last branch of onActivityResult excludes code 2
	 * with RESULT_OK, and nothing inside that branch runs without RESULT_OK, so code 2 results do
	 * no work there. The rating screen started from initData also uses code 2.
	 */
	private static final int PHOTO_ZOOM = 2; // 缩放
	private static final int PHOTO_RESOULT = 3;// 结果
	private static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Extra key built from the class name. doPhoto reads it to derive the display name it passes
	 * to a new adapter.
	 */
	public static final String INTENT_EXTRA_USERNAME = WWWChatActivity.class
			.getName() + ".username";
	/**
	 * Peer jid: the doctor's id plus BaseActivity.YUMING, or an empty string while no doctor is
	 * assigned. It is static so the static handler can address the peer. bindXMPPService2 skips
	 * binding while it is null.
	 */
	private static String mWithJabberID = null;
	/**
	 * Indexed by RecordEntity.getType() in onChildClick, so record types must lie in 0..8.
	 */
	String[] bcflArr = { "首诊", "复诊", "化验", "并发症筛查历", "处方", "入院", "出院", "体征",
			"影像" };

	/**
	 * Indexed by RecordEntity.getType2() whenever that value is not -1, so sub-types must lie in
	 * 0..5.
	 */
	String[] bfzsxArr = { "眼", "心脏", "肾脏", "足", "血液", "神经系统" };
	String[] blzpArr = { "病历卡", "化验单", "处方", "影像", "其他" };

	/**
	 * Registered for REFRESH_MSG at the end of onCreate and unregistered in onDestroy.
	 */
	public BroadcastReceiver refreshMsgReceiver = new RefreshMsgReceiver(); // 用来接收消息

	private class RefreshMsgReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			// Other actions are ignored. On REFRESH_MSG the list redraws from listMsg and jumps to
			// its last row.
			if ("REFRESH_MSG".equals(intent.getAction())) { // Action

				Util.print("REFRESH_MSG-->");
				qiangdangChatMsgListAdapter.notifyDataSetChanged();
				mMsgListView
						.setSelection(qiangdangChatMsgListAdapter.getCount() - 1);
			}
		}
	}

	/**
	 * Static handler that finishes an outgoing message after an upload. The bundle carries
	 * content, msgId and msgStatus, and a missing status reads as -1. Status 1 fills the picture
	 * URL from the JSON in content, saves the message as status 1, refreshes the recent-chat row
	 * and sends the message JSON through mXxService. Any other status saves the message as status
	 * 2 without sending. It works on static fields, so it acts on whichever instance last ran
	 * onCreate.
	 */
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String content = msg.getData().getString("content");
			String msgId = msg.getData().getString("msgId");
			int passMsgStatus = msg.getData().getInt("msgStatus", -1);

			// Only an exact 1 counts as success. The -1 from a missing key, and every other value,
			// take the else branch.
			if (passMsgStatus == 1) {
				Gson gson = new GsonBuilder().setPrettyPrinting()
						.disableHtmlEscaping().create();
				// Content is parsed with Gson into JsonMsg. Its url is appended to the server base
				// address to form the picture link.
				JsonMsg jm = gson.fromJson(content, JsonMsg.class);
				String baseUrl = "http://api.app-host.example:8000/";
				// Each listMsg entry is a map keyed by msgId, so a match is found by scanning
				// every key of every entry. The scan does not stop at the first match.
				for (int i = 0; i < listMsg.size(); i++) {
					HashMap<String, Object> iim = listMsg.get(i);
					for (Entry<String, Object> entry : iim.entrySet()) {
						String string = entry.getKey();
						if (string.equals(msgId)) {
							Object obj = entry.getValue();
							IMMessage im = (IMMessage) obj;
							// A null parse result leaves picUrlStr unchanged. The status still
							// becomes 1, and the message is still saved and sent.
							if (jm != null)
								im.setPicUrlStr(baseUrl + jm.getUrl());
							im.setMsgStatus(1);
							imMesssgetDao.save(im);
							// 处理最近联系人
							ArrayList<RecentChat> list = null;
							// Recent-chat upsert. When the lookup for own jid and peer jid returns
							// rows, that row is updated. Otherwise a new row is inserted with the
							// peer's name and head and the message time.
							try {
								list = recentChatDao.findAllRecentChat(uid
										+ BaseActivity.YUMING, mWithJabberID);
							} catch (ParseException e) {
								e.printStackTrace();
							}

							if (list.size() > 0) {

								ContentValues values = new ContentValues();
								values.put("lastMsg", "[图片]");
								values.put("type", 2);
								values.put("isRead", 1);
								values.put("time", im.getTime());

								recentChatDao.updateRecentChat(values, uid
										+ BaseActivity.YUMING, mWithJabberID);
							} else {

								RecentChat rm = new RecentChat();
								rm.setJid(uid + BaseActivity.YUMING);
								rm.setFromjid(mWithJabberID);
								rm.setName(name);
								rm.setTime(im.getTime());
								rm.setLastMsg("[图片]");
								rm.setIsRead(1);
								// themeId 0 marks the new row as a patient-side chat; any other
								// value marks it as not.
								if (themeId == 0) {
									rm.setPatient(true);
								} else {
									rm.setPatient(false);
								}
								rm.setHeadPicUrlStr(head);
								rm.setType(2);
								recentChatDao.save(rm);

							}
							// The whole IMMessage, including the picture URL just set, is
							// serialized with a default Gson. That JSON string is the payload
							// handed to sendMessage together with the message id.
							Gson gson1 = new Gson();
							String jsonStr = gson1.toJson(im);
							qiangdangChatMsgListAdapter
									.notifyDataSetChanged();

							mMsgListView
									.setSelection(listMsg.size() - 1);
							if ((passMsgStatus != 2)) {
								mXxService.sendMessage(mWithJabberID,
										jsonStr, im.getMsgId());
							}
						}
					}

				}
			} else {
				// Failure path. Matching messages are stored with status 2 and the recent-chat row
				// is refreshed the same way, but nothing is sent.
				for (int i = 0; i < listMsg.size(); i++) {
					HashMap<String, Object> iim = listMsg.get(i);
					for (Entry<String, Object> entry : iim.entrySet()) {
						String string = entry.getKey();
						if (string.equals(msgId)) {
							Object obj = entry.getValue();
							((IMMessage) obj).setMsgStatus(2);
							IMMessage im = (IMMessage) obj;

							im.setMsgStatus(2);
							imMesssgetDao.save(im);
							ArrayList<RecentChat> list = null;
							try {
								list = recentChatDao.findAllRecentChat(uid
										+ BaseActivity.YUMING, mWithJabberID);
							} catch (ParseException e) {
								e.printStackTrace();
							}

							if (list.size() > 0) {

								ContentValues values = new ContentValues();
								values.put("lastMsg", "[图片]");
								values.put("type", 2);
								values.put("isRead", 1);
								values.put("time", im.getTime());

								recentChatDao.updateRecentChat(values, uid
										+ BaseActivity.YUMING, mWithJabberID);
							} else {

								RecentChat rm = new RecentChat();
								rm.setJid(uid + BaseActivity.YUMING);
								rm.setFromjid(mWithJabberID);
								rm.setName(name);
								rm.setTime(im.getTime());
								rm.setLastMsg("[图片]");
								rm.setIsRead(1);
								if (themeId == 0) {
									rm.setPatient(true);
								} else {
									rm.setPatient(false);
								}
								rm.setHeadPicUrlStr(head);
								rm.setType(2);
								recentChatDao.save(rm);

							}

						}
					}

				}

				// Here the list redraws once after the scan, while the success path redraws for
				// each match.
				qiangdangChatMsgListAdapter.notifyDataSetChanged();
				mMsgListView.setSelection(listMsg.size() - 1);
			}
			super.handleMessage(msg);
		}
	};

	private ImageView iv_head;
	private TextView tv_name;
	private TextView tv_hospital;

	private TextView tv_free;
	private ImageView iv_l;
	RelativeLayout ll_line;
	private Button btn_pop;
	private Button btn_zstd;
	private Button mSendMsgBtn;
	Button btn_pj;
	private ImageButton ib_switch;
	private ImageButton ib_voice_change;
	private RecordButton tv_rcd;
	private EditText mChatEditText;
	private TitleView mTitle;
	LinearLayout ll_hospital;
	private LinearLayout ll_free;
	LinearLayout ll_1;
	private ImageView iv_image;
	private ImageView iv_xuetang;
	private ImageView iv_binglika;
	private RelativeLayout aio_input_send_container;

	private LinearLayout extendFuns_select;
	private ImageView iv_biaoqing;
	private ExpandableListView mExpandListView;
	private PopupWindow popupWindow;

	private LinearLayout mFaceRoot;
	private InputMethodManager mInputMethodManager;

	private WindowManager.LayoutParams mWindowNanagerParams;
	/**
	 * Reward amount returned by JltdActivity under request code 8. receiveNewMsg gives btn_zstd
	 * the free-consultation look only while this is 0.
	 */
	private int give_price;

	private int crop = 180;
	private Uri photoUri;
	private String picPath;
	private ImageView mTitleStatusView;
	private MediaRecorder mMediaRecorder;
	private int totleCount;

	/**
	 * Rounded transparent background with a 1 dp light border, built in onCreate. The same
	 * drawable instance is set on both the record button and the input box.
	 */
	GradientDrawable gd;
	/*
	 * listview底部的相关布局-----------------------------------------------------
	 */
	LinearLayout ll_more;
	LinearLayout ll_xuetang;
	LinearLayout ll_binglika;
	LinearLayout ll_image;

	/*
	 * listview底部的相关布局-----------------------------------------------------
	 */

	private List<String> mFaceMapKeys;
	/**
	 * Pager of face grids. initFacePage fills it with six pages.
	 */
	private ViewPager mFaceViewPager;
	/**
	 * Face page currently shown, updated by the indicator's listener. getGridView uses it to
	 * compute which face was tapped.
	 */
	private int mCurrentPage = 0;
	/**
	 * Size of the right title button, taken from initData's device-width buckets. It stays 0 for
	 * widths outside those buckets.
	 */
	int mH;
	int mW;
	/**
	 * True while the face panel is open. The face button toggles on it, and touching the list or
	 * the input resets it to false.
	 */
	private boolean mIsFaceShow = false;

	RelativeLayout inputBar;
	private static XXService mXxService;
	private static MsgListView mMsgListView;
	/**
	 * Shared message list behind the adapter; each element is a one-entry map from msgId to
	 * IMMessage. findChat replaces the list object, so any adapter built on the old object must be
	 * rebuilt.
	 */
	private static List<HashMap<String, Object>> listMsg;
	private static IMMesssgetDao imMesssgetDao;
	private static QiangdangChatMsgListAdapter qiangdangChatMsgListAdapter;
	private static RecentChatDao recentChatDao;

	/**
	 * Stores each sender's head URL when history or live messages arrive.
	 */
	private UserHeadDao userHeadDao;
	/**
	 * Position of the clicked record-date group; -1 until a group is clicked.
	 */
	private int chatIndex = -1;

	private PopupWindows mPopupWindows;
	/**
	 * Stage of the record picker: 1 while the date list loads, 2 while one date's records load.
	 * initDataSuccess branches on it.
	 */
	private int indexOf;
	/**
	 * Records of the clicked date, rebuilt in stage 2 of initDataSuccess.
	 */
	private List<RecordEntity> mTimeList;

	private List<RecordPicEntity> mRecordPicList;
	/**
	 * Distinct record dates shown as groups, sorted newest first by string order.
	 */
	private List<String> caseGroupList;
	/**
	 * Child lists per group. Stage 2 fills every slot with the same mTimeList object.
	 */
	private List<List<RecordEntity>> caseChildList;
	private ChatCaseExpandAdapter mChatCaseAdpater;
	LinearLayout ll_top;

	LinearLayout ll_fu1;

	LinearLayout ll_fu2;
	private FrameLayout frameLayout_root;

	private Dialog dialog;

	Button bt1;

	Button bt2;

	WenzenStatusDao wenzenStatusDao;

	/**
	 * 0 when opened from a question model, any other value when opened from JzData. Every send
	 * path reads the ask id from the matching object.
	 */
	int wenzenflag;
	WenzenModel wenzenModel;

	/**
	 * Peer head URL and name. They are static so the static handler can write recent-chat rows;
	 * name is cleared in onDestroy.
	 */
	private static String head;
	private static String name;
	/**
	 * Own numeric id from preferences. Own jid is this value plus BaseActivity.YUMING.
	 */
	private static int uid;

	private String myhead;

	LinearLayout ll_t;

	/**
	 * Distinct record dates. Only caseGroupList is cleared between loads, so dates seen earlier in
	 * this activity stay in this set.
	 */
	private HashSet<String> mHashSet = null;

	private static Activity mActivity;

	private static String msg;

	/**
	 * Page size and page number for local history. findChat reads page pagenum, and each
	 * pull-to-refresh raises pagenum by one before loading the next older page.
	 */
	private int pagesize = 10;
	private int pagenum = 1;
	Gson gson;
	/**
	 * Existing consultation parsed in initData; it stays null on the wenzenflag 0 path.
	 */
	JzData jzData;

	/**
	 * Chosen doctor passed as a parcel on the wenzenflag 0 path, or null when no doctor is chosen.
	 */
	private XzysData xzysData;
	/**
	 * Read when recent-chat rows are created: 0 marks the chat as patient side.
	 */
	private static int themeId;

	ImageUtil imageUtil;
	/**
	 * Absolute path the camera is asked to write to. It is set before the camera launches and read
	 * by onActivityResult for request code 1.
	 */
	private String theLarge;
	private static String blContent;
	String doctor;
	String doctor_head;
	String hospital;
	int price;

	String content;

	LinearLayout root;
	TextView luyin_path;

	TextView luyin_txt;
	Button player;
	/**
	 * Consultation id. It is used in the history, remaining-time and record-card requests and the
	 * DAO queries, and matched against push notifications.
	 */
	String asdid;

	/**
	 * Most recently built outgoing message. Each send path replaces it with a new object before
	 * filling it.
	 */
	private static IMMessage imMessage;
	TextView tv_tip;

	/**
	 * Last report reply from the body-index request, holding the page URL and result picture.
	 */
	ZbData zbData;

	/**
	 * 重连回调
	 * 
	 * @param connectedState
	 */
	public void connectionStatusChanged(int connectedState, String reason) {

	}

	/**
	 * 解除绑定服务XMPPService
	 */
	private void unbindXMPPService2() {
		// unbindService throws IllegalArgumentException when nothing is bound. That happens when
		// bindXMPPService2 skipped binding because mWithJabberID was null; the exception is logged
		// and ignored.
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
	 * 绑定服务XMPPService
	 */
	private void bindXMPPService2() {

		// The peer jid goes into the intent data. Binding is asynchronous, so mXxService stays
		// null until onServiceConnected runs, and sendMessageIfNotNull checks for that.
		Intent mServiceIntent = new Intent(this, XXService.class);
		if (mWithJabberID != null) {
			Uri chatURI = Uri.parse(mWithJabberID);
			mServiceIntent.setData(chatURI); // set the username
			bindService(mServiceIntent, mServiceConnection,
					Context.BIND_AUTO_CREATE);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_www);
		MobclickAgent.updateOnlineConfig(this);
		// The activity registers itself with the application object and with XXApp.mListeners1,
		// which is how receiveNewMsg gets called. The listener entry is removed in onDestroy.
		XXApp.getInstance().addActivity(this);
		mActivity = this;
		XXApp.mListeners1.add(this);
		gson = new Gson();
		gd = new GradientDrawable();
		gd.setCornerRadius(ImageUtils.dip2px(this, 20));
		gd.setColor(Color.TRANSPARENT);
		gd.setStroke(ImageUtils.dip2px(this, 1), 0xffe8e8e8);

		wenzenStatusDao = new WenzenStatusDao(this);
		// inflater must be set before initPopWindow, which inflates the pop view with it.
		inflater = LayoutInflater.from(this);
		initPopWindow();
		imageUtil = new ImageUtil(this);
		mHashSet = new HashSet<String>();
		mTimeList = new ArrayList<RecordEntity>();
		mRecordPicList = new ArrayList<RecordPicEntity>();
		caseGroupList = new ArrayList<String>();
		caseChildList = new ArrayList<List<RecordEntity>>();
		// The DAOs and listMsg are created before initView and initData, which use them. These
		// static fields are replaced every time the activity is created.
		imMesssgetDao = new IMMesssgetDao(this);
		recentChatDao = new RecentChatDao(this);
		userHeadDao = new UserHeadDao(this);
		imMessage = new IMMessage();
		listMsg = new ArrayList<HashMap<String, Object>>();
		// Order matters here. initView looks up the views that initData fills, and initData sets
		// mFaceMapKeys before any face can be tapped. bindXMPPService2 runs after initData so
		// mWithJabberID is known.
		initView();
		initData();
		initFacePage();
		// 绑定服务
		bindXMPPService2();
		// jzData is set only when initData took the non-zero wenzenflag path. Statuses 2, 5 and 6
		// show the right title button, whose click opens JudgeActivity, and other statuses hide
		// it.
		if (jzData != null) {
			int s = jzData.getStatus();
			if (s == 2 || s == 5 || s == 6) {
				mTitle.showRightButton();
			} else {
				mTitle.hiddenRightButton();
			}
		}

		// The receiver is registered only after the adapter and list exist, because onReceive uses
		// both.
		IntentFilter filter = new IntentFilter();
		filter.addAction("REFRESH_MSG"); // 只监听REFRESH_MSG
		registerReceiver(refreshMsgReceiver, filter);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page events are reported only when isFlag is true. Voice playback is resumed
		// in every case and paused again in onPause.
		if (isFlag) {
			MobclickAgent.onEvent(this, "huihuayemian");
			MobclickAgent.onPageStart(this.getClass().getName());
			MobclickAgent.onResume(this);
		}
		PlayAmr.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		PlayAmr.pause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Teardown mirrors onCreate: playback is released, the listener removed, the service
		// unbound and the receiver unregistered. The static name is cleared, while the other
		// static fields keep their values until the next onCreate.
		super.onDestroy();
		PlayAmr.release();
		XXApp.mListeners1.remove(this);
		unbindXMPPService2();
		unregisterReceiver(refreshMsgReceiver);
		name = null;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * 初始化数据
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void initData() {
		Button rigthBtn = mTitle.getRightButton();
		rigthBtn.getLayoutParams();

		// Buckets by device width: 720 gives 70, 480 or 540 give 50, and above 800 gives 100. A
		// width such as 600 or 768 matches none and leaves mH and mW unchanged, which is 0 for a
		// new instance.
		if (com.selrelio.util.T.getDeviceWidth(mActivity) == 720) {
			mH = 70;
			mW = 70;
		} else if (com.selrelio.util.T.getDeviceWidth(mActivity) == 480) {
			mH = 50;
			mW = 50;
		} else if (com.selrelio.util.T.getDeviceWidth(mActivity) == 540) {
			mH = 50;
			mW = 50;
		} else if (com.selrelio.util.T.getDeviceWidth(mActivity) > 800) {
			mH = 100;
			mW = 100;
		}

		// Defaults to true. When true, ib_switch shows the two extra input items; when false, it
		// shows ll_fu1.
		isTodoctor = getIntent().getBooleanExtra("isTodoctor", true);
		
		mTitle.setRightButtonBg(this, 0, mH, mW);
		mTitle.setRightButton("评价", new TitleView.OnRightButtonClickListener() {

			public void onClick(View button) {
				Intent intent = new Intent(mActivity, JudgeActivity.class);
				intent.putExtra("jzDataStr", gson.toJson(jzData));
				startActivityForResult(intent, 2);
			}
		});

		// 0 means the screen opens from a question model passed as a parcel. Any other value means
		// a JzData JSON for an existing consultation.
		wenzenflag = getIntent().getIntExtra("wenzenflag", 0);

		myhead = PreferenceUtils.getPrefString(mActivity, "head", "");

		// A missing preference yields 0, which still forms a jid as 0 plus the domain suffix.
		uid = PreferenceUtils.getPrefInt(this, "uid", 0);
		if (wenzenflag == 0) {

			// Three cases follow: a chosen doctor in xzysData; a doctor passed as separate extras
			// with zdysFlag 1; or no doctor yet, which hides the input bar and leaves
			// mWithJabberID empty.
			wenzenModel = getIntent().getParcelableExtra("wenzenModel");
			zdysFlag = getIntent().getIntExtra("zdysFlag", 0);
			mWithJabberID = "";
			asdid = wenzenModel.getAskid();
			xzysData = (XzysData) getIntent().getParcelableExtra("xzysData");
			mTitle.hiddenRightButton();
			Util.print("狗蛋---" + xzysData);
			Util.print("狗蛋zdysFlag---" + zdysFlag);

			if (xzysData != null) {
				tv_name.setText(xzysData.getDoctor_name());
				tv_hospital.setText(xzysData.getHospital());
				// Peer jid is the doctor id joined with the domain suffix, so doctor id 42 gives
				// "42" + BaseActivity.YUMING.
				mWithJabberID = xzysData.getDoctor_id() + BaseActivity.YUMING;
				doctor_head = wenzenModel.getDoctor_head();
				head = "http://api.app-host.example:8000/" + doctor_head;
				price = wenzenModel.getPrice();
				imageUtil.getImageLoader().displayImage("http://api.app-host.example:8000/" +  doctor_head, iv_head, imageUtil.getImageDisplayImageOptions());
				btn_zstd.setEnabled(false);
				btn_zstd.setText(price + "糖豆");
				btn_pj.setEnabled(false);
				btn_pj.setVisibility(View.GONE);
				inputBar.setVisibility(View.VISIBLE);
				btn_pop.setVisibility(View.VISIBLE);

			} else if (xzysData == null && zdysFlag == 1) {
				doctor = getIntent().getStringExtra("doctorname");
				hospital = getIntent().getStringExtra("hospital");
				mWithJabberID = getIntent().getIntExtra("druid", 0)
						+ BaseActivity.YUMING;
				doctor_head = getIntent().getStringExtra("doctor_head");
				head = "http://api.app-host.example:8000/" + doctor_head;
				price = getIntent().getIntExtra("price", 0);
				imageUtil.getImageLoader().displayImage("http://api.app-host.example:8000/" +  doctor_head, iv_head, imageUtil.getImageDisplayImageOptions());
				btn_zstd.setEnabled(false);
				btn_zstd.setText(price + "糖豆");
				tv_name.setText(doctor);
				tv_hospital.setText(hospital);
				btn_pj.setEnabled(false);
				btn_pj.setVisibility(View.GONE);
				inputBar.setVisibility(View.VISIBLE);
				btn_pop.setVisibility(View.VISIBLE);
			} else {
				btn_pj.setText("待接诊状态...");
				btn_pj.setEnabled(false);
				btn_pj.setVisibility(View.VISIBLE);
				inputBar.setVisibility(View.GONE);
				btn_pop.setVisibility(View.GONE);
				tv_name.setText("正在分配医生...");
				mTitle.setTitle("问诊详情");
				tv_hospital.setVisibility(View.GONE);
				ll_hospital.setVisibility(View.GONE);
				iv_head.setVisibility(View.GONE);
				mTitle.hiddenRightButton();
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 0, 0);
				ll_1.setLayoutParams(params);
			}

			// The adapter wraps the still-empty listMsg created in onCreate. initListData then
			// adds the question text and any report card to that list and notifies the adapter.
			qiangdangChatMsgListAdapter = new QiangdangChatMsgListAdapter(
					listMsg, this, name, head, mMsgListView);
			mMsgListView.setAdapter(qiangdangChatMsgListAdapter);
			mMsgListView.setSelection(qiangdangChatMsgListAdapter.getCount() - 1);
			initListData(wenzenModel);

		} else {
			// For an existing consultation the status decides the screen. 0 waits for a doctor, 1,
			// 5 and 6 allow chatting, 2 is finished and awaiting a rating, 3 is rated, 4 is
			// closed, and -1 only enables the reward button. Any other status changes no controls
			// here.
			String jzDataStr = getIntent().getStringExtra("jzDataStr");
			jzData = gson.fromJson(jzDataStr, JzData.class);
			doctor = jzData.getDoctor();
			doctor_head = jzData.getDoctor_head();
			head = "http://api.app-host.example:8000/" + doctor_head;
			price = jzData.getPrice();
			hospital = jzData.getHospital();
			content = jzData.getContent();

			asdid = jzData.getAskid();
			name = jzData.getDoctor();
			if (jzData.getStatus() == 0) {

				asdid = jzData.getAskid();
				btn_pj.setText("待接诊状态...");
				btn_pj.setEnabled(false);
				btn_pj.setVisibility(View.VISIBLE);
				inputBar.setVisibility(View.GONE);
				btn_pj.setBackgroundResource(R.drawable.userdata_next_button_bg);
				btn_pj.setTextColor(Color.WHITE);
				tv_name.setText("正在分配医生...");
				mTitle.setTitle("问诊详情");
				tv_hospital.setVisibility(View.GONE);
				ll_hospital.setVisibility(View.GONE);
				iv_head.setVisibility(View.GONE);
				mWithJabberID = "";
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 0, 0);
				ll_1.setLayoutParams(params);
				btn_pop.setVisibility(View.GONE);
				tv_name.setText("正在分配医生...");
				mTitle.setTitle("问诊");
				tv_hospital.setVisibility(View.GONE);
				ll_hospital.setVisibility(View.GONE);
				iv_head.setVisibility(View.GONE);
				mWithJabberID = "";
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				params1.setMargins(0, 0, 0, 0);
				ll_1.setLayoutParams(params1);
				
				// With price 0 the reward button stays enabled. A priced question shows its price
				// and disables the button.
				if (jzData.getPrice() == 0) {
					btn_zstd.setEnabled(true);
					btn_zstd.setText("奖励糖豆");

				} else {
					btn_zstd.setEnabled(false);
					btn_zstd.setText(jzData.getPrice() + "糖豆");
				}

			} else if (jzData.getStatus() == 1 || jzData.getStatus() == 5
					|| jzData.getStatus() == 6) {

				asdid = jzData.getAskid();
				name = jzData.getDoctor();
				// Here the peer is known, so the jid is built from the doctor's uid and handed to
				// the application object as well.
				mWithJabberID = jzData.getDruid() + BaseActivity.YUMING;
				imageUtil.getImageLoader().displayImage("http://api.app-host.example:8000/" +  jzData.getDoctor_head(), iv_head, imageUtil.getImageDisplayImageOptions());
				XXApp.getInstance().setmWithJabberID(mWithJabberID);
				btn_zstd.setEnabled(false);
				// A price of 0 switches btn_zstd to the free-consultation look; otherwise the
				// button shows the price.
				if (jzData.getPrice() == 0) {
					btn_zstd.setBackgroundResource(R.drawable.shape_free_td);
					btn_zstd.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.drawable.icon_lx),
							null, null, null);
					btn_zstd.setTextColor(0xff59c500);
					btn_zstd.setText("义诊");
				} else {
					btn_zstd.setText(jzData.getPrice() + "糖豆");
				}
				btn_pop.setVisibility(View.VISIBLE);
				tv_name.setText(name);
				mTitle.setTitle("问诊详情");
				tv_hospital.setText(jzData.getHospital());
				tv_hospital.setVisibility(View.VISIBLE);
				iv_head.setVisibility(View.VISIBLE);
				btn_pj.setText("待接诊状态...");
				btn_pj.setEnabled(false);

				btn_pj.setBackgroundResource(R.drawable.userdata_next_button_bg);
				btn_pj.setTextColor(Color.WHITE);
				btn_pj.setVisibility(View.GONE);
				inputBar.setVisibility(View.VISIBLE);

			} else if (jzData.getStatus() == 2) {
				btn_zstd.setEnabled(false);
				imageUtil.getImageLoader().displayImage("http://api.app-host.example:8000/" +  jzData.getDoctor_head(), iv_head, imageUtil.getImageDisplayImageOptions());
				if (jzData.getPrice() == 0) {
					btn_zstd.setBackgroundResource(R.drawable.shape_free_td);
					btn_zstd.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.drawable.icon_lx),
							null, null, null);
					btn_zstd.setTextColor(0xff59c500);
					btn_zstd.setText("义诊");
				} else {
					btn_zstd.setText(jzData.getPrice() + "糖豆");
				}
				asdid = jzData.getAskid();
				name = jzData.getDoctor();
				mWithJabberID = jzData.getDruid() + BaseActivity.YUMING;
				XXApp.getInstance().setmWithJabberID(mWithJabberID);
				btn_pop.setVisibility(View.GONE);
				tv_name.setText(name);
				mTitle.setTitle("问诊详情");
				tv_hospital.setText(jzData.getHospital());
				tv_hospital.setVisibility(View.VISIBLE);
				iv_head.setVisibility(View.VISIBLE);
				btn_pj.setText("本次问诊已结束，快去评价吧");
				btn_pj.setBackgroundResource(R.drawable.userdata_next_button_bg);
				btn_pj.setTextColor(Color.WHITE);
				btn_pj.setEnabled(false);
				btn_pj.setVisibility(View.VISIBLE);
				inputBar.setVisibility(View.GONE);
			} else if (jzData.getStatus() == 3) {

				asdid = jzData.getAskid();
				name = jzData.getDoctor();
				imageUtil.getImageLoader().displayImage("http://api.app-host.example:8000/" +  jzData.getDoctor_head(), iv_head, imageUtil.getImageDisplayImageOptions());
				btn_zstd.setEnabled(false);
				if (jzData.getPrice() == 0) {
					btn_zstd.setBackgroundResource(R.drawable.shape_free_td);
					btn_zstd.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.drawable.icon_lx),
							null, null, null);
					btn_zstd.setTextColor(0xff59c500);
					btn_zstd.setText("义诊");
				} else {
					btn_zstd.setText(jzData.getPrice() + "糖豆");
				}
				btn_pop.setVisibility(View.GONE);
				mWithJabberID = jzData.getDruid() + BaseActivity.YUMING;
				XXApp.getInstance().setmWithJabberID(mWithJabberID);
				tv_name.setText(name);
				mTitle.setTitle("问诊详情");
				tv_hospital.setText(jzData.getHospital());
				tv_hospital.setVisibility(View.VISIBLE);
				iv_head.setVisibility(View.VISIBLE);
				btn_pj.setText("该问题已经评价完成！");
				btn_pj.setTextColor(0xffbdbdbd);
				btn_pj.setBackgroundColor(0xffe3e1e1);
				btn_pj.setEnabled(false);
				btn_pj.setVisibility(View.VISIBLE);
				inputBar.setVisibility(View.GONE);
			} else if (jzData.getStatus() == 4) {
				asdid = jzData.getAskid();
				name = jzData.getDoctor();
				imageUtil.getImageLoader().displayImage("http://api.app-host.example:8000/" +  jzData.getDoctor_head(), iv_head, imageUtil.getImageDisplayImageOptions());
				btn_zstd.setEnabled(false);
				if (jzData.getPrice() == 0) {
					btn_zstd.setBackgroundResource(R.drawable.shape_free_td);
					btn_zstd.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.drawable.icon_lx),
							null, null, null);
					btn_zstd.setTextColor(0xff59c500);
					btn_zstd.setText("义诊");
				} else {
					btn_zstd.setText(jzData.getPrice() + "糖豆");
				}
				btn_pop.setVisibility(View.GONE);
				mWithJabberID = jzData.getDruid() + BaseActivity.YUMING;
				XXApp.getInstance().setmWithJabberID(mWithJabberID);
				tv_name.setText(name);
				mTitle.setTitle("问诊详情");
				tv_hospital.setText(jzData.getHospital());
				tv_hospital.setVisibility(View.VISIBLE);
				iv_head.setVisibility(View.VISIBLE);
				btn_pj.setText("该问题已关闭");
				btn_pj.setTextColor(0xffbdbdbd);
				btn_pj.setBackgroundColor(0xffe3e1e1);
				btn_pj.setEnabled(false);
				btn_pj.setVisibility(View.VISIBLE);
				inputBar.setVisibility(View.GONE);
			} else if (jzData.getStatus() == -1) {
				// Status -1 restyles btn_zstd as an active reward button and changes nothing else.
				btn_zstd.setBackgroundResource(R.drawable.zstd_bg);
				btn_zstd.setTextColor(getResources().getColorStateList(R.drawable.btn_zstd_color));
				btn_zstd.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.icon_hx), null,
						null, null);
				btn_zstd.setEnabled(true);
			}

			// findChat reloads listMsg from the database for this ask id. An empty page triggers a
			// server request for up to 30 messages, and chatHistoryrequestCallBack saves them and
			// reloads. Otherwise an adapter is built on the loaded page.
			if (findChat().isEmpty()) {
				BaseActivity.showDialog2(mActivity, "正在请求聊天数据...");
				getChatHistoryData("https://api.app-host.example:8293//ask/chatcontent/?num=30"
						+ "&askid=" + asdid);
			} else {
				qiangdangChatMsgListAdapter = new QiangdangChatMsgListAdapter(
						listMsg, this, name, head, mMsgListView);
				mMsgListView.setAdapter(qiangdangChatMsgListAdapter);
				mMsgListView.setSelection(qiangdangChatMsgListAdapter.getCount() - 1);
			}

		}

		// Face keys are copied in the map's key order. getGridView reads the image for an index
		// from values().toArray() and the text from mFaceMapKeys, so both rely on the map
		// iterating keys and values in the same order.
		Set<String> keySet = XXApp.getInstance().getFaceMap().keySet();
		mFaceMapKeys = new ArrayList<String>();
		mFaceMapKeys.addAll(keySet);

	}

	private boolean isTodoctor;
	int zdysFlag;

	@SuppressLint("NewApi")
	private void initView() {

		ll_hospital = (LinearLayout) findViewById(R.id.ll_hospital);
		ll_1 = (LinearLayout) findViewById(R.id.ll_1);
		btn_zstd = (Button) findViewById(R.id.btn_zstd);
		btn_pop = (Button) findViewById(R.id.btn_pop);
		btn_pop.setOnClickListener(this);
		btn_zstd.setOnClickListener(this);
		inputBar = (RelativeLayout) findViewById(R.id.inputBar);
		btn_pj = (Button) findViewById(R.id.btn_pj);
		btn_pj.setOnClickListener(this);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		iv_l = (ImageView) findViewById(R.id.iv_l);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_hospital = (TextView) findViewById(R.id.tv_hospital);
		tv_free = (TextView) findViewById(R.id.tv_free);
		ll_free = (LinearLayout) findViewById(R.id.ll_free);
		// Consumes every touch. Down shows the pressed style, cancel restores it, and up restores
		// it and opens JltdActivity with request code 8.
		ll_free.setOnTouchListener(new OnTouchListener() {

			@Override
			@SuppressLint("ClickableViewAccessibility")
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
					Intent intent = new Intent(mActivity, JltdActivity.class);
					intent.putExtra("asdid", asdid);
					startActivityForResult(intent, 8);
					break;
				case MotionEvent.ACTION_CANCEL:
					ll_free.setBackgroundResource(R.drawable.ll_money_n);
					iv_l.setImageResource(R.drawable.icon_hx);
					tv_free.setTextColor(0xffff6633);
					break;
				default:
					break;
				}
				return true;
			}
		});

		mTitle = (TitleView) findViewById(R.id.title);
		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		root = (LinearLayout) findViewById(R.id.root);
		ll_xuetang = (LinearLayout) findViewById(R.id.ll_xuetang);
		ll_binglika = (LinearLayout) findViewById(R.id.ll_binglika);
		ll_image = (LinearLayout) findViewById(R.id.ll_image);
		ll_fu1 = (LinearLayout) findViewById(R.id.ll_fu1);
		ll_fu2 = (LinearLayout) findViewById(R.id.ll_fu2);
		iv_image = (ImageView) findViewById(R.id.iv_image);
		iv_binglika = (ImageView) findViewById(R.id.iv_binglika);
		iv_xuetang = (ImageView) findViewById(R.id.iv_xuetang);
		iv_image.setOnClickListener(this);
		iv_binglika.setOnClickListener(this);
		iv_xuetang.setOnClickListener(this);
		aio_input_send_container = (RelativeLayout) findViewById(R.id.aio_input_send_container);
		ib_voice_change = (ImageButton) findViewById(R.id.ib_voice_change);
		ib_switch = (ImageButton) findViewById(R.id.ib_switch);
		tv_rcd = (RecordButton) findViewById(R.id.tv_rcd);
		// The same rounded drawable is shared with the input box, so both show the same border.
		tv_rcd.setBackgroundDrawable(gd);
		tv_rcd.setOnFinishedRecordListener(this);
		extendFuns_select = (LinearLayout) findViewById(R.id.extendFuns_select);
		iv_biaoqing = (ImageView) findViewById(R.id.iv_biaoqing);
		iv_image = (ImageView) findViewById(R.id.iv_image);
		ib_voice_change.setOnClickListener(this);
		ib_switch.setOnClickListener(this);
		iv_biaoqing.setOnClickListener(this);

		mInputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		mWindowNanagerParams = getWindow().getAttributes();

		mMsgListView = (MsgListView) findViewById(R.id.msg_listView);
		// Transcript mode 1 scrolls to new rows only when the list is already at the bottom. Send
		// paths that must jump switch it to 2, which always scrolls.
		mMsgListView.setTranscriptMode(1);
		mMsgListView.setStackFromBottom(false);
		mMsgListView.setOnTouchListener(this);
		// Load-more at the bottom is off. Pulling down calls onRefresh, which loads older history.
		mMsgListView.setPullLoadEnable(false);
		mMsgListView.setXListViewListener(this);


		mSendMsgBtn = (Button) findViewById(R.id.send);
		mChatEditText = (EditText) findViewById(R.id.input);

		mChatEditText.setBackgroundDrawable(gd);

		mFaceRoot = (LinearLayout) findViewById(R.id.face_ll);
		mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);

		mChatEditText.setOnTouchListener(this);

		// A non-empty box shows the send button and hides the extra-items button, and clearing the
		// box reverses that. This is how the send button disappears after sendMessageIfNotNull
		// empties the box.
		mChatEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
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
		// This path calls super.onBackPressed directly, so it skips this class's onBackPressed,
		// which would first close an open panel.
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				KeyboardUtil.hideSoftInput(WWWChatActivity.this);
				WWWChatActivity.super.onBackPressed();
			}
		});



		// The guide dialog shows once per install. The flag is written false before the dialog is
		// built.
		boolean isFirstChat = PreferenceUtils.getPrefBoolean(mActivity,
				"isFirstwww", true);
		if (isFirstChat) {
			PreferenceUtils.setPrefBoolean(mActivity, "isFirstwww", false);
			initDialog();
		}
	}

	private void initDialog() {
		// Full-screen guide with only the first of its three images visible. A tap anywhere on its
		// root dismisses it.
		dialog = new Dialog(mActivity, R.style.Dialog_Fullscreen);
		dialog.setContentView(R.layout.guide_activity);
		ImageView iv = (ImageView) dialog.findViewById(R.id.imageView_1);
		ImageView iv2 = (ImageView) dialog.findViewById(R.id.imageView_2);
		ImageView iv3 = (ImageView) dialog.findViewById(R.id.imageView_3);
		iv3.setVisibility(View.GONE);
		iv2.setVisibility(View.GONE);
		iv.setVisibility(View.VISIBLE);

		String imageUri1 = "drawable://2130837562";
		imageUtil.getImageLoader().displayImage(imageUri1, iv,
				imageUtil.getImageDisplayImageOptions());

		frameLayout_root = (FrameLayout) dialog
				.findViewById(R.id.frameLayout_root);
		frameLayout_root.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * Main-thread handler used only to delay monitorStatus.
	 */
	private Handler mMainHandler = new Handler();

	Runnable monitorStatus = new Runnable() {

		@Override
		public void run() {
			// Loads one older page of local history. Queued runs are removed first and the refresh
			// spinner is stopped. Then pagenum advances, and the page is reversed and put in front
			// of listMsg.
			try {
				L.i("monitorStatus is running... " + getPackageName());
				mMainHandler.removeCallbacks(monitorStatus);
				mMsgListView.stopRefresh();
				pagenum++;
				try {
					List<HashMap<String, Object>> listadd = imMesssgetDao
							.findAllChatByAskid(asdid, uid + BaseActivity.YUMING,
									mWithJabberID, pagesize, pagenum);
					Collections.reverse(listadd);
					listMsg.addAll(0, listadd);
					
					mMsgListView.setTranscriptMode(1);
					qiangdangChatMsgListAdapter.notifyDataSetChanged();
					// Keeps the former top message in view. With pagesize 10, the first pull makes
					// pagenum 2 and subtracts 10, so with 20 rows counted, row 10 is selected: the
					// first row shown before the prepend.
					mMsgListView.setSelection(qiangdangChatMsgListAdapter
							.getCount() - pagesize * (pagenum - 1));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// 取该条目中最后一个消息对象
			Object o = null;
			// The clicked position is shifted by one to index listMsg. The loop leaves o as the
			// value of the entry's single mapping.
			for (Entry<String, Object> entry : listMsg.get(position - 1)
					.entrySet()) {
				o = entry.getValue();
			}
			if (o instanceof IMMessage) {
				IMMessage itemMsg = (IMMessage) o;
				// Voice types 1 and 5 hold "base64" + seconds + ";" + data. substring(6) drops the
				// prefix and split(";")[1] takes the data. For example, "base6412;AAA" becomes
				// "12;AAA" and then "AAA".
				if (itemMsg.getType() == 1 || itemMsg.getType() == 5) {
					byte[] srtbyte = LocationFunctionUtils.getAmrByte(itemMsg
							.getContent().substring(6).split(";")[1]);
					PlayAmr.PlayVoice(WWWChatActivity.this, srtbyte, null);
				}
				// Picture types 2 and 3 open BigImageActivity with the message's remote URL.
				if (itemMsg.getType() == 2 || itemMsg.getType() == 3) {
					String url = itemMsg.getPicUrlStr();
					try {
						imMesssgetDao.findChatById(itemMsg.getMsgId());
						Intent intent = new Intent(WWWChatActivity.this,
								BigImageActivity.class);
						intent.putExtra("url", url);
						startActivity(intent);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Handles two results. what 1 brings a Bitmap, saves it through saveMyBitmap and posts it as a
	 * type 2 picture message flagged isXuetang 1. what 2 reports the failure. Both dismiss the
	 * progress dialog first.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				BaseActivity.dissMissDialog2(WWWChatActivity.this);
				Bitmap bitmap = (Bitmap) msg.obj;
				String xuetangPath = saveMyBitmap(bitmap);
				imMessage = new IMMessage();
				imMessage.setJid(uid + BaseActivity.YUMING);
				imMessage.setName(PreferenceUtils.getPrefString(
						WWWChatActivity.this, "name", ""));
				imMessage.setFromJid(mWithJabberID);
				imMessage.setHeadPicUrlStr(myhead);
				imMessage.setPicUrlStr("");
				imMessage.setPicPath(xuetangPath);
				String time = TimeUtil.getDate() + "";
				imMessage.setTime(time);
				imMessage.setMsgId(UUID.randomUUID().toString());
				imMessage.setType(2);
				imMessage.setSfType(0);
				// Content is taken from the input box as it is at that moment. The recent-chat row
				// is not touched on this path.
				imMessage.setContent(mChatEditText.getText().toString());
				if (wenzenflag == 0) {
					imMessage.setAskid(wenzenModel.getAskid());
				} else {
					imMessage.setAskid(jzData.getAskid());
				}
				imMessage.setIsXuetang(1);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(imMessage.getMsgId(), imMessage);
				listMsg.add(map);
				imMesssgetDao.save(imMessage);
				mMsgListView.setTranscriptMode(2);
				qiangdangChatMsgListAdapter.notifyDataSetChanged();
				mMsgListView.setSelection(qiangdangChatMsgListAdapter
						.getCount() - 1);
				break;
			case 2:
				BaseActivity.dissMissDialog2(WWWChatActivity.this);
				T.show(WWWChatActivity.this, "血糖图片获取失败", 1000);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		// Older history loads one second after the pull, through monitorStatus.
		mMainHandler.postDelayed(monitorStatus, 1000);
	}

	@Override
	public void onLoadMore() {

		System.out.println("onLoadMore-------");
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.send:
			sendMessageIfNotNull(mChatEditText.getText().toString());
			break;
		case R.id.iv_biaoqing:
			Util.print("我们一起------2---");
			qiangdangChatMsgListAdapter.notifyDataSetChanged();
			mMsgListView.setTranscriptMode(2);
			mMsgListView.setSelection(qiangdangChatMsgListAdapter.getCount() - 1);
			// Opening: the keyboard is hidden, the main thread pauses 80 ms, and then the face
			// panel shows while the extra items and record button are hidden. Closing: both panels
			// are hidden and the keyboard is shown.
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

			mChatEditText.setVisibility(View.VISIBLE);
			break;
		// Shows the extra-items panel and closes the face panel. isTodoctor picks which items are
		// visible.
		case R.id.ib_switch:
			qiangdangChatMsgListAdapter.notifyDataSetChanged();
			mMsgListView.setTranscriptMode(2);
			mMsgListView.setSelection(qiangdangChatMsgListAdapter.getCount() - 1);
			mInputMethodManager.hideSoftInputFromWindow(
					mChatEditText.getWindowToken(), 0);
			extendFuns_select.setVisibility(View.VISIBLE);

			mFaceRoot.setVisibility(View.GONE);
			if (isTodoctor) {
				ll_xuetang.setVisibility(View.VISIBLE);
				ll_binglika.setVisibility(View.VISIBLE);
				ll_fu1.setVisibility(View.GONE);
			} else {
				ll_xuetang.setVisibility(View.GONE);
				ll_binglika.setVisibility(View.GONE);
				ll_fu1.setVisibility(View.VISIBLE);
			}

			break;
		case R.id.ib_voice_change:
			// Switches between the record button and the text box based on the record button's
			// current visibility. The toggle icon and the keyboard change to match.
			if (tv_rcd.getVisibility() == View.GONE) {
				tv_rcd.setVisibility(View.VISIBLE);
				mChatEditText.setVisibility(View.GONE);
				extendFuns_select.setVisibility(View.GONE);
				mFaceRoot.setVisibility(View.GONE);
				extendFuns_select.setVisibility(View.GONE);
				ib_voice_change.setImageResource(R.drawable.shurumoshi);
				mInputMethodManager.hideSoftInputFromWindow(
						mChatEditText.getWindowToken(), 0);
			} else {
				tv_rcd.setVisibility(View.GONE);
				mChatEditText.setVisibility(View.VISIBLE);
				extendFuns_select.setVisibility(View.GONE);
				mFaceRoot.setVisibility(View.GONE);
				mInputMethodManager.showSoftInput(mChatEditText, 0);
				ib_voice_change.setImageResource(R.drawable.yuyin);
				KeyboardUtil.showSoftInputDelay(mChatEditText);
			}
			break;
		case R.id.iv_xuetang:
			// Both items open PriceSettingActivity under request code 7, and the record item adds
			// flag 1. The returned backflag tells onActivityResult which kind of selection came
			// back.
			Intent intent3 = new Intent(mActivity, PriceSettingActivity.class);
			startActivityForResult(intent3, 7);
			break;
		case R.id.iv_image:
			// The popup shows itself from its constructor. Passing false gives only the camera,
			// album and cancel choices.
			new PopupWindows(WWWChatActivity.this, root, false);

			break;
		case R.id.iv_binglika:
			Intent intent2 = new Intent(mActivity, PriceSettingActivity.class);
			intent2.putExtra("flag", 1);
			startActivityForResult(intent2, 7);
			break;
		case R.id.btn_pop:
			// Toggles the remaining-time popup; opening it also requests the remaining time.
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				showPop(btn_pop);
			}
			break;
		case R.id.ll_line:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		case R.id.btn_zstd:
			// Same reward flow as the ll_free touch: JltdActivity under request code 8.
			Intent intent = new Intent(mActivity, JltdActivity.class);
			intent.putExtra("asdid", asdid);
			startActivityForResult(intent, 8);
			break;
		default:
			break;
		}
	}

	/**
	 * Remaining-time response. The detail field inside data is shown in the popup's tv_tip; a
	 * parse error or a failure is only logged.
	 */
	RequestCallBack requestCallBack = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException arg0, String arg1) {
			Util.print("获取剩余聊天时间--onFailure---" + arg1);
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			Util.print("获取剩余聊天时间--onSuccess---" + arg0.result);
			try {
				JSONObject jsonObject = new JSONObject(arg0.result);
				String dataString = jsonObject.getString("data");
				JSONObject jsonObjectdata = new JSONObject(dataString);
				tv_tip.setText(jsonObjectdata.getString("detail"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	RequestCallBack chatHistoryrequestCallBack = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException arg0, String arg1) {
			// Even on failure, an adapter is attached over the current listMsg so the list still
			// has one.
			Util.print("聊天历史--onFailure---" + arg1);
			BaseActivity.dissMissDialog2(mActivity);
			qiangdangChatMsgListAdapter = new QiangdangChatMsgListAdapter(
					listMsg, WWWChatActivity.this, name, head, mMsgListView);
			mMsgListView.setAdapter(qiangdangChatMsgListAdapter);
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			Util.print("聊天历史--onSuccess---" + arg0.result);
			BaseActivity.dissMissDialog2(mActivity);
			try {
				JSONObject jsonObject = new JSONObject(arg0.result);
				String dataString = jsonObject.getString("data");
				Util.print("dataString----" + dataString);
				if (dataString != null) {

					Gson gson = new Gson();

					IMMessageList receiveMsgList = gson.fromJson(dataString,
							IMMessageList.class);
					if (receiveMsgList != null
							&& receiveMsgList.getMsg() != null) {

						for (IMMessage receiveMsg : receiveMsgList.getMsg()) {

							userHeadDao.save(receiveMsg.getJid(),
									receiveMsg.getHeadPicUrlStr());
							// Direction 1 messages get receiving-side types, and their jid and
							// fromJid are exchanged before saving. Other directions are saved as
							// received. Each sender's head URL is stored first.
							if (receiveMsg.getDirection() == 1) {

								// Messages from the other side (direction 1) get receiving-side
								// type codes: 0→4, 1→5, 2→3, 6→7. Each target differs from
								// every source tested later in the chain, so no message is
								// remapped twice.
								if (receiveMsg.getType() == 0) {
									receiveMsg.setType(4);
								}
								if (receiveMsg.getType() == 1) {
									receiveMsg.setType(5);
								}
								if (receiveMsg.getType() == 2) {
									receiveMsg.setType(3);
								}
								if (receiveMsg.getType() == 6) {
									receiveMsg.setType(7);
								}
								String temp_jid = receiveMsg.getJid();
								receiveMsg.setJid(receiveMsg.getFromJid());
								receiveMsg.setFromJid(temp_jid);
							}
							imMesssgetDao.save(receiveMsg);
						}
					}
					// The screen shows what findChat reads back from the database, not the raw
					// server list. findChat replaces listMsg with a new object, so a fresh adapter
					// is built over it.
					findChat();
					qiangdangChatMsgListAdapter = new QiangdangChatMsgListAdapter(
							listMsg, WWWChatActivity.this, name, head, mMsgListView);
					mMsgListView.setAdapter(qiangdangChatMsgListAdapter);
					mMsgListView.setSelection(qiangdangChatMsgListAdapter
							.getCount() - 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Text send. An empty string returns at once, and without a bound service a toast is shown and
	 * the text stays in the box. Otherwise a type 0 message is appended and saved, and the
	 * recent-chat row takes the text as its last message. The only sendMessage call in this class
	 * is in the static handler.
	 */
	private void sendMessageIfNotNull(String msg) {
		if (msg.length() < 1) {
			return;
		}

		if (mXxService == null) {
			com.selrelio.util.T.showShort(this, "你已处在离线状态!");
			return;
		}
		if (mXxService != null) {

			imMessage = new IMMessage();

			imMessage.setJid(uid + BaseActivity.YUMING);
			imMessage.setName(PreferenceUtils.getPrefString(this, "name", ""));

			imMessage.setFromJid(mWithJabberID);
			imMessage.setHeadPicUrlStr(myhead);
			imMessage.setPicUrlStr("");
			imMessage.setPicPath("");
			String time = TimeUtil.getDate() + "";
			imMessage.setTime(time);
			imMessage.setMsgId(UUID.randomUUID().toString());
			imMessage.setType(0);

			imMessage.setContent(msg);
			imMessage.setSfType(0);
			imMessage.setRole(PreferenceUtils.getPrefInt(mActivity,
					"role", 0));
			if (wenzenflag == 0) {
				imMessage.setAskid(wenzenModel.getAskid());
			} else {
				imMessage.setAskid(jzData.getAskid());
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(imMessage.getMsgId(), imMessage);
			listMsg.add(map);
			// An adapter may not exist yet if the chat history request has not answered, so one is
			// created on demand.
			if (qiangdangChatMsgListAdapter != null) {
				qiangdangChatMsgListAdapter.notifyDataSetChanged();
			} else {
				qiangdangChatMsgListAdapter = new QiangdangChatMsgListAdapter(
						listMsg, this, name, head, mMsgListView);
				mMsgListView.setAdapter(qiangdangChatMsgListAdapter);
				mMsgListView.setSelection(qiangdangChatMsgListAdapter
						.getCount() - 1);
			}
			imMesssgetDao.save(imMessage);
			// 处理最近联系人
			ArrayList<RecentChat> list = null;
			try {
				list = recentChatDao.findAllRecentChat(uid
						+ BaseActivity.YUMING, mWithJabberID);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			if (list.size() > 0) {

				ContentValues values = new ContentValues();
				values.put("type", 0);
				values.put("isRead", 1);
				values.put("time", imMessage.getTime());
				values.put("lastMsg", msg);
				values.put("role", PreferenceUtils.getPrefInt(mActivity,
						"role", 0));

				recentChatDao.updateRecentChat(values, uid
						+ BaseActivity.YUMING, mWithJabberID);
			} else {

				RecentChat rm = new RecentChat();
				rm.setJid(uid + BaseActivity.YUMING);
				rm.setFromjid(mWithJabberID);
				rm.setName(name);
				rm.setTime(time);
				rm.setLastMsg(msg);
				rm.setRole(PreferenceUtils.getPrefInt(mActivity,
						"role", 0));
				if (themeId == 0) {
					rm.setPatient(true);
				} else {
					rm.setPatient(false);
				}
				rm.setHeadPicUrlStr(head);
				rm.setType(0);
				rm.setIsRead(1);
				recentChatDao.save(rm);

			}
			// A bound but unauthenticated service still lets the message be stored locally; only a
			// toast tells the user.
			if (!mXxService.isAuthenticated())
				com.selrelio.util.T.showShort(this, "你已处在离线状态!");
		}

		// Clearing the box fires the TextWatcher, which hides the send button and shows the
		// extra-items button.
		mChatEditText.setText(null);
		mSendMsgBtn.setEnabled(false);
		mMsgListView.setSelection(qiangdangChatMsgListAdapter.getCount() - 1);
	}

	/**
	 * Touching the list closes the keyboard and both panels. Touching the input shows the keyboard
	 * and closes the panels. Returning false lets the views handle the touch as usual.
	 */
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
		}
		return false;
	}

	@Override
	public void receiveNewMsg(String from, String message) {

		// Two kinds of input arrive here: pushes from the sender messagepush.lll carry a
		// PushModel, and anything else is an IMMessage in JSON.
		IMMessage receiveMsg;

		System.out.println("chatactivity--接受消息--from--" + from + "--message--"
				+ message);
		if ("messagepush.lll".equals(from)) {
			Gson gson = new Gson();
			PushModel mPushModel = gson.fromJson(message, PushModel.class);
			// Push type 2 for this ask id means a doctor took the question. The input opens; the
			// doctor's name, hospital and head are shown; and mWithJabberID becomes the doctor's
			// jid. All stored messages of this ask id get that jid and name, so messages saved
			// while the peer was empty now point at the doctor.
			if (mPushModel.getPushtype() == 2
					&& mPushModel.getDoctorinfo().getQuestionid().equals(asdid)) {
				T.showShort(
						mActivity,
						mPushModel.getDoctorinfo().getName()
								+ "来接诊拉！");
				btn_pj.setEnabled(true);
				btn_pj.setVisibility(View.GONE);
				inputBar.setVisibility(View.VISIBLE);
				tv_name.setText(mPushModel.getDoctorinfo().getName());
				mTitle.setTitle(mPushModel.getDoctorinfo().getName());
				tv_hospital.setText(mPushModel.getDoctorinfo().getHospital());
				tv_hospital.setVisibility(View.VISIBLE);
				iv_head.setVisibility(View.VISIBLE);
				if (give_price == 0) {
					btn_zstd.setBackgroundResource(R.drawable.shape_free_td);
					btn_zstd.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.drawable.icon_lx),
							null, null, null);
					btn_zstd.setTextColor(0xff59c500);
					btn_zstd.setEnabled(false);
					btn_zstd.setText("义诊");
				}

				Util.print("接诊医生的头像-----"
						+ mPushModel.getDoctorinfo().getHead());
				imageUtil.getImageLoader().displayImage("http://api.app-host.example:8000/" +  mPushModel.getDoctorinfo().getHead(), iv_head,
						imageUtil.getImageDisplayImageOptions());
				head = "http://api.app-host.example:8000/" + mPushModel.getDoctorinfo().getHead();
				mWithJabberID = mPushModel.getDoctorinfo().getUid()
						+ BaseActivity.YUMING;
				ContentValues values = new ContentValues();
				values.put("fromJid", mWithJabberID);
				values.put("name", mPushModel.getDoctorinfo().getName());
				imMesssgetDao.updateMsgByAskid(values, asdid);
			}
			// Push type 5 for this question replaces the name with the push's tips text and hides
			// the doctor details.
			if (mPushModel.getPushtype() == 5
					&& mPushModel.getQuestionid().equals(asdid)) {
				tv_name.setText(mPushModel.getTips());
				mTitle.setTitle("问诊详情");
				tv_hospital.setVisibility(View.GONE);
				iv_head.setVisibility(View.GONE);
			}

		} else {
			Gson gson = new Gson();
			receiveMsg = gson.fromJson(message, IMMessage.class);

			WenzenStatus wenzenStatus;
			try {
				// Every chat message marks its ask id with status 1 in WenzenStatusDao, inserting
				// a row when none exists.
				wenzenStatus = wenzenStatusDao.findWenzenStatusByaskid(receiveMsg
						.getAskid());
				if (wenzenStatus == null) {
					WenzenStatus mWenzenStatus = new WenzenStatus();
					mWenzenStatus.setAskid(receiveMsg
							.getAskid());
					mWenzenStatus.setStatus(1);
					wenzenStatusDao.save(mWenzenStatus);
				} else {
					ContentValues values = new ContentValues();
					values.put("status", 1);
					wenzenStatusDao.updateWenzenStatus(values, receiveMsg
							.getAskid());
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// The sender's head URL is cached in preferences under the sender's jid, also under
			// dhead when sfType is 1, and in UserHeadDao.
			PreferenceUtils.setPrefString(this, receiveMsg.getJid(),
					receiveMsg.getHeadPicUrlStr());

			if (receiveMsg.getSfType() == 1) {
				PreferenceUtils.setPrefString(this, "dhead",
						receiveMsg.getHeadPicUrlStr());
			}

			userHeadDao.save(receiveMsg.getJid(), receiveMsg.getHeadPicUrlStr());
			// Message from the current peer: the type is remapped as for history and the head
			// becomes the peer head known here. jid and fromJid are set to own and peer jid, and
			// the message is saved, shown and summarised in the recent-chat row.
			if (receiveMsg.getJid().equals(mWithJabberID)) {

				if (receiveMsg.getType() == 0) {
					receiveMsg.setType(4);
					receiveMsg.setHeadPicUrlStr(head);
				}
				if (receiveMsg.getType() == 1) {
					receiveMsg.setType(5);
					receiveMsg.setHeadPicUrlStr(head);
				}

				if (receiveMsg.getType() == 2) {
					receiveMsg.setType(3);
					receiveMsg.setHeadPicUrlStr(head);
				}

				if (receiveMsg.getType() == 6) {
					receiveMsg.setType(7);
					receiveMsg.setHeadPicUrlStr(head);
				}
				receiveMsg.setJid(uid + BaseActivity.YUMING);
				receiveMsg.setFromJid(mWithJabberID);
				System.out.println("chatactivity--接受消息222--from--" + from
						+ "--message--" + receiveMsg);
				imMesssgetDao.save(receiveMsg);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(receiveMsg.getMsgId(), receiveMsg);
				listMsg.add(map);
				qiangdangChatMsgListAdapter.notifyDataSetChanged();
				mMsgListView.setSelection(qiangdangChatMsgListAdapter.getCount() - 1);
				// 处理最近联系人
				ArrayList<RecentChat> list = null;
				try {
					list = recentChatDao.findAllRecentChat(uid
							+ BaseActivity.YUMING, mWithJabberID);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				if (list.size() > 0) {

					ContentValues values = new ContentValues();
					// Recent-chat summary by received type: text 4 keeps its content, while voice
					// 5, picture 3 and record 7 get fixed labels. Other types update only the read
					// flag, time and role.
					if (receiveMsg.getType() == 4) {
						values.put("type", 4);
						values.put("lastMsg", receiveMsg.getContent());
					}
					if (receiveMsg.getType() == 5) {
						values.put("type", 5);
						values.put("lastMsg", "[语音]");
					}
					if (receiveMsg.getType() == 3) {
						values.put("type", 3);
						values.put("lastMsg", "[图片]");
					}

					if (receiveMsg.getType() == 7) {
						values.put("type", 7);
						values.put("lastMsg", "[病历]");
					}
					values.put("isRead", 1);
					values.put("time", receiveMsg.getTime());
					values.put("role", receiveMsg.getRole());
					recentChatDao.updateRecentChat(values, uid
							+ BaseActivity.YUMING, mWithJabberID);
				} else {

					RecentChat rm = new RecentChat();
					rm.setJid(uid + BaseActivity.YUMING);
					rm.setFromjid(mWithJabberID);
					rm.setName(name);
					rm.setTime(receiveMsg.getTime());
					rm.setIsRead(1);
					rm.setRole(receiveMsg.getRole());
					if (receiveMsg.getType() == 4) {
						rm.setLastMsg(receiveMsg.getContent());
						rm.setType(4);
					}
					if (receiveMsg.getType() == 5) {
						rm.setLastMsg("[语音]");
						rm.setType(5);
					}
					if (receiveMsg.getType() == 3) {
						rm.setLastMsg("[图片]");
						rm.setType(3);
					}

					if (receiveMsg.getType() == 7) {
						rm.setLastMsg("[病历]");
						rm.setType(7);
					}
					if (themeId == 0) {
						rm.setPatient(true);
					} else {
						rm.setPatient(false);
					}
					rm.setHeadPicUrlStr(head);
					recentChatDao.save(rm);
				}
			} else {

				// Message from another sender: the same remapping and saving happen, but the
				// message is not added to listMsg. The recent-chat row used is the one keyed by
				// that sender and named from the message.
				if (receiveMsg.getType() == 0) {
					receiveMsg.setType(4);
					receiveMsg.setHeadPicUrlStr(head);
				}
				if (receiveMsg.getType() == 1) {
					receiveMsg.setType(5);
					receiveMsg.setHeadPicUrlStr(head);
				}

				if (receiveMsg.getType() == 2) {
					receiveMsg.setType(3);
					receiveMsg.setHeadPicUrlStr(head);
				}

				if (receiveMsg.getType() == 6) {
					receiveMsg.setType(7);
					receiveMsg.setHeadPicUrlStr(head);
				}
				String temp = receiveMsg.getJid();
				receiveMsg.setFromJid(temp);
				receiveMsg.setJid(uid + BaseActivity.YUMING);
				System.out.println("chatactivity--接受消息222--from--" + from
						+ "--message--" + receiveMsg);
				imMesssgetDao.save(receiveMsg);

				// 处理最近联系人
				ArrayList<RecentChat> list = null;
				try {
					list = recentChatDao.findAllRecentChat(uid
							+ BaseActivity.YUMING, receiveMsg.getFromJid());
				} catch (ParseException e) {
					e.printStackTrace();
				}

				if (list.size() > 0) {

					ContentValues values = new ContentValues();
					if (receiveMsg.getType() == 4) {
						values.put("type", 4);
						values.put("lastMsg", receiveMsg.getContent());
					}
					if (receiveMsg.getType() == 5) {
						values.put("type", 5);
						values.put("lastMsg", "[语音]");
					}
					if (receiveMsg.getType() == 3) {
						values.put("type", 3);
						values.put("lastMsg", "[图片]");
					}

					if (receiveMsg.getType() == 7) {
						values.put("type", 7);
						values.put("lastMsg", "[病历]");
					}
					values.put("isRead", 1);
					values.put("time", receiveMsg.getTime());
					values.put("role", receiveMsg.getRole());
					recentChatDao.updateRecentChat(values, uid
							+ BaseActivity.YUMING, receiveMsg.getFromJid());
				} else {

					RecentChat rm = new RecentChat();
					rm.setJid(uid + BaseActivity.YUMING);
					rm.setFromjid(receiveMsg.getFromJid());
					rm.setName(receiveMsg.getName());
					rm.setTime(receiveMsg.getTime());
					rm.setIsRead(1);
					rm.setRole(receiveMsg.getRole());
					if (receiveMsg.getType() == 4) {
						rm.setLastMsg(receiveMsg.getContent());
						rm.setType(4);
					}
					if (receiveMsg.getType() == 5) {
						rm.setLastMsg("[语音]");
						rm.setType(5);
					}
					if (receiveMsg.getType() == 3) {
						rm.setLastMsg("[图片]");
						rm.setType(3);
					}

					if (receiveMsg.getType() == 7) {
						rm.setLastMsg("[病历]");
						rm.setType(7);
					}
					if (themeId == 0) {
						rm.setPatient(true);
					} else {
						rm.setPatient(false);
					}
					rm.setHeadPicUrlStr(head);
					recentChatDao.save(rm);
				}
			}
		}
	}

	/**
	 * Bottom sheet that shows itself as soon as it is built. With flag true it loads the user's
	 * medical-record dates and hides the photo rows; with flag false it offers camera, album and
	 * cancel.
	 */
	public class PopupWindows extends PopupWindow {

		@SuppressLint("InflateParams")
		public PopupWindows(Context mContext, View parent, boolean flag) {

			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			final LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.jalvador_wheelview_push_up));
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);

			// An empty BitmapDrawable background, together with the focusable and
			// outside-touchable settings, lets a touch outside close the sheet.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);

			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			mExpandListView = (ExpandableListView) view
					.findViewById(R.id.chat_case_item_expandlistview);
			bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);

			ll_t = (LinearLayout) view.findViewById(R.id.ll_t);
			ll_top = (LinearLayout) view.findViewById(R.id.ll_top);

			if (flag) {
				// indexOf is set to 1 before the request, so initDataSuccess treats the reply as
				// the date list.
				indexOf = 1;
				mExpandListView.setVisibility(View.VISIBLE);
				bt1.setVisibility(View.GONE);
				bt2.setVisibility(View.GONE);
				view.findViewById(R.id.photo_linearlayout).setVisibility(
						View.GONE);
				view.findViewById(R.id.photo_grid_linearlayout).setVisibility(
						View.GONE);
				if (NetUtil.isNetworkConnected(mContext)) {
					BaseActivity.showDialog2(WWWChatActivity.this, "正在获取病例数据");
					RequestParams param = new RequestParams();
					initDataGet("https://api.app-host.example:8293/api/mediacal/"
							+ uid + "/?num=10000", param);
				} else {
					T.show(mContext, "暂无网络，请重新再试！", Toast.LENGTH_LONG);
				}
				mExpandListView.setVisibility(View.VISIBLE);
				mExpandListView.setGroupIndicator(null);
			}

			// Camera and album each dismiss the sheet right after launching. Cancel waits for the
			// slide-down animation to end before dismissing.
			bt1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					takePhoto();
					dismiss();
				}
			});

			bt2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					pickPhoto();
					dismiss();
				}
			});
			bt3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Animation anim = AnimationUtils.loadAnimation(WWWChatActivity.this, R.anim.jalvador_wheelview_push_down);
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

	private void initFacePage() {
		// 获取页卡数
		List<View> lv = new ArrayList<View>();
		// Six face pages, each a grid built by getGridView with its page index.
		for (int i = 0; i < 6; i++) {
			lv.add(getGridView(i));
		}

		FacePageAdeapter adapter = new FacePageAdeapter(lv);
		mFaceViewPager.setAdapter(adapter);
		mFaceViewPager.setCurrentItem(mCurrentPage);

		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		float density = getResources().getDisplayMetrics().density;
		// The indicator dot radius is 3 dp converted to pixels, for example 9 px at density 3.
		indicator.setRadius((int) (3 * density));
		indicator.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();
		mFaceRoot.setVisibility(View.GONE);

		// The listener is set on the indicator, which is bound to the pager. mCurrentPage is what
		// face clicks use to find the face index.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mCurrentPage = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private GridView getGridView(final int i) {
		GridView gv = new GridView(this);
		// Seven columns per page. Item clicks either delete or insert a face.
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		gv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(this, i));
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// XXApp.NUM is the delete key's position, and the offset formula below also treats
				// it as the number of faces per page.
				if (position == XXApp.NUM) {// 删除键的位置
					int selection = mChatEditText.getSelectionStart();
					String text = mChatEditText.getText().toString();
					if (selection > 0) {
						// substring takes the single character before the cursor. When it is "]",
						// everything from the nearest "[" before the cursor to the cursor is
						// removed: "ab[x]" with the cursor at 5 becomes "ab".
						String text2 = text.substring(selection - 1, selection);
						if ("]".equals(text2) && text.lastIndexOf("[", selection - 1) >= 0) {
							int start = text.lastIndexOf("[", selection - 1);
							int end = selection;
							mChatEditText.getText().delete(start, end);
						} else {
							mChatEditText.getText().delete(selection - 1,
									selection);
						}
					}
				} else {
					// Index into all faces: page k, position p gives k * XXApp.NUM + p. It is
					// counted on page mCurrentPage, not on this grid's own index i.
					int count = mCurrentPage * XXApp.NUM + position;
					// 生成ImageSpan
					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(),
							(Integer) XXApp.getInstance().getFaceMap().values()
									.toArray()[count]);

					if (null != bitmap) {
						int rawHeigh = bitmap.getHeight();
						int rawWidth = bitmap.getWidth();

						// Scales the face to 30 × 30 pixels; a 60 × 48 bitmap gets width factor
						// 0.5 and height factor 0.625. The second postScale(1, 1) leaves the
						// matrix unchanged.
						int newHeight = 30;
						int newWidth = 30;

						// 计算缩放因子
						float heightScale = ((float) newHeight) / rawHeigh;
						float widthScale = ((float) newWidth) / rawWidth;
						// 新建立矩阵
						Matrix matrix = new Matrix();
						matrix.postScale(widthScale, heightScale);
						matrix.postScale(1, 1);
						// 对图片进行合成操作
						Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
								rawWidth, rawHeigh, matrix, true);
						ImageSpan imageSpan = new ImageSpan(
								WWWChatActivity.this, newBitmap);
						String emojiStr = mFaceMapKeys.get(count);

						SpannableString spannableString = new SpannableString(
								emojiStr);
						// The span covers the key from its '[' to its ']' inclusive. The result is
						// appended at the end of the text, not at the cursor.
						spannableString.setSpan(imageSpan,
								emojiStr.indexOf('['),
								emojiStr.indexOf(']') + 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						mChatEditText.append(spannableString);

					} else {
						// Without a bitmap, the key text is inserted at the cursor and the cursor
						// moves past it.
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
	 * 禁止表情页内的滑动
	 */
	private OnTouchListener forbidenScroll() {
		return new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Consumes only MOVE events, so a face page cannot scroll; other events go on to
				// the grid.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	LayoutInflater inflater = null;

	/**
	 * 调用系统相机
	 */
	public void came1() {
		// Camera output goes to temp.jpg at the external storage root, under request code
		// PHOTO_GRAPH.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri uri = Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), "temp.jpg"));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, PHOTO_GRAPH);
	}

	/**
	 * 调用相册
	 */
	public void picture() {
		// Album pick under request code PHOTO_ZOOM.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				IMAGE_UNSPECIFIED);
		startActivityForResult(intent, PHOTO_ZOOM);
	}

	ServiceConnection mServiceConnection = new ServiceConnection() {
		// Runs once binding completes. It stores the service and registers this activity for
		// connection callbacks. If the service is not authenticated, it logs in with the saved
		// account and password.
		public void onServiceConnected(ComponentName className, IBinder service) {
			mXxService = ((XXService.XXBinder) service).getService();
			mXxService.registerConnectionStatusCallback(WWWChatActivity.this);
			if (!mXxService.isAuthenticated()) {
				String usr = PreferenceUtils.getPrefString(
						WWWChatActivity.this, "account",
						"");
				String password = PreferenceUtils.getPrefString(
						WWWChatActivity.this, "password",
						"");

				mXxService.Login(usr, password);
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			// Runs when the service connection is lost. mXxService is cleared, so
			// sendMessageIfNotNull reports offline.
			mXxService.unRegisterConnectionStatusCallback();
			mXxService = null;
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 8 returns the reward amount chosen in JltdActivity, defaulting to 0. It is
		// stored in give_price and shown on a disabled btn_zstd.
		if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
			int add_point_count = data.getIntExtra("add_point_count", 0);
			give_price = add_point_count;
			btn_zstd.setText(add_point_count + "糖豆");
			btn_zstd.setEnabled(false);
			btn_zstd.setTextColor(0xffff6633);
			btn_zstd.setBackgroundResource(R.drawable.zstd_bg);
			btn_zstd.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.icon_hx), null, null,
					null);

			Util.print("add_point_count---onActivityResult---"
					+ add_point_count);
		} else if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
			// Request 7: backflag 1 is a single medical record and 0 is a list of body indicators.
			// Both post a tags field and, on success, add a type 9 report message with the
			// returned page URL and result picture.
			if (data != null) {
				int backflag = data.getIntExtra("backflag", 0);
				if (backflag == 1) {
					data.getStringExtra("bingliDataStr");
					BingliData bingliData = data.getParcelableExtra("bingliData");
					final List<Integer> strList = new ArrayList<Integer>();
					strList.add(bingliData.getRid());
					JSONObject jsonObjectAll = new JSONObject();
					try {
						// tags is a string, not a JSON array: rid 12 gives "[12]", and tags 12 and
						// 15 give "[12, 15]".
						jsonObjectAll.put("tags", strList.toString());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					Util.print("病例数组--" + strList.toString());
					NetUtil.post(mActivity,
							"https://api.app-host.example:8293//ask/bodyindex/",
							jsonObjectAll, new RequestCallBack<String>() {
								@Override
								public void onFailure(HttpException arg0,
										String arg1) {
									Util.print("上传病例-onFailure----" + arg1);
									BaseActivity.dissMissDialog2(mActivity);
									T.showShort(mActivity, "生成报告失败");
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> arg0) {
									Util.print("上传病例---onSuccess---" + arg0.result);
									BaseActivity.dissMissDialog2(mActivity);
									T.showShort(mActivity, "生成报告成功");
									try {
										JSONObject jsonObject = new JSONObject(
												arg0.result);
										String dataString = jsonObject
												.getString("data");
										// The response's data field is parsed into zbData, whose
										// page URL and result picture go into the message.
										zbData = gson.fromJson(dataString,
												ZbData.class);

										imMessage = new IMMessage();

										imMessage.setJid(uid
												+ BaseActivity.YUMING);
										imMessage.setName(PreferenceUtils
												.getPrefString(WWWChatActivity.this,
														"name", ""));

										imMessage.setFromJid(mWithJabberID);
										imMessage.setHeadPicUrlStr(myhead);
										imMessage.setPicUrlStr("");
										imMessage.setPicPath("");
										String time = TimeUtil.getDate() + "";
										imMessage.setTime(time);
										imMessage.setMsgId(UUID.randomUUID()
												.toString());
										imMessage.setType(9);
										imMessage.setContent("");
										imMessage.setSfType(0);
										imMessage.setRole(PreferenceUtils
												.getPrefInt(mActivity, "role",
														0));
										imMessage.setH5_url(zbData.getRe_url());
										imMessage
												.setResult_pic(zbData.getResult_pic());

										if (wenzenflag == 0) {
											imMessage
													.setAskid(wenzenModel.getAskid());
										} else {
											imMessage
													.setAskid(jzData.getAskid());
										}
										HashMap<String, Object> map = new HashMap<String, Object>();
										map.put(imMessage.getMsgId(), imMessage);
										listMsg.add(map);
										if (qiangdangChatMsgListAdapter != null) {
											qiangdangChatMsgListAdapter
													.notifyDataSetChanged();
										} else {
											qiangdangChatMsgListAdapter = new QiangdangChatMsgListAdapter(
													listMsg,
													WWWChatActivity.this, name, head,
													mMsgListView);
											mMsgListView
													.setAdapter(qiangdangChatMsgListAdapter);
											mMsgListView
													.setSelection(qiangdangChatMsgListAdapter
															.getCount() - 1);
										}

										imMesssgetDao.save(imMessage);

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});

				} else if (backflag == 0) {

					List<Bodyzb> dataList = data
							.getParcelableArrayListExtra("dataList");

					// With no selected indicators, nothing is posted.
					if (dataList == null || dataList.isEmpty()) {
						return;
					}

					final List<Integer> strList = new ArrayList<Integer>();

					for (int i = 0; i < dataList.size(); i++) {
						strList.add(dataList.get(i).getTag());
					}
					JSONObject jsonObjectAll = new JSONObject();
					try {
						jsonObjectAll.put("tags", strList.toString());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					Util.print("身体指标数组--" + strList.toString());
					NetUtil.post(mActivity,
							"https://api.app-host.example:8293//ask/bodyindex/",
							jsonObjectAll, new RequestCallBack<String>() {
								@Override
								public void onFailure(HttpException arg0,
										String arg1) {
									Util.print("上传身体指标-onFailure----" + arg1);
									BaseActivity.dissMissDialog2(mActivity);
									T.showShort(mActivity, "生成报告失败");
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> arg0) {
									Util.print("上传身体指标---onSuccess---" + arg0.result);
									BaseActivity.dissMissDialog2(mActivity);
									T.showShort(mActivity, "生成报告成功");
									try {
										JSONObject jsonObject = new JSONObject(
												arg0.result);
										String dataString = jsonObject
												.getString("data");
										zbData = gson.fromJson(dataString,
												ZbData.class);

										imMessage = new IMMessage();

										imMessage.setJid(uid
												+ BaseActivity.YUMING);
										imMessage.setName(PreferenceUtils
												.getPrefString(WWWChatActivity.this,
														"name", ""));

										imMessage.setFromJid(mWithJabberID);
										imMessage.setHeadPicUrlStr(myhead);
										imMessage.setPicUrlStr("");
										imMessage.setPicPath("");
										String time = TimeUtil.getDate() + "";
										imMessage.setTime(time);
										imMessage.setMsgId(UUID.randomUUID()
												.toString());
										imMessage.setType(9);
										imMessage.setContent("");
										imMessage.setSfType(0);
										imMessage.setRole(PreferenceUtils
												.getPrefInt(mActivity, "role",
														0));
										imMessage.setH5_url(zbData.getRe_url());
										imMessage
												.setResult_pic(zbData.getResult_pic());

										if (wenzenflag == 0) {
											imMessage
													.setAskid(wenzenModel.getAskid());
										} else {
											imMessage
													.setAskid(jzData.getAskid());
										}
										HashMap<String, Object> map = new HashMap<String, Object>();
										map.put(imMessage.getMsgId(), imMessage);
										listMsg.add(map);
										if (qiangdangChatMsgListAdapter != null) {
											qiangdangChatMsgListAdapter
													.notifyDataSetChanged();
										} else {
											qiangdangChatMsgListAdapter = new QiangdangChatMsgListAdapter(
													listMsg,
													WWWChatActivity.this, name, head,
													mMsgListView);
											mMsgListView
													.setAdapter(qiangdangChatMsgListAdapter);
											mMsgListView
													.setSelection(qiangdangChatMsgListAdapter
															.getCount() - 1);
										}

										imMesssgetDao.save(imMessage);

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});

				}
			}
		} else if (requestCode != 2 || resultCode != RESULT_OK) {
			System.out.println("onActivityResult------" + resultCode);
			if (resultCode == RESULT_OK) {
				String newPhotoPath = null;
				switch (requestCode) {
				case 0:
					// An album result without data stops here, before any message is built.
					if (data != null) {

						Uri thisUri = data.getData();

						// A non-standard URI resolves to a path directly; otherwise the MediaStore
						// path is looked up.
						String thePath = ImageUtils
								.getAbsolutePathFromNoStandardUri(thisUri);

						// 如果是标准Uri
						if (StringUtils.empty(thePath)) {
							newPhotoPath = ImageUtils.getAbsoluteImagePath(
									WWWChatActivity.this, thisUri);
						} else {
							newPhotoPath = thePath;
						}

						// 这个是原始图片
						File file = new File(newPhotoPath);
						// 创建缓存目录
						final File dir = new File(
								Constants.CACHE_IMAGE_FILE_PATH);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						String imagePathAfterCompass = Constants.CACHE_IMAGE_FILE_PATH
								+ file.getName();

						try {
							// The copy is a down-sampled bitmap, with 600 passed to
							// getSmallBitmap, saved at quality 80 into the cache directory under
							// the original file name. The original EXIF orientation is written
							// into the copy. An IOException leaves newPhotoPath at the original
							// path.
							ExifInterface sourceExif = new ExifInterface(
									newPhotoPath);

							String orientaion = sourceExif
									.getAttribute(ExifInterface.TAG_ORIENTATION);
							ImageUtils.saveImageToSD(imagePathAfterCompass,
									ImageUtils.getSmallBitmap(newPhotoPath, 600),
									80);

							ExifInterface exif = new ExifInterface(
									imagePathAfterCompass);
							exif.setAttribute(ExifInterface.TAG_ORIENTATION,
									orientaion);
							exif.saveAttributes();

							newPhotoPath = imagePathAfterCompass;
							System.out.println("相册的照片路劲-----" + newPhotoPath);
						} catch (IOException e) {
						}
					} else {
						return;
					}
					break;
				case 1:
					// Camera result built from theLarge, as set by takePhoto or PhotoChooseOption.
					// If theLarge is empty, or an IOException occurs before the last assignment,
					// newPhotoPath stays null.
					if (StringUtils.notEmpty(theLarge)) {
						// 这个是原始图片
						File file = new File(theLarge);
						// 创建缓存目录
						final File dir = new File(
								Constants.CACHE_IMAGE_FILE_PATH);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						String imagePathAfterCompass = Constants.CACHE_IMAGE_FILE_PATH
								+ file.getName();
						try {
							ExifInterface sourceExif = new ExifInterface(
									theLarge);
							String orientaion = sourceExif
									.getAttribute(ExifInterface.TAG_ORIENTATION);
							ImageUtils.saveImageToSD(imagePathAfterCompass,
									ImageUtils.getSmallBitmap(theLarge, 600), 80);
							ExifInterface exif = new ExifInterface(
									imagePathAfterCompass);
							exif.setAttribute(ExifInterface.TAG_ORIENTATION,
									orientaion);
							exif.saveAttributes();

							newPhotoPath = imagePathAfterCompass;
							System.out.println("拍照的照片路劲-----" + newPhotoPath);

						} catch (IOException e) {
						}
					}
					break;
				}
				// Any other request code reaching here skips the switch with newPhotoPath null.
				// The message is type 2 with an empty remote URL and the local path, and the
				// recent-chat row is updated or created with type 2.
				imMessage = new IMMessage();
				imMessage.setJid(uid + BaseActivity.YUMING);
				imMessage.setName(PreferenceUtils.getPrefString(this, "name", ""));
				imMessage.setFromJid(mWithJabberID);
				imMessage.setHeadPicUrlStr(myhead);
				imMessage.setPicUrlStr("");
				imMessage.setPicPath(newPhotoPath);
				String time = TimeUtil.getDate() + "";
				imMessage.setTime(time);
				imMessage.setMsgId(UUID.randomUUID().toString());
				imMessage.setType(2);
				imMessage.setSfType(0);
				imMessage.setContent("[图片]");
				imMessage.setRole(PreferenceUtils.getPrefInt(mActivity, "role",
						0));
				if (wenzenflag == 0) {
					imMessage.setAskid(wenzenModel.getAskid());
				} else {
					imMessage.setAskid(jzData.getAskid());
				}
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(imMessage.getMsgId(), imMessage);
				listMsg.add(map);
				imMesssgetDao.save(imMessage);
				mMsgListView.setTranscriptMode(2);
				qiangdangChatMsgListAdapter.notifyDataSetChanged();
				mMsgListView.setSelection(qiangdangChatMsgListAdapter.getCount() - 1);

				// 处理最近联系人
				ArrayList<RecentChat> list = null;
				try {
					list = recentChatDao.findAllRecentChat(uid
							+ BaseActivity.YUMING, mWithJabberID);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				if (list.size() > 0) {

					ContentValues values = new ContentValues();
					values.put("lastMsg", "[图片]");
					values.put("type", 2);
					values.put("isRead", 1);
					values.put("time", imMessage.getTime());
					values.put("role", PreferenceUtils.getPrefInt(
							mActivity, "role", 0));

					recentChatDao.updateRecentChat(values, uid
							+ BaseActivity.YUMING, mWithJabberID);
				} else {

					RecentChat rm = new RecentChat();
					rm.setJid(uid + BaseActivity.YUMING);
					rm.setFromjid(mWithJabberID);
					rm.setName(name);
					rm.setTime(imMessage.getTime());
					rm.setLastMsg("[图片]");
					rm.setIsRead(1);
					rm.setRole(PreferenceUtils.getPrefInt(mActivity,
							"role", 0));
					if (themeId == 0) {
						rm.setPatient(true);
					} else {
						rm.setPatient(false);
					}
					rm.setHeadPicUrlStr(head);
					rm.setType(2);
					recentChatDao.save(rm);

				}

			}
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a 2:3 crop scaled to 400 × 600, returned inline as
		// data under request code 3.
		System.out.println("url" + uri.getPath());
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 3);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 600);

		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);

	}

	@Override
	public void onFinishedRecord(String url, int time) {

		// Voice send. The recorded file at url is read into a string and wrapped as "base64" +
		// seconds + ";" + data, the format itemClickListener splits apart; 8 seconds gives
		// "base648;" followed by the data. If reading throws, the data part is the text null.
		File recordFile = new File(url);

		String buffer = null;
		try {
			buffer = LocationFunctionUtils.getAmrString(recordFile);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		String base64_buffer = "base64" + time + ";" + buffer;
		imMessage = new IMMessage();
		imMessage.setJid(uid + BaseActivity.YUMING);
		imMessage.setName(PreferenceUtils.getPrefString(WWWChatActivity.this,
				"name", ""));
		imMessage.setFromJid(mWithJabberID);
		imMessage.setHeadPicUrlStr(myhead);
		imMessage.setPicUrlStr("");
		imMessage.setPicPath("");
		String time2 = TimeUtil.getDate() + "";
		imMessage.setTime(time2);
		imMessage.setMsgId(UUID.randomUUID().toString());
		// Type 1 voice message. It is appended and saved, and the recent-chat row gets type 1 with
		// the voice label.
		imMessage.setType(1);
		imMessage.setSfType(0);
		imMessage.setContent(base64_buffer);
		imMessage.setRole(PreferenceUtils.getPrefInt(mActivity, "role", 0));
		if (wenzenflag == 0) {
			imMessage.setAskid(wenzenModel.getAskid());
		} else {
			imMessage.setAskid(jzData.getAskid());
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(imMessage.getMsgId(), imMessage);
		listMsg.add(map);
		qiangdangChatMsgListAdapter.notifyDataSetChanged();
		mMsgListView.setSelection(qiangdangChatMsgListAdapter.getCount() - 1);
		imMesssgetDao.save(imMessage);
		// 处理最近联系人
		ArrayList<RecentChat> list = null;
		try {
			list = recentChatDao.findAllRecentChat(
					uid + BaseActivity.YUMING, mWithJabberID);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (list.size() > 0) {

			ContentValues values = new ContentValues();
			values.put("type", 1);
			values.put("isRead", 1);
			values.put("time", imMessage.getTime());
			values.put("lastMsg", "[语音]");
			values.put("role", PreferenceUtils.getPrefInt(mActivity,
					"role", 0));

			recentChatDao.updateRecentChat(values, uid + BaseActivity.YUMING,
					mWithJabberID);
		} else {

			RecentChat rm = new RecentChat();
			rm.setJid(uid + BaseActivity.YUMING);
			rm.setFromjid(mWithJabberID);
			rm.setName(name);
			rm.setTime(imMessage.getTime());
			rm.setLastMsg("[语音]");
			rm.setIsRead(1);
			rm.setRole(PreferenceUtils.getPrefInt(mActivity, "role", 0));
			if (themeId == 0) {
				rm.setPatient(true);
			} else {
				rm.setPatient(false);
			}
			rm.setHeadPicUrlStr(head);
			rm.setType(1);
			recentChatDao.save(rm);

		}
	}

	/**
	 * 拍照获取图片
	 */
	private void takePhoto() {
		// savePath stays empty unless external storage is mounted. An empty path shows a toast
		// instead of launching the camera.
		String savePath = "";
		// 判断是否挂载了SD卡
		String storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			savePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/DCIM/Camera/";
			File savedir = new File(savePath);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		}

		if (StringUtils.empty(savePath)) {
			UIHelper.ToastMessage(mActivity, "无法保存照片，请检查SD卡是否挂载", 0);
		} else {

			// The file name is c_ plus a timestamp to the second, so two shots in the same second
			// share a name. theLarge is set before the camera starts, so onActivityResult under
			// code 1 can find the file.
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());
			String fileName = "c_" + timeStamp + ".jpg";// 照片命名
			File out = new File(savePath, fileName);
			Uri uri = Uri.fromFile(out);
			theLarge = savePath + fileName;// 该照片的绝对路径
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, 1);
		}
	}

	private void pickPhoto() {
		// Album pick through a chooser, under request code 0, which onActivityResult resolves and
		// compresses.
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
	}

	private void doPhoto(int requestCode, Intent data) {
		// Only code 2 refreshes photoUri from data; other codes reuse the previous photoUri.
		if (requestCode == 2) { // 从相册取图片
			if (data == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
			}
			photoUri = data.getData();
			if (photoUri == null) {

				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
			}
		}
		String[] pojo = { MediaStore.Images.Media.DATA };

		// managedQuery ties the cursor to the activity; it is closed here only below API 14.
		Cursor cursor = managedQuery(photoUri, pojo, null, null, null);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndexOrThrow(pojo[0]);
			cursor.moveToFirst();
			picPath = cursor.getString(columnIndex);
			if (Integer.parseInt(Build.VERSION.SDK) < 14) {
				cursor.close();
			}
		}

		Log.i(TAG, "imagePath = " + picPath);
		// Only paths ending in .png, .PNG, .jpg or .JPG are accepted, so .jpeg is rejected. The
		// message carries only an id, type 2 and the local path, and a new adapter is built with a
		// name derived from the username extra.
		if (picPath != null
				&& (picPath.endsWith(".png") || picPath.endsWith(".PNG")
						|| picPath.endsWith(".jpg") || picPath.endsWith(".JPG"))) {

			imMessage = new IMMessage();
			imMessage.setMsgId(UUID.randomUUID().toString());
			imMessage.setType(2);
			imMessage.setPicPath(picPath);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(imMessage.getMsgId(), imMessage);
			listMsg.add(map);
			qiangdangChatMsgListAdapter = new QiangdangChatMsgListAdapter(listMsg,
					this, XMPPHelper
							.splitJidAndServer(getIntent().getStringExtra(
									INTENT_EXTRA_USERNAME)), head, mMsgListView);
			mMsgListView.setAdapter(qiangdangChatMsgListAdapter);
		} else {

			Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
			return;
		}
	}

	private Bitmap compressImageFromFile(String srcPath) {
		// Two decodes: the first reads only the size, the second samples by be. The limits are 480
		// wide and 800 high. 1920 × 1080 gives be 4, 1080 × 1920 gives be 2, and a square 1000 ×
		// 1000 matches neither branch and decodes at full size.
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;// 只读边,不读内容
		BitmapFactory.decodeFile(srcPath, newOpts);

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800f;// 高度上限
		float ww = 480f;// 宽度上限
		int be = 1;// be=1表示不缩放
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0) {
			be = 1;
		}
		newOpts.inSampleSize = be;// 设置缩放比例
		newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		newOpts.inPurgeable = true;// 同时设置才会有效
		newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
		return BitmapFactory.decodeFile(srcPath, newOpts);

	}

	private String getBitmapFilepath(Bitmap bitmap) {
		// Writes a full-quality PNG at the external storage root, named from
		// SystemClock.currentThreadTimeMillis(), which is the calling thread's running time. It
		// returns the path even when writing failed.
		String path = Environment.getExternalStorageDirectory().toString();

		File file = new File(path, SystemClock.currentThreadTimeMillis()
				+ "yasuo.png");
		FileOutputStream out = null;
		String filepath = file.getAbsolutePath();
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return filepath;

	}

	private void PhotoChooseOption() {
		// Item 0 opens the album under code 0. Item 1 repeats takePhoto's steps under PHOTO_GRAPH,
		// which is also 1. The keyboard is closed before the dialog shows.
		String[] item = new String[] { "相册", "拍照" };
		closeInput();
		AlertDialog imageDialog = new AlertDialog.Builder(WWWChatActivity.this)
				.setTitle(null)
				.setIcon(android.R.drawable.btn_star)
				.setItems(item, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							Intent intent = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(Intent.createChooser(intent,
									"选择图片"), 0);
						} else if (item == 1) {
							String savePath = "";
							// 判断是否挂载了SD卡
							String storageState = Environment
									.getExternalStorageState();
							if (storageState.equals(Environment.MEDIA_MOUNTED)) {
								savePath = Environment
										.getExternalStorageDirectory()
										.getAbsolutePath()
										+ "/DCIM/Camera/";
								File savedir = new File(savePath);
								if (!savedir.exists()) {
									savedir.mkdirs();
								}
							}
							if (StringUtils.empty(savePath)) {
								UIHelper.ToastMessage(mActivity,
										"无法保存照片，请检查SD卡是否挂载", 0);
							} else {

								String timeStamp = new SimpleDateFormat(
										"yyyyMMddHHmmss").format(new Date());
								String fileName = "c_" + timeStamp + ".jpg";// 照片命名
								File out = new File(savePath, fileName);
								Uri uri = Uri.fromFile(out);
								theLarge = savePath + fileName;// 该照片的绝对路径
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
								startActivityForResult(intent, PHOTO_GRAPH);
							}
						}
					}
				}).create();
		imageDialog.show();
	}

	public void closeInput() {
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Does nothing when no view has focus.
		if (null != inputMethodManager && null != getCurrentFocus()) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 读取照片的旋转角度
	 * 
	 * @param path
	 *            照片路径
	 * @return 角度
	 */
	public static int readPictureDegree(String path) {
		// EXIF rotate 90, 180 and 270 map to those degrees. Any other orientation, a missing tag
		// or a read error gives 0.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	public String saveMyBitmap(Bitmap mBitmap) {
		// Writes a PNG into the XUETANG cache directory, creating the directory when absent. It
		// returns null when the stream cannot be opened; flush or close errors are logged and the
		// path is still returned.
		String path = Constants.XUETANG_CACHE_IMAGE_FILE_PATH;
		File savedir = new File(path);
		if (!savedir.exists()) {
			savedir.mkdirs();
		}
		File f = new File(path, SystemClock.currentThreadTimeMillis()
				+ "xuetang.png");
		try {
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
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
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

	@Override
	public void onBackPressed() {
		// Back closes the extra-items panel first, then the face panel, and only then leaves the
		// screen.
		if (extendFuns_select.getVisibility() == View.VISIBLE) {
			extendFuns_select.setVisibility(View.GONE);
		} else if (mFaceRoot.getVisibility() == View.VISIBLE) {
			mFaceRoot.setVisibility(View.GONE);
		} else {
			finish();
			super.onBackPressed();
		}

	}

	@Override
	protected void initDataSuccess(String jsonStr) {
		// Reply to initDataGet. indexOf says whether it is the list of record dates (1) or the
		// records of one date (2).
		super.initDataSuccess(jsonStr);
		Util.print("病历卡数据--" + jsonStr);
		BaseActivity.dissMissDialog2(mActivity);
		if (indexOf == 1) {

			if (caseGroupList != null) {
				caseGroupList.clear();
			}
			// An empty array shows a toast and the empty hint instead of the list.
			List<RecordEntity> mList = JSONArray.parseArray(jsonStr,
					RecordEntity.class);

			if (mList != null && mList.size() == 0) {
				T.show(mActivity, "暂无病历数据", 1000);
				ll_t.setVisibility(View.VISIBLE);
				mExpandListView.setVisibility(View.GONE);
			} else {
				ll_t.setVisibility(View.GONE);
				mExpandListView.setVisibility(View.VISIBLE);
			}

			// Dates are deduplicated through mHashSet before they become groups.
			for (RecordEntity mRecond : mList) {

				mHashSet.add(mRecond.getRtime());
			}
			caseGroupList.addAll(mHashSet);

			// Descending string order, so for one fixed date format the newest date comes first.
			Collections.sort(caseGroupList, new Comparator<String>() {
				@Override
				public int compare(String arg0, String arg1) {
					return arg1.compareTo(arg0);
				}
			});
			// chatIndex, which is -1 until a group is clicked, goes to the adapter along with the
			// groups and children.
			mChatCaseAdpater = new ChatCaseExpandAdapter(this, caseGroupList,
					caseChildList, chatIndex);
			mExpandListView.setAdapter(mChatCaseAdpater);
			mExpandListView
					.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
						@SuppressLint("NewApi")
						public void onGroupExpand(int groupPosition) {
							// Expanding one group collapses any other open group.
							for (int i = 0; i < mChatCaseAdpater.getGroupCount(); i++) {
								if (i != groupPosition && mExpandListView.isGroupExpanded(i)) {
									mExpandListView.collapseGroup(i);
								}
							}
						}
					});

			mExpandListView
					.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

						@Override
						public boolean onGroupClick(ExpandableListView parent,
								View v, int groupPosition, long id) {
							// A group click sets stage 2 and fetches that date's records.
							// Returning false lets the list expand the group as usual.
							indexOf = 2;
							chatIndex = groupPosition;

							if (NetUtil.isNetworkConnected(WWWChatActivity.this)) {
								RequestParams param = new RequestParams();
								initDataGet(
										"https://api.app-host.example:8293/api/mediacal/"
												+ uid + "/?num=10000&date="
												+ caseGroupList.get(groupPosition)
														.toString(), param);
							} else {
								T.show(WWWChatActivity.this, "暂无网络，请重新再试！",
										Toast.LENGTH_LONG);
							}

							return false;
						}

					});

		} else if (indexOf == 2) {

			if (mTimeList != null)
				mTimeList.clear();
			if (caseChildList != null)
				caseChildList.clear();
			if (mRecordPicList != null)
				mRecordPicList.clear();

			List<RecordEntity> mList = JSONArray.parseArray(jsonStr,
					RecordEntity.class);
			// Each record is added to mTimeList, and mTimeList itself is added once per record, so
			// every entry of caseChildList is the same list of all records. onChildClick therefore
			// reads entry 0 by childPosition.
			for (RecordEntity mRecond : mList) {
				mTimeList.add(mRecond);
				caseChildList.add(mTimeList);
			}
			mChatCaseAdpater.setChatCaseExpandAdapter(this, caseGroupList,
					caseChildList, chatIndex);

			mChatCaseAdpater.notifyDataSetChanged();
			mExpandListView
					.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

						@Override
						public boolean onChildClick(ExpandableListView parent,
								View v, int groupPosition, int childPosition,
								long id) {
							// A child click turns one record into a type 6 card. Its imgs JSON
							// gives picture URLs prefixed with the server base, and the card also
							// holds rtime, the medical advice and a label.
							mRecordPicList = JSONArray.parseArray(
									caseChildList.get(0).get(childPosition).getImgs(),
									RecordPicEntity.class);
							List<String> mTempList = new ArrayList<String>();
							HashMap<String, Object> mHashMap = new HashMap<String, Object>();
							for (RecordPicEntity mRecordPic : mRecordPicList) {
								mTempList.add("http://api.app-host.example:8000/" + mRecordPic.getUrl().toString());
							}
							mHashMap.put("picUrl", mTempList);
							mHashMap.put("rtime", caseChildList.get(0)
									.get(childPosition).getRtime().toString());
							mHashMap.put("medicaladvice", caseChildList
									.get(0).get(childPosition)
									.getMedicaladvice().toString());
							// Label is "(第" + num + "次)" + the type name, then "-" and the
							// sub-type name unless type2 is -1. num 2, type 1, type2 -1 gives
							// "(第2次)复诊".
							String bcflStr = bcflArr[caseChildList.get(0).get(childPosition).getType()];
							if (caseChildList.get(0).get(childPosition).getType2() == -1) {
								mHashMap.put("fenlei_text","(第"
												+ caseChildList.get(0)
														.get(childPosition)
														.getNum() + "次)" + bcflStr);
							} else {
								String bfzsxStr = bfzsxArr[caseChildList.get(0).get(childPosition).getType2()];
								mHashMap.put("fenlei_text","(第"
												+ caseChildList.get(0)
														.get(childPosition)
														.getNum() + "次)" + bcflStr + "-" + bfzsxStr);
							}
							
							IMMessage mImessage = new IMMessage();
							mImessage.setType(6);
							mImessage.setHeadPicUrlStr(myhead);
							mImessage.setMsgId(UUID.randomUUID().toString());
							mImessage.setJid(uid + BaseActivity.YUMING);
							mImessage.setName(PreferenceUtils.getPrefString(
									WWWChatActivity.this, "name", ""));
							mImessage.setFromJid(mWithJabberID);
							mImessage.setTime(TimeUtil.getDate() + "");
							mImessage.setContent(com.alibaba.fastjson.JSONObject
									.toJSONString(mHashMap));
							// The ask id comes from wenzenModel, which is set only on the
							// wenzenflag 0 path.
							mImessage.setAskid(wenzenModel.getAskid());
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put(mImessage.getMsgId(), mImessage);
							listMsg.add(map);
							// The recent-chat row gets type 6 with the record-card label.
							// Afterwards the popup is dismissed, and returning false lets default
							// child handling continue.
							mMsgListView.setSelection(qiangdangChatMsgListAdapter
									.getCount() - 1);
							imMesssgetDao.save(mImessage);

							// 处理最近联系人
							ArrayList<RecentChat> list = null;
							try {
								list = recentChatDao.findAllRecentChat(
										uid + BaseActivity.YUMING, mWithJabberID);
							} catch (ParseException e) {
								e.printStackTrace();
							}

							if (list.size() > 0) {

								ContentValues values = new ContentValues();
								values.put("type", 6);
								values.put("isRead", 1);
								values.put("time", mImessage.getTime());
								values.put("lastMsg", "[病历卡]");
								recentChatDao.updateRecentChat(values, uid
										+ BaseActivity.YUMING, mWithJabberID);
							} else {

								RecentChat rm = new RecentChat();
								rm.setJid(uid + BaseActivity.YUMING);
								rm.setFromjid(mWithJabberID);
								rm.setName(name);
								rm.setTime(mImessage.getTime());
								rm.setLastMsg("[病历卡]");
								if (themeId == 0) {
									rm.setPatient(true);
								} else {
									rm.setPatient(false);
								}
								rm.setHeadPicUrlStr(head);
								rm.setType(6);
								rm.setIsRead(1);
								recentChatDao.save(rm);
							}
							qiangdangChatMsgListAdapter.notifyDataSetChanged();
							mMsgListView
									.setSelection(qiangdangChatMsgListAdapter
											.getCount() - 1);
							mPopupWindows.dismiss();
							return false;
						}
					});
		}
	}

	@Override
	protected void initDataFail(String jsonStr) {
		// Failures log the body and show a toast; indexOf keeps its stage.
		super.initDataFail(jsonStr);
		Logs.i(jsonStr);
		T.show(mActivity, "数据请求失败", 1000);
	}

	private void initListData(WenzenModel pWenzenModel) {
		// Seeds a new question's chat. The question text becomes a sent type 0 message with status
		// 1, and when the model has a report page URL, a type 9 report message with that URL and
		// result picture follows. Both get fresh UUIDs and are appended and saved, and the adapter
		// is notified once at the end.
		imMessage = new IMMessage();

		imMessage.setJid(uid + BaseActivity.YUMING);
		imMessage.setName(name);

		imMessage.setFromJid(mWithJabberID);
		imMessage.setHeadPicUrlStr(myhead);
		imMessage.setPicUrlStr("");
		imMessage.setPicPath("");
		String time = TimeUtil.getDate() + "";
		imMessage.setTime(time);
		imMessage.setMsgId(UUID.randomUUID().toString());
		imMessage.setType(0);
		imMessage.setSfType(0);
		imMessage.setMsgStatus(1);
		imMessage.setContent(pWenzenModel.getContent());
		imMessage.setRole(PreferenceUtils.getPrefInt(mActivity, "role",
				0));
		imMessage.setAskid(pWenzenModel.getAskid());

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(imMessage.getMsgId(), imMessage);
		listMsg.add(map);

		imMesssgetDao.save(imMessage);
		Util.print("pWenzenModel.getRe_url()---" + pWenzenModel.getRe_url());
		if (pWenzenModel.getRe_url() != null) {
			imMessage = new IMMessage();

			imMessage.setJid(uid + BaseActivity.YUMING);
			imMessage.setName(name);

			imMessage.setFromJid(mWithJabberID);
			imMessage.setHeadPicUrlStr("");
			imMessage.setPicUrlStr("");
			imMessage.setPicPath("");
			String time2 = TimeUtil.getDate() + "";
			imMessage.setTime(time2);
			imMessage.setMsgId(UUID.randomUUID().toString());
			imMessage.setType(9);
			imMessage.setSfType(0);
			imMessage.setContent("");
			imMessage.setMsgStatus(1);
			imMessage.setRole(PreferenceUtils.getPrefInt(mActivity, "role",
					0));
			imMessage.setH5_url(pWenzenModel.getRe_url());
			imMessage.setResult_pic(pWenzenModel.getResult_pic());

			imMessage.setAskid(pWenzenModel.getAskid());

			HashMap<String, Object> map1 = new HashMap<String, Object>();

			map1.put(imMessage.getMsgId(), imMessage);
			listMsg.add(map1);

			imMesssgetDao.save(imMessage);
		}

		qiangdangChatMsgListAdapter.notifyDataSetChanged();

	}

	/** pop */
	private void initPopWindow() {
		// Builds the remaining-time popup once. Tapping ll_line dismisses it through onClick, and
		// the transparent background lets outside touches close it once showPop makes it
		// focusable.
		View popView = inflater.inflate(R.layout.pop_open_view, null);
		ll_line = (RelativeLayout) popView.findViewById(R.id.ll_line);
		tv_tip = (TextView) popView.findViewById(R.id.tv_tip);
		ll_line.setOnClickListener(this);
		popupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setAnimationStyle(R.style.PopMenuAnimation);
	}

	public void showPop(View mParent) {
		// The negative y offset of the anchor's height puts the popup's top at the button's top
		// instead of below it. The remaining time is then requested, and tv_tip fills in when
		// requestCallBack succeeds.
		popupWindow.showAsDropDown(mParent, 0, -mParent.getHeight());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		getData("https://api.app-host.example:8293/ask/timeremaining/?askid=" + asdid);
	}

	public void getData(String url) {

		NetUtil.get2(mActivity, url, requestCallBack);
	}

	public void getChatHistoryData(String url) {

		// getData and getChatHistoryData both go through NetUtil.get2 and differ only in the
		// callback that handles the reply.
		NetUtil.get2(mActivity, url, chatHistoryrequestCallBack);
	}

	/**
	 * Replaces the static listMsg with page pagenum of this ask id's stored messages, then
	 * reverses it; monitorStatus reverses older pages the same way before putting them in front. A
	 * ParseException keeps the previous list, which is still reversed.
	 */
	private List<HashMap<String, Object>> findChat() {
		try {
			Util.print("asdid--" + asdid + "--uid--" + uid + "--mWithJabberID"
					+ mWithJabberID);
			listMsg = imMesssgetDao.findAllChatByAskid2(asdid, pagesize, pagenum);
			Util.print("listMsg的长度---" + listMsg.size());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Collections.reverse(listMsg);
		return listMsg;
	}

}
