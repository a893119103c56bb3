/*
 * Replacement written for this project of xUtils 2 HttpUtils, which no registry serves.
 * send() makes a real HTTP or HTTPS request with HttpURLConnection (HTTPS through the JVM's
 * default SSL context) on a background thread and calls back on the main looper. An answer
 * outside 2xx is a failure carrying its status; no answer is a failure with code 0.
 * No response cache is kept, so every request goes to the server.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;

public class HttpUtils {

	private final int timeout;

	public HttpUtils(int connTimeout) {
		this.timeout = connTimeout;
	}

	/** No response cache is kept here, so every expiry acts like 0: nothing is answered from a cache. */
	public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
		return this;
	}

	public <T> void send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpException error;
				String message;
				try {
					HttpURLConnection connection = request(method, url, params);
					int code = connection.getResponseCode();
					InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
					final String body = read(in, connection.getContentType());
					String reason = connection.getResponseMessage();
					connection.disconnect();
					if (code >= 200 && code < 300) {
						main.post(new Runnable() {
							@SuppressWarnings("unchecked")
							@Override
							public void run() {
								callBack.onSuccess(new ResponseInfo<T>((T) body));
							}
						});
						return;
					}
					error = new HttpException(code, reason != null ? reason : "HTTP " + code);
					message = body.length() > 0 ? body : error.getMessage();
				} catch (IOException e) {
					error = new HttpException(0, e);
					message = e.getMessage() != null ? e.getMessage() : e.toString();
				}
				final HttpException failure = error;
				final String failureMessage = message;
				main.post(new Runnable() {
					@Override
					public void run() {
						callBack.onFailure(failure, failureMessage);
					}
				});
			}
		}).start();
	}

	private HttpURLConnection request(HttpRequest.HttpMethod method, String url, RequestParams params)
			throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		connection.setUseCaches(false);
		connection.setRequestMethod(method.name());
		HttpEntity entity = null;
		if (params != null) {
			for (String[] header : params.getHeaders()) {
				connection.addRequestProperty(header[0], header[1]);
			}
			entity = params.getBodyEntity();
			String contentType = params.getContentType();
			if (contentType == null && entity != null && entity.getContentType() != null) {
				contentType = entity.getContentType().getValue();
			}
			if (contentType != null) {
				connection.setRequestProperty("Content-Type", contentType);
			}
		}
		// HttpURLConnection turns a GET with a body into a POST, so a GET goes out without its body.
		if (entity != null && method != HttpRequest.HttpMethod.GET) {
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			try {
				entity.writeTo(out);
			} finally {
				out.close();
			}
		}
		return connection;
	}

	private static String read(InputStream in, String contentType) throws IOException {
		if (in == null) {
			return "";
		}
		String charset = "UTF-8";
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					charset = part.substring("charset=".length()).replace("\"", "");
				}
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return bytes.toString(charset);
	}
}
