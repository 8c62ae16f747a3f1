// Stand-in for AChartEngine (not served by any registry here): an XY series: its title, scale, points and text annotations.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
	public final String title;
	public final int scale;
	/** Points as {x, y}. */
	public final List<double[]> points = new ArrayList<double[]>();
	public final List<String> annotations = new ArrayList<String>();
	/** Where each annotation goes, as {x, y}. */
	public final List<double[]> annotationPoints = new ArrayList<double[]>();

	public XYSeries(String title, int scale) {
		this.title = title;
		this.scale = scale;
	}

	public void add(double x, double y) {
		points.add(new double[] { x, y });
	}

	public void addAnnotation(String text, double x, double y) {
		annotations.add(text);
		annotationPoints.add(new double[] { x, y });
	}
}
