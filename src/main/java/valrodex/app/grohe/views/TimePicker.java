/*
 * Pair of wheels for a 24-hour time, hours 0 to 23 and minutes 0 to 59, with no unset state.
 * setValue unpacks an integer through BleHelper into the two wheels, and getValue packs them back
 * the same way. getHours and getMinutes return the raw wheel values. User changes on either wheel
 * are passed to the registered ChangedHandler.
 */
package valrodex.app.grohe.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import valrodex.app.grohe.R;
import valrodex.ble.BleHelper;
import valrodex.ui.generic.views.SanitaryView;

public class TimePicker extends LinearLayout implements SanitaryView {
    private NumberPicker m_picker_hours;
    private NumberPicker m_picker_minutes;
    private SanitaryView.ChangedHandler m_changedHandler;

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_time_picker, this, true);

        m_picker_hours = (NumberPicker)findViewById(R.id.picker_hours);
        m_picker_minutes = (NumberPicker)findViewById(R.id.picker_minutes);

        m_picker_hours.setMinValue(0);
        m_picker_hours.setMaxValue(23);
        m_picker_hours.setWrapSelectorWheel(false);
        m_picker_hours.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                // Pads to two digits, e.g. 7 shows as "07".
                return String.format("%02d", i);
            }
        });
        m_picker_hours.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                handleChanged(TimePicker.this);
            }
        });

        m_picker_minutes.setMinValue(0);
        m_picker_minutes.setMaxValue(59);
        m_picker_minutes.setWrapSelectorWheel(false);
        m_picker_minutes.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return String.format("%02d", i);
            }
        });
        m_picker_minutes.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                handleChanged(TimePicker.this);
            }
        });
    }

    @Override
    public void setValue(int value) {
        // The hour comes from bytes[2] and the minute from bytes[3], and each goes straight to its
        // wheel, because here the wheel index equals the shown number with no unset offset.
        byte[] bytes = BleHelper.intToBytes(value);

        int hours = BleHelper.toInt(bytes[2]);
        int minutes = BleHelper.toInt(bytes[3]);
        m_picker_hours.setValue(hours);
        m_picker_minutes.setValue(minutes);
    }

    @Override
    public void setString(String string) {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public int getValue() {
        int hours = m_picker_hours.getValue();
        int minutes = m_picker_minutes.getValue();
        // Hour byte first and minute byte second, each taken from index 3 of BleHelper.intToBytes,
        // matching the positions setValue reads from.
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
     * Plain hour 0 to 23 straight from the wheel, without the BleHelper packing that getValue
     * applies.
     */
    public int getHours() {
        return m_picker_hours.getValue();
    }

    public int getMinutes() {
        return m_picker_minutes.getValue();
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
}
