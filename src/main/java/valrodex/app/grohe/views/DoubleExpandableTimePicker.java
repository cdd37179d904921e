/*
 * Presents a from/to time window. A summary label shows both times, and tapping either the label
 * or the picker group toggles an expandable section holding two TimePicker children. An edit in
 * either picker refreshes the summary first, then forwards this whole view to the registered
 * ChangedHandler. Bounds go in and out as int values through setFrom/setTo and getFrom/getTo
 * instead of setValue/getValue. Both bounds are saved and restored with the view's own instance
 * state.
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
import valrodex.ui.generic.views.DoubleLabelView;
import valrodex.ui.generic.views.SanitaryView;

public class DoubleExpandableTimePicker extends LinearLayout implements SanitaryView {

    private static final String STATE_SUPER = "state_super";
    private static final String STATE_FROM = "state_from";
    private static final String STATE_TO = "state_to";

    private DoubleLabelView m_labelAndValue;
    private TimePicker m_pickerFrom;
    private TimePicker m_pickerTo;
    private ChangedHandler m_changedHandler;
    private ExpandableView m_timePickerGroup;
    private String m_formatString;

    public DoubleExpandableTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads only labelText from the Options styleable. The TypedArray is recycled right away
        // because nothing else is needed from it.
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.Options, 0, 0);

        String labelText = a.getString(R.styleable.Options_labelText);

        a.recycle();

        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = factory.inflate(R.layout.view_double_expandable_time_picker,
                this, true);

        Resources res = getResources();
        // Builds the format pattern once: a localized text, a zero-padded hour:minute pair, a
        // second localized text and a second pair. For example, hours 7 and minutes 5 fill the
        // first slot as 07:05. A percent sign inside either resource string would be read as a
        // format specifier.
        m_formatString =
                res.getString(R.string.basis_service_sperrung_zeitgesteuert_von) + " %02d:%02d " +
                res.getString(R.string.basis_service_sperrung_zeitgesteuert_bis) + " %02d:%02d";

        m_timePickerGroup = (ExpandableView) view.findViewById(R.id.time_picker_group);

        // Tapping the group toggles its own section. toggle goes through expand/collapse, which do
        // not call the expand listener, so no accordion sibling is collapsed by it.
        m_timePickerGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                m_timePickerGroup.toggle();
            }
        });

        m_labelAndValue = (DoubleLabelView) view.findViewById(R.id.label_and_value);
        m_labelAndValue.setLabelText(labelText);
        // The summary label toggles the same section as the group, so a tap on either one opens or
        // closes the pickers.
        m_labelAndValue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                m_timePickerGroup.toggle();
            }
        });

        m_pickerFrom = (TimePicker) view.findViewById(R.id.zeitfenster_von);
        // The summary is refreshed before the outer handler runs, so it already matches the new
        // picker values when listeners react.
        m_pickerFrom.setChangedHandler(new ChangedHandler() {
            @Override
            public void onChanged(SanitaryView view) {
                updateLabel();
                handleChanged(DoubleExpandableTimePicker.this);
            }
        });

        m_pickerTo = (TimePicker) view.findViewById(R.id.zeitfenster_bis);
        m_pickerTo.setChangedHandler(new ChangedHandler() {
            @Override
            public void onChanged(SanitaryView view) {
                updateLabel();
                handleChanged(DoubleExpandableTimePicker.this);
            }
        });
    }

    @Override
    public boolean isWritable() {
        return true;
    }

    @Override
    public void setString(String value) {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public void setValue(int value) {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public int getValue() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public void setChangedHandler(ChangedHandler handler) {
        m_changedHandler = handler;
    }

    @Override
    public void handleChanged(SanitaryView view) {
        if (m_changedHandler != null) {
            m_changedHandler.onChanged(view);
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

    /**
     * Refreshes the summary after every programmatic set, so the label matches even if the picker
     * raises no change event.
     */
    public void setFrom(int minutes) {
        m_pickerFrom.setValue(minutes);
        updateLabel();
    }

    public int getFrom() {
        return m_pickerFrom.getValue();
    }

    public void setTo(int minutes) {
        m_pickerTo.setValue(minutes);
        updateLabel();
    }

    public int getTo() {
        return m_pickerTo.getValue();
    }

    /**
     * Fills the four %02d slots in from-hour, from-minute, to-hour, to-minute order. For example,
     * 6:30 to 22:00 shows as 06:30 and 22:00 between the two localized texts.
     */
    private void updateLabel() {
        int hoursFrom = m_pickerFrom.getHours();
        int minutesFrom = m_pickerFrom.getMinutes();
        int hoursTo = m_pickerTo.getHours();
        int minutesTo = m_pickerTo.getMinutes();
        m_labelAndValue.setString(String.format(m_formatString,
                hoursFrom, minutesFrom,
                hoursTo, minutesTo));
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps the LinearLayout's own state in a Bundle next to both bounds, keyed by the STATE_
        // constants.
        Parcelable superState = super.onSaveInstanceState();
        Bundle state = new Bundle();
        state.putParcelable(STATE_SUPER, superState);
        state.putInt(STATE_FROM, getFrom());
        state.putInt(STATE_TO, getTo());
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle is unpacked; any other Parcelable goes to the superclass unchanged. The
        // bounds are applied first, then the inner super state is handed on, because the
        // superclass expects its own state and not this Bundle.
        if (state instanceof Bundle) {
            Bundle savedState = (Bundle) state;
            setFrom(savedState.getInt(STATE_FROM));
            setTo(savedState.getInt(STATE_TO));
            state = savedState.getParcelable(STATE_SUPER);
        }

        super.onRestoreInstanceState(state);
    }
}
