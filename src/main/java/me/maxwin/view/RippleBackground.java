/*
 * Builds a fixed set of circle views once in the constructor, stacked behind the layout's other
 * children, and drives them all with one AnimatorSet. startRippleAnimation gives each circle scale
 * and fade animators that repeat forever, staggered so new rings start at even intervals.
 * stopRippleAnimation ends the set and hides the circles again. Every circle draws with the one
 * shared paint, so setRippleColor only has to change that paint and redraw.
 */
package me.maxwin.view;

import java.util.ArrayList;
import java.util.List;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.jaldelix.bbt.R;

/**
 * Layout behind which rb_rippleAmount circles (rb_radius, filled or, with rb_type 1, outlined)
 * keep spreading from the centre to rb_scale times their size and fading, one after another,
 * every rb_duration ms, from startRippleAnimation until stopRippleAnimation.
 */
public class RippleBackground extends RelativeLayout {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<View> ripples = new ArrayList<View>();
	private final float radius;
	private final float strokeWidth;
	private final int duration;
	private final float scale;
	/**
	 * Non-null only while ripples run; startRippleAnimation checks it so that a second start is
	 * ignored.
	 */
	private AnimatorSet animatorSet;

	public RippleBackground(Context context) {
		this(context, null);
	}

	public RippleBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleBackground);
		int color = a.getColor(R.styleable.RippleBackground_rb_color, 0xFF3FA9F5);
		strokeWidth = a.getDimension(R.styleable.RippleBackground_rb_strokeWidth, 2 * density);
		radius = a.getDimension(R.styleable.RippleBackground_rb_radius, 32 * density);
		duration = a.getInt(R.styleable.RippleBackground_rb_duration, 3000);
		int amount = a.getInt(R.styleable.RippleBackground_rb_rippleAmount, 6);
		scale = a.getFloat(R.styleable.RippleBackground_rb_scale, 6f);
		boolean outlined = a.getInt(R.styleable.RippleBackground_rb_type, 0) == 1;
		a.recycle();
		paint.setColor(color);
		paint.setStyle(outlined ? Paint.Style.STROKE : Paint.Style.FILL);
		paint.setStrokeWidth(strokeWidth);
		// Side of each circle view is the radius plus the stroke, doubled: radius 32 and stroke 2
		// give 68 px, so an outline drawn at 34 − 2 = 32 is not clipped.
		int size = (int) (2 * (radius + strokeWidth));
		for (int i = 0; i < amount; i++) {
			View ripple = new View(context) {
				@Override
				protected void onDraw(Canvas canvas) {
					float r = Math.min(getWidth(), getHeight()) / 2f;
					// Draws at half the smaller side less the stroke, which is back at rb_radius;
					// the growth comes from scaling the view, not from this radius.
					canvas.drawCircle(r, r, r - strokeWidth, paint);
				}
			};
			ripple.setVisibility(INVISIBLE);
			LayoutParams lp = new LayoutParams(size, size);
			lp.addRule(CENTER_IN_PARENT, TRUE);
			// Index 0 puts each ripple behind everything; children inflated from XML are appended
			// later, so they stay on top.
			addView(ripple, 0, lp);
			ripples.add(ripple);
		}
	}

	public void setRippleColor(int color) {
		paint.setColor(color);
		for (View ripple : ripples) {
			ripple.invalidate();
		}
	}

	public void startRippleAnimation() {
		// The empty check also covers rb_rippleAmount of 0 or less, and it keeps the division
		// below from dividing by zero.
		if (animatorSet != null || ripples.isEmpty()) {
			return;
		}
		List<Animator> animators = new ArrayList<Animator>();
		// Integer stagger: with 3000 ms and 6 circles, circle i waits i × 500 ms, so once all are
		// going a new ring appears every 500 ms.
		long delay = duration / ripples.size();
		for (int i = 0; i < ripples.size(); i++) {
			View ripple = ripples.get(i);
			ripple.setVisibility(VISIBLE);
			animators.add(repeat(ObjectAnimator.ofFloat(ripple, "scaleX", 1f, scale), i * delay));
			animators.add(repeat(ObjectAnimator.ofFloat(ripple, "scaleY", 1f, scale), i * delay));
			animators.add(repeat(ObjectAnimator.ofFloat(ripple, "alpha", 1f, 0f), i * delay));
		}
		animatorSet = new AnimatorSet();
		animatorSet.playTogether(animators);
		animatorSet.start();
	}

	public void stopRippleAnimation() {
		if (animatorSet == null) {
			return;
		}
		animatorSet.end();
		// Clearing the reference lets the next startRippleAnimation build a fresh set.
		animatorSet = null;
		for (View ripple : ripples) {
			ripple.setVisibility(INVISIBLE);
		}
	}

	/**
	 * Loops one property animator forever, one rb_duration per cycle; the start delay applies only
	 * before the first cycle, which keeps the stagger.
	 */
	private Animator repeat(ObjectAnimator animator, long delay) {
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.RESTART);
		animator.setStartDelay(delay);
		animator.setDuration(duration);
		return animator;
	}
}
