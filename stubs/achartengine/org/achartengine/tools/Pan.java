// Stand-in for the chart library org.achartengine (not served by any registry); written only
// from what the app's diagrams call.
package org.achartengine.tools;

import android.graphics.Rect;

import org.achartengine.chart.BarChart;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Moves the shown range so that the chart content follows a drag on the screen.
 */
public class Pan
{
	private final BarChart m_chart;

	public Pan(BarChart chart)
	{
		m_chart = chart;
	}

	/**
	 * Moves the shown range of each axis with pan enabled so that the value drawn at (oldX, oldY)
	 * comes to (newX, newY), in pixels of the last drawn plot. The range is then moved back inside
	 * the pan limits where it fits in them.
	 */
	public void apply(float oldX, float oldY, float newX, float newY)
	{
		XYMultipleSeriesRenderer renderer = m_chart.getRenderer();
		Rect plot = m_chart.getPlot();
		if (plot.width() <= 0 || plot.height() <= 0)
		{
			return;
		}
		double[] limits = renderer.getPanLimits();
		if (renderer.isPanXEnabled())
		{
			double min = renderer.getXAxisMin();
			double max = renderer.getXAxisMax();
			double shift = -(newX - oldX) * (max - min) / plot.width();
			double[] range = RangeLimits.keepInside(min + shift, max + shift, limits, 0);
			renderer.setXAxisMin(range[0]);
			renderer.setXAxisMax(range[1]);
		}
		if (renderer.isPanYEnabled())
		{
			double min = renderer.getYAxisMin();
			double max = renderer.getYAxisMax();
			// screen y grows downwards, values grow upwards
			double shift = (newY - oldY) * (max - min) / plot.height();
			double[] range = RangeLimits.keepInside(min + shift, max + shift, limits, 2);
			renderer.setYAxisMin(range[0]);
			renderer.setYAxisMax(range[1]);
		}
	}
}
