/*
 * Shows a menu of three entries for editing health information; each opens
 * AppointmentAlterInformationActivity at page 0, 1 or 2, forwarding activity_status, status and
 * aid from this screen's own intent, and then finishes itself. The title's back button hides the
 * keyboard and goes back.
 */
package com.melsanor.yixin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.jalvador.util.KeyboardUtil;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selrelio.app.XXApp;
import com.selrelio.ui.swipeback.SwipeBackActivity;

public class AppointmentInformationActivity extends SwipeBackActivity implements TitleView.OnLeftButtonClickListener{

	@ViewInject(R.id.title)
	TitleView title;
	int status;
	String activity_status;
	
	private int pager;
	String aid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);
		ViewUtils.inject(this);
		XXApp.getInstance().addActivity(this);
		initView();
		initEvents();
		initDate();
	}
	private void initView() {}
	private void initEvents() {
		title.setLeftButton("", this);
		title.setTitle("修改健康信息");
	}
	private void initDate() {
		Intent alterIntent = getIntent();
		activity_status = alterIntent.getStringExtra("activity_status");
		//得到传递过来的值
		status = alterIntent.getIntExtra("status", 200);
		aid = alterIntent.getStringExtra("aid");
		System.out.println("传递过来的值是==============="+status+"aid的值========="+aid);
	}
	/**
	 * The three cases differ only in the pager value; finish() removes this menu, so leaving the
	 * form returns to the screen that opened the menu.
	 */
	@OnClick({R.id.ll_one,R.id.ll_two,R.id.ll_three})
	public void click(View view){
		Intent intentOne,intentTwo,intentThree;
		switch (view.getId()) {
		case R.id.ll_one:
			//传递Pager,0,1,2
			pager = 0;
			intentOne = new Intent(this,AppointmentAlterInformationActivity.class);
			intentOne.putExtra("pager", pager);
			intentOne.putExtra("activity_status", activity_status);
			intentOne.putExtra("status",status);
			intentOne.putExtra("aid", aid);
			startActivity(intentOne);
			finish();
			break;
		case R.id.ll_two:
			pager = 1;
			intentTwo = new Intent(this,AppointmentAlterInformationActivity.class);
			intentTwo.putExtra("activity_status", activity_status);
			intentTwo.putExtra("pager", pager);
			intentTwo.putExtra("aid", aid);
			intentTwo.putExtra("status",status);
			startActivity(intentTwo);
			finish();
			break;
		case R.id.ll_three:	
			pager = 2;
			intentThree = new Intent(this,AppointmentAlterInformationActivity.class);
			intentThree.putExtra("activity_status", activity_status);
			intentThree.putExtra("pager", pager);
			intentThree.putExtra("aid", aid);
			intentThree.putExtra("status",status);
			startActivity(intentThree);
			finish();
			break;
		default:
			break;
		}
	}
	/* (non-Javadoc)
	 * @see com.brivolia.tampletfragment.view.TitleView.OnLeftButtonClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View button) {
		// Hides the soft keyboard before leaving.
		KeyboardUtil.hideSoftInput(this);
		onBackPressed();
	}
	
}
