package valrodex.ui.generic.activities;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.FragmentActivity;

import valrodex.ble.DeviceManager;
import valrodex.ble.SensorRegistry;
import valrodex.ble.SensorType;
import valrodex.ui.generic.fragments.DeviceListFragment;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base of the app's main screen, which hosts the DeviceListFragment. It scans for devices while it
 * is shown and opens the details screen of the device tapped in the list.
 */
public abstract class MainActivityBase extends FragmentActivity implements DeviceListFragment.OnFragmentInteractionListener {

    // Bluetooth switched on while the list is shown, e.g. from the list's enable button, starts
    // the scan that onResume could not start.
    private final BroadcastReceiver m_bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With ERROR as the default, a broadcast that lacks the state extra never starts a
            // scan.
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                DeviceManager.getInstance(context).enableBleScan();
            }
        }
    };

    @Override
    protected final void attachBaseContext(Context newBase) {
        // Final so subclasses cannot skip the font wrapping.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed. onPause removes it, so each resume has to register it
        // again.
        registerReceiver(m_bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        DeviceManager.getInstance(this).enableBleScan();
    }

    @Override
    protected void onPause() {
        // Undoes onResume in reverse order: first the scan, then the receiver, then super.
        DeviceManager.getInstance(this).disableBleScan();
        unregisterReceiver(m_bluetoothStateReceiver);
        super.onPause();
    }

    /**
     * Opens the details screen of the device's type; id is the list row's id, the device id.
     */
    @Override
    public void onDeviceListFragmentInteraction(long id) {
        DeviceManager deviceManager = DeviceManager.getInstance(this);
        // The type selects both the details activity class and the type extra. Name and type come
        // from the same manager.
        SensorType type = deviceManager.getDeviceType(id);

        Intent intent = new Intent(this, SensorRegistry.instance().getDetailsActivityClass(type));
        intent.putExtra(DeviceDetailsActivity.INTENT_EXTRA_ID, id);
        intent.putExtra(DeviceDetailsActivity.INTENT_EXTRA_NAME, deviceManager.getDeviceName(id));
        intent.putExtra(DeviceDetailsActivity.INTENT_EXTRA_TYPE, type.getType());
        startActivity(intent);
    }
}
