/*
 * Builds the state-dependent thumb image for a switch. The disabled, pressed and default images
 * come straight from resources, while the checked image is a copy of its nine-patch resource
 * recolored with the brand color. The constructor fills the state list once, and
 * getColorizedNinePatchDrawable does the recoloring while keeping the nine-patch stretch data, so
 * the result still scales like the source image.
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

public class SwitchThumbStateListDrawable extends StateListDrawable {
    
    public SwitchThumbStateListDrawable(Resources res) {
        Drawable disabledDrawable = res.getDrawable(R.drawable.switch_thumb_disabled_holo_light);
        Drawable pressedDrawable = res.getDrawable(R.drawable.switch_thumb_pressed_holo_light);
        Drawable onDrawable = getColorizedNinePatchDrawable(res, R.drawable.switch_thumb_activated_holo_light);
        Drawable offDrawable = res.getDrawable(R.drawable.switch_thumb_holo_light);

        // States are matched in the order they are added and the first match wins, so a disabled
        // switch shows the disabled image even when pressed or checked, and pressed beats checked;
        // the negative attribute means the state must be absent.
        this.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);
        this.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        this.addState(new int[]{android.R.attr.state_checked}, onDrawable);
        // WILD_CARD matches any state set, so this entry must stay last or it would hide every
        // entry added after it.
        this.addState(StateSet.WILD_CARD, offDrawable);
    }

    @SuppressWarnings("deprecation")
    private Drawable getColorizedNinePatchDrawable(Resources res, int id) {

            Bitmap bmp = BitmapFactory.decodeResource(res, id);
            Bitmap colorbmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
            // copied ninepatch chunk needed if drawable is to be used as ninepatch
            byte[] chunk = bmp.getNinePatchChunk();

            int color = res.getColor(R.color.brand_color);
            Mode mode = PorterDuff.Mode.SRC_ATOP;
            Canvas can = new Canvas(colorbmp);
            Paint paint = new Paint();
            // apply an effect on the Paint :
            ColorFilter filter = new PorterDuffColorFilter(color, mode);
            paint.setColorFilter(filter);
            // draw the resource to the canvas with the colorized Paint
            can.drawBitmap(bmp, 0f, 0f, paint);

            return new NinePatchDrawable(res, colorbmp, chunk, new Rect(), null);
    }

}
