/*
 * Seek bar that draws a short vertical marker at a default position on its track whenever the
 * thumb is not over that spot. setDefaultValue stores the default in the same units as the bar's
 * progress. onSizeChanged turns it into a pixel x position inside the padded progress area, and
 * onDraw paints the marker over the normal seek bar drawing. The position is computed only on a
 * size change, so the default must be set before the view is sized. With the initial -1, no area
 * is computed and nothing extra is drawn.
 */
package valrodex.app.grohe.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.SeekBar;

public class SliderWithDefault extends SeekBar {
    private int m_defaultValue = -1;
    private int m_defaultMarkerX;
    private Rect m_targetArea;
    /**
     * Minimum distance in pixels kept between the marker and either end of the track.
     */
    private int m_extraMargin;

    private Paint m_fillPaint;
    private Paint m_outlinePaint;
    private int m_strokeWidth;
    /**
     * Half the marker width: the marker spans this many pixels on each side of its x position.
     */
    private int m_markerWidth;

    public SliderWithDefault(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Pixel sizes are fixed here from the display density, before init() uses m_strokeWidth
        // for the outline paint.
        m_extraMargin = convertDpToPixel(9, getContext());
        m_strokeWidth = convertDpToPixel(1, getContext());
        m_markerWidth = convertDpToPixel(2, getContext());

        init();
    }

    public void setDefaultValue(int value) {
        m_defaultValue = value;
    }

    private void init() {
        m_fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_fillPaint.setColor(Color.WHITE);
        m_fillPaint.setStyle(Paint.Style.FILL);

        m_outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_outlinePaint.setColor(0xff1c1d1a);
        m_outlinePaint.setStrokeWidth(m_strokeWidth);
        m_outlinePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if(m_defaultValue == -1) {
            return;
        }

        Drawable progressDrawable = getProgressDrawable();
        if(progressDrawable == null) {
            return;
        }

        Rect bounds = progressDrawable.getBounds();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();

        // The progress drawable's bounds are shifted by the view's left and top padding to place
        // the track area in view coordinates.
        int left = bounds.left + paddingLeft;
        int top = bounds.top + paddingTop;
        int right = bounds.right + paddingLeft;
        int bottom = bounds.bottom + paddingTop;
        m_targetArea = new Rect(left, top, right, bottom);

        // Marker x is left + width * default / max. Example: width 300, left 20, max 100 and
        // default 50 give factor 2.0 and x = 170. A default of 0 makes the float factor infinite,
        // so the offset is 0 and x starts at left.
        float factor = (float)getMax() / m_defaultValue;
        m_defaultMarkerX = (int)(m_targetArea.width() / factor) + m_targetArea.left;

        // Keeps the marker at least m_extraMargin from each end; e.g. with an 18 px margin, an x
        // of left + 5 moves to left + 18. If the track is narrower than two margins, the
        // right-side correction runs last and wins.
        int distance = m_defaultMarkerX - m_targetArea.left;
        if(distance < m_extraMargin) {
            m_defaultMarkerX += (m_extraMargin - distance);
        }
        distance = m_targetArea.right - m_defaultMarkerX;
        if(distance < m_extraMargin) {
            m_defaultMarkerX -= (m_extraMargin - distance);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // No area means no default was set before sizing, or there was no progress drawable.
        if(m_targetArea == null) {
            return;
        }

        // No marker is drawn while its x falls within the thumb's horizontal bounds.
        Rect thumbRect = getThumb().getBounds();
        if(m_defaultMarkerX < thumbRect.left) {
            // Left of the thumb, the marker is a plain white bar, 2 * m_markerWidth wide, spanning
            // the track height.
            canvas.drawRect(
                m_defaultMarkerX - m_markerWidth,
                m_targetArea.top,
                m_defaultMarkerX + m_markerWidth,
                m_targetArea.bottom,
                m_fillPaint);
        } else if (m_defaultMarkerX > thumbRect.right) {
            // Right of the thumb, the bar reaches m_markerWidth above and below the track and gets
            // outline strokes on both vertical edges.
            canvas.drawRect(
                    m_defaultMarkerX - m_markerWidth,
                    m_targetArea.top - m_markerWidth,
                    m_defaultMarkerX + m_markerWidth,
                    m_targetArea.bottom + m_markerWidth,
                    m_fillPaint);
            canvas.drawLine(
                    m_defaultMarkerX - m_markerWidth,
                    m_targetArea.top,
                    m_defaultMarkerX - m_markerWidth,
                    m_targetArea.bottom,
                    m_outlinePaint);
            canvas.drawLine(
                    m_defaultMarkerX + m_markerWidth,
                    m_targetArea.top,
                    m_defaultMarkerX + m_markerWidth,
                    m_targetArea.bottom,
                    m_outlinePaint);
        }
    }

    private static int convertDpToPixel(int dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi / 160 and truncates; e.g. 9 dp at 320 dpi gives 18 px.
        return (int) (dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }
}
