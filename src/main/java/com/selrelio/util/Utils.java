package com.selrelio.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jalvador.util.DeviceUtil;

/**
 * The device beacon body and the app's version name.
 */
public class Utils {

	/**
	 * Body of a /api/deviceinfo/ beacon: the device keys plus the screen tag (LAUNCH, BACKGROUND,
	 * BBTHOME, BRWZ) and the event (1 enter, 2 leave).
	 */
	public static JSONObject initDeviceJsonData(Context context, String tag, int event) {
		JSONObject jsonData = new JSONObject();
		try {
			TelephonyManager tm = DeviceUtil.getDeviceInfo(context);
			jsonData.put("deviceid", tm.getDeviceId());
			jsonData.put("devicemodel", Build.MANUFACTURER + " " + Build.MODEL);
			jsonData.put("appversion", getVersionName(context));
			jsonData.put("apptype", "p");
			jsonData.put("ostype", "android");
			jsonData.put("osversion", Build.VERSION.RELEASE);
			jsonData.put("phonenumber", tm.getLine1Number());
			jsonData.put("tag", tag);
			jsonData.put("event", event);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonData;
	}

	/**
	 * versionName of the app's package, "" when it can't be read.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
