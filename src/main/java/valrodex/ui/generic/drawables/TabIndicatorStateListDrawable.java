package valrodex.ui.generic.drawables;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import valrodex.ui.generic.Helper;
import valrodex.ui.generic.R;

/**
 * Background of a tab header; the selected image is tinted with the brand color.
 */
public class TabIndicatorStateListDrawable extends StateListDrawable {

    public TabIndicatorStateListDrawable(Resources res) {
        // mutate, so the tint stays on this tab's copy of the image
        Drawable selectedDrawable = res.getDrawable(R.drawable.tab_selected_holo).mutate();
        Helper.colorize(res, selectedDrawable);
        Drawable pressedDrawable = res.getDrawable(R.drawable.tab_pressed_holo);
        Drawable defaultDrawable = res.getDrawable(R.drawable.tab_unselected_holo);

        // The first matching entry wins, so the wildcard fallback must stay last.
        this.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        // Pressed applies only to a tab that is not selected, because selected is matched first.
        this.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        this.addState(StateSet.WILD_CARD, defaultDrawable);
    }

}
