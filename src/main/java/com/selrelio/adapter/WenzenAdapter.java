/*
 * Binds a list of JzData consultation records to item_wenzen rows, colouring a rounded status
 * badge from the record's numeric status and showing a marker when the local WenzenStatusDao row
 * for that askid has status 0. Tapping a row sets that stored status to 1, hides the marker and
 * opens WWWChatActivity with the record as Gson JSON; for status -1 it opens AskDoctorActivity
 * instead. Long-pressing opens a dialog offering evaluation through JudgeActivity or deletion.
 * Deletion posts the askid through NetUtil and, on success, removes the matching record from the
 * list and refreshes. The dialog and the delete JSONObject are adapter fields that every long
 * press overwrites.
 */
package com.selrelio.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvador.util.Util;

import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selrelio.util.NetUtil;
import com.selrelio.util.T;
import com.melsanor.yixin.activity.AskDoctorActivity;
import com.melsanor.yixin.activity.BaseActivity;
import com.melsanor.yixin.activity.JudgeActivity;
import com.melsanor.yixin.activity.WWWChatActivity;
import com.melsanor.yixin.db.WenzenStatusDao;
import com.melsanor.yixin.model.JzData;
import com.melsanor.yixin.model.WenzenStatus;

import java.text.ParseException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tools.ImageUtils;

/**
 * 文字问诊适配器
 * 
 */
@SuppressLint("ResourceAsColor")
public class WenzenAdapter extends BaseAdapter {

	/**
	 * Held by reference, so the successful-delete path removes records from the caller's own list.
	 */
	List<JzData> data;
	Context context;
	Gson gson;
	LayoutInflater inflater = null;
	/**
	 * Created once per adapter; getView reads per-askid status rows from it and a row tap writes
	 * status 1 back.
	 */
	WenzenStatusDao wenzenStatusDao;
	int strokeWidth = 5;
	int roundRadius = 15;
	/**
	 * Badge fill for statuses 1, 5 and 6.
	 */
	int fillColor_xhf = Color.parseColor("#ff6633");
	/**
	 * Badge fill for statuses 2, 3 and 4.
	 */
	int fillColor_yhf = Color.parseColor("#cccccc");
	/**
	 * Badge fill for statuses -1 and 0.
	 */
	int fillColor_djz = Color.parseColor("#33ccff");
	/**
	 * Price pill fill, used for free and paid records alike; only the text colour differs.
	 */
	int fillColor_free = Color.parseColor("#e8e8e8");
	/**
	 * Replaced with new instances on every getView call, so each bound row gets its own drawable
	 * rather than sharing one whose colour the next row would change.
	 */
	GradientDrawable gd, gd1;
	ImageView button;
	LinearLayout ll_pinglun;
	private PopupWindow popupWindow;

	public WenzenAdapter(List<JzData> data, Context context) {
		this.data = data;
		this.context = context;
		inflater = LayoutInflater.from(context);
		gson = new Gson();
		wenzenStatusDao = new WenzenStatusDao(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		JzData jzData = data.get(position);
		// View-holder pattern: the child lookups run only when a view is first inflated, and
		// recycled views reuse the cached holder from their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_wenzen, null);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			holder.tv_nameandcity = (TextView) convertView.findViewById(R.id.tv_nameandcity);
			holder.tv_free = (TextView) convertView.findViewById(R.id.tv_free);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.iv_mind = (ImageView) convertView.findViewById(R.id.iv_mind);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		gd = new GradientDrawable();
		gd1 = new GradientDrawable();
		// Corner radius of 10dp, converted to pixels for the current screen density.
		gd.setCornerRadius(ImageUtils.dip2px(context, 10));
		gd1.setCornerRadius(ImageUtils.dip2px(context, 10));
		holder.tv_date.setText(jzData.getModify_time());
		// Set here for every record, then overwritten with a prompt for statuses -1 and 0, which
		// have no doctor assigned yet.
		holder.tv_nameandcity.setText(jzData.getDoctor());
		holder.tv_content.setText(jzData.getContent());

		// Price 0 shows a fixed free label in grey, and any other price shows the number in green,
		// e.g. price 30 shows "30".
		if (jzData.getPrice() == 0) {
			holder.tv_free.setText("义诊");
			holder.tv_free.setTextColor(0xffa9a9a9);
			gd1.setColor(fillColor_free);
			holder.tv_free.setBackgroundDrawable(gd1);
		} else {
			holder.tv_free.setText(jzData.getPrice() + "");
			holder.tv_free.setTextColor(0xff59c500);
			gd1.setColor(fillColor_free);
			holder.tv_free.setBackgroundDrawable(gd1);
		}

		// Separate ifs, but the values are distinct, so at most one branch runs for a record.
		if (jzData.getStatus() == -1) {
			gd.setColor(fillColor_djz);
			holder.tv_status.setText("未提问");
			holder.tv_nameandcity.setText("请补充提问");
		}
		if (jzData.getStatus() == 0) {
			gd.setColor(fillColor_djz);
			holder.tv_status.setText("待接诊");
			holder.tv_nameandcity.setText("正在分配医生");
		}
		if (jzData.getStatus() == 1) {
			gd.setColor(fillColor_xhf);
			holder.tv_status.setText("待回复");
		}
		if (jzData.getStatus() == 2) {
			gd.setColor(fillColor_yhf);
			holder.tv_status.setText("未评价");
		}
		if (jzData.getStatus() == 3) {
			gd.setColor(fillColor_yhf);
			holder.tv_status.setText("已评价");
		}
		if (jzData.getStatus() == 4) {
			gd.setColor(fillColor_yhf);
			holder.tv_status.setText("已关闭");
		}
		if (jzData.getStatus() == 5) {
			gd.setColor(fillColor_xhf);
			holder.tv_status.setText("新回复");
		}
		if (jzData.getStatus() == 6) {
			gd.setColor(fillColor_xhf);
			holder.tv_status.setText("新回复");
		}

		holder.tv_status.setBackground(gd);
		// Stays null when no stored row exists or the lookup throws; the listener then skips the
		// database update.
		WenzenStatus wenzenStatus = null;
		try {
			wenzenStatus = wenzenStatusDao.findWenzenStatusByaskid(jzData.getAskid());
			// The marker shows only for a stored status of 0; a missing row or any other stored
			// status hides it.
			if (wenzenStatus != null && wenzenStatus.getStatus() == 0) {
				holder.iv_mind.setVisibility(View.VISIBLE);
			} else {
				holder.iv_mind.setVisibility(View.GONE);
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// 当用户点击item中的某个元素时触发的方法(点击进入聊天界面)
		MyOnClickListener clickListener = new MyOnClickListener(jzData, wenzenStatus, holder.iv_mind);
		// Listeners are rebuilt on every bind, so a recycled view acts on the record it currently
		// shows rather than an earlier one.
		convertView.setOnClickListener(clickListener);
		// 当用户长按item中的某个元素时触发的方法（是否删除该聊天）
		MyOnLongClickListener longClickListener = new MyOnLongClickListener(position, jzData);
		convertView.setOnLongClickListener(longClickListener);
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_date, tv_status, tv_nameandcity, tv_free, tv_content;
		ImageView iv_mind;
	}

	/**
	 * Carries the bound record, its stored status and the row's marker view, so a tap can update
	 * all three.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		JzData jzData;
		ImageView iv;
		WenzenStatus wenzenStatus;

		public MyOnClickListener(JzData jzData, WenzenStatus wenzenStatus, ImageView iv) {
			this.jzData = jzData;
			this.wenzenStatus = wenzenStatus;
			this.iv = iv;
		}

		public MyOnClickListener(JzData jzData) {
			this.jzData = jzData;
		}

		@Override
		public void onClick(View v) {
			// Status -1 means no question has been asked yet, so the tap leads to completing the
			// question instead of the chat.
			if (jzData.getStatus() != -1) {
				if (wenzenStatus != null) {
					if (wenzenStatus.getAskid() != null) {
						ContentValues wenzenStatusChatValues = new ContentValues();
						wenzenStatusChatValues.put("status", 1);
						wenzenStatusDao.updateWenzenStatus(wenzenStatusChatValues, wenzenStatus.getAskid());
					}
				}
				iv.setVisibility(View.GONE);
				Intent intent = new Intent(context, WWWChatActivity.class);

				intent.putExtra("wenzenflag", 1);
				// The whole record travels as a Gson JSON string, so the receiving activity must
				// parse it back into JzData.
				intent.putExtra("jzDataStr", gson.toJson(jzData));
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(context, AskDoctorActivity.class);
				intent.putExtra("fromWZaskid", jzData.getAskid());
				// Doctor details are passed only when a doctor id is set; with druid 0 only the
				// askid is sent.
				if (jzData.getDruid() != 0) {
					intent.putExtra("doctorname", jzData.getDoctor());
					intent.putExtra("druid", jzData.getDruid());
					intent.putExtra("hospital", jzData.getHospital());
					intent.putExtra("doctor_head", jzData.getDoctor_head());
					intent.putExtra("price", jzData.getPrice());

				}
				Util.print("fromWZaskid---" + jzData.getAskid());
				context.startActivity(intent);
			}

		}

	}

	/**
	 * Holds the row's position and record for the long-press dialog and the delete request it can
	 * start.
	 */
	private class MyOnLongClickListener implements View.OnLongClickListener {

		JzData jzData;
		int pos;

		public MyOnLongClickListener(int pos, JzData jzData) {
			this.pos = pos;
			this.jzData = jzData;
		}

		public MyOnLongClickListener(JzData jzData) {
			this.jzData = jzData;
		}

		@Override
		public boolean onLongClick(View v) {

			// Returning true consumes the press, so releasing it does not also fire the row's
			// click listener.
			showLongDialog(pos);
			return true;
		}

		/**
		 * The dialog title shows a prompt for status -1 or 0 and otherwise the doctor's name.
		 */
		private void showLongDialog(final int pos) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialog_web);
			View view = View.inflate(context, R.layout.dialog_show_long, null);
			builder.setView(view);
			TextView tv_docctorl_name = (TextView) view.findViewById(R.id.tv_docctorl_name);
			Button bt_judge = (Button) view.findViewById(R.id.bt_judge);
			Button bt_delete = (Button) view.findViewById(R.id.bt_delete);
			if (jzData.getStatus() == -1) {
				tv_docctorl_name.setText("请补充提问");
			} else if (jzData.getStatus() == 0) {
				tv_docctorl_name.setText("正在分配医生");
			} else {
				tv_docctorl_name.setText(jzData.getDoctor());
			}
			bt_judge.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Evaluation is refused for statuses 0, -1 and 3 with a toast; any other
					// status, e.g. 2, opens JudgeActivity with the record JSON. The dialog is
					// dismissed in every branch.
					if (jzData.getStatus() == 0) {
						System.out.println(jzData.getStatus() + "=-0是不能评价的");
						Toast.makeText(context, "医生回复后才可以评价", Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					} else if (jzData.getStatus() == -1) {
						System.out.println(jzData.getStatus() + "=—1是不能评价的");
						Toast.makeText(context, "您没有问题", Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					} else if (jzData.getStatus() == 3) {
						System.out.println(jzData.getStatus() + "=—3是不能评价的");
						Toast.makeText(context, "您已经对当前医生评价了", Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					} else {
						Intent intent = new Intent(context, JudgeActivity.class);
						intent.putExtra("jzDataStr", gson.toJson(jzData));
						context.startActivity(intent);
						dialog.dismiss();
					}
				}
			});

			// Local class that binds the row position to the delete button for this dialog.
			class MyClick implements View.OnClickListener {
				int pos;

				public MyClick(int pos) {
					this.pos = pos;
				}

				@Override
				public void onClick(View v) {

					// Writes this record's askid into the shared deleteObject, replacing any askid
					// from an earlier long press, before the request is sent.
					try {
						deleteObject.put("askid", jzData
								.getAskid());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					deleteTalk(pos);
					// The dialog closes as soon as the request is sent; MyRequestCallBack handles
					// the result.
					dialog.dismiss();
				}
			}

			MyClick myClick = new MyClick(pos);

			bt_delete.setOnClickListener(myClick);

			// The button listeners read this field only when clicked, which happens after this
			// assignment, so they dismiss the dialog created here.
			dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();

		}

		protected void deleteTalk(int pos) {
			// Shows a progress dialog; both onFailure and onSuccess dismiss it.
			BaseActivity.showDialog2(context, "加载中...");
			send2("https://api.service.example:8293/ask/deleteaskorder/", deleteObject, pos);
		}

		/**
		 * Posts the JSON body and hands the row position to the callback.
		 */
		public void send2(String url, JSONObject jo, int pos) {
			MyRequestCallBack myrequestCallBack = new MyRequestCallBack(pos);
			NetUtil.post(context, url, jo, myrequestCallBack);
		}

		public void getData(String url, int pos) {
			MyRequestCallBack requestCallBack = new MyRequestCallBack(pos);
			NetUtil.get2(context, url, requestCallBack);
		}

		/**
		 * On success, this row's consultation is removed and the list refreshes. On failure, only a toast
		 * is shown and the list stays unchanged.
		 */
		class MyRequestCallBack extends RequestCallBack<String> {
			int pos;

			public MyRequestCallBack(int pos) {
				this.pos = pos;
			}

			@Override
			public void onFailure(HttpException arg0, String meg) {
				Util.print("删除--onFailure------" + meg);
				BaseActivity.dissMissDialog2(context);
				T.showShort(context, "删除失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				BaseActivity.dissMissDialog2(context);
				Util.print("删除--onSuccess------" + arg0.result);
				T.showShort(context, "删除成功");
				// The record is found again by askid rather than by pos, so the right entry is
				// removed even if the list shifted while the request was pending; only the first
				// match is removed.
				for (int i = 0; i < data.size(); i++) {
					if (jzData.getAskid().equals(data.get(i).getAskid())) {
						data.remove(i);
						break;
					}
				}
				// Makes the list view rebind against the shortened list.
				notifyDataSetChanged();

			}

		}
	}
	/**
	 * One dialog reference for the whole adapter; each long press replaces it.
	 */
	private Dialog dialog;
	/**
	 * One JSON body reused by every delete, with its askid key overwritten each time.
	 */
	private JSONObject deleteObject = new JSONObject();
}
