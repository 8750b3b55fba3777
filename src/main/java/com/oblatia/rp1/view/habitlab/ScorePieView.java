/*
 * Draws a 0 to 100 score as a ring: a light full circle underneath, a coloured arc that starts at
 * the bottom and sweeps clockwise in proportion to the score, and a short dark marker line at the
 * bottom. setScore stores the value and redraws, which lets an animator drive it.
 */
package com.oblatia.rp1.view.habitlab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.oblatia.rp1.R;

import java.util.Random;

public class ScorePieView extends View {

	public ScorePieView(Context context) {
		super(context);
		initPaints();
	}

	public ScorePieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
		if (isInEditMode()) {
			// A random score lets the layout editor show a partly filled ring.
			setScore(new Random().nextInt(100));
		}
	}

	private int score;

	public final void setScore(int score) {
		this.score = score;
		invalidate();
	}

	private Paint arcPaint, backgroundPaint, markerPaint;
	private int ringColor;

	private void initPaints() {
		float density = getResources().getDisplayMetrics().density;

		ringColor = getResources().getColor(R.color.chart_score);

		arcPaint = new Paint();
		arcPaint.setAntiAlias(true);
		arcPaint.setDither(true);
		arcPaint.setColor(ringColor);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(14 * density);
		arcPaint.setStrokeCap(Paint.Cap.BUTT);

		backgroundPaint = new Paint(arcPaint);
		backgroundPaint.setStrokeWidth(23 * density);
		backgroundPaint.setColor(0xfff8f8f8);
		
		markerPaint = new Paint(arcPaint);
		markerPaint.setStrokeWidth(3*density);
		markerPaint.setColor(0xff202020);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The ring fits the smaller side and sits in the top-left square of the view.
		int diameter = Math.min(getWidth(), getHeight());
		
		float padding = 14f * getResources().getDisplayMetrics().density;

		RectF arcBounds = new RectF(padding, padding, diameter - padding, diameter - padding);
		
		canvas.drawArc(arcBounds, 0, 360, false, backgroundPaint);
		
		// Angle 90 is the bottom; a score of 25 sweeps 90 degrees clockwise and ends at the left.
		canvas.drawArc(arcBounds, 90, score * 360f / 100f, false, arcPaint);
		
		// draw small marker line at the bottom
		float indicatorLineHeight = padding * 2;
		canvas.drawLine(diameter/2, diameter , diameter/2, diameter - indicatorLineHeight, markerPaint);
		
	}
}
