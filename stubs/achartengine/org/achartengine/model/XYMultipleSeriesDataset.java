// Stand-in for the chart library org.achartengine (not served by any registry); written only
// from what the app's diagrams call.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The series of a chart, in the order they are drawn; series i is drawn with renderer i.
 */
public class XYMultipleSeriesDataset
{
	private final List<XYSeries> m_series = new ArrayList<>();

	public void addSeries(XYSeries series)
	{
		m_series.add(series);
	}

	public XYSeries[] getSeries()
	{
		return m_series.toArray(new XYSeries[0]);
	}
}
