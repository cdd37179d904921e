/*
 * Two-wheel picker for a two-part integer: the first wheel holds the tens (0 to 15) and the second
 * the units (0 to 9), so it can show values from 0 to 159. setValue splits the integer by 10 and
 * getValue rebuilds it. Wheel movement by the user is passed to the registered ChangedHandler.
 */
package valrodex.app.grohe.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import valrodex.app.grohe.R;
import valrodex.ui.generic.views.SanitaryView;

public class StrahlreglerPicker extends LinearLayout implements SanitaryView {
    private NumberPicker m_pickerTens;
    private NumberPicker m_pickerUnits;
    private SanitaryView.ChangedHandler m_changedHandler;

    public StrahlreglerPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_strahlregler_picker, this, true);

        m_pickerTens = (NumberPicker)findViewById(R.id.picker_1);
        m_pickerUnits = (NumberPicker)findViewById(R.id.picker_2);

        m_pickerTens.setMinValue(0);
        // Tens go up to 15, so the combined value reaches 159.
        m_pickerTens.setMaxValue(15);
        m_pickerTens.setWrapSelectorWheel(false);
        // Either wheel reports the whole view as the source, so the handler reads the combined
        // value through getValue.
        m_pickerTens.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                handleChanged(StrahlreglerPicker.this);
            }
        });

        m_pickerUnits.setMinValue(0);
        m_pickerUnits.setMaxValue(9);
        m_pickerUnits.setWrapSelectorWheel(false);
        m_pickerUnits.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                handleChanged(StrahlreglerPicker.this);
            }
        });
    }

    @Override
    public void setValue(int value) {
        Log.i("TimePicker","setValue(): "+ value);
        // Splits by decimal digit position; e.g. 137 selects 13 on the tens wheel and 7 on the
        // units wheel.
        m_pickerTens.setValue(value / 10);
        m_pickerUnits.setValue(value % 10);
    }

    @Override
    public void setString(String string) {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public int getValue() {
        // Reverses setValue: tens 13 and units 7 give 137.
        return m_pickerTens.getValue() * 10 + m_pickerUnits.getValue();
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
}
