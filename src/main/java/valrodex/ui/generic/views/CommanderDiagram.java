/*
 * Builds an achartengine bar chart from a list of integers, placing them in x slots 1 to 31 over
 * one gray background bar per slot, with a text label every five slots. The reverse_diagram
 * resource decides whether values fill the slots forward from the start or backward from the end
 * of the list. The largest value sets both the background bar height and the y range. A touch
 * listener shows the touched value bar's number as an annotation above it. It probes one pixel
 * above the baseline and searches outward left and right when the touch misses a value bar.
 */
package valrodex.ui.generic.views;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.Point;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import valrodex.ui.generic.R;

public class CommanderDiagram {

	private static final String TAG = CommanderDiagram.class.getSimpleName();

	public static GraphicalView createBarChart(ArrayList<Integer> diagramValues, final Activity activity) {
		final Resources res = activity.getResources();
		
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		
		XYSeries background = new XYSeries("B-series");
		final XYSeries valueSeries = new XYSeries("X-Series");

		final int length = diagramValues.size();
		int max = 0;
		// An empty list still gets a single point at x 0 with value 0.
		if (length == 0) {
			valueSeries.add(0.0, 0);
		} else if (activity.getResources().getBoolean(R.bool.reverse_diagram)) {
			// The first value, today, goes to slot 31, which is labelled 0
			for (int i = 0; i < length; i++) {
				int value = diagramValues.get(length - 1 - i);
				// Reverse mode fills from the right and takes values from the end of the list;
				// with 10 values x runs from 22 to 31.
				valueSeries.add(i + 32 - length, value);
				max = Math.max(max, value);
			}
		} else {
			for (int i = 0; i < length; i++) {
				int value = diagramValues.get(i);
				// Forward mode puts list index i at x = i + 1.
				valueSeries.add(i + 1, value);
				max = Math.max(max, value);
			}
		}
		// A max of at least 1 keeps the background bars and the y range non-zero when every value
		// is 0.
		if (max == 0) {
			max = 1;
		}
		
		// One full-height bar for every slot from 1 to 31, added as series 0 ahead of the values.
		for (int i = 0; i < 31; i++) {
			background.add(i + 1, max);
		}
		dataset.addSeries(background);
		dataset.addSeries(valueSeries);

		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setBarWidth(res.getDimension(R.dimen.stats_bar_width));
		renderer.setZoomButtonsVisible(false);
		renderer.setZoomEnabled(false, false);
		renderer.setPanEnabled(false, false);
		renderer.setClickEnabled(false);
		renderer.setShowGrid(false);
		renderer.setShowAxes(false);
		renderer.setShowLegend(false);
		renderer.setDisplayValues(true);
		renderer.setShowLabels(true);
		renderer.setYAxisMin(0);
		// 8% headroom above the tallest bar leaves room for the annotation text.
		renderer.setYAxisMax(max + 0.08 * max);
		// An x range of -1 to 32 leaves a margin around slots 1 to 31.
		renderer.setXAxisMin(-1);
		renderer.setXAxisMax(32);
		// Automatic labels are off, so only the text labels below appear, one every 5 slots.
		renderer.setYLabels(0);
		renderer.setXLabels(0);
		if (activity.getResources().getBoolean(R.bool.reverse_diagram)) {
			renderer.addXTextLabel(31, "0");
			renderer.addXTextLabel(26, "-5");
			renderer.addXTextLabel(21, "-10");
			renderer.addXTextLabel(16, "-15");
			renderer.addXTextLabel(11, "-20");
			renderer.addXTextLabel(6, "-25");
			renderer.addXTextLabel(1, "-30");
		} else {
			renderer.addXTextLabel(31, "30");
			renderer.addXTextLabel(26, "25");
			renderer.addXTextLabel(21, "20");
			renderer.addXTextLabel(16, "15");
			renderer.addXTextLabel(11, "10");
			renderer.addXTextLabel(6, "5");
			renderer.addXTextLabel(1, "0");
		}

		renderer.setLabelsTextSize(res.getDimension(R.dimen.stats_font_size));
		renderer.setXLabelsColor(res.getColor(R.color.black));
		renderer.setMarginsColor(res.getColor(R.color.white));

		renderer.setMargins(new int[] { 0, 0, 0, 0 });

		// Renderers are added in series order: index 0 is light gray for the background and index
		// 1 is the bar color for the values.
		int[] colorResource = { R.color.light_gray, R.color.chart_bar_color };
		XYSeriesRenderer seriesRenderer = null;
		for (int i = 0; i < 2; i++) {
			seriesRenderer = new XYSeriesRenderer();
			seriesRenderer.setColor(res.getColor(colorResource[i]));
			seriesRenderer.setDisplayChartValues(false);
			seriesRenderer.setChartValuesTextSize(res.getDimension(R.dimen.stats_font_size));
			seriesRenderer.setAnnotationsTextSize(res.getDimension(R.dimen.stats_font_size));
			seriesRenderer.setAnnotationsColor(Color.BLACK);
			renderer.addSeriesRenderer(seriesRenderer);
		}

		final BarChart barChart = new BarChart(dataset, renderer, BarChart.Type.STACKED);

		final GraphicalView chartView = new GraphicalView(activity, barChart);
		final int maxValue = max;
		chartView.setOnTouchListener(new View.OnTouchListener() {
			// Gap between a bar's top and its annotation, turned from a dimension into data units
			// by scaling with the chart's max over 255.
			private final double annotationMargin = res.getDimension(R.dimen.stats_annotion_margin) / 255.0 * maxValue; 
			private final int pixelStep = (int) res.getDimension(R.dimen.stats_bar_width);
			// Up to 10 extra probes, alternating sides.
			private final int maxStep = 10;
			private float touchX = 0;
			private float touchY = 0;
			private int dx;
			private int step;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				// Other actions are consumed without touching the annotation, so releasing the
				// touch leaves the last one showing.
				if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
					return true;
				}
				dx = 0;
				step = 1;
				if (action == MotionEvent.ACTION_DOWN) {
					int maxY = chartView.getHeight();
					int minY = (int) barChart.toScreenPoint(new double[] { 0.0, 0.0 })[1];
					int height = maxY - minY;
					// touchY comes out as minY - 1, one pixel above the y = 0 baseline; it is set
					// only on ACTION_DOWN and reused while the finger moves.
					touchY = maxY - height - 1;
				}
				touchX = event.getX();
				SeriesSelection selection = findSelection(touchX, touchY);
				if (selection != null) {
					int x = (int) selection.getXValue();
					int annotation = (int) selection.getValue();
					// Only one annotation is kept: earlier ones are cleared before the new one is
					// placed above the bar's top.
					XYSeries series = barChart.getDataset().getSeries()[1];
					series.clearAnnotations();
					series.addAnnotation(String.valueOf(annotation), x, annotation + annotationMargin);
					chartView.repaint();
				}
				return true;
			}

			// Searches alternately left and right of the touch point for a bar of the value series
			private SeriesSelection findSelection(float x, float y) {
				SeriesSelection selection = barChart.getSeriesAndPointForScreenCoordinate(new Point(x, y));
				if (selection != null) {
					// A hit on any other series, such as the background bar at index 0, ends the
					// search with no selection.
					if (selection.getSeriesIndex() == 1) {
						return selection;
					} else {
						return null;
					}
				}
				if (step > maxStep) {
					return null;
				}
				// Probe offsets run -1, +1, -2, +2 and so on up to +5 bar widths from the touch,
				// so the closest bars on both sides are tried first; after step 10 the search
				// gives up.
				dx += (step % 2 == 0 ? 1 : -1) * step * pixelStep;
				step++;
				return findSelection(touchX + dx, y);
			}
				
		});

		return chartView;
	}
	
}
