/*
 * Maps a list of string values onto a SeekBar and uses 1-based value numbers for SanitaryView.
 * Each list index takes a fixed run of progress units, the value text follows the thumb, and
 * change handlers run when a drag ends. The invert option flips the number order for setValue and
 * getValue. initSlider must run whenever the list changes, because it derives the unit size and
 * maximum that every conversion relies on. Only this view's own bundle is saved, and it holds the
 * current value number.
 */
package valrodex.ui.generic.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import valrodex.ui.generic.R;

public class SliderView extends LinearLayout implements SanitaryView {
    private final String TAG = getClass().getSimpleName();

    /**
     * Every handler added is kept and called in the order it was added.
     */
    private ArrayList<ChangedHandler> m_changedHandler;
    private TextView m_valueTextView;
    private TextView m_labelTextView;
    private SeekBar m_slider;
    private int m_steps;
    /**
     * Empty when no values resource is given or when running in the layout editor.
     */
    private List<String> m_values;
    private int m_lastIndex;
    private boolean m_invert;

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Options, 0, 0);
        String labelText = a.getString(R.styleable.Options_labelText);
        int valuesId     = a.getResourceId(R.styleable.Options_values, 0);
        boolean customUi = a.getBoolean(R.styleable.Options_customUi, false);
        m_invert         = a.getBoolean(R.styleable.Options_invert, false);
        String helpText  = a.getString(R.styleable.Options_helpText);
        a.recycle();

        m_changedHandler = new ArrayList<>();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_slider, this, true);

        m_labelTextView = (TextView) findViewById(R.id.label);
        m_labelTextView.setText(labelText);

        if ( helpText != null && !helpText.isEmpty() ) {
            HelpPopupView popup = (HelpPopupView) findViewById(R.id.help_popup);
            popup.setText(helpText);
            popup.setVisibility(View.VISIBLE);
        }

        m_valueTextView = (TextView) findViewById(R.id.value);

        if ( valuesId != 0 && !isInEditMode() ) {
            String[] values  = getResources().getStringArray(valuesId);
            m_values = Arrays.asList(values);
        } else {
            m_values = new ArrayList<String>();
        }

        initSlider();
        m_slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Rounds progress to the nearest index by raw position. For example, with 5 values
                // (250 units each), progress 620 gives index 2. The text stays unchanged when the
                // index falls outside the list.
                int index = Math.round( (float)progress / m_steps );

                if ( index >= 0 && index < m_values.size() ) {
                    m_valueTextView.setText( m_values.get(index) );
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Handlers run once per drag, on release, not for each progress step and not for
                // setValue.
                handleChanged(SliderView.this);
            }
        });

        if ( !customUi ) {
            int color = getResources().getColor(R.color.brand_color);
            m_slider.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            m_slider.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Replaces the list and recomputes the units and maximum; the current progress is not moved.
     */
    public void setValues(String values[]) {
        m_values = Arrays.asList(values);
        initSlider();
    }

    public void setInvert(boolean invert) {
        // Affects only later setValue and getValue calls.
        m_invert = invert;
    }

    private void initSlider() {
        // For example, 5 values give last index 4, 250 units per index and a maximum of 1000. With
        // 4 values, integer division gives 333 units and a maximum of 999. A single value gives 0
        // units and a maximum of 0.
        m_lastIndex = m_values.size() - 1;
        m_steps = ( m_lastIndex == 0 ) ? 0 : 1000/m_lastIndex;

        m_slider = (SeekBar) findViewById(R.id.seekBar);
        m_slider.setMax( m_lastIndex * m_steps );
    }

    @Override
    public void setValue(int value) {
        // Inverted: with 5 values (last index 4), value 1 gives 5 and value 5 gives 1.
        int position = ( m_invert ) ? m_lastIndex - value + 2 : value;

        // Value numbers start at 1, so value 3 with 250 units gives progress 500.
        int progress = m_steps * ( position - 1 );

        // SeekBar reports no change when progress already has the set value, so moving to 1 first
        // makes setting 0 a real change that refreshes the value text.
        if ( progress == 0 ) {
            m_slider.setProgress(1);
        }

        m_slider.setProgress(progress);
    }

    @Override
    public void setString(String s) {
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public int getValue() {
        // Reverses setValue. Progress 250 with 250 units is 1.0 and gives 2. When inverted with
        // last index 4, it becomes 3.0 and gives 4, which matches setValue(4).
        float tmp = (float)m_slider.getProgress() / m_steps;

        if ( m_invert ) {
            tmp = m_lastIndex - tmp;
        }

        int index = Math.round(tmp);
        return index + 1;
    }

    @Override
    public boolean isWritable() {
        return true;
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    @Override
    public ViewGroup getChildContainer() {
        return null;
    }

    /**
     * Adds a handler that is notified when this view changes.
     *
     * @see SanitaryView#setChangedHandler(ChangedHandler)
     */

    @Override
    public void setChangedHandler(ChangedHandler handler) {
        m_changedHandler.add(handler);
    }

    /**
     * Handles a change of this view
     *
     * @see SanitaryView#handleChanged(SanitaryView)
     */

    @Override
    public void handleChanged(SanitaryView input) {
        if ( m_changedHandler != null ) {
            for (int i = 0; i < m_changedHandler.size(); ++i) {
                m_changedHandler.get(i).onChanged(input);
            }
        }
    }

    // ---
    // STATE MANAGEMENT
    //
    // This code handles the way this view saves its state
    private static final String STATE_SUPER = "state_super";
    private static final String STATE_INT = "state_int";

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle s = new Bundle();
        s.putParcelable(STATE_SUPER, superState);
        // Stores the 1-based value number, which onRestoreInstanceState feeds back through
        // setValue.
        s.putInt(STATE_INT, getValue() );
        return s;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if ( state instanceof Bundle) {
            Bundle s = (Bundle) state;
            setValue( s.getInt(STATE_INT) );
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
        // Matches the save side: children, the SeekBar included, never restore their own state, so
        // the value comes only from this view's bundle.
        super.dispatchThawSelfOnly(container);
    }

    /**
     * Gives subclasses the bar; getLastIndex below gives them the last list index for their own
     * conversions.
     */
    protected SeekBar getSlider() {
        return m_slider;
    }

    protected int getLastIndex() {
        return m_lastIndex;
    }
}
