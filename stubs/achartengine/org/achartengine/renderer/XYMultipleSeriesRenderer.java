// Stand-in for the chart library org.achartengine (not served by any registry); written only
// from what the app's diagrams call.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * How the whole chart is drawn: the shown value range, bar width, margins, axes, grid, text
 * labels, and whether it can be zoomed and panned. Zoom and pan change the shown range kept
 * here.
 */
public class XYMultipleSeriesRenderer
{
	private final List<XYSeriesRenderer> m_seriesRenderers = new ArrayList<>();

	/**
	 * A range that is never set stays 0 in this stub, unlike AChartEngine, which then fits the
	 * axes to the data.
	 */
	private double m_xMin;
	private double m_xMax;
	private double m_yMin;
	private double m_yMax;
	/**
	 * Left unset, this stays 0 and bars have no width, unlike AChartEngine, which then sizes bars
	 * from the spacing of the points.
	 */
	private float m_barWidth;

	// top, left, bottom, right in pixels
	private int[] m_margins = { 20, 30, 10, 20 };
	private int m_marginsColor = Color.TRANSPARENT;

	private boolean m_zoomXEnabled = true;
	private boolean m_zoomYEnabled = true;
	private boolean m_externalZoomEnabled;
	private boolean m_panXEnabled = true;
	private boolean m_panYEnabled = true;
	// xMin, xMax, yMin, yMax the shown range may not leave; null for none
	private double[] m_panLimits;
	private double[] m_zoomLimits;

	private boolean m_showGridX;
	private boolean m_showGridY;
	private int m_gridColor = Color.GRAY;
	private boolean m_showAxes = true;
	private int m_xAxisColor = Color.GRAY;
	private int m_yAxisColor = Color.GRAY;
	private boolean m_displayValues;

	private boolean m_showLabels = true;
	private float m_labelsTextSize = 10;
	private final Map<Double, String> m_xTextLabels = new TreeMap<>();
	private final Map<Double, String> m_yTextLabels = new TreeMap<>();
	private float m_xLabelsAngle;
	private Paint.Align m_xLabelsAlign = Paint.Align.CENTER;
	private int m_xLabelsColor = Color.GRAY;
	private Paint.Align m_yLabelsAlign = Paint.Align.CENTER;
	// Only scale 0 is used, so one colour serves all scales.
	private int m_yLabelsColor = Color.GRAY;
	private float m_yLabelsPadding;

	public void addSeriesRenderer(XYSeriesRenderer renderer)
	{
		m_seriesRenderers.add(renderer);
	}

	public XYSeriesRenderer getSeriesRendererAt(int index)
	{
		return m_seriesRenderers.get(index);
	}

	public void setXAxisMin(double min)
	{
		m_xMin = min;
	}

	public double getXAxisMin()
	{
		return m_xMin;
	}

	public void setXAxisMax(double max)
	{
		m_xMax = max;
	}

	public double getXAxisMax()
	{
		return m_xMax;
	}

	public void setYAxisMin(double min)
	{
		m_yMin = min;
	}

	public double getYAxisMin()
	{
		return m_yMin;
	}

	public void setYAxisMax(double max)
	{
		m_yMax = max;
	}

	public double getYAxisMax()
	{
		return m_yMax;
	}

	/** Bar width in pixels. */
	public void setBarWidth(float width)
	{
		m_barWidth = width;
	}

	public float getBarWidth()
	{
		return m_barWidth;
	}

	/** Margins around the plot in pixels: top, left, bottom, right. */
	public void setMargins(int[] margins)
	{
		m_margins = margins;
	}

	public int[] getMargins()
	{
		return m_margins;
	}

	public void setMarginsColor(int color)
	{
		m_marginsColor = color;
	}

	public int getMarginsColor()
	{
		return m_marginsColor;
	}

	/** This stand-in has no zoom buttons, so this has no effect. */
	public void setZoomButtonsVisible(boolean visible)
	{
	}

	public void setZoomEnabled(boolean x, boolean y)
	{
		m_zoomXEnabled = x;
		m_zoomYEnabled = y;
	}

	public boolean isZoomXEnabled()
	{
		return m_zoomXEnabled;
	}

	public boolean isZoomYEnabled()
	{
		return m_zoomYEnabled;
	}

	/** Lets code outside the chart zoom it (GraphicalView.zoomIn). */
	public void setExternalZoomEnabled(boolean enabled)
	{
		m_externalZoomEnabled = enabled;
	}

	public boolean isExternalZoomEnabled()
	{
		return m_externalZoomEnabled;
	}

	public void setPanEnabled(boolean x, boolean y)
	{
		m_panXEnabled = x;
		m_panYEnabled = y;
	}

	public boolean isPanXEnabled()
	{
		return m_panXEnabled;
	}

	public boolean isPanYEnabled()
	{
		return m_panYEnabled;
	}

	/** xMin, xMax, yMin, yMax that panning keeps the shown range inside. */
	public void setPanLimits(double[] limits)
	{
		m_panLimits = limits;
	}

	public double[] getPanLimits()
	{
		return m_panLimits;
	}

	/** xMin, xMax, yMin, yMax that zooming keeps the shown range inside. */
	public void setZoomLimits(double[] limits)
	{
		m_zoomLimits = limits;
	}

	public double[] getZoomLimits()
	{
		return m_zoomLimits;
	}

	/** This stand-in reports no clicks, so this has no effect. */
	public void setClickEnabled(boolean enabled)
	{
	}

	/** Grid lines at both axes' text labels. */
	public void setShowGrid(boolean show)
	{
		m_showGridX = show;
		m_showGridY = show;
	}

	/** Horizontal grid lines at the y text labels. */
	public void setShowGridY(boolean show)
	{
		m_showGridY = show;
	}

	public boolean isShowGridX()
	{
		return m_showGridX;
	}

	public boolean isShowGridY()
	{
		return m_showGridY;
	}

	public void setGridColor(int color)
	{
		m_gridColor = color;
	}

	public int getGridColor()
	{
		return m_gridColor;
	}

	public void setShowAxes(boolean show)
	{
		m_showAxes = show;
	}

	public boolean isShowAxes()
	{
		return m_showAxes;
	}

	public void setXAxisColor(int color)
	{
		m_xAxisColor = color;
	}

	public int getXAxisColor()
	{
		return m_xAxisColor;
	}

	public void setYAxisColor(int color)
	{
		m_yAxisColor = color;
	}

	public int getYAxisColor()
	{
		return m_yAxisColor;
	}

	/** This stand-in draws no legend, so this has no effect. */
	public void setShowLegend(boolean show)
	{
	}

	/** Values are written above bars whose series renderer displays chart values too. */
	public void setDisplayValues(boolean display)
	{
		m_displayValues = display;
	}

	public boolean isDisplayValues()
	{
		return m_displayValues;
	}

	public void setShowLabels(boolean show)
	{
		m_showLabels = show;
	}

	public boolean isShowLabels()
	{
		return m_showLabels;
	}

	public void setLabelsTextSize(float size)
	{
		m_labelsTextSize = size;
	}

	public float getLabelsTextSize()
	{
		return m_labelsTextSize;
	}

	/**
	 * The count of evenly spaced number labels. The diagrams set 0 and use text labels only, and
	 * this stand-in draws text labels only, so this has no effect.
	 */
	public void setXLabels(int count)
	{
	}

	/** As setXLabels, for the y axis. */
	public void setYLabels(int count)
	{
	}

	public void addXTextLabel(double x, String text)
	{
		m_xTextLabels.put(x, text);
	}

	public void clearXTextLabels()
	{
		m_xTextLabels.clear();
	}

	public Map<Double, String> getXTextLabels()
	{
		return m_xTextLabels;
	}

	public void addYTextLabel(double y, String text)
	{
		m_yTextLabels.put(y, text);
	}

	public void clearYTextLabels()
	{
		m_yTextLabels.clear();
	}

	public Map<Double, String> getYTextLabels()
	{
		return m_yTextLabels;
	}

	/** Rotation of the x labels in degrees, clockwise. */
	public void setXLabelsAngle(float angle)
	{
		m_xLabelsAngle = angle;
	}

	public float getXLabelsAngle()
	{
		return m_xLabelsAngle;
	}

	public void setXLabelsAlign(Paint.Align align)
	{
		m_xLabelsAlign = align;
	}

	public Paint.Align getXLabelsAlign()
	{
		return m_xLabelsAlign;
	}

	public void setXLabelsColor(int color)
	{
		m_xLabelsColor = color;
	}

	public int getXLabelsColor()
	{
		return m_xLabelsColor;
	}

	public void setYLabelsAlign(Paint.Align align)
	{
		m_yLabelsAlign = align;
	}

	public Paint.Align getYLabelsAlign()
	{
		return m_yLabelsAlign;
	}

	/**
	 * The scale is ignored in this stub, unlike AChartEngine, which keeps one colour per scale.
	 */
	public void setYLabelsColor(int scale, int color)
	{
		m_yLabelsColor = color;
	}

	public int getYLabelsColor()
	{
		return m_yLabelsColor;
	}

	/** Gap in pixels between the y labels and the plot. */
	public void setYLabelsPadding(float padding)
	{
		m_yLabelsPadding = padding;
	}

	public float getYLabelsPadding()
	{
		return m_yLabelsPadding;
	}
}
