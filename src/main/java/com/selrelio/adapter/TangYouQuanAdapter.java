/*
 * Binds a list of feed posts to rows that show the author, the post type, an HTML body, the time,
 * an image grid, a like strip and a comment list. getView splits each post's comments by ctype
 * into likes (0) and text comments (1), and those two counts decide which sections are shown. One
 * PopupWindow is built in the constructor and shared by all rows. Tapping a row's button finds
 * that row's ViewHolder, and showPop then rebinds the popup's like and comment actions to the
 * row's position. Liking adds a local entry and sends a request, while commenting and replying
 * hand control to static members of AllFragment; a long press offers to save the post through
 * CollectDao, and a tap opens the detail screen.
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
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.wangjie.fragmenttabhost.AllFragment;
import com.wangjie.fragmenttabhost.MainNewActivity;
import com.selrelio.app.XXApp;
import com.selrelio.ui.view.MyDialog;
import com.selrelio.util.ImageUtil;
import com.selrelio.util.LvHeightUtil;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.melsanor.yixin.activity.TangyouquanDetailActivity;
import com.melsanor.yixin.db.CollectDao;
import com.melsanor.yixin.db.UserHeadDao;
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

public class TangYouQuanAdapter extends BaseAdapter {
	LayoutInflater inflater = null;
	/**
	 * Static so the static handler can show toasts, and each new adapter overwrites it. It must be
	 * an Activity, because getView and initPopWindow cast it to one to read the screen width.
	 */
	static Context context;
	TangYouQuanResult result = null;
	private boolean mBusy = false;
	ViewHolder viewHolder = null;
	List<TangYouQuanResult> data;
	CollectDao collectDao;
	UserHeadDao userHeadDao;
	XListView mlstv ;
	private int uid;
	PinglunItemAdapter pinglunItemAdapter;
	private List<CommentsResult> arr;
	private List<CommentsResult> arr_zan;
	public static TextView  tv_a_name_dianji;
	public static TextView  tv_a_content_dianji;
	/**
	 * Set by ItemAction to the nickname of the comment author being replied to.
	 */
	public static String toName;
	ImageView button;
	MyDialog dialog;
	Button dialog_btn;
	ImageUtil imageUtil;
	private boolean isHuifui;
	/**
	 * Turns result messages into toasts and reads the text under the "response" key only to log
	 * it. Codes 1 and 2 report like success and failure, 3 and 4 report comment success and
	 * failure, 6 only logs, and any other code is ignored.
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
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Order matters here: context and inflater must be set before initPopWindow, which inflates
	 * the popup and reads the screen width from context. The uid is read once from preferences,
	 * and is 0 when none is stored.
	 */
	public TangYouQuanAdapter(List<TangYouQuanResult> list, Context context,XListView lstv) {
		data = list;
		this.context =context;
		inflater = LayoutInflater.from(context);
		collectDao=new CollectDao(context);
		userHeadDao=new UserHeadDao(context);
		mlstv=lstv;
		
		initPopWindow();
		
		uid = PreferenceUtils.getPrefInt(context, "uid", 0);
		dialog= new MyDialog(context, R.style.dialog);
		imageUtil=new ImageUtil(context);
		// When a list is given, the image loader pauses while that list scrolls and while it
		// flings.
		if (mlstv != null) {
			mlstv.setOnScrollListener(new PauseOnScrollListener(
					imageUtil.getImageLoader(), true, true));
		}
	}
	public void setFlagBusy(boolean flagBusy) {
		this.mBusy = flagBusy;
	}
int width;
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
	/**
	 * 加载列表项
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// result, arr and arr_zan are fields that are rebuilt on every call, so they only describe
		// the row being drawn. Each row's ItemAction keeps a reference to its own arr list.
		result = data.get(position);
		arr = new ArrayList<CommentsResult>();
		arr_zan = new ArrayList<CommentsResult>();
		data.get(position).getShare().getUser();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.tangyouquan_item, null);
			viewHolder = new ViewHolder();
			viewHolder.relativelayout_zan = (RelativeLayout) convertView
				.findViewById(R.id.relativelayout_zan);
			viewHolder.view_sp = (View) convertView.findViewById(R.id.view_sp);
			viewHolder.tv_total_zan = (TextView) convertView.findViewById(R.id.tv_total_zan);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_tangyouquanType = (TextView) convertView.findViewById(R.id.tv_tangyouquanType);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.iv_dianzan = (ImageView) convertView.findViewById(R.id.iv_dianzan);
			viewHolder.iv_head=(ImageView)convertView.findViewById(R.id.iv_head);
			viewHolder.gridView=(GridView)convertView.findViewById(R.id.gridView);
			viewHolder.root_view=(LinearLayout)convertView.findViewById(R.id.root_view);
			viewHolder.lv=(ListView)convertView.findViewById(R.id.lv);
			viewHolder.gridview_zan=(MyGridView)convertView.findViewById(R.id.gridview_zan);
			button=(ImageView)convertView.findViewById(R.id.imgButton);
			viewHolder.tv_nickname=(TextView) convertView.findViewById(R.id.tv_nickname);
			viewHolder.iv_flag=(ImageView) convertView.findViewById(R.id.iv_flag);
			viewHolder.mWordWrapView=(WordWrapView) convertView.findViewById(R.id.view_wordwrap);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Stores the position in the holder so popAction reads the current row even after the view
		// has been recycled.
		viewHolder.p=position;
		// Likes (ctype 0) and text comments (ctype 1) are split out, and comments with any other
		// ctype go into neither list.
		for (int i = 0; i < result.getShare().getComments().size(); i++) {
			if(result.getShare().getComments().get(i).getCtype()==0){
				arr_zan.add(result.getShare().getComments().get(i));
			}
			if(result.getShare().getComments().get(i).getCtype()==1){
				arr.add(result.getShare().getComments().get(i));
			}
		}
		if(arr.size()==0){
			viewHolder.lv.setVisibility(View.GONE);
		}else{
			viewHolder.lv.setVisibility(View.VISIBLE);
		}
		if(arr_zan.size()==0){
			viewHolder.relativelayout_zan.setVisibility(View.GONE);
		}else{
			viewHolder.relativelayout_zan.setVisibility(View.VISIBLE);
		}
		// These four combinations fix all three views, and the separator shows only when both
		// lists are non-empty. For example, 2 likes and 0 comments show the like strip and hide
		// both the list and the separator.
		if(arr_zan.size()==0&&arr.size()==0){
			viewHolder.relativelayout_zan.setVisibility(View.GONE);
			viewHolder.lv.setVisibility(View.GONE);
			viewHolder.view_sp.setVisibility(View.GONE);
		}
		if(arr_zan.size()>0&&arr.size()==0){
			viewHolder.view_sp.setVisibility(View.GONE);
			viewHolder.lv.setVisibility(View.GONE);
		}
		if(arr_zan.size()==0&&arr.size()>0){
			viewHolder.view_sp.setVisibility(View.GONE);
			viewHolder.relativelayout_zan.setVisibility(View.GONE);
		}
		if(arr_zan.size()>0&&arr.size()>0){
			viewHolder.view_sp.setVisibility(View.VISIBLE);
			viewHolder.relativelayout_zan.setVisibility(View.VISIBLE);
			viewHolder.lv.setVisibility(View.VISIBLE);
		}
		// A fresh comment adapter is made on each bind from this row's text comments.
		pinglunItemAdapter=new PinglunItemAdapter(arr, context);
		viewHolder.lv.setAdapter(pinglunItemAdapter);
		viewHolder.lv.setFocusable(false);

		// Called after setAdapter so the height is computed from the new comment rows.
		LvHeightUtil.setListViewHeightBasedOnChildren(viewHolder.lv);
		int swpx = T.getDeviceWidth((Activity)context);
		// The image grid width is the screen width in pixels minus 80 dp, and it is passed to
		// ImageAdapter3.
		int gw = swpx - ImageUtils.dip2px(context, 80);
		// One image gives one column and two give two; any other count, including zero or more
		// than three, gives three.
		if(data.get(position).getShare().getImages().size()==1){
			viewHolder.gridView.setNumColumns(1);
		}else if(data.get(position).getShare().getImages().size()==2){
			viewHolder.gridView.setNumColumns(2);
		}else{
			viewHolder.gridView.setNumColumns(3);
		}
		viewHolder.gridView.setAdapter(new ImageAdapter3(data.get(position).getShare().getImages(), context,gw,mlstv));
		// Cleared first because a recycled row still holds the names of the previous post's
		// likers. The view is hidden afterwards, so the names are built but not shown.
		viewHolder.mWordWrapView.removeAllViews();
		for (int i = 0; i < arr_zan.size(); i++) {
			TextView textview = new TextView(context);
			textview.setTextColor(context.getResources().getColor(R.color.dianzan_text_color));
			textview.setText(arr_zan.get(i).getUser().getNickname());
			viewHolder.mWordWrapView.addView(textview);
		}
		viewHolder.mWordWrapView.setVisibility(View.GONE);
		// Shows the like count, so three likes give a total of 3.
		viewHolder.tv_total_zan.setText("共"+arr_zan.size()+"人关心");
		viewHolder.tv_name.setText(data.get(position).getShare().getUser().getNickname());
		viewHolder.tv_nickname.setText(data.get(position).getShare().getUser().getNickname());
		viewHolder.tv_nickname.setVisibility(View.GONE);
		// A user type of 1 shows the flag icon.
		if(data.get(position).getShare().getUser().getType()==1){
			viewHolder.iv_flag.setVisibility(View.VISIBLE);
		}else{
			viewHolder.iv_flag.setVisibility(View.GONE);
		}
		// Stype 0 and 1 pick the type tag, and any other value leaves the text from the view's
		// previous use.
		if(data.get(position).getShare().getStype()==0){
				viewHolder.tv_tangyouquanType.setText("[分享]");
			}
		if(data.get(position).getShare().getStype()==1){
			viewHolder.tv_tangyouquanType.setText("[求助]");
		}
		// The body is parsed as HTML, and the link movement method makes the links in it tappable.
		viewHolder.tv_content.setText(Html.fromHtml(data.get(position).getShare().getSdata()));
		viewHolder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
		viewHolder.tv_time.setText(data.get(position).getShare().getStime());
		viewHolder.iv_head.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		viewHolder.root_view.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				ArrayList<HashMap<String, Object>>  sm = null;
				
				try {
					// Looks for a saved entry matching the current uid and this post's sid, both
					// passed as strings.
					sm = collectDao.findCollectByUS(PreferenceUtils.getPrefInt(context, "uid", 0)+"", data.get(position).getShare().getSid()+"");
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if(sm.size()>0){
					T.show(context, "已收藏", 1000);
				}else{
				// The dialog appears only when nothing is saved yet, and its button saves the
				// whole post as Gson JSON together with the uid and sid.
				dialog.show();
				dialog.dialog_btn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Reads the post again at click time, using the position captured at bind
						// time.
						TangYouQuanResult result=data.get(position);
				        Gson gson = new Gson();
				        String json=gson.toJson(result);
				        Collect collect=new Collect();
				        collect.setUid(PreferenceUtils.getPrefInt(context, "uid", 0));
				        collect.setSid(result.getShare().getSid());
				        collect.setContent(json);
						collectDao.saveWithS(collect);
						
					}
				});
				}
				// Returning true consumes the long press, so the click listener does not run on
				// release.
				return true;
			}
		});
		viewHolder.root_view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, TangyouquanDetailActivity.class);
				// The post is handed over through the XXApp instance rather than Intent extras, so
				// it must be stored before startActivity.
				XXApp.getInstance().setTangYouQuanResult(data.get(position));
				context.startActivity(intent);
			}
		});
		// popAction does not use this position for the popup; it reads the position from the row's
		// ViewHolder instead.
		button.setOnClickListener(new popAction(position));
		
		// Tapping a comment starts a reply to that comment's author.
		viewHolder.lv.setOnItemClickListener(new ItemAction(position, arr));
		// A non-empty head path is loaded from the server by the image loader. Otherwise the
		// default drawable is set, which also replaces a recycled row's old image.
		if (data.get(position).getShare().getUser().getHead()!= null&& !data.get(position).getShare().getUser().getHead().equals("")) {//如果能获取到头像地址就联网获取
			imageUtil.getImageLoader().displayImage("http://api.app.example:8000/"+data.get(position).getShare().getUser().getHead(), viewHolder.iv_head, imageUtil.getImageDisplayImageOptions());
		} else {// 否则展示本地默认
			viewHolder.iv_head
					.setImageResource(R.drawable.nan);
		}
		return convertView;
	}
	
	
	/**
	 * 初始化弹出框
	 */
	private void initPopWindow() {
		// The popup is half the screen width, as tall as its content, with a transparent
		// background. Its views are kept in fields so showPop can update them for each row.
		View popView = inflater.inflate(R.layout.pop_pinglun, null);
		rl_pinglun=(RelativeLayout) popView.findViewById(R.id.rl_pinglun);
		rl_zan=(RelativeLayout) popView.findViewById(R.id.rl_zan);
		iv_zan=(ImageView) popView.findViewById(R.id.iv_zan);
		tv_zan=(TextView) popView.findViewById(R.id.tv_zan);
		popupWindow = new PopupWindow(popView, T.getDeviceWidth((Activity)context) / 2,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x0));
		popupWindow.setAnimationStyle(R.style.PopMenuAnimation);
	}

	private RelativeLayout rl_pinglun;

	private RelativeLayout rl_zan;

	private ImageView iv_zan;

	private TextView tv_zan;
	private PopupWindow popupWindow;

	/**
	 * Reads button's height, so it needs getView to have run at least once. The popup is anchored
	 * to the window's top right, offset by half the anchor's width, and raised by the button's
	 * height plus 40 pixels from the anchor's screen y.
	 */
	public void showPop(View parent, int x, int y,final int postion) {
		System.out.println("出现的位置---" + postion);
		System.out.println("button whith---"+button.getWidth()+"popupWindow---"+popupWindow.getWidth());
		popupWindow.showAtLocation(parent, Gravity.RIGHT | Gravity.TOP,parent.getWidth()/2, y - button.getHeight()-40);

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// 刷新状态
		popupWindow.update();
		popupWindow.isShowing();
		// Searches the post's comments for a like (ctype 0) by the uid stored in preferences.
		// Finding one disables the like action and shows the liked state.
		boolean isZan=false;
		for (int i = 0; i < data.get(postion).getShare().getComments().size(); i++) {
			int cUid=data.get(postion).getShare().getComments().get(i).getUser().getUid();
			int ctype=data.get(postion).getShare().getComments().get(i).getCtype();
			int myUid=PreferenceUtils.getPrefInt(context, "uid", 0);
			if (cUid==myUid&&ctype==0) {
				isZan=true;
				break;
			}
		}
		if(isZan){
			rl_zan.setEnabled(false);
			tv_zan.setText("已关心");
			iv_zan.setImageResource(R.drawable.zan_pressed);
		}else{
			rl_zan.setEnabled(true);
			tv_zan.setText("关心");
			iv_zan.setImageResource(R.drawable.zan1);
		}
		// Clears the reply flag and hint so AllFragment treats the input as a new comment, opens
		// the input for this row, and hides the main tab bar. The context must be a
		// MainNewActivity here, or the cast fails.
		rl_pinglun.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 AllFragment.isHuifui=false;
				 AllFragment.et_pinglun.setHint("");
				 System.out.println("点击评论的位置---"+postion);
				 AllFragment.show(postion);
				 MainNewActivity mainActivity=(MainNewActivity)context;
				 mainActivity.tab.setVisibility(View.GONE);
				 popupWindow.dismiss();
			}
		});
		rl_zan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				
				// The request body carries the uid read in the constructor and ctype 0, which
				// marks a like.
				JSONObject jsonObjectAll = new JSONObject();
				try {
					jsonObjectAll.put("uid", uid);
					jsonObjectAll.put("ctype", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A local like entry is built from the stored name and nickname, so the row can
				// show the like before the server answers.
				CommentsResult commentsResult=new CommentsResult();
				UserResult userResult=new UserResult();
				String myname = PreferenceUtils.getPrefString(context, "name", "");
				String mynickname = PreferenceUtils.getPrefString(context, "nickname", "");
				commentsResult.setCtype(0);
				userResult.setName(myname);
				userResult.setNickname(mynickname);
				userResult.setUid(uid);
				commentsResult.setUser(userResult);
				// The new entry is inserted at index 0 and the row is refreshed before the
				// request, only when the network is there.
				if(NetUtil.isNetworkConnected(context)){
					data.get(postion).getShare().getComments().add(0, commentsResult);
					notifyDataSetChanged();

					// The request goes to the post's detail path by sid and is tagged
					// "TangYouQuanAdapter-dianzan".
					int sid=data.get(postion).getShare().getSid();
					NetUtil.send(context, "https://api.app.example:8293/api/sharedetail/"+sid+"/", jsonObjectAll, "TangYouQuanAdapter-dianzan");
				}else{
					T.show(context, "网络连接有问题!", 1000);
				}

			}
		});
	}
	
	/**
	 * Position of the row whose button was last tapped, set by popAction.
	 */
	private int mButtonClickPosition;
	/**
	 * Caches a row's views, and p holds the position last bound to the row.
	 */
	private static class ViewHolder {
		int p;
		ImageView iv_head;
		ImageView iv_flag;
		TextView tv_tangyouquanType;
		RelativeLayout relativelayout_zan;

		View view_sp;
		TextView tv_name;
		TextView tv_content;
		GridView gridView;
		ImageView iv_dianzan;
		TextView tv_total_zan;
		TextView tv_time;
		TextView tv_nickname;
		LinearLayout root_view;
		ListView lv;
		MyGridView gridview_zan;
		WordWrapView mWordWrapView;
	}
	
	public class popAction implements OnClickListener {
		int position;

		public popAction(int position) {
			this.position = position;
		}

		public void onClick(View v) {
			// Walks up from the tapped view to the row view that carries the ViewHolder tag.
			ViewHolder holder = getViewHolder(v);
			mButtonClickPosition = holder.p;
			int[] arrayOfInt = new int[2];
			// x and y are the tapped view's screen coordinates, and showPop uses y to place the
			// popup.
			v.getLocationOnScreen(arrayOfInt);
			int x = arrayOfInt[0];
			int y = arrayOfInt[1];
			showPop(v, x, y,mButtonClickPosition);
		}
	}

	/**
	 * Recurses through parents until it finds a view with a tag. The first tagged ancestor must
	 * hold a ViewHolder, or the cast fails.
	 */
	public ViewHolder getViewHolder(View v) {
		if (v.getTag() == null) {
			return getViewHolder((View) v.getParent());
		}
		return (ViewHolder) v.getTag();
	}

	/**
	 * Sets up reply mode for a tapped comment. arr is the same list the row's comment adapter
	 * shows, so arg2 indexes the tapped comment.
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
			AllFragment.show(position);
			// The hint names the author being replied to, toName keeps that name for sending, and
			// isHuifui marks the input as a reply.
			AllFragment.et_pinglun.setHint("我回复:" + arr.get(arg2).getUser().getNickname());
			toName = arr.get(arg2).getUser().getNickname();
			AllFragment.isHuifui=true;
		}

	}
}
