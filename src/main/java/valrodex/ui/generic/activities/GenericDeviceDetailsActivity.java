/*
 * Starts one read of the device when the details screen is first created. It builds a read-mode
 * DeviceUiData for the sensor type, wraps it in a read protocol, and posts the protocol's
 * execution for the device id to the main thread.
 */
package valrodex.ui.generic.activities;

import android.os.Bundle;
import android.os.Handler;

import valrodex.ble.DeviceUiData;
import valrodex.ble.protocols.BaseProtocol;

public abstract class GenericDeviceDetailsActivity extends DeviceDetailsActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen restored from saved state skips this, so recreation does not start a second
        // read.
        if(savedInstanceState == null) {
            DeviceUiData deviceUiData = m_sensorRegistry.createDeviceUiData(getSensorType());
            deviceUiData.setOperation(DeviceUiData.Operation.Read);
            final BaseProtocol protocol = createReadProtocol(deviceUiData);

            // start the initial read after a delay of 1000 ms
            Handler handler = new Handler(this.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Not for a screen that was left in the meantime
                    if (!isFinishing() && !isDestroyed()) {
                        m_deviceManager.executeProtocol(getId(), protocol);
                    }
                }
            }, 1000);
        }
    }
}
