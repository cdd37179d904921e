/*
 * A start/stop button that holds an on/off flag as a SanitaryView value of 1 or 0 and shows the
 * matching stop or start caption. The value is set from outside and kept across instance-state
 * save and restore. setChangedHandler and handleChanged do nothing, so the view sends no change
 * notifications.
 */
package valrodex.app.grohe.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;

import valrodex.app.grohe.R;
import valrodex.ui.generic.views.SanitaryView;

public class OnOffButton extends Button implements SanitaryView {

    private static final String STATE_SUPER = "state_super";
    private static final String STATE_VALUE = "state_value";

    boolean m_isOn = false;

    public OnOffButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = getResources();
        // Starts with the start caption and the green background, matching m_isOn being false.
        setText(res.getString(R.string.basis_button_starten));
        Drawable drawable = res.getDrawable(R.drawable.button_green);
        setBackground(drawable);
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
        // Any positive value means on, while 0 and negatives mean off; for example, setValue(5)
        // makes getValue return 1. Only the caption changes here, and the background stays as the
        // constructor set it.
        m_isOn = (value > 0);
        Resources res = getResources();
        if (m_isOn) {
            setText(res.getString(R.string.basis_button_stoppen));
        } else {
            setText(res.getString(R.string.basis_button_starten));
        }
    }

    @Override
    public int getValue() {
        return m_isOn ? 1 : 0;
    }

    @Override
    public void handleChanged(SanitaryView view) {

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

    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle state = new Bundle();
        state.putParcelable(STATE_SUPER, superState);
        state.putInt(STATE_VALUE, getValue());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Restores through setValue so the caption is updated too. A state that is not a Bundle
        // goes straight to the superclass.
        if (state instanceof Bundle) {
            Bundle savedState = (Bundle) state;
            setValue(savedState.getInt(STATE_VALUE));
            state = savedState.getParcelable(STATE_SUPER);
        }

        super.onRestoreInstanceState(state);
    }
}
