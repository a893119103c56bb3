/*
 * Runs a one-to-one chat screen. It loads a page of stored messages, or asks the server for
 * history and stores it when none are stored, and shows them in a pull-to-refresh list. The user
 * can send text, emoji, voice, photos, case-record cards and report cards. Each message sits in
 * listMsg as a one-entry map from its UUID to an IMMessage; sends and messages from the current
 * partner are appended there, saved through IMMesssgetDao, and then the RecentChat row for (uid +
 * YUMING, partner id) is looked up and either updated or newly saved. Partner id, list, list view,
 * adapter, DAOs and service are static so the static handler can settle picture uploads and pass
 * the message JSON to XXService. onCreate must run initView before initData, and bind the service
 * last because binding needs the partner id that initData reads.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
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
import android.widget.ListView;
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
import com.selrelio.adapter.ChatMsgList2Adapter;
import com.selrelio.adapter.FaceAdapter;
import com.selrelio.adapter.FacePageAdeapter;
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
import com.melsanor.yixin.db.SiliaoStatusDao;
import com.melsanor.yixin.db.UserHeadDao;
import com.melsanor.yixin.model.BingliData;
import com.melsanor.yixin.model.Bodyzb;
import com.melsanor.yixin.model.IMMessage;
import com.melsanor.yixin.model.IMMessageList;
import com.melsanor.yixin.model.JsonMsg;
import com.melsanor.yixin.model.RecentChat;
import com.melsanor.yixin.model.RecordEntity;
import com.melsanor.yixin.model.RecordPicEntity;
import com.melsanor.yixin.model.SiliaoStatus;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.maxwin.view.RecordButton;

import org.json.JSONException;
import org.json.JSONObject;

import tools.ImageUtils;
import tools.StringUtils;
import tools.UIHelper;

/**
 * 
 * 聊天界面
 * 
 * 
 */
@SuppressLint("SdCardPath")
public class ChatActivity extends SwipeBackActivity implements
		OnTouchListener, OnClickListener, MsgListView.IXListViewListener,IConnectionStatusCallback , BaseActivity.AbsNewMsg,RecordButton.OnFinishedRecordListener{

	/**
	 * MIME filter handed to the ACTION_PICK intent in picture(), so the picker lists images only.
	 */
	private static final String IMAGE_UNSPECIFIED = "image/*";

	/**
	 * 从哪里获取图片
	 */
	public static final String KEY_PHOTO_PATH = "photo_path";

	/**
	 * Folder path under the external storage root, computed once when the class loads.
	 */
	public static final String RECORD_ROOT_PATH_SEND = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/yixinVoice";

	/**
	 * Intent extra key made unique by the class-name prefix; its value is passed through
	 * XMPPHelper.splitJidAndServer to get the title text and the name stored in new recent-chat
	 * rows.
	 */
	public static final String INTENT_EXTRA_USERNAME = ChatActivity.class
			.getName() + ".username";

	/**
	 * Log tag used by doPhoto when it logs the resolved image path.
	 */
	private final static String TAG = "SelectPicActivity";

	/**
	 * Messages in display order, oldest first; each element is a map holding exactly one entry,
	 * message UUID to IMMessage. It is static so the static handler can find a message by its id,
	 * and it is reassigned by onCreate, findChat and the history callback.
	 */
	private static List<HashMap<String, Object>> listMsg;

	/**
	 * Static so the static handler and the receiver can scroll it after a refresh.
	 */
	private static MsgListView mMsgListView;
	/**
	 * 跟我聊天人的ID
	 */
	private static String mWithJabberID = null;

	/**
	 * Stays null until a local page loads, the history request finishes, or a send path creates it
	 * lazily; several paths call notifyDataSetChanged on it directly.
	 */
	private static ChatMsgList2Adapter chatMsgList2Adapter;
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; sendMessageIfNotNull builds
	 * nothing while it is null.
	 */
	private static XXService mXxService;
	/**
	 * Filled from intent extras in initData only when the intent carries a data string; it is used
	 * as the avatar for incoming messages and for new recent-chat rows.
	 */
	public static String head; // 对方的头像
	/**
	 * Text that onServiceConnected sends through sendMessageIfNotNull when flag is 1; null or
	 * empty text is skipped there.
	 */
	public static String msg; // 医生最初发来的消息
	/**
	 * Content of the type 6 card that onServiceConnected adds when flag is 1 and this is not null.
	 */
	public static String blContent;// 患者发送的消息
	public static String pic;
	/**
	 * Read from the "flag" extra, default 0; only the value 1 makes onServiceConnected post msg
	 * and blContent on entry.
	 */
	private int flag;

	private InputMethodManager mInputMethodManager;
	/**
	 * Captured in initView from the window attributes.
	 */
	private WindowManager.LayoutParams mWindowNanagerParams;
	private MediaRecorder mMediaRecorder;
	/**
	 * Static so the static handler can update recent-chat rows; created in onCreate.
	 */
	private static RecentChatDao recentChatDao;
	/**
	 * Static for the same reason; every send and receive path saves messages through it.
	 */
	private static IMMesssgetDao imMesssgetDao;
	/**
	 * Child records for the clicked case group, cleared and refilled in the indexOf == 2 branch of
	 * initDataSuccess.
	 */
	private List<RecordEntity> mTimeList;
	/**
	 * Used by receiveNewMsg to set the status row for (own jid, partner) to 1 whenever the partner
	 * sends something.
	 */
	private SiliaoStatusDao siliaoStatusDao;
	/**
	 * Points at the most recently created instance; the static handler reads its intent to name
	 * new recent-chat rows.
	 */
	private static Activity mActivity;
	/** 表情 ****/
	private LinearLayout mFaceRoot;
	private ViewPager mFaceViewPager;
	private ImageButton mFaceSwitchBtn;
	/** 键盘 ***/
	private ImageButton ib_voice_change, ib_switch;
	private LinearLayout extendFuns_select;
	private ImageView iv_image, iv_binglika, iv_xuetang, iv_biaoqing;
	private LinearLayout ll_more, ll_top, ll_t, ll_xuetang, ll_binglika,
			ll_fu1, ll_fu2, ll_image;
	/**
	 * Group titles for the case list: distinct rtime values sorted in descending string order.
	 */
	private List<String> caseGroupList;
	/**
	 * Children per group as handed to ChatCaseExpandAdapter; see the indexOf == 2 branch for how
	 * it is filled.
	 */
	private List<List<RecordEntity>> caseChildList;
	/**
	 * Pictures of the clicked case record, parsed from its imgs JSON in the child click handler.
	 */
	private List<RecordPicEntity> mRecordPicList;
	private ExpandableListView mExpandListView;
	private ChatCaseExpandAdapter mChatCaseAdpater;
	private int totleCount;
	private EditText mChatEditText;
	private UserHeadDao userHeadDao;
	/**
	 * From the "isTodoctor" extra; decides which extra-function items the switch button shows and
	 * whether the title gets its right button set up.
	 */
	private boolean isTodoctor;
	/**
	 * From the "is_expried" extra; when true the input bar is hidden and btn_pj shown instead.
	 */
	private boolean is_expried;
	private TitleView mTitle;

	private RelativeLayout aio_input_send_container;
	/**
	 * Request code constants; SELECT_PIC_BY_PICK_PHOTO is the one used by picture() and checked in
	 * doPhoto.
	 */
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	private PopupWindows mPopupWindows;
	private PopupWindow mPopupWindow;// 选择查看方式弹出框
	/**
	 * Camera output target for came(); its name comes from the thread's CPU time in milliseconds,
	 * not the wall clock.
	 */
	private File sdcardTempFile;
	private Uri photoUri;
	private String picPath;
	/**
	 * Own numeric id from preferences; uid + YUMING forms the own-side jid used in every DAO
	 * lookup. It is static for the static handler.
	 */
	private static int uid;
	/**
	 * Square output size, in pixels, requested by came().
	 */
	private int crop = 180;
	/**
	 * From the "themeId" extra; 0 makes new recent-chat rows setPatient(true), any other value
	 * false.
	 */
	private static int themeId;
	/**
	 * Group position last clicked in the case list, passed to the expand adapter; -1 before any
	 * click.
	 */
	private int chatIndex = -1;
	private Button mSendMsgBtn;
	/**
	 * State of the case-list requests: 1 while the group list is requested, 2 after a group was
	 * clicked. initDataSuccess branches on it, so it must be set before each request.
	 */
	private int indexOf;
	private String name;
	/**
	 * Deduplicates rtime values before they become group titles.
	 */
	private HashSet<String> mHashSet = null;
	/**
	 * Rows per page read from the database; pagenum 1 is the newest page, and monitorStatus
	 * increments it before loading the next older one.
	 */
	private int pagesize = 10;
	private int pagenum = 1;
	/**
	 * Main-thread handler that posts monitorStatus with a delay after a pull-to-refresh.
	 */
	private Handler mMainHandler = new Handler();
	/**
	 * Face-map keys in the map's iteration order; index i here lines up with index i of the map's
	 * values array used in getGridView, since both come from iterating the same map.
	 */
	private List<String> mFaceMapKeys;
	/**
	 * Face pager page, updated by the page listener and used to turn a grid position into a global
	 * face index.
	 */
	private int mCurrentPage = 0;
	/**
	 * Toggled by the emoji button; touching the list or the input box resets it to false.
	 */
	private boolean mIsFaceShow = false;
	private RecordButton tv_rcd;
	/**
	 * Last message built on any send path; it is static and each send overwrites it.
	 */
	private static IMMessage imMessage;
	Button bt1, bt2;
	Button btn_pj;
	// 三个选项
	String[] bcflArr = { "首诊", "复诊", "化验", "并发症筛查历", "处方", "入院", "出院", "体征",
			"影像" };

	/**
	 * Labels indexed by RecordEntity.getType2() when that value is not -1.
	 */
	String[] bfzsxArr = { "眼", "心脏", "肾脏", "足", "血液", "神经系统", };

	String[] blzpArr = { "病历卡", "化验单", "处方", "影像", "其他" };

	/**
	 * Pixel size of the title's right button, picked from the device width in onCreate; it stays 0
	 * for widths the code does not list.
	 */
	int mH;
	int mW;

	TextView luyin_txt, luyin_path;
	RelativeLayout inputBar;

	/**
	 * Registered for "REFRESH_MSG" in onCreate and unregistered in onDestroy, so each screen
	 * instance has one registration.
	 */
	public BroadcastReceiver refreshMsgReceiver = new RefreshMsgReceiver();

	/**
	 * 图片上传结果：msgStatus 为 1 时上传成功并发送消息，否则标记为发送失败
	 */
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The bundle carries the upload reply in content, the picture message's id in msgId
			// and the outcome in msgStatus; a missing status reads as -1 and takes the failure
			// branch.
			String content = (String) msg.getData().get("content");
			String msgId = (String) msg.getData().get("msgId");
			int passMsgStatus = msg.getData().getInt("msgStatus", -1);
			// On success, the message gets the remote URL, status 1, a database save, a
			// recent-chat upsert, a list refresh and finally an XMPP send.
			if (passMsgStatus == 1) {
				Gson gson = new GsonBuilder().setPrettyPrinting()
						.disableHtmlEscaping().create();
				// The reply is parsed into JsonMsg; if parsing yields null, the message keeps its
				// empty remote URL but is still marked sent.
				JsonMsg jsonMsg = gson.fromJson(content, JsonMsg.class);
				// Fixed prefix joined to the relative path from the reply, so picUrlStr holds a
				// full URL.
				String baseUrl = "http://api.clinic.example:8000/";
				// Linear search over all shown messages for the matching id; each map has one
				// entry, so the inner loop runs once per element.
				for (int i = 0; i < listMsg.size(); i++) {
					Iterator<Map.Entry<String, Object>> it = listMsg.get(i)
							.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry<String, Object> entry = it.next();
						if (entry.getKey().equals(msgId)) {
							IMMessage sentMessage = (IMMessage) entry.getValue();
							if (jsonMsg != null) {
								sentMessage.setPicUrlStr(baseUrl + jsonMsg.getUrl());
							}
							sentMessage.setMsgStatus(1);
							imMesssgetDao.save(sentMessage);
							// Recent-chat upsert: if a row for (own jid, partner) exists it is
							// updated in place, otherwise a new row is built and saved; type 2
							// marks an outgoing picture.
							ArrayList<RecentChat> list = null;
							try {
								list = recentChatDao.findAllRecentChat(uid
										+ YUMING, mWithJabberID);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							if (list.size() > 0) {
								ContentValues recentChatValues = new ContentValues();
								recentChatValues.put("lastMsg", "[图片]");
								recentChatValues.put("type", 2);
								recentChatValues.put("isRead", 1);
								recentChatValues.put("time", sentMessage.getTime());
								recentChatDao.updateRecentChat(recentChatValues,
										uid + YUMING, mWithJabberID);
							} else {
								RecentChat recentChat = new RecentChat();
								recentChat.setJid(uid + YUMING);
								recentChat.setFromjid(mWithJabberID);
								recentChat.setName(XMPPHelper.splitJidAndServer(mActivity
										.getIntent().getStringExtra(INTENT_EXTRA_USERNAME)));
								recentChat.setTime(sentMessage.getTime());
								recentChat.setLastMsg("[图片]");
								recentChat.setIsRead(1);
								// themeId 0 marks the row as a patient conversation.
								if (themeId == 0) {
									recentChat.setPatient(true);
								} else {
									recentChat.setPatient(false);
								}
								recentChat.setHeadPicUrlStr(head);
								recentChat.setType(2);
								recentChatDao.save(recentChat);
							}
							// Serialized after the remote URL is set, so the JSON handed to the
							// service carries that URL.
							String json = new Gson().toJson(sentMessage);
							chatMsgList2Adapter.notifyDataSetChanged();
							mMsgListView.setSelection(listMsg.size() - 1);
							if (passMsgStatus != 2) {
								// The message id goes along with the JSON to the service.
								mXxService.sendMessage(mWithJabberID, json,
										sentMessage.getMsgId());
							}
						}
					}
				}
			} else {
				// On failure the message is marked 2 and saved; the recent-chat row still shows
				// the picture placeholder so the conversation list reflects the attempt.
				for (int i = 0; i < listMsg.size(); i++) {
					Iterator<Map.Entry<String, Object>> it = listMsg.get(i)
							.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry<String, Object> entry = it.next();
						if (entry.getKey().equals(msgId)) {
							IMMessage sentMessage = (IMMessage) entry.getValue();
							sentMessage.setMsgStatus(2);
							imMesssgetDao.save(sentMessage);
							ArrayList<RecentChat> list = null;
							try {
								list = recentChatDao.findAllRecentChat(uid
										+ YUMING, mWithJabberID);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							if (list.size() > 0) {
								ContentValues recentChatValues = new ContentValues();
								recentChatValues.put("lastMsg", "[图片]");
								recentChatValues.put("type", 2);
								recentChatValues.put("isRead", 1);
								recentChatValues.put("time", sentMessage.getTime());
								recentChatDao.updateRecentChat(recentChatValues,
										uid + YUMING, mWithJabberID);
							} else {
								RecentChat recentChat = new RecentChat();
								recentChat.setJid(uid + YUMING);
								recentChat.setFromjid(mWithJabberID);
								recentChat.setName(XMPPHelper.splitJidAndServer(mActivity
										.getIntent().getStringExtra(INTENT_EXTRA_USERNAME)));
								recentChat.setTime(sentMessage.getTime());
								recentChat.setLastMsg("[图片]");
								recentChat.setIsRead(1);
								if (themeId == 0) {
									recentChat.setPatient(true);
								} else {
									recentChat.setPatient(false);
								}
								recentChat.setHeadPicUrlStr(head);
								recentChat.setType(2);
								recentChatDao.save(recentChat);
							}
						}
					}
				}
				// The failure path refreshes once after the search rather than per match.
				chatMsgList2Adapter.notifyDataSetChanged();
				mMsgListView.setSelection(listMsg.size() - 1);
			}
			super.handleMessage(msg);
		}
	};

	ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to XXService.XXBinder, which works for a service running in the
			// same process.
			mXxService = ((XXService.XXBinder) service).getService();
			// With flag 1 the entry text is sent first, then the blContent card is appended, so
			// the card lands below the text in the list.
			if (flag == 1 && mXxService != null) {
				sendMessageIfNotNull(msg);
				if (blContent != null) {
					imMessage = new IMMessage();
					imMessage.setJid(uid + YUMING);
					imMessage.setName(PreferenceUtils.getPrefString(
							ChatActivity.this, "name", ""));
					imMessage.setFromJid(mWithJabberID);
					imMessage.setHeadPicUrlStr(myhead);
					imMessage.setPicUrlStr("");
					String time = TimeUtil.getDate() + "";
					imMessage.setTime(time);
					imMessage.setSfType(0);
					imMessage.setMsgId(UUID.randomUUID().toString());
					// Type 6 is an outgoing case card; the receiving side maps it to 7.
					imMessage.setType(6);
					imMessage.setContent(blContent);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put(imMessage.getMsgId(), imMessage);
					listMsg.add(map);
					imMesssgetDao.save(imMessage);
					// Same recent-chat upsert as elsewhere, with the card placeholder as last
					// message and type 6.
					ArrayList<RecentChat> list = null;
					try {
						list = recentChatDao.findAllRecentChat(uid
								+ YUMING, mWithJabberID);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if (list.size() > 0) {
						ContentValues recentChatValues = new ContentValues();
						recentChatValues.put("type", 6);
						recentChatValues.put("isRead", 1);
						recentChatValues.put("time", imMessage.getTime());
						recentChatValues.put("lastMsg", "[病历卡]");
						recentChatDao.updateRecentChat(recentChatValues,
								uid + YUMING, mWithJabberID);
					} else {
						RecentChat recentChat = new RecentChat();
						recentChat.setJid(uid + YUMING);
						recentChat.setFromjid(mWithJabberID);
						recentChat.setName(XMPPHelper.splitJidAndServer(getIntent()
								.getStringExtra(INTENT_EXTRA_USERNAME)));
						recentChat.setTime(imMessage.getTime());
						recentChat.setLastMsg("[病历卡]");
						if (themeId == 0) {
							recentChat.setPatient(true);
						} else {
							recentChat.setPatient(false);
						}
						recentChat.setHeadPicUrlStr(head);
						recentChat.setType(6);
						recentChat.setIsRead(1);
						recentChatDao.save(recentChat);
					}
					// ALWAYS_SCROLL makes the list jump to the bottom on this refresh even if the
					// user had scrolled up.
					mMsgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					chatMsgList2Adapter.notifyDataSetChanged();
					mMsgListView.setSelection(chatMsgList2Adapter.getCount() - 1);
				}
			}
			// The callback is registered on every connection and removed in unbindXMPPService2.
			mXxService.registerConnectionStatusCallback(ChatActivity.this);
			// 未登录时重新登录
			if (!mXxService.isAuthenticated()) {
				String usr = PreferenceUtils.getPrefString(ChatActivity.this,
						"account", "");
				String password = PreferenceUtils.getPrefString(
						ChatActivity.this, "password", "");
				mXxService.Login(usr, password);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// The platform calls this only on an unexpected loss of the service; the reference is
			// cleared so later sends skip the service.
			mXxService.unRegisterConnectionStatusCallback();
			mXxService = null;
		}
	};
	
	
	
	/**
	 * unbindService throws IllegalArgumentException when nothing is bound, for example when
	 * bindXMPPService2 skipped binding for a null partner id; that case is only logged.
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
	 * Binds only when a partner id is known; the id is set as the Intent data and BIND_AUTO_CREATE
	 * starts the service if it is not running.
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
	 * Setup order matters: helpers and DAOs first, then initView (finds views), initData (reads
	 * extras and the partner id, loads messages, finds mTitle), initFacePage, and
	 * bindXMPPService2, which needs the partner id.
	 */
	@SuppressLint({"SdCardPath", "ResourceAsColor", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		XXApp.getInstance().addActivity(this);
		MobclickAgent.updateOnlineConfig(this);
		mActivity = this;
		XXApp.getInstance().geta();
		// Added as an AbsNewMsg listener on XXApp and removed in onDestroy, so the shared list
		// does not keep a destroyed screen.
		XXApp.mListeners1.add(this);
		imageUtil = new ImageUtil(this);
		mHashSet = new HashSet<String>();
		mTimeList = new ArrayList<RecordEntity>();
		mRecordPicList = new ArrayList<RecordPicEntity>();
		caseGroupList = new ArrayList<String>();
		caseChildList = new ArrayList<List<RecordEntity>>();

		name = XMPPHelper.splitJidAndServer(getIntent().getStringExtra(
				INTENT_EXTRA_USERNAME));
		imMesssgetDao = new IMMesssgetDao(this);
		recentChatDao = new RecentChatDao(this);
		userHeadDao = new UserHeadDao(this);
		siliaoStatusDao = new SiliaoStatusDao(this);
		// Rounded outline (20 dp radius, 1 dp light-grey stroke, transparent fill) shared by the
		// input box and the record button; it must exist before initView uses it.
		gd = new GradientDrawable();
		gd.setCornerRadius(ImageUtils.dip2px(this, 20));
		gd.setColor(Color.TRANSPARENT);
		gd.setStroke(ImageUtils.dip2px(this, 1), 0xffe8e8e8);
		imMessage = new IMMessage();
		// Empty placeholder until initData replaces it with the first page.
		listMsg = new ArrayList<HashMap<String, Object>>();
		sdcardTempFile = new File(Environment.getExternalStorageDirectory()
				.getPath(), "tmp_pic_"
				+ SystemClock.currentThreadTimeMillis() + ".jpg");
		isTodoctor = getIntent().getBooleanExtra("isTodoctor", false);
		is_expried = getIntent().getBooleanExtra("is_expried", false);
		themeId = getIntent().getIntExtra("themeId", 0);
		Util.print("isTodoctor---"+isTodoctor);
		initView();
		initData();
		initFacePage();
		bindXMPPService2();
		Button rigthBtn = mTitle.getRightButton();
		rigthBtn.getLayoutParams();
		// Button size by exact pixel width: 720 gives 70, 480 or 540 give 50, anything above 800
		// gives 100; widths such as 600 or 800 match no branch and keep 0.
		if (T.getDeviceWidth(mActivity) == 720) {
			mH = 70;
			mW = 70;
		} else if (T.getDeviceWidth(mActivity) == 480) {
			mH = 50;
			mW = 50;
		} else if (T.getDeviceWidth(mActivity) == 540) {
			mH = 50;
			mW = 50;
		} else if (T.getDeviceWidth(mActivity) > 800) {
			mH = 100;
			mW = 100;
		}
		// For chats with a doctor the right button gets its size and an intro handler, then is
		// hidden at once.
		if(isTodoctor){
			mTitle.setRightButtonBg(this, 0, mH, mW);
			mTitle.setRightButton("简介", new TitleView.OnRightButtonClickListener() {
	    			@Override
	    			public void onClick(View button) {
	    				Intent intent0 = new Intent(mActivity, Activity_HTML5.class);
	    				intent0.putExtra("Doctorsinfo", true);
	    				// The part of the partner id before "@" is parsed as an int; a non-numeric
	    				// prefix throws NumberFormatException on click.
	    				intent0.putExtra("druid", Integer.valueOf(mWithJabberID.split("@")[0]));
	    				intent0.putExtra("name", XMPPHelper.splitJidAndServer(getIntent().getStringExtra(INTENT_EXTRA_USERNAME)));
	    				mActivity.startActivity(intent0);
	    			}
	    		});
			mTitle.hiddenRightButton();
		}
		
		// Listens for the "REFRESH_MSG" broadcast so other components can ask this list to redraw.
		IntentFilter filter = new IntentFilter();
        filter.addAction("REFRESH_MSG");
        registerReceiver(refreshMsgReceiver, filter);


	}

	/**
	 * Analytics page tracking runs only when the inherited isFlag is true; the page-visit report
	 * with the fixed page name runs on every resume, and paused voice playback resumes.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();
		PlayAmr.resume();
		if (isFlag) {
			MobclickAgent.onEvent(this, "huihuayemian");
			MobclickAgent.onPageStart(getClass().getName());
			MobclickAgent.onResume(this);
		}
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("page", "xx_huihua");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This local shadows the static uid and reads the preference directly, so the report works
		// even before initData has run.
		int uid = PreferenceUtils.getPrefInt(mActivity, "uid", 0);
		send("https://api.clinic.example:8293/api/visitpage/" + uid + "/", jsonData);


	}

	/**
	 * Mirrors onResume: the analytics page ends under the same isFlag check and voice playback is
	 * paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (isFlag) {
			MobclickAgent.onPageEnd(getClass().getName());
			MobclickAgent.onPause(this);
		}
		PlayAmr.pause();

	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Releases the player, leaves the listener list, unbinds the service and unregisters the
	 * receiver registered in onCreate; unregistering a receiver that is not registered would
	 * throw.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		PlayAmr.release();
		XXApp.mListeners1.remove(this);
		unbindXMPPService2();
		unregisterReceiver(refreshMsgReceiver);
		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Reads own data and extras, loads the first message page (or asks the server when it is
	 * empty), and sets up the title; it relies on views that initView has already found.
	 */
	@SuppressLint("NewApi")
	private void initData() {
		gson = new Gson();
		// Expired conversations show btn_pj in place of the input bar.
		if (is_expried) {
			btn_pj.setVisibility(View.VISIBLE);
			inputBar.setVisibility(View.GONE);
		} else {
			btn_pj.setVisibility(View.GONE);
			inputBar.setVisibility(View.VISIBLE);
		}
		// Own avatar from preferences, attached to every outgoing message.
		myhead = PreferenceUtils.getPrefString(mActivity, "head", "");
		System.out.println("我的头像---" + myhead);
		uid = PreferenceUtils.getPrefInt(this, "uid", 0);

		/**
		 * 对方的jid
		 */
		if (getIntent().getDataString() != null) {
			// Lowercased once here; incoming jids are later compared to it with equals, so they
			// match only in this lowercase form.
			mWithJabberID = getIntent().getDataString().toLowerCase();
			head = getIntent().getStringExtra("head");
			msg = getIntent().getStringExtra("msg");
			blContent = getIntent().getStringExtra("blContent");
			pic = getIntent().getStringExtra("pic");
			flag = getIntent().getIntExtra("flag", 0);
			Util.print("对方头像---" + head);
			// Stored on XXApp as the current chat partner.
			XXApp.getInstance().setmWithJabberID(mWithJabberID);
		}
		//聊天室界面先加载聊天数据
		try {
			//先加载一页数据
			listMsg = findChat();
			//本地没有数据时从服务器拉取历史数据
			if (listMsg.isEmpty()) {
				// The progress dialog is dismissed by either history callback.
				BaseActivity.showDialog2(mActivity, "正在请求聊天数据...");
				// Asks for 30 recent messages, with doctor_id taken from the partner id before "@"
				// and patient_id from the own uid.
				getChatHistoryData("https://api.clinic.example:8293/ask/chatcontent/?num=30&doctor_id="
						+ mWithJabberID.split("@")[0] + "&patient_id=" + uid);
			}else {
				//如果加载本地数据成功就走下面的流程
				chatMsgList2Adapter = new ChatMsgList2Adapter(listMsg,
						ChatActivity.this,
						XMPPHelper.splitJidAndServer(getIntent().getStringExtra(
								INTENT_EXTRA_USERNAME)), head, mMsgListView);
				mMsgListView.setAdapter(chatMsgList2Adapter);
				mMsgListView.setSelection(chatMsgList2Adapter.getCount() - 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// mTitle is found here rather than in initView, so onCreate's title-button code must run
		// after initData.
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(XMPPHelper.splitJidAndServer(getIntent()
				.getStringExtra(INTENT_EXTRA_USERNAME)));
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				KeyboardUtil.hideSoftInput(ChatActivity.this);
				// Calls the superclass back handling directly, skipping this class's
				// onBackPressed, which would first close open panels.
				ChatActivity.super.onBackPressed();
			}
		});
		// Face keys are copied once; the emoji grids and the delete logic index into this list.
		Set<String> keySet = XXApp.getInstance().getFaceMap().keySet();
		mFaceMapKeys = new ArrayList<String>();
		mFaceMapKeys.addAll(keySet);
	}

	/**
	 * Finds the views, wires click and touch listeners, and swaps the send button and the more
	 * panel according to whether the input box has text.
	 */
	@SuppressLint("NewApi")
	private void initView() {
		inputBar = (RelativeLayout) findViewById(R.id.inputBar);
		btn_pj = (Button) findViewById(R.id.btn_pj);
		btn_pj.setOnClickListener(this);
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
		// The shared outline is also used as the record button's background; the button reports
		// finished recordings to onFinishedRecord.
		tv_rcd.setBackgroundDrawable(gd);
		tv_rcd.setOnFinishedRecordListener(this);
		extendFuns_select = (LinearLayout) findViewById(R.id.extendFuns_select);
		iv_biaoqing = (ImageView) findViewById(R.id.iv_biaoqing);
		iv_image = (ImageView) findViewById(R.id.iv_image);

		ib_voice_change.setOnClickListener(this);
		ib_switch.setOnClickListener(this);
		iv_biaoqing.setOnClickListener(this);

		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mWindowNanagerParams = getWindow().getAttributes();
		mMsgListView = (MsgListView) findViewById(R.id.msg_listView);
		// NORMAL transcript mode scrolls to the bottom only when the list is already at the
		// bottom; send paths switch to ALWAYS_SCROLL when they need a forced jump.
		mMsgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		mMsgListView.setStackFromBottom(false);
		mMsgListView.setOnTouchListener(this);
		// The load-more footer is off, so older pages come only from the pull-to-refresh header
		// through onRefresh.
		mMsgListView.setPullLoadEnable(false);
		mMsgListView.setXListViewListener(this);

		mSendMsgBtn = (Button) findViewById(R.id.send);
		mChatEditText = (EditText) findViewById(R.id.input);
		mChatEditText.setBackgroundDrawable(gd);
		mFaceRoot = (LinearLayout) findViewById(R.id.face_ll);
		mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
		mChatEditText.setOnTouchListener(this);
		mChatEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Non-empty text shows an enabled send button and hides ll_more; empty text reverses
			// that, so only one of the two is visible at a time.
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
	}

	/**
	 * Loads the next older page: pagenum advances, the page comes back newest-first and is
	 * reversed, then it is prepended. The selection keeps the user's place; with full pages, after
	 * the second page 20 rows exist and 20 - 10*(2-1) = 10 selects the old top message, and after
	 * a short third page of 5 rows 25 - 20 = 5 does the same.
	 */
	Runnable monitorStatus = new Runnable() {
		public void run() {
			try {
				L.i("monitorStatus is running... " + getPackageName());
				// Removes any other pending posts of this runnable so quick repeated pulls do not
				// load several pages.
				mMainHandler.removeCallbacks(monitorStatus);
				// Ends the header's refresh animation before loading.
				mMsgListView.stopRefresh();
				pagenum++;
				try {
					List<HashMap<String, Object>> listadd = imMesssgetDao.findAllBrandM(uid
							+ YUMING, mWithJabberID, pagesize, pagenum);

					Collections.reverse(listadd);
					listMsg.addAll(0, listadd);
					// Switched back to NORMAL so prepending does not force a jump to the bottom.
					mMsgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
					chatMsgList2Adapter.notifyDataSetChanged();
					mMsgListView.setSelection(chatMsgList2Adapter.getCount() - pagesize * (pagenum - 1));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Full-screen guide dialog showing the chat background image; a tap anywhere on its root frame
	 * dismisses it.
	 */
	private void initDialog() {
		dialog = new Dialog(mActivity, R.style.Dialog_Fullscreen);
		dialog.setContentView(R.layout.guide_activity);
		ImageView iv = (ImageView) dialog.findViewById(R.id.imageView_1);
		ImageView view1 = (ImageView) dialog.findViewById(R.id.imageView_2);
		iv.setBackgroundResource(R.drawable.chat_bg);
		frameLayout_root = (FrameLayout) dialog
				.findViewById(R.id.frameLayout_root);
		frameLayout_root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Defers the page load by one second on the main thread.
	 */
	@Override
	public void onRefresh() {
		mMainHandler.postDelayed(monitorStatus, 1000);
	}

	private Dialog dialog;
	private FrameLayout frameLayout_root;

	/**
	 * Only logs; the footer that would trigger this is disabled in initView.
	 */
	@Override
	public void onLoadMore() {
		System.out.println("onLoadMore-------");
	}

	/**
	 * Routes clicks for send, emoji, the more panel, voice mode, the two PriceSettingActivity
	 * entries and the image popup; each panel opened hides the others.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:
			// Sends the box text; sendMessageIfNotNull also clears the box.
			sendMessageIfNotNull(mChatEditText.getText().toString());
			break;
		case R.id.iv_biaoqing:
			// Scrolls to the last message before a panel opens so the newest messages stay visible
			// above it.
			chatMsgList2Adapter.notifyDataSetChanged();
			mMsgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			mMsgListView.setSelection(chatMsgList2Adapter.getCount() - 1);
			if (!mIsFaceShow) { // 弹出表情
				// 隐藏输入法
				mInputMethodManager.hideSoftInputFromWindow(
						mChatEditText.getWindowToken(), 0);
				try {
					// Blocks the UI thread for 80 ms between hiding the keyboard and showing the
					// face panel.
					Thread.sleep(80);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mFaceRoot.setVisibility(View.VISIBLE);
				extendFuns_select.setVisibility(View.GONE);
				aio_input_send_container.setVisibility(View.VISIBLE);
				tv_rcd.setVisibility(View.GONE);
				mChatEditText.setVisibility(View.VISIBLE);
				mIsFaceShow = true;
			} else {
				extendFuns_select.setVisibility(View.GONE);
				mFaceRoot.setVisibility(View.GONE);
				mInputMethodManager.showSoftInput(mChatEditText, 0);
				mChatEditText.setVisibility(View.VISIBLE);
				mIsFaceShow = false;
			}

			mChatEditText.setBackgroundDrawable(gd);
			break;
		case R.id.ib_switch:// 更多功能
			chatMsgList2Adapter.notifyDataSetChanged();
			mMsgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			mMsgListView.setSelection(chatMsgList2Adapter.getCount() - 1);
			mInputMethodManager.hideSoftInputFromWindow(
					mChatEditText.getWindowToken(), 0);
			extendFuns_select.setVisibility(View.VISIBLE);
			mFaceRoot.setVisibility(View.GONE);
			// Doctor chats show ll_xuetang and ll_binglika and hide ll_fu1; other chats show only
			// ll_fu1.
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
		case R.id.ib_voice_change:// 语音
			// Voice mode is keyed on the record button's visibility: hidden means switch to voice
			// (hide the box and keyboard), visible means back to text with the keyboard shown
			// after a delay.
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
				// setBackground needs API 16, which is why the method carries the NewApi
				// suppression.
				mChatEditText.setBackground(gd);
				extendFuns_select.setVisibility(View.GONE);
				mFaceRoot.setVisibility(View.GONE);
				ib_voice_change.setImageResource(R.drawable.yuyin);
				KeyboardUtil.showSoftInputDelay(mChatEditText);
			}

			break;
		case R.id.iv_xuetang:
			Intent intent3 = new Intent(mActivity,
					PriceSettingActivity.class);
			// Request code 7 returns through onActivityResult; without the "flag" extra the result
			// is expected to carry a body-index list.
			startActivityForResult(intent3, 7);
			break;
		case R.id.iv_image:
			System.out.println("图片");
			// flag false gives the camera and album variant of the popup; the constructor shows it
			// immediately.
			new PopupWindows(ChatActivity.this, root, false);
			break;
		case R.id.iv_binglika:
			Intent intent = new Intent(mActivity,
					PriceSettingActivity.class);
			intent.putExtra("flag", 1);
			// The same screen with flag 1; its result is expected to carry a single BingliData.
			startActivityForResult(intent, 7);
			break;

		default:
			break;
		}
	}

	/**
	 * Null or empty text returns at once and leaves the box untouched. Otherwise, when the service
	 * is bound, a type 0 message is appended, saved and reflected in the recent-chat row, and the
	 * box is cleared in both cases.
	 */
	private void sendMessageIfNotNull(String msg) {
		if (msg == null || msg.length() < 1) {
			return;
		}
		if (mXxService != null) {
			imMessage = new IMMessage();

			imMessage.setJid(uid + YUMING);
			imMessage.setName(PreferenceUtils.getPrefString(ChatActivity.this,
					"name", ""));
			imMessage.setFromJid(mWithJabberID);
			imMessage.setHeadPicUrlStr(myhead);
			imMessage.setPicUrlStr("");
			imMessage.setPicPath("");
			String time = TimeUtil.getDate() + "";
			imMessage.setTime(time);
			// The random UUID is both the map key in listMsg and the id the static handler
			// searches for.
			imMessage.setMsgId(UUID.randomUUID().toString());// UUID
			// Type 0 is outgoing text; receivers remap it to 4.
			imMessage.setType(0);
			imMessage.setContent(msg);
			imMessage.setSfType(0);
			imMessage.setRole(PreferenceUtils.getPrefInt(mActivity, "role", 0));
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(imMessage.getMsgId(), imMessage);
			listMsg.add(map);

			// The adapter is created lazily when no local page existed, for example in a brand-new
			// chat whose history request failed.
			if (chatMsgList2Adapter == null) {
				chatMsgList2Adapter = new ChatMsgList2Adapter(listMsg,
						ChatActivity.this, XMPPHelper
								.splitJidAndServer(getIntent().getStringExtra(
										INTENT_EXTRA_USERNAME)), head,
						mMsgListView);
				mMsgListView.setAdapter(chatMsgList2Adapter);
				mMsgListView.setSelection(chatMsgList2Adapter.getCount() - 1);
			} else {
				chatMsgList2Adapter.notifyDataSetChanged();
			}

			// 数据库存储消息
			imMesssgetDao.save(imMessage);
			ArrayList<RecentChat> list = null;
			try {
				list = recentChatDao.findAllRecentChat(uid + YUMING,
						mWithJabberID);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The recent-chat row stores the raw text as last message plus the own role from
			// preferences.
			if (list.size() > 0) {
				ContentValues recentChatValues = new ContentValues();
				recentChatValues.put("type", 0);
				recentChatValues.put("isRead", 1);
				recentChatValues.put("time", imMessage.getTime());
				recentChatValues.put("lastMsg", msg);
				recentChatValues.put("role", PreferenceUtils.getPrefInt(
					mActivity, "role", 0));
				recentChatDao.updateRecentChat(recentChatValues, uid
						+ YUMING, mWithJabberID);

			} else {
				RecentChat recentChat = new RecentChat();
				recentChat.setJid(uid + YUMING);
				recentChat.setFromjid(mWithJabberID);
				recentChat.setName(XMPPHelper.splitJidAndServer(getIntent()
						.getStringExtra(INTENT_EXTRA_USERNAME)));
				recentChat.setTime(time);
				recentChat.setLastMsg(msg);
				recentChat.setRole(PreferenceUtils.getPrefInt(mActivity,
						"role", 0));
				if (themeId == 0) {
					recentChat.setPatient(true);
				} else {
					recentChat.setPatient(false);
				}
				recentChat.setHeadPicUrlStr(head);
				recentChat.setType(0);
				recentChat.setIsRead(1);
				recentChatDao.save(recentChat);

			}
			// Offline sending still stores and shows the message; only a short toast tells the
			// user.
			if (!mXxService.isAuthenticated()) {
				T.showShort(ChatActivity.this, "你已处在离线状态!");
			}
		}
		mChatEditText.setText(null);
		mSendMsgBtn.setEnabled(false);

		// Scrolls to the new bottom, which requires the adapter to exist by now.
		mMsgListView.setSelection(chatMsgList2Adapter.getCount() - 1);
	}

	/**
	 * Touching the list hides the keyboard and both panels; touching the box shows the keyboard
	 * and hides the panels. Returning false lets the views still scroll and take focus.
	 */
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
	 * Builds six emoji grid pages in a pager with a circle indicator and starts with the face
	 * panel hidden.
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
		// Indicator radius is 3 dp converted to pixels, for example 6 px at density 2.0.
		float density = getResources().getDisplayMetrics().density;
		indicator.setRadius((int) (3 * density));
		indicator.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();
		mFaceRoot.setVisibility(View.GONE);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Tracks the visible page so a grid click can be turned into a global face index.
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

	/**
	 * One 7-column page of faces; FaceAdapter receives the page index.
	 */
	private GridView getGridView(int i) {
		GridView gv = new GridView(this);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(0);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(this, i));
		// Move events are swallowed so the grid itself never scrolls; down and up events pass on,
		// so item clicks still work.
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A position equal to XXApp.NUM is the delete cell, which assumes each page holds
				// NUM faces followed by the delete button.
				if (position == XXApp.NUM) {// 如果点击了最后一个回退按钮,则调用删除键事件
					int selection = mChatEditText.getSelectionStart();
					String text = mChatEditText.getText().toString();
					// Backspace at the cursor: if the character before it is ']' and a '[' appears
					// earlier, the whole bracketed key is removed, so for "hi[abc]" with the
					// cursor at 7, lastIndexOf('[', 6) is 2 and 2..7 is deleted, leaving "hi";
					// otherwise one character goes. At position 0 nothing happens.
					if (selection > 0) {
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
					// Global face index: position 3 on page 2 gives 2*NUM + 3.
					int count = mCurrentPage * XXApp.NUM + position;

					// The resource id comes from the map's values array at the same index as the
					// key in mFaceMapKeys.
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
							(Integer) XXApp.getInstance().getFaceMap().values()
									.toArray()[count]);
					if (bitmap != null) {
						int rawHeigh = bitmap.getHeight();
						int rawWidth = bitmap.getWidth();
						// Scales to 30x30 px; a 60x48 source gives widthScale 0.5 and heightScale
						// 0.625.
						int newHeight = 30;
						int newWidth = 30;
						// 计算缩放因子
						float heightScale = (float) newHeight / rawHeigh;
						float widthScale = (float) newWidth / rawWidth;
						// 新建立矩阵
						Matrix matrix = new Matrix();
						matrix.postScale(widthScale, heightScale);
						// A second scale by 1.0 leaves the matrix unchanged.
						matrix.postScale(1.0f, 1.0f);
						Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
								rawWidth, rawHeigh, matrix, true);
						ImageSpan imageSpan = new ImageSpan(ChatActivity.this,
								newBitmap);
						String emojiStr = mFaceMapKeys.get(count);
						SpannableString spannableString = new SpannableString(
								emojiStr);
						// The image span covers the key from its first '[' through its first ']',
						// so the Editable still holds the key text, which is what gets sent, while
						// it shows the image.
						spannableString.setSpan(imageSpan,
								emojiStr.indexOf('['),
								emojiStr.indexOf(']') + 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// The image path appends at the end of the text, whatever the cursor
						// position.
						mChatEditText.append(spannableString);
					} else {
						// When the resource cannot be decoded, the plain key text is inserted at
						// the cursor and the cursor moves past it.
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

	private OnTouchListener forbidenScroll() {
		return new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	@Override
	public void connectionStatusChanged(int connectedState, String reason) {

	}

	/**
	 * 调用相机
	 */
	public void came() {
		Intent intent;

		// Camera capture into sdcardTempFile with 1:1 crop extras of size crop, returned under
		// request code 101.
		intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", crop);
		intent.putExtra("outputY", crop);
		startActivityForResult(intent, 101);
	}

	public void came1() {
		// Camera capture written to temp.jpg in the storage root, returned under request code 1,
		// the code onActivityResult treats as a camera photo located by theLarge.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
						"temp.jpg")));
		startActivityForResult(intent, 1);
	}

	/**
	 * 照片获取
	 */
	public void picture() {
		// Gallery pick limited to images, returned under SELECT_PIC_BY_PICK_PHOTO.
		Intent innerIntent = new Intent(Intent.ACTION_PICK, null); // 调用android内置相册应用
		innerIntent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
		startActivityForResult(innerIntent, SELECT_PIC_BY_PICK_PHOTO);
	}

	/**
	 * Handles only results equal to -1 (RESULT_OK). Request 7 turns the chosen records into a
	 * server report shown as a type 9 message; any other code is treated as an image (0 gallery, 1
	 * camera), which is compressed, stored as a type 2 message and reflected in the recent-chat
	 * row.
	 */
	@SuppressLint("SdCardPath")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("onActivityResult------" + resultCode);
		if (resultCode == -1) {
			if (requestCode == 7 && resultCode == -1) {
				if (data != null) {
					// backflag 1 means one BingliData, 0 means a Bodyzb list; any other value does
					// nothing.
					int backflag = data.getIntExtra("backflag", 0);
					if (backflag == 1) {

						data.getStringExtra("bingliDataStr");
						BingliData bingliData = data
								.getParcelableExtra("bingliData");
						// Tags are sent as the list's toString text, so a single rid 12 gives
						// "[12]" and rids 3 and 5 would give "[3, 5]".
						List<Integer> strList = new ArrayList<Integer>();
						strList.add(bingliData.getRid());
						JSONObject jsonObjectAll = new JSONObject();
						try {
							jsonObjectAll.put("tags", strList.toString());
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						Util.print("身体指标数组--" + strList.toString());
						// On success the "data" object becomes a ZbData whose report URL and
						// result picture go into a type 9 message that is shown and saved; this
						// path does not touch the recent-chat row.
						NetUtil.post(mActivity, "https://api.clinic.example:8293//ask/bodyindex/",
								jsonObjectAll,
								new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

									@Override
									public void onFailure(HttpException arg0,
											String arg1) {
										Util.print("上传病例-onFailure----" + arg1);
										// Dismisses the shared progress dialog and toasts the
										// failure; no message is added.
										BaseActivity.dissMissDialog2(mActivity);
										T.showShort(mActivity, "生成报告失败");
									}

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										Util.print("上传病例---onSuccess---"
												+ responseInfo.result);
										BaseActivity.dissMissDialog2(mActivity);
										T.showShort(mActivity, "生成报告成功");
										try {
											String dataString = new JSONObject(
													responseInfo.result)
													.getString("data");
											// Kept in a field; only its report URL and result
											// picture are copied into the message.
											zbData = gson.fromJson(dataString,
													ZbData.class);

											imMessage = new IMMessage();
											imMessage
													.setJid(uid + YUMING);
											imMessage
													.setName(PreferenceUtils
															.getPrefString(
																	ChatActivity.this,
																	"name", ""));
											imMessage.setFromJid(mWithJabberID);
											imMessage.setHeadPicUrlStr(myhead);
											imMessage.setPicUrlStr("");
											imMessage.setPicPath("");
											imMessage.setTime(TimeUtil
													.getDate() + "");
											imMessage.setMsgId(UUID
													.randomUUID().toString());// UUID
											imMessage
													.setType(9);
											imMessage.setContent("");
											imMessage.setSfType(0);
											imMessage.setRole(PreferenceUtils
													.getPrefInt(mActivity,
															"role", 0));
											imMessage.setH5_url(zbData
													.getRe_url());
											imMessage
													.setResult_pic(zbData
															.getResult_pic());
											HashMap<String, Object> map = new HashMap<String, Object>();
											map.put(imMessage.getMsgId(),
													imMessage);
											listMsg.add(map);

											if (chatMsgList2Adapter == null) {
												chatMsgList2Adapter = new ChatMsgList2Adapter(
														listMsg,
														ChatActivity.this,
														XMPPHelper
																.splitJidAndServer(getIntent()
																		.getStringExtra(
																				INTENT_EXTRA_USERNAME)),
														head, mMsgListView);
												mMsgListView
														.setAdapter(chatMsgList2Adapter);
												mMsgListView
														.setSelection(chatMsgList2Adapter
																.getCount() - 1);
											} else {
												chatMsgList2Adapter
														.notifyDataSetChanged();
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
						// An empty or missing selection returns before any request is made.
						if (dataList == null || dataList.isEmpty()) {
							return;
						}
						List<Integer> strList = new ArrayList<Integer>();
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
						NetUtil.post(mActivity, "https://api.clinic.example:8293//ask/bodyindex/",
								jsonObjectAll,
								new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

									@Override
									public void onFailure(HttpException arg0,
											String arg1) {
										Util.print("上传身体指标-onFailure----" + arg1);
										BaseActivity.dissMissDialog2(mActivity);
										T.showShort(mActivity, "生成报告失败");
									}

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										Util.print("上传身体指标---onSuccess---"
												+ responseInfo.result);
										BaseActivity.dissMissDialog2(mActivity);
										T.showShort(mActivity, "生成报告成功");
										try {
											String dataString = new JSONObject(
													responseInfo.result)
													.getString("data");
											zbData = gson.fromJson(dataString,
													ZbData.class);

											imMessage = new IMMessage();
											imMessage
													.setJid(uid + YUMING);
											imMessage
													.setName(PreferenceUtils
															.getPrefString(
																	ChatActivity.this,
																	"name", ""));
											imMessage.setFromJid(mWithJabberID);
											imMessage.setHeadPicUrlStr(myhead);
											imMessage.setPicUrlStr("");
											imMessage.setPicPath("");
											imMessage.setTime(TimeUtil
													.getDate() + "");
											imMessage.setMsgId(UUID
													.randomUUID().toString());// UUID
											imMessage
													.setType(9);
											imMessage.setContent("");
											imMessage.setSfType(0);
											imMessage.setRole(PreferenceUtils
													.getPrefInt(mActivity,
															"role", 0));
											imMessage.setH5_url(zbData
													.getRe_url());
											imMessage
													.setResult_pic(zbData
															.getResult_pic());
											HashMap<String, Object> map = new HashMap<String, Object>();
											map.put(imMessage.getMsgId(),
													imMessage);
											listMsg.add(map);

											if (chatMsgList2Adapter == null) {
												chatMsgList2Adapter = new ChatMsgList2Adapter(
														listMsg,
														ChatActivity.this,
														XMPPHelper
																.splitJidAndServer(getIntent()
																		.getStringExtra(
																				INTENT_EXTRA_USERNAME)),
														head, mMsgListView);
												mMsgListView
														.setAdapter(chatMsgList2Adapter);
												mMsgListView
														.setSelection(chatMsgList2Adapter
																.getCount() - 1);
											} else {
												chatMsgList2Adapter
														.notifyDataSetChanged();
											}

											imMesssgetDao.save(imMessage);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

								});
					} else {
						return;
					}
				}

			} else {
				// Stays null when neither case below sets it, and the message below is still built
				// with that value.
				String newPhotoPath = null;
				switch (requestCode) {

				case 0:// 相册
					if (data == null) {
						return;
					}
					Uri thisUri = data.getData();
					// Tries the non-standard URI form first and falls back to resolving a standard
					// content URI through the resolver.
					String thePath = ImageUtils
							.getAbsolutePathFromNoStandardUri(thisUri);
					// 如果是标准Uri
					if (StringUtils.empty(thePath)) {
						newPhotoPath = ImageUtils.getAbsoluteImagePath(this,
								thisUri);
					} else {
						newPhotoPath = thePath;
					}
					File file = new File(newPhotoPath);
					/**
					 * 压缩完后保存到本地的路径
					 */
					File dir = new File(Constants.CACHE_IMAGE_FILE_PATH);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					String imagePathAfterCompass = Constants.CACHE_IMAGE_FILE_PATH
							+ file.getName();
					try {
						// The orientation tag is read from the original before re-encoding and
						// written onto the copy, so the copy keeps the source's rotation.
						ExifInterface sourceExif = new ExifInterface(
								newPhotoPath);
						String orientation = sourceExif
								.getAttribute(ExifInterface.TAG_ORIENTATION);
						ImageUtils.saveImageToSD(imagePathAfterCompass,
								ImageUtils
										.getSmallBitmap(newPhotoPath, 600),
								80);
						ExifInterface exif = new ExifInterface(
								imagePathAfterCompass);
						exif.setAttribute(ExifInterface.TAG_ORIENTATION,
								orientation);
						exif.saveAttributes();

						// Only a fully successful compress switches the path to the copy; an
						// IOException leaves the original path.
						newPhotoPath = imagePathAfterCompass;
						System.out.println("相册的照片路劲-----" + newPhotoPath);

					} catch (IOException e) {
						/**
						 * 如果异常,就返回local的路径
						 */
					}
					break;
				case 1:// 拍照
					// theLarge is set by takePhoto or PhotoChooseOption just before the camera
					// starts; if it is empty the path stays null.
					if (StringUtils.notEmpty(theLarge)) {
						File largeFile = new File(theLarge);
						/**
						 * 压缩完后保存到本地的路径
						 */
						File largeDir = new File(Constants.CACHE_IMAGE_FILE_PATH);
						if (!largeDir.exists()) {
							largeDir.mkdirs();
						}
						String largePathAfterCompass = Constants.CACHE_IMAGE_FILE_PATH
								+ largeFile.getName();
						try {
							ExifInterface sourceExif = new ExifInterface(
									theLarge);
							String orientation = sourceExif
									.getAttribute(ExifInterface.TAG_ORIENTATION);
							ImageUtils.saveImageToSD(largePathAfterCompass,
									ImageUtils.getSmallBitmap(theLarge, 600),
									80);
							ExifInterface exif = new ExifInterface(
									largePathAfterCompass);
							exif.setAttribute(ExifInterface.TAG_ORIENTATION,
									orientation);
							exif.saveAttributes();

							newPhotoPath = largePathAfterCompass;
							System.out.println("拍照的照片路劲-----" + newPhotoPath);
						} catch (IOException e) {

						}

					}
					break;

				default:
					break;
				}
				// Every OK image result builds a type 2 message with the placeholder content and
				// an empty remote URL; the static handler fills the URL once the upload reports
				// back.
				imMessage = new IMMessage();
				imMessage.setJid(uid + YUMING);
				imMessage.setName(PreferenceUtils.getPrefString(
						ChatActivity.this, "name", ""));
				imMessage.setFromJid(mWithJabberID);
				imMessage.setHeadPicUrlStr(myhead);
				imMessage.setPicUrlStr("");
				imMessage.setPicPath(newPhotoPath);
				imMessage.setTime(TimeUtil.getDate() + "");
				imMessage.setMsgId(UUID.randomUUID().toString());// UUID
				imMessage.setType(2);
				imMessage.setSfType(0);
				imMessage.setContent("[图片]");
				imMessage.setRole(PreferenceUtils.getPrefInt(mActivity, "role",
						0));

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(imMessage.getMsgId(), imMessage);
				listMsg.add(map);

				imMesssgetDao.save(imMessage);
				mMsgListView
						.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				chatMsgList2Adapter.notifyDataSetChanged();
				mMsgListView.setSelection(chatMsgList2Adapter.getCount() - 1);
				ArrayList<RecentChat> list = null;
				try {
					list = recentChatDao.findAllRecentChat(uid + YUMING,
							mWithJabberID);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				// Upsert with the picture placeholder, type 2 and the own role.
				if (list.size() > 0) {
					ContentValues recentChatValues = new ContentValues();
					recentChatValues.put("lastMsg", "[图片]");
					recentChatValues.put("type", 2);
					recentChatValues.put("isRead", 1);
					recentChatValues.put("time", imMessage.getTime());
					recentChatValues.put("role", PreferenceUtils.getPrefInt(
							mActivity, "role", 0));
					recentChatDao.updateRecentChat(recentChatValues, uid
							+ YUMING, mWithJabberID);

				} else {
					RecentChat recentChat = new RecentChat();
					recentChat.setJid(uid + YUMING);
					recentChat.setFromjid(mWithJabberID);
					recentChat.setName(XMPPHelper.splitJidAndServer(mActivity
							.getIntent().getStringExtra(INTENT_EXTRA_USERNAME)));
					recentChat.setTime(imMessage.getTime());
					recentChat.setLastMsg("[图片]");
					recentChat.setIsRead(1);
					recentChat.setRole(PreferenceUtils.getPrefInt(mActivity,
							"role", 0));
					if (themeId == 0) {
						recentChat.setPatient(true);
					} else {
						recentChat.setPatient(false);
					}
					recentChat.setHeadPicUrlStr(head);
					recentChat.setType(2);
					recentChatDao.save(recentChat);

				}

			}
		}
	}

	/**
	 * Asks the system crop activity for a 2:3 crop at 400x600 (the same ratio) and sets
	 * return-data so the result comes back as a bitmap in the extras under PHOTO_RESOULT.
	 */
	public void startPhotoZoom(Uri uri) {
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
		startActivityForResult(intent, PHOTO_RESOULT);
	}

	private static final int NONE = 0;
	private static final int PHOTO_GRAPH = 1;// 拍照
	private static final int PHOTO_ZOOM = 2; // 缩放
	private static final int PHOTO_RESOULT = 3;// 结果
	/**
	 * Absolute path of the camera output file; it must be set before launching the camera because
	 * onActivityResult's case 1 reads it.
	 */
	private String theLarge;
	private Gson gson;
	/**
	 * Last report data parsed from a request-7 success.
	 */
	private ZbData zbData;
	private String myhead;
	private GradientDrawable gd;
	private LinearLayout root;
	private ImageUtil imageUtil;

	/**
	 * Parses each incoming JSON message unless it comes from the fixed push sender. Messages from
	 * the current partner update its status row, are remapped, stored, appended to the list and
	 * reflected in the recent-chat row; messages from anyone else are toasted, remapped and stored
	 * with their sender as fromJid but not shown.
	 */
	@Override
	public void receiveNewMsg(String from, String message) {
		System.out.println("chatactivity--接受消息--from--" + from + "--message--"
				+ message);
		
		if("messagepush.lll".equals(from)){
			//其他类型的消息就不解析
		return;
		}
		Gson gson = new Gson();
		IMMessage receiveMsg = gson.fromJson(message, IMMessage.class);
		
		// Local shadow of the static uid, read fresh from preferences.
		int uid = PreferenceUtils.getPrefInt(mActivity, "uid", 0);
		
		// 判断对方消息状态的推送
		if (receiveMsg.getJid().equals(mWithJabberID)) {
			try {
				SiliaoStatus siliaoStatus = siliaoStatusDao
						.findSiliaoStatusByjidandtojid(uid + YUMING,
								mWithJabberID);
				if (siliaoStatus == null) {
					SiliaoStatus mSiliaoStatus = new SiliaoStatus();
					mSiliaoStatus.setJid(uid + YUMING);
					mSiliaoStatus.setToJid(mWithJabberID);
					mSiliaoStatus.setStatus(1);
					siliaoStatusDao.save(mSiliaoStatus);
				} else {
					ContentValues siliaoStatusChatValues = new ContentValues();
					siliaoStatusChatValues.put("status",
							1);
					siliaoStatusDao.updateSiliaoStatus(
							siliaoStatusChatValues, uid + YUMING,
							mWithJabberID);
				}
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}
		// Caches the sender's avatar under the sender's jid; new recent-chat rows for other
		// senders read it back below.
		PreferenceUtils.setPrefString(this, receiveMsg.getJid(),
				receiveMsg.getHeadPicUrlStr());
		// Senders with sfType 1 also overwrite the "dhead" avatar preference.
		if (receiveMsg.getSfType() == 1) {
			PreferenceUtils.setPrefString(this, "dhead",
					receiveMsg.getHeadPicUrlStr());
		}
		userHeadDao.save(receiveMsg.getJid(), receiveMsg.getHeadPicUrlStr());

		if (receiveMsg.getJid().equals(mWithJabberID)) {

			// Sender-side types become receiver-side ones: 0 to 4 text, 1 to 5 voice, 2 to 3
			// picture, 6 to 7 card. The checks run in sequence, but no new value matches a later
			// test, so each message is remapped at most once; other types keep their value and
			// avatar.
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

			// Rewritten so jid is the own side and fromJid the partner, matching the (own jid,
			// partner) key used for loading pages.
			receiveMsg.setJid(uid + YUMING);
			receiveMsg.setFromJid(mWithJabberID);
			System.out.println("chatactivity--接受消息222--from--" + from
					+ "--message--" + receiveMsg);

			imMesssgetDao.save(receiveMsg);

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(receiveMsg.getMsgId(), receiveMsg);
			listMsg.add(map);

			chatMsgList2Adapter.notifyDataSetChanged();
			mMsgListView.setSelection(chatMsgList2Adapter.getCount() - 1);

			ArrayList<RecentChat> list = null;
			try {
				list = recentChatDao.findAllRecentChat(
						uid + YUMING, mWithJabberID);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// lastMsg and type are set only for types 4, 5, 3 and 7; other types update just
			// isRead, time and role.
			if (list.size() > 0) {
				ContentValues recentChatValues = new ContentValues();

				if (receiveMsg.getType() == 4) {
					recentChatValues.put("type", 4);
					recentChatValues.put("lastMsg", receiveMsg.getContent());

				}
				if (receiveMsg.getType() == 5) {
					recentChatValues.put("type", 5);
					recentChatValues.put("lastMsg", "[语音]");

				}

				if (receiveMsg.getType() == 3) {
					recentChatValues.put("type", 3);
					recentChatValues.put("lastMsg", "[图片]");
				}

				if (receiveMsg.getType() == 7) {
					recentChatValues.put("type", 7);
					recentChatValues.put("lastMsg", "[病历]");
				}

				recentChatValues.put("isRead", 1);
				recentChatValues.put("time", receiveMsg.getTime());
				recentChatValues.put("role", receiveMsg.getRole());
				recentChatDao.updateRecentChat(recentChatValues, uid
						+ YUMING, mWithJabberID);

			} else {
				RecentChat recentChat = new RecentChat();
				recentChat.setJid(uid + YUMING);
				recentChat.setFromjid(mWithJabberID);
				recentChat
						.setName(XMPPHelper.splitJidAndServer(mActivity
								.getIntent().getStringExtra(
										INTENT_EXTRA_USERNAME)));
				recentChat.setTime(receiveMsg.getTime());
				recentChat.setIsRead(1);
				recentChat.setRole(receiveMsg.getRole());
				if (receiveMsg.getType() == 4) {
					recentChat.setLastMsg(receiveMsg.getContent());
					recentChat.setType(4);
				}
				if (receiveMsg.getType() == 5) {
					recentChat.setLastMsg("[语音]");
					recentChat.setType(5);
				}
				if (receiveMsg.getType() == 3) {
					recentChat.setLastMsg("[图片]");
					recentChat.setType(3);
				}
				if (receiveMsg.getType() == 7) {
					recentChat.setLastMsg("[病历]");
					recentChat.setType(7);
				}
				if (themeId == 0) {
					recentChat.setPatient(true);
				} else {
					recentChat.setPatient(false);
				}
				recentChat.setHeadPicUrlStr(head);
				recentChatDao.save(recentChat);

			}

		} else {
			// A toast "name:content" notifies the user about a message for another conversation.
			T.show(this,
					receiveMsg.getName() + ":" + receiveMsg.getContent(), 1000);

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
			// The original sender id is kept before jid is overwritten; it keys the recent-chat
			// lookup below.
			String temp = receiveMsg.getJid();
			receiveMsg.setFromJid(temp);
			receiveMsg.setJid(uid + YUMING);

			System.out.println("chatactivity--接受消息222--from--" + from
					+ "--message--" + receiveMsg);
			imMesssgetDao.save(receiveMsg);

			ArrayList<RecentChat> list = null;
			try {
				list = recentChatDao.findAllRecentChat(
						uid + YUMING, temp);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (list.size() > 0) {
				ContentValues recentChatValues = new ContentValues();

				if (receiveMsg.getType() == 4) {
					recentChatValues.put("type", 4);
					recentChatValues.put("lastMsg", receiveMsg.getContent());

				}
				if (receiveMsg.getType() == 5) {
					recentChatValues.put("type", 5);
					recentChatValues.put("lastMsg", "[语音]");

				}

				if (receiveMsg.getType() == 3) {
					recentChatValues.put("type", 3);
					recentChatValues.put("lastMsg", "[图片]");
				}
				if (receiveMsg.getType() == 7) {
					recentChatValues.put("type", 7);
					recentChatValues.put("lastMsg", "[病历]");
				}

				recentChatValues.put("isRead", 1);
				recentChatValues.put("time", receiveMsg.getTime());
				recentChatValues.put("role", receiveMsg.getRole());
				recentChatDao.updateRecentChat(recentChatValues, uid
						+ YUMING, temp);

			} else {
				RecentChat recentChat = new RecentChat();
				recentChat.setJid(uid + YUMING);
				recentChat.setFromjid(temp);
				recentChat
						.setName(receiveMsg.getName());
				recentChat.setTime(receiveMsg.getTime());
				recentChat.setIsRead(1);
				recentChat.setRole(receiveMsg.getRole());
				if (receiveMsg.getType() == 4) {
					recentChat.setLastMsg(receiveMsg.getContent());
					recentChat.setType(4);
				}
				if (receiveMsg.getType() == 5) {
					recentChat.setLastMsg("[语音]");
					recentChat.setType(5);
				}
				if (receiveMsg.getType() == 3) {
					recentChat.setLastMsg("[图片]");
					recentChat.setType(3);
				}
				if (receiveMsg.getType() == 7) {
					recentChat.setLastMsg("[病历]");
					recentChat.setType(7);
				}

				if (themeId == 0) {
					recentChat.setPatient(true);
				} else {
					recentChat.setPatient(false);
				}
				// The avatar comes from the preference saved under the sender's jid earlier in
				// this method.
				recentChat.setHeadPicUrlStr(PreferenceUtils.getPrefString(this, temp, ""));
				recentChatDao.save(recentChat);

			}

		}
	}

	/**
	 * Turns a finished recording into a type 1 message whose content is "base64", the duration,
	 * ";" and the encoded audio; a 5-second clip gives "base645;" followed by the data. If
	 * encoding throws, the data part becomes the text "null".
	 */
	@Override
	public void onFinishedRecord(String audioPath, int time) {
		File recordFile = new File(audioPath);
		String buffer = null;
		try {
			buffer = LocationFunctionUtils.getAmrString(recordFile);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String base64_buffer = "base64"
				+ String.valueOf(time) + ";" + buffer;
		imMessage = new IMMessage();
		imMessage.setJid(uid + YUMING);
		imMessage.setName(PreferenceUtils.getPrefString(ChatActivity.this,
				"name", ""));
		imMessage.setFromJid(mWithJabberID);
		imMessage.setHeadPicUrlStr(myhead);
		imMessage.setPicUrlStr("");
		imMessage.setPicPath("");
		imMessage.setTime(TimeUtil.getDate() + "");
		imMessage.setMsgId(UUID.randomUUID().toString());// UUID
		imMessage.setType(1);
		imMessage.setSfType(0);
		imMessage.setContent(base64_buffer);
		imMessage.setRole(PreferenceUtils.getPrefInt(mActivity, "role", 0));

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(imMessage.getMsgId(), imMessage);
		listMsg.add(map);

		chatMsgList2Adapter.notifyDataSetChanged();
		mMsgListView.setSelection(chatMsgList2Adapter.getCount() - 1);
		// 数据库存储消息
		imMesssgetDao.save(imMessage);
		ArrayList<RecentChat> list = null;
		try {
			list = recentChatDao.findAllRecentChat(uid + YUMING,
					mWithJabberID);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Upsert with the voice placeholder, type 1 and the own role.
		if (list.size() > 0) {
			ContentValues recentChatValues = new ContentValues();
			recentChatValues.put("type", 1);
			recentChatValues.put("isRead", 1);
			recentChatValues.put("time", imMessage.getTime());
			recentChatValues.put("lastMsg", "[语音]");
			recentChatValues.put("role", PreferenceUtils.getPrefInt(mActivity,
					"role", 0));
			recentChatDao.updateRecentChat(recentChatValues, uid
					+ YUMING, mWithJabberID);

		} else {
			RecentChat recentChat = new RecentChat();
			recentChat.setJid(uid + YUMING);
			recentChat.setFromjid(mWithJabberID);
			recentChat.setName(XMPPHelper.splitJidAndServer(mActivity
					.getIntent().getStringExtra(INTENT_EXTRA_USERNAME)));
			recentChat.setTime(imMessage.getTime());
			recentChat.setLastMsg("[语音]");
			recentChat.setIsRead(1);
			recentChat.setRole(PreferenceUtils.getPrefInt(mActivity, "role", 0));
			if (themeId == 0) {
				recentChat.setPatient(true);
			} else {
				recentChat.setPatient(false);
			}
			recentChat.setHeadPicUrlStr(head);
			recentChat.setType(1);
			recentChatDao.save(recentChat);

		}

	}

	/**
	 * Camera capture into DCIM/Camera as "c_" plus a yyyyMMddHHmmss timestamp plus ".jpg";
	 * theLarge records the path for onActivityResult case 1. When storage is not mounted it toasts
	 * and returns before launching anything.
	 */
	private void takePhoto() {
		String savePath = "";
		if (Environment.getExternalStorageState().equals(//判断SDCard是否存在(是否挂载)
				Environment.MEDIA_MOUNTED)) {
			savePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/DCIM/Camera/";//savepath文件夹目录
			File savedir = new File(savePath);//通过path创建这个文件夹
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		}

		if (StringUtils.empty(savePath)) {
			UIHelper.ToastMessage(mActivity, "无法保存照片，请检查SD卡是否挂载", 0);
			return;
		}

		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")//创建图片的文件名
				.format(new Date());
		String fileName = "c_" + timeStamp + ".jpg";
		File out = new File(savePath, fileName);
		Uri uri = Uri.fromFile(out);
		theLarge = savePath + fileName;//保存拍照图片的路径，用于onActivityResult中读取大图
		
		
		//创建拍照动作的Intent
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		//设置输出为MediaStore.EXTRA_OUTPUT，输出到目标文件中
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

		startActivityForResult(intent, 1);//启动拍照动作
	}

	/**
	 * Gallery pick via a chooser, returned under request code 0, the gallery case in
	 * onActivityResult.
	 */
	private void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(Intent.createChooser(intent, "选择图片"),
				0);
	}


	/**
	 * For a gallery result the Uri comes from the returned data; for any other code the stored
	 * photoUri is used. The path is read from the MediaStore DATA column and accepted only for
	 * .png/.PNG/.jpg/.JPG, so ".jpeg" or ".Jpg" is rejected.
	 */
	private void doPhoto(int requestCode, Intent data) {
		if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {		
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

		Cursor cursor = managedQuery(photoUri, pojo, null, null, null);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndexOrThrow(pojo[0]);
			cursor.moveToFirst();
			picPath = cursor.getString(columnIndex);// 获取图片路径
			// managedQuery cursors are managed by the activity, and closing one on API 14 or newer
			// can break its later requery, so it is closed only on older versions.
			if (Integer.parseInt(Build.VERSION.SDK) < 14) {
				cursor.close();
			}
		}
		Log.i(TAG, "imagePath = " + picPath);
		if (picPath != null && (picPath.endsWith(".png") || picPath.endsWith(".PNG") || picPath.endsWith(".jpg") || picPath.endsWith(".JPG"))) {
			imMessage = new IMMessage();
			imMessage.setMsgId(UUID.randomUUID().toString());
			imMessage.setType(2);
			imMessage.setPicPath(picPath);

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(imMessage.getMsgId(), imMessage);
			listMsg.add(map);


			// A new adapter replaces the old one, which resets the list's scroll position.
			chatMsgList2Adapter = new ChatMsgList2Adapter(listMsg,
					ChatActivity.this, XMPPHelper
							.splitJidAndServer(getIntent().getStringExtra(
									INTENT_EXTRA_USERNAME)), head, mMsgListView);
			mMsgListView.setAdapter(chatMsgList2Adapter);
		} else {
			Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Decodes bounds only, then samples down against 480x800. A 3000x2000 landscape gives be =
	 * (int)(3000/480) = 6 and a 1080x1920 portrait gives (int)(1920/800) = 2; a square image or
	 * one within the limit keeps 1.
	 */
	@SuppressWarnings("deprecation")
	private Bitmap compressImageFromFile(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;// 只读边,不读内容 Get bitmap info, but notice
											// that bitmap is null
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800f;// 设置高度800
		float ww = 480f;// 设置宽度480
		// 缩放比.由于是固定比例缩放,只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		newOpts.inPurgeable = true;
		newOpts.inInputShareable = true;
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		return bitmap;
	}

	/**
	 * Writes the bitmap as PNG at quality 100 to the storage root under a name from the thread's
	 * CPU time and returns the path even if writing failed.
	 */
	private String getBitmapFilepath(Bitmap bitmap) {
		String path = Environment.getExternalStorageDirectory().toString();
		File file = new File(path, SystemClock.currentThreadTimeMillis()
				+ "yasuo.png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file.getAbsolutePath();
	}


	/**
	 * Flag 2 is HIDE_NOT_ALWAYS; nothing happens when no view has focus.
	 */
	public void closeInput() {
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null && this.getCurrentFocus() != null)
			inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(), 2);

	}


	/**
	 * Maps the EXIF orientation to 90, 180 or 270 degrees; any other value, or an unreadable file,
	 * gives 0.
	 */
	public static int readPictureDegree(String path) {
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
	
    private Handler mHandler =  new Handler() {

    	//当有消息发送出来的时候就执行Handler的handleMessage()方法
    	public void handleMessage(Message msg) {
    		//处理UI
    		super.handleMessage(msg);
    		// what 1 carries a Bitmap in obj, which is saved as PNG and sent as a type 2 message
    		// with setIsXuetang(1) and the box text as content; what 2 only reports failure. Both
    		// dismiss the progress dialog first.
    		switch (msg.what) {
    		case 1:
    			//取消等待对话框
    			BaseActivity.dissMissDialog2(ChatActivity.this);
    			//获取图片
    			Bitmap bitmap = (Bitmap) msg.obj;
    			//将图片保存到本地
    			String xuetangPath = saveMyBitmap(bitmap); //保存到SD卡（存储路径）
       			// 显示血糖图片
    			//设置聊天message属性
    			imMessage = new IMMessage();
    			imMessage.setJid(uid + YUMING);
    			imMessage.setName(PreferenceUtils.getPrefString(ChatActivity.this, "name", ""));
    			imMessage.setFromJid(mWithJabberID);
    			imMessage.setHeadPicUrlStr(myhead);
    			imMessage.setPicUrlStr("");
    			imMessage.setPicPath(xuetangPath);
    			imMessage.setTime(TimeUtil.getDate() + "");
    			imMessage.setMsgId(UUID.randomUUID().toString());// UUID
    			imMessage.setType(2);
    			imMessage.setSfType(0);
    			imMessage.setContent(mChatEditText.getText().toString());
    			imMessage.setIsXuetang(1);

    			HashMap<String, Object> map = new HashMap<String, Object>();
    			map.put(imMessage.getMsgId(), imMessage);
    			listMsg.add(map);
    			imMesssgetDao.save(imMessage);
    			mMsgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
    			chatMsgList2Adapter.notifyDataSetChanged();
    			mMsgListView.setSelection(chatMsgList2Adapter.getCount() - 1);
    			break;
    		case 2:
    			// 取消等待对话框
    			BaseActivity.dissMissDialog2(ChatActivity.this);
    			T.show(ChatActivity.this, "血糖图片获取失败", 1000);

    			break;

    		default:
    			break;
    		}
    	}
    };

	/**
	 * 保存 bitmap到本地 , SD卡的位置自行编辑
	 * 
	 * @param mBitmap
	 */
	public String saveMyBitmap(Bitmap mBitmap) {
		// Creates the folder if needed and writes a PNG named from the thread's CPU time. A
		// createNewFile failure is ignored because the stream creates the file anyway; if the
		// stream cannot open, null is returned.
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

    
	/**
	 * Two-item chooser: item 0 opens the gallery under request code 0, item 1 repeats takePhoto's
	 * camera launch and sets theLarge the same way.
	 */
	private void PhotoChooseOption() {
		closeInput();
		CharSequence[] item = { "相册", "拍照" };
		AlertDialog imageDialog = new AlertDialog.Builder(this)
				.setTitle(null)
				.setIcon(android.R.drawable.btn_star)
				.setItems(item, new DialogInterface.OnClickListener() {

					@SuppressWarnings("deprecation")
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							Intent intent = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(Intent.createChooser(intent,
									"选择图片"), 0);

						} else if (item == 1) {
							String savePath = "";
							if (Environment.getExternalStorageState().equals(//判断SDCard是否存在(是否挂载)
									Environment.MEDIA_MOUNTED)) {
								savePath = Environment.getExternalStorageDirectory()
										.getAbsolutePath() + "/DCIM/Camera/";//savepath文件夹目录
								File savedir = new File(savePath);//通过path创建这个文件夹
								if (!savedir.exists()) {
									savedir.mkdirs();
								}
							}

							if (StringUtils.empty(savePath)) {
								UIHelper.ToastMessage(mActivity, "无法保存照片，请检查SD卡是否挂载", 0);
							} else {
								String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")//创建图片的文件名
										.format(new Date());
								String fileName = "c_" + timeStamp + ".jpg";
								File out = new File(savePath, fileName);
								Uri uri = Uri.fromFile(out);
								theLarge = savePath + fileName;//保存拍照图片的路径，用于onActivityResult中读取大图
								
								
								//创建拍照动作的Intent
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								//设置输出为MediaStore.EXTRA_OUTPUT，输出到目标文件中
								intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

								startActivityForResult(intent, 1);//启动拍照动作
							}
						}
					}
				}).create();
		imageDialog.show();
	}

	@Override
	public void onBackPressed() {
		// Back first closes the extra-functions panel, then the face panel, and only when both are
		// hidden leaves the screen.
		if (extendFuns_select.getVisibility() == View.VISIBLE) {
			extendFuns_select.setVisibility(View.GONE);
		} else if (mFaceRoot.getVisibility() == View.VISIBLE) {
			mFaceRoot.setVisibility(View.GONE);
		} else {
			finish();
			super.onBackPressed();
		}
	}

	/**
	 * Handles the case-record responses by indexOf. With 1, the group list is rebuilt from
	 * distinct record dates and clicking a group requests its records. With 2, the children are
	 * filled and clicking one sends a type 6 case card into the chat.
	 */
	@Override
	protected void initDataSuccess(String jsonStr) {
		super.initDataSuccess(jsonStr);
		Util.print("病历卡数据--" + jsonStr);
		BaseActivity.dissMissDialog2(mActivity);
		if (indexOf == 1) {
			if (caseGroupList != null) {
				caseGroupList.clear();
			}
			List<RecordEntity> mList = JSONArray.parseArray(jsonStr,
					RecordEntity.class);
			// An empty result shows the empty-state layout instead of the expandable list.
			if(mList!=null&&mList.size()==0){
				T.show(mActivity, "暂无病历数据", 1000);
				ll_t.setVisibility(View.VISIBLE);
				mExpandListView.setVisibility(View.GONE);
			}else{
				ll_t.setVisibility(View.GONE);
				mExpandListView.setVisibility(View.VISIBLE);
			}
			
			for (RecordEntity mRecond : mList) {
				mHashSet.add(mRecond.getRtime());
			}
			caseGroupList.addAll(mHashSet);
			// Reversed string order puts larger strings first, which for same-format timestamps
			// means newest first.
			Collections.sort(caseGroupList, new Comparator<String>() {

				@Override
				public int compare(String lhs, String rhs) {
					return rhs.compareTo(lhs);
				}
			});
			mChatCaseAdpater = new ChatCaseExpandAdapter(this, caseGroupList,
					caseChildList, chatIndex);
			mExpandListView.setAdapter(mChatCaseAdpater);
			mExpandListView
					.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
						@Override
						public void onGroupExpand(int groupPosition) {
							// Accordion behaviour: expanding one group collapses every other
							// expanded group.
							int group_count = mChatCaseAdpater.getGroupCount();
							for (int i = 0; i < group_count; i++) {
								if (i != groupPosition) {
									if (mExpandListView.isGroupExpanded(i)) {
										mExpandListView.collapseGroup(i);
									}
								}
							}
						}
					});

			mExpandListView
					.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
						@Override
						public boolean onGroupClick(ExpandableListView parent,
								View v, final int groupPosition, long id) {
							// 获取二级列表
							indexOf = 2;
							chatIndex = groupPosition;
							if (NetUtil.isNetworkConnected(ChatActivity.this)) {
								RequestParams params = new RequestParams();
								initDataGet(
										"https://api.clinic.example:8293/api/mediacal/" + uid
												+ "/?num=10000" + "&date="
												+ caseGroupList.get(groupPosition).toString(),
										params);
							} else {
								T.show(ChatActivity.this, "暂无网络，请重新再试！", 1);
							}
							// Returning false lets the list still expand the group it is fetching
							// records for.
							return false;
						}
					});
		} else if (indexOf == 2) {
			if (mTimeList != null) {
				mTimeList.clear();
			}
			if (caseChildList != null) {
				caseChildList.clear();
			}
			if (mRecordPicList != null) {
				mRecordPicList.clear();
			}
			List<RecordEntity> mList = JSONArray.parseArray(jsonStr,
					RecordEntity.class);
			// Each record is appended to mTimeList and that same list is added once per record, so
			// caseChildList holds N references to one list of N records; the child handler reads
			// element 0.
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
							//拿到点击的病例图片路径
							mRecordPicList = JSONArray.parseArray(
									caseChildList.get(0).get(childPosition).getImgs(),
									RecordPicEntity.class);
							List<String> mTempList = new ArrayList<String>();
							HashMap<String, Object> mHashMap = new HashMap<String, Object>();
							for (RecordPicEntity mRecordPic : mRecordPicList) {
								mTempList.add("http://api.clinic.example:8000/"
										+ mRecordPic.getUrl().toString());
							}
							mHashMap.put("picUrl", mTempList);
							mHashMap.put("rtime",
									caseChildList.get(0).get(childPosition)
											.getRtime().toString());
							mHashMap.put("medicaladvice",
									caseChildList.get(0).get(childPosition)
											.getMedicaladvice().toString());
							// Builds the card label: with getNum() 2, getType() 1 and getType2()
							// -1 it is "(第2次)" followed by bcflArr[1]; a getType2() of 0 would
							// append "-" and bfzsxArr[0].
							String bcflStr = bcflArr[caseChildList.get(0)
									.get(childPosition).getType()];
							if (caseChildList.get(0).get(childPosition)
									.getType2() == -1) {
								mHashMap.put(
										"fenlei_text",
										"(第"
												+ caseChildList.get(0)
														.get(childPosition)
														.getNum() + "次)"
												+ bcflStr);
							}else {
								String bfzsxStr = bfzsxArr[caseChildList.get(0)
								                           .get(childPosition).getType2()];
								mHashMap.put(
										"fenlei_text",
										"(第"
												+ caseChildList.get(0)
														.get(childPosition)
														.getNum() + "次)"
												+ bcflStr
												+ "-" + bfzsxStr);
								
							}
							IMMessage mImessage = new IMMessage();
							mImessage.setType(6);
							mImessage.setHeadPicUrlStr(myhead);
							mImessage.setMsgId(UUID.randomUUID().toString());// UUID
							mImessage.setJid(uid + YUMING);
							mImessage.setName(PreferenceUtils.getPrefString(
									ChatActivity.this, "name", ""));
							mImessage.setFromJid(mWithJabberID);
							mImessage.setTime(TimeUtil.getDate() + "");
							// The card content is the fastjson text of a map holding picUrl,
							// rtime, medicaladvice and fenlei_text.
							mImessage.setContent(com.alibaba.fastjson.JSONObject
									.toJSONString(mHashMap));
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put(mImessage.getMsgId(), mImessage);
							listMsg.add(map);

							mMsgListView
									.setSelection(chatMsgList2Adapter.getCount() - 1);

							imMesssgetDao.save(mImessage);
							ArrayList<RecentChat> list = null;
							try {
								list = recentChatDao.findAllRecentChat(
										uid + YUMING, mWithJabberID);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							// Upsert with the card placeholder and type 6.
							if (list.size() > 0) {
								ContentValues recentChatValues = new ContentValues();
								recentChatValues.put("type", 6);
								recentChatValues.put("isRead", 1);
								recentChatValues.put("time", mImessage.getTime());
								recentChatValues.put("lastMsg", "[病历卡]");
								recentChatDao.updateRecentChat(recentChatValues,
										uid + YUMING, mWithJabberID);

							} else {
								RecentChat recentChat = new RecentChat();
								recentChat.setJid(uid + YUMING);
								recentChat.setFromjid(mWithJabberID);
								recentChat.setName(XMPPHelper
										.splitJidAndServer(getIntent()
												.getStringExtra(
														INTENT_EXTRA_USERNAME)));
								recentChat.setTime(mImessage.getTime());
								recentChat.setLastMsg("[病历卡]");
								if (themeId == 0) {
									recentChat.setPatient(true);
								} else {
									recentChat.setPatient(false);
								}
								recentChat.setHeadPicUrlStr(head);
								recentChat.setType(6);
								recentChat.setIsRead(1);
								recentChatDao.save(recentChat);

							}

							chatMsgList2Adapter.notifyDataSetChanged();
							mMsgListView
									.setSelection(chatMsgList2Adapter.getCount() - 1);
							mPopupWindows.dismiss();
							return false;
						}
					});
		}

	}

	@Override
	protected void initDataFail(String jsonStr) {
		// Logs the failure text and toasts a generic request error.
		super.initDataFail(jsonStr);
		Logs.i(jsonStr);
		T.show(mActivity, "数据请求失败", 1000);

	}


	/**
	 * 从本地数据库取出一页聊天数据
	 * @return
	 */
	private List<HashMap<String, Object>> findChat() {
		// Reads the page for pagenum from the database newest-first, reverses it so the oldest row
		// comes first as the list shows it, stores it in listMsg and returns it.
		try {
			listMsg = imMesssgetDao.findAllBrandM(
					uid + YUMING, mWithJabberID,
					pagesize, pagenum);
			Util.print("listMsg的长度--"+listMsg.size());
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		Collections.reverse(listMsg);
		return listMsg;
	}
	
	//服务器聊天历史的回调
	RequestCallBack chatHistoryrequestCallBack = new RequestCallBack<String>() {

		// Failure still creates an adapter over the current, empty list, so later send paths have
		// one to refresh.
		@Override
		public void onFailure(HttpException arg0, String arg1) {
			Util.print("聊天历史--onFailure---" + arg1);
			BaseActivity.dissMissDialog2(mActivity);
			chatMsgList2Adapter = new ChatMsgList2Adapter(listMsg,
					ChatActivity.this, XMPPHelper
							.splitJidAndServer(getIntent().getStringExtra(
									INTENT_EXTRA_USERNAME)), head, mMsgListView);
			mMsgListView.setAdapter(chatMsgList2Adapter);
		}


		@Override
		public void onSuccess(ResponseInfo<String> res) {
			// Stores every history message locally, then reloads the first page from the database
			// instead of showing the server list directly.
			Util.print("聊天历史--onSuccess---" + res.result);
			BaseActivity.dissMissDialog2(mActivity);
			try {
				JSONObject json = new JSONObject(res.result);
				String dataString = json.getString("data");
				Gson gson = new Gson();
				IMMessageList receiveMsgList = gson.fromJson(dataString, IMMessageList.class);
				//根据获取的聊天数据遍历存储到本地数据库中
				if(receiveMsgList!=null){
					if(receiveMsgList.getMsg()!=null){
						for(IMMessage imm:receiveMsgList.getMsg()){
							//保存聊天记录中所有的头像
							userHeadDao.save(imm.getJid(), imm.getHeadPicUrlStr());
							// Direction 1 marks a message from the partner: it is remapped like
							// live incoming messages (0 to 4, 1 to 5, 2 to 3, 6 to 7) and its jid
							// and fromJid are swapped, so the stored row looks like one received
							// live.
							if(imm.getDirection()==1){
								if(imm.getType()==0){//文字消息
									imm.setType(4);
								}
								if(imm.getType()==1){//语音消息
									imm.setType(5);
								}
								if(imm.getType()==2){//图片消息
									imm.setType(3);
								}
								if(imm.getType()==6){//病历消息
									imm.setType(7);
								}
								
								String temp_jid=imm.getJid();
								imm.setJid(imm.getFromJid());
								imm.setFromJid(temp_jid);
							}
							imMesssgetDao.save(imm);
						}
					}					
				}
				//下面对列表进行界面的设置
				listMsg = findChat();
				chatMsgList2Adapter = new ChatMsgList2Adapter(listMsg,
						ChatActivity.this, XMPPHelper
								.splitJidAndServer(getIntent().getStringExtra(
										INTENT_EXTRA_USERNAME)), head, mMsgListView);
				mMsgListView.setAdapter(chatMsgList2Adapter);
				mMsgListView.setSelection(chatMsgList2Adapter.getCount() - 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	
	/**
	 * GET through NetUtil.get2; the result reaches chatHistoryrequestCallBack.
	 */
	public void getChatHistoryData(String url) {		
		NetUtil.get2(mActivity, url, chatHistoryrequestCallBack);
	}
	
	
	
	
	/**
	 * Full-screen bottom popup shown from its constructor. With flag true it hides the photo
	 * options and loads case-record groups into the expandable list; with false it offers camera,
	 * album and cancel.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent, boolean flag) {
			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			final LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.jalvador_wheelview_push_up));
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// A non-null background together with outside-touchable lets taps outside and the back
			// key dismiss the popup on older platforms.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			mExpandListView = (ExpandableListView) view
					.findViewById(R.id.chat_case_item_expandlistview);
			bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			ll_t = (LinearLayout) view
					.findViewById(R.id.ll_t);
			ll_top = (LinearLayout) view
					.findViewById(R.id.ll_top);

			//如果flag是false就执行拍照和从相册里面找照片
			//否则就从服务器获取病例数据
			if(flag){
				// indexOf is set to 1 before the request so initDataSuccess builds the group list.
				indexOf = 1;
				mExpandListView.setVisibility(View.VISIBLE);
				bt1.setVisibility(View.GONE);
				bt2.setVisibility(View.GONE);
				view.findViewById(R.id.photo_linearlayout).setVisibility(View.GONE);
				view.findViewById(R.id.photo_grid_linearlayout).setVisibility(View.GONE);
				// 获取所有的病历夹
				if(NetUtil.isNetworkConnected(mContext)){
					BaseActivity.showDialog2(ChatActivity.this,"正在获取病例数据");
					RequestParams param = new RequestParams();
					initDataGet("https://api.clinic.example:8293/api/mediacal/" + uid
							+ "/?num=10000", param);
				}else{
					T.show(mContext, "暂无网络，请重新再试！", 1);
				}
				
				mExpandListView.setVisibility(View.VISIBLE);
				mExpandListView.setGroupIndicator(null);
			}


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
			// Cancel plays the slide-down animation and dismisses only when it ends, so the
			// animation stays visible.
			bt3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					final Animation anim = AnimationUtils.loadAnimation(
							ChatActivity.this, R.anim.jalvador_wheelview_push_down);
					ll_popup.startAnimation(anim);
					anim.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {

						}
						public void onAnimationRepeat(Animation animation) {

						}
						public void onAnimationEnd(Animation animation) {
							dismiss();
						}
					});

				}
			});

		}

	}
	
	
	private class RefreshMsgReceiver extends BroadcastReceiver {
		
        @Override
        public void onReceive(Context ctx, Intent i) {
            // On "REFRESH_MSG" the list redraws and jumps to the last message.
            if("REFRESH_MSG".equals(i.getAction())) {
               Util.print("REFRESH_MSG-->");
               chatMsgList2Adapter.notifyDataSetChanged();
               mMsgListView.setSelection(chatMsgList2Adapter.getCount() - 1);
            }
        }
    }
}
