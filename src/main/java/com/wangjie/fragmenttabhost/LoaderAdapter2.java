package com.wangjie.fragmenttabhost;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvador.util.TimeUtil;
import cn.jalvador.util.Util;

import com.jaldelix.bbt.R;
import com.selrelio.util.ImageUtil;
import com.selrelio.util.PreferenceUtils;
import com.melsanor.yixin.activity.ChatActivity;
import com.melsanor.yixin.db.RecentChatDao;
import com.melsanor.yixin.db.UserHeadDao;
import com.melsanor.yixin.model.RecentChat;

import java.util.ArrayList;

/**
 * Binds RecentChat rows to msg_list_item, reusing each row's views through a ViewHolder.
 */
public class LoaderAdapter2 extends BaseAdapter {

	private final static String TAG = "LoaderAdapter";
	private ImageUtil imageUtil;
	RecentChatDao recentChatDao;
	UserHeadDao userHeadDao;
	private Context mContext;

	/** 滚动状态 */
	private boolean mBusy = false;
	private ArrayList<RecentChat> recentChats;
	/**
	 * Reassigned on every getView call; it only refers to the row currently being bound.
	 */
	ViewHolder viewHolder = null;

	public LoaderAdapter2(Context context, ArrayList<RecentChat> recentChats) {
		mContext = context;
		this.recentChats = recentChats;
		imageUtil = new ImageUtil(context);
		recentChatDao = new RecentChatDao(mContext);
		userHeadDao = new UserHeadDao(mContext);
	}

	/**
	 * Sets the flag busy.
	 * 
	 * @param busy
	 *            the new flag busy
	 */
	public void setFlagBusy(boolean busy) {
		this.mBusy = busy;
	}

	@Override
	public int getCount() {
		return recentChats.size();
	}

	@Override
	public Object getItem(int position) {
		return recentChats.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecentChat recentChat = recentChats.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.msg_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.m_imgAvatar = (ImageView) convertView.findViewById(R.id.msglistitem_imgAvatar);
			viewHolder.m_txtName = (TextView) convertView.findViewById(R.id.msglistitem_txtName);
			viewHolder.m_txtDesc = (TextView) convertView.findViewById(R.id.msglistitem_txtDesc);
			viewHolder.m_txtTime = (TextView) convertView.findViewById(R.id.msglistitem_txtTime);
			viewHolder.m_txtUnreadMsgCnt = (ImageView) convertView.findViewById(R.id.msglistitem_txtUnreadMsgCnt);
			viewHolder.iv_flag = (ImageView) convertView.findViewById(R.id.iv_flag);
			viewHolder.iv_guanfang = (ImageView) convertView.findViewById(R.id.iv_guanfang);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 设置值
		Util.print("可你货架号----" + recentChat.getRole());
		// Any non-zero role shows the iv_guanfang badge.
		if (recentChat.getRole() != 0) {
			viewHolder.iv_guanfang.setVisibility(View.VISIBLE);
		} else {
			viewHolder.iv_guanfang.setVisibility(View.GONE);
		}
		int isRead = recentChat.getIsRead();
		System.out.println("adaper---" + isRead);
		// isRead 0 means unread: show the unread marker, and colour the text red only for "[语音]"
		// or "[图片]" messages.
		if (isRead == 0) {
			viewHolder.m_txtUnreadMsgCnt.setVisibility(View.VISIBLE);
			if (recentChat.getLastMsg() != null && (recentChat.getLastMsg().equals("[语音]") || recentChat.getLastMsg().equals("[图片]"))) {
				viewHolder.m_txtDesc.setTextColor(mContext.getResources().getColor(R.color.red));
			}

		} else {
			viewHolder.m_txtUnreadMsgCnt.setVisibility(View.GONE);
			viewHolder.m_txtDesc.setTextColor(mContext.getResources().getColor(R.color.txt_desc_color));
		}

		// Rows whose sender is not a patient get the doctor icon.
		if (recentChat.isPatient() == false) {
			viewHolder.iv_flag.setImageResource(R.drawable.doctor);
			viewHolder.iv_flag.setVisibility(View.VISIBLE);

		} else {
			viewHolder.iv_flag.setVisibility(View.GONE);
		}
		String url = userHeadDao.findUserhaed(recentChat.getFromjid());
		viewHolder.m_txtName.setText(recentChat.getName());
		viewHolder.m_txtDesc.setText(recentChat.getLastMsg());

		String shortTime = TimeUtil.getDateConvert(recentChat.getTime() + "", 15);

		viewHolder.m_txtTime.setText(shortTime);
		boolean mainMsgNew = PreferenceUtils.getPrefBoolean(mContext, "main", false);

		// Resetting to the default first keeps a recycled row from showing the previous avatar
		// while the new one loads.
		viewHolder.m_imgAvatar.setImageResource(R.drawable.nan);
		// A null or empty url keeps the default avatar.
		if ("".equals(url) || url == null) {
			viewHolder.m_imgAvatar.setImageResource(R.drawable.nan);
		} else {

			imageUtil.getImageLoader().displayImage(url, viewHolder.m_imgAvatar, imageUtil.getImageDisplayImageOptions());
		}
		return convertView;

	}

	private void startChatActivity(String userJid, String userName, String head) {
		Intent chatIntent = new Intent(mContext, ChatActivity.class);
		Uri userNameUri = Uri.parse(userJid);
		chatIntent.setData(userNameUri);
		chatIntent.putExtra(ChatActivity.INTENT_EXTRA_USERNAME, userName);
		chatIntent.putExtra("head", head);
		mContext.startActivity(chatIntent);
	}

	/**
	 * Caches child views so findViewById runs only when a row is inflated.
	 */
	static class ViewHolder {
		ImageView m_imgAvatar;
		TextView m_txtName;
		TextView m_txtDesc;
		TextView m_txtTime;
		ImageView m_txtUnreadMsgCnt;
		ImageView iv_flag;
		ImageView iv_guanfang;
		ImageView mImageView;
		TextView mTextView;
	}

}
