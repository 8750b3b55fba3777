/*
 * Draws a filled line chart of long values, one per column, with a dot per non-zero point, a
 * marked maximum, an optional average line, column separators and bottom labels. setDataPoints
 * copies the values, then calls recalculateWidths when the view is shown, or buildPath directly
 * with provisional sizes. recalculateWidths takes the width from the display and the height from
 * the view, derives chartBottom, unitWidth and totalWidth, and rebuilds the paths. buildPath turns
 * values into pixel y positions and builds the curve and average paths that onDraw strokes. The
 * view listens for global layout and does this once, at the first layout with non-zero height,
 * where it also places the sibling average block.
 */
package com.oblatia.rp1.view.habitlab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Shader;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.util.AppLog;

import java.util.ArrayList;
import java.util.List;

public class LineChartView extends View implements ViewTreeObserver.OnGlobalLayoutListener {

	private Path linePath = new Path();
	private List dataPoints;
	private String[] labels;
	/**
	 * Number of columns that fit across the display; unitWidth is derived from it once layout is
	 * known.
	 */
	private int columnCount = 7;
	/**
	 * Pixel width of the whole curve: one unitWidth per data point, which can exceed the display.
	 */
	private int totalWidth = 600;
	private int viewWidth = 600, viewHeight = 600;
	private int chartBottom = viewHeight - 24; // use undefined value while measuring
	/**
	 * Pixel width of one column; point x values are in columns and are multiplied by this when
	 * drawn.
	 */
	private float unitWidth = viewWidth;
	private long maxValue;
	private float averageValue;
	private PointF maxPoint = new PointF();
	private PointF averagePoint = new PointF();
	private Path averageLeftPath = new Path();
	private Path averageRightPath = new Path();
	private List<PointF> scaledPoints = new java.util.ArrayList<>();
	private ValueFormatter formatter = ValueFormatter.PLAIN;
	private int lineColor = getResources().getColor(R.color.line_chart_red);

	private Paint fillPaint = new Paint();
	private Paint dotPaint;
	private Paint textPaint;
	private Paint markerPaint;
	private Paint labelPaint;
	private Paint gridPaint;
	private Paint averagePaint;

	public LineChartView(Context context) {
		this(context, null);
	}

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);

		fillPaint.setAntiAlias(true);
		fillPaint.setDither(true);
		fillPaint.setColor(lineColor);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setStrokeCap(Paint.Cap.ROUND);

		dotPaint = new Paint(fillPaint);
		dotPaint.setColor(getResources().getColor(R.color.white));

		markerPaint = new Paint(fillPaint);
		markerPaint.setStrokeWidth(1.0f);
		markerPaint.setColor(getResources().getColor(R.color.line_chart_marker));
		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setStrokeCap(Paint.Cap.BUTT);
		markerPaint.setPathEffect(new DashPathEffect(new float[] { 13f, 13f }, 0.f));

		averagePaint = new Paint();
		averagePaint.setStrokeWidth(1.0f);
		averagePaint.setStyle(Paint.Style.STROKE);
		averagePaint.setStrokeCap(Paint.Cap.BUTT);
		averagePaint.setPathEffect(null);
		averagePaint.setColor(getResources().getColor(R.color.white));

		textPaint = new Paint(fillPaint);
		textPaint.setStrokeWidth(1.0f);
		textPaint.setColor(getResources().getColor(R.color.line_chart_marker));
		textPaint.setTextSize(12.f * getResources().getDisplayMetrics().density);
		textPaint.setTextAlign(Paint.Align.CENTER);

		labelPaint = new Paint(fillPaint);
		labelPaint.setStrokeWidth(2.0f);
		labelPaint.setColor(getResources().getColor(R.color.line_chart_labels));
		labelPaint.setTextSize(12.f * getResources().getDisplayMetrics().density);
		labelPaint.setTextAlign(Paint.Align.CENTER);

		gridPaint = new Paint(textPaint);
		gridPaint.setStrokeWidth(2.0f);

		// Sample week shown in the layout editor, with an average of 100.
		if (this.isInEditMode()) {
			List dps = new java.util.ArrayList<>();
			dps.add(10L);
			dps.add(7L);
			dps.add(21L);
			dps.add(23L);
			dps.add(19L);
			dps.add(17L);
			dps.add(20L);

			setDataPoints(dps, 100, ValueFormatter.PLAIN);
		}

		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	/**
	 * rebuilds the scaled points and the chart paths from the current data points
	 */
	private synchronized void buildPath() {
		scaledPoints.clear();
		maxValue = 0;
		int ind = 0;
		PointF point;
		for (long invalue : (List<Long>) dataPoints) {
			// x is the column centre, so index 0 lies at 0.5 and index 6 at 6.5.
			point = new PointF(ind + 0.5f, invalue);
			scaledPoints.add(point);
			// Only a strictly larger value moves maxPoint, so the first of equal maxima is marked;
			// with all values 0, maxPoint keeps whatever it held before.
			if (invalue > maxValue) {
				maxValue = invalue;
				maxPoint = point;
			}

			ind++;
		}

		// unscaled average
		averagePoint.y = averageValue;

		float textAlignRightBorder = 2.f;
		float lastColumnCentre = dataPoints.size() - 0.5f;
		// A maximum in the first two columns (x 0.5 or 1.5) or in the last one gets right-aligned
		// text.
		if (maxPoint.x < textAlignRightBorder || maxPoint.x == lastColumnCentre) {
			textPaint.setTextAlign(Paint.Align.RIGHT);
		} else {
			textPaint.setTextAlign(Paint.Align.CENTER);
		}

		float scale = 0;
		// The scale maps maxValue to three quarters of chartBottom: with chartBottom 576 and a
		// maximum of 23, scale is 432 / 23, about 18.8, so the value 23 lands at y 144 and 0 at y
		// 576.
		if (maxValue == 0) {
			scale = 1f;
		} else {
			scale = (float) (chartBottom * 0.75) / maxValue; // leave some space on top
		}

		// scale points in-place
		for (PointF p : scaledPoints) {
			// Screen y grows downward, so scaled values are subtracted from the baseline.
			p.y = chartBottom - scale * p.y;
		}
		averagePoint.y = chartBottom - scale * averagePoint.y;

		linePath.reset();

		// start at the bottom left
		linePath.moveTo(0, chartBottom);
		PointF start = scaledPoints.get(0);
		linePath.lineTo(0, start.y);

		int c = 0;
		PointF prev = start;
		// Each segment is a cubic curve whose control points sit a quarter column right of the
		// previous point and left of the current one, at their own heights, giving flat tangents
		// at every point; the first pass runs from the left edge to the first point.
		while (c < dataPoints.size()) {
			PointF cur = scaledPoints.get(c);
			PointF control1 = new PointF((prev.x + 0.25f) * unitWidth, prev.y);
			PointF control2 = new PointF((cur.x - 0.25f) * unitWidth, cur.y);
			linePath.cubicTo(control1.x, control1.y, control2.x, control2.y, cur.x * unitWidth, cur.y);

			prev = cur;
			++c;
		}

		// Running to the right edge at the last height and back along the baseline closes the area
		// that fillPaint fills.
		linePath.lineTo(totalWidth, prev.y);
		linePath.lineTo(totalWidth, chartBottom);
		linePath.lineTo(0, chartBottom);

		averageLeftPath.reset();
		averageLeftPath.moveTo(0, averagePoint.y);
		averageLeftPath.lineTo(totalWidth / 2, averagePoint.y);
		averageRightPath.reset();
		averageRightPath.moveTo(totalWidth / 2, averagePoint.y);
		averageRightPath.lineTo(totalWidth, averagePoint.y);
	}

	/**
	 * 
	 * @param dataPoints
	 *            values to draw data for
	 * @param avg
	 *            average or 0 for no average
	 */
	public final void setDataPoints(List dataPoints, float avg, ValueFormatter formatter) {

		AppLog.debug("LineChartView", "setDataPoints");

		// A new formatter is kept even when the data below is rejected.
		if (formatter != null) {
			this.formatter = formatter;
		}

		// Null or empty input leaves the previous data and paths as they were.
		if (dataPoints == null) {
			return;
		}

		if (dataPoints.size() == 0) {
			return;
		}

		this.dataPoints = new java.util.ArrayList<>(dataPoints);
		averageValue = avg;

		// Provisional width: it splits viewWidth over the points, while recalculateWidths later
		// splits the display width over columnCount.
		unitWidth = (float) viewWidth / dataPoints.size();
		AppLog.debug("LineChartView", "view shown: " + isShown());
		if (isShown()) {
			recalculateWidths();
		} else {
			buildPath();
		}
	}

	private boolean hasData() {
		return dataPoints != null && dataPoints.size() > 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (hasData()) {
			if (linePath != null) {
				canvas.drawPath(linePath, fillPaint);
			}

			if (!scaledPoints.isEmpty()) {
				for (PointF p : scaledPoints) {
					if (p.y == chartBottom) {
						// don't draw dot on 0
					} else {
						canvas.drawCircle(p.x * unitWidth, p.y, 6f, fillPaint);
						canvas.drawCircle(p.x * unitWidth, p.y, 4f, dotPaint);
					}
				}
			}

			// BG line
			canvas.drawLine(0, chartBottom, totalWidth, chartBottom, fillPaint);

			// average line
			if (averageValue != 0.f) {
				canvas.drawLine(0, averagePoint.y, totalWidth, averagePoint.y, averagePaint);
				canvas.drawPath(averageLeftPath, markerPaint);
				canvas.drawPath(averageRightPath, markerPaint);
			}

			// max value
			if (maxValue != 0) {
				// The tick and the value text are drawn 25 and 40 pixels above the top point,
				// using the text alignment that buildPath chose.
				canvas.drawLine(maxPoint.x * unitWidth, maxPoint.y - 1, maxPoint.x * unitWidth,
						maxPoint.y - 25f, textPaint);
				canvas.drawText(formatter.format(maxValue), maxPoint.x * unitWidth,
						maxPoint.y - 40f, textPaint);
			}
		}

		// column separators
		if (dataPoints != null) {
			final int columns = Math.max(columnCount,
					(dataPoints != null ? dataPoints.size()
							: 0));
			for (int ii = 1; ii < columns; ++ii) {
				float x = ii * unitWidth;
				canvas.drawLine(x, chartBottom, x, 0, gridPaint);
			}
		}

		if (labels != null && dataPoints != null) {
			// use current layout metrics to draw labels
			for (int i = 0; i < dataPoints.size(); ++i) {
				// Labels repeat when there are fewer of them than points; empty labels get no tick
				// below the baseline.
				String t = labels[i % labels.length];
				float x = (i + 0.5f) * unitWidth;
				canvas.drawText(t, x, viewHeight, labelPaint);

				if (!TextUtils.isEmpty(t)) {
					canvas.drawLine(x, chartBottom, x, chartBottom + 10, fillPaint);
				}
			}
		}
	}

	private void recalculateWidths() {
		AppLog.debug("LineChartView", "recalculateWidths");

		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		if (!hasData()) {
			// can't do anything useful yet
			AppLog.debug("LineChartView", "recalculateWidths no data points");
			return;
		}
		AppLog.debug("LineChartView", "recalculateWidths can work now");

		// The width comes from the whole display, not from this view's measured width.
		if (Build.VERSION.SDK_INT >= 13) {
			Point size = new Point();
			wm.getDefaultDisplay().getSize(size);
			viewWidth = size.x;
		} else {
			viewWidth = wm.getDefaultDisplay().getWidth(); // deprecated
		}

		viewHeight = getHeight();

		// 24 dp under the baseline are kept for the labels, whose text baseline is the view's
		// bottom edge.
		chartBottom = viewHeight - (int) (24.f * getResources().getDisplayMetrics().density);
		// With a 1080 pixel display and 7 columns, unitWidth is about 154.3; 10 points then give a
		// totalWidth of 1542.
		unitWidth = (float) viewWidth / columnCount;
		totalWidth = (int) (dataPoints.size() * unitWidth);

		AppLog.verbose("LineChartView", "window: " + viewWidth + "x" + viewHeight
				+ ", chartBottom: " + chartBottom + ", unitSize: " + unitWidth + ", totalWidth: "
				+ totalWidth);

		final int shadowLength = chartBottom / 8;
		// The separators get a gradient from (0, chartBottom) to (chartBottom / 8, 0), clamped
		// beyond its ends.
		gridPaint.setShader(new LinearGradient(0, chartBottom, shadowLength, 0, 0x40505050,
				0xffffff, Shader.TileMode.CLAMP));

		buildPath();

		invalidate();
	}

	/**
	 * Changing the count recomputes the widths at once; before data is set it does nothing.
	 */
	public final void setColumnCount(int count) {
		columnCount = count;
		recalculateWidths();
	}

	public final void setLabels(int rotationStart, int rotationStep, String[] labels) {
		this.labels = labels;
	}

	public final void setLineColor(int c) {
		lineColor = c;
		fillPaint.setColor(c);
		markerPaint.setColor(c);
	}

	@Override
	public void onGlobalLayout() {
		AppLog.debug("LineChartView", "onGlobalLayout");
		// Layout passes with zero height are ignored, and the listener stays registered until a
		// real height arrives.
		if (getHeight() == 0) {
			AppLog.debug("LineChartView", "onGlobalLayout height == 0 -> not yet");
			return;
		}

		// The listener is removed after the first useful pass, so later layout changes do not
		// resize the chart.
		if (Build.VERSION.SDK_INT >= 16) {
			getViewTreeObserver().removeOnGlobalLayoutListener(this);
		} else {
			getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}

		recalculateWidths();

		final LinearLayout avgBlock = (LinearLayout) ((ViewGroup) getParent())
				.findViewById(R.id.line_chart_avg_block);
		final TextView avgValue = (TextView) ((ViewGroup) getParent())
				.findViewById(R.id.line_chart_avg_value);

		if (averageValue != 0) {
			// Centres the block vertically on the pixel y of the average line.
			avgBlock.setY(averagePoint.y - avgBlock.getHeight() / 2);
			avgBlock.setVisibility(View.VISIBLE);
			avgValue.setText(formatter.format((long) averageValue));
		} else {
			avgBlock.setVisibility(View.INVISIBLE);
		}
	}

}
