/*
 * A collapsible section whose header holds an editable profile name. The first tap on the header
 * expands the content and notifies the expand listener. A further tap while expanded switches the
 * name into edit mode and forces the keyboard open. While the name is not editable, touches on the
 * name field are redirected to the header. Children added after construction go into the content
 * container, and text changes in the name are reported to the NameChangeHandler.
 */
package valrodex.app.grohe.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import valrodex.app.grohe.R;
import valrodex.ui.generic.AfterTextChangedWatcher;
import valrodex.ui.generic.AnimationHelper;

public class ExpandableProfileView extends LinearLayout implements Expandable {

    public interface NameChangeHandler {
        public void nameChanged(ExpandableProfileView view, String newName);
    }

    private final String TAG = getClass().getSimpleName();

    private ViewGroup m_sectionHeader;
    private ViewGroup m_content;
    private EditText  m_textLabel;
    private ViewExpandListener m_viewExpandListener;
    private boolean m_isExpanded = false;
    private int m_animationDuration;

    private NameChangeHandler m_nameChangedHandler;

    private boolean            m_isEditable = false;

    public ExpandableProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.Options, 0, 0);

        String labelText = a.getString(R.styleable.Options_labelText);

        a.recycle();

        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        factory.inflate(R.layout.view_expandable_profile,
                this, true);

        Resources res = getResources();
        m_animationDuration = res.getInteger(R.integer.animation_duration);

        m_sectionHeader = (ViewGroup) findViewById(R.id.section_header);
        m_sectionHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The header tap works in two stages: collapsed means expand and notify the
                // listener, while expanded means start editing the name. The header never
                // collapses the section; only collapse does that.
                if (m_isExpanded) {
                    setEditable(true);
                } else {
                    AnimationHelper.expand(m_content, m_animationDuration);
                    // The listener is called with no null check, so one must be registered first,
                    // as AccordionView does when this view is added to it.
                    m_viewExpandListener.onViewExpand(ExpandableProfileView.this);
                    m_isExpanded = true;
                }
            }
        });
        m_textLabel = (EditText) findViewById(R.id.label);
        m_textLabel.setText(labelText);
        m_textLabel.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When not editable, the event is replayed on the header and consumed, so the
                // field neither focuses nor opens the keyboard and the touch acts as a header tap.
                // Once editable, returning false lets the field handle touches normally.
                if (!m_isEditable) {
                    m_sectionHeader.onTouchEvent(event);
                    return true;
                }
                return false;
            }
        });
        // The watcher is registered after the constructor's setText, so only later text changes
        // reach the handler, including calls to setText(String).
        m_textLabel.addTextChangedListener(new AfterTextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (m_nameChangedHandler != null) {
                    m_nameChangedHandler.nameChanged(ExpandableProfileView.this, s.toString());
                }
            }
        });
        // The content starts gone and fully transparent, matching m_isExpanded being false.
        m_content = (ViewGroup) findViewById(R.id.child_container);
        m_content.setVisibility(View.GONE);
        m_content.setAlpha(0);

        // Starts non-editable, so touches on the name go to the header.
        setEditable(false);
    }

    public void setNameChangedHandler(NameChangeHandler handler) {
        this.m_nameChangedHandler = handler;
    }

    public ExpandableProfileView(Context context) {
        this(context, null);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // During construction m_content is still null, so the inflated layout attaches to this
        // view itself. Children added later, such as those declared inside this view in XML, go
        // into the collapsible container.
        if (m_content == null) {
            super.addView(child, index, params);
        } else {
            m_content.addView(child, index, params);
        }
    }

    /**
     * Collapsing also ends editing and hides the keyboard. It does not notify the listener, so an
     * accordion calling it triggers no further collapses.
     */
    public void collapse() {
        if (m_isExpanded) {
            m_isExpanded = false;
            setEditable(false);
            AnimationHelper.collapse(m_content, m_animationDuration);
        }
    }

    @Override
    public boolean isExpanded() {
        return m_isExpanded;
    }

    /**
     * Opens the content without notifying the expand listener, so accordion siblings stay as they
     * are.
     */
    public void expand() {
        if (!m_isExpanded) {
            m_isExpanded = true;
            AnimationHelper.expand(m_content, m_animationDuration);
        }
    }

    @Override
    public void addViewExpandListener(ViewExpandListener listener) {
        m_viewExpandListener = listener;
    }

    /**
     * Focusability and clickability are switched together with the flag. Enabling moves the cursor
     * to the end of the name, takes focus and forces the keyboard open; disabling hides the
     * keyboard for this window.
     */
    public void setEditable(boolean editable) {
        m_isEditable = editable;
        m_textLabel.setFocusable(editable);
        m_textLabel.setFocusableInTouchMode(editable);
        m_textLabel.setClickable(editable);
        InputMethodManager imm =(InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (editable) {
            m_textLabel.setCursorVisible(true);
            // A selection at length() puts the cursor after the last character; for a 7-character
            // name that is index 7.
            m_textLabel.setSelection(m_textLabel.length());
            m_textLabel.requestFocus();
            imm.showSoftInput(m_textLabel, InputMethodManager.SHOW_FORCED);
        } else {
            imm.hideSoftInputFromWindow(m_textLabel.getWindowToken(), 0);
        }
    }

    public void setText(String name) {
        m_textLabel.setText(name);
    }

    public String getText() {
        return m_textLabel.getText().toString();
    }
}
