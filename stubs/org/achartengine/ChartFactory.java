// Stand-in for AChartEngine (not served by any registry here): builds the chart intent from the title and the dataset's points.
package org.achartengine;

import android.content.Context;
import android.content.Intent;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.List;

public final class ChartFactory {
	/**
	 * An intent (action "org.achartengine.CHART", no component) with extras "title", "seriesTitles"
	 * and per series i the double[] "x" + i and "y" + i.
	 */
	public static Intent getLineChartIntent(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			String title) {
		// Context and renderer go unused here, while AChartEngine's factory aims the intent at its
		// GraphicalActivity and rejects a dataset and renderer whose series counts differ.
		Intent intent = new Intent("org.achartengine.CHART").putExtra("title", title);
		String[] titles = new String[dataset.series.size()];
		for (int i = 0; i < titles.length; i++) {
			XYSeries series = dataset.series.get(i);
			titles[i] = series.title;
			List<double[]> points = series.points;
			double[] x = new double[points.size()], y = new double[points.size()];
			for (int k = 0; k < x.length; k++) {
				x[k] = points.get(k)[0];
				y[k] = points.get(k)[1];
			}
			intent.putExtra("x" + i, x).putExtra("y" + i, y);
		}
		return intent.putExtra("seriesTitles", titles);
	}
}
