/*
 * Binds a list of shared posts to rows, each showing the author, post text, an image grid, names
 * of users who liked it and a nested comment list. getView splits each post's comments by ctype (0
 * = like, 1 = comment) and uses the two counts to choose which sections show. The row's action
 * button opens a single shared popup through popAction and showPop, which offers like and comment
 * for the row stored in the ViewHolder tag. A like is added to the local data and sent to the
 * server only when the network is up. The static context, handler and toName fields are shared
 * with other screens and are overwritten by each new adapter.
 */
package com.selrelio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.wangjie.fragmenttabhost.MainNewActivity;
import com.wangjie.fragmenttabhost.Share1Fragment;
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

public class TangYouQuan11Adapter extends BaseAdapter {

	/**
	 * Static so the static handler can show toasts; each constructor call replaces it, so messages
	 * always toast on the most recently created adapter's context.
	 */
	static Context context;
	LayoutInflater inflater = null;
	TangYouQuanResult result = null;
	ViewHolder viewHolder = null;
	List<TangYouQuanResult> data;
	CollectDao collectDao;
	XListView mlstv;
	public static String toName;
	public static TextView tv_a_name_dianji;
	public static TextView tv_a_content_dianji;
	/**
	 * Current user's id from preferences, read once at construction and 0 when none is stored; it
	 * is compared with post authors and sent in like requests.
	 */
	private int uid;
	ImageUtil imageUtil;
	Button dialog_btn;
	RelativeLayout rl_pinglun, rl_zan;
	TextView tv_zan;
	ImageView iv_zan;
	PinglunItemAdapter pinglunItemAdapter;
	private List<CommentsResult> arr;
	private List<CommentsResult> arr_zan;
	private int mButtonClickPosition;
	private boolean isHuifui;
	ImageView button;

	// 处理关心、评论请求的结果
	public static Handler handler = new Handler() {
		@Override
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
		}
	};

	/**
	 * The context must be an Activity because initPopWindow and getView cast it to read the screen
	 * width.
	 */
	public TangYouQuan11Adapter(List<TangYouQuanResult> list, Context context,
			XListView lstv) {
		this.data = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
		collectDao = new CollectDao(context);
		this.mlstv = lstv;
		// Must run after inflater and context are assigned, since initPopWindow inflates with the
		// former and measures with the latter.
		initPopWindow();
		uid = PreferenceUtils.getPrefInt(this.context, "uid", 0);
		dialog = new MyDialog(context, R.style.dialog);
		imageUtil = new ImageUtil(context);

		if (mlstv != null) {
			// Pauses image loading while the outer list scrolls or flings, so fast scrolling does
			// not queue head and grid image requests.
			mlstv.setOnScrollListener(new PauseOnScrollListener(imageUtil
					.getImageLoader(), true, true));
		}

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
		// Uses the position itself as the id, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// result is a shared field overwritten for every row bound; click handlers reload it from
		// data with their own captured position instead of trusting it.
		result = data.get(position);
		// Fresh lists on each call so the comment adapter and ItemAction built below each keep
		// this row's own lists.
		arr = new ArrayList<CommentsResult>();
		arr_zan = new ArrayList<CommentsResult>();
		data.get(position).getShare().getUser();

		// Only a newly inflated row looks up its views; a recycled row reuses the ViewHolder
		// stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.tangyouquan_item, null);
			viewHolder = new ViewHolder();
			viewHolder.relativelayout_zan = (RelativeLayout) convertView
					.findViewById(R.id.relativelayout_zan);
			viewHolder.view_sp = convertView.findViewById(R.id.view_sp);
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
			// button is a field, not part of the holder, so it keeps the imgButton of the last
			// inflated row; showPop uses its height for placement.
			button = (ImageView) convertView.findViewById(R.id.imgButton);

			viewHolder.tv_nickname = (TextView) convertView
					.findViewById(R.id.tv_nickname);
			viewHolder.iv_flag = (ImageView) convertView
					.findViewById(R.id.iv_flag);

			viewHolder.mWordWrapView = (WordWrapView) convertView.findViewById(R.id.view_wordwrap);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Stores the row's current position in the holder so popAction reads the right item even
		// after the view is recycled for another row.
		viewHolder.p = position;

		int i;
		// Only ctype 0 (like) and 1 (comment) are sorted out; comments with any other ctype appear
		// in neither section.
		for (i = 0; i < result.getShare().getComments().size(); i++) {
			if (result.getShare().getComments().get(i).getCtype() == 0) {
				arr_zan.add(result.getShare().getComments().get(i));
			}
			if (result.getShare().getComments().get(i).getCtype() == 1) {
				arr.add(result.getShare().getComments().get(i));
			}
		}

		// 处理赞和评论的显示
		if (arr.size() == 0) {
			viewHolder.lv.setVisibility(View.GONE);
		} else {
			viewHolder.lv.setVisibility(View.VISIBLE);
		}

		if (arr_zan.size() == 0) {
			viewHolder.relativelayout_zan.setVisibility(View.GONE);
		} else {
			viewHolder.relativelayout_zan.setVisibility(View.VISIBLE);
		}

		if (arr_zan.size() == 0 && arr.size() == 0) {
			viewHolder.relativelayout_zan.setVisibility(View.GONE);
			viewHolder.lv.setVisibility(View.GONE);
			viewHolder.view_sp.setVisibility(View.GONE);
		}

		if (arr_zan.size() > 0 && arr.size() == 0) {
			viewHolder.view_sp.setVisibility(View.GONE);
			viewHolder.lv.setVisibility(View.GONE);

		}
		if (arr_zan.size() == 0 && arr.size() > 0) {
			viewHolder.view_sp.setVisibility(View.GONE);
			viewHolder.relativelayout_zan.setVisibility(View.GONE);

		}

		if (arr_zan.size() > 0 && arr.size() > 0) {
			viewHolder.view_sp.setVisibility(View.VISIBLE);
			viewHolder.relativelayout_zan.setVisibility(View.VISIBLE);
			viewHolder.lv.setVisibility(View.VISIBLE);
		}

		// 把评论内容添加到单个糖友圈上
		pinglunItemAdapter = new PinglunItemAdapter(arr, context);
		viewHolder.lv.setAdapter(pinglunItemAdapter);
		viewHolder.lv.setFocusable(false);

		LvHeightUtil.setListViewHeightBasedOnChildren(viewHolder.lv);

		/*
		 * 屏幕宽度
		 */
		int swpx = T.getDeviceWidth((Activity) context);
		/*
		 * 缩进80 dp
		 */
		int gw = swpx - ImageUtils.dip2px(context, 80);

			/* 设置显示列数量 */
			if (data.get(position).getShare().getImages().size() == 1) {
				viewHolder.gridView.setNumColumns(1);
			} else if (data.get(position).getShare().getImages().size() == 2) {
				viewHolder.gridView.setNumColumns(2);
			} else {
				viewHolder.gridView.setNumColumns(3);
			}

			viewHolder.gridView.setAdapter(new ImageAdapter3(data.get(position)
					.getShare().getImages(), context, gw, mlstv));
			
			//移除所有列表项，防止重复
			viewHolder.mWordWrapView.removeAllViews();
			
			//添加赞
			for (int j = 0; j < arr_zan.size(); j++) {
				TextView textview = new TextView(context);
				textview.setTextColor(context.getResources().getColor(R.color.dianzan_text_color));
				textview.setText(arr_zan.get(j).getUser().getNickname());
				viewHolder.mWordWrapView.addView(textview);
			}
			
			
		/*---------------------------------------------------------------------*/
		viewHolder.tv_nickname.setVisibility(View.GONE);
		viewHolder.tv_name.setText(data.get(position).getShare().getUser()
				.getNickname());
		viewHolder.tv_nickname.setText(data.get(position).getShare().getUser()
				.getNickname());
		// Type 1 is a verified user and shows the flag; any other type hides it.
		if (data.get(position).getShare().getUser().getType() == 1) { // 1为认证用户
			viewHolder.iv_flag.setVisibility(View.VISIBLE);
		} else {
			viewHolder.iv_flag.setVisibility(View.GONE);
		}
		// stype 0 and 1 set a label; any other value leaves the text from whichever post last used
		// this recycled view.
		if (data.get(position).getShare().getStype() == 0) {
			viewHolder.tv_tangyouquanType.setText("[分享]");
		}
		if (data.get(position).getShare().getStype() == 1) {
			viewHolder.tv_tangyouquanType.setText("[求助]");
		}
		// Post text is parsed as HTML, and LinkMovementMethod makes the links in it respond to
		// taps.
		viewHolder.tv_content.setText(Html.fromHtml(data.get(position)
				.getShare().getSdata()));
		viewHolder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
		viewHolder.tv_time.setText(data.get(position).getShare().getStime());
		viewHolder.iv_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				result = data.get(position);
				int uid = result.getShare().getUser().getUid();
				// Tapping the head of one of the user's own posts does nothing; other authors open
				// a detail screen with their profile fields.
				if (TangYouQuan11Adapter.this.uid != uid) {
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
					context.startActivity(intent);
				}
			}
		});

		/* 长按事件 */
		viewHolder.root_view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				ArrayList<HashMap<String, Object>> sm = null;
				try {
					// Looks up a saved copy of this post by user id and post id, both passed as
					// strings.
					sm = collectDao
							.findCollectByUS(
									new StringBuilder(
											String.valueOf(PreferenceUtils
													.getPrefInt(context,
															"uid", 0)))
											.toString(),
									new StringBuilder(
											String.valueOf(data.get(position)
													.getShare().getSid()))
											.toString());
				} catch (ParseException e) {
					e.printStackTrace();
					// On a lookup parse error the long press is still reported as handled, so no
					// click follows it.
					return true;
				}

				if (sm.size() > 0) {
					T.show(context, "已收藏", 1000);
				} else {
					// The dialog's button listener is set anew on each long press, so it always
					// saves the post from this press.
					dialog.show();
					/* 给dialog的按钮添加点击事件 */
					dialog.dialog_btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
							TangYouQuanResult dataInfo = data.get(position);
							Gson gson = new Gson();
							// The whole post is saved as Gson JSON, keyed by user id and post id.
							String st = gson.toJson(dataInfo);
							Collect collect = new Collect();
							collect.setUid(PreferenceUtils.getPrefInt(context,
									"uid", 0));
							collect.setSid(dataInfo.getShare().getSid());
							collect.setContent(st);
							collectDao.saveWithS(collect);
						}
					});
				}

				return true;
			}
		});

		viewHolder.root_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						TangyouquanDetailActivity.class);
				// The clicked post is passed to the detail screen through the app object, not
				// through the intent.
				XXApp.getInstance().setTangYouQuanResult(data.get(position));
				context.startActivity(intent);
			}
		});

		button.setOnClickListener(new popAction(position));

		viewHolder.lv.setOnItemClickListener(new ItemAction(position, arr));

		// An empty or null head path falls back to the built-in default drawable; otherwise the
		// path is appended to a fixed server prefix.
		if (data.get(position).getShare().getUser().getHead() != null
				&& !data.get(position).getShare().getUser().getHead()
						.equals("")) {
			imageUtil.getImageLoader().displayImage("http://api.sharehub.example:8000/"
					+ data.get(position).getShare().getUser().getHead(),
					viewHolder.iv_head, imageUtil.getImageDisplayImageOptions());
		} else {
			viewHolder.iv_head.setImageResource(R.drawable.nan);
		}

		return convertView;
	}

	private PopupWindow popupWindow;
	private ImageView btn_pop_close;
	MyDialog dialog;

	private void initPopWindow() {
		// One popup is shared by all rows; showPop rebinds its click handlers to the row each time
		// it opens.
		View popView = inflater.inflate(R.layout.pop_pinglun, null);
		rl_pinglun = (RelativeLayout) popView.findViewById(R.id.rl_pinglun);
		rl_zan = (RelativeLayout) popView.findViewById(R.id.rl_zan);
		iv_zan = (ImageView) popView.findViewById(R.id.iv_zan);
		tv_zan = (TextView) popView.findViewById(R.id.tv_zan);

		// Half the screen wide and as tall as its content.
		popupWindow = new PopupWindow(popView,
				T.getDeviceWidth((Activity) context) / 2,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// 设置动画效果
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setAnimationStyle(R.style.PopMenuAnimation);

	}

	public void showPop(View parent, int x, int y, final int postion) {
		// Anchored at the top right, shifted left by half the parent's width and raised above the
		// button; with y = 900 and a 60 px button the top lands at 900 - 60 - 40 = 800.
		popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.RIGHT,
				parent.getWidth() / 2, y - button.getHeight() - 40);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popupWindow.isShowing();
		boolean isZan = false;

		// 判断自己是否点击过赞
		for (int i = 0; i < data.get(postion).getShare().getComments().size(); i++) {
			int cUid = data.get(postion).getShare().getComments().get(i)
					.getUser().getUid();
			int ctype = data.get(postion).getShare().getComments().get(i)
					.getCtype();
			int myUid = PreferenceUtils.getPrefInt(context, "uid", 0);
			if (cUid == myUid && ctype == 0) { // 当前用户点过赞
				isZan = true;
				break;
			}
		}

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
		rl_pinglun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches the shared input to a new comment rather than a reply, clears the reply
				// hint, opens input for this post and hides the main tab bar; the context must be
				// a MainNewActivity.
				Share1Fragment.isHuifui = false;
				Share1Fragment.et_pinglun.setHint("");
				Share1Fragment.show(postion);
				
				MainNewActivity mainActivity = (MainNewActivity)context;
				mainActivity.tab.setVisibility(View.GONE);
				popupWindow.dismiss();
			}
		});

		// 赞
		rl_zan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

				// 网络请求
				JSONObject jsonObjectAll = new JSONObject();
				try {
					jsonObjectAll.put("uid", uid);
					jsonObjectAll.put("ctype", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// 添加到赞列表上显示
				CommentsResult commentsResult = new CommentsResult();
				UserResult userResult = new UserResult();
				String myname = PreferenceUtils.getPrefString(context,
						"name", "");
				String mynickname = PreferenceUtils.getPrefString(context,
						"nickname", "");
				commentsResult.setCtype(0);
				userResult.setName(myname);
				userResult.setNickname(mynickname);
				userResult.setUid(uid);
				commentsResult.setUser(userResult);
				
				if (NetUtil.isNetworkConnected(context)) {
					// Inserted at index 0 before refreshing, so the next bind counts it as a like
					// and the next showPop finds it and disables the option; offline, nothing is
					// added.
					data.get(postion).getShare().getComments().add(0, commentsResult);
					notifyDataSetChanged();
					int sid = data.get(postion).getShare().getSid();
					NetUtil.send(
							context,
							"https://api.sharehub.example:8293/api/sharedetail/" + sid + "/",
							jsonObjectAll, "TangYouQuanAdapter-dianzan1");
				} else {
					T.show(context, "网络连接有问题!", 1000);
				}
			}
		});

	}

	/**
	 * Handles taps on a row's comment list by opening input for that post as a reply to the tapped
	 * comment's author.
	 */
	public class ItemAction implements AdapterView.OnItemClickListener {

		int position;
		List<CommentsResult> arr;

		public ItemAction(int pos, List<CommentsResult> lst) {
			this.position = pos;
			this.arr = lst;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int p, long id) {
			// 我回复
			Share1Fragment.show(position);
			// p indexes the comment list given at construction, which is the same list the nested
			// adapter shows.
			Share1Fragment.et_pinglun.setHint("我回复:"
					+ arr.get(p).getUser().getNickname());

			// Stores the replied-to nickname in a static field and sets reply mode for other
			// screens to read.
			TangYouQuan11Adapter.toName = arr.get(p).getUser().getNickname();
			Share1Fragment.isHuifui = true;
		}
	}

	private static class ViewHolder {

		TextView tv_name, tv_tangyouquanType, tv_content, tv_time, tv_nickname;
		ImageView iv_dianzan, iv_head, iv_flag;
		GridView gridView;
		LinearLayout root_view;
		RelativeLayout relativelayout_zan;
		View view_sp;
		ListView lv;
		int p;
		MyGridView gridview_zan;
		WordWrapView mWordWrapView;
	}

	/**
	 * Climbs the parents from v until it reaches a view with a tag, normally the row root holding
	 * the ViewHolder; some ancestor must carry a tag.
	 */
	public ViewHolder getViewHolder(View v) {
		if (v.getTag() == null)
			return getViewHolder((View) v.getParent());
		return (ViewHolder) v.getTag();
	}

	/**
	 * 动态评论功能
	 */
	public class popAction implements View.OnClickListener {

		int position;

		public popAction(int i) {
			this.position = i;
		}

		@Override
		public void onClick(View v) {
			ViewHolder hold = getViewHolder(v);
			// Uses the holder's p rather than the position captured at construction, because p is
			// refreshed on every bind of the recycled row.
			mButtonClickPosition = hold.p;
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			int CommentX = location[0];
			int CommentY = location[1];
			showPop(v, CommentX, CommentY, mButtonClickPosition);

		}
	}

}
