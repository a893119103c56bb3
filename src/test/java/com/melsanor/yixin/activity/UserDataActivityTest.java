/*
 * Drives the three-page profile wizard of UserDataActivity from end to end: a signed-in user fills
 * in name, sex and birth year, then weight, then type and years since diagnosis, and confirms. The
 * test then follows the started LoginActivity on to the main screen. Finally it reads the user
 * detail back from the backend, so each ruler position is checked both as shown on screen and as
 * stored.
 */
package com.melsanor.yixin.activity;

import static com.jaldelix.bbt.Backend.next;
import static com.melsanor.yixin.activity.RegisterActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jaldelix.bbt.Backend;
import com.jaldelix.bbt.R;
import com.selrelio.util.PreferenceUtils;
import com.wangjie.fragmenttabhost.MainNewActivity;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserDataActivityTest {

	/** Drags a ruler to px and lets go. */
	private static void drag(View ruler, int px) throws Exception {
		// The ruler acts on the release, not on the scroll. The view is moved with scrollTo and
		// then sent an ACTION_UP, and the Backend.work calls before and after give it time before
		// the caller reads the number shown.
		Backend.work(100);
		ruler.scrollTo(px, 0);
		long t = SystemClock.uptimeMillis();
		ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		Backend.work(400);
	}

	@Test
	public void theWizardPostsTheProfileAndLogsIn() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		String mobile = Backend.signIn();
		ActivityController<UserDataActivity> controller = Robolectric.buildActivity(UserDataActivity.class, new Intent().putExtra("flag", 1))
				.setup().windowFocusChanged(true);
		UserDataActivity wizard = controller.get();
		View one = wizard.fragments.get(0).getView();
		Button next = (Button) wizard.findViewById(R.id.btn_next);
		// Pressing Next with an empty name must stay on the first page and show the name-required
		// toast.
		next.performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) one.findViewById(R.id.et_real_name)).setText("王五");
		((RadioButton) one.findViewById(R.id.radio_1)).setChecked(true);
		// The year ruler starts at 1975, and a 420 px drag moves it to 1985.
		assertEquals("1975", ((TextView) one.findViewById(R.id.tv_num_birth)).getText().toString());
		drag(one.findViewById(R.id.weight_scrollview_year), 420);
		assertEquals("1985", ((TextView) one.findViewById(R.id.tv_num_birth)).getText().toString());
		// the window losing and regaining focus (a dialog, another app) keeps the chosen year
		controller.windowFocusChanged(false).windowFocusChanged(true);
		// Losing and regaining window focus must not reset the ruler, so 1985 is read again and
		// Next stays enabled.
		Backend.work(100);
		assertEquals("1985", ((TextView) one.findViewById(R.id.tv_num_birth)).getText().toString());
		assertTrue(next.isEnabled());
		click(wizard, R.id.btn_next);

		View two = wizard.fragments.get(1).getView();
		// On the weight page a 140 px drag reads 45, the value later stored as weight.
		drag(two.findViewById(R.id.weight_scrollview), 140);
		assertEquals("45", ((TextView) two.findViewById(R.id.tv_num_weight_two)).getText().toString());
		click(wizard, R.id.btn_next);

		View three = wizard.fragments.get(2).getView();
		// On the last page the button turns into the confirm button, which stays disabled until a
		// type radio is chosen.
		assertEquals("确认", next.getText().toString());
		assertTrue("no type chosen yet", !next.isEnabled());
		((RadioButton) three.findViewById(R.id.radio_2)).setChecked(true);
		drag(three.findViewById(R.id.weight_scrollview_bs), 70);
		// A 70 px drag on the years ruler reads 10.
		assertEquals("10", ((TextView) three.findViewById(R.id.tv_num_bs)).getText().toString());
		click(wizard, R.id.btn_next);
		// Confirming posts the profile, starts the next screen and finishes the wizard.
		assertTrue(Backend.waitFor(() -> shadowOf(wizard).peekNextStartedActivity() != null, 20));
		assertTrue(wizard.isFinishing());

		LoginActivity login = next(wizard, LoginActivity.class);
		assertTrue(Backend.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 20));
		assertEquals(MainNewActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// The profile is fetched with the token the login left in preferences. radio_1 is stored
		// as sex 0 and radio_2 as dmtype 1. The years ruler at 10 becomes a diagnosis year ten
		// before the current one: for current year Y, it is Y - 10.
		JSONObject stored = Backend.api("GET", "/api/userdetail/" + mobile + "/", null, PreferenceUtils.getPrefString(ctx, "token", ""));
		assertEquals("王五", stored.getJSONObject("user").getString("name"));
		assertEquals(0, stored.getJSONObject("userext").getInt("sex"));
		assertEquals(1985, stored.getJSONObject("userext").getInt("birthday"));
		assertEquals(45, stored.getJSONObject("userext").getInt("weight"));
		assertEquals(1, stored.getJSONObject("userdm").getInt("dmtype"));
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 10, stored.getJSONObject("userdm").getInt("diagdate"));
	}
}
