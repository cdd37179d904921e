/*
 * Builds the background of a text field from its window-focus, enabled, focused and activated
 * states. Two images, tied to the focused and activated states, are brand-colored copies of
 * nine-patch resources made by getColorizedNinePatchDrawable; the rest are loaded unchanged.
 * Entries are matched top to bottom and the first match wins.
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

public class TextFieldStateListDrawable extends StateListDrawable {
    
    public TextFieldStateListDrawable(Resources res) {
        Drawable activatedDrawable = getColorizedNinePatchDrawable(res, R.drawable.textfield_activated_holo_light);
        Drawable focusedDrawable = getColorizedNinePatchDrawable(res, R.drawable.textfield_focused_holo_light);
        Drawable defaultDrawable = res.getDrawable(R.drawable.textfield_default_holo_light);
        Drawable disabledDrawable = res.getDrawable(R.drawable.textfield_disabled_holo_light);
        Drawable disabledFocusedDrawable = res.getDrawable(R.drawable.textfield_disabled_focused_holo_light);

        // While the window lacks focus, only the enabled state decides the image, so a field in a
        // background window never shows a focused look.
        this.addState(new int[]{-android.R.attr.state_window_focused, android.R.attr.state_enabled}, defaultDrawable);
        this.addState(new int[]{-android.R.attr.state_window_focused, -android.R.attr.state_enabled}, disabledDrawable);
        // An enabled, focused field gets the tinted image from the activated resource; the next
        // entry gives an enabled, activated field the tinted image from the focused resource.
        this.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, activatedDrawable);
        this.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_activated}, focusedDrawable);
        // Any other enabled field lands here, and because every enabled case is caught by this
        // point, the focused entry below applies only to disabled fields.
        this.addState(new int[]{android.R.attr.state_enabled,}, defaultDrawable);
        this.addState(new int[]{android.R.attr.state_focused,}, disabledFocusedDrawable);
        // The wild card catches the remaining disabled, unfocused states and must stay last.
        this.addState(StateSet.WILD_CARD, disabledDrawable);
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
