// Stand-in for the chart library org.achartengine (not served by any registry); written only
// from what the app's diagrams call.
package org.achartengine.model;

/**
 * The bar found under a screen position: its series, and the point's x and y values.
 */
public class SeriesSelection
{
	private final int m_seriesIndex;
	private final double m_xValue;
	private final double m_value;

	/**
	 * AChartEngine's selection also carries the point index (getPointIndex); this stub has none.
	 */
	public SeriesSelection(int seriesIndex, double xValue, double value)
	{
		m_seriesIndex = seriesIndex;
		m_xValue = xValue;
		m_value = value;
	}

	public int getSeriesIndex()
	{
		return m_seriesIndex;
	}

	public double getXValue()
	{
		return m_xValue;
	}

	public double getValue()
	{
		return m_value;
	}
}
