/*
 * A read-only status indicator showing one of three states, OK, WARNING or ERROR, either as
 * coloured text or as an icon. The useIcons attribute fixes the mode once, at construction.
 * setValue stores the int and hands it to the text or icon path, which maps it to resources;
 * unknown numbers only log a warning. The status attribute picks the starting state: OK when true,
 * ERROR otherwise.
 */
package valrodex.ui.generic.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import valrodex.ui.generic.R;

public class StatusView extends LinearLayout implements SanitaryView {
    private final String TAG = getClass().getSimpleName();

    private TextView m_labelTextView;
    private TextView m_valueTextView;
    private ImageView m_valueImageView;
    /**
     * Fixed at construction: it decides which layout is inflated and which of the two value views
     * exists, while the other stays null.
     */
    private boolean m_useIcons;
    private int m_value;
    /**
     * Filled during field initialisation, after the LinearLayout constructor has run and before
     * the rest of this constructor.
     */
    private Resources m_res = getResources();

    public StatusView(Context context) {
        this(context, null);
    }

    public StatusView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Options, 0, 0);
        String labelText = a.getString(R.styleable.Options_labelText);
        boolean statusOk = a.getBoolean(R.styleable.Options_status, false);
        m_useIcons       = a.getBoolean(R.styleable.Options_useIcons, false);
        a.recycle();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Both layouts use the same value id, but it is an ImageView in one and a TextView in the
        // other.
        if ( m_useIcons ) {
            inflater.inflate(R.layout.view_status_icon, this, true);
            m_valueImageView = (ImageView) findViewById( R.id.value );
        } else {
            inflater.inflate(R.layout.view_status_text, this, true);
            m_valueTextView = (TextView) findViewById( R.id.value );
        }

        m_labelTextView = (TextView) findViewById(R.id.label);
        m_labelTextView.setText(labelText);

        // Runs after the value view is looked up, because setValue writes to it.
        setValue(statusOk ? StatusView.OK : StatusView.ERROR);
    }

    public void setLabelText( String labelText ) {
        m_labelTextView.setText(labelText);
    }

    @Override
    public void setValue(int value) {
        // An unknown value is stored anyway, even though the display is left unchanged.
        m_value = value;
        if ( m_useIcons ) {
            setIconValue(value);
        } else {
            setTextValue(value);
        }
    }

    @Override
    public void setString(String s) {
        // In icon mode there is no text view, so this method and setValueColor do nothing.
        if ( m_valueTextView != null ) {
            m_valueTextView.setText(s);
        }
    }

    public void setValueColor(int color) {
        if ( m_valueTextView != null ) {
            m_valueTextView.setTextColor( color );
        }
    }

    @Override
    public int getValue() {
        return m_value;
    }

    private void setTextValue(int value) {
        // Text mode sets both the status text and its colour for each known state.
        switch ( value ) {
            case OK:
                m_valueTextView.setText( m_res.getString(R.string.basis_status_ok) );
                m_valueTextView.setTextColor( m_res.getColor(R.color.status_ok) );
                break;
            case WARNING:
                m_valueTextView.setText( m_res.getString(R.string.basis_status_warnung) );
                m_valueTextView.setTextColor( m_res.getColor(R.color.status_warning) );
                break;
            case ERROR:
                m_valueTextView.setText( m_res.getString(R.string.basis_status_fehler) );
                m_valueTextView.setTextColor( m_res.getColor(R.color.status_error) );
                break;
            default:
                Log.w( TAG, "Unknown value in setValue. Value: " + value );
                break;
        }
    }

    private void setIconValue(int value) {
        switch ( value ) {
            case OK:
                m_valueImageView.setImageDrawable( m_res.getDrawable(R.drawable.ic_status_ok) );
                break;
            // Icon mode has no warning icon, so WARNING only logs and leaves the current icon as
            // it is.
            case WARNING:
                Log.w( TAG, "Value '2' is not supported.");
                break;
            case ERROR:
                m_valueImageView.setImageDrawable( m_res.getDrawable(R.drawable.ic_status_error) );
                break;
            default:
                Log.w( TAG, "Unknown value in setValue. Value: " + value );
                break;
        }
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
    public boolean isWritable() {
        return false;
    }

    /**
     * @see SanitaryView#setChangedHandler(ChangedHandler)
     */

    @Override
    public void setChangedHandler(ChangedHandler handler) {
        // not used here
    }

    /**
     * Handles a change of this view
     *
     * @see SanitaryView#handleChanged(SanitaryView)
     */

    public void handleChanged(SanitaryView input) {
        // not used here
    }

    /**
     * Callers pass these raw ints to setValue; anything outside 0 to 2 is logged and ignored by
     * the display.
     */
    private static final int OK      = 1;
    private static final int WARNING = 2;
    private static final int ERROR   = 0;
}
