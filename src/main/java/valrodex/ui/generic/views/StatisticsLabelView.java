/*
 * A read-only label and value pair whose value is an int, turned into text by setValue. The int
 * may be scaled by a multiplier, passed through a format string and followed by a postfix, all
 * taken from XML attributes. A sentinel value can show a configured text instead. Change handlers
 * are ignored, and saved state keeps only the shown value text, not the int.
 */
package valrodex.ui.generic.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import valrodex.ui.generic.R;

public class StatisticsLabelView extends LinearLayout implements SanitaryView {
    private TextView m_labelTextView;
    private TextView m_valueTextView;

    /**
     * Defaults to 1.0, which means no scaling.
     */
    private float m_multiplier;
    private int m_value;
    private String m_format;
    private String m_valuePostfix;
    private String m_displayIfNeverUsed;

    public StatisticsLabelView(Context context) {
        this(context, null);
    }

    public StatisticsLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Options, 0, 0);
        String labelText = a.getString(R.styleable.Options_labelText);
        String valueText = a.getString(R.styleable.Options_valueText);
        String helpText  = a.getString(R.styleable.Options_helpText);
        m_valuePostfix   = a.getString(R.styleable.Options_valuePostfix);
        m_multiplier     = a.getFloat(R.styleable.Options_multiplier, 1.0f);
        m_format         = a.getString(R.styleable.Options_format);
        m_displayIfNeverUsed = a.getString(R.styleable.Options_displayNeverUsedAs);
        a.recycle();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_statistics_label, this, true);

        m_labelTextView = (TextView) findViewById(R.id.label);
        m_labelTextView.setText(labelText);

        m_valueTextView = (TextView) findViewById(R.id.value);
        m_valueTextView.setText(valueText);

        if ( helpText != null && !helpText.isEmpty() ) {
            HelpPopupView popup = (HelpPopupView) findViewById(R.id.help_popup);
            popup.setText(helpText);
            popup.setVisibility(View.VISIBLE);
        }
    }

    public void setLabelText( String labelText ) {
        m_labelTextView.setText(labelText);
    }

    public void setValueText( String valueText ) {
        m_valueTextView.setText(valueText);
    }

    @Override
    public void setValue(int value) {
        m_value = value;

        // The sentinel 0xFFFFFF shows the displayNeverUsedAs text without the postfix, but only
        // when that text is set and not empty. Otherwise the sentinel is formatted like any other
        // number.
        if ( value == 0xFFFFFF && m_displayIfNeverUsed != null && !m_displayIfNeverUsed.isEmpty()) {
            setValueText(m_displayIfNeverUsed);
            return;
        }

        String valueText = String.valueOf(value);
        // With a multiplier other than 1.0 the product is a float, so the format must take a
        // float: value 42, multiplier 0.1 and format %.1f give 4.2. With a multiplier of 1.0 the
        // format receives the int, so it needs an integer conversion such as %d.
        if ( m_multiplier != 1.0f && m_format != null ) {
            valueText = String.format(m_format, m_value * m_multiplier);
        } else if ( m_multiplier != 1.0f && m_format == null) {
            // Without a format the float text is used as it is; for example, 42 times 0.5 gives
            // 21.0.
            valueText = String.valueOf(m_value * m_multiplier);
        } else if ( m_multiplier == 1.0f && m_format != null ) {
            valueText = String.format(m_format, m_value);
        }

        // The postfix is added after any formatting, so 21.0 with a postfix of % becomes 21.0%.
        setValueText( valueText + ((m_valuePostfix == null) ? "" : m_valuePostfix) );
    }

    @Override
    public void setString(String s) {
        // Sets the label, not the value text.
        setLabelText(s);
    }

    @Override
    public int getValue() {
        // Returns the last int passed to setValue, even when text was later set directly with
        // setValueText.
        return m_value;
    }

    @Override
    public boolean isWritable() {
        return false;
    }

    /**
     * @see SanitaryView#setChangedHandler(ChangedHandler)
     */

    @Override
    public void setChangedHandler(ChangedHandler handler) {
        // not used here.
    }

    /**
     * Handles a change of this view
     *
     * @see SanitaryView#handleChanged(SanitaryView)
     */
    @Override
    public void handleChanged(SanitaryView input) {
        // not used here
    }

    // ---
    // STATE MANAGEMENT
    //
    // This code handles the way this view saves its state
    private static final String STATE_SUPER = "state_super";
    private static final String STATE_STRING = "state_string";

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle s = new Bundle();
        s.putParcelable(STATE_SUPER, superState);
        // Saves the shown text rather than m_value. After a restore the text comes back, but
        // m_value is not in the bundle.
        s.putString(STATE_STRING, m_valueTextView.getText().toString());
        return s;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if ( state instanceof Bundle) {
            Bundle s = (Bundle) state;
            String stateString = s.getString(STATE_STRING);
            m_valueTextView.setText( stateString );
            state = s.getParcelable(STATE_SUPER);
        }
        // let the super handle all other state
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void dispatchSaveInstanceState (SparseArray<Parcelable> container) {
        // only this view's own state is saved, not that of its children
        super.dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState (SparseArray<Parcelable> container) {
        // Matches the save side: the child text views never restore their own state, so the value
        // text comes only from this view's bundle.
        super.dispatchThawSelfOnly(container);
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    @Override
    public ViewGroup getChildContainer() {
        return null;
    }
}
