/*
 * Remembers where a touch went down and, on each click, runs a 300 ms ValueAnimator that grows a
 * circle from that point to the farthest corner, redrawing every frame. The listener is called
 * when that animation ends, not at the click, so its work starts after the ripple has filled the
 * button. onDraw paints over the button's own drawing: a half-strength tint while pressed, if
 * hover is on, and then the circle.
 */
package me.maxwin.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.jaldelix.bbt.R;

/**
 * Button that answers a tap with a ripple spreading from the finger (rippleColor, its opacity
 * scaled by alphaFactor; with hover the button is also tinted while pressed) and, once the ripple
 * has covered it, tells its OnRippleViewClickListener.
 */
public class RippleView extends Button {
	private static final int RIPPLE_DURATION = 300;

	public interface OnRippleViewClickListener {
		void onClick(View v);
	}

	private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int rippleAlpha;
	private final boolean hover;
	private OnRippleViewClickListener listener;
	private float touchX;
	private float touchY;
	private float rippleRadius;
	private ValueAnimator animator;

	public RippleView(Context context) {
		this(context, null);
	}

	public RippleView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public RippleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleView);
		int color = a.getColor(R.styleable.RippleView_rippleColor, Color.WHITE);
		float alphaFactor = a.getFloat(R.styleable.RippleView_alphaFactor, 0.2f);
		hover = a.getBoolean(R.styleable.RippleView_hover, true);
		a.recycle();
		ripplePaint.setColor(color);
		// Clamped to 0..1 before scaling, so 0.2 gives 51 and 1.5 gives 255.
		rippleAlpha = (int) (255 * Math.max(0f, Math.min(1f, alphaFactor)));
	}

	public void setOnRippleViewClickListener(OnRippleViewClickListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the down position is kept, so the ripple starts where the finger landed even if it
		// moved before lifting.
		if (isEnabled() && event.getAction() == MotionEvent.ACTION_DOWN) {
			touchX = event.getX();
			touchY = event.getY();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		// Normal click handling runs first; the ripple listener hears of the click only when the
		// animation ends.
		boolean handled = super.performClick();
		startRipple();
		return handled;
	}

	private void startRipple() {
		// A new click restarts the ripple. The cancelled animator still gets onAnimationEnd, which
		// the identity check below ignores, so only the latest click reaches the listener.
		if (animator != null) {
			animator.cancel();
		}
		// Distance to the farthest corner: a touch at (10, 20) on a 100×40 button gives hypot(90,
		// 20) ≈ 92.2, so the final circle covers the whole view.
		float maxRadius = (float) Math.hypot(Math.max(touchX, getWidth() - touchX), Math.max(touchY, getHeight() - touchY));
		animator = ValueAnimator.ofFloat(0, maxRadius);
		animator.setDuration(RIPPLE_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				rippleRadius = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (animation != animator) {
					return;
				}
				// The circle is cleared before the listener runs, so the button is back at rest
				// when it is told.
				animator = null;
				rippleRadius = 0;
				invalidate();
				if (listener != null) {
					listener.onClick(RippleView.this);
				}
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (hover && isPressed()) {
			// The tint uses half the ripple alpha, e.g. 51 / 2 = 25.
			ripplePaint.setAlpha(rippleAlpha / 2);
			canvas.drawRect(0, 0, getWidth(), getHeight(), ripplePaint);
		}
		// rippleRadius is 0 outside an animation, so no circle is drawn at rest.
		if (rippleRadius > 0) {
			ripplePaint.setAlpha(rippleAlpha);
			canvas.drawCircle(touchX, touchY, rippleRadius, ripplePaint);
		}
	}
}
