/*
 * Shows the user's tasks for a one-week period, grouped by date. onCreate sets up the views, then
 * service requests the schedule for the stored uid. The success callback parses a JSON array of
 * RemindWeek entries and flattens it into mlist, where each date string is followed by that day's
 * TasksModel items; groupkey holds the dates alone. Both lists go to RemidersAdapter, and the
 * empty-view layout replaces the list when mlist holds nothing.
 */
package com.melsanor.yixin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.jalvador.util.KeyboardUtil;
import cn.jalvador.util.Util;

import com.brivolia.tampletfragment.view.TitleView;
import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selrelio.adapter.RemidersAdapter;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.melsanor.yixin.model.MmList;
import com.melsanor.yixin.model.RemindWeek;
import com.melsanor.yixin.model.TasksModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RemindersActivity extends SwipeBackActivity implements
		View.OnClickListener, TitleView.OnLeftButtonClickListener,
		TitleView.OnRightButtonClickListener {
	int screen_width;
	/**
	 * Set in initViews; service runs after initViews in onCreate because it reads preferences and
	 * shows dialogs through this reference.
	 */
	public Activity mActivity;
	private TitleView mTitle;
	private ListView lv_reminder;
	private LinearLayout ll_view_empty;
	private RemidersAdapter remindersAdapter;
	List<TasksModel> tasks;
	RemindWeek week;
	List<MmList> list = new ArrayList<MmList>();
	List<RemindWeek> weeks = new ArrayList<RemindWeek>();
	/**
	 * Mixed list in display order: String date headers followed by their TasksModel items. It
	 * stays null until service assigns it.
	 */
	private List<Object> mlist = null;
	/**
	 * Date of each RemindWeek, in the same order as weeks, so index i in both lists refers to the
	 * same day.
	 */
	private List<String> groupkey = new ArrayList<String>();

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reminders);
		XXApp.getInstance().addActivity(this);
		initViews();
		initData();
		service();
	}

	private void initData() {

	}

	private void service() {
		int uid = PreferenceUtils.getPrefInt(mActivity, "uid", 0);
		// Query suffix asking for one week of tasks, appended after the uid: uid 7 gives
		// .../list/7/?period=1_week.
		String time = "/?period=1_week";
		BaseActivity.showDialog2(mActivity, "正在加载");
		Util.print("接口-->https://api.service.example:8293/api/schedule/task/list/" + uid + time);
		NetUtil.get2(RemindersActivity.this, "https://api.service.example:8293/api/schedule/task/list/" + uid + time,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						BaseActivity.dissMissDialog2(mActivity);
						Util.print("提醒事项失败--arg0--" + arg0 + "--arg1--" + arg1);
						T.show(mActivity, "加载失败！", 1000);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						BaseActivity.dissMissDialog2(mActivity);
						Util.print("提醒事项成功--arg0--" + arg0.result.toString().length());
						JSONArray array;
						try {

							array = new JSONArray(arg0.result.toString());
							Util.print("array--arg0--" + array.length());
							// An empty array only adds a toast; the code below still runs and
							// shows the empty view, because mlist stays empty.
							if (array.length() == 0) {
								T.show(mActivity, "您还没有任务，请先添加！", 1000);
							}

							for (int i = 0; i < array.length(); i++) {
								// Each array element is turned back into a JSON string and mapped
								// onto RemindWeek with Gson.
								Gson gson = new Gson();
								week = gson.fromJson(array.get(i).toString(),
										RemindWeek.class);
								groupkey.add(week.getDate());
								weeks.add(week);
								// groupkey.get(i) is the date just added, because groupkey starts
								// empty and gains one entry per pass. For example, two days with 3
								// and 1 tasks give mlist = [date1, three tasks, date2, one task],
								// six entries in all.
								mlist.add(groupkey.get(i));
								tasks = weeks.get(i).getTasks();
								mlist.addAll(tasks);
							}

							remindersAdapter = new RemidersAdapter(groupkey,
									mlist, mActivity);
							lv_reminder.setAdapter(remindersAdapter);
							if (mlist.isEmpty()) {
								ll_view_empty.setVisibility(View.VISIBLE);
								lv_reminder.setVisibility(View.GONE);
							} else {
								ll_view_empty.setVisibility(View.GONE);
								lv_reminder.setVisibility(View.VISIBLE);
							}

						} catch (JSONException e) {
							// A malformed body shows the failure toast and the empty view instead
							// of the list.
							e.printStackTrace();
							T.show(mActivity, "加载失败！", 1000);
							ll_view_empty.setVisibility(View.VISIBLE);
							lv_reminder.setVisibility(View.GONE);
						}

					}
				});
		// mlist is created after the request is issued; the success callback adds to it, so it
		// must exist before that callback runs.
		mlist = new ArrayList<Object>();
	}

	private void initViews() {
		mActivity = this;
		screen_width = T.getDeviceWidth(mActivity);
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("任务清单");
		mTitle.setLeftButton("", this);
		ll_view_empty = (LinearLayout) findViewById(R.id.ll_view_empty);
		lv_reminder = (ListView) findViewById(R.id.lv_reminders);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Title left button: hides the keyboard and goes back.
		case R.id.left_btn:
			KeyboardUtil.hideSoftInput(this);
			super.onBackPressed();
			break;

		default:
			break;
		}
	}

}
