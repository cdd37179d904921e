/*
 * Draws one fixed drawable resource as the background and sizes the view so that the drawable
 * keeps its intrinsic aspect ratio at the offered width. All three constructors load the same
 * resource.
 */
package valrodex.ui.generic.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import valrodex.ui.generic.R;

/**
 * View for top background.
 */
public class BannerView extends View {

    private final Drawable logo;

    public BannerView(final Context context) {
        super(context);
        logo = context.getResources().getDrawable(R.drawable.device_list_header);
        setBackground(logo);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        logo = context.getResources().getDrawable(R.drawable.device_list_header);
        setBackground(logo);
    }

    public BannerView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        logo = context.getResources().getDrawable(R.drawable.device_list_header);
        setBackground(logo);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Multiplying before dividing keeps precision in integer math, and any remainder is
        // truncated. For example, a 400x120 drawable at width 1080 gives 120*1080/400 = 324. The
        // height spec is ignored.
        final int desiredHeight = logo.getIntrinsicHeight() * desiredWidth / logo.getIntrinsicWidth();
        setMeasuredDimension(desiredWidth, desiredHeight);
    }
}
