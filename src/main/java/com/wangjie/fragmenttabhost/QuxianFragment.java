package com.wangjie.fragmenttabhost;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.jalvador.util.Util;

import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.path.view.PathView;
import com.selrelio.app.XXApp;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.selrelio.util.T;
import com.melsanor.yixin.activity.BaseFragment;
import com.melsanor.yixin.model.result.XueTangResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 血糖曲线: the readings of the last week, month or three months (refresh(0|1|2)), fetched from
 * the same matrix endpoint as BiaogeFragment and drawn oldest first as a PathView, the points
 * coloured against the before-meal target kept in XXApp.
 */
public class QuxianFragment extends BaseFragment {
	private static final int[] DAYS = { 7, 30, 90 };
	private LinearLayout ll_quxian;
	private int period = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.quxian_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ll_quxian = (LinearLayout) getView().findViewById(R.id.ll_quxian);
		refresh(period);
	}

	/**
	 * 0 = last week, 1 = last month, 2 = last three months. Before the view exists only the period
	 * is kept; it is loaded once the view is created.
	 */
	public void refresh(int period) {
		this.period = period;
		if (ll_quxian == null) {
			return;
		}
		final int requested = period;
		int uid = PreferenceUtils.getPrefInt(getActivity(), "uid", 0);
		String url = "https://api.glucose-app.example:8293/api/bg/" + uid + "/?days="
				+ DAYS[period] + "&out=matrix&num=" + DAYS[period] + "&startnum=0";
		NetUtil.get2(getActivity(), url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Util.print("血糖曲线--成功>" + responseInfo.result);
				// A reply to an older period choice is dropped.
				if (requested != QuxianFragment.this.period || !isAdded()) {
					return;
				}
				try {
					JSONArray array = new JSONArray(responseInfo.result);
					List<XueTangResult> list = new ArrayList<XueTangResult>();
					Gson gson = new Gson();
					for (int i = 0; i < array.length(); i++) {
						list.add(gson.fromJson(array.get(i).toString(), XueTangResult.class));
					}
					draw(list);
				} catch (JSONException e) {
					e.printStackTrace();
					T.show(getActivity(), "血糖记录获取失败!", 1000);
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Util.print("血糖曲线--失败>" + msg);
				if (isAdded()) {
					T.show(getActivity(), "血糖记录获取失败!", 1000);
				}
			}
		});
	}

	/**
	 * Every non-empty slot (0 = empty) becomes a point, days oldest first, slots in their order.
	 * The seven x labels are the "MM-dd" dates of points spread evenly over the line.
	 */
	private void draw(List<XueTangResult> days) {
		Collections.sort(days, new Comparator<XueTangResult>() {
			@Override
			public int compare(XueTangResult a, XueTangResult b) {
				return a.getRtime().compareTo(b.getRtime());
			}
		});
		List<Float> values = new ArrayList<Float>();
		List<String> dates = new ArrayList<String>();
		for (XueTangResult day : days) {
			for (double v : day.getBgvalues()) {
				if (v != 0) {
					values.add((float) v);
					dates.add(day.getRtime());
				}
			}
		}
		int n = values.size();
		float[] data = new float[n];
		float max = 0;
		for (int i = 0; i < n; i++) {
			data[i] = values.get(i);
			max = Math.max(max, data[i]);
		}
		String[] labels = new String[7];
		for (int j = 0; j < labels.length; j++) {
			int i = n >= 7 ? Math.round(j * (n - 1) / 6f) : j;
			if (i < n) {
				String date = dates.get(i);
				labels[j] = date.length() > 5 ? date.substring(5) : date;
			}
		}
		double high = XXApp.getInstance().getHigh_value();
		double low = XXApp.getInstance().getLow_value();
		// A new view per data set: PathView keeps its point positions and spacing from its first
		// draw.
		PathView pathView = new PathView(getActivity());
		pathView.setDate(data, labels, period, max, 0, (float) high, (float) low);
		ll_quxian.removeAllViews();
		ll_quxian.addView(pathView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
}
