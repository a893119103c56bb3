/*
 * Draws a row or column of page dots for a ViewPager it registers itself on, and fills one dot to
 * mark the current position. The pager's page-change callbacks update the current page, offset,
 * snap page and scroll state, trigger a redraw, and are then passed on to an optional extra
 * listener. onMeasure and onDraw share one geometry: dots three radii apart, plus padding, with
 * the row optionally centred in the free space.
 */
package com.selrelio.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jaldelix.bbt.R;

/**
 * One circle per page of a ViewPager, the current page filled. Without snap the filled circle
 * follows the finger while the pages move.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
	/**
	 * Outer radius in pixels; spacing and measured size both derive from it, so setRadius requests
	 * a layout as well as a redraw.
	 */
	private float mRadius;
	private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	/**
	 * Page the filled dot rests on in snap mode; only onPageSelected or setViewPager change it.
	 */
	private int mSnapPage;
	/**
	 * Fraction from 0 to 1 of the way from mCurrentPage to the next page, as reported by
	 * onPageScrolled.
	 */
	private float mPageOffset;
	private int mScrollState;
	private int mOrientation;
	private boolean mCentered;
	private boolean mSnap;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, defStyle, 0);
		mCentered = a.getBoolean(R.styleable.CirclePageIndicator_centered, true);
		mOrientation = a.getInt(R.styleable.CirclePageIndicator_android_orientation, LinearLayout.HORIZONTAL);
		mPaintPageFill.setStyle(Paint.Style.FILL);
		mPaintPageFill.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, 0xFFDDDDDD));
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor, 0xFFBBBBBB));
		mPaintStroke.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth, density));
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, 0xFF666666));
		// Defaults are a 3dp radius and, on the stroke line above, a 1dp stroke.
		mRadius = a.getDimension(R.styleable.CirclePageIndicator_radius, 3 * density);
		mSnap = a.getBoolean(R.styleable.CirclePageIndicator_snap, false);
		Drawable background = a.getDrawable(R.styleable.CirclePageIndicator_android_background);
		if (background != null) {
			setBackgroundDrawable(background);
		}
		a.recycle();
	}

	public void setRadius(float radius) {
		mRadius = radius;
		requestLayout();
		invalidate();
	}

	public void setViewPager(ViewPager view) {
		// Passing the same pager again does nothing, so this indicator is never registered twice
		// on it.
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = view;
		mViewPager.addOnPageChangeListener(this);
		mCurrentPage = mSnapPage = mViewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	/** Listener told of the pager's page changes after the indicator has followed them. */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Zero without a pager or adapter; onDraw then draws nothing, while onMeasure still reserves
	 * one dot.
	 */
	private int getPageCount() {
		return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
	}

	/** Distance between the centres of two circles. */
	private float getSpacing() {
		return mRadius * 3;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		boolean horizontal = mOrientation == LinearLayout.HORIZONTAL;
		float spacing = getSpacing();
		// first centre along the row, and the row's centre across it
		float first = (horizontal ? getPaddingLeft() : getPaddingTop()) + mRadius;
		if (mCentered) {
			float room = horizontal ? getWidth() - getPaddingLeft() - getPaddingRight()
					: getHeight() - getPaddingTop() - getPaddingBottom();
			// Example: radius 3, spacing 9, four pages and 100px of room give a 33px row, so the
			// first centre moves 33.5px past padding plus radius.
			first += (room - 2 * mRadius - (count - 1) * spacing) / 2f;
		}
		float across = (horizontal ? getPaddingTop() : getPaddingLeft()) + mRadius;
		float stroke = mPaintStroke.getStrokeWidth();
		for (int i = 0; i < count; i++) {
			float along = first + i * spacing;
			float x = horizontal ? along : across;
			float y = horizontal ? across : along;
			// With a stroke, the fill shrinks by half the stroke width so the stroke's outer edge
			// lands exactly on mRadius.
			canvas.drawCircle(x, y, stroke > 0 ? mRadius - stroke / 2f : mRadius, mPaintPageFill);
			if (stroke > 0) {
				canvas.drawCircle(x, y, mRadius - stroke / 2f, mPaintStroke);
			}
		}
		// Without snap, page 1 scrolled 0.4 of the way gives position 1.4, and the dot sits
		// between circles 1 and 2; min keeps it in range if the adapter shrank.
		float position = mSnap ? mSnapPage : Math.min(mCurrentPage, count - 1) + mPageOffset;
		float along = first + position * spacing;
		canvas.drawCircle(horizontal ? along : across, horizontal ? across : along, mRadius, mPaintFill);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		// Rounded up so fractional radii are not clipped; for example, radius 4.5 with three pages
		// gives 9 + 2 × 13.5 = 36.
		int rowLength = (int) Math.ceil(2 * mRadius + Math.max(0, count - 1) * getSpacing());
		int thickness = (int) Math.ceil(2 * mRadius);
		int horizontalPadding = getPaddingLeft() + getPaddingRight();
		int verticalPadding = getPaddingTop() + getPaddingBottom();
		if (mOrientation == LinearLayout.HORIZONTAL) {
			setMeasuredDimension(resolveSize(rowLength + horizontalPadding, widthMeasureSpec),
					resolveSize(thickness + verticalPadding, heightMeasureSpec));
		} else {
			setMeasuredDimension(resolveSize(thickness + horizontalPadding, widthMeasureSpec),
					resolveSize(rowLength + verticalPadding, heightMeasureSpec));
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Without snap, a selection made mid-scroll is left to onPageScrolled, which already moves
		// the dot; when the pager is idle, such as after a jump without smooth scrolling, the dot
		// moves at once.
		if (mSnap || mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = position;
			mSnapPage = position;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}
}
