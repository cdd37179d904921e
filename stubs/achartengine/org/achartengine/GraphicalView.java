// Stand-in for the chart library org.achartengine (not served by any registry); written only
// from what the app's diagrams call.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.BarChart;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.tools.Pan;
import org.achartengine.tools.RangeLimits;

/**
 * The view that draws a chart over its whole area. A drag pans the chart when its renderer
 * enables panning; zoomIn and zoomReset change the shown range from code.
 */
public class GraphicalView extends View
{
	private final BarChart m_chart;
	private final Pan m_pan;
	private final Paint m_paint = new Paint();
	// the range set before the first zoom or pan: xMin, xMax, yMin, yMax
	private final double[] m_initialRange;
	private float m_zoomRate = 1.5f;
	private float m_lastX;
	private float m_lastY;

	public GraphicalView(Context context, BarChart chart)
	{
		super(context);
		m_chart = chart;
		m_pan = new Pan(chart);
		XYMultipleSeriesRenderer renderer = chart.getRenderer();
		m_initialRange = new double[] { renderer.getXAxisMin(), renderer.getXAxisMax(),
				renderer.getYAxisMin(), renderer.getYAxisMax() };
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		m_chart.draw(canvas, 0, 0, getWidth(), getHeight(), m_paint);
	}

	public void repaint()
	{
		invalidate();
	}

	/** How many times smaller zoomIn makes the shown range. */
	public void setZoomRate(float rate)
	{
		m_zoomRate = rate;
	}

	/**
	 * Shrinks the shown range of each axis with zoom enabled by the zoom rate around its centre,
	 * moved inside the zoom limits. Only works when the renderer enables external zoom.
	 */
	public void zoomIn()
	{
		XYMultipleSeriesRenderer renderer = m_chart.getRenderer();
		if (!renderer.isExternalZoomEnabled())
		{
			return;
		}
		if (renderer.isZoomXEnabled())
		{
			double[] range = zoom(renderer.getXAxisMin(), renderer.getXAxisMax(), renderer.getZoomLimits(), 0);
			renderer.setXAxisMin(range[0]);
			renderer.setXAxisMax(range[1]);
		}
		if (renderer.isZoomYEnabled())
		{
			double[] range = zoom(renderer.getYAxisMin(), renderer.getYAxisMax(), renderer.getZoomLimits(), 2);
			renderer.setYAxisMin(range[0]);
			renderer.setYAxisMax(range[1]);
		}
		repaint();
	}

	private double[] zoom(double min, double max, double[] limits, int offset)
	{
		double centre = (min + max) / 2;
		double half = (max - min) / 2 / m_zoomRate;
		return RangeLimits.keepInside(centre - half, centre + half, limits, offset);
	}

	/** Shows the range that was set before the first zoom or pan again. */
	public void zoomReset()
	{
		XYMultipleSeriesRenderer renderer = m_chart.getRenderer();
		renderer.setXAxisMin(m_initialRange[0]);
		renderer.setXAxisMax(m_initialRange[1]);
		renderer.setYAxisMin(m_initialRange[2]);
		renderer.setYAxisMax(m_initialRange[3]);
		repaint();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		XYMultipleSeriesRenderer renderer = m_chart.getRenderer();
		if (!renderer.isPanXEnabled() && !renderer.isPanYEnabled())
		{
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			m_pan.apply(m_lastX, m_lastY, event.getX(), event.getY());
			repaint();
		}
		m_lastX = event.getX();
		m_lastY = event.getY();
		return true;
	}
}
