// Stand-in for the chart library org.achartengine (not served by any registry); written only
// from what the app's diagrams call.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Map;

import org.achartengine.model.Point;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Draws each point of each series as a bar from 0 up to its y value, centred on its x value and
 * as wide as the renderer's bar width, inside the renderer's shown range. The plot is the drawn
 * area minus the margins; below it, at least one and a half label heights are kept for the x
 * labels. The plot of the last draw maps values to screen positions and back.
 */
public class BarChart
{
	public enum Type
	{
		/** The series' bars stand side by side around each x value. */
		DEFAULT,
		/** The series' bars stand on top of each other at each x value, later series in front. */
		STACKED
	}

	private final XYMultipleSeriesDataset m_dataset;
	private final XYMultipleSeriesRenderer m_renderer;
	private final Type m_type;
	private final Rect m_plot = new Rect();

	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type)
	{
		m_dataset = dataset;
		m_renderer = renderer;
		m_type = type;
	}

	public XYMultipleSeriesDataset getDataset()
	{
		return m_dataset;
	}

	public XYMultipleSeriesRenderer getRenderer()
	{
		return m_renderer;
	}

	/** The plot area of the last draw, in pixels. */
	public Rect getPlot()
	{
		return m_plot;
	}

	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint)
	{
		int[] margins = m_renderer.getMargins();
		int bottom = margins[2];
		if (m_renderer.isShowLabels() && !m_renderer.getXTextLabels().isEmpty())
		{
			bottom = Math.max(bottom, (int) (m_renderer.getLabelsTextSize() * 1.5f));
		}
		m_plot.set(x + margins[1], y + margins[0], x + width - margins[3], y + height - bottom);

		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(m_renderer.getMarginsColor());
		canvas.drawRect(x, y, x + width, m_plot.top, paint);
		canvas.drawRect(x, m_plot.bottom, x + width, y + height, paint);
		canvas.drawRect(x, m_plot.top, m_plot.left, m_plot.bottom, paint);
		canvas.drawRect(m_plot.right, m_plot.top, x + width, m_plot.bottom, paint);

		drawGrid(canvas, paint);

		canvas.save();
		canvas.clipRect(m_plot);
		XYSeries[] series = m_dataset.getSeries();
		for (int i = 0; i < series.length; i++)
		{
			XYSeriesRenderer seriesRenderer = m_renderer.getSeriesRendererAt(i);
			for (int p = 0; p < series[i].getItemCount(); p++)
			{
				float[] bar = getBar(i, series.length, series[i].getX(p), series[i].getY(p));
				paint.setColor(seriesRenderer.getColor());
				canvas.drawRect(bar[0], bar[1], bar[2], bar[3], paint);
				if (m_renderer.isDisplayValues() && seriesRenderer.isDisplayChartValues())
				{
					// A whole value is written as "5.0" in this stub, unlike AChartEngine, which
					// writes it as "5".
					drawText(canvas, paint, String.valueOf(series[i].getY(p)), (bar[0] + bar[2]) / 2,
							Math.min(bar[1], bar[3]) - 2, seriesRenderer.getChartValuesTextSize(),
							seriesRenderer.getColor(), Paint.Align.CENTER, 0);
				}
			}
			for (int a = 0; a < series[i].getAnnotationCount(); a++)
			{
				double[] point = toScreenPoint(new double[] { series[i].getAnnotationX(a), series[i].getAnnotationY(a) });
				drawText(canvas, paint, series[i].getAnnotationAt(a), (float) point[0], (float) point[1],
						seriesRenderer.getAnnotationsTextSize(), seriesRenderer.getAnnotationsColor(), Paint.Align.CENTER, 0);
			}
		}
		canvas.restore();

		if (m_renderer.isShowAxes())
		{
			paint.setColor(m_renderer.getXAxisColor());
			canvas.drawLine(m_plot.left, m_plot.bottom, m_plot.right, m_plot.bottom, paint);
			paint.setColor(m_renderer.getYAxisColor());
			canvas.drawLine(m_plot.left, m_plot.top, m_plot.left, m_plot.bottom, paint);
		}

		if (m_renderer.isShowLabels())
		{
			float textSize = m_renderer.getLabelsTextSize();
			for (Map.Entry<Double, String> label : m_renderer.getXTextLabels().entrySet())
			{
				if (label.getKey() >= m_renderer.getXAxisMin() && label.getKey() <= m_renderer.getXAxisMax())
				{
					float sx = (float) toScreenPoint(new double[] { label.getKey(), 0 })[0];
					drawText(canvas, paint, label.getValue(), sx, m_plot.bottom + textSize, textSize,
							m_renderer.getXLabelsColor(), m_renderer.getXLabelsAlign(), m_renderer.getXLabelsAngle());
				}
			}
			for (Map.Entry<Double, String> label : m_renderer.getYTextLabels().entrySet())
			{
				if (label.getKey() >= m_renderer.getYAxisMin() && label.getKey() <= m_renderer.getYAxisMax())
				{
					float sy = (float) toScreenPoint(new double[] { 0, label.getKey() })[1];
					drawText(canvas, paint, label.getValue(), m_plot.left - m_renderer.getYLabelsPadding(), sy + textSize / 3,
							textSize, m_renderer.getYLabelsColor(), m_renderer.getYLabelsAlign(), 0);
				}
			}
		}
	}

	private void drawGrid(Canvas canvas, Paint paint)
	{
		paint.setColor(m_renderer.getGridColor());
		if (m_renderer.isShowGridX())
		{
			for (double value : m_renderer.getXTextLabels().keySet())
			{
				float sx = (float) toScreenPoint(new double[] { value, 0 })[0];
				if (sx >= m_plot.left && sx <= m_plot.right)
				{
					canvas.drawLine(sx, m_plot.top, sx, m_plot.bottom, paint);
				}
			}
		}
		if (m_renderer.isShowGridY())
		{
			for (double value : m_renderer.getYTextLabels().keySet())
			{
				float sy = (float) toScreenPoint(new double[] { 0, value })[1];
				if (sy >= m_plot.top && sy <= m_plot.bottom)
				{
					canvas.drawLine(m_plot.left, sy, m_plot.right, sy, paint);
				}
			}
		}
	}

	private void drawText(Canvas canvas, Paint paint, String text, float x, float y, float size, int color,
			Paint.Align align, float angle)
	{
		paint.setTextSize(size);
		paint.setColor(color);
		paint.setTextAlign(align);
		canvas.save();
		canvas.rotate(angle, x, y);
		canvas.drawText(text, x, y, paint);
		canvas.restore();
	}

	/** left, top, right, bottom in pixels of the bar of series seriesIndex at (x, y). */
	private float[] getBar(int seriesIndex, int seriesCount, double x, double y)
	{
		float width = m_renderer.getBarWidth();
		float centre = (float) toScreenPoint(new double[] { x, 0 })[0];
		if (m_type == Type.DEFAULT)
		{
			centre += (seriesIndex - (seriesCount - 1) / 2f) * width;
		}
		float base = (float) toScreenPoint(new double[] { x, 0 })[1];
		float top = (float) toScreenPoint(new double[] { x, y })[1];
		return new float[] { centre - width / 2, Math.min(base, top), centre + width / 2, Math.max(base, top) };
	}

	/** The screen position in pixels of a chart value { x, y }, in the plot of the last draw. */
	public double[] toScreenPoint(double[] value)
	{
		double sx = m_plot.left + (value[0] - m_renderer.getXAxisMin()) * m_plot.width()
				/ (m_renderer.getXAxisMax() - m_renderer.getXAxisMin());
		double sy = m_plot.bottom - (value[1] - m_renderer.getYAxisMin()) * m_plot.height()
				/ (m_renderer.getYAxisMax() - m_renderer.getYAxisMin());
		return new double[] { sx, sy };
	}

	/**
	 * The bar under a screen position, as drawn last; where bars overlap, the one drawn in front.
	 * Null if the position is on no bar.
	 */
	public SeriesSelection getSeriesAndPointForScreenCoordinate(Point screenPoint)
	{
		XYSeries[] series = m_dataset.getSeries();
		for (int i = series.length - 1; i >= 0; i--)
		{
			for (int p = 0; p < series[i].getItemCount(); p++)
			{
				float[] bar = getBar(i, series.length, series[i].getX(p), series[i].getY(p));
				if (screenPoint.getX() >= bar[0] && screenPoint.getX() <= bar[2]
						&& screenPoint.getY() >= bar[1] && screenPoint.getY() <= bar[3])
				{
					return new SeriesSelection(i, series[i].getX(p), series[i].getY(p));
				}
			}
		}
		return null;
	}
}
