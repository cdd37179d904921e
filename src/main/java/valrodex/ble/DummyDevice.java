/*
 * Simulates a device without a radio. Its id is the MAC's hashCode, it always reports bonded, and
 * its encryption check reports success on a timer thread 500 ms later.
 */
package valrodex.ble;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

public abstract class DummyDevice extends Device {

    private String m_mac;
    protected Timer m_timer = new Timer("DeviceSimulator");

    public DummyDevice(Context context, String mac) {
        super(context, mac.hashCode());
        m_mac = mac;
    }

    @Override
    public boolean isBonded() {
        return true;
    }

    public abstract SensorType getSensorType();

    public String getMac() {
        return m_mac;
    }
    
    @Override
    public boolean checkEncryption() {
        // The result arrives asynchronously, like a real GATT read, while true is returned at
        // once.
        m_timer.schedule(new TimerTask() {
            @Override
            public void run() {
                onEncryptionResult(true);
            }
        }, 500);
        return true;
    }
}
