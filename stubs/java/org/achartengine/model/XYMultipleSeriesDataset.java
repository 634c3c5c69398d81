/*
 * Stand-in for AChartEngine's XYMultipleSeriesDataset.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {

	/**
	 * Only TimeSeries; AChartEngine's dataset takes any XYSeries.
	 */
	private final List<TimeSeries> series = new ArrayList<TimeSeries>();

	public void addSeries(TimeSeries timeSeries) {
		series.add(timeSeries);
	}

	public void removeSeries(TimeSeries timeSeries) {
		series.remove(timeSeries);
	}

	public int getSeriesCount() {
		return series.size();
	}

	public TimeSeries getSeriesAt(int index) {
		return series.get(index);
	}
}
