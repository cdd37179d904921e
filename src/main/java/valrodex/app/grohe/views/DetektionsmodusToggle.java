/*
 * Wraps a three-option radio group as a SanitaryView holding an integer mode from 1 to 3. setValue
 * and getValue map 1, 2 and 3 to radio_button_1, radio_button_2 and radio_button_3 in both
 * directions. Whenever the checked button actually changes, whether from the user or from
 * setValue, this whole view is passed to the registered ChangedHandler through handleChanged.
 */
package valrodex.app.grohe.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import valrodex.app.grohe.R;
import valrodex.ui.generic.views.SanitaryView;

public class DetektionsmodusToggle extends LinearLayout implements SanitaryView {

    private final String TAG = getClass().getSimpleName();

    private RadioGroup m_radioGroup;
    private ChangedHandler m_changedHandler;

    public DetektionsmodusToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = factory.inflate(R.layout.view_detektionsmodus_toggle,
                this, true);
        m_radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        // The listener ignores which id was checked and reports this view; callers read the new
        // mode back through getValue.
        m_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                handleChanged(DetektionsmodusToggle.this);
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
        // Values outside 1 to 3, including 0, leave the current selection unchanged and only log a
        // warning, so no change notification follows.
        switch (value){
            case 1:
                m_radioGroup.check(R.id.radio_button_1);
                break;
            case 2:
                m_radioGroup.check(R.id.radio_button_2);
                break;
            case 3:
                m_radioGroup.check(R.id.radio_button_3);
                break;
            default:
                Log.w(TAG, "Valid values are 1-3. Values was: " + value);
                break;
        }
    }

    @Override
    public int getValue() {
        // Returns 0 when no button is checked (checked id -1). setValue itself rejects 0.
        switch (m_radioGroup.getCheckedRadioButtonId()) {
            case R.id.radio_button_1:
                return 1;
            case R.id.radio_button_2:
                return 2;
            case R.id.radio_button_3:
                return 3;
            default:
                Log.w(TAG, "No radio button selected. That should not happen");
                return 0;
        }
    }

    /**
     * Holds a single handler. Setting a new one replaces the previous one, and null silences
     * notifications.
     */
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

    /**
     * Reports a leaf with no child container.
     */
    @Override
    public boolean hasChildren() {
        return false;
    }

    @Override
    public ViewGroup getChildContainer() {
        return null;
    }
}
