/*
 * Index i stands for minValue + i. For example, (0, 59, "%02d") gives 60 items, and index 5 gives
 * "05". Any index outside 0 to count - 1 gives null.
 */
package kankan.wheel.widget;

/**
 * The integers from min to max, both included, optionally formatted (e.g. "%02d").
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		// A null format means plain Integer.toString in getItem.
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		// String.format with the default locale is used only when a format was given.
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	@Override
	public int getItemsCount() {
		// Both ends are counted, e.g. (1, 12) gives 12 items.
		return maxValue - minValue + 1;
	}
}
