package kankan.wheel.widget;

/**
 * Called whenever the current item of a WheelView changes, by a call to setCurrentItem or by
 * scrolling.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
