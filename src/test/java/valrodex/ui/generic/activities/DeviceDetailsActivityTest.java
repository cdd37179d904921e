/*
 * Drives DeviceDetailsActivity through a small subclass whose only setting is the device name. The
 * tests check the save menu item, the offset helpers setUiFromData and setDataFromUi, the signal
 * icon in the status bar, and dialogs that survive recreation. A last test checks that a recreated
 * SensorInfoActivity hides its details. Most tests open the screen with id 7 and hand it a read
 * through getCallback().onDeviceDataRead. The last test instead resets the DeviceManager singleton
 * and finds a fitting by a BLE scan before it opens the screen.
 */
package valrodex.ui.generic.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import valrodex.ble.DeviceManager;
import valrodex.ble.DeviceUiData;
import valrodex.ble.ProfileData;
import valrodex.ble.SensorRegistry;
import valrodex.ble.SensorType;
import valrodex.ble.StandInFitting;
import valrodex.ui.generic.R;
import valrodex.ui.generic.views.SanitaryView;
import valrodex.ui.generic.views.SingleLineEditText;
import valrodex.ui.generic.views.ToggleActionButton;

@RunWith(RobolectricTestRunner.class)
public class DeviceDetailsActivityTest {

    /** Device data that only holds a name and values. */
    public static class NameData extends DeviceUiData {
        /**
         * Both overloads return an empty array, because these tests check only the name and put
         * values and never a raw record.
         */
        @Override protected byte[] getRawData() { return new byte[0]; }
        @Override protected byte[] getRawData(List<String> keys) { return new byte[0]; }
    }

    /** A details screen whose only setting is the device name, in a SingleLineEditText. */
    public static class NameDetailsActivity extends DeviceDetailsActivity {
        SingleLineEditText m_name;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The name field is built in code and added to the first child of details_content.
            // This runs after super.onCreate, which must already have set the layout for
            // findViewById to find that container.
            m_name = new SingleLineEditText(this);
            ViewGroup content = (ViewGroup) ((ViewGroup) findViewById(R.id.details_content)).getChildAt(0);
            content.addView(m_name);
        }

        @Override protected int getLayoutResource() { return R.layout.activity_sensor_info; }
        @Override public SensorType getSensorType() { return SensorRegistry.instance().findById(10); }
        @Override protected TextView getDeviceNameTextView() { return null; }
        @Override protected TextView getMoreInfoTextView() { return null; }
        @Override protected ViewGroup getGraphContainerViewGroup() { return null; }
        @Override protected SanitaryView getBatteryStatusView() { return null; }
        @Override protected void fillInProfileData(ProfileData data) { }
        @Override public void onActionClicked(int action, ToggleActionButton.State state, ToggleActionButton.Messages messages) { }

        @Override
        protected void setAllUiValues(DeviceUiData data) {
            // The base class fills the screen through setAllUiValues and reads it back through
            // getUiData. In this subclass both of them move only the device name.
            m_name.setString(data.getDeviceName());
        }

        @Override
        protected DeviceUiData getUiData() {
            // Each call builds new data from the current text, so an edit made after the read
            // shows up on the next call.
            DeviceUiData data = new NameData();
            data.setDeviceName(m_name.getText().toString());
            return data;
        }
    }

    /** Builds the menu as the action bar does after invalidateOptionsMenu. */
    private boolean saveEnabled(NameDetailsActivity activity) {
        // The menu is rebuilt on every call, so the result reflects the activity's state when
        // asked, not a menu filled earlier.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.action_save).isEnabled();
    }

    @Test
    public void editingAReadDeviceTurnsTheSaveIconOn() {
        // The intent and the later read both carry id 7, so the read belongs to the device this
        // screen was opened for.
        Intent intent = new Intent().putExtra(DeviceDetailsActivity.INTENT_EXTRA_ID, 7L);
        NameDetailsActivity activity = Robolectric.buildActivity(NameDetailsActivity.class, intent).setup().get();

        // the device manager reports what it read
        DeviceUiData read = new NameData();
        read.setDeviceName("Basin 1");
        // The data is marked as a Read, and save must stay off while the field still shows Basin
        // 1. It must turn on once the name differs.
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

        // The last argument is an offset added for display, so the stored 3 is shown as 4.
        // setDataFromUi then stores the shown 4 as it is, which is why the data ends at 4 and not
        // back at 3.
        activity.setUiFromData(data, R.id.extras_adapter_typ, "adapter_type", 1);
        // a key the data lacks leaves the view as it is
        activity.setUiFromData(data, R.id.extras_adapter_typ, "missing");
        activity.setDataFromUi(data, "adapter_type", R.id.extras_adapter_typ);

        assertEquals(4, (int) data.get("adapter_type"));
        assertEquals("4", ((TextView) activity.findViewById(R.id.extras_adapter_typ).findViewById(R.id.value)).getText().toString());
    }

    /** A screen that has read the device named Basin 1, as the device manager reports it. */
    private static ActivityController<NameDetailsActivity> readScreen() {
        Intent intent = new Intent().putExtra(DeviceDetailsActivity.INTENT_EXTRA_ID, 7L);
        ActivityController<NameDetailsActivity> controller = Robolectric.buildActivity(NameDetailsActivity.class, intent).setup();
        DeviceUiData read = new NameData();
        read.setDeviceName("Basin 1");
        read.setOperation(DeviceUiData.Operation.Read);
        controller.get().getCallback().onDeviceDataRead(7L, read);
        return controller;
    }

    @Test
    public void theStatusBarShowsTheSignalStrength() {
        NameDetailsActivity activity = readScreen().get();

        // The rssiChanged broadcast goes through LocalBroadcastManager with a value of -50. Idling
        // the main looper delivers it before the icon is checked, and -50 must select the signal2
        // drawable.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("rssiChanged").putExtra("rssi", -50));
        ShadowLooper.idleMainLooper();

        ImageView signal = activity.findViewById(R.id.status_bar).findViewById(R.id.image);
        assertEquals(R.drawable.signal2, shadowOf(signal.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pinAndProfileDialogsStillWorkAfterTheScreenIsRecreated() {
        ActivityController<NameDetailsActivity> controller = readScreen();
        // The profile picker and the PIN dialog are both open when recreate tears the activity
        // down and builds it again.
        controller.get().openProfilePicker();
        controller.get().changePassword();
        controller.recreate();

        AlertDialog pinDialog = ShadowAlertDialog.getLatestAlertDialog();
        // After recreation, the positive button of the latest alert dialog must still close the
        // PIN dialog once the main looper has run.
        pinDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(pinDialog.isShowing());
        // the profile picker is open again
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).distinct().count());
    }

    @Test
    public void aRecreatedSensorInfoScreenWaitsForANewRead() {
        // A fitting that the device list has found
        ReflectionHelpers.setStaticField(DeviceManager.class, "m_instance", null);
        // Grants the scan, connect and coarse-location permissions and enables the shadow adapter
        // before the scan starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        String mac = "00:11:22:33:44:80";
        StandInFitting.advertise(mac, 10, "Urinal 1", "1234");
        DeviceManager deviceManager = DeviceManager.getInstance(RuntimeEnvironment.getApplication());
        // The scan is on only while the main looper is idled once, and that pass is where the
        // advertised fitting is picked up.
        deviceManager.enableBleScan();
        ShadowLooper.idleMainLooper();
        deviceManager.disableBleScan();

        // The id extra is the hashCode of the scanned MAC, which ties the screen to the fitting
        // the scan found.
        ActivityController<SensorInfoActivity> controller = Robolectric.buildActivity(SensorInfoActivity.class,
                new Intent().putExtra("id", (long) mac.hashCode())).setup();
        controller.recreate();

        // No read has arrived after recreate, so details_content must be GONE.
        assertEquals(View.GONE, controller.get().findViewById(R.id.details_content).getVisibility());
    }
}
