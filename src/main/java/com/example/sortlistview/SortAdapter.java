/*
 * Binds a list of SortModel entries to a ListView. Each row shows the name, the producer, and a
 * collapsible list of package rows built in getView; the first row of each initial also gets a
 * header with the generic name. Tapping a row's ll_drug_detail area toggles its package list and
 * records expanded positions in isCheckMap, so recycled views restore the right state. Tapping a
 * package row either returns its id and label to the hosting DrugCategoryDetailActivity (flag 1)
 * or opens DrugDetailActivity. updateListView swaps the data and clears all expanded state.
 */
package com.example.sortlistview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.jalvador.util.KeyboardUtil;

import com.jaldelix.bbt.R;
import com.melsanor.yixin.activity.DrugCategoryDetailActivity;
import com.melsanor.yixin.activity.DrugDetailActivity;
import com.melsanor.yixin.model.PackageDetail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class SortAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * Held by reference, not copied. Row positions index into it and serve as keys in isCheckMap.
	 */
	private List<SortModel> list = null;
	private Context mContext;
	boolean checked;
	/**
	 * 1 makes a package tap return a result to the calling screen; any other value opens the
	 * detail screen.
	 */
	private int flag;
	/**
	 * Maps row position to true for expanded rows. Collapsing removes the key rather than storing
	 * false, so absence means collapsed.
	 */
	Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();

	public SortAdapter(Context mContext, List<SortModel> list,int flag) {
		this.mContext = mContext;
		this.list = list;
		this.flag=flag;
	}
	
	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 * @param list
	 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		// The keys are positions in the old list, so expanded state is dropped along with that
		// list.
		isCheckMap.clear();
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Every row reports disabled, so the ListView's own item click and selection never fire; taps
	 * reach only the listeners set in getView.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final SortModel mContent = list.get(position);
		ViewHolder viewHolder = null;
		// The ViewHolder is cached in the view's tag, so a recycled view skips the findViewById
		// lookups.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
			viewHolder.tvCompany = (TextView) view.findViewById(R.id.tv_company);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.ll_drug_detail = (LinearLayout) view.findViewById(R.id.ll_drug_detail);
			viewHolder.ll_packsize_detail=(LinearLayout) view.findViewById(R.id.ll_packsize_detail);
			viewHolder.view_bottom_line=view.findViewById(R.id.view_bottom_line);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		// The position is stored as a string tag; MyClickListener parses it back into an int to
		// key isCheckMap.
		viewHolder.ll_drug_detail.setTag(position+"");
		// A new listener is created per bind so that it captures this row's current holder, not
		// the holder from a previous use of the view.
		MyClickListener myClickListener=new MyClickListener(viewHolder, position);
		viewHolder.ll_drug_detail.setOnClickListener(myClickListener);
		int s=list.get(position).getDesc_package().size();
		// A recycled view may still hold the previous row's package views, so it is emptied and
		// hidden before rebuilding.
		viewHolder.ll_packsize_detail.removeAllViews();
		viewHolder.ll_packsize_detail.setVisibility(View.GONE);
		if(isCheckMap!=null&&isCheckMap.containsKey(position)){
			if(isCheckMap.get(position)){
				viewHolder.ll_packsize_detail.setVisibility(View.VISIBLE);
			}else{
				viewHolder.ll_packsize_detail.setVisibility(View.GONE);
			}
		}else{
			viewHolder.ll_packsize_detail.setVisibility(View.GONE);
		}
		
		// The row's bottom divider shows only while the package list is collapsed.
		viewHolder.view_bottom_line.setVisibility(viewHolder.ll_packsize_detail.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

		// Inflates one view per PackageDetail and hides the divider of the last one. Each view's
		// click carries dpid as a string and the label "name-packageText".
		for(int i=0;i<s;i++){
			String packquan=list.get(position).getDesc_package().get(i).getList_item_text();
			int packid=list.get(position).getDesc_package().get(i).getDpid();
			View view2 = LayoutInflater.from(mContext).inflate(R.layout.drugdetailitem_drugdetail, null);
			TextView drugName=(TextView) view2.findViewById(R.id.tv_drugitem_detail);
			TextView view1=(TextView) view2.findViewById(R.id.tv_drugitem_id_detail);
			View itemLine=view2.findViewById(R.id.view_bottom_line);
			if(i==s-1){
				itemLine.setVisibility(View.GONE);
			}
			drugName.setText(packquan);
			viewHolder.ll_packsize_detail.addView(view2);
			ItemClickListener itemClickListener=new ItemClickListener(packid+"",position,list.get(position).getName()+"-"+packquan);
			view2.setOnClickListener(itemClickListener);
		}
		
		// 根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position);
		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			// The header shows the whole generic name, not just its first letter.
			viewHolder.tvLetter.setText(mContent.getGeneric_name());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(this.list.get(position).getName());
		viewHolder.tvCompany.setText(this.list.get(position).getProducer());

		return view;

	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		TextView tvCompany;
		LinearLayout ll_drug_detail;
		LinearLayout ll_packsize_detail;
		View view_bottom_line;
	}

	/**
	 * Flips the divider and the package list in opposite directions, then mirrors the list's new
	 * visibility into isCheckMap under the position parsed from v's tag.
	 */
	class MyClickListener implements OnClickListener{
		ViewHolder viewHolder;
		int pos;
		
		public MyClickListener(ViewHolder viewHolder, int pos) {
			super();
			this.viewHolder = viewHolder;
			this.pos = pos;
		}

		@Override
		public void onClick(View v) {
			if (viewHolder.view_bottom_line.getVisibility() == View.GONE) {
				viewHolder.view_bottom_line.setVisibility(View.VISIBLE);
	        } else {
	        	viewHolder.view_bottom_line.setVisibility(View.GONE);
	        }
			
			if(viewHolder.ll_packsize_detail.getVisibility() == View.GONE){
				viewHolder.ll_packsize_detail.setVisibility(View.VISIBLE);
			}else{
				viewHolder.ll_packsize_detail.setVisibility(View.GONE);
			}
			int radiaoId = Integer.parseInt(v.getTag().toString());
			if(viewHolder.ll_packsize_detail.getVisibility() == View.VISIBLE){
				checked = true;
				isCheckMap.put(radiaoId, checked);
			}else{
				isCheckMap.remove(radiaoId);
				
			}
		}
	}
	
	
	class ItemClickListener implements OnClickListener{
		
		String id;
		int pos;
		String drugName;
		
		
		public ItemClickListener(String id, int pos, String drugName) {
			super();
			this.id = id;
			this.pos = pos;
			this.drugName = drugName;
		}




		@Override
		public void onClick(View v) {
			// The cast runs before flag is checked, so any package tap needs the adapter built
			// with a DrugCategoryDetailActivity context.
			DrugCategoryDetailActivity activity=(DrugCategoryDetailActivity)mContext;
			// Result mode hands the label and id back through setResult, hides the keyboard, then
			// closes the screen via back.
			if(flag==1){
				Intent intent2 = new Intent();  
			    intent2.putExtra("drugName",drugName); 
			    intent2.putExtra("drug_id",id); 
			    activity.setResult(Activity.RESULT_OK, intent2);  
			    KeyboardUtil.hideSoftInput(activity);
			    activity.onBackPressed();
			}else{
				Intent it = new Intent(mContext, DrugDetailActivity.class);
				it.putExtra("drug_kind", id);
				mContext.startActivity(it);
			}
			
		}
		
	}

	public int getSectionForPosition(int position) {
		// Returns the upper-cased first char code. An empty generic_name throws.
		return list.get(position).getGeneric_name().toUpperCase().charAt(0);
	}

	/**
	 * Scans linearly for the first row whose upper-cased first char equals section, returning -1
	 * if none matches; e.g. generic names "abc", "Acd" with section 'A' give 0. getView calls this
	 * for each row, so every bind costs a full scan.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getGeneric_name();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	@SuppressLint("DefaultLocale")
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}

}
