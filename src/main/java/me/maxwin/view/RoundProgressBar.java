/*
 * Draws in one onDraw pass a filled disc in roundColor and, on its edge, a stroked ring in the
 * progress colour, both centred in the view. setCricleProgressColor swaps only the ring colour and
 * redraws. The one Paint is reused, with its style and colour reset before each circle.
 */
package me.maxwin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jaldelix.bbt.R;

/**
 * Ring around the stock gauge of a medication page: the disc inside in roundColor, the ring
 * (roundWidth wide) in the progress colour, which the page sets by the stock level.
 */
public class RoundProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int roundColor;
	private int cricleProgressColor;
	private float roundWidth;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, 0x00000000);
		cricleProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xFF3FA9F5);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth,
				5 * context.getResources().getDisplayMetrics().density);
		a.recycle();
	}

	public void setCricleProgressColor(int color) {
		cricleProgressColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Keeps the whole stroke inside the view: a 100 px view with a 10 px ring gives 50 − 5 =
		// 45, and the stroke spans 40 to 50.
		float radius = Math.min(cx, cy) - roundWidth / 2f;
		// The view is too small for the ring, or not yet laid out, so nothing is drawn.
		if (radius <= 0) {
			return;
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(roundColor);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(cricleProgressColor);
		canvas.drawCircle(cx, cy, radius, paint);
	}
}
