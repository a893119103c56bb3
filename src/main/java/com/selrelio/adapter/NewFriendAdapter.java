/*
 * Shows incoming friend requests and lets the user accept them. Each list item is a map keyed by
 * the current uid, read from preferences as text, and its Myfriend2 value holds the request as
 * JSON. getView parses that JSON with Gson into a MyFriend and binds the name, age, message, head
 * and sex. The accept button asks XXService to accept the request and add the contact. It then
 * marks the request received and writes the updated JSON back through MyfriendDao.
 */
package com.selrelio.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.selrelio.app.XXApp;
import com.selrelio.service.XXService;
import com.selrelio.util.ImageUtil;
import com.selrelio.util.PreferenceUtils;
import com.melsanor.yixin.activity.BaseActivity;
import com.melsanor.yixin.db.MyfriendDao;
import com.melsanor.yixin.model.MyFriend;
import com.melsanor.yixin.model.Myfriend2;

import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 新朋友请求列表Adapter
 */
public class NewFriendAdapter extends BaseAdapter {
	private static final String TAG = "TopicListAdapter";
	private List<HashMap<String,Object>> list;
	private Context mContext;
	private XXService mXxService;
	ImageUtil imageUtil;
	MyFriend myFriend;
	Myfriend2 myfriend2=null;
	private MyfriendDao myfriendDao;
	Gson gson;

	public NewFriendAdapter(List<HashMap<String,Object>> list, Context context) {
		this.list = list;
		this.mContext = context;
		myfriendDao=new MyfriendDao(mContext);
		imageUtil= new ImageUtil(mContext);
		gson=new Gson();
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
		HashMap<String,Object> map=list.get(position);
		// The key is the uid preference as text, so uid 42 looks up "42", and 0 is used when none
		// is stored.
		Object object=map.get(PreferenceUtils.getPrefInt(mContext, "uid", 0)+"");
		if(object instanceof Myfriend2){
			myfriend2=(Myfriend2)object;
		}
		Gson gson2=new Gson();
		
		System.out.println("myfriend2.getContent()---"+myfriend2.getContent());
		// Gson maps the stored content string onto MyFriend fields; the result stays in the shared
		// myFriend field until the next bind replaces it.
		myFriend=gson2.fromJson(myfriend2.getContent(), MyFriend.class);
		System.out.println("myFriend---"+myFriend);
		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.newfriend_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_head = (ImageView) convertView
					.findViewById(R.id.iv_head);
			viewHolder.iv_sex = (ImageView) convertView
					.findViewById(R.id.iv_sex);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.tv_age = (TextView) convertView
					.findViewById(R.id.tv_age);
			viewHolder.tv_msg = (TextView) convertView
					.findViewById(R.id.tv_msg);
			viewHolder.btn_receive = (Button) convertView
					.findViewById(R.id.btn_receive);
			// The layout's button label is saved in the tag once, at inflation, so a recycled row
			// can restore it after it has shown the added state.
			viewHolder.btn_receive.setTag(viewHolder.btn_receive.getText());
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tv_name.setText(myFriend.getName());
		viewHolder.tv_age.setText(myFriend.getAge()+"");
		// Both branches set the enabled state and the text, because a recycled row may still carry
		// another request's state; isReceived 1 means the request was already accepted.
		if(myFriend.getIsReceived()==1){
			viewHolder.btn_receive.setEnabled(false);
			viewHolder.btn_receive.setText("已添加");
		}else{
			viewHolder.btn_receive.setEnabled(true);
			viewHolder.btn_receive.setText((CharSequence) viewHolder.btn_receive.getTag());
		}
		String  url=myFriend.getHeadpicUrlstr();
		int sex=myFriend.getSex();
		if (sex == 0) {
			viewHolder.iv_sex.setImageResource(R.drawable.man);
		} else {
			viewHolder.iv_sex.setImageResource(R.drawable.woman);
		}
		imageUtil.getImageLoader().displayImage(url, viewHolder.iv_head, imageUtil.getImageDisplayImageOptions());
		viewHolder.tv_msg.setText(myFriend.getTitle());
		// keep this row's friend; the fields are overwritten as other rows are bound
		final MyFriend rowFriend = myFriend;
		final Myfriend2 rowFriend2 = myfriend2;
		// A fresh listener is attached on every bind and replaces the one from the row's previous
		// position, so a click acts on the friend captured just above.
		viewHolder.btn_receive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mXxService=XXApp.getInstance().getmXxService();
				String toUser=rowFriend.getJid();
				// fromUser is the current uid joined with BaseActivity.YUMING, and toUser is the
				// requesting friend's jid.
				String fromUser=PreferenceUtils.getPrefInt(mContext, "uid", 0)+BaseActivity.YUMING;
				Presence responsePresence = new Presence(
						Presence.Type.subscribed);
				responsePresence.setTo(fromUser);
				responsePresence.setFrom(toUser);
				// With no service the jieshou and addRosterItem calls are skipped, but the button
				// and the stored record are still marked as added.
				if(mXxService!=null){
					System.out.println("fromUser--"+fromUser+"---toUser"+toUser);
					mXxService.jieshou(fromUser, toUser);
					mXxService.addRosterItem(toUser,rowFriend.getName(),null,"");
				}
				Button btn=(Button)v;
				btn.setEnabled(false);
				btn.setText("已添加");
				rowFriend.setIsReceived(1);
				// The whole MyFriend, now with isReceived 1, is serialized again and saved as the
				// row's content, keyed by the Myfriend2 uid and message id.
				String friendStr=gson.toJson(rowFriend);
				ContentValues values = new ContentValues();
				values.put("content", friendStr);
				myfriendDao.updateFriend(values,rowFriend2.getUid()+"", rowFriend2.getMsgId());
			}
		});
		return convertView;
	}

	static class ViewHolder {
		private TextView tv_name;
		private ImageView iv_head;
		private TextView tv_age;
		private ImageView iv_sex;
		private TextView tv_msg;
		private Button btn_receive;
	}

	private String getName(RosterEntry rosterEntry) {
		// Falls back from the nickname to the JID's local part and then to the full JID.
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
	
	private String getJabberID(final String from) {
		// Drops everything from the first slash and lowercases the rest, so Bob@Host/Phone becomes
		// bob@host.
		String tmpFrom = from.split("/")[0];	
		return tmpFrom.toLowerCase();
	}
	
}
