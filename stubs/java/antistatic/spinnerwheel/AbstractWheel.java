/*
 * Replacement written for this project of android-spinnerwheel's AbstractWheel, which no
 * registry serves. Holds the items of an ArrayWheelAdapter around the current one, moves them
 * with a touch drag, settles a fling on the nearest item and tells the changing listeners each
 * time the current item changes. Subclasses place the items along their axis.
 */
package antistatic.spinnerwheel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWheel extends ViewGroup {

	/** Items shown at once; the current one is in the middle. */
	protected static final int VISIBLE_ITEMS = 5;
	/** A fling travels as far as its release speed would carry it in this time. */
	private static final float FLING_SECONDS = 0.3f;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private ArrayWheelAdapter<?> viewAdapter;
	private int currentItem;
	/** Index of the item in child 0. */
	private int firstItem;
	/** Pixels along the axis the items are moved from their resting place. */
	private float offset;
	private float lastPosition;
	private VelocityTracker velocityTracker;
	private ValueAnimator settle;

	public AbstractWheel(Context context) {
		super(context);
	}

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Size of one item along the axis, 0 before the wheel is laid out. */
	protected abstract int getItemSize();

	protected abstract float getMotionPosition(MotionEvent event);

	protected abstract float getVelocity(VelocityTracker tracker);

	/** Moves every item by offset pixels along the axis. */
	protected abstract void moveItems(float offset);

	protected int getCurrentItemIndex() {
		return currentItem;
	}

	protected int getFirstItemIndex() {
		return firstItem;
	}

	public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
		this.viewAdapter = viewAdapter;
		currentItem = Math.max(0, Math.min(currentItem, viewAdapter.getItemsCount() - 1));
		offset = 0;
		showItems();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	public void setCurrentItem(int index, boolean animated) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		if (settle != null) {
			settle.cancel();
		}
		int old = currentItem;
		// Animated, the items first stay where they are seen and then slide to the new current one.
		offset = animated ? offset + (index - old) * getItemSize() : 0;
		if (index != old) {
			currentItem = index;
			showItems();
			notifyChanged(old, index);
		}
		moveItems(offset);
		if (animated && offset != 0) {
			settle = ValueAnimator.ofFloat(offset, 0);
			settle.setDuration(Math.min(600, 150 + (long) Math.abs(offset) / 4));
			settle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					offset = (Float) animation.getAnimatedValue();
					moveItems(offset);
				}
			});
			settle.start();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return false;
		}
		float position = getMotionPosition(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (settle != null) {
				settle.cancel();
			}
			velocityTracker = VelocityTracker.obtain();
			velocityTracker.addMovement(event);
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (velocityTracker != null) {
				velocityTracker.addMovement(event);
			}
			drag(position - lastPosition);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float velocity = 0;
			if (velocityTracker != null) {
				velocityTracker.addMovement(event);
				velocityTracker.computeCurrentVelocity(1000);
				if (event.getActionMasked() == MotionEvent.ACTION_UP) {
					velocity = getVelocity(velocityTracker);
				}
				velocityTracker.recycle();
				velocityTracker = null;
			}
			int size = getItemSize();
			int steps = size == 0 ? 0 : Math.round((offset + velocity * FLING_SECONDS) / size);
			setCurrentItem(currentItem - steps, true);
			break;
		}
		lastPosition = position;
		return true;
	}

	private void drag(float delta) {
		int size = getItemSize();
		if (size == 0) {
			return;
		}
		int old = currentItem;
		int last = viewAdapter.getItemsCount() - 1;
		offset += delta;
		while (offset > size / 2f && currentItem > 0) {
			currentItem--;
			offset -= size;
		}
		while (offset < -size / 2f && currentItem < last) {
			currentItem++;
			offset += size;
		}
		offset = Math.max(-size / 2f, Math.min(size / 2f, offset));
		if (currentItem != old) {
			showItems();
			notifyChanged(old, currentItem);
		}
		moveItems(offset);
	}

	/** Makes the item views around the current item, one more on each side than are visible. */
	private void showItems() {
		removeAllViewsInLayout();
		int count = viewAdapter.getItemsCount();
		firstItem = Math.max(0, currentItem - VISIBLE_ITEMS / 2 - 1);
		int lastItem = Math.min(count - 1, currentItem + VISIBLE_ITEMS / 2 + 1);
		for (int i = firstItem; i <= lastItem; i++) {
			View item = viewAdapter.getItem(i, this);
			LayoutParams params = item.getLayoutParams() != null ? item.getLayoutParams() : generateDefaultLayoutParams();
			addViewInLayout(item, -1, params, true);
		}
		requestLayout();
		invalidate();
	}

	private void notifyChanged(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}
}
