/*
 * Collapses the other expandable children whenever one of them reports that it expanded. Each
 * child that implements Expandable is registered as it is added, and the accordion becomes that
 * child's expand listener.
 */
package valrodex.app.grohe.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class AccordionView extends LinearLayout implements Expandable.ViewExpandListener {
    private ArrayList<Expandable> m_expandableViews;
    private ViewGroup m_content;

    public AccordionView(Context context) {
        this(context,null);
    }

    public AccordionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_expandableViews = new ArrayList<Expandable>();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Only Expandable children are tracked and listened to. The other addView overloads route
        // through this one, so children inflated from XML are registered here too.
        if (child instanceof Expandable) {
            Expandable expandable = (Expandable) child;
            expandable.addViewExpandListener(this);
            m_expandableViews.add(expandable);
        }

        super.addView(child, index, params);
    }

    @Override
    public void onViewExpand(Expandable expandedView) {
        // Compares by identity, so the view that just expanded stays open while every other
        // tracked child is asked to collapse.
        for (Expandable ev : m_expandableViews) {
            if (ev != expandedView) {
                ev.collapse();
            }
        }
    }

    /**
     * Returns the first expanded child in the order children were added, or null when none is
     * expanded.
     */
    public Expandable getFirstExpandedView() {
        for (Expandable ev : m_expandableViews) {
            if (ev.isExpanded()) {
                return ev;
            }
        }

        return null;
    }
}
