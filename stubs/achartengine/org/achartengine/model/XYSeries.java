// Stand-in for the chart library org.achartengine (not served by any registry); written only
// from what the app's diagrams call.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One series of (x, y) points, drawn as one bar each, plus text annotations placed at chart
 * values.
 */
public class XYSeries
{
	private final List<double[]> m_points = new ArrayList<>();
	private final List<String> m_annotations = new ArrayList<>();
	private final List<double[]> m_annotationPoints = new ArrayList<>();

	/** The title would name the series in a legend; this stand-in draws none. */
	public XYSeries(String title)
	{
	}

	/**
	 * Points stay in the order they were added in this stub, unlike AChartEngine, which keeps them
	 * sorted by x.
	 */
	public void add(double x, double y)
	{
		m_points.add(new double[] { x, y });
	}

	public int getItemCount()
	{
		return m_points.size();
	}

	public double getX(int index)
	{
		return m_points.get(index)[0];
	}

	public double getY(int index)
	{
		return m_points.get(index)[1];
	}

	public void addAnnotation(String text, double x, double y)
	{
		m_annotations.add(text);
		m_annotationPoints.add(new double[] { x, y });
	}

	public void clearAnnotations()
	{
		m_annotations.clear();
		m_annotationPoints.clear();
	}

	public int getAnnotationCount()
	{
		return m_annotations.size();
	}

	public String getAnnotationAt(int index)
	{
		return m_annotations.get(index);
	}

	public double getAnnotationX(int index)
	{
		return m_annotationPoints.get(index)[0];
	}

	public double getAnnotationY(int index)
	{
		return m_annotationPoints.get(index)[1];
	}
}
