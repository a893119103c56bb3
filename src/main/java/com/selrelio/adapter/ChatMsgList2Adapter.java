/*
 * Renders a chat conversation and drives the sending of the user's own messages. getView takes the
 * message stored in a row's map and the one in the row before it, inflates a layout chosen by the
 * message's numeric type, and passes both to an update method for that type; the update method
 * uses the earlier time to decide whether to show a time stamp. Outgoing rows read their stored
 * status from IMMesssgetDao and send pending messages as Gson JSON through the app's XMPP service.
 * A confirmed resend moves the message to the end of the list and refreshes the recent-chat table.
 * Picture uploads report back through handler, and voice playback state is kept in fields shared
 * between clicks.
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
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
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
import com.melsanor.yixin.activity.ChatActivity;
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
 * 会话消息列表视图适配器类
 */
public class ChatMsgList2Adapter extends BaseAdapter {
    private static final String TAG = "ChatMsgList2Adapter";
    /**
     * Rows of the conversation. The constructor replaces this initial list with the caller's own
     * list object, so the removals and appends done on resend change the caller's list as well.
     */
    private List<HashMap<String, Object>> listMsg = new ArrayList<HashMap<String, Object>>();
    private LayoutInflater inflater;
    private Context mContext;
    private BitmapUtil mBitampUtils;
    private RecentChatDao recentChatDao;
    private UserHeadDao userHeadDao;
    private IMMesssgetDao imMesssgetDao;
    private String toname;
    private String tohead;
    /**
     * Set in the constructor to 70% and 20% of the screen width; voice bubbles are sized between
     * these two limits.
     */
    int mMaxItemWidth;//条目最大宽度
    int mMinItemWidth;//条目最小宽度
    /**
     * Shared long-press dialog. Every long press replaces its button listener before showing it,
     * so the button always acts on the row that was just pressed.
     */
    MyDialog dialog;
    /**
     * Picture array of the type 6 row bound most recently. Each bind assigns a newly parsed array
     * here, and the RecordGridAdapter built for that row keeps its own reference, so grids bound
     * earlier are not affected.
     */
    private JSONArray mJsonArray;
    /**
     * Ids of messages whose picture upload was started from this adapter. Set.add returns false
     * for an id that is already present, and the photo bind path depends on this so that it starts
     * at most one upload per message.
     */
    private Set<String> mUploadMsgIds = new HashSet<String>();
    RecordGridAdapter mRecordAdapter;
    ImageLoader imageLoader;
    /**
     * Options for message pictures: a gallery placeholder while loading, for an empty URI and on
     * failure, with memory and disk caching and RGB_565 decoding to halve the pixel memory.
     */
    DisplayImageOptions options;
    /**
     * Same settings as options but with the avatar placeholder. It is used for every avatar and
     * for the avatar of record cards.
     */
    DisplayImageOptions photooptions;
    ReceiverTxtPicMsgHolder mReceiverTxtPicMsgHolder;
    SendH5Holder mSendH5Holder;
    private Activity mActivity;
    private MsgListView mMsgListView;
    /**
     * These holder fields are overwritten on every inflate and bind, so they refer only to the row
     * being handled at that moment. Click listeners capture the holder parameter of the update
     * methods, not these fields.
     */
    SendTextMsgHolder sendTextMsgHolder = null;
    SendVoiceMsgHolder sendVoiceMsgHolder = null;
    SendPhotoMsgHolder sendPhotoMsgHolder = null;
    ReceivePhotoMsgHolder receivePhotoMsgHolder = null;
    ReceiveTextMsgHolder receiveTextMsgHolder = null;
    ReceiveVoiceMsgHolder receiveVoiceMsgHolder = null;
    SendTxtPicMsgHolder mSendTextPicMsgHolader = null;
    /**
     * uid and token are read from preferences once, in the constructor, and are only forwarded by
     * headClick. Values stored later are not seen by this adapter instance.
     */
    private int uid;
    private String token;
    private List<String> mRecordSubList;
    /**
     * Receives the result of a picture upload on the main thread. The message Bundle carries
     * msgId, content (the server reply) and msgStatus, where 1 means the upload succeeded.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String content = (String) msg.getData().get("content");
            String msgId = (String) msg.getData().get("msgId");
            // A missing msgStatus reads as -1, so it is handled as a failure, the same as any
            // value other than 1.
            if (msg.getData().getInt("msgStatus", -1) == 1) {// 成功
                // Success leaves the stored status at 0 (pending) instead of setting it to sent.
                // Once the URL below is saved, the rebind caused by notifyDataSetChanged finds
                // status 0 with a non-empty URL in updateSendPhotoMsg, and that is what sends the
                // message.
                imMesssgetDao.updateMsgStatus(0, msgId);
                try {
                    // The reply must be a JSON object with a url field. If parsing fails, the
                    // status is already 0 but no URL is written; for an upload started by this
                    // adapter the id is still in mUploadMsgIds, so binding does not start another
                    // upload.
                    JSONObject objectStr = new JSONObject(content);
                    ContentValues values = new ContentValues();
                    values.put("PicUrlStr", objectStr.getString("url"));
                    imMesssgetDao.updateMsg(values, msgId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {// 失败
                // Status 2 makes the photo row show its resend button the next time it is bound.
                imMesssgetDao.updateMsgStatus(2, msgId);
            }
            // Redraw after the database update so that the rows rebind from the new status and
            // URL.
            notifyDataSetChanged();
            super.handleMessage(msg);
        }


    };

    /**
     * Cell holder for RecordGridAdapter, cached as the tag of the cell's view.
     */
    class RecorderHolader {
        private ImageView chatItemImageView;
    }

    /**
     * 发送图文消息的view Holder
     */
    public static class SendTxtPicMsgHolder {
        public TextView receiverDoctorTimeOutTv;
        public TextView receiverDoctorOrderOutTv;
        public MyGridView receiverDoctorPhotoOutPicGv;
        public ImageView receiverDoctorOrdertOutIv;
        public ImageView receiverDoctorOrderOutIv;
        public TextView formclient_doctor_fenlei_msg_out_tv;
        public Button btn_resend_textphotomsg;
        public ProgressBar pb_send_textphotomsg;

    }

    /**
     * 发送文本信息的view Holder
     */
    public static class SendTextMsgHolder {
        public TextView tvSendTime;
        public TextView tvSender;
        public ImageView ivSender;
        public TextView tvSendMsg;
        public Button btn_resend_textmsg;
        public ProgressBar pb_send_textmsg;
    }

    /**
     * 发送语音信息的view Holder
     */
    public static class SendVoiceMsgHolder {
        public TextView tvSendTime;
        public TextView tvSender;
        public TextView tvDuration;
        public ImageView ivSender;
        public ImageView ivPlaySound;
        public LinearLayout ll_voice;
        public TextView tvSendMsg;
        public Button btn_resend_voicemsg;
        public ProgressBar pb_send_voicemsg;
    }

    /**
     * 发送图片信息的view Holder
     */
    public static class SendPhotoMsgHolder {
        public TextView tvSendTime;
        public TextView tvSender;
        public TextView tvSendMsg;
        public ImageView ivSender;
        public ImageView ivSendPhoto;
        public Button btn_resend_photomsg;
        public ProgressBar pb_send_photomsg;
    }

    /**
     * 接收图文消息的view Holder
     */
    public static class ReceiverTxtPicMsgHolder {
        public TextView receiverDoctorOrderTv;
        public TextView receiverDoctorTimeTv;
        public ImageView receiverDoctorOrderIv;
        public MyGridView receiverDoctorPhotoPicGv;
    }

    /**
     * 接收图片信息的view Holder
     */
    public static class ReceivePhotoMsgHolder {
        public TextView tvReceiveTime;
        public TextView tvReceiver;
        public ImageView ivReceiver;
        public ImageView ivReceivePhoto;
    }

    /**
     * 接收文本信息的view Holder
     */
    public static class ReceiveTextMsgHolder {
        public TextView tvReceiveTime;
        public TextView tvReceiver;
        public ImageView ivReceiver;
        public TextView tvReceiveMsg;
    }

    /**
     * 发送H5信息的view Holder
     */
    public static class SendH5Holder {
        public TextView tvSendMsg;
        public TextView tv_tip;
        public ImageView ivSender;
        public ImageView message_iv_userphoto;
        public LinearLayout ll_h5;
    }

    /**
     * 接收语音信息的view Holder
     */
    public static class ReceiveVoiceMsgHolder {
        public TextView tvReceiveTime;
        public TextView tvReceiver;
        public TextView tvDuration;
        public ImageView ivReceiver;
        public ImageView ivPlaySound;
        public LinearLayout ll_voice;
    }

    /**
     * 构造一个视图创建者
     * <p/>
     * 参数  listMsg:消息列表
     * context:上下文对象
     * name:对话用户名
     * head:对话用户头像
     * mMsgListView:消息列表视图
     */
    public ChatMsgList2Adapter(List<HashMap<String, Object>> listMsg, Context context, String name, String head, MsgListView mMsgListView) {
        // The context must be an Activity: it is cast here for the screen width, and again later
        // for starting screens and transitions. The list argument is kept by reference and is not
        // copied.
        toname = name;
        tohead = head;
        this.listMsg = listMsg;
        this.mContext = context;
        this.mMsgListView = mMsgListView;
        userHeadDao = new UserHeadDao(mContext);
        imMesssgetDao = new IMMesssgetDao(mContext);
        recentChatDao = new RecentChatDao(mContext);
        uid = PreferenceUtils.getPrefInt(mContext, "uid", 0);
        token = PreferenceUtils.getPrefString(mContext, "token", "");
        mBitampUtils = new BitmapUtil();
        dialog = new MyDialog(context, R.style.dialog);
        imageLoader = ImageLoader.getInstance();
        mRecordSubList = new ArrayList<String>();
        // Configures the ImageLoader singleton shared by the whole process: worker threads at
        // reduced priority, one cached size per image in memory, disk file names taken from an MD5
        // of the URI, at most 60 files on disk, and LIFO order so the newest requests load first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator()).discCacheFileCount(60)
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);
        mActivity = (Activity) mContext;

        inflater = LayoutInflater.from(context);
        // 初始化ImageLoader
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.wxxmpp_icon_gallery_normal)
                .showImageForEmptyUri(R.drawable.wxxmpp_icon_gallery_normal)
                .showImageOnFail(R.drawable.wxxmpp_icon_gallery_normal).cacheInMemory(true).cacheOnDisc(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        photooptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.nan)
                .showImageForEmptyUri(R.drawable.nan).showImageOnFail(R.drawable.nan).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        // When the list view is given, image loading pauses while the list is scrolled or flung
        // and resumes when it settles.
        if (mMsgListView != null) {
            mMsgListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
        }

        int screenWidth = T.getDeviceWidth((Activity) mContext);//屏幕宽度
        // Example: on a screen 1080 pixels wide the limits are 756 and 216 pixels.
        mMaxItemWidth = (int) (screenWidth * 0.7f);
        mMinItemWidth = (int) (screenWidth * 0.2f);
    }

    public int getCount() {
        // One row per map in listMsg. getItemId simply returns the position, so ids are not stable
        // across the list reordering that a resend causes.
        return listMsg.size();
    }

    public Object getItem(int position) {
        return listMsg.get(position);
    }

    public long getItemId(int position) {
        return position;
    }


    /**
     * For every recognised type, createViewByType inflates a fresh view, so convertView is never
     * reused and a new holder is built for each call.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The row's message is the value the iterator reaches last. With the one-entry maps built
        // on resend, this is simply the message.
        Iterator<Map.Entry<String, Object>> it = listMsg.get(position).entrySet().iterator();
        Object o = null;
        // 遍历一遍HashMap
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            String key = entry.getKey();
            o = entry.getValue();
        }
        Object preobject = null;
        // The first row has no predecessor, so prechatMsg stays null and the update methods
        // compare its time with 0.
        if (position > 0) {
            Iterator<Map.Entry<String, Object>> preit = listMsg.get(position - 1).entrySet().iterator();
            // 遍历一遍HashMap
            while (preit.hasNext()) {
                Map.Entry<String, Object> entry = preit.next();
                String key = entry.getKey();
                preobject = entry.getValue();
            }
        }

        // A value that is not an IMMessage, or a type code with no branch below (for example 8),
        // leaves convertView as it was passed in and fills nothing.
        if (o instanceof IMMessage) {
            IMMessage chatMsg = (IMMessage) o;
            IMMessage prechatMsg = (IMMessage) preobject;
            int type = chatMsg.getType();
            if (type == 0) { // 发送文本信息
                convertView = createViewByType(0, convertView);
            } else if (type == 1) { // 发送语音信息
                convertView = createViewByType(1, convertView);
            } else if (type == 2) { // 发送照片信息
                convertView = createViewByType(2, convertView);
            } else if (type == 3) { // 接收照片信息
                convertView = createViewByType(3, convertView);
            } else if (type == 4) { // 接收文本消息
                convertView = createViewByType(4, convertView);
            } else if (type == 5) {// 接收语音信息
                convertView = createViewByType(5, convertView);
            } else if (type == 6) {// 发送消息（图文消息）
                convertView = createViewByType(6, convertView);
            } else if (type == 7) {// 接收消息（图文消息）
                convertView = createViewByType(7, convertView);
            } else if (type == 9) { // h5信息
                convertView = createViewByType(9, convertView);
            }
            updateViewWithData(convertView, parent, type, chatMsg, prechatMsg, position);
        }
        return convertView;
    }

    /**
     * 根据数据源的条目类型来创建对应的不同视图
     *
     * @param type 条目类型，即聊天消息的类型
     * @return 该条目应显示的视图
     */
    public View createViewByType(int type, View convertView) {
        switch (type) {
            case 0:
                sendTextMsgHolder = new SendTextMsgHolder();
                convertView = inflater.inflate(R.layout.formclient_chat_out, null);
                // 初始化视图
                sendTextMsgHolder.ivSender = (ImageView) convertView.findViewById(R.id.message_iv_userphoto);
                sendTextMsgHolder.tvSender = (TextView) convertView.findViewById(R.id.formclient_row_userid);
                sendTextMsgHolder.tvSendMsg = (TextView) convertView.findViewById(R.id.formclient_row_msg);
                sendTextMsgHolder.btn_resend_textmsg = (Button) convertView.findViewById(R.id.btn_resend_textmsg);
                sendTextMsgHolder.pb_send_textmsg = (ProgressBar) convertView.findViewById(R.id.pb_send_textmsg);
                // 设置链接
                sendTextMsgHolder.tvSendMsg.setAutoLinkMask(Linkify.ALL);
                Linkify.addLinks(sendTextMsgHolder.tvSendMsg, Linkify.ALL);
                sendTextMsgHolder.tvSendMsg.setMovementMethod(LinkMovementMethod.getInstance()); //设置超链接可以被点击

                sendTextMsgHolder.tvSendTime = (TextView) convertView.findViewById(R.id.formclient_row_date);
                convertView.setTag(sendTextMsgHolder);
                break;
            case 1:
                sendVoiceMsgHolder = new SendVoiceMsgHolder();
                convertView = inflater.inflate(R.layout.formclient_chat_voice_out_new, null);
                sendVoiceMsgHolder.ivSender = (ImageView) convertView.findViewById(R.id.message_iv_userphoto);
                sendVoiceMsgHolder.ivPlaySound = (ImageView) convertView.findViewById(R.id.iv_playsound);
                sendVoiceMsgHolder.tvSender = (TextView) convertView.findViewById(R.id.formclient_row_userid);
                sendVoiceMsgHolder.tvDuration = (TextView) convertView.findViewById(R.id.formclient_row_msg);
                sendVoiceMsgHolder.tvSendTime = (TextView) convertView.findViewById(R.id.formclient_row_date);
                sendVoiceMsgHolder.ll_voice = (LinearLayout) convertView.findViewById(R.id.ll_voice);
                sendVoiceMsgHolder.pb_send_voicemsg = (ProgressBar) convertView.findViewById(R.id.pb_send_voicemsg);
                sendVoiceMsgHolder.btn_resend_voicemsg = (Button) convertView.findViewById(R.id.btn_resend_voicemsg);
                convertView.setTag(sendVoiceMsgHolder);
                break;
            case 2: //发送图片
                sendPhotoMsgHolder = new SendPhotoMsgHolder();
                convertView = inflater.inflate(R.layout.formclient_chat_pic_out, null);
                sendPhotoMsgHolder.ivSender = (ImageView) convertView.findViewById(R.id.message_iv_userphoto);
                sendPhotoMsgHolder.tvSender = (TextView) convertView.findViewById(R.id.formclient_row_userid);
                sendPhotoMsgHolder.ivSendPhoto = (ImageView) convertView.findViewById(R.id.iv_pic);
                sendPhotoMsgHolder.tvSendTime = (TextView) convertView.findViewById(R.id.formclient_row_date);
                sendPhotoMsgHolder.pb_send_photomsg = (ProgressBar) convertView.findViewById(R.id.pb_send_photomsg);
                sendPhotoMsgHolder.btn_resend_photomsg = (Button) convertView.findViewById(R.id.btn_resend_photomsg);
                convertView.setTag(sendPhotoMsgHolder);
                break;
            case 3: //接受图片
                receivePhotoMsgHolder = new ReceivePhotoMsgHolder();
                convertView = inflater.inflate(R.layout.formclient_chat_pic_in, null);
                receivePhotoMsgHolder.ivReceiver = (ImageView) convertView.findViewById(R.id.message_iv_userphoto);
                receivePhotoMsgHolder.tvReceiver = (TextView) convertView.findViewById(R.id.formclient_row_userid);
                receivePhotoMsgHolder.ivReceivePhoto = (ImageView) convertView.findViewById(R.id.iv_pic);
                receivePhotoMsgHolder.tvReceiveTime = (TextView) convertView.findViewById(R.id.formclient_row_date);
                convertView.setTag(receivePhotoMsgHolder);
                break;
            case 4:
                receiveTextMsgHolder = new ReceiveTextMsgHolder();
                convertView = inflater.inflate(R.layout.formclient_chat_in, null);
                receiveTextMsgHolder.ivReceiver = (ImageView) convertView.findViewById(R.id.message_iv_userphoto);
                receiveTextMsgHolder.tvReceiver = (TextView) convertView.findViewById(R.id.formclient_row_userid);
                receiveTextMsgHolder.tvReceiveMsg = (TextView) convertView.findViewById(R.id.formclient_row_msg);
                // Same link handling as for outgoing text, so links in received messages can also
                // be tapped.
                receiveTextMsgHolder.tvReceiveMsg.setAutoLinkMask(Linkify.ALL);
                Linkify.addLinks(receiveTextMsgHolder.tvReceiveMsg, Linkify.ALL);
                // 设置链接
                receiveTextMsgHolder.tvReceiveMsg.setMovementMethod(LinkMovementMethod.getInstance()); //设置超链接可以被点击

                receiveTextMsgHolder.tvReceiveTime = (TextView) convertView.findViewById(R.id.formclient_row_date);
                convertView.setTag(receiveTextMsgHolder);
                break;
            case 5:
                receiveVoiceMsgHolder = new ReceiveVoiceMsgHolder();
                convertView = inflater.inflate(R.layout.formclient_chat_voice_in_new, null);
                receiveVoiceMsgHolder.ivReceiver = (ImageView) convertView.findViewById(R.id.message_iv_userphoto);
                receiveVoiceMsgHolder.ivPlaySound = (ImageView) convertView.findViewById(R.id.iv_playsound);
                receiveVoiceMsgHolder.tvReceiver = (TextView) convertView.findViewById(R.id.formclient_row_userid);
                receiveVoiceMsgHolder.tvDuration = (TextView) convertView.findViewById(R.id.formclient_row_msg);
                receiveVoiceMsgHolder.tvReceiveTime = (TextView) convertView.findViewById(R.id.formclient_row_date);
                receiveVoiceMsgHolder.ll_voice = (LinearLayout) convertView.findViewById(R.id.ll_voice);
                convertView.setTag(receiveVoiceMsgHolder);
                break;
            case 6: //发送图文列表
                mSendTextPicMsgHolader = new SendTxtPicMsgHolder();
                convertView = inflater.inflate(R.layout.formclient_chat_txt_pic_out, null);
                mSendTextPicMsgHolader.receiverDoctorOrderOutTv = (TextView) convertView.findViewById(R.id.formclient_doctor_order_msg_out_tv);
                mSendTextPicMsgHolader.receiverDoctorTimeOutTv = (TextView) convertView.findViewById(R.id.formclient_doctor_rtime_msg_out_tv);
                // The grid is a MyGridView, which the row's layout parameters later fix to a set
                // size inside the bubble.
                mSendTextPicMsgHolader.receiverDoctorPhotoOutPicGv = (MyGridView) convertView.findViewById(R.id.formclient_doctor_msg_out_gv);
                mSendTextPicMsgHolader.receiverDoctorOrderOutIv = (ImageView) convertView.findViewById(R.id.message_iv_userphoto);
                mSendTextPicMsgHolader.formclient_doctor_fenlei_msg_out_tv = (TextView) convertView.findViewById(R.id.formclient_doctor_fenlei_msg_out_tv);
                mSendTextPicMsgHolader.btn_resend_textphotomsg = (Button) convertView.findViewById(R.id.btn_resend_textphotomsg);
                mSendTextPicMsgHolader.pb_send_textphotomsg = (ProgressBar) convertView.findViewById(R.id.pb_send_textphotomsg);
                convertView.setTag(mSendTextPicMsgHolader);
                break;
            case 7: //接收图文列表
                mReceiverTxtPicMsgHolder = new ReceiverTxtPicMsgHolder();
                convertView = inflater.inflate(R.layout.formclient_chat_txt_pic_in, null);
                mReceiverTxtPicMsgHolder.receiverDoctorOrderTv = (TextView) convertView.findViewById(R.id.formclient_doctor_order_msg_tv);
                mReceiverTxtPicMsgHolder.receiverDoctorTimeTv = (TextView) convertView.findViewById(R.id.formclient_doctor_rtime_msg_tv);
                mReceiverTxtPicMsgHolder.receiverDoctorPhotoPicGv = (MyGridView) convertView.findViewById(R.id.formclient_doctor_msg_gv);
                mReceiverTxtPicMsgHolder.receiverDoctorOrderIv = (ImageView) convertView.findViewById(R.id.message_iv_userphoto);
                convertView.setTag(mReceiverTxtPicMsgHolder);
                break;
            case 9: //h5血糖数据
                mSendH5Holder = new SendH5Holder();
                convertView = inflater.inflate(R.layout.formclient_chat_h5_out, null);
                //初始化视图
                mSendH5Holder.tvSendMsg = (TextView) convertView.findViewById(R.id.formclient_row_msg);
                mSendH5Holder.tv_tip = (TextView) convertView.findViewById(R.id.tv_tip);
                mSendH5Holder.ivSender = (ImageView) convertView.findViewById(R.id.iv_head);
                mSendH5Holder.ll_h5 = (LinearLayout) convertView.findViewById(R.id.ll_h5);
                mSendH5Holder.message_iv_userphoto = (ImageView) convertView.findViewById(R.id.message_iv_userphoto);
                convertView.setTag(mSendH5Holder);
                break;
            default:
                // Unknown types get an empty View with no tag. getView never requests such a type,
                // and updateViewWithData has no default case, so this tag is never read.
                convertView = new View(inflater.getContext());
                break;
        }
        return convertView;
    }

    /**
     * 更新视图数据
     *
     * @param convertView 待更新的视图
     * @param parent      父视图对象
     * @param type        聊天消息的类型
     * @param chatMsg     聊天消息对象
     */
    private void updateViewWithData(View convertView, final ViewGroup parent, int type, final IMMessage chatMsg, IMMessage prechatMsg, final int position) {
        // The holder read from the tag must be the class that createViewByType stored for the same
        // type, otherwise the cast throws. This holds because getView passes the same type to both
        // methods.
        switch (type) {
            case 0:
                sendTextMsgHolder = (SendTextMsgHolder) convertView.getTag();
                updateSendTextMsg(sendTextMsgHolder, parent, chatMsg, prechatMsg, position);
                break;
            case 1:
                sendVoiceMsgHolder = (SendVoiceMsgHolder) convertView.getTag();
                updateSendVoiceMsg(sendVoiceMsgHolder, parent, chatMsg, prechatMsg, position);
                break;
            case 2:
                sendPhotoMsgHolder = (SendPhotoMsgHolder) convertView.getTag();
                updateSendPhotoMsg(sendPhotoMsgHolder, parent, chatMsg, prechatMsg, position);
                break;
            case 3:
                receivePhotoMsgHolder = (ReceivePhotoMsgHolder) convertView.getTag();
                updateReceivePhotoMsg(receivePhotoMsgHolder, parent, chatMsg, prechatMsg, position);
                break;
            case 4:
                receiveTextMsgHolder = (ReceiveTextMsgHolder) convertView.getTag();
                updateReceiveTextMsg(receiveTextMsgHolder, parent, chatMsg, prechatMsg, position);
                break;
            case 5:
                receiveVoiceMsgHolder = (ReceiveVoiceMsgHolder) convertView.getTag();
                updateReceiveVoiceMsg(receiveVoiceMsgHolder, parent, chatMsg, prechatMsg, position);
                break;
            case 6:
                mSendTextPicMsgHolader = (SendTxtPicMsgHolder) convertView.getTag();

                // The content of a type 6 message is the JSON of a RecordSubEntity, which fastjson
                // maps onto the bean. A null content or a null result leaves the row showing its
                // layout defaults.
                if (chatMsg.getContent() != null) {
                    RecordSubEntity mRecordEnttiy = com.alibaba.fastjson.JSONObject.parseObject(chatMsg.getContent(),
                            RecordSubEntity.class);
                    if (mRecordEnttiy == null) {
                        break;
                    } else {
                        // The entity's picUrl is itself a JSON array of picture addresses. A null
                        // parse becomes an empty array, so the grid adapter's count is 0 rather
                        // than failing.
                        mJsonArray = JSON.parseArray(mRecordEnttiy.getPicUrl());
                        if (mJsonArray == null) {
                            mJsonArray = new JSONArray();
                        }
                    }
                    mSendTextPicMsgHolader.receiverDoctorOrderOutTv.setText("医嘱：" + mRecordEnttiy.getMedicaladvice().toString());
                    mSendTextPicMsgHolader.receiverDoctorTimeOutTv.setText("时间：" + mRecordEnttiy.getRtime().toString());
                    if (mRecordEnttiy.getFenlei_text() != null) {
                        mSendTextPicMsgHolader.formclient_doctor_fenlei_msg_out_tv.setText("分类：" + mRecordEnttiy.getFenlei_text().toString());
                    } else {
                        mSendTextPicMsgHolader.formclient_doctor_fenlei_msg_out_tv.setVisibility(View.GONE);
                    }
                    imageLoader.displayImage(PreferenceUtils.getPrefString(mContext, "head", ""), mSendTextPicMsgHolader.receiverDoctorOrderOutIv, photooptions);
                    mRecordAdapter = new RecordGridAdapter(mJsonArray);
                    mSendTextPicMsgHolader.receiverDoctorPhotoOutPicGv.setAdapter(mRecordAdapter);
                    // The column count follows the number of pictures: one column for one, two for
                    // two, and three for everything else, including an empty array.
                    if (mJsonArray.size() == 1) {
                        mSendTextPicMsgHolader.receiverDoctorPhotoOutPicGv.setNumColumns(1);
                    } else if (mJsonArray.size() == 2) {
                        mSendTextPicMsgHolader.receiverDoctorPhotoOutPicGv.setNumColumns(2);
                    } else {
                        mSendTextPicMsgHolader.receiverDoctorPhotoOutPicGv.setNumColumns(3);
                    }
                    // The grid is fixed at half of the display width and 300 pixels high; on a
                    // display 1080 pixels wide that is 540 by 300.
                    mSendTextPicMsgHolader.receiverDoctorPhotoOutPicGv.setLayoutParams(
                            new LinearLayout.LayoutParams(mActivity.getWindowManager().getDefaultDisplay()
                                    .getWidth() / 2, 300));
////==============图文消息重发
                    int msgStatus = 0;
                    try {
                        // The returned value is used as the stored status: 0 pending, 1 sent, 2
                        // failed. On ParseException it stays 0, so the card counts as pending.
                        msgStatus = imMesssgetDao.findMsgById(chatMsg.getMsgId());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Unlike the text, voice and H5 rows, a pending card is sent without a
                    // connectivity check. Sending happens during binding, so each rebind of a row
                    // whose stored status is still 0 calls sendMessage again with the same id.
                    if (msgStatus == 0) {// 未发送
                        mSendTextPicMsgHolader.pb_send_textphotomsg.setVisibility(View.VISIBLE);//进度
                        mSendTextPicMsgHolader.btn_resend_textphotomsg.setVisibility(View.GONE);

                        Gson gson = new Gson();
                        String json = gson.toJson(chatMsg);
                        XXApp.getInstance().getmXxService().sendMessage(chatMsg.getFromJid(), json, chatMsg.getMsgId());
                    } else if (msgStatus == 1) { // 已发送
                        mSendTextPicMsgHolader.pb_send_textphotomsg.setVisibility(View.GONE);
                        mSendTextPicMsgHolader.btn_resend_textphotomsg.setVisibility(View.GONE);
                    } else if (msgStatus == 2) { // 发送失败
                        mSendTextPicMsgHolader.pb_send_textphotomsg.setVisibility(View.GONE);
                        mSendTextPicMsgHolader.btn_resend_textphotomsg.setVisibility(View.VISIBLE);
                    }

                    mSendTextPicMsgHolader.btn_resend_textphotomsg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                            alert.setTitle("提示").setMessage("确定重发？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // position is the index captured when this row was bound. The
                                    // message is removed from there and appended as a new
                                    // one-entry map, so the resent card becomes the last row.
                                    listMsg.remove(position);
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    chatMsg.setMsgStatus(0);// 改变消息状态
                                    map.put(chatMsg.getMsgId(), chatMsg);
                                    listMsg.add(map);
                                    // Deleting and then saving under the same id replaces the
                                    // stored record with the current message object, which now
                                    // carries status 0.
                                    imMesssgetDao.deleteChatById(chatMsg.getMsgId());
                                    imMesssgetDao.save(chatMsg);
                                    //=========showfrom列数据库到数据库==============================
                                    ArrayList<RecentChat> list = null;
                                    try {
                                        list = recentChatDao.findAllRecentChat(chatMsg.getJid(), chatMsg.getFromJid());
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    // Refreshes this conversation's recent-chat entry with the
                                    // card label and the message time, or creates the entry. An
                                    // update writes type 6, while a new entry is always saved with
                                    // type 0.
                                    if (list.size() > 0) {
                                        ContentValues recentChatValues = new ContentValues();
                                        recentChatValues.put("type", 6);
                                        recentChatValues.put("isRead", 1);
                                        recentChatValues.put("time", chatMsg.getTime());
                                        recentChatValues.put("lastMsg", "[病历卡]");
                                        recentChatDao.updateRecentChat(recentChatValues, chatMsg.getJid(), chatMsg.getFromJid());
                                    } else {
                                        RecentChat recentChat = new RecentChat();
                                        recentChat.setJid(chatMsg.getJid());
                                        recentChat.setFromjid(chatMsg.getFromJid());
                                        recentChat.setName(toname); // 好友名
                                        recentChat.setTime(chatMsg.getTime());
                                        recentChat.setLastMsg("[病历卡]");
                                        recentChat.setHeadPicUrlStr(tohead);
                                        recentChat.setType(0);
                                        recentChat.setIsRead(1);// 设置为已读
                                        recentChatDao.save(recentChat);
                                    }
                                    // notifyDataSetChanged only schedules the redraw, so the
                                    // sendMessage below runs before the moved row is bound again.
                                    notifyDataSetChanged();
                                    Gson gson = new Gson();
                                    String json = gson.toJson(chatMsg);
                                    XXApp.getInstance().getmXxService().sendMessage(chatMsg.getFromJid(), json, chatMsg.getMsgId());
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alert.create().show();
                        }
                    });
////==============图文消息重发

                }
                break;
            case 7:
                // Incoming cards use the same RecordSubEntity JSON but show only time, advice,
                // avatar and grid. The grid keeps the column count and size from its layout.
                mReceiverTxtPicMsgHolder = (ReceiverTxtPicMsgHolder) convertView.getTag();

                RecordSubEntity mRecordEnttiy = com.alibaba.fastjson.JSONObject.parseObject(chatMsg.getContent(), RecordSubEntity.class);
                if (mRecordEnttiy == null) {
                    break;
                }
                mReceiverTxtPicMsgHolder.receiverDoctorTimeTv.setText("时间：" + mRecordEnttiy.getRtime().toString());
                mReceiverTxtPicMsgHolder.receiverDoctorOrderTv.setText("医嘱：" + mRecordEnttiy.getMedicaladvice().toString());
                // The avatar shown here is the user's own, from the head preference, the same one
                // that outgoing cards use.
                imageLoader.displayImage(PreferenceUtils.getPrefString(mContext, "head", ""), mReceiverTxtPicMsgHolder.receiverDoctorOrderIv, photooptions);

                JSONArray pics = JSON.parseArray(mRecordEnttiy.getPicUrl());
                // A missing or unparsable picture list gives an empty grid and does not fail.
                mRecordAdapter = new RecordGridAdapter(pics == null ? new JSONArray() : pics);
                mReceiverTxtPicMsgHolder.receiverDoctorPhotoPicGv.setAdapter(mRecordAdapter);
                break;
            case 9:
                mSendH5Holder = (SendH5Holder) convertView.getTag();
                updateSendH5Msg(mSendH5Holder, parent, chatMsg, prechatMsg, position);
                break;
        }
    }

    /**
     * 更新发送文本消息视图
     */
    private void updateSendTextMsg(final SendTextMsgHolder holder, ViewGroup parent, final IMMessage chatMsg, IMMessage prechatMag, final int position) {

        // The stored status decides the controls. 0 shows the progress bar and sends immediately
        // if online; offline it stores 2 and shows resend. 1 hides both controls, 2 shows resend,
        // and any other value leaves the layout defaults.
        int msgStatus = 0;
        try {
            msgStatus = imMesssgetDao.findMsgById(chatMsg.getMsgId());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (msgStatus == 0) {// 未发送
            holder.pb_send_textmsg.setVisibility(View.VISIBLE);
            holder.btn_resend_textmsg.setVisibility(View.GONE);

            if (NetUtil.isNetworkConnected(mContext)) {
                Gson gson = new Gson();
                String json = gson.toJson(chatMsg);
                XXApp.getInstance().getmXxService().sendMessage(chatMsg.getFromJid(), json, chatMsg.getMsgId());
            } else {
                // Storing the failure means later rebinds of this row take the status 2 branch and
                // do not try to send again until the user confirms a resend.
                imMesssgetDao.updateMsgStatus(2, chatMsg.getMsgId());
                holder.pb_send_textmsg.setVisibility(View.GONE);
                holder.btn_resend_textmsg.setVisibility(View.VISIBLE);
            }
        } else if (msgStatus == 1) { // 已发送
            holder.pb_send_textmsg.setVisibility(View.GONE);
            holder.btn_resend_textmsg.setVisibility(View.GONE);
        } else if (msgStatus == 2) { // 发送失败
            holder.pb_send_textmsg.setVisibility(View.GONE);
            holder.btn_resend_textmsg.setVisibility(View.VISIBLE);
        }

        // The resend is confirmed in a dialog. Confirming moves the message to the end of the
        // list, saves it again as pending, refreshes recent chats, redraws and sends it.
        holder.btn_resend_textmsg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                alert.setTitle("提示").setMessage("确定重发？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listMsg.remove(position);
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        chatMsg.setMsgStatus(0);// 改变消息状态
                        map.put(chatMsg.getMsgId(), chatMsg);
                        listMsg.add(map);
                        imMesssgetDao.deleteChatById(chatMsg.getMsgId());
                        imMesssgetDao.save(chatMsg);
                        //=========showfrom列数据库到数据库==============================
                        ArrayList<RecentChat> list = null;
                        try {
                            list = recentChatDao.findAllRecentChat(chatMsg.getJid(), chatMsg.getFromJid());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (list.size() > 0) {
                            ContentValues recentChatValues = new ContentValues();
                            // For text, the recent-chat preview is the message text itself and the
                            // updated type is 0.
                            recentChatValues.put("type", 0);
                            recentChatValues.put("isRead", 1);
                            recentChatValues.put("time", chatMsg.getTime());
                            recentChatValues.put("lastMsg", chatMsg.getContent());
                            recentChatDao.updateRecentChat(recentChatValues, chatMsg.getJid(), chatMsg.getFromJid());
                        } else {
                            RecentChat recentChat = new RecentChat();
                            recentChat.setJid(chatMsg.getJid());
                            recentChat.setFromjid(chatMsg.getFromJid());
                            recentChat.setName(toname); // 好友名
                            recentChat.setTime(chatMsg.getTime());
                            recentChat.setLastMsg(chatMsg.getContent());
                            recentChat.setHeadPicUrlStr(tohead);
                            recentChat.setType(0);
                            recentChat.setIsRead(1);// 设置为已读
                            recentChatDao.save(recentChat);
                        }
                        notifyDataSetChanged();
                        //===============showfromfinish===================
                        Gson gson = new Gson();
                        String json = gson.toJson(chatMsg);
                        XXApp.getInstance().getmXxService().sendMessage(chatMsg.getFromJid(), json, chatMsg.getMsgId());

                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.create().show();
            }
        });//重发消息
        // An empty head preference shows the avatar placeholder, because photooptions maps an
        // empty URI to it.
        String head = PreferenceUtils.getPrefString(mContext, "head", "");
        imageLoader.displayImage(head, holder.ivSender, photooptions);

        // getTime must hold a decimal count of epoch milliseconds, or Long.valueOf throws. The
        // first row compares with 0, so it always shows its time. Later rows show the time only
        // after a gap of more than 600000 ms: 12:00:00 followed by 12:10:00 shows nothing, and
        // 12:10:01 shows the time.
        long pretime = 0;
        if (prechatMag != null) {
            pretime = Long.valueOf(prechatMag.getTime());
        }
        long time = Long.valueOf(chatMsg.getTime());
        // Visibility is only ever set to VISIBLE here. Because the row was just inflated, in the
        // other case the layout's default applies.
        if (isOverTenMin(time, pretime)) {
            String t = TimeUtil.getDateConvert(chatMsg.getTime(), 16);
            holder.tvSendTime.setVisibility(View.VISIBLE);
            holder.tvSendTime.setText(t);
        }
        // The text goes through the XMPP helper to become a spannable string before display, so
        // the link mask set at inflation applies to the result.
        holder.tvSendMsg.setText(XMPPHelper.convertNormalStringToSpannableString(mContext, chatMsg.getContent(), true));


        // Returning false leaves the long press unconsumed, so the view's own long-click handling
        // still runs after the dialog opens.
        holder.tvSendMsg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dialog.show();
                dialog.dialog_btn.setText("复制");
                dialog.dialog_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // 复制黏贴功能
                        viewLongClick(listMsg, position, mContext);
                    }
                });
                return false;
            }
        });
    }

    /**
     * 更新接收文本消息视图
     */
    private void updateReceiveTextMsg(final ReceiveTextMsgHolder holder, ViewGroup parent, final IMMessage chatMsg, IMMessage prechatMag, final int position) {
        // The avatar found locally for the sender's jid only chooses which branch runs below; it
        // is never displayed itself.
        String head = userHeadDao.findUserhaed(chatMsg.getFromJid());
        Util.print("效果怎么样---" + head);
        // 医生的固定问候语且本地没有头像时，只在首条消息显示医生头像
        if ("糖友您好，我是您的主治医生，接下来的时间里让我帮助您一起来控糖吧！如遇问题，记得随时与我联系！".equals(chatMsg.getContent()) && head == null) {
            chatMsg.getHeadPicUrlStr();
            if (position == 0) {
                imageLoader.displayImage("http://api.chat-host.example:8000/" + PreferenceUtils.getPrefString(mActivity, "dhead", ""), holder.ivReceiver, photooptions);
            }
        } else {
            // In every other case the avatar path is the static ChatActivity.head, appended to the
            // fixed server prefix.
            imageLoader.displayImage("http://api.chat-host.example:8000/" + ChatActivity.head, holder.ivReceiver, photooptions);
        }
        long pretime = 0;
        if (prechatMag != null) {
            pretime = Long.valueOf(prechatMag.getTime());
        }
        long time = Long.valueOf(chatMsg.getTime());
        if (isOverTenMin(time, pretime)) {
            String t = TimeUtil.getDateConvert(chatMsg.getTime(), 16);
            holder.tvReceiveTime.setVisibility(View.VISIBLE);
            holder.tvReceiveTime.setText(t);
        }
        holder.tvReceiveMsg.setText(XMPPHelper.convertNormalStringToSpannableString(mContext, chatMsg.getContent(), true));

        holder.tvReceiveMsg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dialog.show();
                dialog.dialog_btn.setText("复制");
                dialog.dialog_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // 复制黏贴功能
                        viewLongClick(listMsg, position, mContext);
                    }
                });
                return false;
            }
        });
        // Tapping the sender's avatar opens the profile of the doctor identified by the local part
        // of the sender's jid.
        holder.ivReceiver.setOnClickListener(new View.OnClickListener() {//医生信息点击
            @Override
            public void onClick(View arg0) {
                headClick(chatMsg.getFromJid());
            }
        });
    }

    /**
     * 更新发送语音消息视图
     */
    private void updateSendVoiceMsg(final SendVoiceMsgHolder holder, ViewGroup parent, final IMMessage chatMsg, IMMessage prechatMag, final int position) {
        // Status handling is the same as for text rows: a pending message is sent during binding
        // when online and marked 2 when offline.
        int msgStatus = 0;
        try {
            msgStatus = imMesssgetDao.findMsgById(chatMsg.getMsgId());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (msgStatus == 0) {// 未发送
            holder.pb_send_voicemsg.setVisibility(View.VISIBLE);
            holder.btn_resend_voicemsg.setVisibility(View.GONE);

            if (NetUtil.isNetworkConnected(mContext)) {
                Gson gson = new Gson();
                String json = gson.toJson(chatMsg);
                XXApp.getInstance().getmXxService().sendMessage(chatMsg.getFromJid(), json, chatMsg.getMsgId());
            } else {
                imMesssgetDao.updateMsgStatus(2, chatMsg.getMsgId());
                holder.pb_send_voicemsg.setVisibility(View.GONE);
                holder.btn_resend_voicemsg.setVisibility(View.VISIBLE);
            }
        } else if (msgStatus == 1) { // 已发送
            holder.pb_send_voicemsg.setVisibility(View.GONE);
            holder.btn_resend_voicemsg.setVisibility(View.GONE);
        } else if (msgStatus == 2) { // 发送失败
            holder.pb_send_voicemsg.setVisibility(View.GONE);
            holder.btn_resend_voicemsg.setVisibility(View.VISIBLE);
        }

        holder.btn_resend_voicemsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                alert.setTitle("提示").setMessage("确定重发？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listMsg.remove(position);
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        chatMsg.setMsgStatus(0);// 改变消息状态
                        map.put(chatMsg.getMsgId(), chatMsg);
                        listMsg.add(map);
                        imMesssgetDao.deleteChatById(chatMsg.getMsgId());
                        imMesssgetDao.save(chatMsg);

                        //=========showfrom列数据库到数据库==============
                        ArrayList<RecentChat> list = null;
                        try {
                            list = recentChatDao.findAllRecentChat(chatMsg.getJid(), chatMsg.getFromJid());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (list.size() > 0) {
                            ContentValues recentChatValues = new ContentValues();
                            // For voice, the recent-chat update writes type 1 with a fixed voice
                            // label as the preview.
                            recentChatValues.put("type", 1);
                            recentChatValues.put("isRead", 1);
                            recentChatValues.put("time", chatMsg.getTime());
                            recentChatValues.put("lastMsg", "[语音]");
                            recentChatDao.updateRecentChat(recentChatValues, chatMsg.getJid(), chatMsg.getFromJid());
                        } else {
                            RecentChat recentChat = new RecentChat();
                            recentChat.setJid(chatMsg.getJid());
                            recentChat.setFromjid(chatMsg.getFromJid());
                            recentChat.setName(toname); // 好友名
                            recentChat.setTime(chatMsg.getTime());
                            recentChat.setLastMsg("[语音]");
                            recentChat.setHeadPicUrlStr(tohead);
                            recentChat.setType(0);
                            recentChat.setIsRead(1);// 设置为已读
                            recentChatDao.save(recentChat);
                        }
                        notifyDataSetChanged();
                        //===============showfromfinish===============
                        Gson gson = new Gson();
                        String json = gson.toJson(chatMsg);
                        XXApp.getInstance().getmXxService().sendMessage(chatMsg.getFromJid(), json, chatMsg.getMsgId());
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.create().show();
            }
        });

        String head = PreferenceUtils.getPrefString(mContext, "head", "");
        imageLoader.displayImage(head, holder.ivSender, photooptions);
        // 播放声音
        holder.ll_voice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                viewClick(listMsg, position, holder.ivPlaySound);
            }
        });
        // Voice content has the form base64 prefix, then the duration in seconds, a semicolon and
        // the local file path. substring(6) drops the six-character prefix, and element 0 of the
        // split is the duration, shown with a double-quote suffix.
        if (chatMsg.getContent().startsWith("base64")) {
            String receive_msg = chatMsg.getContent();
            String receive_msg1 = receive_msg.substring(6);
            String[] str_split = receive_msg1.split(";");
            holder.tvDuration.setText(str_split[0] + "\"");
            ViewGroup.LayoutParams lp = holder.ll_voice.getLayoutParams();
            // The width grows by one sixtieth of the maximum per second on top of the minimum. On
            // a 1080-pixel screen, 10 s gives 216 + 12.6 × 10 = 342 pixels. From about 43 s the
            // result exceeds 756 and is capped to it.
            lp.width = (int) (mMinItemWidth + (mMaxItemWidth / 60f) * Integer.valueOf(str_split[0]));
            if (lp.width > mMaxItemWidth) {
                lp.width = mMaxItemWidth;
            }
            holder.ll_voice.setLayoutParams(lp);
        }
        long pretime = 0;
        if (prechatMag != null) {
            pretime = Long.valueOf(prechatMag.getTime());
        }
        long time = Long.valueOf(chatMsg.getTime());
        if (isOverTenMin(time, pretime)) {
            String t = TimeUtil.getDateConvert(chatMsg.getTime(), 16);
            holder.tvSendTime.setVisibility(View.VISIBLE);
            holder.tvSendTime.setText(t);
        }
    }

    /**
     * 更新发送图片消息视图
     */
    @SuppressLint("NewApi")
    private void updateSendPhotoMsg(final SendPhotoMsgHolder holder, ViewGroup parent, final IMMessage chatMsg, IMMessage prechatMag, final int position) {
        // Reads both the stored message and its status. A failure in either leaves status 0. The
        // database copy supplies the URL, path and id below, because the upload handler writes the
        // URL only to the stored record, not to the list's object.
        int msgStatus = 0;
        IMMessage dbchatMsg = null;
        try {
            dbchatMsg = imMesssgetDao.findChatById(chatMsg.getMsgId());
            msgStatus = imMesssgetDao.findMsgById(chatMsg.getMsgId());
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        if (msgStatus == 0) {// 未发送
            holder.pb_send_photomsg.setVisibility(View.VISIBLE);
            holder.btn_resend_photomsg.setVisibility(View.GONE);
            // A pending photo that already has a URL is sent as the JSON of the database copy, so
            // the receiver gets the uploaded URL. Without a URL the upload check at the end of
            // this method runs instead.
            if (!dbchatMsg.getPicUrlStr().equals("")) {//图片url 不为空，说明图片不需要上传
                Gson gson = new Gson();
                String json = gson.toJson(dbchatMsg);
                XXApp.getInstance().getmXxService().sendMessage(chatMsg.getFromJid(), json, chatMsg.getMsgId());
            }

        } else if (msgStatus == 1) { // 已发送
            holder.pb_send_photomsg.setVisibility(View.GONE);
            holder.btn_resend_photomsg.setVisibility(View.GONE);
        } else if (msgStatus == 2) { // 发送失败
            holder.pb_send_photomsg.setVisibility(View.GONE);
            holder.btn_resend_photomsg.setVisibility(View.VISIBLE);
        }

        holder.btn_resend_photomsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                alert.setTitle("提示").setMessage("确定重发？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        listMsg.remove(position);
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        chatMsg.setMsgStatus(0);// 改变消息状态
                        map.put(chatMsg.getMsgId(), chatMsg);
                        listMsg.add(map);
                        imMesssgetDao.deleteChatById(chatMsg.getMsgId());
                        imMesssgetDao.save(chatMsg);
                        // The status is written again after saving so that the re-saved record is
                        // certain to be pending.
                        imMesssgetDao.updateMsgStatus(0, chatMsg.getMsgId());
                        //=========showfrom列数据库到数据库===============
                        ArrayList<RecentChat> list = null;
                        try {
                            list = recentChatDao.findAllRecentChat(chatMsg.getJid(), chatMsg.getFromJid());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (list.size() > 0) {
                            ContentValues recentChatValues = new ContentValues();
                            recentChatValues.put("type", 2);
                            recentChatValues.put("isRead", 1);
                            recentChatValues.put("time", chatMsg.getTime());
                            recentChatValues.put("lastMsg", "[图片]");
                            recentChatDao.updateRecentChat(recentChatValues, chatMsg.getJid(), chatMsg.getFromJid());
                        } else {
                            RecentChat recentChat = new RecentChat();
                            recentChat.setJid(chatMsg.getJid());
                            recentChat.setFromjid(chatMsg.getFromJid());
                            recentChat.setName(toname); // 好友名
                            recentChat.setTime(chatMsg.getTime());
                            recentChat.setLastMsg("[图片]");
                            recentChat.setHeadPicUrlStr(tohead);
                            recentChat.setType(0);
                            recentChat.setIsRead(1);// 设置为已读
                            recentChatDao.save(recentChat);
                        }
                        notifyDataSetChanged();
                        // Switches this holder to the sending state directly, without waiting for
                        // the rebind.
                        holder.pb_send_photomsg.setVisibility(View.VISIBLE);
                        holder.btn_resend_photomsg.setVisibility(View.GONE);

                        //================文件上传服务器=================
                        Gson gson = new Gson();
                        String json = gson.toJson(chatMsg);
                        // chatMsg.getPicUrlStr()不为空，不需要进行文件上传，否则需要先将图片上传
                        if (chatMsg.getPicUrlStr().equals("")) {
                            mUploadMsgIds.add(chatMsg.getMsgId());
                            NetUtil.uploadClick(mContext, chatMsg.getPicPath(), chatMsg.getMsgId());
                        } else {
                            // ================图片上传到服务器成功后发送文本数据==============
                            XXApp.getInstance().getmXxService().sendMessage(chatMsg.getFromJid(), json, chatMsg.getMsgId());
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
        });//重发消息
        // 发送人头像
        String head = PreferenceUtils.getPrefString(mContext, "head", "");
        imageLoader.displayImage(head, holder.ivSender, photooptions);
        long pretime = 0;
        if (prechatMag != null) {
            pretime = Long.valueOf(prechatMag.getTime());
        }
        long time = Long.valueOf(chatMsg.getTime());
        if (isOverTenMin(time, pretime)) {
            String t = TimeUtil.getDateConvert(chatMsg.getTime(), 16);
            holder.tvSendTime.setVisibility(View.VISIBLE);
            holder.tvSendTime.setText(t);
        }
        // URL, path and id come from the stored record, so a URL saved by handler is seen here
        // even though the list's object has none.
        String picurl = dbchatMsg.getPicUrlStr();
        String picpath = dbchatMsg.getPicPath();
        String msgId = dbchatMsg.getMsgId();
        // 显示小图
        if (picurl != null && !picurl.equals("")) {
            imageLoader.displayImage(picurl, holder.ivSendPhoto, options);
        } else {
            // Until an uploaded URL exists, the thumbnail is read from the local file through a
            // file URI.
            imageLoader.displayImage("file:///" + picpath, holder.ivSendPhoto, options);
        }
        // This starts the upload, once, for a pending picture with no URL. Together with the branch
        // above, a pending photo row is sent if it has a URL and uploaded if it does not.
        if (picurl.equals("") && msgStatus == 0 && mUploadMsgIds.add(msgId)) {// 没URL，没上传
            NetUtil.uploadClick(mContext, picpath, msgId);
        }

        // Tapping the thumbnail opens the full image through viewClick.
        holder.ivSendPhoto.setOnClickListener(new View.OnClickListener() {//点击图片放大
            @Override
            public void onClick(View arg0) {
                viewClick(listMsg, position, null);
            }
        });
    }

    /**
     * 更新接收图片消息视图
     */
    private void updateReceivePhotoMsg(ReceivePhotoMsgHolder holder, ViewGroup parent, final IMMessage chatMsg, IMMessage prechatMag, final int position) {
        // The avatar lookup result is discarded. The avatar always comes from ChatActivity.head,
        // after the placeholder has been set.
        userHeadDao.findUserhaed(chatMsg.getFromJid());
        holder.ivReceiver.setImageResource(R.drawable.nan);
        imageLoader.displayImage("http://api.chat-host.example:8000/" + ChatActivity.head, holder.ivReceiver, photooptions);
        // The raw time string is set first and is replaced by the formatted time only when the
        // ten-minute rule holds.
        holder.tvReceiveTime.setText(chatMsg.getTime());
        long pretime = 0;
        if (prechatMag != null) {
            pretime = Long.valueOf(prechatMag.getTime());
        }
        long time = Long.valueOf(chatMsg.getTime());
        if (isOverTenMin(time, pretime)) {
            String t = TimeUtil.getDateConvert(chatMsg.getTime(), 16);
            holder.tvReceiveTime.setVisibility(View.VISIBLE);
            holder.tvReceiveTime.setText(t);
        }

        // The received picture is loaded from the message's own URL, with the gallery placeholder
        // while loading or on failure.
        imageLoader.displayImage(chatMsg.getPicUrlStr(), holder.ivReceivePhoto, options);

        holder.ivReceivePhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                viewClick(listMsg, position, null);

            }
        });
        holder.ivReceiver.setOnClickListener(new View.OnClickListener() {//医生信息点击
            @Override
            public void onClick(View arg0) {
                headClick(chatMsg.getFromJid());
            }
        });
    }

    /**
     * 更新接收语音消息视图
     */
    private void updateReceiveVoiceMsg(final ReceiveVoiceMsgHolder holder, ViewGroup parent, final IMMessage chatMsg, IMMessage prechatMag, final int position) {
        userHeadDao.findUserhaed(chatMsg.getFromJid());
        // Like incoming photo rows, the avatar lookup result is unused and the avatar comes from
        // ChatActivity.head.
        imageLoader.displayImage("http://api.chat-host.example:8000/" + ChatActivity.head, holder.ivReceiver, photooptions);

        holder.ll_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                viewClick(listMsg, position, holder.ivPlaySound);
            }
        });
        // Same content format and width rule as outgoing voice rows; here the duration is shown
        // with an s suffix.
        if (chatMsg.getContent().startsWith("base64")) {
            String receive_msg = chatMsg.getContent();
            String receive_msg1 = receive_msg.substring(6);
            String[] str_split = receive_msg1.split(";");
            holder.tvDuration.setText(str_split[0] + "s");
            ViewGroup.LayoutParams lp = holder.ll_voice.getLayoutParams();
            lp.width = (int) (mMinItemWidth + (mMaxItemWidth / 60f) * Integer.valueOf(str_split[0]));
            if (lp.width > mMaxItemWidth) {
                lp.width = mMaxItemWidth;
            }
            holder.ll_voice.setLayoutParams(lp);
        }
        long pretime = 0;
        if (prechatMag != null) {
            pretime = Long.valueOf(prechatMag.getTime());
        }
        long time = Long.valueOf(chatMsg.getTime());
        if (isOverTenMin(time, pretime)) {
            String t = TimeUtil.getDateConvert(chatMsg.getTime(), 16);
            holder.tvReceiveTime.setVisibility(View.VISIBLE);
            holder.tvReceiveTime.setText(t);
        }
        // Tapping the avatar opens the sender's doctor profile, as on incoming text and photo
        // rows.
        holder.ivReceiver.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                headClick(chatMsg.getFromJid());
            }
        });
    }

    /**
     * 更新发送血糖h5数据的消息
     *
     * @param holder
     * @param parent
     * @param chatMsg
     * @param prechatMag
     * @param position
     */
    private void updateSendH5Msg(final SendH5Holder holder, ViewGroup parent, final IMMessage chatMsg, IMMessage prechatMag, final int position) {

        // A pending H5 row is sent while online and marked 2 while offline. This row has no
        // progress or resend view, so neither outcome is shown in it.
        int msgStatus = 0;
        try {
            msgStatus = imMesssgetDao.findMsgById(chatMsg.getMsgId());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (msgStatus == 0) {// 未发送
            if (NetUtil.isNetworkConnected(mContext)) {
                Gson gson = new Gson();
                String json = gson.toJson(chatMsg);
                XXApp.getInstance().getmXxService().sendMessage(chatMsg.getFromJid(), json, chatMsg.getMsgId());
            } else {
                imMesssgetDao.updateMsgStatus(2, chatMsg.getMsgId());
            }
        }
        // The bubble text is the message's result_pic value.
        holder.tvSendMsg.setText(chatMsg.getResult_pic());

        // The tip appears only on the first row of the list and is hidden on all other rows.
        if (position == 0) {
            holder.tv_tip.setVisibility(View.VISIBLE);
        } else {
            holder.tv_tip.setVisibility(View.GONE);
        }
        imageLoader.displayImage(PreferenceUtils.getPrefString(mContext, "head", ""), holder.message_iv_userphoto, photooptions);

        // Tapping the bubble opens the H5 page from the message's h5_url, with flag 1 passed in
        // the intent.
        holder.ll_h5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Util.print("卡了--h5_url--" + chatMsg.getH5_url());
                Intent intent = new Intent(mContext, XueTangFXActivity.class);
                intent.putExtra("h5_url", chatMsg.getH5_url());
                intent.putExtra("flag", 1);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Decodes a file in two passes. The first pass reads only the dimensions, which sets a sample
     * size that keeps the long side near 800 pixels for portrait images or 480 pixels for
     * landscape images. The second pass decodes the downsampled bitmap.
     */
    private Bitmap compressImageFromFile(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;//只读边,不读内容
        BitmapFactory.decodeFile(srcPath, newOpts);

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 800f;
        float ww = 480f;

        int be = 1;
        // Example: 3000 × 2000 is landscape and wider than 480, so be = 6. 1000 × 2400 gives 3. A
        // square image matches neither branch and stays at 1. BitmapFactory rounds the sample size
        // down to a power of two.
        if (w > h && w > ww) {
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {
            be = (int) (newOpts.outHeight / hh);
        }

        if (be <= 0) be = 1;
        newOpts.inSampleSize = be;

        newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Both flags let the decoded pixel data be discarded and decoded again under memory
        // pressure on platform versions that honour them.
        newOpts.inPurgeable = true;// 同时设置才会有效
        newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收

        return BitmapFactory.decodeFile(srcPath, newOpts);

    }


    /**
     * Formats both times as year-month-day in the default time zone and compares the strings, so
     * two times are the same day only on the same local calendar date.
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
     * Strictly greater than ten minutes: a gap of exactly 600000 ms returns false, as does a
     * negative gap when the earlier row has the later time.
     */
    public boolean isOverTenMin(long time1, long time2) {
        long cha = time1 - time2;
        long tenmin = 10 * 60 * 1000;
        if (cha > tenmin) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 点击播放语音或查看大图
     *
     * @param listMsg
     * @param postion
     * @param animationIV
     */
    public void viewClick(List<HashMap<String, Object>> listMsg, int postion, final ImageView animationIV) {
        // The message is found the same way as in getView: the last value the iterator reaches in
        // the row's map.
        Iterator<Map.Entry<String, Object>> it = listMsg.get(postion).entrySet().iterator();
        Object o = null;
        // 遍历一遍HashMap
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            String key = entry.getKey();
            o = entry.getValue();
        }
        if (o instanceof IMMessage) {
            IMMessage itemMsg = (IMMessage) o;
            // Voice messages of either direction are handed to playOrpause together with the row's
            // play icon.
            if (itemMsg.getType() == 1 || itemMsg.getType() == 5) {
                playOrpause(itemMsg, postion, animationIV, itemMsg.getType());
            }
            // Photos of either direction open the large-image screen, using the URL from the
            // stored record so that a URL saved after an upload is included.
            if (itemMsg.getType() == 2 || itemMsg.getType() == 3) {
                String url = itemMsg.getPicUrlStr();
                try {
                    IMMessage dbchatMsg = imMesssgetDao.findChatById(itemMsg.getMsgId());
                    Intent intent = new Intent(mContext, BigImageActivity.class);
                    intent.putExtra("url", dbchatMsg.getPicUrlStr());
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.zoom_enter, 0);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 长按复制粘贴
     *
     * @param listMsg
     * @param postion
     * @param context
     */
    public void viewLongClick(List<HashMap<String, Object>> listMsg, int postion, Context context) {
        // In this adapter it is reached from the copy button of the long-press dialog on text rows
        // (types 0 and 4), so the copy branch is the one that runs from here.
        Iterator<Map.Entry<String, Object>> it = listMsg.get(postion).entrySet().iterator();
        Object o = null;
        // 遍历一遍HashMap
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            String key = entry.getKey();
            o = entry.getValue();
        }
        if (o instanceof IMMessage) {
            IMMessage itemMsg = (IMMessage) o;
            // For voice content, the file path is element 1 after the base64 prefix is stripped
            // and the rest is split on semicolons; playback starts without an animation and with
            // an empty completion listener.
            if (itemMsg.getType() == 1 || itemMsg.getType() == 5) {
                String base64Strs = itemMsg.getContent();
                String base64Str = null;
                base64Str = base64Strs.substring(6);
                String[] src = base64Str.split(";");
                String path = src[1];
                byte[] srtbyte = LocationFunctionUtils.getAmrByte(path);
                PlayAmr.PlayVoice(mContext, srtbyte, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer arg0) {
                    }
                });
            }
            // Unlike viewClick, this branch passes the list object's URL, not the stored record's.
            if (itemMsg.getType() == 2 || itemMsg.getType() == 3) {
                String url = itemMsg.getPicUrlStr();
                try {
                    imMesssgetDao.findChatById(itemMsg.getMsgId());
                    Intent intent = new Intent(mContext, BigImageActivity.class);
                    intent.putExtra("url", url);
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.zoom_enter, 0);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // Only text messages, sent or received, are copied to the clipboard.
            if (itemMsg.getType() == 0 || itemMsg.getType() == 4) {
                copy(itemMsg.getContent(), context);
            }
        }
    }

    /**
     * 复制到剪贴板
     *
     * @param content
     * @param context
     */
    public static void copy(String content, Context context) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Stores the trimmed text through the older text-only clipboard interface.
        cmb.setText(content.trim());
    }

    /**
     * Returns the clipboard text trimmed.
     */
    public static String paste(Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        return cmb.getText().toString().trim();
    }

    /**
     * The doctor id is the part of the jid before the first @; for example, 123@im gives 123. The
     * id is shown in a toast and passed to the profile screen together with the stored uid and
     * token.
     */
    public void headClick(String dJid) {

        String pDruid = dJid.split("@")[0];
        T.showShort(mContext, "头像点击--" + pDruid);
        Intent intent = new Intent(mActivity, Doctor_Information_HTML5.class);
        intent.putExtra("uid", uid);
        intent.putExtra("token", token);
        intent.putExtra("pDruid", pDruid);
        mActivity.startActivity(intent);
    }

    /**
     * State of the voice row clicked last: its play icon, list position and type (1 outgoing,
     * otherwise incoming). playOrpause uses this state to reset the previous icon. voicePos is a
     * list index, not a message id.
     */
    ImageView ivVoice;
    int voicePos;
    int voiceType;

    /**
     * Toggles playback for the row clicked a second time and switches playback to the new row
     * otherwise. PlayAmr.isPause is shared state between the two paths and is set back to true
     * when a clip finishes. The icon is swapped between a still drawable and an animated one,
     * chosen by the direction.
     */
    public void playOrpause(IMMessage itemMsg, int postion, final ImageView animationIV, final int type) {
        String base64Str = itemMsg.getContent();
        // voicePos starts at 0, so the first click on the row at position 0 is handled as a
        // repeated click, and the outcome depends on the current value of PlayAmr.isPause.
        if (postion == voicePos) {
            Util.print("哈哈1---" + animationIV + "---" + !PlayAmr.isPause);
            // Clip playing: show the still icon and pause. Both branches need a non-null icon, so
            // with a null icon a repeated click does nothing.
            if (animationIV != null && !PlayAmr.isPause) {
                Util.print("哈哈3");
                if (type == 1) {
                    animationIV.setImageResource(R.drawable.sound_play_3_out);
                } else {
                    animationIV.setImageResource(R.drawable.sound_play_3_in);
                }
                PlayAmr.pause();
            } else if (animationIV != null && PlayAmr.isPause) {
                if (animationIV != null) {
                    if (type == 1) {
                        animationIV.setImageResource(R.drawable.common_playsound_out);
                    } else {
                        animationIV.setImageResource(R.drawable.common_playsound_in);
                    }
                    // The common_playsound drawables must be animation lists, otherwise this cast
                    // throws.
                    AnimationDrawable animationDrawable = (AnimationDrawable) animationIV.getDrawable();
                    animationDrawable.start();
                }
                // Element 1 of the content, after the base64 prefix is stripped and the rest is
                // split on semicolons, is the local file path that getAmrByte reads.
                byte[] srtbyte = LocationFunctionUtils.getAmrByte(base64Str.substring(6).split(";")[1]);
                PlayAmr.isPause = false;
                PlayAmr.PlayVoice(mContext, srtbyte, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer arg0) {
                        if (type == 1) {
                            animationIV.setImageResource(R.drawable.sound_play_3_out);
                        } else {
                            animationIV.setImageResource(R.drawable.sound_play_3_in);
                        }
                        PlayAmr.isPause = true;
                    }
                });
            }
        } else {
            Util.print("哈哈2");
            // A different row was clicked: playback is stopped through PlayAmr, and the previous
            // row's icon is reset according to the type that was recorded for it.
            PlayAmr.pause();
            PlayAmr.resume();
            if (ivVoice != null) {
                if (voiceType == 1) {
                    ivVoice.setImageResource(R.drawable.sound_play_3_out);
                } else {
                    ivVoice.setImageResource(R.drawable.sound_play_3_in);
                }
            }
            if (animationIV != null) {
                if (type == 1) {
                    animationIV.setImageResource(R.drawable.common_playsound_out);
                } else {
                    animationIV.setImageResource(R.drawable.common_playsound_in);
                }
                AnimationDrawable animationDrawable = (AnimationDrawable) animationIV.getDrawable();
                animationDrawable.start();
            }
            byte[] srtbyte = LocationFunctionUtils.getAmrByte(base64Str.substring(6).split(";")[1]);
            // The completion listener uses the icon of this click, so when the clip finishes the
            // icon of the row that started it returns to the still drawable.
            PlayAmr.PlayVoice(mContext, srtbyte, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer arg0) {
                    animationIV.setImageResource(R.drawable.sound_play_3_out);
                    if (type == 1) {
                        animationIV.setImageResource(R.drawable.sound_play_3_out);
                    } else {
                        animationIV.setImageResource(R.drawable.sound_play_3_in);
                    }
                    PlayAmr.isPause = true;
                }
            });
        }
        // The state is recorded after every call, including a repeated click, so the next click is
        // compared against this row.
        voicePos = postion;
        ivVoice = animationIV;
        voiceType = type;
    }

    /**
     * Grid adapter for the pictures of one record card. Each element of the array is a picture
     * address that is shown in a square cell.
     */
    class RecordGridAdapter extends BaseAdapter {
        private JSONArray mJsonArrays;
        RecorderHolader mRecorderHolder;

        public RecordGridAdapter(JSONArray mJsonArrays) {
            this.mJsonArrays = mJsonArrays;
        }

        @Override
        public int getCount() {
            return mJsonArrays.size();
        }

        @Override
        public Object getItem(int arg0) {
            // getItem and getItemId return fixed values; cells are looked up by position in the
            // array directly.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            // Cells are recycled. A new cell is inflated only when the grid supplies no view, and
            // otherwise its holder is read back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.chat_item_reccord, null);
                mRecorderHolder = new RecorderHolader();
                mRecorderHolder.chatItemImageView = (ImageView) convertView.findViewById(R.id.chat_item_imageview);
                convertView.setTag(mRecorderHolder);
            } else {
                mRecorderHolder = (RecorderHolader) convertView.getTag();
            }
            // The image view's tag is set to the array element. The check below loads an image
            // only when that element equals its own string form, which is true for string entries.
            mRecorderHolder.chatItemImageView.setTag(mJsonArrays.get(position));
            int w = T.getDeviceWidth((Activity) mContext);
            // Cell size depends on the picture count. On a 1080-pixel screen, one picture is 540
            // square, two are 270 each, and three or more are 180 each.
            if (mJsonArrays.size() == 1) {
                mRecorderHolder.chatItemImageView.setLayoutParams(new LinearLayout.LayoutParams(w / 2,w/2));
            } else if (mJsonArrays.size() == 2) {
                mRecorderHolder.chatItemImageView.setLayoutParams(new LinearLayout.LayoutParams(w / 4,w/4));
            } else {
                mRecorderHolder.chatItemImageView.setLayoutParams(new LinearLayout.LayoutParams(w / 6,w/6));
            }

            if (mRecorderHolder.chatItemImageView.getTag().equals(mJsonArrays.get(position).toString())) {
                imageLoader.displayImage(mJsonArrays.get(position).toString(), mRecorderHolder.chatItemImageView, options);
                mRecorderHolder.chatItemImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap opens the picture viewer with the whole array as JSON and the
                        // index of the tapped picture, so the viewer can page through all the
                        // pictures of the card.
                        Intent mIntent = new Intent(mContext, BigImageSubActivity.class);
                        mIntent.putExtra("json", mJsonArrays.toString());
                        mIntent.putExtra("index", position);
                        mContext.startActivity(mIntent);
                        ((Activity) mContext).overridePendingTransition(R.anim.zoom_enter, 0);
                    }
                });
            }
            return convertView;
        }
    }
}
