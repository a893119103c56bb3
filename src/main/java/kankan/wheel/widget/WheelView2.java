package kankan.wheel.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wheel of the medication and glucose screens: a WheelView with its own size statics and
 * listeners that receive a WheelView2.
 */
public class WheelView2 extends WheelView {
	/** Text size of the items in px, shared by every WheelView2. */
	public static int TEXT_SIZE = 24;
	/** Added to the text size to give the height of one row, in px. */
	public static int ADDITIONAL_ITEM_HEIGHT = 15;

	private final List<OnWheelChangedListener2> changingListeners = new ArrayList<OnWheelChangedListener2>();
	private final List<OnWheelScrollListener2> scrollingListeners = new ArrayList<OnWheelScrollListener2>();

	public WheelView2(Context context) {
		super(context);
	}

	public WheelView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int getTextSize() {
		return TEXT_SIZE;
	}

	@Override
	protected int getAdditionalItemHeight() {
		return ADDITIONAL_ITEM_HEIGHT;
	}

	public void addChangingListener(OnWheelChangedListener2 listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener2 listener) {
		scrollingListeners.add(listener);
	}

	@Override
	protected void notifyChangingListeners(int oldValue, int newValue) {
		super.notifyChangingListeners(oldValue, newValue);
		for (OnWheelChangedListener2 listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	@Override
	protected void onScrollingStarted() {
		for (OnWheelScrollListener2 listener : scrollingListeners) {
			listener.onScrollingStarted(this);
		}
	}

	@Override
	protected void onScrollingFinished() {
		for (OnWheelScrollListener2 listener : scrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}
}
