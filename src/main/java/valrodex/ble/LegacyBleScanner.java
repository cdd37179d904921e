/*
 * Scans with the older startLeScan API by repeating a cycle every 4 seconds on a timer thread.
 * Each cycle stops the scan, waits 500 ms, then starts it again only if no GATT device is
 * connected. Each advertisement becomes a DeviceInfo, and those whose company id matches are
 * passed to the listener. enableBleScan and disableBleScan are synchronized and replace the
 * current task. A running task restarts scanning only while it is still the current one.
 */
package valrodex.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LegacyBleScanner implements IBleScanner {

    private final String TAG = getClass().getSimpleName();
    private final int MICAS_COMPANY_ID = 0x015A;

    private Context m_context;
    private Listener m_listener;
    private BluetoothAdapter m_bluetoothAdapter;
    private BluetoothManager m_bluetoothManager;

    private ScanRestartTask m_scanRestartTask;
    /**
     * A single timer thread runs every restart task. Cancelled tasks remain queued until purge
     * removes them.
     */
    private Timer m_scanRestartTimer = new Timer("ScanRestartTimer");

    public LegacyBleScanner(Context context) {
        m_context = context;
        m_bluetoothManager = (BluetoothManager) m_context.getSystemService(Context.BLUETOOTH_SERVICE);
        m_bluetoothAdapter = m_bluetoothManager.getAdapter();
    }

    @Override
    public void setListener(Listener listener) {
        m_listener = listener;
    }

    @Override
    public synchronized void enableBleScan() {
        Log.i(TAG, "enableBleScan() called");

        if(m_scanRestartTask != null) {
            // Cancelling the previous task keeps two restart cycles from running at once. A repeat
            // call restarts the cycle immediately, since the first run has no delay.
            m_scanRestartTask.cancel();
        }

        m_scanRestartTask = new ScanRestartTask();
        m_scanRestartTimer.schedule(m_scanRestartTask, 0, 4000);
        m_scanRestartTimer.purge();
    }

    @Override
    public synchronized void disableBleScan() {
        Log.i(TAG, "disableBleScan() called");

        if(m_scanRestartTask != null) {
            m_scanRestartTask.cancel();
            // Clearing the field means a task sleeping mid-cycle finds itself no longer current
            // and does not restart the scan.
            m_scanRestartTask = null;
        }
        
        // The scan stops at once instead of waiting for the timer.
        stopBleScan();
    }

    /**
     * Runs on the timer thread; the 500 ms pause sits between the stop and the restart of the
     * scan. A task that was replaced or disabled during the pause does not restart it.
     */
    private class ScanRestartTask extends TimerTask {
        @Override
        public void run() {
            stopBleScan();
            try {
                Thread.sleep(500);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.toString());
            }
            synchronized (LegacyBleScanner.this) {
                if(m_scanRestartTask == this) {
                    startBleScan();
                }
            }
        }
    }

    private void startBleScan() {
        Log.d(TAG, "startBleScan()");

        // No scan starts while any GATT connection is open. That case is logged the same way as a
        // failed start.
        List<BluetoothDevice> connected = m_bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
        if(connected.size() == 0 && m_bluetoothAdapter.startLeScan(m_scanCallback)) {
            Log.d(TAG, "Successfully started scanning");
        }
        else {
            Log.w(TAG, "Coud not start scanning");
        }
    }

    private void stopBleScan() {
        Log.d(TAG, "stopBleScan()");
        if(m_bluetoothAdapter != null) {
            m_bluetoothAdapter.stopLeScan(m_scanCallback);
        }
    }

    private final BluetoothAdapter.LeScanCallback m_scanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // A new DeviceInfo is built for every advertisement, so the listener can receive the
            // same device many times.
            DeviceInfo di = new DeviceInfo(device, m_context);

            // Only 62-byte scan records are parsed into the DeviceInfo. Records of any other
            // length leave its data unset.
            if(scanRecord.length == 62) {
                Log.d(TAG, BleHelper.prettyBytes(scanRecord));
                di.setData(scanRecord);
                Log.d(TAG, "Type: " + di.getRawType() + " / Status: " + BleHelper.prettyBytes(di.getStatus()));
            }

            // Advertisements with another company id are dropped before they reach the listener.
            if(di.getCompanyId() != MICAS_COMPANY_ID) {
                return;
            }

            if(m_listener != null) {
                m_listener.onDeviceFound(di);
            }
            else {
                Log.e(TAG, "Device found but listener not set");
            }
        }
    };
}
