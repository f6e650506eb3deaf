// Stand-in for AChartEngine's PointStyle (chart library, not in the Maven registry): the point marks GraphicalView draws.
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE, DIAMOND
}
