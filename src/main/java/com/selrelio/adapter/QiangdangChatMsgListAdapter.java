/*
 * Binds a list of chat messages to one row layout per message type, and drives the sending of
 * outgoing messages from the rows as they are bound. getView takes the message out of each row's
 * map, along with the previous row's message, builds a fresh view through createViewByType, and
 * fills it through updateViewWithData, which hands each type to its own update method. Outgoing
 * rows read their status from the message DAO on every bind. Status 0 shows a spinner and sends, 1
 * hides both controls, and 2 shows a resend button; the handler writes 0 or 2 back after a picture
 * upload and then refreshes the list. Taps and long presses open images, copy text, or play voice
 * clips, and the voicePos, ivVoice and voiceType fields carry playback state from one tap to the
 * next.
 */
package com.selrelio.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jalvador.util.LocationFunctionUtils;
import cn.jalvador.util.PlayAmr;
import cn.jalvador.util.TimeUtil;
import cn.jalvador.util.Util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.selrelio.app.XXApp;
import com.selrelio.ui.view.MyDialog;
import com.selrelio.ui.xlistview.MsgListView;
import com.selrelio.util.BitmapUtil;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.selrelio.util.XMPPHelper;
import com.melsanor.yixin.activity.BigImageActivity;
import com.melsanor.yixin.activity.BigImageSubActivity;
import com.melsanor.yixin.activity.Doctor_Information_HTML5;
import com.melsanor.yixin.activity.XueTangFXActivity;
import com.melsanor.yixin.db.IMMesssgetDao;
import com.melsanor.yixin.db.RecentChatDao;
import com.melsanor.yixin.db.UserHeadDao;
import com.melsanor.yixin.model.IMMessage;
import com.melsanor.yixin.model.RecentChat;
import com.melsanor.yixin.model.RecordSubEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.maxwin.view.MyGridView;

import org.json.JSONObject;

/**
 * Rows are never recycled for known types, because createViewByType inflates a new view on every
 * call; getItemId is just the position.
 */
public class QiangdangChatMsgListAdapter extends BaseAdapter {
	private static final String TAG = "ChatMsgList2Adapter";	
	/**
	 * Each element is a map whose last iterated value is the row's message. The constructor
	 * replaces this list with the caller's own list, so the remove and add done on resend change
	 * the caller's data as well.
	 */
	private List<HashMap<String, Object>> listMsg = new ArrayList<HashMap<String, Object>>();
	private Context mContext;
	private UserHeadDao userHeadDao;
	private String tohead, toname;
	/**
	 * Compared with IMMessage.getType(). viewClick and viewLongClick test the same codes as the
	 * raw numbers 0 to 5 instead of these names.
	 */
	private static final int SEND_TEXTMSG = 0, SEND_RECORD = 1, SEND_PIC = 2,
			RECE_PIC = 3, RECE_TEXTMSG = 4, RECE_RECORD = 5, TXTPICMSG = 6,	RECER_TXTPICMSG = 7,  SEND_H5 = 9;	
	private LayoutInflater inflater;
	private IMMesssgetDao imMesssgetDao;
	private RecentChatDao recentChatDao;
	MyDialog dialog;
	private BitmapUtil mBitampUtils;
	private Activity mActivity;
	ImageLoader imageLoader;
	DisplayImageOptions options;// 设置图片加载要求 
	DisplayImageOptions photooptions;// 设置图片加载要求 
	private MsgListView mMsgListView;	
	private List<String> mRecordSubList;
	/**
	 * Read from preferences in the constructor (defaults 0 and an empty string) and passed to the
	 * doctor information screen in headClick.
	 */
	private int uid;
	private String token;
	/**
	 * Picture URL array of the most recently bound TXTPICMSG row; it is overwritten on every bind
	 * of such a row.
	 */
	private JSONArray mJsonArray;
	RecordGridAdapter mRecordAdapter;	
	/**
	 * Voice bubble width limits in pixels, set in the constructor to 70% and 20% of the screen
	 * width.
	 */
	int mMaxItemWidth;
	int mMinItemWidth;
	/**
	 * Ids of messages whose picture upload this adapter has started. Set.add returns false for an
	 * id already present, which keeps a rebind from starting a second upload.
	 */
	private Set<String> mUploadMsgIds = new HashSet<String>();
	
	/**
	 * Last voice row tapped, as its icon view, list position and type code. playOrpause compares
	 * against these values and updates them on every call.
	 */
	ImageView ivVoice;
	int voicePos;
	int voiceType;

	// 根据发送结果更新消息状态，成功时保存上传后的图片地址
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The bundle carries the upload response in "content", the message id in "msgId", and
			// the result in "msgStatus"; a missing msgStatus reads as -1 and takes the failure
			// branch.
			String content = (String) msg.getData().get("content");
			String msgId = (String) msg.getData().get("msgId");
			if (msg.getData().getInt("msgStatus", -1) == 1) {
				// Status goes back to 0 rather than 1, so the next bind of the photo row finds a
				// stored URL and sends the message itself.
				imMesssgetDao.updateMsgStatus(0, msgId);
				try {
					// The response must be JSON with a "url" field. If it is not, the exception is
					// printed and PicUrlStr stays as it was.
					JSONObject objectStr = new JSONObject(content);
					ContentValues values = new ContentValues();
					values.put("PicUrlStr", objectStr.getString("url"));
					imMesssgetDao.updateMsg(values, msgId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Status 2 makes the photo row show its resend button on the next bind.
				imMesssgetDao.updateMsgStatus(2, msgId);
			}
			// Re-runs getView, and getView re-reads each row's status and picture URL from the
			// database.
			notifyDataSetChanged();
			super.handleMessage(msg);
		}
	};

	// 构造器
	public QiangdangChatMsgListAdapter(List<HashMap<String, Object>> listMsg, Context context,String name,String head,MsgListView mMsgListView) {
		 this.toname = name;
		 this.tohead = head;
		// The list is kept by reference, not copied.
		this.listMsg = listMsg;
		this.mContext = context;
		this.mMsgListView = mMsgListView;
		userHeadDao=new UserHeadDao(mContext);	
		imMesssgetDao=new IMMesssgetDao(mContext);	
		recentChatDao=new RecentChatDao(mContext);	
		mBitampUtils=new BitmapUtil();
		// A single dialog is shared by every text row's long-press action; each long press resets
		// its button text and click listener.
		dialog = new MyDialog(context, R.style.dialog);	
		imageLoader = ImageLoader.getInstance();
		mRecordSubList = new ArrayList<String>();
		// Configures the shared ImageLoader singleton. LIFO order loads the most recently
		// requested images first, and the disk cache holds at most 60 files named by MD5.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.discCacheFileCount(60)
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.build();
		ImageLoader.getInstance().init(config);
		uid = PreferenceUtils.getPrefInt(mContext, "uid", 0);
		token = PreferenceUtils.getPrefString(mContext, "token", "");
 		// The context must be an Activity: this cast and the width lookup below throw
 		// ClassCastException otherwise.
 		mActivity = (Activity) mContext;
		inflater = LayoutInflater.from(context);
		// Placeholder options for message pictures: a gallery icon is shown while loading, for an
		// empty URI and on failure; RGB_565 halves the memory of each decoded bitmap.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.wxxmpp_icon_gallery_normal) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.wxxmpp_icon_gallery_normal) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.wxxmpp_icon_gallery_normal) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
				.build();
		// Same settings as above but with a different placeholder, used for avatars.
		photooptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.nan) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.nan) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.nan) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
				.build();
		// Pauses image loading while the list scrolls or flings and resumes it when scrolling
		// stops.
		if (mMsgListView != null) {
			mMsgListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
		}	
		// Example: on a 1080-pixel-wide screen the maximum bubble width is 756 and the minimum is
		// 216.
		int screenWidth = T.getDeviceWidth((Activity) mContext);
		mMaxItemWidth = (int) (screenWidth * 0.70f);
		mMinItemWidth = (int) (screenWidth * 0.20f);			
	}

	@Override
	public int getCount() {
		return listMsg.size();
	}

	@Override
	public Object getItem(int position) {
		return listMsg.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every entry of the row's map is walked and the last value wins. For a map with one
		// entry, as the resend code builds, that value is the message.
		Iterator<Map.Entry<String, Object>> it = listMsg.get(position) // 得到数据源对应位置的HashMap
				.entrySet().iterator();// 获得HashMap的的entrySet的迭代器
		Object msgObj = null;
		while (it.hasNext()) {// 判断有没有下一个元素，有就执行下面的
			Map.Entry<String, Object> entry = it.next();// 迭代器的指针指向的entry
			String key = entry.getKey();
			msgObj = entry.getValue();// 取键名对应的数据源中的实体类对象	
		}
		// The previous row's message decides whether a time header is shown; on row 0 it stays
		// null.
		Object preobject = null;
		if (position > 0) {
			Iterator<Map.Entry<String, Object>> preit = listMsg.get(position-1) 
					.entrySet().iterator();
			while (preit.hasNext()) {// 判断有没有下一个元素，有就执行下面的
				Map.Entry<String, Object> entry = preit.next();// 迭代器的指针指向的entry
				String key = entry.getKey();
				preobject = entry.getValue();// 取键名对应的数据源中的实体类对象	
			}
		}
		if (msgObj instanceof IMMessage) {
			IMMessage chatMsg = (IMMessage) msgObj;
			// The cast assumes the previous row's value is also an IMMessage, or null.
			IMMessage prechatMsg = (IMMessage) preobject;			
			// Each branch passes the same code through. A type outside these codes keeps
			// convertView as given and gets no data from updateViewWithData.
			int type = chatMsg.getType();
			if (type == SEND_TEXTMSG) {
				convertView = createViewByType(SEND_TEXTMSG, convertView);
				
			} else if (type == SEND_RECORD) {	
				convertView = createViewByType(SEND_RECORD, convertView);

			} else if (type == SEND_PIC) {				
				convertView = createViewByType(SEND_PIC, convertView);

			} else if (type == RECE_PIC) {		
				convertView = createViewByType(RECE_PIC, convertView);
				
			} else if (type == RECE_TEXTMSG) {
				convertView = createViewByType(RECE_TEXTMSG, convertView);

			} else if (type == RECE_RECORD) {			
				convertView = createViewByType(RECE_RECORD, convertView);

			} else if (type == TXTPICMSG) { 
				convertView = createViewByType(TXTPICMSG, convertView);
				
			}else if (type == RECER_TXTPICMSG) { 
				convertView = createViewByType(RECER_TXTPICMSG, convertView);
				
			}else if (type == SEND_H5) { 
				convertView = createViewByType(SEND_H5, convertView);
				
			}  
			// 更新 convertView
			
			updateViewWithData(convertView, parent, type, chatMsg, prechatMsg, position);
		}
		// For rows whose value is not an IMMessage the view passed in is returned unchanged.
		return convertView;
	}
	
	/**
	 * 根据消息类型创建视图并存入缓存
	 */
	public View createViewByType(int type, View convertView) {
		// Always inflates a new layout and ignores the convertView argument. The holder is stored
		// both in the view's tag and in the matching shared holder field.
		switch (type) {
		case SEND_TEXTMSG:

			sendTextMsgHolder = new SendTextMsgHolder();
			convertView = inflater.inflate(R.layout.formclient_chat_out, null);
			sendTextMsgHolder.ivSender = (ImageView) convertView.findViewById(R.id.message_iv_userphoto);
			sendTextMsgHolder.tvSender = (TextView) convertView.findViewById(R.id.formclient_row_userid);
			sendTextMsgHolder.tvSendMsg = (TextView) convertView.findViewById(R.id.formclient_row_msg);
			sendTextMsgHolder.tv_tip = (TextView)convertView.findViewById(R.id.tv_tip);
			sendTextMsgHolder.btn_resend_textmsg = (Button)convertView.findViewById(R.id.btn_resend_textmsg);
			sendTextMsgHolder.pb_send_textmsg = (ProgressBar)convertView.findViewById(R.id.pb_send_textmsg);
			// The auto-link mask together with LinkMovementMethod turns web addresses, phone
			// numbers and email addresses in the bubble into tappable links.
			sendTextMsgHolder.tvSendMsg.setAutoLinkMask(Linkify.ALL);
			Linkify.addLinks(sendTextMsgHolder.tvSendMsg, Linkify.ALL);
			sendTextMsgHolder.tvSendMsg.setMovementMethod(LinkMovementMethod.getInstance());
			sendTextMsgHolder.tvSendTime = (TextView) convertView.findViewById(R.id.formclient_row_date);
			convertView.setTag(sendTextMsgHolder);			
			break;
		case SEND_RECORD:
			sendVoiceMsgHolder = new SendVoiceMsgHolder();		
			convertView = inflater.inflate(R.layout.formclient_chat_voice_out_new, null);
			sendVoiceMsgHolder.ivSender = (ImageView) convertView.findViewById(R.id.message_iv_userphoto);
			sendVoiceMsgHolder.ivPlaySound = (ImageView) convertView.findViewById(R.id.iv_playsound);
			sendVoiceMsgHolder.tvSender = (TextView) convertView.findViewById(R.id.formclient_row_userid);
			sendVoiceMsgHolder.tv_tip = (TextView)convertView.findViewById(R.id.tv_tip);
			sendVoiceMsgHolder.tvDuration = (TextView) convertView.findViewById(R.id.formclient_row_msg);
			sendVoiceMsgHolder.tvSendTime = (TextView) convertView.findViewById(R.id.formclient_row_date);
			sendVoiceMsgHolder.ll_voice = (LinearLayout)convertView.findViewById(R.id.ll_voice);
			sendVoiceMsgHolder.pb_send_voicemsg = (ProgressBar)convertView.findViewById(R.id.pb_send_voicemsg);
			sendVoiceMsgHolder.btn_resend_voicemsg = (Button)convertView.findViewById(R.id.btn_resend_voicemsg);
			convertView.setTag(sendVoiceMsgHolder);			
			break;
		case SEND_PIC:		
			sendPhotoMsgHolder = new SendPhotoMsgHolder();	
			convertView = inflater.inflate(R.layout.formclient_chat_pic_out, null);
			sendPhotoMsgHolder.ivSender = (ImageView) convertView.findViewById(R.id.message_iv_userphoto);
			sendPhotoMsgHolder.tvSender = (TextView) convertView.findViewById(R.id.formclient_row_userid);
			sendPhotoMsgHolder.tv_tip = (TextView)convertView.findViewById(R.id.tv_tip);
			sendPhotoMsgHolder.ivSendPhoto = (ImageView) convertView.findViewById(R.id.iv_pic);
			sendPhotoMsgHolder.tvSendTime = (TextView) convertView.findViewById(R.id.formclient_row_date);
			sendPhotoMsgHolder.pb_send_photomsg = (ProgressBar)convertView.findViewById(R.id.pb_send_photomsg);
			sendPhotoMsgHolder.btn_resend_photomsg = (Button)convertView.findViewById(R.id.btn_resend_photomsg);
			convertView.setTag(sendPhotoMsgHolder);			
			break;
		case RECE_PIC:		
			receivePhotoMsgHolder = new ReceivePhotoMsgHolder();	
			convertView = inflater.inflate(R.layout.formclient_chat_pic_in, null);
			receivePhotoMsgHolder.ivReceiver = (ImageView) convertView.findViewById(R.id.message_iv_userphoto);
			receivePhotoMsgHolder.tvReceiver = (TextView) convertView.findViewById(R.id.formclient_row_userid);
			receivePhotoMsgHolder.ivReceivePhoto = (ImageView) convertView.findViewById(R.id.iv_pic);
			receivePhotoMsgHolder.tvReceiveTime = (TextView) convertView.findViewById(R.id.formclient_row_date);
			receivePhotoMsgHolder.tv_tip = (TextView)convertView.findViewById(R.id.tv_tip);
			convertView.setTag(receivePhotoMsgHolder);																			
			break;
		case RECE_TEXTMSG:		
			receiveTextMsgHolder = new ReceiveTextMsgHolder();				
			convertView = inflater.inflate(R.layout.formclient_chat_in, null);		
			receiveTextMsgHolder.ivReceiver = (ImageView) convertView.findViewById(R.id.message_iv_userphoto);
			receiveTextMsgHolder.tvReceiver = (TextView) convertView.findViewById(R.id.formclient_row_userid);
			receiveTextMsgHolder.tvReceiveMsg = (TextView) convertView.findViewById(R.id.formclient_row_msg);	
			receiveTextMsgHolder.tv_tip = (TextView)convertView.findViewById(R.id.tv_tip);
			receiveTextMsgHolder.tvReceiveMsg.setAutoLinkMask(Linkify.ALL);
			Linkify.addLinks(receiveTextMsgHolder.tvReceiveMsg, Linkify.ALL);
			receiveTextMsgHolder.tvReceiveMsg.setMovementMethod(LinkMovementMethod.getInstance());
			receiveTextMsgHolder.tvReceiveTime = (TextView) convertView.findViewById(R.id.formclient_row_date);
			convertView.setTag(receiveTextMsgHolder);				
			break;
		case RECE_RECORD:
			receiveVoiceMsgHolder = new ReceiveVoiceMsgHolder();
			convertView = inflater.inflate(R.layout.formclient_chat_voice_in_new, null);
			receiveVoiceMsgHolder.ivReceiver = (ImageView) convertView.findViewById(R.id.message_iv_userphoto);
			receiveVoiceMsgHolder.ivPlaySound = (ImageView) convertView.findViewById(R.id.iv_playsound);
			receiveVoiceMsgHolder.tvReceiver = (TextView) convertView.findViewById(R.id.formclient_row_userid);
			receiveVoiceMsgHolder.tvDuration = (TextView) convertView.findViewById(R.id.formclient_row_msg);
			receiveVoiceMsgHolder.tvReceiveTime = (TextView) convertView.findViewById(R.id.formclient_row_date);
			receiveVoiceMsgHolder.tv_tip = (TextView)convertView.findViewById(R.id.tv_tip);
			receiveVoiceMsgHolder.ll_voice = (LinearLayout)convertView.findViewById(R.id.ll_voice);
			convertView.setTag(receiveVoiceMsgHolder);
			break;
			
		case TXTPICMSG:	
			
			// The resend button and spinner for record-card rows are looked up here;
			// updateViewWithData drives them from the stored status.
			mSendTextPicMsgHolader = new SendTxtPicMsgHolder();
			convertView = inflater.inflate(R.layout.formclient_chat_txt_pic_out, null);
			mSendTextPicMsgHolader.receiverDoctorOrderOutTv = (TextView)convertView.findViewById(R.id.formclient_doctor_order_msg_out_tv);
			mSendTextPicMsgHolader.receiverDoctorTimeOutTv = (TextView)convertView.findViewById(R.id.formclient_doctor_rtime_msg_out_tv);
			mSendTextPicMsgHolader.tv_tip = (TextView)convertView.findViewById(R.id.tv_tip);
			mSendTextPicMsgHolader.receiverDoctorPhotoOutPicGv = (MyGridView)convertView.findViewById(R.id.formclient_doctor_msg_out_gv);
			mSendTextPicMsgHolader.receiverDoctorOrderOutIv = (ImageView)convertView.findViewById(R.id.message_iv_userphoto);	
			mSendTextPicMsgHolader.formclient_doctor_fenlei_msg_out_tv = (TextView)convertView.findViewById(R.id.formclient_doctor_fenlei_msg_out_tv);
			mSendTextPicMsgHolader.btn_resend_textphotomsg = (Button)convertView.findViewById(R.id.btn_resend_textphotomsg);
			mSendTextPicMsgHolader.pb_send_textphotomsg = (ProgressBar)convertView.findViewById(R.id.pb_send_textphotomsg);
			convertView.setTag(mSendTextPicMsgHolader);	

			break;
			
		case RECER_TXTPICMSG:		
			
			mReceiverTxtPicMsgHolder = new ReceiverTxtPicMsgHolder();	
			convertView = inflater.inflate(R.layout.formclient_chat_txt_pic_in, null);
			mReceiverTxtPicMsgHolder.receiverDoctorOrderTv = (TextView)convertView.findViewById(R.id.formclient_doctor_order_msg_tv);
			mReceiverTxtPicMsgHolder.tv_tip = (TextView)convertView.findViewById(R.id.tv_tip);
			mReceiverTxtPicMsgHolder.receiverDoctorTimeTv = (TextView)convertView.findViewById(R.id.formclient_doctor_rtime_msg_tv);
			mReceiverTxtPicMsgHolder.receiverDoctorPhotoPicGv = (MyGridView)convertView.findViewById(R.id.formclient_doctor_msg_gv);
			mReceiverTxtPicMsgHolder.receiverDoctorOrderIv = (ImageView)convertView.findViewById(R.id.message_iv_userphoto);
			convertView.setTag(mReceiverTxtPicMsgHolder);
		
			break;
			
		case SEND_H5:		
			
			mSendH5Holder = new SendH5Holder();
			convertView = inflater.inflate(R.layout.formclient_chat_h5_out, null);
			mSendH5Holder.tvSendMsg = (TextView) convertView.findViewById(R.id.formclient_row_msg);
			mSendH5Holder.tv_tip = (TextView)convertView.findViewById(R.id.tv_tip);		
			mSendH5Holder.ivSender = (ImageView)convertView.findViewById(R.id.iv_head);	
			mSendH5Holder.ll_h5 = (LinearLayout)convertView.findViewById(R.id.ll_h5);
			
			mSendH5Holder.message_iv_userphoto = (ImageView) convertView.findViewById(R.id.message_iv_userphoto);
			convertView.setTag(mSendH5Holder);	

			break;
		default:
			// An unknown type gets an empty View with no tag.
			convertView = new View(inflater.getContext());
			break;
		}
		return convertView;
	}

	

	/**
	 * 根据消息类型，初始化并填充各组件item_rv 数据
	 * 在此方法被调用之前一定已经 调用 {@link #createViewByType(int, View)}
	 * @param convertView
	 * @param parent
	 * @param type
	 * @param chatMsg
	 * @param previousMsg
	 * @param position
	 */
	private void updateViewWithData(View convertView, ViewGroup parent,
			int type, IMMessage chatMsg, IMMessage previousMsg, final int position) {
		
		// Each case casts the tag back to its holder type. A tag from a different type would throw
		// ClassCastException, which is why the view and the data must be built with the same type
		// code.
		switch (type) {
		case SEND_TEXTMSG:
			sendTextMsgHolder = (SendTextMsgHolder) convertView.getTag();
			updateSendTextMsg(sendTextMsgHolder ,parent, chatMsg, previousMsg, position);
			break;
		case SEND_RECORD:
			sendVoiceMsgHolder = (SendVoiceMsgHolder) convertView.getTag();
			updateSendVoiceMsg(sendVoiceMsgHolder, parent, chatMsg, previousMsg, position);
			break;
		case SEND_PIC:
			sendPhotoMsgHolder = (SendPhotoMsgHolder) convertView.getTag();
			updateSendPhotoMsg(sendPhotoMsgHolder, parent, chatMsg, previousMsg, position);
			break;
		case RECE_PIC:
			receivePhotoMsgHolder = (ReceivePhotoMsgHolder) convertView
					.getTag();
			updateReceivePhotoMsg(receivePhotoMsgHolder, parent, chatMsg,
					previousMsg, position);
			break;
		case RECE_TEXTMSG:
			receiveTextMsgHolder = (ReceiveTextMsgHolder) convertView.getTag();
			updateReceiveTextMsg(receiveTextMsgHolder,parent, chatMsg, previousMsg, position);
			break;
		case RECE_RECORD:
			receiveVoiceMsgHolder = (ReceiveVoiceMsgHolder) convertView.getTag();
			updateReceiveVoiceMsg(receiveVoiceMsgHolder, parent, chatMsg, previousMsg, position);
			break;
		case TXTPICMSG:
			mSendTextPicMsgHolader = (SendTxtPicMsgHolder)convertView.getTag();
			// The tip line is shown only above the first row.
			if (position == 0) {
				mSendTextPicMsgHolader.tv_tip.setVisibility(View.VISIBLE);
			}else{
				mSendTextPicMsgHolader.tv_tip.setVisibility(View.GONE);
			}
			if (chatMsg.getContent() != null) {
				// The message content is JSON that fastjson maps onto RecordSubEntity. If parsing
				// yields null, the case ends and the freshly inflated layout keeps its defaults.
				RecordSubEntity mRecordEnttiy = com.alibaba.fastjson.JSONObject.parseObject(chatMsg.getContent(), RecordSubEntity.class);
				if (mRecordEnttiy == null) {
					break;
				} else {
					// getPicUrl holds a JSON array string of picture URLs. A null result becomes
					// an empty array, so the grid simply shows nothing.
					mJsonArray = JSON.parseArray(mRecordEnttiy.getPicUrl());
					if (mJsonArray == null) {
						mJsonArray = new JSONArray();
					}
				}			
				mSendTextPicMsgHolader.receiverDoctorOrderOutTv.setText("医嘱："+mRecordEnttiy.getMedicaladvice().toString());
				mSendTextPicMsgHolader.receiverDoctorTimeOutTv.setText("时间："+mRecordEnttiy.getRtime().toString());
				// Without a category text, the category line is hidden.
				if (mRecordEnttiy.getFenlei_text()!=null) {
					mSendTextPicMsgHolader.formclient_doctor_fenlei_msg_out_tv.setText("分类："+mRecordEnttiy.getFenlei_text().toString());
				}else{
					mSendTextPicMsgHolader.formclient_doctor_fenlei_msg_out_tv.setVisibility(View.GONE);
				}
				// The avatar comes from the user's own "head" preference.
				imageLoader.displayImage(PreferenceUtils.getPrefString(mContext, "head", ""), mSendTextPicMsgHolader.receiverDoctorOrderOutIv, photooptions);
				mRecordAdapter = new RecordGridAdapter(mJsonArray);
				mSendTextPicMsgHolader.receiverDoctorPhotoOutPicGv.setAdapter(mRecordAdapter);
				// One picture gives 1 column, two give 2, and anything else, including zero, gives
				// 3.
				if (mJsonArray.size() == 1) {
					mSendTextPicMsgHolader.receiverDoctorPhotoOutPicGv.setNumColumns(1);
				}else if(mJsonArray.size() == 2){
					mSendTextPicMsgHolader.receiverDoctorPhotoOutPicGv.setNumColumns(2);
				}else{
					mSendTextPicMsgHolader.receiverDoctorPhotoOutPicGv.setNumColumns(3);
				}
				// The grid is half the display width wide and a fixed 300 pixels tall.
				mSendTextPicMsgHolader.receiverDoctorPhotoOutPicGv.setLayoutParams(new LinearLayout.LayoutParams(mActivity.getWindowManager().getDefaultDisplay().getWidth() / 2, 300));
				int msgStatus = 0;
				try {
					// Status comes from the database, not from the in-memory message. On a
					// ParseException it stays 0, which leads to a send.
					msgStatus = imMesssgetDao.findMsgById(chatMsg.getMsgId());			
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Status 0 sends again on every bind until the status changes. Unlike text and
				// voice rows, there is no network check here.
				if (msgStatus == 0) {
					mSendTextPicMsgHolader.pb_send_textphotomsg.setVisibility(View.VISIBLE);
					mSendTextPicMsgHolader.btn_resend_textphotomsg.setVisibility(View.GONE);
					Gson gson = new Gson();
					String json = gson.toJson(chatMsg);	
					XXApp.getInstance().getmXxService().sendMessage(chatMsg.getFromJid(), json ,chatMsg.getMsgId());				
				}else if(msgStatus == 1){
					mSendTextPicMsgHolader.pb_send_textphotomsg.setVisibility(View.GONE);
					mSendTextPicMsgHolader.btn_resend_textphotomsg.setVisibility(View.GONE);
				}else 	if(msgStatus == 2){
					mSendTextPicMsgHolader.pb_send_textphotomsg.setVisibility(View.GONE);
					mSendTextPicMsgHolader.btn_resend_textphotomsg.setVisibility(View.VISIBLE);
				}
				// Resend asks for confirmation first. On confirm, the message moves to the end of
				// the list with status 0, its database row is deleted and saved again, and the
				// recent-chat entry is updated or created before sending.
				mSendTextPicMsgHolader.btn_resend_textphotomsg.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
						alert.setTitle("提示")
				        .setMessage("确定重发？")
				        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The removal uses the position captured at bind time, so the list
								// must not have shifted since this row was bound.
								listMsg.remove(position);										
								HashMap<String, Object> map = new HashMap<String, Object>();
								chatMsg.setMsgStatus(0);
								map.put(chatMsg.getMsgId(), chatMsg);	
								listMsg.add(map);	
								imMesssgetDao.deleteChatById(chatMsg.getMsgId());
								imMesssgetDao.save(chatMsg);	
								List<RecentChat> list = null;
								try {
									list = recentChatDao.findAllRecentChat(chatMsg.getJid(), chatMsg.getFromJid());
								} catch (ParseException e1) {
									e1.printStackTrace();
								}
								// An existing recent-chat entry is updated with type TXTPICMSG. A
								// new entry is created with type 0. Both are marked as read.
								if (list.size() > 0) {
									ContentValues recentChatValues = new ContentValues();
									recentChatValues.put("type", TXTPICMSG);
									recentChatValues.put("isRead", 1);
									recentChatValues.put("time", chatMsg.getTime());
									recentChatValues.put("lastMsg", "[病历卡]");
									recentChatDao.updateRecentChat(recentChatValues, chatMsg.getJid(), chatMsg.getFromJid());					
								}else{
									RecentChat recentChat = new RecentChat();
									recentChat.setJid(chatMsg.getJid());
									recentChat.setFromjid(chatMsg.getFromJid());
									recentChat.setName(toname);
									recentChat.setTime(chatMsg.getTime());
									recentChat.setLastMsg("[病历卡]");
									recentChat.setHeadPicUrlStr(tohead);
									recentChat.setType(0);
									recentChat.setIsRead(1);
									recentChatDao.save(recentChat);
								}							
								// The list is refreshed before the message is sent.
								notifyDataSetChanged();			
								Gson gson = new Gson();
								String json = gson.toJson(chatMsg);											
								XXApp.getInstance().getmXxService().sendMessage(chatMsg.getFromJid(), json ,chatMsg.getMsgId());				
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								dialog.dismiss();
							}
						});		
						alert.create().show();	
					}
				});		
			}
	
			break;
		case RECER_TXTPICMSG:
			mReceiverTxtPicMsgHolder = (ReceiverTxtPicMsgHolder)convertView.getTag();
			if (position == 0) {
				mReceiverTxtPicMsgHolder.tv_tip.setVisibility(View.VISIBLE);
			}else{
				mReceiverTxtPicMsgHolder.tv_tip.setVisibility(View.GONE);
			}
			// Incoming record cards have no null check on the content before parsing; a null
			// entity ends the case.
			RecordSubEntity mRecordEnttiy = com.alibaba.fastjson.JSONObject.parseObject(chatMsg.getContent(), RecordSubEntity.class);
			if (mRecordEnttiy == null) {
				break;
			}
			mReceiverTxtPicMsgHolder.receiverDoctorTimeTv.setText("时间："+mRecordEnttiy.getRtime().toString());
			mReceiverTxtPicMsgHolder.receiverDoctorOrderTv.setText("医嘱："+mRecordEnttiy.getMedicaladvice().toString());
			// The avatar of this incoming row is also loaded from the user's own "head"
			// preference.
			imageLoader.displayImage(PreferenceUtils.getPrefString(mContext, "head", ""), mReceiverTxtPicMsgHolder.receiverDoctorOrderIv, photooptions);
			JSONArray pics = JSON.parseArray(mRecordEnttiy.getPicUrl());
			// A null picture array becomes an empty one, so getCount returns 0.
			mRecordAdapter = new RecordGridAdapter(pics == null ? new JSONArray() : pics);

			mReceiverTxtPicMsgHolder.receiverDoctorPhotoPicGv.setAdapter(mRecordAdapter);
		
			break;
		case SEND_H5:
			mSendH5Holder = (SendH5Holder)convertView.getTag();
			updateSendH5Msg(mSendH5Holder ,parent, chatMsg, previousMsg, position);
			break;
		default:
			break;
		}
	}

	/**
	 * Views of an outgoing page-link row.
	 */
	public static class SendH5Holder {
		public TextView tv_tip;
		public ImageView ivSender;
		public TextView tvSendMsg;
		public LinearLayout ll_h5;
		public ImageView message_iv_userphoto;
	}
	
	/**
	 * Views of an outgoing record-card row, including its resend button and spinner.
	 */
	public static class SendTxtPicMsgHolder {
		public TextView tv_tip;
		public TextView formclient_doctor_fenlei_msg_out_tv;
		public TextView receiverDoctorOrderOutTv;
		public TextView receiverDoctorTimeOutTv;	
		public ImageView receiverDoctorOrdertOutIv;
		public MyGridView receiverDoctorPhotoOutPicGv;
		public ImageView receiverDoctorOrderOutIv;	
		public Button btn_resend_textphotomsg;
		public ProgressBar pb_send_textphotomsg;
	}
	
	/**
	 * Views of an incoming record-card row; it has no send controls.
	 */
	public static class ReceiverTxtPicMsgHolder {
		public TextView tv_tip;
		public TextView receiverDoctorOrderTv;
		public TextView receiverDoctorTimeTv;	
		public ImageView receiverDoctorOrderIv;
		public MyGridView receiverDoctorPhotoPicGv;
	}
	
	/**
	 * Views of an outgoing text row.
	 */
	public static class SendTextMsgHolder {
		public TextView tv_tip;
		public ImageView ivSender;
		public TextView tvSender, tvSendMsg, tvSendTime;
		public Button btn_resend_textmsg;
		public ProgressBar  pb_send_textmsg;				
	}

	/**
	 * Views of an outgoing voice row; ll_voice is the bubble whose width follows the clip length.
	 */
	public static class SendVoiceMsgHolder {
		public TextView tv_tip;
		public ImageView ivSender;
		public TextView tvSender, tvSendMsg, tvDuration, tvSendTime;
		public ImageView ivPlaySound;
		public Button btn_resend_voicemsg;
		public ProgressBar  pb_send_voicemsg;	
		public LinearLayout ll_voice;
	}

	/**
	 * Views of an outgoing picture row.
	 */
	public static class SendPhotoMsgHolder {
		public TextView tv_tip;
		public ImageView ivSender;
		public TextView tvSender, tvSendMsg, tvSendTime;
		public ImageView ivSendPhoto;
		public Button btn_resend_photomsg;
		public ProgressBar  pb_send_photomsg;		
	}

	/**
	 * Views of an incoming picture row.
	 */
	public static class ReceivePhotoMsgHolder {
		public TextView tv_tip;
		public ImageView ivReceiver;
		public TextView tvReceiver, tvReceiveTime;
		public ImageView ivReceivePhoto;
	}

	/**
	 * Views of an incoming text row.
	 */
	public static class ReceiveTextMsgHolder {
		public TextView tv_tip;
		public ImageView ivReceiver;
		public TextView tvReceiveTime, tvReceiver, tvReceiveMsg;

	}

	/**
	 * Views of an incoming voice row.
	 */
	public static class ReceiveVoiceMsgHolder {
		public TextView tv_tip;
		public ImageView ivReceiver;
		public TextView tvReceiver, tvDuration, tvReceiveTime;
		public ImageView ivPlaySound;
		public LinearLayout ll_voice;
	}
	/**
	 * Shared scratch references. createViewByType and updateViewWithData overwrite them, so each
	 * holds only the holder of the row bound most recently.
	 */
	SendTextMsgHolder sendTextMsgHolder = null;
	SendVoiceMsgHolder sendVoiceMsgHolder = null;
	SendPhotoMsgHolder sendPhotoMsgHolder = null;
	ReceivePhotoMsgHolder receivePhotoMsgHolder = null;
	ReceiveTextMsgHolder receiveTextMsgHolder = null;
	ReceiveVoiceMsgHolder receiveVoiceMsgHolder = null;
	SendTxtPicMsgHolder  mSendTextPicMsgHolader = null;
	ReceiverTxtPicMsgHolder mReceiverTxtPicMsgHolder = null;
	SendH5Holder mSendH5Holder = null;

	/**
	 * Fills a record card's grid with one image per element of the JSON URL array it was built
	 * with.
	 */
	class RecordGridAdapter extends BaseAdapter{
		private JSONArray mJsonArrays;	
		public RecordGridAdapter(JSONArray mJsonArray) {		
			this.mJsonArrays = mJsonArray;
		}
		@Override
		public int getCount() {
			// A null array would throw here, which is why both callers pass an empty array in
			// place of null.
			return mJsonArrays.size();
		}
		@Override
		public Object getItem(int postion) {
			return null;
		}
		@Override
		public long getItemId(int postion) {
			return 0;
		}
		/**
		 * A single holder field reused by each getView call of this grid.
		 */
		RecorderHolader mRecorderHolder;
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			// Unlike the outer adapter, this grid reuses convertView and gets its holder back from
			// the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.chat_item_reccord, null);
			    mRecorderHolder = new RecorderHolader();
			    mRecorderHolder.chatItemImageView = (ImageView)convertView.findViewById(R.id.chat_item_imageview);
			    convertView.setTag(mRecorderHolder);
			}else{
				mRecorderHolder = (RecorderHolader)convertView.getTag();
			}
			mRecorderHolder.chatItemImageView.setTag(mJsonArrays.get(position));
			// Cells are square and shrink as the picture count grows. On a 1080-pixel screen one
			// picture is 540, two are 270 each, and three or more are 180 each.
			int w = T.getDeviceWidth((Activity) mContext);
			if (mJsonArrays.size() == 1) {
				mRecorderHolder.chatItemImageView.setLayoutParams(new LinearLayout.LayoutParams(w / 2, w / 2));
			}	else if (mJsonArrays.size() == 2) {
				mRecorderHolder.chatItemImageView.setLayoutParams(new LinearLayout.LayoutParams(w / 4, w / 4));
			}else{
				mRecorderHolder.chatItemImageView.setLayoutParams(new LinearLayout.LayoutParams(w / 6, w / 6));
			}		
			// The tag was just set to this same element, so for string elements the test passes
			// and the image loads. For elements of other kinds it fails, and the cell gets no
			// image and no click.
			if (mRecorderHolder.chatItemImageView.getTag().equals(mJsonArrays.get(position).toString())) {
				imageLoader.displayImage(mJsonArrays.get(position).toString(), mRecorderHolder.chatItemImageView, options);	
				mRecorderHolder.chatItemImageView.setOnClickListener(new OnClickListener() {				
					@Override
					public void onClick(View v) {
						// The viewer receives the whole URL array as a JSON string plus the tapped
						// index.
						Intent mIntent = new Intent(mContext,BigImageSubActivity.class);
						mIntent.putExtra("json",mJsonArrays.toString());
						mIntent.putExtra("index",position);
						mContext.startActivity(mIntent);
						((Activity) mContext).overridePendingTransition(R.anim.zoom_enter, 0);  
					}
				});
			}
			return convertView;
		}	
	}	
	/**
	 * Holds the single image view of a grid cell.
	 */
	class RecorderHolader{
	private ImageView chatItemImageView;
	}
	
	private void updateSendTextMsg(SendTextMsgHolder sendTextMsgHolder, ViewGroup parent, IMMessage chatMsg, 
            IMMessage previousMsg,final  int position) {		
		// The tip line appears only above the first row.
		if (position == 0) {
			sendTextMsgHolder.tv_tip.setVisibility(View.VISIBLE);
		}else{
			sendTextMsgHolder.tv_tip.setVisibility(View.GONE);
		}		
		int msgStatus = 0;
		try {
			// On a ParseException the status stays 0 and the row is treated as pending.
			msgStatus = imMesssgetDao.findMsgById(chatMsg.getMsgId());			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A pending row is sent on every bind while the network is up. With no network, the row is
		// marked as 2 in the database and the resend button shows at once.
		if (msgStatus == 0) {
			sendTextMsgHolder.pb_send_textmsg.setVisibility(View.VISIBLE);
			sendTextMsgHolder.btn_resend_textmsg.setVisibility(View.GONE);
			if (NetUtil.isNetworkConnected(mContext)) {
				Gson gson = new Gson();
				String json = gson.toJson(chatMsg);	
				XXApp.getInstance().getmXxService().sendMessage(chatMsg.getFromJid(), json ,chatMsg.getMsgId());				
			}else{
				imMesssgetDao.updateMsgStatus(2,chatMsg.getMsgId());
				sendTextMsgHolder.pb_send_textmsg.setVisibility(View.GONE);
				sendTextMsgHolder.btn_resend_textmsg.setVisibility(View.VISIBLE);
			}			
		}else if(msgStatus == 1){
			sendTextMsgHolder.pb_send_textmsg.setVisibility(View.GONE);
			sendTextMsgHolder.btn_resend_textmsg.setVisibility(View.GONE);
		}else 	if(msgStatus == 2){
			sendTextMsgHolder.pb_send_textmsg.setVisibility(View.GONE);
			sendTextMsgHolder.btn_resend_textmsg.setVisibility(View.VISIBLE);
		}		
		// Confirmed resend moves the message to the end of the list with status 0, rewrites its
		// database row, updates or creates the recent-chat entry with the text as last message,
		// refreshes, and sends.
		sendTextMsgHolder.btn_resend_textmsg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				alert.setTitle("提示")
		        .setMessage("确定重发？")
		        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Uses the position captured at bind time.
						listMsg.remove(position);										
						HashMap<String, Object> map = new HashMap<String, Object>();
						chatMsg.setMsgStatus(0);
						map.put(chatMsg.getMsgId(), chatMsg);	
						listMsg.add(map);	
						imMesssgetDao.deleteChatById(chatMsg.getMsgId());
						imMesssgetDao.save(chatMsg);	
						List<RecentChat> list = null;
						try {
							list = recentChatDao.findAllRecentChat(chatMsg.getJid(), chatMsg.getFromJid());
						} catch (ParseException e1) {
							e1.printStackTrace();
						}
						if (list.size() > 0) {
							ContentValues recentChatValues = new ContentValues();
							recentChatValues.put("type", SEND_TEXTMSG);
							recentChatValues.put("isRead", 1);
							recentChatValues.put("time", chatMsg.getTime());
							recentChatValues.put("lastMsg", chatMsg.getContent());
							recentChatDao.updateRecentChat(recentChatValues, chatMsg.getJid(), chatMsg.getFromJid());					
						}else{
							RecentChat recentChat = new RecentChat();
							recentChat.setJid(chatMsg.getJid());
							recentChat.setFromjid(chatMsg.getFromJid());
							recentChat.setName(toname);
							recentChat.setTime(chatMsg.getTime());
							recentChat.setLastMsg(chatMsg.getContent());
							recentChat.setHeadPicUrlStr(tohead);
							recentChat.setType(0);
							recentChat.setIsRead(1);
							recentChatDao.save(recentChat);
						}							
						notifyDataSetChanged();			
						Gson gson = new Gson();
						String json = gson.toJson(chatMsg);											
						XXApp.getInstance().getmXxService().sendMessage(chatMsg.getFromJid(), json ,chatMsg.getMsgId());				
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.dismiss();
					}
				});		
				alert.create().show();	
			}
		});		
		// The sender's own avatar comes from the "head" preference.
		imageLoader.displayImage(PreferenceUtils.getPrefString(mContext, "head", ""), sendTextMsgHolder.ivSender, photooptions);
		// 设置聊天时间
		long pretime = 0;
		// On the first row pretime stays 0, so any real timestamp is more than ten minutes past it
		// and the first row always shows a time header.
		if (previousMsg != null) {
			pretime =Long.valueOf(previousMsg.getTime());
		}	
		long time = Long.valueOf(chatMsg.getTime());
		// The header appears only when the gap exceeds ten minutes; otherwise the freshly inflated
		// view keeps the visibility set in its layout.
		if (isOverTenMin( time, pretime)) {
			String t = TimeUtil.getDateConvert(chatMsg.getTime(), 16);
			sendTextMsgHolder.tvSendTime.setVisibility(View.VISIBLE);
			sendTextMsgHolder.tvSendTime.setText(t);
		}			
		// A null content leaves the bubble text as the layout set it.
		if (chatMsg.getContent() != null) {
			sendTextMsgHolder.tvSendMsg.setText(XMPPHelper.convertNormalStringToSpannableString(mContext,
					chatMsg.getContent(), true));
		}			
		// Long press opens the shared dialog with a copy button, which calls viewLongClick for
		// this row. Returning false leaves the long press unconsumed.
		sendTextMsgHolder.tvSendMsg.setOnLongClickListener(new android.view.View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				dialog.show();
				dialog.dialog_btn.setText("复制");
				dialog.dialog_btn.setOnClickListener(new OnClickListener() {
		
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						viewLongClick(listMsg, position, mContext);
					}
				});
				return false;
			}
		});
	}
	
	private void updateReceiveTextMsg(ReceiveTextMsgHolder  holder, ViewGroup parent, IMMessage chatMsg, 
            IMMessage previousMsg, int position) {		
		if (position == 0) {
			holder.tv_tip.setVisibility(View.VISIBLE);
		}else{
			holder.tv_tip.setVisibility(View.GONE);
		}
		// The sender's avatar URL is looked up by sender id; a null result makes the image loader
		// show the empty-URI placeholder.
		String head = userHeadDao.findUserhaed(chatMsg.getFromJid());
		// When the content equals this fixed greeting and no avatar is stored, the avatar is built
		// from the "dhead" preference, and only on row 0. Other rows with that greeting keep the
		// layout's image.
		if ("糖友您好，我是您的主治医生，接下来的时间里让我帮助您一起来控糖吧！如遇问题，记得随时与我联系！".equals(chatMsg.getContent()) && head == null) {
			chatMsg.getHeadPicUrlStr();
			
			if (position == 0) {		
				imageLoader.displayImage("http://api.app.example:8000/"+PreferenceUtils.getPrefString(mActivity, "dhead", ""), holder.ivReceiver, photooptions);
			}
		}else {	
		
			imageLoader.displayImage(head, holder.ivReceiver, photooptions);
		}
		long pretime = 0;
		if (previousMsg != null) {
			pretime =Long.valueOf(previousMsg.getTime());
		}	
		long time = Long.valueOf(chatMsg.getTime());
		if (isOverTenMin( time, pretime)) {
			String t = TimeUtil.getDateConvert(chatMsg.getTime(), 16);
			holder.tvReceiveTime.setVisibility(View.VISIBLE);
			holder.tvReceiveTime.setText(t);
		}			
		// The content is converted to a spannable string with no null check.
		holder.tvReceiveMsg.setText(XMPPHelper
				.convertNormalStringToSpannableString(mContext,
						chatMsg.getContent(), true));	
		// Tapping the avatar opens the sender's information screen through headClick.
		holder.ivReceiver.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				headClick(chatMsg.getFromJid());
			}
		});
		holder.tvReceiveMsg.setOnLongClickListener(new android.view.View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				dialog.show();
				dialog.dialog_btn.setText("复制");
				dialog.dialog_btn.setOnClickListener(new OnClickListener() {
		
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						viewLongClick(listMsg, position, mContext);
					}
				});
				return false;
			}
		});
	}

	/**
	 * The row keeps its state in the database: the handler writes the uploaded URL only there, so
	 * the database copy, not the list item, decides what is shown and sent.
	 */
	@SuppressLint("NewApi")
	private void updateSendPhotoMsg(SendPhotoMsgHolder  holder, ViewGroup parent, IMMessage chatMsg, 
            IMMessage previousMsg, final  int position) {	
		
		if (position == 0) {		
			holder.tv_tip.setVisibility(View.VISIBLE);	
		}else{
			holder.tv_tip.setVisibility(View.GONE);
		}
		int msgStatus = 0;
		IMMessage dbchatMsg = null;
		try {
			// If either lookup throws, dbchatMsg can stay null and msgStatus stays 0.
			dbchatMsg = imMesssgetDao.findChatById(chatMsg.getMsgId());		
			msgStatus = imMesssgetDao.findMsgById(chatMsg.getMsgId());			
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// A pending row is sent, as its database copy that carries the URL, only once a URL is
		// stored. While the URL is empty the row waits for the upload to finish.
		if (msgStatus == 0) {	
			holder.pb_send_photomsg.setVisibility(View.VISIBLE);
			holder.btn_resend_photomsg.setVisibility(View.GONE);
			if (!dbchatMsg.getPicUrlStr().equals("")) {
				Gson gson = new Gson();
				String json = gson.toJson(dbchatMsg);								
				XXApp.getInstance().getmXxService().sendMessage(chatMsg.getFromJid(), json ,chatMsg.getMsgId());
			}
		}else if(msgStatus == 1){
			holder.pb_send_photomsg.setVisibility(View.GONE);
			holder.btn_resend_photomsg.setVisibility(View.GONE);
		}else 	if(msgStatus == 2){
			holder.pb_send_photomsg.setVisibility(View.GONE);
			holder.btn_resend_photomsg.setVisibility(View.VISIBLE);
		}		
		// Confirmed resend rewrites the database row and sets status 0 explicitly. It then starts
		// a new upload when no URL is stored, otherwise it sends straight away.
		holder.btn_resend_photomsg.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				alert.setTitle("提示")
		        .setMessage("确定重发？")
		        .setPositiveButton("确定", new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listMsg.remove(position);										
						HashMap<String, Object> map = new HashMap<String, Object>();
						chatMsg.setMsgStatus(0);
						map.put(chatMsg.getMsgId(), chatMsg);	
						listMsg.add(map);	
						imMesssgetDao.deleteChatById(chatMsg.getMsgId());
						imMesssgetDao.save(chatMsg);	
						imMesssgetDao.updateMsgStatus(0,chatMsg.getMsgId());
						List<RecentChat> list = null;
						try {
							list = recentChatDao.findAllRecentChat(chatMsg.getJid(), chatMsg.getFromJid());
						} catch (ParseException e) {
							e.printStackTrace();
						}
						if (list.size() > 0) {
							ContentValues recentChatValues = new ContentValues();
							recentChatValues.put("type", SEND_PIC);
							recentChatValues.put("isRead", 1);
							recentChatValues.put("time", chatMsg.getTime());
							recentChatValues.put("lastMsg", "[图片]");
							recentChatDao.updateRecentChat(recentChatValues, chatMsg.getJid(), chatMsg.getFromJid());					
						}else{
							RecentChat recentChat = new RecentChat();
							recentChat.setJid(chatMsg.getJid());
							recentChat.setFromjid(chatMsg.getFromJid());
							recentChat.setName(toname);
							recentChat.setTime(chatMsg.getTime());
							recentChat.setLastMsg("[图片]");
							recentChat.setHeadPicUrlStr(tohead);
							recentChat.setType(0);
							recentChat.setIsRead(1);
							recentChatDao.save(recentChat);
						}							
						notifyDataSetChanged();	
						// The spinner is shown on this holder at once, before the refresh rebinds
						// the row.
						holder.pb_send_photomsg.setVisibility(View.VISIBLE);
						holder.btn_resend_photomsg.setVisibility(View.GONE);
						Gson gson = new Gson();
						String json = gson.toJson(chatMsg);	
							// The message id is recorded before the upload starts, so the rebind
							// caused by the refresh does not start a second one.
							if (chatMsg.getPicUrlStr().equals("")) {
								mUploadMsgIds.add(chatMsg.getMsgId());
								NetUtil.uploadClick(mContext, chatMsg.getPicPath() ,chatMsg.getMsgId());
							}else{
									XXApp.getInstance().getmXxService().sendMessage(chatMsg.getFromJid(), json ,chatMsg.getMsgId());
							}																
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.dismiss();
					}
				});		
				alert.create().show();			
			}
		});		
		// The sender's own avatar comes from the "head" preference.
		imageLoader.displayImage(PreferenceUtils.getPrefString(mContext, "head", ""), holder.ivSender, photooptions);
		// 设置聊天时间
		long pretime = 0;
		if (previousMsg != null) {
			pretime =Long.valueOf(previousMsg.getTime());
		}	
		long time = Long.valueOf(chatMsg.getTime());
		if (isOverTenMin( time, pretime)) {
			String t = TimeUtil.getDateConvert(chatMsg.getTime(), 16);
			holder.tvSendTime.setVisibility(View.VISIBLE);
			holder.tvSendTime.setText(t);
		}			
		// URL, path and id come from the database copy, which reflects the handler's updates.
		String picurl = dbchatMsg.getPicUrlStr();
		String picpath = dbchatMsg.getPicPath();
		String msgId =  dbchatMsg.getMsgId();
		// An uploaded picture loads from its URL; otherwise the local file loads through a file
		// URI.
		if (picurl != null && !picurl.equals("")) {
				imageLoader.displayImage(picurl, holder.ivSendPhoto, options);
			}else{
				imageLoader.displayImage("file:///"+picpath, holder.ivSendPhoto, options);
			}
		// Binding starts the upload once, while the row is pending and no URL is stored. The
		// handler above records the URL when the upload finishes.
		if (picurl.equals("")&& msgStatus == 0 && mUploadMsgIds.add(msgId)) {
			NetUtil.uploadClick(mContext, picpath ,msgId);
		}
		holder.ivSendPhoto.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Passing null as the icon makes viewClick open the picture viewer.
				viewClick(listMsg, position,null);
			}
		});
				
	}
	
	private void updateReceivePhotoMsg(ReceivePhotoMsgHolder  holder, ViewGroup parent, IMMessage chatMsg, 
            IMMessage previousMsg, final  int position) {		
		if (position == 0) {
			holder.tv_tip.setVisibility(View.VISIBLE);	
		}else{
			holder.tv_tip.setVisibility(View.GONE);		
		}
		String	head = userHeadDao.findUserhaed(chatMsg.getFromJid());
		// The avatar is reset to the default image first, so a recycled image never shows while
		// the new one loads.
		holder.ivReceiver.setImageResource(R.drawable.nan);
		imageLoader.displayImage(head, holder.ivReceiver, photooptions);
		// The raw time string is written first. It is replaced by the formatted time only when the
		// gap exceeds ten minutes.
		holder.tvReceiveTime.setText(chatMsg.getTime());
		// 设置聊天时间
		long pretime = 0;
		if (previousMsg != null) {
			pretime =Long.valueOf(previousMsg.getTime());
		}	
		long time = Long.valueOf(chatMsg.getTime());
		if (isOverTenMin( time, pretime)) {
			String t = TimeUtil.getDateConvert(chatMsg.getTime(), 16);
			holder.tvReceiveTime.setVisibility(View.VISIBLE);
			holder.tvReceiveTime.setText(t);
		}		
		// Incoming pictures load from the URL carried by the message itself.
		imageLoader.displayImage(chatMsg.getPicUrlStr(), holder.ivReceivePhoto, options);
		holder.ivReceivePhoto.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				viewClick(listMsg, position,null);
			}
		});
		holder.ivReceiver.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				headClick(chatMsg.getFromJid());
			}
		});

	}
	
	/**
	 * The status handling matches text rows: pending rows send while online and are marked 2 while
	 * offline.
	 */
	private void updateSendVoiceMsg(SendVoiceMsgHolder holder, ViewGroup parent, IMMessage chatMsg, 
            IMMessage previousMsg, final  int position) {
		if (position == 0) {
			holder.tv_tip.setVisibility(View.VISIBLE);
		}else{
			holder.tv_tip.setVisibility(View.GONE);
		}
		int msgStatus = 0;
		try {
			msgStatus = imMesssgetDao.findMsgById(chatMsg.getMsgId());			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (msgStatus == 0) {
			holder.pb_send_voicemsg.setVisibility(View.VISIBLE);
			holder.btn_resend_voicemsg.setVisibility(View.GONE);
			if (NetUtil.isNetworkConnected(mContext)) {
				Gson gson = new Gson();
				String json = gson.toJson(chatMsg);	
				XXApp.getInstance().getmXxService().sendMessage(chatMsg.getFromJid(), json ,chatMsg.getMsgId());				
			}else{
				imMesssgetDao.updateMsgStatus(2,chatMsg.getMsgId());
				holder.pb_send_voicemsg.setVisibility(View.GONE);
				holder.btn_resend_voicemsg.setVisibility(View.VISIBLE);
			}			
		}else if(msgStatus == 1){
			holder.pb_send_voicemsg.setVisibility(View.GONE);
			holder.btn_resend_voicemsg.setVisibility(View.GONE);
		}else 	if(msgStatus == 2){
			holder.pb_send_voicemsg.setVisibility(View.GONE);
			holder.btn_resend_voicemsg.setVisibility(View.VISIBLE);
		}		
		// Confirmed resend follows the text-row flow, with the recent-chat entry showing a voice
		// label.
		holder.btn_resend_voicemsg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				alert.setTitle("提示")
		        .setMessage("确定重发？")
		        .setPositiveButton("确定", new DialogInterface.OnClickListener() {				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listMsg.remove(position);										
						HashMap<String, Object> map = new HashMap<String, Object>();
						chatMsg.setMsgStatus(0);
						map.put(chatMsg.getMsgId(), chatMsg);	
						listMsg.add(map);	
						imMesssgetDao.deleteChatById(chatMsg.getMsgId());
						imMesssgetDao.save(chatMsg);	
						List<RecentChat> list = null;
						try {
							list = recentChatDao.findAllRecentChat(chatMsg.getJid(), chatMsg.getFromJid());
						} catch (ParseException e1) {
							e1.printStackTrace();
						}
						if (list.size() > 0) {
							ContentValues recentChatValues = new ContentValues();
							recentChatValues.put("type", SEND_RECORD);
							recentChatValues.put("isRead", 1);
							recentChatValues.put("time", chatMsg.getTime());
							recentChatValues.put("lastMsg", "[语音]");
							recentChatDao.updateRecentChat(recentChatValues, chatMsg.getJid(), chatMsg.getFromJid());					
						}else{
							RecentChat recentChat = new RecentChat();
							recentChat.setJid(chatMsg.getJid());
							recentChat.setFromjid(chatMsg.getFromJid());
							recentChat.setName(toname);
							recentChat.setTime(chatMsg.getTime());
							recentChat.setLastMsg("[语音]");
							recentChat.setHeadPicUrlStr(tohead);
							recentChat.setType(0);
							recentChat.setIsRead(1);
							recentChatDao.save(recentChat);
						}							
						notifyDataSetChanged();			
						Gson gson = new Gson();
						String json = gson.toJson(chatMsg);											
						XXApp.getInstance().getmXxService().sendMessage(chatMsg.getFromJid(), json ,chatMsg.getMsgId());	
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {						
						dialog.dismiss();
					}
				});		
				alert.create().show();	
			}
		});	
		imageLoader.displayImage(PreferenceUtils.getPrefString(mContext, "head", ""), holder.ivSender, photooptions);
		// Tapping the bubble plays or pauses the clip and animates this row's play icon.
		holder.ll_voice.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				viewClick(listMsg, position,holder.ivPlaySound);		
			}
		});	
		// Voice content is "base64" followed by "seconds;data". Example: "base64" followed by
		// "12;..." gives 12" as the label, and on a 1080-pixel screen a width of 216 + 12.6 × 12 =
		// 367.
		if (chatMsg.getContent().startsWith("base64")) {
			final String receive_msg1 = chatMsg.getContent().substring(6);
			String[] str_split = receive_msg1.split(";");
			holder.tvDuration.setText(String.valueOf(str_split[0] + "\""));
			ViewGroup.LayoutParams lp = holder.ll_voice.getLayoutParams();
			lp.width = (int) (mMinItemWidth + (mMaxItemWidth / 60f)
					* Integer.valueOf(str_split[0]));
			// Clips of about 43 seconds or more reach the maximum width; a 60-second clip would
			// need 972 and is capped at 756.
			if (lp.width > mMaxItemWidth) {
				lp.width = mMaxItemWidth;
			}
			holder.ll_voice.setLayoutParams(lp);
		}
		
		// pretime stays 0 on the first row, so that row always shows a time header.
		long pretime = 0;
		if (previousMsg != null) {
			pretime =Long.valueOf(previousMsg.getTime());
		}	
		long time = Long.valueOf(chatMsg.getTime());
		if (isOverTenMin( time, pretime)) {
			String t = TimeUtil.getDateConvert(chatMsg.getTime(), 16);
			holder.tvSendTime.setVisibility(View.VISIBLE);
			holder.tvSendTime.setText(t);
		}
		
	}
	
	private void updateReceiveVoiceMsg(ReceiveVoiceMsgHolder  holder, ViewGroup parent, IMMessage chatMsg, 
            IMMessage previousMsg, final  int position) {
		if (position == 0) {
			holder.tv_tip.setVisibility(View.VISIBLE);
		}else{
			holder.tv_tip.setVisibility(View.GONE);
		}
		// The sender's avatar is looked up by sender id.
		String	head = userHeadDao.findUserhaed(chatMsg.getFromJid());
		imageLoader.displayImage(head, holder.ivReceiver, photooptions);
		holder.ll_voice.setOnClickListener(new OnClickListener() {		
		@Override
		public void onClick(View v) {
			viewClick(listMsg, position,holder.ivPlaySound);
			
			}
		});
		// The same "base64" + "seconds;data" format and width rule as outgoing voice rows.
		if (chatMsg.getContent().startsWith("base64")) {
			String receive_msg1 = chatMsg.getContent().substring(6);
			String[] str_split = receive_msg1.split(";");
			holder.tvDuration.setText(String.valueOf(str_split[0] + "\""));
			
			ViewGroup.LayoutParams lp = holder.ll_voice.getLayoutParams();
			lp.width = (int) (mMinItemWidth + (mMaxItemWidth / 60f)
					* Integer.valueOf(str_split[0]));
			if (lp.width > mMaxItemWidth) {
				lp.width = mMaxItemWidth;
			}
			holder.ll_voice.setLayoutParams(lp);
		}
		long pretime = 0;
		if (previousMsg != null) {
			pretime =Long.valueOf(previousMsg.getTime());
		}	
		long time = Long.valueOf(chatMsg.getTime());
		if (isOverTenMin( time, pretime)) {
			String t = TimeUtil.getDateConvert(chatMsg.getTime(), 16);
			holder.tvReceiveTime.setVisibility(View.VISIBLE);
			holder.tvReceiveTime.setText(t);
		}
		// Tapping the avatar opens the sender's information screen.
		holder.ivReceiver.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				headClick(chatMsg.getFromJid());
			}
		});
	}
	
	
	private void updateSendH5Msg(SendH5Holder  holder, ViewGroup parent, IMMessage chatMsg, 
            IMMessage previousMsg, final  int position) {
		
		if (position == 0) {
			holder.tv_tip.setVisibility(View.VISIBLE);
		}else{
			holder.tv_tip.setVisibility(View.GONE);
		}
		
		
		int msgStatus = 0;
		try {
			msgStatus = imMesssgetDao.findMsgById(chatMsg.getMsgId());			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A pending page-link message is sent while online and marked 2 while offline. This layout
		// has no spinner or resend button, so the status is not shown.
		if (msgStatus == 0) {
			
			if (NetUtil.isNetworkConnected(mContext)) {
				Gson gson = new Gson();
				String json = gson.toJson(chatMsg);	
				XXApp.getInstance().getmXxService().sendMessage(chatMsg.getFromJid(), json ,chatMsg.getMsgId());				
			}else{
				imMesssgetDao.updateMsgStatus(2,chatMsg.getMsgId());
			
			}			
		}
		
		// The bubble text comes from getResult_pic.
		holder.tvSendMsg.setText(chatMsg.getResult_pic());
		
		if (position == 0) {
			holder.tv_tip.setVisibility(View.VISIBLE);
		}else{
			holder.tv_tip.setVisibility(View.GONE);
		}
		imageLoader.displayImage(PreferenceUtils.getPrefString(mContext, "head", ""), holder.message_iv_userphoto, photooptions);
		// Tapping opens the page URL in XueTangFXActivity with flag 1.
		holder.ll_h5.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				
				Util.print("卡了--h5_url--"+chatMsg.getH5_url());
				
				Intent intent = new Intent(mContext, XueTangFXActivity.class);
				intent.putExtra("h5_url", chatMsg.getH5_url());
				intent.putExtra("flag", 1);
				mContext.startActivity(intent);
			}
		});

	}
	
	
	
	/**
	 * Formats both millisecond times as year-month-day in the default time zone and compares the
	 * strings.
	 */
	public boolean isSameDay(long time1, long time2) {
		Date day1 = new Date(time1);
		Date day2 = new Date(time2);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String ds1 = sdf.format(day1);
		String ds2 = sdf.format(day2);
		if (ds1.equals(ds2)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only when time1 is more than 600,000 ms (ten minutes) after time2. Example: 1,000,000
	 * and 400,000 differ by exactly 600,000, which returns false.
	 */
	public boolean isOverTenMin(long time1, long time2) {

		long cha = time1 - time2;
		long tenmin = 1000 * 60 * 10;
		if (cha > tenmin) {
			return true;
		} else {
			return false;
		}

	}
	
	
	/**
	 * The id is the part before the first '@'; without an '@' the whole string is used.
	 */
	public void headClick(String dJid){
		String pDruid = dJid.split("@")[0];
		T.showShort(mContext, "头像点击--"+pDruid);
		// The information screen receives the stored uid, the token and that id.
		Intent intent = new Intent(mActivity, Doctor_Information_HTML5.class);
		intent.putExtra("uid",uid);
		intent.putExtra("token", token);
		intent.putExtra("pDruid", pDruid);
		mActivity.startActivity(intent);
		
	}
	
	
	/**
	 * The message is taken from the row's map the same way as in getView.
	 */
	public void viewClick(List<HashMap<String, Object>> listMsg,int postion,ImageView animationIV){	
		Iterator<Map.Entry<String, Object>> it = listMsg.get(postion) // 得到数据源对应位置的HashMap
				.entrySet().iterator();// 获得HashMap的的entrySet的迭代器
		Object o =null;
		while (it.hasNext()) {// 判断有没有下一个元素，有就执行下面的
			Map.Entry<String, Object> entry = it.next();// 迭代器的指针指向的entry
			String key = entry.getKey();
			o = entry.getValue();// 取键名对应的数据源中的实体类对象
		}
		if (o instanceof IMMessage) {
			IMMessage itemMsg = (IMMessage) o;
			// Codes 1 and 5 (SEND_RECORD, RECE_RECORD) go to playOrpause with the row's icon.
			if (itemMsg.getType() == 1 ||itemMsg.getType() == 5) {
				playOrpause(itemMsg,postion,animationIV,itemMsg.getType());
			}
			// Codes 2 and 3 open the viewer with the URL from the database copy, so a sent picture
			// shows its uploaded URL once the handler has stored it.
			if (itemMsg.getType() == 2 || itemMsg.getType() == 3) {
				itemMsg.getPicUrlStr();
				try {
					IMMessage dbchatMsg = imMesssgetDao.findChatById(itemMsg.getMsgId());
					Intent intent = new Intent(mContext, BigImageActivity.class);
					intent.putExtra("url",dbchatMsg.getPicUrlStr()); 
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.zoom_enter, 0);  
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}		
		}	
	}
	/**
	 * Within this adapter, it is reached only from the copy dialog on text rows.
	 */
	public void viewLongClick(List<HashMap<String, Object>> listMsg,int postion,Context context){
		Iterator<Map.Entry<String, Object>> it = listMsg.get(postion) // 得到数据源对应位置的HashMap
				.entrySet().iterator();// 获得HashMap的的entrySet的迭代器
		Object o =null;
		while (it.hasNext()) {// 判断有没有下一个元素，有就执行下面的
			Map.Entry<String, Object> entry = it.next();// 迭代器的指针指向的entry
			String key = entry.getKey();
			o = entry.getValue();// 取键名对应的数据源中的实体类对象
		}
		if (o instanceof IMMessage) {
			IMMessage itemMsg = (IMMessage) o;
			// Voice codes play the clip directly, with no icon animation and no completion
			// listener.
			if (itemMsg.getType() == 1 ||itemMsg.getType() == 5) {
				byte[] srtbyte = LocationFunctionUtils.getAmrByte(itemMsg.getContent().substring(6).split(";")[1]);
				PlayAmr.PlayVoice(mContext, srtbyte,null);
				
			}
			// Picture codes open the viewer with the URL held by the in-memory message, not the
			// database copy.
			if (itemMsg.getType() == 2 || itemMsg.getType() == 3) {			
				String url = itemMsg.getPicUrlStr();
				try {
					imMesssgetDao.findChatById(itemMsg.getMsgId());
					Intent intent = new Intent(mContext, BigImageActivity.class);
					intent.putExtra("url",url); 
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.zoom_enter, 0);  
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}	
			// Codes 0 and 4 (SEND_TEXTMSG, RECE_TEXTMSG) copy the text.
			if (itemMsg.getType() == 0 || itemMsg.getType() == 4) {		
				copy(itemMsg.getContent(), context);
			}
		}	
	}
	
	/**
	 * Puts the content on the clipboard through the older text-only ClipboardManager call, trimmed
	 * of leading and trailing whitespace.
	 */
	public  static void copy(String content, Context context) {
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(content.trim());
	}

	
	/**
	 * 实现文本粘贴功能
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public static  String paste(Context context) {
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Returns the clipboard text, trimmed.
		return cmb.getText().toString().trim();
	}
	/**
	 * Type 1 uses the outgoing icons and any other type uses the incoming ones. Playback state
	 * lives in PlayAmr.isPause and in the fields updated at the end of this method.
	 */
	public void playOrpause(IMMessage itemMsg,int postion,ImageView animationIV,int type){
		// The content is "base64" followed by "seconds;data"; the data after the first ';' is what
		// gets decoded and played.
		final String base64Str = itemMsg.getContent();
		
		// 点击同一条语音按钮
		if (postion == voicePos) {
			Util.print("哈哈1---"+animationIV+"---"+!PlayAmr.isPause);
			// 如果当前正在播放
			if (animationIV != null && !PlayAmr.isPause){
				Util.print("哈哈3");
				if (type == 1) {
					animationIV.setImageResource(R.drawable.sound_play_3_out);
				}else{
					animationIV.setImageResource(R.drawable.sound_play_3_in);
				}
				PlayAmr.pause();
			//如果已经暂停						
			}else if (animationIV != null&& PlayAmr.isPause) {
				if (animationIV != null) {
					if (type == 1) {
						animationIV.setImageResource(R.drawable.common_playsound_out);
					}else{
						animationIV.setImageResource(R.drawable.common_playsound_in);
					}	
					AnimationDrawable animationDrawable = (AnimationDrawable) animationIV.getDrawable();
					animationDrawable.start();
				}
				byte[] srtbyte = LocationFunctionUtils.getAmrByte(base64Str.substring(6).split(";")[1]);
				PlayAmr.isPause = false;				
				PlayAmr.PlayVoice(mContext, srtbyte, new MediaPlayer.OnCompletionListener() {					
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						if (type == 1) {
							animationIV.setImageResource(R.drawable.sound_play_3_out);
						}else{
							animationIV.setImageResource(R.drawable.sound_play_3_in);
						}	
						PlayAmr.isPause = true;
					}
				});
			}
	//点击别的条语音按钮
		}else{
			// A different clip: the player is paused and resumed, the previous row's icon is reset
			// using its own stored type, and the new clip starts with this row's animation.
			Util.print("哈哈2");
			PlayAmr.pause();
			PlayAmr.resume();
			if (ivVoice != null) {
				if (voiceType == 1) {
					ivVoice.setImageResource(R.drawable.sound_play_3_out);
				}else{
					ivVoice.setImageResource(R.drawable.sound_play_3_in);
				}
				
			}
			
			if (animationIV != null) {	
				if (type == 1) {
					animationIV.setImageResource(R.drawable.common_playsound_out);
				}else{
					animationIV.setImageResource(R.drawable.common_playsound_in);
				}	
				AnimationDrawable animationDrawable = (AnimationDrawable) animationIV.getDrawable();
				animationDrawable.start();
			}
			byte[] srtbyte = LocationFunctionUtils.getAmrByte(base64Str.substring(6).split(";")[1]);
			// When playback completes, this row's icon gets its still image and isPause is set to
			// true.
			PlayAmr.PlayVoice(mContext, srtbyte, new MediaPlayer.OnCompletionListener() {			
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					animationIV.setImageResource(R.drawable.sound_play_3_out);
					if (type == 1) {
						animationIV.setImageResource(R.drawable.sound_play_3_out);
					}else{
						animationIV.setImageResource(R.drawable.sound_play_3_in);
					}
					PlayAmr.isPause = true;
				}
			});
		}
		 // Remembers this row so the next tap can tell whether it hits the same clip.
		 voicePos = postion;
		 ivVoice = animationIV;
		 voiceType = type;
	}

}
