/*
 * Lists the current user's saved posts. Each row's map holds a Collect keyed by the user id, and
 * that Collect's content is the JSON of a TangYouQuanResult. getView decodes the JSON with Gson,
 * then shows the type label, text, reformatted time and poster avatar. A tap stores the result in
 * the XXApp singleton and opens the detail screen. A long press reuses one shared dialog whose
 * button removes the row from the list and from CollectDao and then redraws it.
 */
package com.selrelio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.selrelio.app.XXApp;
import com.selrelio.ui.view.MyDialog;
import com.selrelio.util.ImageUtil;
import com.selrelio.util.PreferenceUtils;
import com.melsanor.yixin.activity.TangyouquanDetailActivity;
import com.melsanor.yixin.db.CollectDao;
import com.melsanor.yixin.model.Collect;
import com.melsanor.yixin.model.result.TangYouQuanResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MycollectionAdapter extends BaseAdapter  {

	private static final String TAG = "RecordAdapter";
	/**
	 * Rows backing the list; each map is looked up by the current user id as a string, and the
	 * delete action removes entries from it.
	 */
	private List<HashMap<String, Object>> arr;
	private Context mContext;
	ImageUtil imageUtil;
	MyDialog dialog;
	CollectDao collectDao;
	/**
	 * User id read once at construction; only the database delete uses it, while getView reads the
	 * id afresh each time.
	 */
	private int uid;

	public MycollectionAdapter(List<HashMap<String, Object>> arr, Context context) {
		this.arr = arr;
		this.mContext = context;
		imageUtil = new ImageUtil(context);
		uid=PreferenceUtils.getPrefInt(mContext, "uid", 0);
		// One dialog is shared by all rows; each long press relabels its button and replaces its
		// listener.
		dialog=new MyDialog(context,R.style.dialog);
		collectDao=new CollectDao(context);
	}

	@Override
	public int getCount() {
		return arr.size();
	}

	@Override
	public Object getItem(int position) {
		return arr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// 按当前用户id取出收藏记录
		Collect collect=(Collect) arr.get(position).get(PreferenceUtils.getPrefInt(mContext, "uid", 0)+"");
		// Each map must hold a Collect under the current uid string, or getContent throws
		// NullPointerException. The Collect's content must be JSON for a TangYouQuanResult.
		Gson gson=new Gson();
		final Object object=gson.fromJson(collect.getContent(), TangYouQuanResult.class);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mycollection_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_tpye = (TextView) convertView.findViewById(R.id.tv_type);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.tv_wenzhen = (TextView) convertView.findViewById(R.id.tv_wenzhen);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// This check also fails when Gson returns null, and then no field of the row is set.
		if(object instanceof TangYouQuanResult)
		{
			final TangYouQuanResult tangYouQuanResult=(TangYouQuanResult)object;
			// 显示的主题类型
			int type = tangYouQuanResult.getShare().getStype();
			// Only stype 0 and 1 have labels; other values set no text.
			if (type == 0) {
				viewHolder.tv_tpye.setText("【分享】");
			}
			if(type==1) {
				viewHolder.tv_tpye.setText("【求助】");
			}
			viewHolder.tv_content.setText(tangYouQuanResult.getShare().getSdata());
			viewHolder.tv_wenzhen.setVisibility(View.GONE);
			// Converts the stored full timestamp to month-day hour:minute, dropping the year and
			// seconds.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time = "";

			try {
				Date d = sdf.parse(tangYouQuanResult.getShare().getStime());
				SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd HH:mm");
				time = sdf2.format(d);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			viewHolder.tv_time.setText(time);
			//跳转到具体内容
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The result goes to the detail screen through the XXApp singleton rather than
					// the intent, so it is set before the activity starts.
					Intent intent = new Intent(mContext, TangyouquanDetailActivity.class);
					XXApp.getInstance().setTangYouQuanResult(tangYouQuanResult);
					mContext.startActivity(intent);
				}
			});
			
			//是否删除收藏
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// The button's listener is replaced on each long press, so the dialog always
					// deletes the row that was pressed last.
					dialog.show();
					dialog.dialog_btn.setText("删除收藏");
					dialog.dialog_btn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// The row is removed by its captured position. The database row is
							// deleted by the cached uid and the share id. notifyDataSetChanged
							// then rebinds the list, so later rows move up by one position.
							arr.remove(position);
							collectDao.deleteToptic(uid+"", tangYouQuanResult.getShare().getSid()+"");
							notifyDataSetChanged();
						}
					});
					// Returning true consumes the long press so the click does not also fire.
					return true;
				}
			});
			
			// An empty head path shows the default avatar instead of loading from the server.
			if(!"".equals(tangYouQuanResult.getShare().getUser().getHead()))
			{
				imageUtil.getImageLoader().displayImage(
						"http://api.images.example:8000/"+tangYouQuanResult.getShare().getUser().getHead(), viewHolder.iv_head,
						imageUtil.getImageDisplayImageOptions());
			}
			else
			{
				viewHolder.iv_head.setImageResource(R.drawable.nan);
			}
		}
			
		

		return convertView;
	}

	/**
	 * 控件集合
	 * 
	 * 
	 */
	static class ViewHolder {
		TextView tv_tpye;//主题类型
		TextView tv_time;//发布时间
		TextView tv_content;//主题内容
		TextView tv_wenzhen;//详细描述
		ImageView iv_head;//发布者头像
		
	}

}
