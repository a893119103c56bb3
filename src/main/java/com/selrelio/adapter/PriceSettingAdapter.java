/*
 * Feeds a list in PriceSettingActivity in one of two modes picked by flag. In mode 0 each row is a
 * Bodyzb with a checkbox. Checked state is kept per position in isCheckMap, and the chosen items
 * are mirrored into the activity's shared dataList, where the checkbox listener turns away a
 * fourth pick. In mode 1 each row is a BingliData record labelled from the lookup arrays, and
 * tapping it hands the record back to the calling screen as an activity result. The constructor
 * pre-checks rows whose tag appears in alreadyList, and each row's checkbox carries its position
 * as a string tag that both listeners parse back.
 */
package com.selrelio.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.jalvador.util.Util;

import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.selrelio.util.T;
import com.melsanor.yixin.activity.PriceSettingActivity;
import com.melsanor.yixin.model.BingliData;
import com.melsanor.yixin.model.Bodyzb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description:  自定义 List数据适配器
 */
@SuppressLint("ResourceAsColor")
public class PriceSettingAdapter extends BaseAdapter {

	Gson gson;
	PriceSettingActivity context;
	List<BingliData> bingliDatalist;
	int flag;// 0:身体指标 ，1：病例
	/**
	 * Labels indexed by BingliData.getType() when building mode 1 row text.
	 */
	String[] bcflArr = { "首诊", "复诊", "化验", "并发症筛查历", "处方", "入院", "出院",
			"体征", "影像" };
	/**
	 * Sub-labels indexed by getType2() whenever it is not -1.
	 */
	String[] bfzsxArr = { "眼", "心脏", "肾脏", "足", "血液", "神经系统" };
	String[] blzpArr = { "病历卡", "处方","化验单", "影像", "其他" };

	/**
	 * Mode 0 rows, and also the source the constructor reads tags from.
	 */
	List<Bodyzb> dataBodyzbs;

	// 选择的标签
	
	List<Integer> tagsourList = new ArrayList<Integer>();
	
	/**
	 * Tags already chosen, passed in as alreadyList; null skips the pre-checking entirely.
	 */
	List<Integer> tagList;
	
	/**
	 * In mode 0, tagsourList is built parallel to data so that indexOf of a tag gives its row
	 * position. For example, data tags [5, 7, 9] with alreadyList [9] marks position 2 checked and
	 * adds data.get(2) to dataList. With duplicate tags, indexOf picks the first matching row.
	 */
	public PriceSettingAdapter(List<Bodyzb> data,List<BingliData> datalist, PriceSettingActivity context,
			int flag,List<Integer> alreadyList) {
		this.dataBodyzbs = data;
		this.bingliDatalist = datalist;
		this.context = context;
		this.flag = flag;
		this.tagList=alreadyList;
		gson = new Gson();
		// 对于数据库已存在的数据。要 获取下全局的 list
		
		//从list中拿出，如果集合中存在就设置标签
		if(flag==0 && tagList!=null){
			 // 得到数据源的tag标签
			for (int i = 0; i < data.size(); i++) {
				// Integer.valueOf yields boxed Integers, so contains and indexOf compare equal to
				// tagList's entries.
				tagsourList.add(Integer.valueOf(data.get(i).getTag()));
				}
			
		 for(int j=0;j<tagList.size();j++){
			   // 已有标签对应的位置标记为选中
			   if(tagsourList.contains(tagList.get(j))){
					//筛选 dialog里的  身体指标的 元素 ，防止 标签已经存在的，再次 填入
					// isCheckMap is declared further down, but field initializers run before the
					// constructor body, so it is already created here.
					isCheckMap.put(tagsourList.indexOf(tagList.get(j)), true);
					// The contains check stops the same Bodyzb entering the shared dataList twice
					// when the adapter is built again.
					if(!context.dataList.contains(data.get(tagsourList.indexOf(tagList.get(j))))){
					context.dataList.add(data.get(tagsourList.indexOf(tagList.get(j))));
					}
				}	
			}
		}
	}

	@Override
	public int getCount() {
		int count = 0;
		// Any flag other than 0 reads bingliDatalist.
		if (flag == 0) {
			count = dataBodyzbs.size();
		} else {
			count = bingliDatalist.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object text = null;
		if (flag == 0) {
			text = dataBodyzbs.get(position);
		} else {
			text = bingliDatalist.get(position);
		}
		return text;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_pricesetting, null);
			viewHolder.tv_1 = (TextView) convertView.findViewById(R.id.tv_1);
			viewHolder.tv_2 = (TextView) convertView.findViewById(R.id.tv_2);
			viewHolder.ck_sf = (CheckBox) convertView.findViewById(R.id.ck_sf);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Dropping the old listener first keeps the setChecked restore below from firing a
		// recycled row's listener and changing dataList.
		viewHolder.ck_sf.setOnCheckedChangeListener(null);
		viewHolder.ck_sf.setTag(position + "");
		// A position absent from isCheckMap is drawn unchecked.
		if (isCheckMap != null && isCheckMap.containsKey(position)) {
			viewHolder.ck_sf.setChecked(isCheckMap.get(position));
		} else {
			viewHolder.ck_sf.setChecked(false);
		}
		viewHolder.ck_sf
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						CheckBox radiaoCB = (CheckBox) buttonView;
						// The tag holds this row's position, so radiaoId equals position.
						int radiaoId = Integer.parseInt(buttonView.getTag()
								.toString());
						if (isChecked) {
							isCheckMap.put(radiaoId, isChecked);
							if (flag == 0) {
								// At three items the box is turned back off. That re-enters this
								// listener with isChecked false, which removes the map entry just
								// put and calls dataList.remove on an item that is not in the
								// list, so dataList is left unchanged.
								if (context.dataList.size() < 3) {
									context.dataList.add(dataBodyzbs
											.get(position));
								} else {
									T.showShort(context, "最多添加3项身体指标");
									radiaoCB.setChecked(false);
								}
							}
						} else {
							isCheckMap.remove(radiaoId);
							if (flag == 0) {
								context.dataList.remove(dataBodyzbs
										.get(position));
							}
						}
					}
				});
		if (flag == 0) {
			viewHolder.tv_1.setText(dataBodyzbs.get(position).getTitle());
			viewHolder.ck_sf.setVisibility(View.VISIBLE);
			viewHolder.tv_2.setVisibility(View.GONE);
		} else if (flag == 1) {
			Util.print("进入病例");
			BingliData bingliData = bingliDatalist.get(position);
			// Label example: type 1, num 2 and type2 -1 give "(第2次)复诊"; type2 0 appends "-眼".
			String bcflStr = bcflArr[bingliDatalist.get(position).getType()];
			// 诊断标识
			if (bingliDatalist.get(position).getType2() == -1) {
				viewHolder.tv_1.setText("(第"
						+ bingliDatalist.get(position).getNum() + "次)"
						+ bcflStr);
			} else {
				String bfzsxStr = bfzsxArr[bingliDatalist.get(position)
						.getType2()];
				viewHolder.tv_1.setText("(第"
						+ bingliDatalist.get(position).getNum() + "次)"
						+ bcflStr + "-" + bfzsxStr);
			}
			viewHolder.ck_sf.setVisibility(View.GONE);
			viewHolder.tv_2.setVisibility(View.VISIBLE);
			viewHolder.tv_2.setText(bingliData.getRtime());
		} 
		// tv_1 text is read after it was set above, so mode 1 returns exactly the label shown on
		// the row.
		MyClickListener myClickListener = null;
		if (flag == 0) {
			myClickListener = new MyClickListener(dataBodyzbs.get(position),
					null, viewHolder.ck_sf, viewHolder.tv_1.getText()
							.toString());
		}

		if (flag == 1) {
			myClickListener = new MyClickListener(null,
					bingliDatalist.get(position), viewHolder.ck_sf,
					viewHolder.tv_1.getText().toString());
		}

		//点击行事件
		convertView.setOnClickListener(myClickListener);
		return convertView;
	}

	/**
	 * One instance is made per bind, holding that row's item and checkbox; only the field matching
	 * flag is non-null.
	 */
	class MyClickListener implements View.OnClickListener {
		Bodyzb bodyzb;
		String text;
		BingliData bingliData;
		CheckBox checkBox;

		public MyClickListener(Bodyzb bodyzb, BingliData bingliData,
				CheckBox checkBox, String text) {
			super();
			this.bodyzb = bodyzb;
			this.bingliData = bingliData;
			this.checkBox = checkBox;
			this.text = text;
		}

		@Override
		public void onClick(View v) {
			if (flag == 0) {
				  int radiaoId = Integer.parseInt(checkBox.getTag().toString());
				  // setChecked(true) runs the checkbox listener, which may reject the pick at the
				  // three-item limit; checking isChecked again writes the map only if the pick
				  // survived.
				  if (!checkBox.isChecked()) { 
					  checkBox.setChecked(true); 
					  if (checkBox.isChecked()) {
						  isCheckMap.put(radiaoId, true);
					  }
				  } else { 
					  checkBox.setChecked(false);
				  }
			}
			if (flag == 1) {
				gson.toJson(bingliData);
				// putExtra with a BingliData compiles only because it is Serializable or
				// Parcelable.
				Intent intent = new Intent();
				intent.putExtra("backflag", flag);
				intent.putExtra("str", text);
				intent.putExtra("bingliData", bingliData);
				// -1 is Activity.RESULT_OK; onBackPressed then closes the screen so the caller
				// receives the extras.
				context.setResult(-1, intent);
				context.onBackPressed();
			}
		}
	}

	private static class ViewHolder {
		TextView tv_1, tv_2;
		CheckBox ck_sf;
	}

	// checkbox 状态的集合，key 是位置，value 是是否被选中
	Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();

}
