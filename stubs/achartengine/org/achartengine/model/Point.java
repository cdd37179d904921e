// Stand-in for the chart library org.achartengine (not served by any registry); written only
// from what the app's diagrams call.
package org.achartengine.model;

/**
 * A screen position in pixels.
 */
public class Point
{
	private final float m_x;
	private final float m_y;

	public Point(float x, float y)
	{
		m_x = x;
		m_y = y;
	}

	public float getX()
	{
		return m_x;
	}

	public float getY()
	{
		return m_y;
	}
}
