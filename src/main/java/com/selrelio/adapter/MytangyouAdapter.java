/*
 * Binds a list of MyTangyou friends to list rows and reuses each row's views through a ViewHolder
 * kept in the row tag. Each bind sets the name, age, sex icon and a head image loaded from the
 * server base URL plus the friend's head path. It also writes that URL to preferences and to
 * UserHeadDao, keyed by fid joined with BaseActivity.YUMING. getName builds a display name for a
 * Smack roster entry.
 */
package com.selrelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldelix.bbt.R;
import com.selrelio.util.ImageUtil;
import com.selrelio.util.PreferenceUtils;
import com.melsanor.yixin.activity.BaseActivity;
import com.melsanor.yixin.db.UserHeadDao;
import com.melsanor.yixin.model.MyTangyou;

import java.util.List;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 好友列表满足要求的Adapter
 */
public class MytangyouAdapter extends BaseAdapter {
	private static final String TAG = "MyfriendAdapter";
	private List<MyTangyou> list;
	private Context mContext;
	ImageUtil imageUtil;
	UserHeadDao userHeadDao;

	public MytangyouAdapter(List<MyTangyou> list, Context context) {
		this.list = list;
		this.mContext = context;
		// One ImageUtil and one UserHeadDao are built per adapter and shared by every getView
		// call.
		imageUtil = new ImageUtil(context);
		userHeadDao=new UserHeadDao(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyTangyou myfriend = list.get(position);
		ViewHolder viewHolder = null;

		// A new row is inflated and its views looked up once; a recycled row gets its holder back
		// from getTag, so every view is set again below to clear the previous friend's values.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_myfriend_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.tv_age = (TextView) convertView
					.findViewById(R.id.tv_age);
			viewHolder.iv_head = (ImageView) convertView
					.findViewById(R.id.iv_head);
			viewHolder.iv_sex = (ImageView) convertView
					.findViewById(R.id.iv_sex);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tv_title.setText(myfriend.getName());
		viewHolder.tv_age.setText(myfriend.getAge() + "");
		// An empty head path shows the bundled nan drawable instead of loading the bare base URL.
		if (!myfriend.getHead().equals("")) {
			imageUtil.getImageLoader().displayImage(
					"http://api.health-app.example:8000/" + myfriend.getHead(),
					viewHolder.iv_head,
					imageUtil.getImageDisplayImageOptions());
		} else {
			viewHolder.iv_head.setImageResource(R.drawable.nan);
		}
		// Every bind caches the head URL under fid + BaseActivity.YUMING. An empty head stores
		// the base URL alone.
		PreferenceUtils.setPrefString(mContext, myfriend.getFid()+BaseActivity.YUMING, "http://api.health-app.example:8000/" + myfriend.getHead());
		userHeadDao.save(myfriend.getFid()+BaseActivity.YUMING, "http://api.health-app.example:8000/" + myfriend.getHead());
		// Sex 0 picks the man icon, and any other value, such as 1, picks woman.
		if (myfriend.getSex() == 0) {
			viewHolder.iv_sex.setImageResource(R.drawable.man);
		} else {
			viewHolder.iv_sex.setImageResource(R.drawable.woman);
		}

		return convertView;
	}

	static class ViewHolder {
		TextView tv_title;
		TextView tv_age;
		ImageView iv_head;
		ImageView iv_sex;
	}

	public String getName(RosterEntry rosterEntry) {
		// Tries the roster nickname first, then the local part of the JID, then the full JID; an
		// unnamed entry with user bob@host/phone yields bob.
		String name = rosterEntry.getName();

		if ((name != null) && (name.length() > 0)) {
			return name;
		}

		name = StringUtils.parseName(rosterEntry.getUser());

		if (name.length() > 0) {
			return name;
		}

		return rosterEntry.getUser();
	}
}
