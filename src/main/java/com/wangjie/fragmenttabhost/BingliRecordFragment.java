/*
 * Shows a paged, pull-to-refresh list of the user's medical course records fetched from a server,
 * with a category filter and a button that opens the upload screen. onActivityCreated binds the
 * views and starts the first load. loadData builds the request URL from uid, page size, offset and
 * optional type, and send fetches it and parses the JSON array with Gson. The handler then either
 * replaces or extends list, updates the ranking banner and total count, and ends the list's
 * refresh state. Refresh, load-more, retry and filter choice all go back through loadData, so
 * flType and list.size() shape every request.
 */
package com.wangjie.fragmenttabhost;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jalvador.util.TimeUtil;
import cn.jalvador.util.Util;

import com.example.testpic.FileUtils;
import com.example.testpic.UploadBLActivity;
import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ljphoto.util.Bimp;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.adapter.FenleiAdapter;
import com.selrelio.adapter.NewsAdapter;
import com.selrelio.ui.view.MyDialogFL;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.melsanor.yixin.activity.BaseFragment;
import com.melsanor.yixin.model.result.BingliRecordResult;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own listener for the XListView's refresh and load-more gestures, for the three
 * clickable views, and for item clicks in the filter dialog.
 */
public class BingliRecordFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener, AdapterView.OnItemClickListener{
	private View mParent;
	private FragmentActivity mActivity;
	
	private NewsAdapter adapter ;
	private FenleiAdapter fenleiAdapter;
	private XListView lstv ;
	/**
	 * Backing list shared with NewsAdapter; its size is also the offset for the next load-more
	 * request.
	 */
	private List<BingliRecordResult> list = new ArrayList<BingliRecordResult>();
	private List<BingliRecordResult> baclist = new ArrayList<BingliRecordResult>();
	private Button btn_fenlei,btn_record;
	/**
	 * pagesize is the num parameter of every request; startnum is reset by loadData before each
	 * one.
	 */
	private int pagesize = 10;
	private int startnum = 0;
	TextView tv_refush;
	private TextView tv_title1,tv_bl;
	TextView tv_num;
	ImageView iv_title;
	int uid;
	private ProgressBar pb_bl;
	private LinearLayout ll_bl;
	MyDialogFL dialogFL;

	/**
	 * Filter labels shown in the dialog; index 0 means all categories, and each later index minus
	 * one is the type value sent to the server.
	 */
	String bcflArr[] = {"全部","首诊","复诊","化验","并发症筛查历","处方","入院","出院","体征","影像"};
	/**
	 * -1 means no type filter; it changes only in onItemClick.
	 */
	int flType = -1;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fregment_bingli, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		mParent = getView();
		
		dialogFL = new MyDialogFL(mActivity, R.style.dialog);
		fenleiAdapter = new FenleiAdapter(bcflArr, mActivity);
		
		btn_fenlei = (Button) mParent.findViewById(R.id.btn_fenlei);
		btn_record = (Button) mParent.findViewById(R.id.btn_record);
		tv_num = (TextView) mParent.findViewById(R.id.tv_num);
		tv_refush = (TextView) mParent.findViewById(R.id.tv_refush);
		tv_title1 = (TextView) mParent.findViewById(R.id.tv_title);
		iv_title = (ImageView) mParent.findViewById(R.id.iv_title);
		ll_bl = (LinearLayout) mParent.findViewById(R.id.ll_bl);
		pb_bl = (ProgressBar) mParent.findViewById(R.id.pb_bl);
		tv_bl = (TextView) mParent.findViewById(R.id.tv_bl);
		
		ll_bl.setVisibility(View.VISIBLE);
		
		btn_record.setOnClickListener(this);
		tv_refush.setOnClickListener(this);
		btn_fenlei.setOnClickListener(this);
		lstv = (XListView) mParent.findViewById(R.id.xListView);
		
		// On the first run no refresh time is stored yet, so the current time is saved and shown
		// instead of an empty label.
		if (PreferenceUtils.getPrefString(mActivity, "BLRefreshTime", "").equals("")) {
			String firstRefreshTime = TimeUtil.getDateTimeR();
			lstv.setRefreshTime(firstRefreshTime);
			PreferenceUtils.setPrefString(mActivity, "BLRefreshTime",firstRefreshTime);
		}else {
			lstv.setRefreshTime(PreferenceUtils.getPrefString(mActivity, "BLRefreshTime",""));
		}
		
		// The list stays hidden, with the ll_bl loading panel shown, until send's callback decides
		// which view to reveal.
		lstv.setVisibility(View.GONE);
		lstv.setPullLoadEnable(true);
		adapter = new NewsAdapter(list, mActivity,lstv);
		lstv.setAdapter(adapter);
		lstv.setXListViewListener(this);
		// Falls back to 0 when no uid has been stored, and that 0 then goes into every request
		// URL.
		uid = PreferenceUtils.getPrefInt(mActivity, "uid", 0);
		
		loadData(0,flType);
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	/**
	 * Request code that onActivityResult checks before it removes a row.
	 */
	public static final int REQUSET = 1 ;
	@SuppressLint("HandlerLeak") private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// msg.what is 0 for a refresh, which replaces the list, or 1 for load-more, which
			// appends to it; msg.obj is the parsed page.
			List<BingliRecordResult> result = (List<BingliRecordResult>) msg.obj;
			// The banner is driven by the first record's ranking: 85 selects s1, 60 selects s2, 30
			// selects s3, and exactly 1 selects s4. An empty page leaves the banner unchanged.
			if (result.size() > 0) {
				Util.print("ranking---"+result.get(0).getRanking());
				String s = "<font color='black'>您对自身健康的关注已经超过</font><font color= 'green'>"+result.get(0).getRanking()+"%</font>的糖友";
				String s1 = "<font color='black'>意想不到，您的档案数排名前（</font><font color= 'green'>"+result.get(0).getRanking()+"%</font>），健康状况全在掌控！";
				String s2 = "<font color='black'>最新统计，您的档案数量已经超越（</font><font color= 'green'>"+result.get(0).getRanking()+"%</font>）的用户，引起医生的关注！";
				String s3 = "<font color='black'>把您的病程情况，更好地管理起来，方便医生和您自己的查看回顾</font>";
				String s4 = "<font color='black'>第一次记录：好的开始是成功的一半，贵在坚持哦！</font>";
				if (result.get(0).getRanking() >= 80) {
					tv_title1.setText(Html.fromHtml(s1));
					iv_title.setImageResource(R.drawable.feichangbang);
				}else if(result.get(0).getRanking() >= 50 && result.get(0).getRanking() < 80) {
					tv_title1.setText(Html.fromHtml(s2));
					iv_title.setImageResource(R.drawable.baochio);
				}else if (result.get(0).getRanking() < 50 && result.get(0).getRanking() != 1) {
					tv_title1.setText(Html.fromHtml(s3));
					iv_title.setImageResource(R.drawable.jiayouo);
				}else if (result.get(0).getRanking() == 1) {
					tv_title1.setText(Html.fromHtml(s4));
					iv_title.setImageResource(R.drawable.jiayouo);
				}
			}
			switch (msg.what) {
			case 0:
				
				// A refresh discards all loaded pages and stores the current time as the new
				// last-refresh label.
				list.clear();
				list.addAll(result);
				adapter.notifyDataSetChanged();
				onLoad();
				
				String currTime = TimeUtil.getDateTimeR();
				PreferenceUtils.setPrefString(mActivity, "BLRefreshTime", currTime);
				lstv.setRefreshTime(PreferenceUtils.getPrefString(mActivity, "BLRefreshTime", ""));
				break;
			case 1:
				list.addAll(result);
				adapter.notifyDataSetChanged();
				onLoad();
				
				break;
			default:
				break;
			}
			// The count shows the total field of the first loaded record, not the number of rows
			// loaded, and falls back to "0" when the list is empty.
			if (list.size() > 0) {
				tv_num.setText(new StringBuilder(String.valueOf(list.get(0).getTotal())).toString());
			}else {
				tv_num.setText("0");
			}
		};
	};
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the tab becomes visible, a page-visit record with the page key br_bl_chakan is
		// sent for the uid currently stored in preferences.
		if (isVisibleToUser && getUserVisibleHint()) {
			Util.print("病人病例----setUserVisibleHint");
			JSONObject jsonData = new JSONObject();
			try {
				jsonData.put("page", "br_bl_chakan");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int uid = PreferenceUtils.getPrefInt(getActivity(), "uid", 0);
			send("https://api.app.example:8293/api/visitpage/" + uid+ "/", jsonData);
		}
		
	}
	@Override
	public void onResume() {
		super.onResume();
		if (isFlag) {
			MobclickAgent.onPageStart(getActivity().getClass().getName());
			MobclickAgent.onEvent(getActivity(), "binlijiluye");
		}
		Util.print("病程---onResume--");
		// Each resume deletes the directory handled by FileUtils and resets Bimp's static
		// selection lists and max count, so no earlier picture selection carries over.
		FileUtils.deleteDir();
		Bimp.selectBitmap.clear();
		Bimp.tempSelectBitmap.clear();
		Bimp.max =0;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (isFlag) {
			MobclickAgent.onPageEnd(getActivity().getClass().getName());
		}
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void initData() {
		loadData(0,flType);
	}
	
	/**
	 * what 0 starts again from offset 0, and any other value continues from the current list size.
	 * For example, after two full pages load-more asks for num=10&startnum=20.
	 */
	private void loadData(int what,int type) {
		if (what == 0) {
			startnum = 0;
		}else {
			startnum = list.size();
		}
		// The type parameter is left out entirely when no filter is chosen.
		if (type == -1) {
			send("https://api.app.example:8293/api/mediacal/" + uid + "/?num=" + pagesize + "&startnum=" + startnum,what);
		}else {
			send("https://api.app.example:8293/api/mediacal/" + uid + "/?num=" + pagesize + "&startnum=" + startnum+"&type="+type,what);
		}
	}
	
	@Override
	public void onRefresh() {
		loadData(0,flType);
	}
	
	@Override
	public void onLoadMore() {
		loadData(1,flType);
	}
	
	private void onLoad() {
		lstv.stopRefresh();
		lstv.stopLoadMore();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_record:
			Intent intent = new Intent(mActivity,UploadBLActivity.class);
			mActivity.startActivity(intent);
			break;
		case R.id.btn_fenlei:
			dialogFL.show();
			dialogFL.tv_title.setText("分类查看");
			dialogFL.listview_fl.setAdapter(fenleiAdapter);
			dialogFL.listview_fl.setOnItemClickListener(this);
			break;
		case R.id.tv_refush:
			lstv.setVisibility(View.GONE);
			tv_refush.setVisibility(View.GONE);
			ll_bl.setVisibility(View.VISIBLE);
			loadData(0,flType); 
			break;
		default:
			break;
		}
	}
	
	/**
	 * Fetches url and, on success, parses each JSON array element into a BingliRecordResult, then
	 * passes the whole page to the handler under the given what code. Any failure shows the retry
	 * text and ends the list's refresh state.
	 */
	public void send(final String url,final int what) {
		NetUtil.get2(mActivity, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// The list is shown as soon as a response arrives; the JSONException branch hides
				// it again if the body cannot be parsed as an array.
				lstv.setVisibility(View.VISIBLE);
				tv_refush.setVisibility(View.GONE);
				ll_bl.setVisibility(View.GONE);
				Log.i("123", "xutil---病例成功--"+response.result);
				try {
					JSONArray array = new JSONArray(response.result.toString());
					// baclist is a new list for every response and is passed to the handler, which
					// copies its items into list.
					baclist = new ArrayList<BingliRecordResult>();
					for (int i = 0; i < array.length(); i++) {
						Gson gson = new Gson();
						BingliRecordResult myContactsResult = gson.fromJson(array.get(i).toString(), BingliRecordResult.class);
						baclist.add(myContactsResult);
					}
					Message msg = handler.obtainMessage();
					msg.what = what ;
					msg.obj = baclist;
					handler.sendMessage(msg);
					
				}catch(JSONException e) {
					e.printStackTrace();
					lstv.setVisibility(View.GONE);
					tv_refush.setVisibility(View.VISIBLE);
					com.selrelio.util.T.show(mActivity, "病程记录获取失败!", 1000);
					onLoad();
				}
			}

			@Override
			public void onFailure(HttpException error, String message) {
				Log.i("123", "xutil---病例失败--"+message);
				lstv.setVisibility(View.GONE);
				tv_refush.setVisibility(View.VISIBLE);
				com.selrelio.util.T.show(mActivity, "病程记录获取失败!", 1000);
				ll_bl.setVisibility(View.GONE);
				lstv.setVisibility(View.GONE);
				onLoad();
			}
		});
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Picking row 3, 化验, sets flType to 2 and reloads from offset 0. Picking row 0 sets -1,
		// which removes the filter.
		btn_fenlei.setText("查看("+bcflArr[position]+")");
		dialogFL.dismiss();
		flType = position - 1;
		
		lstv.setVisibility(View.GONE);
		tv_refush.setVisibility(View.GONE);
		ll_bl.setVisibility(View.VISIBLE);
		loadData(0,flType);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The returned position extra names the row to drop, defaulting to 0 when absent; the list
		// is updated locally without another request.
		if (requestCode == REQUSET && resultCode == Activity.RESULT_OK) {
			int delPosition = data.getIntExtra("position",0);
			list.remove(delPosition);
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
