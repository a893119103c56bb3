package com.wangjie.fragmenttabhost;

import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaldelix.bbt.Backend;
import com.jaldelix.bbt.R;
import com.melsanor.yixin.model.result.TangYouQuanResult;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the community tests share: users with a nickname and their posts (set up through the stand-in), the
 * signed-in user on the community tab of the main screen, and the feed's rows as the user sees them.
 */
public final class Community {
	private Community() {
	}

	/** A text no earlier post on this server run has (the feed is everyone's). */
	public static String unique(String text) {
		return text + " " + Backend.newMobile().substring(3);
	}

	/** A registered user with this nickname and a birthday; answers mobile, uid, token. */
	public static JSONObject user(String nickname) throws Exception {
		JSONObject u = Backend.register(Backend.newMobile(), "secret1");
		Backend.api("POST", "/api/userdetail/" + u.getInt("uid") + "/", new JSONObject()
				.put("user", new JSONObject().put("nickname", nickname))
				.put("userext", new JSONObject().put("birthday", "1980-05-01")), u.getString("token"));
		return u;
	}

	/** The signed-in user of the app (uid and token from the prefs the login stored). */
	public static JSONObject me() throws Exception {
		return new JSONObject().put("uid", MainScreen.uid()).put("token", MainScreen.token());
	}

	/** Posts through the stand-in as that user; answers the sid. */
	public static int post(JSONObject user, String text, int stype) throws Exception {
		return Backend.api("POST", "/api/share/" + user.getInt("uid") + "/",
				new JSONObject().put("sdata", text).put("stype", stype), user.getString("token"))
				.getJSONObject("share").getInt("sid");
	}

	/** A like (ctype 0) or comment (ctype 1) by that user, through the stand-in. */
	public static void comment(JSONObject user, int sid, int ctype, String text) throws Exception {
		Backend.api("POST", "/api/sharedetail/" + sid + "/", new JSONObject().put("ctype", ctype).put("cdata", text),
				user.getString("token"));
	}

	/** The post as the stand-in keeps it, among the topics the viewer wrote or took part in (null when not there). */
	public static JSONObject stored(JSONObject viewer, int sid) throws Exception {
		String list = Backend.api("GET", "/api/share/topics/" + viewer.getInt("uid") + "/", null,
				viewer.getString("token")).getString("text");
		org.json.JSONArray rows = new org.json.JSONArray(list);
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getJSONObject("share").getInt("sid") == sid) {
				return rows.getJSONObject(i).getJSONObject("share");
			}
		}
		return null;
	}

	/**
	 * Signs a new user with this nickname in through LoginActivity, gives the host the chat service the main
	 * screen binds, opens MainNewActivity and its community tab, and waits for the feed's first page.
	 */
	public static ActivityController<MainNewActivity> openTab(String nickname) throws Exception {
		Backend.logIn(user(nickname).getString("mobile"));
		Backend.bindChat();
		Backend.hostTask(MainNewActivity.class);
		ActivityController<MainNewActivity> main = Robolectric.buildActivity(MainNewActivity.class).setup();
		Backend.work(500);
		main.get().findViewById(R.id.ll3).performClick();
		if (!Backend.waitFor(() -> !items(main.get()).isEmpty(), 15)) {
			throw new AssertionError("the feed did not load");
		}
		Backend.work(300);
		return main;
	}

	public static XListView feed(MainNewActivity main) {
		return (XListView) main.cFm.getView().findViewById(R.id.xListView);
	}

	/** The posts the feed holds, in order. */
	public static List<TangYouQuanResult> items(MainNewActivity main) {
		List<TangYouQuanResult> out = new ArrayList<TangYouQuanResult>();
		View tab = main.cFm.getView();
		if (tab == null || tab.findViewById(R.id.xListView) == null) {
			return out;
		}
		ListView lv = feed(main);
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			if (lv.getAdapter().getItem(i) instanceof TangYouQuanResult) {
				out.add((TangYouQuanResult) lv.getAdapter().getItem(i));
			}
		}
		return out;
	}

	/** The shown row (of a feed, collection or topic list) whose text is this, or null. */
	public static View row(ListView lv, String text) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView content = (TextView) lv.getChildAt(i).findViewById(R.id.tv_content);
			if (content != null && content.getText().toString().equals(text)) {
				return lv.getChildAt(i);
			}
		}
		return null;
	}

	/** The like/comment popup shown last. */
	public static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Pulls the list down past its header, as a finger does to refresh. */
	public static void pull(XListView list) {
		long t = SystemClock.uptimeMillis();
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 400 },
				{ MotionEvent.ACTION_UP, 400 } }) {
			MotionEvent e = MotionEvent.obtain(t, t, step[0], 10, step[1], 0);
			list.onTouchEvent(e);
			e.recycle();
		}
	}
}
