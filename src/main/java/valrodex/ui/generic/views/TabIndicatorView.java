/*
 * A tab header view that inflates a layout holding an icon and a title, and gives its background
 * child a state-list drawable.
 */
package valrodex.ui.generic.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import valrodex.ui.generic.R;
import valrodex.ui.generic.drawables.TabIndicatorStateListDrawable;

public class TabIndicatorView extends RelativeLayout {
    public TabIndicatorView(Context context) {
        this(context, null);
    }

    public TabIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_tab_indicator, this, true);

        // The drawable goes on the inner background view, not on this RelativeLayout itself.
        findViewById(R.id.background).setBackground( new TabIndicatorStateListDrawable(getResources()) );
    }

    /**
     * Each setter looks up its child by id on every call; nothing is cached.
     */
    public void setTitle(CharSequence title) {
        ((TextView)findViewById(R.id.title)).setText(title);
    }

    public void setIcon(Drawable drawable) {
        ((ImageView)findViewById(R.id.icon)).setImageDrawable(drawable);
    }
}
