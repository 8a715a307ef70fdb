package com.fw.gps.aikashenghuogoogle.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fw.gps.aikashenghuogoogle.R;

/**
 * A needle gauge: an arc from startAngle over sweepAngle, cut into bigSliceCount marks, with a
 * needle at realTimeValue between minValue and maxValue. It reads the attributes that
 * R.styleable.DashboardView declares.
 */
public class DashboardView extends View {

	private int arcColor, bgColor, textColor;
	private int bigSliceCount, sliceCountInOneBigSlice;
	private float radius, circleRadius, headerRadius, pointerRadius;
	private float headerTextSize, measureTextSize, stripeWidth;
	private String headerTitle;
	private int minValue, maxValue;
	private float realTimeValue;
	private int startAngle, sweepAngle;
	/** 0 normal (no stripe), 1 inner, 2 outer. */
	private int stripeMode;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DashboardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DashboardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		float dp = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DashboardView, defStyleAttr, 0);
		arcColor = a.getColor(R.styleable.DashboardView_arcColor, Color.WHITE);
		bgColor = a.getColor(R.styleable.DashboardView_bgColor, Color.DKGRAY);
		bigSliceCount = a.getInteger(R.styleable.DashboardView_bigSliceCount, 10);
		circleRadius = a.getDimension(R.styleable.DashboardView_circleRadius, 0);
		headerRadius = a.getDimension(R.styleable.DashboardView_headerRadius, 50 * dp);
		headerTextSize = a.getDimension(R.styleable.DashboardView_headerTextSize, 14 * dp);
		headerTitle = a.getString(R.styleable.DashboardView_headerTitle);
		maxValue = a.getInteger(R.styleable.DashboardView_maxValue, 100);
		measureTextSize = a.getDimension(R.styleable.DashboardView_measureTextSize, 10 * dp);
		minValue = a.getInteger(R.styleable.DashboardView_minValue, 0);
		pointerRadius = a.getDimension(R.styleable.DashboardView_pointerRadius, 0);
		radius = a.getDimension(R.styleable.DashboardView_radius, 0);
		realTimeValue = a.getFloat(R.styleable.DashboardView_realTimeValue, minValue);
		sliceCountInOneBigSlice = a.getInteger(R.styleable.DashboardView_sliceCountInOneBigSlice, 5);
		startAngle = a.getInteger(R.styleable.DashboardView_startAngle, 180);
		stripeMode = a.getInt(R.styleable.DashboardView_stripeMode, 0);
		stripeWidth = a.getDimension(R.styleable.DashboardView_stripeWidth, 10 * dp);
		sweepAngle = a.getInteger(R.styleable.DashboardView_sweepAngle, 180);
		textColor = a.getColor(R.styleable.DashboardView_textColor, Color.WHITE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = radius > 0 ? radius : Math.min(cx, cy) * 0.9f;
		canvas.drawColor(bgColor);
		RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(arcColor);
		paint.setStrokeWidth(2);
		canvas.drawArc(oval, startAngle, sweepAngle, false, paint);
		if (stripeMode != 0) {
			float sr = stripeMode == 1 ? r - stripeWidth / 2 : r + stripeWidth / 2;
			paint.setStrokeWidth(stripeWidth);
			paint.setAlpha(80);
			canvas.drawArc(new RectF(cx - sr, cy - sr, cx + sr, cy + sr), startAngle, sweepAngle, false, paint);
			paint.setAlpha(255);
		}
		// Marks: long ones with their value, short ones between them.
		paint.setStrokeWidth(2);
		paint.setTextSize(measureTextSize);
		paint.setTextAlign(Paint.Align.CENTER);
		int slices = Math.max(1, bigSliceCount * sliceCountInOneBigSlice);
		for (int i = 0; i <= slices; i++) {
			double angle = Math.toRadians(startAngle + sweepAngle * i / (float) slices);
			boolean big = i % Math.max(1, sliceCountInOneBigSlice) == 0;
			float inner = r - (big ? r / 8 : r / 16);
			canvas.drawLine(cx + (float) Math.cos(angle) * inner, cy + (float) Math.sin(angle) * inner,
					cx + (float) Math.cos(angle) * r, cy + (float) Math.sin(angle) * r, paint);
			if (big) {
				paint.setColor(textColor);
				paint.setStyle(Paint.Style.FILL);
				float tr = r - r / 4;
				int value = minValue + (maxValue - minValue) * i / slices;
				canvas.drawText(String.valueOf(value), cx + (float) Math.cos(angle) * tr,
						cy + (float) Math.sin(angle) * tr, paint);
				paint.setColor(arcColor);
				paint.setStyle(Paint.Style.STROKE);
			}
		}
		// The header: a circle in the middle with the title and the value.
		paint.setStyle(Paint.Style.FILL);
		if (headerTitle != null) {
			paint.setColor(textColor);
			paint.setTextSize(headerTextSize);
			canvas.drawText(headerTitle, cx, cy - headerRadius / 2, paint);
		}
		// The needle.
		float part = maxValue > minValue ? (realTimeValue - minValue) / (maxValue - minValue) : 0;
		double needle = Math.toRadians(startAngle + sweepAngle * Math.max(0, Math.min(1, part)));
		float length = pointerRadius > 0 ? pointerRadius : r * 0.8f;
		paint.setColor(arcColor);
		paint.setStrokeWidth(4);
		canvas.drawLine(cx, cy, cx + (float) Math.cos(needle) * length, cy + (float) Math.sin(needle) * length, paint);
		canvas.drawCircle(cx, cy, circleRadius > 0 ? circleRadius : r / 12, paint);
	}
}
