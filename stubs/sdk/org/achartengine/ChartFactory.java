// Stand-in for AChartEngine's ChartFactory (chart library, not in the Maven registry): makes the GraphicalView that
// draws the dataset. Only line charts exist here, so every entry of types is drawn as "Line".
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	public static GraphicalView getCombinedXYChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String[] types) {
		return new GraphicalView(context, dataset, renderer);
	}
}
