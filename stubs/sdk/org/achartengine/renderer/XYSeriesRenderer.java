// Stand-in for AChartEngine's XYSeriesRenderer (chart library, not in the Maven registry): how one series' line is drawn.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
	private int mColor = Color.BLUE;
	private boolean mFillPoints;
	private float mChartValuesTextSize = 10;
	private boolean mDisplayChartValues;
	/**
	 * Null by default, and GraphicalView then draws no point marks; AChartEngine starts this at
	 * PointStyle.POINT.
	 */
	private PointStyle mPointStyle;
	private float mLineWidth = 1;

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public boolean isFillPoints() {
		return mFillPoints;
	}

	public void setFillPoints(boolean fill) {
		mFillPoints = fill;
	}

	public float getChartValuesTextSize() {
		return mChartValuesTextSize;
	}

	public void setChartValuesTextSize(float size) {
		mChartValuesTextSize = size;
	}

	public boolean isDisplayChartValues() {
		return mDisplayChartValues;
	}

	public void setDisplayChartValues(boolean display) {
		mDisplayChartValues = display;
	}

	public PointStyle getPointStyle() {
		return mPointStyle;
	}

	public void setPointStyle(PointStyle style) {
		mPointStyle = style;
	}

	public float getLineWidth() {
		return mLineWidth;
	}

	public void setLineWidth(float width) {
		mLineWidth = width;
	}
}
