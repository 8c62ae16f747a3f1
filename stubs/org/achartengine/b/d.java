// Stand-in for AChartEngine (not served by any registry here): an XY series: its title, scale, points and text annotations.
package org.achartengine.b;

import java.util.ArrayList;
import java.util.List;

public class d {
	public final String title;
	public final int scale;
	/** Points as {x, y}. */
	public final List<double[]> points = new ArrayList<double[]>();
	public final List<String> annotations = new ArrayList<String>();
	/** Where each annotation goes, as {x, y}. */
	public final List<double[]> annotationPoints = new ArrayList<double[]>();

	public d(String title, int scale) {
		this.title = title;
		this.scale = scale;
	}

	/** Adds a point. */
	public void a(double x, double y) {
		points.add(new double[] { x, y });
	}

	/** Adds an annotation at (x, y). */
	public void a(String text, double x, double y) {
		annotations.add(text);
		annotationPoints.add(new double[] { x, y });
	}
}
