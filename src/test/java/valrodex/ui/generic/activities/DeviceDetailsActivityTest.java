package valrodex.ui.generic.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.util.List;

import valrodex.ble.DeviceUiData;
import valrodex.ble.ProfileData;
import valrodex.ble.SensorType;
import valrodex.ui.generic.R;
import valrodex.ui.generic.views.SanitaryView;
import valrodex.ui.generic.views.SingleLineEditText;
import valrodex.ui.generic.views.ToggleActionButton;

@RunWith(RobolectricTestRunner.class)
public class DeviceDetailsActivityTest {

    /** Device data that only holds a name and values. */
    public static class NameData extends DeviceUiData {
        @Override protected byte[] getRawData() { return new byte[0]; }
        @Override protected byte[] getRawData(List<String> keys) { return new byte[0]; }
    }

    /** A details screen whose only setting is the device name, in a SingleLineEditText. */
    public static class NameDetailsActivity extends DeviceDetailsActivity {
        SingleLineEditText m_name;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            m_name = new SingleLineEditText(this);
            ViewGroup content = (ViewGroup) ((ViewGroup) findViewById(R.id.details_content)).getChildAt(0);
            content.addView(m_name);
        }

        @Override protected int getLayoutResource() { return R.layout.activity_sensor_info; }
        @Override public SensorType getSensorType() { return null; }
        @Override protected TextView getDeviceNameTextView() { return null; }
        @Override protected TextView getMoreInfoTextView() { return null; }
        @Override protected ViewGroup getGraphContainerViewGroup() { return null; }
        @Override protected SanitaryView getBatteryStatusView() { return null; }
        @Override protected void fillInProfileData(ProfileData data) { }
        @Override public void onActionClicked(int action, ToggleActionButton.State state, ToggleActionButton.Messages messages) { }

        @Override
        protected void setAllUiValues(DeviceUiData data) {
            m_name.setString(data.getDeviceName());
        }

        @Override
        protected DeviceUiData getUiData() {
            DeviceUiData data = new NameData();
            data.setDeviceName(m_name.getText().toString());
            return data;
        }
    }

    /** Builds the menu as the action bar does after invalidateOptionsMenu. */
    private boolean saveEnabled(NameDetailsActivity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.action_save).isEnabled();
    }

    @Test
    public void editingAReadDeviceTurnsTheSaveIconOn() {
        Intent intent = new Intent().putExtra(DeviceDetailsActivity.INTENT_EXTRA_ID, 7L);
        NameDetailsActivity activity = Robolectric.buildActivity(NameDetailsActivity.class, intent).setup().get();

        // the device manager reports what it read
        DeviceUiData read = new NameData();
        read.setDeviceName("Basin 1");
        read.setOperation(DeviceUiData.Operation.Read);
        activity.getCallback().onDeviceDataRead(7L, read);
        assertFalse(saveEnabled(activity));

        activity.m_name.setText("Basin 2");
        assertTrue(saveEnabled(activity));
    }

    @Test
    public void setUiFromDataAddsTheOffsetAndSetDataFromUiReadsItBack() {
        NameDetailsActivity activity = Robolectric.buildActivity(NameDetailsActivity.class).setup().get();
        DeviceUiData data = new NameData();
        data.put("adapter_type", 3);

        activity.setUiFromData(data, R.id.extras_adapter_typ, "adapter_type", 1);
        // a key the data lacks leaves the view as it is
        activity.setUiFromData(data, R.id.extras_adapter_typ, "missing");
        activity.setDataFromUi(data, "adapter_type", R.id.extras_adapter_typ);

        assertEquals(4, (int) data.get("adapter_type"));
        assertEquals("4", ((TextView) activity.findViewById(R.id.extras_adapter_typ).findViewById(R.id.value)).getText().toString());
    }
}
