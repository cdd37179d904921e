package valrodex.app.grohe.sensors;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.Pan;

import valrodex.app.grohe.R;
import valrodex.ble.DeviceUiData;

/**
 * create and modify the visualization of statistical data.
 */
public class MonteverdiDiagram {

    private final static String TAG = "MonteverdiDiagram";

    // managing bar chart
    private static Pan m_pan;

    /**
     * create a diagram to visualize statistical historical data.
     *
     * @param values    list of flush records for a 30 days period. the first item
     *                  of the list contains the most recent day.
     * @param ctx       activity used for resources and views
     * @param scrollView the scrollview containing the diagram.
     * @param zoomIndicatorDrawable icon shown while the diagram is zoomed in
     */
    public static View createBarChart(ArrayList<Integer> values, Activity ctx, ScrollView scrollView, Drawable zoomIndicatorDrawable) {

        Resources res = ctx.getResources();

        XYMultipleSeriesRenderer mainRenderer = new XYMultipleSeriesRenderer();
        XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();

        // container with data
        String xYSeriesTitle = "X-Series";
        XYMultipleSeriesDataset dataSet = new XYMultipleSeriesDataset();
        XYSeries xYSeries = new XYSeries(xYSeriesTitle);

        // create dataset
        int maxValue = 0;

        int count = values.size();

        // An empty list still gets one point at (0,0), so the series is never empty. In that case
        // maxValue stays 0 and the axis falls back to the minimum magnitude of 20.
        if (count == 0) {
            xYSeries.add(0, 0);

        } else {
            for (int i = 0; i < count; i++) {

                // With 31 values, index 0 (today) maps to x=30 and index 30 maps to x=0. This
                // matches the x-axis labels, which put today at 30 and thirty days ago at 0.
                int x = count - 1 - i; // inverse order, latest value appears on right side of diagram
                int y = values.get(i);
                xYSeries.add(x, y);

                maxValue = Math.max(y, maxValue);
            }
        }

        // calculate magnitude of max y axis
        int magnitude = 20;

        if (maxValue > 20) {

            if (maxValue > 40) {
                magnitude = (int) Math.ceil(maxValue / 40.0) * 40;
            } else {
                magnitude = 40;
            }
        }

        dataSet.addSeries(xYSeries);

        seriesRenderer.setColor(res.getColor(R.color.chart_bar_color));
        seriesRenderer.setDisplayChartValues(false);
        seriesRenderer.setChartValuesTextSize(res.getDimension(R.dimen.stats_font_size));
        seriesRenderer.setAnnotationsTextSize(res.getDimension(R.dimen.stats_font_size));
        seriesRenderer.setAnnotationsColor(Color.BLACK);

        // container with formatting instructions
        mainRenderer.setBarWidth(res.getDimension(R.dimen.stats_bar_width));

        mainRenderer.setZoomButtonsVisible(false);
        mainRenderer.setZoomEnabled(true, true);
        mainRenderer.setPanEnabled(true, true);
        mainRenderer.setExternalZoomEnabled(true);
        // The x range -1..31 leaves one slot of room beside the bars at 0 and 30. The y limit adds
        // 1 above magnitude, so panning and zooming cannot leave the data window.
        mainRenderer.setPanLimits(new double[]{-1, 31, 0, magnitude + 1});
        mainRenderer.setZoomLimits(new double[]{-1, 31, 0, magnitude + 1});
        mainRenderer.setClickEnabled(false);
        mainRenderer.setShowGrid(true);
        mainRenderer.setShowAxes(true);
        mainRenderer.setShowLegend(false);
        mainRenderer.setDisplayValues(true);
        mainRenderer.setShowLabels(true);
        mainRenderer.setYAxisMin(0);
        // 8% of headroom above the top label keeps the highest bar and label off the top edge. For
        // example, 120 becomes 129.6.
        mainRenderer.setYAxisMax(magnitude + magnitude * 0.08);
        mainRenderer.setYAxisColor(res.getColor(R.color.black));
        mainRenderer.setXAxisMin(-1);
        mainRenderer.setXAxisMax(31);
        mainRenderer.setXAxisColor(res.getColor(R.color.black));
        mainRenderer.setLabelsTextSize(res.getDimension(R.dimen.stats_font_size));

        // Setting 0 turns off the automatic labels, so only the text labels added by
        // addZoomedOutLabels and addZoomedInLabels appear. Those labels are swapped whenever the
        // zoom toggles.
        mainRenderer.setXLabels(0);
        mainRenderer.setXLabelsAngle(270);
        mainRenderer.setXLabelsAlign(Paint.Align.RIGHT);
        mainRenderer.setXLabelsColor(res.getColor(R.color.black));

        mainRenderer.setYLabels(0);
        mainRenderer.setYLabelsColor(0, res.getColor(R.color.black));
        mainRenderer.setYLabelsAlign(Paint.Align.RIGHT);
        mainRenderer.setYLabelsPadding(convertDpToPixel(10, ctx));

        addZoomedOutLabels(mainRenderer, magnitude);

        mainRenderer.setShowGridY(true);
        mainRenderer.setGridColor(res.getColor(R.color.black));
        // The margins are ordered top, left, bottom, right. MonteGestureListener reads index 1 as
        // the left offset of the plot and index 2 as the bottom offset, so both depend on this
        // order.
        mainRenderer.setMargins(new int[]{0, convertDpToPixel(45, ctx), (convertDpToPixel(45, ctx)), 0});

        mainRenderer.setMarginsColor(res.getColor(R.color.white));
        mainRenderer.addSeriesRenderer(seriesRenderer);

        // instantiate view
        BarChart chart = new BarChart(dataSet, mainRenderer, BarChart.Type.DEFAULT);

        m_pan = new Pan(chart);
        
        GraphicalView gView = new GraphicalView(ctx, chart);
        
        // zoom by a factor of 4 per step
        gView.setZoomRate(4f);

        // level indicator for zooming
        // this is a small icon, indicating whether the current behavior is
        // scrolling or zooming
        ImageView zoomIndicator = new ImageView(ctx);
        zoomIndicator.setImageDrawable(zoomIndicatorDrawable);
        zoomIndicator.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(convertDpToPixel(30, ctx), convertDpToPixel(30, ctx));
        params.gravity = Gravity.TOP | Gravity.RIGHT;

        FrameLayout frameLayout = new FrameLayout(ctx);
        frameLayout.addView(gView);
        frameLayout.addView(zoomIndicator, params);

        // when chart is zoomed in, it can happen that the horizontal dimension is out of bounds
        // i want normal scrolling events propagated.
        // the gesture detector modifies a boolean which is queried by the touch event listener.
        // in case of an active zoom, the touch event listener does not handle the event but passes
        // it to the scrollview.
        MonteGestureListener gestureListener = new MonteGestureListener(mainRenderer, gView, zoomIndicator, magnitude);
        final GestureDetector gestureDetector = new GestureDetector(ctx, gestureListener);

        gView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // multi touch is used by gview itself for zooming
                // this does not work with my modified zoom mode
                if (event.getPointerCount() > 1) {
                    return true;
                }

                boolean hasConsumed = gestureDetector.onTouchEvent(event);

                if (hasConsumed) {
                    return true;
                } else {

                    // While zoomed, returning false leaves the event to the chart. Blocking
                    // interception between DOWN and UP keeps the ScrollView from taking the drag,
                    // so the chart can pan. When not zoomed, the event is consumed, but the
                    // ScrollView is still allowed to intercept vertical scrolls.
                    final boolean isZoomed = gestureListener.isZoomed();
                    if (isZoomed) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                scrollView.requestDisallowInterceptTouchEvent(true);
                                return false;

                            case MotionEvent.ACTION_UP:
                                scrollView.requestDisallowInterceptTouchEvent(false);
                                return false;

                        }
                        return false;
                    }

                    return true;
                }
            }
        });

        return frameLayout;
    }

    /**
     * The zoomed-out labels mark every fifth day from x=30 (today) down to x=0 (thirty days back).
     * There are four y labels at quarter steps. For magnitude 120, these are 30, 60, 90 and 120.
     */
    private static void addZoomedOutLabels(XYMultipleSeriesRenderer mainRenderer, int magnitude) {
        // append x-axis labels
        SimpleDateFormat fmt = new SimpleDateFormat("dd.MM.yy");

        Calendar cal = Calendar.getInstance();
        Date today = new Date(System.currentTimeMillis());

        int labelXValue = 0;

        for (int i = 0; i <= 30; i += 5) {
            // xlabel
            cal.setTime(today);
            cal.add(Calendar.DAY_OF_YEAR, -i);
            labelXValue = 30 - i;
            mainRenderer.addXTextLabel(labelXValue, fmt.format(cal.getTime()));
        }

        int labelYStep = magnitude / 4;
        int labelYValue = labelYStep;

        for (int j = 0; j < 4; j++) {
            mainRenderer.addYTextLabel(labelYValue, String.valueOf(labelYValue));
            labelYValue += labelYStep;
        }
    }

    /**
     * The zoomed-in labels mark every day from 0 to 30. There are 21 y labels in twentieths. For
     * magnitude 120, that gives 6, 12, up to 126, with the last one just above the top.
     */
    private static void addZoomedInLabels(XYMultipleSeriesRenderer mainRenderer, int magnitude) {
        // append x-axis labels
        SimpleDateFormat fmt = new SimpleDateFormat("dd.MM.yy");

        Calendar cal = Calendar.getInstance();
        Date today = new Date(System.currentTimeMillis());

        int labelXValue = 0;

        for (int i = 0; i <= 30; i++) {
            // xlabel
            cal.setTime(today);
            cal.add(Calendar.DAY_OF_YEAR, -i);
            labelXValue = 30 - i;
            mainRenderer.addXTextLabel(labelXValue, fmt.format(cal.getTime()));
        }

        int labelYStep = magnitude / 20;
        int labelYValue = labelYStep;

        for (int j = 0; j <= 20; j++) {
            mainRenderer.addYTextLabel(labelYValue, String.valueOf(labelYValue));
            labelYValue += labelYStep;
        }
    }

    /**
     * analyze statistical data to find maximum and minimum flush amount. for each of these values the date is extracted.
     *
     * @param uiData     containing the statistical data
     * @param minarg     text argument to be placed for minimum values
     * @param maxarg     text argument to be placed for maximum values
     * @return min/max string pair
     */
    public static Pair<String, String> createMinMaxValueStrings(DeviceUiData uiData, String minarg, String maxarg) {

        Calendar cal = Calendar.getInstance();
        Date today = new Date(System.currentTimeMillis());

        SimpleDateFormat fmt = new SimpleDateFormat("dd.MM.yy");

        ArrayList<Integer> values = uiData.getStats();
        // As in the bar chart, an empty list counts as a single day without use
        if (values.isEmpty()) {
            values = new ArrayList<>(Collections.singletonList(0));
        }
        int count = values.size();

        int maxvalue = Integer.MIN_VALUE;
        int minvalue = Integer.MAX_VALUE;
        int minvalue_position = -1;
        int maxvalue_position = -1;

        for (int i = 0; i < count; i++) {

            int next = values.get(i);

            // The strict comparisons keep the first occurrence, which is the most recent day, when
            // several days share the same min or max.
            if (next > maxvalue) {
                maxvalue = next;
                maxvalue_position = i;
            }

            if (next < minvalue) {
                minvalue = next;
                minvalue_position = i;
            }
        }

        cal.setTime(today);
        cal.add(Calendar.DAY_OF_YEAR, -minvalue_position);
        String minvaluestring = minarg + ": " + values.get(minvalue_position) + " " + fmt.format(cal.getTime());

        cal.setTime(today);
        cal.add(Calendar.DAY_OF_YEAR, -maxvalue_position);
        String maxvaluestring = maxarg + ": " + values.get(maxvalue_position) + " " + fmt.format(cal.getTime());

        return new Pair<String, String>(minvaluestring, maxvaluestring);
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp
     *            A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @param context
     *            Context to get resources and device specific display metrics
     * @return An int value to represent px equivalent to dp depending on device density
     */
    private static int convertDpToPixel(int dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The baseline is 160 dpi, and the result is truncated. For example, 45 dp at 320 dpi
        // gives 90 px, and 10 dp at 240 dpi gives 15 px.
        return (int) (dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * This listener toggles between the zoomed-out and zoomed-in states on each double tap. It
     * swaps the axis labels and shows or hides the indicator, and its isZoomed flag controls how
     * the touch listener routes events.
     */
    private static class MonteGestureListener extends GestureDetector.SimpleOnGestureListener {
        private boolean isZoomed = false;
        private XYMultipleSeriesRenderer renderer;
        private GraphicalView view;
        private int magnitude;
        private ImageView zoomIndicator;

        public MonteGestureListener(XYMultipleSeriesRenderer renderer, GraphicalView view, ImageView zoomIndicator, int magnitude) {
            this.renderer = renderer;
            this.view = view;
            this.zoomIndicator = zoomIndicator;
            this.magnitude = magnitude;
        }

        public boolean isZoomed() {
            return isZoomed;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {

            // The labels are cleared before either branch adds its own set. Otherwise the
            // zoomed-in and zoomed-out labels would pile up on the axes.
            renderer.clearXTextLabels();
            renderer.clearYTextLabels();

            if (isZoomed) {
                view.zoomReset();

                addZoomedOutLabels(renderer, magnitude);

                isZoomed = false;
                zoomIndicator.setVisibility(View.INVISIBLE);

            } else {

                // setting of zoom center to touch location

                // location of the touch event
                int clickX = (int) event.getX();
                int clickY = (int) event.getY();

                Log.v(TAG, "Double Click: " + clickX + " / " + clickY);

                // dimension of this view
                int viewxmax = view.getWidth();
                int viewymax = view.getHeight();

                Log.v(TAG, "View width/height " + viewxmax + " / " + viewymax);

                // dimension of the graph
                int xmaxgraph = viewxmax - renderer.getMargins()[1];
                int ymaxgraph = viewymax - renderer.getMargins()[2];

                Log.v(TAG, "Chart width/height " + xmaxgraph + " / " + ymaxgraph);

                // upper left corner of the graph
                int chartleftX = renderer.getMargins()[1];
                int chartleftY = 0;

                Log.v(TAG, "Upper left chart corner: " + chartleftX + " / " + chartleftY);

                // difference between the touch point and the upper left corner of the graph
                // this is a variable, for which as long as it is within chart boundaries, I wish to keep it that way.
                // when zooming, the scale factor of the view must be taken into account.
                int deltaX = Math.max(0, clickX - chartleftX);
                // deltaX is clamped to be at least 0, and deltaY is clamped to be at most the plot
                // height. This keeps the anchor point from lying left of or below the plot.
                int deltaY = Math.min(ymaxgraph, clickY + chartleftY);

                Log.v(TAG, "Delta between touch point and upper left: " + deltaX + " / " + deltaY);

                // zooming in shifts the visible area; the pan below moves the touched point
                // back under the touch location.
                view.zoomIn();

                addZoomedInLabels(renderer, magnitude);

                isZoomed = true;
                zoomIndicator.setVisibility(View.VISIBLE);

                // At zoom rate 4, a quarter of the range stays visible around the center. The
                // plot's top-left therefore moves by (4-1)/2 = 1.5 plot sizes. For example, a 600
                // px wide plot shifts its left edge 900 px left.
                int newchartleftX = chartleftX - (int) (xmaxgraph * 1.5);
                int newchartleftY = chartleftY - (int) (ymaxgraph * 1.5);

                Log.v(TAG, "Zoomed upper left: " + newchartleftX + " / " + newchartleftY);

                // with the zoom rate 4, I need to multiply the deltas by 4
                int p1x = newchartleftX + deltaX * 4;
                int p1y = newchartleftY + deltaY * 4;

                Log.v(TAG, "P: " + p1x + " / " + p1y);
                Log.v(TAG, "Pan from:" + p1x + " / " + p1y + "   to:" + clickX + " / " + clickY);

                m_pan.apply(p1x, p1y, clickX, clickY);
            }

            return true;
        }
    }
}
