/*
 * Supplies an expandable list with groups labelled from a list of strings and children labelled by
 * their 1-based position. When chatIndex is not -1, each child also shows medical advice text.
 * Group and child rows reuse views through holder objects stored in each view's tag, and the
 * mGroupViewHolder and mChildViewHolder fields only keep whichever holder was used last.
 * setChatCaseExpandAdapter replaces the data after construction.
 */
package com.selrelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldelix.bbt.R;
import com.melsanor.yixin.model.RecordEntity;

import java.util.List;

public class ChatCaseExpandAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<String> mGroup;
	private List<List<RecordEntity>> mChild;
	private ChildViewHoladers mChildViewHolder;
	private GroupViewHoladers mGroupViewHolder;
	/**
	 * The value -1 leaves the advice text untouched in getChildView; any other value makes it
	 * filled.
	 */
	private int chatIndex = -1;
	
	public ChatCaseExpandAdapter(Context context, List<String> group,
			List<List<RecordEntity>> child,int chatIndex) {
		mContext = context;
		mGroup = group;
		mChild = child;
		this.chatIndex = chatIndex;
		// mInflater is always null here, so this check always creates the inflater; in
		// setChatCaseExpandAdapter the same check keeps the first one.
		if(null == mInflater){
			mInflater = LayoutInflater.from(context);
		}
	}
	/**
	 * Replaces the context, data and chatIndex in place without calling notifyDataSetChanged, so
	 * the list redraws only once that is called.
	 */
	public void setChatCaseExpandAdapter(Context context, List<String> group,
			List<List<RecordEntity>> child,int chatIndex){
		
		mContext = context;
		mGroup = group;
		mChild = child;
		this.chatIndex = chatIndex;
		if(null==mInflater){
			mInflater=LayoutInflater.from(context);
		}
		
	}
	
	@Override
	public int getGroupCount() {
		return mGroup.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group reports the number of child lists, not the size of its own list; two child
		// lists give each group two children. getChildView then reads mChild.get(0) at each of
		// those positions, so that first list needs at least that many entries.
		return mChild.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroup.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mChild.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is only the position within the group, so ids repeat across groups.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if(null == convertView){
			convertView=mInflater.inflate(R.layout.chat_case_popup_group, null);
			mGroupViewHolder=new GroupViewHoladers();
			mGroupViewHolder.caseGroupTextView=(TextView) convertView.findViewById(R.id.chat_case_popup_group_textview);
			mGroupViewHolder.caseGroupRlyt=(RelativeLayout)convertView.findViewById(R.id.chat_case_popup_group_rlyts);
			
			convertView.setTag(mGroupViewHolder);
		}else{
			mGroupViewHolder=(GroupViewHoladers)convertView.getTag();
		}
		// The label is a fixed prefix followed by the group's string; a null group entry throws on
		// toString.
		mGroupViewHolder.caseGroupTextView.setText("病历："+mGroup.get(groupPosition).toString());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if(null==convertView){
			convertView=mInflater.inflate(R.layout.chat_case_popup_child, null);
			mChildViewHolder=new ChildViewHoladers();
			mChildViewHolder.caseChildTextView=(TextView)convertView.findViewById(R.id.chat_case_popup_child_textview);
			mChildViewHolder.caseChildDoctTextView=(TextView)convertView.findViewById(R.id.chat_case_popup_child_doct_textview);
			
			convertView.setTag(mChildViewHolder);
		}else{
			mChildViewHolder=(ChildViewHoladers)convertView.getTag();
		}
		mChildViewHolder.caseChildTextView.setVisibility(View.VISIBLE);
		// The label uses childPosition + 1, so the first child is numbered 1.
		mChildViewHolder.caseChildTextView.setText("第"+(childPosition+1)+"病历");
		
		// Advice is always read from the first child list, not from groupPosition. When it is
		// null, the doctor text view is cleared.
		if(chatIndex!=-1){
		    if(mChild.get(0).get(childPosition).getMedicaladvice()!=null){
		    	mChildViewHolder.caseChildDoctTextView.setText(mChild.get(0).get(childPosition).getMedicaladvice());
		    	
		    }else{
		    	mChildViewHolder.caseChildDoctTextView.setText("");
		    }	
			
			
		}
		 
		

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row can be selected.
		return true;
	}
	public class GroupViewHoladers{
		private TextView caseGroupTextView;
		private RelativeLayout caseGroupRlyt;
	}
	public class ChildViewHoladers{
		private TextView caseChildTextView;
		private TextView caseChildDoctTextView;
	}

}
