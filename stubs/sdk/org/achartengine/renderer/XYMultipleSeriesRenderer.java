// Stand-in for AChartEngine's XYMultipleSeriesRenderer (chart library, not in the Maven registry): holds the chart
// settings the app makes; GraphicalView draws with the ranges, colours, labels, grid and series renderers.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Holds the chart settings that GraphicalView draws with. AChartEngine's renderer keeps its axis
 * limits and y label colours per scale, while this one keeps a single set of limits, and
 * GraphicalView only ever asks for scale 0's y label colour.
 */
public class XYMultipleSeriesRenderer {
	private final List<XYSeriesRenderer> mRenderers = new ArrayList<XYSeriesRenderer>();
	private final TreeMap<Double, String> mXTextLabels = new TreeMap<Double, String>();
	// No caller adds y text labels; clearYTextLabels only empties this.
	private final TreeMap<Double, String> mYTextLabels = new TreeMap<Double, String>();
	private final Map<Integer, Integer> mYLabelsColors = new HashMap<Integer, Integer>();
	// NaN: taken from the data
	private double mXMin = Double.NaN, mXMax = Double.NaN, mYMin = Double.NaN, mYMax = Double.NaN;
	private final int[] mMargins = { 20, 30, 10, 20 }; // top, left, bottom, right
	private int mAxesColor = Color.LTGRAY;
	private int mLabelsColor = Color.LTGRAY;
	private int mXLabelsColor = Color.LTGRAY;
	private int mMarginsColor = Color.TRANSPARENT;
	private int mBackgroundColor = Color.BLACK;
	private boolean mApplyBackgroundColor;
	private int mGridColor = Color.argb(75, 200, 200, 200);
	private boolean mShowGrid;
	private boolean mShowLabels = true;
	private boolean mShowAxes = true;
	private float mPointSize = 3;
	private boolean mAntialiasing = true;
	private int mXLabels = 5;
	private int mYLabels = 5;
	private Paint.Align mXLabelsAlign = Paint.Align.CENTER;
	private Paint.Align mYLabelsAlign = Paint.Align.CENTER;
	private float mLabelsTextSize = 10;
	private boolean mPanXEnabled = true, mPanYEnabled = true;
	// Held only: this stand-in has no zoom, title or legend.
	private boolean mExternalZoomEnabled, mZoomButtonsVisible, mZoomXEnabled = true, mZoomYEnabled = true;
	private float mChartTitleTextSize = 15, mAxisTitleTextSize = 12, mLegendTextSize = 12;
	private boolean mFitLegend, mShowLegend = true;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		mRenderers.add(renderer);
	}

	public void removeAllRenderers() {
		mRenderers.clear();
	}

	public int getSeriesRendererCount() {
		return mRenderers.size();
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return mRenderers.get(index);
	}

	public void addXTextLabel(double x, String text) {
		mXTextLabels.put(x, text);
	}

	public void clearXTextLabels() {
		mXTextLabels.clear();
	}

	public SortedMap<Double, String> getXTextLabels() {
		return mXTextLabels;
	}

	public void clearYTextLabels() {
		mYTextLabels.clear();
	}

	public double getXAxisMin() {
		return mXMin;
	}

	public void setXAxisMin(double min) {
		mXMin = min;
	}

	public double getXAxisMax() {
		return mXMax;
	}

	public void setXAxisMax(double max) {
		mXMax = max;
	}

	public double getYAxisMin() {
		return mYMin;
	}

	public void setYAxisMin(double min) {
		mYMin = min;
	}

	public double getYAxisMax() {
		return mYMax;
	}

	public void setYAxisMax(double max) {
		mYMax = max;
	}

	/** {xMin, xMax, yMin, yMax} as set; the scale index is not used (one scale). */
	public double[] getInitialRange(int scale) {
		// Returns the current limits, so after a pan in GraphicalView it gives the panned range.
		// AChartEngine's renderer keeps the first value set for each limit as the initial range.
		return new double[] { mXMin, mXMax, mYMin, mYMax };
	}

	public int[] getMargins() {
		return mMargins;
	}

	public int getAxesColor() {
		return mAxesColor;
	}

	public void setAxesColor(int color) {
		mAxesColor = color;
	}

	public int getLabelsColor() {
		return mLabelsColor;
	}

	public void setLabelsColor(int color) {
		mLabelsColor = color;
	}

	public int getXLabelsColor() {
		return mXLabelsColor;
	}

	public void setXLabelsColor(int color) {
		mXLabelsColor = color;
	}

	/**
	 * A scale with no colour of its own falls back to the current labels colour, so setLabelsColor
	 * also recolours the y labels here. In AChartEngine the y label colours are kept apart, and
	 * setLabelsColor leaves them alone.
	 */
	public int getYLabelsColor(int scale) {
		Integer c = mYLabelsColors.get(scale);
		return c == null ? mLabelsColor : c;
	}

	public void setYLabelsColor(int scale, int color) {
		mYLabelsColors.put(scale, color);
	}

	public int getMarginsColor() {
		return mMarginsColor;
	}

	public void setMarginsColor(int color) {
		mMarginsColor = color;
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	public boolean isApplyBackgroundColor() {
		return mApplyBackgroundColor;
	}

	public void setApplyBackgroundColor(boolean apply) {
		mApplyBackgroundColor = apply;
	}

	public int getGridColor() {
		return mGridColor;
	}

	public void setGridColor(int color) {
		mGridColor = color;
	}

	public boolean isShowGrid() {
		return mShowGrid;
	}

	public void setShowGrid(boolean show) {
		mShowGrid = show;
	}

	public boolean isShowLabels() {
		return mShowLabels;
	}

	public void setShowLabels(boolean show) {
		mShowLabels = show;
	}

	public boolean isShowAxes() {
		return mShowAxes;
	}

	public void setShowAxes(boolean show) {
		mShowAxes = show;
	}

	public float getPointSize() {
		return mPointSize;
	}

	public void setPointSize(float size) {
		mPointSize = size;
	}

	public boolean isAntialiasing() {
		return mAntialiasing;
	}

	public void setAntialiasing(boolean antialiasing) {
		mAntialiasing = antialiasing;
	}

	public int getXLabels() {
		return mXLabels;
	}

	public void setXLabels(int count) {
		mXLabels = count;
	}

	public int getYLabels() {
		return mYLabels;
	}

	public void setYLabels(int count) {
		mYLabels = count;
	}

	public Paint.Align getXLabelsAlign() {
		return mXLabelsAlign;
	}

	public void setXLabelsAlign(Paint.Align align) {
		mXLabelsAlign = align;
	}

	public Paint.Align getYLabelsAlign() {
		return mYLabelsAlign;
	}

	public void setYLabelsAlign(Paint.Align align) {
		mYLabelsAlign = align;
	}

	public float getLabelsTextSize() {
		return mLabelsTextSize;
	}

	public void setLabelsTextSize(float size) {
		mLabelsTextSize = size;
	}

	public boolean isPanXEnabled() {
		return mPanXEnabled;
	}

	public boolean isPanYEnabled() {
		return mPanYEnabled;
	}

	public void setPanEnabled(boolean x, boolean y) {
		mPanXEnabled = x;
		mPanYEnabled = y;
	}

	public void setExternalZoomEnabled(boolean enabled) {
		mExternalZoomEnabled = enabled;
	}

	public void setZoomButtonsVisible(boolean visible) {
		mZoomButtonsVisible = visible;
	}

	public void setZoomEnabled(boolean x, boolean y) {
		mZoomXEnabled = x;
		mZoomYEnabled = y;
	}

	public void setChartTitleTextSize(float size) {
		mChartTitleTextSize = size;
	}

	public void setAxisTitleTextSize(float size) {
		mAxisTitleTextSize = size;
	}

	public void setLegendTextSize(float size) {
		mLegendTextSize = size;
	}

	public void setFitLegend(boolean fit) {
		mFitLegend = fit;
	}

	public void setShowLegend(boolean show) {
		mShowLegend = show;
	}
}
