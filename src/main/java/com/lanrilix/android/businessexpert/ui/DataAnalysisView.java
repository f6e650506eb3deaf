/*
 * Draws a single line chart of AnalysisInfo totals with AChartEngine. setData copies the entries,
 * records whether x labels use the third or second part of each date, and keeps the entry whose
 * total sets the top of the y-axis. getGraphicalView then rebuilds the shared dataset and a fresh
 * renderer from that state and returns a new chart view. setData or clearData must be called
 * before getGraphicalView to change what is drawn.
 */
package com.lanrilix.android.businessexpert.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.lanrilix.android.businessexpert.entity.AnalysisInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class DataAnalysisView {

	private PointStyle[] style = new PointStyle[] { PointStyle.CIRCLE, PointStyle.DIAMOND };
	private String[] types = new String[] { "Line" };
	private int[] color = new int[] { Color.argb(0xFF, 0x43, 0x43, 0x43), Color.rgb(0xFA, 0xEE, 0xEE) };
	private Context mContext;
	private GraphicalView view;
	private List<AnalysisInfo> analysisList;
	private boolean xdatatype;
	private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
	private XYSeries series = new XYSeries("折线统计");
	private AnalysisInfo sMax;

	public DataAnalysisView(Context context) {
		mContext = context;
		analysisList = new ArrayList<AnalysisInfo>();
	}

	/**
	 * A null list only empties the entries and leaves the previous date mode and maximum in place.
	 */
	public void setData(List<AnalysisInfo> list, AnalysisInfo av, boolean datetype) {
		analysisList.clear();
		if (list != null) {
			analysisList.addAll(list);
			xdatatype = datetype;
			sMax = av;

		}

	}

	public void clearData() {
		analysisList.clear();
		sMax = null;
	}

	/**
	 * Point i gets x = i and y = the total parsed as a double; a total that fails to parse, such
	 * as empty text, is plotted as 0 instead of failing the whole chart.
	 */
	private XYMultipleSeriesDataset getDataSet() {
		series.clear();
		mDataset.clear();
		for (int i = 0; i < analysisList.size(); i++) {
			try {
				series.add(i, Double.valueOf(analysisList.get(i).total));
			} catch (Exception e) {
				series.add(i, 0);
			}

		}
		mDataset.addSeries(series);
		return mDataset;
	}

	private XYMultipleSeriesRenderer BulidRenderer(XYMultipleSeriesRenderer mRenderer, int[] color, PointStyle[] styles) {

		mRenderer.clearXTextLabels();
		mRenderer.clearYTextLabels();
		mRenderer.removeAllRenderers();
		mRenderer.setExternalZoomEnabled(true);
		mRenderer.setZoomButtonsVisible(true);
		mRenderer.setAxesColor(Color.WHITE);
		mRenderer.setXLabelsColor(Color.argb(0xFF, 0x43, 0x43, 0x43));
		mRenderer.setYLabelsColor(0, Color.argb(0xFF, 0x43, 0x43, 0x43));
		mRenderer.setMarginsColor(0xf4e5c2);
		mRenderer.setXAxisMin(0D);
		// The x range from 0 to 8 shows nine points at once, and later points are reached by
		// panning, which is enabled below.
		mRenderer.setXAxisMax(8D);

		// Without a maximum the chart hides labels, axes and grid; otherwise the y-axis runs from
		// 0 to 1.2 times the maximum total, so 500 gives 600 and leaves headroom above the highest
		// point.
		if (sMax == null) {
			mRenderer.setYAxisMin(0d);
			mRenderer.setYAxisMax(0);
			mRenderer.setShowLabels(false);
			mRenderer.setShowAxes(false);
			mRenderer.setGridColor(Color.argb(0xFF, 0xEE, 0xEE, 0xEE));
			mRenderer.setShowGrid(false);

		} else {
			mRenderer.setYAxisMin(0d);
			mRenderer.setYAxisMax(Double.valueOf(sMax.total)*1.2d);
			mRenderer.setShowLabels(true);
			mRenderer.setShowAxes(false);
			mRenderer.setGridColor(Color.argb(0xFF, 0xEE, 0xEE, 0xEE));
			mRenderer.setShowGrid(true);
		}
		mRenderer.setChartTitleTextSize(0x12);// 标题文字大小
		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setBackgroundColor(0xf4e5c2);
		mRenderer.setPointSize(3f);// 折线上点大小

		mRenderer.setZoomEnabled(true, false);// 放大缩小
		mRenderer.setZoomButtonsVisible(false);
		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(color[0]);
		r.setFillPoints(true);
		r.setChartValuesTextSize(0x10);
		r.setDisplayChartValues(true);
		r.setPointStyle(styles[0]);
		r.setLineWidth(1);// 设置中心线

		mRenderer.addSeriesRenderer(r);
        
		mRenderer.getInitialRange(30);

		mRenderer.setAntialiasing(true);// 消除锯齿
		

		mRenderer.setYLabels(5);
		mRenderer.setXLabelsAlign(Paint.Align.LEFT);
		mRenderer.setYLabelsAlign(Paint.Align.LEFT);
		mRenderer.setPanEnabled(true, true);
		mRenderer.setXLabels(0);
		mRenderer.setAxisTitleTextSize(0x10);// 坐标轴文字大小

		mRenderer.setLabelsColor(Color.argb(0xFF, 0x43, 0x43, 0x43));
		mRenderer.setLabelsTextSize(0x10);
		mRenderer.setLegendTextSize(0x10);// 线条说明文字大小
		mRenderer.setFitLegend(true);
		mRenderer.setShowLegend(false);

		// Dates are split on '-' or '?', so a year-month-day text gives three parts and the label
		// is the month part when xdatatype is false or the day part when true; each date must
		// contain enough parts for that index.
		Pattern mPattern = Pattern.compile("[-?]");
		for (int i = 0; i < analysisList.size(); i++) {

			String[] mDate = mPattern.split(analysisList.get(i).date);
			if (!xdatatype) {
				mRenderer.addXTextLabel(i, mDate[1]);// 坐标轴标签：日期的第二段
			} else {
				mRenderer.addXTextLabel(i, mDate[2]);// 坐标轴标签：日期的第三段
			}
		}

		return mRenderer;
	}

	public GraphicalView getGraphicalView() {
		XYMultipleSeriesDataset dataset;
		XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
		dataset = getDataSet();
		// The dataset is built first and the renderer second, and each call returns a new view
		// built from the current entries.
		mRenderer = BulidRenderer(mRenderer, color, style);
		view = ChartFactory.getCombinedXYChartView(mContext, dataset, mRenderer, types);

		return view;
	}
}
