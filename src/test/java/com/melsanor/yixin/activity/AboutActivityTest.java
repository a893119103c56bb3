/*
 * Drives the about screen as a user reaches it, from the settings screen, and checks five things
 * in turn: its version label, its local page, the customer-service call, the introduction page
 * with its bridge, and the update check through to a downloaded package. The update check depends
 * on a file named version.json in the directory given by the bbt.servers system property. With no
 * such file the check reports the latest version. After the test writes an offer of version 3, the
 * same check offers an update. The @After step removes the file, so an offer written by one test
 * is gone before the next test runs.
 */
package com.melsanor.yixin.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaldelix.bbt.Backend;
import com.jaldelix.bbt.R;
import com.selrelio.service.UpdateService;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * This path is built when each test instance is created. Paths.get throws a
	 * NullPointerException if the bbt.servers property is unset, so every test in the class needs
	 * that property.
	 */
	private final Path offer = Paths.get(System.getProperty("bbt.servers"), "version.json");

	@After
	public void withdrawTheOffer() throws Exception {
		// deleteIfExists is used because only the first test writes the offer. A missing file must
		// not fail the cleanup.
		Files.deleteIfExists(offer);
	}

	/** What the page's script does: calls a method of the object the screen registered as myObj. */
	static void callBridge(WebView web, String method, String arg) throws Exception {
		// Robolectric's WebView shadow keeps each JavaScript interface under the name it was added
		// with. If the screen registered nothing as myObj, bridge is null and the next line
		// throws.
		Object bridge = shadowOf(web).getJavascriptInterface("myObj");
		// getMethod finds only a public method that takes exactly one String. A bridge method with
		// any other signature makes this throw NoSuchMethodException.
		Method m = bridge.getClass().getMethod(method, String.class);
		// A public method declared on a non-public class, such as an inner or anonymous bridge
		// class, cannot be invoked reflectively from outside that class without this call.
		m.setAccessible(true);
		m.invoke(bridge, arg);
	}

	private AboutActivity about() throws Exception {
		// Robolectric records started activities instead of launching them. So the intent that the
		// settings row rl5 started is replayed into a fresh controller to get the about screen.
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.rl5).performClick();
		return Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
	}

	private AlertDialog checkUpdate(AboutActivity about) throws Exception {
		// The earlier dialog is kept so the wait can tell a new answer from an old one. For
		// example, the second check must not return the up-to-date dialog left by the first check.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		about.findViewById(R.id.rl_checkupdate).performClick();
		// The extra instanceof test is needed because ProgressDialog extends AlertDialog. A new
		// progress dialog would otherwise end the wait too early.
		assertTrue(Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 20)); // the answer, not the wait
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aboutShowsTheVersionCallsServiceOpensTheIntroductionAndDownloadsTheOfferedUpdate() throws Exception {
		Backend.signIn();
		AboutActivity about = about();
		assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_versionname)).getText().toString());
		String local = shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals("file:///android_asset/test.html", local);
		try (InputStream page = ctx.getAssets().open("test.html")) {
			// The shadow WebView only records the url it was given, so the asset's text is read
			// directly to check its content.
			assertTrue(new String(page.readAllBytes(), "UTF-8").contains("关于我们"));
		}

		about.findViewById(R.id.btn_fankui).performClick();
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定拨打客服电话？", shadowOf(call).getMessage().toString());
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The test waits here rather than reading at once, so the check holds whether the dial
		// intent starts inside the click or later.
		assertTrue(Backend.waitFor(() -> shadowOf(about).peekNextStartedActivity() != null, 5));
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals(Uri.parse("tel:10000000000"), dial.getData());

		about.findViewById(R.id.rl_cpjs).performClick();
		AboutH5Activity intro = Robolectric.buildActivity(AboutH5Activity.class, shadowOf(about).getNextStartedActivity())
				.setup().get();
		WebView web = intro.findViewById(R.id.webView);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://"));
		// The introduction page is fetched through Backend.api because the shadow WebView renders
		// nothing of its own.
		String page = Backend.api("GET", shadowOf(web).getLastLoadedUrl(), null, null).getString("text");
		assertTrue(page, page.contains("位医生"));
		callBridge(web, "funFromAndroid_Recharge", "");
		assertEquals(PayActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

		assertEquals("您当前使用的是最新版本", shadowOf(checkUpdate(about)).getMessage().toString());

		// The update dialog's message is the fixed prompt, then a newline, then the offer's
		// patient_ver_feature text, as the next assert shows.
		Files.write(offer, "{\"patient_ver_no\": 3, \"patient_ver_name\": \"bbt-3.0\", \"patient_ver_feature\": \"血糖周报\"}"
				.getBytes("UTF-8"));
		AlertDialog update = checkUpdate(about);
		assertEquals("发现新版本,建议立即更新使用.\n血糖周报", shadowOf(update).getMessage().toString());
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Backend.waitFor(() -> shadowOf(about).peekNextStartedService() != null, 5));
		// The positive button only starts UpdateService. Because the start is merely recorded, the
		// test builds the service from that intent and runs its start command itself.
		Intent start = shadowOf(about).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
		// The toast text joins a fixed prefix with the patient_ver_name from the offer, here
		// bbt-3.0.
		assertEquals("开始下载bbt-3.0", ShadowToast.getTextOfLatestToast());
		assertTrue(Backend.waitFor(() -> shadowOf(service).peekNextStartedActivity() != null, 20));
		Intent install = shadowOf(service).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent must point at a file named app_name plus .apk whose bytes equal what
		// down_url serves. A truncated or misnamed download therefore fails the test.
		File apk = new File(install.getData().getPath());
		assertEquals("bbt-3.0.apk", apk.getName());
		try (InputStream served = new URL(start.getStringExtra("down_url")).openStream()) {
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
	}

	@Test
	public void aPackageTheStandInDoesNotOfferIsNotKeptNorInstalled() throws Exception {
		// The service is started directly with a package url that the server does not offer. It
		// must show the download-failed toast, leave no apk in its external files directory and
		// start no installer.
		Intent start = new Intent(ctx, UpdateService.class).putExtra("app_name", "bbt-4.0")
				.putExtra("down_url", "http://api.appserver.example:8000/download/android/4.apk");
		UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
		assertTrue(Backend.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()), 20));
		assertFalse(new File(service.getExternalFilesDir(null), "bbt-4.0.apk").exists());
		assertEquals(null, shadowOf(service).getNextStartedActivity());
	}
}
