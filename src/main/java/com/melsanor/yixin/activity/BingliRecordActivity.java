/*
 * Shows the signed-in user's records as a paged, category-filterable list fetched from a web API,
 * with a header message and image chosen from a ranking value. loadData builds the request URL
 * from uid, pagesize, startnum and flType, and send issues the GET through NetUtil.get2. The
 * callback parses the JSON array into BingliRecordResult objects and posts them to handler, with
 * msg.what 0 for a fresh first page and 1 for appended rows. The handler updates the header, the
 * shared list behind NewsAdapter and the total count. Pull-to-refresh, the retry text and the
 * category dialog all go back through loadData.
 */
package com.melsanor.yixin.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.TimeUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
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
import com.melsanor.yixin.model.result.BingliRecordResult;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;

public class BingliRecordActivity extends BaseActivity implements
		XListView.IXListViewListener, View.OnClickListener, AdapterView.OnItemClickListener {
	private FragmentActivity mActivity;
	private XListView lstv;
	Button btn_next;
	/**
	 * Backs NewsAdapter and is changed by the handler and by onActivityResult; its size doubles as
	 * the offset for the next page.
	 */
	private List<BingliRecordResult> list = new ArrayList<BingliRecordResult>();
	private List<BingliRecordResult> baclist = new ArrayList<BingliRecordResult>();
	private NewsAdapter adapter;
	private Button btn_fenlei;
	private FenleiAdapter fenleiAdapter;
	private Button btn_record;
	/**
	 * Rows requested per call (num); startnum is the offset of the first requested row.
	 */
	private int pagesize = 10;
	private int startnum = 0;
	TextView tv_num, tv_refush;
	private TextView tv_title1;
	ImageView iv_title;
	/**
	 * The index in this array is one more than the type sent to the server, so index 0 "全部" maps
	 * to flType -1.
	 */
	String[] bcflArr = { "全部", "首诊", "复诊", "化验", "并发症筛查历", "处方", "入院", "出院",
			"体征", "影像" };
	/**
	 * -1 means no category filter; onItemClick replaces it with the chosen position minus one.
	 */
	int flType = -1;
	int mW, mH;
	int uid;
	private LinearLayout ll_bl;
	private ProgressBar pb_bl;
	private TextView tv_bl;
	private TitleView mTitle;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			@SuppressWarnings("unchecked")
			List<BingliRecordResult> result = (List<BingliRecordResult>) msg.obj;
			// An empty batch leaves the header text and image as they were; only the first row's
			// ranking is read.
			if (result.size() > 0) {
				Util.print("ranking---" + result.get(0).getRanking());
				String s = "<font color='black'>您对自身健康的关注已经超过</font><font color= 'green'>"
						+ result.get(0).getRanking() + "%</font>的糖友";

				String str1 = "<font color='black'>意想不到，您的档案数排名前（</font><font color= 'green'>"
						+ result.get(0).getRanking()
						+ "%</font>），健康状况全在掌控！";

				String str2 = "<font color='black'>最新统计，您的档案数量已经超越（</font><font color= 'green'>"
						+ result.get(0).getRanking()
						+ "%</font>）的用户，引起医生的关注！";

				String str3 = "<font color='black'>把您的病程情况，更好地管理起来，方便医生和您自己的查看回顾</font>";

				String str4 = "<font color='black'>第一次记录：好的开始是成功的一半，贵在坚持哦！</font>";

				// Example: a ranking of 65 fails the 80 test and passes the 50 to 80 test, so str2
				// and the baochio image are shown.
				if (result.get(0).getRanking() >= 80) {
					tv_title1.setText(Html.fromHtml(str1));
					iv_title.setImageResource(R.drawable.feichangbang);
				} else if (result.get(0).getRanking() >= 50
						&& result.get(0).getRanking() < 80) {
					tv_title1.setText(Html.fromHtml(str2));
					iv_title.setImageResource(R.drawable.baochio);
				} else if (result.get(0).getRanking() < 50
						&& result.get(0).getRanking() != 1) {
					tv_title1.setText(Html.fromHtml(str3));
					iv_title.setImageResource(R.drawable.jiayouo);
				} else if (result.get(0).getRanking() == 1) {
					tv_title1.setText(Html.fromHtml(str4));
					iv_title.setImageResource(R.drawable.jiayouo);
				}

			}

			// addAll copies the elements out of the batch list. That is why the callback can
			// replace baclist on the next response without changing this list.
			switch (msg.what) {
			// A what-0 response replaces every row and then saves the current time as the refresh
			// time shown in the list header.
			case 0:
				list.clear();
				list.addAll(result);
				adapter.notifyDataSetChanged();
				onLoad();
				String firstRefreshTime = TimeUtil.getDateTimeR();
				PreferenceUtils.setPrefString(mActivity, "BLRefreshTime", firstRefreshTime);
				lstv.setRefreshTime(PreferenceUtils.getPrefString(mActivity, "BLRefreshTime", ""));
				break;
			// A what-1 response appends the page after the rows already shown.
			case 1:
				list.addAll(result);
				adapter.notifyDataSetChanged();
				onLoad();
				break;
			default:
				break;
			}
			// Shows the total reported by the server on the first row, not the number of rows
			// loaded so far.
			if (list.size() > 0) {
				tv_num.setText(new StringBuilder(String.valueOf(list.get(0).getTotal())).toString());
			} else {
				tv_num.setText("0");
			}
		}
	};
	MyDialogFL dialogFL;

	public static final int REQUSET = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bingli);
		mActivity = this;
		dialogFL = new MyDialogFL(mActivity, R.style.dialog);
		fenleiAdapter = new FenleiAdapter(bcflArr, mActivity);

		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("检查记录");
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				KeyboardUtil.hideSoftInput(BingliRecordActivity.this);
				onBackPressed();
			}
		});

		btn_fenlei = (Button) findViewById(R.id.btn_fenlei);

		btn_record = (Button) findViewById(R.id.btn_record);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_refush = (TextView) findViewById(R.id.tv_refush);
		tv_title1 = (TextView) findViewById(R.id.tv_title);
		iv_title = (ImageView) findViewById(R.id.iv_title);
		btn_next = (Button) findViewById(R.id.btn_next);

		ll_bl = (LinearLayout) findViewById(R.id.ll_bl);
		pb_bl = (ProgressBar) findViewById(R.id.pb_bl);
		tv_bl = (TextView) findViewById(R.id.tv_bl);

		// The loading panel stays visible and the list stays hidden until send gets its first
		// success or failure.
		ll_bl.setVisibility(View.VISIBLE);

		btn_record.setOnClickListener(this);
		tv_refush.setOnClickListener(this);
		btn_fenlei.setOnClickListener(this);
		btn_next.setOnClickListener(this);

		lstv = (XListView) findViewById(R.id.xListView);
		// On the first run no refresh time is stored, so the current time is saved and shown.
		if (PreferenceUtils.getPrefString(mActivity, "BLRefreshTime", "").equals("")) {
			String firstRefreshTime = TimeUtil.getDateTimeR();
			lstv.setRefreshTime(firstRefreshTime);
			PreferenceUtils.setPrefString(mActivity, "BLRefreshTime", firstRefreshTime);
		} else {
			lstv.setRefreshTime(PreferenceUtils.getPrefString(mActivity, "BLRefreshTime", ""));
		}
		lstv.setVisibility(View.GONE);
		lstv.setPullLoadEnable(true);
		adapter = new NewsAdapter(list, mActivity, lstv);
		lstv.setAdapter(adapter);
		lstv.setXListViewListener(this);

		uid = PreferenceUtils.getPrefInt(mActivity, "uid", 0);

		// uid must be read before this call because it is part of the URL.
		loadData(0, flType);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics calls run only when isFlag, inherited from BaseActivity, is set.
		if (isFlag) {
			MobclickAgent.onEvent(this, "JCJL");
			MobclickAgent.onPageStart(this.getClass().getName());
			MobclickAgent.onResume(this);
		}
		Util.print("病程---onResume--");
		// Empties the shared Bimp selections and resets max on every resume, so returning from
		// UploadBLActivity starts with no selected bitmaps.
		FileUtils.deleteDir();
		Bimp.selectBitmap.clear();
		Bimp.tempSelectBitmap.clear();
		Bimp.max = 0;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isFlag) {
			MobclickAgent.onPageEnd(this.getClass().getName());
			MobclickAgent.onPause(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initData() {

		loadData(0, flType);
	}

	/**
	 * Example: with 20 rows loaded, loadData(1, 2) sends num=10, startnum=20 and type=2; what 0
	 * always restarts at offset 0.
	 */
	private void loadData(int what, int type) {
		if (what == 0) {
			startnum = 0;
		} else {
			startnum = list.size();
		}
		// type -1 means all categories, so no type filter is sent
		if (type == -1)
			send("https://api.app-host.example:8293/api/mediacal/" + uid
					+ "/?num=" + pagesize + "&startnum=" + startnum, what);
		else
			send("https://api.app-host.example:8293/api/mediacal/" + uid
					+ "/?num=" + pagesize + "&startnum=" + startnum + "&type="
					+ type, what);
	}

	@Override
	public void onRefresh() {
		loadData(0, flType);
	}

	@Override
	public void onLoadMore() {
		loadData(1, flType);
	}

	/**
	 * Stops both pull indicators, because the caller does not track which one started the load.
	 */
	private void onLoad() {
		lstv.stopRefresh();
		lstv.stopLoadMore();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_next:
			intent = new Intent(mActivity, UploadBLActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_record:
			intent = new Intent(mActivity, UploadBLActivity.class);
			mActivity.startActivity(intent);
			break;
		// The title, adapter and listener are set on each open, and item clicks come back to this
		// activity's onItemClick.
		case R.id.btn_fenlei:
			dialogFL.show();
			dialogFL.tv_title.setText("分类查看");
			dialogFL.listview_fl.setAdapter(fenleiAdapter);
			dialogFL.listview_fl.setOnItemClickListener(this);
			break;
		// Retry after a failure: it shows the loading panel again and reloads the first page with
		// the current category.
		case R.id.tv_refush:
			lstv.setVisibility(View.GONE);
			tv_refush.setVisibility(View.GONE);
			ll_bl.setVisibility(View.VISIBLE);

			loadData(0, flType);

			break;
		default:
			break;
		}

	}

	public void send(String url, final int what) {
		NetUtil.get2(mActivity, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// Any HTTP success hides the loading panel and the retry text, even if the body
				// later fails to parse.
				lstv.setVisibility(View.VISIBLE);
				tv_refush.setVisibility(View.GONE);
				ll_bl.setVisibility(View.GONE);
				Log.i("123", "xutil---病例成功--" + response.result);
				try {
					JSONArray array = new JSONArray(response.result.toString());
					// Each response gets its own list, so a pending message keeps its own rows.
					baclist = new ArrayList<BingliRecordResult>();
					// Each array element is converted back to a string and mapped by Gson onto
					// BingliRecordResult.
					for (int i = 0; i < array.length(); i++) {
						Gson gson = new Gson();
						BingliRecordResult myContactsResult = gson.fromJson(array.get(i).toString(),
								BingliRecordResult.class);
						baclist.add(myContactsResult);
					}

					// A JSONException skips this message entirely, so the list is left as it
					// was.
					Message msg = handler.obtainMessage();
					msg.what = what;
					msg.obj = baclist;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					// A parse failure still stops the pull indicators, so the list does not stay
					// stuck in a loading state.
					e.printStackTrace();
					com.selrelio.util.T.show(mActivity, "病程记录获取失败!", 1000);
					onLoad();
				}

			}

			@Override
			public void onFailure(HttpException error, String message) {
				Log.i("123", "xutil---病例失败--" + message);

				// Failure hides the list and shows the retry text, whichever kind of load was
				// running.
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		btn_fenlei.setText("查看(" + bcflArr[position] + ")");
		dialogFL.dismiss();
		// Example: tapping position 3 ("化验") sets flType to 2; position 0 sets -1 and removes the
		// filter.
		flType = position - 1;
		lstv.setVisibility(View.GONE);
		tv_refush.setVisibility(View.GONE);
		ll_bl.setVisibility(View.VISIBLE);

		// Changing the category always restarts from the first page, so rows from the old filter
		// are replaced, not appended.
		loadData(0, flType);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUSET:
			if (resultCode == Activity.RESULT_OK) {
				// The row index comes from the result intent and defaults to 0 when the extra is
				// absent.
				int delPosition = data.getIntExtra("position", 0);// 删除的item
				list.remove(delPosition);
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

}
