/*
 * Checks the bar chart made by Diagram.createBarChart by drawing it onto RecordingCanvas. That
 * canvas keeps each rectangle with its paint colour and each text instead of painting. Each test
 * builds the chart for the values 4, 0 and 8 at 660 by 200 pixels. The recorded rectangles are
 * then split by colour into value bars and gray background slots. ReverseActivity answers true for
 * reverse_diagram, so one test can check the reversed layout.
 */
package valrodex.ui.generic.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import valrodex.ui.generic.R;

@RunWith(RobolectricTestRunner.class)
public class DiagramTest {

    private Activity m_activity;
    private View m_chart;

    /** Keeps what the chart draws: each bar's colour and rectangle, and each text. */
    private static class RecordingCanvas extends Canvas {
        /**
         * bars and colors are parallel lists, so the same index gives a rectangle and the colour
         * it was drawn in.
         */
        final List<float[]> bars = new ArrayList<>();
        final List<Integer> colors = new ArrayList<>();
        final List<String> texts = new ArrayList<>();

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            // Each rectangle is stored as left, top, right, bottom, the order in which the tests
            // read it back.
            bars.add(new float[]{left, top, right, bottom});
            colors.add(paint.getColor());
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        List<float[]> barsOf(int color) {
            List<float[]> result = new ArrayList<>();
            // Matches keep the drawing order, so an index into the result follows the order in
            // which the chart drew that colour.
            for (int i = 0; i < bars.size(); i++)
                if (colors.get(i) == color)
                    result.add(bars.get(i));
            return result;
        }
    }

    /** A build whose chart shows today on the right: reverse_diagram set. */
    public static class ReverseActivity extends Activity {
        @Override
        public Resources getResources() {
            Resources resources = super.getResources();
            // This wraps the real resources so every lookup behaves as before, except that
            // reverse_diagram reads true.
            return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
                @Override
                public boolean getBoolean(int id) {
                    return id == R.bool.reverse_diagram || super.getBoolean(id);
                }
            };
        }
    }

    @Before
    public void createChart() {
        createChart(Activity.class);
    }

    private void createChart(Class<? extends Activity> activity) {
        m_activity = Robolectric.buildActivity(activity).setup().get();
        // With 8 as the largest of the three values, bar heights can be checked against it: the 4
        // is half as high and the 0 is flat.
        m_chart = Diagram.createBarChart(new ArrayList<>(Arrays.asList(4, 0, 8)), m_activity);
        // Exact measure and layout give the view a real width and height before it is drawn.
        m_chart.measure(View.MeasureSpec.makeMeasureSpec(660, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        m_chart.layout(0, 0, 660, 200);
    }

    private RecordingCanvas draw() {
        RecordingCanvas canvas = new RecordingCanvas();
        // Each call draws again, so a change such as a touch shows up on the next canvas.
        m_chart.draw(canvas);
        return canvas;
    }

    @Test
    public void showsEachValueAsABarOverAFullHeightBackground() {
        RecordingCanvas canvas = draw();

        List<float[]> values = canvas.barsOf(m_activity.getColor(R.color.chart_bar_color));
        assertEquals(3, values.size());
        // A height is bottom minus top. The 8 bar must be twice as high as the 4 bar, and the 0
        // bar must have zero height.
        float height4 = values.get(0)[3] - values.get(0)[1];
        assertTrue(height4 > 0);
        assertEquals(0, values.get(1)[3] - values.get(1)[1], 0.01);
        assertEquals(2 * height4, values.get(2)[3] - values.get(2)[1], 0.01);
        // In the default build the left edges rise in input order.
        assertTrue(values.get(0)[0] < values.get(1)[0] && values.get(1)[0] < values.get(2)[0]);

        // 31 gray slots behind the values, each as high as the largest value
        List<float[]> background = canvas.barsOf(m_activity.getColor(R.color.light_gray));
        assertEquals(31, background.size());
        // Index 30 is the last gray slot, and it must match the 8 bar's height of 2 * height4.
        assertEquals(2 * height4, background.get(30)[3] - background.get(30)[1], 0.01);
    }

    @Test
    public void touchingNextToABarShowsItsValue() {
        float[] bar8 = draw().barsOf(m_activity.getColor(R.color.chart_bar_color)).get(2);
        // beside the bar, in the gap towards the next slot
        float x = bar8[2] + 2;
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN lands at y 100, half the view's height, two pixels right of the 8
        // bar. The 8 must then be among the drawn texts.
        m_chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 100, 0));

        assertTrue(draw().texts.contains("8"));
    }

    @Test
    public void reversedTodayStandsInTheLastSlotLabelledZero() {
        // This rebuilds the chart in ReverseActivity and replaces the one made by the @Before
        // method.
        createChart(ReverseActivity.class);
        RecordingCanvas canvas = draw();

        List<float[]> values = canvas.barsOf(m_activity.getColor(R.color.chart_bar_color));
        List<float[]> background = canvas.barsOf(m_activity.getColor(R.color.light_gray));
        // 8, 0, then today's 4 in slot 31
        assertEquals(background.get(30)[0], values.get(2)[0], 0.01);
        // values.get(0) is the 8, drawn first, and it must line up with gray slot index 28, two
        // slots left of today's slot at index 30.
        assertEquals(background.get(28)[0], values.get(0)[0], 0.01);
    }
}
