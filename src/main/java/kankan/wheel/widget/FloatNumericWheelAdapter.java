/*
 * Index i stands for (minValue + i) / 10, so with (5, 15) there are 11 items, and index 10 gives
 * 15/10 = "1.5". Any index outside 0 to count - 1 gives null.
 */
package kankan.wheel.widget;

import java.util.Locale;

/**
 * Tenths from min/10 to max/10 with one decimal: (1, 400) gives "0.1" to "40.0".
 */
public class FloatNumericWheelAdapter implements WheelAdapter {
	private int minValue;
	private int maxValue;

	public FloatNumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// Locale.US keeps the decimal point a dot whatever the device locale.
		return String.format(Locale.US, "%.1f", (minValue + index) / 10f);
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}
}
