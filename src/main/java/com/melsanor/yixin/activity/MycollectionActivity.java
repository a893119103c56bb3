/*
 * Lists the logged-in user's saved collections. onCreate loads the rows from CollectDao by the
 * user id kept in preferences and hands them to MycollectionAdapter for the list view.
 */
package com.melsanor.yixin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.jalvador.util.KeyboardUtil;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.umeng.analytics.MobclickAgent;
import com.selrelio.adapter.MycollectionAdapter;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;
import com.selrelio.util.PreferenceUtils;
import com.melsanor.yixin.db.CollectDao;
import com.melsanor.yixin.model.Collect;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MycollectionActivity extends SwipeBackActivity {
	private TitleView mTitle;
	private MycollectionAdapter adapter;
	CollectDao collectDao;
	ArrayList<Collect> list;
	List<HashMap<String, Object>> listAll;
	private ListView listview_collection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycollection);
		MobclickAgent.updateOnlineConfig(this);
		XXApp.getInstance().addActivity(this);
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("我的收藏");
		list = new ArrayList<Collect>();
		listAll = new ArrayList<HashMap<String, Object>>();

		collectDao = new CollectDao(this);

		// The uid is passed as a string, "0" when none is stored. If a ParseException is thrown,
		// listAll keeps the empty list created above, so the adapter gets an empty list rather
		// than null.
		try {
			listAll = collectDao.findCollect(PreferenceUtils.getPrefInt(this,
					"uid", 0)
					+ "");
		} catch (ParseException e) {
			e.printStackTrace();
		}

		listview_collection = (ListView) findViewById(R.id.
						listview_collection);
		adapter = new MycollectionAdapter(listAll,this);
		listview_collection.setAdapter(adapter);

		// The back button hides the keyboard first, then leaves through the superclass back
		// handling.
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				KeyboardUtil.hideSoftInput(MycollectionActivity.this);
				MycollectionActivity.super.onBackPressed();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isFlag) {
			// The "myshoucang" event is counted on every resume while isFlag is set, so coming
			// back to this screen counts again, not only the first opening.
			MobclickAgent.onEvent(this, "myshoucang");// 统计我的收藏
			MobclickAgent.onPageStart(getClass().getName());
			MobclickAgent.onResume(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isFlag) {
			MobclickAgent.onPageEnd(getClass().getName());
			MobclickAgent.onPause(this);
		}
	}

}
