/*
 * Walks the invitation-code registration chain from RegisterActivity through
 * AccountAndPwdActivity, BasicInfoActivity and DetailInfoActivity to LoginActivity, which starts
 * MainNewActivity. Each next screen is built by Backend.next from what the previous one started.
 * SMS codes are read from the log file in the directory named by the bbt.servers system property.
 * The first test ends by checking the user detail the server stored. The second checks the
 * refusals: a failed SMS send, a wrong code caught on the device, an invalid invitation code and
 * an already registered mobile.
 */
package com.melsanor.yixin.activity;

import static com.jaldelix.bbt.Backend.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jaldelix.bbt.Backend;
import com.jaldelix.bbt.R;
import com.selrelio.util.PreferenceUtils;
import com.wangjie.fragmenttabhost.MainNewActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import kankan.wheel.widget.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	/** The last SMS code the stand-in "sent" to the mobile (its SMS gateway writes each message to its log). */
	static String smsCode(String mobile) throws Exception {
		// The last matching line wins, so after a resend the newest code is used; null comes back
		// when no SMS to that mobile was logged.
		String code = null;
		for (String line : Files.readAllLines(Paths.get(System.getProperty("bbt.servers"), "backend.log"))) {
			if (line.startsWith("SMS to " + mobile + ": verifycode ")) {
				// The code is whatever follows the line's last space.
				code = line.substring(line.lastIndexOf(' ') + 1);
			}
		}
		return code;
	}

	static void text(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	static void click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		// The short work period lets tasks posted by the click run before the caller checks.
		Backend.work(100);
	}

	/** Opens a wheel from the row, takes the value it shows. */
	private static void wheel(Activity a, int row) throws Exception {
		// The wheels are confirmed without turning them, so each field takes the wheel's first
		// value; for the birthday this is the 1970-01-01 checked at the end.
		click(a, row);
		click(a, R.id.jalvador_address_Button_rightBar);
	}

	/** Picks the rows of DataChoiceActivity opened by the button and hands the result back. */
	private static void choose(Activity detail, int button, int... rows) throws Exception {
		click(detail, button);
		Intent request = shadowOf(detail).getNextStartedActivityForResult().intent;
		// Drops the same start from the plain started-activity queue, so that a later next(detail,
		// ...) finds the registration's start and not this picker.
		shadowOf(detail).getNextStartedActivity();
		Activity choice = Robolectric.buildActivity(DataChoiceActivity.class, request).setup().get();
		ListView lv = (ListView) choice.findViewById(R.id.lv);
		for (int row : rows) {
			// Only visible rows are children, so the list is scrolled to the row and the child
			// index is taken relative to the first visible position.
			lv.setSelection(row);
			Backend.work(100);
			lv.performItemClick(lv.getChildAt(row - lv.getFirstVisiblePosition()), row, row);
		}
		click(choice, R.id.bt_confirmdelete);
		// The picker's result goes back to the detail screen, which shows the chosen names.
		shadowOf(detail).receiveResult(request, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
	}

	@Test
	public void registersWithAnInvitationCodeFillsTheProfileAndLogsIn() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		String mobile = Backend.newMobile();
		// on-site registration (EyePictureActivity) is the screen's one start
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("flag", 2)).setup().get();
		assertEquals("扫描二维码", ((TextView) register.findViewById(R.id.title).findViewById(R.id.title_text)).getText().toString());
		click(register, R.id.btn_edit);
		assertTrue(register.findViewById(R.id.et_invitcode).isShown());
		text(register, R.id.et_invitcode, "101101");
		click(register, R.id.btn_queren);

		AccountAndPwdActivity account = next(register, AccountAndPwdActivity.class);
		text(account, R.id.et_phone_number, mobile);
		click(account, R.id.btn_send);
		// After a successful send the button counts down in text ending in "秒", and 60 simulated
		// seconds on the main looper bring back "重新验证".
		assertTrue(Backend.waitFor(() -> ((Button) account.findViewById(R.id.btn_send)).getText().toString().endsWith("秒"), 20));
		assertEquals("验证码获取成功!", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("重新验证", ((Button) account.findViewById(R.id.btn_send)).getText().toString());
		text(account, R.id.et_verifycode, smsCode(mobile));
		text(account, R.id.et_pwd, "secret1");
		text(account, R.id.et_pwd_again, "secret1");
		click(account, R.id.btn_queren1);
		// Pressing the confirmation dialog's positive button goes on with registration, and the
		// next screen starts only after the server answers.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Backend.waitFor(() -> shadowOf(account).peekNextStartedActivity() != null, 20));

		BasicInfoActivity basic = next(account, BasicInfoActivity.class);
		text(basic, R.id.et_name, "李四");
		text(basic, R.id.et_nickname, "小李");
		((RadioButton) basic.findViewById(R.id.radio_woman)).setChecked(true);
		wheel(basic, R.id.reg_brith);
		wheel(basic, R.id.reg_height);
		wheel(basic, R.id.reg_weight);
		wheel(basic, R.id.reg_area);
		click(basic, R.id.btn_queren);

		DetailInfoActivity detail = next(basic, DetailInfoActivity.class);
		((RadioButton) detail.findViewById(R.id.radio_2)).setChecked(true);
		// the 30th of February on the diagnosis date wheels comes out as the month's last day
		click(detail, R.id.tv_quezhengtime);
		((WheelView) detail.findViewById(R.id.month)).setCurrentItem(1);
		((WheelView) detail.findViewById(R.id.day)).setCurrentItem(29);
		click(detail, R.id.jalvador_address_Button_rightBar);
		assertEquals("1970-02-28", ((TextView) detail.findViewById(R.id.tv_quezhengtime)).getText().toString());
		// Rows 12 and 15 of the complication list come out as "肾病;冠心病", and row 1 of the family
		// list as "糖尿病".
		choose(detail, R.id.btn_add, 12, 15);
		choose(detail, R.id.btn_add_jiazushi, 1);
		((RadioButton) detail.findViewById(R.id.radio_yaowu)).setChecked(true);
		((RadioButton) detail.findViewById(R.id.radio_manxing)).setChecked(true);
		assertEquals("肾病;冠心病", ((TextView) detail.findViewById(R.id.tv_bingfazheng_c)).getText().toString());
		click(detail, R.id.btn_zhuce);
		assertTrue(Backend.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null, 20));
		// A successful registration finishes both earlier form screens, as well as starting the
		// login.
		assertTrue(basic.isFinishing() && detail.isFinishing());

		LoginActivity again = next(detail, LoginActivity.class);
		assertTrue(Backend.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null, 20));
		assertEquals(MainNewActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		// The invitation code "101101" leaves druid 101 in preferences after the automatic login.
		assertEquals(101, PreferenceUtils.getPrefInt(ctx, "druid", 0));
		JSONObject stored = Backend.api("GET", "/api/userdetail/" + mobile + "/", null, PreferenceUtils.getPrefString(ctx, "token", ""));
		assertEquals("李四", stored.getJSONObject("user").getString("name"));
		assertEquals(1, stored.getJSONObject("userext").getInt("sex"));
		assertEquals("1970-01-01", stored.getJSONObject("userext").getString("birthday"));
		// The radio_2 choice is stored as dmtype 1.
		assertEquals(1, stored.getJSONObject("userdm").getInt("dmtype"));
		assertEquals("1970-02-28", stored.getJSONObject("userdm").getString("diagdate"));
		assertEquals("肾病;冠心病", stored.getJSONObject("userdm").getString("syndrome"));
		assertEquals("糖尿病", stored.getJSONObject("userdm").getString("familyhistory"));
	}

	@Test
	public void theServersRefusalsAreShown() throws Exception {
		String taken = Backend.newMobile();
		Backend.register(taken, "secret1");
		Activity sms = Robolectric.buildActivity(AccountAndPwdActivity.class).setup().get();
		// The five-digit mobile makes the SMS send fail with this toast.
		text(sms, R.id.et_phone_number, "12345");
		click(sms, R.id.btn_send);
		assertTrue(Backend.waitFor(() -> "验证码获取失败,手机发送失败!".equals(ShadowToast.getTextOfLatestToast()), 20));
		// a mistyped SMS code is refused before the number is confirmed and sent
		String typo = Backend.newMobile();
		// The "result" extra carries the invitation code that the scan screen would have passed.
		Activity mistyped = Robolectric.buildActivity(AccountAndPwdActivity.class, new Intent().putExtra("result", "101101")).setup().get();
		text(mistyped, R.id.et_phone_number, typo);
		click(mistyped, R.id.btn_send);
		assertTrue(Backend.waitFor(() -> "验证码获取成功!".equals(ShadowToast.getTextOfLatestToast()), 20));
		// Chooses a code that surely differs from the one sent: "000001" if the real one is
		// "000000", otherwise "000000".
		text(mistyped, R.id.et_verifycode, smsCode(typo).equals("000000") ? "000001" : "000000");
		text(mistyped, R.id.et_pwd, "secret1");
		text(mistyped, R.id.et_pwd_again, "secret1");
		click(mistyped, R.id.btn_queren1);
		// This refusal is read right after the click, without waiting for the server.
		assertEquals("验证码不正确！", ShadowToast.getTextOfLatestToast());


		// Each case holds an invitation code, a mobile and the expected toast; "999999" is refused
		// as invalid, and the mobile taken above is refused as already registered.
		String[][] cases = { { "999999", Backend.newMobile(), "注册失败,邀请码无效!" }, { "101101", taken, "注册失败,手机号已经注册!" } };
		for (String[] c : cases) {
			Activity account = Robolectric.buildActivity(AccountAndPwdActivity.class, new Intent().putExtra("result", c[0])).setup().get();
			text(account, R.id.et_phone_number, c[1]);
			click(account, R.id.btn_send);
			assertTrue(Backend.waitFor(() -> "验证码获取成功!".equals(ShadowToast.getTextOfLatestToast()), 20));
			text(account, R.id.et_verifycode, smsCode(c[1]));
			text(account, R.id.et_pwd, "secret1");
			text(account, R.id.et_pwd_again, "secret1");
			click(account, R.id.btn_queren1);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertTrue(c[2], Backend.waitFor(() -> c[2].equals(ShadowToast.getTextOfLatestToast()), 20));
			// On refusal no next screen is started.
			assertEquals(null, shadowOf(account).getNextStartedActivity());
		}
	}
}
