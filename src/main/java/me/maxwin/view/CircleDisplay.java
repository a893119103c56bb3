package me.maxwin.view;

import java.util.Locale;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a value against a total as a ring filled clockwise from the top, with the value and its
 * unit in the middle. showValue can roll the ring up in the animation time. With touch enabled the
 * finger picks a value (in steps of the step size) and the SelectionListener is told.
 */
public class CircleDisplay extends View {

	public interface SelectionListener {
		/** The value while the finger moves. */
		void onSelectionUpdate(float val, float maxval);

		/** The value when the finger is lifted. */
		void onValueSelected(float val, float maxval);
	}

	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private final float density;
	private float value;
	private float maxValue = 100f;
	/** Share of the value drawn, 0 to 1 while the ring rolls up. */
	private float phase = 1f;
	private int animDuration = 1000;
	private float valueWidthPercent = 50f;
	private int formatDigits;
	private int dimAlpha = 80;
	private int color = 0xFF3FA9F5;
	private String unit = "";
	private float stepSize = 1f;
	private boolean touchEnabled = true;
	private SelectionListener listener;

	public CircleDisplay(Context context) {
		this(context, null);
	}

	public CircleDisplay(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		arcPaint.setStyle(Paint.Style.STROKE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(0xFF333333);
		textPaint.setTextSize(24 * density);
	}

	public void setAnimDuration(int durationMillis) {
		animDuration = durationMillis;
	}

	/** Text size in dp. */
	public void setTextSize(float size) {
		textPaint.setTextSize(size * density);
		invalidate();
	}

	/** Thickness of the ring as a percent of the radius. */
	public void setValueWidthPercent(float percent) {
		valueWidthPercent = percent;
		invalidate();
	}

	/** Decimals shown in the middle. */
	public void setFormatDigits(int digits) {
		formatDigits = digits;
		invalidate();
	}

	/** Opacity (0-255) of the part of the ring the value does not fill. */
	public void setDimAlpha(int alpha) {
		dimAlpha = alpha;
		invalidate();
	}

	public void setSelectionListener(SelectionListener listener) {
		this.listener = listener;
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	public void setUnit(String unit) {
		this.unit = unit == null ? "" : unit;
		invalidate();
	}

	public void setStepSize(float stepSize) {
		this.stepSize = stepSize;
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	public void setTextColor(int color) {
		textPaint.setColor(color);
		invalidate();
	}

	/** Shows toShow out of total, rolled up over the animation time when animated. */
	public void showValue(float toShow, float total, boolean animated) {
		value = toShow;
		maxValue = total;
		if (animated) {
			ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
			animator.setDuration(animDuration);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					phase = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			phase = 0f;
			animator.start();
		} else {
			phase = 1f;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		float ringWidth = radius * valueWidthPercent / 100f;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = radius - ringWidth / 2f;
		oval.set(cx - r, cy - r, cx + r, cy + r);
		arcPaint.setStrokeWidth(ringWidth);
		arcPaint.setColor(color);
		arcPaint.setAlpha(dimAlpha);
		canvas.drawCircle(cx, cy, r, arcPaint);
		arcPaint.setAlpha(255);
		float sweep = maxValue > 0 ? 360f * Math.min(value, maxValue) / maxValue * phase : 0f;
		canvas.drawArc(oval, -90f, sweep, false, arcPaint);
		String text = String.format(Locale.US, "%." + formatDigits + "f", value * phase) + unit;
		canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled) {
			return super.onTouchEvent(event);
		}
		double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
		if (angle < 0) {
			angle += 360;
		}
		float picked = (float) (angle / 360 * maxValue);
		if (stepSize > 0) {
			picked = Math.round(picked / stepSize) * stepSize;
		}
		value = Math.min(picked, maxValue);
		phase = 1f;
		invalidate();
		if (listener != null) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				listener.onValueSelected(value, maxValue);
			} else {
				listener.onSelectionUpdate(value, maxValue);
			}
		}
		return true;
	}
}
