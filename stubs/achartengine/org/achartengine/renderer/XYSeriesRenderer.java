// Stand-in for the chart library org.achartengine (not served by any registry); written only
// from what the app's diagrams call.
package org.achartengine.renderer;

import android.graphics.Color;

/**
 * How one series is drawn: its bar colour, and the size and colour of its value and annotation
 * texts.
 */
public class XYSeriesRenderer
{
	private int m_color = Color.BLUE;
	private boolean m_displayChartValues = false;
	private float m_chartValuesTextSize = 10;
	private float m_annotationsTextSize = 10;
	private int m_annotationsColor = Color.BLACK;

	public void setColor(int color)
	{
		m_color = color;
	}

	public int getColor()
	{
		return m_color;
	}

	public void setDisplayChartValues(boolean display)
	{
		m_displayChartValues = display;
	}

	public boolean isDisplayChartValues()
	{
		return m_displayChartValues;
	}

	public void setChartValuesTextSize(float size)
	{
		m_chartValuesTextSize = size;
	}

	public float getChartValuesTextSize()
	{
		return m_chartValuesTextSize;
	}

	public void setAnnotationsTextSize(float size)
	{
		m_annotationsTextSize = size;
	}

	public float getAnnotationsTextSize()
	{
		return m_annotationsTextSize;
	}

	public void setAnnotationsColor(int color)
	{
		m_annotationsColor = color;
	}

	public int getAnnotationsColor()
	{
		return m_annotationsColor;
	}
}
