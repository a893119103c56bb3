/*
 * Replacement written for this project of android-spinnerwheel's WheelHorizontalView, which no
 * registry serves. A horizontal wheel: the items stand side by side, the current one in the
 * middle between two thin marker lines, and a sideways drag or fling picks another.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

public class WheelHorizontalView extends AbstractWheel {

	private final Paint markerPaint = new Paint();

	public WheelHorizontalView(Context context) {
		this(context, null);
	}

	public WheelHorizontalView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelHorizontalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		markerPaint.setColor(Color.GRAY);
		markerPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected int getItemSize() {
		return getWidth() / VISIBLE_ITEMS;
	}

	@Override
	protected float getMotionPosition(MotionEvent event) {
		return event.getX();
	}

	@Override
	protected float getVelocity(VelocityTracker tracker) {
		return tracker.getXVelocity();
	}

	@Override
	protected void moveItems(float offset) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setTranslationX(offset);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int available = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 0
				: MeasureSpec.getSize(widthMeasureSpec);
		int itemWidth = available / VISIBLE_ITEMS;
		int childWidthSpec = itemWidth > 0 ? MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, LayoutParams.WRAP_CONTENT);
		int widest = 0;
		int tallest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, childHeightSpec);
			widest = Math.max(widest, child.getMeasuredWidth());
			tallest = Math.max(tallest, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(Math.max(available, widest * VISIBLE_ITEMS), widthMeasureSpec),
				resolveSize(tallest, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int itemWidth = getItemSize();
		int left = (getWidth() - itemWidth) / 2 + (getFirstItemIndex() - getCurrentItemIndex()) * itemWidth;
		for (int i = 0; i < getChildCount(); i++, left += itemWidth) {
			View child = getChildAt(i);
			int top = (getHeight() - child.getMeasuredHeight()) / 2;
			child.layout(left, top, left + itemWidth, top + child.getMeasuredHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float left = (getWidth() - getItemSize()) / 2f;
		float right = left + getItemSize();
		canvas.drawLine(left, 0, left, getHeight(), markerPaint);
		canvas.drawLine(right, 0, right, getHeight(), markerPaint);
	}
}
