// Stand-in for AChartEngine's GraphicalView (chart library, not in the Maven registry), a renderer: a View that
// draws the dataset's series as lines with points in the renderer's colours, plus grid, axes and labels, inside
// the renderer's axis ranges; dragging pans the ranges where panning is enabled.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.text.NumberFormat;
import java.util.Map;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * A View that takes the dataset and renderer straight into its constructor. AChartEngine's
 * GraphicalView instead takes a chart that ChartFactory builds. onDraw reads the ranges and
 * settings again on every pass. It draws only lines, point marks, grid, axes and labels, with no
 * chart title, axis titles or legend. onTouchEvent pans by writing new axis limits into the
 * renderer, and the next draw reads them back.
 */
public class GraphicalView extends View {
	private final XYMultipleSeriesDataset mDataset;
	private final XYMultipleSeriesRenderer mRenderer;
	private final Paint mPaint = new Paint();
	private final NumberFormat mFormat = NumberFormat.getNumberInstance();
	private float mLastX, mLastY;

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		mDataset = dataset;
		mRenderer = renderer;
		mFormat.setMaximumFractionDigits(2);
		mFormat.setGroupingUsed(false);
	}

	/** {xMin, xMax, yMin, yMax}: the renderer's values, unset ones from the data. */
	private double[] range() {
		double[] r = { mRenderer.getXAxisMin(), mRenderer.getXAxisMax(), mRenderer.getYAxisMin(),
				mRenderer.getYAxisMax() };
		double[] d = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
		for (int s = 0; s < mDataset.getSeriesCount(); s++) {
			XYSeries series = mDataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				d[0] = Math.min(d[0], series.getX(i));
				d[1] = Math.max(d[1], series.getX(i));
				d[2] = Math.min(d[2], series.getY(i));
				d[3] = Math.max(d[3], series.getY(i));
			}
		}
		for (int i = 0; i < 4; i++) {
			if (Double.isNaN(r[i]))
				r[i] = d[0] > d[1] ? i % 2 : d[i];
		}
		return r;
	}

	private RectF plotRect() {
		int[] m = mRenderer.getMargins();
		return new RectF(m[1], m[0], getWidth() - m[3], getHeight() - m[2]);
	}

	private static double scale(float pixels, double min, double max) {
		return max > min ? pixels / (max - min) : 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		XYMultipleSeriesRenderer r = mRenderer;
		RectF plot = plotRect();
		double[] rg = range();
		double sx = scale(plot.width(), rg[0], rg[1]);
		double sy = scale(plot.height(), rg[2], rg[3]);
		mPaint.reset();
		mPaint.setAntiAlias(r.isAntialiasing());
		mPaint.setTextSize(r.getLabelsTextSize());
		canvas.drawColor(r.getMarginsColor());
		if (r.isApplyBackgroundColor()) {
			mPaint.setColor(r.getBackgroundColor());
			canvas.drawRect(plot, mPaint);
		}
		// y grid and labels
		int yLabels = r.getYLabels();
		for (int i = 0; yLabels > 0 && i <= yLabels; i++) {
			double v = rg[2] + i * (rg[3] - rg[2]) / yLabels;
			float py = (float) (plot.bottom - (v - rg[2]) * sy);
			if (r.isShowGrid()) {
				mPaint.setColor(r.getGridColor());
				canvas.drawLine(plot.left, py, plot.right, py, mPaint);
			}
			if (r.isShowLabels()) {
				mPaint.setColor(r.getYLabelsColor(0));
				mPaint.setTextAlign(r.getYLabelsAlign());
				canvas.drawText(mFormat.format(v), plot.left, py - 2, mPaint);
			}
		}
		// x labels: numeric ones (setXLabels count) and text labels
		mPaint.setTextAlign(r.getXLabelsAlign());
		int xLabels = r.getXLabels();
		for (int i = 0; xLabels > 0 && i <= xLabels; i++) {
			double v = rg[0] + i * (rg[1] - rg[0]) / xLabels;
			drawXLabel(canvas, plot, (float) (plot.left + (v - rg[0]) * sx), mFormat.format(v));
		}
		for (Map.Entry<Double, String> e : r.getXTextLabels().entrySet()) {
			if (e.getKey() >= rg[0] && e.getKey() <= rg[1])
				drawXLabel(canvas, plot, (float) (plot.left + (e.getKey() - rg[0]) * sx), e.getValue());
		}
		if (r.isShowAxes()) {
			mPaint.setColor(r.getAxesColor());
			canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, mPaint);
			canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, mPaint);
		}
		// series
		canvas.save();
		canvas.clipRect(plot);
		int n = Math.min(mDataset.getSeriesCount(), r.getSeriesRendererCount());
		for (int s = 0; s < n; s++) {
			XYSeries series = mDataset.getSeriesAt(s);
			XYSeriesRenderer sr = r.getSeriesRendererAt(s);
			int count = series.getItemCount();
			float[] xs = new float[count], ys = new float[count];
			Path line = new Path();
			for (int i = 0; i < count; i++) {
				xs[i] = (float) (plot.left + (series.getX(i) - rg[0]) * sx);
				ys[i] = (float) (plot.bottom - (series.getY(i) - rg[2]) * sy);
				if (i == 0)
					line.moveTo(xs[i], ys[i]);
				else
					line.lineTo(xs[i], ys[i]);
			}
			mPaint.setColor(sr.getColor());
			mPaint.setStrokeWidth(sr.getLineWidth());
			mPaint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(line, mPaint);
			mPaint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
			float ps = r.getPointSize();
			for (int i = 0; i < count && sr.getPointStyle() != null; i++) {
				if (sr.getPointStyle() == PointStyle.CIRCLE) {
					canvas.drawCircle(xs[i], ys[i], ps, mPaint);
				} else {
					Path d = new Path();
					d.moveTo(xs[i], ys[i] - ps);
					d.lineTo(xs[i] + ps, ys[i]);
					d.lineTo(xs[i], ys[i] + ps);
					d.lineTo(xs[i] - ps, ys[i]);
					d.close();
					canvas.drawPath(d, mPaint);
				}
			}
			if (sr.isDisplayChartValues()) {
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setTextSize(sr.getChartValuesTextSize());
				mPaint.setTextAlign(Paint.Align.CENTER);
				for (int i = 0; i < count; i++)
					canvas.drawText(mFormat.format(series.getY(i)), xs[i], ys[i] - ps - 2, mPaint);
				mPaint.setTextSize(r.getLabelsTextSize());
			}
		}
		canvas.restore();
	}

	private void drawXLabel(Canvas canvas, RectF plot, float px, String text) {
		if (mRenderer.isShowGrid()) {
			mPaint.setColor(mRenderer.getGridColor());
			canvas.drawLine(px, plot.top, px, plot.bottom, mPaint);
		}
		if (mRenderer.isShowLabels()) {
			mPaint.setColor(mRenderer.getXLabelsColor());
			canvas.drawText(text, px, plot.bottom + mPaint.getTextSize(), mPaint);
		}
	}

	/**
	 * Only drags are handled here: there is no pinch zoom, which AChartEngine's GraphicalView
	 * offers when zoom is enabled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mRenderer.isPanXEnabled() && !mRenderer.isPanYEnabled())
			return super.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			RectF plot = plotRect();
			double[] rg = range();
			double sx = scale(plot.width(), rg[0], rg[1]);
			double sy = scale(plot.height(), rg[2], rg[3]);
			if (mRenderer.isPanXEnabled() && sx > 0) {
				double dx = (mLastX - event.getX()) / sx;
				mRenderer.setXAxisMin(rg[0] + dx);
				mRenderer.setXAxisMax(rg[1] + dx);
			}
			if (mRenderer.isPanYEnabled() && sy > 0) {
				double dy = (event.getY() - mLastY) / sy;
				mRenderer.setYAxisMin(rg[2] + dy);
				mRenderer.setYAxisMax(rg[3] + dy);
			}
			invalidate();
		}
		mLastX = event.getX();
		mLastY = event.getY();
		return true;
	}
}
