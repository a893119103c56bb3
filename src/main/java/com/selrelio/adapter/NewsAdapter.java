/*
 * Lists medical record entries, each showing a time, advice text, an image grid and a label built
 * from its visit number and type codes. One PopupWindow, built by initPopMenu in the constructor,
 * serves every row. A row's ask button points the popup's confirm button at that row, and
 * confirming calls askDoctor, which packs the record into JSON and opens ChatActivity. Tapping the
 * label opens UploadBLActivity for a result and hands the record over through XXApp. The popup's
 * placement and cover overlay use static views of MyRecordFragment, so those must be set before a
 * user taps ask.
 */
package com.selrelio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.testpic.UploadBLActivity;
import com.jaldelix.bbt.R;
import com.wangjie.fragmenttabhost.MyRecordFragment;
import com.selrelio.app.XXApp;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.melsanor.yixin.activity.BaseActivity;
import com.melsanor.yixin.activity.ChatActivity;
import com.melsanor.yixin.model.Imgs;
import com.melsanor.yixin.model.result.BingliRecordResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.XListView;

import tools.ImageUtils;

public class NewsAdapter extends BaseAdapter {
	LayoutInflater listContainer;
	private List<BingliRecordResult> listItems;
	Activity mcontext;
	XListView mlstv;
	public NewsAdapter(List<BingliRecordResult> listItems,Context context,XListView lstv) {
		// The context must be an Activity; the cast throws otherwise, and both the popup and
		// startActivityForResult rely on it.
		this.mcontext = (Activity) context;
		this.listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
		mlstv=lstv;
		// The popup is built here, so it exists before any ask button can be pressed.
		initPopMenu();
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final BingliRecordResult bingliRecordResult = listItems.get(position);
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = listContainer.inflate(R.layout.bingli_item, null);
			viewHolder.gridView = (GridView) convertView
					.findViewById(R.id.gridView);
			viewHolder.iv_time = (ImageView) convertView
					.findViewById(R.id.iv_time);
			viewHolder.tv_yizhutime = (TextView) convertView
					.findViewById(R.id.tv_yizhutime);
			viewHolder.tv_yizhucontent = (TextView) convertView
					.findViewById(R.id.tv_yizhucontent);
			viewHolder.tv_num_fl = (TextView) convertView
					.findViewById(R.id.tv_num_fl);
			viewHolder.btn_ask = (Button) convertView
					.findViewById(R.id.btn_ask);
			viewHolder.btn_edit = (Button) convertView
					.findViewById(R.id.btn_edit);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}


		viewHolder.tv_yizhutime.setText(bingliRecordResult.getRtime());
		viewHolder.tv_yizhucontent.setText(bingliRecordResult
				.getMedicaladvice());
		// gw is the width handed to ImageAdapter4: the value from T.getDeviceWidth minus dip2px of
		// 20. A width of 1080 and a dip2px result of 60 give 1020, and a scale of 1 leaves the
		// width unchanged.
		int swpx=T.getDeviceWidth(mcontext);
		double scale=1;
		int gw=(int) (swpx*scale-ImageUtils.dip2px(mcontext,20));
		if (bingliRecordResult.getImgs() != null) {
			viewHolder.gridView.setNumColumns(4);
			viewHolder.gridView.setAdapter(new ImageAdapter4(bingliRecordResult.getImgs(),
			mcontext,gw,mlstv));
		} else {
			// Clearing the adapter keeps a recycled row from showing its previous record's images.
			viewHolder.gridView.setAdapter(null);
		}
		viewHolder.btn_ask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// the shared popup must ask about the row whose button was pressed
				btn_pop_sure.setOnClickListener(new AskClickListener(position));
				// The popup opens at the top of MyRecordFragment.root and is pushed down by the
				// status bar height, 20 pixels and the title height; 60, 20 and 120 give a 200
				// pixel offset.
				mPop.showAtLocation(MyRecordFragment.root,
						Gravity.TOP, 0,
						statusBarHeight + 20+ MyRecordFragment.mTitle
								.getHeight());
				// The cover appears with the popup and is hidden again by the dismiss listener set
				// in initPopMenu.
				MyRecordFragment.rl_canvers.setVisibility(View.VISIBLE);
			}
		});
		viewHolder.tv_num_fl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent(mcontext, UploadBLActivity.class);
				Bundle mBundle = new Bundle();
				// The record is passed through the XXApp singleton, so the bundle stays empty;
				// flag 1 and the row position go as extras, with request code 1.
				XXApp.getInstance().setBingliRecordResult(bingliRecordResult);
				mIntent.putExtras(mBundle);
				mIntent.putExtra("flag", 1);
				mIntent.putExtra("position", position);
				mcontext.startActivityForResult(mIntent, 1);
			}
		});
		// type indexes bcflArr and must be 0 to 8; type2 indexes bfzsxArr and must be 0 to 5, or
		// -1 for no sub-type. With num 2, type 1 and type2 2 the label reads (第2次)复诊-肾脏.
		String bcflStr = bcflArr[bingliRecordResult.getType()];
		if (bingliRecordResult.getType2() == -1) {
			viewHolder.tv_num_fl.setText("(第" + bingliRecordResult.getNum()
					+ "次)" + bcflStr);
		} else {
			String bfzsxStr = bfzsxArr[bingliRecordResult.getType2()];
			viewHolder.tv_num_fl.setText("(第" + bingliRecordResult.getNum()
					+ "次)" + bcflStr + "-" + bfzsxStr);
		}
		return convertView;
	}

	private void initPopMenu() {
		Rect frame = new Rect();
		mcontext.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// frame.top of the visible display frame is taken as the status bar height, and 20 is used
		// when it reads 0.
		statusBarHeight = frame.top;
		if (statusBarHeight == 0)
			statusBarHeight = 20;
		if (mPop == null) {
			View view = mcontext.getLayoutInflater().inflate(R.layout.pop_tiwen,
					null);
			btn_pop_sure = (Button) view.findViewById(R.id.btn_pop_sure);
			et_pop_msg = (EditText) view.findViewById(R.id.et_pop_msg);

			// The popup is 95% of the value from T.getDeviceWidth, for example 1026 for 1080, and
			// as tall as its content.
			int w = (int) (((double) T.getDeviceWidth(mcontext) * 0.95));
			mPop = new PopupWindow(view, w, ViewGroup.LayoutParams.WRAP_CONTENT);
			mPop.setBackgroundDrawable(new BitmapDrawable());
			// 设置好参数之后再show
			mPop.setAnimationStyle(R.style.popwin_anim_style);
			mPop.setFocusable(true);
			mPop.setOutsideTouchable(true);
			mPop.update();

		}
		// An open popup is closed before its dismiss listener is replaced.
		if (mPop.isShowing()) {
			mPop.dismiss();
		}
		mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				MyRecordFragment.rl_canvers.setVisibility(View.GONE);
			}
		});
	}
	private void startChatActivity(String mTo, String userName,
			String head,String msg,int flag,boolean isTodoctor,String blContent) {
		Intent chatIntent = new Intent(mcontext, ChatActivity.class);
		// mTo becomes the intent's data URI; the name, head, message, doctor flag, record JSON and
		// flag travel as extras for ChatActivity.
		Uri userNameUri = Uri.parse(mTo);
		chatIntent.setData(userNameUri);
		chatIntent.putExtra(ChatActivity.INTENT_EXTRA_USERNAME, userName);
		chatIntent.putExtra("head", head);
		chatIntent.putExtra("isTodoctor", isTodoctor);
		chatIntent.putExtra("msg", msg);
		chatIntent.putExtra("blContent", blContent);
		chatIntent.putExtra("flag", flag);
		mcontext.startActivity(chatIntent);
	}
	/**
	 * 提问专家
	 */
	private void askDoctor(BingliRecordResult bingliRecordResult) {
		HashMap<String,Object> mHashMap=new HashMap();
		List<String> mTempList=new ArrayList<String>();
		// Each image path is prefixed with the server base URL, and a record without images sends
		// an empty picUrl list.
		if (bingliRecordResult.getImgs() != null) {
			for(Imgs mImg:bingliRecordResult.getImgs()){
				mTempList.add("http://api.health-app.example:8000/"+mImg.getUrl().toString());
			}
		}
		mHashMap.put("picUrl", mTempList);
		mHashMap.put("rtime", bingliRecordResult.getRtime());
		mHashMap.put("medicaladvice", bingliRecordResult.getMedicaladvice());
		String bcflStr = bcflArr[bingliRecordResult.getType()];
		if (bingliRecordResult.getType2() == -1) {
			String fenlei_text="(第" + bingliRecordResult.getNum()
					+ "次)" + bcflStr;
			mHashMap.put("fenlei_text", fenlei_text);
		} else {
			String bfzsxStr = bfzsxArr[bingliRecordResult.getType2()];
			String fenlei_text="(第" + bingliRecordResult.getNum()
					+ "次)" + bcflStr + "-" + bfzsxStr;
			mHashMap.put("fenlei_text", fenlei_text);
		}
		
		// The doctor's id, name and head path come from preferences, with 0 and empty defaults;
		// the id joined with BaseActivity.YUMING is the chat target.
		int duid = PreferenceUtils.getPrefInt(mcontext,
				"druid", 0);
		String userJid = duid+BaseActivity.YUMING;
		String userName = PreferenceUtils.getPrefString(mcontext,
				"dname", "");
		String dhead = PreferenceUtils.getPrefString(mcontext, "dhead","");
		String msg =et_pop_msg.getText().toString();
		String blContent =JSONObject.toJSONString(mHashMap) ;
		// Only a non-empty question opens the chat and closes the popup; otherwise T.show is
		// called with a prompt and the popup stays open.
		if(msg!=null&&!"".equals(msg)){
			startChatActivity(userJid, userName, "http://api.health-app.example:8000/"+dhead, msg, 1,true,blContent);
			mPop.dismiss();
		}else{
			T.show(mcontext, "提问内容不能为空", 1000);
		}
	}
	static class ViewHolder {
		ImageView iv_time;
		TextView tv_time;
		Button btn_ask;
		Button btn_edit;
		GridView gridView;
		TextView tv_yizhutime;
		TextView tv_yizhucontent;
		TextView tv_num_fl;
	}

	PopupWindow mPop;
	int statusBarHeight;
	Button btn_pop_sure;
	EditText et_pop_msg;
	TextView date_day;
	TextView date_month;
	TextView acti_festival;
	String bcflArr[] = { "首诊", "复诊", "化验", "并发症筛查历", "处方", "入院", "出院",
			"体征", "影像" };
	String bfzsxArr[] = { "眼", "心脏", "肾脏", "足", "血液", "神经系统" };
	String blzpArr[] = { "病历卡", "处方", "化验单", "影像", "其他" };
	
	/**
	 * Holds the position of the row whose ask button was pressed; askDoctor reads listItems at
	 * that position when confirm is tapped.
	 */
	public class AskClickListener implements View.OnClickListener {
		
		int position;
		
		public AskClickListener(int position) {
			this.position=position;
		}
		@Override
		public void onClick(View view) {
			askDoctor(listItems.get(position));
		}
	}
}
