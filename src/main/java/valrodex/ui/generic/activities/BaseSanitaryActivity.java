/*
 * Base activity for device screens that copies integer values between a DeviceUiData keyed by
 * string ids and widgets found by view id. Each setter looks up the widget and the value and
 * applies an optional offset. When either is missing, it logs a warning and leaves the widget as
 * it was; setDataFromUi copies in the other direction. setChangedHandlers walks a view tree after
 * the layout is set, so each SanitaryView it reaches reports changes through
 * onSanitaryViewChanged, which subclasses can override.
 */
package valrodex.ui.generic.activities;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import valrodex.ble.DeviceUiData;
import valrodex.ui.generic.views.SanitaryView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseSanitaryActivity extends Activity {

    private final String TAG = getClass().getSimpleName();

    /**
     * Because this method is final, subclasses cannot skip wrapping the base context with
     * CalligraphyContextWrapper.
     */
    @Override
    protected final void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Called from the handlers installed by setChangedHandlers with the view that changed; the
     * base does nothing.
     */
    protected void onSanitaryViewChanged(SanitaryView sanitaryView) {
        // can be overridden by subclasses
    }

    protected void setUiFromData(DeviceUiData data, int UiId, String dataId) {
        setUiFromData(data, UiId, dataId, 0);
    }

    protected void setUiFromData(DeviceUiData data, int UiId, String dataId, int offset) {
        SanitaryView view = (SanitaryView) findViewById(UiId);
        if (view == null) {
            Log.w(TAG, "UI-ID: " + UiId + " not found in layout while filling UI with data");
            return;
        }
        Integer value;
        value = data.get(dataId);
        if (value == null) {
            Log.w(TAG, "Data-ID: " + dataId + " not found in data while filling UI with data");
            return;
        }
        // The offset is added to the stored value, e.g. a stored 3 with offset 1 shows 4.
        view.setValue(value + offset);
    }

    protected int getSliderUiFromData(DeviceUiData data, int defaultValue, String dataId) {
        return getSliderUiFromData(data, defaultValue, dataId, 0);
    }

    /**
     * Unlike the setters this needs no view. A missing key yields defaultValue unchanged and
     * without the offset, while a present key yields the value plus the offset.
     */
    protected int getSliderUiFromData(DeviceUiData data, int defaultValue, String dataId, int offset) {
        Log.v("","");
        Integer value;
        value = data.get(dataId);
        if (value == null) {
            Log.w(TAG, "Data-ID: " + dataId + " not found in data while filling UI with data");
            return defaultValue;
        }
        return value + offset;
    }

    protected void setSliderUiFromData(DeviceUiData data, int UiId, String dataId) {
        setSliderUiFromData(data, UiId, dataId, 0);
    }

    protected void setSliderUiFromData(DeviceUiData data, int UiId, String dataId, int offset) {
        SeekBar view = (SeekBar) findViewById(UiId);
        if (view == null) {
            Log.w(TAG, "UI-ID: " + UiId + " not found in layout while filling UI with data");
            return;
        }
        Integer value;
        value = data.get(dataId);
        if (value == null) {
            Log.w(TAG, "Data-ID: " + dataId + " not found in data while filling UI with data");
            return;
        }
        view.setProgress(value + offset);
    }

    protected void setTextUiFromData(DeviceUiData data, int UiId, String dataId) {
        setTextUiFromData(data, UiId, dataId, 0);
    }
    protected void setTextUiFromData(DeviceUiData data, int UiId, String dataId, int offset) {
        TextView view = (TextView) findViewById(UiId);
        if (view == null) {
            Log.w(TAG, "UI-ID: " + UiId + " not found in layout while filling UI with data");
            return;
        }
        Integer value;
        value = data.get(dataId);
        if (value == null) {
            Log.w(TAG, "Data-ID: " + dataId + " not found in data while filling UI with data");
            return;
        }
        // Shows the decimal number, e.g. a stored 20 with offset -5 gives the text "15".
        view.setText(String.valueOf(value + offset));
    }

    protected void setSwitchUiFromData(DeviceUiData data, int UiId, String dataId) {
        setSwitchUiFromData(data, UiId, dataId, 0);
    }
    protected void setSwitchUiFromData(DeviceUiData data, int UiId, String dataId, int offset) {
        Switch view = (Switch) findViewById(UiId);
        if (view == null) {
            Log.w(TAG, "UI-ID: " + UiId + " not found in layout while filling UI with data");
            return;
        }
        Integer value;
        value = data.get(dataId);
        if (value == null) {
            Log.w(TAG, "Data-ID: " + dataId + " not found in data while filling UI with data");
            return;
        }
        // The offset is not used here; only a value of exactly 1 checks the switch, so 0, 2 or -1
        // all leave it unchecked.
        view.setChecked(value == 1);
    }

    protected void setDataFromUi(DeviceUiData data, String dataId, int UiId) {
        SanitaryView view = (SanitaryView) findViewById(UiId);
        if (view == null) {
            Log.w(TAG, "UI-ID: " + UiId + " not found in layout while extracting data from UI");
            return;
        }
        // No offset is subtracted, so a value that setUiFromData showed with an offset is written
        // back as displayed.
        data.put(dataId, view.getValue());
    }

    /**
     * Recurses depth first from root. It must run after the views exist, and views added later get
     * no handler unless it runs again.
     */
    protected final void setChangedHandlers(View root) {
        if (root instanceof SanitaryView) {
            SanitaryView sanitaryView = (SanitaryView) root;
            sanitaryView.setChangedHandler(new SanitaryView.ChangedHandler() {
                @Override
                public void onChanged(SanitaryView view) {
                    onSanitaryViewChanged(view);
                }
            });
            // A view that holds other SanitaryViews names their container itself.
            if (sanitaryView.hasChildren()) {
                setChangedHandlers(sanitaryView.getChildContainer());
            }
        } else if (root instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) root;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setChangedHandlers(viewGroup.getChildAt(i));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // check for missing permissions and request them if necessary
        PermissionActivity.onResume(this);
    }
}
