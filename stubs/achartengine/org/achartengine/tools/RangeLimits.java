// Stand-in for the chart library org.achartengine (not served by any registry); written only
// from what the app's diagrams call.
package org.achartengine.tools;

/**
 * Keeps a shown range inside limits given as { xMin, xMax, yMin, yMax }.
 */
public class RangeLimits
{
	/**
	 * Moves [min, max] without resizing it so that it lies inside limits[offset]..limits[offset + 1].
	 * A range wider than the limits, or no limits, leave it as it is.
	 */
	public static double[] keepInside(double min, double max, double[] limits, int offset)
	{
		if (limits == null || max - min > limits[offset + 1] - limits[offset])
		{
			return new double[] { min, max };
		}
		if (min < limits[offset])
		{
			return new double[] { limits[offset], limits[offset] + max - min };
		}
		if (max > limits[offset + 1])
		{
			return new double[] { limits[offset + 1] - (max - min), limits[offset + 1] };
		}
		return new double[] { min, max };
	}
}
