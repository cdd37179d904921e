/*
 * Compound view for picking an hour and a minute, or leaving the time unset, using two wheels
 * inside an expandable group under a label row that shows the chosen time as text. Each wheel
 * keeps index 0 for an unset "--" entry, so every real time value sits one index above the number
 * it stands for. setValue and getValue convert between those indices and an integer packed through
 * BleHelper, with -1 meaning unset. updateLabel keeps the label text in step after user and
 * programmatic changes. User edits are passed to the registered ChangedHandler, and the packed
 * value is kept across instance state saves.
 */
package valrodex.app.grohe.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import valrodex.app.grohe.R;
import valrodex.ble.BleHelper;
import valrodex.ui.generic.views.DoubleLabelView;
import valrodex.ui.generic.views.SanitaryView;

public class SingleExpandableTimePicker extends LinearLayout implements SanitaryView {
    private static final String STATE_SUPER = "state_super";
    private static final String STATE_VALUE = "state_value";

    private ExpandableView m_timePickerGroup;
    private DoubleLabelView m_labelAndValue;
    private NumberPicker m_pickerHours;
    private NumberPicker m_pickerMinutes;
    private SanitaryView.ChangedHandler m_changedHandler;

    public SingleExpandableTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        {
            // Attributes come from the shared Options styleable, and only labelText is used here.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Options, 0, 0);
            // The label text must be read before recycle().
            String labelText = typedArray.getString(R.styleable.Options_labelText);
            typedArray.recycle();

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with attachToRoot true adds the layout's children directly to this
            // LinearLayout, so every findViewById call below must come after this line to find
            // them.
            inflater.inflate(R.layout.view_single_expandable_time_picker, this, true);

            m_timePickerGroup = (ExpandableView)findViewById(R.id.time_picker_group);
            // Tapping either the group or the label row toggles the group's expansion.
            m_timePickerGroup.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    m_timePickerGroup.toggle();
                }
            });

            m_labelAndValue = (DoubleLabelView)findViewById(R.id.label_and_value);
            m_labelAndValue.setLabelText(labelText);
            m_labelAndValue.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    m_timePickerGroup.toggle();
                }
            });

            m_pickerHours = findViewById(R.id.picker_hours);
            m_pickerHours.setMinValue(0);
            // Max 24 gives 25 indices: index 0 is the unset entry and indices 1 to 24 stand for
            // hours 0 to 23.
            m_pickerHours.setMaxValue(24);
            m_pickerHours.setWrapSelectorWheel(false);
            m_pickerHours.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int i) {
                    return String.format("%02d", i);
                }
            });
            m_pickerHours.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // The label is refreshed before the handler runs, so a handler that reads this
                    // view finds matching label text.
                    updateLabel();
                    handleChanged(SingleExpandableTimePicker.this);
                }
            });

            {
                // Builds the texts for all 25 indices: index 0 shows "--" and index i shows i - 1,
                // e.g. index 8 shows "07"; the array must cover every index from min to max.
                String[] displayedValues = new String[25];
                displayedValues[0] = "--";
                for(int i = 1; i<=24; i++) {
                    displayedValues[i] = String.format("%02d", i - 1);
                }
                m_pickerHours.setDisplayedValues(displayedValues);
            }

            m_pickerMinutes = findViewById(R.id.picker_minutes);
            m_pickerMinutes.setMinValue(0);
            // Minutes follow the same scheme: 61 indices, where index 0 is unset and indices 1 to
            // 60 stand for minutes 0 to 59.
            m_pickerMinutes.setMaxValue(60);
            m_pickerMinutes.setWrapSelectorWheel(false);
            m_pickerMinutes.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int i) {
                    return String.format("%02d", i);
                }
            });
            m_pickerMinutes.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    updateLabel();
                    handleChanged(SingleExpandableTimePicker.this);
                }
            });

            {
                String[] displayedValues = new String[61];
                displayedValues[0] = "--";
                for(int i = 1; i<=60; i++) {
                    displayedValues[i] = String.format("%02d", i-1);
                }
                m_pickerMinutes.setDisplayedValues(displayedValues);
            }

        }
    }

    @Override
    public void setValue(int value) {
        // -1 puts both wheels on their unset entry, which updateLabel shows as "--:--".
        if(value == -1) {
            m_pickerHours.setValue(0);
            m_pickerMinutes.setValue(0);
        } else {
            // Otherwise bytes[2] of the BleHelper array is taken as the hour and bytes[3] as the
            // minute, each moved one index up past the unset entry; e.g. hour 7 and minute 5
            // select indices 8 and 6.
            byte[] bytes = BleHelper.intToBytes(value);

            int hours = BleHelper.toInt(bytes[2]);
            int minutes = BleHelper.toInt(bytes[3]);
            m_pickerHours.setValue(hours + 1);
            m_pickerMinutes.setValue(minutes + 1);
        }
        // The label is refreshed here so it matches a value set from code.
        updateLabel();
    }

    @Override
    public void setString(String string) {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public int getValue() {
        int hours = m_pickerHours.getValue() - 1;
        int minutes = m_pickerMinutes.getValue() - 1;
        // If either wheel is on its unset entry, the whole time counts as unset, so a half-set
        // time such as 07:-- reads back as -1.
        if(hours == -1 || minutes == -1) {
            return -1;
        }
        // The hour's byte and the minute's byte, each taken from index 3 of BleHelper.intToBytes,
        // go to BleHelper.toInt in that order. This pairs with setValue, which reads the hour from
        // bytes[2] and the minute from bytes[3].
        return BleHelper.toInt(BleHelper.intToBytes(hours)[3], BleHelper.intToBytes(minutes)[3]);
    }

    @Override
    public void setChangedHandler(ChangedHandler changedHandler) {
        m_changedHandler = changedHandler;
    }

    @Override
    public void handleChanged(SanitaryView source) {
        // Changes go nowhere unless a handler has been registered.
        if(m_changedHandler != null) {
            m_changedHandler.onChanged(source);
        }
    }

    /**
     * Leaf view: it has no child container and no children, and it is always writable.
     */
    @Override
    public ViewGroup getChildContainer() {
        return null;
    }

    @Override
    public boolean isWritable() {
        return true;
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    private void updateLabel() {
        // Uses the same unset rule as getValue: either wheel on index 0 gives "--:--" rather than
        // a half-filled label.
        int hours = m_pickerHours.getValue() - 1;
        int minutes = m_pickerMinutes.getValue() - 1;
        String hoursStr;
        String minutesStr;
        if(hours == -1 || minutes == -1) {
            hoursStr = "--";
            minutesStr = "--";
        } else {
            hoursStr = String.format("%02d", hours);
            minutesStr = String.format("%02d", minutes);
        }
        m_labelAndValue.setString(hoursStr + ":" + minutesStr);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable(STATE_SUPER, superState);
        // The packed value is saved instead of the wheel indices, so restoring goes through
        // setValue, which also rebuilds the label; an unset time saves as -1 and restores as
        // unset.
        bundle.putInt(STATE_VALUE, getValue());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle)state;
            int value = bundle.getInt(STATE_VALUE);
            setValue(value);
            // The parent's own state is unwrapped from the bundle before being passed up, because
            // the parent gets back what it saved rather than this Bundle.
            state = bundle.getParcelable(STATE_SUPER);
        }
        super.onRestoreInstanceState(state);
    }
}
