/*
 * Turns Android GATT callbacks into BleDevice calls. Each status becomes a boolean that is true
 * only for GATT_SUCCESS. Reads, writes and notifications are routed by characteristic UUID to the
 * matching BleDevice handler, and descriptor writes are routed by descriptor UUID. Unknown UUIDs
 * are logged and dropped, so BleDevice never hears about them.
 */
package valrodex.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

public class GattCallback extends BluetoothGattCallback {

    private final String TAG = getClass().getSimpleName();

    /**
     * The one device that receives every callback from this instance.
     */
    private BleDevice m_device;

    public GattCallback(BleDevice device) {
        m_device = device;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // result reflects the status and isConnected reflects newState on its own. Both are
        // forwarded, so a disconnect reported with a failing status can still be told apart from a
        // clean one.
        boolean result = status == BluetoothGatt.GATT_SUCCESS;
        boolean isConnected = newState == BluetoothProfile.STATE_CONNECTED;

        Log.i(TAG, "Connection state changed. Success: " + result + " Connected: " + isConnected);

        m_device.onConnectionChanged(result, isConnected);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        boolean result = status == BluetoothGatt.GATT_SUCCESS;
        m_device.onDiscoverServicesReady(result);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        boolean result = status == BluetoothGatt.GATT_SUCCESS;

        // Each known data characteristic has its own handler, which receives the raw value along
        // with the success flag.
        if(characteristic.getUuid().equals(UUIDs.CHARACTERISTIC_DATA2P)) {
            byte[] value = characteristic.getValue();
            Log.d(TAG, "Data2P: " + BleHelper.prettyBytes(value));
            m_device.onReadData2pReady(result, value);
        }
        else if(characteristic.getUuid().equals(UUIDs.CHARACTERISTIC_DATA2P2)) {
            byte[] value = characteristic.getValue();
            Log.d(TAG, "Data2P2: " + BleHelper.prettyBytes(value));
            m_device.onReadData2p2Ready(result, value);
        }
        else if(characteristic.getUuid().equals(UUIDs.CHARACTERISTIC_DATA2P3)) {
            byte[] value = characteristic.getValue();
            Log.d(TAG, "Data2P3: " + BleHelper.prettyBytes(value));
            m_device.onReadData2p3Ready(result, value);
        }
        else if(characteristic.getUuid().equals(UUIDs.CHARACTERISTIC_STATE)) {
            byte[] value = characteristic.getValue();
            // A read of the state characteristic and a notification from it both end in
            // onStatusChanged.
            Log.d(TAG, "State: " + BleHelper.prettyBytes(value));
            m_device.onStatusChanged(result, value);
        }
        else if(characteristic.getUuid().equals(UUIDs.CHARACTERISTIC_CMD)) {
            // For the command characteristic only the read status matters: it is forwarded as the
            // encryption result, and the value is not passed on.
            Log.d(TAG, "CheckEncryption() result - status: " + status);
            m_device.onEncryptionResult(result);
        }
        else {
            Log.w(TAG, "Just read an unkonwn characteristic: " + characteristic);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        boolean result = status == BluetoothGatt.GATT_SUCCESS;

        // Write callbacks carry only the success flag. The written bytes are not passed back to
        // BleDevice.
        if(characteristic.getUuid().equals(UUIDs.CHARACTERISTIC_DATA2S)) {
            m_device.onWriteData2sReady(result);
        }
        else if(characteristic.getUuid().equals(UUIDs.CHARACTERISTIC_DATA2S2)) {
            m_device.onWriteData2s2Ready(result);
        }
        else if(characteristic.getUuid().equals(UUIDs.CHARACTERISTIC_DATA2S3)) {
            m_device.onWriteData2s3Ready(result);
        }
        else if(characteristic.getUuid().equals(UUIDs.CHARACTERISTIC_LOCATION)) {
            m_device.onWriteData2locReady(result);
        }
        else if(characteristic.getUuid().equals(UUIDs.CHARACTERISTIC_SEC)) {
            m_device.onWriteData2secReady(result);
        }
        else if(characteristic.getUuid().equals(UUIDs.CHARACTERISTIC_CMD)) {
            m_device.onWriteCommandReady(result);
        }
        else if(characteristic.getUuid().equals(UUIDs.CHARACTERISTIC_TIME)) {
            m_device.onWriteTimeReady(result);
        }
        else {
            Log.w(TAG, "Just wrote an unkonwn characteristic: " + characteristic);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Only state notifications are handled. A notification has no status, so success is passed
        // as true.
        if(characteristic.getUuid().equals(UUIDs.CHARACTERISTIC_STATE)) {
            byte[] value = characteristic.getValue();
            m_device.onStatusChanged(true, value);
        }
        else {
            Log.w(TAG, "Just got notification from an unkonwn characteristic: " + characteristic);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        boolean result = status == BluetoothGatt.GATT_SUCCESS;

        // Any successful write of a client characteristic configuration descriptor counts as
        // status notifications being enabled, whichever characteristic it belongs to.
        if(descriptor.getUuid().equals(UUIDs.CLIENT_CHARACTERISTIC_CONFIG)) {
            m_device.onEnableStatusNotificationsReady(result);
        }
        else {
            Log.w(TAG, "Just got descriptor written from an unkonwn descriptor: " + descriptor);
        }
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        boolean result = status == BluetoothGatt.GATT_SUCCESS;
        // The rssi value is forwarded even when the read failed, so the handler must check result.
        m_device.onReadRemoteRssi(result, rssi);
    }
}
