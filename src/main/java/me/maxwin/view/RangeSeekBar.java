/*
 * Keeps the two thumbs as fractions 0 to 1 in normalizedMin and normalizedMax. toScreenX and
 * toNormalizedX convert between fractions and pixels, toNormalized and toValue between fractions
 * and values of T. A touch down picks a thumb, then each move and the lift go through trackTouch,
 * which keeps min at or below max and passes both values to the listener. The setters clamp the
 * same way but do not call the listener.
 */
package me.maxwin.view;

import java.math.BigDecimal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Bar between an absolute minimum and maximum with two thumbs that select a range inside it. The
 * listener hears the selected values while a thumb is dragged.
 */
public class RangeSeekBar<T extends Number> extends View {

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	private static final int COLOR_LINE = 0xFFCCCCCC;
	private static final int COLOR_RANGE = 0xFF3FA9F5;
	private static final int COLOR_THUMB = 0xFFFFFFFF;
	private static final int COLOR_THUMB_PRESSED = 0xFFDDEEFF;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final T absoluteMinValue;
	private final T absoluteMaxValue;
	/**
	 * The bounds as doubles, used for all the arithmetic.
	 */
	private final double absoluteMin;
	private final double absoluteMax;
	/**
	 * Thumb radius 12 dp and track height 4 dp; the track is inset by one radius at each end, so a
	 * thumb at 0 or 1 stays fully inside the view.
	 */
	private final float thumbRadius;
	private final float lineHeight;
	/** Selected values as fractions 0 to 1 of the bar. */
	private double normalizedMin = 0d;
	private double normalizedMax = 1d;
	/** Thumb being dragged: 0 none, 1 minimum, 2 maximum. */
	private int pressedThumb;
	private OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		this.absoluteMinValue = absoluteMinValue;
		this.absoluteMaxValue = absoluteMaxValue;
		absoluteMin = absoluteMinValue.doubleValue();
		absoluteMax = absoluteMaxValue.doubleValue();
		float density = context.getResources().getDisplayMetrics().density;
		thumbRadius = 12 * density;
		lineHeight = 4 * density;
		setFocusable(true);
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	private T getSelectedMinValue() {
		return toValue(normalizedMin);
	}

	private T getSelectedMaxValue() {
		return toValue(normalizedMax);
	}

	public void setSelectedMinValue(T value) {
		// Clamped to 0 up to the current maximum, so when raising both values set the maximum
		// first. Example: bounds 0 to 200, maximum at 0.5, setting 150 gives 0.75, kept at 0.5.
		normalizedMin = Math.max(0d, Math.min(toNormalized(value), normalizedMax));
		invalidate();
	}

	public void setSelectedMaxValue(T value) {
		normalizedMax = Math.min(1d, Math.max(toNormalized(value), normalizedMin));
		invalidate();
	}

	private double toNormalized(T value) {
		// Equal bounds would divide by zero, so every value then maps to 0.
		return absoluteMax == absoluteMin ? 0d : (value.doubleValue() - absoluteMin) / (absoluteMax - absoluteMin);
	}

	/** The value at a fraction of the bar, in the number type of the absolute minimum. */
	@SuppressWarnings("unchecked")
	private T toValue(double normalized) {
		// Example: bounds 40 to 200, fraction 0.25 gives 40 + 0.25 × 160 = 80; integer types are
		// rounded.
		double v = absoluteMin + normalized * (absoluteMax - absoluteMin);
		if (absoluteMinValue instanceof Double) {
			return (T) Double.valueOf(v);
		} else if (absoluteMinValue instanceof Float) {
			return (T) Float.valueOf((float) v);
		} else if (absoluteMinValue instanceof Long) {
			return (T) Long.valueOf(Math.round(v));
		} else if (absoluteMinValue instanceof Integer) {
			return (T) Integer.valueOf((int) Math.round(v));
		} else if (absoluteMinValue instanceof Short) {
			return (T) Short.valueOf((short) Math.round(v));
		} else if (absoluteMinValue instanceof Byte) {
			return (T) Byte.valueOf((byte) Math.round(v));
		} else if (absoluteMinValue instanceof BigDecimal) {
			return (T) BigDecimal.valueOf(v);
		}
		// Reached for any Number class other than those above, on the first value sent to the
		// listener.
		throw new IllegalArgumentException("Number class " + absoluteMinValue.getClass().getName() + " is not supported");
	}

	private float toScreenX(double normalized) {
		// Example: width 300, no padding, radius 12: the track is 276 px long, so fraction 0.5
		// sits at 12 + 138 = 150.
		return (float) (getPaddingLeft() + thumbRadius + normalized * (getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius));
	}

	private double toNormalizedX(float x) {
		float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
		// Before layout, or when the view is narrower than one thumb, every touch maps to 0.
		if (width <= 0) {
			return 0d;
		}
		return Math.max(0d, Math.min(1d, (x - getPaddingLeft() - thumbRadius) / width));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An UNSPECIFIED width falls back to 20 radii; the height is one thumb's diameter plus
		// padding.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? (int) (20 * thumbRadius)
				: MeasureSpec.getSize(widthMeasureSpec);
		int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cy = getPaddingTop() + thumbRadius;
		float minX = toScreenX(normalizedMin);
		float maxX = toScreenX(normalizedMax);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(COLOR_LINE);
		canvas.drawRect(toScreenX(0d), cy - lineHeight / 2, toScreenX(1d), cy + lineHeight / 2, paint);
		paint.setColor(COLOR_RANGE);
		canvas.drawRect(minX, cy - lineHeight / 2, maxX, cy + lineHeight / 2, paint);
		drawThumb(canvas, minX, cy, pressedThumb == 1);
		drawThumb(canvas, maxX, cy, pressedThumb == 2);
	}

	private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(pressed ? COLOR_THUMB_PRESSED : COLOR_THUMB);
		canvas.drawCircle(x, y, thumbRadius - 1, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(COLOR_RANGE);
		canvas.drawCircle(x, y, thumbRadius - 1, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float x = event.getX();
			float toMin = Math.abs(x - toScreenX(normalizedMin));
			float toMax = Math.abs(x - toScreenX(normalizedMax));
			// A touch more than two radii from both thumbs returns false, so the rest of that
			// gesture is not delivered here.
			if (Math.min(toMin, toMax) > 2 * thumbRadius) {
				return false;
			}
			// thumbs on top of each other: the maximum, unless it is at the end or the finger is left of them
			pressedThumb = toMin < toMax ? 1 : toMin > toMax ? 2
					: normalizedMin >= 1d || x < toScreenX(normalizedMin) ? 1 : 2;
			setPressed(true);
			// Stops a scrolling parent from taking over the drag.
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pressedThumb != 0) {
				trackTouch(event.getX());
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The lift or cancel position is applied once more before the thumb is released.
			if (pressedThumb != 0) {
				trackTouch(event.getX());
			}
			pressedThumb = 0;
			setPressed(false);
			invalidate();
			return true;
		}
		return false;
	}

	private void trackTouch(float x) {
		double normalized = toNormalizedX(x);
		// A thumb cannot pass the other. Example: maximum at 0.6, dragging the minimum to 0.8
		// leaves it at 0.6.
		if (pressedThumb == 1) {
			normalizedMin = Math.min(normalized, normalizedMax);
		} else {
			normalizedMax = Math.max(normalized, normalizedMin);
		}
		invalidate();
		if (listener != null) {
			// Sent on every tracked move, with both fractions turned into values of T.
			listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
		}
	}
}
