package com.fw.gps.aikashenghuogoogle.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An arc gauge: a grey track of 270 degrees and a coloured arc over it for value / maxNum, the
 * value with unit A in the middle and unit B under it. update animates the arc to a new value.
 */
public class CircleBar extends View {

	/**
	 * Angles run clockwise from three o'clock. 135 plus 270 ends at 45, leaving a 90-degree gap
	 * centred at the bottom.
	 */
	private static final float START_ANGLE = 135;
	private static final float SWEEP_ANGLE = 270;

	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private String unitA = "";
	private String unitB = "";
	private float maxNum = 100;
	private float value;
	private ValueAnimator animator;

	public CircleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setColor(Color.LTGRAY);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeCap(Paint.Cap.ROUND);
		arcPaint.setColor(Color.GRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.DKGRAY);
	}

	public void setColor(int r, int g, int b) {
		arcPaint.setColor(Color.rgb(r, g, b));
		invalidate();
	}

	/** The unit shown after the value. */
	public void setUnitA(String unitA) {
		this.unitA = unitA;
		invalidate();
	}

	/** The unit shown under the value. */
	public void setUnitB(String unitB) {
		this.unitB = unitB;
		invalidate();
	}

	public void setMaxNum(float maxNum) {
		this.maxNum = maxNum;
		invalidate();
	}

	/** Moves the arc from the value shown to the new value over the given milliseconds. */
	public void update(float newValue, int time) {
		// Two animators running at once would both write value and make the arc jitter.
		if (animator != null) {
			animator.cancel();
		}
		// Starts from the value shown now, so an interrupted move carries on from where it
		// stopped.
		animator = ValueAnimator.ofFloat(value, newValue);
		animator.setDuration(time);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				value = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		// The stroke is centred on the oval's edge. Insetting by a whole stroke keeps it inside
		// the view with half a stroke to spare. For a 240 px view the stroke is 20 and the oval
		// 200 across.
		float stroke = size / 12;
		trackPaint.setStrokeWidth(stroke);
		arcPaint.setStrokeWidth(stroke);
		float left = (getWidth() - size) / 2 + stroke;
		float top = (getHeight() - size) / 2 + stroke;
		oval.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
		canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
		// Clamped to 0..1, so the arc never passes the track. A maxNum of 0 or below draws no arc
		// instead of dividing by zero.
		float part = maxNum > 0 ? Math.max(0, Math.min(1, value / maxNum)) : 0;
		canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE * part, false, arcPaint);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		textPaint.setTextSize(size / 6);
		// Rounds to one decimal but still prints a float: 12.345 shows as "12.3" and 12 as "12.0".
		// Values past maxNum print unclamped.
		canvas.drawText((Math.round(value * 10) / 10f) + unitA, cx, cy, textPaint);
		textPaint.setTextSize(size / 10);
		canvas.drawText(unitB, cx, cy + size / 5, textPaint);
	}
}
