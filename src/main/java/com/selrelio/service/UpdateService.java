/*
 * Each start request gets its own thread, which picks a storage folder, streams the URL's response
 * body into an .apk file there and then opens it with a view intent. On any failure the partial
 * file is deleted and a toast is posted to the main thread. Once the thread ends,
 * stopSelf(startId) stops the service only if no later start request has arrived, so overlapping
 * downloads do not cut each other short.
 */
package com.selrelio.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version from the extra "down_url" (named after the extra "app_name") and hands
 * the file to the package installer.
 */
public class UpdateService extends Service {

	/**
	 * Bound to the main looper so the failure toast, raised on the download thread, is shown on
	 * the UI thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String appName = intent.getStringExtra("app_name");
		final String downUrl = intent.getStringExtra("down_url");
		Toast.makeText(this, "开始下载" + appName, Toast.LENGTH_SHORT).show();
		new Thread() {
			@Override
			public void run() {
				// The app-specific external folder is null when shared storage is unavailable, so
				// the internal cache folder is used instead.
				File dir = getExternalFilesDir(null);
				if (dir == null) {
					dir = getCacheDir();
				}
				File apk = new File(dir, appName + ".apk");
				try {
					download(downUrl, apk);
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} catch (Exception e) {
					e.printStackTrace();
					// Removes any partly written file so a broken package is not left behind under
					// the app's name.
					apk.delete();
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(UpdateService.this, "下载失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
				stopSelf(startId);
			}
		}.start();
		// If the process is killed, the system does not restart the service, so an interrupted
		// download is simply lost.
		return START_NOT_STICKY;
	}

	private static void download(String url, File file) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Any status other than 200 fails before the output file is opened, and the thread's
			// catch block then reports the failure.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
