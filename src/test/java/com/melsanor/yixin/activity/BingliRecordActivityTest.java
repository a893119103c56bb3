/*
 * Tests the record screens end to end in Robolectric against the backend that Backend reaches.
 * record() posts a record for the signed-in user before a screen is built. The tests then check
 * the list rows, the intents the screens start, and the requests the backend logged. bridgeCalls
 * pulls call("method"[, "arg"]) patterns out of fetched page HTML, and callBridge replays each one
 * through the "myObj" JavaScript interface, so the passport test can check which activity each
 * bridge method opens. Backend.signIn must run first because the screens and assertions read the
 * token and uid from preferences.
 */
package com.melsanor.yixin.activity;

import static com.jaldelix.bbt.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.Backend;
import com.jaldelix.bbt.R;
import com.selrelio.ui.view.MyDialogFL;
import com.selrelio.util.PreferenceUtils;
import com.wangjie.fragmenttabhost.BingliRecordFragment;
import com.wangjie.fragmenttabhost.HuzhaoFregment;
import com.wangjie.fragmenttabhost.MyRecordFragment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BingliRecordActivityTest {

	/** The bridge calls a stand-in page makes from its buttons: call("method"[, "argument"]). */
	static List<String[]> bridgeCalls(String html) {
		List<String[]> calls = new ArrayList<>();
		// "&quot;" is turned back into a quote first so calls written inside HTML attributes match
		// too; group 1 is the method name and group 2 is the optional quoted argument, which may
		// contain backslash-escaped characters such as \".
		Matcher m = Pattern.compile("call\\(\"(\\w+)\"(?:, \"((?:[^\"\\\\]|\\\\.)*)\")?\\)").matcher(html.replace("&quot;", "\""));
		while (m.find()) {
			// A missing argument stays null, and callBridge then invokes the method with no
			// parameters; escaped quotes inside the argument are unescaped so JSON arguments
			// parse.
			calls.add(new String[] { m.group(1), m.group(2) == null ? null : m.group(2).replace("\\\"", "\"") });
		}
		return calls;
	}

	/** What the page's JS would do: calls the method of the object the activity registered as "myObj". */
	static void callBridge(WebView web, String method, String argument) throws Exception {
		Object bridge = shadowOf(web).getJavascriptInterface("myObj");
		// getDeclaredMethods covers only the bridge's own class, and the first method with a
		// matching name is used; invoke throws if its parameter count does not fit a null or
		// non-null argument.
		for (Method m : bridge.getClass().getDeclaredMethods()) {
			if (m.getName().equals(method)) {
				// Required when the bridge class or method is not accessible from this package.
				m.setAccessible(true);
				if (argument == null) {
					m.invoke(bridge);
				} else {
					m.invoke(bridge, argument);
				}
				return;
			}
		}
		throw new AssertionError("the bridge has no " + method);
	}

	static JSONObject record(String token, int uid, int type, int type2, String advice, String img) throws Exception {
		// rtime ends in the digit type + 1, so each record type gets a distinct rtime; imgs holds
		// one image entry when img is given and is an empty array otherwise.
		JSONObject body = new JSONObject().put("type", type).put("rtime", "2024-03-0" + (type + 1)).put("medicaladvice", advice)
				.put("imgs", new JSONArray(img == null ? "[]" : "[{\"imgtype\":1,\"name\":\"病例\",\"url\":\"" + img + "\"}]"));
		// A negative type2, such as the -1 the tests pass, leaves the key out of the body.
		if (type2 >= 0) {
			body.put("type2", type2);
		}
		return Backend.api("POST", "/api/mediacal/" + uid + "/", body, token);
	}

	/** The visible rows of a record list (the list's header and footer left out). */
	static List<View> rows(XListView list) {
		List<View> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only record rows contain tv_num_fl; the header and footer do not, and only children
			// that are laid out are counted.
			if (list.getChildAt(i).findViewById(R.id.tv_num_fl) != null) {
				out.add(list.getChildAt(i));
			}
		}
		return out;
	}

	@Test
	public void healthPassportPagesLoadAndTheirBridgeOpensTheEditors() throws Exception {
		Backend.signIn();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow attaches the fragment's views at once, so the findViewById calls below find
		// them.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HuzhaoFregment()).commitNow();
		String[] pages = { "myHealthPassport", "myRiskReport", "weightControl", "bpControl", "useMedicinalScheme" };
		int[] items = { R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5 };
		// Maps each bridge method to the activity it must start; a call with a name missing here
		// makes opens.get return null and fail at the assertion below.
		Map<String, Class<?>> opens = new HashMap<>();
		opens.put("addBloodPressureRecord", AlterBHActivity.class);
		opens.put("addHeightWeight", AlterHWActivity.class);
		opens.put("addMedicationRecord", IncreasedMedicineActivity.class);
		opens.put("addComplicationRecord", IncreasedComplicationActivity.class);
		opens.put("modifyBaseRecord", AlterArchivesActivity.class);
		opens.put("addTreatmentMethod", IncreasedMedicineActivity.class);
		opens.put("addInspectionRecord", BingliRecordActivity.class);
		opens.put("openNewWindow", MyRecordControlHTML5Activity.class);

		Set<String> called = new HashSet<>();
		for (int i = 0; i < pages.length; i++) {
			// pages and items are paired by index: item i must open MyRecordHTML5Activity with
			// pages[i] in "htmlResult".
			host.findViewById(items[i]).performClick();
			Intent intent = shadowOf(host).getNextStartedActivity();
			assertEquals(MyRecordHTML5Activity.class.getName(), intent.getComponent().getClassName());
			assertEquals(pages[i], intent.getStringExtra("htmlResult"));
			// The activity is built from the intent the fragment started, so it sees exactly that
			// extra.
			Activity page = Robolectric.buildActivity(MyRecordHTML5Activity.class, intent).setup().get();
			WebView web = page.findViewById(R.id.webView);
			String url = shadowOf(web).getLastLoadedUrl();
			assertTrue(url, url.startsWith("https://") && url.contains("/passport/" + pages[i] + ".html?token=" + PreferenceUtils.getPrefString(page, "token", "")));
			// The page is fetched without a token argument because the token is already in the
			// query string.
			JSONObject html = Backend.api("GET", url, null, null);
			assertEquals(200, html.getInt("http_status"));
			List<String[]> calls = bridgeCalls(html.getString("text"));
			assertTrue(pages[i] + " offers no bridge call", !calls.isEmpty());
			for (String[] call : calls) {
				callBridge(web, call[0], call[1]);
				// getNextStartedActivity consumes the intent, so each call is checked against the
				// activity it started itself.
				Intent next = shadowOf(page).getNextStartedActivity();
				assertEquals(call[0], opens.get(call[0]).getName(), next.getComponent().getClassName());
				called.add(call[0]);
				if (call[0].equals("openNewWindow")) {
					// The openNewWindow argument is JSON whose "url" must reach the new window as
					// "htmlHealthyResult".
					assertEquals(new JSONObject(call[1]).getString("url"), next.getStringExtra("htmlHealthyResult"));
				}
			}
		}
		// Every mapped method must have appeared on at least one of the five pages.
		assertEquals(opens.keySet(), called);
	}

	@Test
	@Config(qualifiers = "h1200dp")
	public void recordListFiltersByCategoryAndAsksAnExpert() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Backend.signIn();
		String token = PreferenceUtils.getPrefString(ctx, "token", "");
		int uid = PreferenceUtils.getPrefInt(ctx, "uid", 0);
		// The expert's id: it becomes the chat address "101" + YUMING asserted below.
		PreferenceUtils.setPrefInt(ctx, "druid", 101);
		record(token, uid, 2, -1, "复查肝功能", "media/images/lab.jpg");
		record(token, uid, 3, 1, "心电图正常", null);

		BingliRecordActivity a = Robolectric.buildActivity(BingliRecordActivity.class).setup().get();
		XListView list = a.findViewById(R.id.xListView);
		// Waits up to 20 seconds for the asynchronous fetch to fill two rows.
		assertTrue(Backend.waitFor(() -> rows(list).size() == 2, 20));
		assertEquals("2", ((TextView) a.findViewById(R.id.tv_num)).getText().toString());
		// The type 3 record, with type2 1, is listed first.
		assertEquals("(第1次)并发症筛查历-心脏", text(rows(list).get(0), R.id.tv_num_fl));
		assertEquals("复查肝功能", text(rows(list).get(1), R.id.tv_yizhucontent));

		GridView pictures = rows(list).get(1).findViewById(R.id.gridView);
		pictures.getChildAt(0).performClick();
		Intent big = shadowOf(a).getNextStartedActivity();
		assertEquals(BigImageSubActivity.class.getName(), big.getComponent().getClassName());
		// The relative image path from record() comes back prefixed with the backend's address on
		// port 8000.
		assertTrue(new JSONArray(big.getStringExtra("json")).getString(0).endsWith(":8000/media/images/lab.jpg"));

		a.findViewById(R.id.btn_fenlei).performClick();
		MyDialogFL dialog = (MyDialogFL) ShadowDialog.getLatestDialog();
		// Category position 3 sets the button text and makes the list refetch with query type=2,
		// which matches the type 2 record posted above.
		dialog.listview_fl.performItemClick(dialog.listview_fl.getChildAt(3), 3, 3);
		assertEquals("查看(化验)", ((Button) a.findViewById(R.id.btn_fenlei)).getText().toString());
		assertTrue(Backend.waitFor(() -> rows(list).size() == 1, 20));
		assertEquals("(第1次)化验", text(rows(list).get(0), R.id.tv_num_fl));
		// Shows that filtering happens on the backend through the query, not by hiding rows
		// locally.
		assertTrue(Backend.requests().stream().anyMatch(r -> r.optString("path").equals("/api/mediacal/" + uid + "/")
				&& "2".equals(r.optJSONObject("query").optString("type"))));

		// The list is opened from the record tab of the main screen, whose views the ask popup covers.
		MyRecordFragment.root = new RelativeLayout(a);
		MyRecordFragment.rl_canvers = new RelativeLayout(a);
		MyRecordFragment.mTitle = new TitleView(a);
		// After filtering, row 0 is the type 2 record, so its card carries that record's advice
		// and picture.
		rows(list).get(0).findViewById(R.id.btn_ask).performClick();
		PopupWindow ask = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(ask.isShowing());
		((EditText) ask.getContentView().findViewById(R.id.et_pop_msg)).setText("指标正常吗？");
		ask.getContentView().findViewById(R.id.btn_pop_sure).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("101" + BaseActivity.YUMING, chat.getData().toString());
		assertEquals("指标正常吗？", chat.getStringExtra("msg"));
		// blContent is the record card as JSON; its fields repeat the row's label, advice and
		// absolute picture URLs.
		JSONObject card = new JSONObject(chat.getStringExtra("blContent"));
		assertEquals("(第1次)化验", card.getString("fenlei_text"));
		assertEquals("复查肝功能", card.getString("medicaladvice"));
		assertTrue(card.getJSONArray("picUrl").getString(0).endsWith(":8000/media/images/lab.jpg"));
	}

	@Test
	public void recordFragmentListsTheRecordsAndOpensTheUpload() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Backend.signIn();
		// A type 0 record with no type2 and no image, which the fragment labels as shown below.
		record(PreferenceUtils.getPrefString(ctx, "token", ""), PreferenceUtils.getPrefInt(ctx, "uid", 0), 0, -1, "初诊", null);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BingliRecordFragment()).commitNow();
		XListView list = host.findViewById(R.id.xListView);
		assertTrue(Backend.waitFor(() -> rows(list).size() == 1, 20));
		assertEquals("(第1次)首诊", text(rows(list).get(0), R.id.tv_num_fl));
		host.findViewById(R.id.btn_record).performClick();
		// Compared by class name because the upload activity lives in another package.
		assertEquals("com.example.testpic.UploadBLActivity", shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}
}
