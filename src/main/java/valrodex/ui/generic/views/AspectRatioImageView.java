/*
 * Sizes the view so its height follows the shown drawable's aspect ratio at whatever width the
 * parent offers. Without a drawable it measures like a plain ImageView.
 */
package valrodex.ui.generic.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that keeps the aspect ratio during resize
 */
public class AspectRatioImageView extends ImageView {

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable img = getDrawable();

        if (img != null) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The height spec is ignored, and the height is rounded up. For example, width 301 and
            // a 200x100 drawable give 301*100/200 = 150.5, so the height is 151.
            setMeasuredDimension(width, (int) Math.ceil((float) width * img.getIntrinsicHeight() / img.getIntrinsicWidth()));
        } else {
            // Without a drawable there is no ratio to apply, so normal ImageView measuring is
            // used.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
