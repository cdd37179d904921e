/*
 * Robolectric tests of the device list: fittings advertised by StandInFitting appear sorted by
 * name, and a tap opens the details screen of the fitting's type with its id, name and type;
 * pausing stops the scan and destroying drops the list from DeviceManager's observers. With
 * Bluetooth off the list warns, offers an enable request and scans once the on-state broadcast
 * arrives. The last test checks that LegacyBleScanner leaves no scan callback when disabled during
 * its restart pause.
 */
package valrodex.app.grohe.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import valrodex.app.grohe.R;
import valrodex.app.grohe.sensors.type10.Type10DeviceDetailsActivity;
import valrodex.ble.DeviceManager;
import valrodex.ble.LegacyBleScanner;
import valrodex.ble.StandInFitting;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

    /**
     * The default adapter; each test turns it on or leaves it off.
     */
    private final BluetoothAdapter m_adapter = BluetoothAdapter.getDefaultAdapter();

    @Before
    public void setUp() {
        // The device manager outlives a test: each test gets a new one, with its Bluetooth adapter
        ReflectionHelpers.setStaticField(DeviceManager.class, "m_instance", null);
        // Location is granted along with both Bluetooth permissions, the set a user grants before
        // the list is reached.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void listsTheFittingsNearbyAndOpensTheTappedOne() {
        shadowOf(m_adapter).setEnabled(true);
        StandInFitting.advertise("00:11:22:33:44:10", 10, "Urinal 1", "1234");
        StandInFitting.advertise("00:11:22:33:44:13", 13, "Shower 2", "5678");

        ActivityController<DeviceListActivity> controller = Robolectric.buildActivity(DeviceListActivity.class).setup();
        DeviceListActivity activity = controller.get();
        // Runs the posted scan results, so both fittings are in the list before it is read.
        ShadowLooper.idleMainLooper();

        // Sorted by name
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(2, list.getCount());
        assertEquals("Shower 2: Shower / Ready", row(list, 0));
        assertEquals("Urinal 1: Urinal / Ready", row(list, 1));

        // After sorting, position 1 is Urinal 1, a type 10 fitting.
        shadowOf(list).performItemClick(1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Type10DeviceDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The device id is the hash code of the MAC address.
        assertEquals("00:11:22:33:44:10".hashCode(), intent.getLongExtra("id", 0));
        assertEquals("Urinal 1", intent.getStringExtra("deviceName"));
        assertEquals(10, intent.getIntExtra("type", 0));

        // Scanning stops when the list is left
        controller.pause();
        assertTrue(shadowOf(m_adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
        // and a list that is gone is no longer kept by the device manager
        controller.stop().destroy();
        assertEquals(0, DeviceManager.getInstance(activity).countObservers());
    }

    @Test
    public void withBluetoothOffWarnsAndScansOnceItIsSwitchedOn() {
        // The adapter is not switched on in this test, so the list starts with its warning.
        DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        View warning = activity.findViewById(R.id.bt_warning_label);
        View enableButton = activity.findViewById(R.id.bt_enable_button);
        assertTrue(warning.isShown() && enableButton.isShown());

        enableButton.performClick();
        // The enable button starts the system request to switch Bluetooth on, for a result.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // The user agrees and Bluetooth comes on
        shadowOf(m_adapter).setEnabled(true);
        // The test itself sends the state-change broadcast with STATE_ON that the list listens
        // for.
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        ShadowLooper.idleMainLooper();

        // The warning is hidden with INVISIBLE rather than GONE, so it keeps its space in the
        // layout.
        assertEquals(View.INVISIBLE, warning.getVisibility());
        // Exactly one scan runs: the broadcast starts it once.
        assertEquals(1, shadowOf(m_adapter.getBluetoothLeScanner()).getActiveScans().size());
    }

    @Test
    public void theLegacyScannerStartsNoScanOnceItWasDisabled() throws Exception {
        shadowOf(m_adapter).setEnabled(true);
        // Built directly, outside DeviceManager, on the application context.
        LegacyBleScanner legacy = new LegacyBleScanner(RuntimeEnvironment.getApplication());
        legacy.enableBleScan();
        // disabled while the restart task pauses between stopping and starting the scan
        Thread.sleep(200);
        legacy.disableBleScan();
        // Waits past the restart pause, then checks that no LE scan callback was registered.
        Thread.sleep(700);
        assertTrue(shadowOf(m_adapter).getLeScanCallbacks().isEmpty());
    }

    /**
     * Builds row views straight from the adapter, so rows are read without layout; the result
     * joins text1 and text2 with a colon, e.g. "Urinal 1: Urinal / Ready".
     */
    private static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.text1)).getText() + ": "
                + ((TextView) row.findViewById(R.id.text2)).getText();
    }
}
