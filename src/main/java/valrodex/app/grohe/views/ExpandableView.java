/*
 * A collapsible container for child views, optionally with a tappable labelled header. Without a
 * labelText attribute only the content container is inflated, and the section opens or closes only
 * through expand, collapse or toggle. With a header, a tap flips the state with an animation and,
 * when opening, notifies the expand listener. The expanded flag is kept across instance-state save
 * and restore.
 */
package valrodex.app.grohe.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import valrodex.app.grohe.R;
import valrodex.ui.generic.AnimationHelper;
import valrodex.ui.generic.views.SectionHeaderView;

public class ExpandableView extends LinearLayout implements Expandable {

    private static final String STATE_SUPER = "state_super";
    private static final String STATE_BOOL  = "state_bool";

    private ViewGroup m_content;
    private ViewExpandListener m_viewExpandListener;
    private boolean m_isExpanded = false;
    private int m_animationDuration;

    public ExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.Options, 0, 0);

        String labelText = a.getString(R.styleable.Options_labelText);

        a.recycle();

        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resources res = getResources();
        m_animationDuration = res.getInteger(R.integer.animation_duration);

        // labelText decides the layout. When it is null there is no header and no click handling.
        if (labelText == null) {
            factory.inflate(R.layout.view_expandable_without_header,
                    this, true);
        } else {
            factory.inflate(R.layout.view_expandable,
                    this, true);
            SectionHeaderView sectionHeader = (SectionHeaderView) findViewById(R.id.section_header);
            sectionHeader.setLabelText(labelText);

            sectionHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is flipped after animating, whereas collapse and expand set it
                    // first. The listener is called only when opening and with no null check, so
                    // it must be registered beforehand.
                    if (m_isExpanded) {
                        AnimationHelper.collapse(m_content, m_animationDuration);
                    } else {
                        AnimationHelper.expand(m_content, m_animationDuration);
                        m_viewExpandListener.onViewExpand(ExpandableView.this);
                    }
                    m_isExpanded = !m_isExpanded;
                }
            });
        }
        // Both layouts must provide child_container. It starts gone and transparent to match the
        // collapsed flag.
        m_content = (ViewGroup) findViewById(R.id.child_container);
        m_content.setVisibility(View.GONE);
        m_content.setAlpha(0);
    }

    public ExpandableView(Context context) {
        this(context, null);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // While m_content is null the inflated layout attaches to this view; later children, such
        // as XML children of this view, go into the collapsible container.
        if (m_content == null) {
            super.addView(child, index, params);
        } else {
            m_content.addView(child, index, params);
        }
    }

    /**
     * Does nothing if the section is already collapsed, so repeated calls from an accordion do not
     * restart the animation.
     */
    public void collapse() {
        if (m_isExpanded) {
            m_isExpanded = false;
            AnimationHelper.collapse(m_content, m_animationDuration);
        }
    }

    @Override
    public boolean isExpanded() {
        return m_isExpanded;
    }

    /**
     * Opens without notifying the listener, so accordion siblings are not collapsed.
     */
    public void expand() {
        if (!m_isExpanded) {
            m_isExpanded = true;
            AnimationHelper.expand(m_content, m_animationDuration);
        }
    }

    /**
     * Goes through expand or collapse, so it also never notifies the listener.
     */
    public void toggle() {
        if (m_isExpanded) {
            collapse();
        } else {
            expand();
        }
    }

    @Override
    public void addViewExpandListener(ViewExpandListener listener) {
        m_viewExpandListener = listener;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only the expanded flag is saved, alongside the superclass state.
        Parcelable superState = super.onSaveInstanceState();
        Bundle state = new Bundle();
        state.putParcelable(STATE_SUPER, superState);
        state.putBoolean(STATE_BOOL, m_isExpanded);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle savedState = (Bundle) state;
            // A saved true reopens the section through expand, animated and without a listener
            // call. A saved false does nothing, because construction already leaves the section
            // collapsed.
            if (savedState.getBoolean(STATE_BOOL)) {
                expand();
            }
            state = savedState.getParcelable(STATE_SUPER);
        }

        super.onRestoreInstanceState(state);
    }
}
