/*
 * Draws a line chart of float readings over a grid. setDate stores the values, the day labels and
 * the max, min, high and low bounds, resets the cached layout sizes and invalidates. Each onDraw
 * runs drawFrame, which measures labels through calculateLeft, draws eleven horizontal grid lines
 * with descending value labels, the high/low reference lines and the day columns, and refills
 * xPoint. doDraw then plots each value at its xPoint position, joins neighbours with lines and
 * colors each dot against low and high. setDate must run before the first draw, because both
 * passes read data.
 */
package com.path.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import cn.jalvador.util.Util;

import com.jaldelix.bbt.R;

import java.util.ArrayList;
import java.util.Calendar;

import tools.ImageUtils;

public class PathView extends View {
	public static final int DAY_WEEK = 0;
	public static final int DAY_MONTH = 1;
	public static final int WEEK_MONTH = 2;
	public static final int MONTH_YEAR = 3;
	/**
	 * Screen density, used to scale text size, stroke width and dot radius from dp.
	 */
	float density;
	private float[] data;
	private String[] mydata;
	private Context context;
	private Paint linkPaint, textPaint, paintLine, paintPoint;
	/**
	 * xInterval is the vertical gap between horizontal grid lines; yInterval is the horizontal gap
	 * between data columns. Both stay 0 until calculateLeft fills them.
	 */
	private float xInterval, yInterval;
	/**
	 * A fine vertical step for placing reference lines; 110 × max_jianju steps span the plot
	 * height, so one step equals 0.1 on the value scale.
	 */
	private float xInterval_120;
	private float xMaxValue, yMaxValue;
	private float left, bottom;
	/**
	 * Ten gaps give eleven horizontal lines, at xInterval through 11 × xInterval.
	 */
	private int xLineCount = 10;
	private int xLineCount_120 = 100;
	int margin;
	/**
	 * setDate replaces this with the number of values, but never less than 7.
	 */
	private int yLineCount = 32;
	float max;
	/**
	 * Cleared and refilled on every drawFrame, so doDraw reads the positions of the current draw.
	 */
	public ArrayList<Float> xPoint = new ArrayList<Float>();// 横坐标经过的数组
	public int defaultType = 0;
	public String[] defaultDay = null;
	private float yInterval_seven;
	/**
	 * A fixed count of day columns; drawFrame reads defaultDay[0..6].
	 */
	private int yLineCount_seven=7;
	float high;
	float low;

	public void setType(int type) {
		defaultType = type;
	}

	public PathView(Context context) {
		super(context);
		this.context = context;
		this.setBackgroundColor(getResources().getColor(R.color.white));
		density = getResources().getDisplayMetrics().density;
		init(context);
		margin = ImageUtils.dip2px(context, 10);
		mydata = new String[8];
		defaultDay = new String[8];
	}

	public PathView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setBackgroundColor(getResources().getColor(R.color.white));
		density = getResources().getDisplayMetrics().density;
		init(context);
		margin = ImageUtils.dip2px(context, 10);
		mydata = new String[8];
		defaultDay = new String[8];
	}

	public PathView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.setBackgroundColor(getResources().getColor(R.color.white));
		density = getResources().getDisplayMetrics().density;
		init(context);
		margin = ImageUtils.dip2px(context, 10);
		mydata = new String[8];
		defaultDay = new String[8];
	}

	private void init(Context cont) {
		paintLine = new Paint();
		paintLine.setAntiAlias(true);
		paintLine.setColor(getResources().getColor(R.color.line_gridding));
		paintLine.setFakeBoldText(true);
		paintLine.setStrokeWidth(2.5f);
		paintPoint = new Paint();
		paintPoint.setColor(getResources().getColor(R.color.middle));
		paintPoint.setFakeBoldText(true);
		paintPoint.setStrokeWidth(30);
		textPaint = new Paint();
		textPaint.setColor(getResources().getColor(R.color.line_x_y));
		textPaint.setFakeBoldText(true);
		textPaint.setTextSize((int) (10 * density));
		linkPaint = new Paint();
		linkPaint.setStrokeWidth((int) (1 * density));
		linkPaint.setColor(getResources().getColor(R.color.line_x_y));
		linkPaint.setFakeBoldText(true);
		linkPaint.setTextSize(50);
	}

	

	public void setTextSize(int size) {
		textPaint.setTextSize(size);
	}

	float min;

	public void setDate(float[] x, String[] myx, int flag, float max,
			float min, float high, float low) {

		this.max = max;
		this.min = min;
		this.high = high;
		this.low = low;
		// Zeroing these makes calculateLeft recompute them for the new data and max on the next
		// draw.
		left = 0;
		xMaxValue = 0;
		xInterval = 0;
		xInterval_120 = 0;
		yMaxValue = 0;
		yInterval = 0;
		yInterval_seven = 0;
		// One column per value, with a minimum of 7, so xPoint always has an entry for every
		// value; e.g. 30 values give 29 gaps.
		if (x.length < 7) {
			yLineCount = 7;
		} else {
			yLineCount = x.length;
		}
		data = x;
		this.mydata = myx;
		invalidate();
	}

	/**
	 * left only grows, to the widest data-value label, until setDate resets it. Each interval is
	 * computed while it is still 0 and then kept until the next setDate, so later size changes
	 * leave it as is.
	 */
	private void calculateLeft() {

		for (float value : data) {
			float tempLeft = textPaint.measureText(value + "");
			if (tempLeft > left) {
				left = tempLeft;
			}
		}
		bottom = textPaint.getFontMetrics().descent
				- textPaint.getFontMetrics().ascent;
		this.defaultDay = this.mydata;
		if (xMaxValue == 0) {
			xMaxValue = getWidth() - left;
		}
		if (xInterval == 0) {
			// Height minus text height is split into 11 gaps; e.g. height 460 with bottom 20 gives
			// 40.
			xInterval = (getHeight() - bottom) / (xLineCount + 1);
		}
		if (xInterval_120 == 0) {
			// max_jianju = ceil((max+2)/10); e.g. max 15 gives 2, so the plot height is cut into
			// 220 steps.
			xInterval_120 = (getHeight() - bottom)
					/ ((xLineCount_120 + 10) * (int) Math
							.ceil((max + 2) / 10));
		}
		if (yMaxValue == 0) {
			yMaxValue = getHeight() - bottom;
		}
		if (yInterval == 0) {
			// The width left after the labels and both margins is split into yLineCount−1 gaps,
			// putting the first and last values at its edges; e.g. width 640, left 30, margin 20
			// and 7 values give 570/6 = 95.
			yInterval = (getWidth() - left - (margin + margin))
					/ (yLineCount - 1);
		}
		if (yInterval_seven == 0) {
			yInterval_seven = (getWidth() - left - (margin + margin))
					/ (yLineCount_seven - 1);
		}
	}
	
	private int getCurrentMonthLastDay() {

		Calendar calendar = Calendar.getInstance();//获得一个日历的实例   
		calendar.set(Calendar.DATE, 1);//设置日历时间为当月第一天   
		calendar.roll(Calendar.DATE, -1);//日历回滚一天，就是一个月最后一天   
		int maxDate = calendar.get(Calendar.DATE); 
		return maxDate;
	}

	private void doDraw(Canvas canvas) {
		float y = xLineCount * xInterval;
		float rate = xMaxValue / y;
		// One horizontal gap is worth max_jianju units. A value v lands at 11·xInterval −
		// v·xInterval/max_jianju, so 0 sits on the bottom axis; e.g. with step 2, value 20 lands
		// at xInterval and value 6 at 8·xInterval.
		int max_jianju = (int) Math.ceil((max + 2) / 10);
		for (int i = 0; i < data.length; i++) {
			// This reads the positions drawFrame just stored; margin is added here to align with
			// the grid.
			float x = xPoint.get(i);
			
			float y1;
			y1 = y - (data[i] / rate) + xInterval;
			// The last value has no following point, so it gets only a dot.
			if (i != data.length - 1) {
				float y2 = y - (data[i + 1] * xInterval / max_jianju)
						+ xInterval;
				canvas.drawLine(x + margin, y - (data[i] * xInterval / max_jianju)
						+ xInterval, xPoint.get(i + 1) + margin, y2, linkPaint);// 画线
			}
			// A value equal to low or high counts as middle.
			if (data[i] < low) {
				paintPoint.setColor(getResources().getColor(R.color.low));
			} else if (data[i] > high) {
				paintPoint.setColor(getResources().getColor(R.color.high));
			} else {
				paintPoint.setColor(getResources().getColor(R.color.middle));
			}
			canvas.drawCircle(x + margin, y - (data[i] * xInterval / max_jianju)
					+ xInterval, (int) (2 * density), paintPoint);// 画点
		}
	}

	private void drawFrame(Canvas canvas) {
		calculateLeft();
		textPaint.setTextAlign(Align.CENTER);
		textPaint.setColor(getResources().getColor(R.color.black));
		bottom = textPaint.getFontMetrics().descent
				- textPaint.getFontMetrics().ascent;
		// The unit text sits at the top-left, with its baseline one text height down.
		canvas.drawText("mmol/l", left + margin, bottom, textPaint);
		for (int i = 0; i <= xLineCount; i++) {
			// Line i sits at (i+1)·xInterval; the last one, i = 10, is the bottom axis and gets
			// the axis color.
			float startY = i * xInterval + xInterval;
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG)); // 消除锯齿
			if (i == xLineCount) {
				paintLine.setColor(getResources().getColor(R.color.line_x_y));
			} else {
				paintLine
						.setColor(getResources().getColor(R.color.line_gridding));
			}
			canvas.drawLine(left + margin, startY, getWidth() - margin, startY,
					paintLine);
			
			Util.print("startY1--"+startY);
			textPaint.setTextAlign(Align.RIGHT);
			textPaint.setColor(getResources().getColor(R.color.line_x_y));
			int max_jianju = (int) Math.ceil((max + 2) / 10);
			// Label i reads max_jianju·(10−i); e.g. step 2 gives 20, 18, …, 0. Adding bottom/4
			// pulls the text down toward its line.
			canvas.drawText("" + (max_jianju * 10 - i * max_jianju), left
					+ margin, startY + bottom / 4, textPaint);
		}
		int max_jianju = (int) Math.ceil((max + 2) / 10);
		// 10·max_jianju fine steps equal one xInterval, so step 0 is the top grid line and step i
		// lies i tenths of a unit below it.
		float startY2 = 10 * xInterval_120 * max_jianju;
		float startY3 = 10 * xInterval_120 * max_jianju;
		for (int i = 0; i <= xLineCount_120 * max_jianju; i++) {
			if (i == 0) {
				startY2 = startY3;
			} else {
				startY2 = startY3 + i * xInterval_120;
			}
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG)); // 消除锯齿
			// 在上下限位置画参考线
			if (i==xLineCount_120*max_jianju - high*10||i==xLineCount_120*max_jianju-low*10) {
				paintLine.setColor(getResources()
						.getColor(R.color.line_x_y));
				canvas.drawLine(left + margin, startY2, getWidth()
						- margin, startY2, paintLine);
			}
		}

		// Cleared so positions from earlier draws don't pile up. This loop draws nothing; it only
		// stores the data x positions, each left + i·yInterval + 5.
		xPoint.clear();
		for (int i = 0; i < yLineCount; i++) {
			float leftSpace = left + i * yInterval + 5;
			if (i == 0) {
				paintLine.setColor(getResources().getColor(R.color.line_x_y));
			} else {
				paintLine.setColor(getResources().getColor(R.color.line_gridding));
			}
			if (i == yLineCount - 1) {
				textPaint.setTextAlign(Align.RIGHT);
				textPaint.setColor(getResources().getColor(R.color.black));
			} else {
				textPaint.setTextAlign(Align.CENTER);
				textPaint.setColor(getResources().getColor(R.color.line_x_y));
			}
			xPoint.add(leftSpace);
		}
		
		Util.print("yLineCount_seven--"+yLineCount_seven);
		// Seven day columns get a vertical line each, except the last. Their labels come from
		// defaultDay, which is setDate's myx; it must have at least 7 entries, and null entries
		// are skipped. The last label is right-aligned so it stays inside the view.
		for (int j = 0; j < yLineCount_seven; j++) {
			float leftSpace = left + j * yInterval_seven + 5;
			if (j == 0) {
				paintLine.setColor(getResources().getColor(R.color.line_x_y));
			} else {
				paintLine.setColor(getResources().getColor(R.color.line_gridding));
			}
			if (j != yLineCount_seven - 1) {
				canvas.drawLine(leftSpace + margin, bottom, leftSpace + margin,
						getHeight() - bottom, paintLine);
			}
			
			if (j == yLineCount_seven - 1) {
				textPaint.setTextAlign(Align.RIGHT);
				textPaint.setColor(getResources().getColor(R.color.black));
			} else {
				textPaint.setTextAlign(Align.CENTER);
				textPaint.setColor(getResources().getColor(R.color.line_x_y));
			}
			// These seven positions are appended after the data positions; doDraw reads only the
			// first data.length entries.
			xPoint.add(leftSpace);
			Util.print("defaultDay[j]----j--"+j+"--"+defaultDay[j]);
			if(defaultDay[j]!=null){
				canvas.drawText("" + defaultDay[j], leftSpace + margin, getHeight()
					- 2, textPaint);
			}
		}
	}

	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG)); // 消除锯齿
		// drawFrame must come first, because it runs calculateLeft and refills xPoint, both of
		// which doDraw reads.
		drawFrame(canvas);
		doDraw(canvas);
		super.onDraw(canvas);
	}

	public int getyLineCount() {
		return yLineCount;
	}

	/**
	 * setDate overwrites this count. yInterval is recomputed only after setDate zeroes it, so a
	 * new count here leaves the column spacing unchanged until then.
	 */
	public void setyLineCount(int yLineCount) {
		this.yLineCount = yLineCount;
		invalidate();
	}
}
