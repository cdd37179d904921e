/*
 * Inflates a section-header layout into this LinearLayout and shows the labelText XML attribute in
 * its label, upper-cased.
 */
package valrodex.ui.generic.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import valrodex.ui.generic.R;

public class SectionHeaderView extends LinearLayout
{
    private TextView m_labelTextView;

    public SectionHeaderView(Context context) {
        this(context, null);
    }

    public SectionHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Options, 0, 0);
        String labelText = a.getString(R.styleable.Options_labelText);
        a.recycle();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_section_header, this, true);

        m_labelTextView = (TextView) findViewById(R.id.label);
        if ( labelText != null ) {
            // Only the XML attribute is upper-cased; setLabelText shows its text exactly as given.
            // With no attribute, including the one-argument constructor that passes null attrs,
            // the label is left untouched.
            m_labelTextView.setText(labelText.toUpperCase());
        }
    }

    public void setLabelText(String labelText) {
        m_labelTextView.setText(labelText);
    }
}
