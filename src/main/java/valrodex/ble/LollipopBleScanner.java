/*
 * Scans with the BluetoothLeScanner API in low-latency mode, using one empty filter. On API 23 and
 * later it asks for every match with sticky matching. Results without scan record bytes are
 * dropped. 62-byte records are parsed into a DeviceInfo, and only devices with the expected
 * company id reach the listener. Unlike the legacy scanner, a single scan runs from enable until
 * disable, with no periodic restart.
 */
package valrodex.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LollipopBleScanner implements IBleScanner {

    private final String TAG = getClass().getSimpleName();
    private final int MICAS_COMPANY_ID = 0x015A;

    private Context m_context;
    private Listener m_listener;

    private ScanCallback m_scanCallback;

    private List<ScanFilter> m_scanFilter;
    private ScanSettings m_scanSettings;
    private BluetoothLeScanner m_scanner;
    private BluetoothAdapter m_btAdapter;

    public LollipopBleScanner(Context context) {
        m_context = context;

        m_scanCallback = new ScanCallback() {
            @Override
            public void onScanFailed(int errorCode) {
                // Failures are only logged. Scanning is not retried until enableBleScan is called
                // again.
                Log.w(TAG, "BLE scan failed. Error: " + errorCode);
            }

            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BluetoothDevice device = result.getDevice();
                ScanRecord scanRecord = result.getScanRecord();

                // Both a missing record and missing record bytes end processing, so no DeviceInfo
                // is built.
                if(scanRecord == null) {
                    return;
                }

                byte[] scanRecordBytes = scanRecord.getBytes();
                if(scanRecordBytes == null) {
                    return;
                }

                DeviceInfo di = new DeviceInfo(device, m_context);

                // As in the legacy scanner, only 62-byte records are parsed into the DeviceInfo.
                if(scanRecordBytes.length == 62) {
                    Log.d(TAG, BleHelper.prettyBytes(scanRecordBytes));
                    di.setData(scanRecordBytes);
                    Log.d(TAG, "Type: " + di.getRawType() + " / Status: " + BleHelper.prettyBytes(di.getStatus()));
                }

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

        BluetoothManager bm = (BluetoothManager) m_context.getSystemService(Context.BLUETOOTH_SERVICE);
        m_btAdapter = bm.getAdapter();
        m_scanner = m_btAdapter.getBluetoothLeScanner();

        // A filter built with no criteria matches any advertisement, so the real filtering is the
        // company id check in the callback.
        m_scanFilter = new ArrayList<>();
        ScanFilter.Builder builder = new ScanFilter.Builder();
        m_scanFilter.add(builder.build());

        ScanSettings.Builder ssb = new ScanSettings.Builder();
        ssb.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);

        // setCallbackType and setMatchMode are only called on API 23 and later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ssb.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
            ssb.setMatchMode(ScanSettings.MATCH_MODE_STICKY);
        }

        m_scanSettings = ssb.build();
    }

    @Override
    public void enableBleScan() {
        // The scanner can be null if Bluetooth was off at construction, so it is fetched again
        // here; while it is still null, no scan starts.
        if(m_scanner == null)
            m_scanner = m_btAdapter.getBluetoothLeScanner();

        if(m_scanner != null)
            m_scanner.startScan(m_scanFilter, m_scanSettings, m_scanCallback);
    }

    @Override
    public void disableBleScan() {
        if(m_scanner != null) {
            Log.i(TAG, "Stop scanning");
            // stopScan must get the same callback object that startScan used. When the scanner was
            // never obtained, nothing happens.
            m_scanner.stopScan(m_scanCallback);
        }
    }

    @Override
    public void setListener(Listener listener) {
        m_listener = listener;
    }
}
