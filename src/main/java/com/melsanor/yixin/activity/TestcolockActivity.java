/*
 * Fetches the signed-in user's schedule task list for a one-week period when the screen is
 * created, and turns each element of the returned JSON array into a RemindWeek added to weeks. The
 * user id is read from preferences under "uid", defaulting to 0, and goes into the request path. A
 * separate helper collects installed packages flagged as system or updated-system apps into
 * sysPackageInfos.
 */
package com.melsanor.yixin.activity;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.widget.Button;

import cn.jalvador.util.Util;

import com.google.gson.Gson;
import com.jaldelix.bbt.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selrelio.app.XXApp;
import com.selrelio.util.NetUtil;
import com.selrelio.util.PreferenceUtils;
import com.melsanor.yixin.model.MmList;
import com.melsanor.yixin.model.RemindDay;
import com.melsanor.yixin.model.RemindWeek;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TestcolockActivity extends Activity {
	
	
	List<MmList> list = new ArrayList<MmList>();
	List<RemindDay> reminds = new ArrayList<RemindDay>();
	/**
	 * Filled only by the success callback, which runs after onCreate returns, so it stays empty
	 * until the response arrives.
	 */
	List<RemindWeek> weeks = new ArrayList<RemindWeek>();
	private List<PackageInfo> allPackageInfos;
	/**
	 * Rebuilt on each getSystemApp call, and left as an empty list when the package query returns
	 * nothing.
	 */
	private List<PackageInfo> sysPackageInfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_testcolock);
		Button bt=(Button) this.findViewById(R.id.bt);
		XXApp.getInstance().addActivity(this);
		 int uid = PreferenceUtils.getPrefInt(this, "uid", 0);
		
		String url = "/?period=1_week";
		NetUtil.get2(this, "https://api.glucose-records.example:8293/api/schedule/task/list/" + uid + url, new RequestCallBack<String>() {

			 @Override
             public void onFailure(HttpException arg0, String arg1) {
          Util.print("失败----------------------->"+arg1+"------>"+arg0.getExceptionCode());
             }

             @Override
             public void onSuccess(ResponseInfo<String> arg0) {
      Util.print("成功------------->"+arg0.result);
                 try {
					// A body that is not a JSON array throws JSONException, which is only printed;
					// elements already added stay in weeks.
					JSONArray jsarr=new JSONArray(arg0.result.toString());
					for (int i = 0; i < jsarr.length(); i++) {
						Gson gson=new Gson();
						// Each element is turned back into text and bound to RemindWeek by field
						// name through Gson.
						RemindWeek week=gson.fromJson(jsarr.get(i).toString(), RemindWeek.class);
						weeks.add(week);
					}
					Log.i("解析后的集合----------->", weeks.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
             }
		});
	}
	
	/**
	 * 获取手机中安装的系统软件
	 * */
	private void getSystemApp() {
		// 1.获得包管理者对象
		PackageManager pm = getPackageManager();
		
		allPackageInfos = pm.getInstalledPackages(8193);
		sysPackageInfos = new ArrayList<PackageInfo>();
		if (allPackageInfos == null || allPackageInfos.isEmpty()) {
			return;
		} else {
			for (PackageInfo apckageInfo : allPackageInfos) {
				ApplicationInfo info = apckageInfo.applicationInfo;
				// 根据这个标记，得到所有的系统软件
				if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM
						|| (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) {
					// Updated system apps are kept as well, so system apps that have since been
					// updated still appear in the list.
					sysPackageInfos.add(apckageInfo);
				}
			}
		}
	}
		private void startSystemAlarm() {
			
			
		}

	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true shows the options menu, though nothing is added to it.
		return true;
	}

}
