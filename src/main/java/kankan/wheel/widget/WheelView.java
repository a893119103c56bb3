package kankan.wheel.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * Vertical wheel picker. The current item sits in the middle row; dragging or flinging scrolls the
 * items and the wheel settles on the nearest one, tapping another row scrolls to it. A cyclic
 * wheel wraps from the last item to the first. The optional label is drawn right of the middle
 * row.
 */
public class WheelView extends View {
	/** Text size of the items in px, shared by every WheelView (screens set it by width). */
	public static int TEXT_SIZE = 24;
	/** Added to the text size to give the height of one row, in px. */
	public static int ADDITIONAL_ITEM_HEIGHT = 15;

	private static final int DEF_VISIBLE_ITEMS = 5;
	private static final int LABEL_OFFSET = 8;
	private static final int PADDING = 10;
	private static final int SETTLE_DURATION = 250;
	private static final int FRAME_DELAY = 16;

	private WheelAdapter adapter;
	private int currentItem;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private String label;
	private boolean isCyclic;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final TextPaint itemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final TextPaint labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final Paint centerPaint = new Paint();

	/** Pixels the items are moved down from their resting place (less than one row while dragging). */
	private int scrollingOffset;
	private boolean isScrollingPerformed;
	private boolean moved;
	private boolean settling;
	private float downY;
	private float lastTouchY;
	private int lastScrollY;
	private VelocityTracker velocityTracker;
	private final Scroller scroller;
	private final int touchSlop;
	private final int minFlingVelocity;

	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			if (settling) {
				scrollingOffset = y;
				invalidate();
			} else {
				doScroll(y - lastScrollY);
				lastScrollY = y;
			}
			if (!scroller.isFinished()) {
				postDelayed(this, FRAME_DELAY);
			} else if (settling) {
				settling = false;
				int items = scrollingOffset / getItemHeight();
				scrollingOffset = 0;
				if (items != 0) {
					setItem(wrap(currentItem - items));
				}
				finishScrolling();
				invalidate();
			} else {
				justify();
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(0xFF333333);
		labelPaint.setColor(0xFF333333);
		centerPaint.setColor(0x1A000000);
	}

	/** Text size read for this wheel; WheelView2 reads its own static. */
	protected int getTextSize() {
		return TEXT_SIZE;
	}

	/** Row height minus text size read for this wheel; WheelView2 reads its own static. */
	protected int getAdditionalItemHeight() {
		return ADDITIONAL_ITEM_HEIGHT;
	}

	private int getItemHeight() {
		return Math.max(1, getTextSize() + getAdditionalItemHeight());
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/** Sets the items; the current item is kept when the new adapter still has it, else clamped. */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		stopAnimation();
		scrollingOffset = 0;
		int count = getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		invalidateLayouts();
	}

	/** Text of the item at index, or null. */
	public String getTextItem(int index) {
		return adapter == null ? null : adapter.getItem(index);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Makes index the current item (wrapped on a cyclic wheel, ignored when out of range on
	 * another). The change is reported at once; with animated the items then roll into place.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			index = wrap(index);
		}
		if (index == currentItem) {
			return;
		}
		stopAnimation();
		int old = currentItem;
		setItem(index);
		if (animated) {
			int rows = visibleItems / 2 + 1;
			scrollingOffset = Math.max(-rows, Math.min(rows, index - old)) * getItemHeight();
			settleTo(0);
		} else {
			scrollingOffset = 0;
			invalidate();
		}
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		invalidateLayouts();
	}

	public void setLabel(String newLabel) {
		label = newLabel;
		invalidateLayouts();
	}

	public boolean isCyclic() {
		return isCyclic;
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	/** Measures and draws again, e.g. after TEXT_SIZE or ADDITIONAL_ITEM_HEIGHT changed. */
	public void invalidateLayouts() {
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/** Tells the listeners that the current item changed. */
	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	/** Called when the user starts scrolling the wheel. */
	protected void onScrollingStarted() {
	}

	/** Called when the wheel has come to rest after scrolling. */
	protected void onScrollingFinished() {
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int wrap(int index) {
		int count = getItemsCount();
		return count == 0 ? 0 : ((index % count) + count) % count;
	}

	private void setItem(int index) {
		int old = currentItem;
		currentItem = index;
		invalidate();
		notifyChangingListeners(old, index);
	}

	private void updatePaints() {
		itemPaint.setTextSize(getTextSize());
		labelPaint.setTextSize(getTextSize() * 0.8f);
	}

	private float getMaxItemWidth() {
		float max = 0;
		int count = getItemsCount();
		for (int i = 0; i < count; i++) {
			String text = adapter.getItem(i);
			if (text != null) {
				max = Math.max(max, itemPaint.measureText(text));
			}
		}
		return max;
	}

	private float getLabelSpace() {
		return label == null || label.length() == 0 ? 0 : labelPaint.measureText(label) + LABEL_OFFSET;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		updatePaints();
		int width = (int) Math.ceil(getMaxItemWidth() + getLabelSpace()) + 2 * PADDING
				+ getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		updatePaints();
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, centerPaint);
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		float labelSpace = getLabelSpace();
		float textX = (getWidth() - labelSpace) / 2f;
		float textMiddle = (itemPaint.descent() + itemPaint.ascent()) / 2f;
		int rows = visibleItems / 2 + 1;
		for (int i = -rows; i <= rows; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = wrap(index);
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset;
			float distance = Math.min(1f, Math.abs(y - centerY) / Math.max(1f, centerY));
			itemPaint.setAlpha((int) (255 * (1f - 0.75f * distance)));
			canvas.drawText(text, textX, y - textMiddle, itemPaint);
		}
		if (labelSpace > 0) {
			canvas.drawText(label, textX + getMaxItemWidth() / 2f + LABEL_OFFSET, centerY - textMiddle, labelPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			stopAnimation();
			downY = lastTouchY = event.getY();
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!moved && Math.abs(event.getY() - downY) > touchSlop) {
				moved = true;
				startScrolling();
				lastTouchY = event.getY();
			}
			if (moved) {
				int delta = (int) (event.getY() - lastTouchY);
				lastTouchY += delta;
				doScroll(delta);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				int rows = Math.round((event.getY() - getHeight() / 2f) / getItemHeight());
				if (rows != 0) {
					startScrolling();
					setCurrentItem(currentItem + rows, true);
				}
				if (!settling) {
					justify();
				}
			} else {
				velocityTracker.computeCurrentVelocity(1000);
				int velocity = (int) velocityTracker.getYVelocity();
				if (Math.abs(velocity) > minFlingVelocity) {
					lastScrollY = 0;
					scroller.fling(0, 0, 0, velocity, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
					postDelayed(animation, FRAME_DELAY);
				} else {
					justify();
				}
			}
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (moved) {
				justify();
			}
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}

	/** Moves the items by delta px, passing the current item on by every full row. */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		int count = getItemsCount();
		scrollingOffset += delta;
		int rows = scrollingOffset / itemHeight;
		int pos = currentItem - rows;
		if (isCyclic) {
			pos = wrap(pos);
		} else if (pos < 0) {
			rows = currentItem;
			pos = 0;
		} else if (pos >= count) {
			rows = currentItem - count + 1;
			pos = count - 1;
		}
		int offset = scrollingOffset - rows * itemHeight;
		if (!isCyclic && Math.abs(offset) >= itemHeight) {
			offset = offset > 0 ? itemHeight - 1 : 1 - itemHeight;
			scroller.forceFinished(true);
		}
		if (pos != currentItem) {
			setItem(pos);
		}
		scrollingOffset = offset;
		invalidate();
	}

	/** Rolls to the nearest row. */
	private void justify() {
		int itemHeight = getItemHeight();
		int target = 0;
		if (Math.abs(scrollingOffset) > itemHeight / 2) {
			if (scrollingOffset > 0 && (isCyclic || currentItem > 0)) {
				target = itemHeight;
			} else if (scrollingOffset < 0 && (isCyclic || currentItem < getItemsCount() - 1)) {
				target = -itemHeight;
			}
		}
		settleTo(target);
	}

	private void settleTo(int target) {
		if (scrollingOffset == target && target == 0) {
			finishScrolling();
			invalidate();
			return;
		}
		settling = true;
		scroller.startScroll(0, scrollingOffset, 0, target - scrollingOffset, SETTLE_DURATION);
		postDelayed(animation, FRAME_DELAY);
	}

	private void stopAnimation() {
		removeCallbacks(animation);
		scroller.forceFinished(true);
		if (settling) {
			settling = false;
			scrollingOffset = 0;
		}
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			onScrollingStarted();
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			onScrollingFinished();
		}
	}
}
