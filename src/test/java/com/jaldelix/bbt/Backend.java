package com.jaldelix.bbt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melsanor.yixin.activity.LoginActivity;
import com.selrelio.app.XXApp;
import com.selrelio.service.XXService;
import com.selrelio.util.PreferenceUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests share: the stand-in backend started by stubs/servers.sh (its API, the requests it logged),
 * running the main looper while the servers answer, a signed-in user, the Android host's task list and chat service
 * binding, and reading what the screens show.
 */
public final class Backend {
	public static final String API = "https://api.appserver.example:8293";
	private static final AtomicInteger SEQ = new AtomicInteger();

	private Backend() {
	}

	/** A mobile number no other test has used against this server run. */
	public static String newMobile() {
		return String.format("139%04d%04d", System.currentTimeMillis() / 1000 % 10000, SEQ.incrementAndGet());
	}

	/** Calls the stand-in directly (setting up data or reading back what it stored); answers the reply's JSON. */
	public static JSONObject api(String method, String path, JSONObject body, String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : API + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("Authorization", "Token " + (token == null ? "" : token));
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		int code = c.getResponseCode();
		InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		if (in != null) {
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
		}
		String text = buf.toString("UTF-8").trim();
		JSONObject reply = text.startsWith("{") ? new JSONObject(text) : new JSONObject().put("text", text);
		return reply.put("http_status", code);
	}

	/** The requests the stand-in logged so far (one JSON object a request: method, path, query, uid, status, body). */
	public static List<JSONObject> requests() throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("bbt.servers"), "requests.log"))) {
			if (!line.trim().isEmpty()) {
				out.add(new JSONObject(line));
			}
		}
		return out;
	}

	/** Runs the main looper in small steps of real time until the condition holds; false after the seconds. */
	public static boolean waitFor(Callable<Boolean> condition, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(50);
		}
	}

	/** Runs the main looper for the given real time. */
	public static void work(int millis) throws Exception {
		waitFor(() -> false, 0);
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	/** Registers a new user with the stand-in as the app does (an SMS code first); answers mobile, uid, token. */
	public static JSONObject register(String mobile, String password) throws Exception {
		api("POST", "/api/sms/verifycode/", new JSONObject().put("mobile", mobile), null);
		JSONObject user = new JSONObject().put("mobile", mobile).put("type", 0)
				.put("epwd", cn.jalvador.util.MD5Encrypt.encode("MD5_SALT_PLACEHOLDER" + password));
		JSONObject reply = api("POST", "/api/user/", new JSONObject().put("user", user), null);
		return new JSONObject().put("mobile", mobile).put("uid", reply.getJSONObject("user").getInt("uid"))
				.put("token", reply.getString("token"));
	}

	/** A new user, registered and signed in through LoginActivity as a person does; the prefs are then set. */
	public static String signIn() throws Exception {
		// as at a new start of the app: the message listeners of earlier tests' screens outlive them in this JVM
		com.selrelio.app.XXApp.mListeners1.clear();
		String mobile = newMobile();
		register(mobile, "secret1");
		logIn(mobile);
		return mobile;
	}

	/** Logs a registered user (password secret1) in through LoginActivity as a person does; the prefs are then set. */
	public static void logIn(String mobile) throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.account_input)).setText(mobile);
		((EditText) login.findViewById(R.id.password)).setText("secret1");
		login.findViewById(R.id.login).performClick();
		Context ctx = RuntimeEnvironment.getApplication();
		if (!waitFor(() -> PreferenceUtils.getPrefInt(ctx, "uid", 0) > 0, 20)) {
			throw new AssertionError("login did not answer");
		}
		while (shadowOf(login).getNextStartedActivity() != null) {
			// the screen login routed to is not the caller's business
		}
	}

	/**
	 * The app's chat service as the main screen binds and keeps it: Robolectric binds no service by itself, so each
	 * bindService of the screens gets this service's binder, and XXApp holds it as MainNewActivity does.
	 */
	public static XXService bindChat() {
		Application app = RuntimeEnvironment.getApplication();
		XXService service = Robolectric.buildService(XXService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XXService.class), service.onBind(null));
		XXApp.getInstance().setmXxService(service);
		return service;
	}

	/** Builds the activity the screen started last, which must be the expected one. */
	public static <A extends Activity> A next(Activity from, Class<A> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** The text a TextView below the root shows. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text a TextView of the screen shows. */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The host's running-task list, which the main screens read (Robolectric starts with none). */
	public static void hostTask(Class<? extends Activity> top) {
		Context ctx = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(ctx, top);
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
		tasks.add(task);
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
	}
}
