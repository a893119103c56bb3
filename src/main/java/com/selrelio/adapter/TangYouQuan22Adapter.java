/*
 * Binds a list of TangYouQuanResult posts to the rows of an XListView. For each row it splits the
 * post's comments into likes (ctype 0) and text comments (ctype 1), then shows liker nicknames, a
 * nested comment list and an image grid. Tapping a row opens a detail screen, and a long press
 * offers to save the post through CollectDao. Each row's button opens one shared PopupWindow,
 * built once in the constructor. Its like action puts a local CommentsResult at the head of the
 * post's comments, refreshes the list, then sends the like with NetUtil, removing the local entry
 * again when there is no network. Comment and reply actions set static state on Help1Fragment, and
 * a static Handler turns request result codes into toasts.
 */
package com.selrelio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvador.util.Util;

import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.wangjie.fragmenttabhost.Help1Fragment;
import com.wangjie.fragmenttabhost.MainNewActivity;
import com.selrelio.app.XXApp;
import com.selrelio.ui.view.MyDialog;
import com.selrelio.util.ImageUtil;
import com.selrelio.util.LvHeightUtil;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.melsanor.yixin.activity.TangyouDetailActivity;
import com.melsanor.yixin.activity.TangyouquanDetailActivity;
import com.melsanor.yixin.db.CollectDao;
import com.melsanor.yixin.model.Collect;
import com.melsanor.yixin.model.result.CommentsResult;
import com.melsanor.yixin.model.result.TangYouQuanResult;
import com.melsanor.yixin.model.result.UserResult;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.MyGridView;
import me.maxwin.view.WordWrapView;
import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

import tools.ImageUtils;

/**
 * getView overwrites the fields result, arr, arr_zan and viewHolder on every call, so they only
 * describe the row bound most recently.
 */
public class TangYouQuan22Adapter extends BaseAdapter {

	LayoutInflater inflater = null;
	TangYouQuanResult result = null;
	private List<CommentsResult> arr;
	private List<CommentsResult> arr_zan;
	private boolean mBusy = false;
	ViewHolder viewHolder = null;
	List<TangYouQuanResult> data;
	CollectDao collectDao;
	XListView mlstv;
	private int uid;
	MyDialog dialog;
	/**
	 * Static, so the static handler can show toasts with it; each new adapter replaces it. It must
	 * be an Activity, since getView and initPopWindow cast it to Activity and the comment action
	 * casts it to MainNewActivity.
	 */
	static Context context;
	ImageView button;
	/**
	 * Set from the tapped row's ViewHolder.p, not from the position given to popAction.
	 */
	private int mButtonClickPosition;

	/**
	 * @param list
	 *            数据
	 * @param context
	 *            上下文
	 * @param lstv
	 *            列表控件
	 */
	public TangYouQuan22Adapter(List<TangYouQuanResult> list, Context context,
			XListView lstv) {
		data = list;
		TangYouQuan22Adapter.context = context;
		inflater = LayoutInflater.from(context);
		collectDao = new CollectDao(context);
		mlstv = lstv;
		// This call must come after inflater and context are assigned, because it inflates through
		// inflater and casts context to get the device width.
		initPopWindow();
		// Read once here and 0 when nothing is stored; it is compared with the post author in the
		// head click and sent as the like payload's uid.
		uid = PreferenceUtils.getPrefInt(context, "uid", 0);
		dialog = new MyDialog(context, R.style.dialog);
		imageUtil = new ImageUtil(context);
		if (mlstv != null) {
			// The two true flags pause image loading while the list scrolls and while it flings;
			// this replaces any scroll listener the list already had.
			mlstv.setOnScrollListener(new PauseOnScrollListener(imageUtil
					.getImageLoader(), true, true));
		}
	}

	public void setFlagBusy(boolean busy) {
		this.mBusy = busy;
	}
	/**
	 * Set by ItemAction to the nickname of the comment the user chose to reply to.
	 */
	public static String toName;
	ImageUtil imageUtil;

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
		// The position doubles as the id, so ids shift whenever data is inserted or removed.
		return position;
	}

	/**
	 * All rows share one popup and its four child views; showPop rebinds them to the tapped post
	 * each time it opens.
	 */
	private PopupWindow popupWindow;
	/**
	 * 关心按钮文字
	 */
	TextView tv_zan;
	/**
	 * 关心按钮图标
	 */
	ImageView iv_zan;
	/**
	 * 评论、关心按钮
	 */
	RelativeLayout rl_pinglun, rl_zan;
	LinearLayout ll_pinglun;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		result = data.get(position);
		// Both lists are rebuilt for each row; arr is handed to that row's PinglunItemAdapter and
		// ItemAction, so each row keeps its own list even after the field is replaced.
		arr = new ArrayList<CommentsResult>();
		arr_zan = new ArrayList<CommentsResult>();
		data.get(position).getShare().getUser();
		// New rows are inflated and their view lookups cached in a ViewHolder tag; recycled rows
		// reuse that tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.tangyouquan_item, null);
			viewHolder = new ViewHolder();
			viewHolder.relativelayout_zan = (RelativeLayout) convertView
					.findViewById(R.id.relativelayout_zan);
			viewHolder.view_sp = (View) convertView.findViewById(R.id.view_sp);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.tv_tangyouquanType = (TextView) convertView
					.findViewById(R.id.tv_tangyouquanType);
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.iv_dianzan = (ImageView) convertView
					.findViewById(R.id.iv_dianzan);
			viewHolder.iv_head = (ImageView) convertView
					.findViewById(R.id.iv_head);
			viewHolder.gridView = (GridView) convertView
					.findViewById(R.id.gridView);
			viewHolder.root_view = (LinearLayout) convertView
					.findViewById(R.id.root_view);
			viewHolder.lv = (ListView) convertView.findViewById(R.id.lv);
			viewHolder.gridview_zan = (MyGridView) convertView
					.findViewById(R.id.gridview_zan);
			button = (ImageView) convertView.findViewById(R.id.imgButton);

			viewHolder.tv_nickname = (TextView) convertView
					.findViewById(R.id.tv_nickname);
			viewHolder.iv_flag = (ImageView) convertView
					.findViewById(R.id.iv_flag);
			viewHolder.mWordWrapView = (WordWrapView) convertView
					.findViewById(R.id.view_wordwrap);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// p records the bound position, so popAction can find the row again from the tapped view
		// through getViewHolder.
		viewHolder.p = position;
		// Comments are split by type and any other ctype is dropped; for example, types [0,1,1,2]
		// give one like, two comments and one ignored entry.
		for (int i = 0; i < result.getShare().getComments().size(); i++) {
			// 判断是点赞还是评论
			if (((CommentsResult) result.getShare().getComments().get(i)).getCtype() == 0) {
				arr_zan.add((CommentsResult) result.getShare().getComments().get(i));
			}
			if (((CommentsResult) result.getShare().getComments().get(i)).getCtype() == 1) {
				arr.add((CommentsResult) result.getShare().getComments().get(i));
			}
		}
		// 设置评论列表是否显示
		if (arr.size() == 0) {
			viewHolder.lv.setVisibility(View.GONE);
		} else {
			viewHolder.lv.setVisibility(View.VISIBLE);
		}
		// 设置点赞区域是否显示
		if (arr_zan.size() == 0) {
			viewHolder.relativelayout_zan.setVisibility(View.GONE);
		} else {
			viewHolder.relativelayout_zan.setVisibility(View.VISIBLE);
		}
		// 点赞 评论 空
		if (arr_zan.size() == 0 && arr.size() == 0) {
			viewHolder.relativelayout_zan.setVisibility(View.GONE);
			viewHolder.lv.setVisibility(View.GONE);
			viewHolder.view_sp.setVisibility(View.GONE);
		}
		// 点赞 有 评论 空
		if (arr_zan.size() > 0 && arr.size() == 0) {
			viewHolder.view_sp.setVisibility(View.GONE);
			viewHolder.lv.setVisibility(View.GONE);
		}
		// 点赞 空 评论 有
		if (arr_zan.size() == 0 && arr.size() > 0) {
			viewHolder.view_sp.setVisibility(View.GONE);
			viewHolder.relativelayout_zan.setVisibility(View.GONE);
		}
		// 点赞 有 评论 有
		if (arr_zan.size() > 0 && arr.size() > 0) {
			viewHolder.view_sp.setVisibility(View.VISIBLE);
			viewHolder.relativelayout_zan.setVisibility(View.VISIBLE);
			viewHolder.lv.setVisibility(View.VISIBLE);
		}
		// A new comment adapter is created on every bind.
		pinglunItemAdapter = new PinglunItemAdapter(arr, context);
		viewHolder.lv.setAdapter(pinglunItemAdapter);
		// 禁止响应点击事件
		viewHolder.lv.setFocusable(false);
		// 调用方法,计算出显示出所有的item在内的listView高度
		LvHeightUtil.setListViewHeightBasedOnChildren(viewHolder.lv);
		// 获取宽
		int swpx = T.getDeviceWidth((Activity) context);
		// The grid width is the screen width minus 80dp converted to pixels; on a 1080 px screen
		// at density 3, that is 1080 - 240 = 840 px for ImageAdapter3.
		int gw = swpx - ImageUtils.dip2px(context, 80);
		// 设置图片
		if (data.get(position).getShare().getImages().size() == 1) {
			viewHolder.gridView.setNumColumns(1);
		} else if (data.get(position).getShare().getImages().size() == 2) {
			viewHolder.gridView.setNumColumns(2);
		} else {
			viewHolder.gridView.setNumColumns(3);
		}

		viewHolder.gridView.setAdapter(new ImageAdapter3(data.get(position)
				.getShare().getImages(), context, gw, mlstv));

		// 点赞人昵称
		viewHolder.mWordWrapView.removeAllViews();
		for (int i = 0; i < arr_zan.size(); i++) {
			 TextView textview=new TextView(context);
			 textview.setTextColor(context.getResources().getColor(R.color.dianzan_text_color));
			 textview.setText(arr_zan.get(i).getUser().getNickname());
			 viewHolder.mWordWrapView.addView(textview);
		}

		viewHolder.tv_name.setText(data.get(position).getShare().getUser()
				.getNickname());
		// Hidden, yet its text is still set to the author's nickname.
		viewHolder.tv_nickname.setVisibility(View.GONE);
		viewHolder.tv_nickname.setText(data.get(position).getShare().getUser()
				.getNickname());

		// 判断认证
		if (data.get(position).getShare().getUser().getType() == 1) {
			viewHolder.iv_flag.setVisibility(View.VISIBLE);
		} else {
			viewHolder.iv_flag.setVisibility(View.GONE);
		}
		// Only stype 0 and 1 set a label; for any other value, a recycled row keeps its previous
		// label.
		if (data.get(position).getShare().getStype() == 0) {
			viewHolder.tv_tangyouquanType.setText("[分享]");
		}
		if (data.get(position).getShare().getStype() == 1) {
			viewHolder.tv_tangyouquanType.setText("[求助]");
		}

		// sdata is rendered as HTML, and LinkMovementMethod makes the links inside it tappable.
		viewHolder.tv_content.setText(Html.fromHtml(data.get(position)
				.getShare().getSdata()));
		viewHolder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
		viewHolder.tv_time.setText(data.get(position).getShare().getStime());
		/**
		 * ivHead 头像监听
		 */
		viewHolder.iv_head.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the post again at click time and reassigns the shared result field; the
				// profile screen opens only when the author differs from the current uid.
				result = data.get(position);
				if (uid != result.getShare().getUser().getUid()) {
					Intent intent = new Intent(context,
							TangyouDetailActivity.class);
					intent.putExtra("head", result.getShare().getUser()
							.getHead());
					intent.putExtra("name", result.getShare().getUser()
							.getName());
					intent.putExtra("uid", result.getShare().getUser().getUid());
					intent.putExtra("sex", result.getShare().getSex());
					intent.putExtra("age", result.getShare().getAge());
					intent.putExtra("type", result.getShare().getUser()
							.getType());
					Util.print("sex--" + result.getShare().getSex() + "--age--"
							+ result.getShare().getAge());
					context.startActivity(intent);
				}
			}
		});
		/**
		 * 收藏item监听
		 */
		viewHolder.root_view.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Looks up a saved entry by current uid and post sid, both passed as strings; a
				// non-empty result means the post is already saved.
				ArrayList<HashMap<String, Object>> sm = null;
				try {
					sm = collectDao.findCollectByUS(PreferenceUtils
							.getPrefInt(context, "uid", 0) + "", data.get(
							position).getShare().getSid()
							+ "");
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (sm.size() > 0) {
					T.show(context, "已收藏", 1000);
				} else {
					dialog.show();
					// On confirm, the whole post is serialized with Gson and stored together with
					// the uid and sid.
					dialog.dialog_btn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							TangYouQuanResult cr = data.get(position);
							Gson gson = new Gson();
							String json_s = gson.toJson(cr);
							Collect collect = new Collect();
							collect.setUid(PreferenceUtils.getPrefInt(context,
									"uid", 0));
							collect.setSid(cr.getShare().getSid());
							collect.setContent(json_s);
							collectDao.saveWithS(collect);
						}
					});
				}
				// Returning true consumes the long press, so the row's click listener does not
				// fire too.
				return true;
			}
		});
		viewHolder.root_view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						TangyouquanDetailActivity.class);
				// The post is handed over through the XXApp singleton rather than as Intent
				// extras.
				XXApp.getInstance().setTangYouQuanResult(data.get(position));
				context.startActivity(intent);
			}
		});
		// 点击button
		button.setOnClickListener(new popAction(position));
		// 点评论
		viewHolder.lv.setOnItemClickListener(new ItemAction(position, arr));

		// A null or empty head path falls back to the default drawable; otherwise the image is
		// loaded from the server base URL followed by the path.
		if (data.get(position).getShare().getUser().getHead() != null
				&& !data.get(position).getShare().getUser().getHead()
						.equals("")) {
			imageUtil.getImageLoader().displayImage(
							"http://api.sample.example:8000/"
									+ data.get(position).getShare().getUser()
											.getHead(), viewHolder.iv_head,
							imageUtil.getImageDisplayImageOptions());
		} else {
			viewHolder.iv_head.setImageResource(R.drawable.nan);
		}

		return convertView;
	}

	/**
	 * 初始化点赞评论pop
	 */
	private void initPopWindow() {
		View popView = inflater.inflate(R.layout.pop_pinglun, null);
		rl_pinglun = (RelativeLayout) popView.findViewById(R.id.rl_pinglun);
		rl_zan = (RelativeLayout) popView.findViewById(R.id.rl_zan);
		iv_zan = (ImageView) popView.findViewById(R.id.iv_zan);
		tv_zan = (TextView) popView.findViewById(R.id.tv_zan);
		// Half the device width wide, with wrapped height; the transparent background lets outside
		// touches dismiss it once setOutsideTouchable is on.
		popupWindow = new PopupWindow(popView,
				T.getDeviceWidth((Activity) context) / 2,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setAnimationStyle(R.style.PopMenuAnimation);
	}

	public void showPop(final View parent, int x, int y, final int postion) {
		System.out.println("出现的位置---" + postion);
		System.out.println("button whith---" + button.getWidth() + "popupWindow---"
				+ popupWindow.getWidth());
		// parent is the tapped button. The popup is anchored at the top right, offset by half that
		// view's width; vertically, the stored button height and 40 px are subtracted from its
		// screen y. For example, y=900 with a 60 px button gives 800.
		popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.RIGHT,
				parent.getWidth() / 2, y - button.getHeight() - 40);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Focusable and outside-touchable are set after showing, and update applies them to the
		// popup already on screen.
		popupWindow.update();
		popupWindow.isShowing();

		// isZan is true when any comment on this post is a like (ctype 0) from the stored uid; in
		// that case the like button is disabled and shows its pressed state.
		boolean isZan = false;
		for (int i = 0; i < data.get(postion).getShare().getComments().size(); i++) {
			int cUid = ((CommentsResult) data.get(postion).getShare().getComments().get(i))
					.getUser().getUid();
			int ctype = ((CommentsResult) data.get(postion).getShare().getComments().get(i))
					.getCtype();
			int myUid = PreferenceUtils.getPrefInt(context, "uid", 0);
			if (cUid == myUid && ctype == 0) {
				isZan = true;
				break;
			}
		}
		// 判断是否点过赞
		if (isZan) {
			rl_zan.setEnabled(false);
			tv_zan.setText("已关心");
			iv_zan.setImageResource(R.drawable.zan_pressed);
		} else {
			rl_zan.setEnabled(true);
			tv_zan.setText("关心");
			iv_zan.setImageResource(R.drawable.zan1);
		}
		// 评论
		rl_pinglun.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves reply mode, clears the hint, opens the input for this position and hides
				// the activity's tab bar.
				Help1Fragment.isHuifui = false;
				Help1Fragment.et_pinglun.setHint("");
				System.out.println("点击评论的位置---" + postion);
				Help1Fragment.show(postion);
				MainNewActivity mainActivity = (MainNewActivity) context;
				mainActivity.tab.setVisibility(View.GONE);
				popupWindow.dismiss();
			}

		});
		// 点赞
		rl_zan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// 传入何种类型点赞
				JSONObject jsonObjectAll = new JSONObject();
				try {
					jsonObjectAll.put("uid", uid);
					jsonObjectAll.put("ctype", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				CommentsResult commentsResult = new CommentsResult();
				UserResult userResult = new UserResult();
				String myname = PreferenceUtils.getPrefString(context, "name",
						"");
				String mynickname = PreferenceUtils.getPrefString(context,
						"nickname", "");
				commentsResult.setCtype(0);
				userResult.setName(myname);
				userResult.setNickname(mynickname);
				userResult.setUid(uid);
				commentsResult.setUser(userResult);
				
				// Optimistic update: the like goes to index 0 using the stored name and nickname,
				// and the list is refreshed before the request is sent.
				data.get(postion).getShare().getComments().add(0, commentsResult);
				System.out.println("点赞的位置那你呢===" + postion);
				notifyDataSetChanged();
				if (NetUtil.isNetworkConnected(context)) {
					int sid = data.get(postion).getShare().getSid();
					NetUtil.send(context, "https://api.sample.example:8293/api/sharedetail/" + sid + "/",
							jsonObjectAll, "TangYouQuanAdapter-dianzan2");
				} else {
					// With no network, the same object is removed again and the list refreshed, so
					// the like disappears.
					data.get(postion).getShare().getComments().remove(commentsResult);
					notifyDataSetChanged();
					T.show(context, "网络连接有问题!", 1000);
				}

			}
		});
	}

	// 获取ViewHolder
	public ViewHolder getViewHolder(View v) {
		// Walks up the parent chain until it finds a view with a tag; the row root carries the
		// ViewHolder tag.
		if (v.getTag() == null) {
			return getViewHolder((View) v.getParent());
		}
		return (ViewHolder) v.getTag();
	}

	PinglunItemAdapter pinglunItemAdapter;
	private boolean isHuifui;

	private static class ViewHolder {
		MyGridView gridview_zan;
		ImageView iv_dianzan;
		/**
		 * 点的位置
		 */
		int p;
		GridView gridView;
		LinearLayout root_view;
		ListView lv;
		TextView tv_name, tv_content, tv_time, tv_tangyouquanType;
		ImageView iv_head;
		TextView tv_nickname;
		ImageView iv_flag;

		View view_sp;
		/**
		 * 点赞整块布局
		 */
		RelativeLayout relativelayout_zan;
		/**
		 * 点赞人昵称布局
		 */
		WordWrapView mWordWrapView;
	}

	/**
	 * button点击事件
	 * 
	 */
	public class popAction implements OnClickListener {
		/**
		 * Stored but not read by onClick.
		 */
		int position;

		public popAction(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// holder.p is the position last bound to the row that contains the tapped button.
			ViewHolder holder = getViewHolder(v);
			// 这个position是ListView的position
			mButtonClickPosition = holder.p;
			int[] arrayOfInt = new int[2];
			v.getLocationOnScreen(arrayOfInt);
			int x = arrayOfInt[0];
			int y = arrayOfInt[1];
			showPop(v, x, y, mButtonClickPosition);
		}
	}

	/**
	 * listview点击事件
	 * 
	 */
	public class ItemAction implements OnItemClickListener {
		int position;
		List<CommentsResult> arr;

		public ItemAction(int position, List<CommentsResult> arr) {
			this.position = position;
			this.arr = arr;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
			Help1Fragment.show(position);
			Help1Fragment.et_pinglun
					.setHint("我回复:" + arr.get(arg2).getUser().getNickname());
			toName = arr.get(arg2).getUser().getNickname();
			// Switches Help1Fragment into reply mode, after the hint and toName have been set to
			// the target nickname.
			Help1Fragment.isHuifui = true;
		}

	}

	/**
	 * 处理点赞评论请求结果
	 */
	public static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				String response = msg.getData().getString("response");
				System.out.println("糖友圈点赞评论---" + response);
				switch (msg.what) {
				case 1:
					T.show(context, "已关心", 1000);
					break;
				case 2:
					System.out.println("what2---" + response);
					T.show(context, "关心失败", 1000);
					break;
				case 3:
					T.show(context, "评论成功", 1000);
					break;
				case 4:
					System.out.println("what2---" + response);
					T.show(context, "评论失败", 1000);
					break;
				case 6:
					System.out.println("what2---" + response);
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		};
	};
}
