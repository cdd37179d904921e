/*
 * Implements Device over one Android BluetoothDevice, holding at most one BluetoothGatt in m_gatt.
 * Reads and writes look their characteristic up in the SERVICE_MICAS__UUID service of that client,
 * and their return value tells only whether Android accepted the request. Before a connection, or
 * after doGattClose, m_gatt is null, so the GATT requests return false or do nothing, while getMac
 * and isBonded still answer from the BluetoothDevice.
 */
package valrodex.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.UUID;

/**
 * A sensor reached over Bluetooth LE. Every operation only starts the GATT request; GattCallback
 * reports its result back to this device.
 */
public class BleDevice extends Device {

    private final String TAG = this.getClass().getSimpleName();
    private final BluetoothDevice m_bluetoothDevice;
    /**
     * Passed to every connectGatt call, so all GATT events of this device reach the one callback
     * created with it.
     */
    private final GattCallback m_gattCallback;
    /**
     * Null until doGattConnect and again after doGattClose; each use either tests it or goes
     * through getCharacteristic, which does.
     */
    private BluetoothGatt m_gatt;

    public BleDevice(Context context, BluetoothDevice bluetoothDevice, long id) {
        super(context, id);
        m_bluetoothDevice = bluetoothDevice;
        m_gattCallback = new GattCallback(this);
    }

    @Override
    public String getMac() {
        return m_bluetoothDevice.getAddress();
    }

    @Override
    protected boolean doGattConnect() {
        // Only one GATT client per device: an old one is released first.
        doGattClose();
        Log.i(TAG, "Connecting to " + m_bluetoothDevice.getAddress());
        // With autoConnect false Android makes a direct connection attempt; a non-null client
        // means only that the attempt started.
        m_gatt = m_bluetoothDevice.connectGatt(m_context, false, m_gattCallback);
        return m_gatt != null;
    }

    @Override
    protected boolean doConnect() {
        // Reuses the existing client; without an earlier doGattConnect there is nothing to
        // reconnect and false is returned.
        return m_gatt != null && m_gatt.connect();
    }

    @Override
    protected void doGattClose() {
        if (m_gatt != null) {
            // Nulling the field after close makes later requests fail early instead of using a
            // closed client.
            m_gatt.close();
            m_gatt = null;
        }
    }

    @Override
    public void disconnect() {
        if (m_gatt != null) {
            // Only disconnects; the client stays in m_gatt so doConnect can reconnect it, and
            // gattDisconnectAndClose closes it as well.
            m_gatt.disconnect();
        }
    }

    @Override
    public void gattDisconnectAndClose() {
        disconnect();
        gattClose();
    }

    @Override
    public boolean isBonded() {
        return m_bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    @Override
    public boolean discoverServices() {
        return m_gatt != null && m_gatt.discoverServices();
    }

    /**
     * Reading the command characteristic makes Android bond first if the link needs encryption;
     * GattCallback reports the read as the encryption result.
     */
    @Override
    public boolean checkEncryption() {
        return readCharacteristic(UUIDs.CHARACTERISTIC_CMD);
    }

    @Override
    public boolean enableStatusNotifications() {
        BluetoothGattCharacteristic characteristic = getCharacteristic(UUIDs.CHARACTERISTIC_STATE);
        // Turning on notification locally is not enough for BLE; the client characteristic
        // configuration descriptor must also be written to the device.
        if (characteristic == null || !m_gatt.setCharacteristicNotification(characteristic, true)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUIDs.CLIENT_CHARACTERISTIC_CONFIG);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // True means only that the descriptor write was queued.
        return m_gatt.writeDescriptor(descriptor);
    }

    @Override
    public boolean readStatus() {
        return readCharacteristic(UUIDs.CHARACTERISTIC_STATE);
    }

    @Override
    public boolean readData2p() {
        return readCharacteristic(UUIDs.CHARACTERISTIC_DATA2P);
    }

    @Override
    public boolean readData2p3() {
        return readCharacteristic(UUIDs.CHARACTERISTIC_DATA2P3);
    }

    @Override
    public boolean writeData2s(byte[] data) {
        return writeCharacteristic(UUIDs.CHARACTERISTIC_DATA2S, data);
    }

    @Override
    public boolean writeData2s3(byte[] data) {
        return writeCharacteristic(UUIDs.CHARACTERISTIC_DATA2S3, data);
    }

    @Override
    public boolean writeData2loc(byte[] data) {
        return writeCharacteristic(UUIDs.CHARACTERISTIC_LOCATION, data);
    }

    @Override
    public boolean writeData2sec(byte[] data) {
        return writeCharacteristic(UUIDs.CHARACTERISTIC_SEC, data);
    }

    @Override
    public boolean writeCommand(byte[] data) {
        return writeCharacteristic(UUIDs.CHARACTERISTIC_CMD, data);
    }

    @Override
    public boolean writeTime(byte[] data) {
        return writeCharacteristic(UUIDs.CHARACTERISTIC_TIME, data);
    }

    @Override
    public void readRemoteRssi() {
        if (m_gatt != null) {
            // Without a client the request is dropped and nothing is reported.
            m_gatt.readRemoteRssi();
        }
    }

    // The detail screens show the signal strength they get through this broadcast.
    public void onReadRemoteRssi(boolean success, int rssi) {
        // A failed read sends no broadcast.
        if (success) {
            Intent intent = new Intent("rssiChanged");
            intent.putExtra("rssi", rssi);
            LocalBroadcastManager.getInstance(m_context).sendBroadcast(intent);
        }
    }

    private BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
        if (m_gatt == null) {
            Log.e(TAG, "Not connected");
            return null;
        }
        // Every characteristic used here belongs to this one service; a client whose services are
        // not yet discovered, or that lacks the service, yields null.
        BluetoothGattService service = m_gatt.getService(UUIDs.SERVICE_MICAS__UUID);
        if (service == null) {
            Log.e(TAG, "Service not found");
            return null;
        }
        // Still null when the service has no such characteristic; each caller treats that as
        // failure.
        return service.getCharacteristic(uuid);
    }

    private boolean readCharacteristic(UUID uuid) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(uuid);
        // True means only that Android queued the read.
        return characteristic != null && m_gatt.readCharacteristic(characteristic);
    }

    private boolean writeCharacteristic(UUID uuid, byte[] data) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(uuid);
        if (characteristic == null) {
            return false;
        }
        // The bytes are stored on the characteristic object, and writeCharacteristic sends that
        // stored value.
        characteristic.setValue(data);
        return m_gatt.writeCharacteristic(characteristic);
    }
}
