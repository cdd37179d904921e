/*
 * Describes one advertising BLE sensor or simulator device, identified by its MAC address for
 * equality, hashing and the numeric ID. Scanned entries parse the sensor name, company ID, raw
 * type, status and revision out of the advertisement bytes in setData. The underlying Device is
 * created lazily on first use, while simulator entries get theirs in the constructor. A last-seen
 * timestamp, refreshed by markAsUpdated and read back through getAge, lets a holder drop entries
 * that stop advertising. Ordering by getName supports sorting a device list by name.
 */
package valrodex.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.format.Time;
import android.util.Log;

import java.util.Arrays;

@SuppressWarnings({"unused", "WeakerAccess"})
public class DeviceInfo implements Comparable<DeviceInfo> {
    private final String TAG = this.getClass().getSimpleName();
    // Stays null when the registry has no entry for m_rawType; getType then falls back to the
    // dummy device's type, if any.
    private SensorType m_type;
    private int m_rssi;
    private byte m_status;
    private byte m_revision;
    private int m_companyId;
    private int m_rawType;
    private String m_name;
    private BluetoothDevice m_bluetoothDevice;
    // Fixed at construction; equals, hashCode and getId all derive from it.
    private final String m_mac;
    private Context m_context;
    private Device m_device;
    // Wall-clock time of creation or the last markAsUpdated call; getAge measures from here.
    private Time m_lastUpdated;

    // Offset into the raw advertisement bytes at which the parsed manufacturer fields begin.
    private final int MANUFACTURE_DATA_START = 19;

    public DeviceInfo(BluetoothDevice device, Context context) {
        m_bluetoothDevice = device;
        m_mac = m_bluetoothDevice.getAddress();
        m_context = context;
        m_lastUpdated = new Time();
        m_lastUpdated.setToNow();
    }

    // Simulator entries have no BluetoothDevice or Context; the Device is supplied directly, so
    // getDevice never needs to build one.
    public DeviceInfo(DummyDevice device, String name) {
        m_device = device;
        m_name = name;
        m_mac = m_device.getMac();
        m_lastUpdated = new Time();
        m_lastUpdated.setToNow();
        m_rawType = device.getSensorType().getType();
    }

    @Override
    public int hashCode() {
        return m_mac.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DeviceInfo)) {
            return false;
        }
        DeviceInfo d = (DeviceInfo) obj;
        return m_mac.equals(d.m_mac);
    }

    public void markAsUpdated() {
        m_lastUpdated.setToNow();
    }

    // Milliseconds since the last update, e.g. a stamp taken 16 s ago yields about 16000.
    public long getAge() {
        Time now = new Time();
        now.setToNow();
        return now.toMillis(false) - m_lastUpdated.toMillis(false);
    }

    public void setData(byte[] data) {
        // At least 27 bytes (19 + 8) are required so that every fixed field through the name's
        // start offset exists.
        if (data == null || data.length < MANUFACTURE_DATA_START + 8) {
            Log.w(TAG, "Advertisement data too short: " + (data == null ? 0 : data.length) + " bytes");
            return;
        }
        // Extract the name of the device
        m_name = new String(Arrays.copyOfRange(data, MANUFACTURE_DATA_START + 8,
                MANUFACTURE_DATA_START + 28)).trim();

        // Fields sit at fixed offsets: company ID in bytes 19–20, raw type in 21–22, status 23,
        // revision 24, each pair joined by BleHelper.toIntReverse.
        m_companyId = BleHelper.toIntReverse(data[MANUFACTURE_DATA_START], data[MANUFACTURE_DATA_START + 1]);
        m_rawType = BleHelper.toIntReverse(data[MANUFACTURE_DATA_START + 2], data[MANUFACTURE_DATA_START + 3]);
        m_type = SensorRegistry.instance().findById(m_rawType);
        m_status = data[MANUFACTURE_DATA_START + 4];
        m_revision = data[MANUFACTURE_DATA_START + 5];
    }

    // The parsed type wins; only when it is null and this entry wraps a DummyDevice is the dummy's
    // own type used.
    public SensorType getType() {
        SensorType type = m_type;
        if (type == null && m_device instanceof DummyDevice) {
            type = ((DummyDevice) m_device).getSensorType();
        }
        return type;
    }

    public int getRawType() {
        return m_rawType;
    }

    public void setType(SensorType type) {
        this.m_type = type;
    }

    public byte getStatus() {
        return m_status;
    }

    public void setStatus(byte status) {
        m_status = status;
    }

    public byte getRevision() {
        return m_revision;
    }

    public int getCompanyId() {
        return m_companyId;
    }

    // The int hash of the MAC widened to long, so equal MACs always map to the same ID.
    public long getId() {
        return m_mac.hashCode();
    }

    public String getMac() {
        return m_mac;
    }

    // Falls back from the parsed name to the name Bluetooth reports, then to a fixed placeholder,
    // so callers always get non-null text.
    public String getName() {
        // First try to get the actual name of the device
        if (m_name != null && !m_name.isEmpty()) {
            return m_name;
        }
        // If no name, get the BLE advertised name
        String bleName = m_bluetoothDevice.getName();
        if (bleName != null && !bleName.isEmpty()) {
            return bleName;
        }
        return "No name";
    }

    public void setName(String newName) {
        m_name = newName;
    }

    public void setRssi(int rssi) {
        m_rssi = rssi;
    }

    public int getRssi() {
        return m_rssi;
    }

    public boolean isBonded() {
        return m_device != null && m_device.isBonded();
    }

    // Built once on demand and cached in m_device, so every later caller shares the same Device
    // and its connection state.
    public Device getDevice() {
        if (m_device == null) {
            if (m_bluetoothDevice == null) {
                Log.e(TAG, "m_bluetoothDevice is null");
                return null;
            }
            m_device = new BleDevice(m_context, m_bluetoothDevice, getId());
        }
        return m_device;
    }

    // Alphabetical by display name, matching the fallback order of getName.
    @Override
    public int compareTo(DeviceInfo other) {
        return getName().compareTo(other.getName());
    }
}
