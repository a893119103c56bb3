/*
 * Binds contacts (MyContactsResult) to rows that show name, age, a sex icon and an avatar loaded
 * from the image server. A checkbox is shown or hidden by a flag fixed at construction. getView
 * recycles row views through a ViewHolder. A separate helper derives a display name from a Smack
 * RosterEntry, falling back from the roster name to the local part of the JID and then to the full
 * JID.
 */
package com.selrelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldelix.bbt.R;
import com.selrelio.util.ImageUtil;
import com.melsanor.yixin.model.result.MyContactsResult;

import java.util.List;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.util.StringUtils;

public class MyfriendAdapter extends BaseAdapter {

    private static final String TAG = "MyfriendAdapter";
    private List<MyContactsResult> list;
    private Context mContext;
    /**
     * Set once in the constructor; controls the checkbox visibility on every row.
     */
    private boolean isShowSwitch;
    ImageUtil imageUtil;
    public MyfriendAdapter(List<MyContactsResult> list,Context context,boolean isShowSwitch){
		this.list = list;
		this.mContext = context;
		this.isShowSwitch=isShowSwitch;
		imageUtil=new ImageUtil(context);
    }
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position) ;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
    	
     	ViewHolder viewHolder;
        MyContactsResult rosterEntry=list.get(position);

        if(convertView==null){
            convertView= LayoutInflater.from(mContext).inflate(R.layout.list_myfriend_item, null);
            viewHolder=new ViewHolder();
            viewHolder.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_age=(TextView) convertView.findViewById(R.id.tv_age);
            viewHolder.iv_head=(ImageView) convertView.findViewById(R.id.iv_head);
            viewHolder.iv_sex=(ImageView) convertView.findViewById(R.id.iv_sex);
            viewHolder.cb_quanxian=(CheckBox) convertView.findViewById(R.id.cb_quanxian);
            convertView.setTag(viewHolder);
        }else{
            // A recycled row's holder comes from its tag, so views are looked up only once per
            // inflated view.
            viewHolder= (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_title.setText(rosterEntry.getName());
        // Appending "" picks the CharSequence overload; an int passed to setText would be read as
        // a string resource id.
        viewHolder.tv_age.setText(rosterEntry.getAge()+"");
        // Sex 0 shows the male icon; any other value shows the female icon.
        if(rosterEntry.getSex()==0)
        {
        	viewHolder.iv_sex.setImageResource(R.drawable.man);
        }
        else
        {
        	viewHolder.iv_sex.setImageResource(R.drawable.woman);
        }
        
        // Both branches set the visibility explicitly, so a recycled row never keeps the other
        // state.
        if(isShowSwitch)
        {
        	viewHolder.cb_quanxian.setVisibility(View.VISIBLE);
        }
        else
        {
        	viewHolder.cb_quanxian.setVisibility(View.GONE);
        }
        
        // The avatar is always requested with the server prefix, even when the head path is empty.
        imageUtil.getImageLoader().displayImage("http://api.images.example:8000/"+rosterEntry.getHead(), viewHolder.iv_head, imageUtil.getImageDisplayImageOptions());
        
        
        return convertView;
	}


	/**
	 * Uses the roster name when it is non-empty, otherwise the local part of the JID: "user@host"
	 * gives "user". A JID with no local part, such as "host", gives "" from parseName, so the full
	 * JID is returned instead.
	 */
	public String getName(RosterEntry rosterEntry) {
		String name = rosterEntry.getName();
		if (name == null || name.length() <= 0) {
			name = StringUtils.parseName(rosterEntry.getUser());
			if (name.length() <= 0) {
				name = rosterEntry.getUser();
			}
		}
		return name;
	}
    /**
     * Row views cached in the tag of each inflated list_myfriend_item layout.
     */
    static class ViewHolder{
    	TextView tv_title;
    	TextView tv_age;
    	ImageView iv_head;
    	CheckBox cb_quanxian;
    	ImageView iv_sex;
    }
}
