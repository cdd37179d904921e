/*
 * Builds the state-dependent track image for a switch: when focused it shows a brand-colored copy
 * of the focused nine-patch resource, otherwise the plain default resource.
 */
package valrodex.ui.generic.drawables;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import valrodex.ui.generic.R;

public class SwitchTrackStateListDrawable extends StateListDrawable {
    
    public SwitchTrackStateListDrawable(Resources res) {
        Drawable focusedDrawable = getColorizedNinePatchDrawable(res, R.drawable.switch_bg_focused_holo_light);
        Drawable defaultDrawable = res.getDrawable(R.drawable.switch_bg_holo_light);

        // The focused entry must come before the wild card, which matches every state; an
        // unfocused track falls through to the default image.
        this.addState(new int[]{android.R.attr.state_focused}, focusedDrawable);
        this.addState(StateSet.WILD_CARD, defaultDrawable);
    }

    @SuppressWarnings("deprecation")
    private Drawable getColorizedNinePatchDrawable(Resources res, int id) {

        Bitmap bmp = BitmapFactory.decodeResource(res, id);
        Bitmap colorbmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        // copied ninepatch chunk needed if drawable is to be used as ninepatch
        byte[] chunk = bmp.getNinePatchChunk();

        int color = res.getColor(R.color.brand_color);
        // With SRC_ATOP the filter color replaces each pixel's color while the pixel keeps its own
        // alpha, so transparent edges stay transparent and opaque areas take the brand color.
        Mode mode = PorterDuff.Mode.SRC_ATOP;
        Canvas can = new Canvas(colorbmp);
        Paint paint = new Paint();
        // apply an effect on the Paint :
        ColorFilter filter = new PorterDuffColorFilter(color, mode);
        paint.setColorFilter(filter);
        // draw the resource to the canvas with the colorized Paint
        can.drawBitmap(bmp, 0f, 0f, paint);

        // The copied chunk keeps the stretchable regions of the source, and the empty Rect is
        // passed as the padding.
        return new NinePatchDrawable(res, colorbmp, chunk, new Rect(), null);
    }

}
