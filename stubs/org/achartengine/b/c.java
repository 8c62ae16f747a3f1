// Stand-in for AChartEngine (not served by any registry here): an XY dataset, a list of series.
package org.achartengine.b;

import java.util.ArrayList;
import java.util.List;

public class c {
	public final List<d> series = new ArrayList<d>();

	public void a(d s) {
		series.add(s);
	}

	public d a(int index) {
		return series.get(index);
	}
}
