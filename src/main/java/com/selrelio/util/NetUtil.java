/*
 * Sends the app's HTTP requests and reports device connectivity, using two client libraries. One
 * shared AsyncHttpClient carries the get overloads, send, send2 and the Context get. Short-lived
 * xUtils HttpUtils objects, built per call, carry delete, get2, get3, xsend, post, put and del.
 * send, send2, the Context get and every xUtils method read the stored "token" preference and
 * attach it as an "Authorization: Token …" header. Results return asynchronously in three ways:
 * send posts a Message with a status code to the Handler chosen by its tag, uploadClick updates
 * the local message table and broadcasts REFRESH_MSG, and upload posts to ChatActivity.handler.
 */
package com.selrelio.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.View;

import cn.jalvador.util.Util;

import com.example.testpic.PublishedActivity;
import com.example.testpic.UploadBLActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wangjie.fragmenttabhost.FullRecordFragment;
import com.wangjie.fragmenttabhost.MyTangyouFragment;
import com.selrelio.adapter.TangYouQuan11Adapter;
import com.selrelio.adapter.TangYouQuan22Adapter;
import com.selrelio.adapter.TangYouQuanAdapter;
import com.melsanor.yixin.activity.AccountAndPwdActivity;
import com.melsanor.yixin.activity.ChatActivity;
import com.melsanor.yixin.activity.DetailInfoActivity;
import com.melsanor.yixin.activity.FindPwdActivity;
import com.melsanor.yixin.activity.LoginActivity;
import com.melsanor.yixin.activity.ModifyActivity;
import com.melsanor.yixin.activity.MyTangYouDetailActivity;
import com.melsanor.yixin.activity.PersonalInfoActivity;
import com.melsanor.yixin.activity.RegisterNewOneActivity;
import com.melsanor.yixin.activity.RegisterNewTwoActivity;
import com.melsanor.yixin.activity.ReleaseTangyouquanActivity;
import com.melsanor.yixin.activity.ReleaseTangyouquanBackUpActivity;
import com.melsanor.yixin.activity.ResettingPwdActivity;
import com.melsanor.yixin.activity.TangyouquanDetailActivity;
import com.melsanor.yixin.activity.TodayRecordActivity;
import com.melsanor.yixin.activity.UserDataActivity;
import com.melsanor.yixin.db.IMMesssgetDao;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetUtil {

	/**
	 * Return codes of getNetworkState; NETWORN_NONE is returned when neither Wi-Fi nor mobile is
	 * connected or connecting.
	 */
	public static final int NETWORN_NONE = 0;
	public static final int NETWORN_WIFI = 1;
	public static final int NETWORN_MOBILE = 2;

	/**
	 * 检测网络是否可以连接
	 */
	public static boolean isNetworkConnected(Context context) {
		// A null context or no active network both give false. Otherwise the result is the active
		// network's isAvailable(), which reports whether connectivity is possible rather than
		// whether it is established.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 检测当前网络状态（wifi or gprs）
	 */
	public static int getNetworkState(Context context) {
		// Unlike isNetworkConnected, this dereferences the context without a null check. Wi-Fi is
		// tested first, so a device with both Wi-Fi and mobile up reports NETWORN_WIFI. A
		// CONNECTING state counts the same as CONNECTED.
		int stateCode = NETWORN_NONE;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifiInfo = cm.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI);
		// getNetworkInfo can return null for a network type the device lacks; the null state then
		// fails both comparisons and falls through to the mobile check.
		NetworkInfo.State wifiState = wifiInfo == null ? null : wifiInfo.getState();

		if (wifiState == NetworkInfo.State.CONNECTED
				|| wifiState == NetworkInfo.State.CONNECTING) {
			stateCode = NETWORN_WIFI;
			return stateCode;
		}
		NetworkInfo mobileInfo = cm.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE);
		// Same null guard as for Wi-Fi; reaching the final return means neither type matched, so
		// stateCode is still NETWORN_NONE.
		NetworkInfo.State mobileState = mobileInfo == null ? null : mobileInfo.getState();
		if (mobileState == NetworkInfo.State.CONNECTED
				|| mobileState == NetworkInfo.State.CONNECTING) {
			stateCode = NETWORN_MOBILE;
			return stateCode;
		}
		return stateCode;
	}

	/**
	 * Shared by the get overloads, send, send2 and the Context get, so settings made here or
	 * through getClient affect all of them. Ports 80 and 443 are the http and https ports. The
	 * upload methods build their own client instead.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
	static {
		// Runs once when the class loads, giving every request on the shared client a 10 * 1000 =
		// 10 000 ms timeout.
		client.setTimeout(1000 * 10);
	}

	public static void get(String urlString, AsyncHttpResponseHandler res) // 用一个完整url获取一个string对象
	{
		client.get(urlString, res);

	}

	public static void get(String urlString, RequestParams params,
			AsyncHttpResponseHandler res) // url里面带参数
	{
		client.get(urlString, params, res);
	}

	/**
	 * Java picks the overload from the handler's declared type, so a JsonHttpResponseHandler lands
	 * here rather than in the AsyncHttpResponseHandler version. Either way the same client.get
	 * call runs.
	 */
	public static void get(String urlString, JsonHttpResponseHandler res) // 不带参数，获取json对象或者数组
	{
		client.get(urlString, res);
	}

	public static void get(String urlString, RequestParams params,
			JsonHttpResponseHandler res) // 带参数，获取json对象或者数组
	{
		client.get(urlString, params, res);
	}

	/**
	 * The response body arrives as raw bytes in the BinaryHttpResponseHandler; downloadClick uses
	 * this path.
	 */
	public static void get(String uString, BinaryHttpResponseHandler bHandler) // 下载数据使用，会返回byte数据
	{
		client.get(uString, bHandler);
	}

	/**
	 * Returns the live shared instance, so callers that add headers or change timeouts change them
	 * for every later request through this class.
	 */
	public static AsyncHttpClient getClient() {
		return client;
	}

	/**
	 * Posts the file at filepath as the multipart field "filename" and tracks the outcome in the
	 * local message table under msgId. If the file is missing, params.put throws
	 * FileNotFoundException, nothing is sent, and no status update or broadcast happens. The
	 * context must stay usable until a callback runs, because the callbacks open IMMesssgetDao and
	 * broadcast through it.
	 */
	public static void uploadClick(final Context context,String filepath,
			final String msgId) {

		String path = "https://api.app-server.example:8293/media/images/";

		// 设置上传的文件
		File myFile = new File(filepath);
		RequestParams params = new RequestParams();
		try {
			params.put("filename", myFile);

			// A fresh client per upload, so the shared client's timeout is not applied here.
			AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

			// 上传文件(post上传)
			client.post(path, params, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					super.onFailure(statusCode, headers, responseBody, error);
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("msgId", msgId);
					bundle.putString("content", "");
					bundle.putInt("msgStatus", 2);//上传失败
					message.setData(bundle);

					Util.print("上传失败---msgId--"+msgId);

					IMMesssgetDao imMesssgetDao = new IMMesssgetDao(context);
					// Status 2 marks the message as failed. The table is written before the
					// REFRESH_MSG broadcast, so receivers that re-read it see the new status.
					imMesssgetDao.updateMsgStatus(2, msgId);

					Intent intent = new Intent();
					intent.setAction("REFRESH_MSG");
					context.sendBroadcast(intent);
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("content", content);
					bundle.putString("msgId", msgId);
					bundle.putInt("msgStatus", 1);//上传成功
					message.setData(bundle);

					IMMesssgetDao imMesssgetDao = new IMMesssgetDao(context);

					try {
						// The response must be a JSON object with a "url" field. For example,
						// {"url":"media/a.jpg"} stores the fixed base address with "media/a.jpg"
						// appended as PicUrlStr and sets msgStatus to 0. If parsing fails or "url"
						// is absent, the exception is printed, the row is left unchanged, and the
						// broadcast below still fires.
						JSONObject objectStr = new JSONObject(content);
						ContentValues values = new ContentValues();
						values.put("msgStatus", 0);
						values.put("PicUrlStr", "http://api.app-server.example:8000/"+objectStr.getString("url"));
						imMesssgetDao.updateMsg(values, msgId);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Sent whether or not the row update succeeded, so listeners refresh in both
					// cases.
					Intent intent = new Intent();
					intent.setAction("REFRESH_MSG");
					context.sendBroadcast(intent);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					Util.print("上传--onFinish---");
				}

				// 用于显示上传进度
				@Override
				public void onProgress(int bytesWritten, int totalSize) {
					super.onProgress(bytesWritten, totalSize);
					System.out.println("bytesWritten---" + bytesWritten
							+ "--totalSize--" + totalSize);
				}
			});
		} catch (FileNotFoundException e) {
		}
		return;
	}



	/**
	 * Same multipart upload as uploadClick but with no message id or database update. Failures are
	 * only printed. On success the raw response body goes to ChatActivity.handler under "content",
	 * with message.what left at its default of 0.
	 */
	public static void upload(String filepath) {

		String path = "https://api.app-server.example:8293/media/images/";

		// 设置上传的文件
		File myFile = new File(filepath);
		System.out.println("path----"+myFile.getAbsolutePath());
		RequestParams params = new RequestParams();
		try {
			params.put("filename", myFile);

			AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

			// 上传文件(post上传)
			client.post(path, params, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					super.onFailure(statusCode, headers, responseBody, error);
					System.out.println("上传失败---");
					System.out.println("arg0---" + statusCode);
					System.out.println("arg1---" + headers);
					System.out.println("arg2---" + responseBody);
					System.out.println("arg3---" + error);
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					System.out.println("上传成功---" + statusCode + "---content---" + content);
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("content", content);
					message.setData(bundle);
					// ChatActivity.handler is a static field, so it must be set before the upload
					// finishes or this call throws.
					ChatActivity.handler.sendMessage(message);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					System.out.println("onFinish---");
				}

				// 用于显示上传进度
				@Override
				public void onProgress(int bytesWritten, int totalSize) {
					super.onProgress(bytesWritten, totalSize);
					System.out.println("bytesWritten---" + bytesWritten
							+ "--totalSize--" + totalSize);
				}
			});
		} catch (FileNotFoundException e) {
		}
		return;
	}

	// 用于下载指定url的图片
	public void downloadClick(View view) {
		String url = "http://f.hiphotos.baidu.com/album/w%3D2048/sign=38c43ff7902397ddd6799f046dbab3b7/9c16fdfaaf51f3dee973bf7495eef01f3b2979d8.jpg";
		get(url, new BinaryHttpResponseHandler() {

			@Override
			public void onSuccess(byte[] binaryData) {
				super.onSuccess(binaryData);
				File externalDir = Environment.getExternalStorageDirectory();
				File catDir = new File(externalDir, "cat");
				// The mkdir result is ignored; when the directory already exists mkdir returns
				// false and the write still proceeds.
				catDir.mkdir();
				File catFile = new File(catDir, "cat.jpg");
				try {
					FileOutputStream oStream = new FileOutputStream(catFile);
					try {
						oStream.write(binaryData);
						oStream.flush();
					} finally {
						// Closing in finally releases the file even when write or flush throws.
						// Those exceptions, and any from opening the stream, land in the outer
						// catch and are logged.
						oStream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("hck", e.toString());
				}
			}

		});

	}

	/**
	 * 创建DefaultHttpClient客户端
	 */
	public static HttpClient getNewHttpClient() {

		// Builds an Apache DefaultHttpClient using HTTP/1.1 and UTF-8 content, http on port 80 and
		// https on 443 with the default SSL socket factory. ThreadSafeClientConnManager lets one
		// returned client serve several threads at once. If any step throws, a plain
		// DefaultHttpClient with library defaults is returned instead, so callers always get a
		// client.
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams
					.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);

			return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			return new DefaultHttpClient();
		}
	}

	/**
	 * POSTs the JSON object as an application/json body, with the token header, on the shared
	 * client. The outcome is then delivered to the UI Handler picked by the falg tag. falg must be
	 * non-null, because it is compared with equals inside the callbacks. A tag that matches no
	 * branch means the result is dropped without notice. For the RegisterNewOneActivity,
	 * RegisterNewTwoActivity and UserDataActivity tags, the context is cast to that activity, so
	 * it must be that activity or the callback throws ClassCastException.
	 */
	public static void send(final Context context, String URL,JSONObject object,final String falg) {

		try {
			StringEntity stringEntity = null;
            // A null object still sends a request, with an empty UTF-8 body.
            if(object != null){
            	stringEntity = new StringEntity(object.toString(), "UTF-8");
            }else{
            	stringEntity = new StringEntity("", "UTF-8");
            }
			// When no token is stored, the default value applies and the header carries the "Token
			// " prefix alone.
			String token = PreferenceUtils.getPrefString(context, "token", "")  	;

			// The header goes out with this request only and is not kept on the shared client.
			client.post(context,URL, new Header[] { new BasicHeader("Authorization", "Token " + token) }, stringEntity, "application/json", new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode,JSONObject response) {
							super.onSuccess(statusCode, response);
							
							
							Message message = new Message();
							Bundle bundle = new Bundle();
							// The response travels as a string under "response", so receiving
							// handlers must parse it back into JSON.
							bundle.putString("response", response.toString());
							message.setData(bundle);
							
							// Each tag string appears once in this chain, so at most one Handler
							// receives the message. On success what is 1, except 2 for
							// "AccountAndPwdActivity-register", 3 for both "-pinglun" tags and 4
							// for "PersonalInfoActivity-upload". For example,
							// "TangYouQuanAdapter-pinglun" sends what = 3 to
							// TangYouQuanAdapter.handler.
							if(falg.equals("AccountAndPwdActivity-yanzhengma")){
								message.what=1;
								AccountAndPwdActivity.registerhandler.sendMessage(message);
							}
							if(falg.equals("RegisterNewOneActivity-yanzhengma")){
								message.what=1;
								((RegisterNewOneActivity)context).handler.sendMessage(message);
							}
							if(falg.equals("FindPwdActivity-yanzhengma")){
								message.what=1;
								FindPwdActivity.registerhandler.sendMessage(message);
							}
							if(falg.equals("AccountAndPwdActivity-register")){
								message.what=2;
								AccountAndPwdActivity.registerhandler.sendMessage(message);
							}
							if(falg.equals("AccountAndPwdActivity-register_new")){
								message.what=1;
								((RegisterNewTwoActivity)context).handler.sendMessage(message);
							}
							if(falg.equals("DetailInfoActivity")){
								message.what=1;
								DetailInfoActivity.handler.sendMessage(message);
							}
							if(falg.equals("UserDataActivity")){
								message.what=1;
								((UserDataActivity)context).handler.sendMessage(message);
							}
							if(falg.equals("LoginActivity")){
								message.what=1;
								LoginActivity.handler.sendMessage(message);
							}
							if(falg.equals("MyTangyouFragment")){
								message.what=1;
								MyTangyouFragment.handler.sendMessage(message);
							}
							if(falg.equals("PublishedActivity")){
								message.what=1;
								PublishedActivity.handler.sendMessage(message);
							}
							if(falg.equals("UploadBLActivity")){
								message.what=1;
								UploadBLActivity.handler.sendMessage(message);
							}
							if(falg.equals("TodayRecordActivity")){
								message.what=1;
								TodayRecordActivity.handler.sendMessage(message);
							}
							if(falg.equals("FullRecordFragment")){
								message.what=1;
								FullRecordFragment.handler.sendMessage(message);
							}
							if(falg.equals("ReleaseTangyouquanActivity")){
								message.what=1;
								ReleaseTangyouquanActivity.handler.sendMessage(message);
							}
							if(falg.equals("ReleaseTangyouquanBackUpActivity")){
								message.what=1;
								ReleaseTangyouquanBackUpActivity.handler.sendMessage(message);
							}
							if(falg.equals("TangYouQuanAdapter-dianzan")){
								message.what=1;
								TangYouQuanAdapter.handler.sendMessage(message);
							}
							if(falg.equals("TangYouQuanAdapter-pinglun")){
								message.what=3;
								TangYouQuanAdapter.handler.sendMessage(message);
							}
							if(falg.equals("TangyouquanDetailActivity-dianzan")){
								message.what=1;
								TangyouquanDetailActivity.handler.sendMessage(message);
							}
							if(falg.equals("TangyouquanDetailActivity-pinglun")){
								message.what=3;
								TangyouquanDetailActivity.handler.sendMessage(message);
							}
							if(falg.equals("PersonalInfoActivity")){
								message.what=1;
								PersonalInfoActivity.handler.sendMessage(message);
							}
							if(falg.equals("PersonalInfoActivity-upload")){
								message.what=4;
								PersonalInfoActivity.handler.sendMessage(message);
							}
							if(falg.equals("MyTangYouDetailActivity")){
								message.what=1;
								MyTangYouDetailActivity.handler.sendMessage(message);
							}
							if(falg.equals("ModifyActivity")){
								message.what=1;
								ModifyActivity.handler.sendMessage(message);
							}
							if(falg.equals("ResettingPwdActivity")){
								message.what=1;
								ResettingPwdActivity.handler.sendMessage(message);
							}
						}


						// This failure overload, with a status code, only logs; no Handler is
						// notified from here.
						@Override
						public void onFailure(int statusCode,
								Throwable e, JSONObject errorResponse) {
							super.onFailure(statusCode, e, errorResponse);
							Log.i("123", "statusCode--"+statusCode+"--errorResponse--"+errorResponse);
						}
						// This failure overload notifies the screens. If errorResponse is null,
						// the bundle has no "response" key, so receivers must handle its absence.
						// The failure code is usually 2. It is 3 for the "-yanzhengma" tags, 4 for
						// "AccountAndPwdActivity-register" and both "-pinglun" tags, and 5 for
						// "PersonalInfoActivity-upload". For example, "LoginActivity" gives what =
						// 2 on LoginActivity.handler.
						@Override
						public void onFailure(Throwable e,
								JSONObject errorResponse) {
							super.onFailure(e, errorResponse);
							Message message = new Message();
							Bundle bundle = new Bundle();
							if(errorResponse!=null){
								bundle.putString("response", errorResponse.toString());
							}
							
							message.setData(bundle);
							
							System.out.println("fail---"+errorResponse);
							
							if(falg.equals("AccountAndPwdActivity-yanzhengma")){
								message.what=3;
								AccountAndPwdActivity.registerhandler.sendMessage(message);
							}
							if(falg.equals("RegisterNewOneActivity-yanzhengma")){
								message.what=3;
								((RegisterNewOneActivity)context).handler.sendMessage(message);
							}
							if(falg.equals("FindPwdActivity-yanzhengma")){
								message.what=3;
								FindPwdActivity.registerhandler.sendMessage(message);
							}
							if(falg.equals("AccountAndPwdActivity-register")){
								message.what=4;
								AccountAndPwdActivity.registerhandler.sendMessage(message);
							}
							if(falg.equals("AccountAndPwdActivity-register_new")){
								message.what=2;
								((RegisterNewTwoActivity)context).handler.sendMessage(message);
							}
							if(falg.equals("DetailInfoActivity")){
								message.what=2;
								DetailInfoActivity.handler.sendMessage(message);
							}
							if(falg.equals("UserDataActivity")){
								message.what=2;
								((UserDataActivity)context).handler.sendMessage(message);
							}
							if(falg.equals("LoginActivity")){
								message.what=2;
								LoginActivity.handler.sendMessage(message);
							}
							if(falg.equals("MyTangyouFragment")){
								message.what=2;
								MyTangyouFragment.handler.sendMessage(message);
							}
							if(falg.equals("PublishedActivity")){
								message.what=2;
								PublishedActivity.handler.sendMessage(message);
							}
							if(falg.equals("UploadBLActivity")){
								Util.print("提交病程失败---请求网络");
								message.what=2;
								UploadBLActivity.handler.sendMessage(message);
							}
							if(falg.equals("TodayRecordActivity")){
								message.what=2;
								TodayRecordActivity.handler.sendMessage(message);
							}
							if(falg.equals("FullRecordFragment")){
								message.what=2;
								FullRecordFragment.handler.sendMessage(message);
							}
							if(falg.equals("ReleaseTangyouquanActivity")){
								message.what=2;
								ReleaseTangyouquanActivity.handler.sendMessage(message);
							}
							if(falg.equals("ReleaseTangyouquanBackUpActivity")){
								message.what=2;
								ReleaseTangyouquanBackUpActivity.handler.sendMessage(message);
							}
							if(falg.equals("TangYouQuanAdapter-dianzan")){
								message.what=2;
								TangYouQuanAdapter.handler.sendMessage(message);
							}
							if(falg.equals("TangYouQuanAdapter-dianzan1")){
								message.what=2;
								TangYouQuan11Adapter.handler.sendMessage(message);
							}
							if(falg.equals("TangYouQuanAdapter-dianzan2")){
								message.what=2;
								TangYouQuan22Adapter.handler.sendMessage(message);
							}
							
							if(falg.equals("TangYouQuanAdapter-pinglun")){
								message.what=4;
								TangYouQuanAdapter.handler.sendMessage(message);
							}
							if(falg.equals("TangyouquanDetailActivity-dianzan")){
								message.what=2;
								TangyouquanDetailActivity.handler.sendMessage(message);
							}
							if(falg.equals("TangyouquanDetailActivity-pinglun")){
								message.what=4;
								TangyouquanDetailActivity.handler.sendMessage(message);
							}
							if(falg.equals("PersonalInfoActivity")){
								message.what=2;
								PersonalInfoActivity.handler.sendMessage(message);
							}
							if(falg.equals("PersonalInfoActivity-upload")){
								message.what=5;
								PersonalInfoActivity.handler.sendMessage(message);
							}
							if(falg.equals("MyTangYouDetailActivity")){
								message.what=2;
								MyTangYouDetailActivity.handler.sendMessage(message);
							}
							if(falg.equals("ModifyActivity")){
								message.what=2;
								ModifyActivity.handler.sendMessage(message);
							}
							if(falg.equals("ResettingPwdActivity")){
								message.what=2;
								ResettingPwdActivity.handler.sendMessage(message);
							}
						}

						// A failure that carries a JSON array is only logged; no Handler hears
						// about it.
						@Override
						public void onFailure(Throwable e,
								JSONArray errorResponse) {
							super.onFailure(e, errorResponse);
							
							System.out.println("onFailure-----44");
							Log.i("123", "onFailure-----44----errorResponse--"+errorResponse);
						}
						// The throwable-only failure is also just logged, and it dereferences
						// error, so a null would throw here.
						@Override
						@Deprecated
						public void onFailure(Throwable error) {
							super.onFailure(error);
							
							Log.i("123", "onFailure-----3----errorResponse--"+error.toString());
							System.out.println("onFailure-----3");
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Builds and sends the same authorized JSON POST as send, but its callbacks only call the base
     * class or print. Callers get no result back, and the tag does not affect what happens.
     */
    public static void send2(final Context context, String URL, JSONObject object, String falg){
        try {
            StringEntity stringEntity = null;
            if (object != null) {
                stringEntity = new StringEntity(object.toString(), "UTF-8");
            } else {
                stringEntity = new StringEntity("", "UTF-8");
            }
            String token = PreferenceUtils.getPrefString(context, "token", "");

            client.post(context, URL, new Header[] { new BasicHeader("Authorization", "Token " + token) }, stringEntity, "application/json", new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    super.onSuccess(statusCode, response);

                }


                @Override
                public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                    super.onFailure(statusCode, e, errorResponse);
                    System.out.println("onFailure111111111---" + statusCode + "--errorResponse--" + errorResponse);
                }

                @Override
                public void onFailure(Throwable e,
                                      JSONObject errorResponse) {
                    super.onFailure(e, errorResponse);

                }

                @Override
                public void onFailure(Throwable e,
                                      JSONArray errorResponse) {
                    super.onFailure(e, errorResponse);

                    System.out.println("onFailure-----44");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

	/**
	 * An authorized GET on the shared client; the null argument means no query parameters beyond
	 * those already in url.
	 */
	public static void get(Context context, String url,JsonHttpResponseHandler responseHandler) {
		String token = PreferenceUtils.getPrefString(context, "token", "")  	;

		client.get(context, url, new Header[] { new BasicHeader("Authorization", "Token " + token) }, null, responseHandler);
	}
	
	/**
	 * A DELETE through a new xUtils HttpUtils with a 10 000 ms timeout. Only spaces are turned
	 * into %20, so any other reserved characters must already be encoded by the caller. The token
	 * is logged masked, as "***" when one is stored.
	 */
	public static void delete(Context context,String url, RequestCallBack<String> responseHandler) {
		String token = PreferenceUtils.getPrefString(context, "token", "")  	;
		Util.print("token-www--"+(token.length() > 0 ? "***" : ""));
		String newurl = url.replace(" ", "%20");
		HttpUtils mUtils = new HttpUtils(1000*10);
		com.lidroid.xutils.http.RequestParams param = new com.lidroid.xutils.http.RequestParams();
		param.addHeader("Authorization", "Token " + token);
		param.setContentType("application/json");
		mUtils.send(HttpRequest.HttpMethod.DELETE, newurl,param, responseHandler);
	}
	
	
	/**
	 * An authorized GET through xUtils. A cache expiry of 0 keeps this HttpUtils from reusing a
	 * cached GET response, so each call reaches the server.
	 */
	public static void get2(Context context, String url,RequestCallBack<String> responseHandler) {
		String token = PreferenceUtils.getPrefString(context, "token", "")  ;
		String newurl = url.replace(" ", "%20");
        HttpUtils mUtils = new HttpUtils(1000*10);
        com.lidroid.xutils.http.RequestParams param = new com.lidroid.xutils.http.RequestParams();
        param.addHeader("Authorization", "Token " + token);
        mUtils.configDefaultHttpCacheExpiry(0);
        mUtils.send(HttpRequest.HttpMethod.GET, newurl,param, responseHandler);
	}
	/**
	 * When params is given, the Authorization header is added to the caller's own object, so
	 * reusing that object carries the header along. A null params gets a fresh instance.
	 */
	public static void get3(Context context, String url,com.lidroid.xutils.http.RequestParams params,RequestCallBack<String> responseHandler) {
		String token = PreferenceUtils.getPrefString(context, "token", "")  ;
		String newurl = url.replace(" ", "%20");
		HttpUtils mUtils = new HttpUtils(1000*10);
		com.lidroid.xutils.http.RequestParams param = params != null ? params : new com.lidroid.xutils.http.RequestParams();
		param.addHeader("Authorization", "Token " + token);
		mUtils.configDefaultHttpCacheExpiry(0);
		mUtils.send(HttpRequest.HttpMethod.GET, newurl,param, responseHandler);
	}
	/**
	 * Builds the JSON body the same way as post. If creating the StringEntity throws, stringEntity
	 * stays null and that null is set as the body. The request goes out with method GET and no
	 * content type set.
	 */
	public static void xsend(Context context, String url,JSONObject object,RequestCallBack<String> responseHandler) {
		String token = PreferenceUtils.getPrefString(context, "token", "")  ;
		String newurl = url.replace(" ", "%20");
		HttpUtils mUtils = new HttpUtils(1000*10);
		com.lidroid.xutils.http.RequestParams param = new com.lidroid.xutils.http.RequestParams();
		param.addHeader("Authorization", "Token " + token);
		
		StringEntity stringEntity = null;
		try {
			if(object != null){
				stringEntity = new StringEntity(object.toString(), "UTF-8");
			}else{
				stringEntity = new StringEntity("", "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		param.setBodyEntity(stringEntity);
		mUtils.send(HttpRequest.HttpMethod.GET, newurl,param, responseHandler);
	}
	/**
	 * An authorized GET with no body. Unlike get2 and get3, it leaves xUtils' default cache expiry
	 * in place.
	 */
	public static void xsend(Context context, String url,RequestCallBack<String> responseHandler) {
		String token = PreferenceUtils.getPrefString(context, "token", "")  ;
		String newurl = url.replace(" ", "%20");
		HttpUtils mUtils = new HttpUtils(1000*10);
		com.lidroid.xutils.http.RequestParams param = new com.lidroid.xutils.http.RequestParams();
		param.addHeader("Authorization", "Token " + token);
		
		
		mUtils.send(HttpRequest.HttpMethod.GET, newurl,param, responseHandler);
	}
	/**
	 * An authorized JSON POST through xUtils. A null object sends an empty body. The
	 * application/json content type is set before the body entity is attached.
	 */
	public static void post(Context context, String url,JSONObject object,RequestCallBack<String> responseHandler) {
		String token = PreferenceUtils.getPrefString(context, "token", "")  ;
		String newurl = url.replace(" ", "%20");
		HttpUtils mUtils = new HttpUtils(1000*10);
		com.lidroid.xutils.http.RequestParams param = new com.lidroid.xutils.http.RequestParams();
		param.addHeader("Authorization", "Token " + token);
		
		StringEntity stringEntity = null;
		try {
			if(object != null){
				stringEntity = new StringEntity(object.toString(), "UTF-8");
			}else{
				stringEntity = new StringEntity("", "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		param.setContentType("application/json");
		param.setBodyEntity(stringEntity);
		
		
		mUtils.send(HttpRequest.HttpMethod.POST, newurl,param, responseHandler);
	}
	
	/**
	 * Identical to post except for the PUT method; the same null-object and encoding-failure
	 * handling applies.
	 */
	public static void put(Context context, String url,JSONObject object,RequestCallBack<String> responseHandler) {
		String token = PreferenceUtils.getPrefString(context, "token", "")  ;
		String newurl = url.replace(" ", "%20");
		HttpUtils mUtils = new HttpUtils(1000*10);
		com.lidroid.xutils.http.RequestParams param = new com.lidroid.xutils.http.RequestParams();
		param.addHeader("Authorization", "Token " + token);
		
		StringEntity stringEntity = null;
		try {
			if(object != null){
				stringEntity = new StringEntity(object.toString(), "UTF-8");
			}else{
				stringEntity = new StringEntity("", "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		param.setContentType("application/json");
		param.setBodyEntity(stringEntity);
		
		mUtils.send(HttpRequest.HttpMethod.PUT, newurl,param, responseHandler);
	}
	
	/**
	 * The same request as delete (token header, application/json content type, spaces encoded as
	 * %20) without logging the token.
	 */
	public static void del(Context context, String url,RequestCallBack<String> responseHandler) {
        String token = PreferenceUtils.getPrefString(context, "token", "")  ;
        String newurl = url.replace(" ", "%20");
        HttpUtils mUtils = new HttpUtils(1000*10);
        com.lidroid.xutils.http.RequestParams param = new com.lidroid.xutils.http.RequestParams();
        param.addHeader("Authorization", "Token " + token);

        param.setContentType("application/json");

        mUtils.send(HttpRequest.HttpMethod.DELETE, newurl,param, responseHandler);
    }
}
