/*
 * Menu of five passport pages. onActivityCreated gives every row the same click listener. onClick
 * maps the clicked view's id to a page key and passes that key to the HTML5 record screen. Page
 * start and end are reported to analytics from onResume and onPause only while isFlag is set.
 */
package com.wangjie.fragmenttabhost;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldelix.bbt.R;
import com.umeng.analytics.MobclickAgent;
import com.melsanor.yixin.activity.BaseFragment;
import com.melsanor.yixin.activity.MyRecordHTML5Activity;

/**
 * 健康护照: one row per passport page; a row opens MyRecordHTML5Activity with the page's
 * "htmlResult" value.
 */
public class HuzhaoFregment extends BaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fregment_huzhao, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View mParent = getView();
		// All five rows share this listener; onClick tells them apart by view id.
		mParent.findViewById(R.id.item1).setOnClickListener(this);
		mParent.findViewById(R.id.item2).setOnClickListener(this);
		mParent.findViewById(R.id.item3).setOnClickListener(this);
		mParent.findViewById(R.id.item4).setOnClickListener(this);
		mParent.findViewById(R.id.item5).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isFlag) {
			MobclickAgent.onPageStart(this.getClass().getName());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isFlag) {
			MobclickAgent.onPageEnd(this.getClass().getName());
		}
	}

	@Override
	public void onClick(View v) {
		String htmlResult;
		// Each id sets htmlResult before the break, so the extra is never left unset.
		switch (v.getId()) {
		case R.id.item1:
			htmlResult = "myHealthPassport";
			break;
		case R.id.item2:
			htmlResult = "myRiskReport";
			break;
		case R.id.item3:
			htmlResult = "weightControl";
			break;
		case R.id.item4:
			htmlResult = "bpControl";
			break;
		// Only the five rows get this listener, so the default branch is reached by item5.
		default:
			htmlResult = "useMedicinalScheme";
			break;
		}
		Intent intent = new Intent(getActivity(), MyRecordHTML5Activity.class);
		intent.putExtra("htmlResult", htmlResult);
		startActivity(intent);
	}
}
