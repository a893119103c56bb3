/*
 * Builds a vertical pair of frames, a header and then a content, filled from the layout resources
 * named in XML, and animates the content frame's layout height to fold or unfold it. opened holds
 * the target state and is flipped before any animation starts, so a repeated show or hide does
 * nothing. At most one height animation is kept in animator, and starting a new one cancels the
 * old. When an animation ends the height goes back to WRAP_CONTENT, and a fold also sets the
 * content GONE.
 */
package me.maxwin.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jaldelix.bbt.R;

/**
 * A header (el_headerLayout) over a content (el_contentLayout) that show() unfolds and hide()
 * folds away, in el_duration ms. The content starts folded.
 */
public class ExpandableLayout extends LinearLayout {
	private final FrameLayout contentLayout;
	private int duration = 200;
	/**
	 * The running height animation, or null; the end callback compares against it so a cancelled
	 * run leaves the state alone.
	 */
	private ValueAnimator animator;
	private boolean opened;

	public ExpandableLayout(Context context) {
		this(context, null);
	}

	public ExpandableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		FrameLayout headerLayout = new FrameLayout(context);
		contentLayout = new FrameLayout(context);
		// A missing el_headerLayout or el_contentLayout reads as 0, which skips that inflation
		// below, and a missing el_duration keeps the default of 200 ms.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableLayout);
		int headerId = a.getResourceId(R.styleable.ExpandableLayout_el_headerLayout, 0);
		int contentId = a.getResourceId(R.styleable.ExpandableLayout_el_contentLayout, 0);
		duration = a.getInt(R.styleable.ExpandableLayout_el_duration, duration);
		a.recycle();
		LayoutInflater inflater = LayoutInflater.from(context);
		if (headerId != 0) {
			inflater.inflate(headerId, headerLayout, true);
		}
		if (contentId != 0) {
			inflater.inflate(contentId, contentLayout, true);
		}
		// Starts GONE to match opened being false.
		contentLayout.setVisibility(GONE);
		addView(headerLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(contentLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public boolean isOpened() {
		return opened;
	}

	/** Unfolds the content. */
	public void show() {
		if (opened) {
			return;
		}
		opened = true;
		cancelAnimation();
		// The content is measured at the current width so wrapped text gets its real height;
		// before the first layout the width is 0, so the width is left unspecified and the height
		// may come out different.
		int width = getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		contentLayout.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Made visible only after the target height is known; the animation then starts it at
		// height 0.
		contentLayout.setVisibility(VISIBLE);
		animateHeight(0, contentLayout.getMeasuredHeight(), false);
	}

	/** Folds the content away. */
	public void hide() {
		if (!opened) {
			return;
		}
		opened = false;
		cancelAnimation();
		// Starts from the height now laid out, so hiding halfway through an unfold folds back from
		// the partial height.
		animateHeight(contentLayout.getHeight(), 0, true);
	}

	private void cancelAnimation() {
		if (animator != null) {
			ValueAnimator running = animator;
			// Cleared before cancel(): cancelling calls onAnimationEnd at once, and the identity
			// check there then skips the reset to WRAP_CONTENT and the visibility change of the
			// old run.
			animator = null;
			running.cancel();
		}
	}

	private void animateHeight(int from, int to, final boolean goneAtEnd) {
		// A fold from height 0, such as a hide before any layout, has nothing to animate and just
		// hides the content.
		if (goneAtEnd && from == 0) {
			contentLayout.setVisibility(GONE);
			return;
		}
		// The start height is set right away so the first frame does not draw the content at full
		// height.
		setContentHeight(from);
		animator = ValueAnimator.ofInt(from, to);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setContentHeight((Integer) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (animation != animator) {
					return;
				}
				animator = null;
				if (goneAtEnd) {
					contentLayout.setVisibility(GONE);
				}
				// Both directions end at WRAP_CONTENT, so later changes to the content resize it
				// without a new animation.
				setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		});
		animator.start();
	}

	private void setContentHeight(int height) {
		ViewGroup.LayoutParams lp = contentLayout.getLayoutParams();
		lp.height = height;
		contentLayout.setLayoutParams(lp);
	}
}
