/*
 * Lists the posts the user joined, one row each, binding a ViewHolder kept in the row's tag. A row
 * shows the post's type label, its HTML rendered as text, a shortened time and the author's head
 * picture, and a tap stores the post in XXApp before opening the detail screen.
 */
package com.selrelio.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldelix.bbt.R;
import com.selrelio.app.XXApp;
import com.selrelio.util.ImageUtil;
import com.melsanor.yixin.activity.TangyouquanDetailActivity;
import com.melsanor.yixin.model.result.TangYouQuanResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The posts the user took part in: type, text, time and the author's head; a row opens the post.
 */
public class JoinSubjectAdapter extends BaseAdapter {
	private List<TangYouQuanResult> list;
	private Context mContext;
	private ImageUtil imageUtil;

	public JoinSubjectAdapter(List<TangYouQuanResult> list, Context context) {
		this.list = list;
		this.mContext = context;
		imageUtil = new ImageUtil(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated and its four views looked up once; a recycled row gets them back
		// from its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.joinsubject_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final TangYouQuanResult tangYouQuanResult = list.get(position);
		// stype 1 shows the help label; any other value shows the sharing label.
		viewHolder.tv_type.setText(tangYouQuanResult.getShare().getStype() == 1 ? "【求助】" : "【分享】");
		// sdata is HTML, so its tags are rendered rather than shown.
		viewHolder.tv_content.setText(Html.fromHtml(tangYouQuanResult.getShare().getSdata()));
		// The server time "yyyy-MM-dd HH:mm:ss" is shown as "MM-dd HH:mm".
		String time = "";
		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(tangYouQuanResult.getShare().getStime());
			time = new SimpleDateFormat("MM-dd HH:mm").format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		viewHolder.tv_time.setText(time);
		String head = tangYouQuanResult.getShare().getUser().getHead();
		// A null or empty head path falls back to the default picture, set explicitly so a
		// recycled row drops the previous author's head.
		if (head != null && !"".equals(head)) {
			// The head path is relative and is joined to the image server base.
			imageUtil.getImageLoader().displayImage("http://api.images.example:8000/" + head,
					viewHolder.iv_head, imageUtil.getImageDisplayImageOptions());
		} else {
			viewHolder.iv_head.setImageResource(R.drawable.nan);
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The detail screen reads the post from the app singleton.
				XXApp.getInstance().setTangYouQuanResult(tangYouQuanResult);
				// The post must be stored before this call, so the detail screen finds it when it
				// starts.
				mContext.startActivity(new Intent(mContext, TangyouquanDetailActivity.class));
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView tv_type;
		TextView tv_content;
		TextView tv_time;
		ImageView iv_head;
	}
}
