/*
 * Read-only SanitaryView that inflates a label and a value TextView into itself; the label comes
 * from the labelText layout attribute or setLabelText, the value from setValue or setString.
 */
package valrodex.ui.generic.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import valrodex.ui.generic.R;

/**
 * Read-only label and value in one row.
 */
public class DoubleLabelView extends LinearLayout implements SanitaryView {
    private TextView m_labelTextView;
    private TextView m_valueTextView;
    /**
     * Set only by setValue; setString changes the shown text but leaves this, so getValue returns
     * the last number set, 0 before any.
     */
    private int m_value;

    public DoubleLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // labelText is null when the layout does not set it; the TypedArray is recycled right
        // after it is read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Options, 0, 0);
        String labelText = a.getString(R.styleable.Options_labelText);
        a.recycle();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        // The layout is attached to this view, so findViewById below finds its label and value.
        inflater.inflate(R.layout.view_double_label, this, true);

        m_labelTextView = (TextView) findViewById(R.id.label);
        m_labelTextView.setText(labelText);

        m_valueTextView = (TextView) findViewById(R.id.value);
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
        setValueText(String.valueOf(value));
    }

    @Override
    public void setString(String s) {
        setValueText(s);
    }

    @Override
    public int getValue() {
        return m_value;
    }

    @Override
    public boolean isWritable() {
        // Reports the view as not writable; a change handler given to it is ignored as well.
        return false;
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    @Override
    public ViewGroup getChildContainer() {
        return null;
    }

    @Override
    public void setChangedHandler(ChangedHandler handler) {
        // not used here
    }

    @Override
    public void handleChanged(SanitaryView input) {
        // not used here
    }
}
