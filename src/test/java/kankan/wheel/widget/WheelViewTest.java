/*
 * Checks WheelView2 with a FloatNumericWheelAdapter over 1 to 400, shown in tenths. Item 50 reads
 * 5.1, and on a cyclic wheel item -1 wraps to 399, read as 40.0, with the listener logging each
 * new index. It also checks that a plain wheel stays put when asked for 400, and reads two
 * NumericWheelAdapter items.
 */
package kankan.wheel.widget;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	@Test
	public void glucoseWheel_readsTenthsAndWrapsWhenCyclic() {
		WheelView2 wheel = new WheelView2(RuntimeEnvironment.getApplication());
		final List<Integer> changes = new ArrayList<Integer>();
		wheel.addChangingListener(new OnWheelChangedListener2() {
			@Override
			public void onChanged(WheelView2 w, int oldValue, int newValue) {
				changes.add(newValue);
			}
		});
		// SetTargetActivity / TodayRecordActivity: 0.1 to 40.0 mmol/L, opened at item 50
		wheel.setAdapter(new FloatNumericWheelAdapter(1, 400));
		wheel.setCyclic(true);
		wheel.setCurrentItem(50, false);
		assertEquals("5.1", wheel.getTextItem(wheel.getCurrentItem()));

		// On a cyclic wheel, an animated move to -1 wraps to the last item instead of being
		// refused.
		wheel.setCurrentItem(-1, true);
		assertEquals("40.0", wheel.getTextItem(wheel.getCurrentItem()));
		assertEquals("[50, 399]", changes.toString());

		// a plain wheel ignores an item out of range
		wheel.setCyclic(false);
		wheel.setCurrentItem(400, false);
		assertEquals(399, wheel.getCurrentItem());
		// Item 50 counts from 1940, giving 1990; the format pads 3 to 03.
		assertEquals("1990", new NumericWheelAdapter(1940, 2015).getItem(50));
		assertEquals("03", new NumericWheelAdapter(1, 12, "%02d").getItem(2));
	}
}
