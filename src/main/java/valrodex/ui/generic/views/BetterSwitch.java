/*
 * A Switch whose switch text uses the app's default font. The font path is read from a string
 * resource and loaded from assets during every constructor.
 */
package valrodex.ui.generic.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Switch;

import valrodex.ui.generic.Helper;
import valrodex.ui.generic.R;

/**
 * Switch with custom font
 */

public class BetterSwitch extends Switch {

    public BetterSwitch(Context context) {
        super(context);
        setCustomFont(context);
    }

    public BetterSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context);
    }

    public BetterSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context);
    }

    private void setCustomFont(Context context) {
        String customFont = getResources().getString(R.string.default_font_path);
        // An empty path skips loading. If no typeface can be loaded, the platform default font is
        // kept.
        if (customFont != null && !customFont.isEmpty()) {
            Typeface typeface = Helper.getTypefaceFromAssets(customFont, context);
            if (typeface != null) {
                setSwitchTypeface(typeface);
            }
        }
    }

}
