/*
 * Exercises the HTML5 screens for doctors, beans and services. For each screen it checks the title
 * bar, the https page given to its WebView, and what the native side does with the page's bridge
 * calls. page() fetches the loaded url through Backend.api, because the shadow WebView renders
 * nothing. buy() plays a page's purchase button: it posts the purchase and hands the reply to the
 * bridge method that a page would call. The main test runs as one ordered story on one signed-in
 * account, so later steps see the doctors and orders bought earlier. The offline test removes the
 * network and expects the bundled 404 page on every screen.
 */
package com.melsanor.yixin.activity;

import static com.jaldelix.bbt.Backend.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivolia.tampletfragment.view.TitleView;
import com.jaldelix.bbt.Backend;
import com.jaldelix.bbt.R;
import com.melsanor.yixin.model.XzysData;
import com.selrelio.util.PreferenceUtils;
import com.wangjie.fragmenttabhost.MainNewActivity;
import com.wangjie.fragmenttabhost.TabDFmTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Activity_HTML5Test {
	private final Context ctx = RuntimeEnvironment.getApplication();

	private static String title(Activity screen) {
		// The title text lives in a TextView inside the custom TitleView, not in the activity's
		// own title.
		return ((TitleView) screen.findViewById(R.id.title)).getTitleView().getText().toString();
	}

	/** The page the screen's WebView was given, as the stand-in serves it. */
	private static String page(Activity screen) throws Exception {
		String url = shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
		// Only https urls pass. Passing the url as the assertion message makes a failure name the
		// page that broke.
		assertTrue(url, url.startsWith("https://"));
		JSONObject reply = Backend.api("GET", url, null, null);
		assertEquals(url, 200, reply.getInt("http_status"));
		return reply.getString("text");
	}

	/** What a buy button of the page does: the purchase on the stand-in, its answer handed to the bridge. */
	private String buy(Activity screen, int druid, int serviceType) throws Exception {
		// The token that sign-in stored in preferences is sent twice: in the query string and as
		// the token argument of the call.
		String token = PreferenceUtils.getPrefString(ctx, "token", "");
		JSONObject reply = Backend.api("POST", "http://api.clinic.example:8000/api/user/doctor/service/buy/?token=" + token,
				new JSONObject().put("druid", druid).put("service_type", serviceType), token);
		// The http_status entry is dropped so the page handler sees only the reply's own fields.
		// The bridge method is picked by whether balance_not_enough is present. For example,
		// doctor 102 at 60 beans on an empty account goes to funFromAndroid_BalanceNotEnough.
		reply.remove("http_status");
		AboutActivityTest.callBridge(screen.findViewById(R.id.webView),
				reply.has("balance_not_enough") ? "funFromAndroid_BalanceNotEnough" : "funFromAndroid_BuyServiceSuccess",
				reply.toString());
		return reply.toString();
	}

	@Test
	public void doctorPagesBeansAndServicesWithTheirBridge() throws Exception {
		Backend.signIn();
		MainNewActivity main = TabDFmTest.meTab();
		ListView menu = main.findViewById(R.id.listview_all);

		// Row 0 of the me-tab menu opens My Doctors and row 1 opens My Beans. Both are
		// Activity_HTML5 screens, told apart by title and page.
		shadowOf(menu).performItemClick(0);
		Activity_HTML5 doctors = next(main, Activity_HTML5.class);
		assertEquals("我的医生", title(doctors));
		assertTrue(page(doctors).contains("您还没有签约医生"));
		shadowOf(menu).performItemClick(1);
		Activity_HTML5 beans = next(main, Activity_HTML5.class);
		assertEquals("我的医豆", title(beans));
		assertTrue(page(beans).contains("余额：0糖豆"));
		// Calling the recharge bridge with an empty argument must start PayActivity from the beans
		// screen.
		AboutActivityTest.callBridge(beans.findViewById(R.id.webView), "funFromAndroid_Recharge", "");
		next(beans, PayActivity.class);

		// choosing a doctor from the home tab: the guide on first use only
		main.findViewById(R.id.ll_service).performClick();
		main.findViewById(R.id.btn_askdoctor).performClick();
		Activity_HTML5 choose = next(main, Activity_HTML5.class);
		// The guide is the latest dialog right after the choose screen opens. Its picture arrives
		// asynchronously, so the drawable is awaited, and a tap on its root frame closes the guide
		// before the list is read.
		Dialog guide = ShadowDialog.getLatestDialog();
		assertTrue(guide.isShowing());
		ImageView picture = guide.findViewById(R.id.imageView_1);
		assertEquals(View.VISIBLE, picture.getVisibility());
		assertTrue(Backend.waitFor(() -> picture.getDrawable() != null, 10));
		guide.findViewById(R.id.frameLayout_root).performClick();
		assertEquals("选择医生", title(choose));
		String list = page(choose);
		assertTrue(list.contains("王建华") && list.contains("李敏") && list.contains("张伟"));
		// a free consultation with doctor 101 goes on to the question screen
		buy(choose, 101, 2);
		// A free consultation has no balance_not_enough in the reply, so buy() calls
		// funFromAndroid_BuyServiceSuccess. The screen then starts AskDoctorActivity with an
		// XzysData that holds doctor 101 and a non-empty ask id, and finishes itself.
		Intent ask = shadowOf(choose).getNextStartedActivity();
		assertEquals(AskDoctorActivity.class.getName(), ask.getComponent().getClassName());
		XzysData bought = ask.getParcelableExtra("xzysData");
		assertEquals(101, bought.getDoctor_id());
		assertFalse(bought.getAskid().isEmpty());
		assertTrue(choose.isFinishing());

		main.findViewById(R.id.btn_askdoctor).performClick();
		choose = next(main, Activity_HTML5.class);
		// The latest dialog is still the old guide object, which shows no new guide appeared on
		// the second visit.
		assertEquals(guide, ShadowDialog.getLatestDialog());
		buy(choose, 102, 1); // 60 beans, none on the account
		next(choose, PayActivity.class);
		// The donate call's JSON names doctor 102, and the started activity must carry it as the
		// string extra doctorID.
		AboutActivityTest.callBridge(choose.findViewById(R.id.webView), "funFromAndroid_DonateTangDou", "{\"druid\": 102}");
		assertEquals("102", shadowOf(choose).getNextStartedActivity().getStringExtra("doctorID"));
		buy(choose, 103, 1); // signing doctor 103 is free: back to the caller with RESULT_OK
		assertTrue(choose.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());

		// ll4 switches to the me tab. Row 0 now lists the doctor signed above, and row 2 opens the
		// services screen, which lists both orders, the signing among them.
		main.findViewById(R.id.ll4).performClick();
		shadowOf(menu).performItemClick(0);
		assertTrue(page(next(main, Activity_HTML5.class)).contains("张伟"));
		shadowOf(menu).performItemClick(2);
		Service_HTML5 services = next(main, Service_HTML5.class);
		assertEquals("我的服务", title(services));
		String orders = page(services);
		assertTrue(orders, orders.contains("王建华") && orders.contains("张伟") && orders.contains("签约"));

		// a doctor's introduction, as the chat's "简介" button opens it
		Activity_HTML5 intro = Robolectric.buildActivity(Activity_HTML5.class, new Intent(ctx, Activity_HTML5.class)
				.putExtra("Doctorsinfo", true).putExtra("druid", 102).putExtra("name", "李敏")).setup().get();
		assertEquals("李敏", title(intro));
		assertTrue(page(intro).contains("妊娠糖尿病"));

		// the native bean summary of the other version, from the same account
		MyJellyBeansActivity summary = Robolectric.buildActivity(MyJellyBeansActivity.class).setup().get();
		TextView served = summary.findViewById(R.id.tv_convertible_money);
		// The native summary reads the same account: the services-used text is awaited until it
		// reads 1 time, and the bean count must be 0 because nothing was recharged.
		assertTrue(Backend.waitFor(() -> "已享受服务：1次".equals(served.getText().toString()), 20));
		assertEquals("0个", ((TextView) summary.findViewById(R.id.tv_bean_number)).getText().toString());
	}

	@Test
	public void offlineThePagesShowTheLocalNotFoundPage() throws Exception {
		Backend.signIn();
		// A null active network makes the connectivity manager report no connection. Each of the
		// four modes, and the about page, must then load the bundled 404.html instead of a remote
		// page.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		for (String mode : new String[] { "ChoiceDoctors", "MyDoctors", "MyJellyBeans", "Doctorsinfo" }) {
			Activity_HTML5 screen = Robolectric.buildActivity(Activity_HTML5.class,
					new Intent(ctx, Activity_HTML5.class).putExtra(mode, true)).setup().get();
			assertEquals("file:///android_asset/404.html", shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
		}
		AboutH5Activity about = Robolectric.buildActivity(AboutH5Activity.class).setup().get();
		assertEquals("file:///android_asset/404.html", shadowOf((WebView) about.findViewById(R.id.webView)).getLastLoadedUrl());
		// open throws if the asset is absent, so this shows that 404.html is really packaged.
		ctx.getAssets().open("404.html").close();
	}
}
